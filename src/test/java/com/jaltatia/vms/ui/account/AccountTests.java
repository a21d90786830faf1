package com.jaltatia.vms.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAppContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the account and input tests share: the app context, a signed-in account, fields, toasts. */
public final class AccountTests {

    private AccountTests() {
    }

    public static VMSAppContext app() {
        return VMSApplication.instance.getAppContext();
    }

    public static Activity start(Class<? extends Activity> screen) throws Exception {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** A port on 127.0.0.1 that accepts connections (the private cloud the SDK reaches). */
    public static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Signs in to the private cloud at that port, as the sign-in screen asks the SDK to. */
    public static void signIn(ServerSocket server, String user, String password) {
        app().appSetServerAddress("127.0.0.1", String.valueOf(server.getLocalPort()));
        app().getAccountContext().accountReqLogin(user, password);
        AppDriver.idle();
        if (!user.equals(app().getAccountContext().getCurrentUserName())) {
            throw new AssertionError("sign-in as " + user + " failed");
        }
    }

    public static TPCommonEditTextCombine field(Activity activity, int id) {
        return (TPCommonEditTextCombine) activity.findViewById(id);
    }

    /** Text under the field, or null while it is hidden. */
    public static String underHint(TPCommonEditTextCombine field) {
        TextView hint = field.getUnderHintTv();
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    /** Types as a person does: focus, then the text. */
    public static void type(TPCommonEditTextCombine field, String text) {
        field.getClearEditText().requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        field.getClearEditText().setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the focus to another view, as a tap there does. */
    public static void focus(View view) {
        view.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The public cloud sign-in page for accounts without an enterprise code (tab 0). */
    public static View signInPage(Activity screen) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountPublicLoginFragment && f.getArguments().getInt("public_login_type") == 0) {
                return f.getView();
            }
        }
        throw new AssertionError("no account sign-in page");
    }

    public static Fragment fragment(Activity screen, String tag) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The text of the last toast the app showed (the toast carries the app's own toast view). */
    public static String lastToast() {
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? null : ((TextView) view.findViewById(R.id.dialog_toast_tv)).getText().toString();
    }

    /** The class of the screen the activity started last (not started here), or null. */
    public static String nextScreen(Activity activity) {
        AppDriver.idle();
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            last = i;
        }
        return last == null || last.getComponent() == null ? null : last.getComponent().getClassName();
    }
}
