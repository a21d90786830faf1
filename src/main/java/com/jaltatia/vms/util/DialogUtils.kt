package com.jaltatia.vms.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.jaltatia.vms.R

/**
 * Builds and shows the NBS screens' dialogs. Every function shows the dialog before returning it.
 */
object DialogUtils {

    /**
     * A dialog holding only the given view, across the bottom of the screen. The view is taken out
     * of an earlier parent first, so one view can be shown again in a new dialog.
     */
    @JvmStatic
    fun showBottomDialog(context: Context, view: View): AlertDialog {
        (view.parent as? ViewGroup)?.removeView(view)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(true)
            .create()
        dialog.show()
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.SharePopDialogAnimation)
            val params: WindowManager.LayoutParams = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
        return dialog
    }

    /**
     * A message dialog with two buttons. A null button text uses the common confirm or cancel text.
     * Each button gets its colour after the dialog is shown, because only then do the buttons exist.
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context,
        title: String?,
        message: String?,
        cancelable: Boolean,
        positiveText: String?,
        negativeText: String?,
        positiveColor: Int,
        negativeColor: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener?
    ): AlertDialog {
        return showViewDialog(
            context, title, message, null, cancelable, positiveText, negativeText,
            positiveColor, negativeColor, positiveListener, negativeListener, dismissListener
        )
    }

    /**
     * Like showAlertDialog, with a view between the message and the buttons. An empty title or
     * message is left out.
     */
    @JvmStatic
    fun showViewDialog(
        context: Context,
        title: String?,
        message: String?,
        view: View?,
        cancelable: Boolean,
        positiveText: String?,
        negativeText: String?,
        positiveColor: Int,
        negativeColor: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText ?: context.getString(R.string.common_confirm), positiveListener)
            .setNegativeButton(negativeText ?: context.getString(R.string.common_cancel), negativeListener)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            builder.setMessage(message)
        }
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            builder.setView(view)
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener)
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(positiveColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(negativeColor)
        return dialog
    }
}
