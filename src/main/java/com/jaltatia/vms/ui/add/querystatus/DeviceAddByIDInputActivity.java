/*
 * Hosts the add-by-ID screen. It reads the list type from the intent, with 1 as the default, and
 * sets up a title bar with a light back icon and no divider. The static start method launches it
 * with that extra. The ID input itself is handled by DeviceAddByIDInputFragment, which casts its
 * host to this class.
 */
package com.jaltatia.vms.ui.add.querystatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.add.DeviceAddBaseActivity;

public class DeviceAddByIDInputActivity extends DeviceAddBaseActivity {

    /**
     * Runs before setContentView in onCreate; the value lands in the inherited listType field.
     */
    private void readIntentExtras() {
        listType = getIntent().getIntExtra("extra_list_type", 1);
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        titleBar.setDividerVisibility(View.GONE);
        titleBar.setTitleText(getString(R.string.device_add_by_id_title));
    }

    private void initViews() {
        initTitleBar();
    }

    public static void start(Activity activity, int listType) {
        Intent i = new Intent(activity, DeviceAddByIDInputActivity.class);
        // Puts the list type under the same key that readIntentExtras reads.
        i.putExtra("extra_list_type", listType);
        activity.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back icon is handled; other clicks do nothing here, and the base onClick is
            // not called.
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();

        setContentView(R.layout.activity_device_add_by_idinput);

        initViews();
    }
}
