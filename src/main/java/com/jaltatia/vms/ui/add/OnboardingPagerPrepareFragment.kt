/*
 * Runs the prepare step of onboarding: it checks whether the phone is already on a Wi-Fi network
 * whose SSID starts with the device's access-point prefix. If so, it starts a scan filtered to
 * that prefix and waits for the result in wifiEventListener. The listener picks the result that
 * matches the current SSID, hands it to OnBoardingActivity, connects to it and moves on to Wi-Fi
 * selection. Otherwise the user is sent to pick the device network. connectToAudDevice sets
 * currentSsid and requestId and the listener reads them, so the listener must be registered in
 * initData before any scan is started.
 */
package com.jaltatia.vms.ui.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.device.common.ViewIds
import com.jaltatia.foundation.DisplayUtils
import app.device.utils.TPWifiManager
import com.jaltatia.foundation.bean.TPWifiScanResult
import com.jaltatia.vms.R
import com.jaltatia.vms.util.VmsUtils

class OnboardingPagerPrepareFragment : DeviceAddBaseFragment() {

    /**
     * Taken from the "reset_device" argument and cleared in resetFinished.
     */
    private var resetRequested: Boolean = false
    private val simpleName: String = OnboardingPagerPrepareFragment::class.java.simpleName
    private var currentSsid: String = ""
    /**
     * Id returned by startScan. Events with any other id are ignored, so scans started elsewhere
     * never drive this screen.
     */
    private var requestId = 0
    /**
     * Reset at each matching event, then set to the last result whose SSID equals currentSsid.
     */
    private var scanResult: TPWifiScanResult? = null
    fun getTAG(): String = simpleName

    /**
     * Called from onViewCreated before initView. The listener is registered first so that a scan
     * started right away on the reset path can be delivered.
     */
    override fun initData() {
        TPWifiManager.getInstance(activity?.applicationContext).registerEventListener(wifiEventListener)
        // A missing argument or missing arguments bundle counts as false.
        resetRequested = arguments?.getBoolean("reset_device") ?: false
        if (resetRequested) {
            connectToAudDevice()
        }
    }

    override fun initView(rootView: View) {
        val onBoardingActivity = this.activity as OnBoardingActivity
        val titleBar = onBoardingActivity.getTitleBar()
        onBoardingActivity.initTitleBar(titleBar)
        titleBar.setLeftButton(R.drawable.selector_titlebar_back_light, View.OnClickListener {
            onBoardingActivity.onBackPressed()
        })
        // The confirm button retries the same check-and-scan path.
        requireView().findViewById<TextView>(ViewIds.device_add_pager_one_ok_tv).setOnClickListener {
            connectToAudDevice()
        }
        // The error link goes to the reset instructions page instead of scanning.
        requireView().findViewById<TextView>(ViewIds.device_add_pager_one_error_tv).setOnClickListener {
            onBoardingActivity.showResetDevicePagerFragment()
        }
        val hintTV = requireView().findViewById<TextView>(ViewIds.device_add_pager_normal_hint)
        hintTV.setText(
            DisplayUtils.buildHighlightedText(
                R.string.onboarding_device_add_pager_prepare_hint, R.string.device_add_smartconfig_reset_time, this.activity,
                R.color.theme_highlight_on_bright_bg, null
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboard_pager_prepare, container, false)
    }

    /**
     * Pairs with the registration in initData, so each created view registers once and unregisters
     * once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        TPWifiManager.getInstance(activity?.applicationContext).unregisterEventListener(wifiEventListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initView(view)
    }

    /**
     * Both conditions must hold to scan; with Wi-Fi off or another SSID, the user is routed to
     * choose the device network.
     */
    fun connectToAudDevice() {
        currentSsid = TPWifiManager.getInstance(activity?.applicationContext).currentSSID
        if (currentSsid.startsWith("TP-LINK_AUD_")  && TPWifiManager.getInstance(activity?.applicationContext).isWifiEnabled()) {
            showLoading("")
            // Scan for the device's own access point
            requestId = TPWifiManager.getInstance(activity?.applicationContext).startScan(TPWifiManager.WifiSsidFilter("TP-LINK_AUD_"), null)
        } else {
            (activity as OnBoardingActivity).showSelectDeviceWifiFragment()
        }
    }

    // Picks the scan result matching the current SSID and hands it to the activity
    private val wifiEventListener = object : TPWifiManager.WifiEventListener {
        override fun onEventMainThread(event: TPWifiManager.WifiEvent) {
            // Only events of type 0 that carry this fragment's requestId are handled.
            if (event.type == 0 && event.requestId == requestId) {
                scanResult = null
                // Results are read only when errorCode is 0; any other code leaves scanResult null
                // and falls through to the not-found dialog.
                if (event.errorCode == 0) {
                    // A later match overwrites an earlier one. For results [A, X, X'] where X and
                    // X' both have SSID X, X' is kept.
                    for (scanResult1 in event.data as ArrayList<TPWifiScanResult?>) {
                        if (scanResult1?.ssid == currentSsid) {
                            scanResult = scanResult1
                        }
                    }
                }
                // A successful connect finishes the step; a failed connect only hides the loading
                // indicator and stays on this page.
                scanResult?.let {
                    (activity as OnBoardingActivity).setWifiScanResult(it)
                    if (TPWifiManager.getInstance(activity?.applicationContext).connectWifi(it.ssid)) {
                        resetFinished()
                    } else {
                        dismissLoading()
                    }
                } ?: run {
                    dismissLoading()
                    VmsUtils.showWifiNotFoundDialog(activity, getTAG(), scanResult?.ssid)
                }
            }
        }
    }

    /**
     * Hides loading, clears the reset flag and advances to Wi-Fi selection.
     */
    private fun resetFinished() {
        dismissLoading()
        resetRequested = false
        (activity as OnBoardingActivity).showSelectWifiFragment()
    }
}
