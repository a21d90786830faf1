/*
 * Submits registration details for password recovery and returns a VMSResponse that receives the
 * raw result event.
 */
package com.jaltatia.vms.ui.mine.password

import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class RegisterViewModel : AppEventViewModel() {

    /**
     * 提交注册信息
     */
    fun register(phone: String, name: String, address: String,
                 type: String, company: String): VMSResponse {
        val response = VMSResponse()
        val record =
            devContext.devReqFindPasswordRegister(phone, name, address, type, company)
        observeAppEvent(record, TPRequestCallback { event ->
            response.postValue(event)
            if (event.param0 == 0) {
                // Only a successful result (param0 of 0) saves the phone number to app config; a
                // failure leaves the saved number unchanged.
                devContext.appConfigUpdateFindPwdPhoneNum(phone)
            }
            true
        })
        return response
    }

}
