/*
 * Each bulk setter returns at once when its varargs array is null, and otherwise applies one call
 * to every non-null element. The differently named setters forward to setVisibility or
 * setOnClickListener, so they behave exactly like them. The animation helpers share one animation
 * differently: startAnimation hands the same Animation object to every view. playAnimator gives
 * the first non-null view the caller's Animator and each later one a clone, because an Animator
 * drives one target. No state is kept; all methods are static.
 */
package com.jaltatia.foundation;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 批量设置 View 的工具方法：可见性、可用状态、点击监听、文字、图片和动画。
 * Null views and animators are skipped, so callers may pass views a layout does not have.
 */
public final class ViewUtils {

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private ViewUtils() {
    }

    /* ---------------- visibility ---------------- */

    public static void setVisibility(int visibility, View... views) {
        // A caller may pass null as the whole array, not just as elements; that case does nothing.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setViewVisibility(int visibility, View... views) {
        setVisibility(visibility, views);
    }

    public static void setViewsVisibility(int visibility, View... views) {
        setVisibility(visibility, views);
    }

    /** VISIBLE, or INVISIBLE so that the place stays in the layout. */
    public static void setViewsVisible(boolean visible, View... views) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE, views);
    }

    /**
     * Whether the control is available: VmsUtils passes the available flag and shows the "_dis"
     * image when it is false, so the view is enabled or disabled with it.
     */
    public static void setVisible(boolean available, View view) {
        if (view != null) {
            view.setEnabled(available);
        }
    }

    /* ---------------- state ---------------- */

    public static void setEnabled(boolean enabled, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /* ---------------- click listeners ---------------- */

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void setClickListener(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void setClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void setViewsClickListener(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void setViewsClickable(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /**
     * Only sets the click listener on each view, through setOnClickListener.
     */
    public static void setupViews(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /* ---------------- text and images ---------------- */

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /** The image of an ImageView, the background of any other view. */
    public static void setImageResource(View view, int resId) {
        // instanceof is false for null, so a null view falls to the second test and is skipped; a
        // TextView or Button gets the resource as its background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setImageRes(View view, int resId) {
        setImageResource(view, resId);
    }

    public static void setDrawable(View view, int resId) {
        setImageResource(view, resId);
    }

    /* ---------------- animation ---------------- */

    public static void startAnimation(Animation animation, View... views) {
        // Either argument being null ends the call before any view is touched.
        if (animation == null || views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                // The same Animation instance is started on each view.
                view.startAnimation(animation);
            }
        }
    }

    public static void startAnimator(Animator animator) {
        if (animator != null) {
            animator.start();
        }
    }

    /** Runs the animator on the view (a copy of it on each further view). */
    public static void playAnimator(Animator animator, View... views) {
        if (animator == null || views == null) {
            return;
        }
        // Tracks the first non-null view, not the first element: for views (null, a, b), a gets
        // the caller's animator and b a clone.
        boolean first = true;
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Clones are not kept anywhere, so cancelAnimators or pauseAnimators on the caller's
            // animator stops only the first view's animation.
            Animator target = first ? animator : animator.clone();
            first = false;
            // The target is set before start so the animation drives this view rather than any
            // earlier target.
            target.setTarget(view);
            target.start();
        }
    }

    public static void cancelAnimators(Animator... animators) {
        if (animators == null) {
            return;
        }
        for (Animator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    public static void pauseAnimators(Animator... animators) {
        if (animators == null) {
            return;
        }
        for (Animator animator : animators) {
            if (animator != null) {
                // pause() holds each animator at its current point, whereas cancel() above ends
                // it.
                animator.pause();
            }
        }
    }
}
