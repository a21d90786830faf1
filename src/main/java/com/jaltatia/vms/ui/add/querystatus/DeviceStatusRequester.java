/*
 * Requests a scanned device's status through the app context, on the public or private cloud
 * depending on the login, and waits for the matching app event. Each request stores its returned
 * id, and the event handler compares incoming event ids with these to choose public or private
 * handling. Results are written into the producer's device bean before the view is told the device
 * was found; failures go to showError. The listener is registered in the constructor and stays
 * registered until unregisterListener is called.
 */
package com.jaltatia.vms.ui.add.querystatus;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.VmsUtils;

public class DeviceStatusRequester implements DeviceStatusPresenter {

    private DeviceAddView view;
    private VMSAppContext appContext;

    /**
     * Both ids start at 0. A positive value is an accepted request, and a non-positive value is an
     * error code passed to showError.
     */
    private int publicRequestId;
    private int privateRequestId;

    /**
     * Sent as the second argument of both status requests; the fragment passes its listType here.
     */
    private int deviceId;

    public DeviceStatusRequester(DeviceAddView view, int deviceId) {
        this.view = view;
        this.deviceId = deviceId;

        this.appContext = VMSApplication.instance.getAppContext();
        // eventHandler is set by a field initializer, which runs before this constructor body, so
        // it is not null when registered.
        appContext.registerEventListener(eventHandler);
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Events matching neither stored id are ignored, and the public id is checked first.
            if (publicRequestId == event.id) {
                handleStatusEvent(event);
            } else if (privateRequestId == event.id) {
                view.dismissLoading2();
                // A private result of 0 puts the QR code's type into the producer, marks the bean
                // online (1) and copies the discovered device's port when there is one. A result
                // of -121 still counts as found but only sets the type. Any other result shows
                // param1 as the error.
                if (event.param0 == 0) {

                    int deviceType = appContext.onboardGetDeviceTypeByQRCode();
                    BaseAddDeviceProducer.getInstance().setDeviceType(deviceType);
                    BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onlineState = 1;
                    DeviceBeanFromOnvif deviceBeanFromOnvif = appContext.devGetDiscoverDevice();
                    if (deviceBeanFromOnvif != null) {
                        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPort = deviceBeanFromOnvif.getPort();
                    }
                    view.onDeviceFound();

                } else if (event.param0 == -121) {
                    int deviceType = appContext.onboardGetDeviceTypeByQRCode();
                    BaseAddDeviceProducer.getInstance().setDeviceType(deviceType);
                    view.onDeviceFound();
                } else {
                    view.showError(event.param1);
                }
            }
        }
    };

    @Override
    public void unregisterListener() {
        this.appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void requestDeviceStatus() {
        if (this.appContext.isPublicCloudLogin()) {
            // The request returns a non-positive value when it is refused, and that value is shown
            // as the error code.
            publicRequestId = appContext.onboardReqGetDeviceStatus(VmsUtils.getCurrentProjectId(), deviceId);
            if (publicRequestId > 0) {
                view.showLoading4();
            } else {
                view.showError(publicRequestId);
            }
        } else {
            privateRequestId = appContext.onboardPriReqGetDeviceStatus(VmsUtils.getCurrentProjectId(), deviceId, 60);
            if (privateRequestId > 0) {
                view.showLoading4();
            } else {
                view.showError(privateRequestId);
            }
        }
    }

    private void handleStatusEvent(VMSAppEvent.AppEvent event) {
        view.dismissLoading2();
        if (event.param0 == 0) {
            // oldQRcode picks which status reader fills the bean; both paths end in onDeviceFound.
            // A non-zero param0 shows param1 as the error instead.
            if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().oldQRcode) {
                applyOldQRCodeStatus((int) event.lparam);
            } else {
                applyDeviceStatus();
            }
            view.onDeviceFound();
        } else {
            view.showError(event.param1);
        }
    }

    private void applyOldQRCodeStatus(int protoc) {

        // The status array is read as online state, bind state, then a type flag. A flag of 1
        // gives type 1 and any other value gives type 0, and the bean is always marked wired.
        int[] status = appContext.onboardOnGetDeviceStatus();
        int onlineState = status[0];
        int bindState = status[1];
        int devType = 0;
        if (status[2] == 1) {
            devType = 1;
        }

        BaseAddDeviceProducer.getInstance().setDeviceType(devType);
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onlineState = onlineState;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState = bindState;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType = devType;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wired = true;

    }

    private void applyDeviceStatus() {
        // Starts from the QR code's type. For example, QR type 3 with a status type of -1 stays 3,
        // while a status type of 5 replaces it with 5.
        int devType = appContext.onboardGetDeviceTypeByQRCode();
        int[] status = appContext.onboardOnGetDeviceStatus();
        int onlineState = status[0];
        int bindState = status[1];
        int statusDevType = status[2];
        int devWeight = status[3];

        if (statusDevType != -1) {// -1: no type in the status, keep the one from the QR code
            devType = statusDevType;
        }

        // The resulting type is written both to the producer and to the bean's own devType.
        BaseAddDeviceProducer.getInstance().setDeviceType(devType);
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onlineState = onlineState;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState = bindState;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType = devType;
    }
}
