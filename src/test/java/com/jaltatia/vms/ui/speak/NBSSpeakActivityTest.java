package com.jaltatia.vms.ui.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.response.ResponseForMap;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;
import com.jaltatia.vms.util.network.PostRequestKt;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * Live broadcast to speakers. The microphone is Android's AudioRecord, which gives silence here;
 * the server's audio socket counts the 20 ms frames (1764 bytes) it receives for the task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSSpeakActivityTest {

    private StandInServer server;
    private Activity speak;

    @After
    public void close() throws Exception {
        speak.finish();
        server.close();
    }

    private String hint() {
        return ((TextView) speak.findViewById(R.id.nbs_speak_hint_tv)).getText().toString();
    }

    private int status(long devId) {
        return NbsTests.device(server, devId).get("deviceStatus").getAsInt();
    }

    private int frames() {
        return NbsTests.appTask(server).get("receivedFrames").getAsInt();
    }

    @Test
    public void liveBroadcastStreamsTheMicrophoneAndCanTakeOverTheUsersOtherBroadcast() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        speak = NbsTests.openSpeak(main, "Front desk speaker", "Reception speaker");
        assertEquals(speak.getString(R.string.nbs_selected_device_count, 2),
                ((TextView) speak.findViewById(R.id.nbs_select_device_tv)).getText().toString());

        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertEquals(speak.getString(R.string.nbs_click_to_end_speak), hint());
        // both speakers play the user's real-time task while the microphone streams
        assertEquals(2, status(5001));
        assertEquals(2, status(5002));
        AppDriver.idle();
        assertTrue("frames " + frames(), frames() > 25);

        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertEquals(speak.getString(R.string.nbs_click_to_speak), hint());
        assertEquals(0, status(5001));
        JsonObject task = NbsTests.appTask(server);
        assertFalse(task.get("isPlaying").getAsBoolean());
        assertEquals(task.get("receivedFrames").getAsInt() * 1764, task.get("receivedBytes").getAsInt());

        // the same user broadcasts from another phone: starting here offers to interrupt it
        String taskId = task.get("taskId").getAsString();
        ResponseForMap other = (ResponseForMap) PostRequestKt.sendPost(
                Collections.singletonMap("taskIdList", Collections.singletonList(taskId)),
                server.url() + "/api/nbs/v1/playRealtimeTasks", 1, null);
        assertEquals("0", other.getError_code());
        int before = frames();
        AppDriver.tap(speak, R.id.nbs_speak_iv);
        assertTrue(NbsTests.shows(speak, speak.getString(R.string.nbs_interrupt_speak_tip)));
        assertEquals(before, frames());
        NbsTests.tap(speak, speak.getString(R.string.nbs_start_speak));
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_click_to_end_speak), hint());
        assertTrue(NbsTests.appTask(server).get("isPlaying").getAsBoolean());
        assertTrue("frames " + frames(), frames() > before);
    }
}
