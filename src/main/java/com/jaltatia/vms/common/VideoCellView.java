/*
 * Builds one video-grid cell as a FrameLayout of stacked overlays above a container that holds the
 * player's TPTextureVideoView. The player status pushed in through updatePlayerStatus is kept in
 * fields, and showStatus turns it into overlay visibility. Touches go to the listener raw
 * (onSingleTouch or onDoubleTouch) and then through a GestureDetector that turns them into down,
 * tap, double-tap and long-press callbacks. layoutVideo sizes the video container from what the
 * listener answers about fisheye and picture ratio, on each new video view and after each size
 * change. A cell that turns to playing may start a main-thread countdown whose end time comes from
 * the RelayCountDownListener and ticks about once a second until that end time, a status other
 * than playing or paused, or release.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;

import java.util.Locale;

/**
 * One cell of the video grid (preview, playback). It holds the player's video view and shows, over
 * it, what the player reports for its window (updatePlayerStatus / updateChannelStatus):
 * status 1 loading (spinner and percentage), 2 playing (the video), 3 paused (a play button),
 * 5 or 6 stopped on a failure (a retry button), anything else the cover picture of an occupied
 * window, or a plain background for an empty one.
 * It also shows the picture's time (OSD), the recording mark and time, the talk level, the zoom
 * bar and the motor edge hints, and reports the user's touches, taps, focus (the selected window)
 * and drags to its VideoCellListener.
 * With a cloud account, a cell that starts playing counts down the viewing time the listener has
 * stored for it (getCountDown / getTimeLimit) and reports the end (onCountDownEnd).
 */
public class VideoCellView extends FrameLayout {

    /**
     * What the cell asks of, and tells, its host. Each group of names is one question or event
     * under the names the hosts use, each falling back to the next; implement the one you need.
     */
    public interface VideoCellListener {
        // ---- touches ----
        default void onDown(VideoCellView cell) {
        }

        /**
         * Told only on a confirmed single tap, never on the first tap of a double tap; by default
         * it passes on to onSingleTap.
         */
        default void onCellSingleTap(VideoCellView cell) {
            onSingleTap(cell);
        }

        default void onSingleTap(VideoCellView cell) {
        }

        /** Told after each single tap, after onCellSingleTap. */
        default void onCellClick(VideoCellView cell) {
        }

        /**
         * x and y are taken from the event the GestureDetector hands to onDoubleTap (the first
         * tap's down event), in cell pixels, truncated to int.
         */
        default void onDoubleClick(VideoCellView cell, int x, int y) {
            onDoubleTap(cell, x, y);
        }

        default void onDoubleTap(VideoCellView cell, int x, int y) {
        }

        /**
         * Gets every touch event that has one pointer, before gesture detection runs, with the
         * masked action and the position truncated to int.
         */
        default void onSingleTouch(VideoCellView cell, int action, int x, int y) {
        }

        /**
         * Gets every event with two or more pointers; only the first two pointers' positions are
         * passed, and no single-touch call is made for that event.
         */
        default void onDoubleTouch(VideoCellView cell, int action, int x1, int y1, int x2, int y2) {
        }

        /**
         * Told after the cell's view focus changes; a focusable grid cell takes focus on its first
         * touch down, so a tap on a new cell both selects it and reaches this.
         */
        default void onFocusChange(VideoCellView cell, boolean hasFocus) {
        }

        /**
         * Its answer is what onDragEvent returns, so the host must answer true at the drag's start
         * to keep getting that drag's later events on this cell.
         */
        default boolean onDrag(VideoCellView cell, DragEvent event) {
            return false;
        }

        /** A long press on the cell (the host may start dragging it to another cell). */
        default void onLongPress(VideoCellView cell) {
        }

        // ---- buttons ----
        default void onRetryClicked(VideoCellView cell) {
            // Reached from the retry button, which shows for status 5 or 6 and after a record
            // search that failed.
            onRetryClick(cell);
        }

        default void onRetryClick(VideoCellView cell) {
        }

        /**
         * Reached from the play button, which only shows while the status is paused.
         */
        default void onPlayPauseClicked(VideoCellView cell) {
            onPlayPauseClick(cell);
        }

        default void onPlayPauseClick(VideoCellView cell) {
            onPlayClick(cell);
        }

        default void onPlayClick(VideoCellView cell) {
        }

        default void onStopClicked(VideoCellView cell) {
        }

        /** The help link was tapped and no help click listener is set. */
        default void onHelpClick(VideoCellView cell) {
        }

