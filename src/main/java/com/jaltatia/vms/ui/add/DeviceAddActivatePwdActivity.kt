/*
 * Lets the user set a new password while activating an ONVIF device, then either finishes the add
 * flow here or hands the password back to the caller. onCreate first copies the device bean and
 * add mode from the launching intent into an OnboardingViewModel, then builds the views, then
 * attaches observers, and later steps depend on that order. Two password fields are validated as
 * the user types, and their latest results are cached in fields that confirmPassword checks before
 * calling activateDevice. The view model's step value then drives the outcome: a loading state,
 * onPasswordSet, or setResultAndFinish.
 */
package com.jaltatia.vms.ui.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.foundation.Logger
import com.jaltatia.foundation.ViewUtils
import com.jaltatia.foundation.input.TPCommonEditText
import com.jaltatia.foundation.input.TPCommonEditTextCombine
import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.DeviceBeanFromOnvif
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.TitleBar
import com.jaltatia.vms.producer.BaseAddDeviceProducer
import com.jaltatia.vms.util.checkNewPassword

/**
 * Launched for result through start with request code 3001. The two extras written there are read
 * back by readIntentExtras with getParcelableExtra and getSerializableExtra, so the keys and types
 * must stay in step.
 */
class DeviceAddActivatePwdActivity : BaseActivity(){
    companion object {
        val TAG = DeviceAddActivatePwdActivity::class.java.simpleName
        private val reqAddDeviceToLocalTag = TAG + "_reqAddDeviceToLocal"
        private val activateDeviceTag = TAG + "_reqActivateDevice"
        @JvmStatic
        fun start(
            activity: Activity,
            device: DeviceBeanFromOnvif,
            activateEnterType: DeviceAddMode)
        {
            activity.startActivityForResult(Intent(
                activity,
                DeviceAddActivatePwdActivity::class.java
            ).apply {
                putExtra(
                    "bundle_onvif_device_bean",
                    device
                )
                putExtra(
                    "extra_activate_enter_type",
                    activateEnterType
                )
            },
                3001
            )
        }
    }

    /**
     * Created on first use by getOrCreateLoadingDialog. The device bean, password, add mode,
     * button-enabled state, step and deviceId are all read from here rather than kept in the
     * activity.
     */
    private var onboardingViewModel: OnboardingViewModel? = null

    /**
     * The first call obtains the instance from an activity-scoped ViewModelProvider and later
     * calls reuse it. Because of that scope, the same view model survives configuration changes.
     */
    fun getOrCreateLoadingDialog(): OnboardingViewModel {
        if(null == onboardingViewModel){
            onboardingViewModel = ViewModelProvider(this).get(OnboardingViewModel::class.java)
        }
        return onboardingViewModel!!
    }

    /**
     * Hold the most recent validator results for the new-password and confirm fields. Each stays
     * null until its validator has run, and a negative errorCode in either one makes
     * confirmPassword return early.
     */
    private var pwdSanityResult: TPEditTextValidator.SanityCheckResult? = null
    private var confirmSanityResult: TPEditTextValidator.SanityCheckResult? = null

    /**
     * Must run before initViews, because the hint choice and the validator read isNbsLoggedIn from
     * the view model. The password starts empty, and the cast throws if the mode extra is absent.
     */
    fun readIntentExtras(savedInstanceState: Bundle?) {
        getOrCreateLoadingDialog().deviceBean = intent.getParcelableExtra("bundle_onvif_device_bean")
        getOrCreateLoadingDialog().password = ""
        getOrCreateLoadingDialog().addMode = intent.getSerializableExtra("extra_activate_enter_type") as DeviceAddMode
    }

    /**
     * Hides the title bar's right action and the skip button, fills in the help text, routes the
     * confirm button to onClick, and then sets up both password fields.
     */
    fun initViews(savedInstanceState: Bundle?) {
        val titleBar = findViewById<TitleBar>(ViewIds.device_add_pwd_title_bar)
        titleBar.setRightVisibility(View.GONE)
        titleBar.setOnBackClickListener(View.OnClickListener {
            finish()
        })
        val tvTitle = findViewById<TextView>(ViewIds.device_add_pwd_title_tv)
        tvTitle.text = getString(R.string.camera_display_set_pwd_title)
        val etHelp = findViewById<EditText>(ViewIds.device_add_pwd_help_tv)
        etHelp.text =
            Editable.Factory.getInstance().newEditable(getString(R.string.device_set_new_pwd_help))
        val skipBtn = findViewById<TextView>(ViewIds.device_add_pwd_pass_tv)
        skipBtn.visibility = View.GONE
        ViewUtils.setClickListener(
            this,
            findViewById<View?>(R.id.device_add_pwd_confirm_btn))
        initPwdView()
        initConfirmPwdView()
    }


