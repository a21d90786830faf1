/*
 * Holds the device, password and mode for onboarding and chains native requests through
 * observeAppEvent. activateDevice posts its result to the returned VMSResponse. On success (param0
 * 0), it calls addDevice directly when logged into the public cloud, and otherwise calls
 * sendOnboardRequest, which calls addDevice when its own request succeeds. Results reach observers
 * through stepState: 1 after a successful add, with deviceId set, and 2 after a failed add or
 * onboard request. A failed activation sets no step. Every callback returns true.
 */
package com.jaltatia.vms.ui.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.DeviceBeanFromOnvif
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.core.VMSResponse
import com.jaltatia.vms.util.VmsUtils

class OnboardingViewModel : AppEventViewModel() {
    /**
     * A placeholder built with empty strings and ONVIF_PORT; it must be replaced with the real
     * device before activateDevice runs.
     */
    var deviceBean = DeviceBeanFromOnvif("", "", -1L, 0, ONVIF_PORT, 0)
    var password: String = ""
    var deviceId: String = ""
    var addMode: DeviceAddMode = DeviceAddMode.Auto
    /**
     * successState starts false; stepState has no initial value, so observers get nothing until
     * setStep runs.
     */
    private val successState = MutableLiveData<Boolean>(false)
    private val stepState = MutableLiveData<Int>()

    fun getSuccessState(): LiveData<Boolean> = successState
    fun getStep(): LiveData<Int> = stepState

    fun setSuccessState(success: Boolean) {
        // Uses LiveData setValue, so callers must be on the main thread.
        successState.value = success
    }

    fun setStep(step: Int) {
        stepState.value = step
    }

    fun isNbsLoggedIn(): Boolean {
        return appContext.isNBSSubSystemLogin()
    }

    fun activateDevice(): VMSResponse {
        val res = VMSResponse()
        // Device type 0 sends an empty custom ID; every other type sends the fixed string.
        val customID: String = if (deviceBean.type == 0) {
            ""
        } else {
            "YOUR_CUSTOM_ID"
        }
        observeAppEvent(
            appContext.setPasswordByActivateDevice(
                deviceBean.ip,
                deviceBean.port,
                "admin",
                customID,
                password, deviceBean.type
            ),
            object : TPRequestCallback {
                override fun onEvent(event: VMSAppEvent): Boolean {
                    // The event is posted whatever the result; later steps run only when param0 is
                    // 0.
                    res.postValue(event)
                    if (event.param0 == 0) {
                        val port =
                            DeviceAddEntranceActivity.instance?.getPort() ?: ONVIF_PORT
                        if (appContext.isPublicCloudLogin()) {
                            addDevice(port)
                        } else {
                            sendOnboardRequest(port)
                        }
                    }

                    return true
                }

            })
        return res
    }

    fun addDevice(port: Int) {
        observeAppEvent(
            appContext.devReqAddDevice(
                VmsUtils.getCurrentProjectId(),
                VmsUtils.getRegionIdByMode(deviceBean.type),
                deviceBean.ip,
                port,
                "admin",
                password, deviceBean.type
            ),
            object : TPRequestCallback {
                override fun onEvent(it: VMSAppEvent): Boolean {
                    if (it.param0 == 0) {
                        // The ID is decoded from the event buffer with Kotlin's default UTF-8.
                        deviceId = String(it.buffer)
                        setStep(1)
                    } else {
                        setStep(2)
                    }
                    return true
                }
            }
        )
    }

    /**
     * Sends the server address and port from VmsUtils to the device. On success it adds the device
     * on the same port; on failure it sets step 2.
     */
    fun sendOnboardRequest(port: Int) {
        val appCtx = appContext
        observeAppEvent(
            appCtx.onboardReqSendServerToDevice(
                true,
                VmsUtils.getServerIp(VMSApplication.instance),
                VmsUtils.getServerPort(VMSApplication.instance),
                deviceBean.ip,
                port,
                "ACME-NET",
                "admin",
                password,
                deviceBean.type,
                1
            ),
            object : TPRequestCallback {
                override fun onEvent(event: VMSAppEvent): Boolean {
                    if (event.param0 == 0) {
                        addDevice(port)
                    } else {
                        setStep(2)
                    }
                    return true
                }
            }
        )
    }

    companion object {
        private const val ONVIF_PORT = 80
    }
}
