package com.jaltatia.vms.common;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltatia.vms.ui.devicelist.SettingItemView;

/**
 * A full-width row of the "mine" pages: the settings row, with a text on the left (android:text in
 * the layout, or setLeftText), a text on the right and an arrow that shows the row opens something.
 * A read-only row has no arrow.
 */
public class LongItem extends SettingItemView {

    public LongItem(Context context) {
        this(context, null);
    }

    public LongItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLeftText(String text) {
        setTitle(text);
    }

    /** The row only shows its values: no arrow, no tap feedback. */
    public void setReadOnly() {
        setArrowVisible(false);
        setClickable(false);
    }
}
