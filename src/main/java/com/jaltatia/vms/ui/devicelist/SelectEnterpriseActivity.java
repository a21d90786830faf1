/*
 * Lists the user's enterprises for selection. EnterpriseViewModel publishes a list that fills the
 * adapter, and the search box filters it on every edit. A click switches the current enterprise,
 * reloads account info, and then opens either the main screen or the project selection screen. The
 * cancelable flag decides both how back presses behave and where a selection leads.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.devicelist.viewmodel.EnterpriseViewModel;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.util.VmsUtils;

import java.util.List;

public class SelectEnterpriseActivity extends BaseActivity implements EnterpriseAdapter.EnterpriseClickListener {

    private EnterpriseViewModel viewModel;

    private RecyclerView recyclerView;
    private EnterpriseAdapter adapter;
    private TPCommonEditTextCombine searchEdit;

    private String currentId;
    /**
     * When false, no back icon is shown, and back presses follow the double-press exit rule
     * instead of closing the screen.
     */
    private boolean cancelable;
    private boolean needLoad;

    /**
     * Time of the last back press that showed the exit hint, in System.nanoTime units.
     */
    private long lastBackTime = 0L;


    /**
     * @param cancelable 顶部是否显示取消按钮
     */
    public static void start(Activity activity, String currentId, boolean cancelable) {
        // Callers of this overload never get the blocking load with a loading view.
        start(activity, currentId, cancelable, false);
    }

    public static void start(Activity activity, String currentId, boolean cancelable, boolean needLoad) {
        Intent intent = new Intent(activity, SelectEnterpriseActivity.class);
        intent.putExtra("extra_current_id", currentId);
        intent.putExtra("extra_cancel_able", cancelable);
        intent.putExtra("extra_need_load", needLoad);
        activity.startActivity(intent);
    }

    private void initData() {
        currentId = getIntent().getStringExtra("extra_current_id");
        // Missing extras default to a cancelable screen with no blocking load.
        cancelable = getIntent().getBooleanExtra("extra_cancel_able", true);
        needLoad = getIntent().getBooleanExtra("extra_need_load", false);

        // Created with no data; the LiveData observer below fills it once the view model publishes
        // a list.
        adapter = new EnterpriseAdapter(this, null, this);

        viewModel = createViewModelProvider().get(EnterpriseViewModel.class);
        viewModel.getEnterpriseLive().observe(this, new Observer<List<VMSEnterprise>>() {
            @Override
            public void onChanged(List<VMSEnterprise> vmsEnterpriseList) {
                adapter.setEnterprises(vmsEnterpriseList);
            }
        });
        // With needLoad, the request is observed and a loading view covers the screen until its
        // first event arrives, whatever the outcome. Otherwise the request is started with true
        // and its result is not awaited here.
        if (needLoad) {
            viewModel.requestEnterpriseList(false).observe(this, new Observer<VMSAppEvent>() {
                @Override
                public void onChanged(VMSAppEvent event) {
                    dismissLoading3();
                }
            });
            showLoading2(getString(R.string.common_loading));
        } else {
            viewModel.requestEnterpriseList(true);
        }
        titleBar.setDividerVisibility(View.GONE);
    }

    private void initView() {
        if (cancelable) {
            titleBar.getLeftIv().setVisibility(View.VISIBLE);
            titleBar.getLeftIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            titleBar.getLeftIv().setVisibility(View.GONE);
        }
        searchEdit = findViewById(R.id.select_enterprise_search_et);
        searchEdit.setLeftHintIcons(R.drawable.search_min, R.drawable.search_min_act, 0, 0);
        searchEdit.getClearEditText().setHint(R.string.common_search);
        searchEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The filtered result reaches the list through the enterprise LiveData observer,
                // not directly.
                viewModel.filterEnterprises(s.toString());
            }
        });

        recyclerView = findViewById(R.id.select_enterprise_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            super.onBackPressed();
        } else {
            long currentTime = System.nanoTime();
            // 3_000_000_000 ns is 3 seconds. A second press 2.5 s after the first exits the app,
            // while one after 3.5 s shows the hint again and restarts the window.
            if (currentTime - lastBackTime > 3_000_000_000L) {
                // 如果距离上次点击返回键超过3秒，则提示退出应用
                lastBackTime = currentTime;
                showTipsToast(getResources().getString(R.string.main_exit_app_tip));
            } else {
                // 如果距离上次点击返回键在3秒内，则退出应用
                VmsUtils.exitApp(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_enterprise);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEnterpriseClick(VMSEnterprise enterprise) {
        // Picking the current enterprise on a cancelable screen just closes it, without sending
        // any request.
        if (enterprise.getEnterpriseId().equals(currentId) && cancelable) {
            onBackPressed();
            return;
        }
        viewModel.setCurrentEnterprise(enterprise.getEnterpriseId());
        // The alert message context is stopped before the account info for the new enterprise is
        // requested.
        appContext.getAlertMessageContext().stop();
        showLoading2("");
        viewModel.requestAccountInfo(this).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent event) {
                dismissLoading3();
                // Navigation happens on any event, successful or not, because isSuccess is not
                // checked.
                if (cancelable) {
                    MainActivity.startWithProject(SelectEnterpriseActivity.this, "", true);
                } else {
                    DeviceListSelectProjectActivity.Launcher.launch(SelectEnterpriseActivity.this, "", true);
                }
            }
        });
    }
}
