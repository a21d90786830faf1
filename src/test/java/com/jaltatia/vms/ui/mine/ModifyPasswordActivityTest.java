/*
 * Walks the two-step password change opened from personal information, against a StandInServer
 * started for each test. The same screen and title view serve both steps. A wrong old password
 * leaves the title on the first step and shows a toast, while the correct one switches the title
 * to the new-password step with the finish button disabled. A too-short new password keeps the
 * screen open, and a valid one finishes it with result code 1 while the user stays signed in. The
 * account context then shows that the server accepts only the new password.
 */
package com.jaltatia.vms.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAccountContext;
import com.jaltatia.vms.ui.message.UiTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** Password change from personal information: the old password first, then a valid new one, then a new sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModifyPasswordActivityTest {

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
    public void oldPasswordIsCheckedThenTheNewOneSignsIn() throws Exception {
        Activity main = UiTests.signIn(server, 3);
        UiTests.tap(main, R.id.mine_menu_account_layout);
        Activity info = UiTests.start(UiTests.started(main));
        UiTests.tap(info, R.id.mine_menu_modify_password_layout);
        Activity screen = UiTests.start(UiTests.started(info));
        TextView title = screen.findViewById(R.id.input_pwd_title_tv);
        // The first title is kept so that, after the failed check, the title can be compared
        // against this exact text.
        String oldTitle = title.getText().toString();
        assertEquals(screen.getString(R.string.mine_menu_hint_title_input_old_pwd), oldTitle);

        UiTests.type(screen, R.id.modify_pwd_tp_common_edittext_combine, "Wrong999");
        UiTests.tap(screen, R.id.modify_pwd_nextstep_finish_btn);
        assertEquals(screen.getString(R.string.mine_old_pwd_incorrect_plz_enter_it_again), UiTests.lastToast());
        assertEquals(oldTitle, title.getText().toString());

        UiTests.type(screen, R.id.modify_pwd_tp_common_edittext_combine, "Admin123");
        UiTests.tap(screen, R.id.modify_pwd_nextstep_finish_btn);
        assertEquals(screen.getString(R.string.mine_menu_hint_title_set_new_pwd), title.getText().toString());
        // On reaching the new-password step the finish button is disabled, which is asserted
        // before anything is typed there.
        assertFalse(screen.findViewById(R.id.modify_pwd_nextstep_finish_btn).isEnabled());

        // Too short: refused before any request.
        UiTests.type(screen, R.id.modify_pwd_tp_common_edittext_combine, "Ab1");
        UiTests.tap(screen, R.id.modify_pwd_nextstep_finish_btn);
        // Ab1 has three characters, and the screen must stay open: the short password is refused
        // without finishing.
        assertFalse(screen.isFinishing());

        UiTests.type(screen, R.id.modify_pwd_tp_common_edittext_combine, "NewPass456");
        UiTests.tap(screen, R.id.modify_pwd_nextstep_finish_btn);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("admin", accounts().getCurrentUserName());

        // Each account request completes asynchronously, so UiTests.settle runs after each one to
        // let its reply arrive before the next step or assertion.
        accounts().accountReqLogout();
        UiTests.settle();
        accounts().accountReqLogin("admin", "Admin123");
        UiTests.settle();
        // A null account after signing in with the old password shows that the server no longer
        // accepts it.
        assertEquals(null, accounts().getCurrentAccountInfo());
        accounts().accountReqLogin("admin", "NewPass456");
        UiTests.settle();
        assertEquals("admin", accounts().getCurrentAccountInfo().getUsername());
    }

    /**
     * Reads the account context from the application singleton on every call, so it reflects the
     * sign-out and sign-ins made later in the test.
     */
    private static VMSAccountContext accounts() {
        return VMSApplication.instance.getAppContext().getAccountContext();
    }
}
