package com.jaltatia.vms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;

/**
 * TPCommonEditTextCombine checked by a SanityChecker (given the text only) and styled per state by
 * a StatusColorListener (underline colour) or an EditTextStyle (underline colour and left icon).
 * A failing check shows its message under the field. Failures are shown when the field loses
 * focus and when hasError()/isInvalid() is asked, not while typing.
 */
public class TPCommonEditTextCombineEx extends TPCommonEditTextCombine {

    /** Checks the text of the field. */
    public interface SanityChecker {
        SanityCheckResult onSanityCheck(String text);
    }

    /**
     * Underline colour resources for the normal, focused and error states.
     */
    public static class StatusColorListener {
        final int normalColorRes;
        final int focusColorRes;
        final int errorColorRes;

        public StatusColorListener(int normalColorRes, int focusColorRes, int errorColorRes) {
            this.normalColorRes = normalColorRes;
            this.focusColorRes = focusColorRes;
            this.errorColorRes = errorColorRes;
        }

        int colorFor(int state) {
            if (state == SANITY_ALERT) {
                return errorColorRes;
            }
            return state == SANITY_FOCUS ? focusColorRes : normalColorRes;
        }

        void apply(TPCommonEditTextCombineEx view, int state) {
            view.getUnderLine().setBackgroundColor(ContextCompat.getColor(view.getContext(), colorFor(state)));
        }
    }

    /**
     * Left icon and underline colour for the normal, focused and error states.
     */
    public static class EditTextStyle extends StatusColorListener {
        final int normalIconRes;
        final int focusIconRes;
        final int errorIconRes;

        public EditTextStyle(int normalIconRes, int normalColorRes, int focusIconRes, int focusColorRes,
                             int errorIconRes, int errorColorRes) {
            super(normalColorRes, focusColorRes, errorColorRes);
            this.normalIconRes = normalIconRes;
            this.focusIconRes = focusIconRes;
            this.errorIconRes = errorIconRes;
        }

        @Override
        void apply(TPCommonEditTextCombineEx view, int state) {
            super.apply(view, state);
            int icon = state == SANITY_ALERT ? errorIconRes : (state == SANITY_FOCUS ? focusIconRes : normalIconRes);
            view.getLeftHintIv().setImageResource(icon);
        }
    }

    private SanityChecker sanityChecker;
    private StatusColorListener statusListener;

    public TPCommonEditTextCombineEx(Context context) {
        super(context);
        init();
    }

    public TPCommonEditTextCombineEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setShowRealTimeErrorMsg(false);
        getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String textToCheck) {
                return sanityChecker == null ? null : sanityChecker.onSanityCheck(textToCheck);
            }
        });
        for (final int state : new int[]{SANITY_NORMAL, SANITY_FOCUS, SANITY_ALERT}) {
            registerState(new StateListener() {
                @Override
                public void onStateChanged(SanityCheckResult result) {
                    applyState(state, result);
                }
            }, state);
        }
    }

    public void setSanityChecker(SanityChecker checker) {
        this.sanityChecker = checker;
    }

    public void setStatusChangeListener(StatusColorListener listener) {
        this.statusListener = listener;
        applyState(getClearEditText().hasFocus() ? SANITY_FOCUS : SANITY_NORMAL, null);
    }

    /**
     * Checks the current text now. A failure is shown (error style and message) and gives true.
     */
    public boolean hasError() {
        SanityCheckResult result = getClearEditText().checkSanity();
        if (result != null && result.errorCode < 0) {
            notifyState(SANITY_ALERT, result);
            return true;
        }
        return false;
    }

    public boolean isInvalid() {
        return hasError();
    }

    /** Shows the message under the field in the error style, e.g. a failure told by the server. */
    public void setErrorString(String message) {
        notifyState(SANITY_ALERT, new SanityCheckResult(-1, message));
    }

    private void applyState(int state, SanityCheckResult result) {
        if (statusListener != null) {
            statusListener.apply(this, state);
        }
        if (state == SANITY_ALERT) {
            getUnderHintTv().setVisibility(View.VISIBLE);
            getUnderHintTv().setText(result == null || result.errorMsg == null ? "" : result.errorMsg);
            if (statusListener != null) {
                getUnderHintTv().setTextColor(ContextCompat.getColor(getContext(), statusListener.errorColorRes));
            }
        } else {
            hideUnderHint();
        }
    }
}
