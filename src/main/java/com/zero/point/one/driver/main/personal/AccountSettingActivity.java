/*
 * Shows the account-binding screen and keeps its labels in step with a cached UserAccountBean
 * stored under the "user_account" key in SpUtil. The WeChat label is set once in initViews and
 * afterwards changed only by this screen's own unbind call or a bind result. The phone label is
 * rebuilt on every onResume, so it reflects changes made on the phone screens this activity opens.
 * The isWxBinded flag decides what a tap on the WeChat label does: ask for confirmation and unbind
 * when bound, otherwise open the bind screen for a result.
 */
package com.zero.point.one.driver.main.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.StringUtil;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

public class AccountSettingActivity extends TRActivity implements View.OnClickListener {
    private AppCompatTextView statePhone = null;
    private AppCompatTextView phone = null;
    private AppCompatTextView stateWX;
    /**
     * Mirrors the WeChat label; every place that changes that label's text also sets this flag, so
     * a tap acts on the state the user sees.
     */
    private boolean isWxBinded = false;

    @Override
    public Object setLayout() {
        return R.layout.delegate_account_settings;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("账号设置");
        statePhone = findViewById(R.id.tv_state_phone);
        statePhone.setOnClickListener(this);
        phone = findViewById(R.id.tv_value);

        stateWX = findViewById(R.id.tv_state_wx);
        stateWX.setOnClickListener(this);
        AppCompatTextView valueWX = findViewById(R.id.tv_value_wx);
        AppCompatTextView stateQQ = findViewById(R.id.tv_state_qq);
        stateQQ.setOnClickListener(this);
        AppCompatTextView valueQQ = findViewById(R.id.tv_value_qq);
        AppCompatTextView stateWB = findViewById(R.id.tv_state_wb);
        stateWB.setOnClickListener(this);
        AppCompatTextView valueWB = findViewById(R.id.tv_value_wb);


        // A missing cached bean is treated as unbound.
        SpUtil sp = SpUtil.getInstance(this);
        UserAccountBean userAccountBean = (UserAccountBean) sp.getObject("user_account");
        if (userAccountBean == null || !userAccountBean.getWhetherToBindWeiXin()) {
            isWxBinded = false;
            stateWX.setText("去绑定");
            stateWX.setTextColor(Color.parseColor("#FFBB04"));
        } else {
            isWxBinded = true;
            stateWX.setText("已绑定");
            stateWX.setTextColor(Color.parseColor("#2B3248"));
        }

    }

    @Override
    public void onClick(View v) {
        // Only the phone and WeChat ids are handled; clicks from the QQ and WB labels fall through
        // to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_state_phone:
                toModifyPhoneNum();
                break;
            case R.id.tv_state_wx:
                if (isWxBinded) {
                    NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
                    builder.setContentText("是否确认解除绑定微信?");
                    builder.setTitleVisible(false);
                    builder.setContentTextColor(R.color.sj_theme_color);
                    // The left button is the confirm action here, so the unbind request is wired
                    // to clickLeftButton below.
                    builder.setLeftButtonText("确认");
                    builder.setLeftButtonTextColor(R.color.sj_yellow);
                    builder.setRightButtonText("取消");
                    builder.setRightButtonTextColor(R.color.sj_theme_color);
                    builder.setOnClickListener(new com.zero.point.one.driver.view.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                        @Override
                        public void clickLeftButton(final NormalAlertDialog dialog, View view) {
                            // Shows a loading indicator over this activity while the unbind POST
                            // runs; each of the three outcomes below dismisses the dialog.
                            RestClient.builder().url("v1/weiXinController/unBindWeiXin").loader(AccountSettingActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator).success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                    // Success needs both the success flag and the code "0000"; any
                                    // other reply leaves the label, the flag and the cache
                                    // untouched and shows the server's message.
                                    if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                                        ToastUtils.showShort("微信解绑成功!");
                                        stateWX.setText("去绑定");
                                        stateWX.setTextColor(Color.parseColor("#FFBB04"));
                                        isWxBinded = false;
                                        //将sp中的用户微信绑定状态更改
                                        SpUtil sp = SpUtil.getInstance(AccountSettingActivity.this);
                                        // Rewriting the cached bean keeps initViews and
                                        // toModifyPhoneNum in line with the unbind the next time
                                        // they read it.
                                        UserAccountBean userAccountBean = (UserAccountBean) sp.getObject("user_account");
                                        userAccountBean.setWhetherToBindWeiXin(false);
                                        SpUtil.getInstance(AccountSettingActivity.this).putObject("user_account", userAccountBean);

                                    } else {
                                        ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                                    }
                                    // Dismissed after either branch, so the dialog closes whether
                                    // or not the unbind succeeded.
                                    dialog.dismiss();
                                }
                            }).error(new IError() {
                                @Override
                                public void onError(int code, String msg) {
                                    ToastUtils.showShort(msg);
                                    dialog.dismiss();
                                }
                            }).failure(new IFailure() {
                                @Override
                                public void onFailure() {
                                    ToastUtils.showShort("出错啦");
                                    dialog.dismiss();
                                }
                            })
                                    .build().postJson();
                        }

                        @Override
                        public void clickRightButton(NormalAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    // A tap outside the dialog dismisses it, which, like the right button, cancels
                    // without sending anything.
                    builder.setCanceledOnTouchOutside(true);
                    NormalAlertDialog normalAlertDialog = new NormalAlertDialog(builder);
                    normalAlertDialog.show();
                } else {
                    // Request code 666 is matched in onActivityResult; only a RESULT_OK reply
                    // there marks WeChat as bound.
                    startActivityForResult(new Intent(this, GoWXBindActivity.class), 666);
                }
                break;
            default:
                break;
        }
    }

    //判断用户是否验证手机
    private void toModifyPhoneNum() {
        SpUtil sp = SpUtil.getInstance(this);
        UserAccountBean userAccountBean = (UserAccountBean) sp.getObject("user_account");
        // A missing cached bean counts as unverified and leads to the bind screen.
        if (userAccountBean != null && userAccountBean.isIsPhoneVerified()) {
            startActivity(new Intent(this, VerifySelfPhoneActivity.class));
        } else {
            startActivity(new Intent(this, BindPhoneActivity.class));
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initViews and again each time the user comes back, for example from
        // VerifySelfPhoneActivity or BindPhoneActivity, so phone changes show without restarting
        // the screen. With no cached bean the labels keep their layout defaults.
        SpUtil sp = SpUtil.getInstance(this);
        UserAccountBean userAccountBean = (UserAccountBean) sp.getObject("user_account");
        if (userAccountBean != null) {
            if (userAccountBean.isIsPhoneVerified()) {
                statePhone.setText("去修改");
                // #FF2B3248 is the same opaque colour as the #2B3248 used for the WeChat label,
                // written with an explicit alpha byte.
                statePhone.setTextColor(Color.parseColor("#FF2B3248"));
                // An empty stored number leaves the value label as it was.
                if (!TextUtils.isEmpty(userAccountBean.getMobilePhone())) {
                    phone.setText(StringUtil.dimStrings(userAccountBean.getMobilePhone(), 3, 4));
                }
            } else {
                statePhone.setText("去认证");
                statePhone.setTextColor(Color.parseColor("#FFFFBB04"));
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the WeChat state unchanged.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {//前往微信绑定
            stateWX.setText("已绑定");
            stateWX.setTextColor(Color.parseColor("#2B3248"));
            isWxBinded = true;
        }
    }
}
