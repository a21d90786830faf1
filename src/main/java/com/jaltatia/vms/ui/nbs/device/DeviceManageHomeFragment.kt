/*
 * Shows the selected project's device home page, with one count card for network speakers and one
 * for pager devices. onViewCreated seeds the view model's project id from ProjectSelection,
 * registers the observers and then either opens the project picker or requests the user menu. A
 * successful menuEvents result makes each card check its authority and load its status. The
 * speakerStatus and pagerStatus observers then fill the cards. Picker results come back through
 * onActivityResult, which stores the new project and reruns the whole chain.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.device.helper.DevicePresenter
import app.device.helper.openNbsDeviceList
import app.device.helper.openPagerDeviceList
import app.device.helper.isZeroValue
import app.device.helper.ProjectSelection
import app.device.viewmodel.DeviceStatusViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetSpeakerDeviceState
import com.jaltatia.vms.bean.PagerDeviceState
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.devicelist.SelectProjectActivity
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListTreeViewModel
import com.jaltatia.vms.ui.main.MainActivityFragment
import com.jaltatia.vms.ui.main.NBSMainActivity
import com.jaltatia.vms.util.VmsUtils
import com.jaltatia.vms.util.network.getErrorMessage
import com.jaltatia.vms.widget.PageLoadingView

/**
 * Acts as the click listener for both cards and the project label, and as the pull-to-refresh
 * listener.
 */
