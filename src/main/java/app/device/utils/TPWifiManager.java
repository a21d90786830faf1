/*
 * Wraps the platform Wi-Fi and connectivity services in one process-wide instance that scans for
 * networks, joins a device hotspot or the home network, and reports outcomes asynchronously. Each
 * scan or connect call takes an id from newRequestId, starts platform work and returns the id at
 * once. The outcome arrives later through a broadcast receiver, a network callback or a timeout
 * posted on the main-thread handler, and dispatch posts a WifiEvent to every registered listener.
 * A one-element boolean array per request lets the first of these paths report and turns the rest
 * into no-ops. deviceNetworkCallback is the only connect state shared across requests, and
 * releaseDeviceNetwork drops it before each new API 29+ connect.
 */
package app.device.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.bean.TPWifiScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 手机 Wi-Fi：扫描（按 SSID 前缀过滤）、连接设备热点或家庭网络、查询当前连接。
 * <p>
 * Results reach the listeners on the main thread as {@link WifiEvent}s:
 * type 0 a scan finished (requestId, errorCode/result 0 and data = ArrayList of TPWifiScanResult);
 * type 1 a connect finished (requestId = netId = the id connectWifi returned; errorCode = result =
 * status: 0 connected, -3 wrong password, -1 failed or timed out);
 * type 2 the phone's Wi-Fi connection changed (netId 0; status 1 connected, 0 not connected).
 * <p>
 * auth: 0 open, 1 WEP, 2 WPA/WPA2 personal, 3 WPA enterprise, 4 WPA3 personal.
 * encryption: 0 none, 1 WEP, 2 TKIP, 3 AES, 4 TKIP and AES.
 */
public class TPWifiManager {

    private static final String TAG = "TPWifiManager";
    /**
     * Longest wait for the scan-results broadcast; after it, finishScan reports whatever results
     * are cached.
     */
    private static final long SCAN_TIMEOUT_MS = 10_000L;
    /**
     * One bound for every connect path: the specifier fallback, the polling deadline in
     * waitForSsid and the legacy receiver's fallback.
     */
    private static final long CONNECT_TIMEOUT_MS = 30_000L;

    /**
     * Values of WifiEvent.type, which listeners check to tell a scan result from a connect result
     * or a connection change.
     */
    public static final int EVENT_SCAN = 0;
    public static final int EVENT_CONNECT = 1;
    public static final int EVENT_WIFI_STATE = 2;

    /**
     * Codes carried by connect events; scan events always carry RESULT_OK.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_WRONG_PASSWORD = -3;

    /**
     * One constructor argument fills several fields: requestId also becomes netId, and errorCode
     * also becomes result and status, so a listener may read whichever name it uses. Only the type
     * 2 event overwrites status afterwards.
     */
    public static class WifiEvent {
        public int type;
        public int requestId;
        public int errorCode;
        /** The same value as errorCode. */
        public int result;
        public int netId;
        public int status;
        /**
         * An ArrayList of TPWifiScanResult for scans, the current SSID for type 2 events, and null
         * for connects.
         */
        public Object data;

        WifiEvent(int type, int requestId, int errorCode, Object data) {
            this.type = type;
            this.requestId = requestId;
            this.netId = requestId;
            this.errorCode = errorCode;
            this.result = errorCode;
            this.status = errorCode;
            this.data = data;
        }

        @Override
        public String toString() {
            return "WifiEvent{type=" + type + ", requestId=" + requestId + ", errorCode=" + errorCode
                    + ", netId=" + netId + ", status=" + status + ", data=" + data + "}";
        }
    }

    /**
     * Runs on the main thread, inside the Runnable that dispatch posts.
     */
    public interface WifiEventListener {
        void onEventMainThread(WifiEvent event);
    }

    /** Keeps the networks whose SSID starts with the prefix (all networks for an empty prefix). */
    public static class WifiSsidFilter {
        private final String prefix;

        public WifiSsidFilter(String prefix) {
            // A null prefix becomes "", which startsWith accepts for every SSID.
            this.prefix = prefix == null ? "" : prefix;
        }

