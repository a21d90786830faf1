/*
 * Shows a region tree in a drop-down popup, lets the user pick a region, and keeps the tree in
 * step with asynchronous region and project loads. RegionTreeAdapter draws the rows and calls back
 * here on selection and expansion. Expansion and reload start requests on the device context, and
 * eventHandler matches each result to its request by integer request ID, so registerListener must
 * be called before any load can finish. The owner sets projectId and projectRequestId before the
 * project load completes. Results go out through RegionSelectListener, and the popup closes with
 * its own scale animation rather than the window's.
 */
package com.jaltatia.vms.ui.devicelist;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.TPRegionTree;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.MaxHeightRecyclerView;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.VmsUtils;

import app.device.helper.NbsUtils;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

public class RegionSelectPopup extends PopupWindow implements View.OnClickListener, RegionTreeAdapter.TreeNodeListener<VMSRegion> {
    public static final String TAG = RegionSelectPopup.class.getSimpleName();

    protected VMSAppContext appContext;

    protected TPRegionTree regionTree;

    protected RegionSelectListener selectionListener;

    protected RegionTreeAdapter<VMSRegion> treeAdapter;

    protected MaxHeightRecyclerView treeView;

    protected View validView;

    protected TextView confirmButton;

    protected RelativeLayout hintView;

    protected ImageView reloadIcon;

    protected RoundProgressBar loadingProgressBar;

    protected TextView hintText;

    /**
     * Set while the closing animation runs so that further dismiss calls are ignored; showAt
     * clears it again.
     */
    protected boolean isDismissing;

    protected boolean selectable;

    protected String projectId;

    /**
     * Request ID of the project root load, set by the owner; a matching event rebuilds the tree
     * roots from projectId.
     */
    protected int projectRequestId;

    /**
     * Request ID from the latest reloadCurrentRegion call; a negative value means the request
     * could not be issued.
     */
    protected int regionRequestId;

    /**
     * Region ID for each outstanding expansion request, keyed by request ID; an entry is removed
     * once its result event arrives, whether the load succeeded or failed.
     */
    protected SparseArray<String> pendingRegionNames = new SparseArray<>();

    /**
     * Must be set through setRefreshListener before the reload icon is clicked, because onClick
     * calls it without a null check.
     */
    protected com.scwang.smart.refresh.layout.listener.OnRefreshListener reloadListener;

    protected SmartRefreshLayout refreshLayout;

