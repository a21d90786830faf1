/*
 * Lets the user view and edit which alert message types one device is subscribed to, and saves the
 * choice through the alert message context. On create it reads the project and device from the
 * launching intent and asks for the device's current subscription. The event handler later turns
 * the reply into switch states. A master switch shows or hides one group of four type switches,
 * chosen by whether the device type is "IPC". Every type switch change is mirrored into
 * deviceTypeList, the list sent on save. Saving either subscribes the listed types or deletes the
 * subscription, and the matching reply event closes the screen through onBackPressed.
 */
package com.jaltatia.vms.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.VmsUtils;
import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import com.jaltatia.foundation.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MessageSubscriptionManageActivity extends BaseActivity {
    private static final String TAG = "MessageSubscriptionManageActivity";

    /**
     * Request code used only by startWithBean; startWithIds passes on whatever code the caller
     * gives.
     */
    private static final int REQ_CODE_MESSAGE_MANAGE = 524;

    private static final String EXTRA_PROJECT_ID = "extra_project_id";

    private static final String EXTRA_DEVICE_ID = "extra_device_id";

    private static final String EXTRA_DEVICE_NAME = "extra_device_name";

    private static final String EXTRA_DEVICE_BEAN = "deviceMessageInfoBean";

    private static final String EXTRA_DEVICE_TYPE = "device_type";

    /**
     * Compared against "IPC" by isIpc; any other value, including null, is handled as an NVR
     * device.
     */
    private String deviceType;

    private AnimationSwitch allSwitch;
    private AnimationSwitch ipcMoveSwitch;
    private AnimationSwitch ipcShelterSwitch;
    private AnimationSwitch ipcLoseSwitch;
    private AnimationSwitch ipcOfflineSwitch;

    private AnimationSwitch nvrLostSwitch;
    private AnimationSwitch nvrHdFilledSwitch;
    private AnimationSwitch nvrHdMissingSwitch;
    private AnimationSwitch nvrHdAbnormalSwitch;

    private LinearLayout ipcTypeLayout;
    private LinearLayout nvrTypeLayout;


    private TextView rootNameTextView;
    private TextView nameTextView;
    private TextView sectionTitleTextView;
    private ImageView deviceImageView;

    private DeviceSubscibeMessageBean deviceMessageBean;
    private String projectId;
    private String deviceName;
    private String deviceId;

    /**
     * Message type codes currently switched on, without duplicates: IPC switches map to 1 to 4 and
     * NVR switches to 4 to 7. Its contents are sent on save and returned to the caller on back.
     */
    private ArrayList<Integer> deviceTypeList = new ArrayList<>();
    /**
     * Mirrors the master switch; toggled by onAllSwitchClick and set from the subscription reply.
     */
    private boolean allSubscribed = false;
    /**
     * Set by any switch tap and cleared after a successful save or delete, or when the reply shows
     * no subscription. onBackPressed uses it to choose between showBatchManageDialog and
     * finishing.
     */
    private boolean hasChanged = false;

    private TitleBar titleBar;

    protected VMSAppContext appContext;
    /**
     * Ids of the three outstanding requests; the event handler compares event.id against them to
     * tell the replies apart.
     */
    private int subsInfoReqId, delSubsReqId, subsAlertReqId;

    /**
     * Opens the screen from bare ids; without a bean, getOrCreateLoadingDialog takes the device id
     * and name from these extras.
     */
    public static void startWithIds(Activity activity, String projectId, String deviceId,
                                    String deviceName, String deviceType, int requestCode) {
        Intent intent = new Intent(activity, MessageSubscriptionManageActivity.class);

        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_DEVICE_NAME, deviceName);
        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen from a subscription bean, whose device id and name take precedence over the
     * id and name extras.
     */
    public static void startWithBean(Activity activity, DeviceSubscibeMessageBean bean,
                                     String projectId, String deviceType) {
        Intent intent = new Intent(activity, MessageSubscriptionManageActivity.class);

        intent.putExtra(EXTRA_DEVICE_BEAN, bean);
        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);

        activity.startActivityForResult(intent, REQ_CODE_MESSAGE_MANAGE);
    }

    /**
     * Must run before initViews, which shows deviceName and the project's tree root name and loads
     * the cover by deviceId.
     */
    private void getOrCreateLoadingDialog() {
        Intent intent = getIntent();
        if (intent != null) {
            projectId = intent.getStringExtra(EXTRA_PROJECT_ID);
            deviceMessageBean = intent.getParcelableExtra(EXTRA_DEVICE_BEAN);
            VMSDevice device = intent.getParcelableExtra("vmsDevice");
            deviceType = intent.getStringExtra(EXTRA_DEVICE_TYPE);
            // A bean in the intent wins; the plain id and name extras are read only when it is
            // absent.
            if (deviceMessageBean != null) {
                deviceId = deviceMessageBean.getStrDeviceId();
                deviceName = deviceMessageBean.getStrDeviceName();
            } else {
                deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
                deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
            }


        }

        // request for current subscription situation
        subsInfoReqId = appContext.getAlertMessageContext()
                .reqToGetSubsInfoForSpecDevice(projectId, deviceId);
    }


    private void initViews() {
        // The title bar is fetched first because updateSaveButton below writes to it.
        titleBar = getTitleBar();
        titleBar.setTitleText(getString(R.string.message_sub_manage_title));
        titleBar.getLeftIv().setOnClickListener(this);

        // show "save" disabled on default
        updateSaveButton(false);

        {
            deviceImageView = findViewById(R.id.msg_sub_manage_iv);
            nameTextView = findViewById(R.id.msg_sub_manage_name_tv);
            rootNameTextView = findViewById(R.id.msg_sub_manage_root_name_tv);
            sectionTitleTextView = findViewById(R.id.msg_individually_sec_title);
            rootNameTextView.setText(getString(R.string.message_batch_individually_root_name,
                    VmsUtils.getTreeRootName(projectId)));
            nameTextView.setText(deviceName);
            allSwitch = findViewById(R.id.msg_individually_sub_all_switch);
            allSwitch.setOnClickListener(this);
            // At this point allSubscribed is still false, so the master switch starts off until
            // the subscription reply arrives.
            allSwitch.setChecked(allSubscribed);

            ipcTypeLayout = findViewById(R.id.msg_individually_ipc_type);
            nvrTypeLayout = findViewById(R.id.msg_individually_nvr_type);

            ipcMoveSwitch = findViewById(R.id.msg_individually_ipc_move_switch);
            ipcShelterSwitch = findViewById(R.id.msg_individually_ipc_shelter_switch);
            ipcLoseSwitch = findViewById(R.id.msg_individually_ipc_lose_switch);
            ipcOfflineSwitch = findViewById(R.id.msg_individually_ipc_offline_switch);

            nvrHdFilledSwitch = findViewById(R.id.msg_individually_nvr_hd_filled_switch);
            nvrHdMissingSwitch = findViewById(R.id.msg_Individually_nvr_harddisk_missing_switch);
            nvrHdAbnormalSwitch = findViewById(R.id.msg_individually_nvr_harddisk_abnormal__switch);
            nvrLostSwitch = findViewById(R.id.msg_individually_nvr_lost_switch);

            // All eight type switches get listeners, but only the group matching the device type
            // is ever made visible by showTypeLayouts.
            ipcMoveSwitch.setOnClickListener(this);
            ipcShelterSwitch.setOnClickListener(this);
            ipcLoseSwitch.setOnClickListener(this);
            ipcOfflineSwitch.setOnClickListener(this);

            nvrLostSwitch.setOnClickListener(this);
            nvrHdFilledSwitch.setOnClickListener(this);
            nvrHdMissingSwitch.setOnClickListener(this);
            nvrHdAbnormalSwitch.setOnClickListener(this);
        }

        loadDeviceCover();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_subscribe_manage);

        // The handler is registered before getOrCreateLoadingDialog sends the subscription-info
        // request.
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(this.eventHandler);

        getOrCreateLoadingDialog();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasChanged = false;
        appContext.unregisterEventListener(this.eventHandler);
    }

    /**
     * Flips one type switch and keeps deviceTypeList in step with it. If that leaves every switch
     * of the current group off, the master switch is turned off and the list emptied. Example: an
     * IPC device with only move on has list [1]; tapping move empties the list, all four IPC
     * switches are off, so the master switch goes off and the type section is hidden.
     */
    private void toggleSwitch(AnimationSwitch animSwitch, int msgType) {
        hasChanged = true;

        updateSaveButton(true);

        animSwitch.setChecked(!animSwitch.isOn());

        // update subscribed type list
        if (animSwitch.isOn()) {
            if (!deviceTypeList.contains(msgType)) {
                deviceTypeList.add(Integer.valueOf(msgType));
            }
        } else if (deviceTypeList != null && deviceTypeList.contains(msgType)) {
            // Removal goes through indexOf because remove(int) on an ArrayList removes by position
            // rather than by value.
            deviceTypeList.remove(deviceTypeList.indexOf(Integer.valueOf(msgType)));
        }

        // if all type switches are off, turn the main switch off
        if (areAllSwitchesOn()) {
            allSubscribed = false;
            allSwitch.setChecked(allSubscribed);
            // Hiding the layouts does not reset the type switches; they stay off, which is the
            // state just reached.
            showTypeLayouts(allSubscribed);

            if (deviceTypeList != null)
                deviceTypeList.clear();
        }

        Logger.info(TAG, "updateSwitchAddList(), mDeviceTypeList: " + deviceTypeList.toString());
    }


    /**
     * Returns true when every type switch of the current device's group is off, despite its name;
     * toggleSwitch relies on that meaning.
     */
    private boolean areAllSwitchesOn() {
        boolean isAllSwitchesOff;
        if (isIpc()) {
            isAllSwitchesOff = ipcMoveSwitch.isOff()
                    && ipcShelterSwitch.isOff()
                    && ipcLoseSwitch.isOff()
                    && ipcOfflineSwitch.isOff();
        } else {
            isAllSwitchesOff = nvrLostSwitch.isOff()
                    && nvrHdFilledSwitch.isOff()
                    && nvrHdMissingSwitch.isOff()
                    && nvrHdAbnormalSwitch.isOff();
        }
        return isAllSwitchesOff;
    }

    private boolean isIpc() {
        return "IPC".equals(deviceType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;

            case R.id.title_bar_right_tv:
                // With the master switch on the current type list is subscribed; otherwise the
                // device's whole subscription is deleted. The reply arrives later through the
                // event handler.
                if (allSwitch.isOn()) {
                    subsAlertReqId = appContext.getAlertMessageContext()
                            .reqToSubsAlertMsgIndividually(projectId, deviceId, toIntArray(deviceTypeList));
                } else {
                    delSubsReqId = appContext.getAlertMessageContext()
                            .reqToDelSubsIndividually(projectId, deviceId);
                }
                // RESULT_OK is set as soon as the request is sent, before its reply is known.
                setResult(RESULT_OK);
                break;

            case R.id.msg_individually_sub_all_switch:
                onAllSwitchClick();
                break;

            // ipc move detection
            case R.id.msg_individually_ipc_move_switch:
                toggleSwitch(ipcMoveSwitch, 1);
                break;

            // ipc camera shelter
            case R.id.msg_individually_ipc_shelter_switch:
                toggleSwitch(ipcShelterSwitch, 2);
                break;

            case R.id.msg_individually_ipc_lose_switch:
                toggleSwitch(ipcLoseSwitch, 3);
                break;

            case R.id.msg_individually_ipc_offline_switch:
                toggleSwitch(ipcOfflineSwitch, 4);
                break;


            // NVR lost shares code 4 with IPC offline; restoreSwitchState tells them apart with
            // isIpc.
            case R.id.msg_individually_nvr_lost_switch:
                toggleSwitch(nvrLostSwitch, 4);
                break;

            // nvr hard disk filled
            case R.id.msg_individually_nvr_hd_filled_switch:
                toggleSwitch(nvrHdFilledSwitch, 5);
                break;

            // nvr hard disk missing
            case R.id.msg_Individually_nvr_harddisk_missing_switch:
                toggleSwitch(nvrHdMissingSwitch, 6);
                break;

            // nvr hard disk abnormal
            case R.id.msg_individually_nvr_harddisk_abnormal__switch:
                toggleSwitch(nvrHdAbnormalSwitch, 7);
                break;

            default:
                break;

        }
    }

    /**
     * Enables save and flips the master switch; turning it on with an empty type list also
     * switches on every type of the current group through showTypeLayouts.
     */
    private void onAllSwitchClick() {
        updateSaveButton(true);
        allSubscribed = !allSubscribed;
        hasChanged = true;
        allSwitch.setChecked(allSubscribed);
        showTypeLayouts(allSubscribed);

    }

    private void loadDeviceCover() {
        String coverPath = VMSApplication.instance.getAppContext().getDevContext()
                .devGetCoverUri(deviceId);
        // An existing cover file is loaded with cross-fade and disk caching off; otherwise a stock
        // IPC or NVR image is shown by device type.
        if (new File(coverPath).exists()) {
            ImageOptions options = new ImageOptions();
            options.setCrossFade(false);
            options.setDiskCache(false);
            ImageLoaderProxy.getInstance().load(VMSApplication.instance, coverPath, deviceImageView,
                    options);
        } else if (isIpc()) {
            deviceImageView.setImageResource(R.drawable.ipc);
        } else {
            deviceImageView.setImageResource(R.drawable.nvr);
        }
    }

    /**
     * Both states show the same save text and differ only in colour; the enabled flag on the text
     * view decides whether a tap reaches onClick.
     */
    private void updateSaveButton(boolean isEnable) {
        if (isEnable) {
            titleBar.setRightText(getString(R.string.message_sub_batch_manage_save),
                    getResources().getColor(R.color.theme_highlight_on_bright_bg), this);
        } else {
            titleBar.setRightText(getString(R.string.message_sub_batch_manage_save),
                    getResources().getColor(R.color.theme_highlight_on_bright_bg_prs), this);
        }
        titleBar.getRightText().setEnabled(isEnable);

    }

    private void showTypeLayouts(boolean isAllSwitchOn) {
        if (isAllSwitchOn) {
            sectionTitleTextView.setVisibility(View.VISIBLE);
            if (isIpc()) {
                ipcTypeLayout.setVisibility(View.VISIBLE);
                nvrTypeLayout.setVisibility(View.GONE);
            } else {
                nvrTypeLayout.setVisibility(View.VISIBLE);
                ipcTypeLayout.setVisibility(View.GONE);
            }

            // no type selected yet: turn all type switches on
            if (deviceTypeList != null && deviceTypeList.isEmpty()) {
                setAllTypeSwitches(true);
            }
        } else {
            sectionTitleTextView.setVisibility(View.GONE);
            ipcTypeLayout.setVisibility(View.GONE);
            nvrTypeLayout.setVisibility(View.GONE);
        }

        Logger.info(TAG, "onSubscriedTotalSwitchClick(), mDeviceTypeList: " + deviceTypeList.toString());
    }


    // sets all type switches of the current device type together
    private void setAllTypeSwitches(boolean isChecked) {
        if (isIpc()) {
            setSwitchState(ipcMoveSwitch, isChecked, 1);
            setSwitchState(ipcShelterSwitch, isChecked, 2);
            setSwitchState(ipcLoseSwitch, isChecked, 3);
            setSwitchState(ipcOfflineSwitch, isChecked, 4);
        } else {
            setSwitchState(nvrLostSwitch, isChecked, 4);
            setSwitchState(nvrHdFilledSwitch, isChecked, 5);
            setSwitchState(nvrHdMissingSwitch, isChecked, 6);
            setSwitchState(nvrHdAbnormalSwitch, isChecked, 7);
        }
    }

    /**
     * Sets one switch and adds or removes its code so the list never holds a code twice or keeps
     * one whose switch is off.
     */
    private void setSwitchState(AnimationSwitch animSwitch, boolean isChecked, int msgType) {
        animSwitch.setChecked(isChecked);

        boolean contain = deviceTypeList.contains(msgType);

        if (isChecked) {
            if (!contain) {
                deviceTypeList.add(msgType);
            }
        } else {
            if (contain) {
                deviceTypeList.remove(deviceTypeList.indexOf(msgType));
            }
        }
    }

    /**
     * Clears the current group's switches and codes first, then turns on only the codes given.
     * Example: after showTypeLayouts(true) fills an empty IPC list with [1, 2, 3, 4], a reply of
     * [1, 3] leaves the list as [1, 3].
     */
    private void showSwitchState2(int[] Types) {
        // set all to off
        setAllTypeSwitches(false);
        for (int msgType : Types) {
            restoreSwitchState(msgType);
        }
        Logger.info(TAG,
                "showSwitchState(): mDeviceTypeList: " + deviceTypeList.toString());
    }

    /**
     * Codes 1 to 3 always set IPC switches and 5 to 7 always set NVR switches, whatever the device
     * type. Only code 4 picks its switch by isIpc, and any other value is ignored.
     */
    private void restoreSwitchState(int type) {
        switch (type) {
            case 1:
                setSwitchState(ipcMoveSwitch, true, 1);
                break;

            case 2:
                setSwitchState(ipcShelterSwitch, true, 2);
                break;

            case 3:
                setSwitchState(ipcLoseSwitch, true, 3);
                break;

            case 4:
                if (isIpc()) {
                    setSwitchState(ipcOfflineSwitch, true, 4);
                } else {
                    setSwitchState(nvrLostSwitch, true, 4);
                }
                break;
            case 5:
                setSwitchState(nvrHdFilledSwitch, true, 5);
                break;
            case 6:
                setSwitchState(nvrHdMissingSwitch, true, 6);
                break;
            case 7:
                setSwitchState(nvrHdAbnormalSwitch, true, 7);
                break;
            default:
                break;
        }

    }

    /**
     * Unboxes each list entry in order; the list only ever receives int codes, so no entry is
     * null.
     */
    private int[] toIntArray(ArrayList<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i).intValue();
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // With unsaved changes the activity does not finish here; it sets RESULT_OK without data
        // and hands over to showBatchManageDialog.
        if (hasChanged) {
            setResult(RESULT_OK, null);
            showBatchManageDialog();
        } else {
            // The caller reads the current type list back under this key; after a successful
            // delete the list is empty.
            intent.putIntegerArrayListExtra("MessageListOfDeviceActivity_key_subs_msg_type",
                    deviceTypeList);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
            hasChanged = false;
        }
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // A param0 of 0 means success in every branch; otherwise param1 is turned into an
            // error message toast.
            if (event.id == subsInfoReqId) {
                Logger.debug("mReqIndividuallyTypeID",
                        "event.param0: " + event.param0);
                if (event.param0 == 0) {

                    int[] deviceMsgType = appContext.getAlertMessageContext()
                            .getSubscribedTypeForDevice(projectId, deviceId);
                    Logger.info(TAG,
                            "mVMSAppContext...getSubscribedTypeForDevice, deviceMsgType: "
                                    + Arrays.toString(deviceMsgType));

                    // subscribed or not, and then show switches
                    if (deviceMsgType != null && deviceMsgType.length > 0) {
                        allSwitch.setChecked(true);
                        allSubscribed = true;
                        showTypeLayouts(true);
                        showSwitchState2(deviceMsgType);
                    } else {
                        // No subscription: everything is shown off and save is disabled.
                        // hasChanged is reset so back does not show the dialog.
                        updateSaveButton(false);
                        allSubscribed = false;
                        allSwitch.setChecked(false);
                        showTypeLayouts(false);
                        setAllTypeSwitches(false);
                        hasChanged = false;
                    }
                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }

            } else if (event.id == subsAlertReqId) {
                if (event.param0 == 0) {
                    // Clearing hasChanged first makes onBackPressed take the finishing branch and
                    // return the saved type list.
                    hasChanged = false;
                    showTipsToast(getString(R.string.message_batch_save_success));
                    onBackPressed();

                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (event.id == delSubsReqId) {
                if (event.param0 == 0) {
                    hasChanged = false;
                    // The list is emptied so the caller receives an empty type list after the
                    // delete.
                    deviceTypeList.clear();
                    showTipsToast(getString(R.string.message_batch_save_success));
                    onBackPressed();

                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };


}
