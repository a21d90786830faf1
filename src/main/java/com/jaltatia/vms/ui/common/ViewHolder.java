/*
 * Wraps a root view and caches findViewById results by id, so repeated lookups through findView
 * and the setters skip the tree search.
 */
package com.jaltatia.vms.ui.common;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {

    private View rootView;
    private SparseArray<View> viewCache;

    public ViewHolder(View rootView) {

        this.rootView = rootView;
        this.viewCache = new SparseArray<View>();
    }

    public static ViewHolder from(View view) {
        return new ViewHolder(view);
    }

    public void setTextStyle(int textViewId, int style) {
        TextView textView = findView(textViewId);
        textView.setTypeface(Typeface.defaultFromStyle(style));
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller. A missing
     * id caches null, which get also returns, so that id is searched again on every call and the
     * setters then throw NullPointerException.
     */
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int textViewId, String text) {
        TextView textView = findView(textViewId);
        textView.setText(text);
    }

    public void setTextColor(int textViewId, int color) {
        TextView textView = findView(textViewId);
        textView.setTextColor(color);
    }

    public void setOnClickListener(int resId, View.OnClickListener onClickListener) {
        View view = findView(resId);
        view.setOnClickListener(onClickListener);
    }
}
