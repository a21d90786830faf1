// Stand-in for com.jaltatia.media.jni.TPFramePlayer of the maker's media kit: a native player that
// decodes a recorded stream and hands back still images taken from it. This stand-in has no
// decoder: a play reports at once, on the main thread, that playback ended (status 2), and no
// images are taken from it.
package com.jaltatia.media.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class TPFramePlayer {

    /** Status reported when a playback has ended. */
    private static final int STATUS_FINISHED = 2;

    public interface StatusChangedListener {
        int onStatusChanged(int status, int extra);
    }

    public static class TPFramePlayerConfigParam {
        public final int type;
        public final int width;
        public final int height;
        public final float ratio;
        public final long interval;

        public TPFramePlayerConfigParam(int type, int width, int height, float ratio, long interval) {
            this.type = type;
            this.width = width;
            this.height = height;
            this.ratio = ratio;
            this.interval = interval;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final TPFramePlayerConfigParam mConfig;
    private volatile StatusChangedListener mListener;
    private final ArrayList<byte[]> mImages = new ArrayList<>();

    public TPFramePlayer(Context context, TPFramePlayerConfigParam config) {
        mContext = context;
        mConfig = config;
    }

    public void setStatusChangedListener(StatusChangedListener listener) {
        mListener = listener;
    }

    public void play(String path, int startTime) {
        synchronized (mImages) {
            mImages.clear();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                StatusChangedListener listener = mListener;
                if (listener != null) {
                    listener.onStatusChanged(STATUS_FINISHED, 0);
                }
            }
        });
    }

    /** Up to count images (encoded pictures) taken from the last playback. */
    public ArrayList<byte[]> getImagesFromTs(int count) {
        synchronized (mImages) {
            return new ArrayList<>(mImages.subList(0, Math.min(count, mImages.size())));
        }
    }

    public void release() {
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
