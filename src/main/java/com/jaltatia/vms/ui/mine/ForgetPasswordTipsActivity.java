/*
 * Shows a fixed tips layout with a back icon in the title bar. onCreate sets the layout and calls
 * initView, which only runs getOrCreateLoadingDialog. That method shows the back icon, sends its
 * clicks to onClick and hides the divider. Tapping the icon goes through onBackPressed, which only
 * uses the default back handling.
 */
package com.jaltatia.vms.ui.mine;

import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

public class ForgetPasswordTipsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_forget_pwd_tips);
        this.initView();
    }

    private void getOrCreateLoadingDialog() {

        TitleBar titleBar = this.getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        // INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
        titleBar.setDividerVisibility(View.INVISIBLE);

    }

    private void initView() {
        this.getOrCreateLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_bar_left_back_iv:
            this.onBackPressed();
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
