/*
 * Signs a user in with a phone number and an SMS code, where a picture code guards the SMS
 * request, or hands off to WeChat authorization. initViews binds the views, builds the agreement
 * link, prepares a 60-second resend countdown and then calls getToken, which fetches a token and
 * loads the matching picture into imgCode. getVerifyCode sends the phone, the typed picture code
 * and that stored token to request an SMS, and starts the countdown when the request succeeds.
 * signIn then posts the phone and the SMS code. On success it saves the auth key and the account,
 * registers a push alias, and sends the user to the nickname screen, the home screen or back to
 * the caller.
 */
package com.zero.point.one.driver.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.NewGuideNickNameActivity;
import com.zero.point.one.driver.model.response.SmsModel;
import com.zero.point.one.driver.model.response.UserLoginModel;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.utils.ChannelUtils;
import com.zero.point.one.driver.utils.SpUtil;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class SignInActivity extends TRActivity implements View.OnClickListener {

    private final static String TAG = "SignInDelegate";

    private AppCompatButton login = null;
    private TextInputEditText phone = null;
    private TextInputEditText imageCode = null;
    private EditText verifyCode = null;
    private TextView getCode = null;
    /**
     * Created in initViews and set to null in onDestroy. The SMS success callback checks it for
     * null, so a reply that arrives after destruction does not start it.
     */
    private CountDownTimer timer = null;
    private AppCompatImageView imgCode = null;
    /**
     * Holds the token from the latest getToken reply, and getVerifyCode sends it with the typed
     * picture code. A tap on imgCode replaces both the token and the picture, so the user must
     * type the code shown in the new picture.
     */
    private String mToken = "";

    /**
     * Read from the launching intent's is_to_home_activity extra, and false when the extra is
     * absent. It decides where a successful sign-in with a nickname goes: true starts
     * HomeActivity, while false returns RESULT_OK to the caller and finishes.
     */
    private boolean toHomeActivity;

    @Override
    public Object setLayout() {
        // Layout resource handed to the base class as an Object.
        return R.layout.delegate_sign_in;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        MobclickAgent.onEvent(this, "10010000");
        toHomeActivity = getIntent().getBooleanExtra("is_to_home_activity", false);
        imgCode = findViewById(R.id.img_code);
        imgCode.setOnClickListener(this);
        login = findViewById(R.id.bt_login);
        login.setOnClickListener(this);
        getCode = findViewById(R.id.tv_sign_get_verifyCode);
        getCode.setOnClickListener(this);
        AppCompatImageView imageView = findViewById(R.id.img_sign_in_wechat);
        imageView.setOnClickListener(this);
        // Opens the agreement page in H5Activity when the agreement title is tapped.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MobclickAgent.onEvent(SignInActivity.this, "10010400");
                H5Activity.toWeb(SignInActivity.this, "https://m.driver-app.example/serviceArgement");

            }

            // Left empty so ClickableSpan applies none of its default link styling to the paint.
            // The colors and underline come only from the SpanUtils calls below.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        AppCompatTextView agreement = findViewById(R.id.tv_agreement);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight color keeps the tapped text from being shaded.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        agreement.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        SpanUtils spanUtils = new SpanUtils();
        // The first part is plain colored text. setClickSpan, the second color and the underline
        // apply only to the agreement title appended after it.
        spanUtils.append("点击\"登录\"按钮,即表示您已阅读并同意")
                .setForegroundColor(ContextCompat.getColor(this, R.color.sj_yellow))
                .append("《用户协议》")
                .setClickSpan(clickableSpan)
                .setForegroundColor(ContextCompat.getColor(this, R.color.sj_theme_color))
                .setUnderline();
        agreement.setText(spanUtils.create());
        findViewById(R.id.img_back).setOnClickListener(this);
        phone = findViewById(R.id.et_sign_in_phone_num);
        imageCode = findViewById(R.id.edit_sign_in);
        verifyCode = findViewById(R.id.edit_sign_in_mobile_captcha);
        // Counts down 60 seconds in one-second ticks. It is only started from the success callback
        // of the SMS request.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division of the remaining milliseconds gives whole seconds, so 45300 ms
                // shows as 45s.
                getCode.setText(String.format("%ds", millisUntilFinished / 1000));
                getCode.setClickable(false);
                getCode.setClickable(false);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button becomes tappable again and gets back the
                // theme text color and the gradient background. This undoes the gray style set
                // when the SMS was sent.
                getCode.setText("重新获取");
                getCode.setClickable(true);
                getCode.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.sj_theme_color));
                getCode.setBackgroundResource(R.drawable.shape_sign_in_yellow_gradient_corner12);
            }
        };
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are checked here, not only the one that changed. The login button
                // takes its second style only when neither the trimmed SMS code nor the trimmed
                // phone number is empty, and the picture code field plays no part.
                if (s.toString().trim().length() <= 0 || phone.getText().toString().trim().length() <= 0) {

                    login.setTextColor(Color.parseColor("#FFFFFF"));
                    login.setBackgroundResource(R.drawable.shape_common_bt_bg);

                } else {
                    login.setTextColor(Color.parseColor("#FFBB04"));
                    login.setBackgroundResource(R.drawable.apply_for_set);
                }
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the SMS code watcher with the roles swapped, so typing in either
                // field gives the same result.
                if (s.toString().trim().length() <= 0 || verifyCode.getText().toString().trim().length() <= 0) {

                    login.setTextColor(Color.parseColor("#FFFFFF"));
                    login.setBackgroundResource(R.drawable.shape_common_bt_bg);

                } else {
                    login.setTextColor(Color.parseColor("#FFBB04"));
                    login.setBackgroundResource(R.drawable.apply_for_set);

                }
            }
        });

        // Runs after imgCode is bound, because its success callback loads the picture into
        // imgCode.
        getToken();
    }

    /**
     * Shows a toast when isWechatAvailable reports false. Otherwise it stores bind_type as login
     * in shared preferences and sends a SendAuth request with the userinfo scope through App.api.
     * No result is handled in this method.
     */
    private void toWXLogin() {
        if (!isWechatAvailable()) {
            ToastUtils.showShort("请先安装微信");
        } else {
            MobclickAgent.onEvent(this, "10010501");
            SPUtils.getInstance().put("bind_type", "login");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            App.api.sendReq(req);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id. A tap on the picture code calls getToken again, which
        // replaces both the picture and mToken.
        int i = v.getId();
        if (i == R.id.bt_login) {
            signIn();

        } else if (i == R.id.img_sign_in_wechat) {
            toWXLogin();

        } else if (i == R.id.tv_sign_get_verifyCode) {
            getVerifyCode();

        } else if (i == R.id.img_code) {
            getToken();

        } else if (i == R.id.img_back) {
            onBackPressedSupport();

        }
    }

    /**
     * Validates locally before any network call. The phone must be non-empty and pass
     * RegexUtils.isMobileExact, otherwise an error shows on the phone field. A blank SMS code puts
     * the error on the code field instead.
     */
    private void signIn() {
        MobclickAgent.onEvent(this, "10010000");
        String phoneNum = phone.getText().toString().trim();
        String smsCode = verifyCode.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNum) && RegexUtils.isMobileExact(phoneNum)) {
            if (TextUtils.isEmpty(smsCode)) {
                verifyCode.setError("手机验证码不能为空");
            } else {
                // Posts the phone, the SMS code and the channel name from ChannelUtils as a JSON
                // body, with no loader shown.
                RestClient.builder()
                        .url("v1/userAccount/login")
                        .params("loginAccount", phoneNum)
                        .params("smsVerificationCode", smsCode)
                        .params("channelName", ChannelUtils.getChannel(SignInActivity.this))
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // An empty reply, or one that Gson turns into null, ends the
                                // callback without any message to the user.
                                if (TextUtils.isEmpty(response)) {
                                    return;
                                }
                                UserLoginModel userLoginModel = new Gson().fromJson(response, UserLoginModel.class);
                                if (userLoginModel == null) {
                                    return;
                                }
                                // Success needs both isSuccess() and the business code 0000. A
                                // failure at either level shows the server's message in a long
                                // toast.
                                if (userLoginModel.isSuccess()) {
                                    if ("0000".equals(userLoginModel.getResponseStatus().getCode())) {
                                        // Registers the account id as the push alias, so id 42
                                        // becomes alias "42". The callback ignores the result.
                                        JPushInterface.setAlias(SignInActivity.this, String.valueOf(userLoginModel.getUserAccount().getId()), new TagAliasCallback() {
                                            @Override
                                            public void gotResult(int i, String s, Set<String> set) {
                                            }
                                        });

                                        // The auth key is written only when it is non-empty, so an
                                        // empty one leaves any stored key in place.
                                        if (!TextUtils.isEmpty(userLoginModel.getAuthkey())) {
                                            SPUtils.getInstance().put("authkey", userLoginModel.getAuthkey());
                                        }
                                        SpUtil.getInstance(SignInActivity.this).putObject("user_account", userLoginModel.getUserAccount());
                                        // An account with no nickname goes to the nickname screen
                                        // without isLogin being set. Only an account with a
                                        // nickname is marked as logged in and then routed by
                                        // toHomeActivity.
                                        if (TextUtils.isEmpty(userLoginModel.getUserAccount().getNickName())) {
                                            Intent intent = new Intent(SignInActivity.this, NewGuideNickNameActivity.class);
                                            startActivity(intent);
                                        } else {
                                            SPUtils.getInstance().put("isLogin", true);
                                            if (toHomeActivity) {
                                                Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        ToastUtils.showLong(userLoginModel.getResponseStatus().getMessage());
                                    }
                                } else {
                                    ToastUtils.showLong(userLoginModel.getResponseStatus().getMessage());
                                }
                            }
                        })
                        .build()
                        .postJson();

            }
        } else {
            phone.setError("请输入正确的手机号");
        }

    }

    /**
     * Requests an SMS code after the same phone check as signIn, plus a check that the picture
     * code is not blank. The request carries the phone, mToken, the typed picture code and
     * smsCodeType 1, and shows a loader while it runs.
     */
    private void getVerifyCode() {
        String phoneNum = phone.getText().toString().trim();
        String code = imageCode.getText().toString().trim();

        if (!TextUtils.isEmpty(phoneNum) && RegexUtils.isMobileExact(phoneNum)) {
            if (TextUtils.isEmpty(code)) {
                imageCode.setError("请输入图形验证码");
            } else {
                RestClient.builder()
                        .url("v1/smsController/sendVerifyCode")
                        .params("mobilePhone", phoneNum)
                        .params("token", mToken)
                        .params("code", code)
                        .params("smsCodeType", 1)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                SmsModel smsModel = new Gson().fromJson(response, SmsModel.class);
                                if (smsModel == null) {
                                    return;
                                }
                                if (smsModel.isSuccess()) {
                                    /** 发送验证码时接口返回的响应码，并不是HTTP标准状态码，表示业务的状态码 */
                                    if ("0000".equals(smsModel.getResponseStatus().getCode())) {
                                        // Starts the 60-second countdown, then turns the button
                                        // gray and locks it. The timer's onFinish restores it.
                                        if (timer != null) {
                                            timer.start();
                                            getCode.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                                            getCode.setBackgroundResource(R.drawable.shape_sign_in_gray_corner12);
                                            getCode.setClickable(false);
                                            ToastUtils.showShort("短信验证码已发送");
                                        }
                                    } else {
                                        ToastUtils.showShort(smsModel.getResponseStatus().getMessage());
                                    }
                                } else {
                                    ToastUtils.showShort(smsModel.getResponseStatus().getMessage());
                                }
                            }
                        })
                        .loader(SignInActivity.this, LoaderStyle.BallBeatIndicator)
                        .build()
                        .postJson();
            }
        } else {
            phone.setError("*请输入正确的手机号");
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the countdown before the activity goes away so onTick and onFinish stop touching
        // getCode. Setting it to null makes a late SMS reply skip the countdown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches a new picture code. It posts an empty JSON object, reads the Token field from the
     * reply and stores it in mToken. Glide then loads the picture from API.GET_IMAGE_CODE_DRAWBLE
     * with the token filled in.
     */
    private void getToken() {
        MobclickAgent.onEvent(this, "10010200");
        RestClient.builder()
                .url("v2/imagescode/gettokennum")
                .raw("{}")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty reply keeps the old token and picture and only shows a toast.
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showShort("获取图形验证码失败");
                            return;
                        }
                        // A reply that is not JSON or has no Token field throws JSONException,
                        // which is only printed, so mToken and the picture stay as they were.
                        try {
                            JSONObject json = new JSONObject(response);
                            String token = json.getString("Token");
                            mToken = token;
                            Glide.with(SignInActivity.this)
                                    .load(String.format(API.GET_IMAGE_CODE_DRAWBLE, token))
                                    .apply(new RequestOptions())
                                    .into(imgCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .loader(SignInActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .post();
    }
}
