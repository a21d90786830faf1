/*
 * Lets the user pick a project from a tree and returns its ID to the caller. A caller starts it
 * through one of the two static launchers, passing the current project ID. onCreate reads that ID,
 * wires the views and asks the device context for the project list, keeping the returned request
 * ID. The answer arrives as an app event matched by that ID: a failure shows the reload hint, and
 * a success builds the tree adapter with the passed ID preselected. Picking a node sets an OK
 * result carrying the new ID and finishes, while back sets a cancelled result.
 */
package com.jaltatia.vms.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.TPProjectTree;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProject;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.devicelist.RegionTreeAdapter;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.Logger;

import java.util.List;

public class MessageChangeProjectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Intent key written by both launchers and read by readExtras, so all of them must use this
     * same key.
     */
    private static final String EXTRA_PROJECT_ID = "extra_project_id";

    private String extraProjectId;
    /**
     * Starts as the passed-in ID so showProjectTree can preselect it, then is replaced by the
     * picked node's ID just before the result is returned.
     */
    private String selectedProjectId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView projectRecyclerView;
    private RegionTreeAdapter<VMSProject> projectAdapter;
    private RelativeLayout hintView;
    private RoundProgressBar loadingProgressBar;
    private ImageView reloadImageView;
    private TextView hintTextView;

    /**
     * ID of the latest project-list request. Events whose id differs are ignored, so a reload or
     * pull-to-refresh supersedes earlier requests, and a negative value means the request could
     * not be issued.
     */
    private int requestId;
    /**
     * Rebuilt from the device context's root project list each time a successful event arrives,
     * and null until then.
     */
    private TPProjectTree projectTree;


    /**
     * A tap on a node ends the screen with that project, while node state changes are only logged.
     */
    private RegionTreeAdapter.TreeNodeListener<VMSProject> treeNodeListener =
        new RegionTreeAdapter.TreeNodeListener<VMSProject>() {
            @Override
            public void onNodeSelected(VMSProject project) {
                finishWithProject(project);
            }

            @Override
            public void onNodeStateChanged(VMSProject project, int preState, int curState) {
                Logger.debug(MessageChangeProjectActivity.class.getSimpleName(), "project: " + project.getName() + " state changed, pre state:" + preState + ", cur state: " + curState);
            }
        };

    /**
     * Hides the title bar's extra view and right-side controls, routes the back icon and reload
     * icon to onClick, and binds the hint, progress and tree views. It must run before
     * loadProjects, because the show methods that loadProjects triggers touch these views.
     */
    private void getOrCreateLoadingDialog() {
        getTitleBar().setExtraViewVisibility(View.GONE);
        getTitleBar().getRightText().setVisibility(View.GONE);
        getTitleBar().getRightImage().setVisibility(View.GONE);
        getTitleBar().getLeftIv().setOnClickListener(this);

        hintView = findViewById(R.id.select_tree_hint_view);
        loadingProgressBar = findViewById(R.id.select_tree_loading_round_progress_bar);
        hintTextView = findViewById(R.id.select_tree_hint_tv);
        reloadImageView = findViewById(R.id.select_tree_reload_iv);
        reloadImageView.setOnClickListener(this);

        refreshLayout = findViewById(R.id.select_tree_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        projectRecyclerView = findViewById(R.id.select_tree_view);
        projectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * A negative request ID goes straight to the failure hint because no event will answer it.
     * Otherwise the loading hint stays until the matching event reaches appEventHandler.
     */
    private void loadProjects() {
        requestId = appContext.getDevContext().reqLoadProjectList();
        if (requestId < 0) {
            showLoadFailed();
        } else {
            showLoadingDialog();
        }
    }

    /**
     * The failure and loading states share one hint panel. Both hide the list and disable the
     * right title text, and they differ only in showing the reload icon or the spinner and in the
     * hint text.
     */
    private void showLoadFailed() {
        getTitleBar().getRightText().setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadImageView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.load_project_failed);
    }

    private void showProjectTree() {
        // Root projects are expanded before the adapter is built so their first level of children
        // shows at once, and a null root list skips this step.
        if (projectTree.getRootNodes() != null) {
            for (VMSProject project : projectTree.getRootNodes()) {
                project.setExpand(true);
            }
        }
        // Each row's sub icon is forced visible and given the project selection selector drawable,
        // on top of the base binding.
        projectAdapter = new RegionTreeAdapter<VMSProject>(this, projectTree, treeNodeListener) {
            @Override
            public void bindViewHolder(VMSProject object, RegionTreeAdapter.TreeNodeViewHolder holder, int position, List<Object> payloads) {
                super.bindViewHolder(object, holder, position, payloads);
                holder.subIcon.setVisibility(View.VISIBLE);
                holder.subIcon.setImageResource(R.drawable.selector_select_project_btn);
            }
        };
        // Preselects the node whose ID was passed in, and the right title text is enabled only
        // when such a node is found. If the ID is empty or absent from the tree, nothing is
        // selected.
        if (projectAdapter.selectNode(selectedProjectId, 1)) {
            getTitleBar().getRightText().setEnabled(true);
        }
        projectRecyclerView.setAdapter(projectAdapter);
        refreshLayout.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    private void showLoadingDialog() {
        getTitleBar().getRightText().setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadImageView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.common_loading);
    }

    @Override
    public void onBackPressed() {
        // Back sets a cancelled result with no data, so the caller keeps its current project.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.view_left_out);
    }

    @Override
    public boolean handleMessage(PushMsgBean msgBean) {
        // Push messages count as handled only while the activity is both started and attached.
        return started && attached;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. After that, the back icon acts like the system
        // back and the reload icon issues a new request.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv: {
                onBackPressed();
                break;
            }
            case R.id.select_tree_reload_iv: {
                loadProjects();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_tree);

        // readExtras also registers appEventHandler, so registration happens before loadProjects
        // issues the request whose answer it must catch. onDestroy unregisters it.
        readExtras(savedInstanceState);
        getOrCreateLoadingDialog();

        projectTree = null;
        loadProjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh issues a fresh request, and the spinner is stopped when the matching
        // event arrives.
        loadProjects();
    }

    private void readExtras(Bundle savedInstanceState) {
        extraProjectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        selectedProjectId = extraProjectId;
        appContext.registerEventListener(appEventHandler);
    }

    /**
     * A null project is ignored and the screen stays open. Otherwise the result must be set before
     * finish so the caller receives it, and the debug lines log the picked ID next to the current
     * one from VmsUtils.
     */
    private void finishWithProject(VMSProject selectedProject) {
        if (selectedProject == null) {
            return;
        }
        selectedProjectId = selectedProject.getID();
        Intent data = new Intent();
        data.putExtra("message_fragment_selected_project_id", selectedProjectId);
        setResult(Activity.RESULT_OK, data);

        Logger.debug("MessageChangeProjectActivity", "mCurrSelectedID: " + selectedProjectId);
        Logger.debug("MessageChangeProjectActivity", "getProjectID: " + VmsUtils.getCurrentProjectId());

        finish();
        overridePendingTransition(0, R.anim.view_left_out);
    }

    /**
     * Both launchers use request code 520, so the caller's result handler must check that code. An
     * empty project ID is logged as an error but the screen still opens, and then nothing is
     * preselected.
     */
    public static void startFromFragment(Fragment fragment, final String projectId) {
        Intent i = new Intent(fragment.getActivity(), MessageChangeProjectActivity.class);
        if (TextUtils.isEmpty(projectId)) {
            Logger.error("MessageChangeProjectActivity", " toStartActivityForResult() empty selectedProjectID !");
        }
        i.putExtra(EXTRA_PROJECT_ID, projectId);
        fragment.startActivityForResult(i, 520);
        fragment.getActivity().overridePendingTransition(R.anim.view_left_in, R.anim.no_animation);
    }

    /**
     * Works like startFromFragment, but the result goes back to the given activity instead of a
     * fragment.
     */
    public static void startFromActivity(Activity activity, final String projectId) {
        Intent i = new Intent(activity, MessageChangeProjectActivity.class);
        if (TextUtils.isEmpty(projectId)) {
            Logger.error("MessageChangeProjectActivity", " toStartActivityForResult() empty selectedProjectID !");
        }
        i.putExtra(EXTRA_PROJECT_ID, projectId);
        activity.startActivityForResult(i, 520);
        activity.overridePendingTransition(R.anim.view_left_in, R.anim.no_animation);
    }

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.debug(MessageChangeProjectActivity.class.getSimpleName(), event.toString());
            // Events for other or older requests are ignored. The refresh spinner is cleared for
            // both outcomes, so it never stays on.
            if (event.id == requestId) {
                refreshLayout.setRefreshing(false);
                // A nonzero param0 marks failure, and param1 then carries an error code that
                // appContext turns into the toast text.
                if (event.param0 != 0) {
                    showLoadFailed();
                    showTipsToast(appContext.getErrorMessage(event.param1));
                    return;
                }
                // On success, only a param1 of 16 builds the tree. Any other value leaves the
                // current view unchanged, including the loading hint.
                switch (event.param1) {
                    case 16:
                        // start the alert message context once the project list is loaded
                        Logger.debug("MessageChangeProjectActivity", "getAlertMessageContext().start() iRet = " + getAlertMessageContext().start());
                        projectTree = new TPProjectTree(appContext.getDevContext().getRootProjectList());
                        showProjectTree();
                        break;
                }
            }
        }
    };
}
