/*
 * Turns a tap on the operate dialog's audition row into an audition card. It hides the operate
 * options, shows the card, and wires its start and stop events to the owning list activity's view
 * model and dialog.
 */
package com.jaltatia.vms.ui.nbs.device

import android.view.View
import android.widget.LinearLayout
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.common.BaseActivity

internal class AuditionClickListener(
    private val view: View,
    private val activity: NBSDeviceListActivity,
    private val baseActivity: BaseActivity,
    device: NBSDevice,
    private val deviceId: Long
) : View.OnClickListener {
    override fun onClick(v: View) {
        view.findViewById<LinearLayout>(R.id.layout_device_operate).visibility = View.GONE
        view.findViewById<DeviceAuditionCard>(R.id.layout_audition).apply {
            visibility = View.VISIBLE
            setListener(object : DeviceAuditionCard.AuditionListener {
                override fun onStartAudition() {
                    // Starting an audition shows progress and requests it for this one device id;
                    // the activity's audition-result observer takes it from there.
                    baseActivity.showProgress("")
                    activity.viewModel.startAudition(listOf(deviceId))
                }

                override fun onStopAudition() {
                    activity.dialog?.dismiss()
                }
            })
        }
    }
}
