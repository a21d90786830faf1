/*
 * Lists the Wi-Fi networks a device can see during onboarding, requested through the application's
 * app context. initData sets up onboarding with the phone's gateway IP and the producer's onboard
 * port, and registers an event handler that onDestroyView unregisters. hideRetryLayout sends a
 * scan request and keeps its session id; the matching event fills the list, or shows the retry
 * layout and an error, and appends the other-network option. Picking a network starts
 * SoftApAddingActivity, while the other option opens the security choice page.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.Logger;
import app.device.utils.TPWifiManager;

public class OnBoardingSelectWifiFragment extends OnboardingSelectWifiBaseFragment{
    private static final String LOG_TAG = OnBoardingSelectWifiFragment.class.getSimpleName();

    /**
     * Id returned by the last scan request; events are matched against it, and a negative value
     * means the request failed.
     */
    private int scanSessionId;
    private VMSAppContext appContext;

    public static OnBoardingSelectWifiFragment newInstance() {
        Bundle args = new Bundle();
        OnBoardingSelectWifiFragment fragment = new OnBoardingSelectWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void hideRetryLayout() {
        super.hideRetryLayout();
        // The has-scan-result flag is set true while a request is outstanding and cleared when the
        // matching event arrives, so a refresh in between starts no new scan.
        if (!getHasScanResult()) {
            getWifiList().clear();
            setHasScanResult(true);
            String ssid = ((OnBoardingActivity)getActivity()).getWifiScanResult().getSsid();
            // Before scanning, the phone must still be on the access point chosen earlier;
            // otherwise the scan is reported failed and a disconnect tip is shown.
            if (!TPWifiManager.getInstance(getActivity().getApplicationContext()).isWifiConnected(ssid)) {
                onScanFailed();
                VmsUtils.showWifiDisconnectTips(getActivity(), LOG_TAG,ssid);
                return;
            }

            // appContext is assigned in initData, so this path depends on initData having run
            // first.
            scanSessionId = appContext.onboardReqScanWifi();
            Logger.log(LOG_TAG, "mScanWifiSessionID: " +  scanSessionId);
            if (scanSessionId < 0) {
                onScanFailed();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        ((OnBoardingActivity)getActivity()).setWifiScanActive(true);
        appContext = VMSApplication.instance.getAppContext();
        appContext.onboardInit(TPWifiManager.getInstance(getActivity().getApplicationContext()).getGatewayIp(),
                BaseAddDeviceProducer.getInstance().getOnboardPort(), 0);
        appContext.registerEventListener(appEventHandler);
        Logger.log(LOG_TAG, "initdate" + scanSessionId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((OnBoardingActivity)getActivity()).setWifiScanActive(false);
        VMSApplication.instance.getAppContext().unregisterEventListener(appEventHandler);
    }

    @Override
    public void onRefresh() {
        hideRetryLayout();
    }

    @Override
    public void onWifiConnect(TPWifiScanResult wifiDetailBean) {
        SoftApAddingActivity.start(getActivity(), listType, wifiDetailBean, ((OnBoardingActivity)getActivity()).getWifiScanResult());
    }

    @Override
    public void onOtherNetworkSelected(TPWifiScanResult wifiDetailBean) {
        ((OnBoardingActivity)getActivity()).showWifiSecurityChooseFragment();
    }

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.log(LOG_TAG, "mAppEventHandler : " + event.id + " " + event.param0 + " " + event.param1 + " " + event.lparam);
            // Events from other sessions are ignored. A param0 of 0 means success and the list is
            // read from the app context; otherwise param1 selects the error message.
            if (event.id == scanSessionId) {
                setHasScanResult(false);
                setRefreshing(false);
                getWifiList().clear();
                if (event.param0 == 0) {
                    getWifiList().addAll(appContext.onboardGetScannedWifiList());
                } else {
                    setRetryLayoutVisible(true);

                    String ssid = ((OnBoardingActivity)getActivity()).getWifiScanResult().getSsid();
                    if (!TPWifiManager.getInstance(getActivity().getApplicationContext()).isWifiConnected(ssid)) {
                        onScanFailed();
                        VmsUtils.showWifiDisconnectTips(getActivity(), LOG_TAG, ssid);
                        return;
                    }

                    showToast(appContext.getErrorMessage(event.param1));
                }
                // The other-network entry is appended last after both success and error, except
                // when the phone has left the chosen network.
                getWifiList().add(getOthersOption());
                getAdapter().notifyDataSetChanged();
            }
        }
    };
}
