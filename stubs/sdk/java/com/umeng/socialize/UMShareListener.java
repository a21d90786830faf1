// Stand-in for com.umeng.socialize.UMShareListener of the Umeng share SDK, which no registry serves:
// the callback of one share. Nothing here shares, so a listener of this stand-in SDK only ever hears
// onStart and then onError (sharing is not available in this build), never onResult.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable throwable);

    void onCancel(SHARE_MEDIA platform);
}
