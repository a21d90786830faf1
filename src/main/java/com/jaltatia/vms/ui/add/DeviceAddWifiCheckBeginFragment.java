/*
 * Start screen of the Wi-Fi check. Its single button hands control to the hosting
 * DeviceAddWifiCheckActivity, which verifies the connection and, if that passes, replaces this
 * screen with the checking fragment.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jaltatia.vms.R;

public class DeviceAddWifiCheckBeginFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWifiCheckBeginFragment.class.getSimpleName();

    public static DeviceAddWifiCheckBeginFragment newInstance() {

        Bundle args = new Bundle();

        DeviceAddWifiCheckBeginFragment fragment = new DeviceAddWifiCheckBeginFragment();
        // Takes no parameters, so the arguments bundle stays empty.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.device_add_wifi_check_begin_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is DeviceAddWifiCheckActivity; under any other activity it
        // throws ClassCastException.
        if (v.getId() == R.id.device_add_wifi_check_begin_btn) {
            ((DeviceAddWifiCheckActivity)getActivity()).startWifiCheck();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_wifi_check_begin, container, false);
        initView(rootView);
        return rootView;
    }
}
