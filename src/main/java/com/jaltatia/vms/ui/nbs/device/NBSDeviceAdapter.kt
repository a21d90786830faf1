/*
 * RecyclerView adapter that draws one row per device. Each row shows a select icon in selectable
 * mode, or a settings icon otherwise. Row taps go to onItemSelect on the listener and
 * settings-icon taps go to onItemClick. The adapter changes a device's selection only in
 * selectAll. That method flips every device's flag and notifies with the shared selection payload,
 * so bindPayloads refreshes just the select icon instead of rebinding the whole row.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.common.BaseRecyclerAdapter

/**
 * 设备列表adapter
 *
 */
open class NBSDeviceAdapter<T : NBSDevice>(
    deviceList: List<T>,
    private val listener: OnDeviceItemListener<T>,
    private var selectable: Boolean
) : BaseRecyclerAdapter<NBSDeviceAdapter<T>.ViewHolder>() {

    /**
     * Held by reference. setDevices swaps it without notifying, so callers must trigger a refresh
     * afterwards.
     */
    private var deviceList: List<T> = deviceList
    /**
     * Comes from the application instance rather than from a view or activity.
     */
    private val context: Context = VMSApplication.instance.applicationContext

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.layout_nbs_device_item, parent, false))
    }

    /**
     * Empty payloads mean a full rebind and go back to the base class. Otherwise only the
     * selection payload is acted on: the icon is updated from the device's current flag, and any
     * other payload is ignored.
     */
    protected fun bindPayloads(holder: ViewHolder, position: Int, payloads: List<Any?>?) {
        if (payloads.isNullOrEmpty()) {
            super.bindHolderWithPayloads(holder, position, payloads)
        } else {
            val device = deviceList[position]
            // contains compares with equals, which for a plain Any is identity, so only the exact
            // shared object matches.
            if (payloads.contains(DeviceSelectPayload.getPayload())) {
                holder.setSelected(device.isSelected)
            }
        }
    }

    override fun bindHolderWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any?>?) {
        // Every holder comes from onCreateItemViewHolder, so the cast from the generic holder
        // holds.
        bindPayloads(holder as NBSDeviceAdapter<T>.ViewHolder, position, payloads)
    }

    override fun getItemViewType(position: Int): Int = 0

    override fun getItemCount(): Int = deviceList.size

    fun getContext(): Context = context

    fun getDevices(): List<T> = deviceList

    fun setDevices(devices: List<T>) {
        deviceList = devices
    }

    override fun onBindContentViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, deviceList[position], listener, selectable)
    }

    fun selectAll(select: Boolean) {
        // The flags on the backing devices are set first, so the payload rebind reads the new
        // values.
        deviceList.forEach {
            it.isSelected = select
        }
        notifyItemRangeChanged(0, getTotalItemCount(), DeviceSelectPayload.getPayload())
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val selectImg: ImageView = itemView.findViewById(ViewIds.img_nbs_device_select)
        private val titleContent: RelativeLayout = itemView.findViewById(ViewIds.layout_device_info_content)
        private val name: TextView = itemView.findViewById(ViewIds.tv_nbs_device_name)
        val deviceTypeImg: ImageView = itemView.findViewById(ViewIds.img_nbs_device_type)
        private val goSettingImg: ImageView = itemView.findViewById(ViewIds.img_go_set_nbs_device)
        val statusText: TextView = itemView.findViewById(ViewIds.tv_nbs_device_status)
        val statusImg: ImageView = itemView.findViewById(ViewIds.iv_nbs_device_status)
        val speakerContent: LinearLayout = itemView.findViewById(ViewIds.layout_net_speaker_content)
        val audioSwitchText: TextView = itemView.findViewById(ViewIds.tv_nbs_device_audio_switch)
        val volumeText: TextView = itemView.findViewById(ViewIds.tv_nbs_device_volume)

        fun bind(position: Int, deviceItem: T, listener: OnDeviceItemListener<T>?, selectable: Boolean) {
            // The select icon and the settings icon never show together. The settings icon needs
            // both non-selectable mode and manage permission.
            selectImg.visibility = if (selectable) View.VISIBLE else View.GONE
            selectImg.isSelected = deviceItem.isSelected
            name.text = deviceItem.deviceName
            goSettingImg.visibility = if (!selectable && deviceItem.hasManagePermission()) View.VISIBLE else View.GONE
            (titleContent.layoutParams as? RelativeLayout.LayoutParams)?.run {
                // When the settings icon is hidden, the info block gets a 16dp right margin in its
                // place; otherwise it gets none.
                setMargins(0, 0, if (goSettingImg.visibility == View.GONE) DisplayUtils.dp2px(16) else 0, 0)
                titleContent.layoutParams = this
            }

            // The listeners capture the position at bind time, and that is the position the
            // callbacks receive.
            itemView.setOnClickListener {
                listener?.onItemSelect(position, deviceItem)
            }

            goSettingImg.setOnClickListener {
                listener?.onItemClick(position, deviceItem)
            }
        }

        fun setSelected(isSelected: Boolean) {
            selectImg.isSelected = isSelected
        }
    }

    /**
     * 列表点击监听
     */
    interface OnDeviceItemListener<T> {
        /**
         * 设置图标点击
         * @param position 在列表中的位置
         * @param item 设备信息
         */
        fun onItemClick(position: Int, item: T)

        /**
         * 选择设备的回调
         * @param position 在列表中的位置
         * @param item 设备信息
         */
        fun onItemSelect(position: Int, item: T)
    }
}
