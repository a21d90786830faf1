/*
 * Provides the batch-selection screen for pager devices, built on the shared NBS batch-select base
 * with PagerDeviceViewModel. initTitleView finds the list card and the delete button inside
 * deviceContentView. It then wires the card to the view model's device list and display items.
 * updateBottomBar switches the delete button on and off as the selection changes. Pressing delete
 * asks for confirmation, then shows loading and passes the selected devices' ids to deleteDevices.
 */
package com.jaltatia.vms.ui.nbs.device.pager

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.PagerDevice
import com.jaltatia.vms.ui.nbs.device.BaseNBSBatchSelectActivity
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard
import app.device.helper.showConfirmDeleteDialog
import app.device.viewmodel.PagerDeviceViewModel

/**
 * 寻呼器设备批量编辑页
 */
class PagerDeviceBatchEditActivity :
    BaseNBSBatchSelectActivity<PagerDevice, PagerDeviceViewModel>() {

    /**
     * Null until initTitleView finds it in deviceContentView; every use goes through a safe call.
     */
    private var deleteButton :TextView ?=null

    override fun getLayoutId(): Int {
        return R.layout.layout_pager_batch_edit_content
    }

    override fun getOrCreateLoadingDialog() {
        super.getOrCreateLoadingDialog()
        deleteButton?.setOnClickListener {
            val message = getString(R.string.device_confirm_delete_selected_nbs)
            showConfirmDeleteDialog(message) {
                showLoading2("")
                // 确认时才读取当前选中的设备
                getViewModel().deleteDevices(getSelectedItems().map { it.devId })
            }
        }


    }

    override fun initTitleView() {
        super.initTitleView()
        val listCard = deviceContentView?.findViewById<NBSDeviceListCard<PagerDevice>>(R.id.pager_device_list_batch_edit_card)
        this.listCard = listCard
        deleteButton = deviceContentView?.findViewById(R.id.tv_pager_batch_operate_delete)

        this.listCard?.let {
            it.initCard(this, getViewModel().getDeviceList(), true, false, false)
            it.setDateDeviceItemsForShow(getViewModel().getDeviceItemsForShow())
            it.setOnNBSDeviceListener(this)
        }
    }

    override fun updateBottomBar(hasSelected: Boolean) {
        // Disabled while nothing is selected, so the confirmation flow can only start with at
        // least one device chosen.
        deleteButton?.setEnabled(hasSelected)
    }

    override fun createViewModel(): PagerDeviceViewModel = ViewModelProvider(this).get(PagerDeviceViewModel::class.java)
}
