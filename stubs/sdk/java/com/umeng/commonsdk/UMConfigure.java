// Stand-in for com.umeng.commonsdk.UMConfigure of the Umeng SDK, which no registry serves: the SDK
// start-up call. It only records the arguments; no Umeng service runs in this build.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.i("UMConfigure", "Umeng is not available in this build; init recorded for " + appKey + "/" + channel);
    }
}
