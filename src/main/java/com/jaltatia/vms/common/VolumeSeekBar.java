/*
 * Draws a 0 to 100 volume bar and turns touch positions into values. Touches pass the finger's x
 * through progressAt onto the track between trackStart and trackEnd, store the clamped value with
 * setProgress and pass it to the callback. onDraw reads the same progress and track ends, so the
 * thumb is drawn where the value maps back. Measuring makes the view just tall enough for the
 * thumb plus padding, unless the parent's height spec decides otherwise.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal volume bar from 0 to 100. Dragging or tapping moves the thumb; the callback hears
 * the value while the finger moves and once more, as the chosen value, when it lifts.
 * setProgress moves the thumb without telling the callback.
 */
public class VolumeSeekBar extends View {

    /**
     * Upper end of the range. Progress only changes through setProgress, which clamps it to
     * 0..MAX, and both progressAt and onDraw scale by it.
     */
    private static final int MAX = 100;
    private static final int TRACK_COLOR = 0x33000000;
    private static final int PROGRESS_COLOR = 0xFF2F7CF6;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int THUMB_BORDER_COLOR = 0x33000000;

    /**
     * Told of the value while dragging and of the chosen value on release. Implement one method of
     * each group; the names in a group are the same event, each falling back to the next:
     * while moving: onProgressChanging, onProgressChanged, onProgressUpdate, onVolumeChanging,
     * onVolumeChanged; on release: onProgressCommitted, onProgressSet, onProgressSettled,
     * onProgressConfirmed, onProgressCommit, onVolumeSelected, onVolumeChangeEnd.
     */
    public interface VolumeChangeCallback {
        /**
         * Each default forwards to the next name, so a callback that overrides any one method of
         * this chain gets every moving value. A callback that overrides none ends in the empty
         * onVolumeChanged.
         */
        default void onProgressChanging(int progress) {
            onProgressChanged(progress);
        }

        default void onProgressChanged(int progress) {
            onProgressUpdate(progress);
        }

        default void onProgressUpdate(int progress) {
            onVolumeChanging(progress);
        }

        default void onVolumeChanging(int progress) {
            onVolumeChanged(progress);
        }

        default void onVolumeChanged(int progress) {
        }

        /**
         * Release chain: onProgressCommitted forwards through six more names to the empty
         * onVolumeChangeEnd. If a callback overrides two names here, only the earlier one runs
         * unless it passes the call on.
         */
        default void onProgressCommitted(int progress) {
            onProgressSet(progress);
        }

        default void onProgressSet(int progress) {
            onProgressSettled(progress);
        }

        default void onProgressSettled(int progress) {
            onProgressConfirmed(progress);
        }

        default void onProgressConfirmed(int progress) {
            onProgressCommit(progress);
        }

        default void onProgressCommit(int progress) {
            onVolumeSelected(progress);
        }

        default void onVolumeSelected(int progress) {
            onVolumeChangeEnd(progress);
        }

        default void onVolumeChangeEnd(int progress) {
        }
    }

    /** The same callback under another name. */
    public interface VolumeSeekBarListener extends VolumeChangeCallback {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    private VolumeChangeCallback callback;
    /**
     * Both are pixel sizes, converted once from 3 dp and 9 dp in the constructor.
     */
    private final float trackHeight;
    private final float thumbRadius;

    public VolumeSeekBar(Context context) {
        this(context, null);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
    }

    public void setResponseOnTouch(VolumeChangeCallback callback) {
        this.callback = callback;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return MAX;
    }

    /**
     * The track is inset by the thumb radius at both ends, so the thumb circle stays inside the
     * padding at 0 and at 100.
     */
    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /**
     * Maps x linearly onto 0..MAX, then rounds and clamps. For example, on a track from 20 to 220
     * px, x = 170 gives 150 / 200 = 0.75, which is 75; any x left of the track gives 0.
     */
    private int progressAt(float x) {
        float width = trackEnd() - trackStart();
        // Before layout, or when the view is narrower than the thumb, the width is zero or
        // negative, so the current value is kept instead of dividing by it.
        if (width <= 0) {
            return progress;
        }
        float fraction = (x - trackStart()) / width;
        return Math.max(0, Math.min(MAX, Math.round(fraction * MAX)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors from intercepting the rest of this gesture, so a horizontal drag
                // stays with the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE: {
                int value = progressAt(event.getX());
                // A move only reports a changed value. The down always reports once, even when the
                // tap lands on the current value.
                if (value != progress || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setProgress(value);
                    if (callback != null) {
                        callback.onProgressChanging(progress);
                    }
                }
                return true;
            }
            // The value is recomputed from the lift position, which may differ from the last move.
            // The commit is sent even when the value did not change.
            case MotionEvent.ACTION_UP:
                setProgress(progressAt(event.getX()));
                if (callback != null) {
                    callback.onProgressCommitted(progress);
                }
                return true;
            // A cancelled gesture keeps the last value reached and still commits it, so the
            // callback gets a final value for this gesture too.
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onProgressCommitted(progress);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes what the parent offers. Height asks for the thumb's diameter plus vertical
        // padding: a 9 dp radius at density 2 with no padding asks for 36 px, and resolveSize then
        // applies the parent's limit.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(Math.round(thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float end = trackEnd();
        // Uses the same track ends as progressAt, so a value set by touch is drawn under the
        // finger: progress 75 on a 20..220 px track puts the thumb at 170.
        float thumbX = start + (end - start) * progress / MAX;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(start, centerY - trackHeight / 2, end, centerY + trackHeight / 2, paint);
        // When disabled, the filled part takes the track colour, so no progress highlight shows.
        paint.setColor(isEnabled() ? PROGRESS_COLOR : TRACK_COLOR);
        canvas.drawRect(start, centerY - trackHeight / 2, thumbX, centerY + trackHeight / 2, paint);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(THUMB_BORDER_COLOR);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
    }
}
