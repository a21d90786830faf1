/*
 * Tests the account closing screen, which hosts a WebView, by acting on the page's behalf.
 * pageReportsClosed calls the JavaScript bridge registered as "android", and the WebViewClient is
 * handed tel: and mailto: links directly. A closing report for another account leaves the screen
 * open, while one for the signed-in account finishes it and opens the public cloud sign-in. The
 * last test signs in to a private cloud on a local listening socket, then checks that cancel in
 * the logout dialog keeps the session and quit ends it.
 */
package com.jaltatia.vms.ui.account;

import static com.jaltatia.vms.ui.account.AccountTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.mine.PersonalInformationActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Closing the account (the service's web page) and logging out from the personal information screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogOffActivityTest {

    private static final String CLOUD_ACCOUNT = "owner@example.com";

    private static WebView page(Activity screen) {
        return screen.findViewById(R.id.account_logoff_webview);
    }

    /** What the page does once the account is closed: calls the app's bridge with the account id. */
    private static void pageReportsClosed(Activity screen, String accountId) throws Exception {
        // The WebView shadow keeps the objects passed to addJavascriptInterface. The bridge's
        // class is not visible here, so callAPPLogOut is found and invoked by reflection.
        Object bridge = shadowOf(page(screen)).getJavascriptInterface("android");
        bridge.getClass().getMethod("callAPPLogOut", String.class).invoke(bridge, accountId);
        AppDriver.idle();
    }

    @Test
    public void closedAccountIsSignedOutToTheCloudSignIn() throws Exception {
        // The account is signed in before the screen opens, so the closing reports below have a
        // current account to be compared with.
        app().getAccountContext().accountReqCloudLogin(CLOUD_ACCOUNT, "Owner123", false);
        AppDriver.idle();
        Activity screen = AccountTests.start(AccountLogOffActivity.class);
        // Only the scheme of the first loaded address is checked.
        assertTrue(shadowOf(page(screen)).getLastLoadedUrl().startsWith("https://"));

        // A report naming a different account is ignored: the screen stays open and starts
        // nothing.
        pageReportsClosed(screen, "someone.else@example.com");
        assertFalse(screen.isFinishing());
        assertNull(nextScreen(screen));

        pageReportsClosed(screen, CLOUD_ACCOUNT);
        assertTrue(screen.isFinishing());
        assertEquals(AccountPublicCloudActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void contactLinksOpenTheDialerOrCopyTheAddress() throws Exception {
        Activity screen = AccountTests.start(AccountLogOffActivity.class);
        WebView web = page(screen);

        // Returning true means the screen handles tel: itself. It shows text carrying the number,
        // and tapping that text starts ACTION_DIAL with the same tel: URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567"));
        AppDriver.idle();
        AppDriver.tapText(screen, screen.getString(R.string.account_logoff_phone_dialog_content, "4001234567"));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // A mailto: link offers copying instead. After the tap, the address without its scheme is
        // on the clipboard and the copy toast is the last one shown.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:close@example.com"));
        AppDriver.idle();
        AppDriver.tapText(screen, screen.getString(R.string.account_logoff_email_dialog_content));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("close@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.account_logoff_copy_email_toast), lastToast());
    }

    @Test
    public void logoutFromPersonalInformationEndsTheSession() throws Exception {
        // try-with-resources closes the socket when the test ends, and signIn points the app at
        // its port.
        try (ServerSocket server = AccountTests.listen()) {
            AccountTests.signIn(server, "admin", "Admin123");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class);
            intent.putExtra("user_name", "admin");
            Activity screen = AppDriver.start(intent);

            AppDriver.tap(screen, R.id.mine_menu_logout_tv);
            // Cancel must leave the session intact, so admin is still the current user.
            AppDriver.tapText(screen, screen.getString(R.string.common_cancel));
            assertEquals("admin", app().getAccountContext().getCurrentUserName());

            AppDriver.tap(screen, R.id.mine_menu_logout_tv);
            AppDriver.tapText(screen, screen.getString(R.string.common_quit));
            // An empty user name means no one is signed in. Quitting also finishes the screen and
            // opens the private cloud sign-in.
            assertEquals("", app().getAccountContext().getCurrentUserName());
            assertEquals(AccountPrivateCloudActivity.class.getName(), nextScreen(screen));
            assertTrue(screen.isFinishing());
        }
    }
}
