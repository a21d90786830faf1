// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK, which no registry
// serves: the platforms the app configures for sharing and sign-in (WeChat, QQ, Sina Weibo,
// DingTalk).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    DINGTALK
}
