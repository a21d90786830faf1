/*
 * Sends a device activation request with a new password and reports the outcome to a PasswordView.
 * Each two-argument-plus constructor registers the event handler with the shared app context.
 * Either submit method then issues one of two requests, chosen by activateMode, and keeps the
 * returned id. The handler forwards only the event whose id matches that id to onActivateEvent.
 * When needActivate is false no request is made and the view is told at once, and release
 * unregisters the handler.
 */
package com.jaltatia.vms.ui.add.password;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.VmsUtils;

/**
 * activate device with a new password
 */
public class ActivateDevicePwdPresenter implements PasswordPresenter {

    private PasswordView view;

    /**
     * Set only by the bean constructor; the activation path for modes other than 1 reads its IP
     * and type.
     */
    private DeviceBeanFromOnvif deviceBean;

    private int activateMode;

    /**
     * Set only by the id constructor. Mode 1 sends it with reqDeviceActivate, so mode 1 must be
     * paired with this constructor.
     */
    private String deviceId;

    private boolean needActivate;

    private VMSAppContext appContext;

    /**
     * Id of the latest request; each submit overwrites it, so events from an earlier request no
     * longer match.
     */
    private int activateRequestId;

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (event.id == activateRequestId) {
                onActivateEvent(event);
            }
        }
    };


    public ActivateDevicePwdPresenter(PasswordView view, DeviceBeanFromOnvif deviceBean, int activateMode, boolean needActivate) {
        appContext = VMSApplication.instance.getAppContext();
        this.view = view;
        this.deviceBean = deviceBean;
        this.activateMode = activateMode;
        this.needActivate = needActivate;
        appContext.registerEventListener(eventHandler);
    }

    @Override
    public void submitPassword(String password, int port) {
        if (needActivate) {
            if (activateMode == 1) {
                activateRequestId = appContext.reqDeviceActivate(VmsUtils.getCurrentProjectId(), deviceId, "admin", password, "");
            } else {
                // Devices of type 0 are activated from an empty previous password, and all other
                // types from the fixed default string.
                String previousPwd = deviceBean.getType() == 0 ? "" : "<default-device-password>";
                activateRequestId = appContext.setPasswordByActivateDevice(deviceBean.getIp(), port, "admin", previousPwd, password, deviceBean.getType());
            }
            // A negative id means the request was not issued. The id itself is passed as the error
            // code, with no event.
            if (activateRequestId < 0) {
                view.onCheckFailed(activateRequestId, null);
            } else {
                view.showLoading();
            }
        } else {
            // With nothing to activate, success is reported straight away with a null event.
            view.onEvent(null);
        }

    }

    @Override
    public void onPasswordChecked(String password, int port) {
        // Sends the same activation as submitPassword; only the no-activation branch differs,
        // calling onRetry instead of onEvent.
        if (needActivate) {
            if (activateMode == 1) {
                activateRequestId = appContext.reqDeviceActivate(VmsUtils.getCurrentProjectId(), deviceId, "admin", password, "");
            } else {
                String previousPwd = deviceBean.getType() == 0 ? "" : "<default-device-password>";
                activateRequestId = appContext.setPasswordByActivateDevice(deviceBean.getIp(), port, "admin", previousPwd, password, deviceBean.getType());
            }
            if (activateRequestId < 0) {
                view.onCheckFailed(activateRequestId, null);
            } else {
                view.showLoading();
            }
        } else {
            view.onRetry(null);
        }
    }


    public ActivateDevicePwdPresenter(PasswordView view, String deviceId, int activateMode, boolean needActivate) {
        appContext = VMSApplication.instance.getAppContext();
        this.view = view;
        this.deviceId = deviceId;
        this.activateMode = activateMode;
        this.needActivate = needActivate;
        appContext.registerEventListener(eventHandler);
    }

    private void onActivateEvent(VMSAppEvent.AppEvent event) {
        // param0 0 is success, reported with a null event rather than the received one; otherwise
        // param1 is passed as the error code.
        if (event.param0 == 0) {
            view.onEvent(null);
        } else {
            view.onCheckFailed(event.param1, event);
        }
    }

    @Override
    public void release() {
        // The single-argument constructor registers nothing and leaves appContext null.
        if (appContext != null) {
            appContext.unregisterEventListener(eventHandler);
        }
    }

    public ActivateDevicePwdPresenter(PasswordView view) {
        this.view = view;
    }
}
