/*
 * Lets the user set a PTZ cruise tour's stay time and park option in one of two modes, chosen by
 * whether the intent carries a preset id array. With ids, the screen builds a new tour locally and
 * sends it once through devReqAddPtzTourInfo when the title bar's finish button is pressed.
 * Without ids, it edits the device's current tour and sends each change at once: stay time through
 * devReqSetPtzTourInfo and park through devReqSetPtzParkInfo. Each request id is kept in a field,
 * and the registered event handler matches later replies against those ids. In edit mode the
 * screen redraws from the app context's cached presets and tour after each reply and after
 * returning from another screen.
 */
package com.jaltatia.vms.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DevicePtzConfig;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSPathTourInfo;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.devicelist.SettingItemView;

import java.util.ArrayList;

public class PreviewCruiseSettingActivity extends BaseActivity implements SettingItemView.SettingItemListener {
    /**
     * Id of the pending add-tour request, matched against event ids in appEventHandler; a negative
     * value from the request call means nothing was sent.
     */
    private int addTourRequestId;
    // 预置点巡航模式
    private boolean isPresetMode;
    private SettingItemView presetItem;
    private SettingItemView duringItem;
    private SettingItemView watchSwitchItem;
    private SettingItemView watchTimeItem;

    private TitleBar titleBar;
    private PreviewCruisePickTimeDialog pickTimeDialog;
    private String deviceId;
    private int channelId;

    /**
     * Device tour read from the app context; loaded only in edit mode, so it stays null in preset
     * mode.
     */
    private VMSPathTourInfo pathTourInfo;
    private ArrayList<PresetBean> presets;
    /**
     * Preset ids from the intent; non-null exactly in preset mode, and their count is the tour
     * length that saveTour sends.
     */
    private int[] presetIds;
    private int[] presetStayTimes;
    /**
     * Stay time in milliseconds: it is shown as stayTime/1000 seconds, and a picked value is
     * stored as seconds*1000.
     */
    private int stayTime;
    private boolean supportsPark;
    private DevicePtzConfig ptzConfig;
    /**
     * Holds presets.isEmpty() as last computed by getPresetSummary or getPresetColorRes; while it
     * is true, onItemClick ignores taps on the preset row.
     */
    private boolean hasPresets;
    private int parkRequestId;
    private boolean parkEnabled;
    /**
     * Park time in seconds, passed to formatDuration without scaling.
     */
    private int parkTime;
    private int tourRequestId;

    /**
     * Routes device replies by request id; park and stay-time replies share onSetResult, and
     * events matching none of the three ids are ignored.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (event.id == addTourRequestId) {
                onAddTourResult(event);
            } else if (event.id == parkRequestId) {
                onSetResult(event);
            } else if (event.id == tourRequestId) {
                onSetResult(event);
            }
        }
    };

    /**
     * Gives the active preset count, or the empty-list text when the device has no presets. It
     * reads presets and pathTourInfo, so it is reached only through refreshViews in edit mode.
     */
    private String getPresetSummary() {
        int num = pathTourInfo.getActivePresetCount(presets);
        String summary = getString(R.string.cruise_preset_num, num);
        hasPresets = presets.isEmpty();
        if (hasPresets) {
            summary = getString(R.string.cruise_preset_empty);
        }
        return summary;
    }

    /**
     * Red when the device has no presets or none of them is active in the tour; otherwise
     * black_60.
     */
    private int getPresetColorRes() {
        hasPresets = presets.isEmpty();
        if (hasPresets || pathTourInfo.getActivePresetCount(presets) == 0) {
            return R.color.red;
        }
        return R.color.black_60;
    }

