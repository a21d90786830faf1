/*
 * Caches one filter row's name, unread count and check indicator views; a layout lacking any of
 * these ids throws when the holder is created.
 */
package com.jaltatia.vms.ui.nbs.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.vms.R

class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById<View>(R.id.item_name_tv_id) as TextView
    val unreadCountView: TextView = itemView.findViewById<View>(R.id.item_msg_unread_count_tv_id) as TextView
    val checkIndicator: ImageView = itemView.findViewById<View>(R.id.item_check_indicator_iv_id) as ImageView
}
