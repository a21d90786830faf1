/*
 * Screen shown after a device fails to connect to Wi-Fi. start passes the failure reason as an
 * intent extra, which onCreate reads back and getFailReason exposes. Both the title-bar back icon
 * and the system back key open the base class's error-back dialog instead of leaving directly.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

public class DeviceConnectWifiFailActivity extends DeviceAddBaseActivity {

    private int failReason;

    private void readIntentData() {
        // Reads the same extra key that start writes, so a missing extra gives a reason of 0.
        // listType is copied from the shared device bean.
        failReason = getIntent().getIntExtra("connect_wifi_fail_reason", 0);
        listType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().listType;
    }

    private void initViews() {
        setupTitleBar();
    }

    private void setupTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        titleBar.setDividerVisibility(View.GONE);
    }

    public static void start(Activity activity, int failReason) {
        Intent intent = new Intent(activity, DeviceConnectWifiFailActivity.class);
        intent.putExtra("connect_wifi_fail_reason", failReason);
        activity.startActivity(intent);
    }

    public int getFailReason() {
        return failReason;
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes the activity here; what follows is left to
        // showThreeErrorBackDialog.
        showThreeErrorBackDialog(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout is set, so failReason is already available once
        // the views exist.
        readIntentData();
        setContentView(R.layout.activity_device_connect_wifi_fail);
        initViews();
    }
}
