/*
 * An image view whose measured height is always its measured width times a scale attribute, which
 * defaults to 1.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltatia.vms.R;

public class ScaledImageView extends AppCompatImageView {
    private float scale;
    private static Float defaultScale = 1.0f;

    public ScaledImageView(Context context) {
        this(context, null);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaledImageView);
        scale = array.getFloat(0, defaultScale);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces whatever height the drawable asked for. The default scale of 1 makes the view
        // square, and a width of 300 with scale 0.75 gives a height of 225.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * scale));
    }
}
