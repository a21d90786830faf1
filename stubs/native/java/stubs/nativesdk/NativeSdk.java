// Stand-in for the native side of the maker's SDK (libVMSAppContextJNI and the libraries it
// loads): one object per native context that appInitNative creates. It keeps what the SDK keeps:
// the server's data (from stubs/native/sdk-state.json), the config it saves in the app's config
// directory, the signed-in account and its choices, request ids and the events that answer them,
// and the sub-states of the other parts (alerts, album, device adding, recordings, windows).
// The shadows in this package forward each native method of the core classes to the context their
// pointer names. Answers come later, as the SDK's do: a request id now, then an event posted
// through the real VMSAppContext.postAppEvent on the main looper.
package stubs.nativesdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltatia.vms.core.VMSAppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeSdk {

    static final String TAG = "NativeSdk";

    /** System property naming another data file; else stubs/native/sdk-state.json. */
    public static final String STATE_FILE_PROPERTY = "nativesdk.state";
    static final String CONFIG_FILE_NAME = "vms_sdk_config.json";

    // ---- SDK error codes the screens handle (see ErrorCodesPatch and the sign-in screens) ----
    static final int ERR_SERVER_INTERNAL = -201001;
    static final int ERR_TIMEOUT = -201003;
    static final int ERR_ILLEGAL_PARAMETER = -201103;
    static final int ERR_IP_FORMAT = -201104;
    static final int ERR_NOT_LOGGED_IN = -201201;
    static final int ERR_NO_PERMISSION = -201202;
    static final int ERR_WRONG_ACCOUNT_OR_PASSWORD = -202002;
    static final int ERR_PASSWORD_FORMAT = -202004;
    static final int ERR_ACCOUNT_EXISTS = -80101;
    static final int ERR_VERIFY_CODE = -202006;
    static final int ERR_PENDING_REVIEW = -80127;
    static final int ERR_NO_LOGIN_TIMES = -80136;
    static final int ERR_NO_PROJECT = -203001;
    static final int ERR_NO_PROJECT_PERMISSION = -203002;
    static final int ERR_NO_DEVICE = -203003;
    static final int ERR_NO_REGION = -203004;
    static final int ERR_DEVICE_NOT_IN_REGION = -203010;
    static final int ERR_DEVICE_OFFLINE = -203016;
    /** Returned at once (no request) when there is no local address; see VMSAppContext. */
    static final int ERR_NO_LOCAL_IP = -15;
    // ---- device adding and playback (see OnboardState, DeviceOnboardPresenter, PlaybackActivity) ----
    /** No device answered on the local network (the presenters' onNoDeviceFound). */
    static final int ERR_DEVICE_NOT_FOUND = -7;
    /** The device is known but not on the network yet: Wi-Fi onboarding goes on (DeviceStatusRequester). */
    static final int ERR_DEVICE_NOT_ON_NETWORK = -121;
    /** A device's own login refused: param0 -10, lparam -40401, the attempts left as a digit. */
    static final int ERR_DEVICE_LOGIN = -10;
    static final int ERR_WRONG_DEVICE_PASSWORD = -40401;
    static final int ERR_DEVICE_BOUND = -203015;
    /** The device has no storage in order to search (PlaybackActivity shows its storage text). */
    static final int ERR_NO_STORAGE = -71114;

    private static final Map<Long, NativeSdk> CONTEXTS = Collections.synchronizedMap(new HashMap<>());
    private static final AtomicLong NEXT_POINTER = new AtomicLong(0x5D1C0000L);

    final long pointer;
    final VMSAppContext appContext;
    final String filesDir;
    final String configDir;
    final String albumDir;
    final String cacheDir;
    final String versionName;
    final int versionCode;

    final SdkData data;
    final SdkData.Config config;
    private final File configFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /** Unique in the process, as the SDK's are: ids the app keeps (PreviewProducer.lastReqID) never name a new request. */
    private static final AtomicInteger nextRequestId = new AtomicInteger(1);
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    // ---- session ----
    boolean started;
    SdkData.Account account;
    /** 0 signed out, 1 private cloud, 2 public cloud, 3 public cloud with enterprise code. */
    int loginType;
    String sessionToken;
    final Map<String, Boolean> deviceInfoLoaded = new HashMap<>();
    /** Phone numbers the find-password flow sent a verify code to, and the code. */
    final Map<String, String> verifyCodes = new HashMap<>();

    /** Sub-states kept by the other shadows. */
    final AlertState alerts;
    final AlbumState album;
    final OnboardState onboard;
    final Recordings recordings;
    final Map<Long, WindowState> windows = new HashMap<>();
    long previewWindowPointer;
    long playbackWindowPointer;

    private NativeSdk(VMSAppContext appContext, String filesDir, String configDir, String albumDir,
                      String cacheDir, String versionName, int versionCode) {
        this.pointer = NEXT_POINTER.addAndGet(0x100);
        this.appContext = appContext;
        this.filesDir = filesDir;
        this.configDir = configDir;
        this.albumDir = albumDir;
        this.cacheDir = cacheDir;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.data = loadData();
        this.configFile = new File(configDir, CONFIG_FILE_NAME);
        this.config = loadConfig();
        this.alerts = new AlertState(this);
        this.album = new AlbumState(this);
        this.onboard = new OnboardState(this);
        this.recordings = new Recordings(this);
    }

    static NativeSdk create(VMSAppContext appContext, String filesDir, String configDir, String albumDir,
                            String cacheDir, String versionName, int versionCode) {
        NativeSdk sdk = new NativeSdk(appContext, filesDir, configDir, albumDir, cacheDir, versionName, versionCode);
        // The app makes one context per process (in VMSApplication). A new one means a new
        // application (the next test's): the earlier contexts end and their answers are dropped.
        releaseAll();
        CONTEXTS.put(sdk.pointer, sdk);
        return sdk;
    }

    /** The context a pointer names; sub-contexts and window controllers share their owner's. */
    static NativeSdk of(long pointer) {
        NativeSdk sdk = CONTEXTS.get(pointer);
        if (sdk == null) {
            synchronized (CONTEXTS) {
                for (NativeSdk s : CONTEXTS.values()) {
                    if (s.windows.containsKey(pointer)) return s;
                }
            }
            // A device has one native context for the life of the process. Under Robolectric each test
            // builds a new application in the same JVM, while objects the app keeps in statics still
            // hold an earlier test's pointer: they reach the one context that is alive now.
            synchronized (CONTEXTS) {
                if (!CONTEXTS.isEmpty()) return CONTEXTS.values().iterator().next();
            }
            throw new IllegalStateException("no native context for pointer 0x" + Long.toHexString(pointer));
        }
        return sdk;
    }

    static void release(long pointer) {
        NativeSdk sdk = CONTEXTS.remove(pointer);
        if (sdk != null) sdk.released = true;
    }

    /** Drops every context: their pending answers are not delivered. */
    static void releaseAll() {
        synchronized (CONTEXTS) {
            for (NativeSdk sdk : CONTEXTS.values()) sdk.released = true;
            CONTEXTS.clear();
        }
    }

    // ------------------------------------------------------------------ data and config files

    private SdkData loadData() {
        String path = System.getProperty(STATE_FILE_PROPERTY);
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            File dir = new File(System.getProperty("user.dir", "."));
            // Tests run in the project's root; look up a few levels for a run from elsewhere.
            for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/native/sdk-state.json");
                if (f.isFile()) {
                    file = f;
                    break;
                }
            }
        }
        try (Reader reader = file != null && file.isFile()
                ? new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)
                : openResource("/sdk-state.json")) {
            if (reader == null) {
                Log.w(TAG, "no sdk-state.json found; the server has no data");
                return new SdkData();
            }
            SdkData d = gson.fromJson(reader, SdkData.class);
            return d != null ? d : new SdkData();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the SDK data file " + file, e);
        }
    }

    private static Reader openResource(String name) {
        InputStream in = NativeSdk.class.getResourceAsStream(name);
        return in == null ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private SdkData.Config loadConfig() {
        if (configFile.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8)) {
                SdkData.Config c = gson.fromJson(reader, SdkData.Config.class);
                if (c != null) return c;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "config file unreadable, starting afresh: " + e);
            }
        }
        SdkData.Config c = new SdkData.Config();
        c.server.address = data.server.address;
        c.server.port = data.server.port;
        c.loginCloud = data.loginCloud;
        return c;
    }

    synchronized void saveConfig() {
        File dir = configFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
            gson.toJson(config, w);
        } catch (IOException e) {
            Log.w(TAG, "cannot save the config: " + e);
        }
    }

    // ------------------------------------------------------------------ requests and events

    /** A new request id: positive and increasing, as the SDK hands them out. */
    int newRequestId() {
        return nextRequestId.getAndIncrement();
    }

    void cancel(int requestId) {
        if (requestId > 0) cancelled.add(requestId);
    }

    /** Answers request id with an app event, later, on the main looper. */
    void answer(int id, int result, int arg, long errorCode, byte[] buffer) {
        answerAfter(0, id, result, arg, errorCode, buffer);
    }

    /** Answers request id after delayMs, as a reply over the network comes. */
    void answerAfter(long delayMs, int id, int result, int arg, long errorCode, byte[] buffer) {
        main.postDelayed(() -> {
            if (released) return;
            if (cancelled.contains(id)) {
                Log.d(TAG, "request " + id + " was cancelled; event dropped");
                return;
            }
            appContext.postAppEvent(id, result, arg, errorCode, buffer);
        }, delayMs);
    }

    void succeed(int id) {
        answer(id, 0, 0, 0L, null);
    }

    void succeed(int id, int arg) {
        answer(id, 0, arg, 0L, null);
    }

    /** A failure: result and arg carry the error code (arg is what getErrorMessage reads). */
    void fail(int id, int errorCode) {
        answer(id, errorCode, errorCode, errorCode, null);
    }

    /** New request answered with success; returns its id. */
    int requestOk() {
        int id = newRequestId();
        succeed(id);
        return id;
    }

    /** New request answered with success and arg; returns its id. */
    int requestOk(int arg) {
        int id = newRequestId();
        succeed(id, arg);
        return id;
    }

    /** New request answered with errorCode (0 for success); returns its id. */
    int requestResult(int errorCode) {
        int id = newRequestId();
        if (errorCode == 0) succeed(id);
        else fail(id, errorCode);
        return id;
    }

    /** A broadcast event (no request), later, on the main looper. */
    void broadcast(int msgType, int arg, long errorCode, byte[] buffer) {
        main.post(() -> {
            if (!released) appContext.postAppBroadcastEvent(0, msgType, arg, errorCode, buffer);
        });
    }

    void postAlbum(int id, int result, int arg, long errorCode, byte[] buffer) {
        main.post(() -> {
            if (!released && !cancelled.contains(id)) appContext.postAlbumEvent(id, result, arg, errorCode, buffer);
        });
    }

    /** New album request (SD-card searches among them) answered as an album event with errorCode (0 for success). */
    int albumRequestResult(int errorCode) {
        int id = newRequestId();
        postAlbum(id, errorCode, errorCode, errorCode, null);
        return id;
    }

    /** Runs work off the main thread (network), as the SDK's own threads do. */
    void background(String name, Runnable work) {
        Thread t = new Thread(work, "NativeSdk-" + name);
        t.setDaemon(true);
        t.start();
    }

    void onMain(Runnable r) {
        main.post(() -> {
            if (!released) r.run();
        });
    }

    // ------------------------------------------------------------------ session helpers

    boolean isLoggedIn() {
        return account != null;
    }

    SdkData.Account findAccount(String username) {
        if (username == null) return null;
        for (SdkData.Account a : data.accounts) {
            if (username.equals(a.username)) return a;
        }
        return null;
    }

    boolean isSuperAdmin() {
        return account != null && (account.roleType == 1 || "超级管理员".equals(account.roleName));
    }

    // ------------------------------------------------------------------ server data lookups

    List<SdkData.Project> visibleProjects() {
        List<SdkData.Project> list = new ArrayList<>();
        if (account == null) return list;
        String enterprise = loginType >= 2 ? config.currentEnterpriseId : "";
        for (SdkData.Project p : data.projects) {
            if (!account.projectIds.isEmpty() && !account.projectIds.contains(p.id) && !isSuperAdmin()) continue;
            if (enterprise != null && !enterprise.isEmpty() && p.enterpriseId != null && !p.enterpriseId.isEmpty()
                    && !enterprise.equals(p.enterpriseId)) continue;
            list.add(p);
        }
        return list;
    }

    SdkData.Project findProject(String id) {
        if (id == null) return null;
        for (SdkData.Project p : data.projects) {
            if (id.equals(p.id)) return p;
        }
        return null;
    }

    /** The project whose root or region tree holds regionId. */
    SdkData.Project projectOfRegion(String regionId) {
        if (regionId == null) return null;
        for (SdkData.Project p : data.projects) {
            if (regionId.equals(p.id) || findRegion(p.regions, regionId) != null) return p;
        }
        return null;
    }

    static SdkData.Region findRegion(List<SdkData.Region> regions, String id) {
        if (regions == null || id == null) return null;
        for (SdkData.Region r : regions) {
            if (id.equals(r.id)) return r;
            SdkData.Region inner = findRegion(r.regions, id);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Ids from the project down to regionId ("1,11,111"); null when it is not in the project. */
    static String regionPath(SdkData.Project p, String regionId) {
        if (p.id.equals(regionId)) return p.id;
        List<String> trail = new ArrayList<>();
        if (!trailTo(p.regions, regionId, trail)) return null;
        StringBuilder sb = new StringBuilder(p.id);
        for (String s : trail) sb.append(',').append(s);
        return sb.toString();
    }

    private static boolean trailTo(List<SdkData.Region> regions, String id, List<String> trail) {
        for (SdkData.Region r : regions) {
            trail.add(r.id);
            if (r.id.equals(id) || trailTo(r.regions, id, trail)) return true;
            trail.remove(trail.size() - 1);
        }
        return false;
    }

    static List<SdkData.Region> allRegions(List<SdkData.Region> regions, List<SdkData.Region> into) {
        for (SdkData.Region r : regions) {
            into.add(r);
            allRegions(r.regions, into);
        }
        return into;
    }

    SdkData.Device findDevice(String id) {
        if (id == null) return null;
        for (SdkData.Device d : data.devices) {
            if (id.equals(d.id)) return d;
        }
        return null;
    }

    /** The NVR that owns channel id, or null. */
    SdkData.Device parentOfChannel(String channelId) {
        if (channelId == null) return null;
        for (SdkData.Device d : data.devices) {
            for (SdkData.Channel c : d.channels) {
                if (channelId.equals(c.id)) return d;
            }
        }
        return null;
    }

    SdkData.Channel findChannel(String channelId) {
        SdkData.Device nvr = parentOfChannel(channelId);
        if (nvr == null) return null;
        for (SdkData.Channel c : nvr.channels) {
            if (channelId.equals(c.id)) return c;
        }
        return null;
    }

    /** The device or, for a channel, its NVR. */
    SdkData.Device deviceOrParent(String id) {
        SdkData.Device d = findDevice(id);
        return d != null ? d : parentOfChannel(id);
    }

    boolean isVisible(SdkData.Device d) {
        if (d == null || account == null) return false;
        for (SdkData.Project p : visibleProjects()) {
            if (p.id.equals(d.projectId)) return true;
        }
        return false;
    }

    String deviceName(String id) {
        SdkData.Device d = findDevice(id);
        if (d != null) return d.name;
        SdkData.Channel c = findChannel(id);
        return c != null ? c.name : "";
    }

    // ------------------------------------------------------------------ error messages

    String errorMessage(int code) {
        switch (code) {
            case 0: return "Success";
            case ERR_NO_LOCAL_IP: return "No local network address.";
            case ERR_SERVER_INTERNAL: return "Server internal error.";
            case ERR_TIMEOUT: return "The request timed out. Please check the network and the server address.";
            case ERR_ILLEGAL_PARAMETER: return "Invalid parameter.";
            case ERR_IP_FORMAT: return "Invalid IP address.";
            case ERR_NOT_LOGGED_IN: return "You are not logged in. Please log in first.";
            case ERR_NO_PERMISSION: return "The account has no permission.";
            case ERR_WRONG_ACCOUNT_OR_PASSWORD: return "The account does not exist or the password is wrong.";
            case ERR_PASSWORD_FORMAT: return "Invalid password format.";
            case ERR_VERIFY_CODE: return "Wrong verification code.";
            case ERR_ACCOUNT_EXISTS: return "The account already exists.";
            case ERR_PENDING_REVIEW: return "The account is waiting for review.";
            case ERR_NO_LOGIN_TIMES: return "The account has no logins left.";
            case ERR_NO_PROJECT: return "The project does not exist.";
            case ERR_NO_PROJECT_PERMISSION: return "The account has no permission for this project.";
            case ERR_NO_DEVICE: return "The device does not exist.";
            case ERR_NO_REGION: return "The region does not exist.";
            case ERR_DEVICE_NOT_IN_REGION: return "The device is not in this region.";
            case ERR_DEVICE_OFFLINE: return "The device is offline.";
            case ERR_DEVICE_NOT_FOUND: return "No device was found on the network.";
            case ERR_DEVICE_NOT_ON_NETWORK: return "The device is not connected to the network.";
            case ERR_WRONG_DEVICE_PASSWORD: return "Wrong device password.";
            case ERR_NO_STORAGE: return "The device has no storage to search.";
            default:
                String text = com.jaltatia.vms.bean.response.ErrorCodesPatch.errorCodePatchHashMap.get(String.valueOf(code));
                return text != null ? text : "Operation failed (error code " + code + ").";
        }
    }
}
