// Stand-in for the maker's audio recorder (imported as common.util.audio.AudioRecorder and as
// media.audio.record.TPAudioRecorder): records from the microphone with Android's AudioRecord and
// appends the PCM to a TPAVFrameQueue, one 20 ms frame at a time (for example 1764 bytes at
// 44100 Hz, mono, 16-bit), notifying the queue's consumer after each frame. Each frame's buffer
// is left at position 0 with its limit at the recorded length.
package common.util.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.jaltatia.media.common.TPAVFrameQueue;
import com.jaltatia.media.jni.TPAVFrame;

import java.nio.ByteBuffer;

public class AudioRecorder {

    private static final String TAG = AudioRecorder.class.getSimpleName();

    private final TPAVFrameQueue mQueue;
    private final int mSampleRate;
    private final int mChannels;
    private final int mEncoding;
    private final int mFrameBytes;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mRunning;

    private AudioRecorder(TPAVFrameQueue queue, int sampleRate, int channels, int encoding) {
        mQueue = queue;
        mSampleRate = sampleRate;
        mChannels = channels;
        mEncoding = encoding;
        int bytesPerSample = encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        mFrameBytes = Math.max(sampleRate * channels * bytesPerSample / 50, bytesPerSample * channels);
    }

    /** Mono, 16-bit PCM at the sample rate. */
    public static AudioRecorder create(TPAVFrameQueue queue, int sampleRate) {
        return new AudioRecorder(queue, sampleRate, 1, AudioFormat.ENCODING_PCM_16BIT);
    }

    public static AudioRecorder newInstance(TPAVFrameQueue queue, int sampleRate, int channels, int encoding) {
        return new AudioRecorder(queue, sampleRate, channels, encoding);
    }

    /** Throws IllegalStateException when the microphone cannot be opened. */
    public synchronized void start() {
        if (mRunning) {
            return;
        }
        int channelMask = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minBuffer = AudioRecord.getMinBufferSize(mSampleRate, channelMask, mEncoding);
        int bufferSize = Math.max(minBuffer, mFrameBytes * 4);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelMask, mEncoding, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("AudioRecord not initialized");
        }
        record.startRecording();
        mAudioRecord = record;
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop(record);
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        AudioRecord record = mAudioRecord;
        mAudioRecord = null;
        try {
            record.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop: " + e.getMessage());
        }
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
        record.release();
    }

    public void release() {
        stop();
    }

    private void recordLoop(AudioRecord record) {
        byte[] buffer = new byte[mFrameBytes];
        long startNanos = System.nanoTime();
        long frames = 0;
        while (mRunning) {
            int read = 0;
            while (mRunning && read < mFrameBytes) {
                int n = record.read(buffer, read, mFrameBytes - read);
                if (n < 0) {
                    Log.e(TAG, "read error " + n);
                    return;
                }
                if (n == 0) {
                    sleepMillis(5);
                    break;
                }
                read += n;
            }
            if (!mRunning || read == 0) {
                continue;
            }
            TPAVFrame frame = mQueue.appendPos(mFrameBytes);
            if (frame == null) {
                continue;
            }
            ByteBuffer stream = frame.audioStream;
            if (stream == null || stream.capacity() < read) {
                stream = ByteBuffer.allocateDirect(read);
                frame.audioStream = stream;
            }
            stream.clear();
            stream.put(buffer, 0, read);
            stream.flip();
            mQueue.append();
            mQueue.notifyConsumer();
            // A microphone gives 20 ms of sound every 20 ms; a source that answers sooner (as one
            // without a device may) is held to that pace.
            frames++;
            long aheadMillis = frames * 20 - (System.nanoTime() - startNanos) / 1000000L;
            if (aheadMillis > 0) {
                sleepMillis(aheadMillis);
            }
        }
    }

    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