    /**
     * Reads the device and channel, registers for events (onDestroy unregisters), and seeds the
     * editable values. Preset mode has no device tour, so every preset's stay time and the park
     * time start at the PTZ config minimums and park starts enabled. Edit mode uses the tour's
     * first stored stay time as the shared value, or the config minimum when the tour has none,
     * and copies park settings from the tour.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("extra_device_id");
        channelId = intent.getIntExtra("extra_channel_id", -1);
        presetIds = intent.getIntArrayExtra("extra_preset_ids");
        isPresetMode = presetIds != null;
        appContext.registerEventListener(appEventHandler);
        supportsPark = appContext.devIsSupportPark(deviceId);
        ptzConfig = appContext.devGetPathTourConfig(deviceId);
        if (isPresetMode) {
            stayTime = ptzConfig.getTourStayTimeMin();
            presetStayTimes = new int[presetIds.length];
            for (int i = 0; i < presetIds.length; i++) {
                presetStayTimes[i] = stayTime;
            }
            parkTime = ptzConfig.getParkMin();
            parkEnabled = true;
        } else {
            presets = appContext.getDevContext().devOnGetAllPreset(deviceId, channelId);
            pathTourInfo = appContext.devGetPathTourInfo(deviceId);
            if (pathTourInfo.mPresetStayTime.length > 0) {
                stayTime = pathTourInfo.mPresetStayTime[0];
            } else {
                stayTime = ptzConfig.getTourStayTimeMin();
            }
            parkTime = pathTourInfo.mParkTime;
            parkEnabled = pathTourInfo.mParkEnable;
        }
    }

    /**
     * Sets up the title bar and rows. The finish button shows only in preset mode and the preset
     * row only in edit mode. The park section and switch need park support, and the park time row
     * also needs park to be enabled.
     */
    private void initViews() {
        titleBar = findViewById(R.id.cruise_setting_title);
        titleBar.setBackClickListener(view -> {
            finish();
        }).setTitleText(getString(R.string.cruise_setting), true, 0, null)
                .setRightTextButton(getString(R.string.common_finish), getResources().getColor(R.color.theme_highlight_on_bright_bg), view -> {
                    saveTour();
                });
        titleBar.getRightText().setVisibility(isPresetMode ? View.VISIBLE : View.GONE);
        presetItem = findViewById(R.id.preview_cruise_preset_item);
        presetItem.setupEntryText("")
                .setItemListener(this).setVisibility(isPresetMode ? View.GONE : View.VISIBLE);
        presetItem.setBackground(getResources().getDrawable(
                R.drawable.layerlist_setting_white_cell_with_vertical_divider));
        duringItem = findViewById(R.id.preview_cruise_during_item);
        duringItem.setupValueText(formatDuration(stayTime/1000))
                .setItemListener(this)
                .setBackground(getResources().getDrawable(
                        R.drawable.layerlist_setting_white_cell_with_vertical_divider));
        findViewById(R.id.preview_cruise_watch_layout).setVisibility(supportsPark ? View.VISIBLE : View.GONE);
        watchSwitchItem = findViewById(R.id.preview_cruise_watch_switch_item);
        watchSwitchItem.setupSwitch(parkEnabled)
                .setItemListener(this)
                .setVisibility(supportsPark ? View.VISIBLE : View.GONE);
        watchTimeItem = findViewById(R.id.preview_cruise_watch_time_item);
        watchTimeItem.setupValueText(formatDuration(parkTime))
                .setItemListener(this)
                .setVisibility(supportsPark && parkEnabled ? View.VISIBLE : View.GONE);
        // Preset mode has no device tour to read, so the row values seeded above are kept.
        if (! isPresetMode) {
            refreshViews();
        }
    }

    /**
     * Gives every preset the last picked stay time, then sends the whole tour as one add request.
     * Loading shows only if the request was sent; a negative id becomes an error toast and the
     * screen stays open.
     */
    private void saveTour() {
        for (int i = 0; i < presetStayTimes.length; i++) {
            presetStayTimes[i] = stayTime;
        }
        VMSPathTourInfo info = new VMSPathTourInfo(true, presetIds, presetStayTimes, parkEnabled, parkTime,null);
        addTourRequestId = appContext.devReqAddPtzTourInfo(deviceId, presetIds.length, info);
        if (addTourRequestId < 0) {
            showTipsToast(appContext.getErrorMessage(addTourRequestId));
        } else {
            showLoading2(null);
        }
    }

