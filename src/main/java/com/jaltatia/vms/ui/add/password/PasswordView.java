/*
 * Callbacks a password presenter uses to drive its screen: loading state, navigation after
 * allotment failure or an already-added device, and error and retry reporting.
 */
package com.jaltatia.vms.ui.add.password;

import com.jaltatia.vms.bean.VMSAppEvent;

public interface PasswordView {
    void hideLoading();

    void showLoading();

    void openAllotFailure();

    void onEvent(VMSAppEvent.AppEvent event);

    void openAlreadyAdded(String parentId, String deviceId);

    void onRequestFailed(int error, VMSAppEvent.AppEvent event);

    void onRetry(VMSAppEvent.AppEvent event);

    void onCheckFailed(int errorCode, VMSAppEvent.AppEvent event);

    void showInsufficientBalance();
}
