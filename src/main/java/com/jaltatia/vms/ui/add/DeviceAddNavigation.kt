/*
 * Opens the success screen after a device is added: the cloud-tip activity when the shared add
 * target is Vms, and the success package's start function otherwise.
 */
package com.jaltatia.vms.ui.add

import android.app.Activity

import com.jaltatia.vms.ui.add.success.DeviceAddSuccessCloudTipActivity
import com.jaltatia.vms.ui.add.success.start

fun openDeviceAddSuccess(activity: Activity, deviceID: String, type: Int) {
    if (DeviceAddManager.instance.state == AddTargetPlatform.Vms) {
        DeviceAddSuccessCloudTipActivity.start(activity, deviceID, type)
    } else {
        start(activity, deviceID, type)
    }
}
