/*
 * Extends the add-success base with the project and region the new device is moved to. It adds a
 * result-code LiveData that subclasses post to from moveDeviceToRegion, and subclasses also supply
 * the title, model, type code and hint.
 */
package com.jaltatia.vms.ui.add.success.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class NBSAddSuccessViewModelBase : AddSuccessViewModelBase() {
    var projectId: String = ""
    var projectName: String = ""
    var regionId: String = ""
    var regionName: String = ""

    private val resultCode = MutableLiveData<Int?>()

    val resultCodeLiveData: LiveData<Int?>
        get() = resultCode

    abstract val deviceTypeCode: Int

    protected val mutableResultCode: MutableLiveData<Int?>
        get() = resultCode

    abstract val typeTitleRes: Int

    abstract val deviceModel: String

    abstract fun getHint(): String

    abstract fun loadRegion()

    abstract fun moveDeviceToRegion()
}
