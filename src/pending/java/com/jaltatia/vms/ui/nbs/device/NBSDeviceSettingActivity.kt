/*
 * Shows one network speaker's settings (name, region, model, MAC, IP) and lets the user rename,
 * move or delete it. onCreate prepares the view model, fills the rows from viewModel.device, then
 * subscribes to three repository results. Each user action shows a loading indicator and calls the
 * view model, and the matching observer dismisses it, shows a toast and on success updates the
 * cached device and its row. The new name and region are stored on the repository so the observers
 * can read them back when the result arrives.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds as IdRes
import app.nbs.core.util.DeviceManager
import app.device.helper.validateNameLength as checkThreePlaceholderRuleEditName
import app.nbs.core.util.getRegionName
import app.nbs.core.util.isDeviceEditable
import app.nbs.core.util.navigateAfterDeviceDeleted
import app.nbs.core.util.showConfirmDialog
import app.nbs.core.util.showEditNameDialog
import app.nbs.core.util.startRegionSelectActivity
import app.device.viewmodel.NetworkSpeakerViewModel as NBSDeviceViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.network.getErrorMessage

class NBSDeviceSettingActivity : BaseActivity(),
    SettingItemView.SettingItemListener {
    private lateinit var viewModel: NBSDeviceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nbs_device_setting)
        // initViewModel must run first because initViews and observeViewModel both read viewModel.
        initViewModel()
        initViews()
        observeViewModel()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(NBSDeviceViewModel::class.java)
        val device = viewModel.device
        val nbsId = device.devId.toString()
        val regionId = device.regionId
        // If the intent lacks this extra, projectId is null and is passed to initData as null.
        val projectId = intent.getStringExtra("extra_project_id")
        viewModel.initData(nbsId, projectId, regionId)
    }

    private fun initViews() {
        val device = viewModel.device
        // Only the name row depends on the device status and is hidden when it is not editable,
        // while the region row is always shown.
        val editAble = isDeviceEditable(device.deviceStatus)
        val title = titleBar
        title.leftIv.setOnClickListener {
            onBackPressed()
        }
        title.setTitleText(getString(R.string.common_set))

        val itemName = findViewById<SettingItemView>(IdRes.nbs_setting_device_name_item)
        itemName.visibility = if (editAble) View.VISIBLE else View.GONE
        itemName.setValueText(device.deviceName)
        // The activity is the listener for both clickable rows, and onItemClicked tells them apart
        // by comparing against the looked-up views.
        itemName.setOnItemViewClickListener(this)

        val itemRegion = findViewById<SettingItemView>(IdRes.nbs_setting_device_belong_region)
        itemRegion.setValueText(getRegionName(device.regionId))
        itemRegion.setOnItemViewClickListener(this)

        val itemModel = findViewById<SettingItemView>(IdRes.nbs_setting_device_model_item)
        itemModel.setValueText(device.deviceModel)
        // Model, MAC and IP rows are read-only: the arrow is hidden and no click listener is set.
        itemModel.setArrowVisible(false)

        val itemMac = findViewById<SettingItemView>(IdRes.nbs_setting_device_mac_item)
        itemMac.setValueText(device.ethernet)
        itemMac.setArrowVisible(false)

        val itemIP = findViewById<SettingItemView>(IdRes.nbs_setting_device_ip_item)
        itemIP.setValueText(device.ip)
        itemIP.setArrowVisible(false)

        findViewById<TextView>(IdRes.nbs_device_delete_tv).setOnClickListener(this)
    }

    private fun observeViewModel() {
        viewModel.repository.modifyNameResult.observe(this) { errCode ->
            dismissLoading()
            // "0" is the only success code, and any other code is turned into a message by
            // getErrorMessage.
            if (errCode == "0") {
                showToast(getString(R.string.common_modify_success))
                val deviceName = viewModel.repository.newDeviceName

                viewModel.device.deviceName = deviceName
                findViewById<SettingItemView>(IdRes.nbs_setting_device_name_item).setValueText(deviceName)
            } else {
                showToast(getErrorMessage(this, errCode))
            }
        }
        viewModel.repository.deleteResult.observe(this) { errCode ->
            dismissLoading()
            val failOperateList = viewModel.repository.failOperateDevices
            // Success needs both a "0" code and an empty failOperateDevices list.
            if (errCode == "0" && failOperateList.isEmpty()) {
                showToast(getString(R.string.cloud_store_record_device_unbind))

                // The device is removed from the view model's list before leaving this screen.
                viewModel.removeDevices(arrayListOf(viewModel.device.devId.toString()))
                navigateAfterDeviceDeleted(this, viewModel.beforePermitRegion, viewModel.projectId)
            } else {
                // a request that succeeded as a whole may still report per-device failures
                val code = if (errCode == "0") failOperateList[0].error_code else errCode
                showToast(getErrorMessage(this, code))
            }
        }
        viewModel.repository.modifyRegionResult.observe(this) {errCode ->
            dismissLoading()
            val failOperateList =
                viewModel.repository.failOperateDevices
            if (errCode == "0" && failOperateList.isEmpty()) {
                val regionId = viewModel.repository.newRegionId
                viewModel.updateRegionId(regionId)
                showToast(getString(R.string.region_modify_group_success))
                // The shared DeviceManager copy is updated too, so other users of that instance
                // see the new region.
                DeviceManager.instance.updateDeviceRegion(viewModel.device, regionId)

                findViewById<SettingItemView>(IdRes.nbs_setting_device_belong_region).setValueText(
                    getRegionName(
                        regionId
                    )
                )
            } else {
                val code = if (errCode == "0") failOperateList[0].error_code else errCode
                showToast(getErrorMessage(this, code))
            }
        }
    }

    /**
     * Left empty because no row on this screen reports switch clicks here.
     */
    override fun onItemSwitchClicked(view: SettingItemView) {

    }

    override fun onItemClicked(view: SettingItemView) {
        val device = viewModel.device
        // The when branches match by View equality, so the clicked view must be the same instance
        // found by id.
        when (view) {
            findViewById<SettingItemView>(IdRes.nbs_setting_device_name_item) -> {
                showEditNameDialog(
                    this,
                    device.deviceName,
                    ::checkThreePlaceholderRuleEditName
                ) { confirm, newName ->
                    if (confirm) {
                        showLoading("")
                        viewModel.modifyDeviceName(device.devId, newName)
                        // The observer reads this name back on success to update the device and
                        // the row.
                        viewModel.repository.newDeviceName = newName
                    }
                }
            }
            findViewById<SettingItemView>(IdRes.nbs_setting_device_belong_region) -> {
                val beforePermitRegion = viewModel.beforePermitRegion
                startRegionSelectActivity(
                    this,
                    beforePermitRegion,
                    viewModel.projectId
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result code pair is handled, and any other result goes only to
        // super.
        if (requestCode == 502 && resultCode == 1) {
            // A missing intent or extra becomes "", which is still stored on the repository but
            // sends no request.
            val newRegionId = data?.getStringExtra("extra_region_id") ?: ""
            viewModel.repository.newRegionId = newRegionId

            if (newRegionId.isNotBlank()) {
                showLoading("")
                viewModel.modifyDeviceRegion(listOf(viewModel.device.devId.toString()), newRegionId)
            }
        }
    }

    /**
     * Back always returns result 1 with the device id, whether or not anything changed.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_device_id", viewModel.deviceId)
        setResult(1, intent)
        finish()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Only the delete text view is handled after the base class has seen the click.
        if (view == findViewById<TextView>(IdRes.nbs_device_delete_tv)) {
            val device = viewModel.device
            val message = getString(R.string.device_confirm_delete_nbs, device.deviceName)
            // The delete request is sent only after the user confirms, and its outcome arrives in
            // the deleteResult observer.
            showConfirmDialog(this, message) {
                showLoading("")
                viewModel.deleteDevices(listOf(device.devId))
            }
        }
    }

}
