/*
 * Lists devices found by repeated network discovery through appContext, in a RecyclerView with
 * pull-to-refresh. Each request returns a task id, and the registered event handler routes
 * incoming events to the discover or connect handler by comparing ids. Each discovery result
 * schedules another discovery 5 s later, so discovery repeats until the user refreshes or the
 * activity is destroyed. Tapping an item records the device IP and shows a loading state. Connect
 * events dismiss it and open a success screen, a password screen on a re-login event, or an error
 * toast.
 */
package com.jaltatia.vms.ui.add;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.add.password.DeviceAddChannelEnterPwdActivity;
import com.jaltatia.vms.ui.add.success.DeviceAddChannelSuccessActivity;
import com.jaltatia.vms.util.VmsUtils;

import java.util.ArrayList;

public class DisplayDevDiscoverActivity extends BaseActivity implements DeviceAddListAdapter.OnDeviceItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Id from devReqDiscover: a negative value is an error code, a positive value is a running
     * task, and 0 means nothing is running after a result.
     */
    private int discoverTaskId;
    /**
     * Compared with incoming event ids; a negative value is treated as an error code in
     * onItemClick.
     */
    private int connectTaskId;

    private long deviceId;
    private int listType;
    /**
     * True while refreshRunnable is waiting on the handler; onRefresh and onDestroy use it to
     * remove the pending callback.
     */
    private boolean isDiscoverDelayed = false;
    /**
     * Backs the adapter directly, so every change to it must be followed by a notify call.
     */
    private ArrayList<DeviceBeanFromOnvif> devices;

    private Handler handler;
    private String selectedIp;
    private DeviceAddListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView hintView;


    /**
     * The flag is cleared only after checkDiscoverResult, so a scheduled re-discovery neither
     * clears the list nor shows the spinner, and earlier results stay on screen.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            checkDiscoverResult();
            isDiscoverDelayed = false;
        }
    };

    /**
     * Events from every task reach this handler; any event whose id matches neither stored task id
     * is ignored.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (event.id == discoverTaskId) {
                DisplayDevDiscoverActivity.this.onDiscoverEvent(event);
            } else if (event.id == connectTaskId) {
                DisplayDevDiscoverActivity.this.onConnectEvent(event);
            }
        }
    };

    /**
     * Reads the intent extras (both default to -1), creates the device list, adapter and
     * main-thread handler, and registers for events; it must run before initViews, because the
     * RecyclerView needs the adapter.
     */
    private void getOrCreateLoadingDialog() {
        listType = getIntent().getIntExtra("extra_list_type", -1);
        deviceId = getIntent().getLongExtra("extra_device_id", -1);
        devices = new ArrayList<>();
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        adapter = new DeviceAddListAdapter(this, devices, this);
        handler = new Handler();
    }


    private void initGuideViews() {
        TextView guideTitle = findViewById(R.id.display_add_channel_discover_guide_title);
        guideTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        hintView = findViewById(R.id.display_add_channel_discover_guide_content);
    }


    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.display_discover_dev_recyclerview);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * The first discovery is posted so that it runs after the layout is attached.
     * setDiscovering(true) clears the list and starts the spinner, and then, with the flag false,
     * checkDiscoverResult does the same again.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.display_discover_dev_swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_highlight_on_bright_bg);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                setDiscovering(true);
                checkDiscoverResult();
            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightVisibility(View.GONE);
        titleBar.setLeftClickListener(DisplayDevDiscoverActivity.this);
    }

    private void initViews() {
        initTitleBar();
        initGuideViews();
        initRecyclerView();
        initRefreshLayout();
    }

    /**
     * A negative id means the request failed at once: its message is shown and no discover event
     * will follow.
     */
    private void checkDiscoverResult() {
        discoverTaskId = appContext.devReqDiscover();
        if (discoverTaskId < 0) {
            showTipsToast(appContext.getErrorMessage(discoverTaskId));
        } else if (!isDiscoverDelayed) {
            setDiscovering(true);
        }
    }

    private void scheduleDiscoverCheck() {
        // 0 marks no running task, so onDestroy skips cancelling it. When the delayed check runs,
        // checkDiscoverResult treats it as ready for a new discovery. The delay is
        // 5 * 1000 = 5000 ms.
        discoverTaskId = 0;
        isDiscoverDelayed = true;
        handler.postDelayed(refreshRunnable, 5 * 1000);
    }

    /**
     * Called only after a successful discover event.
     */
    private void refreshDeviceList() {

        // The old size marks where new rows begin. Example: with 2 listed and 3 found, one of them
        // a duplicate IP, devices grows to 4 and rows 2 to 3 are reported as inserted.
        int oldSize = devices.size();
        // Each discovery answers all the devices it found; one listed already (same IP) is not
        // added again.
        for (DeviceBeanFromOnvif found : appContext.devGetScannedNewDevices(listType)) {
            boolean listed = false;
            for (DeviceBeanFromOnvif device : devices) {
                listed |= device.getIp().equals(found.getIp());
            }
            if (!listed) {
                devices.add(found);
            }
        }
        adapter.notifyItemRangeInserted(oldSize, devices.size() - oldSize);
        // With no devices, the hint asks the user to pull to refresh; otherwise it is hidden.
        if (devices.size() == 0) {
            hintView.setText(R.string.device_add_auto_discover_push_refresh);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }
    /**
     * param0 of 0 means success. On failure, a toast appears only if the list is empty. Either way
     * another discovery is scheduled.
     */
    private void onDiscoverEvent(VMSAppEvent.AppEvent event) {
        setDiscovering(false);
        if (event.param0 == 0) {
            refreshDeviceList();
        } else if (devices.size() == 0) {
            showTipsToast(appContext.getErrorMessage(event.param1));
        }
        scheduleDiscoverCheck();
    }

    /**
     * Starting clears the list and redraws it all. In both cases the hint is shown with the
     * discovering text, so a finished discovery must update the hint afterwards, as
     * refreshDeviceList does.
     */
    private void setDiscovering(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        if (refreshing) {
            devices.clear();
            adapter.notifyDataSetChanged();
        }

        hintView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.camera_display_discover_channel);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the title bar's back icon, which initTitleBar registers against this activity.
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_dev_discover);
        getOrCreateLoadingDialog();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a positive id is a running task to cancel; 0 (set after each result) and negative
        // error codes are skipped.
        if (discoverTaskId > 0) {
            appContext.appCancelTask(discoverTaskId);
        }
        if (isDiscoverDelayed) {
            handler.removeCallbacks(refreshRunnable);
        }
        // Unregistering stops events from reaching the handler after the activity is gone.
        appContext.unregisterEventListener(appEventHandler);
    }

    /**
     * A pull cancels any pending scheduled discovery and clears the flag, so the new request
     * clears the list and shows the spinner.
     */
    @Override
    public void onRefresh() {
        if (isDiscoverDelayed) {
            handler.removeCallbacks(refreshRunnable);
        }
        isDiscoverDelayed = false;
        checkDiscoverResult();
    }

    /**
     * The loading state is dismissed first. param0 of 0 means success, and param1 is passed to the
     * success screen. A re-login event opens password entry for the selected IP, and any other
     * failure shows the message for param1.
     */
    private void onConnectEvent(VMSAppEvent.AppEvent event) {
        dismissLoading3();
        if (event.param0 == 0) {
            DeviceAddChannelSuccessActivity.start(this, deviceId, listType, event.param1);
        } else {
            if (VmsUtils.isRelogEvent(event)) {
                DeviceAddChannelEnterPwdActivity.start(this, deviceId, listType, selectedIp);
            } else {
                showTipsToast(appContext.getErrorMessage(event.param1));
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The IP is stored so that a later re-login event can pass it to the password screen.
        selectedIp = devices.get(position).getIp();
        if (connectTaskId < 0) {
            showTipsToast(appContext.getErrorMessage(connectTaskId));
        } else {
            showLoading2(null);
        }
    }
}
