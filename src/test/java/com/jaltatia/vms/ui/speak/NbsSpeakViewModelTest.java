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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** Recording on the broadcast screen (the view model's record states) and sending the recording. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NbsSpeakViewModelTest {

    private StandInServer server;
    private Activity speak;

    @After
    public void close() throws Exception {
        speak.finish();
        server.close();
    }

    @Test
    public void tooShortRecordingIsDroppedAndALongerOneIsSentWhole() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        speak = NbsTests.openSpeak(main, "Front desk speaker", "Reception speaker");
        AppDriver.tap(speak, R.id.nbs_record_tab_tv);
        assertEquals(speak.getString(R.string.nbs_click_to_record),
                ((TextView) speak.findViewById(R.id.nbs_speak_hint_tv)).getText().toString());

        // start and stop at once: under a second is too short, nothing goes out
        speak.findViewById(R.id.nbs_speak_iv).performClick();
        speak.findViewById(R.id.nbs_speak_iv).performClick();
        AppDriver.idle();
        assertEquals(speak.getString(R.string.nbs_record_time_too_short), NbsTests.lastToast());
        assertFalse(speak.findViewById(R.id.nbs_send_record_btn).isShown());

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
        // all of it was sent, so the speakers stopped
        assertFalse(task.get("isPlaying").getAsBoolean());
        assertEquals(0, NbsTests.device(server, 5001).get("deviceStatus").getAsInt());
    }
}
