/*
 * Drives the album detail screen's overlay controls. It looks up the title, action, fisheye and
 * playback views from the activity, sends their clicks to a ControlListener or to the activity's
 * back handling, and slides the top and bottom bars in and out. bindMedia refreshes the overlay
 * for the current item: photos get a share button, videos get play and seek controls.
 * updateProgress, saveState and restoreState keep the seek bar and time labels in step. The
 * play/pause icon's view tag records which icon is showing, and while it shows pause the controls
 * hide automatically one second later.
 */
package com.jaltatia.vms.ui.album;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.vms.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

public class AlbumControlBar implements View.OnClickListener {
    private static final String TAG = AlbumControlBar.class.getSimpleName();
    private AlbumDetailActivity activity;
    private AlbumDataSource dataSource;
    private SeekBar seekBar;
    private TextView playTimeTv;
    private TextView playTimeStartTv;
    private final TextView titleTv;
    private final ImageView downloadIv;
    private final ImageView deleteIv;
    private ImageView shareIv;
    private final ImageView playPauseIv;
    private final ImageView fishEyeIv;
    private final TextView fishEyeTv;
    private final TextView adjustViewpointTv;
    private final View fullScreenIv;
    private final View navLayout;
    private final View seekbarLayout;
    private final View bottomNavLayout;
    private ControlListener listener;
    /**
     * Formatted length of the current video; bindMedia sets it only for videos.
     */
    private String durationText;
    /**
     * Last mode passed to setFishEyeMode, kept so saveState can capture it.
     */
    private int fishEyeMode;
    /**
     * True while the bars sit in their shown position. It starts true and changes only when a show
     * or hide animation actually runs.
     */
    private boolean controlsVisible;

    /**
     * Callbacks for each overlay button. onPlayPause receives true when the button was showing the
     * play icon, which has a null tag.
     */
    interface ControlListener {
        void onShare();

        void onDelete();

        void onDownload();

        void onFishEyeToggle();

        void onAdjustViewpoint();

        void onFullScreen();

        void onPlayPause(boolean isPlay);
    }

