package com.vms.core.helper

import app.device.helper.NetworkSpeakerCache
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.NetworkSpeakerDevice

/**
 * Keeps the cached speakers in step with operations made on the list page: a device moved to
 * another region, and the device whose request the user started last.
 */
class NBSDeviceSoundSourceManager private constructor() {

    /** The device id of the last request the user started from the list. */
    var initiativeDeviceId: String = ""
        private set

    /** The device leaves its old region in the cache and joins newRegionId. */
    fun unbindDevice(device: NBSDevice, newRegionId: String) {
        if (device is NetworkSpeakerDevice) {
            NetworkSpeakerCache.getValue().moveToRegion(device, newRegionId)
        }
    }

    fun setInitiativeRequest(deviceId: String) {
        initiativeDeviceId = deviceId
    }

    companion object {
        private val instance = NBSDeviceSoundSourceManager()

        @JvmStatic
        fun getInstance(): NBSDeviceSoundSourceManager = instance
    }
}
