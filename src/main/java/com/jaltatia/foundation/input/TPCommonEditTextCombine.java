/*
 * Wraps a TPCommonEditText with optional title text, left and right icons, an under-hint line, an
 * underline and a password-strength row, all inflated from one layout in initView. How the widget
 * looks in each input state comes from a SparseArray of StateListener keyed by SANITY_NORMAL,
 * SANITY_FOCUS, SANITY_ALERT and SANITY_PASSWD_SECURITY. The setup methods register these
 * listeners, and SanityResultForwarder, handed to the edit text, routes its index-based callbacks
 * into notifyState, which runs the listener stored for that index. Each index holds one listener,
 * so the setup method called last wins for every index it registers. The right icon toggles
 * password masking through the shared passwordVisible flag.
 */
package com.jaltatia.foundation.input;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;

import com.jaltatia.vms.R;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

import java.util.Locale;

public class TPCommonEditTextCombine extends LinearLayout {

    /**
     * Callback run by notifyState for one state index; it receives whatever result the edit text
     * reported, which may be null for states that carry no check result.
     */
    public interface StateListener {
        void onStateChanged(SanityCheckResult result);
    }

    public interface EditorActionListener {
        void onEditorAction(TextView view, int actionId, KeyEvent event);
    }

    /**
     * Bridges the edit text's index-based notifier to this widget: every index it receives is
     * looked up in stateListeners through notifyState, so an index with no registered listener is
     * only logged.
     */
    private class SanityResultForwarder implements TPCommonEditText.StateNotifier {
        @Override
        public void onSanityStateChanged(int index, SanityCheckResult result) {
            notifyState(index, result);
        }
    }

    // state indexes used with registerState
    public static final int SANITY_NORMAL = 0;
    /**
     * Indexes are arbitrary int keys into stateListeners; the edit text's notifier must send these
     * same values for the matching listener to fire.
     */
    public static final int SANITY_FOCUS = 1;
    public static final int SANITY_ALERT = 2;
    public static final int SANITY_PASSWD_SECURITY = 3;

    private final static String TAG = TPCommonEditTextCombine.class.getSimpleName();
    /**
     * Kept from initView and used by every ContextCompat.getColor call, so it is non-null after
     * construction.
     */
    private Context context;
    private ImageView leftHintIv;
    private TextView leftHintTv;
    private TPCommonEditText clearEditText;
    private TextView underHintTv;

    private ImageView rightHintIv;
    private View underLine;

    private RelativeLayout pwdHintLayout;
    private TextView pwdWeakTv;
    private TextView pwdMiddleTv;
    private TextView pwdStrongTv;

    /**
     * One listener per state index; registerState overwrites, notifyState reads.
     */
    private SparseArray<StateListener> stateListeners;
    /**
     * Icon restored by showErrorState; 0 means no default was set, and the current left icon is
     * then kept.
     */
    private int leftHintDefaultResId;
    private EditorActionListener editorActionListener;

    /**
     * Tracks whether the right-icon toggle has unmasked the text; flipped on each click and forced
     * true by setVisiblePassword.
     */
    private boolean passwordVisible = false;

    public TPCommonEditTextCombine(Context context) {
        super(context);
        initView(context);
    }

    public TPCommonEditTextCombine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * return the clear edit text
     */
    public TPCommonEditText getClearEditText() {
        return clearEditText;
    }

    /**
     * override this function if you want your own view
     */
    protected int getInflateID() {
        // Called from initView during construction, so an override runs before any subclass fields
        // are initialised and must not depend on them. The returned layout must contain every view
        // id that initView looks up, because later calls dereference those views without null
        // checks.
        return R.layout.view_common_edit_text;
    }

    public ImageView getLeftHintIv() {
        return leftHintIv;
    }

    /**
     * return left TextView
     */
    public TextView getLeftHintTv() {
        return leftHintTv;
    }

    /**
     * get edit text password hint layout
     */
    public RelativeLayout getPwdHintLayout() {
        return pwdHintLayout;
    }

    public ImageView getRightHintIv() {
        return rightHintIv;
    }

    /**
     * get the text in edit text
     */
    public String getText() {
        // Returns the current content as a String, never null, because the view's Editable is
        // converted directly.
        return clearEditText.getText().toString();
    }

    /**
     * get the textview under edit text
     */
    public TextView getUnderHintTv() {
        return underHintTv;
    }

    /**
     * Get the underline view
     */
    public View getUnderLine() {
        return underLine;
    }


