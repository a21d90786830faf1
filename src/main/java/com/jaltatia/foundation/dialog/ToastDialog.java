/*
 * Shows a short message about 80 dp above the bottom of the screen. When notifications are enabled
 * it uses a system Toast that carries this popup's content view. Otherwise it shows the inherited
 * PopupWindow and schedules the base dismiss Runnable after autoDismissTime milliseconds. The
 * dismiss listener clears the text only if no Toast has been made.
 */
package com.jaltatia.foundation.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.jaltatia.vms.R;

public class ToastDialog extends BasePopup {

    private TextView messageView;
    private Toast toast;
    //弹窗纵坐标偏移
    private static final int offsetY = (int) (80 * Resources.getSystem().getDisplayMetrics().density + 0.5);

    public ToastDialog(Context context, boolean focusable) {
        super(context, focusable);
        messageView = contentView.findViewById(R.id.dialog_toast_tv);
        dismissListener = new DismissListener() {
            @Override
            public void onDismiss() {
                // Once the Toast path has run, toast is non-null and the text is left in place.
                if (toast == null) {
                    messageView.setText("");
                }

            }
        };
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.dialog_toast, null);
    }

    public void show(final String message, int autoDismissTime, final View anchor) {
        show(message, autoDismissTime, anchor, false);
    }

    public void show(final String message, int autoDismissTime, final View anchor, boolean cover) {
        if (showSystemToast(message)) {
            return;
        }

        // message must not be null here. With cover true and the same text already shown, the
        // popup stays open and only its timer restarts. For example, calling show("Saved", 2000,
        // v, true) twice keeps one popup and dismisses it 2000 ms after the second call.
        boolean notSameContent = !message.equals(messageView.getText().toString());
        boolean shouldShow = notSameContent || !cover;

        //若当前message与之前不一样或cover为false，重新show
        if (shouldShow) {
            // Closes any current window and cancels its timer before showing again. context must
            // be an Activity, since it is cast to reach the decor view.
            dismiss();
            ((Activity) context).getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, offsetY);
                }
            });
        }

        // When the popup is reused, the old timer is removed so that the new delay starts fresh.
        // In the other branch dismiss has already removed it.
        if (!shouldShow) {
            handler.removeCallbacks(dismissRunnable);
        }
        messageView.setText(message);
        // The no-argument Handler uses the calling thread's Looper. It replaces the base handler,
        // so later dismiss calls cancel through this one.
        handler = new Handler();
        handler.postDelayed(dismissRunnable, autoDismissTime);
    }

    /**
     * 使用系统Toast的形式提醒用户
     */
    public boolean showSystemToast(final String message) {
        // The result tells show whether the Toast handled the message; true makes show return
        // without using the popup.
        boolean shouldShow = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (shouldShow) {
            toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.BOTTOM, 0, offsetY);
            toast.setDuration(Toast.LENGTH_SHORT);
            // The popup's content view becomes the Toast view, so setting messageView below
            // changes the text the Toast displays.
            toast.setView(contentView);
            messageView.setText(message);
            toast.show();
        }

        return shouldShow;
    }
}
