/*
 * Moves one view vertically inside a ConstraintLayout by animating its top margin between the two
 * values that the Builder takes from screen metrics. AnimationController drives the ValueAnimator.
 * On each frame, dispatchUpdate pins the view's top to the parent's top and uses the animated
 * value as the top margin. The parent is looked up by id in the Activity, so setParentId must be
 * called (the Builder does this) and the context must be an Activity before the first frame.
 */
package com.jaltatia.vms.ui.preview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.AnimationController;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

public class ConstraintSlideAnimator extends AnimationController {

    /**
     * Id of the ConstraintLayout that is looked up on every frame; it stays 0 until setParentId is
     * called.
     */
    private int parentId;

    /**
     * Private copies of the constructor range. Only the constructor assigns them, so the getters
     * below still return the original range after reverseRange.
     */
    private float startValue2;
    private float endValue2;

    protected ConstraintSlideAnimator(Context context, View view, float startValue, float endValue,
                                      AnimationCallback callback, int viewId) {
        super(context, view, startValue, endValue, callback, viewId);
        startValue2 = startValue;
        endValue2 = endValue;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public float getEndValue() {
        return endValue2;
    }

    public float getStartValue() {
        return startValue2;
    }

    /**
     * Swaps the range through the superclass endValue and startValue fields and returns this for
     * chaining, so the same animator can slide the other way.
     */
    public ConstraintSlideAnimator reverseRange() {
        setRange(endValue, startValue);
        return this;
    }

    @Override
    protected void dispatchUpdate(ValueAnimator animation) {
        // Runs the superclass handling first, then clones the parent's current constraints each
        // frame, so every other constraint stays as it is and only the top link and margin change.
        super.dispatchUpdate(animation);
        try {
            float value = (float) animation.getAnimatedValue();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(((ConstraintLayout) ((Activity) context).findViewById(parentId)));
            constraintSet.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            // The animated float is truncated to whole pixels, so 2316.8 becomes a 2316 px margin.
            constraintSet.setMargin(view.getId(), ConstraintSet.TOP, (int) value);
            constraintSet.applyTo(((ConstraintLayout) ((Activity) context).findViewById(parentId)));
        } catch (NullPointerException e) {
            Logger.error(TAG, "View or parent is null!");
        } catch (ClassCastException e) {
            // Either failing cast lands here, the context to Activity as well as the found view to
            // ConstraintLayout.
            Logger.error(TAG, "Parent is not ConstraintLayout!");
        }
    }

    public static class Builder {
        private Context context;
        private View view;

        private int viewId;
        private int parentId;

        private AnimationCallback listener;

        public Builder(Context context, View view) {
            this.view = view;
            this.context = context;
        }

        public Builder setViewId(int viewId) {
            this.viewId = viewId;
            return this;
        }

        public Builder setParentId(int parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder setListener(AnimationCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The view id and listener are passed on as set; when setParentId was not called, parentId
         * stays 0.
         */
        public ConstraintSlideAnimator build() {
            // Starts at the second element of getScreenSize (the screen height) plus the tab bar
            // height minus the bottom tab height. Example: 2340 + 144 - 168 = 2316. The slide ends
            // at the safe-area height.
            float startValue = DisplayUtils.getScreenSize(context)[1]
                    + context.getResources().getDimension(R.dimen.common_tab_bar_height) -
                    context.getResources().getDimension(R.dimen.common_bottom_tab_height);

            float endValue = DisplayUtils.getSafeAreaHeight(context);
            ConstraintSlideAnimator animator = new ConstraintSlideAnimator(context, view, startValue, endValue, listener, viewId);
            animator.setParentId(parentId);
            return animator;
        }
    }
}
