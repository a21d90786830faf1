/*
 * Tests the device tab's count cards for the NBS administrator against a StandInServer from
 * NbsTests.server, which also resets the app's process-wide caches. The first test signs in with
 * no saved project, so the tab opens a project picker; choose answers it and hands the result back
 * through finishInto. Counts are read from each card as formatted strings. The second test closes
 * the server after sign-in and refreshes the fragment directly, then checks the error toast and
 * the retry view.
 */
package com.jaltatia.vms.ui.nbs.device;

import static com.jaltatia.vms.ui.nbs.NbsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;
import com.jaltatia.vms.util.network.PostRequestKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageHomeFragmentTest {

    private StandInServer server;
    private NBSMainActivity main;

    @After
    public void close() throws Exception {
        // unreachableServerShowsRetry closes the server itself and sets the field to null, so
        // close skips it then.
        if (server != null) {
            server.close();
        }
    }

    private String count(int card, int id) {
        return text(main.findViewById(card), id);
    }

    private String devices(int n) {
        // Builds the expected label from the same format resource the card uses, so 6 becomes that
        // format filled with "6" and the comparison does not depend on the language.
        return main.getString(R.string.devicelist_count_format, String.valueOf(n));
    }

    /** A first visit: the device tab asks for a project. */
    private void choose(String project) throws Exception {
        // The picker is the activity that main started; finishInto returns its result to main with
        // a pause and a resume, and the tab then shows the chosen project's counts.
        Activity select = AppDriver.next(main);
        NbsTests.tap(select, project);
        NbsTests.finishInto(main, select);
    }

    @Test
    public void countsFollowTheChosenProject() throws Exception {
        server = NbsTests.server();
        // AppDriver.signIn is used instead of NbsTests.signIn, so no project is saved beforehand
        // and the picker opens by itself.
        main = (NBSMainActivity) AppDriver.signIn(server.host(), server.port(), "nbsadmin", "Nbs12345");
        choose("Head Office");
        assertEquals("Head Office", text(main.getWindow().getDecorView(), R.id.project_manager_goto_select_project_tv));
        // For Head Office the server holds 6 speakers with 1 offline and 3 pagers with 1 offline.
        assertEquals(devices(6), count(R.id.layout_net_speaker_device_count_card, R.id.device_all_dev_sum_tv));
        assertEquals(devices(1), count(R.id.layout_net_speaker_device_count_card, R.id.device_all_offline_count_tv));
        assertEquals(devices(3), count(R.id.layout_pager_device_count_card, R.id.device_all_dev_sum_tv));
        assertEquals(devices(1), count(R.id.layout_pager_device_count_card, R.id.device_all_offline_count_tv));

        AppDriver.tap(main, R.id.project_manager_goto_select_project_tv);
        choose("Warehouse");
        assertEquals("Warehouse", text(main.getWindow().getDecorView(), R.id.project_manager_goto_select_project_tv));
        assertEquals(devices(1), count(R.id.layout_net_speaker_device_count_card, R.id.device_all_dev_sum_tv));
        // no pagers there: the card offers to add one
        assertTrue(main.findViewById(R.id.layout_pager_device_count_card).findViewById(R.id.project_manager_no_device_container).isShown());
    }

    @Test
    public void unreachableServerShowsRetry() throws Exception {
        server = NbsTests.server();
        main = NbsTests.signIn(server);
        // The server is gone before the refresh, so the request fails and the speaker card must
        // switch to its failure state.
        server.close();
        server = null;
        // onRefresh is called on each DeviceManageHomeFragment in the fragment manager, because
        // the test has no other handle on the fragment.
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DeviceManageHomeFragment)
                .forEach(f -> ((DeviceManageHomeFragment) f).onRefresh());
        AppDriver.idle();
        // a refused connection is code 100000
        assertEquals(PostRequestKt.getErrorMessage(main, "100000"), NbsTests.lastToast());
        View speakers = main.findViewById(R.id.layout_net_speaker_device_count_card);
        assertTrue(speakers.findViewById(R.id.loading_fail_tv).isShown());
        assertFalse(speakers.findViewById(R.id.device_all_dev_sum_tv).isShown());
    }
}
