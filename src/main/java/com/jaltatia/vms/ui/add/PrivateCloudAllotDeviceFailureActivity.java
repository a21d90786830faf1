/*
 * Shows the screen reached when allotting a device to a private cloud fails; other screens open it
 * through launch. onCreate sets the content layout before initViews, because the view lookups
 * there need the inflated layout. onClick routes three actions: the title bar's help text opens
 * DeviceAddEntranceActivity with the inherited listType and the value 5, the later button opens
 * the main device list, and the contact button calls getOrCreateLoadingDialog.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.main.MainActivity;

public class PrivateCloudAllotDeviceFailureActivity extends DeviceAddBaseActivity {

    private TextView contactBtn;
    private TextView laterBtn;

    @Override
    protected boolean shouldUseLightStatusBar() {
        // Returning true opts this screen into the base activity's light status bar.
        return true;
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The left icon gets no drawable and is then hidden, so this screen has
        // no back arrow.
        titleBar.setLeftIcon(0, this);
        String help = this.getString(R.string.common_help);
        int helpColor = this.getResources().getColor(R.color.theme_highlight_on_bright_bg);
        // The right-hand title text becomes the help link, shown in the highlight colour.
        titleBar.setRightText(help, helpColor);
        titleBar.setLeftIconVisibility(View.GONE);
        // onClick matches this help link by the title_bar_right_tv id.
        titleBar.getRightText().setOnClickListener(this);

        contactBtn = findViewById(R.id.device_add_pri_allot_fail_contact_btn);
        laterBtn = findViewById(R.id.device_add_pri_allot_fail_later_btn);

        contactBtn.setOnClickListener(this);
        laterBtn.setOnClickListener(this);
    }

    public static void launch(Activity activity) {
        // The intent carries no extras.
        Intent intent = new Intent(activity, PrivateCloudAllotDeviceFailureActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_add_pri_allot_fail_contact_btn:
                // The contact button only calls getOrCreateLoadingDialog and starts no other
                // screen.
                this.getOrCreateLoadingDialog();
                break;
            case R.id.device_add_pri_allot_fail_later_btn:
                MainActivity.startDeviceList(this);
                break;
            case R.id.title_bar_right_tv:
                DeviceAddEntranceActivity.start(this, this.listType, 5);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_private_cloud_device_add_success);
        this.initViews();
    }
}
