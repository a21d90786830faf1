/*
 * Edits a project's alert-message subscription in bulk: one subscribe-all switch and eight type
 * switches, four for IPC devices and four for NVR devices. onCreate registers the event handler,
 * reads the project id, builds the views and asks for the current subscription. The reply sets the
 * switches to match. ipcTypeList and nvrTypeList hold the type codes (1 to 7) that are switched
 * on, kept in step with the switches by toggleSwitch and setSwitchState. Save sends a batch delete
 * when subscribe-all is off and otherwise a batch subscribe, with the codes mapped to signs
 * through TYPE_SIGNS. hasChanges makes back navigation open a dialog, until a successful reply
 * clears it and leaves the screen.
 */
package com.jaltatia.vms.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.ProjectSubscriptionInfo;
import com.jaltatia.vms.bean.SubscriptionType;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

/**
 * 消息订阅批量管理Activity
 */

public class MessageBatchManageActivity extends BaseActivity {

    private static final String TAG = "MessageBatchManageActivity";
    /**
     * Key written by start and read in readIntentAndRegister.
     */
    private static final String EXTRA_PROJECT_ID = "extra_project_id";
    /**
     * The server's sign ("<alert type>@<alarm type>") of each type code: IPC 1 to 4, NVR 4 to 7; code 4
     * is device offline for both.
     */
    private static final String[] TYPE_SIGNS = {"", "1@2", "1@3", "1@19", "2@5", "2@4", "2@3", "2@7"};

    /**
     * Read from the intent before initViews uses it to look up the root name shown on screen.
     */
    private String projectId;
    protected VMSAppContext appContext;

    private TitleBar titleBar;
    private TextView rootText;
    private AnimationSwitch subAllSwitch;
    private LinearLayout ipcTypeLayout;
    private LinearLayout nvrTypeLayout;
    private AnimationSwitch ipcMoveSwitch;
    private AnimationSwitch ipcShelterSwitch;
    private AnimationSwitch ipcLoseSwitch;
    private AnimationSwitch ipcOfflineSwitch;
    private AnimationSwitch nvrOfflineSwitch;
    private AnimationSwitch nvrHdFilledSwitch;
    private AnimationSwitch nvrHdMissingSwitch;
    private AnimationSwitch nvrHdAbnormalSwitch;

    /**
     * Codes of the IPC switches that are on. Additions check contains first, so a code never
     * appears twice. Code 4 can sit in both lists, because the NVR list is kept apart.
     */
    private ArrayList<Integer> ipcTypeList = new ArrayList<>();
    private ArrayList<Integer> nvrTypeList = new ArrayList<>();

    /**
     * Mirrors subAllSwitch. onClick flips it rather than reading the switch.
     */
    private boolean allSelected = false;
    /**
     * Set by any tap on a switch and cleared only by a successful save or delete reply, by
     * onCreate and by onDestroy. Lists filled from the fetch reply do not set it.
     */
    private boolean hasChanges = false;

