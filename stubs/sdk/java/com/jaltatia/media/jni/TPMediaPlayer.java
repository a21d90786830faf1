// Stand-in for com.jaltatia.media.jni.TPMediaPlayer of the maker's media kit: the native player of
// a local video file, which decodes it and draws it on a TPTextureVideoView it hands to its
// listener. This stand-in has no decoder: it keeps the settings it is given, and a play or a seek
// ends at once, reported to the listener on the main thread as a finished video.
package com.jaltatia.media.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.media.common.TPTextureVideoView;

public class TPMediaPlayer {

    private static final String TAG = TPMediaPlayer.class.getSimpleName();

    /** Zoom status codes of getZoomStatus: 0 seekable, 2 OSD shown, 3 zoomed in. */
    private static final int ZOOM_STATUS_SEEKABLE = 0;

    public interface OnVideoChangeListener {
        void onVideoFinished();

        void onVideoProgressUpdate(int currentPosition);

        void onVideoUTCTimeUpdate(long timeInSeconds);

        void onVideoViewAdd(TPTextureVideoView videoView, TPMediaPlayer mp);

        void onVideoViewRemove();
    }

    public interface OnSingleTapListener {
        void onSingleTapEvent();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnVideoChangeListener mListener;
    private final Context mContext;
    private final String mPath;
    private final int mType;
    private OnSingleTapListener mOnSingleTapListener;
    private boolean mAlwaysSendActionDown;
    private boolean mHandleTouchEvent;
    private TPDisplayInfoFishEye mDisplayInfo;
    private int mDisplayMode;
    private TPByteArrayJNI mDisplayParams;
    private long mPosition;
    private boolean mPlaying;

    public TPMediaPlayer(OnVideoChangeListener listener, Context context, String path, int type) {
        mListener = listener;
        mContext = context;
        mPath = path;
        mType = type;
    }

    public void setAlwaysSendActionDown(boolean alwaysSendActionDown) {
        mAlwaysSendActionDown = alwaysSendActionDown;
    }

    public void setIfHandleTouchEvent(boolean handle) {
        mHandleTouchEvent = handle;
    }

    public void setOnSingleTabListener(OnSingleTapListener listener) {
        mOnSingleTapListener = listener;
    }

    public void setDisplayInfo(TPDisplayInfoFishEye displayInfo) {
        mDisplayInfo = displayInfo;
    }

    public void setInitialDisplayMode(int displayMode, TPByteArrayJNI params) {
        mDisplayMode = displayMode;
        mDisplayParams = params;
    }

    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    public int getZoomStatus() {
        return ZOOM_STATUS_SEEKABLE;
    }

    public void play() {
        startPlayback();
    }

    public void pause() {
        mPlaying = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Seeks to the position in milliseconds and plays from there. */
    public void seek(long position) {
        mPosition = position;
        startPlayback();
    }

    public void release() {
        mPlaying = false;
        mMainHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    private void startPlayback() {
        mPlaying = true;
        mMainHandler.removeCallbacksAndMessages(null);
        // No decoder stands behind this player: nothing of the file can be shown, so the playback
        // ends where it starts.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "no decoder for " + mPath + ", playback ends");
                mPlaying = false;
                if (mListener != null) {
                    mListener.onVideoFinished();
                }
            }
        });
    }
}
