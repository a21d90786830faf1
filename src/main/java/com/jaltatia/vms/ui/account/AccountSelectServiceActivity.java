/*
 * Offers a choice between public and private cloud service. Picking public turns certificate
 * verification on and opens the public cloud login. Picking private turns it off and opens server
 * setup when no server address is saved, or the private cloud login otherwise. The screen slides
 * in from the bottom and slides out on each exit path. The first-time flag passed to start decides
 * whether leaving by back or the close icon reopens the public cloud login.
 */
package com.jaltatia.vms.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.common.BaseActivity;

import com.jaltatia.foundation.ViewUtils;

/**
 * 选择公有云或私有云页面
 */
public class AccountSelectServiceActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; false when the extra is absent.
     */
    private boolean isFirstTime = false;

    private View privateCloudLayout;
    private View publicCloudLayout;

    public static void start(BaseActivity activity, boolean isFirstTime) {
        Intent intent = new Intent(activity, AccountSelectServiceActivity.class);
        intent.putExtra("extra_is_first_time", isFirstTime);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The bottom-in animation here pairs with the bottom-out used whenever this screen
        // finishes.
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_cloud_service);
        isFirstTime = getIntent().getBooleanExtra("extra_is_first_time", false);
        getTitleBar().setTitleVisibility(View.GONE);
        getTitleBar().getLeftIv().setVisibility(View.GONE);
        getTitleBar().getRightImage().setImageResource(R.drawable.selector_account_login_close);
        getTitleBar().getRightImage().setVisibility(View.VISIBLE);

        privateCloudLayout = findViewById(R.id.select_private_cloud_service_layout);
        publicCloudLayout = findViewById(R.id.select_public_cloud_service_layout);
        ViewUtils.setOnClickListeners(this, new View[]{privateCloudLayout, publicCloudLayout, getTitleBar().getRightImage()});
    }

    @Override
    public void onBackPressed() {
        // On first launch the public cloud login is brought back before this screen closes;
        // otherwise finishing simply returns to the screen below.
        if (isFirstTime) {
            AccountPublicCloudActivity.launchClearTop(this);
        }
        this.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_public_cloud_service_layout:
                // The mode is set before launching, so the next screen starts with it in place.
                appContext.setCertVerifyMode(true);
                AccountPublicCloudActivity.launchClearTop(this);
                this.finish();
                overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
                break;
            case R.id.select_private_cloud_service_layout:
                appContext.setCertVerifyMode(false);
                ServerConfig serverConfig = appContext.appGetServerConfig();
                // Without a configured server address the server has to be set up first
                if (serverConfig == null || TextUtils.isEmpty(serverConfig.getAddress())) {
                    AccountServerConfigActivity.launch(this);
                } else {
                    AccountPrivateCloudActivity.launch(this);
                }
                this.finish();
                overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
                break;
            case R.id.title_bar_right_iv:
                // The close icon goes through onBackPressed, so it follows the same first-time
                // rule.
                this.onBackPressed();
                break;
            default:
                break;
        }
    }
}
