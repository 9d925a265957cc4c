/*
 * Lets the user report a comment: it shows who and what is being reported, offers a fixed set of
 * reasons in a two-column grid, and posts the selected reasons to the server. Of the intent
 * extras, commentId and uid go into the request, while position and fromType are only passed on to
 * ComplainSuccessActivity after a successful submit. The adapter's ComplainBean items hold the
 * selection state; onClick checks it and toCommit joins it into the remark.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.adapter.ComplainListAdapter;
import com.zero.point.one.driver.model.model.ComplainBean;
import com.zero.point.one.driver.model.model.ComplainResult;
import com.zero.point.one.driver.model.request.ComplainCommentRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉举报
 */
public class ComplainActivity extends TRActivity implements View.OnClickListener {

    private static final String TAG = "ComplainActivity";
    /**
     * Sent as cid in the request.
     */
    private int commentId;
    /**
     * Not used here; passed on to the success screen so it can return to the right place.
     */
    private int position;
    private int uid;
    private List<ComplainBean> complainList = new ArrayList<>();
    private ComplainListAdapter mAdapter = null;
    private int fromType;


    @Override
    public Object setLayout() {
        return R.layout.activity_complain;
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setToolbarTitle("投诉");
        // Each missing int extra defaults to 0.
        commentId = getIntent().getIntExtra("commentId", 0);
        position = getIntent().getIntExtra("position", 0);
        uid = getIntent().getIntExtra("uid", 0);
        fromType = getIntent().getIntExtra("fromType", 0);

        String comment = getIntent().getStringExtra("comment");
        String nickName = getIntent().getStringExtra("nickname");

        AppCompatTextView tv_title = findViewById(R.id.tv_title);
        AppCompatTextView tv_content = findViewById(R.id.tv_content);

        SpanUtils spanUtils = new SpanUtils();
        // Three spans in a row, each with its own foreground colour, make up the title with the
        // nickname in between.
        spanUtils.append("举报").setForegroundColor(Color.parseColor("#FF2B3248"))
                .append(MessageFormat.format("@{0}", nickName)).setForegroundColor(Color.parseColor("#FFFFBB04"))
                .append("的评论").setForegroundColor(Color.parseColor("#FF2B3248"));

        tv_title.setText(spanUtils.create());

        // MessageFormat fills {0} and {1} by position: nickname "a" and comment "b" give "@a: b".
        tv_content.setText(MessageFormat.format("@{0}: {1}", nickName, comment));

        RecyclerView rv = findViewById(R.id.rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mAdapter = new ComplainListAdapter(R.layout.item_complain);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(mAdapter);
        initData();
    }

    private void initData() {
        // Cleared first, so running this again does not add the reasons twice.
        complainList.clear();
        complainList.add(new ComplainBean("垃圾营销"));
        complainList.add(new ComplainBean("色情低俗"));
        complainList.add(new ComplainBean("反动言论"));
        complainList.add(new ComplainBean("恶意谣言"));
        complainList.add(new ComplainBean("谩骂"));
        complainList.add(new ComplainBean("欺诈信息"));
        complainList.add(new ComplainBean("违法信息"));

        // The reasons are handed to the adapter; from here on the selection is read back through
        // mAdapter.getData().
        mAdapter.setNewData(complainList);

        findViewById(R.id.commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // At least one reason must be selected before submitting. The ticked reasons go as remark.
        boolean isSelected = false;

        // Stops at the first ticked reason, since one is enough to allow submitting.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            ComplainBean complainBean = mAdapter.getData().get(i);
            if (complainBean.isSelected()) {
                isSelected = true;
                break;
            }

        }

        if (!isSelected){
            ToastUtils.showShort("举报内容不能为空");
        }else {
            toCommit();
        }
    }

    private void toCommit() {
        ComplainCommentRequest request = new ComplainCommentRequest();
        request.setCid(commentId);
        request.setUid(uid);
        StringBuilder remark = new StringBuilder();
        for (ComplainBean bean : mAdapter.getData()) {
            if (bean.isSelected()) {
                // Selected titles are joined with commas in list order, with no leading comma:
                // ticking the first and fourth gives "垃圾营销,恶意谣言".
                remark.append(remark.length() > 0 ? "," : "").append(bean.getTitle());
            }
        }
        request.setRemark(remark.toString());

        // The loader shows a spinner on this activity while the request runs.
        RestClient.builder()
                .url("v1/bbs/addCommentBlock")
                .raw(new Gson().toJson(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response))
                            return;

                        ComplainResult complainResult = new Gson().fromJson(response, ComplainResult.class);

                        if (complainResult == null) {
                            return;
                        }
                        // Success needs both the "0000" code and isSuccess; otherwise the server's
                        // message is toasted and the user stays here.
                        if ("0000".equals(complainResult.getResponseStatus().getCode()) && complainResult.isSuccess()) {

                            // The success screen is started without finishing this activity.
                            Intent intent = new Intent(ComplainActivity.this, ComplainSuccessActivity.class);
                            intent.putExtra("position",position);

                            intent.putExtra("fromType",fromType);
                            startActivity(intent);

                        } else {
                            ToastUtils.showShort(complainResult.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }
}
