/*
 * Holds the four views of one history row, looked up once when the holder is built and kept in
 * public fields so binding code can set the select image, name, device count and goSetImage
 * directly.
 */
package com.jaltatia.vms.ui.nbs.speak

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R

class NBSHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val selectImage: ImageView = itemView.findViewById(R.id.img_nbs_history_select)
    val nameText: TextView = itemView.findViewById(R.id.tv_history_item_name)
    val countText: TextView = itemView.findViewById(R.id.tv_history_device_count)
    val goSetImage: ImageView = itemView.findViewById(R.id.img_go_set_history)
}
