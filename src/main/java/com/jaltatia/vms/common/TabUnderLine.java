/*
 * Draws a tab indicator: a thin divider line across the full width, and a highlight bar one tab
 * wide whose left edge is startX. onMeasure sets the height to 2 dp and the segment width to the
 * width divided by tabCount. onPageScrolled turns a pager position and offset into startX, and
 * setStart redraws.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.vms.R;

public class TabUnderLine extends View {

    private Paint dividerPaint;
    private Paint highlightPaint;
    /**
     * Defaults to 2 unless the first styleable attribute supplies another value.
     */
    private int tabCount = 2;
    private int segmentWidth;
    private int startX = 0;

    public TabUnderLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public TabUnderLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TabUnderLine(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabUnderLine);
            // first attribute of the styleable: number of tabs
            tabCount = array.getInt(0, 2);
            array.recycle();
        }
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(DisplayUtils.fractionalDpToPx(0.5f, context));
        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(DisplayUtils.dpToPx(2, context));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), DisplayUtils.dpToPx(2, getContext()));
        // Uses integer division, so a 1081 px width with 2 tabs gives 540 px segments.
        segmentWidth = getMeasuredWidth() / tabCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dividerPaint.setColor(getContext().getResources().getColor(R.color.divider_background));
        // The divider runs at y = 1.5 dp, near the bottom of the 2 dp view.
        canvas.drawLine(0, DisplayUtils.fractionalDpToPx(1.5f, getContext()), getMeasuredWidth(), DisplayUtils.fractionalDpToPx(1.5f, getContext()), dividerPaint);
        // The stroke is twice the view's height and centred on y = 0, so the half below zero
        // covers the view's whole height.
        highlightPaint.setStrokeWidth(getMeasuredHeight() * 2);
        highlightPaint.setColor(getContext().getResources().getColor(R.color.theme_highlight_on_bright_bg));
        canvas.drawLine(startX, 0, startX + segmentWidth, 0, highlightPaint);
    }

    public void setStart(int start) {
        this.startX = start;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (position >= tabCount) {
            return;
        }
        // For example, a width of 1080 with 3 tabs, position 1 and offset 0.5 gives 360 × 1.5 =
        // 540. Positions at or past tabCount are ignored.
        int startX = (int)((float)(getMeasuredWidth() / tabCount) * (position + positionOffset));
        setStart(startX);
    }
}
