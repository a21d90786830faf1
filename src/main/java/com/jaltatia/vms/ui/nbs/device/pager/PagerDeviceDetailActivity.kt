/*
 * Shows one pager device's details and lets a user with manage permission rename or delete it.
 * onCreate runs three steps in order. getOrCreateLoadingDialog creates the view model and loads
 * the device from the intent's device and project ids. bindDeviceInfo fills the views from that
 * device, and observeViewModel subscribes to the rename and delete results. Each request runs
 * behind a loading indicator, which the observers dismiss before reporting the outcome. Back and a
 * successful delete both return the device id, with result codes 1 and 400600.
 */
package com.jaltatia.vms.ui.nbs.device.pager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.PagerDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.network.getErrorMessage
import com.jaltatia.foundation.DisplayUtils
import app.device.common.ViewIds
import app.device.helper.validateNameLength as checkThreePlaceholderRuleEditName
import app.device.helper.getDeviceStatusDrawableRes
import app.device.helper.getDeviceStatusStringRes
import app.device.helper.isPagerOnline
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.showEditNameDialog
import app.device.viewmodel.PagerDeviceViewModel

/**
 * 寻呼器设备详情页面
 */
class PagerDeviceDetailActivity :BaseActivity(){

    /**
     * Assigned in getOrCreateLoadingDialog and read by every other method, so that call has to
     * come first in onCreate.
     */
    private lateinit var viewModel: PagerDeviceViewModel

    /**
     * The result intent carries the current device id under the same key the screen was started
     * with.
     */
    private fun setResultAndFinish(resultCode: Int) {
        val intent = Intent().apply {
            putExtra("extra_device_id", viewModel.getDeviceId())
        }
        setResult(resultCode, intent)
        finish()
    }

