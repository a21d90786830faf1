/*
 * Drives the message tab through Robolectric, with a StandInServer that setUp starts and tearDown
 * closes for each test, and sign-in done through UiTests. Each test finds device rows by their
 * visible name, then acts on them through a long-press menu, a tap, the edit screen or the project
 * picker. It then checks badges and list visibility on screen, and unread counts read straight
 * from the alert message context. A screen the tab starts is built by hand from the intent the tab
 * fired. Its result reaches the tab only when returnFrom hands it back, so every check on the tab
 * after such a screen comes after that call.
 */
package com.jaltatia.vms.ui.message;

import static com.jaltatia.vms.ui.message.UiTests.alerts;
import static com.jaltatia.vms.ui.message.UiTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The message tab: a row per device of the project; read marks and deletion from the long-press menu and the edit screen; another project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageAlarmFragmentTest {

    /**
     * Set anew in each setUp, so no test runs against a server another test has used.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void tabListsDevicesAndTogglesTheirReadMark() throws Exception {
        // The tab index 2 goes into the main screen's intent; the assertions below find the
        // message list without tapping any tab.
        Activity main = UiTests.signIn(server, 2);
        RecyclerView list = main.findViewById(R.id.message_list_recycler_view_id);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(row(list, "Lobby Camera"));
        // row returns only a direct child of the list whose visible text matches exactly, and null
        // when no laid-out child shows it.
        View entrance = row(list, "Entrance Camera");
        // The badge reads "1", and unreadOf for this device drops from 1 to 0 after the mark
        // below, so the badge text is the unread count.
        assertEquals("1", badge(entrance).getText().toString());

        // menu long-presses the row, taps the mark item in the newest popup window, then settles
        // so the store is updated before it is read.
        UiTests.menu(entrance, R.id.message_dialog_mark_item_textview_id);
        // unreadOf counts unmarked messages of device "1001" in project "1"; the test ties that
        // device to the Entrance Camera row.
        assertEquals(0, unreadOf("1001"));
        // The row is looked up again rather than reusing entrance, because the list may have
        // rebound its children after the change.
        assertEquals(View.INVISIBLE, badge(row(list, "Entrance Camera")).getVisibility());

        // With nothing unread the same item marks the newest message unread again.
        UiTests.menu(row(list, "Entrance Camera"), R.id.message_dialog_mark_item_textview_id);
        assertEquals(1, unreadOf("1001"));
        // Message 2 alone lost its read mark, which accounts for the count of 1 just above.
        assertEquals(false, alerts().getTheMessageById(2).hasReadMark());
        assertEquals(View.VISIBLE, badge(row(list, "Entrance Camera")).getVisibility());
    }

    @Test
    public void messagesLoadedBeforeThePageIsBuiltReachItOnceBuilt() throws Exception {
        // The cast is needed because onMessagesLoaded is called by hand below, not through a load
        // from the server.
        MainActivity main = (MainActivity) UiTests.signIn(server, 3);
        main.findViewById(R.id.main_activity_tab_message_layout).performClick();
        // Flushes the fragment transaction so the tab's view exists before the call below, while
        // its pager page does not yet.
        main.getSupportFragmentManager().executePendingTransactions();
        // the tab has its view, its alarm page not yet (the pager builds it on layout)
        main.onMessagesLoaded();
        // settle idles the main looper, letting the pager build the alarm page; the row found
        // afterwards shows the earlier load still reached it.
        UiTests.settle();
        assertNotNull(row(main.findViewById(R.id.message_list_recycler_view_id), "Lobby Camera"));
    }

    @Test
    public void publicCloudAlarmsPageListsTheAccountsDevicesAndATapOpensAMessage() throws Exception {
        // Signs in by email and password on the public cloud path; no tab index is given here, so
        // the message tab is tapped next.
        Activity main = AppDriver.signInPublic(server.host(), server.port(), "owner@example.com", "Owner123");
        AppDriver.tap(main, R.id.main_activity_tab_message_layout);
        RecyclerView list = main.findViewById(R.id.message_list_recycler_view_id);
        // Under this account Lobby Camera carries one unread message.
        assertEquals("1", badge(row(list, "Lobby Camera")).getText().toString());

        row(list, "Entrance Camera").performClick();
        // started returns the last intent main fired and fails if there is none; start builds that
        // screen and keeps its controller.
        Activity messages = UiTests.start(UiTests.started(main));
        // the newest message, under its day's header row
        ((ViewGroup) messages.findViewById(R.id.device_message_listview_id)).getChildAt(1).performClick();
        // Only the class named by the detail intent is checked; the detail screen itself is never
        // built here.
        assertEquals(MessageDetailActivity.class.getName(), UiTests.started(messages).getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheDeviceRow() throws Exception {
        Activity main = UiTests.signIn(server, 2);
        RecyclerView list = main.findViewById(R.id.message_list_recycler_view_id);

        // The first delete is cancelled in the confirm dialog, and the row must still be there
        // afterwards.
        UiTests.menu(row(list, "Back Door Camera"), R.id.message_dialog_delete_item_textview_id);
        // tapInDialog clicks the view showing this text in the showing dialog, climbing to the
        // nearest ancestor that has a click listener.
        UiTests.tapInDialog((FragmentActivity) main, main.getString(R.string.common_cancel));
        assertNotNull(row(list, "Back Door Camera"));

        UiTests.menu(row(list, "Back Door Camera"), R.id.message_dialog_delete_item_textview_id);
        UiTests.tapInDialog((FragmentActivity) main, main.getString(R.string.common_delete));
        assertNull(row(list, "Back Door Camera"));
        // Message 4 is gone from the store too, so the delete reaches the stored data and not just
        // the row.
        assertNull(alerts().getTheMessageById(4));
        // Another device's row is left, so only the chosen device goes.
        assertNotNull(row(list, "Entrance Camera"));
    }

    @Test
    public void editScreenMarksCheckedDevicesReadThenDeletesAll() throws Exception {
        Activity main = UiTests.signIn(server, 2);
        RecyclerView list = main.findViewById(R.id.message_list_recycler_view_id);

        // The edit link starts a separate screen; request is kept so that returnFrom can hand the
        // result back to main.
        UiTests.tap(main, R.id.message_edit_tv);
        Intent request = UiTests.started(main);
        Activity edit = UiTests.start(request);
        // the title bar's right text ("Cancel") stands at its right end
        View cancel = edit.findViewById(R.id.title_bar_right_tv);
        // The cancel text's left edge lies past the middle of its parent's width.
        assertTrue(cancel.getLeft() > ((View) cancel.getParent()).getWidth() / 2);
        RecyclerView rows = edit.findViewById(R.id.message_edit_recycler_view);
        // Mark as read stays disabled until some row is checked.
        assertFalse(edit.findViewById(R.id.message_list_mark_as_read_tv).isEnabled());
        row(rows, "Entrance Camera").performClick();
        row(rows, "Lobby Camera").performClick();
        // Lets the two checks reach the bottom bar before its enabled state is read.
        UiTests.settle();
        assertTrue(edit.findViewById(R.id.message_list_mark_as_read_tv).isEnabled());
        UiTests.tap(edit, R.id.message_list_mark_as_read_tv);
        // Both checked devices reach 0 unread while unchecked device 1003 keeps its 1, so only
        // checked devices are marked.
        assertEquals(0, unreadOf("1001") + unreadOf("1002"));
        assertEquals(1, unreadOf("1003"));
        // returnFrom fails unless the edit screen finished itself; it then pauses main, delivers
        // the result and resumes main.
        UiTests.returnFrom(edit, main, request);
        assertEquals(View.INVISIBLE, badge(row(list, "Lobby Camera")).getVisibility());
        assertEquals(View.VISIBLE, badge(row(list, "Back Door Camera")).getVisibility());

        UiTests.tap(main, R.id.message_edit_tv);
        request = UiTests.started(main);
        edit = UiTests.start(request);
        // The left title text is tapped before delete; the store for project "1" is empty
        // afterwards, so every device was deleted.
        UiTests.tap(edit, R.id.title_bar_left_tv);
        UiTests.tap(edit, R.id.message_list_delete_message_tv);
        UiTests.tapInDialog((FragmentActivity) edit, edit.getString(R.string.common_delete));
        assertEquals(0, alerts().getListOfDeviceMessageInfoForProject("1").size());
        UiTests.returnFrom(edit, main, request);
        // With no rows left, the tab hides its list entirely (GONE) and shows the no-messages text
        // instead.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_messages_now_tv_id).getVisibility());
    }

    @Test
    public void choosingAnotherProjectListsItsDevices() throws Exception {
        Activity main = UiTests.signIn(server, 2);
        RecyclerView list = main.findViewById(R.id.message_list_recycler_view_id);
        assertEquals("Head Office", ((TextView) main.findViewById(R.id.msg_root_tv)).getText().toString());

        // The project header opens a picker screen, whose choice reaches the tab only through
        // returnFrom.
        UiTests.tap(main, R.id.msg_root_rl);
        Intent request = UiTests.started(main);
        Activity projects = UiTests.start(request);
        AppDriver.tapText(projects, "Warehouse");
        UiTests.returnFrom(projects, main, request);

        assertEquals("Warehouse", ((TextView) main.findViewById(R.id.msg_root_tv)).getText().toString());
        // The same list view now shows the Warehouse device and none of Head Office's.
        assertNotNull(row(list, "Dock Camera"));
        assertNull(row(list, "Entrance Camera"));
    }

    private static TextView badge(View row) {
        // The unread count text inside a device row: its text gives the count and its visibility
        // shows whether any unread message remains.
        return row.findViewById(R.id.unread_message_count_textview_id);
    }

    /**
     * Walks every message of deviceId in project "1" and counts those without a read mark; a
     * device with no messages gives 0.
     */
    private static long unreadOf(String deviceId) {
        long n = 0;
        for (com.jaltatia.vms.bean.AlertMessageBean m : alerts().getMessagesForDeviceOrderByTimeDescending("1", deviceId)) {
            if (!m.hasReadMark()) {
                n++;
            }
        }
        return n;
    }
}
