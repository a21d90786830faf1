package d.d.f.impl;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import d.d.f.api.StreamOpener;

import java.io.InputStream;

/**
 * Loads a {@link Model} (a path with the opener that reads it) as an InputStream. Glide 4 chooses
 * loaders by model class, so the opener travels with the model and the loader is registered once.
 */
public class StreamModelLoader implements ModelLoader<StreamModelLoader.Model, InputStream> {

    /** The path of a loadWithFetcher request and the opener that reads it; the path is its cache key. */
    public static class Model {
        final String path;
        final StreamOpener opener;

        public Model(String path, StreamOpener opener) {
            this.path = path;
            this.opener = opener;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Model && path.equals(((Model) o).path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

    private static boolean registered;

    /** Adds this loader to Glide's registry the first time a stream request is made. */
    public static synchronized void register(Context context) {
        if (!registered) {
            Glide.get(context).getRegistry().prepend(Model.class, InputStream.class, new ModelLoaderFactory<Model, InputStream>() {
                @Override
                public ModelLoader<Model, InputStream> build(MultiModelLoaderFactory multiFactory) {
                    return new StreamModelLoader();
                }

                @Override
                public void teardown() {
                }
            });
            registered = true;
        }
    }

    /**
     * Width and height are ignored. Every request gets a new fetcher that uses the model's opener.
     */
    @Override
    public LoadData<InputStream> buildLoadData(Model model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model.path), new StreamDataFetcher(model.path, model.opener));
    }

    @Override
    public boolean handles(Model model) {
        return true;
    }
}
