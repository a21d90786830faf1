package com.jaltatia.foundation.input;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;
import com.jaltatia.vms.R;

/**
 * The edit text inside TPCommonEditTextCombine. It runs its validator and reports which state the
 * field is in, by index, to the state notifier (the combine view, which restyles the underline,
 * icons and the hint under the field):
 * 0 normal, 1 focused, 2 alert (the check failed; the message is the result's errorMsg),
 * 3 password strength (password fields only; the level is the result's errorCode).
 * <ul>
 * <li>Gaining focus reports 1. Losing focus runs the validator and reports 2 when the result has
 * a negative errorCode, else 0.</li>
 * <li>Each edit runs the validator. If the edit added text and the intercept rule accepts the
 * result, the edit is undone (the text goes back to what it was) and 2 is reported with that
 * result. Otherwise the text
 * change listener is called, password fields report 3 with the result, and, while a real-time
 * listener is set, a field showing 2 goes back to 1 (or 0) as soon as its text passes. A failure
 * found while typing is not reported by the field itself (validators may report states
 * themselves); it shows when the field loses focus.</li>
 * <li>A null result counts as passing.</li>
 * </ul>
 * A clear icon shows at the right while the field has focus and text; tapping it empties the
 * field.
 */
public class TPCommonEditText extends AppCompatEditText {

    private static final String TAG = TPCommonEditText.class.getSimpleName();

    public static final int STATE_NORMAL = 0;
    public static final int STATE_FOCUS = 1;
    public static final int STATE_ALERT = 2;
    public static final int STATE_PASSWD_SECURITY = 3;

    /** Told when the field gains or loses focus. */
    public interface FocusChanger {
        void onFocusChange(View view, boolean hasFocus);
    }

    /** Another name for FocusChanger; either can be passed to setFocusChanger. */
    public interface FocusChangeListener extends FocusChanger {
    }

    /** Told after each accepted edit. */
    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

    /**
     * Decides whether an edit whose check gave this result is refused. Implement one of the three
     * methods; the field asks shouldIntercept, which falls back to intercept and then to
     * isIntercepted. Nothing is refused by default.
     */
    public interface InterceptRule {
        default boolean shouldIntercept(SanityCheckResult result) {
            return intercept(result);
        }

        default boolean intercept(SanityCheckResult result) {
            return isIntercepted(result);
        }

        default boolean isIntercepted(SanityCheckResult result) {
            return false;
        }
    }

    /** While one is set, a shown failure is cleared as soon as the typed text passes. */
    public interface RealTimeListener {
    }

    /** Receives the field's state changes (indexes above) with the result that caused them. */
    public interface StateNotifier {
        void onSanityStateChanged(int index, SanityCheckResult result);
    }

    private TPEditTextValidator validator;
    private TextChangeListener textChanger;
    private FocusChanger focusChanger;
    private InterceptRule interceptRule;
    private RealTimeListener realTimeListener;
    private StateNotifier stateNotifier;

    /** Result of the last check; null until the validator has run (or when it returned null). */
    private SanityCheckResult sanityResult;
    private int state = STATE_NORMAL;

    private boolean copyable = true;
    private boolean pastable = true;

    private boolean clearIconEnabled = true;
    private Drawable clearDrawable;

    // text and cursor before the edit in progress, to undo an intercepted edit
    private String textBefore = "";
    private int selectionBefore = 0;
    private boolean restoring = false;

    public TPCommonEditText(Context context) {
        super(context);
        init();
    }

    public TPCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TPCommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoring) {
                    textBefore = s.toString();
                    selectionBefore = getSelectionStart();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!restoring) {
                    handleTextChanged(s);
                }
            }
        });
    }

    public void setValidator(TPEditTextValidator validator) {
        this.validator = validator;
    }

    public void setTextChanger(TextChangeListener textChanger) {
        this.textChanger = textChanger;
    }

    public void setFocusChanger(FocusChanger focusChanger) {
        this.focusChanger = focusChanger;
    }

    public void setInterceptRules(InterceptRule interceptRule) {
        this.interceptRule = interceptRule;
    }

    /**
     * @param realTimeListener null to keep a shown failure until the field gains focus again
     * @param stateNotifier    receives the state changes
     */
    public void setSanityListeners(RealTimeListener realTimeListener, StateNotifier stateNotifier) {
        this.realTimeListener = realTimeListener;
        this.stateNotifier = stateNotifier;
    }

    /**
     * Runs the validator on the current text now and keeps the result (null without a validator).
     */
    public SanityCheckResult checkSanity() {
        sanityResult = validator == null ? null : validator.validate(this, getTextString());
        return sanityResult;
    }

    /**
     * The result of the last check, without checking again.
     */
    public SanityCheckResult getSanityResult() {
        return sanityResult;
    }

    /** false stops copy and cut from the selection menu. */
    public void setIsCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    /** false stops paste from the selection menu. */
    public void setIsPastable(boolean pastable) {
        this.pastable = pastable;
    }

    public void setClearIconEnabled(boolean enabled) {
        clearIconEnabled = enabled;
        updateClearIcon();
    }

    private String getTextString() {
        return getText() == null ? "" : getText().toString();
    }

    private static boolean isFailure(SanityCheckResult result) {
        return result != null && result.errorCode < 0;
    }

    private boolean isPasswordInput() {
        int variation = getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private void notifyState(int index, SanityCheckResult result) {
        if (index != STATE_PASSWD_SECURITY) {
            state = index;
        }
        if (stateNotifier != null) {
            stateNotifier.onSanityStateChanged(index, result);
        }
    }

    private void handleTextChanged(Editable s) {
        updateClearIcon();
        SanityCheckResult result = checkSanity();
        // Only added text is refused; a deletion always goes through.
        if (interceptRule != null && s.length() > textBefore.length() && interceptRule.shouldIntercept(result)) {
            Logger.debug(TAG, "edit refused: " + result);
            restoring = true;
            setText(textBefore);
            setSelection(Math.max(0, Math.min(selectionBefore, textBefore.length())));
            restoring = false;
            updateClearIcon();
            notifyState(STATE_ALERT, result);
            return;
        }
        if (textChanger != null) {
            textChanger.afterTextChanged(s);
        }
        if (result != null && isPasswordInput()) {
            notifyState(STATE_PASSWD_SECURITY, result);
        }
        // A shown failure goes away as soon as the text passes again. Failures found while typing
        // are left to the validator (it may notify a state itself) and shown on losing focus.
        if (realTimeListener != null && state == STATE_ALERT && !isFailure(result)) {
            notifyState(hasFocus() ? STATE_FOCUS : STATE_NORMAL, result);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
        if (focusChanger != null) {
            focusChanger.onFocusChange(this, focused);
        }
        if (focused) {
            notifyState(STATE_FOCUS, sanityResult);
        } else {
            SanityCheckResult result = checkSanity();
            notifyState(isFailure(result) ? STATE_ALERT : STATE_NORMAL, result);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (!pastable && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            return true;
        }
        if (!copyable && (id == android.R.id.copy || id == android.R.id.cut)) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = clearIconEnabled && isEnabled() && hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable wanted = show ? clearDrawable : null;
        if (drawables[2] != wanted) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], wanted, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release on the last 40dp of the width, while the clear icon shows, empties the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && clearDrawable != null) {
            int x = (int) event.getX();
            if (x >= getWidth() - DisplayUtils.dpToPx(40, getContext())) {
                setText("");
                requestFocus();
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
}
