/*
 * A list card for network speakers that reads its devices from the shared NetworkSpeakerCache and
 * lets the user narrow them to a region through a popup that is created on first use. Choosing a
 * region in the popup updates regionId and the header text, reloads the devices, refreshes the
 * adapter and the edit state, and notifies the listener. On each reload, selected devices in the
 * shown region (all of them when isDefaultRegion is true) are deselected and only their ids are
 * kept, and restoreTempSelection later turns those ids back into selections. initCard must receive
 * the activity, because it registers the card as a lifecycle observer so that the popup's listener
 * is unregistered on destroy.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.device.common.ViewIds
import app.device.helper.DeviceListCache
import app.device.helper.applyToRegionById
import app.device.helper.getDeviceStatusDrawableRes
import app.device.helper.getDeviceStatusStringRes
import app.device.helper.getRegionOriginName
import app.device.helper.getRootRegions
import app.device.helper.NetworkSpeakerCache
import com.jaltatia.foundation.DisplayUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetSpeakerAudioSwitch
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.bean.TPRegionTree
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.ui.devicelist.RegionSelectPopup
import com.jaltatia.vms.ui.nbs.device.NBSDeviceAdapter
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard
import com.jaltatia.vms.ui.nbs.device.SelectRegionPopupWindow
import com.jaltatia.vms.widget.PageLoadingView

class NetworkSpeakerDeviceListCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NBSDeviceListCard<NetworkSpeakerDevice>(context, attrs, defStyleAttr), LifecycleEventObserver {

    /**
     * Stays null until the region header is first tapped; it is then created once and reused for
     * every later open.
     */
    private var selectPopup: SelectRegionPopupWindow? = null
    /**
     * Set when the popup is created; loadGroups(true) replaces its root nodes, so before that
     * point the tree is not touched.
     */
    var regionTree: TPRegionTree? = null

    private val selectPopupListener: RegionSelectPopup.RegionSelectListener =
        object : RegionSelectPopup.RegionSelectListener {
            override fun onRegionLoaded(region: VMSRegion?) {}

            override fun onLoadStateChanged(state: Int) {
                // On load state 2 from the popup, the current selection is marked in the popup
                // again.
                if (2 == state) {
                    selectPopup?.markSelectedDevices(recordSelectedItems)
                }
            }

            override fun onRegionChosen(region: VMSRegion?) {
                val regionName: String
                // A null region stands for all devices: the id becomes "0" and the header shows
                // the all-device label.
                if (region == null) {
                    regionId = "0"
                    regionName = context.getString(R.string.region_all_device)
                } else {
                    regionId = region.id
                    regionName = region.realName
                }
                findViewById<TextView>(ViewIds.tv_select_region_group).text = regionName
                // The region's devices are read from the cache, then the list and its load state
                // are refreshed. Editing is enabled only if a shown device has manage permission.
                loadDevices(true)
                updateDeviceAdapter()
                updateLoadState(1)
                setEditEnabled(deviceItemsForShow.any { it.hasManagePermission() })
                listener?.onRegionSelected(regionId, regionName)
            }
        }

    // ---- Public API ----

    fun resetToAllRegions() {
        // The loading view is switched on before the reload, and the header label changes only
        // after it.
        findViewById<PageLoadingView>(ViewIds.device_list_load_layout).setLoadingState(true, false)
        // reloadDevices runs before regionId becomes "0", so the selection set aside by
        // prepareSelectedDevicesPersistence is filtered by the region that was shown until now,
        // not by "0".
        reloadDevices()
        regionId = "0"
        val regionName = context.getString(R.string.region_all_device)
        findViewById<TextView>(ViewIds.tv_select_region_group).text = regionName
        listener?.onRegionSelected(regionId, regionName)
    }

    // Re-selects the devices whose ids were kept aside before the list was reloaded
    fun restoreTempSelection() {
        val matchedSelectedItems = ArrayList<NetworkSpeakerDevice>()
        // Each kept id is compared with devId of the shown devices. If the kept ids are [5, 9] and
        // only device 5 is shown, device 5 is selected and recorded, and id 9 is dropped because
        // the list is cleared at the end.
        tempSelectedDevIdList.forEach { itemId ->
            val match = deviceItemsForShow.find { it.devId == itemId.toLong() }
            if (match != null) {
                match.isSelected = true
                matchedSelectedItems.add(match)
            }
        }
        recordSelectedItems.addAll(matchedSelectedItems)
        tempSelectedDevIdList.clear()
    }

    // ---- LifecycleEventObserver ----

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every other lifecycle event is ignored, and nothing happens if the popup was never
        // created.
        if (Lifecycle.Event.ON_DESTROY == event) {
            selectPopup?.unregisterListener()
        }
    }

    // ---- Private helpers ----

    private fun showSelectRegionGroupPopWindow() {
        // The popup opens and closes from the same tap: if it is showing, the tap only dismisses
        // it.
        val popup = selectPopup ?: createSelectRegionPopWindow()

        if (popup.isShowing) {
            popup.dismiss()
        } else {
            popup.setClippingEnabled(false)
            popup.setFocusable(false)
            // The popup height is the second value from getScreenSize minus 336 dp in pixels. For
            // example, if that value is 2400 and dp2px(336) returns 1008, the height is 1392.
            val layoutHeight: Int = DisplayUtils.getScreenSize(context)[1] - DisplayUtils.dp2px(336, context)
            // The tree is rebuilt from getRootRegions each time the popup opens, and this happens
            // before showAt.
            loadGroups(true)
            popup.markSelectedDevices(recordSelectedItems)
            popup.showAt(
                findViewById<ConstraintLayout>(ViewIds.layout_device_list_title),
                regionId,
                layoutHeight
            )
            popup.updateAllDeviceState(isDefaultRegion())
            // The arrow points up while the popup is open, and the dismiss listener sets it back
            // down.
            findViewById<ImageView>(ViewIds.img_select_region_group).setImageResource(R.drawable.arrow_up_mini_a40)
        }
    }

    private fun createSelectRegionPopWindow(): SelectRegionPopupWindow {
        regionTree = TPRegionTree(
            projectId,
            "",
            getRootRegions(projectId)
        )

        val popup = SelectRegionPopupWindow(
            this,
            -1,
            -2,
            regionTree!!,
            selectPopupListener
        )
        popup.markSelectedDevices(recordSelectedItems)
        popup.setProjectId(projectId)
        // Paired with unregisterListener in onStateChanged, which runs on ON_DESTROY.
        popup.registerListener()
        popup.setTouchOutsideViews(
            arrayOf<View>(findViewById<ConstraintLayout>(ViewIds.device_list_select_group_layout))
        )
        popup.setOutsideTouchable(true)

        popup.setOnDismissListener {
            if (popup.isShowing) {
                popup.dismiss()
            }
            findViewById<ImageView>(ViewIds.img_select_region_group).setImageResource(R.drawable.arrow_down_mini_a40)
        }

        // Pulling to refresh inside the popup requests the region list again instead of reading
        // the local regions.
        popup.setRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadGroups(false)
            }
        })
        // Stored so that later opens reuse this instance and onStateChanged can reach it.
        selectPopup = popup
        return popup
    }

    // true: rebuild the tree from the locally known regions; false: request the region list again
    private fun loadGroups(fromCache: Boolean) {
        if (fromCache) {
            val rootRegions = getRootRegions(projectId)
            regionTree?.setRootNodes(rootRegions)
            selectPopup?.let { popup ->
                popup.setRegionTree(regionTree)
                if (rootRegions.isEmpty()) {
                    popup.showHint(context.getString(R.string.no_group_in_project))
                } else {
                    popup.showTree()
                }
            }
        } else {
            // Only the request id is passed to the popup. The tree itself is not rebuilt on this
            // path.
            val reqLoadRegionListForDeviceAdd =
                vmsContext.devContext.reqLoadRegionListForDeviceAdd(projectId)
            selectPopup?.setProjectRequestId(reqLoadRegionListForDeviceAdd)
        }
    }

    private fun prepareSelectedDevicesPersistence() {
        // When selection is not supported, tempSelectedDevIdList is left as it is, not cleared.
        if (!supportSelect) {
            return
        }
        tempSelectedDevIdList.clear()
        val regionIdsForFilter = ArrayList<String>()
        // In the default region every selected device is set aside. Otherwise only devices whose
        // regionId is among the ids the collector gathers for the current regionId are set aside.
        val isSelectToBeCleared = isDefaultRegion()
        if (!isSelectToBeCleared) {
            applyToRegionById(
                regionId,
                RegionIdCollector(regionIdsForFilter)
            )
        }
        // Items are removed through the iterator so that recordSelectedItems can shrink while the
        // loop is running.
        val iterator = recordSelectedItems.iterator()
        while (iterator.hasNext()) {
            val device: NetworkSpeakerDevice = iterator.next()
            // For example, if the current region is "12" and the collected ids are ["12", "15"], a
            // selected device in "15" is deselected, its id is kept and it leaves
            // recordSelectedItems, while a selected device in "20" stays selected.
            if (regionIdsForFilter.contains(device.regionId) || isSelectToBeCleared) {
                device.isSelected = false
                tempSelectedDevIdList.add(device.devId)
                iterator.remove()
            }
        }
    }

    /**
     * Returns a function that adds the id of every region passed to it and returns false each
     * time.
     */
    private fun RegionIdCollector(
        regionIdsForFilter: MutableList<String>
    ) =
        object : Function1<VMSRegion, Boolean> {
            override fun invoke(p1: VMSRegion): Boolean {
                regionIdsForFilter.add(p1.id)
                return false
            }
        }

    // ---- Abstract method overrides ----

    override fun getAdapter(): NBSDeviceAdapter<NetworkSpeakerDevice> {
        // The adapter is built on deviceItemsForShow, so it reads the same list that
        // restoreTempSelection and the region filter work on.
        return object : NBSDeviceAdapter<NetworkSpeakerDevice>(
            deviceItemsForShow,
            this@NetworkSpeakerDeviceListCard,
            supportSelect
        ) {
            override fun onBindViewHolder(holder: NBSDeviceAdapter<NetworkSpeakerDevice>.ViewHolder, position: Int) {
                // The base class binds the shared fields first. The speaker-specific status, audio
                // and volume text below are then written over them.
                super.onBindViewHolder(holder, position)
                val networkSpeakerDevice =
                    getDevices()[position]
                holder.statusText.text = context.getString(
                    getDeviceStatusStringRes(
                        "networkSpeaker",
                        networkSpeakerDevice.deviceStatus
                    )
                )
                holder.statusImg
                    .setImageResource(
                        getDeviceStatusDrawableRes(
                            "networkSpeaker",
                            networkSpeakerDevice.deviceStatus
                        )
                    )
                // The speaker section is made visible on every bound row.
                holder.speakerContent.visibility = View.VISIBLE
                holder.audioSwitchText.text = context.getString(
                    R.string.device_list_audio_switch,
                    if (networkSpeakerDevice.deviceAudioSwitch == NetSpeakerAudioSwitch.ON.value) NetSpeakerAudioSwitch.ON.status
                    else NetSpeakerAudioSwitch.OFF.status
                )
                holder.volumeText
                    .text = context.getString(R.string.device_list_volume, networkSpeakerDevice.volume)
            }
        }
    }

    override fun getDeviceManager(): DeviceListCache<NetworkSpeakerDevice> {
        // Every card of this type reads from the same cache instance returned here.
        return NetworkSpeakerCache.getValue()
    }

    // ---- Overridden hooks ----

    override fun initCard(
        activity: AppCompatActivity,
        regionId: String,
        isMultiSelectMode: Boolean,
        isNewDevice: Boolean,
        bShowCountInfo: Boolean,
        isShowSelectHintInfo: Boolean
    ) {
        // The observer is added before super.initCard, so the destroy event reaches this card.
        activity.lifecycle.addObserver(this)
        lifecycleOwner = activity
        super.initCard(
            activity,
            regionId,
            isMultiSelectMode,
            isNewDevice,
            bShowCountInfo,
            isShowSelectHintInfo
        )
        // The region picker is wired only for new-device mode. Otherwise tapping the header does
        // nothing here.
        if (isNewDevice) {
            findViewById<ConstraintLayout>(ViewIds.device_list_select_group_layout).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showSelectRegionGroupPopWindow()
                    }
                })
            var regionName: CharSequence = getRegionOriginName(regionId)
            val titleTextView =
                findViewById<TextView>(ViewIds.tv_select_region_group)
            // If regionId has no original name, the title falls back to the all-device title.
            if (regionName.isEmpty()) {
                regionName = context.getString(R.string.message_sub_all_device_title)
            }
            titleTextView.text = regionName
        }
    }

    override fun reloadDevices() {
        super.reloadDevices()
        // This runs after super.reloadDevices and uses whatever regionId is set at that moment,
        // which is why resetToAllRegions calls this before it switches to "0".
        prepareSelectedDevicesPersistence()
    }
}
