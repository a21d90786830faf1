/*
 * Singleton front for image loading that forwards every call to the one ImageLoader chosen when
 * the instance is built, here a GlideImageLoader. Callers reach it through getInstance. The load
 * methods drop requests whose target ImageView is null before delegating, while the two GIF
 * encoding methods pass straight through.
 */
package d.d.f.api;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import d.d.f.impl.GlideImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.List;

/*******************************************************************************
 * 委托给具体的加载实现
 *******************************************************************************/

public class ImageLoaderProxy implements ImageLoader {

    /**
     * Set once by the constructor and never replaced, so every call goes to the same
     * implementation.
     */
    private ImageLoader delegate;

    private static ImageLoaderProxy instance;

    private ImageLoaderProxy(ImageLoader strategy) {
        this.delegate = strategy;
    }

    /**
     * Built lazily on the first call without locking; later calls return the same instance.
     */
    public static ImageLoaderProxy getInstance() {
        if(instance == null) {
            instance = new ImageLoaderProxy(new GlideImageLoader());
        }
        return instance;
    }

    @Override
    public ByteArrayOutputStream encodeFiles(List<String> files, int quality) {
        return delegate.encodeFiles(files, quality);
    }

    @Override
    public void load(Context context, String path, ImageView into, ImageOptions options) {
        // A null target turns the request into a silent no-op; all five load-style methods here
        // repeat this guard.
        if(into == null) {
            return;
        }
        delegate.load(context, path, into, options);
    }

    @Override
    public void load(Activity activity, String path, ImageView into, ImageOptions options) {
        if(into == null) {
            return;
        }
        delegate.load(activity, path, into, options);
    }

    @Override
    public void load(Fragment fragment, String path, ImageView into, ImageOptions options) {
        if(into == null) {
            return;
        }
        delegate.load(fragment, path, into, options);
    }

    @Override
    public void loadWithFetcher(Context context, String path, ImageView into, StreamOpener opener, ImageOptions options) {
        if(into == null) {
            return;
        }
        delegate.loadWithFetcher(context, path, into, opener, options);
    }

    @Override
    public void loadWithCallback(Context context, String path, ImageView into, LoadCallback callback, ImageOptions options) {
        // With no target the callback is never told anything, neither onReady nor onFailed.
        if(into == null) {
            return;
        }
        delegate.loadWithCallback(context, path, into, callback, options);
    }

    @Override
    public ByteArrayOutputStream encodeBytes(List<byte[]> bitmaps, int quality) {
        return delegate.encodeBytes(bitmaps, quality);
    }

}
