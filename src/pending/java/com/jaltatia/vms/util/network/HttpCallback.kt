package com.jaltatia.vms.util.network

/**
 * Request lifecycle callbacks: start, progress count, parsed result, or error text.
 */
interface HttpCallback {
    fun onStart()
    fun onProgress(progress: Long)
    fun onResult(resultJson: h.f_2)
    fun onError(resultJson: String)
}
