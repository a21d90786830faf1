/*
 * Runs a live video preview screen: a pager of video cells with a tab bar, feature controls and
 * slide-in panels for talk, motor, focusing, fish-eye and More, each in a portrait and a landscape
 * form. Clicks, joystick moves and button presses become windowController operations or device
 * requests, and the returned ids are kept in fields so AppEventReceiver can match each incoming
 * event to its request. Player, talk, record and volume callbacks decide which controls are
 * enabled, while refreshWindowViews decides which controls exist for the selected device.
 * optionMode names the open panel and switchOptionMode changes it. initArgs runs once, and
 * initViews rebinds every view field on each call.
 */
package com.jaltatia.vms.ui.preview;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import com.jaltatia.foundation.dialog.SafeStateDialogFragment;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.PtzZoomMultipleBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.AnimationController;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.CountdownTimer;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.VideoPagerAdapter;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.common.gif.GifDecodeThread;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.album.AlbumActivity;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.common.ViewConvertListener;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.ui.fish.FishFragment;
import com.jaltatia.vms.ui.fish.FishTopMountedFragment;
import com.jaltatia.vms.ui.fish.FishWallMountedFragment;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.playback.PlaybackActivity;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import lib.base.util.AnimationUtil;

public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener, FeatureController.DrawListener,
        PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener,
        DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener,
        PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {


    /**
     * Remembers which device, channel and joystick direction a motor request was sent for.
     * sendMotorCommand stores one in pendingCommands under the request id. When the answer
     * arrives, AppEventReceiver uses it to find the window showing that device and channel and
     * sets the edge hint on that cell.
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

    // 耳机插拔广播
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        /**
         * Reacts to the headset plug broadcast. A "state" extra of 0 (unplugged) sends operation
         * 143 to the selected window, and 1 (plugged) sends operation 142. Intents without the
         * extra, or with any other value, are ignored. initArgs registers the receiver and
         * onDestroyLayout unregisters it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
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

    /**
     * Carries the enabled and checked flags for one control into updateTabbarIcons and
     * updateFeatureControllerIcons. The no-argument form means disabled and unchecked. The
     * one-argument form leaves checked false, so new BooleanPair(true) is an enabled, unchecked
     * control.
     */
    class BooleanPair {
        boolean enabled = false;
        boolean checked = false;

        //two flags enabled and checked
        public BooleanPair(boolean enabled, boolean checked) {
            this.enabled = enabled;
            this.checked = checked;
        }

        public BooleanPair(boolean enabled) {
            this.enabled = enabled;
        }

        public BooleanPair() {
        }
    }

    public static final String TAG = PreviewLayout.class.getSimpleName();
    private TPSettingCheckBox alarmCheckBox;
    private int cruiseTab;
    private View cruisePresetView;
    private int cloudTab;
    private ImageView moreButton;
    private ImageView chartButton;
    private ImageView cloudButton;
    private RecyclerView monitorRecyclerView;
    private ImageView focusButton;
    private PreviewMonitorAdapter monitorAdapter;
    private ImageView cruiseIconView;
    private View fragmentContainer;
    private TextView fisheyeTv;
    private View controlPanelView;
    private AutoScrollView scrollView;
    private List<MonitorDeviceBean> monitorDevices;
    private View scrollFillView;
    private DeviceListViewModel deviceListViewModel;
    private int scrollOffset;
    private ViewGroup fisheyeView;
    private ViewGroup concealableTabBarLayout;
    private ViewGroup bottomBarContainer;
    private ImageView ptzLandView;
    private TextView audioNoticeTv;
    private FeatureController featureController;
    private View cloudPanelView;
    private ImageView recordIconView;
    private ImageView qualityIconView;
    private TouchButton halfDuplexButton;
    private TextView countDownView;
    private View cruiseTabLayout;
    private View cloudTabLayout;
    private int pendingWindowIndex;
    private View presetTabLayout;
    private int calibrateRequestId;
    private JoyStick joyStick;
    private int detailsRequestId;
    private ImageView switchToPortIv;
    private int lensMaskRequestId;
    private ImageView audioIconView;
    /**
     * Request id shared by the microphone and speaker volume writes, so only the bar that settled
     * last is matched when an answer arrives. A successful answer reloads both bars from the
     * device bean.
     */
    private int deviceInfoRequestId;
    private ImageView playIconView;
    /**
     * Request id of the latest manual alarm start or stop. toggleManualAlarm treats a value above
     * REQ_SUCCESS as sent, and AppEventReceiver applies the result only to an event carrying this
     * id.
     */
    private int alarmRequestId;
    private TextView presetLabelView;
    /**
     * Request id of the latest tour-info load. A negative value is an error code. The answer is
     * handled in the same AppEventReceiver branch as lastTourIndex.
     */
    private int tourInfosRequestId;
    private TextView presetNameView;
    /**
     * Request id of the volume read started by the volume adjust button. A successful answer opens
     * the volume rows, and a failure clears audioConfigPending.
     */
    private int audioConfigRequestId;
    private TextView alarmCountDownText;
    private int presetRequestId;
    private VolumeSeekBar speakerSeekBar;
    private int upgradeRequestId;
    private VolumeSeekBar microphoneSeekBar;
    private int mainWindowIndex;
    private PreviewInfoListCardLayout infoListCard;
    private View alarmLayout;
    /**
     * Flipped by each click on the volume adjust button. True means this click asked the device
     * for its volume settings; false means the rows are being closed.
     */
    private boolean volumeAdjusting;
    private GifDecodeThread gifDecodeThread;
    /**
     * Queue shared by gifDecodeThread, which consumes it, and the cloud-storage info card, which
     * receives it in updateInfoCard. It is created in initArgs and dropped in onDestroyLayout
     * after the thread is interrupted.
     */
    private UniqueDeque<GifDecodeBean> gifQueue;
    private PreviewStateHolder stateHolder;
    private String currentDeviceId;
    private HeadsetPlugReceiver headsetReceiver;
    private String presetPicture;
    private com.jaltatia.vms.common.CommonController commonController;
    private String presetName;
    private int displayMode;
    private ImageView motorIconView;
    /**
     * True while the selected device's stored manual-alarm end time lies in the future. It is
     * re-read on resume and in portrait refreshes, flipped after each successful start or stop
     * answer, and cleared when the countdown finishes.
     */
    private boolean alarmCountDownActive;
    private ImageView addPresetIv;
    private View audioLayout;
    private TPSettingCheckBox playCheckBox, soundCheckBox, qualityCheckBox, recordCheckBox, cruiseCheckBox, coverCheckBox, audioModeCheckBox;
    private View guideView;
    private TPSettingCheckBox snapshotCheckBox;
    /**
     * Holds the request id returned by requestPresets. AppEventReceiver refreshes the preset
     * fragment when an event with this id succeeds.
     */
    private int lastTourIndex;
    private TPSettingCheckBox audioCheckBox;
    private String lastDeviceId;
    private TPSettingCheckBox motorCheckBox;
    /**
     * Tells updateVolumeLayout whether the volume rows animate in (true) or out (false).
     * updateVolumeControls and a failed volume read reset it to false. onTalkStatusChanged passes
     * it as the active flag whenever it redraws the volume button.
     */
    private boolean audioConfigPending;
    private MultipleZoomSeekBar zoomSeekBar;
    private TextView switchZoomTextView;
    private TPSettingCheckBox chartCheckBox;
    /**
     * Cached PTZ zoom state for the selected device. handleZoomMultiple and
     * handleZoomMultipleEvent may store in it a zoom above the bean's range maximum, so it can
     * differ from a fresh getZoomMultipleBean(). refreshZoomSeekBar reads it and needs it
     * non-null.
     */
    private PtzZoomMultipleBean zoomMultipleBean;
    private TPSettingCheckBox focusingCheckBox;
    /**
     * Set when loadPreviewConfig finds the device in no window yet. The next portrait
     * refreshWindowViews clears it and reloads the info card with the init flag.
     */
    private boolean deviceSwitched;

    /**
     * Motor request ids awaiting an answer, each mapped to what was sent. AppEventReceiver removes
     * an entry when its answer arrives, and cancelHandlerTasks cancels and clears all of them when
     * a long press ends.
     */
    private HashMap<Integer, HandlerTask> pendingCommands = new HashMap<>();
    /**
     * True after the motor panel's slide animation has reached its end value and reversed; each
     * completed slide flips it. onSelectModeChanged and applyTourIconState read it, and
     * resetMotorLayout and initViews set it back to false.
     */
    private boolean fisheyeHidden = false;
    /**
     * Set true only around the refreshWindowViews call inside refreshWindow. This keeps that
     * nested refresh from starting another device details request while the current answer is
     * being applied.
     */
    private boolean deviceRequested = false;

    /**
     * Main-looper handler that posts and removes hideZoomTextTask, so onPauseLayout and a new zoom
     * change can cancel a pending hide.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 隐藏变焦倍数提示
    private Runnable hideZoomTextTask = new Runnable() {
        @Override
        public void run() {
            // Posted 1500 ms after a zoom settles, and removed on every new zoom change and on
            // pause. It hides the label where onZoomChanged showed it: the shared text view in
            // landscape, or the selected cell's own label in portrait. A missing cell is skipped.
            if (PreviewLayout.this.isLandscape()) {
                ViewUtils.setViewVisibility(GONE, new View[]{PreviewLayout.this.switchZoomTextView});
            } else {
                VideoCellView cell = pagerAdapter.getCell(windowToCellIndex(getSelectedWindowIndex()));
                if (cell != null) {
                    ViewUtils.setViewVisibility(GONE, new View[]{cell.getSwitchZoomScaleTv()});
                }
            }
        }
    };

    public static final String TAG9 = PreviewLayout.class.getSimpleName();
    /**
     * Slide animator for the motor panel. initViews builds it once with its listener. Later calls
     * only pause it, point it at the newly inflated container and reset its range, so the listener
     * and the direction state survive orientation changes.
     */
    private ConstraintSlideAnimator cruiseController;
    private RecyclerView historyRecyclerView;
    private PreviewMonitorAdapter adapter;
    private DeviceListViewModel deviceListAdapter;
    private int ptzStatusRequestId;
    private boolean forceCruiseFlag;

    private static final int REQ_SUCCESS = 0x00;
    private CountdownTimer alarmCountDownTimer;

    // 竖屏下上一次刷新功能栏时选中的窗口
    private int presetIndex = 0;
    /**
     * Holds the request id, or an error value, from the latest device details request.
     * AppEventReceiver matches it and calls refreshWindow with the result. initArgs starts it at
     * REQ_SUCCESS.
     */
    private int detailsRequestResult;

    /**
     * -1 while no PTZ status request is outstanding. refreshPtzStatus sets it to the new id,
     * refreshWindowViews asks again only while it is negative, and handleZoomMultipleEvent resets
     * it to -1 when the answer arrives. Together these keep at most one status request in flight.
     */
    private int pendingPtzStatusRequestId;
    private ImageView focusIconView;
    private View indicatorView;
    private View previewToolbarView;
    private View zoomControlView;
    private View cruisePanelView;
    /**
     * True from a sent manual calibration until its answer arrives. createCloudFragment passes it
     * on, so a cloud fragment built meanwhile starts in the resetting state.
     */
    private boolean motorResetting;
    /**
     * Search text returned from the tree screen. createSearchResultFragment reads it, so it must
     * be set before onCruiseTouch(7) builds that fragment.
     */
    private String searchInputText;
    private ImageView closeView;
    private TPSettingCheckBox audioCheckBox2;
    private TPSettingCheckBox audioCheckBox3;
    private ImageView fishModeIconView;
    private View envTabLayout;
    private View zoomTabLayout;
    private View diagnosticTabLayout;
    private int layoutWidthA;
    private int currentPage2;

    /**
     * Share of the screen width the portrait tool list scrolls to when a fragment covers the
     * video. On a 1080 px wide screen, 1080 × 0.4375 = 472.5, cast to 472 px. initViews uses the
     * same factor as a literal.
     */
    private static final float NORMAL_PERCENT = 0.4375f;
    private boolean isAnimating = false;
    private boolean isDeviceSwitched;
    private View cloudTabLayout2;
    private int switchZoomRequestId;
    private int calibrateResultCode;
    private int deviceRequestId;
    private int modifyPresetRequestId;
    private ImageView snapshotButton;
    private ImageView vadButton;
    /**
     * Request id of the latest add-preset request. A positive value means sent. Its answer
     * refreshes the preset list and re-enables orientation changes.
     */
    private int presetAddReqId;
    private int pendingMode;
    private String password;
    private int forceCruiseFlagId;
    private int lastPresetResult;
    private int presetUpdateRequestId;
    private PreviewInfoListCardLayout infoListCardLayout;
    private String pendingDeviceId;
    private TPSettingCheckBox optionCheckBox;
    private TPSettingCheckBox extraOptionCheckBox;
    /**
     * updateZoomControls adds the shared landscape zoom bar only while this is true.
     */
    private boolean zoomMultipleSeekBarAllowed;

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the add-preset dialog under its tag in the fragment manager. No fragment, or a
     * fragment of another type under that tag, gives null. onAppCloudSnapshot and addPreset use it
     * to reach the open dialog.
     */
    private PresetAddDialog getPresetAddDialog() {
        Fragment fmt = getSupportFragmentManager().findFragmentByTag(PresetAddDialog.TAG);
        if (fmt != null && fmt instanceof PresetAddDialog) {
            return (PresetAddDialog) fmt;
        } else {
            return null;
        }
    }

    /**
     * 获取手动报警剩余倒计时
     *
     * @return 剩余秒数
     */
    private long getRemainCountDownTimeInSeconds() {
        // The stored end time and the current time are both whole seconds, so the difference is
        // the seconds left: an end of 1000 with the clock at 970 gives 30. A past end time gives a
        // negative value. Both callers check isManualAlarmCountingDown first, so they only use
        // positive results.
        long endTime;
        long remainCountDownTime;
        int index = windowController.getSelectedWindow();
        endTime = appContext.AppConfigGetManualAlarmCountDownEndTime(windowController.getDeviceId(index));
        remainCountDownTime = endTime - System.currentTimeMillis() / 1000L;
        return remainCountDownTime; // 手动报警结束时间与当前时间的时间差
    }

    private void getTourInfosFromDevice() {
        // A negative id is an error code and is shown as a toast. Zero or more shows the spinner
        // until AppEventReceiver sees the answer under tourInfosRequestId and hides it.
        this.tourInfosRequestId = getDevContext().devReqLoadTourInfos(windowController.getDeviceId(getSelectedWindowIndex()), windowController.getChannelId(getSelectedWindowIndex()));
        int requestId = this.tourInfosRequestId;
        if (requestId < 0) {
            showToast(appContext.getErrorMessage(requestId));
        } else {
            showLoading((String) null);
        }
    }

    private PtzZoomMultipleBean getZoomMultipleBean() {
        // Asks appContext on each call instead of reading zoomMultipleBean. handleZoomMultiple and
        // the event handlers compare this fresh result with the cached one.
        return appContext.devGetPtzZoomMultipleBean(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    @Override
    protected VMSAppEvent.AppEventHandler getAppHandler() {
        // Creates the receiver on the first call and returns the same instance afterwards, so
        // repeated calls yield one AppEventReceiver.
        if (appEventListener == null) {
            appEventListener = new AppEventReceiver();
        }
        return appEventListener;
    }

    public List<PresetBean> getPresetList() {
        // Reads the selected window's presets from the device context, passing the fish-eye flag
        // along with device and channel. AppEventReceiver uses the list size after a failed add.
        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());
        int channelId = windowController.getChannelId(getSelectedWindowIndex());
        boolean deviceSupportFisheye = windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        return getDevContext().devOnGetAllPreset(deviceId, channelId, deviceSupportFisheye);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id. The nested switches act as one dispatch split into
        // levels, and each default falls through to the next level. Window, device, channel,
        // preset fragment and player status are read for the selected window before the switch. A
        // second switch afterwards calls scheduleHideIndicators again for a set of playback
        // buttons.
        int selectedWindowIndex = getSelectedWindowIndex();
        String deviceId = windowController.getDeviceId(selectedWindowIndex);
        int channelId = windowController.getChannelId(selectedWindowIndex);
        PreviewPresetFragment presetFragment = (PreviewPresetFragment) getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(1));
        VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(selectedWindowIndex, false);
        int id = view.getId();
        switch (id) {
            // The bar icon and its copy in the landscape More panel both toggle the manual alarm.
            case com.jaltatia.vms.R.id.feature_controller_alarm_at_more_iv_land:
            case com.jaltatia.vms.R.id.feature_controller_alarm_iv_land:
                toggleManualAlarm();
                break;
            case com.jaltatia.vms.R.id.preview_adjust_volume_btn:
                {
                    // The XOR flips the flag on each click. Turning it on asks the device for its
                    // volume settings, and the answer in AppEventReceiver draws the rows. Turning
                    // it off resets the button icon and lets updateVolumeLayout close the rows.
                    volumeAdjusting ^= true;
                    DeviceBean bean = getCurrentDeviceBean();
                    if (volumeAdjusting) {
                        requestAudioVolume(bean);
                        break;
                    }
                    updateVolumeAdjustButton(false, true);
                    updateVolumeLayout(bean);
                    break;
                }
            case com.jaltatia.vms.R.id.preview_audio_pack_up_iv:
                // Closes the talk panel through mode 0 first, then sends operation 139 to the
                // selected window.
                switchOptionMode(0);
                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                break;
            case com.jaltatia.vms.R.id.preview_focusing_container:
            case com.jaltatia.vms.R.id.preview_focusing_pack_up_iv:
                switchOptionMode(0);
                break;
            case com.jaltatia.vms.R.id.preview_goto_monitor_list_view:
                // Copies the producer's page mode and region into the fields before opening
                // fragment 6, because createOrganizationTreeFragment builds the tree fragment from
                // those two fields.
                pageMode = PreviewProducer.Companion.getInstance().getRegionFrom();
                region = PreviewProducer.Companion.getInstance().getVmsRegion();
                onCruiseTouch(6);
                break;
            case com.jaltatia.vms.R.id.preview_goto_playback_layout:
                // -1 means no window is selected, so playback opens only for a real window.
                if (selectedWindowIndex != -1) {
                    openPlayback();
                }
                break;
            case com.jaltatia.vms.R.id.preview_guide_add_device_shadow_layout:
                // Dismissing a guide stores its key as seen. The next guide is requested only when
                // no guide overlay is still visible and some guide key is still unseen, so the
                // steps appear one at a time.
                hideGuide("spk_preview_add_device_guide", true, new View[]{view});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_guide_add_preset_layout:
                ViewUtils.setViewVisibility(GONE, new View[]{view});
                break;
            case com.jaltatia.vms.R.id.preview_guide_fish_gesture_known_tv:
                hideGuide("spk_preview_fish_gesture_guide", true, new View[]{tabView});
                break;
            case com.jaltatia.vms.R.id.preview_guide_known_tv:
                // Once the fish-eye overview guide is acknowledged, its views are hidden and the
                // fish-eye gesture guide follows at once.
                hideGuide("spk_preview_fish_guide", true,
                        new View[]{settingGuideView, findViewById(com.jaltatia.vms.R.id.preview_guide_one_screen_icon_iv),
                        findViewById(com.jaltatia.vms.R.id.preview_guide_switch_window_text_iv)});
                showGuide("spk_preview_fish_gesture_guide", new View[]{tabView});
                break;
            case com.jaltatia.vms.R.id.preview_guide_scroll_page_shadow_layout:
                hideGuide("spk_preview_scroll_page_guide", true, new View[]{view});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_guide_switch_window_shadow_layout:
                hideGuide("spk_preview_switch_window_guide", true,
                        new View[]{view, findViewById(com.jaltatia.vms.R.id.preview_guide_switch_window_layout)});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_motor_add_preset_iv:
                {
                    // The dialog is shown first and the snapshot is requested afterwards. The
                    // snapshot URL later arrives in onAppCloudSnapshot, which finds this dialog by
                    // its tag. Fish-eye devices use their own snapshot call.
                    String defaultName = getResources().getString(com.jaltatia.vms.R.string.dialog_preset_name);
                    PresetAddDialog.newInstance(getString(com.jaltatia.vms.R.string.preview_preset_add_tips_title), deviceId,
                            selectedWindowIndex, channelId, defaultName, windowController.isDeviceSupportFisheye(getSelectedWindowIndex()))
                            .setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                        @Override
                        public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                            // Name and picture are kept in fields because, for fish-eye devices,
                            // the add finishes later in onFishEyeModeChanged, which reads them
                            // back. handleDeviceOperation receives the name where it declares
                            // startTime and the URI where it declares endTime. They reach
                            // devReqAddPreset in the same order onFishEyeModeChanged uses.
                            PresetAddDialog presetAddDialog = (PresetAddDialog) dialog;
                            PreviewLayout.this.presetPicture = presetAddDialog.getSnapshotUri();
                            PreviewLayout.this.presetName = presetAddDialog.getInputName();
                            PreviewLayout.this.handleDeviceOperation(presetAddDialog.getDeviceId(), presetAddDialog.getInputName(),
                                    presetAddDialog.getSnapshotUri(), presetAddDialog.getChannelId());
                        }
                    }).show(getSupportFragmentManager(), PresetAddDialog.TAG);
                    if (windowController.isDeviceSupportFisheye(selectedWindowIndex)) {
                        windowController.snapshotFishEyePreset(selectedWindowIndex);
                        break;
                    }
                    windowController.snapshotPreset(selectedWindowIndex);
                    break;
                }
            case com.jaltatia.vms.R.id.preview_motor_pack_up_iv:
                switchOptionMode(0);
                break;
            case com.jaltatia.vms.R.id.preview_motor_reset_iv:
                onMotorReset();
                break;
            case com.jaltatia.vms.R.id.preview_motor_tab_cloud_layout:
                // setActiveTab is called only for a tab that is not already the active one.
                if (activeTab != 0) {
                    setActiveTab(0, true);
                }
                break;
            case com.jaltatia.vms.R.id.preview_motor_tab_cruise_layout:
                if (activeTab != 5) {
                    setActiveTab(5, true);
                }
                break;
            case com.jaltatia.vms.R.id.preview_motor_tab_preset_layout:
                if (activeTab != 1) {
                    setActiveTab(1, true);
                }
                break;
            case com.jaltatia.vms.R.id.preview_preset_rename:
                // When the preset fragment is absent, null reaches showPresetDialog, whose confirm
                // then only shows the failure text.
                showPresetDialog(presetFragment != null ? presetFragment.getSingleSelectedPreset() : null);
                break;
            case com.jaltatia.vms.R.id.preview_tool_list_guide_layout:
                hideGuide("spk_preview_scrollbar_guide", true, new View[]{view});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_vad_iv:
                // Closes the panel, then sends operations 141, 45 with value 100, and 139 to the
                // selected window, in that order.
                switchOptionMode(0);
                windowController.doOperation(new int[]{selectedWindowIndex}, 141);
                windowController.doOperation(new int[]{selectedWindowIndex}, 45, 100, -1, -1L);
                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                break;
            case com.jaltatia.vms.R.id.tab_bar_play_iv:
                // Acts only on an occupied window. Status 2 sends operation 1 and then 139, and a
                // cruising window also gets setCruise(1). Status 3 sends operation 2. Any other
                // status does nothing.
                if (windowController.isWindowOccupied(selectedWindowIndex)) {
                    int status = playerStatus.playerStatus;
                    if (2 == status) {
                        windowController.doOperation(new int[]{selectedWindowIndex}, 1);
                        windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                        if (playerStatus.isCruising) {
                            setCruise(1);
                        }
                        break;
                    }
                    if (3 == status) {
                        windowController.doOperation(new int[]{selectedWindowIndex}, 2);
                    }
                }
                break;
            case com.jaltatia.vms.R.id.tab_bar_sound_iv:
                {
                    // A volume of exactly 0 sends operation 18 with 10, and any positive volume
                    // sends it with 0, so each click switches between the two. A negative volume
                    // does nothing.
                    float volume = windowController.getPlayerStatus(selectedWindowIndex, false).playVolume;
                    if (volume == 0.0F) {
                        windowController.doOperation(new int[]{selectedWindowIndex}, 18, 10, -1, -1L);
                        break;
                    }
                    if (volume > 0.0F) {
                        windowController.doOperation(new int[]{selectedWindowIndex}, 18, 0, -1, -1L);
                    }
                    break;
                }
            case com.jaltatia.vms.R.id.title_bar_fish_layout:
                switchOptionMode(6);
                break;
            default:
                // Ids not matched above continue through the nested default branches.
                switch (id) {
                    case com.jaltatia.vms.R.id.feature_controller_audio_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_audio_iv_land:
                        requestMicrophonePermission();
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_chart_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_chart_iv_land:
                        handleChartClick();
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_cover_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_cover_iv_land:
                        // Requests the opposite of the current lens mask state. Only a positive id
                        // shows the spinner, with the disabling text when the mask is currently
                        // on. A failed send shows nothing here.
                        lensMaskRequestId = getDevContext()
                                .devReqSetLensMask(deviceId, windowController.getChannelId(getSelectedWindowIndex()),
                                !playerStatus.lensMaskEnabled);
                        if (lensMaskRequestId > 0) {
                            showLoading(getString(playerStatus.lensMaskEnabled ? com.jaltatia.vms.R.string.preview_disable_lens_mask_loading
                                    : com.jaltatia.vms.R.string.preview_enable_lens_mask_loading));
                        }
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_cruise_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_cruise_iv_land:
                        // An occupied window that is cruising gets setCruise(1); any other
                        // occupied window gets setCruise(0). An empty window is ignored.
                        if (windowController.isWindowOccupied(selectedWindowIndex)) {
                            if (playerStatus.isCruising) {
                                setCruise(1);
                            } else {
                                setCruise(0);
                            }
                        }
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_focusing_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_focusing_iv_land:
                        switchOptionMode(7);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_more_iv_land:
                        switchOptionMode(5);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_motor_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_motor_iv_land:
                        switchOptionMode(2);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_record_iv_land:
                        // recordStatus 1 sends operation 8, and anything else sends operation 7,
                        // so one button serves both states.
                        if (playerStatus.recordStatus == 1) {
                            windowController.doOperation(new int[]{selectedWindowIndex}, 8);
                            break;
                        }
                        windowController.doOperation(new int[]{selectedWindowIndex}, 7);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_snapshot_iv_land:
                        {
                            // Plays sound 1 from soundPool at full left and right volume, with no
                            // loop and normal rate, before taking a normal snapshot of the
                            // selected window.
                            soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
                            windowController.snapshotNormal(selectedWindowIndex);
                            break;
                        }
                    default:
                        switch (id) {
                            case com.jaltatia.vms.R.id.preview_preset_complete:
                                // Restores the tab row first, then takes the preset fragment out
                                // of select mode.
                                onSelectModeChanged(false);
                                if (presetFragment != null) {
                                    presetFragment.exitSelectMode();
                                }
                                break;
                            case com.jaltatia.vms.R.id.preview_preset_delete:
                                if (presetFragment != null) {
                                    // Disables orientationListener while the confirmation sheet is
                                    // up. The sheet's text shows the number of selected presets,
                                    // and its confirm deletes all of them and then dismisses the
                                    // sheet.
                                    orientationListener.disable();
                                    CustomLayoutDialog dialog = CustomLayoutDialog.newInstance();
                                    dialog.setLayoutId(com.jaltatia.vms.R.layout.preview_delete_preset_confirm)
                                            .setConvertListener(new ViewConvertListener() {
                                        @Override
                                        public void convertView(ViewHolder holder, BaseCustomLayoutDialog baseDialog) {
                                            holder.setText(com.jaltatia.vms.R.id.preview_delete_confirm_tv,
                                                    PreviewLayout.this.getResources()
                                                    .getString(com.jaltatia.vms.R.string.preview_delete_preset_confirm,
                                                    Integer.valueOf(presetFragment.getSelectedCount())));
                                            holder.setOnClickListener(com.jaltatia.vms.R.id.preview_delete_confirm_layout,
                                                    new View.OnClickListener() {
                                                @Override
                                                public void onClick(View confirmView) {
                                                    presetFragment.deleteSelectedPresets();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }).setDimAmount(0.4F).setShowBottom(true).show(getSupportFragmentManager(), "delete_preset_confirm_dialog");
                                }
                                break;
                            default:
                                switch (id) {
                                    case com.jaltatia.vms.R.id.preview_switch_audio_mode_iv:
                                        {
                                            int voiceCallMode;
                                            // Reads the current voice call mode as 0 or 1; any
                                            // value other than 1 counts as 0.
                                            if (windowController.getDeviceVoiceCallMode(selectedWindowIndex) == 1) {
                                                voiceCallMode = 1;
                                            } else {
                                                voiceCallMode = 0;
                                            }
                                            if (voiceCallMode != 0) {
                                                windowController.doOperation(new int[]{selectedWindowIndex}, 141);
                                                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                                            } else {
                                                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                                            }
                                            // 在两种对讲模式间切换
                                            int newMode = voiceCallMode ^ 1;
                                            // XOR maps 1 to 0 and 0 to 1. If setting the new mode
                                            // returns a negative value, a failure toast shows and
                                            // nothing else changes. Otherwise the icons follow the
                                            // new mode, the microphone restarts, and mode 1 also
                                            // sends operation 140.
                                            if (getDevContext().devSetVoiceCallMode(deviceId, newMode) < 0) {
                                                showToast(getString(com.jaltatia.vms.R.string.audio_switch_failure));
                                                break;
                                            }
                                            updateAudioMode(newMode);
                                            windowController.startMicrophone(getSelectedWindowIndex());
                                            if (newMode == 1) {
                                                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 140);
                                            }
                                            break;
                                        }
                                    case com.jaltatia.vms.R.id.preview_switch_to_port_iv:
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        break;
                                    default:
                                        switch (id) {
                                            case com.jaltatia.vms.R.id.tab_bar_switch_orientation_iv:
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                break;
                                            case com.jaltatia.vms.R.id.tab_bar_switch_quality_iv:
                                                {
                                                    VMSAppConstants.PlayerAllStatus currentStatus = windowController.getPlayerStatus(selectedWindowIndex,
                                                            false);
                                                    int quality;
                                                    // Picks the target quality. With the minorStream
                                                    // permission and quality 0 it requests 1. Every
                                                    // other case requests 0, with a toast only when
                                                    // majorStream is held and quality was 1. For
                                                    // example, quality 0 without minorStream requests 0
                                                    // again with no toast.
                                                    if (hasPermission("minorStream") && currentStatus.quality == 0) {
                                                        showToast(getString(com.jaltatia.vms.R.string.preview_quality_to_fluency), 2000);
                                                        quality = 1;
                                                    } else {
                                                        if (hasPermission("majorStream") && currentStatus.quality == 1) {
                                                            showToast(getString(com.jaltatia.vms.R.string.preview_quality_to_clear), 2000);
                                                        }
                                                        quality = 0;
                                                    }
                                                    windowController.doOperation(new int[]{selectedWindowIndex}, 6, quality, -1, -1L, null);
                                                    break;
                                                }
                                            default:
                                                switch (id) {
                                                    case com.jaltatia.vms.R.id.tab_bar_switch_window_iv:
                                                    case com.jaltatia.vms.R.id.tab_bar_switch_window_tv:
                                                        // isSingleWindow still holds the old value here, so
                                                        // the text shows the new mode while the branches
                                                        // test the old one. Leaving multi-window sets a 1×1
                                                        // grid over 64 cells, or over the shared channel
                                                        // count. Leaving single-window sets a 2×2 grid over
                                                        // 64 cells and may show the add-device guide.
                                                        switchWindowCheckBox.toggle();
                                                        updateWindowModeText(!isSingleWindow);
                                                        if (!isSingleWindow) {
                                                            if (hasShareInfo()) {
                                                                setVideoGridSpec(windowController.getValidChannelNum(shareInfoId), 1, 1, true);
                                                            } else {
                                                                setVideoGridSpec(64, 1, 1, true);
                                                            }
                                                        } else {
                                                            setVideoGridSpec(64, 2, 2, true);
                                                            if (layoutAddDeviceGuide()) {
                                                                showGuide("spk_preview_add_device_guide", new View[]{addDeviceGuideView});
                                                            }
                                                        }
                                                        if (!isSecondaryViewVisible()) {
                                                            updateSecondaryViews();
                                                        }
                                                        break;
                                                    default:
                                                        switch (id) {
                                                            case com.jaltatia.vms.R.id.video_indicator_next_page_iv:
                                                                // The page buttons move one page at a time and stop
                                                                // at the first and last page of the pager adapter.
                                                                if (currentPage < pagerAdapter.getPageCount() - 1) {
                                                                    videoPager.setCurrentItem(currentPage + 1);
                                                                }
                                                                break;
                                                            case com.jaltatia.vms.R.id.video_indicator_previous_page_iv:
                                                                {
                                                                    int page = currentPage;
                                                                    if (page > 0) {
                                                                        videoPager.setCurrentItem(page - 1);
                                                                    }
                                                                    break;
                                                                }
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
                break;
        }
        // After these playback and fish-eye buttons, scheduleHideIndicators is called again.
        switch (view.getId()) {
            case com.jaltatia.vms.R.id.feature_controller_record_iv_land:
            case com.jaltatia.vms.R.id.feature_controller_snapshot_iv_land:
            case com.jaltatia.vms.R.id.tab_bar_play_iv:
            case com.jaltatia.vms.R.id.tab_bar_sound_iv:
            case com.jaltatia.vms.R.id.tab_bar_switch_quality_iv:
            case com.jaltatia.vms.R.id.tab_bar_switch_window_iv:
            case com.jaltatia.vms.R.id.title_bar_fish_layout:
                scheduleHideIndicators();
                break;
            default:
                break;
        }
        view.getId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views are inflated per orientation, so fragments bound to the old views are removed and
        // initViews rebuilds everything before any state is reapplied.
        removeAllFragments();
        initViews();
        refreshNavigationState();
        // A tree or search fragment that was open before the change is reopened as fragment 6,
        // using the producer's page mode and region.
        if (isShowTree) {
            pageMode = PreviewProducer.Companion.getInstance().getRegionFrom();
            region = PreviewProducer.Companion.getInstance().getVmsRegion();
            onCruiseTouch(6);
        }
        // Modes 5 and 8 are closed here. Any other open panel was already re-shown by the
        // switchOptionMode call inside initViews.
        if (optionMode == 5) {
            switchOptionMode(0);
        }
        if (optionMode == 8) {
            switchOptionMode(0);
        }
        // Of the dialogs, only a visible delete confirmation is dismissed, and the preset fragment
        // leaves select mode. The add-preset and tips dialogs stay open.
        closeStaleDialogs(false, false, true);
        showGuides();
        refreshWindowViews();

        // Replays the selected window's status onto the new views. silent true keeps talk failures
        // from raising their toasts again. The status read with true is the one that feeds the
        // talk status.
        boolean windowOccupied = windowController.isWindowOccupied(getSelectedWindowIndex());
        VMSAppConstants.PlayerAllStatus statusMeta = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        VMSAppConstants.PlayerAllStatus statusBase = windowController.getPlayerStatus(getSelectedWindowIndex(), true);
        onPlayerStatusChanged(getSelectedWindowIndex(), windowOccupied, statusMeta);
        onTalkStatusChanged(getSelectedWindowIndex(), windowOccupied, statusBase.playerStatus, statusBase.playerFinishReason, true);
    }

    private void resetMotorLayout() {
        // Reattaches the motor panel's top to guide_line with no margin and shows the tour
        // controls at full alpha (0 is View.VISIBLE). It also clears fisheyeHidden and resets the
        // slide animator's range. Missing views or bad resource ids are logged and otherwise
        // ignored.
        try {
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) findViewById(R.id.preview_activity_layout));
            set.connect(R.id.preview_motor_layout, ConstraintSet.TOP, R.id.guide_line, ConstraintSet.BOTTOM);
            set.setMargin(R.id.preview_motor_layout, ConstraintSet.TOP, 0);
            set.applyTo((ConstraintLayout) findViewById(R.id.preview_activity_layout));
            applyTourIconState(0, 1.0F);
            fisheyeHidden = false;
            cruiseController.setRange(cruiseController.getStartValue(), cruiseController.getEndValue());
        } catch (NullPointerException npe) {
            Logger.logError(TAG9, "Motor layout is null!");
        } catch (Resources.NotFoundException notFound) {
            Logger.logError(TAG9, " Resource ID is not valid!");
        }
    }

    @Override
    public void onDismiss(DialogInterface dismiss) {
        // Re-enables orientation changes once a dialog reporting to this listener is dismissed.
        orientationListener.enable();
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        // Starts talking only when RECORD_AUDIO is held, whatever the granted list contains.
        if (PermissionUtils.hasPermissions(getContext(), "android.permission.RECORD_AUDIO"))
            enableMicrophone();
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean denied) {
        // Any denial sends the user to the host activity's microphone settings dialog.
        getHostActivity(this).showPermissionDialog(getString(R.string.permission_go_setting_content_microphone));
    }

    private void sendWindowOperation() {
        // Sends operation 17 to the selected window. handleZoomMultiple calls it when the zoom
        // falls back from above the optical range maximum.
        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 17);
    }

    private void toggleZoomSeekBar() {
        // Hides the zoom multiple bar for devices without switchable zoom: the shared bar in
        // landscape, or the selected cell's bar in portrait. It also removes that bar from the
        // views tracked by addViews.
        if (isLandscape()) {
            ViewUtils.setViewsVisibility(View.GONE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
            removeFromViews(true, findViewById(R.id.zoom_multiple_seekbar));
        } else {
            VideoCellView cell = pagerAdapter.getCell(windowToCellIndex(getSelectedWindowIndex()));
            if (cell != null) {
                cell.setZoomBarVisible(false, null);
                removeFromViews(false, cell.getMultipleZoomSeekBar());
            }
        }

    }

    private boolean showAddDeviceGuide() {
        // Shows the add-device guide only when its key is unseen and layoutAddDeviceGuide
        // succeeds. A true result stops showGuides from showing a second guide.
        if (AppSettings.getBoolean(getContext(), "spk_preview_add_device_guide", true)) {
            if (layoutAddDeviceGuide()) {
                showGuide("spk_preview_add_device_guide", new View[]{addDeviceGuideView});
                return true;
            }
        }
        return false;
    }

    @TargetApi(19)
    private void showVolumeAdjustLayout() {
        // Moves the talk mode button to a 0 dp margin with a 200 ms bounds transition while the
        // volume rows stay invisible. After 200 ms it fades the rows in over another 200 ms, so
        // they appear only once the button has moved. animateVolumeAdjustOut runs the same steps
        // in reverse.
        ViewGroup layout = findViewById(R.id.preview_audio_layout);
        Transition transition = new ChangeBounds();
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(layout, transition);
        ConstraintLayout.LayoutParams goWithFlowLp = (ConstraintLayout.LayoutParams) findViewById(R.id.preview_switch_audio_mode_iv).getLayoutParams();
        goWithFlowLp.leftMargin = DisplayUtils.dpToPx(0, getContext());
        findViewById(R.id.preview_switch_audio_mode_iv).setLayoutParams(goWithFlowLp);

        findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.INVISIBLE);

        findViewById(R.id.preview_audio_operation_constraintLayout).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.preview_volume_adjust_layout), "alpha", 0, 1);
                int LATE_SHOW = 200;
                animator.setDuration(LATE_SHOW);
                animator.start();
            }
        }, 200);

    }

    private boolean showGuides() {
        // Guides are tried in a fixed priority order, and the first one shown ends the call, so at
        // most one guide step is put up per call. A false result lets showGuidesIfNeeded scroll
        // the feature bar instead.
        if (showAddDeviceGuide()) return true;

        if (showSwitchWindowGuide()) return true;

        if (!isLandscape()) {
            updateGuideIcons();
            // The tool-list guide is offered only in portrait, and only when the feature
            // controller reports tightSpacing.
            if (featureController.tightSpacing) {
                if (showScrollbarGuide()) return true;
            }
        }

        if (showScrollPageGuide()) {
            return true;
        }
        int windowIndex = getSelectedWindowIndex();
        // The fish-eye guide comes last, and only for fish-eye devices whose guide key is unseen.
        boolean shouldShowFishEyeGuide = windowController.isDeviceSupportFisheye(windowIndex)
                && AppSettings.getBoolean(getContext(), "spk_preview_fish_guide", true);
        if (shouldShowFishEyeGuide) {
            ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{settingGuideView, findViewById(R.id.preview_guide_one_screen_icon_iv),
                    findViewById(R.id.preview_guide_switch_window_text_iv)});
            return true;
        }
        return false;
    }

    private boolean showScrollPageGuide() {
        // Needs both an unseen key and a successful layoutScrollGuide. The overlay gets this class
        // as its click listener, so a tap dismisses it through onClick.
        if (AppSettings.getBoolean(getContext(), "spk_preview_scroll_page_guide", true)) {
            if (layoutScrollGuide()) {
                ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{cruisePresetView, findViewById(R.id.preview_guide_scroll_page_iv)});
                ViewUtils.setClickListener(this, new View[]{cruisePresetView});
                return true;
            }
        }
        return false;
    }

    private boolean showScrollbarGuide() {
        if (AppSettings.getBoolean(getContext(), "spk_preview_scrollbar_guide", true)) {
            ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{cloudPanelView});
            ViewUtils.setClickListener(this, new View[]{cloudPanelView});
            return true;
        }
        return false;
    }

    private boolean showSwitchWindowGuide() {
        boolean shouldShowSwitchWindowGuide = videoConfig.isSupportSwitchWindowNum()
                && AppSettings.getBoolean(getContext(), "spk_preview_switch_window_guide", true);
        if (shouldShowSwitchWindowGuide) {
            // The window-count guide needs a config that supports switching the window count; a
            // tap on its overlay also goes through onClick.
            ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{scrollGuideView, findViewById(R.id.preview_guide_switch_window_layout)});
            ViewUtils.setClickListener(this, new View[]{scrollGuideView});
            return true;
        }
        return false;
    }

    /**
     * The current guide step is finished once none of the guide overlays is on screen.
     */
    private boolean isGuideStepFinished() {
        for (View guide : new View[]{addDeviceGuideView, scrollGuideView, cruisePresetView, cloudPanelView,
                settingGuideView, tabView}) {
            if (guide != null && guide.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * A guide remains while any of the guides showGuides offers has not been stored as seen.
     */
    private boolean hasNextGuide() {
        for (String key : new String[]{"spk_preview_add_device_guide", "spk_preview_switch_window_guide",
                "spk_preview_scrollbar_guide", "spk_preview_scroll_page_guide", "spk_preview_fish_guide"}) {
            if (AppSettings.getBoolean(getContext(), key, true)) {
                return true;
            }
        }
        return false;
    }

    private void enableMicrophone() {
        // The talk panel opens before the microphone starts, because updateAudioMode, which the
        // talk status callbacks call, does nothing unless optionMode is 1.
        switchOptionMode(1);
        windowController.startMicrophone(getSelectedWindowIndex());
    }

    private DeviceBean getCurrentDeviceBean() {
        return appContext.getDevContext().devGetDeviceBeanById(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    private void showGuidesIfNeeded() {
        // When no guide was shown and the lens mask is on, the feature bar is scrolled to its last
        // feature in a posted runnable, after the current layout pass.
        if (!showGuides()) {
            if (isLensMaskActive()) {
                featureController.post(new Runnable() {
                    @Override
                    public void run() {
                        featureController.scrollToLastFeature();
                    }
                });
            }
        }
    }

    private void refreshGuideViews() {
        // Only hides guide parts for features the selected window lacks. Making them visible is
        // left to the show methods.
        updateGuideIcons();
        boolean supportFisheye = windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        boolean showSettingGuide = windowController.isWindowOccupied(getSelectedWindowIndex()) && videoConfig.isSupportSetting();
        boolean supportSwitchWindowNum = videoConfig.isSupportSwitchWindowNum();
        View settingIcon = findViewById(R.id.preview_guide_setting_icon_iv);
        View settingText = findViewById(R.id.preview_guide_setting_text_iv);
        View oneScreenIcon = findViewById(R.id.preview_guide_one_screen_icon_iv);
        View switchWindowText = findViewById(R.id.preview_guide_switch_window_text_iv);
        View fishEyeIcon = findViewById(R.id.preview_guide_fish_eye_icon_iv);
        View switchFishText = findViewById(R.id.preview_guide_switch_fish_text_iv);
        if (!showSettingGuide) {
            ViewUtils.setViewsVisibility(View.GONE, new View[]{settingIcon, settingText});
        }
        if (!supportSwitchWindowNum) {
            ViewUtils.setViewsVisibility(View.GONE, new View[]{oneScreenIcon, switchWindowText});
        }
        updateFishEyeGuideViews(supportFisheye, fishEyeIcon, switchFishText);
    }

    /**
     * Like the setting and window guides above, the fish-eye guide icons are hidden for a device
     * without fish-eye support.
     */
    private void updateFishEyeGuideViews(boolean supportFisheye, View fishEyeIcon, View switchFishText) {
        if (!supportFisheye) {
            ViewUtils.setViewsVisibility(View.GONE, new View[]{fishEyeIcon, switchFishText});
        }
    }

    // Places the tool list guide just below the feature bar's on-screen position
    private void updateGuideIcons() {
        RelativeLayout layout = featureController;
        // A feature bar whose top is still 0 is skipped. Otherwise the guide icon is placed 60 dp
        // below the bar's global top: a top of 400 px at density 3.0 gives 400 + 180 = 580 px.
        if (layout != null && layout.getTop() != 0) {
            View guideView = findViewById(R.id.preview_tool_list_guide_iv);
            Rect rect = new Rect();
            featureController.getGlobalVisibleRect(rect);
            if (guideView != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideView.getLayoutParams();
                layoutParams.topMargin = rect.top + DisplayUtils.dpToPx(60, getContext());
                guideView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onReleaseButton(View view) {
        // Pairs with onTouchButton. Releasing a focus button always sends a motor stop. On a pad
        // outside modes 1 and 2, it also reschedules the indicator hide and sets forceCruiseFlag
        // back to true. Releasing the half-duplex button sends operation 141 and shows the waiting
        // text.
        int targetWindow = getSelectedWindowIndex();
        int id = view.getId();
        if (id == R.id.preview_focusing_add_iv || id == R.id.preview_focusing_subtract_iv) {
            if (DisplayUtils.isPad(getContext())) {
                if (optionMode != 2 && optionMode != 1) {
                    scheduleHideIndicators();
                    forceCruiseFlag = true;
                }
            }
            getDevContext().devReqMotorStop(windowController.getDeviceId(targetWindow));
        } else if (id == R.id.preview_half_duplex_iv) {
            windowController.doOperation(new int[]{targetWindow}, 141);
            ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_half_duplex_waiting));
        }
    }

    @Override
    public void onTouchButton(View view) {
        int windowIndex = getSelectedWindowIndex();
        String deviceId = windowController.getDeviceId(windowIndex);
        int id = view.getId();
        if (id == R.id.preview_focusing_add_iv) {
            if (DisplayUtils.isPad(getContext())) {
                if (optionMode != 2 && optionMode != 1) {
                    forceCruiseFlag = false;
                }
            }
            windowController.updateTimeLimit(getSelectedWindowIndex());
            getDevContext().devReqMotorZoomIn(deviceId);
        } else if (id == R.id.preview_focusing_subtract_iv) {
            if (DisplayUtils.isPad(getContext())) {
                if (optionMode != 2 && optionMode != 1) {
                    forceCruiseFlag = false;
                }
            }
            windowController.updateTimeLimit(getSelectedWindowIndex());
            getDevContext().devReqMotorZoomOut(deviceId);
        } else if (id == R.id.preview_half_duplex_iv) {
            windowController.doOperation(new int[]{windowIndex}, 140);
            ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_half_duplex_playing));
        }
    }

    private void gotoDeviceSetting() {
        // Opens settings only for a device that is in the device list and has a region entry;
        // otherwise the click does nothing.
        if (appContext.getDevContext().devIsFindInDeviceList(windowController.getDeviceId(getSelectedWindowIndex()))) {
            VMSDevice devBean = deviceListAdapter.getDeviceFromRegion(windowController.getDeviceId(getSelectedWindowIndex()));
            if (devBean != null) {
                callback.onGotoSetting(windowController.getDeviceId(getSelectedWindowIndex()), devBean.getProjectID(), devBean.getRegionID());
            }
        }
    }

    private void cancelHandlerTasks() {
        // Copies the pending request ids into an int array for appCancelHandlerTask, then clears
        // the map so late answers no longer match a task. Finally it sends a motor stop to the
        // selected device. With nothing pending, an empty array is passed and the stop is still
        // sent.
        Integer[] taskArray = new Integer[pendingCommands.size()];
        pendingCommands.keySet().toArray(taskArray);
        int[] taskIds = new int[pendingCommands.size()];
        for (int i = 0; i < taskArray.length; i++) {
            taskIds[i] = taskArray[i];
        }
        appContext.appCancelHandlerTask(taskIds);
        pendingCommands.clear();
        getDevContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    private void refreshPtzStatus() {
        // Both fields get the same id. ptzStatusRequestId keeps the last id sent, and
        // pendingPtzStatusRequestId marks it outstanding until handleZoomMultipleEvent resets it.
        pendingPtzStatusRequestId = ptzStatusRequestId = appContext.devReqGetPtzStatus(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    private void refreshZoomSeekBar() {
        // Needs zoomMultipleBean to be set. The label shows one decimal, so a zoom of 2.5 reads
        // "2.5x". In portrait the bar belongs to the selected cell and gets this class as its
        // touch listener; with no cell, nothing is updated.
        if (isLandscape()) {
            zoomSeekBar.setBigScales(zoomMultipleBean.getZoomMultipleRangeList());
            zoomSeekBar.setCheckedZoomScale(zoomMultipleBean.getZoomMultiple());
            ViewUtils.setText(switchZoomTextView, String.format("%.1fx", zoomMultipleBean.getZoomMultiple()));
        } else {
            VideoCellView cell = pagerAdapter.getCell(windowToCellIndex(getSelectedWindowIndex()));
            if (cell == null) {
                return;
            }
            MultipleZoomSeekBar zoomSb = cell.getMultipleZoomSeekBar();
            zoomSb.setBigScales(zoomMultipleBean.getZoomMultipleRangeList());
            zoomSb.setCheckedZoomScale(zoomMultipleBean.getZoomMultiple());
            zoomSb.setResponseOnTouch(this);
            ViewUtils.setText(cell.getSwitchZoomScaleTv(), String.format("%.1fx", zoomMultipleBean.getZoomMultiple()));
        }

    }

    private void requestMicrophonePermission() {
        // Has three paths. If the permission is held, talking starts at once. If the tips were
        // already acknowledged, the permission is requested directly. Otherwise a tips dialog
        // explains it first, and only its confirm button (selection 2) records the tips as known
        // and requests the permission.
        if (PermissionUtils.hasPermissions(getHostActivity(this), "android.permission.RECORD_AUDIO")) {
            enableMicrophone();
        } else {
            if (getHostActivity(this).isPermissionTipsKnown("permission_tips_known_audio_talk_microphone")) {
                PermissionUtils.requestPermissions(getHostActivity(this), this, "android.permission.RECORD_AUDIO");
            } else {
                CharSequence tips = VmsUtils.buildAgreementText(getHostActivity(this), getString(R.string.permission_request_tips_content_microphone));
                TipsDialog.newInstance(getString(R.string.permission_title2), tips, false, false)
                        .setButtonText(2, getString(R.string.permission_require_confirm))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int selection, TipsDialog dialog) {
                                dialog.dismiss();
                                if (selection == 2) {
                                    requestAudioTalkPermission();
                                }
                            }
                        }).show(getSupportFragmentManager(), TAG9);
            }
        }
    }

    private void openPlayback() {
        // Opens playback for the selected window's device with window switching, sharing and
        // settings turned off. Speed control is enabled only when the device supports playback
        // scale. The current single-window choice is copied into videoConfig, which is passed
        // along.
        int windowIndex = getSelectedWindowIndex();
        VideoConfigureBean config = new VideoConfigureBean();
        config.setSupportSwitchWindowNum(false);
        config.setSupportShare(false);
        config.setSupportSetting(false);
        config.setSupportSpeed(windowController.isDeviceSupportPlaybackScale(windowIndex));
        videoConfig.setDefaultSingleWindow(isSingleWindow);
        PlaybackActivity.start(
                getContext(),
                projectId,
                regionId,
                new String[]{windowController.getDeviceId(windowIndex)},
                playbackTime,
                true,
                config,
                videoConfig,
                isLandscape(),
                windowController.isDeviceSupportFisheye(windowIndex));
    }

    @TargetApi(19)
    private void animateVolumeAdjustOut() {
        // Reverse of showVolumeAdjustLayout. It fades the rows out over 200 ms; after 200 ms it
        // moves the mode button back to a 16 dp margin with a bounds transition and removes the
        // rows from the layout.
        findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.preview_volume_adjust_layout), "alpha", 1, 0);
        int DURATION_LONG = 200;
        animator.setDuration(DURATION_LONG);
        animator.start();

        findViewById(R.id.preview_volume_adjust_layout).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup layout = findViewById(R.id.preview_audio_layout);
                Transition transition = new ChangeBounds();
                transition.setDuration(DURATION_LONG);
                TransitionManager.beginDelayedTransition(layout, transition);
                ConstraintLayout.LayoutParams goWithFlowLp = (ConstraintLayout.LayoutParams) findViewById(R.id.preview_switch_audio_mode_iv).getLayoutParams();
                goWithFlowLp.leftMargin = DisplayUtils.dpToPx(16, getContext());
                findViewById(R.id.preview_switch_audio_mode_iv).setLayoutParams(goWithFlowLp);
                findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.GONE);
            }
        }, 200);
    }

    private void hideVolumeAdjust() {
        ViewUtils.setViewsVisibility(View.GONE, new View[]{findViewById(R.id.preview_volume_adjust_layout)});
    }

    private boolean isLensMaskActive() {
        return windowController.isDeviceSupportLensMask(getSelectedWindowIndex()) && windowController.isLensMaskEnabled(getSelectedWindowIndex());
    }

    private void updateVolumeControls() {
        // Shows the adjust button when the device supports speaker or microphone volume. The
        // button gets its idle icon, the rows are hidden at once without animation, and
        // audioConfigPending is cleared, so the panel always opens with the rows closed.
        DeviceBean devBean = getCurrentDeviceBean();

        int displayFlag = devBean.isSupportSpeakerVolume() || devBean.isSupportMicrophoneVolume() ? View.VISIBLE : View.GONE;
        ViewUtils.setViewsVisibility(displayFlag, new View[]{findViewById(R.id.preview_adjust_volume_btn)});

        updateVolumeAdjustButton(false, true);
        ViewUtils.setClickListener(this, new View[]{findViewById(R.id.preview_adjust_volume_btn)});

        hideVolumeAdjust();
        audioConfigPending = false;
    }

    private void initVolumeSeekBars() {
        microphoneSeekBar = findViewById(R.id.preview_microphone_volume_seekbar);
        // While dragging, only the percentage label changes; a request is sent once the drag
        // settles. Both bars store their id in deviceInfoRequestId, so AppEventReceiver matches
        // only the bar that settled last. A non-positive id shows the error text instead of the
        // spinner.
        microphoneSeekBar.setResponseOnTouch(new VolumeSeekBar.VolumeChangeCallback() {
            @Override
            public void onProgressChanged(int progress) {
                ((TextView) findViewById(R.id.preview_microphone_volume_progress_tv)).setText(String.valueOf(progress).concat("%"));
            }

            @Override
            public void onProgressSettled(int progress) {
                deviceInfoRequestId = getDevContext().devReqSetMicrophoneVolume(windowController.getDeviceId(getSelectedWindowIndex()), progress);
                if (deviceInfoRequestId > 0) {
                    showLoading("");
                } else {
                    showToast(appContext.getErrorMessage(deviceInfoRequestId));
                }
            }
        });
        speakerSeekBar = findViewById(R.id.preview_speaker_volume_seekbar);
        speakerSeekBar.setResponseOnTouch(new VolumeSeekBar.VolumeChangeCallback() {
            @Override
            public void onProgressChanged(int progress) {
                ((TextView) findViewById(R.id.preview_speaker_volume_progress_tv)).setText(String.valueOf(progress).concat("%"));
            }

            @Override
            public void onProgressSettled(int progress) {
                deviceInfoRequestId = getDevContext().devReqSetSpeakerVolume(windowController.getDeviceId(getSelectedWindowIndex()), progress);
                if (deviceInfoRequestId > 0) {
                    showLoading("");
                } else {
                    showToast(appContext.getErrorMessage(deviceInfoRequestId));
                }
            }
        });
    }

    private boolean isCloudStorageSupported() {
        int index = windowController.getSelectedWindow();
        return windowController.isDeviceSupportCloudStorage(index);
    }

    private boolean isManualAlarmCountingDown() {
        // Compares whole seconds, so an end time equal to the current second already counts as
        // finished.
        int index = windowController.getSelectedWindow();
        long endTime = appContext.AppConfigGetManualAlarmCountDownEndTime(windowController.getDeviceId(index));
        return endTime > System.currentTimeMillis() / 1000;
    }

    private void refreshHistoryList() {
        // Clears and refills the list in place, because the adapter built in initViews holds this
        // same list. The controller's history is added in reverse order, with name and cover
        // looked up per device id. An empty history hides the recycler.
        List<String> historyList = windowController.GetHistoryPreviewDeviceIDList();
        if (monitorDevices == null) {
            monitorDevices = new ArrayList<>();
        } else {
            monitorDevices.clear();
        }
        for (int i = historyList.size() - 1; i >= 0; i--) {
            String id = historyList.get(i);
            String name = windowController.getDeviceName(id);
            String coverUrl = appContext.getDevContext().devGetCoverUri(id);
            monitorDevices.add(new MonitorDeviceBean(id, name, coverUrl));
        }
        if (historyRecyclerView != null) {
            historyRecyclerView.setVisibility(monitorDevices.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleBackPressed() {
        // Back leaves landscape first; only in portrait does it finish the host activity.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getHostActivity(this).finish();
        }
    }

    private void removeDeviceFromWindow(int windowIndex) {
        // An occupied window gets operations 139 and then 33. If it is the selected window, the
        // producer's device ids are cleared, any open panel is closed and the controls are
        // refreshed for the now-empty window, even when the window was already empty.
        if (windowController.isWindowOccupied(windowIndex)) {
            Logger.log(TAG, "drag to delete device, index = " + windowIndex);
            windowController.doOperation(new int[]{windowIndex}, 139);
            windowController.doOperation(new int[]{windowIndex}, 33);
        }
        if(windowIndex == getSelectedWindowIndex()) {
            PreviewProducer.getInstance().setDeviceIDs(null);
            switchOptionMode(0);
            refreshWindowViews();
        }
    }

    private void showSettingIfSupported() {
        // Settings open only when the config supports settings and does not support editing a
        // share.
        if (!videoConfig.isSupportEditShare() && videoConfig.isSupportSetting()) {
            gotoDeviceSetting();
        }
    }

    private void toggleManualAlarm() {
        // Starts or stops the alarm depending on alarmCountDownActive. Only an id above
        // REQ_SUCCESS counts as sent; zero or below shows the error. The flag itself changes only
        // when AppEventReceiver sees a successful answer.
        DeviceBean deviceBean = getCurrentDeviceBean();
        if (alarmCountDownActive) {
            alarmRequestId = getDevContext().devReqStopDoManualAlarm(deviceBean.getDeviceID());
        } else {
            alarmRequestId = getDevContext().devReqStartDoManualAlarm(deviceBean.getDeviceID());
        }

        if (alarmRequestId > REQ_SUCCESS) {
            showLoading(getString(alarmCountDownActive ? R.string.preview_closing_device_alarm : R.string.preview_opening_device_alarm));

        } else {
            showToast(appContext.getErrorMessage(alarmRequestId));
        }
    }

    /**
     * The statistics of a passenger-flow or heat-map device are drawn over a heat-map snapshot of
     * the selected window, which is requested here.
     */
    private void handleChartClick() {
        windowController.snapshotHeatMap(getSelectedWindowIndex());
    }

    private void requestAudioTalkPermission() {
        // Records that the microphone tips were shown, so the next request skips the dialog.
        getHostActivity(this).setPermissionTipsKnown("permission_tips_known_audio_talk_microphone");
        PermissionUtils.requestPermissions(getHostActivity(this), this, "android.permission.RECORD_AUDIO");
    }

    @Override
    protected void initArgs() {
        super.initArgs();
        // Sized 8 so tab ids can index it directly; initViews fills slots 0, 1 and 5 and calls
        // initFishTabs. activeTab -1 means no tab is open.
        tabs = new PreviewTabHolder[8];
        activeTab = -1;

        detailsRequestResult = REQ_SUCCESS;
        deviceRequested = false;
        pendingPtzStatusRequestId = -1;

        // The window controller is bound, and told to report to this layout, before anything reads
        // window state.
        windowController = appContext.getPreviewWindowController();
        windowController.setWindowControllerListener(this);
        deviceListAdapter = new ViewModelProvider(getHostActivity(this)).get(DeviceListViewModel.class);
        deviceListAdapter.setUserName(projectId);
        forceCruiseFlag = true;
        // A restored instance returns here and skips everything below: the window-mode
        // adjustments, the alarm countdown timer, the headset receiver, the GIF thread and the
        // monitorDevices list.
        if(savedInstanceState != null) {
            return;
        }
        if(videoConfig.isPlayHistory()) {
            // With history playback, more than one foreground window means multi-window; otherwise
            // single-window.
            isSingleWindow = windowController.getForegroundWindowNum() > 1 ? false : true;
        }
        // The landscape request in the intent is applied once and then reset in the intent, so a
        // later rebuild of the layout does not force landscape again.
        if (this.getHostActivity(this).getIntent().getBooleanExtra("extra_is_landscape", false)) {
            isSingleWindow = videoConfig.isDefaultSingleWindow();
            if(!this.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            this.getHostActivity(this).getIntent().putExtra("extra_is_landscape", false);
        }
        alarmCountDownActive = isManualAlarmCountingDown();
        // Each tick shows the whole seconds left, so 29 999 ms shows 29. onFinish stores the
        // current second as the end time, so isManualAlarmCountingDown reads false afterwards, and
        // clears the checked state in whichever orientation is showing.
        alarmCountDownTimer = new CountdownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isLandscape()) {
                    alarmCheckBox.setChecked(alarmCountDownActive);
                    alarmCountDownText.setText(String.valueOf(millisUntilFinished / 1000));
                } else {
                    if (featureController != null) {
                        featureController.setFeatureLabel(FeatureController.CHANNEL_FEATURE_MANUAL_ALARM, true, alarmCountDownActive, String.valueOf(millisUntilFinished / 1000)).refresh();
                    }
                }
            }

            @Override
            public void onFinish() {
                updateAlarmEndTime(System.currentTimeMillis() / 1000);
                alarmCountDownActive = false;
                if (isLandscape()) {
                    alarmCheckBox.setChecked(alarmCountDownActive);
                    alarmCountDownText.setText("");
                } else {
                    if (featureController != null) {
                        featureController.setFeatureLabel(FeatureController.CHANNEL_FEATURE_MANUAL_ALARM, true, alarmCountDownActive, "").refresh();
                    }
                }
            }
        };
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        // Registered on the application instance; onDestroyLayout unregisters it from the same
        // instance.
        VMSApplication.instance.registerReceiver(headsetReceiver, headsetIntentFilter);

        // presetIndex -1 matches no window, so the first portrait refresh reloads the info card
        // with the init flag.
        presetIndex = -1;
        deviceSwitched = false;
        scrollOffset = 0;

        gifQueue = new UniqueDeque<>();
        // The decode thread consumes gifQueue and reports back through GifDecodeListener.
        // onDestroyLayout cancels and interrupts it.
        gifDecodeThread = new GifDecodeThread(gifQueue, this);
        gifDecodeThread.start();

        monitorDevices = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        // Removes and re-inflates everything on each call, so every view field below is rebound to
        // the new hierarchy. onConfigurationChanged calls it again after a rotation.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_preview, this, true);
        // The host's main tab bar shows only in portrait.
        setMainButtonsVisible(!isLandscape());
        fishEyeLayout = findViewById(R.id.preview_fish_layout);
        if (!isLandscape()) {
            ViewUtils.setOnClickListener(this, fishEyeLayout);
        }
        bottomBarContainer = findViewById(R.id.preview_goto_playback_layout);
        // The bottom playback bar is a landscape control; portrait reaches playback through the
        // feature controller.
        ViewUtils.setVisibility(isLandscape() ? View.VISIBLE : View.GONE, bottomBarContainer);
        ViewUtils.setOnClickListener(this, bottomBarContainer);

        addDeviceGuideView = findViewById(R.id.preview_guide_add_device_shadow_layout);
        scrollGuideView = findViewById(R.id.preview_guide_switch_window_shadow_layout);
        cruisePresetView = findViewById(R.id.preview_guide_scroll_page_shadow_layout);
        cloudPanelView = findViewById(R.id.preview_tool_list_guide_layout);
        settingGuideView = findViewById(R.id.preview_guide_fish_shadow_layout);
        tabView = findViewById(R.id.preview_guide_fish_gesture_shadow_layout);
        hintView = findViewById(R.id.preview_guide_known_tv);
        indicatorView = findViewById(R.id.preview_guide_fish_gesture_known_tv);
        ViewUtils.setOnClickListener(this, hintView, indicatorView, settingGuideView, tabView);

        // delete button layout
        deleteButtonView = findViewById(R.id.preview_delete_device_layout);
        // Drop zone for dragging a cell out of the grid. Entering and leaving toggle the
        // highlight. A drop maps the dragged cell (the drag's local state) to its window, clears
        // that window, and hides the cell's zoom bar. Any end of the drag hides the zone.
        // Returning true for every event keeps the zone receiving drag events.
        ImageView deleteIv = findViewById(R.id.preview_delete_device_iv);
        loadingIconView = findViewById(R.id.preview_delete_device_background_iv);
        loadingTextView = findViewById(R.id.preview_delete_device_tv);
        fadeAnimator = ObjectAnimator.ofFloat(loadingIconView, "alpha", 0f, 1f);
        fadeAnimator.setDuration(200);

        deleteButtonView.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                    setLoadingStatus(true);
                } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    setLoadingStatus(false);
                } else if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                    setDeleteButtonShowStatus(false);
                    VideoCellView videoCellView = (VideoCellView) dragEvent.getLocalState();
                    int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(videoCellView));
                    removeDeviceFromWindow(windowIndex);
                    setLoadingStatus(false);
                    if (pendingCells.size() > 0) {
                        pendingCells.remove(videoCellView);
                    }
                    videoCellView.setZoomBarVisible(false, null);

                } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    setDeleteButtonShowStatus(false);
                }
                return true;
            }
        });

        // title bar
        focusIconView = findViewById(R.id.title_bar_second_right_iv);
        // Landscape shows a back icon that leaves landscape. In portrait the back icon is omitted
        // inside MainActivity, and the right icon opens device settings.
        closeView = findViewById(R.id.title_bar_right_iv);
        titleBar = findViewById(R.id.preview_title_bar);
        titleBar.setDividerVisibility(View.GONE).setBackgroundDrawableRes(R.drawable.shape_gradient_title_bar);
        if (isLandscape()) {
            titleBar.setLeftText(getString(R.string.preview_device_alias_default)).setLeftIcon(R.drawable.selector_titlebar_back_dark, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPressed();
                }
            });
        } else {
            if (getHostActivity(this) instanceof MainActivity) {
                titleBar.setLeftIcon(0, null);
            } else {
                titleBar.setLeftIcon(R.drawable.selector_titlebar_back_dark, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBackPressed();
                    }
                });
            }
            titleBar.setCenterText(getString(R.string.preview_device_alias_default), getResources().getColor(R.color.white)).setRightIcon(R.drawable.selector_titlebar_setting_icon_dark, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSettingIfSupported();
                }
            });
        }

        // tab bar
        audioCheckBox2 = playCheckBox = findViewById(R.id.tab_bar_play_iv);
        soundCheckBox = findViewById(R.id.tab_bar_sound_iv);
        switchWindowCheckBox = findViewById(R.id.tab_bar_switch_window_iv);
        windowModeTextView = findViewById(R.id.tab_bar_switch_window_tv);
        qualityCheckBox = findViewById(R.id.tab_bar_switch_quality_iv);
        audioCheckBox = findViewById(R.id.tab_bar_switch_orientation_iv);

        if (!videoConfig.isSupportSwitchWindowNum()) {
            ViewUtils.setVisibility(View.GONE, switchWindowCheckBox, windowModeTextView);
        }

        // playCheckBox and audioCheckBox2 refer to the same play button, and audioCheckBox is
        // bound here to the orientation button. The play, window, sound and quality buttons start
        // disabled; updateTabbarIcons sets their state later.
        ViewUtils.setEnabled(false, audioCheckBox2, switchWindowCheckBox, soundCheckBox, qualityCheckBox);
        ViewUtils.setOnClickListener(this, audioCheckBox2, soundCheckBox, switchWindowCheckBox, windowModeTextView, qualityCheckBox, audioCheckBox, windowModeTextView);
        updateScreenSwitchIcons();
        updateWindowModeText(isSingleWindow);

        featureController = findViewById(R.id.preview_feature_controller);
        // Portrait sorts features by weight, and landscape uses the dark style.
        if (featureController != null) {
            featureController.
                    setFeatureClickListener(this).
                    setDrawListener(this).
                    setDark(isLandscape()).
                    setStyle(1).
                    setSortByWeight(!isLandscape());
        }

        // landscape feature controller
        if (isLandscape()) {
            // Landscape-only controls, including the shared zoom bar, which reports to
            // onZoomChanged and onZoomSettled.
            recordCheckBox = findViewById(R.id.feature_controller_record_iv_land);
            ptzLandView = findViewById(R.id.feature_controller_snapshot_iv_land);
            zoomSeekBar = findViewById(R.id.zoom_multiple_seekbar);
            switchZoomTextView = findViewById(R.id.zoom_multiple_tv);
            zoomSeekBar.setResponseOnTouch(this);
        }

        fisheyeView = findViewById(R.id.title_bar_fish_layout);
        fishModeIconView = findViewById(R.id.title_bar_fish_iv);
        presetLabelView = findViewById(R.id.title_bar_fish_tv);
        audioCheckBox3 = findViewById(R.id.feature_controller_audio_iv_land);
        cruiseCheckBox = findViewById(R.id.feature_controller_cruise_iv_land);
        coverCheckBox = findViewById(R.id.feature_controller_cover_iv_land);
        cloudButton = findViewById(R.id.feature_controller_motor_iv_land);
        moreButton = findViewById(R.id.feature_controller_more_iv_land);
        chartButton = findViewById(R.id.feature_controller_chart_iv_land);
        focusButton = findViewById(R.id.feature_controller_focusing_iv_land);
        alarmCheckBox = findViewById(R.id.feature_controller_alarm_iv_land);
        alarmCountDownText = findViewById(R.id.feature_controller_alarm_countdown_time_tv_land);
        alarmLayout = findViewById(R.id.feature_controller_alarm_layout_land);
        audioLayout = findViewById(R.id.preview_feature_more_shader_layout);
        // The bar icons and their copies in the More panel share onClick, which handles each pair
        // in the same case.
        ViewUtils.setOnClickListener(this, ptzLandView, recordCheckBox, cloudButton, audioCheckBox3,
                moreButton, cruiseCheckBox, coverCheckBox, chartButton, focusButton,
                alarmCheckBox, fisheyeView, findViewById(R.id.feature_controller_motor_at_more_iv_land),
                findViewById(R.id.feature_controller_cruise_at_more_iv_land), findViewById(R.id.feature_controller_audio_at_more_iv_land),
                findViewById(R.id.feature_controller_cover_at_more_iv_land), findViewById(R.id.feature_controller_alarm_at_more_iv_land),
                findViewById(R.id.feature_controller_chart_at_more_iv_land), findViewById(R.id.feature_controller_focusing_at_more_iv_land));

        previewToolbarView = findViewById(R.id.preview_tab_bar_layout_land);
        zoomControlView = findViewById(R.id.preview_feature_bar_land);
        // The fish-eye panel that mode 6 opens; leaving the motor modes hides it again.
        cruisePanelView = findViewById(R.id.preview_fish_layout);

        // flow layout
        bottomBarView = findViewById(R.id.preview_flow_layout);
        dataInfoTextView = findViewById(R.id.preview_flow_size_tv);
        dataInfoTextView.setShadowLayer(2.f, getResources().getDimension(R.dimen.text_shadow_x_offset),
                getResources().getDimension(R.dimen.text_shadow_y_offset), getResources().getColor(R.color.black_54));

        // motor tabs
        tabs[0] = new PreviewTabHolder(findViewById(R.id.preview_motor_tab_cloud_tv), findViewById(R.id.preview_motor_tab_cloud_iv));
        tabs[1] = new PreviewTabHolder(findViewById(R.id.preview_motor_tab_preset_tv), findViewById(R.id.preview_motor_tab_preset_iv));
        tabs[5] = new PreviewTabHolder(findViewById(R.id.preview_motor_tab_panorama_tv), findViewById(R.id.preview_motor_tab_panorama_iv));

        initFishTabs();

        // motor tab layouts
        envTabLayout = cruiseTabLayout = findViewById(R.id.preview_motor_tab_preset_layout);
        // Each tab layout is held under two names: envTabLayout and cruiseTabLayout are the preset
        // tab, zoomTabLayout and cloudTabLayout the cloud tab, and diagnosticTabLayout and
        // cloudTabLayout2 the cruise tab.
        zoomTabLayout = cloudTabLayout = findViewById(R.id.preview_motor_tab_cloud_layout);
        diagnosticTabLayout = cloudTabLayout2 = findViewById(R.id.preview_motor_tab_cruise_layout);

        joyStick = findViewById(R.id.preview_motor_joystick);
        audioIconView = findViewById(R.id.preview_motor_pack_up_iv);

        // cruise preset tab
        addPresetIv = findViewById(R.id.preview_motor_add_preset_iv);
        // Rename, delete and complete replace the tab row while the preset list is in select mode.
        presetNameView = findViewById(R.id.preview_preset_rename);
        fisheyeTv = findViewById(R.id.preview_preset_delete);
        countDownView = findViewById(R.id.preview_preset_complete);

        ViewUtils.setOnClickListener(this, zoomTabLayout, envTabLayout, diagnosticTabLayout, audioIconView, addPresetIv, countDownView,
                fisheyeTv, presetNameView);

        // joystick
        if (joyStick != null) {
            joyStick.setIDirectionEventListener(this);
        }
        // motorIconView is the talk mode switch button and cruiseIconView the VAD button;
        // updateAudioMode swaps their icons and visibility.
        motorIconView = findViewById(R.id.preview_switch_audio_mode_iv);
        halfDuplexButton = findViewById(R.id.preview_half_duplex_iv);
        halfDuplexButton.setCallback(this);
        cruiseIconView = findViewById(R.id.preview_vad_iv);
        audioNoticeTv = findViewById(R.id.preview_audio_notice_tv);
        switchToPortIv = findViewById(R.id.preview_switch_to_port_iv);
        ViewUtils.setOnClickListener(this, findViewById(R.id.preview_audio_pack_up_iv), motorIconView, findViewById(R.id.preview_vad_iv), switchToPortIv);

        // focusing
        TouchButton focusingAddIv = findViewById(R.id.preview_focusing_add_iv);
        TouchButton focusingSubIv = findViewById(R.id.preview_focusing_subtract_iv);
        focusingAddIv.setCallback(this);
        focusingSubIv.setCallback(this);
        ViewUtils.setOnClickListener(this, findViewById(R.id.preview_focusing_pack_up_iv), findViewById(R.id.preview_focusing_container));

        // snapshot tip iv
        snapshotImageView = findViewById(R.id.snapshot_picture_iv);
        // Tapping the snapshot thumbnail opens the album.
        snapshotImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumActivity.start(getHostActivity(PreviewLayout.this));
            }
        });

        // other
        indicatorTextView = findViewById(R.id.video_indicator_tv);
        indicatorTextView.setShadowLayer(2.f, getResources().getDimension(R.dimen.text_shadow_x_offset),
                getResources().getDimension(R.dimen.text_shadow_y_offset), getResources().getColor(R.color.black_54));
        playIconView = findViewById(R.id.video_indicator_previous_page_iv);
        pauseIconView = findViewById(R.id.video_indicator_next_page_iv);
        ViewUtils.setOnClickListener(this, playIconView, pauseIconView);
        // The page buttons are hidden when the config locks the pager to a single page.
        if (videoConfig.isLockInSinglePage()) {
            ViewUtils.setVisibility(View.GONE, playIconView, pauseIconView);
        }


        videoPager = findViewById(R.id.preview_video_pager);
        // Single-window uses 1 cell when locked to one page, the shared channel count for a share,
        // and 64 otherwise. Multi-window uses 64 cells in a 2×2 grid.
        if (isSingleWindow) {
            initVideoPager(videoConfig.isLockInSinglePage() ? 1 : (hasShareInfo() ? windowController.getValidChannelNum(shareInfoId) : 64), 1, 1);
        } else {
            initVideoPager(64, 2, 2);
        }
        videoPager.setMeasureType(1);

        if (!isLandscape()) {
            // In portrait the pager is made square at the screen width, 1080 × 1080 px on a 1080
            // px wide screen, and the rows below are placed from that width.
            ViewGroup.LayoutParams params = videoPager.getLayoutParams();
            params.width = DisplayUtils.getScreenSize(getHostActivity(this))[0];
            params.height = params.width;
            videoPager.setLayoutParams(params);

            concealableTabBarLayout = findViewById(R.id.concealable_tab_bar_layout);
            concealableTabBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after measurement so the bar's height is known. The bar then sits on
                    // the pager's bottom edge: 1080 − 120 = 960 px from the top for a 120 px bar.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) concealableTabBarLayout.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - concealableTabBarLayout.getMeasuredHeight();
                    concealableTabBarLayout.setLayoutParams(layoutParams);
                }
            });


            ConstraintLayout.LayoutParams guideLineLayoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.guide_line).getLayoutParams();
            // guide_line marks the pager's bottom at the screen width. tree_guide_line sits at
            // 0.5625 of the pager height plus the status bar: 1080 × 0.5625 = 607, and with a 72
            // px bar it sits at 679 px.
            guideLineLayoutParams.guideBegin = DisplayUtils.getScreenSize(getHostActivity(this))[0];
            findViewById(R.id.guide_line).setLayoutParams(guideLineLayoutParams);

            ConstraintLayout.LayoutParams guideLineLayoutParams2 = (ConstraintLayout.LayoutParams) findViewById(R.id.tree_guide_line).getLayoutParams();
            guideLineLayoutParams2.guideBegin = (int) (params.height * 0.5625f) + DisplayUtils.getStatusBarHeight(getContext());
            findViewById(R.id.tree_guide_line).setLayoutParams(guideLineLayoutParams2);

            indicatorTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Places the page indicator the same way, but another 50 dp higher.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicatorTextView.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - indicatorTextView.getMeasuredHeight() -
                            DisplayUtils.dpToPx(50, getContext());
                    indicatorTextView.setLayoutParams(layoutParams);
                }
            });
        }

        if (!isLandscape()) {
            updateTitleBarMargin();
        }

        initPrimaryViews();
        // Registers the overlay controls with addViews. The false flag is also what the per-cell
        // zoom bars use; true is used only for the shared landscape zoom bar.
        addViews(false, findViewById(R.id.title_bar_center_layout),
                findViewById(R.id.concealable_tab_bar_layout), closeView, focusIconView,
                bottomBarView, playIconView, pauseIconView, indicatorTextView);
        // Reapplies the current option mode to the fresh views, so a panel open before a rotation
        // shows again.
        switchOptionMode(optionMode);
        scheduleHideIndicators();
        VmsUtils.setFlowSpeedAndSize(dataInfoTextView, getContext(), windowController.getDataReceivedSpeed(), windowController.getDataReceived());

        if (!isLandscape()) {
            // The volume seek bars exist only in the portrait talk panel.
            initVolumeSeekBars();
        }

        controlPanelView = findViewById(R.id.preview_goto_monitor_list_view);
        guideView = findViewById(R.id.preview_monitor_container);
        fragmentContainer = findViewById(R.id.preview_framelayout_fragment);

        if (!isLandscape()) {
            controlPanelView.setOnClickListener(this);
        }
        fisheyeHidden = false;

        View container = findViewById(R.id.preview_motor_layout);
        if (cruiseController == null) {
            ConstraintSlideAnimator.Builder builder = new ConstraintSlideAnimator.Builder(getContext(), container);
            builder.setViewId(200);
            builder.setParentId(R.id.preview_activity_layout);
            builder.setListener(new AnimationController.AnimationCallback() {
                @Override
                public void onUpdate(float previousValue, float startValue, float endValue) {
                    // val is the fraction of the slide done: with start 0, end 300 and value 150
                    // it is 0.5. The tour controls fade in while fisheyeHidden is true and out
                    // otherwise, changing visibility only at the end value. At the end the range
                    // is reversed so the next slide runs back, fisheyeHidden flips, and the preset
                    // fragment's resize icon and the preset tab icon follow.
                    float val = (previousValue - startValue) / (endValue - startValue);
                    if (fisheyeHidden) {
                        applyTourIconState(previousValue == endValue ? View.VISIBLE : View.GONE, val);
                    } else {
                        applyTourIconState(previousValue == endValue ? View.GONE : View.VISIBLE, 1 - val);
                    }
                    if (previousValue == endValue) {
                        cruiseController.reverseRange();
                        fisheyeHidden = !fisheyeHidden;
                        PreviewPresetFragment previewPresetFragment = (PreviewPresetFragment) getHostActivity(PreviewLayout.this).getSupportFragmentManager().findFragmentByTag(getFragmentTag(1));
                        if (previewPresetFragment != null) {
                            previewPresetFragment.setResizeIconDown(fisheyeHidden);
                        }
                        ViewUtils.setVisibility(fisheyeHidden ? View.GONE : View.VISIBLE, findViewById(R.id.preview_motor_tab_preset_iv));
                    }
                }

                @Override
                public void start() {
                    // The preset grid is hidden while the panel slides, and onEnd shows it again.
                    PreviewPresetFragment previewPresetFragment = (PreviewPresetFragment) getHostActivity(PreviewLayout.this).getSupportFragmentManager().findFragmentByTag(getFragmentTag(1));
                    if (previewPresetFragment != null) {
                        previewPresetFragment.setGridVisible(false);
                    }
                }

                @Override
                public void onEnd() {
                    PreviewPresetFragment previewPresetFragment = (PreviewPresetFragment) getHostActivity(PreviewLayout.this).getSupportFragmentManager().findFragmentByTag(getFragmentTag(1));
                    if (previewPresetFragment != null) {
                        previewPresetFragment.setGridVisible(true);
                    }
                }
            });
            cruiseController = builder.build();
        } else {
            // Later calls keep the existing animator and its listener; they only stop it, point it
            // at the new container and reset its range.
            cruiseController.pause();
            cruiseController.setView(container);
            cruiseController.setRange(cruiseController.getStartValue(), cruiseController.getEndValue());
        }

        if (!isLandscape()) {
            ViewUtils.setOnClickListener(this, findViewById(R.id.preview_motor_tab_bar),
                    findViewById(R.id.preview_motor_layout), findViewById(R.id.preview_focusing_layout),
                    findViewById(R.id.preview_motor_shader_layout), findViewById(R.id.preview_motor_fragment_container),
                    findViewById(R.id.preview_audio_layout));
            infoListCard = findViewById(R.id.preview_cloud_storage_info_layout);
            scrollView = findViewById(R.id.preview_tool_list_layout);
            // As the tool list scrolls, the pager and its holder shrink by the scroll amount, and
            // the tab bar and indicator move up by the same amount. At a 1080 px width and scrollY
            // 200 the pager is 880 px tall. The offset is saved for switchOptionMode and for the
            // restore below.
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    LinearLayout linearLayout = findViewById(R.id.pager_holder);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.height = linearLayout.getMeasuredWidth() - scrollY;
                    layoutParams.dimensionRatio = null;
                    linearLayout.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams1 = videoPager.getLayoutParams();
                    layoutParams1.height = videoPager.getMeasuredWidth() - scrollY;
                    videoPager.setLayoutParams(layoutParams1);

                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) concealableTabBarLayout.getLayoutParams();
                    layoutParams2.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - concealableTabBarLayout.getMeasuredHeight() - scrollY;
                    concealableTabBarLayout.setLayoutParams(layoutParams2);

                    ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) indicatorTextView.getLayoutParams();
                    layoutParams3.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - indicatorTextView.getMeasuredHeight() -
                            scrollY - DisplayUtils.dpToPx(50, getHostActivity(PreviewLayout.this));
                    indicatorTextView.setLayoutParams(layoutParams3);
                    scrollOffset = scrollY;
                }
            });
            scrollFillView = findViewById(R.id.scroll_fill_view);
            scrollFillView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        // Sizes the fill view so the list can scroll the full 0.4375 of the screen
                        // width: 472 px plus the scroll view's height, less the navigation bar.
                        // The saved offset is restored in a second posted runnable.
                        int viewHeight = (int) (DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] * 0.4375f + scrollView.getHeight() - DisplayUtils.getNavigationBarHeight(getHostActivity(PreviewLayout.this)));
                        ViewGroup.LayoutParams params = scrollFillView.getLayoutParams();
                        params.height = viewHeight;
                        scrollFillView.setLayoutParams(params);

                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollView != null) {
                                    scrollView.scrollTo(0, scrollOffset);
                                }
                            }
                        });
                    }
                }
            });
            scrollView.setActionUpListener(new AutoScrollView.ActionUpListener() {
                @Override
                public void onActionUp(boolean isUp) {
                    if (scrollView != null) {
                        // On release above the 0.4375 mark, the list snaps over 200 ms to the mark
                        // when moving up, or back to 0 otherwise. Past the mark it stays where it
                        // was released.
                        int top = scrollView.getScrollY();
                        if (top < (int) (DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] * 0.4375f)) {
                            int to = isUp ? (int) (DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] * 0.4375f) : 0;
                            scrollView.startAnimation(200, scrollView.getScrollY(), to);
                        }
                    }
                }
            });

            scrollView.setValueUpdateListener(new AutoScrollView.ValueUpdateListener() {
                @Override
                public void onValueUpdate(float value) {
                    if (scrollView != null) {
                        // The scroll animation drives the list position through this callback.
                        scrollView.scrollTo(0, (int) value);
                    }
                }
            });

            controlPanelView.setEnabled(true);

            historyRecyclerView = findViewById(R.id.preview_monitor_rv);
            adapter = new PreviewMonitorAdapter(getContext(), monitorDevices);
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            historyRecyclerView.setAdapter(adapter);
            historyRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The first item gets the edge padding on its left, the last gets the end
                    // padding on its right, and inner sides get half the item gap, so two
                    // neighbours together make one full gap. A single item takes the first branch,
                    // so its right side gets half a gap. Every item gets noInset on top and
                    // topPadding at the bottom.
                    int position = parent.getChildAdapterPosition(view);

                    if (position == 0) {
                        outRect.left = PreviewMonitorAdapter.edgePadding;
                        outRect.right = PreviewMonitorAdapter.itemGap / 2;
                    } else if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.left = PreviewMonitorAdapter.itemGap / 2;
                        outRect.right = PreviewMonitorAdapter.endPadding;
                    } else {
                        outRect.left = PreviewMonitorAdapter.itemGap / 2;
                        outRect.right = PreviewMonitorAdapter.itemGap / 2;
                    }
                    outRect.top = PreviewMonitorAdapter.noInset;
                    outRect.bottom = PreviewMonitorAdapter.topPadding;
                }
            });
            adapter.setListener(PreviewLayout.this);
            historyRecyclerView.setVisibility(monitorDevices.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            // Landscape has no tool list or history row. The info card is released and dropped, so
            // the portrait-only callers skip it.
            scrollView = null;
            historyRecyclerView = null;
            if (infoListCard != null) {
                infoListCard.release();
            }
            this.infoListCard = null;
        }

        if (isLandscape()) {
            ViewUtils.setOnClickListener(this, findViewById(R.id.preview_motor_reset_iv));
        }

    }

    @Override
    public void onDestroyLayout() {
        // Undoes initArgs. The countdown timer is dropped, the headset receiver unregistered and
        // the info card released; an IllegalArgumentException is logged instead of thrown. The GIF
        // thread is then cancelled, interrupted and dropped, and its queue after it.
        super.onDestroyLayout();
        this.alarmCountDownTimer = null;
        try {
            VMSApplication.instance.unregisterReceiver(this.headsetReceiver);
            if (this.infoListCard != null)
                this.infoListCard.release();
        } catch (IllegalArgumentException e) {
            Logger.error(TAG9, "onDestroy:: headsetPlugReceiver is unregister!");
        }
        if (this.gifDecodeThread != null) {
            this.gifDecodeThread.cancelPending();
            this.gifDecodeThread.interrupt();
            this.gifDecodeThread = null;
        }
        if (this.gifQueue != null)
            this.gifQueue = null;
    }

    @Override
    public void onPauseLayout() {
        // Stops the countdown while paused; onResumeLayout restarts it from the stored end time.
        // The slide animation is paused and any pending zoom-label hide removed.
        super.onPauseLayout();
        if (this.alarmCountDownActive && this.alarmCountDownTimer != null)
            this.alarmCountDownTimer.cancel();
        if (this.cruiseController != null)
            this.cruiseController.pause();
        this.mainHandler.removeCallbacks(this.hideZoomTextTask);
    }

    @Override
    public void onResumeLayout() {
        // Recomputes the alarm state from the stored end time: 30 s left restarts a 30 000 ms
        // countdown in 1000 ms steps. Preset-capable devices get resetMotorLayout, which puts
        // fisheyeHidden back to false.
        super.onResumeLayout();
        this.alarmCountDownActive = isManualAlarmCountingDown();
        if (this.alarmCountDownActive && this.alarmCountDownTimer != null)
            startAlarmCountDown(getRemainCountDownTimeInSeconds() * 1000L, 1000L);
        if (this.windowController.isDeviceSupportPreset(getSelectedWindowIndex()))
            resetMotorLayout();
        refreshExtraViews();
    }

    @Override
    protected void refreshWindowViews() {
        int selectedWindowIndex = getSelectedWindowIndex();
        // With no selected window, everything is left as it is.
        if (selectedWindowIndex < 0)
            return;
        boolean windowOccupied = this.windowController.isWindowOccupied(selectedWindowIndex);
        // A device whose details are missing is asked for once. deviceRequested stops the nested
        // refresh inside refreshWindow from asking again.
        if (windowOccupied && !this.deviceRequested)
            requestDeviceInfo(this.windowController.getDeviceId(selectedWindowIndex));
        // While the More layer (mode 5) is open, the controls are left unchanged.
        if (this.optionMode == 5)
            return;
        boolean supportSetting;
        if (windowOccupied && this.videoConfig.isSupportSetting()) {
            supportSetting = true;
        } else {
            supportSetting = false;
        }
        ViewUtils.setVisibility(supportSetting ? VISIBLE : GONE, new View[]{this.focusIconView});
        boolean supportPreview;
        // An empty window counts as previewable, so only an occupied window without preview
        // support switches record and snapshot off.
        if (windowOccupied) {
            supportPreview = this.windowController.isDeviceSupportPreview(selectedWindowIndex);
        } else {
            supportPreview = true;
        }
        boolean supportPlayback = this.windowController.isDeviceSupportPlayback(selectedWindowIndex);
        if (!supportPreview)
            updateRecordSnapshot(windowOccupied && supportPlayback);
        boolean supportFisheye = this.windowController.isDeviceSupportFisheye(selectedWindowIndex);
        // Devices without switchable zoom multiples have the zoom bar hidden through
        // toggleZoomSeekBar.
        if (this.windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
            // The PTZ status is refreshed only while pendingPtzStatusRequestId is negative.
            if (this.pendingPtzStatusRequestId < 0)
                refreshPtzStatus();
        } else {
            toggleZoomSeekBar();
        }
        int supportManualAlarm = this.windowController.isDeviceSupportManualAlarm(selectedWindowIndex) ? 1 : 0;
        boolean supportPTZ = this.windowController.isDeviceSupportPTZ(selectedWindowIndex);
        boolean supportShare;
        if (this.windowController.isDeviceSupportShare(selectedWindowIndex) && this.videoConfig.isSupportShare() && !this.windowController.isSharedDevice(selectedWindowIndex)) {
            supportShare = true;
        } else {
            supportShare = false;
        }
        int supportMotor;
        // Motor needs motor or PTZ support and the config's cloud flag. The cloud tab shows only
        // for non-fish-eye motor devices, and fish-eye devices always get the preset tab.
        if (!this.windowController.isDeviceSupportMotor(selectedWindowIndex) && !supportPTZ || !this.videoConfig.isSupportCloud()) {
            supportMotor = 0;
        } else {
            supportMotor = 1;
        }
        int showCloudTab = supportFisheye ? 0 : supportMotor;
        boolean supportPreset;
        if (supportFisheye) {
            supportPreset = true;
        } else {
            supportPreset = this.windowController.isDeviceSupportPreset(selectedWindowIndex);
        }
        int supportAudio;
        if (this.windowController.isDeviceSupportAudio(selectedWindowIndex) && this.videoConfig.isSupportSpeech()) {
            supportAudio = 1;
        } else {
            supportAudio = 0;
        }
        boolean supportVAD = this.windowController.isDeviceSupportVAD(selectedWindowIndex);
        int supportLensMask = this.windowController.isDeviceSupportLensMask(selectedWindowIndex) ? 1 : 0;
        int supportChart;
        if (!this.windowController.isDeviceSupportPassengerFlow(selectedWindowIndex) && !this.windowController.isDeviceSupportHeatMap(selectedWindowIndex)) {
            supportChart = 0;
        } else {
            supportChart = 1;
        }
        int supportZoom;
        // The focusing control is for PTZ zoom devices without switchable multiples; devices with
        // multiples use the zoom bar instead.
        if (this.windowController.isDeviceSupportPTZZoom(selectedWindowIndex) && !this.windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
            supportZoom = 1;
        } else {
            supportZoom = 0;
        }
        int supportTour;
        if (!this.windowController.isDeviceSupportScanTour(selectedWindowIndex) && !this.windowController.isDeviceSupportMultiPointTour(selectedWindowIndex) && !this.windowController.isDeviceSupportFisheye(selectedWindowIndex)) {
            supportTour = 0;
        } else {
            supportTour = 1;
        }
        boolean supportPathTour = this.windowController.isDeviceSupportPathTour(getSelectedWindowIndex());
        // featureCount adds each optional feature as 0 or 1 to a fixed 2, and fish-eye support
        // adds nothing. With motor, audio and manual alarm supported it is 1 + 2 + 1 + 1 = 5.
        int featureCount = supportMotor + 2 + supportLensMask + supportAudio + supportChart + supportManualAlarm + supportZoom;
        int visibleFeatureCount = supportFisheye ? featureCount + 0 : featureCount;
        Logger.debug(TAG9, "updateSupportFeature # supportSetting = " + supportSetting + "; supportShare = " + supportShare + "; supportMotor = " + (supportMotor != 0) + "; supportPreset = " + supportPreset + "; supportAudio = " + (supportAudio != 0) + "; supportVAD = " + supportVAD + "; supportFishEye = " + supportFisheye + "; supportCruise = false; supportPlayback = " + supportPlayback + "; isSingleWindow = " + this.isSingleWindow);
        ViewUtils.setVisibility(supportShare ? VISIBLE : GONE, new View[]{this.closeView});
        ViewUtils.setVisibility(showCloudTab != 0 ? VISIBLE : GONE, new View[]{this.cloudTabLayout});
        ViewUtils.setVisibility(supportPreset ? VISIBLE : GONE, new View[]{this.cruiseTabLayout, this.addPresetIv});
        // The cruise tab shows for scan, multipoint, fish-eye or path tours.
        ViewUtils.setVisibility(supportTour == 0 && !supportPathTour ? GONE : VISIBLE, new View[]{this.cloudTabLayout2});
        ViewUtils.setVisibility(supportVAD ? VISIBLE : GONE, new View[]{this.motorIconView});
        if (isLandscape()) {
            View[] featureViews = {findViewById(R.id.feature_controller_motor_iv_land), findViewById(R.id.feature_controller_cruise_iv_land), findViewById(R.id.feature_controller_audio_iv_land), findViewById(R.id.feature_controller_cover_iv_land), findViewById(R.id.feature_controller_alarm_layout_land), findViewById(R.id.feature_controller_chart_iv_land), findViewById(R.id.feature_controller_focusing_iv_land)};
            View[] moreFeatureViews = {findViewById(R.id.feature_controller_motor_at_more_iv_land), findViewById(R.id.feature_controller_cruise_at_more_iv_land), findViewById(R.id.feature_controller_audio_at_more_iv_land), findViewById(R.id.feature_controller_cover_at_more_iv_land), findViewById(R.id.feature_controller_alarm_at_more_layout_land), findViewById(R.id.feature_controller_chart_at_more_iv_land), findViewById(R.id.feature_controller_focusing_at_more_iv_land)};
            // In landscape, record and snapshot are shown, More starts hidden, and the feature
            // fields are pointed at the bar copies before visibility is decided.
            ViewUtils.setVisibility(VISIBLE, new View[]{this.recordCheckBox, this.ptzLandView});
            ViewUtils.setVisibility(GONE, new View[]{this.moreButton});
            bindLandscapeViews(false);
            ViewUtils.setVisibility(supportMotor != 0 ? VISIBLE : GONE, new View[]{this.cloudButton});
            ViewUtils.setVisibility(supportAudio != 0 ? VISIBLE : GONE, new View[]{this.audioCheckBox3});
            ViewUtils.setVisibility(supportFisheye ? VISIBLE : GONE, new View[]{this.fisheyeView});
            // The landscape cruise button is hidden in this refresh.
            ViewUtils.setVisibility(GONE, new View[]{this.cruiseCheckBox});
            ViewUtils.setVisibility(supportLensMask != 0 ? VISIBLE : GONE, new View[]{this.coverCheckBox});
            ViewUtils.setVisibility(supportChart != 0 ? VISIBLE : GONE, new View[]{this.chartButton});
            ViewUtils.setVisibility(supportManualAlarm != 0 ? VISIBLE : GONE, new View[]{this.alarmLayout});
            ViewUtils.setVisibility(supportZoom != 0 ? VISIBLE : GONE, new View[]{this.focusButton});
            ViewUtils.setVisibility(GONE, moreFeatureViews);
            // 功能按钮过多时，从后往前把可见按钮移入“更多”菜单
            if (visibleFeatureCount > 4) {
                ViewUtils.setVisibility(VISIBLE, new View[]{this.moreButton});
                // Trace for a count of 5 with motor, audio and alarm. From the end, focusing and
                // chart are already hidden, so alarm moves to More (count 4). Cover is hidden, so
                // audio moves next (count 3). The loop then stops below 4, leaving motor in the
                // bar.
                for (int i = featureViews.length - 1; visibleFeatureCount >= 4 && i >= 0; i--) {
                    View view = featureViews[i];
                    if (view != null && view.getVisibility() == VISIBLE) {
                        ViewUtils.setVisibility(GONE, new View[]{view});
                        ViewUtils.setVisibility(VISIBLE, new View[]{moreFeatureViews[i]});
                        visibleFeatureCount--;
                    }
                }
            }
            // After the move, each feature field whose More copy is visible is repointed at that
            // copy, so later state updates reach the button on screen.
            bindLandscapeViews(true);
            updatePlaybackButton(windowOccupied && supportPlayback);
            showScrollPageGuide();
        } else {
            // Portrait rebuilds the feature list from playback, snapshot and record, then appends
            // each supported feature by its id. The fish-eye entry uses the window's current
            // display mode.
            this.featureController.setFeatures(FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK, FeatureController.CHANNEL_FEATURE_SNAPSHOT, FeatureController.CHANNEL_FEATURE_RECORD);
            if (supportFisheye) {
                this.featureController.addFeatures(new int[] { toDisplayMode(getFishEyeMode(selectedWindowIndex)) });
            }
            if (supportMotor != 0)
                this.featureController.addFeatures(new int[] { 3 });
            if (supportAudio != 0)
                this.featureController.addFeatures(new int[] { 4 });
            if (supportLensMask != 0)
                this.featureController.addFeatures(new int[] { 13 });
            // The countdown is cancelled before the state is re-read, so a refresh never leaves
            // two countdowns running. It restarts from the remaining time: 30 s left gives 30000
            // ms in 1000 ms ticks. alarmCountDownTimer is unset after a restore or onDestroyLayout,
            // so it is checked first.
            if (supportManualAlarm != 0 && hasPermission("oneButtonAlarm")) {
                if (this.alarmCountDownTimer != null)
                    this.alarmCountDownTimer.cancel();
                this.alarmCountDownActive = isManualAlarmCountingDown();
                if (this.alarmCountDownActive && this.alarmCountDownTimer != null)
                    startAlarmCountDown(getRemainCountDownTimeInSeconds() * 1000L, 1000L);
                // The alarm feature is added already checked while a countdown runs.
                this.featureController.addCheckedFeatures(this.alarmCountDownActive, 15);
            }
            if (supportChart != 0)
                this.featureController.addFeatures(new int[] { 14 });
            if (supportZoom != 0)
                this.featureController.addFeatures(new int[] { 16 });
            this.featureController.refresh();
            // The info card reloads with the init flag after a device switch, or when the selected
            // window differs from the one recorded at the last portrait refresh. Refreshing the
            // same window updates it without the flag.
            if (this.deviceSwitched) {
                showGuidesIfNeeded();
                this.deviceSwitched = false;
                updateInfoCard(true);
            } else if (this.presetIndex == getSelectedWindowIndex()) {
                showGuidesIfNeeded();
                updateInfoCard(false);
            } else {
                showGuidesIfNeeded();
                updateInfoCard(true);
            }
        }
        // hiddenViews is rebuilt on each call with the share and settings icons the selected
        // window lacks.
        this.hiddenViews.clear();
        if (!supportShare && this.closeView != null)
            this.hiddenViews.add(this.closeView);
        if (!supportSetting && this.focusIconView != null)
            this.hiddenViews.add(this.focusIconView);
        updateGuideIcons();
        // The fish-eye guide is shown here only when the host's requested orientation is
        // unspecified.
        if (supportFisheye && getHostActivity(this).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            showGuide("spk_preview_fish_guide", new View[]{this.settingGuideView, findViewById(R.id.preview_guide_one_screen_icon_iv), findViewById(R.id.preview_guide_switch_window_text_iv)});
        if (supportFisheye)
            updateFishEyeTabs();
        if (!isSecondaryViewVisible())
            updateSecondaryViews();
        updateTabLayoutRules(supportFisheye);
        // A lens-mask device sets isPaused, which onPlayerStatusChanged uses in status 2 to show
        // the feature guide once.
        if (supportLensMask != 0)
            this.isPaused = true;
        // Recorded only in portrait, for the comparison on the next refresh.
        if (!isLandscape())
            this.presetIndex = selectedWindowIndex;
        updateFishEyeViews(supportFisheye);
        // For a window without preview support every feature is disabled except playback, which
        // follows playback support.
        if (!supportPreview) {
            updateFeatureControllerIcons(new BooleanPair(supportPlayback), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair());
        }
    }

    public boolean isFisheyeHidden() {
        return this.fisheyeHidden;
    }

    public boolean exitLandscape() {
        // Returns true when it handled back by leaving landscape, and false in portrait.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public void stopPreviewGuide() {
        this.cruiseController.start2();
    }

    public void loadPreviewConfig() {
        // Reads the screen's settings from PreviewProducer and sets up the windows in one of three
        // ways. History playback selects the foreground window and derives single-window mode from
        // the window count. A config without a device id sets an empty single window. Otherwise
        // the first producer id, or an empty string when there is none, goes into the
        // single-window config with 64 as the window argument.
        this.videoConfig = PreviewProducer.getInstance().getVideoConfig();
        this.projectId = PreviewProducer.getInstance().getProjectID();
        this.regionId = PreviewProducer.getInstance().getRegionID();
        this.shareInfoId = PreviewProducer.getInstance().getShareInfoID();
        this.deviceIds = PreviewProducer.getInstance().getDeviceIDs();
        if (this.videoConfig.isPlayHistory()) {
            this.isSingleWindow = (this.windowController.getForegroundWindowNum() <= 1);
            WindowController windowController = this.windowController;
            windowController.setSelectedWindow(windowController.getForegroundWindowIndex());
        } else if (this.videoConfig.isSupportNotDeviceID()) {
            this.windowController.updateSingleWindowConfig("", "", -1, this.playbackTime, 64, this.videoConfig.isUpdateDatabase());
        } else {
            String deviceId;
            if (this.deviceIds != null && this.deviceIds.length != 0) {
                deviceId = this.deviceIds[0];
            } else {
                deviceId = "";
            }
            // Marks a switch when the device is in no window yet (index 64), so the next portrait
            // refresh fully updates the info card.
            if (isDeviceInWindow(deviceId))
                this.deviceSwitched = true;
            this.windowController.updateSingleWindowConfig(deviceId, "", -1, this.playbackTime, 64, this.videoConfig.isUpdateDatabase());
        }
        if (this.isSingleWindow) {
            setVideoGridSpec(this.videoConfig.isLockInSinglePage() ? 1 : (
                    hasShareInfo() ? this.windowController.getValidChannelNum(this.shareInfoId) : 64), 1, 1, false);
        } else {
            setVideoGridSpec(64, 2, 2, false);
        }
        // The controls are rebuilt first, then the selected window's preview and talk statuses are
        // replayed, with silent set so talk failures raise no toasts.
        refreshWindowViews();
        boolean windowOccupied = this.windowController.isWindowOccupied(getSelectedWindowIndex());
        VMSAppConstants.PlayerAllStatus previewStatus = this.windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        VMSAppConstants.PlayerAllStatus playbackStatus = this.windowController.getPlayerStatus(getSelectedWindowIndex(), true);
        onPlayerStatusChanged(getSelectedWindowIndex(), windowOccupied, previewStatus);
        onTalkStatusChanged(getSelectedWindowIndex(), windowOccupied, playbackStatus.playerStatus, playbackStatus.playerFinishReason, true);
    }

    private void updateZoomSeekBar2(boolean hide) {
        // Acts only on switchable-zoom devices: hiding removes the shared landscape bar from the
        // tracked views, and showing adds it back when it is absent.
        int selectedWindowIndex = getSelectedWindowIndex();
        if (!hide) {
            if (this.windowController.isDeviceSupportSwitchZoomMultiple(selectedWindowIndex) && !containsView(true, findViewById(R.id.zoom_multiple_seekbar)))
                addViews(true, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
        } else if (this.windowController.isDeviceSupportSwitchZoomMultiple(selectedWindowIndex)) {
            removeFromViews(true, findViewById(R.id.zoom_multiple_seekbar));
        }
    }

    private void setMainButtonsVisible(boolean visible) {
        // Shows or hides the host's bottom tab bar and divider, but only when the host is
        // MainActivity.
        if (getHostActivity(this) instanceof MainActivity) {
            ViewUtils.setVisibility(visible ? VISIBLE : GONE, new View[]{((MainActivity)getHostActivity(this)).getTabBarView(), ((MainActivity)getHostActivity(this)).getDividerView()});
        }
    }

    private void updateAudioMode(int mode) {
        // Does nothing unless mode 1 is open. Voice call mode 1 shows cruiseIconView and hides
        // halfDuplexButton; any other mode does the opposite. Each orientation swaps its own icon
        // to match, and the portrait audio feature is checked for mode 1.
        if (this.optionMode != 1)
            return;
        boolean halfDuplex;
        if (mode == 1) {
            halfDuplex = true;
        } else {
            halfDuplex = false;
        }
        if (halfDuplex) {
            if (isLandscape()) {
                ViewUtils.setVisibility(GONE, new View[] { findViewById(R.id.preview_audio_pack_up_iv) });
                ViewUtils.setImageResource(this.audioCheckBox3, R.drawable.selector_feature_controller_audio_vad_dark);
            } else {
                ViewUtils.setImageResource(this.motorIconView, R.drawable.preview_audio_mode_half_duplex);
            }
            ViewUtils.setVisibility(VISIBLE, new View[] { this.cruiseIconView });
            ViewUtils.setVisibility(INVISIBLE, new View[] { this.halfDuplexButton });
        } else {
            if (isLandscape()) {
                ViewUtils.setImageResource(this.audioCheckBox3, R.drawable.selector_feature_controller_audio_half_duplex_dark);
                ViewUtils.setVisibility(VISIBLE, new View[] { findViewById(R.id.preview_audio_pack_up_iv) });
            } else {
                ViewUtils.setImageResource(this.motorIconView, R.drawable.preview_audio_mode_vad);
            }
            ViewUtils.setVisibility(INVISIBLE, new View[] { this.cruiseIconView });
            ViewUtils.setVisibility(VISIBLE, new View[] { this.halfDuplexButton });
        }
        FeatureController featureController = this.featureController;
        if (featureController != null)
            featureController.setFeatureChecked(FeatureController.CHANNEL_FEATURE_AUDIO, halfDuplex).refresh();
    }

    private void updateAudioNoticeLayout(int count) {
        // Landscape only. Text longer than 4 characters gets WRAP_CONTENT (-2), a right margin and
        // ALIGN_PARENT_RIGHT (rule 11). Shorter text gets a fixed width aligned to the half-duplex
        // button's right edge with ALIGN_RIGHT (rule 7).
        if (!isLandscape())
            return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.audioNoticeTv.getLayoutParams();
        if (count > 4) {
            layoutParams.width = -2;
            layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.preview_audio_notice_text_margin_right_when_text_too_long_in_land);
            layoutParams.addRule(11);
        } else {
            layoutParams.width = (int)getResources().getDimension(R.dimen.preview_audio_notice_text_width_when_text_is_short_in_land);
            layoutParams.rightMargin = 0;
            layoutParams.addRule(7, R.id.preview_half_duplex_iv);
        }
        this.audioNoticeTv.requestLayout();
    }

    @Override
    protected void switchOptionMode(int mode) {
        // Modes handled here: 0 closes the open panel, 1 shows preview_audio_layout for talking, 2
        // and 8 show the motor panel, 5 the landscape More layer (audioLayout), 6 the fish-eye
        // layout and 7 the focusing panel. optionMode keeps the old mode during the switch,
        // because mode 0 needs it to know what to close, and takes the new value at the end.
        Logger.i(TAG, "!!! switchOptionMode: targetMode = " + mode);
        // In portrait, closing restores the saved scroll offset, and opening any panel scrolls the
        // list to the top.
        if (!isLandscape() && scrollView != null) {
            scrollView.scrollTo(0, mode == 0 ? scrollOffset : 0);
        }
        switch (mode) {
            case 1: {
                if (isLandscape()) {
                    // In landscape, a visible feature bar is hidden first by setting optionMode to
                    // 0 and updating the page views. Then the portrait-switch button and the talk
                    // notice are shown and the More layer is hidden.
                    pagerAdapter.setFocusable(false);
                    updateZoomSeekBar2(true);
                    if (zoomControlView != null && zoomControlView.getVisibility() == VISIBLE) {
                        optionMode = 0;
                        updatePageViews();
                    }
                    ViewUtils.setVisibility(View.VISIBLE, switchToPortIv, audioNoticeTv);
                    ViewUtils.setVisibility(View.GONE, audioLayout);
                } else {
                    pagerAdapter.setFocusable(true);
                    ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_audio_layout));
                    ViewUtils.startAnimation(AnimationUtil.enterAnimation(getContext()),
                            findViewById(R.id.preview_audio_layout));
                    ViewUtils.setVisibility(GONE, findViewById(R.id.preview_goto_playback_layout),
                            findViewById(R.id.preview_feature_controller));
                    updateVolumeControls();
                }
                // Set before updateAudioMode, which does nothing unless optionMode is 1.
                optionMode = mode;
                updateAudioMode(windowController.getDeviceVoiceCallMode(getSelectedWindowIndex()));
                break;
            }
            case 2:
            case 8: {
                boolean supportPreset = windowController.isDeviceSupportPreset(getSelectedWindowIndex());
                boolean supportFisheye = windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
                // Tour info and fish-eye presets are fetched only when the current mode is not 2,
                // so the motor panel does not re-request while it is already open.
                if (optionMode != 2 && supportPreset) {
                    getTourInfosFromDevice();
                }
                if (optionMode != 2 && supportFisheye) {
                    requestPresets(true);
                }
                if (isLandscape()) {
                    pagerAdapter.setFocusable(false);
                    // Mode 2 hides the landscape zoom bar; mode 8 leaves it as it was.
                    if (mode == 2) {
                        updateZoomSeekBar2(true);
                    }

                    if (zoomControlView != null && zoomControlView.getVisibility() == VISIBLE) {
                        optionMode = 0;
                        updatePageViews();
                    }
                    ViewUtils.setVisibility(GONE, audioLayout);
                    ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_motor_joystick),
                            findViewById(R.id.preview_motor_pack_up_iv), findViewById(R.id.preview_motor_pack_up_layout),
                            switchToPortIv);

                    // The calibration button shows only for devices that support manual
                    // calibration.
                    if (windowController.isDeviceSupportManualCalibrate(getSelectedWindowIndex())) {
                        ViewUtils.setVisibility(View.VISIBLE, findViewById(R.id.preview_motor_reset_iv));
                    }
                } else {
                    pagerAdapter.setFocusable(true);
                    //show fragment according last clicked
                    if (activeTab == 1) {
                        setActiveTab(1, true);
                    } else if (activeTab == 5) {
                        setActiveTab(5, true);
                    } else if (windowController.isDeviceSupportFisheye(getSelectedWindowIndex())) {
                        setActiveTab(5, true);
                    } else {
                        setActiveTab(0, true);
                    }
                    ViewUtils.setVisibility(GONE, findViewById(R.id.preview_feature_controller),
                            findViewById(R.id.preview_goto_playback_layout));
                    // For a preset-capable device, the add-preset guide key is stored 300 ms after
                    // the first opening, so later openings skip this.
                    if (windowController.isDeviceSupportPreset(getSelectedWindowIndex())
                            && !AppSettings.getBoolean(getContext(), "spk_preview_add_preset_guide", false)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppSettings.putBoolean(PreviewLayout.this.getContext(),
                                        "spk_preview_add_preset_guide", true);
                            }
                        }, 300L);
                    }
                }

                ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_motor_layout));
                ViewUtils.startAnimation(AnimationUtil.enterAnimation(getContext()),
                        findViewById(R.id.preview_motor_layout));
                break;
            }
            case 0: {
                pagerAdapter.setFocusable(true);
                int previousMode = optionMode;
                // The previous mode decides what to tear down: the motor and fish-eye panels (2,
                // 8, 6), the talk panel (1), the More layer (5) or the focusing panel (7).
                if (previousMode == 2 || previousMode == 8 || previousMode == 6) {
                    if (isLandscape()) {
                        optionMode = 0;
                        ViewUtils.setVisibility(View.GONE, switchToPortIv,
                                findViewById(R.id.preview_motor_joystick),
                                findViewById(R.id.preview_motor_pack_up_iv),
                                findViewById(R.id.preview_motor_pack_up_layout),
                                cruisePanelView);
                        updatePageViews();
                        // Only mode 2 hid the zoom bar on entry, so only leaving mode 2 brings it
                        // back.
                        if (previousMode == 2) {
                            updateZoomSeekBar2(false);
                        }
                    } else {
                        ViewUtils.startAnimation(AnimationUtil.exitAnimation(getContext()),
                                findViewById(R.id.preview_motor_layout));
                        ViewUtils.setVisibility(GONE, findViewById(R.id.preview_motor_layout), cruisePanelView);
                        ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_feature_controller));
                        // Portrait also closes the preset dialogs and leaves select mode.
                        closeStaleDialogs(true, true, true);
                    }
                    // No motor tab stays active after the panel closes.
                    setActiveTab(-1, true);
                    //close force panel
                    if (isForceCruisePanelOpen) {
                        setForceCruisePanelOpen(false);
                    }
                } else if (previousMode == 1) {
                    if (isLandscape()) {
                        optionMode = 0;
                        ViewUtils.setVisibility(GONE, switchToPortIv, findViewById(R.id.preview_vad_iv),
                                audioNoticeTv, findViewById(R.id.preview_half_duplex_iv),
                                findViewById(R.id.preview_audio_pack_up_iv));
                        updatePageViews();
                        updateZoomSeekBar2(false);
                    } else {
                        // Stops any running volume-row animation before the panel's exit animation
                        // starts.
                        findViewById(R.id.preview_volume_adjust_layout).clearAnimation();
                        ViewUtils.startAnimation(AnimationUtil.exitAnimation(getContext()),
                                findViewById(R.id.preview_audio_layout));
                        ViewUtils.setVisibility(GONE, findViewById(R.id.preview_audio_layout));
                        ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_feature_controller));
                    }
                } else if (previousMode == 5) {
                    if (isLandscape()) {
                        ViewUtils.setVisibility(GONE, audioLayout);
                        optionMode = 0;
                        updatePageViews();
                    }
                } else if (previousMode == 7) {
                    if (isLandscape()) {
                        ViewUtils.setVisibility(GONE, findViewById(R.id.preview_focusing_container));
                        optionMode = 0;
                        updatePageViews();
                    } else {
                        ViewUtils.startAnimation(AnimationUtil.exitAnimation(getContext()),
                                findViewById(R.id.preview_focusing_layout));
                        ViewUtils.setVisibility(GONE, findViewById(R.id.preview_focusing_layout));
                        ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_feature_controller));
                    }
                }
                break;
            }
            case 7: {
                if (isLandscape()) {
                    if (zoomControlView != null && zoomControlView.getVisibility() == VISIBLE) {
                        optionMode = 0;
                        updatePageViews();
                    }
                    ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_focusing_container));
                    findViewById(R.id.preview_focusing_container).setAnimation(
                            AnimationUtils.loadAnimation(getContext(), R.anim.view_right_in));
                    ViewUtils.setVisibility(GONE, audioLayout);
                } else {
                    ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_focusing_layout));
                    ViewUtils.startAnimation(AnimationUtil.enterAnimation(getContext()),
                            findViewById(R.id.preview_focusing_layout));
                    ViewUtils.setVisibility(GONE, findViewById(R.id.preview_goto_playback_layout),
                            findViewById(R.id.preview_feature_controller));
                }
                break;
            }
            case 5: {
                if (isLandscape()) {
                    if (zoomControlView != null && zoomControlView.getVisibility() == VISIBLE) {
                        optionMode = 0;
                        updatePageViews();
                    }
                    ViewUtils.setVisibility(VISIBLE, audioLayout);
                    audioLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.view_right_in));
                }
                break;
            }
            case 6: {
                if (isLandscape()) {
                    updatePageViews();
                }
                // Mode 6 shows the fish-eye layout in both orientations; landscape refreshes the
                // page views first.
                showFishEyeLayout();
                break;
            }
            default:
                break;
        }
        // This final assignment overrides any early 0 set inside the branches.
        optionMode = mode;
    }

    public void onCruiseTouch(int topFragmentMode) {
        // On phones, scrolls the tool list to the 0.4375 mark over 200 ms (472 px on a 1080 px
        // wide screen), hides the feature bar and monitor row, and locks scrolling. Then it shows
        // the fragment for the given mode. Tablets only show the container.
        if (!DisplayUtils.isTablet(getContext()) && scrollView != null) {
            int height = (int) (DisplayUtils.getScreenSize(getHostActivity(this))[0] * NORMAL_PERCENT);
            scrollView.startAnimation(200, scrollView.getScrollY(), height);
            featureController.setVisibility(GONE);
            scrollView.setScrollingEnable(false);
            guideView.setVisibility(GONE);
        }
        fragmentContainer.setVisibility(VISIBLE);
        this.setIsShowTree(true);
        showFragment(topFragmentMode);
    }

    @Override
    public void onSelectionCleared() {
        this.setIsShowTree(false);
        if (DisplayUtils.isTablet(getContext())) {
            fragmentContainer.setVisibility(GONE);
        } else {
            if (scrollView != null) {
                scrollView.setScrollingEnable(true);
                scrollView.startAnimation(200, scrollView.getScrollY(), 0);
                featureController.setVisibility(VISIBLE);
                guideView.setVisibility(VISIBLE);
            }
            fragmentContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onHelpClick(VideoCellView cell) {
        // Outside playback, or with no panel open, the tapped cell is selected and the tree opens
        // as fragment 6 with page mode -1.
        super.onHelpClick(cell);
        if (!this.isPlayback || optionMode == 0) {
            pagerAdapter.setCurrentCell(cell);
            this.pageMode = -1;
            onCruiseTouch(6);
        }
    }

    private void updatePlaybackButton(boolean enabled) {
        // When enabled, the bar uses the light icon and the normal text colour for each
        // orientation. When disabled, it uses the dimmed icon, white text in landscape and faded
        // black in portrait, and disables the bar.
        if (enabled) {
            if (isLandscape()) {
                ((TextView) findViewById(R.id.preview_goto_playback_tv)).setTextColor(
                        getResources().getColorStateList(R.color.selector_white_text_color));
            } else {
                ViewUtils.setTextColor((TextView) findViewById(R.id.preview_goto_playback_tv),
                        getResources().getColor(R.color.black));
            }
            ViewUtils.setImageResource((ImageView) findViewById(R.id.preview_goto_playback_iv),
                    R.drawable.preview_goto_playback_light);
            ViewUtils.setEnabled(true, bottomBarContainer);
        } else {
            ViewUtils.setTextColor((TextView) findViewById(R.id.preview_goto_playback_tv), getResources().
                    getColor(isLandscape() ? R.color.white : R.color.black_40));
            ViewUtils.setImageResource((ImageView) findViewById(R.id.preview_goto_playback_iv),
                    R.drawable.preview_goto_playback_light_dis);
            ViewUtils.setEnabled(false, bottomBarContainer);
        }
    }

    private void updateInfoCard(boolean fromInit) {
        // Only portrait with a public-cloud login touches the card. For a cloud-storage device,
        // the card is pointed at its id, refreshed and given the GIF queue; for any other device
        // the card is hidden.
        if (!isLandscape() && appContext.isPublicCloudLogin()) {
            if (isCloudStorageSupported()) {
                if (infoListCard == null) {
                    return;
                }
                infoListCard.setDeviceId(windowController.getDeviceId(getSelectedWindowIndex()));
                // A failed details request hides the card's content (refreshWindow); it shows again here.
                infoListCard.setItemViewVisible(true);
                infoListCard.refresh(fromInit);
                infoListCard.setGifDecodeQueue(gifQueue);
            } else {
                infoListCard.setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean shouldFitCover(int pos) {
        // pos indexes monitorDevices as the adapter shows them. An unknown device counts as not
        // fish-eye.
        MonitorDeviceBean monitorDeviceBean = monitorDevices.get(pos);
        DeviceBean deviceBean =
                appContext.getDevContext().devGetDeviceBeanById(monitorDeviceBean.getDeviceID());
        return deviceBean != null && deviceBean.isSupportFishEye();
    }

    @Override
    protected void updateFishEyeViews(boolean isFisheye) {
        // The page buttons show only for a fish-eye device in single-window mode.
        ViewUtils.setVisibility((isFisheye && isSingleWindow) ? VISIBLE : GONE, playIconView, pauseIconView);
    }

    private void requestPresets(boolean withPreset) {
        // Asks for all presets of the selected channel. A positive id shows the spinner until the
        // answer under lastTourIndex arrives; otherwise a send-failure toast shows.
        lastTourIndex = getDevContext().devReqGetAllPreset(
                windowController.getDeviceId(getSelectedWindowIndex()),
                windowController.getChannelId(getSelectedWindowIndex()), withPreset);
        if (lastTourIndex > 0) {
            showLoading((String) null);
        } else {
            showToast(getString(R.string.preset_send_request_fail));
        }
    }

    @Override
    public void onSelectModeChanged(boolean enable) {
        // Portrait only. Entering select mode hides the tab row and the add and pack-up buttons,
        // and shows rename, delete and complete.
        if (isLandscape()) {
            return;
        }
        boolean notCloudRecord = !windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        // 是否存在巡航
        boolean isExistCruise = windowController.isDeviceSupportScanTour(getSelectedWindowIndex())
                || windowController.isDeviceSupportMultiPointTour(getSelectedWindowIndex())
                || windowController.isDeviceSupportFisheye(getSelectedWindowIndex())
                || windowController.isDeviceSupportPathTour(getSelectedWindowIndex());
        if (enable) {
            ViewUtils.setVisibility(GONE, cruiseTabLayout, cloudTabLayout, addPresetIv, audioIconView, cloudTabLayout2);
            ViewUtils.setVisibility(VISIBLE, presetNameView, fisheyeTv, countDownView);
        } else {
            ViewUtils.setVisibility(VISIBLE, cruiseTabLayout);
            // While the preset panel is expanded, only cruiseTabLayout comes back. The other
            // buttons stay gone.
            if (!this.fisheyeHidden) {
                // The cloud tab returns only for non-fish-eye devices, and the cruise tab for
                // scan, multipoint, fish-eye or path tours.
                ViewUtils.setVisibility(VISIBLE, addPresetIv, audioIconView);
                if (notCloudRecord) {
                    ViewUtils.setVisibility(VISIBLE, cloudTabLayout);
                }
                if (isExistCruise) {
                    ViewUtils.setVisibility(VISIBLE, cloudTabLayout2);
                }
            }
            ViewUtils.setVisibility(GONE, presetNameView, fisheyeTv, countDownView);
        }
    }

    private void updateRecordSnapshot(boolean isPlaying) {
        // Shows playback as possibly enabled while record and snapshot stay disabled. Callers pass
        // playback support in isPlaying, which enables the playback control. Landscape also hides
        // motor, talk and More.
        if (isLandscape()) {
            ViewUtils.setVisibility(VISIBLE, this.recordCheckBox, this.ptzLandView);
            VmsUtils.setViewStates(false, false, new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}, this.recordCheckBox);
            VmsUtils.setViewImages(false, new int[]{R.drawable.feature_controller_snapshot_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_snapshot_dark}, ptzLandView);
            ViewUtils.setVisibility(GONE, cloudButton, audioCheckBox3, moreButton);
            updatePlaybackButton(isPlaying);
        } else {
            this.featureController.setFeatures(FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK, FeatureController.CHANNEL_FEATURE_SNAPSHOT, FeatureController.CHANNEL_FEATURE_RECORD);
            featureController.setFeatureEnabled(FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK, isPlaying)
                    .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_SNAPSHOT, false)
                    .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_RECORD, false);
            featureController.refresh();
        }

    }

    //zoom
    private void updateZoomSeekBar(boolean isVisible) {
        // Shows or hides the shared landscape zoom bar and adds it to or removes it from the
        // tracked views to match.
        if (isVisible) {
            ViewUtils.setVisibility(VISIBLE, findViewById(R.id.zoom_multiple_seekbar));
            if (!containsView(true, findViewById(R.id.zoom_multiple_seekbar))) {
                addViews(true, findViewById(R.id.zoom_multiple_seekbar));
            }
        } else {
            ViewUtils.setVisibility(GONE, findViewById(R.id.zoom_multiple_seekbar));
            removeFromViews(true, findViewById(R.id.zoom_multiple_seekbar));
        }
    }

    private void refreshWindow(boolean isWindow) {
        // Applies a device details answer. An answer for a device other than currentDeviceId is
        // ignored. On failure (false), an occupied window without preview gets playback-only
        // controls; otherwise snapshot and record follow status 2 or 3, and the info card items
        // are hidden. On success, a fish-eye display mode is normalized for the install mode, the
        // controls are rebuilt, status is replayed, and app event 10001 is broadcast with 1 when
        // playback scale is supported.
        int windowIndex = getSelectedWindowIndex();
        if (windowIndex < 0) {
            return;
        }
        String deviceId = windowController.getDeviceId(windowIndex);
        if (!currentDeviceId.equals(deviceId)) {
            return;
        }
        VMSAppConstants.PlayerAllStatus pStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        // Statuses 2 and 3 count as playing here.
        boolean isPlaying = pStatus.playerStatus == 2
                || pStatus.playerStatus == 3;
        if (!isWindow) {
            if (windowController.isWindowOccupied(windowIndex) && !windowController.isDeviceSupportPreview(windowIndex)) {
                updateRecordSnapshot(windowController.isDeviceSupportPlayback(windowIndex));
                return;
            }
            if (isLandscape()) {
                bindLandscapeViews(false);
                ViewUtils.setVisibility(VISIBLE, this.recordCheckBox, this.ptzLandView);
                VmsUtils.setViewStates(isPlaying,
                        false, new int[]{R.drawable.feature_controller_record_dark_dis},
                        new int[]{R.drawable.selector_feature_controller_record_dark},
                        new int[]{R.drawable.feature_controller_recording_dark},
                        this.recordCheckBox);
                VmsUtils.setViewImages(isPlaying, new int[]{R.drawable.feature_controller_snapshot_dark_dis},
                        new int[]{R.drawable.selector_feature_controller_snapshot_dark},
                        ptzLandView);

                ViewUtils.setVisibility(GONE, moreButton);
            } else {
                this.featureController.setFeatures(FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK, FeatureController.CHANNEL_FEATURE_SNAPSHOT, FeatureController.CHANNEL_FEATURE_RECORD);
                // 当视频播放时特性设置可用
                this.featureController.setFeatureEnabled(FeatureController.CHANNEL_FEATURE_SNAPSHOT, isPlaying)
                        .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_RECORD, isPlaying);
            }
            if (infoListCard != null) {
                infoListCard.setItemViewVisible(false);
            }
        } else {
            if (windowController.isDeviceSupportFisheye(windowIndex)) {
                int mode = windowController.getDeviceDisplayMode(windowIndex);
                int validMode = VMSAppConstants.normalizeMode(getInstallMode(), mode);
                windowController.setDisplayMode(windowIndex, validMode);
            }
            deviceRequested = true;
            refreshWindowViews();
            deviceRequested = false;
            onPlayerStatusChanged(windowIndex, windowController.isWindowOccupied(windowIndex), pStatus);

            appContext.postAppBroadcastEvent(0, 10001,
                    windowController.isDeviceSupportPlaybackScale(windowIndex) ? 1 : 0, 0L, null);
        }
    }

    /**
     * 设备不在窗口中，需要初始化（64 表示没有窗口）
     */
    private boolean isDeviceInWindow(String deviceId) {
        return windowController.getWindowIndexByDeviceId(deviceId) == 64;
    }

    private void resetPresetIndex(String deviceId) {
        // A device other than the selected window's sets presetIndex to -1, which matches no
        // window, so the next portrait refresh reloads the info card with the init flag.
        WindowController controller = this.windowController;
        if (!deviceId.equals(controller.getDeviceId(controller.getSelectedWindow()))) {
            presetIndex = -1;
        }
    }

    @Override
    public void onDirectionMove(JoyStick.JoyStickDirection direction) {
        // A short move sends a single step for PTZ devices and a continuous move for other
        // devices; see sendMotorCommand.
        Logger.d(TAG, "onShortPress: direction = " + direction);
        this.sendMotorCommand(direction, false);
    }

    // PreviewCloudFragment.MotorActionListener declares these three; the pieces give them no body.
    @Override
    public void onDirectionDown(JoyStick.JoyStickDirection direction) {
    }

    @Override
    public void onDirectionUp(JoyStick.JoyStickDirection direction) {
    }

    @Override
    public void onDirectionCancel(JoyStick.JoyStickDirection direction) {
    }

    @Override
    protected PreviewCloudFragment createCloudFragment() {
        // motorResetting is passed in, so a fragment built during a calibration starts in the
        // resetting state.
        PreviewCloudFragment fragment = PreviewCloudFragment.newInstance(
                windowController.isDeviceSupportManualCalibrate(getSelectedWindowIndex()), motorResetting);
        fragment.setMotorActionListener(this);
        return fragment;
    }

    @Override
    public void onFeatureDraw() {
        // Each redraw of the feature bar repositions the tool-list guide icon and reconsiders
        // which guide to show.
        updateGuideIcons();
        showGuides();
    }

    @Override
    protected PreviewSearchResultFragment createSearchResultFragment() {
        // Built from the stored search text and page mode; clicks on its results report back to
        // this class.
        PreviewSearchResultFragment fragment = PreviewSearchResultFragment.newInstance(searchInputText,
                pageMode);
        fragment.setClickListener(this);
        return fragment;
    }

    private void bindDevice(String deviceId, boolean rise2Top) {
        // Binds a device to the selected window. In multi-window mode the device is first taken
        // out of any window it already occupies (operations 139 and 33). Then the single-window
        // config places it in the selected window, covers reload, the controls refresh and the
        // status is replayed. rise2Top refreshes the history row; a tap in that row passes false.
        resetPresetIndex(deviceId);
        //不在窗口内
        if (isDeviceInWindow(deviceId)) {
            isDeviceSwitched = true;
        }

        if (!isSingleWindow) {
            int index = windowController.getWindowIndexByDeviceId(deviceId);
            if (index != 64) {
                windowController.doOperation(new int[]{index}, 139);
                windowController.doOperation(new int[]{index}, 33);
            }
        }
        PreviewProducer.getInstance().setDeviceIDs(new String[]{deviceId});
        windowController.updateSingleWindowConfig(deviceId, "", -1, playbackTime,
                windowController.getSelectedWindow(), true);
        loadCoverBitmaps(true);
        refreshWindowViews();
        boolean isWindow = windowController.isWindowOccupied(getSelectedWindowIndex());
        VMSAppConstants.PlayerAllStatus pStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        VMSAppConstants.PlayerAllStatus alarmStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), true);
        onPlayerStatusChanged(getSelectedWindowIndex(), isWindow, pStatus);
        onTalkStatusChanged(getSelectedWindowIndex(), isWindow, alarmStatus.playerStatus,
                alarmStatus.playerFinishReason, true);
        if (rise2Top) {
            refreshHistoryList();
        }
    }

    @Override
    protected void onAppCloudSnapshot(String url) {
        // A snapshot taken for a new preset is handed to the add dialog if it is still open;
        // otherwise the URL is dropped.
        PresetAddDialog dialog = getPresetAddDialog();
        if (dialog != null) {
            Logger.i(TAG, "### presetSnapshotted: " + url);
            dialog.setSnapshotUri(url);
        }
    }

    private void bindLandscapeViews(boolean isFromLandscape) {
        // Landscape only. The feature fields each have a bar copy and a More copy. false points
        // every field at the bar copy. true then repoints each field at its More copy when that
        // copy is visible, so later state updates reach the button on screen. The alarm button is
        // hidden without the oneButtonAlarm permission.
        if (!isLandscape()) {
            return;
        }
        View cloudCheckBox = findViewById(R.id.feature_controller_motor_at_more_iv_land);
        View cruiseCheckBoxTemp = findViewById(R.id.feature_controller_cruise_at_more_iv_land);
        View audioCheckBoxTemp = findViewById(R.id.feature_controller_audio_at_more_iv_land);
        View coverCheckBoxTemp = findViewById(R.id.feature_controller_cover_at_more_iv_land);
        View oneButtonAlarmView = findViewById(R.id.feature_controller_alarm_at_more_layout_land);
        View chartCheckBox = findViewById(R.id.feature_controller_chart_at_more_iv_land);
        View focusCheckBox = findViewById(R.id.feature_controller_focusing_at_more_iv_land);

        // only the views shown in the "more" panel replace the current ones
        if (isFromLandscape) {
            if (cloudCheckBox.getVisibility() == View.VISIBLE) {
                cloudButton = (ImageView) cloudCheckBox;
            }
            if (cruiseCheckBoxTemp.getVisibility() == View.VISIBLE) {
                cruiseCheckBox = (TPSettingCheckBox) cruiseCheckBoxTemp;
            }
            if (audioCheckBoxTemp.getVisibility() == View.VISIBLE) {
                audioCheckBox = (TPSettingCheckBox) audioCheckBoxTemp;
            }
            if (coverCheckBoxTemp.getVisibility() == View.VISIBLE) {
                coverCheckBox = (TPSettingCheckBox) coverCheckBoxTemp;
            }
            if (oneButtonAlarmView.getVisibility() == View.VISIBLE) {
                alarmLayout = oneButtonAlarmView;
                alarmCheckBox = findViewById(R.id.feature_controller_alarm_at_more_iv_land);
                alarmCountDownText = findViewById(R.id.feature_controller_alarm_countdown_time_at_more_tv_land);
            }
            if (chartCheckBox.getVisibility() == View.VISIBLE) {
                chartButton = (ImageView) chartCheckBox;
            }
            if (focusCheckBox.getVisibility() == View.VISIBLE) {
                focusButton = (ImageView) focusCheckBox;
            }
        } else {
            cloudButton = findViewById(R.id.feature_controller_motor_iv_land);
            cruiseCheckBox = findViewById(R.id.feature_controller_cruise_iv_land);
            audioCheckBox = findViewById(R.id.feature_controller_audio_iv_land);
            coverCheckBox = findViewById(R.id.feature_controller_cover_iv_land);
            alarmLayout = findViewById(R.id.feature_controller_alarm_layout_land);
            alarmCheckBox = findViewById(R.id.feature_controller_alarm_iv_land);
            alarmCountDownText = findViewById(R.id.feature_controller_alarm_countdown_time_tv_land);
            chartButton = findViewById(R.id.feature_controller_chart_iv_land);
            focusButton = findViewById(R.id.feature_controller_focusing_iv_land);
        }

        if (hasPermission("oneButtonAlarm")) {
            alarmCheckBox.setVisibility(View.VISIBLE);
        } else {
            alarmCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongPress(JoyStick.JoyStickDirection direction) {
        // A long press sends a step command for non-PTZ devices and nothing for PTZ devices.
        // Releasing cancels the pending motor requests in onLongPressUp.
        Logger.debug(TAG, "onLongPress: direction = " + direction);
        sendMotorCommand(direction, true);
    }

    @Override
    protected void onFocusLost(VideoCellView cell) {
        // Losing focus hides the cell's zoom bar and, in landscape, the shared bar, and removes
        // both from the tracked views.
        super.onFocusLost(cell);
        if (DisplayUtils.isLandscape(getContext())) {
            updateZoomSeekBar(false);
        }
        cell.setZoomBarVisible(false, null);
        removeFromViews(false, cell.getMultipleZoomSeekBar());
    }

    @Override
    protected PreviewOrganizationTreeFragment createOrganizationTreeFragment() {
        PreviewOrganizationTreeFragment result = PreviewOrganizationTreeFragment.newInstance(region, pageMode);
        result.setClickInterface(this);
        return result;
    }

    private void applyTourIconState(int visibility, float alpha) {
        // Applies the slide state to the motor tab row. All four controls take the alpha. The
        // pack-up and add-preset buttons always take the visibility; cloudTabLayout takes it only
        // for non-fish-eye devices, and cruiseTabLayout only with scan, multipoint or path tours.
        boolean hasTourFunction = windowController.isDeviceSupportScanTour(getSelectedWindowIndex()) || windowController.isDeviceSupportMultiPointTour(getSelectedWindowIndex());
        boolean showCloudFisheyeControlLayout = !windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        boolean showPathTourCheckBox = windowController.isDeviceSupportPathTour(getSelectedWindowIndex());

        cruiseTabLayout.setAlpha(alpha);
        cloudTabLayout.setAlpha(alpha);
        audioIconView.setAlpha(alpha);
        addPresetIv.setAlpha(alpha);
        if (showCloudFisheyeControlLayout) {
            cloudTabLayout.setVisibility(visibility);
        }
        audioIconView.setVisibility(visibility);
        addPresetIv.setVisibility(visibility);
        if (showPathTourCheckBox || hasTourFunction) {
            cruiseTabLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onMotorReset() {
        // Refreshes the time limit, then asks for calibration. On success motorResetting is set
        // and the resetting state shown: landscape swaps the reset icon for the spinner, and
        // portrait tells the cloud fragment if it exists. The answer under calibrateResultCode
        // undoes this. A failed send shows the error.
        windowController.updateTimeLimit(getSelectedWindowIndex());
        calibrateResultCode = getDevContext().devReqManualCalibrate(windowController.getDeviceId(getSelectedWindowIndex()));
        if (calibrateResultCode > 0) {
            motorResetting = true;
            if (isLandscape()) {
                ViewUtils.setVisibility(View.INVISIBLE, new View[]{findViewById(R.id.preview_motor_reset_iv)});
                ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_motor_resetting_iv)});
                return;
            }
            PreviewCloudFragment fragment = (PreviewCloudFragment) getSupportFragmentManager().findFragmentByTag(PreviewCloudFragment.TAG);
            if (fragment != null) {
                fragment.showResetting(true);
                return;
            }
            return;
        }
        showToast(appContext.getErrorMessage(calibrateResultCode));
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from started screens; each branch acts only on resultCode 1. 302 returns
        // a tree choice: page mode 1 carries a region and reopens the tree, and page mode 0 in
        // portrait carries a device to bind. The search text is stored before onCruiseTouch(7),
        // which builds the search fragment from it. 800 reloads the window config when a share
        // returned, 402 clears the selected window, 407 closes the verify dialog, and 1601 reloads
        // the info card's events.
        Logger.info(TAG, "### onActivityResult");

        switch (requestCode) {
            case 302: {
                //组织树选定的设备或者目录传回
                if (resultCode == 1) {
                    pageMode = data.getIntExtra("extra_region_from", -1);
                    if (pageMode == 1) {
                        region = (VMSRegion) data.getParcelableExtra("extra_region_node");
                        onCruiseTouch(6);
                    } else if (pageMode == 0 && scrollView != null) {
                        removeAllFragments();

                        String deviceID = data.getStringExtra("extra_device_id");
                        bindDevice(deviceID, true);
                        searchInputText = data.getStringExtra("search_input_text");

                        onCruiseTouch(7);
                    }
                }
                break;
            }
            case 800:
                if (resultCode == 1) {
                    shouldRegisterListener = data.getBooleanExtra("share_start_back", false);
                    if (shouldRegisterListener) {
                        windowController.loadPreviewWindowConfigFromDatabase();
                    }
                }
                break;
            case 402:
                if (resultCode == 1) {
                    removeDeviceFromWindow(windowController.getSelectedWindow());
                }
                break;
            case 407:
                if (resultCode == 1 && verifyCodeDialog != null) {
                    verifyCodeDialog.dismiss();
                }
                break;
            case 1601:
                if (this.infoListCard != null) {
                    this.infoListCard.reqCloudEventCount();
                    this.infoListCard.reqEventList();
                }
                break;
            default:
                break;
        }
    }

    private boolean requestDeviceInfo(String deviceId) {
        // Returns true when the device's details are missing (requested now or already in flight)
        // and false when they are cached. currentDeviceId marks the device in flight, so the same
        // device is not requested twice. A failed send applies the failure at once through
        // refreshWindow(false).
        if (!appContext.getDevContext().devHasGetDeviceInfo(deviceId)) {
            // a request for this device is already running
            if (deviceId.equals(currentDeviceId)) {
                return true;
            }
            currentDeviceId = deviceId;
            Logger.verbose(TAG, "get device details: " + deviceId);
            detailsRequestResult = appContext.getDevContext().devReqGetDeviceDetails(deviceId);
            if (detailsRequestResult <= 0) {
                refreshWindow(false);
            }
            return true;
        }
        return false;
    }

    private void updateVolumeProgress(DeviceBean bean) {
        // Bars are updated through setVolumeProgressLater and labels directly as percent text, so
        // a volume of 60 shows "60%".
        setVolumeProgressLater(this.microphoneSeekBar, bean.getMicrophoneVolume());
        ((TextView) findViewById(R.id.preview_microphone_volume_progress_tv))
                .setText(String.valueOf(bean.getMicrophoneVolume()).concat("%"));
        setVolumeProgressLater(this.speakerSeekBar, bean.getSpeakerVolume());
        ((TextView) findViewById(R.id.preview_speaker_volume_progress_tv))
                .setText(String.valueOf(bean.getSpeakerVolume()).concat("%"));
    }

    private void switchZoom(float zoom) {
        // If the send fails on a switchable-zoom device, the bean is reloaded and the bar redrawn,
        // so it snaps back to the bean's value.
        switchZoomRequestId = appContext.devReqPtzSwitchZoom(windowController.getDeviceId(getSelectedWindowIndex()), zoom);
        if (switchZoomRequestId <= 0 && windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
            zoomMultipleBean = getZoomMultipleBean();
            refreshZoomSeekBar();
        }
    }

    @Override
    public void onLongPressUp(JoyStick.JoyStickDirection direction) {
        Logger.debug(TAG, "onLongPressUp: direction = " + direction);
        cancelHandlerTasks();
    }

    public void applyPresetDisplay(PresetBean bean) {
        windowController.setDisplayParams(getSelectedWindowIndex(), bean.getmDisplayMode(),
                bean.getmDisplayParams());
    }

    private void updatePreviewStatus(int windowIndex, boolean previewing, VMSAppConstants.PlayerAllStatus status) {
        // Keeps the producer's map of previewing windows current: statuses 1, 2 and 3 put the
        // window's device id in, and any other status removes it. An open tree fragment then
        // redraws its device list. Only calls with previewing true change the map.
        String deviceId = windowController.getDeviceId(windowIndex);
        if (previewing) {
            switch (status.playerStatus) {
                case 1:
                case 2:
                case 3:
                    PreviewProducer.getInstance().isPreviewDeviceIds().put(windowIndex, deviceId);
                    break;
                default:
                    PreviewProducer.getInstance().isPreviewDeviceIds().remove(Integer.valueOf(windowIndex));
                    break;
            }
            PreviewOrganizationTreeFragment fragment = (PreviewOrganizationTreeFragment) getHostActivity(this).getSupportFragmentManager().findFragmentByTag(getFragmentTag(6));
            if (fragment != null) {
                fragment.refreshDeviceAdapter();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Binds the tapped history device to the selected window without rebuilding the row, then
        // updates only that item's cover through a change payload.
        MonitorDeviceBean bean = this.monitorDevices.get(position);
        bindDevice(bean.getDeviceID(), false);
        bean.setDeviceCover(appContext.getDevContext().devGetCoverUri(bean.getDeviceID()));
        this.monitorDevices.set(position, bean);
        this.adapter.notifyItemChanged(position, "item_changed_payloads");
    }

    @Override
    protected Fragment createCruiseFragment() {
        // Only path-tour devices get a cruise fragment; other devices get null.
        if (windowController.isDeviceSupportPathTour(getSelectedWindowIndex())) {
            PreviewMotorPTZCruiseFragment fragment = PreviewMotorPTZCruiseFragment.newInstance(windowController.getDeviceId(getSelectedWindowIndex()),
                    windowController.getChannelId(getSelectedWindowIndex()));
            fragment.setPreviewLayout(this);
            return fragment;
        }
        return null;
    }

    private void updateVolumeAdjustButton(boolean start, boolean enabled) {
        // enabled false shows the disabled icon; otherwise start picks the active or the normal
        // icon.
        ImageView volumeAdjustButton = findViewById(R.id.preview_adjust_volume_btn);
        if (enabled) {
            ViewUtils.setImageResource(volumeAdjustButton, start ? R.drawable.volume_adjust_btn_active : R.drawable.volume_adjust_btn_nor);
            return;
        }
        ViewUtils.setImageResource(volumeAdjustButton, R.drawable.volume_adjust_btn_disable);
    }

    @Override
    public void onDeviceSelected(VMSDevice device) {
        bindDevice(device.getID(), true);
    }

    @Override
    public void onRegionSelected(VMSRegion region) {
        // A region chosen in the tree reopens the tree at that region.
        pageMode = 1;
        this.region = region;
        onCruiseTouch(6);
    }

    private void updateVolumeLayout(DeviceBean bean) {
        // only one of the two volume rows is shown
        if (bean.isSupportMicrophoneVolume() ^ bean.isSupportSpeakerVolume()) {
            // When exactly one of the two rows is visible, the layout shrinks to 72 dp.
            findViewById(R.id.preview_volume_adjust_layout).getLayoutParams().height
                                                         = DisplayUtils.dpToPx(72, getContext());
        }
        ViewUtils.setVisibility(bean.isSupportMicrophoneVolume() ? View.VISIBLE : View.GONE,
                            new View[]{findViewById(R.id.volume_adjust_microphone_layout)});
        ViewUtils.setVisibility(bean.isSupportSpeakerVolume() ? View.VISIBLE : View.GONE,
                            new View[]{findViewById(R.id.volume_adjust_speaker_layout)});

        if (this.audioConfigPending) {
            showVolumeAdjustLayout();
        } else {
            animateVolumeAdjustOut();
        }
    }

    private void sendMotorCommand(JoyStick.JoyStickDirection direction, boolean dragStop) {
        // A PTZ device sends nothing on a long press. Step mode (PTZ short moves and non-PTZ long
        // presses) sends an angle: up 90, down 270, left 180, right 0. Continuous mode (non-PTZ
        // short moves) sends a ±10 offset, so left is (-10, 0). Any non-negative request id is
        // kept in pendingCommands with channel 0 for its answer.
        boolean isPTZDevice = windowController.isDeviceSupportPTZ(getSelectedWindowIndex());
        if (isPTZDevice && dragStop) {
            return;
        }
        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());
        int moveByStep = 0;
        int requestId = -1;
        if (isPTZDevice || dragStop) {
            moveByStep = 1;
        }
        windowController.updateTimeLimit(getSelectedWindowIndex());
        switch (direction) {
            case UP:
                if (moveByStep != 0) {
                    requestId = getDevContext().devReqMotorMoveStep(deviceId, 90);
                } else {
                    requestId = getDevContext().devReqMotorMoveBy(deviceId, 0, 10);
                }
                break;
            case DOWN:
                if (moveByStep != 0) {
                    requestId = getDevContext().devReqMotorMoveStep(deviceId, 270);
                } else {
                    requestId = getDevContext().devReqMotorMoveBy(deviceId, 0, -10);
                }
                break;
            case LEFT:
                if (moveByStep != 0) {
                    requestId = getDevContext().devReqMotorMoveStep(deviceId, 180);
                } else {
                    requestId = getDevContext().devReqMotorMoveBy(deviceId, -10, 0);
                }
                break;
            case RIGHT:
                if (moveByStep != 0) {
                    requestId = getDevContext().devReqMotorMoveStep(deviceId, 0);
                } else {
                    requestId = getDevContext().devReqMotorMoveBy(deviceId, 10, 0);
                }
                break;
            default:
                break;
        }
        if (requestId >= 0) {
            HandlerTask task = new HandlerTask(deviceId, 0, direction);
            this.pendingCommands.put(requestId, task);
        }
    }

    @Override
    protected PreviewPresetFragment createPresetFragment() {
        // Built for the selected device and channel with its PTZ and fish-eye flags; this class is
        // its select listener and host view.
        PreviewPresetFragment fragment = PreviewPresetFragment.newInstance(windowController.getDeviceId(getSelectedWindowIndex()), windowController.getChannelId(getSelectedWindowIndex()),
                windowController.isDeviceSupportPTZ(getSelectedWindowIndex()), windowController.isDeviceSupportFisheye(getSelectedWindowIndex()));
        fragment.setSelectListener((PreviewPresetFragment.PresetSelectListener) this);
        fragment.setHostView((View) this);
        return fragment;
    }

    @Override
    public void onZoomSettled(int dev_id, float zoomLevel) {
        // Hides the label 1.5 s after the zoom settles, applies the new zoom, and refreshes the
        // window's time limit.
        mainHandler.postDelayed(hideZoomTextTask, 1500L);
        handleZoomMultiple(zoomLevel);
        windowController.updateTimeLimit(getSelectedWindowIndex());
    }

    private void handleZoomMultiple(float newZoomMultiple) {
        // Decides how to reach the requested zoom. Outside a hybrid range the device zooms
        // directly. With an optical maximum of 10: from 12 to 15 only a digital pinch of 15 / 12 =
        // 1.25 is applied; from 5 to 15 the device first goes to 10 and handleSwitchZoomEvent adds
        // the rest; from 12 down to 5, operation 17 is sent and then the device zooms to 5.
        float oldZoomMultiple = zoomMultipleBean != null ? zoomMultipleBean.getZoomMultiple()
                : getZoomMultipleBean().getZoomMultiple();
        zoomMultipleBean = getZoomMultipleBean();
        zoomMultipleBean.setZoomMultiple(newZoomMultiple);
        if (zoomMultipleBean.isNotHybridZoomRange()) {
            switchZoom(newZoomMultiple);
            return;
        }
        // above the optical range the rest is done by digital zoom
        if (newZoomMultiple > zoomMultipleBean.getZoomMultipleRangeMax()) {
            if (oldZoomMultiple > zoomMultipleBean.getZoomMultipleRangeMax()) {
                doPinchZoom(newZoomMultiple / oldZoomMultiple);
            } else {
                switchZoom(zoomMultipleBean.getZoomMultipleRangeMax());
            }
        } else if (oldZoomMultiple > zoomMultipleBean.getZoomMultipleRangeMax()) {
            sendWindowOperation();
            switchZoom(newZoomMultiple);
        } else {
            switchZoom(newZoomMultiple);
        }
    }

    @Override
    public void onShortPressUp(JoyStick.JoyStickDirection direction) {
        // PTZ devices stop when a short press is released; other devices send nothing here.
        Logger.debug(TAG, "onShortPressUp: direction = " + direction);
        if (windowController.isDeviceSupportPTZ(getSelectedWindowIndex())) {
            getDevContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindowIndex()));
        }
    }

    public void showPresetDialog(PresetBean bean) {
        // Renames an existing preset. With a preset, the new name is sent and the spinner shown,
        // or the failure text if sending fails. With null, only the failure text shows.
        String oldData = bean != null ? bean.getName() : "";
        final CommonWithPicEditTextDialog presetDialog = CommonWithPicEditTextDialog.newInstance(getString(R.string.dialog_preset_title), true, true, 3, oldData);
        presetDialog.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                presetDialog.dismiss();
                if (bean != null) {
                    modifyPresetRequestId = getDevContext().devReqModifyPreset(windowController.getDeviceId(getSelectedWindowIndex()), bean.getPresetID(),
                            presetDialog.getEditText().getText(), windowController.getChannelId(getSelectedWindowIndex()),
                            windowController.isDeviceSupportFisheye(getSelectedWindowIndex()));
                    if (modifyPresetRequestId > 0) {
                        showLoading((String) null);
                    } else {
                        showLoading(getString(R.string.preset_send_request_fail));
                    }
                    return;
                }
                showLoading(getString(R.string.preset_send_request_fail));
            }
        }).show(getSupportFragmentManager(), CommonWithPicEditTextDialog.TAG);
    }

    @Override
    public void onFeatureClick(FeatureController.FeatureData data) {
        // Disabled features are ignored. Each feature maps to the same action as its landscape
        // button in onClick. Every fish-eye display mode opens mode 6, and fish cruise opens mode
        // 8.
        VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());
        windowController.getChannelId(getSelectedWindowIndex());

        if (!data.enabled) {
            return;
        }
        switch (data.feature) {
            case FeatureController.CHANNEL_FEATURE_SNAPSHOT:
                soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
                windowController.snapshotNormal(getSelectedWindowIndex());
                break;
            case FeatureController.CHANNEL_FEATURE_RECORD:
                if (playerStatus.recordStatus == 1) {
                    windowController.doOperation(new int[]{getSelectedWindowIndex()}, 8);
                    break;
                } else {
                    windowController.doOperation(new int[]{getSelectedWindowIndex()}, 7);
                    break;
                }
            case FeatureController.CHANNEL_FEATURE_CLOUD:
                switchOptionMode(2);
                break;
            case FeatureController.CHANNEL_FEATURE_AUDIO:
                Logger.info(TAG, "### do start microphone");
                requestMicrophonePermission();
                break;
            case FeatureController.CHANNEL_FEATURE_FISH_ORIGIN_IMAGE:
            case FeatureController.CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE:
            case FeatureController.CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE:
            case FeatureController.CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE:
            case FeatureController.CHANNEL_FEATURE_FISH_EXPANSION_IMAGE:
            case FeatureController.CHANNEL_FEATURE_FISH_CYLINDER_IMAGE:
                switchOptionMode(6);
                break;
            case FeatureController.CHANNEL_FEATURE_FISH_CRUISE:
                switchOptionMode(8);
                break;
            case FeatureController.CHANNEL_FEATURE_COVER:
                lensMaskRequestId = getDevContext().devReqSetLensMask(deviceId, windowController.getChannelId(getSelectedWindowIndex()), !playerStatus.lensMaskEnabled);
                if (lensMaskRequestId > 0) {
                    String lensMaskPrompt;
                    if (playerStatus.lensMaskEnabled) {
                        lensMaskPrompt = getString(R.string.preview_disable_lens_mask_loading);
                    } else {
                        lensMaskPrompt = getString(R.string.preview_enable_lens_mask_loading);
                    }
                    showLoading(lensMaskPrompt);
                    break;
                }
                break;
            case FeatureController.CHANNEL_FEATURE_CHART:
                handleChartClick();
                break;
            case FeatureController.CHANNEL_FEATURE_MANUAL_ALARM:
                toggleManualAlarm();
                break;
            case FeatureController.CHANNEL_FEATURE_FOCUS:
                switchOptionMode(7);
                break;
            case FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK:
                openPlayback();
                break;
            default:
                break;
        }
    }

    private void handleSwitchZoomEvent(VMSAppEvent.AppEvent event) {
        // param0 0 is treated as success. With switchable zoom, if the cached zoom exceeds the new
        // bean's optical maximum, the gap is made up digitally: a cached 15 with the device now at
        // 10 pinches by 1.5. On failure a toast shows and the bar is reset from the bean.
        if (event.param0 == 0) {
            if (windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
                PtzZoomMultipleBean newZoomMultipleBean = getZoomMultipleBean();
                if (zoomMultipleBean.getZoomMultiple() > newZoomMultipleBean.getZoomMultipleRangeMax()) {
                    doPinchZoom(zoomMultipleBean.getZoomMultiple() / newZoomMultipleBean.getZoomMultiple());
                }
                refreshZoomSeekBar();
            }
        } else {
            showToast(getString(R.string.preview_switch_zoom_fail));
            if (windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
                zoomMultipleBean = getZoomMultipleBean();
                refreshZoomSeekBar();
            }
        }
    }

    public void handleDeviceOperation(String deviceId, String startTime, String endTime, int channelId) {
        // Fish-eye devices first ask for the current display parameters with operation 47, and the
        // add completes in onFishEyeModeChanged. Other devices add the preset at once.
        if (windowController.isDeviceSupportFisheye(getSelectedWindowIndex())) {
            windowController.doOperation(new int[]{getSelectedWindowIndex()}, 47);
            showLoading((String) null);
            return;
        }
        startPlayback(deviceId, channelId, startTime, endTime);
    }

    private void startPlayback(String deviceId, int channelId, String startTime, String endTime) {
        // Name and URI arrive as startTime and endTime and pass on unchanged. Stop reason -1, an
        // empty buffer (pointer 0, size 0) and isFinal false are what a non-fish-eye add sends.
        addPreset(deviceId, channelId, startTime, endTime, -1, 0L, 0, false);
    }

    private void addPreset(String deviceId, int channelId, String password, String presetName, int stopReason,
                           long pointer, int size, boolean isFinal) {
        // A sent request pauses orientation changes and closes the add dialog while keeping its
        // snapshot; AppEventReceiver re-enables orientation 200 ms after the answer. A failed send
        // shows a toast and leaves the dialog open.
        presetAddReqId = getDevContext().devReqAddPreset(deviceId, password, presetName, channelId, stopReason, pointer,
                size, isFinal);
        if (presetAddReqId > 0) {
            orientationListener.disable();
            PresetAddDialog presetAddDialog = getPresetAddDialog();
            if (presetAddDialog != null && presetAddDialog.isVisible()) {
                presetAddDialog.setKeepSnapshot(true);
                presetAddDialog.dismissDialog();
            }
            showLoading((String) null);
        } else {
            showToast(getString(R.string.preset_add_preset_fail));
        }
    }

    @Override
    protected void onFishEyeStatusChanged(int windowIndex, int commandType, int stopReason, boolean isStop) {
        // Only the selected fish-eye window is handled. Command types 2 and 3 enable the fish-eye
        // controls, and stopReason is used as the display mode code for the icons and the open
        // fish fragment. Tab 2 updates the top-mounted fragment; tabs 3 and 4 update the
        // wall-mounted one.
        super.onFishEyeStatusChanged(windowIndex, commandType, stopReason, isStop);
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            boolean shouldEnableFisheye = false;
            switch (commandType) {
                case 2:
                case 3:
                    shouldEnableFisheye = true;
                    break;
            }
            if (isLandscape()) {
                updatePresetState(shouldEnableFisheye, stopReason);
                VmsUtils.setViewStates(isCruiseSupported(stopReason) && shouldEnableFisheye, isStop,
                        new int[]{R.drawable.feature_controller_fish_cruise_dark_dis},
                        new int[]{R.drawable.selector_feature_controller_fish_cruise_dark},
                        new int[]{R.drawable.feature_controller_fish_cruising_dark},
                        cruiseCheckBox);
            } else {
                featureController.replaceFeature(FeatureController.CHANNEL_FEATURE_FISH_ORIGIN_IMAGE, toDisplayMode(stopReason), shouldEnableFisheye).refresh();
            }
            switch (activeTab) {
                case 2: {
                    FishFragment fragment = (FishTopMountedFragment) getSupportFragmentManager()
                            .findFragmentByTag(FishTopMountedFragment.TAG);
                    if (fragment != null) {
                        fragment.setMode(toDisplayMode(stopReason));
                    }
                    break;
                }
                case 3:
                case 4: {
                    FishFragment fragment = (FishWallMountedFragment) getSupportFragmentManager()
                            .findFragmentByTag(FishWallMountedFragment.TAG);
                    if (fragment != null) {
                        fragment.setMode(toDisplayMode(stopReason));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onFishEyeModeChanged(int windowIndex, int stopReason, TPByteArrayJNI byteArrayData) {
        // The display parameters arrive in a native buffer. Its pointer and size go to addPreset
        // with isFinal true, together with the name and picture stored when the dialog was
        // confirmed.
        super.onFishEyeModeChanged(windowIndex, stopReason, byteArrayData);
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        hideLoading();
        long pointer = byteArrayData.getBufferPointer();
        int size = byteArrayData.size();
        log("changeModule::get display params: pointer = " + pointer + "; size = " + size);
        addPreset(windowController.getDeviceId(getSelectedWindowIndex()),
                windowController.getChannelId(getSelectedWindowIndex()),
                presetName, presetPicture, stopReason, pointer, size, true);
    }

    private void updateTabLayoutRules(boolean showCruiseTab) {
        // Portrait only: orders the motor tabs. With showCruiseTab the order is cloud, cruise,
        // preset; otherwise it is cloud, preset, cruise. On API 24 and above the old RIGHT_OF
        // rules are removed first.
        if (isLandscape()) {
            return;
        }
        RelativeLayout.LayoutParams cloudLp = (RelativeLayout.LayoutParams) cloudTabLayout2.getLayoutParams();
        RelativeLayout.LayoutParams cruiseLp = (RelativeLayout.LayoutParams) cruiseTabLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 24) {
            cloudLp.removeRule(RelativeLayout.RIGHT_OF);
            cruiseLp.removeRule(RelativeLayout.RIGHT_OF);
        }
        if (showCruiseTab) {
            cloudLp.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_cloud_layout);
            cruiseLp.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_cruise_layout);
        } else {
            cruiseLp.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_cloud_layout);
            cloudLp.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_preset_layout);
        }
        cloudTabLayout2.requestLayout();
        cruiseTabLayout.requestLayout();
    }

    @Override
    protected void onPlayerStatusChanged(int windowIndex, boolean hasDevice, VMSAppConstants.PlayerAllStatus status) {
        // Preview tracking runs for every window, but the controls update only for the selected
        // one. An empty window disables everything except playback and shows the no-device title.
        // An occupied window shows its name, stops there without preview support, and otherwise
        // takes each control's state from the player status.
        super.onPlayerStatusChanged(windowIndex, hasDevice, status);
        updatePreviewStatus(windowIndex, hasDevice, status);
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        boolean isSupportPlayback = windowController.isDeviceSupportPlayback(getSelectedWindowIndex());
        if (!hasDevice) {
            updateTabbarIcons(
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair()
            );
            updateFeatureControllerIcons(
                    new BooleanPair(isSupportPlayback),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair(),
                    new BooleanPair()
            );
            if (isLandscape()) {
                titleBar.setLandscapeTitle(getString(R.string.preview_device_select_none));
            } else {
                titleBar.setPortraitTitle(getString(R.string.preview_device_select_none));
            }
        } else {
            if (isLandscape()) {
                titleBar.setLandscapeTitle(windowController.getDeviceName(windowIndex));
            } else {
                titleBar.setPortraitTitle(windowController.getDeviceName(windowIndex));
            }
            if (!windowController.isDeviceSupportPreview(windowIndex)) {
                return;
            }
            int recordStatus = status.recordStatus;
            float volume = status.playVolume;
            int videoQuality = status.quality;
            boolean isImageMasked = status.lensMaskEnabled;
            boolean cruising = status.isCruising;
            switch (status.playerStatus) {
                case 1:
                    // Status 1 leaves quality, More and the alarm enabled, shows play as checked,
                    // and hides the zoom bar.
                    updateTabbarIcons(
                            new BooleanPair(false, true),
                            new BooleanPair(false, volume == 0),
                            new BooleanPair(true, videoQuality == 0)
                    );
                    updateFeatureControllerIcons(
                            new BooleanPair(isSupportPlayback),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(false, isImageMasked),
                            new BooleanPair(true),
                            new BooleanPair(),
                            new BooleanPair(true, alarmCountDownActive),
                            new BooleanPair()
                    );
                    updateZoomControls(false, false);
                    break;
                case 2:
                    // On phones, a lens-mask device shows the feature guide once when status 2
                    // arrives and no other guide overlay is on screen; isPaused is then cleared.
                    if (!DisplayUtils.isTablet(getContext()) && isPaused && isImageMasked) {
                        // show the guide only when no other guide or panel is on screen
                        if ((addDeviceGuideView == null || addDeviceGuideView.getVisibility() == View.GONE)
                                && (scrollGuideView == null || scrollGuideView.getVisibility() == View.GONE)
                                && (cruisePresetView == null || cruisePresetView.getVisibility() == View.GONE)
                                && (cloudPanelView == null || cloudPanelView.getVisibility() == View.GONE)
                                && (settingGuideView == null || settingGuideView.getVisibility() == View.GONE)) {
                            featureController.showGuide();
                        }
                        isPaused = false;
                    }
                    // A pending cancel closes the force cruise panel once the stream reaches
                    // status 2.
                    if (cancelForceTag && isForceCruisePanelOpen) {
                        setForceCruisePanelOpen(false);
                        setCancelForceTag(false);
                    }
                    // With the lens mask on, status 2 disables play and most features but keeps
                    // the mask, More and alarm controls, and enables zoom without the multiple
                    // bar. With the mask off, every control is enabled and the zoom bar is
                    // allowed.
                    if (isImageMasked) {
                        updateTabbarIcons(
                                new BooleanPair(false),
                                new BooleanPair(false, volume == 0),
                                new BooleanPair(true, videoQuality == 0)
                        );
                        updateFeatureControllerIcons(
                                new BooleanPair(isSupportPlayback),
                                new BooleanPair(false),
                                new BooleanPair(false, recordStatus == 1),
                                new BooleanPair(false),
                                new BooleanPair(false),
                                new BooleanPair(false),
                                new BooleanPair(false, cruising),
                                new BooleanPair(true, isImageMasked),
                                new BooleanPair(true),
                                new BooleanPair(),
                                new BooleanPair(true, alarmCountDownActive),
                                new BooleanPair(false)
                        );
                        updateZoomControls(true, false);
                    } else {
                        updateTabbarIcons(
                                new BooleanPair(true, true),
                                new BooleanPair(true, volume == 0),
                                new BooleanPair(true, videoQuality == 0)
                        );
                        updateFeatureControllerIcons(
                                new BooleanPair(isSupportPlayback),
                                new BooleanPair(true),
                                new BooleanPair(true, recordStatus == 1),
                                new BooleanPair(true),
                                new BooleanPair(true),
                                new BooleanPair(true),
                                new BooleanPair(true, cruising),
                                new BooleanPair(true, isImageMasked),
                                new BooleanPair(true),
                                new BooleanPair(true),
                                new BooleanPair(true, alarmCountDownActive),
                                new BooleanPair(true)
                        );
                        updateZoomControls(true, true);
                    }
                    break;
                case 3:
                    // Status 3 enables play, preset, More and the alarm but not snapshot or
                    // record. It closes any panel except More (5) and fish-eye (6).
                    updateTabbarIcons(
                            new BooleanPair(true),
                            new BooleanPair(false, volume == 0),
                            new BooleanPair(true, videoQuality == 0)
                    );
                    updateFeatureControllerIcons(
                            new BooleanPair(isSupportPlayback),
                            new BooleanPair(false),
                            new BooleanPair(false),
                            new BooleanPair(false),
                            new BooleanPair(false),
                            new BooleanPair(true),
                            new BooleanPair(false),
                            new BooleanPair(false, isImageMasked),
                            new BooleanPair(true),
                            new BooleanPair(),
                            new BooleanPair(true, alarmCountDownActive),
                            new BooleanPair(false)
                    );
                    if (optionMode != 5 && optionMode != 6) {
                        switchOptionMode(0);
                    }
                    updateZoomControls(false, true);
                    break;
                case 5:
                    // Status 5 clears isPaused, also disables the alarm, and closes every panel
                    // except More.
                    isPaused = false;
                    updateTabbarIcons(
                            new BooleanPair(false, false),
                            new BooleanPair(false, volume == 0),
                            new BooleanPair(true, videoQuality == 0)
                    );
                    updateFeatureControllerIcons(
                            new BooleanPair(isSupportPlayback),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(false, isImageMasked),
                            new BooleanPair(true),
                            new BooleanPair(),
                            new BooleanPair(false, alarmCountDownActive),
                            new BooleanPair()
                    );
                    if (optionMode != 5) {
                        switchOptionMode(0);
                    }
                    updateZoomControls(false, false);
                    break;
                case 0:
                case 4:
                    // Statuses 0 and 4 set the same states as status 5 but leave isPaused as it
                    // is.
                    updateTabbarIcons(
                            new BooleanPair(false, true),
                            new BooleanPair(false, volume == 0),
                            new BooleanPair(true, videoQuality == 0)
                    );
                    updateFeatureControllerIcons(
                            new BooleanPair(isSupportPlayback),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(),
                            new BooleanPair(false, isImageMasked),
                            new BooleanPair(true),
                            new BooleanPair(),
                            new BooleanPair(false, alarmCountDownActive),
                            new BooleanPair()
                    );
                    if (optionMode != 5) {
                        switchOptionMode(0);
                    }
                    updateZoomControls(false, false);
                    break;
                default:
                    break;
            }
            if (!isLandscape()) {
                controlPanelView.setEnabled(true);
            }

            // Without microphone support the sound icon is shown disabled. Without the audioVoice
            // permission, operation 18 with 0 is sent, the same call the sound button makes when
            // the volume is above 0.
            if (!windowController.isDeviceSupportMicrophone(windowIndex) && hasPermission("audioVoice")) {
                VmsUtils.setViewImages(new int[]{R.drawable.tabbar_sound_dark_dis}, new View[]{soundCheckBox});
            }
            if (!hasPermission("audioVoice")) {
                windowController.doOperation(new int[]{windowIndex}, 18, 0, -1, -1L);
            }

        }
    }

    /**
     * 将view的位置置于功能模块某个位置的上方
     */
    private void alignViewToFeatureItem(boolean isWallMountMode, View alignTabMask, View enableFeatureIndex) {
        // Centres alignTabMask over the fish-eye feature icon. Example: icon centre (540, 1600),
        // mask 200 × 100, content top 0 gives left 540 − 100 = 440 and top 1600 − 50 = 1550. The
        // status bar is subtracted only below API 19.
        if (featureController == null || !isWallMountMode) {
            return;
        }
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT < 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        }
        int deviceModuleInstallMode = toDisplayMode(windowController.getPlayerStatus(getSelectedWindowIndex(), false).fishEyeMode);
        View targetView = featureController.getFeatureView(deviceModuleInstallMode);
        if (targetView == null) {
            return;
        }
        ImageView wallMountButton = targetView.findViewById(R.id.preview_feature_controller_item_iv);
        TextView wallMounTextView = targetView.findViewById(R.id.preview_feature_controller_item_tv);
        Rect rect = new Rect();
        wallMountButton.getGlobalVisibleRect(rect);
        float originAlignTabMaskWidth = alignTabMask.getRight() - alignTabMask.getLeft();
        float originAlignTabMaskHeight = alignTabMask.getBottom() - alignTabMask.getTop();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) alignTabMask.getLayoutParams();
        lp.topMargin = (int) (rect.centerY() - originAlignTabMaskHeight / 2.0F - statusBarHeight
                - DisplayUtils.getContentLocation(getContext())[1]);
        lp.leftMargin = (int) (rect.centerX() - originAlignTabMaskWidth / 2.0F);
        alignTabMask.requestLayout();
    }

    /**
     * 更新下方tab栏图标
     */
    private void updateTabbarIcons(BooleanPair playButtonState, BooleanPair volumeButtonState, BooleanPair
            qualityButtonState) {
        // A disabled button gets a dimmed icon chosen by its checked flag, so a checked, disabled
        // play button shows the dimmed pause icon. Sound also needs audioVoice, and quality needs
        // both stream permissions.
        VmsUtils.setViewStates(
                playButtonState.enabled,
                playButtonState.checked,
                new int[]{playButtonState.checked ? R.drawable.tabbar_pause_dark_dis : R.drawable.tabbar_play_dark_dis},
                new int[]{R.drawable.selector_tabbar_play_dark},
                new int[]{R.drawable.selector_tabbar_pause_dark},
                playCheckBox
        );
        VmsUtils.setViewStates(
                volumeButtonState.enabled && hasPermission("audioVoice"),
                volumeButtonState.checked,
                new int[]{volumeButtonState.checked ? R.drawable.tabbar_mute_dark_dis : R.drawable.tabbar_sound_dark_dis},
                new int[]{R.drawable.selector_tabbar_sound_dark},
                new int[]{R.drawable.selector_tabbar_mute_dark},
                soundCheckBox
        );
        VmsUtils.setViewStates(
                qualityButtonState.enabled && hasPermission("majorStream") && hasPermission("minorStream"),
                qualityButtonState.checked,
                new int[]{qualityButtonState.checked ? R.drawable.tabbar_quality_clear_dark_dis : R.drawable.tabbar_quality_fluency_dark_dis},
                new int[]{R.drawable.selector_tabbar_quality_fluency_dark},
                new int[]{R.drawable.selector_tabbar_quality_clear_dark},
                qualityCheckBox
        );
    }

    /**
     * 更新右侧功能图标
     */
    private void updateFeatureControllerIcons(
            BooleanPair playbackButtonState,
            BooleanPair snapshotButtonState,
            BooleanPair recordButtonState,
            BooleanPair cloudButtonState,
            BooleanPair audioButtonState,
            BooleanPair presetButtonState,
            BooleanPair cruiseButtonState,
            BooleanPair privacyModeState,
            BooleanPair moreButtonState,
            BooleanPair chartButtonState,
            BooleanPair alarmButtonState,
            BooleanPair focusButtonState) {
        // Landscape sets images on the individual buttons and returns. Portrait sets the same
        // states on featureController and refreshes once. Permissions gate snapshot (screenshot),
        // record (videoRecord), talk (audioVoice) and alarm (oneButtonAlarm). The preset pair
        // drives the fish-eye display-mode feature, and cruise is enabled only for display modes
        // that isCruiseSupported accepts.
        boolean audioVoiceCallVadMode = windowController.getDeviceVoiceCallMode(getSelectedWindowIndex()) == 1;
        int fishEyeModeCode = getFishEyeMode(getSelectedWindowIndex());

        if (isLandscape()) {
            VmsUtils.setViewImages(
                    (snapshotButtonState.enabled && hasPermission("screenshot")),
                    new int[]{R.drawable.feature_controller_snapshot_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_snapshot_dark},
                    new View[]{ptzLandView}
            );
            VmsUtils.setViewStates(
                    recordButtonState.enabled && hasPermission("videoRecord"),
                    recordButtonState.checked,
                    new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark},
                    recordCheckBox
            );
            VmsUtils.setViewImages(
                    cloudButtonState.enabled,
                    new int[]{R.drawable.feature_controller_cloud_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_cloud_dark},
                    new View[]{cloudButton}
            );
            VmsUtils.setViewStates(
                    audioButtonState.enabled && hasPermission("audioVoice"),
                    audioVoiceCallVadMode,
                    new int[]{audioVoiceCallVadMode ? R.drawable.feature_controller_audio_vad_dark_dis : R.drawable.feature_controller_audio_half_duplex_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_audio_half_duplex_dark},
                    new int[]{R.drawable.selector_feature_controller_audio_vad_dark},
                    audioCheckBox3
            );
            VmsUtils.setViewStates(
                    isCruiseSupported(fishEyeModeCode) && cruiseButtonState.enabled,
                    cruiseButtonState.checked,
                    new int[]{R.drawable.feature_controller_fish_cruise_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_fish_cruise_dark},
                    new int[]{R.drawable.feature_controller_fish_cruising_dark},
                    cruiseCheckBox
            );
            VmsUtils.setViewStates(
                    privacyModeState.enabled,
                    privacyModeState.checked,
                    new int[]{privacyModeState.checked ? R.drawable.feature_controller_shelter_on_dark_dis : R.drawable.feature_controller_shelter_off_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_shelter_off_dark},
                    new int[]{R.drawable.selector_feature_controller_shelter_on_dark},
                    coverCheckBox
            );
            VmsUtils.setViewImages(
                    moreButtonState.enabled,
                    new int[]{R.drawable.feature_controller_more_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_more_dark},
                    new View[]{moreButton}
            );
            VmsUtils.setViewImages(
                    chartButtonState.enabled,
                    new int[]{R.drawable.feature_controller_chart_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_chart_dark},
                    new View[]{chartButton}
            );
            VmsUtils.setViewStates(
                    alarmButtonState.enabled && hasPermission("oneButtonAlarm"),
                    alarmButtonState.checked,
                    new int[]{R.drawable.feature_controller_alarm_dark_prs},
                    new int[]{R.drawable.selector_feature_controller_alarm_dark},
                    new int[]{R.drawable.selector_feature_controller_alarming_dark},
                    alarmCheckBox
            );
            updatePresetState(presetButtonState.enabled, fishEyeModeCode);
            VmsUtils.setViewImages(
                    focusButtonState.enabled,
                    new int[]{R.drawable.feature_controller_focusing_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_focusing_dark},
                    new View[]{focusButton}
            );
            return;
        }

        if (featureController == null) {
            return;
        }
        featureController
                .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK, playbackButtonState.enabled)
                .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_SNAPSHOT, snapshotButtonState.enabled && hasPermission("screenshot"))
                .setFeatureEnabledAndChecked(
                        FeatureController.CHANNEL_FEATURE_RECORD,
                        recordButtonState.enabled && hasPermission("videoRecord"),
                        recordButtonState.checked
                )
                .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_CLOUD, cloudButtonState.enabled)
                .setFeatureEnabledAndChecked(FeatureController.CHANNEL_FEATURE_AUDIO, audioButtonState.enabled && hasPermission("audioVoice"), audioVoiceCallVadMode)
                .setFeatureEnabled(toDisplayMode(fishEyeModeCode), presetButtonState.enabled)
                .setFeatureEnabledAndChecked(FeatureController.CHANNEL_FEATURE_FISH_CRUISE, isCruiseSupported(fishEyeModeCode) && cruiseButtonState.enabled, cruiseButtonState.checked)
                .setFeatureEnabledAndChecked(FeatureController.CHANNEL_FEATURE_COVER, privacyModeState.enabled, privacyModeState.checked)
                .setFeatureEnabled(FeatureController.CHANNEL_FEATURE_CHART, chartButtonState.enabled)
                .setFeatureEnabledAndChecked(FeatureController.CHANNEL_FEATURE_MANUAL_ALARM, alarmButtonState.enabled && hasPermission("oneButtonAlarm"), alarmButtonState.checked)
                .setFeatureEnabledAndChecked(FeatureController.CHANNEL_FEATURE_FOCUS, focusButtonState.enabled, focusButtonState.checked)
                .refresh();
    }

    @Override
    protected void onTalkStatusChanged(int windowIndex, boolean isSelected, int microphoneStatus, int errorCode,
                                                boolean silent) {
        // Only the selected window's talk status is applied. In status 2, a recorder failure
        // closes the panel; voice call mode 1 sends operations 140 and 45 with 50 and enables the
        // VAD button; otherwise the half-duplex button is enabled with a text that follows whether
        // it is pressed. Status 5 closes the panel and, unless silent, shows the toast for error
        // 26, 27, 28, or the network text. Status 6 changes nothing; other statuses close the
        // panel.
        if (!isSelected) {
            return;
        }
        int voiceCallMode = windowController.getDeviceVoiceCallMode(windowIndex);
        boolean isVadMode = voiceCallMode == 1;
        Logger.debug(TAG, "handleMicrophonePlayerStatus::" + microphoneStatus + "; isVadMode = " + isVadMode);
        updateAudioMode(voiceCallMode);
        switch (microphoneStatus) {
            case 1:
                // connecting: show the loading notice and lock the talk buttons
                ViewUtils.setText(audioNoticeTv, getContext().getString(R.string.audio_notice_loading,
                        windowController.getDeviceAlias(windowIndex)));
                updateVolumeAdjustButton(audioConfigPending, false);
                if (isVadMode) {
                    ViewUtils.setEnabled(false, new View[]{vadButton});
                    ViewUtils.setDrawable(vadButton, R.drawable.preview_audio_vad_button_prs);
                } else {
                    ViewUtils.setEnabled(false, new View[]{halfDuplexButton});
                    ViewUtils.setDrawable(halfDuplexButton, R.drawable.preview_audio_half_duplex_button_dis);
                }
                break;
            case 2:
                if (windowController.isMicrophoneRecorderCreateFailure()) {
                    switchOptionMode(0);
                    showToast(getString(R.string.audio_toast_failure));
                } else if (isVadMode) {
                    Logger.debug(TAG, "microphone start speech auto in vad mode");
                    windowController.doOperation(new int[]{windowIndex}, 140);
                    windowController.doOperation(new int[]{windowIndex}, 45, 50, -1, -1L);
                    updateVolumeAdjustButton(audioConfigPending, true);
                    ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_vad_playing));
                    ViewUtils.setEnabled(true, new View[]{vadButton});
                    ViewUtils.setDrawable(vadButton, R.drawable.selector_preview_audio_vad_button);
                } else {
                    updateVolumeAdjustButton(audioConfigPending, true);
                    ViewUtils.setText(audioNoticeTv, halfDuplexButton.isPressed()
                            ? getString(R.string.audio_notice_half_duplex_playing)
                            : getString(R.string.audio_notice_half_duplex_waiting));
                    ViewUtils.setEnabled(true, new View[]{halfDuplexButton});
                    ViewUtils.setDrawable(halfDuplexButton, R.drawable.selector_preview_audio_half_duplex_button);
                }
                break;
            case 5:
                Logger.debug(TAG, "microphone failure: " + errorCode);
                if (optionMode == 1) {
                    switchOptionMode(0);
                }
                if (!silent) {
                    switch (errorCode) {
                        case 26:
                            showToast(getContext().getString(R.string.audio_toast_failure_occupied));
                            break;
                        case 27:
                            showToast(getContext().getString(R.string.audio_toast_unsupport_voice_mode));
                            break;
                        case 28:
                            showToast(getContext().getString(R.string.audio_toast_unsupport_operation));
                            break;
                        default:
                            showToast(getContext().getString(R.string.audio_toast_failure_network));
                            break;
                    }
                }
                break;
            case 6:
                break;
            default:
                if (optionMode == 1) {
                    switchOptionMode(0);
                }
                break;
        }
        // Finally the notice layout is fitted to the new text length.
        updateAudioNoticeLayout(audioNoticeTv.length());
    }

    @Override
    protected void onRecordStatusChanged(int windowIndex, VMSAppConstants.PlayerAllStatus status) {
        // The record button is enabled in status 2 and checked when recordStatus is 1; in
        // landscape it also needs the videoRecord permission.
        super.onRecordStatusChanged(windowIndex, status);
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        boolean isPlaying = status.playerStatus == 2;
        boolean isRecording = status.recordStatus == 1;
        if (isLandscape()) {
            VmsUtils.setViewStates(isPlaying && hasPermission("videoRecord"), isRecording,
                    new int[]{R.drawable.feature_controller_record_dark_dis}, new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);
        } else {
            featureController.setFeatureEnabledAndChecked(FeatureController.CHANNEL_FEATURE_RECORD, isPlaying, isRecording).refresh();
        }

    }

    @Override
    protected void onVolumeChanged(int windowIndex, int state, boolean micOpen) {
        // The sound button is enabled when the microphone is open and audioVoice is held, and
        // checked (mute) when state is 0.
        super.onVolumeChanged(windowIndex, state, micOpen);
        if (windowIndex != getSelectedWindowIndex())
            return;
        VmsUtils.setViewStates(micOpen && hasPermission("audioVoice"), state == 0,
                new int[]{state == 0 ? R.drawable.tabbar_mute_dark_dis : R.drawable.tabbar_sound_dark_dis},
                new int[]{R.drawable.selector_tabbar_sound_dark},
                new int[]{R.drawable.selector_tabbar_mute_dark}, soundCheckBox);
    }

    private void startAlarmCountDown(long countDownMs, long period) {
        // Sets the total length and the tick period in milliseconds, then starts the timer.
        alarmCountDownTimer.configure(countDownMs, period);
        alarmCountDownTimer.start();
    }

    private void updatePresetState(boolean state, int id) {
        // Sets the fish-eye mode icon and name; a false state dims both.
        VmsUtils.setViewImages(
                state,
                new int[]{getFishModeIcon(id, false)},
                new int[]{getFishModeIcon(id, true)},
                new View[]{fishModeIconView});
        ViewUtils.setText(presetLabelView, getFishModeName(id));
        ViewUtils.setTextColor(presetLabelView, getResources().getColor(state
                ? R.color.white : R.color.light_gray_1_60));
    }

    /**
     * Fish-eye cruise turns a single unwarped view: panorama 360 (1), panorama 180 (2), cylinder
     * (3) and stretching (4). The origin image (0, 7, 8) and the four-screen mode (6) have none.
     */
    private boolean isCruiseSupported(int fishEyeMode) {
        return fishEyeMode >= 1 && fishEyeMode <= 4;
    }

    private void setVolumeProgressLater(final VolumeSeekBar seekBar, final int progress) {
        // Sets the progress from a runnable posted to the bar's own queue.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
            }
        });
    }

    private void closeStaleDialogs(boolean closeAdd, boolean closeTip, boolean deleteConfirm) {
        // If the preset fragment exists, it always leaves select mode. The flags decide whether to
        // dismiss its tips dialog, the add dialog found under TAG7, and a visible delete
        // confirmation.
        PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
        if (f != null) {
            f.setSelectMode(false);
            if (closeTip) {
                f.dismissTipsDialog();
            }
        }
        PresetAddDialog f2 = (PresetAddDialog) getSupportFragmentManager().findFragmentByTag(PresetAddDialog.TAG7);
        if (f2 != null && closeAdd) {
            f2.dismissDialog();
        }
        CustomLayoutDialog dialog = (CustomLayoutDialog) getSupportFragmentManager().findFragmentByTag("delete_preset_confirm_dialog");
        if (dialog != null && dialog.isVisible() && deleteConfirm) {
            dialog.safeDismiss();
        }
    }

    private void requestAudioVolume(DeviceBean db) {
        // A positive id shows the spinner until the answer under audioConfigRequestId arrives;
        // anything else shows the error.
        audioConfigRequestId = getDevContext().devReqGetAudioConfigVolume(db.getDeviceID());
        if (audioConfigRequestId > 0) {
            showLoading("");
        } else {
            showToast(appContext.getErrorMessage(audioConfigRequestId));
        }
    }

    private void updateAlarmEndTime(long dueTs) {
        // Stores the end time, in seconds, for the selected device. The countdown helpers and
        // isManualAlarmCountingDown read it back.
        int windowIndex = windowController.getSelectedWindow();
        appContext.AppConfigUpdateManualAlarmCountDownEndTime(dueTs, windowController.getDeviceId(windowIndex));
    }

    @Override
    public void onZoomChanged(int multiple, float originX) {
        // A new change cancels a pending hide, then shows the value with one decimal in the shared
        // landscape label or in the selected cell's label.
        mainHandler.removeCallbacks(hideZoomTextTask);
        if (isLandscape()) {
            ViewUtils.setVisibility(View.VISIBLE, new View[]{switchZoomTextView});
            ViewUtils.setText(switchZoomTextView, String.format("%.1fx", originX));
        } else {
            VideoCellView ptzCellView = pagerAdapter.getCellView(windowToCellIndex(getSelectedWindowIndex()));
            ViewUtils.setVisibility(View.VISIBLE, new View[]{ptzCellView.getSwitchZoomScaleTv()});
            ViewUtils.setText(ptzCellView.getSwitchZoomScaleTv(), String.format("%.1fx", originX));
        }
    }

    private void doPinchZoom(float scale) {
        // Imitates a two-finger pinch on the selected cell. The first call places the fingers 25
        // px either side of the centre; the second moves each by 25 × scale − 25. Scale 1.5 gives
        // 12 (12.5 truncated), so the fingers go from ±25 to ±37. A scale below 1 moves them
        // inward. A span that truncates to 0, as at 1.02, sends nothing.
        FrameLayout v = pagerAdapter.getCellView(windowToCellIndex(getSelectedWindowIndex()));
        if (v == null) {
            return;
        }
        Rect bounds = new Rect();
        v.getGlobalVisibleRect(bounds);
        float interval = 25;
        int centerX = (bounds.left + bounds.right) / 2;
        int centerY = (bounds.top + bounds.bottom) / 2;
        int x1 = (int) (centerX - interval);
        int x2 = (int) (centerX + interval);
        int intervalSpan = (int) (interval * scale - interval);
        if (intervalSpan != 0) {
            int selectedWindowIndex = getSelectedWindowIndex();
            windowController.doubleTouch(selectedWindowIndex, 0, x1, centerY, x2, centerY);
            windowController.doubleTouch(selectedWindowIndex, 1, x1 - intervalSpan, centerY, x2 + intervalSpan, centerY);
        }
    }

    private void handleZoomMultipleEvent(VMSAppEvent.AppEvent event) {
        // Clears the outstanding status request first. On success, a switchable-zoom device
        // reloads the bean. For a hybrid range whose cached zoom is above the optical maximum, the
        // cached value is kept in the new bean: a cached 15 with maximum 10 stays 15. A failure
        // shows a toast only for devices that are not shared.
        pendingPtzStatusRequestId = -1;
        if (event.param0 == 0) {
            if (windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
                if (zoomMultipleBean != null) {
                    if (zoomMultipleBean.isNotHybridZoomRange()) {
                        zoomMultipleBean = getZoomMultipleBean();
                    } else {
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
            showToast(appContext.getErrorMessage(event.param1));
        }
    }

    private void updateZoomControls(boolean zoomEnabled, boolean showMultipleSeekBar) {
        // Decides the PTZ zoom gestures and the multiple bar for the selected cell. With no cell,
        // landscape hides the shared bar. Without PTZ zoom, landscape hides that bar, while
        // portrait sets the gestures and hides the cell bar. With zoom enabled, landscape shows
        // the shared bar only when allowed and adds it only outside modes 1 and 2; portrait adds
        // the cell bar. A disabled zoom hides both bars.
        VideoCellView cellView = pagerAdapter.getCellView(windowToCellIndex(getSelectedWindowIndex()));
        boolean deviceSupportPTZZoom = windowController.isDeviceSupportPTZZoom(getSelectedWindowIndex());
        boolean deviceSupportSwitchZoomMultiple = windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex());
        if (cellView == null) {
            if (DisplayUtils.isLandscape(getContext())) {
                updateZoomSeekBar(false);
            }
            return;
        }
        if (!deviceSupportPTZZoom) {
            if (DisplayUtils.isLandscape(getContext())) {
                updateZoomSeekBar(false);
            } else {
                cellView.setPtzZoomEnabled(zoomEnabled);
                cellView.showMultipleZoomSeekBar(false, null);
            }
            return;
        }
        if (zoomEnabled) {
            if (isLandscape()) {
                if (deviceSupportSwitchZoomMultiple) {
                    if (!containsView(true, findViewById(R.id.zoom_multiple_seekbar)) && showMultipleSeekBar && zoomMultipleSeekBarAllowed) {
                        ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
                        int barState = optionMode;
                        if (barState != 2 && barState != 1) {
                            addViews(true, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
                        }
                    }
                    if (containsView(true, findViewById(R.id.zoom_multiple_seekbar)) && !showMultipleSeekBar) {
                        ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
                        removeFromViews(true, findViewById(R.id.zoom_multiple_seekbar));
                    }
                    cellView.setPtzZoomEnabled(zoomEnabled);
                    cellView.showMultipleZoomSeekBar(false, null);
                }
            } else if (deviceSupportSwitchZoomMultiple) {
                if (!containsView(false, cellView.getMultipleZoomSeekBar()) && showMultipleSeekBar) {
                    cellView.showMultipleZoomSeekBar(true, this);
                    addViews(false, new View[]{cellView.getMultipleZoomSeekBar()});
                }
                if (containsView(false, cellView.getMultipleZoomSeekBar()) && !showMultipleSeekBar) {
                    cellView.showMultipleZoomSeekBar(false, null);
                    removeFromViews(false, cellView.getMultipleZoomSeekBar());
                }
                cellView.setPtzZoomEnabled(zoomEnabled);
            }
        } else if (deviceSupportSwitchZoomMultiple) {
            cellView.showMultipleZoomSeekBar(false, null);
            removeFromViews(false, cellView.getMultipleZoomSeekBar());
            ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
            removeFromViews(true, findViewById(R.id.zoom_multiple_seekbar));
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
    protected void onCloudSnapshot(String snapshotID, int totalWindows) {

    }

    @Override
    protected void onLocalSnapshot(String recordID, int totalWindows) {

    }

    /** Delete acts on every selected preset, so it is enabled while any is selected. */
    @Override
    public void onAnySelectedChanged(boolean anyPinned) {
        ViewUtils.setEnabled(anyPinned, fisheyeTv);
        ViewUtils.setTextColor(fisheyeTv, getResources().getColor(anyPinned ? R.color.red : R.color.preview_delete_preset_button_dis));
    }

    /** Rename acts on one preset, so it is enabled only while exactly one is selected. */
    @Override
    public void onSingleSelectedChanged(boolean single) {
        ViewUtils.setEnabled(single, presetNameView);
        ViewUtils.setTextColor(presetNameView, getResources().getColor(single ? R.color.text_black_87 : R.color.black_28));
    }

    class AppEventReceiver extends VideoLayout.AppEventListener {
        /**
         * Matches each app event against the request ids kept in fields, in a fixed order, and the
         * first equal id wins, so this order decides between fields holding the same id. Most
         * branches hide the spinner and, when param0 is not 0, toast the error message for
         * event.param1.
         */
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            super.onEventMainThread(event);
            // Motor answers: windows 0 to 63 are searched for the task's device and channel.
            // param0 0 clears that cell's edge hint, -10 with lparam -64304 sets it, and -10 with
            // -64303 shows the error. The entry is removed whether or not a window was found.
            if (pendingCommands.containsKey(event.id)) {
                HandlerTask task = pendingCommands.get(event.id);
                int index = -1;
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
                    if (event.param0 == 0) {
                        pagerAdapter.getCellView(windowToCellIndex(index))
                                .setMotorEdgeHint(direction, false);
                    } else if (event.param0 == -10 && event.lparam == -64304L) {
                        pagerAdapter.getCellView(windowToCellIndex(index))
                                .setMotorEdgeHint(direction, true);
                    } else if (event.param0 == -10 && event.lparam == -64303L) {
                        showMessage(appContext.getErrorMessage(event.param1), true);
                    }
                }
                Logger.debug(TAG9, new String(event.buffer));
                pendingCommands.remove(Integer.valueOf(event.id));
            } else if (presetAddReqId == event.id) {
                hideLoading();
                // The preset count is read before any refresh. A failure with lparam -64306
                // reloads tour info when the count is below 276 for PTZ devices or below 8 for
                // other devices.
                final int currentSize = getPresetList().size();
                if (event.param0 == 0) {
                    PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
                    if (f != null) {
                        f.refreshPresets(true);
                    }
                    showToast(getString(R.string.preview_preset_add_success));

                } else {
                    if (event.lparam == -64306L) {
                        if (windowController.isDeviceSupportPTZ(getSelectedWindowIndex())) {
                            if (currentSize < 276) {
                                getTourInfosFromDevice();
                            }
                        } else if (currentSize < 8) {
                            getTourInfosFromDevice();
                        }
                    }
                    showToast(appContext.getErrorMessage(event.param1));
                }
                // Orientation changes resume 200 ms later, undoing the disable in addPreset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orientationListener.enable();
                    }
                }, 200L);

            } else if (mainWindowIndex == event.id) {
                hideLoading();
                // On success the event buffer becomes currentDeviceId. A setting snapshot is then
                // taken for a window in status 2 whose device supports passenger flow, greeter,
                // motion sensitivity, or fish-eye with smart push.
                if (event.param0 == 0) {
                    currentDeviceId = new String(event.buffer);
                    VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
                    if ((windowController.isDeviceSupportPassengerFlow(getSelectedWindowIndex())
                            || windowController.isDeviceSupportFisheye(getSelectedWindowIndex()) && getCurrentDeviceBean().isSupportSmartMsgPushCapability()
                            || windowController.isDeviceSupportGreeter(getSelectedWindowIndex())
                            || getCurrentDeviceBean().isSupportMotionDetSensibility())
                            && status.playerStatus == 2) {
                        windowController.snapshotSetting(getSelectedWindowIndex());
                    }
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }

            } else if (event.id == displayMode) {
                hideLoading();
                if (event.param0 == 0) {
                    //开启喊话功能
                    int channelVoiceCallMode = windowController.getDeviceVoiceCallMode(getSelectedWindowIndex());
                    // On success, talking starts in the device's current voice call mode, with
                    // operation 140 added in mode 1.
                    updateAudioMode(channelVoiceCallMode);
                    windowController.startMicrophone(getSelectedWindowIndex());
                    if (channelVoiceCallMode == 1) {
                        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 140);
                    }
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }

            } else if (event.id == lensMaskRequestId) {
                hideLoading();
                if (event.param0 != 0) {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            } else if (event.id == calibrateResultCode) {
                // The resetting state is undone in whichever orientation is showing, before the
                // result toast.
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
                    showToast(getResources().getString(R.string.preview_motor_reset_success));
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            } else if (lastTourIndex == event.id || tourInfosRequestId == event.id) {
                hideLoading();
                if (event.param0 != 0) {
                    showToast(appContext.getErrorMessage(event.param1));
                } else {
                    PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
                    if (f != null) {
                        f.refreshPresets(true);
                    }
                }
            } else if (deviceInfoRequestId == event.id) {
                hideLoading();
                if (event.param0 != 0) {
                    showToast(appContext.getErrorMessage(event.param1));
                } else {
                    // A successful volume write reloads both bars from the device bean.
                    updateVolumeProgress(getCurrentDeviceBean());
                }
            } else if (audioConfigRequestId == event.id) {
                hideLoading();
                // A successful read marks the button active and redraws the rows and their values.
                // A failure clears audioConfigPending and resets the button.
                if (event.param0 == 0) {
                    DeviceBean db = getCurrentDeviceBean();
                    updateVolumeAdjustButton(true, true);
                    updateVolumeLayout(db);
                    updateVolumeProgress(db);
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                    audioConfigPending = false;
                    updateVolumeAdjustButton(false, true);
                }
            } else if (event.id == alarmRequestId) {
                hideLoading();
                // On success the countdown flag flips. Stopping cancels the countdown and stores
                // now as the end time. Starting treats param1 as seconds: 60 stores now + 60 and
                // runs a 60 000 ms countdown in 1000 ms ticks.
                if (event.param0 == 0) {
                    if (alarmCountDownActive) {
                        if (alarmCountDownTimer != null)
                            alarmCountDownTimer.cancel();
                        updateAlarmEndTime(System.currentTimeMillis() / 1000L);

                        if (isLandscape()) {
                            alarmCheckBox.setChecked(false);
                            alarmCountDownText.setText("");
                        } else {
                            featureController.setFeatureLabel(FeatureController.CHANNEL_FEATURE_MANUAL_ALARM, true, false, "").refresh();
                        }
                    } else {
                        if (isLandscape()) {
                            alarmCheckBox.setChecked(true);
                            alarmCountDownText.setText(String.valueOf(event.param1));
                        } else {
                            featureController.setFeatureLabel(FeatureController.CHANNEL_FEATURE_MANUAL_ALARM, true, true, String.valueOf(event.param1)).refresh();
                        }
                        updateAlarmEndTime(System.currentTimeMillis() / 1000L + event.param1);
                        if (alarmCountDownTimer != null)
                            startAlarmCountDown((long) (event.param1 * 1000), 1000L);
                    }
                    alarmCountDownActive = !alarmCountDownActive;
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            } else if (modifyPresetRequestId == event.id) {
                hideLoading();
                // A successful rename refreshes the list and leaves select mode.
                if (event.param0 == 0) {
                    PreviewPresetFragment f = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
                    if (f != null) {
                        f.refreshPresets(false);
                        f.setSelectMode(false);
                    }
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            } else if (detailsRequestResult == event.id) {
                // A details answer rebuilds the window controls through refreshWindow and clears
                // pendingDeviceId.
                refreshWindow(event.param0 == 0);
                pendingDeviceId = "";
            } else if (event.id == switchZoomRequestId) {
                handleSwitchZoomEvent(event);
            } else if (event.id == pendingPtzStatusRequestId) {
                handleZoomMultipleEvent(event);
            }
        }
    }
}
