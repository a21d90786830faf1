package app.nbs.core.util

import android.app.Activity
import app.device.helper.getRegionOriginName
import app.device.helper.openNbsDeviceList
import app.device.helper.openRegionSelect
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.showEditNameDialog as showNbsEditNameDialog
import com.jaltatia.vms.bean.NetSpeakerDeviceState
import com.jaltatia.vms.common.BaseActivity

/**
 * Helpers of the speaker settings page; each hands on to app.device.helper (NbsUtils.kt,
 * NbsNavigator.kt).
 */

/** Only an online speaker can be renamed or moved. */
fun isDeviceEditable(deviceStatus: Int): Boolean = NetSpeakerDeviceState.OFFLINE.value != deviceStatus

fun getRegionName(regionId: String): String = getRegionOriginName(regionId)

/** Back to the device list of the region the device was in. */
fun navigateAfterDeviceDeleted(activity: Activity, regionId: String, projectId: String) =
    openNbsDeviceList(activity, projectId, regionId)

fun showConfirmDialog(activity: BaseActivity, message: String, confirmCallback: () -> Unit) =
    activity.showConfirmDeleteDialog(message, confirmCallback)

/** Rename dialog with the 31-character limit of device names. */
fun showEditNameDialog(
    activity: BaseActivity,
    deviceName: String,
    checker: (String, Int) -> Pair<Boolean, String>,
    listener: (Boolean, String) -> Unit
) {
    activity.showNbsEditNameDialog(deviceName, 31, checker, listener)
}

fun startRegionSelectActivity(activity: Activity, regionId: String, projectId: String) =
    openRegionSelect(activity, projectId, regionId)