        /** The cell shows a stopped window; the host may set its help links now. */
        default void onBindOfflineHelp(VideoCellView cell) {
            // Called on every status update that reports 5 or 6, not only on the change into it;
            // help links set from here show because their setters run showStatus again.
            onLimitTimeOut(cell);
        }

        default void onLimitTimeOut(VideoCellView cell) {
        }

        default void onAuthFailed(VideoCellView cell, int finishReason) {
        }

        default void onFinishReasonClick(VideoCellView cell, int extraParam) {
            onAuthFailed(cell, extraParam);
        }

        /** A choice on the cellular-data reminder (14 play on cellular, 15 stop reminding). */
        default void onCellularRemindAction(int item) {
            onErrorCodeClick(item);
        }

        default void onErrorCodeClick(int errorCode) {
        }

        // ---- picture ----
        default Bitmap getCoverBitmap(VideoCellView cell) {
            // Asked only while the cell is occupied, not playing or paused, and the cover view has
            // no picture yet; a null answer leaves the cover hidden and the question is asked
            // again on the next status redraw.
            return null;
        }

        /** Height / width of the video picture; 0 fills the cell. */
        default float getVideoRatio(VideoCellView cell) {
            // layoutVideo makes the video height width times ratio, capped at the cell height: a
            // 1080 px wide, 1920 px high cell with 0.5625 gets a 608 px high video area, centred.
            return getAspectRatio(cell);
        }

        default float getAspectRatio(VideoCellView cell) {
            return 0f;
        }

        /** Fisheye pictures are square. */
        default boolean isSupportFisheye(VideoCellView cell) {
            // When true, layoutVideo ignores the ratio and makes the video area a square of the
            // cell's shorter side.
            return isCellHighlighted(cell);
        }

        default boolean isCellHighlighted(VideoCellView cell) {
            return false;
        }

        default boolean isInCurrentPage(VideoCellView cell) {
            return isCellInCurrentPage(cell);
        }

        default boolean isCellInCurrentPage(VideoCellView cell) {
            return true;
        }

        default int getLayoutType(VideoCellView cell) {
            return getCellState(cell);
        }

        default int getCellState(VideoCellView cell) {
            return 0;
        }

        default int getDisplayHeight(VideoCellView cell) {
            return getCoverTopMargin(cell);
        }

        default int getCoverTopMargin(VideoCellView cell) {
            return 0;
        }

        default int getVerticalOffset(VideoCellView cell) {
            return getScaleMode(cell);
        }

        default int getScaleMode(VideoCellView cell) {
            return 0;
        }

        default String getDimensionRatio(VideoCellView cell) {
            return getCoverTransitionName(cell);
        }

        default String getCoverTransitionName(VideoCellView cell) {
            return null;
        }

        /** Bottom margin (px) of the recording and talk marks. */
        default int getInfoPosition() {
            // Applies only to a single cell, and the margin used is never below 8 dp, since
            // layoutVideo takes the larger of the two.
            return 0;
        }

        /** The picture's time should be written now (fisheye OSD). */
        default void onUpdateOsdTime(VideoCellView cell) {
            // Called when the status turns to playing from any other status, and on each
            // updatePlayTime with a positive time.
            onPlayingStart(cell);
        }

        default void onPlayingStart(VideoCellView cell) {
        }

        /** Whether the viewing-time countdown applies in this host. */
        default boolean isPreviewOrPlayback() {
            // When false, startCountDown returns before asking for any end time, so no countdown
            // shows.
            return isTimeLimitEnabled();
        }

        default boolean isTimeLimitEnabled() {
            return false;
        }

        default boolean isOptionEnabled() {
            return isWindowAvailable();
        }

        default boolean isWindowAvailable() {
            return true;
        }

        /** Text shown when a playback day has no records. */
        default int getNoRecordTipsResId() {
            return getNoStreamTextRes();
        }

        default int getNoStreamTextRes() {
            return 0;
        }

        default boolean canSwitchPage() {
            return isMuteEnabled();
        }

        default boolean isMuteEnabled() {
            return true;
        }

        /** The cell's video view was released. */
        default void onCellReleased(VideoCellView cell) {
            // Called from releaseVideoView after the countdown is stopped and the video view
            // removed from the cell.
            onCellRecycled(cell);
        }

        default void onCellRecycled(VideoCellView cell) {
        }
    }

    /**
     * The viewing-time countdown of a cloud account. isSet (isCloudOrDeviceMix) picks the
     * device's own stored end time rather than the session's. Times are end times in ms.
     */
    public interface RelayCountDownListener {
        /**
         * startCountDown asks for both ends on each start; an end at or before the current time,
         * such as the default -1, counts as no countdown from that source.
         */
        default long getCountDown(VideoCellView cell, boolean isSet) {
            return getTimeLimit(cell, isSet);
        }

