/*
 * A reusable chrome client that routes every file-chooser request to the OpenFileChooserCallback
 * given at construction, using the same two entry points as X5WebView's inner client. The legacy
 * one- and three-argument openFileChooser overloads narrow to the two-argument form, supplying ""
 * for a missing accept type and dropping the capture hint. onShowFileChooser returns the
 * callback's result to the WebView. Alerts keep the base class behaviour.
 */
package com.zero.point.one.driver.base.activity.web.chromeclient;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class WebChromeClientImpl extends WebChromeClient {

    private OpenFileChooserCallback mOpenFileChooserCallback;

    /**
     * Pass a non-null callback, because every file-chooser path calls it directly.
     */
    public WebChromeClientImpl(OpenFileChooserCallback openFileChooserCallback) {
        mOpenFileChooserCallback = openFileChooserCallback;
    }


    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        mOpenFileChooserCallback.openFileChooserCallback(valueCallback, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.openFileChooser(valueCallback, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.openFileChooser(valueCallback, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return mOpenFileChooserCallback.openFileChooserCallbackAndroid5(webView, filePathCallback, fileChooserParams);
    }
}
