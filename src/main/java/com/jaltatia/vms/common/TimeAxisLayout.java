/*
 * Keeps the shown moment in currentTime and the scale in zoomRatio, and onDraw derives every pixel
 * position from these two values. All touches come to onTouchEvent, because onInterceptTouchEvent
 * takes them from any child. There they feed a ScaleGestureDetector, which changes zoomRatio, and
 * a GestureDetector, whose scrolls move currentTime through setTime. setTime clamps the value,
 * redraws and tells the listener. The dragging flag ties a scroll to its finger lift, so
 * onScrollEndTime comes once per drag, and it makes setCurrentTime skip outside updates while the
 * user drags.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal time axis of one day (0 to 86399 seconds) for playback. The current time sits under
 * the fixed middle line; dragging the axis changes it (onTimeChanged with fromUser true while
 * moving, onScrollEndTime when the finger lifts), a pinch changes the zoom (onTimeAxisZoomStart,
 * onTimeAxisZoomEnd). Record segments and motion-detection segments (pairs of start and end
 * seconds of the day) are drawn as bands in two colours, with hour marks and labels.
 * In DataState.INIT (no records loaded yet) the axis shows no segments and cannot be dragged.
 * The zoom ratio is how many times the day is magnified: at 1 the whole day fits the width, at 4 a
 * quarter of the day.
 */
public class TimeAxisLayout extends FrameLayout {

    public enum DataState {
        INIT, DATA
    }

    public interface OnTimeChangedListener {
        /** Any touch on the axis. */
        void onTimeAxisTouched();

        void onTimeAxisZoomStart();

        void onTimeAxisZoomEnd();

        /** The finger lifted after dragging; the time (seconds of the day) to play from. */
        void onScrollEndTime(int secondsOfDay);

        /** The current time changed, by the user dragging or by setCurrentTime. */
        void onTimeChanged(int secondsOfDay, boolean fromUser);
    }

    /**
     * 86400 seconds. A zoom of 1 shows the whole day; a zoom of 48 shows 1800 seconds.
     */
    private static final int SECONDS_PER_DAY = 24 * 3600;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 48f;
    private static final int RECORD_COLOR = 0xFF4A90E2;
    private static final int MOTION_COLOR = 0xFFF5A623;
    private static final int SCALE_COLOR = 0x61000000;
    private static final int CURSOR_COLOR = 0xFFE53935;

    /**
     * Each entry holds the start and end as seconds of the day in its first two elements; entries
     * that are null or shorter are skipped when drawing.
     */
    private final List<int[]> recordTimes = new ArrayList<>();
    private final List<int[]> motionTimes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private OnTimeChangedListener listener;
    private DataState dataState = DataState.INIT;
    /**
     * Starts at noon, showing six hours (86400 / 4 = 21600 seconds) across the width.
     */
    private float zoomRatio = 4f;
    private float currentTime = 12 * 3600;
    /**
     * True from the first accepted scroll until ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragging = false;

    public TimeAxisLayout(Context context) {
        this(context, null);
    }

    public TimeAxisLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeAxisLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        textPaint.setColor(SCALE_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored before records load, during a pinch (so two fingers only
                // zoom), and before layout, where dividing by a zero width would fail.
                if (dataState != DataState.DATA || scaleDetector.isInProgress() || getWidth() == 0) {
                    return false;
                }
                dragging = true;
                // distanceX is the previous x minus the new x, so dragging left moves later in the
                // day. Example: 21600 visible seconds over 1080 px is 20 s per pixel, so a 30 px
                // drag to the left adds 600 seconds.
                float secondsPerPixel = visibleSeconds() / getWidth();
                setTime(currentTime + distanceX * secondsPerPixel, true);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onTimeAxisZoomStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current ratio: 4 x 1.5 gives 6, which is then
                // clamped to 1 to 48. Zoom works in either DataState.
                setZoomRatio(zoomRatio * detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onTimeAxisZoomEnd();
                }
            }
        });
    }

    public void setIOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only decides whether segments are drawn and whether scrolling is allowed; the lists are kept
     * either way.
     */
    public void setDataState(DataState state) {
        dataState = state;
        invalidate();
    }

    public void clearTimes() {
        recordTimes.clear();
        motionTimes.clear();
        invalidate();
    }

    public void setRecordTimes(List<int[]> times) {
        recordTimes.clear();
        if (times != null) {
            recordTimes.addAll(times);
        }
        invalidate();
    }

    public void setMotionDetectTimes(List<int[]> times) {
        motionTimes.clear();
        if (times != null) {
            motionTimes.addAll(times);
        }
        invalidate();
    }