    AlbumControlBar(AlbumDetailActivity activity, AlbumDataSource dataSource, ControlListener listener) {
        this.dataSource = dataSource;
        this.activity = activity;
        this.listener = listener;
        titleTv = activity.findViewById(R.id.album_detail_title_tv);
        downloadIv = activity.findViewById(R.id.album_detail_download_iv);
        deleteIv = activity.findViewById(R.id.album_detail_delete_iv);
        shareIv = activity.findViewById(R.id.album_detail_share_iv);
        playPauseIv = activity.findViewById(R.id.album_detail_play_pause_iv);
        fishEyeIv = activity.findViewById(R.id.album_detail_fisheye_iv);
        fishEyeTv = activity.findViewById(R.id.album_detail_fisheye_tv);
        adjustViewpointTv = activity.findViewById(R.id.album_detail_title_adjust_viewpoint_tv);
        fullScreenIv = activity.findViewById(R.id.album_detail_full_screen_iv);
        navLayout = activity.findViewById(R.id.album_grid_nvg_layout);
        seekbarLayout = activity.findViewById(R.id.album_playback_seekbar_layout);
        bottomNavLayout = activity.findViewById(R.id.edit_bottom_navigator_layout);
        seekBar = seekbarLayout.findViewById(R.id.album_playback_seekbar);
        playTimeTv = activity.findViewById(R.id.album_playback_play_time_tv);
        playTimeStartTv = activity.findViewById(R.id.album_playback_play_time_start_tv);
        // The activity itself receives seek bar changes, so it must implement the seek bar change
        // listener.
        seekBar.setOnSeekBarChangeListener(activity);

        View backIv = activity.findViewById(R.id.album_detail_title_back_iv);
        backIv.setOnClickListener(this);
        ViewUtils.setClickListeners(this,
                activity.findViewById(R.id.album_detail_title_back_iv), downloadIv,
                deleteIv, shareIv, playPauseIv, fishEyeIv, fishEyeTv,
                adjustViewpointTv, fullScreenIv);
        // The auto-hide task does nothing unless the controls are still visible. It asks the
        // activity to switch its background theme only when the hide animation really ran, passing
        // the new visibility, which is false.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (isControlsVisible() && toggleControls()) {
                    AlbumControlBar.this.activity.setBackgroundTheme(isControlsVisible());
                }
            }
        };
        controlsVisible = true;
    }

    private final Runnable hideRunnable;


    private boolean hideControls() {
        // A translation of 0 means the top bar is fully shown. Any other value means it is hidden
        // or mid-animation, so a second hide returns false and leaves controlsVisible alone.
        if (navLayout.getTranslationY() == 0) {
            // The top bar slides up by its own height; the bottom bar and seek bar slide down by
            // theirs, and the seek bar also fades out. A 120 px nav bar, for example, ends at
            // translationY -120.
            ObjectAnimator navHideAnim = ObjectAnimator.ofFloat(navLayout, "translationY", 0, -navLayout.getHeight());
            navHideAnim.start();
            if (bottomNavLayout != null) {
                ObjectAnimator bottomHideAnim = ObjectAnimator.ofFloat(bottomNavLayout, "translationY", 0, bottomNavLayout.getHeight());
                bottomHideAnim.start();
            }
            if (seekbarLayout != null) {
                ObjectAnimator seekbarHideAnim = ObjectAnimator.ofFloat(seekbarLayout, "translationY", 0, seekbarLayout.getHeight());
                seekbarHideAnim.start();
                ObjectAnimator seekbarAlphaAnim = ObjectAnimator.ofFloat(seekbarLayout, "alpha", 1, 0);
                seekbarAlphaAnim.start();
            }
            controlsVisible = false;
            return true;
        }
        return false;
    }

    private boolean showControls() {
        // Mirror of hideControls: it runs only when the top bar is displaced, moves every bar back
        // to translation 0 and restores the seek bar to full opacity.
        if (navLayout.getTranslationY() != 0) {
            ObjectAnimator navHideAnim = ObjectAnimator.ofFloat(navLayout, "translationY", -navLayout.getHeight(), 0);
            navHideAnim.start();
            if (bottomNavLayout != null) {
                ObjectAnimator bottomHideAnim = ObjectAnimator.ofFloat(bottomNavLayout, "translationY", bottomNavLayout.getHeight(), 0);
                bottomHideAnim.start();
            }
            if (seekbarLayout != null) {
                ObjectAnimator seekbarHideAnim = ObjectAnimator.ofFloat(seekbarLayout, "translationY", seekbarLayout.getHeight(), 0);
                seekbarHideAnim.start();
                ObjectAnimator seekbarAlphaAnim = ObjectAnimator.ofFloat(seekbarLayout, "alpha", 0, 1);
                seekbarAlphaAnim.start();
            }
            controlsVisible = true;
            return true;
        }
        return false;
    }

    boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * A null tag marks the play icon, and onClick reads it to tell onPlayPause which state the
     * button was in. Any pending auto-hide is dropped so the controls stay up while paused.
     */
    void showPlayIcon() {
        playPauseIv.setImageResource(R.drawable.tabbar_play_dark);
        playPauseIv.setTag(null);
        playPauseIv.removeCallbacks(hideRunnable);
    }

    /**
     * Tagging with TAG marks the pause icon. The one-second auto-hide is scheduled only if the
     * controls are showing, since hideRunnable would otherwise do nothing.
     */
    void showPauseIcon() {
        playPauseIv.setImageResource(R.drawable.tabbar_pause_dark);
        playPauseIv.setTag(TAG);
        if (isControlsVisible()) {
            playPauseIv.postDelayed(hideRunnable, 1000);
        }
    }

    /**
     * Drops a pending auto-hide without changing the current visibility.
     */
    void cancelAutoHide() {
        playPauseIv.removeCallbacks(hideRunnable);
    }

    boolean toggleControls() {
        // Clearing the delayed hide first stops it from undoing a manual show, or firing after a
        // manual hide. The return value says whether an animation ran.
        playPauseIv.removeCallbacks(hideRunnable);
        return controlsVisible ? hideControls() : showControls();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back ids go to the activity's back handling.
            case R.id.album_detail_title_back_iv:
            case R.id.title_bar_left_back_iv:
                activity.onBackPressed();
                break;
            case R.id.album_detail_download_iv:
                listener.onDownload();
                break;
            case R.id.album_detail_delete_iv:
                listener.onDelete();
                break;
            case R.id.album_detail_share_iv:
                listener.onShare();
                break;
            case R.id.album_detail_play_pause_iv:
                // Passes true when the play icon, with its null tag, was showing.
                listener.onPlayPause(playPauseIv.getTag() == null);
                break;
            case R.id.album_detail_fisheye_iv:
            case R.id.album_detail_fisheye_tv:
                listener.onFishEyeToggle();
                break;
            case R.id.album_detail_title_adjust_viewpoint_tv:
                listener.onAdjustViewpoint();
                break;
            case R.id.album_detail_full_screen_iv:
                listener.onFullScreen();
                break;
            default:
                break;
        }
    }

    void bindMedia(int sectionIndex, int index, AlbumItemView itemView) {
        // Landscape uses a one-line format. The portrait format's output must contain a line
        // break, because the spans below are split at it.
        boolean isLand = DisplayUtils.isLandscape(activity);
        SimpleDateFormat formatter = new SimpleDateFormat(activity.getString(isLand ? R.string.album_detail_create_time_format_land :
                R.string.album_detail_create_time_format), Locale.getDefault());
        // The creation time is treated as seconds. The long literal makes the product a long
        // millisecond value, so 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        String dateText = DisplayUtils.formatDate(formatter, dataSource.localAlbumGetMediaCreateTime(sectionIndex, index) * 1000L);
        SpannableString spanText = new SpannableString(dateText);
        //当前竖屏
        if (!isLand) {
            // The first line, up to but not including the break, gets 17sp bold white; the break
            // and everything after get 11sp normal in white_87. For "a\nb" the index is 1, so span
            // 0–1 covers "a" and span 1–3 covers the rest.
            int spaceIndex = dateText.indexOf('\n');
            spanText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(17, activity)), 0, spaceIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.white)), 0, spaceIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, spaceIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(11, activity)), spaceIndex, dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.NORMAL), spaceIndex, dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.white_87)), spaceIndex, dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The whole one-line text gets the large bold white style.
            spanText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(17, activity)), 0, dateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.white)), 0, dateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, dateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleTv.setText(spanText);

        // Photos show share and hide the playback controls; videos do the opposite.
        if (dataSource.localAlbumReqIsPhoto(sectionIndex, index)) {
            ViewUtils.setVisibility(View.VISIBLE, shareIv);
            ViewUtils.setVisibility(View.GONE, seekbarLayout, playPauseIv);
        } else {
            ViewUtils.setVisibility(View.GONE, shareIv);
            ViewUtils.setVisibility(View.VISIBLE, playPauseIv, seekbarLayout);
            // The duration is cached for later progress updates, and the bar is reset to position
            // 0 with a zeroed start label.
            durationText = DisplayUtils.formatDuration(dataSource.localAlbumReqGetDuration(sectionIndex, index));
            updateProgress(0, DisplayUtils.formatDuration(0), durationText);
        }

        if (dataSource.localAlbumIsFishMedia(sectionIndex, index)) {
            ViewUtils.setVisibility(View.VISIBLE, fishEyeIv, fishEyeTv, adjustViewpointTv);
            // A live item view's mode takes priority, so a page the user already switched keeps
            // its mode. Without a view, the data source's stored display mode is used.
            setFishEyeMode(itemView == null ?
                    dataSource.localAlbumReqGetDisplayMode(sectionIndex, index) :
                    itemView.getFishEyeMode());
            // The viewpoint button is highlighted only when a view exists and is in adjust mode.
            setViewpointActive(itemView != null && itemView.isAdjustMode());
        } else {
            ViewUtils.setVisibility(View.GONE, fishEyeIv, fishEyeTv, adjustViewpointTv);
        }
    }

    void setViewpointActive(boolean activated) {
        if (adjustViewpointTv != null) {
            adjustViewpointTv.setBackgroundResource(activated ?
                    R.drawable.background_album_adjust_viewpoint_active :
                    R.drawable.background_album_adjust_viewpoint);
        }
    }

    void setFishEyeMode(int fishEyeMode) {
        // Stores the mode for saveState, then lets FishEyeModeBinder update the fisheye label and
        // icon to match.
        this.fishEyeMode = fishEyeMode;
        FishEyeModeBinder.bindFishEyeMode(fishEyeMode, fishEyeTv, fishEyeIv, activity);
    }

    /**
     * The caller supplies both labels already formatted; progress is in the seek bar's own units.
     */
    public void updateProgress(int progress, String startTimeText, String timeText) {
        seekBar.setProgress(progress);
        playTimeStartTv.setText(startTimeText);
        playTimeTv.setText(timeText);
    }

    /**
     * Snapshot of the seek bar position, both time labels and the fisheye mode, made by saveState
     * and read back by restoreState.
     */
    static class ProgressState {
        private int progress;
        private String startTime;
        private String playTime;
        private int fishEyeMode;

        public ProgressState(int progress, String startTime, String playTime, int fishEyeMode) {
            this.progress = progress;
            this.startTime = startTime;
            this.playTime = playTime;
            this.fishEyeMode = fishEyeMode;
        }
    }

    /**
     * Writes the snapshot straight back without going through updateProgress. The fisheye mode is
     * reapplied through setFishEyeMode so the stored field and the icons agree.
     */
    void restoreState(ProgressState state) {
        seekBar.setProgress(state.progress);
        playTimeStartTv.setText(state.startTime);
        playTimeTv.setText(state.playTime);
        setFishEyeMode(state.fishEyeMode);
    }

    /**
     * Reads the labels' current text, so restoring shows exactly the strings that were on screen
     * rather than recomputing them.
     */
    ProgressState saveState() {
        return new ProgressState(seekBar.getProgress(), playTimeStartTv.getText().toString(), playTimeTv.getText().toString(), fishEyeMode);
    }
}
