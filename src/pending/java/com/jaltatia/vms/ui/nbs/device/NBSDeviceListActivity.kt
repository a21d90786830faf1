/*
 * Lists network speaker devices for the project and region passed in the launching intent, and
 * runs per-device actions from a bottom operate dialog. Actions start through the view model, and
 * observers in observeViewModel react to each result LiveData by hiding the loading indicator,
 * showing a toast and refreshing or updating the list card. Rename, group change and delete
 * results read the view model's current device, not the device the dialog was opened for. Edit,
 * group and manage screens report back through onActivityResult, keyed by request code.
 */
package com.jaltatia.vms.ui.nbs.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.util.DialogUtils
import com.jaltatia.vms.util.network.getErrorMessage
import app.device.viewmodel.NetworkSpeakerViewModel as NBSDeviceViewModel
import com.vms.core.helper.DeviceUtils
import com.vms.core.helper.NBSDeviceSoundSourceManager
import com.vms.core.helper.NavigationUtils
import app.device.helper.ProjectSelection as RegionCache

class NBSDeviceListActivity : BaseActivity() , NBSDeviceListCard.NBSDeviceListener {

    /**
     * Assigned in initViewModel; initViews and observeViewModel must run after it.
     */
    internal lateinit var viewModel: NBSDeviceViewModel

    /**
     * Tracks the open operate dialog. The dismiss listener sets it back to null, so a non-null
     * value means a dialog is up.
     */
    internal var dialog : AlertDialog? = null

