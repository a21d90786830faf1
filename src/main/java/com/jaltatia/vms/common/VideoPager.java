package com.jaltatia.vms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pager of video pages (preview and playback grids, album items). A listener decides whether a
 * touch may turn the page or belongs to the video (a zoomed or fisheye picture being dragged,
 * a pinch): while the listener keeps the touch for the video, a horizontal drag still turns the
 * page once the zoomed picture already shows the edge it is dragged from.
 * The measure type sets the pager's height: MEASURE_FILL the size the layout gives,
 * MEASURE_SQUARE as tall as it is wide, MEASURE_FIT_SQUARE the largest square that fits.
 */
public class VideoPager extends ViewPager {

    public static final int MEASURE_FILL = 1;
    public static final int MEASURE_SQUARE = 2;
    public static final int MEASURE_FIT_SQUARE = 3;

    /**
     * Asked on each touch. Implement the methods you need; the names in each group are the same
     * question, each falling back to the next:
     * may the pager take this touch: shouldIntercept, interceptTouch, onInterceptTouch (default
     * yes); is the zoomed picture at its left edge: isZoomedToStart, canPanLeft; at its right
     * edge: isZoomedToEnd, canPanRight (default no); is pinch zoom on: isZoomEnabled; are the
     * picture's controls shown: isOsdVisible (default no).
     */
    public interface IInterceptTouchListener {
        default boolean shouldIntercept(MotionEvent event) {
            return interceptTouch(event);
        }

        default boolean interceptTouch(MotionEvent event) {
            return onInterceptTouch(event);
        }

        default boolean onInterceptTouch(MotionEvent event) {
            return true;
        }

        default boolean isZoomedToStart() {
            return canPanLeft();
        }

        default boolean canPanLeft() {
            return false;
        }

        default boolean isZoomedToEnd() {
            return canPanRight();
        }

        default boolean canPanRight() {
            return false;
        }

        default boolean isZoomEnabled() {
            return false;
        }

        default boolean isOsdVisible() {
            return false;
        }
    }

    /** The same listener under another name. */
    public interface TouchInterceptListener extends IInterceptTouchListener {
    }

    private IInterceptTouchListener interceptTouchListener;
    private int measureType = MEASURE_FILL;
    private final int touchSlop;
    private float downX;

    public VideoPager(Context context) {
        this(context, null);
    }

    public VideoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIInterceptTouchListener(IInterceptTouchListener listener) {
        this.interceptTouchListener = listener;
    }

    public void setMeasureType(int measureType) {
        if (this.measureType != measureType) {
            this.measureType = measureType;
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        IInterceptTouchListener listener = interceptTouchListener;
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The pager always sees the touch start, so it can take the gesture over later.
            downX = ev.getX();
            boolean intercepted = super.onInterceptTouchEvent(ev);
            return intercepted && listener.shouldIntercept(ev);
        }
        if (ev.getPointerCount() > 1 && listener.isZoomEnabled()) {
            return false;
        }
        if (listener.shouldIntercept(ev)) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if ((dx > touchSlop && listener.isZoomedToStart()) || (dx < -touchSlop && listener.isZoomedToEnd())) {
                return super.onInterceptTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureType == MEASURE_SQUARE || measureType == MEASURE_FIT_SQUARE) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int side = width;
            if (measureType == MEASURE_FIT_SQUARE && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                side = Math.min(width, height);
            }
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
