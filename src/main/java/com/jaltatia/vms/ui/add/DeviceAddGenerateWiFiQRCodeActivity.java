/*
 * Carries the Wi-Fi credentials passed in the intent and exposes them through getters to the
 * fragments it shows. initViews commits the config fragment and then replaces it with the tip
 * fragment, which is the only one put on the back stack. Back therefore pops the tip to reveal the
 * config fragment, and back while the config fragment is visible finishes the activity.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

public class DeviceAddGenerateWiFiQRCodeActivity extends DeviceAddBaseActivity {

    /**
     * WIFI信息
     */
    private String wifiSsid;
    private String wifiPassword;
    private String wifiBssid;
    private int wifiAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_generate_wifi_qrcode);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // Read from "list_type", not the "extra_list_type" key other screens here use, so callers
        // must use this key.
        listType = getIntent().getIntExtra("list_type", 1);

        wifiSsid = getIntent().getStringExtra("wifi_ssid");
        wifiPassword = getIntent().getStringExtra("wifi_password");
        wifiBssid = getIntent().getStringExtra("wifi_bssid");
        wifiAuth = getIntent().getIntExtra("wifi_auth", 0);
    }

    private void initViews() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_wifi_qrcode_config_titlebar));
        getTitleBar().setRightButtonVisibility(View.INVISIBLE);
        // The order matters: the tip must come second so that it sits on top with the config
        // fragment below it.
        showConfigFragment();
        showTipFragment();
    }

    public int getWifiAuth() {
        return wifiAuth;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void showConfigFragment() {
        // Reuses a fragment already registered under the tag instead of adding a duplicate.
        DeviceAddWiFiQRCodeConfigFragment fragment = (DeviceAddWiFiQRCodeConfigFragment) getSupportFragmentManager().findFragmentByTag(DeviceAddWiFiQRCodeConfigFragment.TAG);
        if (fragment == null)
            fragment = DeviceAddWiFiQRCodeConfigFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.device_add_wifi_qrcode_config_framelayout, fragment, DeviceAddWiFiQRCodeConfigFragment.TAG);
        ft.commit();
    }

    public void showTipFragment() {
        DeviceAddWiFiQRCodeTipFragment fragment = (DeviceAddWiFiQRCodeTipFragment) getSupportFragmentManager().findFragmentByTag(DeviceAddWiFiQRCodeTipFragment.TAG);
        if (fragment == null)
            fragment = DeviceAddWiFiQRCodeTipFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.device_add_wifi_qrcode_config_framelayout, fragment, DeviceAddWiFiQRCodeTipFragment.TAG);
        // Only the tip is stacked, so popping it restores the config fragment.
        ft.addToBackStack((String) null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        DeviceAddWiFiQRCodeConfigFragment configFragment = (DeviceAddWiFiQRCodeConfigFragment) getSupportFragmentManager().findFragmentByTag(DeviceAddWiFiQRCodeConfigFragment.TAG);
        // When the config fragment is showing, back closes the activity; otherwise the default
        // handling pops the tip.
        if (configFragment != null && configFragment.isVisible())
            finish();
        else
            super.onBackPressed();
    }
}
