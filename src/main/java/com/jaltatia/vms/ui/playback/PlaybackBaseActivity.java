/*
 * Shared screen logic for playback: subclasses supply the layout, views and saved state, and this
 * class links the seek bar, panels and tabs to windowController. onCreate inflates the layout,
 * lets onRestoreState run, installs itself as both control and status listener, registers any
 * album handler, then calls initViews. User actions such as play, seek, record and volume first
 * read the window's PlayerAllStatus, then send numbered operations through
 * windowController.doOperation. Player updates come back through onWindowStatusChanged, which
 * forwards them to statusListener only for the selected window. A configuration change rebuilds
 * the views and replays that window's status.
 */
package com.jaltatia.vms.ui.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.datepickerlibrary.date.TPDatePickerDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSStorage;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.VideoPreviewBaseActivity;
import com.jaltatia.vms.util.VmsUtils;

import lib.base.util.AnimationUtil;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 回放页面基类
 */
public abstract class PlaybackBaseActivity extends VideoPreviewBaseActivity implements SeekBar.OnSeekBarChangeListener, PlaybackControlListener, PlaybackStatusListener {
    protected static final String datePickerTag = TPDatePickerDialog.class.getSimpleName();
    private static final String logTag = PlaybackBaseActivity.class.getSimpleName();
    protected LinearLayout stateLayout;
    /**
     * Selected day. setPanelVisible pushes it into datePicker, and updateRecord and
     * getNoStreamTextRes send its milliseconds divided by 1000 as seconds.
     */
    protected Calendar calendar = getCalendarNow();
    protected View topPanel;//横屏顶层布局
    protected View bottomPanel;//竖屏底部布局
    /**
     * GMT+8, as the rest of playback counts times. The fixed English locale keeps these labels in
     * plain ASCII digits whatever the device language is.
     */
    protected SimpleDateFormat timeFormat = VmsUtils.getGmt8DateFormat("HH:mm:ss");
    protected TextView startTimeText;
    protected TextView endTimeText;
    protected TextView currentTimeText;
    protected int minSeekSeconds;
    protected int maxSeekSeconds;
    protected SeekBar progressBar;
    protected TPSettingCheckBox motionCheckBox;
    protected TPSettingCheckBox ptzCheckBox;
    protected TPSettingCheckBox recordCheckBox;
    protected TPSettingCheckBox soundCheckBox;
    protected ImageView fastForwardButton;
    protected ImageView rewindButton;
    protected ImageView pauseButton;
    protected ImageView recordButton;
    protected ImageView fullscreenButton;
    protected ImageView speedButton;
    /**
     * Kept across onConfigurationChanged, which shows the panels again on the newly inflated views
     * when this is true.
     */
    protected boolean panelVisible = false;
    /**
     * True from the start to the end of a touch drag on the seek bar.
     */
    protected boolean isSeeking = false;
    protected PlaybackSpeedAdapter speedAdapter;
    protected PlaybackStorageAdapter storageAdapter;
    protected VMSAppEvent.AlbumEventHandler albumEventHandler;
    protected RecyclerView recordList;
    protected RecyclerView storageList;
    protected TPDatePickerDialog datePicker;
    protected ImageView signalIcon;
    protected TextView titleText;
    protected View toolbarLayout;
    protected ViewGroup fisheyeLayout;
    protected PlaybackControlListener controlListener;
    protected PlaybackStatusListener statusListener;
    protected VMSAppConstants.PlayParams selectionState = new VMSAppConstants.PlayParams();
    protected List<VMSStorage> storages;
    /**
     * Volume cached by the last onVolumeToggle. onWindowStatusChanged reads the status it
     * receives, not this cache.
     */
    private float playVolume;

    /**
     * Must bind every view field used here, including datePicker, topPanel and bottomPanel. It
     * runs on create and again after each configuration change.
     */
    public abstract void initViews();

    public abstract void onRestoreState(Bundle savedInstanceState);

    public abstract int getLayoutId();

