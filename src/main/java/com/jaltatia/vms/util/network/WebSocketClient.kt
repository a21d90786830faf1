/*
 * Wraps an OkHttp web socket that sends binary frames and passes server events to an HttpCallback
 * on the main thread. connect builds a client with a 25-second connect timeout and stores the
 * socket only once onOpen fires, so before that sendBinary does nothing and isConnected returns
 * false. Every access to the stored socket holds the instance lock. Closing, closed and failure
 * events clear the socket, and close also drops the listener so later events reach no one.
 */
package com.jaltatia.vms.util.network

import com.jaltatia.foundation.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.concurrent.TimeUnit

class WebSocketClient {
    private var webSocket: WebSocket? = null
    private val tag = WebSocketClient::class.java.simpleName
    var listener: HttpCallback? = null
    /**
     * Normal-closure status code, used for every close this class starts.
     */
    private val closeCode = 1000
    private val connectTimeout = 25L

    /**
     * progress plays no part in connecting; it is only passed back through onProgress when the
     * connection fails.
     */
    fun connect(wsUrl: String, progress: Long) {
        val builder = OkHttpClient.Builder().apply {
            this.connectTimeout(connectTimeout, TimeUnit.SECONDS)
        }
        val client = builder.build()
        val request = Request.Builder().apply {
            this.url(wsUrl)
        }.build()

        client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                // Locks the outer instance rather than the anonymous listener, so this matches the
                // @Synchronized methods.
                synchronized(this@WebSocketClient) {
                    this@WebSocketClient.webSocket = webSocket
                }
                // OkHttp calls these methods on its own thread, so each event is posted to the
                // main dispatcher. The listener is read only when the event runs there, which
                // means a close() in between makes it skip.
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onStart()
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                Logger.log(tag, "onClosing, code:$code, reason:$reason")
                synchronized(this@WebSocketClient) {
                    // Answers the peer's close with a normal closure, then forgets the socket.
                    this@WebSocketClient.webSocket?.close(closeCode, null)
                    this@WebSocketClient.webSocket = null
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                GlobalScope.launch(Dispatchers.Main) {
                    // Text frames are passed to onError, while binary frames go to onResult.
                    listener?.onError(text)
                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onResult(bytes)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                Logger.log(tag, "onClosed, code:$code, reason:$reason")
                synchronized(this@WebSocketClient) {
                    this@WebSocketClient.webSocket = null
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                Logger.log(tag, "onFailure")
                synchronized(this@WebSocketClient) {
                    this@WebSocketClient.webSocket = null
                }
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onProgress(progress)
                }
            }
        })
    }

    @Synchronized
    fun sendBinary(byteString: ByteString) {
        Logger.log(tag, "sendBinary len:${byteString.size}")
        // When the socket is not open, the frame is dropped without any signal to the caller.
        webSocket?.send(byteString)
    }

    @Synchronized
    fun close() {
        webSocket?.close(closeCode, null)
        listener = null
        webSocket = null
    }

    @Synchronized
    fun isConnected() = webSocket != null
}
