/*
 * Shows scanned Wi-Fi networks in a swipe-to-refresh list and sends the user's pick to overridable
 * hooks. onViewCreated runs initData, then initView, which posts a task that starts the refresh
 * spinner. Subclasses fill the shared wifiList through getWifiList and getAdapter, set
 * hasScanResult, and report progress through setRefreshing, setRetryLayoutVisible or onScanFailed.
 * Tapping the last row goes to onOtherNetworkSelected, an open network goes straight to
 * onWifiConnect, and a secured one goes through a password dialog first. The host activity must be
 * an OnBoardingActivity, because initData and initView cast to it.
 */
package com.jaltatia.vms.ui.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaltatia.foundation.bean.TPWifiScanResult
import com.jaltatia.vms.R
import com.jaltatia.vms.common.CommonWithPicEditTextDialog
import com.jaltatia.vms.producer.BaseAddDeviceProducer

/**
 * Base screen for choosing a Wi-Fi network during device onboarding.
 */
open class OnboardingSelectWifiBaseFragment : DeviceAddBaseFragment(),
    View.OnClickListener, WifiListAdapter.OnWifiItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used as the fragment tag when the password dialog is shown.
     */
    private val tag = OnboardingSelectWifiBaseFragment::class.java.simpleName

    private var adapter: WifiListAdapter? = null

    /**
     * Backs the adapter directly, so changes made in place show up after notifyDataSetChanged.
     */
    private val wifiList = ArrayList<TPWifiScanResult>()
    /**
     * Stays false until a subclass sets it; hideRetryLayout only acts while it is false, and
     * onScanFailed resets it.
     */
    private var hasScanResult = false

    /**
     * A synthetic "others" entry with an empty second field and zero numbers; onScanFailed appends
     * it so the user can still pick a network by hand.
     */
    private var othersOption: TPWifiScanResult? = null

    override fun initData() {
        othersOption =
            TPWifiScanResult(getString(R.string.device_add_others), "", 0, 0, 0)
        // Sets the listType from the base class to the host activity's add type; if the host is
        // not an OnBoardingActivity, the cast throws.
        listType = (activity as OnBoardingActivity).getAddType()
    }

    /**
     * Relies on requireView, so it may only run after onCreateView has returned a view, as
     * onViewCreated ensures.
     */
    override fun initView(rootView: View) {
        val titleBar = (activity as OnBoardingActivity).getTitleBar()
        (activity as OnBoardingActivity).initTitleBar(titleBar)
        titleBar.updateLeftImage(R.drawable.selector_titlebar_back_light, this)
        requireView().findViewById<TextView>(R.id.wifi_select_others_tv).setOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout)
            .setColorSchemeResources(R.color.theme_highlight_on_bright_bg)

        adapter = WifiListAdapter(activity, wifiList, this)
        requireView().findViewById<RecyclerView>(R.id.fragment_onboarding_select_wifi_recyclerview).setAdapter(
                adapter
            )
        requireView().findViewById<RecyclerView>(R.id.fragment_onboarding_select_wifi_recyclerview).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout)
            .setOnRefreshListener(this)
        // Posted so the spinner starts after the current layout pass rather than while the view is
        // still being attached.
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout)
            .post(object : Runnable {
                override fun run() {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout).isRefreshing =
                        true
                    hideRetryLayout()
                }

            })

        requireView().findViewById<LinearLayout>(R.id.device_add_wifi_retry_layout).setOnClickListener(this)
        // The retry layout starts hidden and is shown only through onScanFailed or
        // setRetryLayoutVisible(true).
        requireView().findViewById<LinearLayout>(R.id.device_add_wifi_retry_layout).setVisibility(View.GONE)

        // Uses the setText overload that takes a string resource id.
        requireView().findViewById<EditText>(R.id.onboarding_device_add_select_wifi_guide_content_tv)
            .setText(guideContentResId())
    }

    /**
     * Chooses the guide text by the devType of the device being added. For example, devType 3
     * picks the camera_display string, 4 the doorbell string, 0 the device string, and any other
     * value, such as 1, the generic string.
     */
    private fun guideContentResId(): Int = when (BaseAddDeviceProducer.getInstance().deviceBeanForAdd.devType) {
        0 -> R.string.onboarding_device_add_select_wifi_guide_content
        3 -> R.string.onboarding_camera_display_add_select_wifi_guide_content
        4 -> R.string.onboarding_doorbell_add_select_wifi_guide_content
        else -> R.string.onboarding_add_select_wifi_guide_content
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_bar_left_back_iv -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.device_add_wifi_retry_layout -> {
                retry()
            }
        }
    }

    /**
     * Puts the screen back into its loading state: hides the retry layout, shows the spinner, then
     * calls the overridable hideRetryLayout.
     */
    private fun retry() {
        requireView().findViewById<LinearLayout>(R.id.device_add_wifi_retry_layout).setVisibility(View.GONE)
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout).isRefreshing =
            true
        hideRetryLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_select_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs before initView, and both run here rather than in onCreateView because
        // initView needs requireView.
        initData()
        initView(view)
    }

    /**
     * Does nothing while the adapter is null. The last position is always treated as the "others"
     * row, whatever entry it holds, so subclasses must keep that entry at the end. With 5 rows, a
     * tap on position 4 calls onOtherNetworkSelected.
     */
    override fun onItemClick(position: Int) {
        adapter?.let { adapter ->
            if (position == adapter.getItemCount() - 1) {
                val item = wifiList[position]
                onOtherNetworkSelected(item)
            } else {
                // auth 0 means no password is asked for, and the entry goes straight to
                // onWifiConnect.
                if (wifiList[position].auth == 0) {
                    onWifiConnect(wifiList[position])
                } else {
                    val confirmDialog = CommonWithPicEditTextDialog.newInstance(
                        getString(R.string.onboarding_device_enter_password_dialog),
                        true,
                        false,
                        2
                    )
                    // The dialog is shown only while the fragment is attached to an activity.
                    activity?.let { activity ->
                        confirmDialog.setConfirmListener(
                            WifiPasswordDialogListener(
                                confirmDialog,
                                this,
                                position
                            )
                        )
                            .show(activity.supportFragmentManager, tag)
                    }
                }
            }
        }
    }

    /**
     * A swipe only calls hideRetryLayout here; subclasses override that method or this one to
     * rescan.
     */
    override fun onRefresh() {
        hideRetryLayout()
    }

    /**
     * Hides the retry layout only while hasScanResult is false; when it is true, visibility is
     * left as it is.
     */
    open fun hideRetryLayout() {
        if (!hasScanResult) {
            requireView().findViewById<LinearLayout>(R.id.device_add_wifi_retry_layout).setVisibility(View.GONE)
        }
    }

    /**
     * Empty by default; subclasses override it to handle the "others" row.
     */
    open fun onOtherNetworkSelected(option: TPWifiScanResult) {

    }

    /**
     * Empty by default; it receives the chosen entry, which already carries a password if the
     * dialog set one.
     */
    open fun onWifiConnect(option: TPWifiScanResult) {

    }

    fun setRetryLayoutVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.device_add_wifi_retry_layout)
            .setVisibility(if (visible) View.VISIBLE else View.GONE)
    }


    fun setRefreshing(refreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout).isRefreshing =
            refreshing
    }

    /**
     * Stops the spinner, shows the retry layout, appends othersOption and refreshes the list. It
     * appends without checking whether the entry is already present, so each call adds another
     * copy.
     */
    fun onScanFailed() {
        hasScanResult = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_onboarding_select_wifi_swiperefreshlayout).isRefreshing =
            false
        requireView().findViewById<LinearLayout>(R.id.device_add_wifi_retry_layout).setVisibility(View.VISIBLE)

        othersOption?.let {
            wifiList.add(it)
        }
        adapter?.notifyDataSetChanged()
    }

    protected fun getHasScanResult(): Boolean {
        return hasScanResult
    }

    protected fun setHasScanResult(hasScanResult: Boolean) {
        this.hasScanResult = hasScanResult
    }

    /**
     * Returns the live list rather than a copy, so edits change what the adapter shows once it is
     * notified.
     */
    protected fun getWifiList(): ArrayList<TPWifiScanResult> {
       return wifiList
    }

    protected fun getAdapter(): WifiListAdapter? {
        return adapter
    }

    protected fun getOthersOption(): TPWifiScanResult? {
        return othersOption
    }

    /**
     * Remembers the position captured at tap time, so the list must not be reordered or cleared
     * while the dialog is open.
     */
    class WifiPasswordDialogListener(confirmDialog: CommonWithPicEditTextDialog,
                                     private val fragment:OnboardingSelectWifiBaseFragment,
                                     private val position: Int): CommonWithPicEditTextDialog.ConfirmListener {
        override fun onConfirmClicked(dialog: CommonWithPicEditTextDialog) {
            dialog.dismiss()
            val wifiItem = fragment.getWifiList()[position]
            // Stores the typed text on the shared scan result in wifiList before passing that
            // entry to onWifiConnect.
            wifiItem.setPassword(dialog.getEditText().getClearEditText().text.toString())
            fragment.onWifiConnect(wifiItem)
        }

    }
}
