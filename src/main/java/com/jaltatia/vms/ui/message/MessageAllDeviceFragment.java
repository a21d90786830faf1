/*
 * Shows the devices of one project with their message subscription data in a list, switching a
 * single panel among loading, list, empty and retry views. The first data comes from the fragment
 * arguments in initData. A reload, from reloadProject or a tap on the retry image, runs two
 * requests in a chain: the device-list reply fetches the device list and, if it is non-empty,
 * sends a subscription-info request. The handler tells replies apart by the request ids it stored,
 * and the second reply fills or refreshes the adapter. The handler is registered in
 * onActivityCreated and removed in onDestroy.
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

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseFragment;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

public class MessageAllDeviceFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "TAG_MessageAllDeviceFragment";

    // Shows exactly one of the list, empty hint, retry hint or loading bar.
    class StateViews {
        public RecyclerView recyclerView;
        public ImageView emptyImage;
        public TextView emptyText;
        public ImageView retryImage;
        public TextView retryText;
        public RoundProgressBar loadingBar;

        /**
         * Each id must exist in the layout inflated in onCreateView. The recyclerView found here
         * is the same view that initView stores in the fragment's own field.
         */
        public StateViews(View view) {
            recyclerView = view.findViewById(R.id.recyclerView);
            emptyImage = view.findViewById(R.id.all_no_device_messages_iv_id);
            emptyText = view.findViewById(R.id.all_no_device_messages_tv_id);
            retryImage = view.findViewById(R.id.all_no_device_retry_hint_iv_id);
            retryText = view.findViewById(R.id.all_no_device_retry_hint_tv_id);
            loadingBar = view.findViewById(R.id.all_device_loading_round_progress_bar_id);
        }

        /**
         * Only the retry image is returned, so only it gets the click listener; a tap on the retry
         * text does not reload.
         */
        public View getRetryView() {
            return retryImage;
        }

        /**
         * Every branch sets all six views. A state value that matches no case leaves the
         * visibility as it was.
         */
        public void showState(int state) {
            switch (state) {
                case CONTENT:
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    retryImage.setVisibility(View.GONE);
                    break;
                case LOADING:
                    loadingBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    retryImage.setVisibility(View.GONE);
                    break;
                case EMPTY:
                    recyclerView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    retryText.setVisibility(View.GONE);
                    retryImage.setVisibility(View.GONE);
                    break;
                case ERROR:
                    recyclerView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                    retryImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Codes passed to StateViews.showState. Its switch only needs them to be distinct.
     */
    private static final int LOADING = 0;
    private static final int CONTENT = 2;
    private static final int EMPTY = 3;
    private static final int ERROR = 4;
    private StateViews stateViews;

    private RecyclerView recyclerView;
    private MessageSubCenterAdapter adapter;

    private String projectId;
    private ArrayList<VMSDevice> devices;
    private ArrayList<DeviceSubscibeMessageBean> deviceMessageInfos;

    /**
     * Set when a device-list request is sent; the event handler compares replies against it.
     */
    private int deviceListRequestId;
    /**
     * Set only once a device-list reply reports devices, so a subscription reply is only expected
     * after one.
     */
    private int subscriptionRequestId;

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if(event.id == deviceListRequestId){
                // A param0 of 0 means success. On failure param1 is passed to getErrorMessage for
                // the toast text.
                if (event.param0 == 0) {
                    devices = getDevContext().getDeviceListInProject(projectId);

                    if(devices != null){
                        Logger.info(TAG, " ### All Device List Size: " + devices.size());
                        for (VMSDevice device : devices) {
                            Logger.info(TAG, device.toString());
                        }
                        Logger.info(TAG, "\n");
                    }

                    // With no devices the chain stops at EMPTY. Otherwise the view stays on
                    // LOADING until the subscription reply arrives.
                    if (devices == null || devices.size() <= 0) {
                        stateViews.showState(EMPTY);
                    }else{
                        subscriptionRequestId = mVMSAppContext.getAlertMessageContext().requireToGetAllDeviceSubscriptionInfo();
                    }

                }else{
                    stateViews.showState(ERROR);
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                }

            }else if(event.id == subscriptionRequestId){
                if (event.param0 == 0) {
                    // The request asks for every device's subscription data; only the current
                    // project's part is read back here, keyed by projectId.
                    deviceMessageInfos = getAlertMessageContext().getDeviceSubscriptionInfoForProject(projectId);
                    stateViews.showState(CONTENT);
                    // An adapter exists here only if initData built one from the arguments or an
                    // earlier reply did. Later replies reuse it and push the new lists through
                    // setData.
                    if (adapter == null) {
                        adapter = new MessageSubCenterAdapter(getActivity(), devices, deviceMessageInfos, new MessageSubCenterAdapter.SubCenterDeviceViewHolder.DeviceClickListener() {
                            @Override
                            public void onDeviceClick(View view, int viewType, VMSDevice device) {
                                MessageSubscriptionManageActivity.startWithIds(getActivity(),
                                        projectId, device.getID(), device.getName(), device.getDeviceType(), 523);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(devices , deviceMessageInfos);
                        adapter.notifyDataSetChanged();
                        // Binds the adapter again only when the list holds another adapter or
                        // none.
                        if (recyclerView.getAdapter() != adapter) {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }else{
                    stateViews.showState(ERROR);
                    showToast(mVMSAppContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    /**
     * The bundle is empty, so initData reads projectId as "" and both lists as null, which shows
     * the retry view until reloadProject is called.
     */
    public static MessageAllDeviceFragment newInstance(){
        MessageAllDeviceFragment messageAllDeviceFragment = new MessageAllDeviceFragment();
        Bundle bundle = new Bundle();
        messageAllDeviceFragment.setArguments(bundle);
        return messageAllDeviceFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only logs; the registration below still runs.
        if (mVMSAppContext == null) {
            Logger.warn(TAG, "onActivityCreated(): mVMSAppContext is null !!!");

        }
        mVMSAppContext.registerEventListener(eventHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.all_no_device_retry_hint_iv_id:
                stateViews.showState(LOADING);
                // Retries with the projectId already held, starting the same request chain as
                // reloadProject.
                deviceListRequestId = getDevContext().reqLoadDeviceListInProject(projectId);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_all_device, container, false);
        // Must come before initView, which reads the retry view from stateViews; initView must in
        // turn run before initData, which sets an adapter on recyclerView.
        stateViews = new StateViews(view);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // This state is always replaced later in the same call by ERROR, EMPTY or CONTENT.
        stateViews.showState(LOADING);

        if(getArguments() != null){
            projectId = getArguments().getString("project_id", "");
            devices = getArguments().getParcelableArrayList("vmsDevice");
            deviceMessageInfos = getArguments().getParcelableArrayList("deviceMessageInfoBean");
        }

        // A null in either list shows the retry view. An empty device list shows the empty hint
        // even when subscription data is present.
        if (devices == null || deviceMessageInfos == null) {
            stateViews.showState(ERROR);
        }else {
            if (devices.size() <= 0) {
                stateViews.showState(EMPTY);
            } else {
                stateViews.showState(CONTENT);
                adapter = new MessageSubCenterAdapter(getActivity() ,devices, deviceMessageInfos, new MessageSubCenterAdapter.SubCenterDeviceViewHolder.DeviceClickListener() {
                    @Override
                    public void onDeviceClick(View view, int viewType, VMSDevice device) {
                        MessageSubscriptionManageActivity.startWithIds(getActivity(),
                                projectId, device.getID(), device.getName(), device.getDeviceType(), 523);
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }

    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        stateViews.getRetryView().setOnClickListener(this);
    }

    /**
     * Needs onCreateView to have run, since it uses stateViews. The new projectId is also used by
     * later retries and device clicks.
     */
    public void reloadProject(String projectId) {
        this.projectId = projectId;
        stateViews.showState(LOADING);
        deviceListRequestId = getDevContext().reqLoadDeviceListInProject(projectId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onActivityCreated, so replies arriving after destruction
        // are not handled.
        mVMSAppContext.unregisterEventListener(eventHandler);
    }
}
