/*
 * Video display view that renders through a dedicated GL thread onto its own SurfaceTexture. The
 * view listens to its own texture lifecycle: availability starts the thread and posts a surface
 * change, size changes are recorded for the next frame, and destruction blocks until the thread
 * has torn down EGL and exited. The UI side and the GL thread communicate through one shared
 * GLMessage slot, where a higher-priority request cannot be overwritten by a lower one, plus a
 * FIFO of runnables drained before each frame. The rest of the class forwards snapshot,
 * display-parameter, video-area and surface callbacks to optional listeners and manages a
 * placeholder background view.
 */
package com.jaltatia.media.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.applibs.util.TPByteArrayJNI;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL11;

public class TPTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener{

    public interface SurfaceHolderCallback {
        void surfaceCreated();

        void surfaceChanged();

        void surfaceDestroyed();
    }

    public interface GetSnapshotListener {
        boolean reqGetBitmapOfSnapshot();
    }

    public interface GetDisplayParamsListener {
        void onGetDisplayParams(float curPosX, float curPosY, float scaleX, float scaleY);
    }

    public interface OnVideoAreaListener {
        boolean isInVideoArea(float x, float y);
    }

    public interface SnapshotFinishListener {
        void onGetBitmap(Bitmap saveBitmap);
    }

    /**
     * One request for the GL thread. The view keeps a single instance, mGLMessage, that both
     * threads rewrite under GLThread.mLock, so setId always recomputes priority to keep id and
     * priority consistent.
     */
    static class GLMessage {

        public static final int INVALID = -1;

        public static final int DRAW_FRAME = 0;

        public static final int CHANGE_SURFACE = 1;

        public static final int DESTROY = 2;

        public static final int PRIORITY_INVALID = 0;

        public static final int PRIORITY_DRAW_FRAME = 1;

        public static final int PRIORITY_CREATE = 2;

        public static final int PRIORITY_DESTROY = 3;

        public GLMessage(int id) {
            this.id = id;
            this.priority = getPriority(id);
        }

        public void setId(int id) {
            this.id = id;
            this.priority = getPriority(id);
        }

        public int id;
        public int arg1;
        public int arg2;
        public Object obj;

        public int priority;

        /**
         * Maps an id to its rank: DESTROY 3, CHANGE_SURFACE 2, DRAW_FRAME 1, anything else
         * including INVALID 0. exec only overwrites the pending message when the new rank is at
         * least the pending one.
         */
        public static int getPriority(int id) {
            switch (id) {
                case DESTROY:
                    return PRIORITY_DESTROY;
                case CHANGE_SURFACE:
                    return PRIORITY_CREATE;
                case DRAW_FRAME:
                    return PRIORITY_DRAW_FRAME;
                default:
                    return PRIORITY_INVALID;
            }
        }
    }

    /**
     * Render thread that owns the EGL context; it starts itself from its constructor, so the
     * texture passed in is its initial target.
     */
    private class GLThread extends Thread {

        private final String TAG = TPTextureVideoView.class.getSimpleName();

        private SurfaceTexture mSurfaceTexture;
        private EGLHelper mEglHelper;

        /**
         * Set in run's finally block; requestExitAndWait loops on it rather than trusting a single
         * wake-up.
         */
        private volatile boolean mExited = false;

        /**
         * Guards the shared message slot and is the monitor for both the idle wait in run and the
         * exit wait in requestExitAndWait.
         */
        private final Object mLock = new Object();

        /**
         * Runnables posted from other threads, run in FIFO order on this thread at the start of
         * each DRAW_FRAME and not for other messages.
         */
        private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

