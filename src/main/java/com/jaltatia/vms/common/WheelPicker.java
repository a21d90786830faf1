/*
 * Shows a vertical wheel of text items, driven by a single pixel offset. Drags from the
 * GestureDetector add straight to the offset. A fling hands the offset to a Scroller whose end is
 * snapped to an item, and computeScroll copies the Scroller's position back each frame. When a
 * touch ends with the Scroller idle, or an animation finishes, settle snaps to the nearest item
 * and onRest turns that into the selected position and tells the listener. onDraw places every row
 * from the offset alone.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The item in the middle row is the selected one and is drawn
 * larger and darker. Dragging or flinging turns the wheel; when it comes to rest on an item the
 * listener is told (only for changes made by the user, not by setSelectedItemPosition).
 */
public class WheelPicker extends View {

    /**
     * The number of rows the default height asks for. onDraw also draws one more row beyond each
     * end, so rows partly scrolled into view are not left blank.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SELECTED_COLOR = 0xDE000000;
    private static final int NORMAL_COLOR = 0x61000000;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final List<Object> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in whole pixels (40 dp, rounded), the unit every conversion between offset and
     * position divides by.
     */
    private final int itemHeight;
    private final float selectedTextSize;
    private final float normalTextSize;

    /** Scroll offset in pixels: item i is centred when offset == i * itemHeight. */
    private int offset = 0;
    /**
     * Changed only by setData, setSelectedItemPosition and onRest, and only onRest tells the
     * listener.
     */
    private int selectedPosition = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics()));
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap in progress, so the drag starts from where
                // the wheel currently is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so dragging up raises the
                // offset and brings later items to the middle. Clamping keeps the wheel between
                // the first and the last item.
                offset = clampOffset(offset + Math.round(distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a downward fling has positive velocity and must
                // lower the offset. The bounds keep the fling between 0 and maxOffset.
                scroller.fling(0, offset, 0, Math.round(-velocityY), 0, 0, 0, maxOffset());
                // End the fling exactly on an item.
                int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                // For example, with 80 px rows a fling that would stop at 250 rounds to item 3 and
                // now ends at 240.
                scroller.setFinalY(clampOffset(end));
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setData(List<?> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Keeps the old selection if it still exists, otherwise moves it to the last item. With
        // empty data, size - 1 is -1 and max makes it 0, so the offset goes back to 0.
        selectedPosition = Math.max(0, Math.min(selectedPosition, data.size() - 1));
        offset = selectedPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Returns the internal list itself. setData is the method that also resets the offset and the
     * selection.
     */
    public List<Object> getData() {
        return data;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Turns the wheel to the item at once; a position outside the data is ignored. */
    public void setSelectedItemPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        // Stops any running animation first. Otherwise computeScroll would overwrite the new
        // offset and settle could report a selection to the listener.
        scroller.forceFinished(true);
        selectedPosition = position;
        offset = position * itemHeight;
        invalidate();
    }

    private int maxOffset() {
        // Offset of the last item. It is 0 for empty or one-item data, which pins the wheel in
        // place.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clampOffset(int value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }

    /**
     * Snaps to the nearest item with a 150 ms scroll, or reports rest at once if already on one.
     * For example, with 80 px rows and offset 130, 1.625 rounds to 2, so the wheel scrolls 30 px
     * to 160.
     */
    private void settle() {
        int target = clampOffset(Math.round(offset / (float) itemHeight) * itemHeight);
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 150);
            postInvalidateOnAnimation();
        } else {
            onRest();
        }
    }

    private void onRest() {
        if (data.isEmpty()) {
            return;
        }
        // The offset lies on an item here, so rounding only turns pixels into an index within the
        // data.
        int position = Math.round(offset / (float) itemHeight);
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Checking isFinished lets a fling that has just started run to its end; computeScroll
        // settles it there instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame copies the animated position and asks for another frame. Once the
            // Scroller is finished, settle finds the offset on an item and calls onRest.
            offset = clampOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for five rows plus padding: 40 dp rows at density 2 ask for 400 px before padding.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Integer division gives the item at or just before the middle. The range reaches three
        // items each way and is clamped to the data.
        int first = Math.max(0, offset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(data.size() - 1, offset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            // Item i sits i rows below item 0, shifted up by the offset: with 80 px rows and
            // offset 160, item 2 lands on the vertical centre.
            float itemCenter = centerY + i * itemHeight - offset;
            float distance = Math.abs(itemCenter - centerY) / itemHeight;
            // Only the row within half a row of the centre is highlighted, so the highlight jumps
            // to the next item halfway through a scroll.
            boolean selected = distance < 0.5f;
            paint.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            paint.setTextSize(selected ? selectedTextSize : normalTextSize);
            // Shifting by half of ascent plus descent centres the text vertically on the row's
            // centre.
            float baseline = itemCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(data.get(i)), centerX, baseline, paint);
        }
    }
}
