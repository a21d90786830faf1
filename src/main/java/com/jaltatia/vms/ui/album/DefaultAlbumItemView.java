/*
 * Plain video item view that adds nothing to VideoPlayerItemView; its initFrame override only
 * delegates to the inherited frame request.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.graphics.Point;

public class DefaultAlbumItemView extends VideoPlayerItemView {

    public DefaultAlbumItemView(Context context, Point position, AlbumDataSource albumApi,
                                AlbumItemCallback callback) {
        super(context, position, albumApi, callback);
    }

    @Override
    protected void initFrame(Point position) {
        super.initFrame(position);
    }

}
