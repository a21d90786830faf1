/*
 * Bridges a native multi-window video player to the Android UI: commands go to native code through
 * the handle held in mNativePointer, and native code calls back into the private callback methods
 * here. Window indices from the UI are turned into native indices through an optional SparseArray
 * map; with no map the two are the same. Native callbacks create and delete render components,
 * kept in a 64-slot table plus one microphone slot, and start or stop an AudioRecorder for the
 * microphone channel. Listener notifications are re-posted to the main looper, and the listener is
 * read again when each runnable runs. A listener must be set before native code asks for a render
 * component, because creating one reads the Context from it.
 */
package com.jaltatia.vms.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.jaltatia.applibs.util.TPAudioInfo;
import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.applibs.util.TPMessageQueueJNI;
import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.media.jni.JNITPAVFrameQueue;
import com.jaltatia.media.rendercomponent.RenderComponent;
import com.jaltatia.vms.app.VMSAppConstants;

import com.jaltatia.foundation.Logger;
import common.util.audio.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnProgramChangeListener because each RenderComponent created in onRCCallback gets
 * this instance and reports program additions back through onProgramAdd.
 */
public class WindowController implements RenderComponent.OnProgramChangeListener {
    public static final String TAG = "WindowController";

    /**
     * Bound to the main looper, so every listener call posted through it runs on the UI thread,
     * whatever thread the native callback came from.
     */
    private Handler mMainHandler;
    /**
     * Opaque native handle given in the constructor and passed unchanged as the first argument of
     * every instance native call.
     */
    private long mNativePointer = 0;
    /**
     * Render component per window slot, indexed by the index native code passes to onRCCallback;
     * switchWindow swaps entries when no index map is set.
     */
    private RenderComponent[] mRenderComponents;
    /**
     * Single render component for the microphone channel, kept apart from the window table and
     * released only by a delete callback flagged for the microphone.
     */
    private RenderComponent mRenderComponentForMicrophone;
    private WindowControllerListener mWindowControllerListener;

    private AudioRecorder mMicrophoneRecorder;
    /**
     * Null means UI and native indices are identical; otherwise keys are UI indices and values are
     * native indices.
     */
    private SparseArray<Integer> mUItoNativeIndexMap;
    /**
     * Set when creating or starting the recorder throws; cleared at the start of the next
     * microphone status event for an occupied window.
     */
    private boolean mMicrophoneRecorderCreateFailure;

    /**
     * Filler sent to native for operation parameters that a call does not use; as param3 it is
     * widened to the long -1.
     */
    public static final int DO_OPERATION_PARAMETER_DEFAULT_VALUE = -1;

    public interface WindowControllerListener {
        void onPlaybackControlCallback(int index, int control_type, int err_code);

        int onStatusChange(int index, int status, VMSAppConstants.PlayerAllStatus playerStatus, boolean windowOccupied, boolean isMicrophone);

        Context onGetContext();

        int onProgramAdd(int index, TPTextureVideoView view);

        void onDataInfo(long bytes, double speed);

        void onCellularRemind(int cellular_state);
    }

    /**
     * Registers the callbacks with native code first, then creates the main-thread handler and an
     * empty component table.
     */
    public WindowController(long nativePointer) {
        mNativePointer = nativePointer;
        initCallbacksNative(mNativePointer);
        mMainHandler = new Handler(Looper.getMainLooper());
        mMicrophoneRecorder = null;
        mMicrophoneRecorderCreateFailure = false;
        mRenderComponentForMicrophone = null;
        // The table size of 64 bounds every index used with mRenderComponents, here and in
        // switchWindow, onProgramAdd and onRCCallback, to 0..63.
        mRenderComponents = new RenderComponent[64];
    }


    /**
     * Translates one UI index for native calls; with a map set the UI index must be a key, because
     * the stored Integer is unboxed to int.
     */
    private int getNativeIndexByUIIndex(int ui_index) {
        if (mUItoNativeIndexMap == null) {
            return ui_index;
        } else {
            return mUItoNativeIndexMap.get(ui_index);
        }
    }

    /**
     * Reverse lookup: finds the position of native_index among the map's values and returns the
     * key stored at that position.
     */
    private int getUIIndexByNativeIndex(int native_index) {
        if (mUItoNativeIndexMap == null) {
            return native_index;
        } else {
            return mUItoNativeIndexMap.keyAt(mUItoNativeIndexMap.indexOfValue(native_index));
        }
    }

    /**
     * Maps each element in order into a new array; with no map the caller's own array is returned,
     * not a copy.
     */
    private int[] getNativeIndexByUIIndex(int[] ui_index) {
        if (mUItoNativeIndexMap == null) {
            return ui_index;
        } else {
            int[] result = new int[ui_index.length];
            for (int i = 0; i < ui_index.length; i++) {
                result[i] = getNativeIndexByUIIndex(ui_index[i]);
            }
            return result;
        }
    }

    private int[] getUIIndexByNativeIndex(int[] native_index) {
        if (mUItoNativeIndexMap == null) {
            return native_index;
        } else {
            // The result is cut to the shorter of map size and input length; with 4 map entries
            // and 6 native indices only the first 4 are translated.
            int[] result = new int[Math.min(mUItoNativeIndexMap.size(), native_index.length)];
            for (int i = 0; i < result.length; i++) {
                result[i] = getUIIndexByNativeIndex(native_index[i]);
            }
            return result;
        }
    }

