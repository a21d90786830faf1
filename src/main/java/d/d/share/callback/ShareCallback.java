package d.d.share.callback;

import d.d.share.platform.Platform;

/*******************************************************************************
 * 分享回调事件
 *******************************************************************************/

public interface ShareCallback {
    /**
     * 回调开始
     */
    void onStart(Platform platform);

    /**
     * 分享出错
     */
    void onError(Platform platform, Throwable throwable);

    /**
     * 分享成功
     */
    void onSuccess(Platform platform);

    /**
     * 取消分享
     */
    void onCancel(Platform platform);
}
