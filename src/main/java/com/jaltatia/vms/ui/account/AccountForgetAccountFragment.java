/*
 * Runs the first step of password recovery: the user enters an account id, sanityCheckVMSCloud
 * checks it locally, and a confirm dialog offers to send a reset code by email or phone.
 * Confirming the dialog sends the request and stores its id; the reply comes back through
 * appEventHandler, which readArguments registers while the view is built and onDestroy
 * unregisters. On success the fragment passes the id to its OnAccountIdChangeListener and asks the
 * hosting AccountForgetActivity to switch to mode 1. The canSubmit flag works as a gate:
 * showErrorTip closes it and clearErrorTip reopens it.
 */
package com.jaltatia.vms.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseFragment;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

public class AccountForgetAccountFragment extends BaseFragment implements View.OnClickListener {

    private TPCommonEditTextCombine accountEditText;
    private String accountId;
    /**
     * While false, showSendCodeDialog returns without doing anything; only clearErrorTip, reached
     * through a passing submitAccount, sets it back to true.
     */
    private boolean canSubmit = true;
    private TextView finishTv, titleTv;
    private View rootView;
    private TPEditTextValidator.SanityCheckResult sanityResult;
    /**
     * The request ids match replies from the app context to the request that caused them;
     * sanityErrorCode holds the code from the validator's last run and decides whether the dialog
     * says email or phone.
     */
    private int sanityErrorCode, checkRequestId, sendCodeRequestId;
    /**
     * Gets every app event and handles only those whose id matches one of the stored request ids.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (checkRequestId == event.id) {
                switch (event.param1) {
                    case 2:
                        // account locked; the send code dialog is still offered afterwards
                        showToast(getString(R.string.loading_tips_account_locked));
                    case 1:
                        showSendCodeDialog();
                        break;
                    case 0:
                        showToast(getString(R.string.loading_tips_account_unregistered));
                        break;
                    default:
                        showToast(mVMSAppContext.getErrorMessage(event.param1));
                        break;
                }
            } else if (sendCodeRequestId == event.id) {
                Logger.debug(TAG, event.toString());
                dismissLoading();
                // param0 of 0 means success. The listener is told before switchFragment(1), so the
                // activity already has the new id when it builds the verify fragment.
                if (event.param0 == 0) {
                    if (accountIdListener != null) {
                        accountIdListener.onAccountIdChanged(accountId);
                    }
                    ((AccountForgetActivity) getActivity()).switchFragment(1);
                } else {
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                }
            }
        }
    };
    /**
     * Set by the activity through setAccountIdListener; a null listener is skipped.
     */
    private OnAccountIdChangeListener accountIdListener;

    public interface OnAccountIdChangeListener {
        void onAccountIdChanged(String accountId);
    }

    /**
     * Clicks on the scroll view and the outer layout are routed to onClick too, but only the
     * finish button's id does anything there.
     */
    private void initView() {
        titleTv = rootView.findViewById(R.id.account_forget_account_title_tv);
        finishTv = rootView.findViewById(R.id.account_forget_account_finish_tv);
        EditText editText = rootView.findViewById(R.id.forget_account_focus_et);
        ViewUtils.setOnClickListener(AccountForgetAccountFragment.this, finishTv, titleTv,
                rootView.findViewById(R.id.account_forget_account_scrollview),
                rootView.findViewById(R.id.account_forget_account_layout));
        initEditText();
        // Starts disabled when the field is empty; the text-change listener in initEditText keeps
        // this in step after each edit.
        finishTv.setEnabled(!accountEditText.getText().isEmpty());
    }

    private void clearErrorTip() {
        canSubmit = true;
        accountEditText.getUnderHintTv().setVisibility(View.GONE);
    }

