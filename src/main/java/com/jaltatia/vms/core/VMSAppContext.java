/*
 * Wraps a native media and device-management engine behind one Java object. Creating an instance
 * loads the JNI libraries, calls appInitNative with app directories and version data, and keeps
 * the returned handle in mNativePointer. Nearly every public method forwards its arguments plus
 * that handle to a private native method and returns the native result unchanged; a few add local
 * steps such as a Wi-Fi address check or a boolean-to-int conversion. The account, device-list,
 * album, alert-message and alert-push contexts are built from the same handle, so they all act on
 * one native instance. Events travel the other way: the post...Event methods wrap a handler id,
 * message type, argument, error code and payload into event objects and publish them on a private
 * greenrobot EventBus, and some also on TPEventDataBus.
 */
package com.jaltatia.vms.core;

import android.Manifest;
import android.text.TextUtils;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.bean.ActivateStatusInfo;
import com.jaltatia.vms.bean.CPEWifiScanResult;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.bean.DeviceAccessServerConfig;
import com.jaltatia.vms.bean.DeviceBeanForOnboarding;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.DevicePtzConfig;
import com.jaltatia.vms.bean.NBSHistory;
import com.jaltatia.vms.bean.ParamBean;
import com.jaltatia.vms.bean.PlaybackSearchVideoItemInfo;
import com.jaltatia.vms.bean.PtzZoomMultipleBean;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSAppVersionInfo;
import com.jaltatia.vms.bean.VMSPathTourInfo;
import com.jaltatia.vms.bean.VMSServerVersionInfo;
import com.jaltatia.vms.core.livedatabus.TPEventDataBus;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.network.TokenManager;

import utils.CacheDirUtils;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

import app.device.helper.NbsNetworkManage;
import app.device.helper.NetworkSpeakerCache;
import app.device.helper.PagerDeviceCache;
import app.device.helper.ProjectSelection;

import app.manage.task.TaskManagerFactoryKt;

import de.greenrobot.event.EventBus;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Field initializers run in textual order before the constructor body. That puts mNativePointer in
 * place before the five context objects that take it, and before setAppClientInfo passes it to
 * native code. Moving a context field above mNativePointer would hand that context 0 instead of
 * the handle.
 */
public class VMSAppContext {

    /**
     * Log tag shared by every Logger.debug call in this class.
     */
    private static final String TAG = "VMSAppContext";

    static {
        // The libraries load in this order so that each one is present before those listed after
        // it. The JNI bridge library comes last. Java runs this static block before the first
        // instance exists, so appInitNative in the field initializer can already bind.
        System.loadLibrary("c++_shared");
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("TPMediaKit");
        System.loadLibrary("VMSAppContextJNI");
    }

    public int mLoadSessionId;

    /**
     * Evaluated when an instance is created and reads VMSApplication.instance, so the application
     * object must already exist. The files directory is passed as both the files and config
     * arguments, the album path is that directory plus /DCIM/VMS, and the cache path is the app
     * cache directory plus /filecache. The returned long is the handle every wrapper below passes
     * back to native code.
     */
    protected long mNativePointer = appInitNative(
            VMSApplication.instance.getFilesDir().getAbsolutePath(),
            VMSApplication.instance.getFilesDir().getAbsolutePath(),
            VMSApplication.instance.getFilesDir().getAbsolutePath() + "/DCIM/VMS",
            CacheDirUtils.getCacheDirectory(VMSApplication.instance).getAbsolutePath() + "/filecache",
            DisplayUtils.getVersionName(VMSApplication.instance),
            DisplayUtils.getVersionCode(VMSApplication.instance),
            DisplayUtils.isDebuggable(VMSApplication.instance)
    );

    /**
     * A private bus rather than EventBus.getDefault(). Only listeners registered through
     * registerEventListener or registerStickyEventListener on this instance receive the events
     * posted here.
     */
    private EventBus mEventBus = new EventBus();

    /**
     * Filled lazily by getPreviewWindowController and getPlaybackWindowController. Null means no
     * controller has been obtained yet, or the native side returned 0 on the last attempt.
     */
    private WindowController mWindowControllerPreview = null;
    private WindowController mWindowControllerPlayback = null;

    /**
     * Built from the same native handle as this object, so account state and the wrappers here
     * share one native instance. isPublicCloudLogin and clearNBSSubSystemInfo reach it through
     * getAccountContext.
     */
    private VMSAccountContext mAccountContext = new VMSAccountContext(mNativePointer);

    private VMSDeviceListContext mDeviceListContext = new VMSDeviceListContext(mNativePointer);

    private VMSAlbumContext mAlbumContext = new VMSAlbumContext(mNativePointer);
    private VMSAlertMessageContext mAlertMessageContext = new VMSAlertMessageContext(mNativePointer);
    private VMSAlertPushContext mVMSAlertPushContext = new VMSAlertPushContext(mNativePointer);

    /**
     * Field initializers have already run when this body starts, so setAppClientInfo can use
     * mNativePointer; its int result is not kept.
     */
    public VMSAppContext() {
        setAppClientInfo();
        // Replaces the default 0 with Integer.MIN_VALUE. Until another value is assigned, only an
        // app event whose handler id equals Integer.MIN_VALUE would be posted sticky.
        mCheckNewestAppVersionID = Integer.MIN_VALUE;
    }

    /**
     * Chooses the address source by login state: when logged in it asks DisplayUtils for the
     * general device IP, otherwise only for the Wi-Fi IP. devReqDiscover treats a null result as
     * no local address and returns -15 without calling native code.
     */
    private String getIpAddress() {
        if (appIsLogin()) {
            return DisplayUtils.getIpAddress(VMSApplication.instance);
        } else {
            return DisplayUtils.getWifiIpAddress(VMSApplication.instance);
        }
    }

    /*~
     * app general
     */
    public boolean appIsStarted() {
        return appIsStartedNative(this.mNativePointer);
    }
    public boolean appIsLogin() {
        return appIsLoginNative(this.mNativePointer);
    }
    /**
     * Start and stop return the native result code unchanged and change no Java-side field.
     */
    public int appReqStart() {
        return appReqStartNative(this.mNativePointer);
    }
    public int appReqStop() {
        return appReqStopNative(this.mNativePointer);
    }
    public void appRelease() {
        // Only the native side is released here; this class keeps no Java flag recording the
        // release.
        appReleaseNative(this.mNativePointer);
    }
    public void setCurrentNetworkType() {
        // Reduces the network name to two codes before passing it down. For a name containing 4G
        // the native side gets type 3 and subtype 13; for one containing wifi it gets type 2 and
        // subtype 10. The APN string goes along unchanged.
        String currentNetwork = DisplayUtils.getNetworkTypeName(VMSApplication.instance, false);
        setNetworkTypeNative(this.mNativePointer,
                getNetworkTypeByName(currentNetwork),
                getNetworkSubTypeByName(currentNetwork),
                DisplayUtils.getApn(VMSApplication.instance));
    }

    public void appConnectivityChanged() {
        appConnectivityChangedNative(this.mNativePointer);
    }
    public boolean checkClientPermissions() {
        return checkClientPermissionsNative(this.mNativePointer);
    }

    public int getValidPreviewWindowconfigCount() {
        return getValidPreviewWindowconfigCountNative(this.mNativePointer);
    }

    public String getErrorMessage(int errorCode) {
        return getErrorMessageNative(this.mNativePointer, errorCode);
    }

