/*
 * Shows a wrap-content popup beside a given screen point as soon as it is constructed; there is no
 * separate show call. The constructor measures the content with specs from computeMeasureSpec,
 * reads the window's visible frame, and picks right or left and above or below from the pixel
 * offsets and margins in the fields. It then flips either choice when the popup would cross an
 * edge.
 */
package com.jaltatia.vms.ui.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaltatia.vms.R;

import com.jaltatia.foundation.DisplayUtils;

public class AnchoredPopupWindow extends PopupWindow {

    private View contentView;
    /**
     * Raw pixels, compared directly with the visible frame; only the height threshold goes through
     * dpToPx.
     */
    private int leftOffset = 0;
    private int rightOffset = 0;
    private int aboveOffset = 60;
    private int belowOffset = 60;
    private int rightMargin = 100;
    private int topLimit = 0;
    private int bottomMargin = 160;
    private int heightThresholdDp = 80; //默认阈值80dp


    public AnchoredPopupWindow(Activity activity, View contentView, View parent, int xPos, int yPos) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.contentView = this.getContentView();
        // Forces WRAP_CONTENT on both axes, so computeMeasureSpec always takes its WRAP_CONTENT
        // branch for this view.
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popupwindow_shadow_bg));
        int[] measureSpec = computeMeasureSpec(activity, this.contentView);
        this.contentView.measure(measureSpec[0], measureSpec[1]);
        int width = this.contentView.getMeasuredWidth();
        int height = this.contentView.getMeasuredHeight();
        int finalX, finalY;
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        finalX = xPos + rightOffset;
        int finalLeftX = xPos - leftOffset - width;
        int finalTopY = yPos - aboveOffset - height;
        int finalBottomY = yPos + belowOffset;
        // Short content opens above the point. Example: a height of 200 px against 80 dp at
        // density 3 (240 px) gives finalY = yPos - 60 - 200.
        finalY = height <= DisplayUtils.dpToPx(heightThresholdDp, activity) ? finalTopY
                : finalBottomY;
        // Example: frame width 1080, width 300 and xPos 800 give 800 + 300 + 100 = 1200 > 1080, so
        // finalX becomes 800 - 0 - 300 = 500.
        if (finalX + width + rightMargin > rect.width())
            finalX = finalLeftX;
        if (finalY < topLimit)
            finalY = finalBottomY;
        // Runs after the top check, so content that fits neither above nor below ends up above,
        // even past topLimit.
        if (finalY + height + bottomMargin > rect.height())
            finalY = finalTopY;
        showAtLocation(parent, Gravity.NO_GRAVITY, finalX, finalY);
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT both become AT_MOST the decor view's size on that axis, and an
     * explicit size becomes EXACTLY that size. Index 0 is width and index 1 is height.
     */
    private int[] computeMeasureSpec(Activity activity, View v) {
        int[] measureSpec = new int[2];
        int[] layoutParams = new int[2];
        int[] maxMeasureSpec;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            maxMeasureSpec = new int[]{ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT};
        } else {
            maxMeasureSpec = new int[]{lp.width, lp.height};
        }
        int[] screenWH = new int[2];
        screenWH[0] = activity.getWindow().getDecorView().getWidth();
        screenWH[1] = activity.getWindow().getDecorView().getHeight();
        for (int z = 0; z < maxMeasureSpec.length; z++) {
            switch (maxMeasureSpec[z]) {
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    layoutParams[z] = View.MeasureSpec.AT_MOST;
                    measureSpec[z] = screenWH[z];
                    break;
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    layoutParams[z] = View.MeasureSpec.AT_MOST;
                    measureSpec[z] = screenWH[z];
                    break;
                default:
                    layoutParams[z] = View.MeasureSpec.EXACTLY;
                    measureSpec[z] = maxMeasureSpec[z];
            }
        }
        int mW = View.MeasureSpec.makeMeasureSpec(measureSpec[0], layoutParams[0]);
        int mH = View.MeasureSpec.makeMeasureSpec(measureSpec[1], layoutParams[1]);
        return new int[]{mW, mH};
    }
}
