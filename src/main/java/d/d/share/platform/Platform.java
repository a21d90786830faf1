/*
 * Share targets, converted from the SDK's SHARE_MEDIA values by PlatformMapper.
 */
package d.d.share.platform;

public enum Platform {
    SINA, QQ, WEIXIN, WEIXIN_CIRCLE, DINGTALK
}
