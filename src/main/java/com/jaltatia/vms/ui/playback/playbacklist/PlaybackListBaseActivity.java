/*
 * Runs a cloud-storage playback screen that lists one day's recorded events and plays a chosen
 * event in a video pager above the list. The selected day lives in the inherited calendar. Day
 * changes from the date picker, the previous/next buttons or the landscape entrance start an
 * event-count query through CloudStorageFacade. PlaybackEventHandler matches the returned task id
 * and calls loadRecordsForDay to refill the portrait list fragment or the landscape dialog.
 * playRecord opens the video panel when needed and passes the event to playRecordEvent, which
 * turns its millisecond times into the second-based start, end and playback times used by the
 * window controller and the progress bar. Player callbacks then drive updateControlBar and, in
 * onSeekResult, the move to a following event.
 */
package com.jaltatia.vms.ui.playback.playbacklist;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.datepickerlibrary.date.AbstractDayMessageHandler;
import com.jaltatia.datepickerlibrary.date.TPDatePickerDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageRecordGroupInfo;
import com.jaltatia.vms.bean.PlaybackScaleBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.AdapterExtraViewProvider;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoPager;
import com.jaltatia.vms.common.VideoPreviewBaseActivity;
import com.jaltatia.vms.ui.album.AlbumActivity;
import com.jaltatia.vms.ui.playback.PlaybackBaseActivity;
import com.jaltatia.vms.ui.playback.PlaybackSpeedAdapter;
import com.jaltatia.vms.ui.preview.VideoFishEyeLayout;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import app.cloud.base.CloudStorageFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Abstract playback screen that acts as the touch listener for the portrait list container, the
 * date-set and month-scroll listener for its date picker, and the selection listener for the speed
 * list. Subclasses supply initPlayer and initControllers.
 */
