// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.WindowController,
// which the maker's SDK library implements over its media kit: the preview and playback windows,
// the device each holds, the state of its player and what the device supports (see WindowState).
// The renderer is not rebuilt: no render component is created (the message-queue getters give 0)
// and no frame is drawn; audio and microphone streams are not opened (the talk channel's status is
// kept, and the data a stream would bring is counted at the device's bit rate).
package stubs.nativesdk;

import com.jaltatia.vms.core.WindowController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(WindowController.class)
public class ShadowWindowController {

    @RealObject
    private WindowController realController;

    private static WindowState ws(long p) {
        return WindowState.of(p);
    }

    /** Registers the controller whose onStatusChange receives the players' changes. */
    @Implementation
    protected void initCallbacksNative(long p) {
        ws(p).controller = realController;
    }

    @Implementation
    protected void deInitNative(long p) {
        WindowState w = ws(p);
        w.stopAll();
        w.controller = null;
    }

    @Implementation
    protected int getPlayModeNative(long p) {
        return ws(p).mode;
    }

    // ------------------------------------------------------------------ window layout

    /** Puts a device in window idx (0..63) or, for another value, in its window or a free one (WindowState.freeWindow). */
    @Implementation
    protected int updateSingleWindowConfigNative(long p, String deviceId, String alias, int deviceType,
                                                 long startupFlag, int idx, boolean closeInvalidWindowInGroup) {
        WindowState w = ws(p);
        if (closeInvalidWindowInGroup) w.closeInvalid();
        if (deviceId == null || deviceId.isEmpty()) return -1;
        int index = idx >= 0 && idx < WindowState.WINDOWS ? idx : w.indexOf(deviceId);
        if (index < 0) index = w.freeWindow();
        w.assign(index, deviceId, alias);
        w.selected = index;
        w.play(index, w.mode == WindowState.MODE_PLAYBACK ? startupFlag : 0);
        return index;
    }

    /** Puts devices in windows 0..n-1 and empties the rest. */
    @Implementation
    protected int updateMultiWindowConfigNative(long p, int setType, String[] ids, String[] aliases, int[] types,
                                                long startupFlag, int timeLimit, boolean closeInvalid) {
        WindowState w = ws(p);
        int n = ids == null ? 0 : Math.min(ids.length, WindowState.WINDOWS);
        for (int i = 0; i < WindowState.WINDOWS; i++) {
            w.assign(i, i < n ? ids[i] : "", aliases != null && i < aliases.length ? aliases[i] : "");
        }
        for (int i = 0; i < n; i++) w.play(i, 0);
        return 0;
    }

    @Implementation
    protected void loadPreviewWindowConfigFromDatabaseNative(long p) {
        ws(p).loadLayout();
    }