    /** Seconds of the day under the middle line. */
    public int getCurrentTime() {
        return Math.round(currentTime);
    }

    /** Moves the axis to the given second of the day; ignored while the user drags it. */
    public void setCurrentTime(int secondsOfDay) {
        // Playback updates are dropped while the finger is down, so the axis does not jump away
        // from the finger.
        if (dragging) {
            return;
        }
        setTime(secondsOfDay, false);
    }

    public float getZoomRation() {
        return zoomRatio;
    }

    public void setZoomRatio(float ratio) {
        zoomRatio = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio));
        invalidate();
    }

    private float visibleSeconds() {
        return SECONDS_PER_DAY / zoomRatio;
    }

    private void setTime(float seconds, boolean fromUser) {
        // Clamps to 0 to 86399. The listener is told even when the value did not change, and it
        // gets the value rounded to whole seconds.
        currentTime = Math.max(0, Math.min(SECONDS_PER_DAY - 1, seconds));
        invalidate();
        if (listener != null) {
            listener.onTimeChanged(Math.round(currentTime), fromUser);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch goes to this layout's onTouchEvent; no child view ever receives one.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTimeAxisTouched();
        }
        // Keeps a scrolling parent from taking horizontal drags away from the axis.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The scale detector goes first, so isInProgress is already current when onScroll checks
        // it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A tap or a pinch without scrolling leaves dragging false, so no onScrollEndTime is sent.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                dragging = false;
                if (listener != null) {
                    listener.onScrollEndTime(Math.round(currentTime));
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0) {
            return;
        }
        // Example: width 1080 at zoom 4 gives 0.05 px per second. At noon (43200) the left edge is
        // 43200 - 540 / 0.05 = 32400, which is 09:00, and the right edge is 15:00.
        float pixelsPerSecond = width / visibleSeconds();
        float startSecond = currentTime - (width / 2f) / pixelsPerSecond;
        // Segments fill 35% to 75% of the height; labels sit above this band and hour ticks below
        // it.
        float bandTop = height * 0.35f;
        float bandBottom = height * 0.75f;

        // Motion segments are drawn after record segments, so they lie on top where the two
        // overlap.
        if (dataState == DataState.DATA) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(RECORD_COLOR);
            drawSegments(canvas, recordTimes, startSecond, pixelsPerSecond, bandTop, bandBottom);
            paint.setColor(MOTION_COLOR);
            drawSegments(canvas, motionTimes, startSecond, pixelsPerSecond, bandTop, bandBottom);
        }

        // Hour marks; every hour is labelled once at least 60 dp lie between labels.
        paint.setColor(SCALE_COLOR);
        paint.setStrokeWidth(1f);
        float minLabelGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        // Example: at 0.05 px/s an hour is 180 px. With 60 dp = 180 px the step is 1, so every
        // hour is labelled. At zoom 1 on 1080 px an hour is 45 px, the step is ceil(4) = 4, and
        // only 00, 04, 08 and so on are labelled.
        int labelStep = Math.max(1, (int) Math.ceil(minLabelGap / (3600 * pixelsPerSecond)));
        for (int hour = 0; hour <= 24; hour++) {
            float x = (hour * 3600 - startSecond) * pixelsPerSecond;
            // The margin of one label gap lets marks just off screen still draw, so half-visible
            // labels at the edges show.
            if (x < -minLabelGap || x > width + minLabelGap) {
                continue;
            }
            canvas.drawLine(x, bandBottom, x, height, paint);
            if (hour % labelStep == 0) {
                // Locale.US keeps the digits ASCII whatever the device locale; subtracting the
                // descent puts the text bottom on the band top.
                canvas.drawText(String.format(Locale.US, "%02d:00", hour), x, bandTop - textPaint.descent(), textPaint);
            }
        }

        paint.setColor(CURSOR_COLOR);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // The fixed middle line is drawn last, so it stays on top of the segments and marks.
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }

    private void drawSegments(Canvas canvas, List<int[]> segments, float startSecond, float pixelsPerSecond,
                              float top, float bottom) {
        for (int[] segment : segments) {
            if (segment == null || segment.length < 2) {
                continue;
            }
            float left = (segment[0] - startSecond) * pixelsPerSecond;
            float right = (segment[1] - startSecond) * pixelsPerSecond;
            // Segments wholly off screen are skipped. The width is at least 1 px, so short
            // segments still show: at zoom 1 on 1080 px, a 10-second segment would be 0.125 px
            // wide.
            if (right < 0 || left > getWidth()) {
                continue;
            }
            canvas.drawRect(left, top, Math.max(right, left + 1), bottom, paint);
        }
    }
}
