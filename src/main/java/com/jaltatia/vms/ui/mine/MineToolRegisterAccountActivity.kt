/*
 * Screen that takes a phone number and a verification code, asks for a code to be sent, checks the
 * code, and then opens either the password reset screen or the user info screen. onCreate reads
 * the "register" extra, sets up both input fields and subscribes to the view model's result
 * stream. A successful send starts a 60-second countdown that keeps the code button disabled until
 * the countdown ends or is cancelled. Submitting, from the keyboard's Done key or the login view,
 * checks both fields, shows loading and routes on the view model's answer. The countdown animator
 * is shared state: it is created only when a send succeeds and is torn down in onDestroy.
 */
package com.jaltatia.vms.ui.mine

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.foundation.ViewUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.TPCommonEditTextCombineEx
import com.jaltatia.vms.ui.mine.password.FindPasswordViewModel

class MineToolRegisterAccountActivity : BaseActivity(), View.OnClickListener {
    /**
     * Each view is looked up on first access, so no view may be touched before setContentView; the
     * !! makes a missing id throw rather than return null.
     */
    private val registerAccountTitleBar by lazy { findViewById<com.jaltatia.vms.common.TitleBar>(R.id.registerAccountTitleBar)!! }
    private val registerAccountTitleTv by lazy { findViewById<TextView>(R.id.registerAccountTitleTv)!! }
    private val registerAccountTelTv by lazy { findViewById<TPCommonEditTextCombineEx>(R.id.registerAccountTelTv)!! }
    private val registerAccountVerifyEt by lazy { findViewById<TPCommonEditTextCombineEx>(R.id.registerAccountVerifyEt)!! }
    private val registerAccountVerifyCodeTv by lazy { findViewById<TextView>(R.id.registerAccountVerifyCodeTv)!! }
    private val registerAccountLoginTv by lazy { findViewById<TextView>(R.id.registerAccountLoginTv)!! }

