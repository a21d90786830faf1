/*
 * Opens NBSAddSuccessActivity for a device, passing its id and list type as the "device_id" and
 * "list_type" extras.
 */
package com.jaltatia.vms.ui.add.success

import android.app.Activity
import android.content.Intent

fun start(activity: Activity, deviceID:String, listType: Int){
    val intent= Intent(activity, NBSAddSuccessActivity::class.java)
    intent.putExtra("device_id", deviceID)
    intent.putExtra("list_type", listType)
    activity.startActivity(intent)
}