class DeviceManageHomeFragment : MainActivityFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    private lateinit var viewModel: DeviceStatusViewModel
    private lateinit var projectViewModel: DeviceListTreeViewModel
    /**
     * Built lazily and only when the host activity is a BaseActivity; otherwise it stays null and
     * the add-device buttons on the cards do nothing.
     */
    private val deviceAddHelper: DevicePresenter? by lazy {
        (activity as? BaseActivity)?.let {
            DevicePresenter(it)
        }
    }

    companion object {
        val TAG: String = DeviceManageHomeFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): DeviceManageHomeFragment {
            return DeviceManageHomeFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_device_manage_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models must be assigned before startObserve, because the observers read
        // viewModel and projectViewModel.
        projectViewModel = viewModelProvider.get(DeviceListTreeViewModel::class.java)
        viewModel = viewModelProvider.get(DeviceStatusViewModel::class.java).apply {
            // Starts from the stored selection; onActivityResult later updates this field and
            // ProjectSelection together.
            projectId = ProjectSelection.projectId
        }
        startObserve()
        initView()
        // With no stored project, the loading state is closed as a failure, which re-shows the
        // project label, and the picker opens; otherwise the page loads with the full-page spinner
        // and shows the stored name.
        if (ProjectSelection.isSelectionEmpty()) {
            pageFinishLoad(false)
            startSelectProjectActivity()
        } else {
            refreshHomePageInfo(true)
            this.view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv).text =
                ProjectSelection.projectName
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initView() {
        adjustRootViewPosition(view!!.findViewById<ConstraintLayout>(R.id.layout_nbs_device_home))

        view!!.findViewById<SwipeRefreshLayout>(R.id.nbs_device_home_page_swipe_refresh_layout).apply {
            setColorSchemeResources(R.color.theme_highlight_on_bright_bg)
            setOnRefreshListener(this@DeviceManageHomeFragment)
        }

        view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv)
            .setOnClickListener(this@DeviceManageHomeFragment)

        view!!.findViewById<DeviceCountCard>(R.id.layout_net_speaker_device_count_card).apply {
            this.setOnClickListener(this@DeviceManageHomeFragment)
            // Retry on a card reruns only that card's authority check and status load, not the
            // user-menu request.
            this.setInnerViewListener(object : DeviceListCountCover.Listener{
                override fun onRetry() {
                    refreshNetSpeakerDeviceInfo()
                }

                override fun onAddDevice() {
                    deviceAddHelper?.requestNetworkSpeakerAdd()
                }
            })
        }

        view!!.findViewById<DeviceCountCard>(R.id.layout_pager_device_count_card).apply {
            this.setOnClickListener(this@DeviceManageHomeFragment)
            this.setInnerViewListener(object : DeviceListCountCover.Listener {
                override fun onRetry() {
                    refreshPagerDeviceInfo()
                }

                override fun onAddDevice() {
                    deviceAddHelper?.requestPagerMicrophoneAdd()
                }
            })
        }

        // The page-level retry restarts from the user-menu request with the loading state shown.
        view!!.findViewById<PageLoadingView>(R.id.device_home_load_layout).apply {
            setListener(object : PageLoadingView.Listener{
                override fun onRetry() {
                    refreshHomePageInfo(true)
                }
            })
        }
    }

    override fun onClick(view: View?) {
        // Each branch looks its view up again and compares it by equality with the clicked view;
        // clicks on any other view fall through with no effect.
        when (view) {
            this.view!!.findViewById<DeviceCountCard>(R.id.layout_net_speaker_device_count_card) -> startSpeakerDevListActivity()
            this.view!!.findViewById<DeviceCountCard>(R.id.layout_pager_device_count_card) -> startPagerDevListActivity()
            this.view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv) -> startSelectProjectActivity()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 501: result of the project selection page
        if (requestCode == 501 && resultCode == 1) {
            // A missing extra becomes an empty id, and an empty id skips everything below, so
            // neither the label nor the page is refreshed.
            val resultData = data?.getStringExtra("extra_project_id") ?: ""
            if (resultData.isNotEmpty()) {
                // Only a different id clears the NBS subsystem info, saves the id and notifies
                // NBSMainActivity. Picking the current project again, e.g. "A" while "A" is
                // active, gives refresh = false, but the name is still rewritten and the page
                // still reloads.
                val refresh = viewModel.projectId != resultData
                if (refresh) {
                    mVMSAppContext.clearNBSSubSystemInfo()
                    ProjectSelection.saveProjectId(resultData)
                    viewModel.projectId = resultData
                    val activity = (activity as? NBSMainActivity)
                    activity?.onProjectChanged()
                }

                val projectName = VmsUtils.getProjectName(resultData)
                val textView = view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv)
                ProjectSelection.saveProjectName(projectName)
                textView.text = projectName

                // 刷新home页面信息
                refreshHomePageInfo(true)
            }
        } else if (requestCode == 4008) {
            // Request 4008 reloads only the pager card and 4009 only the speaker card, whatever
            // the result code.
            refreshPagerDeviceInfo()
        } else if (requestCode == 4009) {
            refreshNetSpeakerDeviceInfo()
        }
    }

    private fun startSpeakerDevListActivity() {
        activity?.let {
            // The speaker list also receives the stored region id; the pager list gets only the
            // project id.
            openNbsDeviceList(it, viewModel.projectId, ProjectSelection.regionId)
        }
    }

    private fun startSelectProjectActivity() {
        SelectProjectActivity.start4(this, viewModel.projectId)
    }

    private fun startPagerDevListActivity() {
        activity?.let {
            openPagerDeviceList(it, viewModel.projectId)
        }
    }

    private fun startObserve() {
        viewModel.menuEvents.observe(viewLifecycleOwner, Observer {
            // param0 == 0 means the menu loaded. Each card's refresh returns whether it had
            // authority, and a toast appears only when both lack it. The region tree is still
            // loaded and the page is still marked as loaded.
            if (it.param0 == 0) {
                val netSpeakerHasAuth = refreshNetSpeakerDeviceInfo()
                val pagerHasAuth = refreshPagerDeviceInfo()
                if (!netSpeakerHasAuth && !pagerHasAuth) {
                    showToast(getString(R.string.lack_permission))
                }
                projectViewModel.loadRegionTree(viewModel.projectId, false, false)
                pageFinishLoad(true)
            } else {
                pageFinishLoad(false)
                if (it.param0 == -10) {
                    // -82402: authority changed; -82400: reset the project name and ask for another project
                    when(it.lparam.toString()) {
                        "-82402" -> {
                            showToast(getString(R.string.common_auth_change))
                        }
                        "-82400" -> {
                            val textView =
                                view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv)
                            textView.text = getString(R.string.message_root_name)
                            startSelectProjectActivity()
                        }
                        else -> showToast(mVMSAppContext.getErrorMessage(it.param1))
                    }
                } else {
                    // Any other nonzero param0 shows the message for param1.
                    showToast(mVMSAppContext.getErrorMessage(it.param1))
                }
            }
        })

        viewModel.speakerStatus.observe(viewLifecycleOwner, Observer {
            // Status arrives as a string, and "0" is success.
            if (it == 0.toString()) {
                val deviceStateMap = viewModel.speakerCounts
                // Key -1 holds the total and -2 the online count, while the offline count sits
                // under the enum's value. A missing key falls back to -1. For example, {-1:5,
                // OFFLINE:2, -2:3} gives setCounts(5, 2, 3) and hasDevices true; an empty map
                // gives (-1, -1, -1) and false.
                val allCount = deviceStateMap[-1] ?: -1
                val offlineCount = deviceStateMap[NetSpeakerDeviceState.OFFLINE.value] ?: -1
                val onlineCount = deviceStateMap[-2] ?: -1
                val hasDevices = allCount > 0
                view!!.findViewById<DeviceCountCard>(R.id.layout_net_speaker_device_count_card).apply {
                    this.setCounts(allCount, offlineCount, onlineCount)
                    this.setCoverState(hasDevices)
                }
            } else {
                // On failure the status string is turned into a message, and the card is reset to
                // -1 with setCoverState(false).
                showToast(getErrorMessage(context, it))
                view!!.findViewById<DeviceCountCard>(R.id.layout_net_speaker_device_count_card).apply {
                    this.setCounts(-1)
                    this.setCoverState(false)
                }
            }
        })
        viewModel.pagerStatus.observe(viewLifecycleOwner, Observer {
            if (it == 0.toString()) {
                val deviceStateMap = viewModel.pagerCounts
                val allCount = deviceStateMap[-1] ?: -1
                val offlineCount = deviceStateMap[PagerDeviceState.OFFLINE.value] ?: -1
                val hasDevices = allCount > 0

                view!!.findViewById<DeviceCountCard>(R.id.layout_pager_device_count_card).apply {
                    // Only the total and offline keys are read for pagers, so the third count is
                    // always passed as 0.
                    this.setCounts(allCount, offlineCount, 0)
                    this.setCoverState(hasDevices)
                }
            } else {
                showToast(getErrorMessage(context, it))
                view!!.findViewById<DeviceCountCard>(R.id.layout_pager_device_count_card).apply {
                    this.setCounts(-1)
                    this.setCoverState(false)
                }
            }
        })
    }

    private fun refreshHomePageInfo(needShowLoad: Boolean = false) {
        val projectId = viewModel.projectId
        // An empty project id never reaches the menu request; the picker reopens and the page is
        // closed as a failed load.
        if (projectId.isEmpty()) {
            startSelectProjectActivity()
            pageFinishLoad(false)
            return
        }
        if (needShowLoad) {
            updatePageLoadUI()
        }
        // The result comes back only through the menuEvents observer registered in startObserve.
        viewModel.requestUserMenu()
    }

    private fun refreshNetSpeakerDeviceInfo(): Boolean {
        // A zero result from checkAuthority counts as granted. Without it the card is hidden and
        // no status is requested. Either way the cover is set with setCoverState(false, true)
        // before any data returns.
        val hasAuth = isZeroValue(viewModel.checkAuthority("nbsEquipment"))
        if (hasAuth) {
            loadNetSpeakerDeviceData()
        }
        view!!.findViewById<DeviceCountCard>(R.id.layout_net_speaker_device_count_card).apply {
            this.visibility = if (hasAuth) View.VISIBLE else View.GONE
            this.setCoverState(false, true)
        }
        // The menu observer uses this flag to tell when neither card is permitted.
        return hasAuth
    }

    private fun refreshPagerDeviceInfo(): Boolean {
        val hasAuth = isZeroValue(viewModel.checkAuthority("pager"))
        if (hasAuth) {
            loadPagerDeviceData()
        }
        view!!.findViewById<DeviceCountCard>(R.id.layout_pager_device_count_card).apply {
            this.visibility = if (hasAuth) View.VISIBLE else View.GONE
            this.setCoverState(false, true)
        }
        return hasAuth
    }

    private fun loadNetSpeakerDeviceData() {
        // Status results reach the speakerStatus observer, not this method.
        viewModel.loadSpeakerStatus()
        viewModel.pushSpeakerEvent()
    }

    private fun loadPagerDeviceData() {
        viewModel.loadPagerStatus()
        viewModel.pushPagerEvent()
    }

    private fun pageFinishLoad(success: Boolean) {
        // Success passes (false, false) and failure (true, true) to the loading view. Both cases
        // stop the swipe spinner and re-show and enable the project label that updatePageLoadUI
        // hid.
        view!!.findViewById<PageLoadingView>(R.id.device_home_load_layout).setLoading(!success, !success)
        view!!.findViewById<SwipeRefreshLayout>(R.id.nbs_device_home_page_swipe_refresh_layout).isRefreshing = false
        view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv).apply {
            visibility = View.VISIBLE
            isEnabled = true
        }
    }

    /**
     * Shows the loading state and hides the project selector.
     */
    private fun updatePageLoadUI() {
        view!!.findViewById<PageLoadingView>(R.id.device_home_load_layout).setLoading(true, false)
        view!!.findViewById<TextView>(R.id.project_manager_goto_select_project_tv).visibility = View.GONE
    }

    override fun onLoginStatusChanged() {}
    override fun onRefresh() {
        // Pull-to-refresh skips updatePageLoadUI, so the full-page loading state stays hidden. The
        // swipe spinner is stopped by pageFinishLoad, which the menu observer calls on both
        // outcomes.
        viewModel.requestUserMenu()
    }
}
