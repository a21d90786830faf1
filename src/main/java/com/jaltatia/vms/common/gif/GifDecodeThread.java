/*
 * Consumes GifDecodeBean jobs from a shared UniqueDeque on a background thread, turns each into a
 * saved GIF and reports the bean to the listener once its result path is set. Mode 1 plays the
 * source through a TPFramePlayer and grabs frames when the player reports status 2. Mode 2 encodes
 * five numbered image files derived from the source path. Beans of other modes are dropped. The
 * volatile ready flag gates the loop: it is cleared while a mode-1 job is in flight, and restored
 * by the player callback or by resumeTask, a timeout posted on a main-looper handler. Interrupting
 * the thread ends the loop and releases the player on the main thread.
 */
package com.jaltatia.vms.common.gif;

import android.os.Handler;
import android.os.Looper;

import com.jaltatia.media.jni.TPFramePlayer;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.GifDecodeBean;
import com.jaltatia.vms.common.UniqueDeque;
import com.jaltatia.vms.util.VmsUtils;

import d.d.f.api.ImageLoaderProxy;
import com.jaltatia.foundation.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 多线程队列解析gif图片线程
 */
public class GifDecodeThread extends Thread {
    private static final String tag = GifDecodeThread.class.getSimpleName();

    /**
     * Set from the player callback and from resumeTask on the handler, hence volatile; while
     * false, the loop polls every 100 ms instead of taking the next job.
     */
    private volatile boolean ready;
    private UniqueDeque<GifDecodeBean> queue;
    private GifDecodeListener listener;
    private TPFramePlayer player; //解析时用于用作解析
    private Handler handler; //cancel时阻止回调

    public GifDecodeThread(UniqueDeque<GifDecodeBean> queue, GifDecodeListener listener) {
        this.queue = queue;
        this.listener = listener;
        // Bound to the main looper, so resumeTask and the final player release run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());

        player = new TPFramePlayer(VMSApplication.instance, new TPFramePlayer
                .TPFramePlayerConfigParam(3, 320, 180, -1f, 500L));
        ready = true;
    }

    @Override
    public void run() {
        // The loop also ends when sleep or take throws InterruptedException.
        while (!isInterrupted()) {
            if (!ready) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.log(tag, "sleep interrupted! just break!");
                    break;
                }
            } else {
                try {
                    final GifDecodeBean bean = queue.take();
                    //取到对象，且存在player，播放解析
                    if (bean != null) {
                        //进入播放模式
                        if (bean.getDecodeMode() == 1 && player != null) {
                            // setReady also cancels the pending timeout before changing
                            // state.
                            setReady(false);
                            // A new listener is installed for each job and captures this bean, so
                            // its result is attached to the job that started playback.
                            player.setStatusChangedListener(new TPFramePlayer.StatusChangedListener() {
                                @Override
                                public int onStatusChanged(int status, int extra) {
                                    // Status 2 ends the job: the frames are encoded and saved
                                    // through VmsUtils.saveGif under the source path, and the bean
                                    // is reported. ready is restored even when no frames come back
                                    // or saving throws.
                                    if (status == 2) {
                                        ArrayList frames = player.getImagesFromTs(5);
                                        //取出了图片，则保存
                                        if (frames != null && !frames.isEmpty()) {
                                            try {
                                                String savedPath = VmsUtils.saveGif(bean.getOriginalPath(),
                                                        ImageLoaderProxy.getInstance().encodeBytes(frames, 500), 320, 180);
                                                bean.setResultGifPath(savedPath);
                                                if (listener != null) {
                                                    listener.onGifDecoded(bean);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        setReady(true);
                                    } else if ((status == 0 && extra == -13)
                                            || (status != 1 && status != 0)) {
                                        // Status 0 with extra -13, or any status other than 0 and
                                        // 1, ends the job without a result.
                                        setReady(true);
                                    } else {
                                        // Any other report moves the timeout to 1 second from now,
                                        // so a player still reporting is not cut off by the first
                                        // timeout.
                                        handler.removeCallbacks(resumeTask);
                                        handler.postDelayed(resumeTask, 1000);
                                    }
                                    return 0;
                                }
                            });
                            // After playback starts, resumeTask is posted for 2 seconds, so a
                            // player that never reports a final status still frees the loop.
                            player.play(bean.getOriginalPath(), 0);
                            //任务超时后恢复ready，防止无限等待
                            handler.postDelayed(resumeTask, 2000);
                        } else if (bean.getDecodeMode() == 2) { //由图片文件合成gif
                            // Runs synchronously on this thread. The inputs are the source path
                            // with suffixes _1 to _5; for example, a.jpg gives a.jpg_1 through
                            // a.jpg_5.
                            ready = false;
                            ArrayList<String> imageSources = new ArrayList<>();
                            String filePath = bean.getOriginalPath();
                            imageSources.add(filePath + "_1");
                            imageSources.add(filePath + "_2");
                            imageSources.add(filePath + "_3");
                            imageSources.add(filePath + "_4");
                            imageSources.add(filePath + "_5");

                            try {
                                String savedPath = VmsUtils.saveGif(bean.getOriginalPath(),
                                        ImageLoaderProxy.getInstance().encodeFiles(imageSources, 500), 320, 180);
                                bean.setResultGifPath(savedPath);
                                if (listener != null) {
                                    listener.onGifDecoded(bean);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Reached even when saving throws IOException, so a failed job does
                            // not block the queue.
                            ready = true;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.log(tag, "interrupted while waiting for nonempty queue, and just break!");
                    break;
                }
            }
        }
        // Release is posted to the main-looper handler rather than run on this thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.release();
            }
        });
        Logger.log(tag, "interrupted!, finish thread!");
    }

    /**
     * Removes the pending resumeTask and drops the listener so later results
     * are not reported.
     */
    public void cancelPending() {
        // Both the player callback and mode 2 read this field at report time, so clearing it also
        // silences jobs already in flight.
        listener = null;
        if (handler != null) {
            handler.removeCallbacks(resumeTask);
        }
    }

    public void setReady(boolean ready) {
        // Cancelling resumeTask first stops a timeout left over from an earlier job from setting
        // ready back to true during the next one.
        handler.removeCallbacks(resumeTask);
        this.ready = ready;
    }

    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            setReady(true);
        }
    };
}
