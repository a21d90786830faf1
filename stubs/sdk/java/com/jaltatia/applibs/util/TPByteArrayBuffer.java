// Stand-in for com.jaltatia.applibs.util.TPByteArrayBuffer of the maker's SDK: reads values in
// order from a byte array that the SDK posted with an event. Little-endian, as the SDK writes it.
package com.jaltatia.applibs.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TPByteArrayBuffer {

    private final ByteBuffer mBuffer;

    public TPByteArrayBuffer(byte[] buffer) {
        mBuffer = ByteBuffer.wrap(buffer != null ? buffer : new byte[0]).order(ByteOrder.LITTLE_ENDIAN);
    }

    public long getLong() {
        return mBuffer.getLong();
    }
}
