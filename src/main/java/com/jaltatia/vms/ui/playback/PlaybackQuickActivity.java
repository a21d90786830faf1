/*
 * Plays a short recorded clip from one device around a requested moment, limited to the range from
 * 5 seconds before it to 15 seconds after it. onRestoreState sets that range and the window
 * controller. initViews binds the controls, choosing landscape or portrait buttons by hasNotch(),
 * and either reuses an earlier successful search or starts one through inquireAlbumEvents. The
 * reply reaches AlbumInquireEventHandler, which on success points the single window at the device
 * and storage and seeks to the start. Player callbacks then drive the play, snapshot and record
 * buttons. selectionState is shared by all these steps and is pushed into the video cell so it can
 * show progress or an error.
 */
package com.jaltatia.vms.ui.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoPager;
import com.jaltatia.vms.common.VideoPreviewBaseActivity;
import com.jaltatia.vms.ui.album.AlbumActivity;
import com.jaltatia.vms.ui.message.MessageListCallback;
import com.jaltatia.vms.ui.message.MessageMatrixImageView;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

import com.jaltatia.vms.util.VmsUtils;

public class PlaybackQuickActivity extends PlaybackBaseActivity implements View.OnClickListener, MessageListCallback {
    public static final String TAG = PlaybackQuickActivity.class.getSimpleName();

    private View playerBar, bottomBar, featureBar;
    private MessageMatrixImageView matrixImageView;

