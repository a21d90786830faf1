/*
 * Checks the system permission list reached from the Mine tab, with grant states set directly on
 * the Robolectric application shadow. The test signs in through UiTests, grants the camera and
 * denies the microphone, then finds each row in the RecyclerView by its visible label. From the
 * denied row it follows the settings entry to the app details intent. It then follows the help
 * link inside the subtitle to a WebView screen and checks that the loaded page exists in the
 * assets.
 */
package com.jaltatia.vms.ui.mine;

import static com.jaltatia.vms.ui.message.UiTests.row;
import static com.jaltatia.vms.ui.message.UiTests.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.message.UiTests;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** "Mine" → system permissions: each row shows whether it is allowed, opens the app's settings and its help page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MinePermissionListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void rowsShowGrantsAndOpenSettingsAndHelpPages() throws Exception {
        Activity main = UiTests.signIn(server, 3);
        // Grants are set after sign-in but before the list opens, so the rows read these states
        // when they are bound.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        UiTests.tap(main, R.id.mine_menu_permission_layout);
        // UiTests.started returns the intent the main screen fired and UiTests.start launches it,
        // so the list is a real activity built from that intent.
        Activity list = UiTests.start(UiTests.started(main));
        RecyclerView rows = list.findViewById(R.id.permission_list_rv);
        View camera = row(rows, "Camera");
        View microphone = row(rows, "Microphone");
        assertTrue(shows(camera, list.getString(R.string.permission_state_on)));
        assertTrue(shows(microphone, list.getString(R.string.permission_go_setting)));

        microphone.findViewById(R.id.permission_setting_item).performClick();
        Intent settings = UiTests.started(list);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent must carry this app's package as a package: URI, or the system settings would
        // show a different app's details.
        assertEquals("package:" + list.getPackageName(), settings.getDataString());

        TextView help = microphone.findViewById(R.id.permission_setting_subtitle_tv);
        ClickableSpan[] links = ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class);
        // The help link is a ClickableSpan inside the subtitle text rather than a separate view,
        // so it is invoked directly; the first span found is the one this test follows.
        links[0].onClick(help);
        Activity page = UiTests.start(UiTests.started(list));
        WebView web = page.findViewById(R.id.mine_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/permission/microphone.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertNotNull(in);
        }
    }
}
