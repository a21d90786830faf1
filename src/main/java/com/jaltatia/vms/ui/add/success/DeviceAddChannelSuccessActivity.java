/*
 * Success screen shown after a device is added with a channel to bind. It builds on the base
 * success screen, hides the finish button and shows a skip button instead. Binding goes through
 * ChannelAddPresenter: the bind button asks it to check the channel id, and it answers with
 * onReady, which shows loading, or onError, which shows a toast with the app's message for that
 * code. Later app events for the channel close the loading indicator again through setLoading.
 */
package com.jaltatia.vms.ui.add.success;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;

import com.jaltatia.foundation.ViewUtils;

public class DeviceAddChannelSuccessActivity extends DeviceAddSuccessBaseActivity {
    /**
     * Read from the intent in initData; -1 when the extra is absent, which makes the presenter
     * report an error.
     */
    private int channelId;

    /**
     * Private, so it runs alongside the base class's own model-name setup rather than replacing
     * it.
     */
    private void initModelName() {
        ConstraintLayout bindLayout = findViewById(R.id.bind_channel_to_dev_layout);

        ((TextView) findViewById(R.id.bind_channel_tv)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ((TextView) findViewById(R.id.bind_channel_account_info_tv)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ViewUtils.setOnClickListeners(this,
                new View[]{findViewById(R.id.bind_channel_btn), findViewById(R.id.right_skip_btn)});
    }

    public static void start(Activity activity, long deviceId, int listType, int channelId) {
        Intent intent = new Intent(activity, DeviceAddChannelSuccessActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("list_type", listType);
        intent.putExtra("extra_channel_id", channelId);
        activity.startActivity(intent);
    }


    @Override
    protected void showFinishButton() {
        super.showFinishButton();
        // The base wires the finish button first and it is then hidden, leaving binding or skip as
        // the ways forward.
        finishBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Must follow super.initData, which has already set up viewModel and listType before the
        // presenter is built.
        channelId = getIntent().getIntExtra("extra_channel_id", -1);
        presenter = new ChannelAddPresenter(this, viewModel.getDeviceId(), listType, channelId);
    }

    @Override
    protected void initSkipButton() {
        findViewById(R.id.right_skip_btn).setVisibility(View.VISIBLE);
        ViewUtils.setOnClickListeners(this, new View[]{findViewById(R.id.right_skip_btn)});
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Replaces the model text the base computed in super.initViews.
        modelTv.setText(R.string.camera_display_add_channel);
        initModelName();
    }

    @Override
    public void onSuccess(VMSAppEvent event) {
    }

    @Override
    public void onError(int errorCode, VMSAppEvent.AppEvent event) {
        showTipsToast(appContext.getErrorMessage(errorCode));
    }

    @Override
    public void onReady() {
        showLoading2(null);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Ignores the flag and always dismisses the loading indicator.
        dismissLoading3();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_channel_btn:
                // ChannelAddPresenter decides from the channel id alone, not from this argument.
                presenter.checkAndStart("");
                break;
            case R.id.right_skip_btn:
                onSuccess(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_device_add_channel_success);
        initViews();
    }
}
