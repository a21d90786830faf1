/*
 * Dialog with a title, an optional picture, an input field and cancel/confirm buttons. The factory
 * methods put every setting into the arguments Bundle. onCreateContentView reads them, wires the
 * views and then calls setupEditText, which configures the input according to the dialog type (1
 * port, 2 visible password, 3 preset name, 4 hidden password with optional forgot-password link).
 * The validator installed there writes its result into a shared field. handleConfirm reads that
 * field to decide between calling the confirm listener and showing the error under the field. The
 * confirm listener must be set before the user can confirm.
 */
package com.jaltatia.vms.common;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

public class CommonWithPicEditTextDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = CommonWithPicEditTextDialog.class.getSimpleName();

    private TextView titleTv;
    /**
     * Protected with setPicSize and updatePicVisibility so subclasses can size or hide the
     * picture.
     */
    protected ImageView picIv;
    protected TPCommonEditTextCombine editText;
    private TextView forgotPasswordBtn;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private TextView helpTv;


    private ConfirmListener confirmListener;
    protected ForgotPasswordListener forgotPasswordListener;

    /**
     * Latest validation result, written by the validator and read by handleConfirm. Null counts as
     * passing, as does any errorCode of 0 or more; it is reset to null each time the content view
     * is built.
     */
    private TPEditTextValidator.SanityCheckResult sanityCheckResult;

    /**
     * Read from the arguments in onCreateContentView before setupEditText runs; values other than
     * 1 to 4 give a plain text field with no sanity check.
     */
    private int dialogType;
    private boolean showForgotPassword;

    @Override
    protected boolean isDialogCancelable() {
        // Defaults to false when the argument is missing, so a dialog created without the factory
        // methods cannot be cancelled by back press.
        return getArguments().getBoolean("bundle_key_cancelable", false);
    }

    @Override
    protected boolean isDialogCancelableOnTouchOutside() {
        return getArguments().getBoolean("bundle_key_cancelable_on_touch_outside", false);
    }

    public CommonWithPicEditTextDialog() {

    }

    public TPCommonEditTextCombine getEditText() {
        return editText;
    }

    /**
     * Must run after the views and dialogType are assigned, since every branch uses editText and
     * confirmBtn and chooses its setup by type.
     */
    public void setupEditText() {
        // Bundle.getString with a default returns "" when the key is absent or mapped to null, so
        // type 3 never receives a null content here.
        String editTextContent = getArguments().getString("bundle_key_edit_text_content", "");
        editText.setUnderlineDefault();
        if (dialogType == 2) {
            confirmBtn.setEnabled(!editText.getText().isEmpty());
            editText.setVisiblePassword(null, R.string.onboarding_device_add_enter_password_hint);
        } else if (dialogType == 4) {
            confirmBtn.setEnabled(!editText.getText().isEmpty());
            editText.setPassword(null, R.string.video_auth_dialog_title);
            editText.getRightHintIv().setVisibility(View.VISIBLE);
            editText.getRightHintIv().setImageResource(R.drawable.device_add_password_show_off);
            // Hides the under-field hint while the password field has focus and shows it again
            // when focus leaves.
            editText.setFocusChanger(new TPCommonEditText.FocusChanger() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ViewUtils.setVisibility(hasFocus ? View.GONE : View.VISIBLE, editText.getUnderHintTv());
                }
            });
        } else if (dialogType == 1) {
            // The port field starts filled with the default port string and is refilled with it
            // whenever it loses focus while empty.
            editText.setPortInput(null, R.string.device_add_enter_port);
            editText.getClearEditText().setText(getString(R.string.device_add_detail_input_port_edt));
            editText.setFocusChanger(new TPCommonEditText.FocusChanger() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus && editText.getText().isEmpty()) {
                        editText.setText(getString(R.string.device_add_detail_input_port_edt));
                    }
                }
            });
        } else if (dialogType == 3) {
            confirmBtn.setEnabled(!editText.getText().isEmpty());
            // Type 3 prefills the field with the content passed to the factory method.
            editText.setTextWithHint(editTextContent, 0);
        } else {
            editText.setTextWithHint(null, 0);
        }

        editText.setDialogStyle(null);

        // For type 1, empty text is checked as the default port string, matching the refill on
        // focus loss. Type 4 and unknown types leave sanityCheckResult as it was, so after the
        // null reset in onCreateContentView they always pass on confirm.
        editText.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String textToCheck) {
                VMSAppContext vmsAppContext = VMSApplication.instance.getAppContext();
                if (dialogType == 1) {
                    textToCheck = textToCheck.equals("") ? getString(R.string.device_add_detail_input_port_edt) : textToCheck;
                    sanityCheckResult = vmsAppContext.sanityCheckPort(textToCheck);
                } else if (dialogType == 2) {
                    // Type 2 text is checked against the device context's rule for the "key" field
                    // of "wlan" in "default_ap"; type 3 uses the "name" field of "preset" in
                    // "set_preset".
                    sanityCheckResult = vmsAppContext.getDevContext().devSanityCheck(textToCheck,
                            "key", "default_ap", "wlan");
                } else if (dialogType == 4) {

                } else if (dialogType == 3) {
                    sanityCheckResult = vmsAppContext.getDevContext().devSanityCheck(textToCheck,
                            "name", "set_preset", "preset");
                }
                return sanityCheckResult;
            }
        });

        editText.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clamps a numeric port to 65535 as it is typed: entering 70000 replaces the text
                // with "65535" and moves the cursor to the end. Non-numeric text is left for the
                // validator.
                if (dialogType == 1 && DisplayUtils.isNumeric(s.toString())) {
                    int maxPort = 65535;
                    if (Integer.valueOf(s.toString()) > maxPort) {
                        editText.setText(String.valueOf(maxPort));
                        editText.getClearEditText().setSelection(editText.getText().length());
                    }
                }
                // Confirm is enabled for any non-empty text; whether the text is valid is only
                // decided when confirming, through sanityCheckResult.
                confirmBtn.setEnabled(s.length() != 0);
            }
        });

        // The keyboard action confirms only when the button is enabled; with empty text it just
        // hides the keyboard.
        editText.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (confirmBtn.isEnabled()) {
                    handleConfirm();
                } else {
                    DisplayUtils.hideSoftInput(VMSApplication.instance, editText);
                }
            }
        });

        // Makes the under-field hint wrap its content, so its height follows the hint or error
        // text it shows.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editText.getUnderHintTv().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Replaces the picture's layout width and height; requestLayout makes the new size take
     * effect.
     */
    protected void setPicSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = picIv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        picIv.requestLayout();
    }

    /**
     * Only hides the picture for 0; a non-zero id leaves the image view as the layout defines it.
     * None of the factory methods put "bundle_key_image", so their dialogs hide the picture unless
     * a caller adds that argument.
     */
    protected void updatePicVisibility(int resId) {
        if (resId == 0) {
            picIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.dialog_with_title_pic_edittext, container, false);

        Bundle bundle = getArguments();
        titleTv = contentView.findViewById(R.id.dialog_with_elements_title_tv);
        helpTv = contentView.findViewById(R.id.dialog_with_elements_help_tv);
        editText = contentView.findViewById(R.id.dialog_with_elements_edittext_iv);
        forgotPasswordBtn = contentView.findViewById(R.id.dialog_with_elements_forgot_password_btn);
        picIv = contentView.findViewById(R.id.dialog_with_elements_pic_iv);
        cancelBtn = contentView.findViewById(R.id.dialog_with_elements_cancel_btn);
        confirmBtn = contentView.findViewById(R.id.dialog_with_elements_confirm_btn);
        // The key is spelled "dailog" here and in every newInstance, and both spellings must stay
        // identical or the type falls back to 0.
        dialogType = bundle.getInt("bundle_key_dailog_type", 0);
        showForgotPassword = bundle.getBoolean("bundle_key_show_forgot_pwd", false);

        // A null title, as from newInstance(null, ...), hides the title view instead of showing
        // empty text.
        if (bundle.getString("bundle_key_title") == null) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(bundle.getString("bundle_key_title"));
        }
        String helpText = bundle.getString("bundle_key_help_text");
        // The help view is shown only for non-empty text, and only if the layout has it; otherwise
        // it keeps its layout visibility.
        if (!TextUtils.isEmpty(helpText) && helpTv != null) {
            helpTv.setVisibility(View.VISIBLE);
            helpTv.setText(helpText);
        }
        // Cleared before setupEditText so a rebuilt view does not carry over a failed result from
        // an earlier one.
        sanityCheckResult = null;

        setupEditText();

        int resId = bundle.getInt("bundle_key_image", 0);
        updatePicVisibility(resId);

        //设置点击事件
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The forgot-password link is shown only for type 4 with the flag set; its click listener
        // is attached in every case.
        ViewUtils.setVisibility((showForgotPassword && dialogType == 4) ? View.VISIBLE : View.GONE, forgotPasswordBtn);
        ViewUtils.setOnClickListener(this, forgotPasswordBtn);

        // The soft keyboard is requested 200 ms later, after this method has returned the view and
        // the dialog is being shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.showActivitySoftInput(getActivity());
            }
        }, 200);

        return contentView;
    }

    /**
     * Leaves out edit-text content, help text and the forgot-password flag, so type 3 opens empty,
     * no help appears and the link stays hidden.
     */
    public static CommonWithPicEditTextDialog newInstance(String title, boolean cancelable, boolean cancelableOnTouchOutside, int dailogType) {
        Bundle args = new Bundle();
        args.putString("bundle_key_title", title);
        args.putBoolean("bundle_key_cancelable", cancelable);
        args.putBoolean("bundle_key_cancelable_on_touch_outside", cancelableOnTouchOutside);
        args.putInt("bundle_key_dailog_type", dailogType);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Adds the prefill text that type 3 places in the field; help text and the forgot-password
     * link are still absent.
     */
    public static CommonWithPicEditTextDialog newInstance(String title, boolean cancelable, boolean cancelableOnTouchOutside, int dailogType, String content) {
        Bundle args = new Bundle();
        args.putString("bundle_key_title", title);
        args.putBoolean("bundle_key_cancelable", cancelable);
        args.putBoolean("bundle_key_cancelable_on_touch_outside", cancelableOnTouchOutside);
        args.putInt("bundle_key_dailog_type", dailogType);
        args.putString("bundle_key_edit_text_content", content);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only factory that can turn on the help text and the forgot-password link, the latter
     * shown only when dailogType is 4.
     */
    public static CommonWithPicEditTextDialog newInstance(String title, boolean cancelable, boolean cancelableOnTouchOutside, int dailogType, String content, String helpText, boolean showForgotPwd) {
        Bundle args = new Bundle();
        args.putString("bundle_key_title", title);
        args.putBoolean("bundle_key_cancelable", cancelable);
        args.putBoolean("bundle_key_cancelable_on_touch_outside", cancelableOnTouchOutside);
        args.putInt("bundle_key_dailog_type", dailogType);
        args.putString("bundle_key_edit_text_content", content);
        args.putString("bundle_key_help_text", helpText);
        args.putBoolean("bundle_key_show_forgot_pwd", showForgotPwd);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the setters can be chained after newInstance; without a confirm listener, a
     * passing confirm throws a NullPointerException in handleConfirm.
     */
    public CommonWithPicEditTextDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public CommonWithPicEditTextDialog setForgotPasswordListener(ForgotPasswordListener listener) {
        this.forgotPasswordListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: cancel dismisses, confirm goes through handleConfirm,
        // forgot-password calls its listener if one is set, and any other id is only logged.
        switch (v.getId()) {
            case R.id.dialog_with_elements_cancel_btn:
                dismiss();
                break;
            case R.id.dialog_with_elements_confirm_btn:
                handleConfirm();
                break;
            case R.id.dialog_with_elements_forgot_password_btn:
                handleForgotPassword();
                break;
            default:
                Logger.log(TAG, "uncaught onclick event from View : " + v.getId());
                break;
        }
    }

    /**
     * Pulls focus onto the confirm button and hides the keyboard before checking the stored
     * result. Taking focus off the field lets its focus listeners run first, such as the port
     * refill for type 1.
     */
    private void handleConfirm() {
        confirmBtn.setFocusable(true);
        confirmBtn.requestFocusFromTouch();
        DisplayUtils.hideSoftInput(VMSApplication.instance, editText);

        // The confirm listener gets the dialog itself and is responsible for dismissing it; on
        // failure the dialog stays open with the error message shown under the field.
        if (sanityCheckResult == null || sanityCheckResult.errorCode >= 0) {
            confirmListener.onConfirmClicked(this);
        } else {
            editText.showErrorState(sanityCheckResult.errorMsg, R.color.white);
        }
    }

    /**
     * Does nothing when no listener is set, so the link can be shown without a handler.
     */
    private void handleForgotPassword() {
        if (forgotPasswordListener != null) {
            forgotPasswordListener.onForgotPasswordClicked(this);
        }
    }

    /**
     * Hides the soft keyboard that onCreateContentView opened, before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        DisplayUtils.hideActivitySoftInput(getActivity());
        super.onDestroy();
    }

    public interface ConfirmListener {
        void onConfirmClicked(CommonWithPicEditTextDialog dialog);
    }

    public interface ForgotPasswordListener {
        void onForgotPasswordClicked(CommonWithPicEditTextDialog dialog);
    }
}
