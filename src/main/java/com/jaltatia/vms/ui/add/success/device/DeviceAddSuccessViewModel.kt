/*
 * Provides a device's model, QR hint and type to the shared add-success screen logic. The device
 * comes from the device context cache or, on a miss, from a details request after which the cache
 * is read again. Load and move outcomes are published through mutableErrorCode and
 * mutableResultCode, with 0 meaning success. loadRegion fills the project and region ids that
 * moveDeviceToRegion sends, so it must run first.
 */
package com.jaltatia.vms.ui.add.success.device

import com.jaltatia.vms.R
import com.jaltatia.vms.bean.DeviceBean
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.util.VmsUtils

class DeviceAddSuccessViewModel : NBSAddSuccessViewModelBase() {
    private var device: DeviceBean? = null

    override fun loadDevice() {
        device = appContext.getDevContext().devGetDeviceBeanById(deviceId)
        if (device != null) {
            mutableErrorCode.value = 0
        } else {
            // On a cache miss the callback re-reads the cache only when the code is 0 but
            // publishes any code, so a failure leaves device null and the getters fall back.
            observeAppEvent(appContext.getDevContext().devReqGetDeviceDetails(deviceId),
                    object : TPRequestCallback {
                        override fun onEvent(event: VMSAppEvent): Boolean {
                            if (event.param0 == 0) {
                                device = appContext.getDevContext().devGetDeviceBeanById(deviceId)
                            }
                            mutableErrorCode.value = event.param0
                            return true
                        }
                    })
        }
    }

    override val deviceModel: String get() {
        return device?.model ?: ""
    }

    override fun getHint(): String {
        return device?.qrCode ?: ""
    }

    override val deviceTypeCode: Int get() {
        // Reports -1 while no device has loaded.
        return device?.type ?: -1
    }

    override fun loadRegion() {
        projectId = VmsUtils.getCurrentProjectId()
        regionId = VmsUtils.getCurrentRegionId()
        regionName = VmsUtils.getRegionName(regionId)
        projectName = VmsUtils.getProjectRegionName(projectId)
    }

    override val typeTitleRes: Int get() {
        return R.string.device_add_success_default_device_name
    }

    override fun moveDeviceToRegion() {
        // With no device id nothing can be moved, so 0 is reported at once and no request is sent.
        if (deviceId.isEmpty()) {
            mutableResultCode.value = 0
            return
        }
        observeAppEvent(appContext.moveDeviceToProjectAndRegion(projectId, regionId, deviceId), object : TPRequestCallback {
            override fun onEvent(event: VMSAppEvent): Boolean {
                mutableResultCode.value = event.param0
                return true
            }
        })
    }
}
