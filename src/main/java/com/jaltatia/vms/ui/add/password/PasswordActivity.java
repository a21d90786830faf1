/*
 * Collects a device password during device adding and passes it, with a port, to a
 * PasswordPresenter. The port comes from the ONVIF device bean in the intent, else from the
 * entrance screen's shared instance, else 80. The title bar's confirm text is enabled only while
 * the field holds text. Confirm, or the keyboard action, calls submitPassword, which uses one of
 * the presenter's two submit methods depending on public-cloud login. Results come back through
 * the PasswordView callbacks, which mostly show toasts, including remaining-attempt tips from
 * showRemainTime.
 */
package com.jaltatia.vms.ui.add.password;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.add.DeviceAddAlreadyActivity;
import com.jaltatia.vms.ui.add.DeviceAddBaseActivity;
import com.jaltatia.vms.ui.add.DeviceAddEntranceActivity;
import com.jaltatia.vms.ui.add.PrivateCloudAllotDeviceFailureActivity;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;

public class PasswordActivity extends DeviceAddBaseActivity implements PasswordView {

    protected TitleBar titleBar;
    protected TPCommonEditTextCombine passwordEdit;
    protected DeviceBeanFromOnvif onvifDeviceBean;
    protected PasswordPresenter presenter;
    protected int port;
    /**
     * Written by the validator each time it runs; submitPassword stops when its errorCode is
     * negative, and the validator here always reports 0.
     */
    protected TPEditTextValidator.SanityCheckResult sanityResult;
    /**
     * Remaining-attempt count taken from the intent; shown once in initViews, and only when
     * positive.
     */
    private int remainTime;

