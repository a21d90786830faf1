/*
 * Provides one shared fragment tag, the dialog class's simple name, which showDialog uses for
 * lookups.
 */
package com.jaltatia.foundation.dialog

object DialogTags {
    private val tag = SafeStateDialogFragment::class.java.simpleName

    @JvmStatic
    fun getTag() = tag
}
