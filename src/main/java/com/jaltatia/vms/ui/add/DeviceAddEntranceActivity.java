/*
 * Hosts, in one frame layout, the automatic discovery list, the manual detail input page and the
 * discovery error page for adding a device. start launches it for result with a list type and
 * device type; onCreate opens the error page for device type 5 and the discovery list otherwise.
 * currentPage records 1 for the detail page and 2 for discovery, and both onBackPressed and
 * onActivityResult branch on it to decide whether to pop the stack and which fragment handles a
 * returned result. hasResult decides whether leaving reports result 1, and the static instance
 * field exposes the live activity.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;

/**
 * 自动发现并添加设备的入口Activity
 * 其内部包含显示自动发现列表的Fragment、
 * 用户输入设备信息的Fragment以及自动发现异常时显示的Fragment
 */
public class DeviceAddEntranceActivity extends DeviceAddBaseActivity implements View.OnClickListener {

    /**
     * Used for logging and as the tag of the retry dialog.
     */
    private static final String TAG = DeviceAddEntranceActivity.class.getSimpleName();

    /**
     * Request codes matched in onActivityResult against results from activities started elsewhere.
     */
    private static final int REQUEST_ACTIVATE = 502;
    private static final int REQUEST_ADD_BY_NDP = 504;
    private static final int REQUEST_CODE_CHECK_PWD = 3001;

    /**
     * ui
     */
    private View statusBarView;
    /**
     * These fragment fields are reassigned each time their page is shown, so onActivityResult
     * calls reach the latest instance.
     */
    private DeviceAddByAutomaticallyDiscoverFragment automaticDiscoverFragment;//自动发现并添加设备的Fragment

    private DeviceAddByDeviceDetailInputFragment deviceDetailInputFragment;//用户输入设备信息的Fragment
    private DeviceAddAutoDiscoverErrorFragment autoDiscoverErrorFragment;
    /**
     * Called without a null check in onPortAndPasswordSet and on an Auto-mode retry, so
     * setResultCallback must be called before either happens.
     */
    private ResultCallback resultCallback;

    /**
     * Starts at 80 and changes through setPort or onPortAndPasswordSet; the retry dialog passes
     * the current value.
     */
    private int port = 80;

    public int getPort() {
        return port;
    }

    /**
     * 自动发现并添加设备时的结果回调
     */
    public interface ResultCallback {
        void onResult(int port, String password);
    }

    public boolean isInitialized;

    /**
     * 当前正显示的Fragment是第几个
     */
    private int currentPage;

    /**
     * 传给DeviceAddByDeviceDetailInputFragment的回调
     */
    private DeviceAddByDeviceDetailInputFragment.DeviceInputParams detailInputListener;

    /**
     * 退出时是否返回结果
     */
    private boolean hasResult;

    /**
     * 当前添加设备的类型
     */
    private int deviceType;

    public View getStatusBarView() {
        return statusBarView;
    }

    protected void readIntentExtras() {
        // Missing extras default to list type 1 and device type -1; -1 is not 5, so such a launch
        // opens the discovery list.
        listType = getIntent().getIntExtra("extra_list_type", 1);
        deviceType = getIntent().getIntExtra("device_type", -1);
        // The discovery page sets this to 2 at once, while the error page leaves it at 0.
        currentPage = 0;
        hasResult = false;
    }

