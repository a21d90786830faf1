package com.jaltatia.vms.ui.nbs.device.networkSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSDeviceDetailActivityTest {

    private StandInServer server;
    private Activity list;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        AppDriver.tap(main, R.id.layout_net_speaker_device_count_card);
        list = AppDriver.next(main);
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /** The speaker's detail, opened from its row in the list. */
    private Activity detail(String speaker) throws Exception {
        NbsTests.tap(list, speaker);
        return AppDriver.next(list);
    }

    @Test
    public void detailSetsVolumeAndAudioSwitch() throws Exception {
        Activity detail = detail("Front desk speaker");
        VolumeSeekBar bar = detail.findViewById(R.id.nbs_device_volume_seekbar);
        assertEquals(60, bar.getProgress());
        NbsTests.slide(bar, 0.25f);
        assertNotEquals(60, bar.getProgress());
        assertEquals(detail.getString(R.string.device_batch_config_success), NbsTests.lastToast());
        assertEquals(bar.getProgress(), NbsTests.device(server, 5001).get("volume").getAsInt());

        ViewGroup item = detail.findViewById(R.id.nbs_device_audio_switch_config);
        Switch toggle = null;
        for (int i = 0; i < item.getChildCount(); i++) {
            toggle = item.getChildAt(i) instanceof Switch ? (Switch) item.getChildAt(i) : toggle;
        }
        assertTrue(toggle.isChecked());
        toggle.performClick();
        AppDriver.idle();
        assertFalse(toggle.isChecked());
        assertEquals(0, NbsTests.device(server, 5001).get("deviceAudioSwitch").getAsInt());

        // back in the list, the row shows the new volume
        detail.onBackPressed();
        NbsTests.finishInto(list, detail);
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_list_volume, bar.getProgress())));
    }

    @Test
    public void offlineAndReadOnlySpeakersOfferNoSettings() throws Exception {
        Activity offline = detail("Parking exit speaker");
        assertFalse(offline.findViewById(R.id.layout_device_config_content).isShown());
        offline.finish();
        Activity readOnly = detail("Lobby office speaker");
        assertFalse(readOnly.findViewById(R.id.layout_device_config_content).isShown());
    }
}
