package com.jaltatia.vms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a person would: starts screens, agrees, types, taps, and draws what shows. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Puts the server into the app's server setting and starts the manifest's launcher activity. */
    public static Activity launch(String host, int port) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        VMSApplication.instance.getAppContext().appSetServerAddress(host, String.valueOf(port));
        // A launch is a new process: the process-wide preview producer starts empty (request ids
        // of an earlier test would cancel this run's requests).
        PreviewProducer.getInstance().setLastReqID(0);
        PreviewProducer.getInstance().setLastReqNodeID(0);
        PreviewProducer.getInstance().setStartPreview(false);
        PreviewProducer.getInstance().setDeviceIDs(null);
        bindDownloadService();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Android binds the app's own DownloadService when asked; Robolectric hands out the binder given here. */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(new Intent(app, DownloadService.class)));
    }

    /**
     * Goes from the launcher through agree, private cloud and the sign-in screen; returns the screen
     * signed in to. Each step waits only until the screen it leads to is asked for.
     */
    public static Activity signIn(String host, int port, String user, String password) throws Exception {
        Activity boot = launch(host, port);
        textView(boot, boot.getString(R.string.account_protocol_agree)).performClick();
        Activity service = awaitNext(boot);
        service.findViewById(R.id.select_private_cloud_service_layout).performClick();
        Activity signIn = awaitNext(service);
        firstEditText(signIn.findViewById(R.id.account_login_id_autotv)).setText(user);
        firstEditText(signIn.findViewById(R.id.private_cloud_pwd_et)).setText(password);
        signIn.findViewById(R.id.private_cloud_login_btn).performClick();
        Activity main = awaitNext(signIn);
        idle();
        return main;
    }

    /** As signIn, through the public cloud (its row found by its label) and its sign-in screen. */
    public static Activity signInPublic(String host, int port, String user, String password) throws Exception {
        Activity boot = launch(host, port);
        tapText(boot, boot.getString(R.string.account_protocol_agree));
        Activity service = next(boot);
        tapRow(service, service.getString(R.string.account_public_cloud));
        Activity signIn = next(service);
        type(signIn, R.id.public_cloud_login_username_edit, user);
        type(signIn, R.id.public_cloud_login_password_edit, password);
        tap(signIn, R.id.private_cloud_login_btn);
        return next(signIn);
    }

    /** Runs the main looper until the activity asks for another screen (at most 5 s), and starts it. */
    private static Activity awaitNext(Activity activity) throws Exception {
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent intent = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            intent = i;
        }
        if (intent == null) {
            return null;
        }
        Activity next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    public static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity asked for last, started; or null. */
    public static Activity next(Activity activity) throws Exception {
        idle();
        Intent intent = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            intent = i;
        }
        return intent == null ? null : start(intent);
    }

    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing this text, on the screen or in a dialog over it. */
    public static void tapText(Activity activity, String text) {
        textView(activity, text).performClick();
        idle();
    }

    private static View textView(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null && activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    view = findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                }
                if (view != null) {
                    break;
                }
            }
        }
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** The list row (the nearest ancestor with a click listener) of the view showing this text. */
    public static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    public static View row(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no row shows \"" + text + "\"");
        }
        return view;
    }

    /** Taps the list row of the view showing this text. */
    public static void tapRow(Activity activity, String text) {
        row(activity, text).performClick();
        idle();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types into the first text field inside the view with this id. */
    public static void type(Activity activity, int id, String text) {
        EditText edit = firstEditText(activity.findViewById(id));
        edit.requestFocus();
        edit.setText(text);
        idle();
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + out.getPath());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
