/*
 * Shows the unread count for four message kinds and opens the detail list of the kind that is
 * tapped. The array index is the messageType sent to the server and is shared by TITLES, ENTRIES,
 * countViews and counts. Each onResume resets counts and sends four separate requests, and each
 * answer fills its own slot and label. The unread bell is cleared through seen() when a kind is
 * opened, or once all four answers of a round report zero.
 */
package com.zero.point.one.driver.main.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.response.MessageUnreadModel;
import com.zero.point.one.driver.utils.SpUtil;

import java.util.Arrays;

/**
 * Describe:消息中心，四类消息的未读数
 */
public class MessageActivity extends TRActivity implements View.OnClickListener {
    // messageType 0 系统, 1 评论, 2 点赞, 3 关注
    private static final String[] TITLES = {"系统消息", "评论", "点赞", "关注"};
    /**
     * Click targets in messageType order, so onClick turns a view id into the type by its index.
     */
    private static final int[] ENTRIES = {R.id.ll_system_message, R.id.ll_comment_message, R.id.ll_like_message, R.id.ll_follow_message};
    private final TextView[] countViews = new TextView[4];
    // -1 while a kind's count has not arrived
    private final int[] counts = new int[4];

    @Override
    public Object setLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("消息");
        countViews[0] = findViewById(R.id.tv_system_count);
        countViews[1] = findViewById(R.id.tv_comment_count);
        countViews[2] = findViewById(R.id.tv_like_count);
        countViews[3] = findViewById(R.id.tv_follow_count);
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting every slot to -1 means the all-zero check can pass only after all four answers
        // of this round have arrived.
        Arrays.fill(counts, -1);
        for (int type = 0; type < 4; type++) {
            getUnreadCount(type);
        }
    }

    @Override
    public void onClick(View v) {
        for (int type = 0; type < ENTRIES.length; type++) {
            if (v.getId() == ENTRIES[type]) {
                // Account id 0 is passed when no account is cached.
                UserAccountBean account = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
                MessageDetailActivity.toMessageDetail(this, type, TITLES[type], account == null ? 0 : account.getId());
                // Opening any kind counts as seen, whatever that kind's own count is.
                seen();
            }
        }
    }

    /**
     * Tells the home page (requestCode 222) to clear its bell when this screen closes.
     */
    private void seen() {
        App.hasUnread = false;
        setResult(666);
    }

    private void getUnreadCount(final int type) {
        // A stored message_id of -1, which is also the default when nothing is stored, is sent as
        // null.
        int messageId = SPUtils.getInstance().getInt("message_id", -1);
        RestClient.builder()
                .url("v1/userMessage/queryUserNotReadMessageCount")
                .params("readStatus", 0)
                .params("nsjMessageId", messageId == -1 ? null : messageId)
                .params("messageType", type)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        MessageUnreadModel model = new Gson().fromJson(response, MessageUnreadModel.class);
                        // Only a success with code "0000" updates the slot; otherwise the slot
                        // stays -1 and seen() cannot fire in this round.
                        if (model == null || !model.isSuccess() || !"0000".equals(model.getResponseStatus().getCode())) {
                            return;
                        }
                        counts[type] = model.getNotReadMsgCount();
                        // A zero count shows an empty label rather than "0".
                        countViews[type].setText(counts[type] > 0 ? String.valueOf(counts[type]) : "");
                        // For example, {0, 0, 2, 0} keeps the bell, and {0, 0, 0, -1} waits for
                        // the last answer.
                        if (counts[0] == 0 && counts[1] == 0 && counts[2] == 0 && counts[3] == 0) {
                            seen();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .postJson();
    }
}
