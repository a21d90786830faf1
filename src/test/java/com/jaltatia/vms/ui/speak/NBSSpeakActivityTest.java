package com.jaltatia.vms.ui.speak;

import static com.jaltatia.vms.ui.nbs.NbsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.gson.JsonObject;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.response.ResponseForMap;
import com.jaltatia.vms.common.VolumeSeekBar;
import com.jaltatia.vms.ui.nbs.NbsTests;
import com.jaltatia.vms.util.network.PostRequestKt;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Broadcasting to two speakers, live and recorded. The microphone is Android's AudioRecord, which
 * gives silence here; the server's audio socket counts the 20 ms frames (1764 bytes) it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSSpeakActivityTest {

    private StandInServer server;
    private Activity speak;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        speak = NbsTests.openSpeak(NbsTests.signIn(server), "Front desk speaker", "Reception speaker");
    }

    @After
    public void close() throws Exception {
        speak.finish();
        server.close();
    }

    private String hint() {
        return text(speak.getWindow().getDecorView(), R.id.nbs_speak_hint_tv);
    }

    /**
     * The status is read from the server's device record, not from the screen, so it shows what
     * the app actually sent.
     */
    private int status(long devId) {
        return NbsTests.device(server, devId).get("deviceStatus").getAsInt();
    }

    private int frames() {
        return NbsTests.appTask(server).get("receivedFrames").getAsInt();
    }

    @Test
    public void liveBroadcastStreamsTheMicrophoneAndCanTakeOverTheUsersOtherBroadcast() {
        assertEquals(speak.getString(R.string.nbs_selected_device_count, 2),
                text(speak.getWindow().getDecorView(), R.id.nbs_select_device_tv));
        VolumeSeekBar volume = speak.findViewById(R.id.nbs_volume_bar);
        // The bar is slid to 80% of its width. The checks below compare against the bar's
        // resulting progress rather than a fixed number, so how the bar rounds does not matter.
        NbsTests.slide(volume, 0.8f);
        assertEquals(volume.getProgress(), NbsTests.appTask(server).get("volume").getAsInt());
        assertEquals(volume.getProgress() + "%", text(speak.getWindow().getDecorView(), R.id.nbs_volume_tv));

        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertEquals(speak.getString(R.string.nbs_click_to_end_speak), hint());
        // In this test both speakers report 2 while the broadcast runs and 0 after it stops.
        assertEquals(2, status(5001));
        assertEquals(2, status(5002));
        AppDriver.idle();
        // At 20 ms a frame, more than 25 frames means over half a second of audio (25 × 20 ms =
        // 500 ms) reached the server during the idle.
        assertTrue("frames " + frames(), frames() > 25);

        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertEquals(speak.getString(R.string.nbs_click_to_speak), hint());
        assertEquals(0, status(5001));
        JsonObject task = NbsTests.appTask(server);
        assertFalse(task.get("isPlaying").getAsBoolean());
        // The bytes equal the frames times 1764, so only whole frames arrived.
        assertEquals(task.get("receivedFrames").getAsInt() * 1764, task.get("receivedBytes").getAsInt());

        // the same user broadcasts from another phone: starting here offers to interrupt it
        ResponseForMap other = (ResponseForMap) PostRequestKt.sendPost(
                Collections.singletonMap("taskIdList", Collections.singletonList(task.get("taskId").getAsString())),
                server.url() + "/api/nbs/v1/playRealtimeTasks", 1, null);
        // Error code "0" means the server accepted the second play request for the same task, as
        // if sent from another phone.
        assertEquals("0", other.getError_code());
        int before = frames();
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertTrue(NbsTests.shows(speak, speak.getString(R.string.nbs_interrupt_speak_tip)));
        // While the interrupt tip is shown, no frame is sent; audio starts only after the user
        // confirms.
        assertEquals(before, frames());
        NbsTests.tap(speak, speak.getString(R.string.nbs_start_speak));
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_click_to_end_speak), hint());
        assertTrue(frames() > before);
    }

    @Test
    public void recreatedScreenKeepsEachSpeakerOnce() {
        speak.finish();
        // setup() followed by recreate() rebuilds the activity as a configuration change would,
        // with the same intent.
        speak = Robolectric.buildActivity(NBSSpeakActivity.class, speak.getIntent()).setup().recreate().get();
        AppDriver.idle();
        // the view model outlives the screen: the speakers it broadcasts to are still the two chosen
        NbsSpeakViewModel model = new ViewModelProvider((ViewModelStoreOwner) speak).get(NbsSpeakViewModel.class);
        // The private field is read by reflection. Equality with exactly ["5001", "5002"] catches
        // ids that were added a second time when the screen was recreated.
        assertEquals(List.of("5001", "5002"), ReflectionHelpers.getField(model, "selectedDeviceIds"));
    }

    @Test
    public void tooShortRecordingIsDroppedAndALongerOneIsSentWhole() {
        AppDriver.tap(speak, R.id.nbs_record_tab_tv);
        assertEquals(speak.getString(R.string.nbs_click_to_record), hint());
        // start and stop at once: under a second is too short
        speak.findViewById(R.id.nbs_speak_iv).performClick();
        speak.findViewById(R.id.nbs_speak_iv).performClick();
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_record_time_too_short), NbsTests.lastToast());
        // The send button stays hidden when the recording is dropped.
        assertFalse(speak.findViewById(R.id.nbs_send_record_btn).isShown());

        // The later receivedSeconds check above one second shows that the recording between these
        // taps passed the length limit.
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        AppDriver.idle();
        AppDriver.idle();
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertTrue(speak.findViewById(R.id.nbs_send_record_btn).isShown());
        // Recording sends nothing to the server; frames arrive only once the record is sent.
        assertEquals(0, frames());
        AppDriver.tap(speak, R.id.nbs_send_record_btn);
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_send_record_success), NbsTests.lastToast());
        JsonObject task = NbsTests.appTask(server);
        assertTrue("seconds " + task.get("receivedSeconds"), task.get("receivedSeconds").getAsDouble() > 1);
        // all of it was sent, so the speakers stopped
        assertFalse(task.get("isPlaying").getAsBoolean());
        // Once the whole recording has played, the server reports the task stopped and the speaker
        // back to status 0.
        assertEquals(0, status(5001));
    }
}
