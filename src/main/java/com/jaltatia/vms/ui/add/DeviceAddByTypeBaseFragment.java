/*
 * Lists the device kinds that can be added and routes the user's choice to the next screen.
 * onCreateView calls initData first, which reads the add type from the host activity and resets
 * the producer's device bean, then initView, which shows rows and dividers according to that add
 * type and the manager's target platform and registers this fragment as their click listener.
 * onClick either prepares the bean and opens OnBoardingActivity for the wireless IPC row, or opens
 * DeviceAddEntranceActivity with the add type and a device type code.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.foundation.ViewUtils;
import com.jaltatia.vms.R;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

public class DeviceAddByTypeBaseFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    /**
     * Set in initData and read by initView and every launch in onClick, so initData must run
     * before either of them.
     */
    private int addType;

    public void initData() {
        // The cast requires the host to be a DeviceAddByTypeActivity; any other host throws
        // ClassCastException here.
        addType = ((DeviceAddByTypeActivity) getActivity()).getAddType();
        // Resets the shared bean with an empty string, false and the current add type before the
        // user has picked anything.
        BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd("", false, addType);
    }

    public void initView(View rootView) {
        // Only add type 0 can show any row; for any other value all five rows and their dividers
        // are set to GONE.
        boolean isConfigWifiDevice = addType == 0;
        // Each row group and its divider are visible only when the manager's state equals that
        // group's target platform.
        boolean isShowVmsItem = isConfigWifiDevice && DeviceAddManager.Companion.getInstance().getState().equals(AddTargetPlatform.Vms);

        rootView.findViewById(R.id.device_add_by_type_ipc_wireless_layout).setVisibility(isShowVmsItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_ipc_wireless_line).setVisibility(isShowVmsItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_by_type_ipc_wired_layout).setVisibility(isShowVmsItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_by_type_ipc_wired_line).setVisibility(isShowVmsItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_by_type_nvr_layout).setVisibility(isShowVmsItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_nvr_line).setVisibility(isShowVmsItem ? View.VISIBLE : View.GONE);

        boolean isShowNetworkSpeakerItem = isConfigWifiDevice && DeviceAddManager.Companion.getInstance().getState().equals(AddTargetPlatform.NetworkSpeaker);
        rootView.findViewById(R.id.device_add_by_type_nbs_network_speaker_layout).setVisibility(isShowNetworkSpeakerItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_network_speaker_line).setVisibility(isShowNetworkSpeakerItem ? View.VISIBLE : View.GONE);

        boolean isShowPagerMicrophoneItem = isConfigWifiDevice && DeviceAddManager.Companion.getInstance().getState().equals(AddTargetPlatform.PagerMicrophone);
        rootView.findViewById(R.id.device_add_by_type_nbs_pager_microphone_layout).setVisibility(isShowPagerMicrophoneItem ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.device_add_pager_microphone_line).setVisibility(isShowPagerMicrophoneItem ? View.VISIBLE : View.GONE);

        // Listeners are attached to all five rows whatever their visibility; rows set to GONE
        // cannot be tapped.
        ViewUtils.setClickListener(this, rootView.findViewById(R.id.device_add_by_type_ipc_wireless_layout),
                rootView.findViewById(R.id.device_add_by_type_ipc_wired_layout),
                rootView.findViewById(R.id.device_add_by_type_nvr_layout),
                rootView.findViewById(R.id.device_add_by_type_nbs_network_speaker_layout),
                rootView.findViewById(R.id.device_add_by_type_nbs_pager_microphone_layout));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so addType is already set when initView reads it.
        initData();
        View rootView = inflater.inflate(R.layout.fragment_device_add_type, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_by_type_ipc_wireless_layout:
                // Only the wireless IPC row writes to the producer, setting device type 0 and
                // refilling the bean with a fixed model string before onboarding starts.
                BaseAddDeviceProducer.getInstance().setDeviceType(0);
                BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd("TP100000000000000001000", false, addType);
                OnBoardingActivity.startForListType(getActivity(), addType);
                break;
            case R.id.device_add_by_type_ipc_wired_layout:
                // The entrance activity shows its error page only for device type 5, so codes 0,
                // 1, 7 and 8 from these rows all open its discovery list.
                DeviceAddEntranceActivity.start(getActivity(), addType, 0);
                break;
            case R.id.device_add_by_type_nvr_layout:
                DeviceAddEntranceActivity.start(getActivity(), addType, 1);
                break;
            case R.id.device_add_by_type_nbs_network_speaker_layout:
                DeviceAddEntranceActivity.start(getActivity(), addType, 7);
                break;
            case R.id.device_add_by_type_nbs_pager_microphone_layout:
                DeviceAddEntranceActivity.start(getActivity(), addType, 8);
                break;
            case R.id.title_bar_left_back_iv:
                getActivity().finish();
                break;
        }
    }
}