    public String getModuleVersion(String module) {
        return getModuleVersionNative(this.mNativePointer, module);
    }

    /*~
     * app context
     */
    public VMSAccountContext getAccountContext() {
        // The context getters return the instances created during field initialization, and no
        // method in this class reassigns those fields, so each getter returns the same object for
        // the life of this instance.
        return this.mAccountContext;
    }

    public VMSDeviceListContext getDevContext() {
        return this.mDeviceListContext;
    }

    public VMSAlbumContext getAlbumContext() {
        return this.mAlbumContext;
    }

    public VMSAlertMessageContext getAlertMessageContext() {
        return this.mAlertMessageContext;
    }

    public VMSAlertPushContext getAlertPushContext() {
        return this.mVMSAlertPushContext;
    }

    /*~
     * event
     */
    public void postEvent(Object event) {
        // Posts only to this instance's private bus. A listener registered on another bus, or on
        // EventBus.getDefault(), will not see the event.
        this.mEventBus.post(event);
    }

    public void registerEventListener(Object listener) {
        // greenrobot EventBus rejects a second registration of the same object with an exception.
        // Listeners must be unregistered with the same reference, or the bus keeps holding them.
        this.mEventBus.register(listener);
    }

    public void unregisterEventListener(Object listener) {
        this.mEventBus.unregister(listener);
    }

    public void registerStickyEventListener(Object listener) {
        // Besides registering, greenrobot EventBus immediately delivers the most recent sticky
        // event of each subscribed type. This is how a listener that registers late still receives
        // the AppEvent that postAppEvent sent with postSticky.
        this.mEventBus.registerSticky(listener);
    }

    /**
     * Handler id whose app events are kept as sticky events. The constructor sets it to
     * Integer.MIN_VALUE, and because the field is public it can be reassigned from outside this
     * class.
     */
    public int mCheckNewestAppVersionID;

    /**
     * Wraps the raw fields in an AppEvent and publishes it twice: once on the private EventBus,
     * and once on TPEventDataBus keyed by handlerId. Subscribers of either bus see it.
     */
    public void postAppEvent(int handlerId, int msgType, int arg, long errorCode, byte[] data) {
        VMSAppEvent.AppEvent event = new VMSAppEvent.AppEvent(handlerId, msgType, arg, errorCode, data);
        Logger.debug(TAG, "Android postAppEvent = " + event.toString());
        // The event whose handler id matches mCheckNewestAppVersionID is posted sticky; all other
        // app events are posted plainly.
        if (handlerId == mCheckNewestAppVersionID) {
            // postSticky also stores this event as the latest sticky AppEvent, replacing any
            // earlier one. A later plain post of another AppEvent does not replace it, so
            // registerStickyEventListener still hands over this one.
            mEventBus.postSticky(event);
        } else {
            mEventBus.post(event);
        }

        // Runs after the EventBus post, whichever branch was taken, so TPEventDataBus subscribers
        // receive every app event, sticky or not.
        TPEventDataBus.get().postAppEvent(handlerId, event);
    }

    /**
     * Broadcast events go to both buses like app events but are never sticky. TPEventDataBus
     * receives them through postBroadCast, which takes only the event and no separate handler-id
     * key.
     */
    public void postAppBroadcastEvent(int handlerId, int msgType, int arg, long errorCode, byte[] data) {
        VMSAppEvent.AppBroadcastEvent event = new VMSAppEvent.AppBroadcastEvent(handlerId, msgType, arg, errorCode, data);
        Logger.debug(TAG, "Android postAppBroadcastEvent = " + event.toString());
        mEventBus.post(event);
        TPEventDataBus.get().postBroadCast(event);
    }

    /**
     * Comm events reach only the private EventBus; TPEventDataBus subscribers never see them.
     */
    public void postCommEvent(int handlerId, int msgType, int arg, long errorCode, byte[] data) {
        VMSAppEvent.CommEvent event = new VMSAppEvent.CommEvent(handlerId, msgType, arg, errorCode, data);
        Logger.debug(TAG, "Android postCommEvent = " + event.toString());
        mEventBus.post(event);
    }

    /**
     * Same shape as postCommEvent but wrapped as an AlbumEvent, so subscribers tell the two apart
     * by event class. It too goes only to the private bus.
     */
    public void postAlbumEvent(int handlerId, int msgType, int arg, long errorCode, byte[] data) {
        VMSAppEvent.AlbumEvent event = new VMSAppEvent.AlbumEvent(handlerId, msgType, arg, errorCode, data);
        Logger.debug(TAG, "Android postAlbumEvent = " + event.toString());
        mEventBus.post(event);
    }

    /*~
     * server
     */
    public void appSetServerAddress(String domainName , String port) {
        // The port arrives as text and is converted with Integer.parseInt. "8443" becomes 8443,
        // while null, an empty string or " 8443" with a leading space throws NumberFormatException
        // before the native call.
        appSetServerAddressNative(this.mNativePointer, domainName , Integer.parseInt(port));
    }
    public int appTestServer(String host, int port) {
        return appTestServerNative(this.mNativePointer, host, port);
    }
    public ServerConfig appGetServerConfig() {
        // setPrivateToken reads the HTTPS URL from the config returned here.
        return appGetServerConfigNative(this.mNativePointer);
    }

    /*~
     * client info
     */
    public int setAppClientInfo() {
        // Reuses the device UUID stored under record_uuid. Only when that value is absent or empty
        // is a new one generated, using phone-state access if the permission is granted. The new
        // value is then saved, so later launches send the same one.
        String ctcuuid = AppSettings.getString(VMSApplication.instance, "record_uuid", "");
        if (TextUtils.isEmpty(ctcuuid)) {
            boolean permission = PermissionUtils.hasPermissions(VMSApplication.instance, Manifest.permission.READ_PHONE_STATE);
            ctcuuid = DisplayUtils.getDeviceUuid(VMSApplication.instance, permission);
            AppSettings.putString(VMSApplication.instance, "record_uuid", ctcuuid);
        }
        // All client strings go down in one call with the handle last, matching the native
        // signature's parameter order. The version code is sent as a decimal string, so 120 is
        // sent as "120".
        return setAppClientInfoNative(
                DisplayUtils.getOsName(),
                DisplayUtils.getOsVersion(),
                DisplayUtils.getDeviceModel(),
                VMSApplication.instance.getResources().getString(R.string.app_name),
                DisplayUtils.getAppPackageName(VMSApplication.instance),
                String.valueOf(DisplayUtils.getVersionCode(VMSApplication.instance)),
                ctcuuid,
                DisplayUtils.getLanguage(VMSApplication.instance),
                mNativePointer);
    }
    public int setCertVerifyMode(boolean isSafe) {
        return setCertVerifyModeNative(mNativePointer, isSafe);
    }
    public void setPrivateToken(boolean found) {
        // Keys the token by the configured HTTPS URL. When that string does not parse as an HTTP
        // or HTTPS URL, the method returns without adding or removing anything.
        HttpUrl url = HttpUrl.parse(this.appGetServerConfig().getHttpsUrl());
        if (url == null)
            return;
        if (found) {
            // The native token string is parsed as a Set-Cookie value for that URL. okhttp returns
            // null for a malformed cookie; then nothing is saved, and any earlier token stays in
            // TokenManager.
            okhttp3.Cookie token = okhttp3.Cookie.parse(url,
                    this.getTokenNative(this.mNativePointer));
            if (token != null)
                TokenManager.getInstance().saveToken(url, token);
        } else {
            // When found is false, the token for this URL is removed whatever the native side
            // holds.
            TokenManager.getInstance().removeToken(url);
        }
    }

