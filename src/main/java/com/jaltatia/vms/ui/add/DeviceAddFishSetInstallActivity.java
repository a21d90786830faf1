/*
 * Asks the user how a fisheye device is mounted before leaving the add flow. onCreate reads the
 * list type, the origin flag and the device bean, then initViews shows only the install rows the
 * device supports and wires their clicks. Tapping a row shows that row's check mark, hides the
 * others and enables the button, and the button is the only way out, because both the title bar
 * back icon and the back key do nothing.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.foundation.ViewUtils;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.common.TitleBar;

public class DeviceAddFishSetInstallActivity extends DeviceAddBaseActivity {
    /**
     * Looked up from the device list by the id in the intent; initViews calls methods on it
     * without a null check, so the lookup must find a device.
     */
    private DeviceBean deviceBean;

    private boolean fromFishToDeviceList;

    /**
     * Index-aligned with installLayouts: 0 desktop, 1 cell, 2 wall; selectInstallOption relies on
     * this order.
     */
    private final int[] installOptionIds = {
            R.id.device_add_fish_check_desktop_iv,
            R.id.device_add_fish_check_cell_iv,
            R.id.device_add_fish_check_wall_iv};

    /**
     * Both arrays hold three entries, matching the loop bound in selectInstallOption.
     */
    private LinearLayout[] installLayouts = new LinearLayout[3];
    private ImageView[] installImages = new ImageView[3];
    private Button installButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_fish_set_install);
        readIntentExtras();

        initViews();
    }

    /**
     * The device id extra names the device whose install modes the screen offers.
     */
    private void readIntentExtras() {
        listType = getIntent().getIntExtra("extra_list_type", 1);
        fromFishToDeviceList = getIntent().getBooleanExtra("fish_to_device_list", false);
        // The long id is turned into a string for the lookup, so a missing extra looks up "0".
        deviceBean = getDeviceListContext().devGetDeviceBeanById(String.valueOf(getIntent().getLongExtra("extra_device_id", 0L)));
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.device_enter_password_bar);
        // Removes the back icon, in line with onBackPressed ignoring the back key.
        titleBar.setLeftIcon(0, null);
        titleBar.setRightButtonVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.device_add_fish_install_guide_title_tv)).setText(getString(R.string.device_add_fish_install_guide_title));

        installLayouts[0] = findViewById(R.id.device_add_fish_install_desktop_layout);
        installLayouts[1] = findViewById(R.id.device_add_fish_install_cell_layout);
        installLayouts[2] = findViewById(R.id.device_add_fish_install_wall_layout);
        installImages[0] = findViewById(R.id.device_add_fish_install_desktop_iv);
        installImages[1] = findViewById(R.id.device_add_fish_install_cell_iv);
        installImages[2] = findViewById(R.id.device_add_fish_install_wall_iv);

        // Rows are only ever made visible here: top mode reveals the cell row, wall mode reveals
        // both desktop and wall, and a device supporting neither keeps the layout's defaults.
        if (deviceBean.isFishEyeSupportTopMode()) {
            installLayouts[1].setVisibility(View.VISIBLE);
            findViewById(R.id.device_add_fish_install_cell_view).setVisibility(View.VISIBLE);
        }
        if (deviceBean.isFishEyeSupportWallMode()) {
            installLayouts[0].setVisibility(View.VISIBLE);
            findViewById(R.id.device_add_fish_install_desktop_view).setVisibility(View.VISIBLE);
            installLayouts[2].setVisibility(View.VISIBLE);
            findViewById(R.id.device_add_fish_install_wall_view).setVisibility(View.VISIBLE);
        }

        installButton = findViewById(R.id.device_add_fish_to_device_list_btn);

        // The button shares this listener; selectInstallOption is the only code here that enables
        // it.
        ViewUtils.setClickListener(this, installLayouts[0], installLayouts[1], installLayouts[2], installButton);
    }

    /**
     * The button closes with result 1 only when not coming from the fish-to-device-list path and
     * listType is not 2. In every other case it closes without setting a result.
     */
    private void finishOrProceed() {
        if (!fromFishToDeviceList) {
            if (listType != 2)
                setResult(1);
        }
        finish();
    }

    private void selectInstallOption(int option) {
        // Shows the check for the chosen index and hides the others; for example, option 2 shows
        // the wall check and hides desktop and cell.
        for (int i = 0; i < 3; i++) {
            if (i == option) {
                findViewById(installOptionIds[i]).setVisibility(View.VISIBLE);
            } else {
                findViewById(installOptionIds[i]).setVisibility(View.GONE);
            }
        }

        // Once any option has been chosen the button stays enabled, since nothing here disables it
        // again.
        installButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // 此页面不响应返回键
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_add_fish_install_desktop_layout:
                selectInstallOption(0);
                break;
            case R.id.device_add_fish_install_cell_layout:
                selectInstallOption(1);
                break;
            case R.id.device_add_fish_install_wall_layout:
                selectInstallOption(2);
                break;
            case R.id.device_add_fish_to_device_list_btn:
                finishOrProceed();
                break;
        }
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        // Asks the base activity for a light status bar.
        return true;
    }
}
