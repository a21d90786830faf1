/*
 * Shows one web page in a WebView, taking the address and two display flags from the launching
 * intent that start builds. onCreate reads the flags before loadPage, which sets up the back
 * button and loads the page. loadPage also hides the loading view once progress passes half and
 * shows the page title unless the no-title flag is set. Back presses, from the title bar or the
 * hardware key, step back through page history before leaving the screen.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.common.HostFilterWebViewClient;

public class MineWebViewActivity extends BaseActivity {
    private WebView webView;
    private boolean noTitle;
    private boolean changeBackBtn;
    public static final String INTENT_URL = "mine_webview_url";
    public static final String INTENT_NO_TITLE = "mine_webview_no_title";
    public static final String INTENT_CHANGE_BACK_BTN = "mine_webview_change_back_btn";
    private void loadPage(String url) {
        // With changeBackBtn the left icon becomes a close button that finishes at once, skipping
        // page history. Otherwise it goes to onClick, which steps back through history first.
        if (changeBackBtn) {
            getTitleBar().setDividerVisibility(View.GONE);
            getTitleBar().setLeftIcon(R.drawable.selector_account_login_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            getTitleBar().getLeftIv().setOnClickListener(this);
        }

        webView = findViewById(R.id.mine_webview);
        webView.loadUrl(url);
        webView.setWebViewClient(new HostFilterWebViewClient(this, url));
        showLoading2(null);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading view shown above is dismissed once progress passes 50, before the
                // page has fully loaded.
                if (newProgress > 50) {
                    dismissLoading3();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!noTitle)
                    getTitleBar().setTitleText(title);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode fit the page to screen width. Zoom works by gesture
        // without on-screen controls, and the cache is not used.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_back_iv:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_mine_web_view);

        Intent intent = getIntent();
        // Both flags default to false when absent from the intent.
        noTitle = intent.getBooleanExtra(INTENT_NO_TITLE, false);
        changeBackBtn = intent.getBooleanExtra(INTENT_CHANGE_BACK_BTN, false);
        loadPage(intent.getStringExtra(INTENT_URL));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through page history while there is any; only then does
        // the default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Packs the address and both flags under the INTENT_* keys that onCreate reads.
     */
    public static void start(Activity activity, String url, boolean noTitle, boolean changeBackBtn) {
        Intent intent = new Intent(activity, MineWebViewActivity.class);
        intent.putExtra(MineWebViewActivity.INTENT_URL, url);
        intent.putExtra(MineWebViewActivity.INTENT_NO_TITLE, noTitle);
        intent.putExtra(MineWebViewActivity.INTENT_CHANGE_BACK_BTN, changeBackBtn);
        activity.startActivity(intent);
    }
}
