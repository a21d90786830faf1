/*
 * Shows a push message in its own window added through the WindowManager rather than inside an
 * activity. The window slides in from the top and is removed after five seconds, on an upward
 * swipe, or on click. show either builds the window and slides it in or, if it is still attached,
 * only refreshes its texts and restarts the timer. The shared Handler holds the pending hide, and
 * both animateOut and the immediate path in runnableHide clear it. Throughout, the container being
 * attached to a parent is the test for whether the window is up.
 */
package com.jaltatia.vms.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;

import java.lang.reflect.Field;

import com.jaltatia.foundation.DisplayUtils;

/**
 * 全局推送的悬浮窗
 */
public class FloatingPushWindow implements PushPopup, View.OnTouchListener {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout popupLayout;
    private Handler handler = new Handler();
    private Context context;
    /**
     * Raw pointer position at touch down and the drag offsets from it, in pixels.
     */
    private int downX, downY, moveX, moveY;
    /**
     * Set by hide so that runnableHide removes the window without the slide-out; show clears it.
     */
    private boolean dismissing;
    /**
     * End offset of the slide-in and, below API 19, the window's resting y.
     */
    protected int statusBarHeight;
    /**
     * True from the end of the slide-in until the window is removed.
     */
    private boolean shown;
    private PushMsgBean currentMsg;

    public FloatingPushWindow(Context context) {
        this.context = context;
        this.statusBarHeight = DisplayUtils.getStatusBarHeight(this.context);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) event.getRawX();
                this.downY = (int) event.getRawY();
                this.moveX = this.moveY = 0;
                // The flag stays set for the whole gesture and is cleared again on release.
                setInternationalBuild(true);
                break;

