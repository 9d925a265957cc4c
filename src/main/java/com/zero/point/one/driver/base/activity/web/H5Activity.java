/*
 * Hosts an X5 WebView that loads the URL passed in the intent and links the page to native
 * screens, sharing, collecting, sign-in and WeChat pay through a JavaScript object named
 * "control". initViews reads the URL, builds the toolbar and then sets up the WebView, which
 * reports progress, page finish and file-chooser requests back to this activity. The page's
 * navAction call fills navActionBean, type, title, content and imgPath, and the share and collect
 * buttons later read them, so those buttons work only after navAction has run. Pending
 * file-chooser callbacks wait for the photo picker's result in onActivityResult. After sign-in or
 * a WeChat payment, state is pushed back into the page with evaluateJavascript.
 */
package com.zero.point.one.driver.base.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.base.activity.web.chromeclient.OpenFileChooserCallback;
import com.zero.point.one.driver.base.activity.web.client.PageLifeListener;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.latte_core.util.callback.CallbackManager;
import com.zero.point.one.driver.latte_core.util.callback.CallbackType;
import com.zero.point.one.driver.latte_core.util.callback.IGlobalCallback;
import com.zero.point.one.driver.main.discover.NavPostsActivity;
import com.zero.point.one.driver.main.personal.AttentionListActivity;
import com.zero.point.one.driver.main.personal.FansListActivity;
import com.zero.point.one.driver.main.personal.PhotoAlbumActivity;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.H5PlayerModel;
import com.zero.point.one.driver.model.model.JsActionBean;
import com.zero.point.one.driver.model.model.NavActionBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.model.WebBean;
import com.zero.point.one.driver.model.model.WebCollectResult;
import com.zero.point.one.driver.model.request.AddCollectionBean;
import com.zero.point.one.driver.model.request.PurchaseRequest;
import com.zero.point.one.driver.model.request.UpdateCollectionRequest;
import com.zero.point.one.driver.model.response.BuyGoodsModel;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * @explain H5的Activity
 */
public class H5Activity extends TRActivity implements View.OnClickListener, OpenFileChooserCallback, PageProgressListener, PageLifeListener {

    private static final String TAG = "H5Activity";
    /**
     * Replaced on each navAction call from the page. share() and dealCollect() read it, and their
     * buttons stay hidden until navAction shows them, so they act on the latest object the page
     * sent.
     */
    private NavActionBean navActionBean;
    /**
     * Share image path, set from the page's picture address when navAction reports status 1 or 3;
     * it stays empty until then, and inviteShare reuses whatever value is left.
     */
    private String imgPath = "";
    /**
     * Share category passed to showPop, -1 until navAction or inviteShare sets it; values 3 and 4
     * come from page types "1" and "2".
     */
    private int type = -1;
    /**
     * Share body text; navAction fills it for page types "3" to "10", and inviteShare fills it for
     * its own share.
     */
    private String content = "";
    /**
     * Share title used by share() and inviteShare; onPageFinish uses its own local title and never
     * changes this field.
     */
    private String title;
    /**
     * Request code for the sign-in screen; only a RESULT_OK answer with data makes
     * onActivityResult re-send the auth key and reload the page.
     */
    private static final int H5_TO_SIGN_IN = 1002;

    @Override
    public Object setLayout() {
        return R.layout.activity_h5;
    }

    /**
     * Required by PageLifeListener; a page start needs no action here.
     */
    @Override
    public void onPageStart() {

    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // the home page refreshes the personal tab after a page (which may sign in or follow)
        App.fromH5 = true;
        // Runs before initWebView, which loads mUrl. initToolbar also runs first because the
        // progress and page-finish callbacks use mProgressbar and mTitle, which it sets.
        dealIntent(getIntent());
        initToolbar();
        initWebView();
    }

