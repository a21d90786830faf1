/*
 * Contract for putting an image from a path string into an ImageView, scoped to a Context,
 * Activity or Fragment, optionally through a caller-supplied stream opener or with a ready/failed
 * callback. It also encodes lists of images, as file paths or encoded byte arrays, into an
 * in-memory animated GIF at a given quality.
 */
package d.d.f.api;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/*******************************************************************************
 * 图片加载器接口
 *******************************************************************************/

public interface ImageLoader {

    void load(Context context, String path, ImageView into, ImageOptions options);

    void load(Activity activity, String path, ImageView into, ImageOptions options);

    void load(Fragment fragment, String path, ImageView into, ImageOptions options);

    void loadWithFetcher(Context context, String path, ImageView into, StreamOpener opener, ImageOptions options);

    void loadWithCallback(Context context, String path, ImageView into, LoadCallback callback, ImageOptions options);

    ByteArrayOutputStream encodeBytes(List<byte[]> bitmaps, int quality);

    ByteArrayOutputStream encodeFiles(List<String> files, int quality);
}
