/*
 * Checks the broadcast tab against a StandInServer. A finished broadcast is stored as a history
 * that can start the same speakers again, and histories can be renamed, deleted one by one and
 * deleted in a batch. Histories are saved per project through NbsUtils. The second test writes
 * three histories before signing in, so the tab reads them when it opens. Each test signs in
 * itself and keeps the server for close.
 */
package com.jaltatia.vms.ui.nbs.speak;

import static com.jaltatia.vms.ui.nbs.NbsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import app.device.helper.NbsUtils;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.NBSHistory;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BroadcastHomeFragmentTest {

    private StandInServer server;

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void aBroadcastIsKeptAsAHistoryThatStartsTheSameSpeakers() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        AppDriver.tap(main, R.id.nbs_main_activity_tab_broadcast_layout);
        assertTrue(main.findViewById(R.id.layout_no_speak_record_tip).isShown());
        AppDriver.tap(main, R.id.btn_select_speak_device);
        Activity config = AppDriver.next(main);
        // an offline speaker alone cannot be broadcast to
        NbsTests.tap(config, "Parking exit speaker");
        AppDriver.tap(config, R.id.tv_nbs_enter_speak_with_device);
        assertEquals(config.getString(R.string.device_speak_unsupport_tip), NbsTests.lastToast());
        NbsTests.tap(config, "Parking exit speaker");
        NbsTests.tap(config, "Front desk speaker");
        NbsTests.tap(config, "Reception speaker");
        AppDriver.tap(config, R.id.tv_nbs_enter_speak_with_device);
        Activity speak = AppDriver.next(config);
        // Two taps on the talk button start and then stop speaking. Finishing the screens returns
        // to the tab, which then lists the new history.
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        speak.finish();
        config.onBackPressed();
        NbsTests.finishInto(main, config);

        // The new history is named nbs_speak_record formatted with 1, and its row counts the 2
        // speakers.
        String name = main.getString(R.string.nbs_speak_record, 1);
        assertTrue(NbsTests.shows(main, name));
        assertTrue(NbsTests.shows(main, main.getString(R.string.nbs_speak_device_count_record, 2)));
        assertTrue(NbsTests.shows(main, main.getString(R.string.start_new_speak)));
        assertFalse(main.findViewById(R.id.layout_no_speak_record_tip).isShown());
        NbsTests.tap(main, name);
        Activity again = AppDriver.next(main);
        // Opening the history starts the device selection with the same 2 speakers selected.
        assertEquals(again.getString(R.string.nbs_selected_device_count, 2),
                text(again.getWindow().getDecorView(), R.id.nbs_select_device_tv));
    }

    /**
     * Builds a history in project "1", named "Broadcast <id>" and holding the given device ids;
     * the id is also passed as both trailing long arguments.
     */
    private static NBSHistory history(long id, String... devices) {
        return new NBSHistory(id, "Broadcast " + id, new ArrayList<>(Arrays.asList(devices)), "1", id, id);
    }

    @Test
    public void historiesAreRenamedAndDeleted() throws Exception {
        server = NbsTests.server();
        // The histories are saved in the order 3, 2, 1. Once Broadcast 3 is deleted, the renamed
        // Broadcast 2 comes first in the stored list.
        NbsUtils.saveHistories(new ArrayList<>(Arrays.asList(history(3, "5001"), history(2, "5001", "5002"), history(1, "5003"))));
        NBSMainActivity main = NbsTests.signIn(server);
        AppDriver.tap(main, R.id.nbs_main_activity_tab_broadcast_layout);
        NbsTests.longPress(main, "Broadcast 2");
        NbsTests.popup(R.id.broadcast_menu_rename_item_layout);
        // a name the dialog refuses (over 32 characters) is not stored; the dialog stays for another
        NbsTests.rename("A name of forty-one characters, too long.");
        // The refused name must not reach any stored history of project "1".
        assertTrue(NbsUtils.getProjectHistories("1").stream()
                .noneMatch(h -> h.getName().startsWith("A name of forty-one")));
        NbsTests.rename("Morning news");
        assertTrue(NbsTests.shows(main, "Morning news"));
        NbsTests.longPress(main, "Broadcast 3");
        NbsTests.popup(R.id.broadcast_menu_delete_item_layout);
        // Delete is confirmed in a dialog.
        NbsTests.tap(main, main.getString(R.string.common_delete));
        assertFalse(NbsTests.shows(main, "Broadcast 3"));
        assertEquals("Morning news", NbsUtils.getProjectHistories("1").get(0).getName());
        assertEquals(2, NbsUtils.getProjectHistories("1").size());

        AppDriver.tap(main, R.id.message_device_list_edit_iv);
        Activity batch = AppDriver.next(main);
        // Select all checks the rows, as the check drawable of Morning news shows.
        AppDriver.tap(batch, R.id.layout_select_all_nbs_history);
        assertNotNull(((ImageView) NbsTests.in(batch, "Morning news", R.id.img_nbs_history_select)).getDrawable());
        AppDriver.tap(batch, R.id.tv_batch_delete_nbs_history);
        NbsTests.tap(batch, batch.getString(R.string.common_delete));
        // After the batch delete, the screen finishes itself. The tab then shows its empty tip,
        // and the project has no histories left.
        assertTrue(batch.isFinishing());
        NbsTests.finishInto(main, batch);
        assertTrue(NbsUtils.getProjectHistories("1").isEmpty());
        assertTrue(main.findViewById(R.id.layout_no_speak_record_tip).isShown());
    }
}
