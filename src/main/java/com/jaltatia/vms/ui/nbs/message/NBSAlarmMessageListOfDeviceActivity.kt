/*
 * Shows the alarm messages of one device named in the launching intent, using a
 * MessageEventListViewModel whose msgBeanList the AlertMessageAdapter renders directly. onCreate
 * runs initData, which reads the ids and requests the messages, then initView, which wires clicks,
 * the list, the embedded date picker, pull-to-refresh and the filter drawer, and then
 * observeViewModel, whose loadState values -1, 0 and 1 drive handleLoadState. Scrolling keeps
 * selectedCalendar and the date bar in step with the first visible message. Picking a day asks the
 * view model for that day and scrolls to the position it returns. Edit mode swaps the toolbar and
 * shows a bottom bar for deleting or marking selected items, and single-item taps and the
 * long-press popup reuse that selection path by selecting the item first.
 */
package com.jaltatia.vms.ui.nbs.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.jaltatia.datepickerlibrary.date.AbstractDayMessageHandler
import com.jaltatia.datepickerlibrary.date.TPDatePickerDialog
import com.jaltatia.foundation.dialog.RoundProgressBar
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.bean.AlertMessageBean
import com.jaltatia.vms.ui.common.AnchoredPopupWindow
import com.jaltatia.vms.ui.message.AlarmMessageUtils as MessageUtil
import com.jaltatia.vms.util.VmsUtils

import app.device.viewmodel.MessageEventListViewModel
import lib.base.util.AnimationUtil
import com.jaltatia.foundation.Logger
import com.jaltatia.foundation.ViewUtils

import java.util.Calendar

/**
 * The activity is its own click listener, date picker listener and adapter item listener, so every
 * UI event lands in one of the methods below.
 */
class NBSAlarmMessageListOfDeviceActivity : BaseActivity(), View.OnClickListener, TPDatePickerDialog.OnDateSetListener, AlertMessageAdapter.OnAlarmItemListener {

    /**
     * Created on first use, which is initData during onCreate; the adapter below shares this view
     * model's msgBeanList, so data positions from the adapter index straight into
     * viewModel.msgBeanList.
     */
    private val viewModel: MessageEventListViewModel by lazy {
        ViewModelProvider(this).get(MessageEventListViewModel::class.java)
    }

    /**
     * Combined with the refresh layout's own refreshing and loading flags in isLoading;
     * finishRefresh clears it.
     */
    private var isRefreshing = false
    /**
     * Mirrors the adapter's all-selected state: toggleSelectAll flips it, updateSelectAllState
     * overwrites it from the adapter's summary, and entering or leaving edit mode resets it to
     * false.
     */
    private var allSelected = false
    /**
     * Written only by updateFilterIcon from viewModel.hasNoTypeFilter; handleLoadState reads it to
     * choose the empty-list text and whether to offer the reset-filter button.
     */
    private var isFiltering = false

    /**
     * True while the date picker container is visible; after initData, showDateFilter is the only
     * writer.
     */
    private var isDateFilterShown = false

    /**
     * Set by the list's scroll-state callback: true while dragging or settling, false once idle.
     */
    private var isScrolling = false

