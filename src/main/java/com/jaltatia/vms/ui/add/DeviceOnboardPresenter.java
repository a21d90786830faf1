/*
 * Drives the smart-config onboarding path. It sends Wi-Fi credentials by smart config, pushes
 * server settings to the discovered device, and then adds the device to the current project by its
 * QR code string, optionally after a MAC status lookup or an activation-status check. Each
 * request's task id is kept in a field, and one event handler routes results by matching those
 * ids. The constructor reads the Wi-Fi SSID and password from the shared add bean once and fixes
 * clientType from the target platform. cancel stops the smart-config and QR add tasks and detaches
 * the handler.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.text.TextUtils;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.ActivateStatusInfo;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.VmsUtils;

public class DeviceOnboardPresenter implements SmartConfigStepThreePresenter {

    private SmartConfigStepThreeView view;
    private VMSAppContext appContext;
    private int smartConfigTaskId;
    /**
     * Feeds the 10 - countdown progress value: the first logout event reports 9, and because the
     * field is then set to 0, later ones report 10.
     */
    private int countdown = 1;
    private int qrTaskId;
    private int sendTaskId;
    private int activateStatusCode;
    private String wifiSsid;
    private String wifiPassword;
    private int macStatusCode;
    /**
     * Starts empty; startSendServerConfig and startDeviceAdd replace it, and the activation and
     * MAC-lookup paths reuse it as the add password.
     */
    private String password = "";
    /**
     * Once any activation-status result succeeds, this lets startDeviceAdd skip the check for
     * beans flagged oldQRcode.
     */
    private boolean activatedBefore = false;
    private Context context;
    private String clientType;

    public DeviceOnboardPresenter(SmartConfigStepThreeView view, int devType, Context context) {
        this.view = view;
        this.appContext = VMSApplication.instance.getAppContext();
        wifiSsid = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wifiSSID;
        wifiPassword = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wifiPwd;
        this.context = context;
        appContext.registerEventListener(eventHandler);
        // Every platform other than the two checked, Vms included, is sent as "video".
        AddTargetPlatform state = DeviceAddManager.Companion.getInstance().getState();
        if (state == AddTargetPlatform.NetworkSpeaker) {
            clientType = "networkSpeaker";
        } else if (state == AddTargetPlatform.PagerMicrophone) {
            clientType = "pager";
        } else {
            clientType = "video";
        }
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // The first matching id wins, so the order of checks decides routing when stored ids
            // coincide.
            if (event.id == smartConfigTaskId) {
                onSmartConfigEvent(event);
            } else if (event.id == sendTaskId) {
                onQrRequestEvent(event);
            } else if (event.id == macStatusCode) {
                onServerAddResult(event);
            } else if (event.id == activateStatusCode) {
                onActivateStatusEvent(event);
            } else if (event.id == qrTaskId) {
                onDeviceEvent(event);
            }
        }
    };

    @Override
    public void startCountdown(int auth, int encryption) {

    }

    @Override
    public void retry() {
        // Uses the current project and the connect time from the shared add bean; the outcome
        // arrives in onSmartConfigEvent.
        smartConfigTaskId = appContext.onboardReqSmartConfig(VmsUtils.getCurrentProjectId(), wifiSsid, wifiPassword, BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().connectWifiTime);
        if (smartConfigTaskId < 0) {
            view.onConnectWifiFailed(0);
        } else {
            view.onConnectWifiStart();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void cancel() {
        // Only positive ids are cancelled, so a field still at 0 or holding a failed request's
        // negative id is skipped.
        if (smartConfigTaskId > 0)
            appContext.appCancelTask(smartConfigTaskId);
        if (qrTaskId > 0)
            appContext.appCancelTask(qrTaskId);
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void startConnectWifi(int port, String password) {
        // Activation types 1 and 2 go to the view; any other type pushes server config, but unlike
        // startSendServerConfig this path does not store the password.
        DeviceBeanFromOnvif bean = appContext.devGetDiscoverDevice();
        if (bean.getActivateType() == 1) {
            view.onOnvifDeviceFound(bean);
        } else if (bean.getActivateType() == 2) {
            view.onStepProgress(-1);
        } else
            sendToServer(port, password);
    }

    @Override
    public void startSendServerConfig(int port, String password) {
        this.password = password;
        sendToServer(port, password);
    }

    @Override
    public void stopAll() {

    }

    private void onSmartConfigEvent(VMSAppEvent.AppEvent event) {
        switch (event.param0) {
            case 0:
                view.onConnectWifiSuccess();
                break;
            // -120 is reported as an add failure rather than a Wi-Fi failure.
            case -120:
                view.onDeviceAddFailed();
                break;
            default:
                view.onConnectWifiFailed(0);
                break;
        }
    }

    private void sendToServer(int port, String password) {
        // No device address is passed here; the result is handled in onQrRequestEvent.
        sendTaskId = appContext.onboardReqSendServerToDevice(true, VmsUtils.getServerIp(context), VmsUtils.getServerPort(context), null, port, "EXAMPLE-VENDOR", "admin", password, 0, 0);
        if (sendTaskId < 0) {
            view.onSendServerConfigFailed();
        } else {
            view.onSendServerConfigStart();
        }
    }

    private void onQrRequestEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            view.onSendServerConfigSuccess(new String(event.buffer));
        } else if (VmsUtils.isLogoutEvent(event)) {
            // For -40401 the buffer must hold decimal digits, since Integer.parseInt throws
            // NumberFormatException otherwise; other logout events report 10 - countdown.
            if (event.lparam == -40401L) {
                view.onWifiStepProgress(Integer.parseInt(new String(event.buffer)));
            } else {
                view.onWifiStepProgress(10 - countdown);
            }
            countdown = 0;
        } else {
            view.onSendServerConfigFailed();
        }
    }

    private void onServerAddResult(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            DeviceBeenFromAdd deviceBeenFromAdd = appContext.getDeviceStatusByMac();
            // When the project or region is empty, the add is reported as failed.
            if (TextUtils.isEmpty(deviceBeenFromAdd.getProjectID()) || TextUtils.isEmpty(deviceBeenFromAdd.getRegionID())) {
                view.onDeviceAddFailed();
                return;
            }
            // Same already-bound rule as the AP flow, but here an "NVR" type selects device type 1
            // and all others 0, and onboardingState is left unchanged.
            if (!deviceBeenFromAdd.getRegionID().equals("1") || "Pager".equals(deviceBeenFromAdd.getDeviceType())) {
                BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState = 1;
                if ("NVR".equals(deviceBeenFromAdd.getDeviceType())) {
                    BaseAddDeviceProducer.getInstance().setDeviceType(1);
                } else {
                    BaseAddDeviceProducer.getInstance().setDeviceType(0);
                }
                view.onDeviceAlreadyAdded(deviceBeenFromAdd.getProjectID(), deviceBeenFromAdd.getRegionID());
            } else {
                view.onDeviceAddSuccess(DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms ? deviceBeenFromAdd.getDeviceID() : deviceBeenFromAdd.getEthernet());
            }
        } else {
            // A failed lookup retries the add through checkPwdAndAdd with port 80 and the saved
            // password.
            checkPwdAndAdd(80, password);
        }
    }

    private void checkActivateStatus() {
        // The device is identified by the QR code's string parameter; the result is handled in
        // onActivateStatusEvent.
        activateStatusCode = appContext.reqGetDeviceActivateStatus(VmsUtils.getCurrentProjectId(), appContext.onboardGetQRCode().getStrParam0());
        if (activateStatusCode < 0) {
            view.onDeviceAddFailed();
        } else {
            view.onDeviceAddStart();
        }
    }

    @Override
    public void saveDeviceId(String deviceId) {
        // With an empty id no lookup is sent and the add is reported as failed.
        if (TextUtils.isEmpty(deviceId)) {
            view.onDeviceAddFailed();
            return;
        }
        macStatusCode = appContext.reqGetDeviceStatusByMac(deviceId);
        if (macStatusCode < 0) {
            view.onDeviceAddFailed();
        } else {
            view.onDeviceAddStart();
        }
    }

    public void checkPwdAndAdd(int port, String pwd) {
        // Only the password literal and the discovered device's activation type matter here; the
        // port argument is not used.
        if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd.equals("DEFAULT_DEVICE_PWD")) {
            DeviceBeanFromOnvif bean = appContext.devGetDiscoverDevice();
            if (bean.getActivateType() == 1) {
                view.onOnvifDeviceFound(bean);
            } else if (bean.getActivateType() == 2) {
                view.onStepProgress(-1);
            } else
                addDeviceByQrCode(pwd);
        } else
            addDeviceByQrCode(pwd);
    }

    @Override
    public void startDeviceAdd(int port, String password) {
        this.password = password;
        if (appContext.isPublicCloudLogin()) {
            // Under a public cloud login the activation check is skipped only when both an earlier
            // check succeeded and the bean is flagged oldQRcode; other logins add directly.
            if (activatedBefore && BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().oldQRcode) {
                addDeviceByQrCode(password);
            } else
                checkActivateStatus();
        } else {
            addDeviceByQrCode(password);
        }
    }

    private void addDeviceByQrCode(String pwd) {
        // Sends the QR code string with user "admin", the given password and clientType; the
        // result is handled in onDeviceEvent.
        qrTaskId = appContext.devReqAddDeviceByQRCode(VmsUtils.getCurrentProjectId(), VmsUtils.getRegionIdByMode(BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType), appContext.onboardGetQRCode().getStrParam0(), "admin", pwd, clientType);
        if (qrTaskId < 0) {
            view.onDeviceAddFailed();
        } else {
            view.onDeviceAddStart();
        }
    }

    private void onDeviceEvent(VMSAppEvent.AppEvent event) {
        switch (event.param0) {
            case 0:
                password.equals("DEFAULT_DEVICE_PWD");
                String deviceId = new String(event.buffer);
                if (!TextUtils.isEmpty(deviceId)) {
                    appContext.getDevContext().devReqGetDeviceDetails(deviceId);
                }
                view.onDeviceAddSuccess(deviceId);
                break;
            default:
                // Unlike the AP flow, -80349 is tested before -80344 here, and param0 -7 reports
                // that no device was found.
                if (event.lparam == -80730L) {
                    view.onRetry();
                } else if (event.lparam == -80349L) {
                    view.onDeviceAddSuccess(null);
                } else if (event.param0 == -80344) {
                    view.onAllotDeviceFailed();
                } else if (event.lparam == -82401L) {
                    view.onDeviceAddFailed();
                    view.onErrorMessage(event.getErrorMsg());
                } else if (event.param0 == -7) {
                    view.onNoDeviceFound();
                } else if (VmsUtils.isLogoutEvent(event)) {
                    if (event.lparam == -51281L) {
                        view.onStepProgress(10 - countdown);
                    } else
                        view.onStepProgress(event.buffer[0] - '0');
                    countdown = 0;
                } else {
                    view.onDeviceAddFailed();
                }
                break;
        }
    }

    private void onActivateStatusEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            ActivateStatusInfo activateStatusInfo = appContext.getDeviceActivateStatusInfo();
            // An activation status of 1 warns with the existing device id and does not add; a null
            // info or any other status proceeds to add. Either way activatedBefore becomes true.
            if (activateStatusInfo != null && activateStatusInfo.getActivateStatus() == 1) {
                activatedBefore = true;
                view.onWarning(activateStatusInfo.getDeviceId());
            } else {
                activatedBefore = true;
                addDeviceByQrCode(password);
            }
        } else {
            view.onDeviceAddFailed();
        }
    }
}