    protected View forgetLayout;
    protected TextView forgetText;
    /**
     * Read from the intent with a default of 1; nothing else in this class reads it.
     */
    protected int activateMode;

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    /**
     * Errors are not shown while typing, and the validator accepts every input, so sanityResult
     * ends up with code 0 after any validation.
     */
    private void initPasswordEdit() {
        passwordEdit.setLeftHint(getString(R.string.device_add_network_password), true, R.drawable.device_add_password_show_off);
        passwordEdit.setPassword(null, R.string.common_enter_password);
        passwordEdit.setShowRealTimeErrorMsg(false);
        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText commonEditText, String text) {
                sanityResult = new SanityCheckResult(0, "");
                return sanityResult;
            }
        });
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The confirm text's enabled state mirrors a non-empty field, so the keyboard
                // action only submits when there is text; otherwise it just closes the keyboard.
                if (titleBar.getRightText().isEnabled()) {
                    submitPassword();
                } else {
                    DisplayUtils.hideSoftInput(PasswordActivity.this);
                }
            }
        });

        passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluated on every edit, so clearing the field disables confirm again.
                titleBar.getRightText().setEnabled(!editable.toString().equals(""));
            }
        });

        // Focusing the field straight away lets the user type without tapping it first.
        passwordEdit.getClearEditText().setFocusable(true);
        passwordEdit.getClearEditText().requestFocusFromTouch();

    }

    @Override
    public void hideLoading() {
        dismissLoading3();
    }

    @Override
    public void showLoading() {
        showLoading2(null);
    }

    /**
     * Must run before initViews, which reads remainTime. Missing extras fall back to -1 for the
     * list type, 1 for the activation mode and 0 for the remaining time.
     */
    protected void readIntentExtras() {
        listType = getIntent().getIntExtra("extra_list_type", -1);
        activateMode = getIntent().getIntExtra("extra_device_add_activate_mode", 1);
        remainTime = getIntent().getIntExtra("pwd_err_remain_time", 0);
        sanityResult = null;
        onvifDeviceBean = getIntent().getParcelableExtra("bundle_onvif_device_bean");
        sanityResult = null;
        if (onvifDeviceBean != null) {
            port = onvifDeviceBean.getPort();
        } else {
            // Without a bean, the port set on the entrance screen is used if that screen's static
            // instance exists.
            DeviceAddEntranceActivity entranceActivity = DeviceAddEntranceActivity.instance;
            if (entranceActivity != null) {
                port = entranceActivity.getPort();
                // The shared port is reset to 80 once read, so a later screen that starts without
                // a bean falls back to 80 unless the entrance sets it again.
                DeviceAddEntranceActivity.instance.setPort(80);
            } else {
                port = 80;
            }
        }
    }

    protected void initViews() {
        titleBar = findViewById(R.id.device_enter_password_bar);
        titleBar.setRightText(getString(R.string.common_confirm), this);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setLeftIcon(0, this);
        titleBar.setDividerVisibility(View.INVISIBLE);

        forgetLayout = findViewById(R.id.device_add_password_forget_layout);
        forgetText = findViewById(R.id.device_add_password_forget_tv);
        forgetText.setOnClickListener(this);
        titleBar.getRightText().setTextColor(getResources().getColorStateList(R.color.selector_common_titlebar_text_color));
        titleBar.getRightText().setEnabled(false);
        passwordEdit = findViewById(R.id.device_add_password_enter_edt);

        initPasswordEdit();
        // The default of 0, or any negative value, means no remaining-attempt tip on entry.
        if (remainTime <= 0) {
            return;
        }
        showRemainTime(remainTime);
    }


    /**
     * Closes the keyboard first, then aborts if the last validation failed. Public-cloud sessions
     * use submitPassword on the presenter; otherwise onPasswordChecked is used. Both get the field
     * text and the resolved port.
     */
    public void submitPassword() {
        DisplayUtils.hideSoftInputFromView(titleBar, PasswordActivity.this);
        if (sanityResult.errorCode < 0) {
            return;
        }
        if (appContext.isPublicCloudLogin()) {
            presenter.submitPassword(passwordEdit.getText(), port);
        } else {
            presenter.onPasswordChecked(passwordEdit.getText(), port);
        }

    }

    @Override
    public void openAllotFailure() {
        PrivateCloudAllotDeviceFailureActivity.launch(this);
    }


    /**
     * For a logout-type event, the first buffer byte is read as an ASCII digit: '2' minus '0'
     * gives 2, which showRemainTime turns into a tip. Otherwise param0 of -14 gets the
     * unsupported-configuration message, and any other value gets the message for param1. With no
     * event, the plain error code picks the message.
     */
    @Override
    public void onRequestFailed(int error, VMSAppEvent.AppEvent event) {
        if (event != null) {
            if (VmsUtils.isLogoutEvent(event)) {
                int remainingTime = event.buffer[0] - '0';
                showRemainTime(remainingTime);
                return;
            }
            if (event.param0 == -14) {
                showTipsToast(getString(R.string.device_add_send_server_config_no_support));
            } else {
                showTipsToast(appContext.getErrorMessage(event.param1));
            }
        } else {
            showTipsToast(appContext.getErrorMessage(error));
        }
    }

    @Override
    public void onRetry(VMSAppEvent.AppEvent event) {
        presenter.submitPassword(passwordEdit.getText(), port);
    }

    /**
     * Closes the loading dialog first, then handles errors the same way as onRequestFailed, but
     * without the -14 case.
     */
    @Override
    public void onCheckFailed(int error, VMSAppEvent.AppEvent event) {
        dismissLoading3();
        if (event != null) {
            if (VmsUtils.isLogoutEvent(event)) {
                int remainingTime = event.buffer[0] - '0';
                showRemainTime(remainingTime);
            } else {
                showTipsToast(appContext.getErrorMessage(event.param1));

            }
        } else {
            showTipsToast(appContext.getErrorMessage(error));
        }

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click before the title-bar cases here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                onBackPressed();
                break;
            case R.id.title_bar_right_tv:
                submitPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readIntentExtras and initViews, because initViews looks up
        // views in it.
        setContentView(R.layout.activity_device_add_enter_password);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop its listeners; PasswordPresenterImpl unregisters its event
        // handler from the app context here.
        presenter.release();
    }

    /**
     * A count of 9 shows nothing. A count from 1 to 3 shows the count, for example 2 gives the
     * remaining-time tip with "2". Any other value, including 0, negatives and 4 to 8, shows the
     * generic wrong-password tip.
     */
    protected void showRemainTime(int remainingTime) {
        if (remainingTime == 9) {
            return;
        }

        String tip;
        if (remainingTime > 0 && remainingTime <= 3) {
            tip = getString(R.string.device_add_remain_time_tip, String.valueOf(remainingTime));
        } else {
            tip = getString(R.string.device_add_password_error_tips);
        }
        showTipsToast(tip);
    }

    @Override
    public void showInsufficientBalance() {
        showTipsToast(getString(R.string.device_add_insufficient_balance_hint));
    }

    @Override
    public void openAlreadyAdded(String parentId, String deviceId) {
        DeviceAddAlreadyActivity.startWithIds(this, parentId, deviceId, true);
    }

    /**
     * Success events forwarded by the presenter cause no UI change on this screen.
     */
    @Override
    public void onEvent(VMSAppEvent.AppEvent event) {

    }
}
