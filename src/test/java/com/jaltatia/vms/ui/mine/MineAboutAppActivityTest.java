/*
 * Drives the about screen as a signed-in user reaches it through the Mine tab, against a
 * StandInServer that is started for each test and closed after it. setUp signs in through
 * AppDriver, taps the Mine tab and then the about row, and keeps the activity that opens as the
 * field both tests work on. One test checks the installed version label, the upgrade badge and the
 * dialog offering the server's newer version. The other walks the share sheet through copying the
 * link and sharing to a platform app, first before and then after that app's package is
 * registered.
 */
package com.jaltatia.vms.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltatia.foundation.dialog.LoadingDialog;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.message.UiTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * "Mine" → about: this build's version and the newer one the server offers, and the share invitation
 * (the share SDK stand-in reports every platform share as not available).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineAboutAppActivityTest {

    private StandInServer server;
    private FragmentActivity about;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
        // From the start command's launch, as a new user goes.
        Activity main = AppDriver.signIn(server.host(), server.port(), "admin", "Admin123");
        AppDriver.tap(main, R.id.main_activity_tab_mine_layout);
        AppDriver.tap(main, R.id.mine_menu_about_layout);
        // AppDriver.next returns the activity the main screen started after the about row tap; the
        // cast to FragmentActivity is needed because both tests read its support fragment manager
        // to find dialogs.
        about = (FragmentActivity) AppDriver.next(main);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void aboutShowsThisVersionAndOffersTheServersNewerOne() {
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_app_upgrade_badge_iv).getVisibility());
        UiTests.tap(about, R.id.about_app_upgrade_layout);
        // The offer text is the resource prefix followed directly by the version with no space
        // between them, so the dialog must show exactly that concatenation.
        String offer = about.getString(R.string.about_find_new_version_app) + "V1.1.0";
        boolean offered = false;
        // Every fragment is searched rather than only the last one, and offered is OR-ed, so one
        // showing DialogFragment holding the text is enough; fragments without a dialog, or with a
        // hidden one, add false.
        for (Fragment f : about.getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            offered |= dialog != null && dialog.isShowing() && UiTests.shows(dialog.getWindow().getDecorView(), offer);
        }
        assertTrue(offered);
    }

    @Test
    public void shareCopiesTheLinkOrNamesTheMissingApp() {
        UiTests.tap(about, R.id.about_app_share_layout);
        UiTests.tapInDialog(about, about.getString(R.string.share_invitation_copy_link));
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://app-download.example/appdown/vms", clipboard.getText().toString());
        assertEquals(about.getString(R.string.share_invitation_has_copy_to_clipboard), UiTests.lastToast());

        // Each share choice starts from a fresh tap on the share row, so the sheet is showing when
        // tapInDialog looks for the option.
        UiTests.tap(about, R.id.about_app_share_layout);
        UiTests.tapInDialog(about, about.getString(R.string.share_invitation_qq));
        assertEquals(about.getString(R.string.share_social_platform_qq_not_install), UiTests.lastToast());

        // With QQ installed the share is handed on; the stand-in answers "not available" and the
        // wait ends.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package in the Robolectric package manager shadow makes the app see it
        // as installed, so this tap takes the hand-off path instead of the not-installed toast.
        shadowOf(about.getPackageManager()).installPackage(qq);
        UiTests.tap(about, R.id.about_app_share_layout);
        UiTests.tapInDialog(about, about.getString(R.string.share_invitation_qq));
        // No LoadingDialog may still be added once the share answer has come back; one still
        // attached would mean the wait never ended.
        for (Fragment f : about.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof LoadingDialog && f.isAdded());
        }
    }
}