    private val messageEventListAdapter: AlertMessageAdapter by lazy {
        AlertMessageAdapter(viewModel.msgBeanList, this)
    }
    /**
     * Built without synchronization; it is reached from onCreate and UI callbacks. The same
     * instance is handed to the RecyclerView and used by onScrolled and onDateSet.
     */
    private val layoutManager: LinearLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        LinearLayoutManager(this)
    }

    /**
     * Log tag passed to Logger in markAsRead and the delete callback.
     */
    val TAG = NBSAlarmMessageListOfDeviceActivity::class.java.simpleName
    /**
     * Fragment tag used to find and remove an earlier date picker fragment before a new one is
     * added.
     */
    private val TAG_DATE_PICKER = TPDatePickerDialog::class.java.simpleName
    private var datePickerDialog: TPDatePickerDialog? = null
    /**
     * The day shown in the date bar and highlighted in the picker. setupDatePicker creates it, and
     * scrolling, syncSelectedCalendar and onDateSet change it in place. The null-safe calls make
     * those updates no-ops until it exists.
     */
    private var selectedCalendar: Calendar? = null

    private var operationPopup: AnchoredPopupWindow? = null
    private var filterPanel: MessageFilter? = null

    /**
     * Order matters: initData resets the view model's filter before initView reads it in
     * updateFilterIcon, and the views and date picker exist before observeViewModel can trigger
     * handleLoadState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nbs_alarm_message_list_of_device)
        initData()
        initView()
        observeViewModel()
    }

    /**
     * Missing string extras reach the view model as null, and the source type defaults to 0. The
     * first day's messages are requested here, before any observer is registered.
     */
    fun initData() {
        allSelected = false
        isDateFilterShown = false
        isFiltering = false
        intent.apply {
            viewModel.apply {
                getStringExtra("extra_project_id").run {
                    setProjectId(this)
                }
                getStringExtra("extra_device_id").run {
                    setDeviceId(this)
                }

                val sourceType = getIntExtra("extra_nbs_message_trigger_source_type", 0)
                setSourceType(sourceType)

                // The type filter is cleared before the first request, so the first load is
                // unfiltered and the filter icon later starts in its normal state.
                resetFilter()
                requestMessageOfDay()
            }
        }
    }


    fun initView() {
        // A missing device name gives an empty title rather than null.
        findViewById<TextView>(R.id.message_device_list_name_title_tv).text = intent.getStringExtra("extra_device_name") ?: ""
        // onClick tells these views apart by comparing against findViewById results, so a view
        // added here also needs a matching branch in onClick.
        ViewUtils.setOnClickListener(this,
                findViewById<AppCompatImageView>(R.id.message_device_list_back_iv),
                findViewById<TextView>(R.id.message_device_list_select_all_tv),
                findViewById<TextView>(R.id.message_device_list_cancel_edit_tv),
                findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv),
                findViewById<AppCompatImageView>(R.id.message_device_list_edit_iv),
                findViewById<TextView>(R.id.message_device_list_retry_tv),
                findViewById<TextView>(R.id.message_device_list_filter_retreat_tv),
                findViewById<TextView>(R.id.message_bottom_delete_tv),
                findViewById<TextView>(R.id.message_bottom_marked_tv),
                findViewById<TextView>(R.id.message_list_filter_reset_tv),
                findViewById<TextView>(R.id.message_list_filter_confirm_tv),
                findViewById<RelativeLayout>(R.id.layout_nbs_device_message_date_bar),
                findViewById<ConstraintLayout>(R.id.message_device_list_date_filter_space)
        )

        setupRecyclerView()

        setupDatePicker()

        // Pull-down reloads through requestData; load-more is disabled, so pull-to-refresh is the
        // only gesture that triggers a reload.
        findViewById<SmartRefreshLayout>(R.id.message_device_list_refresh_layout).apply {
            VmsUtils.setupRefreshLayout(context, this)
            setEnableLoadMore(false)
            setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
                override fun onRefresh(it: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                    requestData()
                }
            })
        }

        updateFilterIcon()

        // Locked closed so a swipe cannot open the filter drawer; the app can still open it in
        // code, which the filter icon branch of onClick does.
        findViewById<DrawerLayout>(R.id.message_device_list_drawer).apply {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            setScrimColor(ContextCompat.getColor(this.context, R.color.black_40))
        }
        // The filter panel lives inside the drawer's container and is fed alarm type lists by
        // onClick and toggleDrawer.
        filterPanel = MessageFilterView(findViewById<FrameLayout>(R.id.message_device_list_filter_container))
    }

    /**
     * loadState changes go to handleLoadState. A filterDrawerState of 1 calls toggleDrawer, and
     * any other value is ignored.
     */
    fun observeViewModel() {
        viewModel.run {
            loadState.observe(this@NBSAlarmMessageListOfDeviceActivity) {
                handleLoadState(it)
            }

            filterDrawerState.observe(this@NBSAlarmMessageListOfDeviceActivity) {
                if (it == 1) {
                    toggleDrawer()
                }
            }
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.message_device_list_rv).apply {
            adapter = messageEventListAdapter
            layoutManager = this@NBSAlarmMessageListOfDeviceActivity.layoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> isScrolling = false
                        RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> isScrolling = true
                    }
                }

                // The adapter position of the first visible row is converted to a data position; a
                // negative result means a non-message row such as the date header. At the very top
                // outside edit mode, the picker resyncs to today.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val firstVisibleItemPos = this@NBSAlarmMessageListOfDeviceActivity.layoutManager.findFirstVisibleItemPosition()
                    val realFirstVisibleItemPos = messageEventListAdapter.toDataPosition(firstVisibleItemPos)
                    if (realFirstVisibleItemPos < 0) {
                        if (!messageEventListAdapter.isEditMode() && messageEventListAdapter.isShowDateHeader() && firstVisibleItemPos == 0)
                            syncSelectedCalendar(null)
                    }else{
                        syncSelectedCalendar(viewModel.msgBeanList[realFirstVisibleItemPos])
                    }

                    // Adapter row 0 resets the bar to today with a fresh calendar. Further down,
                    // the first visible message's date is copied in only when the year, month or
                    // day differs, so the text is not rewritten on every scroll pixel.
                    if (firstVisibleItemPos == 0) {
                        selectedCalendar = MessageUtil.getGmt8Calendar()
                        updateDateText()
                    } else if (firstVisibleItemPos>= 0 && firstVisibleItemPos < viewModel.msgBeanList.size) {
                        selectedCalendar?.run {
                            val item = viewModel.msgBeanList[realFirstVisibleItemPos]
                            val year = item.getiYear()
                            // Beans hold a 1-based month while Calendar.MONTH is 0-based, so a
                            // message from March (3) becomes 2 before it is compared and set.
                            val month = item.getiMonth()-1
                            val day = item.getiDay()
                            if (get(Calendar.MONTH) != month || get(Calendar.YEAR) != year || get(Calendar.DAY_OF_MONTH) != day) {
                               set(year, month, day, 0, 0,0)
                                updateDateText()
                            }


                        }
                    }
                }
            })
        }
    }

    /**
     * -1 shows the retry hint, 0 shows the loading bar and 1 shows the result. During a pull
     * refresh a 0 is ignored, so the refresh header stands in for the loading bar; any other state
     * first ends the refresh.
     */
    private fun handleLoadState(state: Int) {
        if (isLoading()) {
            if (state == 0) {
                return
            } else {
                finishRefresh()
            }
        }

        // All three states after loading disable the filter, edit and calendar icons, so the user
        // cannot edit or filter a list that is not there.
        if (state == -1) {
            findViewById<RecyclerView>(R.id.message_device_list_rv).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.message_device_list_hint_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.message_device_list_retry_tv).visibility = View.VISIBLE
            findViewById<RoundProgressBar>(R.id.message_device_list_loading_bar).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_none_tv).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_filter_retreat_tv).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_calender_iv).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv).isEnabled = false
            findViewById<AppCompatImageView>(R.id.message_device_list_edit_iv).isEnabled = false
            findViewById<AppCompatImageView>(R.id.device_message_list_filter_date_calender_iv).isEnabled = false
        } else if (state == 0) {
            findViewById<RecyclerView>(R.id.message_device_list_rv).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.message_device_list_hint_container).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_retry_tv).visibility = View.GONE
            findViewById<RoundProgressBar>(R.id.message_device_list_loading_bar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.message_device_list_none_tv).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_filter_retreat_tv).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_calender_iv).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv).isEnabled = false
            findViewById<AppCompatImageView>(R.id.message_device_list_edit_iv).isEnabled = false
            findViewById<AppCompatImageView>(R.id.device_message_list_filter_date_calender_iv).isEnabled = false
        } else if (state == 1) {
            findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv).isEnabled = true
            // The date bar appears only when there is at least one message.
            findViewById<TextView>(R.id.message_device_list_calender_iv).visibility = if (viewModel.msgBeanList.isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<SmartRefreshLayout>(R.id.message_device_list_refresh_layout).setEnableScrollContentWhenRefreshed(true)
            findViewById<RecyclerView>(R.id.message_device_list_rv).visibility = View.VISIBLE
            // The adapter refreshes its date header before the empty or non-empty views are
            // chosen.
            messageEventListAdapter.updateDateHeader()
            if (viewModel.msgBeanList.isEmpty()) {
                findViewById<ConstraintLayout>(R.id.message_device_list_hint_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.message_device_list_retry_tv).visibility = View.GONE
                findViewById<RoundProgressBar>(R.id.message_device_list_loading_bar).visibility = View.GONE
                findViewById<TextView>(R.id.message_device_list_none_tv).visibility = View.VISIBLE
                // When a type filter is active, an empty result gets the filtered-no-result text
                // and a button to reset the filter; otherwise the plain no-messages text is shown.
                if (isFiltering) {
                    findViewById<TextView>(R.id.message_device_list_filter_retreat_tv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.message_device_list_none_tv).text = getString(R.string.message_filtered_no_result)
                } else {
                    findViewById<TextView>(R.id.message_device_list_filter_retreat_tv).visibility = View.GONE
                    findViewById<TextView>(R.id.message_device_list_none_tv).text = getString(R.string.message_no_msg)
                }
                findViewById<AppCompatImageView>(R.id.message_device_list_edit_iv).isEnabled = false
                findViewById<AppCompatImageView>(R.id.device_message_list_filter_date_calender_iv).isEnabled = false
            } else {
                findViewById<ConstraintLayout>(R.id.message_device_list_hint_container).visibility = View.GONE
                updateSelectAllState()
                // After a non-empty load, the picker highlight follows the first message in the
                // list.
                syncSelectedCalendar(viewModel.msgBeanList[0])
                findViewById<AppCompatImageView>(R.id.message_device_list_edit_iv).isEnabled = true
                findViewById<AppCompatImageView>(R.id.device_message_list_filter_date_calender_iv).isEnabled = true
            }
        }
    }

    /**
     * A null item means today in GMT+8. Otherwise the message's log time is used, truncated to
     * midnight so that the picker compares by day only.
     */
    private fun syncSelectedCalendar(item: AlertMessageBean?) {
        val timeInMills=  if (item != null) item.getlLogTime() else MessageUtil.getGmt8Calendar().timeInMillis
        selectedCalendar?.setTimeInMillis(timeInMills)
        MessageUtil.clearTimeOfDay(selectedCalendar)
        datePickerDialog?.updateDaySelected(selectedCalendar)

    }

    /**
     * Ends both the refresh and the load-more animations, since either could be running.
     */
    private fun finishRefresh() {
        isRefreshing = false
        findViewById<SmartRefreshLayout>(R.id.message_device_list_refresh_layout).run {
            finishRefresh()
            finishLoadMore()
        }
    }

    /**
     * Inside run the receiver is the refresh layout, so isRefreshing() and isLoading() there call
     * the layout's methods, not this function or the field.
     */
    private fun isLoading(): Boolean {
        return isRefreshing || findViewById<SmartRefreshLayout>(R.id.message_device_list_refresh_layout).run {
            isRefreshing() || isLoading()
        }
    }

    /**
     * If a fragment with this tag already exists, it is removed in the same transaction that adds
     * the new picker, so only one stays in the container.
     */
    private fun setupDatePicker() {
        selectedCalendar = MessageUtil.getGmt8Calendar()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val datePickerFragment = fm.findFragmentByTag(TAG_DATE_PICKER)
        if (datePickerFragment != null) {
            ft.remove(datePickerFragment)
        }
        datePickerDialog = TPDatePickerDialog.Builder().apply {
            setOnDateSetListener(this@NBSAlarmMessageListOfDeviceActivity)
            setDayMessageHandler(object : AbstractDayMessageHandler() {
                // For each day drawn, the picker gets the view model's read status for that day's
                // midnight timestamp in GMT+8, and the two colors mark days with read and unread
                // messages.
                override fun getDayMessageState(year: Int, month: Int, day: Int): Int {
                    val cal = MessageUtil.getGmt8Calendar()
                    cal.set(year, month, day)
                    MessageUtil.clearTimeOfDay(cal)
                    return this@NBSAlarmMessageListOfDeviceActivity.viewModel.getDayReadStatus(cal.timeInMillis)
                }

                override fun getHasReadMsgColor(): Int {
                    return ContextCompat.getColor(this@NBSAlarmMessageListOfDeviceActivity, R.color.meaasge_calendar_has_read_msg)
                }

                override fun getHasMsgColor(): Int {
                    return ContextCompat.getColor(this@NBSAlarmMessageListOfDeviceActivity, R.color.message_calendar_has_msg)
                }
            })
        }.build()?.apply {
            initDaySelected(MessageUtil.getGmt8Calendar())
            ft.add(R.id.message_device_list_date_filter_container, this, TAG_DATE_PICKER)
            ft.commit()
        }
    }

    /**
     * Pull-to-refresh and the retry button both reload through the no-argument day request.
     */
    private fun requestData() {
        viewModel.requestMessageOfDay()
    }

    /**
     * After flipping the adapter's selection, updateSelectAllState reads the adapter's summary
     * back, so the label and allSelected follow what the adapter actually selected.
     */
    private fun toggleSelectAll() {
        allSelected = !allSelected
        messageEventListAdapter.selectAll(allSelected)
        updateSelectAllState()
        updateBottomBar()
    }

    /**
     * getSelectionSummary returns a pair of all-selected and selected count. For example, 3 of 5
     * selected gives the select-all label and a count of 3, and 5 of 5 gives the deselect-all
     * label.
     */
    private fun updateSelectAllState() {
        if (messageEventListAdapter.isEditMode()) {
            findViewById<TextView>(R.id.message_device_list_select_all_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.message_device_list_selected_count_tv).visibility = View.VISIBLE
            messageEventListAdapter.getSelectionSummary().run {
                allSelected = first
                val selectedCount = second
                findViewById<TextView>(R.id.message_device_list_select_all_tv).text = getString(if (allSelected) R.string.common_deselect_all else R.string.common_select_all)
                findViewById<TextView>(R.id.message_device_list_selected_count_tv).text = getString(R.string.common_selected, selectedCount)
            }

        } else {
            allSelected = false
            findViewById<TextView>(R.id.message_device_list_select_all_tv).visibility = View.GONE
            findViewById<TextView>(R.id.message_device_list_selected_count_tv).visibility = View.GONE
        }
    }


    /**
     * The date picker is closed first, and pull-to-refresh is disabled while editing so the list
     * is not reloaded under a selection.
     */
    private fun setEditMode(editMode: Boolean) {
        if (isDateFilterShown)  { showDateFilter(false) }
        messageEventListAdapter.setEditMode(editMode)
        updateEditMode()
        updateBottomBar()
        findViewById<SmartRefreshLayout>(R.id.message_device_list_refresh_layout).setEnableRefresh(!editMode)
    }

    /**
     * Edit mode shows the select-all, cancel and count views and hides back, filter, edit and
     * title; leaving edit mode does the reverse. On entry the count reads 0 and the label reads
     * select all.
     */
    private fun updateEditMode() {
        val editMode = messageEventListAdapter.isEditMode()
        ViewUtils.setViewsVisibility(if (editMode) View.VISIBLE else View.GONE,
                findViewById(R.id.message_device_list_select_all_tv),
                findViewById(R.id.message_device_list_cancel_edit_tv),
                findViewById(R.id.message_device_list_selected_count_tv)
        )

        ViewUtils.setViewsVisibility(if (editMode) View.GONE else View.VISIBLE,
                findViewById(R.id.message_device_list_back_iv),
                findViewById(R.id.message_device_list_filter_iv),
                findViewById(R.id.message_device_list_edit_iv),
                findViewById(R.id.message_device_list_name_title_tv))

        if (editMode) {
            allSelected = false
            findViewById<TextView>(R.id.message_device_list_selected_count_tv).text = getString(R.string.common_selected, 0)
            findViewById<TextView>(R.id.message_device_list_select_all_tv).text = getString(R.string.common_select_all)
        }
    }

    /**
     * If the drawer is already open, the items are refreshed at once. Otherwise a listener
     * refreshes them when the drawer finishes opening, and each call made while closed adds
     * another listener.
     */
    private fun toggleDrawer() {
        findViewById<DrawerLayout>(R.id.message_device_list_drawer).apply {
            if (isDrawerOpen(GravityCompat.END)) {
                filterPanel?.updateItems(viewModel.getAlarmTypeInfoList())
            } else {
                // Refresh the filter panel once the drawer has opened
                addDrawerListener(object : DrawerLayout.DrawerListener {

                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

                    override fun onDrawerOpened(drawerView: View) {
                        filterPanel?.updateItems(viewModel.getAlarmTypeInfoList())
                    }

                    override fun onDrawerClosed(drawerView: View) {}

                    override fun onDrawerStateChanged(newState: Int) {}

                })
            }
        }
    }

    /**
     * Keeps isFiltering and the filter icon in step with the view model's type filter.
     */
    private fun updateFilterIcon() {
        if (viewModel.hasNoTypeFilter()) {
            isFiltering = false
            findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv).setImageResource(R.drawable.selector_device_list_filter_icon_normal)
        } else {
            isFiltering = true
            findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv).setImageResource(R.drawable.selector_device_list_filter_icon_filtering)
        }
    }

    /**
     * An empty list is what the reset-filter button passes.
     */
    private fun filterByType(typeList: ArrayList<String>) {
        viewModel.updateTypeFilterList(typeList)
        updateFilterIcon()
    }

    /**
     * Back first closes the filter drawer, then leaves edit mode, and only then finishes,
     * returning the device id with RESULT_OK.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.message_device_list_drawer).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.message_device_list_drawer).closeDrawer(GravityCompat.END)
        } else if (messageEventListAdapter.isEditMode()) {
            setEditMode(false)
        } else {
            setResult(Activity.RESULT_OK, Intent().apply { putExtra("extra_device_id", viewModel.getDeviceId())})
            finish()
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<AppCompatImageView>(R.id.message_device_list_back_iv)) {
            onBackPressed()
        } else if (v == findViewById<TextView>(R.id.message_device_list_select_all_tv)) {
            toggleSelectAll()
        } else if (v == findViewById<TextView>(R.id.message_device_list_cancel_edit_tv)) {
            setEditMode(false)
        } else if (v == findViewById<AppCompatImageView>(R.id.message_device_list_edit_iv)) {
            setEditMode(true)
        } else if (v == findViewById<RelativeLayout>(R.id.layout_nbs_device_message_date_bar)) {
            showDateFilter(!isDateFilterShown)
        } else if (v == findViewById<ConstraintLayout>(R.id.message_device_list_date_filter_space)) {
            if (isDateFilterShown) showDateFilter(false)
        } else if (v == findViewById<AppCompatImageView>(R.id.message_device_list_filter_iv)) {
            // The type list is built from the device's messages first, then handed to the panel.
            if (isDateFilterShown) showDateFilter(false)
            viewModel.requestAlarmTypeInfoList()
            val queryInfo = viewModel.getAlarmTypeInfoList()
            filterPanel?.setFilterItems(queryInfo)
            findViewById<DrawerLayout>(R.id.message_device_list_drawer).openDrawer(GravityCompat.END)
        } else if (v == findViewById<TextView>(R.id.message_device_list_filter_retreat_tv)) {
            // The reset button clears the view model's filter and applies an empty type list,
            // which also updates the icon and isFiltering.
            viewModel.resetFilter()
            filterByType(arrayListOf<String>())
        } else if (v == findViewById<TextView>(R.id.message_device_list_retry_tv)) {
            requestData()
        } else if (v == findViewById<TextView>(R.id.message_bottom_delete_tv)) {
            showDeleteDialog()
        } else if (v == findViewById<TextView>(R.id.message_bottom_marked_tv)) {
            markAsRead(true)
        } else if (v == findViewById<TextView>(R.id.message_list_filter_reset_tv)) {
            filterPanel?.clearSelection()
        } else if (v == findViewById<TextView>(R.id.message_list_filter_confirm_tv)) {
            // The drawer closes first, and the checked types are applied in the panel's callback.
            findViewById<DrawerLayout>(R.id.message_device_list_drawer).closeDrawer(GravityCompat.END)
            filterPanel?.getCheckedTypes {
                filterByType(it)
            }
        }
    }


    /**
     * getSelectedIds returns a pair: first tells whether the marking action is allowed, second
     * holds the selected ids. Delete is enabled whenever any id is selected.
     */
    private fun updateBottomBar() {
        if (messageEventListAdapter.isEditMode()) {
            findViewById<ConstraintLayout>(R.id.message_bottom_operation_container).run {
                visibility = View.VISIBLE
            }
            val hasSelectedItem = messageEventListAdapter.getSelectedIds().second.isNotEmpty()
            val unReadItemListNotEmpty = messageEventListAdapter.getSelectedIds().first
            findViewById<TextView>(R.id.message_bottom_delete_tv).run { isEnabled = hasSelectedItem }
            findViewById<TextView>(R.id.message_bottom_marked_tv).run { isEnabled = unReadItemListNotEmpty }
        } else {
            findViewById<ConstraintLayout>(R.id.message_bottom_operation_container).visibility = View.GONE
        }

    }

    /**
     * Works on the adapter's currently selected ids, which is why tap and popup callers select the
     * item first. Marking read waits for the view model result, updates the adapter only on
     * success and always leaves edit mode; marking unread updates the adapter at once without
     * waiting.
     */
    private fun markAsRead(read: Boolean) {
        showLoading2(getString(if (read) R.string.message_device_item_list_marking else R.string.message_device_item_list_cancel_mark))
        val arrayList = messageEventListAdapter.getSelectedIds().second
        if (read) {
            viewModel.makeAsRead(arrayList).observe(this) {
                dismissLoading3()
                Logger.log(TAG, "标为已读,it.isSuccess:${it.isSuccess}")
                if(it.isSuccess){
                    messageEventListAdapter.markSelectedRead(true)
                }else{
                    showTipsToast(it.errorMsg)
                }
                setEditMode(false)
            }
        } else {
            viewModel.makeAsUnRead(arrayList)
            messageEventListAdapter.markSelectedRead(false)
            dismissLoading3()
        }

    }

    /**
     * The prompt is formatted with the selected count. Button 2 runs the deletion for the selected
     * ids.
     */
    private fun showDeleteDialog() {
        val list = messageEventListAdapter.getSelectionSummary().second
        val dialog = TipsDialog.newInstance(getString(R.string.message_device_item_list_delete_tips, list), null, false, false)
                .setButtonText(2, getString(R.string.common_delete))
                .setButton(1, getString(R.string.common_cancel), R.color.red)
                .setSelectListener(object : TipsDialog.SelectListener{
                    override fun onSelect(id: Int, tipsDialog: TipsDialog?) {
                        tipsDialog?.apply {
                            dismiss()
                        }
                        // Button 2 is delete and 1 is cancel; cancel dismisses the dialog and, outside
                        // edit mode, drops the selection a long-press delete made.
                        if (id == 2) {
                            this@NBSAlarmMessageListOfDeviceActivity.showLoading2(this@NBSAlarmMessageListOfDeviceActivity.getString(R.string.message_device_item_list_deleting))
                            // On success the adapter drops the selected rows and
                            // handleLoadState(1) re-evaluates the empty state, icons and date bar.
                            // Edit mode ends whether the deletion succeeds or fails.
                            viewModel.deleteAlarmMessage(messageEventListAdapter.getSelectedIds().second).observe(this@NBSAlarmMessageListOfDeviceActivity) {
                                this@NBSAlarmMessageListOfDeviceActivity.dismissLoading3()
                                Logger.log(TAG, "删除消息：it.isSuccess ${it.isSuccess}")
                                if (it.isSuccess) {
                                    messageEventListAdapter.deleteSelected()
                                    handleLoadState(1)
                                } else {
                                    this@NBSAlarmMessageListOfDeviceActivity.showTipsToast(it.errorMsg)
                                }
                                this@NBSAlarmMessageListOfDeviceActivity.setEditMode(false)

                            }
                        } else if (!messageEventListAdapter.isEditMode()) {
                            messageEventListAdapter.selectAll(false)
                        }

                    }

                })
        if (!dialog.isVisible) dialog.show(supportFragmentManager, TipsDialog.TAG)

    }

    /**
     * The picker is updated to selectedCalendar before it opens or closes, so it highlights the
     * day shown in the bar. The date bar background is darker while the picker is open.
     */
    private fun showDateFilter(show: Boolean) {
        val calendar = selectedCalendar
        datePickerDialog?.updateDaySelected(calendar)
        isDateFilterShown = show
        val space = findViewById<ConstraintLayout>(R.id.message_device_list_date_filter_space)
        val container = findViewById<LinearLayout>(R.id.message_device_list_date_filter_container)
        if (show) {
            container.startAnimation(AnimationUtil.enterAnimation(this))
            space.startAnimation(AnimationUtil.alphaAnimation(0F, 1F))
            ViewUtils.setViewsVisibility(View.VISIBLE, container, space)
            findViewById<RelativeLayout>(R.id.layout_nbs_device_message_date_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.common_background_80))
        } else {
            container.startAnimation(AnimationUtil.exitAnimation(this))
            space.startAnimation(AnimationUtil.alphaAnimation(1F, 0F))
            ViewUtils.setViewsVisibility(View.GONE, container, space)
            findViewById<RelativeLayout>(R.id.layout_nbs_device_message_date_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.common_background))
        }

    }

    /**
     * A null calendar gives null text.
     */
    private fun updateDateText() {
        findViewById<TextView>(R.id.message_device_list_calender_iv).text = selectedCalendar?.let {
            MessageUtil.formatMessageDate(it.timeInMillis, false)
        }
    }

    /**
     * The picker's month is 0-based, so picking 5 March gives month 2 and formatDate receives 3.
     * The view model returns the data position of that day's messages; a negative adapter position
     * means nothing is scrolled.
     */
    override fun onDateSet(view: TPDatePickerDialog?, year: Int, month: Int, day: Int) {
        selectedCalendar?.set(year, month, day)
        updateDateText()
        if (isDateFilterShown) {
            showDateFilter(false)
        }
        val dateStr = MessageUtil.formatDate(year, month + 1, day)
        val dataPosition = viewModel.requestMessageOfDay(dateStr)
        val adapterPosition = messageEventListAdapter.toAdapterPosition(dataPosition)
        if (adapterPosition >= 0) layoutManager.scrollToPositionWithOffset(adapterPosition, -1)


    }

    /**
     * Both calendars are cut to midnight, so only the day is compared. With today being the 10th,
     * tapping the 11th is rejected as a future day, and a past day whose read status is 0 is
     * rejected too; both show the no-message toast.
     */
    override fun isDateSelectable(year: Int, month: Int, day: Int): Boolean {
        val calendar = MessageUtil.getGmt8Calendar()
        calendar.set(year, month, day)
        val todayCalendar = MessageUtil.getGmt8Calendar()
        MessageUtil.clearTimeOfDay(todayCalendar)
        MessageUtil.clearTimeOfDay(calendar)
        if (calendar.timeInMillis > todayCalendar.timeInMillis) {
            showTipsToast(resources.getString(R.string.message_date_picker_no_msg))
            return false
        }
        val recordsCountOfDay = viewModel.getDayReadStatus(calendar.timeInMillis)
        if (recordsCountOfDay == 0) {
            showTipsToast(resources.getString(R.string.message_date_picker_no_msg))
            return false
        }
        return true
    }

    /**
     * In edit mode a tap toggles the selection, and the string payload limits the rebind to that
     * row. Outside edit mode a tap on an unread message marks it read through the selection path,
     * and a tap on a read one does nothing.
     */
    override fun onItemClick(v: View, position: Int, item: AlertMessageBean) {
        if (messageEventListAdapter.isEditMode()) {
            item.setSelected(!item.isSelected)
            messageEventListAdapter.notifyItemChanged(position, "msg_list_item_changed_tag")
            updateSelectAllState()
            updateBottomBar()
        } else {
            if (item.hasReadMark()) return
            item.setSelected(true)
            markAsRead(true)
        }
    }

    /**
     * Ignored in edit mode. The popup is anchored at the touch point, and its mark entry flips the
     * item's read state. The delete entry selects the item and opens the same dialog as bulk
     * delete, whose cancel clears the selection outside edit mode.
     */
    override fun onItemLongClick(v: View, position: Int, x: Float, y: Float, item: AlertMessageBean) {
        if (messageEventListAdapter.isEditMode()) return
        val popContentView = LayoutInflater.from(this).inflate(R.layout.message_list_item_operations_menu, null)
        operationPopup = AnchoredPopupWindow(this, popContentView, v, x.toInt(), y.toInt())
        val hasRead = item.hasReadMark()
        popContentView.findViewById<TextView>(R.id.message_dialog_mark_item_textview_id).text = getString(if (hasRead) R.string.message_marked_as_unread else R.string.message_marked_as_read)
        popContentView.findViewById<LinearLayout>(R.id.message_dialog_mark_item_linearlayout_id).setOnClickListener {
            operationPopup?.dismiss()
            item.setSelected(true)
            markAsRead(!hasRead)
        }

        popContentView.findViewById<LinearLayout>(R.id.message_dialog_delete_item_linearlayout_id).setOnClickListener {
            operationPopup?.dismiss()
            item.setSelected(true)
            showDeleteDialog()
        }
    }

}
