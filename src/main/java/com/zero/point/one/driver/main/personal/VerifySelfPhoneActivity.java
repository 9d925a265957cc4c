/*
 * Checks the user's current phone number before the user may bind a new one. The stored account
 * number is shown through StringUtil.dimStrings. Typing enables the next button, and tapping it
 * first checks the input's format locally. It then posts the number to the old-number check
 * endpoint. Only a successful result with code "0000" moves on to BindNewPhoneActivity.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CheckOldPhoneResultBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.BtUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.StringUtil;

public class VerifySelfPhoneActivity extends TRActivity implements View.OnClickListener, TextWatcher {

    private AppCompatTextView dimPhone;
    private AppCompatTextView error;
    private AppCompatEditText phone;
    private AppCompatButton next;

    @Override
    public Object setLayout() {
        return R.layout.delegate_verify_self_phone;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UserAccountBean account = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");

        setToolbarTitle("修改手机号");

        dimPhone = findViewById(R.id.tv_phone_num);
        // With no stored account or an empty number, the label keeps its layout text.
        if (account != null && !TextUtils.isEmpty(account.getMobilePhone())) {
            dimPhone.setText(StringUtil.dimStrings(account.getMobilePhone(), 3, 4));
        }

        phone = findViewById(R.id.et_phone_num);
        phone.addTextChangedListener(this);

        next = findViewById(R.id.bt_next);
        next.setOnClickListener(this);

        error = findViewById(R.id.tv_error);
        // INVISIBLE keeps the error's space in the layout, so showing it later does not shift the
        // views below.
        error.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the next button has this listener, so every click here means "next".
        next();
    }

    private void next() {
        final String phoneNum = phone.getText().toString().trim();
        // Input that fails the simple mobile-number check stays on this screen. It shows the error
        // and plays a 700 ms Tada animation three more times, and no request is sent.
        if (!RegexUtils.isMobileSimple(phoneNum)) {
            error.setVisibility(View.VISIBLE);
            error.setText("请输入正确的手机格式");
            YoYo.with(Techniques.Tada).duration(700).repeat(3).playOn(error);
            return;
        }

        RestClient.builder()
                .url("v1/userAccount/oldPhoneNumberCheck")
                .params("oldPhoneNum",phoneNum)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty or unparseable response returns silently and leaves the user on
                        // this screen.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CheckOldPhoneResultBean data = new Gson().fromJson(response, CheckOldPhoneResultBean.class);
                        if (data == null) {
                            return;
                        }
                        if (data.isSuccess() && data.getResponseStatus().getCode().equals("0000")) {
                            startActivity(new Intent(VerifySelfPhoneActivity.this, BindNewPhoneActivity.class));
                            // finish removes this screen, so back from BindNewPhoneActivity does
                            // not return to the old-number check.
                            finish();
                        } else {
                            // When the check fails, the server's own message is shown as a toast.
                            ToastUtils.showShort(data.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The input is trimmed first, so whitespace-only input such as "   " has length 0 and
        // passes false, keeping the button disabled.
        BtUtil.changeBtState(next, s.toString().trim().length() > 0);
    }
}
