/*
 * First step of the wired add flow. It shows a guide text, a picture and a device-type label,
 * chosen from the devType of the shared device bean in BaseAddDeviceProducer and from the host
 * activity's onboarding state and device type. The host must be an AddDeviceBySmartConfigActivity,
 * which is cast in onCreate before onCreateView reads it, and the host also owns the title bar.
 * Clicks are all handed back to the host: the back icon, the tips icon, or OK, which asks it to
 * show the wired step two screen.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddWiredStepOneFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    private TitleBar titleBar;

    private AddDeviceBySmartConfigActivity activity;

    private TextView guideContentText;

    private Button okButton;

    /**
     * True when the host's onboarding state is 6 or its device type is 1. In the generic branch it
     * swaps in the NVR guide, image and label, and it also hides the tiny device image.
     */
    private boolean isNvrType;

    public static DeviceAddWiredStepOneFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredStepOneFragment fragment = new DeviceAddWiredStepOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so activity is already set when initView uses it for the title
        // bar and the NVR check.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_add_wired_step_one, container, false);
        initView(root);
        return root;
    }

    public void initData() {
        // Throws ClassCastException if the fragment is hosted by any other activity, and every
        // later call on activity relies on this cast.
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        activity.getAddType();
    }

    public void initView(View view) {
        int devType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
        // The title bar belongs to the host, so each step fragment re-initialises it and installs
        // its own icons with this fragment as the listener, which routes them through onClick.
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        titleBar.setRightIcon(R.drawable.device_add_tips_light, this);
        isNvrType = activity.getOnboardingState() == 6
            || activity.getDeviceType() == 1;
        guideContentText = view.findViewById(R.id.device_add_wired_one_guide_content);
        okButton = view.findViewById(R.id.device_add_wired_step_one_ok_btn);
        okButton.setOnClickListener(this);
        ImageView smartconfigIV = view.findViewById(R.id.device_add_smartconfig_one_iv);
        TextView typeTV = view.findViewById(R.id.device_add_wired_step_one_dev_tv);
        // devType 7 and 8 take their own fixed text, image and label and ignore isNvrType for
        // these three views. Every other devType goes through the generic branch below.
        if (devType == 7) {
            guideContentText.setText(getString(R.string.device_add_network_speaker_one_guide_content));
            smartconfigIV.setImageResource(R.drawable.device_add_network_speaker_step1_wire);
            typeTV.setText(R.string.device_add_type_network_speaker);
        } else if (devType == 8) {
            guideContentText.setText(getString(R.string.device_add_pager_one_guide_content));
            smartconfigIV.setImageResource(R.drawable.device_add_step1_wire_pager);
            typeTV.setText(R.string.device_add_type_pager_microphone);
        } else {
            // The guide string gets its one-time wording highlighted in the theme colour. For
            // example, onboarding state 6 with a devType other than 7 or 8 yields the NVR guide,
            // the NVR QR-code image and the NVR label.
            guideContentText.setText(DisplayUtils.createHighlightSpan(
                    isNvrType ? R.string.device_add_NVR_one_guide_content : R.string.device_add_wired_one_guide_content,
                    R.string.device_add_smartconfig_one_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
            smartconfigIV.setImageResource(isNvrType ? R.drawable.device_add_nvr_by_qrcode :
                    R.drawable.device_add_by_smartconfig_step1_wireless_none);
            typeTV.setText(isNvrType ? R.string.device_add_type_nvr2 : R.string.device_add_type_wired_ipc);
        }
        ImageView tinyIV = view.findViewById(R.id.tiny_device_iv);
        // Depends only on isNvrType, so with the NVR condition the tiny image is hidden even when
        // devType is 7 or 8.
        tinyIV.setVisibility(isNvrType ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The back and tips icons sit in the shared title bar but were given this fragment as
        // their listener, so their ids arrive here alongside the OK button.
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.title_bar_right_iv: {
                activity.showTipFragment();
            }
            break;
            case R.id.device_add_wired_step_one_ok_btn: {
                activity.showWiredStepTwoFragment();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
    }
}