    /**
     * Time of the previous back-arrow tap, used to detect a second tap within 1500 ms.
     */
    private long mOldTime;
    /**
     * Pending chooser callback for the older single-Uri API, held until onActivityResult answers
     * it and sets it back to null.
     */
    private ValueCallback<Uri> mUploadMsg = null;
    /**
     * Pending chooser callback for the Android 5+ array API, answered and cleared the same way as
     * mUploadMsg.
     */
    private ValueCallback<Uri[]> mUploadMsgForAndroid = null;
    private X5WebView mWebView = null;
    private AppCompatImageView share = null;
    private AppCompatImageView collect = null;
    private ProgressBar mProgressbar = null;
    private AppCompatTextView mTitle = null;
    /**
     * Share target keys handed to showPop by both share() and inviteShare; initWebView adds the
     * two entries once per activity.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Loading-GIF overlay. onProgress hides it and nothing here shows it again, so it covers only
     * the first load.
     */
    private RelativeLayout rl = null;

    private void initWebView() {
        //init webView
        mWebView = findViewById(R.id.webview);
        // This activity takes the file-chooser, progress and page-finish callbacks, which lead to
        // the photo picker, the progress bar and the toolbar title.
        mWebView.setOnFileChooserListener(this);
        mWebView.setOnProgressListener(this);
        mWebView.setOnPageFinishListener(this);
        //add Android-JS-Interface
        mWebView.addJavascriptInterface(new JsInteration(), "control");
        //load url
        if (!TextUtils.isEmpty(mUrl)) {
            // A missing or empty url extra leaves the WebView blank; onNewIntent can load one
            // later.
            mWebView.loadUrl(mUrl);
        }
        // These two keys are the share targets offered in the share popup.
        datas.add("friend");
        datas.add("circle");
        AppCompatImageView img_gif = findViewById(R.id.img_gif);
        // Glide loads the animated loader bundled in the app's assets into the overlay image.
        Glide.with(this).load("file:///android_asset/web_loader.gif").into(img_gif);
        rl = findViewById(R.id.rl_gif);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through web history first; only when there is no
        // history left does it fall through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String mUrl;

    private void dealIntent(Intent data) {
        // getStringExtra gives null when the extra is absent; the TextUtils.isEmpty checks before
        // each loadUrl cover that case.
        mUrl = data.getStringExtra("url");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Blanks the page and clears history, cache and form data, then detaches the view from its
        // parent before destroy(). The field is then set to null.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.clearFormData();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the share and collect icons use this listener; initToolbar registers it on both.
        switch (v.getId()) {
            case R.id.img_share:
                share();
                break;
            case R.id.img_collect:
                dealCollect();
                break;
            default:
                break;
        }
    }

    private void dealCollect() {
        // An empty collection id means the item is not collected. addCollect stores the new id and
        // cancelCollect clears it on success, so repeated taps alternate between adding and
        // cancelling.
        if (TextUtils.isEmpty(navActionBean.getCollectionId())) {
            addCollect();
        } else {
            cancelCollect();
        }
    }

    private void cancelCollect() {
        UpdateCollectionRequest request = new UpdateCollectionRequest();
        UpdateCollectionRequest.CollectionRelationBean bean = new UpdateCollectionRequest.CollectionRelationBean();
        // The collection id is kept as a string, either the one the page sent or the one
        // addCollect stored, and is parsed back to an int for the request.
        bean.setId(Integer.valueOf(navActionBean.getCollectionId()));
        bean.setDetailsId(navActionBean.getId());
        request.setCollectionRelation(bean);
        // Posted without a loading indicator and without error or failure callbacks, so only a
        // parsed response body leads to a toast.
        RestClient.builder()
                .url("v1/bbs/updateCollection")
                .raw(JSON.toJSONString(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        CommonResultBean resultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (resultBean == null) return;
                        // A cancel counts as done only when the status code is "0000" and the
                        // success flag is set; otherwise the server's message is shown.
                        if (resultBean.getResponseStatus().getCode().equals("0000") && resultBean.isSuccess()) {
                            ToastUtils.showShort("取消成功");
                            collect.setBackgroundResource(R.mipmap.nav_collection_btn_nor);
                            navActionBean.setCollectionId("");//取消成功后 将收藏id置空 代表未收藏
                        } else {
                            ToastUtils.showShort(resultBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }

    private void addCollect() {
        AddCollectionBean request = new AddCollectionBean();
        AddCollectionBean.CollectionRelationBean bean = new AddCollectionBean.CollectionRelationBean();
        bean.setDetailsId(navActionBean.getId());
        // The page sends the item type as a string; it is parsed to an int for the add request.
        bean.setDetailsType(Integer.parseInt(navActionBean.getType()));
        request.setCollectionRelation(bean);
        RestClient.builder()
                .url("v1/bbs/addCollection")
                .raw(new Gson().toJson(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        WebCollectResult result = new Gson().fromJson(response, WebCollectResult.class);
                        if (result == null) {
                            ToastUtils.showShort("收藏失败");
                            return;
                        }
                        // Both conditions must hold. The icon and the stored id change only on
                        // success, so a failed add leaves the button in its not-collected state.
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals("0000")) {
                            ToastUtils.showShort("收藏成功");
                            collect.setBackgroundResource(R.mipmap.nav_collection_btn_per);
                            navActionBean.setCollectionId(String.valueOf(result.getCollectionId()));//将当前收藏的id暂时保存 以便取消收藏用
                        } else {
                            ToastUtils.showShort("收藏失败");
                        }
                    }
                }).build().post();
    }

    private void share() {
        // When isWechatAvailable returns false, only a toast is shown and no share popup opens.
        if (isWechatAvailable()) {
            // Types 3 and 4 (page types "1" and "2") store the item id under share_id, and every
            // other type stores 0, so no id from an earlier share is left behind. For example,
            // page type "2" gives type 4 and stores navActionBean.getId().
            if (type == 3 || type == 4) {
                SpUtil.getInstance(this).putInt("share_id", navActionBean.getId());
            } else {
                SpUtil.getInstance(this).putInt("share_id", 0);
            }
            // The share URL comes from the page's navAction data, while title, content and image
            // come from the fields set in navAction.
            showPop(navActionBean.getShareUrl(), title, type, imgPath, content, datas, null);
        } else ToastUtils.showShort("请先安装微信");
    }

    @Override
    public void onProgress(WebView view, int progress) {
        // At 100 the bar hides and the overlay is hidden one second later; any lower value shows
        // the bar and updates it.
        if (progress == 100) {
            mProgressbar.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            mProgressbar.setVisibility(View.VISIBLE);
            // setProgress with an animate flag exists from API 24; older devices use the plain
            // setter.
            if (Build.VERSION.SDK_INT >= 24) {
                mProgressbar.setProgress(progress, true);
            } else {
                mProgressbar.setProgress(progress);
            }
        }
    }


    @Override
    public void openFileChooserCallback(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback is kept until onActivityResult answers it with the chosen photo or with
        // null.
        mUploadMsg = uploadMsg;
        toPhotoPicker(1);
    }

    @Override
    public boolean openFileChooserCallbackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this activity will answer filePathCallback, which
        // onActivityResult does once the picker returns.
        mUploadMsgForAndroid = filePathCallback;
        toPhotoPicker(1);
        return true;
    }

    /**
     * maxTotal caps how many photos can be picked. Both callers pass 1, which matches the
     * pre-Lollipop branch reading only the first selected path.
     */
    private void toPhotoPicker(int maxTotal) {
        PhotoPicker.builder()
                .setPhotoCount(maxTotal)
                .setShowCamera(true)
                .setGridColumnCount(4)
                .start(this);
    }

    @Override
    public void onPageFinish(WebView webView, String url) {
        // Runs on every finished page, so each newly loaded page gets the stored key, subject to
        // the host check in saveAuthkey.
        saveAuthkey();
        // This local variable hides the share title field; the page title only sets the toolbar
        // text, and an empty title keeps the previous text.
        String title = webView.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // The about-us page gets a fixed toolbar title instead of its document title.
            if (API.H5_ABOUT_US.equals(url)) {
                mTitle.setText("关于星途");
            } else {
                mTitle.setText(webView.getTitle());
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than OK from the picker sends null to both pending callbacks, so the
        // page's chooser is closed. A cancelled sign-in is ignored.
        if (resultCode != RESULT_OK) {
            // only the photo picker answers the page's file chooser, and each callback answers once
            if (requestCode != PhotoPicker.REQUEST_CODE) {
                return;
            }
            if (null != mUploadMsgForAndroid) {
                mUploadMsgForAndroid.onReceiveValue(null);
            }
            if (null != mUploadMsg) {
                mUploadMsg.onReceiveValue(null);
            }
            mUploadMsgForAndroid = null;
            mUploadMsg = null;
            return;
        }
        // After a successful sign-in, the new key is sent to the page and the page reloads its
        // location.
        if (requestCode == H5_TO_SIGN_IN && null != data) {
            saveAuthkey();
            refresh();
        }
        if (requestCode == PhotoPicker.REQUEST_CODE && null != data) {
            // Below Lollipop the single-Uri callback is used, and only the first selected path is
            // sent, as a file Uri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (null == mUploadMsg) {
                    return;
                }
                List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                String sourcePath = photos.get(0);
                // Nothing is sent when the first path is empty or the file does not exist.
                if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                    Log.e(TAG, "sourcePath empty or not exists.");
                    return;
                }
                Uri result = Uri.fromFile(new File(sourcePath));
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
            } else {
                if (null == mUploadMsgForAndroid) {
                    return;
                }
                List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // Each selected path becomes a file Uri in the same order; two picked photos give
                // an array of length 2.
                Uri[] uris = new Uri[photos.size()];
                for (int i = 0; i < photos.size(); i++) {
                    uris[i] = Uri.fromFile(new File(photos.get(i)));
                }
                mUploadMsgForAndroid.onReceiveValue(uris);
                mUploadMsgForAndroid = null;
            }

        }
    }

