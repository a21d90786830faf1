/*
 * Shows a recorded video item. It starts as a still frame in a DisplayPlayer with a centered play
 * icon; once playback is requested, a TPMediaPlayer supplies a texture view that is placed in a
 * FrameLayout container. initFrame builds the container and the icon and reads the path and
 * duration from the data source, and the album event then adds the still frame beneath them.
 * onAdjustChanged and onInstallModeChanged create the player lazily. The player calls back through
 * OnVideoChangeListener to add or remove its texture view, report progress and signal the end.
 * onPause releases the player and shows the still frame again.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.media.common.TPGLTouchHandler;
import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.media.jni.TPMediaPlayer;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import common.base.widget.DisplayPlayer;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

/**
 * 专门处理录像的显示界面 缩放 或者播放
 */
public abstract class VideoPlayerItemView extends AlbumItemView implements TPMediaPlayer.OnVideoChangeListener {
    private final static String TAG = VideoPlayerItemView.class.getSimpleName();
    /**
     * Holds the zoom status from gestures on the still frame. It is read only while no media
     * player exists.
     */
    private int zoomMode = 0;
    private TPTextureVideoView textureView;
    private ViewGroup container;
    protected DisplayPlayer frameView;
    /**
     * True from a play or seek request until a pause, finish or onPause. isLoading reports this
     * value.
     */
    private boolean playing;
    private ImageView playIcon;
    private String mediaPath;
    protected TPMediaPlayer mediaPlayer;
    /**
     * Read once in initFrame. It is the divisor for progress percent and the base for seek
     * positions.
     */
    private long duration;

    public VideoPlayerItemView(Context context, Point position, AlbumDataSource albumApi, AlbumItemView.AlbumItemCallback callback) {
        super(context, position, albumApi, callback);
    }

    /**
     * While playing, the play icon is hidden and onCloseClicked fires. Otherwise the icon is shown
     * and onRefresh fires.
     */
    private void updatePlayUi(boolean playing) {
        if (playing) {
            playIcon.setVisibility(View.GONE);
            callback.onCloseClicked();
        } else {
            playIcon.setVisibility(View.VISIBLE);
            callback.onRefresh();
        }
    }


