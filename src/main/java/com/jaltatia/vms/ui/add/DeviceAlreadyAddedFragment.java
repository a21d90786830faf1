/*
 * Shows the screen for a device that is already added, with a main picture, a type label and an
 * optional small tip icon. These are chosen from the devType, onboardingState and bindState of the
 * shared device bean in BaseAddDeviceProducer. onCreate reads those values and builds a
 * DisplayInfo, and onCreateView then applies it, so the view code holds no type logic of its own.
 * A bindState of -1 switches to the bound-by-others message and hides the bottom link and the
 * add-other button. The bottom link starts adding by QR code, and the button defers to the host
 * DeviceAddAlreadyActivity.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAlreadyAddedFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    private int onboardingState;

    private int bindState;

    /**
     * Built once in onCreate by buildDisplayInfo. initView reads it without a null check, so it
     * must be set before the view is created.
     */
    private DisplayInfo displayInfo;

    /**
     * Resource ids for one screen: the main picture, the type label and the tip icon. A tip icon
     * of 0 means no icon is shown.
     */
    class DisplayInfo {
        int mainImageRes;
        int typeTextRes;
        int tipImageRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_already_added, container, false);
        initView(root);
        return root;
    }

    public void initData() {
        bindState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState;
        onboardingState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState;
        buildDisplayInfo();
    }

    public void initView(View view) {
        TextView alreadyAddedText = view.findViewById(R.id.device_already_added_tv);
        ImageView layoutTipIconImage = view.findViewById(R.id.device_add_already_layout_iv);
        TextView layoutTipTextView = view.findViewById(R.id.device_add_already_layout_tv);
        TextView otherTipTextView = view.findViewById(R.id.device_add_already_others_tv);
        ImageView deviceImage = view.findViewById(R.id.device_already_added_iv);
        deviceImage.setImageResource(displayInfo.mainImageRes);
        TextView bottomTextView = view.findViewById(R.id.device_already_bottom_tv);
        bottomTextView.setOnClickListener(this);
        Button addOtherDeviceButton = view.findViewById(R.id.device_already_added_btn);
        addOtherDeviceButton.setOnClickListener(this);
        // -1 replaces the title, reveals the extra tip and hides both actions. Any other bindState
        // leaves these views untouched.
        if (bindState == -1) {
            alreadyAddedText.setText(getString(R.string.device_already_added_bind_by_others));
            otherTipTextView.setVisibility(View.VISIBLE);
            // Two highlight calls work on one tip string. The span that highlights the share
            // wording is passed as the final argument of the second call, which highlights the
            // delete wording in the same text.
            SpannableString shareTipSpan = DisplayUtils.createHighlightSpan(
                    R.string.device_already_added_bind_others_tips, R.string.device_already_added_share,
                    getActivity(), R.color.theme_highlight_on_bright_bg, null);
            otherTipTextView.setText(
                    DisplayUtils.createHighlightSpan(R.string.device_already_added_bind_others_tips, R.string.device_already_added_delete,
                            getActivity(), R.color.theme_highlight_on_bright_bg, shareTipSpan));
            bottomTextView.setVisibility(View.GONE);
            addOtherDeviceButton.setVisibility(View.GONE);
        }
        // 0 hides the icon and skips setImageResource, since 0 is never a valid Android resource
        // id.
        layoutTipIconImage.setVisibility(displayInfo.tipImageRes == 0 ? View.GONE : View.VISIBLE);
        if (displayInfo.tipImageRes != 0) {
            layoutTipIconImage.setImageResource(displayInfo.tipImageRes);
        }
        layoutTipTextView.setText(displayInfo.typeTextRes);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_already_bottom_tv:
                DeviceAddByQrcodeActivity.start(getActivity(), 0,
                        DeviceAddManager.Companion.getInstance().getState());
                break;
            case R.id.device_already_added_btn:
                // Assumes the host is DeviceAddAlreadyActivity; any other host throws
                // ClassCastException here.
                DeviceAddAlreadyActivity activity = (DeviceAddAlreadyActivity) getActivity();
                activity.navigateAfterLogin();
                break;
            default:
                break;
        }
    }

    private void buildDisplayInfo() {
        displayInfo = new DisplayInfo();
        int devType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
        // devType 7, 8, 1, 3 and 4 each have a fixed picture, tip icon and label, and types 1 and
        // 3 have no tip icon. Any other devType falls back to applyOnboardingDisplay, which
        // decides by onboardingState instead.
        switch (devType) {
            case 7:
                displayInfo.mainImageRes = R.drawable.already_add_network_speaker;
                displayInfo.tipImageRes = R.drawable.wire;
                displayInfo.typeTextRes = R.string.device_add_type_network_speaker;
                break;
            case 8:
                displayInfo.mainImageRes = R.drawable.already_add_pager;
                displayInfo.tipImageRes = R.drawable.device_add_smartconfig_one_wireless;
                displayInfo.typeTextRes = R.string.device_add_type_pager_microphone;
                break;
            case 1:
                displayInfo.mainImageRes = R.drawable.device_add_nvr_by_qrcode;
                displayInfo.tipImageRes = 0;
                displayInfo.typeTextRes = R.string.device_add_type_nvr2;
                break;
            case 3:
                displayInfo.mainImageRes = R.drawable.device_add_camera_display;
                displayInfo.tipImageRes = 0;
                displayInfo.typeTextRes = R.string.device_add_type_camera_display;
                break;
            case 4:
                displayInfo.mainImageRes = R.drawable.door_ipc;
                displayInfo.tipImageRes = R.drawable.device_add_smartconfig_one_wireless;
                displayInfo.typeTextRes = R.string.device_add_type_doorbell;
                break;
            default:
                applyOnboardingDisplay();
                break;
        }
    }

    private void applyOnboardingDisplay() {
        // The fallback keeps the same main picture for every state; onboardingState picks only the
        // tip icon and the label. For example, state 4 gives the wireless icon and label just like
        // state 1, state 2 gives the wired ones, and any other value gives the plain label with no
        // icon.
        displayInfo.mainImageRes = R.drawable.device_add_tips_ipc;
        switch (onboardingState) {
            case 1:
            case 4:
                displayInfo.tipImageRes = R.drawable.device_add_smartconfig_one_wireless;
                displayInfo.typeTextRes = R.string.device_add_type_wireless_ipc;
                break;
            case 2:
                displayInfo.tipImageRes = R.drawable.device_add_smartconfig_one_wired;
                displayInfo.typeTextRes = R.string.device_add_type_wired_ipc;
                break;
            default:
                displayInfo.tipImageRes = 0;
                displayInfo.typeTextRes = R.string.device_add_type_ipc;
                break;
        }
    }
}
