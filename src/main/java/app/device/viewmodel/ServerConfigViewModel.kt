package app.device.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.helper.ProjectSelection
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.core.TPRequestCallback
import com.jaltatia.vms.producer.BaseAddDeviceProducer

/**
 * Prepares adding a NBS device: fetches the access servers a new device is bound to, and the
 * regions of the selected project it can be placed in.
 */
class ServerConfigViewModel : AppEventViewModel() {

    private val serverConfigData = MutableLiveData<Triple<Boolean, String, Int>>()

    /**
     * (success, error text on failure, device type asked for: 1 network speaker, 2 pager).
     */
    val serverConfigState: LiveData<Triple<Boolean, String, Int>>
        get() = serverConfigData

    /**
     * On success the servers are handed to the add-device producer, where the add flow reads
     * them.
     */
    fun requestServerList(deviceType: Int) {
        observeAppEvent(appContext.reqServerListConfig(), TPRequestCallback { event ->
            if (event.param0 == 0) {
                appContext.serverListConfig?.let { config ->
                    BaseAddDeviceProducer.getInstance().setServerBeen(config.getIP(), config.getLocalServerIp(),
                        config.getRemoteServerIp(), config.getLocalServerPort(), config.getRemoteServerPort())
                }
                serverConfigData.value = Triple(true, "", deviceType)
            } else {
                serverConfigData.value = Triple(false, event.errorMsg ?: "", deviceType)
            }
            true
        })
    }

    /**
     * Loads the region tree of the selected project into the device context. The request reports
     * progress more than once; param1 16 marks the end, as does any failure.
     */
    fun loadNbsRegionList() {
        val projectId = ProjectSelection.projectId
        if (projectId.isEmpty()) {
            return
        }
        observeAppEvent(devContext.reqLoadRegionListForDeviceAdd(projectId), TPRequestCallback { event ->
            event.param0 != 0 || event.param1 == 16
        })
    }
}
