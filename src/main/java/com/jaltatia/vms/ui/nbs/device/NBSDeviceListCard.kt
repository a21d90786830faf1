/*
 * Shows a region's NBS devices as a card with a list, pull-to-refresh, a full-page loading view,
 * an empty-result hint and a status filter popup. Subclasses supply the device cache and the list
 * adapter. initCard must run before anything else, because it creates the adapter and wires the
 * refresh, retry, filter, edit and hint buttons. Loading goes through the cache; callers then
 * report the outcome through updateLoadState, which switches between the loading view, the list
 * and the hint. Selection is kept twice: as each item's isSelected flag and in
 * recordSelectedItems, which also holds items from other regions. Clicks and selection changes are
 * reported through DeviceListener.
 */
package com.jaltatia.vms.ui.nbs.device

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.core.VMSAppContext
import com.jaltatia.vms.ui.common.AnchoredPopupWindow
import com.jaltatia.vms.util.VmsUtils
import com.jaltatia.vms.widget.PageLoadingView
import app.device.common.ViewIds
import app.device.helper.DeviceListCache
import app.device.helper.applyToRegionById
import app.device.helper.clearSelection
import app.device.helper.ProjectSelection
import com.jaltatia.foundation.DisplayUtils

/**
 * Acts as the adapter's item listener, so taps on rows come back to onItemClick and onItemSelect.
 */
abstract class NBSDeviceListCard<T : NBSDevice> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NBSDeviceAdapter.OnDeviceItemListener<T> {

    /**
     * Callbacks to the host screen. onLoadFinished is also fired by the hint button when it offers
     * adding a device.
     */
    interface DeviceListener<T> {
        fun onLoadFinished()
        fun onDeviceClicked(position: Int, data: T)
        fun onDeviceSelectChanged(position: Int, selectedData: T, selectedAll: Boolean)
        fun onSelectAllChanged()
        fun onDeviceOperated(position: Int, data: T)
        fun onRegionSelected(regionId: String, regionName: String)
    }

    /**
     * Assigned once in init from the application instance.
     */
    protected val vmsContext: VMSAppContext
    protected lateinit var lifecycleOwner: LifecycleOwner
    var listener: DeviceListener<T>? = null
    var activity: AppCompatActivity? = null
    /**
     * When false, a row tap is reported as an operation instead of toggling selection.
     */
    var supportSelect = false
    var supportChangeRegion = false
    /**
     * True from the moment a pull-to-refresh starts until updateLoadState receives -1 or 1. While
     * it is true, the full-page loading view is not shown.
     */
    var pullRefresh = false

    //筛选状态
    var filterStatus = 0
    /**
     * An empty string or "0" means the default region; in that case selection counts and clears
     * cover every recorded item.
     */
    var regionId: String = ""
    /**
     * Read once from ProjectSelection when the card is constructed, so later project changes are
     * not picked up unless this is reassigned.
     */
    var projectId: String = ProjectSelection.projectId
    /**
     * setDateDeviceItemsForShow replaces this reference, while filterDeviceItems changes the
     * contents of the current list.
     */
    var deviceItemsForShow: MutableList<T> = mutableListOf()
    val recordSelectedItems: MutableList<T> = mutableListOf()//保存当前选中的数据（包含了其他区域的数据）

    protected var menuPopupWindow: AnchoredPopupWindow? = null

    var tempSelectedDevIdList = mutableListOf<Long>()

    protected var deviceAdapter: NBSDeviceAdapter<T>? = null
    /**
     * nbsDeviceManage calls this again on every access rather than caching the result.
     */
    abstract fun getDeviceManager(): DeviceListCache<T>
    protected val nbsDeviceManage: DeviceListCache<T>
        get() = getDeviceManager()


    /**
     * Called only once, from initCard.
     */
    abstract fun getAdapter(): NBSDeviceAdapter<T>

    /**
     * In the default region this is simply the number of recorded items. Otherwise
     * applyToRegionById invokes the block with regions, and for each one it counts recorded
     * devices whose regionId equals that region's id. Example: three recorded devices, two of them
     * in region A; a call for A adds 2.
     */
    val selectedDeviceNumOfCurrentRegion: Int
        get() = if (isDefaultRegion()) {
            recordSelectedItems.size
        } else {
            var count = 0
            applyToRegionById(regionId) { region ->
                val idList = ArrayList<String>()
                recordSelectedItems.forEach lit@{ device ->
                    if (device.regionId == region.id) {
                        idList.add(device.regionId)
                    }
                }
                count += idList.size
                false
            }
            count
        }

