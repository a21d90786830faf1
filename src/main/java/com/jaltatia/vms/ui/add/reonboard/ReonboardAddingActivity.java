/*
 * Re-onboarding screen that reuses the SmartConfig adding flow: once Wi-Fi setup succeeds it
 * starts the device add through the presenter, and a successful add opens ReonboardSuccessActivity
 * with the new device id.
 */
package com.jaltatia.vms.ui.add.reonboard;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.vms.ui.add.SmartConfigAddingActivity;

public class ReonboardAddingActivity extends SmartConfigAddingActivity {

    /**
     * Passes the Wi-Fi credentials and list type as extras under the keys the adding flow reads.
     */
    public static void start(Activity activity, String seettingSSID, String settingPassword, int listType) {
        Intent intent = new Intent(activity, ReonboardAddingActivity.class);
        intent.putExtra("setting_ssid", seettingSSID);
        intent.putExtra("setting_pwd", settingPassword);
        intent.putExtra("list_type", listType);
        activity.startActivity(intent);
    }

    @Override
    public void onConnectWifiStart() {
        super.onConnectWifiStart();
    }

    @Override
    public void onConnectWifiFailed(int failedType) {
        super.onConnectWifiFailed(failedType);
    }

    /**
     * Left empty, so the superclass reaction to the add starting does not run.
     */
    @Override
    public void onDeviceAddStart() {
    }

    @Override
    public void onDeviceAddFailed() {
        // Reports an add failure through the Wi-Fi failure path, using failure type 0.
        super.onConnectWifiFailed(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDeviceAddSuccess(String deviceId) {
        ReonboardSuccessActivity.start(this, deviceId, listType);
    }

    @Override
    public void onConnectWifiSuccess() {
        // The add is started with fixed arguments only after the Wi-Fi connection has succeeded.
        presenter.startDeviceAdd(80, "DEV055500000000");
    }

}
