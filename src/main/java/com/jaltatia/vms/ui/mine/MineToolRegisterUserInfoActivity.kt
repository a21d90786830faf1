/*
 * Collects a name, company, address and user type for a phone number handed in by the caller,
 * submits them through RegisterViewModel and opens the password reset guide when registration
 * succeeds. onCreate must obtain the view model and set the layout before initData reads the phone
 * number and initViews wires the fields. The three text fields share styleEditText, a per-field
 * sanity checker and a keyboard Next action that walks focus name, company, address, then opens
 * the user type list. The user type field accepts no typing; its choices sit in a separate
 * ListView that setDropdownVisible shows or hides, and dispatchTouchEvent closes it on outside
 * taps.
 */
package com.jaltatia.vms.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.TPCommonEditTextCombineEx
import com.jaltatia.vms.common.TitleBar
import com.jaltatia.vms.ui.account.AccountAutoCompleteView
import com.jaltatia.vms.ui.mine.password.RegisterViewModel

/**
 * Holds no form state of its own beyond the phone number; every field value is read back from the
 * views at submit time.
 */
class MineToolRegisterUserInfoActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initViews runs, so the confirm click can always reach it.
     */
    private lateinit var viewModel : RegisterViewModel
    /**
     * Replaced by initData; sent to register and forwarded to the guide screen on success.
     */
    private var phoneNumber = ""
    companion object{
        /**
         * The phone number travels under the extra key that initData reads with !!, so the extra
         * must be present and non-null; results come back to the caller under request code 1103.
         */
        fun start(activity: Activity, phoneNumber : String?){
            val intent = Intent(activity, MineToolRegisterUserInfoActivity::class.java)
            intent.putExtra("mine_phone_st", phoneNumber)
            activity.startActivityForResult(intent, 1103)
        }
    }


    /**
     * Like the name and company fields, but the address check uses the "uAddress" key, and Next
     * opens the user type list instead of moving focus, because that field accepts no typing.
     */
    private fun initAddressField(){
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).run {
            val hint = getString(R.string.mine_tool_pwd_reset_register_address_et_hint)
            val style =  TPCommonEditTextCombineEx.EditTextStyle(
                R.drawable.common_address_nor,
                R.color.underline_edittext_underline_normal,
                R.drawable.common_address_act,
                R.color.underline_edittext_underline_focus,
                R.drawable.common_address_error,
                R.color.underline_edittext_underline_alert
            )
            styleEditText(this, hint, style)
        }
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).setSanityChecker(object : TPCommonEditTextCombineEx.SanityChecker{
            override fun onSanityCheck(text: String?): TPEditTextValidator.SanityCheckResult {
                return appContext.devContext.sanityCheckFindPwd(text, "uAddress", "register")
            }
        })
        // Makes the soft keyboard show a Next key, which the listener below reacts to.
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).clearEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // True is returned even when the field has an error, so the Next press is consumed
                // and focus stays on the invalid field.
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    if(!(findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).hasError())){
                        setDropdownVisible(true)
                    }
                    return true
                }
                return false
            }
        })

    }
    /**
     * Company field: checked under "uCompany"; a valid Next moves focus on to the address field.
     */
    private fun initCompanyField(){
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).run {
            val hint = getString(R.string.mine_tool_pwd_reset_register_company_et_hint)
            val style =  TPCommonEditTextCombineEx.EditTextStyle(
                R.drawable.common_company_nor,
                R.color.underline_edittext_underline_normal,
                R.drawable.common_company_act,
                R.color.underline_edittext_underline_focus,
                R.drawable.common_company_err,
                R.color.underline_edittext_underline_alert
            )
            styleEditText(this, hint, style)
        }
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).setSanityChecker(object : TPCommonEditTextCombineEx.SanityChecker{
            override fun onSanityCheck(text: String?): TPEditTextValidator.SanityCheckResult {
                return appContext.devContext.sanityCheckFindPwd(text, "uCompany", "register")
            }
        })
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).clearEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    if(!(findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).hasError())){
                        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).requestFocus()
                    }
                    return true
                }
                return false
            }
        })
    }
    /**
     * Name field, the first in the chain: checked under "uName"; a valid Next moves focus to the
     * company field.
     */
    private fun initNameField(){
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).run {
            val hint = getString(R.string.mine_tool_pwd_reset_register_name_et_hint)
            val style =  TPCommonEditTextCombineEx.EditTextStyle(
                R.drawable.common_name_nor,
                R.color.underline_edittext_underline_normal,
                R.drawable.common_name_act,
                R.color.underline_edittext_underline_focus,
                R.drawable.common_username_err,
                R.color.underline_edittext_underline_alert
            )
            styleEditText(this, hint, style)
        }
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).setSanityChecker(object : TPCommonEditTextCombineEx.SanityChecker{
            override fun onSanityCheck(text: String?): TPEditTextValidator.SanityCheckResult {
                return appContext.devContext.sanityCheckFindPwd(text, "uName", "register")
            }
        })
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).clearEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).clearEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    if(!(findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).hasError())){
                        findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).requestFocus()
                    }
                    return true
                }
                return false
            }
        })
    }
    /**
     * Opening first hides the soft keyboard so it cannot cover the list. Both branches swap the
     * pack-up icon between its pressed and normal drawables and reattach dropdownClickListener, so
     * the icon keeps toggling the list.
     */
    private fun setDropdownVisible(visible: Boolean) {
        if (visible) {
            DisplayUtils.hideSoftInput(this, findViewById<ListView>(ViewIds.registerUserInfoLv))
            findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).setPackUpIvAction(
                R.drawable.preview_pack_up_motor_prs, dropdownClickListener)
            findViewById<ListView>(ViewIds.registerUserInfoLv).visibility = View.VISIBLE
        } else {
            findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).setPackUpIvAction(
                R.drawable.preview_pack_up_motor, dropdownClickListener)
            findViewById<ListView>(ViewIds.registerUserInfoLv).visibility = View.GONE
        }
    }
    /**
     * Toggles from the list's current state: if the list is GONE, "!= VISIBLE" is true and the
     * list opens; if it is VISIBLE, the result is false and it closes.
     */
    private val dropdownClickListener: View.OnClickListener = View.OnClickListener { v ->
        setDropdownVisible(findViewById<ListView>(ViewIds.registerUserInfoLv).visibility != View.VISIBLE)
    }

    fun initData(){
        // The !! requires the "mine_phone_st" extra to be set, as start does.
        this.phoneNumber = intent.getStringExtra("mine_phone_st")!!
    }

    fun initViews(){
        // Title bar style 4 with a left button that only closes this screen.
        findViewById<TitleBar>(ViewIds.registerUserInfoTitleBar).setStyle(4).setLeftClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // init name
        initNameField()
        // init company
        initCompanyField()
        // init address
        initAddressField()
        // init user type
        findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).run {
            // Styled by hand to match the underline fields, since this view does not go through
            // styleEditText.
            setUnderLineVisibility(View.VISIBLE)
            setUnderLineColor(ContextCompat.getColor(this@MineToolRegisterUserInfoActivity, R.color.underline_edittext_underline_normal))
            setLeftHintIv(R.drawable.common_user_nor)
            setLeftHintIvVisibility(View.VISIBLE)
            setLeftHintTvVisibility(View.GONE)
            autocompleteView.run {
                // Typing and the built-in dropdown are both disabled, so the only way to change
                // the value is the separate ListView below.
                isEnabled = false
                setDropDownEnabled(false)
            }
            val dataSet = this@MineToolRegisterUserInfoActivity.resources.getStringArray(R.array.mine_tool_pwd_reset_register_user_type)
            val dropdownList = dataSet.asList()
            // Starts on the last entry of the array; with three entries, dataSet[3 - 1] picks
            // index 2.
            setText(dataSet[dataSet.size - 1])
            val adapter = MineToolUserTypeAutoCompleteAdapter(this@MineToolRegisterUserInfoActivity, dropdownList)
            this@MineToolRegisterUserInfoActivity.findViewById<ListView>(ViewIds.registerUserInfoLv).adapter = adapter
            adapter.setOnTextClickListener(object : MineToolUserTypeAutoCompleteAdapter.OnTextClickListener{
                override fun onTextClick(text: String) {
                    // Selecting a type writes it into the field, moves the cursor to its end and
                    // closes the list.
                    this@MineToolRegisterUserInfoActivity.findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).setText(text)
                    this@MineToolRegisterUserInfoActivity.findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).setSelection(text.length)
                    setDropdownVisible(false)
                }
            })
            // confirm
            this@MineToolRegisterUserInfoActivity.findViewById<TextView>(ViewIds.registerUserInfoConfirmTv).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Submits only when none of the three text fields reports an error; the user
                    // type is not checked because it always holds an array entry.
                    if (!(this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).hasError()) && !(this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).hasError()) && !(this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).hasError())) {
                        // The loader shown here is dismissed in the observer below, on success and
                        // on failure alike.
                        showLoading2("")
                        // The argument order is phone, name, address, user type, company, which
                        // differs from the on-screen order of company before address.
                        viewModel.register(
                            phoneNumber,
                            this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv).text,
                            this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoAddressEt).text,
                            this@MineToolRegisterUserInfoActivity.findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).text,
                            this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoCompanyEt).text
                        ).observe(this@MineToolRegisterUserInfoActivity, object : Observer<VMSAppEvent>{
                            override fun onChanged(event: VMSAppEvent?) {
                                dismissLoading3()
                                // The event is assumed non-null; on success the guide screen opens
                                // with the same phone number, otherwise the error message is shown
                                // as a toast.
                                if(event!!.isSuccess()){
                                    MineToolPwdResetGuideActivity.start(this@MineToolRegisterUserInfoActivity, phoneNumber)
                                } else {
                                    showTipsToast(event.getErrorMsg())
                                }
                            }
                        })
                    }
                    // The keyboard is hidden whether or not validation passed.
                    DisplayUtils.hideKeyboard(this@MineToolRegisterUserInfoActivity.findViewById<TPCommonEditTextCombineEx>(ViewIds.registerUserInfoNameTv), this@MineToolRegisterUserInfoActivity)
                }
            })
        }
        // Starts with the list collapsed. This call is also what first attaches
        // dropdownClickListener to the pack-up icon.
        setDropdownVisible(false)
    }

    // Hides the user type list when a touch lands outside of it and outside its pack-up icon
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Runs before any child view sees the touch, so an outside tap closes the list and still
        // reaches its target through super.
        if (findViewById<ListView>(ViewIds.registerUserInfoLv) != null &&
            findViewById<ListView>(ViewIds.registerUserInfoLv).visibility == View.VISIBLE
        ) {
            // The drawing rect supplies the list's size, and its screen position moves it into
            // screen coordinates. For example, a 300×200 list at screen (40, 600) gives left 40,
            // top 600, right 340, bottom 800.
            val listViewRect = Rect()
            findViewById<ListView>(ViewIds.registerUserInfoLv).getDrawingRect(listViewRect)
            val listViewXY = intArrayOf(0, 0)
            findViewById<ListView>(ViewIds.registerUserInfoLv).getLocationOnScreen(listViewXY)
            listViewRect.left = listViewXY[0]
            listViewRect.top = listViewXY[1]
            listViewRect.right += listViewXY[0]
            listViewRect.bottom += listViewXY[1]
            val anchorRect = Rect()
            // The pack-up icon is excluded too; otherwise a tap on it would close the list here
            // and then reopen it through the icon's toggle listener.
            findViewById<AccountAutoCompleteView>(ViewIds.registerUserInfoAutoCompleteView).packUpIv.getGlobalVisibleRect(anchorRect)
            if (!listViewRect.contains(ev.x.toInt(), ev.y.toInt()) &&
                !anchorRect.contains(ev.x.toInt(), ev.y.toInt())) {
                setDropdownVisible(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
    /**
     * The order matters: the view model must exist before initViews wires the confirm button, and
     * setContentView must come before any findViewById. The soft keyboard starts hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_mine_tool_register_user_info)
        initData()
        initViews()
    }

    /**
     * Gives a text field a single-line input, underline, left icon, hint and a white under-hint
     * background. The style supplies the icon and underline color for each state, in normal, focus
     * and error order.
     */
    private fun styleEditText( editText : TPCommonEditTextCombineEx, hint: String, style: TPCommonEditTextCombineEx.EditTextStyle){
        editText.clearEditText.setSingleLine()
        editText.underLine.visibility = View.VISIBLE
        editText.leftHintIv.visibility = View.VISIBLE
        editText.clearEditText.hint = hint
        editText.underHintTv.setBackgroundColor(ContextCompat.getColor(this@MineToolRegisterUserInfoActivity, R.color.white))
        editText.setStatusChangeListener(style)
    }
}
