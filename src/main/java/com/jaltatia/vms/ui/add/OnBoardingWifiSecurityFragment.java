/*
 * Lets the user choose between no security and WPA for a hand-entered network, showing a marker
 * image beside the current choice. initData reads the starting value from
 * OnBoardingWifiSecurityChooseFragment, which it finds by that class's logTag in the activity's
 * fragment manager, so that fragment must be registered under the tag. Taps only change the local
 * securityType. The choice reaches the choose fragment through onBackPressed, which writes it back
 * and then pops the back stack.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.foundation.Logger;

public class OnBoardingWifiSecurityFragment extends DeviceAddBaseFragment implements View.OnClickListener
{
    private RelativeLayout noneLayout;
    private RelativeLayout wpaLayout;
    private TitleBar titleBar;
    private ImageView noneImage;
    private ImageView wpaImage;
    /**
     * 0 for none and 1 for WPA; the choose fragment treats any non-zero value as WPA.
     */
    private int securityType;

    public static final String logTag = OnBoardingWifiSecurityFragment.class.getSimpleName();

    public static OnBoardingWifiSecurityFragment newInstance()
    {
        Bundle args = new Bundle();

        OnBoardingWifiSecurityFragment fragment = new OnBoardingWifiSecurityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initData()
    {
        securityType = ((OnBoardingWifiSecurityChooseFragment)getActivity().getSupportFragmentManager().findFragmentByTag(OnBoardingWifiSecurityChooseFragment.logTag)).getSecurityType();
    }

    public void initView(View view)
    {
        titleBar = ((OnBoardingActivity)getActivity()).getTitleBar();

        ((OnBoardingActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);

        noneLayout = view.findViewById(R.id.wifi_security_none_layout);
        wpaLayout = view.findViewById(R.id.wifi_security_wap_layout);
        noneImage = view.findViewById(R.id.device_add_wifi_security_none_iv);
        wpaImage = view.findViewById(R.id.device_add_wifi_security_wpa_iv);

        noneLayout.setOnClickListener(this);
        wpaLayout.setOnClickListener(this);

        // Only one marker is visible at a time, matching the current securityType.
        if(securityType == 0){
            noneImage.setVisibility(View.VISIBLE);
            wpaImage.setVisibility(View.GONE);
        } else {
            noneImage.setVisibility(View.GONE);
            wpaImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_bar_left_back_iv:
                // The title bar's back icon goes through onBackPressed so that the selection is
                // written back before leaving.
                onBackPressed();
                break;
            case R.id.wifi_security_none_layout:
                securityType = 0;
                noneImage.setVisibility(View.VISIBLE);
                wpaImage.setVisibility(View.GONE);
                break;
            case R.id.wifi_security_wap_layout:
                securityType = 1;
                Logger.debug("Relativelayout", "WPA");
                noneImage.setVisibility(View.GONE);
                wpaImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The selection is written back before the pop, so the choose fragment holds it when it next
     * builds its view.
     */
    public void onBackPressed(){

        ((OnBoardingWifiSecurityChooseFragment)getActivity().getSupportFragmentManager().findFragmentByTag(OnBoardingWifiSecurityChooseFragment.logTag)).setSecurityType(securityType);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wifi_security, container, false);

        initData();
        initView(view);

        return view;
    }
}
