/*
 * Listener contract for a request's start, progress, raw result bytes and error text.
 */
package com.jaltatia.vms.util.network

interface HttpCallback {
    fun onStart()
    fun onProgress(progress: Long)
    fun onResult(resultJson: okio.ByteString)
    fun onError(resultJson: String)
}
