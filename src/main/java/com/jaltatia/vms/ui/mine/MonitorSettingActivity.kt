/*
 * Shows monitor settings: the soft-decode state, entries to the cellular-data and soft-decode
 * screens, and the start of the password-reset flow. initData reads two config values into flags.
 * Those flags are passed to the child screens, and the soft-decode flag is updated from the result
 * of request code 4. The reset entry asks RequestResetViewModel first. On success it opens
 * MineToolResetPwdActivity with the stored phone number, and certain failures open account
 * registration instead. Back navigation, including the title bar's left button, goes to
 * MainActivity.
 */
package com.jaltatia.vms.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.ParamBean
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.LongItem
import com.jaltatia.vms.ui.main.MainActivity
import com.jaltatia.vms.ui.mine.password.RequestResetViewModel

class MonitorSettingActivity : BaseActivity() {

    private var softDecodeEnabled = false
    private var cellularRemindEnabled = false
    private lateinit var mViewModel:RequestResetViewModel

    fun initData() {
        // Only a decode mode of exactly 1 counts as enabled; any other value leaves it false.
        softDecodeEnabled = appContext.AppConfigGetDecodeMode() == 1
        val paramBean: ParamBean = appContext.AppConfigGetCellularUsageRemind()
        // The remind flag is set only when iParam0 equals 1.
        cellularRemindEnabled = paramBean.iParam0 == 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_monitor_setting)
        mViewModel = ViewModelProvider(this).get(RequestResetViewModel::class.java)
        // Must run before setupListeners, because refreshSoftDecodeText reads softDecodeEnabled
        // there.
        initData()
        setupListeners()
    }

    fun setupListeners() {
        refreshSoftDecodeText()
        titleBar.setTitleText(getString(R.string.mine_setting_monitor_title)).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<LongItem>(R.id.monitor_setting_flow_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Request code 3 has no branch in onActivityResult, so cellularRemindEnabled keeps
                // the value read in initData.
                CellularDataRemindActivity.start(this@MonitorSettingActivity,3, cellularRemindEnabled)
            }
        })

        findViewById<LongItem>(R.id.monitor_setting_soft_decode_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Request code 4 is the one onActivityResult matches to read back the new
                // soft-decode state.
                SoftDecodeSwitchActivity.start(this@MonitorSettingActivity,4, softDecodeEnabled)
            }
        })

        findViewById<LongItem>(R.id.monitor_setting_reset_password_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                showLoading2("")
                mViewModel.requestReset().observe(this@MonitorSettingActivity, Observer {
                    dismissLoading3()
                    if (it.isSuccess) {
                        MineToolResetPwdActivity.start(this@MonitorSettingActivity,appContext.devContext.appConfigGetFindPwdPhoneNum())
                    } else {
                        // Registration is needed only when param0 is -10 and lparam is -8, -7 or
                        // -13. For example, (-10, -7) launches with true, (-10, -13) launches with
                        // false, and (-10, -5) falls through to the toast.
                        val needRegister = -10 == it.param0 && (it.lparam == -8L || it.lparam == -7L || it.lparam == -13L)
                        if (needRegister) {
                            if (it.lparam == -7L) {
                                MineToolRegisterAccountActivity.launch(this@MonitorSettingActivity,true)
                            } else {
                                MineToolRegisterAccountActivity.launch(this@MonitorSettingActivity,false)
                            }
                        } else {
                            showTipsToast(it.errorMsg)
                        }
                    }
                })
            }
        })
    }

    private fun refreshSoftDecodeText() {
        // The label follows the flag: on when softDecodeEnabled is true, off otherwise.
        findViewById<LongItem>(R.id.monitor_setting_soft_decode_layout).setRightText(getString(if ((softDecodeEnabled)) R.string.common_open else R.string.common_close))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 4) && (resultCode == RESULT_OK)) {
            // A null intent or a missing extra both yield false.
            softDecodeEnabled = data?.getBooleanExtra("returned_data_to_mine_fragment",false) ?: false
            refreshSoftDecodeText()
        }
    }

    override fun onBackPressed() {
        // super is not called, so back opens MainActivity with 3 and false rather than simply
        // closing this screen.
        MainActivity.startFromPush(this,3,false)
    }
}
