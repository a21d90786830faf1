package com.jaltatia.vms.ui.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.common.CountdownTimer;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.common.gif.GifDecodeThread;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;

import lib.base.utils.Logger;
import lib.base.utils.ViewUtils;

/**
 * 预览界面的布局及控制
 */

public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener, FeatureController.DrawListener, PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener, DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener, PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {
    public static final String TAG9 = PreviewLayout.class.getSimpleName();
    private int pendingWindowIndex2;
    private View alarmLayout;
    private ImageView closeView;
    private ImageView moreButton;
    private ImageView cloudButton;
    private ImageView chartButton;
    private ImageView motorIconView;
    private ImageView cruiseIconView;
    private ImageView focusIconView;
    private TextView audioNoticeTv;
    private TouchButton halfDuplexButton;
    private ImageView focusButton;
    private TPSettingCheckBox coverCheckBox;
    private TPSettingCheckBox cruiseCheckBox,
            recordCheckBox,
            audioCheckBox3,
            audioCheckBox;

    private ImageView ptzLandView;

    private View cloudTabLayout,
            cloudTabLayout2;
    private View cruiseTabLayout;
    private ImageView addPresetIv;

    private ViewGroup fisheyeView;
    private ConstraintSlideAnimator cruiseController;

    private CountdownTimer alarmCountDownTimer;

    private FeatureController featureController;

    /**
     * Both flags default to false; the one-argument form sets only first.
     */
    class BooleanPair {
        boolean first = false;
        boolean second = false;

        public BooleanPair(boolean first, boolean second) {
            this.first = first;
            this.second = second;
        }

        public BooleanPair() {
        }

        public BooleanPair(boolean first) {
            this.first = first;
        }
    }

    private PreviewInfoListCardLayout infoListCard;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 竖屏下上一次刷新功能栏时选中的窗口
    private int presetIndex = 0;

    private boolean isFisheyeHidden = false;

    private UniqueDeque<GifDecodeBean> gifQueue;

    private GifDecodeThread gifDecodeThread;

    private HeadsetPlugReceiver headsetReceiver;

    private boolean deviceSwitched;

    private boolean deviceRequested;

    private boolean alarmCountDownActive = false;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        /**
         * Handles the headset plug broadcast. Its "state" extra is 0 when unplugged and 1 when
         * plugged. Without the extra, nothing is done, so the default 0 is never used.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("state"))
                return;
            // 耳机拔出
            if (intent.getIntExtra("state", 0) == 0)
                PreviewLayout.this.windowController.doOperation(new int[]{PreviewLayout.this.getSelectedWindowIndex()}, 143);
            // 耳机插入
            if (intent.getIntExtra("state", 0) == 1)
                PreviewLayout.this.windowController.doOperation(new int[]{PreviewLayout.this.getSelectedWindowIndex()}, 142);
        }
    }

    @Override
    public void onDestroyLayout() {
        super.onDestroyLayout();
        this.alarmCountDownTimer = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is only logged.
        try {
            VMSApplication.instance.unregisterReceiver(this.headsetReceiver);
            if (this.infoListCard != null)
                this.infoListCard.release();
        } catch (IllegalArgumentException e) {
            Logger.error(TAG9, "onDestroy:: headsetPlugReceiver is unregister!");
        }
        if (this.gifDecodeThread != null) {
            // Pending decodes are cancelled before the thread is interrupted, and then the
            // reference is dropped.
            this.gifDecodeThread.cancelPending();
            this.gifDecodeThread.interrupt();
            this.gifDecodeThread = null;
        }
        if (this.gifQueue != null)
            this.gifQueue = null;
        super.onDestroyLayout();
    }

    @Override
    public void onPauseLayout() {
        super.onPauseLayout();
        // Only a running countdown is cancelled. onResumeLayout restarts it from the remaining
        // time, not the full length.
        if (this.alarmCountDownActive)
            this.alarmCountDownTimer.cancel();
        if (this.cruiseController != null)
            this.cruiseController.pause();
        this.mainHandler.removeCallbacks(this.hideZoomTextTask);
    }

    @Override
    public void onResumeLayout() {
        super.onResumeLayout();
        // Re-read on resume because the alarm state may have changed while paused.
        this.alarmCountDownActive = isManualAlarmCountingDown();
        if (this.alarmCountDownActive)
            startAlarmCountDown(getRemainCountDownTimeInSeconds() * 1000L, 1000L);
        if (this.windowController.isDeviceSupportPreset(getSelectedWindowIndex()))
            refreshPresetList();
        updateViewsOnResume();
    }

    @Override
    protected void onPageRefresh() {
        int selectedWindowIndex = getSelectedWindowIndex();
        // A negative index means no window is selected; nothing is updated.
        if (selectedWindowIndex < 0)
            return;
        boolean windowOccupied = this.windowController.isWindowOccupied(selectedWindowIndex);
        if (windowOccupied && !this.deviceRequested)
            requestDeviceInfo(this.windowController.getDeviceId(selectedWindowIndex));
        // In mode 5 the device info request above still happens, but every visibility update below
        // is skipped.
        if (this.mCurrentOptMode == 5)
            return;
        boolean supportSetting;
        if (windowOccupied && this.videoConfig.isSupportSetting()) {
            supportSetting = true;
        } else {
            supportSetting = false;
        }
        // Visibility codes follow Android: 0 is VISIBLE, 8 is GONE, 4 is INVISIBLE.
        ViewUtils.setVisibility(supportSetting ? 0 : 8, new View[]{this.focusIconView});
        boolean supportPreview;
        if (windowOccupied) {
            supportPreview = this.windowController.isDeviceSupportPreview(selectedWindowIndex);
        } else {
            // An empty window counts as supporting preview, so the record-snapshot update below
            // runs only for occupied windows that lack preview.
            supportPreview = true;
        }
        boolean supportPlayback = this.windowController.isDeviceSupportPlayback(selectedWindowIndex);
        if (!supportPreview)
            updateRecordSnapshot(windowOccupied && supportPlayback);
        boolean supportFisheye = this.windowController.isDeviceSupportFisheye(selectedWindowIndex);
        if (this.windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
            // The PTZ status is refreshed only while pendingWindowIndex2 is negative.
            if (this.pendingWindowIndex2 < 0)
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
        // Reads as ((!motor && !PTZ) || !cloud). The motor feature needs motor or PTZ support, and
        // also cloud support in the video config.
        if (!this.windowController.isDeviceSupportMotor(selectedWindowIndex) && !supportPTZ || !this.videoConfig.isSupportCloud()) {
            supportMotor = 0;
        } else {
            supportMotor = 1;
        }
        // A fisheye device never shows the cloud tab, even when motor support is set.
        int showCloudTab = supportFisheye ? 0 : supportMotor;
        boolean supportPreset;
        // Fisheye devices always show the preset tab and add-preset icon.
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
        if (this.windowController.isDeviceSupportPTZZoom(selectedWindowIndex) && !this.windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
            supportZoom = 1;
        } else {
            supportZoom = 0;
        }
        int supportTour;
        // The tour tab also counts fisheye; at 258 it shows when any tour kind or a path tour is
        // supported.
        if (!this.windowController.isDeviceSupportScanTour(selectedWindowIndex) && !this.windowController.isDeviceSupportMultiPointTour(selectedWindowIndex) && !this.windowController.isDeviceSupportFisheye(selectedWindowIndex)) {
            supportTour = 0;
        } else {
            supportTour = 1;
        }
        boolean supportPathTour = this.windowController.isDeviceSupportPathTour(getSelectedWindowIndex());
        // The constant 2 is always counted; each supported optional feature adds 1. Example: motor
        // and audio give 1 + 2 + 1 = 4, which is not above 4, so no "more" button.
        int featureCount = supportMotor + 2 + supportLensMask + supportAudio + supportChart + supportManualAlarm + supportZoom;
        int visibleFeatureCount = supportFisheye ? featureCount + 0 : featureCount;
        Logger.debug(TAG9, "updateSupportFeature # supportSetting = " + supportSetting + "; supportShare = " + supportShare + "; supportMotor = " + (supportMotor != 0) + "; supportPreset = " + supportPreset + "; supportAudio = " + (supportAudio != 0) + "; supportVAD = " + supportVAD + "; supportFishEye = " + supportFisheye + "; supportCruise = false; supportPlayback = " + supportPlayback + "; mIsSinglePage = " + this.mIsSinglePage);
        ViewUtils.setVisibility(supportShare ? 0 : 8, new View[]{this.closeView});
        ViewUtils.setVisibility(showCloudTab != 0 ? 0 : 8, new View[]{this.cloudTabLayout});
        ViewUtils.setVisibility(supportPreset ? 0 : 8, new View[]{this.cruiseTabLayout, this.addPresetIv});
        ViewUtils.setVisibility(supportTour == 0 && !supportPathTour ? 8 : 0, new View[]{this.cloudTabLayout2});
        ViewUtils.setVisibility(supportVAD ? 0 : 8, new View[]{this.motorIconView});
        if (isLandscape()) {
            // featureViews and moreFeatureViews are parallel arrays. The loop below moves index i
            // of one to index i of the other, so both must list the same features in the same
            // order.
            View[] featureViews = {findViewById(R.id.feature_controller_motor_iv_land), findViewById(R.id.feature_controller_cruise_iv_land), findViewById(R.id.feature_controller_audio_iv_land), findViewById(R.id.feature_controller_cover_iv_land), findViewById(R.id.feature_controller_alarm_layout_land), findViewById(R.id.feature_controller_chart_iv_land), findViewById(R.id.feature_controller_focusing_iv_land)};
            View[] moreFeatureViews = {findViewById(R.id.feature_controller_motor_at_more_iv_land), findViewById(R.id.feature_controller_cruise_at_more_iv_land), findViewById(R.id.feature_controller_audio_at_more_iv_land), findViewById(R.id.feature_controller_cover_at_more_iv_land), findViewById(R.id.feature_controller_alarm_at_more_layout_land), findViewById(R.id.feature_controller_chart_at_more_iv_land), findViewById(R.id.feature_controller_focusing_at_more_iv_land)};
            ViewUtils.setVisibility(0, new View[]{this.recordCheckBox, this.ptzLandView});
            ViewUtils.setVisibility(8, new View[]{this.moreButton});
            // Called with false before the landscape visibility changes and with true after them,
            // at 287. Keep those changes between the two calls.
            bindLandscapeViews(false);
            ViewUtils.setVisibility(supportMotor != 0 ? 0 : 8, new View[]{this.cloudButton});
            ViewUtils.setVisibility(supportAudio != 0 ? 0 : 8, new View[]{this.audioCheckBox3});
            ViewUtils.setVisibility(supportFisheye ? 0 : 8, new View[]{this.fisheyeView});
            ViewUtils.setVisibility(8, new View[]{this.cruiseCheckBox});
            ViewUtils.setVisibility(supportLensMask != 0 ? 0 : 8, new View[]{this.coverCheckBox});
            ViewUtils.setVisibility(supportChart != 0 ? 0 : 8, new View[]{this.chartButton});
            ViewUtils.setVisibility(supportManualAlarm != 0 ? 0 : 8, new View[]{this.alarmLayout});
            ViewUtils.setVisibility(supportZoom != 0 ? 0 : 8, new View[]{this.focusButton});
            ViewUtils.setVisibility(8, (View[]) moreFeatureViews);
            // 功能按钮过多时，从后往前把可见按钮移入“更多”菜单
            if (visibleFeatureCount > 4) {
                ViewUtils.setVisibility(0, new View[]{this.moreButton});
                // Buttons move into the "more" menu from the end of the array backwards. Entry
                // needs more than 4, but the loop runs while the count is 4 or more, so it ends at
                // 3. Example: a count of 5 moves the last two visible buttons. It also stops early
                // if it runs out of visible buttons.
                for (int i = featureViews.length - 1; visibleFeatureCount >= 4 && i >= 0; i--) {
                    View view = featureViews[i];
                    if (view != null && view.getVisibility() == 0) {
                        ViewUtils.setVisibility(8, new View[]{view});
                        ViewUtils.setVisibility(0, new View[]{moreFeatureViews[i]});
                        visibleFeatureCount--;
                    }
                }
            }
            bindLandscapeViews(true);
            updatePlaybackButton(windowOccupied && supportPlayback);
            showScrollPageGuide();
        } else {
            // The portrait feature set is rebuilt on every refresh. It starts from these base
            // features, and the calls below add the optional ones.
            this.featureController.setFeatures(18, 1, 2);
            if (supportFisheye) {
                this.featureController.addFeatures(new int[] { toFeatureId(getFishEyeDisplayMode(selectedWindowIndex)) });
            }
            if (supportMotor != 0)
                this.featureController.addFeatures(new int[] { 3 });
            if (supportAudio != 0)
                this.featureController.addFeatures(new int[] { 4 });
            if (supportLensMask != 0)
                this.featureController.addFeatures(new int[] { 13 });
            // The countdown is cancelled before the state is re-read, so a refresh never leaves
            // two countdowns running. It restarts from the remaining time: 30 s left gives 30000
            // ms in 1000 ms ticks. alarmCountDownTimer must still be set here; onDestroyLayout
            // clears it.
            if (supportManualAlarm != 0 && hasPermission("oneButtonAlarm")) {
                this.alarmCountDownTimer.cancel();
                this.alarmCountDownActive = isManualAlarmCountingDown();
                if (this.alarmCountDownActive)
                    startAlarmCountDown(getRemainCountDownTimeInSeconds() * 1000L, 1000L);
                this.featureController.addCheckedFeatures(this.alarmCountDownActive, 15);
            }
            if (supportChart != 0)
                this.featureController.addFeatures(new int[] { 14 });
            if (supportZoom != 0)
                this.featureController.addFeatures(new int[] { 16 });
            this.featureController.refresh();
            // deviceSwitched is consumed once. The info card gets true after a device switch or
            // when the selected window differs from the one at the last portrait refresh, and
            // false otherwise.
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
        // hiddenViews is cleared and refilled each refresh, so it reflects only the current
        // window.
        this.hiddenViews.clear();
        if (!supportShare && this.closeView != null)
            this.hiddenViews.add(this.closeView);
        if (!supportSetting && this.focusIconView != null)
            this.hiddenViews.add(this.focusIconView);
        updateGuideIcons();
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED.
        if (supportFisheye && getHostActivity(this).getRequestedOrientation() == -1)
            showGuideIfNeeded("spk_preview_fish_guide", (View[])new View[]{this.settingGuideView, findViewById(R.id.preview_guide_one_screen_icon_iv), findViewById(R.id.preview_guide_switch_window_text_iv)});
        if (supportFisheye)
            updateFishEyeTabs();
        if (!isSecondaryViewVisible())
            updateSecondaryViews();
        updateTabLayoutRules(supportFisheye);
        if (supportLensMask != 0)
            this.isPaused = true;
        // Only portrait refreshes record the window, so landscape refreshes don't affect the
        // comparison at 317.
        if (!isLandscape())
            this.presetIndex = selectedWindowIndex;
        onFishEyeChanged(supportFisheye);
        // Without preview support, only the playback flag is passed as set; all other pairs stay
        // false.
        if (!supportPreview) {
            updateFeatureControllerIcons(new BooleanPair(supportPlayback), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair(), new BooleanPair());
        }
    }

    public boolean isFisheyeHidden() {
        return this.isFisheyeHidden;
    }

    /**
     * Returns true only when it requested portrait, so callers know the event was handled.
     */
    public boolean exitLandscape() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public void stopPreviewGuide() {
        // cruiseController must be set before this is called.
        this.cruiseController.stop();
    }

    public void loadPreviewConfig() {
        this.videoConfig = PreviewProducer.getInstance().getVideoConfig();
        this.projectId = PreviewProducer.getInstance().getProjectID();
        this.regionId = PreviewProducer.getInstance().getRegionID();
        this.shareInfoId = PreviewProducer.getInstance().getShareInfoID();
        this.deviceIds = PreviewProducer.getInstance().getDeviceIDs();
        // There are three sources. History restores the foreground window and is single page if at
        // most one window is in the foreground. A config without a device ID loads an empty
        // window. Otherwise the first device ID is used, or "" when none are given.
        if (this.videoConfig.isPlayHistory()) {
            this.mIsSinglePage = (this.windowController.getForegroundWindowNum() <= 1);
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
            // Marks a switch when the device is already shown, so the next portrait refresh fully
            // updates the info card.
            if (isDeviceInWindow(deviceId))
                this.deviceSwitched = true;
            this.windowController.updateSingleWindowConfig(deviceId, "", -1, this.playbackTime, 64, this.videoConfig.isUpdateDatabase());
        }
        if (this.mIsSinglePage) {
            // Single page uses a grid of 1 when locked, the share's valid channel count when there
            // is share info, and 64 otherwise. Multi-page uses 64 in a 2 x 2 layout.
            setVideoGridSpec(this.videoConfig.isLockInSinglePage() ? 1 : (
                    hasShareInfo() ? this.windowController.getValidChannelNum(this.shareInfoId) : 64), 1, 1, false);
        } else {
            setVideoGridSpec(64, 2, 2, false);
        }
        // The refresh runs first; then the current preview and playback status of the selected
        // window are pushed to the cells.
        onPageRefresh();
        boolean windowOccupied = this.windowController.isWindowOccupied(getSelectedWindowIndex());
        VMSAppConstants.PlayerAllStatus previewStatus = this.windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        VMSAppConstants.PlayerAllStatus playbackStatus = this.windowController.getPlayerStatus(getSelectedWindowIndex(), true);
        onCellPlayerStatus(getSelectedWindowIndex(), windowOccupied, previewStatus);
        onCellStatusChanged(getSelectedWindowIndex(), windowOccupied, playbackStatus.playerStatus, playbackStatus.playerFinishReason, true);
    }

    private void updateZoomSeekBar2(boolean hide) {
        int selectedWindowIndex = getSelectedWindowIndex();
        if (!hide) {
            // The seek bar is added only if it is not already in the list, so repeated calls add
            // no duplicates.
            if (this.windowController.isDeviceSupportSwitchZoomMultiple(selectedWindowIndex) && !containsView(true, findViewById(R.id.zoom_multiple_seekbar)))
                addViewsToList(true, new View[]{findViewById(R.id.zoom_multiple_seekbar)});
        } else if (this.windowController.isDeviceSupportSwitchZoomMultiple(selectedWindowIndex)) {
            removeView(true, findViewById(R.id.zoom_multiple_seekbar));
        }
    }

    private void setMainButtonsVisible(boolean visible) {
        if (getHostActivity(this) instanceof MainActivity) {
            ViewUtils.setVisibility(visible ? 0 : 8, new View[]{((MainActivity)getHostActivity(this)).getTabBarView(), ((MainActivity)getHostActivity(this)).getDividerView()});
        }
    }

    private void updateAudioMode(int mode) {
        // Only mode 1 reacts. Audio mode 1 is half duplex; any other value is treated as the other
        // mode.
        if (this.mCurrentOptMode != 1)
            return;
        boolean halfDuplex;
        if (mode == 1) {
            halfDuplex = true;
        } else {
            halfDuplex = false;
        }
        if (halfDuplex) {
            if (isLandscape()) {
                ViewUtils.setVisibility(8, new View[] { findViewById(R.id.preview_audio_pack_up_iv) });
                ViewUtils.setImageResource(this.audioCheckBox3, R.drawable.selector_feature_controller_audio_vad_dark);
            } else {
                ViewUtils.setImageResource(this.motorIconView, R.drawable.preview_audio_mode_half_duplex);
            }
            ViewUtils.setVisibility(0, new View[] { this.cruiseIconView });
            // INVISIBLE rather than GONE keeps the button's layout space while it is swapped with
            // cruiseIconView.
            ViewUtils.setVisibility(4, new View[] { this.halfDuplexButton });
        } else {
            if (isLandscape()) {
                ViewUtils.setImageResource(this.audioCheckBox3, R.drawable.selector_feature_controller_audio_half_duplex_dark);
                ViewUtils.setVisibility(0, new View[] { findViewById(R.id.preview_audio_pack_up_iv) });
            } else {
                ViewUtils.setImageResource(this.motorIconView, R.drawable.preview_audio_mode_vad);
            }
            ViewUtils.setVisibility(4, new View[] { this.cruiseIconView });
            ViewUtils.setVisibility(0, new View[] { this.halfDuplexButton });
        }
        FeatureController featureController = this.featureController;
        // featureController may be null here; the audio feature check is then skipped.
        if (featureController != null)
            featureController.setFeatureChecked(4, halfDuplex).refresh();
    }

    private void updateAudioNoticeLayout(int count) {
        if (!isLandscape())
            return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.audioNoticeTv.getLayoutParams();
        // Above 4, the notice wraps its content (-2) and aligns to the parent's right (rule 11).
        // Otherwise it uses a fixed width aligned to the half-duplex button's right edge (rule 7).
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
}
