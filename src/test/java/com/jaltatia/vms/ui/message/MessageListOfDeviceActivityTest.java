/*
 * Exercises one device's message screen, which setUp opens by signing in on the message tab and
 * tapping the Entrance Camera row. Each test therefore starts on that screen with its ListView at
 * hand. Rows are found by the alarm type name that AlarmMessageUtils gives for a code. Results are
 * checked both in the views and by message id in the alert message context. The detail screen and
 * the type filter are built from the intent this screen fired. Their results come back only
 * through returnFrom.
 */
package com.jaltatia.vms.ui.message;

import static com.jaltatia.vms.ui.message.UiTests.alerts;
import static com.jaltatia.vms.ui.message.UiTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** One device's messages: read marks and deletion from the long-press menu and the edit mode, the type and date filters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageListOfDeviceActivityTest {

    private StandInServer server;
    /**
     * Set anew in each setUp.
     */
    private Activity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
        Activity main = UiTests.signIn(server, 2);
        RecyclerView devices = main.findViewById(R.id.message_list_recycler_view_id);
        // Tapping a device row opens its message screen, and started picks the last intent main
        // fired.
        row(devices, "Entrance Camera").performClick();
        screen = UiTests.start(UiTests.started(main));
        // The message rows are direct children of this ListView, which is all that row searches.
        list = screen.findViewById(R.id.device_message_listview_id);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void longPressMenuTogglesReadAndDeletesOneMessage() {
        // Both rows are located by the type name for the code, so row returns the first visible
        // row of that type.
        String motion = alarmName(102);
        String human = alarmName(113);
        // The motion row starts unread and the human row read, so the mark item below moves each
        // the other way.
        assertEquals(View.VISIBLE, unreadDot(motion));
        assertEquals(View.INVISIBLE, unreadDot(human));

        UiTests.menu(row(list, motion), R.id.message_dialog_mark_item_textview_id);
        // Message 1 sits behind the motion row: the mark item gives it a read mark and hides its
        // dot.
        assertTrue(alerts().getTheMessageById(1).hasReadMark());
        assertEquals(View.INVISIBLE, unreadDot(motion));

        UiTests.menu(row(list, human), R.id.message_dialog_mark_item_textview_id);
        // The same menu item on an already read row takes the mark off message 2 and shows its dot
        // again.
        assertFalse(alerts().getTheMessageById(2).hasReadMark());
        assertEquals(View.VISIBLE, unreadDot(human));

        // Delete first asks in a dialog; confirming removes message 2 from the store and its row
        // from the list, and leaves the other row.
        UiTests.menu(row(list, human), R.id.message_dialog_delete_item_textview_id);
        UiTests.tapInDialog((FragmentActivity) screen, screen.getString(R.string.common_delete));
        assertNull(alerts().getTheMessageById(2));
        assertNull(row(list, human));
        assertNotNull(row(list, motion));
    }

    @Test
    public void editModeMarksCheckedReadThenDeletesAll() {
        TextView markRead = screen.findViewById(R.id.device_message_list_mark_as_read_tv_id);
        // The edit icon puts the screen in edit mode and shows the bottom bar for marking and
        // deleting.
        UiTests.tap(screen, R.id.device_message_list_title_right_edit_imageview_id);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dev_message_list_mark_bottom_view_id).getVisibility());
        assertFalse(markRead.isEnabled());

        // Only the read message checked: nothing to mark read.
        row(list, alarmName(113)).performClick();
        assertFalse(markRead.isEnabled());
        // The left title button checks every row, and the title then counts both messages, "(2)".
        UiTests.tap(screen, R.id.device_message_list_title_left_textview_btn_id);
        assertEquals(screen.getString(R.string.device_message_list_select_message) + "(2)",
                ((TextView) screen.findViewById(R.id.device_message_list_center_title_textview_id)).getText().toString());
        // With the unread message now among the checked ones, mark as read is enabled.
        assertTrue(markRead.isEnabled());
        UiTests.tap(screen, R.id.device_message_list_mark_as_read_tv_id);
        assertTrue(alerts().getTheMessageById(1).hasReadMark());
        // Marking leaves edit mode and hides the bottom bar.
        assertEquals(View.GONE, screen.findViewById(R.id.dev_message_list_mark_bottom_view_id).getVisibility());

        // Edit mode again, check all, then delete and confirm; both messages leave the store.
        UiTests.tap(screen, R.id.device_message_list_title_right_edit_imageview_id);
        UiTests.tap(screen, R.id.device_message_list_title_left_textview_btn_id);
        UiTests.tap(screen, R.id.dev_message_list_bottom_delete_message_tv_id);
        UiTests.tapInDialog((FragmentActivity) screen, screen.getString(R.string.common_delete));
        assertNull(alerts().getTheMessageById(1));
        assertNull(alerts().getTheMessageById(2));
        // With no messages left, the screen shows its empty layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_message_list_no_msg_layout_id).getVisibility());
    }

    @Test
    public void openedMessageIsMarkedReadAndCanBeDeletedThere() throws Exception {
        // Opening a message is enough to give message 1 its read mark; this is checked before
        // anything else is tapped.
        row(list, alarmName(102)).performClick();
        Intent request = UiTests.started(screen);
        Activity detail = UiTests.start(request);
        assertTrue(alerts().getTheMessageById(1).hasReadMark());

        UiTests.tap(detail, R.id.message_detail_delete_message_btn_id);
        UiTests.tapInDialog((FragmentActivity) detail, detail.getString(R.string.common_delete));
        assertNull(alerts().getTheMessageById(1));
        // Back makes the detail screen finish, which returnFrom requires before the device screen
        // gets the result and drops the row.
        detail.onBackPressed();
        UiTests.returnFrom(detail, screen, request);
        assertNull(row(list, alarmName(102)));
        assertNotNull(row(list, alarmName(113)));
    }

    @Test
    public void typeFilterShowsOnlyThatTypeUntilWithdrawn() throws Exception {
        // Filtering by the type of code 113 leaves that row and hides the one for code 102.
        filter(alarmName(113));
        assertNotNull(row(list, alarmName(113)));
        assertNull(row(list, alarmName(102)));

        // No message here has the type of code 101, so the filtered-empty layout shows and the
        // list is GONE.
        filter(alarmName(101));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_message_list_filtered_no_msg_layout_id).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The retreat button withdraws the filter, and both rows show again.
        UiTests.tap(screen, R.id.message_filter_retreat_button_id);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(row(list, alarmName(113)));
        assertNotNull(row(list, alarmName(102)));
    }

    @Test
    public void dateFilterAcceptsOnlyDaysWithMessages() {
        // The date bar shows the top row's day, not today, and no "No messages today" over the rows.
        TextView bar = screen.findViewById(R.id.device_message_list_filter_date_tv_id);
        View noMessageToday = screen.findViewById(R.id.today_has_no_message_ll_id);
        assertEquals("2024-05-01", bar.getText().toString());
        assertEquals(View.INVISIBLE, noMessageToday.getVisibility());
        // The calendar opens on the bar's month, May 2024 (months 0-based, days tagged yyyyMMdd).
        UiTests.tap(screen, R.id.device_message_liste_filter_date_layout_id);
        View calendar = screen.findViewById(R.id.device_message_list_calendar_container_id);
        View shade = screen.findViewById(R.id.device_message_list_date_filter_space_id);
        // With 0-based months, tag 20240402 is 2 May 2024, a day with no messages: a toast says so
        // and the shade stays, so the calendar remains open.
        calendar.findViewWithTag(20240402).performClick();
        assertEquals(screen.getString(R.string.message_date_picker_no_msg), UiTests.lastToast());
        assertEquals(View.VISIBLE, shade.getVisibility());
        // A day with messages is taken: the calendar closes over the list, the bar keeps that day.
        calendar.findViewWithTag(20240401).performClick();
        // Lets the calendar finish closing before the shade and the bar are read.
        UiTests.settle();
        assertEquals(View.GONE, shade.getVisibility());
        // Tag 20240401 is 1 May, the day the bar already showed, so the text is unchanged.
        assertEquals("2024-05-01", bar.getText().toString());
        assertEquals(View.INVISIBLE, noMessageToday.getVisibility());
    }

    /** Opens the type filter from the title bar, taps the type and hands its answer back. */
    private void filter(String typeName) throws Exception {
        // The filter icon starts the type picker; request is kept so its answer can be returned.
        UiTests.tap(screen, R.id.device_message_list_filter_iv_id);
        Intent request = UiTests.started(screen);
        Activity types = UiTests.start(request);
        // tapRow scrolls the picker to each position in turn until a row shows the name, and fails
        // if none does.
        UiTests.tapRow(types.findViewById(R.id.message_type_filter_rv), typeName);
        UiTests.returnFrom(types, screen, request);
    }

    private int unreadDot(String typeName) {
        // Visibility of the unread indicator in the row that shows this type name.
        return row(list, typeName).findViewById(R.id.message_unread_indicator_tv_id).getVisibility();
    }

    private String alarmName(int code) {
        // Resolves the code through AlarmMessageUtils to the same resource string the rows
        // display.
        return screen.getString(AlarmMessageUtils.getAlarmTypeStringRes(code));
    }
}
