/*
 * Presenter that links a PasswordView to application events. The constructor registers an event
 * handler with the app context, and release unregisters it, so every instance needs a matching
 * release call. Incoming events are filtered by requestId, and a matching one closes the loading
 * dialog. It is then passed to onEvent when param0 is 0, or reported to onCheckFailed with param1
 * as the code.
 */
package com.jaltatia.vms.ui.add.password;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;

public class PasswordPresenterImpl implements PasswordPresenter {

    private VMSAppContext appContext;
    private PasswordView view;
    /**
     * Matched against each event's id. A negative value makes submitPassword report it as a check
     * failure instead of showing loading.
     */
    private int requestId;

    public PasswordPresenterImpl(PasswordView view, int listType, long passwordErrRemainTime, String errorCode) {
        this.view = view;
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
    }

    @Override
    public void submitPassword(String password, int port) {
        if (requestId < 0) {
            view.onCheckFailed(requestId, null);
        } else {
            view.showLoading();
        }

    }

    @Override
    public void onPasswordChecked(String password, int port) {

    }

    @Override
    public void release() {
        appContext.unregisterEventListener(eventHandler);
    }


    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Events for other requests are dropped, so only the one this presenter waits for
            // reaches the view.
            if (event.id != requestId) {
                return;
            }
            handleEvent(event);
        }
    };

    private void handleEvent(VMSAppEvent.AppEvent event) {
        view.hideLoading();
        if (event.param0 == 0) {
            view.onEvent(event);
        } else {
            view.onCheckFailed(event.param1, null);
        }
    }
}
