/*
 * Lets the user replace their mobile number in three steps: fetch an image-code token and show its
 * picture, request an SMS code with the phone number and the typed image code, then post the new
 * number with that SMS code. getToken stores the token in mToken, and getConfirmCode sends it
 * along, so a picture must load before a code request can match. Tapping the picture fetches a new
 * token and picture. Three text watchers only restyle the bind button as fields change, and a
 * sixty-second timer locks the send link after a successful SMS request. On success the cached
 * account is updated and the screen closes.
 */
package com.zero.point.one.driver.main.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the bind button, the send-code link and the
 * image-code picture, and onClick tells them apart by view id.
 */
public class BindNewPhoneActivity extends TRActivity implements View.OnClickListener {

    private AppCompatButton btn_bind = null;
    private CountDownTimer timer = null;
    private AppCompatEditText phone = null;
    private AppCompatEditText verifyCode = null;
    private AppCompatEditText imgCode = null;
    private AppCompatTextView getCode = null;
    private AppCompatImageView getImgCode = null;
    private AppCompatTextView imgCodeError = null;

    /**
     * Token of the image code now on screen. It stays empty until the first getToken response
     * parses, is replaced on each refresh, and is sent with the SMS request so the server can pair
     * the typed image code with that picture.
     */
    private String mToken = "";

