/*
 * Presenter for the cloud-tip success screen: it registers an app-event listener when built,
 * passes matching events straight to the view's onSuccess, and must be unregistered when the
 * screen ends.
 */
package com.jaltatia.vms.ui.add.success;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;

public class DeviceAddPresenter implements SuccessPresenter {
    private VMSAppContext appContext;
    private SuccessView view;
    /**
     * Never assigned here, so it stays 0: checkAndStart always reaches onReady and only events
     * with id 0 are forwarded.
     */
    private int channelId;

    public DeviceAddPresenter(SuccessView view) {
        this.view = view;
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
    }

    @Override
    public void checkAndStart(String watchedItem) {
        if (channelId < 0) {
            view.onError(channelId, null);
        } else {
            view.onReady();
        }
    }

    @Override
    public void unregister() {
        appContext.unregisterEventListener(eventHandler);
    }

    private void dispatchEvent(VMSAppEvent.AppEvent event) {
        // param0 is not checked, so every matching event is treated as a success.
        view.onSuccess(event);
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (event.id == channelId) {
                dispatchEvent(event);
            }
        }
    };
}
