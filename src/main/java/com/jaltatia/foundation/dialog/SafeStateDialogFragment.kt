package com.jaltatia.foundation.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jaltatia.foundation.Logger

/**
 * Safe showing DialogFragment after activity saved its state
 */
open class SafeStateDialogFragment : DialogFragment() {
    /**
     * Defaults to false, so when manager.x() is true the dialog is only logged, not shown.
     */
    private var allowShowAgain: Boolean = false

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved()) {
            Logger.log(DialogTags.getTag(), "isStateSaved:true")
            //如果activity此时已经执行到onSaveInstanceState，则show dialog不安全
            //通过FragmentTransaction直接添加并提交，避免异常
            if (allowShowAgain) {
                val ft = manager.beginTransaction()
                ft.add(0, this, tag)
                ft.commitAllowingStateLoss()
            } else {
                Logger.log(DialogTags.getTag(), "isStateSaved:true but not show again")
            }
        } else {
            val fragment = manager.findFragmentByTag(tag)
            // Skips super.show when this same instance is already added under the tag, so it is not
            // shown twice.
            if (fragment == null || this != fragment || !fragment.isAdded) {
               super.show(manager,tag)
            }
        }

    }

    /**
     * 解决 save instance then class fragment Error
     */
    override fun dismiss() {
        val fragmentManager = fragmentManager
        // With no fragmentManager this method does nothing.
        if (fragmentManager != null) {
            if (fragmentManager.isStateSaved()) {
                dismissAllowingStateLoss()
            } else {
                super.dismiss()
            }

        }
    }

    /**
     * show dialog if not added
     * @param manager
     */
    fun showDialog(manager: FragmentManager, allowShowAgain: Boolean = true) {
        // Every instance uses one shared tag, so one such dialog is tracked per manager.
        val fragment = manager.findFragmentByTag(DialogTags.getTag())
        if (fragment == null) {
            show(manager, DialogTags.getTag())
        } else {
            // A fragment found but not added is left alone and nothing is shown.
            if (fragment.isAdded) {
                if (allowShowAgain) {
                    // The old fragment is removed in its own transaction before show() reuses the
                    // same tag.
                    manager.beginTransaction().let {
                        it.remove(fragment)
                        it.commitNowAllowingStateLoss()
                    }
                    show(manager, DialogTags.getTag())
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
