/*
 * Shows the project tree for choosing a project, built on BaseSelectTreeActivity with
 * DeviceListTreeViewModel as its data source. loadProjects starts the request and reacts to its
 * outcome. A separate LiveData observer, set up in initArguments, refreshes the tree whenever a
 * new project tree is published. A chosen project is either returned to the caller under request
 * code 501 with result 1, or opened in the main screen's message tab; leaving by back returns
 * 50101. initArguments must run first in onCreate, because it creates the view model and reads the
 * launch flags.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.TPProjectTree;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProject;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListTreeViewModel;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.foundation.Logger;

import java.util.List;

public class SelectProjectActivity extends BaseSelectTreeActivity<VMSProject> {

    private static final String TAG = SelectProjectActivity.class.getSimpleName();

    /**
     * When true, the choice goes back as an activity result instead of opening the main screen.
     */
    private boolean forResult;
    /**
     * Controls the slide transitions on opening and closing; defaults to true when the extra is
     * absent.
     */
    private boolean showAnimation;

    private DeviceListTreeViewModel viewModel;

    private RegionTreeAdapter<VMSProject> adapter;

    /**
     * Fragment variant: the slide animation is on and the result is delivered to the fragment.
     */
    public static void start4(Fragment fragment, String currentId) {
        Intent intent = new Intent(fragment.getActivity(), SelectProjectActivity.class);
        if (!TextUtils.isEmpty(currentId)) {
            intent.putExtra("extra_project_id", currentId);
        }
        intent.putExtra("is_for_result", true);
        intent.putExtra("is_show_animation", true);
        fragment.startActivityForResult(intent, 501);
    }

    /**
     * Activity variant: same extras and request code 501, but without the slide animation.
     */
    public static void start5(Activity activity, String currentId) {
        Intent intent = new Intent(activity, SelectProjectActivity.class);
        if (!TextUtils.isEmpty(currentId)) {
            intent.putExtra("extra_project_id", currentId);
        }
        intent.putExtra("is_for_result", true);
        intent.putExtra("is_show_animation", false);
        activity.startActivityForResult(intent, 501);
    }


    private void showLoadFailed() {
        // Disables the right title text and replaces the tree with the hint area, showing the
        // reload icon and the failure text. Tapping the reload icon calls loadProjects(false)
        // through onClick.
        getTitleBar().getRightText().setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.load_project_failed);
    }

    private void onProjectTreeLoaded() {
        refreshTree();
    }

    private void loadProjects(boolean topologyNeedled) {
        viewModel.loadProjectTree(topologyNeedled).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsAppEvent) {
                // Any outcome ends pull-to-refresh. Only a successful load starts the alert
                // message context, and its return code is only logged.
                refreshLayout.setRefreshing(false);
                if (vmsAppEvent.isSuccess()) {
                    int result = getAlertMessageContext().start();
                    Logger.debug(TAG, "SelectProjectActivity:: getAlertMessageContext().start() iRet = " + result);
                } else {
                    showLoadFailed();
                }
            }
        });
        // With topologyNeedled true, the current tree stays visible during the request; with
        // false, the loading hint replaces it.
        if (!topologyNeedled) {
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        // Same layout as the failure state, except that the progress bar is shown instead of the
        // reload icon.
        getTitleBar().getRightText().setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.common_loading);
    }

    @Override
    public TPTree<VMSProject> getOrCreateLoadingDialog() {
        // Returns whatever project tree the view model currently holds; the raw cast adapts
        // TPProjectTree to the generic tree type.
        return (TPTree) viewModel.getProjectTreeLiveData().getValue();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(R.string.select_project);
        getTitleBar().setLeftIconClickListener(this).setDividerVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with result 50101, whether or not the screen was opened for a
        // result.
        this.setResult(50101);
        finish();
        if (showAnimation) {
            overridePendingTransition(0, R.anim.view_left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments(savedInstanceState);
        if (showAnimation) {
            overridePendingTransition(R.anim.view_left_in, R.anim.no_animation);
        }
        // With no preselected project, the loading hint is shown while the tree loads. With one,
        // the request runs with topologyNeedled true and does not cover the screen.
        if (TextUtils.isEmpty(selectedId)) {
            loadProjects(false);
        } else {
            loadProjects(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        loadProjects(false);
    }

    @Override
    public boolean handleMessage(PushMsgBean msgBean) {
        // Returns true only while both started and attached are set.
        return started && attached;
    }

    @Override
    public void onNodeSelected(VMSProject project) {
        super.onNodeSelected(project);
        // The project is taken from the adapter's current node rather than the parameter; if the
        // adapter has none, nothing happens and the screen stays open.
        VMSProject currentProject = adapter.getCurrentNode();
        if (currentProject != null) {
            if (forResult) {
                Intent data = new Intent();
                data.putExtra("extra_project_id", currentProject.getID());
                data.putExtra("extra_project_name", currentProject.getName());
                setResult(1, data);
            } else {
                // When not opened for a result, the main screen opens on its message tab for this
                // project before this screen finishes.
                MainActivity.startMessageTab(this, currentProject.getID());
            }
            finish();
            if (showAnimation) {
                overridePendingTransition(0, R.anim.view_left_out);
            }
        }
    }

    @Override
    public void onNodeStateChanged(VMSProject node, int oldState, int newState) {
        Logger.debug(TAG, "project: " + node.getName() + " state changed, pre state:" + oldState + ", cur state: " + newState);
    }

    @Override
    public RegionTreeAdapter<VMSProject> createAdapter(TPTree<VMSProject> root) {
        adapter = new RegionTreeAdapter<VMSProject>(this, root, this) {
            @Override
            public void bindViewHolder(VMSProject project, RegionTreeAdapter.TreeNodeViewHolder holder, int position, List<Object> payloads) {
                super.bindViewHolder(project, holder, position, payloads);
                // Every row shows the selection button icon from the selector drawable.
                holder.subIcon.setVisibility(View.VISIBLE);
                holder.subIcon.setImageResource(R.drawable.selector_select_project_btn);
            }
        };
        return adapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.title_bar_left_back_iv) {
            onBackPressed();
        } else if (viewId == R.id.select_tree_reload_iv) {
            loadProjects(false);
        }
    }

    private void initArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        selectedId = intent.getStringExtra("extra_project_id");
        forResult = intent.getBooleanExtra("is_for_result", false);
        showAnimation = intent.getBooleanExtra("is_show_animation", true);
        // Set to 1 here; SelectRegionActivity sets 2 for its tree.
        selectedType = 1;
        viewModel = createViewModelProvider().get(DeviceListTreeViewModel.class);
        // Each newly published project tree triggers refreshTree through onProjectTreeLoaded.
        viewModel.getProjectTreeLiveData().observe(this, new Observer<TPProjectTree>() {
            @Override
            public void onChanged(TPProjectTree tpProjectTree) {
                onProjectTreeLoaded();
            }
        });
    }
}
