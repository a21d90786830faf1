/*
 * Lets the user pick which server address a device should use: a same-LAN (local) address or a
 * different-LAN (remote) address, both taken from the server bean held by the
 * BaseAddDeviceProducer singleton. The choice is saved in AppSettings under "select_server_params"
 * as 0 or 1. initViews restores any earlier choice and enables confirm only when one exists;
 * getOrCreateLoadingDialog then loads the addresses and fills in the text. Back is swallowed and
 * the back arrow hidden, so the confirm button is the only path in this class that finishes the
 * screen, with result 1.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

public class DeviceAddSelectServerParamsActivity extends BaseActivity {

    private RelativeLayout sameLanLayout;
    private RelativeLayout differentLanLayout;
    private TextView confirmBtn;
    private TextView sameLanIp;
    private TextView sameLanPort;
    private ImageView sameLanIcon;
    private TextView differentLanIp;
    private TextView differentLanPort;
    private ImageView differentLanIcon;
    /**
     * -1 means no saved choice, 0 means same LAN, and 1 means different LAN.
     */
    private int selectedLanType;
    private String localServerIp;
    private int localServerPort;
    private String remoteServerIp;
    private int remoteServerPort;

    /**
     * Left empty so the system back key cannot leave before a server choice is confirmed.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Loads the addresses rather than any dialog. An empty local or remote IP falls back to the
     * bean's serverIp; the ports have no fallback. It must run after initViews, because
     * showServerParams writes into the views found there.
     */
    private void getOrCreateLoadingDialog() {
        localServerIp = BaseAddDeviceProducer.getInstance().getServerBeen().localServerIp;
        if (TextUtils.isEmpty(localServerIp)) {
            localServerIp = BaseAddDeviceProducer.getInstance().getServerBeen().serverIp;
        }
        localServerPort = BaseAddDeviceProducer.getInstance().getServerBeen().localServerPort;
        remoteServerIp = BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerIp;
        if (TextUtils.isEmpty(remoteServerIp)) {
            remoteServerIp = BaseAddDeviceProducer.getInstance().getServerBeen().serverIp;
        }
        showServerParams();
    }

    private void initViews() {
        TitleBar titleBarView = getTitleBar();
        // Hides the back arrow, matching the disabled back key.
        titleBarView.getLeftIv().setVisibility(View.GONE);
        titleBarView.getRightText().setVisibility(View.GONE);
        titleBarView.setTitleStyle(0);
        titleBarView.setTitle(getString(R.string.device_add_private_select_server_params_title));
        sameLanLayout = findViewById(R.id.selecr_server_params_same_lan_layout);
        sameLanIp = findViewById(R.id.selecr_server_params_same_lan_ip);
        sameLanPort = findViewById(R.id.selecr_server_params_same_lan_port);
        sameLanIcon = findViewById(R.id.selecr_server_params_same_lan_iv);
        sameLanLayout.setOnClickListener(this);
        differentLanLayout = findViewById(R.id.selecr_server_params_different_lan_layout);
        differentLanIp = findViewById(R.id.selecr_server_params_different_lan_ip);
        differentLanPort = findViewById(R.id.selecr_server_params_different_lan_port);
        differentLanIcon = findViewById(R.id.selecr_server_params_different_lan_iv);
        differentLanLayout.setOnClickListener(this);
        confirmBtn = findViewById(R.id.selecr_server_params_confirm);
        confirmBtn.setOnClickListener(this);

        // Example: a stored 1 shows only the different-LAN tick and enables confirm. When nothing
        // is stored, the default -1 hides both ticks and keeps confirm disabled until a row is
        // tapped.
        selectedLanType = AppSettings.getInt(this, "select_server_params", -1);
        if (selectedLanType == 0) {
            sameLanIcon.setVisibility(View.VISIBLE);
            differentLanIcon.setVisibility(View.GONE);
            confirmBtn.setEnabled(true);
        } else if (selectedLanType == 1) {
            sameLanIcon.setVisibility(View.GONE);
            differentLanIcon.setVisibility(View.VISIBLE);
            confirmBtn.setEnabled(true);
        } else {
            sameLanIcon.setVisibility(View.GONE);
            differentLanIcon.setVisibility(View.GONE);
            confirmBtn.setEnabled(false);
        }
    }

    private void showServerParams() {
        // The remote port is read here, before the texts are formatted, rather than with the other
        // fields.
        remoteServerPort = BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerPort;
        sameLanIp.setText(getString(R.string.device_add_private_select_server_params_ip, localServerIp));
        sameLanPort.setText(getString(R.string.device_add_private_select_server_params_port, localServerPort));
        differentLanIp.setText(getString(R.string.device_add_private_select_server_params_ip, remoteServerIp));
        differentLanPort.setText(getString(R.string.device_add_private_select_server_params_port, remoteServerPort));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_add_select_server_params);
        initViews();
        getOrCreateLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.selecr_server_params_same_lan_layout:
                // The choice is saved as soon as a row is tapped, not when confirm is pressed.
                AppSettings.putInt(this, "select_server_params", 0);
                sameLanIcon.setVisibility(View.VISIBLE);
                differentLanIcon.setVisibility(View.GONE);
                confirmBtn.setEnabled(true);
                break;
            case R.id.selecr_server_params_different_lan_layout:
                AppSettings.putInt(this, "select_server_params", 1);
                sameLanIcon.setVisibility(View.GONE);
                differentLanIcon.setVisibility(View.VISIBLE);
                confirmBtn.setEnabled(true);
                break;
            case R.id.selecr_server_params_confirm:
                // Result code 1 tells the caller, under request code 512, that a server choice has
                // been stored.
                setResult(1);
                finish();
                break;
            default:
                break;
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DeviceAddSelectServerParamsActivity.class);
        activity.startActivityForResult(intent, 512);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
