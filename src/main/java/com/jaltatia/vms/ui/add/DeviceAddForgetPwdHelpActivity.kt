/*
 * Shows help for a forgotten device password during device adding, with two tappable tips and a
 * hotline call option. onCreate reads the intent extras first, because that step also builds the
 * two ClickableSpans that setupTipViews later attaches. The first tip opens monitor settings. The
 * second starts DeviceResetActivity in one of two ways, chosen by the entry method that was passed
 * in. When a result with request code 2906 and result code 1 comes back, the page passes result 1
 * on and closes.
 */
package com.jaltatia.vms.ui.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.common.TitleBar
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog
import com.jaltatia.vms.ui.common.CustomLayoutDialog
import com.jaltatia.vms.ui.common.LayoutBinder
import com.jaltatia.vms.ui.common.ViewHolder
import com.jaltatia.vms.ui.mine.MonitorSettingLauncher

class DeviceAddForgetPwdHelpActivity : DeviceAddBaseActivity() {
    private lateinit var closeAlarmClick1: ClickableSpan
    private lateinit var closeAlarmClick2: ClickableSpan
    /**
     * Stays empty when the extra is absent; the non-NVR branch passes it to
     * DeviceResetActivity.startForDevice.
     */
    private var deviceId = ""
    private var resetEnterType: AddDeviceMethod = AddDeviceMethod.Qrcode
    /**
     * -1 marks "not supplied"; launch() sets no device type, so pages opened through it keep -1.
     */
    private var deviceType: Int = -1

    private fun readIntentExtras() {
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        // Both launch helpers always put this extra; if it were missing, the non-null cast would
        // throw.
        resetEnterType =
            intent.getSerializableExtra(EXTRA_RESET_ENTER_TYPE) as AddDeviceMethod
        deviceType = intent.getIntExtra(EXTRA_DEVICE_TYPE, -1)

        // The spans are lateinit and setupTipViews reads them, so this method must run before
        // setupViews.
        closeAlarmClick1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                MonitorSettingLauncher.start(this@DeviceAddForgetPwdHelpActivity)
            }

            // Removes the default underline from the "go set" link.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        closeAlarmClick2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // For NVR channel adding, the reset page is started with only the entry method.
                // Every other method also passes the device id and type.
                if (resetEnterType == AddDeviceMethod.NVRAddChannel) {
                    DeviceResetActivity.startForResult(
                        this@DeviceAddForgetPwdHelpActivity,
                        resetEnterType
                    )
                } else {
                    DeviceResetActivity.startForDevice(
                        this@DeviceAddForgetPwdHelpActivity,
                        resetEnterType,
                        deviceId,
                        deviceType
                    )
                }

            }

            // Same underline removal as the first span.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }
    }

    private fun setupTipViews() {
        var textView = findViewById<TextView>(R.id.forget_pwd_help_info_tv1)
        textView.text = DisplayUtils.createSpannableText(
            closeAlarmClick1, R.string.device_add_forget_pwd_tip1, R.string.device_add_forget_pwd_go_set,
            textView.context, R.color.theme_highlight_on_bright_bg, null
        )
        // Without LinkMovementMethod, the TextView would not send taps to the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // Reuses the same variable for the second tip, which uses its own span and tip text.
        textView = findViewById(R.id.forget_pwd_help_info_tv2)
        textView.text = DisplayUtils.createSpannableText(
            closeAlarmClick2, R.string.device_add_forget_pwd_tip2, R.string.device_add_forget_pwd_go_set,
            textView.context, R.color.theme_highlight_on_bright_bg, null
        )
        textView.movementMethod = LinkMovementMethod.getInstance()


        findViewById<TextView>(R.id.forget_pwd_help_tv).setOnClickListener {
            openCallDialog()
        }
    }

    private fun setupTitleBar() {
        val titleBar = findViewById<TitleBar>(R.id.forget_pwd_help_title_bar)
        // Hides the right-hand action; the left button simply closes the page.
        titleBar.setRightVisibility(View.GONE)
        titleBar.setLeftClickListener {
            finish()
        }
    }

    private fun setupViews() {
        setupTitleBar()
        setupTipViews()
    }

    private fun openCallDialog() {
        // The binder lambdas capture the dialog so that each button can dismiss it.
        val dialog = CustomLayoutDialog.newInstance()
        dialog.setLayoutId(R.layout.device_add_forget_pwd_call_items)
            .setLayoutBinder(object : LayoutBinder {
                override fun bindLayout(holder: ViewHolder, layoutDialog: BaseCustomLayoutDialog) {
                    holder.setOnClickListener(R.id.dialog_call_number_tv) {
                        // The dialog is dismissed before the hotline number is dialled.
                        dialog.dismiss()
                        val activity = this@DeviceAddForgetPwdHelpActivity
                        activity.callPhone(activity.getString(R.string.tel_hotline))
                    }

                    holder.setOnClickListener(R.id.dialog_dismiss_tv) {
                        dialog.dismiss()
                    }
                }
            })
            .setDimAmount(0.3f)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Close this page as well once the device reset flow reports it has finished
        if (requestCode == 2906
            && resultCode == 1
        ) {
            // Result code 1 is passed on with an empty intent, so a page that started this one for
            // a result also sees the flow as finished.
            setResult(1, Intent())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the setup steps, because they look up views by id.
        setContentView(R.layout.activity_device_add_forget_pwd_help)

        readIntentExtras()
        setupViews()
    }

    companion object {
        private const val EXTRA_RESET_ENTER_TYPE = "extra_reset_enter_type"
        private const val EXTRA_DEVICE_ID = "extra_device_id"
        private const val EXTRA_DEVICE_TYPE = "extra_device_type"

        @JvmStatic
        fun launch(activity: Activity, resetEnterType: AddDeviceMethod) {
            val intent = Intent(activity, DeviceAddForgetPwdHelpActivity::class.java)
            intent.putExtra(EXTRA_RESET_ENTER_TYPE, resetEnterType)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun launchWithDeviceType(
            activity: Activity,
            resetEnterType: AddDeviceMethod,
            deviceType: Int
        ) {
            val intent = Intent(activity, DeviceAddForgetPwdHelpActivity::class.java)
            intent.putExtra(EXTRA_RESET_ENTER_TYPE, resetEnterType)
            intent.putExtra(EXTRA_DEVICE_TYPE, deviceType)
            activity.startActivity(intent)
        }
    }
}
