/*
 * Draws a rounded track and a clipped fill from the progress field, with the text centred over
 * both. setProgress clamps the target, then either sets it at once or runs a ValueAnimator from
 * the current value; each update rewrites progress and redraws. A new call, or detaching the view,
 * cancels any running animation. The height defaults to 32 dp unless the parent fixes it.
 */
package com.jaltatia.vms.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Rounded bar filled from the left to a percentage (0 to 100), with a text in the middle, such as
 * the used share of a storage card.
 */
public class ProgressButton extends View {

    private static final int TRACK_COLOR = 0x1F000000;
    private static final int DEFAULT_ACTIVE_COLOR = 0xFF2F7CF6;
    private static final int TEXT_COLOR = 0xDE000000;
    private static final long ANIMATION_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * A resolved colour value, not a resource id; setActiveColor converts the resource.
     */
    private int activeColor = DEFAULT_ACTIVE_COLOR;
    private float progress = 0;
    private String text = "";
    private ValueAnimator animator;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /** @param colorRes colour resource of the filled part */
    public void setActiveColor(int colorRes) {
        activeColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    /** @param progress percentage, 0 to 100; animate moves the fill there gradually */
    public void setProgress(float progress, boolean animate) {
        // Example: 130 becomes 100 and -5 becomes 0.
        float target = Math.max(0f, Math.min(100f, progress));
        // Cancelling first keeps two animators from writing progress at once. Example: if an
        // animation from 0 to 80 is at 40 and setProgress(20, true) comes in, the new animation
        // runs from 40 to 20.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            this.progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.progress, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ProgressButton.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. resolveSize uses an exact height as given, the
        // smaller value under AT_MOST, and 32 dp when the height is unspecified.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int defaultHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
        setMeasuredDimension(width, resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops an animator that would otherwise keep setting progress and invalidating a detached
        // view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(TRACK_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress > 0) {
            canvas.save();
            // The fill is the full rounded bar clipped to the progress share of the width, so its
            // left end stays round and its right edge is a straight cut. Example: width 300 and
            // progress 40 clip at 120 px.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(activeColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        // Centres the text vertically; ascent is negative. Example: height 32, ascent -30 and
        // descent 8 give a baseline of 16 - (-22 / 2) = 27.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
