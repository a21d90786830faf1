package com.jaltatia.vms.ui.message;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAlertMessageContext;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.main.MainActivityBase;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** What the message, mine and service tests share: signing in, screens started and returned from, rows, menus, dialogs. */
public final class UiTests {

    private UiTests() {
    }

    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0, null);
        server.trustInThisJvm();
        return server;
    }

    /** Signs in as admin on the private cloud sign-in screen and opens the main screen on tab. */
    public static Activity signIn(StandInServer server, int tab) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VMSApplication.instance.getAppContext().appSetServerAddress(server.host(), String.valueOf(server.port()));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AccountPrivateCloudActivity.class);
        Activity signIn = start(in);
        type(signIn, R.id.account_login_id_autotv, "admin");
        type(signIn, R.id.private_cloud_pwd_et, "Admin123");
        tap(signIn, R.id.private_cloud_login_btn);
        Intent main = started(signIn);
        main.putExtra(MainActivityBase.EXTRA_TAB_INDEX, tab);
        // The sign-in screen goes away behind the main screen, as on a device.
        ActivityController<? extends Activity> signInController = controller(signIn).pause().stop();
        if (signIn.isFinishing()) {
            signInController.destroy();
        }
        return start(main);
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    /** Starts the screen the intent names and keeps its controller for returnFrom. */
    public static Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** The controller of a screen started here (to pause, stop or resume it). */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** Goes back from the finished screen child, started by request, to parent: its result, then parent resumes. */
    public static void returnFrom(Activity child, Activity parent, Intent request) {
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        }
        ActivityController<? extends Activity> controller = CONTROLLERS.get(parent);
        controller.pause();
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.resume();
        settle();
    }

    /** Runs what the main looper holds, once the native SDK stand-in's own threads (server calls) have ended. */
    public static void settle() {
        for (int i = 0; i < 2000 && (i < 4 || sdkThreadsAlive()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean sdkThreadsAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("NativeSdk-")) {
                return true;
            }
        }
        return false;
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Types into the first text field inside the view with this id. */
    public static void type(Activity activity, int id, String text) {
        EditText edit = firstEditText(activity.findViewById(id));
        edit.requestFocus();
        edit.setText(text);
        settle();
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast the app showed (its own toast view, or a plain one). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.dialog_toast_tv);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    public static VMSAlertMessageContext alerts() {
        return VMSApplication.instance.getAppContext().getAlertMessageContext();
    }

    /** The screen the activity started last. */
    public static Intent started(Activity activity) {
        settle();
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            last = i;
        }
        if (last == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
        }
        return last;
    }

    /** The direct child of list that shows text somewhere inside it, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Long-presses the row and taps the menu item it opens. */
    public static void menu(View row, int item) {
        row.performLongClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        settle();
    }

    /** Scrolls the list to the row that shows text and taps it. */
    public static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, text)) {
                holder.itemView.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    /** Taps the button of the dialog shown over the activity that shows text. */
    public static void tapInDialog(FragmentActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                View button = find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                while (button != null && !button.hasOnClickListeners() && button.getParent() instanceof View) {
                    button = (View) button.getParent();
                }
                if (button != null) {
                    button.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog shows \"" + text + "\"");
    }

    /** The view inside view that shows text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
