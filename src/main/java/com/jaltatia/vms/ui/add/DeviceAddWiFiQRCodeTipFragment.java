/*
 * Shows the Wi-Fi QR code tips inside DeviceAddGenerateWiFiQRCodeActivity. It hides the host's
 * shared title bar while visible and asks the host to show the config fragment again when OK is
 * tapped.
 */
package com.jaltatia.vms.ui.add;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddWiFiQRCodeTipFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWiFiQRCodeTipFragment.class.getSimpleName();

    private TextView okButton;
    private TitleBar titleBar;

    public static DeviceAddWiFiQRCodeTipFragment newInstance() {

        Bundle args = new Bundle();

        DeviceAddWiFiQRCodeTipFragment fragment = new DeviceAddWiFiQRCodeTipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Slides in from the bottom of the screen and slides back down on exit, using the screen
        // height from DisplayUtils, over 300 ms.
        if (enter) {
            return ObjectAnimator.ofFloat(this, "translationY",
                    DisplayUtils.getScreenSize(getActivity())[1], 0f).setDuration(300L);
        } else {
            return ObjectAnimator.ofFloat(this, "translationY", 0f,
                    DisplayUtils.getScreenSize(getActivity())[1]).setDuration(300L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_add_qrcode_config_tip, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The host's title bar is shared with the config fragment, so it is reset and then hidden;
        // the config fragment shows it again in its own initView.
        titleBar = ((DeviceAddGenerateWiFiQRCodeActivity) getActivity()).getTitleBar();
        ((DeviceAddGenerateWiFiQRCodeActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setVisibility(View.GONE);

        okButton = view.findViewById(R.id.device_add_wifi_config_tip_ok_btn);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_wifi_config_tip_ok_btn:
                ((DeviceAddGenerateWiFiQRCodeActivity) getActivity()).showConfigFragment();
                break;
        }
    }

}
