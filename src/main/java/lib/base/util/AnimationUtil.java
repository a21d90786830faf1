package lib.base.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jaltatia.foundation.DisplayUtils;

/**
 * 面板进出场动画：竖屏面板从底部滑入/滑出，横屏面板从右侧滑入/滑出；另有透明度渐变。
 * Animations (view.startAnimation) move by the view's own size; animators (ViewUtils.playAnimator,
 * target set later) move by the screen size.
 */
public final class AnimationUtil {

    private static final long DURATION = 250L;

    private AnimationUtil() {
    }

    /* ---------------- view animations ---------------- */

    private static Animation slide(boolean vertical, boolean enter) {
        float from = enter ? 1f : 0f;
        float to = enter ? 0f : 1f;
        TranslateAnimation animation = vertical
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    /** Slides in from the bottom. */
    public static Animation createEnterAnimation(Context context) {
        return slide(true, true);
    }

    /** Slides in from the bottom, or from the right when fromBottom is false (landscape panels). */
    public static Animation createEnterAnimation(Context context, boolean fromBottom) {
        return slide(fromBottom, true);
    }

    /** Slides out to the right, or to the bottom when toRight is false. */
    public static Animation createExitAnimation(Context context, boolean toRight) {
        return slide(!toRight, false);
    }

    public static Animation createBottomExitAnimation(Context context) {
        return slide(true, false);
    }

    public static Animation enterAnimation(Context context) {
        return slide(true, true);
    }

    public static Animation exitAnimation(Context context) {
        return slide(true, false);
    }

    public static Animation getShowAnimation(Context context) {
        return slide(true, true);
    }

    public static Animation getHideAnimation(Context context) {
        return slide(true, false);
    }

    public static Animation alphaAnimation(float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation getAlphaAnimation(float fromAlpha, float toAlpha) {
        return alphaAnimation(fromAlpha, toAlpha);
    }

    /* ---------------- animators ---------------- */

    private static Animator slideAnimator(Context context, boolean vertical, boolean enter) {
        int[] size = DisplayUtils.getScreenSize(context);
        float distance = vertical ? DisplayUtils.getScreenHeight(context) : size[1];
        final String property = vertical ? "translationY" : "translationX";
        ObjectAnimator animator = enter ? ObjectAnimator.ofFloat(null, property, distance, 0f)
                : ObjectAnimator.ofFloat(null, property, 0f, distance);
        animator.setDuration(DURATION);
        if (!enter) {
            // The view is hidden by the caller; it comes back in place the next time it is shown.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Object target = ((ObjectAnimator) animation).getTarget();
                    if (target instanceof View) {
                        if ("translationY".equals(property)) {
                            ((View) target).setTranslationY(0f);
                        } else {
                            ((View) target).setTranslationX(0f);
                        }
                    }
                }
            });
        }
        return animator;
    }

    /** Moves the target in from the bottom. */
    public static Animator createFadeAnimator(Context context) {
        return slideAnimator(context, true, true);
    }

    /** Moves the target in from the bottom, or from the right when fromBottom is false. */
    public static Animator createFadeAnimator(Context context, boolean fromBottom) {
        return slideAnimator(context, fromBottom, true);
    }

    /** Moves the target out to the right, or to the bottom when toRight is false. */
    public static Animator createSlideInAnimator(Context context, boolean toRight) {
        return slideAnimator(context, !toRight, false);
    }

    /** Moves the target out to the bottom. */
    public static Animator createSlideOutAnimator(Context context) {
        return slideAnimator(context, true, false);
    }
}
