/*
 * Settings screen for one network speaker. onCreate loads the device into the
 * NetworkSpeakerViewModel, fills the setting rows from it, then subscribes to the view model's
 * result streams. Row clicks and the delete text start rename, region-move or unbind requests.
 * Each request shows a loading dialog, and the matching observer dismisses it, shows the outcome
 * as a toast, and updates both the view model's device and the visible row. The chosen region
 * comes back through onActivityResult, and back navigation hands the device id to the caller.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.network.getErrorMessage
import app.device.common.ViewIds
import app.device.helper.openNbsDeviceList
import app.device.helper.openRegionSelect
import app.device.helper.NetworkSpeakerCache
import app.device.helper.validateNameLength as checkThreePlaceholderRuleEditName
import app.device.helper.getRegionOriginName
import app.device.helper.isSpeakerOnline
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.showEditNameDialog
import app.device.viewmodel.NetworkSpeakerViewModel

/**
 * The activity is the listener for its own setting rows and delete text; toggle callbacks are
 * ignored.
 */
class NBSDeviceSettingActivity : BaseActivity(), SettingItemView.SettingItemListener {

    /**
     * Assigned in getOrCreateLoadingDialog; every other method reads it, so none of them may run
     * before that call.
     */
    private lateinit var viewModel: NetworkSpeakerViewModel

    /**
     * Gets the view model and asks it to load the device by id, project and region; the launching
     * intent must carry the project id, or the !! throws.
     */
    private fun getOrCreateLoadingDialog() {
        viewModel = ViewModelProvider(this).get(NetworkSpeakerViewModel::class.java)
        // The view model already holds a device at this point; its id and region seed the load
        // request.
        val device = viewModel.device as NetworkSpeakerDevice
        val deviceId = device.devId.toString()
        val regionId = device.regionId
        val projectId = intent.getStringExtra("extra_project_id")!!
        viewModel.loadDevice(deviceId, projectId, regionId)
    }

    private fun showDeviceInfo() {
        val nsDevice = viewModel.device as NetworkSpeakerDevice
        // Online state only decides whether the name row is shown.
        val isOnline = nsDevice.isSpeakerOnline()

        // Without manage permission, the editable rows lose their arrow and get no listener, and
        // the delete text is hidden, so no edit or unbind can start.
        val hasPrivilege = nsDevice.hasManagePermission()

        val titleBar = titleBar
        titleBar.leftIv.setOnClickListener { onBackPressed() }
        titleBar.setTitle(getString(R.string.common_set))

        // 设备名称
        findViewById<SettingItemView>(ViewIds.nbs_setting_device_name_item).apply {
            visibility = if (isOnline) View.VISIBLE else View.GONE
            value = nsDevice.deviceName
            if (hasPrivilege) setListener(this@NBSDeviceSettingActivity)
            else setArrowShown(false)
        }

        // 所属区域
        findViewById<SettingItemView>(ViewIds.nbs_setting_device_belong_region).apply {
            value = getRegionOriginName(nsDevice.regionId)
            if (hasPrivilege) setListener(this@NBSDeviceSettingActivity)
            else setArrowShown(false)
        }

        // 设备型号
        findViewById<SettingItemView>(ViewIds.nbs_setting_device_model_item).apply {
            value = nsDevice.deviceModel
            setArrowShown(false)
        }

        // MAC地址
        findViewById<SettingItemView>(ViewIds.nbs_setting_device_mac_item).apply {
            value = nsDevice.ethernet
            setArrowShown(false)
        }

        // IP地址
        findViewById<SettingItemView>(ViewIds.nbs_setting_device_ip_item).apply {
            value = nsDevice.ip
            setArrowShown(false)
        }

        // 是否显示删除按钮
        findViewById<TextView>(ViewIds.nbs_device_delete_tv).apply {
            visibility = if (hasPrivilege) View.VISIBLE else View.GONE
            // Reads back the visibility just set, so the click listener is attached exactly when
            // hasPrivilege is true.
            val isVisible = visibility == View.VISIBLE
            if (isVisible) setOnClickListener(this@NBSDeviceSettingActivity)
        }
    }

