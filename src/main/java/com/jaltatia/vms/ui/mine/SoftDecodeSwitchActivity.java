/*
 * Shows whether soft decoding is on and flips it on each tap of the switch. The starting state
 * comes from the stored decode mode, where 1 means soft decoding. A tap writes the opposite mode
 * to app config and flips the local flag and the switch only when the write returns 0; any other
 * code is shown as an error toast. Going back returns the current state to the caller with
 * RESULT_OK.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

public class SoftDecodeSwitchActivity extends BaseActivity implements View.OnClickListener {

    private boolean softDecodeOn = false;

    private AnimationSwitch decodeSwitch;

    public static void start(Activity activity, int requestCode, boolean isDecodeOn) {
        Intent intent = new Intent(activity, SoftDecodeSwitchActivity.class);
        intent.putExtra("is_soft_decode_on", isDecodeOn);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_soft_decode);
        initData();
        initView();
    }

    private void initData() {
        // 获取设置界面的解码方式
        softDecodeOn = appContext.AppConfigGetDecodeMode() == 1;
    }

    private void initView() {
        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setStyle(0);
        titleBar.setTitleText(getString(R.string.mine_menu_soft_decode));

        decodeSwitch = findViewById(R.id.mine_soft_decode_switch);
        decodeSwitch.setChecked(softDecodeOn);
        decodeSwitch.setOnClickListener(this);
    }

    // 设置界面，存储解码方式
    private void toggleSoftDecode() {
        // With softDecodeOn true this writes 0 and with it false writes 1, matching the mode 1
        // check in initData.
        int ret = appContext.AppConfigUpdateDecodeMode(softDecodeOn ? 0 : 1);

        if (ret == 0) {
            softDecodeOn = !softDecodeOn;
            decodeSwitch.animateToState(softDecodeOn);
        } else {
            showTipsToast(appContext.getErrorMessage(ret));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Sent even when nothing changed, so the caller always gets the latest state.
        intent.putExtra("returned_data_to_mine_fragment", softDecodeOn);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_soft_decode_switch:
                toggleSoftDecode();
                break;
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
