/*
 * Password screen for a device added by QR code, with two modes chosen by the need-activate extra.
 * In activate mode it shows a second confirm field, validates both fields and submits the new
 * password through an ActivateDevicePwdPresenter. In the other mode it only shows guidance text
 * and a forget-password link. In both modes the presenter's outcome reaches onEvent or onRetry,
 * which return the typed password to the caller with result code 1 and finish. Callers start the
 * screen for result with request code 502 through one of three static starters.
 */
package com.jaltatia.vms.ui.add.password;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.AddDeviceMethod;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.DeviceAddForgetPwdHelpActivity;
import com.jaltatia.vms.ui.add.DeviceAddManager;
import com.jaltatia.vms.util.PasswordValidator;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

/**
 * enter device password, or set a new one to activate the device
 */
public class AddQrcodeDevEnterPwdActivity extends PasswordActivity {

    /**
     * Second entry of the new password. It is used only in activate mode and is set up by
     * initPasswordEdit.
     */
    private TPCommonEditTextCombine confirmPwdEdit;

    private boolean needActivate;

    private String deviceId;

    /**
     * Last result of the confirm field's validator; submitIfValid requires it to be non-null with
     * a non-negative errorCode.
     */
    private TPEditTextValidator.SanityCheckResult pwdCheckResult;