    private lateinit var viewModel: FindPasswordViewModel
    /**
     * Assigned only in startCountDown, so every reader outside it checks isInitialized first.
     */
    private lateinit var countDownAnimator : ValueAnimator
    /**
     * Starts at -1 so the first animator value, 60, always differs from it and the label is
     * written at once.
     */
    private var resendSeconds = -1
    private var isRegister=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_tool_register_account)
        // Scoped to this activity, so the view model and its LiveData outlive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(FindPasswordViewModel::class.java)
        // initData sets the title from the intent, and observing starts only after both fields are
        // configured.
        initData()
        initViews()
        observeViewModel()
    }

    override fun onDestroy() {
        if (::countDownAnimator.isInitialized) {
            countDownAnimator.removeAllUpdateListeners()
            countDownAnimator.removeAllListeners()
            countDownAnimator.cancel()
        }
        super.onDestroy()
    }

    fun initData() {
        // A missing extra means false, giving the verify-account title and allowing the reset
        // route in submitRegister.
        isRegister=intent.getBooleanExtra("register",false)
        registerAccountTitleTv.text = if (isRegister) getString(R.string.mine_tool_pwd_reset_register_account)
        else getString(R.string.mine_tool_pwd_reset_verify_account)
    }

    fun initViews() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // INVISIBLE hides the back button but keeps its layout space; the finish() listener is
        // still attached.
        registerAccountTitleBar.setLeftClickListener(View.OnClickListener{ finish() }).setLeftVisibility(View.INVISIBLE)
        setupTelField()
        setupVerifyField()
        ViewUtils.setOnClickListeners(this, registerAccountLoginTv, registerAccountVerifyCodeTv)
    }

    private fun setupTelField() {
        setupEditField(registerAccountTelTv, getString(R.string.mine_tool_pwd_reset_register_tel_et_hint))
        registerAccountTelTv.clearEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        // Returning true consumes the Next action, so focus moves only through the explicit
        // requestFocus below.
        registerAccountTelTv.clearEditText.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            when {
                actionId == EditorInfo.IME_ACTION_NEXT -> {
                    if (!registerAccountTelTv.hasError()) {
                        // The code is requested only when the button is clickable, which is false
                        // while a countdown is running.
                        if (registerAccountVerifyCodeTv.isClickable) registerAccountVerifyCodeTv.performClick()
                        registerAccountVerifyEt.requestFocus()
                    }
                    true
                }
                else -> false
            }
        })
        registerAccountTelTv.setSanityChecker { appContext.devContext.sanityCheckPhoneNum(it) }
        // Icon and underline colour for the normal, focused and alert states of the phone field.
        registerAccountTelTv.setStatusChangeListener(TPCommonEditTextCombineEx.EditTextStyle(
                R.drawable.common_phone_nor,
                R.color.underline_edittext_underline_normal,
                R.drawable.common_phone_act,
                R.color.underline_edittext_underline_focus,
                R.drawable.common_phone_err,
                R.color.underline_edittext_underline_alert))
    }

    private fun setupVerifyField() {
        setupEditField(registerAccountVerifyEt, getString(R.string.mine_tool_pwd_reset_register_verify_code_et_hint))
        registerAccountVerifyEt.clearEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Shows a numeric keyboard for the code.
        registerAccountVerifyEt.clearEditText.inputType = InputType.TYPE_CLASS_NUMBER
        registerAccountVerifyEt.clearEditText.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            when {
                // Done submits directly, following the same path as tapping the login view.
                actionId == EditorInfo.IME_ACTION_DONE -> {
                    submitRegister()
                    true
                }
                else -> false
            }
        })
        registerAccountVerifyEt.setSanityChecker { appContext.devContext.sanityCheckFindPwd(it, "vCode", "verify") }
        registerAccountVerifyEt.setStatusChangeListener(TPCommonEditTextCombineEx.EditTextStyle(
                R.drawable.common_verification_nor,
                R.color.underline_edittext_underline_normal,
                R.drawable.common_verification_act,
                R.color.underline_edittext_underline_focus,
                R.drawable.common_verification_err,
                R.color.underline_edittext_underline_alert))
    }

    fun observeViewModel() {
        // One result object can carry several flags, and each is handled on its own, so a send
        // outcome and a check message can both apply.
        viewModel.getResultLiveData().observe(this, Observer {
            if (it.sendSuccess) {
                startCountDown()
            }
            // The countdown only exists once a code has been sent
            if (it.sendFail && ::countDownAnimator.isInitialized) {
                // Cancelling triggers onAnimationCancel, which makes the code button clickable
                // again and restores its label.
                ViewUtils.cancelAnimators(countDownAnimator)
            }
            // A check failure message is shown under the code field, not as a toast.
            it.checkFailMsg?.let { msg -> registerAccountVerifyEt.setErrorString(msg) }
        })
    }

    override fun onClick(view: View) {
        when {
            view == registerAccountLoginTv -> {
                submitRegister()
            }
            view == registerAccountVerifyCodeTv -> {
                if (!registerAccountTelTv.hasError()) {
                    // Each tap adds a new observer to the returned LiveData. Only failures are
                    // shown here, while the countdown is driven by sendSuccess on the result
                    // stream.
                    viewModel.sendVerifyCode(registerAccountTelTv.text).observe(this, Observer {
                        if (!it.isSuccess) showTipsToast(it.errorMsg)
                    })
                }
            }
        }
    }

    private fun submitRegister() {
        // Nothing is sent unless both fields pass their checks.
        if (!registerAccountTelTv.hasError() && !registerAccountVerifyEt.hasError()) {
            showLoading2("")
            // Inside apply, `this` is the phone text, so the activity has to be named explicitly
            // wherever it is needed below.
            registerAccountTelTv.text.apply {
                viewModel.checkVerifyCode(this, registerAccountVerifyEt.text).observe(this@MineToolRegisterAccountActivity, Observer {
                    dismissLoading3()
                    if (it.isSuccess) {
                        // The reset screen opens only when not registering and the entered phone
                        // equals the saved one. With register=false and a matching phone the user
                        // goes to reset; with register=true, or with a different phone, the user
                        // goes to user info.
                        if (!this@MineToolRegisterAccountActivity.isRegister&&this==viewModel.getSavedPhone()) {
                            MineToolResetPwdActivity.start(this@MineToolRegisterAccountActivity, this)
                        } else {
                            MineToolRegisterUserInfoActivity.start(this@MineToolRegisterAccountActivity, this)
                        }
                    }
                })
            }
        }
        // Runs after every submit attempt, whether or not the checks passed.
        DisplayUtils.setClickListener(registerAccountLoginTv, this)
    }

    private fun startCountDown() {
        // Counts from 60 down to 0 over 60000 ms at a linear rate. After 2.5 s the fraction is
        // about 0.0417, giving 60 - 2.5 = 57.5, which truncates to 57.
        countDownAnimator = ValueAnimator.ofInt(60, 0)
        countDownAnimator.duration = 60 * 1000L
        countDownAnimator.interpolator = LinearInterpolator()
        countDownAnimator.addUpdateListener { animation ->
            val wretchedNum = animation.animatedValue as Int
            // Update callbacks fire every frame, but the label is rewritten only when the
            // whole-second value changes.
            if (resendSeconds != wretchedNum) {
                resendSeconds = wretchedNum
                registerAccountVerifyCodeTv.text = getString(R.string.mine_tool_pwd_reset_register_resend_verify_code_wait, resendSeconds)
            }
        }
        countDownAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // The end and cancel paths both restore the button, so it is usable again however the
            // countdown stops.
            override fun onAnimationEnd(animation: Animator) {
                registerAccountVerifyCodeTv.isClickable = true
                registerAccountVerifyCodeTv.setText(R.string.mine_tool_pwd_reset_register_fetch_verify_code)
                registerAccountVerifyCodeTv.setBackgroundResource(R.drawable.shape_device_add_item_button)
            }

            override fun onAnimationCancel(animation: Animator) {
                registerAccountVerifyCodeTv.isClickable = true
                registerAccountVerifyCodeTv.setText(R.string.mine_tool_pwd_reset_register_fetch_verify_code)
                registerAccountVerifyCodeTv.setBackgroundResource(R.drawable.shape_device_add_item_button)
            }

            // Disables the button for the whole countdown and switches it to the waiting
            // background.
            override fun onAnimationStart(animation: Animator) {
                registerAccountVerifyCodeTv.isClickable = false
                registerAccountVerifyCodeTv.setBackgroundResource(R.drawable.shape_verify_code_wait_background)
            }
        })
        countDownAnimator.start()
    }

    /**
     * Shared styling for both fields; single-line mode makes the Enter key deliver the IME action
     * (Next/Done) instead of a newline.
     */
    private fun setupEditField(editTextCombineEx: TPCommonEditTextCombineEx, hint: String) {
        editTextCombineEx.underLine.visibility = View.VISIBLE
        editTextCombineEx.leftHintIv.visibility = View.VISIBLE
        editTextCombineEx.underHintTv.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        editTextCombineEx.clearEditText.hint = hint
        editTextCombineEx.clearEditText.setSingleLine()
    }

    companion object {
        /**
         * Started for a result with request code 1102, and the boolean decides both the title and
         * the routing after a successful check.
         */
        fun launch(activity: Activity, isRegister: Boolean) {
            val intent = Intent(activity, MineToolRegisterAccountActivity::class.java)
            intent.putExtra("register",isRegister)
            activity.startActivityForResult(intent,1102)
        }
    }
}
