/*
 * Screen that lets the signed-in user set a new password for one device by proving ownership with
 * a verification code. initData reads the device id and registers for app events; initViews then
 * builds the resend button and the code, new-password and confirm-password fields. Tapping the
 * code button sends a cloud request and starts a 120-second countdown, and its deadline is saved
 * per user so that reopening the screen resumes it. Confirm validates the three fields and sends a
 * reset request. Replies come back through appEventHandler, which matches them to requests by id,
 * and a successful reset finishes with result 1.
 */
package com.jaltatia.vms.ui.devicelist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.util.PasswordValidator;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

/**
 * 使用验证码修改设备密码
 */
public class SettingModifyDevPwdByVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = SettingModifyDevPwdByVerifyCodeActivity.class.getSimpleName();
    /**
     * Used by start and checked again in onActivityResult, where a result of 1 closes this screen
     * as well.
     */
    private static final int REQUEST_CODE_MODIFY_DEV_PWD = 407;
    private static final String EXTRA_DEV_ID = "extra_device_id";

    private DeviceBean deviceBean;

    private TitleBar titleBar;

    private String deviceId;

    private TPCommonEditTextCombine newPwdInput;
    private TPCommonEditTextCombine verifyCodeInput;
    private TextView verifyCodeView;

    /**
     * Request ids returned by the device context; a positive id means the request went out, and
     * appEventHandler compares them with event.id to tell the two kinds of reply apart.
     */
    private int verifyCodeReqId;
    private int resetPwdReqId;

    private ValueAnimator countdownAnimator;
    /**
     * Starts at -1 so that the first animator update always differs from it and writes the button
     * text.
     */
    private int countdownSeconds = -1;

    /**
     * Results cached by the validators and read by the state listeners and attemptResetPassword;
     * each stays null until its validator has run.
     */
    private TPEditTextValidator.SanityCheckResult newPwdCheckResult;
    private TPEditTextValidator.SanityCheckResult verifyCodeCheckResult;

    /**
     * Set only from a failed reset reply in appEventHandler, and cleared when a code request
     * fails.
     */
    private boolean verifyCodeExpired;
    private TPCommonEditTextCombine newPwdAffirmInput;
    private TPEditTextValidator.SanityCheckResult confirmPwdCheckResult;

    /**
     * Uses startActivityForResult so that the caller receives the result 1 this screen sets after
     * a successful reset.
     */
    public static void start(Activity activity, String deviceId) {
        Intent starter = new Intent(activity, SettingModifyDevPwdByVerifyCodeActivity.class);
        starter.putExtra(EXTRA_DEV_ID, deviceId);
        activity.startActivityForResult(starter, REQUEST_CODE_MODIFY_DEV_PWD);
    }

    /**
     * Reads the saved deadline for the current user (0 if none) and compares it with the current
     * time on the same GMT+8 calendar that saveResendDeadline uses. For example, a deadline 90,500
     * ms ahead gives 90, because integer division truncates, and a deadline in the past gives 0.
     */
    private int getRemainingCountdownSeconds() {
        String userName = appContext.getAccountContext().getCurrentUserName();
        long deadline = AppSettings.getVerifyCodeResendDeadline(this, userName, 0);
        long gmt8Ts = VmsUtils.getGmt8Calendar().getTimeInMillis();
        return deadline > gmt8Ts ? (int) ((deadline - gmt8Ts) / 1000) : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modiy_device_pwd_by_verify_code);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown fires onAnimationCancel. The listener registered in initData is
        // removed here so that later replies don't reach this finished screen.
        ViewUtils.cancelAnimators(new Animator[]{countdownAnimator});
        appContext.unregisterEventListener(appEventHandler);
    }

    private void initData() {
        // Must run before initViews, because initNewPwdInput reads deviceBean as soon as it builds
        // its hint.
        appContext.registerEventListener(appEventHandler);

        deviceId = getIntent().getStringExtra(EXTRA_DEV_ID);
        deviceBean = appContext.getDevContext().devGetDeviceBeanById(deviceId);

        verifyCodeExpired = false;
    }

    private void initViews() {
        titleBar = findViewById(R.id.modify_dev_pwd_title_bar);
        // The right-hand confirm text starts grey and gets no click listener;
        // setConfirmEnabled(true) wires it up later.
        titleBar.setLeftImage(-1, null)
                .setLeftText(getString(R.string.common_cancel), this)
                .setLeftIconVisibility(View.GONE)
                .setRightText(getString(R.string.common_confirm), getResources().getColor(R.color.black_30));

        verifyCodeView = findViewById(R.id.get_verify_code_tv);
        verifyCodeView.setText(getString(R.string.mine_tool_pwd_reset_register_fetch_verify_code));
        verifyCodeView.setBackgroundResource(R.drawable.shape_account_long_btn_normal_normal);
        verifyCodeView.setOnClickListener(this);

        // Resumes a countdown that is still running from an earlier visit, so leaving and
        // reopening the screen can't skip the resend wait.
        if (getRemainingCountdownSeconds() > 0) {
            startCountdown(getRemainingCountdownSeconds());
        }

        // Both fields are looked up before either init method runs, because the listeners of each
        // read the other field's text.
        verifyCodeInput = findViewById(R.id.verify_code_input_et);
        newPwdInput = findViewById(R.id.new_pwd_input_et);

        initVerifyCodeInput();
        initNewPwdInput();

        initConfirmPwdInput();
    }

    private void initConfirmPwdInput() {
        newPwdAffirmInput = findViewById(R.id.new_pwd_affirm_edt);
        newPwdAffirmInput.setPassword(null, R.string.device_set_new_pwd_affirm_again_tip);
        newPwdAffirmInput.setLeftHint(getString(R.string.nvr_channel_new_pwd_affirm),
                true, R.drawable.device_add_password_show_off);
        newPwdAffirmInput.setPassword(null, 0);
        // The confirm field is checked against the current new-password text. Its cached result is
        // what lets attemptResetPassword go ahead at all, since a null result there blocks the
        // reset.
        newPwdAffirmInput.setValidator((iTPEditTextValidator, search) -> {
            confirmPwdCheckResult = PasswordValidator.checkNewPassword(search, newPwdInput.getText());
            return confirmPwdCheckResult;
        });

        // Only this field's listener requires all three fields to be non-empty; the other two
        // listeners ignore the confirm field.
        newPwdAffirmInput.setTextChanger(editable -> setConfirmEnabled(!editable.toString().isEmpty() &&
                newPwdInput.getText() != null && !newPwdInput.getText().isEmpty() &&
                verifyCodeInput.getText() != null && !verifyCodeInput.getText().isEmpty()
        ));
    }

    private void initNewPwdInput() {
        // Devices that support activation get a different hint, and the validator below uses a
        // different sanity-check key for them.
        int hintStrId = deviceBean.isSupportActivate() ? R.string.device_set_new_pwd_for_new_dev_tip
                : R.string.activate_pwd_hint_tip;
        setEditTextHint(newPwdInput, getString(hintStrId));
        newPwdInput.setLeftHint(getString(R.string.account_set_pwd), true,
                R.drawable.device_add_password_show_off);
        newPwdInput.setUnderHint(true, null,
                R.drawable.device_add_password_show_off);
        newPwdInput.setPassword(null, hintStrId);
        newPwdInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the keyboard tries the reset only when both the code and the new password are
        // non-empty. It returns true in either case, so the action is consumed.
        newPwdInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (verifyCodeInput.getText() != null && !verifyCodeInput.getText().isEmpty() &&
                            newPwdInput.getText() != null && !newPwdInput.getText().isEmpty()) {
                        attemptResetPassword();
                    }
                    return true;
                }
                return false;
            }
        });

        newPwdInput.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
                // Reads the result cached by the validator below rather than the result argument;
                // a negative errorCode shows that result's message under the field.
                if (newPwdCheckResult.errorCode < 0) { //check pwd
                    newPwdInput.showErrorState(newPwdCheckResult.errorMsg,
                            R.color.white);
                }
            }
        }, 2);

        newPwdInput.setValidator(new TPEditTextValidator() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String search) {
                // The key is "password" for devices that support activation and "oldPassword" for
                // the rest. The same errorCode also drives the password strength view.
                newPwdCheckResult = appContext.sanityCheckVMS(search,
                        deviceBean.isSupportActivate() ? "password" : "oldPassword",
                        null, "sanityCheckNewPassword");
                Logger.log(TAG, newPwdCheckResult.toString());
                newPwdInput.setPasswordSecurityView(newPwdCheckResult.errorCode);
                return newPwdCheckResult;
            }
        });

        newPwdInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Enables confirm when this field and the code are non-empty, whatever the confirm
                // field holds.
                if (!editable.toString().isEmpty() &&
                        verifyCodeInput.getText() != null && !verifyCodeInput.getText().isEmpty()) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            }
        });
    }

    private void initVerifyCodeInput() {
        setEditTextHint(verifyCodeInput, getString(R.string.setting_verify_code_edittext_hint));
        verifyCodeInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // A numeric keyboard is shown. Next moves focus to the new-password field, and returning
        // false lets the default handling continue.
        verifyCodeInput.getClearEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.setUnderlineDefault();
        verifyCodeInput.requestFocus();
        verifyCodeInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    newPwdInput.getClearEditText().requestFocus();
                }
                return false;
            }
        });

        verifyCodeInput.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
                // As with the new-password field, the cached result decides whether the error
                // message is shown.
                if (verifyCodeCheckResult.errorCode < 0) {
                    verifyCodeInput.showErrorState(verifyCodeCheckResult.errorMsg, R.color.white);
                }
            }
        }, 2);

        verifyCodeInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String search) {
                // Checks the edit text's own current text rather than the search argument.
                verifyCodeCheckResult = appContext.getDevContext().sanityCheckFindPwd(editText.getText().toString(), "vCode", "verify");
                return verifyCodeCheckResult;
            }
        });
        verifyCodeInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Enables confirm when this field and the new password are non-empty.
                if (!editable.toString().isEmpty() &&
                        newPwdInput.getText() != null && !newPwdInput.getText().isEmpty()) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            }
        });
    }

    /**
     * set confirm button enabled
     *
     * @param enabled State
     */
    private void setConfirmEnabled(boolean enabled) {
        // When enabled, the text turns blue and this activity becomes its click listener, so
        // onClick receives title_bar_right_tv. When disabled, the text turns grey and has a null
        // listener, so taps do nothing.
        titleBar.updateRightText(getString(R.string.common_confirm),
                getResources().getColor(enabled ? R.color.text_blue_dark : R.color.black_30), enabled ? this : null);
    }

    /**
     * Shared styling for the code and new-password fields: an underline, no left icon, a white
     * under-hint, a hint text and single-line input.
     */
    private void setEditTextHint(TPCommonEditTextCombine clearEdt, String hintStr) {
        clearEdt.getUnderLine().setVisibility(View.VISIBLE);
        clearEdt.getLeftHintIv().setVisibility(View.GONE);
        clearEdt.getUnderHintTv().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        clearEdt.getClearEditText().setHint(hintStr);
        clearEdt.getClearEditText().setSingleLine();
    }

    private void requestVerifyCode() {
        // A positive id starts a 120-second countdown and saves its deadline. Any other value is
        // treated as an error code for the toast. A failure reported later arrives in
        // appEventHandler.
        verifyCodeReqId = appContext.getDevContext().cloudReqSendModifyDevPwdVerifyCode(deviceId);
        if (verifyCodeReqId > 0) {
            startCountdown(120);
        } else {
            showTipsToast(appContext.getErrorMessage(verifyCodeReqId));
        }
    }

    private void attemptResetPassword() {
        // Moves focus off the input fields onto the title bar's right text and hides the keyboard
        // before the fields' sanity results are read.
        titleBar.getRightText().setFocusable(true);
        titleBar.getRightText().requestFocusFromTouch();
        titleBar.getRightText().requestFocus();
        DisplayUtils.hideSoftKeyboard(this, titleBar.getRightText());
        verifyCodeCheckResult = verifyCodeInput.getClearEditText().getSanityResult();
        newPwdCheckResult = newPwdInput.getClearEditText().getSanityResult();
        // The confirm result is checked again against the current new password only once the
        // confirm field's validator has produced a result; a confirm field that was never
        // validated keeps it null and blocks the reset.
        if (confirmPwdCheckResult != null) {
            confirmPwdCheckResult = PasswordValidator.checkNewPassword(newPwdAffirmInput.getText(),
                    newPwdInput.getText());
        }
        // Every result must exist and have errorCode >= 0. For example, code 0, new password 0 and
        // confirm null gives false, so no request is sent and no toast appears.
        boolean isLegal = verifyCodeCheckResult != null && newPwdCheckResult != null && confirmPwdCheckResult != null
                && verifyCodeCheckResult.errorCode >= 0 && newPwdCheckResult.errorCode >= 0
                && confirmPwdCheckResult.errorCode >= 0;
        if (isLegal) {
            // The old password is passed as an empty string; only the new password and the code
            // come from the fields.
            resetPwdReqId = appContext.getDevContext().devReqResetDevicePassword(deviceId,
                    deviceBean.getUserName(), "",
                    newPwdInput.getText(),
                    verifyCodeInput.getText(), true);
            if (resetPwdReqId > 0) {
                // The loading view stays up until the matching reply reaches appEventHandler,
                // which dismisses it.
                showLoading2("");
            } else {
                showTipsToast(appContext.getErrorMessage(resetPwdReqId));
            }
        }
    }

    private void startCountdown(int seconds) {
        // Counts down linearly from seconds to 0 over seconds*1000 ms; for 120 that is 120,000 ms,
        // which fits in an int.
        countdownAnimator = ValueAnimator.ofInt(seconds, 0);
        countdownAnimator.setDuration(seconds * 1000);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int timeRemained = (int) animation.getAnimatedValue();
                // Frames arrive much more often than once a second, so the text is rewritten only
                // when the whole-second value changes, for example from 120 to 119.
                if (countdownSeconds != timeRemained) {
                    countdownSeconds = timeRemained;
                    verifyCodeView.setText(getString(R.string.setting_verify_code_resend, countdownSeconds));
                }
            }
        });
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the button unclickable and grey for the whole countdown.
                setResendButtonState(true, getString(R.string.setting_verify_code_resend, seconds));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The text set by setResendButtonState is replaced at once, so the button ends up
                // reading "send again" and is clickable.
                setResendButtonState(false, getString(R.string.mine_tool_pwd_reset_register_fetch_verify_code));
                verifyCodeView.setClickable(true);
                verifyCodeView.setText(R.string.account_send_again);
                verifyCodeView.setBackgroundResource(R.drawable.shape_account_long_btn_normal_normal);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Same ending as onAnimationEnd; this path runs when a code request fails and when
                // the screen is destroyed.
                setResendButtonState(false, getString(R.string.mine_tool_pwd_reset_register_fetch_verify_code));
                verifyCodeView.setClickable(true);
                verifyCodeView.setText(R.string.account_send_again);
                verifyCodeView.setBackgroundResource(R.drawable.shape_account_long_btn_normal_normal);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        countdownAnimator.start();
        // The deadline is taken on the GMT+8 clock that getRemainingCountdownSeconds reads, so the
        // two stay comparable. A resumed countdown saves a deadline close to the old one.
        saveResendDeadline(VmsUtils.getGmt8Calendar().getTimeInMillis() + seconds * 1000);
    }

    /**
     * Stored under the current user name, so each account keeps its own resend wait; 0 clears it.
     */
    private void saveResendDeadline(long deadline) {
        String userName = appContext.getAccountContext().getCurrentUserName();
        AppSettings.setVerifyCodeResendDeadline(this, userName, deadline);
    }

    private void setResendButtonState(boolean disable, String btnText) {
        // disable=true makes the button unclickable with a rounded 4 dp grey background, and false
        // restores the normal drawable.
        verifyCodeView.setClickable(!disable);
        if (disable) {
            verifyCodeView.setBackground(DisplayUtils.createRoundedDrawable(
                    DisplayUtils.dpToPx(4, SettingModifyDevPwdByVerifyCodeActivity.this),
                    getResources().getColor(R.color.light_gray_3)));
        } else {
            verifyCodeView.setBackgroundResource(R.drawable.shape_account_long_btn_normal_normal);
        }
        verifyCodeView.setText(btnText);
    }

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.log(TAG, event.toString());
            // A code-request reply with nonzero param0 is a failure. It cancels the countdown,
            // which re-enables the button, and clears the deadline so the user can retry at once.
            // A successful reply changes nothing.
            if (verifyCodeReqId == event.id) {
                if (event.param0 != 0) {
                    verifyCodeExpired = false;
                    ViewUtils.cancelAnimators(new Animator[]{countdownAnimator});
                    saveResendDeadline(0);
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (resetPwdReqId == event.id) {
                // The deadline is cleared on success so that a later visit can request a code
                // without waiting. The result 1 reaches the caller through start's request.
                dismissLoading3();
                if (event.param0 == 0) {
                    saveResendDeadline(0);
                    setResult(1);
                    finish();
                    showTipsToast(appContext.getErrorMessage(event.param1));
                } else {
                    // The flag is updated from this failure before the message is chosen. The
                    // expired-code tip appears only on a failure whose lparam is -20676.
                    verifyCodeExpired = event.lparam == -20676;
                    if (verifyCodeExpired) {
                        showTipsToast(getString(R.string.setting_verify_code_lose_efficacy));
                    } else {
                        showTipsToast(appContext.getErrorMessage(event.param1));
                    }
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen as well when a screen launched with the same request code returns 1.
        if (requestCode == REQUEST_CODE_MODIFY_DEV_PWD && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right title text only reaches this switch while setConfirmEnabled(true) has attached
        // this listener.
        switch (v.getId()) {
            case R.id.get_verify_code_tv:
                requestVerifyCode();
                break;
            case R.id.title_bar_left_tv: //cancel
                finish();
                break;
            case R.id.title_bar_right_tv: //confirm
                attemptResetPassword();
                break;
        }
    }
}
