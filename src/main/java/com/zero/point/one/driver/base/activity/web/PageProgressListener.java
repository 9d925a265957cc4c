/*
 * Receives page load progress that X5WebView forwards from its chrome client.
 */
package com.zero.point.one.driver.base.activity.web;

import com.tencent.smtt.sdk.WebView;

public interface PageProgressListener {
    void onProgress(WebView view, int progress);
}
