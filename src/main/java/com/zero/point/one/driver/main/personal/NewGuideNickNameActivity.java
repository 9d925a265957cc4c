/*
 * Collects a nickname, posts it to the user-update endpoint, and on success writes it into the
 * cached account and moves on to NewGuidePersonalInfoActivity. afterTextChanged switches the next
 * button between enabled-yellow and disabled-grey based on the trimmed text; onClick sends the
 * request.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;

/**
 * <p>描述：填写昵称页面</p>
 */
public class NewGuideNickNameActivity extends TRActivity implements TextWatcher, View.OnClickListener {

    private AppCompatEditText nickName = null;
    private AppCompatButton next = null;

    @Override
    public Object setLayout() {
        return R.layout.activity_new_guide_first;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("新手引导");

        //昵称输入框
        nickName = findViewById(R.id.et_nick_name);
        nickName.addTextChangedListener(this);
        //下一步按钮
        next = findViewById(R.id.bt_next);
        next.setOnClickListener(this);
        // Must come after setOnClickListener, which makes a view clickable. This keeps an empty
        // name from being sent until text arrives.
        next.setClickable(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 监听edit变化
     *
     * @param editable
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only input counts as empty: "  " trims to length 0, so the button stays grey
        // and unclickable.
        if (editable.toString().trim().length() > 0) {
            next.setTextColor(ContextCompat.getColor(this, R.color.sj_yellow));
            next.setBackgroundResource(R.drawable.shape_them_gradient_corner22);
            next.setClickable(true);
        } else {
            next.setTextColor(ContextCompat.getColor(this, R.color.white));
            next.setBackgroundResource(R.drawable.shape_gray_gradient_corner22);
            next.setClickable(false);
        }
    }

    /**
     * Only the next button is registered, so no id check is needed. The trimmed text is read at
     * click time.
     */
    @Override
    public void onClick(View v) {
        //提交用户昵称
        RestClient.builder().url("v1/userAccount/updateUserInfoById")
                .params("nickName", nickName.getText().toString().trim())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean result = new Gson().fromJson(response, CommonResultBean.class);
                        if (result == null) {
                            return;
                        }
                        // The trimmed text is read again when the response arrives and is written
                        // into the cached account.
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals("0000")) {
                            final UserAccountBean user = (UserAccountBean) SpUtil.getInstance(NewGuideNickNameActivity.this).getObject("user_account");
                            user.setNickName(nickName.getText().toString().trim());
                            SpUtil.getInstance(NewGuideNickNameActivity.this).putObject("user_account", user);
                            ToastUtils.showShort("设置成功");
                            // Opens the next guide step without finishing this one.
                            startActivity(new Intent(NewGuideNickNameActivity.this, NewGuidePersonalInfoActivity.class));

                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }
}
