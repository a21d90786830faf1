package com.jaltatia.vms.ui.nbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.device.helper.NbsNetworkManage;
import app.device.helper.NetworkSpeakerCache;
import app.device.helper.PagerDeviceCache;
import app.device.helper.ProjectSelection;
import app.manage.task.MultiRealTimeTaskManager;
import app.manage.task.SingleRealTimeTaskManage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.ui.main.NBSMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

import sun.misc.Unsafe;

/** What the NBS tests share: signing in as nbsadmin with a project chosen, taps, results, toasts. */
public final class NbsTests {

    private NbsTests() {
    }

    /**
     * A stand-in server this JVM trusts. The app's process-wide singletons start afresh, as in a
     * new process (the tests share one JVM).
     */
    public static StandInServer server() throws Exception {
        NetworkSpeakerCache.Companion.reset();
        PagerDeviceCache.Companion.reset();
        SingleRealTimeTaskManage.Companion.reset();
        MultiRealTimeTaskManager.Companion.reset();
        NbsNetworkManage.INSTANCE.clearSessionId();
        freshNbsUtils();
        StandInServer server = StandInServer.start(0, null);
        server.trustInThisJvm();
        return server;
    }

    /**
     * NbsUtils keeps the app context of the process in a final static and its open dialogs in
     * statics: put this test's application context there and forget the dialogs.
     */
    private static void freshNbsUtils() throws Exception {
        Class<?> utils = Class.forName("app.device.helper.NbsUtils");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field context = utils.getDeclaredField("appContext");
        unsafe.putObject(unsafe.staticFieldBase(context), unsafe.staticFieldOffset(context),
                VMSApplication.instance.getAppContext());
        for (String name : new String[] {"editNameDialog", "confirmDialog"}) {
            Field dialog = utils.getDeclaredField(name);
            dialog.setAccessible(true);
            dialog.set(null, null);
        }
    }

    /** Signs in as nbsadmin, who chose Head Office (project 1) on an earlier visit. */
    public static NBSMainActivity signIn(StandInServer server) throws Exception {
        ProjectSelection.INSTANCE.saveProjectId("1");
        ProjectSelection.INSTANCE.saveProjectName("Head Office");
        return (NBSMainActivity) AppDriver.signIn(server.host(), server.port(), "nbsadmin", "Nbs12345");
    }

    /** Signs in as nbsadmin for the first time and picks the project on the selector the device tab opens. */
    public static NBSMainActivity signIn(StandInServer server, String project) throws Exception {
        NBSMainActivity main = (NBSMainActivity) AppDriver.signIn(server.host(), server.port(), "nbsadmin", "Nbs12345");
        Activity select = AppDriver.next(main);
        tap(select, project);
        finishInto(main, select);
        return main;
    }

    /**
     * Opens the broadcast screen as a person does: the broadcast tab's button, the speakers chosen
     * on the selection screen, then Start.
     */
    public static Activity openSpeak(NBSMainActivity main, String... speakers) throws Exception {
        AppDriver.tap(main, R.id.nbs_main_activity_tab_broadcast_layout);
        AppDriver.tap(main, R.id.btn_select_speak_device);
        Activity config = AppDriver.next(main);
        for (String speaker : speakers) {
            tap(config, speaker);
        }
        AppDriver.tap(config, R.id.tv_nbs_enter_speak_with_device);
        return AppDriver.next(config);
    }

    /** The server's real-time task of the signed-in user (nbsadmin, user 2), or null. */
    public static JsonObject appTask(StandInServer server) {
        for (JsonElement e : JsonParser.parseString(server.stateJson()).getAsJsonObject().getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("createUserId").getAsInt() == 2 && task.get("taskType").getAsInt() == 1) {
                return task;
            }
        }
        return null;
    }

    /**
     * Hands the result the finished screen set back to the screen that started it, which comes to
     * the front again as on a device (paused while the other screen showed, then resumed).
     */
    public static void finishInto(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // what Robolectric's ActivityController does for pause() and resume()
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performPause");
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "result"));
        AppDriver.idle();
    }

    /** Taps where this text shows (the row or button holding it), in the newest dialog first, then on the screen. */
    public static void tap(Activity activity, String text) {
        View view = null;
        for (View root : roots(activity)) {
            view = view != null ? view : find(root, text);
        }
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
    }

    /** Long-presses where this text shows (the row holding it). */
    public static void longPress(Activity activity, String text) {
        View view = null;
        for (View root : roots(activity)) {
            view = view != null ? view : find(root, text);
        }
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to long-press at \"" + text + "\"");
        }
        view.performLongClick();
        AppDriver.idle();
    }

    /** Taps the view with this id in the row (or group) that shows this text. */
    public static void tapIn(Activity activity, String text, int id) {
        View view = null;
        for (View root : roots(activity)) {
            view = view != null ? view : find(root, text);
        }
        while (view != null && view.findViewById(id) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing with that id beside \"" + text + "\"");
        }
        view.findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Slides a seek bar (a touch down and up) to this fraction of its width. */
    public static void slide(View bar, float fraction) {
        float x = bar.getWidth() * fraction;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        AppDriver.idle();
    }

    /** True while some window of the screen shows this text. */
    public static boolean shows(Activity activity, String text) {
        for (View root : roots(activity)) {
            if (find(root, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The showing dialogs (dialog fragments', then plain ones newest first), then the screen. */
    static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    roots.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                roots.add(shown.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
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

    /** The device as the server holds it now. */
    public static JsonObject device(StandInServer server, long devId) {
        for (JsonElement e : JsonParser.parseString(server.stateJson()).getAsJsonObject().getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("devId").getAsLong() == devId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + devId + " on the server");
    }

    /** The text of the last toast the app showed (its own toast view or a plain one). */
    public static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(R.id.dialog_toast_tv);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }
}
