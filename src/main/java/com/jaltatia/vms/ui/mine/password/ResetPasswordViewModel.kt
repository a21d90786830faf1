/*
 * Runs the reset-password request and publishes its progress on two streams: resetStateLiveData
 * goes from requested to success or fail, while tempPasswordLiveData carries either a temporary
 * password or an error message. The returned VMSResponse also receives the raw event.
 */
package com.jaltatia.vms.ui.mine.password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class ResetPasswordViewModel : AppEventViewModel() {
    private var tempPasswordLiveData = MutableLiveData<String>()
    private val resetStateLiveData = MutableLiveData<ResetPwdUiModel>()

    fun getResetStateLiveData(): LiveData<ResetPwdUiModel> {
        return resetStateLiveData
    }

    fun getTempPasswordLiveData(): MutableLiveData<String> {
        return tempPasswordLiveData
    }

    fun resetPassword(phone: String, securityCode: String): VMSResponse {
        val response = VMSResponse()
        // The requested state is published before the request is issued, so observers can show
        // progress at once.
        postResetState(true, false, false)
        val record = devContext.devReqFindPasswordResetPassword(phone, securityCode)
        observeAppEvent(record, TPRequestCallback { event ->
            response.postValue(event)
            if (event.param0 == 0) {
                // On success, param1 is turned into the temporary password through
                // serviceOnGetTempDevicePassword.
                tempPasswordLiveData.value = devContext.serviceOnGetTempDevicePassword(event.param1)
                postResetState(false, true, false)
            } else {
                // Only a failure whose lparam is -19 fills tempPasswordLiveData, using the error
                // message for param1; any other failure leaves its previous value.
                if (event.lparam == -19L) {
                    tempPasswordLiveData.value = appContext.getErrorMessage(event.param1)
                }
                postResetState(false, false, true)
            }
            true
        })
        return response
    }

    private fun postResetState(resetRequested: Boolean, resetSuccess: Boolean, resetFail: Boolean) {
        resetStateLiveData.value = ResetPwdUiModel(resetRequested, resetSuccess, resetFail)
    }

}
