/*
 * Tests the password reset screen through its account, code and new-password fragments. open
 * starts it with an account already filled in, sendCode taps finish and confirms the dialog,
 * codeSentTo reads the sent code from the log, and enterCode types it one digit per box. The main
 * path checks that a weak password is refused with the app's own sanity-check message and that the
 * new password then works for a cloud login. The other tests cover a wrong code with back
 * navigation, a malformed name and an unknown address.
 */
package com.jaltatia.vms.ui.account;

import static com.jaltatia.vms.ui.account.AccountTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Forgotten password on the public cloud: account, code sent to it, new password. */
@RunWith(RobolectricTestRunner.class)
public class AccountForgetActivityTest {

    private static final String ACCOUNT = "owner@example.com";

    /** As the public cloud sign-in's "forgot password" starts it, with the name typed there. */
    private static Activity open(String account) throws Exception {
        // account_id fills the account field, as the malformed-name test shows, so sendCode can
        // tap finish without typing first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountForgetActivity.class);
        intent.putExtra("account_id", account);
        intent.putExtra("fragment_mode", 0);
        intent.putExtra("extra_relogin", false);
        return AppDriver.start(intent);
    }

    private static void sendCode(Activity screen) {
        AppDriver.tap(screen, R.id.account_forget_account_finish_tv);
        // Finish only opens a confirmation; the code is sent after common_confirm is tapped.
        AppDriver.tapText(screen, screen.getString(R.string.common_confirm));
    }

    /** The code the mail would carry (the SDK stand-in logs what it sends). */
    private static String codeSentTo(String account) {
        String code = null;
        Pattern p = Pattern.compile("reset code for " + Pattern.quote(account) + ": (\\d+)");
        // Every log line is scanned and the last match wins, so after several sends the newest
        // code is returned. If no line matches, the result stays null.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    private static void enterCode(Activity screen, String code) {
        // There are six boxes, so the code needs at least six characters or substring throws. For
        // 482913, the first box gets 4 and the sixth gets 3.
        int[] boxes = {R.id.account_verify_code_et1, R.id.account_verify_code_et2, R.id.account_verify_code_et3,
                R.id.account_verify_code_et4, R.id.account_verify_code_et5, R.id.account_verify_code_et6};
        for (int i = 0; i < boxes.length; i++) {
            EditText box = screen.findViewById(boxes[i]);
            // Each box is focused before its digit is set, in the order a person typing would
            // follow.
            box.requestFocus();
            box.setText(code.substring(i, i + 1));
        }
        // Idling runs whatever the sixth digit sets off, so the fragment switch is visible to the
        // caller's assertions.
        AppDriver.idle();
    }

    @Test
    public void resetsThePasswordWithTheCodeSent() throws Exception {
        Activity screen = open(ACCOUNT);
        sendCode(screen);
        assertNotNull(fragment(screen, AccountForgetVerifyFragment.TAG));

        enterCode(screen, codeSentTo(ACCOUNT));
        assertNotNull(fragment(screen, AccountForgetPwdFragment.TAG));

        // a new password the check refuses is not sent
        type(field(screen, R.id.account_forget_pwd_et), "abc");
        AppDriver.tap(screen, R.id.account_forget_pwd_finish_tv);
        // The expected text comes from the same sanityCheckVMSCloud rule with the reset request's
        // name, so the test follows the rule rather than a fixed string.
        assertEquals(app().sanityCheckVMSCloud("abc", "password", null, "resetBusinessAccountPassword").errorMsg,
                underHint(field(screen, R.id.account_forget_pwd_et)));
        // nextScreen returns null here, so the refused password started no screen.
        assertNull(nextScreen(screen));

        type(field(screen, R.id.account_forget_pwd_et), "NewPass99");
        AppDriver.tap(screen, R.id.account_forget_pwd_finish_tv);
        assertEquals(AccountPublicCloudActivity.class.getName(), nextScreen(screen));

        // Signing in with the new password shows the reset took effect. idle lets the login finish
        // before the user name is read.
        app().getAccountContext().accountReqCloudLogin(ACCOUNT, "NewPass99", false);
        AppDriver.idle();
        assertEquals(ACCOUNT, app().getAccountContext().getCurrentUserName());
    }

    @Test
    public void wrongCodeKeepsTheUserOnTheCodeStep() throws Exception {
        Activity screen = open(ACCOUNT);
        sendCode(screen);
        String code = codeSentTo(ACCOUNT);
        // Picks a six-digit code that differs from the real one: 000000, unless that is the real
        // code, in which case 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";

        enterCode(screen, wrong);

        assertNotNull(fragment(screen, AccountForgetVerifyFragment.TAG));
        assertNull(fragment(screen, AccountForgetPwdFragment.TAG));
        // A toast reports the failure while the verify fragment stays and the password fragment
        // never appears.
        assertNotNull(lastToast());
        // back goes to the account step, and from there closes the page
        screen.onBackPressed();
        AppDriver.idle();
        assertNotNull(fragment(screen, AccountForgetAccountFragment.TAG));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badOrUnknownAccountSendsNoCode() throws Exception {
        // annlee fails the cloudUserName check, and that check's message must appear under the
        // account field.
        Activity screen = open("annlee");
        AppDriver.tap(screen, R.id.account_forget_account_finish_tv);
        assertEquals(app().sanityCheckVMSCloud("annlee", "cloudUserName", null, "getResetPasswordVeriCode").errorMsg,
                underHint(field(screen, R.id.account_forget_account_et)));

        // A well-formed address that is not registered gets past the field check and through the
        // confirmation, but ends with only a toast. No code is logged for it, and the verify step
        // never appears.
        type(field(screen, R.id.account_forget_account_et), "nobody@example.com");
        sendCode(screen);
        assertNull(codeSentTo("nobody@example.com"));
        assertNull(fragment(screen, AccountForgetVerifyFragment.TAG));
        assertNotNull(lastToast());
    }
}
