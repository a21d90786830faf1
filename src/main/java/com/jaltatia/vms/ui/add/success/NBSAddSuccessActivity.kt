/*
 * Shows the add-success screen for devices added through the NBS path. It reuses the cloud-tip
 * layout but hides its cloud card and generic project picker, showing an NBS project/region
 * selector instead. Which rows appear depends on the target platform held by DeviceAddManager.
 * Tapping a row opens the project or region picker, and the next step passes the device, project
 * and region ids held by the view model on to the naming screen.
 */
package com.jaltatia.vms.ui.add.success

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.device.common.ViewIds
import com.jaltatia.vms.R
import com.jaltatia.vms.ui.add.AddTargetPlatform
import com.jaltatia.vms.ui.add.DeviceAddManager
import com.jaltatia.vms.ui.add.DeviceAddSetNameActivity
import com.jaltatia.vms.ui.devicelist.SelectProjectActivity
import com.jaltatia.vms.ui.devicelist.SelectRegionActivity

class NBSAddSuccessActivity : DeviceAddSuccessBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every findViewById call there looks up
        // views in this layout.
        setContentView(R.layout.activity_device_add_success_cloud_tip)

        initData()
        initViews()
    }


    override fun initViews() {
        super.initViews()
        // The cloud card and the base class's projectSelectLayout are hidden so that only the NBS
        // selector below is visible.
        findViewById<ConstraintLayout>(ViewIds.cloud_service_card_layout).visibility = View.GONE

        projectSelectLayout.visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.device_add_nbs_device_select_layout).visibility = View.VISIBLE

        // Both rows send clicks to this activity's onClick, which tells them apart by comparing
        // view identity.
        findViewById<RelativeLayout>(ViewIds.device_add_nbs_device_project_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.device_add_nbs_device_region_layout).setOnClickListener(this)

        // Only the pager-microphone target swaps the selector background; every other target keeps
        // the layout's default.
        if(DeviceAddManager.instance.state==AddTargetPlatform.PagerMicrophone){
            findViewById<LinearLayout>(ViewIds.device_add_nbs_device_select_layout).background=
            resources.getDrawable(R.drawable.selector_device_add_success_select_node)
        }

        // The region row and both divider lines are shown only for NetworkSpeaker, so any other
        // target, PagerMicrophone included, is offered the project row alone.
        findViewById<View>(ViewIds.device_add_nbs_device_project_line_iv).visibility=if(DeviceAddManager.instance.state==AddTargetPlatform.NetworkSpeaker)View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(ViewIds.device_add_nbs_device_region_layout).visibility=if(DeviceAddManager.instance.state==AddTargetPlatform.NetworkSpeaker)View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.device_add_nbs_device_region_line_iv).visibility= if(DeviceAddManager.instance.state==AddTargetPlatform.NetworkSpeaker)View.VISIBLE else View.GONE
    }

    /**
     * Rebinds projectNameView and regionNameView to the NBS rows after the base setup, then fills
     * them with the view model's current names.
     */
    override fun initProjectViews() {
        super.initProjectViews()
        projectNameView=findViewById(R.id.device_add_nbs_device_project_name_tv)
        regionNameView=findViewById(R.id.device_add_nbs_device_region_name_tv)

        projectNameView.text=viewModel.projectName
        regionNameView.text=viewModel.regionName
    }

    /**
     * super.onClick runs first for the base class's own views; the checks below match only the two
     * NBS rows, so any other view does nothing here.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<RelativeLayout>(ViewIds.device_add_nbs_device_project_layout)) {
            SelectProjectActivity.start5(this, viewModel.projectId)
        } else if (v == findViewById<RelativeLayout>(ViewIds.device_add_nbs_device_region_layout)) {
            // The region picker receives both the project id and the region id, so it opens within
            // the currently chosen project.
            SelectRegionActivity.start(this, viewModel.projectId, viewModel.regionId,true,true)
        }
    }

    /**
     * Overrides the base next step without calling super and goes straight to naming, using the
     * ids the view model holds at this moment.
     */
    override fun onNextStep() {
        DeviceAddSetNameActivity.start(this, viewModel.deviceId, viewModel.projectId, viewModel.regionId)
    }
}
