/*
 * A self-configuring X5 WebView: the constructor applies settings, a cookie policy and two client
 * objects. Those clients forward page events to listeners that the host attaches later. JavaScript
 * dialogs become short toasts, load progress goes to a PageProgressListener, and page start and
 * finish go to a PageLifeListener. Every file-chooser request goes to an OpenFileChooserCallback.
 * The three listener fields are the state shared between the setters and the clients. The
 * file-chooser callback must be set before a page opens a picker, while the other two listeners
 * are null-checked and optional.
 */
package com.zero.point.one.driver.base.activity.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zero.point.one.driver.base.activity.web.chromeclient.OpenFileChooserCallback;
import com.zero.point.one.driver.base.activity.web.client.PageLifeListener;

public class X5WebView extends WebView {

    private static final String TAG = "X5WebView";

    private OpenFileChooserCallback mOpenFileChooserCallback = null;
    private PageProgressListener mPageProgressListener = null;
    private PageLifeListener mPageLifeListener = null;

    /**
     * The one-argument form delegates, so both constructors run the same setup.
     */
    public X5WebView(Context context) {
        this(context, null);
    }

    /**
     * Field initializers, including the nulls and the two client objects below, run after super()
     * returns and before initWebViewSettings. This means both clients already exist when they are
     * installed.
     */
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        final WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上
            // Remote debugging follows the app's debuggable flag: it is on for debuggable builds
            // and off otherwise, and it is set only on API 19 and above.
            X5WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        //--5.0跨域问题解决
        CookieManager mCookieManager = CookieManager.getInstance();
        // Cookies are accepted globally. Third-party cookies are accepted for this view only on
        // API 21 and above, where that call is available.
        mCookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            mCookieManager.setAcceptThirdPartyCookies(this, true);
        }
        //--5.0跨域问题解决
        this.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        this.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        this.setDrawingCacheEnabled(true);

        settings.setJavaScriptEnabled(true);// 可用JS

        // The suffix is appended with no separator, so a user agent ending "Safari/537.36" becomes
        // "Safari/537.36Latte". Any page or server check for it must match that form.
        settings.setUserAgentString(settings.getUserAgentString() + "Latte");
        settings.setBuiltInZoomControls(false);//设置是否应该使用其内置的变焦机制。
        settings.setDisplayZoomControls(false);//设置是否显示缩放控件
        // Combined with overview mode, the page lays out on a wide viewport and is then scaled
        // down to fit the screen width.
        settings.setUseWideViewPort(true);// 关键点
        settings.setLoadWithOverviewMode(true); // 关键点
        settings.setDomStorageEnabled(true);//打开DOM存储
        settings.setSupportZoom(false);//不支持缩放
        // File and content URLs may be loaded, but pages loaded from file URLs are still barred
        // from reaching other files or other origins.
        settings.setAllowFileAccess(true);

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAppCacheEnabled(true);  //启用Application Caches
        settings.setDomStorageEnabled(true);//设置Js存储。
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0: 始终允许混合内容
            settings.setMixedContentMode(0);
        }

        // Both clients are field objects built before this method runs. The listeners they call
        // can be attached at any time afterwards through the setters.
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(mWebViewClient);


    }


    /**
     * Each JavaScript dialog is turned into a toast and then cancelled, so confirm() returns false
     * and prompt() returns null in the page. Returning true stops the WebView from showing its own
     * dialog.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            ToastUtils.showShort(message);
            // 将业面的调用封闭
            jsResult.cancel();
            // 将弹出框结束反馈给JS
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            //要在这里 返回 true 接取业面的问题
            ToastUtils.showShort(message);
            // 将业面的调用封闭
            jsResult.cancel();
            // 将弹出框结束反馈给JS
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            //要在这里 返回 true 接取业面的问题
            ToastUtils.showShort(message);
            // 将业面的调用封闭
            jsPromptResult.cancel();
            // 将弹出框结束反馈给JS
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Progress arrives as a percentage from 0 to 100. It is dropped when no listener is
            // set.
            if (mPageProgressListener != null) {
                mPageProgressListener.onProgress(webView, progress);
            }
        }

        // Legacy file-chooser entry point. The one- and three-argument overloads funnel into this
        // one, passing "" as the accept type when none is given and discarding the capture hint.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            mOpenFileChooserCallback.openFileChooserCallback(valueCallback, acceptType);

        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "");

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The boolean goes straight back to the WebView. Returning true tells it that the
            // callback will deliver the chosen files through filePathCallback.
            return mOpenFileChooserCallback.openFileChooserCallbackAndroid5(webView, filePathCallback, fileChooserParams);
        }


    };

    /**
     * 自定义WebViewClient,如果不想自己的H5页面使用系统浏览器打开,必须有,否则系统会使用自己的浏览器打开
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        /**
         * 這個返回的值
         * TRUE:URL由容器所在的APP处理
         * FALSE:URL由容器自己加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returns the base class decision unchanged, so no URL is intercepted here.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // A single PageLifeListener receives both start and finish, each after the base class
            // call.
            super.onPageStarted(webView, url, bitmap);
            if (mPageLifeListener != null) {
                mPageLifeListener.onPageStart();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (mPageLifeListener != null) {
                // The finish callback passes the view and the URL, while the start callback passes
                // nothing.
                mPageLifeListener.onPageFinish(webView, url);
            }
        }
    };

    /**
     * This listener also receives page-start events; passing null silences both start and finish.
     */
    public void setOnPageFinishListener(PageLifeListener pageLifeListener) {
        this.mPageLifeListener = pageLifeListener;
    }

    public void setOnFileChooserListener(OpenFileChooserCallback openFileChooserCallback) {
        // Must be set before a page opens a file chooser, because both chooser paths call it
        // directly.
        mOpenFileChooserCallback = openFileChooserCallback;
    }

    public void setOnProgressListener(PageProgressListener pageProgressListener) {
        // Replaces any previous listener; passing null stops progress forwarding.
        this.mPageProgressListener = pageProgressListener;
    }
}
