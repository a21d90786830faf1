/*
 * Restores an audition card's start state when run, after a delay.
 */
package com.jaltatia.vms.ui.nbs.device

import android.view.View
import com.jaltatia.vms.R

internal class AuditionRunnable(private val view: View) : Runnable {
    override fun run() {
        view.findViewById<DeviceAuditionCard>(R.id.layout_audition).showStartState()
    }
}
