/*
 * Glide-backed image loading and GIF encoding. Each interface load method gets Glide's
 * RequestManager for its Context, Activity or Fragment. When options is null it starts a plain
 * request; otherwise it hands the builder to applyOptions, which sets placeholder, error, crop,
 * animation and caching and then calls into. Stream requests register StreamModelLoader and load a
 * Model wrapping path and opener, and callback requests attach a CallbackListener. The encode
 * methods decode images into bitmaps and write them as frames of one looping GIF in a byte stream.
 */
package d.d.f.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import d.d.f.api.ImageLoader;
import d.d.f.api.ImageOptions;
import d.d.f.api.LoadCallback;
import d.d.f.api.StreamOpener;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void load(Context context, String path, ImageView into, ImageOptions options) {
        // Null options leaves Glide's own defaults in force, which differ from a new ImageOptions,
        // since that one forces RESOURCE disk caching.
        if (options == null) {
            Glide.with(context).load(path).into(into);
        } else {
            load(Glide.with(context), path, into, options);
        }
    }

    @Override
    public ByteArrayOutputStream encodeFiles(List<String> files, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(baos);
        // Repeat count 0 makes the GIF loop indefinitely; quality is passed to the encoder as
        // given.
        encoder.setRepeat(0);
        encoder.setQuality(quality);
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                // Each file is decoded at full size; an unreadable file gives null, which addFrame
                // rejects, so that frame is left out.
                Bitmap bitmap = BitmapFactory.decodeFile(files.get(i));
                encoder.addFrame(bitmap);
            }
        }
        encoder.finish();
        return baos;

    }

    @Override
    public void load(Activity activity, String path, ImageView into, ImageOptions options) {
        if (options == null) {
            Glide.with(activity).load(path).into(into);
        } else {
            load(Glide.with(activity), path, into, options);
        }
    }

    @Override
    public void load(Fragment fragment, String path, ImageView into, ImageOptions options) {
        if (options == null) {
            Glide.with(fragment).load(path).into(into);
        } else {
            load(Glide.with(fragment), path, into, options);
        }
    }

    @Override
    public void loadWithFetcher(Context context, String path, ImageView into, StreamOpener opener, ImageOptions options) {
        // Registration has to precede the load so Glide can map the Model class to an InputStream;
        // later calls skip it.
        StreamModelLoader.register(context);
        if (options == null) {
            Glide.with(context).load(new StreamModelLoader.Model(path, opener)).into(into);
        } else {
            loadWithFetcher(Glide.with(context), path, into, opener, options);
        }
    }

    @Override
    public ByteArrayOutputStream encodeBytes(List<byte[]> bitmaps, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(baos);
        encoder.setRepeat(0);
        encoder.setQuality(quality);
        if (bitmaps != null && bitmaps.size() > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                // Each entry must hold encoded image bytes; a null entry throws when its length is
                // read, and bytes that fail to decode give a null frame that is dropped.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmaps.get(i), 0, bitmaps.get(i).length);
                encoder.addFrame(bitmap);
            }
        }
        encoder.finish();
        return baos;
    }

    @Override
    public void loadWithCallback(Context context, String path, ImageView into, LoadCallback callback, ImageOptions options) {
        if (options == null) {
            RequestBuilder<Drawable> builder = Glide.with(context).load(path);
            // The listener reports the result while Glide still sets the image into the view,
            // because the listener returns false.
            builder.listener(new CallbackListener(callback));
            builder.into(into);
        } else {
            // This private overload takes the callback before the view, the reverse of the public
            // order.
            loadWithCallback(Glide.with(context), path, callback, into, options);
        }
    }

    private void loadWithCallback(RequestManager manager, String path, LoadCallback callback, ImageView into, ImageOptions options) {
        RequestBuilder<Drawable> builder = manager.load(path);
        builder.listener(new CallbackListener(callback));
        applyOptions(builder, into, options);
    }

    public void loadWithFetcher(RequestManager manager, String path, ImageView into, StreamOpener opener, ImageOptions options) {
        // The model's cache key is its path alone, so different openers for the same path share
        // cached results.
        RequestBuilder<Drawable> builder = manager.load(new StreamModelLoader.Model(path, opener));
        applyOptions(builder, into, options);
    }

    public void load(RequestManager manager, String path, ImageView into, ImageOptions options) {
        RequestBuilder<Drawable> builder = manager.load(path);
        applyOptions(builder, into, options);
    }


    /**
     * options must be non-null; the interface methods route here only when it is, but the public
     * RequestManager overloads do not check it.
     */
    private void applyOptions(RequestBuilder<Drawable> requestBuilder, ImageView into, ImageOptions options) {
        if(options.thumbnail) {
            // Decoded as a still image, so an animated GIF shows its first frame only.
            requestBuilder = requestBuilder.dontAnimate();
        }

        if(options.placeholder != null) {
            requestBuilder = requestBuilder.placeholder(options.placeholder);
        }

        if(options.errorDrawable != null) {
            requestBuilder = requestBuilder.error(options.errorDrawable);
        }

        if (options.centerCrop) {
            requestBuilder = requestBuilder.centerCrop();
        }

        // Two settings always apply here: crossFade true keeps the memory cache and false skips
        // it, and diskCache picks RESOURCE (the decoded image is stored) or NONE.
        requestBuilder.skipMemoryCache(!options.crossFade)
                .diskCacheStrategy(options.diskCache ? DiskCacheStrategy.RESOURCE : DiskCacheStrategy.NONE)
                .into(into);
    }


    /**
     * Turns Glide request events into LoadCallback calls; the callback must be non-null, because
     * both methods call it unchecked.
     */
    public static class CallbackListener implements RequestListener<Drawable> {
        private LoadCallback callback;

        CallbackListener(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            callback.onFailed();
            // Returning false lets Glide go on to show the error drawable, if one was set, on the
            // target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            callback.onReady(resource);
            return false;
        }


    }
}
