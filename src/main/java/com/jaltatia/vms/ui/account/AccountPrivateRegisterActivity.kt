package com.jaltatia.vms.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.foundation.input.TPCommonEditText
import com.jaltatia.foundation.input.TPCommonEditTextCombine
import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.CommonScrollView
import com.jaltatia.vms.ui.account.register.AccountRegisterModel
import com.jaltatia.vms.util.centerInParent

/**
 * Registration form for a private-cloud account. The register button is enabled only while
 * isRegisterInputValid() holds, and every field's text listener recomputes it on each edit.
 */
class AccountPrivateRegisterActivity : BaseActivity(), CommonScrollView.ScrollViewListener {
    private var username: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""
    private var realName: String = ""
    private var description: String = ""
    private var email: String = ""
    private var phone: String = ""

    private lateinit var accountRegisterViewModel: AccountRegisterModel

    /**
     * Only error code -4 is intercepted for the username; every other code, and a null result,
     * passes through.
     */
    private object UsernameInterceptRule : TPCommonEditText.InterceptRule {
        override fun intercept(result: TPEditTextValidator.SanityCheckResult?): Boolean {
            return result?.errorCode == -4
        }
    }

    /**
     * The password intercepts two codes, -2 and -4. Any other code, or a null result, is not
     * intercepted.
     */
    private object PasswordInterceptRule : TPCommonEditText.InterceptRule {
        override fun intercept(result: TPEditTextValidator.SanityCheckResult?): Boolean {
            return when (result?.errorCode) {
                -2,
                -4 -> true
                else -> false
            }
        }
    }

    private object RealNameInterceptRule : TPCommonEditText.InterceptRule {
        override fun intercept(result: TPEditTextValidator.SanityCheckResult?): Boolean {
            return result?.errorCode == -4
        }
    }

    private object IdentityNoteInterceptRule : TPCommonEditText.InterceptRule {
        override fun intercept(result: TPEditTextValidator.SanityCheckResult?): Boolean {
            return result?.errorCode == -4
        }
    }

    private object PhoneInterceptRule : TPCommonEditText.InterceptRule {
        override fun intercept(result: TPEditTextValidator.SanityCheckResult?): Boolean {
            return result?.errorCode == -4
        }
    }

    private object EmailInterceptRule : TPCommonEditText.InterceptRule {
        override fun intercept(result: TPEditTextValidator.SanityCheckResult?): Boolean {
            return result?.errorCode == -4
        }
    }

