/*
 * Host hook for file picking. The single-Uri form serves the legacy openFileChooser path, and the
 * Uri-array form serves onShowFileChooser and returns its handled flag to the WebView.
 */
package com.zero.point.one.driver.base.activity.web.chromeclient;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface OpenFileChooserCallback {
    void openFileChooserCallback(ValueCallback<Uri> valueCallback, String acceptType);

    boolean openFileChooserCallbackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
