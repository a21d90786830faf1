/*
 * Runs a batch-edit screen where the user selects network speakers from a list card and then
 * deletes them, plays an audition on them, switches their audio, or sets their volume as a group.
 * Each action goes to the view model. Its result comes back as an error-code string through one of
 * four LiveData observers, and the observer clears the loading indicator and shows a toast, a
 * dialog or a list update. The card's live selection list is the shared state that both the
 * buttons and the observers read. At most one bottom dialog is open at a time, tracked in
 * `dialog`.
 */
package com.jaltatia.vms.ui.nbs.device

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSAudioSwitch
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.VolumeSeekBar.VolumeSeekBarListener
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.DialogUtils
import com.jaltatia.vms.util.network.getErrorMessage
import com.vms.core.helper.DeviceUtils
import app.device.viewmodel.NetworkSpeakerViewModel as NBSDeviceViewModel

class NBSDeviceBatchEditActivity : BaseActivity(), NBSDeviceListCard.NBSDeviceListener {

    private lateinit var viewModel: NBSDeviceViewModel
    private var batchDialog: NBSDialogDeviceBatch? = null
    private var dialog: AlertDialog? = null
    private var audioSwitchOn = false
    /**
     * Tells handleOperateResult which message set to use. Each failing observer sets it just
     * before that call.
     */
    private var resultOperation = OP_AUDIO_SWITCH

