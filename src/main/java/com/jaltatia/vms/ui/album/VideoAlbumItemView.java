/*
 * Shows an album item as a still frame in a DisplayPlayer and routes touches on it to fisheye pan
 * and zoom handling. When the base class delivers the album event, a player is built from the
 * inherited frame, scale and display fields and inserted beneath the existing children. Touches
 * reach the player only while adjustMode is set. Single-touch, two-touch and double-tap gestures
 * each return a zoom status that is cached in zoomMode, and the OSD, zoom and seek queries read
 * that cached value. applyDisplayMode stores both modes and pushes the display mode to the player
 * if one exists.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.media.common.TPGLTouchHandler;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import common.base.widget.DisplayPlayer;
import com.jaltatia.foundation.Logger;

/**
 * Album item that shows a single decoded frame with fisheye touch handling.
 */

public class VideoAlbumItemView extends AlbumItemView {
    private static final String TAG = VideoAlbumItemView.class.getSimpleName();

    private DisplayPlayer videoView;
    /**
     * Holds the last status returned by the player's gesture handlers. Because it starts at 0,
     * isSeekable is true until a gesture changes it; 2 makes the OSD visible and 3 enables zoom.
     */
    private int zoomMode = 0;

    public VideoAlbumItemView(Context context, Point position, AlbumDataSource albumApi, AlbumItemView.AlbumItemCallback callback, AlbumControlBar.ControlListener listener) {
        super(context, position, albumApi, callback);
        // Adjust mode starts on only for items the data source reports as not fisheye media.
        adjustMode = !albumApi.localAlbumIsFishMedia(position.x, position.y);
        this.listener = listener;
    }

    @Override
    public int getFishEyeMode() {
        return displayMode;
    }

    @Override
    public int getInstallMode() {
        return installMode;
    }

    @Override
    public boolean isOsdVisible() {
        return zoomMode == 2;
    }

    @Override
    public boolean isZoomEnabled() {
        return zoomMode == 3;
    }

    @Override
    public boolean isSeekable() {
        return zoomMode == 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player exists only after a successful album event; the field keeps its reference after
        // release.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (videoView != null) {
            // Re-applies the cover layout params on attach so the player is sized like the rest of
            // the item.
            videoView.setLayoutParams(createCoverLayoutParams());
        }
    }

    @Override
    public void setAdjustMode(boolean isFullscreen) {
        super.setAdjustMode(isFullscreen);
        if (viewpointButton != null) {
            // The viewpoint button background follows the flag: the active drawable when it is
            // true, the plain one otherwise.
            viewpointButton.setBackgroundResource(isFullscreen? R.drawable.background_album_adjust_viewpoint_active : R.drawable.background_album_adjust_viewpoint);
        }
    }

    @Override
    protected void initFrame(Point position) {
        super.initFrame(position);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onDefaultClicked(view);
            }
        });
        //展示视频时间
        if (isFishEye() && !isCondenceVideo() && !hasSubTypeOne()) {
            // The OSD time is shown only for fisheye items where isCondenceVideo and hasSubTypeOne
            // are both false. The data source value is multiplied by 1000 as a long, so 1700
            // becomes 1700000 without int overflow.
            initOsdText();
            long osdTime = albumApi.localAlbumGetMediaOSDTime(this.position.x, this.position.y) * 1000L;
            showOsdTime(osdTime);
        }

    }

    @Override
    protected void onAlbumEvent(VMSAppEvent.AlbumEvent ev) {
        super.onAlbumEvent(ev);

        // A param0 of 0 means the frame was obtained. Index 0 places the player beneath children
        // that were already added, so overlays stay on top.
        if (ev.param0 == 0) {
            videoView = new DisplayPlayer(getContext());
            videoView.setScaleMode(layoutType, aspectRatio, status);
            videoView.setOnTouchListener(new AlbumTouchListener(getContext()));
            videoView.setFrame(avFrame);
            videoView.setDisplayMode(displayMode);
            videoView.setDisplayInfo(displayInfo);
            addView(videoView, 0, createCoverLayoutParams());
        } else {
            Logger.log(TAG, "get avframe from path failed.");
        }
    }

    @Override
    public void applyDisplayMode(int installMode, int displayMode) {
        this.installMode = installMode;
        this.displayMode = displayMode;
        if (videoView != null) {
            videoView.setDisplayMode(displayMode);
        }
        // The fisheye text and icon are rebound even when no player has been created yet.
        FishEyeModeBinder.bindFishEyeMode(displayMode, fishEyeText, fishEyeIcon, getContext());
    }

    /**
     * Feeds each touch on the player to both the GL touch handler and a gesture detector, but only
     * in adjust mode.
     */
    private class AlbumTouchListener implements OnTouchListener {
        private TPGLTouchHandler touchHandler;
        private GestureDetector gestureDetector;

        public AlbumTouchListener(Context context) {
            touchHandler = new TPGLTouchHandler(context, new AlbumTouchCallback());
            // The touch handler always sends ACTION_DOWN only when the data source reports fisheye
            // media.
            touchHandler.setAlwaysSendActionDown(albumApi.localAlbumIsFishMedia(position.x, position.y));
            gestureDetector = new GestureDetector(context, new AlbumGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In adjust mode, both handlers see the event and true consumes it. Otherwise false
            // leaves the event unconsumed.
            if (adjustMode) {
                touchHandler.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            } else {
                return false;
            }
        }

        private class AlbumGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (videoView != null) {
                    // A double tap changes the player's zoom, and the returned status replaces the
                    // cached zoomMode.
                    zoomMode = videoView.handleDoubleTap((int) e.getX(), (int) e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callback.onDefaultClicked(VideoAlbumItemView.this);
                // A confirmed single tap is reported as a default click, and the event is left
                // unconsumed.
                return false;
            }
        }

        /**
         * Two-finger and one-finger moves are forwarded to the player, and each result replaces
         * the cached zoomMode.
         */
        private class AlbumTouchCallback implements TPGLTouchHandler.OnTouchListener {
            @Override
            public void onDoubleTouch(int wh, int x0, int y0, int x1, int y1) {
                if (videoView != null) {
                    zoomMode = videoView.handleDoubleTouch(wh, x0, y0, x1, y1);
                }
            }

            @Override
            public void onSingleTouch(int motionEvent, int x, int y) {
                if (videoView != null) {
                    zoomMode = videoView.handleSingleTouch(motionEvent, x, y);
                }
            }
        }
    }
}
