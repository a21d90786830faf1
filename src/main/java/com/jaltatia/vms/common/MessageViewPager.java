/*
 * Passes the two standard view constructors straight to ViewPager, so the pager can be built in
 * code or inflated from a layout.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the message subscription tabs.
 */
public class MessageViewPager extends ViewPager {

    public MessageViewPager(Context context) {
        super(context);
    }

    public MessageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
