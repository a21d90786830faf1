/*
 * Lets the user pick network speakers, region by region, and then opens the speak page with the
 * selected devices. onCreate sets the layout, builds the SpeakerHistoryViewModel with the project
 * id from the intent, and wires the device card and title bar. It then observes sendResult, whose
 * values set the card's load state and can restore its temporary selection. The card owns the
 * selection: counts, button states and the select-all icon are all recomputed from it through
 * updateSelectedCount and refreshSelectionState. Back returns RESULT_FIRST_USER, and clearing the
 * selection goes through a confirm dialog held in one field.
 */
package com.jaltatia.vms.ui.nbs.speak

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds
import app.device.helper.DevicePresenter
import app.device.helper.clearSelection
import app.device.helper.isSpeakerOffline
import app.device.viewmodel.SpeakerHistoryViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard
import com.jaltatia.vms.ui.nbs.device.networkSpeaker.NetworkSpeakerDeviceListCard
import com.jaltatia.vms.ui.speak.NBSSpeakActivity
import com.jaltatia.vms.util.DialogUtils
import com.jaltatia.vms.util.network.getErrorMessage

/**
 * 创建批量广播/编辑批量广播 的设备选择界面
 */
class ConfigNBSSpeakDeviceActivity : BaseActivity(), NBSDeviceListCard.DeviceListener<NetworkSpeakerDevice> {
    private lateinit var viewModel: SpeakerHistoryViewModel
    /**
     * Built on first use, which is in onLoadFinished; no other code here touches it.
     */
    private val presenter by lazy {
        DevicePresenter(this)
    }
    /**
     * Non-null only while the clear confirmation exists, so the guard in showClearConfirmDialog
     * can see whether one is already up.
     */
    private var clearDialog: AlertDialog? = null

