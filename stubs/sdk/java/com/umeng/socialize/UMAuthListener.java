// Stand-in for com.umeng.socialize.UMAuthListener of the Umeng share SDK, which no registry serves:
// the callback of a third-party sign-in. Nothing here signs in, so a caller of this stand-in SDK
// only ever hears onError (sharing and sign-in are not available in this build).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA platform, int action);
}
