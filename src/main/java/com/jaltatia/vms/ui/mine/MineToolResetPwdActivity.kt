/*
 * Lets the user submit a security code for a password reset, shows the temporary password that
 * comes back, and turns the title bar's right action into a link to the monitor settings once the
 * reset succeeds. start() launches the screen for a result and passes the phone number as an
 * extra. onCreate then gets the ViewModel, configures both fields and subscribes to its LiveData.
 * The confirm click sends the phone and code to resetPassword and only handles the loading dialog
 * and error toast. The reset-state and temp-password LiveData drive the button, title bar and
 * read-only field. safeCode is shared between the click handler and the text watcher.
 */
package com.jaltatia.vms.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.foundation.DisplayUtils as MessageUtils
import com.jaltatia.foundation.ViewUtils
import com.jaltatia.foundation.input.TPCommonEditText
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.TPCommonEditTextCombineEx
import com.jaltatia.vms.common.TitleBar
import com.jaltatia.vms.ui.mine.password.ResetPasswordViewModel

class MineToolResetPwdActivity : BaseActivity() {

    /**
     * Assigned in onCreate before observeViewModel reads it; any earlier access throws because the
     * property is lateinit.
     */
    private lateinit var mViewModel:ResetPasswordViewModel

    /**
     * Last code sent through the confirm button, null until the first submission; the text watcher
     * compares against it to decide whether to re-enable confirm.
     */
    private var safeCode:String? = null

    fun initData() {
    }

    companion object {
        /**
         * Uses request code 1103; a null phoneNumber is stored as is, and onClick falls back to ""
         * when it reads the extra back.
         */
        fun start(activity: Activity, phoneNumber: String?) {
            val intent:Intent = Intent(activity,MineToolResetPwdActivity::class.java)
            intent.putExtra("mine_phone_st",phoneNumber)
            activity.startActivityForResult(intent,1103)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProvider(this).get(ResetPasswordViewModel::class.java)
        setContentView(R.layout.activity_mine_tool_reset_pwd)
        initData()
        setupViews()
        observeViewModel()
    }


    fun setupViews() {
        findViewById<TitleBar>(R.id.resetPwdTitleBar).setDividerVisibility(View.INVISIBLE)
        findViewById<TitleBar>(R.id.resetPwdTitleBar).setLeftClickListener(View.OnClickListener {
            finish()
        })
            .setRightText(this.getString(R.string.common_finish),resources.getColor(R.color.black_28),null)

        setupSafeCodeField()

        setupTempCodeField()

        // This activity is the listener for all three views, and onClick dispatches by matching
        // the clicked view.
        ViewUtils.setOnClickListeners(this, findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn),findViewById<TextView>(R.id.resetPwdDisclaimerTv), findViewById<TextView>(R.id.resetPwdManualTv))

    }


