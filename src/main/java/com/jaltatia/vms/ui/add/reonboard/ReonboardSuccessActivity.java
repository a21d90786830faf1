/*
 * Success screen for re-onboarding: it reuses the shared device-added layout and base setup,
 * replaces the headline with the Wi-Fi connected message, and lets only the finish button act.
 */
package com.jaltatia.vms.ui.add.reonboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.add.success.DeviceAddSuccessBaseActivity;

public class ReonboardSuccessActivity extends DeviceAddSuccessBaseActivity {

    public static void start(Activity activity, String deviceId, int listType) {
        Intent intent = new Intent(activity, ReonboardSuccessActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("list_type", listType);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView successTipTv = ((TextView) findViewById(R.id.success_tip_tv));
        // Overrides the headline text the base class set in super.initViews.
        successTipTv.setText(R.string.wifi_connect_success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initViews looks views up by id, so it must run after the layout is set.
        setContentView(R.layout.activity_device_add_success);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the finish button is handled here; clicks on the skip button or the project
        // selector do nothing.
        if (view.getId() == R.id.device_add_finish_btn) {
            navigateToAddEntrance();
        }
    }
}
