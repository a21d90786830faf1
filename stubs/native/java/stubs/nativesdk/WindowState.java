// Stand-in for a window controller of the maker's native SDK (the preview or the playback one):
// 64 windows, each holding a device (or an NVR channel) and the state of its player. The players
// are plain stand-ins, as the media kit and its renderer are not rebuilt: no stream is opened and
// no frame is drawn, but a window runs through the states the screens show (1 loading, then 2
// playing for a device online or 5 failed for one offline; 3 paused, 6 stopped) and reports each
// change through the controller's own onStatusChange, as the SDK calls it. A snapshot writes a
// small JPEG into the album directory and reports it (event 4).
package stubs.nativesdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.jaltatia.vms.core.WindowController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class WindowState {

    static final int MODE_PREVIEW = 1;
    static final int MODE_PLAYBACK = 2;
    static final int WINDOWS = 64;

    static final int STATUS_IDLE = 0;
    static final int STATUS_LOADING = 1;
    static final int STATUS_PLAYING = 2;
    static final int STATUS_PAUSED = 3;
    static final int STATUS_FAILED = 5;
    static final int STATUS_STOPPED = 6;

    /** onStatusChange event types: 2 player status, 4 snapshot done. */
    static final int EVENT_PLAYER = 2;
    static final int EVENT_SNAPSHOT = 4;

    /** doOperation codes the screens send. */
    static final int OP_PLAY = 0;
    static final int OP_PAUSE = 1;
    static final int OP_RESUME = 2;
    static final int OP_STOP = 3;
    static final int OP_SNAPSHOT = 5;

    private static final AtomicLong NEXT_POINTER = new AtomicLong(0x7C100000L);

    static final class Window {
        String deviceId = "";
        String alias = "";
        int status = STATUS_IDLE;
        int finishReason;
        long playTime;
        String snapshotUrl = "";
        int snapshotFinishReason;

        boolean occupied() {
            return !deviceId.isEmpty();
        }
    }

    final long pointer;
    final int mode;
    final NativeSdk sdk;
    WindowController controller;
    final Window[] windows = new Window[WINDOWS];
    int selected;
    final Set<Integer> foreground = new LinkedHashSet<>();
    int[] eventTypes = new int[0];

    private WindowState(NativeSdk sdk, int mode) {
        this.sdk = sdk;
        this.mode = mode;
        this.pointer = NEXT_POINTER.addAndGet(0x100);
        for (int i = 0; i < WINDOWS; i++) windows[i] = new Window();
    }

    static WindowState create(NativeSdk sdk, int mode) {
        WindowState w = new WindowState(sdk, mode);
        synchronized (sdk.windows) {
            sdk.windows.put(w.pointer, w);
        }
        return w;
    }

    static WindowState of(long pointer) {
        NativeSdk sdk = NativeSdk.of(pointer);
        WindowState w = sdk.windows.get(pointer);
        if (w == null) throw new IllegalStateException("no window controller 0x" + Long.toHexString(pointer));
        return w;
    }

    Window window(int index) {
        return index >= 0 && index < WINDOWS ? windows[index] : null;
    }

    /** The device of a window, or its NVR for a channel; null for an empty window. */
    SdkData.Device device(int index) {
        Window w = window(index);
        return w == null || !w.occupied() ? null : sdk.deviceOrParent(w.deviceId);
    }

    SdkData.Channel channel(int index) {
        Window w = window(index);
        return w == null || !w.occupied() ? null : sdk.findChannel(w.deviceId);
    }

    /** Puts a device in a window (an empty id empties it). */
    void assign(int index, String deviceId, String alias) {
        Window w = window(index);
        if (w == null) return;
        w.deviceId = deviceId == null ? "" : deviceId;
        w.alias = alias == null || alias.isEmpty() ? sdk.deviceName(w.deviceId) : alias;
        w.status = STATUS_IDLE;
        if (mode == MODE_PREVIEW) saveLayout();
    }

    /** The first empty window, or the selected one when all hold a device. */
    int freeWindow() {
        for (int i = 0; i < WINDOWS; i++) {
            if (!windows[i].occupied()) return i;
        }
        return selected;
    }

    int indexOf(String deviceId) {
        for (int i = 0; i < WINDOWS; i++) {
            if (windows[i].deviceId.equals(deviceId)) return i;
        }
        return -1;
    }

    void saveLayout() {
        List<String> ids = new ArrayList<>();
        int last = -1;
        for (int i = 0; i < WINDOWS; i++) {
            if (windows[i].occupied()) last = i;
        }
        for (int i = 0; i <= last; i++) ids.add(windows[i].deviceId);
        sdk.config.previewWindows = ids;
        sdk.saveConfig();
    }

    void loadLayout() {
        List<String> ids = sdk.config.previewWindows;
        for (int i = 0; i < WINDOWS; i++) {
            String id = i < ids.size() ? ids.get(i) : "";
            windows[i].deviceId = id == null ? "" : id;
            windows[i].alias = sdk.deviceName(windows[i].deviceId);
            windows[i].status = STATUS_IDLE;
        }
    }

    /** Windows whose device the account can no longer see are emptied. */
    void closeInvalid() {
        for (int i = 0; i < WINDOWS; i++) {
            Window w = windows[i];
            if (w.occupied() && !sdk.isVisible(sdk.deviceOrParent(w.deviceId))) {
                w.deviceId = "";
                w.alias = "";
                setStatus(i, STATUS_IDLE, 0);
            }
        }
        if (mode == MODE_PREVIEW) saveLayout();
    }

    // ------------------------------------------------------------------ operations

    void operate(int[] indexes, int op, long param3) {
        if (indexes == null) return;
        for (int index : indexes) {
            Window w = window(index);
            if (w == null) continue;
            switch (op) {
                case OP_PLAY:
                    play(index, param3);
                    break;
                case OP_PAUSE:
                    if (w.status == STATUS_PLAYING) setStatus(index, STATUS_PAUSED, 0);
                    break;
                case OP_RESUME:
                    if (w.status == STATUS_PAUSED) setStatus(index, STATUS_PLAYING, 0);
                    break;
                case OP_STOP:
                    if (w.occupied() && w.status != STATUS_IDLE) setStatus(index, STATUS_STOPPED, 0);
                    break;
                case OP_SNAPSHOT:
                    snapshot(index);
                    break;
                default:
                    // Zoom, quality, PTZ, talk and the other commands go to the stream and the
                    // device, which are not there; the window's state does not change.
                    break;
            }
        }
    }

    /** Opens the device's stream: loading, then playing (online) or failed (offline). */
    void play(int index, long time) {
        Window w = window(index);
        if (w == null || !w.occupied()) return;
        w.playTime = time > 0 ? time : System.currentTimeMillis() / 1000L;
        setStatus(index, STATUS_LOADING, 0);
        SdkData.Device d = device(index);
        SdkData.Channel c = channel(index);
        boolean online = d != null && d.online && (c == null || c.online) && sdk.isVisible(d);
        if (online) setStatus(index, STATUS_PLAYING, 0);
        else setStatus(index, STATUS_FAILED, d == null ? NativeSdk.ERR_NO_DEVICE : NativeSdk.ERR_DEVICE_OFFLINE);
    }

    void stopAll() {
        for (int i = 0; i < WINDOWS; i++) {
            Window w = windows[i];
            if (w.occupied() && w.status != STATUS_IDLE && w.status != STATUS_STOPPED) setStatus(i, STATUS_STOPPED, 0);
        }
    }

    private void snapshot(int index) {
        Window w = window(index);
        if (w == null || !w.occupied()) return;
        if (w.status != STATUS_PLAYING && w.status != STATUS_PAUSED) {
            w.snapshotUrl = "";
            w.snapshotFinishReason = -1;
            report(index, EVENT_SNAPSHOT);
            return;
        }
        File dir = new File(sdk.albumDir);
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        boolean ok = dir.isDirectory() || dir.mkdirs();
        if (ok) {
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.DKGRAY);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                bitmap.recycle();
            } catch (IOException e) {
                Log.w(NativeSdk.TAG, "snapshot: " + e);
                ok = false;
            }
        }
        w.snapshotUrl = ok ? file.getAbsolutePath() : "";
        w.snapshotFinishReason = ok ? 0 : -1;
        if (ok) {
            sdk.config.newFileInLocalAlbum = true;
            sdk.saveConfig();
        }
        report(index, EVENT_SNAPSHOT);
    }

    private void setStatus(int index, int status, int finishReason) {
        Window w = window(index);
        w.status = status;
        w.finishReason = finishReason;
        report(index, EVENT_PLAYER);
    }

    /** Calls the controller's onStatusChange (as the SDK's player thread does), on the main looper. */
    private void report(int index, int event) {
        final WindowController c = controller;
        if (c == null) return;
        sdk.onMain(() -> {
            try {
                Method m = WindowController.class.getDeclaredMethod("onStatusChange", int.class, int.class, boolean.class);
                m.setAccessible(true);
                m.invoke(c, index, event, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot report a window's status", e);
            }
        });
    }

    // ------------------------------------------------------------------ status bean

    /** A VMSAppConstants.PlayerAllStatus of the window, filled the way JNI fills it. */
    Object playerStatus(int index) {
        Window w = window(index);
        Object status;
        try {
            Class<?> type = Class.forName("com.jaltatia.vms.app.VMSAppConstants$PlayerAllStatus");
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            status = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("VMSAppConstants.PlayerAllStatus needs a no-argument constructor", e);
        }
        if (w == null) return status;
        SdkData.Device d = device(index);
        setIfPresent(status, "playerStatus", w.occupied() ? w.status : STATUS_IDLE);
        setIfPresent(status, "playerFinishReason", w.finishReason);
        setIfPresent(status, "playTime", w.playTime);
        setIfPresent(status, "snapshotUrl", w.snapshotUrl);
        setIfPresent(status, "snapshotFinishReason", w.snapshotFinishReason);
        setIfPresent(status, "lensMaskEnabled", d != null && d.lensMask);
        setIfPresent(status, "playVolume", d == null ? 0 : d.speakerVolume);
        return status;
    }

    private static void setIfPresent(Object target, String name, Object value) {
        try {
            java.lang.reflect.Field f = target.getClass().getField(name);
            Class<?> t = f.getType();
            if (t == int.class && value instanceof Number) f.setInt(target, ((Number) value).intValue());
            else if (t == long.class && value instanceof Number) f.setLong(target, ((Number) value).longValue());
            else if (t == boolean.class && value instanceof Boolean) f.setBoolean(target, (Boolean) value);
            else if (t.isInstance(value)) f.set(target, value);
        } catch (NoSuchFieldException e) {
            // this build of the bean has no such field
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
