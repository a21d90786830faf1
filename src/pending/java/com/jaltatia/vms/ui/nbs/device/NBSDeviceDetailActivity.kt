/*
 * Detail screen for one NBS device. It reads the device, project and region ids from the intent
 * into the view model, fills in the name and status, and shows the audio switch, volume bar and
 * audition card only when the device is online. Each user action shows a loading dialog and sends
 * a request through the view model. The observers close that dialog; on a result of "0" they store
 * the new value on the device, otherwise they restore the control and report the error. onCreate
 * must run initViewModel before initViews, because the views read the device from the view model.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.jaltatia.vms.R
import com.jaltatia.vms.bean.FailOperateDevice
import com.jaltatia.vms.bean.NBSAudioSwitch
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.VolumeSeekBar
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.network.getErrorMessage

import com.vms.core.helper.DeviceUtils
import com.vms.core.helper.NavigationUtils
import app.device.viewmodel.NetworkSpeakerViewModel as NBSDeviceViewModel

/**
 * NBS device detail page
 */
class NBSDeviceDetailActivity : BaseActivity(), SettingItemView.SettingItemListener {
    /**
     * Posted to the seek bar, so the stored volume is applied from the bar's message queue rather
     * than during onCreate. It keeps the activity only to reach its view model.
     */
    private class VolumeSyncTask constructor(
        private val mVolumeSeekBar: VolumeSeekBar,
        private val mActivity: NBSDeviceDetailActivity
    ) : Runnable {

        override fun run() {
            mVolumeSeekBar.setProgress(mActivity.viewModel.getVolume())
        }
    }

    private lateinit var viewModel: NBSDeviceViewModel

    private fun observeViewModel() {
        // On failure the switch, which onSettingItemClick flipped before the request, is set back
        // to the view model's flag.
        viewModel.getOperationManager().getAudioSwitchResult().observe(this, Observer {
            dismissLoading()
            val audioSwitch = viewModel.isAudioSwitchOn()
            // Results arrive as strings, and the string "0" counts as success; any other value is
            // an error code.
            if (it == java.lang.String.valueOf(0)) {
                viewModel.getOperationManager().updateAudioSwitch(viewModel.getDevice(), audioSwitch)
            } else {
                findViewById<SettingItemView>(R.id.nbs_device_audio_switch_config).updateSwitchStatus(audioSwitch)
                showErrorMessage(it, viewModel.getOperationManager().getFailedDevices())
            }
        })
        viewModel.getOperationManager().getVolumeResult().observe(this, Observer {
            dismissLoading()
            val mVolume = viewModel.getVolume()
            if (it == java.lang.String.valueOf(0)) {
                viewModel.getOperationManager().updateVolume(viewModel.getDevice(), mVolume)
            } else {
                showErrorMessage(it, viewModel.getOperationManager().getFailedDevices())
                // Moves the bar back to the view model's volume, undoing the position the user
                // committed.
                findViewById<VolumeSeekBar>(R.id.nbs_device_volume_seekbar).setProgress(mVolume)
            }
        })

        viewModel.getOperationManager().getAuditionResult().observe(this, Observer {
            dismissLoading()
            if (it == java.lang.String.valueOf(0)) {
                findViewById<DeviceAuditionCard>(R.id.card_nbs_device_detail_audition).showListeningState()
                findViewById<AppCompatImageView>(R.id.nbs_device_info_cover_iv).setBackgroundResource(R.drawable.speaker_playing_120)
                // After 3000 ms the card and cover image return to the idle look, whatever happens
                // on the device meanwhile.
                findViewById<DeviceAuditionCard>(R.id.card_nbs_device_detail_audition).postDelayed({
                    findViewById<DeviceAuditionCard>(R.id.card_nbs_device_detail_audition).showStartState()
                    findViewById<AppCompatImageView>(R.id.nbs_device_info_cover_iv).setBackgroundResource(R.drawable.speaker_120)
                }, 3000)
            } else {
                // The code is turned into a message, and both are passed to DeviceUtils for
                // display.
                val error = getErrorMessage(this, it)
                DeviceUtils.showOperationError(this, it, error)
            }


        })
    }

