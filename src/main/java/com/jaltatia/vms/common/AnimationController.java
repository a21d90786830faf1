/*
 * Wraps a float ValueAnimator that runs from startValue to endValue and passes its start, each
 * frame and its end to an optional AnimationCallback. The constructor builds and configures the
 * animator once. setRange retargets the animator, and start2 and pause act through ViewUtils only
 * when the running state allows it. Concrete behaviour is left to subclasses.
 */
package com.jaltatia.vms.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.jaltatia.foundation.ViewUtils;

public abstract class AnimationController {
    protected static final String TAG = "o";
    protected Context context;
    protected AnimationCallback listener;
    protected ValueAnimator animator;
    protected View view;
    protected float startValue, endValue;

    /**
     * The fields are set before initAnimator, so the animator is built with the given range.
     * Duration is in milliseconds.
     */
    protected AnimationController(Context activity, View view, float startValue, float endValue, AnimationCallback listener, int duration) {
        this.context = activity;
        this.view = view;
        this.listener = listener;
        this.startValue = startValue;
        this.endValue = endValue;
        this.initAnimator(duration, this.startValue, this.endValue);
    }

    /**
     * Keeps the fields in step with the animator, because dispatchUpdate reports these fields as
     * the range with each frame's value.
     */
    public void setRange(float start, float end) {
        this.startValue = start;
        this.endValue = end;
        this.animator.setFloatValues(new float[]{start, end});
    }

    /**
     * Does nothing while the animator is idle, so a second call has no effect.
     */
    public void pause() {
        if (this.animator.isRunning()) {
            ViewUtils.pauseAnimators(new Animator[]{this.animator});
        }
    }


    public void setView(View view) {
        this.view = view;
    }

    /**
     * Skips the start while the animator is running, so an animation in progress is not restarted
     * from startValue.
     */
    public void start2() {
        if (!this.animator.isRunning()) {
            ViewUtils.startAnimator(this.animator);
        }

    }

    /**
     * Passes on the frame's value with the current range, e.g. 0.5 halfway through a 0-to-1 run.
     * With no callback set, the frame is dropped.
     */
    protected void dispatchUpdate(ValueAnimator animator) {
        if (this.listener != null) {
            this.listener.onUpdate(((Float) animator.getAnimatedValue()).floatValue(), this.startValue, this.endValue);
        }
    }

    private void initAnimator(int duration, float startValue, float endValue) {
        this.animator = ValueAnimator.ofFloat(new float[]{startValue, endValue});
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchUpdate(animation);
            }
        });
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback field is read when the event fires, not when the listener was
                // built, so a changed listener field takes effect here.
                if (listener != null) {
                    listener.onEnd();
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null) {
                    listener.start();
                }

            }
        });
        this.animator.setDuration((long) duration);
    }

    public interface AnimationCallback {
        void onUpdate(float value, float startValue, float endValue);

        void onEnd();

        void start();
    }
}
