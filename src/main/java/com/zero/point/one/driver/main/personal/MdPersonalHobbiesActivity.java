/*
 * Edits the user's hobby tags. The current tags come from the cached "user_account" object, split
 * on commas into a horizontal list. The offered tags come from
 * "v1/dataDictionary/queryDataDictionaryByType" with type "hobbyTags" and fill a tag flow layout
 * that the arrow image shows or hides. Tapping an offered tag adds it unless the list already
 * holds five tags or holds that tag, and a child click in the list removes a tag. On back, the
 * list is joined with commas, posted, written into the cached account and returned.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.adapter.HobbyAdapter;
import com.zero.point.one.driver.model.model.QueryLabelListBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.utils.SpUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MdPersonalHobbiesActivity extends TRActivity {
    /**
     * Sent as "limit" even though isPaging is false.
     */
    private static final int PAGE_SIZE = 12;
    private HobbyAdapter mAdapter = null;
    private TagFlowLayout flowLayout = null;

    /**
     * The tags in the list, stored and picked, so that none is picked twice.
     */
    private List<String> collectTag = new ArrayList<>();

    /**
     * True while the tag panel is meant to be hidden. Each arrow tap rotates with the old value,
     * then flips it and sets the visibility.
     */
    private boolean flag = true;

    @Override
    public Object setLayout() {
        return R.layout.delegate_modify_personal_hobbies;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("修改个人爱好");
        RecyclerView rv = findViewById(R.id.rv_my_hobbies);
        AppCompatImageView arrowImg = findViewById(R.id.img_arrow);
        arrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with flag true the arrow turns from 180 to 360 degrees and the panel
                // becomes visible; the next tap turns it from 0 to 180 and hides the panel.
                rotateArrow((AppCompatImageView) v, flag);
                flag = !flag;
                if (flag) {
                    flowLayout.setVisibility(View.GONE);
                } else {
                    flowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAdapter = new HobbyAdapter(R.layout.item_hobby_with_delete);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removing the tag from collectTag too lets it be picked again from the flow
                // layout.
                if (collectTag.contains(adapter.getData().get(position))) {
                    collectTag.remove(adapter.getData().get(position));
                }
                adapter.remove(position);
            }
        });
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mAdapter);

        mAdapter.setNewData(getListData());
        // collectTag starts as a copy of the stored tags, so those tags count as duplicates from
        // the start.
        collectTag.addAll(mAdapter.getData());

        flowLayout = findViewById(R.id.tag_flow_layout_hobbies);
        getLabelList();
    }

    private List<String> getListData() {
        UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(MdPersonalHobbiesActivity.this).getObject("user_account");
        // Hobbies are stored comma-joined. null or empty gives an empty list, and a value without a
        // comma gives one tag.
        if (userAccountBean == null || TextUtils.isEmpty(userAccountBean.getHobbies())) {
            return new ArrayList<>();
        }
        if (userAccountBean.getHobbies().contains(",")) {
            // String.split drops trailing empty strings, so "reading,music" gives two tags and
            // "reading," gives one.
            String[] datas = userAccountBean.getHobbies().split(",");
            // Copied into an ArrayList because Arrays.asList has a fixed size and the adapter adds
            // and removes items in this list.
            return new ArrayList<String>(Arrays.asList(datas));
        } else {
            List<String> data = new ArrayList<>();
            data.add(userAccountBean.getHobbies());
            return data;
        }

    }

    private void getLabelList() {
        RestClient.builder()
                .url("v1/dataDictionary/queryDataDictionaryByType")
                .params("isPaging", false)
                .params("limit", PAGE_SIZE)
                .params("type", "hobbyTags")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        QueryLabelListBean bean = new Gson().fromJson(response, QueryLabelListBean.class);
                        if (bean == null) {
                            return;
                        }

                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            // The offered tags replace the panel's adapter each time a reply
                            // succeeds.
                            setData(bean.getData().getList());
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }

    private void setData(List<QueryLabelListBean.DataBean.ListBean> data) {
        final List<String> labs = new ArrayList<>();
        // Entries whose remark is empty are skipped, and the remark text is both the label shown
        // and the tag added.
        for (int i = 0; i < data.size(); i++) {
            if (!TextUtils.isEmpty(data.get(i).getRemark())) {
                labs.add(data.get(i).getRemark());
            }

        }
        flowLayout.setAdapter(new TagAdapter<String>(labs) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                AppCompatTextView tv = (AppCompatTextView) getLayoutInflater().inflate(R.layout.layout_tag, parent, false);
                tv.setText(s);
                return tv;
            }
        });

        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                showSelectLabs(labs.get(position));
                return false;
            }
        });
    }

    private void showSelectLabs(String data) {
        // The limit is checked before the duplicate test, so at five tags even a repeat pick shows
        // the limit message.
        if (mAdapter.getData().size() == 5) {
            ToastUtils.showShort("最多只能添加5个爱好");
            return;
        }

        if (collectTag.contains(data)) {
            ToastUtils.showShort("不能重复选择标签");
        } else {
            collectTag.add(data);
            mAdapter.addData(data);
        }

    }

    @Override
    public void onBackPressedSupport() {

        // Example: ["a","b","c"] becomes "a,b,c", and an empty list becomes "".
        int size = mAdapter.getData().size();
        final StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < size; i++) {
            stringBuilder.append(mAdapter.getData().get(i));
            if (i != size - 1) {
                stringBuilder.append(",");
            }
        }
        // Back always saves the edited tags, on the server and in the cache, and returns them under
        // "user_hobbies" with RESULT_OK.
        RestClient.builder()
                .url(API.UPDATE_USER_HOBBY)
                .params("hobbies", stringBuilder.toString())
                .build()
                .postJson();
        // The update request has no callbacks, so the cache and the result are written whatever
        // the server replies.
        final UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(MdPersonalHobbiesActivity.this).getObject("user_account");
        if (userAccountBean != null) {
            userAccountBean.setHobbies(stringBuilder.toString());
            SpUtil.getInstance(MdPersonalHobbiesActivity.this).putObject("user_account", userAccountBean);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("user_hobbies", (ArrayList<String>) mAdapter.getData());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 箭头展开或者合上的旋转动画
     */
    private void rotateArrow(ImageView img, boolean isExpand) {
        // The pivot is the image centre. fillAfter keeps the final angle after the 500 ms turn, so
        // the arrow stays flipped.
        final float centerX = img.getWidth() / 2.0f;
        final float centerY = img.getHeight() / 2.0f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (isExpand) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else {
            toDegrees = 180f;

        }
        final RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        animation.setDuration(500);
        animation.setFillAfter(true);
        img.startAnimation(animation);
    }
}
