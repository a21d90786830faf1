package com.jaltatia.vms.ui.preview.listinfocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.playback.playbacklist.CloudStoragePlaybackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** The cloud storage card under the public cloud's preview: its plan, and a tap that opens cloud playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewInfoListCardLayoutTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which host() and port() then report to the
        // sign-in.
        server = StandInServer.start(0, null);
        server.trustInThisJvm();
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void cardShowsThePlanAndOpensCloudPlayback() throws Exception {
        // The sign-in returns the main activity, and every later tap and lookup in this test runs
        // on it.
        Activity main = AppDriver.signInPublic(server.host(), server.port(), "owner@example.com", "Owner123");
        AppDriver.tap(main, R.id.main_activity_tab_device_list_layout);
        AppDriver.tapRow(main, "Entrance Camera");

        assertTrue(main.findViewById(R.id.preview_cloud_storage_info_layout).isShown());
        assertEquals("Cloud recording, 30 days",
                ((TextView) main.findViewById(R.id.preview_cloud_storage_service_info)).getText().toString());
        // Robolectric does not launch the next screen, so the tap is only checked through the
        // intent it asked to start.
        AppDriver.tap(main, R.id.preview_cloud_storage_video_info_layout);
        // getNextStartedActivity takes the most recent unconsumed start request from the shadow,
        // which here is the tap on the video info layout.
        assertEquals(CloudStoragePlaybackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardShowsAgainAfterAnOfflineCamera() throws Exception {
        Activity main = AppDriver.signInPublic(server.host(), server.port(), "owner@example.com", "Owner123");
        AppDriver.tap(main, R.id.main_activity_tab_device_list_layout);
        // Opening the other camera first and then going back through the device list checks that
        // the card is rebuilt for Entrance Camera after another preview, not only on the first
        // one.
        AppDriver.tapRow(main, "Back Door Camera");
        AppDriver.tap(main, R.id.main_activity_tab_device_list_layout);
        AppDriver.tapRow(main, "Entrance Camera");
        assertTrue(main.findViewById(R.id.preview_cloud_storage_service_info).isShown());
    }
}
