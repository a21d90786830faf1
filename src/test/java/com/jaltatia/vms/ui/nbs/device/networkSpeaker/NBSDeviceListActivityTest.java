/*
 * Exercises the network speaker list through Robolectric against a StandInServer: each speaker's
 * operation menu, region filtering, pull-to-refresh and the limits on busy, offline and read-only
 * speakers. Before each test, open signs in and opens the list from the speaker count card, and
 * close shuts the server after it. menu opens a row's operation dialog and returns its decor view.
 * audition builds on menu, and chooseRegion repeats the region picker steps. Assertions compare
 * what the list shows with the device records the server holds.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.device.helper.NbsNetworkManage;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.nbs.NbsTests;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSDeviceListActivityTest {

    private StandInServer server;
    private Activity list;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        list = NbsTests.list(NbsTests.signIn(server), R.id.layout_net_speaker_device_count_card);
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /** The speaker's operation menu (its settings icon in the row). */
    private View menu(String speaker) {
        NbsTests.tapIn(list, speaker, R.id.img_go_set_nbs_device);
        // The menu is the latest dialog Robolectric saw shown, so this must run straight after the
        // tap that opened it; its items are found in the dialog's decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Starts a speaker's audition from its menu and returns the menu view, so the caller can later
     * end the audition with the panel's cancel button.
     */
    private View audition(String speaker) {
        View menu = menu(speaker);
        // The audition takes two clicks: the menu entry opens the audition panel, and that panel's
        // button starts it. idle then lets the request and reply run.
        menu.findViewById(R.id.layout_device_operate_audition).performClick();
        menu.findViewById(R.id.layout_click_audition).performClick();
        AppDriver.idle();
        return menu;
    }

    @Test
    public void listRenamesAuditionsAndDeletesSpeakers() {
        // Front desk speaker's row shows its starting volume of 60, formatted into
        // device_list_volume.
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_list_volume, 60)));
        menu("Front desk speaker");
        // Rename is a text item of the menu dialog, found on the list by its string.
        NbsTests.tap(list, list.getString(R.string.device_operate_rename));
        NbsTests.rename("Desk speaker");
        assertEquals(list.getString(R.string.common_modify_success), NbsTests.lastToast());
        assertTrue(NbsTests.shows(list, "Desk speaker"));
        assertEquals("Desk speaker", NbsTests.device(server, 5001).get("deviceName").getAsString());

        View menu = audition("Reception speaker");
        // The server counts auditions per device, so a count of 1 for 5002 means the request was
        // sent once.
        assertEquals(1, NbsTests.device(server, 5002).get("auditionCount").getAsInt());
        // While it listens, the listening text shows; the panel's cancel button ends it before the
        // next step.
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_audition_listening)));
        menu.findViewById(R.id.title_batch_edit_audition_set_cancel).performClick();
        AppDriver.idle();

        menu("Reception speaker");
        NbsTests.tap(list, list.getString(R.string.common_delete));
        // Delete is tapped twice, once in the menu and once in the confirm dialog.
        NbsTests.tap(list, list.getString(R.string.common_delete));
        assertEquals(list.getString(R.string.cloud_store_record_device_unbind), NbsTests.lastToast());
        assertFalse(NbsTests.shows(list, "Reception speaker"));
        // Unbinding drops Reception speaker's row from the list and clears 5002's projectId on the
        // server.
        assertEquals("", NbsTests.device(server, 5002).get("projectId").getAsString());

        // Choosing Parking in the region picker narrows the list to that region's speakers, so
        // Desk speaker, outside it, is no longer shown.
        AppDriver.tap(list, R.id.device_list_select_group_layout);
        NbsTests.tap(list, "Parking");
        NbsTests.popup(R.id.select_region_confirm_btn);
        assertTrue(NbsTests.shows(list, "Parking exit speaker"));
        assertFalse(NbsTests.shows(list, "Desk speaker"));
    }

    /**
     * Opens the region picker, taps the region by name and confirms in the popup.
     */
    private void chooseRegion(String region) {
        AppDriver.tap(list, R.id.device_list_select_group_layout);
        NbsTests.tap(list, region);
        NbsTests.popup(R.id.select_region_confirm_btn);
    }

    @Test
    public void speakerDeletedAfterARegionReloadStaysGone() {
        chooseRegion("Parking");
        ((SmartRefreshLayout) list.findViewById(R.id.device_list_refresh_layout)).autoRefresh();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppDriver.idle();
        }
        // Parking speaker is in the reloaded Parking list and is deleted through its menu and the
        // confirm dialog.
        menu("Parking speaker");
        NbsTests.tap(list, list.getString(R.string.common_delete));
        NbsTests.tap(list, list.getString(R.string.common_delete));
        // Picking the same region again reloads it: the deleted speaker must not come back, and
        // the other Parking speaker stays.
        chooseRegion("Parking");
        assertFalse(NbsTests.shows(list, "Parking speaker"));
        assertTrue(NbsTests.shows(list, "Parking exit speaker"));
    }

    @Test
    public void busyOfflineAndReadOnlySpeakersCannotBeOperated() throws Exception {
        // Auditioning Lobby speaker shows the occupied tip and sends no audition, so its server
        // count stays 0. The tip is closed with its known button before the panel is cancelled.
        View busy = audition("Lobby speaker");
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_is_occupied_tip)));
        assertEquals(0, NbsTests.device(server, 5004).get("auditionCount").getAsInt());
        NbsTests.tap(list, list.getString(R.string.common_known));
        busy.findViewById(R.id.title_batch_edit_audition_set_cancel).performClick();
        AppDriver.idle();

        // The menu of Parking exit speaker hides both audition and rename. The latest dialog is
        // dismissed by hand before its row is tapped.
        View menu = menu("Parking exit speaker");
        assertFalse(menu.findViewById(R.id.layout_device_operate_audition).isShown());
        assertFalse(menu.findViewById(R.id.layout_device_operate_edt_rename).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        NbsTests.tap(list, "Parking exit speaker");
        // Neither Parking exit speaker's detail screen nor Lobby office speaker's shows the
        // configuration block; the first is finished before the second is opened.
        Activity offline = AppDriver.next(list);
        assertFalse(offline.findViewById(R.id.layout_device_config_content).isShown());
        offline.finish();
        NbsTests.tap(list, "Lobby office speaker");
        assertFalse(AppDriver.next(list).findViewById(R.id.layout_device_config_content).isShown());
    }

    @Test
    public void pullEndsAndShowsNameChangedOnServer() {
        // The name is changed directly through NbsNetworkManage, not through the UI, so only a
        // reload can bring it into the list.
        NbsNetworkManage.INSTANCE.modifyDeviceNameSync("5001", "Desk speaker");
        SmartRefreshLayout refresh = list.findViewById(R.id.device_list_refresh_layout);
        refresh.autoRefresh();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppDriver.idle();
        }
        // RefreshState.None means the pull has ended and the header has gone back rather than
        // spinning on.
        assertEquals(RefreshState.None, refresh.getState());
        assertTrue(NbsTests.shows(list, "Desk speaker"));
    }
}