    /**
     * The view model must be created before initViews(). The editor-action listeners set up there
     * can call registerUser(), which reads the lateinit view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_account_private_cloud_register)

        initViewModel()
        initViews()
    }

    private fun initViewModel() {
        accountRegisterViewModel = createViewModelProvider().get(AccountRegisterModel::class.java)
    }

    private fun initViews() {
        // The base title bar is hidden because this layout has its own title bar, which has a back
        // button and a register button.
        titleBar.visibility = View.GONE

        findViewById<CommonScrollView>(ViewIds.account_register_scroll_view).scrollViewListener = this

        //用户名
        setupUsernameField()
        //密码
        setupPasswordField()
        //确认密码
        setupConfirmPasswordField()
        //真实姓名
        setupRealNameField()
        //身份备注
        setupIdentityNoteField()
        //手机号码
        setupPhoneField()
        //邮箱地址
        setupEmailField()

        setupEmailField()

        findViewById<TextView>(ViewIds.account_register_title_bar_btn)
            .text = getString(R.string.account_private_cloud_register_btn)
        // The button starts disabled. Only the text listeners can enable it, once
        // isRegisterInputValid() returns true.
        findViewById<TextView>(ViewIds.account_register_title_bar_btn)
            .isEnabled = false

        //返回按钮
        findViewById<ImageView>(ViewIds.account_register_title_bar_back).setOnClickListener(this)
        //注册按钮
        findViewById<TextView>(ViewIds.account_register_title_bar_btn).setOnClickListener(this)
        //完成按钮
        findViewById<TextView>(ViewIds.register_result_finish_btn).setOnClickListener(this)
    }

    private fun setupUsernameField() {
        val etUsername = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_user_name_et)

        etUsername.clearEditText
            .setHint(getString(R.string.account_private_cloud_register_name_hint))

        etUsername.setLeftHintWithFocus(
            getString(R.string.account_private_cloud_register_name), true, false, 0)

        etUsername.clearEditText.inputType = InputType.TYPE_CLASS_TEXT
        etUsername.clearEditText.imeOptions = 5
        // For action code 5, the form submits at once if the register button is already enabled.
        // Otherwise focus moves to the next field in the order: username, password, confirm, real
        // name, identity note, phone, email.
        etUsername.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        with(findViewById<TPCommonEditTextCombine>(ViewIds.account_register_pwd_et)) {
                            clearEditText.requestFocus()
                            // This places the cursor after any existing text in the next field.
                            // For example, "abc" gives position 3.
                            clearEditText.setSelection(text.length)
                        }
                    }

                    // Returning true consumes the action, so the default handling for code 5 does
                    // not also run. Other action codes return false and are left to the default
                    // handling.
                    return true
                }

                return false
            }
        })

        etUsername.setTextChanger(object: TPCommonEditText.TextChangeListener{
            override fun afterTextChanged(s: Editable?) {
                username = etUsername.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()
            }
        })

        etUsername.clearEditText.setValidator(object : TPEditTextValidator {
            override fun validate(tpCommonEditText: TPCommonEditText?, inputStr: String?): TPEditTextValidator.SanityCheckResult? {
                // The username uses the same check ("username", "registerUser") as
                // isRegisterInputValid(). If they differed, the inline hint and the button state
                // could disagree.
                return appContext.sanityCheckVMS(inputStr, "username", null, "registerUser")
            }
        })

        etUsername.setInterceptRules(UsernameInterceptRule)

        // The username field gets initial focus, so the chain of next-field actions starts from
        // the top.
        etUsername.clearEditText.requestFocus()
    }

    private fun setupPasswordField() {
        val etPassword = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_pwd_et)

        //密码
        etPassword.clearEditText.hint = getString(R.string.account_private_cloud_register_pwd_hint)

        etPassword.setLeftHintWithFocus(
            getString(R.string.account_private_cloud_register_pwd), true,
            false, R.drawable.password_show_off)

        // Both password fields start masked.
        etPassword.setPassword(null, 0)

        etPassword.clearEditText.imeOptions = 5
        etPassword.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        with(findViewById<TPCommonEditTextCombine>(ViewIds.account_register_confirm_pwd_et)) {
                            clearEditText.requestFocus()
                            clearEditText.setSelection(text.length)
                        }
                    }

                    return true
                }

                return false
            }
        })

        etPassword.clearEditText.setValidator(object : TPEditTextValidator {
            override fun validate(tpCommonEditText: TPCommonEditText?, inputStr: String?): TPEditTextValidator.SanityCheckResult? {
                // The password is checked with sanityCheckVMSCloud, not sanityCheckVMS. The same
                // call is repeated in isRegisterInputValid(), so both must change together.
                val result: TPEditTextValidator.SanityCheckResult? =
                    appContext.sanityCheckVMSCloud(inputStr, "password", null, "resetBusinessAccountPassword")
                // apply returns the result unchanged, after the strength indicator has been
                // updated from its errorCode. A null result skips the indicator update.
                return result?.apply {
                    etPassword.setPasswordSecurityView(errorCode)
                }
            }
        })

        etPassword.setInterceptRules(PasswordInterceptRule)

        etPassword.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(s: Editable?) {
                password = etPassword.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()
            }
        })
    }

    private fun setupConfirmPasswordField() {
        val etConfirmPassword = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_confirm_pwd_et)

        //再次输入密码
        etConfirmPassword.setLeftHintWithFocus(
            getString(R.string.account_private_cloud_register_confirm_pwd_hint), true, false,
            R.drawable.password_show_off)

        etConfirmPassword.setPassword(null, 0)

        etConfirmPassword.clearEditText.imeOptions = 5
        etConfirmPassword.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        with(findViewById<TPCommonEditTextCombine>(ViewIds.account_register_real_name_et)) {
                            clearEditText.requestFocus()
                            clearEditText.setSelection(text.length)
                        }
                    }

                    return true
                }

                return false
            }
        })

        etConfirmPassword.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(s: Editable?) {
                confirmPassword = etConfirmPassword.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()

                // The confirm hint is re-evaluated only when the confirm field itself changes. The
                // empty check comes first, so an empty field shows the "null" message rather than
                // the mismatch message.
                when {
                    //判空
                    confirmPassword.isEmpty() -> {
                        showErrorHint(etConfirmPassword,
                            getString(R.string.account_private_cloud_register_confirm_pwd_null))
                    }
                    //判是否一致
                    confirmPassword != password -> {
                        showErrorHint(etConfirmPassword,
                            getString(R.string.account_private_cloud_register_confirm_pwd_inconformity))
                    }
                    else -> {
                        hideErrorHint(etConfirmPassword)
                    }
                }
            }
        })

        etConfirmPassword.setFocusChanger(object : TPCommonEditText.FocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The work is deferred with post, so it runs after the current focus callback
                // returns. Gaining focus always hides the hint. Losing focus shows it only when
                // the field is empty or differs from the password, and leaves it as it is
                // otherwise.
                etConfirmPassword.post {
                    if (hasFocus) {
                        hideErrorHint(etConfirmPassword)
                    } else {
                        when {
                            //判空
                            confirmPassword.isEmpty() -> {
                                showErrorHint(etConfirmPassword,
                                    getString(R.string.account_private_cloud_register_confirm_pwd_null))
                            }
                            //判是否一致
                            confirmPassword != password -> {
                                showErrorHint(etConfirmPassword,
                                    getString(R.string.account_private_cloud_register_confirm_pwd_inconformity))
                            }
                        }
                    }
                }
            }
        })
    }

    private fun setupRealNameField() {
        val etRealName = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_real_name_et)

        etRealName.clearEditText
            .setHint(getString(R.string.account_private_cloud_register_real_name_hint))

        etRealName.setLeftHintWithFocus(
            getString(R.string.account_private_cloud_register_real_name), true,
            false, 0)

        etRealName.clearEditText.inputType = InputType.TYPE_CLASS_TEXT
        etRealName.clearEditText.imeOptions = 5
        etRealName.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        with(findViewById<TPCommonEditTextCombine>(ViewIds.account_register_identity_note_et)) {
                            clearEditText.requestFocus()
                            clearEditText.setSelection(text.length)
                        }
                    }

                    return true
                }

                return false
            }
        })

        etRealName.setTextChanger(object: TPCommonEditText.TextChangeListener{
            override fun afterTextChanged(s: Editable?) {
                realName = etRealName.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()

            }
        })

        etRealName.setInterceptRules(RealNameInterceptRule)

        etRealName.clearEditText.setValidator(object : TPEditTextValidator {
            override fun validate(tpCommonEditText: TPCommonEditText?, inputStr: String?): TPEditTextValidator.SanityCheckResult? {
                return appContext.sanityCheckVMS(inputStr, "realName", null, "setOwnInfo")
            }
        })
    }

    private fun setupIdentityNoteField() {
        val etIdentityNote = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_identity_note_et)

        etIdentityNote.clearEditText
            .setHint(getString(R.string.account_private_cloud_register_identity_note_hint))

        etIdentityNote.setLeftHintWithFocus(
            getString(R.string.account_private_cloud_register_identity_note),
            true, false, 0)

        etIdentityNote.clearEditText.inputType = InputType.TYPE_CLASS_TEXT
        etIdentityNote.clearEditText.imeOptions = 5
        etIdentityNote.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        with(findViewById<TPCommonEditTextCombine>(ViewIds.account_register_phone_num_et)) {
                            clearEditText.requestFocus()
                            clearEditText.setSelection(text.length)
                        }
                    }

                    return true
                }

                return false
            }
        })

        etIdentityNote.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(s: Editable?) {
                description = etIdentityNote.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()
            }
        })

        etIdentityNote.setInterceptRules(IdentityNoteInterceptRule)

        etIdentityNote.clearEditText.setValidator(object : TPEditTextValidator {
            override fun validate(tpCommonEditText: TPCommonEditText?, inputStr: String?): TPEditTextValidator.SanityCheckResult? {
                return appContext.sanityCheckVMS(inputStr, "description", null, "registerUser")
            }
        })
    }

    /**
     * Phone and email are optional, unlike the other fields. An empty value is accepted both here
     * and in isRegisterInputValid().
     */
    private fun setupPhoneField() {
        val etPhone = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_phone_num_et)