    /**
     * The order matters: the view model must exist before the list card is set up from it. The
     * observers are attached before any button can send a request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nbs_multiple_select)
        initViewModel()
        initDeviceList()
        observeViewModel()
        bindClickListeners()
    }

    /**
     * The project and region extras may be null when the intent lacks them. The selected flag of
     * every loaded device is cleared so that the screen opens with nothing chosen.
     */
    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(NBSDeviceViewModel::class.java)
        val projectId = intent.getStringExtra("extra_project_id")
        val regionId = intent.getStringExtra("extra_region_id")
        viewModel.loadDevices("", projectId, regionId)
        viewModel.refresh()
        for (item in viewModel.getDevices()) {
            item.setSelected(false)
        }
    }

    /**
     * The title starts at a count of 0 and all action buttons start disabled, to match the cleared
     * selection.
     */
    fun initDeviceList() {
        findViewById<TextView>(R.id.device_list_title_tv).text =
            getString(R.string.common_selected, 0)
        val deviceListCard = findViewById<NBSDeviceListCard>(R.id.nbs_device_list_batch_edit_card)
        deviceListCard.setup(this, viewModel.getCardDevices(), true, false, false)
        deviceListCard.setDateDeviceItemsForShow(viewModel.getDevices())
        deviceListCard.setOnNBSDeviceListener(this)
        setOperateButtonsEnabled(false)
    }

    /**
     * Every observer treats the string "0" as success and first dismisses the loading indicator.
     */
    fun observeViewModel() {
        viewModel.getOperation().auditionResult.observe(this, Observer { errorCode ->
            dismissLoading()

            val failedDevices = viewModel.getOperation().getFailedDevices()
            val selectedDevices = getSelectedDevices()
            // True when at least one selected device did not fail. For example, 5 selected with 2
            // failed is partial, so a toast with 2 is shown and the audition card still shows its
            // listening state.
            val partialAudition = failedDevices.size < selectedDevices.size
            if (errorCode == 0.toString()) {
                resetAuditionTimer()
            } else if (selectedDevices.size == 1) {
                DeviceUtils.showResultDialog(this, errorCode, getErrorMessage(this, errorCode))
            } else if (partialAudition) {
                showToast(buildResultMessage(OP_AUDITION, failedDevices.size))
                resetAuditionTimer()
            } else {
                showToast(buildResultMessage(OP_AUDITION, failedDevices.size))
            }
        })

        viewModel.getOperation().getDeleteResult().observe(this, Observer { errorCode ->
            dismissLoading()

            val failedDevices = viewModel.getOperation().getFailedDevices()
            // The delete counts as a success only if the call succeeded and no device is listed as
            // failed.
            if (errorCode == 0.toString() && failedDevices.isEmpty()) {
                // The remaining devices are computed from the selection before the selection is
                // cleared below. If the clear came first, this would receive an empty list.
                val remainingDevices = viewModel.getOperation().getRemainingDevices(getSelectedDevices())
                viewModel.updateDevices(remainingDevices)
                showToast(buildResultMessage(OP_DELETE, failedDevices.size))
                clearCardSelection()
                // This list is the card's own record of selected items, so clearing it empties the
                // card's selection itself.
                getSelectedDevices().clear()
                showSelectedCount(0)
                // The screen closes once no devices are left to edit.
                if (viewModel.getDevices().isEmpty()) {
                    finish()
                }
            } else {
                // In this branch, a "0" code means failedDevices is not empty, so the first failed
                // device's own code is shown.
                val message = if (errorCode == 0.toString()) {
                    failedDevices[0].getError_code()
                } else {
                    errorCode
                }
                showToast(getErrorMessage(this, message))
            }
        })

        viewModel.getOperation().getAudioSwitchResult().observe(this, Observer { errorCode ->
            dismissLoading()
            val selectedDevices = getSelectedDevices()
            if (errorCode == 0.toString()) {
                viewModel.getOperation().updateAudioSwitch(viewModel.getAudioSwitch(), selectedDevices)
                // This is the number of selected devices that filterTargets dropped. For example,
                // 4 selected with 3 targets passes 1, which picks the count-formatted message,
                // while 0 gives the plain success string.
                val successCount = selectedDevices.size - getTargetDevices().size
                showToast(buildResultMessage(OP_AUDIO_SWITCH, successCount))
            } else {
                resultOperation = OP_AUDIO_SWITCH
                handleOperateResult(errorCode, selectedDevices)
            }
            clearCardSelection()
        })

        viewModel.getOperation().getVolumeResult().observe(this, Observer { errorCode ->
            dismissLoading()
            val selectedDevices = getSelectedDevices()
            if (errorCode == 0.toString()) {
                viewModel.getOperation().updateVolume(viewModel.getVolume(), selectedDevices)
                val successCount = selectedDevices.size - getTargetDevices().size
                showToast(buildResultMessage(OP_VOLUME, successCount))
            } else {
                resultOperation = OP_VOLUME
                handleOperateResult(errorCode, selectedDevices)
            }
            clearCardSelection()
        })
    }

    /**
     * All three configuration buttons return early while a dialog is open, so taps cannot stack
     * dialogs on top of each other.
     */
    private fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_net_batch_operate_all_select).setOnClickListener {
            val btn = findViewById<TextView>(R.id.tv_net_batch_operate_all_select)
            // The direction comes from the button's current label. If it reads "select all", this
            // tap selects everything; otherwise it deselects everything.
            val selectAll = btn.text == getString(R.string.common_select_all)
            findViewById<NBSDeviceListCard>(R.id.nbs_device_list_batch_edit_card).selectAll(selectAll)
            refreshSelectionState(selectAll)
        }
        findViewById<TextView>(R.id.tv_device_list_title_cancel_batch_cancel).setOnClickListener {
            // The selected flags on the shared device objects are reset so they do not carry over
            // to other screens that use the same devices.
            DeviceUtils.resetSelection(viewModel.getDevices())
            finish()
        }
        findViewById<TextView>(R.id.tv_nbs_batch_operate_delete).setOnClickListener {
            val content = getString(R.string.device_confirm_delete_selected_nbs)
            DeviceUtils.showConfirmDialog(this, content) {
                showLoading("")
                // Delete sends the ids of every selected device, with no target filtering.
                val selectedIds = getSelectedDevices().map { it.getDevId() }
                viewModel.deleteDevices(selectedIds)
            }
        }
        findViewById<TextView>(R.id.tv_nbs_batch_operate_audition).setOnClickListener {
            if (isDialogShowing()) {
                return@setOnClickListener
            }
            showAuditionDialog()
        }
        findViewById<TextView>(R.id.tv_nbs_batch_operate_audio_switch).setOnClickListener {
            if (isDialogShowing()) {
                return@setOnClickListener
            }
            showAudioSwitchDialog()
        }
        findViewById<TextView>(R.id.tv_nbs_batch_operate_volume_config).setOnClickListener {
            if (isDialogShowing()) {
                return@setOnClickListener
            }
            showVolumeDialog()
        }
    }

    /**
     * Picks a string per operation and outcome. A zero failCount returns that string as it is. Any
     * other count wraps it in the fail template with the count. For example, a count of 2 formats
     * the fail template with 2 and the chosen operation string.
     */
    private fun buildResultMessage(operationType: Int, failCount: Int): String {
        val allSuccess = failCount == 0
        val resultId: Int = when (operationType) {
            OP_AUDIO_SWITCH -> {
                if (!allSuccess) {
                    R.string.device_batch_audio_switch_config
                } else {
                    R.string.device_batch_config_success
                }
            }

            OP_VOLUME -> {
                if (!allSuccess) {
                    R.string.device_batch_volume_config_success
                } else {
                    R.string.device_batch_config_success
                }
            }

            OP_DELETE -> {
                if (allSuccess) {
                    R.string.cloud_store_record_device_unbind
                } else {
                    R.string.device_operate_delete
                }
            }

            OP_AUDITION -> {
                if (!allSuccess) {
                    R.string.device_operate_audition
                } else {
                    R.string.device_batch_config_success
                }
            }

            else -> R.string.device_batch_config_success
        }
        val message = getString(resultId)
        if (allSuccess) {
            return message
        }
        return getString(R.string.device_batch_config_fail, failCount, message)
    }

    /**
     * Only code "-82422" gets per-device handling. Every other code shows its generic error
     * message.
     */
    private fun handleOperateResult(errorCode: String, devices: List<NBSDevice>) {
        if (errorCode != "-82422") {
            showToast(getErrorMessage(this, errorCode))
            return
        }
        val failedDevices = viewModel.getOperation().getFailedDevices()
        if (devices.size == 1 && failedDevices.isNotEmpty()) {
            showToast(getErrorMessage(this, failedDevices[0].getError_code()))
        } else {
            // The failures reported by the request are added to the selected devices that
            // filterTargets excluded. For example, 5 selected, 4 targets and 2 failed gives 3.
            val failCount = failedDevices.size +
                    (devices.size - getTargetDevices().size)
            showToast(buildResultMessage(resultOperation, failCount))
        }
    }

    /**
     * Delegates to the operation helper to narrow the current selection. Audio switch and volume
     * requests go only to these devices.
     */
    private fun getTargetDevices(): List<NBSDevice> {
        val selectedDevices = getSelectedDevices()
        return viewModel.getOperation().filterTargets(selectedDevices)
    }

    private fun getSelectedDevices(): MutableList<NBSDevice> {
        return findViewById<NBSDeviceListCard>(R.id.nbs_device_list_batch_edit_card).recordSelectedItems
    }

    private fun createBatchDialog(): NBSDialogDeviceBatch {
        return NBSDialogDeviceBatch(this)
    }

    /**
     * `dialog` is reset to null by each dialog's dismiss listener, so a non-null value that is not
     * showing still counts as free.
     */
    private fun isDialogShowing(): Boolean {
        return dialog != null && dialog!!.isShowing()
    }

    private fun showAudioSwitchDialog() {
        // The dialog starts from the first selected device's audio state. This indexes element 0,
        // so it relies on the buttons being disabled while nothing is selected.
        audioSwitchOn = DeviceUtils.isAudioOn(getSelectedDevices()[0].getDeviceAudioSwitch())
        val audioSwitchDialog = createBatchDialog()
        batchDialog = audioSwitchDialog
        val switchSet = audioSwitchDialog.getItemSwitchSet()
        switchSet.setVisibility(View.VISIBLE)
        switchSet.setChecked(audioSwitchOn)
        switchSet.setListener(object : SettingItemView.SettingItemListener {
            override fun onToggle(item: SettingItemView?) {
                // The local flag is the source of truth. The view is updated silently to mirror it
                // after each toggle.
                audioSwitchOn = !audioSwitchOn
                switchSet.setCheckedSilently(audioSwitchOn)
            }

            override fun onToggleIdle(item: SettingItemView?) {
            }
        })

        audioSwitchDialog.getTvConfirm().setOnClickListener {
            showLoading("")
            viewModel.setAudioSwitchState(!audioSwitchOn)
            // Maps the flag to the NBSAudioSwitch value that is sent to the filtered target
            // devices.
            val audioSwitch = if (audioSwitchOn) NBSAudioSwitch.ON.value else NBSAudioSwitch.OFF.value
            val targetDeviceIds = getTargetDevices().map { it.getDevId() }
            viewModel.batchSetAudioSwitch(audioSwitch, targetDeviceIds)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
        audioSwitchDialog.getTvCancel().setOnClickListener {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
        // The dialog reference is stored so the confirm and cancel handlers, and isDialogShowing,
        // can reach it. The dismiss listener then frees the slot.
        dialog = DialogUtils.showBottomDialog(this, audioSwitchDialog)
        dialog!!.setOnDismissListener {
            dialog = null
        }
    }

    private fun showAuditionDialog() {
        val auditionDialog = createBatchDialog()
        batchDialog = auditionDialog
        // The audition dialog has no confirm step. The audition starts from the card's own start
        // control.
        auditionDialog.getTvConfirm().setVisibility(View.GONE)
        val auditionCard = auditionDialog.getLayoutClickAudition()
        auditionCard.setVisibility(View.VISIBLE)
        auditionCard.getTitleBar().setVisibility(View.GONE)
        auditionCard.setListener(object : DeviceAuditionCard.AuditionListener {
            override fun onStartAudition() {
                showProgressLoading("")
                // Audition sends every selected device id, unlike the audio switch and volume
                // requests, which use getTargetDevices.
                val selectedDevices = getSelectedDevices().map { it.getDevId() }
                viewModel.startAudition(selectedDevices)
            }

            override fun onStopAudition() {
            }
        })
        auditionDialog.getTvCancel().setOnClickListener {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
        dialog = DialogUtils.showBottomDialog(this, auditionDialog)
        dialog!!.setOnDismissListener {
            dialog = null
        }
    }

    private fun showVolumeDialog() {
        // The view model's volume is seeded from the first selected device. The slider then keeps
        // it updated, and confirm reads it back.
        viewModel.setVolume(getSelectedDevices()[0].getVolume())
        val volumeDialog = createBatchDialog()
        batchDialog = volumeDialog
        val volumeLayout = volumeDialog.getLayoutVolumeConfig()
        volumeLayout.setVisibility(View.VISIBLE)
        volumeDialog.getItemVolumeConfig().setValue(DeviceUtils.formatVolume(viewModel.getVolume()))
        volumeDialog.getItemVolumeConfig().setValueEnabled(false)

        val volumeSeekbar = volumeDialog.getItemVolumeSeekbar()
        // setProgress is posted to the view's message queue so it runs after the current UI pass
        // instead of inside dialog construction.
        volumeSeekbar.post {
            volumeSeekbar.setProgress(viewModel.getVolume())
        }
        volumeSeekbar.setResponseOnTouch(object : VolumeSeekBarListener {
            override fun onVolumeChanged(volume: Int) {
                volumeDialog.getItemVolumeConfig().updateValue(
                    DeviceUtils.formatVolume(
                        volume
                    )
                )
                viewModel.setVolume(volume)
            }

            override fun onVolumeChangeEnd(volume: Int) {
            }
        })

        volumeDialog.getTvConfirm().setOnClickListener {
            showLoading("")
            val volume = viewModel.getVolume()
            val targetDeviceIds = getTargetDevices().map { it.getDevId() }
            viewModel.batchSetVolume(volume, targetDeviceIds)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
        volumeDialog.getTvCancel().setOnClickListener {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
        dialog = DialogUtils.showBottomDialog(this, volumeDialog)
        dialog!!.setOnDismissListener {
            dialog = null
        }
    }

    override fun onItemClicked(position: Int, deviceBean: NBSDevice) {
    }

    /**
     * The label follows whether every device in the list is selected.
     */
    override fun onItemSelectionChanged(position: Int, deviceBean: NBSDevice, isSelected: Boolean) {
        val btn = findViewById<TextView>(R.id.tv_net_batch_operate_all_select)
        btn.setText(
            getString(if (getSelectedDevices().size == viewModel.getDevices().size) R.string.common_deselect_all else R.string.common_select_all)
        )
        // Going through showSelectedCount also enables or disables the action buttons whenever the
        // count crosses zero.
        showSelectedCount(getSelectedDevices().size)
    }

    override fun onItemLongClicked(position: Int, deviceBean: NBSDevice) {
    }

    override fun onRegionSelected(regionId: String, regionName: String) {
    }

    /**
     * The card's list is redrawn after an operation so that its item views reflect the current
     * selection and device state.
     */
    private fun clearCardSelection() {
        findViewById<NBSDeviceListCard>(R.id.nbs_device_list_batch_edit_card).refreshDeviceList()
    }

    /**
     * Does nothing until some batch dialog has been created. The delayed reset keeps a reference
     * to the captured dialog even if a newer one replaces batchDialog before it runs.
     */
    private fun resetAuditionTimer() {
        val batch = batchDialog
        if (batch != null) {
            batch.getLayoutClickAudition().showListeningState()
            // Return the audition card to its start state after three seconds
            batch.getLayoutClickAudition().postDelayed({
                batch.getLayoutClickAudition().showStartState()
            }, 3000)
        }
    }

    /**
     * Delete needs only a selection. The three configuration buttons also need at least one device
     * that survives filterTargets.
     */
    private fun setOperateButtonsEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.tv_nbs_batch_operate_delete).setEnabled(enabled)
        val configEnabled = getTargetDevices().isNotEmpty() && enabled
        findViewById<TextView>(R.id.tv_nbs_batch_operate_audition).setEnabled(configEnabled)
        findViewById<TextView>(R.id.tv_nbs_batch_operate_audio_switch).setEnabled(configEnabled)
        findViewById<TextView>(R.id.tv_nbs_batch_operate_volume_config).setEnabled(configEnabled)
    }

    /**
     * The select-all path uses the total device count for the title, since every device is now
     * selected.
     */
    private fun refreshSelectionState(allSelected: Boolean) {
        if (allSelected) {
            findViewById<TextView>(R.id.tv_net_batch_operate_all_select).setText(
                getString(R.string.common_deselect_all)
            )
            findViewById<TextView>(R.id.device_list_title_tv).text = getString(
                R.string.common_selected, viewModel.getDevices().size
            )
        } else {
            findViewById<TextView>(R.id.tv_net_batch_operate_all_select).setText(
                getString(R.string.common_select_all)
            )
            findViewById<TextView>(R.id.device_list_title_tv).text =
                getString(R.string.common_selected, 0)
        }
        setOperateButtonsEnabled(allSelected)
    }

    private fun showSelectedCount(count: Int) {
        findViewById<TextView>(R.id.device_list_title_tv).text =
            getString(R.string.common_selected, count)
        setOperateButtonsEnabled(count != 0)
    }

    /**
     * Operation codes used only to choose result messages in buildResultMessage.
     */
    companion object {
        private const val OP_AUDIO_SWITCH = 0
        private const val OP_VOLUME = 1
        private const val OP_DELETE = 2
        private const val OP_AUDITION = 3
    }
}
