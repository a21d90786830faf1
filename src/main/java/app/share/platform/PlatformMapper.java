/*
 * Two mirrored switches map the same five targets in both directions: WEIXIN, WEIXIN_CIRCLE, QQ,
 * SINA and DINGTALK. A null input, or any other value, gives null. ShareLauncher uses the
 * app-to-SDK direction to launch a share and the reverse direction to report its events.
 */
package app.share.platform;

import android.content.Context;

import com.jaltatia.foundation.DisplayUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import d.d.share.platform.Platform;

/**
 * Translates between the app's share targets and the Umeng SDK's, and tells whether DingTalk is
 * installed.
 */
public class PlatformMapper {

    /**
     * Android package name that isDingTalkInstalled looks for on the device.
     */
    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    /**
     * Null for a null platform or one the app does not share to (QZONE).
     */
    public static Platform fromUmengPlatform(SHARE_MEDIA media) {
        if (media == null) {
            return null;
        }
        switch (media) {
            case WEIXIN:
                return Platform.WEIXIN;
            case WEIXIN_CIRCLE:
                return Platform.WEIXIN_CIRCLE;
            case QQ:
                return Platform.QQ;
            case SINA:
                return Platform.SINA;
            case DINGTALK:
                return Platform.DINGTALK;
            default:
                return null;
        }
    }

    /**
     * A null platform, or one without a case, gives null, and ShareLauncher hands that null to the
     * share action as it is.
     */
    public static SHARE_MEDIA toUmengPlatform(Platform platform) {
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case WEIXIN:
                return SHARE_MEDIA.WEIXIN;
            case WEIXIN_CIRCLE:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case QQ:
                return SHARE_MEDIA.QQ;
            case SINA:
                return SHARE_MEDIA.SINA;
            case DINGTALK:
                return SHARE_MEDIA.DINGTALK;
            default:
                return null;
        }
    }

    public static boolean isDingTalkInstalled(Context context) {
        // Returns whatever the foundation helper reports for the DingTalk package name.
        return DisplayUtils.isAppInstalled(context, DINGTALK_PACKAGE);
    }
}
