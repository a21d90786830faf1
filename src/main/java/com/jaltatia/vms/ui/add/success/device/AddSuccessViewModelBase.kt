/*
 * Base view model for add-success screens. It holds the device id and exposes an error code as
 * read-only LiveData, which subclasses update through mutableErrorCode.
 */
package com.jaltatia.vms.ui.add.success.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.AppEventViewModel

abstract class AddSuccessViewModelBase : AppEventViewModel() {
    var deviceId: String = ""

    private val errorCode = MutableLiveData<Int?>()

    val getErrorCode: LiveData<Int?>
        get() = errorCode

    protected val mutableErrorCode: MutableLiveData<Int?>
        get() = errorCode

    abstract fun loadDevice()
}
