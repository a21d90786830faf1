package com.jaltatia.vms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Goes from the launcher through agree, private cloud and the sign-in screen; returns the screen signed in to. */
    public static Activity signIn(String host, int port, String user, String password) throws Exception {
        Activity boot = launch(host, port);
        tapText(boot, boot.getString(R.string.account_protocol_agree));
        Activity service = next(boot);
        tap(service, R.id.select_private_cloud_service_layout);
        Activity signIn = next(service);
        type(signIn, R.id.account_login_id_autotv, user);
        type(signIn, R.id.private_cloud_pwd_et, password);
        tap(signIn, R.id.private_cloud_login_btn);
        return next(signIn);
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
        view.performClick();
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
