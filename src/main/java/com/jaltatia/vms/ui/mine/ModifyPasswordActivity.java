/*
 * Runs a two-stage password change on one input field, for the user name passed in by start(). In
 * stage 0, the typed old password is compared with the password saved in local login history; on a
 * match, the same field is reset to take the new password, which is validated and sent as a modify
 * request. Request results come back through the event handler registered in onCreate and
 * unregistered in onDestroy, and each event is matched to a stored request id. pwdStage drives the
 * titles, the validator, the IME action, the click action and which event branch acts. After a
 * successful change, cloud login logs out and opens the public cloud screen, while other logins
 * sign in again with the new password.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.account.AccountForgetActivity;
import com.jaltatia.vms.ui.account.AccountForgetHelpActivity;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.account.AccountPublicCloudActivity;

import java.util.List;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

public class ModifyPasswordActivity extends BaseActivity {
    private String userName;

    private TextView titleTv;
    private TextView subTitleTv;

    private TPCommonEditTextCombine pwdInputCombine;

    private TextView forgetPwdHelpTv;
    private TextView nextStepBtn;

    private String newPassword = "";
    private String oldPassword = "";
    /**
     * Only switchToSetNewPwd changes it (to 1); onClick passes it straight to handleNextStep as
     * the step type.
     */
    private int pwdStage = 0; // 因标题和按钮文字都是跟着变的, 所以统一标志, 区分是输入旧密码还是输入新密码阶段(用于切换显示文本)
    private TPEditTextValidator.SanityCheckResult oldPwdCheckResult; // 输入是否合法(旧密码)
    /**
     * Both results are assigned only by the validator, so the stage-1 state listener reads
     * whatever the latest validation produced.
     */
    private TPEditTextValidator.SanityCheckResult newPwdCheckResult; // 输入是否合法(新密码)

    /**
     * Each id is stored when a request is issued and compared with event.id in appEventHandler; a
     * negative id means the request was not issued and is turned into a message by
     * getErrorMessage.
     */
    private int loginRequestId;
    private int modifyPwdRequestId;
    private int sendVerifyCodeRequestId;
    private int logoutRequestId;

    /**
     * Only configures the title bar: it shows the left icon with clicks routed to this activity's
     * onClick, and hides the right icon.
     */
    private void getOrCreateLoadingDialog() {
        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);

        titleBar.setRightIvVisibility(View.INVISIBLE);
    }

    private void initViews() {
        titleTv = findViewById(R.id.input_pwd_title_tv);
        subTitleTv = findViewById(R.id.input_pwd_title_sub_tv);

        pwdInputCombine = findViewById(R.id.modify_pwd_tp_common_edittext_combine);

        forgetPwdHelpTv = findViewById(R.id.forget_pwd_help_tv);
        // Only the text differs by login type here; initPage registers the click listener again
        // for every type, and onClick decides what the click does.
        if (getAccountContext().accountGetLoginType() == 2) {
            forgetPwdHelpTv.setText(R.string.account_forget_password);
            ViewUtils.setClickListeners(this, new View[]{forgetPwdHelpTv});
        } else {
            forgetPwdHelpTv.setText(R.string.account_public_cloud_forget_password);
        }

        nextStepBtn = findViewById(R.id.modify_pwd_nextstep_finish_btn);
        // Stays disabled until the field has text (see the text changer), and handleNextStep
        // refuses to act while it is disabled.
        nextStepBtn.setEnabled(false);
    }

    /**
     * 获取本地保存的旧密码
     *
     * @return 本地没有该用户的登录记录时返回空字符串
     */
    private String getLocalOldPassword() {
        List<UserBean> userBeanList;
        // Cloud login reads the cloud history list, otherwise the local one; the first entry whose
        // user name equals userName exactly supplies the password.
        if (appContext.AppConfigIsLoginCloud() > 0) {
            userBeanList = getAccountContext().accountGetCloudLoginHistory();
        } else {
            userBeanList = getAccountContext().accountGetLoginHistory();
        }
        for (UserBean userBean : userBeanList) {
            if (userBean.getUsername().equals(userName)) {
                return userBean.getPassword();
            }
        }

        return "";
    }

    private void initData() {
        // Registered before any request can be sent, so no reply event is missed.
        appContext.registerEventListener(appEventHandler);

        userName = getIntent().getStringExtra("extra_user_name");
    }

    private void initPwdInputEdit2() {
        if (pwdInputCombine != null) {
            pwdInputCombine.setLeftHintIcons(R.drawable.common_pwd_nor, R.drawable.common_pwd_act,
                    R.drawable.common_pwd_err, R.drawable.password_show_off);
            // Stage-0 hint; switchToSetNewPwd replaces it with the new-password hint.
            pwdInputCombine.setPassword(null, R.string.mine_menu_input_old_pwd);
            pwdInputCombine.getClearEditText().requestFocus();
            // The IME action encodes the stage: NEXT here maps to handleNextStep(0) below, and
            // switchToSetNewPwd sets DONE, which maps to handleNextStep(1).
            pwdInputCombine.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdInputCombine.setShowRealTimeErrorMsg(false);
//          禁止复制和粘贴编辑框文本(确保密码安全性不被泄露)
            pwdInputCombine.getClearEditText().setIsCopyable(false);
            pwdInputCombine.getClearEditText().setIsPastable(false);
            pwdInputCombine.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_NEXT:
                            handleNextStep(0);
                            DisplayUtils.hideSoftInput(ModifyPasswordActivity.this, pwdInputCombine.getClearEditText());
                            return true;
                        case EditorInfo.IME_ACTION_DONE:
                            handleNextStep(1);
                            DisplayUtils.hideSoftInput(ModifyPasswordActivity.this, pwdInputCombine.getClearEditText());
                            return true;
                        default:
                            return false;
                    }
                }
            });

            // Listens for state 2, which verifyOldPassword fires on a mismatch. In stage 0 it
            // paints the underline alert colour and the error icon; in stage 1 it shows the last
            // new-password message only for error codes -3 and -7. The passed result is not used.
            pwdInputCombine.registerState(new TPCommonEditTextCombine.StateListener() {
                @Override
                public void onStateChanged(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                    if (pwdStage == 1) {
                        if (newPwdCheckResult.errorCode == -3 || newPwdCheckResult.errorCode == -7) {
                            pwdInputCombine.showErrorState(newPwdCheckResult.errorMsg, R.color.white);
                        }
                    } else {
                        pwdInputCombine.getUnderLine().setBackgroundColor(ContextCompat.getColor(ModifyPasswordActivity.this, R.color.underline_edittext_underline_alert));
                        pwdInputCombine.getLeftHintIv().setImageResource(R.drawable.common_pwd_err);
                    }
                }
            }, 2);
            // Results with error code -2 or -4 count as intercepted; a null result or any other
            // code does not.
            pwdInputCombine.setInterceptRules(new TPCommonEditText.InterceptRule() {
                @Override
                public boolean isIntercepted(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                    if (sanityCheckResult == null) {
                        return false;
                    } else if (sanityCheckResult.errorCode == -2
                            || sanityCheckResult.errorCode == -4) {
                        return true;
                    }
                    return false;
                }
            });
            // The same field is checked under the "oldPassword" or "newPassword" rules depending
            // on the stage; in stage 1 the error code also drives the password-strength view.
            pwdInputCombine.setValidator(new TPEditTextValidator() {
                @Override
                public SanityCheckResult validate(TPCommonEditText tpCommonEditText, String s) {
                    if (1 == pwdStage) {
                        newPwdCheckResult = appContext.sanityCheckVMS(s, "newPassword", null, "setOwnPassword");
                        Logger.d("TAG_AccountModifyActivity", newPwdCheckResult.toString());
                        pwdInputCombine.setPasswordSecurityView(newPwdCheckResult.errorCode);
                        return newPwdCheckResult;
                    } else {
                        oldPwdCheckResult = appContext.sanityCheckVMS(s, "oldPassword", null, "setOwnPassword");
                        Logger.d("TAG_AccountModifyActivity", oldPwdCheckResult.toString());
                        return oldPwdCheckResult;
                    }
                }
            });

            pwdInputCombine.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Enables the button exactly when the field is non-empty, in both stages.
                    nextStepBtn.setEnabled(!pwdInputCombine.getText().isEmpty());
                }
            });
        } else {
            // Without the input view no listeners or validator are attached, so the page cannot
            // move past stage 0.
            Logger.e("TAG_AccountModifyActivity", "initPwdInputEdit()  mPwdInputEdit is null !!!");
            return;
        }
    }


    private void initPage() {
        initViews();

        getOrCreateLoadingDialog();
        initPwdInputEdit2();

        // This is where forgetPwdHelpTv gets its listener for every login type, not just type 2.
        ViewUtils.setClickListeners(this, new View[]{forgetPwdHelpTv, nextStepBtn});
    }

    private void showSendVerifyCodeDialog() {
        String fmtStr = "";
        // The user name is classified as a cloud user name: code 1 gives the email wording and
        // code 2 the phone wording. Any other code leaves fmtStr empty, and the dialog is still
        // shown.
        TPEditTextValidator.SanityCheckResult checkResult = appContext.sanityCheckVMSCloud(userName, "cloudUserName", null, "getResetPasswordVeriCode");
        switch (checkResult.errorCode) {
            case 1:
                fmtStr = getString(R.string.account_send_vericode2email_dialog_head) + " " + userName + " " + getString(R.string.account_send_vericode_dialog_tail);
                break;
            case 2:
                fmtStr = getString(R.string.account_send_vericode2phone_dialog_head) + " " + userName + " " + getString(R.string.account_send_vericode_dialog_tail);
                break;
        }

        final TipsDialog tipsDialog = TipsDialog.newInstance(fmtStr, null, true, true);

        // Button 1 is cancel and button 2 is confirm, matching the identity checked in onSelect.
        tipsDialog.setButtonText(1, getString(R.string.common_cancel));
        tipsDialog.setButtonText(2, getString(R.string.common_confirm));
        tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int identity, TipsDialog dialog) {
                // The dialog closes on either button; only confirm (2) sends the reset-code
                // request.
                tipsDialog.dismiss();

                if (identity == 2) {
                    sendVerifyCodeRequestId = appContext.getAccountContext().accountReqSendResetPasswordVerifycode(userName);
                    // A negative id is reported at once; otherwise loading stays up until the
                    // sendVerifyCodeRequestId branch of the event handler dismisses it.
                    if (sendVerifyCodeRequestId < 0) {
                        showTipsToast(appContext.getErrorMessage(sendVerifyCodeRequestId));
                    } else {
                        showLoading2(getString(R.string.loading_tips_account_sending_veri_code));
                    }
                }
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TAG_AccountModifyActivity");
    }

    private void switchToSetNewPwd() {
        // Set first, so the validator, state listener, onClick and event handler all treat the
        // field as the new password from here on.
        pwdStage = 1;

        titleTv.setText(getString(R.string.mine_menu_hint_title_set_new_pwd));
        subTitleTv.setText(getString(R.string.mine_menu_hint_sub_title_input_new_pwd));

        pwdInputCombine.getClearEditText().setText("");
        // An empty message clears any stage-0 error still shown under the field.
        pwdInputCombine.showErrorState("", R.color.white);
        pwdInputCombine.setPassword(null, R.string.mine_menu_input_new_pwd);
        pwdInputCombine.getClearEditText().setFocusable(true);
        pwdInputCombine.getClearEditText().requestFocus();
        pwdInputCombine.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The forgot-password link is hidden while the new password is entered.
        forgetPwdHelpTv.setVisibility(View.INVISIBLE);

        nextStepBtn.setText(getString(R.string.common_finish));
        // Disabled again because the field was just cleared; typing re-enables it through the text
        // changer.
        nextStepBtn.setEnabled(false);

        DisplayUtils.showSoftInput(this, pwdInputCombine.getClearEditText());
    }

    private void submitNewPassword() {
        // Focus moves from the field to the button before the keyboard is hidden.
        nextStepBtn.setFocusable(true);
        nextStepBtn.requestFocusFromTouch();
        DisplayUtils.hideSoftInput(ModifyPasswordActivity.this, pwdInputCombine.getClearEditText());

        newPassword = pwdInputCombine.getText();

        // Uses the result the combine view already holds instead of validating again; a negative
        // code shows its message and stops before any request is sent.
        TPEditTextValidator.SanityCheckResult checkResult = pwdInputCombine.getSanityResult();
        if (checkResult.errorCode < 0) {
            pwdInputCombine.showErrorState(checkResult.errorMsg, R.color.white);
            return;
        } else {
            pwdInputCombine.hideUnderHint();
        }


        // oldPassword is the text accepted in stage 0 by verifyOldPassword.
        modifyPwdRequestId = getAccountContext().reqModifyAccountPwd(oldPassword, newPassword);
        if (modifyPwdRequestId < 0) {
            showTipsToast(appContext.getErrorMessage(modifyPwdRequestId));
        } else {
            showLoading2(getString(R.string.mine_loading_tips_account_changing));
        }
    }

    private void verifyOldPassword() {
        nextStepBtn.setFocusable(true);
        nextStepBtn.requestFocusFromTouch();
        DisplayUtils.hideSoftInput(ModifyPasswordActivity.this, pwdInputCombine.getClearEditText());

        String localOldPwd = getLocalOldPassword();
        oldPassword = pwdInputCombine.getClearEditText().getText().toString();
        // Plain string equality. For example, if history holds "abc123" for this user, typing
        // "abc123" moves to stage 1, while "abc124" fires state 2 and a toast. If the user has no
        // history entry, the comparison is against the empty string.
        boolean isOldPwdCorrect = oldPassword.equals(localOldPwd);
        Logger.d("TAG_AccountModifyActivity", "toVerifyOldPwd(), isOldPwdCorrect: " + isOldPwdCorrect);
        if (isOldPwdCorrect) {
            switchToSetNewPwd();
        } else {
            pwdInputCombine.notifyState(2, null);
            showTipsToast(getString(R.string.mine_old_pwd_incorrect_plz_enter_it_again));
        }
    }

    /**
     * In every branch, param0 == 0 means success; on failure of the modify and verify-code
     * requests, param1 carries the error code passed to getErrorMessage.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.d("TAG_AccountModifyActivity", event.toString());
            if (modifyPwdRequestId == event.id) {
                // A modify reply is acted on only in stage 1, the only stage that sends it.
                if (pwdStage == 1) {
                    if (event.param0 == 0) {
                        // 修改密码成功
                        if (appContext.AppConfigIsLoginCloud() > 0) {
                            // If logout cannot be issued, the success path runs at once; otherwise
                            // loading stays up until the logoutRequestId branch below does the
                            // same steps.
                            logoutRequestId = getAccountContext().accountReqLogout();
                            if (logoutRequestId < 0) {
                                dismissLoading3();
                                showTipsToast(getString(R.string.mine_loading_tips_account_changing_success_public_cloud));
                                AccountPublicCloudActivity.launch(ModifyPasswordActivity.this);
                            }
                        } else {
                            // 密码设置成功后, 重新尝试登录
                            showTipsToast(getString(R.string.mine_loading_tips_account_changing_success));
                            // Signs in again with the password just set; the reply is handled in
                            // the loginRequestId branch.
                            loginRequestId = getAccountContext().accountReqLogin(userName, newPassword);
                            if (loginRequestId < 0) {
                                dismissLoading3();
                                showTipsToast(appContext.getErrorMessage(loginRequestId));
                            } else {
                                showLoading2(getString(R.string.loading_tips_account_logining));
                            }
                        }


                    } else {
                        dismissLoading3();
                        showTipsToast(appContext.getErrorMessage(event.param1));
                    }
                }
            } else if (loginRequestId == event.id) {
                dismissLoading3();
                if (event.param0 == 0) {
                    // 重新登录成功: 关闭所有LoadingDialog, 退出改密码页面
                    appContext.setPrivateToken(true);
                    setResult(1);
                    finish();
                } else {
                    dismissLoading3();
                    // 重新登录失败, 说明修改密码后重新登录操作失效

                    if (appContext.AppConfigIsLoginCloud() > 0) {
                        AccountPublicCloudActivity.launch(ModifyPasswordActivity.this);
                    } else {
                        AccountPrivateCloudActivity.launch(ModifyPasswordActivity.this);
                    }
                    finish();
                }
            } else if (sendVerifyCodeRequestId == event.id) {
                Logger.d("TAG_AccountModifyActivity", event.toString());
                dismissLoading3();
                if (event.param0 == 0) {
                    // 发送验证码成功: 关闭所有LoadingDialog, 进入忘记密码流程
                    AccountForgetActivity.start(ModifyPasswordActivity.this, userName, 1);
                } else {
                    // 发送验证码失败
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (logoutRequestId == event.id) {
                // Runs on any logout reply, whatever param0 says.
                dismissLoading3();
                showTipsToast(getString(R.string.mine_loading_tips_account_changing_success_public_cloud));
                AccountPublicCloudActivity.launch(ModifyPasswordActivity.this);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forget_pwd_help_tv:
                // Login types 1 and 3 open the help screen, and type 2 offers to send a reset
                // code; any other type does nothing.
                switch (getAccountContext().accountGetLoginType()) {
                    case 1:
                        AccountForgetHelpActivity.start(ModifyPasswordActivity.this);
                        break;
                    case 2:
                        showSendVerifyCodeDialog();
                        break;
                    case 3:
                        AccountForgetHelpActivity.start(ModifyPasswordActivity.this);
                        break;
                }
                break;
            case R.id.modify_pwd_nextstep_finish_btn:
                // pwdStage is used as the type: 0 checks the old password, 1 submits the new one.
                handleNextStep(pwdStage);
                break;
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    private void handleNextStep(int type) {
        // 切换到设置新密码页面 / 提交修改密码请求
        if (!nextStepBtn.isEnabled()) {
            Logger.e("TAG_AccountModifyActivity", "onNextStepOrFinishBtnClicked(int type): mNextStepOrFinishBtn is NOT enabled !!!");
            return;
        }

        switch (type) {
            case 0:
                verifyOldPassword();
                break;
            case 1:
                submitNewPassword();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mine_modify_password);

        // initData runs first, so userName is set and the handler is registered before the views
        // are set up.
        initData();
        initPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    /**
     * Launches this screen with the user name in the "extra_user_name" extra read by initData.
     */
    public static void start(Activity act, String userName) {
        Intent intent = new Intent(act, ModifyPasswordActivity.class);
        intent.putExtra("extra_user_name", userName);
        act.startActivity(intent);
    }

}
