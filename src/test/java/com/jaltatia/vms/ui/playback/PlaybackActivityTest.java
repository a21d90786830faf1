/*
 * Signs in to a StandInServer as admin and drives the VMS playback screens. Results are checked in
 * the WindowController that the app context keeps for playback, and in the texts the screens show.
 * Screens opened through start are built and set up by Robolectric's ActivityController and kept
 * in screens; close pauses, stops and destroys them newest first, then shuts the server. The
 * helpers open the playback screen from Entrance Camera's preview, the quick playback from its
 * motion alarm message, and the cloud record list through CloudStoragePlaybackActivity.launch.
 * settle drains the main looper after each action. Times are seconds since the epoch, built from
 * MAY_2 plus hours and minutes.
 */
package com.jaltatia.vms.ui.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;
import com.jaltatia.vms.ui.message.MessageDetailActivity;
import com.jaltatia.vms.ui.message.MessageListOfDeviceActivity;
import com.jaltatia.vms.ui.playback.playbacklist.CloudStoragePlaybackActivity;
import com.jaltatia.vms.ui.playback.playbacklist.PlaybackListLandscapeDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * Playback of device 1001 (SD card and cloud storage, recordings every day from 2024-05-01,
 * GMT+8): the SD card search of a chosen day, its event type filter, the cloud storage of the day,
 * the cloud record list (in portrait and landscape) and the quick playback of an alarm message.
 * The player is a stand-in, so the tests read the playback window the controller keeps and the
 * time the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybackActivityTest {

    /** 2024-05-02 00:00 GMT+8, in seconds. */
    private static final long MAY_2 = 1714579200L;
    /** The motion alarm of 1001: 2024-05-01 16:00 GMT+8, in seconds. */
    private static final long MOTION_ALARM = 1714550400L;

    private StandInServer server;
    private MainActivity main;
    private VMSAppContext app;
    /**
     * The playback window controller that the assertions read: getSelectedWindow gives the active
     * window, whose device, player status and play time the tests check.
     */
    private WindowController windows;
    /** The playback screens started, closed after each test so none is still drawn in the next. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The server is started and trusted in this JVM before the sign-in connects to its host
        // and port.
        server = StandInServer.start(0, null);
        server.trustInThisJvm();
        main = (MainActivity) AppDriver.signIn(server.host(), server.port(), "admin", "Admin123");
        app = VMSApplication.instance.getAppContext();
        windows = app.getPlaybackWindowController();
    }

    @After
    public void close() throws Exception {
        // Newest first, so a screen is destroyed before the one that started it; each goes through
        // pause and stop in lifecycle order.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // settle runs what the destroys posted before the server closes.
        settle();
        server.close();
    }

    private static void settle() {
        // Runs every task due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible. The controller is kept so
        // that close can end the screen and the landscape test can send it a configuration change.
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        screens.add(started);
        settle();
        return started.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given one; it returns
     * null if none matches. isShown also requires every parent to be visible, so views in hidden
     * panels never match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop's condition ends it at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens 1001 from the device list in the preview and goes to its playback from there. */
    private PlaybackActivity openPlayback() {
        tap(main, R.id.main_activity_tab_device_list_layout);
        AppDriver.row(main, "Entrance Camera").performClick();
        settle();
        FeatureController features = main.findViewById(R.id.preview_feature_controller);
        features.getFeatureView(FeatureController.CHANNEL_FEATURE_GOTO_PLAYBACK).performClick();
        settle();
        // Under Robolectric a started activity is only recorded as an intent; start builds
        // PlaybackActivity from that intent so that close can end it.
        return start(PlaybackActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Goes from the messages tab to the motion alarm of 1001 and opens its playback. */
    private PlaybackQuickActivity openFromMessage() {
        AppDriver.tap(main, R.id.main_activity_tab_message_layout);
        AppDriver.tapRow(main, "Entrance Camera");
        Activity list = start(MessageListOfDeviceActivity.class, shadowOf(main).getNextStartedActivity());
        AppDriver.tapRow(list, list.getString(AlarmMessageUtils.getAlarmTypeStringRes(102)));
        Activity detail = start(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The detail's date must fall on 2024-05-01, the day of MOTION_ALARM, whatever its time.
        assertTrue(text(detail, R.id.message_detail_msg_date_tv).matches("2024-05-01 \\d\\d:\\d\\d:\\d\\d"));
        tap(detail, R.id.message_detail_goto_playback);
        return start(PlaybackQuickActivity.class, shadowOf(detail).getNextStartedActivity());
    }

    private static int image(Activity activity, int id) {
        // Returns the drawable resource an ImageView was loaded from, read through Robolectric's
        // shadow of the drawable.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int[] selectedTypes() {
        // Returns the event types selected on the day of MAY_2, with "1001" passed as both ids.
        return app.albumGetSelectedEventType("1001", "1001", MAY_2);
    }

    @Test
    public void sdCardRecordingsOfChosenDayPlayFromTheFirst() {
        PlaybackActivity playback = openPlayback();
        // onDateSet takes a zero-based month, so 4 is May and this picks 2024-05-02.
        playback.onDateSet(null, 2024, 4, 2);
        settle();
        assertEquals("2024-05-02", text(playback, R.id.playback_date_pick_tv));
        assertEquals("00:00:00", text(playback, R.id.playback_timestamp_tv));
        int window = windows.getSelectedWindow();
        assertEquals("1001", windows.getDeviceId(window));
        // 2 is the status a playing window reports here; the last test sees 3 once play is tapped
        // to pause.
        assertEquals(2, windows.getPlayerStatus(window, false).playerStatus);
        // Playback starts at the day's midnight, MAY_2, as the timestamp 00:00:00 also shows.
        assertEquals(MAY_2, windows.getPlayerStatus(window, false).playTime);

        tap(playback, R.id.playback_date_pick_last_day_iv);
        assertEquals("2024-05-01", text(playback, R.id.playback_date_pick_tv));
        // The previous day starts exactly 86400 seconds earlier.
        assertEquals(MAY_2 - 86400, windows.getPlayerStatus(window, false).playTime);
    }

    @Test
    public void nextDayStopsAtToday() {
        PlaybackActivity playback = openPlayback();
        String today = text(playback, R.id.playback_date_pick_tv);
        tap(playback, R.id.playback_date_pick_next_day_iv);
        // Today is the latest date allowed, so next day leaves it unchanged.
        assertEquals(today, text(playback, R.id.playback_date_pick_tv));
    }

    @Test
    public void dayBeforeTheFirstRecordingShowsNone() {
        PlaybackActivity playback = openPlayback();
        // Month 3 is April, so this picks 2024-04-30, the day before the first recording; with
        // nothing to play, the time shows 12:00:00.
        playback.onDateSet(null, 2024, 3, 30);
        settle();
        assertEquals("2024-04-30", text(playback, R.id.playback_date_pick_tv));
        assertEquals("12:00:00", text(playback, R.id.playback_timestamp_tv));
    }

    @Test
    public void eventTypeFilterKeepsAtLeastOneType() {
        PlaybackActivity playback = openPlayback();
        playback.onDateSet(null, 2024, 4, 2);
        settle();
        // The day starts with the selection {3}. Turning timing off gives {2}, leaves two events
        // and shows the unchecked drawable.
        assertArrayEquals(new int[]{3}, selectedTypes());

        tap(playback, R.id.playback_type_timing_layout);
        assertArrayEquals(new int[]{2}, selectedTypes());
        assertEquals(2, app.albumGetSelectedEvents("1001", "1001", MAY_2).size());
        ImageView timing = playback.findViewById(R.id.playback_type_timing_iv);
        assertEquals(R.drawable.playback_type_timing_unchecked, shadowOf(timing.getDrawable()).getCreatedFromResId());

        // Motion is the only type left: turning it off too is refused.
        tap(playback, R.id.playback_type_move_layout);
        assertArrayEquals(new int[]{2}, selectedTypes());

        // Turning timing back on restores {3} and the checked drawable.
        tap(playback, R.id.playback_type_timing_layout);
        assertArrayEquals(new int[]{3}, selectedTypes());
        assertEquals(R.drawable.playback_type_timing_checked, shadowOf(timing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cloudStorageOfTheDayPlaysItsFirstEvent() {
        PlaybackActivity playback = openPlayback();
        playback.onDateSet(null, 2024, 4, 2);
        settle();
        // The title bar's right icon opens the storage list.
        tap(playback, R.id.title_bar_right_iv);
        // Its storages: the SD card ("Camera: ...") and the cloud storage.
        find(playback.findViewById(R.id.playback_storage_recycle_view), "Entrance Camera").performClick();
        // The cloud answers the day's search over the network, a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 08:15:00 is the time openCloudList below also starts the cloud list from.
        assertEquals("08:15:00", text(playback, R.id.playback_timestamp_tv));
        // The window is set up for the day; the axis stands at the day's first cloud event.
        assertEquals(MAY_2, windows.getPlayerStatus(windows.getSelectedWindow(), false).playTime);
        assertEquals(2, windows.getPlayerStatus(windows.getSelectedWindow(), false).playerStatus);
    }

    /** The cloud storage of 1001 on 2024-05-02, its record list shown. */
    private CloudStoragePlaybackActivity openCloudList() {
        // Opens the list at 08:15 on MAY_2, in milliseconds, for both time arguments: (1714579200
        // + 28800 + 900) * 1000 = 1714608900000.
        CloudStoragePlaybackActivity.launch(main, "1", "1", new String[]{"1001"}, new int[]{0},
                (MAY_2 + 8 * 3600 + 15 * 60) * 1000, (MAY_2 + 8 * 3600 + 15 * 60) * 1000, 0L, false, true,
                new VideoConfigureBean());
        // launch only records the intent; start builds the activity from it.
        return start(CloudStoragePlaybackActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cloudRecordListShowsTheDaysEvents() {
        CloudStoragePlaybackActivity list = openCloudList();
        View root = list.getWindow().getDecorView();
        assertEquals("2024-05-02", text(list, R.id.current_date_tv));
        assertEquals("2 events on this day", text(list, R.id.cloud_event_count_of_day_tv));
        View first = find(root, "08:00");
        View second = find(root, "18:00");
        // Both texts must be found among the list's shown views.
        assertEquals(true, first != null && second != null);

        // row finds the cell that shows 18:30.
        View event = AppDriver.row(list, "18:30");
        // Its thumbnail still loading, the cell shows its placeholder under the time.
        ImageView loading = event.findViewById(R.id.album_grid_list_item_cover_loading_iv);
        assertTrue(loading.isShown() && loading.getDrawable() != null
                && loading.getWidth() == event.findViewById(R.id.album_grid_list_item_cover_iv).getWidth());
        event.performClick();
        settle();
        // Clicking the cell plays from 18:30: 1714579200 + 64800 + 1800 = 1714645800.
        assertEquals(MAY_2 + 18 * 3600 + 30 * 60, windows.getPlayerStatus(windows.getSelectedWindow(), false).playTime);

        tap(list, R.id.former_day_iv);
        // Two days back from 2024-05-02 is 2024-04-30, which has no shown 08:00.
        tap(list, R.id.former_day_iv);
        assertEquals("2024-04-30", text(list, R.id.current_date_tv));
        assertEquals(null, find(root, "08:00"));
    }

    @Test
    public void cloudPlaybackInLandscapeShowsItsControlsAndTheDaysList() {
        CloudStoragePlaybackActivity list = openCloudList();
        AppDriver.row(list, "18:30").performClick();
        settle();
        // The last controller in screens belongs to this list, so configurationChange reaches it
        // with the landscape qualifiers just set.
        tap(list, R.id.playback_cloud_storage_orientation_iv);
        // The system turns the screen; the activity takes the change itself.
        RuntimeEnvironment.setQualifiers("+land");
        screens.get(screens.size() - 1).configurationChange(new Configuration(list.getResources().getConfiguration()));
        settle();
        // A positive width shows the play button was laid out in the landscape layout.
        assertTrue(list.findViewById(R.id.tab_bar_play_iv).getWidth() > 0);
        ImageView record = list.findViewById(R.id.feature_controller_record_iv_land);
        assertTrue(record.isShown() && record.getDrawable() != null);
        assertTrue(list.findViewById(R.id.record_list_entrance_tv).isShown());
        assertEquals("Record list", text(list, R.id.record_list_entrance_tv));

        tap(list, R.id.record_list_entrance_tv);
        // The cloud answers the day's search over the network, after the panel shows its spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The panel is a dialog fragment, found by its TAG in the activity's support fragment
        // manager.
        PlaybackListLandscapeDialog panel = (PlaybackListLandscapeDialog) list.getSupportFragmentManager()
                .findFragmentByTag(PlaybackListLandscapeDialog.TAG);
        View panelRoot = panel.getDialog().getWindow().getDecorView();
        // The day's records show, not a lasting spinner.
        assertNotNull(find(panelRoot, "08:15"));
        assertNotNull(find(panelRoot, "18:30"));
        // A tap plays the record and closes the panel over the video.
        AppDriver.row(panelRoot, "08:15").performClick();
        settle();
        // getDialog returns null once the dialog fragment has been dismissed.
        assertEquals(null, panel.getDialog());
        // 08:15 on MAY_2 is 1714579200 + 28800 + 900 = 1714608900.
        assertEquals(MAY_2 + 8 * 3600 + 15 * 60, windows.getPlayerStatus(windows.getSelectedWindow(), false).playTime);
    }

    @Test
    public void speedsAreTheDevicesAndSpeedUpTheStream() {
        PlaybackActivity playback = openPlayback();
        playback.onDateSet(null, 2024, 4, 2);
        settle();
        double normal = windows.getDataReceivedSpeed();
        // The normal receive rate is 256 * 1024 = 262144; choosing ×2 must double it to 524288.
        assertEquals(256 * 1024, normal, 0.001);
        tap(playback, R.id.playback_speed_iv);
        View speeds = playback.findViewById(R.id.playback_speed_recycle_view);
        // Each of the five speeds must be shown in the speed list.
        for (String speed : new String[]{"×1/4", "×1/2", "×1", "×2", "×4"}) {
            assertNotNull(speed, find(speeds, speed));
        }
        find(speeds, "×2").performClick();
        settle();
        assertEquals(2 * normal, windows.getDataReceivedSpeed(), 0.001);
    }

    @Test
    public void alarmMessagePlaysFromItsTime() {
        PlaybackQuickActivity quick = openFromMessage();
        int window = windows.getSelectedWindow();
        assertEquals("1001", windows.getDeviceId(window));
        assertEquals(2, windows.getPlayerStatus(window, false).playerStatus);
        // Quick playback starts 5 seconds before the alarm, 1714550400 - 5 = 1714550395, shown as
        // 15:59:55; the end shown is 16:00:15, 15 seconds after the alarm.
        assertEquals(MOTION_ALARM - 5, windows.getPlayerStatus(window, false).playTime);
        assertEquals("15:59:55", text(quick, R.id.playback_quick_start_time_tv));
        assertEquals("16:00:15", text(quick, R.id.playback_quick_end_time_tv));
    }

    @Test
    public void playAndRecordButtonsShowTheWindowState() {
        PlaybackQuickActivity quick = openFromMessage();
        // Playing: the play button offers pause, recording can start.
        assertEquals(R.drawable.selector_tabbar_pause_dark, image(quick, R.id.playback_quick_play_iv));
        assertEquals(R.drawable.selector_playback_record_dark, image(quick, R.id.playback_quick_record_iv));

        // Pausing sets status 3, shows the play drawable again and the disabled record drawable.
        tap(quick, R.id.playback_quick_play_iv);
        assertEquals(3, windows.getPlayerStatus(windows.getSelectedWindow(), false).playerStatus);
        assertEquals(R.drawable.selector_tabbar_play_dark, image(quick, R.id.playback_quick_play_iv));
        assertEquals(R.drawable.tabbar_record_dark_dis, image(quick, R.id.playback_quick_record_iv));
    }
}
