/*
 * Overlay that shows one of four states for a device-count card: a spinning loading icon, a
 * tappable load-failure text, a no-device area with an add button, or a counts area with total,
 * offline and busy numbers. Taps on the failure text and on the add button go to the optional
 * listener. DeviceCountCard switches between these states through hideCover, setLoadFailVisible
 * and updateCounts.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.util.VmsUtils
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils

class DeviceListCountCover @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onRetry()
        fun onAddDevice()
    }

    /**
     * Stays null until it is set; taps still update the view but notify no one.
     */
    var listener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_device_list_count_cover, this, true)
        findViewById<TextView>(ViewIds.loading_fail_tv).setOnClickListener {
            listener?.onRetry()
            // After a retry tap the failure text hides itself without starting the loading
            // animation; a later setLoadFailVisible call decides whether it comes back.
            findViewById<TextView>(ViewIds.loading_fail_tv).visibility = GONE
        }
        findViewById<TextView>(ViewIds.project_manager_device_add_tv).setOnClickListener {
            listener?.onAddDevice()
        }
    }

    /**
     * Passing true cancels and clears any running animation and then hides the icon; passing false
     * loads a fresh common_loading animation with a linear interpolator, replacing any previous
     * one.
     */
    private fun updateLoadingAnimation(stop: Boolean) {
        if (stop) {
            if (findViewById<AppCompatImageView>(ViewIds.loading_iv).animation != null) {
                findViewById<AppCompatImageView>(ViewIds.loading_iv).animation.cancel()
                findViewById<AppCompatImageView>(ViewIds.loading_iv).animation = null
            }
            findViewById<AppCompatImageView>(ViewIds.loading_iv).visibility = GONE
        } else {
            val ra = AnimationUtils.loadAnimation(context, R.anim.common_loading)
            findViewById<AppCompatImageView>(ViewIds.loading_iv).visibility = VISIBLE
            ra.interpolator = LinearInterpolator()
            findViewById<AppCompatImageView>(ViewIds.loading_iv).animation = ra
            ra.start()
        }
    }

    // 显示加载动画并隐藏数量区域
    fun hideCover() {
        updateLoadingAnimation(false)
        findViewById<ConstraintLayout>(ViewIds.layout_device_cover_container).visibility = GONE
        findViewById<ConstraintLayout>(ViewIds.project_manager_no_device_container).visibility = GONE
    }

    fun setBusyContainerVisible(visible: Boolean) {
        findViewById<LinearLayout>(ViewIds.device_cover_left_busy_line_container).visibility = if (visible) VISIBLE else GONE
    }

    // 停止加载动画；true 隐藏加载失败提示，false 显示
    fun setLoadFailVisible(visible: Boolean) {
        updateLoadingAnimation(true)
        findViewById<TextView>(ViewIds.loading_fail_tv).visibility = if (visible) GONE else VISIBLE
    }

    fun updateCounts(deviceNum: Int, offNum: Int, busyNum: Int) {
        // A total of zero or less shows the no-device area even when the offline or busy values
        // are non-zero, because those values are not checked.
        val hasDevice = deviceNum > 0
        findViewById<ConstraintLayout>(ViewIds.project_manager_no_device_container).visibility = if (hasDevice) GONE else VISIBLE
        findViewById<ConstraintLayout>(ViewIds.layout_device_cover_container).visibility = if (hasDevice) VISIBLE else GONE
        if (hasDevice) {
            // Each count is formatted into the devicelist_count_format string and passed, together
            // with its number text and 36 dp converted to pixels through the application context,
            // to VmsUtils.createAbsoluteSizeText.
            setCountText(findViewById(ViewIds.device_all_dev_sum_tv), deviceNum, DisplayUtils.dpToPx(36, VMSApplication.instance.applicationContext))
            setCountText(findViewById(ViewIds.device_all_offline_count_tv), offNum, DisplayUtils.dpToPx(36, VMSApplication.instance.applicationContext))
            setCountText(findViewById(ViewIds.device_all_busy_line_count_tv), busyNum, DisplayUtils.dpToPx(36, VMSApplication.instance.applicationContext))
        }
    }

    private fun formatCount(count: Int): String {
        // For example, 10000 shows the project_devicelist_max_count string while 9999 shows
        // "9999"; negative values such as -1 are printed as they are.
        return if (count > 9999)  {
            resources.getString(R.string.project_devicelist_max_count)
        } else {
            count.toString()
        }
    }

    private fun setCountText(tv: TextView, count: Int, defaultSize: Int) {
        val formatCount = formatCount(count)
        tv.text = VmsUtils.createAbsoluteSizeText(tv.resources.getString(R.string.devicelist_count_format, formatCount), formatCount, defaultSize)
    }

    /**
     * Exposed so that DeviceCountCard can set this button's background from its styled attributes.
     */
    fun getAddDeviceBtn(): TextView {
        return findViewById(ViewIds.project_manager_device_add_tv)
    }
}
