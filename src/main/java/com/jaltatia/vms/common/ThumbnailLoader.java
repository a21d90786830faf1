/*
 * Opens a video thumbnail as an InputStream for the image loader. open first tries the cached
 * thumbnail file. Otherwise it asks the app context to download the thumbnail and blocks the
 * calling thread on lock until the event handler reports success or failure. The handler matches
 * events by the request id, records loadState and notifies the waiting caller. The handler is
 * registered only around the download path, and a null result means no thumbnail file could be
 * opened.
 */
package com.jaltatia.vms.common;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;

import d.d.f.api.StreamOpener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailLoader implements StreamOpener {
    private VMSAppContext context;
    private int requestId;
    private String videoUrl;
    private String thumbPath;
    private int loadState = 0;/* 0: 加载中, 1: 失败, 2: 成功 */
    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent e) {
            synchronized (lock) {
            if (e.id == requestId) {
                switch (e.param0) {
                    // 缩略图加载成功
                    case 5: {
                        //获取缓存缩略图路径
                        thumbPath = context.downloaderGetCachedVideoThumb(videoUrl);
                        loadState = 2;
                        synchronized (lock) {
                            lock.notify();
                        }
                        break;
                    }
                    // 缩略图加载失败
                    case 6: {
                        loadState = 1;
                        synchronized (lock) {
                            lock.notify();
                        }
                        break;
                    }
                }
            }
            }
        }
    };
    /**
     * The monitor is the loader itself, shared by open and the event handler; wait releases it so
     * the handler can get in.
     */
    private final Object lock = this;

    private void unregisterListener() {
        context.unregisterEventListener(eventHandler);
    }

    private void registerListener() {
        context.registerEventListener(eventHandler);
    }

    public ThumbnailLoader() {
        context = VMSApplication.instance.getAppContext();
    }

    @Override
    public InputStream open(String url) {
        videoUrl = url;
        FileInputStream fi = null;
        long time = System.currentTimeMillis();
        //先判断本地缓存
        String localThumb = context.downloaderGetCachedVideoThumb(videoUrl);
        //如果已有返回
        if (!localThumb.equals("")) {
            thumbPath = localThumb;
            try {
                fi = new FileInputStream(thumbPath);
                return fi;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        registerListener();
        // open holds lock from before the request until it waits, so the handler cannot compare
        // requestId before it is assigned.
        synchronized (lock) {
            requestId = context.downloaderReqLoadThumb(videoUrl, 0);
            // Waits in 2-second slices and gives up once 30 seconds have passed since open began;
            // an interrupt is logged and waiting continues. After a timeout loadState is still 0,
            // so null is returned.
            while (loadState == 0) {
                try {
                    if (System.currentTimeMillis() - time > 30000) {
                        break;
                    }
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (loadState == 2) {
                try {
                    fi = new FileInputStream(thumbPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        unregisterListener();
        return fi;
    }
}
