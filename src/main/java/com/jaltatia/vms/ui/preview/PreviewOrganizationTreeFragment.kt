/*
 * Shows a selectable region tree and, for a chosen region, the devices in it, inside one fragment
 * that swaps between a tree list, a device list and a loading, error or no-device hint. Arguments
 * from newInstance set the region and the regionFrom mode, and both are copied into the
 * PreviewProducer singleton. onViewCreated runs initView, which builds the views and an empty tree
 * adapter, before initData, whose observers fill that adapter from DeviceListTreeViewModel. Region
 * clicks open showDeviceList, device clicks go to the host's PreviewEventListener, and the back,
 * reload and pull-to-refresh gestures either return to the tree or request it again.
 */
package com.jaltatia.vms.ui.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.jaltatia.foundation.dialog.RoundProgressBar
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSDevice
import com.jaltatia.vms.bean.VMSProjectRegion
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.common.BaseFragment
import com.jaltatia.vms.producer.PreviewProducer
import com.jaltatia.vms.ui.devicelist.RegionTreeAdapter
import com.jaltatia.vms.ui.preview.RegionTreeAdapter as PreviewRegionTreeAdapter
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListTreeViewModel
import com.jaltatia.vms.util.VmsUtils

class PreviewOrganizationTreeFragment : BaseFragment(), View.OnClickListener,
    OnRefreshListener {
    /**
     * Assigned in onViewCreated before initView and initData run, so every later method may read
     * it.
     */
    private lateinit var model: DeviceListTreeViewModel
    /**
     * Region from the arguments; when regionFrom is 1 or 2 and this is non-null, initView opens
     * straight into its device list.
     */
    private var region: VMSRegion? = null
    /**
     * Mode from the arguments, left at 0 when there are no arguments. Only the fragment's own copy
     * is read here; the back button and showDeviceList change the PreviewProducer copy, not this
     * field.
     */
    private var regionFrom = 0
    /**
     * Set by the host through setClickInterface; while it is null, cancel and device clicks still
     * refresh views but notify no one.
     */
    private var clickInterface: PreviewEventListener? = null
    /**
     * Created in initView with no tree; the treeLiveData observer supplies the tree later, so null
     * checks guard calls made before that.
     */
    private var treeAdapter: PreviewRegionTreeAdapter? = null
    /**
     * Rebuilt on every showDeviceList call for the region whose devices are shown; stays null
     * until a region with devices is opened.
     */
    private var deviceAdapter: PreviewDeviceAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_preview_tree, container, false
        )
    }

    /**
     * The argument keys must match the ones newInstance writes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            region = arguments!!.getParcelable("extra_region_node")
            regionFrom = arguments!!.getInt("extra_region_from")
            PreviewProducer.instance.vmsRegion = region
            PreviewProducer.instance.regionFrom = regionFrom
        }

        model =
            viewModelProvider!![DeviceListTreeViewModel::class.java]
        // initView must run first: it creates treeAdapter, which the observers registered in
        // initData update.
        initView()
        initData()
    }

    /**
     * Starts the first tree load and registers three observers; it skips the load in mode 1, where
     * loadTree would skip it anyway.
     */
    fun initData() {
        if (regionFrom != 1) {
            // false means the startup load does not also request the preview device history;
            // reload and pull-to-refresh pass true.
            loadTree(false)
        }
        model.treeLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // The observer ignores its argument and rereads the LiveData's current value, so a
                // null value takes the error branch below.
                val projectRegionTree = model.treeLiveData
                if (projectRegionTree.value != null) {
                    val nodes: MutableList<TPTreeNode<*>>? = projectRegionTree.value!!.rootNodes
                    // Expands each root and its direct children before handing the tree over, so
                    // the first two levels show opened; deeper levels keep their own state.
                    for (projectRegion in nodes!!) {
                        projectRegion.setExpand(true)
                        if (projectRegion.children != null && projectRegion.children.size > 0) {
                            for (child in projectRegion.children) {
                                child.setExpand(true)
                            }
                        }
                    }
                    treeAdapter?.setTree(projectRegionTree.value!!, false)
                    if (treeAdapter != null && treeAdapter!!.hasNodes()) {
                        showNoDeviceHint(false)
                        requireView().findViewById<RelativeLayout>(ViewIds.preview_tree_hint_view).visibility = View.GONE
                        // The tree list and refresh layout are only made visible again in mode -1.
                        // In mode 2, for example, the device list opened by initView stays on top
                        // while the tree updates behind it.
                        if (regionFrom == -1) {
                            requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).visibility = View.VISIBLE
                        }
                        treeAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    val hint = getString(R.string.load_project_failed)
                    showLoadError(hint)
                }
            })
        // Single-node updates from the model replace the matching node in the adapter without
        // rebuilding the whole tree.
        model.projectRegionLiveData?.observe(
            viewLifecycleOwner,
        ) { projectRegion -> treeAdapter?.updateNode(projectRegion, projectRegion.type) }
        model.regionLiveData?.observe(
            viewLifecycleOwner,
        ) { region -> treeAdapter?.updateNode(region, region.type) }
    }

    /**
     * Sets the colour scheme by device type, picks the starting screen from regionFrom, then wires
     * the adapter, layout managers and click and refresh listeners.
     */
    fun initView() {
        // Pads get a dark scheme with white title text; other devices get a white scheme with
        // black title text.
        if (DisplayUtils.isPad(activity)) {
            requireView().findViewById<ConstraintLayout>(ViewIds.preview_content_layout).background = resources
                .getDrawable(R.color.dark_gray_80)
            (requireView().findViewById<TextView>(ViewIds.preview_tree_title_tv)).setTextColor(
                resources.getColor(
                    R.color.white
                )
            )
            requireView().findViewById<View>(ViewIds.preview_tree_divider).background = resources
                .getDrawable(R.color.dark_gray)
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).background =
                resources.getDrawable(
                    R.color.dark_gray
                )
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).background =
                resources
                    .getDrawable(R.color.dark_gray)
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.preview_content_layout).background = resources
                .getDrawable(R.color.white)
            (requireView().findViewById<TextView>(ViewIds.preview_tree_title_tv)).setTextColor(
                resources.getColor(
                    R.color.black
                )
            )
            requireView().findViewById<View>(ViewIds.preview_tree_divider).background = resources
                .getDrawable(R.color.light_gray_1)
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).background =
                resources.getDrawable(
                    R.color.white
                )
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).background =
                resources
                    .getDrawable(R.color.white)
        }

        (requireView().findViewById<TextView>(ViewIds.preview_tree_title_tv)).text = resources.getString(R.string.common_select_region)
        // Modes 1 and 2 start on a region's device list; any other mode starts on the loading hint
        // with no back button, as the tree is the top level.
        if (regionFrom == 1 || regionFrom == 2) {
            requireView().findViewById<RelativeLayout>(ViewIds.preview_tree_hint_view).visibility = View.GONE
            if (region != null) {
                showDeviceList(region!!)
            }
        } else {
            showLoadingView()
            requireView().findViewById<ImageView>(ViewIds.preview_tree_back_iv).visibility = View.GONE
        }
        // Refresh is on and load-more is off, so only pull-down triggers onRefresh.
        VmsUtils.setupRefreshLayout(
            activity,
            requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh)
        )
        (requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh)).setEnableRefresh(true)
        (requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh)).setEnableLoadMore(false)
        // The adapter starts without a tree; the treeLiveData observer calls setTree once data
        // arrives.
        treeAdapter = createTreeAdapter(null)
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).adapter = treeAdapter
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<ImageView>(ViewIds.preview_tree_cancel_iv).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.preview_tree_search_iv).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.preview_tree_back_iv).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.preview_tree_reload_iv).setOnClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).setOnRefreshListener(this)
    }

    /**
     * Identifies the clicked view by comparing it to each icon found in the current view
     * hierarchy.
     */
    override fun onClick(v: View) {
        if (v === requireView().findViewById<ImageView>(ViewIds.preview_tree_search_iv)) {
            openSearch()
        } else if (v === requireView().findViewById<ImageView>(ViewIds.preview_tree_cancel_iv)) {
            if (clickInterface != null) {
                clickInterface!!.onSelectionCleared()
            }
        } else if (v === requireView().findViewById<ImageView>(ViewIds.preview_tree_back_iv)) {
            // In mode 1, back reopens the search screen instead of returning to the tree.
            if (regionFrom == 1) {
                openSearch()
            } else {
                // Returning to the tree sets the shared mode to -1 and restores the tree list,
                // hiding the device list; the fragment's own regionFrom is left unchanged.
                PreviewProducer.instance
                    .regionFrom = -1
                requireView().findViewById<ImageView>(ViewIds.preview_tree_back_iv).visibility = View.GONE
                (requireView().findViewById<TextView>(ViewIds.preview_tree_title_tv)).text = resources.getString(R.string.common_select_region)
                requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).visibility = View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).visibility = View.GONE
            }
        } else if (v === requireView().findViewById<ImageView>(ViewIds.preview_tree_reload_iv)) {
            // The loading hint hides the lists until the loadTree observer or the treeLiveData
            // observer puts up a result.
            showLoadingView()
            loadTree(true)
        }
    }

    /**
     * Read from the producer on every access, so each call sees the current map rather than a
     * snapshot.
     */
    val previewDeviceIds: Map<Int, String>
        get() = PreviewProducer.instance.isPreviewDeviceIds

    /**
     * Shows the spinner and loading text in the hint area and hides both lists, the refresh layout
     * and the no-device hint.
     */
    fun showLoadingView() {
        requireView().findViewById<RelativeLayout>(ViewIds.preview_tree_hint_view).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.preview_tree_reload_iv).visibility = View.GONE
        requireView().findViewById<RoundProgressBar>(ViewIds.preview_tree_loading_roundProgressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.preview_tree_hint_tv).visibility = View.VISIBLE
        (requireView().findViewById<TextView>(ViewIds.preview_tree_hint_tv)).setText(R.string.common_loading)
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).visibility = View.GONE
        showNoDeviceHint(false)
    }

    /**
     * Returns null without launching anything when the fragment is not attached to an activity.
     */
    fun openSearch(): Unit? {
        return activity?.let {
            PreviewSearchActivity.launch(it)
        }
    }

    /**
     * Pushes the producer's current preview ids into the device adapter and redraws it; does
     * nothing before a device list has been shown.
     */
    fun refreshDeviceAdapter() {
        val deviceAdapter = deviceAdapter
        deviceAdapter?.let {
            it.setPreviewDeviceIds(previewDeviceIds)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Requests the project region tree unless the mode is 1, and registers a new observer on the
     * returned LiveData on every call.
     */
    fun loadTree(showBlockView: Boolean) {
        if (regionFrom != 1) {
            model.loadProjectRegionTree(false, showBlockView)
                .observe(viewLifecycleOwner) { event ->
                    if (treeAdapter != null && treeAdapter!!.hasNodes()) {
                        (requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh)).finishRefresh()
                    }
                    // Success with param1 equal to -1 ends the refresh animation and, for a
                    // user-initiated load, fetches the history preview device id list from the
                    // preview window controller.
                    if (event.isSuccess) {
                        if (event.param1 == -1) {
                            (requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh)).finishRefresh()
                            if (showBlockView) {
                                mVMSAppContext.previewWindowController.GetHistoryPreviewDeviceIDList()
                            }
                            if (regionFrom == -1) {
                                // In mode -1, an empty root list or an adapter with no nodes shows
                                // the no-device hint while leaving the refresh layout visible, so
                                // pulling down can retry.
                                if (model.rootProjectRegionList.size == 0 || (treeAdapter != null && !treeAdapter!!.hasNodes())) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.preview_tree_hint_view).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).visibility = View.VISIBLE
                                    showNoDeviceHint(true)
                                    requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).visibility = View.GONE
                                }
                            }
                        }
                    } else {
                        (requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh)).finishRefresh()
                        // A failed load only replaces the view with an error in mode -1 and only
                        // when no root regions are already held; otherwise the existing tree stays
                        // on screen.
                        if (regionFrom == -1 && model.rootProjectRegionList.size == 0) {
                            showLoadError(getString(R.string.load_project_failed))
                        }
                    }
                }
        }
    }

    /**
     * Same layout as showLoadingView, but with the reload icon in place of the spinner and the
     * given reason as the hint text.
     */
    fun showLoadError(failReason: String) {
        requireView().findViewById<RelativeLayout>(ViewIds.preview_tree_hint_view).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.preview_tree_reload_iv).visibility = View.VISIBLE
        requireView().findViewById<RoundProgressBar>(ViewIds.preview_tree_loading_roundProgressBar).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.preview_tree_hint_tv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.preview_tree_hint_tv).text = failReason
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).visibility = View.GONE
        showNoDeviceHint(false)
    }

    /**
     * Built at construction, before onViewCreated calls createTreeAdapter, so the adapter always
     * receives a non-null listener.
     */
    private val treeListener: RegionTreeAdapter.TreeNodeListener<TPTreeNode<*>> =
        object : RegionTreeAdapter.TreeNodeListener<TPTreeNode<*>> {
            override fun onNodeStateChanged(node: TPTreeNode<*>?, position: Int, type: Int) {
                // Only state change type 1 triggers a node load; other types are ignored.
                if (type == 1) {
                    if (node is VMSRegion) {
                        // VMSRegion nodes are loaded with 512 and others with 256; on a failed
                        // event the node is reselected with 2 or 1 respectively.
                        model.loadProjectRegionNode(
                            node.getID(),
                            512
                        )?.observe(
                            viewLifecycleOwner
                        ) { event ->
                            if (!event!!.isSuccess) {
                                if (treeAdapter != null) {
                                    treeAdapter!!.selectNode(
                                        node.getID(),
                                        2
                                    )
                                }
                            }
                        }
                    } else {
                        model.loadProjectRegionNode(
                            node?.getID(), 256
                        )?.observe(
                            viewLifecycleOwner
                        ) { event ->
                            if (!event!!.isSuccess) {
                                if (treeAdapter != null) {
                                    treeAdapter!!.selectNode(
                                        node?.getID(),
                                        1
                                    )
                                }
                            }
                        }
                    }
                }
            }

            override fun onNodeSelected(node: TPTreeNode<*>?) {}
        }

    /**
     * Wraps the preview adapter to add a per-row sub icon; the tree parameter is passed straight
     * through and initView always passes null.
     */
    fun createTreeAdapter(tree: TPTree<TPTreeNode<*>>?): PreviewRegionTreeAdapter {
        return object : PreviewRegionTreeAdapter(activity, tree, treeListener, adapterListener) {
            override fun bindViewHolder(
                node: TPTreeNode<*>,
                holder: RegionTreeAdapter<TPTreeNode<*>>.TreeNodeViewHolder,
                position: Int,
                payloads: MutableList<Any>
            ) {
                super.bindViewHolder(node, holder, position, payloads)
                // Both branches set visibility because row holders are reused, so a project region
                // icon would otherwise remain on a recycled row.
                if (node is VMSProjectRegion) {
                    holder.subIcon!!.visibility = View.VISIBLE
                    holder.subIcon!!.setImageResource(R.drawable.selector_message_root)
                } else {
                    holder.subIcon!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Tapping a region row opens that region's device list.
     */
    private val adapterListener: PreviewRegionTreeAdapter.OnRegionClickListener =
        object : PreviewRegionTreeAdapter.OnRegionClickListener {
            override fun onRegionClick(node: VMSRegion, view: View, position: Int) {
                showDeviceList(node)
            }
        }

    /**
     * Regions whose device list is null or empty are ignored, so the tree stays on screen with no
     * feedback.
     */
    fun showDeviceList(node: VMSRegion) {
        if (node.deviceList != null && node.deviceList.size > 0) {
            deviceAdapter = PreviewDeviceAdapter(activity,
                object : PreviewDeviceAdapter.OnDeviceClickListener {
                    // After the host handles the device, the ids are reread from the producer so
                    // selection marks reflect any change the host made.
                    override fun onDeviceClick(device: VMSDevice, view: View, position: Int) {
                        if (clickInterface != null) {
                            clickInterface!!.onDeviceSelected(device)
                        }
                        deviceAdapter?.setPreviewDeviceIds(previewDeviceIds)
                        deviceAdapter?.notifyDataSetChanged()
                    }
                }, node.deviceList, previewDeviceIds
            )
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_recyclerView).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(ViewIds.preview_tree_swipe_layout_refresh).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.preview_tree_deviceList_recyclerView).adapter = deviceAdapter
            requireView().findViewById<ImageView>(ViewIds.preview_tree_back_iv).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.preview_tree_title_tv)).text = node.getOriginName()
            // Records the shared mode as 2 and this region in the producer; the back button later
            // sets the mode to -1.
            PreviewProducer.instance
                .regionFrom = 2
            PreviewProducer.instance.vmsRegion = node
        }
    }

    /**
     * Toggles the no-device icon and text together.
     */
    fun showNoDeviceHint(show: Boolean) {
        requireView().findViewById<ImageView>(ViewIds.preview_tree_not_device_iv).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(ViewIds.preview_tree_not_device_tv).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Must be called by the host for the cancel and device selection events to reach anything.
     */
    fun setClickInterface(clickInterface: PreviewEventListener) {
        this.clickInterface = clickInterface
    }

    // Pull gesture on the tree list reloads the project tree
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Passes true, so a successful pull-to-refresh also fetches the preview device history.
        loadTree(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Simple class name, usable as a fragment transaction tag.
         */
        val tag: String = PreviewOrganizationTreeFragment::class.java.simpleName

        /**
         * Writes the keys that onViewCreated reads; a null region is stored as is, so modes 1 and
         * 2 then start with an empty device area.
         */
        @JvmStatic
        fun newInstance(
            vmsRegions: VMSRegion?,
            regionFrom: Int
        ): PreviewOrganizationTreeFragment {
            val previewOrganizationTreeFragment = PreviewOrganizationTreeFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_region_node", vmsRegions)
            bundle.putInt("extra_region_from", regionFrom)
            previewOrganizationTreeFragment.arguments = bundle
            return previewOrganizationTreeFragment
        }
    }
}
