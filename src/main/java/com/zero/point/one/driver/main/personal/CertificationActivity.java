/*
 * Collects a real name and an ID card number, checks them locally and posts them to the user
 * authentication endpoint. Two text watchers keep the submit button's state in step with whether
 * both fields have text, and a click runs verify. The activity is its own ISuccess callback, so
 * the reply arrives in onSuccess. On a 0000 success reply it sets the identity-verified flag on
 * the account stored under user_account, saves the account and closes; otherwise it shows the
 * server message in the error label.
 */
package com.zero.point.one.driver.main.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.AuthenticationResultBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.BtUtil;
import com.zero.point.one.driver.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends TRActivity implements View.OnClickListener, ISuccess {
    private AppCompatEditText name = null;
    private AppCompatEditText id = null;
    /**
     * Hidden at start and again at the start of each reply; it is shown only when the server
     * rejects the verification.
     */
    private AppCompatTextView errorResult = null;

    @Override
    public Object setLayout() {
        return R.layout.delegate_verify;
    }

    @Override
    protected void initViews(@Nullable Bundle bundle) {
        setToolbarTitle("实名认证");
        name = findViewById(R.id.et_name);
        id = findViewById(R.id.et_id_num);
        final AppCompatButton commit = findViewById(R.id.bt_commit);
        commit.setOnClickListener(this);
        // BtUtil.changeBtState gets true only when both fields are non-empty, so the button stays
        // in its inactive state until then.
        commit.setClickable(false);
        errorResult = findViewById(R.id.tv_verify_error);
        errorResult.setVisibility(View.INVISIBLE);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name text is trimmed but the ID text is not, so an ID field holding only
                // spaces still counts as filled here.
                BtUtil.changeBtState(commit,s.toString().trim().length() > 0 && id.getText().toString().length() > 0);
            }
        });

        id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BtUtil.changeBtState(commit,s.toString().trim().length() > 0 && name.getText().toString().length() > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        verify();
    }

    private void verify() {
        String name_str = name.getText().toString().trim();
        String idCard = id.getText().toString().trim();
        if (TextUtils.isEmpty(name_str)) {
            ToastUtils.showShort("姓名不能为空");
            return;
        }
        // The ID must match either the 15-character or the 18-character pattern from RegexUtils; a
        // 16-character entry fails both and shows the format toast.
        if (TextUtils.isEmpty(idCard) || !(RegexUtils.isIDCard15(idCard)|| RegexUtils.isIDCard18(idCard))) {
            ToastUtils.showShort("请输入正确的身份证格式");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("cardId", idCard);
            object.put("realName", name_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends cardId and realName as JSON parameters with a loading indicator; this activity's
        // onSuccess handles the reply.
        RestClient.builder()
                .url("v1/userAccount/userAuthentication")
                .params("cardId", idCard)
                .params("realName", name_str)
                .success(this)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }

    @Override
    public void onSuccess(String response) {
        errorResult.setVisibility(View.INVISIBLE);
        // An empty reply or a null parse result returns with the screen unchanged and the error
        // label hidden.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        AuthenticationResultBean bean = new Gson().fromJson(response, AuthenticationResultBean.class);
        if (bean == null) {
            return;
        }
        if (bean.getResponseStatus().getCode().equals("0000") && bean.isSuccess()) {
            // Reads the stored account, sets the verified flag and writes it back under the same
            // key, so later readers of user_account see the updated state.
            UserAccountBean account = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
            account.setIsIdentityVerified(true);
            SpUtil.getInstance(this).putObject("user_account",account);
            ToastUtils.showShort("实名认证成功");
            finish();
        } else {
            errorResult.setVisibility(View.VISIBLE);
            errorResult.setText(bean.getResponseStatus().getMessage());
        }
    }
}
