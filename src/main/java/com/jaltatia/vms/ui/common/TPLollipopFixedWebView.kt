/*
 * Builds the WebView on API 21–22 from a context made from a blank Configuration rather than the
 * caller's, and on other levels from the given context.
 */
package com.jaltatia.vms.ui.common

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 在Android5.0-5.1上使用新的Configuration上下文创建WebView
 */

class TPLollipopFixedWebView : WebView {
    constructor(context: Context) : this(context, null)
    /**
     * The one-argument constructor reaches here with null attributes, and the three-argument
     * constructor repeats the same API check.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 21) context.createConfigurationContext(Configuration()) else context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 21) context.createConfigurationContext(Configuration()) else context, attrs, defStyleAttr)
}
