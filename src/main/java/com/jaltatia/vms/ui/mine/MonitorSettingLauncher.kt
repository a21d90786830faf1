/*
 * Starts MonitorSettingActivity from any activity with a plain intent carrying no extras.
 */
package com.jaltatia.vms.ui.mine

import android.app.Activity
import android.content.Intent

object MonitorSettingLauncher {

    fun start(activity:Activity) {
        val intent:Intent = Intent(activity,MonitorSettingActivity::class.java)
        activity.startActivity(intent)
    }
}