    @Override
    public Object setLayout() {
        return R.layout.delegate_bind_new_number;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("修改手机号");
        imgCodeError = findViewById(R.id.tv_img_code_error);
        //获取图形验证码
        getImgCode = findViewById(R.id.img_bind_phone_verifyCode);
        getImgCode.setOnClickListener(this);
        //绑定按钮
        btn_bind = findViewById(R.id.btn_bind_new_phone);//绑定手机
        phone = findViewById(R.id.et_bind_new_phone_number);
        verifyCode = findViewById(R.id.et_bind_new_phone_verifyCode);
        imgCode = findViewById(R.id.et_bind_phone_image_verifyCode);
        getCode = findViewById(R.id.tv_bind_new_send_verifyCode);
        getCode.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        // Sixty seconds in one-second ticks, so the link counts down in whole seconds; integer
        // division truncates, e.g. 45999 ms left shows "45s". onFinish undoes the clickability and
        // colour that getConfirmCode set when it started the timer.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCode.setText("重新发送");
                getCode.setClickable(true);
                getCode.setTextColor(ContextCompat.getColor(BindNewPhoneActivity.this, R.color.sj_yellow));
            }
        };
        // All three watchers apply the same rule: the button looks active only when all three
        // trimmed fields are non-empty. Each checks its own text plus the other two, so editing
        // any field re-evaluates the rule. Only background and text colour change, and bindPhone
        // is still called on every click.
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Trimming makes whitespace-only input count as empty.
            @Override
            public void afterTextChanged(Editable s) {
                //都不为空 换成可点击的
                if (s.toString().trim().length() > 0
                        && imgCode.getText().toString().trim().length() > 0
                        && phone.getText().toString().trim().length() > 0) {
                    btn_bind.setBackgroundDrawable(ContextCompat.getDrawable(BindNewPhoneActivity.this, R
                            .drawable.modify_btn_bg_one));
                    btn_bind.setTextColor(Color.parseColor("#FFBB04"));
                } else {
                    btn_bind.setBackgroundDrawable(ContextCompat.getDrawable(BindNewPhoneActivity.this, R
                            .drawable.btn_non_clickable));
                    btn_bind.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        // Same check fired by edits to the image-code field.
        imgCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0
                        && phone.getText().toString().trim().length() > 0
                        && verifyCode.getText().toString().trim().length() > 0) {
                    btn_bind.setBackgroundDrawable(ContextCompat.getDrawable(BindNewPhoneActivity.this, R
                            .drawable.modify_btn_bg_one));
                    btn_bind.setTextColor(Color.parseColor("#FFBB04"));
                } else {
                    btn_bind.setBackgroundDrawable(ContextCompat.getDrawable(BindNewPhoneActivity.this, R
                            .drawable.btn_non_clickable));
                    btn_bind.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        // Same check fired by edits to the phone field; the phone format is not checked here, only
        // in getConfirmCode.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0
                        && imgCode.getText().toString().trim().length() > 0
                        && verifyCode.getText().toString().trim().length() > 0) {
                    btn_bind.setBackgroundDrawable(ContextCompat.getDrawable(BindNewPhoneActivity.this, R
                            .drawable.modify_btn_bg_one));
                    btn_bind.setTextColor(Color.parseColor("#FFBB04"));
                } else {
                    btn_bind.setBackgroundDrawable(ContextCompat.getDrawable(BindNewPhoneActivity.this, R
                            .drawable.btn_non_clickable));
                    btn_bind.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        // Loads the first picture as soon as the views are wired, so mToken is set before the user
        // can ask for an SMS code.
        getToken();
    }

    @Override
    public void onClick(View v) {
        // A tap on the picture calls getToken again, which replaces both mToken and the image, so
        // any image code typed for the old picture no longer matches.
        switch (v.getId()) {
            case R.id.btn_bind_new_phone:
                bindPhone();
                break;
            case R.id.tv_bind_new_send_verifyCode:
                getConfirmCode();
                break;
            case R.id.img_bind_phone_verifyCode:
                getToken();
                break;
        }
    }

    /**
     * Posts the trimmed phone number and SMS code as JSON with no local checks, so empty fields
     * are sent unchanged and the server's answer decides the outcome. The image-code token is not
     * part of this request.
     */
    private void bindPhone() {
        final String str_phone = phone.getText().toString().trim();
        String verifyCodeText = verifyCode.getText().toString().trim();
        RestClient.builder()
                .url("v1/userAccount/updateUserMobilePhone")
                .params("newMobilePhone", str_phone)
                .params("smsVerificationCode", verifyCodeText)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean == null) return;

                        // Success needs both the success flag and the code "0000". The cached
                        // account under "user_account" gets the new number and is written back, so
                        // later reads of that cache see it, and then the screen closes.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            UserAccountBean account = (UserAccountBean) SpUtil.getInstance(BindNewPhoneActivity.this).getObject
                                    ("user_account");
                            account.setMobilePhone(str_phone);
                            SpUtil.getInstance(BindNewPhoneActivity.this).putObject("user_account", account);
                            ToastUtils.showShort("绑定成功");
                            BindNewPhoneActivity.this.finish();
                        } else if (bean.getResponseStatus().getCode().equals("UA00008")) {
                            //	验证码错误
                            imgCodeError.setVisibility(View.VISIBLE);
                            // For code "UA00008" the error label under the image-code field
                            // becomes visible and plays the Tada animation with a 700 ms duration
                            // and a repeat count of three. Any other code shows the server's
                            // message as a toast.
                            YoYo.with(Techniques.Tada)
                                    .duration(700)
                                    .repeat(3)
                                    .playOn(imgCodeError);
                        } else
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                    }
                })
                .build()
                .postJson();
    }

    /**
     * Checks in order: phone not empty, phone passes RegexUtils.isMobileSimple, image code not
     * empty. The first failure shows a toast and returns before any request is sent. The request
     * carries the phone, the typed image code and mToken.
     */
    private void getConfirmCode() {
        String phoneText = phone.getText().toString().trim();
        String imgCodeText = imgCode.getText().toString().trim();
        if (TextUtils.isEmpty(phoneText)) {
            ToastUtils.showShort("手机号不能为空");
            return;
        }
        if (!RegexUtils.isMobileSimple(phoneText)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(imgCodeText)) {
            ToastUtils.showShort("图形验证码不能为空");
            return;
        }
        RestClient.builder()
                .url("v1/smsController/sendVerifyCode")
                .params("mobilePhone", phoneText)
                .params("smsCodeType", 2)
                .params("code", imgCodeText)
                .params("token", mToken)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean == null) return;
                        // After a confirmed send, the timer starts and the link is made
                        // unclickable and recoloured until onFinish. On any other result only the
                        // server's message is shown and the link stays active, so the user can try
                        // again.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            //请求成功
                            ToastUtils.showShort("验证码已发送");
                            if (timer != null) {
                                timer.start();
                                getCode.setClickable(false);
                                getCode.setTextColor(ContextCompat.getColor(BindNewPhoneActivity.this, R.color
                                        .sj_sub_color));
                            }
                        } else
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());

                    }
                })
                .build()
                .postJson();
    }

    /**
     * Posts an empty JSON object while a spinner is shown. The reply is read as JSON, and its
     * "Token" value is put into the API.GET_IMAGE_CODE_DRAWBLE format string to build the image
     * URL that Glide loads into the picture view.
     */
    private void getToken() {
        RestClient.builder()
                .url("v2/imagescode/gettokennum")
                .raw("{}")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty reply shows a failure toast and leaves the previous token and
                        // picture in place.
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showShort("获取图形验证码失败");
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            String token = object.getString("Token");
                            // The token is stored before the image loads, so a later SMS request
                            // uses the token of this picture. If the reply is malformed or has no
                            // "Token" key, a JSONException is thrown before this point and only
                            // its stack trace is printed, so mToken and the picture are left
                            // unchanged.
                            mToken = token;
                            Glide.with(BindNewPhoneActivity.this)
                                    .load(String.format(API.GET_IMAGE_CODE_DRAWBLE, token))
                                    .into(getImgCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .post();
    }
}
