/*
 * Shows one system message. toSystemDetail puts the title, time and content into the intent's
 * extras, and initViews reads them back before filling the three text views.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.BaseActivity;

/**
 * Describe:系统消息详情界面
 */

public class SystemDetailActivity extends BaseActivity {

    private String title;
    private String content;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Object setLayout() {
        return R.layout.activity_system_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("消息详情");
        initData();
        AppCompatTextView titleV = findViewById(R.id.tv_system_detail_title);
        titleV.setText(title);
        AppCompatTextView timeV = findViewById(R.id.tv_system_detail_time);
        timeV.setText(time);
        AppCompatTextView contentV = findViewById(R.id.tv_content_system_detail);
        contentV.setText(content);
    }

    /**
     * getExtras returns null when the intent carries no extras, so the screen must be started with
     * a bundle such as the one toSystemDetail builds.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        content = bundle.getString("content");
        time = bundle.getString("time");
    }

    /**
     * The arguments come in the order title, time, content, which is not the order the fields are
     * declared in.
     */
    public static void toSystemDetail(Context context, String title, String time, String content) {
        Intent intent = new Intent(context, SystemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("time", time);
        bundle.putString("content", content);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
