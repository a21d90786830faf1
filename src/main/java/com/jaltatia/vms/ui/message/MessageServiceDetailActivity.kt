/*
 * Shows the details of a cloud service cost: a hint line with the product name and a list of the
 * devices it covers. start() passes a cost id in the launching intent. onCreate then looks up the
 * matching CostDetail, and only after that builds the views. Both the hint and DeviceListAdapter
 * read that CostDetail.
 */
package com.jaltatia.vms.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.CloudServiceDeviceInfo
import com.jaltatia.vms.bean.CostDetail
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.BaseRecyclerAdapter
import com.jaltatia.foundation.DisplayUtils
import com.jaltatia.foundation.ViewUtils

class MessageServiceDetailActivity : BaseActivity() {

    /**
     * Set once in onCreate before any view reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCostDetail: CostDetail

    /**
     * Despite its name, this only resolves the intent's cost id to a CostDetail through the app's
     * alert message context.
     */
    private fun getOrCreateLoadingDialog() {
        val costId = intent.getStringExtra(EXTRA_COST_ID)
        mCostDetail = appContext.alertMessageContext.getCostDetail(costId)
    }

    private fun initViews() {
        val deviceListView = findViewById<RecyclerView>(R.id.detail_device_list_view)
        deviceListView.layoutManager = LinearLayoutManager(this)
        deviceListView.adapter = DeviceListAdapter()

        val contentTv = findViewById<TextView>(R.id.message_detail_content_tv)
        // The product name fills the format argument of the detail hint string.
        contentTv.text = getString(R.string.message_cloud_service_detail_hint, mCostDetail.productName)

        titleBar.setTitleText(getString(R.string.message_detail))

        ViewUtils.setOnClickListener(this, titleBar.leftIv)
    }

    /**
     * Back navigation happens only when the clicked view is the one found by
     * R.id.title_bar_left_back_iv; all other clicks are ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.title_bar_left_back_iv) -> onBackPressed()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_message_service_detail)
        // Must run before initViews, because the hint text and the adapter both dereference
        // mCostDetail.
        getOrCreateLoadingDialog()
        initViews()
    }

    private class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById<TextView>(R.id.detail_monitor_name_tv)
        val macView: TextView = itemView.findViewById<TextView>(R.id.detail_monitor_mac_tv)
        val validDateView: TextView = itemView.findViewById<TextView>(R.id.detail_monitor_valid_date_tv)
    }

    private inner class DeviceListAdapter : BaseRecyclerAdapter<DeviceViewHolder>() {

        override fun getItemCount() = mCostDetail.devInfos.size
        /**
         * Every row uses the same layout, so a single view type of 0 is enough.
         */
        override fun getItemViewType(position: Int) = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val view = LayoutInflater.from(this@MessageServiceDetailActivity)
                    .inflate(R.layout.listitem_cloud_service_detail, parent, false)
            return DeviceViewHolder(view)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            // Assumes every entry in devInfos is a CloudServiceDeviceInfo; any other type makes
            // this cast throw.
            val info = mCostDetail.devInfos[position] as CloudServiceDeviceInfo
            holder?.nameView?.text = info.deviceName
            holder?.macView?.text = info.macAddress
            // If endTimeStamp cannot be parsed as a Long, for example "abc", the valid-date field
            // is left blank instead of crashing the bind.
            try {
                holder?.validDateView?.text = DisplayUtils.formatTimestamp(info.endTimeStamp.toLong())
            } catch (e: NumberFormatException) {
                holder?.validDateView?.text = ""
            }
        }

    }

    companion object {
        const val EXTRA_COST_ID = "extra_cost_id"

        /**
         * Uses the key EXTRA_COST_ID, the same one the detail lookup reads back.
         */
        fun start(activity: Activity, costId: String) {
            val intent = Intent(activity, MessageServiceDetailActivity::class.java)
            intent.putExtra(EXTRA_COST_ID, costId)
            activity.startActivity(intent)
        }
    }
}
