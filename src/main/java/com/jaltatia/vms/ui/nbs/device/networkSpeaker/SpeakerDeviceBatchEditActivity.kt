/*
 * Runs batch operations (delete, audition, audio switch, volume) on the network speakers selected
 * in a list card. initTitleView finds the list card and the four operation buttons, and
 * getOrCreateLoadingDialog attaches click listeners to those buttons, so the buttons must already
 * be found when the listeners are attached. Audition, audio switch and volume each open a bottom
 * dialog built from NBSDialogDeviceBatch, and its confirm or audition action sends device ids
 * through NetworkSpeakerViewModel. observeData listens to the batch manager's result LiveData,
 * then shows a toast or dialog and refreshes the list. The dialog and batchDialog fields are
 * shared by all of these paths, and only one bottom dialog is open at a time.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NetSpeakerAudioSwitch
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.common.VolumeSeekBar
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.ui.nbs.device.BaseNBSBatchSelectActivity
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard
import com.jaltatia.vms.util.DialogUtils
import com.jaltatia.vms.util.network.getErrorMessage
import app.device.helper.formatPercent
import app.device.helper.isAudioSwitchOn
import app.device.helper.showConfirmDeleteDialog
import app.device.helper.handleAuditionError as showOperateErrorDialog
import app.device.viewmodel.NetworkSpeakerViewModel

class SpeakerDeviceBatchEditActivity :
    BaseNBSBatchSelectActivity<NetworkSpeakerDevice, NetworkSpeakerViewModel>() {

    private var deleteView: TextView? = null
    private var auditionView: TextView? = null
    private var audioSwitchView: TextView? = null
    private var volumeConfigView: TextView? = null
    /**
     * The bottom dialog now shown. Its dismiss listener sets this back to null, so isDialogShowing
     * can stop a second dialog from opening.
     */
    private var dialog: AlertDialog? = null

    /**
     * Content of the most recently opened dialog. It is not cleared on dismiss, and
     * restartAudition reaches the audition card through it.
     */
    private var batchDialog: NBSDialogDeviceBatch? = null
    /**
     * Local switch state for the audio switch dialog, seeded from the first selected device and
     * flipped on each switch click.
     */
    private var audioSwitchOn = false

    /**
     * Passes the current selection through the batch manager's filterOperableDevices and returns
     * its list. The switch and volume commands send only these ids, and the result counts subtract
     * this list's size from the selection's size.
     */
    private fun inflateContentView(): List<NetworkSpeakerDevice> =
        getViewModel().getBatchManager().filterOperableDevices(getSelectedItems())

    private fun showAudioSwitchDialog() {
        // Reads index 0, so this needs a non-empty selection. updateBottomBar enables this button
        // only when the selection and this filtered list are both non-empty.
        audioSwitchOn = isAudioSwitchOn(getSelectedItems()[0].deviceAudioSwitch)
        batchDialog = NBSDialogDeviceBatch(this).apply {
            itemSwitchSet.visibility = View.VISIBLE
            itemSwitchSet.isChecked = audioSwitchOn
            itemSwitchSet.setSettingItemListener(object : SettingItemView.SettingItemListener {
                override fun onSwitchClick(item: SettingItemView) {
                    // The switch's own change callback is empty, so the state is tracked here and
                    // pushed to the view by hand.
                    audioSwitchOn = !audioSwitchOn
                    itemSwitchSet.updateChecked(audioSwitchOn)
                }

                override fun onSwitchChanged(item: SettingItemView) {
                }
            })
            tvConfirm.setOnClickListener {
                showLoading2("")
                // Stored in the view model so the result observer can read it back through
                // getAudioSwitchValue when it updates devices locally.
                getViewModel().setAudioSwitchOn(audioSwitchOn)
                // For example, with 5 devices selected and 3 returned by inflateContentView, only
                // those 3 ids are sent.
                getViewModel().configAudioSwitch(
                    if (audioSwitchOn) {
                        NetSpeakerAudioSwitch.ON.value
                    } else {
                        NetSpeakerAudioSwitch.OFF.value
                    },
                    this@SpeakerDeviceBatchEditActivity.inflateContentView().map { it.devId }
                )
                dialog?.dismiss()
            }
            tvCancel.setOnClickListener { dialog?.dismiss() }
        }

        // The dismiss listener resets the dialog field on every dismissal, including the ones
        // started by confirm and cancel.
        dialog = DialogUtils.showBottomDialog(this, batchDialog!!).apply {
            setOnDismissListener { dialog = null }
        }
    }

    private fun showAuditionDialog() {
        batchDialog =
            NBSDialogDeviceBatch(this).apply {
                // Confirm is hidden here; the audition request starts from the audition card's
                // listener instead.
                tvConfirm.visibility = View.GONE
                layoutClickAudition.visibility = View.VISIBLE
                layoutClickAudition.getTitleBar().visibility = View.GONE
                layoutClickAudition.listener = object :
                    DeviceAuditionCard.AuditionListener {
                    override fun onAuditionStart() {
                        showNonCancelableLoading("")
                        // Audition sends the ids of the whole selection, not the filtered list.
                        // The non-cancelable loading stays up until the audition observer calls
                        // dismissLoading3.
                        getViewModel().auditionDevices(
                            this@SpeakerDeviceBatchEditActivity.getSelectedItems().map { it.devId })
                    }

                    override fun onAuditionCancel() {
                    }
                }
                tvCancel.setOnClickListener { dialog?.dismiss() }
            }
        dialog = DialogUtils.showBottomDialog(this, batchDialog!!).apply {
            setOnDismissListener { dialog = null }
        }
    }

    private fun showVolumeDialog() {
        // Seeds the shared volume value from the first selected device. The label, the seekbar and
        // the confirm action all read it back from the view model.
        getViewModel().setVolumeValue(getSelectedItems()[0].volume)
        batchDialog = NBSDialogDeviceBatch(this).apply {
            layoutVolumeConfig.visibility = View.VISIBLE
            itemVolumeConfig.setValue(formatPercent(getViewModel().getVolumeValue()))
            itemVolumeConfig.setShowRightArrow(false)
            // Posted to the seekbar's message queue, so the progress is set on a later pass
            // instead of during dialog construction.
            itemVolumeSeekbar.post(object : Runnable {
                override fun run() {
                    itemVolumeSeekbar.progress = getViewModel().getVolumeValue()
                }
            })
            itemVolumeSeekbar.setResponseOnTouch(object : VolumeSeekBar.VolumeChangeCallback {
                // Each drag step updates the label and the view model, so confirm sends the last
                // value dragged to.
                override fun onProgressChanged(progress: Int) {
                    itemVolumeConfig.updateValue(formatPercent(progress))
                    getViewModel().setVolumeValue(progress)
                }

                override fun onProgressConfirmed(progress: Int) {
                }
            })
            tvConfirm.setOnClickListener {
                showLoading2("")
                getViewModel().configVolume(getViewModel().getVolumeValue(),
                    this@SpeakerDeviceBatchEditActivity.inflateContentView().map { it.devId })
                dialog?.dismiss()
            }
            tvCancel.setOnClickListener { dialog?.dismiss() }
        }
        dialog = DialogUtils.showBottomDialog(this, batchDialog!!).apply {
            setOnDismissListener { dialog = null }
        }
    }

    override fun initTitleView() {
        super.initTitleView()

        // The list card comes from deviceContentView; if that view is null, listCard and all four
        // buttons stay null.
        listCard =
            deviceContentView?.findViewById<NBSDeviceListCard<NetworkSpeakerDevice>>(R.id.nbs_device_list_batch_edit_card)

        deleteView = deviceContentView?.findViewById(R.id.tv_nbs_batch_operate_delete)
        auditionView = deviceContentView?.findViewById(R.id.tv_nbs_batch_operate_audition)
        audioSwitchView = deviceContentView?.findViewById(R.id.tv_nbs_batch_operate_audio_switch)
        volumeConfigView = deviceContentView?.findViewById(R.id.tv_nbs_batch_operate_volume_config)

        listCard?.apply {
            initCard(this@SpeakerDeviceBatchEditActivity, getViewModel().getDeviceType(), true, false, false)
            setDateDeviceItemsForShow(getViewModel().getDeviceItemsForShow())
            setOnNBSDeviceListener(this@SpeakerDeviceBatchEditActivity)
        }
    }

    /**
     * Click handlers are attached here and use the button views found in initTitleView; a button
     * that is still null gets no listener.
     */
    override fun getOrCreateLoadingDialog() {
        super.getOrCreateLoadingDialog()
        // 批量删除
        deleteView?.setOnClickListener {
            showConfirmDeleteDialog(
                getString(R.string.device_confirm_delete_selected_nbs)
            ) {
                showLoading2("")
                getViewModel().deleteDevices(this.getSelectedItems().map { it.devId })
            }
        }

        // 试听
        auditionView?.setOnClickListener {
            // Ignores taps while a bottom dialog is open.
            if (isDialogShowing()) return@setOnClickListener
            showAuditionDialog()

        }

        // 音频开关
        audioSwitchView?.setOnClickListener {
            if (isDialogShowing()) return@setOnClickListener
            showAudioSwitchDialog()
        }

        // 音量调节
        volumeConfigView?.setOnClickListener {
            if (isDialogShowing()) return@setOnClickListener
            showVolumeDialog()
        }

    }

    private fun isDialogShowing(): Boolean {
        return dialog != null && dialog!!.isShowing
    }

    override fun observeData() {
        super.observeData()
        // Handles the audition result. The fail list is compared with the selection to detect
        // partial success, for example 4 selected and 1 failed gives true.
        getViewModel().getBatchManager().getAuditionResult().observe(this, Observer { errorCode ->
            dismissLoading3()
            val allNetSpeakers = getViewModel().getBatchManager().getFailDevices()
            val deviceList = getSelectedItems()
            // 是否有部分设备操作成功
            val isDeletedSuccess = allNetSpeakers.size < deviceList.size
            when {
                errorCode == "0" -> {
                    restartAudition()
                }
                // 仅操作单个设备，显示失败提示
                deviceList.size == 1 -> {
                    val errorMessage = getErrorMessage(this, errorCode)
                    showOperateErrorDialog(
                        errorCode,
                        errorMessage
                    )
                }
                // 批量操作存在失败设备
                errorCode == "-82422" -> {
                    showTipsToast(
                        getOperateResultText(3, allNetSpeakers.size)
                    )
                    // 部分设备操作成功，则刷新试听状态
                    if (isDeletedSuccess) {
                        restartAudition()
                    }
                }

                else -> {
                    // Any other code with more than one device selected gets a toast with the
                    // error message for that code.
                    showTipsToast(getErrorMessage(this, errorCode))
                }
            }
        })
        // On "0" the batch manager updates the filtered devices with the stored switch value. The
        // toast count is the number of selected devices left out by inflateContentView, for
        // example 5 selected and 3 operable gives 2.
        getViewModel().getBatchManager().getAudioSwitchResult().observe(this, Observer { errorCode ->
            dismissLoading3()
            val selectDevices = getSelectedItems()
            if (errorCode == "0") {
                getViewModel().getBatchManager().updateDevices(getViewModel().getAudioSwitchValue(), inflateContentView())
                showTipsToast(getOperateResultText(0, selectDevices.size - inflateContentView().size))

            } else {
                showOperateResult(errorCode, selectDevices)
            }
            // Runs on success and on failure, so the list always shows the latest device values.
            refreshList()
        })
        // Same flow as the audio switch result, but it uses the stored volume and operation type
        // 1.
        getViewModel().getBatchManager().getVolumeResult().observe(this, Observer { errorCode ->
            dismissLoading3()
            val selectDevices = getSelectedItems()
            if (errorCode == "0") {
                getViewModel().getBatchManager().updateDevices(getViewModel().getVolumeValue(), inflateContentView())
                showTipsToast(getOperateResultText(1, selectDevices.size - inflateContentView().size))
            } else {
                showOperateResult(errorCode, selectDevices, 1)
            }
            refreshList()
        })

    }

    /**
     * Does nothing if no dialog has been built. Otherwise the card shows its listening state and
     * returns to the start state after 3000 ms.
     */
    private fun restartAudition() {
        batchDialog?.let { batch ->
            batch.layoutClickAudition.showAuditionListening()
            // 3秒后恢复为可点击试听状态
            batch.layoutClickAudition.postDelayed({
                batch.layoutClickAudition.showAuditionStart()
            }, 3000)
        }
    }

    /**
     * Delete needs only a selection. The other three buttons also need at least one device in
     * inflateContentView.
     */
    override fun updateBottomBar(selectedState: Boolean) {
        deleteView?.isEnabled = selectedState

        val isEnableOperate = inflateContentView().isNotEmpty() && selectedState
        auditionView?.isEnabled = isEnableOperate
        audioSwitchView?.isEnabled = isEnableOperate
        volumeConfigView?.isEnabled = isEnableOperate
    }

    override fun createViewModel(): NetworkSpeakerViewModel {
        // Scoped to this activity, so the view model and its batch manager's LiveData survive
        // configuration changes.
        return ViewModelProvider(this)[NetworkSpeakerViewModel::class.java]
    }

    /**
     * On "-82422" with one device selected and a non-empty fail list, it shows the first failure's
     * own error_code message. Otherwise it counts failures plus excluded devices, for example 6
     * selected, 4 operable and 1 failed gives 1 + 2 = 3.
     */
    private fun showOperateResult(
        errorCode: String,
        selectDevices: List<NetworkSpeakerDevice>,
        operateType: Int = 0
    ) {
        if (errorCode == "-82422") {
            val errorSpeakerInfo = getViewModel().getBatchManager().getFailDevices()
            if (selectDevices.size == 1 && errorSpeakerInfo.isNotEmpty()) {
                showTipsToast(getErrorMessage(this, errorSpeakerInfo[0].error_code))
            } else {
                showTipsToast(
                    getOperateResultText(
                        operateType,
                        errorSpeakerInfo.size + (selectDevices.size - inflateContentView().size)
                    )
                )
            }
        } else {
            // Any other code gets a toast with the error message for that code.
            showTipsToast(getErrorMessage(this, errorCode))
        }
    }

    /**
     * Supplies the content layout that holds the list card and the four operation buttons looked
     * up in initTitleView.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_speaker_batch_edit_content
    }


}
