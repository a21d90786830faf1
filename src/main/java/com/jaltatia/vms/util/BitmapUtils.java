package com.jaltatia.vms.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtils {

    /**
     * Decodes an image file, skipping pixels in powers of two as long as the result stays at least
     * reqWidth x reqHeight, so a large cover does not take full-size memory. A "file://" URI is
     * accepted as well as a plain path. Null when the file is missing or not an image.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String filePath = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
