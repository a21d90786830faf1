/*
 * Shows a project's pager devices in a list card and lets the user rename or delete one from a
 * bottom dialog, open its detail screen or open batch editing. The project id comes from the
 * launching intent, and loading, renaming and deleting all go through the view model. LiveData
 * observers turn their results into card state changes and toasts. Tapped devices are recorded in
 * the shared PagerDeviceCache before a dialog or detail screen opens. Results from screens opened
 * with request codes 4006 and 4007 are handled in onActivityResult.
 */
package com.jaltatia.vms.ui.nbs.device.pager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds
import app.device.viewmodel.PagerDeviceViewModel
import app.device.helper.DevicePresenter
import app.device.helper.openPagerBatchEdit
import app.device.helper.openPagerDeviceDetail
import app.device.helper.PagerDeviceCache
import app.device.helper.validateNameLength as checkThreePlaceholderRuleEditName
import app.device.helper.isPagerOnline
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.showEditNameDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.PagerDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard
import com.jaltatia.vms.util.DialogUtils
import com.jaltatia.vms.util.network.getErrorMessage

class PagerDeviceListActivity : BaseActivity(), NBSDeviceListCard.DeviceListener<PagerDevice> {

    private val presenter by lazy {
        DevicePresenter(this)
    }

    /**
     * The bottom operate dialog while it is shown. It is cleared on dismiss, so a later tap can
     * open a new one.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set in getOrCreateLoadingDialog. onCreate calls that first because every later setup step
     * reads this field.
     */
    private lateinit var viewModel: PagerDeviceViewModel

    private fun reloadDevices() {
        presenter.requestPagerMicrophoneAdd()
    }

    /**
     * Redraws the card from the view model's lists. The load state is set to 1 and then to the
     * view model's current state, so the card ends on the view model's value.
     */
    private fun refreshCard() {
        val card = findViewById<PagerDeviceListCard>(ViewIds.pager_device_list_card)
        card.filterDeviceItems()
        card.updateDeviceAdapter()
        card.updateLoadState(1)
        card.updateLoadState(viewModel.getLoadingState())
    }

    /**
     * Gets the view model, clears its data, sets the project id from the intent extra ("" when
     * missing) as the middle query parameter, and starts a load.
     */
    fun getOrCreateLoadingDialog() {
        viewModel = ViewModelProvider(this).get(PagerDeviceViewModel::class.java)
        val projectId = intent.getStringExtra("extra_project_id").orEmpty()
        viewModel.clearData()
        viewModel.setQueryParams("", projectId, "")
        viewModel.loadDevices()
    }

    /**
     * The add button and onLoadFinished both call reloadDevices. The card is bound to the view
     * model's full and filtered lists and reports events to this activity.
     */
    fun initTitleBarAndCard() {
        titleBar.apply {
            leftIv.setOnClickListener { onBackPressed() }
            setTitleText(getString(R.string.nbs_pager_device))
            setRightImage(R.drawable.selector_plus_icon) {
                // 点击添加按钮
                reloadDevices()
            }
        }

        val card = findViewById<PagerDeviceListCard>(ViewIds.pager_device_list_card)
        card.apply {
            initCard(
                this@PagerDeviceListActivity,
                viewModel.getDeviceItems(),
                false,
                false,
                true,
                true
            )
            setDateDeviceItemsForShow(viewModel.getDeviceItemsForShow())
            setOnNBSDeviceListener(this@PagerDeviceListActivity)
            updateLoadState(viewModel.getLoadingState())
        }
    }

    /**
     * Registers three observers. Each shows a toast built from a string result code, where "0"
     * means success.
     */
    fun observeViewModel() {
        viewModel.getLoadResult().observe(this, Observer {
            val errorCode = it.first
            val type = it.second
            val card = findViewById<PagerDeviceListCard>(ViewIds.pager_device_list_card)
            // Trace for the pair (errorCode, type): type 0 sets state 0; ("5", -1) sets state -1
            // and shows a toast; ("0", -1) or any other type falls through to refreshCard.
            when {
                type == 0 -> card.updateLoadState(0)

                errorCode != 0.toString() && type == -1 -> {
                    card.updateLoadState(-1)
                    showTipsToast(getErrorMessage(this, errorCode))
                }

                else -> refreshCard()
            }
        })
        viewModel.getOperationDelegate().getRenameResult().observe(this, Observer {
            dismissLoading3()
            if (it == 0.toString()) {
                showTipsToast(getString(R.string.common_modify_success))
                // The name is taken from the operation delegate, which bindDialogActions fills
                // when a rename is started. Only the changed row is redrawn.
                viewModel.getCurrentDevice().deviceName = viewModel.getOperationDelegate().getNewName()
                val card = findViewById<PagerDeviceListCard>(ViewIds.pager_device_list_card)
                card.updateDeviceAdapter(false, viewModel.getCurrentDevice())
            } else {
                showTipsToast(getErrorMessage(this, it))
            }
        })

        viewModel.getOperationDelegate().getDeleteResult().observe(this, Observer {
            dismissLoading3()
            val resultList = viewModel.getOperationDelegate().getFailDevices()
            // Success needs both a "0" code and an empty fail list. With "0" but one failed
            // device, the message comes from that device's error_code; a non-"0" code is shown as
            // it is.
            if (it == 0.toString() && resultList.isEmpty()) {
                showTipsToast(getString(R.string.cloud_store_record_device_unbind))

                viewModel.onDevicesUnbound(
                    mutableListOf(viewModel.getCurrentDevice().devId.toString())
                )

                refreshCard()
            } else {
                val errorCode =
                    if (it == 0.toString()) resultList[0].error_code else it
                showTipsToast(getErrorMessage(this, errorCode))
            }
        })
    }

