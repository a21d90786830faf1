package com.jaltatia.vms.ui.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import base.library.util.ViewUtils;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.PtzZoomMultipleBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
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
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutViewHolder;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.common.ViewConvertListener;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;
import java.util.HashMap;
import java.util.List;

public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener, FeatureController.DrawListener,
        PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener, JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener,
        DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener,
        PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {

    /**
     * This holds the device, channel and joystick direction of one pending command.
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
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra is ignored. State 0 sends operation 143, state 1
            // sends 142, and any other value does nothing.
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
    private int deviceInfoRequestId;
    private ImageView playIconView;
    private int alarmRequestId;
    private TextView presetLabelView;
    private int tourInfosRequestId;
    private TextView presetNameView;
    private int audioConfigRequestId;
    private TextView alarmCountDownText;
    private int presetRequestId;
    private VolumeSeekBar speakerSeekBar;
    private int upgradeRequestId;
    private VolumeSeekBar microphoneSeekBar;
    private int mainWindowIndex;
    private PreviewInfoListCardLayout infoListCard;
    private View alarmLayout;
    private boolean volumeAdjusting;
    private GifDecodeThread gifDecodeThread;
    private UniqueDeque<GifDecodeBean> gifQueue;
    private PreviewStateHolder stateHolder;
    private String currentDeviceId;
    private HeadsetPlugReceiver headsetReceiver;
    private String presetPicture;
    private com.jaltatia.vms.common.CommonController commonController;
    private String presetName;
    private int displayMode;
    private ImageView motorIconView;
    private boolean alarmCountDownActive;
    private ImageView addPresetIv;
    private View audioLayout;
    private TPSettingCheckBox recordCheckBox;
    private View guideView;
    private TPSettingCheckBox snapshotCheckBox;
    private int lastTourIndex;
    private TPSettingCheckBox audioCheckBox;
    private String lastDeviceId;
    private TPSettingCheckBox motorCheckBox;
    private boolean audioConfigPending;
    private TPSettingCheckBox cruiseCheckBox;
    private MultipleZoomSeekBar zoomSeekBar;
    private TPSettingCheckBox coverCheckBox;
    private TextView switchZoomTextView;
    private TPSettingCheckBox chartCheckBox;
    private PtzZoomMultipleBean zoomMultipleBean;
    private TPSettingCheckBox focusingCheckBox;
    private boolean deviceSwitched;
    private HashMap<Integer, HandlerTask> pendingCommands = new HashMap<>();
    private boolean fisheyeHidden = false;
    private boolean deviceRequested = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 隐藏变焦倍数提示
    private Runnable hideZoomTextTask = new Runnable() {
        @Override
        public void run() {
            // Landscape has one shared zoom label. Portrait has a label inside each cell, so the
            // selected window's cell is looked up.
            if (PreviewLayout.this.isLandscape()) {
                // 8 is View.GONE, so the label is removed from layout as well as hidden.
                ViewUtils.setViewVisibility(8, new View[]{PreviewLayout.this.switchZoomTextView});
            } else {
                VideoPagerAdapter adapter = PreviewLayout.this.pagerAdapter;
                PreviewLayout layout = PreviewLayout.this;
                VideoCellView cell = adapter.getCell(layout.getCellIndex(layout.getSelectedWindowIndex()));
                // The cell can be null when the selected window has no bound cell. In that case
                // there is nothing to hide.
                if (cell != null) {
                    ViewUtils.setViewVisibility(8, new View[]{cell.getSwitchZoomScaleTv()});
                }
            }
        }
    };

    public PreviewLayout(Context context) {
        super(context);
    }

    private PresetAddDialog getPresetAddDialog() {
        // This returns null when no dialog with that tag is showing, or when the tagged fragment
        // is some other type.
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
        // This returns the seconds left until the manual alarm countdown ends, and goes negative
        // once the end time has passed.
        long endTime;
        long remainCountDownTime;
        int index = windowController.getSelectedWindow();
        endTime = appContext.AppConfigGetManualAlarmCountDownEndTime(windowController.getDeviceId(index));
        // The stored end time is in seconds, so the millisecond clock is divided by 1000 and the
        // fraction is dropped. For example, an end time of 5090 and a clock of 5,000,999 ms give
        // 5090 - 5000 = 90.
        remainCountDownTime = endTime - System.currentTimeMillis() / 1000L;
        return remainCountDownTime; // 手动报警结束时间与当前时间的时间差
    }

    private void getTourInfosFromDevice() {
        // A negative request id is an error code and is turned into a toast. Otherwise loading
        // stays visible until the response arrives.
        this.tourInfosRequestId = getDevContext().devReqLoadTourInfos(windowController.getDeviceId(getSelectedWindowIndex()), windowController.getChannelId(getSelectedWindowIndex()));
        int requestId = this.tourInfosRequestId;
        if (requestId < 0) {
            showToast(appContext.getErrorMessage(requestId));
        } else {
            showLoading((String) null);
        }
    }

    /**
     * The zoom bean is looked up by the selected window's device, not by channel.
     */
    private PtzZoomMultipleBean getZoomMultipleBean() {
        return appContext.devGetPtzZoomMultipleBean(windowController.getDeviceId(getSelectedWindowIndex()));
    }

    @Override
    protected VMSAppEvent.AppEventHandler getAppHandler() {
        // The handler is created lazily on first use and the same instance is returned afterwards.
        if (appEventHandler == null) {
            appEventHandler = new PreviewAppEventHandler();
        }
        return appEventHandler;
    }

    /**
     * Presets are read for the selected window's device and channel. The fisheye flag changes
     * which preset set is returned.
     */
    public List<PresetBean> getPresetList() {
        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());
        int channelId = windowController.getChannelId(getSelectedWindowIndex());
        boolean deviceSupportFisheye = windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        return getDevContext().devOnGetAllPreset(deviceId, channelId, deviceSupportFisheye);
    }

    @Override
    public void onClick(View view) {
        int selectedWindowIndex = getSelectedWindowIndex();
        String deviceId = windowController.getDeviceId(selectedWindowIndex);
        int channelId = windowController.getChannelId(selectedWindowIndex);
        // This is looked up once before the switch because several cases use it. It is null when
        // the preset tab fragment has not been created, and every use checks for that.
        PreviewPresetFragment presetFragment = (PreviewPresetFragment) getFragmentHost(this).getHostFragmentManager()
                .findFragmentByTag(getMotorTabTag(1));
        VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(selectedWindowIndex, false);
        int id = view.getId();
        switch (id) {
            case com.jaltatia.vms.R.id.feature_controller_alarm_at_more_iv_land:
            case com.jaltatia.vms.R.id.feature_controller_alarm_iv_land:
                handleAlarmClick();
                break;
            case com.jaltatia.vms.R.id.preview_adjust_volume_btn:
                {
                    // XOR with true flips the flag. The new value decides whether to open or close
                    // the volume layout.
                    volumeAdjusting ^= true;
                    DeviceBean bean = getSelectedDevice();
                    if (volumeAdjusting) {
                        showVolumeAdjustLayout(bean);
                        break;
                    }
                    // When closing, the adjust state is updated before the layout is hidden.
                    updateVolumeAdjustState(false, true);
                    hideVolumeAdjustLayout(bean);
                    break;
                }
            case com.jaltatia.vms.R.id.preview_audio_pack_up_iv:
                switchPanel(0);
                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                break;
            case com.jaltatia.vms.R.id.preview_focusing_container:
            case com.jaltatia.vms.R.id.preview_focusing_pack_up_iv:
                switchPanel(0);
                break;
            case com.jaltatia.vms.R.id.preview_goto_monitor_list_view:
                // The region values are copied from the producer before switching pages.
                regionFrom = PreviewProducer.Companion.getInstance().getRegionFrom();
                vmsRegion = PreviewProducer.Companion.getInstance().getVmsRegion();
                switchToPage(6);
                break;
            case com.jaltatia.vms.R.id.preview_goto_playback_layout:
                // Skipped when the selected index is -1.
                if (selectedWindowIndex != -1) {
                    gotoPlayback();
                }
                break;
            case com.jaltatia.vms.R.id.preview_guide_add_device_shadow_layout:
                dismissGuide("spk_preview_add_device_guide", true, new View[]{view});
                // Each guide dismissal advances to the next guide only when the current step is
                // finished and another guide remains.
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_guide_add_preset_layout:
                ViewUtils.setViewVisibility(8, new View[]{view});
                break;
            case com.jaltatia.vms.R.id.preview_guide_fish_gesture_known_tv:
                dismissGuide("spk_preview_fish_gesture_guide", true, new View[]{fishGestureGuideView});
                break;
            case com.jaltatia.vms.R.id.preview_guide_known_tv:
                // Closing the fisheye guide hides its overlay and two extra hint views, then
                // chains straight into the fisheye gesture guide.
                dismissGuide("spk_preview_fish_guide", true,
                        new View[]{fishGuideView, findViewById(com.jaltatia.vms.R.id.preview_guide_one_screen_icon_iv),
                        findViewById(com.jaltatia.vms.R.id.preview_guide_switch_window_text_iv)});
                showGuide("spk_preview_fish_gesture_guide", new View[]{fishGestureGuideView});
                break;
            case com.jaltatia.vms.R.id.preview_guide_scroll_page_shadow_layout:
                dismissGuide("spk_preview_scroll_page_guide", true, new View[]{view});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_guide_switch_window_shadow_layout:
                dismissGuide("spk_preview_switch_window_guide", true,
                        new View[]{view, findViewById(com.jaltatia.vms.R.id.preview_guide_switch_window_layout)});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_motor_add_preset_iv:
                {
                    String defaultName = getResources().getString(com.jaltatia.vms.R.string.dialog_preset_name);
                    // The dialog is shown before the snapshot below is taken, so the snapshot is
                    // captured for a dialog that is already open.
                    PresetAddDialog.newInstance(getResString(com.jaltatia.vms.R.string.preview_preset_add_tips_title), deviceId,
                            selectedWindowIndex, channelId, defaultName, windowController.isDeviceSupportFisheye(getSelectedWindowIndex()))
                            .setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                        @Override
                        public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                            PresetAddDialog presetAddDialog = (PresetAddDialog) dialog;
                            // The name and picture are kept in fields before addPreset runs, so
                            // they are still available once the request is answered.
                            PreviewLayout.this.presetPicture = presetAddDialog.getPresetPicture();
                            PreviewLayout.this.presetName = presetAddDialog.getPresetName();
                            // The device and channel come back from the dialog, not from the
                            // locals captured at click time. The preset goes to the window the
                            // dialog was opened for, even if the selection has changed since.
                            PreviewLayout.this.addPreset(presetAddDialog.getPresetDeviceId(), presetAddDialog.getPresetName(),
                                    presetAddDialog.getPresetPicture(), presetAddDialog.getPresetChannelId());
                        }
                    }).show(getSupportFragmentManager(), PresetAddDialog.TAG);
                    // Fisheye devices use their own preset snapshot path. Exactly one of the two
                    // snapshots is taken.
                    if (windowController.isDeviceSupportFisheye(selectedWindowIndex)) {
                        windowController.snapshotFishEyePreset(selectedWindowIndex);
                        break;
                    }
                    windowController.snapshotPreset(selectedWindowIndex);
                    break;
                }
            case com.jaltatia.vms.R.id.preview_motor_pack_up_iv:
                switchPanel(0);
                break;
            case com.jaltatia.vms.R.id.preview_motor_reset_iv:
                onMotorReset();
                break;
            case com.jaltatia.vms.R.id.preview_motor_tab_cloud_layout:
                if (currentMotorTab != 0) {
                    switchMotorTab(0, true);
                }
                break;
            case com.jaltatia.vms.R.id.preview_motor_tab_cruise_layout:
                if (currentMotorTab != 5) {
                    switchMotorTab(5, true);
                }
                break;
            case com.jaltatia.vms.R.id.preview_motor_tab_preset_layout:
                if (currentMotorTab != 1) {
                    switchMotorTab(1, true);
                }
                break;
            case com.jaltatia.vms.R.id.preview_preset_rename:
                renamePreset(presetFragment != null ? presetFragment.getSelectedPreset() : null);
                break;
            case com.jaltatia.vms.R.id.preview_tool_list_guide_layout:
                dismissGuide("spk_preview_scrollbar_guide", true, new View[]{view});
                if (isGuideStepFinished() && hasNextGuide()) {
                    featureController.showNextGuide();
                }
                break;
            case com.jaltatia.vms.R.id.preview_vad_iv:
                // The panel is closed first, then three operations are sent in a fixed order: 141,
                // 45 with 100, then 139.
                switchPanel(0);
                windowController.doOperation(new int[]{selectedWindowIndex}, 141);
                windowController.doOperation(new int[]{selectedWindowIndex}, 45, 100, -1, -1L);
                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                break;
            case com.jaltatia.vms.R.id.tab_bar_play_iv:
                if (windowController.isWindowOccupied(selectedWindowIndex)) {
                    // Only player status 2 and 3 act on a click. Status 2 sends operation 1 and
                    // then 139. Status 3 sends operation 2. Any other status, or an empty window,
                    // does nothing.
                    int status = playerStatus.playerStatus;
                    if (2 == status) {
                        windowController.doOperation(new int[]{selectedWindowIndex}, 1);
                        windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                        // This is the same setCruise(1) call the cruise button makes while
                        // cruising. After pausing, a running cruise is ended through it.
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
                    float volume = windowController.getPlayerStatus(selectedWindowIndex, false).playVolume;
                    // This toggles between silent and a fixed level: a volume of exactly 0 sets
                    // level 10, and any positive volume sets 0. A negative volume is left alone.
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
                switchPanel(6);
                break;
            default:
                switch (id) {
                    case com.jaltatia.vms.R.id.feature_controller_audio_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_audio_iv_land:
                        handleAudioClick();
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_chart_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_chart_iv_land:
                        handleChartClick();
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_cover_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_cover_iv_land:
                        lensMaskRequestId = getDevContext()
                                .devReqSetLensMask(deviceId, windowController.getChannelId(getSelectedWindowIndex()),
                                !playerStatus.lensMaskEnabled);
                        // The loading text is chosen from the mask state before the request.
                        // Loading is shown only for a positive request id; zero or a negative id
                        // shows nothing here.
                        if (lensMaskRequestId > 0) {
                            showLoading(getResString(playerStatus.lensMaskEnabled ? com.jaltatia.vms.R.string.preview_disable_lens_mask_loading
                                    : com.jaltatia.vms.R.string.preview_enable_lens_mask_loading));
                        }
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_cruise_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_cruise_iv_land:
                        if (windowController.isWindowOccupied(selectedWindowIndex)) {
                            // A cruising window gets setCruise(1) and any other gets setCruise(0).
                            // An empty window gets neither.
                            if (playerStatus.isCruising) {
                                setCruise(1);
                            } else {
                                setCruise(0);
                            }
                        }
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_focusing_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_focusing_iv_land:
                        switchPanel(7);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_more_iv_land:
                        switchPanel(5);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_motor_at_more_iv_land:
                    case com.jaltatia.vms.R.id.feature_controller_motor_iv_land:
                        switchPanel(2);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_record_iv_land:
                        // Record status 1 sends operation 8 and any other status sends 7, so the
                        // button alternates between the two.
                        if (playerStatus.recordStatus == 1) {
                            windowController.doOperation(new int[]{selectedWindowIndex}, 8);
                            break;
                        }
                        windowController.doOperation(new int[]{selectedWindowIndex}, 7);
                        break;
                    case com.jaltatia.vms.R.id.feature_controller_snapshot_iv_land:
                        {
                            // The shutter sound plays before the snapshot request is issued.
                            soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
                            windowController.snapshotNormal(selectedWindowIndex);
                            break;
                        }
                    default:
                        switch (id) {
                            case com.jaltatia.vms.R.id.preview_preset_complete:
                                setPresetEditMode(false);
                                if (presetFragment != null) {
                                    presetFragment.exitEditMode();
                                }
                                break;
                            case com.jaltatia.vms.R.id.preview_preset_delete:
                                // The confirm dialog is only offered while the preset fragment
                                // exists. The confirm listener then deletes through that same
                                // fragment instance.
                                if (presetFragment != null) {
                                    PreviewTabHolder.disable();
                                    CustomLayoutDialog dialog = CustomLayoutDialog.newInstance();
                                    dialog.setLayoutId(com.jaltatia.vms.R.layout.preview_delete_preset_confirm)
                                            .setConvertListener(new ViewConvertListener() {
                                        @Override
                                        public void convertView(CustomLayoutViewHolder holder, BaseCustomLayoutDialog baseDialog) {
                                            // The selected count is read when the dialog view is
                                            // built, so it reflects the selection at that moment.
                                            holder.setText(com.jaltatia.vms.R.id.preview_delete_confirm_tv,
                                                    PreviewLayout.this.getResources()
                                                    .getString(com.jaltatia.vms.R.string.preview_delete_preset_confirm,
                                                    Integer.valueOf(presetFragment.getSelectedCount())));
                                            holder.setOnClickListener(com.jaltatia.vms.R.id.preview_delete_confirm_layout,
                                                    new View.OnClickListener() {
                                                @Override
                                                public void onClick(View confirmView) {
                                                    // Deletion runs before the dialog is dismissed, and
                                                    // only from the confirm layout. Any other way of
                                                    // closing the dialog deletes nothing.
                                                    presetFragment.deletePresets();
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
                                            if (windowController.getDeviceVoiceCallMode(selectedWindowIndex) == 1) {
                                                voiceCallMode = 1;
                                            } else {
                                                voiceCallMode = 0;
                                            }
                                            // Leaving mode 1 sends operation 141 before 139.
                                            // Leaving any other mode sends only 139.
                                            if (voiceCallMode != 0) {
                                                windowController.doOperation(new int[]{selectedWindowIndex}, 141);
                                                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                                            } else {
                                                windowController.doOperation(new int[]{selectedWindowIndex}, 139);
                                            }
                                            // 在两种对讲模式间切换
                                            int newMode = voiceCallMode ^ 1;
                                            // If the device rejects the new mode, the operations
                                            // above have already been sent. Only the mode view,
                                            // the microphone restart and operation 140 are
                                            // skipped.
                                            if (getDevContext().devSetVoiceCallMode(deviceId, newMode) < 0) {
                                                showToast(getResString(com.jaltatia.vms.R.string.audio_switch_failure));
                                                break;
                                            }
                                            updateAudioModeView(newMode);
                                            windowController.startMicrophone(getSelectedWindowIndex());
                                            // Operation 140 is sent only after switching into mode
                                            // 1, and only after the microphone has been restarted.
                                            if (newMode == 1) {
                                                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 140);
                                            }
                                            break;
                                        }
                                    case com.jaltatia.vms.R.id.preview_switch_to_port_iv:
                                        // 1 and 0 are the platform's portrait and landscape
                                        // orientation values.
                                        setRequestedOrientation(1);
                                        break;
                                    default:
                                        switch (id) {
                                            case com.jaltatia.vms.R.id.tab_bar_switch_orientation_iv:
                                                setRequestedOrientation(0);
                                                break;
                                            case com.jaltatia.vms.R.id.tab_bar_switch_quality_iv:
                                                {
                                                    VMSAppConstants.PlayerAllStatus currentStatus = windowController.getPlayerStatus(selectedWindowIndex,
                                                            false);
                                                    int quality;
                                                    // Stepping down to quality 1 needs minorStream
                                                    // support and a current quality of 0. Every other
                                                    // case falls back to 0. So a device without
                                                    // minorStream always requests 0, even when it is
                                                    // already at 0.
                                                    if (isStreamSupported("minorStream") && currentStatus.quality == 0) {
                                                        showSwitchTip(getResString(com.jaltatia.vms.R.string.preview_quality_to_fluency), 2000);
                                                        quality = 1;
                                                    } else {
                                                        // The tip for going back to 0 only appears when
                                                        // majorStream is supported and the current quality
                                                        // is 1. The request for 0 is sent either way.
                                                        if (isStreamSupported("majorStream") && currentStatus.quality == 1) {
                                                            showSwitchTip(getResString(com.jaltatia.vms.R.string.preview_quality_to_clear), 2000);
                                                        }
                                                        quality = 0;
                                                    }
                                                    // This sends exactly one quality request per click,
                                                    // whichever branch picked the value.
                                                    windowController.doOperation(new int[]{selectedWindowIndex}, 6, quality, -1, -1L, null);
                                                    break;
                                                }
                                            default:
                                                switch (id) {
                                                    case com.jaltatia.vms.R.id.tab_bar_switch_window_iv:
                                                    case com.jaltatia.vms.R.id.tab_bar_switch_window_tv:
                                                        windowSwitchButton.toggle();
                                                        // isMultiWindow is flipped first, and the grid below
                                                        // follows its new value.
                                                        setMultiWindow(!isMultiWindow);
                                                        if (!isMultiWindow) {
                                                            // Single-window mode sizes the grid to the device's
                                                            // valid channel count in single-device mode, and to
                                                            // 64 otherwise. Multi-window always uses 64 cells in
                                                            // a 2×2 layout.
                                                            if (isSingleDeviceMode()) {
                                                                setVideoGridSpec(windowController.getValidChannelNum(singleDeviceId), 1, 1, true);
                                                            } else {
                                                                setVideoGridSpec(64, 1, 1, true);
                                                            }
                                                        } else {
                                                            setVideoGridSpec(64, 2, 2, true);
                                                            // The add-device guide can only appear when entering
                                                            // multi-window mode.
                                                            if (isAddDeviceGuideEnabled()) {
                                                                showGuide("spk_preview_add_device_guide", new View[]{addDeviceGuideView});
                                                            }
                                                        }
                                                        // The page indicator is only refreshed outside full
                                                        // screen.
                                                        if (!isInFullScreen()) {
                                                            refreshPageIndicator();
                                                        }
                                                        break;
                                                    default:
                                                        switch (id) {
                                                            case com.jaltatia.vms.R.id.video_indicator_next_page_iv:
                                                                // The page only moves inside [0, pageCount - 1].
                                                                // With 4 pages, a next click on page 3 or a previous
                                                                // click on page 0 does nothing.
                                                                if (currentPage < pagerAdapter.getPageCount() - 1) {
                                                                    viewPager.setCurrentItem(currentPage + 1);
                                                                }
                                                                break;
                                                            case com.jaltatia.vms.R.id.video_indicator_previous_page_iv:
                                                                {
                                                                    int page = currentPage;
                                                                    if (page > 0) {
                                                                        viewPager.setCurrentItem(page - 1);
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
        // A second switch on the same id runs after the action has been handled. Only these
        // controls restart the bar hide timer, and all other clicks leave it running.
        switch (view.getId()) {
            case com.jaltatia.vms.R.id.feature_controller_record_iv_land:
            case com.jaltatia.vms.R.id.feature_controller_snapshot_iv_land:
            case com.jaltatia.vms.R.id.tab_bar_play_iv:
            case com.jaltatia.vms.R.id.tab_bar_sound_iv:
            case com.jaltatia.vms.R.id.tab_bar_switch_quality_iv:
            case com.jaltatia.vms.R.id.tab_bar_switch_window_iv:
            case com.jaltatia.vms.R.id.title_bar_fish_layout:
                restartHideBarTimer();
                break;
            default:
                break;
        }
        view.getId();
    }
}