        etPhone.clearEditText
            .setHint(getString(R.string.account_private_cloud_register_select_hint))

        etPhone.setLeftHintWithFocus(getString(R.string.account_private_cloud_register_phone_num),
            true, false, 0)

        etPhone.clearEditText.inputType = InputType.TYPE_CLASS_PHONE
        etPhone.clearEditText.imeOptions = 5
        etPhone.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        with(findViewById<TPCommonEditTextCombine>(ViewIds.account_register_email_et)) {
                            clearEditText.requestFocus()
                            clearEditText.setSelection(text.length)
                        }
                    }

                    return true
                }

                return false
            }
        })

        etPhone.setInterceptRules(PhoneInterceptRule)

        etPhone.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(s: Editable?) {
                phone = etPhone.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()
            }
        })

        etPhone.clearEditText.setValidator(object : TPEditTextValidator {
            override fun validate(tpCommonEditText: TPCommonEditText?, inputStr: String?): TPEditTextValidator.SanityCheckResult? {
                // This branches on the stored phone field rather than inputStr. When it is empty
                // there is no check result, so an empty phone number raises no error.
                return if (phone.isNotEmpty()) {
                    appContext.sanityCheckVMS(inputStr, "phone", null, "setOwnInfo")
                } else {
                    null
                }
            }
        })
    }

    private fun setupEmailField() {
        val etEmail = findViewById<TPCommonEditTextCombine>(ViewIds.account_register_email_et)

        etEmail.clearEditText.hint = getString(R.string.account_private_cloud_register_select_hint)

        etEmail.setLeftHintWithFocus(getString(R.string.account_private_cloud_register_phone_email), true,
            false, 0)

        // This sets the text class combined with the email variation flag.
        etEmail.clearEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        etEmail.clearEditText.imeOptions = 5
        etEmail.clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == 5) {
                    if (findViewById<TextView>(ViewIds.account_register_title_bar_btn).isEnabled) {
                        registerUser()
                    } else {
                        // Email is the last field in the chain. With the button disabled, the
                        // action just hides the soft keyboard instead of moving focus.
                        DisplayUtils.hideSoftInput(this@AccountPrivateRegisterActivity, etEmail.clearEditText)
                    }

                    return true
                }

                return false
            }
        })

        etEmail.setInterceptRules(EmailInterceptRule)

        etEmail.setTextChanger(object : TPCommonEditText.TextChangeListener {
            override fun afterTextChanged(s: Editable?) {
                email = etEmail.text

                val btnRegister = findViewById<TextView>(ViewIds.account_register_title_bar_btn)
                btnRegister.isEnabled = isRegisterInputValid()
            }
        })

        etEmail.clearEditText.setValidator(object : TPEditTextValidator {
            override fun validate(tpCommonEditText: TPCommonEditText?, inputStr: String?): TPEditTextValidator.SanityCheckResult? {
                // Like the phone field, an empty email gives no check result, so the field stays
                // optional.
                return if (email.isNotEmpty()) {
                    appContext.sanityCheckVMS(inputStr, "email", null, "setOwnInfo")
                } else {
                    null
                }
            }
        })
    }

    /**
     * An errorCode >= 0 counts as a pass. Username, password, real name and description must also
     * be non-empty. Phone and email pass when they are either empty or valid. For example,
     * username "a1", with matching passwords, real name and description filled, and phone "" and
     * email "" left blank, is valid as long as each check returns a code >= 0.
     */
    private fun isRegisterInputValid(): Boolean {
        //0, username
        val usernameResult = appContext.sanityCheckVMS(username, "username", null, "registerUser")

        //1，password
        val passwordResult = appContext.sanityCheckVMSCloud(password, "password", null, "resetBusinessAccountPassword")

        //2, confirm password
        val confirmPasswordResult = (confirmPassword == password && username.isNotEmpty())

        //3, realName
        val realNameResult = appContext.sanityCheckVMS(realName, "realName", null, "setOwnInfo")

        //4, descriptionResult
        val descriptionResult = appContext.sanityCheckVMS(description, "description", null, "registerUser")

        //5, phone
        val phoneResult = (appContext.sanityCheckVMS(phone, "phone", null, "setOwnInfo")).errorCode >= 0 || phone.isEmpty()

        //6, email
        val emailResult = (appContext.sanityCheckVMS(email, "email", null, "setOwnInfo")).errorCode >= 0 || email.isEmpty()

        // The isNotEmpty() terms stand beside the errorCode checks, so an empty required field
        // fails even if its check returns >= 0.
        return usernameResult.errorCode >= 0 && username.isNotEmpty() &&
                passwordResult.errorCode >= 0 && password.isNotEmpty() &&
                confirmPasswordResult &&
                realNameResult.errorCode >= 0 && realName.isNotEmpty() &&
                descriptionResult.errorCode >= 0 && description.isNotEmpty() &&
                phoneResult &&
                emailResult
    }

    /**
     * The hint is shown on a white background with the alert text colour, and the underline is
     * tinted with the alert colour.
     */
    private fun showErrorHint(tpCommonEditTextCombine: TPCommonEditTextCombine, errorHint: String) {
        tpCommonEditTextCombine.underHintTv.visibility = View.VISIBLE
        tpCommonEditTextCombine.underHintTv.setBackgroundColor(tpCommonEditTextCombine.resources.getColor(R.color.white))
        tpCommonEditTextCombine.underHintTv.setTextColor(tpCommonEditTextCombine.resources.getColor(R.color.account_edittext_alert))
        tpCommonEditTextCombine.underHintTv.text = errorHint

        tpCommonEditTextCombine.underLine.setBackgroundColor(tpCommonEditTextCombine.resources.getColor(R.color.underline_edittext_underline_alert))
    }

    /**
     * This only hides the hint text. It does not reset the colours set by showErrorHint.
     */
    private fun hideErrorHint(view: TPCommonEditTextCombine) {
        view.underHintTv.visibility = View.GONE
    }

    /**
     * The title text in the bar appears only once the scroll offset passes the height of the
     * in-content title. For example, with a title 120 px tall, t = 121 shows it and t = 120 hides
     * it.
     */
    override fun onScrollChanged2(view: CommonScrollView?, l: Int, t: Int, oldl: Int, oldt: Int) {
        if (t > findViewById<TextView>(ViewIds.account_register_title_tv).measuredHeight) {
            findViewById<TextView>(ViewIds.account_register_title_bar_tv).alpha = 1.0f
        } else {
            findViewById<TextView>(ViewIds.account_register_title_bar_tv).alpha = 0.0f
        }
    }

    /**
     * The button, the username editor action and every other field's editor action can all call
     * this. A loading indicator stays up until the first event arrives, and is dismissed before
     * the result is handled.
     */
    private fun registerUser() {
        DisplayUtils.setClickListener(findViewById<TextView>(ViewIds.account_register_title_bar_btn), this)

        showLoading2("")

        accountRegisterViewModel.registerUser(username, password, realName, description, email, phone)
            .observe(this, Observer<VMSAppEvent> { appEvent ->
                        dismissLoading3()

                        when {
                            appEvent.isSuccess -> {
                                showRegisterSuccess()
                            }

                            // The code treats -80101 as "account already exists" and shows it
                            // under the username field, not as a toast. Any other failure falls
                            // through to the toast with the event's message.
                            appEvent.lparam.toInt() == -80101 -> {
                                showErrorHint(findViewById(ViewIds.account_register_user_name_et),
                                    getString(R.string.account_private_cloud_account_already_exist))
                            }

                            else -> {
                                showTipsToast(appEvent.errorMsg)
                            }
                        }
                    }
            )
    }

    /**
     * On success the form and the title bar are replaced by the result panel. The panel's text
     * includes the username and its finish button closes the screen.
     */
    private fun showRegisterSuccess() {
        findViewById<RelativeLayout>(ViewIds.account_register_title_bar_layout).visibility = View.GONE
        findViewById<CommonScrollView>(ViewIds.account_register_scroll_view).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.register_result_layout).visibility = View.VISIBLE

        findViewById<TextView>(ViewIds.register_result_tips_tv).text =
                getString(R.string.account_private_cloud_register_success_tips, username)

        // The result panel is centred within the root layout once the form is hidden.
        centerInParent(findViewById<ConstraintLayout>(ViewIds.register_result_layout), findViewById<ConstraintLayout>(ViewIds.account_register_layout))
    }

    /**
     * super.onClick runs first. Views are matched by identity against the current findViewById
     * results. Back and finish both close the activity.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            findViewById<ImageView>(ViewIds.account_register_title_bar_back),
            findViewById<TextView>(ViewIds.register_result_finish_btn) -> finish()

            findViewById<TextView>(ViewIds.account_register_title_bar_btn) -> registerUser()
        }
    }

    companion object {
        /**
         * This starts the screen with a plain Intent and no extras, so the form always begins
         * empty.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, AccountPrivateRegisterActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
