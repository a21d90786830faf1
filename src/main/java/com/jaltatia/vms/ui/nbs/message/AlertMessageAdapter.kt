/*
 * Backs a RecyclerView of alarm messages that mixes message rows, section rows (entries whose
 * isValid() is false, shown with their own date) and an optional synthetic date header fixed at
 * adapter position 0. Every adapter position goes through toDataPosition, which subtracts one
 * while showDateHeader is set, so the flag must change together with a matching notifyItemInserted
 * or notifyItemRemoved. Edit mode, selection, read marking and deletion change flags on the
 * AlertMessageBean objects in place. They then rebind rows with the "msg_list_item_changed_tag"
 * payload, which the three-argument onBindViewHolder uses to refresh only the checkbox and unread
 * dot.
 */
package com.jaltatia.vms.ui.nbs.message

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.vms.R
import com.jaltatia.vms.bean.AlertMessageBean
import com.jaltatia.vms.ui.message.AlarmMessageUtils

internal class AlertMessageAdapter(
    private val alertMessages: MutableList<AlertMessageBean>,
    private val listener: OnAlarmItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, adapter position 0 is the synthetic header and every data index is shifted by
     * one; only updateDateHeader and updateDateHeaderVisibility change it.
     */
    private var showDateHeader: Boolean = false
    /**
     * Shows selection checkboxes on message rows; setEditMode, markSelectedRead and deleteSelected
     * write it.
     */
    private var editMode: Boolean = false
    /**
     * Raw screen coordinates of the latest touch on any message row, passed on by the long-click
     * listener.
     */
    private var touchX: Float = 0f
    private var touchY: Float = 0f

    /**
     * Records the touch point and returns false, so the event still reaches the view's click and
     * long-click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { v, event ->
        touchX = event.rawX
        touchY = event.rawY
        false
    }
    /**
     * Shared by all message rows: the holder comes from the view tag set in onCreateViewHolder,
     * and NO_POSITION is ignored before the header offset is removed.
     */
    private val clickListener = View.OnClickListener { v ->
        val holder = v.tag as? AlarmItemViewHolder
        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
            listener.onItemClick(holder.itemView, holder.adapterPosition, alertMessages[toDataPosition(holder.adapterPosition)])
        }
    }
    /**
     * Returns true even when no holder is found, so the long press is always consumed.
     */
    private val longClickListener = View.OnLongClickListener { v ->
        val holder = v.tag as? AlarmItemViewHolder
        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
            listener.onItemLongClick(holder.itemView, holder.adapterPosition, touchX, touchY,
                    alertMessages[toDataPosition(holder.adapterPosition)])
        }
        true
    }

    fun isShowDateHeader(): Boolean {
        return showDateHeader
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    /**
     * Returns early when unchanged. The range rebind runs before the header changes, so it covers
     * the count that still includes the header; entering edit mode then hides the header, and
     * leaving it may show the header again.
     */
    fun setEditMode(edit: Boolean) {
        if (editMode == edit) {
            return
        }
        editMode = edit
        clearSelections()
        notifyItemRangeChanged(0, itemCount, "msg_list_item_changed_tag")
        updateDateHeaderVisibility(!editMode)
    }

    /**
     * Marks every entry, section rows included, and rebinds with the payload so only the
     * checkboxes update.
     */
    fun selectAll(select: Boolean) {
        alertMessages.forEach {
            it.setSelected(select)
        }
        notifyItemRangeChanged(0, itemCount, "msg_list_item_changed_tag")
    }

    /**
     * Collects log ids of selected valid messages in list order. The first element is true when at
     * least one of them has no read mark: ids 5 (read) and 7 (unread) give (true, [5, 7]), and
     * nothing selected gives (false, []).
     */
    fun getSelectedIds(): Pair<Boolean, ArrayList<Long>> {
        val selectIds = ArrayList<Long>()
        var allRead = false
        for (msg in alertMessages) {
            if (msg.isValid() && msg.isSelected()) {
                selectIds.add(msg.getlLogId())
                if (!msg.hasReadMark()) {
                    allRead = true
                }
            }
        }
        return Pair(allRead, selectIds)
    }

    /**
     * Applies the read mark to every selected entry, clears its selection and leaves edit mode;
     * the header may come back afterwards.
     */
    fun markSelectedRead(read: Boolean) {
        for (msg in alertMessages) {
            if (msg.isSelected()) {
                msg.setReadMark(read)
                msg.setSelected(false)
            }
        }
        editMode = false
        notifyItemRangeChanged(0, itemCount, "msg_list_item_changed_tag")
        updateDateHeaderVisibility(true)
    }

    /**
     * Recomputes the flag from scratch and rebinds everything, so there is no insert or remove
     * animation. Outside edit mode the header shows when the list is non-empty and isToday is
     * false for the first entry's log time; an empty list never shows it.
     */
    fun updateDateHeader() {
        val hasMessageToday = alertMessages.isNotEmpty() && !AlarmMessageUtils.isToday(alertMessages[0].getlLogTime())
        showDateHeader = !editMode && hasMessageToday
        notifyDataSetChanged()
    }

    /**
     * Unlike updateDateHeader, this only moves the flag in the requested direction and notifies a
     * single insert or remove at position 0. Nothing happens when the flag already matches, when
     * the list is empty, or when isToday holds for the first entry.
     */
    private fun updateDateHeaderVisibility(isAdd: Boolean) {
        val hasMessageToday = alertMessages.isNotEmpty() && !AlarmMessageUtils.isToday(alertMessages[0].getlLogTime())
        if (isAdd) {
            if (!showDateHeader && hasMessageToday) {
                showDateHeader = true
                notifyItemInserted(getDateHeaderPosition())
            }
        } else {
            if (showDateHeader && hasMessageToday) {
                showDateHeader = false
                notifyItemRemoved(getDateHeaderPosition())
            }
        }
    }

    /**
     * Treats each section entry after index 0 as the start of a group, with the group's leading
     * entry at startDelIndex, which begins at 0. When every valid message in a group is selected,
     * or the group has none, its leading entry is selected too, so the section row goes with its
     * messages. All positions are computed as adapter positions before anything is removed.
     */
    fun deleteSelected() {
        val deletedIndexList = arrayListOf<Int>()
        var startDelIndex = 0
        var alreadySelectedIsAllItemsButHeader = true
        for ((i, item) in alertMessages.withIndex()) {
            if (item.isValid()) {
                if (item.isSelected()) {
                    deletedIndexList.add(toAdapterPosition(i))
                } else {
                    alreadySelectedIsAllItemsButHeader = false
                }
            } else if (i != 0) {
                if (alreadySelectedIsAllItemsButHeader) {
                    alertMessages[startDelIndex].setSelected(true)
                    deletedIndexList.add(toAdapterPosition(startDelIndex))
                }
                startDelIndex = i
                alreadySelectedIsAllItemsButHeader = true
            }
        }
        // Closes the last group, which has no following section entry.
        if (alreadySelectedIsAllItemsButHeader) {
            alertMessages[startDelIndex].setSelected(true)
            deletedIndexList.add(toAdapterPosition(startDelIndex))
        }
        // Notified from highest to lowest, so each removal leaves the lower positions still to be
        // notified unchanged. For data [S0, a*, b*, S3, c] with no header, the loop collects 1 and
        // 2, then 0 when S3 closes the first group; the order becomes 2, 1, 0, and S3 stays
        // because c is unselected.
        deletedIndexList.sortWith(Comparator { o1, o2 -> o2 - o1 })
        for (index in deletedIndexList) {
            notifyItemRemoved(index)
        }
        // Drops every selected entry, including section rows selected above; the notifications
        // above already announced these removals.
        val iterator = alertMessages.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().isSelected()) {
                iterator.remove()
            }
        }
        editMode = false
        // Rebinds the remaining rows for the checkbox payload, then may re-add the header against
        // the shortened list.
        notifyItemRangeChanged(0, itemCount, "msg_list_item_changed_tag")
        updateDateHeaderVisibility(true)
    }

    /**
     * Counts selected valid messages and skips section entries. The first element is true only
     * when no valid message is unselected, so a list without valid messages yields (true, 0).
     */
    fun getSelectionSummary(): Pair<Boolean, Int> {
        var selectedCount = 0
        var allSelected = true
        alertMessages.forEach {
            if (it.isValid()) {
                if (it.isSelected()) {
                    selectedCount++
                } else {
                    allSelected = false
                }
            }
        }
        return Pair(allSelected, selectedCount)
    }

    private fun clearSelections() {
        for (item in alertMessages) {
            item.setSelected(false)
        }
    }

    /**
     * Types 2 (synthetic header) and 1 (section entry) share the date layout. Message rows keep
     * their holder in the view tag and get the three shared listeners, which read the position
     * through that tag.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2, 1 -> {
                val headerView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.listitem_message_device_date, parent, false)
                DateHeaderViewHolder(headerView)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.device_message_listview_section_content_message_item, parent, false)
                val alarmItemViewHolder = AlarmItemViewHolder(view)
                view.tag = alarmItemViewHolder
                view.setOnTouchListener(touchListener)
                view.setOnClickListener(clickListener)
                view.setOnLongClickListener(longClickListener)
                alarmItemViewHolder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                if (holder is AlarmItemViewHolder) {
                    val item = alertMessages[toDataPosition(position)]
                    holder.timeView.text = item.toTimeHourMinuteSecond()
                    holder.unreadIndicator.visibility = if (item.hasReadMark()) View.INVISIBLE else View.VISIBLE
                    val deviceStatusIconText = AlarmMessageUtils.getDeviceStatusIconText(item.getiAlarmNameType())
                    // A null icon leaves the image as it was; -1 falls back to the generic event
                    // drawable.
                    deviceStatusIconText.first?.let {
                        holder.typeIcon.setImageResource(if (it == -1) R.drawable.event else it)
                    }
                    val finalText = deviceStatusIconText.second
                    // A non-empty custom content text replaces the text returned for the alarm
                    // type.
                    holder.typeNameView.text = if (TextUtils.isEmpty(item.getCustomAlarmContent())) finalText else item.getCustomAlarmContent()
                }
            }
            // The synthetic header always shows today's date, together with the empty tip.
            2 -> {
                if (holder is DateHeaderViewHolder) {
                    val todayWeekStr = AlarmMessageUtils.formatMessageDate(System.currentTimeMillis(), true)
                    holder.dateHeaderView.text = todayWeekStr
                    holder.emptyTipView.visibility = View.VISIBLE
                }
            }
            // Section entries show their own log date and hide the tip.
            1 -> {
                if (holder is DateHeaderViewHolder) {
                    val message = alertMessages[toDataPosition(position)]
                    var weekStr = AlarmMessageUtils.formatMessageDate(message.getlLogTime(), true)
                    holder.dateHeaderView.text = weekStr
                    holder.emptyTipView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Without payloads, the default implementation runs the full two-argument bind. In either case
     * the edit-mode part below runs next, so payload-only rebinds update just the checkbox and
     * unread dot; the payload contents are never inspected.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        }
        when (getItemViewType(position)) {
            0 -> {
                val alertMessageBean = alertMessages[toDataPosition(position)]
                if (holder is AlarmItemViewHolder) {
                    if (editMode) {
                        holder.checkBox.visibility = View.VISIBLE
                        holder.checkBox.isChecked = alertMessageBean.isSelected()
                    } else {
                        holder.checkBox.visibility = View.GONE
                    }
                    holder.unreadIndicator.visibility = if (alertMessageBean.hasReadMark()) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Position 0 is type 2 while the header is shown. Otherwise the mapped data entry decides: 1
     * when isValid() is false, 0 for messages.
     */
    override fun getItemViewType(position: Int): Int {
        if (showDateHeader && (position == getDateHeaderPosition())) {
            return 2
        }
        if (!alertMessages[toDataPosition(position)].isValid()) {
            return 1
        }
        return 0
    }

    override fun getItemCount(): Int {
        return alertMessages.size + getHeaderCount()
    }

    /**
     * 把 adapter position 转换为数据源 position，有 header 时减一；要注意 adapter position 可能无效
     */
    fun toDataPosition(adapterPosition: Int): Int {
        return adapterPosition - getHeaderCount()
    }

    /**
     * 把数据源 position 转换为 adapter position，有 header 时加一
     */
    fun toAdapterPosition(dataPosition: Int): Int {
        return dataPosition + getHeaderCount()
    }

    private fun getHeaderCount(): Int {
        return if (showDateHeader) 1 else 0
    }

    private fun getDateHeaderPosition(): Int {
        return 0
    }

    /**
     * Positions passed here are adapter positions, which count the header; the bean has already
     * been mapped to its data entry.
     */
    internal interface OnAlarmItemListener {
        fun onItemClick(view: View, position: Int, alertMessageBean: AlertMessageBean)
        fun onItemLongClick(view: View, position: Int, x: Float, y: Float, alertMessageBean: AlertMessageBean)
    }

    /**
     * Views are looked up once per holder; a layout lacking one of these ids fails the non-null
     * cast when the holder is created.
     */
    internal class AlarmItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox = itemView.findViewById<View>(R.id.message_edit_selection_checkbox_id) as CheckBox
        val typeIcon = itemView.findViewById<View>(R.id.message_alarm_type_imageview_id) as ImageView
        val typeNameView = itemView.findViewById<View>(R.id.message_alarm_type_name_tv_id) as TextView
        val timeView = itemView.findViewById<View>(R.id.message_time_tv_id) as TextView
        val unreadIndicator = itemView.findViewById<View>(R.id.message_unread_indicator_tv_id) as TextView
    }

    internal class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateHeaderView = itemView.findViewById<View>(R.id.tv_listview_date_section_header) as TextView
        val emptyTipView = itemView.findViewById<View>(R.id.tv_today_has_no_message) as TextView
    }

}
