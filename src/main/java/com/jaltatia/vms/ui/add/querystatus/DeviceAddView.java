/*
 * Callbacks the status requester uses to drive the scan screen.
 */
package com.jaltatia.vms.ui.add.querystatus;

interface DeviceAddView {
    void showLoading4();

    void onDeviceFound();

    void dismissLoading2();

    void showError(int errorCode);
}
