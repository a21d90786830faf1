/*
 * Shows the region tree of one project for choosing a region, in one of two modes chosen at
 * launch. In normal mode, tapping a region returns it at once. In modify mode, the title bar gets
 * Cancel and Confirm, the app bar is hidden, and the choice is returned only on Confirm. Both
 * modes return result 1 with the region id and original name under request code 502, and back
 * returns 50201. DeviceListTreeViewModel loads the tree, and an observer set in initArguments
 * refreshes the view whenever a region tree is published.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.TPRegionTree;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListTreeViewModel;

import java.util.List;

public class SelectRegionActivity extends BaseSelectTreeActivity<VMSRegion> {

    /**
     * 修改设备所属区域
     */
    protected Boolean modifyRegion;

    /**
     * Passed unboxed to loadRegionTree on every load.
     */
    protected Boolean showPermissionRegion;

    private DeviceListTreeViewModel viewModel;

    /**
     * Without a project id, onCreate starts no load.
     */
    private String projectId;

    private RegionTreeAdapter<VMSRegion> adapter;

    public static void start(Activity activity, String projectId, String currentId, boolean modifyRegion, boolean showPermissionRegion) {
        Intent intent = new Intent(activity, SelectRegionActivity.class);
        // Empty ids are left out of the intent, so the activity reads them as null.
        if (!TextUtils.isEmpty(projectId)) {
            intent.putExtra("extra_project_id", projectId);
        }
        if (!TextUtils.isEmpty(currentId)) {
            intent.putExtra("extra_region_id", currentId);
        }
        intent.putExtra("extra_select_modify_region", modifyRegion);
        intent.putExtra("extra_show_permission_region", showPermissionRegion);
        activity.startActivityForResult(intent, 502);
    }

    private void initArguments() {
        Intent intent = getIntent();
        projectId = intent.getStringExtra("extra_project_id");
        selectedId = intent.getStringExtra("extra_region_id");
        // Boxed from primitive extras, so both flags are non-null from here on. initTitleBar and
        // createAdapter unbox modifyRegion, so they must run after this method.
        modifyRegion = intent.getBooleanExtra("extra_select_modify_region", false);
        showPermissionRegion = intent.getBooleanExtra("extra_show_permission_region", false);
        selectedType = 2;
        viewModel = createViewModelProvider().get(DeviceListTreeViewModel.class);
        viewModel.getRegionTreeLiveData().observe(this, new Observer<TPRegionTree>() {
            @Override
            public void onChanged(TPRegionTree tpRegionTree) {
                refreshTree();
            }
        });
    }

    private void showLoadFailed() {
        getTitleBar().getRightText().setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.load_region_failed);
    }

    private void initTitleBar() {
        if (modifyRegion) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                    refreshLayout.getLayoutParams();
            // Clears the behaviour CoordinatorLayout used to place the list in relation to the app
            // bar, which is hidden next.
            layoutParams.setBehavior(null);
            refreshLayout.setLayoutParams(layoutParams);
            appBarLayout.setVisibility(View.GONE);
            TitleBar titleBar = getTitleBar();
            titleBar.setDividerVisibility(View.VISIBLE);
            titleBar.getLeftIv().setVisibility(View.GONE);
            titleBar.getLeftTv().setVisibility(View.VISIBLE);
            titleBar.setLeftText(getString(R.string.common_cancel), ContextCompat.getColor(this, R.color.black_80),
                    v -> onBackPressed());
            titleBar.setTitle(getString(R.string.region_modify_device_region));
            titleBar.getRightText().setVisibility(View.VISIBLE);
            titleBar.setRightText(getString(R.string.common_sure),
                    v -> {
                        returnSelectedRegion();
                    });
            // Confirm starts disabled when no region is preselected or the preselected id is "0"
            // or "1"; selecting any node enables it.
            if (TextUtils.isEmpty(selectedId) || "0".equals(selectedId) || "1".equals(selectedId)) {
                titleBar.getRightText().setEnabled(false);
            }
        }
    }

    private void returnSelectedRegion() {
        // Uses the adapter's current node, not the tapped one; with no current node, nothing is
        // returned and the screen stays open.
        VMSRegion node = adapter.getCurrentNode();
        if (node != null) {
            // The view model's current region is updated before the result is sent back.
            viewModel.setCurrentRegion(node);
            Intent intent = new Intent();
            intent.putExtra("extra_region_id", node.getID());
            intent.putExtra("extra_region_name", node.getOriginName());
            setResult(1, intent);
            finish();
        }
    }

    private void loadRegions(boolean topologyNeedled) {
        viewModel.loadRegionTree(projectId, topologyNeedled, showPermissionRegion.booleanValue()).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsAppEvent) {
                refreshLayout.setRefreshing(false);
                // Every outcome ends pull-to-refresh; only a failure changes the view, replacing
                // the tree with the reload hint.
                if (!vmsAppEvent.isSuccess()) {
                    showLoadFailed();
                }
            }
        });
        // With topologyNeedled true, the current view stays during the request; with false, the
        // loading hint covers it.
        if (!topologyNeedled) {
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        getTitleBar().getRightText().setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.common_loading);
    }

    @Override
    public TPTree<VMSRegion> getOrCreateLoadingDialog() {
        // Returns whatever region tree the view model currently holds, raw-cast to the generic
        // tree type.
        return (TPTree) viewModel.getRegionTreeLiveData().getValue();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(R.string.select_region);
        getTitleBar().setLeftIconClickListener(this).setDividerVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(PushMsgBean msgBean) {
        return started && attached;
    }

    @Override
    public void onNodeSelected(VMSRegion region) {
        super.onNodeSelected(region);
        // In normal mode the tap returns the region immediately; in modify mode it only enables
        // Confirm, which then calls returnSelectedRegion.
        if (!modifyRegion) {
            returnSelectedRegion();
        }
        getTitleBar().setRightTextEnable(true);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with result 50201, in both modes.
        this.setResult(50201);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.title_bar_left_back_iv) {
            onBackPressed();
        } else if (viewId == R.id.select_tree_reload_iv) {
            loadRegions(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        initTitleBar();
        if (!TextUtils.isEmpty(projectId)) {
            loadRegions(true);
        }
    }

    @Override
    public void onRefresh() {
        loadRegions(false);
    }

    @Override
    public RegionTreeAdapter<VMSRegion> createAdapter(TPTree<VMSRegion> root) {
        // In modify mode, rows show getRealName in the name text after the base binding runs.
        if (modifyRegion) {
            adapter = new RegionTreeAdapter<VMSRegion>(this, root, this) {
                @Override
                public void bindViewHolder(VMSRegion node, RegionTreeAdapter.TreeNodeViewHolder holder, int position, List<Object> payloads) {
                    super.bindViewHolder(node, holder, position, payloads);
                    holder.nameText.setText(node.getRealName());
                }
            };
        } else {
            adapter = new RegionTreeAdapter<>(this, root, this);
        }
        return adapter;
    }
}
