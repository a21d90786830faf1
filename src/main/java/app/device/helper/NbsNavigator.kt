/*
 * Top-level functions that open the NBS screens from an Activity or a Fragment, generated for Java
 * callers as class NbsNavigator. Most of them build an Intent carrying project, region or device
 * ids under "extra_*" keys and start it for a result with their own request code in 4001–4009, so
 * the caller's onActivityResult can tell which screen returned. openProject and openNbsHome first
 * read the NBS subsystem login flag and pick NBSMainActivity or MainActivity. No state is kept
 * between calls; each call reads the flag again.
 */
@file:JvmName("NbsNavigator")

package app.device.helper

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.ui.devicelist.SelectRegionActivity
import com.jaltatia.vms.ui.main.MainActivity
import com.jaltatia.vms.ui.main.NBSMainActivity
import com.jaltatia.vms.ui.nbs.device.networkSpeaker.NBSDeviceDetailActivity
import com.jaltatia.vms.ui.nbs.device.networkSpeaker.NBSDeviceListActivity
import com.jaltatia.vms.ui.nbs.device.networkSpeaker.NBSDeviceSettingActivity
import com.jaltatia.vms.ui.nbs.device.networkSpeaker.SpeakerDeviceBatchEditActivity
import com.jaltatia.vms.ui.nbs.device.pager.PagerDeviceBatchEditActivity
import com.jaltatia.vms.ui.nbs.device.pager.PagerDeviceDetailActivity
import com.jaltatia.vms.ui.nbs.device.pager.PagerDeviceListActivity
import com.jaltatia.vms.ui.nbs.message.NBSAlarmMessageListOfDeviceActivity
import com.jaltatia.vms.ui.nbs.speak.ConfigNBSSpeakDeviceActivity
import com.jaltatia.vms.ui.nbs.speak.NBSHistoryBatchEditActivity

/*
 * NBS导航工具
 * 负责处理NBS相关Activity的跳转逻辑。
 */

private fun isNbsSubSystemLogin(): Boolean {
    // The flag is read from the application context on every call, so a login change affects the
    // next navigation without any reset here.
    return VMSApplication.instance.appContext.isNBSSubSystemLogin
}

fun openProject(
    activity: Activity,
    projectId: String
) {
    // For example, under an NBS subsystem login, project "p1" opens NBSMainActivity on tab 0 with
    // "p1"; otherwise MainActivity's preview starter receives "p1".
    if (isNbsSubSystemLogin()) {
        openNbsMainWithProject(activity, projectId)
    } else {
        MainActivity.startPreviewActivity(activity, projectId, false, true)
    }
}

fun openPagerDeviceDetail(
    activity: Activity,
    projectId: String,
    deviceID: String
) {
    val intent = Intent(activity, PagerDeviceDetailActivity::class.java).apply {
        putExtra("extra_project_id", projectId)
        putExtra("extra_device_id", deviceID)
    }
    // Request code 4006 marks results coming back from the pager detail screen.
    activity.startActivityForResult(intent, 4006)
}

fun openRegionSelect(
    activity: Activity,
    projectId: String,
    regionId: String
) {
    SelectRegionActivity.start(activity, projectId, regionId, true, false)
}