    /**
     * for the dialog
     */
    public void setDialogStyle(final String text) {
        // Passing false registers the forwarder with no real-time listener, so state callbacks
        // still reach notifyState.
        setShowRealTimeErrorMsg(false);
        underHintTv.setVisibility(View.VISIBLE);
        underLine.setVisibility(View.VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        underHintTv.setBackgroundColor(ContextCompat.getColor(context,
                R.color.white));
        // The three listeners below replace any earlier ones at the same indexes. Normal and focus
        // both restore the fixed dialog text; only the underline colour differs between them.
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setText(text == null ? "" : text);
                underHintTv.setTextColor(ContextCompat.getColor(context,
                        R.color.text_black_54));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, SANITY_NORMAL);
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setText(text == null ? "" : text);
                // Moves the caret to the end of the current text whenever the field enters the
                // focus state.
                clearEditText.setSelection(clearEditText.getText().length());
                underHintTv.setTextColor(ContextCompat.getColor(context,
                        R.color.text_black_54));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
            }
        }, SANITY_FOCUS);
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                // Reads the edit text's stored sanity result rather than the callback argument;
                // when that is null, the alert state leaves the hint and underline unchanged.
                if (clearEditText.getSanityResult() != null) {
                    underHintTv.setTextColor(ContextCompat.getColor(context,
                            R.color.edittext_alert));
                    underLine.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.edittext_alert));
                    underHintTv.setText(clearEditText.getSanityResult().errorMsg);
                }
            }
        }, SANITY_ALERT);
    }

    public void setEditorActionListener(EditorActionListener listener) {
        this.editorActionListener = listener;
    }

    /**
     * Register a focus change listener
     *
     * @param focusChanger callback fun
     */
    public void setFocusChanger(TPCommonEditText.FocusChanger focusChanger) {
        this.clearEditText.setFocusChanger(focusChanger);
    }

    public void setHintText(int resId) {
        this.clearEditText.setHint(resId);
    }

    public void setImeOptions(int key) {
        clearEditText.setImeOptions(key);
    }

    public void setInputType(int type) {
        clearEditText.setInputType(type);
    }

    /**
     * app intercept rule
     *
     * @param interceptRule the intercept rule
     */
    public void setInterceptRules(TPCommonEditText.InterceptRule interceptRule) {
        this.clearEditText.setInterceptRules(interceptRule);
    }

    public void setLeftHintIv(int resId) {
        leftHintIv.setImageResource(resId);
        leftHintIv.setVisibility(View.VISIBLE);
    }

    /**
     * @param level password security level
     * @description update the passwd security level view
     */
    public void setPasswordSecurityView(int level) {

        // setPwdStrengthVisibility also makes pwdHintLayout itself visible, so a level that hid it
        // earlier can show it again.
        if (level == 5) {
            setPwdStrengthVisibility(View.VISIBLE, View.GONE, View.GONE);
        } else if (level == 4) {
            setPwdStrengthVisibility(View.GONE, View.VISIBLE, View.GONE);
        } else if (level == 3) {
            setPwdStrengthVisibility(View.GONE, View.GONE, View.VISIBLE);
        } else if (level == -4
                || level == -2) {
            return;
        } else {
            pwdHintLayout.setVisibility(View.GONE);
        }

        if (level >= 0)
            hideUnderHint();
    }


    /**
     * Edit text realtime listen
     */

    public void setShowRealTimeErrorMsg(boolean showRealTimeErrorMsg) {
        // Only the presence of a real-time listener differs between true and false; the forwarder
        // is installed in both cases, so a later call replaces both listeners on the edit text.
        TPCommonEditText.RealTimeListener listener = null;
        if (showRealTimeErrorMsg)
            listener = new NoopRealTimeListener();
        this.clearEditText.setSanityListeners(listener, new SanityResultForwarder());
    }

    public void setText(String text) {
        clearEditText.setText(text);
    }

    public void setTextChanger(TPCommonEditText.TextChangeListener changer) {
        this.clearEditText.setTextChanger(changer);
    }

    public void setValidator(TPEditTextValidator validator) {
        this.clearEditText.setValidator(validator);
    }

    /**
     * A null pwd keeps the existing text, and a zero pwdHintResId keeps the existing hint. Masking
     * and the password input type are applied in both cases.
     */
    public void setPassword(String pwd, int pwdHintResId) {
        if (null != pwd) {
            clearEditText.setText(pwd);
        }
        if (pwdHintResId != 0) {
            clearEditText.setHintTextColor(ContextCompat.getColor(context,
                    R.color.text_black_28));
            clearEditText.setHint(pwdHintResId);
        }

        clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD asks the keyboard for password-style
        // text entry. The call comes after the transformation change, so the masked display is set
        // up first.
        clearEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }


    public void listenPasswordSecurity() {
        // result.errorCode is read without a null check, so the security-state notification must
        // always carry a non-null result.
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                setPasswordSecurityView(result.errorCode);
            }
        }, SANITY_PASSWD_SECURITY);
    }

    /**
     * show the underline and register the normal and focus states
     */
    public void setUnderlineDefault() {
        underLine.setVisibility(View.VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                // Keeps the caret at the end on focus and hides the under hint entirely while
                // focused.
                clearEditText.setSelection(clearEditText.getText().toString().length());
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
                underHintTv.setVisibility(View.GONE);
            }
        }, SANITY_FOCUS);
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, SANITY_NORMAL);

        listenPasswordSecurity();
    }

    /**
     * set the text of clear editext and an optional hint
     *
     * @param hint text to set
     */
    public void setTextWithHint(String hint, int hintResId) {
        clearEditText.setText(hint);
        if (hintResId != 0) {
            getClearEditText().setHint(hintResId);
            getClearEditText().setHintTextColor(ContextCompat.getColor(context,
                    R.color.text_black_28));
        }

    }

    private void initView(Context context) {
        // Inflates into this LinearLayout first, because every findViewById below searches the
        // inflated children.
        LayoutInflater.from(context).inflate(getInflateID(), this, true);
        this.context = context;
        leftHintDefaultResId = 0;
        stateListeners = new SparseArray<StateListener>();
        leftHintTv = findViewById(R.id.common_edit_text_left_hint_tv);
        leftHintIv = findViewById(R.id.common_edit_text_left_hint_iv);
        clearEditText = findViewById(R.id.common_edit_text_commonedit);
        rightHintIv = findViewById(R.id.common_edit_text_right_hint_iv);
        underLine = findViewById(R.id.common_edit_text_underline);

        // Password security view
        pwdHintLayout = findViewById(R.id.common_edit_text_pwd_progress);
        pwdWeakTv = findViewById(R.id.common_edit_text_pwd_weak);
        pwdMiddleTv = findViewById(R.id.common_edit_text_pwd_middle);
        pwdStrongTv = findViewById(R.id.common_edit_text_pwd_strong);

        underHintTv = findViewById(R.id.common_edit_text_bottom_tv);
        // Sets the action to Done, which the editor listener below treats as a submit.
        clearEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Consumes the action when actionId is IME_ACTION_DONE, whatever the event, or
                // when a key-down event arrives with IME_NULL. For example, IME_NULL with a null
                // event or an ACTION_UP event returns false and is left to default handling.
                if ((event != null && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (editorActionListener != null) {
                        // The external listener is optional; the action is consumed even when none
                        // is set.
                        editorActionListener.onEditorAction(v, actionId, event);
                    }
                    return true;
                }

                return false;
            }
        });
        rightHintIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between plain display and masking and then moves the caret to the end,
                // so the cursor sits after the text after each change of transformation.
                if (!passwordVisible) {
                    clearEditText.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    clearEditText.setSelection(clearEditText.getText().length());
                    rightHintIv.setImageResource(R.drawable.password_show_on);
                    passwordVisible = true;
                } else {
                    clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    clearEditText.setSelection(clearEditText.getText().length());
                    rightHintIv.setImageResource(R.drawable.password_show_off);
                    passwordVisible = false;
                }
            }
        });
        // Single-line mode, together with the Done action, makes Enter submit rather than insert a
        // newline.
        clearEditText.setSingleLine();
        // Installs the state forwarder by default, so registered listeners receive callbacks
        // without any further setup.
        setShowRealTimeErrorMsg(true);
    }

    /**
     * A null text keeps the current content, and a zero hintResId keeps the current hint. The grey
     * hint colour is applied either way.
     */
    public void setPortInput(String text, int hintResId) {
        if (null != text) {
            clearEditText.setText(text);
        }
        if (hintResId != 0) {
            clearEditText.setHint(hintResId);
        }

        clearEditText.setHintTextColor(ContextCompat.getColor(context,
                R.color.text_black_28));

        // This validator clamps the value in place and never reports an error: it always returns
        // null, so no alert result comes from it. For example, "8080" stays unchanged, while
        // "70000" is above 65535 and is replaced with the port_max string.
        clearEditText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText view, String content) {
                if (DisplayUtils.isNumeric(content)) {
                    int port = Integer.parseInt(content);
                    if (port > 65535) {
                        clearEditText.setText(getContext().getString(R.string.port_max));
                        // Index 5 assumes the port_max string holds at least five characters; the
                        // caret lands after them.
                        clearEditText.setSelection(5);
                    }
                }
                return null;
            }
        });
    }


    public SanityCheckResult getSanityResult() {
        // Runs a fresh check through the edit text rather than returning a stored result.
        return clearEditText.checkSanity();
    }

    /**
     * stateColor is a colour resource id, resolved here, and it is applied only to the under-hint
     * background. The text, title and underline always use the fixed alert colours.
     */
    public void showErrorState(String errorMessage, int stateColor) {
        pwdHintLayout.setVisibility(View.GONE);
        underHintTv.setVisibility(View.VISIBLE);
        underHintTv.setBackgroundColor(ContextCompat.getColor(context,
                stateColor));
        underHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.edittext_under_hint_tv_alert));
        underHintTv.setText(errorMessage);
        leftHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.edittext_title_alert));
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_alert));
        // Swaps the left icon back only when setLeftHintIcons has stored a nonzero default.
        if (leftHintDefaultResId != 0)
            leftHintIv.setImageResource(leftHintDefaultResId);
    }

    public void setLeftHint(String hint, boolean isUnderline, int rightIconResId) {
        // Same as setLeftHintWithFocus with the focus colour enabled for the title.
        setLeftHintWithFocus(hint, isUnderline, true, rightIconResId);
    }

    public void setLeftHintWithFocus(String hint, boolean isUnderline, final boolean isFous, int rightIconResId) {
        underLine.setVisibility(isUnderline ? View.VISIBLE : View.INVISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        leftHintTv.setText(hint);
        leftHintTv.setVisibility(View.VISIBLE);
        leftHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.black));
        ViewGroup.LayoutParams leftParams = leftHintTv.getLayoutParams();
        // Fixes the title width at 96dp converted to pixels for this context's density, so titles
        // in stacked fields line up.
        leftParams.width = DisplayUtils.dpToPx(96, context);
        if (rightIconResId != 0) {
            rightHintIv.setVisibility(View.VISIBLE);
            rightHintIv.setImageResource(rightIconResId);
        }
        // state normal: the under hint is hidden
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setVisibility(View.GONE);
                leftHintTv.setTextColor(ContextCompat.getColor(context,
                        R.color.edittext_title_normal));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, SANITY_NORMAL);

        // state focus
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setVisibility(View.GONE);
                // isFous only controls the title colour on focus; the underline switches to the
                // focus colour either way.
                if (isFous) {
                    leftHintTv.setTextColor(ContextCompat.getColor(context,
                            R.color.edittext_title_focus));
                }
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
            }
        }, SANITY_FOCUS);
        // state error
        // the under hint shows
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                // As in the other alert listeners, this one uses the edit text's stored result and
                // does nothing when it is null.
                if (clearEditText.getSanityResult() != null) {
                    showErrorState(clearEditText.getSanityResult().errorMsg, R.color.white);
                }

            }
        }, SANITY_ALERT);
        listenPasswordSecurity();
    }


    /**
     * normalRes and focusRes are captured by the normal and focus listeners. defaultRes is stored
     * for showErrorState and is the icon shown in the alert state when it is nonzero.
     */
    public void setLeftHintIcons(final int normalRes, final int focusRes, int defaultRes, int rightIconResId) {
        underLine.setVisibility(View.VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        leftHintDefaultResId = defaultRes;
        leftHintIv.setImageResource(normalRes);
        leftHintIv.setVisibility(View.VISIBLE);
        if (rightIconResId != 0) {
            rightHintIv.setVisibility(View.VISIBLE);
            rightHintIv.setImageResource(rightIconResId);
        }
        registerState(new StateListener() {

            @Override
            public void onStateChanged(SanityCheckResult result) {
                // Hides the under hint in the normal and focus states, so a message shown by
                // showErrorState disappears once the state leaves alert.
                hideUnderHint();
                getUnderLine().setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
                getLeftHintIv().setImageResource(normalRes);
            }
        }, SANITY_NORMAL);

        registerState(new StateListener() {

            @Override
            public void onStateChanged(SanityCheckResult result) {
                hideUnderHint();
                getUnderLine().setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
                getLeftHintIv().setImageResource(focusRes);
            }
        }, SANITY_FOCUS);
        registerState(new StateListener() {

            @Override
            public void onStateChanged(SanityCheckResult result) {
                if (clearEditText.getSanityResult() != null) {
                    showErrorState(clearEditText.getSanityResult().errorMsg,
                            R.color.white);
                }

            }
        }, SANITY_ALERT);
        listenPasswordSecurity();
    }

    /**
     * A null hint keeps the under hint's current visibility and text here; the normal and focus
     * listeners below then hide it.
     */
    public void setUnderHint(boolean isUnderline, final String hint, int rightIconResId) {
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        underLine.setVisibility(isUnderline ? View.VISIBLE : View.GONE);
        if (hint != null) {
            underHintTv.setVisibility(View.VISIBLE);
            underHintTv.setText(hint);
        }
        if (rightIconResId != 0) {
            rightHintIv.setVisibility(View.VISIBLE);
            rightHintIv.setImageResource(rightIconResId);
        }
        // state normal
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setVisibility(hint == null ? View.GONE : View.VISIBLE);
                underHintTv.setText(hint);
                // Uses getResources().getColor instead of ContextCompat, unlike the rest of the
                // widget; the colour resolves against this view's own context.
                underHintTv.setTextColor(getResources().getColor(
                        R.color.edittext_under_hint_tv_normal));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, SANITY_NORMAL);

        // state focus
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setVisibility(hint == null ? View.GONE : View.VISIBLE);
                underHintTv.setText(hint);
                underHintTv.setTextColor(getResources().getColor(
                        R.color.edittext_under_hint_tv_focus));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
            }
        }, SANITY_FOCUS);

        // state error
        registerState(new StateListener() {
            @Override
            public void onStateChanged(SanityCheckResult result) {
                underHintTv.setVisibility(View.VISIBLE);
                // Unlike the other alert listeners, this one uses the callback argument and shows
                // an empty message when it is null.
                underHintTv.setText(result == null ? "" : result.errorMsg);
                underHintTv.setTextColor(getResources().getColor(
                        R.color.edittext_under_hint_tv_alert));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_alert));
            }
        }, SANITY_ALERT);
    }

    /**
     * setPassword runs first and applies masking, then this replaces the masking with plain
     * display. Setting passwordVisible to true keeps the next right-icon click consistent, so that
     * click masks the text again.
     */
    public void setVisiblePassword(String pwd, int pwdHintResId) {
        setPassword(pwd, pwdHintResId);
        clearEditText.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        rightHintIv.setVisibility(View.VISIBLE);
        rightHintIv.setImageResource(R.drawable.password_show_on);
        passwordVisible = true;
    }

    /**
     * Each argument is a View visibility constant. The container is always made visible, so the
     * three labels decide what appears.
     */
    private void setPwdStrengthVisibility(int pwdWeakView,
                                          int pwdMiddleView,
                                          int pwdStrongView) {
        pwdHintLayout.setVisibility(View.VISIBLE);
        pwdWeakTv.setVisibility(pwdWeakView);
        pwdMiddleTv.setVisibility(pwdMiddleView);
        pwdStrongTv.setVisibility(pwdStrongView);
    }

    public void hideUnderHint() {
        underHintTv.setVisibility(View.GONE);
    }

    /**
     * Returns false and logs an error when no listener exists for the index, for example the
     * security index before any call to listenPasswordSecurity. Otherwise it runs the listener
     * synchronously and returns true.
     */
    public boolean notifyState(int state, SanityCheckResult result) {
        final StateListener listener = stateListeners.get(state);
        if (null != listener) {
            listener.onStateChanged(result);
        } else {
            Logger.error(TAG,
                    String.format(Locale.getDefault(),
                            "State with index : %d does not exists", state));
            return false;
        }
        return true;
    }

    /**
     * Always returns true. A second registration at the same index replaces the first, which is
     * only logged at debug level, so the last call to configure an index wins.
     */
    public boolean registerState(StateListener listener, int stateId) {
        final StateListener exists = stateListeners.get(stateId);
        if (null != exists) {
            Logger.debug(TAG,
                    String.format(Locale.getDefault(),
                            "State with index : %d already exists , default replace it",
                            stateId));
        }
        stateListeners.put(stateId, listener);
        return true;
    }

    /**
     * Passed only as a marker that real-time messages are on; it adds no methods of its own.
     */
    private class NoopRealTimeListener implements TPCommonEditText.RealTimeListener {

    }
}
