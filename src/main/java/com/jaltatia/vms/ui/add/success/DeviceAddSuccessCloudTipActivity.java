/*
 * Success screen after adding a device: it plays a sound, shows the cloud service card only for
 * list type 0, and uses DeviceAddPresenter, so any forwarded event, success or error, continues
 * through handleDeviceId. Unlike its siblings it sets the layout before initData. The media player
 * is released whenever the screen pauses.
 */
package com.jaltatia.vms.ui.add.success;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;

public class DeviceAddSuccessCloudTipActivity extends DeviceAddSuccessBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private boolean cloudEnabled;
    protected MediaPlayer mediaPlayer;

    public static void start(Activity activity, String deviceId, int listType) {
        Intent intent = new Intent(activity, DeviceAddSuccessCloudTipActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("list_type", listType);
        activity.startActivity(intent);
    }

    /**
     * Private and separate from the base method of the same name; here it hands off to
     * handleDeviceId with the device id and list type.
     */
    private void initModelName() {
        handleDeviceId(viewModel.getDeviceId(), listType);
    }

    private void initAutoOpenCheckBox() {
        CheckBox checkBox = ((CheckBox) findViewById(R.id.auto_open_checkBox));
        checkBox.setChecked(false);
        checkBox.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void playSuccessSound() {
        // List type 0 plays the bind sound and any other value the add sound; create returns null
        // when the player cannot be prepared, hence the check.
        mediaPlayer = MediaPlayer.create(this, listType == 0 ? R.raw.bind_success : R.raw.add_success);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        playSuccessSound();
        // Same as cloudEnabled = (listType == 0); it later decides whether the cloud card is
        // visible.
        if (listType != 0) {
            cloudEnabled = false;
        } else {
            cloudEnabled = true;
        }
        // Created after super.initData so the base onDestroy can unregister it.
        presenter = new DeviceAddPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.cloud_service_card_layout).setVisibility(cloudEnabled ? View.VISIBLE : View.GONE);
        initAutoOpenCheckBox();
    }

    @Override
    public void onSuccess(VMSAppEvent event) {
        String deviceId = new String(event.buffer);
        int type = event.param0;
        dismissLoading3();
        initModelName();
    }

    @Override
    public void onError(int errorCode, VMSAppEvent.AppEvent event) {
        // Errors continue to the same handoff as success.
        initModelName();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.auto_open_checkBox:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_success_cloud_tip);
        initData();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and frees the player on pause and clears the field, so a later pause skips this
        // and a released player is never reused.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
