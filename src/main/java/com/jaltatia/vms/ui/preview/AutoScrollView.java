/*
 * A NestedScrollView that tracks the vertical velocity of every touch to remember the last
 * non-zero scroll direction, and on up or cancel reports a drag that passed the touch slop to
 * ActionUpListener instead of handing that event to normal scrolling. When scrolling is disabled,
 * events that reach the parent dispatch return false and are not passed on. Separately, it runs a
 * float ValueAnimator whose values are forwarded to ValueUpdateListener. The velocity tracker is
 * obtained on the first touch and recycled when the view is detached.
 */
package com.jaltatia.vms.ui.preview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.jaltatia.foundation.ViewUtils;

/**
 * 能识别抓取手势的滚动控件
 */
public class AutoScrollView extends NestedScrollView {
    /**
     * Raw screen Y of the last ACTION_DOWN, the origin for the slop test during moves.
     */
    private float downRawY = 0;
    private boolean scrollingEnabled = true;
    private boolean isDragging;
    private VelocityTracker velocityTracker;
    /**
     * True when the last non-zero velocity was negative (finger moving up); a zero reading, such
     * as a pause before lifting, keeps the previous direction.
     */
    private boolean scrollUp;
    private ActionUpListener actionUpListener;
    private ValueAnimator animator;
    private ValueUpdateListener valueUpdateListener;

    /**
     * 抓取手势回调接口
     */
    public interface ActionUpListener {
        void onActionUp(boolean scrollUp);
    }

    /**
     * 自动滚动值update回调
     */
    public interface ValueUpdateListener {
        void onValueUpdate(float value);
    }

    public AutoScrollView(Context context) {
        super(context, null);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clearing on each DOWN makes the velocity reflect only the current gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
        // Units of 1000 give pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        int yVelocity = (int) velocityTracker.getYVelocity();
        if (yVelocity != 0) {
            scrollUp = yVelocity < 0;
        }
        boolean result = false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downRawY = ev.getRawY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move, so a drag that goes past the slop and comes back
                // within it counts as not dragging again.
                isDragging = Math.abs(ev.getRawY() - downRawY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Moves return here, so they never reach the shared dispatch below.
                return scrollingEnabled && super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Setting result short-circuits the dispatch below, so the parent never receives
                // this UP or CANCEL once the listener has taken it.
                if (actionUpListener != null && isDragging) {
                    actionUpListener.onActionUp(scrollUp);
                    result = true;
                }
                break;
        }
        // DOWN and other actions go to the parent only while scrolling is enabled.
        result = result || scrollingEnabled && super.dispatchTouchEvent(ev);
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tracker exists only after a touch; nulling it lets dispatchTouchEvent obtain a fresh
        // one if the view is attached and touched again.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 设置监听抓取手势动作回调
     * @param actionUpListener 回调
     */
    public void setActionUpListener(ActionUpListener actionUpListener) {
        this.actionUpListener = actionUpListener;
    }

    /**
     * 设置是否允许滚动
     * @param scrollingEnabled 是否允许滚动
     */
    public void setScrollingEnable(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    /**
     * 设置自动滚动监听
     * @param valueUpdateListener 自动滚动值
     */
    public void setValueUpdateListener(ValueUpdateListener valueUpdateListener) {
        this.valueUpdateListener = valueUpdateListener;
    }

    /**
     * 开启自动滚动动画
     * @param duration 动画时间
     * @param from 初始值
     * @param to 结束值
     */
    public void startAnimation(int duration, float from, float to) {
        // Cancels a running animation so two animators do not both feed the listener.
        if (animator != null && animator.isRunning()) {
            ViewUtils.cancelAnimators(new Animator[]{animator});
        }
        createAnimator(duration, from, to);
        ViewUtils.startAnimator(animator);
    }

    private void createAnimator(int duration, float from, float to) {
        // A new animator is built on every start; the listener field is read on each frame, so
        // replacing it takes effect mid-animation.
        animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (valueUpdateListener != null) {
                    // The value is a Float because the animator was built with ofFloat.
                    valueUpdateListener.onValueUpdate((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.setDuration(duration);
    }
}
