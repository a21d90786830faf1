/*
 * A help screen that shows a fixed layout under a title bar whose back arrow closes it; start
 * launches it with no extras.
 */
package com.jaltatia.vms.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

public class AccountForgetHelpActivity extends BaseActivity {

    /**
     * This activity is the back arrow's click listener, so taps reach onClick, where the
     * back-arrow id finishes the screen.
     */
    private void initTitleBar() {
        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setRightIvVisibility(View.GONE);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountForgetHelpActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                this.finish();
                break;
        }
    }

    /**
     * The content layout is set before the title bar is configured, since initTitleBar works on
     * the bar that getTitleBar returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_forget_help);
        initData();
        initTitleBar();
    }

    private void initData() {
    }

}
