/*
 * Shows a list of service messages that a ViewModel shared with the host activity holds, and lets
 * the user refresh, open cost details or delete entries. onCreateView builds the ViewModel and
 * adapter, wires the list and pull-to-refresh, and starts observing. The adapter does not take a
 * copy of the list: it reads counts and items straight from the ViewModel each time, and the
 * observer only tells it to redraw. When unread messages are followed by read ones, the adapter
 * inserts a "history" header row after the unread ones. Row taps and long presses start ViewModel
 * requests and react to the events those requests return.
 */
package com.jaltatia.vms.ui.message

import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.ServiceMessage
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.common.AdapterExtraViewProvider
import com.jaltatia.vms.common.BaseFragment
import com.jaltatia.vms.common.BaseRecyclerAdapter
import com.jaltatia.vms.ui.common.AnchoredPopupWindow
import com.jaltatia.vms.ui.message.alert.ServiceMessageViewModel

class MessageServiceFragment : BaseFragment(), View.OnClickListener , OnRefreshListener{
    companion object {

        fun newInstance(): MessageServiceFragment {
            return MessageServiceFragment()
        }
    }

    /**
     * Must run before initView and initObserver, since both use the lateinit adapter and the
     * ViewModel. The ViewModel is scoped to the activity, so other fragments in the same activity
     * share it. With no activity attached it stays null, and every later viewModel?. call does
     * nothing.
     */
    private fun initData() {
        viewModel = activity?.run {
            ViewModelProvider(this)[ServiceMessageViewModel::class.java]
        }

        mServiceMessageAdapter = ServiceMessageAdapter()

    }

