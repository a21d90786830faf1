/*
 * Lets the shared device list card show pager devices. The adapter draws each row with a fixed
 * type icon, plus status text and an icon looked up by "pager" and the device's deviceStatus.
 * Device data comes from PagerDeviceCache, the same cache the activity marks selections in.
 */
package com.jaltatia.vms.ui.nbs.device.pager

import android.content.Context
import android.util.AttributeSet
import app.device.helper.DeviceListCache
import app.device.helper.PagerDeviceCache
import app.device.helper.getDeviceStatusDrawableRes
import app.device.helper.getDeviceStatusStringRes
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.PagerDevice
import com.jaltatia.vms.ui.nbs.device.NBSDeviceAdapter
import com.jaltatia.vms.ui.nbs.device.NBSDeviceListCard

class PagerDeviceListCard : NBSDeviceListCard<PagerDevice> {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Builds a new adapter over the card's filtered list each time it is called, and passes on the
     * card's select support.
     */
    override fun getAdapter(): NBSDeviceAdapter<PagerDevice> {
        return object : NBSDeviceAdapter<PagerDevice>(deviceItemsForShow, this, supportSelect) {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // Reads the adapter's own device list at the bound position, so it matches the row
                // the base class just drew.
                val pagerDevice = getDevices()[position]
                holder.deviceTypeImg.setImageResource(R.drawable.videoscreen_56)
                holder.statusText.setText(
                    getContext().getString(
                        getDeviceStatusStringRes("pager", pagerDevice.deviceStatus)
                    )
                )
                holder.statusImg.setImageResource(
                    getDeviceStatusDrawableRes("pager", pagerDevice.deviceStatus)
                )
            }
        }
    }

    /**
     * The cast warning is suppressed for the cache's generic type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getDeviceManager(): DeviceListCache<PagerDevice> {
        return PagerDeviceCache.getValue()
    }
}
