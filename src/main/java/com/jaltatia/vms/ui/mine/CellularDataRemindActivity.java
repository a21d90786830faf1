/*
 * Shows the cellular data reminder switch and, only while the switch is on, a row holding the
 * threshold in MB. On start it loads both values from the app config, where a ParamBean carries
 * the on flag as iParam0 == 1 and the size as iParam1. Toggling the switch saves the flag and the
 * current size right away. Tapping the row opens CellularDataLimitationSelectionActivity with
 * request code 0, and its result refreshes the label. Leaving returns only the switch state to the
 * caller.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.ParamBean;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.LongItem;
import com.jaltatia.vms.common.TitleBar;

public class CellularDataRemindActivity extends BaseActivity implements View.OnClickListener {

    private LongItem mDataLimitLayout;
    private AnimationSwitch mCellularSwitch;

    /**
     * This initial false is replaced by the saved config in onCreate before any view reads it.
     */
    private boolean isCellularDataRemindOn = false; // 当前开关状态
    private int mLimitedSize;   // 已选择的流量界限大小

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_cellular_data_remind);

        // Must run before initView, because the switch state and the label are read from these
        // fields.
        this.getOrCreateLoadingDialog();
        this.initView();

    }

    /**
     * Method for loading the saved remind settings.
     */
    private void getOrCreateLoadingDialog() {
        ParamBean paramBean = appContext.AppConfigGetCellularUsageRemind();
        // Any value other than 1 counts as off.
        isCellularDataRemindOn = (1 == paramBean.getIParam0());
        mLimitedSize = paramBean.getIParam1();
    }

    /**
     * Method for call layout and set parameters.
     */
    private void initView() {

        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setDividerVisibility(View.VISIBLE);
        titleBar.setTitleText(getString(R.string.mine_menu_flow_remind));

        mCellularSwitch = findViewById(R.id.mine_data_flow_limit_switch);
        // Sets the starting state without animation; later changes go through animateToState.
        mCellularSwitch.setChecked(isCellularDataRemindOn);
        mCellularSwitch.setOnClickListener(this);

        mDataLimitLayout = findViewById(R.id.mine_data_limit_layout);
        mDataLimitLayout.setOnClickListener(this);

        // For example, a stored 20 shows as "20MB".
        mDataLimitLayout.setRightText(mLimitedSize + "MB");

        updateLimitVisibility();
    }

    /**
     * Method for toggle switch view when clicked.
     */
    private void toggleRemind() {
        isCellularDataRemindOn = !isCellularDataRemindOn;
        mCellularSwitch.animateToState(isCellularDataRemindOn);
        // Saves the flag together with the unchanged size, so turning the reminder off keeps the
        // last threshold in the config.
        appContext.AppConfigUpdateCellularUsageRemind(isCellularDataRemindOn, mLimitedSize);

        updateLimitVisibility();
    }

    /**
     * Method for determine visibility of line and limited item view.
     */
    private void updateLimitVisibility() {
        // The divider and the threshold row are shown or hidden together. GONE also removes their
        // space from the layout.
        View divider = findViewById(R.id.data_flow_divider_view);
        if (isCellularDataRemindOn) {
            divider.setVisibility(View.VISIBLE);
            mDataLimitLayout.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            mDataLimitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                this.onBackPressed();
                break;
            case R.id.mine_data_flow_limit_switch:
                toggleRemind();
                break;
            case R.id.mine_data_limit_layout:
                // Request code 0 must match the check in onActivityResult, or the picked size
                // would not update the label.
                CellularDataLimitationSelectionActivity.start(CellularDataRemindActivity.this, 0, mLimitedSize);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Only the on/off flag goes back; the size lives in the app config.
        resultIntent.putExtra("returned_data_to_mine_fragment", isCellularDataRemindOn);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and cancelled results are ignored. With RESULT_OK the selection
        // activity always attaches an intent.
        if (0 == requestCode && Activity.RESULT_OK == resultCode) {
            // The selection activity has already saved the new size to the config, so this only
            // refreshes the local copy and the label; 5 is the fallback if the extra is absent.
            mLimitedSize = data.getIntExtra("selected_limited_size", 5);
            mDataLimitLayout.setRightText(mLimitedSize + "MB");
        }
    }

    /**
     * Entrance of CellularDataRemindActivity.
     */
    public static void start(Activity act, int reqCode, boolean isCellularDataRemindOn) {
        Intent intent = new Intent(act, CellularDataRemindActivity.class);
        intent.putExtra("is_cellular_data_remind_on", isCellularDataRemindOn);
        act.startActivityForResult(intent, reqCode);
    }

}
