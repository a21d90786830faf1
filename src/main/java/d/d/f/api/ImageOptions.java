/*
 * Mutable per-request display settings read by GlideImageLoader.applyOptions; the fields are
 * public and each setter returns this for chaining.
 */
package d.d.f.api;

import android.graphics.drawable.Drawable;

/*******************************************************************************
 * 配置modifier
 *******************************************************************************/

public class ImageOptions {

    /**
     * In applyOptions this only decides memory caching: true keeps the memory cache and false
     * skips it; no transition is applied from it.
     */
    public boolean crossFade = true;
    /**
     * True caches the decoded resource on disk; false disables disk caching for the request.
     */
    public boolean diskCache = true;
    public boolean thumbnail = false;
    public boolean centerCrop = false;
    public Drawable placeholder = null;
    public Drawable errorDrawable = null;

    public ImageOptions setDiskCache(boolean cache) {
        this.diskCache = cache;
        return this;
    }

    public ImageOptions setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ImageOptions setCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
        return this;
    }

    public ImageOptions setCenterCrop(boolean crop) {
        this.centerCrop = crop;
        return this;
    }

    public ImageOptions setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageOptions setErrorDrawable(Drawable error) {
        this.errorDrawable = error;
        return this;
    }
}
