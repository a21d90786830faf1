/*
 * Shows one device's details and lets the user rename it, delete it from its region and flip its
 * alarm and alarm-out switches. onCreate reads the ids from the intent, registers LiveData
 * observers on DeviceSettingViewModel (plus DeviceStorageViewModel for non-channel devices),
 * builds the rows, then requests the device details. A successful detail request leads to
 * observeDeviceStatus, which loads a per-setting flag string, enables rows from it, re-requests
 * details and then asks for storage and cloud-storage info. bindDevice renders every non-null
 * DeviceBean the view model publishes. Alarm toggles and an accepted rename re-request details so
 * the rows follow the device; a delete broadcasts an app event and finishes with result 1.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.DeviceStorageInfo;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VMSStorage;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceSettingViewModel;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceStorageViewModel;
import com.jaltatia.vms.util.VmsUtils;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.io.File;
import java.util.ArrayList;

public class DeviceDetailActivity extends BaseActivity {

    /**
     * Filled from the intent extras in observeDevice; projectId and regionId may be empty there
     * and are then copied from the bound DeviceBean.
     */
    private String projectId;
    private String regionId;
    private String deviceId;

    private TextView deviceNameTv;
    private ImageView coverIv;
    private SettingItemView macItem;
    private SettingItemView modelItem;
    private SettingItemView ipItem;
    private SettingItemView nvrItem;
    private SettingItemView alarmItem;
    private SettingItemView alarmOutItem;
    private View alarmOutDivider;
    private SettingItemView storageItem;
    private SettingItemView cloudStorageItem;
    private ViewGroup alarmLayout;
    private LinearLayout storageLayout;
    private LinearLayout deleteLayout;

    private TextView deleteBtn;

    private DeviceSettingViewModel deviceViewModel;
    private DeviceStorageViewModel storageViewModel;

    /**
     * Built from the settings response buffer and read only through isStatusFlagOn; it stays null
     * until the first settings load, so every flag reads as off until then.
     */
    private String alarmStatusBits;
    /**
     * Last switch states taken from the device data in bindDevice; each toggle requests the
     * opposite of these values.
     */
    private boolean alarmEnabled;
    private boolean alarmOutEnabled;

    /**
     * The extra keys must match the ones observeDevice reads back.
     */
    public static void start(Activity activity, String deviceId, String projectId, String regionId) {
        Intent intent = new Intent(activity, DeviceDetailActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_project_id", projectId);
        intent.putExtra("extra_region_id", regionId);

        activity.startActivity(intent);
    }

    /**
     * Lets the caller receive result 1, which deleteDevice sets before finishing.
     */
    public static void startForResult(Activity activity, String deviceId, String projectId, String regionId, int request) {
        Intent intent = new Intent(activity, DeviceDetailActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_project_id", projectId);
        intent.putExtra("extra_region_id", regionId);

        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_device_detail);

        // observeDevice runs first because initViews calls the view model it creates
        // (checkAuthority, isChannel). Its observers touch views assigned in initViews, which is
        // sound because LiveData delivers only once the activity is started, after onCreate
        // returns.
        observeDevice();
        initViews();
        requestDeviceInfo(false);
    }

    private void observeDevice() {

        deviceId = getIntent().getStringExtra("extra_device_id");
        projectId = getIntent().getStringExtra("extra_project_id");
        regionId  = getIntent().getStringExtra("extra_region_id");
        deviceViewModel = createViewModelProvider().get(DeviceSettingViewModel.class);

        // The view model needs these ids before any of its requests below.
        deviceViewModel.setIds(deviceId, projectId, regionId);
        deviceViewModel.getDeviceLive().observe(this, new Observer<DeviceBean>() {
            @Override
            public void onChanged(DeviceBean deviceBean) {
                bindDevice(deviceBean);
            }
        });

        // Channels get no storage view model, so storageViewModel stays null for them and
        // refreshStorageInfo must only run for non-channel devices.
        if (!deviceViewModel.isChannel(deviceId)) {
            storageViewModel = createViewModelProvider().get(DeviceStorageViewModel.class);
            storageViewModel.setDeviceId(deviceId);
            storageViewModel.getStorageInfoLiveData().observe(this, new Observer<DeviceStorageInfo>() {
                @Override
                public void onChanged(DeviceStorageInfo storageInfo) {
                    // No storage info is treated like an absent card: "none" text, no arrow, row
                    // disabled.
                    if (storageInfo == null) {
                        storageItem.updateRightText(getString(R.string.setting_micro_sdcard_status_none))
                            .setNextIconVisible(false);
                        storageItem.setItemEnabled(false);
                    } else {
                        // Status codes map to texts: 0, 5 and 8 mean no card and disable the row;
                        // 1 is unformatted; 2, 4 and 10 are normal unless the card is under 8 GiB;
                        // 3 is not enough space; 7 is full; 6, 9 and any other code are abnormal,
                        // all but "normal" shown in red.
                        switch (storageInfo.getStatus()) {
                            case 0:
                            case 5:
                            case 8:
                                storageItem.updateRightText(getString(R.string.setting_micro_sdcard_status_none))
                                        .setNextIconVisible(false);
                                storageItem.setItemEnabled(false);
                                break;
                            case 1:
                                storageItem.updateRightTextWithColor(getString(R.string.setting_micro_sdcard_status_unformatted),
                                        getResources().getColor(R.color.red));
                                break;
                            case 2:
                            case 4:
                            case 10:
                                // less than 8 GB of total space
                                if (storageInfo.getTotalSpace() / 1073741824L < 8L) {
                                    // Integer division by 2^30 rounds down, so a card one byte
                                    // short of 8 GiB gives 7 and shows "not enough", while exactly
                                    // 8 GiB gives 8 and shows "normal".
                                    storageItem.updateRightTextWithColor(getString(R.string.setting_micro_sdcard_status_not_enough),
                                            getResources().getColor(R.color.red));
                                } else {
                                    storageItem.updateRightTextWithColor(getString(R.string.setting_micro_sdcard_status_normal),
                                            getResources().getColor(R.color.black_60));
                                }
                                break;
                            case 3:
                                storageItem.updateRightTextWithColor(getString(R.string.setting_micro_sdcard_status_not_enough),
                                        getResources().getColor(R.color.red));
                                break;
                            case 6:
                            case 9:
                                storageItem.updateRightTextWithColor(getString(R.string.setting_micro_sdcard_status_abnormal),
                                        getResources().getColor(R.color.red));
                                break;
                            case 7:
                                storageItem.updateRightTextWithColor(getString(R.string.setting_storage_card_status_full),
                                        getResources().getColor(R.color.red));
                                break;
                            default:
                                storageItem.updateRightTextWithColor(getString(R.string.setting_micro_sdcard_status_abnormal),
                                        getResources().getColor(R.color.red));
                                break;
                        }

                        // Runs after the switch and can replace its text: with hard-disk
                        // management, status 2, 3 or 4, no loop recording and zero free space, the
                        // row shows "full". For example a 64 GiB card with status 2 and 0 bytes
                        // free first shows "normal", then "full".
                        if (storageInfo != null && storageInfo.isSupportHardDiskManager()
                                && (storageInfo.getStatus() == 2
                                || storageInfo.getStatus() == 4
                                || storageInfo.getStatus() == 3)
                                && !storageInfo.isLoop() && storageInfo.getFreeSpace() == 0) {
                            storageItem.updateRightTextWithColor(getString(R.string.setting_storage_card_status_full),
                                    getResources().getColor(R.color.red));
                        }
                    }
                }
            });
        }

        // Any cloud storage event reveals the storage section and the cloud row, even for channels
        // whose section initViews hid; the text and the red or black colour both come from
        // VmsUtils.
        deviceViewModel.getCloudStorageLive().observe(this, new Observer<CloudStorageServiceInfo>() {
            @Override
            public void onChanged(CloudStorageServiceInfo cloudStorageServiceInfo) {
                storageLayout.setVisibility(View.VISIBLE);
                cloudStorageItem.setVisibility(View.VISIBLE);
                cloudStorageItem.updateRightTextWithColor(VmsUtils.getCloudStorageStatusText(cloudStorageServiceInfo),
                        VmsUtils.isCloudStorageAlert(cloudStorageServiceInfo) ? getResources().getColor(R.color.red)
                                : getResources().getColor(R.color.black_60));
            }
        });
    }

    private void initViews() {

        getTitleBar().getLeftIv().setOnClickListener(this);
        getTitleBar().setCenterText(getString(R.string.device_detail_title));

        deviceNameTv = findViewById(R.id.device_info_name_tv);
        coverIv = findViewById(R.id.device_info_cover_iv);

        // An authority check result of 0 grants device management: the header row gets an arrow
        // and a click that opens alias editing in onClick.
        if (deviceViewModel.checkAuthority("deviceManager") == 0) {
            findViewById(R.id.device_info_next_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.device_info_next_iv).setVisibility(View.GONE);
        }

        modelItem = findViewById(R.id.device_detail_item_model);
        // These rows start empty and without arrows; bindDevice fills their text.
        modelItem.setRightText("");
        modelItem.setNextIconVisible(false);

        macItem = findViewById(R.id.device_detail_item_mac);
        macItem.setRightText("");
        macItem.setNextIconVisible(false);

        ipItem = findViewById(R.id.device_detail_item_ip);
        ipItem.setRightText("");
        ipItem.setNextIconVisible(false);

        nvrItem = findViewById(R.id.device_detail_item_nvr);
        nvrItem.setRightText("");
        nvrItem.setNextIconVisible(false);

        alarmLayout = findViewById(R.id.device_info_alarm_layout);
        alarmItem = findViewById(R.id.device_alarm_item);
        // The checked state is not set from the tap; toggleAlarm refreshes the device details on
        // success and bindDevice then calls setSwitchChecked from the device data.
        alarmItem.setAutoToggle(false);
        alarmItem.setOnItemViewClickListener(new SettingItemView.SettingItemListener() {
            @Override
            public void onSwitchClicked(SettingItemView item) {
                toggleAlarm();
            }

            @Override
            public void onItemClicked(SettingItemView item) {
            }
        });

        alarmOutItem = findViewById(R.id.device_alarm_out_item);
        alarmOutItem.setToggleOnClick(false);
        alarmOutItem.setOnItemViewClickListener(new SettingItemView.SettingItemListener() {
            @Override
            public void onSwitchClicked(SettingItemView item) {
                toggleAlarmOut();
            }

            @Override
            public void onItemClicked(SettingItemView item) {
            }
        });
        alarmOutDivider = findViewById(R.id.device_alarm_out_item_divider);

        storageLayout = findViewById(R.id.device_storage_layout);
        storageItem = findViewById(R.id.device_storage_item);

        // Channels hide the storage section entirely; other devices start with the "none" text
        // until storage info arrives, and tapping the row opens StorageCardInfoActivity.
        if (deviceViewModel.isChannel(deviceId)) {
            storageLayout.setVisibility(View.GONE);
            storageItem.setVisibility(View.GONE);
        } else {
            storageLayout.setVisibility(View.VISIBLE);
            storageItem.setRightText(getString(R.string.setting_micro_sdcard_status_none));
            storageItem.setOnClickListener(this);
        }

        cloudStorageItem = findViewById(R.id.device_cloud_storage_item);
        // Hidden until observeDeviceStatus finds cloud storage supported or a cloud storage event
        // arrives.
        cloudStorageItem.setVisibility(View.GONE);
        cloudStorageItem.setRightText("");
        cloudStorageItem.setNextIconVisible(false);

        deleteLayout = findViewById(R.id.device_delete_layout);
        deleteBtn = findViewById(R.id.device_delete_btn);

        // Deleting needs the same device-management authority as renaming.
        if (deviceViewModel.checkAuthority("deviceManager") == 0) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * storageViewModel exists only for non-channel devices, as created in observeDevice.
     */
    private void refreshStorageInfo() {
        storageViewModel.loadStorageInfo(true);
    }

    /**
     * The first load (refresh false) shows a loading indicator; refreshes run silently. Each call
     * observes the LiveData returned for that request, and observeDeviceStatus or the failure
     * branch dismisses the indicator.
     */
    private void requestDeviceInfo(boolean refresh) {

        if (!refresh) showLoading2("");
        deviceViewModel.requestDeviceDetails(refresh).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent event) {
                // On failure (an offline device) the rows show what the app holds for the device,
                // disabled, and the status settings are not loaded.
                if (!event.isSuccess()) {
                    dismissLoading3();
                    DeviceDetailActivity.this.showTipsToast(event.getErrorMsg());
                    deviceViewModel.requestDeviceDetails(true);

                    ipItem.setItemEnabled(false);
                    macItem.setItemEnabled(false);
                    ipItem.setItemEnabled(false);

                    storageItem.setItemEnabled(false);
                } else {
                    ipItem.setItemEnabled(true);
                    macItem.setItemEnabled(true);
                    ipItem.setItemEnabled(true);

                    // Only a successful detail request leads on to loading the status flags.
                    observeDeviceStatus();
                }
            }
        });
    }

    private void observeDeviceStatus() {

        deviceViewModel.requestLoadSettings().observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent event) {
                dismissLoading3();

                // The buffer bytes are decoded with the platform default charset into the flag
                // string; index 0 gates the storage row, 1 the alarm switch and 3 the alarm-out
                // switch.
                alarmStatusBits = new String(event.buffer);

                storageItem.setItemEnabled(isStatusFlagOn(0));
                alarmItem.setItemEnabled(isStatusFlagOn(1));
                alarmOutItem.setItemEnabled(isStatusFlagOn(3));

                // Details are requested again after the flags are known, because bindDevice sets
                // the switch states only when flags 1 and 3 are on.
                requestDeviceInfo(true);

                if (!deviceViewModel.isChannel(deviceId)) {
                    refreshStorageInfo();
                }

                // The cloud row is shown and its info requested only when the view model reports
                // support for this device.
                if (deviceViewModel.isSupportCloudStorage(deviceId)) {
                    cloudStorageItem.setVisibility(View.VISIBLE);
                    deviceViewModel.requestCloudStorageInfo(true);
                }
            }
        });
    }

    // One character per setting; '1' means the setting is available.
    private boolean isStatusFlagOn(int index) {

        // A null or empty string means off, so rows stay disabled and switches untouched.
        // Otherwise callers rely on it having at least index + 1 characters, or charAt throws;
        // with "1011", index 0 gives true, 1 false and 3 true.
        if (TextUtils.isEmpty(alarmStatusBits)) return false;

        return alarmStatusBits.charAt(index) == '1';
    }

    private void toggleAlarm() {

        showLoading2("");
        // The target is captured before the asynchronous call so the toast names the state that
        // was requested; alarmEnabled itself changes only when the refreshed DeviceBean is bound.
        final boolean alarmTarget = !alarmEnabled;
        deviceViewModel.requestSetAlarmSwitch(alarmTarget).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent event) {
                dismissLoading3();

                if (event.isSuccess()) {
                    requestDeviceInfo(true);
                    showTipsToast(getString(alarmTarget ? R.string.device_detail_alarm_change_on :
                            R.string.device_detail_alarm_change_off));
                } else {
                    showTipsToast(event.getErrorMsg());
                }
            }
        });
    }

    private void toggleAlarmOut() {
        showLoading2("");
        // Same flow as toggleAlarm, using alarmOutEnabled and the alarm-out request.
        final boolean alarmOutTarget = !alarmOutEnabled;
        deviceViewModel.requestSetAlarmOutSwitch(alarmOutTarget).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent event) {
                dismissLoading3();

                if (event.isSuccess()) {
                    requestDeviceInfo(true);
                    showTipsToast(getString(alarmOutTarget ? R.string.device_detail_alarm_out_change_on :
                            R.string.device_detail_alarm_out_change_off));
                } else {
                    showTipsToast(event.getErrorMsg());
                }
            }
        });
    }

    private void bindDevice(DeviceBean deviceBean) {

        // A null bean leaves every row showing its previous values.
        if (deviceBean == null) return;

        deviceNameTv.setText(deviceBean.getAlias());
        modelItem.updateRightText(deviceBean.getModel());
        macItem.updateRightText(deviceBean.getMac());
        ipItem.updateRightText(deviceBean.getIP());

        // The NVR row shows the name of the first storage of type 1 and is hidden when
        // getStorageName returns "".
        String storageName = getStorageName(deviceId);
        if (!TextUtils.isEmpty(storageName)) {
            nvrItem.updateRightText(storageName);
            nvrItem.setVisibility(View.VISIBLE);
        } else {
            nvrItem.setVisibility(View.GONE);
        }

        String coverUri = deviceBean.getCoverUri();
        // The cover is drawn only from an existing local file, with cross-fade and disk cache off;
        // fisheye devices also get a black background and fit-centre scaling.
        File coverFile = new File(coverUri);
        if (coverFile.exists()) {
            ImageOptions options = new ImageOptions();
            options.setCrossFade(false);
            options.setDiskCache(false);
            ImageLoaderProxy.getInstance().load(VMSApplication.instance, coverUri, coverIv, options);
            if (deviceBean.isSupportFishEye()) {
                coverIv.setBackgroundColor(getResources().getColor(R.color.black));
                coverIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        // The alarm section needs the "alarmSwitch" permission and at least one of the five alarm
        // capabilities.
        if (deviceViewModel.hasPermission("alarmSwitch")
                && (deviceBean.isSupportDeviceAlarm()
                || deviceBean.isSupportSoundAlarm()
                || deviceBean.isSupportLightAlarm()
                || deviceBean.isSupportSeparateSoundAlarm()
                || deviceBean.isSupportSeparateLightAlarm())) {
            alarmLayout.setVisibility(View.VISIBLE);

            if (isStatusFlagOn(1)) {
                // The alarm counts as on when separate sound alarm is supported and enabled,
                // separate light alarm is supported and enabled, or the device alarm status is
                // true. A device with sound supported but off and light supported and on gives
                // true.
                alarmEnabled = ((deviceBean.isSupportSeparateSoundAlarm() && deviceBean.isSoundAlarmEnable()) ||
                        (deviceBean.isSupportSeparateLightAlarm() && deviceBean.isLightAlarmEnable()) ||
                        deviceBean.getDeviceAlarmStatus());
                alarmItem.setSwitchChecked(alarmEnabled);
            }
        } else {
            alarmLayout.setVisibility(View.GONE);
        }

        if (deviceBean.isSupportDeviceAlarmOut()) {
            alarmOutItem.setVisibility(View.VISIBLE);
            alarmOutDivider.setVisibility(View.VISIBLE);
            if (isStatusFlagOn(3)) {
                // Like the alarm switch, the state is applied only once flag 3 says the setting is
                // available.
                alarmOutEnabled = deviceBean.getDeviceAlarmOutEnable();
                alarmOutItem.setSwitchChecked(alarmOutEnabled);
            }
        } else {
            alarmOutItem.setVisibility(View.GONE);
            alarmOutDivider.setVisibility(View.GONE);
        }

        // Missing ids are taken from the device so the region lookup and deletion in onClick have
        // a region to use.
        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(regionId)) {
            projectId = deviceBean.getProjectID();
            regionId = deviceBean.getRegionID();
        }
    }

    /**
     * Returns "" when the list is null or holds no storage of type 1.
     */
    private String getStorageName(String deviceId) {
        ArrayList<VMSStorage> storageList = getDeviceListContext().getStorageList(deviceId);
        if (storageList != null) {
            for (VMSStorage vmsStorage : storageList) {
                if (vmsStorage.getStorageType() == 1) {
                    return vmsStorage.getStorageName();
                }
            }
        }

        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an accepted result on request 403 the details are reloaded and an app broadcast
        // carries the device id bytes as payload.
        if (requestCode == 403 && resultCode == 1) {
            showTipsToast(getString(R.string.device_detail_modify_alias_success));
            requestDeviceInfo(true);
            appContext.postAppBroadcastEvent(0, 10002,
                    0, 0L, deviceId.getBytes());
        } else if (requestCode == 1101) {
            refreshStorageInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_info_layout:
                ModifyDeviceAliasActivity.start(this, deviceId, deviceNameTv.getText().toString());
                break;
            case R.id.device_delete_btn:
                // The confirmation names the region's original name, or a generic region label
                // when the lookup returns null.
                VMSRegion region = getDeviceListContext().getUpdateRegion(regionId);
                TipsDialog.newInstance(getString(R.string.device_delete_monitor),
                        getString(R.string.device_delete_hint, deviceNameTv.getText().toString(), region != null ? region.getOriginName() : getString(R.string.common_region)),
                        true, false)
                        .setButton(2, getString(R.string.common_delete), R.color.text_red)
                        .setButtonText(1, getString(R.string.common_cancel))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int which, TipsDialog dialog) {
                                dialog.dismiss();
                                // Every choice closes the dialog; only button 2, set up as the red
                                // delete button, starts deletion.
                                if (which == 2) {
                                    deleteDevice();
                                }
                            }
                        })
                        .show(getSupportFragmentManager(), "device_delete_tag");
                break;
            case R.id.device_storage_item:
                StorageCardInfoActivity.start(this, deviceId);
                break;
        }
    }

    /**
     * On success the app broadcast carries the device id bytes and the activity finishes with
     * result 1; a failure with lparam -82401 shows the server's message, and any other failure a
     * generic text.
     */
    private void deleteDevice() {
        showLoading2("");
        deviceViewModel.requestMoveDeviceOutOfRegion(regionId)
                .observe(this, new Observer<VMSAppEvent>() {
                    @Override
                    public void onChanged(VMSAppEvent event) {
                        dismissLoading3();
                        if (event.isSuccess()) {
                            showTipsToast(getString(R.string.device_delete_success));
                            appContext.postAppBroadcastEvent(
                                    0,
                                    10003, 0, 0L,
                                    deviceId.getBytes());
                            setResult(1);
                            finish();
                        } else if (event.lparam == -82401L) {
                            showTipsToast(event.getErrorMsg());
                        } else {
                            showTipsToast(getString(R.string.device_delete_fail));
                        }
                    }
                });
    }
}