    /**
     * getStringExtra gives null for a missing extra, and such nulls are passed to initData
     * unchanged.
     */
    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(NBSDeviceViewModel::class.java)
        // 获取往前页面传过来的device id
        val deviceId = intent.getStringExtra("extra_device_id")
        val projectId = intent.getStringExtra("extra_project_id")
        val regionId = intent.getStringExtra("extra_region_id")
        viewModel.initData(deviceId, projectId, regionId)
        // The device's raw switch value is turned into a boolean flag, and the volume is copied,
        // so later requests and rollbacks compare against these values.
        viewModel.setAudioSwitchOn(DeviceUtils.isAudioSwitchOn(viewModel.getDevice().getDeviceAudioSwitch()))
        viewModel.setVolume(viewModel.getDevice().getVolume())
    }

    fun initViews() {
        val device = viewModel.getDevice()
        // Decides whether the whole configuration area is usable.
        val deviceIsOnline = DeviceUtils.isOnline(device.getDeviceStatus())
        val titleBar = this.titleBar
        titleBar.leftIv.setOnClickListener {
            onBackPressed()
        }
        titleBar.setRightTextVisibility(View.GONE)
        titleBar.setRightImage(R.drawable.selector_titlebar_setting_light, View.OnClickListener {
            NavigationUtils.startNBSDeviceSetting(
                this@NBSDeviceDetailActivity,
                viewModel.getProjectId(),
                viewModel.getRegionId(),
                viewModel.getDeviceId()
            )
        })
        val tvNbsDetailName = findViewById<TextView>(R.id.tv_nbs_detail_name)
        tvNbsDetailName.setText(device.getDeviceName())

        val infoTvView = findViewById<TextView>(R.id.nbs_device_state_info_tv)
        infoTvView.text = getString(DeviceUtils.getStatusTextRes(device.getDeviceStatus()))
        val coverImageView = findViewById<ImageView>(R.id.nbs_device_state_info_iv)
        coverImageView.setImageResource(DeviceUtils.getStatusIconRes(device.getDeviceStatus()))
        if (deviceIsOnline) {
            val configContent = findViewById<LinearLayout>(R.id.layout_device_config_content)
            configContent.visibility = View.VISIBLE
            val audioOffOn = findViewById<SettingItemView>(R.id.nbs_device_audio_switch_config)
            audioOffOn.initSwitchStatus(viewModel.isAudioSwitchOn())
            audioOffOn.setSettingItemListener(this)
            val mVolumeSeekBar = findViewById<VolumeSeekBar>(R.id.nbs_device_volume_seekbar);
            mVolumeSeekBar.post(VolumeSyncTask(mVolumeSeekBar, this))
            mVolumeSeekBar.setResponseOnTouch(object : VolumeSeekBar.VolumeSeekBarListener {
                override fun onProgressChanging(progress: Int) {
                }

                // Only a committed position sends a request; movements while dragging do nothing.
                override fun onProgressCommitted(progress: Int) {
                    showLoading("")
                    viewModel.reqSetVolume(progress, listOf(viewModel.getDeviceId().toLong()))
                }

            })
            val layoutAudition = findViewById<DeviceAuditionCard>(R.id.card_nbs_device_detail_audition)
            // With the title bar hidden the cancel tap cannot happen, which matches the empty
            // onStopAudition below.
            layoutAudition.getTitleBar().visibility = View.GONE
            layoutAudition.listener = object : DeviceAuditionCard.AuditionListener {
                override fun onStartAudition() {
                    showLoading("")
                    viewModel.reqAudition(listOf(viewModel.getDeviceId().toLong()))
                }
                override fun onStopAudition() {
                    // do nothing
                }

            }
        } else {
            val configContent = findViewById<LinearLayout>(R.id.layout_device_config_content)
            // INVISIBLE keeps the area's space in the layout, unlike GONE.
            configContent.visibility = View.INVISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 4002 the name is read again from the view model's device and shown.
        if (requestCode == 4002) {
            // 重置设备名称
            val device = viewModel.getDevice()
            val tvNbsDetailName = findViewById<TextView>(R.id.tv_nbs_detail_name)
            tvNbsDetailName.setText(device.getDeviceName())
        }
    }

    /**
     * Back, including the title bar arrow, always finishes with result code 1 and the device id as
     * an extra.
     */
    override fun onBackPressed() {
        val back = Intent()
        back.putExtra("extra_device_id", viewModel.getDeviceId())
        setResult(1, back)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nbs_device_detail)
        initViewModel()
        initViews()
        observeViewModel()
    }

    private fun showErrorMessage(errorCode: String, list: List<FailOperateDevice>) {
        // For "-82422" with at least one failed device, the first device's own error_code is
        // shown; with an empty list, "-82422" itself is used.
        showToast(getErrorMessage(this, if ("-82422" == errorCode && list.isNotEmpty()) list[0].error_code else errorCode))
    }

    override fun onSettingItemChanged(settingItemView: SettingItemView?) {
        // do nothing
    }

    /**
     * The when branch compares by equality against the switch view, so taps on any other item are
     * ignored.
     */
    override fun onSettingItemClick(settingItemView: SettingItemView?) {
        when (settingItemView) {
            findViewById<SettingItemView>(R.id.nbs_device_audio_switch_config) -> {
                val config = viewModel.isAudioSwitchOn()
                findViewById<SettingItemView>(R.id.nbs_device_audio_switch_config).updateSwitchStatus(!config)
                showLoading("")
                // Sends the opposite of the current flag: on gives OFF (0), off gives ON (1).
                val configValue = if (config) NBSAudioSwitch.OFF.value else NBSAudioSwitch.ON.value
                viewModel.reqSetAudioSwitch(configValue, listOf(viewModel.getDeviceId().toLong()))
            }
        }
    }

}
