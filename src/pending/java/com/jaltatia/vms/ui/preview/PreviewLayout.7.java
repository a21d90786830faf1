package com.jaltatia.vms.ui.preview;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import com.jaltatia.foundation.dialog.SafeStateDialogFragment;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.MonitorDeviceBean;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.PtzZoomMultipleBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.preview.listinfocard.PreviewInfoListCardLayout;
import com.jaltatia.vms.util.PermissionUtils;

import java.util.HashMap;
import java.util.List;

public class PreviewLayout extends VideoLayout implements FeatureController.FeatureClickListener,
        FeatureController.DrawListener, PreviewPresetFragment.PresetSelectListener, TouchButton.TouchButtonListener,
        JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener,
        DialogInterface.OnDismissListener, PermissionUtils.PermissionListener, GifDecodeListener, PreviewEventListener,
        PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {
    public static final String TAG = PreviewLayout.class.getSimpleName();

    // landscape feature controller views
    private TPSettingCheckBox alarmCheckBox;
    private View alarmLayout;
    private int switchZoomRequestId;
    private ImageView cloudButton;
    private ImageView chartButton;
    private PreviewMonitorAdapter adapter;
    private ImageView focusButton;
    private TextView alarmCountDownText;
    private AutoScrollView scrollView;
    private List<MonitorDeviceBean> monitorDevices;
    private View cloudTabLayout;
    private View cruiseTabLayout;
    private ImageView addPresetIv;
    private int lensMaskRequestId;
    private ImageView audioIconView;
    private int calibrateResultCode;
    private int deviceRequestId;
    private int modifyPresetRequestId;
    private VolumeSeekBar microphoneSeekBar;
    private VolumeSeekBar speakerSeekBar;
    private PreviewInfoListCardLayout infoListCard;
    private boolean audioConfigPending;
    private int detailsRequestResult;
    private String currentDeviceId;
    private TPSettingCheckBox cruiseCheckBox;
    private TPSettingCheckBox coverCheckBox;
    private PtzZoomMultipleBean zoomMultipleBean;
    private TPSettingCheckBox audioCheckBox;
    // motor requests by request id
    private HashMap<Integer, HandlerTask> pendingCommands = new HashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One queued motor command: the device, channel and direction it was sent for.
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

    private void bindLandscapeViews(boolean isFromLandscape) {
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
                alarmCheckBox = (TPSettingCheckBox) findViewById(R.id.feature_controller_alarm_at_more_iv_land);
                alarmCountDownText = (TextView) findViewById(R.id.feature_controller_alarm_countdown_time_at_more_tv_land);
            }
            if (chartCheckBox.getVisibility() == View.VISIBLE) {
                chartButton = (ImageView) chartCheckBox;
            }
            if (focusCheckBox.getVisibility() == View.VISIBLE) {
                focusButton = (ImageView) focusCheckBox;
            }
        } else {
            cloudButton = (ImageView) findViewById(R.id.feature_controller_motor_iv_land);
            cruiseCheckBox = (TPSettingCheckBox) findViewById(R.id.feature_controller_cruise_iv_land);
            audioCheckBox = (TPSettingCheckBox) findViewById(R.id.feature_controller_audio_iv_land);
            coverCheckBox = (TPSettingCheckBox) findViewById(R.id.feature_controller_cover_iv_land);
            alarmLayout = findViewById(R.id.feature_controller_alarm_layout_land);
            alarmCheckBox = (TPSettingCheckBox) findViewById(R.id.feature_controller_alarm_iv_land);
            alarmCountDownText = (TextView) findViewById(R.id.feature_controller_alarm_countdown_time_tv_land);
            chartButton = (ImageView) findViewById(R.id.feature_controller_chart_iv_land);
            focusButton = (ImageView) findViewById(R.id.feature_controller_focusing_iv_land);
        }

        // The alarm visibility is applied to whichever checkbox was bound above, so it must run
        // after the binding.
        if (isFeatureSupported("oneButtonAlarm")) {
            alarmCheckBox.setVisibility(View.VISIBLE);
        } else {
            alarmCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongPress(JoyStick.JoyStickDirection direction) {
        Logger.debug(TAG, "onLongPress: direction = " + direction);
        // dragStop is passed as true here, so a long press does nothing on PTZ devices and moves
        // non-PTZ devices by one step.
        sendMotorCommand(direction, true);
    }

    @Override
    protected void onCellFocusLost(VideoCellView cell) {
        super.onCellFocusLost(cell);
        // The seek bar is updated only in landscape, but the cell's own zoom bar is always hidden.
        if (DisplayUtils.isLandscape(getContext())) {
            updateZoomSeekBar(false);
        }
        cell.setZoomBarVisible(false, null);
        showZoomSeekBar(false, cell.getMultipleZoomSeekBar());
    }

    @Override
    protected PreviewOrganizationTreeFragment createOrganizationFragment() {
        PreviewOrganizationTreeFragment result = PreviewOrganizationTreeFragment.newInstance(region, pageMode);
        result.setClickInterface(this);
        return result;
    }

    private void applyTourIconState(int visibility, float alpha) {
        boolean hasTourFunction = windowController.isDeviceSupportScanTour(getSelectedWindowIndex()) || windowController.isDeviceSupportMultiPointTour(getSelectedWindowIndex());
        boolean showCloudFisheyeControlLayout = !windowController.isDeviceSupportFisheye(getSelectedWindowIndex());
        boolean showPathTourCheckBox = windowController.isDeviceSupportPathTour(getSelectedWindowIndex());

        cruiseTabLayout.setAlpha(alpha);
        cloudTabLayout.setAlpha(alpha);
        audioIconView.setAlpha(alpha);
        addPresetIv.setAlpha(alpha);
        // Alpha changes apply to all four views. Visibility changes apply to the cloud tab only
        // for non-fisheye devices, and to the cruise tab only when some tour is supported, so
        // those tabs otherwise keep their current visibility.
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
        windowController.updateTimeLimit(getSelectedWindowIndex());
        calibrateResultCode = getDevContext().devReqManualCalibrate(windowController.getDeviceId(getSelectedWindowIndex()));
        // A positive value is a request id. Anything else is an error code, which is turned into a
        // toast.
        if (calibrateResultCode > 0) {
            isMotorResetting = true;
            // In landscape the reset icon is swapped for the resetting icon. In portrait the cloud
            // fragment shows the state, and nothing is shown if that fragment is not attached.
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
        Logger.info(TAG, "### onActivityResult");

        switch (requestCode) {
            case 302: {
                //组织树选定的设备或者目录传回
                if (resultCode == 1) {
                    // A missing extra gives -1, which matches neither page mode, so nothing is
                    // switched.
                    pageMode = data.getIntExtra("extra_region_from", -1);
                    if (pageMode == 1) {
                        region = (VMSRegion) data.getParcelableExtra("extra_region_node");
                        switchSubPage(6);
                    } else if (pageMode == 0 && scrollView != null) {
                        removeAllFragments();

                        String deviceID = data.getStringExtra("extra_device_id");
                        bindDevice(deviceID, true);
                        searchInputText = data.getStringExtra("search_input_text");

                        switchSubPage(7);
                    }
                }
                break;
            }
            case 800:
                if (resultCode == 1) {
                    // The window configuration is reloaded from the database only when the
                    // returning page reports share_start_back.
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
                // The info card is reloaded whatever the result code is.
                if (this.infoListCard != null) {
                    this.infoListCard.reload();
                    this.infoListCard.refreshLayout();
                }
                break;
            default:
                break;
        }
    }

    private boolean requestDeviceInfo(String deviceId) {
        // Returns true whenever the device's info is not loaded yet, whether a request is started,
        // already pending or fails. It returns false only when the info is already present.
        if (!appContext.getDevContext().devHasGetDeviceInfo(deviceId)) {
            // a request for this device is already running
            if (deviceId.equals(currentDeviceId)) {
                return true;
            }
            // The id is recorded before the request is sent. A failed request for the same id is
            // therefore not retried until another device has been requested.
            currentDeviceId = deviceId;
            Logger.verbose(TAG, "get device details: " + deviceId);
            detailsRequestResult = appContext.getDevContext().devReqGetDeviceDetails(deviceId);
            // A result of 0 or less means no request was sent, and the window is refreshed with
            // false.
            if (detailsRequestResult <= 0) {
                refreshWindow(false);
            }
            return true;
        }
        return false;
    }

    private void updateVolumeProgress(DeviceBean bean) {
        // Volumes are shown as whole numbers with a percent sign; for example, 60 becomes "60%".
        setVolumeProgress(this.microphoneSeekBar, bean.getMicrophoneVolume());
        ((TextView) findViewById(R.id.preview_microphone_volume_progress_tv))
                .setText(String.valueOf(bean.getMicrophoneVolume()).concat("%"));
        setVolumeProgress(this.speakerSeekBar, bean.getSpeakerVolume());
        ((TextView) findViewById(R.id.preview_speaker_volume_progress_tv))
                .setText(String.valueOf(bean.getSpeakerVolume()).concat("%"));
    }

    private void switchZoom(float zoom) {
        switchZoomRequestId = appContext.devReqPtzSwitchZoom(windowController.getDeviceId(getSelectedWindowIndex()), zoom);
        // A request id of 0 or less means the request was not sent. The bean is then resynced so
        // the seek bar does not show a zoom the device never received.
        if (switchZoomRequestId <= 0 && windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
            zoomMultipleBean = getZoomMultipleBean();
            refreshZoomSeekBar();
        }
    }

    @Override
    public void onLongPressUp(JoyStick.JoyStickDirection direction) {
        Logger.debug(TAG, "onLongPressUp: direction = " + direction);
        // A long press ends by dropping the queued motor tasks rather than by sending a stop
        // request.
        cancelHandlerTasks();
    }

    public void applyPresetDisplay(PresetBean bean) {
        windowController.setDisplayParams(getSelectedWindowIndex(), bean.getmDisplayMode(),
                bean.getmDisplayParams());
    }

    private void updatePreviewStatus(int windowIndex, boolean previewing, VMSAppConstants.PlayerAllStatus status) {
        String deviceId = windowController.getDeviceId(windowIndex);
        if (previewing) {
            // Player statuses 1 to 3 count as previewing and record the device under its window
            // index. Any other status removes the entry. Nothing changes when previewing is false.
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
            // The organization tree is refreshed only if its fragment is currently attached.
            PreviewOrganizationTreeFragment fragment = (PreviewOrganizationTreeFragment) getHostActivity(this).getSupportFragmentManager().findFragmentByTag(getFragmentTag(6));
            if (fragment != null) {
                fragment.refreshPreviewingDevices();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        MonitorDeviceBean bean = this.monitorDevices.get(position);
        bindDevice(bean.getDeviceID(), false);
        // The cover is read again after binding, so the list item shows the device's current
        // cover.
        bean.setDeviceCover(appContext.getDevContext().devGetCoverUri(bean.getDeviceID()));
        this.monitorDevices.set(position, bean);
        // The payload lets the adapter rebind only the changed part of the item instead of the
        // whole row.
        this.adapter.notifyItemChanged(position, "item_changed_payloads");
    }

    @Override
    protected Fragment createCruiseFragment() {
        // Returns null for devices without path tour support, so callers must handle a missing
        // cruise page.
        if (windowController.isDeviceSupportPathTour(getSelectedWindowIndex())) {
            PreviewMotorPTZCruiseFragment fragment = PreviewMotorPTZCruiseFragment.newInstance(windowController.getDeviceId(getSelectedWindowIndex()),
                    windowController.getChannelId(getSelectedWindowIndex()));
            fragment.setPreviewLayout(this);
            return fragment;
        }
        return null;
    }

    private void updateVolumeAdjustButton(boolean start, boolean enabled) {
        ImageView volumeAdjustButton = (ImageView) findViewById(R.id.preview_adjust_volume_btn);
        // When the button is disabled, the disabled image is shown regardless of start.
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
        // Page mode 1 with a region matches the region branch of result 302.
        pageMode = 1;
        this.region = region;
        switchSubPage(6);
    }

    private void updateVolumeLayout(DeviceBean bean) {
        // only one of the two volume rows is shown
        if (bean.isSupportMicrophoneVolume() ^ bean.isSupportSpeakerVolume()) {
            findViewById(R.id.preview_volume_adjust_layout).getLayoutParams().height
                                                         = DisplayUtils.dpToPx(72, getContext());
        }
        ViewUtils.setVisibility(bean.isSupportMicrophoneVolume() ? View.VISIBLE : View.GONE,
                            new View[]{findViewById(R.id.volume_adjust_microphone_layout)});
        ViewUtils.setVisibility(bean.isSupportSpeakerVolume() ? View.VISIBLE : View.GONE,
                            new View[]{findViewById(R.id.volume_adjust_speaker_layout)});

        // A pending audio configuration keeps the panel open; otherwise it is animated out.
        if (this.audioConfigPending) {
            showVolumeAdjustLayout();
        } else {
            animateVolumeAdjustOut();
        }
    }

    private void sendMotorCommand(JoyStick.JoyStickDirection direction, boolean dragStop) {
        boolean isPTZDevice = windowController.isDeviceSupportPTZ(getSelectedWindowIndex());
        // On PTZ devices a press with dragStop set sends nothing, so a long press does not move
        // them.
        if (isPTZDevice && dragStop) {
            return;
        }
        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());
        int moveByStep = 0;
        int requestId = -1;
        // Only PTZ devices and non-PTZ presses with dragStop set move by one step. Any other press
        // moves by a fixed offset of 10 on one axis.
        if (isPTZDevice || dragStop) {
            moveByStep = 1;
        }
        windowController.updateTimeLimit(getSelectedWindowIndex());
        switch (direction) {
            case UP:
                if (moveByStep != 0) {
                    // Step directions are angles counted from the right: 0 is right, 90 up, 180
                    // left and 270 down.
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
        // Any request id of 0 or more is stored, keyed by that id, with channel 0 whatever the
        // window's channel is.
        if (requestId >= 0) {
            HandlerTask task = new HandlerTask(deviceId, 0, direction);
            this.pendingCommands.put(requestId, task);
        }
    }

    @Override
    protected PreviewPresetFragment createPresetFragment() {
        PreviewPresetFragment fragment = PreviewPresetFragment.newInstance(windowController.getDeviceId(getSelectedWindowIndex()), windowController.getChannelId(getSelectedWindowIndex()),
                windowController.isDeviceSupportPTZ(getSelectedWindowIndex()), windowController.isDeviceSupportFisheye(getSelectedWindowIndex()));
        fragment.setSelectListener((PreviewPresetFragment.PresetSelectListener) this);
        fragment.setHostView((View) this);
        return fragment;
    }

    @Override
    public void onZoomSettled(int dev_id, float zoomLevel) {
        // The zoom text is hidden 1.5 seconds after the zoom settles, and the time limit is
        // renewed along with it.
        mainHandler.postDelayed(hideZoomTextTask, 1500L);
        handleZoomMultiple(zoomLevel);
        windowController.updateTimeLimit(getSelectedWindowIndex());
    }

    private void handleZoomMultiple(float newZoomMultiple) {
        // The previous multiple must be read before the bean is replaced below, because every
        // branch compares the old and new multiples.
        float oldZoomMultiple = zoomMultipleBean.getZoomMultiple();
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
            // Moving from above the optical maximum back into range sends the window operation
            // before the optical switch is requested.
            sendWindowOperation();
            switchZoom(newZoomMultiple);
        } else {
            switchZoom(newZoomMultiple);
        }
    }

    @Override
    public void onShortPressUp(JoyStick.JoyStickDirection direction) {
        Logger.debug(TAG, "onShortPressUp: direction = " + direction);
        // Only PTZ devices get an explicit stop when a short press ends.
        if (windowController.isDeviceSupportPTZ(getSelectedWindowIndex())) {
            getDevContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindowIndex()));
        }
    }

    public void showPresetDialog(PresetBean bean) {
        // A null bean opens the dialog with an empty name. Confirming then sends no request and
        // only shows the failure text.
        String oldData = bean != null ? bean.getName() : "";
        final CommonWithPicEditTextDialog presetDialog = CommonWithPicEditTextDialog.newInstance(getStringById(R.string.dialog_preset_title), true, true, 3, oldData);
        presetDialog.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                // The dialog is dismissed before the request, so the loading or failure text
                // replaces it.
                presetDialog.dismiss();
                if (bean != null) {
                    modifyPresetRequestId = getDevContext().devReqModifyPreset(windowController.getDeviceId(getSelectedWindowIndex()), bean.getPresetID(),
                            presetDialog.getEditText().getText(), windowController.getChannelId(getSelectedWindowIndex()),
                            windowController.isDeviceSupportFisheye(getSelectedWindowIndex()));
                    // A positive id shows a plain loading indicator until the result arrives.
                    // Otherwise the failure text is shown at once.
                    if (modifyPresetRequestId > 0) {
                        showLoading((String) null);
                    } else {
                        showLoading(getStringById(R.string.preset_send_request_fail));
                    }
                    return;
                }
                showLoading(getStringById(R.string.preset_send_request_fail));
            }
        }).show(getSupportFragmentManager(), CommonWithPicEditTextDialog.TAG);
    }

    @Override
    public void onFeatureClick(FeatureController.FeatureData data) {
        VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());
        windowController.getChannelId(getSelectedWindowIndex());

        // The player status and device id are read before this check, but a disabled feature does
        // nothing.
        if (!data.enabled) {
            return;
        }
        switch (data.feature) {
            case 1:
                soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
                windowController.snapshotNormal(getSelectedWindowIndex());
                break;
            case 2:
                // Recording toggles on the current recordStatus: 1 selects operation 8, anything
                // else operation 7.
                if (playerStatus.recordStatus == 1) {
                    windowController.doOperation(new int[]{getSelectedWindowIndex()}, 8);
                    break;
                } else {
                    windowController.doOperation(new int[]{getSelectedWindowIndex()}, 7);
                    break;
                }
            case 3:
                openFeaturePage(2);
                break;
            case 4:
                Logger.info(TAG, "### do start microphone");
                requestMicrophonePermission();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 17:
                openFeaturePage(6);
                break;
            case 12:
                openFeaturePage(8);
                break;
            case 13:
                // The request asks for the opposite of the current lens mask state. The loading
                // text therefore describes the target: "disable" when the mask is currently
                // enabled. If the request fails, no loading and no toast are shown.
                lensMaskRequestId = getDevContext().devReqSetLensMask(deviceId, windowController.getChannelId(getSelectedWindowIndex()), !playerStatus.lensMaskEnabled);
                if (lensMaskRequestId > 0) {
                    String lensMaskPrompt;
                    if (playerStatus.lensMaskEnabled) {
                        lensMaskPrompt = getStringById(R.string.preview_disable_lens_mask_loading);
                    } else {
                        lensMaskPrompt = getStringById(R.string.preview_enable_lens_mask_loading);
                    }
                    showLoading(lensMaskPrompt);
                    break;
                }
                break;
            case 14:
                resetPresetState();
                break;
            case 15:
                toggleManualAlarm();
                break;
            case 16:
                openFeaturePage(7);
                break;
            case 18:
                openPlayback();
                break;
            default:
                break;
        }
    }

    private void handleSwitchZoomEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            if (windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
                PtzZoomMultipleBean newZoomMultipleBean = getZoomMultipleBean();
                // zoomMultipleBean still holds the requested multiple, and the fresh bean holds
                // what the device reached. If the request was past the optical maximum, the
                // difference is made up digitally. For example, a request of 15 with the device at
                // 10 gives doPinchZoom(1.5).
                if (zoomMultipleBean.getZoomMultiple() > newZoomMultipleBean.getZoomMultipleRangeMax()) {
                    doPinchZoom(zoomMultipleBean.getZoomMultiple() / newZoomMultipleBean.getZoomMultiple());
                }
                refreshZoomSeekBar();
            }
        } else {
            // A nonzero param0 means the switch failed, so the cached bean is reloaded from the
            // device and the seek bar returns to the real value.
            showToast(getStringById(R.string.preview_switch_zoom_fail));
            if (windowController.isDeviceSupportSwitchZoomMultiple(getSelectedWindowIndex())) {
                zoomMultipleBean = getZoomMultipleBean();
                refreshZoomSeekBar();
            }
        }
    }

    public void handleDeviceOperation(String deviceId, String startTime, String endTime, int channelId) {
        // Fisheye devices get window operation 47 with a loading indicator instead of playback.
        if (windowController.isDeviceSupportFisheye(getSelectedWindowIndex())) {
            windowController.doOperation(new int[]{getSelectedWindowIndex()}, 47);
            showLoading((String) null);
            return;
        }
        startPlayback(deviceId, channelId, startTime, endTime);
    }

    private void startPlayback(String deviceId, int channelId, String startTime, String endTime) {
        addPreset(deviceId, channelId, startTime, endTime, -1, 0L, 0, false);
    }
}
