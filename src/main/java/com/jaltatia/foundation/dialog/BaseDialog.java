package com.jaltatia.foundation.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's small dialogs. A subclass supplies its content view (override one of
 * onCreateView(inflater, container), onCreateContentView or createContentView) and may change
 * whether the back key or a touch outside closes it and whether the screen behind is dimmed.
 * The window has no title and a transparent background, so the content view's own background
 * shapes the dialog. By default the dialog cannot be cancelled and dims what is behind it.
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(isDialogCancelable());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return onCreateContentView(inflater, container);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return createContentView(inflater, container);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!isDimEnabled()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    /**
     * Closes the dialog if it is added; after the host saved its state the state loss is allowed.
     */
    public void dismissDialog() {
        if (!isAdded()) {
            return;
        }
        if (getParentFragmentManager().isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    /** The dialog this fragment shows, or null before it is created. */
    protected Dialog obtainDialog() {
        return getDialog();
    }

    /** Whether the screen behind the dialog is dimmed. */
    protected boolean isDimEnabled() {
        return true;
    }

    /** Whether the back key closes the dialog. */
    protected boolean isDialogCancelable() {
        return false;
    }

    /** Whether a touch outside the dialog closes it. */
    protected boolean isCancelableOnTouchOutside() {
        return isDialogCancelableOnTouchOutside();
    }

    protected boolean isDialogCancelableOnTouchOutside() {
        return false;
    }
}
