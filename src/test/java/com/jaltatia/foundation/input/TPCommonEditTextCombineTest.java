/*
 * Robolectric tests that start real screens and check how TPCommonEditTextCombine fields react to
 * input: the password strength row, the error text under a field once focus moves away, and edits
 * that get undone. Screens are started and fields are found, typed into and focused through the
 * helpers statically imported from AccountTests. Expected errors mostly come from calling
 * sanityCheckVMS or devSanityCheck directly with the same text, field and scene, so the tests
 * follow whatever those checks return. One test installs a shadow of VMSAppContext, and the device
 * password test first signs in against a local server.
 */
package com.jaltatia.foundation.input;

import static com.jaltatia.vms.ui.account.AccountTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.account.AccountPrivateRegisterActivity;
import com.jaltatia.vms.ui.account.AccountPublicCloudActivity;
import com.jaltatia.vms.ui.add.DeviceAddPwdActivity;
import com.jaltatia.vms.ui.add.OnBoardingActivity;
import com.jaltatia.vms.ui.add.SoftApAddingActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.nativesdk.ShadowVMSAppContext;

/**
 * The input checks the sign-in, registration, device password and Wi-Fi screens set on their
 * fields, and what the field shows for them: the strength row, the text under it, refused edits.
 */
@RunWith(RobolectricTestRunner.class)
public class TPCommonEditTextCombineTest {

