/*
 * Guide screen for switching the connection method. It shows highlighted guide text and a reset
 * picture chosen from the device being added. Its OK button starts OnBoardingActivity with that
 * device's list type.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.vms.R;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddWifiConnectionChangeFragment extends DeviceAddBaseFragment implements View.OnClickListener{

    private TextView contentText;
    private Button okButton;

    private void updateResetImage(ImageView resetIv) {
        // Device type 4 gets reset_dooripc; every other type gets device_reset_again.
        if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType != 4) {
            resetIv.setImageResource(R.drawable.device_reset_again);
        } else {
            resetIv.setImageResource(R.drawable.reset_dooripc);
        }
    }

    @Override
    public void initData() {
        // listType is inherited. It is read in onCreate, so it is set before the OK button can be
        // pressed. The shared BaseAddDeviceProducer must already hold the device being added when
        // this screen is created.
        listType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().listType;
    }

    @Override
    public void initView(View rootView) {
        contentText = rootView.findViewById(R.id.switch_connect_type_guide_content_tv);
        contentText.setText(DisplayUtils.buildHighlightText
                (R.string.connection_method_change_guide_contect_text,
                R.string.connection_method_change_guide_high_light_text, getActivity(),
                        R.color.theme_highlight_on_bright_bg, null)
        );
        okButton = rootView.findViewById(R.id.device_add_wifi_connection_change_ok_btn);
        okButton.setOnClickListener(this);
        ImageView resetIv = rootView.findViewById(R.id.switch_connect_type_iv);
        updateResetImage(resetIv);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_add_wifi_connection_change_ok_btn) {
            // Passes the listType read in initData together with the fixed reason 3.
            OnBoardingActivity.startWithOfflineReason(getActivity(), listType, 3);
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
        View rootView = inflater.inflate(R.layout.fragment_device_add_wifi_connection_change, container, false);
        initView(rootView);
        return rootView;
    }
}
