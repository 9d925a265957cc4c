/*
 * Starts a WeChat authorization to bind an account and reacts to its outcome through broadcasts. A
 * button click stores "bind_type" as "bind" and sends a SendAuth request through App.api. A
 * "com.bird.setting.bindWX" broadcast finishes the screen with RESULT_OK, and a
 * "com.bird.setting.alreadyBindWX" broadcast shows a one-button notice. The receiver is registered
 * in onCreate and unregistered in onDestroy, so it listens for the whole life of the activity.
 * reBindWx posts an authId with the cached account, and on success it replaces the stored account,
 * login flag and authkey.
 */
package com.zero.point.one.driver.main.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.model.WXBindPhoneModel;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

public class GoWXBindActivity extends TRActivity {
    private String authId;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One filter covers both bind outcomes, so a single receiver handles them.
        IntentFilter filter = new IntentFilter("com.bird.setting.bindWX");
        filter.addAction("com.bird.setting.alreadyBindWX");
        registerReceiver(receiver, filter);
    }

    /**
     * This field initializer runs when the activity is constructed, so the receiver already exists
     * when onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("com.bird.setting.bindWX".equals(intent.getAction())) {
                // RESULT_OK tells the launching screen that binding finished before this one
                // closes.
                GoWXBindActivity.this.setResult(RESULT_OK);
                finish();
            } else if ("com.bird.setting.alreadyBindWX".equals(intent.getAction())) {
                // The dialog's only button just dismisses it, and the activity stays open.
                NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(GoWXBindActivity.this);
                builder.setTitleText("提示");
                builder.setContentText("该微信已在平台绑定账号!");
                builder.setSingleMode(true);
                builder.setSingleButtonText("好的");
                builder.setSingleClickListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickSingleButton(final NormalAlertDialog dialog, final View view) {
                        dialog.dismiss();
                    }
                });
                NormalAlertDialog dialog = new NormalAlertDialog(builder);
                dialog.show();
            }
        }
    };

    @Override
    public Object setLayout() {
        return R.layout.activity_go_wxbind;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("绑定微信");
        AppCompatButton btn_bind_wx = findViewById(R.id.btn_bind_wx);
        btn_bind_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the check fails, no request is sent and a toast asks the user to install
                // WeChat.
                if (isWechatAvailable()) {
                    // The value is saved before the request goes out, so it is already stored when
                    // the authorization flow returns.
                    SPUtils.getInstance().put("bind_type", "bind");
                    final SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo asks WeChat for user-info access, and the state string is
                    // sent back unchanged with the response.
                    req.scope = "snsapi_userinfo";
                    req.state = "diandi_wx_login";
                    App.api.sendReq(req);
                } else {
                    ToastUtils.showShort("请先安装微信");
                }
            }
        });
    }

    private void reBindWx(final String authId) {
        // The account object cached under "user_account" is sent along with the authId, and a
        // loading indicator shows while the request runs.
        UserAccountBean bean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        RestClient.builder()
                .url("v1/userAccount/weiXinModifyUserInfo")
                .params("authId", authId)
                .params("userAccount", bean)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        WXBindPhoneModel bindPhoneModel = new Gson().fromJson(response, WXBindPhoneModel.class);
                        // Calling "0000".equals on the constant means a null code counts as
                        // failure rather than throwing.
                        if (bindPhoneModel.isSuccess() && "0000".equals(bindPhoneModel.getResponseStatus().getCode())) {
                            ToastUtils.showShort("绑定成功!");
                            // On success "authid" is reset to -1, and the cached account, login
                            // flag and authkey are replaced with the server's values, so later
                            // requests use the updated login.
                            SPUtils.getInstance().put("authid", -1);
                            SpUtil.getInstance(GoWXBindActivity.this).putObject("user_account", bindPhoneModel.getUserAccount());
                            SPUtils.getInstance().put("isLogin", true);
                            SPUtils.getInstance().put("authkey", bindPhoneModel.getAuthkey());
                            // Only when the caller passed "from" as "login" does this open
                            // HomeActivity and broadcast "com.bird.wx_user". The screen finishes
                            // either way.
                            if ("login".equals(getIntent().getStringExtra("from"))) {
                                final Intent intent = new Intent(GoWXBindActivity.this, HomeActivity.class);
                                startActivity(intent);
                                Intent wxUser = new Intent();
                                wxUser.setAction("com.bird.wx_user");
                                sendBroadcast(wxUser);
                            }
                            finish();
                        } else {
                            ToastUtils.showShort(bindPhoneModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(final int code, final String msg) {
                        // An error shows the server's message, while a failure shows a generic
                        // one; in both cases the screen stays open to retry.
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("请求服务器发生未知异常!请稍后再试");
                    }
                })
                .build().postJson();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        unregisterReceiver(receiver);
    }
}