    /*~
     * onboard
     */
    public int onboardInit(String localIp, int intval1, int intval2) {
        // Only the IP is logged. intval1 and intval2 go to the native parameters named port and
        // localPort, in that order.
        Logger.debug(TAG, "IP : " + localIp);
        return onboardInitNative(localIp, intval1, intval2, mNativePointer);
    }
    public int onboardReqSendWifiInfo(TPWifiScanResult scanResult) {
        // The native signature takes Object, so it would accept any type; this wrapper is what
        // keeps the argument a TPWifiScanResult.
        return onboardReqSendWifiInfoNative(scanResult, mNativePointer);
    }
    public ArrayList<CPEWifiScanResult> onboardGetScannedWifiList() {
        return onboardGetScanedWifiListNative(mNativePointer);
    }
    public int onboardReqScanWifi() {
        return onboardReqScanWifiNative(mNativePointer);
    }
    public int onboardReqSendServerToDevice(boolean enable, String host, int port,
                                            String localHost, int localPort, String account,
                                            String password, String extra, int mode, int timeout) {
        // Arguments keep their order, with the handle moved to the front. The account and password
        // strings are passed through without checks and are not logged.
        return this.onboardReqSendServerToDeviceNative(mNativePointer, enable,
                host, port, localHost, localPort, account, password, extra, mode, timeout);
    }
    public int onboardReqQueryConnectStatus() {
        return onboardReqQueryConnectStatusNative(mNativePointer);
    }
    /**
     * Both connect-status calls take only the handle, so this getter returns the status the native
     * side currently holds rather than one tied to an argument.
     */
    public int onboardGetConnectStatus() {
        return onboardGetConnectStatusNative(mNativePointer);
    }

    public int onboardReqGetDeviceStatus(String deviceIp, int port) {
        return onboardReqGetDeviceStatusNative(deviceIp, port, mNativePointer);
    }

    /*~
     * onboard pri
     */
    public int[] onboardOnGetDeviceStatus() {
        // Returns an int array straight from native code; its length and element meanings are set
        // there.
        return onboardOnGetDeviceStatusNative(mNativePointer);
    }

    public int onboardPriReqGetDeviceStatus(String deviceIp, int port, int timeout) {
        // Uses only the Wi-Fi address, whatever the login state, unlike devReqDiscover, which goes
        // through getIpAddress. The local IP is then passed along with the device IP, port and
        // timeout.
        String localIp = DisplayUtils.getWifiIpAddress(VMSApplication.instance);
        if (localIp == null)
            return -15; // no local IP address
        return onboardOnReqGetDeviceStatusNative(deviceIp, port, localIp, timeout, mNativePointer);
    }

    /*~
     * app config
     */
    public int AppConfigUpdateDecodeMode(int mode) {
        return AppConfigUpdateDecodeModeNative(mNativePointer, mode);
    }
    public int AppConfigGetDecodeMode() {
        return AppConfigGetDecodeModeNative(mNativePointer);
    }

    public int[] AppConfigGetAppVersionRemind() {
        // The reminder values come back as an int array, while the update call takes a single
        // version number and an availability flag.
        return AppConfigGetAppVersionRemindNative(mNativePointer);
    }
    public int AppConfigUpdateAppVersionRemind(int i_version, boolean isAvailable) {
        return AppConfigUpdateAppVersionRemindNative(i_version, isAvailable, mNativePointer);
    }

    public ParamBean AppConfigGetCellularUsageRemind() {
        return AppConfigGetCellularUsageRemindNative(mNativePointer);
    }
    public int AppConfigIsLoginCloud() {
        return AppConfigIsLoginCloudNative(mNativePointer);
    }
    public int AppConfigUpdateCellularUsageRemind(boolean is_need_remind, int remind_type) {
        return AppConfigUpdateCellularUsageRemindNative(is_need_remind, remind_type, mNativePointer);
    }

    public int AppConfigUpdateIsAuthenticationCompleted(boolean flag, String devID) {
        return AppConfigUpdateIsAuthenticationCompletedNative(mNativePointer, flag, devID);
    }

    public long AppConfigUpdateManualAlarmCountDownEndTime(long ms, String devID) {
        return AppConfigUpdateManualAlarmCountDownEndTimeNative(mNativePointer, ms, devID);
    }

    public int AppConfigGetManualAlarmCountDownEndTime(String devID) {
        return AppConfigGetManualAlarmCountDownEndTimeNative(mNativePointer, devID);
    }

    public int AppConfigUpdateHasNewFileInLocalAlbum(boolean hasNewFile) {
        // The boolean is mapped to 1 or 0 because the native method takes an int.
        return hasNewFile ? AppConfigUpdateHasNewFileInLocalAlbumNative(mNativePointer, 1)
                : AppConfigUpdateHasNewFileInLocalAlbumNative(mNativePointer, 0);
    }
    public int AppConfigGetFishEyeIPCInstallStyle(String devID) {
        return AppConfigGetFishEyeIPCInstallStyleNative(mNativePointer, devID);
    }
    public int AppConfigUpdateFishEyeIPCInstallStyle(int mountType, String devID) {
        return AppConfigUpdateFishEyeIPCInstallStyleNative(mNativePointer, mountType, devID);
    }

    /*~
     * downloader
     */
    public int reqDownloaderMessageTypeIcon(int msgType) {
        return reqDownloaderMessageTypeIconNative(mNativePointer, msgType);
    }
    public String getMessageTypeIconPath(int msgType) {
        return getMessageTypeIconPathNative(mNativePointer, msgType);
    }

    /**
     * The downloader request methods return an int. The downloaderGetCached... methods take the
     * same key, either a URL or a device id plus timestamp for cloud thumbnails, and return a
     * String or a CloudThumbnailInfo.
     */
    public int downloaderReqLoadFile(String url) {
        return this.downloaderReqLoadFileNative(this.mNativePointer, url);
    }

    public int downloaderReqLoadThumb(String url, int thumbType) {
        return this.downloaderReqLoadThumbNative(this.mNativePointer, url, thumbType);
    }

    public int downloaderReqLoadCloudThumb(String deviceId, long timestamp, int width, int height) {
        return this.downloaderReqLoadCloudThumbNative(this.mNativePointer, deviceId, timestamp, width, height);
    }

    public String downloaderGetCachedFile(String url) {
        return this.downloaderGetCachedFileNative(this.mNativePointer, url);
    }

    public String downloaderGetCachedVideoThumb(String url) {
        return this.downloaderGetCachedVideoThumbNative(this.mNativePointer, url);
    }

    public CloudThumbnailInfo downloaderGetCachedCloudThumb(String deviceId, long timestamp) {
        return this.downloaderGetCachedCloudThumbNative(this.mNativePointer, deviceId, timestamp);
    }

    /*~
     * cloud
     */
    public VMSAppVersionInfo cloudGetNewestAppVersionInfo() {
        return this.cloudGetNewestAppVersionInfoNative(this.mNativePointer);
    }
    public int cloudCancelCheckWifiStrength(int requestId) {
        return this.cloudCancelCheckWifiStrengthNative(requestId, this.mNativePointer);
    }
    public int cloudReqCheckNewestAppVersion() {
        // Passes the running build's version name and code, read fresh on each call, with the
        // handle last.
        return this.cloudReqCheckNewestAppVersionNative(DisplayUtils.getVersionName(VMSApplication.instance), DisplayUtils.getVersionCode(VMSApplication.instance), this.mNativePointer);
    }
    public int cloudReqCheckWifiStrength(int interval) {
        return this.cloudReqCheckWifiStrengthNative(interval, this.mNativePointer);
    }

