package com.jaltatia.vms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button that reports being held down: the callback hears onTouchButton when a finger
 * goes down on it and onReleaseButton when the finger lifts or the touch is cancelled (press to
 * talk, hold to zoom). The button shows as pressed while held.
 */
public class TouchButton extends AppCompatImageView {

    public interface TouchButtonListener {
        void onTouchButton(View view);

        void onReleaseButton(View view);
    }

    private TouchButtonListener callback;

    public TouchButton(Context context) {
        super(context);
    }

    public TouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(TouchButtonListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (callback != null) {
                    callback.onTouchButton(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPressed()) {
                    setPressed(false);
                    if (callback != null) {
                        callback.onReleaseButton(this);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
