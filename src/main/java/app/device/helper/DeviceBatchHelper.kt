/*
 * Applies the outcome of a batch device operation to a selection of devices. Device ids are
 * compared as strings with each failed entry's devInfoId. The ids that did not fail are used to
 * remove devices from a list and to update the audio switch and volume of the speakers in place.
 * Those updates only touch speakers that are online.
 */
package app.device.helper

import androidx.lifecycle.MutableLiveData
import com.jaltatia.vms.bean.FailOperateDevice
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.NetSpeakerAudioSwitch
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import app.device.viewmodel.NbsDeviceOperation

class DeviceBatchHelper {

    val successMessage = MutableLiveData<String>()
    val failureMessage = MutableLiveData<String>()
    val modifyResult = MutableLiveData<String>()
    val auditionMessage = MutableLiveData<String>()
    val confirmMessage = MutableLiveData<String>()
    val nameMessage = MutableLiveData<String>()

    var projectId: String = ""
    var regionId: String = ""
    /**
     * Default fail list for getSuccessDeviceIds, so it must be set before updateAudioSwitch or
     * updateVolume is called.
     */
    var failOperateDevices: MutableList<FailOperateDevice> = mutableListOf()

    /**
     * Removes in place every device whose devId string appears in the list; repeated ids in the
     * list have no extra effect.
     */
    fun removeSuccessDevices(dataSource: MutableList<out NBSDevice>, modifySuccessList: List<String>) {
        dataSource.removeAll {
            modifySuccessList.contains(it.devId.toString())
        }
    }

    // Ids of the selected devices that are not in the fail list.
    fun getSuccessDeviceIds(selectDeviceIds: List<NBSDevice>, failList: List<FailOperateDevice> = failOperateDevices): List<String> {
        // Example: devices with devId 1, 2 and 3 and one fail entry with devInfoId "2" give ["1",
        // "3"]. Each device scans the whole fail list, and an empty fail list returns every id.
        return selectDeviceIds.filter { selectDevice ->
            failList.find { it.devInfoId == selectDevice.devId.toString() } == null
        }.map { it.devId.toString() }
    }

    fun updateAudioSwitch(isChecked: Boolean, selectedList: List<NetworkSpeakerDevice>) {
        val selectedIds = getSuccessDeviceIds(selectedList)
        // Changes the given speaker objects in place, skipping those that are offline or failed.
        filterOnlineDevices(selectedList).filter { speaker ->
            selectedIds.contains(speaker.devId.toString())
        }.forEach {
            setAudioSwitch(it, isChecked)
        }
    }

    fun updateVolume(volume: Int, selectedList: MutableList<NetworkSpeakerDevice>) {
        val selectedIds = getSuccessDeviceIds(selectedList)
        filterOnlineDevices(selectedList).filter { speaker ->
            selectedIds.contains(speaker.devId.toString())
        }.forEach {
            setVolume(it, volume)
        }
    }

    fun setAudioSwitch(dev: NetworkSpeakerDevice, enable: Boolean) {
        // Stores the enum's value rather than the Boolean, so the field holds whatever value ON or
        // OFF carries.
        dev.deviceAudioSwitch = if (enable) NetSpeakerAudioSwitch.ON.value else NetSpeakerAudioSwitch.OFF.value
    }

    fun setVolume(dev: NetworkSpeakerDevice, volume: Int) {
        dev.volume = volume
    }

    fun isOnline(dev: NetworkSpeakerDevice): Boolean = !dev.isSpeakerOffline()

    fun filterOnlineDevices(selectedList: List<NetworkSpeakerDevice>) = selectedList.filter { isOnline(it) }

    companion object {
        /**
         * Ids of the selected devices that the finished batch operation did not report as failed.
         */
        @JvmStatic
        fun createOperateResult(operation: NbsDeviceOperation, selected: List<NBSDevice>): List<String> =
            DeviceBatchHelper().getSuccessDeviceIds(selected, operation.failDevices())
    }
}
