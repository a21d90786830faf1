/*
 * Drives the main screen's device list tab under Robolectric for an account that DeviceTests signs
 * in before each test, closing the opened screens and then the server socket after it. Most tests
 * act as a user would, through the region picker, the filter popup, the search field and the row
 * buttons, and then read the shown name views or the intents that were started. Two tests work
 * below the screen: one calls the fragment's refresh and checks the app-wide device context, and
 * one drives a RegionTreeAdapter directly. The last test posts a failing event for the picker's
 * own project load and checks that the picker shows its failure hint.
 */
package com.jaltatia.vms.ui.devicelist;

import static com.jaltatia.vms.ui.devicelist.DeviceTests.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.TPRegionTree;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.core.VMSDeviceListContext;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.preview.PreviewSearchActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The device list tab: the signed-in project's devices, another region, filter, search, details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceListFragmentTest {

    /**
     * Socket whose port signIn gave the app as its server address; it stays open for the whole
     * test.
     */
    private ServerSocket cloud;
    private MainActivity main;

    @Before
    public void signInAndOpenList() throws Exception {
        cloud = signIn();
        main = deviceList();
    }

    @After
    public void close() throws Exception {
        // Screens are destroyed before the socket closes, so no view model of this test is still
        // listening on the event bus when the next test signs in.
        closeScreens();
        cloud.close();
    }

    /**
     * Only views that are VISIBLE all the way down are counted, because texts skips hidden
     * subtrees, so rows dropped by a filter or a search never show up here.
     */
    private List<String> names() {
        return texts(main.findViewById(R.id.device_list_recycler_view), R.id.device_name_tv);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.device_list_title_bar_center_tv)).getText().toString();
    }

    /**
     * Opens the region picker from the title, picks the node showing this text (the last such: a
     * project's root region shows under the project with the same name) and comes back.
     */
    private void pickRegion(String node) throws Exception {
        tap(main, R.id.device_list_title_bar_center_tv);
        // nextIntent drains every start the main screen recorded and keeps only the last one, so
        // it must be the picker.
        Intent pick = nextIntent(main);
        assertEquals("DeviceListSelectProjectActivity", screenOf(pick));
        // Robolectric does not launch the intent itself, so the picker is built from it here.
        Activity picker = start(pick);
        // Lets delayed posts run so the tree rows are laid out and isShown is true before they are
        // searched.
        later(100);
        lastShowing(picker.getWindow().getDecorView(), node).performClick();
        settle();
        // The picker must have finished after the click, or deliverResult throws; its result code
        // and intent then reach the main screen.
        deliverResult(main, picker);
        later(100);
    }

    /**
     * Depth first, with the view itself tested before its children and later matches replacing
     * earlier ones, so the last shown TextView in layout order whose text equals the given text
     * wins; null if none matches.
     */
    private static View lastShowing(View view, String text) {
        View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = lastShowing(((ViewGroup) view).getChildAt(i), text);
            found = inner != null ? inner : found;
        }
        return found;
    }

    @Test
    public void listsTheProjectsDevicesThenThoseOfThePickedRegion() throws Exception {
        // Before any pick, the list holds only the devices in the current project's root.
        assertEquals(asList("Entrance Camera", "Back Door Camera"), names());

        pickRegion("Parking(3)");
        assertEquals("Parking(3)", title());
        assertEquals(asList("Parking NVR", "Parking Entry", "Parking Exit"), names());
        // There are three names but two sub-names: the NVR row's sub-name view is not visible, and
        // texts leaves it out.
        assertEquals(asList("NVR: Parking NVR", "NVR: Parking NVR"),
                texts(main.findViewById(R.id.device_list_recycler_view), R.id.device_sub_name_tv));

        // The devices in the project's root can be picked again.
        pickRegion("Head Office(7)");
        assertEquals(asList("Entrance Camera", "Back Door Camera"), names());

        // A region without devices of its own says so instead of listing.
        pickRegion("Warehouse(1)");
        // The hint view takes the place of the list, and the container holding the list and the
        // search field is hidden.
        assertEquals(main.getString(R.string.no_device_in_region),
                ((TextView) main.findViewById(R.id.device_list_hint_tv)).getText().toString());
        assertFalse(main.findViewById(R.id.device_list_and_search_layout).isShown());
    }

    @Test
    public void thePreviewSearchFindsDevicesInAProjectsRoot() throws Exception {
        // launch only records a start on the main screen; the search screen is then built from
        // that intent.
        PreviewSearchActivity.Companion.launch(main);
        Activity search = start(nextIntent(main));
        type(search, R.id.preview_search_edit, "Camera");
        // The query matches more devices than the two that the current project's list shows.
        assertEquals(asList("Entrance Camera", "Back Door Camera", "Lobby Camera", "Hall Fisheye Camera", "Dock Camera"),
                texts(search.findViewById(R.id.preview_search_device_recyclerView), R.id.item_preview_search_device_name_tv));
    }

    @Test
    public void filterShowsOnlineOrOfflineDevicesAndSearchMatchesNames() throws Exception {
        // Each filter choice is applied to the same two root devices, so offline, online and all
        // yield one, one and both.
        filter(R.id.device_list_filter_offline_tv);
        assertEquals(asList("Back Door Camera"), names());
        filter(R.id.device_list_filter_online_tv);
        assertEquals(asList("Entrance Camera"), names());
        filter(R.id.device_list_filter_all_tv);
        assertEquals(asList("Entrance Camera", "Back Door Camera"), names());

        // "door" matches "Back Door Camera", so the name search ignores case.
        type(main, R.id.device_list_search_edit, "door");
        assertEquals(asList("Back Door Camera"), names());
        type(main, R.id.device_list_search_edit, "garage");
        TextView hint = main.findViewById(R.id.device_list_search_hint_tv);
        assertEquals(main.getString(R.string.search_device_not_found), hint.getText().toString());
        assertFalse(main.findViewById(R.id.device_list_recycler_view).isShown());
    }

    /**
     * Taps the filter icon and gives the popup 50 ms of looper time to show. It then clicks the
     * chosen option inside the latest popup window that Robolectric recorded for the application.
     */
    private void filter(int choice) {
        tap(main, R.id.device_list_filter_iv);
        later(50);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
        settle();
    }

    @Test
    public void moreOpensTheDetailsOfThatDevice() throws Exception {
        // findViewById returns the first more icon it meets, which belongs to the first row,
        // device 1001.
        main.findViewById(R.id.device_list_recycler_view).findViewById(R.id.device_more_iv).performClick();
        Intent detail = nextIntent(main);
        assertEquals("DeviceDetailActivity", screenOf(detail));
        assertEquals("1001", detail.getStringExtra("extra_device_id"));
        assertEquals("1", detail.getStringExtra("extra_project_id"));
    }

    @Test
    public void pullToRefreshReadsTheOnlineDevicesAfresh() {
        // The refresh is checked through the app-wide device context, because the list itself
        // looks the same before and after.
        VMSDeviceListContext devices = VMSApplication.instance.getAppContext().getDevContext();
        // Signing in and opening the list do not read device 1001's info on their own.
        assertFalse(devices.devHasGetDeviceInfo("1001"));
        ((DeviceListFragment) main.getSupportFragmentManager().findFragmentByTag("devicelist")).onRefresh(0, null);
        settle();
        // After the refresh, 1001 and 20011 have been read and 1003 has not.
        assertTrue(devices.devHasGetDeviceInfo("1001"));
        assertTrue(devices.devHasGetDeviceInfo("20011"));
        assertFalse(devices.devHasGetDeviceInfo("1003"));
        // Only the project shown is read.
        assertFalse(devices.devHasGetDeviceInfo("3001"));
        assertEquals(asList("Entrance Camera", "Back Door Camera"), names());
    }

    @Test
    public void aRegionUpdateTellsTheTreeListOfEveryRowItAddsOrRemoves() {
        // Head Office with Lobby opened: Head Office, Lobby, Front Desk, Parking, Hall.
        ArrayList<VMSRegion> roots = new ArrayList<>();
        roots.add(app().getDevContext().getUpdateRegion("1"));
        RegionTreeAdapter<VMSRegion> tree = new RegionTreeAdapter<>(main, new TPRegionTree("1", "Head Office", roots), null);
        // told starts at the row count and is moved by every insert and remove notice, so it
        // matches getItemCount only if the adapter reports each row change.
        int[] told = {tree.getItemCount()};
        tree.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // Opening row 0 adds Head Office's regions; opening Lobby, found by its ID "11", adds
        // Front Desk, giving five rows.
        tree.toggleNode(0);
        tree.toggleNode(tree.findPosition("11"));
        assertEquals(5, told[0]);

        // Read afresh, its regions come back closed: Front Desk goes.
        tree.updateNode(app().getDevContext().getUpdateRegion("1"), 2);
        // Updating row 2 with a freshly read root drops Front Desk, which leaves four rows.
        assertEquals(4, tree.getItemCount());
        assertEquals(tree.getItemCount(), told[0]);

        // Closed, then loading again, it comes back with Lobby open: all five rows return.
        tree.toggleNode(0);
        // Row 0 is closed, the held root gets state 1, and a new copy whose first child has state
        // 2 is passed in; the test expects all five rows to come back.
        roots.get(0).setState(1);
        VMSRegion loaded = app().getDevContext().getUpdateRegion("1");
        loaded.getChildRegions().get(0).setState(2);
        tree.updateNode(loaded, 2);
        assertEquals(5, tree.getItemCount());
        assertEquals(tree.getItemCount(), told[0]);
    }

    @Test
    public void theRegionPickerSaysSoWhenTheProjectListFailsToLoad() throws Exception {
        tap(main, R.id.device_list_title_bar_center_tv);
        DeviceListSelectProjectActivity picker = (DeviceListSelectProjectActivity) start(nextIntent(main));
        // onRefresh starts the project load. Its request ID is read back from PreviewProducer so
        // that the failing event below answers that same load.
        picker.onRefresh();
        // The SDK answers this load that the project list (257) could not be had.
        int load = PreviewProducer.Companion.getInstance().getLastReqID();
        // The load is issued again under the picker's request ID before the event carrying that ID
        // is posted.
        app().getDevContext().reqAllProjectRegion("", 1, load, 1, true, true);
        app().postAppEvent(load, -1, 257, -1L, null);
        settle();
        assertEquals(picker.getString(R.string.load_project_failed),
                ((TextView) picker.findViewById(R.id.select_tree_hint_tv)).getText().toString());
        // Beside the hint, the reload icon is shown so the load can be tried again.
        assertTrue(picker.findViewById(R.id.select_tree_reload_iv).isShown());
    }
}
