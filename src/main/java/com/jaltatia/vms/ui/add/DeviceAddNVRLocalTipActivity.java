/*
 * Shows a tip screen in the add-device flow with a back-arrow title bar; launch starts it from any
 * activity, and onCreate sets the layout and then configures the title bar.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

public class DeviceAddNVRLocalTipActivity extends DeviceAddBaseActivity {


    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceAddNVRLocalTipActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareLayout();
        setContentView(R.layout.activity_device_add_nvrlocal_tip);
        initUi();
    }


    private void prepareLayout() {

    }


    /**
     * Only the back arrow is routed here, because initTitleBar passes this activity as its
     * listener; other ids fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initUi() {
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        titleBar.setTitleText(getString(R.string.device_add_device_information));
        // GONE also removes the divider's space from the title bar layout.
        titleBar.setDividerVisibility(View.GONE);
    }


}
