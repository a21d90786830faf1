/*
 * Sends JSON POST requests through the shared OkHttp client and turns every outcome into one of
 * four response wrappers chosen by respDataType. sendPost does the blocking work and converts
 * exceptions into wrapper objects that carry numeric-string codes. The suspend and callback
 * variants run it on the IO dispatcher, and the callback variant delivers its result on the Main
 * dispatcher. getErrorMessage maps codes to texts from ErrorCodes.
 */
package com.jaltatia.vms.util.network

import android.content.Context
import com.jaltatia.vms.bean.response.ErrorCodes
import com.jaltatia.vms.bean.response.ResponseForImage
import com.jaltatia.vms.bean.response.ResponseForList
import com.jaltatia.vms.bean.response.ResponseForMap
import com.jaltatia.vms.bean.response.ResponseForObj
import com.jaltatia.vms.util.GsonUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Sent as the Content-Type of every request body built below.
 */
private val JSON_MEDIA_TYPE = "application/json;charset=utf-8".toMediaTypeOrNull()

/**
 * Serializes dataToPost with Gson into the POST body; header() replaces any earlier value under
 * the same name, and each value is sent as its toString() text.
 */
private fun <T> buildRequest(dataToPost: T, url: String, headers: Map<String, Any>?): Request {
    val data = RequestBody.create(JSON_MEDIA_TYPE, GsonUtils.toJson(dataToPost))
    val requestBuilder = Request.Builder()
        .url(url)
        .post(data)
    if (headers != null) {
        for ((key, value) in headers) {
            requestBuilder.header(key, value.toString())
        }
    }
    return requestBuilder.build()
}

// respDataType: 1 = map, 2 = list, 3 = single object, 4 = image; any other value is a single object
private fun errorResponse(e: Exception, respDataType: Int): Any {
    // Checks ConnectException before SocketException because it is a subclass of it: a refused
    // connection yields 100000, not 300000. A timeout gives 200000 and other socket failures
    // 300000. Everything else, including the IOException thrown for an HTTP 500 in sendPost, gives
    // 400000. The exception message becomes the wrapper's message, with null data.
    val resp: Any =
        when (respDataType) {
            3 -> {
                ResponseForObj(
                    if (e is ConnectException) {
                        "100000"
                    } else if (e is java.net.SocketTimeoutException) {
                        "200000"
                    } else if (e is SocketException) {
                        "300000"
                    } else {
                        "400000"
                    }, e.message, null
                )
            }
            1 -> {
                ResponseForMap(
                    if (e is ConnectException) {
                        "100000"
                    } else if (e is java.net.SocketTimeoutException) {
                        "200000"
                    } else if (e is SocketException) {
                        "300000"
                    } else {
                        "400000"
                    }, e.message, null
                )
            }
            2 -> {
                ResponseForList(
                    if (e is ConnectException) {
                        "100000"
                    } else if (e is java.net.SocketTimeoutException) {
                        "200000"
                    } else if (e is SocketException) {
                        "300000"
                    } else {
                        "400000"
                    }, e.message, null
                )
            }
            4 -> {
                ResponseForImage(
                    if (e is ConnectException) {
                        "100000"
                    } else if (e is java.net.SocketTimeoutException) {
                        "200000"
                    } else if (e is SocketException) {
                        "300000"
                    } else {
                        "400000"
                    }, e.message, null
                )
            }
            else -> {
                ResponseForObj(
                    if (e is ConnectException) {
                        "100000"
                    } else if (e is java.net.SocketTimeoutException) {
                        "200000"
                    } else if (e is SocketException) {
                        "300000"
                    } else {
                        "400000"
                    }, e.message, null
                )
            }
        }
    return resp
}

/**
 * Blocking call, so it must run off the main thread. Every Exception is caught and returned as an
 * error wrapper, whether it comes from a network failure, a non-2xx status, an empty body or a
 * null decode. Callers therefore check the wrapper's code instead of catching.
 */
