/*
 * Runs the Wi-Fi strength check and shows live results. onCreate registers an app event handler,
 * asks the app context to start a cloud check with the value 30, and registers a connectivity
 * receiver. Events that match the returned request id either update the delay and speed texts or
 * end the check by asking the host activity for the success or failure screen. Moving to a
 * different SSID ends the check with failure reason 1. onDestroy unregisters both listeners and
 * cancels a request that is still pending.
 */
package com.jaltatia.vms.ui.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.foundation.DisplayUtils;

import java.text.DecimalFormat;

public class DeviceAddWifiCheckingFragment extends DeviceAddBaseFragment implements View.OnClickListener{
    public static final String TAG = DeviceAddWifiCheckingFragment.class.getSimpleName();

    private static final String WIFI_CHECK_SSID = "wifi_check_ssid";

    private String ssid;

    private TextView delayText;
    private TextView speedText;

    private VMSAppContext appContext;
    /**
     * Request id of the running check, where -1 means none. The handler ignores events whose id
     * differs.
     */
    private int checkRequestId = -1;

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // The outcome is read from signs: a negative param0 is failure, a negative param1 is
            // progress, and anything else is the final result.
            if (checkRequestId == event.id) {
                if (event.param0 < 0) {
                    checkRequestId = -1;
                    ((DeviceAddWifiCheckActivity) getActivity()).showFailureFragment(0);
                } else if (event.param1 < 0) {
                    // still in progress: param1 carries the negated delay
                    String delay = (event.param1 == Integer.MIN_VALUE ? 0 : event.param1 * -1) + "";
                    float speed = bytesToMegabytes(event.lparam);
                    delayText.setText(delay);
                    DecimalFormat format = new DecimalFormat("#.##");
                    speedText.setText(format.format(speed));
                } else {
                    checkRequestId = -1;
                    // An Integer.MAX_VALUE delay in the final result is passed on as 0.
                    int delay = event.param1 == Integer.MAX_VALUE ? 0 : event.param1;
                    float speed = bytesToMegabytes(event.lparam);
                    ((DeviceAddWifiCheckActivity) getActivity()).showSuccessFragment(delay, speed);
                }
            }
        }
    };

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on any connectivity change. Only a current SSID that differs from the one
            // captured when the check began counts as a failure.
            if (!ssid.equals(DisplayUtils.getWifiSsid(getActivity()))) {
                ((DeviceAddWifiCheckActivity)getActivity()).showFailureFragment(1);
            }
        }
    };

    @Override
    public void initData() {
        ssid = getArguments().getString(WIFI_CHECK_SSID);
        appContext = VMSApplication.instance.getAppContext();
        // The handler is registered before the request is sent, so it is already in place for the
        // request's events.
        appContext.registerEventListener(eventHandler);
        checkRequestId = VMSApplication.instance.getAppContext().cloudReqCheckWifiStrength(30);
        // A negative id means the request did not start. The failure screen replaces this fragment
        // at once, and onDestroy skips cancelling.
        if (checkRequestId < 0) {
            ((DeviceAddWifiCheckActivity) getActivity()).showFailureFragment(0);
        }
    }

    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.wifi_checking_time_hint_tv))
                .setText(getString(R.string.device_add_wifi_checking_time_hint, 30));
        delayText = rootView.findViewById(R.id.wifi_checking_delay);
        speedText = rootView.findViewById(R.id.wifi_checking_speed);
        delayText.setText("0");
        speedText.setText("0");
        RoundProgressBar roundProgressBar = rootView.findViewById(R.id.wifi_checking_progress_bar);
        roundProgressBar.setProgressWithTextAnimation(100);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

        IntentFilter wifiIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, wifiIntentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_wifi_checking, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        appContext.unregisterEventListener(eventHandler);
        getActivity().unregisterReceiver(wifiReceiver);

        // Only a non-negative id still pending is cancelled. Finished or failed requests have
        // already been set to -1.
        if (checkRequestId >= 0) {
            VMSApplication.instance.getAppContext().cloudCancelCheckWifiStrength(checkRequestId);
        }
    }

    public static DeviceAddWifiCheckingFragment newInstance(String ssid) {
        Bundle args = new Bundle();
        args.putString(WIFI_CHECK_SSID, ssid);
        DeviceAddWifiCheckingFragment fragment = new DeviceAddWifiCheckingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {

    }

    private float bytesToMegabytes(long bytes) {
        // Converts bytes to megabytes rounded to two decimals. For example, 1,000,000 bytes is
        // about 0.9537 MB; times 100 that rounds to 95, giving 0.95.
        return Math.round((float)bytes / 1024 / 1024 * 100) / 100.0f;
    }
}
