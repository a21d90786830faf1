// Stand-in for com.jaltatia.media.jni.TPAVFrame of the maker's media kit: an audio/video frame
// with a native twin that native calls fill by pointer. Here the Java object is the frame itself
// and its pointer is a TPNativeHeap handle; a frame made with false has no native twin (pointer 0).
package com.jaltatia.media.jni;

import com.jaltatia.applibs.util.TPNativeHeap;

import java.nio.ByteBuffer;

public class TPAVFrame {

    public int format;
    public ByteBuffer audioStream;

    private final long mNativeAVFramePointer;

    public TPAVFrame() {
        this(true);
    }

    public TPAVFrame(boolean createNative) {
        mNativeAVFramePointer = createNative ? TPNativeHeap.register(this) : 0;
    }

    /** Copies the Java fields to the native frame; here both are this object, so nothing moves. */
    public void syncToNative() {
    }

    public long getNativeAVFramePointer() {
        return mNativeAVFramePointer;
    }
}
