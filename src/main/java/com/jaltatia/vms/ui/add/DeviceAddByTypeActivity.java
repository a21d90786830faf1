/*
 * Shows the activity_device_add_by_type layout with a title bar that has a back button and no
 * divider. onCreate reads the list type sent by start before inflating, and onClick closes the
 * activity when the back button is tapped.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

public class DeviceAddByTypeActivity extends DeviceAddBaseActivity {

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Gives -1 when the intent has no list type, which happens when the activity is started
        // without start.
        listType = intent.getIntExtra("extra_list_type", -1);
    }

    private void setupTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.drawable.selector_titlebar_back_light, this);
        titleBar.setDividerVisibility(View.GONE);
    }

    private void initViews() {
        setupTitleBar();
    }

    public static void start(Activity activity, int listType) {
        Intent intent = new Intent(activity, DeviceAddByTypeActivity.class);
        // Uses the same key that readIntentExtras reads.
        intent.putExtra("extra_list_type", listType);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_device_add_by_type);
        initViews();
    }
}
