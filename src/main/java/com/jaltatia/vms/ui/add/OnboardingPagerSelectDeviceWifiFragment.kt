/*
 * Lets the user pick a device Wi-Fi network during onboarding and joins the phone to it. Scans
 * start from hideRetryLayout with an SSID prefix filter, and connects start from
 * connectSelectedWifi. Both report back through wifiEventListener, which acts only on events whose
 * id matches the latest scan or connect request. A reported success is checked after a delay and
 * the connect is retried if needed; a password error opens a dialog that stores the password and
 * reconnects.
 */
package com.jaltatia.vms.ui.add

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.device.common.ViewIds
import com.jaltatia.foundation.Logger
import app.device.utils.TPWifiManager
import com.jaltatia.foundation.bean.TPWifiScanResult
import com.jaltatia.vms.common.CommonWithPicEditTextDialog
import com.jaltatia.vms.util.VmsUtils

class OnboardingPagerSelectDeviceWifiFragment : OnboardingSelectWifiBaseFragment() {
    private val tag = OnboardingPagerPrepareFragment::class.java.simpleName
    /**
     * Ids returned by the latest scan and connect calls; events carrying any other id are ignored,
     * so a superseded request cannot update the list or the flow.
     */
    private var scanRequestId = 0
    private var connectRequestId = 0

    /**
     * Counts reconnect attempts made when a reported success is not yet seen as a real connection.
     */
    private var retryCount = 0
    private var selectedScanResult: TPWifiScanResult? = null
    private val handler = Handler(Looper.getMainLooper())
    private val maxRetryCount = 3
    private val retryDelay = 500L

    override fun initData() {
        super.initData()
        TPWifiManager.getInstance(activity?.applicationContext).registerListener(wifiEventListener)
    }


    override fun initView(rootView: View) {
        super.initView(rootView)

        // 为设备Wifi添加特殊逻辑
        val mockWifiOther = requireView().findViewById<TextView>(ViewIds.wifi_select_others_tv)
        // Hides the manual other-network entry and its input divider, so only scanned results can
        // be chosen.
        mockWifiOther.visibility = View.GONE
        val view = requireView().findViewById<View>(ViewIds.device_add_detail_input_line_view)
        view.visibility = View.GONE
        val text = requireView().findViewById<EditText>(ViewIds.onboarding_device_add_select_wifi_guide_content_tv)
        text.setText(com.jaltatia.vms.R.string.onboarding_add_pager_select_wifi_guide_content)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TPWifiManager.getInstance(activity?.applicationContext).unregisterListener(wifiEventListener)
        // Drops any pending verification runnable so it cannot run against the activity after the
        // view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onOtherNetworkSelected(result: TPWifiScanResult) {
        // 后续操作与wifi相同
        onWifiConnect(result)
    }


    override fun onWifiConnect(result: TPWifiScanResult) {
        selectedScanResult = result
        (activity as OnBoardingActivity).setWifiScanResult(selectedScanResult)
        connectSelectedWifi()
    }

    private val wifiEventListener = object : TPWifiManager.WifiEventListener {
        override fun onEventMainThread(event: TPWifiManager.WifiEvent) {
            when (event.type) {
                0 -> {
                    // hasScanResult marks a scan in flight, so clearing it here lets
                    // hideRetryLayout start another scan.
                    if (event.requestId == scanRequestId) {
                        setHasScanResult(false)
                        setRefreshing(false)
                        if (event.errorCode == 0) { //success
                            // The list was cleared when the scan started, so the results fill an
                            // empty list.
                            getWifiList().addAll(event.data as ArrayList<TPWifiScanResult>)
                        } else {
                            setRetryLayoutVisible(true)
                        }
                        getAdapter()?.notifyDataSetChanged()
                    }
                }

                1 -> {
                    Logger.logi(tag, "wifi connect finish")
                    if (event.requestId == connectRequestId) {
                        when (event.errorCode) {
                            0 -> {
                                // A success code is not relied on alone: after retryDelay (500 ms)
                                // the connection to the chosen SSID is checked. With maxRetryCount
                                // 3, a connect that keeps failing the check is reissued three
                                // times, and the fourth failed check resets retryCount and shows
                                // the disconnect tips.
                                handler.postDelayed({
                                    if (TPWifiManager.getInstance(activity?.applicationContext).isConnectedTo(selectedScanResult?.ssid)) {
                                        finishOnboarding()
                                    } else if (retryCount < maxRetryCount) {
                                        // The reissued connect replaces connectRequestId, so its
                                        // completion event comes back into this branch.
                                        retryCount++
                                        connectRequestId = TPWifiManager.getInstance(activity?.applicationContext)
                                            .connectWifi(selectedScanResult, true)
                                    } else {
                                        retryCount = 0
                                        dismissLoading()
                                        VmsUtils.showWifiDisconnectTips(activity, tag, selectedScanResult?.ssid)
                                    }
                                }, retryDelay)
                            }

                            -3 -> {
                                // This code leads to a password prompt instead of the generic
                                // tips; loading is closed first so the dialog can be used.
                                dismissLoading()
                                showPasswordDialog()
                            }

                            else -> {
                                dismissLoading()
                                VmsUtils.showWifiDisconnectTips(activity, tag, selectedScanResult?.ssid)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 完成配网
     */
    private fun finishOnboarding() {
        dismissLoading()
        (activity as OnBoardingActivity).showSelectWifiFragment()
    }

    private fun showPasswordDialog() {
        val passwordDialog = CommonWithPicEditTextDialog.newInstance(
            getString(com.jaltatia.vms.R.string.onboarding_device_enter_password_dialog),
            true,
            false,
            2
        )
            .setConfirmListener(object : CommonWithPicEditTextDialog.ConfirmListener {
                override fun onConfirmClicked(dialog: CommonWithPicEditTextDialog) {
                    dialog.dismiss()
                    selectedScanResult?.let {
                        // The typed password is stored on the selected result, which is pushed to
                        // the activity again and reconnected under a new request id.
                        it.setPassword(dialog.getEditText().clearEditText.text.toString())
                    }
                    (activity as OnBoardingActivity).setWifiScanResult(selectedScanResult)
                    showLoading("")
                    connectSelectedWifi()
                }
            })
        passwordDialog.show(requireFragmentManager(), tag)
    }

    override fun hideRetryLayout() {
        super.hideRetryLayout()
        // Starts a scan only when none is in flight; the flag stays true until the matching scan
        // event arrives.
        if (!getHasScanResult()) {
            getWifiList().clear()
            setHasScanResult(true)
            scanRequestId = TPWifiManager.getInstance(activity?.applicationContext)
                .scanWifi(TPWifiManager.WifiSsidFilter("TP-LINK_AUD_"), null)
        }

    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen restores the full retry budget for the next connect.
        retryCount = 0
    }


    /**
     * Loading stays visible until the connect event ends in success, the disconnect tips or the
     * password prompt.
     */
    fun connectSelectedWifi() {
        showLoading("")
        connectRequestId = TPWifiManager.getInstance(activity?.applicationContext)
            .connectWifi(selectedScanResult, true)
    }
}
