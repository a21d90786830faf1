/*
 * Shows device reset instructions with the reset time highlighted, then continues the add-device
 * flow according to the AddDeviceMethod passed in. onCreate reads the entry method from the intent
 * and then builds the views. The confirm handler checks resetEnterType only when tapped. For Local
 * it reopens the add entrance with clear-top, for NVRAddChannel it returns result code 1 to the
 * caller and finishes, and for any other method it opens the QR code add screen.
 */
package com.jaltatia.vms.ui.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.device.common.ViewIds
import com.jaltatia.vms.R
import com.jaltatia.vms.common.TitleBar
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity

class DeviceResetActivity : DeviceAddBaseActivity() {
    /**
     * Replaced on every start by readIntentExtras, which assigns it from the intent.
     */
    private var resetEnterType = AddDeviceMethod.Qrcode

    companion object Starter {
        /**
         * Request code 2906 pairs with result code 1, which the NVRAddChannel branch sets.
         */
        fun startForResult(activity: Activity, resetEnterType: AddDeviceMethod) {
            val intent = Intent(activity, DeviceResetActivity::class.java)
            intent.putExtra("extra_reset_enter_type", resetEnterType)
            activity.startActivityForResult(intent, 2906)
        }

        /**
         * Puts the same enter-type extra as startForResult, plus the device id and type.
         */
        fun startForDevice(activity: Activity, resetEnterType: AddDeviceMethod, deviceID: String, deviceType: Int) {
            val intent = Intent(activity, DeviceResetActivity::class.java)
            intent.putExtra("extra_reset_enter_type", resetEnterType)
            intent.putExtra("extra_device_id", deviceID)
            intent.putExtra("extra_device_type", deviceType)
            activity.startActivity(intent)
        }
    }

    /**
     * Highlights the first place device_add_reset_time appears inside the guide text. The span
     * runs from that start index up to, but not including, start plus length: if the time text
     * begins at 12 and is 9 characters long, characters 12 to 20 are coloured. The guide text must
     * contain the time text, because indexOf would otherwise return -1.
     */
    private fun setGuideText() {
        val raw = getString(R.string.device_add_reset_guide_content)
        val index1 = raw.indexOf(getString(R.string.device_add_reset_time))
        val index2 = index1 + getString(R.string.device_add_reset_time).length

        var spannableString = SpannableString(getString(R.string.device_add_reset_guide_content))
        var colorSpan = ForegroundColorSpan(resources.getColor(R.color.theme_highlight_on_bright_bg))

        spannableString.setSpan(colorSpan, index1, index2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.device_reset_content).setText(spannableString)
    }
    private fun readIntentExtras() {
        intent.getStringExtra("extra_device_id")
        // Both starters put this extra, and the cast needs it to be present.
        resetEnterType = intent.getSerializableExtra("extra_reset_enter_type") as AddDeviceMethod
        intent.getIntExtra("extra_device_type", -1)
    }
    private fun initTitleBar() {
        // The back button is hidden, but finish is still attached to it.
        findViewById<TitleBar>(ViewIds.device_reset_titlebar).setLeftVisibility(View.INVISIBLE)
        findViewById<TitleBar>(ViewIds.device_reset_titlebar).setLeftButton(R.drawable.titlebar_back_light, object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    private fun setupViews() {
        initTitleBar()
        setGuideText()
        findViewById<TextView>(ViewIds.device_reset_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (resetEnterType) {
                    AddDeviceMethod.Local -> {
                        DeviceAddEntranceActivity.startClearTop(this@DeviceResetActivity)
                    }
                    AddDeviceMethod.NVRAddChannel -> {
                        val intent = Intent()
                        setResult(1, intent)
                        finish()
                    }
                    else -> {
                        // Opens the QR code screen with 0 and the shared DeviceAddManager state.
                        DeviceAddByQrcodeActivity.start(this@DeviceResetActivity, 0, DeviceAddManager.instance.state)
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_reset)

        readIntentExtras()
        setupViews()
    }
}
