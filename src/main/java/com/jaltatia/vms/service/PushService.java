/*
 * A sticky foreground service that turns push events from the app context into notifications and
 * sends notification clicks back into the app. onCreate registers two event listeners, and
 * onDestroy removes them. onStartCommand either restarts the app context after a system restart,
 * or handles a click from its own PendingIntent. Either way it then re-enters the foreground with
 * a minimal notification. Push events are first offered to PushMsgDispatcher, and only unclaimed
 * ones become notifications whose clicks return to this service.
 */
package com.jaltatia.vms.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.main.AppBootActivity;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.Logger;

public class PushService extends Service {
    public PushService() {
    }


    /**
     * Each notification gets a fresh request code so its PendingIntent is not merged with an
     * earlier one. With FLAG_UPDATE_CURRENT, a repeated code would overwrite the earlier
     * notification's extras.
     */
    private int requestCodeCounter = 0;

    private int nextRequestCode() {
        // Wraps from Integer.MAX_VALUE back to 0 instead of overflowing; the first code returned
        // is 1.
        if (requestCodeCounter == Integer.MAX_VALUE) {
            requestCodeCounter = 0;
        }
        else {
            requestCodeCounter++;
        }
        return requestCodeCounter;
    }

    private int notificationIdCounter = 0;

    /**
     * Uses the same wrapping scheme as nextRequestCode. Each new id keeps a notification from
     * replacing the previous one.
     */
    private int nextNotificationId() {
        if (notificationIdCounter == Integer.MAX_VALUE) {
            notificationIdCounter = 0;
        }
        else {
            notificationIdCounter++;
        }
        return notificationIdCounter;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so clients can reach this service only by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Marked here and unmarked in onDestroy, so the two calls stay paired with the service's
        // lifetime.
        VMSApplication.instance.markForeground();
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(appEventListener);
        appContext.registerEventListener(broadcastEventListener);


        String TAG = "TAG_PushService";
        Logger.debug(TAG, "Push Service onCreate() is called !\n");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);

        String TAG = "TAG_PushService";
        Logger.info(TAG, "Push Service onDestroy() is called !\n");

        appContext.unregisterEventListener(appEventListener);
        appContext.unregisterEventListener(broadcastEventListener);
        VMSApplication.instance.unmarkForeground();

    }

    private VMSAppContext appContext;
    private int appRequestId;

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        String TAG = "TAG_PushService";

        // A START_STICKY service gets a null intent when the system recreates it after killing its
        // process.
        if (intent == null) {
            Logger.debug(TAG, "Push service Restart by system !");

            //如果app 已有activity作为foreground, 则Service不用重新启动AppContext
            if (VMSApplication.instance.hasActivities()) {

                Logger.info(TAG, "App is alive, do not start appContext");

            } else {

                //重新启动AppContext
                appRequestId = appContext.appReqStart();
                // A negative id means the start request was refused. Otherwise the result arrives
                // later as an AppEvent whose id equals appRequestId.
                if (appRequestId < 0) {
                    //start request failed, quit service
                    stopSelf();
                }
            }


        } else {

            Logger.info(TAG, "Push service started by App !");

            // Only intents built by showNotification carry this flag; push_bean holds the message
            // that was clicked.
            if (intent.getBooleanExtra("notification", false)) {
                PushMsgBean pushMsg = (PushMsgBean) intent.getSerializableExtra("push_bean");
                Logger.info(TAG, "Notification is clicked : " + pushMsg.mstrPushMsg);
                if (VmsUtils.isAppInForeground(this, "com.jaltatia.vms")) {
                    //在foreground 则让Activity处理事件
                    VMSApplication.instance.getPushManager().handlePushClick(pushMsg);
                } else {

                    // Otherwise the app is launched through its boot activity, like a launcher
                    // tap, with the message attached.
                    Intent i = new Intent(getApplicationContext(), AppBootActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("push_bean", pushMsg);
                    startActivity(i);
                }
            }
        }
        // On Android 8.0 and later the channel must exist before a notification uses it.
        // startForeground is repeated on every start, including restarts.
        createMessageChannel((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        startForeground(100, new NotificationCompat.Builder(getApplicationContext(), "message")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build());
        // Asks the system to recreate the service after it is killed, which leads to the
        // null-intent branch above.
        return START_STICKY;
    }


    private VMSAppEvent.AppEventHandler appEventListener = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            String TAG = "TAG_PushService";

            // Only the reply to this service's own start request is acted on. param0 of 0 is
            // logged as success; any other value stops the service.
            if (appRequestId == event.id) {
                if (event.param0 == 0) {
                    Logger.debug(TAG, "start app context ok");
                } else {
                    Logger.debug(TAG, "start app context failed");
                    stopSelf();
                }
            }
        }
    };


    private VMSAppEvent.AppBroadcastEventHandler broadcastEventListener = new VMSAppEvent.AppBroadcastEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppBroadcastEvent event) {
            int eventType = event.param0;

            String TAG = "TAG_PushService";
            switch (eventType) {
                // Types 6 and 12 are handled the same way; lparam is the id used to look up the
                // message.
                case 6:
                case 12: {
                    Logger.debug(TAG, "Push Service received Push Event, pushID = " + event.param1);
                    PushMsgBean pushBean = appContext.getAlertPushContext().getPushMsgById(event.lparam);
                    if (pushBean == null) {
                        Logger.debug(TAG, "get push event failed!");
                        return;
                    }
                    Logger.debug(TAG, " Push Service received Push Notice !");

                    // General service messages are dropped before reaching any handler or a
                    // notification.
                    if (pushBean.isGeneralServiceMessage()) {
                        Logger.debug(TAG, " Push Service received [## GeneralServiceMessage] Notice, just return !");
                        return;
                    }

                    PushMsgDispatcher pushMgr = VMSApplication.instance.getPushManager();
                    // A handler that claims the message prevents the notification.
                    if (pushMgr.handlePushMsg(pushBean)) {
                        Logger.info(TAG, " Push Message is handled by Activity !\n");
                    } else {

                        Logger.info(TAG, "push event is handled by Service !\n");
                        showNotification(pushBean);
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        }
    };


    /**
     * Creating a channel with an existing id is allowed, so calling this before every notification
     * is harmless. Below Android 8.0 no channel is needed.
     */
    private void createMessageChannel(NotificationManager manager) {
        String name = getApplicationContext().getString(R.string.vms_app_push_channel_name);
        // Oreo 特性
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "message";
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
    }

    private void showNotification(PushMsgBean pushMsg) {

        int requestCode = nextRequestCode();

        //init notification manager
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createMessageChannel(manager);

        // The click intent targets this service, not an activity, so onStartCommand can check
        // whether the app is in the foreground before handling the click.
        Intent intent = new Intent(getApplicationContext(), PushService.class);
        intent.putExtra("notification", true);
        intent.putExtra("push_bean", pushMsg);

        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(getString(R.string.app_name));
        style.bigText(pushMsg.mstrPushMsg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "message");
        builder.setStyle(style);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(pushMsg.mstrPushMsg);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setDefaults(1);
        builder.setPriority(1);

        Notification notification = builder.build();


        // Each call uses a new id, so notifications stack instead of replacing one another.
        manager.notify(nextNotificationId(), notification);

    }
}
