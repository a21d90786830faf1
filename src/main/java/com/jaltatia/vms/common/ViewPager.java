package com.jaltatia.vms.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's page container for detail pages (album items, message pictures) and video grids; an
 * androidx ViewPager.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
