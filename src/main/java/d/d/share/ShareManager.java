/*
 * Wraps Umeng social SDK setup behind one chainable singleton. init forwards app credentials to
 * UMConfigure, and each config method registers one platform's keys in the SDK's global
 * PlatformConfig. The constructor builds an auth listener that relays each Umeng authorization
 * event to authCallback, when one is set, with the SHARE_MEDIA value converted through
 * PlatformMapper.
 */
package d.d.share;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import d.d.share.callback.AuthListener;
import app.share.platform.PlatformMapper;

import java.util.Map;

/**
 * 分享调用管理器
 */

public class ShareManager {

    /**
     * Target of the relayed auth events; each relay checks it for null first, so while it is unset
     * the events are dropped.
     */
    private AuthListener authCallback;

    /**
     * volatile so the double-checked getInstance sees a fully built instance from any thread.
     */
    protected volatile static ShareManager instance;

    public ShareManager() {
        UMAuthListener authListener = new UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA share_media) {
                if(authCallback != null) {
                    authCallback.onStart(PlatformMapper.fromUmengPlatform(share_media));
                }
            }

            @Override public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if(authCallback != null) {
                    authCallback.onComplete(PlatformMapper.fromUmengPlatform(share_media), i, map);
                }
            }

            @Override public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if(authCallback != null) {
                    authCallback.onError(PlatformMapper.fromUmengPlatform(share_media), i, throwable);
                }
            }

            @Override public void onCancel(SHARE_MEDIA share_media, int i) {
                if(authCallback != null) {
                    authCallback.onCancel(PlatformMapper.fromUmengPlatform(share_media), i);
                }
            }
        };
    }

    /**
     * The unlocked check keeps later calls cheap, and the second check inside the lock stops two
     * threads from each building an instance. The constructor is public, so other instances can
     * still be created.
     */
    public static ShareManager getInstance() {
        if(instance == null) {
            synchronized (ShareManager.class) {
                if(instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public ShareManager init(Context context, String domain, String appKey) {
        init(context, domain, appKey, 1);
        return this;
    }

    /**
     * 初始化
     */
    public ShareManager init(Context context, String domain, String appKey, int version) {
        // The arguments pass through in order, with an empty string added as the last one.
        com.umeng.commonsdk.UMConfigure.init(context, domain, appKey, version, "");
        return this;
    }

    /**
     * 配置钉钉
     */
    public ShareManager configDing(String appKey) {
        // PlatformConfig is set through static calls, so these settings are not tied to this
        // instance.
        PlatformConfig.setDing(appKey);
        return this;
    }

    /**
     * 配置微信
     */
    public ShareManager configWeixin(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
        return this;
    }

    /**
     * 配置新浪微博
     */
    public ShareManager configSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        PlatformConfig.setSinaWeibo(appKey, appSecret, redirectUrl);
        return this;
    }

    /**
     * 配置QQ空间
     */
    public ShareManager configQQZone(String qqId, String qqkey) {
        PlatformConfig.setQQZone(qqId, qqkey);
        return this;
    }

}
