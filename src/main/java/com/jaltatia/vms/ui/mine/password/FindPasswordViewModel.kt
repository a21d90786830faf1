/*
 * Runs the find-password verification requests and reports each outcome in two ways: the returned
 * VMSResponse receives the raw event, and resultLiveData receives a RegisterAccountUiModel. A
 * param0 of 0 counts as success, and any other value counts as failure.
 */
package com.jaltatia.vms.ui.mine.password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class FindPasswordViewModel : AppEventViewModel() {

    /**
     * Both request methods write here, so observers see whichever result arrived last.
     */
    private val resultLiveData = MutableLiveData<RegisterAccountUiModel>()

    /**
     * 检查验证码是否正确
     */
    fun checkVerifyCode(phone: String, verifyCode: String): VMSResponse {
        val response = VMSResponse()
        val record = devContext.devReqFindPasswordCheckVerifyCode(phone, verifyCode)
        observeAppEvent(record, TPRequestCallback { event ->
            response.postValue(event)
            // Only a failed check updates resultLiveData, carrying the event's errorMsg; a passed
            // check shows up only through the response.
            if (event.param0 != 0) {
                postResult(false, false, event.errorMsg)
            }
            return@TPRequestCallback true
        })
        return response
    }

    fun sendVerifyCode(phone: String): VMSResponse {
        val response = VMSResponse()
        val record = devContext.devReqFindPasswordSendVerifyCode(phone)
        observeAppEvent(record, TPRequestCallback { event ->
            response.postValue(event)
            if (event.param0 == 0) {
                postResult(true, false, null)
            } else {
                postResult(false, true, null)
            }
            true
        })
        return response
    }

    fun getSavedPhone(): String {
        return devContext.appConfigGetFindPwdPhoneNum()
    }

    fun getResultLiveData(): LiveData<RegisterAccountUiModel> {
        return resultLiveData
    }

    private fun postResult(sendSuccess: Boolean, sendFail: Boolean, errorMsg: String?) {
        // Assigning value rather than posting it means this must run on the main thread.
        resultLiveData.value = RegisterAccountUiModel(sendSuccess, sendFail, errorMsg)
    }

}
