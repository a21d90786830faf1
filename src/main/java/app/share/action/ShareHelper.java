package app.share.action;

import android.app.Activity;

import java.io.File;

import d.d.share.platform.Platform;

/**
 * One-call sharing of a file, for screens that do not follow the outcome.
 */
public class ShareHelper {

    public static void shareFile(Activity activity, File file, Platform platform) {
        new ShareLauncher(activity).shareFile(file, platform);
    }
}
