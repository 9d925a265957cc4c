/*
 * Confirmation screen shown after a report. Its button returns to the screen the report came from,
 * chosen by the fromType extra, and passes position back. The intent carries SINGLE_TOP and
 * CLEAR_TOP, so if that screen is already in the task, the activities above it are closed and it
 * receives the intent instead of a new copy being stacked.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;

/**
 * 投诉成功
 */
public class ComplainSuccessActivity extends TRActivity {


    @Override
    public Object setLayout() {
        return R.layout.activity_report_success;
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        // Defaults to 0, which matches no branch, so the button then does nothing.
        final int fromType = getIntent().getIntExtra("fromType", 0);
        setToolbarTitle("投诉");
        final int position = getIntent().getIntExtra("position", 0);
        findViewById(R.id.btn_confirm_repost_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (fromType == 1) {
                    //节点评论详情点击进入
                    intent = new Intent(ComplainSuccessActivity.this, PostDetailsActivity.class);
                    intent.putExtra("position", position);
                } else if (fromType == 2) {
                    //节点评论全部页面进入
                    intent = new Intent(ComplainSuccessActivity.this, PostAllCommentListActivity.class);
                    intent.putExtra("position", position);
                } else if (fromType==3){
                    //子评论点击进入
                    if (position == 0) {
                        // Position 0 goes to the post details with -2 instead of to the comment
                        // details; any other position goes to PostCommentDetailsActivity
                        // unchanged.
                        intent = new Intent(ComplainSuccessActivity.this, PostDetailsActivity.class);
                        intent.putExtra("position", -2);
                    } else {
                        intent = new Intent(ComplainSuccessActivity.this, PostCommentDetailsActivity.class);
                        intent.putExtra("position", position);
                    }
                }

                //未知来源时不跳转
                if (intent == null) {
                    return;
                }
                // With both flags, an existing instance of the target is reused and everything
                // above it, this screen included, is closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
