/*
 * Runs the live video preview screen for one or more camera windows, in portrait or landscape.
 * initFromBundle binds the shared window controller and starts the countdown timer, the headset
 * receiver and the GIF decode thread; initViews then builds the layout and runs again after each
 * configuration change. updateSupportFeature recomputes which feature buttons the selected
 * window's device can use, and updatePlayerStatus sets their enabled and selected state from the
 * player status. Clicks, touch buttons, the joystick and fragment callbacks send device requests
 * through the request context and keep the returned ids. AppEventListener matches each
 * asynchronous reply to those ids to update the UI.
 */
package com.jaltatia.vms.ui.preview;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.foundation.dialog.SafeStateDialogFragment;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.AnimationController;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.CountdownTimer;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoPager;
import com.jaltatia.vms.common.VideoPreviewBaseActivity;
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
import com.jaltatia.vms.ui.devicelist.DeviceDetailActivity;
import com.jaltatia.vms.ui.playback.PlaybackActivity;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;

import lib.base.util.AnimationUtil;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the callbacks of the feature bar, preset and cloud fragments, touch buttons,
 * joystick, dialogs, permission requests, GIF decoder and region/device pickers, so all of them
 * report back to this one activity and share its fields.
 */
public class PreviewActivity extends VideoPreviewBaseActivity implements FeatureController.FeatureClickListener, FeatureController.DrawListener,
		PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener,
		DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener {

	public static final String TAG = PreviewActivity.class.getSimpleName();

	/**
	 * Holds the id of the last tour-info request; AppEventListener routes a reply here only while
	 * the event id equals this value. Like the other *RequestId fields, it is overwritten by each
	 * new request, so an older reply of the same kind is no longer matched.
	 */
	private int tourInfoRequestId;
	private TextView presetDeleteButton;
	private int presetModifyRequestId;
	private TextView presetCompleteButton;
	private int microphoneVolumeRequestId;
	private VolumeSeekBar microphoneSeekBar;
	private int audioConfigRequestId;
	private VolumeSeekBar speakerSeekBar;
	private int manualAlarmRequestId;
	private PreviewInfoListCardLayout infoListCardLayout;
	/**
	 * Background decoder that consumes gifDecodeQueue; started at the end of initFromBundle and
	 * cancelled and interrupted in onDestroy. Its results come back through onGifDecoded.
	 */
	private GifDecodeThread audioPlayerThread;
	/**
	 * True while the volume panel is meant to be open; flipped by the adjust-volume button,
	 * cleared by refreshVolumeAdjustButton and by a failed audio-config reply.
	 */
	private boolean volumeAdjustShown;
	/**
	 * Queue handed to the info card through updatePresetInfoCard and drained by audioPlayerThread,
	 * so both sides must use the same instance created in initFromBundle.
	 */
	private UniqueDeque<GifDecodeBean> gifDecodeQueue;
	/**
	 * Slides the motor layout between its collapsed and expanded positions. It is built only once;
	 * later initViews calls just rebind it to the newly inflated motor layout.
	 */
	private ConstraintSlideAnimator presetSlideAnimator;
	private Context context;
	private String settingResponse;
	private View gotoMonitorListView;
	/**
	 * Snapshot path and name captured when the add-preset dialog is confirmed. For fisheye devices
	 * the preset is only created later in onDisplayParamsReceived, which reads these two fields
	 * instead of the dialog.
	 */
	private String presetSnapshotUri;
	private View fragmentContainerView;
	private String presetInputName;
	/**
	 * Registered on the application instance in initFromBundle and unregistered in onDestroy; it
	 * forwards headset plug and unplug broadcasts to the window controller.
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;
	private ImageView secondRightIv;
	/**
	 * Ticks once per second while a manual alarm runs. It is created only on a fresh start, so
	 * every use is null-checked.
	 */
	private CountdownTimer manualAlarmTimer;
	private ImageView rightIv;
	/**
	 * Selected window seen by the last portrait updateSupportFeature pass. A different window
	 * forces a full info-card list reload; it starts at -1 so the first pass reloads.
	 */
	private int lastDeviceIndex;
	private TPSettingCheckBox orientationCheckBox;
	/**
	 * When true, the next portrait updateSupportFeature pass reloads the info card list and clears
	 * the flag.
	 */
	private boolean pendingReload;
	private TPSettingCheckBox playCheckBox;
	private View playbackGuideLayout;
	private TPSettingCheckBox soundCheckBox;
	private int deviceDetailRequestId;
	private TPSettingCheckBox qualityCheckBox;
	/**
	 * Device whose details request is in flight. It stops duplicate requests for the same device
	 * and is reset to an empty string once the reply is handled.
	 */
	private String requestedDeviceId;
	private TPSettingCheckBox recordCheckBoxLand;
	/**
	 * Set while refreshDeviceState re-runs updateSupportFeature after a details reply, so that
	 * pass does not issue another details request.
	 */
	private boolean windowRefreshing;
	private TPSettingCheckBox cruiseCheckBoxLand;
	private TPSettingCheckBox coverCheckBoxLand;
	private TPSettingCheckBox audioCheckBoxLand;
	private TPSettingCheckBox alarmCheckBoxLand;
	private View alarmLayoutLand;
	private ImageView snapshotIvLand;
	private ImageView motorIvLand;
	private ImageView moreIvLand;
	private ImageView chartIvLand;
	private ImageView focusingIvLand;
	private TextView alarmCountdownTv;
	/**
	 * Portrait-only scroll container for the tool list; it is null in landscape, and callers use
	 * that null as a portrait test.
	 */
	private AutoScrollView toolListScrollView;
	private View scrollFillView;
	/**
	 * Last clamped scroll offset, between 0 and 0.4375 of the screen width. switchOptionMode and
	 * the fill-view post restore the scroll to it.
	 */
	private int scrollOffset;
	private ViewGroup concealableTabBarLayout;
	private ViewGroup gotoPlaybackLayout;
	private ViewGroup fishTitleLayout;
	private ImageView fishIv;
	private TextView fishTv;
	private FeatureController featureController;
	private View moreShaderLayout;
	private ImageView switchAudioModeIv;
	private ImageView vadIv;
	private TouchButton halfDuplexBtn;
	private TextView audioNoticeTv;
	private View motorTabPresetLayout;
	private View motorTabCloudLayout;
	private int settingRequestId;
	private View motorTabCruiseLayout;
	private int presetAddRequestId;
	private JoyStick motorJoyStick;
	private int startMicRequestId;
	private ImageView motorAddPresetIv;
	private int lensMaskRequestId;
	private ImageView motorPackUpIv;
	private int motorResetRequestId;
	private ImageView switchToPortIv;
	private int allPresetRequestId;
	private TextView presetRenameButton;
	/**
	 * Maps a joystick request id to the device, channel and direction it was sent for.
	 * AppEventListener removes each entry when its reply arrives; stopMotorRequests cancels and
	 * clears them all.
	 */
	private HashMap<Integer, JoyStickCommand> pendingJoyStickCommands = new HashMap<>();
	/**
	 * Local view of whether a manual alarm countdown is active. It is recomputed from the stored
	 * end time on resume and in updateSupportFeature, and flipped only after a successful start or
	 * stop reply.
	 */
	private boolean manualAlarmRunning = false;
	/**
	 * Whether the preset panel is slid open. The slide animator callback flips it when an
	 * animation reaches its end, and updateMotorLayout and initViews reset it to collapsed.
	 */
	private boolean presetPanelExpanded = false;

	/**
	 * Requests the tour list for the selected device and channel. Only a negative id counts as a
	 * failure here and shows the error text; zero or above shows the loading indicator until
	 * AppEventListener handles the reply.
	 */
	private void loadTourInfos() {
		tourInfoRequestId = getRequestContext().devReqLoadTourInfos(windowController.getDeviceId(getSelectedWindow()), windowController.getChannelId(getSelectedWindow()));
		if (tourInfoRequestId < 0) {
			showTipsToast(appContext.getErrorMessage(tourInfoRequestId));
		} else {
			showLoading((String) null);
		}
	}

	/**
	 * Opens playback for the single device in the selected window, with window switching, sharing
	 * and settings turned off and speed control only where the device supports playback scaling.
	 */
	private void gotoPlayback() {
		int window = getSelectedWindow();
		VideoConfigureBean configure = new VideoConfigureBean();
		configure.setSupportSwitchWindowNum(false);
		configure.setSupportShare(false);
		configure.setSupportSetting(false);
		configure.setSupportSpeed(windowController.isDeviceSupportPlaybackScale(window));
		// Copies the current single/multi page choice into the video config passed along, so
		// playback opens with the same layout.
		videoConfig.setDefaultSingleWindow(isSinglePage);
		PlaybackActivity.start(this, projectId, regionId, new String[]{windowController.getDeviceId(window)},
				playbackTime, true, configure, videoConfig, isLandscapeFlag(),
				windowController.isDeviceSupportFisheye(window));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showVolumeAdjustLayout() {
		findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.preview_volume_adjust_layout), "alpha", new float[]{1.0f, 0.0f});
		animator.setDuration(200L);
		animator.start();

		// 延时一个动画时长后再收起布局
		findViewById(R.id.preview_volume_adjust_layout).postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup audioLayout = (ViewGroup) findViewById(R.id.preview_audio_layout);
				Transition transition = new ChangeBounds();
				transition.setDuration(200L);
				// The transition must begin before the margin changes, so ChangeBounds can animate
				// the audio-mode button back to its 16 dp left margin.
				TransitionManager.beginDelayedTransition(audioLayout, transition);

				ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.preview_switch_audio_mode_iv).getLayoutParams();
				lp.leftMargin = DisplayUtils.dpToPx(16, PreviewActivity.this);
				findViewById(R.id.preview_switch_audio_mode_iv).setLayoutParams(lp);
				findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.GONE);
			}
		}, 200L);
	}

	/**
	 * Hides the panel at once, without the fade used by showVolumeAdjustLayout.
	 */
	private void hideVolumeAdjustLayout() {
		ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_volume_adjust_layout)});
	}

	/**
	 * The mask counts as on only when the device supports it and the controller reports it
	 * enabled.
	 */
	private boolean isLensMaskEnabled() {
		return windowController.isDeviceSupportLensMask(getSelectedWindow()) && windowController.isLensMaskEnabled(getSelectedWindow());
	}

	/**
	 * Resets the volume control for a freshly opened audio panel: the button is hidden when the
	 * device supports neither speaker nor microphone volume, drawn enabled but inactive, and the
	 * panel starts closed.
	 */
	private void refreshVolumeAdjustButton() {
		DeviceBean deviceBean = getCurrentDeviceBean();
		ViewUtils.setVisibility(!deviceBean.isSupportSpeakerVolume() && !deviceBean.isSupportMicrophoneVolume() ? View.GONE : View.VISIBLE,
				new View[]{findViewById(R.id.preview_adjust_volume_btn)});
		updateAdjustVolumeButton(false, true);
		ViewUtils.setOnClickListener(this, new View[]{findViewById(R.id.preview_adjust_volume_btn)});
		hideVolumeAdjustLayout();
		volumeAdjustShown = false;
	}

	/**
	 * Inflates the layout and rebinds every view field. It runs from onCreate and again from
	 * onConfigurationChanged, so it must not assume earlier view references are still attached.
	 * Portrait and landscape inflate different views, which is why many steps are guarded by
	 * isLandscapeFlag.
	 */
	private void initViews() {
		setContentView(R.layout.activity_preview);

		gotoPlaybackLayout = (ViewGroup) findViewById(R.id.preview_goto_playback_layout);
		// The separate playback shortcut is shown only in landscape; portrait reaches playback
		// through feature 18 of the feature controller.
		ViewUtils.setVisibility(isLandscapeFlag() ? View.VISIBLE : View.GONE, new View[]{gotoPlaybackLayout});
		ViewUtils.setOnClickListener(this, new View[]{gotoPlaybackLayout});

		addDeviceGuideView = findViewById(R.id.preview_guide_add_device_shadow_layout);
		switchWindowGuideLayout = findViewById(R.id.preview_guide_switch_window_shadow_layout);
		fishGuideLayout = findViewById(R.id.preview_guide_fish_shadow_layout);
		fishGestureGuideLayout = findViewById(R.id.preview_guide_fish_gesture_shadow_layout);
		playbackGuideLayout = findViewById(R.id.preview_guide_playback_layout);
		fishKnownTv = findViewById(R.id.preview_guide_known_tv);
		fishGestureKnownTv = findViewById(R.id.preview_guide_fish_gesture_known_tv);
		ViewUtils.setOnClickListener(this, new View[]{addDeviceGuideView, switchWindowGuideLayout, fishKnownTv, fishGestureKnownTv, fishGuideLayout, fishGestureGuideLayout});

		deleteLayout = findViewById(R.id.preview_delete_device_layout);
		ImageView deleteOval = (ImageView) findViewById(R.id.preview_delete_device_iv);
		deleteBgIv = (ImageView) findViewById(R.id.preview_delete_device_background_iv);
		deleteTv = (TextView) findViewById(R.id.preview_delete_device_tv);
		deleteAnimator = ObjectAnimator.ofFloat(deleteBgIv, "alpha", new float[]{0.0f, 1.0f});
		deleteAnimator.setDuration(200L);
		// Dropping a video cell on the delete area removes that window's device. Entering and
		// leaving the area toggle its highlight, and the area hides again when the drag ends.
		deleteLayout.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
					setDeleteHighlighted(true);
				} else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
					setDeleteHighlighted(false);
				} else if (event.getAction() == DragEvent.ACTION_DROP) {
					setDeleteLayoutShown(false);
					// The drag's local state is the dragged VideoCellView. Its cell index is
					// converted to a window index because cells and windows are numbered
					// differently across pages.
					VideoCellView view = (VideoCellView) event.getLocalState();
					int index = getWindowIndexForCell(cellViewManager.indexOfCell(view));
					deleteDeviceAtWindow(index);
					setDeleteHighlighted(false);
				} else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
					setDeleteLayoutShown(false);
				}
				// Returns true for every event; under Android's drag rules a view that does not
				// accept the start event receives no further events for that drag.
				return true;
			}
		});
		secondRightIv = (ImageView) findViewById(R.id.title_bar_second_right_iv);
		rightIv = (ImageView) findViewById(R.id.title_bar_right_iv);
		titleBar = (TitleBar) findViewById(R.id.preview_title_bar);
		titleBar
				.setDividerVisibility(View.GONE)
				.setBarBackground(R.drawable.shape_gradient_title_bar)
				.setLeftButton(R.drawable.selector_titlebar_back_dark, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		// Landscape shows the device name as left text and has no settings button; portrait shows
		// a centred white title with the settings button.
		if (isLandscapeFlag()) {
			titleBar.setLeftText(getString(R.string.preview_device_alias_default));
		} else {
			titleBar.setTitleWithColor(getString(R.string.preview_device_alias_default), getResources().getColor(R.color.white))
					.setRightButton(R.drawable.selector_titlebar_setting_icon_dark, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSettingClick();
						}
					});
		}

		playCheckBox = (TPSettingCheckBox) findViewById(R.id.tab_bar_play_iv);
		soundCheckBox = (TPSettingCheckBox) findViewById(R.id.tab_bar_sound_iv);
		switchWindowCheckBox = (TPSettingCheckBox) findViewById(R.id.tab_bar_switch_window_iv);
		windowNumTextView = (TextView) findViewById(R.id.tab_bar_switch_window_tv);
		qualityCheckBox = (TPSettingCheckBox) findViewById(R.id.tab_bar_switch_quality_iv);
		orientationCheckBox = (TPSettingCheckBox) findViewById(R.id.tab_bar_switch_orientation_iv);

		if (!videoConfig.isSupportSwitchWindowNum()) {
			ViewUtils.setVisibility(View.GONE, new View[]{switchWindowCheckBox, windowNumTextView});
		}
		// These tab buttons start disabled; updatePlayerStatus enables them once the player
		// reports a state.
		ViewUtils.setEnabled(false, new View[]{playCheckBox, switchWindowCheckBox, soundCheckBox, qualityCheckBox});

		ViewUtils.setOnClickListener(this, new View[]{playCheckBox, soundCheckBox, switchWindowCheckBox, windowNumTextView, qualityCheckBox, orientationCheckBox, windowNumTextView});
		updateTabBarIcons();
		updateWindowNumText(isSinglePage);

		featureController = (FeatureController) findViewById(R.id.preview_feature_controller);
		// The feature controller may be missing from the inflated layout, so it is configured only
		// when found.
		if (featureController != null) {
			featureController.setFeatureClickListener((FeatureController.FeatureClickListener) this)
					.setDrawListener((FeatureController.DrawListener) this)
					.setLandscape(isLandscapeFlag())
					.setLightTheme(!isLandscapeFlag());
		}

		if (isLandscapeFlag()) {
			recordCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_record_iv_land);
			snapshotIvLand = (ImageView) findViewById(R.id.feature_controller_snapshot_iv_land);
		}
		fishTitleLayout = (ViewGroup) findViewById(R.id.title_bar_fish_layout);
		fishIv = (ImageView) findViewById(R.id.title_bar_fish_iv);
		fishTv = (TextView) findViewById(R.id.title_bar_fish_tv);
		audioCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_audio_iv_land);
		cruiseCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_cruise_iv_land);
		coverCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_cover_iv_land);
		motorIvLand = (ImageView) findViewById(R.id.feature_controller_motor_iv_land);
		moreIvLand = (ImageView) findViewById(R.id.feature_controller_more_iv_land);
		chartIvLand = (ImageView) findViewById(R.id.feature_controller_chart_iv_land);
		focusingIvLand = (ImageView) findViewById(R.id.feature_controller_focusing_iv_land);
		alarmCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_alarm_iv_land);
		alarmCountdownTv = (TextView) findViewById(R.id.feature_controller_alarm_countdown_time_tv_land);
		alarmLayoutLand = findViewById(R.id.feature_controller_alarm_layout_land);
		moreShaderLayout = findViewById(R.id.preview_feature_more_shader_layout);

		ViewUtils.setOnClickListener(this, new View[]{snapshotIvLand, recordCheckBoxLand, motorIvLand, audioCheckBoxLand,
				moreIvLand, cruiseCheckBoxLand, coverCheckBoxLand, chartIvLand, focusingIvLand,
				alarmCheckBoxLand, fishTitleLayout,
				findViewById(R.id.feature_controller_motor_at_more_iv_land),
				findViewById(R.id.feature_controller_cruise_at_more_iv_land),
				findViewById(R.id.feature_controller_audio_at_more_iv_land),
				findViewById(R.id.feature_controller_cover_at_more_iv_land),
				findViewById(R.id.feature_controller_alarm_at_more_iv_land),
				findViewById(R.id.feature_controller_chart_at_more_iv_land),
				findViewById(R.id.feature_controller_focusing_at_more_iv_land)});

		tabBarLayoutLand = findViewById(R.id.preview_tab_bar_layout_land);
		featureBarLand = findViewById(R.id.preview_feature_bar_land);
		flowLayoutView = findViewById(R.id.preview_flow_layout);
		dataInfoView = (TextView) findViewById(R.id.preview_flow_size_tv);
		dataInfoView.setShadowLayer(2.0f, getResources().getDimension(R.dimen.text_shadow_x_offset),
				getResources().getDimension(R.dimen.text_shadow_y_offset),
				getResources().getColor(R.color.black_54));

		// Tab holders are stored at the same indexes used as motorTabIndex values: 0 for cloud, 1
		// for preset, 5 for cruise. fishTabs has eight slots, allocated in initFromBundle.
		fishTabs[0] = new PreviewTabHolder((TextView) findViewById(R.id.preview_motor_tab_cloud_tv), (ImageView) findViewById(R.id.preview_motor_tab_cloud_iv));
		fishTabs[1] = new PreviewTabHolder((TextView) findViewById(R.id.preview_motor_tab_preset_tv), (ImageView) findViewById(R.id.preview_motor_tab_preset_iv));
		fishTabs[5] = new PreviewTabHolder((TextView) findViewById(R.id.preview_motor_tab_panorama_tv), (ImageView) findViewById(R.id.preview_motor_tab_panorama_iv));

		motorTabPresetLayout = findViewById(R.id.preview_motor_tab_preset_layout);
		motorTabCloudLayout = findViewById(R.id.preview_motor_tab_cloud_layout);
		motorTabCruiseLayout = findViewById(R.id.preview_motor_tab_cruise_layout);

		motorJoyStick = (JoyStick) findViewById(R.id.preview_motor_joystick);
		motorPackUpIv = (ImageView) findViewById(R.id.preview_motor_pack_up_iv);
		motorAddPresetIv = (ImageView) findViewById(R.id.preview_motor_add_preset_iv);
		presetRenameButton = (TextView) findViewById(R.id.preview_preset_rename);
		presetDeleteButton = (TextView) findViewById(R.id.preview_preset_delete);
		presetCompleteButton = (TextView) findViewById(R.id.preview_preset_complete);
		ViewUtils.setOnClickListener(this, new View[]{motorTabCloudLayout, motorTabPresetLayout, motorTabCruiseLayout, motorPackUpIv, motorAddPresetIv, presetCompleteButton, presetDeleteButton, presetRenameButton});

		if (motorJoyStick != null) {
			motorJoyStick.setIDirectionEventListener(this);
		}

		switchAudioModeIv = (ImageView) findViewById(R.id.preview_switch_audio_mode_iv);
		halfDuplexBtn = (TouchButton) findViewById(R.id.preview_half_duplex_iv);
		halfDuplexBtn.setCallback(this);
		vadIv = (ImageView) findViewById(R.id.preview_vad_iv);
		audioNoticeTv = (TextView) findViewById(R.id.preview_audio_notice_tv);
		switchToPortIv = (ImageView) findViewById(R.id.preview_switch_to_port_iv);

		ViewUtils.setOnClickListener(this, new View[]{findViewById(R.id.preview_audio_pack_up_iv), switchAudioModeIv, findViewById(R.id.preview_vad_iv), switchToPortIv});

		TouchButton focusAddBtn = (TouchButton) findViewById(R.id.preview_focusing_add_iv);
		TouchButton focusSubBtn = (TouchButton) findViewById(R.id.preview_focusing_subtract_iv);
		focusAddBtn.setCallback(this);
		focusSubBtn.setCallback(this);
		ViewUtils.setOnClickListener(this, new View[]{findViewById(R.id.preview_focusing_pack_up_iv), findViewById(R.id.preview_focusing_container)});

		snapshotImageView = (ImageView) findViewById(R.id.snapshot_picture_iv);
		snapshotImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumActivity.start(PreviewActivity.this);
			}
		});

		indicatorTextView = (TextView) findViewById(R.id.video_indicator_tv);
		indicatorTextView.setShadowLayer(2.0f, getResources().getDimension(R.dimen.text_shadow_x_offset),
				getResources().getDimension(R.dimen.text_shadow_y_offset),
				getResources().getColor(R.color.black_54));
		prevPageIv = (ImageView) findViewById(R.id.video_indicator_previous_page_iv);
		nextPageIv = (ImageView) findViewById(R.id.video_indicator_next_page_iv);
		ViewUtils.setOnClickListener(this, new View[]{prevPageIv, nextPageIv});
		if (videoConfig.isLockInSinglePage()) {
			ViewUtils.setVisibility(View.GONE, new View[]{prevPageIv, nextPageIv});
		}

		// A single page holds one window when locked, otherwise as many as the valid channel count
		// during multi-window play, or 64. A multi page holds 64 windows in a 2 by 2 grid.
		videoPager = (VideoPager) findViewById(R.id.preview_video_pager);
		if (isSinglePage) {
			setupVideoPager(videoConfig.isLockInSinglePage() ? 1 : (isMultiWindowPlaying() ? windowController.getValidChannelNum(shareInfoId) : 64), 1, 1);
		} else {
			setupVideoPager(64, 2, 2);
		}
		videoPager.setMeasureType(3);

		// In portrait the pager is a square as wide as the screen; the tab bar, guide lines and
		// indicator below are placed relative to that edge.
		if (!isLandscapeFlag()) {
			final ViewGroup.LayoutParams lp = videoPager.getLayoutParams();
			lp.width = DisplayUtils.getScreenSize(this)[0];
			lp.height = lp.width;
			videoPager.setLayoutParams(lp);
			concealableTabBarLayout = (ViewGroup) findViewById(R.id.concealable_tab_bar_layout);
			// Posted so the tab bar has a measured height. Its top margin puts its bottom on the
			// pager's bottom edge; on a 1080 px wide screen with a 120 px bar the margin is 960.
			concealableTabBarLayout.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) concealableTabBarLayout.getLayoutParams();
					lp.topMargin = DisplayUtils.getScreenSize(PreviewActivity.this)[0] - concealableTabBarLayout.getMeasuredHeight();
					concealableTabBarLayout.setLayoutParams(lp);
				}
			});
			// The guide line sits at the pager's bottom edge (the screen width, since the pager is
			// square); the motor layout is anchored below it in updateMotorLayout.
			ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) findViewById(R.id.guide_line).getLayoutParams();
			lp2.guideBegin = DisplayUtils.getScreenSize(this)[0];
			findViewById(R.id.guide_line).setLayoutParams(lp2);

			ConstraintLayout.LayoutParams lp4 = (ConstraintLayout.LayoutParams) findViewById(R.id.tree_guide_line).getLayoutParams();
			// Places the tree guide at 0.5625 of the pager height plus the status bar: for 1080 px
			// that is 607 px plus the status bar.
			lp4.guideBegin = (int) (lp.height * 0.5625f) + DisplayUtils.getStatusBarHeight(this);
			findViewById(R.id.tree_guide_line).setLayoutParams(lp4);

			// Posted for the same measured-height reason; keeps the page indicator 50 dp above the
			// pager's bottom edge.
			indicatorTextView.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) indicatorTextView.getLayoutParams();
					lp.topMargin = DisplayUtils.getScreenSize(PreviewActivity.this)[0] - indicatorTextView.getMeasuredHeight() - DisplayUtils.dpToPx(50, PreviewActivity.this);
					indicatorTextView.setLayoutParams(lp);
				}
			});
		}

		if (!isLandscapeFlag()) {
			showFishToolbars();
		}
		initFloatingViews();
		// The title centre, tab bar, title buttons, flow label and page controls start hidden and
		// are revealed by the base class.
		setViewsShown(false, new View[]{
				findViewById(R.id.title_bar_center_layout),
				findViewById(R.id.concealable_tab_bar_layout),
				rightIv,
				secondRightIv,
				flowLayoutView,
				prevPageIv,
				nextPageIv,
				indicatorTextView});
		// Re-applies the current option mode to the newly inflated views, so an open panel
		// survives a rotation.
		switchOptionMode(optionMode);

		scheduleHideTabs();
		VmsUtils.updateFlowText(dataInfoView, this, windowController.getDataReceivedSpeed(), windowController.getDataReceived());
		if (!isLandscapeFlag()) {
			initVolumeSeekBars();
		}
		gotoMonitorListView = findViewById(R.id.preview_goto_monitor_list_view);
		fragmentContainerView = findViewById(R.id.preview_framelayout_fragment);
		if (!isLandscapeFlag()) {
			gotoMonitorListView.setOnClickListener(this);
		}
		// Every rebuild starts with the preset panel collapsed, matching the animator range reset
		// below.
		presetPanelExpanded = false;
		View motorLayout = findViewById(R.id.preview_motor_layout);
		AnimationController animationController = presetSlideAnimator;
		if (animationController == null) {
			ConstraintSlideAnimator.Builder builder = new ConstraintSlideAnimator.Builder(this, motorLayout);
			builder.setDuration(200);
			builder.setParentId(R.id.preview_activity_layout);
			// The callback fades the motor tabs in step with the slide and, when the slide ends,
			// flips the panel state for the next run.
			builder.setCallback(new AnimationController.AnimationCallback() {
				@Override
				public void onUpdate(float currentValue, float startValue, float endValue) {
					// Progress from 0 to 1 along the current run; for a range of 0 to 400 at value
					// 100 it is 0.25. Collapsing fades the tabs in with alpha 0.25; expanding
					// fades them out with alpha 0.75.
					float ratio = (currentValue - startValue) / (endValue - startValue);
					if (presetPanelExpanded) {
						updateMotorTabsAlpha(currentValue == endValue ? View.VISIBLE : View.GONE, ratio);
					} else {
						updateMotorTabsAlpha(currentValue == endValue ? View.GONE : View.VISIBLE, 1.0f - ratio);
					}
					// At the end the range is swapped so the next play() runs the other way, and
					// the preset fragment and preset tab icon learn the new state.
					if (currentValue == endValue) {
						presetSlideAnimator.swapRange();
						presetPanelExpanded = !presetPanelExpanded;
						PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(getTabFragmentTag(1));
						if (fragment != null) {
							fragment.setPanelExpanded(presetPanelExpanded);
						}
						ViewUtils.setVisibility(!presetPanelExpanded ? View.VISIBLE : View.GONE, new View[]{findViewById(R.id.preview_motor_tab_preset_iv)});
					}
				}

				@Override
				public void start() {
					PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(getTabFragmentTag(1));
					if (fragment != null) {
						fragment.setScrollEnabled(false);
					}
				}

				@Override
				public void onEnd() {
					PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(getTabFragmentTag(1));
					if (fragment != null) {
						fragment.setScrollEnabled(true);
					}
				}
			});
			presetSlideAnimator = builder.build();
		} else {
			animationController.pause();
			presetSlideAnimator.setView(motorLayout);
			presetSlideAnimator.setRange(presetSlideAnimator.getStartValue(), presetSlideAnimator.getEndValue());
		}

		// Portrait only: scrolling the tool list up shrinks the video area by up to 0.4375 of the
		// screen width and moves the controls above it along.
		if (!isLandscapeFlag()) {
			infoListCardLayout = (PreviewInfoListCardLayout) findViewById(R.id.preview_cloud_storage_info_layout);
			toolListScrollView = (AutoScrollView) findViewById(R.id.preview_tool_list_layout);
			toolListScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// The offset is clamped to that maximum: on a 1080 px screen offsetMax is 472,
					// so a scrollY of 200 gives 200 and a scrollY of 600 gives 472. A negative
					// scrollY also becomes 472.
					int offsetMax = (int) (DisplayUtils.getScreenSize(PreviewActivity.this)[0] * 0.4375f);
					int offset;
					if (scrollY >= 0 && scrollY < offsetMax) {
						offset = scrollY;
					} else {
						offset = offsetMax;
					}

					LinearLayout gestureLayout = (LinearLayout) findViewById(R.id.pager_holder);
					ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) gestureLayout.getLayoutParams();
					int width = gestureLayout.getMeasuredWidth();
					// The pager holder loses half the offset in height and is scrolled by the same
					// half. With offset 200 on a 1080 px screen it becomes 980 px tall, scrolled
					// 100 px.
					lp.height = width - offset / 2;
					lp.dimensionRatio = null;
					gestureLayout.setLayoutParams(lp);
					gestureLayout.scrollTo(0, offset / 2);

					View view = findViewById(R.id.pager_iner_holder);
					// The inner holder scrolls back by a quarter of the offset, here -50 px, which
					// keeps the video partly in view as the holder shrinks.
					view.scrollTo(0, -offset / 4);

					ViewGroup.MarginLayoutParams lp2 = (ConstraintLayout.LayoutParams)
							concealableTabBarLayout.getLayoutParams();
					// The tab bar and page indicator move up by the full offset so they stay on
					// the shrinking video's bottom edge.
					lp2.topMargin = DisplayUtils.getScreenSize(PreviewActivity.this)[0] - concealableTabBarLayout.getMeasuredHeight() - offset;
					concealableTabBarLayout.setLayoutParams(lp2);

					ViewGroup.MarginLayoutParams lp3 = (ConstraintLayout.LayoutParams)
							indicatorTextView.getLayoutParams();
					lp3.topMargin = DisplayUtils.getScreenSize(PreviewActivity.this)[0] - indicatorTextView.getMeasuredHeight()
							- offset - DisplayUtils.dpToPx(50, PreviewActivity.this);
					indicatorTextView.setLayoutParams(lp3);

					scrollOffset = offset;
				}
			});

			scrollFillView = findViewById(R.id.scroll_fill_view);
			// After layout, the fill view is sized to the scroll view height plus offsetMax minus
			// the status bar, so the content can scroll through the whole collapse range. The
			// saved offset is then restored in a second post, after the new height is laid out.
			scrollFillView.post(new Runnable() {
				@Override
				public void run() {
					if (toolListScrollView != null) {
						int[] screenSize = DisplayUtils.getScreenSize(PreviewActivity.this);
						int topHeight = (int) (toolListScrollView.getHeight() + screenSize[0] * 0.4375f - DisplayUtils.getStatusBarHeight(PreviewActivity.this));
						ViewGroup.LayoutParams lp = scrollFillView.getLayoutParams();
						lp.height = topHeight;
						scrollFillView.setLayoutParams(lp);

						toolListScrollView.post(new Runnable() {
							@Override
							public void run() {
								toolListScrollView.scrollTo(0, scrollOffset);
							}
						});
					}
				}
			});

			// On release inside the collapse range, a fling snaps fully collapsed (offsetMax) and
			// a plain release snaps back to 0, each over 200 ms.
			toolListScrollView.setActionUpListener(new AutoScrollView.ActionUpListener() {
				@Override
				public void onActionUp(boolean fling) {
					if (toolListScrollView != null
							&& toolListScrollView.getScrollY() < (int) (DisplayUtils.getScreenSize(PreviewActivity.this)[0] * 0.4375f)) {
						toolListScrollView.animateScroll(200, toolListScrollView.getScrollY(),
								fling ? (int) (DisplayUtils.getScreenSize(PreviewActivity.this)[0] * 0.4375f) : 0.0f);
					}
				}
			});

			// Applies each animated value from animateScroll as the scroll position, which also
			// drives the scroll listener above.
			toolListScrollView.setValueUpdateListener(new AutoScrollView.ValueUpdateListener() {
				@Override
				public void onValueUpdate(float value) {
					if (toolListScrollView != null) {
						toolListScrollView.scrollTo(0, (int) value);
					}
				}
			});

		} else {
			// Landscape has no tool list or info card; the card left over from portrait is
			// released so it stops its work.
			toolListScrollView = null;
			if (infoListCardLayout != null) {
				infoListCardLayout.release();
			}
			infoListCardLayout = null;
		}
	}

	/**
	 * Binds both volume sliders. Dragging updates only the percentage label; the device request is
	 * sent when the user sets the value.
	 */
	private void initVolumeSeekBars() {
		microphoneSeekBar = (VolumeSeekBar) findViewById(R.id.preview_microphone_volume_seekbar);
		microphoneSeekBar.setResponseOnTouch(new VolumeSeekBar.VolumeChangeCallback() {
			@Override
			public void onProgressChanged(int progress) {
				((TextView) findViewById(R.id.preview_microphone_volume_progress_tv)).setText(String.valueOf(progress).concat("%"));
			}

			@Override
			public void onProgressSet(int progress) {
				// Only an id above zero counts as sent here; otherwise the error text for the
				// returned code is shown.
				microphoneVolumeRequestId = getRequestContext().devReqSetMicrophoneVolume(windowController.getDeviceId(getSelectedWindow()), progress);
				if (microphoneVolumeRequestId > 0) {
					showLoading("");
				} else {
					showTipsToast(appContext.getErrorMessage(microphoneVolumeRequestId));
				}
			}
		});

		speakerSeekBar = (VolumeSeekBar) findViewById(R.id.preview_speaker_volume_seekbar);
		speakerSeekBar.setResponseOnTouch(new VolumeSeekBar.VolumeChangeCallback() {
			@Override
			public void onProgressChanged(int progress) {
				((TextView) findViewById(R.id.preview_speaker_volume_progress_tv)).setText(String.valueOf(progress).concat("%"));
			}

			@Override
			public void onProgressSet(int progress) {
				// The speaker request id is stored in microphoneVolumeRequestId, so its reply goes
				// to the same event branch, which refreshes both sliders from the device bean.
				microphoneVolumeRequestId = getRequestContext().devReqSetSpeakerVolume(windowController.getDeviceId(getSelectedWindow()), progress);
				if (microphoneVolumeRequestId > 0) {
					showLoading("");
				} else {
					showTipsToast(appContext.getErrorMessage(microphoneVolumeRequestId));
				}
			}
		});
	}

	private boolean isCloudStorageSupported() {
		int selectedWindow = windowController.getSelectedWindow();
		return windowController.isDeviceSupportCloudStorage(selectedWindow);
	}

	/**
	 * The stored end time is in epoch seconds, so it is compared against the current time divided
	 * down to seconds.
	 */
	private boolean isManualAlarmRunning() {
		int selectedWindow = windowController.getSelectedWindow();
		return appContext.AppConfigGetManualAlarmCountDownEndTime(windowController.getDeviceId(selectedWindow))
				> System.currentTimeMillis() / 1000L;
	}

	/**
	 * Back in landscape requests portrait (orientation constant 1) instead of leaving; in portrait
	 * it finishes the activity.
	 */
	private void goBack() {
		if (isLandscapeFlag()) {
			setRequestedOrientation(1);
		} else {
			finish();
		}
	}

	/**
	 * Device settings open only for screens that support settings and are not in share-editing
	 * mode.
	 */
	private void onSettingClick() {
		if (!videoConfig.isSupportEditShare() && videoConfig.isSupportSetting()) {
			openDeviceDetail();
		}
	}

	/**
	 * Sends a stop when an alarm is running, otherwise a start. manualAlarmRunning is not changed
	 * here; the event handler flips it after a successful reply.
	 */
	private void toggleManualAlarm() {
		DeviceBean deviceBean = getCurrentDeviceBean();
		if (manualAlarmRunning) {
			manualAlarmRequestId = getRequestContext().devReqStopDoManualAlarm(deviceBean.getDeviceID());
		} else {
			manualAlarmRequestId = getRequestContext().devReqStartDoManualAlarm(deviceBean.getDeviceID());
		}
		if (manualAlarmRequestId > 0) {
			showLoading(getString(manualAlarmRunning ? R.string.preview_closing_device_alarm : R.string.preview_opening_device_alarm));
		} else {
			showTipsToast(appContext.getErrorMessage(manualAlarmRequestId));
		}
	}

	/**
	 * Opens details only for devices in the device list; request code 402 comes back to
	 * onActivityResult, where result 1 removes the device from the window.
	 */
	private void openDeviceDetail() {
		if (appContext.getDevContext().devIsFindInDeviceList(windowController.getDeviceId(getSelectedWindow()))) {
			DeviceDetailActivity.start(this, windowController.getDeviceId(getSelectedWindow()), projectId, regionId, 402);
		}
	}

	/**
	 * Copies the pending joystick request ids into an int array, cancels them, drops their
	 * bookkeeping and sends one stop command to the selected device. Any late replies for those
	 * ids are then no longer routed to the joystick branch.
	 */
	private void stopMotorRequests() {
		Integer[] keys = new Integer[pendingJoyStickCommands.size()];
		pendingJoyStickCommands.keySet().toArray(keys);
		int[] ids = new int[pendingJoyStickCommands.size()];
		for (int i = 0; i < keys.length; i++) {
			ids[i] = keys[i];
		}
		appContext.appCancelHandlerTask(ids);
		pendingJoyStickCommands.clear();
		getRequestContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindow()));
	}

	/**
	 * Re-anchors the motor layout's top to the pager guide line with no margin, shows the tabs at
	 * full opacity and resets the slide animator to collapsed. A missing view or resource only
	 * logs an error.
	 */
	private void updateMotorLayout() {
		try {
			ConstraintSet set = new ConstraintSet();
			set.clone((ConstraintLayout) findViewById(R.id.preview_activity_layout));
			set.connect(R.id.preview_motor_layout, ConstraintSet.TOP, R.id.guide_line, ConstraintSet.BOTTOM);
			set.setMargin(R.id.preview_motor_layout, ConstraintSet.TOP, 0);
			set.applyTo((ConstraintLayout) findViewById(R.id.preview_activity_layout));
			updateMotorTabsAlpha(View.VISIBLE, 1.0f);
			presetPanelExpanded = false;
			presetSlideAnimator.setRange(presetSlideAnimator.getStartValue(), presetSlideAnimator.getEndValue());
		} catch (NullPointerException e) {
			Logger.error(TAG, "Motor layout is null!");
		} catch (Resources.NotFoundException re) {
			Logger.error(TAG, " Resource ID is not valid!");
		}
	}

	/**
	 * Places the add-preset hint inside the motor layout. The icon is measured unconstrained to
	 * get its natural height, and its bottom margin is the motor layout height minus that height
	 * minus 44 dp.
	 */
	private void showAddPresetGuide() {
		ImageView iconView = (ImageView) findViewById(R.id.preview_guide_add_preset_imageview);
		if (iconView == null) {
			return;
		}

		iconView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		lp.bottomMargin = findViewById(R.id.preview_motor_layout).getHeight() - iconView.getMeasuredHeight() - DisplayUtils.dpToPx(44, this);
		iconView.setLayoutParams(lp);

		View layout = findViewById(R.id.preview_guide_add_preset_layout);
		layout.setOnClickListener(this);
		layout.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void animateVolumeAdjustIn() {
		ViewGroup audioLayout = (ViewGroup) findViewById(R.id.preview_audio_layout);
		Transition transition = new ChangeBounds();
		transition.setDuration(200L);
		TransitionManager.beginDelayedTransition(audioLayout, transition);

		ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.preview_switch_audio_mode_iv).getLayoutParams();
		lp.leftMargin = DisplayUtils.dpToPx(0, this);
		findViewById(R.id.preview_switch_audio_mode_iv).setLayoutParams(lp);

		// INVISIBLE rather than GONE keeps the panel's space in layout while the button moves.
		findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.INVISIBLE);
		// 延时一个动画时长后再淡入音量调节布局
		findViewById(R.id.preview_audio_operation_constraintLayout).postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.preview_volume_adjust_layout).setVisibility(View.VISIBLE);
				ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.preview_volume_adjust_layout), "alpha", new float[]{0.0f, 1.0f});
				animator.setDuration(200L);
				animator.start();
			}
		}, 200L);
	}

	/**
	 * Returns whether a guide is now showing. The fisheye guide wins while its preference flag is
	 * still true; otherwise the playback guide is tried.
	 */
	private boolean showFisheyeGuide() {
		int window = getSelectedWindow();
		if (windowController.isDeviceSupportFisheye(window) && AppSettings.getBoolean(this, "spk_preview_fish_guide", true)) {
			ViewUtils.setVisibility(View.VISIBLE, new View[]{fishGuideLayout,
					findViewById(R.id.preview_guide_one_screen_icon_iv),
					findViewById(R.id.preview_guide_switch_window_text_iv)});
			return true;
		}
		return showPlaybackGuide();
	}

	/**
	 * The playback guide shows until its preference flag turns false; dismissGuide with the same
	 * key is called from the click handler.
	 */
	private boolean showPlaybackGuide() {
		if (!AppSettings.getBoolean(this, "spk_preview_playback_guide", true)) {
			return false;
		}
		ViewUtils.setVisibility(View.VISIBLE, new View[]{playbackGuideLayout});
		ViewUtils.setOnClickListener(this, new View[]{playbackGuideLayout});
		return true;
	}

	/**
	 * Switches to audio mode first so the audio panel is visible before the microphone player
	 * starts reporting status.
	 */
	private void startMicrophone() {
		switchOptionMode(1);
		windowController.startMicrophone(getSelectedWindow());
	}

	private DeviceBean getCurrentDeviceBean() {
		return appContext.getDevContext().devGetDeviceBeanById(windowController.getDeviceId(getSelectedWindow()));
	}

	/**
	 * The lens-mask tip appears only when no fisheye or playback guide took the screen; it is
	 * posted so the feature bar is laid out before the tip is placed.
	 */
	private void showFeatureControllerGuide() {
		if (!showFisheyeGuide() && isLensMaskEnabled()) {
			featureController.post(new Runnable() {
				@Override
				public void run() {
					featureController.showLensMaskTip();
				}
			});
		}
	}

	/**
	 * Hides the settings guide when the window is empty or settings are unsupported, hides the
	 * window-count guide when switching is unsupported, then re-places the fisheye and playback
	 * guides.
	 */
	private void updateGuideViews() {
		boolean isFisheye = windowController.isDeviceSupportFisheye(getSelectedWindow());
		boolean showTabSettingGuide = windowController.isWindowOccupied(getSelectedWindow()) && videoConfig.isSupportSetting();
		boolean showTabSwitchWindowNumGuide = videoConfig.isSupportSwitchWindowNum();
		View tabSettingIconView = findViewById(R.id.preview_guide_setting_icon_iv);
		View tabSettingTextView = findViewById(R.id.preview_guide_setting_text_iv);
		View tabSwitchWindowNumIconView = findViewById(R.id.preview_guide_one_screen_icon_iv);
		View tabSwitchWindowNumTextView = findViewById(R.id.preview_guide_switch_window_text_iv);
		View fishEyeIconView = findViewById(R.id.preview_guide_fish_eye_icon_iv);
		View fishEyeTextView = findViewById(R.id.preview_guide_switch_fish_text_iv);
		if (!showTabSettingGuide) {
			ViewUtils.setVisibility(View.GONE, new View[]{tabSettingIconView, tabSettingTextView});
		}
		if (!showTabSwitchWindowNumGuide) {
			ViewUtils.setVisibility(View.GONE, new View[]{tabSwitchWindowNumIconView, tabSwitchWindowNumTextView});
		}
		updateFisheyeGuidePosition(isFisheye, fishEyeIconView, fishEyeTextView);
		updatePlaybackGuidePosition();
	}

	/**
	 * Places the playback guide icon 20 dp below the feature 18 icon, in root-view coordinates:
	 * top margin is the icon's global bottom plus 20 dp minus the root view's top.
	 */
	private void updatePlaybackGuidePosition() {
		if (featureController == null) {
			return;
		}
		View icon = findViewById(R.id.preview_guide_playback_iv);
		View feature18 = featureController.getFeatureView(18);
		if (feature18 != null) {
			ImageView iv18 = (ImageView) feature18.findViewById(R.id.preview_feature_controller_item_iv);
			Rect icon18Rect = new Rect();
			iv18.getGlobalVisibleRect(icon18Rect);
			((ConstraintLayout.LayoutParams) icon.getLayoutParams()).topMargin = icon18Rect.bottom + DisplayUtils.dpToPx(20, this) + 0
					- DisplayUtils.getRootViewLocation(this)[1];
			icon.requestLayout();
		}
	}

	/**
	 * With RECORD_AUDIO granted the microphone starts at once. The first time, an explanation is
	 * shown, and onPermissionTipsConfirmed then asks; after that, permission is asked directly.
	 */
	private void checkMicrophonePermission() {
		if (PermissionUtils.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
			startMicrophone();
		} else if (!isTipsKnown("permission_tips_known_audio_talk_microphone")) {
			showPermissionTips(getString(R.string.permission_request_tips_content_microphone));
		} else {
			PermissionUtils.requestPermissions(this, this, "android.permission.RECORD_AUDIO");
		}
	}

	/**
	 * Returns the add-preset dialog only when the fragment under its tag really is one; otherwise
	 * null.
	 */
	private PresetAddDialog findPresetAddDialog() {
		Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(PresetAddDialog.TAG);
		if (dialogFragment != null && dialogFragment instanceof PresetAddDialog) {
			return (PresetAddDialog) dialogFragment;
		}
		return null;
	}

	/**
	 * Seconds left in the alarm; with an end time of 1000 and now at 940 it returns 60, which
	 * callers turn into a 60000 ms countdown.
	 */
	private long getManualAlarmRemainingSeconds() {
		int selectedWindow = windowController.getSelectedWindow();
		return appContext.AppConfigGetManualAlarmCountDownEndTime(windowController.getDeviceId(selectedWindow))
				- System.currentTimeMillis() / 1000L;
	}

	@Override
	protected VMSAppEvent.AppEventHandler createAppEventHandler() {
		appEventHandler = new AppEventListener();
		return appEventHandler;
	}

	@Override
	protected int getFishInstallStyle() {
		return appContext.AppConfigGetFishEyeIPCInstallStyle(windowController.getDeviceId(getSelectedWindow()));
	}

	/**
	 * Has no cases, so every view falls to the default and nothing happens.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
			default:
				return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "### onActivityResult");
		switch (requestCode) {
			case 302: {
				if (resultCode == 1) {
					// regionFrom 1 opens the organization tree (tab 6) at the chosen region.
					// regionFrom 0 loads the picked device and opens search results (tab 7), but
					// only in portrait, where the tool list exists.
					regionFrom = data.getIntExtra("extra_region_from", -1);
					if (regionFrom == 1) {
						selectedRegion = (VMSRegion) data.getParcelableExtra("extra_region_node");
						handleMotorTabSwitch(6);
					} else if (regionFrom == 0 && toolListScrollView != null) {
						hideAllFragments();
						switchToDevice(data.getStringExtra("extra_device_id"));
						searchInputText = data.getStringExtra("search_input_text");
						handleMotorTabSwitch(7);
					}
				}
				break;
			}
			case 402: {
				if (resultCode == 1) {
					deleteDeviceAtWindow(windowController.getSelectedWindow());
				}
				break;
			}
			case 800: {
				if (resultCode == 1) {
					shareStartBack = data.getBooleanExtra("share_start_back", false);
					// Returning from sharing with share_start_back set reloads the preview window
					// layout from the database.
					if (shareStartBack) {
						windowController.loadPreviewWindowConfigFromDatabase();
					}
				}
				break;
			}
		}

		if (requestCode == 1601) {
			if (infoListCardLayout != null) {
				infoListCardLayout.requestEventCount();
				infoListCardLayout.requestEventList();
			}
		}
	}

	@Override
	public void onCellularRemind(int position) {
		if (!VmsUtils.isActivityOnTop(this, PreviewActivity.class.getName())) {
			return;
		}
		super.onCellularRemind(position);
	}

	@Override
	public void onClick(View v) {
		int window = getSelectedWindow();
		String deviceId = windowController.getDeviceId(window);
		int channelId = windowController.getChannelId(window);

		final PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(getTabFragmentTag(1));

		VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(window, false);
		switch (v.getId()) {
			case R.id.feature_controller_alarm_at_more_iv_land:
			case R.id.feature_controller_alarm_iv_land:
				toggleManualAlarm();
				break;
			case R.id.preview_adjust_volume_btn: {
				// Opening the panel first fetches the device's volume config; the panel is drawn
				// from the event handler when the reply arrives. Closing updates it at once.
				volumeAdjustShown ^= true;
				DeviceBean deviceBean = getCurrentDeviceBean();
				if (volumeAdjustShown) {
					requestAudioConfigVolume(deviceBean);
					break;
				}
				updateAdjustVolumeButton(false, true);
				updateVolumeAdjustUi(deviceBean);
				break;
			}
			case R.id.preview_audio_pack_up_iv:
				switchOptionMode(0);
				// Leaving audio mode also sends operation 139 to the window.
				windowController.doOperation(new int[]{window}, 139);
				break;
			case R.id.preview_focusing_container:
			case R.id.preview_focusing_pack_up_iv:
				switchOptionMode(0);
				break;
			case R.id.preview_goto_monitor_list_view:
				// Opens the organization tree at the region saved in the preview producer.
				regionFrom = PreviewProducer.Companion.getInstance().getRegionFrom();
				selectedRegion = PreviewProducer.Companion.getInstance().getVmsRegion();
				handleMotorTabSwitch(6);
				break;
			case R.id.preview_goto_playback_layout:
				if (window != -1) {
					gotoPlayback();
				}
				break;
			case R.id.preview_guide_add_device_shadow_layout:
				dismissGuide("spk_preview_add_device_guide", true, new View[]{v});
				addDeviceGuideShown = false;
				break;
			case R.id.preview_guide_add_preset_layout:
				ViewUtils.setVisibility(View.GONE, new View[]{v});
				break;
			case R.id.preview_guide_fish_gesture_known_tv:
				dismissGuide("spk_preview_fish_gesture_guide", true, new View[]{fishGestureGuideLayout});
				updatePlaybackGuidePosition();
				showPlaybackGuide();
				break;
			case R.id.preview_guide_known_tv:
				dismissGuide("spk_preview_fish_guide", true,
						new View[]{fishGuideLayout, findViewById(R.id.preview_guide_one_screen_icon_iv),
								findViewById(R.id.preview_guide_switch_window_text_iv)});
				// Closing the fisheye guide leads straight into the fisheye gesture guide.
				showGuideIfNeeded("spk_preview_fish_gesture_guide", new View[]{fishGestureGuideLayout});
				break;
			case R.id.preview_guide_playback_layout:
				dismissGuide("spk_preview_playback_guide", true, new View[]{v});
				if (isLensMaskEnabled()) {
					featureController.showLensMaskTip();
				}
				break;
			case R.id.preview_guide_switch_window_shadow_layout:
				dismissGuide("spk_preview_switch_window_guide", true, new View[]{v, findViewById(R.id.preview_guide_switch_window_layout)});
				updatePlaybackGuidePosition();
				showPlaybackGuide();
				break;
			case R.id.preview_guide_tool_shadow_layout:
				dismissGuide("spk_preview_tool_bar_guide", true, new View[]{v, findViewById(R.id.preview_guide_tool_layout)});
				break;
			// Opens the add-preset dialog, then takes the preset snapshot. The image path reaches
			// the open dialog through onPresetSnapshotted, which is why the dialog must be shown
			// first.
			case R.id.preview_motor_add_preset_iv: {
				String presetTitle = getResources().getString(R.string.dialog_preset_name);
				PresetAddDialog.newInstance(getString(R.string.preview_preset_add_tips_title),
						deviceId, window, channelId, presetTitle, windowController.isDeviceSupportFisheye(getSelectedWindow()))
						.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
							@Override
							public void onConfirmClicked(CommonWithPicEditTextDialog d) {
								PresetAddDialog dialog = (PresetAddDialog) d;
								presetSnapshotUri = dialog.getSnapshotPath();
								presetInputName = dialog.getPresetName();
								// Name and snapshot path are stored before adding, because the
								// fisheye path finishes in onDisplayParamsReceived and reads them
								// from these fields.
								addPresetFromDialog(dialog.getDeviceId(), dialog.getPresetName(), dialog.getSnapshotPath(), dialog.getChannelId());
							}
						}).showSafely(getSupportFragmentManager(), PresetAddDialog.TAG);

				if (windowController.isDeviceSupportFisheye(window)) {
					windowController.snapshotFishEyePreset(window);
				} else {
					windowController.snapshotPreset(window);
				}
				break;
			}
			case R.id.preview_motor_pack_up_iv:
				switchOptionMode(0);
				break;
			case R.id.preview_motor_tab_cloud_layout:
				// Tapping the tab that is already active does nothing.
				if (motorTabIndex != 0) {
					setActiveTab(0, true);
				}
				break;
			case R.id.preview_motor_tab_cruise_layout:
				if (motorTabIndex != 5) {
					setActiveTab(5, true);
				}
				break;
			case R.id.preview_motor_tab_preset_layout:
				if (motorTabIndex != 1) {
					setActiveTab(1, true);
				}
				break;
			case R.id.preview_preset_rename:
				showRenamePresetDialog(fragment != null ? fragment.getSingleSelectedPreset() : null);
				break;
			// Sends operations 141, 45 with value 100, and 139 to the window after leaving audio
			// mode.
			case R.id.preview_vad_iv:
				switchOptionMode(0);
				windowController.doOperation(new int[]{window}, 141);
				windowController.doOperation(new int[]{window}, 45, 100, -1, -1L);
				windowController.doOperation(new int[]{window}, 139);
				break;
			// Acts only on an occupied window: status 2 sends operations 1 and 139 and ends a
			// fisheye cruise; status 3 sends operation 2. Other statuses are ignored.
			case R.id.tab_bar_play_iv:
				if (windowController.isWindowOccupied(window)) {
					if (2 == playerStatus.playerStatus) {
						windowController.doOperation(new int[]{window}, 1);
						windowController.doOperation(new int[]{window}, 139);
						if (playerStatus.isCruising) {
							setCruiseState(1);
						}
					} else if (3 == playerStatus.playerStatus) {
						windowController.doOperation(new int[]{window}, 2);
					}
				}
				break;
			// A volume of 0 sends operation 18 with value 10, a positive volume sends it with 0; a
			// negative volume sends nothing.
			case R.id.tab_bar_sound_iv: {
				float volume = windowController.getPlayerStatus(window, false).playVolume;
				if (volume == 0.0f) {
					windowController.doOperation(new int[]{window}, 18, 10, -1, -1L);
				} else if (volume > 0.0f) {
					windowController.doOperation(new int[]{window}, 18, 0, -1, -1L);
				}
				break;
			}
			case R.id.title_bar_fish_layout:
				switchToCurrentDisplayMode();
				break;
			case R.id.feature_controller_audio_at_more_iv_land:
			case R.id.feature_controller_audio_iv_land:
				checkMicrophonePermission();
				break;
			case R.id.feature_controller_chart_at_more_iv_land:
			case R.id.feature_controller_chart_iv_land:
				onChartClick();
				break;
			case R.id.feature_controller_cover_at_more_iv_land:
			case R.id.feature_controller_cover_iv_land:
				// Requests the opposite of the current mask state; the loading text is chosen from
				// the current state, and the result arrives in the lensMaskRequestId branch.
				lensMaskRequestId = getRequestContext().devReqSetLensMask(deviceId, windowController.getChannelId(getSelectedWindow()), !playerStatus.lensMaskEnabled);
				if (lensMaskRequestId > 0) {
					showLoading(getString(playerStatus.lensMaskEnabled ? R.string.preview_disable_lens_mask_loading : R.string.preview_enable_lens_mask_loading));
				}
				break;
			case R.id.feature_controller_cruise_at_more_iv_land:
			case R.id.feature_controller_cruise_iv_land:
				// A cruising window is sent state 1 and a still one state 0.
				if (windowController.isWindowOccupied(window)) {
					if (playerStatus.isCruising) {
						setCruiseState(1);
					} else {
						setCruiseState(0);
					}
				}
				break;
			case R.id.feature_controller_focusing_at_more_iv_land:
			case R.id.feature_controller_focusing_iv_land:
				switchOptionMode(7);
				break;
			case R.id.feature_controller_more_iv_land:
				switchOptionMode(5);
				break;
			case R.id.feature_controller_motor_at_more_iv_land:
			case R.id.feature_controller_motor_iv_land:
				switchOptionMode(2);
				break;
			case R.id.feature_controller_record_iv_land:
				// Record status 1 sends operation 8, any other status sends operation 7.
				if (playerStatus.recordStatus == 1) {
					windowController.doOperation(new int[]{window}, 8);
				} else {
					windowController.doOperation(new int[]{window}, 7);
				}
				break;
			case R.id.feature_controller_snapshot_iv_land:
				// Plays sound 1 of the sound pool, then takes a normal snapshot of the window.
				soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
				windowController.snapshotNormal(window);
				break;
			case R.id.preview_preset_complete:
				// Leaves select mode in the tab bar and in the preset list.
				onSelectModeChanged(false);
				if (fragment != null) {
					fragment.exitSelectMode();
				}
				break;
			case R.id.preview_preset_delete:
				if (fragment != null) {
					// Orientation changes are paused while the confirmation is up; onDismiss
					// re-enables the listener.
					orientationListener.disable();
					final CustomLayoutDialog deleteDialog = CustomLayoutDialog.newInstance();
					deleteDialog.setLayoutId(R.layout.preview_delete_preset_confirm)
							.setViewConvertListener(new ViewConvertListener() {
								@Override
								public void convertView(ViewHolder holder, BaseCustomLayoutDialog dialog) {
									holder.setText(R.id.preview_delete_confirm_tv,
											PreviewActivity.this.getString(R.string.preview_delete_preset_confirm, Integer.valueOf(fragment.getSelectedCount())));
									holder.setOnClickListener(R.id.preview_delete_confirm_layout, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											fragment.onDeleteSelectedPresets();
											deleteDialog.dismissSafely();
										}
									});
								}
							}).setDimAmount(0.4f).setShowBottom(true).showSafely(getSupportFragmentManager(), "delete_preset_confirm_dialog");
				}
				break;
			case R.id.preview_switch_audio_mode_iv: {
				// Voice call mode 1 is handled as VAD. Sends 141 and 139 in VAD or only 139
				// otherwise, then requests the opposite mode.
				boolean isVadMode = windowController.getDeviceVoiceCallMode(window) == 1;
				if (isVadMode) {
					windowController.doOperation(new int[]{window}, 141);
					windowController.doOperation(new int[]{window}, 139);
				} else {
					windowController.doOperation(new int[]{window}, 139);
				}
				int requestedVoiceCallMode = isVadMode ? 0 : 1;
				// A negative result means the mode request failed. On success the UI switches, the
				// microphone restarts, and operation 140 is sent when the new mode is VAD.
				if (getRequestContext().devSetVoiceCallMode(deviceId, requestedVoiceCallMode) < 0) {
					showTipsToast(getString(R.string.audio_switch_failure));
				} else {
					updateAudioModeUi(requestedVoiceCallMode);
					windowController.startMicrophone(getSelectedWindow());
					if (requestedVoiceCallMode == 1) {
						windowController.doOperation(new int[]{getSelectedWindow()}, 140);
					}
				}
				break;
			}
			case R.id.preview_switch_to_port_iv:
				setRequestedOrientation(1);
				break;
			case R.id.tab_bar_switch_orientation_iv:
				setRequestedOrientation(0);
				break;
			case R.id.tab_bar_switch_quality_iv: {
				// Quality 0 goes to 1 with the fluency toast; quality 1 goes to 0 with the clear
				// toast; any other value goes to 0 without a toast.
				int quality = windowController.getPlayerStatus(window, false).quality;
				int targetQuality;
				if (quality == 0) {
					showTipsToastFor(getString(R.string.preview_quality_to_fluency), 2000);
					targetQuality = 1;
				} else {
					if (quality == 1) {
						showTipsToastFor(getString(R.string.preview_quality_to_clear), 2000);
					}
					targetQuality = 0;
				}
				windowController.doOperation(new int[]{window}, 6, targetQuality, -1, -1L, null);
				break;
			}
			case R.id.tab_bar_switch_window_iv:
			case R.id.tab_bar_switch_window_tv:
				// isSinglePage still holds the old value in the branches below: a currently multi
				// page becomes single (valid-channel count or 64 windows, 1 by 1), and a single
				// page becomes 64 windows at 2 by 2, which may show the add-device guide.
				switchWindowCheckBox.toggle();
				updateWindowNumText(!isSinglePage);
				if (!isSinglePage) {
					if (isMultiWindowPlaying()) {
						setVideoGridSpec(windowController.getValidChannelNum(shareInfoId), 1, 1);
					} else {
						setVideoGridSpec(64, 1, 1);
					}
				} else {
					setVideoGridSpec(64, 2, 2);
					if (isAddDeviceGuideNeeded()) {
						showGuideIfNeeded("spk_preview_add_device_guide", new View[]{addDeviceGuideView});
					}
					addDeviceGuideShown = true;
				}
				if (!isBottomViewsVisible()) {
					updateFishToolbarState();
				}
				break;
			case R.id.video_indicator_next_page_iv:
				// Page buttons move by one and stop at the first and last page.
				if (currentPageIndex < cellViewManager.getPageCount() - 1) {
					videoPager.setCurrentItem(currentPageIndex + 1);
				}
				break;
			case R.id.video_indicator_previous_page_iv:
				if (currentPageIndex > 0) {
					videoPager.setCurrentItem(currentPageIndex - 1);
				}
				break;
			default:
				break;
		}

		switch (v.getId()) {
			case R.id.feature_controller_record_iv_land:
			case R.id.feature_controller_snapshot_iv_land:
			case R.id.tab_bar_play_iv:
			case R.id.tab_bar_sound_iv:
			case R.id.tab_bar_switch_quality_iv:
			case R.id.tab_bar_switch_window_iv:
			case R.id.title_bar_fish_layout:
				scheduleHideTabs();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hideAllFragments();
		initViews();
		refreshNavigationState();
		if (needsRegionReload) {
			regionFrom = PreviewProducer.Companion.getInstance().getRegionFrom();
			selectedRegion = PreviewProducer.Companion.getInstance().getVmsRegion();
			handleMotorTabSwitch(6);
		}

		if (optionMode == 5) {
			switchOptionMode(0);
		}

		if (optionMode == 8) {
			switchOptionMode(0);
		}

		dismissPresetDialogs(false, false, true);

		// Shows the add-device guide again if it was on screen before the rotation and is still
		// needed.
		if (addDeviceGuideView != null && addDeviceGuideShown && isAddDeviceGuideNeeded()) {
			showGuideIfNeeded("spk_preview_add_device_guide", new View[]{addDeviceGuideView});
		}

		// Re-runs feature detection and pushes the current player and microphone status into the
		// new views, since they were just re-inflated in their default state.
		updateSupportFeature();
		boolean isOccupied = windowController.isWindowOccupied(getSelectedWindow());
		VMSAppConstants.PlayerAllStatus playerAllStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
		VMSAppConstants.PlayerAllStatus sharePlayerAllStatus = windowController.getPlayerStatus(getSelectedWindow(), true);
		updatePlayerStatus(getSelectedWindow(), isOccupied, playerAllStatus);
		handleMicrophonePlayerStatus(getSelectedWindow(), isOccupied, sharePlayerAllStatus.playerStatus, sharePlayerAllStatus.playerFinishReason, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFromBundle(savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy() {
		manualAlarmTimer = null;
		try {
			VMSApplication.instance.unregisterReceiver(headsetPlugReceiver);
			if (infoListCardLayout != null) {
				infoListCardLayout.release();
			}
		} catch (IllegalArgumentException e) {
			Logger.error(TAG, "onDestroy:: headsetPlugReceiver is unregister!");
		}
		if (audioPlayerThread != null) {
			audioPlayerThread.cancelPending();
			audioPlayerThread.interrupt();
			audioPlayerThread = null;
		}

		if (gifDecodeQueue != null) {
			gifDecodeQueue = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		orientationListener.enable();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (manualAlarmRunning && manualAlarmTimer != null) {
			manualAlarmTimer.cancel();
		}
		AnimationController animationController = presetSlideAnimator;
		if (animationController != null) {
			animationController.pause();
		}
	}

	@Override
	public void onPermissionDenied(List<String> perms, boolean denied) {
		showPermissionDialog(getString(R.string.permission_go_setting_content_microphone));
	}

	@Override
	public void onPermissionGranted(List<String> perms) {
		if (PermissionUtils.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
			startMicrophone();
		}
	}

	@Override
	public void onReleaseButton(View v) {
		int window = getSelectedWindow();
		switch (v.getId()) {
			case R.id.preview_half_duplex_iv:
				windowController.doOperation(new int[]{window}, 141);
				ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_half_duplex_waiting));
				break;
			case R.id.preview_focusing_add_iv:
			case R.id.preview_focusing_subtract_iv:
				getRequestContext().devReqMotorStop(windowController.getDeviceId(window));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!getIntent().getBooleanExtra("extra_is_landscape", false)) {
			setRequestedOrientation(1);
		}
		getIntent().putExtra("extra_is_landscape", false);
		manualAlarmRunning = isManualAlarmRunning();
		// Restarts the countdown from the stored end time: an alarm ending in 45 seconds restarts
		// at 45000 ms with 1000 ms ticks.
		if (manualAlarmRunning && manualAlarmTimer != null) {
			startManualAlarmTimer(getManualAlarmRemainingSeconds() * 1000L, 1000L);
		}
		if (windowController.isDeviceSupportPreset(getSelectedWindow())) {
			// The motor layout is re-anchored on each resume for preset-capable devices.
			updateMotorLayout();
		}
	}

	@Override
	public void onTouchButton(View v) {
		int window = getSelectedWindow();
		String deviceId = windowController.getDeviceId(window);
		switch (v.getId()) {
			case R.id.preview_half_duplex_iv:
				windowController.doOperation(new int[]{window}, 140);
				ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_half_duplex_playing));
				break;
			case R.id.preview_focusing_add_iv:
				getRequestContext().devReqMotorZoomIn(deviceId);
				break;
			case R.id.preview_focusing_subtract_iv:
				getRequestContext().devReqMotorZoomOut(deviceId);
				break;
		}
	}

	@Override
	protected void updateSupportFeature() {
		int window = getSelectedWindow();
		// With no selected window nothing is updated.
		if (window < 0) {
			return;
		}

		boolean isSelectedDeviceOccupied = windowController.isWindowOccupied(window);

		// An occupied window without device details triggers a details request; its reply runs
		// this method again through refreshDeviceState.
		if (isSelectedDeviceOccupied && !windowRefreshing) {
			requestDeviceDetails(windowController.getDeviceId(window));
		}

		// While the more panel is open the controls are left as they are, so the panel's buttons
		// do not shift under the user.
		if (optionMode == 5) {
			return;
		}

		boolean supportSetting = isSelectedDeviceOccupied && videoConfig.isSupportSetting();
		ViewUtils.setVisibility(supportSetting ? View.VISIBLE : View.GONE, new View[]{rightIv});

		// An empty window is treated as supporting preview so the full controls still build; only
		// an occupied window lacking preview switches to playback-only controls.
		boolean supportPreview = isSelectedDeviceOccupied ? windowController.isDeviceSupportPreview(window) : true;
		boolean supportPlayback = windowController.isDeviceSupportPlayback(window);

		if (!supportPreview) {
			showPlaybackOnlyControls(isSelectedDeviceOccupied && supportPlayback);
			return;
		}

		boolean supportFisheye = windowController.isDeviceSupportFisheye(window);
		boolean supportManualAlarm = windowController.isDeviceSupportManualAlarm(window);
		boolean supportPtz = windowController.isDeviceSupportPTZ(window);
		boolean supportShare = windowController.isDeviceSupportShare(window) && videoConfig.isSupportShare() && !windowController.isSharedDevice(window);
		boolean supportMotor = (windowController.isDeviceSupportMotor(window) || supportPtz) && videoConfig.isSupportCloud();
		// Fisheye devices get no cloud tab but always get presets; other devices show the cloud
		// tab only when motor or PTZ control is supported and allowed.
		boolean supportCloudTab = supportFisheye ? false : supportMotor;
		boolean supportPreset = supportFisheye ? true : windowController.isDeviceSupportPreset(window);
		boolean supportAudio = windowController.isDeviceSupportAudio(window) && videoConfig.isSupportSpeech();
		boolean supportVAD = windowController.isDeviceSupportVAD(window);
		boolean supportCover = windowController.isDeviceSupportLensMask(window);
		boolean supportChart = windowController.isDeviceSupportPassengerFlow(window) || windowController.isDeviceSupportHeatMap(window);
		boolean supportFocus = windowController.isDeviceSupportPTZZoom(window);
		boolean supportCruise = windowController.isDeviceSupportScanTour(window) || windowController.isDeviceSupportMultiPointTour(window) || windowController.isDeviceSupportFisheye(window);
		// Counts the landscape feature buttons: record and snapshot give 2, plus one for each of
		// motor, cover, audio, chart, alarm, focus, and one for fisheye. Motor, cover, audio and
		// chart make 6.
		int supportFeatureNum = (supportMotor ? 1 : 0) + 2 + (supportCover ? 1 : 0) + (supportAudio ? 1 : 0) + (supportChart ? 1 : 0) + (supportManualAlarm ? 1 : 0) + (supportFocus ? 1 : 0);
		if (supportFisheye) {
			supportFeatureNum += 1;
		}

		Logger.debug(TAG, "updateSupportFeature # supportSetting = " + supportSetting + "; supportShare = " + supportShare + "; supportMotor = " + supportMotor + "; supportPreset = " + supportPreset + "; supportAudio = " + supportAudio + "; supportVAD = " + supportVAD + "; supportFishEye = " + supportFisheye + "; supportCruise = " + supportFisheye + "; supportPlayback = " + supportPlayback + "; mIsSinglePage = " + isSinglePage);

		ViewUtils.setVisibility(supportShare ? View.VISIBLE : View.GONE, new View[]{secondRightIv});
		ViewUtils.setVisibility(supportCloudTab ? View.VISIBLE : View.GONE, new View[]{motorTabCloudLayout});
		ViewUtils.setVisibility(supportPreset ? View.VISIBLE : View.GONE, new View[]{motorTabPresetLayout, motorAddPresetIv});
		ViewUtils.setVisibility(supportCruise ? View.VISIBLE : View.GONE, new View[]{motorTabCruiseLayout});
		ViewUtils.setVisibility(supportVAD ? View.VISIBLE : View.GONE, new View[]{switchAudioModeIv});

		if (isLandscapeFlag()) {
			View[] allLandViewList = new View[]{
					findViewById(R.id.feature_controller_motor_iv_land),
					findViewById(R.id.feature_controller_cruise_iv_land),
					findViewById(R.id.feature_controller_audio_iv_land),
					findViewById(R.id.feature_controller_cover_iv_land),
					findViewById(R.id.feature_controller_alarm_layout_land),
					findViewById(R.id.feature_controller_chart_iv_land),
					findViewById(R.id.feature_controller_focusing_iv_land),
			};
			View[] allMoreLandViewList = new View[]{
					findViewById(R.id.feature_controller_motor_at_more_iv_land),
					findViewById(R.id.feature_controller_cruise_at_more_iv_land),
					findViewById(R.id.feature_controller_audio_at_more_iv_land),
					findViewById(R.id.feature_controller_cover_at_more_iv_land),
					findViewById(R.id.feature_controller_alarm_at_more_layout_land),
					findViewById(R.id.feature_controller_chart_at_more_iv_land),
					findViewById(R.id.feature_controller_focusing_at_more_iv_land),
			};

			ViewUtils.setVisibility(View.VISIBLE, new View[]{recordCheckBoxLand, snapshotIvLand});
			ViewUtils.setVisibility(View.GONE, new View[]{moreIvLand});
			// Points the landscape fields back at the bar views before their visibility is set, so
			// the loop below sees the bar copies.
			setFeatureControllerLandVisibility(false);
			ViewUtils.setVisibility(supportMotor ? View.VISIBLE : View.GONE, new View[]{motorIvLand});
			ViewUtils.setVisibility(supportAudio ? View.VISIBLE : View.GONE, new View[]{audioCheckBoxLand});
			ViewUtils.setVisibility(supportFisheye ? View.VISIBLE : View.GONE, new View[]{fishTitleLayout});
			ViewUtils.setVisibility(supportFisheye ? View.VISIBLE : View.GONE, new View[]{cruiseCheckBoxLand});
			ViewUtils.setVisibility(supportCover ? View.VISIBLE : View.GONE, new View[]{coverCheckBoxLand});
			ViewUtils.setVisibility(supportChart ? View.VISIBLE : View.GONE, new View[]{chartIvLand});
			ViewUtils.setVisibility(supportManualAlarm ? View.VISIBLE : View.GONE, new View[]{alarmLayoutLand});
			ViewUtils.setVisibility(supportFocus ? View.VISIBLE : View.GONE, new View[]{focusingIvLand});
			ViewUtils.setVisibility(View.GONE, allMoreLandViewList);

			// 功能过多时，把靠后的功能移到"更多"面板中
			if (supportFeatureNum > 4) {
				ViewUtils.setVisibility(View.VISIBLE, new View[]{moreIvLand});
				for (int i = allLandViewList.length - 1; supportFeatureNum >= 4 && i >= 0; i--) {
					View currentView = allLandViewList[i];
					if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
						ViewUtils.setVisibility(View.GONE, new View[]{currentView});
						ViewUtils.setVisibility(View.VISIBLE, new View[]{allMoreLandViewList[i]});
						supportFeatureNum--;
					}
				}
			}
			// Points the landscape fields at the more-panel copies that are now visible, so later
			// icon updates reach the button the user actually sees.
			setFeatureControllerLandVisibility(true);
			setPlaybackButtonState(isSelectedDeviceOccupied && supportPlayback);
		} else {
			// Portrait always lists playback (18), snapshot (1) and record (2); optional features
			// are added after them in this fixed order.
			featureController.setDefaultFeatures(18, 1, 2);
			if (supportFisheye) {
				featureController.addFeatures(new int[]{getFishFeatureId(getFishEyeMode(window))});
			}
			if (supportMotor) {
				featureController.addFeatures(new int[]{3});
			}
			if (supportFisheye) {
				featureController.addFeatures(new int[]{12});
			}
			if (supportAudio) {
				featureController.addFeatures(new int[]{4});
			}
			if (supportCover) {
				featureController.addFeatures(new int[]{13});
			}
			if (supportManualAlarm) {
				// The timer is cancelled first, so repeated calls to this method never leave two
				// countdowns running. It is then restarted from the stored end time. It is unset
				// after a restore or onDestroy, so it is checked first.
				if (manualAlarmTimer != null) {
					manualAlarmTimer.cancel();
				}
				manualAlarmRunning = isManualAlarmRunning();
				if (manualAlarmRunning && manualAlarmTimer != null) {
					startManualAlarmTimer(getManualAlarmRemainingSeconds() * 1000L, 1000L);
				}
				// The alarm feature is added with its current running state, so the button opens
				// in the right checked state.
				featureController.addAlarmFeature(manualAlarmRunning, 15);
			}
			if (supportChart) {
				featureController.addFeatures(new int[]{14});
			}
			if (supportFocus) {
				featureController.addFeatures(new int[]{16});
			}

			featureController.refresh();
			// A pending reload or a change of selected window reloads the info card list; the same
			// window keeps its list and only refreshes.
			if (pendingReload) {
				showFeatureControllerGuide();
				pendingReload = false;
				updatePresetInfoCard(true);
			} else if (lastDeviceIndex == getSelectedWindow()) {
				showFeatureControllerGuide();
				updatePresetInfoCard(false);
			} else {
				showFeatureControllerGuide();
				updatePresetInfoCard(true);
			}
		}

		// Rebuilds the list of title buttons hidden for lack of share or settings support.
		hiddenTitleViews.clear();
		if (!supportShare) {
			if (secondRightIv != null) {
				hiddenTitleViews.add(secondRightIv);
			}
		}
		if (!supportSetting) {
			if (rightIv != null) {
				hiddenTitleViews.add(rightIv);
			}
		}

		updateGuideViews();
		if (supportFisheye) {
			// The fisheye guide is offered only while no fixed orientation is requested (value -1,
			// unspecified).
			if (getRequestedOrientation() == -1) {
				showGuideIfNeeded("spk_preview_fish_guide",
						new View[]{fishGuideLayout, findViewById(R.id.preview_guide_one_screen_icon_iv),
								findViewById(R.id.preview_guide_switch_window_text_iv)});
			}
		} else if (videoConfig.isSupportSwitchWindowNum()) {
			showGuideIfNeeded("spk_preview_switch_window_guide",
					new View[]{switchWindowGuideLayout, findViewById(R.id.preview_guide_switch_window_layout)});
		}

		if (supportFisheye) {
			applyFishEyeConfig();
		}
		if (!isBottomViewsVisible()) {
			updateFishToolbarState();
		}
		updateMotorTabLayout(supportFisheye);

		if (supportCover) {
			// Marks the lens-mask tip as pending; updatePlayerStatus shows it on the next playing
			// status when no guide covers it.
			lensMaskGuidePending = true;
		}

		// Only portrait records the window, so a landscape pass does not stop the next portrait
		// pass from reloading the list.
		if (!isLandscapeFlag()) {
			lastDeviceIndex = window;
		}

		updatePageIndicator(supportFisheye);
	}

	/**
	 * Returns the preset list held for the selected device and channel, with the fisheye flag
	 * choosing which list.
	 */
	public List<PresetBean> getPresetList() {
		String deviceId = windowController.getDeviceId(getSelectedWindow());
		int channelId = windowController.getChannelId(getSelectedWindow());
		boolean isFishEye = windowController.isDeviceSupportFisheye(getSelectedWindow());
		return getRequestContext().devOnGetAllPreset(deviceId, channelId, isFishEye);
	}

	/**
	 * Plays the slide animator in its current direction, which toggles the preset panel.
	 */
	public void clearPresetPanel() {
		presetSlideAnimator.play();
	}

	/**
	 * 控制playback旁边的文案和icon是否灰色,以及是否响应playback的点击
	 */
	private void setPlaybackButtonState(boolean enable) {
		// Enabled landscape text uses the white color state list and enabled portrait text uses
		// black; disabled text is white in landscape and black_40 in portrait.
		if (enable) {
			if (isLandscapeFlag()) {
				((TextView) findViewById(R.id.preview_goto_playback_tv)).setTextColor(getResources().getColorStateList(R.color.selector_white_text_color));
			} else {
				ViewUtils.setTextColor((TextView) findViewById(R.id.preview_goto_playback_tv), getResources().getColor(R.color.black));
			}
			ViewUtils.setImageResource((ImageView) findViewById(R.id.preview_goto_playback_iv), R.drawable.preview_goto_playback_light);
			ViewUtils.setEnabled(true, new View[]{gotoPlaybackLayout});
		} else {
			ViewUtils.setTextColor((TextView) findViewById(R.id.preview_goto_playback_tv), getResources().getColor(isLandscapeFlag() ? R.color.white : R.color.black_40));
			ViewUtils.setImageResource((ImageView) findViewById(R.id.preview_goto_playback_iv), R.drawable.preview_goto_playback_light_dis);
			ViewUtils.setEnabled(false, new View[]{gotoPlaybackLayout});
		}
	}

	/**
	 * Runs only in portrait with a public cloud login. Without cloud storage the card is hidden;
	 * with it, the card is pointed at the selected device, refreshed and given the GIF queue.
	 */
	private void updatePresetInfoCard(boolean refreshList) {
		if (!isLandscapeFlag() && appContext.isPublicCloudLogin()) {
			if (isCloudStorageSupported()) {
				if (infoListCardLayout == null) {
					return;
				}
				infoListCardLayout.setDeviceId(windowController.getDeviceId(getSelectedWindow()));
				infoListCardLayout.refresh(refreshList);
				infoListCardLayout.setGifDecodeQueue(gifDecodeQueue);
			} else {
				infoListCardLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Orders the motor tabs after the cloud tab: cruise then preset when cruise exists, otherwise
	 * preset then cruise. removeRule exists from API 24, and older versions rely on addRule
	 * replacing the same rule.
	 */
	private void updateMotorTabLayout(boolean hasCruise) {
		if (isLandscapeFlag()) {
			return;
		}

		RelativeLayout.LayoutParams cruiseLayoutParams = (RelativeLayout.LayoutParams) motorTabCruiseLayout.getLayoutParams();
		RelativeLayout.LayoutParams presetLayoutParams = (RelativeLayout.LayoutParams) motorTabPresetLayout.getLayoutParams();
		if (Build.VERSION.SDK_INT >= 24) {
			cruiseLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
			presetLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
		}
		if (hasCruise) {
			cruiseLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_cloud_layout);
			presetLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_cruise_layout);
		} else {
			presetLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_cloud_layout);
			cruiseLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.preview_motor_tab_preset_layout);
		}
		motorTabCruiseLayout.requestLayout();
		motorTabPresetLayout.requestLayout();
	}

	/**
	 * Applies the voice mode only while the audio panel is open. VAD (mode 1) shows the VAD button
	 * and hides half-duplex; other modes do the reverse, with landscape also toggling the pack-up
	 * button and icon.
	 */
	private void updateAudioModeUi(int voiceCallMode) {
		if (optionMode != 1) {
			return;
		}
		boolean isVadNow = voiceCallMode == 1;
		if (isVadNow) {
			if (isLandscapeFlag()) {
				ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_audio_pack_up_iv)});
				ViewUtils.setImageResource(audioCheckBoxLand, R.drawable.selector_feature_controller_audio_vad_dark);
			} else {
				ViewUtils.setImageResource(switchAudioModeIv, R.drawable.preview_audio_mode_half_duplex);
			}
			ViewUtils.setVisibility(View.VISIBLE, new View[]{vadIv});
			ViewUtils.setVisibility(View.INVISIBLE, new View[]{halfDuplexBtn});
		} else {
			if (isLandscapeFlag()) {
				ViewUtils.setImageResource(audioCheckBoxLand, R.drawable.selector_feature_controller_audio_half_duplex_dark);
				ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_audio_pack_up_iv)});
			} else {
				ViewUtils.setImageResource(switchAudioModeIv, R.drawable.preview_audio_mode_vad);
			}
			ViewUtils.setVisibility(View.INVISIBLE, new View[]{vadIv});
			ViewUtils.setVisibility(View.VISIBLE, new View[]{halfDuplexBtn});
		}
		if (featureController != null) {
			featureController.setFeatureSelected(4, isVadNow).refresh();
		}
	}

	/**
	 * Landscape only. Text longer than four characters wraps its content with a right margin
	 * against the parent's right edge; shorter text gets a fixed width aligned with the
	 * half-duplex button.
	 */
	private void setNoticeTextWidth(int noticeTextLength) {
		if (!isLandscapeFlag()) {
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) audioNoticeTv.getLayoutParams();
		if (noticeTextLength > 4) {
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.rightMargin = (int) getResources().getDimension(R.dimen.preview_audio_notice_text_margin_right_when_text_too_long_in_land);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			lp.width = (int) getResources().getDimension(R.dimen.preview_audio_notice_text_width_when_text_is_short_in_land);
			lp.rightMargin = 0;
			lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.preview_half_duplex_iv);
		}
		audioNoticeTv.requestLayout();
	}

	/**
	 * An occupied window gets operations 139 and 33. If it was the selected window, the panels
	 * close and features are recomputed for the now empty window.
	 */
	private void deleteDeviceAtWindow(int index) {
		if (windowController.isWindowOccupied(index)) {
			Logger.debug(TAG, "drag to delete device, index = " + index);
			windowController.doOperation(new int[]{index}, 139);
			windowController.doOperation(new int[]{index}, 33);
		}

		if (index == getSelectedWindow()) {
			switchOptionMode(0);
			updateSupportFeature();
		}
	}

	/**
	 * On a multi page, the window already showing this device is freed first (an index of 64 skips
	 * this), then the device is loaded into the selected window and features are recomputed.
	 */
	private void switchToDevice(String deviceId) {
		if (!isSinglePage) {
			int index = windowController.getWindowIndexByDeviceId(deviceId);
			if (index != 64) {
				windowController.doOperation(new int[]{index}, 139);
				windowController.doOperation(new int[]{index}, 33);
			}
		}
		WindowController controller = windowController;
		controller.updateSingleWindowConfig(deviceId, "", -1, playbackTime, controller.getSelectedWindow(), true);
		updateSupportFeature();
	}

	/**
	 * Returns true while details are missing: the request is sent unless the same device is
	 * already pending. A failed send marks the refresh as unsuccessful at once.
	 */
	private boolean requestDeviceDetails(String deviceId) {
		if (!appContext.getDevContext().devHasGetDeviceInfo(deviceId)) {
			if (deviceId.equals(requestedDeviceId)) {
				return true;
			}
			requestedDeviceId = deviceId;
			Logger.info(TAG, "get device details: " + deviceId);
			deviceDetailRequestId = appContext.getDevContext().devReqGetDeviceDetails(deviceId);
			if (deviceDetailRequestId <= 0) {
				refreshDeviceState(false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Ignores replies for a device no longer in the selected window. Failure falls back to
	 * playback-only or basic snapshot and record controls; success re-runs feature detection and
	 * pushes the current player status.
	 */
	private void refreshDeviceState(boolean success) {
		int window = getSelectedWindow();
		if (window < 0) {
			return;
		}

		if (!requestedDeviceId.equals(windowController.getDeviceId(window))) {
			return;
		}

		VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
		int playerState = playerStatus.playerStatus;
		// Statuses 2 and 3 both count as playing for enabling snapshot and record.
		boolean isPlaying = playerState == 2 || playerState == 3;

		if (!success) {
			if (windowController.isWindowOccupied(window) && !windowController.isDeviceSupportPreview(window)) {
				showPlaybackOnlyControls(windowController.isDeviceSupportPlayback(window));
				return;
			}

			if (isLandscapeFlag()) {
				setFeatureControllerLandVisibility(false);
				ViewUtils.setVisibility(View.VISIBLE, new View[]{recordCheckBoxLand, snapshotIvLand});
				VmsUtils.updateCheckBoxIcon(isPlaying, false,
						new int[]{R.drawable.feature_controller_record_dark_dis},
						new int[]{R.drawable.selector_feature_controller_record_dark},
						new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBoxLand);
				VmsUtils.updateImageIcon(isPlaying, new int[]{R.drawable.feature_controller_snapshot_dark_dis},
						new int[]{R.drawable.selector_feature_controller_snapshot_dark}, new View[]{snapshotIvLand});
				ViewUtils.setVisibility(View.GONE, new View[]{moreIvLand});
			} else {
				featureController.setDefaultFeatures(18, 1, 2);
				featureController.setFeatureEnabled(1, isPlaying).setFeatureEnabled(2, isPlaying);
			}
			if (infoListCardLayout != null) {
				infoListCardLayout.setItemViewVisible(false);
			}
		} else {
			if (windowController.isDeviceSupportFisheye(window)) {
				// For fisheye devices the stored display mode is normalized against the install
				// style before it is applied.
				int displayMode = windowController.getDeviceDisplayMode(window);
				int normalizedDisplayMode = VMSAppConstants.normalizeMode(getFishInstallStyle(), displayMode);
				windowController.setDisplayMode(window, normalizedDisplayMode);
			}
			// The flag keeps updateSupportFeature from requesting details again during this pass.
			windowRefreshing = true;
			updateSupportFeature();
			windowRefreshing = false;
			updatePlayerStatus(window, windowController.isWindowOccupied(window), playerStatus);
			// Broadcasts event 10001 with 1 when the device supports playback scaling, else 0.
			appContext.postAppBroadcastEvent(0, 10001, windowController.isDeviceSupportPlaybackScale(window) ? 1 : 0, 0L, null);
		}
	}

	/**
	 * Landscape only. Points the landscape button fields at the more-panel copies that are visible
	 * (true) or back at the main bar views (false). The alarm also swaps its check box and
	 * countdown text together.
	 */
	private void setFeatureControllerLandVisibility(boolean isDarkVisible) {
		if (!isLandscapeFlag()) {
			return;
		}

		View[] darkViewList = new View[]{findViewById(R.id.feature_controller_motor_at_more_iv_land),
				findViewById(R.id.feature_controller_cruise_at_more_iv_land),
				findViewById(R.id.feature_controller_audio_at_more_iv_land),
				findViewById(R.id.feature_controller_cover_at_more_iv_land),
				findViewById(R.id.feature_controller_alarm_at_more_layout_land),
				findViewById(R.id.feature_controller_chart_at_more_iv_land),
				findViewById(R.id.feature_controller_focusing_at_more_iv_land)};
		if (isDarkVisible) {
			if (darkViewList[0].getVisibility() == View.VISIBLE) {
				motorIvLand = (ImageView) darkViewList[0];
			}
			if (darkViewList[1].getVisibility() == View.VISIBLE) {
				cruiseCheckBoxLand = (TPSettingCheckBox) darkViewList[1];
			}
			if (darkViewList[2].getVisibility() == View.VISIBLE) {
				audioCheckBoxLand = (TPSettingCheckBox) darkViewList[2];
			}
			if (darkViewList[3].getVisibility() == View.VISIBLE) {
				coverCheckBoxLand = (TPSettingCheckBox) darkViewList[3];
			}
			if (darkViewList[4].getVisibility() == View.VISIBLE) {
				alarmLayoutLand = darkViewList[4];
				alarmCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_alarm_at_more_iv_land);
				alarmCountdownTv = (TextView) findViewById(R.id.feature_controller_alarm_countdown_time_at_more_tv_land);
			}
			if (darkViewList[5].getVisibility() == View.VISIBLE) {
				chartIvLand = (ImageView) darkViewList[5];
			}
			if (darkViewList[6].getVisibility() == View.VISIBLE) {
				focusingIvLand = (ImageView) darkViewList[6];
			}
		} else {
			motorIvLand = (ImageView) findViewById(R.id.feature_controller_motor_iv_land);
			cruiseCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_cruise_iv_land);
			audioCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_audio_iv_land);
			coverCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_cover_iv_land);
			alarmLayoutLand = findViewById(R.id.feature_controller_alarm_layout_land);
			alarmCheckBoxLand = (TPSettingCheckBox) findViewById(R.id.feature_controller_alarm_iv_land);
			alarmCountdownTv = (TextView) findViewById(R.id.feature_controller_alarm_countdown_time_tv_land);
			chartIvLand = (ImageView) findViewById(R.id.feature_controller_chart_iv_land);
			focusingIvLand = (ImageView) findViewById(R.id.feature_controller_focusing_iv_land);
		}
	}

	/**
	 * Requests all presets for the selected channel; the reply refreshes the preset fragment.
	 */
	private void requestAllPresets(boolean loading) {
		allPresetRequestId = getRequestContext().devReqGetAllPreset(windowController.getDeviceId(getSelectedWindow()), windowController.getChannelId(getSelectedWindow()), loading);
		if (allPresetRequestId > 0) {
			showLoading((String) null);
		} else {
			showTipsToast(getString(R.string.preset_send_request_fail));
		}
	}

	/**
	 * Used when the device cannot preview. Snapshot and record are drawn disabled, the motor,
	 * audio and more buttons are hidden in landscape, and only playback stays usable, when
	 * allowed.
	 */
	private void showPlaybackOnlyControls(boolean isEnablePlayback) {
		if (isLandscapeFlag()) {
			ViewUtils.setVisibility(View.VISIBLE, new View[]{recordCheckBoxLand, snapshotIvLand});
			VmsUtils.updateCheckBoxIcon(false, false, new int[]{R.drawable.feature_controller_record_dark_dis},
					new int[]{R.drawable.selector_feature_controller_record_dark},
					new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBoxLand);
			VmsUtils.updateImageIcon(false, new int[]{R.drawable.feature_controller_snapshot_dark_dis},
					new int[]{R.drawable.selector_feature_controller_snapshot_dark}, new View[]{snapshotIvLand});
			ViewUtils.setVisibility(View.GONE, new View[]{motorIvLand, audioCheckBoxLand, moreIvLand});
			setPlaybackButtonState(isEnablePlayback);
		} else {
			featureController.setDefaultFeatures(18, 1, 2);
			featureController.setFeatureEnabled(18, isEnablePlayback).setFeatureEnabled(1, false).setFeatureEnabled(2, false);
			featureController.refresh();
		}
	}

	@Override
	public void switchOptionMode(int mode) {
		Logger.debug(TAG, "!!! switchOptionMode: targetMode = " + mode);
		if (!isLandscapeFlag()) {
			NestedScrollView scrollView = toolListScrollView;
			if (scrollView != null) {
				// Entering any panel scrolls the tool list to the top; returning to mode 0
				// restores the saved collapse offset.
				scrollView.scrollTo(0, mode == 0 ? scrollOffset : 0);
			}
		}

		switch (mode) {
			case 0: {
				cellViewManager.setGestureEnabled(true);
				int previousMode = optionMode;
				// Closing the motor or cruise panel in portrait also closes preset dialogs and
				// clears the preset list, and both orientations clear the active tab and tips.
				if (previousMode == 2 || previousMode == 8) {
					if (isLandscapeFlag()) {
						optionMode = 0;
						ViewUtils.setVisibility(View.GONE, new View[]{switchToPortIv, findViewById(R.id.preview_motor_joystick),
								findViewById(R.id.preview_motor_pack_up_iv)});
						updateTabBarState();
					} else {
						ViewUtils.startAnimation(AnimationUtil.getHideAnimation(this), new View[]{findViewById(R.id.preview_motor_layout)});
						ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_motor_layout)});
						ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_feature_controller)});
						dismissPresetDialogs(true, true, true);
					}
					setActiveTab(-1, true);
					if (isTipsShowing) {
						setTipsVisible(false);
					}
				} else if (previousMode == 1) {
					if (isLandscapeFlag()) {
						optionMode = 0;
						ViewUtils.setVisibility(View.GONE, new View[]{switchToPortIv, findViewById(R.id.preview_vad_iv), audioNoticeTv,
								findViewById(R.id.preview_half_duplex_iv),
								findViewById(R.id.preview_audio_pack_up_iv)});
						updateTabBarState();
					} else {
						// Clears any running volume-panel animation before hiding the audio
						// layout, so it does not finish on a hidden view.
						findViewById(R.id.preview_volume_adjust_layout).clearAnimation();
						ViewUtils.startAnimation(AnimationUtil.getHideAnimation(this), new View[]{findViewById(R.id.preview_audio_layout)});
						ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_audio_layout)});
						ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_feature_controller)});
					}
				} else if (previousMode == 5) {
					if (isLandscapeFlag()) {
						ViewUtils.setVisibility(View.GONE, new View[]{moreShaderLayout});
						optionMode = 0;
						updateTabBarState();
					}
				} else if (previousMode == 7) {
					if (isLandscapeFlag()) {
						ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_focusing_container)});
						optionMode = 0;
						updateTabBarState();
					} else {
						ViewUtils.startAnimation(AnimationUtil.getHideAnimation(this), new View[]{findViewById(R.id.preview_focusing_layout)});
						ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_focusing_layout)});
						ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_feature_controller)});
					}
				}
				break;
			}
			case 1: {
				if (isLandscapeFlag()) {
					// Landscape audio disables cell gestures and hides the more panel; portrait
					// keeps gestures and replaces the feature bar with the audio layout.
					cellViewManager.setGestureEnabled(false);
					if (featureBarLand != null && featureBarLand.getVisibility() == View.VISIBLE) {
						optionMode = 0;
						updateTabBarState();
					}
					ViewUtils.setVisibility(View.VISIBLE, new View[]{switchToPortIv, audioNoticeTv});
					ViewUtils.setVisibility(View.GONE, new View[]{moreShaderLayout});
				} else {
					cellViewManager.setGestureEnabled(true);
					ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_audio_layout)});
					ViewUtils.startAnimation(AnimationUtil.getShowAnimation(this), new View[]{findViewById(R.id.preview_audio_layout)});
					ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_goto_playback_layout),
							findViewById(R.id.preview_feature_controller)});
					refreshVolumeAdjustButton();
				}
				optionMode = mode;
				updateAudioModeUi(windowController.getDeviceVoiceCallMode(getSelectedWindow()));
				break;
			}
			case 2:
			case 8: {
				boolean supportPreset = windowController.isDeviceSupportPreset(getSelectedWindow());
				boolean supportFisheye = windowController.isDeviceSupportFisheye(getSelectedWindow());
				// Tours and fisheye presets are fetched only when arriving from another mode, not
				// when mode 2 is entered again.
				if (optionMode != 2 && supportPreset) {
					loadTourInfos();
				}
				if (optionMode != 2 && supportFisheye) {
					requestAllPresets(true);
				}
				if (isLandscapeFlag()) {
					cellViewManager.setGestureEnabled(false);
					if (featureBarLand != null && featureBarLand.getVisibility() == View.VISIBLE) {
						optionMode = 0;
						updateTabBarState();
					}
					ViewUtils.setVisibility(View.GONE, new View[]{moreShaderLayout});
					ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_motor_joystick),
							findViewById(R.id.preview_motor_pack_up_iv), switchToPortIv});
				} else {
					cellViewManager.setGestureEnabled(true);
					int tabIndex = motorTabIndex;
					// Reopens the preset or cruise tab if it was last active; otherwise fisheye
					// devices open cruise and others open cloud.
					if (tabIndex == 1) {
						setActiveTab(1, true);
					} else if (tabIndex == 5) {
						setActiveTab(5, true);
					} else if (windowController.isDeviceSupportFisheye(getSelectedWindow())) {
						setActiveTab(5, true);
					} else {
						setActiveTab(0, true);
					}
					ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_feature_controller),
							findViewById(R.id.preview_goto_playback_layout)});
					// The add-preset hint is shown once, 300 ms after the panel opens so the motor
					// layout has its height; the flag is then stored as shown.
					if (windowController.isDeviceSupportPreset(getSelectedWindow())
							&& !AppSettings.getBoolean(this, "spk_preview_add_preset_guide", false)) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showAddPresetGuide();
								AppSettings.putBoolean(PreviewActivity.this, "spk_preview_add_preset_guide", true);
							}
						}, 300L);
					}
				}
				ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_motor_layout)});
				ViewUtils.startAnimation(AnimationUtil.getShowAnimation(this), new View[]{findViewById(R.id.preview_motor_layout)});
				break;
			}
			case 5: {
				// The more panel exists only in landscape; portrait just records the mode.
				if (isLandscapeFlag()) {
					if (featureBarLand != null && featureBarLand.getVisibility() == View.VISIBLE) {
						optionMode = 0;
						updateTabBarState();
					}
					ViewUtils.setVisibility(View.VISIBLE, new View[]{moreShaderLayout});
					moreShaderLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_right_in));
				}
				break;
			}
			case 7: {
				if (isLandscapeFlag()) {
					if (featureBarLand != null && featureBarLand.getVisibility() == View.VISIBLE) {
						optionMode = 0;
						updateTabBarState();
					}
					ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_focusing_container)});
					findViewById(R.id.preview_focusing_container)
							.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_right_in));
					ViewUtils.setVisibility(View.GONE, new View[]{moreShaderLayout});
				} else {
					ViewUtils.setVisibility(View.VISIBLE, new View[]{findViewById(R.id.preview_focusing_layout)});
					ViewUtils.startAnimation(AnimationUtil.getShowAnimation(this), new View[]{findViewById(R.id.preview_focusing_layout)});
					ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.preview_goto_playback_layout),
							findViewById(R.id.preview_feature_controller)});
				}
				break;
			}
			default:
				break;
		}
		optionMode = mode;
	}

	@Override
	protected void onPermissionTipsConfirmed() {
		setTipsKnown("permission_tips_known_audio_talk_microphone");
		PermissionUtils.requestPermissions(this, this, "android.permission.RECORD_AUDIO");
	}

	/**
	 * Opens the fragment for the given tab (6 and 7 are used by callers). In portrait the tool
	 * list first animates to fully collapsed, is locked, and the feature bar and monitor area are
	 * hidden.
	 */
	public void handleMotorTabSwitch(int tab) {
		if (!DisplayUtils.isLandscape(this)) {
			AutoScrollView scrollView = toolListScrollView;
			if (scrollView != null) {
				scrollView.animateScroll(200, scrollView.getScrollY(), (int) (DisplayUtils.getScreenSize(this)[0] * 0.4375f));
				featureController.setVisibility(View.GONE);
				toolListScrollView.setScrollingEnable(false);
				findViewById(R.id.preview_monitor_container).setVisibility(View.GONE);
			}
		}
		fragmentContainerView.setVisibility(View.VISIBLE);
		setFragmentShown(true);
		showFragment(tab);
	}

	@Override
	protected PreviewCloudFragment createCloudFragment() {
		// The cloud fragment is told whether manual calibration is supported and whether one is
		// running.
		PreviewCloudFragment fragment = PreviewCloudFragment.newInstance(windowController.isDeviceSupportManualCalibrate(getSelectedWindow()), manualCalibrating);
		fragment.setMotorActionListener(this);
		return fragment;
	}

	@Override
	protected PreviewPresetFragment createPresetFragment() {
		PreviewPresetFragment fragment = PreviewPresetFragment.newInstance(windowController.getDeviceId(getSelectedWindow()), windowController.getChannelId(getSelectedWindow()),
				windowController.isDeviceSupportPTZ(getSelectedWindow()), windowController.isDeviceSupportFisheye(getSelectedWindow()));
		fragment.setPresetSelectListener(this);
		return fragment;
	}

	@Override
	protected PreviewSearchResultFragment createSearchResultFragment() {
		PreviewSearchResultFragment previewSearchResultFragment = PreviewSearchResultFragment.newInstance(searchInputText, regionFrom);
		previewSearchResultFragment.setClickListener(this);
		return previewSearchResultFragment;
	}

	@Override
	protected PreviewOrganizationTreeFragment createOrganizationTreeFragment() {
		PreviewOrganizationTreeFragment organizationTreeFragment = PreviewOrganizationTreeFragment.newInstance(selectedRegion, regionFrom);
		organizationTreeFragment.setClickInterface(this);
		return organizationTreeFragment;
	}

	@Override
	protected void onPresetSnapshotted(String imagePath) {
		PresetAddDialog dlg = findPresetAddDialog();
		if (dlg != null) {
			Logger.debug(TAG, "### presetSnapshotted: " + imagePath);
			dlg.setSnapshot(imagePath);
		}
	}

	@Override
	public void onMotorReset() {
		motorResetRequestId = getRequestContext().devReqManualCalibrate(windowController.getDeviceId(getSelectedWindow()));
		if (motorResetRequestId > 0) {
			PreviewCloudFragment fragment = (PreviewCloudFragment) getSupportFragmentManager().findFragmentByTag(PreviewCloudFragment.TAG);
			if (fragment != null) {
				fragment.showResetting(true);
			}
			manualCalibrating = true;
		} else {
			showTipsToast(appContext.getErrorMessage(motorResetRequestId));
		}
	}

	@Override
	public void onSelectModeChanged(boolean selectModeEnabled) {
		if (isLandscapeFlag()) {
			return;
		}
		boolean supportGlance = !windowController.isDeviceSupportFisheye(getSelectedWindow());
		boolean supportCruise = windowController.isDeviceSupportScanTour(getSelectedWindow()) || windowController.isDeviceSupportMultiPointTour(getSelectedWindow()) || windowController.isDeviceSupportFisheye(getSelectedWindow());
		if (selectModeEnabled) {
			ViewUtils.setVisibility(View.GONE, new View[]{motorTabPresetLayout, motorTabCloudLayout, motorAddPresetIv, motorPackUpIv, motorTabCruiseLayout});
			ViewUtils.setVisibility(View.VISIBLE, new View[]{presetRenameButton, presetDeleteButton, presetCompleteButton});
		} else {
			ViewUtils.setVisibility(View.VISIBLE, new View[]{motorTabPresetLayout});
			if (!presetPanelExpanded) {
				ViewUtils.setVisibility(View.VISIBLE, new View[]{motorAddPresetIv, motorPackUpIv});
				if (supportGlance) {
					ViewUtils.setVisibility(View.VISIBLE, new View[]{motorTabCloudLayout});
				}
				if (supportCruise) {
					ViewUtils.setVisibility(View.VISIBLE, new View[]{motorTabCruiseLayout});
				}
			}
			ViewUtils.setVisibility(View.GONE, new View[]{presetRenameButton, presetDeleteButton, presetCompleteButton});
		}
	}

	@Override
	public void onDrawFinished() {
		if (fishGuideLayout != null && fishGuideLayout.getVisibility() == View.VISIBLE) {
			View iconView = findViewById(R.id.preview_guide_fish_eye_icon_iv);
			View textView = findViewById(R.id.preview_guide_switch_fish_text_iv);
			updateFisheyeGuidePosition(windowController.isDeviceSupportFisheye(getSelectedWindow()), iconView, textView);
		}
		if (playbackGuideLayout != null && playbackGuideLayout.getVisibility() == View.VISIBLE) {
			updatePlaybackGuidePosition();
		}
	}

	@Override
	public void onShortPress(JoyStick.JoyStickDirection direction) {
		Logger.trace(TAG, "onShortPress: direction = " + direction);
		sendJoyStickCommand(direction, false);
	}

	@Override
	public void onLongPress(JoyStick.JoyStickDirection direction) {
		Logger.trace(TAG, "onLongPress: direction = " + direction);
		sendJoyStickCommand(direction, true);
	}

	@Override
	public void onLongPressUp(JoyStick.JoyStickDirection direction) {
		Logger.trace(TAG, "onLongPressUp: direction = " + direction);
		stopMotorRequests();
	}

	/**
	 * Slider positions are set through a post, while the percentage labels update immediately.
	 */
	private void refreshVolumeSeekBars(DeviceBean deviceBean) {
		setSeekBarProgress(microphoneSeekBar, deviceBean.getMicrophoneVolume());
		((TextView) findViewById(R.id.preview_microphone_volume_progress_tv)).setText(String.valueOf(deviceBean.getMicrophoneVolume()).concat("%"));
		setSeekBarProgress(speakerSeekBar, deviceBean.getSpeakerVolume());
		((TextView) findViewById(R.id.preview_speaker_volume_progress_tv)).setText(String.valueOf(deviceBean.getSpeakerVolume()).concat("%"));
	}

	@Override
	public void onAnySelectedChanged(boolean anySelected) {
		ViewUtils.setEnabled(anySelected, new View[]{presetDeleteButton});
		ViewUtils.setTextColor(presetDeleteButton, anySelected ? getResources().getColor(R.color.red) : getResources().getColor(R.color.preview_delete_preset_button_dis));
	}

	/**
	 * Applies the preset's stored display mode and parameters to the selected window.
	 */
	public void setDisplayParamsFromPreset(PresetBean preset) {
		windowController.setDisplayParams(getSelectedWindow(), preset.getmDisplayMode(), preset.getmDisplayParams());
	}

	/**
	 * When exactly one of microphone and speaker volume is supported, the panel is shortened to 72
	 * dp to fit its single row. An open panel then slides in; a closed one fades out.
	 */
	private void updateVolumeAdjustUi(DeviceBean deviceBean) {
		if (deviceBean.isSupportMicrophoneVolume() ^ deviceBean.isSupportSpeakerVolume()) {
			findViewById(R.id.preview_volume_adjust_layout).getLayoutParams().height = DisplayUtils.dpToPx(72, this);
		}
		ViewUtils.setVisibility(deviceBean.isSupportMicrophoneVolume() ? View.VISIBLE : View.GONE, new View[]{findViewById(R.id.volume_adjust_microphone_layout)});
		ViewUtils.setVisibility(deviceBean.isSupportSpeakerVolume() ? View.VISIBLE : View.GONE, new View[]{findViewById(R.id.volume_adjust_speaker_layout)});

		if (volumeAdjustShown) {
			animateVolumeAdjustIn();
		} else {
			showVolumeAdjustLayout();
		}
	}

	@Override
	protected void updatePageIndicator(boolean show) {
		ViewUtils.setVisibility(show && isSinglePage ? View.VISIBLE : View.GONE, new View[]{prevPageIv, nextPageIv});
	}

	/**
	 * Sets state that must exist before initViews. After a restore the method returns early, so
	 * the window config, alarm timer, headset receiver and GIF thread are set up only on a fresh
	 * start.
	 */
	private void initFromBundle(Bundle bundle) {
		context = this;
		fishTabs = new PreviewTabHolder[8];
		motorTabIndex = -1;
		deviceDetailRequestId = 0;
		windowRefreshing = false;
		windowController = appContext.getPreviewWindowController();
		windowController.setWindowControllerListener(this);
		if (bundle != null) {
			return;
		}

		// History playback keeps the foreground windows and selects the foreground one; otherwise
		// the first requested device, or none, is loaded into a single window.
		if (videoConfig.isPlayHistory()) {
			isSinglePage = windowController.getForegroundWindowNum() <= 1;
			WindowController controller = windowController;
			controller.setSelectedWindow(controller.getForegroundWindowIndex());
		} else if (videoConfig.isSupportNotDeviceID()) {
			windowController.updateSingleWindowConfig("", "", -1, playbackTime, 64, videoConfig.isUpdateDatabase());
		} else {
			windowController.updateSingleWindowConfig(deviceIds[0], "", -1, playbackTime, 64, videoConfig.isUpdateDatabase());
		}

		// A landscape launch uses the configured default page mode and requests landscape
		// (orientation 0) if the screen is not already landscape.
		if (getIntent().getBooleanExtra("extra_is_landscape", false)) {
			isSinglePage = videoConfig.isDefaultSingleWindow();
			if (!isLandscapeFlag()) {
				setRequestedOrientation(0);
			}
		}

		manualAlarmRunning = isManualAlarmRunning();
		manualAlarmTimer = new CountdownTimer() {
			@Override
			public void onTick(long millisLeft) {
				// Each tick shows the remaining whole seconds, for example 59 for 59400 ms.
				if (isLandscapeFlag()) {
					alarmCheckBoxLand.setChecked(manualAlarmRunning);
					alarmCountdownTv.setText(String.valueOf(millisLeft / 1000L));
				} else if (featureController != null) {
					featureController.setFeatureCountdown(15, true, manualAlarmRunning, String.valueOf(millisLeft / 1000L)).refresh();
				}
			}

			@Override
			public void onFinish() {
				// Storing now as the end time makes isManualAlarmRunning false from here on, even
				// after a restart.
				updateManualAlarmEndTime(System.currentTimeMillis() / 1000L);
				manualAlarmRunning = false;
				if (isLandscapeFlag()) {
					alarmCheckBoxLand.setChecked(manualAlarmRunning);
					alarmCountdownTv.setText("");
				} else if (featureController != null) {
					featureController.setFeatureCountdown(15, true, manualAlarmRunning, "").refresh();
				}
			}
		};

		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter headsetPlugIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		VMSApplication.instance.registerReceiver(headsetPlugReceiver, headsetPlugIntentFilter);
		lastDeviceIndex = -1;
		pendingReload = false;
		scrollOffset = 0;

		// Queue and thread are created together; the thread decodes whatever the info card adds to
		// the queue.
		gifDecodeQueue = new UniqueDeque<>();
		audioPlayerThread = new GifDecodeThread(gifDecodeQueue, this);
		audioPlayerThread.start();
	}

	@Override
	public void onCellClick(VideoCellView cell) {
		super.onCellClick(cell);
		if (!isOperating || optionMode == 0) {
			cellViewManager.indexOfCell(cell);
			regionFrom = -1;
			handleMotorTabSwitch(6);
		}
	}

	@Override
	public void onUnselectAll() {
		setFragmentShown(false);
		if (DisplayUtils.isLandscape(this)) {
			fragmentContainerView.setVisibility(View.GONE);
		} else {
			toolListScrollView.setScrollingEnable(true);
			AutoScrollView scrollView = toolListScrollView;
			scrollView.animateScroll(200, scrollView.getScrollY(), 0.0f);
			featureController.setVisibility(View.VISIBLE);
			findViewById(R.id.preview_monitor_container).setVisibility(View.VISIBLE);
			fragmentContainerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRenameEnabledChanged(boolean enabled) {
		ViewUtils.setEnabled(enabled, new View[]{presetRenameButton});
		ViewUtils.setTextColor(presetRenameButton, enabled ? getResources().getColor(R.color.black) : getResources().getColor(R.color.black_28));
	}

	/**
	 * Alpha applies to all four views, but visibility changes only the cloud tab when the device
	 * is not fisheye, and the cruise tab when scan or multi-point tours are supported.
	 */
	private void updateMotorTabsAlpha(int visibility, float alphaRatio) {
		boolean supportCruise = windowController.isDeviceSupportScanTour(getSelectedWindow()) || windowController.isDeviceSupportMultiPointTour(getSelectedWindow());
		boolean supportGlance = !windowController.isDeviceSupportFisheye(getSelectedWindow());

		motorTabCruiseLayout.setAlpha(alphaRatio);
		motorTabCloudLayout.setAlpha(alphaRatio);
		motorPackUpIv.setAlpha(alphaRatio);
		motorAddPresetIv.setAlpha(alphaRatio);
		if (supportGlance) {
			motorTabCloudLayout.setVisibility(visibility);
		}
		motorPackUpIv.setVisibility(visibility);
		motorAddPresetIv.setVisibility(visibility);
		if (supportCruise) {
			motorTabCruiseLayout.setVisibility(visibility);
		}
	}

	/**
	 * Reconfigures the same timer with the remaining time and tick interval, then starts it.
	 */
	private void startManualAlarmTimer(long millisLeft, long countDownInterval) {
		manualAlarmTimer.configure(millisLeft, countDownInterval);
		manualAlarmTimer.start();
	}

	private void updateManualAlarmEndTime(long newAlarmTime) {
		int selectedWindow = windowController.getSelectedWindow();
		appContext.AppConfigUpdateManualAlarmCountDownEndTime(newAlarmTime, windowController.getDeviceId(selectedWindow));
	}

	/**
	 * Prefills the dialog with the preset's name; a null preset still opens the dialog, but
	 * confirming only shows the failure toast.
	 */
	public void showRenamePresetDialog(final PresetBean preset) {
		String presetName = preset != null ? preset.getName() : "";
		final CommonWithPicEditTextDialog dialog = CommonWithPicEditTextDialog.newInstance(getString(R.string.dialog_preset_title),
				true, true, 3, presetName);
		dialog.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
			@Override
			public void onConfirmClicked(CommonWithPicEditTextDialog d) {
				dialog.dismissSafely();
				if (preset != null) {
					// The new name is sent with the preset id, channel and fisheye flag; the reply
					// refreshes the list and leaves select mode.
					presetModifyRequestId = getRequestContext().devReqModifyPreset(windowController.getDeviceId(getSelectedWindow()),
							preset.getPresetID(), dialog.getInputView().getText(),
							windowController.getChannelId(getSelectedWindow()),
							windowController.isDeviceSupportFisheye(getSelectedWindow()));
					if (presetModifyRequestId > 0) {
						showLoading((String) null);
					} else {
						showTipsToast(getString(R.string.preset_send_request_fail));
					}
				} else {
					showTipsToast(getString(R.string.preset_send_request_fail));
				}
			}
		}).showSafely(getSupportFragmentManager(), CommonWithPicEditTextDialog.TAG);
	}

	@Override
	public void onFeatureClick(FeatureController.FeatureData item) {
		VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
		String deviceId = windowController.getDeviceId(getSelectedWindow());
		windowController.getChannelId(getSelectedWindow());
		if (item.enabled) {
			switch (item.feature) {
				case 1:
					soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
					windowController.snapshotNormal(getSelectedWindow());
					break;
				case 2:
					if (playerStatus.recordStatus == 1) {
						windowController.doOperation(new int[]{getSelectedWindow()}, 8);
						break;
					}
					windowController.doOperation(new int[]{getSelectedWindow()}, 7);
					break;
				case 3:
					switchOptionMode(2);
					break;
				case 4:
					Logger.debug(TAG, "### do start microphone");
					checkMicrophonePermission();
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 17:
					switchToCurrentDisplayMode();
					break;
				case 12:
					switchOptionMode(8);
					break;
				case 13:
					lensMaskRequestId = getRequestContext().devReqSetLensMask(deviceId, windowController.getChannelId(getSelectedWindow()), !playerStatus.lensMaskEnabled);
					if (lensMaskRequestId > 0) {
						showLoading(getString(playerStatus.lensMaskEnabled ? R.string.preview_disable_lens_mask_loading : R.string.preview_enable_lens_mask_loading));
					}
					break;
				case 14:
					onChartClick();
					break;
				case 15:
					toggleManualAlarm();
					break;
				case 16:
					switchOptionMode(7);
					break;
				case 18:
					gotoPlayback();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only non-PTZ long presses and all short presses send a command; PTZ long presses are
	 * dropped. PTZ or long press moves a step at an angle (up 90, down 270, left 180, right 0); a
	 * non-PTZ short press moves by 10 units on one axis.
	 */
	private void sendJoyStickCommand(JoyStick.JoyStickDirection direction, boolean isLongPress) {
		boolean supportPtz = windowController.isDeviceSupportPTZ(getSelectedWindow());
		if (supportPtz && isLongPress) {
			return;
		}
		String deviceId = windowController.getDeviceId(getSelectedWindow());
		int requestId = -1;
		boolean moveStep = supportPtz || isLongPress;
		switch (direction) {
			case UP:
				if (moveStep) {
					requestId = getRequestContext().devReqMotorMoveStep(deviceId, 90);
				} else {
					requestId = getRequestContext().devReqMotorMoveBy(deviceId, 0, 10);
				}
				break;
			case DOWN:
				if (moveStep) {
					requestId = getRequestContext().devReqMotorMoveStep(deviceId, 270);
				} else {
					requestId = getRequestContext().devReqMotorMoveBy(deviceId, 0, -10);
				}
				break;
			case LEFT:
				if (moveStep) {
					requestId = getRequestContext().devReqMotorMoveStep(deviceId, 180);
				} else {
					requestId = getRequestContext().devReqMotorMoveBy(deviceId, -10, 0);
				}
				break;
			case RIGHT:
				if (moveStep) {
					requestId = getRequestContext().devReqMotorMoveStep(deviceId, 0);
				} else {
					requestId = getRequestContext().devReqMotorMoveBy(deviceId, 10, 0);
				}
				break;
			default:
				break;
		}
		// Accepted commands are remembered with channel 0, which AppEventListener uses to find the
		// window.
		if (requestId >= 0) {
			JoyStickCommand command = new JoyStickCommand(deviceId, 0, direction);
			pendingJoyStickCommands.put(requestId, command);
		}
	}

	@Override
	public void onShortPressUp(JoyStick.JoyStickDirection direction) {
		Logger.trace(TAG, "onShortPressUp: direction = " + direction);
		if (windowController.isDeviceSupportPTZ(getSelectedWindow())) {
			getRequestContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindow()));
		}
	}

	/**
	 * Fisheye presets first need the current display params: operation 47 asks for them, and
	 * onDisplayParamsReceived finishes the add.
	 */
	public void addPresetFromDialog(String deviceId, String presetName, String snapshotPath, int channelId) {
		if (windowController.isDeviceSupportFisheye(getSelectedWindow())) {
			windowController.doOperation(new int[]{getSelectedWindow()}, 47);
			showLoading((String) null);
		} else {
			addPreset(deviceId, channelId, presetName, snapshotPath);
		}
	}

	private void addPreset(String deviceId, int channelId, String presetName, String snapshotPath) {
		addPresetInternal(deviceId, channelId, presetName, snapshotPath, -1, 0L, 0, false);
	}

	/**
	 * On success orientation tracking pauses until the reply, and the add dialog closes but keeps
	 * its snapshot file.
	 */
	private void addPresetInternal(String deviceId, int channelId, String presetName,
	                               String snapshotPath, int displayMode, long displayParamsPointer,
	                               int displayParamsSize, boolean withDisplayParams) {
		presetAddRequestId = getRequestContext().devReqAddPreset(deviceId, presetName, snapshotPath, channelId, displayMode, displayParamsPointer, displayParamsSize, withDisplayParams);
		if (presetAddRequestId > 0) {
			orientationListener.disable();
			PresetAddDialog dialog = findPresetAddDialog();
			if (dialog != null && dialog.isVisible()) {
				dialog.setKeepSnapshot(true);
				dialog.dismissSafely();
			}
			showLoading((String) null);
		} else {
			showTipsToast(getString(R.string.preset_add_preset_fail));
		}
	}

	@Override
	protected void handleMicrophonePlayerStatus(int window, boolean isWindowOccupied, int playerStatus, int finishReason, boolean isSharePlayer) {
		if (!isWindowOccupied) {
			return;
		}
		int voiceCallMode = windowController.getDeviceVoiceCallMode(window);
		boolean isVadMode = voiceCallMode == 1;

		Logger.debug(TAG, "handleMicrophonePlayerStatus::" + playerStatus + "; isVadMode = " + isVadMode);

		updateAudioModeUi(voiceCallMode);

		if (playerStatus == 1) {
			ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_loading, windowController.getDeviceAlias(window)));
			updateAdjustVolumeButton(volumeAdjustShown, false);
			if (isVadMode) {
				ViewUtils.setEnabled(false, new View[]{vadIv});
				ViewUtils.setImageResource(vadIv, R.drawable.preview_audio_vad_button_prs);
			} else {
				ViewUtils.setEnabled(false, new View[]{halfDuplexBtn});
				ViewUtils.setImageResource(halfDuplexBtn, R.drawable.preview_audio_half_duplex_button_dis);
			}
		} else if (playerStatus == 2) {
			// A failed recorder creation closes the panel with a failure toast, even though the
			// player reported status 2.
			if (windowController.isMicrophoneRecorderCreateFailure()) {
				switchOptionMode(0);
				showTipsToast(getString(R.string.audio_toast_failure));
			} else if (isVadMode) {
				Logger.debug(TAG, "microphone start speech auto in vad mode");
				windowController.doOperation(new int[]{window}, 140);
				// In VAD mode talking starts at once with operation 140 and operation 45 at value
				// 50.
				windowController.doOperation(new int[]{window}, 45, 50, -1, -1L);
				updateAdjustVolumeButton(volumeAdjustShown, true);
				ViewUtils.setText(audioNoticeTv, getString(R.string.audio_notice_vad_playing));
				ViewUtils.setEnabled(true, new View[]{vadIv});
				ViewUtils.setImageResource(vadIv, R.drawable.selector_preview_audio_vad_button);
			} else {
				updateAdjustVolumeButton(volumeAdjustShown, true);
				ViewUtils.setText(audioNoticeTv, halfDuplexBtn.isPressed() ? getString(R.string.audio_notice_half_duplex_playing) : getString(R.string.audio_notice_half_duplex_waiting));
				ViewUtils.setEnabled(true, new View[]{halfDuplexBtn});
				ViewUtils.setImageResource(halfDuplexBtn, R.drawable.selector_preview_audio_half_duplex_button);
			}
		} else if (playerStatus == 5) {
			Logger.debug(TAG, "microphone failure: " + finishReason);
			if (optionMode == 1) {
				switchOptionMode(0);
			}
			// Failure toasts are shown only for the non-shared player; reasons 26, 27 and 28 have
			// their own texts and others show the network text.
			if (!isSharePlayer) {
				switch (finishReason) {
					case 26:
						showTipsToast(context.getString(R.string.audio_toast_failure_occupied));
						break;
					case 27:
						showTipsToast(context.getString(R.string.audio_toast_unsupport_voice_mode));
						break;
					case 28:
						showTipsToast(context.getString(R.string.audio_toast_unsupport_operation));
						break;
					default:
						showTipsToast(context.getString(R.string.audio_toast_failure_network));
						break;
				}
			}
		} else if (playerStatus != 6 && optionMode == 1) {
			switchOptionMode(0);
		}
		// Resizes the notice after its text changed, since the landscape layout depends on the
		// text length.
		setNoticeTextWidth(audioNoticeTv.length());
	}

	@Override
	protected void onRecordStatusChanged(int window, VMSAppConstants.PlayerAllStatus status) {
		super.onRecordStatusChanged(window, status);
		if (getSelectedWindow() != window) {
			return;
		}

		boolean isPlaying = status.playerStatus == 2;
		boolean isRecording = status.recordStatus == 1;

		if (isLandscapeFlag()) {
			VmsUtils.updateCheckBoxIcon(isPlaying, isRecording, new int[]{R.drawable.feature_controller_record_dark_dis},
					new int[]{R.drawable.selector_feature_controller_record_dark},
					new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBoxLand);
		} else {
			featureController.setFeatureState(2, isPlaying, isRecording).refresh();
		}
	}

	@Override
	protected void onVolumeChanged(int window, int volume, boolean enabled) {
		super.onVolumeChanged(window, volume, enabled);
		if (window != getSelectedWindow()) {
			return;
		}
		VmsUtils.updateCheckBoxIcon(enabled, volume == 0,
				new int[]{volume == 0 ? R.drawable.tabbar_mute_dark_dis : R.drawable.tabbar_sound_dark_dis},
				new int[]{R.drawable.selector_tabbar_sound_dark},
				new int[]{R.drawable.selector_tabbar_mute_dark}, soundCheckBox);
	}

	/**
	 * Draws the fisheye display-mode button, icon and name from the mode, greyed while disabled.
	 */
	private void updateFeatureCruiseIcon(boolean enabled, int fishMode) {
		VmsUtils.updateImageIcon(enabled, new int[]{getFishModeIcon(fishMode, false)},
				new int[]{getFishModeIcon(fishMode, true)}, new View[]{fishIv});
		ViewUtils.setText(fishTv, getFishModeName(fishMode));
		ViewUtils.setTextColor(fishTv, getResources().getColor(enabled ? R.color.white : R.color.light_gray_1_60));
	}

	@Override
	protected void onFishEyeModeChanged(int window, int playerStatus, int fishMode, boolean isCruising) {
		super.onFishEyeModeChanged(window, playerStatus, fishMode, isCruising);
		if (getSelectedWindow() != window) {
			return;
		}
		if (windowController.isDeviceSupportFisheye(window)) {
			boolean isPlaying = playerStatus == 2 || playerStatus == 3;
			if (isLandscapeFlag()) {
				updateFeatureCruiseIcon(isPlaying, fishMode);
				VmsUtils.updateCheckBoxIcon(isFishCruiseSupported(fishMode) && isPlaying, isCruising,
						new int[]{R.drawable.feature_controller_fish_cruise_dark_dis},
						new int[]{R.drawable.selector_feature_controller_fish_cruise_dark},
						new int[]{R.drawable.feature_controller_fish_cruising_dark}, cruiseCheckBoxLand);
			} else {
				featureController.updateFeatureId(6, getFishFeatureId(fishMode), isPlaying).refresh();
			}
		}
	}

	@Override
	protected void onDisplayParamsReceived(int window, int displayMode, TPByteArrayJNI jni) {
		super.onDisplayParamsReceived(window, displayMode, jni);
		if (getSelectedWindow() != window) {
			return;
		}
		dismissLoading();
		long bufferPointer = jni.getBufferPointer();
		int size = jni.size();
		printLog("changeModule::get display params: pointer = " + bufferPointer + "; size = " + size);
		addPresetInternal(windowController.getDeviceId(getSelectedWindow()), windowController.getChannelId(getSelectedWindow()),
				presetInputName, presetSnapshotUri, displayMode, bufferPointer, size, true);
	}

	@Override
	protected void updatePlayerStatus(int window, boolean isWindowOccupied, VMSAppConstants.PlayerAllStatus playAllStatus) {
		super.updatePlayerStatus(window, isWindowOccupied, playAllStatus);
		if (getSelectedWindow() != window) {
			return;
		}

		boolean supportPlayback = isWindowOccupied && windowController.isDeviceSupportPlayback(getSelectedWindow());
		// An empty window disables everything except playback, which is itself false here because
		// supportPlayback needs an occupied window.
		if (!isWindowOccupied) {
			updatePlayControlIcon(new ButtonState(), new ButtonState(), new ButtonState());
			updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState());

			if (isLandscapeFlag()) {
				titleBar.setLeftText(getString(R.string.preview_device_select_none));
			} else {
				titleBar.setTitle(getString(R.string.preview_device_select_none));
			}
		} else {
			if (isLandscapeFlag()) {
				titleBar.setLeftText(windowController.getDeviceName(window));
			} else {
				titleBar.setTitle(windowController.getDeviceName(window));
			}
			// Devices without preview keep only the title; their controls come from
			// showPlaybackOnlyControls.
			if (!windowController.isDeviceSupportPreview(window)) {
				return;
			}
			boolean isRecording = playAllStatus.recordStatus == 1;
			float volume = playAllStatus.playVolume;
			int quality = playAllStatus.quality;
			boolean isMasked = playAllStatus.lensMaskEnabled;
			boolean isCruising = playAllStatus.isCruising;

			switch (playAllStatus.playerStatus) {
				case 1: {
					updatePlayControlIcon(new ButtonState(false, true), new ButtonState(false, volume == 0.0f), new ButtonState(true, quality == 0));
					updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(),
							new ButtonState(false, isMasked), new ButtonState(true), new ButtonState(), new ButtonState(true, manualAlarmRunning), new ButtonState());
					break;
				}
				case 2: {
					// The pending lens-mask tip is shown only in portrait, while masked, and only
					// when neither guide is showing; it is then cleared either way.
					if (!DisplayUtils.isLandscape(this) && lensMaskGuidePending && isMasked) {
						if ((playbackGuideLayout == null || playbackGuideLayout.getVisibility() == View.GONE)
								&& (fishGuideLayout == null || fishGuideLayout.getVisibility() == View.GONE)) {
							featureController.showLensMaskTip();
						}
						lensMaskGuidePending = false;
					}

					if (isTipsPending && isTipsShowing) {
						setTipsVisible(false);
						setTipsPending(false);
					}

					// While masked, only the mask, more and alarm buttons stay usable; play and
					// sound are disabled.
					if (isMasked) {
						updatePlayControlIcon(new ButtonState(false), new ButtonState(false, volume == 0.0f), new ButtonState(true, quality == 0));
						updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(false), new ButtonState(false, isRecording), new ButtonState(false), new ButtonState(false),
								new ButtonState(false), new ButtonState(false, isCruising), new ButtonState(true, isMasked), new ButtonState(true),
								new ButtonState(), new ButtonState(true, manualAlarmRunning), new ButtonState(false));
					} else {
						updatePlayControlIcon(new ButtonState(true, true), new ButtonState(true, volume == 0.0f), new ButtonState(true, quality == 0));
						updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(true), new ButtonState(true, isRecording), new ButtonState(true), new ButtonState(true), new ButtonState(true),
								new ButtonState(true, isCruising), new ButtonState(true, isMasked), new ButtonState(true), new ButtonState(true),
								new ButtonState(true, manualAlarmRunning), new ButtonState(true));
					}
					break;
				}
				case 3: {
					updatePlayControlIcon(new ButtonState(true), new ButtonState(false, volume == 0.0f), new ButtonState(true, quality == 0));
					updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(false), new ButtonState(false), new ButtonState(false), new ButtonState(false), new ButtonState(true), new ButtonState(false),
							new ButtonState(false, isMasked), new ButtonState(true), new ButtonState(), new ButtonState(true, manualAlarmRunning), new ButtonState(false));
					// Statuses 3, 5, 0 and 4 close any open panel except the more panel.
					if (optionMode != 5) {
						switchOptionMode(0);
					}
					break;
				}
				case 5: {
					lensMaskGuidePending = false;
					updatePlayControlIcon(new ButtonState(false, false), new ButtonState(false, volume == 0.0f), new ButtonState(true, quality == 0));
					updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(),
							new ButtonState(false, isMasked), new ButtonState(true), new ButtonState(), new ButtonState(false, manualAlarmRunning), new ButtonState());
					if (optionMode != 5) {
						switchOptionMode(0);
					}
					break;
				}
				case 0:
				case 4: {
					updatePlayControlIcon(new ButtonState(false, true), new ButtonState(false, volume == 0.0f), new ButtonState(true, quality == 0));
					updateFeatureIcon(new ButtonState(supportPlayback), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(), new ButtonState(false, isMasked),
							new ButtonState(true), new ButtonState(), new ButtonState(false, manualAlarmRunning), new ButtonState());
					if (optionMode != 5) {
						switchOptionMode(0);
					}
					break;
				}
				default:
					break;
			}

			// Without microphone support the sound tab gets the disabled icon, overriding the
			// state set above.
			if (!windowController.isDeviceSupportMicrophone(window)) {
				VmsUtils.setDisabledIcon(new int[]{R.drawable.tabbar_sound_dark_dis}, new View[]{soundCheckBox});
			}
		}
	}

	private void updateFisheyeGuidePosition(boolean isFisheye, View iconView, View textView) {
		// Centres the fisheye guide icon on the current mode's feature icon. With the icon centred
		// at y 900, a 60 px guide and the root at y 0, the top margin is 870; before API 19 the
		// status bar height is also subtracted.
		if (featureController != null && isFisheye) {
			int offsetY = Build.VERSION.SDK_INT < 19 ? DisplayUtils.getStatusBarHeight(this) : 0;
			int feature = getFishFeatureId(windowController.getPlayerStatus(getSelectedWindow(), false).fishEyeMode);
			View featureView = featureController.getFeatureView(feature);
			if (featureView != null) {
				ImageView iconIv = (ImageView) featureView.findViewById(R.id.preview_feature_controller_item_iv);
				TextView iconTv = (TextView) featureView.findViewById(R.id.preview_feature_controller_item_tv);
				Rect iconRect = new Rect();
				iconIv.getGlobalVisibleRect(iconRect);
				float width = iconView.getRight() - iconView.getLeft();
				float height = iconView.getBottom() - iconView.getTop();
				ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
				lp.topMargin = (int) (iconRect.centerY() - height / 2.0f - offsetY - DisplayUtils.getRootViewLocation(this)[1]);
				lp.leftMargin = (int) (iconRect.centerX() - width / 2.0f);
				iconView.requestLayout();
			}
		}
	}

	@Override
	public void onDeviceSelected(VMSDevice device) {
		switchToDevice(device.getID());
	}

	@Override
	public void onRegionSelected(VMSRegion region) {
		regionFrom = 1;
		selectedRegion = region;
		handleMotorTabSwitch(6);
	}

	@Override
	public void onGifDecoded(final GifDecodeBean bean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bean != null && infoListCardLayout != null) {
					infoListCardLayout.selectEventPosition(bean.getCurrentPosition());
				}
			}
		});
	}

	/**
	 * Each tab shows its dis drawable when disabled, chosen by the selected flag, otherwise the
	 * normal or selected selector.
	 */
	private void updatePlayControlIcon(ButtonState play, ButtonState sound, ButtonState quality) {
		VmsUtils.updateCheckBoxIcon(
				play.enabled,
				play.selected,
				new int[]{play.selected ? R.drawable.tabbar_pause_dark_dis : R.drawable.tabbar_play_dark_dis},
				new int[]{R.drawable.selector_tabbar_play_dark},
				new int[]{R.drawable.selector_tabbar_pause_dark},
				playCheckBox
		);

		VmsUtils.updateCheckBoxIcon(
				sound.enabled,
				sound.selected,
				new int[]{sound.selected ? R.drawable.tabbar_mute_dark_dis : R.drawable.tabbar_sound_dark_dis},
				new int[]{R.drawable.selector_tabbar_sound_dark},
				new int[]{R.drawable.selector_tabbar_mute_dark},
				soundCheckBox
		);

		VmsUtils.updateCheckBoxIcon(
				quality.enabled,
				quality.selected,
				new int[]{quality.selected ? R.drawable.tabbar_quality_clear_dark_dis : R.drawable.tabbar_quality_fluency_dark_dis},
				new int[]{R.drawable.selector_tabbar_quality_fluency_dark},
				new int[]{R.drawable.selector_tabbar_quality_clear_dark},
				qualityCheckBox
		);
	}

	/**
	 * Landscape updates each button view directly; portrait pushes the same states into the
	 * feature controller by feature id and refreshes once. The audio state always follows VAD
	 * mode, not the audio ButtonState's selected flag.
	 */
	private void updateFeatureIcon(ButtonState playback, ButtonState snapshot, ButtonState record, ButtonState cloud, ButtonState audio, ButtonState fishDisplay, ButtonState fishCruise, ButtonState masked, ButtonState more, ButtonState analyse, ButtonState alarm, ButtonState focusing) {
		boolean isVadMode = windowController.getDeviceVoiceCallMode(getSelectedWindow()) == 1;
		int fishMode = getFishEyeMode(getSelectedWindow());
		if (isLandscapeFlag()) {
			VmsUtils.updateImageIcon(snapshot.enabled, new int[]{R.drawable.feature_controller_snapshot_dark_dis},
					new int[]{R.drawable.selector_feature_controller_snapshot_dark}, new View[]{snapshotIvLand});
			VmsUtils.updateCheckBoxIcon(record.enabled, record.selected, new int[]{R.drawable.feature_controller_record_dark_dis},
					new int[]{R.drawable.selector_feature_controller_record_dark},
					new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBoxLand);
			VmsUtils.updateImageIcon(cloud.enabled, new int[]{R.drawable.feature_controller_cloud_dark_dis},
					new int[]{R.drawable.selector_feature_controller_cloud_dark}, new View[]{motorIvLand});
			VmsUtils.updateCheckBoxIcon(audio.enabled, isVadMode,
					new int[]{isVadMode ? R.drawable.feature_controller_audio_vad_dark_dis
							: R.drawable.feature_controller_audio_half_duplex_dark_dis},
					new int[]{R.drawable.selector_feature_controller_audio_half_duplex_dark},
					new int[]{R.drawable.selector_feature_controller_audio_vad_dark}, audioCheckBoxLand);
			// Cruise is enabled only when the mode allows it and the passed state is enabled.
			VmsUtils.updateCheckBoxIcon(isFishCruiseSupported(fishMode) && fishCruise.enabled, fishCruise.selected,
					new int[]{R.drawable.feature_controller_fish_cruise_dark_dis},
					new int[]{R.drawable.selector_feature_controller_fish_cruise_dark},
					new int[]{R.drawable.feature_controller_fish_cruising_dark}, cruiseCheckBoxLand);
			VmsUtils.updateCheckBoxIcon(masked.enabled, masked.selected,
					new int[]{masked.selected ? R.drawable.feature_controller_shelter_on_dark_dis
							: R.drawable.feature_controller_shelter_off_dark_dis},
					new int[]{R.drawable.selector_feature_controller_shelter_off_dark},
					new int[]{R.drawable.selector_feature_controller_shelter_on_dark}, coverCheckBoxLand);
			VmsUtils.updateImageIcon(more.enabled, new int[]{R.drawable.feature_controller_more_dark_dis},
					new int[]{R.drawable.selector_feature_controller_more_dark}, new View[]{moreIvLand});
			VmsUtils.updateImageIcon(analyse.enabled, new int[]{R.drawable.feature_controller_chart_dark_dis},
					new int[]{R.drawable.selector_feature_controller_chart_dark}, new View[]{chartIvLand});
			VmsUtils.updateCheckBoxIcon(alarm.enabled, alarm.selected,
					new int[]{R.drawable.feature_controller_alarm_dark_prs},
					new int[]{R.drawable.selector_feature_controller_alarm_dark},
					new int[]{R.drawable.selector_feature_controller_alarming_dark}, alarmCheckBoxLand);
			updateFeatureCruiseIcon(fishDisplay.enabled, fishMode);
			VmsUtils.updateImageIcon(focusing.enabled, new int[]{R.drawable.feature_controller_focusing_dark_dis},
					new int[]{R.drawable.selector_feature_controller_focusing_dark}, new View[]{focusingIvLand});
		} else {
			if (featureController == null) {
				return;
			}
			featureController
					.setFeatureEnabled(18, playback.enabled)
					.setFeatureEnabled(1, snapshot.enabled)
					.setFeatureState(2, record.enabled, record.selected)
					.setFeatureEnabled(3, cloud.enabled)
					.setFeatureState(4, audio.enabled, isVadMode)
					.setFeatureEnabled(getFishFeatureId(fishMode), fishDisplay.enabled)
					.setFeatureState(12, isFishCruiseSupported(fishMode) && fishCruise.enabled, fishCruise.selected)
					.setFeatureState(13, masked.enabled, masked.selected)
					.setFeatureEnabled(14, analyse.enabled)
					.setFeatureState(15, alarm.enabled, alarm.selected)
					.setFeatureState(16, focusing.enabled, focusing.selected)
					.refresh();
		}
	}

	/**
	 * Posted so the seek bar's setProgress runs after any pending layout.
	 */
	private void setSeekBarProgress(final VolumeSeekBar volumeSeekBar, final int progress) {
		volumeSeekBar.post(new Runnable() {
			@Override
			public void run() {
				volumeSeekBar.setProgress(progress);
			}
		});
	}

	/**
	 * The volume panel opens only after this reply; a failed send shows the error at once.
	 */
	private void requestAudioConfigVolume(DeviceBean deviceBean) {
		audioConfigRequestId = getRequestContext().devReqGetAudioConfigVolume(deviceBean.getDeviceID());
		if (audioConfigRequestId > 0) {
			showLoading("");
		} else {
			showTipsToast(appContext.getErrorMessage(audioConfigRequestId));
		}
	}

	/**
	 * Disabled shows the disabled image whatever active says; otherwise active chooses between the
	 * active and normal images.
	 */
	private void updateAdjustVolumeButton(boolean active, boolean enabled) {
		ImageView adjustVolumeButton = (ImageView) findViewById(R.id.preview_adjust_volume_btn);
		if (enabled) {
			ViewUtils.setImageResource(adjustVolumeButton, active ? R.drawable.volume_adjust_btn_active : R.drawable.volume_adjust_btn_nor);
		} else {
			ViewUtils.setImageResource(adjustVolumeButton, R.drawable.volume_adjust_btn_disable);
		}
	}

	/**
	 * Always leaves preset select mode; the flags choose whether to clear the list, close the add
	 * dialog and close a visible delete confirmation.
	 */
	private void dismissPresetDialogs(boolean cancelPresetAddition, boolean clearPresetList, boolean cancelDeletion) {
		PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
		if (fragment != null) {
			fragment.setSelectMode(false);
			if (clearPresetList) {
				fragment.clearPresets();
			}
		}
		SafeStateDialogFragment presetAddDialog = (PresetAddDialog) getSupportFragmentManager().findFragmentByTag(PresetAddDialog.TAG);
		if (presetAddDialog != null && cancelPresetAddition) {
			presetAddDialog.dismissSafely();
		}
		CustomLayoutDialog deletePresetDialog = (CustomLayoutDialog) getSupportFragmentManager().findFragmentByTag("delete_preset_confirm_dialog");
		if (deletePresetDialog != null && deletePresetDialog.isVisible() && cancelDeletion) {
			deletePresetDialog.dismissSafely();
		}
	}

	private boolean isFishCruiseSupported(int fishMode) {
		// Returns true for every mode, so cruise enablement depends only on the state passed by
		// callers.
		return true;
	}

	private void onChartClick() {
	}

	@Override
	protected void onDeviceEvent(String deviceId, int code) {
	}

	@Override
	protected void onChannelEvent(String deviceId, int code) {
	}

	/**
	 * Routes each asynchronous reply by its id: joystick replies first, then the stored request
	 * ids in turn. Non-zero param0 means failure, and param1 then carries the error code passed to
	 * getErrorMessage.
	 */
	class AppEventListener extends VideoPreviewBaseActivity.AppEventReceiver {
		AppEventListener() {
			super();
		}

		@Override
		public void onEventMainThread(VMSAppEvent.AppEvent event) {
			super.onEventMainThread(event);
			// Joystick replies are handled and removed here and then the method returns, so no
			// later branch sees them.
			if (pendingJoyStickCommands.containsKey(event.id)) {
				JoyStickCommand command = pendingJoyStickCommands.get(event.id);
				int window = -1;
				// Finds the first of 64 windows showing the command's device on its channel; if
				// none matches, no edge hint is drawn.
				for (int i = 0; i < 64; i++) {
					if (windowController.getDeviceId(i).equals(command.deviceId) && windowController.getChannelId(i) == command.channelId) {
						window = i;
						break;
					}
				}
				if (window >= 0) {
					JoyStick.JoyStickDirection direction = command.direction;
					// Success clears the motor edge hint for that direction; param0 -10 with
					// lparam -64304 sets it, and -10 with -64303 shows the error as a tip.
					if (event.param0 == 0) {
						cellViewManager.getCellView(getCellIndexForWindow(window)).setMotorEdgeHint(direction, false);
					} else if (event.param0 == -10 && event.lparam == -64304L) {
						cellViewManager.getCellView(getCellIndexForWindow(window)).setMotorEdgeHint(direction, true);
					} else if (event.param0 == -10 && event.lparam == -64303L) {
						showTips(appContext.getErrorMessage(event.param1), true);
					}
				}
				Logger.debug(TAG, new String(event.buffer));
				pendingJoyStickCommands.remove(Integer.valueOf(event.id));
				return;
			}
			if (presetAddRequestId == event.id) {
				dismissLoading();
				// The preset count is read before the list refreshes, for the limit check below.
				int oldPresetCount = getPresetList().size();
				if (event.param0 == 0) {
					PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
					if (fragment != null) {
						fragment.refreshPresets(true);
					}
					showTipsToast(getString(R.string.preview_preset_add_success));
				} else {
					// On failure with lparam -64306, tours are reloaded only if the list is below
					// 276 presets for PTZ or 8 otherwise.
					if (event.lparam == -64306L) {
						if (windowController.isDeviceSupportPTZ(getSelectedWindow())) {
							if (oldPresetCount < 276) {
								loadTourInfos();
							}
						} else if (oldPresetCount < 8) {
							loadTourInfos();
						}
					}
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
				// Orientation tracking, paused when the add was sent, resumes 200 ms after the
				// reply.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						orientationListener.enable();
					}
				}, 200L);
			} else if (event.id == settingRequestId) {
				dismissLoading();
				if (event.param0 == 0) {
					settingResponse = new String(event.buffer);
					VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
					// && binds tighter than ||, so fisheye counts only together with smart-message
					// push; passenger flow, greeter or motion sensitivity alone suffice. The
					// snapshot is taken only while status is 2.
					if ((windowController.isDeviceSupportPassengerFlow(getSelectedWindow())
							|| windowController.isDeviceSupportFisheye(getSelectedWindow())
							&& getCurrentDeviceBean().isSupportSmartMsgPushCapability()
							|| windowController.isDeviceSupportGreeter(getSelectedWindow())
							|| getCurrentDeviceBean().isSupportMotionDetSensibility())
							&& playerStatus.playerStatus == 2) {
						windowController.snapshotSetting(getSelectedWindow());
					}
				} else {
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
			} else if (event.id == startMicRequestId) {
				dismissLoading();
				if (event.param0 == 0) {
					// On a good reply the microphone starts in the device's current mode, and VAD
					// mode also sends operation 140.
					int voiceCallMode = windowController.getDeviceVoiceCallMode(getSelectedWindow());
					updateAudioModeUi(voiceCallMode);
					windowController.startMicrophone(getSelectedWindow());
					if (voiceCallMode == 1) {
						windowController.doOperation(new int[]{getSelectedWindow()}, 140);
					}
				} else {
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
			} else if (event.id == lensMaskRequestId) {
				dismissLoading();
				if (event.param0 != 0) {
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
			} else if (event.id == motorResetRequestId) {
				// Calibration ends on any reply, good or failed, so the fragment's resetting state
				// is always cleared.
				manualCalibrating = false;
				if (event.param0 == 0) {
					showTipsToast(getResources().getString(R.string.preview_motor_reset_success));
				} else {
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
				PreviewCloudFragment fragment = (PreviewCloudFragment) getSupportFragmentManager().findFragmentByTag(PreviewCloudFragment.TAG);
				if (fragment != null) {
					fragment.showResetting(false);
				}
			} else if (allPresetRequestId == event.id || tourInfoRequestId == event.id) {
				dismissLoading();
				if (event.param0 != 0) {
					showTipsToast(appContext.getErrorMessage(event.param1));
				} else {
					PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
					if (fragment != null) {
						fragment.refreshPresets(true);
					}
				}
			} else if (microphoneVolumeRequestId == event.id) {
				dismissLoading();
				if (event.param0 != 0) {
					showTipsToast(appContext.getErrorMessage(event.param1));
				} else {
					refreshVolumeSeekBars(getCurrentDeviceBean());
				}
			} else if (audioConfigRequestId == event.id) {
				dismissLoading();
				if (event.param0 == 0) {
					DeviceBean deviceBean = getCurrentDeviceBean();
					updateAdjustVolumeButton(true, true);
					updateVolumeAdjustUi(deviceBean);
					refreshVolumeSeekBars(deviceBean);
				} else {
					showTipsToast(appContext.getErrorMessage(event.param1));
					volumeAdjustShown = false;
					updateAdjustVolumeButton(false, true);
				}
			} else if (event.id == manualAlarmRequestId) {
				dismissLoading();
				// Stopping cancels the countdown, stores now as the end time and clears the UI.
				// Starting shows param1 seconds, stores now plus param1 and counts down param1
				// times 1000 ms: 60 gives an end 60 s away and a 60000 ms timer.
				if (event.param0 == 0) {
					if (manualAlarmRunning) {
						if (manualAlarmTimer != null) {
							manualAlarmTimer.cancel();
						}
						updateManualAlarmEndTime(System.currentTimeMillis() / 1000L);
						if (isLandscapeFlag()) {
							alarmCheckBoxLand.setChecked(false);
							alarmCountdownTv.setText("");
						} else {
							featureController.setFeatureCountdown(15, true, false, "").refresh();
						}
					} else {
						if (isLandscapeFlag()) {
							alarmCheckBoxLand.setChecked(true);
							alarmCountdownTv.setText(String.valueOf(event.param1));
						} else {
							featureController.setFeatureCountdown(15, true, true, String.valueOf(event.param1)).refresh();
						}
						updateManualAlarmEndTime(System.currentTimeMillis() / 1000L + event.param1);
						if (manualAlarmTimer != null) {
							startManualAlarmTimer((long) (event.param1 * 1000), 1000L);
						}
					}
					// The running flag flips only after a successful reply, matching the request
					// sent in toggleManualAlarm.
					manualAlarmRunning = !manualAlarmRunning;
				} else {
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
			} else if (presetModifyRequestId == event.id) {
				dismissLoading();
				if (event.param0 == 0) {
					// A rename refreshes the list without a loading indicator and leaves select
					// mode.
					PreviewPresetFragment fragment = (PreviewPresetFragment) getSupportFragmentManager().findFragmentByTag(PreviewPresetFragment.TAG);
					if (fragment != null) {
						fragment.refreshPresets(false);
						fragment.setSelectMode(false);
					}
				} else {
					showTipsToast(appContext.getErrorMessage(event.param1));
				}
			} else if (deviceDetailRequestId == event.id) {
				// Param0 of 0 counts as success; the pending device is cleared after the refresh
				// so a later request can be sent.
				refreshDeviceState(event.param0 == 0);
				requestedDeviceId = "";
			}
		}
	}

	/**
	 * Records what a joystick request was sent for, so its reply can be matched to a window and
	 * direction.
	 */
	private class JoyStickCommand {
		String deviceId;
		int channelId;
		JoyStick.JoyStickDirection direction;

		public JoyStickCommand(String deviceId, int channelId, JoyStick.JoyStickDirection direction) {
			this.deviceId = deviceId;
			this.channelId = channelId;
			this.direction = direction;
		}
	}

	/**
	 * Uses the state extra of headset broadcasts: 0 (unplugged) sends operation 143 and 1
	 * (plugged) sends 142 to the selected window; broadcasts without the extra are ignored.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.hasExtra("state")) {
				return;
			}
			if (intent.getIntExtra("state", 0) == 0) {
				windowController.doOperation(new int[]{getSelectedWindow()}, 143);
			} else if (intent.getIntExtra("state", 0) == 1) {
				windowController.doOperation(new int[]{getSelectedWindow()}, 142);
			}
		}
	}

	/**
	 * Enabled and selected flags for one button, both false unless a constructor sets them.
	 */
	class ButtonState {
		boolean enabled = false;
		boolean selected = false;

		public ButtonState(boolean enabled, boolean selected) {
			this.enabled = enabled;
			this.selected = selected;
		}

		public ButtonState() {
		}

		public ButtonState(boolean enabled) {
			this.enabled = enabled;
		}
	}
}