public abstract class PlaybackListBaseActivity extends PlaybackBaseActivity implements View.OnTouchListener,
        TPDatePickerDialog.OnDateSetListener,
        PlaybackSpeedAdapter.SpeedSelectListener, TPDatePickerDialog.OnMonthScrollListener {

    public static final String TAG = PlaybackListBaseActivity.class.getSimpleName();

    /**
     * Factor between the second-based playback fields and the millisecond values given to
     * updateProgress and updateTimeLabels; a playbackTime of 90 is shown as 90000.
     */
    private static final int MILLISECOND = 1000;

    /**
     * Stays true until the first playRecord call, which therefore skips clearForeground.
     * exitPlaybackMode sets it back to true, so the first event played after the panel collapses
     * also skips that clearing step.
     */
    private boolean firstPlay = true;
    /**
     * Set in onConfigurationChanged; initViews posts the auto-play start only while this is false.
     */
    private boolean configChanged = false;
    /**
     * Set in onRestoreState when the screen opens without auto-play on a day other than today.
     * onResume shows the position hint toast once and then clears it.
     */
    private boolean pendingPositionHint = false;
    /**
     * Last known mute state, taken from onPlaying (speed 0) and onPlayVolumeChanged (volume 0).
     * playRecordEvent uses it to toggle the volume again after it reconfigures a window.
     */
    private boolean audioMuted = false;
    /**
     * Makes the next non-cloud playRecordEvent reconfigure the window at playbackTime instead of
     * issuing a plain seekTo. expandVideoPanel and loadRecordsForDay set it; playRecordEvent
     * clears it after one use.
     */
    private boolean needSeekOnPlay = false;

    /**
     * Event groups of the selected day from the facade; loadRecordsForDay treats the first item of
     * the first group as the day's first event.
     */
    private ArrayList<CloudStorageRecordGroupInfo> recordGroups = new ArrayList<>();

    /**
     * True while the video panel is shown above the list. It selects the title bar style, status
     * bar colour, orientation listener state, list anchor and grid offset.
     */
    protected boolean autoPlay;
    /**
     * Taken from the intent, or the current GMT+8 time when absent. It is the maximum date of the
     * picker and the bound used by updateDayNavigation.
     */
    private long latestRecordTime;
    /**
     * Start time in milliseconds of the event being played, or 0 when none is. Lookups through
     * getEventNearTime use it to find the list item to show or scroll to.
     */
    protected long currentEventStartTime;
    /**
     * Seconds added to the event start when playRecordEvent computes playbackTime; that call
     * resets it to 0, so an offset applies to one event only.
     */
    protected long seekOffset = 0;

    /**
     * Holds one of the three constants below. applyPlaybackState replays it onto a list view that
     * has just been rebuilt.
     */
    private int playbackLoadState;
    private static final int PLAYBACK_LOAD_STATE_IDLE = 0; // 初始状态
    private static final int PLAYBACK_LOAD_STATE_LOADED = 1;
    private static final int PLAYBACK_LOAD_STATE_ERROR = 2; // 加载失败

    /**
     * Scratch calendars that queryRecordsInMonth overwrites with the first and last day of the
     * month being queried.
     */
    protected Calendar monthStartCalendar = getCalendarNow();
    protected Calendar monthEndCalendar = getCalendarNow();
    protected String deviceId;

    /**
     * Id of the pending day query. Positive ids can be cancelled, and a negative value is handed
     * to getErrorMessage as an error. PlaybackEventHandler compares incoming event ids with it.
     */
    private int recordQueryTaskId;
    /**
     * Id of the month count query; a matching successful event makes the date picker redraw its
     * day marks.
     */
    private int monthQueryTaskId;

    /**
     * Looked up only in portrait by initViews; it is hidden and shown around the expand and
     * collapse animations.
     */
    private LinearLayout titleBarContainer; // 标题栏容器
    /**
     * Chosen playback ratio, 1/1 at start. Its numerator and denominator are sent with every
     * playRecordEvent and with each speed change.
     */
    private PlaybackScaleBean playbackSpeed;

    /**
     * Gives the date picker a mark type per day, based on whether the facade reports events on
     * that date.
     */
    private AbstractDayMessageHandler dayMessageHandler;

    /**
     * Builds the day handler at construction time so it exists before initViews hands it to the
     * date picker builder.
     */
    public PlaybackListBaseActivity() {
        VmsUtils.getGmt8DateFormat("HH:mm:ss");
        dayMessageHandler = new AbstractDayMessageHandler() {
            // Called by the picker for each day it draws. It formats the day into the facade's
            // date key and returns 2 when events exist, otherwise 1.
            @Override
            public int getDayMessageType(int year, int month, int day) {
                Calendar calendar = buildCalendar(year, month, day);
                boolean hasEvents = CloudStorageFacade.getInstance().hasEventsOnDate(formatDateKey(calendar.getTime()));
                return hasEvents ? 2 : 1;
            }

            @Override
            protected int getMessageColor() {
                return getResources().getColor(R.color.theme_highlight_on_bright_bg);
            }

            @Override
            protected int getMessageIconRes() {
                return 0;
            }
        };
    }

    /**
     * Posted to the decor view so it runs after the list fragment transactions and layout already
     * queued. It then shows the event near currentEventStartTime without highlighting it.
     */
    private void seekToCurrentEvent() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                CloudStorageEvent event = CloudStorageFacade.getInstance().getEventNearTime(currentEventStartTime, false);
                showEventOnList(event, false);
            }
        });
    }

    /**
     * Only the landscape dialog is reloaded here; the portrait list is refreshed by its own
     * callers.
     */
    private void refreshLandscapeList() {
        if (getLandscapeDialog() != null) {
            getLandscapeDialog().reloadRecordList();
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Window controller state is set up first: the controller comes from the facade and this
        // activity becomes its listener before initPlayer runs.
        fishTabs = new PreviewTabHolder[8];
        currentTabIndex = -1;
        windowController = CloudStorageFacade.getInstance().getWindowController();
        windowController.setWindowControllerListener(this);
        // Only the first id in deviceIds is used on this screen.
        deviceId = deviceIds[0];
        initPlayer();
        autoPlay = getIntent().getBooleanExtra("extra_is_auto_play", false);
        // The requested time goes into the shared calendar and decides the selected day. It falls
        // back to the current GMT+8 time when the extra is missing.
        long currentTime = getIntent().getLongExtra("extra_current_time",
                VmsUtils.getGmt8Calendar().getTimeInMillis());
        calendar.setTimeInMillis(currentTime);
        latestRecordTime = getIntent().getLongExtra("extra_latest_time",
                VmsUtils.getGmt8Calendar().getTimeInMillis());
        pendingPositionHint = false;
        // Day groups are loaded at once so the list has data before any query finishes.
        recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(calendar.getTimeInMillis());
        initSpeedList();
        // With auto-play the requested time becomes the event to start. Without it no event is
        // current, and the hint is queued only when the requested day start differs from today's
        // day start.
        if (autoPlay) {
            currentEventStartTime = calendar.getTimeInMillis();
        } else {
            currentEventStartTime = 0;
            if (DisplayUtils.getDayStart(currentTime).
                    getTimeInMillis() != DisplayUtils.getDayStart(VmsUtils.getGmt8Calendar().getTimeInMillis()).getTimeInMillis()) {
                pendingPositionHint = true;
            }
        }
        playbackLoadState = PLAYBACK_LOAD_STATE_IDLE;
        // 初始化播放速度对象
        ArrayList<PlaybackScaleBean> scaleBeen = new ArrayList<>();
        scaleBeen.add(new PlaybackScaleBean(1, 4)); // 1/4
        scaleBeen.add(new PlaybackScaleBean(1, 2)); // 1/2
        scaleBeen.add(new PlaybackScaleBean(1, 1)); // 1
        scaleBeen.add(new PlaybackScaleBean(2, 1)); // 2
        scaleBeen.add(new PlaybackScaleBean(4, 1)); // 4
        scaleBeen.add(new PlaybackScaleBean(8, 1)); // 8
        scaleBeen.add(new PlaybackScaleBean(16, 1)); // 16
        scaleBeen.add(new PlaybackScaleBean(32, 1)); // 32
        playbackSpeed = new PlaybackScaleBean(1, 1);
        speedAdapter = new PlaybackSpeedAdapter(this, scaleBeen);
        speedAdapter.setItemHeightMode(1);
        speedAdapter.setOnSpeedSelectListener(this);
    }

    /**
     * Moves whichever list owns the current orientation to the given time: the landscape dialog by
     * time, the portrait fragment by day. No data is reloaded here.
     */
    private void seekToTime(long timeInMillis) {
        if (isLandscape()) {
            if (getLandscapeDialog() != null) {
                getLandscapeDialog().setCurrentTime(timeInMillis);
            }
        } else {
            if (getListFragment() != null) {
                getListFragment().updateDay(timeInMillis);
            }
        }
    }

    /**
     * Routes to the landscape dialog's record list or to the portrait fragment; callers pass a
     * null event to clear the shown item.
     */
    public void showEventOnList(CloudStorageEvent event, boolean highlight) {
        if (isLandscape()) {
            if (getLandscapeDialog() != null && getLandscapeDialog().getRecordListFragment() != null) {
                getLandscapeDialog().getRecordListFragment().showEvent(event, highlight);
            }
        } else if (getListFragment() != null) {
            getListFragment().showEvent(event, highlight);
        }
    }

    /**
     * Runs after a day query finishes, with success or failure, and after a query could not start.
     * It re-reads the cached day groups and lays out the list for them.
     */
    private void loadRecordsForDay() {
        recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(calendar.getTimeInMillis());
        seekToTime(calendar.getTimeInMillis());
        // Empty day: no event stays current, and in portrait an active player is collapsed. The
        // footer is removed and the list shows no item.
        if (recordGroups.isEmpty()) {
            currentEventStartTime = 0;
            if (!isLandscape()) {
                if (autoPlay) {
                    exitPlaybackMode();
                }
            }
            if (isLandscape()) {
                if (getLandscapeDialog() != null && getLandscapeDialog().getRecordListFragment() != null) {
                    getLandscapeDialog().getRecordListFragment().setFooter(0);
                }
            } else {
                if (getListFragment() != null) {
                    getListFragment().setFooter(0);
                }
            }
            showEventOnList(null, false);
        } else {
            // Relies on the first group holding at least one item whenever the list of groups is
            // not empty.
            CloudStorageEvent firstEventInList = recordGroups.get(0).getItemInfos().get(0);
            // While playing, a day change is found by comparing day starts of the current event
            // and the day's first event. If they differ, the first event is played with
            // needSeekOnPlay set. For example, with the current event on day A and day B chosen,
            // B's first event starts and becomes current, so the lookup below finds it.
            if (autoPlay) {
                Calendar startTime = DisplayUtils.getDayStart(currentEventStartTime);
                Calendar endTime = DisplayUtils.getDayStart(firstEventInList.getStartTimeStamp());
                if (startTime.getTimeInMillis() != endTime.getTimeInMillis()) {
                    needSeekOnPlay = true;
                    //播放第一个视频
                    playRecord(firstEventInList);
                }
            }
            if (isLandscape()) {
                if (getLandscapeDialog() != null
                        && getLandscapeDialog().getRecordListFragment() != null) {
                    // Landscape uses a 44 dp footer and always shows the event near the current
                    // time. Portrait uses 88 dp and looks the event up only while auto-playing,
                    // else passes null with highlight on.
                    getLandscapeDialog().getRecordListFragment().setFooter(DisplayUtils.dpToPx(44, this));
                    CloudStorageEvent event = CloudStorageFacade.getInstance().getEventNearTime(currentEventStartTime, false);
                    showEventOnList(event, true);
                }
            } else {
                if (getListFragment() != null) {
                    getListFragment().setFooter(DisplayUtils.dpToPx(88, this));
                    CloudStorageEvent event = null;
                    if (autoPlay) {
                        event = CloudStorageFacade.getInstance().getEventNearTime(currentEventStartTime, false);
                    }
                    showEventOnList(event, true);
                }
            }
        }
    }

    /**
     * Returns null when no fragment has the dialog tag or it is of another type; every caller
     * checks for null.
     */
    private PlaybackListLandscapeDialog getLandscapeDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PlaybackListLandscapeDialog.TAG);
        if (fragment instanceof PlaybackListLandscapeDialog) {
            return (PlaybackListLandscapeDialog) fragment;
        }
        return null;
    }

    /**
     * Rebuilds the list area for the current orientation and auto-play state. The steps are
     * ordered so views and the fragment exist before the posted work touches them.
     */
    private void setupListFragment() {
        recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(calendar.getTimeInMillis());
        updateTitleBar(autoPlay);
        // Portrait only: the container gets this touch listener, and the orientation listener runs
        // only while playing. Bars, pager visibility and list anchor follow autoPlay.
        if (!isLandscape()) {
            findViewById(R.id.list_fragment_container).setOnTouchListener(this);
            if (autoPlay) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
            setCloudBarsVisibility(autoPlay);
            findViewById(R.id.playback_cloud_storage_video_pager).setVisibility(autoPlay ? View.VISIBLE : View.GONE);
            setListContainerAnchor(autoPlay);
            refreshLandscapeList();

            // executePendingTransactions commits the replacement synchronously, so getListFragment
            // finds the new fragment right away.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.list_fragment_container,
                    PlaybackListFragment.newInstance(false, 0, deviceId, calendar.getTimeInMillis()), PlaybackListFragment.TAG);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();

            updateDateLabel();

            // Posted so the new fragment's view exists before its footer and grid offset are set.
            // The offset is 44 dp with the player on top and 0 in list-only mode.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (getListFragment() != null && !isLandscape()) {
                        getListFragment().setFooter(DisplayUtils.dpToPx(88, PlaybackListBaseActivity.this));
                        int topViewDy;
                        if (autoPlay) {
                            topViewDy = DisplayUtils.dpToPx(44, PlaybackListBaseActivity.this);
                        } else {
                            topViewDy = 0;
                        }
                        getListFragment().setGridOffset(topViewDy);
                    }
                }
            });

            ViewUtils.setOnClickListeners(this, new View[]{
                    findViewById(R.id.former_day_iv),
                    findViewById(R.id.current_date_tv)});
        } else {
            ViewUtils.setOnClickListeners(this, new View[]{findViewById(R.id.record_list_entrance_tv)});
        }

        // Re-applies the last load state to the freshly created list views after they are laid
        // out.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                applyPlaybackState();
            }
        });
    }

    /**
     * Plain cast of whatever fragment carries the list tag; returns null before setupListFragment
     * has run in portrait.
     */
    protected PlaybackListFragment getListFragment() {
        return (PlaybackListFragment) getSupportFragmentManager().findFragmentByTag(PlaybackListFragment.TAG);
    }

    public long getLatestTime() {
        return latestRecordTime;
    }

    public long getCurrentEventStartTime() {
        return currentEventStartTime;
    }

    /**
     * Pins time labels and progress to the event end, converting endTimestamp from seconds to
     * milliseconds.
     */
    @Override
    public void onPlayFinished() {
        updateTimeLabels(endTimestamp * MILLISECOND);
        updateProgress(endTimestamp * MILLISECOND);
    }

    /**
     * Switches to playing mode. autoPlay is set before the animation so the status bar colour and
     * dark-font choice read the new value in applyStatusBarTheme.
     */
    private void expandVideoPanel() {
        autoPlay = true;
        needSeekOnPlay = true;
        if (getListFragment() != null) {
            int dy = DisplayUtils.dpToPx(44, this);
            getListFragment().setGridOffset(dy);
        }
        orientationListener.enable();

        // Grows the pager vertically from 0 to full height over 300 ms; the X scale stays 1.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.playback_cloud_storage_video_pager).setVisibility(View.VISIBLE);
                setCloudBarsVisibility(false);
                // 隐藏播放器上的标题栏
                titleBarContainer.setVisibility(View.GONE);
                // A 300 ms bounds transition over the whole window captures the anchor change, so
                // the list slides down under the pager in step with the scale.
                Transition transition = new ChangeBounds().setDuration(300);
                TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView(), transition);
                // 更改列表容器锚点的 View；
                setListContainerAnchor(true);
                updateTitleBar(true);
                applyStatusBarTheme();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Bars and title container return only at the end, and the list then scrolls to
                // the current event.
                setCloudBarsVisibility(true);
                ViewUtils.setVisibility(View.VISIBLE, new View[]{titleBarContainer});
                // 高亮
                highlightCurrentEvent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        videoPager.startAnimation(animation);
    }

    /**
     * Reverse of expandVideoPanel. It first empties the foreground windows, then sets firstPlay so
     * the next playRecord does not clear them again.
     */
    protected void exitPlaybackMode() {
        hideFishEyeLayout();
        clearForeground();
        firstPlay = true;
        autoPlay = false;
        if (getListFragment() != null) {
            // dpToPx of 0 gives an offset of 0, putting the grid back at the top.
            int dy = DisplayUtils.dpToPx(0, this);
            getListFragment().setGridOffset(dy);
        }
        orientationListener.disable();

        // Shrinks the pager vertically from full height to 0 over 300 ms before it is hidden.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.playback_cloud_storage_video_pager).setVisibility(View.VISIBLE);
                setCloudBarsVisibility(false);
                // 隐藏播放器上的标题栏
                titleBarContainer.setVisibility(View.INVISIBLE);
                Transition transition = new ChangeBounds().setDuration(300);
                TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView(), transition);
                // 更改列表容器锚点的 View；
                setListContainerAnchor(false);
                updateTitleBar(false);
                applyStatusBarTheme();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setVisibility(View.VISIBLE, new View[]{titleBarContainer});
                // The pager is hidden only at the end so the shrink animation stays visible.
                findViewById(R.id.playback_cloud_storage_video_pager).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        videoPager.startAnimation(animation);
    }

    /**
     * Scrolls to the list position of the event near currentEventStartTime; does nothing when the
     * facade returns no event.
     */
    private void highlightCurrentEvent() {
        CloudStorageEvent event = CloudStorageFacade.getInstance().getEventNearTime(currentEventStartTime, false);
        if (event != null) {
            if (isLandscape()) {
                if (getLandscapeDialog() != null && getLandscapeDialog().getRecordListFragment() != null) {
                    getLandscapeDialog().getRecordListFragment().scrollToItem(
                            getLandscapeDialog().getRecordListFragment().findEventListPosition(event));
                }
            } else {
                if (getListFragment() != null) {
                    getListFragment().scrollToItem(getListFragment().findEventListPosition(event));
                }
            }
        }
    }

    /**
     * Any value other than the error or loaded constants is shown as idle.
     */
    private void applyPlaybackState() {
        switch (playbackLoadState) {
            case PLAYBACK_LOAD_STATE_ERROR:
                showErrorState();
                break;
            case PLAYBACK_LOAD_STATE_LOADED:
                showLoadedState();
                break;
            case PLAYBACK_LOAD_STATE_IDLE:
            default:
                showIdleState();
                break;
        }
    }

    protected void resetIdleState() {
        showIdleState();
    }

    /**
     * Records the idle state, then reloads the landscape dialog list or shows the portrait list
     * content.
     */
    public void showIdleState() {
        playbackLoadState = PLAYBACK_LOAD_STATE_IDLE;
        if (isLandscape()) {
            if (getLandscapeDialog() != null) {
                getLandscapeDialog().reloadRecordList();
            }
        } else {
            if (getListFragment() != null) {
                getListFragment().showListContent();
            }
        }
    }

    /**
     * Empties the foreground window set with an empty index array and -1, then reports a record
     * restart for the selected window.
     */
    public void clearForeground() {
        windowController.setForeground(new int[0], -1L);
        controlListener.onRecordRestart(getSelectedWindow());
    }

    /**
     * Records the error state; landscape pauses the dialog's list while portrait shows the
     * load-failed view.
     */
    public void showErrorState() {
        playbackLoadState = PLAYBACK_LOAD_STATE_ERROR;
        if (isLandscape()) {
            if (getLandscapeDialog() != null) {
                getLandscapeDialog().pauseRecordList();
            }
        } else {
            if (getListFragment() != null) {
                getListFragment().showLoadFailed();
            }
        }
    }

    /**
     * Used when a day query has started. Portrait shows the loading view and landscape starts the
     * dialog list until PlaybackEventHandler sets idle or error.
     */
    public void showLoadedState() {
        playbackLoadState = PLAYBACK_LOAD_STATE_LOADED;
        if (isLandscape()) {
            if (getLandscapeDialog() != null) {
                getLandscapeDialog().startRecordList();
            }
        } else {
            if (getListFragment() != null) {
                getListFragment().showLoading();
            }
        }
    }

    /**
     * Shows the today string when the selected day start equals today's GMT+8 day start, else the
     * formatted date. The next-day button is then re-enabled or disabled and its click listener
     * registered again.
     */
    private void updateDateLabel() {
        Calendar today = VmsUtils.getGmt8Calendar();
        boolean todayIsSelected = DisplayUtils.getDayStart(calendar.getTimeInMillis()).getTimeInMillis() ==
                DisplayUtils.getDayStart(today.getTimeInMillis()).getTimeInMillis();
        if (todayIsSelected) {
            ViewUtils.setText((TextView) findViewById(R.id.current_date_tv), getString(R.string.common_today));
        } else {
            String date = DisplayUtils.formatDate(calendar.getTimeInMillis());
            ViewUtils.setText((TextView) findViewById(R.id.current_date_tv), date);
        }
        updateDayNavigation();
        ViewUtils.setOnClickListeners(this, new View[]{findViewById(R.id.next_day_iv)});
    }

    @Override
    protected boolean shouldFullScreenStatus() {
        // Also used as the dark-font flag in applyStatusBarTheme: list mode pairs the white bar
        // with dark text, playing mode pairs black with light text.
        return !autoPlay;
    }

    private void applyStatusBarTheme() {
        ImmersionBar bar = immersionBar;
        bar.statusBarColor(getStatusBarColorRes());
        bar.statusBarDarkFont(shouldFullScreenStatus(), 0.4f);
        bar.init();
    }

    @Override
    protected int getStatusBarColorRes() {
        return autoPlay ? R.color.black : R.color.white;
    }

    /**
     * The five bars always share one visibility.
     */
    private void setCloudBarsVisibility(boolean visible) {
        if (visible) {
            findViewById(R.id.tab_bar_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.playback_cloud_storage_flow_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.playback_cloud_storage_gradient_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.concealable_tab_bar_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.playback_cloud_storage_bottom_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tab_bar_layout).setVisibility(View.GONE);
            findViewById(R.id.playback_cloud_storage_flow_layout).setVisibility(View.GONE);
            findViewById(R.id.playback_cloud_storage_gradient_bar).setVisibility(View.GONE);
            findViewById(R.id.concealable_tab_bar_layout).setVisibility(View.GONE);
            findViewById(R.id.playback_cloud_storage_bottom_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Uses its parameter, not the field. The list's top is constrained to the pager bottom while
     * playing, else to the title bar container, and a layout pass is requested.
     */
    private void setListContainerAnchor(boolean autoPlay) {
        ConstraintLayout listContainer = findViewById(R.id.playback_cloud_storage_list_container);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) listContainer.getLayoutParams();
        if (autoPlay) {
            layoutParams.topToBottom = R.id.playback_cloud_storage_video_pager;
        } else {
            layoutParams.topToBottom = R.id.playback_cloud_storage_title_bar_container;
        }
        listContainer.setLayoutParams(layoutParams);
        listContainer.requestLayout();
    }

    @Override
    protected boolean shouldShowTopBar() {
        return autoPlay;
    }

    /**
     * Landscape always shows the bar with a dark back icon and gradient background. Portrait shows
     * either the small-window bar with a close image on the right, or the full list title on
     * white.
     */
    private void updateTitleBar(boolean isSmallWindow) {
        if (isLandscape()) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setLeftImage(R.drawable.selector_titlebar_back_dark, this).setDividerVisibility(View.GONE)
                    .setTitleBarBackground(R.drawable.shape_gradient_title_bar);
        } else {
            // The right text is cleared in both portrait styles before one of them is applied.
            titleBar.setRightText("");
            if (isSmallWindow) {
                titleBar.setLeftImage(R.drawable.selector_titlebar_back_dark, this).setTitle(null)
                        .setDividerVisibility(View.GONE)
                        .setTitleBarBackground(R.drawable.background_title_bar_light);

                titleBar.getRightImage().setOnClickListener(this);
                titleBar.getRightImage().setVisibility(View.VISIBLE);
                // Normal and pressed drawables are merged into one selector so the close image
                // reacts to presses.
                Drawable normalDrawable = getResources().getDrawable(R.drawable.close_player_dark_nor);
                Drawable pressedDrawable = getResources().getDrawable(R.drawable.close_player_dark_prs);
                titleBar.getRightImage().setImageDrawable(
                        DisplayUtils.createSelector(normalDrawable, pressedDrawable, null, null));
            } else {
                String title = getString(getTitleTextRes());
                // The full-list style resets the container's top margin to 0 before styling the
                // bar.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleBarContainer.getLayoutParams();
                layoutParams.topMargin = 0;
                titleBarContainer.setLayoutParams(layoutParams);
                titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this)
                        .setTitleWithColor(title, getResources().getColor(R.color.black_80))
                        .setDividerVisibility(View.GONE)
                        .setBackgroundColor(getResources().getColor(R.color.white));
                resetTitleBarBackground();
            }
        }
    }

    @Override
    protected void refreshNavigationState() {
        super.refreshNavigationState();
        // In portrait the pager is forced to a square by cloning the layout's constraints, setting
        // a 1:1 ratio and applying them back.
        if (!isLandscape()) {
            // 修复 window 的大小比例
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) findViewById(R.id.playback_cloud_storage_layout));
            constraintSet.setDimensionRatio(R.id.playback_cloud_storage_video_pager, "1:1");
            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.playback_cloud_storage_layout));

            videoPager.setMeasureType(3);
        }
    }

    /**
     * Compares the selected day start with getEndOfDay of the latest record's day start. With the
     * latest record on day 15 of a 30-day month the bound is midnight of day 30, so day 20 gives
     * true and day 30 gives false.
     */
    public void updateDayNavigation() {
        Calendar selectedDay = DisplayUtils.getDayStart(calendar.getTimeInMillis());
        Calendar latest = DisplayUtils.getDayStart(getLatestTime());
        boolean hasNext = selectedDay.getTimeInMillis() <
                getEndOfDay(latest.getTimeInMillis()).getTimeInMillis();
        if (isLandscape()) {
            if (getLandscapeDialog() != null) {
                getLandscapeDialog().setNextDayVisible(hasNext);
            }
        } else {
            ViewUtils.setEnabled(hasNext, new View[]{findViewById(R.id.next_day_iv)});
        }
    }

    /**
     * 重置竖屏标题的背景样式
     */
    public void resetTitleBarBackground() {
        titleBar.setUnderline(-1, null);
    }

    /**
     * Binds every control, builds the date picker and the list, then posts the auto-play start.
     * Controls begin disabled until a player callback updates them.
     */
    @Override
    public void initViews() {
        motionCheckBox = findViewById(R.id.tab_bar_play_iv);
        titleBar = findViewById(R.id.playback_cloud_storage_title_bar);
        tabIconRowView = findViewById(R.id.playback_cloud_storage_flow_layout);
        dataInfoView = findViewById(R.id.playback_cloud_storage_flow_size_tv);
        dataInfoView.setShadowLayer(2, getResources().getDimension(R.dimen.text_shadow_x_offset),
                getResources().getDimension(R.dimen.text_shadow_y_offset), getResources().getColor(R.color.black_54));
        //初始化流量信息显示
        VmsUtils.setFlowSpeedAndSize(dataInfoView, this, windowController.getDataReceivedSpeed(), windowController.getDataReceived());
        startTimeText = findViewById(R.id.playback_cloud_storage_start_time_tv);
        endTimeText = findViewById(R.id.playback_cloud_storage_end_time_tv);
        progressBar = findViewById(R.id.playback_cloud_storage_seek_bar);
        // The seek bar runs from 0 to 100 and starts at the current playbackTime.
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setMax(100);
        updateProgress(playbackTime * MILLISECOND);
        updateTimeLabels(playbackTime * MILLISECOND);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Any picker already registered under the same tag is removed in the same transaction that
        // adds the new one, so only one stays attached.
        if (manager.findFragmentByTag(datePickerTag) != null) {
            transaction.remove(manager.findFragmentByTag(datePickerTag));
        }

        // The picker reports date choices and month scrolls to this activity and asks
        // dayMessageHandler for each day's mark.
        TPDatePickerDialog.Builder datePickerBuilder = new TPDatePickerDialog.Builder();
        datePickerBuilder.setOnDateSetListener((TPDatePickerDialog.OnDateSetListener) this);
        datePickerBuilder.setOnMonthScrollListener((TPDatePickerDialog.OnMonthScrollListener) this);
        datePickerBuilder.setDayMessageHandler(dayMessageHandler);
        datePicker = datePickerBuilder.build();
        // 设置最小日期
        datePicker.setMinDate(buildCalendar(2000, 0, 1));
        // Latest selectable date is latestRecordTime on a GMT+8 calendar, matching the picker's
        // GMT+8 time zone.
        Calendar latestDate = VmsUtils.getGmt8Calendar();
        latestDate.setTimeInMillis(latestRecordTime);
        datePicker.setMaxDate(latestDate);
        datePicker.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // 设置展开时选中日期
        datePicker.setSelectedDate(calendar);

        transaction.add(R.id.playback_cloud_date_pick_container, datePicker, datePickerTag);
        transaction.commit();

        topPanel = findViewById(R.id.playback_cloud_date_pick_shader);
        bottomPanel = findViewById(R.id.playback_cloud_date_pick_container);
        ViewUtils.setOnClickListeners(this, new View[]{topPanel});

        snapshotImageView = findViewById(R.id.snapshot_picture_iv);
        ViewUtils.setOnClickListeners(this, new View[]{snapshotImageView});

        speedButton = findViewById(R.id.tab_bar_speed_iv);
        ptzCheckBox = findViewById(R.id.tab_bar_seek_back_iv);
        soundCheckBox = findViewById(R.id.tab_bar_sound_iv);

        signalIcon = findViewById(R.id.playback_cloud_storage_fish_iv);
        titleText = findViewById(R.id.playback_cloud_storage_fish_tv);
        fisheyeLayout = findViewById(R.id.playback_cloud_storage_fish_button);
        // Record, snapshot and orientation controls come from different ids per orientation; only
        // landscape has the separate feature bar container.
        if (!isLandscape()) {
            recordCheckBox = findViewById(R.id.tab_bar_record_iv);
            recordButton = findViewById(R.id.tab_bar_snapshot_iv);
            pauseButton = findViewById(R.id.playback_cloud_storage_orientation_iv);
            titleText.setShadowLayer(2, getResources().getDimension(R.dimen.text_shadow_x_offset),
                    getResources().getDimension(R.dimen.text_shadow_y_offset), getResources().getColor(R.color.black_54));
        } else {
            recordCheckBox = findViewById(R.id.feature_controller_record_iv_land);
            recordButton = findViewById(R.id.feature_controller_snapshot_iv_land);
            tabBarContainerView = findViewById(R.id.playback_cloud_storage_feature_bar_land);
        }

        toolbarLayout = findViewById(R.id.playback_cloud_storage_speed_layout);
        ViewUtils.setOnClickListeners(this, new View[]{toolbarLayout});

        recordList = findViewById(R.id.playback_cloud_storage_speed_recycle_view);
        // The speed list scrolls horizontally in portrait and keeps the vertical default in
        // landscape.
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        if (!isLandscape()) {
            manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        recordList.setLayoutManager(manager1);
        recordList.setAdapter(speedAdapter);

        videoPager = findViewById(R.id.playback_cloud_storage_video_pager);
        setupVideoPager(1, 1, 1);

        if (!isLandscape()) {
            titleBarContainer = findViewById(R.id.playback_cloud_storage_title_bar_container);
        }

        // Controls stay disabled until onStopped, onLoading, onPlaying or onPaused calls
        // updateControlBar.
        ViewUtils.setEnabled(false, new View[]{motionCheckBox, ptzCheckBox,
                soundCheckBox, recordCheckBox, recordButton, fisheyeLayout});
        ViewUtils.setOnClickListeners(this, new View[]{recordCheckBox, speedButton, recordButton,
                ptzCheckBox, soundCheckBox, pauseButton, motionCheckBox, fisheyeLayout});

        // The list fragment must exist before seekToCurrentEvent's posted lookup and the posted
        // auto-play start run.
        setupListFragment();
        seekToCurrentEvent();
        if (!configChanged) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (autoPlay) {
                        CloudStorageEvent event = CloudStorageFacade.getInstance().getEventNearTime(currentEventStartTime, false);
                        if (event == null) {
                            event = new CloudStorageEvent(currentEventStartTime, 0, 0, 0);
                        }
                        playRecord(event);
                    }
                }
            });
            configChanged = false;
        }

        setViewsInList(isLandscape(), new View[]{
                findViewById(R.id.playback_cloud_storage_bottom_bar),
                tabBarContainerView, tabIconRowView});
        onTabEnterAnimation(optionMode);
        scheduleHideTabs();

        // The fisheye layout gets a click listener only in portrait.
        fishEyeLayout = findViewById(R.id.playback_list_fish_eye_layout);
        if (!isLandscape()) {
            ViewUtils.setOnClickListeners(this, new View[]{fishEyeLayout});
        }
        bindFishTabViews();
    }

    public abstract void initControllers();

    protected abstract void initPlayer();

    /**
     * Moves the given time to the last day of its month and keeps the time of day. A time on day
     * 15 of a 30-day month becomes day 30 at that same time.
     */
    private Calendar getEndOfDay(long time) {
        Calendar calendar = VmsUtils.getGmt8Calendar();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        return calendar;
    }

    /**
     * The start calendar is set first so getActualMaximum returns that month's length, e.g. 31 for
     * a 31-day month. The facade then counts events between the two formatted date keys.
     */
    private void queryRecordsInMonth(int year, int month) {
        monthStartCalendar.set(year, month, 1);
        monthEndCalendar.set(year, month, monthStartCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        monthQueryTaskId = CloudStorageFacade.getInstance().getCalendarEventCount(
                formatDateKey(monthStartCalendar.getTime()), formatDateKey(monthEndCalendar.getTime()));
    }

    /**
     * Cancels a still-pending day query before starting a new one, so only the latest result is
     * matched in PlaybackEventHandler.
     */
    public void queryRecordsForDay() {
        if (recordQueryTaskId > 0) {
            appContext.appCancelTask(recordQueryTaskId);
        }
        long selectedDay = DisplayUtils.getDayStart(calendar.getTimeInMillis()).getTimeInMillis();
        recordQueryTaskId = CloudStorageFacade.getInstance().getEventCountForDay(selectedDay);
        // A negative id means the query did not start: error state, toast, and a list rebuilt from
        // cached groups. An id of 0 takes the loaded branch but is never cancelled, since
        // cancelling needs a positive id.
        if (recordQueryTaskId < 0) {
            showErrorState();
            showTipsToast(appContext.getErrorMessage(recordQueryTaskId));
            loadRecordsForDay();
        } else {
            showLoadedState();
        }
    }

    @Override
    protected VMSAppEvent.AppEventHandler getAppEventHandler() {
        appEventReceiver = new PlaybackEventHandler();
        return appEventReceiver;
    }

    /**
     * Month counts are requested only when the panel is about to open, so the day marks are fresh
     * each time it appears.
     */
    public void toggleDatePicker() {
        if (!panelVisible) {
            queryRecordsInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        }
        setPanelVisible(!panelVisible);
    }

    @Override
    protected int getSeekRange() {
        long end = endTimestamp;
        return (int) (end >= 0L ? end - startTimestamp : end);
    }

    public int getEmptyIconRes() {
        return R.drawable.cloud_video_empty_icon;
    }

    public int getEmptyTextRes() {
        return R.string.current_day_has_no_records;
    }

    public AdapterExtraViewProvider getTitleConfig() {
        return null;
    }

    public int getTitleTextRes() {
        return R.string.cloud_records;
    }

    public boolean hasTitleBar() {
        return false;
    }

    public boolean isCloudPlayback() {
        return true;
    }

    @Override
    public void onSeekStart(int width, int height) {

    }

    @Override
    public boolean isSeekAllowed(int windowIndex, int seekRange, int seekStart) {
        return true;
    }

    /**
     * The picker reports the month it stopped on; the counts for that month are then queried.
     */
    @Override
    public void onMonthScrolled(int year, int month) {
        Log.v(TAG, "onScrollStop # year = " + year + "; month = " + month);
        queryRecordsInMonth(year, month);
    }

    /**
     * Control states go in the order play, snapshot, record, seek, sound, fisheye, speed. Stopped
     * disables all of them, and only the sound state's second value depends on the window index.
     */
    @Override
    public void onStopped(int windowIndex) {
        updateControlBar(new ToggleState(false), new ToggleState(false),
                new ToggleState(false), new ToggleState(false),
                new ToggleState(false, windowIndex == 0),
                new ToggleState(false), new ToggleState(false));
    }

    @Override
    public void onLoading(int windowIndex) {
        updateControlBar(new ToggleState(false, true), new ToggleState(false),
                new ToggleState(false), new ToggleState(false),
                new ToggleState(false, windowIndex == 0),
                new ToggleState(false), new ToggleState(false));
    }

    /**
     * Sound stays usable only at normal speed or before the adapter exists. A speed of 0 is
     * recorded as muted.
     */
    @Override
    public void onPlaying(int windowIndex, int speed) {
        updateControlBar(new ToggleState(true, true), new ToggleState(true),
                new ToggleState(true, windowIndex == 1), new ToggleState(true),
                new ToggleState(speedAdapter == null || speedAdapter.isNormalSpeed(), speed == 0.0f),
                new ToggleState(true), new ToggleState(true));
        audioMuted = (speed == 0.0f);
    }

    /**
     * Paused keeps snapshot, seek, fisheye and speed usable but disables record and sound.
     */
    @Override
    public void onPaused(int windowIndex) {
        updateControlBar(new ToggleState(true), new ToggleState(true),
                new ToggleState(false), new ToggleState(true),
                new ToggleState(false, windowIndex == 0), new ToggleState(true),
                new ToggleState(true));
    }

    /**
     * Timestamps are in seconds. Past the event end, the facade is asked with the flag set to true
     * for an event to continue with. If one comes back it becomes current and is started with
     * headPostFix set, so only times and UI are updated, and the list follows. With none, playback
     * is toggled.
     */
    @Override
    public void onSeekResult(int windowIndex, long timestamp) {
        Logger.debug(TAG, "PlayTime: " + timestamp + " mStartTime: " + startTimestamp + " mEndTime: " + endTimestamp);
        if (timestamp > endTimestamp) {
            CloudStorageEvent event = CloudStorageFacade.getInstance().getEventNearTime(currentEventStartTime, true);
            if (event != null) {
                currentEventStartTime = event.getStartTimeStamp();
                if (!isCloudPlayback()) {
                    controlListener.seekTo(getSelectedWindow(), currentEventStartTime / 1000L);
                }
                playRecordEvent(event, true);
                seekToCurrentEvent();
                return;
            } else {
                onPlayToggle(getSelectedWindow());
            }
        }

        // Results older than the stored playbackTime are dropped so late seek results cannot move
        // the bar backwards.
        if (timestamp < playbackTime) {
            return;
        }
        playbackTime = timestamp;
        // The stored time is not clamped, but the shown time is: start 100, end 160 and timestamp
        // 170 keep playbackTime 170 and show 160.
        timestamp = Math.max(playbackTime, startTimestamp);
        timestamp = Math.min(timestamp, endTimestamp);

        // While the user drags the seek bar the labels and progress are left to the drag.
        if (!isSeeking) {
            updateTimeLabels(timestamp * MILLISECOND);
            updateProgress(timestamp * MILLISECOND);
        }
    }

    @Override
    protected void onPlayVolumeChanged(int windowIndex, int volume, boolean soundAvailable) {
        super.onPlayVolumeChanged(windowIndex, volume, soundAvailable);
        audioMuted = (volume == 0);
        // The sound toggle is available only with sound, normal speed and the audioVoice
        // permission. Its disabled icon shows mute when muted and permitted, else sound, with dark
        // icons in landscape and light ones in portrait.
        if (isLandscape()) {
            boolean available = soundAvailable && (speedAdapter == null ||
                    speedAdapter.isNormalSpeed()) && hasPermission("audioVoice");
            boolean open = audioMuted;
            int closeIcon = (open && hasPermission("audioVoice")) ?
                    R.drawable.tabbar_mute_dark_dis : R.drawable.tabbar_sound_dark_dis;
            VmsUtils.setViewStates(available, open, new int[]{closeIcon},
                    new int[]{R.drawable.tabbar_sound_dark},
                    new int[]{R.drawable.tabbar_mute_dark}, soundCheckBox);
        } else {
            boolean available = soundAvailable && (speedAdapter == null ||
                    speedAdapter.isNormalSpeed()) && hasPermission("audioVoice");
            boolean open = audioMuted;
            int closeIcon = (open && hasPermission("audioVoice")) ?
                    R.drawable.tabbar_mute_light_dis : R.drawable.tabbar_sound_light_dis;
            VmsUtils.setViewStates(available, open, new int[]{closeIcon},
                    new int[]{R.drawable.tabbar_sound_light},
                    new int[]{R.drawable.tabbar_mute_light}, soundCheckBox);
        }
    }

    @Override
    protected void handleRecordResult(int windowIndex, final VMSAppConstants.PlayerAllStatus playerAllStatus) {
        super.handleRecordResult(windowIndex, playerAllStatus);
        // The record toggle is enabled when playerStatus equals 2 and shows its recording image
        // when recordStatus equals 1.
        boolean availableForSnapshot = playerAllStatus.playerStatus == 2;
        boolean isRecording = playerAllStatus.recordStatus == 1;
        if (isLandscape()) {
            VmsUtils.setViewStates(availableForSnapshot, isRecording, new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);

        } else {
            VmsUtils.setViewStates(availableForSnapshot, isRecording, new int[]{R.drawable.tabbar_record_light_dis},
                    new int[]{R.drawable.selector_playback_record_light},
                    new int[]{R.drawable.tabbar_recording_light}, recordCheckBox);
        }
    }

    /**
     * Only moves the calendar; callers must query or reload the day themselves.
     */
    public void setCurrentTime(long timestamp) {
        calendar.setTimeInMillis(timestamp);
    }

    @Override
    protected void handleBroadcastEvent(VMSAppEvent.AppBroadcastEvent event) {
        super.handleBroadcastEvent(event);
    }

    /**
     * Hook called from onRestoreState before the speed adapter is built; it does nothing here.
     */
    protected void initSpeedList() {
    }

    /**
     * The event must not be null, since its start time is read at once. After the first play the
     * old foreground windows are cleared before the new event is set up.
     */
    public void playRecord(CloudStorageEvent event) {
        Logger.debug(TAG, "playRecord:" + event.getStartTimeStamp() + ", firstPlay:" + firstPlay);
        if (!firstPlay) {
            if (isCloudPlayback()) {
                clearForeground();
            }
        } else {
            firstPlay = false;
        }
        currentEventStartTime = event.getStartTimeStamp();
        // In portrait a hidden pager is expanded first, which also sets needSeekOnPlay for the
        // non-cloud path.
        if (!isLandscape()) {
            if (videoPager.getVisibility() == View.GONE) {
                expandVideoPanel();
            }
        }
        playRecordEvent(event, false);
        updateFishTabs();
        // The fisheye button is listed only when the device in the selected window supports
        // fisheye; otherwise null is passed.
        setViewsInList(isLandscape(), new View[]{
                windowController.isDeviceSupportFisheye(getSelectedWindow()) ? fisheyeLayout : null});
    }

    /**
     * Start and duration are divided by 1000 separately, so each is truncated. An event starting
     * at 1500 ms lasting 1500 ms gives start 1 and end 2.
     */
    public void playRecordEvent(CloudStorageEvent event, boolean headPostFix) {
        startTimestamp = event.getStartTimeStamp() / 1000;
        endTimestamp = event.getStartTimeStamp() / 1000 + event.getDuration() / 1000;
        playbackTime = startTimestamp + seekOffset;
        // With headPostFix set, only the times and UI are updated and no window operation is sent.
        if (!headPostFix) {
            // Cloud path: empty the foreground, point the single window at playbackTime, send
            // operation 34 with the current speed ratio, bring the page's windows back to the
            // foreground, then restore mute.
            if (isCloudPlayback()) {
                windowController.setForeground(new int[]{}, -1);
                windowController.updateSingleWindowConfig(deviceId, "",
                        -1, playbackTime, 0, false);
                windowController.doOperation(new int[]{getSelectedWindow()}, 34,
                        playbackSpeed.getNumerator(), playbackSpeed.getDenominator(), 0);
                windowController.setForeground(getCurrentPageWindowIndexes(), -1);
                if (audioMuted) {
                    controlListener.onVolumeToggle(getSelectedWindow());
                }
            } else {
                // Non-cloud path: a pending seek reconfigures the window, updates the date and
                // starts operation 4 at playbackTime. Otherwise a plain seekTo is sent, and the
                // speed ratio is applied in both cases.
                if (needSeekOnPlay) {
                    windowController.updateSingleWindowConfig(deviceId, "", -1, playbackTime, 0, false);
                    updateDate();
                    windowController.setForeground(getCurrentPageWindowIndexes(), playbackTime);
                    windowController.doOperation(new int[]{getSelectedWindow()}, 4, -1, -1, playbackTime);
                    if (audioMuted) {
                        controlListener.onVolumeToggle(getSelectedWindow());
                    }
                    needSeekOnPlay = false;
                } else {
                    controlListener.seekTo(getSelectedWindow(), playbackTime);
                }
                windowController.doOperation(new int[]{getSelectedWindow()}, 34,
                        playbackSpeed.getNumerator(), playbackSpeed.getDenominator(), 0);
            }
        }
        seekOffset = 0;
        // 拖动进度条的 UI
        updateProgress(playbackTime * MILLISECOND);
        updateTimeLabels(playbackTime * MILLISECOND);
    }

    private void updateControlBar(
            ToggleState playState,
            ToggleState snapshotState,
            ToggleState recordState,
            ToggleState seekState,
            ToggleState soundState,
            ToggleState fishEyeState,
            ToggleState speedState) {
        // Sets every playback control from the seven states, using dark icons in landscape and
        // light ones in portrait. Sound, snapshot and record also need their permissions. The
        // fisheye icon and title follow the selected window's mode.
        int fishEyeMode = getFishEyeMode(getSelectedWindow());
        if (isLandscape()) {
            // 后退
            VmsUtils.setViewImages(seekState.enabled, new int[]{R.drawable.tabbar_back10second_dark_dis},
                    new int[]{R.drawable.selector_tabbar_seek_dark},
                    new View[]{ptzCheckBox});

            boolean dimmedSound = soundState.enabled && hasPermission("audioVoice");
            boolean activeSoundIcon = soundState.visible;
            VmsUtils.setViewStates(dimmedSound, activeSoundIcon,
                    new int[]{activeSoundIcon && hasPermission("audioVoice") ? R.drawable.tabbar_mute_dark_dis
                            : R.drawable.tabbar_sound_dark_dis},
                    new int[]{R.drawable.selector_tabbar_sound_dark},
                    new int[]{R.drawable.selector_tabbar_mute_dark}, soundCheckBox);

            boolean dimmedPlay = playState.enabled;
            boolean activePlayIcon = playState.visible;
            VmsUtils.setViewStates(dimmedPlay, activePlayIcon,
                    new int[]{activePlayIcon ? R.drawable.tabbar_pause_dark_dis
                            : R.drawable.tabbar_play_dark_dis},
                    new int[]{R.drawable.selector_tabbar_play_dark},
                    new int[]{R.drawable.selector_tabbar_pause_dark}, motionCheckBox);
            VmsUtils.setViewImages(snapshotState.enabled && hasPermission("screenshot"),
                    new int[]{R.drawable.feature_controller_snapshot_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_snapshot_dark}, new View[]{recordButton});

            boolean dimmedRecord = recordState.enabled && hasPermission("videoRecord");
            boolean activeRecordIcon = recordState.visible;
            VmsUtils.setViewStates(dimmedRecord, activeRecordIcon,
                    new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);

            VmsUtils.setViewImages(fishEyeState.enabled,
                    new int[]{getTabIconResource(fishEyeMode, false)},
                    new int[]{getTabIconResource(fishEyeMode, true)},
                    new View[]{signalIcon});
        } else {
            // 后退
            VmsUtils.setViewImages(seekState.enabled, new int[]{R.drawable.tabbar_back10second_dark_dis},
                    new int[]{R.drawable.selector_tabbar_seek_dark},
                    new View[]{ptzCheckBox});
            boolean dimmedPlay = playState.enabled;
            boolean activePlayIcon = playState.visible;
            VmsUtils.setViewStates(dimmedPlay, activePlayIcon,
                    new int[]{activePlayIcon ? R.drawable.tabbar_pause_light_dis
                            : R.drawable.tabbar_play_light_dis},
                    new int[]{R.drawable.selector_tabbar_play_light},
                    new int[]{R.drawable.selector_tabbar_pause_light}, motionCheckBox);
            boolean dimmedSound = soundState.enabled && hasPermission("audioVoice");
            boolean activeSoundIcon = soundState.visible;
            VmsUtils.setViewStates(dimmedSound, activeSoundIcon,
                    new int[]{activeSoundIcon && hasPermission("audioVoice") ? R.drawable.tabbar_mute_light_dis
                            : R.drawable.tabbar_sound_light_dis},
                    new int[]{R.drawable.selector_tabbar_sound_light},
                    new int[]{R.drawable.selector_tabbar_mute_light}, soundCheckBox);
            VmsUtils.setViewImages(snapshotState.enabled && hasPermission("screenshot"),
                    new int[]{R.drawable.tabbar_snapshot_light_dis},
                    new int[]{R.drawable.selector_playback_snapshot_light},
                    new View[]{recordButton});

            boolean dimmedRecord = recordState.enabled && hasPermission("videoRecord");
            boolean activeRecordIcon = recordState.visible;
            VmsUtils.setViewStates(dimmedRecord, activeRecordIcon,
                    new int[]{R.drawable.tabbar_record_light_dis},
                    new int[]{R.drawable.selector_playback_record_light},
                    new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);
            VmsUtils.setViewImages(fishEyeState.enabled,
                    new int[]{getTabIconResource(fishEyeMode, false)},
                    new int[]{getTabIconResource(fishEyeMode, true)},
                    new View[]{signalIcon});
        }
        // The speed icon is skipped until the adapter exists.
        if (speedAdapter != null) {
            VmsUtils.setViewImages(speedState.enabled,
                    new int[]{speedAdapter.getSpeedIconId(false)},
                    new int[]{speedAdapter.getSpeedIconId(true)},
                    new View[]{speedButton});
        }
        // Fisheye title is white when usable and grey otherwise, and the button's enabled flag
        // matches.
        titleText.setText(getFeatureTitle(fishEyeMode));
        titleText.setTextColor(getResources()
                .getColor(fishEyeState.enabled ? R.color.white : R.color.light_gray_1_60));
        fisheyeLayout.setEnabled(fishEyeState.enabled);
    }

    @Override
    public boolean isWindowAvailable() {
        return false;
    }

    @Override
    public int getInfoPosition() {
        return (int) getResources().
                getDimension(R.dimen.video_cell_view_record_and_audio_info_margin_bottom_cloud_storage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_playback_cloud_storage;
    }

    /**
     * The cell callbacks return fixed values whatever cell is passed.
     */
    @Override
    public int getCellState(VideoCellView videoCellView) {
        return 0;
    }

    @Override
    public float getAspectRatio(VideoCellView videoCellView) {
        return 0.0f;
    }

    @Override
    public int getScaleMode(VideoCellView videoCellView) {
        return 0;
    }

    @Override
    protected void handleMotorTabSwitch(int newTabIndex) {
    }

    @Override
    protected boolean isLivePlayback() {
        return false;
    }

    @Override
    public void onDateSelected(TPDatePickerDialog dialog, int year, int month, int day) {
        // The calendar is changed only when the picked day differs, so the time of day is kept
        // when the same day is chosen.
        if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != month
                || calendar.get(Calendar.DAY_OF_MONTH) != day) {
            // 点击的日期与当前日期不同时，更改日期
            calendar.set(year, month, day);
        }
        setPanelVisible(false);
        // In landscape the record list dialog is opened if it is not already showing, and its own
        // date label is updated instead of the activity's.
        if (isLandscape()) {
            if (getLandscapeDialog() == null) {
                PlaybackListLandscapeDialog.newInstance(deviceId, calendar.getTimeInMillis())
                        .show(getSupportFragmentManager(), PlaybackListLandscapeDialog.TAG);
            }
        }
        if (isLandscape()) {
            if (getLandscapeDialog() != null) {
                getLandscapeDialog().updateDateLabel(calendar.getTimeInMillis());
            }
        } else {
            updateDateLabel();
        }
        queryRecordsForDay();
    }

    @Override
    public int getCoverTopMargin(VideoCellView videoCellView) {
        return 0;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float startX = event.getX();
                float startY = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                event.getX();
                break;
        }
        return false;
    }

    /**
     * Routes app events to this screen's two queries by task id; events with other ids only reach
     * the superclass handler.
     */
    class PlaybackEventHandler extends VideoPreviewBaseActivity.AppEventReceiver {

        PlaybackEventHandler() {
            super();
        }

        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent appEvent) {
            super.onEventMainThread(appEvent);
            // Success returns to idle before reloading. On failure the error state and toast come
            // first, then the list is still rebuilt from cached groups.
            if (appEvent.id == recordQueryTaskId) {
                if (appEvent.isSuccess()) {
                    resetIdleState();
                    loadRecordsForDay();
                } else {
                    showErrorState();
                    showTipsToast(appContext.getErrorMessage(recordQueryTaskId));
                    loadRecordsForDay();
                }
            } else if (appEvent.id == monthQueryTaskId) {
                // A successful month count makes the picker redraw, asking dayMessageHandler again
                // for each day's mark.
                if (appEvent.isSuccess()) {
                    datePicker.notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void onSpeedSelected(int position) {
        speedAdapter.setCurrentSpeed(position);
        ViewUtils.setImageResource(speedButton, speedAdapter.getSpeedIconIdFor(position, true));
        onTabEnterAnimation(0);

        playbackSpeed = speedAdapter.getSpeedAt(position);
        Logger.info(TAG, "change playback speed to:" + playbackSpeed.getNumerator() + "/" + playbackSpeed.getDenominator());
        windowController.doOperation(new int[]{getSelectedWindow()}, 34,
                playbackSpeed.getNumerator(), playbackSpeed.getDenominator(), 1L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        initControllers();
        super.onActivityResult(requestCode, resultCode, data);
        if (isLandscape()) {
            setFullScreen(true);
            if (getLandscapeDialog() != null) {
                refreshLandscapeList();
            }
        }
        recordGroups = CloudStorageFacade.getInstance().getEventGroupsForDay(calendar.getTimeInMillis());
        seekToTime(calendar.getTimeInMillis());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        configChanged = true;
        super.onConfigurationChanged(newConfig);
        setFullScreen(isLandscape());
        setViewsInList(isLandscape(), new View[]{
                windowController.isDeviceSupportFisheye(getSelectedWindow()) ? fisheyeLayout : null});
    }

    @Override
    protected void onDestroy() {
        controlListener.onRecordRestart(getSelectedWindow());
        windowController.setPlaybackType(0);
        super.onDestroy();
        statusListener = null;
        if (recordQueryTaskId > 0) {
            appContext.appCancelTask(recordQueryTaskId);
        }
        CloudStorageFacade.getInstance().release();
    }

    @Override
    protected void onResume() {
        initControllers();
        super.onResume();
        if (pendingPositionHint) {
            pendingPositionHint = false;
            showTipsToast(getString(R.string.cloud_storage_position_to_date_with_events_hint));
        }
        initPlayer();
    }

    @Override
    public void onClick(View view) {
        int selectedWindow = getSelectedWindow();
        switch (view.getId()) {
            case R.id.record_list_entrance_tv:
                PlaybackListLandscapeDialog.newInstance(deviceId, calendar.getTimeInMillis()).
                        show(getSupportFragmentManager(), PlaybackListLandscapeDialog.TAG);
                queryRecordsForDay();
                break;
            case R.id.playback_cloud_date_pick_shader:
            case R.id.current_date_tv:
                toggleDatePicker();
                break;
            case R.id.former_day_iv:
                // Steps back or forward 86,400,000 ms, one 24-hour day, then refreshes the label,
                // the next-day state and the day query.
                calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000L);
                updateDateLabel();
                updateDayNavigation();
                queryRecordsForDay();
                break;
            case R.id.next_day_iv:
                calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000L);
                updateDateLabel();
                updateDayNavigation();
                queryRecordsForDay();
                break;
            case R.id.playback_cloud_storage_orientation_iv:
                controlListener.toggleOrientation();
                break;
            case R.id.title_bar_left_back_iv:
                // In landscape the back arrow turns the screen to portrait instead of leaving the
                // activity.
                if (isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    onBackPressed();
                }
                break;
            case R.id.title_bar_right_iv:
                exitPlaybackMode();
                showEventOnList(null, false);
                currentEventStartTime = 0;
                break;
            case R.id.snapshot_picture_iv:
                AlbumActivity.start(this);
                break;
            case R.id.tab_bar_speed_iv:
                // When option mode 3 is already active the panel is only reset to 0; otherwise it
                // is reset and mode 3 opened.
                if (optionMode == 3) {
                    onTabEnterAnimation(0);
                } else {
                    onTabEnterAnimation(0);
                    onTabEnterAnimation(3);
                }
                break;
            case R.id.playback_cloud_storage_speed_layout:
                onTabEnterAnimation(0);
                break;
            case R.id.playback_cloud_storage_fish_button:
                onTabEnterAnimation(6);
                break;
            case R.id.tab_bar_record_iv:
            case R.id.feature_controller_record_iv_land:
                controlListener.onRecordToggle(selectedWindow);
                break;
            case R.id.tab_bar_snapshot_iv:
            case R.id.feature_controller_snapshot_iv_land:
                controlListener.onSnapshot(selectedWindow);
                break;
            case R.id.tab_bar_sound_iv:
                controlListener.onVolumeToggle(selectedWindow);
                break;
            case R.id.tab_bar_play_iv:
                controlListener.onPlayToggle(selectedWindow);
                break;
            case R.id.tab_bar_seek_back_iv:
                // Steps back 10 seconds without going before the event start: playbackTime 105
                // with start 100 becomes 100.
                playbackTime -= 10;
                playbackTime = Math.max(playbackTime, startTimestamp);
                controlListener.seekTo(selectedWindow, playbackTime);
                updateProgress(playbackTime * MILLISECOND);
                updateTimeLabels(playbackTime * MILLISECOND);
                break;
        }
        // After play, record and snapshot taps the tab bars are scheduled to hide again.
        switch (view.getId()) {
            case R.id.tab_bar_play_iv:
            case R.id.tab_bar_record_iv:
            case R.id.tab_bar_snapshot_iv:
            case R.id.feature_controller_record_iv_land:
            case R.id.feature_controller_snapshot_iv_land:
                scheduleHideTabs();
        }
    }

    /**
     * Fades each non-null view to the given alpha after stopping its running animation. VISIBLE is
     * applied at the start so a fade-in can be seen, and GONE at the end so a fade-out plays;
     * other visibilities are never applied.
     */
    public void animateAlpha(float alpha, int duration, int finalVisibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.clearAnimation();
                view.animate().alpha(alpha).setDuration(duration)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (finalVisibility == View.VISIBLE) {
                                    ViewUtils.setVisibility(View.VISIBLE, new View[]{view});
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (finalVisibility == View.GONE) {
                                    ViewUtils.setVisibility(View.GONE, new View[]{view});
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
            }
        }
    }

    /**
     * Portrait only: fades in the tab bars above and below the record list over 300 ms.
     */
    public void showTabBarAbove() {
        if (isLandscape()) {
            return;
        }
        animateAlpha(1, 300, View.VISIBLE, findViewById(R.id.tab_bar_above_record_list_container),
                findViewById(R.id.tab_bar_below_record_list_container));
    }

    /**
     * Portrait only: fades out the same two tab bars over 300 ms and then removes them from
     * layout.
     */
    public void hideTabBarAbove() {
        if (isLandscape()) {
            return;
        }
        animateAlpha(0, 300, View.GONE, findViewById(R.id.tab_bar_above_record_list_container),
                findViewById(R.id.tab_bar_below_record_list_container));
    }
}
