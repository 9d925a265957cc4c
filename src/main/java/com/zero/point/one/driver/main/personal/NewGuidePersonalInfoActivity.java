/*
 * Gathers sex, birthday and signature, then posts all three together. checkIsComplete runs on
 * radio changes, signature edits, date picks and every click, and enables and styles the next
 * button only when all three are present. The birthday is shown split across three text views and
 * kept in mDate, which is sent as milliseconds; showDateDialog seeds the picker from those views.
 * next() checks the fields again, posts them, and on "0000" caches sex and signature before
 * opening NewGuideHobbyActivity.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.DateDialogUtil;
import com.zero.point.one.driver.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>描述：新手引导个人信息activity</p>
 */
public class NewGuidePersonalInfoActivity extends TRActivity implements View.OnClickListener {

    private static final String TAG = "NewGuidePersonalInfoAct";
    private RadioGroup rg = null;
    private LinearLayoutCompat llBirthday = null;
    private AppCompatEditText signature = null;
    private AppCompatButton next = null;
    //生日年月日
    private AppCompatTextView yearTv = null, monthTv = null, dayTv = null;
    //时间
    private Date mDate = null;

    @Override
    public Object setLayout() {
        return R.layout.activity_new_guide_personal_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("个人信息设置");

        //性别选择rg
        rg = findViewById(R.id.rg_sex);
        //日期布局
        llBirthday = findViewById(R.id.ll_birthday);
        llBirthday.setOnClickListener(this);
        //个性签名输入
        signature = findViewById(R.id.et_signature);
        //下一步按钮
        next = findViewById(R.id.bt_next);
        next.setOnClickListener(this);
        // Must follow setOnClickListener, which would otherwise leave the button clickable.
        next.setClickable(false);

        yearTv = findViewById(R.id.tv_year);
        monthTv = findViewById(R.id.tv_month);
        dayTv = findViewById(R.id.tv_day);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkIsComplete();
            }
        });

        //添加个性签名编辑监听
        signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsComplete();
            }
        });
    }

    /**
     * 点击监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Runs before the switch so the button state is refreshed on every click.
        checkIsComplete();
        switch (view.getId()) {
            case R.id.ll_birthday:
                //出生年月
                showDateDialog();
                break;
            case R.id.bt_next:
                next();

                break;
            default:
                break;
        }
    }


    /**
     * 下一步，提交修改性别和个人信息
     */
    private void next() {
        // -1 is RadioGroup's value when nothing is checked.
        if (rg.getCheckedRadioButtonId() == -1) {
            ToastUtils.showShort("请选择性别");
            return;
        }
        if (TextUtils.isEmpty(yearTv.getText().toString()) ||
                TextUtils.isEmpty(monthTv.getText().toString()) ||
                TextUtils.isEmpty(dayTv.getText().toString())) {
            ToastUtils.showShort("生日不能为空");
            return;
        }
        if (TextUtils.isEmpty(signature.getText().toString().trim())) {
            ToastUtils.showShort("个性签名不能为空");
            return;
        }
        // Sex is sent as "1" for the rt_man button and "0" for any other checked id. The birthday
        // is sent as the epoch millis of mDate.
        RestClient.builder().url("v1/userAccount/updateUserInfoById")
                .params("birthday", TimeUtils.date2Millis(mDate))
                .params("personalSign", signature.getText().toString().trim())
                .params("sex", rg.getCheckedRadioButtonId() == R.id.rt_man ? "1" : "0")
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
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals("0000")) {
                            final UserAccountBean user = (UserAccountBean) SpUtil.getInstance(NewGuidePersonalInfoActivity.this).getObject("user_account");
                            user.setPersonalSign(signature.getText().toString().trim());
                            // Uses the same sex mapping as the request, so the cache matches what
                            // was sent.
                            user.setSex(rg.getCheckedRadioButtonId() == R.id.rt_man? "1" : "0" );
                            SpUtil.getInstance(NewGuidePersonalInfoActivity.this).putObject("user_account", user);
                            startActivity(new Intent(NewGuidePersonalInfoActivity.this, NewGuideHobbyActivity.class));
                            ToastUtils.showShort("设置成功");

                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }

    /**
     * 打开时间选择器
     */
    private void showDateDialog() {
        // Empty fields open the picker at 1 January 2018 (month is zero-based). Filled fields
        // reuse the shown date; month text "07" becomes 6.
        final int year = TextUtils.isEmpty(yearTv.getText().toString().trim()) ? 2018 : Integer.parseInt(yearTv.getText().toString().trim());
        final int month = TextUtils.isEmpty(monthTv.getText().toString().trim()) ? 0 : Integer.parseInt(monthTv.getText().toString().trim()) - 1;
        final int day = TextUtils.isEmpty(dayTv.getText().toString().trim()) ? 1 : Integer.parseInt(dayTv.getText().toString().trim());
        DateDialogUtil dateDialogUtil = new DateDialogUtil(year, month, day);
        dateDialogUtil.setDateListener(new DateDialogUtil.IDateListener() {
            @Override
            public void onDateChange(Date date) {
                // The separators are single characters, so the offsets are fixed: "1990年07月05日"
                // gives "1990" from [0,4), "07" from [5,7) and "05" from [8,10).
                final String dateStr = TimeUtils.date2String(date, new SimpleDateFormat("yyyy年MM月dd日"));
                yearTv.setText(dateStr.substring(0, 4));
                monthTv.setText(dateStr.substring(5, 7));
                dayTv.setText(dateStr.substring(8, 10));
                mDate = date;
                // Re-evaluates the next button now that the birthday fields are filled.
                checkIsComplete();
            }
        });
        dateDialogUtil.showDialog(NewGuidePersonalInfoActivity.this);
    }

    /**
     * 判断是否全部输入完毕
     */
    private void checkIsComplete() {
        // sexChecked means a sex is checked, birthdayFilled means all three birthday parts are
        // filled, and signatureFilled means the trimmed signature is non-empty.
        boolean sexChecked = (rg.getCheckedRadioButtonId() == -1 ? false : true);
        boolean birthdayFilled = (TextUtils.isEmpty(yearTv.getText().toString()) ||
                TextUtils.isEmpty(monthTv.getText().toString()) ||
                TextUtils.isEmpty(dayTv.getText().toString())) ? false : true;
        boolean signatureFilled = TextUtils.isEmpty(signature.getText().toString().trim()) ? false : true;
        // The button is enabled and turns yellow only when all three checks pass; otherwise it is
        // grey and unclickable.
        if (sexChecked && birthdayFilled && signatureFilled) {
            next.setClickable(true);
            next.setTextColor(ContextCompat.getColor(this, R.color.sj_yellow));
            next.setBackgroundResource(R.drawable.shape_them_gradient_corner22);
        } else {
            next.setClickable(false);
            next.setTextColor(ContextCompat.getColor(this, R.color.white));
            next.setBackgroundResource(R.drawable.shape_gray_gradient_corner22);
        }
    }

}
