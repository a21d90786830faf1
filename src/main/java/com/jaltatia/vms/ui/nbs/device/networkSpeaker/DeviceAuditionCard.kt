/*
 * Provides a card view for starting a device audition, inflated from its own layout into this
 * RelativeLayout. Clicks are forwarded to an optional AuditionListener: the cancel text hides the
 * card and reports a cancel, and the audition area reports a start. The host switches the card
 * between its idle and listening looks with showAuditionStart and showAuditionListening.
 */
package com.jaltatia.vms.ui.nbs.device.networkSpeaker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView

import app.device.common.ViewIds

import com.jaltatia.vms.R

class DeviceAuditionCard @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    @AttrRes defStyleAttrId: Int = 0
) :
    RelativeLayout(context, attributeSet, defStyleAttrId) {
    interface AuditionListener {
        fun onAuditionStart()
        fun onAuditionCancel()
    }

    /**
     * The click handlers look up child views, so they must be attached after the layout is
     * inflated into this view. Cancel hides the card before notifying the listener.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_audition_card, this, true)
        findViewById<TextView>(ViewIds.title_batch_edit_audition_set_cancel).setOnClickListener {
            this.visibility = View.GONE
            listener?.onAuditionCancel()
        }
        findViewById<RelativeLayout>(ViewIds.layout_click_audition).setOnClickListener {
            listener?.onAuditionStart()
        }
    }

    /**
     * While this is null, clicks still run but reach no one.
     */
    var listener: AuditionListener? = null

    fun getTitleBar(): View {
        return findViewById<RelativeLayout>(ViewIds.layout_audition_title_bar)
    }

    fun showAuditionStart() {
        findViewById<RelativeLayout>(ViewIds.layout_click_audition).isEnabled = true
        findViewById<TextView>(ViewIds.tv_click_audition_tip).text =
            context.getString(R.string.device_click_start_audition)
        findViewById<AppCompatImageView>(ViewIds.iv_audition_status).isEnabled = true
    }

    /**
     * Disabling the click area stops further audition starts until showAuditionStart enables it
     * again.
     */
    fun showAuditionListening() {
        findViewById<RelativeLayout>(ViewIds.layout_click_audition).isEnabled = false
        findViewById<TextView>(ViewIds.tv_click_audition_tip).text =
            context.getString(R.string.device_audition_listening)
        findViewById<AppCompatImageView>(ViewIds.iv_audition_status).isEnabled = false
    }
}