    private void refresh() {
        // Asks the page's jsBridgeUtils to replace its location with an empty argument; the
        // returned value is ignored.
        mWebView.evaluateJavascript("javascript:jsBridgeUtils.replaceLocation(\"\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                }
        );
    }

    private void saveAuthkey() {
        // the key goes only to the app's own pages: its web host, or the API host that also serves pages
        String url = mWebView.getUrl();
        // A null URL, which is the case before any page has loaded, also returns early.
        if (url == null || !(url.startsWith(API.H5_BASIC_URL) || url.startsWith(Latte.<String>getConfiguration(ConfigKeys.API_HOST)))) {
            return;
        }
        // Reads the key from the default SPUtils store under "authkey", with an empty string as
        // the default, and places it inside a double-quoted JavaScript string argument.
        mWebView.evaluateJavascript("javascript:jsBridgeUtils.saveAuthKey(\"" + SPUtils.getInstance().getString("authkey", "") + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                }
        );
    }

    //更新H5页面信息
    private void replaceHistory(String state, String json) {
        // String.format places state and json inside single-quoted arguments. The WeChat pay
        // callback is the only caller, passing lastWebUrl and the purchase amount as JSON.
        mWebView.evaluateJavascript(String.format("javascript:jsBridgeUtils.replaceHistory('%s','%s')", state, json), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                }
        );
    }

    private void initToolbar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps less than 1500 ms apart clear history and reload the start URL; any
                // other tap goes back or closes. With taps at t=0 and t=2000 ms, both go back.
                // mOldTime changes on every tap, so a quick third tap reloads again.
                if (System.currentTimeMillis() - mOldTime < 1500) {
                    mWebView.clearHistory();
                    mWebView.loadUrl(mUrl);
                } else {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
                mOldTime = System.currentTimeMillis();
            }
        });
        AppCompatImageView close_all = findViewById(R.id.img_close_all);
        // The close-all icon shows only when the intent carries is_need_delete true, which
        // bannerToWeb sets for type 1.
        if (getIntent().getBooleanExtra("is_need_delete", false)) {
            close_all.setVisibility(View.VISIBLE);
        } else {
            close_all.setVisibility(View.GONE);
        }
        close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The window resizes when the keyboard opens, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mTitle = findViewById(R.id.tv_h5_title);
        // Placeholder title until onPageFinish gets a non-empty page title.
        mTitle.setText("加载中...");
        mProgressbar = findViewById(R.id.progressbar);
        share = findViewById(R.id.img_share);
        // Hidden until navAction reports status 1 or 3.
        share.setVisibility(View.GONE);
        share.setOnClickListener(this);

        collect = findViewById(R.id.img_collect);
        // Hidden until navAction reports status 2 or 3.
        collect.setVisibility(View.GONE);
        collect.setOnClickListener(this);


        // When a WeChat pay result triggers IS_FROM_WX_PAY, the amount toWXPay saved under
        // total_money (0 if missing) goes back to the page through replaceHistory with the return
        // URL from toWXPay. Before any payment, lastWebUrl is "".
        CallbackManager.getInstance()
                .addCallback(CallbackType.IS_FROM_WX_PAY, new IGlobalCallback<Boolean>() {
                    @Override
                    public void executeCallback(Boolean args) {
                        WebBean webBean = new WebBean();
                        webBean.setPurchaseNum(SpUtil.getInstance(H5Activity.this).getInt("total_money", 0));
                        replaceHistory(lastWebUrl, JSON.toJSONString(webBean));
                    }
                });
    }

    /**
     * Exposed to the page as "control". Its annotated methods are called from page JavaScript;
     * navAction moves onto the UI thread with runOnUiThread before it touches views.
     */
    private class JsInteration {

        @JavascriptInterface
        public void event(String json) {
            if (TextUtils.isEmpty(json)) return;
            Gson gson = new Gson();
            // The action string picks the native screen: toSignIn waits for a sign-in result,
            // myAttention and myFans open lists for the stored account, toPost opens the posts
            // screen, and any other action does nothing.
            JsActionBean jsActionBean = gson.fromJson(json, JsActionBean.class);
            if (jsActionBean.getAction().equals("toSignIn")) {
                Intent intent = new Intent(H5Activity.this, SignInActivity.class);
                startActivityForResult(intent, H5_TO_SIGN_IN);
            } else if (jsActionBean.getAction().equals("myAttention")) {
                // The signed-in account is read from SpUtil's stored object under "user_account";
                // its id becomes the list's target user, and is_self marks the list as the user's
                // own.
                UserAccountBean account = (UserAccountBean) SpUtil.getInstance(H5Activity.this).getObject("user_account");
                Bundle bundle = new Bundle();
                bundle.putInt("targetUserId", account.getId());
                bundle.putBoolean("is_self", true);
                bundle.putString("title", "我的关注");
                Intent mIntent = new Intent(H5Activity.this, AttentionListActivity.class);
                mIntent.putExtra("bundle", bundle);
                startActivity(mIntent);
            } else if (jsActionBean.getAction().equals("myFans")) {
                UserAccountBean account = (UserAccountBean) SpUtil.getInstance(H5Activity.this).getObject("user_account");
                Bundle bundle = new Bundle();
                bundle.putInt("targetUserId", account.getId());
                bundle.putBoolean("is_self", true);
                bundle.putString("title", "我的粉丝");
                Intent mIntent = new Intent(H5Activity.this, FansListActivity.class);
                mIntent.putExtra("bundle", bundle);
                startActivity(mIntent);
            } else if ("toPost".equals(jsActionBean.getAction())) {
                Intent mIntent = new Intent(H5Activity.this, NavPostsActivity.class);
                startActivity(mIntent);
            }
        }

        //导航点击动作回调
        @JavascriptInterface
        public void navAction(String response) {
            Log.e("h5---response", response);
            if (TextUtils.isEmpty(response)) return;
            Gson gson = new Gson();
            // The parsed object replaces the previous one; navAction is the only code that sets
            // this field.
            navActionBean = gson.fromJson(response, NavActionBean.class);
            if (navActionBean == null) return;
            // Maps the page's type string to a share type. "1"→3, "2"→4, "3"→1 and "4"→2, while
            // "5" to "10" keep their number and set a fixed title and content. Any other string
            // leaves type, title and content as the previous call left them.
            if ("1".equals(navActionBean.getType())) {
                type = 3;
            } else if ("2".equals(navActionBean.getType())) {
                type = 4;
            } else if ("3".equals(navActionBean.getType())) {
                type = 1;
            } else if ("4".equals(navActionBean.getType())) {
                type = 2;
            } else if ("5".equals(navActionBean.getType())) {
                type = 5;
                title = navActionBean.getName() + "参加了世界先生大赛,为他助威吧！";
                content = "新西兰豪华尊享之旅,了解一下！";
            } else if ("6".equals(navActionBean.getType())) {
                type = 6;
                title = "2018世界先生中国区总决赛火热开赛,快来报名吧";
                content = "马上参与世界先生大赛,最高500w合约+50w现金奖等你来挑战。";
            } else if ("7".equals(navActionBean.getType())) {
                type = 7;
                title = "做任务,集鸟蛋,抽大奖！";
                content = "新西兰豪华尊享之旅,幸运男神眷顾你~";
            } else if ("8".equals(navActionBean.getType())) {
                type = 8;
                title = "买茅台,送18888投票积分";
                content = "茅台酒携手星途,成为真男神！";
            } else if ("9".equals(navActionBean.getType())) {
                type = 9;
                title = "2018世界先生中国区总决赛火热进行中";
                content = "来自于内心深处深藏的阳光热量,总有一款撩爆你的少女心～";
            } else if ("10".equals(navActionBean.getType())) {
                type = 10;
                // For type 10 the page's name is the title, and the content depends on whether
                // that name equals one set string.
                title = navActionBean.getName();
                if ("最美自拍".equals(title)) {
                    content = "最美自拍,等着你来";
                } else {
                    content = "星途带你旅行";
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status decides the buttons: 1 shows share only, 2 collect only, 3 both, 4
                    // neither, and any other value leaves them as they were. Statuses 1 and 3 also
                    // set the title for types 1 to 4 and take the image from the page.
                    if (navActionBean.getStatus() == 1) {
                        share.setVisibility(View.VISIBLE);
                        collect.setVisibility(View.GONE);
                        if (type == 4 || type == 3) {
                            title = navActionBean.getName();
                        } else if (type == 1 || type == 2) {
                            // An empty name gives an empty title instead of a bare suffix.
                            title = TextUtils.isEmpty(navActionBean.getName()) ? "" : navActionBean.getName() + "的星途个人主页";
                            content = "傲娇的我，等你来撩~";
                        }
                        imgPath = navActionBean.getPictureAddress();

                    } else if (navActionBean.getStatus() == 2) {
                        share.setVisibility(View.GONE);
                        collect.setVisibility(View.VISIBLE);
                    } else if (navActionBean.getStatus() == 3) {
                        share.setVisibility(View.VISIBLE);
                        collect.setVisibility(View.VISIBLE);
                        if (type == 4 || type == 3) {
                            title = navActionBean.getName();
                        } else if (type == 1 || type == 2) {
                            title = TextUtils.isEmpty(navActionBean.getName()) ? "" : navActionBean.getName() + "的星途个人主页";
                            content = "傲娇的我，等你来撩~";
                        }
                        imgPath = navActionBean.getPictureAddress();
                    } else if (navActionBean.getStatus() == 4) {
                        share.setVisibility(View.GONE);
                        collect.setVisibility(View.GONE);
                    }
                    // The collect icon follows the collection id whatever the status, so a page
                    // that sends an id shows the item as collected.
                    if (!TextUtils.isEmpty(navActionBean.getCollectionId())) {
                        collect.setBackgroundResource(R.mipmap.nav_collection_btn_per);
                    } else {
                        collect.setBackgroundResource(R.mipmap.nav_collection_btn_nor);
                    }
                }
            });
        }

        @JavascriptInterface //按id打开用户相册
        public void watchUserImgs(String json) {
            // fastjson reads the "id" field. If it is missing or empty, the album opens with no
            // extra; otherwise the id is parsed to an int and passed under "id".
            String userId = JSONObject.parseObject(json).getString("id");
            Intent intent = new Intent(H5Activity.this, PhotoAlbumActivity.class);
            if (TextUtils.isEmpty(userId)) {
                startActivity(intent);
            } else {
                int id = Integer.parseInt(userId);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void inviteShare(String json) {
            // inviteShare builds its own type-5 share text from the player JSON but reuses imgPath
            // from the last navAction call, or "" if there was none.
            if (isWechatAvailable()) {
                Gson gson = new Gson();
                H5PlayerModel bean = gson.fromJson(json, H5PlayerModel.class);
                type = 5;
                // An empty nickname falls back to a fixed prefix followed by the user id; for
                // example, id 42 gives that prefix plus "42", and then the fixed suffix is
                // appended.
                title = (TextUtils.isEmpty(bean.getUserInfo().getNickName()) ? "星途用户" + bean.getUserInfo().getId() : bean.getUserInfo().getNickName());
                title += "参加了世界先生大赛,为他助威吧！";
                content = "新西兰豪华尊享之旅,了解一下！";
                showPop(bean.getShareUrl(), title, type, imgPath, content, datas, null);
            } else {
                ToastUtils.showShort("请先安装微信!");
            }
        }

        //下单购买商品并调起微信支付
        @JavascriptInterface
        public void toWXPay(String json) {
            Gson gson = new Gson();
            PurchaseRequest bean = gson.fromJson(json, PurchaseRequest.class);
            // Price, user id and player id are saved before the order request. The IS_FROM_WX_PAY
            // callback in initToolbar later reads total_money and lastWebUrl to update the page.
            SpUtil.getInstance(H5Activity.this).putInt("total_money", bean.getPrice());
            SpUtil.getInstance(H5Activity.this).putInt("to_user_id", bean.getNsjUserId());
            SpUtil.getInstance(H5Activity.this).putInt("player_id", bean.getPlayerId());
            lastWebUrl = bean.getReturnUrl();
            // The order is sent as JSON with a loading indicator; the error callback shows the
            // server message and the failure callback shows a fixed toast.
            RestClient.builder()
                    .url("v1/missWorld/payCommodity")
                    .params("commodityCount", bean.getCommodityCount())
                    .params("commodityId", bean.getCommodityId())
                    .params("missWorldUserId", bean.getNsjUserId())
                    .params("tradeChannel", 1004)
                    .loader(H5Activity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            BuyGoodsModel buyResult = new Gson().fromJson(response, BuyGoodsModel.class);
                            if (buyResult == null) {
                                ToastUtils.showShort("网络返回为空");
                                return;
                            }
                            // On success, the trade number is saved under "trade_infor" in
                            // SPUtils, and the WeChat pay request is filled from the returned
                            // dataMap keys with a fixed package value, then sent through App.api.
                            if (buyResult.isSuccess() && "0000".equals(buyResult.getResponseStatus().getCode())) {
                                SPUtils.getInstance().put("trade_infor", buyResult.getTradeNo());
                                if (isWechatAvailable()) {
                                    PayReq request = new PayReq();
                                    request.appId = buyResult.getDataMap().get("appid");
                                    request.partnerId = buyResult.getDataMap().get("mch_id");
                                    request.prepayId = buyResult.getDataMap().get("prepay_id");
                                    request.nonceStr = buyResult.getDataMap().get("nonce_str");
                                    request.timeStamp = buyResult.getDataMap().get("date");
                                    request.sign = buyResult.getDataMap().get("sign");
                                    request.packageValue = "Sign=WXPay";
                                    App.api.sendReq(request);
                                } else {
                                    ToastUtils.showShort("请先安装微信!");
                                }
                            } else {
                                ToastUtils.showShort(buyResult.getResponseStatus().getMessage());
                            }
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.showShort(msg);
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            ToastUtils.showShort("购买商品失败!");
                        }
                    })
                    .build()
                    .postJson();
        }
    }

    /**
     * Return URL from the last toWXPay call, handed back to the page as replaceHistory's state.
     */
    String lastWebUrl = "";

    /**
     * 以id格式化url后打开H5
     *
     * @param id 填入url的id
     */
    public static void toWeb(Context context, String url, int id) {
        // String.format puts id into the url pattern; for example, "detail/%d" with id 7 gives
        // "detail/7".
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", String.format(url, id));
        context.startActivity(intent);
    }

    /**
     * 打开H5
     *
     * @param url 要打开的url地址
     */
    public static void toWeb(Context context, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void bannerToWeb(Context context, String url, int type) {
        Intent intent = new Intent(context, H5Activity.class);
        // Only type 1 shows the close-all icon in the opened page.
        if (type == 1) {
            intent.putExtra("is_need_delete", true);
        } else {
            intent.putExtra("is_need_delete", false);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The existing WebView loads the new URL,
        // and initToolbar does not run again, so the close-all visibility stays as set at
        // creation.
        setIntent(intent);
        dealIntent(intent);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // When the start URL equals API.H5_TASK, back returns RESULT_OK to a caller that started
        // this screen for a result; every other page uses the default back handling.
        if (API.H5_TASK.equals(mUrl)) {
            setResult(RESULT_OK);
            finish();
        } else super.onBackPressedSupport();
    }

}
