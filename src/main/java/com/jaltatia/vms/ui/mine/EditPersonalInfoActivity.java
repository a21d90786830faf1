/*
 * Edits one field of the current account: real name (1), email (2) or phone (3), chosen by the
 * "req_code" extra. That code selects the title, hint, input type and starting text, taken from
 * the account's UserBean. As the user types, a validator runs sanityCheckVMS, and the Finish
 * button is enabled only for text that differs from the original. Submitting writes the text into
 * the UserBean, sends all account fields in a modify request and shows a loading dialog. The event
 * handler, registered on create and removed in onDestroy, matches the reply by requestId, returns
 * the new text on success, or shows the error as a toast.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

import com.jaltatia.foundation.Logger;

public class EditPersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by submit from reqModifyCurrentAccountInfo; the event handler acts only on events
     * carrying this id.
     */
    private int requestId;

    /**
     * Stays -1 when the extra is missing, and then every switch on it falls to its default branch.
     */
    private int mRequestType = -1;  // 请求标识，由请求行为决定
    private UserBean userBean;  // 用以获取单例UserBean

    private String mTitle = "";     // 标题栏标题
    private String mOriItemContent = ""; // 原始内容，在输入框中展示
    private String mDefaultHint = ""; // 默认提示语

    /**
     * Stays TYPE_NULL when the request type is not 1, 2 or 3.
     */
    private int mInputType = InputType.TYPE_NULL; // 输入框文字默认显示样式
    private TPCommonEditTextCombine editText;   // 输入框实例

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {

            // Events for other requests pass through untouched. param0 == 0 means success;
            // otherwise param1 is turned into an error message.
            if (event.id == requestId) {
                dismissLoading3();
                if (event.param0 == 0) {
                    Intent resultIntent = new Intent();
                    // Only the edited text is returned, not the whole bean; the caller decides
                    // which field it fills by its own request code.
                    resultIntent.putExtra("edit_info_back_data", editText.getText());
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_edit_personal_info);
        // Must run before initView, because the title, hint, text and input type used there are
        // set here.
        this.getOrCreateLoadingDialog();
        this.initView();

    }

    private void getOrCreateLoadingDialog() {

        // Registered before any request can be sent, so no reply is missed; onDestroy removes it.
        appContext.registerEventListener(eventHandler);

        Intent intent = getIntent();
        if (null != intent) {
            mRequestType = intent.getIntExtra("req_code", -1);
            // userBean is set only on this branch; submit reads from it later.
            userBean = getAccountContext().getCurrentAccountInfo();
            initDataWithReqType2(mRequestType);
            Logger.debug("TAG_EditPersonalInfoActivity",
                    "initData() :" + "\nmRequestType: " + mRequestType
                    + "\nmOriItemContent: " + mOriItemContent
                    + "\nmTitle: " + mTitle
                    + "\nmDefaultHint: " + mDefaultHint);
        }
    }

    /**
     * Separate method for initializing some data.
     */
    private void initDataWithReqType2(int reqType) {
        // The default branch leaves the title, hint and starting text as empty strings.
        switch (reqType) {
            case 1: // 真实姓名
                mTitle = getString(R.string.mine_menu_real_username);
                mDefaultHint = getString(R.string.mine_menu_char_number_hint);
                mInputType = InputType.TYPE_CLASS_TEXT;
                mOriItemContent = userBean.getRealName();
                break;
            case 2: // 邮箱地址
                mTitle = getString(R.string.mine_menu_email_addr);
                mDefaultHint = getString(R.string.mine_menu_edit_info_optional);
                mInputType = InputType.TYPE_CLASS_TEXT;
                mOriItemContent = userBean.getMail();
                break;
            case 3: // 联系电话
                mTitle = getString(R.string.mine_menu_contact_phone);
                mDefaultHint = getString(R.string.mine_menu_edit_info_optional);
                mInputType = InputType.TYPE_CLASS_PHONE;
                mOriItemContent = userBean.getPhone();
                break;
            default:
                Logger.debug("TAG_EditPersonalInfoActivity",
                        "Should not get here, initDataWithReqType(int): reqType: " + reqType);
                break;
        }
    }

    /**
     * Method for initializing view and set parameters.
     */
    private void initView() {

        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setLeftText(getString(R.string.common_cancel));
        titleBar.getLeftTv().setVisibility(View.VISIBLE);
        titleBar.getLeftTv().setOnClickListener(this);

        titleBar.setTitleText(mTitle);
        titleBar.setRightText(getString(R.string.common_finish), this);
        // Finish starts disabled, so an untouched field cannot be submitted; the text listener
        // below turns it on.
        titleBar.getRightText().setEnabled(false);
        titleBar.setDividerVisibility(View.VISIBLE);

        editText = findViewById(R.id.edit_personal_info_input_edit_text);
        editText.setUnderHint(false, mDefaultHint, 0);
        editText.setText(mOriItemContent);
        editText.getClearEditText().setInputType(mInputType);

        editText.setInterceptRules(new TPCommonEditText.InterceptRule() {

            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                // Returns true only for the phone field when the check result has errorCode -4;
                // every other case returns false.
                if (mRequestType == 3) {
                    if (result != null && result.errorCode == -4) {
                        return true;
                    }
                }
                return false;
            }
        });
        editText.setValidator(new TPEditTextValidator() {

            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // Stays null for an empty email or phone, so an empty value is not checked at all;
                // the real name is always checked, even when empty.
                SanityCheckResult result = null;
                switch (mRequestType) {
                    case 1:
                        result = appContext.sanityCheckVMS(text, "realName", null, "setOwnInfo");
                        // The real-name case alone also pushes a state to the edit text: state 2
                        // for errorCode -4, and 0 otherwise.
                        if (result.errorCode == -4) {
                            EditPersonalInfoActivity.this.editText.notifyState(2, result);
                        } else {
                            EditPersonalInfoActivity.this.editText.notifyState(0, result);
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(text)) {
                            result = appContext.sanityCheckVMS(text, "email", null, "setOwnInfo");
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(text)) {
                            result = appContext.sanityCheckVMS(text, "phone", null, "setOwnInfo");
                        }
                        break;
                    default:
                        break;
                }

                if (result != null) {
                    Logger.debug("TAG_EditPersonalInfoActivity", result.toString());
                }

                return result;
            }
        });

        editText.setTextChanger(new TPCommonEditText.TextChangeListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // Finish is enabled only when the text differs from the original. For example,
                // with an original of "Ann", typing "Ann" again disables it. A real name must also
                // be non-empty, while email and phone may be cleared.
                if (s.toString().equals(mOriItemContent)) {
                    getTitleBar().getRightText().setEnabled(false);
                } else {
                    if (mRequestType == 1 && s.length() == 0) {
                        getTitleBar().getRightText().setEnabled(false);
                    } else {
                        getTitleBar().getRightText().setEnabled(true);
                    }
                }
            }

        });
    }

    // 为点击完成按钮之后做出相应响应
    private void submit() {
        // Moves focus onto the Finish text before the last sanity result is read.
        titleBar.getRightText().setFocusable(true);
        titleBar.getRightText().requestFocusFromTouch();
        TPEditTextValidator.SanityCheckResult result = editText.getSanityResult();
        // Any negative errorCode blocks the submit; a null result, as for an empty email or phone,
        // lets it through.
        if (result != null && result.errorCode < 0) {
            editText.showErrorState(result.errorMsg, R.color.common_background);
            return;
        }
        switch (mRequestType) {
            case 1:
                userBean.setRealName(editText.getText());
                break;
            case 2:
                // Email goes through only when a present result has errorCode exactly 1; phone, in
                // the case below, needs exactly 2.
                if (result != null && result.errorCode != 1) {
                    editText.showErrorState(result.errorMsg, R.color.common_background);
                    return;
                }
                userBean.setMail(editText.getText());
                break;
            case 3:
                if (result != null && result.errorCode != 2) {
                    editText.showErrorState(result.errorMsg, R.color.common_background);
                    return;
                }
                userBean.setPhone(editText.getText());
                break;
            default:
                break;
        }

        // The request carries all four fields from userBean, so the unedited ones are sent as they
        // are. The loading dialog shows only for an id above 0; otherwise nothing else happens and
        // the screen stays open.
        requestId = getAccountContext().reqModifyCurrentAccountInfo(
                userBean.getUsername(), userBean.getRealName(), userBean.getMail(), userBean.getPhone());
        if (requestId > 0) {
            showLoading2("");
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling returns RESULT_CANCELED with no data and closes through finish.
        setResult(Activity.RESULT_CANCELED);
        Logger.debug("TAG_EditPersonalInfoActivity", "onBackPressed() is invoked !");
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                this.onBackPressed();
                break;
            case R.id.title_bar_right_tv:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler so replies that arrive after the screen is gone are not delivered to
        // it.
        appContext.unregisterEventListener(eventHandler);

    }

    /**
     * The request code is both the field selector read in onCreate and the code the caller's
     * onActivityResult receives.
     */
    public static void start(Activity activity, int reqCode, UserBean userBean) {
        Intent intent = new Intent(activity, EditPersonalInfoActivity.class);
        intent.putExtra("req_code", reqCode);
        intent.putExtra("current_item_content", userBean);
        activity.startActivityForResult(intent, reqCode);
    }
}
