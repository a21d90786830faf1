/*
 * Shared helpers for the device-broadcast screens: guarded rename and delete-confirm dialogs,
 * name-length checking, history persistence passed through to the application context, region-tree
 * lookups and status or badge display mapping. Dialog guards rely on two file-level references
 * that are set when a dialog is shown and cleared by its dismiss listener, so a second show call
 * is ignored while one is visible. Region helpers all walk trees returned by getRootRegions;
 * findRegionById and applyToRegionById use the pruning walk in forEachRegionUntilTrue, while
 * canMoveRegion uses findRegionInTree. History reads are filtered by project and sorted newest
 * first.
 */
@file:JvmName("NbsUtils")

package app.device.helper

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.MessageQueue
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.foundation.input.TPCommonEditText
import com.jaltatia.foundation.input.TPCommonEditTextCombine
import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.bean.NetSpeakerAudioSwitch
import com.jaltatia.vms.bean.NetSpeakerDeviceState
import com.jaltatia.vms.bean.NetworkSpeakerDevice
import com.jaltatia.vms.bean.PagerDevice
import com.jaltatia.vms.bean.PagerDeviceState
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.util.DialogUtils
import java.util.regex.Pattern

/**
 * Initialised when this file's class first loads, so VMSApplication.instance must already be set
 * before any helper here is first used.
 */
private val appContext = VMSApplication.instance.appContext

/**
 * Holds at most one rename dialog across all activities; the non-null, showing value is what
 * blocks a second showEditNameDialog.
 */
private var editNameDialog: AlertDialog? = null

private var confirmDialog: AlertDialog? = null

/**
 * Clears the rename-dialog reference on any dismissal, including the positive button path, so the
 * next showEditNameDialog can open a new one.
 */
private object NameDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        editNameDialog = null
    }
}

private object ConfirmDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        confirmDialog = null
    }
}

fun getProjectHistories(projectId: String): List<NBSHistory> {
    // Sorting uses NbsHistoryComparator, so the most recently updated history comes first; an
    // unknown projectId yields an empty list.
    return loadHistories().filter { it.projectId == projectId }.sortedWith(NbsHistoryComparator)
}

/**
 * Returns the verdict plus a message: the empty-input text when name is empty, otherwise the
 * maximum-length text whether or not the name fits.
 */
fun validateNameLength(
    name: String,
    limit: Int,
): Pair<Boolean, String> {
    if (name.isEmpty()) {
        return false to VMSApplication.instance.applicationContext.getString(R.string.please_input_content)
    }
    // Characters outside 0x00-0xff get 2 extra units on top of name.length, so each weighs 3;
    // "ab中" counts 2 + 3 = 5 against limit.
    val pattern = Pattern.compile("[^\\x00-\\xff]")
    val matcher = pattern.matcher(name)
    var count = 0
    while (matcher.find()) {
        count += 2
    }
    val length = count + name.length
    val allow = length <= limit
    val maxText = VMSApplication.instance.applicationContext.getString(R.string.input_max_limit, limit, 3)
    return allow to maxText
}

fun BaseActivity.handleAuditionError(errorCode: String, errorMsg: String) {
    // This one error code opens a dismiss-only tip dialog with the occupied-device text; every
    // other code only shows errorMsg as a toast.
    if (errorCode == "-83312") {
        val input = getString(R.string.device_is_occupied_tip)
        showNbsDeviceInformTip(input)
    } else {
        showTipsToast(errorMsg)
    }
}

