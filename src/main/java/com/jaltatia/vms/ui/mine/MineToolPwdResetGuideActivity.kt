/*
 * Shows a password-reset guide in a WebView, with the header text and a confirm button chosen by
 * the "mine_phone_st" extra. When that extra is non-empty, the confirm button opens
 * MineToolResetPwdActivity with the same value; otherwise the button is hidden and the manual
 * title is shown. The WebView loads one fixed remote page through HostFilterWebViewClient.
 * getOrCreateLoadingDialog shows a loading indicator that a chrome client dismisses as the page
 * loads.
 */
package com.jaltatia.vms.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.device.common.ViewIds
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.TitleBar
import com.jaltatia.vms.ui.common.HostFilterWebViewClient
import com.jaltatia.vms.ui.common.TPLollipopFixedWebView

class MineToolPwdResetGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_tool_pwd_reset_guide)
        findViewById<TitleBar>(ViewIds.pwdResetGuideTitleBar).setRightVisibility(View.INVISIBLE).setOnLeftClickListener { finish() }

        // A missing or empty extra yields null or false here, so both cases take the manual
        // branch.
        if (intent.getStringExtra("mine_phone_st")?.isNotEmpty() == true) {
            findViewById<TextView>(ViewIds.pwdResetGuideTitleTv).text = getString(R.string.mine_tool_pwd_reset_guide_title)
            findViewById<TextView>(ViewIds.resetPwdGuideConfirmTv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.resetPwdGuideConfirmTv).setOnClickListener {
                MineToolResetPwdActivity.start(this, intent.getStringExtra("mine_phone_st"))
            }
        } else {
            findViewById<TextView>(ViewIds.resetPwdGuideConfirmTv).visibility = View.GONE
            findViewById<TextView>(ViewIds.pwdResetGuideTitleTv).text = getString(R.string.mine_tool_pwd_reset_manual_title)
        }

        findViewById<TPLollipopFixedWebView>(ViewIds.resetPwGuideWebview).loadUrl("https://service.vendor.example/app/security/guide")
        // The same view is looked up again as a WebView, and its client is given the same start
        // URL.
        findViewById<WebView>(ViewIds.resetPwGuideWebview).webViewClient = HostFilterWebViewClient(this, "https://service.vendor.example/app/security/guide")
        getOrCreateLoadingDialog()
    }


    /**
     * Shows the loading indicator, hides it through progress callbacks and turns on JavaScript,
     * wide viewport and pinch zoom without on-screen controls.
     */
    private fun getOrCreateLoadingDialog() {
        showLoading2(null)
        findViewById<TPLollipopFixedWebView>(ViewIds.resetPwGuideWebview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The check is strictly greater: progress 80 keeps the indicator and 81 dismisses
                // it. This can fire several times as progress climbs to 100.
                if (newProgress > 80) dismissLoading3()
            }
        }

        with(findViewById<TPLollipopFixedWebView>(ViewIds.resetPwGuideWebview)) {
            val webSettings = settings
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
            // Serves a cached copy even if stale and goes to the network only when nothing is
            // cached.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

    }

    companion object launcher {
        /**
         * A null phoneSt is stored as a null extra, which leads the activity to the manual-guide
         * branch.
         */
        fun start(activity: Activity,phoneSt:String?) {
            val intent = Intent(activity, MineToolPwdResetGuideActivity::class.java)
            intent.putExtra("mine_phone_st", phoneSt)
            activity.startActivityForResult(intent, 1106)
        }
    }
}