        default long getTimeLimit(VideoCellView cell, boolean isCloudOrDeviceMix) {
            return -1L;
        }

        /**
         * Told the chosen end time and its source each time a countdown starts.
         */
        default void setCountDown(VideoCellView cell, long endTime, boolean isSet) {
            onCountDownUpdate(cell, endTime, isSet);
        }

        default void onCountDownUpdate(VideoCellView cell, long endTime, boolean isCloudOrDeviceMix) {
        }

        /** isTimeout: the device's viewing time is over (true) or the session needs renewing. */
        default void onCountDownEnd(VideoCellView cell, boolean isTimeout) {
            // isTimeout is whether the finished countdown used the device's end (true) or the
            // session's (false).
            if (isTimeout) {
                onRelayTimeout(cell);
            } else {
                onRelayStart(cell, false);
            }
        }

        default void onRelayTimeout(VideoCellView cell) {
        }

        default void onRelayStart(VideoCellView cell, boolean isCloudOrDeviceMix) {
        }
    }

    /**
     * Player status codes as carried in PlayerAllStatus.playerStatus; any code not named here,
     * such as 0, falls to the idle look in showStatus.
     */
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_PAUSED = 3;
    private static final int STATUS_FAILED = 5;
    private static final int STATUS_STOPPED = 6;

    /**
     * ARGB colours: the focus frame drawn around a selected grid cell and the cell's own
     * background.
     */
    private static final int FOCUS_COLOR = 0xFF2F7CF6;
    private static final int CELL_BACKGROUND = 0xFF1A1A1A;

    /**
     * May be null; every listener call in the class is guarded, and layoutVideo does nothing
     * without it.
     */
    private final VideoCellListener listener;
    /**
     * A single cell draws no focus frame, and only a single cell has its info bar margin follow
     * getInfoPosition.
     */
    private final boolean singleCell;
    private int cellIndex;
    private RelayCountDownListener relayListener;
    /**
     * The countdown only starts while this is true; turning it off stops a running one.
     */
    private boolean cloudLogin;

    private final FrameLayout videoContainer;
    private TPTextureVideoView videoView;
    private final ImageView coverIv;
    private final LinearLayout loadingLayout;
    private final TextView loadingTv;
    private final TextView retryTv;
    private final TextView playTv;
    private final TextView helpTv;
    private final TextView osdTv;
    private final TextView countDownTv;
    private final LinearLayout infoLayout;
    private final TextView recordTv;
    private final View talkLevelView;
    private final TextView zoomScaleTv;
    /**
     * Created on first use by getMultipleZoomSeekBar, so any method touching the zoom bar may add
     * it to the cell.
     */
    private MultipleZoomSeekBar zoomSeekBar;
    /**
     * Indexed top, bottom, start, end, the order setMotorEdgeHint maps UP, DOWN, LEFT and any
     * other direction to.
     */
    private final View[] edgeHints = new View[4];

    private OnClickListener helpClickListener;
    private OnClickListener offlineHelpClickListener;

    /**
     * Kept at 0 whenever the window is not occupied, whatever the player reports, so an empty
     * window always shows the plain background.
     */
    private int playerStatus = 0;
    private int finishReason = 0;
    /**
     * Together with a non-playing status, decides whether the cover picture may show.
     */
    private boolean occupied = false;
    private boolean osdVisible = true;
    /**
     * 1 means recording; showStatus uses it to show the mark again when a picture returns to
     * playing or paused.
     */
    private int recordStatus = 0;
    private int playVolume = 0;