    /*~
     * moduleAlbum
     */
    public boolean albumHasItemInfoOnDate(String deviceId, String channelId, long time) {
        // Every album wrapper passes device id, channel id and time in the same order after the
        // handle. The type arrays in the select, toggle and filtered-get calls reach native code
        // exactly as given.
        return this.albumHasItemInfoOnDateNative(this.mNativePointer, deviceId, channelId, time);
    }

    public List<PlaybackSearchVideoItemInfo> albumGetEvents(String deviceId, String channelId, long time) {
        return this.albumGetEventsNative(this.mNativePointer, deviceId, channelId, time);
    }

    public int[] albumGetEventType(String deviceId, String channelId, long time) {
        return this.albumGetEventTypeNative(this.mNativePointer, deviceId, channelId, time);
    }

    public List<PlaybackSearchVideoItemInfo> albumGetSelectedEvents(String deviceId, String channelId, long time) {
        return this.albumGetSelectedEventsNative(this.mNativePointer, deviceId, channelId, time);
    }

    public int[] albumGetSelectedEventType(String deviceId, String channelId, long time) {
        return this.albumGetSelectedEventTypeNative(this.mNativePointer, deviceId, channelId, time);
    }

    public List<PlaybackSearchVideoItemInfo> albumGetEventsWithType(String deviceId, String channelId, long time, int[] types) {
        return this.albumGetEventsWithTypeNative(this.mNativePointer, deviceId, channelId, time, types);
    }

    public int albumReqInquireCalendar(String deviceId, String channelId, int month) {
        // month is an int here but a String in cloudStorageReqGetEventCalendar, so callers cannot
        // pass the same value to both calendar queries.
        return this.albumReqInquireCalendarNative(this.mNativePointer, deviceId, channelId, month);
    }

    public int albumReqInquireEvents(String deviceId, String channelId, long time) {
        return this.albumReqInquireEventsNative(this.mNativePointer, deviceId, channelId, time);
    }

    public boolean albumToggleEventTypes(String deviceId, String channelId, long time, int[] types) {
        return this.albumToggleEventTypesNative(this.mNativePointer, deviceId, channelId, time, types);
    }

    public boolean albumSelectEventTypes(String deviceId, String channelId, long time, int[] types) {
        return this.albumSelectEventTypesNative(this.mNativePointer, deviceId, channelId, time, types);
    }

    public void albumSelectAllEventTypes(String deviceId, String channelId, long time) {
        this.albumSelectAllEventTypesNative(this.mNativePointer, deviceId, channelId, time);
    }

    /*~
     * cloud storage
     */
    public int cloudStorageReqGetEventCountOfDate(String deviceId, String date) {
        // The date is passed as a String, so its format is whatever the native side parses.
        return cloudStorageReqGetEventCountOfDateNative(this.mNativePointer, deviceId, date);
    }

    public boolean cloudStorageHasItemInfoOnDate(String deviceId, String date) {
        return cloudStorageHasItemInfoOnDateNative(this.mNativePointer, deviceId, date);
    }

    public ArrayList<CloudStorageEvent> cloudStorageGetEventList(String deviceId) {
        // Both event-list getters call the same native method and differ only in the int selector:
        // 0 here, 1 in cloudStorageGetLatestEventList.
        return this.cloudStorageGetEventListNative(this.mNativePointer, deviceId, 0);
    }

    public ArrayList<CloudStorageEvent> cloudStorageGetLatestEventList(String deviceId) {
        return this.cloudStorageGetEventListNative(this.mNativePointer, deviceId, 1);
    }

    public ArrayList<CloudStorageEvent> cloudStorageGetEventListByTime(String deviceId, long startTime, long endTime, boolean descending) {
        // The start and end times and the descending flag are forwarded unchanged; no range check
        // happens here.
        return this.cloudStorageGetEventListByTimeNative(this.mNativePointer, deviceId, startTime, endTime, descending);
    }

    public int cloudStorageReqGetEventListOneDay(String deviceId, long startTime, long endTime) {
        return this.cloudStorageReqGetEventListOneDayNative(this.mNativePointer, deviceId, startTime, endTime);
    }

    public int cloudStorageReqGetEventList(String deviceId, boolean descending) {
        return this.cloudStorageReqGetEventListNative(this.mNativePointer, deviceId, descending);
    }

    public int cloudStorageReqGetEventCalendar(String deviceId, String channelId, String month) {
        return this.cloudStorageReqGetEventCalendarNative(this.mNativePointer, deviceId, channelId, month);
    }

    /*~
     * add device
     */
    public DeviceBeanFromOnvif devGetScannedDeviceByMac(String mac) {
        return devGetScannedDeviceByMacNative(mNativePointer, mac);
    }
    public int devReqDiscover() {
        Logger.debug(TAG, "discover");
        // The address depends on login state through getIpAddress, so discovery can send a
        // different local IP before and after login on the same network.
        String ip = this.getIpAddress();
        if (ip == null)
            return -15; // no local IP address
        return devReqDiscoverNative(mNativePointer, ip);
    }
    public int devReqAddDevice(String cloudAcc, String cloudPwd,
                               String deviceIp, int devicePort,
                               String deviceAcc, String devicePwd,
                               int onboardType) {
        // The log line records address, port and device account only; the cloud and device
        // passwords are left out.
        Logger.debug(TAG, String.format("add new device ( %s , %d , %s )",deviceIp,devicePort,deviceAcc));
        // The native call used here is onboardReqBindByIP, which takes the cloud credentials
        // before the device address and the onboarding type last.
        return onboardReqBindByIP(mNativePointer, cloudAcc, cloudPwd,
                deviceIp, devicePort, deviceAcc, devicePwd, onboardType);
    }
    public int getVmsRegionTotalPoint() {
        return getVmsRegionTotalPointNative(mNativePointer);
    }
    public int getVmsSurplusManagePoint() {
        return getVmsSurplusManagePointNative(mNativePointer);
    }

    /*~
     * device get from prodScan
     */
    public ArrayList<DeviceBeanFromOnvif> devGetScannedNewDevices(int timeout) {
        // timeout is passed straight to native code; this wrapper does no waiting of its own.
        return devGetScannedNewDevicesNative(mNativePointer, timeout);
    }
    public DeviceBeanFromOnvif devGetDiscoverDevice() {
        return devGetDiscoverDeviceNative(mNativePointer);
    }

    /*~
     * device modify
     */
    public int devReqAddDeviceByQRCode(String cloudAccount, String cloudPassword,
                                       String hostName, String cid, String userName, String userPassword) {
        Logger.debug(TAG, String.format("add new device ( %s , %s , %s )", hostName, cid, userName));
        // Logs host, cid and user name but neither password.
        return devReqAddDeviceByQRCodeNative(mNativePointer, cloudAccount, cloudPassword, hostName, cid, userName, userPassword);
    }
    public int devReqModifyPassword(String mac, String orgPassword, String newPassword, String cloudAccount, String cloudPassword, boolean isLinkagedRequest) {
        // The linked-request flag is sent as 1 or 0 because the native parameter is an int.
        return devReqModifyPasswordNative(mNativePointer, mac, orgPassword, newPassword, cloudAccount, cloudPassword, isLinkagedRequest ? 1 : 0);
    }