    /**
     * Creates the player for mediaPath, so initFrame must have run first. Touch forwarding follows
     * adjust mode, and display info is applied only to fisheye media.
     */
    private void initFishEyeButtons() {
        mediaPlayer = new TPMediaPlayer(this, getContext(), mediaPath, 0);
        mediaPlayer.setAlwaysSendActionDown(albumApi.localAlbumIsFishMedia(position.x, position.y));
        mediaPlayer.setIfHandleTouchEvent(isAdjustMode());
        mediaPlayer.setOnSingleTabListener(new TPMediaPlayer.OnSingleTapListener() {

            @Override
            public void onSingleTapEvent() {
                callback.onDefaultClicked(textureView);
            }
        });
        if (albumApi.localAlbumIsFishMedia(position.x, position.y) && displayInfo != null) {
            mediaPlayer.setDisplayInfo(displayInfo);
        }
        // Playback starts in the still frame's display mode, with its parameter bytes copied into
        // a buffer sized by getDisplayParamsLength. Without a frame, the stored displayMode is
        // used with no parameters.
        if (frameView != null) {
            TPByteArrayJNI params = new TPByteArrayJNI(frameView.getDisplayParamsLength());
            frameView.fillDisplayParams(params);
            mediaPlayer.setInitialDisplayMode(frameView.getDisplayMode(), params);
        } else {
            mediaPlayer.setInitialDisplayMode(displayMode, null);
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isOsdVisible() {
        // This and the next two queries prefer the live player's zoom status and fall back to the
        // cached zoomMode only when no player exists.
        return (mediaPlayer == null && zoomMode == 2) || (mediaPlayer != null && mediaPlayer.getZoomStatus() == 2);
    }

    @Override
    public boolean isZoomEnabled() {
        return (mediaPlayer == null && zoomMode == 3) || (mediaPlayer != null && mediaPlayer.getZoomStatus() == 3);
    }

    @Override
    public boolean isLoading() {
        return playing;
    }

    @Override
    public boolean isSeekable() {
        return (mediaPlayer == null && zoomMode == 0) || (mediaPlayer != null && mediaPlayer.getZoomStatus() == 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Releases the still-frame player if the album event created one.
        if (frameView != null) {
            frameView.release();
        }
    }

    @Override
    public void onPause() {
        // Nothing happens without a player. Otherwise the player is released and set to null so
        // the next play request builds a new one, the UI returns to the paused state, and the
        // still frame is shown again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
            updatePlayUi(false);
            // Reporting the full duration as the position yields 100 percent; for example, 60000
            // of 60000 gives 100.
            onVideoProgressUpdate((int) duration);
            ViewUtils.setVisibility(View.VISIBLE, frameView);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (container != null) {
            container.setLayoutParams(createCoverLayoutParams());
        }
        if (frameView != null) {
            frameView.setLayoutParams(createCoverLayoutParams());
        }
    }

    @Override
    public void onVideoFinished() {
        // Reaching the end of playback reuses the onPause teardown.
        onPause();
    }

    @Override
    public void onVideoProgressUpdate(int currentPosition) {
        // The percent uses integer division and is forced to 0 when duration is 0. For example,
        // position 15000 with duration 60000 gives 25.
        int percent = duration != 0 ? (int) (currentPosition * 100 / duration) : 0;
        callback.onPathChanged(percent, DisplayUtils.formatDuration(currentPosition), DisplayUtils.formatDuration((int) duration));
    }

    @Override
    public void onVideoUTCTimeUpdate(long timeInSeconds) {
    }

    @Override
    public void onVideoViewAdd(TPTextureVideoView videoView, TPMediaPlayer mp) {
        // Re-adding the same texture view does nothing. A different earlier view is released from
        // the container before the new one replaces it.
        if (textureView != null)
            if (textureView == videoView) {
                return;
            } else {
                textureView.release(container);
            }
        textureView = videoView;
        // The still frame becomes the texture view's background view, and the texture view is
        // started before it is added to the container.
        textureView.setBackgroundView(frameView);
        textureView.setScaleMode(layoutType, aspectRatio, status);
        textureView.start();
        textureView.setVideoBackgroundColor(getResources().getColor(R.color.album_playback_background));
        container.addView(textureView);
    }

    @Override
    public void onVideoViewRemove() {
        // After the texture view is dropped, the tap callback still fires even if no view was
        // present.
        if (textureView != null) {
            textureView.release(container);
            textureView = null;
        }
        callback.onVideoTapped();
    }

    @Override
    public void setAdjustMode(boolean isFullscreen) {
        super.setAdjustMode(isFullscreen);
        // Touch forwarding to an existing player follows the adjust-mode flag.
        if (mediaPlayer != null) {
            mediaPlayer.setIfHandleTouchEvent(isFullscreen);
        }
    }

    @Override
    protected void initFrame(Point position) {
        super.initFrame(position);
        // Begins with no player and no texture view. The container covers the item and later
        // receives the texture view.
        mediaPlayer = null;
        textureView = null;
        container = new FrameLayout(getContext());
        addView(container, createCoverLayoutParams());
        mediaPath = albumApi.localAlbumReqGetPath(position.x, position.y);
        Logger.log(TAG, "url is " + mediaPath);
        duration = albumApi.localAlbumReqGetDuration(position.x, position.y);
        playIcon = new ImageView(getContext());
        playIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_play_max));
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the play icon starts playback through the same path as entering adjust
                // mode.
                onAdjustChanged(true);
            }
        });
        // Every item starts in the paused state with the play icon visible.
        updatePlayUi(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onDefaultClicked(view);
            }
        });
    }

    @Override
    protected void onAlbumEvent(VMSAppEvent.AlbumEvent ev) {
        super.onAlbumEvent(ev);

        // On success, the still frame goes in at index 0, beneath the container. Its touches are
        // handled by VideoTouchListener.
        if (ev.param0 == 0) {
            frameView = new DisplayPlayer(getContext());
            frameView.setFrame(avFrame);
            frameView.setScaleMode(layoutType, aspectRatio, status);
            frameView.setOnTouchListener(new VideoTouchListener(getContext()));
            frameView.setFrame(avFrame);
            frameView.setDisplayMode(displayMode);
            frameView.setDisplayInfo(displayInfo);
            addView(frameView, 0, createCoverLayoutParams());
        } else {
            Logger.log(TAG, "get avframe from path failed.");
        }
        // The play icon is appended last, so it sits centered on top whether or not the frame
        // loaded.
        addView(playIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onInstallModeChanged(int installMode) {
        // installMode is used here as a seek percentage. For example, 40 with duration 60000 seeks
        // to 24000 and reports 40 percent with 24000 formatted as the position. The player is
        // created first if needed, and the UI then switches to playing.
        if (mediaPlayer == null) {
            initFishEyeButtons();
        }
        int progress = ((int) (duration) * installMode) / 100;
        mediaPlayer.seek(duration * installMode / 100);
        callback.onPathChanged(installMode, DisplayUtils.formatDuration(progress), DisplayUtils.formatDuration((int) duration));
        playing = true;
        updatePlayUi(true);
    }

    @Override
    public void onAdjustChanged(boolean isFullscreen) {
        // A player is created only when playback starts. Pausing with no player only updates the
        // flag and the UI, then returns.
        if (mediaPlayer == null) {
            if (isFullscreen) {
                initFishEyeButtons();
            }
        }
        playing = isFullscreen;
        updatePlayUi(isFullscreen);
        if (mediaPlayer == null) {
            return;
        }
        if (isFullscreen) {
            mediaPlayer.play();
        } else {
            mediaPlayer.pause();
        }
    }

    /**
     * Routes gestures on the still frame while no texture view covers it, using the same scheme as
     * the album item view: the handlers run only in adjust mode.
     */
    private class VideoTouchListener implements OnTouchListener {
        private TPGLTouchHandler touchHandler;
        private GestureDetector gestureDetector;

        VideoTouchListener(Context context) {
            touchHandler = new TPGLTouchHandler(context, new VideoTouchCallback());
            touchHandler.setAlwaysSendActionDown(albumApi.localAlbumIsFishMedia(position.x, position.y));
            gestureDetector = new GestureDetector(context, new VideoGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (adjustMode) {
                touchHandler.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            } else {
                return false;
            }
        }

        private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
            public boolean onDoubleTap(MotionEvent e) {
                if (frameView != null) {
                    // A double tap zooms the still frame, and the returned status is cached in
                    // zoomMode.
                    zoomMode = frameView.handleDoubleTap((int) e.getX(), (int) e.getY());
                }
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                callback.onDefaultClicked(VideoPlayerItemView.this);
                // A confirmed single tap is reported as a default click on this item, and the
                // event is left unconsumed.
                return false;
            }
        }

        private class VideoTouchCallback implements TPGLTouchHandler.OnTouchListener {
            /**
             * Two-finger and one-finger moves go to the still frame, and each returned status
             * replaces the cached zoomMode.
             */
            public void onDoubleTouch(int wh, int x0, int y0, int x1, int y1) {
                if (frameView != null) {
                    zoomMode = frameView.handleDoubleTouch(wh, x0, y0, x1, y1);
                }
            }

            public void onSingleTouch(int motionEvent, int x, int y) {
                if (frameView != null) {
                    zoomMode = frameView.handleSingleTouch(motionEvent, x, y);
                }
            }
        }
    }
}
