/*
 * Shows a project's message subscription types as switch rows, grouped into IPC and NVR sections,
 * and lets the user change them in one batch. On creation, the activity reads the project id from
 * the intent, asks ProjectSubscriptionViewModel to load, and then observes three LiveData streams:
 * load result, batch-submit result, and the select-all flag. Each row's switch edits its
 * SubscriptionType directly. The master switch and the save button only ask the view model to act,
 * and they redraw when an observer fires. A successful save returns RESULT_OK to the fragment that
 * called start.
 */
package com.jaltatia.vms.ui.message

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaltatia.foundation.ViewUtils
import com.jaltatia.foundation.dialog.TipsDialog
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.ProjectSubscriptionInfo
import com.jaltatia.vms.bean.SubscriptionType
import com.jaltatia.vms.common.AnimationSwitch
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.message.alert.ProjectSubscriptionViewModel

class MessageSubscriptionBatchManagerActivity : BaseActivity() {

    /**
     * The caller must be a fragment, because the result goes back to it through
     * startActivityForResult under request code 526.
     */
    companion object Launcher {
        private val TAG = MessageSubscriptionBatchManagerActivity::class.java.simpleName

        fun start(projectID: String, fragment: Fragment) {
            val intent = Intent(fragment.activity, MessageSubscriptionBatchManagerActivity::class.java)
            // The extra key must match the key read in getOrCreateLoadingDialog, or the view model
            // gets the empty fallback.
            intent.putExtra("msg_selected_project_id", projectID)
            fragment.startActivityForResult(intent, 526)
        }
    }

