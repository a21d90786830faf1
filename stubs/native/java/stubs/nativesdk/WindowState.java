// Stand-in for a window controller of the maker's native SDK (the preview or the playback one):
// 64 windows, each holding a device (or an NVR channel) and the state of its player. The players
// are plain stand-ins, as the media kit and its renderer are not rebuilt: no stream is opened and
// no frame is drawn, but a window runs through the states the screens show (1 loading, then 2
// playing for a device online or 5 failed for one offline; 3 paused, 6 stopped) and reports each
// change through the controller's own onStatusChange, as the SDK calls it. A snapshot writes a
// small JPEG (into the album directory, or for a preset or a setting into the cache) and reports
// it with its kind (event 4); a recording runs from start to stop and leaves a video file in the
// album (events 3 and 6); volume (7), quality, seek and play time (5), playback speed and day, the
// fisheye display modes (14, 17) and the talk channel (the microphone status) are kept per window.
// While a window plays, the bytes its stream brings are counted at the device's bit rate and
// reported each second through the controller's onDataUsageCallback.
package stubs.nativesdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.jaltatia.applibs.util.TPByteArrayJNI;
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

    /**
     * onStatusChange event types: 2 player status, 3 record status, 4 snapshot done, 5 play time,
     * 6 record time, 7 volume, 14 fisheye display mode, 17 fisheye display params.
     */
    static final int EVENT_PLAYER = 2;
    static final int EVENT_RECORD = 3;
    static final int EVENT_SNAPSHOT = 4;
    static final int EVENT_PLAY_TIME = 5;
    static final int EVENT_RECORD_TIME = 6;
    static final int EVENT_VOLUME = 7;
    static final int EVENT_FISHEYE_MODE = 14;
    static final int EVENT_FISHEYE_PARAMS = 17;

    /** Talk failure the preview reads as "operation not supported". */
    static final int TALK_ERR_UNSUPPORTED = 28;

    /** doOperation codes the screens send. */
    static final int OP_PLAY = 0;
    static final int OP_PAUSE = 1;
    static final int OP_RESUME = 2;
    static final int OP_STOP = 3;
    static final int OP_SEEK = 4;
    static final int OP_SNAPSHOT = 5;
    static final int OP_QUALITY = 6;
    static final int OP_RECORD_START = 7;
    static final int OP_RECORD_STOP = 8;
    static final int OP_VOLUME = 18;
    static final int OP_DISPLAY_MODE = 32;
    static final int OP_CLOSE = 33;
    static final int OP_SCALE = 34;
    static final int OP_DAY = 36;
    static final int OP_TALK_VOLUME = 45;
    static final int OP_DISPLAY_PARAMS = 47;
    static final int OP_MIC_START = 138;
    static final int OP_MIC_STOP = 139;
    static final int OP_SPEAK_START = 140;
    static final int OP_SPEAK_STOP = 141;

    /** Snapshot kinds (param3, reported as snapshotExtraInfo): normal ones go to the album. */
    static final long SNAPSHOT_PRESET = 1L;
    static final long SNAPSHOT_HEAT_MAP = 3L;
    static final long SNAPSHOT_SETTING = 4L;
    static final long SNAPSHOT_FISHEYE_PRESET = 5L;

    private static final AtomicLong NEXT_POINTER = new AtomicLong(0x7C100000L);

    static final class Window {
        String deviceId = "";
        String alias = "";
        int status = STATUS_IDLE;
        int finishReason;
        long playTime;
        String snapshotUrl = "";
        long snapshotExtraInfo;
        int snapshotFinishReason;
        /** Recording: status 1 while it runs, from recordStart (uptime ms); the file it left. */
        int recordStatus;
        long recordStart;
        long recordDuration;
        String recordUrl = "";
        int recordFinishReason;
        /** Sound level the app set, or -1 for the device's own. */
        int volume = -1;
        /** 0 main (clear) stream, 1 minor (fluent). */
        int quality;
        int scaleNumerator = 1;
        int scaleDenominator = 1;
        int fishEyeMode;
        TPByteArrayJNI displayParams;
        /** Talk channel (microphone): its status as a player's, failure, volume, speaking. */
        int talkStatus = STATUS_IDLE;
        int talkFinishReason;
        int talkVolume = 50;
        boolean speaking;
        /** Bytes received before playingSince (uptime ms, while playing). */
        long bytes;
        long playingSince;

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
        stopRecord(index);
        stopTalk(index);
        w.deviceId = deviceId == null ? "" : deviceId;
        w.alias = alias == null || alias.isEmpty() ? sdk.deviceName(w.deviceId) : alias;
        w.status = STATUS_IDLE;
        w.volume = -1;
        w.quality = 0;
        w.fishEyeMode = 0;
        if (mode == MODE_PREVIEW) saveLayout();
    }

    /** The selected window when it is empty, else the first empty one, or the selected one when all hold a device. */
    int freeWindow() {
        if (window(selected) != null && !windows[selected].occupied()) return selected;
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

    void operate(int[] indexes, int op, int param1, int param2, long param3) {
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
                    stopRecord(index);
                    if (w.occupied() && w.status != STATUS_IDLE) setStatus(index, STATUS_STOPPED, 0);
                    break;
                case OP_SEEK:
                    if (w.status == STATUS_PLAYING || w.status == STATUS_PAUSED) {
                        w.playTime = param3;
                        report(index, EVENT_PLAY_TIME);
                    }
                    break;
                case OP_SNAPSHOT:
                    snapshot(index, param3);
                    break;
                case OP_QUALITY:
                    // The stream is opened again at the other quality.
                    w.quality = param1 == 1 ? 1 : 0;
                    if (w.status == STATUS_PLAYING) {
                        setStatus(index, STATUS_LOADING, 0);
                        setStatus(index, STATUS_PLAYING, 0);
                    }
                    break;
                case OP_RECORD_START:
                    if (w.recordStatus == 0 && (w.status == STATUS_PLAYING || w.status == STATUS_PAUSED)) {
                        w.recordStatus = 1;
                        w.recordStart = SystemClock.uptimeMillis();
                        w.recordDuration = 0;
                        report(index, EVENT_RECORD);
                        tick();
                    }
                    break;
                case OP_RECORD_STOP:
                    stopRecord(index);
                    break;
                case OP_VOLUME:
                    w.volume = Math.max(0, param1);
                    report(index, EVENT_VOLUME);
                    break;
                case OP_DISPLAY_MODE:
                    if (device(index) != null && device(index).fisheye) {
                        w.fishEyeMode = param1;
                        report(index, EVENT_FISHEYE_MODE);
                    }
                    break;
                case OP_CLOSE:
                    // The device leaves the window (a window dragged away, a playback started anew).
                    stopRecord(index);
                    stopTalk(index);
                    assign(index, "", "");
                    setStatus(index, STATUS_IDLE, 0);
                    break;
                case OP_SCALE:
                    if (param1 > 0 && param2 > 0) {
                        w.bytes = received(w);
                        w.playingSince = SystemClock.uptimeMillis();
                        w.scaleNumerator = param1;
                        w.scaleDenominator = param2;
                    }
                    break;
                case OP_DAY:
                    // The day the playback shows: the play time moves into it.
                    if (w.occupied() && (w.playTime < param3 || w.playTime >= param3 + 86400)) {
                        w.playTime = param3;
                        report(index, EVENT_PLAY_TIME);
                    }
                    break;
                case OP_DISPLAY_PARAMS:
                    // The renderer's parameters of the current display mode (what a fisheye preset keeps).
                    if (device(index) != null && device(index).fisheye) {
                        w.displayParams = new TPByteArrayJNI(4);
                        w.displayParams.putInt(w.fishEyeMode);
                        report(index, EVENT_FISHEYE_PARAMS);
                    }
                    break;
                case OP_MIC_START:
                    startTalk(index);
                    break;
                case OP_MIC_STOP:
                    stopTalk(index);
                    break;
                case OP_SPEAK_START:
                case OP_SPEAK_STOP:
                    w.speaking = op == OP_SPEAK_START && w.talkStatus == STATUS_PLAYING;
                    break;
                case OP_TALK_VOLUME:
                    if (w.talkStatus == STATUS_PLAYING) {
                        w.talkVolume = Math.max(0, Math.min(100, param1));
                        report(index, EVENT_VOLUME, true);
                    }
                    break;
                default:
                    // Zoom, PTZ, cruise, touch and the other commands go to the device and the
                    // renderer, which are not there; the window's state does not change.
                    break;
            }
        }
    }

    /** Ends a running recording: the video it made goes into the album (record status 0, reason 0). */
    private void stopRecord(int index) {
        Window w = window(index);
        if (w == null || w.recordStatus != 1) return;
        w.recordStatus = 0;
        w.recordDuration = (SystemClock.uptimeMillis() - w.recordStart) / 1000L;
        long now = System.currentTimeMillis();
        File dir = new File(sdk.albumDir);
        File file = new File(dir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date(now)) + ".mp4");
        boolean ok;
        try {
            ok = (dir.isDirectory() || dir.mkdirs()) && file.createNewFile();
        } catch (IOException e) {
            Log.w(NativeSdk.TAG, "record: " + e);
            ok = false;
        }
        w.recordUrl = ok ? file.getAbsolutePath() : "";
        w.recordFinishReason = ok ? 0 : -1;
        if (ok) {
            SdkData.AlbumFile f = new SdkData.AlbumFile();
            f.name = file.getName();
            SdkData.Channel c = channel(index);
            f.deviceId = c != null ? sdk.deviceOrParent(w.deviceId).id : w.deviceId;
            f.channelId = c != null ? c.channel : 0;
            f.time = now;
            f.photo = false;
            f.duration = (int) w.recordDuration;
            sdk.album.remember(f);
            sdk.config.newFileInLocalAlbum = true;
            sdk.saveConfig();
        }
        report(index, EVENT_RECORD);
    }

    /** Opens the talk channel to the window's device: connecting, then talking or failed. */
    private void startTalk(int index) {
        Window w = window(index);
        SdkData.Device d = device(index);
        if (w == null || d == null) return;
        for (int i = 0; i < WINDOWS; i++) {
            if (i != index) stopTalk(i);
        }
        setTalk(index, STATUS_LOADING, 0);
        if (!d.microphone || channel(index) != null) setTalk(index, STATUS_FAILED, TALK_ERR_UNSUPPORTED);
        else if (!d.online || !sdk.isVisible(d)) setTalk(index, STATUS_FAILED, NativeSdk.ERR_DEVICE_OFFLINE);
        else setTalk(index, STATUS_PLAYING, 0);
    }

    private void stopTalk(int index) {
        Window w = window(index);
        if (w == null || w.talkStatus == STATUS_IDLE || w.talkStatus == STATUS_STOPPED) return;
        w.speaking = false;
        setTalk(index, STATUS_STOPPED, 0);
    }

    private void setTalk(int index, int status, int finishReason) {
        Window w = window(index);
        w.talkStatus = status;
        w.talkFinishReason = finishReason;
        report(index, EVENT_PLAYER, true);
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
            stopRecord(i);
            stopTalk(i);
            if (w.occupied() && w.status != STATUS_IDLE && w.status != STATUS_STOPPED) setStatus(i, STATUS_STOPPED, 0);
        }
    }

    /** kind: param3 of the request; a preset, heat-map or setting picture stays out of the album. */
    private void snapshot(int index, long kind) {
        Window w = window(index);
        if (w == null || !w.occupied()) return;
        boolean album = kind != SNAPSHOT_PRESET && kind != SNAPSHOT_HEAT_MAP && kind != SNAPSHOT_SETTING
                && kind != SNAPSHOT_FISHEYE_PRESET;
        w.snapshotExtraInfo = album ? 0L : kind;
        if (w.status != STATUS_PLAYING && w.status != STATUS_PAUSED) {
            w.snapshotUrl = "";
            w.snapshotFinishReason = -1;
            report(index, EVENT_SNAPSHOT);
            return;
        }
        File dir = album ? new File(sdk.albumDir) : new File(sdk.cacheDir, "snapshot");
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
        if (ok && album) {
            sdk.config.newFileInLocalAlbum = true;
            sdk.saveConfig();
        }
        report(index, EVENT_SNAPSHOT);
    }

    private void setStatus(int index, int status, int finishReason) {
        Window w = window(index);
        if (w.status == STATUS_PLAYING && status != STATUS_PLAYING) w.bytes = received(w);
        if (status == STATUS_PLAYING && w.status != STATUS_PLAYING) w.playingSince = SystemClock.uptimeMillis();
        w.status = status;
        w.finishReason = finishReason;
        report(index, EVENT_PLAYER);
        if (status == STATUS_PLAYING) tick();
    }

    private void report(int index, int event) {
        report(index, event, false);
    }

    /** Calls the controller's onStatusChange (as the SDK's player thread does), on the main looper. */
    private void report(int index, int event, boolean microphone) {
        final WindowController c = controller;
        if (c == null) return;
        sdk.onMain(() -> {
            try {
                Method m = WindowController.class.getDeclaredMethod("onStatusChange", int.class, int.class, boolean.class);
                m.setAccessible(true);
                m.invoke(c, index, event, microphone);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot report a window's status", e);
            }
        });
    }

    // ------------------------------------------------------------------ data received

    /** Bytes per second of a playing window's stream: its quality's bit rate, times the playback speed. */
    double rate(int index) {
        Window w = window(index);
        SdkData.Device d = device(index);
        if (w == null || d == null || w.status != STATUS_PLAYING) return 0;
        int kbps = w.quality == 1 ? d.minorStreamKbps : d.mainStreamKbps;
        return kbps * 1024.0 / 8 * w.scaleNumerator / w.scaleDenominator;
    }

    private long received(Window w) {
        if (w.status != STATUS_PLAYING) return w.bytes;
        int index = java.util.Arrays.asList(windows).indexOf(w);
        return w.bytes + (long) (rate(index) * (SystemClock.uptimeMillis() - w.playingSince) / 1000.0);
    }

    long dataReceived() {
        long total = 0;
        for (Window w : windows) total += received(w);
        return total;
    }

    double dataSpeed() {
        double speed = 0;
        for (int i = 0; i < WINDOWS; i++) speed += rate(i);
        return speed;
    }

    void clearDataReceived() {
        long now = SystemClock.uptimeMillis();
        for (Window w : windows) {
            w.bytes = 0;
            w.playingSince = now;
        }
    }

    private boolean ticking;

    /**
     * Each second while a window plays: the data received so far (onDataUsageCallback) and the
     * length of each running recording (event 6), as the SDK's timer reports them.
     */
    private void tick() {
        if (ticking) return;
        ticking = true;
        ticker.postDelayed(() -> sdk.onMain(this::onTick), 1000);
    }

    private final Handler ticker = new Handler(Looper.getMainLooper());

    private void onTick() {
        ticking = false;
        WindowController c = controller;
        boolean playing = false;
        for (int i = 0; i < WINDOWS; i++) {
            Window w = windows[i];
            playing |= w.status == STATUS_PLAYING || w.recordStatus == 1;
            if (w.recordStatus == 1) report(i, EVENT_RECORD_TIME);
        }
        if (c == null || !playing) return;
        try {
            Method m = WindowController.class.getDeclaredMethod("onDataUsageCallback", long.class, double.class);
            m.setAccessible(true);
            m.invoke(c, dataReceived(), dataSpeed());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot report the data received", e);
        }
        tick();
    }

    // ------------------------------------------------------------------ status bean

    /** A VMSAppConstants.PlayerAllStatus of the window, filled the way JNI fills it. */
    Object playerStatus(int index, boolean microphone) {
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
        if (microphone) {
            setIfPresent(status, "playerStatus", w.occupied() ? w.talkStatus : STATUS_IDLE);
            setIfPresent(status, "playerFinishReason", w.talkFinishReason);
            setIfPresent(status, "recordVolume", w.speaking ? w.talkVolume : 0);
            return status;
        }
        setIfPresent(status, "playerStatus", w.occupied() ? w.status : STATUS_IDLE);
        setIfPresent(status, "playerFinishReason", w.finishReason);
        setIfPresent(status, "playTime", w.playTime);
        setIfPresent(status, "snapshotUrl", w.snapshotUrl);
        setIfPresent(status, "snapshotExtraInfo", w.snapshotExtraInfo);
        setIfPresent(status, "snapshotFinishReason", w.snapshotFinishReason);
        setIfPresent(status, "recordStatus", w.recordStatus);
        setIfPresent(status, "recordDuration", w.recordStatus == 1
                ? (SystemClock.uptimeMillis() - w.recordStart) / 1000L : w.recordDuration);
        setIfPresent(status, "recordUrl", w.recordUrl);
        setIfPresent(status, "recordFinishReason", w.recordFinishReason);
        setIfPresent(status, "quality", w.quality);
        setIfPresent(status, "fishEyeMode", w.fishEyeMode);
        if (w.displayParams != null) setIfPresent(status, "displayParams", w.displayParams);
        setIfPresent(status, "lensMaskEnabled", d != null && d.lensMask);
        setIfPresent(status, "playVolume", d == null ? 0 : w.volume >= 0 ? w.volume : d.speakerVolume);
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
