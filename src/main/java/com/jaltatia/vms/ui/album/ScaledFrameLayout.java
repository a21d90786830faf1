/*
 * A FrameLayout whose height follows its width times an aspect ratio read from attributes. A ratio
 * of 0 or less leaves normal measuring in place.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jaltatia.vms.R;

public class ScaledFrameLayout extends FrameLayout {
    // height / width
    private float aspectRatio;
    /**
     * Used when the attribute is absent; its value of 0 turns the ratio off.
     */
    private static Float defaultRatio = 0f;

    public ScaledFrameLayout(Context context) {
        this(context, null);
    }

    public ScaledFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaledFrameLayout);
        aspectRatio = array.getFloat(0, defaultRatio);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec becomes width × ratio in the width's mode, and that height is forced
        // again after the children measure. A width of 1080 with ratio 0.5625 gives 607.5,
        // truncated to 607.
        int newHeightSpec = aspectRatio > 0 ?
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio), MeasureSpec.getMode(widthMeasureSpec)) :
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, newHeightSpec);
        if (aspectRatio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
        }
    }
}
