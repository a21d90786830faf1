/*
 * A white FrameLayout that inflates the batch-edit layout into itself and exposes its controls as
 * public fields for an owner to wire up. It adds no listeners or state of its own, so all behavior
 * comes from whoever holds it.
 */
package com.jaltatia.vms.ui.nbs.device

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

class NBSDialogDeviceBatch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val itemView: View

    /**
     * Declared lateinit but assigned in init, so these are set before any outside code can read
     * them.
     */
    lateinit var tvCancel: TextView
    lateinit var tvConfirm: TextView

    lateinit var layoutClickAudition: DeviceAuditionCard
    lateinit var layoutVolumeConfig: RelativeLayout
    lateinit var itemVolumeConfig: SettingItemView
    lateinit var itemVolumeSeekbar: VolumeSeekBar
    lateinit var itemSwitchSet: SettingItemView


    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        // With attachToRoot true, inflate returns this layout itself, so itemView is this view and
        // the lookups below search its newly added children.
        itemView = LayoutInflater.from(context).inflate(R.layout.dialog_nbs_device_batch, this, true)

        tvCancel = itemView.findViewById(R.id.title_batch_edit_set_cancel)
        tvConfirm = itemView.findViewById(R.id.title_batch_edit_set_confirm)

        layoutClickAudition = itemView.findViewById(R.id.layout_click_audition)
        layoutVolumeConfig = itemView.findViewById(R.id.layout_volume_config)
        itemVolumeConfig = itemView.findViewById(R.id.nbs_device_volume_config)
        itemVolumeSeekbar = itemView.findViewById(R.id.nbs_device_volume_seekbar)
        itemSwitchSet = itemView.findViewById(R.id.device_list_audio_switch_set)
    }

}