    /**
     * The content view is inflated without a parent and the window is created focusable;
     * appContext is taken from the application instance and carries the device requests and the
     * event bus used below.
     */
    public RegionSelectPopup(View anchor, int width, int height, TPRegionTree tPRegionTree, RegionSelectListener regionSelectListener) {
        super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.layout_select_region, null), width, height, true);
        appContext = VMSApplication.instance.getAppContext();
        this.regionTree = tPRegionTree;
        this.selectionListener = regionSelectListener;
        initViews();
    }

    protected void initViews() {
        // An empty background together with outside-touchable lets PopupWindow react to touches
        // outside its content, which it answers by calling the overridden dismiss.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        validView = getContentView().findViewById(R.id.select_region_valid_view);
        treeView = getContentView().findViewById(R.id.select_region_tree_view);
        confirmButton = getContentView().findViewById(R.id.select_region_confirm_btn);
        // Two 18dp round rects in two button colours are combined into a state-list background for
        // the confirm button.
        GradientDrawable gradientDrawable = DisplayUtils.createRoundRectDrawable(DisplayUtils.dpToPx(18, getContentView().getContext()), VMSApplication.instance.getResources().getColor(R.color.common_long_btn_normal_prs));
        GradientDrawable gradientDrawable2 = DisplayUtils.createRoundRectDrawable(DisplayUtils.dpToPx(18, getContentView().getContext()), VMSApplication.instance.getResources().getColor(R.color.common_long_btn_normal_normal));
        confirmButton.setBackground(DisplayUtils.createStateListDrawable(gradientDrawable2, gradientDrawable, null, null));
        confirmButton.setOnClickListener(this);
        // Tapping select_empty_view closes the popup through onClick.
        View findViewById = getContentView().findViewById(R.id.select_empty_view);
        findViewById.setOnClickListener(this);

        treeAdapter = createAdapter();
        treeView.setAdapter(treeAdapter);
        treeView.setLayoutManager(new LinearLayoutManager(getContentView().getContext()));
        // Only the last row gets an 8dp bottom offset, leaving space under the final item; all
        // other rows keep the default zero offsets.
        treeView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                if (recyclerView.getChildAdapterPosition(view) == treeAdapter.getItemCount() - 1) {
                    rect.set(0, 0, 0, DisplayUtils.dpToPx(8, recyclerView.getContext()));
                } else {
                    super.getItemOffsets(rect, view, recyclerView, state);
                }
            }
        });

        refreshLayout = getContentView().findViewById(R.id.swipe_layout_refresh_select_region);
        // Pull-to-refresh and load-more start off; setRefreshListener and showTree turn refresh on
        // later, and showLoading turns it off again.
        VmsUtils.setupRefreshLayout(getContentView().getContext(), refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        hintView = getContentView().findViewById(R.id.select_region_tree_hint_view);
        loadingProgressBar = getContentView().findViewById(R.id.select_region_loading_round_progress_bar);
        hintText = getContentView().findViewById(R.id.select_region_tree_hint_tv);
        reloadIcon = getContentView().findViewById(R.id.select_region_tree_reload_iv);
        reloadIcon.setOnClickListener(this);
    }

    protected RegionTreeAdapter<VMSRegion> createAdapter() {
        return new RegionTreeAdapter<VMSRegion>(getContentView().getContext(), regionTree, this);
    }

    @Override
    public void onNodeSelected(VMSRegion region) {
        notifyRegionSelected(region);
        if (selectionListener != null) {
            selectionListener.onRegionChosen(region);
        }
        dismiss();
    }

    /**
     * A region whose data is already loaded is reported at once; otherwise its device list is
     * cleared and reloaded, and onRegionLoaded follows from eventHandler when that reload
     * succeeds.
     */
    protected void notifyRegionSelected(VMSRegion region) {
        if (region.hasLoaded()) {
            if (selectionListener != null) {
                selectionListener.onRegionLoaded(region);
            }
        } else {
            reloadCurrentRegion();
        }
    }

    @Override
    public void onNodeStateChanged(VMSRegion region, int oldState, int newState) {
        if (newState == 1) {
            requestRegion(region.getID());
        }
    }

    /**
     * Results are matched by request ID in a fixed order: per-node expansion requests first, then
     * the current-region reload, then the project load. An event that matches none of these is
     * ignored. The current node is read up front so it can be compared with the loaded region.
     */
    private final VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            VMSRegion region = treeAdapter.getCurrentNode();
            if (pendingRegionNames.indexOfKey(event.id) >= 0) {
                Logger.log(TAG, "load single region event: " + event + " buffer: " + new String(event.buffer));
                String regionId = pendingRegionNames.get(event.id);
                // A param0 of 0 is taken as success; the refreshed region replaces its node in the
                // tree, and the listener is told only if that region is the one currently
                // selected.
                if (event.param0 == 0) {
                    VMSRegion w = appContext.getDevContext().getUpdateRegion(regionId);
                    updateRegion(w);
                    if (region != null && w.getID().equals(region.getID())) {//current region
                        if (selectionListener != null) {
                            selectionListener.onRegionLoaded(w);
                        }
                    }
                } else {
                    // On failure the node is marked as failed to expand, so its row shows the
                    // retry view.
                    selectRegionById(regionId);
                }
                // Removed after either outcome so the map holds only requests still waiting for a
                // result.
                pendingRegionNames.remove(event.id);
            } else if (regionRequestId == event.id) {
                // Result of reloadCurrentRegion: success replaces the current node with fresh data
                // and reports it, and failure reports state 1 to the listener.
                if (event.param0 == 0) {
                    if (region != null) {
                        VMSRegion w = appContext.getDevContext().getUpdateRegion(region.getID());
                        updateRegion(w);
                        if (selectionListener != null) {
                            selectionListener.onRegionLoaded(w);
                        }
                    }
                } else {
                    if (selectionListener != null) {
                        selectionListener.onLoadStateChanged(1);
                    }
                }
            } else if (projectRequestId == event.id) {
                if (event.param0 == 0) {
                    // param1 selects how the project result is applied: 1 rebuilds and shows the
                    // tree, with a hint when the project has no root regions; 16 rebuilds it in
                    // place, keeps the selection and reports state 2.
                    if (event.param1 == 1) {
                        ArrayList<VMSRegion> projectRegions = NbsUtils.getRootRegions(projectId);
                        regionTree.setRootNodes(projectRegions);
                        setRegionTree(regionTree);
                        showTree();
                        // showHint does not hide the tree view, so the empty tree and the hint are
                        // both visible.
                        if (projectRegions.size() == 0) {
                            showHint(getContentView().getContext().getString(R.string.no_group_in_project));
                        }
                    } else if (event.param1 == 16) {
                        regionTree.setRootNodes(NbsUtils.getRootRegions(projectId));
                        // The tree's current node, if any, is selected again by ID as a type-2
                        // node so that its ancestors are expanded in the rebuilt row list.
                        VMSRegion region0 = regionTree.getCurrentNode();
                        if (region0 != null) {
                            treeAdapter.selectNode(region0.getID(), 2);
                        }
                        if (selectionListener != null) {
                            selectionListener.onLoadStateChanged(2);
                        }
                        setRegionTree(regionTree);
                    }
                } else {
                    // A failed project load replaces the tree with the failure hint and the reload
                    // icon.
                    showLoadFailed();
                }
            }
        }
    };

    /**
     * Events that arrive while the handler is unregistered are never matched to their requests;
     * unregisterListener stops the handler from updating the popup's views.
     */
    public void registerListener() {
        appContext.registerEventListener(eventHandler);
    }

    public void unregisterListener() {
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_empty_view || id == R.id.select_region_top_margin) {
            dismiss();
        } else if (id == R.id.select_region_tree_reload_iv) {
            // Asks the owner to reload through its refresh listener and then shows the spinner,
            // which stays until showTree, showHint or showLoadFailed changes the view.
            reloadListener.onRefresh(refreshLayout);
            showLoading();
        }
    }

    @Override
    public void dismiss() {
        // Outside touches, the empty view and a selection can all call dismiss; the flag keeps a
        // second call from restarting the 300ms animation.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        // Scales the content from full height to zero with the pivot at its top edge, so it folds
        // upward; the window itself closes only when the animation ends.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RegionSelectPopup.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        validView.startAnimation(animation);
    }

    public void showLoadFailed() {
        // finishRefresh(false) ends any running pull-to-refresh as failed before the tree is
        // swapped for the hint and the reload icon.
        refreshLayout.finishRefresh(false);
        treeView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadIcon.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.load_region_failed);
    }

    public void showTree() {
        // Showing the tree turns pull-to-refresh back on, which showLoading turns off while a load
        // runs.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.finishRefresh(true);
        treeView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    /**
     * Only the hint area changes; the tree keeps whatever visibility it had.
     */
    public void showHint(String hint) {
        hintView.setVisibility(View.VISIBLE);
        reloadIcon.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(hint);
    }

    public void showLoading() {
        refreshLayout.setEnableRefresh(false);
        treeView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        reloadIcon.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.common_loading);
    }

    public void setProjectId(String projectId) {
        // Read when a project-load event arrives, so it must be set before that event.
        this.projectId = projectId;
    }

    public void setProjectRequestId(int projectRequestId) {
        this.projectRequestId = projectRequestId;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Nothing happens without a current node. The device list is emptied before the request so the
     * old devices are not shown. A negative request ID means no request was issued and state 1 is
     * reported; otherwise state 0 marks the load as started. A listener must be set before this is
     * called.
     */
    public void reloadCurrentRegion() {
        VMSRegion region = treeAdapter.getCurrentNode();
        if (region == null) {
            return;
        }
        ArrayList<VMSDevice> devices = region.getDeviceList();
        if (devices != null) {
            devices.clear();
        }
        regionRequestId = appContext.getDevContext().reqLoadSingleRegion(region.getID(), 0);
        if (regionRequestId < 0) {
            selectionListener.onLoadStateChanged(1);
        } else {
            selectionListener.onLoadStateChanged(0);
        }
    }

    /**
     * A negative request ID means the load could not start, so the node is marked failed at once;
     * otherwise the region ID waits in pendingRegionNames until eventHandler handles the matching
     * event.
     */
    public void requestRegion(String regionId) {
        int requestId = appContext.getDevContext().reqLoadSingleRegion(regionId, 0);
        if (requestId < 0) {
            selectRegionById(regionId);
        } else {
            pendingRegionNames.put(requestId, regionId);
        }
    }

    /**
     * Marks the type-2 node's expansion as failed in the tree and redraws its row if the row is in
     * the list.
     */
    public void selectRegionById(String regionId) {
        treeAdapter.markExpandingFailed(regionId, 2);
    }

    /**
     * isDismissing is reset first so the next dismiss runs again. selectNode expands the region's
     * ancestors and rebuilds the row list, which notifyDataSetChanged then shows. The window's own
     * animation is turned off, so the 300ms scale-in from the top edge, the reverse of dismiss, is
     * the only one.
     */
    public void showAt(View anchor, String regionId, int dataClientHeight) {
        isDismissing = false;
        treeView.setMaxHeight(dataClientHeight);
        treeAdapter.selectNode(regionId, 2);
        treeAdapter.notifyDataSetChanged();
        setAnimationStyle(R.style.popup_anim_none);
        showAsDropDown(anchor, 0, 0);

        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        validView.startAnimation(animation);
        validView.setVisibility(View.VISIBLE);
        //选中的项不在列表中可见范围内，自动滑动到可见位置
        int firstPosition = ((LinearLayoutManager) treeView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) treeView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int region_postion = treeAdapter.findPosition(regionId);
        // When no row is fully visible, both positions are RecyclerView.NO_POSITION (-1), so any
        // found position of 0 or more compares above lastPosition and is scrolled to.
        if (region_postion < firstPosition || region_postion > lastPosition) {
            treeView.scrollToPosition(region_postion);
        }
    }

    //Update the region node in the tree with the given region data
    public VMSRegion updateRegion(VMSRegion node) {
        return treeAdapter.updateNode(node, node.getType());
    }

    //set refresh layout and reloadListener
    public void setRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener reloadListener) {
        // Besides serving pull-to-refresh, the stored listener is the one the reload icon calls in
        // onClick.
        this.reloadListener = reloadListener;
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(reloadListener);
    }

    /**
     * set touch-outside-exclude views
     */
    public void setTouchOutsideViews(final View[] views) {
        // With no views no interceptor is installed, and outside touches keep dismissing the
        // popup.
        if (views == null || views.length == 0) {
            return;
        }
        // Returning true for an outside touch consumes it, so PopupWindow does not dismiss when
        // the touch falls within the views' bounds. Any other event triggers performClick on the
        // touched view and returns false, so normal handling goes on.
        setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                //outside touch event...
                return isTouchInside(views, event.getRawX(), event.getRawY());
            } else {
                v.performClick();
                return false;
            }
        });
    }

    /**
     * Tests against one rectangle that bounds all the views on screen, edges included, not against
     * each view on its own. Example: views at (0,100) sized 50x20 and at (200,90) sized 40x40 give
     * the box x 0..240, y 90..130, so a touch at (100,110) between them counts as inside. The
     * array must hold at least one view.
     */
    private boolean isTouchInside(View[] views, float touchX, float touchY) {
        int length = views.length;
        int[] location = new int[2];
        views[0].getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        int minX = x;
        int minY = y;
        int maxX = minX + views[0].getWidth();
        int maxY = minY + views[0].getHeight();

        for (int i = 1; i < length; i++) {
            views[i].getLocationOnScreen(location);
            //find the minimal x
            if (minX > location[0]) {
                minX = location[0];
            }
            //find the minimal y
            if (minY > location[1]) {
                minY = location[1];
            }
            //find the max x
            if (maxX < location[0] + views[i].getWidth()) {
                maxX = location[0] + views[i].getWidth();
            }
            //find the max y
            if (maxY < location[1] + views[i].getHeight()) {
                maxY = location[1] + views[i].getHeight();
            }
        }
        return !(touchX < minX || touchX > maxX || touchY < minY || touchY > maxY);
    }

    /**
     * Every root is marked expanded before the adapter takes the tree, so the first level shows
     * open; a null root list is skipped. The full refresh then redraws every row.
     */
    public void setRegionTree(TPRegionTree regionTree) {
        this.regionTree = regionTree;
        if (regionTree.getRootNodes() != null) {
            for (VMSRegion region : regionTree.getRootNodes()) {
                region.setExpand(true);
            }
        }
        treeAdapter.setTree(this.regionTree, true);
        treeAdapter.notifyDataSetChanged();
    }

    /**
     * onLoadStateChanged gets 0 when a reload request starts, 1 when a region load fails or cannot
     * start, and 2 after a project reload with param1 16.
     */
    public interface RegionSelectListener {

        void onRegionLoaded(VMSRegion region);

        void onLoadStateChanged(int event);

        void onRegionChosen(VMSRegion region);
    }
}
