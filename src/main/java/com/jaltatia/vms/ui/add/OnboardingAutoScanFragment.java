/*
 * Scans for Wi‑Fi networks whose SSID matches a fixed prefix, lists them, connects the phone to
 * the one tapped, and then moves the activity on to its select-Wi‑Fi step. Requests go to the
 * TPWifiManager singleton, and results come back as events on a listener registered in onCreate
 * and unregistered in onDestroy. scanRequestId and connectRequestId match each event to the latest
 * request, so events for older requests are ignored. The scanning and loading flags stop a second
 * scan or loading dialog from starting. A successful connect is confirmed after a delay and
 * retried up to three times; without location permission, an empty view with settings shortcuts
 * replaces the list.
 */
package com.jaltatia.vms.ui.add;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import app.device.utils.TPWifiManager;

import java.util.ArrayList;

public class OnboardingAutoScanFragment extends DeviceAddBaseFragment implements View.OnClickListener, WifiScanAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String logTag = OnboardingAutoScanFragment.class.getSimpleName();

    private TitleBar titleBar;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private WifiScanAdapter adapter;
    /**
     * The adapter holds this same list, so scan results are refilled in place and followed by
     * notifyDataSetChanged rather than replacing the list.
     */
    private ArrayList<TPWifiScanResult> scanResults;

    private ScrollView emptyScrollView;
    private LinearLayout emptyView;
    private TextView checkPermissionButton;
    private TextView helpButton;
    private TextView gpsCheckButton;
    private TextView deviceNotFoundText;

    private TextView scanGuideTitle;

    /**
     * -1 when no scan was started; startScan treats any negative id as a request the manager
     * refused.
     */
    private int scanRequestId;
    private int connectRequestId;
    private boolean scanning;
    private boolean loading;
    private TPWifiManager.WifiEventListener scanListener;
    /**
     * The network last tapped; the password dialog and the delayed connect retries both reuse it.
     */
    TPWifiScanResult selectedResult;
    /**
     * Counts reconnects after a connect that reported success but whose SSID check failed; reset
     * on giving up and in onStop.
     */
    private int retryCount;

    /**
     * Passes the prefix to the base filter and leaves matching to it unchanged.
     */
    public class IpcSsidFilter extends TPWifiManager.WifiSsidFilter {
        public IpcSsidFilter() {
            super("TP-LINK_IPC_");
        }

        @Override
        public boolean matches(TPWifiScanResult o) {
            return super.matches(o);
        }
    }

    /**
     * The empty view and the list with its error text are mutually exclusive: true shows only the
     * empty view.
     */
    private void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        errorText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * On confirm, the typed password is stored on selectedResult and on the activity, and a new
     * connect starts; its outcome arrives later as a type 1 event.
     */
    private void showPasswordDialog() {
        CommonWithPicEditTextDialog dialog = CommonWithPicEditTextDialog.newInstance(getString(R.string.onboarding_device_enter_password_dialog),
                true, false, 2);
        Logger.debug(logTag, "null? " + Boolean.toString(dialog.getEditText() == null));
        dialog.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                dialog.dismiss();
                selectedResult.setPassword(dialog.getEditText().getClearEditText().getText().toString());
                ((OnBoardingActivity) getActivity()).setWifiScanResult(selectedResult);
                connectRequestId = TPWifiManager.getInstance(getActivity().getApplicationContext()).connect(selectedResult, true);

                showLoading3();
            }
        }).show(getActivity().getSupportFragmentManager(), logTag);
    }

    private void startScan() {
        Logger.debug(logTag, "startDiscover");
        // This guard stops a pull-to-refresh from starting a second scan while one is pending. A
        // negative id means the scan did not start, so the flag and spinner are reset and the
        // empty view is shown.
        if (!scanning) {
            setEmptyViewVisible(false);
            scanning = true;
            scanRequestId = TPWifiManager.getInstance(getActivity().getApplicationContext()).scanWifi(new IpcSsidFilter(), null);
            if (scanRequestId < 0) {
                scanning = false;
                swipeRefresh.setRefreshing(false);
                setEmptyViewVisible(true);
            }
        }
    }

    public static OnboardingAutoScanFragment newInstance() {
        Bundle args = new Bundle();

        OnboardingAutoScanFragment fragment = new OnboardingAutoScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data, the listener and, with location permission, a first scan are set up here, before
        // any view exists. The listener is released in onDestroy.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_auto_scan, container, false);

        // init views
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so no events reach this fragment after it is
        // destroyed.
        TPWifiManager.getInstance(getActivity().getApplicationContext()).unregisterListener(scanListener);
    }

    private void hideLoading() {
        // The loading flag makes hideLoading and showLoading3 safe to call repeatedly; each takes
        // effect only once per change of state.
        if (loading) {
            dismissLoading();
            loading = false;
        }
    }

    private void showLoading3() {
        if (!loading) {
            showLoading(null);
            loading = true;
        }
    }

    private void onConnectSuccess() {
        hideLoading();
        ((OnBoardingActivity) getActivity()).showSelectWifiFragment();
    }

    public void initData() {
        VMSApplication.instance.getAppContext();
        scanListener = new TPWifiManager.WifiEventListener() {
            public void onEventMainThread(TPWifiManager.WifiEvent e) {
                Logger.debug(logTag, e.toString());
                Logger.debug(logTag, "here");
                switch (e.type) {
                    // scan finished
                    case 0: {
                        // The list is cleared for every event matching the current scan, so a
                        // non-zero result leaves it empty with the empty view showing.
                        if (e.requestId == scanRequestId) {
                            scanning = false;
                            swipeRefresh.setRefreshing(false);
                            scanResults.clear();
                            if (e.result == 0) {
                                scanResults.addAll((ArrayList) e.data);
                                setEmptyViewVisible(false);
                            } else {
                                setEmptyViewVisible(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }

                    // connection finished
                    case 1:
                        Logger.debug(logTag, "wifi connect finish");
                        if (e.requestId == connectRequestId) {
                            if (e.result == 0) {
                                // After 500 ms the code checks that the phone really is on the
                                // selected SSID; the null-activity check covers a fragment
                                // detached in the meantime. Example: failed checks retry with
                                // retryCount 1, 2 and 3, and the fourth failure gives up, resets
                                // the count and shows the disconnect tips.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        if (TPWifiManager.getInstance(getActivity().getApplicationContext()).isConnected(selectedResult.getSsid())) {
                                            onConnectSuccess();
                                        } else {
                                            if (retryCount < 3) {
                                                retryCount++;
                                                connectRequestId = TPWifiManager.getInstance(getActivity().getApplicationContext()).connect(selectedResult, true);
                                            } else {
                                                retryCount = 0;
                                                hideLoading();
                                                VmsUtils.showWifiDisconnectTips(getActivity(), logTag, selectedResult.getSsid());
                                            }
                                        }
                                    }
                                }, 500);
                            } else if (e.result == -3) {
                                hideLoading();
                                showPasswordDialog();
                            } else {
                                hideLoading();
                                VmsUtils.showWifiDisconnectTips(getActivity(), logTag, selectedResult.getSsid());

                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The listener is registered before the first scan is requested so that the scan's finish
        // event can be handled. When permission is missing, scanRequestId becomes -1. Because
        // scanning stays false here, the scan posted from initView also runs and replaces this id,
        // so only its finish event is handled.
        TPWifiManager.getInstance(getActivity().getApplicationContext()).registerListener(scanListener);
        scanRequestId = PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                ? TPWifiManager.getInstance(getActivity().getApplicationContext()).scanWifi(new IpcSsidFilter(), null) : -1;
        scanResults = new ArrayList<>();
        scanning = false;
        loading = false;
        selectedResult = null;
        retryCount = 0;
    }

    public void initView(View view) {
        titleBar = ((OnBoardingActivity) getActivity()).getTitleBar();

        ((OnBoardingActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);

        scanGuideTitle = view.findViewById(R.id.onboarding_device_add_auto_scan_guide_title_tv);
        // Both the guide title and the not-found text come from BaseAddDeviceProducer rather than
        // fixed resources.
        scanGuideTitle.setText(getString(BaseAddDeviceProducer.getInstance().getAutoScanTitle()));

        errorText = view.findViewById(R.id.fragment_onboarding_auto_scan_error_tv);
        recyclerView = view.findViewById(R.id.fragment_onboarding_auto_scan_recyclerview);
        swipeRefresh = view.findViewById(R.id.fragment_onboarding_auto_scan_swiperefreshlayout);
        swipeRefresh.setColorSchemeResources(R.color.theme_highlight_on_bright_bg);

        errorText.setOnClickListener(this);

        adapter = new WifiScanAdapter(getActivity(), scanResults, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefresh.setOnRefreshListener(this);

        /**
         * 给scrollView注册滚动监听，仅在其滚动到顶部时启用SwipeRefreshLayout的下拉刷新，避免与ScrollView的上下滑动手势冲突
         */
        emptyScrollView=view.findViewById(R.id.scan_empty_scrollView);
        emptyView = view.findViewById(R.id.device_add_empty_view);
        checkPermissionButton = view.findViewById(R.id.scan_empty_check_system_permission_btn);
        checkPermissionButton.setOnClickListener(this);
        helpButton = view.findViewById(R.id.scan_empty_view_help_btn);
        helpButton.setOnClickListener(this);
        gpsCheckButton = view.findViewById(R.id.scan_empty_GPS_check_btn);
        gpsCheckButton.setOnClickListener(this);
        deviceNotFoundText = view.findViewById(R.id.scan_empty_device_not_found_tv);
        deviceNotFoundText.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.scan_empty_device_not_found));
        // Refresh is toggled only while the empty scroll view is visible; a scrollY of 0
        // re-enables it.
        if(emptyScrollView!=null){
            emptyScrollView.getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {

                            if(swipeRefresh!=null&&emptyScrollView.getVisibility() == View.VISIBLE){
                                swipeRefresh.setEnabled(emptyScrollView.getScrollY() == 0);
                            }
                        }
                    });
        }
        // Without permission the empty view shows straight away. Otherwise the spinner and scan
        // are posted so that they run once the swipe layout is attached.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            setEmptyViewVisible(true);
        } else {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    startScan();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_onboarding_auto_scan_error_tv:
            case R.id.scan_empty_view_help_btn:
                ((OnBoardingActivity) getActivity()).showResetDeviceFragment();
                break;
            case R.id.title_bar_left_back_iv:
                // Back here ends the whole onboarding activity rather than popping a fragment.
                getActivity().finish();
                break;
            case R.id.scan_empty_GPS_check_btn:
                DisplayUtils.openLocationSettings(getActivity());
                break;
            case R.id.scan_empty_check_system_permission_btn:
                DisplayUtils.openPermissionSettings(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        Logger.debug(logTag, "onRefresh");
        startScan();
    }

    @Override
    public void onStop() {
        super.onStop();
        retryCount = 0;
    }

    @Override
    public void onItemClick(int pos) {
        // If the phone is already on the tapped SSID, connecting is skipped. An auth of 0 connects
        // directly with a loading dialog; any other value asks for a password first.
        selectedResult = scanResults.get(pos);
        ((OnBoardingActivity) getActivity()).setWifiScanResult(scanResults.get(pos));
        if (TPWifiManager.getInstance(getActivity().getApplicationContext()).isConnected(scanResults.get(pos).getSsid())) {
            onConnectSuccess();
        } else {
            if (selectedResult.getAuth() == 0) {
                connectRequestId = TPWifiManager.getInstance(getActivity().getApplicationContext()).connect(scanResults.get(pos), true);
                showLoading3();
            } else {
                showPasswordDialog();
            }
        }
    }

}
