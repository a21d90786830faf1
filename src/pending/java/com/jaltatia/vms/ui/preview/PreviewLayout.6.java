package com.jaltatia.vms.ui.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;
import java.util.List;
import utils.AnimationUtil;
import utils.DisplayUtils;
import utils.Logger;
import utils.ViewUtils;

/**
 * Preview页面布局
 */

public class PreviewLayout extends VideoLayout implements
        FeatureController.FeatureClickListener,
        FeatureController.DrawListener,
        PreviewPresetFragment.PresetSelectListener,
        TouchButton.TouchButtonListener,
        JoyStick.DirectionEventListener,
        PreviewCloudFragment.MotorActionListener,
        DialogInterface.OnDismissListener,
        PermissionUtils.PermissionListener,
        GifDecodeListener,
        PreviewEventListener,
        PreviewMonitorAdapter.PreviewMonitorListener,
        MultipleZoomSeekBar.OnZoomChangeListener {

    public static final String TAG = PreviewLayout.class.getSimpleName();

    /**
     * Fraction of the first value from DisplayUtils.getScreenSize that onCruiseTouch scrolls to.
     * It equals 7/16; with 1080 the scroll target is (int) 472.5 = 472.
     */
    private static final float NORMAL_PERCENT = 0.4375f;

    private List<MonitorDeviceBean> monitorDevices;

    private AutoScrollView scrollView;
    private int scrollOffset;
    private boolean isAnimating = false;
    private boolean isFisheyeHidden = false;
    private boolean isDeviceSwitched;

    private View guideView;
    private ViewGroup bottomBarContainer;
    private ImageView cloudButton;
    private ImageView moreButton;
    private UniqueDeque<GifDecodeBean> gifQueue;

    //cell control checkbox
    private TPSettingCheckBox recordCheckBox;
    private TPSettingCheckBox audioCheckBox3;
    private ImageView ptzLandView;
    private ImageView switchToPortIv;
    private FeatureController featureController;
    private PreviewInfoListCardLayout infoListCard;
    private View fragmentContainer;

    private TextView fisheyeTv;
    private TextView presetNameView;
    private TextView countDownView;
    private View cruiseTabLayout;
    private View cloudTabLayout;
    private View cloudTabLayout2;
    private ImageView addPresetIv;
    private ImageView audioIconView;
    private View audioLayout;
    private TextView audioNoticeTv;
    private int lastTourIndex;
    private int presetIndex;
    private String currentDeviceId;
    private int displayMode;

    private boolean deviceRequested;

    /**
     * Holds two flags. Both stay false unless a constructor sets them.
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

    @Override
    protected void stopCurrentAction(int mode) {
        Logger.i(TAG, "!!! switchOptionMode: targetMode = " + mode);
        if (!isLandscape() && scrollView != null) {
            // Portrait only. Going back to mode 0 restores the saved scrollOffset, and any other
            // mode scrolls to the top. This runs before the switch so the panel opens against the
            // new scroll position.
            scrollView.scrollTo(0, mode == 0 ? scrollOffset : 0);
        }
        // optionMode still holds the previous mode inside the switch, and the branches compare
        // against it. The target mode is only written at the end.
        switch (mode) {
            case 1: {
                if (isLandscape()) {
                    pagerAdapter.setPagingEnabled(false);
                    updateZoomSeekBar2(true);
                    if (zoomControlView != null && zoomControlView.getVisibility() == VISIBLE) {
                        // Setting optionMode to 0 before updatePageViews makes the page views
                        // rebuild as in the base mode. The final assignment below then sets the
                        // target mode.
                        optionMode = 0;
                        updatePageViews();
                    }
                    ViewUtils.setVisibility(View.VISIBLE, switchToPortIv, audioNoticeTv);
                    ViewUtils.setVisibility(View.GONE, audioLayout);
                } else {
                    pagerAdapter.setPagingEnabled(true);
                    ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_audio_layout));
                    ViewUtils.startAnimation(AnimationUtil.enterAnimation(getContext()),
                            findViewById(R.id.preview_audio_layout));
                    ViewUtils.setVisibility(GONE, findViewById(R.id.preview_goto_playback_layout),
                            findViewById(R.id.preview_feature_controller));
                    updateVolumeControls();
                }
                // The mode is written before updateAudioMode so the audio update already sees the
                // new mode.
                optionMode = mode;
                updateAudioMode(windowController.getDeviceVoiceCallMode(getSelectedWindowIndex()));
                break;
            }
            case 2:
            case 8: {
                boolean supportPreset = windowController.isDeviceSupportPreset(getSelectedWindowIndex());
                boolean supportFisheye = windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
                // Tours and presets are requested only when coming from a mode other than 2.
                // Switching 8 to 8 requests again, but 2 to 8 does not.
                if (optionMode != 2 && supportPreset) {
                    getTourInfosFromDevice();
                }
                if (optionMode != 2 && supportFisheye) {
                    requestPresets(true);
                }
                if (isLandscape()) {
                    pagerAdapter.setPagingEnabled(false);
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

                    if (windowController.isDeviceSupportManualCalibrate(getSelectedWindowIndex())) {
                        ViewUtils.setVisibility(View.VISIBLE, findViewById(R.id.preview_motor_reset_iv));
                    }
                } else {
                    pagerAdapter.setPagingEnabled(true);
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
                    // The preset guide flag is set at most once. It is written 300 ms later on the
                    // looper of the calling thread, not right away.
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
                pagerAdapter.setPagingEnabled(true);
                int previousMode = optionMode;
                // Leaving the motor-related modes 2, 8 or 6. In landscape, optionMode is reset to
                // 0 before updatePageViews, as in the other branches.
                if (previousMode == 2 || previousMode == 8 || previousMode == 6) {
                    if (isLandscape()) {
                        optionMode = 0;
                        ViewUtils.setVisibility(View.GONE, switchToPortIv,
                                findViewById(R.id.preview_motor_joystick),
                                findViewById(R.id.preview_motor_pack_up_iv),
                                findViewById(R.id.preview_motor_pack_up_layout),
                                cruisePanelView);
                        updatePageViews();
                        // Only mode 2 turned the zoom seek bar on when entered, so only mode 2
                        // turns it off here.
                        if (previousMode == 2) {
                            updateZoomSeekBar2(false);
                        }
                    } else {
                        ViewUtils.startAnimation(AnimationUtil.exitAnimation(getContext()),
                                findViewById(R.id.preview_motor_layout));
                        ViewUtils.setVisibility(GONE, findViewById(R.id.preview_motor_layout), cruisePanelView);
                        ViewUtils.setVisibility(VISIBLE, findViewById(R.id.preview_feature_controller));
                        // Stale dialogs are closed only in portrait.
                        closeStaleDialogs(true, true, true);
                    }
                    // -1 clears the active tab, so the next entry into mode 2 or 8 falls through
                    // to the device-based default.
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
                // Mode 6 opens the option panel in both orientations. In landscape it rebuilds the
                // page views first.
                showOptionPanel();
                break;
            }
            default:
                break;
        }
        optionMode = mode;
    }

    /**
     * On phones, this scrolls the page up to the NORMAL_PERCENT height and locks scrolling before
     * the fragment shows. On tablets it only shows the fragment container.
     */
    public void onCruiseTouch(int topFragmentMode) {
        if (!DisplayUtils.isTablet(getContext()) && scrollView != null) {
            // For example, 1920 * 0.4375 = 840.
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
            scrollView.setScrollingEnable(true);
            scrollView.startAnimation(200, scrollView.getScrollY(), 0);
            featureController.setVisibility(VISIBLE);
            guideView.setVisibility(VISIBLE);
            fragmentContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onHelpClick(VideoCellView cell) {
        super.onHelpClick(cell);
        // Opens fragment 6 for this cell when not in playback, or when no option mode is active.
        // pageMode is reset to -1 first.
        if (!this.isPlayback || optionMode == 0) {
            pagerAdapter.setCurrentCell(cell);
            this.pageMode = -1;
            onCruiseTouch(6);
        }
    }

    private void updatePlaybackButton(boolean enabled) {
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
        if (!isLandscape() && appContext.isPublicCloudLogin()) {
            if (isCloudStorageSupported()) {
                if (infoListCard == null) {
                    return;
                }
                infoListCard.setDeviceId(windowController.getDeviceId(getSelectedWindowIndex()));
                infoListCard.refresh(fromInit);
                infoListCard.setGifDecodeQueue(gifQueue);
            } else {
                infoListCard.setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean shouldFitCover(int pos) {
        MonitorDeviceBean monitorDeviceBean = monitorDevices.get(pos);
        DeviceBean deviceBean =
                appContext.getDevContext().devGetDeviceBeanById(monitorDeviceBean.getDeviceID());
        return deviceBean != null && deviceBean.isSupportFishEye();
    }

    @Override
    protected void onFishEyeChanged(boolean isFisheye) {
        // Play and pause icons show only for a fisheye device in single-window mode.
        ViewUtils.setVisibility((isFisheye && isSingleWindow) ? VISIBLE : GONE, playIconView, pauseIconView);
    }

    private void requestPresets(boolean withPreset) {
        // A positive return value means the request went out, and that value is kept in
        // lastTourIndex. Zero or negative shows the failure toast.
        lastTourIndex = getDevContext().devReqGetAllPreset(
                windowController.getDeviceId(getSelectedWindowIndex()),
                windowController.getChannelId(getSelectedWindowIndex()), withPreset);
        if (lastTourIndex > 0) {
            // The cast picks the String overload of showPrivacyTip for a null argument.
            showPrivacyTip((String) null);
        } else {
            showToast2(getStringById(R.string.preset_send_request_fail));
        }
    }

    @Override
    public void onSelectModeChanged(boolean enable) {
        // Landscape ignores select-mode changes.
        if (isLandscape()) {
            return;
        }
        // True exactly when the device has no fisheye support.
        boolean notCloudRecord = !windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        // 是否存在巡航
        boolean isExistCruise = windowController.isDeviceSupportScanTour(getSelectedWindowIndex())
                || windowController.isDeviceSupportMultiPointTour(getSelectedWindowIndex())
                || windowController.isDeviceSupportFisheye(getSelectedWindowIndex())
                || windowController.isDeviceSupportPathTour(getSelectedWindowIndex());
        // Select mode hides the tab and action buttons and shows the name, fisheye and countdown
        // labels. Leaving it reverses this.
        if (enable) {
            ViewUtils.setVisibility(GONE, cruiseTabLayout, cloudTabLayout, addPresetIv, audioIconView, cloudTabLayout2);
            ViewUtils.setVisibility(VISIBLE, presetNameView, fisheyeTv, countDownView);
        } else {
            ViewUtils.setVisibility(VISIBLE, cruiseTabLayout);
            // While fisheye is hidden, only cruiseTabLayout comes back. The other buttons stay
            // gone.
            if (!this.isFisheyeHidden) {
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
        // In landscape, record and snapshot are always shown disabled, and only the playback
        // button follows the argument.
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
            // Portrait shows features 18, 1 and 2. Only 18 follows the argument; 1 and 2 are
            // disabled.
            this.featureController.setFeatures(18, 1, 2);
            featureController.setFeatureEnabled(18, isPlaying)
                    .setFeatureEnabled(1, false)
                    .setFeatureEnabled(2, false);
            featureController.refresh();
        }

    }

    //zoom
    private void updateZoomSeekBar(boolean isVisible) {
        if (isVisible) {
            ViewUtils.setVisibility(VISIBLE, findViewById(R.id.zoom_multiple_seekbar));
            // The contains check keeps the seek bar from being added to the list twice.
            if (!containsView(true, findViewById(R.id.zoom_multiple_seekbar))) {
                addViewsToList(true, findViewById(R.id.zoom_multiple_seekbar));
            }
        } else {
            ViewUtils.setVisibility(GONE, findViewById(R.id.zoom_multiple_seekbar));
            removeView(true, findViewById(R.id.zoom_multiple_seekbar));
        }
    }

    private void refreshWindow(boolean isWindow) {
        int windowIndex = getSelectedWindowIndex();
        // A negative index means no window is selected, so nothing is refreshed.
        if (windowIndex < 0) {
            return;
        }
        String deviceId = windowController.getDeviceId(windowIndex);
        // Refreshes only when the selected window still shows currentDeviceId. Updates for another
        // device are ignored. currentDeviceId must be non-null here.
        if (!currentDeviceId.equals(deviceId)) {
            return;
        }
        VMSAppConstants.PlayerAllStatus pStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        // Player status 2 or 3 counts as playing.
        boolean isPlaying = pStatus.playerStatus == 2
                || pStatus.playerStatus == 3;
        if (!isWindow) {
            // An occupied window whose device has no preview support gets the disabled
            // record/snapshot layout. The playback button then follows playback support, not the
            // player status.
            if (windowController.isWindowOccupied(windowIndex) && !windowController.isDeviceSupportPreview(windowIndex)) {
                updateRecordSnapshot(windowController.isDeviceSupportPlayback(windowIndex));
                return;
            }
            if (isLandscape()) {
                bindLandscapeViews(false);
                ViewUtils.setVisibility(VISIBLE, this.recordCheckBox, this.ptzLandView);
                // Landscape record and snapshot are enabled only while playing.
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
                this.featureController.setFeatures(18, 1, 2);
                // 当视频播放时特性设置可用
                this.featureController.setFeatureEnabled(1, isPlaying)
                        .setFeatureEnabled(2, isPlaying);
            }
            infoListCard.setItemViewVisible(false);
        } else {
            // The fisheye display mode is normalized against the install mode before the page
            // refresh, so the refresh uses a valid mode.
            if (windowController.isDeviceSupportFisheye(windowIndex)) {
                int mode = windowController.getDeviceDisplayMode(windowIndex);
                int validMode = VMSAppConstants.normalizeMode(getInstallMode(), mode);
                windowController.setDisplayMode(windowIndex, validMode);
            }
            // deviceRequested is true only while onPageRefresh runs, so code reached from it can
            // tell this refresh apart from others.
            deviceRequested = true;
            onPageRefresh();
            deviceRequested = false;
            onCellPlayerStatus(windowIndex, windowController.isWindowOccupied(windowIndex), pStatus);

            // Event 10001 carries 1 if the device supports playback scale, else 0.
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
        WindowController controller = this.windowController;
        // Compares against the selected window's device. This must run before bindDevice rewrites
        // the window config, or the old device is lost.
        if (!deviceId.equals(controller.getDeviceId(controller.getSelectedWindow()))) {
            presetIndex = -1;
        }
    }

    @Override
    public void onDirectionMove(JoyStick.JoyStickDirection direction) {
        Logger.d(TAG, "onShortPress: direction = " + direction);
        // The log tag says onShortPress, but this is the direction-move callback. The command is
        // sent with false.
        this.sendMotorCommand(direction, false);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PreviewCloudFragment createCloudFragment() {
        PreviewCloudFragment fragment = PreviewCloudFragment.newInstance(
                windowController.isDeviceSupportManualCalibrate(getSelectedWindowIndex()), cloudFragmentOption);
        fragment.setMotorActionListener(this);
        return fragment;
    }

    @Override
    public void onFeatureDraw() {
        updateGuideIcons();
        showGuides();
    }

    @Override
    protected PreviewSearchResultFragment createSearchFragment() {
        PreviewSearchResultFragment fragment = PreviewSearchResultFragment.newInstance(extraText,
                pageMode);
        fragment.setClickListener(this);
        return fragment;
    }

    /**
     * Binds a device to the selected window. The preset index is reset first, while the window
     * still shows the previous device.
     */
    private void bindDevice(String deviceId, boolean rise2Top) {
        resetPresetIndex(deviceId);
        //不在窗口内
        if (isDeviceInWindow(deviceId)) {
            isDeviceSwitched = true;
        }

        if (!isSingleWindow) {
            // In multi-window mode, a device already shown in another window (index other than 64)
            // gets operations 139 and then 33 on that window before the selected window is
            // rebound.
            int index = windowController.getWindowIndexByDeviceId(deviceId);
            if (index != 64) {
                windowController.doOperation(new int[]{index}, 139);
                windowController.doOperation(new int[]{index}, 33);
            }
        }
        // The producer's device list is replaced with just this device before the window config is
        // updated.
        PreviewProducer.getInstance().setDeviceIDs(new String[]{deviceId});
        windowController.updateSingleWindowConfig(deviceId, "", -1, playbackTime,
                windowController.getSelectedWindow(), true);
        // The layout and page are refreshed before the player statuses are read, so the status
        // callbacks see the rebound window.
        updateWindowLayout(true);
        onPageRefresh();
        boolean isWindow = windowController.isWindowOccupied(getSelectedWindowIndex());
        VMSAppConstants.PlayerAllStatus pStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        // The second status query passes true and is used for the alarm-related cell status.
        VMSAppConstants.PlayerAllStatus alarmStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), true);
        onCellPlayerStatus(getSelectedWindowIndex(), isWindow, pStatus);
        onCellStatusChanged(getSelectedWindowIndex(), isWindow, alarmStatus.playerStatus,
                alarmStatus.playerFinishReason, true);
        // The history list is refreshed only when rise2Top is set.
        if (rise2Top) {
            refreshHistoryList();
        }
    }

    @Override
    protected void onSnapshotUrlReady(String url) {
        // The snapshot URL is used only while a preset-add dialog exists. Otherwise it is dropped.
        PresetAddDialog dialog = getPresetAddDialog();
        if (dialog != null) {
            Logger.i(TAG, "### presetSnapshotted: " + url);
            dialog.setSnapshotUri(url);
        }
    }

}