fun BaseActivity.showEditNameDialog(
    deviceName: String,
    maxLen: Int,
    checkEditNameFunc: (input: String, maxLen: Int) -> Pair<Boolean, String>,
    listener: ((success: Boolean, inputText: String) -> Unit)?
) {
    // A rename dialog already on screen makes this call a no-op, so callbacks from the earlier
    // dialog stay in effect.
    if (editNameDialog?.isShowing == true) return
    val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null)
    val editText = dialogView.findViewById<TPCommonEditTextCombine>(R.id.edit_name)
    editText.setText(deviceName)
    val title = getString(R.string.device_operate_rename)
    val blueColor = ContextCompat.getColor(this, R.color.blue_801A94FF)
    val blackColor = ContextCompat.getColor(this, R.color.black_80)
    val dialog = DialogUtils.showViewDialog(
        this, title, "", dialogView,
        false, null, null,
        blueColor, blackColor, null, null,
        NameDialogDismissListener
    )
    editNameDialog = dialog

    val tvRight = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    // The listener hears every click, valid or not, but the dialog only closes when
    // checkEditNameFunc accepts the text.
    tvRight?.setOnClickListener {
        val inputText = editText.getClearEditText().text.toString()
        val success = checkEditNameFunc(inputText, maxLen).first
        listener?.invoke(success, inputText)
        if (success) dialog.dismiss()
    }

    val hint = getString(R.string.device_input_limit_tip, 1, maxLen)
    editText.setUnderHint(true, hint, 0)
    val underHint = editText.getUnderHintTv()
    underHint.setTextColor(ContextCompat.getColor(this, R.color.black_60))
    editText.getUnderHintTv().textSize = 12f
    val baseBackground = editText.getUnderHintTv()
    baseBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    editText.getClearEditText().setHintTextColor(ContextCompat.getColor(this, R.color.black_30))
    // Enables the positive button for any non-empty text; the validator below can disable it again
    // when the length check fails.
    editText.setTextChanger(object : TPCommonEditText.TextChangeListener {
        override fun afterTextChanged(editable: Editable) {
            tvRight?.isEnabled = !TextUtils.isEmpty(editText.getText())
            tvRight?.setTextColor(
                ContextCompat.getColor(
                    this@showEditNameDialog,
                    if (!TextUtils.isEmpty(editText.getText())) R.color.blue_tab_indicator else R.color.blue_801A94FF
                )
            )
        }
    })
    editText.setValidator(object : TPEditTextValidator {
        override fun validate(
            text: TPCommonEditText?,
            inputText: String
        ): SanityCheckResult {
            // Empty input is reported with state 1 and no message and leaves the button state to
            // the text-change listener.
            val result = SanityCheckResult(0, "")
            if (TextUtils.isEmpty(inputText)) {
                editText.notifyState(1, result)
                return result
            }
            // Valid text gives state 1, invalid text gives state 2 with the message from
            // checkEditNameFunc, and the button follows the verdict.
            val validated = checkEditNameFunc(inputText, maxLen)
            if (!validated.first) result.errorMsg = validated.second
            editText.notifyState(
                if (validated.first) 1 else 2,
                result
            )
            tvRight?.isEnabled = validated.first
            return result
        }
    })
    // Places the cursor after the prefilled name.
    editText.getClearEditText().setSelection(deviceName.length)
    focusAndShowKeyboardOnIdle(editText.getClearEditText())
}

/**
 * Defers focus and the soft keyboard until the calling thread's queue is idle, after pending
 * layout work; it needs a thread with a Looper, such as the main thread.
 */
fun focusAndShowKeyboardOnIdle(et: AppCompatEditText) {
    Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            et.requestFocus()
            val mgr = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            mgr?.showSoftInput(et, 0)
            // Returning false removes the handler, so focus is requested and the keyboard shown
            // only once.
            return false
        }
    })
}


fun deleteHistories(ids: List<Long>): Int {
    return appContext.deleteHistoryFromDB(ids.toLongArray())
}

fun loadHistories(): List<NBSHistory> {
    return appContext.loadHistoryFromDB()
}

fun BaseActivity.showConfirmDeleteDialog(
    tip: String,
    confirmCallback: (() -> Unit)?
) {
    // Same single-dialog guard as the rename dialog; ConfirmDialogDismissListener clears the
    // reference again.
    if (confirmDialog?.isShowing == true) return
    confirmDialog = DialogUtils.showAlertDialog(
        this, "", tip, true,
        getString(R.string.common_delete), getString(R.string.common_cancel),
        ContextCompat.getColor(this, R.color.text_red),
        ContextCompat.getColor(this, R.color.black_80),
        android.content.DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            confirmCallback?.invoke()
        }, null, ConfirmDialogDismissListener
    )
}

