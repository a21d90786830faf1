/*
 * Checks the NBS message tab against a StandInServer. It covers unread counts on a device's row
 * and on the tab badge, marking an alarm read by opening it, deleting by long press, cancelling a
 * delete, and the tabs of an account with no project chosen. Each test signs in itself and stores
 * the server for close. The first two tests use NbsTests.signIn. The third signs in through
 * AppDriver with its own account, lands on a project chooser and backs out of it, so every tab
 * runs with no project.
 */
package com.jaltatia.vms.ui.nbs.message;

import static com.jaltatia.vms.ui.nbs.NbsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.devicelist.SelectProjectActivity;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSMessageAlarmFragmentTest {

    private StandInServer server;

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void speakerAlarmsAreReadAndDeleted() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        // The main window's decor view holds the tab bar, so the tab badge is read from it.
        View tabs = main.getWindow().getDecorView();
        AppDriver.tap(main, R.id.nbs_main_activity_tab_message_layout);
        View row = main.findViewById(R.id.msg_list_view_mode_root_linearlayout_id);
        assertEquals("Front desk speaker", text(row, R.id.device_name_textview_id));
        assertEquals("1", text(row, R.id.unread_message_count_textview_id));
        // the tab's badge counts what its rows hold: the speakers' and pagers' alarms
        assertEquals("1", text(tabs, R.id.nbs_message_fragment_unread_count_tv_id));

        NbsTests.tap(main, "Front desk speaker");
        Activity messages = AppDriver.next(main);
        // Before anything is tapped, the unread indicator shows for the unopened alarm.
        assertTrue(messages.findViewById(R.id.message_unread_indicator_tv_id).isShown());
        // the type filter lists the device's alarm types the first time it opens
        AppDriver.tap(messages, R.id.message_device_list_filter_iv);
        ViewGroup filter = messages.findViewById(R.id.message_device_list_filter_container);
        // The filter's first child is its list, which holds 2 alarm types for this device.
        assertEquals(2, ((RecyclerView) filter.getChildAt(0)).getAdapter().getItemCount());
        // Back closes the filter panel only; the messages screen stays open for the next tap.
        messages.onBackPressed();
        // opening an unread alarm marks it read
        NbsTests.tap(messages, "21:00:00");
        assertFalse(messages.findViewById(R.id.message_unread_indicator_tv_id).isShown());
        messages.onBackPressed();
        NbsTests.finishInto(main, messages);
        row = main.findViewById(R.id.msg_list_view_mode_root_linearlayout_id);
        // The row is looked up again after the return. Its count and the tab badge are then
        // hidden, not shown as zero.
        assertFalse(row.findViewById(R.id.unread_message_count_textview_id).isShown());
        assertFalse(tabs.findViewById(R.id.nbs_message_fragment_unread_count_tv_id).isShown());

        NbsTests.longPress(main, "Front desk speaker");
        // The long press opens a popup whose delete item removes the device's alarms. With its
        // only row gone, the tab shows its empty text.
        NbsTests.popup(R.id.message_dialog_delete_item_linearlayout_id);
        assertFalse(NbsTests.shows(main, "Front desk speaker"));
        assertTrue(main.findViewById(R.id.no_messages_now_tv_id).isShown());
    }

    @Test
    public void cancelledLongPressDeleteLeavesTheAlarmUnselected() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        AppDriver.tap(main, R.id.nbs_main_activity_tab_message_layout);
        NbsTests.tap(main, "Front desk speaker");
        Activity messages = AppDriver.next(main);
        // Long pressing an alarm selects it and offers delete. Cancelling the confirm dialog must
        // also clear that selection, which is read from the second part of the pair getSelectedIds
        // returns.
        NbsTests.longPress(messages, "21:00:00");
        NbsTests.popup(R.id.message_dialog_delete_item_linearlayout_id);
        AppDriver.tapText(messages, messages.getString(R.string.common_cancel));
        RecyclerView list = messages.findViewById(R.id.message_device_list_rv);
        assertTrue(((AlertMessageAdapter) list.getAdapter()).getSelectedIds().second.isEmpty());
    }

    @Test
    public void tabsOfAnAccountWithoutAChosenProject() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = (NBSMainActivity) AppDriver.signIn(server.host(), server.port(), "nbsadmin", "Nbs12345");
        // Signing in without a chosen project starts the project chooser; backing out of it
        // returns to main with none chosen.
        Activity select = AppDriver.next(main);
        select.onBackPressed();
        NbsTests.finishInto(main, select);

        AppDriver.tap(main, R.id.nbs_main_activity_tab_message_layout);
        // The message tab shows its no-project layout in place of the list.
        assertTrue(main.findViewById(R.id.no_select_project_messages_layout).isShown());
        assertFalse(main.findViewById(R.id.message_list_recycler_view_id).isShown());
        AppDriver.tap(main, R.id.nbs_main_activity_tab_broadcast_layout);
        AppDriver.tap(main, R.id.btn_select_speak_device);
        // Choosing speakers to broadcast to without a project shows a toast and starts the project
        // chooser instead.
        assertEquals(main.getString(R.string.please_select_project_null), NbsTests.lastToast());
        assertEquals(SelectProjectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the NBS account's own tab, without the VMS album and monitor settings
        AppDriver.tap(main, R.id.nbs_main_activity_tab_mine_layout);
        // The mine tab shows the account name.
        assertTrue(NbsTests.shows(main, "nbsadmin"));
        assertFalse(main.findViewById(R.id.mine_menu_album_layout).isShown());
        assertFalse(main.findViewById(R.id.mine_menu_monitor_setting_layout).isShown());
    }
}
