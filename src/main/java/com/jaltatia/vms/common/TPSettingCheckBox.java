/*
 * An image view that works as a setting switch with three looks: normal, checked and busy.
 * updateStateImage chooses busy first, then checked, then normal, and starts the drawable when it
 * is an AnimationDrawable and the view is busy. setBusy and setLocked both set the view enabled
 * only when it is neither locked nor busy. setChecked always clears busy first. Click listeners
 * are wrapped so that a null listener is safely ignored.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public class TPSettingCheckBox extends AppCompatImageView implements Checkable {

    /**
     * Holds drawable resource ids: index 0 is normal, 1 is checked and 2 is busy. They are 0 until
     * setStateDrawables is called.
     */
    private int[] stateDrawables = new int[3];
    private boolean checked;
    private boolean busy;
    private boolean locked;

    public TPSettingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TPSettingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor installs a wrapped null listener up front, which also makes the
        // view clickable.
        setOnClickListener(null);
    }

    public TPSettingCheckBox(Context context) {
        super(context);
    }

    private void updateStateImage() {
        setImageResource(busy ? stateDrawables[2] : (checked ? stateDrawables[1] : stateDrawables[0]));
        if (busy && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).start();
        }
    }

    public void setStateDrawables(int normal, int checked, int busy) {
        stateDrawables[0] = normal;
        stateDrawables[1] = checked;
        stateDrawables[2] = busy;

        updateStateImage();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        this.setEnabled(!locked && !busy);
        updateStateImage();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the checked state ends any busy state, so reporting a result also stops the
        // loading image.
        setBusy(false);
        this.checked = checked;
        updateStateImage();
    }

    public void setLocked(boolean locked) {
        // Changes only the enabled flag; the image is not redrawn.
        this.locked = locked;
        this.setEnabled(!locked && !busy);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(new ClickListenerWrapper(l));
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * Clicks only reach the wrapped listener and do not toggle the state themselves. A null
     * wrapped listener turns a click into a no-op.
     */
    private class ClickListenerWrapper implements View.OnClickListener{

        private OnClickListener wrapped;

        public ClickListenerWrapper(OnClickListener wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void onClick(View v) {
            if(this.wrapped != null){
                this.wrapped.onClick(v);
            }
        }
    }
}
