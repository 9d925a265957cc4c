/*
 * Hosts the settings screen: it routes taps on account, verification, cache, help, about,
 * update-check and logout rows to other activities, dialogs or network calls. On each resume it
 * re-reads the stored user account to refresh the verification label. Clearing the cache and
 * logging out both ask for confirmation first. The update check posts the installed version and
 * channel, then picks a dialog from the returned update type. Logout does not clear anything here;
 * it only broadcasts a request that a registered receiver handles.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.vector.update_app.utils.AppUpdateUtils;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.AppUpdateBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.utils.ChannelUtils;
import com.zero.point.one.driver.utils.DataCleanManager;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.text.MessageFormat;

/**
 * The click handler, the dialog callbacks and the network callback all run against this one
 * activity instance. They share the views found in initViews, so initViews must run before any of
 * them.
 */
public class SettingsActivity extends TRActivity implements View.OnClickListener {
    private AppCompatTextView cacheSize = null;
    private AppCompatTextView version = null;
    private AppCompatImageView avatar = null;
    private AppCompatTextView nickName = null;
    private AppCompatImageView sex = null;
    private AppCompatTextView verifyState;
    public final static int REQUEST_AUTHENTICATION = 301;
    public final static int REQUEST_PROFILE = 302;

    @Override
    public Object setLayout() {
        return R.layout.delegate_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("设置");


        findViewById(R.id.cl_account).setOnClickListener(this);
        findViewById(R.id.cl_authentication).setOnClickListener(this);
        findViewById(R.id.cl_clear_cache).setOnClickListener(this);
        findViewById(R.id.cl_customer_service).setOnClickListener(this);
        findViewById(R.id.cl_about_us).setOnClickListener(this);
        findViewById(R.id.cl_version).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        version = findViewById(R.id.tv_version);
        // The same version name is sent as appVersion by checkNewVersion, so the label matches
        // what the server compares against.
        version.setText(AppUpdateUtils.getVersionName(this));

        // Tapping this label opens the certification screen; onResume sets whether it is
        // clickable.
        verifyState = findViewById(R.id.tv_authentication_state);
        verifyState.setOnClickListener(this);

        //获取缓存大小
        cacheSize = findViewById(R.id.tv_cache_size);
        // The size lookup can throw, so a failure only logs and leaves the label with its layout
        // text.
        try {
            // MessageFormat with "{0}" turns the returned size into display text.
            cacheSize.setText(MessageFormat.format("{0}", DataCleanManager.getTotalCacheSize(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each id here belongs to a view registered in initViews; any id without a case falls
        // through to default and does nothing.
        switch (v.getId()) {
            //账户管理
            case R.id.cl_account:
                startActivity(new Intent(this, AccountSettingActivity.class));
                break;
            //身份认证
            case R.id.tv_authentication_state:
                startActivity(new Intent(this, CertificationActivity.class));
                break;
            //清除缓存
            case R.id.cl_clear_cache:
                clearCache();
                break;
            //帮助与反馈
            case R.id.cl_customer_service:
                startActivity(new Intent(this, SearchFeedbackActivity.class));
                break;
            //关于我们
            case R.id.cl_about_us:
                toAboutUs();
                break;
            //检查更新
            case R.id.cl_version:
                checkNewVersion();
                break;
            //退出账号
            case R.id.tv_logout:
                // The logout confirmation is shown here; the broadcast is sent only after the user
                // confirms.
                showSignOut();

                break;
            default:
                break;
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        try {
            // The toast treats "0B" as an empty cache, so no confirmation dialog is shown in that
            // case. The outer catch covers a failing size lookup, and then no dialog appears at
            // all.
            if (DataCleanManager.getTotalCacheSize(this).equals("0B")) {
                ToastUtils.showShort("当前缓存为空,无需清除");
            } else {
                // The left button ("确认") confirms and the right button ("取消") cancels. This
                // matches the button order used by the other dialogs in this class.
                new NormalAlertDialog.Builder(this)
                        .setContentText("清除当前缓存")
                        .setContentTextSize(16)
                        .setContentTextColor(R.color.sj_theme_color)
                        .setLeftButtonText("确认")
                        .setRightButtonText("取消")
                        .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                            @Override
                            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                                // The cache is cleared first and then measured again, so the label
                                // shows the size left after clearing rather than a fixed value.
                                DataCleanManager.clearAllCache(SettingsActivity.this);
                                try {
                                    // A failed re-measure is only logged; the dialog still closes
                                    // and the success toast still shows.
                                    cacheSize.setText(DataCleanManager.getTotalCacheSize(SettingsActivity.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                                ToastUtils.showShort("清除成功");
                            }

                            @Override
                            public void clickRightButton(NormalAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关于我们
     */
    private void toAboutUs() {
        // Opens the about page as web content through H5Activity, using the API.H5_ABOUT_US
        // address.
        H5Activity.toWeb(this, API.H5_ABOUT_US);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is read fresh on every resume, so returning from CertificationActivity
        // updates the label without a restart.
        UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        // A verified account gets gold text and a non-clickable label, which stops the tap that
        // would open certification again. An unverified account gets dark text and a clickable
        // label.
        if (accountBean.isIsIdentityVerified()) {
            verifyState.setText("已认证");
            verifyState.setTextColor(Color.parseColor("#FFFFBB04"));
            verifyState.setClickable(false);
        } else {
            verifyState.setText("去认证");
            verifyState.setTextColor(Color.parseColor("#FF2B3248"));
            verifyState.setClickable(true);
        }
    }

    /**
     * 检测是否有新版本
     */
    private void checkNewVersion() {
        // Sends the installed version name, the channel, and appType 2 as JSON while a loading
        // indicator is shown. The response is handled in the success callback.
        RestClient.builder()
                .url(API.GET_NEW_VERSION_INFO)
                .params("appVersion", AppUpdateUtils.getVersionName(Latte.getApplicationContext()))
                .params("appChannelId", ChannelUtils.getChannel(Latte.getApplicationContext()))
                .params("appType", 2)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty response returns without showing any dialog.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        AppUpdateBean data = new Gson().fromJson(response, AppUpdateBean.class);
                        // The "latest version" dialog appears when parsing gives null, when the
                        // update type is null, or when the type is "04" or "00". Any other type
                        // enters this branch. Only "02" then shows a dialog, so other types show
                        // nothing.
                        if (data != null && data.getUpdateType() != null
                                && !data.getUpdateType().equals("04") && !data.getUpdateType().equals("00")) {
                            if (data.getUpdateType().equals("02")) {
                                //提示有新版本
                                new NormalAlertDialog.Builder(SettingsActivity.this)
                                        .setContentText(String.format("有推荐更新版本 v_%s", data.getEntity().getVersion()))
                                        .setContentTextColor(R.color.sj_theme_color)
                                        .setContentTextSize(14)
                                        .setLeftButtonText("去更新")
                                        .setRightButtonText("取消")
                                        .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                                            @Override
                                            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                                                //去更新
                                                startCheckNewVersion();
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void clickRightButton(NormalAlertDialog dialog, View view) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .build()
                                        .show();
                            }
                        } else {
                            //当前已经是最新版本
                            new NormalAlertDialog.Builder(SettingsActivity.this)
                                    .setContentText("当前已经是最新版本")
                                    .setContentTextSize(14)
                                    .setContentTextColor(R.color.sj_theme_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText("确定")
                                    .setSingleButtonTextColor(R.color.sj_yellow)
                                    .setSingleClickListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .build()
                                    .show();
                        }

                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }


    /**
     * Only the left button ("确定") leads to signOut; the right button just closes the dialog.
     */
    private void showSignOut() {
        new NormalAlertDialog.Builder(this)
                .setContentText("退出当前账户")
                .setLeftButtonText("确定")
                .setRightButtonText("取消")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        // The dialog is dismissed before the broadcast is sent.
                        dialog.dismiss();
                        signOut();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    private void signOut() {
        // The activity clears no session data itself. It sends a broadcast with this action and
        // dialog_type 1002, and whatever receiver is registered for that action handles it.
        Intent intent = new Intent("com.bird.global.dialog");
        intent.putExtra("dialog_type", 1002);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // Back always returns RESULT_OK to the caller before finishing, whether or not anything
        // changed on this screen.
        setResult(RESULT_OK);
        finish();
    }
}
