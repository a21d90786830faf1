/*
 * Shows where a reset-password code was sent, reads the code the user types, checks it with the
 * server, and allows a resend once a 60-second countdown ends. Send and check requests return ids
 * that eventHandler matches against incoming events. A successful check passes the code to the
 * optional VerifyCallback and asks AccountForgetActivity to switch to fragment 2. The countdown
 * runs on a main-looper Handler and reads the static lastSendTime, which newInstance, initView and
 * each successful resend set to the current second and onDestroy sets back to zero.
 */
package com.jaltatia.vms.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseFragment;

import com.jaltatia.foundation.Logger;

public class AccountForgetVerifyFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = AccountForgetVerifyFragment.class.getSimpleName();

    /**
     * 最后一次发送验证码的时间戳（秒）
     */
    public static long lastSendTime = 0;

    private TextView tipsText;
    private AccountVerifyCodeView verifyCodeView;
    private TextView alertText;
    private TextView sendAgainText;

    //输入的验证码
    private String inputVeriCode;

    private String accountId;
    /**
     * Ids of the pending send and check requests, compared with event.id in eventHandler.
     */
    private int sendRequestId;
    private int checkRequestId;

    private boolean codeExpired;



    private AccountForgetVerifyFragment.VerifyCallback callback;

    public static AccountForgetVerifyFragment newInstance(String requestAccount) {
        Bundle args = new Bundle();
        args.putString("account_id", requestAccount);
        AccountForgetVerifyFragment fragment = new AccountForgetVerifyFragment();
        fragment.setArguments(args);
        // Records the send time when the fragment is created, before its view exists.
        lastSendTime = System.currentTimeMillis() / 1000L;
        return fragment;
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.log(TAG, event.toString());

            // Events with any other id are ignored.
            if (checkRequestId == event.id) {
                dismissLoading();

                if (event.param0 == 0) { // 验证码检验成功
                    if(callback != null){
                        // The code goes to the callback before the switch so the next step can use
                        // it; without a callback the switch still happens.
                        callback.onVerified(inputVeriCode);
                    }
                    ((AccountForgetActivity)getActivity()).switchFragment(2);
                } else {
                    // The message follows this failure's lparam: -20676 shows the expired message,
                    // anything else shows the server error. The flag records expiry until a
                    // successful resend clears it.
                    if (event.lparam != -20676) {
                        showToast(mVMSAppContext.getErrorMessage(event.param1));
                    } else {
                        showToast(getString(R.string.account_vericode_out_time));
                    }

                    if (event.lparam == -20676) {
                        codeExpired = true;
                    }
                }
            } else if (sendRequestId == event.id) {
                dismissLoading();

                // 验证码发送成功
                if (event.param0 == 0) {
                    // A successful resend clears expiry, restarts the 60-second window from now,
                    // reposts the countdown and rebuilds the tips text with accountId.
                    codeExpired = false;
                    lastSendTime = System.currentTimeMillis() / 1000L;
                    handler.post(countdownTask);

                    tipsText.setText(
                            getString(R.string.account_send_vericode_tips_head) + " " + accountId + " " + getString(R.string.account_send_vericode_tips_tail));
                } else {
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // Whole seconds since the last send: sent at 1000 and now 1045 gives 45, so the button
            // shows 15 and stays disabled; at 1060 it shows 0 and waits one more tick; at 1061, 61
            // is over 60 and it is enabled again.
            long duration = System.currentTimeMillis() / 1000L - lastSendTime;
            Logger.log(TAG, "duration=" + duration);
            if (lastSendTime == 0 || duration > 60) {
                sendAgainText.setText(getString(R.string.account_send_again));
                sendAgainText.setEnabled(true);
                sendAgainText.setTextColor(getResources().getColor(R.color.text_blue_dark_87));
                // Drops any queued copy of this task so the loop stops here.
                handler.removeCallbacks(this);
            } else {
                sendAgainText.setEnabled(false);
                sendAgainText.setText(String.format(getString(R.string.account_send_again_countdown), (60 - duration)));
                sendAgainText.setTextColor(getResources().getColor(R.color.black_60));
                // Reposting itself each second forms the loop until the window ends or onPause
                // removes it.
                handler.postDelayed(this, 1000); // 每一秒刷新一次
            }
        }
    };

    private void initView(View rootView) {
        tipsText = rootView.findViewById(R.id.account_forget_verifytips_tv);
        verifyCodeView = rootView.findViewById(R.id.account_forget_verifycode);
        alertText = rootView.findViewById(R.id.account_forget_veirfycode_alert_tv);
        sendAgainText = rootView.findViewById(R.id.account_forget_sendagain_tv);
        sendAgainText.setOnClickListener(this);

        // Every view creation restarts the 60-second window.
        lastSendTime = System.currentTimeMillis() / 1000L;
        handler.post(countdownTask);

        tipsText.setText(getString(R.string.account_send_vericode_tips_head) + " " + accountId + " " + getString(R.string.account_send_vericode_tips_tail));

        // Typing or backspacing clears the alert, and a complete code starts the check without a
        // button.
        verifyCodeView.setInputListener(new AccountVerifyCodeView.InputListener() {
            @Override
            public void onInputChanged() {
                clearAlert();
            }

            @Override
            public void onBackspaceOnEmpty() {
                clearAlert();
            }

            @Override
            public void onInputComplete() {
                checkVeriCode();
            }
        });
        verifyCodeView.showKeyboard(getActivity());

        TPEditTextValidator.SanityCheckResult result = mVMSAppContext.sanityCheckVMSCloud(accountId, "cloudUserName", null, "checkResetPasswordVeriCode");
        // The failed-to-receive hint is shown only when the account-id sanity check returns
        // errorCode 1.
        rootView.findViewById(R.id.account_email_veri_code_failed_receive_hint_tv).setVisibility(result.errorCode == 1 ? View.VISIBLE : View.GONE);
    }

    private void clearAlert() {
        alertText.setText("");
        alertText.setVisibility(View.GONE);
    }

    private void sendVeriCode() {
        sendRequestId = mVMSAppContext.getAccountContext().accountReqSendResetPasswordVerifycode(accountId);
        if (sendRequestId < 0) {
            showToast(mVMSAppContext.getErrorMessage(sendRequestId));
        } else {
            showLoading(getString(R.string.loading_tips_account_sending_veri_code));
        }
    }

    private void checkVeriCode() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Hides the keyboard through the decor view's window token; when no input service is
            // returned the step is skipped.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
        inputVeriCode = verifyCodeView.getInputString();

        TPEditTextValidator.SanityCheckResult result = mVMSAppContext.sanityCheckVMSCloud(inputVeriCode, "veriCode", null, "checkResetPasswordVeriCode");

        // Checked locally first; a negative code shows errorMsg inline and sends no request.
        if (result.errorCode < 0) {
            showAlert(result.errorMsg);
            return;
        }
        checkRequestId = mVMSAppContext.getAccountContext().accountReqCheckResetPwdVerifyCode(accountId, inputVeriCode);

        // A negative id is shown as a toast; otherwise the loading view stays until eventHandler
        // sees this id.
        if (checkRequestId < 0) {
            showToast(mVMSAppContext.getErrorMessage(checkRequestId));
        } else {
            showLoading(getString(R.string.loading_tips_account_checking_veri_code));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_forget_sendagain_tv:
                sendVeriCode();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_forget_verify, container, false);
        loadArguments(savedInstanceState);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Zeroing the shared time ends the countdown for any instance that reads it next.
        lastSendTime = 0;
        mVMSAppContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop while hidden; because the countdown uses wall-clock time, resuming shows
        // the correct remaining seconds.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loop only when a send time is recorded.
        if (lastSendTime > 0) {
            handler.post(countdownTask);
        }
    }

    private void showAlert(String message) {
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(message);
    }

    private void loadArguments(Bundle savedInstanceState) {
        // Fetches the app context from VMSApplication before registering the handler with it.
        mVMSAppContext = VMSApplication.instance.getAppContext();
        mVMSAppContext.registerEventListener(eventHandler);
        accountId = getArguments().getString("account_id", "");

        codeExpired = false;
    }

    /**
     * Must be set before a check succeeds, or onVerified is not called for that code.
     */
    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    public interface VerifyCallback{
        void onVerified(String veriCode);
    }
}
