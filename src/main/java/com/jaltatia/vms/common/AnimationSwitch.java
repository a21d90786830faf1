/*
 * On/off switch view that inflates a background image and a circle image, then slides the circle
 * horizontally and swaps both drawables to show the state. setChecked stores the flag at once but
 * starts the animation 200 ms later, and animateToState does the visual change and also sets the
 * flag. isOn and isOff read that same flag.
 */
package com.jaltatia.vms.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.foundation.DisplayUtils;

public class AnimationSwitch extends RelativeLayout {

    private View rootView;

    private ImageView bgIv;

    private ImageView circleIv;

    /**
     * Subclasses can return another layout, but it must still contain the two image ids looked up
     * in the constructor, or those fields end up null.
     */
    protected int getInflateID(){
        return R.layout.view_animation_switch;
    }

    /**
     * Slide distance of the circle in dp; it is converted to pixels each time the switch animates
     * on.
     */
    private int travelDp = 22;

    /**
     * Animation length in milliseconds.
     */
    private int animDuration = 200;

    private boolean checked;

    public AnimationSwitch(Context context){
        this(context, null);
    }

    public AnimationSwitch(Context context, AttributeSet attributeSet){
        this(context,attributeSet,0);
    }

    public AnimationSwitch(Context context, AttributeSet attributeSet, int defStyle){
        super(context,attributeSet,defStyle);
        rootView = LayoutInflater.from(context).inflate(getInflateID(),this,true);
        bgIv = rootView.findViewById(R.id.animation_switch_bg_iv);
        circleIv = rootView.findViewById(R.id.animation_switch_circle_iv);
    }

    /**
     * The flag changes immediately, so isOn reflects the new value before anything moves; the
     * drawables and slide follow after the 200 ms post on rootView.
     */
    public void setChecked(final boolean checked){
        this.checked = checked;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateToState(checked);
            }
        },200);
    }

    public boolean isOff(){
        return !checked;
    }

    public boolean isOn(){
        return checked;
    }

    /**
     * translationX is animated to an absolute target (the dp distance, or 0), so repeating the
     * same state does not push the circle further. For example, with travelDp 22 on a 2x density
     * screen, the target is 44 px every time.
     */
    public void animateToState(boolean on){
        ObjectAnimator anim = null;
        if(on){
            anim = ObjectAnimator.ofFloat(circleIv,"translationX",DisplayUtils.dp2px(travelDp, VMSApplication.instance));
            bgIv.setImageResource(R.drawable.switch_bg_on);
            circleIv.setImageResource(R.drawable.switch_circle_on);
        }else {
            anim = ObjectAnimator.ofFloat(circleIv,"translationX",0);
            bgIv.setImageResource(R.drawable.switch_bg_off);
            circleIv.setImageResource(R.drawable.switch_circle_off);
        }
        // Also updating the flag here keeps isOn consistent when this method is called directly
        // rather than through setChecked.
        this.checked = on;
        anim.setDuration(animDuration);
        anim.start();
    }



}
