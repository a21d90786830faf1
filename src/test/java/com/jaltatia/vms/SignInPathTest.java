/*
 * Robolectric tests of the private and public cloud sign-in paths through the app's screens,
 * against a StandInServer started before each test and closed after it. signInScreen walks from
 * boot through the agreement and the service choice with AppDriver and asserts each screen's type
 * on the way. signIn fills both fields, taps the button and returns the intent the screen then
 * started, or null if none was. Results are checked through that intent's target class and through
 * the app context's login state.
 */
package com.jaltatia.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.account.AccountSelectServiceActivity;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.main.NBSMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Boot → agreement → private cloud → sign-in, as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class SignInPathTest {

    /**
     * Each test gets its own server, so no test sees another's.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; host() and port() then give the address to
        // launch with.
        server = StandInServer.start(0, null);
        server.trustInThisJvm();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private Activity signInScreen() throws Exception {
        Activity boot = AppDriver.launch(server.host(), server.port());
        AppDriver.tapText(boot, boot.getString(R.string.account_protocol_agree));
        Activity service = AppDriver.next(boot);
        // These checks fail at the first screen off the expected path, rather than later on a view
        // that cannot be found.
        assertTrue(service instanceof AccountSelectServiceActivity);
        AppDriver.tap(service, R.id.select_private_cloud_service_layout);
        Activity signIn = AppDriver.next(service);
        assertTrue(signIn instanceof AccountPrivateCloudActivity);
        return signIn;
    }

    private Intent signIn(Activity signIn, String user, String password) {
        AppDriver.type(signIn, R.id.account_login_id_autotv, user);
        AppDriver.type(signIn, R.id.private_cloud_pwd_et, password);
        AppDriver.tap(signIn, R.id.private_cloud_login_btn);
        // This idle comes on top of the one inside tap, giving the sign-in reply more time before
        // the started intent is read.
        AppDriver.idle();
        // getNextStartedActivity takes the intent off the queue, so each call sees only what this
        // sign-in started; null means the screen stayed.
        return shadowOf(signIn).getNextStartedActivity();
    }

    @Test
    public void wrongPasswordStaysOnSignInThenRightOneOpensTheVmsMainScreen() throws Exception {
        Activity signIn = signInScreen();
        // A wrong password starts nothing and leaves the app signed out; the same screen is then
        // used again for the right password.
        assertNull(signIn(signIn, "admin", "Wrong1234"));
        assertFalse(VMSApplication.instance.getAppContext().appIsLogin());

        Intent main = signIn(signIn, "admin", "Admin123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(VMSApplication.instance.getAppContext().appIsLogin());
    }

    @Test
    public void rememberedAccountSignsInWithItsStoredPassword() throws Exception {
        signIn(signInScreen(), "admin", "Admin123");
        // After logout, the sign-in screen is started directly and only the button is tapped, so
        // the sign-in can only work with the account and password kept from the first sign-in.
        VMSApplication.instance.getAppContext().getAccountContext().accountReqLogout();
        AppDriver.idle();

        Activity again = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AccountPrivateCloudActivity.class));
        AppDriver.tap(again, R.id.private_cloud_login_btn);
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void publicCloudTakesAPhoneNumber() throws Exception {
        // The public path signs in with a phone number, and the account name reported afterwards
        // is "admin".
        AppDriver.signInPublic(server.host(), server.port(), "13800000000", "Admin123");
        assertEquals("admin", VMSApplication.instance.getAppContext().getAccountContext().getCurrentUserName());
    }

    @Test
    public void nbsAccountOpensTheNbsMainScreen() throws Exception {
        // The nbsadmin account leads to NBSMainActivity instead of MainActivity.
        Intent main = signIn(signInScreen(), "nbsadmin", "Nbs12345");
        assertEquals(NBSMainActivity.class.getName(), main.getComponent().getClassName());
    }
}
