/*
 * Shows a full-screen tip picture, the NVR one when the intent says so and the IPC one otherwise.
 * The title bar back icon, the bottom text and the back key all run onBackPressed, which finishes
 * this screen and then navigates to the add entrance.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

public class DeviceAddFullActivity extends DeviceAddBaseActivity implements View.OnClickListener {
    private boolean isNvr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_full);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // A missing extra defaults to false, which selects the IPC picture.
        isNvr = getIntent().getBooleanExtra("device_is_nvr", false);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.device_full_titlebar);
        titleBar.setLeftClickListener(this);
        titleBar.setRightButtonVisibility(View.GONE);
        ((ImageView) findViewById(R.id.device_full_iv)).setBackgroundResource(isNvr ? R.drawable.device_add_nvr : R.drawable.device_add_tips_ipc);
        findViewById(R.id.bottom_tv).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // finish does not stop the method, so the navigation below still runs.
        finish();
        navigateToAddEntrance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_tv:
            // Both views share the back key's exit path.
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }
}
