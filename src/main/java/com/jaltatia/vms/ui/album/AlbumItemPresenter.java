/*
 * Deletes the album item at the view's current offset and reports the result back to the view.
 * start fetches the app context and registers the album event handler, so it must run before
 * reset, which unregisters it. release keeps the id of the delete request, and the handler matches
 * later album events against that id.
 */
package com.jaltatia.vms.ui.album;

import android.graphics.Point;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;

/**
 * Album item worker.
 */

class AlbumItemPresenter implements PanZoomController {
    private ViewportController view;
    private AlbumDataSource source;
    private VMSAppContext appContext;
    private int deleteRequestId;

    private VMSAppEvent.AlbumEventHandler eventListener = new VMSAppEvent.AlbumEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AlbumEvent event) {
            // Events for other requests are ignored. A param0 of 0 means success, and any other
            // value means failure.
            if (event.id == deleteRequestId) {
                if (event.param0 == 0) {
                    view.onDeleteSuccess();
                } else {
                    view.onDeleteFailed();
                }
            }
        }
    };

    AlbumItemPresenter(ViewportController view, AlbumDataSource source) {
        this.view = view;
        this.source = source;
    }

    @Override
    public void start() {
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventListener);
    }

    @Override
    public void reset() {
        appContext.unregisterEventListener(eventListener);
    }

    @Override
    public void release() {
        view.showLoadingDialog();
        Point p = view.getOffset();
        // The offset's x and y go in as one-element arrays, so one item is deleted. For example,
        // offset (2, 5) sends channels {2} and bps {5}. A negative id means the request was never
        // issued.
        int[] channels = new int[]{p.x};
        int[] bps = new int[]{p.y};
        deleteRequestId = source.localAlbumReqDeleteItems(channels, bps);
        if (deleteRequestId < 0) {
            view.onDeleteFailed();
        }
    }

    @Override
    public void setPosition(Point position) {
        view.setOffset(position);
    }

    @Override
    public void moveBy(Point distance) {
        view.scrollTo(distance);
    }
}
