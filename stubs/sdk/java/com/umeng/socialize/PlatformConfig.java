// Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK, which no registry serves:
// it only keeps the keys the app registers per platform; nothing is shared with them here.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setDing(String appKey) {
        KEYS.put(SHARE_MEDIA.DINGTALK, new String[]{appKey});
    }

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
        KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setQQZone(String qqId, String qqKey) {
        KEYS.put(SHARE_MEDIA.QQ, new String[]{qqId, qqKey});
        KEYS.put(SHARE_MEDIA.QZONE, new String[]{qqId, qqKey});
    }
}