    /**
     * Stores the caller's SparseArray itself, so later swaps from switchWindow change that same
     * object.
     */
    public void setInitialUItoNativeIndexMap(SparseArray<Integer> UItoNativeIndexMap) {
        this.mUItoNativeIndexMap = UItoNativeIndexMap;
    }

    /**
     * Clears only when the given listener is the current one, so an older listener going away
     * cannot remove a newer one set after it.
     */
    public void clearWindowControllerListener(WindowControllerListener listener) {
        if (mWindowControllerListener == listener) mWindowControllerListener = null;
    }

    public void setWindowControllerListener(WindowControllerListener listener) {
        mWindowControllerListener = listener;
    }

    public void closeCellularRemind() {
        closeCellularRemindNative(mNativePointer);
    }

    private native void closeCellularRemindNative(long nativePointer);

    public void setAllowCellular() {
        setAllowCellularNative(mNativePointer);
    }


    private native void setAllowCellularNative(long nativePointer);

    public void setPlaybackType(int playback_type) {
        setPlaybackTypeNative(mNativePointer, playback_type);
    }

    public void closeInvalidWindows() {
        closeInvalidWindowsNative(mNativePointer);
    }


    public void updatePlaybackEventType() {
        updatePlaybackEventTypeNative(mNativePointer);
    }

    public int[] getPlaybackEventType() {
        return getPlaybackEventTypeNative(mNativePointer);
    }

    private native int[] getPlaybackEventTypeNative(long nativePointer);

    public void updateTimeLimit(int time_limit_in_second) {
        updateTimeLimitNative(mNativePointer, time_limit_in_second);
    }

    /**
     * The index is translated through the UI-to-native map before it reaches native code.
     */
    public void setSelectedWindow(int uiIndex) {
        setSelectedWindowNative(mNativePointer, getNativeIndexByUIIndex(uiIndex));
    }


    private native void initCallbacksNative(long nativePointer);

    private long getMessageQueueFromRenderComponent4PlayerEngine(int index, boolean microphone) {
        return getMessageQueueFromRenderComponent4PlayerEngineNative(mNativePointer, index, microphone);
    }

    private long getMessageQueueFromRenderComponent4RenderEngine(int index, boolean microphone) {
        return getMessageQueueFromRenderComponent4RenderEngineNative(mNativePointer, index, microphone);
    }

    private long getMessageQueueToRenderComponent4PlayerEngine(int index, boolean microphone) {
        return getMessageQueueToRenderComponent4PlayerEngineNative(mNativePointer, index, microphone);
    }

    private long getMessageQueueToRenderComponent4RenderEngine(int index, boolean microphone) {
        return getMessageQueueToRenderComponent4RenderEngineNative(mNativePointer, index, microphone);
    }

    private native long getMessageQueueFromRenderComponent4PlayerEngineNative(long nativePointer, int index, boolean microphone);

    private native long getMessageQueueToRenderComponent4PlayerEngineNative(long nativePointer, int index, boolean microphone);

    private native long getMessageQueueToRenderComponent4RenderEngineNative(long nativePointer, int index, boolean microphone);

    private native long getMessageQueueFromRenderComponent4RenderEngineNative(long nativePointer, int index, boolean microphone);

    private native int getProgramIdNative(long nativePointer, int index);

    private native void setPlaybackTypeNative(long nativePointer, int playback_type);

    private native void setSelectedWindowNative(long nativePointer, int index);

    private native boolean isDeviceSupportLensMaskNative(long nativePointer, int nativeIndex);

    private native void closeInvalidWindowsNative(long nativePointer);

    private native void updateTimeLimitNative(long nativePointer, int time_limit_in_second);

    private native void updatePlaybackEventTypeNative(long nativePointer);

    private native void setNetworkTypeNative(long nativePointer, int networkType, String networkName);

    public static class ExtraCode {
        public static final int IPCWINDOW_EXTRA_INFO_DATA_RECV_CHANGED = 1;
    }

