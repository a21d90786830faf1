/*
 * Holds a layout id and up to two binders, which BaseCustomLayoutDialog's onCreateView uses to
 * inflate and fill the dialog. Only the layout id is written to the saved state and read back in
 * onCreate. The binders live in fields alone, so a dialog rebuilt by the system inflates its
 * layout but binds its views only if a binder is set again.
 */
package com.jaltatia.vms.ui.common;

import android.os.Bundle;

/**
 * BaseCustomLayoutDialog for any layout: the caller gives the layout id and a binder (a
 * LayoutBinder or a ViewConvertListener) that fills in its views when they are created.
 */
public class CustomLayoutDialog extends BaseCustomLayoutDialog {

    private static final String KEY_LAYOUT_ID = "custom_layout_dialog_layout_id";

    private int layoutId;
    private LayoutBinder layoutBinder;
    private ViewConvertListener convertListener;

    public static CustomLayoutDialog newInstance() {
        return new CustomLayoutDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field value is the fallback when the key is missing from the bundle.
            layoutId = savedInstanceState.getInt(KEY_LAYOUT_ID, layoutId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_ID, layoutId);
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void bindViews(ViewHolder holder, BaseCustomLayoutDialog dialog) {
        // Both binders may be set; the layout binder runs first, then the convert listener, each
        // on the same holder.
        if (layoutBinder != null) {
            layoutBinder.bindLayout(holder, dialog);
        }
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    public CustomLayoutDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CustomLayoutDialog setLayoutRes(int layoutId) {
        return setLayoutId(layoutId);
    }

    public CustomLayoutDialog setLayoutBinder(LayoutBinder binder) {
        this.layoutBinder = binder;
        return this;
    }

    public CustomLayoutDialog setViewBinder(LayoutBinder binder) {
        return setLayoutBinder(binder);
    }

    public CustomLayoutDialog bindLayout(LayoutBinder binder) {
        return setLayoutBinder(binder);
    }

    /**
     * This overload takes a LayoutBinder, so it replaces the layout binder and leaves the convert
     * listener as it is; which overload runs depends on the argument's static type.
     */
    public CustomLayoutDialog setConvertListener(LayoutBinder binder) {
        return setLayoutBinder(binder);
    }

    public CustomLayoutDialog setConvertListener(ViewConvertListener listener) {
        this.convertListener = listener;
        return this;
    }

    public CustomLayoutDialog setViewConvertListener(ViewConvertListener listener) {
        return setConvertListener(listener);
    }
}
