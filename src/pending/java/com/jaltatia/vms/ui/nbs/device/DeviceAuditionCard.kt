/*
 * A card view that inflates the audition layout into itself and turns taps into calls on an
 * optional listener. Tapping the click area asks to start an audition. Tapping the cancel title
 * hides the whole card and asks to stop. The owning screen switches the card between an enabled
 * start look and a disabled listening look, and while the click area is disabled Android does not
 * deliver its clicks.
 */
package com.jaltatia.vms.ui.nbs.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaltatia.vms.R

/**
 * nbs device audition click card
 */
class DeviceAuditionCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Both click handlers read listener when the tap happens, so a listener set after construction
     * still receives the taps.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_audition_card, this, true)
        val titleBatchEditAuditionSetCancel: TextView = findViewById(R.id.title_batch_edit_audition_set_cancel)
        titleBatchEditAuditionSetCancel.setOnClickListener {
            // The card is hidden before the listener is told, so it disappears even when no
            // listener is set.
            visibility = GONE
            if (null != listener) {
                listener?.onStopAudition()
            }
        }
        val layoutClickAudition: RelativeLayout = findViewById(R.id.layout_click_audition)
        layoutClickAudition.setOnClickListener {
            if (null != listener) {
                listener?.onStartAudition()
            }
        }
    }

    /**
     * While this is null, taps only change visibility and no callbacks are made.
     */
    var listener: AuditionListener? = null

    /**
     * Exposes the card's title bar so the owner can hide it, and the cancel action with it.
     */
    fun getTitleBar(): View {
        return findViewById<RelativeLayout>(R.id.layout_audition_title_bar)
    }

    fun showStartState() {
        val layoutClickAudition: RelativeLayout = findViewById(R.id.layout_click_audition)
        layoutClickAudition.isEnabled = true
        val tvClickAuditionTip: TextView = findViewById(R.id.tv_click_audition_tip)
        tvClickAuditionTip.text = context.getString(R.string.device_click_start_audition)
        val ivAuditionStatus: ImageView = findViewById(R.id.iv_audition_status)
        ivAuditionStatus.isEnabled = true
    }

    /**
     * Disables both the click area and the status icon, so no second start can be tapped until
     * showStartState runs.
     */
    fun showListeningState() {
        val layoutClickAudition: RelativeLayout = findViewById(R.id.layout_click_audition)
        layoutClickAudition.isEnabled = false
        val tvClickAuditionTip: TextView = findViewById(R.id.tv_click_audition_tip)
        tvClickAuditionTip.text = context.getString(R.string.device_audition_listening)
        val ivAuditionStatus: ImageView = findViewById(R.id.iv_audition_status)
        ivAuditionStatus.isEnabled = false
    }


    interface AuditionListener {
        fun onStartAudition()
        fun onStopAudition()
    }
}