    // Called from native code; forwards data usage to the listener on the main thread
    private void onDataUsageCallback(long bytes, double speed) {
        // bytes and speed are captured when the callback fires; the listener is checked when the
        // runnable runs, so an event is dropped if the listener was cleared in between.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowControllerListener != null) {
                    mWindowControllerListener.onDataInfo(bytes, speed);
                }
            }
        });
    }

    public static class CallbackReason {
        public static final int VMS_APP_CELLULAR_REMIND_STATE_ON = 0;
        public static final int VMS_APP_CELLULAR_REMIND_STATE_OFF = 1;
        public static final int VMS_APP_CELLULAR_REMIND_STATE_NEED_AUTHORIZE = 2;
        public static final int VMS_APP_CELLULAR_REMIND_STATE_BEYOND_THRESHOLD = 3;
        public static final int VMS_APP_CELLULAR_REMIND_STATE_THRESHOLD_AUTHORIZE = 4;
        public static final int VMS_APP_CELLULAR_REMIND_STATE_TEMPORARY_CLOSE = 5;
    }

    public static class DeviceOrder {
        public static final int IPCWC_PLAY_NEW_DEVICE_ORDER_ASCENDING = 0;
        public static final int IPCWC_PLAY_NEW_DEVICE_ORDER_DESCENDING = 1;
    }

    /**
     * Same main-thread forwarding as data usage; cellular_state is passed through as native gives
     * it.
     */
    private void onCellularRemindCallback(final int cellular_state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowControllerListener != null) {
                    mWindowControllerListener.onCellularRemind(cellular_state);
                }
            }
        });
    }

    public ArrayList<String> GetHistoryPreviewDeviceIDList() {
        return GetHistoryPreviewDeviceIDListNative(mNativePointer);
    }

    private native ArrayList<String> GetHistoryPreviewDeviceIDListNative(long nativePointer);

    public void loadPreviewWindowConfigFromDatabase() {
        loadPreviewWindowConfigFromDatabaseNative(mNativePointer);
    }

    private native void loadPreviewWindowConfigFromDatabaseNative(long nativePointer);

    public void stopAll() {
        stopAllNative(mNativePointer);
    }

    public void clearDataReceivedRecord() {
        clearDataReceivedRecordNative(mNativePointer);
    }

    private native void clearDataReceivedRecordNative(long nativePointer);

    public long getDataReceived() {
        return getDataReceivedNative(mNativePointer);
    }

    private native long getDataReceivedNative(long nativePointer);

    public double getDataReceivedSpeed() {
        return getDataReceivedSpeedNative(mNativePointer);
    }

    private native double getDataReceivedSpeedNative(long nativePointer);

    /**
     * Static, so it needs no native handle and works without a WindowController instance.
     */
    public static VMSAppConstants.FinishReason getFinishReasonArgs(int reason, int extra) {
        return getFinishReasonArgsNative(reason, extra);
    }

    private static native VMSAppConstants.FinishReason getFinishReasonArgsNative(int reason, int extra);

    /**
     * Sends the operation with -1 in param1, param2 and param3 and no byte buffer, so native
     * receives 0 as its buffer pointer.
     */
    public void doOperation(final int[] ui_index, int operation) {
        doOperation(ui_index, operation, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE,
                DO_OPERATION_PARAMETER_DEFAULT_VALUE, null);
    }

    /**
     * Same as the full form with a null buffer, so native gets 0 for param4.
     */
    public void doOperation(final int[] ui_index, int operation, int param1, int param2, long param3) {
        doOperation(ui_index, operation, param1, param2, param3, null);
    }

    private native void doOperationNative(long nativePointer, int[] index, int operation, int param1, int param2, long param3, long param4);

    /**
     * Packs five 4-byte ints, in the order x1, y1, x2, y2, Ts, into a 20-byte buffer and sends it
     * as operation 23.
     */
    public void doubleTouch(final int ui_index, final int x1, final int y1, final int x2, final int y2, final int Ts) {
        TPByteArrayJNI param4 = new TPByteArrayJNI(20);
        param4.putInt(x1);
        param4.putInt(y1);
        param4.putInt(x2);
        param4.putInt(y2);
        param4.putInt(Ts);
        doOperation(new int[]{ui_index}, 23, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, param4);
    }

    /**
     * Packs x1, y1 and Ts as three 4-byte ints in a 12-byte buffer and sends them as operation 22.
     */
    public void singleTouch(final int ui_index, final int x1, final int y1, final int Ts) {
        TPByteArrayJNI param4 = new TPByteArrayJNI(12);
        param4.putInt(x1);
        param4.putInt(y1);
        param4.putInt(Ts);
        doOperation(new int[]{ui_index}, 22, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, param4);
    }

    /**
     * Packs x1 then y1 in an 8-byte buffer and sends them as operation 24.
     */
    public void doubleClick(final int ui_index, final int x1, final int y1) {
        TPByteArrayJNI param4 = new TPByteArrayJNI(2 * 4);
        param4.putInt(x1);
        param4.putInt(y1);
        doOperation(new int[]{ui_index}, 24, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, param4);
    }

    /**
     * Every element of the index array is translated before the native call.
     */
    public void setForeground(int[] ui_index, long operation) {
        setForegroundNative(mNativePointer, getNativeIndexByUIIndex(ui_index), operation);
    }

    private native void setForegroundNative(long nativePointer, int[] index, long operation);

    /**
     * Every doOperation overload and helper above ends here; the UI indices are translated, and
     * the buffer crosses JNI as its raw pointer.
     */
    public void doOperation(final int[] ui_index, final int operation, final int param1, final int param2, final long param3, final TPByteArrayJNI param4) {
        // A null buffer is sent as pointer 0, so native code must treat 0 as no extra data.
        if (param4 != null) {
            doOperationNative(mNativePointer, getNativeIndexByUIIndex(ui_index),
                    operation, param1, param2, param3, param4.getBufferPointer());
        } else {
            doOperationNative(mNativePointer, getNativeIndexByUIIndex(ui_index),
                    operation, param1, param2, param3, 0);
        }
    }

    // Without a UI-to-native index map the render components and native windows are swapped;
    // otherwise only the map entries are exchanged
    public void switchWindow(final int source_index, final int dest_index) {
        if (mUItoNativeIndexMap == null) {
            // source_index and dest_index must both lie in 0..63 for the table swap.
            RenderComponent temp = mRenderComponents[source_index];
            mRenderComponents[source_index] = mRenderComponents[dest_index];
            mRenderComponents[dest_index] = temp;
            switchWindowNative(mNativePointer, source_index, dest_index);
        } else {
            // With map {0->0, 1->1}, switchWindow(0, 1) leaves {0->1, 1->0}, so later calls for UI
            // window 0 reach native window 1; native code itself is not told.
            int temp = mUItoNativeIndexMap.get(source_index);
            mUItoNativeIndexMap.put(source_index, mUItoNativeIndexMap.get(dest_index));
            mUItoNativeIndexMap.put(dest_index, temp);
        }
    }

    /**
     * Hands deinitialisation to native code; no Java-side state such as render components or the
     * recorder is touched here.
     */
    public void deInit() {
        deInitNative(mNativePointer);
    }

    /**
     * Passes the index to native code without mapping it, unlike getPlayerStatus or getDeviceType.
     */
    public String getDeviceName(final int ui_index) {
        return getDeviceNameNative(mNativePointer, ui_index);
    }

    private native String getDeviceNameNative(long nativePointer, int ui_index);

    public String getDeviceName(final String device_id) {
        return getDeviceNameByIDNative(mNativePointer, device_id);
    }

    private native String getDeviceNameByIDNative(long nativePointer, String device_id);


    /**
     * Every snapshot helper sends operation 5 and differs only in param1 or param3; here param3 is
     * 3, while snapshotPreset uses 1, snapshotSetting 4 and snapshotFishEyePreset 5.
     */
    public void snapshotHeatMap(final int ui_index) {
        doOperation(new int[]{ui_index}, 5, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, 3L);
    }

    public void snapshotPreset(final int ui_index) {
        doOperation(new int[]{ui_index}, 5, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, 1L);
    }

    public void snapshotSetting(final int ui_index) {
        doOperation(new int[]{ui_index}, 5, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, 4L);
    }

    /**
     * Sends operation 5 with every parameter left at -1 and no buffer.
     */
    public void snapshotNormal(int uiIndex) {
        doOperation(new int[]{uiIndex}, 5);
    }

    public void snapshotNormal(int uiIndex, int param1) {
        doOperation(new int[]{uiIndex}, 5, param1, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE);
    }

    public void snapshotFishEyePreset(final int ui_index) {
        doOperation(new int[]{ui_index}, 5, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, 5L);
    }

    /**
     * Translates the UI index before asking native code, so the result describes the mapped native
     * window.
     */
    public VMSAppConstants.PlayerAllStatus getPlayerStatus(final int ui_index, boolean is_microphone) {
        return getPlayerStatusNative(mNativePointer, getNativeIndexByUIIndex(ui_index), is_microphone);
    }

    private native VMSAppConstants.PlayerAllStatus getPlayerStatusNative(long nativePointer, int ui_index, boolean is_microphone);

    /**
     * Returns the index as native reports it, with no reverse mapping to a UI index.
     */
    public int getSelectedWindow() {
        return getSelectedWindowNative(mNativePointer);
    }

    /**
     * Operation 32 with display_mode in param1 and no buffer.
     */
    public void setDisplayMode(final int ui_index, final int display_mode) {
        doOperation(new int[]{ui_index}, 32, display_mode, DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, null);
    }

    /**
     * Builds a length-prefixed buffer: an int holding params.size() followed by the bytes of
     * params, sent as operation 48 with display_mode in param1.
     */
    public void setDisplayParams(final int ui_index, final int display_mode, final TPByteArrayJNI params) {
        // For a 12-byte params the new buffer is 16 bytes, and its first int is 12.
        TPByteArrayJNI param4 = new TPByteArrayJNI(params.size() + 4);
        param4.putInt(params.size());
        param4.putObject(params.getBufferPointer(), params.size());

        doOperation(new int[]{ui_index}, 48, display_mode,
                DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, param4);
    }

    /**
     * The per-display arrays are parallel, one entry per display, while a single startup flag long
     * covers every display.
     */
    public int updateMultiWindowConfig(final int device_set_type, final String[] uuid_per_display, final String[] alias_per_display, final int[] dev_type_per_display,
                                       final long startup_flag_per_display, final int time_limit_in_second, final boolean close_invalid_window_appointed) {
        return updateMultiWindowConfigNative(mNativePointer, device_set_type, uuid_per_display, alias_per_display, dev_type_per_display,
                startup_flag_per_display, time_limit_in_second, close_invalid_window_appointed);
    }

    private native int updateMultiWindowConfigNative(long nativePointer, int device_set_type, String[] uuid_per_display, String[] alias_per_display,
                                                     int[] dev_type_per_display, long startup_flag_per_display, int time_limit_in_second,
                                                     boolean close_invalid_window_appointed);

    /**
     * Builds a 16-byte buffer of four ints: codec, sample rate, channel count and bits per sample,
     * then sends operation 138.
     */
    public void startMicrophone(final int ui_index) {
        int audio_sample = getRequiredSampleRateForMicrophone(ui_index);
        TPByteArrayJNI param4 = new TPByteArrayJNI(4 * 4);
        // The codec follows the native sample rate: 16000 gives mu-law (211); any other rate, for
        // example 8000, gives A-law (210), then 8000, 1 and 16.
        if (audio_sample == AUDIO_SAMPLE_RATE_16K) {
            param4.putInt(PcmCodec.TP_AVCODEC_PCM_MULAW);
        } else {
            param4.putInt(PcmCodec.TP_AVCODEC_PCM_ALAW);
        }
        param4.putInt(audio_sample);
        param4.putInt(AUDIO_DEFAULT_CHANNELS);
        param4.putInt(AUDIO_DEFAULT_BITS_PER_SAMPLE);
        doOperation(new int[]{ui_index}, 138, DO_OPERATION_PARAMETER_DEFAULT_VALUE,
                DO_OPERATION_PARAMETER_DEFAULT_VALUE, DO_OPERATION_PARAMETER_DEFAULT_VALUE, param4);
    }

    /**
     * Reports whether the last attempt to build or start the microphone recorder threw; callers
     * can poll it after a status change.
     */
    public boolean isMicrophoneRecorderCreateFailure() {
        return mMicrophoneRecorderCreateFailure;
    }

    // Called from native code; starts or stops the microphone recorder and notifies the listener
    private void onStatusChange(final int ui_index, int status, boolean microphone) {
        // Status and occupancy are read on the calling thread before posting, so the listener gets
        // the values from when the callback fired.
        final VMSAppConstants.PlayerAllStatus playerAllStatus = getPlayerStatus(ui_index, microphone);
        final boolean windowOccupied = isWindowOccupied(ui_index);
        // Recorder handling runs on the callback's thread, and only for the microphone channel of
        // an occupied window.
        if (microphone && windowOccupied) {
            mMicrophoneRecorderCreateFailure = false;
            // Status 2 is the only status that touches the recorder; other statuses just reach the
            // listener.
            if (status == 2) {
                if (playerAllStatus.playerStatus == 2) {
                    Logger.info(TAG, "microphone playing");
                    try {
                        // Any running recorder is stopped first, so a repeated event restarts
                        // recording with the current sample rate instead of keeping two recorders.
                        if (mMicrophoneRecorder != null) {
                            mMicrophoneRecorder.stop();
                            mMicrophoneRecorder = null;
                        }
                        if (mMicrophoneRecorder == null) {
                            int audio_sample_rate = getRequiredSampleRateForMicrophone(ui_index);
                            // The recorder feeds the microphone frame queue owned by native code,
                            // at the sample rate native code asks for this window.
                            mMicrophoneRecorder = AudioRecorder.create(new JNITPAVFrameQueue(getFrameQueueForMicrophone()), audio_sample_rate);
                            mMicrophoneRecorder.start();
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to create audio recorder");
                        mMicrophoneRecorder = null;
                        mMicrophoneRecorderCreateFailure = true;
                    }
                } else {
                    Logger.info(TAG, "microphone channel status: " + playerAllStatus.playerStatus);
                    if (mMicrophoneRecorder != null) {
                        mMicrophoneRecorder.stop();
                        mMicrophoneRecorder = null;
                    }
                }
            }
        }

        // The listener is notified for every status change, microphone or not, after any recorder
        // work above.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowControllerListener != null) {
                    mWindowControllerListener.onStatusChange(ui_index, status, playerAllStatus, windowOccupied, microphone);
                }
            }
        });
    }

    private native int getRequiredSampleRateForMicrophoneNative(long nativePointer, int index);

    private native long getFrameQueueForMicrophoneNative(long nativePointer);

    private int getRequiredSampleRateForMicrophone(int index) {
        return getRequiredSampleRateForMicrophoneNative(mNativePointer, index);
    }

    private long getFrameQueueForMicrophone() {
        return getFrameQueueForMicrophoneNative(mNativePointer);
    }

    @Override
    public void onProgramAdd(final TPTextureVideoView tpTextureVideoView, final int programID, final RenderComponent renderComponent) {
        Logger.info(TAG, "onProgramAdd");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowControllerListener == null) {
                    Logger.info(TAG, "WindowControllerListener is null when onProgramAdd");
                    return;
                }
                // Searches the 64 slots for the one holding the reporting component and passes
                // that slot to the listener as a UI index.
                for (int i = 0; i < 64; i++) {
                    // Since && binds tighter than ||, preview mode matches on the component alone,
                    // while playback mode also needs the slot's program id to equal programID.
                    if (mRenderComponents[i] == renderComponent && (getPlayMode() == TPPLAYER_PARAM_PLAYMODE_PREVIEW
                            || getPlayMode() == TPPLAYER_PARAM_PLAYMODE_PLAYBACK && getProgramId(i) == programID)) {
                        mWindowControllerListener.onProgramAdd(getUIIndexByNativeIndex(i), tpTextureVideoView);
                        break;
                    }
                }
            }
        });
    }

    // Called from native code to create or delete the render component of a window
    private void onRCCallback(int ui_index, boolean create, long recvMsgQueueToRC4R, long sendMsgQueueFromRC4R, long recvMesQueueToRC4P, long sendMsgQueueFromRC4P, boolean isCreateRCForMicrophone) {
        // A create needs all four queue pointers non-zero; otherwise nothing is built and only a
        // log line is written.
        if (create) {
            if (recvMsgQueueToRC4R != 0 && sendMsgQueueFromRC4R != 0 && recvMesQueueToRC4P != 0 && sendMsgQueueFromRC4P != 0) {
                // The queues are wrapped in TPMessageQueueJNI objects; the Context comes from the
                // listener, so a listener must be set before native code asks for a component.
                RenderComponent renderComponent = new RenderComponent(new TPMessageQueueJNI(recvMsgQueueToRC4R), new TPMessageQueueJNI(sendMsgQueueFromRC4R), new TPMessageQueueJNI(recvMesQueueToRC4P), new TPMessageQueueJNI(sendMsgQueueFromRC4P), WindowController.this, mWindowControllerListener.onGetContext());
                // The adapter is handed to native code with program id 0 before the component's
                // thread starts.
                setRenderAdapterNative(mNativePointer, ui_index, isCreateRCForMicrophone, renderComponent.getRenderAdapter(), 0);
                renderComponent.startThread();

                if (isCreateRCForMicrophone) {
                    Logger.info(TAG, "microphone: create RC for index: " + ui_index);
                    mRenderComponentForMicrophone = renderComponent;
                } else {
                    // Preview and playback both store the component at ui_index; the branch
                    // changes only the log text.
                    if (getPlayMode() == TPPLAYER_PARAM_PLAYMODE_PREVIEW) {
                        Logger.info(TAG, "preview: create RC for index: " + ui_index);
                        mRenderComponents[ui_index] = renderComponent;
                    } else // TPPLAYER_PARAM_PLAYMODE_PLAYBACK
                    {
                        Logger.info(TAG, "playback: create RC for index: " + ui_index);
                        mRenderComponents[ui_index] = renderComponent;
                    }
                }
            } else {
                Logger.info(TAG, "create RC failed because of invalid queue pointer!");
            }
        } else // delete RC
        {
            // A microphone delete releases and clears the microphone component and then returns,
            // so the window table is never touched.
            if (isCreateRCForMicrophone && mRenderComponentForMicrophone != null) {
                mRenderComponentForMicrophone.release();
                Logger.info(TAG, "microphone: release RC for index: " + ui_index);
                mRenderComponentForMicrophone = null;
                Logger.info(TAG, "microphone: set RC be null for index: " + ui_index);
            }
            if (isCreateRCForMicrophone) {
                return;
            }

            // A window delete also releases the component in slot ui_index; a microphone delete
            // leaves the slot alone.
            if (mRenderComponents[ui_index] != null) {
                Logger.info(TAG, "release RC");
                mRenderComponents[ui_index].release();
            }

            // In preview mode, before the slot is cleared, the display parameters for the window's
            // current program are read and written by native code to the database.
            if (mRenderComponents[ui_index] != null && getPlayMode() == TPPLAYER_PARAM_PLAYMODE_PREVIEW) {
                int program_id = getProgramId(ui_index);
                TPByteArrayJNI m_byte_array = mRenderComponents[ui_index].getDisplayParams(program_id);
                if (m_byte_array != null) {
                    // Passes the buffer's raw pointer and size with ui_index; a null parameter
                    // buffer skips the write.
                    writeDisplayParamToDatabase(mNativePointer, m_byte_array.getBufferPointer(), m_byte_array.size(), ui_index);
                }
                Logger.info(TAG, "preview: set RC be null for index: " + ui_index);
                // Every delete path clears the slot, so a later create for this index starts from
                // an empty slot.
                mRenderComponents[ui_index] = null;
            } else {
                Logger.info(TAG, "playback: set RC be null for index: " + ui_index);
                mRenderComponents[ui_index] = null;
            }
        }
    }

    private native void writeDisplayParamToDatabase(long nativePointer, long bufferPointer, int size, int ui_index);

    private native void setRenderAdapterNative(long nativePointer, int uiIndex, boolean isCreateRCForMicrophone, long renderAdapter, int programID);

    /**
     * Values compared with getPlayMode in onProgramAdd and onRCCallback; NONE is declared here but
     * never compared in this class.
     */
    public static final int TPPLAYER_PARAM_PLAYMODE_NONE = 0;
    public static final int TPPLAYER_PARAM_PLAYMODE_PREVIEW = 1;
    public static final int TPPLAYER_PARAM_PLAYMODE_PLAYBACK = 2;

    /**
     * Asked of native code on every call, so each callback sees the mode current at that moment.
     */
    private int getPlayMode() {
        return getPlayModeNative(mNativePointer);
    }

    private native int getPlayModeNative(long nativePointer);

    /**
     * Despite the parameter name, it is called with slot indices from the component table.
     */
    private int getProgramId(int uiIndex) {
        return getProgramIdNative(mNativePointer, uiIndex);
    }

    /**
     * Forwards playback-control results on the main thread, dropped if no listener is set when the
     * runnable runs.
     */
    private void onPlaybackControlCallback(final int ui_index, final int control_type, final int err_code) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowControllerListener != null) {
                    mWindowControllerListener.onPlaybackControlCallback(ui_index, control_type, err_code);
                }
            }
        });
    }

    public static final int OS_EXTRA_OPER_ID_CREATE_RC = 1;
    public static final int OS_EXTRA_OPER_ID_DELETE_RC = 2;

    /**
     * Translates the UI index before the query, unlike isDeviceSupportLensMask, which passes it
     * unchanged.
     */
    public boolean isLensMaskEnabled(int uiIndex) {
        return isLensMaskEnableNative(mNativePointer, getNativeIndexByUIIndex(uiIndex));
    }

    private native boolean isLensMaskEnableNative(long nativePointer, int nativeIndex);

    /**
     * The result is meant to match the VoiceCallMode constants below.
     */
    public int getDeviceVoiceCallMode(final int ui_index) {
        return getDeviceVoiceCallModeNative(mNativePointer, ui_index);
    }

    /**
     * Codec ids written as the first int of the startMicrophone buffer.
     */
    public static class PcmCodec {
        public static final int TP_AVCODEC_PCM_MULAW = 211;
        public static final int TP_AVCODEC_PCM_ALAW = 210;
    }

    /**
     * startMicrophone checks only for 16K; any other rate falls to A-law.
     */
    public final static int AUDIO_SAMPLE_RATE_8K = 8000;
    public final static int AUDIO_SAMPLE_RATE_16K = 16000;

    public final static int AUDIO_DEFAULT_CHANNELS = 1;
    public final static int AUDIO_DEFAULT_BITS_PER_SAMPLE = 16;

    public static class VoiceCallMode {
        public static final int HALF_DUPLEX = 0;
        public static final int FULL_DUPLEX = 1;
    }

    public List<Integer> getFishEyeDeviceTopDisplayMode(int ui_index) {
        return getFishEyeDeviceTopDisplayModeNative(mNativePointer, ui_index);
    }

    private native List<Integer> getFishEyeDeviceTopDisplayModeNative(long nativePointer, int nativeIndex);

    public boolean isFishEyeDeviceSupportTopMode(int ui_index) {
        return isFishEyeDeviceSupportTopModeNative(mNativePointer, ui_index);
    }

    private native boolean isFishEyeDeviceSupportTopModeNative(long nativePointer, int nativeIndex);

    /**
     * Native code returns a plain Object, cast here to TPAudioInfo.
     */
    private TPAudioInfo getAudioInfo(int ui_index) {
        return (TPAudioInfo) getAudioInfoNative(mNativePointer, ui_index);
    }

    private native Object getAudioInfoNative(long nativePointer, int nativeIndex);

    public boolean isDeviceSupportAudio(int ui_index) {
        return isDeviceSupportAudioNative(mNativePointer, ui_index);
    }


    private native boolean isDeviceSupportAudioNative(long nativePointer, int nativeIndex);

    public void setCloudStorageEventType(int[] eventList) {
        setCloudStorageEventTypeNative(mNativePointer, eventList);
    }

    private native void setCloudStorageEventTypeNative(long nativePointer, int[] eventList);

    /**
     * The index goes to native code unmapped, while getDeviceType just below maps it.
     */
    public int getChannelId(int uiIndex) {
        return getChannelIdNative(mNativePointer, uiIndex);
    }

    public int getDeviceType(int uiIndex) {
        return getDeviceTypeNative(mNativePointer, getNativeIndexByUIIndex(uiIndex));
    }

    private native int getDeviceTypeNative(long nativePointer, int uiIndex);

    private native int getChannelIdNative(long nativePointer, int uiIndex);

    public boolean isDeviceSupportVAD(int ui_index) {
        return isDeviceSupportVADNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportVADNative(long nativePointer, int nativeIndex);

    public boolean isFishEyeDeviceSupportWallMode(int ui_index) {
        return isFishEyeDeviceSupportWallModeNative(mNativePointer, ui_index);
    }

    private native boolean isFishEyeDeviceSupportWallModeNative(long nativePointer, int ui_index);



    public int getDeviceDisplayMode(final int uiIndex) {
        return getDeviceDisplayModeNative(mNativePointer, uiIndex);
    }

    private native int getDeviceDisplayModeNative(long nativePointer, int uiIndex);


    public String getDeviceId(int ui_index) {
        return getDeviceIdNative(mNativePointer, ui_index);
    }

    private native String getDeviceIdNative(long nativePointer, int ui_index);

    public String getDeviceAlias(int ui_index) {
        return getDeviceAliasNative(mNativePointer, ui_index);
    }

    private native String getDeviceAliasNative(long nativePointer, int ui_index);

    public int getForegroundWindowNum() {
        return getForegroundWindowNumNative(mNativePointer);
    }

    private native int getForegroundWindowNumNative(long nativePointer);

    public int getForegroundWindowIndex() {
        return getForegroundWindowIndexNative(mNativePointer);
    }

    /**
     * Returns the index native code finds for the device, with no reverse mapping to a UI index.
     */
    public int getWindowIndexByDeviceId(String deviceId) {
        return getWindowIndexByDeviceIdNative(mNativePointer, deviceId);
    }

    private native int getWindowIndexByDeviceIdNative(long nativePointer, String deviceId);

    private native int getForegroundWindowIndexNative(long nativePointer);


    private native void stopAllNative(long nativePointer);


    private native int updateSingleWindowConfigNative(long nativePointer, String device_id, String alias, int device_type, long startup_flag_per_display,
                                                      int idx_in_device_list, boolean close_invalid_window_in_group);

    /**
     * Counterpart of updateMultiWindowConfig for one device; the native int result is returned as
     * is.
     */
    public int updateSingleWindowConfig(final String device_id, final String alias, final int device_type, final long startup_flag_per_display,
                                        final int idx_in_device_list, final boolean close_invalid_window_in_group) {
        return updateSingleWindowConfigNative(mNativePointer, device_id, alias, device_type, startup_flag_per_display,
                idx_in_device_list, close_invalid_window_in_group);
    }

    private native void deInitNative(long nativePointer);

    private native void switchWindowNative(long nativePointer, int source_index, int dest_index);


    /**
     * way is meant to take a DeviceOrder value; the index goes to native code unmapped.
     */
    public void playNewDevice(int ui_index, int way, int idx_in_device_list) {
        playNewDeviceNative(mNativePointer, ui_index, way, idx_in_device_list);
    }

    private native void playNewDeviceNative(long nativePointer, int ui_index, int way, int idx_in_device_list);

    /**
     * Also used by onStatusChange to decide whether microphone recorder handling runs.
     */
    public boolean isWindowOccupied(int ui_index) {
        return isWindowOccupiedNative(mNativePointer, ui_index);
    }

    private native boolean isWindowOccupiedNative(long nativePointer, int ui_index);

    public int getValidChannelNum(int ui_index) {
        return getValidChannelNumNative(mNativePointer, ui_index);
    }

    private native int getValidChannelNumNative(long nativePointer, int ui_index);

    public int getValidChannelIndexInDeviceList(int ui_index, int idx_in_device_list) {
        return getValidChannelIndexInDeviceListNative(mNativePointer, ui_index, idx_in_device_list);
    }

    private native int getValidChannelIndexInDeviceListNative(long nativePointer, int ui_index, int idx_in_device_list);

    private native int getDeviceVoiceCallModeNative(long nativePointer, int ui_index);

    private native int getSelectedWindowNative(long nativePointer);

    public boolean isSharedDevice(int ui_index) {
        return isSharedDeviceNative(mNativePointer, ui_index);
    }

    private native boolean isSharedDeviceNative(long nativePointer, int ui_index);

    /**
     * The capability checks from here on pass the caller's index to native code unchanged and
     * return its answer directly.
     */
    public boolean isDeviceSupportPlayback(final int ui_index) {
        return isDeviceSupportPlaybackNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportPlaybackNative(long nativePointer, int ui_index);

    public boolean isDeviceSupportPreview(final int ui_index) {
        return isDeviceSupportPreviewNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportPreviewNative(long nativePointer, int ui_index);

    public boolean isDeviceSupportManualAlarm(final int ui_index) {
        return isDeviceSupportManualAlarmNative(mNativePointer, ui_index);
    }


    private native boolean isDeviceSupportManualAlarmNative(long nativePointer, int ui_index);


    public boolean isDeviceSupportMicrophone(final int ui_index) {
        return isDeviceSupportMicrophoneNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportMicrophoneNative(long nativePointer, int ui_index);



    public boolean isDeviceSupportPlaybackScale(final int ui_index) {
        return isDeviceSupportPlaybackScaleNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportPlaybackScaleNative(long nativePointer, int ui_index);

    // 电机
    public boolean isDeviceSupportMotor(final int ui_index) {
        return isDeviceSupportMotorNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportMotorNative(long nativePointer, int ui_index);

    // 手动校准功能
    public boolean isDeviceSupportManualCalibrate(final int ui_index) {
        return isDeviceSupportManualCalibrateNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportManualCalibrateNative(long nativePointer, int ui_index);

    //鱼眼的壁装显示模式
    public List<Integer> getFishEyeDeviceWallDisplayMode(final int ui_index) {
        return getFishEyeDeviceWallDisplayModeNative(mNativePointer, ui_index);
    }

    private native List<Integer> getFishEyeDeviceWallDisplayModeNative(long nativePointer, int ui_index);

    // 扬声器
    public boolean isDeviceSupportSpeaker(final int ui_index) {
        return isDeviceSupportSpeakerNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportSpeakerNative(long nativePointer, int ui_index);


    /**
     * Same unmapped pass-through as the other capability checks.
     */
    public boolean isDeviceSupportPTZ(final int ui_index) {
        return isDeviceSupportPTZNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportPTZNative(long nativePointer, int ui_index);

    public boolean isDeviceSupportPTZZoom(final int ui_index) {
        return isDeviceSupportPTZZoomNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportPTZZoomNative(long nativePointer, int ui_index);

    // 设备 屏蔽区域
    public boolean isDeviceSupportLensMask(final int ui_index) {
        return isDeviceSupportLensMaskNative(mNativePointer, ui_index);
    }

    // 预设
    public boolean isDeviceSupportPreset(final int ui_index) {
        return isDeviceSupportPresetNative(mNativePointer, ui_index);
    }

    // 巡航
    public boolean isDeviceSupportScanTour(final int ui_index) {
        return isDeviceSupportScanTourNative(mNativePointer, ui_index);
    }

    // 轨迹巡航
    public boolean isDeviceSupportPathTour(final int ui_index) {
        return isDeviceSupportPathTourNative(mNativePointer, ui_index);
    }

    //多点巡航
    public boolean isDeviceSupportMultiPointTour(final int ui_index) {
        return isDeviceSupportMultiPointTourNative(mNativePointer, ui_index);
    }

    // 热力图
    public boolean isDeviceSupportHeatMap(final int ui_index) {
        return isDeviceSupportHeatMapNative(mNativePointer, ui_index);
    }

    // 迎宾
    public boolean isDeviceSupportGreeter(final int ui_index) {
        return isDeviceSupportGreeterNative(mNativePointer, ui_index);
    }

    /**
     * Unmapped pass-through to native code, like the checks around it.
     */
    public boolean isDeviceSupportSwitchZoomMultiple(int ui_index) {
        return isDeviceSupportSwitchZoomMultipleNative(mNativePointer, ui_index);
    }

    // 客流量
    public boolean isDeviceSupportPassengerFlow(int ui_index) {
        return isDeviceSupportPassengerFlowNative(mNativePointer, ui_index);
    }

    // share
    public boolean isDeviceSupportShare(int ui_index) {
        return isDeviceSupportShareNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportPresetNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportScanTourNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportPathTourNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportMultiPointTourNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportHeatMapNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportGreeterNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportSwitchZoomMultipleNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportPassengerFlowNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportShareNative(long nativePointer, int ui_index);

    // 云存储
    public boolean isDeviceSupportCloudStorage(int ui_index) {
        return isDeviceSupportCloudStorageNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportCloudStorageNative(long nativePointer, int ui_index);

    // 鱼眼
    public boolean isDeviceSupportFisheye(int ui_index) {
        // The Java name spells Fisheye, while the native method it calls spells FishEye.
        return isDeviceSupportFishEyeNative(mNativePointer, ui_index);
    }

    // 媒体加密
    public boolean isDeviceSupportMediaEncrypt(int ui_index) {
        // Unmapped pass-through; the answer comes straight from native code.
        return isDeviceSupportMediaEncryptNative(mNativePointer, ui_index);
    }

    private native boolean isDeviceSupportMediaEncryptNative(long nativePointer, int ui_index);

    private native boolean isDeviceSupportFishEyeNative(long nativePointer, int ui_index);
}
