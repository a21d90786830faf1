package com.jaltatia.vms.ui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.core.VMSAlbumContext;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.ui.common.FeatureController;
import com.jaltatia.vms.ui.devicelist.DeviceTests;
import com.jaltatia.vms.ui.main.MainActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Live preview (the main screen's first tab): a device opened in a window, the four-window grid,
 * PTZ with presets and the cruise made from them. The renderer draws nothing here, so the tests
 * read the window state the preview window controller keeps and what the screen shows about it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewLayoutTest {

    /**
     * Values compared with `playerStatus` from the window controller; the tests expect them after
     * playing, pausing and a failed open, in that order.
     */
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int FAILED = 5;

    /**
     * All four fields are assigned again in `signIn` before every test, so no state carries over
     * from an earlier test.
     */
    private StandInServer server;
    private MainActivity main;
    private VMSAppContext app;
    private WindowController windows;
    /** The cruise screens started, closed after each test so none is still drawn in the next. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The server has to be running before `AppDriver.signIn` uses its host and port.
        server = StandInServer.start(0, null);
        server.trustInThisJvm();
        main = (MainActivity) AppDriver.signIn(server.host(), server.port(), "admin", "Admin123");
        // Read after sign-in, so `windows` is the controller of the app that just signed in.
        app = VMSApplication.instance.getAppContext();
        windows = app.getPreviewWindowController();
    }

    @After
    public void close() throws Exception {
        // Runs backwards, so a screen started from another screen (setting from select) is
        // destroyed before the one that started it; `pause`, `stop` and `destroy` take each screen
        // through the end of its lifecycle.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Posted teardown work runs while the server is still open, before `close` stops it.
        settle();
        server.close();
    }

    /** Delivers what the stand-in SDK posted to the main looper (its answers come from no other thread here). */
    private static void settle() {
        // `idle` runs only the tasks already due; delayed work waits for `later`, which moves the
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        // Settling after the click lets the screen's posted reactions finish before the caller
        // asserts.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps the row (the nearest view with a click listener) that shows this text. */
    private static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text to the first ancestor with a click listener, because a list
        // row usually takes the click on its container rather than on the label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private Activity next(Activity activity) {
        // `getNextStartedActivity` removes the intent it returns, so each call builds the next
        // activity the screen asked for, and only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the class the intent names, passing the same intent so its extras reach the new
        // screen; `setup` takes it through create, start and resume.
        ActivityController<? extends Activity> started =
                Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup();
        // Kept so `close` can destroy it.
        screens.add(started);
        settle();
        return started.get();
    }

    /** Taps a device in the device list tab, which opens it in the preview tab. */
    private PreviewLayout openFromDeviceList(String name) {
        // The device list tab is opened first so its row is shown for `tapRow`; tapping the row
        // switches to the preview tab, whose fragment is then current.
        tap(main, R.id.main_activity_tab_device_list_layout);
        tapRow(main, name);
        return ((PreviewFragment) main.getCurrentFragment()).getPreviewLayout();
    }

    /** Picks a device in the preview's own device tree. */
    private void pick(PreviewLayout layout, String deviceId) {
        // Calls the layout's selection callback directly with the device looked up by ID, skipping
        // the tree's own views.
        layout.onDeviceSelected(app.getDevContext().getDeviceFromRegionTree(deviceId));
        settle();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.title_bar_center_tv)).getText().toString();
    }

    private int status(int window) {
        // Passes false as the second argument; the talk test passes true and reads that result
        // instead.
        return windows.getPlayerStatus(window, false).playerStatus;
    }

    private static List<VideoCellView> cells(View view, List<VideoCellView> out) {
        // Depth-first; a `VideoCellView` is added without looking inside it, so nested cells are
        // not counted twice.
        if (view instanceof VideoCellView) {
            out.add((VideoCellView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View find(View view, String text) {
        // Matches only a shown `TextView` whose text has exactly these characters, so text inside
        // a hidden panel is never found.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition checks for a group on every pass, so a leaf view ends the search at
        // once; the first match in pre-order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private void tapInDialog(int id) {
        // Searches every fragment of the main screen and clicks the first dialog that contains the
        // ID; when none does, the test fails with that ID.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                ((DialogFragment) f).getDialog().findViewById(id).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no dialog has view " + id);
    }

    /** Opens the PTZ camera 1002 from its region in the device list, and its PTZ panel on the preset tab. */
    private void openPresets() {
        tap(main, R.id.main_activity_tab_device_list_layout);
        tap(main, R.id.device_list_title_bar_center_tv);
        // The region screen is started for a result; its intent is read without being removed, so
        // `receiveResult` can hand the answer back to this request.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity regions = next(main);
        // Tapping the region sets the region screen's result code and intent, which are then
        // delivered to the main screen.
        tapRow(regions, "Lobby(1)");
        shadowOf(main).receiveResult(asked, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        settle();
        tapRow(main, "Lobby Camera");
        FeatureController features = main.findViewById(R.id.preview_feature_controller);
        features.getFeatureView(FeatureController.CHANNEL_FEATURE_CLOUD).performClick();
        settle();
        tap(main, R.id.preview_motor_tab_preset_layout);
    }

    private static void later(long millis) {
        // Moves the main looper's clock forward by `millis` and runs every task that falls due in
        // that time, such as delayed hides and one-second ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private FeatureController features() {
        return main.findViewById(R.id.preview_feature_controller);
    }

    /** Scrolls the preview's feature row to its end and finds the feature showing this label. */
    private View feature(String label) {
        // The feature row is the controller's first child; scrolling to the last item and waiting
        // 100 ms lays out the items at the end, so their labels can be found. The result is null
        // when no shown feature carries the label.
        RecyclerView row = (RecyclerView) features().getChildAt(0);
        row.scrollToPosition(row.getAdapter().getItemCount() - 1);
        later(100);
        return find(features(), label);
    }

    private String readout() {
        return ((TextView) main.findViewById(R.id.preview_flow_size_tv)).getText().toString();
    }

    private List<String> presetNames() {
        List<String> names = new ArrayList<>();
        // Lists the presets of device 1002 on the channel of the selected window, in the order the
        // device context returns them.
        for (PresetBean p : app.getDevContext().devOnGetAllPreset("1002", windows.getChannelId(windows.getSelectedWindow()))) {
            names.add(p.getName());
        }
        return names;
    }

    @Test
    public void deviceChosenInDeviceListPlaysInSelectedWindow() {
        // Opening from the list puts device 1001 in the selected window and names it in the title.
        openFromDeviceList("Entrance Camera");
        int window = windows.getSelectedWindow();
        assertEquals("1001", windows.getDeviceId(window));
        assertEquals(PLAYING, status(window));
        assertEquals("Entrance Camera", title());

        assertTrue(main.findViewById(R.id.tab_bar_play_iv).isEnabled());
        // Each tap on the play button switches the selected window: PLAYING, then PAUSED, then
        // PLAYING again.
        tap(main, R.id.tab_bar_play_iv);
        assertEquals(PAUSED, status(window));
        tap(main, R.id.tab_bar_play_iv);
        assertEquals(PLAYING, status(window));
    }

    @Test
    public void offlineDeviceFailsWithRetry() {
        // Device 1003 opens as FAILED; its window offers Retry, and the play button is disabled.
        PreviewLayout layout = openFromDeviceList("Back Door Camera");
        int window = windows.getSelectedWindow();
        assertEquals("1003", windows.getDeviceId(window));
        assertEquals(FAILED, status(window));
        assertTrue(shows(layout, "Retry"));
        assertFalse(main.findViewById(R.id.tab_bar_play_iv).isEnabled());
    }

    @Test
    public void fourWindowsKeepTheirDevicesAndSwitchSelection() {
        PreviewLayout layout = openFromDeviceList("Entrance Camera");
        // Switches to the four-window grid; the layout then holds 8 cells.
        tap(main, R.id.tab_bar_switch_window_iv);
        List<VideoCellView> cells = cells(layout, new ArrayList<>());
        assertEquals(8, cells.size());
        // Focusing a cell selects its window: cell 1 selects window 1.
        cells.get(1).requestFocus();
        settle();
        assertEquals(1, windows.getSelectedWindow());
        // The picked device goes into the selected window only; window 0 keeps 1001, and both
        // play.
        pick(layout, "1002");
        assertEquals("1001", windows.getDeviceId(0));
        assertEquals("1002", windows.getDeviceId(1));
        assertEquals(PLAYING, status(0));
        assertEquals(PLAYING, status(1));
        assertEquals("Lobby Camera", title());
        // The title follows the selection: back on window 0 it again names the Entrance Camera.
        cells.get(0).requestFocus();
        settle();
        assertEquals(0, windows.getSelectedWindow());
        assertEquals("Entrance Camera", title());
    }

    @Test
    public void deviceFromDeviceListPlaysInTheSelectedEmptyWindow() {
        PreviewLayout layout = openFromDeviceList("Back Door Camera");
        tap(main, R.id.tab_bar_switch_window_iv);
        // Selects the empty third window, with index 2, before the next device is opened.
        cells(layout, new ArrayList<>()).get(2).requestFocus();
        settle();
        // A device opened from the list goes to the selected window, here window 2, rather than
        // the first one.
        openFromDeviceList("Entrance Camera");
        assertEquals("1001", windows.getDeviceId(2));
        assertEquals(PLAYING, status(2));
    }

    @Test
    public void fullScreenHidesTheTabBar() {
        openFromDeviceList("Entrance Camera");
        // Tapping the orientation button only requests landscape; the change itself is delivered
        // below.
        tap(main, R.id.tab_bar_switch_orientation_iv);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The system turns the screen: the activity takes the change itself, or is built again.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        land.screenWidthDp = 640;
        land.screenHeightDp = 360;
        controller.configurationChange(land);
        settle();
        // The view is read through `controller.get()` rather than `main`, which may no longer be
        // the live activity after the change.
        assertEquals(View.GONE, ((Activity) controller.get()).findViewById(R.id.main_activity_tab_bar).getVisibility());
    }

    @Test
    public void ptzPanelOnlyForPtzCameraAndListsItsPresets() {
        // Device 1001 has no visible PTZ feature, either absent or hidden.
        openFromDeviceList("Entrance Camera");
        FeatureController features = main.findViewById(R.id.preview_feature_controller);
        View ptz = features.getFeatureView(FeatureController.CHANNEL_FEATURE_CLOUD);
        assertTrue(ptz == null || !ptz.isShown());
        openPresets();
        assertTrue(main.findViewById(R.id.preview_motor_layout).isShown());
        // A tab never chosen starts as updateSelection leaves an unselected one: no marker, inactive title.
        assertEquals(View.GONE, main.findViewById(R.id.preview_motor_tab_panorama_iv).getVisibility());
        assertEquals(main.getColor(R.color.preview_tab_tv_inactive), ((TextView) main.findViewById(R.id.preview_motor_tab_panorama_tv)).getCurrentTextColor());
        GridView grid = main.findViewById(R.id.preview_preset_gridview);
        // Camera 1002 starts with two presets, Door and Desk.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(shows(grid, "Door"));
        assertTrue(shows(grid, "Desk"));
    }

    @Test
    public void joystickReplyClearsItsCommand() {
        openPresets();
        View pad = main.findViewById(R.id.preview_motor_joystick);
        // A press and release at the pad's right edge, halfway down, sends one movement command.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() - 1, pad.getHeight() / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pad.getWidth() - 1, pad.getHeight() / 2f, 0));
        settle();
        PreviewLayout layout = ((PreviewFragment) main.getCurrentFragment()).getPreviewLayout();
        // After the device's replies are settled, the layout's map of commands waiting for an
        // answer is empty.
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(layout, "pendingCommands").isEmpty());
    }

    /** Types into the name field of the preset dialog shown. */
    private void typeInDialog(String text) {
        // Sets the text in every preset dialog that has the name field; it neither settles nor
        // fails when no dialog has one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(R.id.dialog_with_elements_edittext_iv) != null) {
                TPCommonEditTextCombine field = ((DialogFragment) f).getDialog().findViewById(R.id.dialog_with_elements_edittext_iv);
                field.getClearEditText().setText(text);
            }
        }
    }

    @Test
    public void presetsAddedGoneToRenamedAndDeleted() {
        openPresets();
        // The add button opens the name dialog; confirming it adds Gate View after the two
        // existing presets.
        tap(main, R.id.preview_motor_add_preset_iv);
        typeInDialog("Gate View");
        tapInDialog(R.id.dialog_with_elements_confirm_btn);
        assertEquals(Arrays.asList("Door", "Desk", "Gate View"), presetNames());
        GridView grid = main.findViewById(R.id.preview_preset_gridview);
        assertEquals(3, grid.getAdapter().getCount());

        PreviewLayout layout = ((PreviewFragment) main.getCurrentFragment()).getPreviewLayout();
        // The resize button hides the fisheye view after a delay; the view returns within a second
        // of going to preset 1 (Desk), which shows a Success toast.
        tap(main, R.id.preview_preset_resize_layout_iv);
        later(1000);
        assertTrue(layout.isFisheyeHidden());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        settle();
        assertEquals("Success", DeviceTests.toast());
        later(1000);
        assertTrue(!layout.isFisheyeHidden());

        View rename = main.findViewById(R.id.preview_preset_rename);
        View delete = main.findViewById(R.id.preview_preset_delete);
        // After a long press on preset 0 both actions are enabled. Tapping preset 2 as well
        // disables rename but keeps delete, and confirming the delete leaves only Desk, so Door
        // and Gate View go together.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        settle();
        assertTrue(rename.isEnabled() && delete.isEnabled());
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        settle();
        assertTrue(!rename.isEnabled() && delete.isEnabled());
        tap(main, R.id.preview_preset_delete);
        tapInDialog(R.id.preview_delete_confirm_layout);
        assertEquals(Arrays.asList("Desk"), presetNames());
        assertEquals(1, grid.getAdapter().getCount());

        // A long press on the one remaining preset enables rename for it alone; the new name
        // replaces Desk in the device's list.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        settle();
        tap(main, R.id.preview_preset_rename);
        typeInDialog("Front Desk");
        tapInDialog(R.id.dialog_with_elements_confirm_btn);
        assertEquals(Arrays.asList("Front Desk"), presetNames());
    }

    @Test
    public void cruiseMadeFromChosenPresets() {
        openPresets();
        // The cruise tab shows the setup that starts from choosing presets.
        tap(main, R.id.preview_motor_tab_cruise_layout);
        assertTrue(main.findViewById(R.id.preview_cruise_set_preset_layout).isShown());
        // The cruise tab itself turns active; the bar has no other tab.
        View tabs = main.findViewById(R.id.preview_motor_tab_bar);
        assertEquals(main.getColor(R.color.preview_tab_tv_active), ((TextView) find(tabs, "Cruise")).getCurrentTextColor());
        assertFalse(shows(tabs, "360° panorama"));
        // Opens the preset chooser; the nonzero width check shows its list was laid out before any
        // row is tapped.
        tap(main, R.id.preview_cruise_to_guide);
        Activity select = next(main);
        assertTrue(find(select.getWindow().getDecorView(), "Desk").getWidth() > 0);
        // Desk is tapped before Door, so the saved cruise is {2, 1}: the IDs follow the tapping
        // order.
        tapRow(select, "Desk");
        tapRow(select, "Door");
        tap(select, R.id.title_bar_right_tv);
        Activity setting = next(select);
        // Saving in the setting screen stores the cruise for device 1002 and finishes that screen.
        tap(setting, R.id.title_bar_right_tv);
        assertNotNull(app.devGetPathTourInfo("1002"));
        assertArrayEquals(new int[]{2, 1}, app.devGetPathTourInfo("1002").mPresetIDs);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void cruiseTabLeftForPresetsNoLongerListensForReplies() {
        openPresets();
        tap(main, R.id.preview_motor_tab_cruise_layout);
        // Found by its tag while the cruise tab is shown, so the same instance can be checked
        // after leaving the tab.
        Fragment cruise = main.getSupportFragmentManager().findFragmentByTag(PreviewMotorPTZCruiseFragment.TAG);
        tap(main, R.id.preview_motor_tab_preset_layout);
        assertFalse(cruise.isAdded());
        EventBus bus = ReflectionHelpers.getField(app, "mEventBus");
        // The removed fragment's handler must no longer be registered on the app's event bus, so
        // it no longer hears replies.
        assertFalse(bus.isRegistered(ReflectionHelpers.getField(cruise, "appEventHandler")));
    }

    @Test
    public void recordingLeavesAVideoInTheAlbum() {
        PreviewLayout layout = openFromDeviceList("Entrance Camera");
        int window = windows.getSelectedWindow();
        // The record feature starts recording in the selected window, and its `recordStatus`
        // becomes 1.
        features().getFeatureView(FeatureController.CHANNEL_FEATURE_RECORD).performClick();
        settle();
        assertEquals(1, windows.getPlayerStatus(window, false).recordStatus);
        later(3000);
        // The window's mark counts the seconds recorded, each second.
        assertTrue(shows(layout, "\u25CF 00:0" + windows.getPlayerStatus(window, false).recordDuration)
                || shows(layout, "\u25CF 00:0" + (windows.getPlayerStatus(window, false).recordDuration - 1)));
        features().getFeatureView(FeatureController.CHANNEL_FEATURE_RECORD).performClick();
        settle();

        // Stopping sets `recordStatus` back to 0 and leaves the path of the file written in
        // `recordUrl`.
        String video = windows.getPlayerStatus(window, false).recordUrl;
        assertEquals(0, windows.getPlayerStatus(window, false).recordStatus);
        assertTrue(new File(video).isFile());
        VMSAlbumContext album = app.getAlbumContext();
        // The album is loaded again so it sees the new file; item (0, 0) is that video, not a
        // photo, and lasts 3 seconds.
        album.localAlbumReqLoadData();
        settle();
        assertEquals(video, album.localAlbumReqGetPath(0, 0));
        assertFalse(album.localAlbumReqIsPhoto(0, 0));
        assertEquals(3, album.localAlbumReqGetDuration(0, 0));
    }

    @Test
    public void dataReadoutCountsWhatThePlayingWindowReceives() {
        openFromDeviceList("Entrance Camera");
        // `getDataReceived` is read after the window is already playing, so only the bytes from
        // the next two seconds count.
        long before = windows.getDataReceived();
        later(2000);
        // 2048 kbit/s on the main stream: 256 KB a second.
        assertEquals(before + 2 * 256 * 1024, windows.getDataReceived());
        // The readout shows the same rate, 256.0 KB/s; after the quality button and one second it
        // drops to 64.0 KB/s.
        assertTrue(readout(), readout().startsWith("256.0 KB/s"));
        tap(main, R.id.tab_bar_switch_quality_iv);
        later(1000);
        assertTrue(readout(), readout().startsWith("64.0 KB/s"));
    }

    @Test
    public void focusOnlyForACameraWithZoom() {
        openFromDeviceList("Entrance Camera");
        // Device 1001 has no Focus feature in the row; after 1002 is picked it has one.
        assertNull(feature("Focus"));
        PreviewLayout layout = ((PreviewFragment) main.getCurrentFragment()).getPreviewLayout();
        pick(layout, "1002");
        View focus = feature("Focus");
        assertNotNull(focus);
        // The label is climbed to the view that takes the click, as in `tapRow`.
        while (!focus.hasOnClickListeners()) {
            focus = (View) focus.getParent();
        }
        focus.performClick();
        settle();
        assertTrue(main.findViewById(R.id.preview_focusing_add_iv).isShown());
    }

    @Test
    public void fisheyeCameraShowsItsDisplayModes() {
        PreviewLayout layout = openFromDeviceList("Entrance Camera");
        // Device 1001 has no fisheye features; device 1004 does.
        assertNull(features().getFeatureView(FeatureController.CHANNEL_FEATURE_FISH_ORIGIN_IMAGE));
        pick(layout, "1004");
        int window = windows.getSelectedWindow();
        // Opened top-mounted, in the original picture.
        assertEquals(7, windows.getPlayerStatus(window, false).fishEyeMode);
        // The origin image feature opens the fisheye panel, whose tabs and top-mounted modes are
        // checked below.
        features().getFeatureView(FeatureController.CHANNEL_FEATURE_FISH_ORIGIN_IMAGE).performClick();
        settle();
        // The mount tabs name the mounts.
        for (String mount : new String[]{"Ceiling", "Desktop", "Wall"}) {
            assertTrue(mount, shows(main.findViewById(R.id.preview_fish_layout), mount));
        }
        View panel = main.findViewById(R.id.fish_top_mounted_feature_controller);
        for (String mode : new String[]{"Original", "Quad view", "180° panorama", "Cylinder"}) {
            assertTrue(mode, shows(panel, mode));
        }
        ((FeatureController) panel).getFeatureView(FeatureController.CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE).performClick();
        settle();
        assertEquals(6, windows.getPlayerStatus(window, false).fishEyeMode);
        assertNotNull(features().getFeatureView(FeatureController.CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE));
    }

    @Test
    public void presetPictureGoesToTheDialogNotTheAlbum() {
        VMSAlbumContext album = app.getAlbumContext();
        album.localAlbumReqLoadData();
        settle();
        // Counts the album items before the preset is added, to compare with afterwards.
        int files = album.localAlbumReqGetNumberOfItemInAllSections();
        openPresets();
        tap(main, R.id.preview_motor_add_preset_iv);
        // Opening the add dialog takes a picture: the dialog's path points to an existing file,
        // and the window reports `snapshotExtraInfo` 1.
        PresetAddDialog dialog = (PresetAddDialog) main.getSupportFragmentManager().findFragmentByTag(PresetAddDialog.TAG);
        String picture = dialog.getSnapshotUri();
        assertTrue(picture, new File(picture).isFile());
        assertEquals(1L, windows.getPlayerStatus(windows.getSelectedWindow(), false).snapshotExtraInfo);
        // After the album is reloaded it holds as many items as before, so the picture was not
        // added to it.
        album.localAlbumReqLoadData();
        settle();
        assertEquals(files, album.localAlbumReqGetNumberOfItemInAllSections());
    }

    @Test
    public void talkOpensTheMicrophoneOfTheDevice() {
        openFromDeviceList("Entrance Camera");
        int window = windows.getSelectedWindow();
        // The audio feature starts talk: the status read with true as the second argument becomes
        // PLAYING, and the half-duplex waiting notice is shown.
        features().getFeatureView(FeatureController.CHANNEL_FEATURE_AUDIO).performClick();
        settle();
        assertEquals(PLAYING, windows.getPlayerStatus(window, true).playerStatus);
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.audio_notice_half_duplex_waiting)));
    }
}
