/*
 * Password screen for a device found by discovery. It wires an AddDevicePwdPresenter to the
 * discovered ONVIF bean, and once the port and password are set it submits them as an add-device
 * request. The presenter's reply comes back through onEvent. On success that method records the
 * password and opens the success screen; otherwise it picks a dialog or toast from the event's
 * param0 and lparam codes. Callers start the screen for result with request code 502.
 */
package com.jaltatia.vms.ui.add.password;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.AddDeviceMethod;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.DeviceAddEntranceActivity;
import com.jaltatia.vms.ui.add.DeviceAddForgetPwdHelpActivity;
import com.jaltatia.vms.ui.add.DeviceAddManager;
import com.jaltatia.vms.ui.add.DeviceAddNavigationKt;
import com.jaltatia.vms.util.VmsUtils;

/**
 * set device pwd for auto discovered device
 */
public class AddAutoDiscoverDevPwdActivity extends PasswordActivity {
    private static final String TAG = AddAutoDiscoverDevPwdActivity.class.getSimpleName();


    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Built after super.readIntentExtras so that listType and onvifDeviceBean are already
        // read; this activity serves as both the view and the Context.
        presenter = new AddDevicePwdPresenter(this, listType, onvifDeviceBean, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        int contentResId;
        // On the VMS platform the text depends on the bean's isIPC and the forget-password link is
        // shown. Other platforms hide the link and use the generic device text.
        if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms) {
            contentResId = onvifDeviceBean.isIPC() ? R.string.device_add_password_title_content
                    : R.string.device_add_nvr_password_title_content;
            forgetLayout.setVisibility(View.VISIBLE);
        } else {
            forgetLayout.setVisibility(View.GONE);
            contentResId = R.string.device_add_device_password_title_content;
        }
        ((TextView) findViewById(R.id.device_add_enter_password_guide_content_tv)).setText(getString(contentResId));
    }

    //--------------------------------------------------------------------------------
    // Event Handling
    //--------------------------------------------------------------------------------

    @Override
    public void onEvent(VMSAppEvent.AppEvent event) {
        super.onEvent(event);
        // Branches are tested in order, so a param0 match wins over the lparam codes below it. For
        // example, param0 -2 shows the ONVIF failure dialog whatever lparam holds.
        if (event.param0 == 0) {                //success
            DeviceAddEntranceActivity.instance.setHasResult(true);
            DeviceAddEntranceActivity.instance.isInitialized = true;
            // Marks authentication completed for this device id before navigating. The typed
            // password is kept for the add flow unless it equals the fixed default string.
            appContext.AppConfigUpdateIsAuthenticationCompleted(true, String.valueOf(onvifDeviceBean.getId()));
            if (!"<default-device-password>".equals(passwordEdit.getText())) {
                BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd = passwordEdit.getText();
            }
            // The event buffer is decoded as a string and passed to the success screen together
            // with listType.
            DeviceAddNavigationKt.openDeviceAddSuccess(this, new String(event.buffer), listType);
        } else if (event.param0 == -2 || event.param0 == -15) {
            showOnvifAddFailureDialog(onvifDeviceBean);
        } else if (event.lparam == -80730L) {
            showTipsToast(getString(R.string.device_add_insufficient_balance_hint));
        } else if (VmsUtils.isLogoutEvent(event)) {
            // buffer[0] holds the remaining time as an ASCII digit
            showRemainTime(event.buffer[0] - 48);
        } else if (event.param0 == -14) {
            String message = VMSApplication.instance.getAppContext().getErrorMessage(event.param1);
            // The dialog shows the app context's message for param1. Button 2 only dismisses it;
            // button 1 dismisses it and then calls getOrCreateLoadingDialog.
            TipsDialog.newInstance(getString(R.string.device_add_failure),
                    message, false, false)
                    .setButtonText(2, getString(R.string.device_add_failure_not_care))
                    .setButtonText(1, getString(R.string.device_add_failure_to_contact_support))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int btnId, TipsDialog tipsDialog) {
                            tipsDialog.dismiss();
                            if (btnId == 1) {
                                getOrCreateLoadingDialog();
                            }
                        }
                    })
                    .show(getSupportFragmentManager(), TAG);
        } else if (event.lparam == -40404L) {
            showTipsToast(getString(R.string.device_add_dev_lock));
        } else {
            // Any code not matched above shows the app context's message for param1.
            showTipsToast(appContext.getErrorMessage(event.param1));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.device_add_password_forget_tv) {
            DeviceAddForgetPwdHelpActivity.launch(this, AddDeviceMethod.Qrcode);
        } else if (v.getId() == R.id.title_bar_left_tv) {
            onBackPressed();
        }
    }

    @Override
    public void onPortAndPasswordSet(int port, String userName) {
        super.onPortAndPasswordSet(port, userName);
        // The presenter sends devReqAddDevice with this port and the typed password, and its reply
        // arrives through onEvent.
        presenter.submitPassword(passwordEdit.getText(), port);
    }

    public static void start(Activity activity, DeviceBeanFromOnvif deviceBean, int listType, int remainTime) {
        Intent intent = new Intent(activity, AddAutoDiscoverDevPwdActivity.class);
        intent.putExtra("extra_list_type", listType);
        intent.putExtra("bundle_onvif_device_bean", deviceBean);
        intent.putExtra("pwd_err_remain_time", remainTime);
        activity.startActivityForResult(intent, 502);
    }
}
