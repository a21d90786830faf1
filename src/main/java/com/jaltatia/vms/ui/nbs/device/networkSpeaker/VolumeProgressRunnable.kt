/*
 * Sets the volume seek bar's progress to the activity view model's current volume when run.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import com.jaltatia.vms.common.VolumeSeekBar

internal class VolumeProgressRunnable(
    private val volumeSeekBar: VolumeSeekBar,
    private val activity: NBSDeviceDetailActivity
) : Runnable {
    override fun run() {
        volumeSeekBar.setProgress(activity.viewModel.getVolume())
    }
}
