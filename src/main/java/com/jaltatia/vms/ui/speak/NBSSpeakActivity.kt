/*
 * Hosts a screen that lets the user speak live, or record and send audio, to the devices listed in
 * an NBSHistory item, with all work done through NbsSpeakViewModel. onCreate gets the view model
 * and passes it the history from the intent extras, wires the click handlers, then subscribes to
 * the view model's LiveData. The integer speak state picks which show*State method rearranges the
 * tabs, the main button and the reset and send controls. Sending goes through startSpeak, which
 * asks the view model for the channel and, on success, lets toggleSpeak choose an action from the
 * current state.
 */
package com.jaltatia.vms.ui.speak

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.helper.isSuccessCode
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.VolumeSeekBar
import com.jaltatia.vms.util.PermissionUtils
import com.jaltatia.vms.util.network.getErrorMessage

/**
 * Implements PermissionUtils.PermissionListener so the microphone permission flow reports back
 * through onPermissionConfirmed, onPermissionGranted and onPermissionDenied.
 */
class NBSSpeakActivity : BaseActivity(),  PermissionUtils.PermissionListener {
    companion object {
        /**
         * The history item is required, because setup reads it back with !! and throws if it is
         * missing. The two extra keys must match the ones read in getOrCreateLoadingDialog, and
         * speakFromNewItem defaults to false both here and when read back.
         */
        fun start(activity: Activity,  historyItem: NBSHistory, speakFromNewItem: Boolean = false) {
            val intent = Intent(activity, NBSSpeakActivity::class.java).apply {
                putExtra("nbsExtraHistory", historyItem)
                putExtra("extraSpeakFromNewItem", speakFromNewItem)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Nullable and set once in getOrCreateLoadingDialog. Every handler reads it through ?. or
     * returns early, so a callback that fires before setup does nothing.
     */
    private var viewModel: NbsSpeakViewModel? = null
    private val tag = NBSSpeakActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.fragment_nbs_speak)
        // The view model has to exist before initViews and observeViewModel run, because both read
        // it and silently skip their work while it is null.
        getOrCreateLoadingDialog()
        initViews()
        observeViewModel()
    }

    /**
     * Gets the activity-scoped NbsSpeakViewModel, hands it the history and the new-item flag from
     * the intent, and asks it to load the current volume. After a configuration change
     * ViewModelProvider returns the surviving instance, so setHistory is called on it again.
     */
    fun getOrCreateLoadingDialog() {
        viewModel = ViewModelProvider(this).get(NbsSpeakViewModel::class.java)

        viewModel?.setHistory(
            intent.getParcelableExtra<NBSHistory>("nbsExtraHistory")!!,
            intent.getBooleanExtra("extraSpeakFromNewItem", false)
        )

        // The loaded value arrives through getVolume, which the seek bar setup and the volume
        // observer both read.
        viewModel?.fetchVolume()
    }

    fun initViews() {
        titleBar.setRightVisibility(View.GONE)
        titleBar.leftIv.setImageResource(R.drawable.selector_account_login_close)
        titleBar.setTitle(getString(R.string.nbs_speak_title))
        titleBar.leftIv.setOnClickListener {
            // The local copy shadows the nullable field so the calls below need no null checks.
            val viewModel = this.viewModel ?: return@setOnClickListener
            if (viewModel.isBusy()) {
                // State 2 is the one drawn by showEndSpeakState and gets the end-speak
                // confirmation text. Every other busy state gets the end-record text.
                val title = when (viewModel.getSpeakState().value) {
                    2 -> getString(R.string.nbs_end_speak_comfirm)
                    else -> getString(R.string.nbs_end_record_comfirm)
                }
                val dialog = TipsDialog.newInstance(title, null, true, false)
                    .setButtonText(1, getString(R.string.common_cancel))
                    .setButton(2, getString(R.string.nbs_end_speak), R.color.account_text_red)
                    .setSelectListener(object : TipsDialog.SelectListener {
                        override fun onSelect(button: Int, dialog: TipsDialog) {
                            // Button 1 only closes the dialog and keeps the session. Button 2
                            // finishes the activity, and onStop then calls stopSpeaking.
                            when (button) {
                                1 -> dialog.dismiss()
                                2 -> finish()
                            }
                        }
                    })
                dialog.show(supportFragmentManager, "NBS_CLOSE_TAG")
            } else {
                finish()
            }
        }

        findViewById<ImageView>(R.id.nbs_speak_iv).setOnClickListener {
            val viewModel = this.viewModel ?: return@setOnClickListener
            // Permission is checked only when starting from an idle or ready state. In any other
            // state the press goes straight to onReleaseSpeak.
            if (viewModel.isIdleOrReady()) {
                if (PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    viewModel.onReleaseSpeak()
                } else {
                    // If permission is granted, onPermissionGranted repeats the onReleaseSpeak
                    // call that this press would have made.
                    requestMicrophonePermission()
                }
            } else {
                viewModel.onReleaseSpeak()
            }
        }

        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).setOnClickListener {
            viewModel?.cancelRecording()
        }

        findViewById<TextView>(R.id.nbs_send_record_btn).setOnClickListener {
            // This button is made visible only by showListenState. It uses the same channel
            // request as the countdown observer.
            startSpeak()
        }

        findViewById<TextView>(R.id.nbs_speak_tab_tv).setOnClickListener {
            viewModel?.showHintForState()
        }
        findViewById<TextView>(R.id.nbs_record_tab_tv).setOnClickListener {
            viewModel?.onPressDown()
        }

        // Posted so the bar is laid out before its progress is set. If the volume is still
        // unknown, 0 is used and the getVolume observer overwrites it later.
        findViewById<VolumeSeekBar>(R.id.nbs_volume_bar).post {
            val volume = viewModel?.getVolume()?.value ?: 0
            findViewById<VolumeSeekBar>(R.id.nbs_volume_bar).setProgress(volume)
        }
        findViewById<VolumeSeekBar>(R.id.nbs_volume_bar).setResponseOnTouch(object : VolumeSeekBar.VolumeChangeCallback {
            // While dragging, only the label follows the bar. The view model receives the value
            // once, on commit.
            override fun onProgressUpdate(progress: Int) {
                findViewById<TextView>(R.id.nbs_volume_tv).text = "${progress}%"
            }
            override fun onProgressCommit(progress: Int) {
                viewModel?.setVolume(progress)
            }
        })

        // With no history item, the device count and list are left unset and the buttons keep
        // their default enabled state.
        viewModel?.getHistoryItem()?.let {
            val selectedItems: List<String> = viewModel?.getSelectedDeviceNames() ?: emptyList()

            findViewById<TextView>(R.id.nbs_select_device_tv).text = getString(R.string.nbs_selected_device_count, selectedItems.size)

            findViewById<RecyclerView>(R.id.nbs_select_device_rv).apply {
                layoutManager = LinearLayoutManager(this@NBSSpeakActivity)
                adapter = DeviceNameAdapter(selectedItems)
            }

            // With no selected devices, the main button and the reset control are disabled, so no
            // session can start. A history with three selected device names would show a count of
            // 3 and leave both controls enabled.
            if (selectedItems.isEmpty()) {
                findViewById<ImageView>(R.id.nbs_speak_iv).isEnabled = false
                findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).isEnabled = false
            }
        }
    }

    private fun observeViewModel() {
        // speakState holds the numeric UI state reported by the view model
        viewModel?.getSpeakState()?.observe(this) { state ->
            when (state) {
                0 -> showSpeakReadyState()
                1 -> showRecordReadyState()
                2 -> showEndSpeakState()
                3 -> showRecordingState()
                4 -> showListenState()
                5 -> showSpeakingState()
            }
        }
        // The emitted value is ignored, so every emission sends the same channel request as the
        // send button.
        viewModel?.getCountdown()?.observe(this) { start ->
            startSpeak()
        }

        viewModel?.getToastMessage()?.observe(this) { message ->
            message?.let { showTipsToast(it) }
        }

        viewModel?.getLoading()?.observe(this) { loading ->
            if (loading) {
                // An empty message is passed, so the loading dialog shows without text until
                // getLoading reports false.
                showLoading2("")
            } else {
                dismissLoading3()
            }
        }

        // The level is written as seconds only in states 3 and 5, the recording and speaking
        // layouts. In other states the hint keeps the text set by the state method.
        viewModel?.getAudioLevel()?.observe(this) { level ->
            if (viewModel?.getSpeakState()?.value == 5 || viewModel?.getSpeakState()?.value == 3) {
                findViewById<TextView>(R.id.nbs_speak_hint_tv).text = "${level}s"
            }
        }

        // Runs after fetchVolume and after every committed drag, so the bar and the label both end
        // on the view model's value.
        viewModel?.getVolume()?.observe(this) { volume ->
            findViewById<VolumeSeekBar>(R.id.nbs_volume_bar).setProgress(volume)
            findViewById<TextView>(R.id.nbs_volume_tv).text = "$volume%"
        }
    }

    override fun onStop() {
        super.onStop()
        // Because this stops speaking whenever the activity leaves the foreground, both
        // backgrounding and finishing end an active session.
        viewModel?.stopSpeaking()
    }

    /**
     * State 0: the speak tab is selected and raised by 2 dp of translationZ while the record tab
     * lies flat, and reset and send are hidden. The other state methods follow the same pattern,
     * with the raised tab swapped where needed.
     */
    private fun showSpeakReadyState() {
        findViewById<TextView>(R.id.nbs_speak_tab_tv).isSelected = true
        findViewById<TextView>(R.id.nbs_speak_tab_tv).translationZ = DisplayUtils.dpToPx(2).toFloat()
        findViewById<TextView>(R.id.nbs_record_tab_tv).isSelected = false
        findViewById<TextView>(R.id.nbs_record_tab_tv).translationZ = 0f

        findViewById<ImageView>(R.id.nbs_speak_iv).setImageResource(R.drawable.selector_nbs_speak)
        findViewById<TextView>(R.id.nbs_speak_hint_tv).setText(R.string.nbs_click_to_speak)
        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).visibility = View.GONE
        (findViewById<TextView>(R.id.nbs_send_record_btn)).visibility = View.GONE
    }

    private fun showRecordReadyState() {
        findViewById<TextView>(R.id.nbs_speak_tab_tv).isSelected = false
        findViewById<TextView>(R.id.nbs_speak_tab_tv).translationZ = 0f
        findViewById<TextView>(R.id.nbs_record_tab_tv).isSelected = true
        findViewById<TextView>(R.id.nbs_record_tab_tv).translationZ = DisplayUtils.dpToPx(2).toFloat()

        findViewById<ImageView>(R.id.nbs_speak_iv).setImageResource(R.drawable.selector_nbs_record)
        findViewById<TextView>(R.id.nbs_speak_hint_tv).setText(R.string.nbs_click_to_record)
        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).visibility = View.GONE
        (findViewById<TextView>(R.id.nbs_send_record_btn)).visibility = View.GONE
    }

    /**
     * State 2 keeps the speak tab raised but shows the speaking icon and the end-speak hint.
     */
    private fun showEndSpeakState() {
        findViewById<TextView>(R.id.nbs_speak_tab_tv).isSelected = true
        findViewById<TextView>(R.id.nbs_speak_tab_tv).translationZ = DisplayUtils.dpToPx(2).toFloat()
        findViewById<TextView>(R.id.nbs_record_tab_tv).isSelected = false
        findViewById<TextView>(R.id.nbs_record_tab_tv).translationZ = 0f

        findViewById<ImageView>(R.id.nbs_speak_iv).setImageResource(R.drawable.selector_nbs_speaking)
        findViewById<TextView>(R.id.nbs_speak_hint_tv).setText(R.string.nbs_click_to_end_speak)
        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).visibility = View.GONE
        (findViewById<TextView>(R.id.nbs_send_record_btn)).visibility = View.GONE
    }

    /**
     * State 3 leaves the hint text alone because the audio level observer writes elapsed seconds
     * into it.
     */
    private fun showRecordingState() {
        findViewById<TextView>(R.id.nbs_speak_tab_tv).isSelected = false
        findViewById<TextView>(R.id.nbs_speak_tab_tv).translationZ = 0f
        findViewById<TextView>(R.id.nbs_record_tab_tv).isSelected = true
        findViewById<TextView>(R.id.nbs_record_tab_tv).translationZ = DisplayUtils.dpToPx(2).toFloat()

        findViewById<ImageView>(R.id.nbs_speak_iv).setImageResource(R.drawable.selector_nbs_speaking)
        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.nbs_send_record_btn)).visibility = View.GONE
    }

    /**
     * State 5 sets neither the hint nor the send button, so both keep whatever the previous state
     * or the level observer gave them.
     */
    private fun showSpeakingState() {
        findViewById<TextView>(R.id.nbs_speak_tab_tv).isSelected = false
        findViewById<TextView>(R.id.nbs_speak_tab_tv).translationZ = 0f
        findViewById<TextView>(R.id.nbs_record_tab_tv).isSelected = true
        findViewById<TextView>(R.id.nbs_record_tab_tv).translationZ = DisplayUtils.dpToPx(2).toFloat()

        findViewById<ImageView>(R.id.nbs_speak_iv).setImageResource(R.drawable.selector_nbs_speaking)
        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).visibility = View.VISIBLE
    }

    /**
     * State 4 is the only layout that makes the send button visible, which enables the startSpeak
     * path from a finished recording.
     */
    private fun showListenState() {
        findViewById<TextView>(R.id.nbs_speak_tab_tv).isSelected = false
        findViewById<TextView>(R.id.nbs_speak_tab_tv).translationZ = 0f
        findViewById<TextView>(R.id.nbs_record_tab_tv).isSelected = true
        findViewById<TextView>(R.id.nbs_record_tab_tv).translationZ = DisplayUtils.dpToPx(2).toFloat()

        findViewById<ImageView>(R.id.nbs_speak_iv).setImageResource(R.drawable.selector_nbs_listen)
        findViewById<TextView>(R.id.nbs_speak_hint_tv).setText(R.string.nbs_click_to_listen)
        findViewById<ConstraintLayout>(R.id.nbs_reset_audio_layout).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.nbs_send_record_btn)).visibility = View.VISIBLE

    }

    private fun requestMicrophonePermission() {
        // The explanatory prompt appears only until the user confirms it once. After that the
        // stored key makes the system request go out directly.
        if (!isPermissionTipsKnown("permission_tips_known_audio_talk_microphone")) {
            showPermissionRequest(getString(R.string.permission_request_tips_content_microphone))
        } else {
            PermissionUtils.requestPermissions(this, this, Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * The key is stored before the request, so a later denial does not bring the explanatory
     * prompt back.
     */
    override fun onPermissionConfirmed() {
        setPermissionTipsKnown("permission_tips_known_audio_talk_microphone")
        PermissionUtils.requestPermissions(this, this, Manifest.permission.RECORD_AUDIO)
    }

    override fun onPermissionGranted(permissions: List<String>) {
        // The permission is checked again rather than trusting the list, and the speak press is
        // repeated only if the microphone is actually allowed.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            viewModel?.onReleaseSpeak()
        }
    }

    override fun onPermissionDenied(permissions: List<String>, doNotAsk: Boolean) {
        // doNotAsk is not consulted, so any denial leads to the settings dialog.
        showPermissionDialog(getString(R.string.permission_go_setting_content_microphone))
    }

    /**
     * State 0 starts live speaking, states 4 and 5 call startSpeak to send, and any other state
     * does nothing. For example, after a recording ends in state 4, a successful channel request
     * from the send button reaches startSpeak.
     */
    private fun toggleSpeak() {
        viewModel?.let {
            when(it.getSpeakState().value) {
                0 -> {
                    viewModel?.startSpeaking()
                }
                4, 5 -> {
                    viewModel?.startSpeak()
                }
                else -> {}
            }
        }
    }

    private fun startSpeak() {
        // The callback reports whether the channel was obtained. On failure it also supplies an
        // error code that decides between the interrupt dialog and a toast.
        viewModel?.requestWithCallback { result, errorCode ->
            if (result) {
                toggleSpeak()
            } else {
                // the speak channel is occupied: offer to interrupt it
                if (errorCode == "-83304") {
                    showInterruptSpeakDialog()
                } else {
                    // Any other code is turned into readable text by getErrorMessage before it is
                    // shown.
                    showTipsToast(getErrorMessage(this@NBSSpeakActivity, errorCode))
                }
            }
        }
    }

    /**
     * Button 2 sends a second request that interrupts the other speaker. Cancel only closes the
     * dialog.
     */
    private fun showInterruptSpeakDialog() {
        val dialog = TipsDialog.newInstance(getString(R.string.nbs_interrupt_speak_tip), null, true, false)
            .setButtonText(1, getString(R.string.common_cancel))
            .setButton(2, getString(R.string.nbs_start_speak), R.color.text_blue_dark_87)
            .setSelectListener(object : TipsDialog.SelectListener {
                override fun onSelect(button: Int, dialog: TipsDialog) {
                    if (button == 2) {
                        // The other speaker is interrupted only after the user confirms;
                        // toggleSpeak runs only if isSuccessCode accepts the result,
                        // otherwise the error is shown as a toast.
                        viewModel?.requestWithErrorCallback { stopResultCode ->
                            if (stopResultCode.isSuccessCode()) {
                                toggleSpeak()
                            } else {
                                showTipsToast(getErrorMessage(this@NBSSpeakActivity, stopResultCode))
                            }
                        }
                    }
                    // This runs for both buttons, right after any request is started, so the
                    // dialog closes without waiting for the asynchronous result.
                    dialog.dismiss()
                }
            })
        // The activity's simple class name is used as the fragment tag for this dialog.
        dialog.show(supportFragmentManager, tag)
    }


}
