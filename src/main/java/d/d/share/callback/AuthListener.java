/*
 * Authorization events per Platform: start, cancel, completion with a result map, and error.
 * ShareManager forwards Umeng's int codes and the map unchanged.
 */
package d.d.share.callback;

import d.d.share.platform.Platform;

import java.util.Map;

/*******************************************************************************
 * 平台授权回调
 *******************************************************************************/

public interface AuthListener {

    void onStart(Platform platform);

    void onCancel(Platform platform, int i);

    void onComplete(Platform platform, int i, Map<String, String> map);

    void onError(Platform platform, int i, Throwable throwable);
}
