// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.VMSAppContext, which
// the maker's SDK library (libVMSAppContextJNI, with libTPMediaKit and ffmpeg) implements: the app
// context (start, server address and test, session token), app config, message icons, the window
// controller handles, input checks, device points, NBS regions and broadcast history, adding
// devices by ID, QR code or IP address, discovery on the local network and onboarding over Wi-Fi
// (see OnboardState), SD-card and cloud-storage playback searches (see Recordings) and PTZ tours.
// The libraries are not loaded (__staticInitializer__). Native methods without an implementation
// here keep Robolectric's default (0, null, false): client and network info the stand-in does not
// use, downloads, Wi-Fi strength checks, PTZ zoom (of the downloads, only
// the thumbnails of local videos are made).
package stubs.nativesdk;

import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;
import com.jaltatia.vms.bean.ActivateStatusInfo;
import com.jaltatia.vms.bean.CPEWifiScanResult;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.DeviceAccessServerConfig;
import com.jaltatia.vms.bean.DeviceBeanForOnboarding;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.DevicePtzConfig;
import com.jaltatia.vms.bean.NBSHistory;
import com.jaltatia.vms.bean.ParamBean;
import com.jaltatia.vms.bean.PlaybackSearchVideoItemInfo;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.bean.VMSAppVersionInfo;
import com.jaltatia.vms.bean.VMSPathTourInfo;
import com.jaltatia.vms.bean.VMSServerVersionInfo;
import com.jaltatia.vms.core.VMSAppContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Implements(VMSAppContext.class)
public class ShadowVMSAppContext {

    @RealObject
    private VMSAppContext realContext;

    /** Replaces the static initializer, so none of the native libraries is loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ app general

    /** Creates the native context: loads the server data and the saved config. */
    @Implementation
    protected long appInitNative(String filesDir, String configDir, String albumDir, String cacheDir,
                                 String version, int code, boolean debug) {
        return NativeSdk.create(realContext, filesDir, configDir, albumDir, cacheDir, version, code).pointer;
    }

