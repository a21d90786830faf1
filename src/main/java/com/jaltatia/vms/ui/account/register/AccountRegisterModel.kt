/*
 * Issues an account registration request and returns a VMSResponse that later carries the outcome.
 * The event handle returned by reqRegisterUser is observed with a RegisterCallback that posts into
 * that same response.
 */
package com.jaltatia.vms.ui.account.register

import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse

class AccountRegisterModel : AppEventViewModel() {

    private class RegisterCallback(val response: VMSResponse) : TPRequestCallback {
        /**
         * Forwards every event it is given into the caller's response and always returns true.
         */
        override fun onEvent(appEvent: VMSAppEvent): Boolean {
            response.postValue(appEvent)
            return true
        }
    }

    fun registerUser(
        userName: String,
        password: String,
        realName: String,
        description: String,
        email: String?,
        phone: String?
    ): VMSResponse {
        return VMSResponse().also {
            appContext.accountContext.reqRegisterUser(
                userName, password, realName, description, email, phone
            ).also { tpEvent ->
                observeAppEvent(tpEvent, RegisterCallback(it))
            }
        }
    }

}
