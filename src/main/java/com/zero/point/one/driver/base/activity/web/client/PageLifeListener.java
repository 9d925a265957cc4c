/*
 * Two callbacks for a web page load: its start, and its finish with the view and URL.
 */
package com.zero.point.one.driver.base.activity.web.client;

import com.tencent.smtt.sdk.WebView;

public interface PageLifeListener {

    void onPageStart();

    void onPageFinish(WebView webView, String url);
}
