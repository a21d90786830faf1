/*
 * Draws one of two pictures, chosen by the determinate flag: a 270-degree arc whose start angle
 * the spin animator turns, or a track circle with a progress arc from the top and the rounded
 * percentage in its centre. The two animators only write spinAngle or progress and call
 * invalidate; onDraw reads those fields on each frame. Spinning runs only while the view is not
 * determinate, attached and VISIBLE, rechecked on attach and on visibility changes, and detaching
 * cancels both animators. No shown code sets determinate back to false, so after the first
 * progress call the view stays a ring.
 */
package com.jaltatia.foundation.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round loading indicator. By default an arc turns round and round while the view is shown.
 * setProgressWithTextAnimation switches it to a progress ring: the arc fills up to the given
 * percentage over time (PROGRESS_MS_PER_PERCENT per percent) with the percentage written in the
 * middle.
 */
public class RoundProgressBar extends View {

    private static final int DEFAULT_COLOR = 0xFF2F7CF6;
    private static final int TRACK_COLOR = 0x1F000000;
    private static final long SPIN_PERIOD_MS = 1000;
    /**
     * A change from 0 to 50 percent takes 50 × 300 = 15000 ms.
     */
    private static final long PROGRESS_MS_PER_PERCENT = 300;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private boolean determinate = false;
    /**
     * Percentage from 0 to 100, a float so the ring and text can move between whole numbers.
     */
    private float progress = 0;
    private float spinAngle = 0;
    /**
     * Null whenever the arc is not spinning; updateSpinning creates one only while this is null,
     * so repeated calls never stack animators.
     */
    private ValueAnimator spinAnimator;
    private ValueAnimator progressAnimator;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(DEFAULT_COLOR);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_COLOR);
        textPaint.setColor(DEFAULT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Colour of the turning arc / progress arc and of the percentage text. */
    public void setProgressColor(int color) {
        arcPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Shows a progress ring and animates it from its current value to the given percentage
     * (0 to 100), writing the percentage in the middle as it goes.
     */
    public void setProgressWithTextAnimation(int target) {
        // Clamped: 150 becomes 100 and -5 becomes 0.
        final int end = Math.max(0, Math.min(100, target));
        determinate = true;
        stopSpinning();
        // A running animation is cancelled; the new one starts from wherever progress stopped.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Duration scales with the distance: from 20 to 50 is 30 × 300 = 9000 ms, and an unchanged
        // target gives 0 ms.
        long duration = (long) (Math.abs(end - progress) * PROGRESS_MS_PER_PERCENT);
        progressAnimator = ValueAnimator.ofFloat(progress, end);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Stroke is a twelfth of the size, at least 2 px: a 96 px view gets an 8 px stroke.
        float stroke = Math.max(2f, size / 12f);
        arcPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is pulled in by half the stroke so the stroke stays inside the view: 96 px
        // and 8 px give a radius of 44.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (determinate) {
            canvas.drawOval(oval, trackPaint);
            // -90 degrees is the top; 25 percent sweeps 90 degrees clockwise.
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, arcPaint);
            textPaint.setTextSize(size / 4f);
            // Centres the glyphs vertically on cy rather than placing the baseline there.
            float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(Math.round(progress) + "%", cx, textY, textPaint);
        } else {
            // The 90-degree gap moves round with spinAngle.
            canvas.drawArc(oval, spinAngle, 270, false, arcPaint);
        }
    }

    private void updateSpinning() {
        boolean shouldSpin = !determinate && isAttachedToWindow() && getVisibility() == VISIBLE;
        if (shouldSpin && spinAnimator == null) {
            spinAnimator = ValueAnimator.ofFloat(0, 360);
            spinAnimator.setDuration(SPIN_PERIOD_MS);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    spinAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            spinAnimator.start();
        } else if (!shouldSpin) {
            stopSpinning();
        }
    }

    private void stopSpinning() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            // Cleared so the next updateSpinning builds a fresh animator.
            spinAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32 dp is used for wrap_content; resolveSize lets an exact size win and caps it at an
        // at-most limit.
        int defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics()));
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSpinning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // progressAnimator is cancelled but kept, and progress keeps the value it reached.
        stopSpinning();
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView can be this view or an ancestor, but updateSpinning looks only at this
        // view's own visibility.
        updateSpinning();
    }
}
