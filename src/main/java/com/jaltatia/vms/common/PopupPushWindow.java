/*
 * Shows a push message as a PopupWindow over the given activity, reusing one inflated layout for
 * every message. The window is dismissed after five seconds, on click, or when pulled up by more
 * than a third of its height. show positions the window, fills the texts on a later pass of the
 * message loop and schedules dismissRunnable; onDismiss detaches the layout and clears that
 * schedule. hide drops the exit animation and dismisses shortly after, and onDismiss restores the
 * animation for the next show.
 */
package com.jaltatia.vms.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;

import com.jaltatia.foundation.DisplayUtils;

/**
 * 全局推送的弹框
 */
public class PopupPushWindow implements PushPopup, PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private ImageView typeIcon;
    private TextView contentText, timeText, titleText;
    /**
     * Window content; contentView is added to it and removed from it for each showing.
     */
    private LinearLayout container;
    private View bgLayout;
    private View contentView;
    private PushMsgBean currentMsg;
    private Handler handler = new Handler();
    private Activity activity;

    public PopupPushWindow(Activity context, boolean isOutsideTouchable) {
        activity = context;
        container = new LinearLayout(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_push, null);
        bgLayout = contentView.findViewById(R.id.popup_window_push_bg_layout);
        typeIcon = contentView.findViewById(R.id.popup_window_push_type_iv);
        contentText = contentView.findViewById(R.id.popup_window_push_content);
        timeText = contentView.findViewById(R.id.popup_window_push_time);
        titleText = contentView.findViewById(R.id.popup_window_push_title);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        popupWindow = new PopupWindow(container, -1, -2);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.push_popup_anim);
        // With clipping off, the window may sit at or past the screen bottom, where show and the
        // drag handling place it.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(this);
        if (isOutsideTouchable) {
            popupWindow.setOutsideTouchable(true);
            // PopupWindow relies on a background drawable to close on outside touches, so an empty
            // one is set.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            // Raw coordinates at touch down and the offsets since then, positive when the finger
            // moves up.
            float downX, downY, moveX, moveY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveX = moveY = 0;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A pull up of more than a third of the content height dismisses: 300 px
                        // needs over 100. Otherwise the window returns to the screen-height
                        // offset.
                        if (moveY > popupWindow.getContentView().getMeasuredHeight() / 3) {
                            dismiss();
                        } else {
                            popupWindow.update(0, DisplayUtils.getScreenHeight(activity), -1, -1, true);
                        }
                        // Consumes the release after a move beyond touch slop, so the drag does
                        // not count as a click on bgLayout.
                        if (Math.abs(moveX) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()
                                || Math.abs(moveY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                            return true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveX = downX - event.getRawX();
                        moveY = downY - event.getRawY();
                        // Only upward pulls move the window, raising it by the pull distance.
                        if (moveY > 0) {
                            popupWindow.update(0, DisplayUtils.getScreenHeight(activity) - (int) moveY, -1, -1, true);
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onDismiss() {
        // Detaching contentView lets the next show add it again without a parent conflict.
        container.removeAllViews();
        handler.removeCallbacks(dismissRunnable);
        // Restores the animation that hide cleared.
        popupWindow.setAnimationStyle(R.style.push_popup_anim);
    }

    @Override
    public void show(final PushMsgBean msg, final PushClickListener listener) {
        currentMsg = msg;
        // A new message while showing cancels the old timeout; the new one is posted at the end of
        // this method.
        if (popupWindow.isShowing()) {
            handler.removeCallbacks(dismissRunnable);
        }
        // Replaced on every show, so a click reports this message to this listener.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPushClicked(msg);
                dismiss();
            }
        });
        // Anchored to the first child of the activity's content view, at y equal to the screen
        // height.
        popupWindow.showAtLocation(((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt (0), Gravity.NO_GRAVITY, 0, DisplayUtils.getScreenHeight(activity));
        // Filling and attaching the content is posted, so it runs after showAtLocation returns, on
        // the calling thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AlarmMessageUtils.setPushMessageIcon(typeIcon, currentMsg, activity);
                contentText.setText(msg.mstrPushMsg);
                contentText.setVisibility(TextUtils.isEmpty(currentMsg.mstrPushMsg) ? View.GONE : View.VISIBLE);
                titleText.setText(msg.mstrPushTitle);
                timeText.setText(activity.getResources().getString(R.string.message_approximate_time_just_now));
                // If contentView is still in the container, it is removed and added again; the
                // inner check guards the add.
                if (contentView.getParent() != null) {
                    container.removeAllViews();
                    if (contentView.getParent() == null) {
                        container.addView(contentView);
                    }
                } else {
                    container.addView(contentView);
                }
            }
        });
        handler.postDelayed(dismissRunnable, 5000);
    }

    @Override
    public void dismiss() {
        // Does nothing when the window is not showing; otherwise the exit animation plays.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            handler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void hide() {
        if (popupWindow.isShowing()) {
            // Clearing the style and calling update makes the dismissal 300 ms later close without
            // animation.
            popupWindow.setAnimationStyle(0);
            popupWindow.update();
            handler.postDelayed(dismissRunnable, 300);
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

}
