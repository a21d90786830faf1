/*
 * Drives a network speaker's detail and settings screens through Robolectric against a
 * StandInServer, checking each change on screen against the device record the server holds. Before
 * every test, open signs in, opens the speaker list from its count card and taps the row of Front
 * desk speaker (device 5001), so detail already shows that speaker. After every test, close shuts
 * the server. Each step pairs what a screen shows or toasts with NbsTests.device(server, 5001), so
 * a change passes only if it reached the server.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.ui.devicelist.SettingItemView;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** A speaker's detail screen, opened from its row, and its settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSDeviceDetailActivityTest {

    private StandInServer server;
    private Activity list;
    private Activity detail;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        list = NbsTests.list(NbsTests.signIn(server), R.id.layout_net_speaker_device_count_card);
        NbsTests.tap(list, "Front desk speaker");
        // AppDriver.next returns the activity that the tap on the row started, and the tests act
        // on it directly.
        detail = AppDriver.next(list);
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void detailSetsVolumeAndAudioSwitch() {
        VolumeSeekBar bar = detail.findViewById(R.id.nbs_device_volume_seekbar);
        // 60 is the volume the server's record of 5001 starts with, and the list test reads the
        // same 60 in the row.
        assertEquals(60, bar.getProgress());
        NbsTests.slide(bar, 0.25f);
        // Sliding to a quarter of the bar must move the progress off 60, or the server check below
        // could pass without a request being sent.
        assertNotEquals(60, bar.getProgress());
        assertEquals(detail.getString(R.string.device_batch_config_success), NbsTests.lastToast());
        // The server's volume must equal wherever the slider landed, so the check does not depend
        // on how 0.25 maps to a value.
        assertEquals(bar.getProgress(), NbsTests.device(server, 5001).get("volume").getAsInt());

        Switch toggle = NbsTests.switchOf(detail.findViewById(R.id.nbs_device_audio_switch_config));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // idle lets the switch's request and its reply run before the switch and the server are
        // read.
        AppDriver.idle();
        assertFalse(toggle.isChecked());
        // The server stores the switch as an int, and unchecked is 0.
        assertEquals(0, NbsTests.device(server, 5001).get("deviceAudioSwitch").getAsInt());

        // back in the list, the row shows the new volume
        detail.onBackPressed();
        // The list's row is read only after finishInto has returned the flow to the list from the
        // finished detail screen.
        NbsTests.finishInto(list, detail);
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_list_volume, bar.getProgress())));
    }

    @Test
    public void settingsRenameMoveAndDeleteTheSpeaker() throws Exception {
        AppDriver.tap(detail, R.id.title_bar_right_iv);
        // The title bar's right icon opens the settings screen of the same speaker.
        Activity settings = AppDriver.next(detail);
        SettingItemView name = settings.findViewById(R.id.nbs_setting_device_name_item);
        assertEquals("Front desk speaker", name.getValue());
        name.performClick();
        AppDriver.idle();
        // rename fills in and confirms the dialog opened by the click on the name item; both the
        // item and the server must then hold the new name.
        NbsTests.rename("Desk speaker");
        assertEquals("Desk speaker", name.getValue());
        assertEquals("Desk speaker", NbsTests.device(server, 5001).get("deviceName").getAsString());

        AppDriver.tap(settings, R.id.nbs_setting_device_belong_region);
        Activity regions = AppDriver.next(settings);
        NbsTests.tap(regions, "Parking");
        // Choosing a region takes two taps, first the region and then the confirm button, before
        // the regions screen closes back into settings.
        NbsTests.tap(regions, regions.getString(R.string.common_sure));
        NbsTests.finishInto(settings, regions);
        assertEquals(settings.getString(R.string.region_modify_group_success), NbsTests.lastToast());
        // The server's record of 5001 then holds "12", the id of Parking, read back as a string.
        assertEquals("12", NbsTests.device(server, 5001).get("regionId").getAsString());

        AppDriver.tap(settings, R.id.nbs_device_delete_tv);
        NbsTests.tap(settings, settings.getString(R.string.common_delete));
        // Delete is confirmed in a dialog; the toast reports the unbinding.
        assertEquals(settings.getString(R.string.cloud_store_record_device_unbind), NbsTests.lastToast());
        // Deleting unbinds rather than removes: the record is still found, with its projectId
        // cleared.
        assertEquals("", NbsTests.device(server, 5001).get("projectId").getAsString());
        // After the delete, the settings screen starts the speaker list rather than going back to
        // the detail screen.
        assertTrue(AppDriver.next(settings) instanceof NBSDeviceListActivity);
    }
}