    /**
     * Looks the card up on each call and returns its recorded selection, so callers see the card's
     * current state rather than a copy kept here.
     */
    private fun getSelectedDevices(): List<NetworkSpeakerDevice> {
        return findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card)
            .recordSelectedItems
    }

    /**
     * 初始化创建批量广播界面
     */
    fun getOrCreateLoadingDialog() {
        // Must run before initDeviceCard and observeViewModel, which read this lateinit field.
        viewModel = ViewModelProvider(this).get(SpeakerHistoryViewModel::class.java)
        // A missing project extra is passed on below as an empty string.
        val projectID = intent.getStringExtra("extra_project_id")
        intent.getLongExtra(
            "extra_nbs_config_id",
            -1
        )
        // The region starts as "0" until onRegionSelected supplies a real one.
        viewModel.setProjectAndRegion(projectID ?: "", "0")
        // Clears selection marks left on the shared speaker list before the card is given that
        // list.
        clearSelection(viewModel.speakers)
        viewModel.startListening()
    }

    override fun onLoadFinished() {
        presenter.requestNetworkSpeakerAdd()
    }

    fun initDeviceCard() {
        // Binds the card to the view model's region and speaker list and registers this activity
        // for its selection callbacks.
        val devCard = findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card)
        devCard.initCard(this, viewModel.regionId, true, true, true)
        devCard.setDateDeviceItemsForShow(viewModel.speakers)
        devCard.reloadDevices()
        devCard.setOnNBSDeviceListener(this)
        // The title starts from the card's count for the current region; later updates use the
        // size of the whole recorded selection.
        val selectedCount = devCard.selectedDeviceNumOfCurrentRegion
        val titleBar = titleBar
        titleBar.leftIv.setOnClickListener { onBackPressed() }
        titleBar.setCenterText(getString(R.string.common_selected, selectedCount))
        titleBar.setRightText(getString(R.string.common_clear_selected)) { showClearConfirmDialog() }
        refreshSelectionState()
        findViewById<LinearLayout>(ViewIds.layout_select_all_device_speak).setOnClickListener {
            // Toggles from the icon's current state: a selected icon deselects every device,
            // otherwise all are selected, then the title and buttons are recounted.
            val next = !findViewById<ImageView>(ViewIds.img_nbs_select_all_speak_device).isSelected
            findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card)
                .setAllSelected(next)
            findViewById<ImageView>(ViewIds.img_nbs_select_all_speak_device).isSelected = next
            updateSelectedCount(getSelectedDevices().size)
        }
        findViewById<TextView>(ViewIds.tv_nbs_enter_speak_with_device)
            .setOnClickListener {
                val selected = getSelectedDevices()
                // Offline devices only decide whether to go on, and openSpeakPage still gets the
                // whole selection: three selected devices that are all offline give the toast,
                // while one online device among three passes all three on.
                val playable = selected.filterNot(NetworkSpeakerDevice::isSpeakerOffline)
                if (playable.isEmpty()) {
                    showTipsToast(getString(R.string.device_speak_unsupport_tip))
                } else {
                    openSpeakPage(selected)
                }
            }
    }

    fun observeViewModel() {
        viewModel.sendResult
            .observe(this) {
                val projectId = it.first
                val ret = it.second
                // Each value is a (projectId, ret) pair. ret 0 sets load state 0; any other ret
                // restores the temporary selection, unless ret is -1 and projectId is not "0",
                // which sets state -1 and shows the error. For example, ("0", -1) and ("7", 3)
                // restore, while ("7", -1) shows the error.
                if (ret == 0) {
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card).updateLoadState(
                        0
                    )
                } else if (projectId == "0" || ret != -1) {
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card).run {
                        restoreTempSelection()
                        updateDeviceAdapter()
                        updateLoadState(1)
                        // Recounted after updateDeviceAdapter so the title and buttons match the
                        // restored selection.
                        updateSelectedCount(getSelectedDevices().size)
                    }
                } else {
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card).updateLoadState(
                        -1
                    )
                    showTipsToast(getErrorMessage(this, projectId))
                }
            }
    }

    override fun onBackPressed() {
        // Every back press ends with RESULT_FIRST_USER and an empty Intent, and super is not
        // called.
        setResult(RESULT_FIRST_USER, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before any findViewById below, and the view model must exist
        // before the card and observer use it, so this order is required.
        setContentLayout(R.layout.activity_config_select_nbs_speak_device)
        getOrCreateLoadingDialog()
        initDeviceCard()
        observeViewModel()
    }

    private fun updateSelectedCount(count: Int) {
        titleBar.setCenterText(getString(R.string.common_selected, count))
        refreshSelectionState()
    }

    private fun refreshSelectionState() {
        // The clear action needs speakers and a selection, the enter button needs only a
        // selection, and the three select-all views need only a non-empty speaker list.
        val hasSpeakers = viewModel.speakers.size > 0
        val hasSelected = getSelectedDevices().size > 0
        titleBar.setRightTextEnable(hasSpeakers && hasSelected)
        findViewById<TextView>(ViewIds.tv_nbs_enter_speak_with_device).isEnabled = hasSelected
        // The icon follows the card's isAllSelected, replacing whatever a caller set just before.
        findViewById<ImageView>(ViewIds.img_nbs_select_all_speak_device).isSelected =
            findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card)
                .isAllSelected
        findViewById<LinearLayout>(ViewIds.layout_select_all_device_speak).isEnabled = hasSpeakers
        findViewById<ImageView>(ViewIds.img_nbs_select_all_speak_device).isEnabled = hasSpeakers
        findViewById<TextView>(ViewIds.tv_nbs_select_all_speak_device).isEnabled = hasSpeakers
    }

    override fun onRegionSelected(regionId: String, regionName: String) {
        // Only stores the region and refreshes the buttons; the card is not reloaded here.
        viewModel.regionId = regionId
        refreshSelectionState()
    }

    override fun onDeviceSelectChanged(position: Int, deviceBean: NetworkSpeakerDevice, selected: Boolean) {
        // Short-lived: updateSelectedCount reaches refreshSelectionState, which sets the icon
        // again from the card's isAllSelected.
        findViewById<ImageView>(ViewIds.img_nbs_select_all_speak_device).isSelected = selected
        updateSelectedCount(getSelectedDevices().size)
    }

    /**
     * Required by the listener; row operations, row clicks and the card's own select-all change do
     * nothing on this page.
     */
    override fun onDeviceOperated(position: Int, deviceBean: NetworkSpeakerDevice) {
    }

    override fun onDeviceClicked(position: Int, deviceBean: NetworkSpeakerDevice) {
    }

    override fun onSelectAllChanged() {
    }

    private fun openSpeakPage(selected: List<NetworkSpeakerDevice>) {
        // Device ids are passed to createHistory as strings in selection order, and the history it
        // returns opens the speak page.
        val devIds = ArrayList<String>(selected.size)
        selected.forEach { devIds.add(it.devId.toString()) }
        val history = viewModel.createHistory(devIds)
        NBSSpeakActivity.start(this, history, true)
    }

    private fun showClearConfirmDialog() {
        // Stops a second tap from stacking another dialog over one already showing.
        if (clearDialog?.isShowing == true) {
            return
        }
        clearDialog =
            DialogUtils.showAlertDialog(
                this,
                "",
                getString(R.string.confirm_clear_cerrent_selected),
                true,
                getString(R.string.common_confirm),
                getString(R.string.common_cancel),
                ContextCompat.getColor(this, R.color.text_red),
                ContextCompat.getColor(
                    this,
                    R.color.black_80
                ),
                DialogInterface.OnClickListener { _, _ ->
                    findViewById<NetworkSpeakerDeviceListCard>(ViewIds.select_device_list_card).clearSelection()
                    // Set straight to 0 instead of recounting, because clearSelection has just
                    // emptied the card.
                    updateSelectedCount(0)
                },
                null,
                DialogInterface.OnDismissListener {
                    // Reset when the dialog is dismissed, so the guard above lets it open again.
                    clearDialog = null
                })
    }
}