        public boolean matches(TPWifiScanResult result) {
            // A result with a null SSID never matches, even with an empty prefix.
            return result != null && result.getSsid() != null && result.getSsid().startsWith(prefix);
        }
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static TPWifiManager instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Main-looper handler: every listener call, scan fallback, connect timeout and connect poll
     * runs through it, so they run one after another on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so dispatch can iterate while listeners are added or removed from other
     * threads.
     */
    private final List<WifiEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts at 1 and stays positive, which the > 0 test in connectWifi(String) relies on.
     */
    private int nextRequestId = 1;
    /**
     * Last connection state seen, so the receiver raises an event only when the state flips, not
     * on every broadcast.
     */
    private boolean lastConnected;

    /** The device hotspot joined on API 29+, kept until another connect or the home network. */
    private ConnectivityManager.NetworkCallback deviceNetworkCallback;

    private TPWifiManager(Context context) {
        // Application context, so the singleton does not hold on to the caller's Activity. The
        // receiver registered below is never unregistered by this class.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded with the current state, so the first broadcast after creation raises no event
        // unless the state really differs.
        lastConnected = DisplayUtils.isWifiConnected(this.context);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Reads the state again instead of from the intent, so every broadcast of this
                // action reduces to one connected-or-not check.
                boolean connected = DisplayUtils.isWifiConnected(TPWifiManager.this.context);
                if (connected != lastConnected) {
                    lastConnected = connected;
                    // Built with code 0, then status is set separately because the constructor
                    // copies errorCode into status.
                    WifiEvent event = new WifiEvent(EVENT_WIFI_STATE, 0, 0, getCurrentSSID());
                    event.status = connected ? 1 : 0;
                    dispatch(event);
                }
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized TPWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new TPWifiManager(context);
        }
        return instance;
    }

    /* ---------------- listeners ---------------- */

