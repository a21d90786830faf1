/*
 * Callbacks a presenter uses to report onboarding to the screen. They cover start, success and
 * failure for the Wi‑Fi, server-configuration and device-add stages, plus errors, warnings,
 * discovery results, retry and device-allocation failure. SmartConfigStepThreeActivity implements
 * them by switching row icons, texts and the shared progress bar.
 */
package com.jaltatia.vms.ui.add;

import com.jaltatia.vms.bean.DeviceBeanFromOnvif;

interface SmartConfigStepThreeView {
    void onDeviceAddSuccess(String deviceId);

    void onDeviceAddFailed();

    void onStepProgress(int progress);


    void onSendServerConfigSuccess(String deviceId);

    void onConnectWifiSuccess();

    void onErrorMessage(String errorDesc);

    void onDeviceAlreadyAdded(String deviceId, String regionCode);

    void onNoDeviceFound();

    void onWifiStepProgress(int progress);

    void onConnectWifiStart();

    void onConnectWifiFailed(int errorCode);

    void onOnvifDeviceFound(DeviceBeanFromOnvif device);

    void onWarning(String stringTipFailedAddDevice);

    void onDeviceAddStart();

    void onRetry();

    void onAllotDeviceFailed();

    void onSendServerConfigStart();

    void onSendServerConfigFailed();
}
