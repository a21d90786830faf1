/*
 * Collects a new password for an account whose reset code has already been verified, submits the
 * reset, and then either sends the user to the public cloud login screen or logs in again
 * directly. The account id and verification code arrive as fragment arguments. loadArguments also
 * registers the event handler and stores an account error code from a sanity check on the account
 * id, which resetPassword sends with the request. Requests are asynchronous: the returned request
 * ids are stored, and the handler compares each event's id against resetRequestId and
 * loginRequestId to decide which step finished.
 */
package com.jaltatia.vms.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.util.DialogCustomizer;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

/**
 * The event handler casts the host to AccountForgetActivity to read isRelogin and to BaseActivity
 * for its fragment manager, so the fragment must be hosted by an activity that is both.
 */
public class AccountForgetPwdFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = AccountForgetPwdFragment.class.getSimpleName();

    private View rootView;
    private TextView finishText;
    private TPCommonEditTextCombine passwordEdit;

    /**
     * Latest password check result; both the live validator and resetPassword overwrite it.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;

    private String accountId;
    private String veriCode;
    private String password;

    /**
     * Ids returned when a request starts, compared with event.id to route results; a value that
     * marks a failed start is shown as an error code right away.
     */
    private int resetRequestId;
    private int loginRequestId;
    /**
     * errorCode from the account-id sanity check in loadArguments, passed unchanged into
     * accountReqResetPwdCode.
     */
    private int accountErrorCode;


    /**
     * onResume calls refresh only after a pause and only when needsRefresh is true.
     */
    private boolean paused = false;
    private boolean needsRefresh = false;

    /**
     * Stores both values under the keys loadArguments reads back; a null value is read back as an
     * empty string through the getString default.
     */
    public static AccountForgetPwdFragment newInstance(String requestAccount, String veriCode) {
        Bundle args = new Bundle();
        args.putString("account_id", requestAccount);
        args.putString("account_veri_code", veriCode);
        AccountForgetPwdFragment fragment = new AccountForgetPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread; events whose id matches neither pending request fall through both
     * branches and are ignored.
     */
    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.log(TAG, event.toString());

            if (resetRequestId == event.id) { // 修改密码
                // A non-zero param0 means the reset failed; param1 picks the message and the user
                // stays on this screen to retry.
                if (event.param0 != 0) {
                    AccountForgetPwdFragment.this.dismissLoading();
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                } else {
                    // 登录
                    if (!((AccountForgetActivity) getActivity()).isRelogin()) {
                        AccountForgetPwdFragment.this.dismissLoading();
                        gotoPublicCloudLogin();
                    } else {
                        loginRequestId = getAccountContext().accountReqCloudLogin(accountId, password, false);
                        // A non-positive id means the login request never started; its value is
                        // shown as the error and the user falls back to the login screen.
                        if (loginRequestId > 0) {
                            showLoading(getString(R.string.loading_tips_account_logining));
                        } else {
                            showToast(mVMSAppContext.getErrorMessage(loginRequestId));
                            gotoPublicCloudLogin();
                        }
                    }
                }
            } else if (loginRequestId == event.id) {
                dismissLoading();
                // param0 of zero is a successful login; param1 of 1 adds a tips dialog before the
                // activity finishes with result code 1, otherwise it finishes straight away.
                if (event.param0 == 0) {
                    if(event.param1 == 1){
                        // lparam goes through String.valueOf and parseInt to become the int format
                        // argument; for example lparam 3 fills the message placeholder with 3.
                        VmsUtils.showLoginTipsDialog(getString(R.string.login_tips_login_success_title), getString(R.string.login_tips_login_success_content, Integer.parseInt(String.valueOf(event.lparam))),((BaseActivity)getActivity()).getSupportFragmentManager(), TAG, new DialogCustomizer() {
                            @Override
                            public void customize(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                                dialog.dismiss();
                                getActivity().setResult(1);
                                getActivity().finish();
                            }
                        });
                    }else{
                        getActivity().setResult(1);
                        getActivity().finish();
                    }
                } else {   // 登录失败
                    // lparam -80136 shows the no-login-time dialog and leaves the user on this
                    // screen; any other login failure goes to the public cloud login screen.
                    if(event.lparam == -80136){//没有登录次数了
                        dismissLoading();
                        VmsUtils.showLoginTipsDialog(getString(R.string.login_tips_no_login_time_title),getString(R.string.login_tips_no_login_time_content),((BaseActivity)getActivity()).getSupportFragmentManager(),TAG,new DialogCustomizer() {
                            @Override
                            public void customize(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }else{
                        gotoPublicCloudLogin();                    }
                }
            }
        }
    };

    private void initView() {
        finishText = rootView.findViewById(R.id.account_forget_pwd_finish_tv);
        // All four views get this listener, but onClick acts only on the finish id; clicks on the
        // other three fall through the switch.
        ViewUtils.setOnClickListener(this, new View[]{finishText,
                rootView.findViewById(R.id.account_forget_pwd_layout),
                rootView.findViewById(R.id.account_forget_pwd_title_tv),
                rootView.findViewById(R.id.account_forget_pwd_scrollview)});
        // Starts disabled; the text listener enables it once the field holds any text.
        finishText.setEnabled(false);

        initPasswordEdit();
    }

    /**
     * 初始化密码输入框
     */
    private void initPasswordEdit() {
        passwordEdit = rootView.findViewById(R.id.account_forget_pwd_et);
        passwordEdit.getClearEditText().setHint(getString(R.string.account_please_input_new_pwd));
        passwordEdit.setLeftHintIcons(R.drawable.common_pwd_nor, R.drawable.common_pwd_act, R.drawable.common_pwd_err,
                R.drawable.password_show_off);
        passwordEdit.setPassword(null, 0);

        // The keyboard action submits only when finish is enabled, that is when the field has
        // text; with an empty field it just hides the keyboard.
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (finishText.isEnabled()) {
                    resetPassword();
                } else {
                    DisplayUtils.hideSoftInput(getActivity(), passwordEdit.getClearEditText());
                }
            }
        });

        // Uses the same sanity rule as resetPassword and drives the strength indicator from its
        // errorCode on each validation.
        passwordEdit.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String password) {
                sanityResult = mVMSAppContext.sanityCheckVMSCloud(password, "password", null, "resetBusinessAccountPassword");
                Logger.log(TAG, sanityResult.toString());
                passwordEdit.setPasswordSecurityView(sanityResult.errorCode);
                return sanityResult;
            }
        });

        // Returning true for error codes -2 and -4 tells the edit text to intercept the input; any
        // other code, or a null result, is let through.
        passwordEdit.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                if (result != null && (result.errorCode == -2 || result.errorCode == -4)) {
                    return true;
                }
                return false;
            }
        });

        passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables finish on non-empty text alone; the full password check runs again on
                // submit.
                finishText.setEnabled(!passwordEdit.getText().isEmpty());
            }
        });
        passwordEdit.getClearEditText().requestFocus();
    }


    private void resetPassword() {
        // 隐藏软键盘
        finishText.setFocusable(true);
        finishText.requestFocusFromTouch();
        DisplayUtils.hideSoftInput(getActivity(), passwordEdit.getClearEditText());

        password = passwordEdit.getText();
        // The check is repeated here because the button is enabled by emptiness alone; any
        // negative code shows errorMsg under the field and no request is sent.
        sanityResult = mVMSAppContext.sanityCheckVMSCloud(password, "password", null, "resetBusinessAccountPassword");

        if (sanityResult.errorCode < 0) {
            passwordEdit.showErrorState(sanityResult.errorMsg, R.color.white);
            return;
        }
        passwordEdit.hideUnderHint();

        // A negative id is an immediate error shown under the field; otherwise the loading view
        // stays until eventHandler sees an event with this id.
        resetRequestId = mVMSAppContext.getAccountContext().accountReqResetPwdCode(accountId, accountErrorCode, password, veriCode);
        if (resetRequestId < 0) {
            passwordEdit.showErrorState(mVMSAppContext.getErrorMessage(resetRequestId), R.color.white);
        } else {
            showLoading(getString(R.string.loading_tips_account_resetting));
        }
    }



    private void gotoPublicCloudLogin() {
        Intent intent = new Intent(getActivity(), AccountPublicCloudActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task and removes the
        // activities stacked above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_forget_pwd_finish_tv:
                resetPassword();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_forget_pwd, container, false);
        // Keeps the soft keyboard shown so it is open for the password field, which
        // initPasswordEdit focuses.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Arguments and event registration are set up before initView builds the listeners;
        // savedInstanceState is passed but not read.
        loadArguments(savedInstanceState);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in loadArguments so reset and login results stop reaching
        // this fragment.
        mVMSAppContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            if (needsRefresh) {
                refresh();
            }
        }
    }

    private void refresh() {

    }

    private void loadArguments(Bundle savedInstanceState) {
        mVMSAppContext.registerEventListener(eventHandler);
        // Starts empty; resetPassword fills it from the field, and the relogin step reads it after
        // a successful reset.
        password = "";
        accountId = getArguments().getString("account_id", "");
        veriCode = getArguments().getString("account_veri_code", "");

        // Only errorCode is kept; it accompanies every reset request for this account.
        accountErrorCode = mVMSAppContext.sanityCheckVMSCloud(accountId, "cloudUserName", null, "checkResetPasswordVeriCode").errorCode;
    }

}
