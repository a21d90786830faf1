package com.jaltatia.vms.ui.preview;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.common.AnimationController;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.ui.album.AlbumActivity;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;

import foundation.base.util.DisplayUtils;
import foundation.base.util.ViewUtils;
import java.util.List;

/**
 * Video preview layout
 */

public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener,
        FeatureController.DrawListener, PreviewPresetFragment.PresetSelectListener,
        TouchButton.TouchButtonListener, JoyStick.DirectionEventListener,
        PreviewCloudFragment.MotorActionListener, DialogInterface.OnDismissListener,
        PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener,
        PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {

    // feature controller
    private FeatureController featureController;
    // zoom seek bar
    private MultipleZoomSeekBar zoomSeekBar;
    // switch zoom text view
    private TextView switchZoomTextView;
    private ImageView cruiseIconView;
    private ImageView focusIconView;
    private ImageView closeView;
    private boolean fisheyeHidden = false;
    private JoyStick joyStick;
    private TPSettingCheckBox recordCheckBox;
    private ImageView ptzLandView;
    private TPSettingCheckBox audioCheckBox2;
    private TPSettingCheckBox soundCheckBox;
    private TPSettingCheckBox audioCheckBox;
    private TPSettingCheckBox audioCheckBox3;
    private TPSettingCheckBox cruiseCheckBox;
    private TPSettingCheckBox coverCheckBox;
    private TextView presetLabelView;
    private ImageView moreButton;
    private TPSettingCheckBox qualityCheckBox;
    private ImageView audioIconView;
    private TextView presetNameView;
    private View cruisePresetView;
    private TextView countDownView;
    private TextView fisheyeTv;
    private ImageView switchToPortIv;
    private View audioLayout;
    private View cloudPanelView;
    private TextView alarmCountDownText;
    private View alarmLayout;
    private ViewGroup concealableTabBarLayout;

    private PreviewInfoListCardLayout infoListCard;
    private AutoScrollView scrollView;

    private RecyclerView historyRecyclerView;
    private PreviewMonitorAdapter adapter;
    private View fragmentContainer;
    private View guideView;
    private List<MonitorDeviceBean> monitorDevices;

    private View scrollFillView;
    private ImageView addPresetIv;
    private ImageView playIconView2;
    private View controlPanelView;
    private ImageView motorIconView;
    private int deviceInfoRequestId;
    private ConstraintSlideAnimator cruiseController;
    private ViewGroup fisheyeView;
    private int scrollOffset;
    private TextView audioNoticeTv;
    private int displayMode;
    private TPSettingCheckBox alarmCheckBox;
    private ImageView cloudButton;
    private ImageView chartButton;
    private ImageView focusButton;
    private TouchButton halfDuplexButton;
    private View envTabLayout;
    private View zoomTabLayout;
    private View diagnosticTabLayout;
    private ViewGroup bottomBarContainer;
    private int layoutWidthA;
    private int currentPage2;

    @Override
    protected void initViews() {
        // initViews can run more than once on the same instance, for example when the animator
        // below already exists. Old children are removed first so the new inflation does not stack
        // on top of them.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_preview, this, true);
        setMainButtonsVisible(!isLandscape());
        fishEyeLayout = findViewById(R.id.preview_fish_layout);
        if (!isLandscape()) {
            ViewUtils.setOnClickListener(this, fishEyeLayout);
        }
        bottomBarContainer = findViewById(R.id.preview_goto_playback_layout);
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
        ImageView deleteIv = findViewById(R.id.preview_delete_device_iv);
        loadingIconView = findViewById(R.id.preview_delete_device_background_iv);
        loadingTextView = findViewById(R.id.preview_delete_device_tv);
        // The fade-in on the delete background is reused for every drag-enter and drag-exit and
        // lasts 200 ms.
        fadeAnimator = ObjectAnimator.ofFloat(loadingIconView, "alpha", 0f, 1f);
        fadeAnimator.setDuration(200);

        // The listener returns true for every action, including the drag start, so Android keeps
        // sending this view the enter, exit, drop and end events for the whole drag.
        deleteButtonView.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                    setLoadingAnimation(true);
                } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    setLoadingAnimation(false);
                } else if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                    setDeleteButtonShowStatus(false);
                    // The cast relies on every drag that reaches this target having been started
                    // with the dragged VideoCellView as its local state.
                    VideoCellView videoCellView = (VideoCellView) dragEvent.getLocalState();
                    // The cell's position in the pager adapter is not the window index, so it is
                    // mapped with getWindowIndex before the device is removed.
                    int windowIndex = getWindowIndex(pagerAdapter.indexOf(videoCellView));
                    removeDeviceFromWindow(windowIndex);
                    setLoadingAnimation(false);
                    // A dropped cell must not stay queued in pendingCells after its device has
                    // been removed.
                    if (pendingCells.size() > 0) {
                        pendingCells.remove(videoCellView);
                    }
                    videoCellView.setZoomBarVisible(false, null);

                } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    // The drag end event arrives for every drag, including drops outside this
                    // view, so the delete button is hidden here as well as on drop.
                    setDeleteButtonShowStatus(false);
                }
                return true;
            }
        });

        // title bar
        focusIconView = findViewById(R.id.title_bar_second_right_iv);
        closeView = findViewById(R.id.title_bar_right_iv);
        titleBar = findViewById(R.id.preview_title_bar);
        titleBar.setDividerVisibility(View.GONE).setBackgroundDrawableRes(R.drawable.shape_gradient_title_bar);
        if (isLandscape()) {
            titleBar.setLeftText(getStringById(R.string.preview_device_alias_default)).setLeftIcon(R.drawable.selector_titlebar_back_dark, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPressed();
                }
            });
        } else {
            // Inside MainActivity the preview is not a pushed screen, so the back icon is cleared
            // rather than wired to handleBackPressed.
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
            titleBar.setCenterText(getStringById(R.string.preview_device_alias_default), getResources().getColor(R.color.white)).setRightIcon(R.drawable.selector_titlebar_setting_icon_dark, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSettingIfSupported();
                }
            });
        }

        // tab bar
        audioCheckBox2 = findViewById(R.id.tab_bar_play_iv);
        soundCheckBox = findViewById(R.id.tab_bar_sound_iv);
        switchWindowCheckBox = findViewById(R.id.tab_bar_switch_window_iv);
        windowModeTextView = findViewById(R.id.tab_bar_switch_window_tv);
        qualityCheckBox = findViewById(R.id.tab_bar_switch_quality_iv);
        audioCheckBox = findViewById(R.id.tab_bar_switch_orientation_iv);

        if (!videoConfig.isSupportSwitchWindowNum()) {
            ViewUtils.setVisibility(View.GONE, switchWindowCheckBox, windowModeTextView);
        }

        // These tab buttons start disabled. Their listeners are still attached below, so enabling
        // them later is enough.
        ViewUtils.setEnabled(false, audioCheckBox2, switchWindowCheckBox, soundCheckBox, qualityCheckBox);
        ViewUtils.setOnClickListener(this, audioCheckBox2, soundCheckBox, switchWindowCheckBox, windowModeTextView, qualityCheckBox, audioCheckBox, windowModeTextView);
        updateScreenSwitchIcons();
        updateWindowModeText(isSingleWindow);

        featureController = findViewById(R.id.preview_feature_controller);
        if (featureController != null) {
            // Weight-based sorting of features is applied only in portrait, and the dark style
            // only in landscape.
            featureController.
                    setFeatureClickListener(this).
                    setDrawListener(this).
                    setDark(isLandscape()).
                    setStyle(1).
                    setSortByWeight(!isLandscape());
        }

        // landscape feature controller
        if (isLandscape()) {
            // These controls are looked up only in landscape. In portrait they stay unset, and
            // zoomSeekBar is never given a touch listener.
            recordCheckBox = findViewById(R.id.feature_controller_record_iv_land);
            ptzLandView = findViewById(R.id.feature_controller_snapshot_iv_land);
            zoomSeekBar = findViewById(R.id.zoom_multiple_seekbar);
            switchZoomTextView = findViewById(R.id.zoom_multiple_tv);
            zoomSeekBar.setResponseOnTouch(this);
        }

        fisheyeView = findViewById(R.id.title_bar_fish_layout);
        playIconView2 = findViewById(R.id.title_bar_fish_iv);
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
        ViewUtils.setOnClickListener(this, ptzLandView, recordCheckBox, cloudButton, audioCheckBox3,
                moreButton, cruiseCheckBox, coverCheckBox, chartButton, focusButton,
                alarmCheckBox, fisheyeView, findViewById(R.id.feature_controller_motor_at_more_iv_land),
                findViewById(R.id.feature_controller_cruise_at_more_iv_land), findViewById(R.id.feature_controller_audio_at_more_iv_land),
                findViewById(R.id.feature_controller_cover_at_more_iv_land), findViewById(R.id.feature_controller_alarm_at_more_iv_land),
                findViewById(R.id.feature_controller_chart_at_more_iv_land), findViewById(R.id.feature_controller_focusing_at_more_iv_land));

        previewToolbarView = findViewById(R.id.preview_tab_bar_layout_land);
        zoomControlView = findViewById(R.id.preview_feature_bar_land);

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
        envTabLayout = findViewById(R.id.preview_motor_tab_preset_layout);
        zoomTabLayout = findViewById(R.id.preview_motor_tab_cloud_layout);
        diagnosticTabLayout = findViewById(R.id.preview_motor_tab_cruise_layout);

        joyStick = findViewById(R.id.preview_motor_joystick);
        audioIconView = findViewById(R.id.preview_motor_pack_up_iv);

        // cruise preset tab
        addPresetIv = findViewById(R.id.preview_motor_add_preset_iv);
        presetNameView = findViewById(R.id.preview_preset_rename);
        fisheyeTv = findViewById(R.id.preview_preset_delete);
        countDownView = findViewById(R.id.preview_preset_complete);

        ViewUtils.setOnClickListener(this, zoomTabLayout, envTabLayout, diagnosticTabLayout, audioIconView, addPresetIv, countDownView,
                fisheyeTv, presetNameView);

        // joystick
        if (joyStick != null) {
            joyStick.setIDirectionEventListener(this);
        }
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
        if (videoConfig.isLockInSinglePage()) {
            ViewUtils.setVisibility(View.GONE, playIconView, pauseIconView);
        }


        videoPager = findViewById(R.id.preview_video_pager);
        // A locked single page gets 1 page. Otherwise the page count is the share's valid channel
        // count when share info exists, or 64.
        if (isSingleWindow) {
            initPager(videoConfig.isLockInSinglePage() ? 1 : (hasShareInfo() ? windowController.getValidChannelNum(shareInfoId) : 64), 1, 1);
        } else {
            initPager(64, 2, 2);
        }
        videoPager.setMeasureType(1);

        // In portrait the pager is forced square at the screen width. For example, a 1080 px wide
        // screen gives a 1080 x 1080 pager.
        if (!isLandscape()) {
            ViewGroup.LayoutParams params = videoPager.getLayoutParams();
            params.width = DisplayUtils.getScreenSize(getHostActivity(this))[0];
            params.height = params.width;
            videoPager.setLayoutParams(params);

            concealableTabBarLayout = findViewById(R.id.concealable_tab_bar_layout);
            // This is posted because the measured height is only known after layout. The top
            // margin pins the tab bar to the pager's bottom edge: 1080 - 120 = 960 px for a 120 px
            // bar.
            concealableTabBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) concealableTabBarLayout.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - concealableTabBarLayout.getMeasuredHeight();
                    concealableTabBarLayout.setLayoutParams(layoutParams);
                }
            });


            ConstraintLayout.LayoutParams guideLineLayoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.guide_line).getLayoutParams();
            // The guide line sits at the screen width, which is the bottom of the square pager.
            guideLineLayoutParams.guideBegin = DisplayUtils.getScreenSize(getHostActivity(this))[0];
            findViewById(R.id.guide_line).setLayoutParams(guideLineLayoutParams);

            ConstraintLayout.LayoutParams guideLineLayoutParams2 = (ConstraintLayout.LayoutParams) findViewById(R.id.tree_guide_line).getLayoutParams();
            // 0.5625 of the pager height plus the status bar is the pager's height when fully
            // collapsed. For example, 1080 * 0.5625 = 607, plus a 63 px status bar gives 670.
            guideLineLayoutParams2.guideBegin = (int) (params.height * 0.5625f) + DisplayUtils.getStatusBarHeight(getContext());
            findViewById(R.id.tree_guide_line).setLayoutParams(guideLineLayoutParams2);

            // As with the tab bar, this waits for measurement. The indicator is placed 50 dp above
            // the pager's bottom edge.
            indicatorTextView.post(new Runnable() {
                @Override
                public void run() {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicatorTextView.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - indicatorTextView.getMeasuredHeight() -
                            DisplayUtils.dpToPx(50, getContext());
                    indicatorTextView.setLayoutParams(layoutParams);
                }
            });
        }

        if (!isLandscape()) {
            updateTopMargins();
        }

        showLandscapeViews();
        addViewsToList(false, findViewById(R.id.title_bar_center_layout),
                findViewById(R.id.concealable_tab_bar_layout), closeView, focusIconView,
                bottomBarView, playIconView, pauseIconView, indicatorTextView);
        stopCurrentAction(optionMode);
        scheduleHideIndicators();
        VmsUtils.showFlowStatistics(dataInfoTextView, getContext(), windowController.getDataReceivedSpeed(), windowController.getDataReceived());

        if (!isLandscape()) {
            initVolumeSeekBars();
        }

        controlPanelView = findViewById(R.id.preview_goto_monitor_list_view);
        guideView = findViewById(R.id.preview_monitor_container);
        fragmentContainer = findViewById(R.id.preview_framelayout_fragment);

        if (!isLandscape()) {
            controlPanelView.setOnClickListener(this);
        }
        // A fresh layout starts with the motor panel shown. The animator callback toggles this
        // flag each time a slide completes, so it must match the new views.
        fisheyeHidden = false;

        View container = findViewById(R.id.preview_motor_layout);
        // The animator is built once and kept across re-inflation. Later calls pause it, point it
        // at the newly inflated container and reapply its existing range, so the slide state
        // carries over.
        if (cruiseController == null) {
            ConstraintSlideAnimator.Builder builder = new ConstraintSlideAnimator.Builder(getContext(), container);
            builder.setViewId(200);
            builder.setParentId(R.id.preview_activity_layout);
            builder.setListener(new AnimationController.AnimationCallback() {
                @Override
                public void onUpdate(float previousValue, float startValue, float endValue) {
                    // val is the slide progress from 0 to 1. With start 0, end 400 and current 100
                    // it is 0.25.
                    float val = (previousValue - startValue) / (endValue - startValue);
                    // When the panel is hidden, the tour icons fade in with progress. When it is
                    // shown they fade out with 1 - val, and their final visibility is only set
                    // once the end value is reached.
                    if (fisheyeHidden) {
                        applyTourIconState(previousValue == endValue ? View.VISIBLE : View.GONE, val);
                    } else {
                        applyTourIconState(previousValue == endValue ? View.GONE : View.VISIBLE, 1 - val);
                    }
                    // Reaching the end value finishes one slide. The animator is stopped and the
                    // flag flipped, then the preset fragment's resize icon and the preset tab icon
                    // are synced to the new state.
                    if (previousValue == endValue) {
                        cruiseController.stop();
                        fisheyeHidden = !fisheyeHidden;
                        // The preset fragment may not be attached, so every lookup by tag is
                        // null-checked before use.
                        PreviewPresetFragment previewPresetFragment = (PreviewPresetFragment) getHostActivity(PreviewLayout.this).e0().b(getFragmentTag(1));
                        if (previewPresetFragment != null) {
                            previewPresetFragment.setResizeIconDown(fisheyeHidden);
                        }
                        ViewUtils.setVisibility(fisheyeHidden ? View.GONE : View.VISIBLE, findViewById(R.id.preview_motor_tab_preset_iv));
                    }
                }

                @Override
                public void start() {
                    PreviewPresetFragment previewPresetFragment = (PreviewPresetFragment) getHostActivity(PreviewLayout.this).e0().b(getFragmentTag(1));
                    if (previewPresetFragment != null) {
                        previewPresetFragment.setGridVisible(false);
                    }
                }

                @Override
                public void onEnd() {
                    PreviewPresetFragment previewPresetFragment = (PreviewPresetFragment) getHostActivity(PreviewLayout.this).e0().b(getFragmentTag(1));
                    if (previewPresetFragment != null) {
                        previewPresetFragment.setGridVisible(true);
                    }
                }
            });
            cruiseController = builder.build();
        } else {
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
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // Scrolling collapses the video area. The holder and the pager both get height
                    // = width - scrollY, for example 1080 - 200 = 880.
                    LinearLayout linearLayout = findViewById(R.id.pager_holder);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.height = linearLayout.getMeasuredWidth() - scrollY;
                    // The ratio constraint is cleared so that the explicit height takes effect
                    // instead of the aspect ratio.
                    layoutParams.dimensionRatio = null;
                    linearLayout.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams1 = videoPager.getLayoutParams();
                    layoutParams1.height = videoPager.getMeasuredWidth() - scrollY;
                    videoPager.setLayoutParams(layoutParams1);

                    // The tab bar and the indicator move up by the same scrollY so they stay on
                    // the shrinking pager's bottom edge.
                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) concealableTabBarLayout.getLayoutParams();
                    layoutParams2.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - concealableTabBarLayout.getMeasuredHeight() - scrollY;
                    concealableTabBarLayout.setLayoutParams(layoutParams2);

                    ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) indicatorTextView.getLayoutParams();
                    layoutParams3.topMargin = DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] - indicatorTextView.getMeasuredHeight() -
                            scrollY - DisplayUtils.dpToPx(50, getHostActivity(PreviewLayout.this));
                    indicatorTextView.setLayoutParams(layoutParams3);
                    // The last offset is kept so that a re-inflated layout can scroll back to it.
                    scrollOffset = scrollY;
                }
            });
            scrollFillView = findViewById(R.id.scroll_fill_view);
            scrollFillView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        // The filler lets the list scroll far enough to collapse the pager by
                        // 0.4375 of the screen width. 1 - 0.4375 = 0.5625 matches the collapsed
                        // height used for the tree guide line. Example: 472 + 1500 - 126 = 1846
                        // px.
                        int viewHeight = (int) (DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] * 0.4375f + scrollView.getHeight() - DisplayUtils.getNavigationBarHeight(getHostActivity(PreviewLayout.this)));
                        ViewGroup.LayoutParams params = scrollFillView.getLayoutParams();
                        params.height = viewHeight;
                        scrollFillView.setLayoutParams(params);

                        // This is posted again so that the restoring scroll runs after the
                        // filler's new height has been laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // scrollView is set to null when the layout is inflated for
                                // landscape, so posted work must check it before use.
                                if (scrollView != null) {
                                    scrollView.scrollTo(0, scrollOffset);
                                }
                            }
                        });
                    }
                }
            });
            // A release inside the collapse zone, below 0.4375 of the width, snaps over 200 ms to
            // fully collapsed when moving up, or back to 0 otherwise. Beyond the zone the position
            // is left alone.
            scrollView.setActionUpListener(new AutoScrollView.ActionUpListener() {
                @Override
                public void onActionUp(boolean isUp) {
                    if (scrollView != null) {
                        int top = scrollView.getScrollY();
                        if (top < (int) (DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] * 0.4375f)) {
                            int to = isUp ? (int) (DisplayUtils.getScreenSize(getHostActivity(PreviewLayout.this))[0] * 0.4375f) : 0;
                            scrollView.startAnimation(200, scrollView.getScrollY(), to);
                        }
                    }
                }
            });

            // Values from the snap animation are applied directly as the vertical scroll position.
            scrollView.setValueUpdateListener(new AutoScrollView.ValueUpdateListener() {
                @Override
                public void onValueUpdate(float value) {
                    if (scrollView != null) {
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
                    int position = parent.e(view);

                    // The first item gets the edge padding on its left and the last gets the end
                    // padding on its right. Inner sides get half a gap each, so two neighbours add
                    // up to one full gap. With a single item, the first-item branch wins, so it
                    // gets half a gap on its right rather than the end padding.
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
            // The horizontal monitor list is hidden when there are no devices.
            historyRecyclerView.setVisibility(monitorDevices.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            // Landscape has no scroll list or info card. References are dropped and the card is
            // released so that posted portrait callbacks find null and do nothing.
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

    /**
     * Carries the device, channel and joystick direction for one motor action.
     */
    private class HandlerTask {
        String deviceId;
        int channelId;
        JoyStick.JoyStickDirection direction;

        public HandlerTask(String id, int chanelId, JoyStick.JoyStickDirection joyStickDirection) {
            deviceId = id;
            channelId = chanelId;
            direction = joyStickDirection;
        }
    }


}
