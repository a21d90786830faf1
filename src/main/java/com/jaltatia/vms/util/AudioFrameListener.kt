/*
 * Callback run when a new audio frame is ready; AudioFrameQueue invokes it on the main thread.
 */
package com.jaltatia.vms.util

interface AudioFrameListener {
    fun onFrameAvailable()
}