            case MotionEvent.ACTION_MOVE:
                this.moveX = (int) event.getRawX() - this.downX;
                this.moveY = (int) event.getRawY() - this.downY;
                // Only upward drags move the window; a downward drag leaves it in place.
                if (this.moveY < 0) {
                    // Below API 19 the status bar height is added because the resting y there is
                    // that height, as buildPopup sets it.
                    this.layoutParams.y = this.moveY + (Build.VERSION.SDK_INT >= 19 ? 0 : this.statusBarHeight);
                    this.windowManager.updateViewLayout(this.popupLayout, this.layoutParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A drag longer than a third of the height, up or down, dismisses: at height 300
                // it must exceed 100 px. Otherwise the window snaps back to its resting y.
                if (Math.abs(this.moveY) > this.popupLayout.getMeasuredHeight() / 3) {
                    this.animateOut();
                } else {
                    this.layoutParams.y = Build.VERSION.SDK_INT >= 19 ? 0 : this.statusBarHeight;
                    this.windowManager.updateViewLayout(this.popupLayout, this.layoutParams);
                }
                setInternationalBuild(false);
                // Returning true after a move beyond touch slop consumes the release, so a swipe
                // does not also fire the click listener.
                if (Math.abs(this.moveX) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop() || Math.abs(this.moveY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                    return true;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Cancels the pending hide first so it cannot run during the 500 ms slide. The end callback
     * checks attachment again because the window may have been removed meanwhile.
     */
    private void animateOut() {
        if (this.popupLayout != null && this.popupLayout.getParent() != null) {
            this.handler.removeCallbacksAndMessages(null);
            // Slides from the current offset to minus the measured height, which puts the content
            // fully above the window's top.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this.popupLayout, "translationY", new float[]{this.popupLayout.getTranslationY(), (float) (-this.popupLayout.getMeasuredHeight())});
            anim.setDuration(500);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (FloatingPushWindow.this.popupLayout != null && FloatingPushWindow.this.popupLayout.getParent() != null) {
                        FloatingPushWindow.this.windowManager.removeViewImmediate(FloatingPushWindow.this.popupLayout);
                        FloatingPushWindow.this.shown = false;
                    }
                }
            });
        }
    }

    private void animateIn() {
        // Slides from fully hidden above to an offset of statusBarHeight, so the content ends
        // below the status bar.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this.popupLayout, "translationY", new float[]{(float) (-this.popupLayout.getMeasuredHeight()), (float) this.statusBarHeight});
        anim.setDuration(500);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shown = true;
            }
        });
    }

    /**
     * Reuses the attached views instead of inflating again. The click listener installed by
     * buildPopup therefore stays and reports the new currentMsg.
     */
    private void updateContent(final PushMsgBean msg) {
        this.currentMsg = msg;
        ImageView typeV = this.popupLayout.findViewById(R.id.popup_window_push_type_iv);
        AlarmMessageUtils.setPushMessageIcon(typeV, this.currentMsg, this.context);
        View bgLayout = this.popupLayout.findViewById(R.id.popup_window_push_bg_layout);
        // bgLayout was measured when the window was built, so its width gives the room available
        // for the text.
        int bgLayoutWidth = bgLayout.getMeasuredWidth();
        TextView contentV = this.popupLayout.findViewById(R.id.popup_window_push_content);
        contentV.setText(this.currentMsg.mstrPushMsg);
        contentV.setVisibility(TextUtils.isEmpty(this.currentMsg.mstrPushMsg) ? View.GONE : View.VISIBLE);
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) contentV.getLayoutParams();
        // Text width is the background width minus both side margins.
        contentV.setWidth(bgLayoutWidth - (contentParams.leftMargin + contentParams.rightMargin));
        // measure(0, 0) passes UNSPECIFIED specs, so the line count reflects the width just set.
        contentV.measure(0, 0);
        TextView timeV = this.popupLayout.findViewById(R.id.popup_window_push_time);
        timeV.setText(this.context.getResources().getString(R.string.message_approximate_time_just_now));
        TextView titleV = this.popupLayout.findViewById(R.id.popup_window_push_title);
        titleV.setText(this.currentMsg.mstrPushTitle);
        this.popupLayout.measure(0, 0);
        // Adds one line height per content line on top of the measured height, e.g. 200 + 40 × 3 =
        // 320 px.
        this.layoutParams.height = this.popupLayout.getMeasuredHeight() + contentV.getLineHeight() * contentV.getLineCount();
        this.windowManager.updateViewLayout(this.popupLayout, layoutParams);
    }

    private void buildPopup(final PushMsgBean msg, final PushClickListener listener) {
        this.currentMsg = msg;

        // The container is created once and kept; its child is replaced on each build.
        if (this.popupLayout == null) {
            this.popupLayout = new LinearLayout(this.context);
        }
        // inflate视图
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_window_push, this.popupLayout,false);
        ImageView typeV = popupView.findViewById(R.id.popup_window_push_type_iv);  //类型图标
        AlarmMessageUtils.setPushMessageIcon(typeV, this.currentMsg, this.context);
        // Measures at exactly the screen width with unspecified height, so bgLayout has a real
        // width before the text width is derived from it.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(this.context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View bgLayout = popupView.findViewById(R.id.popup_window_push_bg_layout);
        int bgLayoutWidth = bgLayout.getMeasuredWidth();
        TextView contentV = popupView.findViewById(R.id.popup_window_push_content);    //消息内容
        contentV.setText(this.currentMsg.mstrPushMsg);
        contentV.setVisibility(TextUtils.isEmpty(currentMsg.mstrPushMsg) ? View.GONE : View.VISIBLE);

        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) contentV.getLayoutParams();
        // Text width is the background width minus the content's side margins, e.g. 1000 - (24 +
        // 24) = 952 px.
        contentV.setWidth(bgLayoutWidth - (contentParams.leftMargin + contentParams.rightMargin));
        contentV.measure(0, 0);
        TextView timeV = popupView.findViewById(R.id.popup_window_push_time);    //推送时间
        timeV.setText(this.context.getResources().getString(R.string.message_approximate_time_just_now));
        TextView titleV = popupView.findViewById(R.id.popup_window_push_title);   //消息标题
        titleV.setText(this.currentMsg.mstrPushTitle);

        // The touch listener sits on the inflated view, so a swipe anywhere on it is tracked.
        popupView.setOnTouchListener(this);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads currentMsg rather than msg, so a later updateContent changes what the
                // click reports. The listener stays the one passed at build time.
                listener.onPushClicked(currentMsg);
                dismiss();
            }
        });
        // Leaves exactly one child, the newly inflated view, in the reused container.
        this.popupLayout.removeAllViews();
        this.popupLayout.addView(popupView, new LinearLayout.LayoutParams(-1, -2));

        if (this.windowManager == null) {
            // "window" is the value of Context.WINDOW_SERVICE.
            this.windowManager = (WindowManager) this.context.getSystemService("window");
        }
        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams();
        }
        // Not focusable and not touch modal, so keys and touches outside the window reach what
        // lies beneath. The layout flags let the window sit at the top edge and beyond the screen
        // limits.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.layoutParams.gravity = Gravity.TOP;
        this.layoutParams.x = 0;
        // Reset on each build because the params object is reused and a drag may have changed y.
        this.layoutParams.y = 0;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.alpha = 1.0F;
        // The window type depends on API level. Above 25 with overlay permission it is an
        // application overlay. From 19 up otherwise it is a toast window with extra flags. Below
        // 19 it is a system alert placed below the status bar.
        if (Build.VERSION.SDK_INT > 25 && Settings.canDrawOverlays(this.context)) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= 19) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            applyMeizuFlags(this.layoutParams);
            setInternationalBuild(true);
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            this.layoutParams.y = DisplayUtils.getStatusBarHeight(this.context);
        }

        this.popupLayout.measure(0, 0);
        // Adds a single content line height as room for the text, where updateContent adds one per
        // line.
        this.layoutParams.height = this.popupLayout.getMeasuredHeight() + contentV.getLineHeight();

        // A failed addView is printed and swallowed, leaving the container unattached so the next
        // show builds again. The flag set above is cleared either way.
        try {
            this.windowManager.addView(this.popupLayout, this.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setInternationalBuild(false);
        }
    }


    @Override
    public void show(final PushMsgBean msg, final PushClickListener listener) {
        this.dismissing = false;
        // Attachment, not the shown flag, decides between refreshing and building, so a message
        // that arrives during the slide-in refreshes the visible window.
        boolean isShowing = this.popupLayout != null && this.popupLayout.getParent() != null;
        if (isShowing) {
            // Clearing the pending hide before posting a new one keeps the window up for five
            // seconds after the latest message.
            this.handler.removeCallbacksAndMessages(null);
            this.updateContent(msg);
            this.handler.postDelayed(runnableHide, 5000);
        } else {
            this.buildPopup(msg, listener);
            this.animateIn();
            this.handler.postDelayed(runnableHide, 5000);
        }
    }

    /**
     * Removes the window 500 ms later without animation, because runnableHide checks dismissing. A
     * show before then cancels this.
     */
    public void hide() {
        this.dismissing = true;
        this.handler.postDelayed(this.runnableHide, 500);
    }

    /**
     * Writes a static boolean through reflection when that class exists. On devices without it the
     * exception is swallowed and nothing changes.
     */
    private static void setInternationalBuild(boolean isIB) {
        try {
            Class clazz = Class.forName("miui.os.Build");
            Field field = clazz.getDeclaredField("IS_INTERNATIONAL_BUILD");
            field.setAccessible(true);
            field.setBoolean(null, isIB);
        } catch (Exception e) {
        }
    }

    /**
     * Attaches an extra params object, with its flags field set, to the layout params through
     * reflection. Any missing class or field makes this a silent no-op.
     */
    private static void applyMeizuFlags(WindowManager.LayoutParams wmParams) {
        try {
            Class layoutParamsExCls = Class.forName("android.view.MeizuLayoutParams");
            Field arg = layoutParamsExCls.getDeclaredField("flags");
            arg.setAccessible(true);
            Object layoutParamsExObj = layoutParamsExCls.newInstance();
            arg.setInt(layoutParamsExObj, 64);
            Field fieldExFlags = wmParams.getClass().getField("meizuParams");
            fieldExFlags.set(wmParams, layoutParamsExObj);
        } catch (Exception e) {
        }
    }

    /**
     * Runs for both timers. After hide it removes the window at once and resets the state. After
     * the five-second timeout dismissing is false, so it slides the window out instead.
     */
    private Runnable runnableHide = new Runnable() {
        @Override
        public void run() {
            if (dismissing && popupLayout != null && popupLayout.getParent() != null) {
                windowManager.removeViewImmediate(popupLayout);
                handler.removeCallbacksAndMessages(null);
                shown = false;
                dismissing = false;
            } else {
                dismiss();
            }
        }
    };

    /**
     * Always animated; hide is the immediate path.
     */
    @Override
    public void dismiss() {
        animateOut();
    }
}
