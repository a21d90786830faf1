// Stand-in for com.umeng.socialize.media.UMWeb of the Umeng share SDK, which no registry serves:
// a web link card (url, title, description, thumbnail) as the app builds it for ShareAction. It only
// holds the values; nothing is shared in this build.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "UMWeb{" + url + ", " + title + "}";
    }
}