fun <T> sendPost(dataToPost: T, url: String, respDataType: Int, headers: Map<String, Any>? = null): Any {
    val request: Request = buildRequest(dataToPost, url, headers)
    return try {
        val response: Response = OkHttpUtil.client.newCall(request).execute()
        if (!response.isSuccessful) {
            // Closes the unread body to release the connection before bailing out; for status 404
            // the message becomes Exception:404.
            response.close()
            throw IOException("Exception:" + response.code)
        }
        // string() reads the whole body and closes it, which releases the connection on the
        // success path.
        val resBody = response.body?.string() ?: throw IOException("ResponseBody is null.")
        if (resBody.isEmpty()) throw IOException("ResponseBody is null.")
        // A null decode result is turned into an IOException, so it ends up as a 400000 wrapper of
        // the same type.
        val resp = when (respDataType) {
            3 -> {
                GsonUtils.fromJson(resBody, ResponseForObj::class.java) ?: throw IOException(
                    "JSON Response is converted to null."
                )
            }
            1 -> {
                GsonUtils.fromJson(resBody, ResponseForMap::class.java) ?: throw IOException(
                    "JSON Response is converted to null."
                )
            }
            2 -> {
                GsonUtils.fromJson(resBody, ResponseForList::class.java) ?: throw IOException(
                    "JSON Response is converted to null."
                )
            }
            4 -> {
                GsonUtils.fromJson(resBody, ResponseForImage::class.java) ?: throw IOException(
                    "JSON Response is converted to null."
                )
            }
            else -> {
                GsonUtils.fromJson(resBody, ResponseForObj::class.java) ?: throw IOException(
                    "JSON Response is converted to null."
                )
            }
        }
        resp
    } catch (e: Exception) {
        errorResponse(e, respDataType)
    }
}

/**
 * Returns the text for errCode from ErrorCodes. It falls back to the -201000 entry when context or
 * errCode is null or the code is unknown, and to an empty string if that entry is also missing.
 */
fun getErrorMessage(context: Context?, errCode: String?): String {
    return if (context == null || errCode == null || !ErrorCodes.errorCodeHashMap.containsKey(errCode)) {
        ErrorCodes.errorCodeHashMap["-201000"] ?: ""
    } else {
        ErrorCodes.errorCodeHashMap[errCode] ?: ""
    }
}

suspend fun <T> susSendPostWithResponse(
    dataToPost: T,
    url: String,
    respDataType: Int,
    headers: Map<String, Any>? = null
): Any {
    // Moves the blocking sendPost onto the IO dispatcher, so it can be called from the main thread
    // without blocking it.
    return withContext(Dispatchers.IO) {
        val resp: Any = sendPost(dataToPost, url, respDataType, headers)
        resp
    }
}

fun <T> sendPostWithCallback(
    scope: CoroutineScope,
    dataToPost: T,
    url: String,
    respDataType: Int,
    callback: (resp: Any?) -> Unit
): Job {
    // Same as the overload below, with no extra headers.
    return sendPostWithCallback(scope, dataToPost, url, respDataType, null, callback)
}

fun <T> sendPostWithCallback(
    scope: CoroutineScope,
    dataToPost: T,
    url: String,
    respDataType: Int,
    headers: Map<String, Any>?,
    callback: (resp: Any?) -> Unit
): Job {
    // sendPost already catches Exception, so this handler only deals with other throwables
    // escaping the launched block. It reports them on the Main dispatcher as a 400000 wrapper of
    // the requested type. Cancellation is not passed to such handlers.
    val handler = CoroutineExceptionHandler { _, throwable: Throwable ->
        scope.launch(Dispatchers.Main) {
            when (respDataType) {
                3 -> {
                    callback(ResponseForObj("400000", throwable.message, null))
                }
                1 -> {
                    callback(ResponseForMap("400000", throwable.message, null))
                }
                2 -> {
                    callback(ResponseForList("400000", throwable.message, null))
                }
                4 -> {
                    callback(ResponseForImage("400000", throwable.message, null))
                }
                else -> {
                    callback(ResponseForObj("400000", throwable.message, null))
                }
            }
        }
    }
    // Runs the request on IO, then switches to Main for the callback; the returned Job lets the
    // caller cancel it.
    return scope.launch(Dispatchers.IO + handler) {
        val resp = sendPost(dataToPost, url, respDataType, headers)
        withContext(Dispatchers.Main) {
            callback(resp)
        }
    }
}
