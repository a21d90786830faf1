/*
 * Lets the user name a newly added device and sends that name through
 * NBSDeviceAddSetNameViewModel. onCreate copies the intent extras into the view model, fills the
 * input with a default name and subscribes to the view model's string result. The default name is
 * the device type name plus a number that no other device uses. Each text change is measured in
 * UTF-8 bytes and mapped by setInputStateFor to one of four states. Each state sets the font size,
 * the tip text, whether confirm is enabled and whether the clear button shows. Confirming, from
 * the title bar or the keyboard's Done key, shows a loading view and sends the request; a result
 * of "0" opens the main screen for the project, and any other result is shown as an error toast.
 */
package com.jaltatia.vms.ui.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.device.common.ViewIds
import app.device.helper.openNbsMainWithProject
import app.device.helper.ProjectSelection
import com.jaltatia.foundation.DisplayUtils as TPUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.ui.add.success.device.NBSDeviceAddSetNameViewModel
import com.jaltatia.vms.util.network.getErrorMessage
import java.math.BigInteger
import java.util.SortedSet
import java.util.regex.Pattern

class DeviceAddSetNameActivity : DeviceAddBaseActivity() {

    companion object {
        private val TAG: String = DeviceAddSetNameActivity::class.java.simpleName
        private val devReqModifyDeviceAlias = "$TAG${'_'}devReqModifyDeviceAlias"

        /**
         * Passes the ids as extras that readIntentExtras reads back; regionId may be null, and
         * readIntentExtras then uses "0".
         */
        fun start(activity: Activity, deviceID: String, projectId: String, regionId: String?) {
            val intent = Intent(activity, DeviceAddSetNameActivity::class.java)
            intent.putExtra("extra_device_id", deviceID)
            intent.putExtra("extra_project_id", projectId)
            intent.putExtra("extra_region_id", regionId)
            activity.startActivity(intent)
        }
    }

    /**
     * Created on first access and scoped to this activity through ViewModelProvider; it holds the
     * ids, the device list and the rename request used below.
     */
    val viewModel by lazy { ViewModelProvider(this).get(NBSDeviceAddSetNameViewModel::class.java) }

