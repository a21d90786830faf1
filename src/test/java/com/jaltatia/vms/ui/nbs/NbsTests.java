package com.jaltatia.vms.ui.nbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.ui.main.NBSMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

import sun.misc.Unsafe;

/** What the NBS tests share: signing in as nbsadmin, taps, dialogs, results, toasts, server state. */
public final class NbsTests {

    private NbsTests() {
    }

    /** A stand-in server this JVM trusts; the app's process-wide state starts afresh, as in a new process. */
    public static StandInServer server() throws Exception {
        NetworkSpeakerCache.Companion.reset();
        PagerDeviceCache.Companion.reset();
        SingleRealTimeTaskManage.Companion.reset();
        MultiRealTimeTaskManager.Companion.reset();
        NbsNetworkManage.INSTANCE.clearSessionId();
        // NbsUtils keeps the process's app context in a final static and its open dialogs in statics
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
        StandInServer server = StandInServer.start(0, null);
        server.trustInThisJvm();
        return server;
    }

    /** Signs in as nbsadmin, who chose Head Office (project 1) on an earlier visit. */
    public static NBSMainActivity signIn(StandInServer server) throws Exception {
        ProjectSelection.INSTANCE.saveProjectId("1");
        ProjectSelection.INSTANCE.saveProjectName("Head Office");
        return (NBSMainActivity) AppDriver.signIn(server.host(), server.port(), "nbsadmin", "Nbs12345");
    }

    /** Opens a device list from its card on the device tab. */
    public static Activity list(NBSMainActivity main, int card) throws Exception {
        AppDriver.tap(main, card);
        return AppDriver.next(main);
    }

    /** The broadcast tab's button, the speakers chosen on the selection screen, then Start. */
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

    /**
     * Hands the result of the finished screen to the one that started it, which comes to the front
     * again as on a device: paused while the other showed, then resumed (as ActivityController does).
     */
    public static void finishInto(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performPause");
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "result"));
        AppDriver.idle();
    }

    /** The view showing this text, in the showing popup and dialogs first, then on the screen; or null. */
    public static View at(Activity activity, String text) {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (d != null && d.isShowing()) {
                    roots.add(d.getWindow().getDecorView());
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
        for (View root : roots) {
            View found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        return at(activity, text) != null;
    }

    /** Taps where this text shows (the row or button holding it). */
    public static void tap(Activity activity, String text) {
        View view = at(activity, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap at \"" + text + "\"");
        }
        view.performClick();
        AppDriver.idle();
    }

    /** Long-presses the row showing this text. */
    public static void longPress(Activity activity, String text) {
        View view = at(activity, text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        AppDriver.idle();
    }

    /** The view with this id in the row that shows this text. */
    public static View in(Activity activity, String text, int id) {
        View view = at(activity, text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** Taps the view with this id in the row that shows this text. */
    public static void tapIn(Activity activity, String text, int id) {
        in(activity, text, id).performClick();
        AppDriver.idle();
    }

    /** Taps the item of the popup menu last shown. */
    public static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Types the name into the rename dialog showing and confirms. */
    public static void rename(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TPCommonEditTextCombine) dialog.findViewById(R.id.edit_name)).getClearEditText().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** The switch of a setting row. */
    public static Switch switchOf(View row) {
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof Switch) {
                return (Switch) ((ViewGroup) row).getChildAt(i);
            }
        }
        throw new AssertionError("no switch");
    }

    /** Slides a seek bar (a touch down and up) to this fraction of its width. */
    public static void slide(View bar, float fraction) {
        float x = bar.getWidth() * fraction;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        AppDriver.idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The device as the server holds it now. */
    public static JsonObject device(StandInServer server, long devId) {
        for (JsonElement e : JsonParser.parseString(server.stateJson()).getAsJsonObject().getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("devId").getAsLong() == devId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + devId);
    }

    /** The server's real-time task of nbsadmin (user 2), or null. */
    public static JsonObject appTask(StandInServer server) {
        for (JsonElement e : JsonParser.parseString(server.stateJson()).getAsJsonObject().getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("createUserId").getAsInt() == 2 && task.get("taskType").getAsInt() == 1) {
                return task;
            }
        }
        return null;
    }

    /** The text of the last toast (the app's own toast view or a plain one). */
    public static String lastToast() {
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(R.id.dialog_toast_tv);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }
}
