/*
 * Lets the user pick up to five hobby tags from a list the server sends, then submits them as one
 * comma-joined string. initViews sets up three things before requesting the tag list: a horizontal
 * list of chosen tags, each deletable by tapping a child view; an arrow that shows or hides the
 * tag pool; and the complete button. setData fills the TagFlowLayout, and each tap on a tag goes
 * through showSelectLabs, which adds to collectTag and the adapter together. updateHobby posts the
 * adapter's items. On a "0000" response it sets the login flag, updates the cached account and
 * opens HomeActivity.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.adapter.HobbyAdapter;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.QueryLabelListBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：填写爱好标签activity</p>
 */
public class NewGuideHobbyActivity extends TRActivity implements View.OnClickListener {

    /**
     * Holds the chosen tags in the order they were picked. Its data is what updateHobby submits,
     * and its size is what the cap of five is checked against.
     */
    private HobbyAdapter mAdapter = null;
    /**
     * Assigned later in initViews than the arrow listener that uses it, which is fine because the
     * listener only reads it when a click happens.
     */
    private TagFlowLayout flowLayout = null;
    /**
     * Sent as the "limit" parameter of the tag request, alongside isPaging false.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Mirrors the adapter's data and is used only for the duplicate check in showSelectLabs. The
     * child-click listener removes from it too, so a deleted tag can be picked again.
     */
    private List<String> collectTag = new ArrayList<>();
    /**
     * Arrow state. The listener passes it to rotateArrow before flipping it, then hides the tag
     * pool when it ends up true and shows it when it ends up false.
     */
    private boolean flag = true;
    private AppCompatButton complete = null;

