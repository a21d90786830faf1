/*
 * Shows the network speaker devices of one project and region, and gives each device a bottom
 * sheet to rename, move to another region, audition or delete it. onCreate builds the ViewModel
 * from intent extras before the title bar and list card read its regionId and deviceList, and then
 * attaches observers for the list load and for each operation result. Operations write their
 * context (newName, targetRegionId) into the ViewModel's opState, and the matching observer reads
 * it back to update the shared NetworkSpeakerCache and the card. Results from screens opened from
 * here arrive in onActivityResult, keyed by request code.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds
import app.device.helper.DevicePresenter
import app.device.helper.canMoveRegion
import app.device.helper.openNbsDeviceDetail
import app.device.helper.openRegionSelect
import app.device.helper.openSpeakerBatchEdit
import app.device.helper.handleAuditionError
import app.device.helper.isSpeakerOnline
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.showEditNameDialog
import app.device.helper.validateNameLength as checkThreePlaceholderRuleEditName
import app.device.helper.NetworkSpeakerCache
import app.device.helper.ProjectSelection
import app.device.viewmodel.NetworkSpeakerViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard
import com.jaltatia.vms.util.DialogUtils
import com.jaltatia.vms.util.network.getErrorMessage

class NBSDeviceListActivity : BaseActivity(), NBSDeviceListCard.DeviceListener<NetworkSpeakerDevice> {

    /**
     * Created lazily, on the first reloadDeviceList call.
     */
    private val presenter by lazy {
        DevicePresenter(this)
    }
    /**
     * Assigned in getOrCreateLoadingDialog. onCreate calls that before initTitleBar and
     * observeViewModel, both of which read it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: NetworkSpeakerViewModel
    /**
     * The bottom operate sheet that is showing. Its dismiss listener resets this to null, which
     * lets showOperateDialog open a new sheet.
     */
    private var dialog: AlertDialog? = null
    /**
     * Inflated content of the most recent sheet. The audition observer finds its audition card
     * here. Dismissing the sheet does not clear it.
     */
    private var dialogContent: View? = null

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nbs_device_list)
        // Despite its name, this call creates the ViewModel and starts loading, so it must run
        // before initTitleBar reads viewModel.
        getOrCreateLoadingDialog()
        initTitleBar()
        observeViewModel()
    }

    /**
     * onNewIntent：重新加载 ViewModel 中的设备并刷新卡片视图。
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Does not read the new intent's extras; it reloads with the project and region the
        // ViewModel already holds.
        viewModel.reloadDevices()
        refreshCard()
    }

    // ==================== 初始化 ====================

    fun getOrCreateLoadingDialog() {
        viewModel = ViewModelProvider(this).get(NetworkSpeakerViewModel::class.java)

        // Missing extras become empty strings and are passed on as they are.
        val projectId = intent.getStringExtra("extra_project_id") ?: ""
        val regionId = intent.getStringExtra("extra_region_id") ?: ""
        // ViewModelProvider returns the same instance after recreation such as rotation, so this
        // reset-and-load sequence runs again on every onCreate.
        viewModel.reset()
        viewModel.loadData("", projectId, regionId)
        viewModel.reloadDevices()
    }

    fun initTitleBar() {
        val titleBar = titleBar
        titleBar.leftIv.setOnClickListener { onBackPressed() }
        titleBar.setTitle(getString(R.string.project_manager_speaker_device))

        // The add icon and onLoadFinished both go through reloadDeviceList, which only calls
        // presenter.requestNetworkSpeakerAdd.
        titleBar.setRightButton(R.drawable.selector_devicelist_add) { reloadDeviceList() }

        findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card).apply {
            initCard(this@NBSDeviceListActivity, viewModel.regionId,
                false, true, true, true)
            setDateDeviceItemsForShow(viewModel.deviceList)
            setOnNBSDeviceListener(this@NBSDeviceListActivity)
            // Shows the ViewModel's current load state at once, before any observer fires.
            updateLoadState(viewModel.getLoadState())
        }
    }

    private fun reloadDeviceList() {
        presenter.requestNetworkSpeakerAdd()
    }

    override fun onLoadFinished() {
        reloadDeviceList()
    }

    // ==================== ViewModel 观察 ====================

    private fun observeViewModel() {
        // The pair holds (errorCode, total). A total of 0 gives the empty state whatever the code.
        // A total of -1 with a non-"0" code gives the error path. Every other pair refreshes the
        // card; for example, ("0", -1) ends in refreshCard.
        viewModel.getResultLiveData().observe(this, Observer { pair ->
            val errorCode = pair.first
            val total = pair.second
            if (total == 0) {
                findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card)
                    .updateLoadState(0)
            } else if (errorCode != "0" && total == -1) {
                // For this one code, the card resets its region filter instead of showing the
                // error state; the toast below is still shown.
                if (errorCode == "-80205") {
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card).resetToAllRegions()
                } else {
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card)
                        .updateLoadState(-1)
                }
                showTipsToast(getErrorMessage(this@NBSDeviceListActivity, errorCode))
            } else {
                refreshCard()
            }
        })

        // opState.newName is written just after renameDevice in bindOperateButtons. On "0" it is
        // copied into currentDevice, and only that row is redrawn.
        viewModel.opState.renameResult.observe(this, Observer { errorCode ->
            dismissLoading3()
            if (errorCode == "0") {
                showTipsToast(getString(R.string.common_modify_success))
                viewModel.currentDevice.deviceName = viewModel.opState.newName
                findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card)
                    .updateDeviceAdapter(false, viewModel.currentDevice)
            } else {
                showTipsToast(getErrorMessage(this@NBSDeviceListActivity, errorCode))
            }
        })

        // Success needs both "0" and an empty failedDevices. If the code is "0" and some devices
        // failed, the toast shows the first failure's error_code; otherwise it shows the code
        // itself.
        viewModel.opState.moveResult.observe(this, Observer { errorCode ->
            dismissLoading3()
            val failedDevices = viewModel.opState.failedDevices
            if (errorCode == "0" && failedDevices.isEmpty()) {
                showTipsToast(getString(R.string.region_modify_group_success))
                val targetRegionId = viewModel.opState.targetRegionId
                // The cache is updated in every success case. syncDevices runs only when
                // canMoveRegion accepts the target region against the list's region and project.
                NetworkSpeakerCache.getValue().moveToRegion(viewModel.currentDevice, targetRegionId)
                if (canMoveRegion(viewModel.opState.targetRegionId, viewModel.regionId, viewModel.projectId)) {
                    val ids = listOf(viewModel.currentDevice.devId.toString())
                    viewModel.syncDevices(ids)
                }
                refreshCard()
            } else {
                val code = if (errorCode == "0" && failedDevices.isNotEmpty()) failedDevices[0].error_code else errorCode
                showTipsToast(getErrorMessage(this@NBSDeviceListActivity, code))
            }
        })

        // On success, the audition card shows its listening state, then returns to its start state
        // after 3000 ms. If dialogContent is null, nothing happens.
        viewModel.opState.auditionResult.observe(this, Observer { errorCode ->
            dismissLoading3()
            if (errorCode == "0") {
                dialogContent?.let { view ->
                    view.findViewById<DeviceAuditionCard>(ViewIds.layout_audition).showAuditionListening()
                    view.findViewById<DeviceAuditionCard>(ViewIds.layout_audition).postDelayed({
                        view.findViewById<DeviceAuditionCard>(ViewIds.layout_audition).showAuditionStart()
                    }, 3000L)
                }
            } else {
                val errText = getErrorMessage(this@NBSDeviceListActivity, errorCode)
                this@NBSDeviceListActivity.handleAuditionError(errorCode, errText)
            }
        })

        // Uses the same success rule as the move result. On success, the current device's id is
        // passed to unbindDevices before the card is refreshed.
        viewModel.opState.unbindResult.observe(this, Observer { errorCode ->
            dismissLoading3()
            val failedDevices = viewModel.opState.failedDevices
            if (errorCode == "0" && failedDevices.isEmpty()) {
                showTipsToast(getString(R.string.cloud_store_record_device_unbind))
                val ids = listOf(viewModel.currentDevice.devId.toString())
                viewModel.unbindDevices(ids)
                refreshCard()
            } else {
                val code = if (errorCode == "0" && failedDevices.isNotEmpty()) failedDevices[0].error_code else errorCode
                showTipsToast(getErrorMessage(this@NBSDeviceListActivity, code))
            }
        })
    }

    private fun refreshCard() {
        val card = findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card)
        // Reapplies the card's filter to the device items before the adapter redraws.
        card.filterDeviceItems()
        card.updateDeviceAdapter()
        card.updateLoadState(1)
        // Overrides the state 1 set just above, so the ViewModel's state is the one the card
        // keeps.
        card.updateLoadState(viewModel.getLoadState())
    }

    // ==================== 卡片交互 ====================

    override fun onSelectAllChanged() {
        val projectId = viewModel.projectId
        openSpeakerBatchEdit(this, projectId, viewModel.regionId)
    }

    /**
     * Marks the device as selected in the shared cache before opening its sheet. onDeviceOperated
     * does the same before opening the detail screen.
     */
    override fun onDeviceClicked(position: Int, deviceBean: NetworkSpeakerDevice) {
        val devId = deviceBean.devId.toString()
        NetworkSpeakerCache.getValue().selectDevice(devId)
        showOperateDialog(this, deviceBean)
    }

    override fun onDeviceOperated(position: Int, deviceBean: NetworkSpeakerDevice) {
        val devId = deviceBean.devId.toString()
        NetworkSpeakerCache.getValue().selectDevice(devId)
        val projectId = viewModel.projectId
        openNbsDeviceDetail(this, projectId, viewModel.regionId, devId)
    }

    /**
     * Checkbox changes are ignored here.
     */
    override fun onDeviceSelectChanged(position: Int, deviceBean: NetworkSpeakerDevice, isChecked: Boolean) {}

    // ==================== 操作弹窗 ====================

    private fun showOperateDialog(activity: Activity, device: NetworkSpeakerDevice) {
        // Stops a second sheet from opening while one is on screen.
        if (dialog?.isShowing == true) return

        val view = LayoutInflater.from(activity).inflate(R.layout.layout_list_nbs_device_operate_dialog, null)
        dialogContent = view
        view.findViewById<TextView>(ViewIds.tv_device_list_edt_name).text =
            activity.getString(R.string.device_list_net_edit_device_name, device.deviceName)

        // The audition and rename rows are made visible only for online speakers; otherwise they
        // keep the layout's own visibility.
        if (device.isSpeakerOnline()) {
            view.findViewById<RelativeLayout>(ViewIds.layout_device_operate_audition).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(ViewIds.layout_device_operate_edt_rename).visibility = View.VISIBLE
        }

        bindOperateButtons(this, view, device)
        dialog = DialogUtils.showBottomDialog(activity, view)
        dialog?.setOnDismissListener { dialog = null }
    }

    override fun onRegionSelected(regionId: String, regionName: String) {
        viewModel.selectRegion(regionId)
        ProjectSelection.saveRegionId(regionId)
        ProjectSelection.saveRegionName(regionName)
    }

    private fun bindOperateButtons(activity: BaseActivity, view: View, device: NetworkSpeakerDevice) {
        val devId = device.devId
        view.findViewById<TextView>(ViewIds.tv_device_list_edt_rename).setOnClickListener {
            // Allows at most 31 characters, checked by the imported validator. The callback runs
            // after the sheet is gone, because dismiss follows right after this call opens the
            // edit dialog.
            activity.showEditNameDialog(device.deviceName, 31,
                ::checkThreePlaceholderRuleEditName) { isOk, newName ->
                if (isOk) {
                    activity.showLoading2("")
                    viewModel.renameDevice(devId, newName)
                    // Set after the request starts. If renameResult were delivered synchronously
                    // inside renameDevice, the observer would read the previous name.
                    viewModel.opState.newName = newName
                }
            }
            dialog?.dismiss()
        }

        view.findViewById<TextView>(ViewIds.tv_device_list_edt_modify_group).setOnClickListener {
            // Opens region selection from the device's current region. The chosen region comes
            // back through the 502 branch of onActivityResult.
            openRegionSelect(this, viewModel.projectId, device.regionId)
            dialog?.dismiss()
        }

        view.findViewById<RelativeLayout>(ViewIds.layout_device_operate_audition).setOnClickListener {
            // Swaps the sheet's content in place, from the operation list to the audition card.
            view.findViewById<LinearLayout>(ViewIds.layout_device_operate).visibility = View.GONE
            view.findViewById<DeviceAuditionCard>(ViewIds.layout_audition).visibility = View.VISIBLE
            view.findViewById<DeviceAuditionCard>(ViewIds.layout_audition).listener = object : DeviceAuditionCard.AuditionListener {
                override fun onAuditionStart() {
                    // The loading dialog cannot be cancelled; the auditionResult observer
                    // dismisses it.
                    activity.showNonCancelableLoading("")
                    viewModel.startAudition(listOf(devId))
                }

                override fun onAuditionCancel() {
                    dialog?.dismiss()
                }
            }
        }

        view.findViewById<TextView>(ViewIds.tv_device_list_edt_delete).setOnClickListener {
            // On confirm, deletion is requested for this device only. The sheet is dismissed at
            // once, whether or not the user confirms.
            activity.showConfirmDeleteDialog(activity.getString(R.string.device_confirm_delete_nbs, device.deviceName)) {
                activity.showLoading2("")
                viewModel.deleteDevices(listOf(devId))
            }
            dialog?.dismiss()
        }
    }

    // ==================== onActivityResult ====================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The detail screen returns the device id. If it matches the ViewModel's device and that
        // device's region now differs from the list's region, the device may be synced and the
        // whole card refreshed. For example, id "12" with regionId "r2" while the list shows "r1"
        // takes that path; otherwise only the row is redrawn.
        if (requestCode == 4001) {
            val devId = data?.getStringExtra("extra_device_id") ?: ""
            val currentDevice = viewModel.getDeviceLiveData().value as NetworkSpeakerDevice
            if (devId.isNotEmpty() && currentDevice.devId.toString() == devId) {
                if (currentDevice.regionId != viewModel.regionId) {
                    if (canMoveRegion(currentDevice.regionId, viewModel.regionId, viewModel.projectId)) {
                        val ids = listOf(viewModel.currentDevice.devId.toString())
                        viewModel.syncDevices(ids)
                    }
                    refreshCard()
                } else {
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.nbs_device_list_card)
                        .updateDeviceAdapter(false, currentDevice)
                }
            }
        } else if (requestCode == 502 && resultCode == 1) {
            // Stored in opState before the request, so the moveResult observer can read it. A
            // blank id moves nothing.
            val targetRegionId = data?.getStringExtra("extra_region_id") ?: ""
            viewModel.opState.targetRegionId = targetRegionId
            if (targetRegionId.isNotBlank()) {
                showLoading2("")
                viewModel.moveDevices(listOf(viewModel.currentDevice.devId.toString()), targetRegionId)
            }
        } else if (requestCode == 4003) {
            // Reloads from the ViewModel and refreshes the whole card.
            viewModel.reloadDevices()
            refreshCard()
        }
    }

    override fun onBackPressed() {
        // Both the title-bar arrow and system back return RESULT_OK and close the screen.
        setResult(RESULT_OK)
        finish()
    }
}
