/*
 * Adds a device by IP and port, or onboards it, and reports the result to a PasswordView.
 * submitPassword sends a single add request. onPasswordChecked starts a chain: a successful
 * onboard event returns the device MAC in its buffer, the MAC is used to request the device
 * status, and that status decides between success and the already-added screen. One handler,
 * registered in the constructor, routes each event by matching its id against the three stored
 * request ids. release must be called to unregister the handler.
 */
package com.jaltatia.vms.ui.add.password;

import android.content.Context;
import android.text.TextUtils;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.add.DeviceAddPreparer;
import com.jaltatia.vms.util.VmsUtils;

/**
 * presenter used for adding device with ip and port
 */
public class AddDevicePwdPresenter implements PasswordPresenter {

    private PasswordView view;

    private int listType;

    /**
     * Each request id field is compared with incoming event ids and is overwritten by the next
     * request of its kind.
     */
    private int addRequestId;

    private int statusRequestId;

    private int onboardRequestId;

    private DeviceBeanFromOnvif deviceBean;

    private VMSAppContext appContext;

    private Context context;

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {

            if (event.id == addRequestId) {
                onAddDeviceEvent(event);
            } else if (event.id == onboardRequestId) {
                if (event.param0 == 0) {
                    String macString = new String(event.buffer);
                    // With an empty MAC no status request is sent, so the view gets no further
                    // callback for this flow.
                    if (!TextUtils.isEmpty(macString)) {
                        statusRequestId = appContext.reqGetDeviceStatusByMac(macString);
                    }
                } else {
                    view.hideLoading();
                    view.onRequestFailed(event.param1, event);
                }
            } else if (event.id == statusRequestId) {
                onDeviceStatusEvent(event);
            }
        }
    };

    public AddDevicePwdPresenter(PasswordView view, int listType, DeviceBeanFromOnvif device, Context context) {
        this.view = view;
        this.listType = listType;
        this.deviceBean = device;
        this.context = context;
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
    }

    @Override
    public void submitPassword(String password, int port) {
        addRequestId = appContext.devReqAddDevice(VmsUtils.getCurrentProjectId(),
                VmsUtils.getRegionIdByMode(deviceBean.getType()),
                deviceBean.getIp(), port, "admin", password, deviceBean.getType());
        // Only a positive id counts as issued. Zero or a negative id goes to onCheckFailed as the
        // error code.
        if (addRequestId > 0) {
            view.showLoading();
        } else {
            view.onCheckFailed(addRequestId, null);

        }
    }

    @Override
    public void onPasswordChecked(String password, int port) {
        // Sends the server IP and port, read through the context, together with the device IP, the
        // port and the password. The reply is handled in the onboard branch of the handler.
        onboardRequestId = appContext.onboardReqSendServerToDevice(true, VmsUtils.getServerIp(context), VmsUtils.getServerPort(context),
                deviceBean.getIp(), port, "ACME-NET", "admin", password, 0, 1);
        if (onboardRequestId > 0) {
            view.showLoading();
        } else {
            view.onCheckFailed(onboardRequestId, null);
        }

    }


    private void onDeviceStatusEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            DeviceBeenFromAdd deviceStatus = appContext.getDeviceStatusByMac();

            view.hideLoading();
            // Both the project and region ids must be non-empty; otherwise only the loading view
            // is hidden. Region "1" is reported as success. Any other region prepares the add bean
            // and opens the already-added screen with those ids.
            if (!TextUtils.isEmpty(deviceStatus.getProjectID()) &&
                    !TextUtils.isEmpty(deviceStatus.getRegionID())) {
                if (deviceStatus.getRegionID().equals("1")) {
                    view.onEvent(event);
                } else {
                    DeviceAddPreparer.prepareDeviceForAdd(deviceStatus, listType);
                    view.openAlreadyAdded(deviceStatus.getProjectID(), deviceStatus.getRegionID());
                }
            }
        } else {
            // A failed status query asks the view to retry; loading is not hidden here.
            view.onRetry(event);
        }
    }


    @Override
    public void release() {
        appContext.unregisterEventListener(eventHandler);
    }

    private void onAddDeviceEvent(VMSAppEvent.AppEvent event) {
        view.hideLoading();
        // param0 is tested first: 0 is success and -80344 opens the allot-failure screen. Only
        // after that is lparam -80730 checked, which shows the balance message. Anything else is a
        // check failure with param1.
        if (event.param0 == 0) {
            view.onEvent(event);
        } else if (event.param0 == -80344) {
            view.openAllotFailure();
        } else if (event.lparam == -80730L) {
            view.showInsufficientBalance();
        } else {
            view.onCheckFailed(event.param1, event);
        }
    }
}
