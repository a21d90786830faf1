/*
 * Shows a fixed Wi-Fi change screen whose only interaction is the title bar. The back icon routes
 * to onBackPressed and the right icon is hidden. start launches it with no extras.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

public class WifiConnectChangeActivity extends DeviceAddBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_wifi_connect_chnage);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the title-bar back icon is handled; any other click is ignored.
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    private void initData() {

    }

    private void initViews() {
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(this);
        titleBar.setRightIconVisibility(View.GONE);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WifiConnectChangeActivity.class));
    }
}
