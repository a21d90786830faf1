// Stand-in for com.jaltatia.media.jni.JNITPAVFrameQueue of the maker's media kit: the Java side of
// a frame queue that the native SDK owns and hands out by pointer. Here the queue lives in Java,
// kept in TPNativeHeap under that pointer, so every wrapper made from one pointer shares its frames.
package com.jaltatia.media.jni;

import com.jaltatia.applibs.util.TPNativeHeap;
import com.jaltatia.media.common.TPAVFrameQueue;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Iterator;

public class JNITPAVFrameQueue implements TPAVFrameQueue {

    private static final class Store {
        final ArrayDeque<TPAVFrame> ready = new ArrayDeque<>();
        TPAVFrame pending;
        TPAVFrame latestConsumed;
    }

    private final long mPointer;
    private final Store mStore;

    public JNITPAVFrameQueue(long pointer) {
        mStore = TPNativeHeap.attach(pointer, Store.class, new TPNativeHeap.Factory<Store>() {
            @Override
            public Store create() {
                return new Store();
            }
        });
        mPointer = pointer != 0 ? pointer : TPNativeHeap.register(mStore);
    }

    @Override
    public boolean advance() {
        synchronized (mStore) {
            TPAVFrame frame = mStore.ready.poll();
            if (frame == null) {
                return false;
            }
            mStore.latestConsumed = frame;
            return true;
        }
    }

    @Override
    public boolean advanceAfter(TPAVFrame frame) {
        synchronized (mStore) {
            if (frame == null || !mStore.ready.contains(frame)) {
                return false;
            }
            TPAVFrame polled;
            do {
                polled = mStore.ready.poll();
                mStore.latestConsumed = polled;
            } while (polled != frame);
            return true;
        }
    }

    @Override
    public boolean append() {
        synchronized (mStore) {
            if (mStore.pending == null) {
                return false;
            }
            mStore.ready.add(mStore.pending);
            mStore.pending = null;
            return true;
        }
    }

    @Override
    public TPAVFrame appendPos(int maxSize) {
        synchronized (mStore) {
            TPAVFrame frame = new TPAVFrame(false);
            frame.audioStream = ByteBuffer.allocateDirect(Math.max(maxSize, 0));
            mStore.pending = frame;
            return frame;
        }
    }

    @Override
    public TPAVFrame firstFrame() {
        synchronized (mStore) {
            return mStore.ready.peekFirst();
        }
    }

    @Override
    public TPAVFrame firstReadyFrame() {
        return firstFrame();
    }

    @Override
    public long getNativePointer() {
        return mPointer;
    }

    /** Bytes held by the ready frames. */
    @Override
    public int getSize() {
        synchronized (mStore) {
            int size = 0;
            Iterator<TPAVFrame> it = mStore.ready.iterator();
            while (it.hasNext()) {
                ByteBuffer stream = it.next().audioStream;
                if (stream != null) {
                    size += stream.limit();
                }
            }
            return size;
        }
    }

    @Override
    public TPAVFrame latestConsumedFrame() {
        synchronized (mStore) {
            return mStore.latestConsumed;
        }
    }

    @Override
    public TPAVFrame lastReadyFrame() {
        synchronized (mStore) {
            return mStore.ready.peekLast();
        }
    }

    @Override
    public void notifyConsumer() {
        synchronized (mStore) {
            mStore.notifyAll();
        }
    }

    @Override
    public void notifyProducer() {
        synchronized (mStore) {
            mStore.notifyAll();
        }
    }

    @Override
    public int numberFrames() {
        synchronized (mStore) {
            return mStore.ready.size();
        }
    }

    @Override
    public boolean reset() {
        synchronized (mStore) {
            mStore.ready.clear();
            mStore.pending = null;
            mStore.latestConsumed = null;
            return true;
        }
    }

    /** The native queue waits on an outside mutex; this one waits on its own store. */
    @Override
    public void setCondMutex(long condMutexPtr) {
    }
}
