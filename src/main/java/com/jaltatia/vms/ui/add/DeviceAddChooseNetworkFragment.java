/*
 * Lets the user pick a wired or wireless connection while adding a device in
 * AddDeviceBySmartConfigActivity. onCreate caches the host activity and its add type, and
 * onCreateView then takes the host's title bar and wires the two choice rows, relying on that
 * cache. A click stores the wired flag in the producer's shared device bean and asks the host to
 * show the next step; a wireless choice for a bean whose devType is 8 opens OnBoardingActivity
 * instead.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

/**
 * 选择连接方式的fragment
 */
public class DeviceAddChooseNetworkFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    /**
     * 有线添加
     */
    private LinearLayout wiredLayout;

    /**
     * 无线添加
     */
    private LinearLayout wirelessLayout;

    /**
     * title bar
     */
    private TitleBar titleBar;


    /**
     * Cached during onCreate; initView and onClick dereference it, which works because onCreate
     * always precedes onCreateView.
     */
    private AddDeviceBySmartConfigActivity activity;

    /**
     * The host's add type, forwarded to OnBoardingActivity on the devType 8 wireless path.
     */
    private int listType;

    public static DeviceAddChooseNetworkFragment newInstance() {
        Bundle bundle = new Bundle();
        DeviceAddChooseNetworkFragment f = new DeviceAddChooseNetworkFragment();
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
    }

    public void initData() {
        // The cast requires the host to be an AddDeviceBySmartConfigActivity.
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        listType = activity.getAddType();
    }

    public void initView(View rootView) {
        // The title bar belongs to the host; registering this fragment on its back icon delivers
        // those taps to onClick.
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);

        wiredLayout = rootView.findViewById(R.id.choose_wired_connect_layout);
        wiredLayout.setOnClickListener(this);

        wirelessLayout = rootView.findViewById(R.id.choose_wireless_connect_layout);
        wirelessLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_choose_network, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv://返回按钮
                getActivity().onBackPressed();
                break;
            case R.id.choose_wired_connect_layout://有线添加
                // The flag is written before the host switches pages so the next step can read it
                // from the shared bean.
                BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wired = true;
                activity.showWiredStepOneFragment();
                break;
            case R.id.choose_wireless_connect_layout://无线添加
                // On the devType 8 path the wired flag is not written, so the bean keeps whatever
                // value it already had.
                if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType == 8) {
                    OnBoardingActivity.startForListType(getActivity(), listType);
                } else {
                    activity.showStepOneFragment();
                    BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().wired = false;
                }
                break;
        }
    }
}
