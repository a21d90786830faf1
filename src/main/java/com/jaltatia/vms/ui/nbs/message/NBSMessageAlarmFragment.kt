package com.jaltatia.vms.ui.nbs.message

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.helper.openAlarmMessages
import app.device.helper.ProjectSelection
import com.jaltatia.foundation.Logger
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.BaseDeviceMessageInfoBean
import com.jaltatia.vms.bean.DeviceMessageInfoBean
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.common.AnchoredPopupWindow
import com.jaltatia.vms.ui.main.MainActivityBase
import com.jaltatia.vms.ui.main.MainActivityFragment
import com.jaltatia.vms.ui.message.MessageListModeAdapter
import com.jaltatia.vms.ui.message.MessageViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * NBS message tab: one row per network speaker or pager of the selected project that has alarm
 * messages, with its latest message and unread count. A row opens that device's messages; a long
 * press offers marking them read or deleting them. Pull to refresh asks the message store for new
 * messages. It uses the message tab layout of the VMS side.
 */
class NBSMessageAlarmFragment : MainActivityFragment(), MessageViewHolder.MessageItemListener {

    private var rootView: View? = null
    private lateinit var messageAdapter: MessageListModeAdapter
    private val messages = ArrayList<DeviceMessageInfoBean>()

    private var touchX = 0f
    private var touchY = 0f
    private var menuShowing = false
    private var markReadRequestId = -1
    private var deleteRequestId = -1

    /**
     * Results of the mark-read and delete requests; a success reloads the list, a failure shows
     * the error text for param1.
     */
    private val appEventHandler = object : VMSAppEvent.AppEventHandler {
        override fun onEventMainThread(event: VMSAppEvent.AppEvent) {
            if (event.id != markReadRequestId && event.id != deleteRequestId) {
                return
            }
            dismissLoading()
            if (event.param0 == 0) {
                updateMessagesForProject()
            } else {
                showToast(mVMSAppContext.getErrorMessage(event.param1))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageAdapter = MessageListModeAdapter(activity, messages, this)
        mVMSAppContext.registerEventListener(appEventHandler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_alarm_message, container, false)
        rootView = view
        initView(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        mVMSAppContext.unregisterEventListener(appEventHandler)
    }

    override fun onLoginStatusChanged() {
    }

    override fun onMyResume() {
        super.onMyResume()
        updateTitleBar()
        updateMessagesForProject()
    }

    override fun updateTitleBar() {
        (activity as? BaseActivity)?.titleBar?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.message_list_center_title_textview_id)?.setText(R.string.message_fragment_title)
        rootView?.findViewById<TextView>(R.id.msg_root_tv)?.text = ProjectSelection.projectName
    }

    private fun initView(view: View) {
        adjustRootViewPosition(view)
        // This tab has no batch edit, subscription or project switch of its own.
        view.findViewById<View>(R.id.message_list_title_left_textview_btn_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.message_list_title_right_textview_btn_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.message_edit_tv)?.visibility = View.GONE
        view.findViewById<View>(R.id.msg_subscribe_tv)?.visibility = View.GONE
        view.findViewById<View>(R.id.network_error_hint_linearlayout_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.message_list_retry_hint_iv_id)?.setOnClickListener {
            updateMessagesForProject()
        }

        view.findViewById<RecyclerView>(R.id.message_list_recycler_view_id)?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = messageAdapter
        }

        (view.findViewById<View>(R.id.message_device_list_refresh_layout_id) as? RefreshLayout)?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            setOnRefreshListener { layout ->
                mVMSAppContext.alertMessageContext.pullDownToRefreshAllMessages()
                // The store gives no completion event for a pull, so the indicator ends after a
                // fixed delay; new messages arrive through onMessagesLoaded of the host.
                layout.finishRefresh(2500)
            }
        }
    }

    /**
     * Shows or hides the bar telling that the network is not available.
     */
    fun setNetErrorViewVisibility(visibility: Int) {
        rootView?.findViewById<View>(R.id.network_error_hint_linearlayout_id)?.visibility = visibility
    }

    /**
     * Reloads the rows of the selected project from the message store. Nothing is reloaded while
     * the long-press menu is open; it reloads when the menu closes.
     */
    fun updateMessagesForProject() {
        val view = rootView ?: return
        if (menuShowing) {
            return
        }
        val projectId = ProjectSelection.projectId
        if (projectId.isEmpty()) {
            showStatus(view, STATUS_NO_PROJECT)
            return
        }
        val all = mVMSAppContext.alertMessageContext.getListOfDeviceMessageInfoForProject(projectId)
        messages.clear()
        all?.filterTo(messages) { isNbsDeviceMessage(it) }
        messageAdapter.setData(messages)
        showStatus(view, if (messages.isEmpty()) STATUS_NO_MESSAGE else STATUS_MESSAGES)
        (activity as? MainActivityBase)?.updateUnreadCount()
        Logger.debug(TAG, "updateMessagesForProject(): $projectId, ${messages.size} devices")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4004: the device message list opened from a row; its messages may have been read or
        // deleted there.
        if (requestCode == 4004) {
            updateMessagesForProject()
        }
    }

