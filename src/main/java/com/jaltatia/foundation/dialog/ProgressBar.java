package com.jaltatia.foundation.dialog;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Plain loading indicator (the turning arc of RoundProgressBar), shown while a page waits.
 */
public class ProgressBar extends RoundProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
