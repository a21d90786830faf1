package com.jaltatia.vms.ui.preview;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.common.InteractionLock;
import com.jaltatia.vms.common.JoyStick;
import com.jaltatia.vms.common.MultipleZoomSeekBar;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TouchButton;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.common.gif.GifDecodeListener;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.fish.FishFragment;
import com.jaltatia.vms.ui.fish.FishTopMountedFragment;
import com.jaltatia.vms.ui.fish.FishWallMountedFragment;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;

import core.lib.util.DisplayUtils;
import core.lib.util.Logger;
import core.lib.util.ViewUtils;

/**
 * 主预览界面布局类.
 */
public class PreviewLayout extends VideoLayout
        implements FeatureController.FeatureClickListener, FeatureController.DrawListener, PreviewPresetFragment.PresetSelectListener,
        TouchButton.TouchButtonListener, JoyStick.DirectionEventListener, PreviewCloudFragment.MotorActionListener, DialogInterface.OnDismissListener,
        PermissionUtils.PermissionListener, GifDecodeListener, TreeClickInterface, PreviewMonitorAdapter.PreviewMonitorListener, MultipleZoomSeekBar.OnZoomChangeListener {
    public static final String TAG = PreviewLayout.class.getSimpleName();

    private TPSettingCheckBox alarmCheckBox;
    private ImageView snapshotButton;
    private ImageView cloudButton;
    private ImageView moreButton;
    private ImageView chartButton;
    private ImageView focusButton;
    private View controlPanelView;
    private FeatureController featureController;
    private ImageView vadButton;
    private TouchButton halfDuplexButton;
    private TextView audioNoticeTv;
    private View cruiseTabLayout;
    private View cloudTabLayout2;
    private int presetAddReqId;
    private int alarmRequestId;
    private int displayMode;
    private TextView countDownView;
    private int pendingMode;
    private boolean audioConfigPending;
    private String presetName;
    private String password;
    private View cloudPanelView;
    private View cruisePresetView;
    private TPSettingCheckBox playCheckBox, soundCheckBox, qualityCheckBox, recordCheckBox, cruiseCheckBox, coverCheckBox, audioModeCheckBox;
    private boolean forceCruiseFlag;
    private boolean alarmCountDownActive = false;

    /**
     * Holds the enabled and checked flags for one control. Both default to false, so an empty pair
     * means disabled and unchecked. The constructor argument named selected sets enabled.
     */
    class BooleanPair {
        public BooleanPair(boolean selected, boolean isChecked) {
            this.enabled = selected;
            this.checked = isChecked;
        }

        public BooleanPair() {
        }

        public BooleanPair(boolean selected) {
            this.enabled = selected;
        }

        boolean enabled = false;
        boolean checked = false;
    }

    /**
     * A request id above 0 means the request was accepted. Interaction is then locked, a visible
     * add dialog is marked in progress and loading is shown. Any other id only shows a failure
     * toast. presetAddReqId is overwritten on every call.
     */
    private void addPreset(String deviceId, int channelId, String password, String presetName, int stopReason,
                           long pointer, int size, boolean isFinal) {
        presetAddReqId = getDevContext().devReqAddPreset(deviceId, password, presetName, channelId, stopReason, pointer,
                size, isFinal);
        if (presetAddReqId > 0) {
            InteractionLock.disable();
            PresetAddDialog presetAddDialog = getPresetAddDialog();
            if (presetAddDialog != null && presetAddDialog.isVisible()) {
                presetAddDialog.setInProgress(true);
                presetAddDialog.updateView();
            }
            showLoading((String) null);
        } else {
            showToast(getStringById(R.string.preset_add_preset_fail));
        }
    }

    /**
     * The superclass handles every window; the fisheye controls below change only for the selected
     * window and only for fisheye devices.
     */
    @Override
    protected void onPlayerCommand(int windowIndex, int commandType, int stopReason, boolean isStop) {
        super.onPlayerCommand(windowIndex, commandType, stopReason, isStop);
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            boolean shouldEnableFisheye = false;
            // Only command types 2 and 3 enable the fisheye controls. Every other type disables
            // them.
            switch (commandType) {
                case 2:
                case 3:
                    shouldEnableFisheye = true;
                    break;
            }
            // Landscape updates the preset and cruise views directly. Portrait replaces feature 6
            // with the current display-mode code.
            if (isLandscape()) {
                updatePresetState(shouldEnableFisheye, stopReason);
                VmsUtils.setViewStates(isCruiseSupported(stopReason) && shouldEnableFisheye, isStop,
                        new int[]{R.drawable.feature_controller_fish_cruise_dark_dis},
                        new int[]{R.drawable.selector_feature_controller_fish_cruise_dark},
                        new int[]{R.drawable.feature_controller_fish_cruising_dark},
                        cruiseCheckBox);
            } else {
                featureController.replaceFeature(6, getDisplayModeCode(stopReason), shouldEnableFisheye).refresh();
            }
            // Tab 2 uses the top-mounted fragment and tabs 3 and 4 use the wall-mounted one.
            // Nothing happens if that fragment is not attached.
            switch (activeTab) {
                case 2: {
                    FishFragment fragment = (FishTopMountedFragment) getSupportFragmentManager()
                            .findFragmentByTag(FishTopMountedFragment.TAG);
                    if (fragment != null) {
                        fragment.setMode(getDisplayModeCode(stopReason));
                    }
                    break;
                }
                case 3:
                case 4: {
                    FishFragment fragment = (FishWallMountedFragment) getSupportFragmentManager()
                            .findFragmentByTag(FishWallMountedFragment.TAG);
                    if (fragment != null) {
                        fragment.setMode(getDisplayModeCode(stopReason));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The buffer pointer and size are passed straight into the preset request as the final chunk.
     * presetName and password must therefore be set before the data arrives.
     */
    @Override
    protected void onDataReceived(int windowIndex, int stopReason, TPByteArrayJNI byteArrayData) {
        super.onDataReceived(windowIndex, stopReason, byteArrayData);
        if (getSelectedWindowIndex() != windowIndex) {
            return;
        }
        // The hint is hidden only for the selected window.
        hidePreviewHint();
        long pointer = byteArrayData.getBufferPointer();
        int size = byteArrayData.size();
        logDebug("changeModule::get display params: pointer = " + pointer + "; size = " + size);
        addPreset(windowController.getDeviceId(getSelectedWindowIndex()),
                windowController.getChannelId(getSelectedWindowIndex()),
                password, presetName, stopReason, pointer, size, true);
    }

    /**
     * Portrait only. The RIGHT_OF anchors of both tab views are chosen by whether the cruise tab
     * is shown.
     */
    private void updateTabLayoutRules(boolean showCruiseTab) {
        if (isLandscape()) {
            return;
        }
        RelativeLayout.LayoutParams cloudLp = (RelativeLayout.LayoutParams) cloudTabLayout2.getLayoutParams();
        RelativeLayout.LayoutParams cruiseLp = (RelativeLayout.LayoutParams) cruiseTabLayout.getLayoutParams();
        // The explicit removal runs only on API 24 and above. On older versions, addRule for the
        // same verb replaces the previous anchor anyway.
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
        // Both views need a new layout pass before the changed rules take effect.
        cloudTabLayout2.requestLayout();
        cruiseTabLayout.requestLayout();
    }


    /**
     * Runs for every window status change. The preview cell of each window is refreshed before the
     * selected-window check, and everything after that check touches only the title bar and
     * controls of the selected window. Icon states are rebuilt from the status on each call, so
     * nothing carries over from an earlier call.
     */
    @Override
    protected void onCellPlayerStatus(int windowIndex, boolean hasDevice, VMSAppConstants.PlayerAllStatus status) {
        super.onCellPlayerStatus(windowIndex, hasDevice, status);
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
            // Arguments are positional in the parameter order playback, snapshot, record, cloud,
            // audio, preset, cruise, privacy, more, chart, alarm, focus; keep that order when
            // editing any of these calls. With no device, only playback can be enabled, and only
            // if the device supports playback.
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
                titleBar.setLandscapeTitle(getStringById(R.string.preview_device_select_none));
            } else {
                titleBar.setPortraitTitle(getStringById(R.string.preview_device_select_none));
            }
        } else {
            if (isLandscape()) {
                titleBar.setLandscapeTitle(windowController.getDeviceName(windowIndex));
            } else {
                titleBar.setPortraitTitle(windowController.getDeviceName(windowIndex));
            }
            // A device without preview support keeps its title but returns here, so its icons keep
            // whatever state they last had.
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
                    // The guide is offered only on phones, only after a pause, and only while the
                    // image is masked. isPaused is cleared even when another panel blocks the
                    // guide, so the guide is attempted once per pause.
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
                    // The forced cruise panel is closed only when both flags are set, and both
                    // flags are cleared together.
                    if (cancelForceTag && isForceCruisePanelOpen) {
                        setForceCruisePanelOpen(false);
                        setCancelForceTag(false);
                    }
                    // A masked image disables every control except playback, the privacy toggle
                    // itself, more and alarm. Record and cruise still show their checked state.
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
                    // Any running action is stopped unless optionMode is 5 or 6.
                    if (optionMode != 5 && optionMode != 6) {
                        stopCurrentAction(0);
                    }
                    updateZoomControls(false, true);
                    break;
                case 5:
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
                    // Unlike the branch for status 3, only optionMode 5 keeps its action here.
                    if (optionMode != 5) {
                        stopCurrentAction(0);
                    }
                    updateZoomControls(false, false);
                    break;
                case 0:
                case 4:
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
                        stopCurrentAction(0);
                    }
                    updateZoomControls(false, false);
                    break;
                default:
                    break;
            }
            // Runs after every status branch, including unknown ones, as long as a device is
            // present and preview is supported.
            if (!isLandscape()) {
                controlPanelView.setEnabled(true);
            }

            // A device without a microphone gets a dimmed sound icon even when the user has audio
            // permission. This overrides the image set by updateTabbarIcons above.
            if (!windowController.isDeviceSupportMicrophone(windowIndex) && hasPermission("audioVoice")) {
                VmsUtils.setViewImages(new int[]{R.drawable.tabbar_sound_dark_dis}, new View[]{soundCheckBox});
            }
            // Without audio permission, operation 18 is sent to this window on every status
            // update, whatever the player status is.
            if (!hasPermission("audioVoice")) {
                windowController.doOperation(new int[]{windowIndex}, 18, 0, -1, -1L);
            }

        }
    }

    /**
     * 将view的位置置于功能模块某个位置的上方
     */
    private void alignViewToFeatureItem(boolean isWallMountMode, View alignTabMask, View enableFeatureIndex) {
        // Only wall-mount mode repositions the mask. It also returns if there is no controller or
        // no feature view for the current display mode.
        if (featureController == null || !isWallMountMode) {
            return;
        }
        int statusBarHeight = 0;
        // The status bar height is subtracted only below API 19. It stays 0 from 19 onward.
        if (Build.VERSION.SDK_INT < 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        }
        int deviceModuleInstallMode = getDisplayModeCode(windowController.getPlayerStatus(getSelectedWindowIndex(), false).fishEyeMode);
        View targetView = featureController.getFeatureView(deviceModuleInstallMode);
        if (targetView == null) {
            return;
        }
        ImageView wallMountButton = (ImageView) targetView.findViewById(R.id.preview_feature_controller_item_iv);
        TextView wallMounTextView = (TextView) targetView.findViewById(R.id.preview_feature_controller_item_tv);
        Rect rect = new Rect();
        wallMountButton.getGlobalVisibleRect(rect);
        // The mask size comes from its current laid-out bounds, so the mask must already be laid
        // out. Before layout both sizes are 0 and its corner, not its centre, would land on the
        // icon.
        float originAlignTabMaskWidth = alignTabMask.getRight() - alignTabMask.getLeft();
        float originAlignTabMaskHeight = alignTabMask.getBottom() - alignTabMask.getTop();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) alignTabMask.getLayoutParams();
        // This centres the mask on the icon, relative to the content area. Example: icon centre y
        // 500, mask height 40, content top 80 gives topMargin 500 - 20 - 80 = 400.
        lp.topMargin = (int) (rect.centerY() - originAlignTabMaskHeight / 2.0F - statusBarHeight
                - DisplayUtils.getContentLocation(getContext())[1]);
        // Example: icon centre x 300 and mask width 60 give leftMargin 270.
        lp.leftMargin = (int) (rect.centerX() - originAlignTabMaskWidth / 2.0F);
        alignTabMask.requestLayout();
    }


    /**
     * 更新下方tab栏图标
     */
    private void updateTabbarIcons(BooleanPair playButtonState, BooleanPair volumeButtonState, BooleanPair
            qualityButtonState) {
        // The disabled drawable is picked from the checked state, so a disabled button still shows
        // the current state. A checked play button shows the pause image.
        VmsUtils.setViewStates(
                playButtonState.enabled,
                playButtonState.checked,
                new int[]{playButtonState.checked ? R.drawable.tabbar_pause_dark_dis : R.drawable.tabbar_play_dark_dis},
                new int[]{R.drawable.selector_tabbar_play_dark},
                new int[]{R.drawable.selector_tabbar_pause_dark},
                playCheckBox
        );
        // Volume is enabled only with audioVoice permission. Quality needs both majorStream and
        // minorStream permissions.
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
        // The checked state of the audio control always comes from the device voice-call mode (1
        // means VAD), never from audioButtonState.checked.
        boolean audioVoiceCallVadMode = windowController.getDeviceVoiceCallMode(getSelectedWindowIndex()) == 1;
        int fishEyeModeCode = getWindowFishEyeMode(getSelectedWindowIndex());

        // Landscape sets the individual views and returns. Portrait goes through featureController
        // instead. The more button exists only in landscape and playback (feature 18) only in
        // portrait.
        if (isLandscape()) {
            VmsUtils.setViewImages(
                    (snapshotButtonState.enabled && hasPermission("screenshot")),
                    new int[]{R.drawable.feature_controller_snapshot_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_snapshot_dark},
                    new View[]{snapshotButton}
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
                    audioModeCheckBox
            );
            // Cruise needs both fisheye-mode support and the caller's enabled flag.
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

        // Without a controller, portrait icons are left untouched.
        if (featureController == null) {
            return;
        }
        featureController
                .setFeatureEnabled(18, playbackButtonState.enabled)
                .setFeatureEnabled(1, snapshotButtonState.enabled && hasPermission("screenshot"))
                .setFeatureEnabledAndChecked(
                        2,
                        recordButtonState.enabled && hasPermission("videoRecord"),
                        recordButtonState.checked
                )
                .setFeatureEnabled(3, cloudButtonState.enabled)
                .setFeatureEnabledAndChecked(4, audioButtonState.enabled && hasPermission("audioVoice"), audioVoiceCallVadMode)
                .setFeatureEnabled(getDisplayModeCode(fishEyeModeCode), presetButtonState.enabled)
                .setFeatureEnabledAndChecked(12, isCruiseSupported(fishEyeModeCode) && cruiseButtonState.enabled, cruiseButtonState.checked)
                .setFeatureEnabledAndChecked(13, privacyModeState.enabled, privacyModeState.checked)
                .setFeatureEnabled(14, chartButtonState.enabled)
                .setFeatureEnabledAndChecked(15, alarmButtonState.enabled && hasPermission("oneButtonAlarm"), alarmButtonState.checked)
                .setFeatureEnabledAndChecked(16, focusButtonState.enabled, focusButtonState.checked)
                .refresh();
    }

    @Override
    protected void handleMicrophonePlayerStatus(int windowIndex, boolean isSelected, int microphoneStatus, int errorCode,
                                                boolean silent) {
        // Only the selected window drives the audio panel.
        if (!isSelected) {
            return;
        }
        int voiceCallMode = windowController.getDeviceVoiceCallMode(windowIndex);
        boolean isVadMode = voiceCallMode == 1;
        Logger.debug(TAG, "handleMicrophonePlayerStatus::" + microphoneStatus + "; isVadMode = " + isVadMode);
        // The audio mode is applied before the status switch, so the switch below works on the
        // current mode's button.
        updateAudioMode(voiceCallMode);
        switch (microphoneStatus) {
            // Only the button for the active voice mode is disabled while connecting.
            case 1:
                // connecting: show the loading notice and lock the talk buttons
                ViewUtils.setText(audioNoticeTv, getContext().getString(R.string.audio_notice_loading,
                        windowController.getDeviceAlias(windowIndex)));
                showAudioPanel(audioConfigPending, false);
                if (isVadMode) {
                    ViewUtils.setEnabled(false, new View[]{vadButton});
                    ViewUtils.setDrawable(vadButton, R.drawable.preview_audio_vad_button_prs);
                } else {
                    ViewUtils.setEnabled(false, new View[]{halfDuplexButton});
                    ViewUtils.setDrawable(halfDuplexButton, R.drawable.preview_audio_half_duplex_button_dis);
                }
                break;
            case 2:
                // A failure to create the recorder stops the action even though the microphone
                // reported status 2.
                if (windowController.isMicrophoneRecorderCreateFailure()) {
                    stopCurrentAction(0);
                    showToast(getStringById(R.string.audio_toast_failure));
                } else if (isVadMode) {
                    Logger.debug(TAG, "microphone start speech auto in vad mode");
                    // In VAD mode, talking starts on its own with operations 140 and then 45 with
                    // value 50. There is no press to wait for.
                    windowController.doOperation(new int[]{windowIndex}, 140);
                    windowController.doOperation(new int[]{windowIndex}, 45, 50, -1, -1L);
                    showAudioPanel(audioConfigPending, true);
                    ViewUtils.setText(audioNoticeTv, getStringById(R.string.audio_notice_vad_playing));
                    ViewUtils.setEnabled(true, new View[]{vadButton});
                    ViewUtils.setDrawable(vadButton, R.drawable.selector_preview_audio_vad_button);
                } else {
                    showAudioPanel(audioConfigPending, true);
                    // In half-duplex mode the text depends on whether the button is held at this
                    // moment.
                    ViewUtils.setText(audioNoticeTv, halfDuplexButton.isPressed()
                            ? getStringById(R.string.audio_notice_half_duplex_playing)
                            : getStringById(R.string.audio_notice_half_duplex_waiting));
                    ViewUtils.setEnabled(true, new View[]{halfDuplexButton});
                    ViewUtils.setDrawable(halfDuplexButton, R.drawable.selector_preview_audio_half_duplex_button);
                }
                break;
            case 5:
                Logger.debug(TAG, "microphone failure: " + errorCode);
                // A failure stops the current action only when optionMode is 1.
                if (optionMode == 1) {
                    stopCurrentAction(0);
                }
                // silent suppresses the toast only; the stop above still happens.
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
                        // Any error code other than 26, 27 or 28 is reported as a network failure.
                        default:
                            showToast(getContext().getString(R.string.audio_toast_failure_network));
                            break;
                    }
                }
                break;
            // Status 6 changes nothing, not even the current action.
            case 6:
                break;
            default:
                if (optionMode == 1) {
                    stopCurrentAction(0);
                }
                break;
        }
        // Runs last so the layout matches the notice text set in the branches above.
        updateAudioNoticeLayout(audioNoticeTv.length());
    }

}