    public void registerListener(WifiEventListener listener) {
        // Null and duplicate listeners are ignored, so a listener registered twice still gets each
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(WifiEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * This method and the five below are aliases of registerListener and unregisterListener; all
     * of them work on the same list.
     */
    public void registerEventListener(WifiEventListener listener) {
        registerListener(listener);
    }

    public void unregisterEventListener(WifiEventListener listener) {
        unregisterListener(listener);
    }

    public void addWifiEventListener(WifiEventListener listener) {
        registerListener(listener);
    }

    public void removeWifiEventListener(WifiEventListener listener) {
        unregisterListener(listener);
    }

    /**
     * Posting rather than calling directly puts every event on the main thread. For a caller on
     * the main thread, this means an id is always returned before its event arrives.
     */
    private void dispatch(final WifiEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, event.toString());
                // The list is read when the Runnable runs, not when the event is made, so a
                // listener added in between also receives it.
                for (WifiEventListener listener : listeners) {
                    listener.onEventMainThread(event);
                }
            }
        });
    }

    private synchronized int newRequestId() {
        // Wraps back to 1 before Integer.MAX_VALUE is handed out, so ids never overflow or go
        // negative: after 2147483646 is returned, the next call returns 1.
        if (nextRequestId == Integer.MAX_VALUE) {
            nextRequestId = 1;
        }
        return nextRequestId++;
    }

    /* ---------------- state ---------------- */

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** The connected network's name, "" when there is none. */
    public String getCurrentSSID() {
        return DisplayUtils.getWifiSsid(context);
    }

    public boolean isConnectedTo(String ssid) {
        // Exact, case-sensitive match; a null or empty ssid never counts as connected.
        return !TextUtils.isEmpty(ssid) && ssid.equals(getCurrentSSID());
    }

    public boolean isConnected(String ssid) {
        return isConnectedTo(ssid);
    }

    public boolean isWifiConnected(String ssid) {
        return isConnectedTo(ssid);
    }

    /** The gateway of the Wi-Fi network (the device itself on its hotspot), null when not on Wi-Fi. */
    @SuppressWarnings("deprecation")
    public String getGatewayIp() {
        // Without a Wi-Fi connection, no DHCP record is read at all.
        if (wifiManager == null || !DisplayUtils.isWifiConnected(context)) {
            return null;
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // A missing DhcpInfo and a zero gateway are both treated as unknown.
        int ip = dhcp == null ? 0 : dhcp.gateway;
        if (ip == 0) {
            return null;
        }
        // DhcpInfo holds the first octet in the low byte, so octets are read from the lowest byte
        // up, and & 0xff strips the sign bits of >>. For example, 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The auth type of the connected network, from the last scan; 0 when unknown or open. */
    @SuppressWarnings("deprecation")
    public int getWifiAuth() {
        // Matches the connected BSSID against cached scan results, so an access point missing from
        // the last scan gives 0 even when it is secured.
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            return 0;
        }
        for (ScanResult result : scanResults()) {
            // Compared ignoring case, so upper- and lower-case hex forms of the same BSSID match.
            if (info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                return authOf(result.capabilities);
            }
        }
        return 0;
    }

    /* ---------------- scan ---------------- */

    private List<ScanResult> scanResults() {
        // Never returns null: a missing service, a null list or a SecurityException all give an
        // empty list.
        try {
            List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
            return results == null ? Collections.<ScanResult>emptyList() : results;
        } catch (SecurityException e) {
            Logger.warn(TAG, "no permission to read scan results");
            return Collections.emptyList();
        }
    }

    /**
     * Checked strongest first because one capabilities string can list several schemes. For
     * example, "[WPA2-PSK-CCMP][RSN-SAE-CCMP]" gives 4, and "[WPA2-EAP-CCMP]" gives 3 although it
     * also contains WPA; null gives 0.
     */
    static int authOf(String capabilities) {
        String c = capabilities == null ? "" : capabilities;
        if (c.contains("SAE")) {
            return 4;
        }
        if (c.contains("EAP")) {
            return 3;
        }
        if (c.contains("PSK") || c.contains("WPA")) {
            return 2;
        }
        if (c.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    /**
     * CCMP counts as AES, and SAE without CCMP also yields 3. For example, "[WPA-PSK-TKIP+CCMP]"
     * gives 4, "[WPA2-PSK-TKIP]" gives 2, "[WEP]" gives 1 and "[ESS]" gives 0.
     */
    static int encryptionOf(String capabilities) {
        String c = capabilities == null ? "" : capabilities;
        boolean aes = c.contains("CCMP");
        boolean tkip = c.contains("TKIP");
        if (aes && tkip) {
            return 4;
        }
        if (aes || c.contains("SAE")) {
            return 3;
        }
        if (tkip) {
            return 2;
        }
        return c.contains("WEP") ? 1 : 0;
    }

    /**
     * Builds from cached results only: hidden networks with an empty SSID are skipped, the filter
     * is applied, and each SSID keeps one entry, so several access points of one network appear
     * once.
     */
    private ArrayList<TPWifiScanResult> collect(WifiSsidFilter filter, Comparator<TPWifiScanResult> order) {
        Map<String, TPWifiScanResult> bySsid = new LinkedHashMap<>();
        for (ScanResult scan : scanResults()) {
            if (TextUtils.isEmpty(scan.SSID)) {
                continue;
            }
            TPWifiScanResult result = new TPWifiScanResult(scan.SSID, scan.BSSID,
                    WifiManager.calculateSignalLevel(scan.level, 5), authOf(scan.capabilities), encryptionOf(scan.capabilities));
            if (filter != null && !filter.matches(result)) {
                continue;
            }
            TPWifiScanResult known = bySsid.get(scan.SSID);
            // Only a strictly stronger entry replaces the kept one, so on equal strength the first
            // one scanned stays.
            if (known == null || known.getRssi() < result.getRssi()) {
                bySsid.put(scan.SSID, result);
            }
        }
        // LinkedHashMap keeps first-seen order, and Collections.sort is stable, so equal strengths
        // stay in that order.
        ArrayList<TPWifiScanResult> list = new ArrayList<>(bySsid.values());
        Collections.sort(list, order != null ? order : new Comparator<TPWifiScanResult>() {
            @Override
            public int compare(TPWifiScanResult a, TPWifiScanResult b) {
                // Descending, so the strongest network comes first.
                return b.getRssi() - a.getRssi();
            }
        });
        return list;
    }

    /**
     * Scans and reports the matching networks (strongest first unless order is given) as a type 0
     * event with the returned id; -1 when Wi-Fi is off.
     */
    @SuppressWarnings("deprecation")
    public int scanWifi(final WifiSsidFilter filter, final Comparator<TPWifiScanResult> order) {
        if (!isWifiEnabled()) {
            return -1;
        }
        final int requestId = newRequestId();
        // Shared by the receiver and the delayed fallback so only one of them reports. It is a
        // one-element array because the anonymous classes need a final holder whose content they
        // can change.
        final boolean[] done = {false};
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                finishScan(this, done, requestId, filter, order);
            }
        };
        // Registered before startScan so a results broadcast that comes quickly is not missed.
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The return value sets the fallback delay below: false posts it with no delay, so cached
        // results come out on the next handler turn; true waits up to SCAN_TIMEOUT_MS for the
        // broadcast.
        boolean started = wifiManager.startScan();
        // A throttled or refused scan still reports the latest cached results.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishScan(receiver, done, requestId, filter, order);
            }
        }, started ? SCAN_TIMEOUT_MS : 0L);
        return requestId;
    }

    public int startScan(WifiSsidFilter filter, Comparator<TPWifiScanResult> order) {
        return scanWifi(filter, order);
    }

    private void finishScan(BroadcastReceiver receiver, boolean[] done, int requestId,
                            WifiSsidFilter filter, Comparator<TPWifiScanResult> order) {
        // Whichever runs first, receiver or fallback, reports; the other returns here. Both run on
        // the main thread, so the flag needs no lock.
        if (done[0]) {
            return;
        }
        done[0] = true;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
        // Results are read from the cache at this moment, so a fallback after a refused scan
        // reports what earlier scans left.
        dispatch(new WifiEvent(EVENT_SCAN, requestId, RESULT_OK, collect(filter, order)));
    }

    /* ---------------- connect ---------------- */

    /**
     * Connects to the network and reports a type 1 event with the returned id. deviceAp is true
     * for a device's own hotspot (no internet; the app's traffic is routed through it) and false
     * for the home network (the hotspot is let go so that the phone returns to it).
     */
    public int connectWifi(TPWifiScanResult result, boolean deviceAp) {
        // Returns -1 with no event when there is no SSID; otherwise the type 1 event for the
        // returned id comes later.
        if (result == null || TextUtils.isEmpty(result.getSsid())) {
            return -1;
        }
        int requestId = newRequestId();
        // On API 29 and up, a device hotspot is requested through a network specifier. For the
        // home network, the hotspot is released and the code only waits for the phone to be on
        // that SSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (deviceAp) {
                connectBySpecifier(requestId, result);
            } else {
                releaseDeviceNetwork();
                waitForSsid(requestId, result.getSsid());
            }
        } else {
            // Below API 29 both kinds go through a saved WifiConfiguration, so deviceAp makes no
            // difference there.
            connectLegacy(requestId, result);
        }
        return requestId;
    }

    public int connect(TPWifiScanResult result, boolean deviceAp) {
        return connectWifi(result, deviceAp);
    }

    /** True when already on that network or when joining it (as an open hotspot) has started. */
    public boolean connectWifi(String ssid) {
        // When already connected, returns true with no new id and no event.
        if (isConnectedTo(ssid)) {
            return true;
        }
        // Joins as an open hotspot (auth 0, no password). Since ids are always positive, true only
        // means an id was issued, not that the connection succeeded.
        return connectWifi(new TPWifiScanResult(ssid, null, 0, 0, 0), true) > 0;
    }

    private void releaseDeviceNetwork() {
        // Does nothing when no hotspot request is held, so it can be called before every connect.
        if (deviceNetworkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(deviceNetworkCallback);
            } catch (IllegalArgumentException ignored) {
                // never registered
            }
            deviceNetworkCallback = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Unbinds the process so its traffic uses the default network again.
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    private void connectBySpecifier(final int requestId, TPWifiScanResult result) {
        // Releasing first means at most one hotspot request and one process binding exist at a
        // time.
        releaseDeviceNetwork();
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(result.getSsid());
        String password = result.getPassword();
        // A passphrase is set only for a non-open auth with a non-empty password: WPA3 personal
        // (4) gets the WPA3 setter and every other secured auth gets the WPA2 one. Otherwise the
        // request is for an open network.
        if (result.getAuth() != 0 && !TextUtils.isEmpty(password)) {
            if (result.getAuth() == 4) {
                builder.setWpa3Passphrase(password);
            } else {
                builder.setWpa2Passphrase(password);
            }
        }
        // INTERNET is removed so a hotspot without internet access can satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build())
                .build();
        final boolean[] reported = {false};
        // Sets the failure code of onUnavailable: with a password, the failure is reported as a
        // wrong password; without one, as a plain failure.
        final boolean hasPassword = !TextUtils.isEmpty(password);
        deviceNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding the process sends the app's traffic over the hotspot even though it is
                // not the default network; releaseDeviceNetwork undoes this.
                connectivityManager.bindProcessToNetwork(network);
                report(requestId, reported, RESULT_OK);
            }

            @Override
            public void onUnavailable() {
                report(requestId, reported, hasPassword ? RESULT_WRONG_PASSWORD : RESULT_FAIL);
            }
        };
        // If the request throws, the callback is cleared so it is not unregistered later, and the
        // failure is reported at once.
        try {
            connectivityManager.requestNetwork(request, deviceNetworkCallback);
        } catch (RuntimeException e) {
            Logger.error(TAG, "requestNetwork: " + e);
            deviceNetworkCallback = null;
            report(requestId, reported, RESULT_FAIL);
            return;
        }
        // Fallback failure after CONNECT_TIMEOUT_MS; if onAvailable or onUnavailable reported
        // first, report drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                report(requestId, reported, RESULT_FAIL);
            }
        }, CONNECT_TIMEOUT_MS);
    }

    /**
     * The flag is checked and set under its own lock because network callbacks may run on a
     * different thread than the handler's timeout. Only the first code is dispatched.
     */
    private void report(int requestId, boolean[] reported, int code) {
        synchronized (reported) {
            if (reported[0]) {
                return;
            }
            reported[0] = true;
        }
        dispatch(new WifiEvent(EVENT_CONNECT, requestId, code, null));
    }

    /** Waits until the phone is on ssid (or reports a failure after the timeout). */
    private void waitForSsid(final int requestId, final String ssid) {
        // Polls every 500 ms on the main thread rather than listening for broadcasts; with the 30
        // s deadline that is about 60 checks before RESULT_FAIL.
        final boolean[] reported = {false};
        // Wall-clock deadline fixed now; a poll at or after it fails the request.
        final long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reported[0]) {
                    return;
                }
                if (isConnectedTo(ssid)) {
                    report(requestId, reported, RESULT_OK);
                } else if (System.currentTimeMillis() >= deadline) {
                    report(requestId, reported, RESULT_FAIL);
                } else {
                    // Re-posts itself, and the chain ends once a result is reported.
                    handler.postDelayed(this, 500L);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void connectLegacy(final int requestId, final TPWifiScanResult result) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        config.SSID = "\"" + result.getSsid() + "\"";
        String password = result.getPassword();
        // An open network, or no password given, gets no key management, so a secured network with
        // an empty password is tried as open.
        if (result.getAuth() == 0 || TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (result.getAuth() == 1) {
            // WEP keeps key management NONE and puts the password in key slot 0 as a quoted ASCII
            // key.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            // Every other auth is treated as a WPA pre-shared key given as a quoted passphrase.
            config.preSharedKey = "\"" + password + "\"";
        }
        final boolean[] reported = {false};
        // addNetwork gives -1 on failure. That, or a refused enableNetwork, ends the request at
        // once with RESULT_FAIL before any receiver is registered.
        int netId = wifiManager == null ? -1 : wifiManager.addNetwork(config);
        if (netId < 0 || !wifiManager.enableNetwork(netId, true)) {
            report(requestId, reported, RESULT_FAIL);
            return;
        }
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // An authentication error in a supplicant state change is reported as a wrong
                // password.
                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                        && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    finish(this, RESULT_WRONG_PASSWORD);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Being connected is not enough: the phone must be on the requested SSID, so a
                    // connection to another network keeps waiting.
                    if (info != null && info.isConnected() && isConnectedTo(result.getSsid())) {
                        finish(this, RESULT_OK);
                    }
                }
            }

            // Unregisters before reporting, so no later broadcast reaches this receiver.
            private void finish(BroadcastReceiver self, int code) {
                try {
                    context.unregisterReceiver(self);
                } catch (IllegalArgumentException ignored) {
                    // already unregistered
                }
                report(requestId, reported, code);
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // After CONNECT_TIMEOUT_MS the receiver is removed and the outcome is judged by the
        // current SSID, so a connection whose broadcast was missed still counts as success. If the
        // receiver already reported, report drops this code.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException ignored) {
                    // already unregistered
                }
                report(requestId, reported, isConnectedTo(result.getSsid()) ? RESULT_OK : RESULT_FAIL);
            }
        }, CONNECT_TIMEOUT_MS);
    }
}
