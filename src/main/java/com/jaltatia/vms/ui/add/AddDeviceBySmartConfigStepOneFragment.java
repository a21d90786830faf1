/*
 * Shows the first smart-config page: a device-type label and icon, a guide picture, guide text, an
 * OK button and an error link. These are taken from the producer's resource map, keyed by device
 * type and then by onboarding state or LED support. onCreate runs initData, which copies type,
 * state and add type from the host activity, resolves the label resources and may play a sound.
 * onCreateView then runs initView, which relies on the activity, producer and typeRes that
 * initData set. Tapping OK opens step two only after location permission is granted, or after the
 * user has already denied it once. A one-time tips dialog comes before the first system request.
 */
package com.jaltatia.vms.ui.add;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.AddDeviceProducer;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.PermissionUtils;

import java.io.IOException;
import java.util.List;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import pl.droidsonroids.gif.GifDrawable;

public class AddDeviceBySmartConfigStepOneFragment extends DeviceAddBaseFragment implements View.OnClickListener, PermissionUtils.PermissionListener {
    public static final String TAG = AddDeviceBySmartConfigStepOneFragment.class.getSimpleName();
    /**
     * Holds string and drawable ids for the type label; a drawableRes of 0 means the icon is
     * hidden.
     */
    class DeviceTypeRes {
        int textRes;
        int drawableRes;
    }
    private DeviceTypeRes typeRes;
    private int addType;

    /**
     * Reset in each onCreate; once a denial is recorded, OK opens step two without asking again.
     */
    private boolean locationPermissionDenied;

    private Button okButton;
    private TextView errorText;
    private ImageView imageView;
    private TextView guideContentText;
    private TitleBar titleBar;
    private int deviceType;
    private int onboardingState;
    private MediaPlayer mediaPlayer;
    private AddDeviceBySmartConfigActivity activity;
    private AddDeviceProducer producer;


    /**
     * drawableType 0 sets a plain image and 1 decodes a GIF; any other value leaves the image as
     * it is, and so does a failed GIF decode, which is logged.
     */
    private void applyImageResource(BaseAddDeviceProducer.SmartConfigStepOneResource smartConfigStepOneResource) {
        switch (smartConfigStepOneResource.drawableType) {
            // 普通图片
            case 0:
                imageView.setImageResource(smartConfigStepOneResource.drawable);
                break;
            // GIF动图
            case 1:
                try {
                    imageView.setImageDrawable(new GifDrawable(getResources(), smartConfigStepOneResource.drawable));
                } catch (IOException e) {
                    Logger.error(TAG, getString(R.string.device_add_find_gif_error));
                }
                break;
        }
    }