    /**
     * The device ids travel as one array; onRestoreState reads the first entry. The time extra is
     * divided by 1000 on arrival, so it is read as milliseconds.
     */
    public static void start(Context context, String projectId, String[] deviceIds, long playTimeUtcSeconds, boolean inPlayback, VideoConfigureBean autoConfigBean) {
        Intent intent = new Intent(context, PlaybackQuickActivity.class);
        intent.putExtra("extra_project_id", projectId);
        intent.putExtra("extra_device_id", deviceIds);
        intent.putExtra("extra_playback_time", playTimeUtcSeconds);
        intent.putExtra("extra_is_playback", inPlayback);
        intent.putExtra("extra_video_config", autoConfigBean);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldFullScreenStatus() {
        return false;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.black;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_playback_quick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled here so rotation is tracked while the activity is alive.
        orientationListener.enable();
        projectId = getIntent().getStringExtra("extra_project_id");
    }

    @Override
    public void initViews() {
        tabIconRowView = findViewById(R.id.playback_quick_flow_layout);
        dataInfoView = findViewById(R.id.playback_quick_flow_size_tv);
        dataInfoView.setShadowLayer(2.0f, getResources().getDimension(R.dimen.text_shadow_x_offset), getResources().getDimension(R.dimen.text_shadow_y_offset), getResources().getColor(R.color.black_54));
        VmsUtils.setFlowSpeedAndSize(dataInfoView, this, windowController.getDataReceivedSpeed(), windowController.getDataReceived());

        titleBar = findViewById(R.id.playback_quick_title_bar);
        titleBar.updateLeftImage(R.drawable.selector_titlebar_back_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasNotch() is true, back first rotates to portrait instead of closing the
                // screen.
                if (hasNotch()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
            }
        }).setTitleBarBackground(R.drawable.shape_gradient_title_bar).updateDividerVisibility(View.GONE);
        if (hasNotch()) {
            titleBar.updateLeftText(getResources().getString(R.string.playback_quick_title), getResources().getColor(R.color.white));
        } else {
            titleBar.updateCenterText(getResources().getString(R.string.playback_quick_title), getResources().getColor(R.color.white));

        }

        // The motor and audio buttons of the landscape controller do not apply to playback, so
        // they are hidden.
        ViewUtils.setViewsVisibility(View.GONE, findViewById(R.id.feature_controller_motor_iv_land), findViewById(R.id.feature_controller_audio_iv_land));

        ViewUtils.setViewsClickListener(this, findViewById(R.id.playback_quick_record_iv), findViewById(R.id.playback_quick_snapshot_iv),
                findViewById(R.id.feature_controller_snapshot_iv_land), findViewById(R.id.feature_controller_record_iv_land));
        pauseButton = findViewById(R.id.playback_quick_orientation_iv);
        motionCheckBox = findViewById(R.id.playback_quick_play_iv);
        // The play toggle swaps between the play and pause drawables.
        motionCheckBox.setStateDrawables(R.drawable.selector_tabbar_play_dark, R.drawable.selector_tabbar_pause_dark, 0);

        ViewUtils.setViewsClickListener(this, pauseButton, motionCheckBox);

        // recordButton holds the snapshot view and recordCheckBox the record view; both come from
        // the landscape controller or the portrait bar, matching what updateControls and
        // handleRecordResult redraw.
        if (hasNotch()) {
            recordCheckBox = findViewById(R.id.feature_controller_record_iv_land);
            recordButton = findViewById(R.id.feature_controller_snapshot_iv_land);
        } else {
            recordCheckBox = findViewById(R.id.playback_quick_record_iv);
            recordButton = findViewById(R.id.playback_quick_snapshot_iv);
        }

        ViewUtils.setViewsClickListener(this, recordCheckBox, recordButton);

        titleBar = findViewById(R.id.playback_quick_title_bar);
        playerBar = findViewById(R.id.playback_quick_player_bar);
        bottomBar = findViewById(R.id.playback_quick_bottom_bar);
        featureBar = findViewById(R.id.playback_quick_feature_bar);

        // These views are grouped so they can be shown and hidden together, with the flag picking
        // the landscape behavior.
        setViewsInList(hasNotch(), titleBar, playerBar, bottomBar, featureBar, tabIconRowView);
        scheduleHideTabs();

        matrixImageView = findViewById(R.id.playback_quick_matrix_iv);
        matrixImageView.setMessageDetailSingleTapListener(this);

        startTimeText = findViewById(R.id.playback_quick_start_time_tv);
        endTimeText = findViewById(R.id.playback_quick_end_time_tv);
        progressBar = findViewById(R.id.playback_quick_seek_bar);
        progressBar.setOnSeekBarChangeListener(this);
        // Progress runs from 0 to 100 over the clip, and the position is passed in milliseconds.
        progressBar.setMax(100);
        updateProgress(playbackTime * 1000l);
        updateTimeTexts(playbackTime);
        snapshotImageView = findViewById(R.id.snapshot_picture_iv);
        snapshotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumActivity.start(PlaybackQuickActivity.this);
            }
        });
        videoPager = findViewById(R.id.playback_quick_video_pager);
        // A single window on a single page.
        setupVideoPager(1, 1, 1);

        if (!hasNotch()) {
            if (windowController.isDeviceSupportFisheye(getSelectedWindow())) {
                // Fisheye devices need a different measure type for the cell than ordinary
                // devices.
                videoPager.setMeasureType(3);
            } else {
                videoPager.setMeasureType(1);

            }
        }

        // A search that already succeeded is reused; otherwise a new one is sent and its reply
        // updates selectionState later.
        if (selectionState.enabled) {
            selectionState.quality = 3;
        } else {
            inquireAlbumEvents();
        }

        updateDate();
    }

    @Override
    protected int getSeekRange() {
        // Matches the clip length: endTimestamp - startTimestamp = (t + 15) - (t - 5) = 20
        // seconds.
        return 20;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy() so the controller listener is still valid.
        controlListener.onRecordRestart(getSelectedWindow());
        // Removes the same receiver instance that getAppEventHandler created.
        appContext.unregisterEventListener(appEventReceiver);
        super.onDestroy();
    }

    private void updateControls(ToggleState playState, ToggleState snapshotState, ToggleState recordState) {
        // When disabled, the play control shows a greyed pause or a greyed play image, chosen by
        // the visible flag.
        VmsUtils.setViewStates(playState.enabled, playState.visible,
                new int[]{playState.visible ? R.drawable.tabbar_pause_dark_dis : R.drawable.tabbar_play_dark_dis}, new int[]{R.drawable.selector_tabbar_play_dark}, new int[]{R.drawable.selector_tabbar_pause_dark}, motionCheckBox);

        if (hasNotch()) {
            VmsUtils.setViewImages(snapshotState.enabled, new int[]{R.drawable.feature_controller_snapshot_dark_dis}, new int[]{R.drawable.selector_feature_controller_snapshot_dark},
                    new View[]{recordButton});

            VmsUtils.setViewStates(recordState.enabled, recordState.visible,
                    new int[]{R.drawable.feature_controller_record_dark_dis}, new int[]{R.drawable.selector_feature_controller_record_dark}, new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);
        } else {
            VmsUtils.setViewImages(snapshotState.enabled, new int[]{R.drawable.feature_controller_snapshot_dark_dis}, new int[]{R.drawable.selector_playback_snapshot_dark},
                    new View[]{recordButton});
            VmsUtils.setViewStates(recordState.enabled, recordState.visible,
                    new int[]{R.drawable.tabbar_record_dark_dis}, new int[]{R.drawable.selector_playback_record_dark}, new int[]{R.drawable.tabbar_recording_dark}, recordCheckBox);
        }
    }

    @Override
    public void onPlayFinished() {

    }

    @Override
    public void onSeekResult(int cellIndex, long playTimeUtcSeconds) {
        Logger.d(TAG, "PlayTime: " + playTimeUtcSeconds);
        // Passing the end of the range runs operations 1 and 139 on the selected window and skips
        // the progress update, so the bar never goes past the end.
        if (playTimeUtcSeconds > endTimestamp) {
            windowController.doOperation(new int[]{getSelectedWindow()}, 1);
            windowController.doOperation(new int[]{getSelectedWindow()}, 139);
            return;
        } else if (playTimeUtcSeconds < startTimestamp) {
            // Times before the start of the range are ignored and the display stays unchanged.
            return;
        }

        // While the user drags the seek bar, incoming times do not move it, so the thumb does not
        // jump under the finger.
        if (!isSeeking) {
            playbackTime = playTimeUtcSeconds;
            updateTimeTexts(playTimeUtcSeconds);
            updateProgress(playTimeUtcSeconds * 1000);
        }
    }

    @Override
    public void onCellCreated(int index) {
        super.onCellCreated(index);
        VideoCellView cell = videoPagerAdapter.getCell(index);
        if (cell != null) {
            // A newly created cell gets the current search state so it shows the same loading or
            // error view as the others.
            cell.onSearchResult(selectionState);
        }
    }

    @Override
    public void onLoading(int playMode) {
        // During loading only the play control is active in its visible form; snapshot and record
        // are disabled.
        updateControls(new ToggleState(false, true), new ToggleState(false), new ToggleState(false));
    }

    @Override
    public void onPlaying(int playMode, int frameRate) {
        // Record's second flag is true only when playMode is 1.
        updateControls(new ToggleState(true, true), new ToggleState(true), new ToggleState(true, playMode == 1));
    }

    @Override
    public void onPaused(int playMode) {
        // While paused, play and snapshot stay usable but recording is off.
        updateControls(new ToggleState(true), new ToggleState(true), new ToggleState(false));
    }

    @Override
    public void onStopped(int playMode) {
        updateControls(new ToggleState(false), new ToggleState(false), new ToggleState(false));
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            playbackTime = savedInstanceState.getLong("extra_playback_time", -1);
            savedInstanceState.getLong("extra_playback_time", -1);
        } else {
            // A value of 60000 from the intent gives 60 seconds; when the extra is missing the
            // default -1 becomes 0 through integer division.
            playbackTime = getIntent().getLongExtra("extra_playback_time", -1) / 1000l;
            getIntent().getLongExtra("extra_playback_time", -1);
        }

        windowController = VMSApplication.instance.getAppContext().getPlaybackWindowController();
        windowController.setWindowControllerListener(this);
        // With playbackTime 60 the range is 55 to 75, and playback begins at 55 rather than at the
        // requested moment.
        startTimestamp = playbackTime - 5;
        endTimestamp = playbackTime + 15;
        playbackTime = startTimestamp;
        if (savedInstanceState != null) {
            // After a restore the storage list, adapter and album handler are not built; only the
            // fresh-start path below creates them.
            return;
        }

        Logger.d(TAG, "### deviceID = " + deviceIds[0] + "; playbackTime = " + playbackTime);
        storages = getDeviceListContext().getStorageList(deviceIds[0]);
        storageAdapter = new PlaybackStorageAdapter(this, storages, "unknown", deviceIds[0]);
        albumEventHandler = new AlbumInquireEventHandler();
    }

    @Override
    protected void handleRecordResult(int cellIndex, VMSAppConstants.PlayerAllStatus playStatus) {
        super.handleRecordResult(cellIndex, playStatus);
        // The record control is usable only when playerStatus is 2 and shows its recording image
        // only when recordStatus is 1.
        boolean enabled = playStatus.playerStatus == 2;
        boolean visible = playStatus.recordStatus == 1;
        if (hasNotch()) {
            VmsUtils.setViewStates(enabled, visible, new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark}, new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);
        } else {
            VmsUtils.setViewStates(enabled, visible, new int[]{R.drawable.tabbar_record_dark_dis},
                    new int[]{R.drawable.selector_playback_record_dark}, new int[]{R.drawable.tabbar_recording_dark}, recordCheckBox);
        }
    }

    @Override
    public void onRetryClick(VideoCellView cell) {
        // Only a failed or unfinished search is retried, and the cell is shown the new pending
        // state before the base retry runs.
        if (!selectionState.enabled) {
            inquireAlbumEvents();
            VideoCellView cellView = videoPagerAdapter.getCell(getCellIndexForWindow(getSelectedWindow()));
            if (cellView != null) {
                cellView.onSearchResult(selectionState);
            }
        }
        super.onRetryClick(cell);
    }

    @Override
    public void onPlayClick(VideoCellView cell) {
        // Past the end of the clip: seek back to its start, otherwise resume
        if (playbackTime >= endTimestamp) {
            windowController.doOperation(new int[]{getSelectedWindow()}, 4, -1, -1, startTimestamp);
        } else {
            windowController.doOperation(new int[]{getSelectedWindow()}, 2);
        }
    }

    private void inquireAlbumEvents() {
        if (DisplayUtils.isNetworkAvailable(this)) {

            // The returned value, kept in minSeekSeconds, is compared with AlbumEvent.id when the
            // reply arrives; a negative value means the request was not sent.
            minSeekSeconds = appContext.albumReqInquireEvents(deviceIds[0], getCurrentStorageId(), playbackTime);
            selectionState.quality = 1;
            if (minSeekSeconds < 0) {
                Logger.d(TAG, "### mInquireEventsRequestID: fail: " + minSeekSeconds);
                // A failed send and a missing network both leave quality 2 and mode 1; only the
                // no-network path fills in a message.
                selectionState.quality = 2;
                selectionState.mode = 1;
            }
        } else { // no network
            Logger.d(TAG, "no network");
            selectionState.quality = 2;
            selectionState.mode = 1;
            // Error text for code -15 is shown in the cell.
            selectionState.url = appContext.getErrorMessage(-15);
        }
    }

    @Override
    public void onClick(View v) {
        int selectedWindow = getSelectedWindow();
        // Each button id maps to one controller action on the selected window; landscape and
        // portrait copies of a button share the same action.
        switch (v.getId()) {
            case R.id.playback_quick_orientation_iv:
                controlListener.toggleOrientation();
                break;
            case R.id.playback_quick_play_iv:
                controlListener.onPlayToggle(selectedWindow);
                break;
            case R.id.playback_quick_record_iv:
            case R.id.feature_controller_record_iv_land:
                controlListener.onRecordToggle(selectedWindow);
                break;
            case R.id.playback_quick_snapshot_iv:
            case R.id.feature_controller_snapshot_iv_land:
                controlListener.onSnapshot(selectedWindow);
                break;
            default:
                break;
        }

        // Any handled button restarts the auto-hide timer, so the bars stay up while the user
        // keeps pressing controls.
        switch (v.getId()) {
            case R.id.playback_quick_orientation_iv:
            case R.id.playback_quick_play_iv:
            case R.id.playback_quick_record_iv:
            case R.id.playback_quick_snapshot_iv:
            case R.id.feature_controller_record_iv_land:
            case R.id.feature_controller_snapshot_iv_land:
                scheduleHideTabs();
                break;
        }
    }

    @Override
    protected VMSAppEvent.AppEventHandler getAppEventHandler() {
        // The instance is kept so onDestroy can unregister exactly this receiver.
        appEventReceiver = new PlaybackAppEventHandler();
        return appEventReceiver;
    }

    class PlaybackAppEventHandler extends VideoPreviewBaseActivity.AppEventReceiver {

        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            super.onEventMainThread(event);
        }
    }

    class AlbumInquireEventHandler implements VMSAppEvent.AlbumEventHandler {
        @Override
        public void onEventMainThread(VMSAppEvent.AlbumEvent event) {

            // Replies to other requests are ignored; only the one whose id was stored by
            // inquireAlbumEvents is handled.
            if (event.id == minSeekSeconds) {
                if (event.param0 == 0) {

                    Logger.d(TAG, "### mInquireEventsRequestID: ok");
                    selectionState.mode = 0;
                    selectionState.enabled = true;
                    // On success the window is reconfigured for this device and storage at
                    // playbackTime, window 0 is selected, and operation 4 seeks it to
                    // playbackTime.
                    windowController.doOperation(new int[]{getSelectedWindow()}, 34, 1, 1, 0);
                    windowController.updateSingleWindowConfig(deviceIds[0], getCurrentStorageId(), -1, playbackTime, 0, false);
                    windowController.setSelectedWindow(0);
                    windowController.doOperation(new int[]{getSelectedWindow()}, 4, -1, -1, playbackTime);
                } else {
                    Logger.d(TAG, "### mInquireEventsRequestID: failure: " + event.lparam);
                    // When param0 is -10 the detailed code comes from lparam; otherwise param0
                    // itself is the code.
                    selectionState.channel = event.param0 == -10 ? (int) event.lparam : event.param0;
                    selectionState.url = appContext.getErrorMessage(event.param1);
                    if (selectionState.channel == -71114) {
                        selectionState.url = getString(R.string.playback_album_general_storage_fail);
                    }
                    // Code -40102 puts the cell in mode 3; every other failure uses mode 1.
                    if (selectionState.channel == -40102) {
                        selectionState.mode = 3;
                    } else {
                        selectionState.mode = 1;
                    }
                    selectionState.enabled = false;
                }
                // Success and failure both end with quality 2 and push the state to the visible
                // cell.
                selectionState.quality = 2;
                VideoCellView cell = videoPagerAdapter.getCell(getCellIndexForWindow(getSelectedWindow()));
                if (cell != null) {
                    cell.onSearchResult(selectionState);
                }
            }
        }
    }

    @Override
    protected int getFishEyeInstallStyle() {
        return appContext.AppConfigGetFishEyeIPCInstallStyle(windowController.getDeviceId(getSelectedWindow()));
    }

    @Override
    protected boolean isLivePlayback() {
        return true;
    }

    @Override
    public boolean handleMessage(PushMsgBean msgBean) {
        // A push message counts as handled only while the screen is both started and attached.
        boolean showing = started && attached;
        return showing;
    }

    @Override
    public int getNoStreamTextRes() {
        return R.string.playback_no_record;
    }

    @Override
    public void onRefresh() {
        updateTopViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the full-screen setting after rotation, using hasNotch() as the flag.
        setFullScreen(hasNotch());
    }
}
