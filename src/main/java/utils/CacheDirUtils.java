/*
 * Chooses the cache folder on each call: the external one when it exists or can be created,
 * otherwise the internal one.
 */
package utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录：优先使用应用的外部缓存目录，不可用时使用内部缓存目录。
 */
public final class CacheDirUtils {

    private CacheDirUtils() {
    }

    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
