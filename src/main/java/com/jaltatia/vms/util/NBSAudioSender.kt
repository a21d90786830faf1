/*
 * Records 44100 Hz 16-bit PCM into an AudioFrameQueue and sends it to a server over a WebSocket in
 * two ways. In live mode, setSending(true) installs a queue consumer that sends and removes each
 * frame as it arrives. With setSending(false), frames only accumulate, and startOrSend later
 * replays the whole buffer without removing it, then closes the socket. While the socket is not
 * yet connected, the connected and pending flags remember which mode to start, and the listener's
 * onStart acts on them once the connection is up.
 */
package com.jaltatia.vms.util

import android.media.AudioFormat
import com.jaltatia.media.jni.TPAVFrame
import com.jaltatia.vms.util.network.HttpCallback
import com.jaltatia.vms.util.network.WebSocketClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.util.audio.AudioRecorder as TPAudioRecorder
import okio.ByteString
import okio.ByteString.Companion.toByteString

class NBSAudioSender(private var serverIp : String = "",  private var port : Int = 0, private var token: String = "") {
    /**
     * Created lazily by getRecorder and dropped by stop and release, so the next start builds a
     * new one.
     */
    private var recorder: TPAudioRecorder?=null
    val frameQueue : AudioFrameQueue = AudioFrameQueue(getFrameSize())
    private var sendJob: Job? = null
     var callback: AudioSenderCallback ?= null;
    private var lastStartTime : Long = 0;
    private val socket = WebSocketClient()
    private var connected = false
    private var pending = false

    val bufferedSize : Int
        get() {
            return frameQueue.size
        }

    private val socketListener : HttpCallback = object : HttpCallback{
        override fun onStart() {
            callback?.onConnected();
            // The live flag is checked first, so it takes precedence over a pending replay.
            if(connected) {
                setSending(true)
                connected = false
            } else if(pending) {
                sendAudioData();
                pending = false
            }
        }

        override fun onProgress(progress: Long) {
            // A progress value equal to the timestamp passed to connect counts as failure of that
            // attempt: both flags are cleared and onError is reported.
            if(lastStartTime == progress) {
                connected = false
                pending = false
                callback?.onError()
            }
        }

        override fun onResult(bytes: ByteString) {
        }

        override fun onError(text: String) { }
    }

    private fun getFrameSize(): Int {
        // 44100 Hz * 2 bytes * 20 ms
        return 1764
    }

    fun getRecorder() : TPAudioRecorder{
        if (recorder == null) {
            recorder = TPAudioRecorder.newInstance(frameQueue, 44100, 1, AudioFormat.ENCODING_PCM_16BIT)
        }
        return recorder!!
    }

    private fun sendAudioData() {
        // Frames are read, not polled, so the buffer stays intact for another replay until
        // stop(true) resets it; delay(1) also gives cancellation a point at which to end the loop.
        sendJob = GlobalScope.launch (Dispatchers.IO) {
            val iterator: Iterator<TPAVFrame> = frameQueue.frameIterator
            while (iterator.hasNext()) {
                val frame = iterator.next()
                socket.sendBinary(frame.audioStream.toByteString())
                frame.audioStream.flip()
                delay(1)
            }
        }
        // Runs on normal completion and on cancellation alike; onSendFinished is posted to the
        // main thread.
        sendJob?.invokeOnCompletion {
            sendJob = null
            socket.close()
            GlobalScope.launch(Dispatchers.Main) {
                callback?.onSendFinished()
            }
        }
    }

    /**
     * If the socket is down, pending makes onStart begin the replay once it connects.
     */
    fun startOrSend() {
        if (socket.isConnected()) {
            sendAudioData()
        } else {
            pending = true
            connect()
        }
    }

    fun release() {
        callback = null
        recorder?.release()
        recorder = null
        sendJob?.cancel()
        sendJob = null
        socket.close()
    }

    fun setServer(serverIp: String, port: Int, token: String) {
        this.serverIp = serverIp;
        this.port = port;
        this.token = token;
        socket.close()
    }

    fun connect() {
        socket.listener = socketListener
        val url = "wss://$serverIp:$port/ws/audioSample?token=$token"
        // The timestamp tags this attempt, and onProgress compares incoming values against it.
        lastStartTime = System.currentTimeMillis()
        socket.connect(url, lastStartTime);
    }

    /**
     * With closeWebSocket false, the buffered frames and the socket are kept, so a later
     * startOrSend can still replay them.
     */
    fun stop(closeWebSocket: Boolean) {
        recorder?.release()
        recorder = null
        connected = false
        pending = false
        if (closeWebSocket) {
            frameQueue.reset()
            socket.close()
        }
    }

    fun setSending(enable: Boolean) {
        if (enable) {
            if (socket.isConnected()) {
                callback?.onSendStarted()
                // Each notification sends the head frame and then advances past it, so live frames
                // go out once and are not kept for replay.
                frameQueue.consumer = object : AudioFrameListener {
                    override fun onFrameAvailable() {
                        val frame = frameQueue.firstFrame()
                        if (frame != null) {
                            socket.sendBinary(frame.audioStream.toByteString())
                        }
                        frameQueue.advance()
                    }
                }
            } else {
                // Recording waits here: onStart calls setSending(true) again once the socket is
                // up.
                connected = true
                connect()
                return
            }
        } else {
            frameQueue.consumer = null
        }
        // Reached for both true and false, so disabling live sending still records into the
        // buffer.
        getRecorder().start()
    }
}
