/*
 * Shows the wired-device instructions with one button; a click on it ends the onboarding activity
 * with result code 1.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltatia.vms.R;

public class OnboardingConnectWiredDeviceFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    private Button resetOkButton;

    public static OnboardingConnectWiredDeviceFragment newInstance() {
        Bundle args = new Bundle();

        OnboardingConnectWiredDeviceFragment fragment = new OnboardingConnectWiredDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initView(View view) {

        resetOkButton = view.findViewById(R.id.device_reset_ok_btn);

        resetOkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not checked, so any view using this listener (only the reset button
        // here) finishes the activity with result 1.
        getActivity().setResult(1);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboarding_connect_wired_device, container, false);

        initView(view);

        return view;
    }
}
