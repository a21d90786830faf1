package com.jaltatia.vms.ui.preview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.jaltatia.foundation.dialog.SafeStateDialogFragment;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.PtzZoomMultipleBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.CountdownTimer;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;
import utils.DisplayUtils;
import utils.Logger;
import utils.ViewUtils;
import java.util.HashMap;

public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener,
        FeatureController.DrawListener,
        PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.JoyStickDirectionEventListener,
        PreviewCloudFragment.MotorActionListener,
        DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener,
        PreviewEventListener, PreviewMonitor.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {

    public static final String TAG9 = PreviewLayout.class.getSimpleName();

    private TPSettingCheckBox alarmCheckBox;
    private int pendingWindowIndex2;
    private int forceCruiseFlagId;
    private TextView alarmCountDownText;
    private ImageView playIconView2;
    private TextView presetLabelView;
    private FeatureController featureController;
    private int mainWindowIndex;
    private int lastPresetResult;
    private int displayMode;
    private int lensMaskRequestId;
    private int calibrateResultCode;
    private int lastTourIndex;
    private int layoutWidthA;
    private int presetUpdateRequestId;
    private int deviceInfoRequestId;
    private int audioConfigRequestId;
    private int alarmRequestId;
    private PreviewInfoListCardLayout infoListCardLayout;
    private boolean audioConfigPending;
    private String currentDeviceId;
    private CountdownTimer alarmCountDownTimer;
    private int detailsRequestResult;
    private TPSettingCheckBox soundCheckBox;
    private String pendingDeviceId;
    private TPSettingCheckBox recordCheckBox;
    private TextView switchZoomTextView;
    private TPSettingCheckBox optionCheckBox;
    private PtzZoomMultipleBean zoomMultipleBean;
    private TPSettingCheckBox extraOptionCheckBox;
    private boolean zoomMultipleSeekBarAllowed;

    /**
     * Keyed by request id. Each entry records the device, channel and direction of a joystick
     * command until its reply arrives.
     */
    private HashMap<Integer, HandlerTask> pendingCommands = new HashMap<Integer, HandlerTask>();

    private boolean alarmCountDownActive = false;

    /**
     * Tied to the main looper, so tasks posted here run on the UI thread whichever thread posts
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void handleRecordStopped(int windowIndex, VMSAppConstants.PlayerAllStatus status) {
        super.handleRecordStopped(windowIndex, status);
        // Only the selected window drives the controls. Events for other windows change nothing
        // here.
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        // Recording is available only while playerStatus is 2 and the user has the videoRecord
        // permission. The control shows as checked while recordStatus is 1.
        boolean isVisible = status.playerStatus == 2;
        boolean isAlertWindowShow = status.recordStatus == 1;
        if (isLandscape()) {
            VmsUtils.setViewStates(isVisible && hasPermission("videoRecord"), isAlertWindowShow,
                    new int[]{R.drawable.feature_controller_record_dark_dis}, new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);
        } else {
            featureController.setFeatureEnabledAndChecked(2, isVisible, isAlertWindowShow).refresh();
        }

    }

    @Override
    protected void onPlayerStateChanged(int windowIndex, int state, boolean micOpen) {
        super.onPlayerStateChanged(windowIndex, state, micOpen);
        if (windowIndex != getSelectedWindowIndex())
            return;
        // The sound control is enabled only when the mic is open and audioVoice is permitted.
        // State 0 shows the mute icon and the checked state.
        VmsUtils.setViewStates(micOpen && hasPermission("audioVoice"), state == 0,
                new int[]{state == 0 ? R.drawable.tabbar_mute_dark_dis : R.drawable.tabbar_sound_dark_dis},
                new int[]{R.drawable.selector_tabbar_sound_dark},
                new int[]{R.drawable.selector_tabbar_mute_dark}, soundCheckBox);
    }

    private void startAlarmCountDown(long countDownMs, long period) {
        alarmCountDownTimer.configure(countDownMs, period);
        alarmCountDownTimer.start();
    }

    private void updatePresetState(boolean state, int id) {
        VmsUtils.setViewImages(
                state,
                new int[]{getTitleBarIcon(id, false)},
                new int[]{getTitleBarIcon(id, true)},
                new View[]{playIconView2});
        ViewUtils.setText(presetLabelView, getFeatureName(id));
        ViewUtils.setTextColor(presetLabelView, getResources().getColor(state
                ? R.color.white : R.color.light_gray_1_60));
    }

    private void setVolumeProgressLater(final VolumeSeekBar seekBar, final int progress) {
        // Posting defers the update to the bar's message queue on the UI thread, after work
        // already queued for that view.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
            }
        });
    }

    private void closeStaleDialogs(boolean closeAdd, boolean closeTip, boolean deleteConfirm) {
        PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
        if (f != null) {
            // An open preset fragment always leaves select mode. The flags decide only which
            // dialogs are dismissed.
            f.setSelectMode(false);
            if (closeTip) {
                f.dismissTipsDialog();
            }
        }
        SafeStateDialogFragment f2 = (PresetAddDialog) getSupportFragmentManager().findFragmentByTag(PresetAddDialog.TAG7);
        if (f2 != null && closeAdd) {
            f2.safeDismiss();
        }
        CustomLayoutDialog dialog = (CustomLayoutDialog) getSupportFragmentManager().findFragmentByTag("delete_preset_confirm_dialog");
        // The delete confirmation is dismissed only while it is visible.
        if (dialog != null && dialog.isVisible() && deleteConfirm) {
            dialog.safeDismiss();
        }
    }

    private void requestAudioVolume(DeviceBean db) {
        audioConfigRequestId = getDevContext().devReqGetAudioConfigVolume(db.getDeviceID());
        // A positive id means the request was issued. Anything else is an error code and is passed
        // straight to getErrorMessage.
        if (audioConfigRequestId > 0) {
            showPrivacyTip("");
        } else {
            showToast2(appContext.getErrorMessage(audioConfigRequestId));
        }
    }

    private void updateAlarmEndTime(long dueTs) {
        int windowIndex = windowController.getSelectedWindow();
        // The end time is in seconds and is stored against the device of the selected window.
        appContext.AppConfigUpdateManualAlarmCountDownEndTime(dueTs, windowController.getDeviceId(windowIndex));
    }

    @Override
    public void onZoomChanged(int multiple, float originX) {
        // Cancelling the pending hide keeps the label on screen while the zoom keeps changing. The
        // text has one decimal place, so 2.0 shows as "2.0x".
        mainHandler.removeCallbacks(hideZoomTextTask);
        if (isLandscape()) {
            ViewUtils.setVisibility(View.VISIBLE, new View[]{switchZoomTextView});
            ViewUtils.setText(switchZoomTextView, String.format("%.1fx", originX));
        } else {
            VideoCellView ptzCellView = pagerAdapter.getCellView(getPagePosition(getSelectedWindowIndex()));
            ViewUtils.setVisibility(View.VISIBLE, new View[]{ptzCellView.getSwitchZoomScaleTv()});
            ViewUtils.setText(ptzCellView.getSwitchZoomScaleTv(), String.format("%.1fx", originX));
        }
    }

    private void doPinchZoom(float scale) {
        FrameLayout v = pagerAdapter.getCellView(getPagePosition(getSelectedWindowIndex()));
        if (v == null) {
            return;
        }
        Rect bounds = new Rect();
        v.getGlobalVisibleRect(bounds);
        float interval = 25;
        // This is the centre of the cell's visible area in screen coordinates. For example, left 0
        // and right 1080 give centerX 540. Both fingers share centerY, so the pinch is purely
        // horizontal.
        int centerX = (bounds.left + bounds.right) / 2;
        int centerY = (bounds.top + bounds.bottom) / 2;
        int x1 = (int) (centerX - interval);
        int x2 = (int) (centerX + interval);
        // The span is how far each simulated finger moves outward, and the cast truncates toward
        // zero. With interval 25 and scale 2, the span is 25*2-25 = 25, so the fingers go from
        // centerX±25 to centerX±50. At scale 0.5 the span is (int)(-12.5) = -12, so the fingers
        // move inward to centerX±13. At scale 1 the span is 0 and no gesture is sent.
        int intervalSpan = (int) (interval * scale - interval);
        if (intervalSpan != 0) {
            int selectedWindowIndex = getSelectedWindowIndex();
            // The pointer-down at the base spread (index 0) has to be sent before the moved
            // positions (index 1). Swapping the two calls would reverse the direction of the zoom.
            windowController.doubleTouch(selectedWindowIndex, 0, x1, centerY, x2, centerY);
            windowController.doubleTouch(selectedWindowIndex, 1, x1 - intervalSpan, centerY, x2 + intervalSpan, centerY);
        }
    }

    private void handleZoomMultipleEvent(VMSAppEvent.AppEvent event) {
        // The id is reset before handling so that a repeated event with the same id is not
        // dispatched here again.
        pendingWindowIndex2 = -1;
        if (event.param0 == 0) {
            if (windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
                if (zoomMultipleBean != null) {
                    if (zoomMultipleBean.isNotHybridZoomRange()) {
                        zoomMultipleBean = getZoomMultipleBean();
                    } else {
                        // In a hybrid range, a multiple above the range maximum is carried over
                        // into the fresh bean. In every other case the fresh bean's own value is
                        // kept.
                        if (zoomMultipleBean.getZoomMultiple() > zoomMultipleBean.getZoomMultipleRangeMax()) {
                            float multiple = zoomMultipleBean.getZoomMultiple();
                            zoomMultipleBean = getZoomMultipleBean();
                            zoomMultipleBean.setZoomMultiple(multiple);
                        } else {
                            zoomMultipleBean = getZoomMultipleBean();
                        }
                    }
                } else {
                    zoomMultipleBean = getZoomMultipleBean();
                }
                refreshZoomSeekBar();
            }
        } else if (!windowController.isSharedDevice(getSelectedWindowIndex())) {
            showToast2(appContext.getErrorMessage(event.param1));
        }
    }

    private void updateZoomControls(boolean zoomEnabled, boolean showMultipleSeekBar) {
        VideoCellView cellView = pagerAdapter.getCellView(getPagePosition(getSelectedWindowIndex()));
        boolean deviceSupportPTZZoom = windowController.isDeviceSupportPTZZoom(getSelectedWindowIndex());
        boolean deviceSupportSwitchZoomMultiple = windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex());
        // Without a cell view only the landscape bar can be updated, so portrait does nothing
        // here.
        if (cellView == null) {
            if (DisplayUtils.isLandscape(getContext())) {
                updateZoomSeekBar(false);
            }
            return;
        }
        // A device without PTZ zoom never shows a multiple seek bar. Portrait only sets whether
        // zoom is enabled on the cell.
        if (!deviceSupportPTZZoom) {
            if (DisplayUtils.isLandscape(getContext())) {
                updateZoomSeekBar(false);
            } else {
                cellView.setPtzZoomEnabled(zoomEnabled);
                cellView.showMultipleZoomSeekBar(false, null);
            }
            return;
        }
        if (zoomMode) {
            if (isLandscape()) {
                if (deviceSupportSwitchZoomMultiple) {
                    // The landscape bar is shown only if it is hidden, it was asked for, and
                    // zoomMultipleSeekBarAllowed is set. The show animation is skipped while
                    // controlBarState is 1 or 2.
                    if (!isViewShowing(true, findViewById(R.id.zoom_multiple_seekbar)) && showMultipleSeekBar && zoomMultipleSeekBarAllowed) {
                        ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
                        int barState = controlBarState;
                        if (barState != 2 && barState != 1) {
                            showViews(true, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
                        }
                    }
                    if (isViewShowing(true, findViewById(R.id.zoom_multiple_seekbar)) && !showMultipleSeekBar) {
                        ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
                        hideView(true, findViewById(R.id.zoom_multiple_seekbar));
                    }
                    cellView.setPtzZoomEnabled(zoomEnabled);
                    cellView.showMultipleZoomSeekBar(false, null);
                }
            } else if (deviceSupportSwitchZoomMultiple) {
                if (!isViewShowing(false, cellView.getMultipleZoomSeekBar()) && showMultipleSeekBar) {
                    // In portrait the cell's own seek bar is used, and this layout is registered
                    // as its zoom listener. The listener is removed again when the bar is hidden.
                    cellView.showMultipleZoomSeekBar(true, this);
                    showViews(false, new View[]{cellView.getMultipleZoomSeekBar()});
                }
                if (isViewShowing(false, cellView.getMultipleZoomSeekBar()) && !showMultipleSeekBar) {
                    cellView.showMultipleZoomSeekBar(false, null);
                    hideView(false, cellView.getMultipleZoomSeekBar());
                }
                cellView.setPtzZoomEnabled(zoomEnabled);
            }
        } else if (deviceSupportSwitchZoomMultiple) {
            // Leaving zoom mode hides both the portrait and the landscape seek bars.
            cellView.showMultipleZoomSeekBar(false, null);
            hideView(false, cellView.getMultipleZoomSeekBar());
            ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
            hideView(true, findViewById(R.id.zoom_multiple_seekbar));
        }
    }

    private boolean isWindowIndexValid(int windowIndex) {
        return true;
    }

    private void refreshExtraViews() {}

    @Override
    public void onGifDecoded(GifDecodeBean gifDecodeBean) {

    }

    @Override
    protected void onSnapshotSaved(String snapshotID, int totalWindows) {

    }

    @Override
    protected void onRecordSaved(String recordID, int totalWindows) {

    }

    @Override
    public void onAnySelectedChanged(boolean anyPinned) {

    }

    @Override
    public void onSingleSelectedChanged(boolean single) {

    }

    class AppEventReceiver extends VideoLayout.AppEventListener {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            super.onEventMainThread(event);
            // Each field checked in this chain holds the id of the last request of one kind. The
            // first id that matches decides how the event is handled, so no event reaches more
            // than one branch.
            if (pendingCommands.containsKey(event.id)) {
                HandlerTask task = pendingCommands.get(event.id);
                int index = -1;
                // The reply may arrive after the windows have changed, so all 64 slots are scanned
                // for the one still showing the same device and channel. If none match, the
                // direction state is left unchanged.
                for (int i = 0; i < 64; i++) {
                    if (windowController.getDeviceId(i)
                            .equals(task.deviceId) &&
                            windowController.getChannelId(i) == task.channelId) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    JoyStick.JoyStickDirection direction = task.direction;
                    // The outcome is chosen by param0 together with the device code in lparam. One
                    // code marks the direction as limited, another shows a preview message, and
                    // success clears the limit.
                    if (event.param0 == 0) {
                        pagerAdapter.getCellView(getPagePosition(index))
                                .setDirectionLimited(direction, false);
                    } else if (event.param0 == -10 && event.lparam == -64304L) {
                        pagerAdapter.getCellView(getPagePosition(index))
                                .setDirectionLimited(direction, true);
                    } else if (event.param0 == -10 && event.lparam == -64303L) {
                        setPreviewFlag(appContext.getErrorMessage(event.param1), true);
                    }
                }
                Logger.debug(TAG9, new String(event.buffer));
                // The entry is removed whether or not a window matched, so every reply is handled
                // at most once.
                pendingCommands.remove(Integer.valueOf(event.id));
            } else if (lastPresetResult == event.id) {
                hidePreviewHint();
                final int currentSize = getPresetList().size();
                if (event.param0 == 0) {
                    PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
                    if (f != null) {
                        f.refreshPresets(true);
                    }
                    showToast2(getStringById(R.string.preview_preset_add_success));

                } else {
                    if (event.lparam == -64306L) {
                        if (windowController.isDeviceSupportPTZ(getSelectedWindowIndex())) {
                            // After this failure code the tour list is fetched again, but only
                            // while the preset count is below the limit for the device type: 276
                            // for PTZ devices, 8 otherwise.
                            if (currentSize < 276) {
                                getTourInfosFromDevice();
                            }
                        } else if (currentSize < 8) {
                            getTourInfosFromDevice();
                        }
                    }
                    showToast2(appContext.getErrorMessage(event.param1));
                }
                // The orientation listener is re-enabled 200 ms after the reply, on the looper of
                // the current thread, whether the result was success or failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orientationListener.enable();
                    }
                }, 200L);

            } else if (mainWindowIndex == event.id) {
                hidePreviewHint();
                if (event.param0 == 0) {
                    currentDeviceId = new String(event.buffer);
                    VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
                    // Because && binds tighter than ||, fisheye support counts only together with
                    // the smart message push capability. Whichever feature matches, a snapshot is
                    // taken only while playerStatus is 2.
                    if ((windowController.isDeviceSupportPassengerFlow(getSelectedWindowIndex())
                            || windowController.isDeviceSupportFisheye(getSelectedWindowIndex()) && getCurrentDeviceBean().isSupportSmartMsgPushCapability()
                            || windowController.isDeviceSupportGreeter(getSelectedWindowIndex())
                            || getCurrentDeviceBean().isSupportMotionDetSensibility())
                            && status.playerStatus == 2) {
                        windowController.snapshotSetting(getSelectedWindowIndex());
                    }
                } else {
                    showToast2(appContext.getErrorMessage(event.param1));
                }

            } else if (event.id == displayMode) {
                hidePreviewHint();
                if (event.param0 == 0) {
                    //开启喊话功能
                    int channelVoiceCallMode = windowController.getDeviceVoiceCallMode(getSelectedWindowIndex());
                    updateAudioMode(channelVoiceCallMode);
                    windowController.startMicrophone(getSelectedWindowIndex());
                    // Voice call mode 1 needs one extra operation after the microphone starts.
                    // Other modes only start the microphone.
                    if (channelVoiceCallMode == 1) {
                        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 140);
                    }
                } else {
                    showToast2(appContext.getErrorMessage(event.param1));
                }

            } else if (event.id == lensMaskRequestId) {
                hidePreviewHint();
                if (event.param0 != 0) {
                    showToast2(appContext.getErrorMessage(event.param1));
                }
            } else if (event.id == calibrateResultCode) {
                // The resetting flag and the icons are cleared on success and on failure alike, so
                // the reset control never stays stuck.
                motorResetting = false;
                if (isLandscape()) {
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_motor_reset_iv)});
                    ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_motor_resetting_iv)});
                } else {
                    PreviewCloudFragment fragment = (PreviewCloudFragment) getSupportFragmentManager().findFragmentByTag(PreviewCloudFragment.TAG);
                    if (fragment != null) {
                        fragment.showResetting(false);
                    }
                }
                if (event.param0 == 0) {
                    showToast2(getResources().getString(R.string.preview_motor_reset_success));
                } else {
                    showToast2(appContext.getErrorMessage(event.param1));
                }
            } else if (lastTourIndex == event.id || layoutWidthA == event.id) {
                hidePreviewHint();
                if (event.param0 != 0) {
                    showToast2(appContext.getErrorMessage(event.param1));
                } else {
                    PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
                    if (f != null) {
                        f.refreshPresets(true);
                    }
                }
            } else if (deviceInfoRequestId == event.id) {
                hidePreviewHint();
                if (event.param0 != 0) {
                    showToast2(appContext.getErrorMessage(event.param1));
                } else {
                    updateVolumeProgress(getCurrentDeviceBean());
                }
            } else if (audioConfigRequestId == event.id) {
                hidePreviewHint();
                if (event.param0 == 0) {
                    DeviceBean db = getCurrentDeviceBean();
                    updateVolumeAdjustButton(true, true);
                    updateVolumeLayout(db);
                    updateVolumeProgress(db);
                } else {
                    showToast2(appContext.getErrorMessage(event.param1));
                    // On failure the pending flag is cleared and the volume button is disabled. On
                    // success the button, layout and progress are all refreshed from the current
                    // device bean.
                    audioConfigPending = false;
                    updateVolumeAdjustButton(false, true);
                }
            } else if (event.id == alarmRequestId) {
                hidePreviewHint();
                if (event.param0 == 0) {
                    if (alarmCountDownActive) {
                        alarmCountDownTimer.cancel();
                        // Saving the current time as the end time records that no countdown is
                        // running any more.
                        updateAlarmEndTime(System.currentTimeMillis() / 1000L);

                        if (isLandscape()) {
                            alarmCheckBox.setChecked(false);
                            alarmCountDownText.setText("");
                        } else {
                            featureController.setFeatureLabel(15, true, false, "").refresh();
                        }
                    } else {
                        if (isLandscape()) {
                            alarmCheckBox.setChecked(true);
                            alarmCountDownText.setText(String.valueOf(event.param1));
                        } else {
                            featureController.setFeatureLabel(15, true, true, String.valueOf(event.param1)).refresh();
                        }
                        // The stored end time is in seconds, while the timer below takes
                        // milliseconds. For a reply of 30 the end time is now+30 s and the timer
                        // runs 30000 ms, ticking every 1000 ms.
                        updateAlarmEndTime(System.currentTimeMillis() / 1000L + event.param1);
                        startAlarmCountDown((long) (event.param1 * 1000), 1000L);
                    }
                    // The branches above read the old value of the flag, so it has to flip only
                    // after they run. A success while counting down stops the alarm, and any other
                    // success starts it.
                    alarmCountDownActive = !alarmCountDownActive;
                } else {
                    showToast2(appContext.getErrorMessage(event.param1));
                }
            } else if (presetUpdateRequestId == event.id) {
                hidePreviewHint();
                if (event.param0 == 0) {
                    PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
                    if (f != null) {
                        f.refreshPresets(false);
                        f.setSelectMode(false);
                    }
                } else {
                    showToast2(appContext.getErrorMessage(event.param1));
                }
            } else if (detailsRequestResult == event.id) {
                refreshWindow(event.param0 == 0);
                // The pending device id is cleared whatever the outcome, so no later event can
                // refresh the window for it.
                pendingDeviceId = "";
            } else if (event.id == forceCruiseFlagId) {
                handleSwitchZoomEvent(event);
            } else if (event.id == pendingWindowIndex2) {
                handleZoomMultipleEvent(event);
            }
        }
    }

    /**
     * Both flags default to false when a constructor leaves them out.
     */
    class BooleanPair {
        public BooleanPair(boolean bEnble, boolean bChecked) {
            this.enabled = bEnble;
            this.checked = bChecked;
        }

        public BooleanPair() {
        }

        public BooleanPair(boolean bEnble) {
            this.enabled = bEnble;
        }

        boolean enabled = false;
        boolean checked = false;
    }

    /**
     * Holds what a command was sent for, so its reply can be matched to a window even after the
     * selection has changed.
     */
    private class HandlerTask {
        String deviceId;
        int channelId;
        JoyStick.JoyStickDirection direction;

        public HandlerTask(String deviceId, int channelId, JoyStick.JoyStickDirection direction) {
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.direction = direction;
        }
    }

    // Switches the voice output of the selected window when the headset "state" extra changes.
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the state extra are ignored. Only states 0 and 1 switch the
            // output, and any other value changes nothing.
            if (!intent.hasExtra("state")) {
                return;
            }
            if (intent.getIntExtra("state", 0) == 0) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 143);
            } else if (intent.getIntExtra("state", 0) == 1) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 142);
            }
        }

    }
}
