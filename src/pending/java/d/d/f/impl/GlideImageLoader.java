package d.d.f.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import d.a.a.d_2;
import d.a.a.f_2;
import d.a.a.j;
import d.a.a.m;
import d.d.f.api.ImageLoader;
import d.d.f.api.ImageOptions;
import d.d.f.api.LoadCallback;
import d.d.f.api.StreamOpener;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void load(Context context, String path, ImageView into, ImageOptions options) {
        // With null options the request uses the library's defaults. Otherwise it goes through
        // applyOptions.
        if (options == null) {
            j.b(context).a(path).a(into);
        } else {
            load(j.b(context), path, into, options);
        }
    }

    @Override
    public ByteArrayOutputStream encodeFiles(List<String> files, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        d.a.a.p.a encoder = new d.a.a.p.a();
        encoder.a(baos);
        encoder.b(0);
        encoder.a(quality);
        // A null or empty list still finishes the encoder and returns its stream.
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                // decodeFile returns null for a file it cannot decode, and that null is passed on
                // to the encoder as is.
                Bitmap bitmap = BitmapFactory.decodeFile(files.get(i));
                encoder.a(bitmap);
            }
        }
        encoder.a();
        return baos;

    }

    @Override
    public void load(Activity activity, String path, ImageView into, ImageOptions options) {
        if (options == null) {
            j.a(activity).a(path).a(into);
        } else {
            load(j.a(activity), path, into, options);
        }
    }

    @Override
    public void load(Fragment fragment, String path, ImageView into, ImageOptions options) {
        if (options == null) {
            j.a(fragment).a(path).a(into);
        } else {
            load(j.a(fragment), path, into, options);
        }
    }

    @Override
    public void loadWithFetcher(Context context, String path, ImageView into, StreamOpener opener, ImageOptions options) {
        if (options == null) {
            j.b(context).a(new StreamModelLoader(opener)).a(path).a(into);
        } else {
            loadWithFetcher(j.b(context), path, into, opener, options);
        }
    }

    @Override
    public ByteArrayOutputStream encodeBytes(List<byte[]> bitmaps, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        d.a.a.p.a encoder = new d.a.a.p.a();
        encoder.a(baos);
        encoder.b(0);
        encoder.a(quality);
        if (bitmaps != null && bitmaps.size() > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                // Each array is decoded whole. A null element throws NullPointerException on
                // length.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmaps.get(i), 0, bitmaps.get(i).length);
                encoder.a(bitmap);
            }
        }
        encoder.a();
        return baos;
    }

    @Override
    public void loadWithCallback(Context context, String path, ImageView into, LoadCallback callback, ImageOptions options) {
        if (options == null) {
            d_2 builder = j.b(context).a(path);
            builder.a_8(new CallbackListener(callback));
            builder.a(into);
        } else {
            // The private overload takes callback before into, the reverse of the public method's
            // order.
            loadWithCallback(j.b(context), path, callback, into, options);
        }
    }

    private void loadWithCallback(m manager, String path, LoadCallback callback, ImageView into, ImageOptions options) {
        d_2 builder = manager.a(path);
        builder.a_8(new CallbackListener(callback));
        applyOptions(builder, into, options);
    }

    public void loadWithFetcher(m manager, String path, ImageView into, StreamOpener opener, ImageOptions options) {
        f_2 builder = manager.a(new StreamModelLoader(opener)).a(path);
        applyOptions(builder, into, options);
    }

    public void load(m manager, String path, ImageView into, ImageOptions options) {
        d_2 builder = manager.a(path);
        applyOptions(builder, into, options);
    }


    /**
     * options must not be null. Settings apply in a fixed order: thumbnail, placeholder, error
     * drawable, centre crop, then cross-fade and disk cache, and finally the target view.
     */
    private void applyOptions(f_2 requestBuilder, ImageView into, ImageOptions options) {
        if(options.thumbnail) {
            // Requires the builder to be a d.a.a.e_2, or this cast throws ClassCastException.
            requestBuilder = ((d.a.a.e_2) requestBuilder).g();
        }

        if(options.placeholder != null) {
            requestBuilder = requestBuilder.a(options.placeholder);
        }

        if(options.errorDrawable != null) {
            requestBuilder = requestBuilder.a(options.errorDrawable);
        }

        if (options.centerCrop) {
            requestBuilder = requestBuilder.c();
        }

        // The flag is inverted: crossFade true passes false here.
        requestBuilder.a(!options.crossFade)
                .a(options.diskCache ? d.a.a.q.i.b.RESULT : d.a.a.q.i.b.NONE)
                .a(into);
    }


    /**
     * Forwards failure and success to the LoadCallback. The callback must not be null, because it
     * is called without a check.
     */
    public static class CallbackListener implements d.a.a.t.d_2<String, d.a.a.q.k.f.b> {
        private LoadCallback callback;

        CallbackListener(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean a(Exception e, String model, d.a.a.t.h.j<d.a.a.q.k.f.b> target, boolean isFirstResource) {
            callback.onFailed();
            return false;
        }

        @Override
        public boolean a(d.a.a.q.k.f.b resource, String model, d.a.a.t.h.j<d.a.a.q.k.f.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // The resource type is a Drawable subtype, so it is handed to onReady directly.
            callback.onReady(resource);
            return false;
        }


    }
}
