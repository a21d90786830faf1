// Stand-in for the device-adding part of the maker's native SDK: the device ID or QR code the app
// sets (a 17-character ID, or the ID and six digits: device type, LED type, onboarding type,
// speaker type, "00"), the device the local network answers for it (the data file's newDevices,
// or a device the server holds), the device's own login when the app hands it the server's address
// or adds it (a wrong password answers param0 -10, lparam -40401 and the attempts left as a digit,
// as the screens read it), the server's record of a device that registered, and the add to a
// project and region. A device that registers is placed, as the server places it, in the root of
// project 1: region id "1", which the add screens read as "not allotted yet"; a device anywhere
// else reads as already added. Discovery on the local network finds the devices of newDevices that
// are on it. Onboarding over Wi-Fi: a wireless device of the code (smart config, sound waves, a
// Wi-Fi QR code) that is sent the name and password of a network of the data's wifiNetworks, or
// whose hotspot the phone joined and that is sent such a network (soft AP), joins it: it is then on
// the network, found and added as any other.
package stubs.nativesdk;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.bean.ActivateStatusInfo;
import com.jaltatia.vms.bean.CPEWifiScanResult;
import com.jaltatia.vms.bean.DeviceBeanForOnboarding;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OnboardState {

    static final int ID_LENGTH = 17;
    static final int QR_LENGTH = 23;
    /** Where a device that registers waits to be allotted (what the add screens test for). */
    static final String UNALLOTTED = "1";
    /** Wrong passwords a device takes before the screens are told none are left. */
    static final int PASSWORD_ATTEMPTS = 5;

    private final NativeSdk sdk;
    /** What onboardSetQRCode accepted ("" for none). */
    String qrCode = "";
    /** The device the last status request found on the network. */
    private SdkData.Device found;
    /** The device the last reqGetDeviceStatusByMac found on the server. */
    private SdkData.Device registered;
    /** The device the last activation status request asked about. */
    private SdkData.Device asked;
    private final Map<String, Integer> attemptsLeft = new HashMap<>();
    /** The devices the last discovery found on the phone's network. */
    private final List<SdkData.Device> scanned = new ArrayList<>();
    /** The device whose hotspot was sent Wi-Fi settings, and how it fared: 0 joined the network. */
    private SdkData.Device onboarded;
    private int connectStatus = NativeSdk.ERR_DEVICE_NOT_ON_NETWORK;

    OnboardState(NativeSdk sdk) {
        this.sdk = sdk;
    }

    // ------------------------------------------------------------------ codes

    static boolean isId(String s) {
        return s != null && s.matches("[0-9A-Z]{" + ID_LENGTH + "}");
    }

    /** The device ID in an ID or a QR code; null when it is neither. */
    static String idOf(String code) {
        if (code == null) return null;
        String c = code.trim();
        if (c.length() == QR_LENGTH && c.substring(ID_LENGTH).matches("[0-9]+")) c = c.substring(0, ID_LENGTH);
        return isId(c) ? c : null;
    }

    /** 1 a whole QR code, 2 an ID alone (an old code), -1 neither. */
    static int check(String code) {
        String id = idOf(code);
        if (id == null) return -1;
        return code.trim().length() == QR_LENGTH ? 1 : 2;
    }

    /** The QR code of a device with a 17-character ID, from what it is; "" for other IDs. */
    static String qrCodeOf(SdkData.Device d) {
        if (!isId(d.id)) return "";
        boolean nvr = "NVR".equals(d.type);
        return d.id + (nvr ? "1" : "0") + "1" + (nvr ? "6" : d.wireless ? "1" : "2") + "0" + "00";
    }

    int setCode(String code) {
        qrCode = idOf(code) == null ? "" : code.trim();
        return qrCode.isEmpty() ? NativeSdk.ERR_ILLEGAL_PARAMETER : 0;
    }

    /** A device on the network or on the server by ID, MAC or IP address. */
    SdkData.Device find(String key) {
        if (key == null || key.isEmpty()) return null;
        for (java.util.List<SdkData.Device> list : java.util.Arrays.asList(sdk.data.newDevices, sdk.data.devices)) {
            for (SdkData.Device d : list) {
                if (key.equals(d.id) || key.equalsIgnoreCase(d.mac) || key.equals(d.ip)) return d;
            }
        }
        return null;
    }

    private SdkData.Device codeDevice() {
        return find(idOf(qrCode));
    }

    /** Digit i of the QR code, or what the device (or an IPC by default) is. */
    int digit(int i) {
        if (qrCode.length() == QR_LENGTH) return qrCode.charAt(i) - '0';
        SdkData.Device d = codeDevice();
        String code = d != null && isId(d.id) ? qrCodeOf(d) : qrCodeOf(ipc(idOf(qrCode)));
        return code.isEmpty() ? 0 : code.charAt(i) - '0';
    }

    private static SdkData.Device ipc(String id) {
        SdkData.Device d = new SdkData.Device();
        d.id = id == null ? "" : id;
        return d;
    }

    /** Placed in a project by an add or a move (not waiting in the unallotted root). */
    boolean allotted(SdkData.Device d) {
        return sdk.data.devices.contains(d) && !UNALLOTTED.equals(d.regionId);
    }

    // ------------------------------------------------------------------ the device on the network

    /** Looks for the device of the code on the network: 0 found, -121 not on it, -7 unknown. */
    int requestStatus() {
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Device d = codeDevice();
        found = d != null && d.online ? d : null;
        if (d == null) return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_FOUND);
        return sdk.requestResult(d.online ? 0 : NativeSdk.ERR_DEVICE_NOT_ON_NETWORK);
    }

    /** {online, bound to a project, type (0 camera, 1 NVR; -1 unknown), weight}. */
    int[] status() {
        SdkData.Device d = found != null ? found : codeDevice();
        if (d == null) return new int[]{0, 0, -1, 0};
        return new int[]{d.online ? 1 : 0, allotted(d) ? 1 : 0, "NVR".equals(d.type) ? 1 : 0, 0};
    }

    /** The device found; activate type 1 when it has no password yet, else 2 (enter its password). */
    DeviceBeanFromOnvif discovered() {
        SdkData.Device d = found;
        if (d == null) return new DeviceBeanFromOnvif("", "", 0L, 80);
        return onvif(d);
    }

    /** A device as the network answers for it, named by its name. */
    private static DeviceBeanFromOnvif onvif(SdkData.Device d) {
        DeviceBeanFromOnvif bean = new DeviceBeanFromOnvif(d.ip, d.mac, 0L, "NVR".equals(d.type) ? 1 : 0, d.httpPort,
                d.password.isEmpty() ? 1 : 2);
        Beans.setField(bean, "mAlias", d.name);
        return bean;
    }

    // ------------------------------------------------------------------ discovery on the local network

    /** Searches the phone's network (it has the address localIp) for devices not added yet. */
    int discover(String localIp) {
        if (localIp == null || localIp.isEmpty()) return sdk.requestResult(NativeSdk.ERR_NO_LOCAL_IP);
        scanned.clear();
        for (SdkData.Device d : sdk.data.newDevices) {
            if (d.online) scanned.add(d);
        }
        return sdk.requestOk();
    }

    ArrayList<DeviceBeanFromOnvif> scanned() {
        ArrayList<DeviceBeanFromOnvif> list = new ArrayList<>();
        for (SdkData.Device d : scanned) list.add(onvif(d));
        return list;
    }

    /** A device the last discovery found, by MAC; null when it found none such. */
    DeviceBeanFromOnvif scannedByMac(String mac) {
        for (SdkData.Device d : scanned) {
            if (d.mac.equalsIgnoreCase(mac)) return onvif(d);
        }
        return null;
    }

    // ------------------------------------------------------------------ onboarding over Wi-Fi

    /** A network on the air by its name and password; null when there is none such. */
    private SdkData.WifiNetwork network(String ssid, String password) {
        for (SdkData.WifiNetwork n : sdk.data.wifiNetworks) {
            if (n.ssid.equals(ssid) && n.password.equals(password == null ? "" : password)) return n;
        }
        return null;
    }

    /**
     * Smart config, sound waves and the Wi-Fi QR code carry a network's name and password to the
     * code's device; a wireless device joins that network, and the phone then finds it there.
     */
    int smartConfig(String ssid, String password) {
        SdkData.Device d = codeDevice();
        if (d == null || !d.wireless || network(ssid, password) == null) {
            return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_FOUND);
        }
        d.online = true;
        found = d;
        return sdk.requestOk();
    }

    /**
     * The device whose hotspot the phone joined: the code's device when it is wireless, else (a
     * code of no device, as adding by type sets) the wireless device not on a network yet, whose
     * hotspot is the one on the air.
     */
    private SdkData.Device hotspotDevice() {
        SdkData.Device d = codeDevice();
        if (d != null) return d.wireless ? d : null;
        for (SdkData.Device n : sdk.data.newDevices) {
            if (n.wireless && !n.online) return n;
        }
        return null;
    }

    /** The phone is on a device's hotspot; the device scans the networks around it. */
    int scanWifi() {
        return sdk.requestResult(hotspotDevice() != null ? 0 : NativeSdk.ERR_DEVICE_NOT_FOUND);
    }

    ArrayList<CPEWifiScanResult> wifiList() {
        SdkData.Device d = hotspotDevice();
        ArrayList<CPEWifiScanResult> list = new ArrayList<>();
        if (d == null) return list;
        for (SdkData.WifiNetwork n : sdk.data.wifiNetworks) {
            list.add(new CPEWifiScanResult(n.ssid, n.bssid, n.rssi, n.auth, n.encryption, d.name));
        }
        return list;
    }

    /** Sends a network (name and password) to the device on whose hotspot the phone is; it tries to join it. */
    int sendWifiInfo(Object scanResult) {
        SdkData.Device d = hotspotDevice();
        if (d == null || !(scanResult instanceof TPWifiScanResult)) {
            return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_FOUND);
        }
        TPWifiScanResult wifi = (TPWifiScanResult) scanResult;
        onboarded = d;
        connectStatus = network(wifi.getSsid(), wifi.getPassword()) != null ? 0 : NativeSdk.ERR_DEVICE_NOT_ON_NETWORK;
        if (connectStatus == 0) d.online = true;
        return sdk.requestOk();
    }

    /** The device that was sent Wi-Fi settings: its MAC, and that it has a hotspot. */
    DeviceBeanForOnboarding onboarding() {
        SdkData.Device d = onboarded != null ? onboarded : hotspotDevice();
        return new DeviceBeanForOnboarding(30, d == null ? "" : d.mac, d != null && d.wireless);
    }

    int queryConnectStatus() {
        return sdk.requestResult(onboarded != null ? 0 : NativeSdk.ERR_DEVICE_NOT_FOUND);
    }

    /** 0 when the device joined the network it was sent, else a negative reason. */
    int connectStatus() {
        return onboarded != null ? connectStatus : NativeSdk.ERR_DEVICE_NOT_FOUND;
    }

    /** Answers a refused login of the device; the attempts left go down to 0. */
    private int wrongPassword(SdkData.Device d) {
        int left = Math.max(0, attemptsLeft.getOrDefault(d.id, PASSWORD_ATTEMPTS) - 1);
        attemptsLeft.put(d.id, left);
        int id = sdk.newRequestId();
        sdk.answer(id, NativeSdk.ERR_DEVICE_LOGIN, NativeSdk.ERR_WRONG_DEVICE_PASSWORD,
                NativeSdk.ERR_WRONG_DEVICE_PASSWORD, String.valueOf(Math.min(left, 9)).getBytes(StandardCharsets.US_ASCII));
        return id;
    }

    private boolean login(SdkData.Device d, String username, String password) {
        boolean ok = d.password.equals(password) && (username == null || username.isEmpty() || d.username.equals(username));
        if (ok) attemptsLeft.remove(d.id);
        return ok;
    }

    /**
     * Hands the server's address to the device (at deviceIp, or the one found for the code), with
     * its login. The device then registers with the server: a new one waits in the unallotted
     * root. Answered with the device's MAC.
     */
    int sendServer(String host, int port, String deviceIp, String username, String password) {
        if (host == null || host.trim().isEmpty() || port <= 0 || port > 65535) {
            return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        }
        SdkData.Device d = deviceIp != null && !deviceIp.isEmpty() ? find(deviceIp) : found;
        if (d == null || !d.online) return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_FOUND);
        if (!login(d, username, password)) return wrongPassword(d);
        if (sdk.data.newDevices.remove(d)) {
            SdkData.Project root = sdk.findProject(UNALLOTTED);
            if (root == null && !sdk.data.projects.isEmpty()) root = sdk.data.projects.get(0);
            d.projectId = root == null ? UNALLOTTED : root.id;
            d.regionId = root == null ? UNALLOTTED : root.id;
            sdk.data.devices.add(d);
        }
        int id = sdk.newRequestId();
        sdk.answer(id, 0, 0, 0L, d.mac.getBytes(StandardCharsets.UTF_8));
        return id;
    }

    // ------------------------------------------------------------------ the server's side

    /** Looks the device up on the server by MAC (or ID); answered with its device ID. */
    int requestRegistered(String macOrId) {
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Device d = find(macOrId);
        registered = d != null && sdk.data.devices.contains(d) ? d : null;
        if (registered == null) return sdk.requestResult(NativeSdk.ERR_NO_DEVICE);
        int id = sdk.newRequestId();
        sdk.answer(id, 0, 0, 0L, registered.id.getBytes(StandardCharsets.UTF_8));
        return id;
    }

    /** Where the server holds the device; empty fields before a lookup found one. */
    DeviceBeenFromAdd registered() {
        SdkData.Device d = registered;
        if (d == null) return new DeviceBeenFromAdd("", "", "", "", "", "", "", "", "", "", "", "");
        return new DeviceBeenFromAdd(d.id, d.name, "0", d.projectId, d.regionId, d.type, d.type, d.model,
                d.firmwareVersion, d.hardwareVersion, d.mac, d.ip);
    }

    /**
     * Adds a device (found by its code or IP address) to a project and region (the project's root
     * for none), after its own login. A device already placed elsewhere answers -203015; one
     * waiting unallotted moves. Answered with the device ID.
     */
    int add(String projectId, String regionId, SdkData.Device d, String username, String password) {
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (d == null) return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_FOUND);
        SdkData.Project project = sdk.findProject(projectId);
        if (project == null) return sdk.requestResult(NativeSdk.ERR_NO_PROJECT);
        String region = regionId == null || regionId.isEmpty() ? project.id : regionId;
        if (!region.equals(project.id) && NativeSdk.findRegion(project.regions, region) == null) {
            return sdk.requestResult(NativeSdk.ERR_NO_REGION);
        }
        if (allotted(d)) return sdk.requestResult(NativeSdk.ERR_DEVICE_BOUND);
        if (!d.online) return sdk.requestResult(NativeSdk.ERR_DEVICE_OFFLINE);
        if (!login(d, username, password)) return wrongPassword(d);
        sdk.data.newDevices.remove(d);
        if (!sdk.data.devices.contains(d)) sdk.data.devices.add(d);
        d.projectId = project.id;
        d.regionId = region;
        int id = sdk.newRequestId();
        sdk.answer(id, 0, 0, 0L, d.id.getBytes(StandardCharsets.UTF_8));
        return id;
    }

    // ------------------------------------------------------------------ activation (a first password)

    int requestActivateStatus(String code) {
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        asked = find(idOf(code));
        return sdk.requestResult(asked != null ? 0 : NativeSdk.ERR_DEVICE_NOT_FOUND);
    }

    /** Status 1 for a device without a password yet, 0 for one that has it. */
    ActivateStatusInfo activateStatus() {
        return asked == null ? null : new ActivateStatusInfo(asked.password.isEmpty() ? 1 : 0, asked.id);
    }

    /** Gives a device (by ID, code or IP) its first password; one that has a password must be logged into. */
    int activate(String key, String oldPassword, String newPassword) {
        SdkData.Device d = find(key);
        if (d == null) d = find(idOf(key));
        if (d == null || !d.online) return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_FOUND);
        if (!d.password.isEmpty() && !login(d, null, oldPassword)) return wrongPassword(d);
        if (SanityChecks.check(newPassword, "password", "sanityCheckNewPassword").errorCode < 0) {
            return sdk.requestResult(NativeSdk.ERR_PASSWORD_FORMAT);
        }
        d.password = newPassword;
        return sdk.requestOk();
    }
}
