/*
 * Lets the user attach a mobile number to their account. It shows an image captcha, requests an
 * SMS code once the phone number and captcha text are filled in, then posts the phone number, SMS
 * code and stored user account to the server. getImageCode stores a captcha token in mToken, and
 * getCode sends that token with the typed captcha text, so it relies on a token having arrived
 * first. When the server answers the bind with code U0024, a dialog offers reBindWx, which posts
 * the same fields to a different endpoint. Both success paths replace the saved account and auth
 * key, mark the user logged in, and when the screen was opened with the extra from=login, start
 * HomeActivity and broadcast com.bird.wx_user before finishing.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.model.WXBindPhoneModel;
import com.zero.point.one.driver.model.request.SmsRequest;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivity extends TRActivity implements View.OnClickListener {
    private TextInputLayout input_phone;
    private TextInputLayout imgCode_input;
    /**
     * phone and verify_code together decide, through their text watchers, whether the bind button
     * is active; et_imgCode holds the captcha text that is sent with the SMS request.
     */
    private AppCompatEditText phone, verify_code, et_imgCode;
    private AppCompatImageView img_code;
    private AppCompatButton bind;
    private AppCompatTextView get_code;//获取短信验证码按钮
    private CountDownTimer timer;//点击获取短信验证码后开启倒计时
    /**
     * Account read from SpUtil under the key user_account in initViews; bindPhone creates an empty
     * one if nothing was stored, puts the typed phone number on it and sends it, and reBindWx
     * sends the same object.
     */
    private UserAccountBean bean;
    private String mToken;//图形验证码token值

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initViews(@Nullable Bundle bundle) {
        setToolbarTitle("绑定手机");
        phone = findViewById(R.id.et_bind_phone_number);
        verify_code = findViewById(R.id.et_bind_phone_verifyCode);
        bind = findViewById(R.id.btn_bind_phone);
        et_imgCode = findViewById(R.id.et_bind_phone_img_verifyCode);
        img_code = findViewById(R.id.img_bind_phone_img_getCode);
        imgCode_input = findViewById(R.id.input_bind_img_verifyCode);
        // Fetches the first captcha as soon as the views exist; each tap on img_code fetches
        // another one, and its token replaces mToken.
        getImageCode();

        bind.setOnClickListener(this);
        img_code.setOnClickListener(this);

        // The bind button starts disabled; the two text watchers below turn it on only while both
        // the phone field and the SMS code field contain text.
        bind.setClickable(false);
        get_code = findViewById(R.id.tv_bind_phone_getCode);
        input_phone = findViewById(R.id.input_bind_phone);
        verify_code = findViewById(R.id.et_bind_phone_verifyCode);
        get_code.setOnClickListener(this);
        bean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        // Runs 60 000 ms with 1 000 ms ticks and is started only from a successful SMS reply; the
        // label shows whole seconds by integer division, so 59 999 ms remaining is shown as 59s.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_code.setText(millisUntilFinished / 1000 + "s");
                get_code.setTextColor(Color.WHITE);
                get_code.setBackgroundResource(R.drawable.shape_sign_in_gray_corner12);
                // Clickability is reset on every tick, so the button stays locked for the whole
                // count until onFinish unlocks it and restores the yellow style.
                get_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                get_code.setText("重新获取验证码");
                get_code.setTextColor(Color.parseColor("#2B3248"));
                get_code.setBackgroundResource(R.drawable.shape_sign_in_yellow_gradient_corner12);
                get_code.setClickable(true);
            }
        };
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框中写入了东西
                if (verify_code.getText().toString().length() > 0 && s.toString().trim().length() > 0) {
                    bind.setBackgroundResource(R.drawable.modify_btn_bg_one);
                    bind.setClickable(true);
                } else {
                    bind.setBackgroundResource(R.drawable.btn_non_clickable);
                    bind.setClickable(false);
                }
            }
        });
        verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框中写入了东西
                if (phone.getText().toString().length() > 0 && s.toString().trim().length() > 0) {
                    bind.setBackgroundResource(R.drawable.modify_btn_bg_one);
                    bind.setClickable(true);
                } else {
                    bind.setBackgroundResource(R.drawable.btn_non_clickable);
                    bind.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_phone_getCode:
                // Each failed check sets an error on its input layout and returns, so no SMS
                // request is sent until the phone is non-empty, matches RegexUtils.isMobileSimple
                // and captcha text is present.
                if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                    input_phone.setError("*请先输入手机号!");
                    return;
                }
                if (!RegexUtils.isMobileSimple(phone.getText().toString().trim())) {
                    input_phone.setError("*手机号码输入有误");
                    return;
                }
                // The captcha text is required because getCode sends it together with mToken.
                if (TextUtils.isEmpty(et_imgCode.getText().toString().trim())) {
                    imgCode_input.setError("*请先输入图形验证码!!");
                    return;
                }
                getCode();
                break;
            case R.id.img_bind_phone_img_getCode:
                getImageCode();
                break;
            case R.id.btn_bind_phone:
                // The SMS code is checked first, so a code of 123 only shows a toast and the phone
                // checks and the request do not run.
                if (verify_code.getText().toString().trim().length() < 4) {
                    ToastUtils.showShort("验证码不符合!");
                    return;
                }
                if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                    input_phone.setError("*请先输入手机号!");
                    return;
                }
                if (!RegexUtils.isMobileSimple(phone.getText().toString().trim())) {
                    input_phone.setError("*手机号码输入有误");
                    return;
                }
                bindPhone();
                break;
        }
    }

    /**
     * Sends the trimmed phone number, mToken and the typed captcha text through Retrofit; the
     * reply is handled asynchronously in the callback below.
     */
    private void getCode() {
        // Locked while the request is in flight so repeated taps do not send duplicate SMS
        // requests. A rejected reply, an HTTP error or a network failure unlocks it.
        get_code.setClickable(false);
        SmsRequest request = new SmsRequest();
        request.setMobilePhone(phone.getText().toString().trim());
        request.setSmsCodeType(2);
        request.setToken(mToken);
        request.setCode(et_imgCode.getText().toString().trim());
        RetrofitManager.getInstance(this).createReq(Api.class).getSmsCode(request).enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                // The countdown starts only when the HTTP call succeeds, the body is non-null,
                // isSuccess is true and the status code is 0000.
                if (response.isSuccessful()) {
                    BaseModel model = response.body();
                    if (model != null && model.isSuccess() && "0000".equals(model.getResponseStatus()
                            .getCode())) {
                        timer.start();
                        get_code.setClickable(false);
                        ToastUtils.showShort("短信发送成功!");
                    } else {
                        get_code.setClickable(true);
                        // A null body unlocks the button but shows no toast, because there is no
                        // server message to show.
                        if (model != null) {
                            ToastUtils.showShort(model.getResponseStatus().getMessage());
                        }
                    }
                } else {
                    get_code.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                get_code.setClickable(true);
                ToastUtils.showShort(t.getMessage());
            }
        });
    }

    /**
     * Locks the bind button against repeated submits; the success, failure and error callbacks
     * each unlock it again.
     */
    private void bindPhone() {
        bind.setClickable(false);
        if (bean == null) {
            bean = new UserAccountBean();
        }
        bean.setMobilePhone(phone.getText().toString().trim());
        // Posts as JSON the stored authid, the account carrying the new phone number and the
        // trimmed SMS code, with a loading indicator shown while the call runs.
        RestClient.builder().url("v1/userAccount/weiXinModifyUserInfo").params("authId", SPUtils.getInstance()
                .getInt("authid")).params("userAccount", bean).params("smsVerificationCode", verify_code.getText()
                .toString().trim()).loader(this, LoaderStyle.BallSpinFadeLoaderIndicator).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                bind.setClickable(true);
                WXBindPhoneModel model = new Gson().fromJson(response, WXBindPhoneModel.class);
                if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                    ToastUtils.showShort("绑定成功!");
                    // After a successful bind, authid is set to -1, and the returned account and
                    // auth key replace the stored ones.
                    SPUtils.getInstance().put("authid", -1);
                    SpUtil.getInstance(BindPhoneActivity.this).putObject("user_account", model.getUserAccount());
                    SPUtils.getInstance().put("isLogin", true);
                    SPUtils.getInstance().put("authkey", model.getAuthkey());
                    // Only the login flow goes on to HomeActivity and sends the broadcast;
                    // otherwise the screen just closes.
                    if ("login".equals(getIntent().getStringExtra("from"))) {
                        Intent intent = new Intent(BindPhoneActivity.this, HomeActivity.class);
                        startActivity(intent);
                        Intent wx_user = new Intent();
                        wx_user.setAction("com.bird.wx_user");
                        sendBroadcast(wx_user);
                    }
                    finish();
                } else if ("UA000018".equals(model.getResponseStatus().getCode())) {
                    TextInputLayout verify_input = findViewById(R.id.input_bind_verifyCode);
                    verify_input.setError("*请输入正确的验证码");
                } else if ("U0024".equals(model.getResponseStatus().getCode())) {
                    // For this code, the user chooses: the left button runs reBindWx, and the
                    // right button only closes the dialog.
                    NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(BindPhoneActivity.this);
                    builder.setTitleText("提示");
                    builder.setContentText("该手机已在平台绑定过微信\n是否更换绑定?");
                    builder.setLeftButtonText("是");
                    builder.setRightButtonText("否");
                    builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                        @Override
                        public void clickLeftButton(NormalAlertDialog dialog, View view) {
                            reBindWx();
                            dialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(NormalAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    NormalAlertDialog dialog = new NormalAlertDialog(builder);
                    dialog.show();
                } else {
                    ToastUtils.showShort(model.getResponseStatus().getMessage());
                }
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                bind.setClickable(true);
                ToastUtils.showShort("绑定手机号出错!请稍后再试");
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                bind.setClickable(true);
                ToastUtils.showShort(msg);
            }
        }).build().postJson();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further onTick or onFinish calls on this activity's views after it
        // is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posts the same authid, account and SMS code as bindPhone to the change-binding endpoint; it
     * does not lock or unlock the bind button, and any reply other than 0000 only shows the
     * server's message.
     */
    private void reBindWx() {
        RestClient.builder().url("v1/weiXinController/weiXinChangeTiePhone").params("authId", SPUtils.getInstance()
                .getInt("authid")).params("userAccount", bean).params("smsVerificationCode", verify_code.getText()
                .toString().trim()).loader(this, LoaderStyle.BallSpinFadeLoaderIndicator).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                WXBindPhoneModel model = new Gson().fromJson(response, WXBindPhoneModel.class);
                // Success handling is the same as in bindPhone: it updates the stored login data,
                // optionally opens HomeActivity and broadcasts, then finishes.
                if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                    ToastUtils.showShort("绑定成功!");
                    SPUtils.getInstance().put("authid", -1);
                    SpUtil.getInstance(BindPhoneActivity.this).putObject("user_account", model.getUserAccount());
                    SPUtils.getInstance().put("isLogin", true);
                    SPUtils.getInstance().put("authkey", model.getAuthkey());
                    if ("login".equals(getIntent().getStringExtra("from"))) {
                        Intent intent = new Intent(BindPhoneActivity.this, HomeActivity.class);
                        startActivity(intent);
                        Intent wx_user = new Intent();
                        wx_user.setAction("com.bird.wx_user");
                        sendBroadcast(wx_user);
                    }
                    finish();
                } else {
                    ToastUtils.showShort(model.getResponseStatus().getMessage());
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort("请求服务器发生未知异常!请稍后再试");
            }
        }).build().postJson();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // When opened from login, leaving by back press clears every object stored through SpUtil
        // and sets the auth key to an empty string.
        if ("login".equals(getIntent().getStringExtra("from"))) {
            SpUtil.getInstance(this).clear();
            SPUtils.getInstance().put("authkey", "");
        }
    }

    @Override
    public void back() {
        super.back();
        // Same cleanup as onBackPressedSupport, applied on this back path as well.
        if ("login".equals(getIntent().getStringExtra("from"))) {
            SpUtil.getInstance(this).clear();
            SPUtils.getInstance().put("authkey", "");
        }
    }

    /**
     * 获取图形验证码
     */
    private void getImageCode() {
        // Posts an empty JSON body, reads the Token field of the reply into mToken for the next
        // SMS request, and loads the captcha picture from API.GET_IMAGE_CODE_DRAWBLE with the
        // token inserted by String.format.
        RestClient.builder().url("v2/imagescode/gettokennum").raw("{}").success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    ToastUtils.showShort("获取图形验证码失败");
                }
                try {
                    JSONObject object = new JSONObject(response);
                    String token = object.getString("Token");
                    mToken = token;
                    Glide.with(BindPhoneActivity.this).load(String.format(API.GET_IMAGE_CODE_DRAWBLE, token))
                            .apply(new RequestOptions()).into(img_code);
                } catch (JSONException e) {
                    // On a reply without a readable Token, mToken and the displayed picture keep
                    // their previous values.
                    e.printStackTrace();
                }
            }
        }).loader(this, LoaderStyle.BallSpinFadeLoaderIndicator).build().post();
    }
}
