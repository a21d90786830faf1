/*
 * Callbacks a presenter uses to report readiness, success, errors and loading state to a screen.
 */
package com.jaltatia.vms.ui.add.success;

import com.jaltatia.vms.bean.VMSAppEvent;

public interface SuccessView {
    void onSuccess(VMSAppEvent success);
    void onError(int errorCode, VMSAppEvent.AppEvent event);
    void onReady();
    void setLoading(boolean isLoading);
}