fun AppCompatActivity.showNbsDeviceInformTip(tip: String) {
    // One button labelled with the known text sits at index 2, and any selection just dismisses
    // the dialog.
    val dialog = TipsDialog.newInstance(tip, "", false, true)
        .setButtonText(2, getString(R.string.common_known))
        .setSelectListener(object : TipsDialog.SelectListener {
            override fun onSelect(which: Int, dialog: TipsDialog) {
                dialog.dismiss()
            }
        })
    dialog.show(supportFragmentManager, simpleTag)
}

fun saveHistories(list: java.util.ArrayList<NBSHistory>): Int {
    return appContext.saveHistoryToDB(list)
}

fun updateHistoryName(historyId: Long, name: String, updateTime: Long): Int {
    return appContext.updateHistoryNameToDB(historyId, name, updateTime)
}

/**
 * 应用于指定区域和全部子区域
 * 后序遍历
 */
fun forEachRegionPostOrder(root: VMSRegion, callBack: (VMSRegion) -> Unit) {
    // Children are visited before their parent, so callBack sees every descendant first; a null
    // child list makes root the only visit.
    root.childRegions?.forEach {
        forEachRegionPostOrder(it, callBack)
    }
    callBack(root)
}


fun applyToRegionById(regionId: String, callBack: (VMSRegion) -> Boolean) {
    val region = findRegionById(regionId)
    // An unknown or empty regionId finds nothing, and callBack is then never called.
    region?.let { forEachRegionUntilTrue(it, callBack) }
}


// 回调返回true时不再遍历该区域的子区域
fun forEachRegionUntilTrue(root: VMSRegion, callBack: (VMSRegion) -> Boolean) {
    // A true result skips only this region's subtree; siblings and the rest of the tree are still
    // visited.
    if (callBack(root)) return
    if (!root.childRegions.isNullOrEmpty()) {
        root.childRegions.forEach { forEachRegionUntilTrue(it, callBack) }
    }
}

/**
 *  提前用projectId定位区域树，再遍历指定区域。
 */
fun findRegionById(regionId: String): VMSRegion? {
    if (regionId == "") return null
    // Searches only the trees of the currently selected project.
    val rootRegions = getRootRegions(ProjectSelection.projectId)
    var matched: VMSRegion? = null
    for (root in rootRegions) {
        // Matching returns true so the matched subtree is skipped, but the rest of this root is
        // still walked; a repeated id later in the same root overwrites matched.
        forEachRegionUntilTrue(root) {
            if (it.id == regionId) {
                matched = it
                true
            } else {
                false
            }
        }
        if (matched != null) {
            return matched
        }
    }
    return null
}

/**
 * A null list from the device context becomes an empty list, so callers simply find nothing.
 */
fun getRootRegions(projectId: String): ArrayList<VMSRegion> {
    return appContext.devContext.getRootRegionListForDeviceAdd(projectId) ?: ArrayList()
}

fun getRegionOriginName(regionId: String): String {
    val region = findRegionById(regionId)
    return region?.originName ?: ""
}


fun canMoveRegion(destinationRegion: String, originRegion: String, projectId: String): Boolean {
    // Origin id "0" or an empty origin can never be moved.
    if ("0" == originRegion || originRegion.isEmpty()) return false
    val rootRegions = getRootRegions(projectId)
    val tarRegion = findRegionInTree(rootRegions, destinationRegion)
    val selectedRegion = findRegionInTree(rootRegions, originRegion)
    return if (tarRegion != null && selectedRegion != null) {
        // Paths are split on commas and compared by part count; diffLevel is the origin's count
        // minus the destination's.
        val oldPathArr: Array<String?> = tarRegion.path.split(",").toTypedArray()
        val newPathArr: Array<String?> = selectedRegion.path.split(",").toTypedArray()
        val diffLevel = newPathArr.size - oldPathArr.size
        (destinationRegion != originRegion && (diffLevel >= 0 || (!oldPathArr.contains(originRegion))))
    } else {
        false
    }
}


/**
 * Checks every region at the current level before descending depth-first into children, returning
 * the first match found.
 */
private fun findRegionInTree(regions: List<VMSRegion>, selectedRegionId: String): VMSRegion? {
    var targetRegion: VMSRegion?
    targetRegion = regions.find {
        it.id == selectedRegionId
    }
    if (targetRegion != null) return targetRegion
    regions.forEach {
        if (it.hasChildren) {
            targetRegion = findRegionInTree(it.childRegions, selectedRegionId)
            if (targetRegion != null) return targetRegion
        }
    }
    return null
}


