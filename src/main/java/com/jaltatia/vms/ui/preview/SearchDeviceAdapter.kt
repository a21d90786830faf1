/*
 * Lists devices that match a search keyword. Each row shows the name with the keyword highlighted
 * and the device path as plain text. A row tap reports the device together with the keyword to the
 * listener. The base adapter handles item counting and view creation through its content hooks.
 */
package com.jaltatia.vms.ui.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.VMSDevice
import com.jaltatia.vms.common.BaseRecyclerAdapter

class SearchDeviceAdapter(
    private val keyword: String?,
    private val devices: List<VMSDevice>,
    private val listener: OnSearchDeviceClickListener
) : BaseRecyclerAdapter<SearchDeviceAdapter.SearchViewHolder?>() {

    interface OnSearchDeviceClickListener {
        fun onDeviceClick(device: VMSDevice, keyword: String?, view: View, position: Int)
    }

    /**
     * Every row uses the same layout, so a single view type is enough.
     */
    override fun getContentItemViewType(position: Int): Int {
        return 0
    }

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getContentItemCount(): Int {
        return devices.size
    }

    override fun onBindContentViewHolder(holder: SearchViewHolder?, position: Int) {
        // The base passes a nullable holder; a null holder is skipped without binding.
        if (holder == null || holder.itemView == null) {
            return
        }

        val nameTv: TextView = holder.itemView.findViewById(ViewIds.item_preview_search_device_name_tv)
        // highlightKeyword colours matches of the keyword in the name with blue_tab_indicator.
        nameTv.text = DisplayUtils.highlightKeyword(
            holder.itemView.context, devices[position].name, keyword, R.color.blue_tab_indicator, null
        )

        val pathTv: TextView = holder.itemView.findViewById(ViewIds.item_preview_search_devicePath_tv)
        pathTv.text = devices[position].pathName
        holder.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the position captured at bind time, not adapterPosition, to choose the
                // device and the index reported.
                listener.onDeviceClick(devices[position], keyword, view, position)
            }
        })
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?, viewType: Int): SearchViewHolder {
        // The !! throws if the base ever passes a null parent.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_preview_search_device, parent, false)
        return SearchViewHolder(view)
    }
}
