/*
 * Shows the storage card state of one device, and lets the user format the card or switch loop
 * recording. onCreate runs initData, then initViews, then fetchStorageInfo. initData installs the
 * observer on the view model's storage live data, and each value it delivers goes through
 * updateStorageStatus. updateStorageStatus writes status texts through updateStatusViews, lets
 * showAbnormalStatus override them, and fills the usage bar through updateRecordInfo and
 * updateUsage. Formatting runs from the confirm dialog to startFormat, which streams progress
 * events into onFormatFinished. The formatFinished flag lets onFormatFinished act once per format,
 * and the storage info is then reloaded.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceStorageInfo;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.ProgressButton;
import com.jaltatia.vms.ui.common.FormatSDCardProgressDialog;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceStorageViewModel;

import java.util.Locale;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

public class StorageCardInfoActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the fragment tag for every dialog this screen shows.
     */
    private final String TAG = StorageCardInfoActivity.class.getSimpleName();

    /**
     * Set to 0 in initData and passed with deviceId to devGetRecordableLength whenever a
     * recordable length is shown.
     */
    private int channel;

    private String deviceId;

    /**
     * Replaced on each startFormat; onFormatFinished and the progress observer act on whichever
     * instance was created last.
     */
    private FormatSDCardProgressDialog formatProgressDialog;

    /**
     * Reset to false when a format starts. onFormatFinished sets it to true so that repeated end
     * events do not show a second result dialog or trigger a second reload.
     */
    private boolean formatFinished;

    private DeviceStorageViewModel storageViewModel;

    private ImageView typeIcon;

    private TextView initiateBtn;

    private TextView usedSizeTv;

    private ProgressButton storageProgressBar;

    private TextView statusValueTv;

    private TextView statusHintTv;

    private TextView longestRecordableTimeTv;

    private TextView capacityTv;

    private LinearLayout hardDiskInfoLayout;

    private LinearLayout sdcardInfoLayout;

    private RelativeLayout recordableTimeLayout;

    private TextView recordableTimeTv;

    private RelativeLayout recordedTimeLayout;

    private TextView recordedTimeTv;

    private RelativeLayout startRecordTimeLayout;

    private TextView startRecordTimeTv;

    private LinearLayout propertyLayout;

    private RelativeLayout loopRecordLayout;

    private ImageView loopRecordBg;

    private AnimationSwitch loopRecordSwitch;

    /**
     * Must run before initViews, which reads titleBar in setupTitleBar and asks storageViewModel
     * for permissions. titleBar is not declared here, so it comes from BaseActivity.
     */
    private void initData() {
        titleBar = getTitleBar();

        Intent intent = getIntent();
        // getStringExtra yields null when the extra is missing; that null is then handed to the
        // view model and to devGetRecordableLength.
        deviceId = intent.getStringExtra("extra_device_id");

        channel = 0;

        storageViewModel = createViewModelProvider().get(DeviceStorageViewModel.class);
        storageViewModel.setDeviceId(deviceId);
        // Tied to this activity's lifecycle, so updates arrive only while it is active; the value
        // may be null, which updateStorageStatus treats as status 0.
        storageViewModel.getStorageInfoLiveData().observe(this, new Observer<DeviceStorageInfo>() {
            @Override
            public void onChanged(DeviceStorageInfo info) {
                updateStorageStatus(info);
            }
        });
    }

    private void setupTitleBar() {
        titleBar.setCenterText(getString(R.string.setting_micro_sdcard));
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 1 to the launcher on back, the same code set after a
                // successful format.
                setResult(1);
                finish();
            }
        });
    }

    /**
     * Binds every view field and chooses SD-card or hard-disk wording; the content layout must
     * already be set, or findViewById returns null.
     */
    private void initViews() {

        TextView statusTitleTv = findViewById(R.id.sdcard_status_title_tv);
        statusTitleTv.setText(isHardDisk() ? getString(R.string.setting_hard_disk_status_title) :
                getString(R.string.setting_micro_sdcard_status_title));
        typeIcon = findViewById(R.id.storage_card_type_iv);
        typeIcon.setImageResource(isHardDisk() ? R.drawable.device_setting_hard_disk : R.drawable.device_setting_sdcard);
        initiateBtn = findViewById(R.id.initiate_btn);
        // This activity handles the click itself; onClick sends it by view id to the format
        // confirmation.
        initiateBtn.setOnClickListener(this);
        statusValueTv = findViewById(R.id.sdcard_status_on_show_tv);

        TextView capcityTitleTv = findViewById(R.id.setting_hard_disk_capacity_title_tv);
        capcityTitleTv.setText(isHardDisk() ? getString(R.string.setting_hard_disk_capacity) :
                getString(R.string.setting_sdcard_capacity));
        statusHintTv = findViewById(R.id.sdcard_status_hint_tv);
        longestRecordableTimeTv = findViewById(R.id.longest_recordable_time_tv);
        capacityTv = findViewById(R.id.setting_hard_disk_capacity_tv);
        // The longest-recordable-time line is hidden only for hard disks.
        if (isHardDisk()) {
            longestRecordableTimeTv.setVisibility(View.GONE);
        }
        recordableTimeLayout = findViewById(R.id.recordable_time_relativeLayout);
        recordedTimeLayout = findViewById(R.id.recorded_time_relativeLayout);
        startRecordTimeLayout = findViewById(R.id.start_record_time_relativeLayout);
        recordableTimeTv = findViewById(R.id.sdcard_recordable_time_tv);
        recordedTimeTv = findViewById(R.id.sdcard_recorded_time_tv);
        startRecordTimeTv = findViewById(R.id.sdcard_start_record_time_tv);
        hardDiskInfoLayout = findViewById(R.id.hard_disk_info_show_linearLayout);
        sdcardInfoLayout = findViewById(R.id.sdcard_info_show_linearLayout);
        hardDiskInfoLayout.setVisibility(View.GONE);
        sdcardInfoLayout.setVisibility(View.VISIBLE);
        propertyLayout = findViewById(R.id.sdcard_property_linearLayout);
        loopRecordLayout = findViewById(R.id.sdcard_loop_record_relativeLayout);
        storageProgressBar = findViewById(R.id.setting_storage_condition_progress_bar);
        loopRecordBg = findViewById(R.id.loop_record_mode_bg_iv);
        usedSizeTv = findViewById(R.id.used_size_divide_total_size_tv);
        loopRecordSwitch = findViewById(R.id.setting_sdcard_loop_record_switch);
        loopRecordSwitch.setOnClickListener(this);

        setupTitleBar();

        // Without the "sdcardFormatting" permission the button is disabled and grey, so Android
        // delivers no clicks and formatting cannot start from it.
        if (storageViewModel.hasPermission("sdcardFormatting")) {
            initiateBtn.setText(getString(R.string.setting_initiation));
            initiateBtn.setTextColor(getResources().getColor(R.color.theme_highlight_on_bright_bg));
            initiateBtn.setEnabled(true);
        } else {
            initiateBtn.setText(getString(R.string.setting_micro_sdcard_status_not_permission));
            initiateBtn.setTextColor(getResources().getColor(R.color.black_60));
            initiateBtn.setEnabled(false);
        }
    }

    /**
     * Every hard-disk versus SD-card choice on this screen goes through this method; it returns
     * false, so the SD-card strings and drawables are used.
     */
    private boolean isHardDisk() {
        return false;
    }

    /**
     * Does nothing, not even opening the progress dialog, while no storage info has arrived yet,
     * because the disk name to format comes from that info.
     */
    private void startFormat() {
        final DeviceStorageInfo storageInfo = storageViewModel.getStorageInfoLiveData().getValue();
        if(storageInfo == null) {
            return;
        }
        formatProgressDialog = FormatSDCardProgressDialog.newInstance();
        formatProgressDialog.show(getSupportFragmentManager(), TAG);
        // Cleared before the observer starts, so onFormatFinished accepts the first end event of
        // this format.
        formatFinished = false;

        // Events are sorted by param0. A value of 161 is progress with param1 as the percentage,
        // so param1 = 45 shows "45%" and a 45 bar. A value of 162 is success. Any negative value
        // or 163 is failure, and other values are ignored.
        storageViewModel.formatSdCard(storageInfo.getDiskName()).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent appEvent) {
                Logger.log(TAG, appEvent.toString());
                if (appEvent.param0 == 161) {
                    formatProgressDialog.updateProgress(getString(R.string.setting_format_sdcard_dialog_title_formatting),
                            String.valueOf(appEvent.param1) + "%", appEvent.param1);
                } else if (appEvent.param0 == 162) {
                    onFormatFinished(true);
                    // Lets the launcher, which started this screen with request code 1101, learn
                    // that the card was formatted.
                    setResult(1);
                } else if (appEvent.param0 < 0 || appEvent.param0 == 163) {
                    onFormatFinished(false);
                }
            }
        });
    }

    /**
     * Animates the switch to the new state at once. If the request fails, it animates back to the
     * state captured at click time and shows the error text for param1. Success leaves the switch
     * as it is.
     */
    private void toggleLoopRecord() {
        final DeviceStorageInfo info = storageViewModel.getStorageInfoLiveData().getValue();
        if (info == null) {
            return;
        }
        loopRecordSwitch.animateToState(!info.isLoop());
        storageViewModel.setLoopRecordEnabled(!info.isLoop()).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent appEvent) {
                if (!appEvent.isSuccess()) {
                    loopRecordSwitch.animateToState(info.isLoop());
                    showTipsToast(appContext.getErrorMessage(appEvent.param1));
                }
            }
        });
    }

    /**
     * Button 1 only closes the dialog. Button 2 starts the format and then closes the dialog; any
     * other selection is ignored.
     */
    private void showFormatConfirmDialog() {
        TipsDialog.newInstance(getString(R.string.setting_initiation),
                isHardDisk() ? getString(R.string.setting_hard_disk_format_warrning) :
                        getString(R.string.setting_sdcard_format_warrning),
                false, false)
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonText(2, getString(R.string.common_confirm))
                .setSelectListener(new TipsDialog.SelectListener() {

                    @Override
                    public void onSelect(int selectedStatus, TipsDialog tipsDialog) {
                        switch (selectedStatus) {
                            case 1:
                                tipsDialog.dismiss();
                                break;

                            case 2:
                                startFormat();
                                tipsDialog.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .show(getSupportFragmentManager(), TAG);
    }

    /**
     * On success it shows the complete title at 100 and closes the dialog one second later. On
     * failure it closes the progress dialog at once and opens an error dialog with a single
     * acknowledge button. Both paths end by reloading the storage info.
     */
    private void onFormatFinished(boolean success) {

        // Guards against both a success and a failure event, or several failure events, reaching
        // here for one format.
        if (formatFinished) {
            return;
        }

        formatFinished = true;

        if (success) {
            formatProgressDialog.updateProgress(getString(R.string.setting_format_sdcard_dialog_title_complete), null, 100);
            initiateBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Allows state loss because this runs a second later, when the activity may
                    // already have saved its state.
                    formatProgressDialog.dismissAllowingStateLoss();
                }
            }, 1000);
        } else {
            formatProgressDialog.dismiss();

            String errorTitle, errorDetail;
            if (!isHardDisk()) {
                errorTitle = getString(R.string.setting_format_sdcard_dialog_title_failed);
                errorDetail = getString(R.string.setting_format_sdcard_dialog_content_failed);
            } else {
                errorTitle = getString(R.string.setting_format_hard_disk_dialog_title_failed);
                errorDetail = getString(R.string.setting_format_hard_disk_dialog_content_failed);
            }
            TipsDialog.newInstance(errorTitle, errorDetail, false, false)
                    .setButtonText(2, getString(R.string.common_known))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int selectedStatus, TipsDialog tipsDialog) {
                            tipsDialog.dismiss();
                        }
                    })
                    .show(getSupportFragmentManager(), TAG);
        }

        // Reloads after success and failure alike, so the status lines show the card as the device
        // now reports it.
        fetchStorageInfo(true);
    }

    /**
     * When showLoading is false, the activity shows its own loading view and removes it on the
     * first reply. When it is true, only the view model gets the flag. Both callers here pass
     * true.
     */
    private void fetchStorageInfo(final boolean showLoading) {
        if (!showLoading) {
            showLoading2("");
        }
        storageViewModel.loadStorageInfo(showLoading).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent appEvent) {
                if (!showLoading) {
                    dismissLoading3();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.initiate_btn) {
            showFormatConfirmDialog();
        } else if (id == R.id.setting_sdcard_loop_record_switch) {
            toggleLoopRecord();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is set before initData and initViews so that views and the title bar
        // exist when they are looked up.
        setContentLayout(R.layout.activity_device_setting_sdcard);

        initData();
        initViews();

        // Runs after initData has installed the live-data observer, so the loaded info reaches
        // updateStorageStatus.
        fetchStorageInfo(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when it has overwritten the status with an abnormal message. Null info, an
     * invalid card or status 1 return false and keep the texts from updateStatusViews. Write
     * protection is checked before read-only, and both are checked before the detect status.
     */
    private boolean showAbnormalStatus(DeviceStorageInfo info) {
        if (info == null) {
            return false;
        }
        if (info.isStorageInvalid() || info.getStatus() == 1) {
            return false;
        }
        if (info.isWriteProtect()) {
            statusHintTv.setText(R.string.sdcard_write_protection);
        } else if (info.isReadOnly()) {
            statusHintTv.setText(R.string.sdcard_read_only);
        } else {
            switch (info.getDetectStatus()) {
                case 2:
                    statusHintTv.setText(R.string.sdcard_dilatant);
                    break;
                case 3:
                    statusHintTv.setText(R.string.sdcard_suspect_dilatant);
                    break;
                case 4:
                    statusHintTv.setText(R.string.sdcard_low_speed);
                    break;
                case 8:
                    statusHintTv.setText(R.string.sdcard_detect_status_abnormal);
                    break;
                case 7:
                    statusHintTv.setText(R.string.sdcard_detect_status_broken);
                    break;
                // Detect statuses other than 2, 3, 4, 7 and 8 do not count as abnormal.
                default:
                    return false;
            }
        }
        // The capacity is replaced with the placeholder string, because no real capacity is shown
        // for an abnormal card.
        statusValueTv.setText(getString(R.string.setting_micro_sdcard_status_abnormal));
        statusHintTv.setTextColor(getResources().getColor(R.color.black_60));
        capacityTv.setText(getString(R.string.setting_char));
        capacityTv.setTextColor(getResources().getColor(R.color.black_60));

        return true;
    }


    /**
     * Null info becomes status 0, the "no card" case, so every later branch that reads info is
     * reached only with non-null info. The status picks the status text, the hint and the capacity
     * text. Statuses 2, 3, 4, 7 and 10 show the real capacity and recordable length; the rest show
     * placeholders.
     */
    private void updateStorageStatus(DeviceStorageInfo info) {
        int status = info == null ? 0 : info.getStatus();
        switch (status) {
            case 0:
            case 5:
            case 8:
                updateStatusViews(status, !isHardDisk() ? getString(R.string.setting_micro_sdcard_status_none) :
                                getString(R.string.setting_hard_disk_status_none), "",
                        R.color.black_60,
                        getString(R.string.sdcard_abnormal_capacity),
                        getString(R.string.setting_char));
                break;

            case 1:
                updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_unformatted),
                        !isHardDisk() ? getString(R.string.sdcard_unformatted_hint) :
                                getString(R.string.hard_disk_unformatted_hint),
                        R.color.black_60,
                        getString(R.string.sdcard_abnormal_capacity),
                        getString(R.string.setting_char));
                break;

            case 2:
            case 4:
            case 10:
                // The total is divided by 1024³, so a 4 GiB card gives 4 and gets the not-enough
                // text, while a card of exactly 8 GiB gives 8 and counts as normal.
                if (!isHardDisk() && (info.getTotalSpace() / (1024 * 1024 * 1024)) < 8) { //当SD卡总容量不足8GB的提示状态
                    updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_not_enough),
                            getString(R.string.sdcard_not_enough_hint),
                            R.color.black_60,
                            formatCapacity(info.getTotalSpace()),
                            getDeviceListContext().devGetRecordableLength(deviceId, channel));
                } else {
                    updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_normal), "",
                            R.color.black_60,
                            formatCapacity(info.getTotalSpace()),
                            getDeviceListContext().devGetRecordableLength(deviceId, channel));
                }
                break;

            case 7:
                updateStatusViews(status, !isHardDisk() ? getString(R.string.setting_storage_card_status_full) :
                                getString(R.string.setting_storage_card_status_full),
                        (isHardDisk() && !info.isLoop()) ?
                                getString(R.string.setting_hard_disk_status_full_hint) : "",
                        R.color.black_60,
                        formatCapacity(info.getTotalSpace()),
                        getDeviceListContext().devGetRecordableLength(deviceId, channel));
                break;

            case 3:
                updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_not_enough),
                        !isHardDisk() ? getString(R.string.sdcard_not_enough_hint
                        ) : getString(R.string.hard_disk_not_enough_hint),
                        R.color.black_60,
                        formatCapacity(info.getTotalSpace()),
                        getDeviceListContext().devGetRecordableLength(deviceId, channel));
                break;

            case 6:
                updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_abnormal),
                        !isHardDisk() ? getString(R.string.sdcard_abnormal_hint) :
                                getString(R.string.hard_disk_abnormal_hint),
                        R.color.black_60,
                        getString(R.string.sdcard_abnormal_capacity),
                        getString(R.string.setting_char));
                break;
            case 9:
                updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_data_error),
                        !isHardDisk() ? getString(R.string.sdcard_data_error_hint) :
                                getString(R.string.hard_disk_data_error_hint),
                        R.color.black_60,
                        getString(R.string.sdcard_abnormal_capacity),
                        getString(R.string.setting_char));
                break;
            default:
                updateStatusViews(status, getString(R.string.setting_micro_sdcard_status_abnormal),
                        !isHardDisk() ? getString(R.string.sdcard_abnormal_hint) :
                                getString(R.string.hard_disk_abnormal_hint),
                        R.color.black_60,
                        getString(R.string.sdcard_abnormal_capacity),
                        getString(R.string.setting_char));
                break;
        }

        // When showAbnormalStatus has replaced the texts, the usage bar is cleared to 0 with a
        // dash pair and the property and loop sections are hidden. The record info below is then
        // skipped.
        if (!isHardDisk() && showAbnormalStatus(info)) {
            storageProgressBar.setProgress(0f, true);
            storageProgressBar.setText("\u2014/\u2014");
            ViewUtils.setVisibility(View.GONE, propertyLayout, loopRecordLayout, loopRecordBg);
        } else {
            // The switch, the record times and the usage bar are refreshed only when the device
            // reports hard-disk-manager support.
            if (info != null && info.isSupportHardDiskManager() && !isHardDisk()) {
                // This is the same recordable length shown in the longest-recordable line, here
                // passed on for the recordable-time row.
                String recordedTime = getDeviceListContext().devGetRecordableLength(deviceId, channel);
                loopRecordSwitch.setChecked(info.isLoop());

                String recordStartTime = info.getRecordStartTime();
                String recordDurationTime = info.getRecordDurationTime();

                updateRecordInfo(info, status, recordStartTime, recordDurationTime, recordedTime);
            } else if (isHardDisk() && info != null &&
                    !info.isLoop() && info.isAlmostFull()) {
                showTipsToast(getString(R.string.setting_hard_disk_almost_full_hint));
            }

            // No free space left and loop recording off: show the storage as full
            if (info != null && info.isSupportHardDiskManager() &&
                    ((status == 2) ||
                            (status == 10) ||
                            (status == 4) ||
                            (status == 3) ||
                            (status == 7)) &&
                    !info.isLoop() && (info.getFreeSpace() == 0)) {
                // Runs after updateStatusViews and showAbnormalStatus, so it overrides their
                // texts. Status 4 qualifies here even though updateRecordInfo does not draw usage
                // for it.
                if (!isHardDisk()) {
                    statusValueTv.setText(getString(R.string.setting_storage_card_status_full));
                    statusHintTv.setText(getString(R.string.setting_micro_sdcard_status_full_hint));
                } else {
                    statusValueTv.setText(getString(R.string.setting_storage_card_status_full));
                    statusHintTv.setText(getString(R.string.setting_hard_disk_status_full_hint));
                }
            }
        }
    }

    /**
     * Capacity text is grey for statuses 0, 1, 5 and 6 and black for every other status. The
     * recordable length is appended to its fixed label.
     */
    private void updateStatusViews(int status, String statusDesc, String hintDesc,
                                   int hintTextColor, String capDesc, String recDesc) {
        statusValueTv.setText(statusDesc);
        statusHintTv.setText(hintDesc);
        statusHintTv.setTextColor(getResources().getColor(hintTextColor));

        capacityTv.setText(capDesc);
        if (status == 6 || status == 1
                || status == 5 || status == 0) {
            capacityTv.setTextColor(getResources().getColor(R.color.black_60));
        } else {
            capacityTv.setTextColor(getResources().getColor(R.color.black));
        }

        longestRecordableTimeTv.setText(getString(R.string.setting_rest_longest_recordable_time).concat(recDesc));
    }

    /**
     * Usage is drawn only for statuses 2, 3, 7 and 10. Any other status resets the bar to 0 with a
     * dash pair and hides the property, loop and used-size views.
     */
    private void updateRecordInfo(DeviceStorageInfo info, int status, String recordStartTime,
                                  String recordDurationTime,
                                  String recordedTime) {

        if (status != 2 &&
                status != 10 &&
                status != 3 &&
                status != 7) {
            storageProgressBar.setProgress(0f, true);
            storageProgressBar.setText("\u2014/\u2014");
            ViewUtils.setVisibility(View.GONE, propertyLayout, loopRecordLayout, loopRecordBg, usedSizeTv);
        } else {
            // The recorded-duration and start-time rows appear only when the card reports this
            // extra info.
            if (info.isSupportMoreSDInfo()) {
                ViewUtils.setVisibility(View.VISIBLE, recordedTimeLayout, startRecordTimeLayout);

                recordedTimeTv.setText(recordDurationTime);
                startRecordTimeTv.setText(recordStartTime);
            } else {
                ViewUtils.setVisibility(View.GONE, recordedTimeLayout, startRecordTimeLayout);
            }
            recordableTimeTv.setText(recordedTime);
            ViewUtils.setVisibility(View.VISIBLE, recordableTimeLayout, propertyLayout, loopRecordLayout);

            String totalSpace = formatCapacity(info.getTotalSpace());
            String usedSpace = formatCapacity(info.getTotalSpace() - info.getFreeSpace());

            // The value is the used share in percent: with a 32 GiB total and 8 GiB free it is 100
            // − 25 = 75. The text is the used/total pair, such as used 24 GiB over 32 GiB.
            updateUsage(info, 100f - ((float) info.getFreeSpace() / info.getTotalSpace()) * 100,
                    usedSpace.concat("/").concat(totalSpace));
        }
    }

    /**
     * Divides by 1024 until the value is below 1024, counting the steps to pick a unit. The result
     * has one decimal and a B, K, M or G suffix. A value of zero or less returns the
     * abnormal-capacity string.
     */
    public static String formatCapacity(long origCapacity) {

        float capacity = origCapacity;

        if (capacity <= 0) {
            //容量不存在或容量值不合法
            return VMSApplication.instance.getString(R.string.sdcard_abnormal_capacity);
        }

        int dimen = 0;
        while (capacity >= 1024) {
            capacity /= 1024;
            dimen++;
        }

        final float k = 1024;
        final float m = k * 1024;
        final float g = m * 1024;

        switch (dimen) {
            case 0: //B级别
                // Bytes are printed from the reduced value, so 512 gives "512.0B".
                return String.format(Locale.getDefault(), "%.1f", capacity).concat("B");
            case 1: //K级别
                // Subtracting 0.05 before rounding to one decimal pulls most values down, so 1.98
                // K prints as "1.9K" rather than "2.0K".
                return String.format(Locale.getDefault(), "%.1f", origCapacity / k - 0.05).concat("K");
            case 2: //M级别
                return String.format(Locale.getDefault(), "%.1f", origCapacity / m - 0.05).concat("M");
            default: //G级别,存量大于1TB的情况先不考虑
                // Three or more 1024 steps all land here, so a terabyte-sized value is still
                // printed as a number of G.
                return String.format(Locale.getDefault(), "%.1f", origCapacity / g - 0.05).concat("G");
        }
    }

    /**
     * The percent argument holds the used/total text built by updateRecordInfo. With loop
     * recording on, only the loop background and the used-size line are shown. With it off, the
     * progress bar and the recordable-time rows are shown instead.
     */
    private void updateUsage(DeviceStorageInfo info, float used, String percent) {
        int percentVisibility = info.isLoop() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(percentVisibility, loopRecordBg, usedSizeTv);

        int recordableTimeVisibility = !info.isLoop() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(recordableTimeVisibility, propertyLayout, recordableTimeLayout, storageProgressBar);

        storageProgressBar.setProgress(used, true);

        //设置进度条样式
        storageProgressBar.setActiveColor(used < 100f ?
                R.color.setting_sdcard_normal_progress_color :
                R.color.setting_sdcard_full_progress_color);

        storageProgressBar.setText(percent);

        if (info.isLoop()) {
            usedSizeTv.setText(getString(R.string.setting_loop_record_on).concat
                    ("/").concat(formatCapacity(info.getTotalSpace())));
            // Shows the property section again, together with the time rows, because it was hidden
            // above when loop recording is on.
            if (info.isSupportMoreSDInfo()) {
                ViewUtils.setVisibility(View.VISIBLE, propertyLayout, startRecordTimeLayout, recordedTimeLayout);
            }
        }
    }

    /**
     * Launches with request code 1101; the activity reports result 1 on back and after a
     * successful format.
     */
    public static void start(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, StorageCardInfoActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        activity.startActivityForResult(intent, 1101);
    }
}