    init {
        // Attaching to this card lets every later findViewById on the card resolve the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_nbs_device_list_card, this, true)
        vmsContext = VMSApplication.instance.appContext
    }

    /**
     * Example: 4 shown items and 4 selected in the current region gives true. An empty list always
     * gives false, so "select all" is never reported for nothing.
     */
    val isAllSelected: Boolean
        get() {
            val totalSize = deviceItemsForShow.size
            if (totalSize == 0) {
                return false
            }
            return selectedDeviceNumOfCurrentRegion == totalSize
        }

    protected val isSelectModeAvailable: Boolean
        get() = supportSelect && supportChangeRegion

    val isSupportSelect: Boolean
        get() = supportSelect

    /**
     * Values 1, 2 and 3 are the online, busy and offline choices of the filter popup; 0 shows all.
     */
    val isFiltering: Boolean
        get() = filterStatus > 0

    /**
     * Same test as isRegionBlank.
     */
    protected fun isDefaultRegion(): Boolean {
        return regionId == "" || regionId == "0"
    }

    protected val isRegionBlank: Boolean
        get() = regionId.isEmpty() || regionId == "0"

    /**
     * Fetches from the source by project and region instead of reusing the shown list.
     * Pull-to-refresh and the loading view's retry both call this.
     */
    open fun reloadDevices() {
        loadDevices(false)
    }

    /**
     * The filtered result is computed before clearing because filterByStatus reads the old items.
     * The same list object is then refilled rather than replaced. Status 0 leaves the list
     * untouched.
     */
    fun filterDeviceItems() {
        if (filterStatus == 0) {
            return
        }
        val oldItems = deviceItemsForShow
        val newItems = nbsDeviceManage.filterByStatus(oldItems, filterStatus)
        oldItems.clear()
        oldItems.addAll(newItems)
    }

    /**
     * Appends without checking what is already recorded, so calling it twice records the same
     * items twice.
     */
    fun collectSelectedItems() {
        deviceItemsForShow.forEach {
            if (it.isSelected) recordSelectedItems.add(it)
        }
    }

    /**
     * Hands the new list to the adapter, then updates list/hint visibility and redraws every row.
     */
    fun setDateDeviceItemsForShow(data: MutableList<T>) {
        deviceItemsForShow = data
        deviceAdapter?.setDevices(deviceItemsForShow)
        updateDeviceAdapter()
    }

    fun setOnNBSDeviceListener(listener: DeviceListener<T>) {
        this.listener = listener
    }

    fun setSupportOperate(supportOperate: Boolean) {}
    fun setSupportRefresh(supportRefresh: Boolean) {}
    /**
     * Enables or disables the region selector row, its text and its arrow.
     */
    fun setWidgetEnable(enable: Boolean) {
        findViewById<ConstraintLayout>(ViewIds.device_list_select_group_layout).isEnabled = enable
        findViewById<TextView>(ViewIds.tv_select_region_group).isEnabled = enable
        findViewById<ImageView>(ViewIds.img_select_region_group).isEnabled = enable
    }

