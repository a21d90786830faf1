/*
 * Tests the personal information screen reached from the Mine tab; setUp signs in and keeps that
 * screen as info for every test. Each editable row starts an edit activity whose title bar save
 * button writes to the signed-in account, which is read from the application's account context.
 * The tests check the saved value, then the toast and the refreshed row once the result is handed
 * back. They also check that an empty name, a malformed email and a non-numeric phone are refused.
 * The last test checks that confirmed sign-out clears the account and starts the sign-in screen.
 */
package com.jaltatia.vms.ui.mine;

import static com.jaltatia.vms.ui.message.UiTests.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.message.UiTests;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** "Mine" → personal information: own details edited and saved, bad input refused, sign-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalInformationActivityTest {

    private StandInServer server;
    private Activity info;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
        Activity main = UiTests.signIn(server, 3);
        UiTests.tap(main, R.id.mine_menu_account_layout);
        info = UiTests.start(UiTests.started(main));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void editedRealNameIsSavedAndShown() throws Exception {
        // The seeded account starts with these real name and email values, which the later checks
        // compare against.
        assertTrue(shows(info.findViewById(R.id.mine_menu_real_username_layout), "Administrator"));
        assertTrue(shows(info.findViewById(R.id.mine_menu_email_layout), "admin@example.com"));

        UiTests.tap(info, R.id.mine_menu_real_username_layout);
        Intent request = UiTests.started(info);
        Activity edit = UiTests.start(request);
        // Save is disabled when the edit screen opens, before anything is typed.
        assertFalse(edit.findViewById(R.id.title_bar_right_tv).isEnabled());
        UiTests.type(edit, R.id.edit_personal_info_input_edit_text, "Alice Admin");
        UiTests.tap(edit, R.id.title_bar_right_tv);

        // The account already holds the new name at save time, before the edit screen's result
        // reaches info; the toast and the row text only change after returnFrom.
        assertEquals("Alice Admin", account().getRealName());
        UiTests.returnFrom(edit, info, request);
        assertEquals(info.getString(R.string.mine_menu_real_name_saved), UiTests.lastToast());
        assertTrue(shows(info.findViewById(R.id.mine_menu_real_username_layout), "Alice Admin"));
    }

    @Test
    public void badOrEmptyInputIsNotSaved() throws Exception {
        UiTests.tap(info, R.id.mine_menu_real_username_layout);
        Activity edit = UiTests.start(UiTests.started(info));
        UiTests.type(edit, R.id.edit_personal_info_input_edit_text, "");
        // An empty real name keeps save disabled, so nothing can be submitted.
        assertFalse(edit.findViewById(R.id.title_bar_right_tv).isEnabled());

        UiTests.tap(info, R.id.mine_menu_email_layout);
        edit = UiTests.start(UiTests.started(info));
        UiTests.type(edit, R.id.edit_personal_info_input_edit_text, "admin.example.com");
        UiTests.tap(edit, R.id.title_bar_right_tv);
        // A malformed email keeps the editor open and leaves the stored email unchanged.
        assertFalse(edit.isFinishing());
        assertEquals("admin@example.com", account().getMail());

        // Email and phone are optional: emptied, they are saved empty.
        UiTests.tap(info, R.id.mine_menu_contact_phone_layout);
        edit = UiTests.start(UiTests.started(info));
        UiTests.type(edit, R.id.edit_personal_info_input_edit_text, "12ab");
        UiTests.tap(edit, R.id.title_bar_right_tv);
        // The value 12ab is refused and the phone keeps its seeded value, so the same editor is
        // reused for the next entry.
        assertEquals("13800000000", account().getPhone());
        UiTests.type(edit, R.id.edit_personal_info_input_edit_text, "");
        UiTests.tap(edit, R.id.title_bar_right_tv);
        // An empty phone is accepted, unlike an empty real name, and is stored as the empty
        // string.
        assertTrue(edit.isFinishing());
        assertEquals("", account().getPhone());
    }

    @Test
    public void signOutAsksThenOpensTheSignInScreen() {
        UiTests.tap(info, R.id.mine_menu_logout_tv);
        UiTests.tapInDialog((FragmentActivity) info, info.getString(R.string.common_quit));
        // common_quit is the confirming button of the dialog; after it, the next started activity
        // is the private cloud sign-in screen.
        assertEquals(AccountPrivateCloudActivity.class.getName(), UiTests.started(info).getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertEquals(null, VMSApplication.instance.getAppContext().getAccountContext().getCurrentAccountInfo());
    }

    /**
     * Read again on every call, so it returns the current account after saves, or null after
     * sign-out.
     */
    private static UserBean account() {
        return VMSApplication.instance.getAppContext().getAccountContext().getCurrentAccountInfo();
    }
}