    /** Devices shown in the preview windows before, as saved. */
    @Implementation
    protected ArrayList<String> GetHistoryPreviewDeviceIDListNative(long p) {
        ArrayList<String> ids = new ArrayList<>();
        for (String id : ws(p).sdk.config.previewWindows) {
            if (id != null && !id.isEmpty() && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    @Implementation
    protected void closeInvalidWindowsNative(long p) {
        ws(p).closeInvalid();
    }

    @Implementation
    protected void switchWindowNative(long p, int source, int dest) {
        WindowState w = ws(p);
        WindowState.Window a = w.window(source);
        WindowState.Window b = w.window(dest);
        if (a == null || b == null) return;
        w.windows[source] = b;
        w.windows[dest] = a;
        if (w.mode == WindowState.MODE_PREVIEW) w.saveLayout();
    }

    @Implementation
    protected void setSelectedWindowNative(long p, int index) {
        ws(p).selected = index;
    }

    @Implementation
    protected int getSelectedWindowNative(long p) {
        return ws(p).selected;
    }

    @Implementation
    protected void setForegroundNative(long p, int[] indexes, long operation) {
        WindowState w = ws(p);
        w.foreground.clear();
        if (indexes != null) {
            for (int i : indexes) w.foreground.add(i);
        }
    }

    @Implementation
    protected int getForegroundWindowNumNative(long p) {
        return ws(p).foreground.size();
    }

    @Implementation
    protected int getForegroundWindowIndexNative(long p) {
        WindowState w = ws(p);
        return w.foreground.isEmpty() ? -1 : w.foreground.iterator().next();
    }

    /** The device's window; 64 (the number of windows) when it is in none, as the app reads it. */
    @Implementation
    protected int getWindowIndexByDeviceIdNative(long p, String deviceId) {
        int index = ws(p).indexOf(deviceId == null ? "" : deviceId);
        return index < 0 ? WindowState.WINDOWS : index;
    }

    @Implementation
    protected boolean isWindowOccupiedNative(long p, int index) {
        WindowState.Window w = ws(p).window(index);
        return w != null && w.occupied();
    }

    // ------------------------------------------------------------------ players

    @Implementation
    protected void doOperationNative(long p, int[] indexes, int operation, int param1, int param2, long param3, long param4) {
        ws(p).operate(indexes, operation, param1, param2, param3);
    }

    @Implementation
    protected void stopAllNative(long p) {
        ws(p).stopAll();
    }

    /** A VMSAppConstants.PlayerAllStatus (declared as Object: Robolectric casts it back). */
    @Implementation
    protected Object getPlayerStatusNative(long p, int index, boolean microphone) {
        return ws(p).playerStatus(index, microphone);
    }

    @Implementation
    protected void setCloudStorageEventTypeNative(long p, int[] eventList) {
        ws(p).eventTypes = eventList == null ? new int[0] : eventList.clone();
    }

    @Implementation
    protected int[] getPlaybackEventTypeNative(long p) {
        return ws(p).eventTypes.clone();
    }

    /** Bytes the playing windows received since the record was last cleared. */
    @Implementation
    protected long getDataReceivedNative(long p) {
        return ws(p).dataReceived();
    }

    /** Bytes per second the playing windows receive now. */
    @Implementation
    protected double getDataReceivedSpeedNative(long p) {
        return ws(p).dataSpeed();
    }

    @Implementation
    protected void clearDataReceivedRecordNative(long p) {
        ws(p).clearDataReceived();
    }

    @Implementation
    protected int getRequiredSampleRateForMicrophoneNative(long p, int index) {
        return WindowController.AUDIO_SAMPLE_RATE_8K;
    }

    // ------------------------------------------------------------------ what a window holds

    @Implementation
    protected String getDeviceIdNative(long p, int index) {
        WindowState.Window w = ws(p).window(index);
        return w == null ? "" : w.deviceId;
    }

    @Implementation
    protected String getDeviceAliasNative(long p, int index) {
        WindowState.Window w = ws(p).window(index);
        return w == null ? "" : w.alias;
    }

    @Implementation
    protected String getDeviceNameNative(long p, int index) {
        WindowState.Window w = ws(p).window(index);
        return w == null ? "" : ws(p).sdk.deviceName(w.deviceId);
    }

    @Implementation
    protected String getDeviceNameByIDNative(long p, String deviceId) {
        return ws(p).sdk.deviceName(deviceId);
    }

    /** 0 for a camera of its own, 1 for an NVR channel, -1 for an empty window. */
    @Implementation
    protected int getDeviceTypeNative(long p, int index) {
        WindowState w = ws(p);
        if (w.device(index) == null) return -1;
        return w.channel(index) != null ? 1 : 0;
    }

    /** The NVR channel number, or -1 for a camera of its own. */
    @Implementation
    protected int getChannelIdNative(long p, int index) {
        SdkData.Channel c = ws(p).channel(index);
        return c == null ? -1 : c.channel;
    }

    @Implementation
    protected int getValidChannelNumNative(long p, int index) {
        return ws(p).device(index) == null ? 0 : 1;
    }

    @Implementation
    protected int getDeviceVoiceCallModeNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d == null ? 0 : d.voiceCallMode;
    }

    @Implementation
    protected boolean isLensMaskEnableNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && d.lensMask;
    }

    /** A fisheye camera's top-mounted display modes, from its data. */
    @Implementation
    protected List<Integer> getFishEyeDeviceTopDisplayModeNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d == null || !d.fisheye ? new ArrayList<>() : new ArrayList<>(d.fisheyeTopModes);
    }

