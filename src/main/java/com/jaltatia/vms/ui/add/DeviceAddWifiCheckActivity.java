/*
 * Runs a Wi-Fi quality check for adding a device by swapping one fragment at a time into a single
 * container: a start screen, a running-check screen, then a success or failure screen. The start
 * and result screens call back into startWifiCheck. It first runs checkWifiConnection and moves on
 * only when the phone is on a usable Wi-Fi network. The "support_5g" extra, read in onCreate,
 * decides whether a 5 GHz network counts as usable. Leaving goes through onBackPressed, which
 * finishes the activity.
 */
package com.jaltatia.vms.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddWifiCheckActivity extends DeviceAddBaseActivity{
    public static final String TAG = DeviceAddWifiCheckActivity.class.getSimpleName();

    /**
     * When false, a connection to a 5 GHz network makes checkWifiConnection refuse to start the
     * check. It is read once in onCreate and is false if the extra is absent.
     */
    private boolean support5G;

    private void loadSupport5GFlag(){
        Intent intent = getIntent();
        support5G = intent.getBooleanExtra("support_5g", false);
    }

    private void initTitleBar(){
        setTitleBar((TitleBar)findViewById(R.id.device_wifi_check_titlebar));
        getTitleBar().setMode(4);
        initTitleBar(getTitleBar());
        // Clicks on the back icon go to this activity's onClick, which finishes it.
        getTitleBar().setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        getTitleBar().setRightIcon(0, this);
    }

    /**
     * Returns true only when Wi-Fi is connected and either 5G is supported or the current network
     * is not 5 GHz; otherwise it shows a dialog and returns false. For example, with support5G
     * false on a 5 GHz network, the switch-network dialog appears and the check does not start.
     */
    public boolean checkWifiConnection(){
        if (DisplayUtils.isWifiConnected(this)){
            if (support5G || !DisplayUtils.isConnectedTo5GWifi(this)){
                return true;
            } else {
                // Button id 2 opens the system Wi-Fi settings. Any other choice, such as the
                // cancel button with id 1, leaves the whole flow.
                TipsDialog.newInstance(getString(R.string.device_add_smartcongi_wifi_error_guide_content), "", false, false)
                        .setButtonText(2, getString(R.string.device_add_wifi_check_switch_wifi))
                        .setButtonText(1, getString(R.string.device_add_cancel))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int id, TipsDialog dialog) {
                                dialog.dismiss();
                                if (id == 2) {
                                    DisplayUtils.openWifiSettings(DeviceAddWifiCheckActivity.this);
                                } else {
                                    onBackPressed();
                                }
                            }
                        }).show(getSupportFragmentManager(), TAG);
            }
        } else {
            // Not on Wi-Fi at all: the same two-button dialog, but asking the user to connect
            // first.
            TipsDialog.newInstance(getString(R.string.device_add_connect_wifi_tips), "", false, false)
                    .setButtonText(2, getString(R.string.device_add_connect_wifi_confirm))
                    .setButtonText(1, getString(R.string.device_add_cancel))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int id, TipsDialog dialog) {
                            dialog.dismiss();
                            if (id == 2) {
                                DisplayUtils.openWifiSettings(DeviceAddWifiCheckActivity.this);
                            } else {
                                onBackPressed();
                            }
                        }
                    })
                    .show(getSupportFragmentManager(), TAG);
        }
        return false;
    }

    public void showBeginFragment(){
        final DeviceAddWifiCheckBeginFragment fragment = DeviceAddWifiCheckBeginFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.device_wifi_check_framelayout, fragment, DeviceAddWifiCheckBeginFragment.TAG);
        fragmentTransaction.commit();
    }

    public void startWifiCheck() {
        if (checkWifiConnection()){
                // The checking fragment compares the SSID captured here against the current one on
                // every connectivity change.
                final DeviceAddWifiCheckingFragment fragment = DeviceAddWifiCheckingFragment.newInstance(DisplayUtils.getWifiSsid(DeviceAddWifiCheckActivity.this));
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.device_wifi_check_framelayout, fragment, DeviceAddWifiCheckingFragment.TAG);
                fragmentTransaction.commit();
        }
    }

    public void showSuccessFragment(int delay, float speed) {
        final DeviceAddWifiCheckSuccessFragment fragment = DeviceAddWifiCheckSuccessFragment.newInstance(delay, speed);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.device_wifi_check_framelayout, fragment, DeviceAddWifiCheckSuccessFragment.TAG);
        // commitAllowingStateLoss still works after the activity state has been saved, where
        // commit would throw. This matters because the caller is the checking fragment's event
        // callback, whose timing is not tied to the activity lifecycle.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showFailureFragment(int reason) {
        final DeviceAddWifiCheckFailureFragment fragment = DeviceAddWifiCheckFailureFragment.newInstance(reason);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.device_wifi_check_framelayout, fragment, DeviceAddWifiCheckFailureFragment.TAG);
        // Uses commitAllowingStateLoss for the same reason as showSuccessFragment; here the
        // callers are the event handler and the connectivity receiver.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSupport5GFlag();
        setContentView(R.layout.activity_device_add_wifi_check);
        initTitleBar();
        showBeginFragment();
    }

}
