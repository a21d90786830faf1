/*
 * Shows an image the user can pan with one finger, pinch to zoom between its fit scale and six
 * times that, and double-tap to animate between fit and four times fit. The first global layout
 * with a drawable present computes the fit scale and a centred base matrix. That matrix is copied
 * into displayMatrix, which every later drag, pinch and animation frame changes in place before
 * constrainMatrix recentres or clamps it against the view edges. MatrixTouchListener handles raw
 * touches and then feeds every event to a GestureDetector, whose listener starts the double-tap
 * zoom and passes confirmed single taps to the MessageListCallback. The animating flag, held by
 * the double-tap animation, blocks pinch zoom and another double-tap zoom while it runs.
 */
package com.jaltatia.vms.ui.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

public class MessageMatrixImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Fit-to-view matrix from the first layout; it is applied again on the first touch.
     */
    private Matrix baseMatrix;
    /**
     * Working matrix that drags, pinches and animation frames post onto cumulatively before
     * handing it to setImageMatrix; it starts as a copy of baseMatrix.
     */
    private Matrix displayMatrix;
    private MatrixTouchListener touchListener;
    private GestureDetector gestureDetector;
    /**
     * Stays true until onGlobalLayout runs with a drawable present, so the fit is computed once
     * and later layouts leave the user's zoom alone.
     */
    private boolean initialLayoutPending;
    private boolean firstTouchPending;
    /**
     * Scale at which the whole drawable fits the view; pinch zoom is clamped between this and six
     * times it, and double-tap switches between it and four times it.
     */
    private float fitScale;
    private boolean animating;
    private MessageListCallback messageDetailSingleTapListener;

    public MessageMatrixImageView(Context context) {
        this(context, null);
    }

    public MessageMatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageMatrixImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);

        baseMatrix = new Matrix();
        displayMatrix = new Matrix();
        initialLayoutPending = true;
        firstTouchPending = true;
        fitScale = 1.0f;
        animating = false;

        // The MATRIX scale type makes the view draw with whatever setImageMatrix supplies, so all
        // positioning comes from baseMatrix and displayMatrix.
        setScaleType(ScaleType.MATRIX);
        touchListener = new MatrixTouchListener();
        setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), new GestureListener(touchListener));
        // With saving disabled the framework stores no state for this view, so no zoom or pan
        // carries over when the view is rebuilt.
        setSaveEnabled(false);

    }

    /**
     * Reads the horizontal scale entry of the current image matrix; since only uniform scales and
     * translations are posted, this is the absolute zoom, e.g. 1.5 after a fit of 0.5 is pinched
     * by 3.
     */
    public final float getScale() {
        Matrix currentMatrix = getImageMatrix();
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The global layout callback is added on attach and removed on detach, so onGlobalLayout
        // runs only while the view is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (initialLayoutPending) {
            Drawable d = getDrawable();
            // With no drawable the pending flag stays set, and the fit is tried again on the next
            // layout pass.
            if (d == null)
                return;

            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();

            // The ratio fits the drawable inside the view. If only the width overflows, e.g.
            // 2000x1000 in a 1000x1000 view, it is 1000/2000 = 0.5. If only the height overflows,
            // it is view height over drawable height. Otherwise it is the smaller ratio, which
            // also enlarges small images, e.g. 500x250 gives min(2, 4) = 2.
            float ratio;
            if (width > getWidth() && height <= getHeight()) {
                ratio = (getWidth() * 1.0f) / width;
            } else if (height > getHeight() && width <= getWidth()) {
                ratio = (getHeight() * 1.0f) / height;
            } else {
                ratio = Math.min((getWidth() * 1.0f) / width, (getHeight() * 1.0f) / height);
            }
            fitScale = ratio;
            // Centres the drawable at its intrinsic size using integer division, then scales about
            // the view centre so the scaled image stays centred.
            baseMatrix.setTranslate((getWidth() - width) / 2, (getHeight() - height) / 2);
            baseMatrix.postScale(ratio, ratio, getWidth() / 2, getHeight() / 2);
            setImageMatrix(baseMatrix);
            // displayMatrix starts from the fit so later gestures build on it.
            displayMatrix.set(baseMatrix);
            initialLayoutPending = false;
        }
    }


    public void setMessageDetailSingleTapListener(MessageListCallback messageDetailSingleTapListener) {
        this.messageDetailSingleTapListener = messageDetailSingleTapListener;
    }

    /**
     * Listens for touch and multi-touch events, and invokes helper methods to
     * perform pan and zoom operations.
     */
    class MatrixTouchListener implements OnTouchListener {

        /**
         * Set by the touch phases: DRAG on the first finger, ZOOM once a second finger lands,
         * FLING on up or cancel; MOVE events act only in DRAG or ZOOM.
         */
        private static final int TOUCH_NONE = -1;
        private static final int TOUCH_ZOOM = 0;
        private static final int TOUCH_DRAG = 1;
        private static final int TOUCH_FLING = 2;

        private int touchMode = TOUCH_NONE;
        private PointF lastTouch = new PointF();
        private float lastSpan;
        /**
         * Pinch focus captured when a second finger goes down; the zoom pivots there for the whole
         * pinch rather than following the fingers.
         */
        private float focusX, focusY, currentSpan;

        public boolean onTouch(View v, MotionEvent event) {

            // Apply the base matrix on the first touch.
            if (firstTouchPending) {
                firstTouchPending = false;
                setImageMatrix(baseMatrix);
            }

            int pointerCount = event.getPointerCount();
            // This local focus is the mean of all pointer positions; it shadows the fields and is
            // copied into them only on ACTION_POINTER_DOWN.
            float focusX = 0, focusY = 0;

            for (int index = 0; index < pointerCount; index++) {
                focusX += event.getX(index);
                focusY += event.getY(index);
            }

            focusX /= pointerCount;
            focusY /= pointerCount;

            RectF r = getDisplayRect(getImageMatrix());

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // When the image is larger than the view on either axis, the parent is told
                    // not to intercept, so the drag pans the image instead of scrolling an
                    // enclosing container.
                    if (r.width() > getWidth() || r.height() > getHeight())
                        getParent().requestDisallowInterceptTouchEvent(true);
                    touchMode = TOUCH_DRAG;
                    lastTouch.set(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = TOUCH_ZOOM;
                    lastSpan = getPointerSpacing(event);
                    this.focusX = focusX;
                    this.focusY = focusY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (r.width() > getWidth() || r.height() > getHeight())
                        getParent().requestDisallowInterceptTouchEvent(true);

                    // Pinch zoom is skipped while a double-tap animation runs, because both post
                    // onto displayMatrix.
                    if (touchMode == TOUCH_ZOOM && !animating)
                        handleZoom(event);
                    else if (touchMode == TOUCH_DRAG) {
                        handleDrag(event);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // No MOVE branch acts on FLING; it only ends drag or zoom mode until the next
                    // ACTION_DOWN.
                    touchMode = TOUCH_FLING;
                    break;
            }

            // Every event also goes to the gesture detector. Its onDown returns true, so the view
            // keeps receiving the gesture and taps and double taps are recognised there.
            return gestureDetector.onTouchEvent(event);
        }

        private void handleDrag(MotionEvent event) {
            // Delta of the primary pointer since the previous event; lastTouch is updated before
            // the drawable check so the baseline stays current.
            float deltaX = event.getX() - lastTouch.x;
            float deltaY = event.getY() - lastTouch.y;

            lastTouch.set(event.getX(), event.getY());

            if (getDrawable() == null)
                return;

            displayMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(displayMatrix);
            constrainMatrix();
        }

        private void handleZoom(MotionEvent event) {

            // After one finger lifts, the mode stays ZOOM because pointer-up is not handled, so a
            // MOVE with a single pointer returns here.
            if (event.getPointerCount() == 1)
                return;

            currentSpan = getPointerSpacing(event);
            // The factor is incremental: it is the span ratio since the last MOVE, with lastSpan
            // moved forward each time.
            float scale = (currentSpan / lastSpan);
            lastSpan = currentSpan;

            float oldScale = getScale();

            // Clamps the resulting absolute scale to between fitScale and 6 × fitScale. With
            // fitScale 0.5, oldScale 2.9 and a span ratio of 1.1, 3.19 exceeds 3.0, so scale
            // becomes 3.0 / 2.9 ≈ 1.034.
            if (scale * oldScale < fitScale) {
                scale = fitScale / oldScale;
            }

            if (scale * oldScale > fitScale * 6) {
                scale = (fitScale * 6) / oldScale;
            }

            displayMatrix.postScale(scale, scale, this.focusX, this.focusY);
            setImageMatrix(displayMatrix);
            constrainMatrix();
        }

        private void constrainMatrix() {
            // Works out one corrective translation per axis from the current on-screen bounds.
            float targetX = 0, targetY = 0;

            RectF r = getDisplayRect(getImageMatrix());
            // An image narrower than the view is centred; the expression equals half the view
            // width minus the image centre. With width 1000 and bounds 100 to 500 it is 500 − 500
            // + 200 = 200, moving the centre from 300 to 500.
            if (r.width() < getWidth())
                targetX = (getWidth() * 0.5f) - r.right + (r.width() * 0.5f);

            // An image at least as wide as the view may leave no gap: a left gap pulls its left
            // edge to 0, and a right gap pushes its right edge to the view width.
            if (r.width() >= getWidth()) {
                if (r.left > 0)
                    targetX = -r.left;
                if (r.right < getWidth())
                    targetX = getWidth() - r.right;

            }

            // The vertical axis follows the same centre-or-clamp rules.
            if (r.height() < getHeight())
                targetY = (getHeight() * 0.5f) - r.bottom + (r.height() * 0.5f);

            if (r.height() >= getHeight()) {
                if (r.top > 0)
                    targetY = -r.top;
                if (r.bottom < getHeight())
                    targetY = getHeight() - r.bottom;

            }

            displayMatrix.postTranslate(targetX, targetY);
            setImageMatrix(displayMatrix);
        }

        /**
         * Distance between the first two pointers; ACTION_POINTER_DOWN and the check in handleZoom
         * mean at least two are down.
         */
        private float getPointerSpacing(MotionEvent event) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((dx * dx) + (dy * dy));
        }

        /**
         * Runs a 500 ms animator from 0 to 1, and the update listener applies the zoom about (x,
         * y) from the animated value; a call during a running animation is ignored.
         */
        public void zoomToPoint(float x, float y) {

            if (animating)
                return;

            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "", 0, 1).setDuration(500);

            anim.removeAllUpdateListeners();

            // Only an image at the fit scale, within float rounding, zooms in. Any other scale
            // animates back to fit.
            if (Math.abs(getScale() - fitScale) <= fitScale * 0.001f) {
                // Do a four times zoom on the point at which they performed the gesture
                addZoomUpdateListener(anim, x, y, getScale(), fitScale*4);
            }
            else {
                // Any other scale animates back to the fit scale from wherever the user has
                // zoomed.
                addZoomUpdateListener(anim, x, y, getScale(), fitScale);
            }

            addAnimationListener(anim);

            anim.start();
        }

        private void addAnimationListener(ObjectAnimator anim) {
            // animating stays true from start to end of the animation, blocking pinch zoom and
            // further double-tap zooms in between.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }

        private void addZoomUpdateListener(ObjectAnimator anim, final float x, final float y, final float startScale, final float targetScale) {
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // Interpolates this frame's absolute scale and divides it by the current scale
                    // to get the relative factor to post. From 0.5 to 2.0 at fraction 0.5 the
                    // absolute scale is 1.25; if the current scale is 1.0, the posted factor is
                    // 1.25.
                    float factor = (float) animation.getAnimatedValue();

                    float newScale = startScale + (targetScale - startScale) * factor;
                    newScale = newScale / getScale();

                    displayMatrix.postScale(newScale, newScale, x, y);
                    setImageMatrix(displayMatrix);

                    if (factor == 1.0f && getScale() < targetScale) {
                        // Snap to the target scale if the animation fell short of it.
                        newScale = targetScale / getScale();
                        displayMatrix.postScale(newScale, newScale, x, y);
                        setImageMatrix(displayMatrix);
                    }

                    // Each frame is constrained again, so near an edge the image stays against the
                    // edges or centred rather than exactly around the tapped point.
                    constrainMatrix();
                }
            });
        }

    }

    /**
     * Zooms to the tapped point on a double tap and forwards confirmed single
     * taps to the listener.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final MatrixTouchListener touchListener;

        public GestureListener(MatrixTouchListener touchListener) {
            this.touchListener = touchListener;
        }

        /**
         * Returning true on down lets the detector go on to report confirmed single taps and
         * double taps.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only taps that are not part of a double tap reach here; they call the callback's
            // onRefresh.
            messageDetailSingleTapListener.onRefresh();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            touchListener.zoomToPoint(event.getX(), event.getY());
            return true;
        }
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to its on-screen rectangle. With no
     * drawable it returns an empty rectangle at the origin, which counts as smaller than the view.
     */
    private RectF getDisplayRect(Matrix m) {
        final RectF rect = new RectF();
        final Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rect);
        }
        return rect;
    }

}