    override fun onMessageItemClicked(itemView: View, position: Int, data: BaseDeviceMessageInfoBean) {
        val latest = data.lastestMessage
        openAlarmMessages(this, ProjectSelection.projectId, latest.deviceName ?: "",
            data.deviceID, latest.msgSourceType)
    }

    override fun onMessageItemTouched(x0: Float, y0: Float) {
        touchX = x0
        touchY = y0
    }

    /**
     * Opens the operation menu at the last touch point: mark all messages of the device read
     * (offered while some are unread), or delete them.
     */
    override fun onItemLongClicked(itemView: View, position: Int, data: BaseDeviceMessageInfoBean) {
        val host = activity ?: return
        val content = LayoutInflater.from(host).inflate(R.layout.message_list_item_operations_menu, null)
        content.findViewById<TextView>(R.id.message_dialog_mark_item_textview_id)?.setText(R.string.message_marked_as_read)
        val markView = content.findViewById<View>(R.id.message_dialog_mark_item_linearlayout_id) ?: return
        val deleteView = content.findViewById<View>(R.id.message_dialog_delete_item_linearlayout_id) ?: return
        markView.isEnabled = data.unreadMsgCount > 0
        val popup = AnchoredPopupWindow(host, content, itemView, touchX.toInt(), touchY.toInt())
        menuShowing = true
        val projectId = ProjectSelection.projectId
        val deviceIds = arrayListOf(data.deviceID)
        markView.setOnClickListener {
            popup.dismiss()
            showLoading("")
            markReadRequestId = mVMSAppContext.alertMessageContext.reqSetMessageReadForDevices(projectId, deviceIds)
            if (markReadRequestId < 0) {
                dismissLoading()
            }
        }
        deleteView.setOnClickListener {
            popup.dismiss()
            showLoading("")
            deleteRequestId = mVMSAppContext.alertMessageContext.requireDeleteMessagesForDevices(projectId, deviceIds)
            if (deleteRequestId < 0) {
                dismissLoading()
            }
        }
        popup.setOnDismissListener {
            menuShowing = false
            updateMessagesForProject()
        }
    }

    /**
     * One state at a time: the message rows, the no-message hint, or the no-project hint.
     */
    private fun showStatus(view: View, status: Int) {
        val showList = status == STATUS_MESSAGES
        view.findViewById<View>(R.id.message_list_recycler_view_id)?.visibility = if (showList) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.message_list_on_get_messages_linearlayout_id)?.visibility = if (showList) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.message_list_loading_round_progress_bar_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.separate_view_linearlayout_id)?.visibility = View.GONE
        // the no-message hint sits in this container
        view.findViewById<View>(R.id.hint_view_linearlayout_id)?.visibility =
            if (status == STATUS_NO_MESSAGE) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.message_list_retry_hint_iv_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.message_list_retry_hint_tv_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.no_device_subscried_messages_iv_id)?.visibility = View.GONE
        view.findViewById<View>(R.id.no_device_subscried_messages_tv_id)?.visibility = View.GONE
        val noMessage = if (status == STATUS_NO_MESSAGE) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.no_messages_now_iv_id)?.visibility = noMessage
        view.findViewById<View>(R.id.no_messages_now_tv_id)?.visibility = noMessage
        view.findViewById<View>(R.id.no_select_project_messages_layout)?.visibility =
            if (status == STATUS_NO_PROJECT) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "NBSMessageAlarmFragment"

        /** Trigger source types of the NBS devices, as the message store reports them. */
        private const val SOURCE_NETWORK_SPEAKER = "networkSpeaker"
        private const val SOURCE_PAGER = "Pager"

        private const val STATUS_MESSAGES = 0
        private const val STATUS_NO_MESSAGE = 1
        private const val STATUS_NO_PROJECT = 2

        /** Whether the row is a speaker's or a pager's: the rows this tab lists. */
        fun isNbsDeviceMessage(info: DeviceMessageInfoBean): Boolean {
            val type = info.lastestMessage?.deviceType
            return type == SOURCE_NETWORK_SPEAKER || type == SOURCE_PAGER
        }

        /**
         * Built by NBSMainProducer by reflection, so it must stay a static newInstance().
         */
        @JvmStatic
        fun newInstance(): NBSMessageAlarmFragment {
            return NBSMessageAlarmFragment()
        }
    }
}
