package app.nbs.core.util

import app.device.helper.NetworkSpeakerCache
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.NetworkSpeakerDevice

/** Updates the shared speaker cache after a change made on the settings page. */
class DeviceManager private constructor() {

    /** The device moves to regionId in the cache, so other pages list it there. */
    fun updateDeviceRegion(device: NBSDevice, regionId: String) {
        if (device is NetworkSpeakerDevice) {
            NetworkSpeakerCache.getValue().moveToRegion(device, regionId)
        }
    }

    companion object {
        @JvmStatic
        val instance = DeviceManager()
    }
}
