/*
 * Searches the device lists of an observed region tree for devices whose name contains the text
 * passed in through newInstance. Matches are shown in a list, or an empty-result text is shown
 * when nothing matches. onViewCreated sets up the RecyclerView and then subscribes to the shared
 * tree. Each emission runs searchDevices over the root nodes, which stamps each match with its
 * region's id, and the observer then uses that id to build a project/region path for every match.
 * Clicks on a result are forwarded, with the search text, to the DeviceSearchListener given by
 * setListener.
 */
package com.jaltatia.vms.ui.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSDevice
import com.jaltatia.vms.bean.VMSRegion

class PreviewSearchDeviceFragment : BaseSearchTreeFragment() {
    private var listener: DeviceSearchListener? = null
    /**
     * Filled inside the tree observer before any read, and rebuilt from scratch on every emission.
     */
    private lateinit var deviceList: MutableList<VMSDevice>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_preview_search_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // This is the same key that newInstance writes; with no argument the value is null,
        // searchDevices returns nothing and the empty-result text is shown.
        val searchInputText = arguments?.getString("search_input_text", null)
        observeSearchResults(searchInputText)
    }

    fun initView() {
        requireView().findViewById<RecyclerView>(R.id.preview_search_device_recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
    }

    fun setListener(deviceListener: DeviceSearchListener) {
        this.listener = deviceListener
    }

    fun observeSearchResults(inputStr: String?) {
        // Bound to the view's lifecycle, so the search reruns each time the tree is emitted while
        // the view exists and stops when the view is destroyed.
        model.treeLiveData.observe(
            viewLifecycleOwner
        ) {
            tree = model.treeLiveData.getValue()
            if (tree != null) {
                val currentTree = tree
                deviceList = searchDevices(currentTree?.rootNodes, inputStr)
                for (device in deviceList) {
                    // Node type 2 is the device's region, type 1 the project that holds the region
                    val region: VMSRegion = (tree as TPTree<out TPTreeNode<*>>).findNodeByID(device.regionID, 2) as VMSRegion
                    val projectNode = (tree as TPTree<out TPTreeNode<*>>).findNodeByID(region.projectID, 1)
                    if (projectNode != null) {
                        // For example, a project path "Site" and a region path "Floor1" give
                        // "Site/Floor1"; if the project lookup returns null, the device keeps its
                        // previous pathName.
                        device.pathName = projectNode.pathName + "/" + region.pathName
                    }
                }
                if (deviceList.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.preview_search_device_recyclerView).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.preview_search_device_tv).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.preview_search_device_recyclerView).adapter =
                        SearchDeviceAdapter(
                            inputStr, deviceList,
                            object : SearchDeviceAdapter.OnSearchDeviceClickListener {
                                override fun onDeviceClick(
                                    vmsDevice: VMSDevice,
                                    inputStr: String?,
                                    viewClicked: View,
                                    position: Int
                                ) {
                                    listener?.onDeviceSelected(inputStr, vmsDevice)
                                }
                            })
                } else {
                    requireView().findViewById<RecyclerView>(R.id.preview_search_device_recyclerView).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.preview_search_device_tv).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Walks the tree depth first in pre-order, so a region's own matches come before those of its
     * descendants; a device listed under two regions is added twice, and a null node list or null
     * search text yields an empty list.
     */
    fun searchDevices(regionNodes: List<TPTreeNode<*>>?, searchInput: String?): MutableList<VMSDevice> {
        val list: MutableList<VMSDevice> = mutableListOf()
        if (regionNodes == null || searchInput == null) {
            return list
        }
        for (node in regionNodes) {
            if (node is VMSRegion) {
                val region: VMSRegion = node
                if (region.deviceList != null) {
                    // Plain, case-sensitive substring match; regionID is set on each match so the
                    // observer can look up its region afterwards.
                    val matches = region.deviceList.filter { it.name.contains(searchInput) }
                    matches.forEach { it.regionID = region.id }
                    list.addAll(matches)
                }
            }
            if (!node.isLeaf()) {
                list.addAll(searchDevices(node.children, searchInput))
            }
        }
        return list
    }

    interface DeviceSearchListener {
        fun onDeviceSelected(searchInput: String?, device: VMSDevice)
    }

    companion object {
        fun newInstance(inputStr: String?): PreviewSearchDeviceFragment {
            return PreviewSearchDeviceFragment().apply {
                arguments = Bundle().apply {
                    putString("search_input_text", inputStr)
                }
            }
        }
    }
}
