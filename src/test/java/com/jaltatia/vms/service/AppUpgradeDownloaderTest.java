/*
 * One Robolectric test of the app upgrade on the about screen. Before the class, the SDK state
 * file is copied with a newestApp entry whose url points at a MockWebServer, and the copy's path
 * goes into the system property named by NativeSdk.STATE_FILE_PROPERTY; after the class the
 * property is cleared, the copy deleted and the web server stopped. Each test signs in against a
 * server from UiTests and opens Mine, then About. Responses are queued in order: a 404 first, then
 * a 64 KiB body, which is checked against the saved file, the request path and the installer
 * intent.
 */
package com.jaltatia.vms.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.ui.message.UiTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.nativesdk.NativeSdk;
import stubs.server.StandInServer;

/**
 * The app upgrade from "Mine" → about, when the server offers a newer release: the package is
 * downloaded over HTTP by DownloadService (from a local web server here) and handed to the
 * installer; a download error is named on the about screen.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (instrumentedPackages): the app's folders (VMSAppConstants) are fixed at
// their first use in a process, so they must name this test's files folder, as the installer's
// file provider checks.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.jaltatia.vms.service")
public class AppUpgradeDownloaderTest {

    /**
     * Class-wide: the web server and the temporary state file live from BeforeClass to AfterClass,
     * across every test.
     */
    private static MockWebServer web;
    private static Path state;

    private StandInServer server;
    private FragmentActivity about;

    /** The server's data with a newer release whose package the local web server serves. */
    @BeforeClass
    public static void offerNewerRelease() throws Exception {
        web = new MockWebServer();
        web.start();
        // The checked-in stubs/native/sdk-state.json is read and only newestApp is added, so the
        // rest of the data stays as the file has it.
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/native/sdk-state.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject release = new JsonObject();
        // The test expects this release, with versionCode 99999, to be offered as newer; the badge
        // assertion relies on it.
        release.addProperty("versionCode", 99999);
        release.addProperty("versionName", "9.9.9");
        release.addProperty("log", "Faster live view.");
        release.addProperty("url", web.url("/vms-9.9.9.apk").toString());
        // size equals the 64 * 1024 byte body the test queues.
        release.addProperty("size", 64 * 1024);
        release.addProperty("upgradeLevel", 1000);
        data.add("newestApp", release);
        state = Files.createTempFile("sdk-state", ".json");
        Files.write(state, data.toString().getBytes(StandardCharsets.UTF_8));
        // Set here, before any test's setUp signs in, so the sign-in already sees the release.
        System.setProperty(NativeSdk.STATE_FILE_PROPERTY, state.toString());
    }

    @AfterClass
    public static void withdrawRelease() throws Exception {
        System.clearProperty(NativeSdk.STATE_FILE_PROPERTY);
        Files.deleteIfExists(state);
        web.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
        Activity main = AppDriver.signIn(server.host(), server.port(), "admin", "Admin123");
        // The Mine tab, then its about row; the about screen is the activity the main screen
        // starts next.
        AppDriver.tap(main, R.id.main_activity_tab_mine_layout);
        AppDriver.tap(main, R.id.mine_menu_about_layout);
        about = (FragmentActivity) AppDriver.next(main);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        Files.deleteIfExists(Paths.get(VMSAppConstants.DOWNLOAD_DIR, "VMS-9.9.9.apk"));
    }

    @Test
    public void failedDownloadIsNamedAndTheNextTryIsHandedToTheInstaller() throws Exception {
        // A visible upgrade badge confirms the offered release reached the about screen.
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_app_upgrade_badge_iv).getVisibility());
        // MockWebServer serves queued responses in order, so the first download gets the 404.
        web.enqueue(new MockResponse().setResponseCode(404));
        UiTests.tap(about, R.id.about_app_upgrade_layout);
        UiTests.tapInDialog(about, about.getString(R.string.common_upgrade_immediately));
        String wrongUrl = about.getString(R.string.about_app_upgrade_errorcode_wrong_url);
        // Polls for up to 200 settles for the wrong-URL toast, because the download finishes on
        // its own thread.
        for (int i = 0; i < 200 && !wrongUrl.equals(UiTests.lastToast()); i++) {
            UiTests.settle();
        }
        assertEquals(wrongUrl, UiTests.lastToast());
        // The failed download started no installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        byte[] apk = new byte[64 * 1024];
        // Each byte is its index cast to byte, so values repeat every 256 (apk[255] is -1,
        // apk[256] is 0), and a shifted or cut file fails the array comparison.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        web.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        UiTests.tap(about, R.id.about_app_upgrade_layout);
        UiTests.tapInDialog(about, about.getString(R.string.common_upgrade_immediately));
        // The second try gets the 64 KiB body and is expected to start the installer.
        Intent install = awaitStartedFromApp();

        File saved = new File(VMSAppConstants.DOWNLOAD_DIR, about.getString(R.string.apk_name) + "-9.9.9.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // takeRequest returns requests in arrival order, so this is the first try's request, made
        // to the release url's path.
        assertEquals("/vms-9.9.9.apk", web.takeRequest().getPath());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets read permission on a content URI, not a file path.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", install.getData().getScheme());
        // Started once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Waits for the download thread to finish and the app to start the installer. */
    private static Intent awaitStartedFromApp() {
        Application app = RuntimeEnvironment.getApplication();
        // At most 200 settles; each one is followed by taking the next started intent, and the
        // first non-null one is returned.
        for (int i = 0; i < 200; i++) {
            UiTests.settle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("the installer was not started");
    }
}
