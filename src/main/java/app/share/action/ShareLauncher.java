/*
 * Both share methods build a Umeng ShareAction in the same way: the app platform is translated by
 * PlatformMapper, the media is attached, and the one listener field is registered before the share
 * is launched. That listener then receives the SDK's start, success, error and cancel events. It
 * logs each one and forwards it to the optional ShareCallback, with the SDK platform translated
 * back into the app's terms. A screen that wants the outcome calls setShareCallback on the same
 * instance.
 */
package app.share.action;

import android.app.Activity;

import com.jaltatia.foundation.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import app.share.platform.PlatformMapper;
import d.d.share.callback.ShareCallback;
import d.d.share.platform.Platform;

/**
 * Hands a link or a file to a social platform through the Umeng share SDK and reports the outcome
 * to the share callback, in the app's platform terms.
 */
public class ShareLauncher {

    private static final String TAG = "ShareLauncher";

    private final Activity activity;
    /**
     * Optional. While it is null, events are only logged. The listener reads this field when each
     * event fires, so the callback in place at that moment is the one that receives the event.
     */
    private ShareCallback shareCallback;

    public ShareLauncher(Activity activity) {
        this.activity = activity;
    }

    public void setShareCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }

    /**
     * Shares a web link as a card with a title, a description and a thumbnail from a drawable.
     */
    public void shareLink(String url, String title, String description, int thumbRes, Platform platform) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // The activity is the context for loading the thumbnail drawable.
        web.setThumb(new UMImage(activity, thumbRes));
        new ShareAction(activity)
                .setPlatform(PlatformMapper.toUmengPlatform(platform))
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Shares an image file.
     */
    public void shareFile(File file, Platform platform) {
        new ShareAction(activity)
                .setPlatform(PlatformMapper.toUmengPlatform(platform))
                .withMedia(new UMImage(activity, file))
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Both share methods use this listener. The platform it reports comes from fromUmengPlatform,
     * which is null for a target outside the app's five, so callbacks must accept a null platform.
     */
    private final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            Logger.debug(TAG, "share start " + media);
            if (shareCallback != null) {
                shareCallback.onStart(PlatformMapper.fromUmengPlatform(media));
            }
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            Logger.debug(TAG, "share done " + media);
            if (shareCallback != null) {
                // The SDK's onResult is its success event, so it is passed on as onSuccess.
                shareCallback.onSuccess(PlatformMapper.fromUmengPlatform(media));
            }
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            // The throwable may be null; the log then shows "null", and the callback still
            // receives the null throwable.
            Logger.debug(TAG, "share failed " + media + ": " + (throwable != null ? throwable.getMessage() : null));
            if (shareCallback != null) {
                shareCallback.onError(PlatformMapper.fromUmengPlatform(media), throwable);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            Logger.debug(TAG, "share cancelled " + media);
            if (shareCallback != null) {
                shareCallback.onCancel(PlatformMapper.fromUmengPlatform(media));
            }
        }
    };
}