    @Implementation
    protected List<Integer> getFishEyeDeviceWallDisplayModeNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d == null || !d.fisheye ? new ArrayList<>() : new ArrayList<>(d.fisheyeWallModes);
    }

    @Implementation
    protected boolean isFishEyeDeviceSupportTopModeNative(long p, int index) {
        return !getFishEyeDeviceTopDisplayModeNative(p, index).isEmpty();
    }

    @Implementation
    protected boolean isFishEyeDeviceSupportWallModeNative(long p, int index) {
        return !getFishEyeDeviceWallDisplayModeNative(p, index).isEmpty();
    }

    /** The display mode the window shows the fisheye picture in (0 until the app sets one). */
    @Implementation
    protected int getDeviceDisplayModeNative(long p, int index) {
        WindowState.Window w = ws(p).window(index);
        return w == null ? 0 : w.fishEyeMode;
    }

    // ------------------------------------------------------------------ what the device supports

    @Implementation
    protected boolean isDeviceSupportPreviewNative(long p, int index) {
        return ws(p).device(index) != null;
    }

    @Implementation
    protected boolean isDeviceSupportPlaybackNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && (!d.storages.isEmpty() || ws(p).channel(index) != null || d.cloudStorage);
    }

    @Implementation
    protected boolean isDeviceSupportAudioNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && d.audio;
    }

    @Implementation
    protected boolean isDeviceSupportSpeakerNative(long p, int index) {
        return isDeviceSupportAudioNative(p, index);
    }

    @Implementation
    protected boolean isDeviceSupportMicrophoneNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && d.microphone;
    }

    @Implementation
    protected boolean isDeviceSupportPTZNative(long p, int index) {
        WindowState w = ws(p);
        SdkData.Device d = w.device(index);
        SdkData.Channel c = w.channel(index);
        return d != null && (c != null ? c.ptz : d.ptz);
    }

    @Implementation
    protected boolean isDeviceSupportMotorNative(long p, int index) {
        return isDeviceSupportPTZNative(p, index);
    }

    @Implementation
    protected boolean isDeviceSupportPresetNative(long p, int index) {
        return isDeviceSupportPTZNative(p, index);
    }

    /** A tour through presets (cruise): PTZ cameras have one (see ShadowVMSAppContext). */
    @Implementation
    protected boolean isDeviceSupportPathTourNative(long p, int index) {
        return isDeviceSupportPTZNative(p, index);
    }

    /** Zoom, scan and multi-point tours and calibration of a camera's own motor (not of an NVR channel). */
    private static SdkData.Device cameraOf(long p, int index) {
        WindowState w = ws(p);
        return w.channel(index) == null ? w.device(index) : null;
    }

    @Implementation
    protected boolean isDeviceSupportPTZZoomNative(long p, int index) {
        SdkData.Device d = cameraOf(p, index);
        return d != null && d.zoom;
    }

    @Implementation
    protected boolean isDeviceSupportScanTourNative(long p, int index) {
        SdkData.Device d = cameraOf(p, index);
        return d != null && d.scanTour;
    }

    @Implementation
    protected boolean isDeviceSupportMultiPointTourNative(long p, int index) {
        SdkData.Device d = cameraOf(p, index);
        return d != null && d.multiPointTour;
    }

    @Implementation
    protected boolean isDeviceSupportManualCalibrateNative(long p, int index) {
        SdkData.Device d = cameraOf(p, index);
        return d != null && d.manualCalibrate;
    }

    /** Speeds other than normal for the device's recordings (an NVR channel's are its NVR's). */
    @Implementation
    protected boolean isDeviceSupportPlaybackScaleNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && !d.playbackScales.isEmpty();
    }

    @Implementation
    protected boolean isDeviceSupportFishEyeNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && d.fisheye;
    }

    @Implementation
    protected boolean isDeviceSupportCloudStorageNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && d.cloudStorage;
    }

    @Implementation
    protected boolean isDeviceSupportMediaEncryptNative(long p, int index) {
        SdkData.Device d = ws(p).device(index);
        return d != null && d.mediaEncrypt;
    }

    @Implementation
    protected boolean isDeviceSupportLensMaskNative(long p, int index) {
        WindowState w = ws(p);
        return w.device(index) != null && w.channel(index) == null;
    }

    @Implementation
    protected boolean isDeviceSupportManualAlarmNative(long p, int index) {
        return ws(p).device(index) != null;
    }
}
