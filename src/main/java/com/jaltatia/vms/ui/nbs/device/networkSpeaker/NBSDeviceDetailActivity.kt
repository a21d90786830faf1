/*
 * Shows one network speaker's detail screen and lets a user with manage permission turn its audio
 * switch on or off, set its volume and start an audition. onCreate inflates the layout, builds the
 * view model from the intent's device, project and region ids, wires up the views and then
 * registers observers. Each control shows a loading indicator and sends a request through the view
 * model. The matching repository result LiveData dismisses the indicator, and a result of "0"
 * means success. On success the device is updated through the repository. On failure the control
 * is reset to the view model's value and an error toast is shown.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.device.common.ViewIds
import app.device.helper.getDeviceStatusDrawableRes
import app.device.helper.getDeviceStatusStringRes
import app.device.helper.isAudioSwitchOn
import app.device.helper.openNbsDeviceSettings
import app.device.helper.handleAuditionError
import app.device.helper.isSpeakerOnline
import app.device.viewmodel.NetworkSpeakerViewModel

import com.jaltatia.vms.R
import com.jaltatia.vms.bean.FailOperateDevice
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.NetSpeakerAudioSwitch
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.VolumeSeekBar
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.network.getErrorMessage

class NBSDeviceDetailActivity : BaseActivity(), SettingItemView.SettingItemListener {
    /**
     * It is set in getOrCreateLoadingDialog, which must run before anything else reads it.
     */
    internal lateinit var viewModel: NetworkSpeakerViewModel

    /**
     * Loads the device from the three intent extras, then copies its audio switch state and volume
     * into the view model, so the controls start from the device's stored values.
     */
    fun getOrCreateLoadingDialog() {
        viewModel = ViewModelProvider(this).get(NetworkSpeakerViewModel::class.java)
        val deviceID = intent.getStringExtra("extra_device_id")
        val projectID = intent.getStringExtra("extra_project_id")
        val regionID = intent.getStringExtra("extra_region_id")
        viewModel.initData(deviceID, projectID, regionID)
        viewModel.setAudioSwitchOn(isAudioSwitchOn(viewModel.getDevice().deviceAudioSwitch))
        viewModel.setVolume(viewModel.getDevice().volume)
    }

    /**
     * Expects the view model's device to be a NetworkSpeakerDevice.
     */
    fun initViews() {
        val nbsDevice = viewModel.getDevice() as NetworkSpeakerDevice
        val showConfig = nbsDevice.isSpeakerOnline()

        getTitleBar().apply {
            getLeftIv().setOnClickListener {
                onBackPressed()
            }
            setRightTextVisibility(View.GONE)
            updateRightImage(R.drawable.selector_titlebar_setting_light) {
                openNbsDeviceSettings(this@NBSDeviceDetailActivity,
                    viewModel.getProjectId(),
                    viewModel.getRegionId(),
                    viewModel.getDeviceId())
            }
        }

        findViewById<TextView>(ViewIds.tv_nbs_detail_name).also {
            it.text = nbsDevice.deviceName
        }

        findViewById<TextView>(ViewIds.nbs_device_state_info_tv).also {
            it.text = getString(getDeviceStatusStringRes(
                "networkSpeaker", nbsDevice.deviceStatus))
        }

        findViewById<ImageView>(ViewIds.nbs_device_state_info_iv).also {
            it.setImageResource(getDeviceStatusDrawableRes(
                "networkSpeaker", nbsDevice.deviceStatus))
        }

        // The configuration block appears only for an online speaker whose user has manage
        // permission. Otherwise it is made INVISIBLE, which keeps its layout space but sets up no
        // listeners.
        if (showConfig && nbsDevice.hasManagePermission()) {
            findViewById<LinearLayout>(ViewIds.layout_device_config_content).also {
                it.visibility = View.VISIBLE
            }
            findViewById<SettingItemView>(ViewIds.nbs_device_audio_switch_config).let {
                it.initSwitch(viewModel.isAudioSwitchOn())
                it.setOnItemViewClickListener(this@NBSDeviceDetailActivity)
            }
            findViewById<VolumeSeekBar>(ViewIds.nbs_device_volume_seekbar).let {
                // The initial progress is posted rather than set directly, so it is applied on a
                // later turn of the UI thread after onCreate returns.
                it.post(VolumeProgressRunnable(it, this))
                it.setResponseOnTouch(object : VolumeSeekBar.VolumeChangeCallback {
                    override fun onVolumeSelected(value: Int) {
                        showLoading2("")
                        // The request goes out only when a value is selected; onVolumeChanging
                        // ignores values while dragging.
                        viewModel.requestSetVolume(value, listOf(viewModel.getDeviceId().toLong()))
                    }

                    override fun onVolumeChanging(i: Int) {
                    }
                })
            }

            findViewById<DeviceAuditionCard>(ViewIds.card_nbs_device_detail_audition).apply {
                // The card's title bar is hidden here. Cancel does nothing on this screen.
                getTitleBar().visibility = View.GONE
                listener = object : DeviceAuditionCard.AuditionListener {
                    override fun onAuditionStart() {
                        showLoading2("")
                        viewModel.requestAudition(listOf(viewModel.getDeviceId().toLong()))
                    }

                    override fun onAuditionCancel() {
                    }
                }
            }
        } else {
            findViewById<LinearLayout>(ViewIds.layout_device_config_content).also {
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * All three observers use this activity as lifecycle owner, and each dismisses the loading
     * indicator that the matching request showed.
     */
    private fun observeViewModels() {
        with(viewModel) {
            getRepository().getAudioSwitchResult().observe(this@NBSDeviceDetailActivity, Observer {
                dismissLoading3()
                val audioSwitch = viewModel.isAudioSwitchOn()
                if (it == 0.toString()) {
                    // This stores the view model's audio switch value on the device; the view
                    // model value is not changed here.
                    viewModel.getRepository().updateAudioSwitch(viewModel.getDevice(), audioSwitch)
                    showTipsToast(getString(R.string.device_batch_config_success))
                } else {
                    // The switch was flipped ahead of the request in onItemSwitchClicked, so it is
                    // put back to the view model's value.
                    findViewById<SettingItemView>(ViewIds.nbs_device_audio_switch_config).updateSwitchStatus(
                        audioSwitch)
                    showOperateError(it, viewModel.getRepository().getFailDeviceList())
                }
            })
            getRepository().getVolumeResult().observe(this@NBSDeviceDetailActivity, Observer {
                dismissLoading3()
                val volume = viewModel.getVolume()
                if (it == 0.toString()) {
                    viewModel.getRepository().updateVolume(viewModel.getDevice(), volume)
                    showTipsToast(getString(R.string.device_batch_config_success))
                } else {
                    showOperateError(it, viewModel.getRepository().getFailDeviceList())
                    // This moves the seek bar back to the view model's volume, undoing the value
                    // the user dragged to.
                    findViewById<VolumeSeekBar>(ViewIds.nbs_device_volume_seekbar).setProgress(
                        volume)
                }
            })
            getRepository().getAuditionResult().observe(this@NBSDeviceDetailActivity, Observer {
                dismissLoading3()
                // On success the card shows its listening state and the cover shows the playing
                // image for 3000 ms, then both go back to idle. No other step in this activity
                // ends the listening state early.
                if (it == 0.toString()) {
                    findViewById<DeviceAuditionCard>(ViewIds.card_nbs_device_detail_audition)
                        .showAuditionListening()
                    findViewById<AppCompatImageView>(ViewIds.nbs_device_info_cover_iv).setBackgroundResource(
                        R.drawable.speaker_playing_120)

                    findViewById<DeviceAuditionCard>(ViewIds.card_nbs_device_detail_audition).postDelayed(
                        Runnable {
                            findViewById<DeviceAuditionCard>(ViewIds.card_nbs_device_detail_audition).showAuditionStart()
                            findViewById<AppCompatImageView>(ViewIds.nbs_device_info_cover_iv).setBackgroundResource(
                                R.drawable.speaker_120)
                        }, 3000L)
                } else {
                    // Audition failures go to handleAuditionError instead of showOperateError, so
                    // no first-failed-device lookup is done.
                    val errorMsg = getErrorMessage(this@NBSDeviceDetailActivity, it)
                    this@NBSDeviceDetailActivity.handleAuditionError(it, errorMsg)
                }
            })
        }
    }

    /**
     * The switch is flipped in the UI at once. The requested value is the opposite of the view
     * model's state: if the switch is on, OFF is sent. The observer puts the switch back if the
     * request fails.
     */
    override fun onItemSwitchClicked(settingItem: SettingItemView) {
        when (settingItem) {
            findViewById<SettingItemView>(ViewIds.nbs_device_audio_switch_config) -> {
                val isOn = viewModel.isAudioSwitchOn()
                findViewById<SettingItemView>(ViewIds.nbs_device_audio_switch_config).updateSwitchStatus(!isOn)
                showLoading2("")
                viewModel.requestSetAudioSwitch(if (isOn) NetSpeakerAudioSwitch.OFF.value else NetSpeakerAudioSwitch.ON.value,
                    listOf(viewModel.getDeviceId().toLong()))
            }
        }
    }

    override fun onItemClicked(settingItem: SettingItemView) {
    }

    /**
     * Returns RESULT_FIRST_USER with the device id and finishes without calling super. The title
     * bar's back icon uses this path too.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_device_id", viewModel.getDeviceId())
        setResult(Activity.RESULT_FIRST_USER, intent)
        finish()
    }

    /**
     * For example, a result of "-82422" with a failed device whose error_code is "-1" shows the
     * message for "-1". With an empty list, or any other result, the result code itself is shown.
     */
    private fun showOperateError(result: String, failList: List<FailOperateDevice>) {
        // For this code, report the first failed device's own error code instead
        val errorMsg =
            if (result == "-82422" && failList.isNotEmpty()) failList[0].error_code else result
        showTipsToast(getErrorMessage(this, errorMsg))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For request code 4002 only, the name label is read again from the view model's
            // device. The other labels and controls are not refreshed.
            4002 -> {
                val nbsDevice: NBSDevice = viewModel.getDevice() as NetworkSpeakerDevice
                findViewById<TextView>(ViewIds.tv_nbs_detail_name).also {
                    it.text = nbsDevice.deviceName
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the setup steps call findViewById. The view model is built
        // first because initViews and the observers read it.
        setContentLayout(R.layout.activity_nbs_device_detail)
        getOrCreateLoadingDialog()
        initViews()
        observeViewModels()
    }
}