    /**
     * Assigned in onCreate before any other use; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ProjectSubscriptionViewModel

    private fun getOrCreateLoadingDialog() {
        // A missing extra falls back to "" rather than null, so the view model always receives a
        // non-null id.
        viewModel.setProjectId(intent.getStringExtra("msg_selected_project_id") ?: "")
        showLoading2("")
        // The observers are attached after this call. LiveData still delivers an already-set value
        // to them once the activity is started, so a fast load is not lost.
        viewModel.loadSubscriptionInfo()
    }

    private fun setClickListeners() {
        ViewUtils.setOnClickListeners(
            this,
            findViewById<ImageView>(app.device.common.ViewIds.message_subscribe_back_iv),
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_save_tv),
            findViewById<AnimationSwitch>(app.device.common.ViewIds.message_subscribe_batch_all_switch),
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_retry_tv)
        )
    }

    private fun observeViewModel() {
        // The value is a status code where 0 means success; any other code is turned into a
        // message by getErrorMessage.
        viewModel.getProjectLoadResultLive().observe(this, Observer {
            dismissLoading3()
            if (it != 0) {
                setLoadingState(false)
                showTipsToast(appContext.getErrorMessage(it))
            } else {
                setLoadingState(true)
                // The sections and the master switch are shown only when at least one type is
                // subscribed.
                val isVisible = !viewModel.isNoneSubscribed()
                setSubscribeSectionsVisible(isVisible)
                if (isVisible) {
                    // 设置IPC订阅项
                    bindIpcSubscriptions(viewModel.getSubscriptionInfo())
                    // 设置NVR订阅项
                    bindNvrSubscriptions(viewModel.getSubscriptionInfo())
                }
            }
        })

        // Only a 0 code closes the screen; on failure, the user stays on the page with their edits
        // intact so they can retry saving.
        viewModel.getBatchSubmitResultLive().observe(this, Observer {
            dismissLoading3()
            if (it != 0) {
                showTipsToast(appContext.getErrorMessage(it))
            } else {
                showTipsToast(getString(R.string.message_batch_save_success))
                setResult(RESULT_OK)
                finish()
            }
        })

        // Fires with a boolean, and unlike the load observer it does not touch the retry or
        // content state.
        viewModel.getAllSubscribed().observe(this, Observer {
            dismissLoading3()
            setSubscribeSectionsVisible(it)
            if (it) {
                // 设置IPC订阅项
                bindIpcSubscriptions(viewModel.getSubscriptionInfo())
                // 设置NVR订阅项
                bindNvrSubscriptions(viewModel.getSubscriptionInfo())
            }
        })
    }

    private fun setSubscribeSectionsVisible(isVisible: Boolean) {
        val animSwitch = findViewById<AnimationSwitch>(app.device.common.ViewIds.message_subscribe_batch_all_switch)
        // The switch animates only when its state differs from the target, so calling this
        // repeatedly with the same value does not replay the animation.
        if (animSwitch.isOff && isVisible) {
            animSwitch.animateToState(true)
        } else if (animSwitch.isOn && !isVisible) {
            animSwitch.animateToState(false)
        }

        // ipc订阅内容隐藏/展示
        findViewById<TextView>(app.device.common.ViewIds.message_subscribe_ipc_title_tv).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        // Sections hidden here may be hidden again by bindIpcSubscriptions or bindNvrSubscriptions
        // when their type list is empty.
        findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_ipc_container).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        // nvr订阅内容隐藏/展示
        findViewById<TextView>(app.device.common.ViewIds.message_subscribe_nvr_title_tv).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_nvr_container).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * 设置页面加载状态
     */
    private fun setLoadingState(isLoaded: Boolean) {
        // 页面加载状态
        findViewById<TextView>(app.device.common.ViewIds.message_subscribe_retry_tv).visibility =
            if (isLoaded) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_content_container).visibility =
            if (isLoaded) View.VISIBLE else View.GONE
        // 保存控件状态
        val saveTv = findViewById<TextView>(app.device.common.ViewIds.message_subscribe_save_tv)
        // Saving is blocked until a load succeeds; the 0.5 alpha marks the button as disabled.
        saveTv.isEnabled = isLoaded
        saveTv.alpha = if (isLoaded) 1f else 0.5f
    }

    /**
     * Leaving is routed through finish rather than super.onBackPressed, so the back arrow in
     * onClick and the system back take the same path.
     */
    override fun onBackPressed() {
        if (viewModel.hasChangedSubscription()) {
            // Button 1 only closes the dialog. Button 2, shown in red, discards the edits by
            // finishing without a result.
            TipsDialog.newInstance(getString(R.string.message_subscribe_cancel_batch_tips), null, false, false).apply {
                setButtonText(1, this@MessageSubscriptionBatchManagerActivity.getString(R.string.common_cancel))
                setButton(2, this@MessageSubscriptionBatchManagerActivity.getString(R.string.common_quit), R.color.red)
                setSelectListener(object : TipsDialog.SelectListener {
                    override fun onSelect(which: Int, dialog: TipsDialog) {
                        dialog.dismiss()
                        if (which == 2)
                            finish()
                    }
                })

            }.show(supportFragmentManager, TAG)
        } else {
            finish()
        }
    }

    /**
     * Views are matched by comparing the clicked view with fresh findViewById lookups, so every
     * view registered in setClickListeners needs a branch here.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(app.device.common.ViewIds.message_subscribe_back_iv) -> {
                onBackPressed()
            }
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_save_tv) -> {
                showLoading2(getString(R.string.message_subscribe_saving_tips))
                viewModel.submitSubscriptionBatch()
            }
            findViewById<AnimationSwitch>(app.device.common.ViewIds.message_subscribe_batch_all_switch) -> {
                // The switch is not flipped here. The request is the opposite of its current
                // state; for example, isOn true asks to deselect all. Only
                // setSubscribeSectionsVisible animates it, which the select-all observer calls.
                val isSelectAll = findViewById<AnimationSwitch>(app.device.common.ViewIds.message_subscribe_batch_all_switch).isOn
                viewModel.selectAllSubscriptions(!isSelectAll)
            }
            // The content container is shown again before the reload, and a failed load hides it
            // once more through setLoadingState(false).
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_retry_tv) -> {
                findViewById<TextView>(app.device.common.ViewIds.message_subscribe_retry_tv).visibility = View.GONE
                findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_content_container).visibility = View.VISIBLE
                showLoading2("")
                viewModel.loadSubscriptionInfo()
            }
        }
    }

    /**
     * 设置IPC订阅项视图及状态
     */
    private fun bindIpcSubscriptions(subscriptionInfo: ProjectSubscriptionInfo?) {
        // A null info or an empty list hides this section even when setSubscribeSectionsVisible
        // has just shown it.
        if (subscriptionInfo == null || subscriptionInfo.ipcSubscribeTypes.isEmpty()) {
            findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_ipc_container).visibility = View.GONE
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_ipc_title_tv).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_ipc_container).visibility = View.VISIBLE
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_ipc_title_tv).visibility = View.VISIBLE
            addSubscriptionItems(findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_ipc_container), subscriptionInfo.ipcSubscribeTypes)
        }
    }

    /**
     * 设置NVR订阅项视图及状态
     */
    private fun bindNvrSubscriptions(subscriptionInfo: ProjectSubscriptionInfo?) {
        if (subscriptionInfo == null || subscriptionInfo.nvrSubscribeTypes.isEmpty()) {
            findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_nvr_container).visibility = View.GONE
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_nvr_title_tv).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_nvr_container).visibility = View.VISIBLE
            findViewById<TextView>(app.device.common.ViewIds.message_subscribe_nvr_title_tv).visibility = View.VISIBLE
            addSubscriptionItems(findViewById<LinearLayout>(app.device.common.ViewIds.message_subscribe_nvr_container), subscriptionInfo.nvrSubscribeTypes)
        }
    }

    /**
     * 填充订阅项
     */
    private fun addSubscriptionItems(group: ViewGroup, subscriptionTypes: ArrayList<SubscriptionType>) {
        // Clearing first keeps rows from being duplicated when binding runs again after a reload
        // or a select-all.
        group.removeAllViews()
        // Runs before the rows are added and inserts at index 0, so the divider sits above the
        // first row.
        addDivider(group)
        // 填充订阅项
        val typeSize = subscriptionTypes.size
        // isLast is true only for the final index; for example, with 3 types, index 2 gives 2 + 1
        // == 3.
        subscriptionTypes.forEachIndexed { index: Int, subscriptionType: SubscriptionType ->
            addSubscriptionItem(group, subscriptionType, (index + 1 == typeSize))
        }
    }

    private fun addSubscriptionItem(group: ViewGroup, type: SubscriptionType, isLast: Boolean) {
        val inflater = LayoutInflater.from(group.context)
        // attachToRoot is false so the row gets layout params from the group without being
        // attached yet; addView at the end attaches it.
        val item = inflater.inflate(
            R.layout.listitem_message_subscription_setting_view,
            group,
            false
        )
        item.findViewById<AppCompatImageView>(app.device.common.ViewIds.message_subscription_setting_icon_iv)
            .setImageResource(type.typeResId)
        item.findViewById<TextView>(app.device.common.ViewIds.message_subscription_setting_content_tv).text = type.typeName
        // 订阅开关状态
        val animSwitch = item.findViewById<AnimationSwitch>(app.device.common.ViewIds.message_subscription_setting_switch)
        // The initial state comes from the model, so a rebind shows the stored choice rather than
        // the last animation.
        animSwitch.animateToState(type.isSubscribe)

        // After each tap, the master switch and section visibility are recomputed from
        // isNoneSubscribed; turning off the last subscribed type passes false, which also hides
        // both sections.
        animSwitch.setOnClickListener {
            type.setIsSubscribe(!type.isSubscribe)
            // The flag is flipped instead of set, so two taps on the same row leave isChanged back
            // at false.
            type.isChanged = !type.isChanged
            animSwitch.animateToState(type.isSubscribe)

            // 设置全选状态
            setSubscribeSectionsVisible(!viewModel.isNoneSubscribed())
        }
        val divider = item.findViewById<View>(app.device.common.ViewIds.message_subscription_setting_divider)
        // The value 0 is ConstraintLayout's PARENT_ID, so the last row's divider starts at the
        // parent edge while the others start under the text. The params must be assigned back for
        // the change to apply.
        val listItemLayoutParams = divider.layoutParams as ConstraintLayout.LayoutParams
        // 最后一项约束到父布局(0)，其余约束到内容文本
        listItemLayoutParams.leftToLeft =
            if (isLast) 0 else item.findViewById<TextView>(app.device.common.ViewIds.message_subscription_setting_content_tv).id
        divider.layoutParams = listItemLayoutParams
        group.addView(item)
    }

    private fun addDivider(group: ViewGroup) {
        val divider = View(group.context)
        divider.setBackgroundColor(ContextCompat.getColor(divider.context, R.color.light_gray_6))
        // The divider is full width, and its height comes from a dimension resource converted to
        // whole pixels.
        divider.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                divider.resources.getDimensionPixelOffset(R.dimen.common_dp_divider_height)
            )
        group.addView(divider, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setClickListeners and the observers look up views by id.
        setContentView(R.layout.activity_message_subscription_batch_manager)

        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(ProjectSubscriptionViewModel::class.java)
        // 获取订阅信息
        getOrCreateLoadingDialog()
        // ViewModel相关逻辑，监听数据变化
        observeViewModel()
        // Registered last; clicks before this point have no listener, and the load is already
        // running by then.
        setClickListeners()
    }
}