    fun setEditEnabled(enable: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.nbs_device_list_edit_iv).isEnabled = enable
    }

    /**
     * -1 finishes the refresh as failed, 0 marks loading in progress and 1 finishes it as
     * successful. For -1 and 0, the page loading view appears only when no pull-to-refresh is
     * running.
     */
    fun updateLoadState(loadState: Int) {
        when (loadState) {
            -1 -> {
                setWidgetEnable(true)
                findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).setEnableRefresh(true)
                findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).finishRefresh(false)
                if (!pullRefresh) {
                    setPageLoadingVisible(true, true)
                }
                pullRefresh = false
            }
            // Widgets stay disabled until -1 or 1 arrives. pullRefresh is deliberately not cleared
            // here, so the pull gesture's own progress indicator keeps replacing the page view.
            0 -> {
                setWidgetEnable(false)
                if (!pullRefresh) {
                    setPageLoadingVisible(true, false)
                    findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).setEnableRefresh(false)
                }
            }
            1 -> {
                setWidgetEnable(true)
                findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).setEnableRefresh(true)
                findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).finishRefresh(true)
                setPageLoadingVisible(false)
                pullRefresh = false
                // Hint type 1 is the only one setHintVisible fills with content. It chooses
                // between "no filter result" and "no device in region".
                if (deviceItemsForShow.isEmpty()) {
                    setHintVisible(true, 1)
                } else {
                    setHintVisible(false, 0)
                }
            }
        }
    }

    /**
     * Re-reads from the cache with the current list, region and new status. It then forces the
     * loaded state, so an empty result shows the hint at once. The edit button is enabled if at
     * least one shown device has manage permission, and the filter icon switches to its filtering
     * look for any status other than 0.
     */
    protected fun changeFilterStatus(status: Int) {
        filterStatus = status
        loadDevices(true)
        updateDeviceAdapter()
        updateLoadState(1)
        var hasManagePermission = false
        deviceItemsForShow.forEach {
            if (it.hasManagePermission()) {
                hasManagePermission = true
            }
        }
        setEditEnabled(hasManagePermission)
        val filterIvRes = if (status == 0) {
            R.drawable.selector_device_list_filter_icon_normal
        } else {
            R.drawable.selector_device_list_filter_icon_filtering
        }
        findViewById<AppCompatImageView>(ViewIds.nbs_device_list_filter_iv).setImageDrawable(
                ContextCompat.getDrawable(context, filterIvRes)
        )
    }

    /**
     * The list and the hint view are always set to opposite visibility.
     */
    protected fun setListVisible(visible: Boolean) {
        findViewById<RecyclerView>(ViewIds.device_list_recycler_view).visibility =
                if (visible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(ViewIds.device_list_hint_view).visibility = if (visible) View.GONE else View.VISIBLE
    }

    open fun initCard(
            parentActivity: AppCompatActivity,
            regionId: String,
            supportSelect: Boolean,
            supportChangeRegion: Boolean,
            enablePullToRefresh: Boolean,
            supportOperate: Boolean = false
    ) {
        activity = parentActivity
        this.regionId = regionId
        this.supportSelect = supportSelect
        this.supportChangeRegion = supportChangeRegion
        // If the cache already holds data, the card opens directly in the loaded state and skips
        // the loading view.
        if (nbsDeviceManage.isLoaded()) {
            updateLoadState(1)
        } else {
            updateLoadState(0)
        }
        // The title bar is hidden only when neither operations nor region changes are supported.
        findViewById<ConstraintLayout>(ViewIds.layout_device_list_title).visibility =
                if (supportOperate || supportChangeRegion) View.VISIBLE else View.GONE
        findViewById<Group>(ViewIds.group_device_operate).visibility = if (supportOperate) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(ViewIds.device_list_select_group_layout).isEnabled = supportChangeRegion
        findViewById<ImageView>(ViewIds.img_select_region_group).visibility =
                if (supportChangeRegion) View.VISIBLE else View.GONE
        // Calling initCard again replaces the adapter and re-registers every listener.
        deviceAdapter = getAdapter()
        findViewById<RecyclerView>(ViewIds.device_list_recycler_view).layoutManager =
                LinearLayoutManager(findViewById<RecyclerView>(ViewIds.device_list_recycler_view).context)
        findViewById<RecyclerView>(ViewIds.device_list_recycler_view).adapter = deviceAdapter
        VmsUtils.setupRefreshLayout(context,
                findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout))
        findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).setEnableRefresh(enablePullToRefresh)
        findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(ViewIds.device_list_refresh_layout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Set before reloading so updateLoadState knows the pull gesture's indicator is
                // already showing.
                pullRefresh = true
                reloadDevices()
            }
        })
        findViewById<PageLoadingView>(ViewIds.device_list_load_layout).setListener(object : PageLoadingView.OnRetryListener {
            override fun onRetry() {
                reloadDevices()
                findViewById<PageLoadingView>(ViewIds.device_list_load_layout).setLoadingState(true, false)
            }
        })
        findViewById<AppCompatImageView>(ViewIds.nbs_device_list_filter_iv).setOnClickListener { view ->
            this.showOperateMenu(
                    view
            )
        }
        findViewById<AppCompatImageView>(ViewIds.nbs_device_list_edit_iv).setOnClickListener {
            listener?.onSelectAllChanged()
        }
        // The action is chosen by comparing the button's current text with the strings
        // setHintVisible writes there, so both places must use the same string resources.
        findViewById<Button>(ViewIds.device_list_hint_operate_tv).setOnClickListener {
            val hintOperate: CharSequence = findViewById<Button>(ViewIds.device_list_hint_operate_tv).text
            if (hintOperate == context.getString(R.string.message_retreat_filtering)) {
                changeFilterStatus(0)
            } else if (hintOperate == context.getString(R.string.device_add_device)) {
                listener?.onLoadFinished()
            }
        }
    }

    /**
     * true asks the cache to rebuild the given shown list for the region and filter; false asks it
     * to load the project's devices for the region.
     */
    protected fun loadDevices(fromCache: Boolean) {
        if (fromCache) {
            nbsDeviceManage.refreshNBSDeviceList(deviceItemsForShow, regionId, filterStatus)
        } else {
            nbsDeviceManage.deviceListLoadNBSDeviceList(projectId, regionId)
        }
    }

    override fun onItemClick(position: Int, data: T) {
        listener?.onDeviceClicked(position, data)
    }

    /**
     * With selection on, this flips the item's flag and redraws only its selection state via the
     * payload. It looks the item up in recordSelectedItems by devId. It adds the item only if it
     * is newly selected and not yet recorded; otherwise it removes it using equals, not devId.
     * Example: tapping device 7 twice adds it, then removes it.
     */
    override fun onItemSelect(position: Int, data: T) {
        //设备选中
        if (supportSelect) {
            val isSelected = !data.isSelected
            data.isSelected = isSelected
            deviceAdapter?.notifyItemChanged(position, DeviceSelectPayload.getPayload())
            val selectedItems = recordSelectedItems
            var isItemExist: T? = null
            val iterator = selectedItems.iterator()
            while (iterator.hasNext()) {
                val value = iterator.next()
                if (data.devId == value.devId) {
                    isItemExist = value
                    break
                }
            }
            if (isSelected && isItemExist == null) {
                selectedItems.add(data)
            } else {
                selectedItems.remove(data)
            }
            // The all-selected state is recomputed after the change and sent with the event.
            listener?.onDeviceSelectChanged(position, data, this.isAllSelected)
        } else {
            //设备操作
            listener?.onDeviceOperated(position, data)
        }
    }

    /**
     * Visibility is updated first in every case. With updateAll false, only the matching row is
     * redrawn; a null or unknown device redraws nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateDeviceAdapter(updateAll: Boolean = true, data: T? = null) {
        setListVisible(deviceItemsForShow.isNotEmpty())
        if (updateAll) {
            deviceAdapter?.notifyDataSetChanged()
            return
        }
        if (data == null) {
            return
        }
        val index: Int = indexOfDevice(data)
        if (index in 0 until deviceItemsForShow.size) {
            deviceAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * First drops the current scope's selections: everything in the default region, or otherwise
     * each recorded device whose regionId is among the regions passed to the applyToRegionById
     * block. Selecting all then re-adds every shown item. Clearing first keeps this region's
     * devices from being recorded twice.
     */
    fun setAllSelected(allSelected: Boolean) {
        if (isDefaultRegion()) {
            recordSelectedItems.clear()
        } else {
            val filterRegionIds = mutableListOf<String>()
            applyToRegionById(regionId) { region ->
                val id = region.id
                filterRegionIds.add(id)
                false
            }
            val removalIterator = recordSelectedItems.iterator()
            // Removing through the same iterator that drives the loop avoids a
            // ConcurrentModificationException.
            for (device in removalIterator) {
                if (filterRegionIds.contains(device.regionId)) {
                    removalIterator.remove()
                }
            }
        }
        if (allSelected) {
            recordSelectedItems.addAll(deviceItemsForShow)
            deviceAdapter?.selectAll(true)
        } else {
            deviceAdapter?.selectAll(false)
        }
    }

    /**
     * The member takes no arguments, so the one-argument call resolves to the imported helper
     * rather than recursing. It receives every device the cache holds, not just the shown ones.
     */
    fun clearSelection() {
        val removedDevices = nbsDeviceManage.getNBSDeviceList()
        clearSelection(removedDevices)
        recordSelectedItems.clear()
        deviceAdapter?.selectAll(false)
    }

    /**
     * measure(0, 0) measures with unspecified sizes before the screen position is read. The popup
     * is placed at the icon's screen position, moved down by 24dp.
     */
    protected fun showOperateMenu(view: View) {
        val location = IntArray(2)
        view.measure(0, 0)
        view.getLocationOnScreen(location)
        val xOffset = location[0]
        val yOffset = location[1]
        val popupContentView =
                LayoutInflater.from(activity).inflate(R.layout.layout_window_device_operate, null)
        menuPopupWindow =
                AnchoredPopupWindow(activity, popupContentView, view, xOffset, yOffset + DisplayUtils.dpToPx(24))
        val allDevice = popupContentView.findViewById<TextView>(ViewIds.tv_all_device)
        val onlineDevice = popupContentView.findViewById<TextView>(ViewIds.tv_filter_online_device)
        val busyDevice = popupContentView.findViewById<TextView>(ViewIds.tv_filter_busy_device)
        val offlineDevice = popupContentView.findViewById<TextView>(ViewIds.tv_filter_offline_device)
        val selectColor = ContextCompat.getColor(context, R.color.blue_tab_indicator)
        // The current filter's entry is highlighted; status 0 and any unknown value highlight
        // "all".
        when (filterStatus) {
            1 -> onlineDevice.setTextColor(selectColor)
            2 -> busyDevice.setTextColor(selectColor)
            3 -> offlineDevice.setTextColor(selectColor)
            else -> allDevice.setTextColor(selectColor)
        }
        // Each entry applies its status, which reloads and redraws the list, and then closes the
        // popup.
        allDevice.setOnClickListener {
            changeFilterStatus(0)
            menuPopupWindow?.dismiss()
        }
        onlineDevice.setOnClickListener {
            changeFilterStatus(1)
            menuPopupWindow?.dismiss()
        }
        busyDevice.setOnClickListener {
            changeFilterStatus(2)
            menuPopupWindow?.dismiss()
        }
        offlineDevice.setOnClickListener {
            changeFilterStatus(3)
            menuPopupWindow?.dismiss()
        }
    }


    /**
     * 设置设备列表和提示视图（没有设备/没有搜索to设备）
     *
     * @param isVisible  提示视图否可见
     * @param hintReason hintReason 提示视图类型
     */
    protected fun setHintVisible(isVisible: Boolean, hintReason: Int) {
        // Only hint type 1 rewrites the image, text and button. Any other type shows the hint view
        // with whatever content it last had.
        if (isVisible) {
            findViewById<LinearLayout>(ViewIds.device_list_hint_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.device_list_recycler_view).visibility = View.GONE
            if (hintReason == 1) {
                findViewById<AppCompatImageView>(ViewIds.device_list_hint_iv).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.device_list_hint_tv).visibility = View.VISIBLE
                // While a filter is active the button offers leaving the filter. Otherwise it
                // offers adding a device, which the click handler set up in initCard turns into
                // onLoadFinished.
                if (isFiltering) {
                    findViewById<Button>(ViewIds.device_list_hint_operate_tv).visibility = View.VISIBLE
                    findViewById<Button>(ViewIds.device_list_hint_operate_tv).text = findViewById<Button>(
                            ViewIds.device_list_hint_operate_tv
                    ).context.getString(R.string.message_retreat_filtering)
                    findViewById<AppCompatImageView>(ViewIds.device_list_hint_iv).setImageResource(R.drawable.filter_no_result)
                    findViewById<TextView>(ViewIds.device_list_hint_tv).text =
                            context.getString(R.string.message_filtered_no_result)
                } else { //当前区域下没有设备
                    findViewById<Button>(ViewIds.device_list_hint_operate_tv).visibility = View.VISIBLE
                    findViewById<Button>(ViewIds.device_list_hint_operate_tv).text = findViewById<Button>(
                            ViewIds.device_list_hint_operate_tv
                    ).context.getString(R.string.device_add_device)
                    findViewById<AppCompatImageView>(ViewIds.device_list_hint_iv).setImageResource(R.drawable.nothing)
                    findViewById<TextView>(ViewIds.device_list_hint_tv).text =
                            context.getString(R.string.device_list_no_device_in_region)
                }
            }
        } else {
            findViewById<LinearLayout>(ViewIds.device_list_hint_view).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.device_list_recycler_view).visibility = View.VISIBLE
        }
    }

    /**
     * 设置页面加载视图
     *
     * @param isVisible 是否可见
     * @param loading   传给加载视图的状态参数
     */
    protected fun setPageLoadingVisible(isVisible: Boolean, loading: Boolean = false) {
        // The visible flag is passed on to the loading view as well as setting its visibility.
        val loadingLayout = findViewById<PageLoadingView>(ViewIds.device_list_load_layout)
        loadingLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        loadingLayout.setLoadingState(isVisible, loading)
    }

    /**
     * Returns -1 for null or for a device not in the shown list. The lookup uses equals, not
     * devId.
     */
    protected fun indexOfDevice(device: T?): Int {
        if (device == null) return -1
        return (deviceItemsForShow.indexOf(device))
    }
}
