/*
 * Presenter for the channel-binding screen: it registers for app events when built, forwards
 * events whose id equals the channel id to the view as success or error, and must be unregistered
 * to drop that listener.
 */
package com.jaltatia.vms.ui.add.success;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;

public class ChannelAddPresenter implements SuccessPresenter {
    private VMSAppContext appContext;
    private SuccessView view;
    private int channelId;

    public ChannelAddPresenter(SuccessView view, String deviceId, int listType, int channelId) {
        this.view = view;
        this.channelId = channelId;
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
    }

    @Override
    public void checkAndStart(String watchedItem) {
        // A negative id, such as the -1 default when no channel was passed, is reported as the
        // error code without waiting for any event.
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
        // param0 of 0 means success; any other value is an error whose code is taken from param1.
        if (event.param0 == 0) {
            view.setLoading(true);
            view.onSuccess(event);
        } else {
            view.setLoading(false);
            view.onError(event.param1, event);
        }
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Events for any other id are ignored.
            if (event.id == channelId) {
                dispatchEvent(event);
            }
        }
    };
}
