/*
 * Tests fingerprint sign-in on the public cloud screen by scripting Robolectric's
 * FingerprintManager shadow. Before each test the FingerprintHelper singleton is cleared, and the
 * fingerprint feature, the hardware and one enrolled finger are reported. The account then signs
 * in with its password, turns biometric login on and signs out, so the sign-in page opens in
 * fingerprint mode. Tests tap the fingerprint button on the tab 0 page, answer through the shadow,
 * and check the VERIFY fragment, the current user name and the stored biometric setting.
 */
package com.jaltatia.vms.ui.account;

import static com.jaltatia.vms.ui.account.AccountTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;

import java.lang.reflect.Field;

import lib.common.util.FingerprintHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Fingerprint sign-in on the public cloud: the account signed in before with its password saved
 * and fingerprint login on. The sensor is Robolectric's; what is tested is what the code decides
 * on its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyFingerprintActivityTest {

    private static final String ACCOUNT = "owner@example.com";
    private ShadowFingerprintManager sensor;

    @Before
    public void fingerprintEnrolledAndOn() throws Exception {
        // The helper is one per process; each test runs in a new application.
        Field instance = FingerprintHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static instance to null makes the helper be created again for this
        // test's application.
        instance.set(null, null);
        // The package manager reports the fingerprint feature, and the shadow reports hardware and
        // one enrolled fingerprint, which is the state in which the page offers fingerprint login.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        // Signs in, turns biometric login on for the account, then signs out, so each test starts
        // with the current user empty.
        app().getAccountContext().accountReqCloudLogin(ACCOUNT, "Owner123", false);
        AppDriver.idle();
        app().getAccountContext().appConfigSetBiometricSetting(true, ACCOUNT);
        app().getAccountContext().accountReqLogout();
        AppDriver.idle();
    }

    @Test
    public void matchingFingerSignsInWithTheSavedPassword() throws Exception {
        Activity screen = AccountTests.start(AccountPublicCloudActivity.class);
        View page = signInPage(screen);
        // In fingerprint mode the fingerprint layout is shown and the password input hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.public_cloud_login_fingerprint_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.public_cloud_login_input_pwd_layout).getVisibility());

        page.findViewById(R.id.public_cloud_login_fingerprint_btn).performClick();
        AppDriver.idle();
        // VERIFY waits for the sensor. After a match it is gone and the account is signed in
        // without the password being typed.
        assertNotNull(fragment(screen, "VERIFY"));
        sensor.authenticationSucceeds();
        AppDriver.idle();

        assertNull(fragment(screen, "VERIFY"));
        assertEquals(ACCOUNT, app().getAccountContext().getCurrentUserName());
    }

    @Test
    public void passwordSignInCanBeChosenOnTheFirstTab() throws Exception {
        Activity screen = AccountTests.start(AccountPublicCloudActivity.class);
        // Only the link to password sign-in on the first tab is checked, and it must be visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.public_cloud_password_login_switch_to_public_tv).getVisibility());
    }

    @Test
    public void unknownFingerAsksAgainAndSignsNoOneIn() throws Exception {
        Activity screen = AccountTests.start(AccountPublicCloudActivity.class);
        signInPage(screen).findViewById(R.id.public_cloud_login_fingerprint_btn).performClick();
        AppDriver.idle();
        // A failed match keeps VERIFY up with the retry hint and signs no one in.
        sensor.authenticationFails();
        AppDriver.idle();

        Fragment verify = fragment(screen, "VERIFY");
        assertNotNull(verify);
        assertEquals(screen.getString(R.string.mine_fingerprint_verify_fingerprint_retry),
                ((TextView) verify.getView().findViewById(R.id.dialog_fingerprint_verify_hint_tv)).getText().toString());
        assertEquals("", app().getAccountContext().getCurrentUserName());
    }

    @Test
    public void fingerprintsRemovedTurnsFingerprintLoginOff() throws Exception {
        Activity screen = AccountTests.start(AccountPublicCloudActivity.class);
        View page = signInPage(screen);
        // The fingerprints are removed after the page is built, so the tap finds none. No VERIFY
        // fragment opens, and account_relogin text is offered instead.
        sensor.setDefaultFingerprints(0);

        page.findViewById(R.id.public_cloud_login_fingerprint_btn).performClick();
        AppDriver.idle();
        assertNull(fragment(screen, "VERIFY"));
        AppDriver.tapText(screen, screen.getString(R.string.account_relogin));

        // Choosing relogin turns biometric login off for the account, switches the page back to
        // password input, empties the cloud login history and leaves no one signed in.
        assertFalse(app().getAccountContext().appConfigGetBiometricSetting(ACCOUNT));
        assertEquals(View.VISIBLE, page.findViewById(R.id.public_cloud_login_input_pwd_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.public_cloud_login_fingerprint_layout).getVisibility());
        assertEquals(0, app().getAccountContext().accountGetCloudLoginHistory().size());
        assertEquals("", app().getAccountContext().getCurrentUserName());
    }
}