    /**
     * MediaPlayer.create returns null if the resource can't be prepared, and then no sound plays.
     */
    private void playSound(int resId) {
        mediaPlayer = MediaPlayer.create(getActivity(), resId);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public static AddDeviceBySmartConfigStepOneFragment newInstance() {
        Bundle args = new Bundle();
        AddDeviceBySmartConfigStepOneFragment addDeviceBySmartConfigStepOneFragment = new AddDeviceBySmartConfigStepOneFragment();
        addDeviceBySmartConfigStepOneFragment.setArguments(args);
        return addDeviceBySmartConfigStepOneFragment;
    }

    /**
     * Only types 0, 4, 3 and 1 set values; any other type leaves both ids at 0.
     */
    private void resolveTypeRes() {
        typeRes = new DeviceTypeRes();
        switch (deviceType) {
            case 0: {
                typeRes.drawableRes = R.drawable.device_add_smart_wireless;
                typeRes.textRes = R.string.device_add_type_wireless_ipc;
                break;
            }
            case 4: {
                typeRes.drawableRes = R.drawable.device_add_smart_wireless;
                typeRes.textRes=R.string.device_add_type_doorbell;
                break;
            }
            case 3: {
                typeRes.drawableRes = 0;
                typeRes.textRes=R.string.device_add_type_camera_display;
                break;
            }
            case 1: {
                typeRes.drawableRes = 0;
                typeRes.textRes=R.string.device_add_type_nvr2;
                break;
            }
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        locationPermissionDenied = false;
        producer = BaseAddDeviceProducer.getInstance();
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        deviceType = activity.getDeviceType();
        onboardingState = activity.getOnboardingState();
        addType = activity.getAddType();
        mediaPlayer = null;
        // A sound plays only when the activity was started without a device id. Example:
        // ledSupport 1 plays check_twinkle_rg, 2 plays check_twinkle_r, and other values play
        // nothing.
        if (activity.getAddDeviceId() == -1) {
            int ledSupport = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().ledSupport;
            switch (ledSupport) {
                case 1:
                    playSound(R.raw.check_twinkle_rg);
                    break;
                case 2:
                    playSound(R.raw.check_twinkle_r);
                    break;
            }
        } else {
            // With a device id, the type is forced to 0, so both the label and the resource-map
            // lookup use the wireless IPC entry.
            deviceType = 0;
        }
        resolveTypeRes();
    }

    public void initView(View view) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        okButton = view.findViewById(R.id.device_add_smartconfig_one_ok_btn);
        okButton.setOnClickListener(this);
        errorText = view.findViewById(R.id.device_add_smartconfig_one_error_tv);
        errorText.setOnClickListener(this);
        imageView = view.findViewById(R.id.device_add_smartconfig_one_iv);
        guideContentText = view.findViewById(R.id.device_add_smartconfig_one_guide_content);
        TextView guideTitleText = view.findViewById(R.id.device_add_smartconfig_one_guide_title);
        int prepareDeviceTitle = producer.getPrepareDeviceTitle();
        guideTitleText.setText(prepareDeviceTitle);
        titleBar.setRightIcon(R.drawable.device_add_tips_light, this);
        //根据设备图片类型和提示显示到页面
        BaseAddDeviceProducer.ResourceMap resourceMap = producer.getResourceMap().get(deviceType);
        if (resourceMap != null) {
            TextView tv = view.findViewById(R.id.device_add_smartconfig_one_device_type_tv);
            tv.setText(typeRes.textRes);
            ImageView ivType = view.findViewById(R.id.device_add_smartconfig_step_one_device_type_iv);
            if(typeRes.drawableRes != 0) {
                ivType.setVisibility(View.VISIBLE);
                ivType.setImageResource(typeRes.drawableRes);
            } else {
                ivType.setVisibility(View.GONE);
            }
            SparseArray<BaseAddDeviceProducer.SmartConfigStepOneResource> smartConfigStepOneOnboardMap = resourceMap.getSmartConfigStepOneOnboardMap();
            // The onboarding-state map takes priority. If it has an entry for the current state,
            // that entry fills the page and the method returns before the LED map is read.
            if (smartConfigStepOneOnboardMap != null) {
                BaseAddDeviceProducer.SmartConfigStepOneResource smartConfigStepOneOnboardResource =
                        smartConfigStepOneOnboardMap.get(onboardingState);
                if (smartConfigStepOneOnboardResource != null) {
                    imageView.setImageResource(smartConfigStepOneOnboardResource.drawable);
                    guideContentText.setText(DisplayUtils.highlightText(smartConfigStepOneOnboardResource.guideContent, R.string.device_add_smartconfig_one_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                    okButton.setText(smartConfigStepOneOnboardResource.okContent);
                    // notOkContent of -1 hides the error link entirely.
                    if (smartConfigStepOneOnboardResource.notOkContent == -1) {
                        errorText.setVisibility(View.GONE);
                    } else {
                        errorText.setText(smartConfigStepOneOnboardResource.notOkContent);
                    }
                    return;
                }
            }
            SparseArray<BaseAddDeviceProducer.SmartConfigStepOneResource> smartConfigStepOneLedMap = resourceMap.getSmartConfigStepOneLedMap();
            if (smartConfigStepOneLedMap != null) {
                int ledSupport = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().ledSupport;
                // ledSupport -1 is looked up as key 0. Example: ledSupport 2 uses the entry at key
                // 2.
                BaseAddDeviceProducer.SmartConfigStepOneResource smartConfigStepOneLedResource = smartConfigStepOneLedMap.get(ledSupport == -1 ? 0 : ledSupport);
                // Unlike the onboarding branch, this path goes through applyImageResource, so it
                // can show a GIF.
                applyImageResource(smartConfigStepOneLedResource);
                guideContentText.setText(DisplayUtils.highlightText(smartConfigStepOneLedResource.guideContent, R.string.device_add_smartconfig_one_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                okButton.setText(smartConfigStepOneLedResource.okContent);
                errorText.setText(smartConfigStepOneLedResource.notOkContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_smartconfig_one_ok_btn:
                // Both fine and coarse location must already be held for OK to go straight to step
                // two.
                if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    activity.showStepTwoFragment();
                } else {
                    // First time the tips dialog is shown. After a recorded denial, the flow moves
                    // on without location. Otherwise the system request is made.
                    if (!isRequestPermissionTipsKnown("permission_tips_known_device_add_smart_config_location")) {
                        showRequestPermissionTipsDialog(getString(R.string.permission_request_tips_content_location));
                    } else if (locationPermissionDenied) {
                        activity.showStepTwoFragment();
                    } else {
                        PermissionUtils.requestPermissions(this, this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
                break;
            case R.id.device_add_smartconfig_one_error_tv:
                activity.showResetFragment();
                break;
            case R.id.title_bar_right_iv:
                activity.showTipFragment();
                break;
            case R.id.title_bar_left_back_iv:
                // Goes through the activity's Back handling, which pops the fragment back stack or
                // finishes the activity.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_add_smartconfig_step_one, container, false);
        initView(root);

        return root;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the LED sound so it doesn't keep playing after the page is left.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPermissionDenied(List<String> permission, boolean checkBox) {
        // Recorded first, so the next OK tap moves on even if the settings dialog is dismissed.
        locationPermissionDenied = true;
        if (checkBox) {
            showSettingPermissionDialog(getString(R.string.permission_go_setting_content_location));
        }
    }

    @Override
    public void onPermissionGranted(List<String> permission) {
        // Step two opens only if both permissions are now held; otherwise the page waits for
        // another OK tap.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            activity.showStepTwoFragment();
        }
    }

    @Override
    protected void onRequestPermissionTipsReaded() {
        // Marks the tips as read so later OK taps skip the dialog, then asks only if permission is
        // still missing.
        setRequestPermissionTipsKnown("permission_tips_known_device_add_smart_config_location");
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermissions(this, this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }
}