    /*~
     * device ptz
     */
    public boolean devIsSupportPark(String devID) {
        return devIsSupportParkNative(mNativePointer, devID);
    }
    /**
     * All PTZ wrappers pass the device id right after the handle. The enable, action and tour ints
     * and the zoom float go through without range checks on the Java side.
     */
    public int devReqSetPtzParkInfo(String devID, int enable, int parkAction) {
        return devReqSetPtzParkInfoNative(mNativePointer, devID, enable, parkAction);
    }
    public int devReqPtzSwitchZoom(String devID, float zoomControl) {
        return devReqPtzSwitchZoomNative(mNativePointer, devID, zoomControl);
    }
    public PtzZoomMultipleBean devGetPtzZoomMultipleBean(String devID) {
        return devGetPtzZoomMultipleBeanNative(mNativePointer, devID);
    }
    public int devReqGetPathTourInfo(String devID) {
        return devReqGetPathTourInfoNative(mNativePointer, devID);
    }
    /**
     * Adding a tour takes a tour id, while setting one takes a tour action; both are followed by
     * the same VMSPathTourInfo type.
     */
    public int devReqAddPtzTourInfo(String devID, int tourID, VMSPathTourInfo tpPtzTourInfo) {
        return devReqAddPtzTourInfoNative(mNativePointer, devID, tourID, tpPtzTourInfo);
    }
    public int devReqSetPtzTourInfo(String devID, int tourAction, VMSPathTourInfo tpPtzTourInfo) {
        return devReqSetPtzTourInfoNative(mNativePointer, devID, tourAction, tpPtzTourInfo);
    }
    public VMSPathTourInfo devGetPathTourInfo(String devID) {
        return devGetPathTourInfoNative(mNativePointer, devID);
    }
    public int devReqEnablePtzTour(String devID, int tourID) {
        return devReqEnablePtzTourNative(mNativePointer, devID, tourID);
    }
    public DevicePtzConfig devGetPathTourConfig(String devID) {
        return devGetPathTourConfigNative(mNativePointer, devID);
    }
    public int devReqGetPtzStatus(String devID) {
        return devReqGetPtzStatusNative(mNativePointer, devID);
    }

    /*~
     * Playback
     */
    public WindowController getPreviewWindowController() {
        // Lazily wraps the native preview controller. The first call that gets a non-zero native
        // result creates the WindowController, and later calls reuse it. A 0 result leaves the
        // field null and returns null, so the next call asks native code again.
        if (mWindowControllerPreview == null) {
            long nativePointer = getPreviewWindowControllerNative(mNativePointer);
            if (nativePointer != 0)
                this.mWindowControllerPreview = new WindowController(nativePointer);
        }
        return mWindowControllerPreview;
    }
    public WindowController getPlaybackWindowController() {
        if (mWindowControllerPlayback == null) {
            // Same lazy pattern as the preview controller but with its own field, so the preview
            // and playback controllers are cached independently.
            long nativePointer = getPlaybackWindowControllerNative(mNativePointer);
            if (nativePointer != 0)
                this.mWindowControllerPlayback = new WindowController(nativePointer);
        }
        return mWindowControllerPlayback;
    }
    public String[] getPreviewDevices() {
        return getPreviewDevicesNative(mNativePointer);
    }

    /*~
     * audio onboard
     */
    public byte[] onboardAudioWifiConfigGenerator(int type, String ssid, String password,
                                                  String key, int encryptMode) {
        // Returns the generated bytes from native code; here the handle is the last argument,
        // unlike most wrappers in this class.
        return onboardAudioWifiConfigGeneratorNative(type, ssid, password, key, encryptMode, mNativePointer);
    }
    public int onboardSetQRCode(String qrCode, boolean canRequest) {
        // canRequest becomes 1 or 0 for the int native parameter.
        return onboardSetQRCodeNative(qrCode, canRequest ? 1 : 0, mNativePointer);
    }
    public int onboardGetLedTypeByQRCode() {
        // The QR getters take only the handle, so they report on QR state held natively rather
        // than on an argument.
        return onboardGetLedTypeByQRCodeNative(mNativePointer);
    }
    public int onboardGetDeviceTypeByQRCode() {
        return onboardGetDeviceTypeByQRCodeNative(mNativePointer);
    }
    public int onboardGetOnboardingTypeByQRCode() {
        return onboardGetOnboardingTypeByQRCodeNative(mNativePointer);
    }
    public int onboardGetSpeakerTypeByQRCode() {
        return onboardGetSpeakerTypeByQRCodeNative(mNativePointer);
    }

    public ParamBean onboardGetQRCode() {
        return onboardGetQRCodeNative(mNativePointer);
    }
    public int onboardCheckQRCode(String qrcode) {
        // Unlike onboardSetQRCode, the code goes here right after the handle and without a
        // canRequest flag.
        return onboardCheckQRCodeNative(mNativePointer, qrcode);
    }

    public DeviceBeanForOnboarding onboardGetDeviceBeanForOnboarding() {
        return onboardGetDeviceBeanForOnboardingNative(mNativePointer);
    }

    public int onboardReqSmartConfig(String ipAddress, String wifiName, String wifiPassword, int wifiEncryptMode) {
        // The Wi-Fi address is looked up once as a null guard and again to fill the local-IP
        // argument; the second lookup is the value that reaches native code.
        if (DisplayUtils.getWifiIpAddress(VMSApplication.instance) == null)
            return -15; // no local IP address
        return onboardReqSmartConfigNative(ipAddress, wifiName, wifiPassword, DisplayUtils.getWifiIpAddress(VMSApplication.instance), wifiEncryptMode, mNativePointer);
    }

    /*~
     * wifi onboard
     */
    public String cloudGetWifiPassword() {
        return cloudGetWifiPasswordNative(mNativePointer);
    }
    public String cloudGetWifiSsid() {
        return cloudGetWifiSsidNative(mNativePointer);
    }

    public int reqDeviceActivate(String host, String port, String cloud_account, String cloud_password, String device_password) {
        // Host and port are Strings here, while setPasswordByActivateDevice takes an int port.
        // Callers moving between the two must format or parse the port themselves.
        return reqDeviceActivateNative(mNativePointer, host, port, cloud_account, cloud_password, device_password);
    }

    public int reqGetDeviceActivateStatus(String host, String port) {
        return reqGetDeviceActivateStatusNative(mNativePointer, host, port);
    }

    public int setPasswordByActivateDevice(String host, int port, String macAddress, String username, String newPassword, int passwordTag) {
        // Fixed values fill the native hardware-version and custom-ID parameters, so callers
        // supply only host, port, MAC, user name, new password and password tag.
        return devReqSetPasswordByActivateDeviceNative(mNativePointer, host, port, macAddress, username, newPassword, "", 0, passwordTag);
    }

    public ActivateStatusInfo getDeviceActivateStatusInfo() {
        // Takes no host, so it returns the activation status held on the native side rather than
        // looking one up by argument.
        return getDeviceActivateStatusInfoNative(mNativePointer);
    }

    /*~
     * cloudStorage
     */
    public int reqGetCloudStorageInfo(String deviceId) {
        return reqGetCloudStorageInfoNative(mNativePointer, deviceId);
    }

    public CloudStorageServiceInfo getCloudStorageInfo(String deviceId) {
        CloudStorageServiceInfo nullCSinfo = new CloudStorageServiceInfo("", "", "", "", "",
                "", "", 1, 0, 1, 3, 23323, 123123333L);
        return getCloudStoragetServiceInfoNative(mNativePointer, deviceId);
    }

