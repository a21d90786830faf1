/*
 * Supplies the data behind the NBS add-success screen. loadDevice looks the device up by deviceId
 * and stores the result locally and in DeviceAddManager. loadRegion fills in project and region
 * from ProjectSelection, and moveDeviceToRegion moves the device and then reloads the matching
 * cache. Outcomes reach observers through the inherited error-code and result-code LiveData. Both
 * loaders write projectId/regionId, and moveDeviceToRegion reads whatever values those fields hold
 * at the time of the call.
 */
package com.jaltatia.vms.ui.add.success.device

import androidx.lifecycle.viewModelScope
import app.device.helper.NbsNetworkManage
import app.device.helper.getRegionOriginName
import app.device.helper.getRootRegions
import app.device.helper.NetworkSpeakerCache
import app.device.helper.PagerDeviceCache
import app.device.helper.ProjectSelection
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.GetDeviceInfoByMacBean
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.response.ResponseForMap
import com.jaltatia.vms.ui.add.AddTargetPlatform
import com.jaltatia.vms.ui.add.DeviceAddManager
import com.jaltatia.vms.util.decodeToUTF8
import com.jaltatia.vms.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NBSDeviceAddSuccessViewModel : NBSAddSuccessViewModelBase() {
    /**
     * Stays null until loadDevice succeeds. While it is null, the type code is -1, the model is
     * empty, and moveDeviceToRegion takes the project-only branch.
     */
    private var device: NBSDevice? = null

    override val typeTitleRes: Int
        get() = if (DeviceAddManager.instance.state == AddTargetPlatform.NetworkSpeaker) {
            R.string.device_add_type_network_speaker
        } else {
            R.string.device_add_type_pager_microphone
        }

    override val deviceModel: String
        get() = device?.deviceModel ?: ""

    override val deviceTypeCode: Int
        get() = when (device?.deviceType) {
            "networkSpeaker" -> 7
            "Pager" -> 8
            else -> -1
        }

    override fun getHint(): String {
        return ""
    }

    override fun loadDevice() {
        NbsNetworkManage.getDeviceInfoByMac(
            viewModelScope,
            deviceId
        ) { res: ResponseForMap? ->
            val response = res ?: return@getDeviceInfoByMac
            if (response.error_code == "0") {
                // The generic result map is serialised back to JSON and then parsed into the typed
                // bean.
                val bean: GetDeviceInfoByMacBean? = GsonUtils.fromJson(
                    GsonUtils.toJson(response.result),
                    GetDeviceInfoByMacBean::class.java
                )
                if (bean != null) {
                    device = NBSDevice()
                    device?.devId = bean.devId.toLong()
                    device!!.deviceName = bean.deviceName.decodeToUTF8()
                    device?.deviceModel = bean.deviceModel
                    device?.deviceCatagory = bean.deviceCatagory
                    device?.deviceType = bean.deviceType
                    device?.ethernet = bean.ethernet
                    device?.ip = bean.ip
                    device?.projectId = bean.projectId
                    device?.regionId = bean.regionId

                    // deviceId is replaced with the server's devId, so later calls such as
                    // moveDeviceToRegion and onNextStep use this value.
                    deviceId = bean.devId

                    // The device's stored region is used only when no region has been chosen yet,
                    // for example after loadRegion found no root regions; a region that was
                    // already picked is kept.
                    if (regionId.isEmpty()) {
                        regionId = bean.regionId
                        regionName = getRegionOriginName(regionId)
                    }
                    device?.let { DeviceAddManager.instance.nbsDevice = it }
                }
            }
            // An error code is posted for every non-null response, whether or not parsing produced
            // a device.
            mutableErrorCode.setValue(response.error_code.toInt())
        }
    }

    override fun loadRegion() {
        projectId = ProjectSelection.projectId
        regionId = ProjectSelection.regionId
        regionName = ProjectSelection.regionName
        // If ProjectSelection has no region, the first root region of the project is used instead;
        // if the project has no root regions, regionId stays empty.
        if (regionId.isEmpty()) {
            val roots = getRootRegions(projectId)
            if (!roots.isEmpty()) {
                val firstRoot = roots[0]
                regionId = firstRoot.id
                regionName = firstRoot.originName
            }
        }
        projectName = ProjectSelection.projectName
    }

    override fun moveDeviceToRegion() {
        // Without a device id, no request is sent and 0 is posted immediately.
        if (deviceId.isEmpty()) {
            mutableResultCode.setValue(0)
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            val result: String
            // A network speaker is moved to both the project and the region. Any other type, or a
            // null device, is moved to the project only, and its pager cache is reloaded with
            // region "0".
            if (device?.deviceType == "networkSpeaker") {
                result = NbsNetworkManage.moveDeviceToProjectAndRegion(
                    deviceId, projectId, regionId
                )
                // Both cache reloads are started with callbacks that ignore their results.
                NetworkSpeakerCache.instance.loadDeviceList(projectId, regionId) { _, _ -> }
            } else {
                result = NbsNetworkManage.moveDeviceToProject(deviceId, projectId)
                PagerDeviceCache.instance.loadDeviceList(projectId, "0") { _, _ -> }
            }
            withContext(Dispatchers.Main) {
                mutableResultCode.setValue(result.toInt())
            }
        }
    }
}
