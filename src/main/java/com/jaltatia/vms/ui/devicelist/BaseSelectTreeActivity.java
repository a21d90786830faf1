/*
 * Base activity that shows a selectable tree of nodes as a list inside a swipe-to-refresh layout,
 * with a hint area for the loading and reload state. onCreate sets the layout and binds the views
 * through initViews. Subclasses supply the tree through getOrCreateLoadingDialog and the adapter
 * through createAdapter. initAdapter and refreshTree build an adapter from that tree, apply the
 * remembered selection (selectedId, selectedType) and attach it to the list. showTree and
 * refreshTree mark every root and its direct children expanded, then hide the hint view and show
 * the list.
 */
package com.jaltatia.vms.ui.devicelist;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.TPTreeNode;
import com.jaltatia.vms.common.BaseActivity;

import java.util.ArrayList;

/**
 * NODE is the node type shared by the tree, the adapter built from it and the selection callbacks.
 */
public abstract class BaseSelectTreeActivity<NODE extends TPTreeNode> extends BaseActivity implements
    SwipeRefreshLayout.OnRefreshListener,
    RegionTreeAdapter.TreeNodeListener<NODE> {

    protected AppBarLayout appBarLayout;
    protected TextView titleText;
    protected RelativeLayout hintView;
    protected RoundProgressBar loadingProgressBar;
    protected TextView hintText;
    protected ImageView reloadImage;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    /**
     * selectedId and selectedType survive adapter rebuilds: onNodeSelected writes them, and each
     * new adapter gets them through selectNode.
     */
    protected String selectedId;
    protected int selectedType;

    /**
     * initAdapter, showTree and refreshTree each call this again, not a cached copy; expansion set
     * by showTree reaches the list only through the tree returned here.
     */
    public abstract TPTree<NODE> getOrCreateLoadingDialog();
    public abstract RegionTreeAdapter<NODE> createAdapter(TPTree<NODE> tree);

    /**
     * recyclerView is assigned in initViews, so initViews must run first or setAdapter is called
     * on null.
     */
    protected void initAdapter() {
        RegionTreeAdapter<NODE> adapter = createAdapter(getOrCreateLoadingDialog());
        adapter.selectNode(selectedId, selectedType);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passing this to setOnClickListener compiles only because the activity, through BaseActivity
     * or above, is a View.OnClickListener, so reload taps go to that click handler.
     */
    protected void initViews() {
        appBarLayout = findViewById(R.id.select_tree_appbar);

        titleText = findViewById(R.id.select_tree_title);

        hintView = findViewById(R.id.select_tree_hint_view);
        loadingProgressBar = findViewById(R.id.select_tree_loading_round_progress_bar);
        hintText = findViewById(R.id.select_tree_hint_tv);
        reloadImage = findViewById(R.id.select_tree_reload_iv);
        reloadImage.setOnClickListener(this);

        refreshLayout = findViewById(R.id.select_tree_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.select_tree_view);
        recyclerView.setLayoutManager((new LinearLayoutManager(this)));
    }

    /**
     * Only two levels are expanded: roots and their direct children, while grandchildren keep
     * their state. Unlike refreshTree, no adapter is built here.
     */
    protected void showTree() {
        TPTree<NODE> tree = getOrCreateLoadingDialog();
        if (tree.getRootNodes() != null) {
            for (NODE rootNode : tree.getRootNodes()) {
                rootNode.setExpand(true);

                if (rootNode.getChildren() != null && rootNode.getChildren().size() > 0) {
                    for (TPTreeNode childNode : (ArrayList<TPTreeNode>) rootNode.getChildren()) {
                        childNode.setExpand(true);
                    }
                }
            }
        }

        refreshLayout.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    protected void refreshTree() {
        TPTree<NODE> tree = getOrCreateLoadingDialog();
        if (tree.getRootNodes() != null) {
            for (NODE rootNode : tree.getRootNodes()) {
                rootNode.setExpand(true);

                if (rootNode.getChildren() != null && rootNode.getChildren().size() > 0) {
                    for (TPTreeNode childNode : (ArrayList<TPTreeNode>) rootNode.getChildren()) {
                        childNode.setExpand(true);
                    }
                }
            }
        }

        // A new adapter is created so that it reads the expansion just set, and the stored
        // selection is applied to it before it is attached.
        RegionTreeAdapter<NODE> adapter = createAdapter(tree);
        adapter.selectNode(selectedId, selectedType);
        recyclerView.setAdapter(adapter);

        refreshLayout.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before initViews, because each findViewById there looks
        // inside it.
        setContentLayout(R.layout.activity_select_tree);
        initViews();
    }

    /**
     * Empty by default; subclasses override it to react to node state changes.
     */
    @Override
    public void onNodeStateChanged(NODE node, int pos, int newState) {
    }

    @Override
    public void onNodeSelected(NODE node) {
        // Only stores the selection; it shows up in the list when initAdapter or refreshTree next
        // builds an adapter.
        selectedId = node.getID();
        selectedType = node.getType();
    }

    /**
     * Empty by default, so a pull-to-refresh does nothing here and the refresh spinner is not
     * stopped unless a subclass overrides this.
     */
    @Override
    public void onRefresh() {
    }
}
