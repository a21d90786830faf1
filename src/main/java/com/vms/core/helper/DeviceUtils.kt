package com.vms.core.helper

import android.app.Activity
import app.device.helper.canMoveRegion
import app.device.helper.clearSelection
import app.device.helper.formatPercent
import app.device.helper.getDeviceStatusDrawableRes
import app.device.helper.getDeviceStatusStringRes
import app.device.helper.handleAuditionError
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.showEditNameDialog
import app.device.helper.validateNameLength
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.NetSpeakerDeviceState
import com.jaltatia.vms.common.BaseActivity

/**
 * Network speaker helpers of the device list, detail and batch-edit pages. Each one hands on to
 * the matching function of app.device.helper (NbsUtils.kt).
 */
object DeviceUtils {

    /** Any state other than offline counts as online, busy included. */
    @JvmStatic
    fun isOnline(deviceStatus: Int): Boolean = NetSpeakerDeviceState.OFFLINE.value != deviceStatus

    @JvmStatic
    fun isAudioSwitchOn(audioSwitch: Int): Boolean = app.device.helper.isAudioSwitchOn(audioSwitch)

    @JvmStatic
    fun isAudioOn(audioSwitch: Int): Boolean = app.device.helper.isAudioSwitchOn(audioSwitch)

    @JvmStatic
    fun getStatusTextRes(deviceStatus: Int): Int = getDeviceStatusStringRes("networkSpeaker", deviceStatus)

    @JvmStatic
    fun getStatusIconRes(deviceStatus: Int): Int = getDeviceStatusDrawableRes("networkSpeaker", deviceStatus)

    @JvmStatic
    fun formatVolume(volume: Int): String = formatPercent(volume)

    @JvmStatic
    fun resetSelection(devices: List<NBSDevice>) = clearSelection(devices)

    /** True when the device moved to targetRegionId no longer belongs to the list of currentRegionId. */
    @JvmStatic
    fun checkRegionChange(targetRegionId: String, currentRegionId: String, projectId: String): Boolean =
        canMoveRegion(targetRegionId, currentRegionId, projectId)

    /** An occupied device gets the tip dialog, any other error a toast. */
    @JvmStatic
    fun handleError(activity: BaseActivity, errorCode: String, errorMsg: String) =
        activity.handleAuditionError(errorCode, errorMsg)

    @JvmStatic
    fun showOperationError(activity: BaseActivity, errorCode: String, errorMsg: String) =
        activity.handleAuditionError(errorCode, errorMsg)

    @JvmStatic
    fun showResultDialog(activity: BaseActivity, errorCode: String, errorMsg: String) =
        activity.handleAuditionError(errorCode, errorMsg)

    @JvmStatic
    fun showConfirmDialog(activity: BaseActivity, content: String, confirmCallback: () -> Unit) =
        activity.showConfirmDeleteDialog(content, confirmCallback)

    /**
     * Rename dialog with the 31-character rule of device names; a name the checker refuses is
     * treated like an empty one.
     */
    @JvmStatic
    fun showRenameDialog(
        activity: Activity,
        deviceName: String,
        checker: (String) -> Boolean,
        listener: (Boolean, String) -> Unit
    ) {
        (activity as BaseActivity).showEditNameDialog(deviceName, 31, { input, maxLen ->
            if (checker(input)) validateNameLength(input, maxLen) else validateNameLength("", maxLen)
        }, listener)
    }
}