    public DeviceAccessServerConfig getServerListConfig() {
       // Neither this getter nor reqServerListConfig takes an argument, so this returns the server
       // list the native side currently holds.
       return getServerListNative(mNativePointer);
    }
    public int reqGetDeviceStatusByMac(String mac) {
        // The request takes a MAC but getDeviceStatusByMac takes none, so the getter returns the
        // status held natively, not one looked up per MAC.
        return reqGetDeviceStatusByMacNative(mNativePointer, mac);
    }

    public DeviceBeenFromAdd getDeviceStatusByMac() {
        return getDeviceStatusByMacNative(mNativePointer);
    }

    /*~
     * sanity check
     */
    public SanityCheckResult sanityCheckIP(final String s) {
        // Validation runs in native code and returns a SanityCheckResult. Nothing, including null
        // input, is checked on the Java side.
        return sanityCheckIPNative(mNativePointer, s);
    }
    public SanityCheckResult sanityCheckPort(final String s) {
        return sanityCheckPortNative(mNativePointer, s);
    }
    /**
     * The four strings go to native code in the order given. sanityCheckVMS, sanityCheckVMSCloud
     * and sanityCheckCloud share this shape but each calls a different native check.
     */
    public SanityCheckResult sanityCheckVMS(final String s1, String s2, String s3, String s4) {
        return sanityCheckVMSNative(mNativePointer, s1, s2, s3, s4);
    }
    public SanityCheckResult sanityCheckVMSCloud(final String s1, String s2, String s3, String s4) {
        return sanityCheckVMSCloudNative(mNativePointer, s1, s2, s3, s4);
    }
    public SanityCheckResult sanityCheckCloud(final String s1, String s2, String s3, String s4) {
        return sanityCheckCloudNative(mNativePointer, s1, s2, s3, s4);
    }

    /*---------------------------------------
     * for NBS subSystem
     *---------------------------------------*/
    public static int getNetworkTypeByName(String networkType_) {
        // Matching is by case-sensitive substring, and the first match wins. "wifi" gives 2, any
        // name containing 2G through 6G gives 3, "none" gives 0, and anything else gives 1. "wifi
        // 5G" yields 2, "WIFI" yields 1, and a null name throws NullPointerException.
        int networkType = 0;
        if (networkType_.contains("wifi")) {
            networkType = 2;
        } else if (networkType_.contains("2G") || networkType_.contains("3G")) {
            networkType = 3;
        } else if (networkType_.contains("4G") || networkType_.contains("5G") || networkType_.contains("6G")) {
            networkType = 3;
        } else if (networkType_.contains("none")) {
            networkType = 0;
        } else {
            networkType = 1;
        }
        return networkType;
    }

    public static int getNetworkSubTypeByName(String networkType_) {
        // Starts at 10 and changes to 11 through 15 for the first of 2G, 3G, 4G, 5G or 6G found in
        // the name. "wifi" or "none" keep 10, and because 2G is tested first, a name containing
        // both 2G and 4G gets 11.
        int networkSubType = 10;
        if (networkType_.contains("2G")) {
            networkSubType = 11;
        } else if (networkType_.contains("3G")) {
            networkSubType = 12;
        } else if (networkType_.contains("4G")) {
            networkSubType = 13;
        } else if (networkType_.contains("5G")) {
            networkSubType = 14;
        } else if (networkType_.contains("6G")) {
            networkSubType = 15;
        }
        return networkSubType;
    }

    public int moveDeviceToProjectAndRegion(String preProjectId, String proID, String devId) {
        return moveDeviceToProjectAndRegionNative(mNativePointer, preProjectId, proID, devId);
    }

    public ArrayList<String> getNBSRegionList(String projectId) {
        // This getter filters by project id, while reqGetNBSRegionList takes no argument.
        return getNBSRegionListNative(mNativePointer, projectId);
    }

    public int reqGetNBSRegionList() {
        return reqGetNBSRegionListNative(mNativePointer);
    }

    public int deleteHistoryFromDB(long[] ids) {
        // Delegates to a private native overload with the same name. Java picks that overload
        // because of the leading long handle parameter, so renaming either side means changing
        // both.
        return deleteHistoryFromDB(mNativePointer, ids);
    }

    public int updateHistoryNameToDB(long id, String name, long time) {
        return updateHistoryNameToDB(mNativePointer, id, name, time);
    }

    public ArrayList<NBSHistory> loadHistoryFromDB() {
        // The public no-argument method and the native overload differ only in the long parameter,
        // and that difference is what keeps this call from recursing.
        return loadHistoryFromDB(mNativePointer);
    }

    public int saveHistoryToDB(ArrayList<NBSHistory> histories) {
        return saveHistoryToDB(mNativePointer, histories);
    }

    public boolean isPublicCloudLogin() {
        // Login types 2 and 3 count as public cloud; any other value, such as 0 or 1, returns
        // false.
        int loginType = this.getAccountContext().accountGetLoginType();
        return loginType == 2 || loginType == 3;
    }

    public boolean isNBSSubSystemLogin() {
        String subSystemName = this.getAccountContext().accountGetSubSystemName();
        // Requires both a non-public-cloud login and a sub-system name equal to "nbs". Login type
        // 1 with "nbs" returns true, type 2 with "nbs" returns false, and "NBS" or a null name
        // returns false because equals is called on the literal.
        return (!this.isPublicCloudLogin() && "nbs".equals(subSystemName));
    }

    public void clearNBSSubSeverVersionInfo() {
        // Only the session id in NbsNetworkManage is cleared; the other NBS state is cleared by
        // clearNBSSubSystemInfo.
        NbsNetworkManage.INSTANCE.clearSessionId();
    }

    public void clearNBSSubSystemInfo() {
        // Clears the account menu list, the selected project, pending tasks, and the speaker and
        // pager device caches, in that order. None of these steps touches the native handle.
        getAccountContext().clearUserMenuList();
        ProjectSelection.INSTANCE.clearSelection();
        TaskManagerFactoryKt.getTaskManager().cancelTasks();
        NetworkSpeakerCache.Companion.getValue().clear();
        PagerDeviceCache.Companion.getValue().clear();
    }

    public VMSServerVersionInfo getServerVersion() {
        return getServerVersionNative(mNativePointer);
    }

    public int reqServerListConfig() {
        return reqGetServerListNative(this.mNativePointer);
    }

    public int appCancelTask(int taskid) {
        // appCancelTask cancels one task id, while appCancelHandlerTask passes a whole array to
        // the native side in a single call.
        return appCancelTaskNative(this.mNativePointer, taskid);
    }

    public int appCancelHandlerTask(int[] task) {
        return appCancelHandlerTaskNative(this.mNativePointer, task);
    }

    public void pipeManagerOptimize(){
        pipeManagerOptimizeNative(mNativePointer);
    }

    /*
     * app general
     */
    private native long appInitNative(String filesDir, String configDir, String albumDir, String cacheDir, String version,
                                      int code, boolean debug);

    /**
     * The native methods below are private, so every call goes through a wrapper above. Most take
     * the handle first, but some take it last, and JNI binds by declared name and signature, so
     * parameter order here must match the native side.
     */
    private native int appReqStartNative(long nativePointer);

    private native int appReqStopNative(long nativePointer);

    private native void appReleaseNative(long nativePointer);

    private native boolean appIsLoginNative(long nativePointer);