    /** Which strength labels show (weak, middle, strong), or "" while the row is hidden. */
    private static String strength(TPCommonEditTextCombine field) {
        // The labels count only while the whole hint row is visible; a hidden row gives "" even if
        // a label inside it is still marked visible.
        if (field.getPwdHintLayout().getVisibility() != View.VISIBLE) {
            return "";
        }
        // ids and names are parallel arrays: index i pairs a label view with its name.
        int[] ids = {R.id.common_edit_text_pwd_weak, R.id.common_edit_text_pwd_middle, R.id.common_edit_text_pwd_strong};
        String[] names = {"weak", "middle", "strong"};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Visible labels are joined in order, so weak and middle showing together would give
            // "weakmiddle"; the tests expect exactly one.
            shown.append(field.findViewById(ids[i]).getVisibility() == View.VISIBLE ? names[i] : "");
        }
        return shown.toString();
    }

    private static String repeat(char c, int n) {
        // A new char array holds n NUL characters, and replacing each with c repeats c n times:
        // repeat('a', 3) is "aaa", and n = 0 gives "".
        return new String(new char[n]).replace('\0', c);
    }

    private static TPCommonEditTextCombine signInPassword(Activity screen) {
        // The field is looked up inside the view signInPage returns for the screen, not on the
        // whole activity.
        return signInPage(screen).findViewById(R.id.public_cloud_login_password_edit);
    }

    @Test
    public void registrationPasswordShowsItsStrength() throws Exception {
        TPCommonEditTextCombine password = field(start(AccountPrivateRegisterActivity.class), R.id.account_register_pwd_et);
        type(password, "abcdefgh");
        // Eight lowercase letters rate weak, letters with digits rate middle, and an upper-case
        // letter on top of that rates strong.
        assertEquals("weak", strength(password));
        type(password, "abcd1234");
        assertEquals("middle", strength(password));
        type(password, "Abcd1234");
        assertEquals("strong", strength(password));
    }

    @Test
    public void failedCheckShowsUnderTheFieldWhenFocusLeaves() throws Exception {
        Activity screen = start(AccountPrivateRegisterActivity.class);
        TPCommonEditTextCombine realName = field(screen, R.id.account_register_real_name_et);
        View next = field(screen, R.id.account_register_identity_note_et).getClearEditText();

        // An empty real name shows no error while the field still has focus; the error appears
        // only after focus moves to the next field.
        type(realName, "");
        assertNull(underHint(realName));
        focus(next);
        // The expected text is sanityCheckVMS's answer for an empty realName in the setOwnInfo
        // scene.
        assertEquals(app().sanityCheckVMS("", "realName", null, "setOwnInfo").errorMsg, underHint(realName));
        type(realName, "Ann Lee");
        // A valid name clears the error, and leaving the field again does not bring it back.
        assertNull(underHint(realName));
        focus(next);
        assertNull(underHint(realName));
    }

    @Test
    public void editsTheCheckRefusesAreUndone() throws Exception {
        Activity screen = start(AccountPrivateRegisterActivity.class);
        TPCommonEditTextCombine user = field(screen, R.id.account_register_user_name_et);
        // 64 characters are the longest user name the test expects to be accepted; one more is
        // refused.
        String longest = repeat('a', 64);
        type(user, longest);
        // Appending straight to the Editable is a single keystroke; the refused "b" is taken out,
        // and the field keeps its 64 characters.
        user.getClearEditText().append("b");
        assertEquals(longest, user.getText());
        // The hint shows the check's answer for the refused 65-character text, not for the text
        // the field was rolled back to.
        assertEquals(app().sanityCheckVMS(longest + "b", "username", null, "registerUser").errorMsg, underHint(user));
        // removing text is never refused
        user.getClearEditText().getText().delete(0, 1);
        // Deleting the first character leaves 63 a's, so nothing is restored.
        assertEquals(repeat('a', 63), user.getText());

        TPCommonEditTextCombine password = field(screen, R.id.account_register_pwd_et);
        type(password, "Abc123");
        // An accented letter is refused even though "Abc123" before it passes, so the field goes
        // back to "Abc123".
        password.getClearEditText().append("é");
        assertEquals("Abc123", password.getText());
    }

    @Test
    public void signInPasswordTooLongShowsTheLimit() throws Exception {
        Activity screen = start(AccountPublicCloudActivity.class);
        TPCommonEditTextCombine password = signInPassword(screen);
        type(password, "Abc");
        // A space is refused in the sign-in password and undone.
        password.getClearEditText().append(" ");
        assertEquals("Abc", password.getText());
        // The expected hint is the overflow string formatted with 32, not with the 65 characters
        // typed.
        type(password, repeat('a', 65));
        assertEquals(screen.getString(R.string.commom_characters_overflow, 32), underHint(password));
    }

    /** The SDK's answer for a sign-in password under its minimum length (the stand-in takes any length there). */
    @Implements(VMSAppContext.class)
    public static class ShortSignInPassword extends ShadowVMSAppContext {
        @Implementation
        @Override
        protected SanityCheckResult sanityCheckVMSCloudNative(long p, String text, String field, String unused, String scene) {
            // Only non-empty sign-in passwords of 1 to 5 characters get the -3 answer; empty text,
            // other fields and other scenes fall through to the class this shadow extends.
            if ("login".equals(scene) && "password".equals(field) && !text.isEmpty() && text.length() < 6) {
                return new SanityCheckResult(-3, "too short");
            }
            return super.sanityCheckVMSCloudNative(p, text, field, unused, scene);
        }
    }

    /**
     * Config installs ShortSignInPassword for this test only, so "abc" fails the length rule.
     */
    @Test
    @Config(shadows = ShortSignInPassword.class)
    public void signInPasswordTooShortIsShownWhenFocusLeaves() throws Exception {
        Activity screen = start(AccountPublicCloudActivity.class);
        TPCommonEditTextCombine password = signInPassword(screen);
        type(password, "abc");
        assertNull(underHint(password));
        focus(screen.findViewById(R.id.public_cloud_login_username_edit));
        // The hint is expected to show the app's own too-short string rather than the "too short"
        // text the shadow returned.
        assertEquals(screen.getString(R.string.account_public_cloud_password_too_short), underHint(password));
    }

    @Test
    public void devicePasswordConfirmationMustMatch() throws Exception {
        // The server socket is needed only for signIn and is closed before the device screen
        // starts.
        try (ServerSocket server = listen()) {
            signIn(server, "admin", "Admin123");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAddPwdActivity.class);
        // These extras go to the device password screen: entry 0, device id "1001" and list type
        // 1.
        intent.putExtra("device_add_pwd_entry", 0);
        intent.putExtra("extra_device_id", "1001");
        intent.putExtra("extra_list_type", 1);
        Activity screen = AppDriver.start(intent);
        TPCommonEditTextCombine password = field(screen, R.id.device_add_pwd_et);
        TPCommonEditTextCombine confirm = field(screen, R.id.new_pwd_affirm_edt);

        type(password, "Cam12345");
        type(confirm, "Cam1234");
        // Moving focus back to the password field makes the confirmation show its error; "Cam1234"
        // is one character short of "Cam12345", so the mismatch text appears.
        focus(password.getClearEditText());
        assertEquals(screen.getString(R.string.nvr_channel_new_pwd_affirm_again_error), underHint(confirm));
        type(confirm, "Cam12345");
        focus(password.getClearEditText());
        // Once the two match, leaving the field clears the error.
        assertNull(underHint(confirm));
    }

    @Test
    public void wifiPasswordTooShortIsShownAndNotSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class);
        intent.putExtra("list_type", 1);
        OnBoardingActivity screen = (OnBoardingActivity) AppDriver.start(intent);
        // The security chooser is opened directly; then the tips row and the
        // wifi_security_wap_layout row are tapped and back is pressed before the SSID and password
        // fields are used.
        screen.showWifiSecurityChooseFragment();
        AppDriver.idle();
        AppDriver.tap(screen, R.id.security_choose_tips_layout);
        AppDriver.tap(screen, R.id.wifi_security_wap_layout);
        screen.onBackPressed();
        AppDriver.idle();
        TPCommonEditTextCombine ssid = field(screen, R.id.security_choose_ssid_edt);
        TPCommonEditTextCombine password = field(screen, R.id.security_choose_pwd_edt);

        type(ssid, "Office");
        type(password, "abc");
        focus(ssid.getClearEditText());
        // The expected hint is devSanityCheck's answer for "abc" as key in the default_ap and wlan
        // check.
        assertEquals(app().getDevContext().devSanityCheck("abc", "key", "default_ap", "wlan").errorMsg, underHint(password));
        AppDriver.tap(screen, R.id.title_bar_right_tv);
        // While the error shows, tapping the title bar's right button starts no other screen.
        assertNull(nextScreen(screen));

        type(password, "abcdefgh");
        assertNull(underHint(password));
        AppDriver.tap(screen, R.id.title_bar_right_tv);
        // Eight characters pass, the hint clears, and the same tap starts SoftApAddingActivity.
        assertEquals(SoftApAddingActivity.class.getName(), nextScreen(screen));
    }
}