    /**
     * Root view of the last inflated operate dialog. The audition observer uses it to find the
     * audition card. It is not cleared when the dialog is dismissed.
     */
    private var dialogContent : View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nbs_device_list)
        // Order matters: the view model is needed before views read its region and device items,
        // and before its LiveData can be observed.
        initViewModel()
        initViews()
        observeViewModel()
    }


    /**
     * A relaunch onto the existing instance asks for the device list again and redraws the card.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        viewModel.requestDeviceList()
        refreshDevices()
    }

    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(NBSDeviceViewModel::class.java)
        // Missing extras become empty strings rather than null.
        val projectId = intent.getStringExtra("extra_project_id") ?: ""
        val regionId = intent.getStringExtra("extra_region_id") ?: ""
        // A ViewModel outlives configuration changes, so reset clears earlier state before the new
        // parameters are set and the list is requested.
        viewModel.reset()
        viewModel.setParams("", projectId, regionId)
        viewModel.requestDeviceList()
    }

    fun initViews() {
        titleBar.let { titleBar ->
            titleBar.getLeftIv().setOnClickListener { onBackPressed() }
            titleBar.setTitleText(getString(R.string.project_manager_speaker_device))
            titleBar.setRightImage(R.drawable.selector_edit_message_list) {
                NavigationUtils.startDeviceManage(this, viewModel.getProjectId(), viewModel.getRegionId())
            }
            updateRightImage()
        }
        findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).apply {
            // The card gets the current region and starts from the view model's device items. This
            // activity receives its click callbacks.
            setup(this@NBSDeviceListActivity, viewModel.getRegionId(), false, true , true)
            setDateDeviceItemsForShow(viewModel.getDeviceItems())
            setOnNBSDeviceListener(this@NBSDeviceListActivity)
        }
    }

    private fun observeViewModel() {
        viewModel.getLoadStatus().observe(this) {
            val errorCode = it.first
            // The pair holds an error code and a status. Status 0 sets load state 0. For status -1
            // with code "0", the list is refreshed. Any other code under -1 shows a toast, plus
            // the error view for "-80205" or load state -1 for other codes. Every other status
            // also refreshes.
            when (it.second) {
                0 -> {
                    findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).setLoadState(0)
                }

                -1 -> {
                    if (errorCode != "0") {
                        if (errorCode == "-80205") {
                            findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).showErrorView()
                        }else {
                            findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).setLoadState(-1)
                        }
                        showToast(
                            getErrorMessage(
                                this, errorCode
                            )
                        )
                    } else {
                        refreshDevices()
                    }
                }

                else -> {
                    // 重新获取数据
                    refreshDevices()
                }
            }
        }
        viewModel.getDeviceOperation().getRenameResult().observe(this) {
            hideLoading()
            if (it == "0") {
                showToast(getString(R.string.common_modify_success))
                // On success, the name stored by the rename action is written onto the current
                // device, and only that item is redrawn.
                viewModel.getCurrentDevice().deviceName =  viewModel.getDeviceOperation().getNewName()
                findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).updateDevice(false, viewModel.getCurrentDevice())
            } else {
                showToast(getErrorMessage(this, it))
            }
        }
        viewModel.getDeviceOperation().getModifyGroupResult().observe(this) {
            hideLoading()
            val result = viewModel.getDeviceOperation().getFailDevices()
            // Success needs both an overall "0" and an empty failed-device list. The device is
            // unbound from its sound source for the target region. It is dropped from the list
            // only when checkRegionChange reports that the region change applies to this view.
            if (it == "0" && result.isEmpty()) {
                showToast(getString(R.string.region_modify_group_success))
                val newRegionId = viewModel.getDeviceOperation().getTargetRegionId()
                NBSDeviceSoundSourceManager.getInstance().unbindDevice(viewModel.getCurrentDevice(), newRegionId)
                if (DeviceUtils.checkRegionChange(viewModel.getDeviceOperation().getTargetRegionId(), viewModel.getRegionId(), viewModel.getProjectId())) {
                    viewModel.onDevicesMoved(listOf(viewModel.getCurrentDevice().devId.toString()))
                }
                refreshDevices()
            } else {
                // Example: overall "0" with one failed device shows that device's error_code. A
                // non-"0" code shows itself, and the failed list is never indexed.
                val errorCode = if (it == "0") result[0].error_code else it
                showToast(getErrorMessage(this, errorCode))
            }
        }

        viewModel.getDeviceOperation().getAuditionResult().observe(this) {
            hideLoading()
            if (it == "0") {
                // On success, the card switches to its listening state. After 3000 ms,
                // AuditionRunnable puts it back to the start state.
                dialogContent?.let {
                    it.findViewById<DeviceAuditionCard>(R.id.layout_audition).showListeningState()
                    it.findViewById<DeviceAuditionCard>(R.id.layout_audition).postDelayed(AuditionRunnable(it), 3000L)
                }
            } else {
                var errorMsg = getErrorMessage(this, it)
                // Audition errors go through DeviceUtils.handleError, not a plain toast.
                DeviceUtils.handleError(this, it, errorMsg)
            }
        }

        viewModel.getDeviceOperation().getDeleteResult().observe(this) {
            hideLoading()
            val result = viewModel.getDeviceOperation().getFailDevices()
            // Delete uses the same success rule as group change. On success, the current device's
            // id is removed through onDevicesDeleted before the list redraws.
            if (it == "0" && result.isEmpty()) {
                showToast(getString(R.string.cloud_store_record_device_unbind))
                viewModel.onDevicesDeleted(listOf(viewModel.getCurrentDevice().devId.toString()))
                refreshDevices()
            } else {
                val errorCode = if (it == "0") result[0].error_code else it
                showToast(
                    getErrorMessage(
                        this, errorCode
                    )
                )
            }
        }
    }

    private fun updateRightImage() {
        // The title bar's edit icon follows the view model's isEditEnabled. It is rechecked after
        // refreshes and region changes.
        titleBar.rightImage.isEnabled = viewModel.isEditEnabled()
    }

    private fun refreshDevices() {
        // Redraws all items, then sets load state 1.
        findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).updateDevice()
        findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).setLoadState(1)
        updateRightImage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4001) {
            val edtDeviceId = data?.getStringExtra("extra_device_id") ?: ""
            val newNBSDevice = viewModel.getDeviceHolder().getDevice()
            // 4001 acts only when the returned device id matches the device held by the view
            // model. A blank or different id does nothing.
            if (edtDeviceId.isNotEmpty() && newNBSDevice.devId.toString() == edtDeviceId) {
                val currentRegionId = viewModel.getRegionId()
                // If the held device's region changed, the current device may leave the list,
                // depending on checkRegionChange. Otherwise only that item is updated in place.
                if (newNBSDevice.regionId != currentRegionId) {
                    val removeRegionId = newNBSDevice.regionId
                    if (DeviceUtils.checkRegionChange(removeRegionId, currentRegionId, viewModel.getProjectId())) {
                        val removeDeviceId = viewModel.getCurrentDevice().devId
                        viewModel.onDevicesMoved(listOf(removeDeviceId.toString()))
                    }
                    refreshDevices()
                } else {
                    findViewById<NBSDeviceListCard>(R.id.nbs_device_list_card).updateDevice(false, newNBSDevice)
                }
            }
        } else if (requestCode == 502 && resultCode == 1) {
            // The target region is stored even when blank, but a group change is sent only for a
            // non-blank region.
            val regionId = data?.getStringExtra("extra_region_id") ?: ""
            viewModel.getDeviceOperation().setTargetRegionId(regionId)
            if (regionId.isNotBlank()) {
                showLoading("")
                viewModel.modifyGroup(listOf(viewModel.getCurrentDevice().devId.toString()), regionId)
            }
        } else if (requestCode == 4003) {
            // 4003 reloads the device list and redraws it.
            viewModel.requestDeviceList()
            refreshDevices()
        }
    }

    override fun onDeviceMoreClick(position: Int, deviceBean: NBSDevice) {
        // Marks the device as an initiative request before its operate dialog opens.
        NBSDeviceSoundSourceManager.getInstance().setInitiativeRequest(deviceBean.devId.toString())
        val activity = this
        showOperateDialog(activity, deviceBean)
    }

    override fun onDeviceItemClick(position: Int, deviceBean: NBSDevice) {
        val deviceId = deviceBean.devId.toString()
        // The same marking happens before the detail screen opens.
        NBSDeviceSoundSourceManager.getInstance().setInitiativeRequest(deviceId)
        NavigationUtils.startDeviceDetail(this, viewModel.getProjectId(), viewModel.getRegionId(), deviceId)
    }

    override fun onDeviceSelectChanged(position: Int, deviceBean: NBSDevice, selected: Boolean) {

    }

    override fun onRegionSelected(regionId: String, regionName: String) {
        // The selected region goes to the view model and is saved through RegionCache with its
        // name. The edit icon is then rechecked for the new region.
        viewModel.setRegionId(regionId)
        RegionCache.saveRegionId(regionId)
        RegionCache.saveRegionName(regionName)
        updateRightImage()
    }

    private fun showOperateDialog(activity: Activity, deviceBean: NBSDevice) {
        // Returns early while a dialog is showing, so taps never stack a second dialog.
        if (dialog?.isShowing == true) return
        dialogContent =
            LayoutInflater.from(activity).inflate(R.layout.layout_list_nbs_device_operate_dialog, null)
        dialogContent?.let {
            it.findViewById<TextView>(R.id.tv_device_list_edt_name).text =
                activity.getString(R.string.device_list_net_edit_device_name, deviceBean.deviceName)

            // Audition and rename rows are made visible only for online devices. For offline ones,
            // the layout's own visibility stands.
            if (DeviceUtils.isOnline(deviceBean.deviceStatus)) {
                it.findViewById<RelativeLayout>(R.id.layout_device_operate_audition).visibility = View.VISIBLE
                it.findViewById<RelativeLayout>(R.id.layout_device_operate_edt_rename).visibility = View.VISIBLE
            }
            bindOperateActions(this, it, deviceBean)
            dialog = DialogUtils.showBottomDialog(activity, it).apply {
                // Clearing the field on dismiss keeps the guard above and the later dismiss calls
                // from touching a stale dialog.
                setOnDismissListener {
                    dialog = null
                }
            }
        }
    }

    /**
     * Each row starts a follow-up step and then dismisses the dialog, except audition, which swaps
     * content inside the dialog.
     */
    private fun bindOperateActions(activity: BaseActivity, dialogView: View, deviceBean: NBSDevice) {
        val deviceId = deviceBean.devId
        // 重命名
        dialogView.findViewById<TextView>(R.id.tv_device_list_edt_rename).setOnClickListener {
            // The validator accepts only non-blank names. Nothing is sent unless the user
            // confirms.
            DeviceUtils.showRenameDialog(activity, deviceBean.deviceName, { newName: String -> newName.isNotBlank() }) { confirmed: Boolean, newName: String ->
                if (confirmed) {
                    activity.showLoading("")
                    viewModel.renameDevice(deviceId, newName)
                    // The stored name is what the rename-result observer applies on success.
                    viewModel.getDeviceOperation().setNewName(newName)
                }
            }
            dialog?.dismiss()
        }
        //变更分组
        dialogView.findViewById<TextView>(R.id.tv_device_list_edt_modify_group).setOnClickListener {
            // The group picker opens with the device's current region.
            NavigationUtils.startSelectGroup(this, viewModel.getProjectId(), deviceBean.regionId)
            dialog?.dismiss()
        }
        //试播
        dialogView.findViewById<RelativeLayout>(R.id.layout_device_operate_audition).setOnClickListener(
            AuditionClickListener(dialogView, this ,activity, deviceBean, deviceId)
        )

        //删除
        dialogView.findViewById<TextView>(R.id.tv_device_list_edt_delete).setOnClickListener {
            // The confirm text includes the device name. Delete is sent only from the confirm
            // callback.
            val content = activity.getString(R.string.device_confirm_delete_nbs, deviceBean.deviceName)
            DeviceUtils.showConfirmDialog(activity, content) {
                activity.showLoading("")
                viewModel.deleteDevices(listOf(deviceId))
            }
            dialog?.dismiss()
        }
    }
}