    /**
     * Called at the end of the activate branch of initViews, after passwordEdit is configured,
     * because its validator and text listener read passwordEdit.
     */
    private void initPasswordEdit() {
        confirmPwdEdit = findViewById(R.id.new_pwd_affirm_edt);
        confirmPwdEdit.setVisibility(View.VISIBLE);
        confirmPwdEdit.setPassword(null, R.string.device_set_new_pwd_affirm_again_tip);
        confirmPwdEdit.setLeftHint(getString(R.string.nvr_channel_new_pwd_affirm), true, R.drawable.device_add_password_show_off);
        confirmPwdEdit.setPassword(null, 0);
        confirmPwdEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action submits only while the confirm button is enabled.
                if (findViewById(R.id.device_add_activate_pwd_confirm_btn).isEnabled()) {
                    submitIfValid();
                }
            }
        });
        confirmPwdEdit.setValidator(new TPEditTextValidator() {
            @Override
            public TPEditTextValidator.SanityCheckResult validate(TPCommonEditText editor, String text) {
                // Checks the confirm text against the first field's current text and keeps the
                // result for submitIfValid.
                pwdCheckResult = PasswordValidator.checkNewPassword(text, passwordEdit.getText());
                return pwdCheckResult;
            }
        });
        confirmPwdEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // From this field the button needs only both fields to be non-empty; the listener
                // on the first field also requires them to match.
                findViewById(R.id.device_add_activate_pwd_confirm_btn).setEnabled(!passwordEdit.getText().isEmpty() && !confirmPwdEdit.getText().isEmpty());
            }
        });
    }

    /**
     * Hides the keyboard and moves focus to the confirm button before checking. It submits only if
     * both validators have run and neither returned a negative errorCode, so if either field was
     * never validated nothing is sent.
     */
    private void submitIfValid() {
        DisplayUtils.hideKeyboard(this, passwordEdit.getClearEditText());
        findViewById(R.id.device_add_activate_pwd_confirm_btn).setFocusable(true);
        findViewById(R.id.device_add_activate_pwd_confirm_btn).requestFocusFromTouch();
        if (sanityResult != null && pwdCheckResult != null
                && sanityResult.errorCode >= 0
                && pwdCheckResult.errorCode >= 0) {

            // Public-cloud login uses submitPassword and any other login uses onPasswordChecked.
            // In activate mode ActivateDevicePwdPresenter sends the same activation request from
            // both.
            if (appContext.isPublicCloudLogin()) {
                presenter.submitPassword(passwordEdit.getText(), port);
            } else {
                presenter.onPasswordChecked(passwordEdit.getText(), port);
            }
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        needActivate = getIntent().getBooleanExtra("extra_device_add_need_activate", false);
        deviceId = getIntent().getStringExtra("extra_device_id");
        // Mode 1 activates by device id and any other mode by the ONVIF bean's IP and type, so
        // each mode uses the matching constructor. Without activation, the one-argument presenter
        // registers no listener.
        if (needActivate) {
            if (activateMode == 1) {
                presenter = new ActivateDevicePwdPresenter(this, deviceId, activateMode, true);
            } else {
                presenter = new ActivateDevicePwdPresenter(this, onvifDeviceBean, activateMode, true);
            }
        } else {
            presenter = new ActivateDevicePwdPresenter(this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (needActivate) {
            titleBar.updateCenterText(null, this);
            titleBar.updateRightText(null, this);
            titleBar.setLeftClickListener(v -> onBackPressed());
            ((TextView) findViewById(R.id.device_add_enter_password_guide_title_tv)).setText(R.string.device_add_activate_pwd_title);
            passwordEdit.setLeftHint(getString(R.string.camera_display_new_pwd), true, R.drawable.device_add_password_show_off);
            ((TextView) findViewById(R.id.device_add_enter_password_guide_content_tv)).setText(getString(R.string.device_set_new_pwd_help));

            ViewUtils.setViewVisibility(View.VISIBLE, findViewById(R.id.device_add_activate_pwd_confirm_btn));
            ViewUtils.setViewsClickable(this, findViewById(R.id.device_add_activate_pwd_confirm_btn));

            // Sub-system login picks a different hint, and the validator below then passes
            // "oldPassword" instead of "password" as the sanity-check field.
            passwordEdit.setPassword(null, appContext.isNBSSubSystemLogin() ? R.string.activate_pwd_hint_tip : R.string.device_set_new_pwd_for_new_dev_tip);
            passwordEdit.setLeftHintIcons(R.drawable.common_pwd_nor, R.drawable.common_pwd_act, R.drawable.common_pwd_err, R.drawable.device_add_password_show_off);
            passwordEdit.getLeftHintIv().setVisibility(View.GONE);

            passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
                @Override
                public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                    DisplayUtils.hideKeyboard(AddQrcodeDevEnterPwdActivity.this, passwordEdit.getClearEditText());
                    if (findViewById(R.id.device_add_activate_pwd_confirm_btn).isEnabled()) {
                        submitIfValid();
                    }
                }
            });
            passwordEdit.registerState(new TPCommonEditTextCombine.StateListener() {
                @Override
                public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
                    // Shows the error held in the sanityResult field, which the validator below
                    // stores, whenever its errorCode is negative.
                    if (sanityResult.errorCode < 0) {
                        passwordEdit.showErrorState(sanityResult.errorMsg, R.color.white);
                    }
                }
            }, 2);
            passwordEdit.getClearEditText().setValidator(new TPEditTextValidator() {
                @Override
                public TPEditTextValidator.SanityCheckResult validate(TPCommonEditText editor, String text) {
                    // Stores the result in sanityResult for submitIfValid and the state listener,
                    // and updates the strength indicator from its errorCode.
                    sanityResult = appContext.isNBSSubSystemLogin() ? appContext.sanityCheckVMS(text, "oldPassword", null, "sanityCheckNewPassword") :
                            appContext.sanityCheckVMS(text, "password", null, "sanityCheckNewPassword");
                    passwordEdit.setPasswordSecurityView(sanityResult.errorCode);
                    return sanityResult;
                }
            });
            passwordEdit.setInterceptRules(new TPCommonEditText.InterceptRule() {
                @Override
                public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                    // Results with errorCode -2 or -4 are intercepted; a null result never is.
                    return (result != null) && (result.errorCode == -2 || result.errorCode == -4);
                }
            });
            passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Here the button also needs both texts to be equal. For example,
                    // "abc1"/"abc1" enables it, but "abc1"/"abc2" leaves it disabled.
                    findViewById(R.id.device_add_activate_pwd_confirm_btn).setEnabled(
                            !passwordEdit.getText().isEmpty() && !confirmPwdEdit.getText().isEmpty()
                                    && TextUtils.equals(passwordEdit.getText(), confirmPwdEdit.getText())
                    );
                }
            });


            // Focus and the keyboard go to the new-password field so typing can start at once.
            passwordEdit.getClearEditText().requestFocus();
            DisplayUtils.showKeyboard(this, passwordEdit.getClearEditText());

            initPasswordEdit();

        } else {
            forgetLayout.setVisibility(View.VISIBLE);
            int onboardingState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState;
            // Onboarding states 6 and 601 select the NVR text on the VMS platform. Other platforms
            // hide the forget text and keep the generic content.
            boolean isNVR = onboardingState == 6 || onboardingState == 601;
            int contentResId = R.string.device_add_device_password_title_content;
            if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms) {
                contentResId = isNVR ? R.string.device_add_nvr_password_title_content
                        : R.string.device_add_password_title_content;
                forgetText.setVisibility(View.VISIBLE);
            } else {
                forgetText.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.device_add_enter_password_guide_content_tv)).setText(getString(contentResId));
        }

    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly here; it always goes through
        // showThreeErrorBackDialog.
        showThreeErrorBackDialog(false);
    }

    @Override
    public void onClick(View v) {
        // In activate mode only the confirm button reacts, and the base click handling is skipped.
        if (needActivate) {
            if (v.getId() == R.id.device_add_activate_pwd_confirm_btn) {
                submitIfValid();
            }
        } else {
            super.onClick(v);
            if (v.getId() == R.id.device_add_password_forget_tv) {
                DeviceAddForgetPwdHelpActivity.launchWithDeviceType(this, AddDeviceMethod.Qrcode,
                        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRetry(VMSAppEvent.AppEvent event) {
        // Returns the typed password with result code 1 and without the activate flag.
        Intent intent = new Intent();
        intent.putExtra("extra_dev_password_input", passwordEdit.getText());
        setResult(1, intent);
        finish();
    }

    @Override
    public void onEvent(VMSAppEvent.AppEvent event) {
        // Result code 1 carries the password and whether activation was requested. The password is
        // also stored for the add flow unless it equals the fixed default string.
        String devPassword = passwordEdit.getText();
        Intent intent = new Intent();
        intent.putExtra("extra_dev_password_input", devPassword);
        intent.putExtra("extra_dev_password_activate", needActivate);
        setResult(1, intent);
        if (!"<default-device-password>".equals(devPassword)) {
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd = devPassword;
        }
        finish();
    }


    /**
     * Sets no need-activate extra, so the screen opens in enter-password mode.
     */
    public static void startWithRemainTime(Activity activity, int deviceRemainTime, int listType) {
        Intent intent = new Intent(activity, AddQrcodeDevEnterPwdActivity.class);
        intent.putExtra("extra_list_type", listType);
        intent.putExtra("pwd_err_remain_time", deviceRemainTime);
        activity.startActivityForResult(intent, 502);
    }

    public static void startWithOnvif(Activity activity, DeviceBeanFromOnvif deviceBean, int activateMode, boolean needActivate) {
        Intent intent = new Intent(activity, AddQrcodeDevEnterPwdActivity.class);
        intent.putExtra("bundle_onvif_device_bean", deviceBean);
        intent.putExtra("extra_device_add_activate_mode", activateMode);
        intent.putExtra("extra_device_add_need_activate", needActivate);
        activity.startActivityForResult(intent, 502);
    }

    /**
     * The mode and flag travel with the device id; mode 1 is the mode that activates by id.
     */
    public static void startWithDeviceId(Activity activity, String deviceId, int activateMode, boolean needActivate) {
        Intent intent = new Intent(activity, AddQrcodeDevEnterPwdActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_device_add_need_activate", needActivate);
        intent.putExtra("extra_device_add_activate_mode", activateMode);
        activity.startActivityForResult(intent, 502);
    }


}
