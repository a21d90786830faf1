/*
 * Region picker popup built on RegionSelectPopup, with its own title bar, a confirm button and an
 * all-devices entry. The all-devices entry is highlighted when no region is current. Picking a
 * tree node clears that highlight, and tapping the entry restores it. Confirm sends the adapter's
 * current node to the selection listener and closes the popup. In selectable mode,
 * markSelectedDevices fills in each region's selected-device count, which the custom adapter shows
 * beside the region name.
 */
package com.jaltatia.vms.ui.nbs.device

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.device.helper.forEachRegionPostOrder
import app.view.ext.setVisible
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.bean.TPRegionTree
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.ui.devicelist.RegionSelectPopup
import com.jaltatia.vms.ui.devicelist.RegionTreeAdapter

/**
 * 选择区域的PopupWindow
 *
 */
class SelectRegionPopupWindow(rootView: View, width: Int, height: Int, mRegionTree: TPRegionTree, listener: RegionSelectPopup.RegionSelectListener) :
    RegionSelectPopup(rootView, width, height, mRegionTree, listener) {

    private var selectAllIcon: AppCompatImageView? = null
    private var allDeviceText: TextView? = null

    @CallSuper
    override fun onClick(v: View) {
        super.onClick(v)
        // The base class handles the click first. The confirm button then reports the current
        // node, which is null while all devices is chosen, and dismisses the popup.
        if (v.id == R.id.select_region_confirm_btn) {
            selectionListener?.onRegionChosen(treeAdapter.getCurrentNode())
            dismiss()
        }
    }

    @CallSuper
    override fun initViews() {
        super.initViews()

        getContentView().run {
            // Hides the base title bar and shows this popup's own one instead.
            findViewById<FrameLayout>(R.id.layout_vms_select_region_title).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_nbs_select_region_title).visibility = View.VISIBLE

            confirmButton.visibility = View.VISIBLE

            selectAllIcon = findViewById(R.id.iv_select_all_device)
            allDeviceText = findViewById(R.id.tv_region_all_device)
            allDeviceText?.run {
                /**
                 * 当前未选中区域时，选中所有设备
                 */
                updateAllDeviceState(treeAdapter.getCurrentNode() == null)
                // Tapping the entry highlights it and asks the adapter to refresh its current
                // node.
                setOnClickListener {
                    updateAllDeviceState(true)
                    treeAdapter.refreshCurrentNode()
                }
            }

            /**
             * popWindow背景
             */
            this@SelectRegionPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.black_40))
            // The empty area gets a transparent background, leaving the tint set just above.
            findViewById<View>(R.id.select_empty_view).background = ContextCompat.getDrawable(context, R.color.transparent)
        }
    }

    @CallSuper
    override fun createAdapter(): RegionTreeAdapter<VMSRegion> {
        // Rows show the selected-device count next to the name only in selectable mode. The check
        // mark appears only on the node that is the tree's current node by identity.
        return object : RegionTreeAdapter<VMSRegion>(contentView.context, regionTree, this@SelectRegionPopupWindow) {
            override fun bindViewHolder(node: VMSRegion, holder: RegionTreeAdapter<*>.TreeNodeViewHolder, position: Int, payload: MutableList<Any>) {
                super.bindViewHolder(node, holder, position, payload)
                val selectedDev = node.mSelectedDevNum
                holder.nameText.text = if (selectable) getContentView().context.getString(R.string.region_name_with_selected_num, node.getRealName(), selectedDev) else node.realName
                val isCurNode = tree.currentNode != null && tree.currentNode === node
                holder.selectedIcon.visibility = if (isCurNode) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onNodeSelected(region: VMSRegion) {
        // Choosing a node reports it and drops the all-devices highlight.
        notifyRegionSelected(region)
        updateAllDeviceState(false)
    }

    fun markSelectedDevices(list: List<NetworkSpeakerDevice>) {
        // Does nothing outside selectable mode, so the counts stay as they were.
        if (!selectable) return

        val rootNodes = regionTree.rootNodes
        for (vmsRegion in rootNodes) {
            // Post-order visits children before their parent, so each child's count is final when
            // the parent sums it. The count is reset first, so repeated calls do not accumulate.
            // Example: a root whose children hold 2 and 1 selected devices, with 1 device of its
            // own, gets 4.
            forEachRegionPostOrder(vmsRegion as VMSRegion) { region ->
                region.mSelectedDevNum = 0
                var selectSum = 0
                region.getChildRegions()?.forEach {
                    selectSum += it.mSelectedDevNum
                }
                val regionSelectedDevList: MutableList<NetworkSpeakerDevice> = ArrayList<NetworkSpeakerDevice>()
                // A device matches a region when its regionId equals the region's ID. Each region
                // scans the whole list.
                list.forEach {
                    if (region.getID() == it.regionId)
                        regionSelectedDevList.add(it)
                }
                selectSum += regionSelectedDevList.size
                region.mSelectedDevNum = selectSum
            }
        }
    }

    fun updateAllDeviceState(isAllDevice: Boolean) {
        // All-devices mode shows blue text and the check icon; otherwise the text has the normal
        // color and the icon is hidden.
        allDeviceText?.let { it.setTextColor(ContextCompat.getColor(contentView.context, if (isAllDevice) R.color.text_blue_dark else R.color.region_popupwindow_text)) }
        selectAllIcon?.setVisible(isAllDevice)
    }
}