    /** Starts the context; answers with param0 0. */
    @Implementation
    protected int appReqStartNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.started = true;
        return sdk.requestOk();
    }

    /** Stops the context (message pulling stops with it). */
    @Implementation
    protected int appReqStopNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.started = false;
        sdk.alerts.stop();
        return sdk.requestOk();
    }

    @Implementation
    protected void appReleaseNative(long p) {
        NativeSdk.of(p).started = false;
        NativeSdk.release(p);
    }

    @Implementation
    protected boolean appIsLoginNative(long p) {
        return NativeSdk.of(p).isLoggedIn();
    }

    @Implementation
    protected boolean appIsStartedNative(long p) {
        return NativeSdk.of(p).started;
    }

    /** Permission checks apply to every signed-in account (the super administrator holds all). */
    @Implementation
    protected boolean checkClientPermissionsNative(long p) {
        return NativeSdk.of(p).isLoggedIn();
    }

    @Implementation
    protected String getErrorMessageNative(long p, int errorCode) {
        return NativeSdk.of(p).errorMessage(errorCode);
    }

    /** Version of a server plug-in ("" when the server has none). */
    @Implementation
    protected String getModuleVersionNative(long p, String module) {
        String v = NativeSdk.of(p).data.moduleVersions.get(module);
        return v != null ? v : "";
    }

    /** Preview windows that hold a device in the saved window layout. */
    @Implementation
    protected int getValidPreviewWindowconfigCountNative(long p) {
        int n = 0;
        for (String id : NativeSdk.of(p).config.previewWindows) {
            if (id != null && !id.isEmpty()) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ server

    /** Keeps the server address (saved with the config). */
    @Implementation
    protected void appSetServerAddressNative(long p, String domainName, int port) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.server.address = domainName == null ? "" : domainName.trim();
        sdk.config.server.port = port;
        sdk.saveConfig();
    }

    /**
     * Tests whether a server answers at host:port (a TCP connection, 5 s at most); answers with
     * param0 0 or ERR_TIMEOUT.
     */
    @Implementation
    protected int appTestServerNative(long p, String host, int port) {
        NativeSdk sdk = NativeSdk.of(p);
        if (SanityChecks.checkIp(host).errorCode < 0 || port < 1 || port > 65535) {
            return sdk.requestResult(NativeSdk.ERR_IP_FORMAT);
        }
        int id = sdk.newRequestId();
        sdk.background("test-server", () -> {
            boolean reachable;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host.trim(), port), 5000);
                reachable = true;
            } catch (Exception e) {
                reachable = false;
            }
            if (reachable) sdk.succeed(id);
            else sdk.fail(id, NativeSdk.ERR_TIMEOUT);
        });
        return id;
    }

    /** The server address kept; an empty address when none was set. */
    @Implementation
    protected ServerConfig appGetServerConfigNative(long p) {
        SdkData.Server s = NativeSdk.of(p).config.server;
        return new ServerConfig(s.address == null ? "" : s.address, s.port);
    }

    @Implementation
    protected int setCertVerifyModeNative(long p, boolean verify) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.certVerify = verify;
        sdk.saveConfig();
        return 0;
    }

    /** The session cookie of the signed-in account for the server's HTTPS url (null when out). */
    @Implementation
    protected String getTokenNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.sessionToken == null ? null : NbsServer.SESSION_COOKIE + "=" + sdk.sessionToken + "; Path=/";
    }

    // ------------------------------------------------------------------ cloud

    /** The newest version the server offers: its newestApp, else this build. */
    @Implementation
    protected int cloudReqCheckNewestAppVersionNative(String versionName, int versionCode, long p) {
        return NativeSdk.of(p).requestOk();
    }

    /** A url without a host ("/appdown/...") is on the server the app is set to. */
    @Implementation
    protected VMSAppVersionInfo cloudGetNewestAppVersionInfoNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.AppRelease r = sdk.data.newestApp;
        if (r == null) return new VMSAppVersionInfo(sdk.versionCode, sdk.versionName, "", "", 0, 0);
        SdkData.Server s = sdk.config.server;
        String url = r.url.startsWith("/") ? "https://" + s.address + ":" + s.port + r.url : r.url;
        return new VMSAppVersionInfo(r.versionCode, r.versionName, r.log, url, r.size, r.upgradeLevel);
    }

    /** The networks the device whose hotspot the phone is on sees. */
    @Implementation
    protected ArrayList<CPEWifiScanResult> onboardGetScanedWifiListNative(long p) {
        return NativeSdk.of(p).onboard.wifiList();
    }

    /** The devices not added yet that the last discovery found. */
    @Implementation
    protected ArrayList<DeviceBeanFromOnvif> devGetScannedNewDevicesNative(long p, int timeout) {
        return NativeSdk.of(p).onboard.scanned();
    }

    /** Searches the phone's local network (it has the address ip) for devices; answered when done. */
    @Implementation
    protected int devReqDiscoverNative(long p, String ip) {
        return NativeSdk.of(p).onboard.discover(ip);
    }

    @Implementation
    protected DeviceBeanFromOnvif devGetScannedDeviceByMacNative(long p, String mac) {
        return NativeSdk.of(p).onboard.scannedByMac(mac);
    }

    // ------------------------------------------------------------------ downloader

    /** Where the icon of an alert type is cached. */
    @Implementation
    protected String getMessageTypeIconPathNative(long p, int msgType) {
        return new File(NativeSdk.of(p).cacheDir, "msgtype/" + msgType + ".png").getAbsolutePath();
    }

    /**
     * Downloads the icon of an alert type into its cache path: -33 when it is there already, else
     * a request answered with 5 (loaded) for a type the server holds an icon for (messageTypeIcons)
     * or 6 (failed). The picture is a disc in a colour of the type's own.
     */
    @Implementation
    protected int reqDownloaderMessageTypeIconNative(long p, int msgType) {
        NativeSdk sdk = NativeSdk.of(p);
        File icon = new File(getMessageTypeIconPathNative(p, msgType));
        if (icon.isFile()) return -33;
        int id = sdk.newRequestId();
        boolean ok = false;
        if (sdk.data.messageTypeIcons.contains(msgType) && (icon.getParentFile().isDirectory() || icon.getParentFile().mkdirs())) {
            try (OutputStream out = new FileOutputStream(icon)) {
                Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.HSVToColor(new float[]{(msgType * 47) % 360, 0.7f, 0.8f}));
                new Canvas(bitmap).drawCircle(24, 24, 22, paint);
                ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
            } catch (IOException e) {
                Log.w(NativeSdk.TAG, "message type icon: " + e);
            }
        }
        sdk.answer(id, ok ? 5 : 6, 0, 0L, null);
        return id;
    }

    /** The thumbnail of a local video, made at once from the file; "" when there is no such file. */
    @Implementation
    protected String downloaderGetCachedVideoThumbNative(long p, String url) {
        File thumb = videoThumb(NativeSdk.of(p), url);
        return thumb.isFile() || makeVideoThumb(url, thumb) ? thumb.getAbsolutePath() : "";
    }

    /** Loads a local video's thumbnail; answered with 5 (loaded) or 6 (failed, e.g. no such file). */
    @Implementation
    protected int downloaderReqLoadThumbNative(long p, String url, int thumbType) {
        NativeSdk sdk = NativeSdk.of(p);
        int id = sdk.newRequestId();
        File thumb = videoThumb(sdk, url);
        sdk.answer(id, thumb.isFile() || makeVideoThumb(url, thumb) ? 5 : 6, 0, 0L, null);
        return id;
    }

    /** A plain grey picture (there is no decoder here) for a video file that exists. */
    private static boolean makeVideoThumb(String url, File thumb) {
        if (url == null || !new File(url).isFile()
                || !(thumb.getParentFile().isDirectory() || thumb.getParentFile().mkdirs())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(thumb)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private static File videoThumb(NativeSdk sdk, String url) {
        return new File(sdk.cacheDir, "thumb/" + Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg");
    }

    // ------------------------------------------------------------------ app config

    @Implementation
    protected int AppConfigUpdateDecodeModeNative(long p, int mode) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.decodeMode = mode;
        sdk.saveConfig();
        return 0;
    }

    @Implementation
    protected int AppConfigGetDecodeModeNative(long p) {
        return NativeSdk.of(p).config.decodeMode;
    }

    /** {version reminded, 1 when the reminder is on}. */
    @Implementation
    protected int[] AppConfigGetAppVersionRemindNative(long p) {
        SdkData.Config c = NativeSdk.of(p).config;
        return new int[]{c.versionRemind, c.versionRemindAvailable ? 1 : 0};
    }

    @Implementation
    protected int AppConfigUpdateAppVersionRemindNative(int version, boolean isAvailable, long p) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.versionRemind = version;
        sdk.config.versionRemindAvailable = isAvailable;
        sdk.saveConfig();
        return 0;
    }

    /** iParam0 1 when the cellular reminder is on, iParam1 its limit in MB. */
    @Implementation
    protected ParamBean AppConfigGetCellularUsageRemindNative(long p) {
        SdkData.Config c = NativeSdk.of(p).config;
        return new ParamBean(c.cellularRemind ? 1 : 0, c.cellularRemindType);
    }

    @Implementation
    protected int AppConfigUpdateCellularUsageRemindNative(boolean needRemind, int remindType, long p) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.cellularRemind = needRemind;
        sdk.config.cellularRemindType = remindType;
        sdk.saveConfig();
        return 0;
    }

    /** The login mode last used: -1 none yet, 0 private cloud, 1 public cloud. */
    @Implementation
    protected int AppConfigIsLoginCloudNative(long p) {
        return NativeSdk.of(p).config.loginCloud;
    }

    @Implementation
    protected int AppConfigUpdateHasNewFileInLocalAlbumNative(long p, int hasNewFile) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.newFileInLocalAlbum = hasNewFile != 0;
        sdk.saveConfig();
        return 0;
    }

    @Implementation
    protected int AppConfigUpdateIsAuthenticationCompletedNative(long p, boolean flag, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.authenticated.put(String.valueOf(devID), flag);
        sdk.saveConfig();
        return 0;
    }

    /** Keeps the end of a device's manual alarm, in seconds; returns it. */
    @Implementation
    protected long AppConfigUpdateManualAlarmCountDownEndTimeNative(long p, long endTime, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.manualAlarmEndTime.put(String.valueOf(devID), endTime);
        sdk.saveConfig();
        return endTime;
    }

    @Implementation
    protected int AppConfigGetManualAlarmCountDownEndTimeNative(long p, String devID) {
        Long t = NativeSdk.of(p).config.manualAlarmEndTime.get(String.valueOf(devID));
        return t == null ? 0 : (int) (long) t;
    }

    @Implementation
    protected int AppConfigUpdateFishEyeIPCInstallStyleNative(long p, int mountType, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.fishEyeInstallStyle.put(String.valueOf(devID), mountType);
        sdk.saveConfig();
        return 0;
    }

    @Implementation
    protected int AppConfigGetFishEyeIPCInstallStyleNative(long p, String devID) {
        Integer v = NativeSdk.of(p).config.fishEyeInstallStyle.get(String.valueOf(devID));
        return v == null ? 0 : v;
    }

    // ------------------------------------------------------------------ window controllers

    /** Device ids of the saved preview windows. */
    @Implementation
    protected String[] getPreviewDevicesNative(long p) {
        List<String> ids = new ArrayList<>();
        for (String id : NativeSdk.of(p).config.previewWindows) {
            if (id != null && !id.isEmpty()) ids.add(id);
        }
        return ids.toArray(new String[0]);
    }

    @Implementation
    protected long getPreviewWindowControllerNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (sdk.previewWindowPointer == 0) {
            sdk.previewWindowPointer = WindowState.create(sdk, WindowState.MODE_PREVIEW).pointer;
        }
        return sdk.previewWindowPointer;
    }

    @Implementation
    protected long getPlaybackWindowControllerNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (sdk.playbackWindowPointer == 0) {
            sdk.playbackWindowPointer = WindowState.create(sdk, WindowState.MODE_PLAYBACK).pointer;
        }
        return sdk.playbackWindowPointer;
    }

    // ------------------------------------------------------------------ device access server

    @Implementation
    protected int reqGetServerListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.isLoggedIn() ? 0 : NativeSdk.ERR_NOT_LOGGED_IN);
    }

    /** Devices reach the server at the address the app uses for it. */
    @Implementation
    protected DeviceAccessServerConfig getServerListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Server s = sdk.config.server;
        int port = sdk.data.deviceAccessPort > 0 ? sdk.data.deviceAccessPort : s.port;
        return new DeviceAccessServerConfig(s.address, s.address, s.address, port, port);
    }

    /** Moves a device (with its channels) to a project and region of the server. */
    @Implementation
    protected int moveDeviceToProjectAndRegionNative(long p, String projectId, String regionId, String deviceId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Device d = sdk.deviceOrParent(deviceId);
        SdkData.Project project = sdk.findProject(projectId);
        if (d == null) return sdk.requestResult(NativeSdk.ERR_NO_DEVICE);
        if (project == null) return sdk.requestResult(NativeSdk.ERR_NO_PROJECT);
        String region = regionId == null || regionId.isEmpty() ? project.id : regionId;
        if (!region.equals(project.id) && NativeSdk.findRegion(project.regions, region) == null) {
            return sdk.requestResult(NativeSdk.ERR_NO_REGION);
        }
        d.projectId = project.id;
        d.regionId = region;
        int id = sdk.requestOk();
        sdk.broadcast(10002, 0, 0L, d.id.getBytes());
        return id;
    }

    // ------------------------------------------------------------------ adding devices (see OnboardState)

    /** Takes a device ID or QR code: 0, or -201103 for neither. */
    @Implementation
    protected int onboardSetQRCodeNative(String qrCode, int canRequest, long p) {
        return NativeSdk.of(p).onboard.setCode(qrCode);
    }

    /** 1 a whole QR code, 2 an ID alone (an old code), -1 neither. */
    @Implementation
    protected int onboardCheckQRCodeNative(long p, String qrcode) {
        return OnboardState.check(qrcode);
    }

    @Implementation
    protected ParamBean onboardGetQRCodeNative(long p) {
        return new ParamBean(0, NativeSdk.of(p).onboard.qrCode);
    }

    /** 0 camera, 1 NVR. */
    @Implementation
    protected int onboardGetDeviceTypeByQRCodeNative(long p) {
        return NativeSdk.of(p).onboard.digit(17);
    }

    @Implementation
    protected int onboardGetLedTypeByQRCodeNative(long p) {
        return NativeSdk.of(p).onboard.digit(18);
    }

    /** 1 Wi-Fi camera, 2 wired camera, 6 NVR. */
    @Implementation
    protected int onboardGetOnboardingTypeByQRCodeNative(long p) {
        return NativeSdk.of(p).onboard.digit(19);
    }

    @Implementation
    protected int onboardGetSpeakerTypeByQRCodeNative(long p) {
        return NativeSdk.of(p).onboard.digit(20);
    }

    /** Looks for the code's device on the network (public cloud). */
    @Implementation
    protected int onboardReqGetDeviceStatusNative(String deviceIp, int port, long p) {
        return NativeSdk.of(p).onboard.requestStatus();
    }

    /** Looks for the code's device on the local network (private cloud). */
    @Implementation
    protected int onboardOnReqGetDeviceStatusNative(String deviceIp, int port, String localIp, int timeout, long p) {
        return NativeSdk.of(p).onboard.requestStatus();
    }

    @Implementation
    protected int[] onboardOnGetDeviceStatusNative(long p) {
        return NativeSdk.of(p).onboard.status();
    }

    @Implementation
    protected DeviceBeanFromOnvif devGetDiscoverDeviceNative(long p) {
        return NativeSdk.of(p).onboard.discovered();
    }

    /** Hands the server's address to the device with its login (the screens pass it in this order). */
    @Implementation
    protected int onboardReqSendServerToDeviceNative(long p, boolean enable, String host, int port, String deviceIp,
                                                     int devicePort, String vendor, String username, String password,
                                                     int mode, int timeout) {
        return NativeSdk.of(p).onboard.sendServer(host, port, deviceIp, username, password);
    }

    @Implementation
    protected int reqGetDeviceStatusByMacNative(long p, String mac) {
        return NativeSdk.of(p).onboard.requestRegistered(mac);
    }

    @Implementation
    protected DeviceBeenFromAdd getDeviceStatusByMacNative(long p) {
        return NativeSdk.of(p).onboard.registered();
    }

    /** Adds the device of a code (the screens pass project, region, code, user, password, client type). */
    @Implementation
    protected int devReqAddDeviceByQRCodeNative(long p, String projectId, String regionId, String code,
                                               String username, String password, String clientType) {
        OnboardState o = NativeSdk.of(p).onboard;
        return o.add(projectId, regionId, o.find(OnboardState.idOf(code)), username, password);
    }

    /** Adds the device at an IP address (the screens pass project and region first). */
    @Implementation
    protected int onboardReqBindByIP(long p, String projectId, String regionId, String deviceIp, int devicePort,
                                     String deviceUser, String devicePassword, int onboardType) {
        OnboardState o = NativeSdk.of(p).onboard;
        return o.add(projectId, regionId, o.find(deviceIp), deviceUser, devicePassword);
    }

    @Implementation
    protected int reqGetDeviceActivateStatusNative(long p, String projectId, String code) {
        return NativeSdk.of(p).onboard.requestActivateStatus(code);
    }

    @Implementation
    protected ActivateStatusInfo getDeviceActivateStatusInfoNative(long p) {
        return NativeSdk.of(p).onboard.activateStatus();
    }

    /** Gives the device of an ID its first password (the screens pass project, ID, user, password). */
    @Implementation
    protected int reqDeviceActivateNative(long p, String projectId, String deviceId, String username,
                                          String password, String unused) {
        return NativeSdk.of(p).onboard.activate(deviceId, "", password);
    }

    /** Gives the device at an IP address a new password (the screens pass the old one as username). */
    @Implementation
    protected int devReqSetPasswordByActivateDeviceNative(long p, String host, int port, String username,
                                                         String oldPassword, String newPassword,
                                                         String hardwareVersion, int customID, int passwordTag) {
        return NativeSdk.of(p).onboard.activate(host, oldPassword, newPassword);
    }

    // Onboarding over Wi-Fi (see OnboardState): the phone on the device's hotspot (soft AP), or the
    // network's name and password carried to the device (smart config, sound waves, Wi-Fi QR code).

    @Implementation
    protected int onboardInitNative(String ip, int port, int localPort, long p) {
        return 0;
    }

    @Implementation
    protected int onboardReqScanWifiNative(long p) {
        return NativeSdk.of(p).onboard.scanWifi();
    }

    @Implementation
    protected int onboardReqSendWifiInfoNative(Object scanInfo, long p) {
        return NativeSdk.of(p).onboard.sendWifiInfo(scanInfo);
    }

    @Implementation
    protected DeviceBeanForOnboarding onboardGetDeviceBeanForOnboardingNative(long p) {
        return NativeSdk.of(p).onboard.onboarding();
    }

    @Implementation
    protected int onboardReqQueryConnectStatusNative(long p) {
        return NativeSdk.of(p).onboard.queryConnectStatus();
    }

    @Implementation
    protected int onboardGetConnectStatusNative(long p) {
        return NativeSdk.of(p).onboard.connectStatus();
    }

    /** The code's device takes the network's name and password (the screens pass the project first). */
    @Implementation
    protected int onboardReqSmartConfigNative(String ipAddress, String wifiName, String wifiPassword, String localIp,
                                              int wifiEncryptMode, long p) {
        return NativeSdk.of(p).onboard.smartConfig(wifiName, wifiPassword);
    }

    /** The sound that carries Wi-Fi settings to a device: one second of silence (16 kHz, 16 bit). */
    @Implementation
    protected byte[] onboardAudioWifiConfigGeneratorNative(int type, String ssid, String password, String key,
                                                           int encryptMode, long p) {
        return new byte[16000 * 2];
    }

    // ------------------------------------------------------------------ SD-card playback search (see Recordings)

    @Implementation
    protected boolean albumHasItemInfoOnDateNative(long p, String deviceId, String storageId, long time) {
        Recordings r = NativeSdk.of(p).recordings;
        return r.storageError(deviceId, storageId) == 0 && !r.sdClips(deviceId, time).isEmpty();
    }

    /** Searches a year's days with recordings (time in seconds); answered with the outcome, as an album event. */
    @Implementation
    protected int albumReqInquireCalendarNative(long p, String deviceId, String storageId, int year) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.albumRequestResult(sdk.recordings.storageError(deviceId, storageId));
    }

    /** Searches a day's recordings (time in seconds); answered with the outcome, as an album event. */
    @Implementation
    protected int albumReqInquireEventsNative(long p, String deviceId, String storageId, long time) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.albumRequestResult(sdk.recordings.storageError(deviceId, storageId));
    }

    @Implementation
    protected List<PlaybackSearchVideoItemInfo> albumGetEventsNative(long p, String deviceId, String storageId, long time) {
        return NativeSdk.of(p).recordings.items(deviceId, storageId, time, -1);
    }

    @Implementation
    protected List<PlaybackSearchVideoItemInfo> albumGetSelectedEventsNative(long p, String deviceId, String storageId,
                                                                             long time) {
        Recordings r = NativeSdk.of(p).recordings;
        return r.items(deviceId, storageId, time, r.selectedTypes(deviceId, storageId, time));
    }

    @Implementation
    protected List<PlaybackSearchVideoItemInfo> albumGetEventsWithTypeNative(long p, String deviceId, String storageId,
                                                                             long time, int[] type) {
        return NativeSdk.of(p).recordings.items(deviceId, storageId, time, Recordings.bits(type));
    }

    /** The event types of the day's recordings, as flags ({1} timed, {2} motion, {3} both). */
    @Implementation
    protected int[] albumGetEventTypeNative(long p, String deviceId, String storageId, long time) {
        return new int[]{NativeSdk.of(p).recordings.typesOfDay(deviceId, time)};
    }

    @Implementation
    protected int[] albumGetSelectedEventTypeNative(long p, String deviceId, String storageId, long time) {
        return new int[]{NativeSdk.of(p).recordings.selectedTypes(deviceId, storageId, time)};
    }

    /** Flips the given types in the day's selection; true when it changed. */
    @Implementation
    protected boolean albumToggleEventTypesNative(long p, String deviceId, String storageId, long time, int[] types) {
        Recordings r = NativeSdk.of(p).recordings;
        return r.select(deviceId, storageId, time, r.selectedTypes(deviceId, storageId, time) ^ Recordings.bits(types));
    }

    @Implementation
    protected boolean albumSelectEventTypesNative(long p, String deviceId, String storageId, long time, int[] types) {
        return NativeSdk.of(p).recordings.select(deviceId, storageId, time, Recordings.bits(types));
    }

    @Implementation
    protected void albumSelectAllEventTypesNative(long p, String deviceId, String storageId, long time) {
        Recordings r = NativeSdk.of(p).recordings;
        r.select(deviceId, storageId, time, r.typesOfDay(deviceId, time));
    }

    // ------------------------------------------------------------------ cloud-storage search (see Recordings)

    /** Whether the device has cloud events on a day ("yyyyMMdd", GMT+8). */
    @Implementation
    protected boolean cloudStorageHasItemInfoOnDateNative(long p, String deviceId, String day) {
        Recordings r = NativeSdk.of(p).recordings;
        return r.cloudError(deviceId) == 0 && r.cloudCountOfDay(deviceId, day) > 0;
    }

    @Implementation
    protected ArrayList<CloudStorageEvent> cloudStorageGetEventListByTimeNative(long p, String deviceId, long startTime,
                                                                               long endTime, boolean descending) {
        Recordings r = NativeSdk.of(p).recordings;
        return r.cloudError(deviceId) != 0 ? new ArrayList<>() : r.cloudEvents(deviceId, startTime, endTime, descending);
    }

    /** Searches the cloud events between two times (ms); answered with their number in param1. */
    @Implementation
    protected int cloudStorageReqGetEventListOneDayNative(long p, String deviceId, long startTime, long endTime) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = sdk.recordings.cloudError(deviceId);
        int id = sdk.newRequestId();
        sdk.answerAfter(100, id, err, err != 0 ? err : sdk.recordings.cloudEvents(deviceId, startTime, endTime, false).size(), err, null);
        return id;
    }

    /** Searches the days with cloud events from one day to another ("yyyyMMdd"); their number in param1. */
    @Implementation
    protected int cloudStorageReqGetEventCalendarNative(long p, String deviceId, String beginDay, String endDay) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = sdk.recordings.cloudError(deviceId);
        long begin = Recordings.parseDay(beginDay);
        long end = Recordings.parseDay(endDay);
        if (err == 0 && (begin < 0 || end < begin)) err = NativeSdk.ERR_ILLEGAL_PARAMETER;
        if (err != 0) return sdk.requestResult(err);
        int days = 0;
        for (long day = begin; day <= end; day += 24L * 3600 * 1000) {
            if (!sdk.recordings.cloudEvents(deviceId, day, day + 24L * 3600 * 1000, false).isEmpty()) days++;
        }
        return sdk.requestOk(days);
    }

    /** Looks up the device's cloud storage service (see Recordings.fetchCloudService); answered with the outcome. */
    @Implementation
    protected int reqGetCloudStorageInfoNative(long p, String deviceId) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.recordings.fetchCloudService(deviceId));
    }

    /** The service the last info request found; null before one. */
    @Implementation
    protected CloudStorageServiceInfo getCloudStoragetServiceInfoNative(long p, String deviceId) {
        return NativeSdk.of(p).recordings.cloudService(deviceId);
    }

    /** Searches the latest cloud events (the last 24 hours); their number in param1. */
    @Implementation
    protected int cloudStorageReqGetEventListNative(long p, String deviceId, boolean descending) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = sdk.recordings.cloudError(deviceId);
        return err != 0 ? sdk.requestResult(err) : sdk.requestOk(sdk.recordings.latestCloudEvents(deviceId, descending).size());
    }

    /** The latest cloud events, newest first (both lists the app reads, eventType 0 and 1, are these). */
    @Implementation
    protected ArrayList<CloudStorageEvent> cloudStorageGetEventListNative(long p, String deviceId, int eventType) {
        Recordings r = NativeSdk.of(p).recordings;
        return r.cloudError(deviceId) != 0 ? new ArrayList<>() : r.latestCloudEvents(deviceId, true);
    }

    /** Counts a day's cloud events; the number in param1. */
    @Implementation
    protected int cloudStorageReqGetEventCountOfDateNative(long p, String deviceId, String day) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = sdk.recordings.cloudError(deviceId);
        if (err == 0 && Recordings.parseDay(day) < 0) err = NativeSdk.ERR_ILLEGAL_PARAMETER;
        return err != 0 ? sdk.requestResult(err) : sdk.requestOk(sdk.recordings.cloudCountOfDay(deviceId, day));
    }

    // ------------------------------------------------------------------ PTZ tours (cruise)

    /** What the stand-in's PTZ cameras allow: presets in a tour, stay (ms), park (s), tour plans. */
    private static final int TOUR_SPOTS = 16;
    private static final int STAY_MIN_MS = 5000;
    private static final int STAY_MAX_MS = 600000;
    private static final int PARK_MIN_S = 5;
    private static final int PARK_MAX_S = 43200;
    private static final int TOUR_PLANS = 4;

    private static boolean isPtz(NativeSdk sdk, String devID) {
        SdkData.Device d = sdk.deviceOrParent(devID);
        SdkData.Channel c = sdk.findChannel(devID);
        return d != null && (c != null ? c.ptz : d.ptz);
    }

    /** 0, or why a PTZ request to the device cannot be served. */
    private static int ptzError(NativeSdk sdk, String devID) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d == null || !sdk.isVisible(d)) return NativeSdk.ERR_NO_DEVICE;
        if (!isPtz(sdk, devID)) return NativeSdk.ERR_ILLEGAL_PARAMETER;
        return d.online ? 0 : NativeSdk.ERR_DEVICE_OFFLINE;
    }

    /** 0 when every preset exists, there are 1 to TOUR_SPOTS, and each stay is in range. */
    private static int tourError(SdkData.Device d, VMSPathTourInfo info) {
        if (info == null || info.mPresetIDs == null || info.mPresetStayTime == null || info.mPresetIDs.length == 0
                || info.mPresetIDs.length > TOUR_SPOTS || info.mPresetStayTime.length != info.mPresetIDs.length) {
            return NativeSdk.ERR_ILLEGAL_PARAMETER;
        }
        for (int i = 0; i < info.mPresetIDs.length; i++) {
            boolean known = false;
            for (SdkData.Preset pr : d.presets) known |= pr.id == info.mPresetIDs[i];
            if (!known || info.mPresetStayTime[i] < STAY_MIN_MS || info.mPresetStayTime[i] > STAY_MAX_MS) {
                return NativeSdk.ERR_ILLEGAL_PARAMETER;
            }
        }
        return info.mParkEnable && (info.mParkTime < PARK_MIN_S || info.mParkTime > PARK_MAX_S)
                ? NativeSdk.ERR_ILLEGAL_PARAMETER : 0;
    }

    private static void keepTour(SdkData.Device d, VMSPathTourInfo info) {
        SdkData.Tour t = new SdkData.Tour();
        t.enable = info.mEnable;
        for (int i = 0; i < info.mPresetIDs.length; i++) {
            t.presetIds.add(info.mPresetIDs[i]);
            t.stayTimes.add(info.mPresetStayTime[i]);
        }
        d.tour = t;
        d.parkEnable = info.mParkEnable;
        d.parkTime = info.mParkTime;
    }

    @Implementation
    protected int devReqGetPathTourInfoNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(ptzError(sdk, devID));
    }

    /** The device's tour; null when it has none. */
    @Implementation
    protected VMSPathTourInfo devGetPathTourInfoNative(long p, String devID) {
        SdkData.Device d = NativeSdk.of(p).deviceOrParent(devID);
        if (d == null || d.tour == null) return null;
        int n = d.tour.presetIds.size();
        int[] ids = new int[n];
        int[] stays = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = d.tour.presetIds.get(i);
            stays[i] = d.tour.stayTimes.get(i);
        }
        return new VMSPathTourInfo(d.tour.enable, ids, stays, d.parkEnable, d.parkTime, new ArrayList<>());
    }

    /** Adds the device's tour (a device has one; a new one replaces it). */
    @Implementation
    protected int devReqAddPtzTourInfoNative(long p, String devID, int tourID, VMSPathTourInfo info) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = ptzError(sdk, devID);
        if (err == 0) err = tourError(sdk.deviceOrParent(devID), info);
        if (err == 0) keepTour(sdk.deviceOrParent(devID), info);
        return sdk.requestResult(err);
    }

    /** Changes the device's tour; one with no presets removes it. */
    @Implementation
    protected int devReqSetPtzTourInfoNative(long p, String devID, int tourAction, VMSPathTourInfo info) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = ptzError(sdk, devID);
        if (err != 0) return sdk.requestResult(err);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d.tour == null) return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        if (info != null && info.mPresetIDs != null && info.mPresetIDs.length == 0) {
            d.tour = null;
            return sdk.requestOk();
        }
        err = tourError(d, info);
        if (err == 0) keepTour(d, info);
        return sdk.requestResult(err);
    }

    /** Starts (1) or stops (0) the device's tour. */
    @Implementation
    protected int devReqEnablePtzTourNative(long p, String devID, int enable) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = ptzError(sdk, devID);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (err == 0 && d.tour == null) err = NativeSdk.ERR_ILLEGAL_PARAMETER;
        if (err == 0) d.tour.enable = enable != 0;
        return sdk.requestResult(err);
    }

    @Implementation
    protected boolean devIsSupportParkNative(long p, String devID) {
        return isPtz(NativeSdk.of(p), devID);
    }

    /** Whether the camera goes back to its park action, and after how many seconds. */
    @Implementation
    protected int devReqSetPtzParkInfoNative(long p, String devID, int enable, int parkTime) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = ptzError(sdk, devID);
        if (err == 0 && enable != 0 && (parkTime < PARK_MIN_S || parkTime > PARK_MAX_S)) {
            err = NativeSdk.ERR_ILLEGAL_PARAMETER;
        }
        if (err == 0) {
            SdkData.Device d = sdk.deviceOrParent(devID);
            d.parkEnable = enable != 0;
            d.parkTime = parkTime;
        }
        return sdk.requestResult(err);
    }

    /** The tour limits (DevicePtzConfig's constructor is private: built by reflection, as JNI does). */
    @Implementation
    protected DevicePtzConfig devGetPathTourConfigNative(long p, String devID) {
        try {
            Constructor<DevicePtzConfig> c = DevicePtzConfig.class.getDeclaredConstructor(
                    int.class, int.class, int.class, int.class, int.class, int.class);
            c.setAccessible(true);
            return c.newInstance(PARK_MIN_S, PARK_MAX_S, TOUR_SPOTS, STAY_MIN_MS, STAY_MAX_MS, TOUR_PLANS);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build DevicePtzConfig", e);
        }
    }

    @Implementation
    protected int devReqGetPtzStatusNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(ptzError(sdk, devID));
    }

    // ------------------------------------------------------------------ sanity checks

    @Implementation
    protected SanityCheckResult sanityCheckIPNative(long p, String s) {
        return SanityChecks.checkIp(s);
    }

    @Implementation
    protected SanityCheckResult sanityCheckPortNative(long p, String s) {
        return SanityChecks.checkPort(s);
    }

    @Implementation
    protected SanityCheckResult sanityCheckVMSNative(long p, String text, String field, String unused, String scene) {
        return SanityChecks.check(text, field, scene);
    }

    @Implementation
    protected SanityCheckResult sanityCheckCloudNative(long p, String text, String field, String unused, String scene) {
        return SanityChecks.check(text, field, scene);
    }

    @Implementation
    protected SanityCheckResult sanityCheckVMSCloudNative(long p, String text, String field, String unused, String scene) {
        return SanityChecks.check(text, field, scene);
    }

    // ------------------------------------------------------------------ region - device - user

    /** Device points of the licence; answered in param1. */
    @Implementation
    protected int getVmsRegionTotalPointNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        return sdk.requestOk(sdk.data.managePoints);
    }

    /** Device points left (licence less the devices and channels in use); answered in param1. */
    @Implementation
    protected int getVmsSurplusManagePointNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        int used = 0;
        for (SdkData.Device d : sdk.data.devices) {
            used += d.channels.isEmpty() ? 1 : d.channels.size();
        }
        return sdk.requestOk(Math.max(0, sdk.data.managePoints - used));
    }

    // ------------------------------------------------------------------ NBS sub-system

    /** NBS regions of a project the account may manage (all of them for an administrator). */
    @Implementation
    protected ArrayList<String> getNBSRegionListNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        ArrayList<String> ids = new ArrayList<>();
        SdkData.Project project = sdk.findProject(projectId);
        if (project == null || sdk.account == null) return ids;
        for (SdkData.Region r : NativeSdk.allRegions(project.regions, new ArrayList<>())) {
            if (sdk.isSuperAdmin() || sdk.account.nbsRegionIds.isEmpty() || sdk.account.nbsRegionIds.contains(r.id)) {
                ids.add(r.id);
            }
        }
        return ids;
    }

    @Implementation
    protected int reqGetNBSRegionListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        return sdk.requestOk(16);
    }

    /** Broadcast history (kept with the config): removes the given ids; returns 0. */
    @Implementation
    protected int deleteHistoryFromDB(long p, long[] ids) {
        NativeSdk sdk = NativeSdk.of(p);
        if (ids == null) return -1;
        for (Iterator<SdkData.NbsHistoryEntry> it = sdk.config.nbsHistories.iterator(); it.hasNext(); ) {
            long hid = it.next().id;
            for (long id : ids) {
                if (id == hid) {
                    it.remove();
                    break;
                }
            }
        }
        sdk.saveConfig();
        return 0;
    }

    /** Renames a broadcast history entry; -1 when there is none with that id. */
    @Implementation
    protected int updateHistoryNameToDB(long p, long id, String name, long time) {
        NativeSdk sdk = NativeSdk.of(p);
        for (SdkData.NbsHistoryEntry e : sdk.config.nbsHistories) {
            if (e.id == id) {
                e.name = name;
                e.updateTime = time;
                sdk.saveConfig();
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected ArrayList<NBSHistory> loadHistoryFromDB(long p) {
        ArrayList<NBSHistory> list = new ArrayList<>();
        for (SdkData.NbsHistoryEntry e : NativeSdk.of(p).config.nbsHistories) {
            list.add(new NBSHistory(e.id, e.name, new ArrayList<>(e.selectedDevices), e.projectId,
                    e.createTime, e.updateTime));
        }
        return list;
    }

    /** Saves broadcast history entries: an entry with a known id replaces it, others are added. */
    @Implementation
    protected int saveHistoryToDB(long p, ArrayList<NBSHistory> histories) {
        NativeSdk sdk = NativeSdk.of(p);
        if (histories == null) return -1;
        for (NBSHistory h : histories) {
            SdkData.NbsHistoryEntry entry = null;
            for (SdkData.NbsHistoryEntry e : sdk.config.nbsHistories) {
                if (h.getId() > 0 && e.id == h.getId()) entry = e;
            }
            if (entry == null) {
                entry = new SdkData.NbsHistoryEntry();
                entry.id = h.getId() > 0 ? h.getId() : sdk.config.nextNbsHistoryId;
                sdk.config.nextNbsHistoryId = Math.max(sdk.config.nextNbsHistoryId, entry.id + 1);
                sdk.config.nbsHistories.add(entry);
                h.setId(entry.id);
            }
            entry.name = h.getName();
            entry.selectedDevices = new ArrayList<>(h.getSelectedDevices());
            entry.projectId = h.getProjectId();
            entry.createTime = h.getCreateTime();
            entry.updateTime = h.getUpdateTime();
        }
        sdk.saveConfig();
        return 0;
    }

    // ------------------------------------------------------------------ tasks

    /** Cancels a request: its pending events are dropped. */
    @Implementation
    protected int appCancelTaskNative(long p, int task) {
        NativeSdk.of(p).cancel(task);
        return 0;
    }

    @Implementation
    protected int appCancelHandlerTaskNative(long p, int[] tasks) {
        NativeSdk sdk = NativeSdk.of(p);
        if (tasks != null) {
            for (int t : tasks) sdk.cancel(t);
        }
        return 0;
    }

    @Implementation
    protected VMSServerVersionInfo getServerVersionNative(long p) {
        SdkData d = NativeSdk.of(p).data;
        return new VMSServerVersionInfo(d.serverVersion, d.serverFunctionVersion, d.appMinimumVersion);
    }
}
