/*
 * Shows the account log-off web page in a WebView and bridges it to native actions. tel: and
 * mailto: links are intercepted and open a bottom dialog that dials the number or copies the
 * address. When the page calls callAPPLogOut through the "android" JavaScript object with the
 * signed-in user's name, the activity stops alert messages and push, opens
 * AccountPublicCloudActivity and finishes. Back steps through the web history before leaving the
 * screen.
 */
package com.jaltatia.vms.ui.account

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.ClipboardManager
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog
import com.jaltatia.vms.ui.common.CustomLayoutDialog
import com.jaltatia.vms.ui.common.LayoutBinder
import com.jaltatia.vms.ui.common.ViewHolder


/**
 * <pre>desc : 账号注销页面</pre>
 */
class AccountLogOffActivity : BaseActivity() {
    /**
     * The lookup runs on first access, so it must follow setContentLayout in onCreate. The !!
     * throws if the layout has no such view.
     */
    private val account_logoff_webview by lazy { findViewById<WebView>(R.id.account_logoff_webview)!! }

    /**
     * One dialog instance is reused; each showContactDialog call replaces its layout binder before
     * showing it.
     */
    private val contactDialog = CustomLayoutDialog.newInstance()

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, AccountLogOffActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_account_logoff)
        // Despite its name, this sets up the close button, the contact dialog's layout and dim
        // amount, and the hidden soft keyboard.
        getOrCreateLoadingDialog()
        val url = "https://service.vendor.example/accountoff/introduce"
        loadLogOffPage(url)
    }

    private fun getOrCreateLoadingDialog() {
        titleBar.updateLeftImage(R.drawable.selector_account_login_close, View.OnClickListener {
            finish()
        })
        contactDialog.apply {
            setLayoutId(R.layout.dialog_account_logoff_contact)
            setDimAmount(0.3f)
            setShowBottom(true)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun loadLogOffPage(url: String) {
        val webView = account_logoff_webview
        // Registered before loadUrl so the first page can already call
        // window.android.callAPPLogOut.
        webView.addJavascriptInterface(LogOffJsBridge(), "android")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var intercept = false
                when {
                    // A null URL is swallowed and nothing is loaded.
                    url == null -> {
                        intercept = true
                    }

                    url.startsWith("tel:") -> {
                        intercept = true
                        // Drops the 4-character "tel:" prefix, so "tel:12345" passes "12345".
                        showContactDialog(0, url.substring(4))
                    }

                    url.startsWith("mailto:") -> {
                        intercept = true
                        showContactDialog(1, url.substring(7))
                    }
                }
                // Other URLs fall through to the default, which returns false and lets the WebView
                // load them itself.
                return intercept || super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // With multiple windows enabled, a link that asks for a new window lands here. For an
            // anchor or image-anchor hit, its URL is sent to another app instead. True is returned
            // even when no app can open it, so no WebView window is created.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, message: Message?): Boolean {
                val result = view?.hitTestResult
                if (null != result && null != result.extra && (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    val intent = Intent()
                    intent.data = Uri.parse(result.extra)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, message)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs 0 to 100, so the loading indicator is hidden once the page is 80%
                // loaded. This check can pass on several callbacks.
                if (newProgress >= 80) {
                    dismissLoading3()
                }
            }
        }
        webView.loadUrl(url)
        showLoading2("")
        webView.settings.apply {
            //自适应屏幕
            useWideViewPort = true
            //设置JS可用
            javaScriptEnabled = true
            //缩小内容适应屏幕
            loadWithOverviewMode = true
            //设置缩放化
            setSupportZoom(true)
            builtInZoomControls = true //展示放大缩小控件
            displayZoomControls = false  // false 隐藏缩放控制控件,缩放右手依然可以滑动
            setSupportMultipleWindows(true)
            // Every load goes to the network, so the page is never served from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            blockNetworkImage = false

            // mixedContentMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }

    // 弹出联系方式对话框：type 0 拨打电话，type 1 复制邮箱
    private fun showContactDialog(type: Int, text: String) {
        contactDialog.apply {
            setLayoutBinder(object : LayoutBinder {
                override fun bindLayout(holder: ViewHolder, dialog: BaseCustomLayoutDialog) {
                    // The email text takes no argument, while the phone text is formatted with the
                    // number.
                    holder.findView<TextView>(R.id.dialogLogOffContactTv).text = if (type == 1) {
                        getString(R.string.account_logoff_email_dialog_content)
                    } else {
                        getString(R.string.account_logoff_phone_dialog_content, text)
                    }
                    holder.setOnClickListener(R.id.dialogLogOffContactTv, View.OnClickListener {
                        when (type) {
                            // Adds back the "tel:" prefix removed in shouldOverrideUrlLoading.
                            0 -> this@AccountLogOffActivity.dialPhone("tel:$text")
                            1 -> {
                                val clipboardManager =
                                    this@AccountLogOffActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboardManager.text = text
                                showTipsToast(
                                    getString(R.string.account_logoff_copy_email_toast)
                                )
                            }
                        }
                        // The dialog closes after either action.
                        contactDialog.dismissDialog()
                    })
                }
            })
            show(this@AccountLogOffActivity.supportFragmentManager)
        }
    }

    override fun onBackPressed() {
        when {
            // Back first walks the page history; only with no history does the activity close.
            account_logoff_webview.canGoBack() -> {
                account_logoff_webview.goBack()
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    // 注销成功逻辑
    inner class LogOffJsBridge {
        @JavascriptInterface
        fun callAPPLogOut(tplinkId: String) {
            // Logs out only when the id from the page equals the current user name; any other
            // value is ignored.
            if (accountContext.currentUserName == tplinkId) {
                // 停止消息推送
                alertMessageContext.stop()
                stopPushService()
                AccountPublicCloudActivity.launch(this@AccountLogOffActivity)
                finish()
            }
        }
    }
}
