package com.jaltatia.vms.ui.preview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.CountdownTimer;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.common.gif.GifDecodeThread;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.util.PermissionUtils;
import base.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PreviewLayout extends VideoLayout
        implements FeatureController.FeatureClickListener, FeatureController.DrawListener,
        PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.DirectionEventListener,
        PreviewCloudFragment.MotorActionListener, DialogInterface.OnDismissListener,
        PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener, PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {
    public static final String TAG = PreviewLayout.class.getSimpleName();

    /**
     * Request ids greater than this count as accepted requests; zero or below is handed to
     * getErrorMessage as an error code.
     */
    private static final int REQ_SUCCESS = 0x00;

    private FeatureController featureController;

    private boolean forceCruiseFlag;

    private CountdownTimer alarmCountDownTimer;

    private TPSettingCheckBox alarmCheckBox;

    private TextView alarmCountDownText;

    private boolean alarmCountDownActive = false;

    private int alarmRequestId;

    private int presetIndex;

    private int detailsRequestResult;

    private int scrollOffset;

    private boolean deviceRequested;

    private boolean deviceSwitched;

    /**
     * Set to -1 in initArgs when no window is pending.
     */
    private int pendingWindowIndex2;

    private DeviceListViewModel deviceListAdapter;


    private UniqueDeque<GifDecodeBean> gifQueue;

    private GifDecodeThread gifDecodeThread;

    private List<MonitorDeviceBean> monitorDevices;
    /**
     * Both flags default to false; each constructor sets only the flags it takes.
     */
    class BooleanPair {
        boolean checked = false;

        boolean enabled = false;

        public BooleanPair(boolean enabled,boolean checked) {
            this.enabled = enabled;
            this.checked = checked;
        }

        public BooleanPair(){

        }

        public BooleanPair(boolean enabled){
            this.enabled = enabled;
        }
    }

    private HeadsetPlugReceiver headsetReceiver;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the state extra are ignored, so a missing value is never read as
            // the default 0, which would mean unplugged.
            if (!intent.hasExtra("state")) {
                return;
            }
            // state 0: headset unplugged, state 1: headset plugged in
            if (intent.getIntExtra("state", 0) == 0) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 143);
            } else if (intent.getIntExtra("state", 0) == 1) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 142);
            }
        }
    }

    private void removeDeviceFromWindow(int windowIndex) {
        if (windowController.isWindowOccupied(windowIndex)) {
            Logger.log(TAG, "drag to delete device, index = " + windowIndex);
            windowController.doOperation(new int[]{windowIndex}, 139);
            windowController.doOperation(new int[]{windowIndex}, 33);
        }
        // This runs even when the window was not occupied, so the selected window always ends with
        // no device IDs and a refreshed page.
        if(windowIndex == getSelectedWindowIndex()) {
            PreviewProducer.getInstance().setDeviceIDs(null);
            stopCurrentAction(0);
            onPageRefresh();
        }
    }

    private void showSettingIfSupported() {
        if (!videoConfig.isSupportEditShare() && videoConfig.isSupportSetting()) {
            gotoDeviceSetting();
        }
    }

    /**
     * The flag is not flipped here. It only chooses start or stop, and which tip text is shown.
     */
    private void toggleManualAlarm() {
        DeviceBean deviceBean = getCurrentDeviceBean();
        if (alarmCountDownActive) {
            alarmRequestId = getDevContext().devReqStopDoManualAlarm(deviceBean.getDeviceID());
        } else {
            alarmRequestId = getDevContext().devReqStartDoManualAlarm(deviceBean.getDeviceID());
        }

        // A returned id of exactly 0 counts as a failure, not a success.
        if (alarmRequestId > REQ_SUCCESS) {
            showPrivacyTip(getStringById(alarmCountDownActive ? R.string.preview_closing_device_alarm : R.string.preview_opening_device_alarm));

        } else {
            showToast2(controllerHub.getErrorMessage(alarmRequestId));
        }
    }

    private void requestAudioTalkPermission() {
        // The tip is marked known before the system request, so it is not shown again whatever the
        // user answers.
        getHostActivity(this).markPermissionTipKnown("permission_tips_known_audio_talk_microphone");
        PermissionUtils.requestPermissions(getHostActivity(this), this, "android.permission.RECORD_AUDIO");
    }


    @Override
    protected void initArgs() {
        super.initArgs();
        // activeTab -1 means none of the 8 tabs is active.
        tabs = new PreviewTabHolder[8];
        activeTab = -1;

        detailsRequestResult = REQ_SUCCESS;
        deviceRequested = false;
        pendingWindowIndex2 = -1;

        windowController = controllerHub.getPreviewWindowController();
        windowController.setWindowControllerListener(this);
        deviceListAdapter = new ViewModelProvider(getHostActivity(this)).get(DeviceListViewModel.class);
        deviceListAdapter.setUserName(projectId);
        forceCruiseFlag = true;
        // When restoring from saved state, nothing below runs: the countdown timer, the headset
        // receiver, the gif thread and monitorDevices stay unset.
        if(savedInstanceState != null) {
            return;
        }
        if(videoConfig.isPlayHistory()) {
            // Single-window mode applies only when at most one window is in the foreground.
            isSingleWindow = windowController.getForegroundWindowNum() > 1 ? false : true;
        }
        if (this.getHostActivity(this).getIntent().getBooleanExtra("extra_is_landscape", false)) {
            isSingleWindow = videoConfig.isDefaultSingleWindow();
            if(!this.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // The extra is reset so the forced landscape switch happens only once per intent.
            this.getHostActivity(this).getIntent().putExtra("extra_is_landscape", false);
        }
        // The alarm state comes from the device, so a countdown already running shows on entry.
        alarmCountDownActive = isManualAlarmCountingDown();
        alarmCountDownTimer = new CountdownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isLandscape()) {
                    alarmCheckBox.setChecked(alarmCountDownActive);
                    // Remaining millis become whole seconds, so 45300 shows as "45".
                    alarmCountDownText.setText(String.valueOf(millisUntilFinished / 1000));
                } else {
                    if (featureController != null) {
                        featureController.setFeatureLabel(15, true, alarmCountDownActive, String.valueOf(millisUntilFinished / 1000)).refresh();
                    }
                }
            }

            @Override
            public void onFinish() {
                // The end time is stored in epoch seconds. The flag is cleared before the UI
                // update so the box shows unchecked.
                updateAlarmEndTime(System.currentTimeMillis() / 1000);
                alarmCountDownActive = false;
                if (isLandscape()) {
                    alarmCheckBox.setChecked(alarmCountDownActive);
                    alarmCountDownText.setText("");
                } else {
                    if (featureController != null) {
                        featureController.setFeatureLabel(15, true, alarmCountDownActive, "").refresh();
                    }
                }
            }
        };
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        // The receiver is registered on the application, not the host activity, so it must be
        // unregistered through the same instance.
        VMSApplication.instance.registerReceiver(headsetReceiver, headsetIntentFilter);

        presetIndex = -1;
        deviceSwitched = false;
        scrollOffset = 0;

        gifQueue = new UniqueDeque<>();
        // The thread takes jobs from gifQueue and reports results to this layout as its listener.
        gifDecodeThread = new GifDecodeThread(gifQueue, this);
        gifDecodeThread.start();

        monitorDevices = new ArrayList<>();
    }
}
