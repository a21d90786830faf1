/*
 * Drives AP-mode onboarding of a device: it sends Wi-Fi credentials to the device, polls the
 * device's connection status, reconnects the phone, rediscovers the device on the LAN, then either
 * pushes server settings to it or adds it to the current project. Each step starts an asynchronous
 * VMSAppContext request and stores the returned task id in a field. The single event handler
 * matches each incoming event id against those fields to route it to the right result method. The
 * stage field records progress: 1 while the connection status is queried, 4 once release has begun
 * rediscovery, and 5 after the device is found. Wi-Fi events from TPWifiManager arrive through a
 * second listener, and cancel detaches both listeners that the constructor registers.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanForOnboarding;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.Logger;
import app.device.utils.TPWifiManager;

public class ApDeviceAddPresenter implements SmartConfigStepThreePresenter {
    private static final String TAG = "com.jaltatia.vms.ui.add.p";
    private SmartConfigStepThreeView view;
    /**
     * Like the other task-id fields, this holds the id returned by its request call; a negative id
     * means the request was not issued, and the event handler compares incoming event ids against
     * it.
     */
    private int connectStatusTaskId;
    private int discoverTaskId;
    private int addDeviceTaskId;
    private int wifiSendTaskId;
    /**
     * Set to 0 by retry and after a successful device connection, 1 by queryConnectStatus, 4 by
     * release and 5 once discovery finds the device; stage 4 makes startSendServerConfig and
     * startDeviceAdd rediscover instead of sending requests.
     */
    private int stage;
    private VMSAppContext appContext;
    /**
     * Network ids returned by connectWifi, matched against incoming Wi-Fi change events to tell
     * which connection attempt an event belongs to.
     */
    private int homeWifiNetId;
    private int devWifiNetId;
    private int sendServerTaskId;
    private Handler handler;
    /**
     * Start of the 30-second discovery window checked by discoverRunnable; every path that
     * schedules the first discovery resets it.
     */
    private long discoverStartTime;
    /**
     * Saved by startSendServerConfig and startDeviceAdd so checkPwdAndAdd can reuse them when the
     * status lookup by MAC fails.
     */
    private String password;
    /**
     * Despite its name this holds the task id of reqGetDeviceStatusByMac, and results for it are
     * routed to onServerAddResult.
     */
    private int macStatusCode;
    /**
     * Set by onDiscoverResult; its IP is the target of the server-config and add-device requests,
     * so those requests need a successful discovery first.
     */
    private DeviceBeanFromOnvif onvifDevice;
    /**
     * Filled in onWifiInfoSent; saveDeviceId, startDeviceAdd, onWifiChangeEvent and the discovery
     * timeout all read it, so they rely on the Wi-Fi info having been sent successfully.
     */
    private DeviceBeanForOnboarding deviceBeanForOnboarding;
    private int port;
    private TPWifiScanResult devWifiScanResult;
    private TPWifiScanResult homeWifiScanResult;
    private Context context;

    /**
     * Registers the app-event and Wi-Fi listeners right away; the no-argument Handler binds to the
     * calling thread's Looper, so construction must happen on a thread that has one, such as the
     * main thread.
     */
    public ApDeviceAddPresenter(int devType, SmartConfigStepThreeView view, Context context, TPWifiScanResult devWifiScanResult, TPWifiScanResult homeWifiScanResult) {
        this.view = view;
        this.context = context;
        this.devWifiScanResult = devWifiScanResult;
        this.homeWifiScanResult = homeWifiScanResult;
        this.appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
        handler = new Handler();
        TPWifiManager.getInstance(VMSApplication.instance).addWifiEventListener(wifiStateListener);
    }

    private TPWifiManager.WifiEventListener wifiStateListener = new TPWifiManager.WifiEventListener() {
        @Override
        public void onEventMainThread(TPWifiManager.WifiEvent wifiEvent) {
            // Type 1 carries the outcome of a connectWifi attempt and type 2 a connection notice;
            // all other types are ignored.
            switch (wifiEvent.type) {
                case 1:
                    onWifiChangeEvent(wifiEvent);
                    break;
                case 2:
                    onWifiConnected(wifiEvent);
                    break;
                default:
                    break;
            }
        }
    };

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Checks run in this order, so if two stored ids are equal only the first matching
            // branch runs.
            if (event.id == wifiSendTaskId) {
                onWifiInfoSent(event);
            } else if (event.id == connectStatusTaskId) {
                onConnectStatusResult(event);
            } else if (event.id == sendServerTaskId) {
                onServerSendResult(event);
            } else if (event.id == macStatusCode) {
                onServerAddResult(event);
            } else if (event.id == addDeviceTaskId) {
                onDeviceEvent(event);
            } else if (event.id == discoverTaskId) {
                onDiscoverResult(event);
            }
        }
    };

    @Override
    public void startCountdown(int auth, int encryption) {
        // Only fills in auth and encryption when the scan result reports auth 0, so values that
        // came from the scan are kept.
        if (devWifiScanResult.getAuth() == 0) {
            devWifiScanResult.setAuth(auth);
            devWifiScanResult.setEncryption(encryption);
        }
    }

    @Override
    public void retry() {
        //重置状态为初始状态 重新发送配网消息
        stage = 0;
        wifiSendTaskId = appContext.onboardReqSendWifiInfo(devWifiScanResult);
        if (wifiSendTaskId < 0) {
            Logger.debug(TAG, "send wifi info fail");
            view.onConnectWifiFailed(0);
        } else {
            Logger.debug(TAG, "send wifi info");
            view.onConnectWifiStart();
        }
    }

    @Override
    public void release() {
        // Stage 4 switches the presenter into rediscovery, and the first discovery attempt runs 2
        // seconds after the reconnect starts.
        stage = 4;
        discoverStartTime = System.currentTimeMillis();
        connectHomeWifi();
        handler.postDelayed(discoverRunnable, 2000);
    }

    @Override
    public void cancel() {
        // Only the listeners are detached; outstanding requests are not cancelled here.
        appContext.unregisterEventListener(eventHandler);
        TPWifiManager.getInstance(VMSApplication.instance).removeWifiEventListener(wifiStateListener);
    }

    @Override
    public void startConnectWifi(int port, String password) {
        //Do nothing
    }

    @Override
    public void startSendServerConfig(int port, String password) {
        // After release the device is rediscovered instead of configured directly
        if (stage == 4) {
            // Restarts the 30-second window, so each call in stage 4 gets a full discovery period
            // again.
            discoverStartTime = System.currentTimeMillis();
            handler.postDelayed(discoverRunnable, 2000);
            return;
        }
        this.password = password;
        this.port = port;
        // The request always targets port 80 on the discovered IP; the port argument is only
        // stored for checkPwdAndAdd.
        sendServerTaskId = appContext.onboardReqSendServerToDevice(true, VmsUtils.getServerIp(context), VmsUtils.getServerPort(context), onvifDevice.getIp(), 80, "EXAMPLE-VENDOR", "admin", password, 0, 1);
        if (sendServerTaskId < 0) {
            view.onSendServerConfigFailed();
        } else {
            view.onSendServerConfigStart();
        }
    }

    @Override
    public void stopAll() {
        //Do nothing
    }

    @Override
    public void saveDeviceId(String deviceId) {
        // With an empty id no lookup is sent and the add is reported as failed.
        if (TextUtils.isEmpty(deviceId)) {
            view.onDeviceAddFailed();
            return;
        }
        // The response is routed to onServerAddResult through macStatusCode.
        macStatusCode = appContext.reqGetDeviceStatusByMac(deviceId);
        // AP-capable devices never get onDeviceAddStart here.
        if (macStatusCode < 0) {
            view.onDeviceAddFailed();
        } else if (!deviceBeanForOnboarding.isSupportAp()) {
            view.onDeviceAddStart();
        }
    }

    @Override
    public void startDeviceAdd(int port, String password) {
        // Same stage-4 rediscovery as in startSendServerConfig.
        if (stage == 4) {
            discoverStartTime = System.currentTimeMillis();
            handler.postDelayed(discoverRunnable, 2000);
            return;
        }
        this.password = password;
        this.port = port;

        // The region comes from the shared add bean's devType and the address from discovery; the
        // result is handled in onDeviceEvent.
        addDeviceTaskId = appContext.devReqAddDevice(VmsUtils.getCurrentProjectId(), VmsUtils.getRegionIdByMode(BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType), onvifDevice.getIp(), port, "admin", password, 0);
        if (addDeviceTaskId < 0) {
            view.onDeviceAddFailed();
        } else if (!deviceBeanForOnboarding.isSupportAp()) {
            view.onDeviceAddStart();
        }
    }

    private void onDeviceEvent(VMSAppEvent.AppEvent event) {
        // param0 0 means the add succeeded and the buffer holds the device id as bytes.
        switch (event.param0) {
            case 0:
                String deviceId = new String(event.buffer);
                if (!TextUtils.isEmpty(deviceId)) {
                    appContext.getDevContext().devReqGetDeviceDetails(deviceId);
                }
                // Success is reported even when the id is empty; only the details request is
                // skipped then.
                view.onDeviceAddSuccess(deviceId);
                break;
            default:
                // Failure codes are tested in this order, and -80344 is compared with param0 while
                // the others are compared with lparam; any unmatched code ends in
                // onDeviceAddFailed.
                if (event.lparam == -80730L) {
                    view.onRetry();
                } else if (event.param0 == -80344) {
                    view.onAllotDeviceFailed();
                } else if (event.lparam == -82401L) {
                    view.onDeviceAddFailed();
                    view.onErrorMessage(event.getErrorMsg());
                } else if (event.lparam == -80349L) {
                    view.onDeviceAddSuccess(null);
                } else if (event.lparam == -40414L) {
                    view.onOnvifDeviceFound(onvifDevice);
                } else
                    view.onDeviceAddFailed();
                break;
        }
    }

    private void onWifiInfoSent(VMSAppEvent.AppEvent event) {
        // On success the onboarding bean decides the path: devices that support AP are polled for
        // their connection status, the others go straight to release and rediscovery.
        if (event.param0 == 0) {
            deviceBeanForOnboarding = appContext.onboardGetDeviceBeanForOnboarding();
            if (deviceBeanForOnboarding.isSupportAp()) {
                Logger.debug(TAG, "send wifi info success and supportAp");
                queryConnectStatus();
            } else {
                Logger.debug(TAG, "send wifi info success and not support Ap");
                release();
            }
        } else {
            Logger.debug(TAG, "send wifi info hanlde fail");
            view.onConnectWifiFailed(-4);
        }
    }

    private void onConnectStatusResult(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            // A positive status triggers no view callback and no new query, so the flow waits for
            // another event.
            int status = appContext.onboardGetConnectStatus();
            if (status == 0) {
                Logger.debug(TAG, "dev connect wifi success & begin connect home wifi");
                view.onConnectWifiSuccess();
                stage = 0;
                // Outside a public cloud login the stage stays 0, and rediscovery waits until
                // release is called from outside.
                if (appContext.isPublicCloudLogin())
                    release();
            } else if (status < 0) {
                view.onConnectWifiFailed(status);
                Logger.debug(TAG, "dev connect wifi fail for " + status);
            }
        } else {
            view.onConnectWifiFailed(-1);
            Logger.debug(TAG, "dev connect wifi fail for general");
        }
    }

    public void checkPwdAndAdd(int port, String pwd) {
        // With the default password literal, the discovered device's activation type decides: 1
        // shows the device to the user, 2 reports progress -1, and anything else adds it; any
        // other password adds directly.
        if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd.equals("DEFAULT_DEVICE_PWD")) {
            if (onvifDevice.getActivateType() == 1) {
                view.onOnvifDeviceFound(onvifDevice);
            } else if (onvifDevice.getActivateType() == 2) {
                view.onStepProgress(-1);
            } else
                startDeviceAdd(port, pwd);
        } else
            startDeviceAdd(port, pwd);
    }


    private void onServerSendResult(VMSAppEvent.AppEvent event) {
        // The success buffer is decoded as a string and handed to the view.
        if (event.param0 == 0) {
            view.onSendServerConfigSuccess(new String(event.buffer));
        } else {
            if (event.lparam == -40414L) {
                view.onOnvifDeviceFound(onvifDevice);
            } else
                view.onSendServerConfigFailed();
        }
    }

    private void onServerAddResult(VMSAppEvent.AppEvent event) {
        // A failed lookup falls through to checkPwdAndAdd with the saved port and password.
        if (event.param0 == 0) {
            DeviceBeenFromAdd deviceBeenFromAdd = appContext.getDeviceStatusByMac();
            if (TextUtils.isEmpty(deviceBeenFromAdd.getProjectID()) || TextUtils.isEmpty(deviceBeenFromAdd.getRegionID())) {
                view.onDeviceAddFailed();
                return;
            }
            // A region other than "1", or a device type of "Pager", counts as already bound
            // elsewhere. For example, region "5" marks bindState 1 and onboardingState 2, and
            // unless this is an NBS subsystem login it resets devType to 0.
            if (!deviceBeenFromAdd.getRegionID().equals("1") || "Pager".equals(deviceBeenFromAdd.getDeviceType())) {
                BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState = 1;
                BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState = 2;
                if (!appContext.isNBSSubSystemLogin()) {
                    BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType = 0;
                    BaseAddDeviceProducer.getInstance().setDeviceType(0);
                }
                view.onDeviceAlreadyAdded(deviceBeenFromAdd.getProjectID(), deviceBeenFromAdd.getRegionID());
            } else {
                // For region "1" and a non-Pager type, the device counts as newly added; the Vms
                // target reports the device id, and other targets report the ethernet value.
                view.onDeviceAddSuccess(DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms ? deviceBeenFromAdd.getDeviceID() : deviceBeenFromAdd.getEthernet());
            }
        } else {
            checkPwdAndAdd(port, password);
        }
    }

    private void onDiscoverResult(VMSAppEvent.AppEvent event) {
        boolean result = false;
        if (event.param0 == 0) {
            // The device is looked up among scanned results by the MAC from the onboarding bean,
            // so a discovery that finds other devices still counts as a miss.
            onvifDevice = appContext.devGetScannedDeviceByMac(deviceBeanForOnboarding.getDeviceMac());
            if (onvifDevice != null) {
                Logger.debug(TAG, "find dev success & begin add dev");
                result = true;
                stage = 5;
                // NBS subsystem logins always push server config; otherwise activation types 1 and
                // 2 go to the view, and the rest add directly under a public cloud login or push
                // server config otherwise, using port 80 and the default password literal.
                if (appContext.isNBSSubSystemLogin()) {
                    startSendServerConfig(80, "DEFAULT_DEVICE_PWD");
                } else if (onvifDevice.getActivateType() == 1) {
                    view.onOnvifDeviceFound(onvifDevice);
                } else if (onvifDevice.getActivateType() == 2) {
                    view.onStepProgress(-1);
                } else {
                    if (appContext.isPublicCloudLogin()) {
                        startDeviceAdd(80, "DEFAULT_DEVICE_PWD");
                    } else {
                        startSendServerConfig(80, "DEFAULT_DEVICE_PWD");
                    }
                }
            }
        }
        // A failed discovery or a missing MAC schedules another attempt in 2 seconds. The runnable
        // checks the window, so with a start at 0 ms, attempts stop once 30000 ms have passed.
        if (!result) {
            Logger.debug(TAG, "re discover dev");
            handler.postDelayed(discoverRunnable, 2000);
        }
    }

    private void onWifiConnected(TPWifiManager.WifiEvent wifiEvent) {
        // Acts only on netId 0 with status 1, and only while the connection status is being
        // queried (stage 1).
        if (wifiEvent.netId == 0 && wifiEvent.status == 1) {
            if (stage == 1) {
                connectDevWifi();
            }
        }
    }

    private void onWifiChangeEvent(TPWifiManager.WifiEvent wifiEvent) {
        // A failed attempt on the device network is retried without limit; on the other network,
        // devices without AP support fail with -5 and AP devices retry.
        if (wifiEvent.netId == devWifiNetId) {
            if (wifiEvent.status == 0) {
                Logger.info(TAG, "connect dev wifi success");
            } else {
                connectDevWifi();
                Logger.info(TAG, "connect dev wifi fail");
            }
        } else if (wifiEvent.netId == homeWifiNetId) {
            if (wifiEvent.status == 0) {
                Logger.info(TAG, "connect home wifi success & begin discover dev");
            } else {
                Logger.info(TAG, "connect home wifi fail");
                if (!deviceBeanForOnboarding.isSupportAp())
                    view.onConnectWifiFailed(-5);
                else
                    connectHomeWifi();
            }
        }
    }

    private Runnable discoverRunnable = new Runnable() {
        @Override
        public void run() {
            // Keep discovering for up to 30 seconds before reporting a timeout
            if (System.currentTimeMillis() - discoverStartTime < 30 * 1000) {
                discoverTaskId = appContext.devReqDiscover();
                Logger.debug(TAG, "start discover dev");
                if (discoverTaskId < 0)
                    handler.postDelayed(discoverRunnable, 2000);
            } else {
                // After the window closes, the failure reported depends on AP support and login
                // mode, so the view gets exactly one of three failure callbacks.
                if (!deviceBeanForOnboarding.isSupportAp()) {
                    view.onConnectWifiFailed(-5);
                } else if (appContext.isPublicCloudLogin()) {
                    view.onDeviceAddFailed();
                } else {
                    view.onSendServerConfigFailed();
                }
                Logger.debug(TAG, "connect wifi fail time out");
            }
        }
    };


    private void connectHomeWifi() {
        // Stores the returned network id so onWifiChangeEvent can recognise events for this
        // connection attempt.
        homeWifiNetId = TPWifiManager.getInstance(VMSApplication.instance).connectWifi(devWifiScanResult, false);
    }

    private void connectDevWifi() {
        // Stores the network id that onWifiChangeEvent compares against devWifiNetId.
        devWifiNetId = TPWifiManager.getInstance(VMSApplication.instance).connectWifi(homeWifiScanResult, true);
    }

    public void queryConnectStatus() {
        // The stage is set before the request so Wi-Fi connection events arriving during the query
        // already see stage 1.
        stage = 1;
        connectStatusTaskId = appContext.onboardReqQueryConnectStatus();
        if (connectStatusTaskId < 0) {
            Logger.debug(TAG, "get connect status fail");
            view.onConnectWifiFailed(-1);
        } else {
            Logger.debug(TAG, "get connect status start");
        }
    }
}