    protected void initTitleBar() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_entrance_titlebar));
        getTitleBar().setRightButtonVisibility(View.INVISIBLE);
        statusBarView = findViewById(R.id.device_add_status_bar);
        // Resizes the placeholder view to the system status bar height so content starts below it.
        statusBarView.getLayoutParams().height = DisplayUtils.getStatusBarHeight(this);
        Logger.log(TAG, "status bar height" + DisplayUtils.getStatusBarHeight(this));
    }

    /**
     * Set in each onCreate to the most recently created instance and cleared when that instance
     * is destroyed.
     */
    public static DeviceAddEntranceActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_device_add_entrance);
        readIntentExtras();
        initTitleBar();
        if (deviceType == 5) {
            showAutoDiscoverErrorFragment(listType, deviceType);
        } else {
            showAutoDiscoverFragment(listType, deviceType);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so destroying an older instance does not erase a
        // newer one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 显示DeviceAddByDeviceDetailInputFragment用户输入设备信息的页面
     */
    public void showDetailInputFragment(int type, int deviceType) {
        // Page 1 makes back pop the stack and sends a 512 result to the detail fragment.
        currentPage = 1;
        // Passes whatever listener setDetailInputListener stored last, or null if it was never
        // called.
        deviceDetailInputFragment = DeviceAddByDeviceDetailInputFragment.newInstance(type, detailInputListener, deviceType);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.device_add_entrance_framelayout, deviceDetailInputFragment);
        // Stacked so popBackStack in onBackPressed returns to the page underneath.
        ft.addToBackStack((String) null);
        ft.commit();
    }

    public void showAutoDiscoverErrorFragment(int type, int deviceType) {
        // Reuses a fragment already registered under the tag instead of creating a second one;
        // currentPage is left unchanged.
        autoDiscoverErrorFragment = (DeviceAddAutoDiscoverErrorFragment) getSupportFragmentManager().findFragmentByTag(DeviceAddAutoDiscoverErrorFragment.TAG);
        if (autoDiscoverErrorFragment == null) {
            autoDiscoverErrorFragment = DeviceAddAutoDiscoverErrorFragment.newInstance(type, deviceType);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.device_add_entrance_framelayout, autoDiscoverErrorFragment, DeviceAddAutoDiscoverErrorFragment.TAG);
        ft.addToBackStack(DeviceAddAutoDiscoverErrorFragment.TAG);
        ft.commit();
    }

    /**
     * 显示DeviceAddByAutomaticallyDiscoverFragment自动发现列表的页面，
     */
    public void showAutoDiscoverFragment(int type, int deviceType) {
        // Not added to the back stack, so discovery is the root page and back from it finishes the
        // activity.
        currentPage = 2;
        automaticDiscoverFragment = (DeviceAddByAutomaticallyDiscoverFragment) getSupportFragmentManager().findFragmentByTag(DeviceAddByAutomaticallyDiscoverFragment.TAG);
        if (automaticDiscoverFragment == null) {
            automaticDiscoverFragment = DeviceAddByAutomaticallyDiscoverFragment.newInstance(type, deviceType);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.device_add_entrance_framelayout, automaticDiscoverFragment, DeviceAddByAutomaticallyDiscoverFragment.TAG);
        ft.commit();
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An activation result of 1 only marks a pending result while the discovery page is
        // current.
        if (requestCode == REQUEST_ACTIVATE) {
            if (resultCode == 1 && currentPage == 2) {
                hasResult = true;
            }
        } else if (requestCode == 512) {
            // The current page decides who sends the server config; with currentPage 0 or 6
            // nothing happens and no loading is shown.
            if (resultCode == 1) {
                if (currentPage == 1) {
                    showLoading2("");
                    deviceDetailInputFragment.sendServerConfig();
                } else if (currentPage == 2) {
                    showLoading2("");
                    automaticDiscoverFragment.prepareSendServerConfig();
                }
            }
        } else if (requestCode == REQUEST_ADD_BY_NDP) {
            if (resultCode == 1) {
                showAutoDiscoverFragment(listType, deviceType);
            }
        } else if (requestCode == REQUEST_CODE_CHECK_PWD) {
            if (resultCode == 1) {
                // Shows a failure dialog where button 2 is retry and button 1 is cancel; both
                // dismiss it.
                TipsDialog.newInstance(getString(R.string.device_add_failure),
                        getString(R.string.activate_pwd_add_device_fail_tip),
                        false, false)
                        .setButtonText(2, getString(R.string.common_retry))
                        .setButtonText(1, getString(R.string.common_cancel))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int selectButton, TipsDialog dialog) {
                                dialog.dismiss();
                                if (selectButton == 2) { //点击重试按钮，重新添加
                                    // Without result data a retry does nothing beyond closing the
                                    // dialog.
                                    if (data != null) {
                                        DeviceAddMode mode = (DeviceAddMode) data.getSerializableExtra("extra_activate_enter_type");
                                        String pwd = data.getStringExtra("extra_device_add_set_pwd");

                                        // Auto mode retries through resultCallback; any other
                                        // mode, including a missing extra, goes to the detail
                                        // fragment, which must already exist.
                                        if (mode == DeviceAddMode.Auto) {
                                            resultCallback.onResult(port, pwd);
                                        } else {
                                            deviceDetailInputFragment.addDeviceWithCredentials(port, pwd);
                                        }
                                    }
                                }
                            }
                        })
                        .show(getSupportFragmentManager(), TAG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                // The back icon reports result 1 only if a result was recorded before leaving.
                if (hasResult) {
                    setResult(1);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pages 1 and 6 pop the stack; popping does not change currentPage, so it still reads 1
        // until setCurrentPage is called.
        if (currentPage == 6 || currentPage == 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (hasResult) {
                setResult(1);
            }
            finish();
        }
    }

    /**
     * 设置DeviceAddByDeviceDetailInputFragment的回调
     */
    public void setDetailInputListener(DeviceAddByDeviceDetailInputFragment.DeviceInputParams listener) {
        detailInputListener = listener;
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void onPortAndPasswordSet(int port, String password) {
        // The callback gets the new port before this activity stores it.
        super.onPortAndPasswordSet(port, password);
        resultCallback.onResult(port, password);
        this.port = port;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void onPasswordInput(String password) {

    }

    public static void start(Activity activity, int addType, int deviceType) {
        Intent intent = new Intent(activity, DeviceAddEntranceActivity.class);
        intent.putExtra("extra_list_type", addType);
        intent.putExtra("device_type", deviceType);
        // The caller receives this activity's result under request code 501.
        activity.startActivityForResult(intent, 501);
    }

    public static void startClearTop(Activity activity) {
        Intent intent = new Intent(activity, DeviceAddEntranceActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance in the task to the front and
        // removes activities above it; a newly created instance gets no extras, so
        // readIntentExtras falls back to its defaults.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
