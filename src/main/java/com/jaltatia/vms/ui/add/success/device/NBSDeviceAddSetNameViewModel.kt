/*
 * Backs the naming step for network speakers and pagers, taking the device from DeviceAddManager
 * instead of loading it. reqModifyDeviceName sends the rename off the main thread. After a
 * successful rename it updates the matching device cache, then posts the server's result string
 * through the inherited string LiveData. deviceItems lists devices from the same cache for the
 * device's type, and getDeviceTypeName returns a readable type label.
 */
package com.jaltatia.vms.ui.add.success.device

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.device.helper.NbsNetworkManage
import app.device.helper.NetworkSpeakerCache
import app.device.helper.PagerDeviceCache
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.ui.add.DeviceAddManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NBSDeviceAddSetNameViewModel : StringStateViewModel() {
    var projectId: String = ""
    var regionId: String = ""

    /**
     * This getter is evaluated on every access, so it always returns whatever device
     * DeviceAddManager holds at that moment.
     */
    private val currentDevice: NBSDevice
        get() = DeviceAddManager.instance.nbsDevice

    // The device is already known from the add flow; nothing is loaded here.
    override fun loadDevice() {}

    fun reqModifyDeviceName(name: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val result = NbsNetworkManage.modifyDeviceNameSync(deviceId, name)
            // LiveData.setValue must run on the main thread, so the code switches back after the
            // blocking network call.
            withContext(Dispatchers.Main) {
                // The caches are renamed only when the server returns "0", but the raw result
                // string is posted in both cases.
                if (result == "0") {
                    if (currentDevice.deviceType == "networkSpeaker") {
                        NetworkSpeakerCache.instance.renameDevice(
                            deviceId,
                            name
                        )
                    } else if (currentDevice.deviceType == "Pager") {
                        PagerDeviceCache.instance.renameDevice(
                            deviceId,
                            name
                        )
                    }
                }
                mutableStringLiveData.setValue(result)
            }
        }
    }

    /**
     * The list is rebuilt on each read and is empty for any device type other than these two. Each
     * item pairs the cached device id, converted to text, with its name.
     */
    val deviceItems: ArrayList<SelectableItem?>
        get() {
            val result = ArrayList<SelectableItem?>()
            if (currentDevice.deviceType == "networkSpeaker") {
                val devices = NetworkSpeakerCache.instance.getNBSDeviceList("0")
                for (device in devices) {
                    result.add(SelectableItem(device.devId.toString(), device.deviceName))
                }
            } else if (currentDevice.deviceType == "Pager") {
                val pagerDevices = PagerDeviceCache.instance.getNBSDeviceList("0")
                for (pagerDevice in pagerDevices) {
                    result.add(SelectableItem(pagerDevice.devId.toString(), pagerDevice.deviceName))
                }
            }
            return result
        }

    /**
     * Any type other than "networkSpeaker", including an unknown one, gets the pager name.
     */
    fun getDeviceTypeName(context: Context): String {
        val nameRes: String
        if (currentDevice.deviceType == "networkSpeaker") {
            nameRes = context.getString(R.string.device_add_type_network_speaker)
        } else {
            nameRes = context.getString(R.string.device_add_pager_name)
        }
        return nameRes
    }

}
