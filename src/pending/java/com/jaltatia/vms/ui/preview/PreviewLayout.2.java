package com.jaltatia.vms.ui.preview;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppPreferences;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.bean.PtzZoomMultipleBean;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.ui.playback.PlaybackActivity;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;

import foundation.common.utils.DisplayUtils;
import foundation.common.utils.Logger;
import foundation.common.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Preview screen. It owns the guide overlays, the motor and zoom controls, talk and volume
 * controls, and the recent-device list for the selected window. Views are rebuilt on every
 * configuration change.
 */
public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener, FeatureController.DrawListener, PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener, DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener, PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {
    public static final String TAG9 = PreviewLayout.class.getSimpleName();

    private TPSettingCheckBox audioCheckBox;
    private TPSettingCheckBox coverCheckBox;
    private FeatureController featureController;
    private ConstraintSlideAnimator cruiseController;
    private View cruisePresetView;
    private View cloudPanelView;
    private RecyclerView historyRecyclerView;
    private PreviewMonitorAdapter adapter;
    private List<MonitorDeviceBean> monitorDevices;
    private DeviceListViewModel deviceListAdapter;
    private TextView audioNoticeTv;
    private VolumeSeekBar microphoneSeekBar;
    private VolumeSeekBar speakerSeekBar;
    private MultipleZoomSeekBar zoomSeekBar;
    private TextView switchZoomTextView;
    private PtzZoomMultipleBean zoomMultipleBean;
    private boolean fisheyeHidden = false;
    private boolean audioConfigPending;

    private int ptzStatusRequestId;
    private int deviceInfoRequestId;
    private int alarmRequestId;
    private int displayMode;

    private HashMap<Integer, HandlerTask> pendingCommands = new HashMap<>();
    private boolean forceCruiseFlag;

    /**
     * Rebuilding replaces every view, so fragments are removed first. After initViews the current
     * state is pushed back into the new views, ending with both player statuses of the selected
     * window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        removeAllFragments();
        initViews();
        refreshNavigationState();
        // The tree view state is read again from the PreviewProducer singleton before it is
        // reopened with onCruiseTouch(6).
        if (isShowTree) {
            pageMode = PreviewProducer.Companion_2.getInstance().getRegionFrom();
            region = PreviewProducer.Companion_2.getInstance().getVmsRegion();
            onCruiseTouch(6);
        }
        if (optionMode == 5) {
            stopCurrentAction(0);
        }
        if (optionMode == 8) {
            stopCurrentAction(0);
        }
        closeStaleDialogs(false, false, true);
        showGuides();
        onPageRefresh();

        // The player status is read twice, once with false and once with true. The first goes to
        // onCellPlayerStatus and the second to onCellStatusChanged, so the rebuilt controls match
        // playback that never stopped.
        boolean windowOccupied = windowController.isWindowOccupied(getSelectedWindowIndex());
        VMSAppConstants.PlayerAllStatus statusMeta = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        VMSAppConstants.PlayerAllStatus statusBase = windowController.getPlayerStatus(getSelectedWindowIndex(), true);
        onCellPlayerStatus(getSelectedWindowIndex(), windowOccupied, statusMeta);
        onCellStatusChanged(getSelectedWindowIndex(), windowOccupied, statusBase.playerStatus, statusBase.playerFinishReason, true);
    }

    /**
     * Reattaches the motor panel below guide_line with no top margin. The set is cloned from the
     * live layout, so every other constraint stays as it is.
     */
    private void resetMotorLayout() {
        try {
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) findViewById(R.id.preview_activity_layout));
            set.connect(R.id.preview_motor_layout, ConstraintSet.TOP, R.id.guide_line, ConstraintSet.BOTTOM);
            set.setMargin(R.id.preview_motor_layout, ConstraintSet.TOP, 0);
            set.applyTo((ConstraintLayout) findViewById(R.id.preview_activity_layout));
            applyTourIconState(0, 1.0F);
            fisheyeHidden = false;
            cruiseController.animateTo(cruiseController.getStartValue(), cruiseController.getEndValue());
        } catch (NullPointerException npe) {
            Logger.logError(TAG9, "Motor layout is null!");
        } catch (Resources.NotFoundException notFound) {
            Logger.logError(TAG9, " Resource ID is not valid!");
        }
    }

    @Override
    public void onDismiss(DialogInterface dismiss) {
        PreviewTabHolder.enable();
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        // The returned list can hold other permissions, so the microphone starts only when
        // RECORD_AUDIO is actually held.
        if (PermissionUtils.hasPermissions(getContext(), "android.permission.RECORD_AUDIO"))
            enableMicrophone();
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean denied) {
        // The denied flag is ignored. Every denial points the user to the system settings.
        getHostActivity(this).showPermissionDialog(getStringById(R.string.permission_go_setting_content_microphone));
    }

    private void sendWindowOperation() {
        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 17);
    }

    /**
     * Landscape uses one screen-level zoom bar, while portrait uses the bar inside the selected
     * cell. A missing cell is skipped.
     */
    private void toggleZoomSeekBar() {
        if (isLandscape()) {
            ViewUtils.setViewsVisibility(View.GONE, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
            removeView(true, findViewById(R.id.zoom_multiple_seekbar));
        } else {
            VideoCellView cell = pagerAdapter.getCell(getValidCellIndex(getSelectedWindowIndex()));
            if (cell != null) {
                cell.setZoomBarVisible(false, null);
                removeView(false, cell.getMultipleZoomSeekBar());
            }
        }

    }

    /**
     * Guide preference keys default to true, so a guide keeps showing until its key is stored as
     * false.
     */
    private boolean showAddDeviceGuide() {
        if (AppPreferences.getBoolean(getContext(), "spk_preview_add_device_guide", true)) {
            if (layoutAddDeviceGuide()) {
                showGuideIfNeeded("spk_preview_add_device_guide", new View[]{addDeviceGuideView});
                return true;
            }
        }
        return false;
    }

    /**
     * The margin change runs inside a 200 ms ChangeBounds transition, so the mode icon slides. The
     * volume panel is INVISIBLE during the slide and fades in over 200 ms once the slide is done,
     * about 400 ms in total.
     */
    @TargetApi(19)
    private void showVolumeAdjustLayout() {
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

    /**
     * Guides are tried in a fixed priority order, and the first one shown ends the search, so at
     * most one guide is visible at a time. Returns false when none was shown.
     */
    private boolean showGuides() {
        if (showAddDeviceGuide()) return true;

        if (showSwitchWindowGuide()) return true;

        if (!isLandscape()) {
            updateGuideIcons();
            // The scrollbar guide is offered only in portrait and only when the feature bar is
            // tightly spaced.
            if (featureController.tightSpacing) {
                if (showScrollbarGuide()) return true;
            }
        }

        if (showScrollPageGuide()) {
            return true;
        }
        int windowIndex = getSelectedWindowIndex();
        boolean shouldShowFishEyeGuide = windowController.isDeviceSupportFisheye(windowIndex)
                && AppPreferences.getBoolean(getContext(), "spk_preview_fish_guide", true);
        if (shouldShowFishEyeGuide) {
            ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{settingGuideView, findViewById(R.id.preview_guide_one_screen_icon_iv),
                    findViewById(R.id.preview_guide_switch_window_text_iv)});
            return true;
        }
        return false;
    }

    private boolean showScrollPageGuide() {
        if (AppPreferences.getBoolean(getContext(), "spk_preview_scroll_page_guide", true)) {
            if (layoutScrollGuide()) {
                ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{cruisePresetView, findViewById(R.id.preview_guide_scroll_page_iv)});
                ViewUtils.setClickListener(this, new View[]{cruisePresetView});
                return true;
            }
        }
        return false;
    }

    private boolean showScrollbarGuide() {
        if (AppPreferences.getBoolean(getContext(), "spk_preview_scrollbar_guide", true)) {
            ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{cloudPanelView});
            ViewUtils.setClickListener(this, new View[]{cloudPanelView});
            return true;
        }
        return false;
    }

    private boolean showSwitchWindowGuide() {
        boolean shouldShowSwitchWindowGuide = videoConfig.isSupportSwitchWindowNum()
                && AppPreferences.getBoolean(getContext(), "spk_preview_switch_window_guide", true);
        if (shouldShowSwitchWindowGuide) {
            ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{scrollGuideView, findViewById(R.id.preview_guide_switch_window_layout)});
            ViewUtils.setClickListener(this, new View[]{scrollGuideView});
            return true;
        }
        return false;
    }

    /**
     * The current action is stopped with code 1 before talk starts on the selected window.
     */
    private void enableMicrophone() {
        stopCurrentAction(1);
        windowController.startMicrophone(getSelectedWindowIndex());
    }

    private DeviceBean getCurrentDeviceBean() {
        return appContext.getDevContext().devGetDeviceBeanById(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    /**
     * With no guide on screen and the lens mask active, the feature bar scrolls to its end. The
     * scroll is posted so it runs after the bar has been laid out.
     */
    private void showGuidesIfNeeded() {
        if (!showGuides()) {
            if (isLensMaskActive()) {
                featureController.post(new Runnable() {
                    @Override
                    public void run() {
                        featureController.scrollToEnd();
                    }
                });
            }
        }
    }

    private void refreshGuideViews() {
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

    // Places the tool list guide just below the feature bar's on-screen position
    private void updateGuideIcons() {
        RelativeLayout layout = featureController;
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

    /**
     * Releasing either zoom button always stops the motor. On a pad with optionMode other than 1
     * or 2, it also schedules the indicators to hide and sets forceCruiseFlag, which the matching
     * press clears.
     */
    @Override
    public void onReleaseButton(View view) {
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
            // Operation 141 ends half-duplex talk, pairing with the 140 sent on press.
            windowController.doOperation(new int[]{targetWindow}, 141);
            ViewUtils.setText(audioNoticeTv, getStringById(R.string.audio_notice_half_duplex_waiting));
        }
    }

    /**
     * A zoom press refreshes the window's time limit before the zoom request. The motor keeps
     * moving until the release sends devReqMotorStop.
     */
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
            ViewUtils.setText(audioNoticeTv, getStringById(R.string.audio_notice_half_duplex_playing));
        }
    }

    private void gotoDeviceSetting() {
        if (appContext.getDevContext().devIsFindInDeviceList(windowController.getDeviceId(getSelectedWindowIndex()))) {
            VMSDevice devBean = deviceListAdapter.getDeviceFromRegion(windowController.getDeviceId(getSelectedWindowIndex()));
            if (devBean != null) {
                gotoSettingListener.onGotoSetting(windowController.getDeviceId(getSelectedWindowIndex()), devBean.getProjectID(), devBean.getRegionID());
            }
        }
    }

    /**
     * Keys are unboxed into an int[] for appCancelHandlerTask. An empty map sends an empty array.
     * The map is cleared and the motor is stopped in either case.
     */
    private void cancelHandlerTasks() {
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
        ptzStatusRequestId = appContext.devReqGetPtzStatus(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    /**
     * The label shows one decimal place, so a multiple of 2.5 reads "2.5x". In portrait, a missing
     * cell returns before any bar is touched.
     */
    private void refreshZoomSeekBar() {
        if (isLandscape()) {
            zoomSeekBar.setZoomMultipleRange(zoomMultipleBean.getZoomMultipleRangeList());
            zoomSeekBar.setCheckedZoomScale(zoomMultipleBean.getZoomMultiple());
            ViewUtils.setText(switchZoomTextView, String.format("%.1fx", zoomMultipleBean.getZoomMultiple()));
        } else {
            VideoCellView cell = pagerAdapter.getCell(getValidCellIndex(getSelectedWindowIndex()));
            if (cell == null) {
                return;
            }
            MultipleZoomSeekBar zoomSb = cell.getMultipleZoomSeekBar();
            zoomSb.setZoomMultipleRange(zoomMultipleBean.getZoomMultipleRangeList());
            zoomSb.setCheckedZoomScale(zoomMultipleBean.getZoomMultiple());
            zoomSb.setResponseOnTouch(this);
            ViewUtils.setText(cell.getSwitchZoomScaleTv(), String.format("%.1fx", zoomMultipleBean.getZoomMultiple()));
        }

    }

    /**
     * If the permission is already held, talk starts at once. If the tips were acknowledged
     * before, the system request is made directly. Otherwise a tips dialog comes first, and only
     * button 2 continues.
     */
    private void requestMicrophonePermission() {
        if (PermissionUtils.hasPermissions(getHostActivity(this), "android.permission.RECORD_AUDIO")) {
            enableMicrophone();
        } else {
            if (getHostActivity(this).isPermissionTipsKnown("permission_tips_known_audio_talk_microphone")) {
                PermissionUtils.requestPermissions(getHostActivity(this), this, "android.permission.RECORD_AUDIO");
            } else {
                String tips = VmsUtils.buildAgreementText(getHostActivity(this), getStringById(R.string.permission_request_tips_content_microphone));
                TipsDialog.newInstance(getStringById(R.string.permission_title2), tips, false, false)
                        .setButtonText(2, getStringById(R.string.permission_require_confirm))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int selection, TipsDialog dialog) {
                                // The dialog is dismissed for any selection.
                                dialog.dismiss();
                                if (selection == 2) {
                                    requestAudioTalkPermission();
                                }
                            }
                        }).show(getSupportFragmentManager(), TAG9);
            }
        }
    }

    /**
     * Playback opens for the selected device only. Window switching, sharing and settings are off,
     * and speed control depends on device support. The preview config is passed along too, marked
     * with the current single-window mode.
     */
    private void openPlayback() {
        int windowIndex = getSelectedWindowIndex();
        VideoConfigureBean config = new VideoConfigureBean();
        config.setSupportSwitchWindowNum(false);
        config.setSupportShare(false);
        config.setSupportSetting(false);
        config.setSupportSpeed(windowController.isDeviceSupportPlaybackScale(windowIndex));
        videoConfig.setDefaultSingleWindow(isSingleWindow);
        PlaybackActivity.launch(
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

    /**
     * This reverses showVolumeAdjustLayout. The panel fades out over 200 ms, then the icon slides
     * back to a 16 dp margin and the panel becomes GONE.
     */
    @TargetApi(19)
    private void animateVolumeAdjustOut() {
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

    /**
     * The adjust button shows when the device supports either speaker or microphone volume. The
     * panel starts hidden and no audio config stays pending.
     */
    private void updateVolumeControls() {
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
        microphoneSeekBar.setResponseOnTouch(new VolumeSeekBar.VolumeChangeCallback() {
            @Override
            public void onProgressChanged(int progress) {
                ((TextView) findViewById(R.id.preview_microphone_volume_progress_tv)).setText(String.valueOf(progress).concat("%"));
            }

            @Override
            public void onProgressSettled(int progress) {
                deviceInfoRequestId = getDevContext().devReqSetMicrophoneVolume(windowController.getDeviceId(getSelectedWindowIndex()), progress);
                // A positive result is a request id. Any other value is an error code passed to
                // getErrorMessage. Both seek bars write the same field, so the later request
                // replaces the earlier id.
                if (deviceInfoRequestId > 0) {
                    showPrivacyTip("");
                } else {
                    showToast2(appContext.getErrorMessage(deviceInfoRequestId));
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
                    showPrivacyTip("");
                } else {
                    showToast2(appContext.getErrorMessage(deviceInfoRequestId));
                }
            }
        });
    }

    private boolean isCloudStorageSupported() {
        int index = windowController.getSelectedWindow();
        return windowController.isDeviceSupportCloudStorage(index);
    }

    /**
     * The end time is compared in whole seconds. With endTime 1000 and now 999.5 s, 999 < 1000
     * gives true. At exactly 1000 it is false.
     */
    private boolean isManualAlarmCountingDown() {
        int index = windowController.getSelectedWindow();
        long endTime = appContext.AppConfigGetManualAlarmCountDownEndTime(windowController.getDeviceId(index));
        return endTime > System.currentTimeMillis() / 1000;
    }

    /**
     * The history is read in reverse, so its last entry is listed first. The same list instance is
     * refilled, which lets the adapter see the new contents. The list view is hidden when empty.
     */
    private void refreshHistoryList() {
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

    /**
     * In landscape, back returns to portrait. Only in portrait does it close the activity.
     */
    private void handleBackPressed() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getHostActivity(this).finish();
        }
    }

}
