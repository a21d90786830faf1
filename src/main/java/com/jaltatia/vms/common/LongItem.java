package com.jaltatia.vms.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-width row of the "mine" pages: a text on the left (android:text in the layout, or
 * setLeftText), a text on the right and an arrow that shows the row opens something.
 * A read-only row has no arrow.
 */
public class LongItem extends LinearLayout {

    private static final int LEFT_COLOR = 0xDE000000;
    private static final int RIGHT_COLOR = 0x8A000000;

    private TextView leftTv;
    private TextView rightTv;
    private TextView arrowTv;

    public LongItem(Context context) {
        this(context, null);
    }

    public LongItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(16), 0, dp(16), 0);
        setClickable(true);

        leftTv = new TextView(context);
        leftTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftTv.setTextColor(LEFT_COLOR);
        leftTv.setSingleLine(true);
        leftTv.setEllipsize(TextUtils.TruncateAt.END);
        addView(leftTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightTv = new TextView(context);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTv.setTextColor(RIGHT_COLOR);
        rightTv.setSingleLine(true);
        rightTv.setEllipsize(TextUtils.TruncateAt.END);
        rightTv.setMaxWidth(dp(200));
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.leftMargin = dp(8);
        addView(rightTv, rightLp);

        arrowTv = new TextView(context);
        arrowTv.setText("\u203A");
        arrowTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrowTv.setTextColor(RIGHT_COLOR);
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = dp(8);
        addView(arrowTv, arrowLp);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                leftTv.setText(text);
            }
        }
    }

    public void setLeftText(String text) {
        leftTv.setText(text);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    /** The row only shows its values: no arrow, no tap feedback. */
    public void setReadOnly() {
        arrowTv.setVisibility(GONE);
        setClickable(false);
    }
}