    /**
     * Picks clock labels over duration labels while the seek bar is dragged.
     */
    protected abstract boolean isLivePlayback();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration, so initViews must rebind every
        // view field before anything touches them.
        setContentView(getLayoutId());
        initViews();
        if (panelVisible) {
            setPanelVisible(true);
        }
        // Replays the selected window's current status so the fresh views show the same play,
        // record and volume state as before the change.
        int index = windowController.getSelectedWindow();
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(index, false);
        onWindowStatusChanged(index, windowController.isWindowOccupied(index), status);
        onTabStateChanged();
    }

    @Override
    protected void onTabStateChanged() {
        // The fisheye layout shows only when the selected window's device supports it, and its
        // tabs are refreshed only in that case.
        final boolean hasFishEye = windowController.isDeviceSupportFisheye(getSelectedWindow());
        ViewUtils.setVisibility(hasFishEye ? View.VISIBLE : View.GONE, fisheyeLayout);
        if (speedAdapter != null) {
            ViewUtils.setImageRes(speedButton, speedAdapter.getSpeedIconId(videoConfig.isSupportSpeed()));
        }
        if (hasFishEye) {
            updateFishTabs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // onRestoreState runs before the albumEventHandler check, so a handler set there gets
        // registered. initViews runs last, after both listeners point at this activity.
        onRestoreState(savedInstanceState);
        setControlListener(this);
        setStatusListener(this);
        if (albumEventHandler != null) {
            appContext.registerEventListener(albumEventHandler);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (albumEventHandler != null) {
            appContext.unregisterEventListener(albumEventHandler);
            albumEventHandler = null;
        }
    }

    @Override
    public void onCellularRemind(int index) {
        // The cellular reminder goes through only while this activity is the top one; otherwise
        // the base method is never called.
        if (!VmsUtils.isTopActivity(PlaybackBaseActivity.this, getClass().getName())) {
            return;
        }
        super.onCellularRemind(index);
    }

    /**
     * 恢复到日初时间 00：00：00 ： 000
     */
    protected void resetToDayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * optionMode is forced to 0 during updateTopViews and then restored, so the panel is laid
     * out as if no option tab were open. Hiding in landscape removes only topPanel, while portrait
     * hides both panels.
     */
    protected void setPanelVisible(boolean visible) {
        int previousMode = optionMode;
        optionMode = 0;
        updateTopViews();

        if (visible) {
            if (isLandscape()) {
                topPanel.startAnimation(AnimationUtil.createEnterAnimation(this, false));
            } else {
                bottomPanel.startAnimation(AnimationUtil.createEnterAnimation(this));
            }
            // datePicker must already be set by initViews. Each time the panel appears, it is
            // moved to the day in calendar.
            datePicker.setSelectedDate(calendar);
            ViewUtils.setVisibility(View.VISIBLE, topPanel, bottomPanel);
        } else {
            if (isLandscape()) {
                topPanel.startAnimation(AnimationUtil.createExitAnimation(this, true));
                ViewUtils.setVisibility(View.GONE, topPanel);
            } else {
                bottomPanel.startAnimation(AnimationUtil.createBottomExitAnimation(this));
                ViewUtils.setVisibility(View.GONE, topPanel, bottomPanel);
            }
        }
        optionMode = previousMode;
        panelVisible = visible;
    }

    @Override
    public int getNoStreamTextRes() {
        int playbackResId = super.getNoStreamTextRes();
        // Milliseconds become seconds. The album query uses the first device, the selected storage
        // and this day, and any selected event swaps the base text for playback_no_record.
        long currentDayUtcTs = calendar.getTimeInMillis() / 1000;

        if (appContext.albumGetSelectedEvents(
                deviceIds[0], getCurrentStorageId(), currentDayUtcTs).size() > 0) {
            playbackResId = R.string.playback_no_record;
        }

        return playbackResId;
    }

    protected String getCurrentStorageId() {
        // Returns an empty id when no storages are loaded or when the adapter's index is past the
        // end of the list. storageAdapter must be set whenever storages is non-empty.
        if (storages != null && storages.size() != 0 && storageAdapter.getSelectedIndex() < storages.size()) {
            return storages.get(storageAdapter.getSelectedIndex()).getStorageId();
        }
        return "";
    }

    protected void updateDate() {
        // Works on a fresh calendar so the calendar field stays untouched. startTimestamp in
        // seconds becomes milliseconds, the time of day is cleared, and the day start is sent back
        // in seconds with operation 36 on window 0.
        Calendar curCalendar = getCalendarNow();
        curCalendar.setTimeInMillis(startTimestamp * 1000L);
        VmsUtils.clearTimeOfDay(curCalendar);
        Logger.debug(logTag, "updateDate: startTime = " + startTimestamp + "; calendar.getTimeInMillis() = " + curCalendar.getTimeInMillis());
        windowController.doOperation(new int[]{0},
                36,
                -1, -1,
                curCalendar.getTimeInMillis() / 1000);
    }

    protected void updateRecord() {
        Logger.debug(logTag, "*** updateRecord: mCalendar.getTimeInMillis() / 1000 = " + calendar.getTimeInMillis() / 1000);
        // Sends calendar as it stands, without clearing the time of day as updateDate does.
        windowController.doOperation(new int[]{0},
                36,
                -1, -1,
                calendar.getTimeInMillis() / 1000);
    }

    @Override
    protected void onPlayTimeUpdated(int windowIndex, long seekTime) {
        super.onPlayTimeUpdated(windowIndex, seekTime);
        // Each play-time update from the base is also reported as a seek result for that window,
        // whether or not it is selected.
        if (statusListener != null) {
            statusListener.onSeekResult(windowIndex, seekTime);
        }

    }
    //---------------------------------------------------------------------------------------------------
    //---------------------------------------- Override methods -----------------------------------------
    //---------------------------------------------------------------------------------------------------

    @Override
    public void onTabEnterAnimation(final int targetTab) {
        // optionMode still holds the tab being left here. It is set to targetTab at the end,
        // whatever branch runs.
        switch (targetTab) {
            case 0:
                int previousMode = optionMode;
                // Leaving tab 3 flips the toolbar back, since entering tab 3 flipped it too.
                if (previousMode == 3) {
                    optionMode = 0;
                    toggleToolbar();
                    updateTopViews();
                } else if (previousMode == 6) {
                    // Leaving tab 6 in landscape resets the top views only when the tab bar is
                    // hidden. In portrait it shows the date, timestamp, time axis and type views
                    // that entering tab 6 hid.
                    if (isLandscape()) {
                        if (tabBarContainerView.getVisibility() == View.GONE) {
                            optionMode = 0;
                            updateTopViews();
                        }
                    } else {
                        ViewUtils.setVisibility(View.VISIBLE,
                                findViewById(R.id.playback_date_pick_relative_layout),
                                findViewById(R.id.playback_timestamp_tv),
                                findViewById(R.id.playback_time_axis_layout),
                                findViewById(R.id.playback_type_layout)
                        );
                    }

                    hideFishEyeLayout();

                }
                break;
            case 3:
                optionMode = 0;
                toggleToolbar();
                updateTopViews();
                break;
            case 6:
                // Entering tab 6 reads the fisheye mode first. In landscape it resets the top
                // views only while the tab bar is showing; in portrait it hides the date,
                // timestamp, time axis and type views.
                getFishEyeMode(getSelectedWindow());
                if (isLandscape()) {
                    if (tabBarContainerView.getVisibility() != View.GONE) {
                        optionMode = 0;
                        updateTopViews();
                    }
                } else {
                    ViewUtils.setVisibility(View.GONE,
                            findViewById(R.id.playback_date_pick_relative_layout),
                            findViewById(R.id.playback_timestamp_tv),
                            findViewById(R.id.playback_time_axis_layout),
                            findViewById(R.id.playback_type_layout)
                    );
                }

                updateFishEyeLayoutVisibility();
                break;
            default:
                break;
        }
        optionMode = targetTab;
    }

    protected void handleMotorTabSwitch(int windowIndex) {
        boolean isSupportVoice = windowController.isDeviceSupportMicrophone(windowIndex);
        // Only the unsupported case changes the icon: the dark disabled sound icon in landscape,
        // the light one in portrait. A supporting device leaves the checkbox as it was.
        if (!isSupportVoice) {
            int soundIcon = isLandscape() ? R.drawable.tabbar_sound_dark_dis : R.drawable.tabbar_sound_light_dis;
            VmsUtils.setViewImages(new int[]{soundIcon}, soundCheckBox);
        }
    }

    protected void showVideoAuthDialog(int windowIndex) {
        Logger.debug(logTag, "*** restartRecord: mCalendar.getTimeInMillis() / 1000 = " + calendar.getTimeInMillis() / 1000);

        // Sends the same operation 33 as onRecordRestart, but always to window 0.
        windowController.doOperation(new int[]{0}, 33);

    }

    @Override
    public void toggleOrientation() {
        // Requests the orientation opposite to the current one.
        setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onWindowStatusChanged(int windowIndex, boolean occupied, VMSAppConstants.PlayerAllStatus status) {
        super.onWindowStatusChanged(windowIndex, occupied, status);
        // Updates for other windows stop here, after the base handling.
        if (windowController.getSelectedWindow() != windowIndex) return;

        int recordStatus = status.recordStatus;
        int volumeStatus = status.playVolume;
        // Uses volumeStatus, not the cached playVolume. When it is above zero and the "audioVoice"
        // feature is off, the volume is toggled.
        if (volumeStatus > 0 && !hasPermission("audioVoice")) {
            onVolumeToggle(windowIndex);
        }
        int playerStatus = status.playerStatus;

        // Status 1 goes to onLoading, 2 to onPlaying with the record status, and 3 to onPaused.
        // Statuses 0, 4 and 5 all go to onStopped, and finish reason 54 adds onPlayFinished after
        // it. Other values reach only handleMotorTabSwitch.
        switch (playerStatus) {
            case 1:
                if (statusListener != null) {
                    statusListener.onLoading(volumeStatus);
                }
                break;
            case 2:
                if (statusListener != null) {
                    statusListener.onPlaying(recordStatus, volumeStatus);
                }
                break;
            case 3:
                if (statusListener != null) {
                    statusListener.onPaused(volumeStatus);
                }
                break;
            case 0:
            case 4:
            case 5:
                if (statusListener != null) {
                    statusListener.onStopped(volumeStatus);
                    if (status.playerFinishReason == 54) {
                        statusListener.onPlayFinished();
                    }

                }
                break;
            default:
                break;
        }
        handleMotorTabSwitch(windowIndex);

    }

    @Override
    protected void onWindowChanged(int windowIndex, int left, int top) {
        videoPagerAdapter.selectWindow(windowIndex);

    }

    @Override
    public void onSnapshot(int windowIndex) {
        // SoundPool.play with sound id 1, full left and right volume, priority 0, no loop and
        // normal rate, before the snapshot is taken.
        soundPool.play(1, 1, 1, 0, 0, 1);
        windowController.snapshotNormal(windowIndex);
    }

    protected String formatDateKey(Date date) {
        // Eight-digit day key in GMT+8, built with a new formatter on each call.
        return VmsUtils.getGmt8DateFormat("yyyyMMdd").format(date);
    }

    @Override
    protected void updateFishFragmentState(int visibleIndex, int visibleOrientation, int targetTab, boolean WindowSeekable) {
        super.updateFishFragmentState(visibleIndex, visibleOrientation, targetTab, WindowSeekable);
        // The title and icon follow the tab that the fisheye state moves to.
        ViewUtils.setText(titleText, getFeatureTitle(targetTab));
        ViewUtils.setImageRes(signalIcon, getTabIconResource(targetTab, true));
    }

    protected int getSeekRange() {
        // Used as the seek bar's span in seconds by updateProgress and onProgressChanged; this
        // class returns -1.
        return -1;
    }

    /**
     * 根据播放进度条更新时间文案
     */
    protected void updateTimeLabels(long currentTime) {
        // currentTime is in milliseconds and the timestamps are in seconds. With startTimestamp
        // 1000, endTimestamp 4600 and currentTime 1,600,000, the labels format 600 s elapsed and
        // 3600 s total.
        long finalTime = startTimestamp;
        long allTime = endTimestamp;
        String finalTimeString = DisplayUtils.formatDuration((int) (currentTime / 1000 - finalTime));
        String allTimeString = DisplayUtils.formatDuration((int) (allTime - finalTime));
        ViewUtils.setText(startTimeText, finalTimeString);
        ViewUtils.setText(endTimeText, allTimeString);
    }

    protected void updateProgress(long currentTime) {

        // Seconds past startTimestamp, as a fraction of getSeekRange, scaled to 0 to 100: 1800 s
        // into a 3600 s range gives 50. This matches onProgressChanged only when the bar's max is
        // 100.
        float currentSeconds = (currentTime - startTimestamp * 1000L) / 1000.0f;

        float progress = currentSeconds / getSeekRange();
        progressBar.setProgress((int) (100 * progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update playbackTime; progress set by updateProgress is ignored. With
        // progress 25 of max 100 and a range of 3600, playbackTime becomes startTimestamp plus 900
        // seconds.
        if (fromUser) {
            float seekProgress = (float) progress / seekBar.getMax();
            int playbackDuration = (int) (seekProgress * getSeekRange());

            playbackTime = startTimestamp + playbackDuration;

            // Live playback shows clock times. Other playback shows elapsed and total durations,
            // which take milliseconds.
            if (isLivePlayback()) {
                updateTimeTexts(playbackTime);
            } else {
                updateTimeLabels(playbackTime * 1000L);
            }
            scheduleHideTabs();
        }
    }

    public void updateTimeTexts(long seconds) {
        // Both labels show GMT+8 clock time through timeFormat, from seconds turned into
        // milliseconds.
        ViewUtils.setText(startTimeText, timeFormat.format(seconds * 1000));
        ViewUtils.setText(endTimeText, timeFormat.format(endTimestamp * 1000L));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is sent only on release, using the last playbackTime computed while dragging,
        // so moving the thumb issues no seeks.
        isSeeking = false;
        if (controlListener != null) {
            controlListener.seekTo(getSelectedWindow(), playbackTime);
        }
    }

    /**
     * onCreate sets both listeners to this activity. Another listener set here replaces it and
     * receives every call made through these fields.
     */
    public void setControlListener(PlaybackControlListener listener) {
        controlListener = listener;
    }

    public void setStatusListener(PlaybackStatusListener listener) {
        statusListener = listener;
    }

    protected void toggleToolbar() {
        // Anything not VISIBLE, including INVISIBLE, becomes VISIBLE.
        ViewUtils.setVisibility((toolbarLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE, toolbarLayout);
    }

    /**
     * The wall, desk and top tabs pass modes 2, 4 and 3 to controlListener, which by default ends
     * in setFishInstallStyle.
     */
    public void onWallTabClick() {
        int selectedWindow = getSelectedWindow();
        controlListener.onModeSelected(selectedWindow, 2);
    }

    @Override
    public void onDeskTabClick() {
        int selectedWindow = getSelectedWindow();
        controlListener.onModeSelected(selectedWindow, 4);
    }

    @Override
    public void onTopTabClick() {
        int selectedWindow = getSelectedWindow();
        controlListener.onModeSelected(selectedWindow, 3);
    }

    @Override
    public void onModeSelected(int windowIndex, int mode) {
        setFishInstallStyle(windowIndex, mode);
    }

    /**
     * An inner class, so each instance holds its activity. The one-argument constructor leaves
     * visible false.
     */
    public class ToggleState {
        public boolean enabled = false;
        public boolean visible = false;

        public ToggleState(boolean enabled, boolean visible) {
            this.enabled = enabled;
            this.visible = visible;
        }

        public ToggleState(boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Override
    public void onPlayToggle(int windowIndex) {
        // Only occupied windows react. Status 2 sends operations 1 then 139, status 3 takes the
        // branch below, and other statuses send nothing.
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        if (windowController.isWindowOccupied(windowIndex)) {
            int playerStatus = status.playerStatus;
            if (2 == playerStatus) {
                windowController.doOperation(new int[]{windowIndex}, 1);
                windowController.doOperation(new int[]{windowIndex}, 139);
            } else if (3 == playerStatus) {
                // PlaybackActivity always sends operation 2. Other subclasses first check whether
                // playbackTime has reached endTimestamp, and in that case seek to startTimestamp
                // with operation 4.
                if (this instanceof PlaybackActivity) {
                    windowController.doOperation(new int[]{windowIndex}, 2);
                } else {
                    //回放计划的逻辑：如果回放时间超过了计划回放的最晚时间，则重新seek样播
                    if (playbackTime >= endTimestamp) {
                        windowController.doOperation(new int[]{windowIndex},
                                4,
                                -1, -1,
                                startTimestamp);
                    } else {
                        windowController.doOperation(new int[]{windowIndex}, 2);
                    }
                }
            }
        }
    }

    @Override
    public void seekTo(int windowIndex, long seekTime) {
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        int playerStatus = status.playerStatus;

        // Windows in status 2 or 3 seek with operation 4; any other status sends operation 0 with
        // the same time.
        if (3 == playerStatus || 2 == playerStatus) {
            windowController.doOperation(new int[]{windowIndex}, 4,
                    -1, -1, seekTime);
        } else {
            windowController.doOperation(new int[]{windowIndex},
                    0,
                    -1, -1, seekTime);

        }
    }

    @Override
    public void onRecordRestart(int windowIndex) {
        windowController.doOperation(new int[]{windowIndex}, 33);
    }

    @Override
    public void onRecordToggle(int windowIndex) {
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        int recordStatus = status.recordStatus;
        // Record status 1 sends operation 8; any other value sends operation 7.
        if (recordStatus == 1) {
            windowController.doOperation(new int[]{windowIndex}, 8);
        } else {
            windowController.doOperation(new int[]{windowIndex}, 7);
        }
    }

    @Override
    public void onVolumeToggle(int windowIndex) {
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        playVolume = status.playVolume;
        // Volume 0 sends operation 18 with 10, a volume above 0 sends it with 0, and a negative
        // value sends nothing.
        if (playVolume == 0) {
            windowController.doOperation(new int[]{windowIndex}, 18, 10, -1, -1L);
        } else if (playVolume > 0) {
            windowController.doOperation(new int[]{windowIndex}, 18, 0, -1, -1L);
        }
    }
}