    private final Paint focusPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock end of the running countdown in ms; -1 means none is running. Detaching keeps it,
     * so the countdown can resume on reattach.
     */
    private long countDownEnd = -1;
    /**
     * Which source countDownEnd came from: true for the device's end, false for the session's;
     * passed on as isTimeout when it ends.
     */
    private boolean countDownIsSet;
    /**
     * One instance, so removeCallbacks can cancel the pending tick before a new one is posted.
     */
    private final Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
            tickCountDown();
        }
    };

    /**
     * Children are added bottom to top: the video container first, then cover, loading, buttons,
     * texts, info bar, zoom scale and edge hints, each later one drawn over the earlier.
     */
    public VideoCellView(Context context, boolean singleCell, int cellIndex, VideoCellListener listener) {
        super(context);
        this.singleCell = singleCell;
        this.cellIndex = cellIndex;
        this.listener = listener;
        setBackgroundColor(CELL_BACKGROUND);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setColor(FOCUS_COLOR);
        // A 2 dp stroke; dispatchDraw insets the frame by half of it.
        focusPaint.setStrokeWidth(dp(2));

        videoContainer = new FrameLayout(context);
        // Centred so that a smaller size set by layoutVideo leaves even bands above and below, or
        // at both sides.
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverIv = new ImageView(context);
        coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverIv.setVisibility(GONE);
        addView(coverIv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingLayout.setVisibility(GONE);
        // The spinner and the percentage from setLoadingProgress stack vertically, centred in the
        // cell.
        RoundProgressBar progressBar = new RoundProgressBar(context);
        progressBar.setProgressColor(Color.WHITE);
        loadingLayout.addView(progressBar, new LinearLayout.LayoutParams(dp(32), dp(32)));
        loadingTv = whiteText(context, 12);
        loadingLayout.addView(loadingTv);
        addView(loadingLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        retryTv = whiteText(context, 14);
        retryTv.setText(R.string.common_retry);
        retryTv.setPadding(dp(16), dp(6), dp(16), dp(6));
        retryTv.setVisibility(GONE);
        retryTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onRetryClicked(VideoCellView.this);
                }
            }
        });
        addView(retryTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        playTv = whiteText(context, 32);
        playTv.setText("\u25B6");
        playTv.setVisibility(GONE);
        playTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onPlayPauseClicked(VideoCellView.this);
                }
            }
        });
        addView(playTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        helpTv = whiteText(context, 14);
        helpTv.setText("?");
        helpTv.setPadding(dp(8), dp(4), dp(8), dp(4));
        helpTv.setVisibility(GONE);
        helpTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help click order: the offline help listener first, then the help listener, then
                // the cell listener's onHelpClick.
                if (offlineHelpClickListener != null) {
                    offlineHelpClickListener.onClick(v);
                } else if (helpClickListener != null) {
                    helpClickListener.onClick(v);
                } else if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onHelpClick(VideoCellView.this);
                }
            }
        });
        LayoutParams helpLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Placed at the bottom centre, under the retry button that shares the failed status.
        helpLp.bottomMargin = dp(16);
        addView(helpTv, helpLp);

        osdTv = whiteText(context, 12);
        osdTv.setVisibility(GONE);
        LayoutParams osdLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        osdLp.setMargins(dp(8), dp(8), dp(8), dp(8));
        addView(osdTv, osdLp);

        countDownTv = whiteText(context, 12);
        countDownTv.setVisibility(GONE);
        LayoutParams countLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        countLp.setMargins(dp(8), dp(8), dp(8), dp(8));
        addView(countDownTv, countLp);

        infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        recordTv = whiteText(context, 12);
        recordTv.setVisibility(GONE);
        infoLayout.addView(recordTv);
        talkLevelView = new View(context);
        talkLevelView.setBackgroundColor(0xFF4CAF50);
        talkLevelView.setVisibility(GONE);
        // Starts 0 px wide; updateTalkVolume sets the width from the talk level.
        LinearLayout.LayoutParams talkLp = new LinearLayout.LayoutParams(0, dp(4));
        talkLp.leftMargin = dp(8);
        infoLayout.addView(talkLevelView, talkLp);
        LayoutParams infoLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        infoLp.setMargins(dp(8), dp(8), dp(8), dp(8));
        addView(infoLayout, infoLp);

        zoomScaleTv = whiteText(context, 14);
        zoomScaleTv.setVisibility(GONE);
        addView(zoomScaleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The first two hints are 6 dp high strips across the top and bottom; the other two are 6
        // dp wide strips down the start and end sides.
        int[] gravities = {Gravity.TOP, Gravity.BOTTOM, Gravity.START, Gravity.END};
        for (int i = 0; i < edgeHints.length; i++) {
            View hint = new View(context);
            hint.setBackgroundColor(0x66FFFFFF);
            hint.setVisibility(GONE);
            boolean horizontal = i < 2;
            addView(hint, new LayoutParams(horizontal ? LayoutParams.MATCH_PARENT : dp(6),
                    horizontal ? dp(6) : LayoutParams.MATCH_PARENT, gravities[i]));
            edgeHints[i] = hint;
        }

        // Fed every event from onTouchEvent after the raw listener calls, so tap and long-press
        // callbacks arrive after the matching onSingleTouch.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Fires on every first finger down, before it is known whether it becomes a tap, a
                // double tap or a long press.
                if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onDown(VideoCellView.this);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onCellSingleTap(VideoCellView.this);
                    VideoCellView.this.listener.onCellClick(VideoCellView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onLongPress(VideoCellView.this);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (VideoCellView.this.listener != null) {
                    VideoCellView.this.listener.onDoubleClick(VideoCellView.this, (int) e.getX(), (int) e.getY());
                }
                return true;
            }
        });
        // With status 0 and no window, this hides the video container and every overlay, leaving
        // the plain background.
        showStatus();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private TextView whiteText(Context context, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // A dark shadow under the white text keeps it readable over bright pictures.
        textView.setShadowLayer(2, 1, 1, 0x8A000000);
        return textView;
    }

    // ---- identity and focus ----

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public boolean isSingleCell() {
        return singleCell;
    }

    /**
     * A cell that is not focusable no longer takes focus on touch down, so touches neither draw
     * its frame nor report onFocusChange.
     */
    public void setCanBeFocusableInTouchMode(boolean focusable) {
        setFocusable(focusable);
        setFocusableInTouchMode(focusable);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraws so dispatchDraw adds or drops the focus frame for the new focus state.
        invalidate();
        if (listener != null) {
            listener.onFocusChange(this, gainFocus);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The selected cell of a grid gets a frame.
        if (!singleCell && isFocused()) {
            // The stroke is centred on the rectangle's edges, so insetting by half keeps all of it
            // inside the cell: a 6 px stroke is drawn from 3 px to width minus 3 px.
            float half = focusPaint.getStrokeWidth() / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, focusPaint);
        }
    }

    // ---- touches ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Focus is taken before the listener hears the touch, so onFocusChange comes before
        // onSingleTouch for the same down event.
        if (action == MotionEvent.ACTION_DOWN && isFocusable() && !isFocused()) {
            requestFocus();
        }
        if (listener != null) {
            if (event.getPointerCount() >= 2) {
                listener.onDoubleTouch(this, action, (int) event.getX(0), (int) event.getY(0),
                        (int) event.getX(1), (int) event.getY(1));
            } else {
                listener.onSingleTouch(this, action, (int) event.getX(), (int) event.getY());
            }
        }
        gestureDetector.onTouchEvent(event);
        // Always consumed, even with no listener, so the cell keeps getting the rest of the
        // gesture and the detector sees every event.
        return true;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return listener != null && listener.onDrag(this, event);
    }

    // ---- video view ----

    /** Puts the player's video view into this cell (taking it from any other parent). */
    public void setVideoView(TPTextureVideoView view) {
        // The same view already sitting in this cell's container needs no removal and re-adding.
        if (videoView == view && view != null && view.getParent() == videoContainer) {
            return;
        }
        // Drops any previous video view first; a null view leaves the container empty.
        videoContainer.removeAllViews();
        videoView = view;
        if (view != null) {
            // A view that still has a parent cannot be added again, so it is first taken out of
            // another cell's container.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            videoContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Sizes the video area for the new view at once; if the cell is not yet measured, the
        // later onSizeChanged does it.
        layoutVideo();
    }

    public void releaseVideoView() {
        // Stopped before the view is dropped so no tick runs for a cell whose video is gone.
        stopCountDown();
        videoContainer.removeAllViews();
        videoView = null;
        if (listener != null) {
            listener.onCellReleased(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout change layoutVideo may request runs after the current layout pass
        // rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                layoutVideo();
            }
        });
    }

    /** Sizes the video area: a fisheye picture square, else the host's ratio, else the cell. */
    private void layoutVideo() {
        // Without a listener or before the first measure there is nothing to size against;
        // onSizeChanged calls this again once the width is known.
        if (listener == null || getWidth() == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        LayoutParams lp = (LayoutParams) videoContainer.getLayoutParams();
        int newWidth = LayoutParams.MATCH_PARENT;
        int newHeight = LayoutParams.MATCH_PARENT;
        if (listener.isSupportFisheye(this)) {
            // A 1080 by 1920 px cell gives a 1080 px square, centred vertically.
            int side = Math.min(width, height);
            newWidth = side;
            newHeight = side;
        } else {
            float ratio = listener.getVideoRatio(this);
            if (ratio > 0) {
                // The width always stays matched to the cell; only the height shrinks, and never
                // past the cell height.
                newHeight = Math.min(height, Math.round(width * ratio));
            }
        }
        // Layout params are only set on a real change, so repeated calls do not keep asking for a
        // new layout.
        if (lp.width != newWidth || lp.height != newHeight) {
            lp.width = newWidth;
            lp.height = newHeight;
            lp.gravity = Gravity.CENTER;
            videoContainer.setLayoutParams(lp);
        }
        LayoutParams infoLp = (LayoutParams) infoLayout.getLayoutParams();
        int infoMargin = Math.max(dp(8), listener.getInfoPosition());
        // Grid cells keep the 8 dp margin set in the constructor.
        if (infoLp.bottomMargin != infoMargin && singleCell) {
            infoLp.bottomMargin = infoMargin;
            infoLayout.setLayoutParams(infoLp);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        // A null bitmap clears the picture, so the cover stays hidden and the next showStatus asks
        // the listener for one again.
        coverIv.setImageBitmap(bitmap);
        showStatus();
    }

    // ---- player status ----

    /**
     * @param isTalk   the talk channel's status (true) or the video's (false)
     * @param occupied whether a device is in the window
     */
    public void updatePlayerStatus(boolean isTalk, boolean occupied, VMSAppConstants.PlayerAllStatus status) {
        // A null status changes nothing, not even the talk level.
        if (status == null) {
            return;
        }
        if (isTalk) {
            // A talk status only shows or hides the talk bar; the video status, countdown and
            // overlays are left as they are.
            talkLevelView.setVisibility(occupied && status.playerStatus == STATUS_PLAYING ? VISIBLE : GONE);
            return;
        }
        // The old status is kept to spot the change into playing; a second playing report starts
        // neither the OSD request nor the countdown again.
        int oldStatus = playerStatus;
        this.occupied = occupied;
        // A status reported for an unoccupied window is stored as 0.
        playerStatus = occupied ? status.playerStatus : 0;
        finishReason = status.playerFinishReason;
        showStatus();
        if (playerStatus == STATUS_PLAYING && oldStatus != STATUS_PLAYING) {
            if (listener != null) {
                listener.onUpdateOsdTime(this);
            }
            startCountDown();
        } else if (playerStatus != STATUS_PLAYING && playerStatus != STATUS_PAUSED) {
            stopCountDown();
        }
        if ((playerStatus == STATUS_FAILED || playerStatus == STATUS_STOPPED) && listener != null) {
            listener.onBindOfflineHelp(this);
        }
    }

    public void updateChannelStatus(boolean isTalk, boolean occupied, VMSAppConstants.PlayerAllStatus status) {
        updatePlayerStatus(isTalk, occupied, status);
    }

    private void showStatus() {
        // Paused counts as showing a picture: the video container stays visible under the play
        // button.
        boolean playing = playerStatus == STATUS_PLAYING || playerStatus == STATUS_PAUSED;
        boolean failed = playerStatus == STATUS_FAILED || playerStatus == STATUS_STOPPED;
        // INVISIBLE rather than GONE keeps the video container laid out at its size while hidden.
        videoContainer.setVisibility(playing ? VISIBLE : INVISIBLE);
        loadingLayout.setVisibility(playerStatus == STATUS_LOADING ? VISIBLE : GONE);
        playTv.setVisibility(playerStatus == STATUS_PAUSED ? VISIBLE : GONE);
        retryTv.setVisibility(failed ? VISIBLE : GONE);
        // The help link shows only on a failure and only when one of the two help listeners is
        // set.
        helpTv.setVisibility(failed && (helpClickListener != null || offlineHelpClickListener != null) ? VISIBLE : GONE);
        boolean showCover = occupied && !playing;
        // The cover is asked for lazily, once per empty cover view, and only when it would show.
        if (showCover && coverIv.getDrawable() == null && listener != null) {
            Bitmap cover = listener.getCoverBitmap(this);
            if (cover != null) {
                coverIv.setImageBitmap(cover);
            }
        }
        coverIv.setVisibility(showCover && coverIv.getDrawable() != null ? VISIBLE : GONE);
        // The picture's time needs all three: not hidden by setOsdVisibility, a picture showing,
        // and text already set.
        osdTv.setVisibility(osdVisible && playing && osdTv.length() > 0 ? VISIBLE : GONE);
        // The record mark is hidden without a picture, and shown again once the picture returns
        // while recordStatus is still 1.
        if (!playing) {
            recordTv.setVisibility(GONE);
        } else if (recordStatus == 1) {
            recordTv.setVisibility(VISIBLE);
        }
    }

    public void setLoadingProgress(int progress) {
        // Clamped to 0 through 100 before formatting: 150 shows 100% and -5 shows 0%.
        loadingTv.setText(String.format(Locale.US, "%d%%", Math.max(0, Math.min(100, progress))));
    }

    /**
     * State of a playback record search for this cell: quality 1 while searching (the loading
     * view), 2 once done, where mode 0 means found, 3 no record and any other mode a failure, which
     * offers the retry button; quality 3 redraws from records already loaded. A playing or paused
     * cell is left as it is.
     */
    public void onSearchResult(VMSAppConstants.PlayParams params) {
        // Search results do not touch a cell already showing a picture.
        if (params == null || playerStatus == STATUS_PLAYING || playerStatus == STATUS_PAUSED) {
            return;
        }
        boolean searching = params.quality == 1;
        // Mode 0 (found) and 3 (no record) end the search without the retry button; any other mode
        // with quality 2 shows it.
        boolean failed = params.quality == 2 && params.mode != 0 && params.mode != 3;
        loadingLayout.setVisibility(searching ? VISIBLE : GONE);
        if (searching) {
            // Clears the old percentage so a new search starts without one.
            loadingTv.setText("");
        }
        retryTv.setVisibility(failed ? VISIBLE : GONE);
    }

    public void setHelpClickListener(OnClickListener listener) {
        helpClickListener = listener;
        // Redraws so the help link appears or goes at once if the cell is in a failed status.
        showStatus();
    }

    public void setOfflineHelpClickListener(OnClickListener listener) {
        offlineHelpClickListener = listener;
        showStatus();
    }

    // ---- on-screen time ----

    public void setOsdTime(String text) {
        setOsdText(text);
    }

    public void setOsdText(String text) {
        osdTv.setText(text);
        // Redraws so the new text appears or hides according to the playing status and
        // setOsdVisibility.
        showStatus();
    }

    /** A new play time (seconds): the host is asked to write the picture's time. */
    public void updatePlayTime(long playTime) {
        // A zero or negative time is ignored.
        if (playTime > 0 && listener != null) {
            listener.onUpdateOsdTime(this);
        }
    }

    public void setOsdTime(long playTime) {
        updatePlayTime(playTime);
    }

    public void setOsdVisibility(boolean visible, int playerStatus) {
        osdVisible = visible;
        // Uses the status passed in, not the stored one, to decide visibility now; the stored flag
        // still governs later redraws.
        osdTv.setVisibility(visible && (playerStatus == STATUS_PLAYING || playerStatus == STATUS_PAUSED)
                && osdTv.length() > 0 ? VISIBLE : GONE);
    }

    public void setFishEyeMenuVisible(boolean visible, int playerStatus) {
        setOsdVisibility(visible, playerStatus);
    }

    // ---- recording and audio ----

    /** recordStatus 1 shows the recording mark with its duration (seconds). */
    public void updateRecordStatus(int recordStatus, long recordDuration) {
        this.recordStatus = recordStatus;
        // Any value other than 1 hides the mark and leaves its text as it was.
        recordTv.setVisibility(recordStatus == 1 ? VISIBLE : GONE);
        updateRecordDuration(recordDuration);
    }

    public void setRecordInfo(int recordStatus, long recordDuration) {
        updateRecordStatus(recordStatus, recordDuration);
    }

    public void updateRecordDuration(long recordDuration) {
        if (recordStatus == 1) {
            // Minutes are not wrapped at an hour: 125 s shows 02:05 after the mark and 3725 s
            // shows 62:05.
            long seconds = Math.max(0, recordDuration);
            recordTv.setText(String.format(Locale.US, "\u25CF %02d:%02d", seconds / 60, seconds % 60));
        }
    }

    public void setRecordTime(long recordDuration) {
        updateRecordDuration(recordDuration);
    }

    public void updatePlayVolume(int volume) {
        // Only stored for getPlayVolume; nothing in the cell shows it.
        playVolume = volume;
    }

    public void updateMuteState(int volume) {
        updatePlayVolume(volume);
    }

    public int getPlayVolume() {
        return playVolume;
    }

    /** Talk level 0 to 100, drawn as a bar up to 80 dp long. */
    public void updateTalkVolume(int volume) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) talkLevelView.getLayoutParams();
        // Multiplied before dividing so small levels are not truncated to 0 early: at 240 px for
        // 80 dp, level 50 gives 120 px; levels outside 0 to 100 are clamped.
        lp.width = dp(80) * Math.max(0, Math.min(100, volume)) / 100;
        talkLevelView.setLayoutParams(lp);
    }

    public void setAudioProgress(int volume) {
        updateTalkVolume(volume);
    }

    // ---- zoom and motor ----

    public MultipleZoomSeekBar getMultipleZoomSeekBar() {
        // Created on first use and added last, so it draws above every other child of the cell.
        if (zoomSeekBar == null) {
            zoomSeekBar = new MultipleZoomSeekBar(getContext());
            zoomSeekBar.setVisibility(GONE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            lp.setMargins(dp(16), dp(8), dp(16), dp(24));
            addView(zoomSeekBar, lp);
        }
        return zoomSeekBar;
    }

    public void showMultipleZoomSeekBar(boolean show, MultipleZoomSeekBar.OnZoomChangeListener zoomListener) {
        MultipleZoomSeekBar bar = getMultipleZoomSeekBar();
        // The zoom listener is replaced on every call, including with null when hiding.
        bar.setResponseOnTouch(zoomListener);
        bar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setZoomBarVisible(boolean show, MultipleZoomSeekBar.OnZoomChangeListener zoomListener) {
        showMultipleZoomSeekBar(show, zoomListener);
    }

    public void setPtzZoomEnabled(boolean enabled) {
        // Like the other zoom methods, this creates the bar if it does not exist yet.
        getMultipleZoomSeekBar().setEnabled(enabled);
    }

    public TextView getSwitchZoomScaleTv() {
        return zoomScaleTv;
    }

    /** Shows or hides the mark along the edge the motor cannot move past. */
    public void setMotorEdgeHint(JoyStick.JoyStickDirection direction, boolean show) {
        if (direction == null) {
            return;
        }
        int index;
        switch (direction) {
            case UP:
                index = 0;
                break;
            case DOWN:
                index = 1;
                break;
            case LEFT:
                index = 2;
                break;
            // RIGHT and any other direction fall to the end-side hint.
            default:
                index = 3;
                break;
        }
        edgeHints[index].setVisibility(show ? VISIBLE : GONE);
    }

    // ---- viewing time countdown ----

    public void setOnRelayCountDownListener(RelayCountDownListener listener) {
        relayListener = listener;
    }

    public void setIsCloudLogin(boolean cloudLogin) {
        this.cloudLogin = cloudLogin;
        // Logging out of the cloud account stops a running countdown; logging in does not start
        // one until the next start or restart.
        if (!cloudLogin) {
            stopCountDown();
        }
    }

    /** Starts the countdown again from the end times the host now holds. */
    public void restartCountDown() {
        stopCountDown();
        // A paused cell restarts too, matching updatePlayerStatus, which keeps the countdown while
        // paused.
        if (playerStatus == STATUS_PLAYING || playerStatus == STATUS_PAUSED) {
            startCountDown();
        }
    }

    private void startCountDown() {
        stopCountDown();
        // Each of these conditions must hold, or the cell shows no countdown; the stop above has
        // already cleared any old one.
        if (!cloudLogin || relayListener == null || listener == null || !listener.isPreviewOrPlayback()) {
            return;
        }
        long now = System.currentTimeMillis();
        long deviceEnd = relayListener.getCountDown(this, true);
        long sessionEnd = relayListener.getCountDown(this, false);
        // The earlier of the two future ends wins, the device's on a tie: at now 1000, a device
        // end of 61000 and a session end of 31000 pick the session at 31000; a device end of 20000
        // would pick the device.
        if (deviceEnd > now && (sessionEnd <= now || deviceEnd <= sessionEnd)) {
            countDownEnd = deviceEnd;
            countDownIsSet = true;
        } else if (sessionEnd > now) {
            countDownEnd = sessionEnd;
            countDownIsSet = false;
        } else {
            // Neither end lies in the future, so nothing starts and the listener is not told.
            return;
        }
        relayListener.setCountDown(this, countDownEnd, countDownIsSet);
        // The first tick runs at once so the remaining time shows without waiting a second.
        tickCountDown();
    }

    private void stopCountDown() {
        handler.removeCallbacks(countDownTick);
        countDownEnd = -1;
        countDownTv.setVisibility(GONE);
    }

    private void tickCountDown() {
        // Guards a tick that arrives after a stop.
        if (countDownEnd < 0) {
            return;
        }
        long remaining = countDownEnd - System.currentTimeMillis();
        if (remaining <= 0) {
            // Read before stopCountDown runs, since the listener must know which source ended.
            boolean isTimeout = countDownIsSet;
            stopCountDown();
            if (relayListener != null) {
                relayListener.onCountDownEnd(this, isTimeout);
            }
            return;
        }
        // Rounded up so the text never shows 00:00 while time remains: 1500 ms left shows 00:02,
        // and 1000 ms shows 00:01.
        long seconds = (remaining + 999) / 1000;
        countDownTv.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        countDownTv.setVisibility(VISIBLE);
        // The next tick waits a second, or just the rest when less remains, so the end is reported
        // on time: 400 ms left gives a tick in 400 ms that finds nothing left. Remaining time is
        // read from the wall clock on every tick, so late ticks do not add up.
        handler.postAtTime(countDownTick, SystemClock.uptimeMillis() + Math.min(1000, remaining));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending tick is dropped; countDownEnd is kept so reattaching can resume.
        handler.removeCallbacks(countDownTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a countdown kept through detaching; if its end passed meanwhile, this tick
        // reports the end at once.
        if (countDownEnd > 0) {
            tickCountDown();
        }
    }
}