fun openNbsMain(activity: Activity) {
    val intent = Intent(activity, NBSMainActivity::class.java).apply {
        // Tab 2 is selected, whereas openNbsMainWithProject selects tab 0.
        putExtra("tab_index", 2)
        // With CLEAR_TOP and SINGLE_TOP, an NBSMainActivity already in the task has the screens
        // above it finished and receives this intent through onNewIntent instead of being
        // recreated.
        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    activity.startActivity(intent)
}

fun openPagerDeviceList(
    activity: Activity,
    projectId: String
) {
    val intent = Intent(activity, PagerDeviceListActivity::class.java).apply {
        putExtra("extra_project_id", projectId)
        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    // Request code 4008 marks results from the pager list; the clear-top flags apply even though a
    // result is expected.
    activity.startActivityForResult(intent, 4008)
}

fun openNbsHome(activity: Activity) {
    if (isNbsSubSystemLogin()) {
        openNbsMain(activity)
    } else {
        // In the non-NBS login, MainActivity is reached through its push entry with 2 and true
        // instead of through NBSMainActivity.
        MainActivity.startFromPush(activity, 2, true)
    }
}

fun openPagerBatchEdit(
    activity: Activity,
    projectId: String
) {
    val intent = Intent(activity, PagerDeviceBatchEditActivity::class.java).apply {
        putExtra("extra_project_id", projectId)
    }
    // Request code 4007 marks results from pager batch editing.
    activity.startActivityForResult(intent, 4007)
}

fun openNbsMainWithProject(
    activity: Activity,
    projectId: String
) {
    val intent = Intent(activity, NBSMainActivity::class.java).apply {
        putExtra("tab_index", 0)
        putExtra("extra_project_id", projectId)
        // CLEAR_TOP without SINGLE_TOP, for a standard launch mode, finishes an existing
        // NBSMainActivity and creates a new one, so the project extra arrives in onCreate.
        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    activity.startActivity(intent)
}

fun openNbsDeviceList(
    activity: Activity,
    projectId: String,
    regionId: String
) {
    val intent = Intent(activity, NBSDeviceListActivity::class.java).apply {
        putExtra("extra_region_id", regionId)
        putExtra("extra_project_id", projectId)
        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    // Request code 4009 marks results from the speaker device list.
    activity.startActivityForResult(intent, 4009)
}

fun openNbsDeviceDetail(
    activity: Activity,
    projectId: String,
    regionId: String,
    deviceID: String
) {
    val intent = Intent(activity, NBSDeviceDetailActivity::class.java).apply {
        putExtra("extra_region_id", regionId)
        putExtra("extra_project_id", projectId)
        putExtra("extra_device_id", deviceID)
    }
    // Detail (4001) and settings (4002) carry the same three extras and differ only in target
    // screen and request code.
    activity.startActivityForResult(intent, 4001)
}

fun openNbsDeviceSettings(
    activity: Activity,
    projectId: String,
    regionId: String,
    deviceID: String
) {
    val intent = Intent(activity, NBSDeviceSettingActivity::class.java).apply {
        putExtra("extra_region_id", regionId)
        putExtra("extra_project_id", projectId)
        putExtra("extra_device_id", deviceID)
    }
    activity.startActivityForResult(intent, 4002)
}

fun openSpeakerBatchEdit(
    activity: Activity,
    projectId: String,
    regionId: String
) {
    val intent = Intent(activity, SpeakerDeviceBatchEditActivity::class.java).apply {
        putExtra("extra_region_id", regionId)
        putExtra("extra_project_id", projectId)
    }
    // Request code 4003 marks results from speaker batch editing.
    activity.startActivityForResult(intent, 4003)
}

fun openAlarmMessages(
    fragment: Fragment,
    projectID: String,
    deviceName: String,
    deviceID: String,
    messageTriggerSource: Int
) {
    val intent = Intent(fragment.activity, NBSAlarmMessageListOfDeviceActivity::class.java).apply {
        putExtra("extra_project_id", projectID)
        putExtra("extra_device_name", deviceName)
        putExtra("extra_device_id", deviceID)
        putExtra("extra_nbs_message_trigger_source_type", messageTriggerSource)
    }
    // Started through the fragment, so the result with code 4004 is delivered to that fragment's
    // onActivityResult.
    fragment.startActivityForResult(intent, 4004)
}

fun openSpeakConfig(
    fragment: Fragment,
    projectId: String,
    configId: Long
) {
    val intent = Intent(fragment.activity, ConfigNBSSpeakDeviceActivity::class.java).apply {
        // A configId of 0 or below leaves the extra out entirely: 12 is sent, 0 is not, so the
        // receiver sees no config id at all.
        if (configId > 0) putExtra("extra_nbs_config_id", configId)
        putExtra("extra_project_id", projectId)
    }
    fragment.startActivityForResult(intent, 4005)
}

fun openHistoryBatchEdit(
    fragment: Fragment,
    projectId: String
) {
    val intent = Intent(fragment.activity, NBSHistoryBatchEditActivity::class.java).apply {
        putExtra("extra_project_id", projectId)
    }
    // Uses request code 4005, the same as openSpeakConfig.
    fragment.startActivityForResult(intent, 4005)
}
