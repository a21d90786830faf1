/*
 * Binds a fixed list of VMSDevice records to item_preview_device rows. Each row shows the device
 * name, an optional NVR line and one status label. The status is chosen in this order: previewing
 * first, then online, then offline. Preview state comes from a map whose values are device IDs,
 * and setPreviewDeviceIds can replace that map. A tap on a row is passed to the optional
 * OnDeviceClickListener together with the device, the tapped view and the bound position.
 */
package com.jaltatia.vms.ui.preview

import android.content.Context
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

/**
 * The row count and each bound row come straight from `devices`, so that list should keep the same
 * contents while the adapter shows it.
 */
class PreviewDeviceAdapter(context: Context?, private val listener: OnDeviceClickListener?, private val devices: List<VMSDevice>, initialPreviewDeviceIds: Map<Int, String>) : BaseRecyclerAdapter<PreviewDeviceAdapter.DeviceViewHolder>() {

    /**
     * Only the values of this map are checked, never the keys. For example, {0:"a", 3:"b"} marks
     * devices "a" and "b" as previewing.
     */
    private var previewDeviceIds: Map<Int, String> = initialPreviewDeviceIds

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while `parent` still
        // supplies the layout params.
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_preview_device, parent, false /*attach to root*/)

        val holder = DeviceViewHolder(itemView)

        return holder
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        val itemView = holder?.itemView
        if (itemView != null) {
            // The theme is checked again on every bind. Both branches set the same four views, so
            // a recycled row never keeps colours from the other theme.
            if (DisplayUtils.isDarkStyle(itemView.context)) {
                itemView.background = itemView.context.resources.getDrawable(R.color.dark_gray)
                itemView.findViewById<TextView>(ViewIds.item_preview_device_name_tv).setTextColor(itemView.context.resources.getColor(R.color.white))
                itemView.findViewById<TextView>(ViewIds.item_preview_device_nvr_name_tv).setTextColor(itemView.context.resources.getColor(R.color.white_60))
                itemView.findViewById<View>(ViewIds.preview_search_title_divider).background = itemView.context.resources.getDrawable(R.color.white_20)
            } else {
                itemView.background = itemView.context.resources.getDrawable(R.color.white)
                itemView.findViewById<TextView>(ViewIds.item_preview_device_name_tv).setTextColor(itemView.context.resources.getColor(R.color.black_80))
                itemView.findViewById<TextView>(ViewIds.item_preview_device_nvr_name_tv).setTextColor(itemView.context.resources.getColor(R.color.black_60))
                itemView.findViewById<View>(ViewIds.preview_search_title_divider).background = itemView.context.resources.getDrawable(R.color.light_gray_1)
            }

            itemView.findViewById<TextView>(ViewIds.item_preview_device_name_tv).text = device.name
            // Both branches set visibility because rows are recycled. GONE also removes the line's
            // space, not just its text.
            if (device.nvrName.isEmpty()) {
                itemView.findViewById<TextView>(ViewIds.item_preview_device_nvr_name_tv).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(ViewIds.item_preview_device_nvr_name_tv).visibility = View.VISIBLE
                // The NVR name is inserted into a format string, so the displayed text is more
                // than the raw name.
                itemView.findViewById<TextView>(ViewIds.item_preview_device_nvr_name_tv).text = itemView.context?.getString(R.string.preview_tree_deivce_nvr_name, device.nvrName)
            }
            //是否已经预览
            if (isPreviewing(device.id)) {
                // This branch does not check isOnline, so a device that is being previewed shows
                // the highlighted preview label even when it is offline.
                itemView.findViewById<TextView>(ViewIds.item_preview_device_status_tv).setTextColor(itemView.context.resources.getColor(R.color.theme_highlight_on_bright_bg))
                itemView.findViewById<TextView>(ViewIds.item_preview_device_status_tv).text = itemView.context.getString(R.string.preview_tree_deivce_preview)
            } else {
                // Devices that are not previewing show online in black_60 or offline in red.
                if (device.isOnline) {
                    itemView.findViewById<TextView>(ViewIds.item_preview_device_status_tv).setTextColor(itemView.context.resources.getColor(R.color.black_60))
                    itemView.findViewById<TextView>(ViewIds.item_preview_device_status_tv).text = itemView.context.getString(R.string.preview_tree_deivce_online)
                } else {
                    itemView.findViewById<TextView>(ViewIds.item_preview_device_status_tv).setTextColor(itemView.context.resources.getColor(R.color.account_text_red))
                    itemView.findViewById<TextView>(ViewIds.item_preview_device_status_tv).text = itemView.context.getString(R.string.preview_tree_deivce_not_online)
                }
            }

            // A new listener is set on each bind. It reports the position captured at this bind,
            // and a click does nothing when no listener was given.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    listener?.onDeviceClick(device, v, position)
                }

            })
        }

    }


    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * All rows use one layout, so every position reports the same view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * containsValue scans every map entry, so the cost grows with the size of the map.
     */
    fun isPreviewing(deviceId: String): Boolean {
        return previewDeviceIds.containsValue(deviceId)
    }

    /**
     * Only the map is swapped here. Rows already on screen keep their old status until they are
     * bound again.
     */
    fun setPreviewDeviceIds(previewDeviceIds: Map<Int, String>) {
        this.previewDeviceIds = previewDeviceIds
    }

    /**
     * The holder keeps no view references, so views are looked up with findViewById on each bind.
     */
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnDeviceClickListener {
        fun onDeviceClick(device: VMSDevice, view: View, position: Int)
    }
}