    lateinit var mServiceMessageAdapter:ServiceMessageAdapter
    private var viewModel:ServiceMessageViewModel? = null
    private fun initObserver(){
        // The emitted list is ignored, because the adapter reads data through the ViewModel.
        // Observing on viewLifecycleOwner stops updates once the view is destroyed.
        viewModel?.getServiceMessages()?.observe(viewLifecycleOwner, object : Observer<ArrayList<ServiceMessage>>{
            override fun onChanged(list: ArrayList<ServiceMessage>?) {

                mServiceMessageAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun initView(view: View) {
        view.findViewById<RecyclerView>(ViewIds.message_service_rv)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(view.context)

            // The extra view fills the whole list area and comes from the empty-state layout.
            // Nothing needs binding, so onBindExtraViewHolder is left empty.
            mServiceMessageAdapter.setExtraViewProvider(object : AdapterExtraViewProvider{
                override fun onCreateExtraViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
                    val view = LayoutInflater.from(activity).inflate(R.layout.layout_service_message_empty,group,false)
                    view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    return AdapterExtraViewProvider.EmptyStateViewHolder(view)
                }

                override fun onBindExtraViewHolder(holder: RecyclerView.ViewHolder) {

                }

            }
            )
            rv.adapter = mServiceMessageAdapter
        }
        view.findViewById<SmartRefreshLayout>(ViewIds.message_service_refresh_layout)?.let { refreshLayout ->
            refreshLayout.setOnRefreshListener(this)
        }
    }

    /**
     * Holds the last long-press menu, so that its delete action can dismiss it.
     */
    private var popupMenu: AnchoredPopupWindow? = null

    /**
     * Called when the page becomes visible, so it marks the unread messages as read.
     */
    private fun loadOnVisible(){
        viewModel?.markUnreadAsRead()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_message_service, container, false)

        initData()

        initView(view)

        initObserver()

        // Asks the ViewModel to reload, and the observer set up just before redraws the list when
        // the data arrives.
        updateMessageList()
        return view
    }

    /**
     * This can be called before onCreateView has set the ViewModel. In that case loadOnVisible
     * does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if(isVisibleToUser){
            loadOnVisible()
        }


    }

    fun updateMessageList(){
        viewModel?.refreshServiceMessages()

    }

    inner class ServiceMessageAdapter: BaseRecyclerAdapter<ServiceMessageAdapter.MessageViewHolder>() {
        val itemType = 0
        private val headerType = 1

        /**
         * Adapter position of the history header, or -1 when there is none. Each
         * getContentItemCount call recomputes it, and the view-type and bind methods depend on
         * that last value.
         */
        private var headerPosition:Int = -1

        // When read messages follow the unread ones, a "history" header row is inserted at the unread count.
        override fun getContentItemCount(): Int {
            // Example: 5 messages with 2 unread puts the header at position 2 and returns 6. With
            // 5 of 5 unread, or 0 unread, no header is added and the method returns 5.
            val count = viewModel?.getServiceMessageCount() ?: 0
            if(count == 0){
                headerPosition = -1
                return count
            }
            val unreadCount = viewModel!!.getUnreadCount()
            if(unreadCount > 0){
                if(count - unreadCount > 0){
                    headerPosition = unreadCount
                    return count + 1
                }

            }
            headerPosition = -1

            return count
        }

        override fun getContentItemViewType(i: Int): Int {
            // The single position equal to headerPosition is the header. Since headerPosition is
            // -1 when there is no header, every row is an item then.
            return if(i == headerPosition) headerType else itemType
        }

        /**
         * Raw screen coordinates of the last touch on any row, shared by all rows. The long-press
         * menu is placed with them.
         */
        private var touchX = 0f
        private var touchY = 0f

        override fun onBindContentViewHolder(holder: MessageViewHolder?, i: Int){
            if(getContentItemViewType(i) == itemType){
                // Rows after the header are shifted by one. For example, with the header at 2, row
                // 3 shows message 2 and row 1 shows message 1.
                val data = if(headerPosition > 0 && i > headerPosition){
                    viewModel?.getServiceMessage(i - 1)
                }else{
                    viewModel?.getServiceMessage(i)
                }
                if(data == null){
                    return
                }
                holder?.apply {
                    mTitleTv.text = data.msgName
                    mContentTv.text = data.msgContent

                    mTimeTv.text = AlarmMessageUtils.formatApproximateTime(activity, data.msgTime)

                    // The detail area is shown only for messages that can open a cost detail.
                    mDetailLayout.visibility = if(isClickable(data)) View.VISIBLE else View.GONE

                    // Any other message type keeps whatever icon the recycled view already had.
                    when(data.msgType){
                        "costMsg" -> mIcon.setImageResource(R.drawable.announcement)
                        "serviceMsg" -> mIcon.setImageResource(R.drawable.service_cloud)
                    }

                    itemView.setOnTouchListener(object : View.OnTouchListener{
                        override fun onTouch(v: View?, event: MotionEvent): Boolean {
                            touchX = event.rawX
                            touchY = event.rawY
                            // Returning false lets the click and long-click handlers still receive
                            // the gesture.
                            return false
                        }
                    })

                    if(isClickable(data)){
                        itemView.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                showLoading("")
                                // Shows loading until the request's event arrives. On success it
                                // opens the detail screen for this costId, and otherwise it shows
                                // the error text. The observer is tied to the fragment's
                                // lifecycle.
                                viewModel?.requestCostDetail(data.costId)?.observe(this@MessageServiceFragment, object : Observer<VMSAppEvent>{
                                    override fun onChanged(it: VMSAppEvent) {
                                        dismissLoading()
                                        if(it.isSuccess){
                                            activity?.let {
                                                MessageServiceDetailActivity.start(it, data.costId)
                                            }

                                        }else {
                                            showToast(it.errorMsg)
                                        }
                                    }
                                })

                            }
                        })
                    }else{
                        // Recycled views would otherwise keep a click listener set for an earlier,
                        // clickable message.
                        itemView.setOnClickListener(null)
                    }
                    itemView.setOnLongClickListener(object : View.OnLongClickListener{
                        override fun onLongClick(v: View): Boolean {
                            val menu = LayoutInflater.from(activity).inflate(R.layout.message_list_item_operations_menu,  null)
                            // Only the delete action is offered here, so the mark entry is hidden.
                            menu.findViewById<View>(R.id.message_dialog_mark_item_linearlayout_id).visibility = View.GONE
                            val deleteView = menu.findViewById<View>(R.id.message_dialog_delete_item_textview_id) as TextView
                            deleteView.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    popupMenu?.dismiss()
                                    showLoading("")
                                    // Hides the menu first and then shows loading while the delete
                                    // runs. The result only shows a toast, and the list is not
                                    // changed here.
                                    viewModel?.deleteServiceMessage(data.msgId)?.observe(this@MessageServiceFragment, object : Observer<VMSAppEvent>{
                                        override fun onChanged(it: VMSAppEvent) {
                                            dismissLoading()
                                            if(it.isSuccess){
                                                showToast(getString(R.string.message_delete_success))
                                            }else {
                                                showToast(it.errorMsg)
                                            }
                                        }
                                    })
                                }
                            })

                            // The row stays highlighted while the menu is open. The dismiss
                            // listener clears the highlight.
                            itemView.isSelected = true
                            popupMenu = AnchoredPopupWindow(activity, menu, v, touchX.toInt(), touchY.toInt())
                            popupMenu?.setOnDismissListener(object : PopupWindow.OnDismissListener{
                                override fun onDismiss() {
                                    itemView.isSelected = false
                                }
                            })
                            // Returning true consumes the long press, so the row's click action
                            // does not also fire.
                            return true
                        }
                    })
                }
            }
        }

        /**
         * Only messages of type "serviceMsg" with subType 1 can open a cost detail.
         */
        private fun isClickable(msg: ServiceMessage): Boolean{
            return msg.msgType == "serviceMsg" && msg.subType == 1
        }

        override fun onCreateContentViewHolder(group: ViewGroup, i: Int): MessageViewHolder{
            return if (i == itemType) {
                val view = LayoutInflater.from(activity).inflate(R.layout.list_item_service_message, group, false)
                MessageViewHolder(view, i)
            } else MessageViewHolder(TextView(activity).apply {
                text = getString(R.string.message_history)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f)
                setTextColor(resources.getColor(R.color.black_60))
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, DisplayUtils.dpToPx(24, activity), 0, 0)
                }
                gravity = Gravity.CENTER_HORIZONTAL
            }, i)
        }

        /**
         * Its view fields are bound only for item rows. For a header holder they stay
         * uninitialized, and reading them would throw, so binding touches them only for item rows.
         */
        inner class MessageViewHolder(rootView: View, viewType: Int) : RecyclerView.ViewHolder(rootView) {

            lateinit var mTitleTv: TextView
            lateinit var mTimeTv: TextView
            lateinit var mIcon: ImageView
            lateinit var mContentTv: TextView
            lateinit var mDetailLayout: ConstraintLayout

            init {
                if (viewType == itemType) {
                    mIcon = rootView.findViewById(ViewIds.service_message_iv)
                    mTitleTv = rootView.findViewById(ViewIds.service_message_title_tv)
                    mTimeTv = rootView.findViewById(ViewIds.service_message_time_tv)
                    mContentTv = rootView.findViewById(ViewIds.service_message_content_tv)
                    mDetailLayout = rootView.findViewById(ViewIds.message_detail_layout)
                }
            }
        }
    }

    override fun onClick(v: View?) {

    }


    /**
     * Fires a server request, then after a fixed 2500 ms ends the refresh animation and reloads
     * the list from the ViewModel. That reload does not wait for the request to finish.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        viewModel?.requestServiceMessage()

        Handler().postDelayed({
            refreshLayout.finishRefresh()
            updateMessageList()
        }, 2500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
