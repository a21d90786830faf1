/*
 * Blocks WebView resource requests by answering with an empty response when the URL does not
 * parse, has no host, or has a host that VmsUtils.isIllegalHost rejects. Other requests fall
 * through to the default handling.
 */
package com.jaltatia.vms.ui.common;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatia.vms.util.VmsUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HostFilterWebViewClient extends WebViewClient {
    private Context context;


    public HostFilterWebViewClient(Context context, String title) {
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (urlObj == null) {
            return new WebResourceResponse(null, null, null);
        }
        String host = urlObj.getHost();
        if (host == null || VmsUtils.isIllegalHost(context, host)) {
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every navigation in this same WebView and returns true so the system does not hand
        // it elsewhere.
        view.loadUrl(url);
        return true;
    }
}
