/*
 * Draws a vertical strip of evenly spaced text labels and turns touches on it into row selections
 * for a listener. The labels start as the 24 hour strings "00" to "23" and can be replaced by
 * setIndexList. The constructor fixes colors, sizes and paints. onMeasure either sizes the view to
 * fit every row or shrinks the row height to fit an exact height. onDraw and onTouchEvent both map
 * row i to the band starting at paddingTop + i * itemHeight, so the drawn row and the touched row
 * always agree.
 */
package com.jaltatia.vms.ui.playback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.vms.R;


import com.jaltatia.foundation.DisplayUtils;

import java.util.ArrayList;

public class IndexBar extends View {
    // 索引集合
    private ArrayList<String> indexList = new ArrayList<>();

    private int textSize;
    private int normalTextColor;
    private int selectedTextColor;
    private int highlightColor;

    /**
     * Height in pixels of one row; onMeasure overwrites it when the height is exact, and both
     * drawing and hit testing use the current value.
     */
    private int itemHeight;

    private Paint textPaint;
    private Paint circlePaint;

    /**
     * Position in indexList of the highlighted row; it is not reset when the list is replaced.
     */
    private int selectedIndex;

    private Rect textBounds;
    private OnIndexChangeListener listener;

    /**
     * When false, no circle is drawn and every row uses the normal text color, even though
     * selectedIndex still changes on touch.
     */
    private boolean showIndicator;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexBar);
        highlightColor = getResources().getColor(R.color.theme_highlight_on_bright_bg);
        textSize = DisplayUtils.dpToPx(9, getContext());
        itemHeight = DisplayUtils.dpToPx(14, getContext());
        normalTextColor = getResources().getColor(R.color.black_60);
        selectedTextColor = getResources().getColor(R.color.white);
        // Each case value is a position within R.styleable.IndexBar, not an attribute id.
        for (int index = 0; index < mTypedArray.length(); index++) {
            int attr = mTypedArray.getIndex(index);
            switch (attr) {
                case 0:
                    highlightColor = mTypedArray.getColor(attr, getResources().getColor(R.color.theme_highlight_on_bright_bg));
                    break;
                case 3:
                    textSize = mTypedArray.getDimensionPixelOffset(attr, DisplayUtils.dpToPx(9, getContext()));
                    break;
                case 5:
                    itemHeight = mTypedArray.getDimensionPixelOffset(attr, DisplayUtils.dpToPx(14, getContext()));
                    break;
                case 1:
                    normalTextColor = mTypedArray.getColor(attr, getResources().getColor(R.color.black_60));
                    break;
                case 2:
                    selectedTextColor = mTypedArray.getColor(attr, getResources().getColor(R.color.white));
                    break;
                case 4:
                    showIndicator = mTypedArray.getBoolean(attr, false);
                    break;
            }
        }
        mTypedArray.recycle();
        selectedIndex = 0;

        // Values above 9 are used as is and the rest get a leading zero, so 9 becomes "09" and 10
        // stays "10".
        for (int index = 0; index < 24; index++) {
            if (index > 9) {
                indexList.add(String.valueOf(index));
            } else {
                indexList.add("0" + String.valueOf(index));
            }
        }

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setColor(highlightColor);
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);

        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int index = 0; index < indexList.size(); index++) {
            if (selectedIndex == index && showIndicator) {
                // The circle is centered on the row's middle with a radius of half the view width;
                // with itemHeight 28, paddingTop 4 and index 2 its center is at y = 4 + 14 + 56 =
                // 74.
                canvas.drawCircle(getWidth() / 2, getPaddingTop() + itemHeight / 2 + itemHeight * index, getWidth() / 2, circlePaint);
                textPaint.setColor(selectedTextColor);
            } else {
                textPaint.setColor(normalTextColor);
            }
            textPaint.getTextBounds(indexList.get(index), 0, indexList.get(index).length(), textBounds);
            // Integer division happens before the value becomes a float, so odd widths round down
            // by up to one pixel.
            float x = getWidth() / 2 - textBounds.width() / 2;
            // The baseline sits half the text height below the row's middle, which centers the
            // measured glyph bounds vertically.
            float y = itemHeight / 2 + itemHeight * index + textBounds.height() / 2 + getPaddingTop();
            canvas.drawText(indexList.get(index), x, y, textPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height needed to show every row at the current itemHeight plus vertical padding.
        int height = itemHeight * indexList.size() + getPaddingTop() + getPaddingBottom();
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            // Under AT_MOST the parent's limit is not applied; the view asks for the full content
            // height.
            setMeasuredDimension(getMeasuredWidth(), height);
        } else {
            // With an exact height the rows are squeezed or stretched to fit; 340 px with 10 px
            // top and bottom padding and 24 rows gives 320 / 24 = 13 px per row. The new value is
            // kept, so later measures reuse it.
            itemHeight = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / indexList.size();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The cast truncates the fraction, so with itemHeight 28 and paddingTop 4 a touch
                // at y = 61 gives (61 - 4) / 28 = 2.
                int currentIndex = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // Without a listener the selection never moves on touch, because the update sits
                // inside this check.
                if (listener != null && currentIndex >= 0 && currentIndex < indexList.size()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The press callback fires only on the first contact and gets the middle y
                        // of the touched row.
                        listener.onIndexPressed(indexList.get(currentIndex), getPaddingTop() + currentIndex * itemHeight + itemHeight / 2);
                    }
                    // Dragging within one row reports nothing; a change callback and a redraw
                    // happen only when the row differs from the current selection.
                    if (selectedIndex != currentIndex) {
                        selectedIndex = currentIndex;
                        listener.onIndexChanged(indexList.get(selectedIndex), getPaddingTop() + currentIndex * itemHeight + itemHeight / 2);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onIndexReleased();
                break;
        }

        // Returning true for every action keeps the gesture, so MOVE, UP and CANCEL events keep
        // arriving here.
        return true;
    }

    public void setIndexList(ArrayList<String> source) {
        // The caller's list is stored as given; the layout request is needed because the measured
        // height depends on its size.
        indexList = source;
        requestLayout();
        invalidate();
    }

    /**
     * Takes a color resource id, not a color value, and resolves it immediately.
     */
    public void setNormalIndexTextColor(final int colorId) {
        normalTextColor = getResources().getColor(colorId);
        invalidate();
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        // Only the first listener is kept; later calls are ignored while one is set.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    /**
     * Only an exact string match moves the selection; an unknown value leaves it and the drawing
     * unchanged.
     */
    public void setSelectedIndex(String index) {
        for (String item : indexList) {
            if (item.equals(index)) {
                selectedIndex = indexList.indexOf(item);
                invalidate();
                break;
            }
        }
    }

    /**
     * Positions passed to the callbacks are the y of the row's middle in this view's coordinates,
     * padding included.
     */
    public interface OnIndexChangeListener {
        void onIndexChanged(String index, int middleY);
        void onIndexPressed(String index, int middle);
        void onIndexReleased();
    }
}
