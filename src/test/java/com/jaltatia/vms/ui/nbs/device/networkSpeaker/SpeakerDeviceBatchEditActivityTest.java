/*
 * Checks the speaker batch edit screen, opened from the list's edit icon, against a StandInServer.
 * It covers batch volume and audio switch changes over a chosen set of speakers, and how rows show
 * their settings icon and their checked state. Each test signs in and opens the list itself,
 * storing the server in the field that close shuts afterwards. Volume and switch are set through
 * dialogs taken from the latest dialog Robolectric saw, and each result is checked in the toast
 * and in the server's device records.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SpeakerDeviceBatchEditActivityTest {

    /**
     * Set by each test at its start; close shuts it.
     */
    private StandInServer server;

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void batchSetsVolumeAndAudioSwitchOnTheOnlineSelection() throws Exception {
        server = NbsTests.server();
        Activity list = NbsTests.list(NbsTests.signIn(server), R.id.layout_net_speaker_device_count_card);
        AppDriver.tap(list, R.id.nbs_device_list_edit_iv);
        Activity batch = AppDriver.next(list);
        // once the list has loaded, its spinner is gone
        assertFalse(batch.findViewById(R.id.device_list_load_layout).isShown());
        // nothing is selected yet, so the actions that read the selection are off
        assertFalse(batch.findViewById(R.id.tv_nbs_batch_operate_volume_config).isEnabled());
        // Three speakers are selected, one of them the offline Parking exit speaker (5005 on the
        // server), which the batch leaves unchanged.
        NbsTests.tap(batch, "Front desk speaker");
        NbsTests.tap(batch, "Reception speaker");
        NbsTests.tap(batch, "Parking exit speaker");

        AppDriver.tap(batch, R.id.tv_nbs_batch_operate_volume_config);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        VolumeSeekBar bar = dialog.findViewById(R.id.nbs_device_volume_seekbar);
        // Sliding to 0.2 of the bar sets the volume sent on confirm. The checks compare with the
        // bar's progress, not with a fixed number.
        NbsTests.slide(bar, 0.2f);
        dialog.findViewById(R.id.title_batch_edit_set_confirm).performClick();
        AppDriver.idle();
        // the offline speaker is left out and counted as failed
        assertEquals(batch.getString(R.string.device_batch_config_fail, 1,
                batch.getString(R.string.device_batch_volume_config_success)), NbsTests.lastToast());
        // 5001 and 5002 take the bar's value, while 5005 keeps its 50.
        assertEquals(bar.getProgress(), NbsTests.device(server, 5001).get("volume").getAsInt());
        assertEquals(bar.getProgress(), NbsTests.device(server, 5002).get("volume").getAsInt());
        assertEquals(50, NbsTests.device(server, 5005).get("volume").getAsInt());
        // A row of the batch list then shows the new volume.
        assertTrue(NbsTests.shows(batch, batch.getString(R.string.device_list_volume, bar.getProgress())));

        AppDriver.tap(batch, R.id.tv_nbs_batch_operate_audio_switch);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Clicking the dialog's switch turns it off. On confirm, 5001 gets 0 while 5005 keeps 1.
        NbsTests.switchOf(dialog.findViewById(R.id.device_list_audio_switch_set)).performClick();
        dialog.findViewById(R.id.title_batch_edit_set_confirm).performClick();
        AppDriver.idle();
        assertEquals(0, NbsTests.device(server, 5001).get("deviceAudioSwitch").getAsInt());
        assertEquals(1, NbsTests.device(server, 5005).get("deviceAudioSwitch").getAsInt());
    }

    @Test
    public void rowsShowTheirSettingsIconAndInSelectModeWhichAreChecked() throws Exception {
        server = NbsTests.server();
        Activity list = NbsTests.list(NbsTests.signIn(server), R.id.layout_net_speaker_device_count_card);
        // In the normal list, a row's settings icon has a drawable.
        assertNotNull(((ImageView) NbsTests.in(list, "Lobby speaker", R.id.img_go_set_nbs_device)).getDrawable());
        AppDriver.tap(list, R.id.nbs_device_list_edit_iv);
        Activity batch = AppDriver.next(list);
        NbsTests.tap(batch, "Front desk speaker");
        // A checked row and an unchecked row paint their check mark in different colours.
        assertNotEquals(checkColour(batch, "Lobby speaker"), checkColour(batch, "Front desk speaker"));
    }

    /**
     * Reads the fill colour of a row's check mark, which must be shown. getCurrent gives the
     * drawable in use for the view's present state, which the cast expects to be a
     * GradientDrawable.
     */
    private static int checkColour(Activity batch, String row) {
        ImageView check = (ImageView) NbsTests.in(batch, row, R.id.img_nbs_device_select);
        assertTrue(check.isShown());
        return ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor();
    }
}
