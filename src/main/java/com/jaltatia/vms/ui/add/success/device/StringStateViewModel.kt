/*
 * Adds string state to the add-success base: subclasses post through mutableStringLiveData, and
 * observers read getStringLiveData. stringValue is a separate plain field that is not tied to the
 * LiveData.
 */
package com.jaltatia.vms.ui.add.success.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class StringStateViewModel : AddSuccessViewModelBase() {
    var stringValue: String = ""

    private val stringLiveData = MutableLiveData<String?>()

    val getStringLiveData: LiveData<String?>
        get() = stringLiveData

    protected val mutableStringLiveData: MutableLiveData<String?>
        get() = stringLiveData

    fun setStringPlaceholder(s: String) {}
}