    @Override
    public Object setLayout() {
        return R.layout.activity_new_guide_hobby;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("修改个人爱好");

        //爱好集合
        RecyclerView rvHobby = findViewById(R.id.rv_my_hobbies);
        AppCompatImageView imgArrow = findViewById(R.id.img_arrow);
        // Trace: the first click passes true, so the arrow turns from 180° to 360°, flag becomes
        // false and the pool is shown. The next click turns it from 0° to 180° and hides the pool.
        imgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateArrow((AppCompatImageView) v, flag);
                flag = !flag;
                if (flag) {
                    flowLayout.setVisibility(View.GONE);
                } else {
                    flowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAdapter = new HobbyAdapter(R.layout.item_hobby_with_delete);
        //设置view的子控件点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Dropping the tag from collectTag before removing the row is what lets
                // showSelectLabs accept the same tag again later.
                if (collectTag.contains(adapter.getData().get(position))) {
                    collectTag.remove(adapter.getData().get(position));
                }
                // Shrinking the adapter's data also frees a slot under the five-tag cap.
                adapter.remove(position);
            }
        });
        rvHobby.setLayoutManager(manager);
        rvHobby.setAdapter(mAdapter);

        //标签集合
        flowLayout = findViewById(R.id.tag_flow_layout_hobbies);
        complete = findViewById(R.id.bt_complete);
        complete.setOnClickListener(this);

        getLabelList();
    }

    /**
     * 请求标签集合
     */
    private void getLabelList() {
        // Posts as JSON behind a loading indicator. An empty response or one that parses to null
        // is ignored silently. Only a success flag together with code "0000" fills the pool; any
        // other result shows the server's message.
        RestClient.builder().url("v1/dataDictionary/queryDataDictionaryByType")
                .params("isPaging", false)
                .params("limit", PAGE_SIZE)
                .params("type", "hobbyTags")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        QueryLabelListBean queryLabelList = new Gson().fromJson(response, QueryLabelListBean.class);
                        if (queryLabelList == null) {
                            return;
                        }
                        if (queryLabelList.isSuccess() && queryLabelList.getResponseStatus().getCode().equals("0000")) {
                            setData(queryLabelList.getData().getList());
                        } else {
                            ToastUtils.showShort(queryLabelList.getResponseStatus().getMessage());
                        }
                    }
                }).loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }

    /**
     * 设置标签集合
     */
    private void setData(List<QueryLabelListBean.DataBean.ListBean> list) {
        // Skips null or empty remarks, so positions in the flow layout index labs, not the raw
        // list. For remarks ["a", "", "b"], labs is ["a", "b"] and tapping position 1 selects "b".
        final List<String> labs = new ArrayList<>();
        for (int i = 0; i < list.size(); ++i) {
            if (TextUtils.isEmpty(list.get(i).getRemark())) {
                continue;
            }
            labs.add(list.get(i).getRemark());
        }
        flowLayout.setAdapter(new TagAdapter<String>(labs) {
            @Override
            public View getView(FlowLayout parent, final int position, String s) {
                View view = getLayoutInflater().inflate(R.layout.item_hobby, parent, false);
                AppCompatTextView tvHobby = view.findViewById(R.id.tv_hobby);
                tvHobby.setText(s);
                return view;
            }
        });
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Uses labs, the same list handed to the TagAdapter, so the tapped position maps
                // to the text shown.
                showSelectLabs(labs.get(position));
                return false;
            }
        });
    }

    /**
     * 添加标签到集合中
     *
     * @param lable
     */
    private void showSelectLabs(String lable) {
        // Checking for exactly 5 is enough, because data is only added here after this check, so
        // the size never goes past 5.
        if (mAdapter.getData().size() == 5) {
            ToastUtils.showShort("最多只能添加5个爱好");
            return;
        }
        if (collectTag.contains(lable)) {
            ToastUtils.showShort("不能重复选择标签");
            return;
        }
        // Both lists are appended together, keeping collectTag in step with the adapter.
        collectTag.add(lable);
        mAdapter.addData(lable);
    }

    /**
     * 旋转箭头
     *
     * @param view
     * @param flag
     */
    private void rotateArrow(ImageView view, boolean flag) {
        // RotateAnimation's four-argument constructor takes absolute pixel pivots, so the centre
        // is computed from the view's current size.
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (flag) {
            fromDegrees = 180;
            toDegrees = 360;
        } else {
            fromDegrees = 0;
            toDegrees = 180;
        }
        RotateAnimation endAnimation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        endAnimation.setDuration(500);
        // Keeps the final angle after the 500 ms run so the arrow stays turned. 360° looks the
        // same as 0°, which matches the start of the next 0°→180° turn.
        endAnimation.setFillAfter(true);
        view.startAnimation(endAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_complete:
                updateHobby();

                break;
            default:
                break;
        }
    }

    /**
     * 提交爱好
     */
    private void updateHobby() {
        // An empty selection is rejected before any request is sent.
        if (mAdapter.getData().size() == 0) {
            ToastUtils.showShort("个人爱好选择不能为空");
            return;
        }
        // Joins in display order with commas between items and none trailing, so ["a","b","c"]
        // becomes "a,b,c". It is final because the callback reuses the same string for the cached
        // account.
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mAdapter.getData().size(); ++i) {
            sb.append(mAdapter.getData().get(i));
            if (i != mAdapter.getData().size() - 1) {
                sb.append(",");
            }
        }
        RestClient.builder().url("v1/userAccount/updateUserInfoById")
                .params("hobbies", sb.toString())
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
                            // On success, sets the isLogin flag in SPUtils' default store.
                            SPUtils.getInstance().put("isLogin", true);
                            // The stored account gets the hobbies just sent.
                            final UserAccountBean user = (UserAccountBean) SpUtil.getInstance(NewGuideHobbyActivity.this).getObject("user_account");
                            user.setHobbies(sb.toString());
                            SpUtil.getInstance(NewGuideHobbyActivity.this).putObject("user_account", user);
                            ToastUtils.showShort("修改成功");
                            // Opens HomeActivity; this activity is not finished here.
                            Intent intent = new Intent(NewGuideHobbyActivity.this, HomeActivity.class);
                            startActivity(intent);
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