    /**
     * Both observers follow this activity's lifecycle. The success state enables or disables the
     * confirm button. Step 0 shows loading, step 1 dismisses it and completes the add here, and
     * step 2 dismisses it and returns the result to the caller. Any other value is ignored.
     */
    fun observeViewModel() {
        getOrCreateLoadingDialog().getSuccessState().observe(this, Observer {
            val tv = findViewById<TextView>(ViewIds.device_add_pwd_confirm_btn)
            tv.isEnabled = it
        })

        getOrCreateLoadingDialog().getStep().observe(this, Observer {
            when(it){
                0 -> {
                    showLoading2(null)
                }

                1->{
                    dismissLoading3()
                    onPasswordSet()
                }

                2->{
                    dismissLoading3()
                    setResultAndFinish()
                }
            }
        })
    }

    override fun onClick(v: View) {
        if (v.id == R.id.device_add_pwd_confirm_btn) {
            confirmPassword()
        }
    }

    /**
     * Extras are loaded into the view model before the views read it, and the observers are
     * attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_set_password)

        readIntentExtras(savedInstanceState)

        initViews(savedInstanceState)

        observeViewModel()
    }

    private fun initPwdView() {
        val inputText = findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et)
        // The hint is chosen once, from isNbsLoggedIn at setup time, and is not refreshed
        // afterwards.
        inputText.getClearEditText().setHint(
            if (getOrCreateLoadingDialog().isNbsLoggedIn())
                R.string.activate_pwd_hint_tip
            else
                R.string.device_set_new_pwd_for_new_dev_tip
        )
        inputText.setLeftHint(
            getString(R.string.camera_display_new_pwd),
            true, R.drawable.device_add_password_show_off
        )
        inputText.setPassword(null, 0)
        // On the keyboard action, this confirms if the button is enabled and otherwise only hides
        // the keyboard. In both cases focus then moves to the separate focus field.
        inputText.setEditorActionListener(object : TPCommonEditTextCombine.EditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ) {
                val confirmBtn = findViewById<TextView>(ViewIds.device_add_pwd_confirm_btn)
                if (confirmBtn.isEnabled) {
                    confirmPassword()
                } else {
                    val inputText =
                        findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et)
                    DisplayUtils.hideSoftInput(this@DeviceAddActivatePwdActivity, inputText.getClearEditText())
                }
                val focusEditText = findViewById<EditText>(ViewIds.device_add_pwd_focus_et)
                focusEditText.requestFocus()
            }
        })
        // Whenever the field's state changes and the last cached result has a negative errorCode,
        // the field shows that result's message in white. It uses the cached pwdSanityResult, not
        // the validator argument.
        inputText.registerState(object : TPCommonEditTextCombine.StateListener {
            override fun onStateChanged(validator: TPEditTextValidator.SanityCheckResult?) {
                if(null != pwdSanityResult && (pwdSanityResult?.errorCode ?: 0) < 0)
                    findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).showErrorState(pwdSanityResult?.errorMsg, R.color.white)
            }
        }, 2)
        // Checks the text with sanityCheckVMS, using the key "oldPassword" when isNbsLoggedIn is
        // true and "password" otherwise. The result is cached for confirmPassword and the state
        // listener, its errorCode drives the field's security view, and the result is returned to
        // the field.
        inputText.getClearEditText().setValidator(object : TPEditTextValidator {
            override fun validate(
                et: TPCommonEditText,
                text: String
            ): SanityCheckResult? {
                pwdSanityResult =
                    if (getOrCreateLoadingDialog().isNbsLoggedIn())
                        appContext
                            .sanityCheckVMS(
                                text,
                                "oldPassword",
                                null,
                                "sanityCheckNewPassword"
                            )
                    else
                        appContext
                            .sanityCheckVMS(
                                text,
                                "password",
                                null,
                                "sanityCheckNewPassword"
                            )
                Logger.log(TAG, pwdSanityResult.toString())
                pwdSanityResult?.let {
                    val errorCode = it.errorCode
                    findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et)
                        .setPasswordSecurityView(errorCode)
                }

                return pwdSanityResult
            }
        })
        // Results whose errorCode is -2 or -4 are intercepted by the field, as decided by
        // ErrorCodeInterceptRule.
        inputText.setInterceptRules(ErrorCodeInterceptRule)
        inputText.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(editable: Editable) {
                // The button is enabled only while both fields are non-empty. For example, text in
                // this field with the confirm field empty gives false.
                getOrCreateLoadingDialog().setSuccessState(
                    findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).text
                        .isNotEmpty() && findViewById<TPCommonEditTextCombine>(ViewIds.new_pwd_affirm_edt).text.isNotEmpty()
                )
                // This copy of the text is the password that setResultAndFinish returns and that
                // onPasswordSet may store.
                getOrCreateLoadingDialog().password = (findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).text)
            }
        })
        // The new-password field takes focus and the keyboard as soon as the screen opens.
        inputText.clearEditText.requestFocus()
        DisplayUtils.showSoftInput(
            this,
            findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).getClearEditText()
        )
    }

    /**
     * Reuses the launching intent as the result data, so the original extras stay in it. The
     * device bean and entered password are added, and the result code is 1.
     */
    private fun setResultAndFinish() {
        intent.putExtra(
            "bundle_onvif_device_bean",
            getOrCreateLoadingDialog().deviceBean
        )
        intent.putExtra("extra_device_add_set_pwd", getOrCreateLoadingDialog().password)
        setResult(1, intent)
        finish()
    }

