/*
 * Buffers recorded audio frames in memory behind the frame-queue interface that a recorder writes
 * into. A producer first calls appendPos to get a fresh frame with a direct buffer, fills it, then
 * calls append to enqueue it. notifyConsumer then hands the event to the listener on the main
 * thread, which can read the head frame and advance past it. The frame list is a concurrent queue,
 * so producer and consumer may run on different threads, but the staged frame between appendPos
 * and append is a plain field.
 */
package com.jaltatia.vms.util

import com.jaltatia.media.common.TPAVFrameQueue
import com.jaltatia.media.jni.TPAVFrame
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AudioFrameQueue(private val frameSize: Int) : TPAVFrameQueue {
    private val frames = ConcurrentLinkedQueue<TPAVFrame>()
    var consumer: AudioFrameListener? = null
    /**
     * Holds the frame between appendPos and append; append without a prior appendPos returns false
     * and enqueues nothing.
     */
    private var pendingFrame: TPAVFrame? = null

    override fun advance(): Boolean {
        return if(frames.isEmpty()) {
            false
        } else {
            frames.poll()
            true
        }
    }

    override fun advanceAfter(tpavFrame: TPAVFrame?): Boolean {
        return false
    }

    override fun append(): Boolean {
        pendingFrame?.let {
            frames.add(it)
            pendingFrame = null
            return true
        }
        return false
    }

    override fun appendPos(maxSize: Int): TPAVFrame? {
        // maxSize is ignored: every call stages a new frame with a direct buffer of frameSize
        // bytes (1764 for NBSAudioSender) and replaces any frame still staged.
        pendingFrame = TPAVFrame(false)
        pendingFrame?.audioStream = ByteBuffer.allocateDirect(frameSize)
        return pendingFrame
    }

    override fun firstFrame(): TPAVFrame? {
        return if (frames.isEmpty()) {
            null
        } else {
            frames.peek()
        }
    }

    /**
     * The iterator is weakly consistent: it does not throw on concurrent changes and lets a reader
     * walk frames without removing them.
     */
    val frameIterator : Iterator<TPAVFrame>
        get() {
            return frames.iterator()
        }

    override fun firstReadyFrame(): TPAVFrame? {
        return firstFrame()
    }

    override fun getNativePointer(): Long {
        return 0
    }

    override fun getSize(): Int {
        // Sums each frame's buffer limit; for example, three frames whose limits are still the
        // full 1764-byte capacity give 5292.
        var size = 0
        frames.forEach {
            size += it.audioStream.limit()
        }
        return size
    }

    override fun latestConsumedFrame(): TPAVFrame? {
        return null
    }

    override fun lastReadyFrame(): TPAVFrame? {
        return if(frames.isEmpty()) {
            null
        } else {
            frames.lastOrNull()
        }
    }

    override fun notifyConsumer() {
        // consumer is read only when the posted block runs, so clearing it before then drops that
        // notification.
        GlobalScope.launch(Dispatchers.Main) {
            consumer?.onFrameAvailable()
        }
    }

    override fun notifyProducer() {
    }

    override fun numberFrames(): Int {
        return frames.size
    }

    override fun reset(): Boolean {
        frames.clear()
        return true
    }

    override fun setCondMutex(condMutexPtr: Long) {
    }

}
