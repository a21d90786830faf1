/*
 * Fragment that scans the local network for devices, lists the matches, and runs the add flow for
 * the device the user taps. initView posts the first scan. Each request to appContext returns an
 * id, and eventHandler routes every incoming event by matching it against the stored ids for
 * discover, server-config push, status query and add. A tap adds the device at once with fixed
 * credentials, or first opens a password screen, depending on its activation type. The host
 * activity then calls onResult with a port and password, which either adds the device or pushes
 * server settings. A successful push returns a MAC that is used to query status, and the status
 * reply decides between the success screen, the already-added screen or a retry.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.password.AddAutoDiscoverDevPwdActivity;
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 自动发现设备
 * 局域网中添加设备入口
 */
public class DeviceAddByAutomaticallyDiscoverFragment extends DeviceAddBaseFragment implements DeviceAddListAdapter.OnDeviceItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DeviceAddEntranceActivity.ResultCallback {
    public static final String TAG = DeviceAddByAutomaticallyDiscoverFragment.class.getSimpleName();
    private TextView guideTitle;
    private TextView guideContent;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DeviceAddListAdapter adapter;
    /**
     * Raw scan results, kept across one discovery round; cleared only in startDiscover.
     */
    private ArrayList<DeviceBeanFromOnvif> scannedDevices;
    /**
     * Subset of scannedDevices whose type equals deviceType, also cleared only in startDiscover.
     */
    private ArrayList<DeviceBeanFromOnvif> filteredDevices;
    /**
     * Backing list of the adapter; the same instance is passed to DeviceAddListAdapter, so it is
     * cleared and filled in place, never reassigned.
     */
    private ArrayList<DeviceBeanFromOnvif> discoveredDevices;
    private LinearLayout noDeviceLayout;
    /**
     * Request ids returned by appContext; eventHandler compares each event id to these to know
     * which reply arrived.
     */
    private int discoverRequestId;
    private int addRequestId;
    private TextView errorView;
    private TitleBar titleBar;
    /**
     * Row index of the last tapped device, reused by onMyResume to mark that row as added.
     */
    private int selectedIndex;
    /**
     * Set while a discover request is outstanding so pull-to-refresh and the initial post cannot
     * start a second one.
     */
    private boolean discovering;
    /**
     * Device type filter from the arguments; -1 disables filtering in collectNewDevices.
     */
    private int deviceType;
    private int onboardRequestId;
    private int statusRequestId;
    /**
     * Device chosen in onItemClick; every later add, server-config and password-screen call reads
     * its IP, port, type and activation type.
     */
    private DeviceBeanFromOnvif selectedDevice;
    private boolean pendingAdd = false;  // 是否由 onResult 指定端口和密码发起添加
    private int pendingPort;  // 重新添加时使用的端口


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the onResult flag so a later instance starts from the scanned port.
        pendingAdd = false;
        // Pairs with the registration in initData so events stop reaching a destroyed fragment.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected boolean isImmersionEnabled() {
        return true;
    }

    // 获取扫描到的新设备，并按设备类型过滤
    private ArrayList<DeviceBeanFromOnvif> collectNewDevices() {
        // Appends to the lists without clearing, so it must run only once per discovery round.
        // Example: deviceType 3 and a scan returning types 3, 5, 3 yields the two type-3 entries;
        // with deviceType -1 all three are returned.
        scannedDevices.addAll(appContext.devGetScannedNewDevices(listType));
        for (DeviceBeanFromOnvif dev : scannedDevices) {
            if (dev.getType() == deviceType) {
                filteredDevices.add(dev);
            }
        }
        // -1 表示不过滤设备类型，返回全部设备
        if(deviceType == -1){
            return scannedDevices;
        }
        // 否则只返回指定类型的设备
        return filteredDevices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        // Keys must match those written by newInstance; Bundle.getInt yields 0 for a missing key.
        // The host must be a DeviceAddEntranceActivity because the next lines cast to it and
        // register this fragment as its result callback.
        listType = getArguments().getInt("extra_list_type");
        deviceType = getArguments().getInt("device_type");
        appContext = VMSApplication.instance.getAppContext();
        scannedDevices = new ArrayList<>();
        filteredDevices = new ArrayList<>();
        discoveredDevices = new ArrayList<>();
        // Registered in onCreate and removed in onDestroy, so replies can arrive while the view is
        // being rebuilt.
        appContext.registerEventListener(eventHandler);
        selectedIndex = 0;
        discovering = false;
        ((DeviceAddEntranceActivity) getActivity()).setResultCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_device_add_automatically_discover, viewGroup, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        titleBar = ((DeviceAddEntranceActivity) getActivity()).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        ((DeviceAddEntranceActivity) getActivity()).initTitleBar(titleBar);
        guideTitle = view.findViewById(R.id.device_add_local_auto_discover_guide_title);
        guideContent = view.findViewById(R.id.device_add_auto_discover_guide_content);
        noDeviceLayout = view.findViewById(R.id.device_add_discover_no_dev_layout);
        // The list survives a view rebuild; if it already holds devices the guide and empty-state
        // views start hidden.
        if (discoveredDevices.size() != 0) {
            guideContent.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.GONE);
        }
        // listType 1 adds a QR-code icon beside search; listType 0 shows only back and search; any
        // other value leaves the icons unset.
        if (1 == listType) {
            titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
            titleBar.setRightIcon(R.drawable.selector_device_add_search_id, this);
            titleBar.setSecondRightIcon(R.drawable.selector_titlebar_qrcode_icon_light, this);
            guideTitle.setText(getString(R.string.device_add_local_device));
        } else if (0 == listType) {
            titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
            titleBar.setRightIcon(R.drawable.selector_device_add_search_id, this);
            guideTitle.setText(getString(R.string.device_add_device));
        }
        recyclerView = view.findViewById(R.id.fragment_device_auto_discover_recyclerview);
        refreshLayout = view.findViewById(R.id.fragment_device_add_auto_discover_swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_highlight_on_bright_bg);
        // The adapter holds discoveredDevices directly, so notifyDataSetChanged after filling that
        // list is enough to refresh rows.
        adapter = new DeviceAddListAdapter(getActivity(), discoveredDevices, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setOnRefreshListener(this);
        // Posting delays the first scan until the layout is attached, so the refresh spinner can
        // be shown before the request starts.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                startDiscover();
            }
        });
        errorView = view.findViewById(R.id.device_add_auto_discover_error_tv);
        errorView.setOnClickListener(this);
    }


    @Override
    public void onRefresh() {
        startDiscover();
    }

    private void startDiscover() {
        // Ignores the call while a scan is pending; the flag is cleared either here on failure or
        // when the discover reply arrives.
        if (discovering) return;
        discoveredDevices.clear();
        scannedDevices.clear();
        filteredDevices.clear();
        guideContent.setText(getString(R.string.device_add_auto_discover_loading));
        guideContent.setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.GONE);
        discovering = true;
        // A negative id means the request was not issued, so no event will follow and the spinner
        // and flag are reset at once.
        discoverRequestId = appContext.devReqDiscover();
        if (discoverRequestId < 0) {
            discovering = false;
            refreshLayout.setRefreshing(false);
            showNoDeviceHint();
        }
    }

    private void showNoDeviceHint() {
        guideContent.setText(getString(R.string.device_add_auto_discover_push_refresh));
        guideContent.setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_add_auto_discover_error_tv:
                ((DeviceAddEntranceActivity) getActivity()).showAutoDiscoverErrorFragment(listType, 6);
                break;
            case R.id.title_bar_left_back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.title_bar_second_right_iv:
                // Opens QR-code adding with the current add target state from DeviceAddManager.
                DeviceAddByQrcodeActivity.start(getActivity(), listType, DeviceAddManager.Companion.getInstance().getState());
                break;
            case R.id.title_bar_right_iv:
                ((DeviceAddEntranceActivity) getActivity()).showDetailInputFragment(listType, deviceType);
                break;
        }
    }

    @Override
    public void onItemClick(int index) {
        Logger.log(TAG, "mListType" + listType);
        selectedIndex = index;
        // Stored for onMyResume and for every later request about this device.
        selectedDevice = discoveredDevices.get(index);

        // Without a public cloud login the user is sent to pick server parameters instead of
        // adding. Activation type 1 opens the activation password screen and type 2 opens the
        // password entry screen. Any other type adds directly with the default credentials, and
        // its reply arrives as the addRequestId event.
        if (appContext.isPublicCloudLogin()) {
            if (selectedDevice.getActivateType() == 1) {
                dismissLoading();
                DeviceAddActivatePwdActivity.start(getActivity(), selectedDevice, DeviceAddMode.Auto);
            } else if (selectedDevice.getActivateType() == 2){
                dismissLoading();
                AddAutoDiscoverDevPwdActivity.start(getActivity(), selectedDevice, listType, 9);
            } else {
                showLoading(null);
                addSelectedDevice();
            }
        } else {
            DeviceAddSelectServerParamsActivity.start(getActivity());
        }
    }

    private void addSelectedDevice() {
        // Uses the port found by the scan and fixed admin credentials; the region comes from the
        // device type.
        addRequestId = appContext.devReqAddDevice(VmsUtils.getCurrentProjectId(), VmsUtils.getRegionIdByMode(selectedDevice.getType()), selectedDevice.getIp(), selectedDevice.getPort(), "admin", "YOUR_DEFAULT_DEVICE_PASSWORD", selectedDevice.getType());
    }

    // NBS 子系统登录时直接下发服务器配置，否则先按激活方式处理
    public void prepareSendServerConfig() {
        // For an NBS subsystem login, settings are pushed without asking for a password; otherwise
        // the same activation-type branching as onItemClick applies.
        if (appContext.isNBSSubSystemLogin()) {
            sendServerConfig();
        } else if (selectedDevice.getActivateType() == 1) {
            dismissLoading();
            DeviceAddActivatePwdActivity.start(getActivity(), selectedDevice, DeviceAddMode.Auto);
        } else if (selectedDevice.getActivateType() == 2) {
            dismissLoading();
            AddAutoDiscoverDevPwdActivity.start(getActivity(), selectedDevice, listType, 9);
        } else {
            sendServerConfig();
        }
    }

    public void sendServerConfig() {
        // Pushes the server IP and port to the device at its scanned address and port with fixed
        // credentials; the reply is matched by onboardRequestId and handled in
        // handleServerConfigEvent.
        onboardRequestId = appContext.onboardReqSendServerToDevice(true, VmsUtils.getServerIp(getActivity()), VmsUtils.getServerPort(getActivity()), selectedDevice.getIp(), selectedDevice.getPort(), "EXAMPLE-VENDOR", "admin", "YOUR_DEFAULT_DEVICE_PASSWORD", 0, 1);
    }

    @Override
    protected void onMyResume() {
        // Page index 2 identifies this screen to the host activity.
        super.onMyResume();
        ((DeviceAddEntranceActivity) getActivity()).setCurrentPage(2);
        // 返回当前界面时，刷新该条目为已添加状态
        if (((DeviceAddEntranceActivity) getActivity()).isInitialized) {
            ((DeviceAddEntranceActivity) getActivity()).isInitialized = false;
            // isInitialized is set in the add-success branch of eventHandler and consumed here
            // once, so only the row tapped before leaving is marked added.
            discoveredDevices.get(selectedIndex).setAdded(true);
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // The checks run in order (discover, server config, status, add), and the first id
            // that matches handles the event.
            if (discoverRequestId == event.id) {
                discovering = false;
                refreshLayout.setRefreshing(false);
                // param0 0 means the scan finished successfully; any other value shows the empty
                // hint.
                if (event.param0 == 0) {
                    // collectNewDevices returns either scannedDevices or filteredDevices, and its
                    // entries are copied into the adapter list.
                    discoveredDevices.addAll(collectNewDevices());
                    if (0 == discoveredDevices.size()) {
                        showNoDeviceHint();
                    } else {
                        guideContent.setVisibility(View.GONE);
                        noDeviceLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showNoDeviceHint();
                }
            } else if (event.id == onboardRequestId) {
                handleServerConfigEvent(event);
            } else if (event.id == statusRequestId) {
                handleDeviceStatusEvent(event);
            } else if (addRequestId == event.id) {
                dismissLoading();
                if (event.param0 == 0) {
                    // Records port 80 on the entrance activity for this default-credential add.
                    DeviceAddEntranceActivity.instance.setPort(80);
                    ((DeviceAddEntranceActivity) getActivity()).setHasResult(true);
                    ((DeviceAddEntranceActivity) getActivity()).isInitialized = true;
                    // The event buffer is decoded as UTF-8 and passed to the success screen.
                    DeviceAddNavigationKt.openDeviceAddSuccess(
                            getActivity(),
                            new String(event.buffer, StandardCharsets.UTF_8),
                            listType
                    );
                } else {
                    // lparam -80730 shows the balance hint, and param0 -80344 opens the private
                    // cloud allot failure page. Any other failure goes to handleAddError with the
                    // message for param1.
                    if(event.lparam == -80730L){
                        showToast(getString(R.string.device_add_insufficient_balance_hint));
                    }else if(event.param0 == -80344){
                        PrivateCloudAllotDeviceFailureActivity.launch(getActivity());
                    }else{
                        String errorMessage = VMSApplication.instance.getAppContext().getErrorMessage(event.param1);
                        handleAddError(event, errorMessage);
                    }
                }
            }
        }
    };

    private void handleServerConfigEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            // Success carries the device MAC in the buffer, decoded with the platform default
            // charset.
            final String deviceMac = new String(event.buffer);
            if (!TextUtils.isEmpty(deviceMac)) {
                // The status reply is matched by statusRequestId and handled in
                // handleDeviceStatusEvent; an empty MAC sends no query.
                statusRequestId = appContext.reqGetDeviceStatusByMac(deviceMac);
            }
        } else {
            dismissLoading();
            handleAddError(event, getString(R.string.device_add_send_server_config_no_support));
        }
    }

    @Override
    public void onResult(int port, String devPassword) {
        showLoading(null);
        // Remembered so a retry after a failed status query keeps using this port.
        pendingAdd = true;
        pendingPort = port;
        if (appContext.isPublicCloudLogin()) {
            addDeviceWithCredentials(port, devPassword);
        } else {
            sendServerConfig();
        }
    }

    private void addDeviceWithCredentials(int port, String password) {
        addRequestId = appContext.devReqAddDevice(VmsUtils.getCurrentProjectId(), VmsUtils.getRegionIdByMode(selectedDevice.getType()), selectedDevice.getIp(), port, "admin", password, selectedDevice.getType());
        // The port is saved on the activity only when the request was issued.
        if (addRequestId > 0) {
            ((DeviceAddEntranceActivity) getActivity()).setPort(port);
        }
    }

    private void handleDeviceStatusEvent(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            // Status is read from appContext only after the query reports success.
            final DeviceBeenFromAdd deviceBean = appContext.getDeviceStatusByMac();
            dismissLoading();
            // If either id is empty, the loading dialog is dismissed and no screen is opened.
            if (!TextUtils.isEmpty(deviceBean.getProjectID()) && !TextUtils.isEmpty(deviceBean.getRegionID())) {
                // Region "1" for a non-Pager device opens the success screen. It passes the device
                // ID when the target platform is Vms, otherwise the Ethernet value. Any other
                // combination prepares the device and opens the already-added screen.
                if (deviceBean.getRegionID().equals("1") && !"Pager".equals(deviceBean.getDeviceType())) {
                    DeviceAddNavigationKt.openDeviceAddSuccess(
                            getActivity(),
                            DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms ? deviceBean.getDeviceID() : deviceBean.getEthernet(),
                            listType
                    );
                } else {
                    DeviceAddPreparer.prepareDeviceForAdd(deviceBean, listType);
                    DeviceAddAlreadyActivity.startWithIds(getActivity(), deviceBean.getProjectID(), deviceBean.getRegionID(), false);
                }
            }
        } else {
            // 当前使用默认密码时，按激活方式跳转输入密码界面，否则重新请求添加
            if (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd.equals("YOUR_DEFAULT_DEVICE_PASSWORD")) {
                // Activation types 1 and 2 open their password screens; other types retry the add.
                if (selectedDevice.getActivateType() == 1) {
                    dismissLoading();
                    DeviceAddActivatePwdActivity.start(getActivity(), selectedDevice, DeviceAddMode.Auto);
                } else if (selectedDevice.getActivateType() == 2){
                    dismissLoading();
                    AddAutoDiscoverDevPwdActivity.start(getActivity(), selectedDevice, listType, 9);
                } else {
                    retryAddWithPassword();
                }
            } else {
                retryAddWithPassword();
            }
        }
    }

    private void retryAddWithPassword() {
        // pendingAdd is set by onResult and cleared only in onDestroy. Once a port was supplied,
        // every retry uses that port with the default password; before that, retries use the
        // scanned port.
        if (pendingAdd) {
            addDeviceWithCredentials(pendingPort, "YOUR_DEFAULT_DEVICE_PASSWORD");
        } else {
            addSelectedDevice();
        }
    }

    private void handleAddError(VMSAppEvent.AppEvent event, String errorMessage) {
        // Checked in order: a logout event opens the password screen, and lparam -40414 opens the
        // activation screen. param0 -14 shows a dialog with errorMessage, and -125 shows the ONVIF
        // failure dialog. lparam -40404 shows the lock toast, and anything else shows a toast for
        // param1. errorMessage is used only in the -14 dialog.
        if (VmsUtils.isLogoutEvent(event)) {
            AddAutoDiscoverDevPwdActivity.start(getActivity(), selectedDevice, listType, 9);
        } else if (event.lparam == -40414L) {
            DeviceAddActivatePwdActivity.Companion.start(getActivity(), selectedDevice, DeviceAddMode.Auto);
        } else {
            if (event.param0 == -14) {
                TipsDialog.newInstance(getString(R.string.device_add_failure), errorMessage, false, false)
                        .setButtonText(2, getString(R.string.device_add_failure_not_care))
                        .setButtonText(1, getString(R.string.device_add_failure_to_contact_support))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int i, TipsDialog tipsDialog) {
                                // Button 1 also asks the host activity for its loading dialog;
                                // button 2 only closes the dialog.
                                tipsDialog.dismiss();
                                if (i == 1) {
                                    ((DeviceAddEntranceActivity) getActivity()).getOrCreateLoadingDialog();
                                }
                            }
                        })
                        .show(getActivity().getSupportFragmentManager(), TAG);
            } else if (event.param0 == -125) {
                ((DeviceAddEntranceActivity) getActivity()).showOnvifAddFailureDialog(selectedDevice);
            } else if (event.lparam == -40404L) {
                showToast(getString(R.string.device_add_dev_lock));
            } else {
                showToast(appContext.getErrorMessage(event.param1));
            }
        }
    }

    public static DeviceAddByAutomaticallyDiscoverFragment newInstance(int listType, int deviceType) {
        // The argument keys must stay in step with initData, which reads them in onCreate.
        Bundle args = new Bundle();
        args.putInt("extra_list_type", listType);
        args.putInt("device_type", deviceType);
        DeviceAddByAutomaticallyDiscoverFragment fragment = new DeviceAddByAutomaticallyDiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
