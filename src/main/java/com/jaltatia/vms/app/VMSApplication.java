package com.jaltatia.vms.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.jaltatia.foundation.Logger;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.service.AppUpgradeDownloader;
import com.jaltatia.vms.service.PushMsgDispatcher;
import com.jaltatia.vms.service.PushService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedList;

import d.d.share.ShareManager;

/**
 * The application. It publishes itself in instance first and only then builds the one
 * VMSAppContext, because that context reads instance while its fields are initialised. It also
 * keeps the started activities (top activity, whether any is alive), the push dispatcher and the
 * upgrade download controller, and whether the push service runs.
 */
public class VMSApplication extends Application {

    private static final String TAG = "VMSApplication";

    /**
     * Set at the start of onCreate, before anything else reads it.
     */
    public static VMSApplication instance;

    /**
     * Alarm messages of one device for the private cloud. MessageListOfDeviceActivity fills it and
     * passes an index into it to MessageDetailActivity, which reads the same list.
     */
    public static ArrayList<AlertMessageBean> sAlertMessageList;

    /**
     * The public cloud counterpart of sAlertMessageList.
     */
    public static ArrayList<AlertMessagePBBean> sPBMessageList;

    /**
     * Serif ("Song") face of the time stamp drawn over album videos.
     */
    public static Typeface osdSongTypeface;

    private VMSAppContext appContext;

    private final PushMsgDispatcher pushManager = new PushMsgDispatcher();

    private AppUpgradeDownloader serviceController;

    private IWXAPI wxApi;

    /**
     * Created activities, oldest first; the last one is the top activity.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();

    /**
     * True while PushService runs: it marks itself in onCreate and unmarks in onDestroy.
     */
    private boolean inForeground;

    private boolean appTrackingStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        osdSongTypeface = Typeface.SERIF;
        registerActivityLifecycleCallbacks(activityTracker);
        appContext = new VMSAppContext();
    }

    public VMSAppContext getAppContext() {
        return appContext;
    }

    public PushMsgDispatcher getPushManager() {
        return pushManager;
    }

    /**
     * The upgrade download controller. Built on first use, when it also binds DownloadService, so
     * the service connection is in place before the about page starts a download.
     */
    public AppUpgradeDownloader getServiceController() {
        if (serviceController == null) {
            serviceController = new AppUpgradeDownloader(this);
            serviceController.bindDownloadService();
        }
        return serviceController;
    }

    /**
     * WeChat API, used to ask whether WeChat is installed. No app id is registered with it.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, null);
        }
        return wxApi;
    }

    /**
     * Starts the share and statistics SDK. AppBootActivity calls this only once the user has
     * accepted the agreement, so nothing of it runs before consent. Later calls do nothing.
     */
    public void initAppTracking() {
        if (appTrackingStarted) {
            return;
        }
        appTrackingStarted = true;
        // The product's own SDK key is not part of the sources, so the package name stands in.
        ShareManager.getInstance().init(this, getPackageName(), "vms");
    }

    public void startPushService() {
        Logger.info(TAG, "startPushService");
        startService(new Intent(this, PushService.class));
    }

    public void stopPushService() {
        Logger.info(TAG, "stopPushService");
        stopService(new Intent(this, PushService.class));
    }

    public void markForeground() {
        inForeground = true;
    }

    public void unmarkForeground() {
        inForeground = false;
    }

    /**
     * Whether the push service is running (it runs as a foreground service).
     */
    public boolean isInForeground() {
        return inForeground;
    }

    public boolean hasActivities() {
        return !activities.isEmpty();
    }

    /**
     * The most recently created activity that is not destroyed yet, or null when none is alive.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.getLast();
    }

    private final ActivityLifecycleCallbacks activityTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.remove(activity);
            activities.addLast(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A resumed activity is on top, e.g. one brought back by FLAG_ACTIVITY_CLEAR_TOP.
            activities.remove(activity);
            activities.addLast(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };
}
