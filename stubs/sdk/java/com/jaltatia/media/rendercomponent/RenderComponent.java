// Stand-in for com.jaltatia.media.rendercomponent.RenderComponent of the maker's media kit: the
// renderer of one video window, fed by the SDK's engines through four native message queues, which
// reports each program (stream) it starts drawing with the TPTextureVideoView it draws on. No
// frames reach this stand-in, so it draws nothing, reports no program and holds no display params.
package com.jaltatia.media.rendercomponent;

import android.content.Context;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.applibs.util.TPMessageQueueJNI;
import com.jaltatia.applibs.util.TPNativeHeap;
import com.jaltatia.media.common.TPTextureVideoView;

public class RenderComponent {

    public interface OnProgramChangeListener {
        void onProgramAdd(TPTextureVideoView tpTextureVideoView, int programID, RenderComponent renderComponent);
    }

    private final TPMessageQueueJNI mRecvQueueToRender;
    private final TPMessageQueueJNI mSendQueueFromRender;
    private final TPMessageQueueJNI mRecvQueueToPlayer;
    private final TPMessageQueueJNI mSendQueueFromPlayer;
    private final OnProgramChangeListener mListener;
    private final Context mContext;
    private final long mRenderAdapter;
    private volatile boolean mRunning;

    public RenderComponent(TPMessageQueueJNI recvQueueToRender, TPMessageQueueJNI sendQueueFromRender,
                           TPMessageQueueJNI recvQueueToPlayer, TPMessageQueueJNI sendQueueFromPlayer,
                           OnProgramChangeListener listener, Context context) {
        mRecvQueueToRender = recvQueueToRender;
        mSendQueueFromRender = sendQueueFromRender;
        mRecvQueueToPlayer = recvQueueToPlayer;
        mSendQueueFromPlayer = sendQueueFromPlayer;
        mListener = listener;
        mContext = context;
        mRenderAdapter = TPNativeHeap.register(this);
    }

    /** The pointer the native engines reach this component's renderer by. */
    public long getRenderAdapter() {
        return mRenderAdapter;
    }

    public void startThread() {
        mRunning = true;
    }

    public void release() {
        mRunning = false;
        TPNativeHeap.free(mRenderAdapter);
    }

    /** Display params (zoom, position) of the program; null while it has drawn nothing. */
    public TPByteArrayJNI getDisplayParams(int programID) {
        return null;
    }
}