        public GLThread(SurfaceTexture st) {
            mSurfaceTexture = st;
            start();
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * Null is rejected here so the drain loop in handleMessages can call run without checking.
         */
        public void queueEvent(Runnable r) {
            if (r == null) {
                throw new IllegalArgumentException("Runnable must not be null");
            }
            synchronized (mEventQueue) {
                mEventQueue.add(r);
            }
        }

        /**
         * A null texture is ignored, so this path never queues a surface teardown. Texture, size
         * and CHANGE_SURFACE are updated together under mGLLock, which run also holds while
         * handling a message, so the thread never sees a new texture with the old size. Lock order
         * is mGLLock then mLock, the same as in run.
         */
        public void setSurface(SurfaceTexture st, int width, int height) {
            if (st == null) return;
            synchronized (mGLLock) {
                mSurfaceTexture = st;
                mWidth = width;
                mHeight = height;
                exec(GLMessage.CHANGE_SURFACE);
            }
        }

        /**
         * Replaces the pending message unless its priority is lower; equal priority replaces, so
         * repeated DRAW_FRAME requests collapse into one. Example: with CHANGE_SURFACE (2)
         * pending, a DRAW_FRAME (1) from requestRender is dropped and logged, while a DESTROY (3)
         * replaces it. notifyAll wakes run if it is idling on mLock.
         */
        public void exec(int msgID) {
            synchronized (mLock) {
                if (TPTextureVideoView.this.mGLMessage.priority > GLMessage.getPriority(msgID)) {
                    Logger.log(TAG, "exec:: current msg priority higher, ignore next msg: "
                            + TPTextureVideoView.this.mGLMessage.id + "; " + msgID);
                } else {
                    TPTextureVideoView.this.mGLMessage.setId(msgID);
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Called from the UI thread; blocks until run's finally block sets mExited. The wait
         * releases mLock, which that block needs to enter. An interrupt is re-asserted on the
         * calling thread instead of ending the wait.
         */
        public void requestExitAndWait() {
            synchronized (mLock) {
                exec(GLMessage.DESTROY);
                while (!mExited) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * Each pass handles the pending message under mGLLock; if it asked for another frame the
         * thread sleeps 1 ms and loops, otherwise it blocks on mLock while the slot is INVALID.
         * The id is rechecked under mLock so an exec arriving between the two blocks is not
         * missed. DESTROY ends the loop by throwing InterruptedException, as does an interrupt
         * during sleep or wait.
         */
        @Override
        public void run() {
            try {
                while (!interrupted()) {
                    boolean needWait = false;
                    synchronized (mGLLock) {
                        needWait = handleMessages(mGLMessage);
                    }
                    if (!needWait) {
                        synchronized (mLock) {
                            if (mGLMessage.id == GLMessage.INVALID) {
                                mLock.wait();
                            }
                        }
                    } else Thread.sleep(1);
                }
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted!");
            } finally {
                synchronized (mLock) {
                    mExited = true;
                    if (mGLThread != null) {
                        mGLThread.interrupt();
                        mGLThread = null;
                    }
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Handles one message and returns true when rendering should continue, in which case the
         * next DRAW_FRAME is posted before returning.
         */
        private boolean handleMessages(GLMessage glMsg) throws InterruptedException {
            boolean needWait = false;
            switch (glMsg.id) {
                // The throw skips the slot reset below, so DESTROY stays pending after the thread
                // ends.
                case GLMessage.DESTROY:
                    if (mEglHelper != null) {
                        mEglHelper.deinitEgl();
                        mEglHelper = null;
                    }
                    throw new InterruptedException();
                case GLMessage.CHANGE_SURFACE: {
                    if (mSurfaceTexture != null) {
                        // EGL is initialised once per thread, on the first surface change; later
                        // changes only create a new window surface on the existing context. Both
                        // renderer callbacks run each time, with the size stored by setSurface.
                        if (mEglHelper == null) {
                            mEglHelper = new EGLHelper();
                            mEglHelper.initEgl();
                        }
                        mEglHelper.createWindowSurface(mSurfaceTexture);
                        if (mRenderer != null) {
                            mRenderer.onSurfaceCreated();
                            mRenderer.onSurfaceChanged(mWidth, mHeight);
                        }
                        needWait = true;
                    } else {
                        if (mEglHelper != null) {
                            mEglHelper.destroySurface();
                        }
                        needWait = false;
                    }
                }
                break;
                case GLMessage.DRAW_FRAME: {
                    // Size changes from onSurfaceTextureSizeChanged are applied here, before
                    // drawing, under the same mGLLock that guarded their write.
                    if (mIsSizeChanged) {
                        if (mRenderer != null) {
                            mRenderer.onSurfaceChanged(mWidth, mHeight);
                        }
                        mIsSizeChanged = false;
                    }
                    // Each runnable is removed under the queue lock but run outside it, so it may
                    // queue further events; those run in this same pass.
                    while (true) {
                        Runnable event;
                        synchronized (mEventQueue) {
                            if (mEventQueue.isEmpty()) break;
                            event = mEventQueue.remove(0);
                        }
                        event.run();
                    }
                    if (mRenderer != null) {
                        mRenderer.onDrawFrame();
                    }
                    // Buffers are swapped only after setSwap(true); a failed swap is logged and
                    // rendering carries on.
                    if (mEglHelper != null && mSwap) {
                        int err = mEglHelper.swapBuffers();
                        switch (err) {
                            case EGL11.EGL_SUCCESS:
                                break;
                            default:
                                Log.e(TAG, "swapBuffers: " + err);
                                break;
                        }
                    }
                    needWait = true;
                }
                break;
                default:
                    needWait = false;
            }

            synchronized (mLock) {
                // A DESTROY posted by another thread while this message was being handled is kept
                // rather than cleared.
                if (glMsg.id != GLMessage.DESTROY) {
                    glMsg.setId(GLMessage.INVALID);
                }
            }
            // a handled message is followed by a new frame
            if (needWait) {
                exec(GLMessage.DRAW_FRAME);
            }
            return needWait;
        }
    }

    public interface Renderer {

        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();
    }

    private static final boolean LOG_THREADS = false;
    private static final boolean LOG_EGL = false;
    private static final boolean LOG_TEXTURE = false;

    /**
     * Held by the GL thread while it handles a message and by callers that change the texture or
     * size, so those fields never change mid-message.
     */
    private final Object mGLLock = new Object();
    /**
     * The single message slot shared with GLThread; INVALID means nothing is pending.
     */
    private GLMessage mGLMessage = new GLMessage(GLMessage.INVALID);

    private Renderer mRenderer;
    private GLThread mGLThread;

    private static final String TAG = TPTextureVideoView.class.getSimpleName();

    protected OnVideoAreaListener mOnVideoAreaListener;

    private SnapshotFinishListener mSnapshotFinishListener;

    private GetDisplayParamsListener mGetDisplayParamsListener;

    private GetSnapshotListener mGetSnapshotListener;

    private SurfaceHolderCallback mSurfaceHolderCallback = null;

    protected int mBackgroundColor = 0;
    protected boolean mIsBackgroundColorChanged = true;

    private View mBackgroundView = null;

    protected int mScaleMode = 0;
    protected float mDisplayRatio = 0.0f;
    protected int mVerticalOffset = 0;
    /**
     * Set on the UI thread by size changes and cleared by the GL thread at the next DRAW_FRAME;
     * width and height stay -1 until the first surface or size callback.
     */
    private boolean mIsSizeChanged = false;
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * When false, frames are drawn but swapBuffers is skipped.
     */
    protected boolean mSwap = false;

    public TPTextureVideoView(Context context) {
        this(context, null);
    }

    public TPTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own texture listener, so the callbacks below drive the whole GL thread
        // lifecycle.
        super.setSurfaceTextureListener(this);
    }

    private void startGLThread() {
        // A new thread is created when none exists or the old one was interrupted. The message
        // slot is reset first so a stale DESTROY cannot stop it.
        if (mGLThread == null || mGLThread.isInterrupted()) {
            mGLMessage.setId(GLMessage.INVALID);
            mGLThread = new GLThread(TPTextureVideoView.this.getSurfaceTexture());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The thread is created with the current texture and then sent the surface change, which
        // creates the EGL surface and runs the renderer's setup callbacks on the GL thread.
        startGLThread();
        if (mGLThread != null) {
            mGLThread.setSurface(surface, width, height);
        }

        if (mSurfaceHolderCallback != null) {
            mSurfaceHolderCallback.surfaceCreated();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Blocks the UI thread until the GL thread has released EGL, so EGL is torn down before
        // this returns. Returning true lets TextureView release the SurfaceTexture itself.
        if (mGLThread != null) {
            mGLThread.requestExitAndWait();
        }

        if (mSurfaceHolderCallback != null) {
            mSurfaceHolderCallback.surfaceDestroyed();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only records the new size; the renderer sees it on the GL thread at the next DRAW_FRAME.
        synchronized (mGLLock) {
            mWidth = width;
            mHeight = height;
            mIsSizeChanged = true;
        }

        if (mSurfaceHolderCallback != null) {
            mSurfaceHolderCallback.surfaceChanged();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Events are dropped when no GL thread exists, and on a live thread they only run when a
     * DRAW_FRAME is handled.
     */
    public void queueEvent(Runnable r) {
        if (mGLThread != null) {
            mGLThread.queueEvent(r);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mGLThread != null) {
                // if the thread is still running,
                // make sure it gets stopped
                this.release();
            }
        } finally {
            super.finalize();
        }
    }


    public void start() {
    }

    /**
     * Posts DESTROY without waiting, so unlike onSurfaceTextureDestroyed this can return before
     * EGL is torn down. No later message displaces DESTROY because it has the highest priority.
     */
    public void release() {
        if (mGLThread != null) {
            mGLThread.exec(GLMessage.DESTROY);
        }
    }

    public void requestRender() {
        // Skipped until the thread has a texture; the request merges with a pending DRAW_FRAME and
        // is dropped while a surface change or destroy is pending.
        if (mGLThread != null && mGLThread.mSurfaceTexture != null) {
            mGLThread.exec(GLMessage.DRAW_FRAME);
        }
    }

    public void setScaleMode(int mode, float displayRatio, int verticalOffset) {
        mScaleMode = mode;
        mDisplayRatio = displayRatio;
        mVerticalOffset = verticalOffset;
    }

    public void setScaleMode(int mode) {
        mScaleMode = mode;
    }

    public void setSurfaceHolderCallback(SurfaceHolderCallback callback) {
        mSurfaceHolderCallback = callback;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    public float getDisplayRatio() {
        return mDisplayRatio;
    }

    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    /**
     * Only a real change marks the flag and schedules a frame; the flag stays set until
     * setIsBackgroundColorChanged(false) clears it. It starts true, so the first frame sees a
     * change.
     */
    public void setVideoBackgroundColor(int color) {
        if (color != mBackgroundColor) {
            mBackgroundColor = color;
            mIsBackgroundColorChanged = true;
            requestRender();
        }
    }

    public int getVideoBackgroundColor() {
        return mBackgroundColor;
    }

    public boolean isBackgroundColorChanged() {
        return mIsBackgroundColorChanged;
    }

    public void setIsBackgroundColorChanged(boolean changed) {
        mIsBackgroundColorChanged = changed;
    }

    public void setOnVideoAreaListener(OnVideoAreaListener listener) {
        mOnVideoAreaListener = listener;
    }

    /**
     * Without a listener every point counts as outside the video area.
     */
    public boolean isInVideoArea(float x, float y) {
        if (mOnVideoAreaListener != null) {
            return mOnVideoAreaListener.isInVideoArea(x, y);
        }
        return false;
    }

    public void setSnapshotFinishListener(SnapshotFinishListener listener) {
        this.mSnapshotFinishListener = listener;
    }

    public void onGetBitmapOfSnapshot(Bitmap saveBitmap) {
        if (mSnapshotFinishListener != null) {
            mSnapshotFinishListener.onGetBitmap(saveBitmap);
        }
    }

    public void setBackgroundView(View view) {
        mBackgroundView = view;
    }

    /**
     * Hides the placeholder view on the UI thread. The field is checked again inside the runnable
     * because release(ViewGroup) may clear it before the posted code runs.
     */
    public void startDisplay() {
        if (mBackgroundView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mBackgroundView != null) {
                        mBackgroundView.setVisibility(View.GONE);
                        mBackgroundView = null;
                    }
                }
            });
        }
    }

    /**
     * Shows the placeholder again and forgets it, then detaches this view only when the given
     * container is its actual parent, so a null or different container is ignored.
     */
    public void release(ViewGroup container) {
        if (mBackgroundView != null) {
            mBackgroundView.setVisibility(View.VISIBLE);
            mBackgroundView = null;
        }
        if (container != null && container == getParent()) {
            container.removeView(TPTextureVideoView.this);
        }
    }

    public void setGetDisplayParamsListener(GetDisplayParamsListener listener) {
        mGetDisplayParamsListener = listener;
    }

    public void onGetDisplayParams(float curPosX, float curPosY, float scaleX, float scaleY) {
        if (mGetDisplayParamsListener != null) {
            mGetDisplayParamsListener.onGetDisplayParams(curPosX, curPosY, scaleX, scaleY);
        }
    }

    /**
     * Reads the buffer sequentially: one leading int is skipped, then four doubles in the order x
     * position, y position, x scale, y scale, each narrowed to float. Nothing is read when there
     * is no listener or no buffer.
     */
    public void onGetDisplayParams(TPByteArrayJNI dpInfo) {
        if (mGetDisplayParamsListener != null && dpInfo != null) {
            dpInfo.getInt();
            float curPosX = (float) dpInfo.getDouble();
            float curPosY = (float) dpInfo.getDouble();
            float scaleX = (float) dpInfo.getDouble();
            float scaleY = (float) dpInfo.getDouble();
            mGetDisplayParamsListener.onGetDisplayParams(curPosX, curPosY, scaleX, scaleY);
        }
    }

    public void setSwap(boolean swap) {
        mSwap = swap;
    }

    public void setGetSnapshotListener(GetSnapshotListener getSnapshotListener) {
        this.mGetSnapshotListener = getSnapshotListener;
    }

    /**
     * Returns false when no listener is set.
     */
    public boolean reqGetBitmapOfSnapshot() {
        if (mGetSnapshotListener != null) {
            return mGetSnapshotListener.reqGetBitmapOfSnapshot();
        }

        return false;
    }

}
