// Stand-in for com.jaltatia.media.common.TPAVFrameQueue of the maker's media kit: the frame queue
// between a producer (recorder, decoder) and a consumer. Producers take a frame with appendPos,
// fill it and commit it with append; consumers read firstFrame and drop it with advance.
package com.jaltatia.media.common;

import com.jaltatia.media.jni.TPAVFrame;

public interface TPAVFrameQueue {

    boolean advance();

    boolean advanceAfter(TPAVFrame frame);

    boolean append();

    TPAVFrame appendPos(int maxSize);

    TPAVFrame firstFrame();

    TPAVFrame firstReadyFrame();

    long getNativePointer();

    int getSize();

    TPAVFrame latestConsumedFrame();

    TPAVFrame lastReadyFrame();

    void notifyConsumer();

    void notifyProducer();

    int numberFrames();

    boolean reset();

    void setCondMutex(long condMutexPtr);
}
