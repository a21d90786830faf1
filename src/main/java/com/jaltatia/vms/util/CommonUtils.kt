/*
 * Shared helpers, exposed to Java as CommonUtils: placing a view about 38% of the way down its
 * parent, decoding percent-escaped strings, and checking whether a user counts as super admin.
 */
@file:JvmName("CommonUtils")

package com.jaltatia.vms.util

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaltatia.vms.bean.UserBean

/**
 * 将 target view 水平居中，并放在 parent 高度约 0.382 处
 */
fun centerInParent(targetView: View, parentView: View) {
    // A GONE view is not laid out, so the parent is made INVISIBLE so that it gets measured and
    // reports a real height.
    if (parentView.visibility == View.GONE) {
        parentView.visibility = View.INVISIBLE
    }

    // Posting defers the work until after the pending layout pass, when measured heights are
    // known.
    targetView.post(object : Runnable {
        override fun run() {
            // Subtracting half the target's height puts its center on the 0.382 line: a 1000 px
            // parent and a 100 px target give 382 − 50 = 332 px.
            val topMargin = (parentView.measuredHeight * 0.382f - targetView.measuredHeight * 0.5f).toInt()
            val targetLayoutParams: ViewGroup.LayoutParams? = targetView.getLayoutParams()
            if (targetLayoutParams is FrameLayout.LayoutParams) {
                targetLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
                targetLayoutParams.topMargin = topMargin
            } else if (targetLayoutParams is ConstraintLayout.LayoutParams) {
                targetLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                targetLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                targetLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // With no bottom constraint and zero bias, only the top margin decides the
                // vertical position.
                targetLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                targetLayoutParams.verticalBias = 0.0f
                targetLayoutParams.topMargin = topMargin
            } else if (targetLayoutParams is RelativeLayout.LayoutParams) {
                // Rules that would also fix the vertical position are removed, so that
                // ALIGN_PARENT_TOP plus the margin decides it.
                targetLayoutParams.removeRule(RelativeLayout.ABOVE)
                targetLayoutParams.removeRule(RelativeLayout.BELOW)
                targetLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                targetLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                targetLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                targetLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                targetLayoutParams.topMargin = topMargin
            }
            targetView.setLayoutParams(targetLayoutParams)
            targetView.requestLayout()
        }
    })
}

fun String.decodeToUTF8(): String {
    var decodeResult = this
    try {
        // Uri.decode turns percent escapes into characters, so "a%20b" becomes "a b"; if it
        // throws, the original string is returned.
        decodeResult = Uri.decode(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return decodeResult
}

fun isSuperAdmin(bean: UserBean?): Boolean {
    if (bean == null) {
        return true
    }
    // Any one of three checks is enough: the bean's ID check, a role name equal to the fixed
    // string, or role type 1.
    return if (bean.isTplinkID() || "\u8d85\u7ea7\u7ba1\u7406\u5458" == bean.getRoleName() || 1 == bean.getRoleType()) {
        true
    } else false

}
