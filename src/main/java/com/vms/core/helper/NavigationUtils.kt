package com.vms.core.helper

import android.app.Activity
import app.device.helper.openNbsDeviceDetail
import app.device.helper.openNbsDeviceSettings
import app.device.helper.openRegionSelect
import app.device.helper.openSpeakerBatchEdit

/** Page routes of the network speaker pages; each opens the page through app.device.helper (NbsNavigator.kt). */
object NavigationUtils {

    /** The batch edit page of the speakers in a region. */
    @JvmStatic
    fun startDeviceManage(activity: Activity, projectId: String, regionId: String) =
        openSpeakerBatchEdit(activity, projectId, regionId)

    @JvmStatic
    fun startDeviceDetail(activity: Activity, projectId: String, regionId: String, deviceId: String) =
        openNbsDeviceDetail(activity, projectId, regionId, deviceId)

    @JvmStatic
    fun startNBSDeviceSetting(activity: Activity, projectId: String, regionId: String, deviceId: String) =
        openNbsDeviceSettings(activity, projectId, regionId, deviceId)

    /** The region picker, to move a device to another group. */
    @JvmStatic
    fun startSelectGroup(activity: Activity, projectId: String, regionId: String) =
        openRegionSelect(activity, projectId, regionId)
}