    override fun onBackPressed() {
        setResultAndFinish(1)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val pagerDevice =  viewModel.getDevice() as PagerDevice
        // The clicked view is matched against views looked up by id; only the delete text and the
        // name title are handled.
        when (v){
            findViewById<TextView>(ViewIds.nbs_device_delete_tv) -> {
                val message = getString(R.string.device_confirm_delete_nbs, pagerDevice.deviceName)
                showConfirmDeleteDialog(message){
                    showLoading2("")
                    viewModel.deleteDevices(listOf(pagerDevice.devId))
                }
            }

            findViewById<TextView>(ViewIds.tv_pager_detail_name) -> {
                // Opens the rename dialog with a limit of 32 and the three-placeholder name check
                // as validator; the request is sent only when the callback reports a change.
                showEditNameDialog(
                    pagerDevice.deviceName,
                    32,
                    ::checkThreePlaceholderRuleEditName

                ) { isChanged: Boolean, newName: String ->
                    if (isChanged) {
                        showLoading2("")
                        viewModel.modifyDeviceName(pagerDevice.devId, newName)
                        // The new name is stored in the device operation because the rename result
                        // carries only an error code; the observer reads it back on success.
                        viewModel.getDeviceOperation().setNewName(newName)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_pager_device_detail)

        getOrCreateLoadingDialog()
        bindDeviceInfo()
        observeViewModel()
    }

    fun getOrCreateLoadingDialog() {
        viewModel = ViewModelProvider(this).get(PagerDeviceViewModel::class.java)
        val deviceID = intent.getStringExtra("extra_device_id")
        val projectID = intent.getStringExtra("extra_project_id")
        viewModel.initDevice(deviceID, projectID, "")
    }

    fun bindDeviceInfo()
    {
        val pagerDevice = viewModel.getDevice() as PagerDevice
        val pagerDeviceOnLine =  pagerDevice.isPagerOnline()
        val pagerDeviceHasManager = pagerDevice.hasManagePermission()

        titleBar.run {
            leftIv.setOnClickListener { onBackPressed() }
            setRightIvVisibility(View.GONE)
        }

        val titleTv = findViewById<TextView>(ViewIds.tv_pager_detail_name)
        titleTv.run {
            text = pagerDevice.deviceName
            // The title is clickable only for an online device with manage permission; otherwise
            // its compound drawables are cleared and the padding is 16dp on both sides.
            if (pagerDeviceOnLine && pagerDeviceHasManager) {
                setOnClickListener(this@PagerDeviceDetailActivity)
                setPadding(DisplayUtils.dpToPx(36),0, DisplayUtils.dpToPx(16),0)
            }else{
                setCompoundDrawables(null, null, null, null)
                setPadding(DisplayUtils.dpToPx(16),0, DisplayUtils.dpToPx(16),0)
            }
        }



        val modelTv = findViewById<TextView>(ViewIds.tv_pager_detail_model)
        modelTv.run {
            text = pagerDevice.deviceModel
        }

        val stateInfoTv = findViewById<TextView>(ViewIds.pager_device_state_info_tv)
        stateInfoTv.run {
            text = getString(getDeviceStatusStringRes("pager",pagerDevice.deviceStatus))
            val drawableLeft = ContextCompat.getDrawable(
                this@PagerDeviceDetailActivity,
                getDeviceStatusDrawableRes("pager",
                    pagerDevice.deviceStatus
                )
            )
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // minimum size first; without bounds the icon would not be drawn.
            drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
            setCompoundDrawables(drawableLeft, null, null, null)
        }

        val macSettingItem = findViewById<SettingItemView>(ViewIds.pager_setting_device_mac_item)
        macSettingItem.run {
            setValueText(pagerDevice.ethernet)
            setArrowVisible(false)
        }

        val iPSettingItem = findViewById<SettingItemView>(ViewIds.pager_setting_device_ip_item)
        iPSettingItem.run {
            setValueText(pagerDevice.ip)
            setArrowVisible(false)
        }

        val deleteTv = findViewById<TextView>(ViewIds.nbs_device_delete_tv)
        deleteTv.run {
            visibility = if (pagerDeviceHasManager) View.VISIBLE else View.GONE
            // The listener is attached only when the text is visible, which means only with manage
            // permission.
            if(visibility == View.VISIBLE) setOnClickListener(this@PagerDeviceDetailActivity)
        }

    }

    fun observeViewModel() {
        viewModel.getDeviceOperation().getModifyNameResult().observe(this, Observer<String> { errorNo ->
            dismissLoading3()
            // A result of "0" means success; any other code is turned into a message by
            // getErrorMessage.
            if (errorNo == 0.toString()) {
                showTipsToast(getString(R.string.common_modify_success))
                val devName = viewModel.getDeviceOperation().getNewName()
                // Updates the cached device as well as the title, so later rename and delete
                // dialogs start from the new name.
                viewModel.getDevice().deviceName =devName

                val nameTv = findViewById<TextView>(ViewIds.tv_pager_detail_name)
                nameTv.run {
                    text = devName
                }
            } else {
                showTipsToast(getErrorMessage(this, errorNo))
            }
        })

        viewModel.getDeviceOperation().getDeleteResult().observe(this, Observer<String> { it ->
            dismissLoading3()
            val errorList = viewModel.getDeviceOperation().getFailDeviceList()
            var errorNo = it
            // Success needs both an overall "0" and an empty failed-device list; for example, "0"
            // with one failed entry still takes the error branch.
            if (errorNo == 0.toString() && errorList.isEmpty()) {

                showTipsToast(getString(R.string.cloud_store_record_device_unbind))
                viewModel.removeDevices(mutableListOf(viewModel.getDevice().devId.toString()))

                setResultAndFinish(400600)
            } else {
                if (errorNo == 0.toString()) {
                    // For a partial failure the first failed device's error_code is shown in place
                    // of the overall "0".
                    errorNo = errorList[0].error_code
                }
                showTipsToast(getErrorMessage(this, errorNo))
            }
        })
    }
}
