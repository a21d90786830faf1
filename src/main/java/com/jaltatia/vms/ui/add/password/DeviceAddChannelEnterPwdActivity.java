/*
 * Password screen for adding a device channel. It reads the device id and IP from the intent and
 * hands them to a PasswordPresenterImpl. On a successful event it opens the channel success
 * screen, passing the event's param1.
 */
package com.jaltatia.vms.ui.add.password;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.ui.add.success.DeviceAddChannelSuccessActivity;

public class DeviceAddChannelEnterPwdActivity extends PasswordActivity {

    private long deviceId;

    private String deviceIp;


    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Falls back to -1 when the extra is missing.
        deviceId = getIntent().getLongExtra("extra_device_id", -1);
        deviceIp = getIntent().getStringExtra("extra_device_add_ip");
        presenter = new PasswordPresenterImpl(this, listType, deviceId, deviceIp);
    }

    @Override
    public void onEvent(VMSAppEvent.AppEvent event) {
        DeviceAddChannelSuccessActivity.start(this, deviceId, listType, event.param1);
    }

    public static void start(Activity activity, long id, int listType, String deviceIp) {
        Intent intent = new Intent(activity, DeviceAddChannelEnterPwdActivity.class);
        intent.putExtra("extra_device_id", id);
        intent.putExtra("extra_list_type", listType);
        intent.putExtra("extra_device_add_ip", deviceIp);
        // Started with startActivity, so no result returns to the caller, unlike the other
        // password screens here.
        activity.startActivity(intent);
    }
}
