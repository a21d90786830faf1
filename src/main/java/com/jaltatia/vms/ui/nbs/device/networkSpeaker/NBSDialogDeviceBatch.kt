/*
 * A white, full-size panel for batch editing speakers. It inflates its layout into itself and
 * exposes the cancel and confirm titles, the audition card, the volume section and the audio
 * switch row as public properties. It holds no behaviour of its own; the owner attaches values and
 * listeners to those views.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaltatia.vms.R
import com.jaltatia.vms.common.VolumeSeekBar
import com.jaltatia.vms.ui.devicelist.SettingItemView

class NBSDialogDeviceBatch(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Inflated with attachToRoot true, so the layout becomes this FrameLayout's child. The lookups
     * below run after this initializer because Kotlin runs initializers in declaration order.
     */
    val itemView: View = LayoutInflater.from(context).inflate(R.layout.dialog_nbs_device_batch, this, true)

    // 标题栏
    var tvCancel = itemView.findViewById<TextView>(R.id.title_batch_edit_set_cancel)
    var tvConfirm = itemView.findViewById<TextView>(R.id.title_batch_edit_set_confirm)

    // 点击试听
    var layoutClickAudition = itemView.findViewById<DeviceAuditionCard>(R.id.layout_click_audition)

    // 音量配置
    var layoutVolumeConfig = itemView.findViewById<RelativeLayout>(R.id.layout_volume_config)
    /**
     * The row and the seek bar sit inside layoutVolumeConfig, so hiding that layout hides both.
     */
    var itemVolumeConfig = itemView.findViewById<SettingItemView>(R.id.nbs_device_volume_config)
    var itemVolumeSeekbar = itemView.findViewById<VolumeSeekBar>(R.id.nbs_device_volume_seekbar)

    // 音频配置
    var itemSwitchSet = itemView.findViewById<SettingItemView>(R.id.device_list_audio_switch_set)

}
