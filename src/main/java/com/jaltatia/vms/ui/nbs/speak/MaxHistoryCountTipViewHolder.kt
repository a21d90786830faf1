/*
 * Holds one row whose tip text view is looked up when the holder is built; nothing here reads it.
 */
package com.jaltatia.vms.ui.nbs.speak

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R

class MaxHistoryCountTipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tipTextView: TextView = itemView.findViewById(R.id.tv_max_history_count_tip)
}
