/*
 * Tests the private cloud registration form by typing into its fields and watching the title bar's
 * register button, which these tests show enabled only while every rule holds. fill sets the user
 * name, both passwords and the two required extras, and leaves phone and email empty. One test
 * registers annlee and expects the result panel in place of the form. Another uses admin, which is
 * reported as taken, and expects the error under the account field. The third turns each rule off
 * and on again.
 */
package com.jaltatia.vms.ui.account;

import static com.jaltatia.vms.ui.account.AccountTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering a private cloud account: the form's rules, the request, and its answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivateRegisterActivityTest {

    private static void fill(Activity screen, String user, String password, String confirm) {
        // Each type call idles the main looper, so the button state is current once the last field
        // is filled.
        type(field(screen, R.id.account_register_user_name_et), user);
        type(field(screen, R.id.account_register_pwd_et), password);
        type(field(screen, R.id.account_register_confirm_pwd_et), confirm);
        // Real name and identity note are always filled, because the last test shows that either
        // one left empty keeps the button off.
        type(field(screen, R.id.account_register_real_name_et), "Ann Lee");
        type(field(screen, R.id.account_register_identity_note_et), "Front desk");
    }

    private static TextView registerButton(Activity screen) {
        return screen.findViewById(R.id.account_register_title_bar_btn);
    }

    @Test
    public void registersAndShowsTheResult() throws Exception {
        Activity screen = AccountTests.start(AccountPrivateRegisterActivity.class);
        // The empty form starts with the button disabled, and only fill turns it on.
        assertFalse(registerButton(screen).isEnabled());
        fill(screen, "annlee", "Abc12345", "Abc12345");
        assertTrue(registerButton(screen).isEnabled());

        AppDriver.tap(screen, R.id.account_register_title_bar_btn);

        // On success the form's scroll view is hidden and the result layout shown, with the tips
        // text formatted with the registered name.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.register_result_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.account_register_scroll_view).getVisibility());
        assertEquals(screen.getString(R.string.account_private_cloud_register_success_tips, "annlee"),
                ((TextView) screen.findViewById(R.id.register_result_tips_tv)).getText().toString());
        // The result's finish button closes the screen.
        AppDriver.tap(screen, R.id.register_result_finish_btn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void takenNameIsShownUnderTheAccountField() throws Exception {
        Activity screen = AccountTests.start(AccountPrivateRegisterActivity.class);
        fill(screen, "admin", "Abc12345", "Abc12345");
        AppDriver.tap(screen, R.id.account_register_title_bar_btn);

        assertEquals(screen.getString(R.string.account_private_cloud_account_already_exist),
                underHint(field(screen, R.id.account_register_user_name_et)));
        // The result layout stays gone, so a taken name never counts as a registration.
        assertEquals(View.GONE, screen.findViewById(R.id.register_result_layout).getVisibility());
    }

    @Test
    public void formIsRefusedUntilEveryRuleHolds() throws Exception {
        Activity screen = AccountTests.start(AccountPrivateRegisterActivity.class);
        // The confirmation Abc1234 is one character short of Abc12345, so the mismatch hint shows
        // and the button stays off.
        fill(screen, "annlee", "Abc12345", "Abc1234");
        assertFalse(registerButton(screen).isEnabled());
        assertEquals(screen.getString(R.string.account_private_cloud_register_confirm_pwd_inconformity),
                underHint(field(screen, R.id.account_register_confirm_pwd_et)));
        // Clearing the confirmation swaps in the separate empty-confirmation hint.
        type(field(screen, R.id.account_register_confirm_pwd_et), "");
        assertEquals(screen.getString(R.string.account_private_cloud_register_confirm_pwd_null),
                underHint(field(screen, R.id.account_register_confirm_pwd_et)));
        type(field(screen, R.id.account_register_confirm_pwd_et), "Abc12345");
        // A matching confirmation hides the hint, which underHint reports as null, and the button
        // comes back on.
        assertNull(underHint(field(screen, R.id.account_register_confirm_pwd_et)));
        assertTrue(registerButton(screen).isEnabled());

        // phone and email may stay empty, but what is typed there must be valid
        type(field(screen, R.id.account_register_phone_num_et), "12");
        assertFalse(registerButton(screen).isEnabled());
        type(field(screen, R.id.account_register_phone_num_et), "13812345678");
        assertTrue(registerButton(screen).isEnabled());
        type(field(screen, R.id.account_register_email_et), "ann@");
        assertFalse(registerButton(screen).isEnabled());
        type(field(screen, R.id.account_register_email_et), "ann@example.com");
        assertTrue(registerButton(screen).isEnabled());

        // the real name and the identity note are required
        type(field(screen, R.id.account_register_identity_note_et), "");
        // With the identity note empty the button is off. Refilling it and clearing the real name
        // instead turns it off again, so each field is needed on its own.
        assertFalse(registerButton(screen).isEnabled());
        type(field(screen, R.id.account_register_identity_note_et), "Front desk");
        type(field(screen, R.id.account_register_real_name_et), "");
        assertFalse(registerButton(screen).isEnabled());
    }
}