    override fun onSelectAllChanged() {
        openPagerBatchEdit(this, viewModel.getProjectId())
    }

    override fun onLoadFinished() {
        reloadDevices()
    }

    override fun onRegionSelected(regionId: String, regionName: String) {
    }

    override fun onDeviceSelectChanged(position: Int, deviceBean: PagerDevice, isChecked: Boolean) {
    }

    /**
     * Marks the device as selected in the shared cache, then opens its detail screen with the
     * project id.
     */
    override fun onDeviceOperated(position: Int, deviceBean: PagerDevice) {
        val deviceId = deviceBean.devId.toString()
        PagerDeviceCache.getValue().selectDevice(deviceId)
        openPagerDeviceDetail(this, viewModel.getProjectId(), deviceId)
    }

    override fun onDeviceClicked(position: Int, deviceBean: PagerDevice) {
        PagerDeviceCache.getValue().selectDevice(deviceBean.devId.toString())
        showOperateDialog(deviceBean)
    }

    /**
     * Returns early while a dialog is still showing, so repeated taps don't stack dialogs. The
     * rename row is made visible only when the device is online.
     */
    private fun showOperateDialog(device: PagerDevice) {
        if (dialog?.isShowing == true) return
        val operateDialogView =
            LayoutInflater.from(this).inflate(R.layout.layout_list_pager_device_operate_dialog, null)

        operateDialogView.findViewById<TextView>(ViewIds.tv_pager_list_name_tip).text =
            getString(R.string.device_list_net_edit_device_name, device.deviceName)
        if (device.isPagerOnline()) {
            operateDialogView.findViewById<RelativeLayout>(ViewIds.layout_pager_operate_edt_rename).visibility = View.VISIBLE
        }

        bindDialogActions(this, operateDialogView, device)
        dialog = DialogUtils.showBottomDialog(this, operateDialogView)
        dialog?.setOnDismissListener { dialog = null }
    }

    /**
     * Rename accepts up to 32 characters checked by the imported validator. A successful edit
     * shows the loading indicator and sends the rename request. Delete shows a confirmation first.
     * In both cases the bottom dialog is dismissed as soon as the follow-up dialog is requested.
     */
    private fun bindDialogActions(activity: BaseActivity, dialogView: View, device: PagerDevice) {
        val deviceId = device.devId
        dialogView.findViewById<TextView>(ViewIds.tv_pager_list_edt_rename).setOnClickListener {
            activity.showEditNameDialog(
                device.deviceName,
                32,
                ::checkThreePlaceholderRuleEditName
            ) { success, newName ->
                if (success) {
                    activity.showLoading2("")
                    viewModel.renameDevice(deviceId, newName)
                    viewModel.getOperationDelegate().setNewName(newName)
                }
            }
            dialog?.dismiss()
        }
        dialogView.findViewById<TextView>(ViewIds.tv_pager_list_edt_delete).setOnClickListener {
            activity.showConfirmDeleteDialog(
                activity.getString(R.string.device_confirm_delete_nbs, device.deviceName)
            ) {
                activity.showLoading2("")
                viewModel.deleteDevices(
                    listOf(deviceId)
                )
            }
            dialog?.dismiss()
        }
    }

    /**
     * Always returns RESULT_OK and finishes without calling super.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For 4006, the result is applied only when the returned device id is non-empty and
        // matches the selected item. Result code 400600 removes the current device from the view
        // model's lists; any other code just redraws that row.
        if (requestCode == 4006) {
            val deviceId = data?.getStringExtra("extra_device_id").orEmpty()
            val device = viewModel.getSelectedItem().second as PagerDevice
            if (deviceId.isNotEmpty() && device.devId.toString() == deviceId) {
                if (resultCode == 400600) {
                    viewModel.removeDevices(
                        mutableListOf(viewModel.getCurrentDevice().devId.toString())
                    )
                    refreshCard()
                } else {
                    val card = findViewById<PagerDeviceListCard>(ViewIds.pager_device_list_card)
                    card.updateDeviceAdapter(false, device)
                }
            }
        } else if (requestCode == 4007) {
            viewModel.loadDevices()
            refreshCard()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_pager_device_list)
        getOrCreateLoadingDialog()
        initTitleBarAndCard()
        observeViewModel()
    }
}