    /**
     * Hides the keyboard and moves focus to the confirm button before any checks run. A negative
     * cached result from the first field stops the method here.
     */
    private fun confirmPassword() {
        DisplayUtils.hideSoftInput(
            this,
            findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).getClearEditText()
        )
        findViewById<TextView>(ViewIds.device_add_pwd_confirm_btn).isFocusable = true
        findViewById<TextView>(ViewIds.device_add_pwd_confirm_btn).requestFocusFromTouch()
        if (null != pwdSanityResult && (pwdSanityResult?.errorCode ?: 0) < 0) {
            return
        }
        // A confirm result that already exists is recomputed against the current first-field text,
        // so an edit made to the first field after the confirm field is still compared.
        if (null != confirmSanityResult) {
            confirmSanityResult = checkNewPassword(
                findViewById<TPCommonEditTextCombine>(ViewIds.new_pwd_affirm_edt).text,
                findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).text
            )
        }
        // With no confirm result yet, nothing further happens, and a negative code also stops
        // here. Otherwise loading is shown and activateDevice is observed. This observer handles
        // only failure, by dismissing loading and showing the error message.
        confirmSanityResult?.let { result ->
            if (result.errorCode < 0) {
                return
            }
            showLoading2("")
            getOrCreateLoadingDialog().activateDevice().observe(this, Observer {
                if (!it.isSuccess()) {
                    dismissLoading3()
                    showTipsToast(it.errorMsg)
                }
            })
        }
    }

    /**
     * Runs on step 1. It marks the entrance activity as having a result and initialized, sets port
     * 80, and passes it the typed password. It then opens the success screen for the view model's
     * deviceId.
     */
    fun onPasswordSet() {
        DeviceAddEntranceActivity.instance.setHasResult(true)
        DeviceAddEntranceActivity.instance.isInitialized = true
        DeviceAddEntranceActivity.instance.setPort(80)
        DeviceAddEntranceActivity.instance.onPasswordInput(findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).text)
        // The default password is not stored as the device password
        if ("YOUR_DEFAULT_DEVICE_PASSWORD" != getOrCreateLoadingDialog().password)
            BaseAddDeviceProducer.getInstance().deviceBeanForAdd.devPwd =
                getOrCreateLoadingDialog().password
        openDeviceAddSuccess(
            this@DeviceAddActivatePwdActivity,
            getOrCreateLoadingDialog().deviceId,
            0
        )
    }

    /**
     * Returns true only for a non-null result whose errorCode is -2 or -4. Every other result,
     * including null, is not intercepted.
     */
    private object ErrorCodeInterceptRule : TPCommonEditText.InterceptRule {
        override fun shouldIntercept(validator: TPEditTextValidator.SanityCheckResult?): Boolean {
            return validator != null && validator.errorCode == -2 ||
                    validator != null && validator.errorCode == -4
        }
    }

    /**
     * Sets up the confirm field. Its validator and text listener both read the new-password
     * field's current text at the moment they run.
     */
    private fun initConfirmPwdView() {
        val confirmPwd = findViewById<TPCommonEditTextCombine>(ViewIds.new_pwd_affirm_edt)
        confirmPwd.setPassword(null, R.string.nvr_channel_new_pwd_affirm_again)
        confirmPwd.setLeftHint(
            getString(R.string.nvr_channel_new_pwd_affirm),
            true, R.drawable.device_add_password_show_off
        )
        confirmPwd.setPassword(null, 0)
        confirmPwd.setEditorActionListener(object : TPCommonEditTextCombine.EditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ) {
                val confirmBtn = findViewById<TextView>(ViewIds.device_add_pwd_confirm_btn)
                if (confirmBtn.isEnabled) {
                    confirmPassword()
                }
            }
        })
        // Compares the confirm text with the first field using checkNewPassword. It caches the
        // result for confirmPassword and returns it to the field.
        confirmPwd.setValidator(object : TPEditTextValidator {
            override fun validate(
                et: TPCommonEditText,
                text: String
            ): SanityCheckResult? {
                val oldPwd = findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et)
                    .text
                confirmSanityResult = checkNewPassword(text, oldPwd)
                return confirmSanityResult
            }
        })
        // Enables the button directly from both fields being non-empty. Unlike the first field's
        // listener, it does not update the view model's success state or password.
        confirmPwd.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(editable: Editable) {
                val confirmBtn = findViewById<TextView>(ViewIds.device_add_pwd_confirm_btn)
                confirmBtn.isEnabled = findViewById<TPCommonEditTextCombine>(ViewIds.device_add_pwd_et).text
                    .isNotEmpty() && findViewById<TPCommonEditTextCombine>(ViewIds.new_pwd_affirm_edt).text.isNotEmpty()
            }
        })
    }

}