    private fun setupSafeCodeField() {
        val safeCodeEt = findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdSafeCodeEt)
        safeCodeEt.underLine.visibility = View.VISIBLE
        safeCodeEt.clearEditText.hint = getString(R.string.mine_tool_pwd_reset_register_safery_code_et_hint)
        safeCodeEt.clearEditText.setSingleLine()
        safeCodeEt.underHintTv.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        safeCodeEt.setStatusChangeListener(TPCommonEditTextCombineEx.StatusColorListener(R.color.underline_edittext_underline_normal, R.color.underline_edittext_underline_focus, R.color.underline_edittext_underline_alert))
        //安全码校验
        safeCodeEt.setSanityChecker { text -> appContext.devContext.sanityCheckFindPwd(text,"uSecurityCode","resetPass") }
        safeCodeEt.clearEditText.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(editable: Editable?) {
                // Re-enables only when the text differs from the last submitted code. For example,
                // after "1234" is sent and resetRequested disables the button, typing "1234" again
                // keeps it disabled, while "12345" enables it. Before any submission safeCode is
                // null, so any edit enables it.
                if (editable.toString() != safeCode) {
                    if(!findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn).isEnabled) {
                        findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn).isEnabled = true
                    }
                }
            }
        })
    }

    private fun setupTempCodeField() {
        val tempCodeEt = findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdTempCodeEt)
        tempCodeEt.underLine.visibility = View.VISIBLE
        tempCodeEt.clearEditText.hint = getString(R.string.mine_tool_pwd_reset_register_temp_pwd_et_hint)
        // The clear icon is turned off because the user never edits this field.
        tempCodeEt.clearEditText.setClearIconEnabled(false)
        tempCodeEt.clearEditText.setSingleLine()
        tempCodeEt.setStatusChangeListener(TPCommonEditTextCombineEx.StatusColorListener(R.color.underline_edittext_underline_normal,R.color.underline_edittext_underline_focus,
            R.color.underline_edittext_underline_alert
        ))
        // Both the inner edit text and the wrapper are disabled, so the field is filled only by
        // the temp-password observer.
        findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdTempCodeEt).clearEditText.isEnabled = false
        findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdTempCodeEt).isEnabled = false


    }

    fun observeViewModel() {
        // The three flags are checked independently, so one state update can run more than one
        // branch.
        mViewModel.getResetStateLiveData().observe(this, Observer {
            if (it.resetRequested) {
                // Blocks resubmission until the code text changes or a resetFail state arrives.
                findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn).isEnabled = false
            }
            if (it.resetSuccess) {
                // On success the right text turns black and its click opens the monitor settings
                // screen through MonitorSettingLauncher.
                findViewById<TitleBar>(R.id.resetPwdTitleBar).setRightText(this.getString(R.string.common_finish),resources.getColor(R.color.black),object : View.OnClickListener {
                    override fun onClick(v: View) {
                       MonitorSettingLauncher.start(this@MineToolResetPwdActivity)
                    }

                })
            }

            if (it.resetFail) {
                // On failure confirm is usable again and the right text reverts to grey with no
                // listener, matching the setup in setupViews.
                findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn).isEnabled = true
                findViewById<TitleBar>(R.id.resetPwdTitleBar).setRightText(this.getString(R.string.common_finish),resources.getColor(R.color.black_28),null)
            }
        })

        mViewModel.getTempPasswordLiveData().observe(this, Observer {
            // Shows the temporary password delivered by the ViewModel in the disabled field.
            findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdTempCodeEt).text = it
        })
    }

    override fun onClick(v: View) {
        when (v) {
            // `when` compares v with each view looked up by id, so the branch is picked by which
            // view was clicked.
            findViewById<TextView>(R.id.resetPwdManualTv) -> {
                MineToolPwdResetGuideActivity.start(this,"")
            }

            findViewById<TextView>(R.id.resetPwdDisclaimerTv) -> {
                MineToolDisclaimerActivity.start(this)
            }

            findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn) -> {
                // Submits only when the field does not report invalid input; the keyboard is
                // hidden below in either case.
                if (!findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdSafeCodeEt).isInvalid()) {
                    safeCode = findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdSafeCodeEt).text
                    val phone = intent.getStringExtra("mine_phone_st") ?: "";
                    showLoading2("")
                    // This per-click LiveData only closes the loading dialog and reports errors;
                    // button and title changes come through getResetStateLiveData.
                    mViewModel.resetPassword(phone,findViewById<TPCommonEditTextCombineEx>(R.id.resetPwdSafeCodeEt).text).observe(this, Observer {
                        //先关闭等待框
                        dismissLoading3()
                        // A success result, or a failure whose lparam is -19, ends without a
                        // toast; every other failure shows errorMsg.
                        if(it.isSuccess || it.lparam == -19L) {
                            return@Observer
                        }
                        showTipsToast(it.errorMsg)
                    })
                }
                MessageUtils.hideSoftInput(findViewById<TextView>(R.id.resetPwdSafeCodeConfirmBtn),this)
            }
        }

    }
}
