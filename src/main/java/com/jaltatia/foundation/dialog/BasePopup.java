/*
 * Base for popups: a PopupWindow built around a content view that the subclass makes, plus a
 * main-thread Handler and a Runnable that dismisses the popup and then tells an optional
 * DismissListener. The constructor calls createContentView and the size getters before any
 * subclass fields are set, so overrides may only use base fields such as context. dismiss cancels
 * any pending dismissRunnable before closing the window.
 */
package com.jaltatia.foundation.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹窗基类
 */
public abstract class BasePopup {
    protected View contentView;
    protected PopupWindow popupWindow;
    protected Context context;
    protected Handler handler;
    //弹窗消失监听
    protected DismissListener dismissListener;
    //弹窗消失runnable
    protected Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
    };

    public interface DismissListener {
        void onDismiss();
    }


    public BasePopup(Context context, boolean bool) {
        this.context = context;
        contentView = createContentView();
        // The boolean is passed as the PopupWindow focusable flag.
        popupWindow = new PopupWindow(contentView, getPopupWidth(), getPopupHeight(), bool);
        popupWindow.setOutsideTouchable(false);
        handler = new Handler(Looper.getMainLooper());
    }

    public void dismiss() {
        // Removing the pending runnable keeps a scheduled auto-dismiss from firing later and
        // calling the listener again.
        handler.removeCallbacks(dismissRunnable);
        popupWindow.dismiss();
    }

    protected abstract View createContentView();


    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
