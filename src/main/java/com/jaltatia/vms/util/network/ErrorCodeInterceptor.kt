/*
 * Reads each response body as JSON without consuming it and posts an app-wide broadcast when its
 * error code field equals -82402. Bodies whose content subtype is octet-stream are passed through
 * unread, and the same response object is returned in every case, so later stages still get the
 * full body.
 */
package com.jaltatia.vms.util.network

import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.response.ResponseForObj
import com.jaltatia.vms.util.GsonUtils
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class ErrorCodeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body: ResponseBody? = response.body
        val source = body?.source()
        // Buffers the whole body in memory so the clone below sees all of it, not just the bytes
        // that had arrived so far.
        source?.request(Long.MAX_VALUE)
        var charset = Utf8Charset.utf8
        val contentType = body?.contentType()
        if (contentType?.subtype == "octet-stream") {
            return response
        } else {
            contentType?.charset(charset)?.let { charset = it }
            // Reading a clone leaves the original buffer intact for whoever reads the response
            // next.
            val bufferStream = source?.buffer()?.clone()?.readString(charset)
            val resp: ResponseForObj = GsonUtils.fromJson(
                bufferStream ?: "",
                ResponseForObj::class.java
            )
            // The server reports error code -82402: notify the app through a broadcast event
            if (resp.error_code == "-82402") {
                VMSApplication.instance.appContext.postAppBroadcastEvent(0, 1, 0, 0, null)
            }
        }

        return response
    }

}
