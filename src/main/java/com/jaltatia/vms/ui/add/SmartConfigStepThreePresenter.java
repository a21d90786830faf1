/*
 * Declares the calls the step-three screen makes into its presenter. They start each onboarding
 * stage, save the device id, and stop, retry, cancel or release the ongoing work.
 */
package com.jaltatia.vms.ui.add;

public interface SmartConfigStepThreePresenter {

    void release();

    void stopAll();

    void retry();

    void cancel();

    void saveDeviceId(String deviceId);

    void startConnectWifi(int ssidLength,String ssid);

    void startSendServerConfig(int ssidLength,String ssid);

    void startDeviceAdd(int ssidLength, String ssid);

    void startCountdown(int countdownSeconds, int ssidLength);
}
