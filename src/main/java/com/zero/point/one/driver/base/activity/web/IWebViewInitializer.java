/*
 * Contract for supplying a configured X5 WebView, along with the view client and the chrome client
 * to attach to it.
 */
package com.zero.point.one.driver.base.activity.web;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public interface IWebViewInitializer {
    WebView initWebView(WebView webView);

    WebViewClient initWebViewClient();

    WebChromeClient initWebChromeClient();
}
