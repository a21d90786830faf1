/*
 * Shows a list of troubleshooting items for a device that needs re-preparing and routes each tap
 * to a page of OnBoardingActivity. A brand string resource decides both how many items are visible
 * (six or four) and which page each item leads to. Some items go through handleStepThreeClick,
 * which uses the activity's offline reason to either open the reset page or ask, in a bottom
 * dialog, whether the device is wireless or wired. Every cast of getActivity() assumes the host is
 * OnBoardingActivity.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;

public class OnBoardingReprepareDeviceFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    /**
     * OnBoardingActivity uses this tag to find and reuse an existing instance.
     */
    public static final String FRAGMENT_TAG = OnBoardingReprepareDeviceFragment.class.getSimpleName();
    private TitleBar titleBar;

    private LinearLayout prepareDevice1Layout;
    private LinearLayout prepareDevice2Layout;
    private LinearLayout prepareDevice3Layout;
    private LinearLayout prepareDevice4Layout;
    private LinearLayout prepareDevice5Layout;
    private LinearLayout prepareDevice6Layout;

    public static OnBoardingReprepareDeviceFragment newInstance() {
        Bundle args = new Bundle();
        OnBoardingReprepareDeviceFragment fragment = new OnBoardingReprepareDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void handleStepThreeClick(){
        // Example: when launched by startWithOfflineReason with a non-zero reason, the item opens
        // reset directly; with the default 0, the user is first asked wireless or wired.
        if(((OnBoardingActivity)getActivity()).getOfflineReason()!= 0)
            ((OnBoardingActivity)getActivity()).showResetDeviceFragment();
        else showNetworkChooseDialog();
    }

    private void goToResetDevice(){
        ((OnBoardingActivity)getActivity()).showResetDeviceFragment();
    }

    private void showNetworkChooseDialog(){
        final CustomLayoutDialog layoutDialog = CustomLayoutDialog.newInstance();
        // Shown through the activity's fragment manager, dimmed to 0.3 and placed at the bottom.
        layoutDialog.setLayoutId(R.layout.dialog_onboarding_preprepare_device_network_choose)
                .setLayoutBinder(new LayoutBinder() {
                    @Override
                    public void bindLayout(ViewHolder viewHolder, BaseCustomLayoutDialog dialog) {
                        // Each option dismisses the dialog before navigating so it does not stay
                        // over the new page; wireless leads to the reset page, wired to the
                        // wired-connect page.
                        viewHolder.setOnClickListener(R.id.onboarding_device_add_auto_scan_tips_wireless_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layoutDialog.dismiss();
                                ((OnBoardingActivity)getActivity()).showResetDeviceFragment();
                            }
                        });

                        viewHolder.setOnClickListener(R.id.onboarding_add_auto_scan_tips_wire_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layoutDialog.dismiss();
                                ((OnBoardingActivity)getActivity()).showConnectWiredDeviceFragment();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setShowBottom(true)
                .show(((OnBoardingActivity)getActivity()).getSupportFragmentManager());
    }

    public void initView(View v) {
        // The title bar belongs to the activity; this fragment sets its left icon with itself as
        // the listener, so the back tap arrives in onClick.
        titleBar = ((OnBoardingActivity)getActivity()).getTitleBar();
        ((OnBoardingActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        prepareDevice1Layout = v.findViewById(R.id.fragment_onboarding_prepare_device1);
        prepareDevice2Layout = v.findViewById(R.id.fragment_onboarding_prepare_device2);
        prepareDevice3Layout = v.findViewById(R.id.fragment_onboarding_prepare_device3);
        prepareDevice4Layout = v.findViewById(R.id.fragment_onboarding_prepare_device4);
        prepareDevice5Layout = v.findViewById(R.id.fragment_onboarding_prepare_device5);
        prepareDevice6Layout = v.findViewById(R.id.fragment_onboarding_prepare_device6);

        prepareDevice1Layout.setOnClickListener(this);
        prepareDevice2Layout.setOnClickListener(this);
        prepareDevice3Layout.setOnClickListener(this);
        prepareDevice4Layout.setOnClickListener(this);
        prepareDevice5Layout.setOnClickListener(this);
        prepareDevice6Layout.setOnClickListener(this);

        // Items five and six show only when the brand string resource equals the fixed brand name,
        // ignoring case; onClick repeats the same test to pick its mapping.
        if("tplink".equalsIgnoreCase(
                getString(R.string.brand_type_mercury))){
            prepareDevice5Layout.setVisibility(View.VISIBLE);
            prepareDevice6Layout.setVisibility(View.VISIBLE);
        }
        else{
            prepareDevice5Layout.setVisibility(View.GONE);
            prepareDevice6Layout.setVisibility(View.GONE);
        }

        TextView titleTV = v.findViewById(R.id.onboarding_device_add_auto_scan_error_guide_title_tv);
        // The title text comes from the add-device producer, which maps the resource id to the
        // text shown.
        titleTV.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.onboarding_auto_scan_error_guide_title));
    }


    @Override
    public void onClick(View v) {
        // Brand-matched mapping: items 1, 2 and 6 open the wired-connect page, and items 3 to 5 go
        // through handleStepThreeClick.
        if ("tplink".equalsIgnoreCase(
                getString(R.string.brand_type_mercury))) {
            switch (v.getId()) {
                case R.id.title_bar_left_back_iv:
                    // The back icon closes the whole activity rather than popping a page.
                    getActivity().finish();
                    break;
                case R.id.fragment_onboarding_prepare_device1:
                case R.id.fragment_onboarding_prepare_device2:
                case R.id.fragment_onboarding_prepare_device6:
                    ((OnBoardingActivity) getActivity()).showConnectWiredDeviceFragment();
                    break;
                case R.id.fragment_onboarding_prepare_device3:
                case R.id.fragment_onboarding_prepare_device4:
                case R.id.fragment_onboarding_prepare_device5:
                    handleStepThreeClick();
                    break;
            }
        }else {
            // Other brands: items 1 and 4 go through handleStepThreeClick, and items 2 and 3 open
            // the reset page; items 5 and 6 are hidden here and have no case.
            switch (v.getId()) {
                case R.id.title_bar_left_back_iv:
                    getActivity().finish();
                    break;
                case R.id.fragment_onboarding_prepare_device1:
                    handleStepThreeClick();
                    break;
                case R.id.fragment_onboarding_prepare_device2:
                case R.id.fragment_onboarding_prepare_device3:
                    goToResetDevice();
                    break;
                case R.id.fragment_onboarding_prepare_device4:
                    handleStepThreeClick();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the view;
        // initView then binds the title bar and item listeners.
        View view = inflater.inflate(R.layout.fragment_onboarding_reprepare_device, container, false);
        initView(view);
        return view;
    }
}