    private void initEditText() {
        accountEditText = rootView.findViewById(R.id.account_forget_account_et);
        accountEditText.setUnderlineDefault();
        accountEditText.getClearEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        accountEditText.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountEditText.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next key submits when the finish button is enabled and otherwise only hides
                // the keyboard; returning true consumes the action so focus does not move on.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (finishTv.isEnabled()) {
                        submitAccount();
                    } else {
                        DisplayUtils.hideSoftInput(getActivity(), accountEditText.getClearEditText());
                    }
                    return true;
                }
                return false;
            }
        });

        // Shows the errorMsg stored in sanityResult, which the validator below writes on each run.
        accountEditText.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
                showErrorTip(sanityResult.errorMsg);
            }
        }, 2);

        // Besides returning the result, the validator stores it and its errorCode in fields, and
        // showSendCodeDialog later reads that errorCode.
        accountEditText.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                sanityResult = mVMSAppContext.sanityCheckVMSCloud(text, "cloudUserName", null, "getResetPasswordVeriCode");
                Logger.debug(TAG, sanityResult.toString());
                sanityErrorCode = sanityResult.errorCode;
                return sanityResult;
            }
        });
        accountEditText.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                finishTv.setEnabled(!accountEditText.getText().isEmpty());
            }
        });
        accountEditText.getClearEditText().setHint(getString(R.string.account_verify_tplinkid_hints));
        accountEditText.getClearEditText().setHintTextColor(ContextCompat.getColor(getActivity(), R.color.account_edittext_hint));
        // accountId is never null here, because readArguments falls back to an empty string; a
        // given id is pre-filled with the cursor placed after its last character.
        if (!accountId.equals("")) {
            accountEditText.getClearEditText().setText(accountId);
            accountEditText.getClearEditText().setSelection(accountId.length());
        }
    }

    /**
     * Focus moves to the finish button so the edit field loses it, then the keyboard is hidden
     * before the entered text is read and checked.
     */
    private void submitAccount() {
        finishTv.setFocusable(true);
        finishTv.requestFocusFromTouch();
        DisplayUtils.hideSoftInput(getActivity(), accountEditText.getClearEditText());
        accountId = accountEditText.getClearEditText().getText().toString();
        // This local result does not update sanityErrorCode, so the dialog wording depends on the
        // validator's last run on the field.
        TPEditTextValidator.SanityCheckResult sanityResult = mVMSAppContext.sanityCheckVMSCloud(accountId, "cloudUserName", null, "getResetPasswordVeriCode");
        Logger.debug(TAG, sanityResult.toString());
        // Any errorCode of 0 or more passes; a negative code shows its message under the field and
        // closes the canSubmit gate.
        if (sanityResult.errorCode >= 0) {
            clearErrorTip();
            showSendCodeDialog();
        } else {
            showErrorTip(sanityResult.errorMsg);
        }
    }

    /**
     * Codes 1 and 2 choose email or phone wording around the account id; any other code shows a
     * generic error tip, which also sets canSubmit to false.
     */
    private void showSendCodeDialog() {
        if (!canSubmit) return;
        String sendCodeNoticeText;
        if (sanityErrorCode == 1) {
            sendCodeNoticeText = getString(R.string.account_send_vericode2email_dialog_head) + " " + accountId + " " + getString(R.string.account_send_vericode_dialog_tail);
        } else if (sanityErrorCode == 2) {
            sendCodeNoticeText = getString(R.string.account_send_vericode2phone_dialog_head) + " " + accountId + " " + getString(R.string.account_send_vericode_dialog_tail);
        } else {
            showErrorTip(getString(R.string.account_please_input_right_id));
            return;
        }

        // Button 1 is cancel and button 2 is confirm; both dismiss the dialog first.
        final TipsDialog tipsDialog = TipsDialog.newInstance(sendCodeNoticeText, null, true, true);
        tipsDialog.setButtonText(1, getString(R.string.common_cancel));
        tipsDialog.setButtonText(2, getString(R.string.common_confirm));
        tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int selectedStatus, TipsDialog dialog) {
                tipsDialog.dismiss();
                if (selectedStatus == 1) {
                } else if (selectedStatus == 2) {
                    sendCodeRequestId = mVMSAppContext.getAccountContext().accountReqSendResetPasswordVerifycode(accountId);
                    // A negative return is an error code, turned into a toast; otherwise the
                    // loading view stays up until the handler sees the reply.
                    if (sendCodeRequestId < 0) {
                        showToast(mVMSAppContext.getErrorMessage(sendCodeRequestId));
                    } else {
                        showLoading(getString(R.string.loading_tips_account_sending_veri_code));
                    }
                }
            }
        });
        tipsDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_forget_account_finish_tv:
                submitAccount();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_forget_account, container, false);
        super.onCreate(savedInstanceState);
        // Must run before initView, since initEditText reads the accountId loaded here; the event
        // listener is registered at this point as well.
        readArguments(savedInstanceState);
        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in readArguments, so no events reach this fragment after it
        // is destroyed.
        mVMSAppContext.unregisterEventListener(appEventHandler);
    }

    /**
     * Alongside the alert styling, this sets canSubmit to false, which blocks showSendCodeDialog
     * until a later submitAccount passes.
     */
    private void showErrorTip(String tip) {
        canSubmit = false;
        accountEditText.getUnderHintTv().setVisibility(View.VISIBLE);
        accountEditText.getUnderHintTv().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        accountEditText.getUnderHintTv().setTextColor(ContextCompat.getColor(getActivity(), R.color.account_edittext_alert));
        accountEditText.getUnderHintTv().setText(tip);
        accountEditText.getUnderLine().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_alert));
    }

    /**
     * The id is stored under "account_id", which readArguments reads back with an empty-string
     * default.
     */
    public static AccountForgetAccountFragment newInstance(String accountId) {
        Bundle args = new Bundle();
        args.putString("account_id", accountId);
        AccountForgetAccountFragment fragment = new AccountForgetAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle savedInstanceState) {
        mVMSAppContext.registerEventListener(appEventHandler);
        Bundle bundle = getArguments();
        accountId = bundle.getString("account_id", "");
    }

    /**
     * Used as the tag for the tips dialog and, by AccountForgetActivity, as this fragment's tag in
     * the fragment manager.
     */
    public static final String TAG = AccountForgetAccountFragment.class.getSimpleName();

    public void setAccountIdListener(OnAccountIdChangeListener accountIdListener) {
        this.accountIdListener = accountIdListener;
    }
}