    /**
     * Each id is stored when its request is sent; the handler routes each reply by matching
     * event.id against them.
     */
    private int getSubscriptionRequestId;
    private int saveRequestId;
    private int deleteRequestId;

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if(event.id == getSubscriptionRequestId){
                Logger.warn(TAG, "event.param0: " + event.param0);
                // A failed subscription fetch only shows a toast; a successful reply turns on the
                // project's subscribed types, and subscribe-all with them.
                if (event.param0 != 0){
                    showTipsToast(getString(R.string.message_batch_request_error));
                } else {
                    // With no info the switches stay off and both lists stay empty, so
                    // subscribe-all remains off.
                    ProjectSubscriptionInfo info = appContext.getAlertMessageContext().getProjectSubscriptionInfo();
                    if (info != null) {
                        showSubscribedTypes(signsOf(info.getIpcSubscribeTypes()), signsOf(info.getNvrSubscribeTypes()));
                    }
                    // The lists are non-empty only if at least one subscribed sign matched a
                    // switch. Because they are non-empty, setSwitchesVisible(true) shows the
                    // sections without turning every switch on.
                    if (!ipcTypeList.isEmpty() || !nvrTypeList.isEmpty()) {
                        allSelected = true;
                        subAllSwitch.setChecked(true);
                        setSwitchesVisible(true);
                    }
                }
            }else if(event.id == saveRequestId){
                if(event.param0 == 0){
                    showTipsToast(getString(R.string.message_batch_save_success));
                    // Cleared first so that onBackPressed finishes the activity instead of opening
                    // the dialog.
                    hasChanges = false;
                    onBackPressed();
                }else {
                    showTipsToast(getString(R.string.message_batch_save_failed));
                }
            }else if(event.id == deleteRequestId){
                if(event.param0 == 0){
                    // A successful delete shows the same success text as a save.
                    showTipsToast(getString(R.string.message_batch_save_success));
                    hasChanges = false;
                    onBackPressed();
                }else {
                    showTipsToast(getString(R.string.message_batch_delete_save_failed));
                }
            }
        }
    };


    /**
     * Only sends the fetch request and keeps its id; the reply is handled in eventHandler.
     */
    private void getOrCreateLoadingDialog() {
        getSubscriptionRequestId = appContext.getAlertMessageContext().reqToGetProjectSubscriptionInfo(projectId);
    }


    private void readIntentAndRegister() {
        // Registered before onCreate sends the fetch request, so the reply is not missed.
        appContext.registerEventListener(eventHandler);
        projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
    }

    private void initViews() {
        titleBar = getTitleBar();
        titleBar.setTitleText(getString(R.string.message_sub_batch_manage_title));
        titleBar.getLeftIv().setOnClickListener(this);
        // Save starts disabled. A tap on the subscribe-all switch or on a type enables it.
        updateSaveButton(false);
        rootText = findViewById(R.id.msg_batch_root_tv);
        // Relies on projectId having been read from the intent just before.
        rootText.setText(VmsUtils.getTreeRootName(projectId));
        subAllSwitch = findViewById(R.id.msg_batch_sub_all_switch);
        // allSelected is still false here, so the screen opens with subscribe-all off until the
        // fetch reply says otherwise.
        subAllSwitch.setChecked(allSelected);
        subAllSwitch.setOnClickListener(this);
        ipcTypeLayout = findViewById(R.id.msg_batch_ipc_type);
        nvrTypeLayout = findViewById(R.id.msg_batch_nvr_type);
        ipcMoveSwitch = findViewById(R.id.msg_batch_ipc_move_switch);
        ipcShelterSwitch = findViewById(R.id.msg_batch_ipc_shelter_switch);
        ipcLoseSwitch = findViewById(R.id.msg_batch_ipc_lose_switch);
        ipcOfflineSwitch = findViewById(R.id.msg_batch_ipc_offline_switch);
        nvrHdFilledSwitch = findViewById(R.id.msg_batch_nvr_hd_filled_switch);
        nvrHdMissingSwitch = findViewById(R.id.msg_batch_nvr_hd_missing_switch);
        nvrHdAbnormalSwitch = findViewById(R.id.msg_batch_nvr_hd_abnormal_switch);
        nvrOfflineSwitch = findViewById(R.id.msg_batch_nvr_offline_switch);
        ipcMoveSwitch.setOnClickListener(this);
        ipcShelterSwitch.setOnClickListener(this);
        ipcLoseSwitch.setOnClickListener(this);
        ipcOfflineSwitch.setOnClickListener(this);
        nvrOfflineSwitch.setOnClickListener(this);
        nvrHdFilledSwitch.setOnClickListener(this);
        nvrHdMissingSwitch.setOnClickListener(this);
        nvrHdAbnormalSwitch.setOnClickListener(this);
    }

    /**
     * Both branches set the same text with this as listener; only the colour differs. setEnabled
     * then decides whether taps on the text reach onClick.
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

    /**
     * Showing the sections with no type chosen turns all eight switches on, giving IPC codes [1,
     * 2, 3, 4] and NVR codes [4, 5, 6, 7]. Hiding them leaves the switches and lists untouched.
     */
    private void setSwitchesVisible(boolean sub) {
        if(sub) {
            ipcTypeLayout.setVisibility(View.VISIBLE);
            nvrTypeLayout.setVisibility(View.VISIBLE);
            if(ipcTypeList.isEmpty() && nvrTypeList.isEmpty()){
                setAllSwitches(true);
            }
        } else {
            ipcTypeLayout.setVisibility(View.GONE);
            nvrTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through setSwitchState, so each list follows its switches but hasChanges and the save
     * button stay as they are.
     */
    private void setAllSwitches(boolean open){
        setSwitchState(ipcMoveSwitch, open, 1, true);
        setSwitchState(ipcShelterSwitch, open, 2, true);
        setSwitchState(ipcLoseSwitch, open, 3, true);
        setSwitchState(ipcOfflineSwitch, open, 4, true);
        setSwitchState(nvrOfflineSwitch, open, 4, false);
        setSwitchState(nvrHdFilledSwitch, open, 5, false);
        setSwitchState(nvrHdMissingSwitch, open, 6, false);
        setSwitchState(nvrHdAbnormalSwitch, open, 7, false);
    }

    @Override
    public void onBackPressed() {
        if(hasChanges){
            showBatchManageDialog();
        } else {
            super.onBackPressed();
            hasChanges = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_batch_sub_all_switch:
                // Example: from off with both lists empty, one tap sets allSelected true, shows
                // both sections and turns on all eight types. A second tap hides the sections but
                // keeps the eight codes, while Save then sends a delete because the switch is off.
                updateSaveButton(true);
                allSelected = !allSelected;
                hasChanges = true;
                subAllSwitch.setChecked(allSelected);
                setSwitchesVisible(allSelected);
                break;
            case R.id.msg_batch_ipc_move_switch:
                toggleSwitch(ipcMoveSwitch, 1, true);
                break;
            case R.id.msg_batch_ipc_shelter_switch:
                toggleSwitch(ipcShelterSwitch, 2, true);
                break;
            case R.id.msg_batch_ipc_lose_switch:
                toggleSwitch(ipcLoseSwitch, 3, true);
                break;
            case R.id.msg_batch_ipc_offline_switch:
                toggleSwitch(ipcOfflineSwitch, 4, true);
                break;
            case R.id.msg_batch_nvr_hd_filled_switch:
                toggleSwitch(nvrHdFilledSwitch, 5, false);
                break;
            case R.id.msg_batch_nvr_hd_missing_switch:
                toggleSwitch(nvrHdMissingSwitch, 6, false);
                break;
            case R.id.msg_batch_nvr_hd_abnormal_switch:
                toggleSwitch(nvrHdAbnormalSwitch, 7, false);
                break;
            case R.id.msg_batch_nvr_offline_switch:
                // NVR offline shares code 4 with IPC offline; the false flag routes it to
                // nvrTypeList.
                toggleSwitch(nvrOfflineSwitch, 4, false);
                break;
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.title_bar_right_tv:
                Logger.info(TAG, "Save Clicked!, mIPCTypeList: " + ipcTypeList.toString()
                        + ", mNVRTypeList: " + nvrTypeList.toString());
                // A delete request is sent when subscribe-all is off, else a save of the chosen
                // types. setResult alone does not close the activity; a successful save or delete
                // reply does, through onBackPressed.
                if(!subAllSwitch.isOn()){ // 无订阅
                    deleteRequestId = appContext.getAlertMessageContext().reqToDelSubsInBatch(projectId);
                } else {
                    // Example: ipcTypeList [1, 4] becomes the signs {"1@2", "2@5"} in that order.
                    // No third list is sent, only an empty array.
                    saveRequestId = appContext.getAlertMessageContext().reqToSubsAlertMsgInBatch(projectId,
                            toSigns(ipcTypeList), toSigns(nvrTypeList), new String[0]);
                }
                // Runs on every Save tap, before any reply and whatever its outcome.
                setResult(Activity.RESULT_OK);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_batch_manage);
        // Must run before readIntentAndRegister, which uses appContext.
        appContext = VMSApplication.instance.getAppContext();
        readIntentAndRegister();
        initViews();
        // Sent after initViews, because the reply handler sets the switches and needs them in
        // place.
        getOrCreateLoadingDialog();
        hasChanges = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasChanges = false;
        // Clears the type lists as the activity is destroyed, and the handler is unregistered
        // after.
        ipcTypeList.clear();
        nvrTypeList.clear();
        appContext.unregisterEventListener(eventHandler);
    }

    /**
     * Marks the screen changed, enables Save and flips the switch, then adds or removes the code
     * according to the new state. Example: with only IPC code 1 on, tapping that switch removes 1;
     * both lists are now empty, so subscribe-all is turned off and the sections are hidden.
     */
    private void toggleSwitch(AnimationSwitch view, int type, boolean isIPC) {
        hasChanges = true;
        updateSaveButton(true);
        view.setChecked(!view.isOn());
        if(view.isOn()){
            // switch on
            if(isIPC){
                if(!ipcTypeList.contains(type)){
                    ipcTypeList.add(type);
                }
            } else {
                if(!nvrTypeList.contains(type)){
                    nvrTypeList.add(type);
                }
            }
        } else {
            // switch off
            if(isIPC){
                if(ipcTypeList != null && ipcTypeList.contains(type)){
                    // remove is given an index from indexOf, because passing the int code itself
                    // would remove by position.
                    ipcTypeList.remove(ipcTypeList.indexOf(type));
                }
            } else {
                if(nvrTypeList != null && nvrTypeList.contains(type)){
                    nvrTypeList.remove(nvrTypeList.indexOf(type));
                }
            }
        }
        Logger.info(TAG, "updateSwitchAddList(), mIPCTypeList: " + ipcTypeList.toString()
                + ", mNVRTypeList: " + nvrTypeList.toString());

        if(ipcTypeList.isEmpty() && nvrTypeList.isEmpty()){
            allSelected = false;
            subAllSwitch.setChecked(false);
            setSwitchesVisible(false);
        }
    }

    /**
     * Sets the switch to a given state instead of flipping it, and leaves hasChanges, the save
     * button and subscribe-all alone. Used for changes made by code rather than by taps.
     */
    private void setSwitchState(AnimationSwitch view, boolean isOn, int type, boolean isIPC){
        view.setChecked(isOn);
        if(isOn){
            // switch on
            if(isIPC){
                if(!ipcTypeList.contains(type)){
                    ipcTypeList.add(type);
                }
            } else {
                if(!nvrTypeList.contains(type)){
                    nvrTypeList.add(type);
                }
            }
        } else {
            // switch off
            if(isIPC){
                if(ipcTypeList.contains(type)){
                    ipcTypeList.remove(ipcTypeList.indexOf(type));
                }
            } else {
                if(nvrTypeList.contains(type)){
                    nvrTypeList.remove(nvrTypeList.indexOf(type));
                }
            }
        }
    }

    /**
     * Turns on the switches whose signs the project subscribes; the others are turned off.
     */
    private void showSubscribedTypes(ArrayList<String> ipcSigns, ArrayList<String> nvrSigns) {
        // IPC and NVR offline both test TYPE_SIGNS[4], each against its own list of signs.
        setSwitchState(ipcMoveSwitch, ipcSigns.contains(TYPE_SIGNS[1]), 1, true);
        setSwitchState(ipcShelterSwitch, ipcSigns.contains(TYPE_SIGNS[2]), 2, true);
        setSwitchState(ipcLoseSwitch, ipcSigns.contains(TYPE_SIGNS[3]), 3, true);
        setSwitchState(ipcOfflineSwitch, ipcSigns.contains(TYPE_SIGNS[4]), 4, true);
        setSwitchState(nvrOfflineSwitch, nvrSigns.contains(TYPE_SIGNS[4]), 4, false);
        setSwitchState(nvrHdFilledSwitch, nvrSigns.contains(TYPE_SIGNS[5]), 5, false);
        setSwitchState(nvrHdMissingSwitch, nvrSigns.contains(TYPE_SIGNS[6]), 6, false);
        setSwitchState(nvrHdAbnormalSwitch, nvrSigns.contains(TYPE_SIGNS[7]), 7, false);
    }

    /**
     * The signs of the subscribed types.
     */
    private static ArrayList<String> signsOf(ArrayList<SubscriptionType> types) {
        // Keeps the server's order and skips types not marked subscribed. The list passed in must
        // be non-null.
        ArrayList<String> signs = new ArrayList<>();
        for (SubscriptionType type : types) {
            if (type.isSubscribe()) {
                signs.add(type.getTypeSign());
            }
        }
        return signs;
    }

    /**
     * The signs of the type codes, in list order.
     */
    private static String[] toSigns(ArrayList<Integer> types) {
        String[] signs = new String[types.size()];
        for (int i = 0; i < signs.length; i++) {
            // Each code indexes TYPE_SIGNS, so only codes 1 to 7, as set by the switches, map to a
            // sign.
            signs[i] = TYPE_SIGNS[types.get(i)];
        }
        return signs;
    }

    public static void start(Activity activity, String projectId) {
        Intent intent = new Intent(activity, MessageBatchManageActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        // Opens the screen for a result; the caller gets RESULT_OK after any Save tap.
        activity.startActivityForResult(intent, 525);
    }
}
