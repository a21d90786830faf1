/*
 * Starts adding a pager microphone or a network speaker by asking ServerConfigViewModel for a
 * server list while a loading indicator shows. One observer, registered at construction, dismisses
 * the indicator when a result arrives. On success it opens DeviceAddByQrcodeActivity for the
 * chosen platform; otherwise it shows the result's message as a toast.
 */
package app.device.helper

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.device.viewmodel.ServerConfigViewModel
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.add.AddTargetPlatform
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity

class DevicePresenter(private val activity: BaseActivity) {

    private var serverConfigViewModel: ServerConfigViewModel? = null

    init {
        observeServerConfig(activity)
    }

    /**
     * Gets the activity-scoped view model the first time it is needed and caches it, so the
     * observer set up in init and later requests share one instance.
     */
    val viewModel: ServerConfigViewModel
        get() = serverConfigViewModel ?: ViewModelProvider(activity).get(ServerConfigViewModel::class.java).also {
            serverConfigViewModel = it
        }

    fun requestPagerMicrophoneAdd() {
        activity.showLoading2("")
        viewModel.requestServerList(2)
    }

    fun requestNetworkSpeakerAdd() {
        activity.showLoading2("")
        viewModel.requestServerList(1)
        viewModel.loadNbsRegionList()
    }

    private fun observeServerConfig(activity: BaseActivity) {
        viewModel.serverConfigState.observe(activity, Observer { result ->
            activity.dismissLoading3()
            if (result.first) {
                // A third value of 1 selects NetworkSpeaker; any other value falls back to
                // PagerMicrophone.
                val target = if (result.third == 1) AddTargetPlatform.NetworkSpeaker else AddTargetPlatform.PagerMicrophone
                DeviceAddByQrcodeActivity.start(this.activity, 0, target)
            } else {
                activity.showTipsToast(result.second)
            }
        })
    }
}
