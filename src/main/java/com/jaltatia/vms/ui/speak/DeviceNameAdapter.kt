/*
 * Shows a list of device names in a RecyclerView: each row is inflated from one layout, and its
 * text view gets the string at that row's position, so the row count always equals the list size.
 */
package com.jaltatia.vms.ui.speak

import android.view.LayoutInflater
import android.view.ViewGroup
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseRecyclerAdapter

class DeviceNameAdapter(private val deviceList: List<String>) : BaseRecyclerAdapter<DeviceNameHolder>() {

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: DeviceNameHolder, position: Int) {
        holder?.deviceNameView?.text = deviceList[position]
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceNameHolder {
       val itemView = LayoutInflater.from(parent.context)
               .inflate(R.layout.listitem_nbs_device_name, parent, false)
        return DeviceNameHolder(itemView)
    }
}