fun setUnreadBadge(tv: TextView, unreadCount: Long) {
    // Zero or negative counts only hide the view; text and background keep their previous values.
    if (unreadCount <= 0L) {
        tv.visibility = View.INVISIBLE
    } else {
        // 7 gets the circle, 42 the medium rectangle, and 150 the capped max text with the large
        // rectangle.
        if (unreadCount <= 99) {
            tv.text = unreadCount.toString()
            if (unreadCount < 10) {
                tv.setBackgroundResource(R.drawable.message_unread_count_red_circle_background)
            } else {
                tv.setBackgroundResource(R.drawable.message_unread_count_red_rect_medium)
            }
        } else {
            tv.text = tv.context.getString(R.string.message_unread_count_max)
            tv.setBackgroundResource(R.drawable.message_unread_count_red_rect_large)
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        tv.visibility = View.VISIBLE
    }
}


fun formatPercent(value: Int): String {
    return "$value%"
}


fun isZeroValue(value: Int): Boolean {
    return value == 0
}

fun isAudioSwitchOn(value: Int): Boolean {
    return NetSpeakerAudioSwitch.ON.value == value
}


fun PagerDevice.isPagerOnline(): Boolean {
    return PagerDeviceState.OFFLINE.value != deviceStatus
}

fun NetworkSpeakerDevice.isSpeakerOnline(): Boolean {
    return NetSpeakerDeviceState.OFFLINE.value != deviceStatus
}


fun NetworkSpeakerDevice.isSpeakerOffline(): Boolean {
    return NetSpeakerDeviceState.OFFLINE.value == deviceStatus
}


fun String.isSuccessCode(): Boolean {
    return "0" == this
}

fun clearSelection(list: List<NBSDevice>) {
    list.forEach { it.isSelected = false }
}

/**
 * Lets callers replace or clear the rename-dialog reference; passing null releases the
 * showEditNameDialog guard.
 */
fun setEditNameDialog(dialog: AlertDialog?) {
    editNameDialog = dialog
}

/**
 * Same as setEditNameDialog, for the delete-confirm guard.
 */
fun setConfirmDialog(dialog: AlertDialog?) {
    confirmDialog = dialog
}

private object NbsHistoryComparator : Comparator<NBSHistory> {
    override fun compare(o1: NBSHistory, o2: NBSHistory): Int {
        // Orders by updateTime descending; equal times compare as 0, so sortedWith keeps their
        // loaded order.
        return if (o1.updateTime > o2.updateTime) -1 else if (o1.updateTime < o2.updateTime) 1 else 0
    }
}

// 非寻呼器类型均按网络音箱状态处理
fun getDeviceStatusDrawableRes(type: String, status: Int): Int {
    // Any status other than online or offline, including unknown values, maps to the red dot.
    return when (type) {
        "pager" -> when (status) {
            PagerDeviceState.ONLINE.value -> R.drawable.dot_green_12
            PagerDeviceState.OFFLINE.value -> R.drawable.dot_grey_12
            else -> R.drawable.dot_red_12
        }
        else -> {
            when (status) {
                NetSpeakerDeviceState.ONLINE.value -> R.drawable.dot_green_12
                NetSpeakerDeviceState.OFFLINE.value -> R.drawable.dot_grey_12
                else -> R.drawable.dot_red_12
            }
        }
    }
}

// 非寻呼器类型均按网络音箱状态处理
fun getDeviceStatusStringRes(type: String, status: Int): Int {
    // Any status other than online or offline maps to the busy text, mirroring the drawable
    // mapping above.
    return when (type) {
        "pager" -> {
            when (status) {
                PagerDeviceState.ONLINE.value -> R.string.nbs_device_online
                PagerDeviceState.OFFLINE.value -> R.string.nbs_device_offline
                else -> R.string.nbs_device_busy
            }
        }
        else -> {
            when (status) {
                NetSpeakerDeviceState.ONLINE.value -> R.string.nbs_device_online
                NetSpeakerDeviceState.OFFLINE.value -> R.string.nbs_device_offline
                else -> R.string.nbs_device_busy
            }
        }
    }
}
