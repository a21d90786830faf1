package com.jaltatia.vms.ui.nbs.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.vms.R
import app.device.helper.setUnreadBadge

/**
 * Adapter row 0 is a synthetic "All types" row, so row n shows filterItems[n - 1]. The list is
 * shared with MessageFilterView and changed in place.
 */
internal class FilterTypeAdapter(private val filterItems: ArrayList<FilterItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Selection is single-choice. Tapping "All types" unchecks everything, and tapping a type
     * checks only that type.
     */
    private val clickListener = View.OnClickListener { v ->
        val holder = v.tag as? FilterItemViewHolder
        if (holder != null) {
            val position = holder.adapterPosition
            if (position == 0) {
                for (item in filterItems) {
                    item.checked = false
                }
            } else {
                for (item in filterItems) {
                    item.checked = false
                }
                filterItems[toDataPosition(position)].checked = true
            }
            // Every row is refreshed because the "All types" indicator depends on the state of
            // every item.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_filter_message_type_item, parent, false)
        val holder = FilterItemViewHolder(view)
        // The tag lets the shared click listener find the holder and its current position.
        holder.itemView.tag = holder
        holder.itemView.setOnClickListener(clickListener)
        return holder
    }

    /**
     * One extra row for "All types". With an empty list, only that row is shown.
     */
    override fun getItemCount(): Int = filterItems.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterItemViewHolder) {
            when (holder.itemViewType) {
                0 -> {
                    holder.nameView.text = holder.itemView.context.resources.getString(R.string.all_types)
                    // "All types" shows as checked exactly when no type is checked, so no
                    // selection means no filtering by type.
                    var isAllChecked = true
                    for (item in filterItems) {
                        if (item.checked) {
                            isAllChecked = false
                        }
                    }
                    holder.checkIndicator.setImageResource(if (isAllChecked) R.drawable.checkbox_check_nor else R.drawable.checkbox_uncheck_normal)
                    holder.unreadCountView.visibility = View.GONE
                }
                else -> {
                    val item = filterItems[toDataPosition(position)]
                    setUnreadBadge(holder.unreadCountView, item.unreadCount.toLong())
                    holder.nameView.text = item.typeName
                    holder.checkIndicator.setImageResource(if (item.checked) R.drawable.checkbox_check_nor else R.drawable.checkbox_uncheck_normal)
                }
            }
        }
    }

    /**
     * Only called for rows above 0. Row 0 has no data item.
     */
    private fun toDataPosition(position: Int): Int {
        return if (position == 0) 0 else position - 1
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1
}
