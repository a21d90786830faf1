// Stand-in for com.jaltatia.media.common.AudioTrackStatic of the maker's media kit: plays a PCM
// clip held in memory from its start and tells its listener, on the main thread, when the clip has
// been played out. Playback goes to Android's AudioTrack from a writer thread.
package com.jaltatia.media.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AudioTrackStatic {

    private static final String TAG = AudioTrackStatic.class.getSimpleName();

    public interface AudioTrackStaticListener {
        void onFinish();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    private AudioTrackStaticListener mListener;
    private int mSampleRate = 16000;
    private int mBitsPerSample = 16;
    private int mChannels = 1;
    private byte[] mPcmBytes;
    private AudioTrack mAudioTrack;
    private Thread mWriter;
    private int mGeneration = 0;

    public AudioTrackStatic setListener(AudioTrackStaticListener listener) {
        mListener = listener;
        return this;
    }

    public AudioTrackStatic setAudioParams(int sampleRate, int bitsPerSample, int channels) {
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mChannels = channels;
        return this;
    }

    public AudioTrackStatic setPCMBytes(byte[] pcmBytes) {
        mPcmBytes = pcmBytes;
        return this;
    }

    public void start() {
        synchronized (mLock) {
            stopLocked();
            if (mPcmBytes == null || mPcmBytes.length == 0) {
                Log.w(TAG, "start: no PCM data");
                return;
            }
            int channelMask = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int encoding = mBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int minBuffer = AudioTrack.getMinBufferSize(mSampleRate, channelMask, encoding);
            int bufferSize = minBuffer > 0 ? minBuffer : mSampleRate * mChannels * mBitsPerSample / 8 / 10;
            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelMask,
                    encoding, bufferSize, AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e(TAG, "start: AudioTrack not initialized");
                track.release();
                return;
            }
            mAudioTrack = track;
            final byte[] pcm = mPcmBytes;
            final int generation = ++mGeneration;
            track.play();
            mWriter = new Thread(new Runnable() {
                @Override
                public void run() {
                    int offset = 0;
                    while (offset < pcm.length && isCurrent(generation)) {
                        int written = track.write(pcm, offset, pcm.length - offset);
                        if (written <= 0) {
                            break;
                        }
                        offset += written;
                    }
                    if (offset >= pcm.length && isCurrent(generation)) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCurrent(generation) && mListener != null) {
                                    mListener.onFinish();
                                }
                            }
                        });
                    }
                }
            }, "AudioTrackStatic");
            mWriter.start();
        }
    }

    /** Plays the clip again from its start. */
    public void rePlay() {
        start();
    }

    public void pause() {
        synchronized (mLock) {
            stopLocked();
        }
    }

    public void release() {
        synchronized (mLock) {
            stopLocked();
            mListener = null;
        }
    }

    private boolean isCurrent(int generation) {
        synchronized (mLock) {
            return generation == mGeneration && mAudioTrack != null;
        }
    }

    private void stopLocked() {
        mGeneration++;
        mMainHandler.removeCallbacksAndMessages(null);
        if (mAudioTrack != null) {
            try {
                mAudioTrack.pause();
                mAudioTrack.flush();
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop: " + e.getMessage());
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
        mWriter = null;
    }
}
