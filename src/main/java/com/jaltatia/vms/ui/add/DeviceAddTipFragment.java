/*
 * Shows setup tips in a fragment hosted by AddDeviceBySmartConfigActivity, for the device
 * currently being added. onCreate calls initData, which takes the host activity and the device
 * info from the BaseAddDeviceProducer singleton. onCreateView then calls initView, which sets up
 * the host's title bar, shows either the wired or the wireless layout according to
 * deviceInfo.wired, and loads two tip images chosen by devType through showDrawableRes. The "got
 * it" button and the title-bar back icon both call the host's onBackPressed.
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
import com.jaltatia.foundation.ViewUtils;

import pl.droidsonroids.gif.GifImageView;

public class DeviceAddTipFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    private int addType;
    private TitleBar titleBar;
    private LinearLayout wireLayout;
    private LinearLayout wirelessLayout;

    /**
     * tipImageRes feeds the main tip image, and tipImageResAlt feeds the smaller image in each
     * layout.
     */
    private BaseAddDeviceProducer.DrawableResource tipImageRes;
    private BaseAddDeviceProducer.DrawableResource tipImageResAlt;

    private BaseAddDeviceProducer.DeviceBeanForAddUI deviceInfo;
    private AddDeviceBySmartConfigActivity hostActivity;

    /**
     * The drawables must be chosen before the image views are filled. The wired and wireless
     * layouts use different view ids for the two images.
     */
    private void showWireTip(View  view) {
        wirelessLayout.setVisibility(View.GONE);
        wireLayout.setVisibility(View.VISIBLE);
        applyWiredDrawables();
        GifImageView tipInCircleGifImageView = view.findViewById(R.id.need_light_wired_dev_iv);
        BaseAddDeviceProducer.getInstance().showDrawableRes(tipInCircleGifImageView, tipImageResAlt);
        GifImageView tipGifImageView = view.findViewById(R.id.device_add_wire_tip_iv);
        BaseAddDeviceProducer.getInstance().showDrawableRes(tipGifImageView, tipImageRes);
    }

    private void showWirelessTip(View view) {
        wirelessLayout.setVisibility(View.VISIBLE);
        wireLayout.setVisibility(View.GONE);
        applyWirelessDrawables();
        GifImageView tipInCircleGifImageView = view.findViewById(R.id.device_add_success_tip_iv);
        BaseAddDeviceProducer.getInstance().showDrawableRes(tipInCircleGifImageView, tipImageResAlt);
        GifImageView tipGifImageView = view.findViewById(R.id.device_add_wireless_tip_iv);
        BaseAddDeviceProducer.getInstance().showDrawableRes(tipGifImageView, tipImageRes);
    }

    private void initTitleBar() {
        titleBar = hostActivity.getTitleBar();
        hostActivity.initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
    }

    /**
     * Arguments are an empty Bundle; the fragment reads everything it needs from the host activity
     * and the producer.
     */
    public static DeviceAddTipFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddTipFragment fragment = new DeviceAddTipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Device types 1 and 7 get their own wired images. Every other type gets the default pair, the
     * only wired resource built with 1 as its second argument.
     */
    private void applyWiredDrawables() {
        switch (deviceInfo.devType) {
            case 1:
                tipImageRes = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.nvr_add_without_light_tip, 0);
                tipImageResAlt = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.nvr_add_light_tip, 0);
                break;
            case 7:
                tipImageRes = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.step2_wire_speaker, 0);
                tipImageResAlt = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.set_wire_speaker, 0);
                break;
            default:
                tipImageRes = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.device_add_by_smartconfig_step2_wire_gif, 1);
                tipImageResAlt = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.device_add_tips_wired_charge, 0);
        }
    }

    /**
     * Only types 0, 3 and 4 set images here. Any other type leaves both fields as they were, which
     * is null on first display, so showDrawableRes then receives null.
     */
    private void applyWirelessDrawables() {
        switch (deviceInfo.devType) {
            case 0:
                tipImageRes = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.device_add_wireless_tip, 1);
                tipImageResAlt = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.device_add_ipc_set_tips, 0);
                break;
            case 3:
                tipImageRes = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.display_connect_wifi_tip1, 0);
                tipImageResAlt = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.display_connect_wifi_tip2, 0);
                break;
            case 4:
                tipImageRes = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.door_ipc_connect_wifi_tip1, 0);
                tipImageResAlt = BaseAddDeviceProducer.getInstance().new DrawableResource(R.drawable.door_ipc_connect_wifi_tip2, 0);
                break;
            default:
        }
    }

    public void initData() {
        // The cast requires the host to be an AddDeviceBySmartConfigActivity; any other host
        // throws ClassCastException.
        hostActivity = (AddDeviceBySmartConfigActivity) getActivity();
        addType = hostActivity.getAddType();
        deviceInfo = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd();
    }

    /**
     * The title bar is set first, and both layouts are found before the show methods run, because
     * those methods toggle their visibility.
     */
    public void initView(View rootView) {
        initTitleBar();
        wirelessLayout = rootView.findViewById(R.id.device_add_tips_wireless_layout);
        wireLayout = rootView.findViewById(R.id.device_add_tips_wire_layout);
        if (deviceInfo.wired) {
            showWireTip(rootView);
        } else {
            showWirelessTip(rootView);
        }
        ViewUtils.setOnClickListener(this, rootView.findViewById(R.id.device_add_tip_know_btn));
    }

    /**
     * The title-bar back icon is handled here by its id, because initTitleBar registers this
     * fragment as that icon's listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_tip_know_btn:
            case R.id.title_bar_left_back_iv:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that hostActivity and deviceInfo are ready before onCreateView calls
        // initView.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_add_tip, container, false);
        initView(view);
        return view;
    }
}
