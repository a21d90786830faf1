/*
 * Shows monitor devices as fixed-size cards, sized so that three fit across the screen width.
 * Sizes and the click handler are set in the two-argument bind. The payload bind loads the cover
 * image, chooses its scale type and sets the title. Click and fit decisions go to the listener
 * from setListener. With no listener set, clicks do nothing and covers use FIT_XY.
 */
package com.jaltatia.vms.ui.preview

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import d.d.f.api.ImageLoaderProxy
import d.d.f.api.ImageOptions
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.MonitorDeviceBean
import java.io.File

class PreviewMonitorAdapter(
    private val context: Context,
    private val monitorDevices: List<MonitorDeviceBean>
) : RecyclerView.Adapter<PreviewMonitorAdapter.MonitorViewHolder>() {

    /**
     * Nullable, so clicks and the fit-cover check are skipped until setListener is called.
     */
    private var listener: PreviewMonitorListener? = null

    interface PreviewMonitorListener {
        fun onItemClick(value: Int)
        fun shouldFitCover(value: Int): Boolean
    }

    companion object {
        @JvmField
        val edgePadding = dpToPx(16)
        @JvmField
        val itemGap = dpToPx(6)
        @JvmField
        val endPadding = dpToPx(16)
        @JvmField
        val noInset = dpToPx(0)
        @JvmField
        val topPadding = dpToPx(16)

        /**
         * Screen width minus both side paddings and three gaps, split three ways with integer
         * division. Example at density 2 on a 1080 px screen: (1080 - (32 + 32 + 36)) / 3 = 326.
         * It is computed once, from system display metrics, when the companion object is
         * initialized.
         */
        private val itemWidth = (Resources.getSystem().displayMetrics.widthPixels - (edgePadding + endPadding + 3 * itemGap)) / 3

        /**
         * Adding 0.5f before truncating rounds to the nearest pixel. For example, 6 dp at density
         * 2.625 gives 15.75 + 0.5 = 16.25, which becomes 16.
         */
        fun dpToPx(dp: Int): Int {
            val displayMetrics = Resources.getSystem().displayMetrics
            return (dp * displayMetrics.density + 0.5f).toInt()
        }
    }

    fun setListener(value: PreviewMonitorListener) {
        listener = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonitorViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_preview_monitor_item, parent, false)
        return MonitorViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonitorViewHolder, position: Int) {
        val itemview = holder.itemView
        itemview.layoutParams.width = itemWidth
        val coverLayout = itemview.findViewById<CardView>(ViewIds.preview_monitor_cover_cv)

        coverLayout.layoutParams.height = (itemWidth * 0.5625f).toInt() // 9:16

        // Reads adapterPosition when the click happens, so the reported index follows later
        // inserts or removes rather than the position at bind time.
        itemview.setOnClickListener(View.OnClickListener {
            listener?.onItemClick(holder.adapterPosition)
        })
    }

    /**
     * With no payloads, super passes the call on to the two-argument bind so sizes and the click
     * handler are set. The image and title below are rebound on every call, including partial
     * updates.
     */
    override fun onBindViewHolder(holder: MonitorViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        }

        val monitorDeviceBean = monitorDevices[position]
        // A missing cover file falls back to the built-in drawable. The image is loaded with no
        // disk cache and no cross-fade.
        if (File(monitorDeviceBean.deviceCover).exists()) {
            ImageLoaderProxy.getInstance().load(context, monitorDeviceBean.deviceCover,
                holder.itemView.findViewById(ViewIds.preview_monitor_pic_iv), ImageOptions().apply {
                    centerCrop = true
                    diskCache = false
                    crossFade = false
                })
            // FIT_CENTER on a black background only when the listener returns true; otherwise
            // FIT_XY stretches the image to the card.
            if (listener?.shouldFitCover(position) == true) {
                holder.itemView.findViewById<ImageView>(ViewIds.preview_monitor_pic_iv).scaleType = ImageView.ScaleType.FIT_CENTER
                holder.itemView.findViewById<ImageView>(ViewIds.preview_monitor_pic_iv).setBackgroundColor(context.getColor(R.color.black))
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.preview_monitor_pic_iv).scaleType = ImageView.ScaleType.FIT_XY
            }
        } else {
            holder.itemView.findViewById<ImageView>(ViewIds.preview_monitor_pic_iv).setImageResource(R.drawable.ipc)
        }
        holder.itemView.findViewById<TextView>(ViewIds.preview_monitor_title_tv).text = monitorDeviceBean.deviceName
    }

    override fun getItemCount(): Int {
        return monitorDevices.size
    }

    class MonitorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
