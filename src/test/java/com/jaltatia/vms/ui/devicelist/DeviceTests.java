package com.jaltatia.vms.ui.devicelist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.livedatabus.BusLiveData;
import com.jaltatia.vms.core.livedatabus.TPEventDataBus;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.DeviceAddManager;
import com.jaltatia.vms.ui.main.MainActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the device tests share: a signed-in account, the device list, results, toasts and texts. */
public final class DeviceTests {

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private DeviceTests() {
    }

    public static VMSAppContext app() {
        return VMSApplication.instance.getAppContext();
    }

    /**
     * Signs admin in to the private cloud at a port on 127.0.0.1 (returned, to be closed), then
     * asks for what the sign-in screen asks for: the account, the projects (the first becomes the
     * current one) and the user's menus.
     */
    public static ServerSocket signIn() throws IOException {
        freshProcess();
        ServerSocket cloud = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        app().appSetServerAddress("127.0.0.1", String.valueOf(cloud.getLocalPort()));
        app().getAccountContext().accountReqLogin("admin", "Admin123");
        AppDriver.idle(); // the SDK reaches the server on a thread of its own
        app().setCurrentNetworkType();
        app().setPrivateToken(true);
        app().getAccountContext().reqGetCurrentAccountInfo(true);
        settle();
        app().getDevContext().reqAllProjectRegion("", 1, 0, 1, true, false);
        settle();
        ArrayList<VMSProjectRegion> roots = app().getDevContext().getRootProjectRegionList();
        app().getAccountContext().setCurrentProjectInfo(roots.get(0).getID(), roots.get(0).getPath());
        app().getAccountContext().reqUserMenuList(roots.get(0).getID());
        settle();
        if (!"admin".equals(app().getAccountContext().getCurrentUserName())) {
            throw new AssertionError("sign-in failed");
        }
        return cloud;
    }

    /**
     * The app's process-wide objects outlive a test here (one JVM runs them all); on a phone they
     * start afresh with the process. Screens of earlier tests that still listen on the app's event
     * bus are dropped, and the project and add target chosen before are forgotten.
     */
    @SuppressWarnings("unchecked")
    private static void freshProcess() {
        BusLiveData<VMSAppEvent.AppBroadcastEvent> bus = TPEventDataBus.get().broadCastEventData();
        List<Observer<? super VMSAppEvent.AppBroadcastEvent>> listening = new ArrayList<>();
        for (Map.Entry<Observer<? super VMSAppEvent.AppBroadcastEvent>, ?> entry
                : (Iterable<Map.Entry<Observer<? super VMSAppEvent.AppBroadcastEvent>, ?>>) ReflectionHelpers.getField(bus, "mObservers")) {
            listening.add(entry.getKey());
        }
        for (Observer<? super VMSAppEvent.AppBroadcastEvent> observer : listening) {
            bus.removeObserver(observer);
        }
        PreviewProducer.Companion.getInstance().setProjectID(null);
        PreviewProducer.Companion.getInstance().setRegionID(null);
        DeviceAddManager.Companion.getInstance().setState(AddTargetPlatform.Vms);
    }

    /**
     * Puts the phone on a Wi-Fi network "Office" with address 192.168.1.20, as the add screens
     * need, with its ringer silent (the scan screen then plays no beep) and location allowed (the
     * Wi-Fi guide reads the network's name).
     */
    public static void phoneOnWifi() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress", ReflectionHelpers.ClassParameter.from(
                InetAddress.class, InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 20})));
        shadowOf(info).setSSID("Office");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The main screen on its device list tab, as MainActivity.startDeviceList opens it. */
    public static MainActivity deviceList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB_INDEX, 1);
        return (MainActivity) start(intent);
    }

    /** Runs what the main looper holds now (the stand-in SDK answers there; no background work). */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        STARTED.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Destroys the screens the test started, last first, so their view models stop listening to
     * the app-wide event bus before the next test's app comes up.
     */
    public static void closeScreens() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = STARTED.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        settle();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Focuses the first text field inside the view with this id and puts the text in it. */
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
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text in the dialog shown over the activity. */
    public static void tapInDialog(Activity activity, String text) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View view = findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (view != null) {
                    view.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog shows \"" + text + "\"");
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the activity started last, not started; or null. */
    public static Intent nextIntent(Activity activity) {
        settle();
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    public static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Hands what a finished screen set as its result to the screen that started it for one. */
    public static void deliverResult(Activity caller, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /** Lets the main looper's clock run on (delayed posts, animations). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The text of the last toast the app showed (its own toast view), or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(R.id.dialog_toast_tv);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    /** Texts of the shown text views with this id under the root, in order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
