/*
 * Extends ScrollView so that each scroll position change, after the platform's own handling, is
 * passed with the new and old offsets to an optional listener.
 */
package com.jaltatia.vms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * 包含滚动监听器的ScrollView
 */
class CommonScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.scrollViewStyle) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * ScrollView change listener to get the scroll position
     */
    var scrollViewListener: ScrollViewListener? = null

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // Nothing is reported while no listener is set.
        scrollViewListener?.apply { onScrollChanged2(this@CommonScrollView, x, y, oldX, oldY) }
    }

    /**
     * Listener for ScrollView scroll position changes
     */
    interface ScrollViewListener {
        fun onScrollChanged2(scrollView: CommonScrollView?, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