    private native boolean appIsStartedNative(long nativePointer);

    /**
     * networkType and networkSubType receive the codes from getNetworkTypeByName and
     * getNetworkSubTypeByName.
     */
    private native void setNetworkTypeNative(long nativePointer, int networkType, int networkSubType,
                                             String apn);

    private native void appConnectivityChangedNative(long nativePointer);

    private native boolean checkClientPermissionsNative(long nativePointer);

    private native String getErrorMessageNative(long nativePointer, int errorCode);

    private native String getModuleVersionNative(long nativePointer, String module);

    private native int getValidPreviewWindowconfigCountNative(long nativePointer);

    /*
     * app context
     */
    private native void appSetServerAddressNative(long nativePointer, String domainName, int port);

    private native int appTestServerNative(long nativePointer, String host, int port);

    private native ServerConfig appGetServerConfigNative(long nativePointer);

    /**
     * Takes the handle last. The version code arrives here as a String, not as the int that
     * appInitNative receives.
     */
    private native int setAppClientInfoNative(String osName, String osVersion, String deviceModel,
                                              String appName, String packageName, String versionCode,
                                              String uuid, String language, long nativePointer);

    private native int setCertVerifyModeNative(long nativePointer, boolean b);

    /**
     * Returns the raw cookie string that setPrivateToken parses with okhttp.
     */
    private native String getTokenNative(long nativePointer);

    /*
     * onboard
     */
    private native int onboardInitNative(String ip, int port, int localPort, long nativePointer);

    /**
     * Declared with Object, so native code receives the TPWifiScanResult passed in by
     * onboardReqSendWifiInfo.
     */
    private native int onboardReqSendWifiInfoNative(Object scaninfo, long nativePointer);

    private native ArrayList<CPEWifiScanResult> onboardGetScanedWifiListNative(long nativePointer);

    private native int onboardReqScanWifiNative(long nativePointer);

    private native int onboardReqSendServerToDeviceNative(long nativePointer, boolean enable, String host,
                                                          int port, String localHost, int localPort, String account,
                                                          String password, String extra, int mode, int timeout);

    private native int onboardReqQueryConnectStatusNative(long nativePointer);

    private native int onboardGetConnectStatusNative(long nativePointer);

    private native int onboardReqGetDeviceStatusNative(String deviceIp, int port, long nativePointer);

    /*
     * onboard pri
     */
    private native int[] onboardOnGetDeviceStatusNative(long nativePointer);

    /**
     * Receives the local Wi-Fi IP that onboardPriReqGetDeviceStatus looked up, placed after the
     * device IP and port.
     */
    private native int onboardOnReqGetDeviceStatusNative(String deviceIp, int port, String localIp, int timeout, long nativePointer);

    /*
     * cloud
     */
    private native String cloudGetWifiPasswordNative(long nativePointer);

    private native VMSAppVersionInfo cloudGetNewestAppVersionInfoNative(long nativePointer);

    private native String cloudGetWifiSsidNative(long nativePointer);

    /**
     * The cloud natives in this group take their own arguments first and the handle last.
     */
    private native int cloudCancelCheckWifiStrengthNative(int requestId, long nativePointer);

    private native int cloudReqCheckNewestAppVersionNative(String versionName, int versionCode, long nativePointer);

    private native int cloudReqCheckWifiStrengthNative(int interval, long nativePointer);

    /*
     * album
     */
    private native boolean albumHasItemInfoOnDateNative(long nativePointer, String deviceId, String channelId, long time);

    private native List<PlaybackSearchVideoItemInfo> albumGetEventsNative(long nativePointer, String deviceId, String channelId, long time);

    private native List<PlaybackSearchVideoItemInfo> albumGetSelectedEventsNative(long nativePointer, String deviceId, String channelId, long time);

    private native List<PlaybackSearchVideoItemInfo> albumGetEventsWithTypeNative(long nativePointer, String deviceId, String channelId, long time, int[] type);

    private native int[] albumGetEventTypeNative(long nativePointer, String deviceId, String channelId, long time);

    private native int[] albumGetSelectedEventTypeNative(long nativePointer, String deviceId, String channelId, long time);

    private native int albumReqInquireCalendarNative(long nativePointer, String deviceId, String channelId, int month);

    private native int albumReqInquireEventsNative(long nativePointer, String deviceId, String channelId, long time);

    private native boolean albumToggleEventTypesNative(long nativePointer, String deviceId, String channelId, long time, int[] types);

    private native boolean albumSelectEventTypesNative(long nativePointer, String deviceId, String channelId, long time, int[] types);

    private native void albumSelectAllEventTypesNative(long nativePointer, String deviceId, String channelId, long time);

    /*
     * cloudStorage
     */
    private native int cloudStorageReqGetEventCountOfDateNative(long nativePointer, String deviceId, String channelId);

    private native boolean cloudStorageHasItemInfoOnDateNative(long nativePointer, String deviceId, String channelId);

    /**
     * eventType is the 0 or 1 selector chosen by cloudStorageGetEventList and
     * cloudStorageGetLatestEventList.
     */
    private native ArrayList<CloudStorageEvent> cloudStorageGetEventListNative(long nativePointer, String deviceId, int eventType);

    private native ArrayList<CloudStorageEvent> cloudStorageGetEventListByTimeNative(long nativePointer, String deviceId, long startTime, long endTime, boolean descending);

    private native int cloudStorageReqGetEventListOneDayNative(long nativePointer, String deviceId, long startTime, long endTime);

    private native int cloudStorageReqGetEventListNative(long nativePointer, String deviceId, boolean descending);

    private native int cloudStorageReqGetEventCalendarNative(long nativePointer, String deviceId, String channelId, String month);

    /*
     * downloader
     */
    private native int reqDownloaderMessageTypeIconNative(long nativePointer, int msgType);

    private native String getMessageTypeIconPathNative(long nativePointer, int msgType);

    private native int downloaderReqLoadFileNative(long nativePointer, String url);

    private native int downloaderReqLoadThumbNative(long nativePointer, String url, int thumbType);

    private native int downloaderReqLoadCloudThumbNative(long nativePointer, String deviceId, long timestamp, int width, int height);

    private native String downloaderGetCachedFileNative(long nativePointer, String url);

    private native String downloaderGetCachedVideoThumbNative(long nativePointer, String url);

    private native CloudThumbnailInfo downloaderGetCachedCloudThumbNative(long nativePointer, String deviceId, long timestamp);

    /*
     * app config
     */
    private native int AppConfigUpdateDecodeModeNative(long nativePointer, int mode);

    private native int AppConfigGetDecodeModeNative(long nativePointer);

    private native int[] AppConfigGetAppVersionRemindNative(long nativePointer);

    private native int AppConfigUpdateAppVersionRemindNative(int version, boolean isAvailable, long nativePointer);

    private native ParamBean AppConfigGetCellularUsageRemindNative(long nativePointer);

    private native int AppConfigIsLoginCloudNative(long nativePointer);

    private native int AppConfigUpdateCellularUsageRemindNative(boolean needRemind, int remindType, long nativePointer);

    /**
     * Receives 1 or 0 from AppConfigUpdateHasNewFileInLocalAlbum rather than a boolean.
     */
    private native int AppConfigUpdateHasNewFileInLocalAlbumNative(long nativePointer, int hasNewFile);

    private native int AppConfigUpdateIsAuthenticationCompletedNative(long nativePointer, boolean flag, String devID);

