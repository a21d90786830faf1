package com.jaltatia.vms.ui.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog whose content is a layout chosen by the subclass (getLayoutId) and filled in through a
 * ViewHolder (bindViews). The window is sized in dp (setWidth / setHeight; 0 fills the width and
 * wraps the height), dimmed by setDimAmount, centred or pinned to the bottom (setShowBottom).
 * setOutCancel(false) makes it impossible to cancel; setOutsideCancelable(false) only stops a
 * touch outside from closing it.
 * The show and dismiss helpers named "safe" also work after the host has saved its state.
 */
public abstract class BaseCustomLayoutDialog extends DialogFragment {

    private static final String KEY_WIDTH = "base_custom_layout_width";
    private static final String KEY_HEIGHT = "base_custom_layout_height";
    private static final String KEY_DIM = "base_custom_layout_dim";
    private static final String KEY_BOTTOM = "base_custom_layout_bottom";
    private static final String KEY_OUT_CANCEL = "base_custom_layout_out_cancel";
    private static final String KEY_OUTSIDE_CANCEL = "base_custom_layout_outside_cancel";

    private int widthDp = 0;
    private int heightDp = 0;
    private float dimAmount = 0.5f;
    private boolean showBottom = false;
    private boolean outCancel = true;
    private boolean cancelOnTouchOutside = true;

    /** The layout to show. */
    protected abstract int getLayoutId();

    /** Fills in the views of the inflated layout. */
    protected abstract void bindViews(ViewHolder holder, BaseCustomLayoutDialog dialog);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            widthDp = savedInstanceState.getInt(KEY_WIDTH);
            heightDp = savedInstanceState.getInt(KEY_HEIGHT);
            dimAmount = savedInstanceState.getFloat(KEY_DIM);
            showBottom = savedInstanceState.getBoolean(KEY_BOTTOM);
            outCancel = savedInstanceState.getBoolean(KEY_OUT_CANCEL);
            cancelOnTouchOutside = savedInstanceState.getBoolean(KEY_OUTSIDE_CANCEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(ViewHolder.from(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(outCancel);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(outCancel && cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            lp.gravity = showBottom ? Gravity.BOTTOM : Gravity.CENTER;
            lp.width = widthDp > 0 ? dpToPx(widthDp) : WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = heightDp > 0 ? dpToPx(heightDp) : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_WIDTH, widthDp);
        outState.putInt(KEY_HEIGHT, heightDp);
        outState.putFloat(KEY_DIM, dimAmount);
        outState.putBoolean(KEY_BOTTOM, showBottom);
        outState.putBoolean(KEY_OUT_CANCEL, outCancel);
        outState.putBoolean(KEY_OUTSIDE_CANCEL, cancelOnTouchOutside);
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    // ---- window settings ----

    /** Width in dp; 0 fills the screen width. */
    public BaseCustomLayoutDialog setWidth(int widthDp) {
        this.widthDp = widthDp;
        return this;
    }

    /** Height in dp; 0 wraps the content. */
    public BaseCustomLayoutDialog setHeight(int heightDp) {
        this.heightDp = heightDp;
        return this;
    }

    public BaseCustomLayoutDialog setDialogWidth(int widthDp) {
        return setWidth(widthDp);
    }

    public BaseCustomLayoutDialog setDialogHeight(int heightDp) {
        return setHeight(heightDp);
    }

    /** How dark the screen behind gets, 0 (not at all) to 1. */
    public BaseCustomLayoutDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** true pins the dialog to the bottom of the screen, false centres it. */
    public BaseCustomLayoutDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseCustomLayoutDialog setAlignBottom(boolean alignBottom) {
        return setShowBottom(alignBottom);
    }

    /** false: neither the back key nor a touch outside closes the dialog. */
    public BaseCustomLayoutDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    /** false: a touch outside does not close the dialog (the back key still does). */
    public BaseCustomLayoutDialog setOutsideCancelable(boolean cancelable) {
        this.cancelOnTouchOutside = cancelable;
        return this;
    }

    public BaseCustomLayoutDialog setCancelOnTouchOutside(boolean cancelable) {
        return setOutsideCancelable(cancelable);
    }

    // ---- show and dismiss ----

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    /**
     * Shows the dialog; after the host saved its state it is added allowing state loss instead of
     * throwing.
     */
    public void showSafely(FragmentManager manager, String tag) {
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            show(manager, tag);
        }
    }

    /**
     * Closes the dialog if it is shown; after the host saved its state the state loss is allowed.
     */
    public void dismissSafely() {
        FragmentManager manager = getParentFragmentManagerOrNull();
        if (manager == null) {
            return;
        }
        if (manager.isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    public void dismissDialog() {
        dismissSafely();
    }

    public void safeDismiss() {
        dismissSafely();
    }

    private FragmentManager getParentFragmentManagerOrNull() {
        return isAdded() ? getParentFragmentManager() : null;
    }
}
