/*
 * Drives the app's push handling under Robolectric. Each test starts a server through UiTests,
 * signs in on it and builds a PushService, then posts alarm events into the app context and checks
 * where they surface. With the main activity stopped, a known notice becomes a system
 * notification. Its saved tap intent is fed back to the service after the activity is destroyed,
 * which starts the boot screen and then the message tab. With the activity shown, the notice
 * appears only inside a window's view tree. tearDown closes the server that setUp started.
 */
package com.jaltatia.vms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.ui.main.AppBootActivity;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.main.MainActivityBase;
import com.jaltatia.vms.ui.message.UiTests;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * Push notices of alarm messages, as the SDK reports them (broadcast 6 with the notice's id): a
 * shown screen (the mine tab here) takes them as a banner, otherwise PushService posts a notification whose tap opens
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushServiceTest {

    private StandInServer server;
    private Activity main;
    private PushService service;

    @Before
    public void setUp() throws Exception {
        // Sign-in takes the running server, so it has to follow startServer.
        server = UiTests.startServer();
        main = UiTests.signIn(server, 3);
        // The service is created but never started by the system here; the tap test calls
        // onStartCommand on this instance directly, so its tap handling runs in it.
        service = Robolectric.buildService(PushService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void pushWhileAwayIsNotifiedAndItsTapOpensTheApp() throws Exception {
        // The banner test below shows that a resumed activity takes pushes on screen. Pausing and
        // stopping it is what lets this push become a notification.
        UiTests.controller(main).pause().stop();
        // A push for id 99 must post nothing, while id 3 below posts exactly one notification,
        // whose title and text are then asserted.
        push(99);
        assertEquals(0, notifications().size());

        push(3);
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification notice = shown.get(0);
        assertEquals(main.getString(R.string.app_name), shadowOf(notice).getContentTitle().toString());
        assertEquals("Lobby Camera 区域入侵报警", shadowOf(notice).getContentText().toString());

        // the app is gone; the tap starts it, and once signed in again its message tab opens
        UiTests.controller(main).destroy();
        // A PendingIntent fires only when it is sent, so the tap is replayed by reading the intent
        // saved in it and handing that to the service.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        service.onStartCommand(tap, 0, 2);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppBootActivity.class.getName(), opened.getComponent().getClassName());
        // The notice id travels in the push_bean extra as a PushMsgBean. For id 3, mlLogID must
        // come back as 3.
        assertEquals(3, ((PushMsgBean) opened.getSerializableExtra("push_bean")).mlLogID);
        // Both storage permissions are granted before the boot screen starts, and the path
        // asserted below runs with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity boot = UiTests.start(opened);
        AppDriver.tapText(boot, boot.getString(R.string.account_protocol_agree));
        UiTests.settle();
        Intent messages = shadowOf(boot).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), messages.getComponent().getClassName());
        // The main screen must be asked for tab 2 with the from-push flag set. The defaults -1 and
        // false make both checks fail if either extra is missing.
        assertEquals(2, messages.getIntExtra(MainActivityBase.EXTRA_TAB_INDEX, -1));
        assertTrue(messages.getBooleanExtra(MainActivityBase.EXTRA_FROM_PUSH, false));
    }

    @Test
    public void pushWhileTheAppIsShownIsABannerOnTheScreen() throws Exception {
        // The main activity is still resumed from setUp, so this push must not reach the
        // notification list.
        push(1);
        assertEquals(0, notifications().size());
        boolean shown = false;
        // The banner is searched for in every open window's root view, and any one match is
        // enough, since it need not sit in the activity's own content view.
        for (View window : windows()) {
            shown |= UiTests.shows(window, "Entrance Camera 移动侦测报警");
        }
        assertTrue(shown);
    }

    /**
     * Posts event 6 with the id passed both as the int argument and as the long, then settles so
     * the handlers run before the caller asserts. The cast keeps only the low 32 bits for ids
     * beyond the int range.
     */
    private static void push(long noticeId) {
        VMSApplication.instance.getAppContext().postAppBroadcastEvent(0, 6, (int) noticeId, noticeId, null);
        UiTests.settle();
    }

    /** The root views of every window the app has open. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // WindowManagerGlobal is hidden from the SDK, so it is reached by reflection. getInstance
        // gives the process-wide object, and its private mViews list holds each window's root
        // view.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // The list is copied, so windows opened or closed later cannot change what the caller
        // iterates.
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads every notification that Robolectric's NotificationManager shadow recorded for the
        // app.
        return shadowOf(manager).getAllNotifications();
    }
}
