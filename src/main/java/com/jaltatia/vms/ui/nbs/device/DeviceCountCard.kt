/*
 * Card view that inflates a device-count layout and hands its display to an embedded
 * DeviceListCountCover. Styled attributes set the title, the card and add-button backgrounds, and
 * whether the busy row is shown. Callers store counts with setCounts and then call setCoverState,
 * which reads the stored counts to choose a loading, load-failed or counts view. Counts set after
 * setCoverState stay hidden until setCoverState runs again.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaltatia.vms.R
import com.jaltatia.vms.R.styleable as StyleableResources
import app.device.common.ViewIds
import com.jaltatia.foundation.Logger

class DeviceCountCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts at 0; setCounts uses -1 to mark a count as unknown.
     */
    var deviceNum = 0

    var offNum = 0

    var busyNum = 0

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_nbs_device_count_card, this, true)
        val array = context.obtainStyledAttributes(attrs, StyleableResources.DeviceCountCard)
        try {
            // The indexes are positions in the DeviceCountCard styleable array, not attribute ids,
            // so they shift if that array's attributes change.
            view.findViewById<TextView>(ViewIds.tv_device_count_type_title).text = array.getString(3)
            view.background = array.getDrawable(1)
            view.findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).setBusyContainerVisible(
                array.getBoolean(2, false)
            )
            view.findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).getAddDeviceBtn().background = array.getDrawable(0)
        } catch (e: RuntimeException) {
            Logger.error(DeviceManageHomeFragment.TAG, e.message)
        }
        array.recycle()
    }

    fun setInnerViewListener(listener: DeviceListCountCover.Listener) {
        findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).listener = listener
    }

    /**
     * Only stores the values and redraws nothing. An omitted offNum or busyNum becomes -1, so
     * setCounts(5) followed by setCoverState(true) shows the load-failed state instead of 5.
     */
    fun setCounts(deviceNum: Int, offNum: Int = -1, busyNum: Int = -1) {
        this.deviceNum = deviceNum
        this.offNum = offNum
        this.busyNum = busyNum
    }

    fun setCoverState(clickable: Boolean, coverHidden: Boolean = false) {
        isClickable = clickable
        findViewById<AppCompatImageView>(ViewIds.iv_device_list_right_arrow).visibility = if (clickable) VISIBLE else GONE
        findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).visibility = VISIBLE
        if (coverHidden) {
            // coverHidden takes priority over the stored counts and shows the loading animation.
            findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).hideCover()
        } else {
            if (isCountUnset()) {
                // 数量未设置：显示加载失败提示并隐藏数量区域
                findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).setLoadFailVisible(false)
                findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).findViewById<ConstraintLayout>(ViewIds.layout_device_cover_container).visibility = GONE
                findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).findViewById<ConstraintLayout>(ViewIds.project_manager_no_device_container).visibility = GONE
            } else {
                findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).setLoadFailVisible(true)
                findViewById<DeviceListCountCover>(ViewIds.project_manager_device_count_cover).updateCounts(deviceNum, offNum, busyNum)
            }
        }
    }

    private fun isCountUnset(): Boolean {
        // A single -1 is enough to count as unset, so a card must pass non-negative offline and
        // busy values to show any numbers.
        return deviceNum == -1 || offNum == -1 || busyNum == -1
    }

}
