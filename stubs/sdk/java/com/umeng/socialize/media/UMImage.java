// Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK, which no registry serves:
// an image to share, from a drawable resource or a file. It only holds the source; nothing is shared
// in this build.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final int resId;
    private final File file;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.resId = 0;
        this.file = file;
    }

    @Override
    public String toString() {
        return file != null ? "UMImage{" + file + "}" : "UMImage{res " + resId + "}";
    }
}