    /**
     * Rereads presets and tour from the app context and overwrites stayTime, parkTime and
     * parkEnabled, so any local value the device has not confirmed is replaced by the cached one.
     */
    private void refreshViews() {
        presets = appContext.getDevContext().devOnGetAllPreset(deviceId, channelId);
        pathTourInfo = appContext.devGetPathTourInfo(deviceId);
        if (pathTourInfo.mPresetStayTime.length > 0) {
            stayTime = pathTourInfo.mPresetStayTime[0];
        } else {
            stayTime = ptzConfig.getTourStayTimeMin();
        }
        parkTime = pathTourInfo.mParkTime;
        parkEnabled = pathTourInfo.mParkEnable;
        presetItem.updateEntryText(getPresetSummary(), getResources().getColor(getPresetColorRes()));
        duringItem.updateValueText(formatDuration(stayTime/1000));
        watchSwitchItem.updateSwitch(parkEnabled);
        watchTimeItem.updateValueText(formatDuration(parkTime));
    }

    /**
     * Opens the picker for stay time, seeded in seconds from stayTime, or for park time, seeded
     * from parkTime. In preset mode the choice is only stored and the dialog closes at once. In
     * edit mode the choice is sent to the device, and the dialog stays open until onSetResult sees
     * success.
     */
    private void showPickTimeDialog(boolean forStayTime) {
        pickTimeDialog = PreviewCruisePickTimeDialog.newInstance(forStayTime, forStayTime ? stayTime/1000 : parkTime);
        pickTimeDialog.setPtzConfig(appContext.devGetPathTourConfig(deviceId));
        pickTimeDialog.setOnTimeSelectedListener(new PreviewCruisePickTimeDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(DialogFragment dialogFragment, boolean forStayTime, int timeInSec) {
                if (isPresetMode) {
                    dialogFragment.dismiss();
                }
                String timeText = formatDuration(timeInSec);
                if (forStayTime) {
                    stayTime = timeInSec * 1000;
                    duringItem.updateValueText(timeText);
                    if (!isPresetMode) {
                        // Copies the cached tour so the same presets are kept, then gives each one
                        // the new stay time; picking 30 s sends 30000 for every entry.
                        VMSPathTourInfo info = new VMSPathTourInfo(pathTourInfo);
                        for (int i = 0; i < info.mPresetStayTime.length; i++) {
                            info.mPresetStayTime[i] = stayTime;
                        }
                        saveTourInfo(info);
                    }
                } else {
                    parkTime = timeInSec;
                    watchTimeItem.updateValueText(timeText);
                    if (!isPresetMode) {
                        // Sends the cached park enable flag with the new time, rather than the
                        // local parkEnabled.
                        setParkInfo(pathTourInfo.mParkEnable, timeInSec);
                    }
                }
            }
        });
        pickTimeDialog.show(getSupportFragmentManager(), pickTimeDialog.getClass().getSimpleName());
    }

    /**
     * Splits seconds into minutes and a remainder, and appends each unit only when it is non-zero.
     * For example, 125 gives 2 minutes then 5 seconds, 60 gives minutes only, and 0 appends
     * nothing.
     */
    private String formatDuration(int timeInSec) {
        long min = timeInSec / 60;
        long sec = timeInSec % 60;
        String timeText = "";
        if (min > 0) {
            timeText += min + getString(R.string.cruise_time_picker_minute);
        }
        if (sec > 0) {
            timeText += sec + getString(R.string.cruise_time_picker_second);
        }
        return timeText;
    }

    /**
     * A returning screen such as preset selection may have changed the tour, so edit mode redraws
     * from the cache whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isPresetMode) {
            refreshViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_cruise_setting);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    /**
     * Redraws from the cache first, on success and on failure, so a rejected change shows the old
     * value again. A non-zero param0 shows the error for param1; only success closes the open time
     * picker.
     */
    private void onSetResult(VMSAppEvent.AppEvent event) {
        dismissLoading3();
        refreshViews();
        if (event.param0 != 0) {
            showTipsToast(appContext.getErrorMessage(event.param1));
        } else {
            if (this.pickTimeDialog != null) {
                pickTimeDialog.dismiss();
            }
        }
    }

    /**
     * On success, returns result code 1 to the caller and closes; on failure, shows the error and
     * leaves the screen open for another try.
     */
    private void onAddTourResult(VMSAppEvent.AppEvent event) {
        dismissLoading3();
        if (event.param0 == 0) {
            setResult(1);
            finish();
        } else {
            showTipsToast(appContext.getErrorMessage(event.param1));
        }
    }

    /**
     * The preset row opens the preset selection screen, and its return is handled by
     * onActivityResult.
     */
    @Override
    public void onItemClick(SettingItemView siv) {
        switch (siv.getId()) {
            case R.id.preview_cruise_during_item:
                showPickTimeDialog(true);
                break;
            case R.id.preview_cruise_preset_item:
                if (hasPresets) {
                    return;
                }
                PreviewCruisePresetSelectActivity.start(this, deviceId, channelId, false);
                break;
            case R.id.preview_cruise_watch_time_item:
                showPickTimeDialog(false);
                break;
        }
    }

    @Override
    public void onWatchSwitchClick(SettingItemView siv) {
        if (siv.getId() != R.id.preview_cruise_watch_switch_item) {
            return;
        }
        // Flips locally; in edit mode it sends the new state straight away, keeping the current park time.
        parkEnabled = !parkEnabled;
        watchSwitchItem.updateSwitch(parkEnabled);
        // The park time row is visible only while park is supported and enabled.
        watchTimeItem.setVisibility(supportsPark && parkEnabled ? View.VISIBLE : View.GONE);
        if (!isPresetMode) {
            setParkInfo(parkEnabled, parkTime);
        }
    }

    /**
     * Sends enable as 1 or 0 together with the park time; a negative id means nothing was sent and
     * is reported at once.
     */
    private void setParkInfo(boolean enabled, int parkTime) {
        parkRequestId = appContext.devReqSetPtzParkInfo(deviceId, enabled ? 1 : 0, parkTime);
        if (parkRequestId < 0) {
            showTipsToast(appContext.getErrorMessage(parkRequestId));
        } else {
            showLoading2(null);
        }
    }

    private void saveTourInfo(VMSPathTourInfo info) {
        tourRequestId = appContext.devReqSetPtzTourInfo(deviceId, info.mPresetIDs.length, info);
        if (tourRequestId < 0) {
            showTipsToast(appContext.getErrorMessage(tourRequestId));
        } else {
            showLoading2(null);
        }
    }

    /**
     * Opens preset mode, where the given ids become the new tour. Request code 2103; result 1
     * means the tour was added.
     */
    public static void start(Activity activity, String deviceId, int channelId, int[] presetIds) {
        Intent i = new Intent(activity, PreviewCruiseSettingActivity.class);
        i.putExtra("extra_device_id", deviceId);
        i.putExtra("extra_channel_id", channelId);
        i.putExtra("extra_preset_ids", presetIds);
        activity.startActivityForResult(i, 2103);
    }

    /**
     * Opens edit mode: no preset ids are put in the intent, so readIntentExtras reads null.
     */
    public static void startFromFragment(Fragment fragment, String deviceId, int channelId) {
        Intent i = new Intent(fragment.getActivity(), PreviewCruiseSettingActivity.class);
        i.putExtra("extra_device_id", deviceId);
        i.putExtra("extra_channel_id", channelId);
        fragment.startActivityForResult(i, 2103);
    }



}
