/*
 * Requests a password reset for the phone number saved in app config and forwards the result event
 * unchanged to the returned VMSResponse.
 */
package com.jaltatia.vms.ui.mine.password

import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class RequestResetViewModel : AppEventViewModel() {

    fun requestReset() : VMSResponse {
        val response = VMSResponse()
        val record = appContext.devContext.devReqFindPasswordRequestReset(appContext.devContext.appConfigGetFindPwdPhoneNum())
        observeAppEvent(record, RequestResetViewModel.RequestResetCallback(response))
        return response
    }

    /**
     * A nested class rather than an inner one, so it holds only the response and keeps no
     * reference to the view model.
     */
    private class RequestResetCallback(private val response: VMSResponse) : TPRequestCallback{
        override fun onEvent(event: VMSAppEvent): Boolean {
            response.postValue(event)
            return true
        }
    }

}
