package com.jaltatia.vms.ui.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * Broadcasting to speakers. The microphone is Android's AudioRecord, which gives silence here; the
 * server's audio socket counts the 20 ms frames (1764 bytes) it receives for the task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSSpeakActivityTest {

    private StandInServer server;
    private Activity speak;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server, "Head Office");
        speak = NbsTests.openSpeak(main, "Front desk speaker", "Reception speaker");
    }

    @After
    public void close() throws Exception {
        speak.finish();
        server.close();
    }

    private String hint() {
        return ((TextView) speak.findViewById(R.id.nbs_speak_hint_tv)).getText().toString();
    }

    private static int status(StandInServer server, long devId) {
        return NbsTests.device(server, devId).get("deviceStatus").getAsInt();
    }

    @Test
    public void liveBroadcastStreamsTheMicrophoneToTheSpeakers() {
        assertEquals(speak.getString(R.string.nbs_selected_device_count, 2),
                ((TextView) speak.findViewById(R.id.nbs_select_device_tv)).getText().toString());
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertEquals(speak.getString(R.string.nbs_click_to_end_speak), hint());
        // both speakers play the user's real-time task
        assertEquals(2, status(server, 5001));
        assertEquals(2, status(server, 5002));
        AppDriver.idle();
        int streamed = NbsTests.appTask(server).get("receivedFrames").getAsInt();
        assertTrue("frames " + streamed, streamed > 25);

        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertEquals(speak.getString(R.string.nbs_click_to_speak), hint());
        assertEquals(0, status(server, 5001));
        JsonObject task = NbsTests.appTask(server);
        assertFalse(task.get("isPlaying").getAsBoolean());
        assertEquals(task.get("receivedFrames").getAsInt() * 1764, task.get("receivedBytes").getAsInt());
    }

    @Test
    public void recordingIsSentWhole() {
        AppDriver.tap(speak, R.id.nbs_record_tab_tv);
        assertEquals(speak.getString(R.string.nbs_click_to_record), hint());
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        AppDriver.idle();
        AppDriver.idle();
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertTrue(speak.findViewById(R.id.nbs_send_record_btn).isShown());
        assertEquals(0, NbsTests.appTask(server).get("receivedFrames").getAsInt());

        AppDriver.tap(speak, R.id.nbs_send_record_btn);
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_send_record_success), NbsTests.lastToast());
        JsonObject task = NbsTests.appTask(server);
        assertTrue("seconds " + task.get("receivedSeconds"), task.get("receivedSeconds").getAsDouble() >= 2);
        // the whole recording was sent, so the speakers stopped
        assertFalse(task.get("isPlaying").getAsBoolean());
        assertEquals(0, status(server, 5001));
    }

    @Test
    public void tooShortRecordingAndABusyChannelStartNothing() throws Exception {
        AppDriver.tap(speak, R.id.nbs_record_tab_tv);
        speak.findViewById(R.id.nbs_speak_iv).performClick();
        speak.findViewById(R.id.nbs_speak_iv).performClick();
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_record_time_too_short), NbsTests.lastToast());
        assertFalse(speak.findViewById(R.id.nbs_send_record_btn).isShown());
        assertEquals(0, NbsTests.appTask(server).get("receivedFrames").getAsInt());
    }
}