    override fun shouldUseLightStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_add_set_name)

        // Must run before initViews, because the default name built there skips the device whose
        // id matches viewModel.deviceId.
        readIntentExtras()
        initViews()
        observeViewModel()
    }
    private fun readIntentExtras() {
        // Missing extras fall back to an empty device id, the current ProjectSelection project and
        // region "0".
        viewModel.deviceId = intent.getStringExtra("extra_device_id") ?: ""
        viewModel.projectId = intent.getStringExtra("extra_project_id") ?: ProjectSelection.projectId
        viewModel.regionId = intent.getStringExtra("extra_region_id") ?: "0"
    }

    private fun initViews() {
        setupClickListeners()
        setupEditText()
    }

    private fun observeViewModel() {
        viewModel.getStringLiveData.observe(this, Observer {
            dismissLoading3()
            // A value of "0" is treated as success; any other value is turned into a message by
            // getErrorMessage.
            if (it == "0") {
                openNbsMainWithProject(this@DeviceAddSetNameActivity, viewModel.projectId)
            } else {
                showTipsToast(getErrorMessage(this@DeviceAddSetNameActivity, it))
            }
        })
    }

    private fun setupClickListeners() {
        findViewById<TextView>(ViewIds.device_add_set_name_titlebar_cancel_tv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv).setOnClickListener(this)
    }

    private fun setupEditText() {
        // The text is set before NameTextWatcher is attached, so the watcher never sees it and the
        // state is set to 1 directly.
        setNameInput(buildDefaultName(getNextDefaultNameIndex()))
        setInputStateFor(1)
        findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).let { et ->
            et.onFocusChangeListener = FocusListener(et, this)
            // Puts the cursor after the prefilled name so typing extends it.
            et.setSelection(et.text?.length ?: 0)
            et.addTextChangedListener(NameTextWatcher(et, this))
            et.imeOptions = EditorInfo.IME_ACTION_DONE
            et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Accepts Done whether it arrives as an action id alone or as a key-down
                    // carrying IME_NULL or Done, and returns true to consume it. Confirm is
                    // disabled only in state 0, so an empty name just closes the keyboard and is
                    // not sent.
                    return if ((event != null && event.action == KeyEvent.ACTION_DOWN && (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)
                                || actionId == EditorInfo.IME_ACTION_DONE)) {
                        val confirm = findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv)
                        if (confirm.isEnabled) {
                            confirmName()
                        } else {
                            TPUtils.hideKeyboard(this@DeviceAddSetNameActivity)
                        }
                        true
                    } else {
                        false
                    }
                }
            })
            findViewById<Button>(ViewIds.device_add_set_name_clear_btn).setOnClickListener(this)
        }
    }

    /**
     * Back and the cancel button both open the main screen for the project; super is not called,
     * so the default back handling does not run.
     */
    override fun onBackPressed() {
        openNbsMainWithProject(this@DeviceAddSetNameActivity, viewModel.projectId)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Views are matched by comparing them with fresh findViewById lookups.
        when (v) {
            findViewById<TextView>(ViewIds.device_add_set_name_titlebar_cancel_tv) -> {
                onBackPressed()
            }
            findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv) -> {
                confirmName()
            }
            findViewById<Button>(ViewIds.device_add_set_name_clear_btn) -> {
                // Clearing to empty fires NameTextWatcher, which moves to state 0 and disables
                // confirm.
                setNameInput("")
            }
        }
    }

    private fun confirmName() {
        val name = findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).text.toString()
        saveName(name)
    }

    /**
     * false restores the normal tip in black_60; true shows the error tip in red, which only state
     * 3 uses.
     */
    private fun showNameTip(show: Boolean) {
        if (!show) {
            findViewById<TextView>(ViewIds.device_add_set_name_tip_tv).text = getString(R.string.device_add_set_name_tip)
            findViewById<TextView>(ViewIds.device_add_set_name_tip_tv).setTextColor(ContextCompat.getColor(this, R.color.black_60))
        } else {
            findViewById<TextView>(ViewIds.device_add_set_name_tip_tv).text = getString(R.string.device_add_set_name_tip_error)
            findViewById<TextView>(ViewIds.device_add_set_name_tip_tv).setTextColor(ContextCompat.getColor(this, R.color.red))
        }
    }

    /**
     * Indexes below 2 add no postfix, so buildDefaultName(0) gives the bare device type name; from
     * 2 up, the index is formatted into device_add_set_name_default_name_postfix.
     */
    private fun buildDefaultName(nextIndex: BigInteger): String {
        return viewModel.getDeviceTypeName(this@DeviceAddSetNameActivity) +
                if (nextIndex >= BigInteger.valueOf(2)) {
                    getString(R.string.device_add_set_name_default_name_postfix, nextIndex)
                } else {
                    ""
                }
    }

    private fun saveName(name: String) {
        // The loading view stays until observeViewModel receives the result.
        showLoading2("")
        viewModel.reqModifyDeviceName(name)
    }

    /**
     * Finds the number to append so that the default name does not repeat another device's name.
     * It notes whether another device has exactly the bare name and collects every n from names of
     * the form bare name + "(n)". It returns 0, meaning no postfix, when no other device has the
     * bare name. Otherwise it returns the smallest n from 2 up that is not taken; for example,
     * taken {2, 3, 5} moves 2→3→4, then 5 does not match, so the result is 4.
     */
    private fun getNextDefaultNameIndex(): BigInteger {
        val deviceBeans = viewModel.deviceItems
        var currentDefaultName = buildDefaultName(BigInteger.valueOf(0))
        var hasNoIndexSameNameDevice = false
        val nameSet: HashSet<BigInteger> = HashSet()

        for (deviceBean in deviceBeans.filterNotNull()) {
            // The device being named is skipped so that its own current name never counts as
            // taken.
            if (deviceBean.id != viewModel.deviceId) {
                if (deviceBean.name == currentDefaultName) {
                    hasNoIndexSameNameDevice = true
                }
                // A length greater than base+2 leaves at least one character between "(" and ")",
                // so the substring below is never empty.
                if (deviceBean.name.length > currentDefaultName.length + 2
                        && deviceBean.name.substring(0, currentDefaultName.length + 1) == "$currentDefaultName("
                        && deviceBean.name.last() == ')') {
                    val deviceNumStr = deviceBean.name.substring(currentDefaultName.length + 1, deviceBean.name.lastIndex)
                    // Only decimal values of at least 2 are collected, and the toString length
                    // check rejects leading zeros: "02" parses to 2 but prints as "2", so it is
                    // ignored. BigInteger keeps long digit runs from overflowing.
                    if (Pattern.compile("[0-9]*").matcher(deviceNumStr).matches()
                            && BigInteger(deviceNumStr) >= BigInteger.valueOf(2)
                            && BigInteger(deviceNumStr).toString().length == deviceNumStr.length) {
                        nameSet.add(BigInteger(deviceNumStr))
                    }
                }
            }
        }

        if (hasNoIndexSameNameDevice) {
            var nameIndex = BigInteger.valueOf(2)
            // Walking the values in ascending order lets one pass find the first gap; an unsorted
            // walk could pass a value before nameIndex reached it.
            val orderNameSet: SortedSet<BigInteger> = nameSet.toSortedSet()
            orderNameSet.forEach {
                if (it == nameIndex) {
                    nameIndex = nameIndex.plus(BigInteger.ONE)
                }
            }
            return nameIndex
        }
        return BigInteger.valueOf(0)
    }

    private fun setNameInput(default : String) {
        // Replacing the text fires NameTextWatcher just as typing does, once the watcher is
        // attached.
        findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).setText(Editable.Factory.getInstance().newEditable(default))
    }

    /**
     * State 0 is empty text: confirm is disabled and clear is hidden. State 1 is 1–20 bytes at
     * 20dip, state 2 is 21–32 bytes at 15dip, and state 3 is over-long text after truncation,
     * shown with the red error tip.
     */
    private fun setInputStateFor(state: Int) {
        when(state) {
            0 -> {
                findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                showNameTip(false)
                findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv).isEnabled = false
                findViewById<Button>(ViewIds.device_add_set_name_clear_btn).visibility = View.GONE
            }
            1 -> {
                findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                showNameTip(false)
                findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv).isEnabled = true
                findViewById<Button>(ViewIds.device_add_set_name_clear_btn).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                showNameTip(false)
                findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv).isEnabled = true
                findViewById<Button>(ViewIds.device_add_set_name_clear_btn).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<AppCompatEditText>(ViewIds.device_add_set_name_et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                showNameTip(true)
                findViewById<TextView>(ViewIds.device_add_set_name_titlebar_confirm_tv).isEnabled = true
                findViewById<Button>(ViewIds.device_add_set_name_clear_btn).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the clear button only while the field has focus and holds text.
     */
    private class FocusListener(
            val et: AppCompatEditText
            ,val activity: DeviceAddSetNameActivity
    ) : View.OnFocusChangeListener{
        override fun onFocusChange(v: View?, hasfocus: Boolean) {
            activity.findViewById<Button>(ViewIds.device_add_set_name_clear_btn).visibility = if (hasfocus) {
                if (et.text.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.GONE
            }
        }
    }

    private class NameTextWatcher(
            val et: AppCompatEditText,
            val activity: DeviceAddSetNameActivity
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Sizes are counted in UTF-8 bytes, not characters: ten three-byte characters weigh 30
            // bytes and land in state 2.
            if (s.toString().toByteArray().size == 0) {
                activity.setInputStateFor(0)
            } else if (1 <= s.toString().toByteArray().size && 20 >= s.toString().toByteArray().size){
                activity.setInputStateFor(1)
            } else if (21 <= s.toString().toByteArray().size && 32 >= s.toString().toByteArray().size) {
                activity.setInputStateFor(2)
            } else {
                // Setting the cut text fires afterTextChanged again straight away. That nested
                // call applies its own state first, and this outer call then sets state 3 last, so
                // the error tip stays.
                val insertName = TPUtils.subStringByByte(s.toString(), 33)
                activity.setNameInput(insertName)
                activity.setInputStateFor(3)
            }
            // States 1 to 3 make the clear button visible, so it is hidden again when the field
            // has no focus.
            if(!et.hasFocus()){
                activity.findViewById<Button>(ViewIds.device_add_set_name_clear_btn)
                        .visibility = View.GONE
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Puts the cursor after the inserted text: inserting 3 characters at position 5 puts
            // it at 8, and replacing the whole text leaves it at the end.
            et.setSelection(start + count)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }
    }

}
