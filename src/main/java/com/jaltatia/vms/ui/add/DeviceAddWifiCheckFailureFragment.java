/*
 * Failure screen of the Wi-Fi check. The reason passed to newInstance picks the hint text. Its two
 * actions either start the check again through the host activity or finish the flow.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.vms.R;
import com.jaltatia.foundation.ViewUtils;

public class DeviceAddWifiCheckFailureFragment extends DeviceAddBaseFragment implements View.OnClickListener{
    public static final String TAG = DeviceAddWifiCheckFailureFragment.class.getSimpleName();

    private static final String WIFI_CHECK_FAILURE_REASON = "wifi_check_failure_reason";

    private int failureReason;

    public static DeviceAddWifiCheckFailureFragment newInstance(int reason) {
        Bundle args = new Bundle();
        // Kept in the arguments so the reason survives the system recreating the fragment.
        args.putInt(WIFI_CHECK_FAILURE_REASON, reason);
        DeviceAddWifiCheckFailureFragment fragment = new DeviceAddWifiCheckFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // Runs from onCreate, before onCreateView calls initView, so the reason is ready when the
        // hint text is chosen. A missing key reads as 0, which gets the generic hint.
        failureReason = getArguments().getInt(WIFI_CHECK_FAILURE_REASON);
    }

    @Override
    public void initView(View rootView) {
        ViewUtils.setOnClickListeners(this,
                rootView.findViewById(R.id.device_add_wifi_check_failure_recheck_btn),
                rootView.findViewById(R.id.wifi_check_failure_complete_tv)
                );

        TextView checkFailureHintTv = rootView.findViewById(R.id.wifi_check_failure_error_reason_tv);
        // reason 1: the connected wifi changed during the check
        if (failureReason == 1) {
            checkFailureHintTv.setText(R.string.device_add_wifi_check_failure_wifi_change_hint);
        } else {
            // Any reason other than 1 gets the generic hint, including the 0 that the checking
            // fragment sends when the cloud check fails.
            checkFailureHintTv.setText(R.string.device_add_wifi_check_failure_hint);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Rechecking goes through startWifiCheck, so the connection test and its dialogs run
            // again before a new checking fragment replaces this one.
            case R.id.device_add_wifi_check_failure_recheck_btn:
                ((DeviceAddWifiCheckActivity)getActivity()).startWifiCheck();
                break;
            case R.id.wifi_check_failure_complete_tv:
                ((DeviceAddWifiCheckActivity)getActivity()).onBackPressed();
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
        View rootView = inflater.inflate(R.layout.fragment_device_add_wifi_check_failure, container, false);
        initView(rootView);
        return rootView;
    }
}