    /**
     * Each observer completes a request started elsewhere in this class; results carry the error
     * code as a string, and "0" marks success.
     */
    private fun observeViewModel() {
        // 修改设备名称
        viewModel.results.modifyNameResult.observe(this) { rspErrCode ->
            dismissLoading3()
            if (rspErrCode == 0.toString()) {
                showTipsToast(getString(R.string.common_modify_success))
                // The result carries only the code, so the new name is read from where
                // onSettingItemClick stored it.
                val newDeviceName = viewModel.results.newName
                viewModel.device.deviceName = newDeviceName
                findViewById<SettingItemView>(ViewIds.nbs_setting_device_name_item).apply {
                    value = newDeviceName
                }
            } else {
                showTipsToast(getErrorMessage(this, rspErrCode))
            }
        }

        // 解绑网络扬声器
        viewModel.results.unbindResult.observe(this) { errcode ->
            dismissLoading3()
            val failedDevices = viewModel.results.failedDevices
            // Success needs both a zero code and an empty failure list; a zero code with a failed
            // device is still treated as an error.
            if (errcode == 0.toString() && failedDevices.isEmpty()) {
                showTipsToast(getString(R.string.cloud_store_record_device_unbind))
                // Tells the view model the device is unbound, then leaves for the device list of
                // the same project and region.
                viewModel.unbindDevices(mutableListOf(viewModel.device.devId.toString()))
                openNbsDeviceList(this, viewModel.projectId, viewModel.regionId)
            } else {
                // Example: code "0" with one failed device shows that device's error_code; any
                // other code is shown as it is.
                val errCode = if (errcode == 0.toString()) failedDevices[0].error_code else errcode
                showTipsToast(getErrorMessage(this, errCode))
            }
        }

        // 设备移动区域
        viewModel.results.regionResult.observe(this) { rspErrCode ->
            dismissLoading3()
            val failedDevices = viewModel.results.failedDevices
            if (rspErrCode == 0.toString() && failedDevices.isEmpty()) {
                val selectedRegionId = viewModel.results.selectedRegionId
                // The new region is written to the view model, the shared speaker cache and the
                // row, so all three agree.
                viewModel.updateRegion(selectedRegionId)
                showTipsToast(getString(R.string.region_modify_group_success))
                NetworkSpeakerCache.getValue().moveToRegion(viewModel.device, selectedRegionId)
                findViewById<SettingItemView>(ViewIds.nbs_setting_device_belong_region).apply {
                    value = getRegionOriginName(selectedRegionId)
                }
            } else {
                val errCode = if (rspErrCode == 0.toString()) failedDevices[0].error_code else rspErrCode
                showTipsToast(getErrorMessage(this, errCode))
            }
        }
    }

    override fun onSettingItemToggled(view: SettingItemView) {}

    override fun onSettingItemClick(view: SettingItemView) {
        val nsDevice = viewModel.device as NetworkSpeakerDevice

        when (view) {
            // 修改设备名称
            findViewById<SettingItemView>(ViewIds.nbs_setting_device_name_item) -> {
                // On confirm, shows loading, sends the rename and stores the new name for the
                // modifyNameResult observer; on cancel, nothing is sent.
                showEditNameDialog(nsDevice.deviceName, 31, ::checkThreePlaceholderRuleEditName) { confirm, newName ->
                    if (confirm) {
                        showLoading2("")
                        viewModel.renameDevice(nsDevice.devId, newName)
                        viewModel.results.newName = newName
                    }
                }
            }

            // 选择所属区域
            findViewById<SettingItemView>(ViewIds.nbs_setting_device_belong_region) -> {
                val projectId = viewModel.projectId
                val regionId = viewModel.regionId
                // The picked region returns through onActivityResult, not here.
                openRegionSelect(this, projectId, regionId)
            }

            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // 选择区域后返回
            502 -> {
                // A move starts only when the result code is 1 and the region id is not blank; the
                // id is stored first so the regionResult observer can apply it.
                if (resultCode == 1) {
                    // A missing intent or extra becomes an empty string, which the blank check
                    // below then skips.
                    val selectedRegionId = data?.getStringExtra("extra_region_id") ?: ""
                    viewModel.results.selectedRegionId = selectedRegionId
                    if (selectedRegionId.isNotBlank()) {
                        showLoading2("")
                        viewModel.moveDevicesToRegion(listOf(viewModel.device.devId.toString()), selectedRegionId)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Always returns result 1 with the device id and closes the screen without calling super.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_device_id", viewModel.deviceId)
        setResult(1, intent)
        finish()
    }

    /**
     * super.onClick runs first, so the base class still handles its own views.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when(view) {
            // 解绑该设备
            findViewById<TextView>(ViewIds.nbs_device_delete_tv) -> {
                val device = viewModel.device as NetworkSpeakerDevice
                val tips = getString(R.string.device_confirm_delete_nbs, device.deviceName)
                // The unbind request is sent only after the user confirms; the unbindResult
                // observer finishes the flow.
                showConfirmDeleteDialog(tips) {
                    showLoading2("")
                    viewModel.deleteDevices(listOf(device.devId))
                }
            }

            else -> {}
        }
    }

    /**
     * The layout must be set before the view lookups in showDeviceInfo, and the view model must
     * exist before both the display and the observers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nbs_device_setting)
        getOrCreateLoadingDialog()
        showDeviceInfo()
        observeViewModel()
    }

}
