/*
 * Hosts two collection lists, posts and activities, in one container and switches between them
 * with a radio group. initFragments reads the caller's "bundle" extra, passes targetUserId on to
 * both lists, and either creates and loads both delegates or reuses them when they already exist
 * in the fragment manager. onCheckedChanged shows one and hides the other, and a result for
 * request 666 refreshes the activity list.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;

public class CollectionListActivity extends TRActivity implements RadioGroup.OnCheckedChangeListener {


    /**
     * Index 0 holds the post list and index 1 the activity list; onCheckedChanged and
     * onActivityResult both rely on this order.
     */
    private LatteDelegate[] mFragments = new LatteDelegate[2]; //fragment集合
    private boolean isSelf = false;// 是否是自己

    @Override
    public Object setLayout() {
        return R.layout.delegate_collection;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initFragments();
        RadioGroup radioGroup = findViewById(R.id.rg_collection);
        // The listener is registered before the post button is checked so the check reaches
        // onCheckedChanged and the post list is shown.
        radioGroup.setOnCheckedChangeListener(this);
        AppCompatRadioButton radioButton = findViewById(R.id.bt_collection_post);
        radioButton.setChecked(true);
    }

    private void initFragments() {
        // Expects a "bundle" extra as toCollectionListActivity provides; that helper sets only
        // targetUserId, so is_self stays false and the toolbar title is left unchanged.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        int target_user_id = bundle.getInt("targetUserId", 0);
        isSelf = bundle.getBoolean("is_self", false);
        String title = bundle.getString("title", "");
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        Bundle curBundle = new Bundle();
        curBundle.putInt("targetUserId", target_user_id);
        // A post list already in the fragment manager, as after the activity is recreated, means
        // both delegates were loaded before; they are reused instead of adding a second pair.
        LatteDelegate findPost = findFragment(CollectionPostListDelegate.class);
        if (findPost == null) {
            mFragments[0] = new CollectionPostListDelegate();
            mFragments[0].setArguments(curBundle);
            mFragments[1] = new CollectionActivityListDelegate();
            mFragments[1].setArguments(curBundle);
            // Loads both delegates into the container and shows index 0 first.
            loadMultipleRootFragment(R.id.bottom_bar_delegate_container, 0,
                    mFragments[0], mFragments[1]);
        } else {
            mFragments[0] = findPost;
            mFragments[1] = findFragment(CollectionActivityListDelegate.class);

        }
    }


    /**
     * 跳转至我的收藏详情界面
     */
    public static void toCollectionListActivity(Context context, int targetUserId) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        Intent intent = new Intent(context, CollectionListActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CollectionActivityListAdapter opens a route for 666; RESULT_OK: it was deleted there
        if (requestCode == 666 && resultCode == RESULT_OK) {
            ((CollectionActivityListDelegate) mFragments[1]).onRefresh();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        if (checkId == R.id.bt_collection_post) {
            // The first argument is shown, the second hidden.
            showHideFragment(mFragments[0], mFragments[1]);
        } else if (checkId == R.id.bt_collection_activity) {
            showHideFragment(mFragments[1], mFragments[0]);
        }
    }
}
