/*
 * Lets the user set a new password on a device looked up in the app's device context, then leaves
 * the screen in a way chosen by the entry type the caller passed in. onCreate reads the intent
 * extras, builds the two password fields with their validators, and registers an event handler.
 * submitPassword sends a modify-password request and stores its id so the handler can match the
 * asynchronous reply. The validators cache their latest results in pwdCheckResult and
 * confirmCheckResult, and submitPassword sends nothing unless both are present with non-negative
 * error codes. The handler is unregistered in onDestroy.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.PasswordValidator;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

public class DeviceAddPwdActivity extends DeviceAddBaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceAddPwdActivity.class.getSimpleName();

    private DeviceBean deviceBean;
    private TitleBar titleBar;
    private VMSAppEvent.AppEventHandler eventHandler;
    /**
     * Read from the application singleton at construction time, so the application instance must
     * already be set when this activity is created.
     */
    private VMSAppContext appContext = VMSApplication.instance.getAppContext();
    private TextView confirmBtn;
    private TPCommonEditTextCombine pwdEdit;
    private TPCommonEditTextCombine confirmPwdEdit;
    /**
     * Request ids that the event handler compares with each incoming event.id to tell which reply
     * has arrived.
     */
    private int modifyPwdRequestId, toggleRequestId;
    /**
     * A view that takes focus away from the password field when its editor action fires, so the
     * keyboard can be hidden.
     */
    private EditText focusEdit;
    private String deviceId;

    /**
     * Chooses the exit path in returnResult: 0, 1 or 2, read from "device_add_pwd_entry" with 0 as
     * the default.
     */
    private int entryType;

    /**
     * Latest validator outputs. Each stays null until its field's validator has run at least once.
     */
    private TPEditTextValidator.SanityCheckResult pwdCheckResult;
    private TPEditTextValidator.SanityCheckResult confirmCheckResult;

    /**
     * Entry 0 finishes with result code 1. Entry 1 also finishes with result 1 but adds
     * "setting_need_refresh" = true. Entry 2 passes deviceId and the inherited listType to
     * handleDeviceId and does not finish here. Any other value does nothing, so back and skip
     * leave the screen open.
     */
    private void returnResult() {
        switch (entryType) {
            case 0:
                setResult(1);
                finish();
                break;
            case 2:
                handleDeviceId(deviceId, listType);
                break;
            case 1:
                Intent intent = new Intent();
                intent.putExtra("setting_need_refresh", true);
                setResult(1, intent);
                finish();
                break;
        }
    }

    /**
     * The keys match those written by start(). listType falls back to -1 when the extra is absent.
     * initPwdView dereferences deviceBean, so the id must resolve to a bean.
     */
    private void parseIntentExtras() {
        entryType = getIntent().getIntExtra("device_add_pwd_entry", 0);
        deviceId = getIntent().getStringExtra("extra_device_id");
        listType = getIntent().getIntExtra("extra_list_type", -1);
        deviceBean = appContext.getDevContext().devGetDeviceBeanById(deviceId);
    }

    private void initPlaceholder() {
    }

    /**
     * Only events whose id equals a stored request id are handled. param0 carries the status and
     * param1 an error code that getErrorMessage turns into text.
     */
    private void registerEventHandler() {
        eventHandler = new VMSAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(VMSAppEvent.AppEvent event) {

                if (event.id == modifyPwdRequestId) {
                    dismissLoading3();
                    switch (event.param0) {
                        case 0:
                            // On success the device is marked as authentication-completed before
                            // the screen exits.
                            appContext.AppConfigUpdateIsAuthenticationCompleted(true, deviceId);
                            returnResult();
                            break;
                        // Status -22 means the password was set but a follow-up toggle failed. A
                        // dialog then offers two choices: action 2 dismisses it and shows the
                        // loading view, and action 1 dismisses it and exits through returnResult.
                        case -22:
                            TipsDialog tipsDialog = TipsDialog.newInstance(
                                    getString(R.string.device_setting_pwd_ok_but_toggle_switch_error_tips),
                                    null,
                                    false,
                                    false).setButtonText(0,
                                            getString(R.string.common_known)).setButtonText(
                                                    2,
                                                    getString(R.string
                                                            .device_add_open_immediately)
                            );

                            tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
                                @Override
                                public void onSelect(int action, TipsDialog dialog) {
                                    switch (action) {
                                        case 2:
                                            dialog.dismiss();
                                            showLoading2(null);
                                            break;
                                        case 1:
                                            dialog.dismiss();
                                            returnResult();
                                            break;
                                    }
                                }
                            });
                            tipsDialog.show(getSupportFragmentManager(), TipsDialog.TAG);
                            break;
                        default:
                            // Any other status shows the error text and keeps the screen open, so
                            // the user can edit the fields and submit again.
                            showTipsToast(appContext.getErrorMessage(event.param1));
                            break;
                    }
                } else if (toggleRequestId == event.id) {
                    dismissLoading3();
                    String msg = null;
                    if (event.param0 == 0) {
                        msg = appContext.getErrorMessage(event.param1);
                    } else {
                        msg = getString(R.string.device_toggle_switch_error_tips);
                    }
                    Toast.makeText(DeviceAddPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                    returnResult();
                }
            }
        };
        appContext.registerEventListener(eventHandler);
    }

    private void initViews() {
        focusEdit = findViewById(R.id.device_add_pwd_focus_et);
        confirmBtn = findViewById(R.id.device_add_pwd_confirm_btn);
        titleBar = findViewById(R.id.device_add_pwd_title_bar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAddPwdActivity.this.onBackPressed();
            }
        });
        initPlaceholder();

        initPwdView();
        initConfirmPwdView();

        // The confirm button and the skip text share onClick below, which tells them apart by view
        // id.
        ViewUtils.setOnClickListener(this, confirmBtn, findViewById(R.id.device_add_pwd_pass_tv));
    }

    /**
     * The confirm field's validator checks its content against the current text of pwdEdit and
     * caches the result. Its editor action submits only when the confirm button is enabled.
     */
    private void initConfirmPwdView() {
        confirmPwdEdit = findViewById(R.id.new_pwd_affirm_edt);
        confirmPwdEdit.setPassword(null, R.string.nvr_channel_new_pwd_affirm_again);
        confirmPwdEdit.setLeftHint(getString(R.string.nvr_channel_new_pwd_affirm), true, R.drawable.device_add_password_show_off);
        confirmPwdEdit.setPassword(null, 0);
        confirmPwdEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(confirmBtn.isEnabled()) {
                    submitPassword();
                }
            }
        });
        confirmPwdEdit.setValidator(new TPEditTextValidator() {

            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                confirmCheckResult = PasswordValidator.checkNewPassword(content, pwdEdit.getText());
                return confirmCheckResult;
            }
        });
        confirmPwdEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button tracks only whether both fields are non-empty. Whether the values are
                // valid is decided later in submitPassword.
                confirmBtn.setEnabled(!pwdEdit.getText().isEmpty() && !confirmPwdEdit.getText().isEmpty());
            }
        });
    }

    /**
     * NVR devices that support the new password rule get a different hint and are checked against
     * the "password" rule. All other devices use the "oldPassword" rule.
     */
    private void initPwdView() {
        pwdEdit = findViewById(R.id.device_add_pwd_et);
        if ("NVR".equals(deviceBean.getDeviceType()) && deviceBean.isSupportNewPwdRule()) {
            pwdEdit.getClearEditText().setHint(getString(R.string.device_set_new_pwd_for_new_dev_tip));
        } else {
            pwdEdit.getClearEditText().setHint(getString(R.string.activate_pwd_hint_tip));
        }
        pwdEdit.setLeftHint(getString(R.string.camera_display_new_pwd), true, R.drawable.device_add_password_show_off);
        pwdEdit.setPassword(null, 0);
        pwdEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                focusEdit.requestFocus();
                DisplayUtils.hideSoftInput(DeviceAddPwdActivity.this, pwdEdit.getClearEditText());
                if(confirmBtn.isEnabled()) {
                    submitPassword();
                }
            }
        });
        // The listener reads the cached pwdCheckResult rather than its result argument. A negative
        // code shows that result's errorMsg on the field.
        pwdEdit.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
                if (pwdCheckResult.errorCode < 0) {
                    pwdEdit.showErrorState(pwdCheckResult.errorMsg, R.color.white);
                }
            }
        }, 2);
        pwdEdit.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                // Example: an NVR with isSupportNewPwdRule true is checked under "password", and a
                // camera is checked under "oldPassword". The same error code also drives the
                // strength indicator through setPasswordSecurityView.
                pwdCheckResult =  appContext.sanityCheckVMS(content, "NVR".equals(deviceBean.getDeviceType()) && deviceBean.isSupportNewPwdRule()?"password":"oldPassword", null,"sanityCheckNewPassword");
                Logger.debug(TAG, pwdCheckResult.toString());
                pwdEdit.setPasswordSecurityView(pwdCheckResult.errorCode);
                return pwdCheckResult;
            }
        });
        // Returns true only for results with errorCode -2 or -4. A null result or any other code
        // returns false.
        pwdEdit.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
               if (result != null && (result.errorCode == -2 || result.errorCode == -4)) {
                   return true;
               }
               return false;
            }
        });
        pwdEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmBtn.setEnabled(!pwdEdit.getText().isEmpty() && !confirmPwdEdit.getText().isEmpty());
            }
        });
        // Focus and the soft keyboard go to the password field as soon as the screen opens.
        pwdEdit.getClearEditText().requestFocus();
        DisplayUtils.showSoftInput(this, pwdEdit.getClearEditText());
    }

    private void submitPassword() {
        // Moving focus to the button and hiding the keyboard commits the fields before their
        // results are read below.
        confirmBtn.setFocusable(true);
        confirmBtn.requestFocusFromTouch();
        DisplayUtils.hideSoftInput(DeviceAddPwdActivity.this, pwdEdit.getClearEditText());
        // The confirm check is re-run because the password may have changed after the confirm text
        // was validated. Example: both fields hold "abc1", then the password is edited to "abc2";
        // the cached confirm result still shows a match, and this re-check catches the mismatch.
        // If the confirm field was never validated, its result stays null and no request is sent.
        if (confirmCheckResult != null) {
            confirmCheckResult = PasswordValidator.checkNewPassword(confirmPwdEdit.getText(), pwdEdit.getText());
        }
        if(pwdCheckResult != null && confirmCheckResult != null && pwdCheckResult.errorCode >= 0 && confirmCheckResult.errorCode >=0){
            // The request sends the device's user name and the new password, with empty strings
            // for the other text arguments. A positive id means the request was issued, so the
            // loading view is shown, and the event handler calls dismissLoading3 when the reply
            // arrives.
            modifyPwdRequestId = appContext.devReqModifyPassword(deviceBean.getDeviceID(), deviceBean.getUserName(), "", pwdEdit.getText(), "", false);
            if(modifyPwdRequestId > 0){
                showLoading2(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.device_add_pwd_confirm_btn:
                submitPassword();
                break;
            // The skip text exits without sending any password request.
            case R.id.device_add_pwd_pass_tv:
                returnResult();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_password);
        parseIntentExtras();
        initViews();
        registerEventHandler();
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    /**
     * Uses the same extra keys that parseIntentExtras reads. The caller receives the result under
     * request code 508.
     */
    public static void start(Activity activity, int pwdEntry, String deviceId, int listType) {
        Intent intent = new Intent(activity, DeviceAddPwdActivity.class);
        intent.putExtra("device_add_pwd_entry", pwdEntry);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_list_type", listType);
        activity.startActivityForResult(intent, 508);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }
}
