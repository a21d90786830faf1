package com.jaltatia.vms.ui.add.success.device

import com.jaltatia.vms.R
import com.jaltatia.vms.bean.DeviceBean
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.util.VmsUtils

class DeviceAddSuccessViewModel : NBSAddSuccessViewModelBase() {
    private var device: DeviceBean? = null

    override fun loadDevice() {
        device = mAppContext.getDevContext().devGetDeviceBeanById(deviceId)
        // A cached bean counts as success at once, without a request.
        if (device != null) {
            mutableErrorCode.value = 0
        } else {
            // Not cached yet: request details and re-read the bean only when param0 is 0. The code
            // is published either way, so observers also see failure codes.
            observeAppEvent(mAppContext.getDevContext().devReqGetDeviceDetails(deviceId),
                    object : TPRequestCallback {
                        override fun onEvent(event: VMSAppEvent): Boolean {
                            if (event.param0 == 0) {
                                device = mAppContext.getDevContext().devGetDeviceBeanById(deviceId)
                            }
                            mutableErrorCode.value = event.param0
                            return true
                        }
                    })
        }
    }

    override fun getDeviceModel(): String {
        // Empty until the device is loaded, and stays empty if loading failed.
        return device?.model ?: ""
    }

    override fun getHint(): String {
        return device?.qrCode ?: ""
    }

    override fun getDeviceTypeCode(): Int {
        return device?.type ?: -1
    }

    override fun loadRegion() {
        projectId = VmsUtils.getCurrentProjectId()
        moveRegionID = VmsUtils.getCurrentRegionId()
        regionName = VmsUtils.getRegionName(moveRegionID)
        projectName = VmsUtils.getProjectRegionName(projectId)
    }

    override fun getTypeTitleRes(): Int {
        return R.string.device_add_success_default_device_name
    }

    override fun moveDeviceToRegion() {
        // With no device id there is nothing to move, so report 0 without a request.
        if (deviceId.isEmpty()) {
            mutableResultCode.value = 0
            return
        }
        observeAppEvent(mAppContext.moveDeviceToProjectAndRegion(projectId, moveRegionID, deviceId), object : TPRequestCallback {
            override fun onEvent(event: VMSAppEvent): Boolean {
                mutableResultCode.value = event.param0
                return true
            }
        })
    }
}
