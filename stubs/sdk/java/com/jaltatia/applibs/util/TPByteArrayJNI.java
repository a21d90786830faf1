// Stand-in for com.jaltatia.applibs.util.TPByteArrayJNI of the maker's SDK: a byte buffer that the
// SDK keeps in native memory and passes to native calls by pointer. Here the bytes live in Java,
// the pointer is a TPNativeHeap handle, values are little-endian (as on the SDK's ARM targets),
// and writes and reads each keep their own position from the start of the buffer.
package com.jaltatia.applibs.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TPByteArrayJNI {

    private final ByteBuffer mBuffer;
    private final long mPointer;
    private int mWritePos = 0;
    private int mReadPos = 0;

    public TPByteArrayJNI(int size) {
        mBuffer = ByteBuffer.allocate(Math.max(size, 0)).order(ByteOrder.LITTLE_ENDIAN);
        mPointer = TPNativeHeap.register(this);
    }

    public long getBufferPointer() {
        return mPointer;
    }

    public int size() {
        return mBuffer.capacity();
    }

    public void putInt(int value) {
        mBuffer.putInt(mWritePos, value);
        mWritePos += 4;
    }

    public void putDouble(double value) {
        mBuffer.putDouble(mWritePos, value);
        mWritePos += 8;
    }

    /** Copies size bytes from the start of the buffer at pointer. */
    public void putObject(long pointer, int size) {
        Object source = TPNativeHeap.get(pointer);
        if (!(source instanceof TPByteArrayJNI)) {
            throw new IllegalArgumentException("no byte array at pointer " + pointer);
        }
        byte[] from = ((TPByteArrayJNI) source).mBuffer.array();
        if (size < 0 || size > from.length || mWritePos + size > mBuffer.capacity()) {
            throw new IndexOutOfBoundsException("putObject size " + size);
        }
        System.arraycopy(from, 0, mBuffer.array(), mWritePos, size);
        mWritePos += size;
    }

    public int getInt() {
        int value = mBuffer.getInt(mReadPos);
        mReadPos += 4;
        return value;
    }

    public double getDouble() {
        double value = mBuffer.getDouble(mReadPos);
        mReadPos += 8;
        return value;
    }
}
