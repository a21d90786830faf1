/*
 * Backs a RecyclerView list of NBSHistory records that runs in one of two fixed modes. In select
 * mode each row shows a selection image, and clicks toggle the record's membership in
 * selectedItems. Otherwise rows show a settings image, and one extra tip row is appended at the
 * end. Clicks and long clicks go to ItemActionListener, and a long click carries the last raw
 * touch coordinates captured by a touch listener. Selection changes are sent as a payload, so only
 * the selection image is rebound.
 */
package com.jaltatia.vms.ui.nbs.speak

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.common.BaseRecyclerAdapter

class BroadcastHistoryAdapter(
    private val historyList: List<NBSHistory>,
    val listener: ItemActionListener,
    private val selectMode: Boolean
) : BaseRecyclerAdapter<RecyclerView.ViewHolder>() {
    private val context: Context
    /**
     * Holds the selected records, matched by NBSHistory equality. Clicking toggles an entry, so
     * clicks never add a record twice, and setAllSelected replaces the whole content.
     */
    val selectedItems: MutableList<NBSHistory> = mutableListOf()
    
    /**
     * Shared by all rows: this is the last touch on any row, and it is read by whichever row is
     * long-clicked next.
     */
    private var touchRawX = 0f
    private var touchRawY = 0f
    
    init {
        context = VMSApplication.instance.applicationContext
    }
    
    interface ItemActionListener {
        fun onItemClicked(position: Int, history: NBSHistory)
        fun onItemLongClicked(view: View, position: Int, history: NBSHistory, x: Float, y: Float)
    }
    
    val isSelectMode: Boolean
        get() = selectMode
    
    private val shouldShowMaxItem: Boolean
        get() = !isSelectMode
    
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MAX_HISTORY_ITEM -> {
                val viewItemToNbsHistoryMaxView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.listitem_broadcast_item_max_view, parent, false)
                MaxHistoryCountTipViewHolder(viewItemToNbsHistoryMaxView)
            }
            TYPE_CONTENT -> {
                val viewItemToNbsHistory = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_broadcast_item_content_view, parent, false)
                NBSHistoryViewHolder(viewItemToNbsHistory)
            }
            else -> {
                val viewItemToNbsHistory = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_broadcast_item_content_view, parent, false)
                NBSHistoryViewHolder(viewItemToNbsHistory)
            }
        }
    }

    override fun getContentItemCount(): Int {
        // Outside select mode the count is one more than the number of records, to make room for
        // the tip row; e.g. 5 records give 6, but 5 in select mode.
        return historyList.size + (if (shouldShowMaxItem) 1 else 0)
    }
    
    override fun getContentItemViewType(position: Int): Int {
        // Only the position equal to itemCount - 1 becomes the tip row, and only outside select
        // mode; every other position is a record row.
        return if (!shouldShowMaxItem || position != itemCount - 1) {
            TYPE_CONTENT
        } else {
            TYPE_MAX_HISTORY_ITEM
        }
    }
    
    fun setAllSelected(selected: Boolean) {
        selectedItems.clear()
        if (selected) {
            selectedItems.addAll(historyList)
        }
        // The payload string makes the payload overload rebind just the selection image rather
        // than the whole row.
        notifyItemRangeChanged(0, itemCount, "item_select_change_tag")
    }
    
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NBSHistoryViewHolder -> {
                // Record rows sit at positions below historyList.size, because the tip row is
                // always last.
                val history = historyList[position]
                holder.selectImage.visibility = if (isSelectMode) View.VISIBLE else View.GONE
                holder.goSetImage.visibility = if (isSelectMode) View.GONE else View.VISIBLE
                holder.nameText.text = history.name
                holder.countText.text = context.getString(
                    R.string.nbs_speak_device_count_record,
                    history.selectedDevices.size
                )

                holder.itemView.tag = holder
                
                // Remember where the item was touched so a long click can report the position.
                holder.itemView.setOnTouchListener { _: View?, event: MotionEvent ->
                    touchRawX = event.rawX
                    touchRawY = event.rawY
                    // Returning false leaves the event unconsumed, so click and long-click
                    // detection still run.
                    false
                }
                
                // position and history are captured at bind time, so the listener gets the values
                // from this row's most recent bind.
                holder.itemView.setOnClickListener { _: View? ->
                    if (isSelectMode) {
                        if (selectedItems.contains(history)) {
                            selectedItems.remove(history)
                        } else {
                            selectedItems.add(history)
                        }
                    }
                    listener.onItemClicked(position, history)
                }
                
                holder.itemView.setOnLongClickListener {
                    listener.onItemLongClicked(holder.itemView, position, history, touchRawX, touchRawY)
                    // Returning true consumes the long click, so no ordinary click follows it.
                    true
                }
            }
        }
    }
    
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>?) {
        // With no payload this falls back to a full bind and then still refreshes the selection
        // state below.
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        }
        when (holder) {
            is NBSHistoryViewHolder -> {
                val history = historyList[position]
                holder.selectImage.isSelected = selectedItems.contains(history)
            }
        }
    }

    companion object {
        private const val TYPE_CONTENT = 0
        private const val TYPE_MAX_HISTORY_ITEM = 1
    }
    
    fun getSelectionState(): Pair<Boolean, Int> {
        val count = selectedItems.size
        // The first element is true when every record is selected; e.g. 3 of 3 gives (true, 3), 1
        // of 3 gives (false, 1), and an empty list gives (true, 0).
        return Pair(count == historyList.size, count)
    }
}
