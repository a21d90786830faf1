/*
 * Switches a view between visible and gone, where gone also frees its layout space.
 */
package app.view.ext

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
