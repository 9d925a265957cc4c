/*
 * Help and feedback screen: it lists five fixed questions, copies a tapped question (without its
 * number) into the input box, submits the box as feedback, and offers to dial a support line after
 * a confirmation dialog. Submission posts the trimmed text and closes the screen once the success
 * callback runs.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.adapter.QuestionListAdapter;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchFeedbackActivity extends TRActivity implements View.OnClickListener {

    private AppCompatEditText input;

    @Override
    public Object setLayout() {
        return R.layout.delegate_search_feedback;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.search_feedback));
        input = findViewById(R.id.et_content);
        findViewById(R.id.bt_submit).setOnClickListener(this);
        findViewById(R.id.img_make_call).setOnClickListener(this);
        initAdapter();

    }

    /**
     * The questions are a fixed local list, set on the adapter after the layout manager and click
     * listener are in place.
     */
    private void initAdapter() {
        List<String> questions = new ArrayList<>();
        questions.add("1.如何修改绑定的手机号?");
        questions.add("2.如何解绑手机?");
        questions.add("3.如何更改绑定的邮箱?");
        questions.add("4.游记发布后多久会通过审核?");
        questions.add("5.酒店,机票,自由行产品预定成功后,如何查询订单?");
        RecyclerView recyclerView = findViewById(R.id.rv);
        QuestionListAdapter adapter = new QuestionListAdapter(R.layout.item_search_feedback);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The box is cleared, then filled with the question minus its first two
                // characters, so "4.xyz" becomes "xyz". This assumes a one-digit number followed
                // by a dot.
                input.setText("");
                input.setText(((String) adapter.getData().get(position)).substring(2));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(questions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                commitQuestion();
                break;
            case R.id.img_make_call:
                callPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Blank or whitespace-only input is rejected with a toast. Any success callback toasts and
     * finishes without reading the response body.
     */
    private void commitQuestion() {
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("提交内容不能为空");
            return;
        }

        RestClient.builder()
                .url("v1/feedBack/addFeedBack")
                .params("content", content)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtils.showShort("反馈成功");
                        finish();
                    }
                })
                .loader(SearchFeedbackActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }


    /**
     * The dialog's left button dials and its right button only dismisses; the shown number and the
     * tel: uri are two separate literals.
     */
    private void callPhone() {
        new NormalAlertDialog.Builder(this)
                .setContentTextColor(R.color.sj_theme_color)
                .setContentTextSize(14)
                .setContentText("拨打客服电话\n\n" + "400-555-0100")
                .setRightButtonText("取消")
                .setLeftButtonText("确定")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        // ACTION_DIAL opens the dialer with the number filled in, so the user
                        // still presses call, and no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:4005550100");
                        intent.setData(data);
                        startActivity(intent);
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
}
