/*
 * Holds one device-name row and looks up its text view once, at construction, so binding can set
 * text without searching the view tree again.
 */
package com.jaltatia.vms.ui.speak

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R

class DeviceNameHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
    var deviceNameView : TextView? = null
        private set

    init {
        // If the layout lacks this id, the field stays null and the adapter's safe call skips
        // setting text.
        deviceNameView = itemView.findViewById<View>(R.id.nbs_device_name_tv) as TextView?
    }
}
