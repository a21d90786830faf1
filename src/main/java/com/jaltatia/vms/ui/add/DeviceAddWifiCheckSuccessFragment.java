/*
 * Success screen of the Wi-Fi check. newInstance stores the measured delay and download speed as
 * arguments. onCreate reads them back and grades the link as weak, medium or strong. onCreateView
 * then fills in a strength line, a hint with the figures, and a suggestion, each with icons
 * matching that grade. Its two actions either finish the flow or run the check again through the
 * host activity.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.vms.R;

import java.text.DecimalFormat;

public class DeviceAddWifiCheckSuccessFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWifiCheckSuccessFragment.class.getSimpleName();

    private static final String WIFI_CHECK_DELAY = "wifi_check_delay";
    private static final String WIFI_CHECK_SPEED = "wifi_check_speed";

    private int wifiDelay;
    private float wifiSpeed;
    /**
     * Grade computed by updateStrengthLevel, which picks the case in initView. It stays 0 (weak)
     * unless updateStrengthLevel sets another value.
     */
    private int strengthLevel;

    public static DeviceAddWifiCheckSuccessFragment newInstance(int delay, float speed) {
        Bundle args = new Bundle();
        args.putInt(WIFI_CHECK_DELAY, delay);
        args.putFloat(WIFI_CHECK_SPEED, speed);
        DeviceAddWifiCheckSuccessFragment fragment = new DeviceAddWifiCheckSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 0: weak, 1: medium, 2: strong
    private void updateStrengthLevel() {
        // A delay of 1800 or more makes the link weak whatever the speed; otherwise speed alone
        // decides. For example, delay 2000 with speed 5.0 gives 0, delay 100 with speed 1.5 gives
        // 1, and delay 100 with speed 3.0 gives 2. The boundaries fall on the lower grade: exactly
        // 0.8 is weak and exactly 2.0 is medium.
        if (wifiDelay >= 1800 || wifiSpeed <= 0.8F) {
            strengthLevel = 0;
        } else if (wifiSpeed > 0.8F && wifiSpeed <= 2.0F) {
            strengthLevel = 1;
        } else if (wifiSpeed > 2.0F) {
            strengthLevel = 2;
        }
    }

    @Override
    public void initData() {
        wifiDelay = getArguments().getInt(WIFI_CHECK_DELAY);
        // The speed is in megabytes, rounded to two decimals by the checking fragment's
        // bytesToMegabytes.
        wifiSpeed = getArguments().getFloat(WIFI_CHECK_SPEED);
        // Must run before initView, which only reads strengthLevel. onCreate calls initData before
        // onCreateView, which keeps that order.
        updateStrengthLevel();
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.device_add_wifi_check_success_complete_btn).setOnClickListener(this);
        rootView.findViewById(R.id.wifi_check_success_recheck_tv).setOnClickListener(this);

        TextView wifiStrengthTv = rootView.findViewById(R.id.device_add_wifi_check_success_strength_tv);
        TextView wifiStrengthHintTv = rootView.findViewById(R.id.device_add_wifi_check_success_strength_hint_tv);
        ImageView wifiStrengthIv = rootView.findViewById(R.id.device_add_wifi_check_success_strength_iv);

        TextView wifiSuggestTv = rootView.findViewById(R.id.device_add_wifi_check_success_suggest_tv);
        TextView wifiSuggestHintTv = rootView.findViewById(R.id.device_add_wifi_check_success_suggest_hint_tv);
        ImageView wifiSuggestIv = rootView.findViewById(R.id.device_add_wifi_check_success_suggest_iv);

        // Keeps up to two decimals and drops trailing zeros, so 2.0 prints with no fraction and
        // 1.5 with one digit.
        DecimalFormat format = new DecimalFormat("#.##");
        String downSpeed = format.format(wifiSpeed);

        // The empty defaults cover a strengthLevel that no case matches; updateStrengthLevel only
        // produces 0, 1 or 2.
        String wifiStrength = "";
        String wifiStrengthHint = "";
        String wifiSuggest = "";
        String wifiSuggestHint = "";

        switch (strengthLevel) {
            case 0:
                wifiStrength = getString(R.string.device_add_wifi_check_success_strength)
                        + getString(R.string.device_add_wifi_check_success_strength_weak);
                // The hint string is formatted with the delay, the formatted speed and a grade
                // word, in that order.
                wifiStrengthHint = getString(R.string.device_add_wifi_check_success_strength_hint, wifiDelay, downSpeed,
                        getString(R.string.device_add_wifi_check_success_strength_hint_weak));
                wifiSuggest = getString(R.string.device_add_wifi_check_success_suggest_negative);
                wifiSuggestHint = getString(R.string.device_add_wifi_check_success_suggest_hint_weak);
                wifiStrengthIv.setImageResource(R.drawable.wifi_weak);
                // A weak link gets the negative suggestion and the disabled icon; medium and
                // strong both get the positive suggestion.
                wifiSuggestIv.setImageResource(R.drawable.ipcwifi_disable);
                break;
            case 1:
                wifiStrength = getString(R.string.device_add_wifi_check_success_strength)
                                + getString(R.string.device_add_wifi_check_success_strength_medium);
                wifiStrengthHint = getString(R.string.device_add_wifi_check_success_strength_hint, wifiDelay, downSpeed,
                        getString(R.string.device_add_wifi_check_success_strength_medium));
                wifiSuggest = getString(R.string.device_add_wifi_check_success_suggest_positive);
                wifiSuggestHint = getString(R.string.device_add_wifi_check_success_suggest_hint_medium);
                wifiStrengthIv.setImageResource(R.drawable.wifi_medium);
                wifiSuggestIv.setImageResource(R.drawable.ipcwifi_able);
                break;
            case 2:
                wifiStrength = getString(R.string.device_add_wifi_check_success_strength)
                        + getString(R.string.device_add_wifi_check_success_strength_strong);
                wifiStrengthHint = getString(R.string.device_add_wifi_check_success_strength_hint, wifiDelay, downSpeed,
                        getString(R.string.device_add_wifi_check_success_strength_hint_strong));
                wifiSuggest = getString(R.string.device_add_wifi_check_success_suggest_positive);
                wifiSuggestHint = getString(R.string.device_add_wifi_check_success_suggest_hint_strong);
                wifiStrengthIv.setImageResource(R.drawable.wifi_strong);
                wifiSuggestIv.setImageResource(R.drawable.ipcwifi_able);
                break;
        }

        wifiStrengthTv.setText(wifiStrength);
        wifiStrengthHintTv.setText(wifiStrengthHint);

        wifiSuggestTv.setText(wifiSuggest);
        wifiSuggestHintTv.setText(wifiSuggestHint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Complete finishes the activity through onBackPressed. Recheck reruns the connection
            // test and starts a new checking fragment.
            case R.id.device_add_wifi_check_success_complete_btn:
                ((DeviceAddWifiCheckActivity)getActivity()).onBackPressed();
                break;
            case R.id.wifi_check_success_recheck_tv:
                ((DeviceAddWifiCheckActivity)getActivity()).startWifiCheck();
                break;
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
        View rootView = inflater.inflate(R.layout.fragment_device_add_wifi_check_success, container, false);
        initView(rootView);
        return rootView;
    }
}