    private native long AppConfigUpdateManualAlarmCountDownEndTimeNative(long nativePointer, long ms, String devID);

    private native int AppConfigGetManualAlarmCountDownEndTimeNative(long nativePointer, String devID);

    private native int AppConfigUpdateFishEyeIPCInstallStyleNative(long nativePointer, int mountType, String devID);

    private native int AppConfigGetFishEyeIPCInstallStyleNative(long nativePointer, String devID);

    /*
     * windowController
     */
    private native String[] getPreviewDevicesNative(long nativePointer);

    /**
     * Both controller getters return a raw native pointer; the wrappers treat 0 as no controller
     * and otherwise wrap the value in a WindowController.
     */
    private native long getPreviewWindowControllerNative(long nativePointer);

    private native long getPlaybackWindowControllerNative(long nativePointer);

    /*
     * device modify
     */
    private native int devReqSetPasswordByActivateDeviceNative(long nativePointer, String host, int port, String macAddress, String username, String password, String hardwareVersion, int customID, int password_tag);

    /**
     * Host and port are Strings on this path, whereas devReqSetPasswordByActivateDeviceNative
     * takes an int port.
     */
    private native int reqDeviceActivateNative(long nativePointer, String host, String port, String cloudAccount, String cloudPassword, String devicePassword);

    private native int reqGetDeviceActivateStatusNative(long nativePointer, String host, String port);

    private native ActivateStatusInfo getDeviceActivateStatusInfoNative(long nativePointer);

    private native int reqGetCloudStorageInfoNative(long nativePointer, String deviceId);

    private native CloudStorageServiceInfo getCloudStoragetServiceInfoNative(long nativePointer, String deviceId);

    private native int reqGetServerListNative(long nativePointer);

    private native DeviceAccessServerConfig getServerListNative(long nativePointer);

    private native int reqGetDeviceStatusByMacNative(long nativePointer, String mac);

    /**
     * Takes only the handle; the MAC goes only to reqGetDeviceStatusByMacNative.
     */
    private native DeviceBeenFromAdd getDeviceStatusByMacNative(long nativePointer);

    /*
     * onboard
     */
    private native int onboardReqBindByIP(long nativePointer, String cloudUser, String cloudPassword,
                                          String deviceIp, int devicePort,
                                          String deviceUser, String devicePassword,
                                          int onboardType);
    /**
     * The byte array it returns is passed back unchanged by onboardAudioWifiConfigGenerator; the
     * handle is the last parameter.
     */
    private native byte[] onboardAudioWifiConfigGeneratorNative(int type, String ssid, String password,
                                                                String key, int encryptMode, long nativePointer);

    private native ParamBean onboardGetQRCodeNative(long nativePointer);

    private native int onboardCheckQRCodeNative(long nativePointer, String qrcode);

    /**
     * canRequest is an int here, filled with 1 or 0 by onboardSetQRCode.
     */
    private native int onboardSetQRCodeNative(String qrCode, int canRequest, long nativePointer);

    private native int onboardGetLedTypeByQRCodeNative(long nativePointer);

    private native int onboardGetDeviceTypeByQRCodeNative(long nativePointer);

    private native int onboardGetOnboardingTypeByQRCodeNative(long nativePointer);

    private native int onboardGetSpeakerTypeByQRCodeNative(long nativePointer);

    private native DeviceBeanForOnboarding onboardGetDeviceBeanForOnboardingNative(long nativePointer);

    private native int onboardReqSmartConfigNative(String ipAddress, String wifiName, String wifiPassword,
                                                   String localIp, int wifiEncryptMode, long nativePointer);

    private native int devReqEnablePtzTourNative(long nativePointer, String devID, int tourID);

    private native boolean devIsSupportParkNative(long nativePointer, String devID);

    private native int devReqSetPtzParkInfoNative(long nativePointer, String devID, int enable, int parkAction);

    private native PtzZoomMultipleBean devGetPtzZoomMultipleBeanNative(long nativePointer, String devID);

    private native int devReqPtzSwitchZoomNative(long nativePointer, String devID, float zoomControl);

    private native int devReqGetPathTourInfoNative(long nativePointer, String devID);

    private native int devReqAddPtzTourInfoNative(long nativePointer, String devID, int tourID, VMSPathTourInfo tourInfo);

    private native int devReqSetPtzTourInfoNative(long nativePointer, String devID, int tourAction, VMSPathTourInfo tourInfo);

    private native DevicePtzConfig devGetPathTourConfigNative(long nativePointer, String devID);

    private native int devReqGetPtzStatusNative(long nativePointer, String devID);

    private native VMSPathTourInfo devGetPathTourInfoNative(long nativePointer, String deviceId);

    /*
     * add device
     */
    private native DeviceBeanFromOnvif devGetScannedDeviceByMacNative(long nativePointer, String mac);
    /**
     * Receives the local IP that devReqDiscover took from getIpAddress.
     */
    private native int devReqDiscoverNative(long nativePointer, String ip);
    private native int devReqAddDeviceByQRCodeNative(long nativePointer, String cloudAccount, String cloudPassword, String hostName,
                                                    String cid, String userName, String userPassword);
    private native int moveDeviceToProjectAndRegionNative(long nativePointer, String projectId, String regionId, String deviceId);
    /**
     * isLinkagedRequest is an int because devReqModifyPassword converts its boolean to 1 or 0.
     */
    private native int devReqModifyPasswordNative(long nativePointer, String mac, String orgPassword, String newPassword, String cloudAccount, String cloudPassword, int isLinkagedRequest);
    private native ArrayList<DeviceBeanFromOnvif> devGetScannedNewDevicesNative(long nativePointer, int timeout);
    private native DeviceBeanFromOnvif devGetDiscoverDeviceNative(long nativePointer);

    /*
     * sanity check
     */
    private native SanityCheckResult sanityCheckIPNative(long nativePointer, String s);

    private native SanityCheckResult sanityCheckPortNative(long nativePointer, String s);

    private native SanityCheckResult sanityCheckVMSNative(long nativePointer, String s1, String s2, String s3, String s4);

    private native SanityCheckResult sanityCheckCloudNative(long nativePointer, String s1, String s2, String s3, String s4);

    private native SanityCheckResult sanityCheckVMSCloudNative(long nativePointer, String s1, String s2, String s3, String s4);

    /*
     * region - device - user
     */
    private native int getVmsRegionTotalPointNative(long nativePointer);
    private native int getVmsSurplusManagePointNative(long nativePointer);

    /*
     * nbs subsystem
     */
    private native ArrayList<String> getNBSRegionListNative(long nativePointer, String projectId);

    /**
     * These natives share names with the public NBS history methods; the leading long handle
     * parameter is what tells the overloads apart.
     */
    private native int deleteHistoryFromDB(long nativePointer, long[] ids);

    private native int updateHistoryNameToDB(long nativePointer, long id, String name, long time);

    private native ArrayList<NBSHistory> loadHistoryFromDB(long nativePointer);

    private native int saveHistoryToDB(long nativePointer, ArrayList<NBSHistory> historyInfo);

    private native int reqGetNBSRegionListNative(long nativePointer);

    private native int appCancelTaskNative(long nativePointer, int task);

    private native int appCancelHandlerTaskNative(long nativePointer, int[] tasks);

    private native void pipeManagerOptimizeNative(long nativePointer);

    /**
     * Its result is returned unchanged by getServerVersion.
     */
    private native VMSServerVersionInfo getServerVersionNative(long nativePointer);
}
