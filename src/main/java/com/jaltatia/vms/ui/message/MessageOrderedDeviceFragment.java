/*
 * Lists a project's devices with their message subscriptions and lets the user open subscription
 * management for one. On view creation it finds the views, then reads the project id, device list
 * and subscription list from the arguments and picks a view state. reloadForProject and the retry
 * icon instead start a two-step request chain, whose results arrive through appEventHandler. A
 * successful subscription request with a non-empty result triggers a device-list request, and a
 * successful device list fills or refreshes the adapter. showState switches between loading, list,
 * empty and retry views; the handler is registered in onActivityCreated and unregistered in
 * onDestroy.
 */
package com.jaltatia.vms.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseFragment;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

public class MessageOrderedDeviceFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SubscribeCenterAdapter deviceAdapter;
    private String projectId;
    private ArrayList<VMSDevice> deviceList;

    private ArrayList<DeviceSubscibeMessageBean> subscribedDevices;
    /**
     * Ids returned when requests start; each incoming event is matched against them to tell which
     * request finished.
     */
    private int subscriptionRequestId;
    private  int deviceListRequestId;
    public ImageView retryIcon;
    private ImageView noSubscriptionIcon;
    public TextView retryText;
    private TextView noSubscriptionText;
    public RoundProgressBar loadingProgressBar;

    /**
     * Must run after initView, since showState uses the views found there. It shows loading first,
     * then the list when both argument lists are non-empty, the empty state when either is empty,
     * and the retry state when either is missing.
     */
    private void initData() {
        showState(0);
        if(getArguments() != null){
            projectId = getArguments().getString("project_id", "");
            deviceList = getArguments().getParcelableArrayList("vmsDevice");
            subscribedDevices = getArguments().getParcelableArrayList("deviceMessageInfoBean");
        }

        if (deviceList != null && subscribedDevices != null) {
            if (deviceList.size() > 0 && subscribedDevices.size() > 0) {
                showState(2);
                if (deviceAdapter == null) {
                    // The adapter is created only once; a later call reuses the existing one.
                    deviceAdapter = new SubscribeCenterAdapter(getActivity(), subscribedDevices, deviceList, new SubscribeViewHolder.ItemClickListener() {
                        @Override
                        public void onItemClicked(View view, int position, DeviceSubscibeMessageBean stateBean, String deviceName, String deviceId) {
                            // A tapped row opens subscription management with that device's
                            // subscription bean, the project id and the device id.
                            MessageSubscriptionManageActivity.startWithBean(getActivity(), stateBean, projectId, deviceId);
                        }
                    }, projectId);
                }
                recyclerView.setAdapter(deviceAdapter);
            } else {
                showState(3);
            }
        } else {
            showState(4);
        }
    }

    /**
     * Sets the project and starts the subscription request. The view changes only when
     * appEventHandler receives the matching event, so the handler must already be registered.
     */
    public void reloadForProject(String projectId) {
        this.projectId = projectId;
        showState(0);
        subscriptionRequestId = mVMSAppContext.getAlertMessageContext().requireToGetAllDeviceSubscriptionInfo();
    }

    private void initView(View view) {
        loadingProgressBar = view.findViewById(R.id.order_device_loading_round_progress_bar_id);
        noSubscriptionIcon = view.findViewById(R.id.order_no_device_subscried_messages_iv_id);
        noSubscriptionText = view.findViewById(R.id.order_no_device_subscried_messages_tv_id);
        retryIcon = view.findViewById(R.id.order_no_device_retry_hint_iv_id);
        retryText = view.findViewById(R.id.order_no_device_retry_hint_tv_id);
        recyclerView = view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Change animations are turned off so row updates redraw without a cross-fade; the cast
        // relies on the RecyclerView's default item animator being a SimpleItemAnimator.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Only the retry icon gets a click listener; onClick checks its id.
        retryIcon.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_message_ordered_device, container, false);
        // initView comes first because initData calls showState, which uses the views looked up
        // there.
        initView(baseView);
        initData();
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mVMSAppContext == null)
            Logger.error("TAG_MessageOrderedDeviceFragment", "onActivityCreated(): mVMSAppContext is null !!!");
        // Request results are delivered from here until onDestroy; a null context is only logged
        // before this call.
        mVMSAppContext.registerEventListener(appEventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVMSAppContext.unregisterEventListener(appEventHandler);
    }

    /**
     * State 0 is the loading spinner, 2 the device list, 3 the no-subscriptions message and 4 the
     * retry hint and icon; any other value changes nothing. Each case sets all six views so that
     * only one state shows.
     */
    private void showState(int state) {

        switch (state) {
            case 0:
                loadingProgressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noSubscriptionIcon.setVisibility(View.GONE);
                noSubscriptionText.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                retryIcon.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                noSubscriptionIcon.setVisibility(View.GONE);
                noSubscriptionText.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                retryIcon.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                noSubscriptionIcon.setVisibility(View.VISIBLE);
                noSubscriptionText.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.GONE);
                retryIcon.setVisibility(View.GONE);
                break;
            case 4:
                recyclerView.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                noSubscriptionIcon.setVisibility(View.GONE);
                noSubscriptionText.setVisibility(View.GONE);
                retryText.setVisibility(View.VISIBLE);
                retryIcon.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.order_no_device_retry_hint_iv_id) {
            // Retry restarts the chain from the subscription request.
            showState(0);
            subscriptionRequestId = mVMSAppContext.getAlertMessageContext().requireToGetAllDeviceSubscriptionInfo();
        }
    }

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Dispatches on which stored request id the event carries; param0 of 0 takes the
            // success path, and otherwise param1 picks the error message shown in a toast.
            if (event.id == subscriptionRequestId) {
                if (event.param0 == 0) {
                    // Subscriptions are read back from the alert message context for the current
                    // project and logged one by one.
                    subscribedDevices = getAlertMessageContext().getDeviceSubscriptionInfoForProject(projectId);
                    if(subscribedDevices != null) {
                        Logger.debug("TAG_MessageOrderedDeviceFragment", " ### Subscribed Device List Size: " + subscribedDevices.size());
                        for (DeviceSubscibeMessageBean deviceSubscibeMessageBean : subscribedDevices) {
                            Logger.debug("TAG_MessageOrderedDeviceFragment", deviceSubscibeMessageBean.toString());
                        }
                        Logger.debug("TAG_MessageOrderedDeviceFragment", "\n");
                    }
                    // The device list is requested only when at least one subscription exists;
                    // otherwise the empty state shows and no second request is made.
                    if (subscribedDevices != null && subscribedDevices.size() > 0) {
                        deviceListRequestId = getDevContext().reqLoadDeviceListInProject(projectId);
                    }else {
                        showState(3);
                    }

                } else {
                    showState(4);
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                }
            } else if (event.id == deviceListRequestId) {
                if (event.param0 == 0) {
                    deviceList = getDevContext().getDeviceListInProject(projectId);
                    if(deviceList != null && deviceList.size() > 0) {
                        showState(2);
                        // The first result creates and attaches the adapter; later results replace
                        // its data and redraw every row.
                        if (deviceAdapter == null) {
                            deviceAdapter = new SubscribeCenterAdapter(getActivity(), subscribedDevices, deviceList, new SubscribeViewHolder.ItemClickListener() {
                                @Override
                                public void onItemClicked(View view, int position, DeviceSubscibeMessageBean stateBean, String deviceName, String deviceId) {
                                    MessageSubscriptionManageActivity.startWithBean(getActivity(), stateBean, projectId, deviceId);
                                }
                            }, projectId);
                            recyclerView.setAdapter(deviceAdapter);
                        } else {
                            deviceAdapter.setData(subscribedDevices, deviceList, projectId);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // A null list shows the retry state, and an empty one shows the
                        // no-subscriptions state.
                        showState(deviceList == null ? 4 : 3);
                    }

                } else {
                    showState(4);
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                }
            }
        }
    };
}
