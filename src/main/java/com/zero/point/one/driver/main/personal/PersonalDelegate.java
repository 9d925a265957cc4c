/*
 * Builds the personal tab. onBindView finds the header views, wires swipe-to-refresh and a
 * four-column grid menu, then calls onRefresh. Based on the stored isLogin flag and authkey,
 * onRefresh either shows the signed-out header or shows the cached account and then fetches a
 * fresh one, which it writes back to the cache. mAccount is the shared state: a menu tap made
 * while it is null only starts a reload, and a header tap does nothing. Every screen opened from
 * here is started with REQUEST_ENTRY, so coming back calls onRefresh.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.latte_core.delegates.bottom.BottomItemDelegate;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.personal.adapter.PersonalListAdapter;
import com.zero.point.one.driver.model.model.PersonalListBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.response.UserInfoModel;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Personal tab: the signed-in user's header (avatar, nickname, signature, counts) and a menu of
 * the user's own screens. Signed out, it offers sign-in instead.
 */
public class PersonalDelegate extends BottomItemDelegate implements View.OnClickListener {

    /**
     * One request code is shared by sign-in, the user's own home page and every menu screen;
     * onActivityResult reloads the header for any result code under it.
     */
    private static final int REQUEST_ENTRY = 100;

    private SwipeRefreshLayout mSwipe;
    private AppCompatImageView mAvatar;
    private TextView mNickname;
    private TextView mSignature;
    private TextView mAttentionNum;
    private TextView mFansNum;
    private TextView mPostNum;
    private AppCompatButton mSignIn;
    private UserAccountBean mAccount;

    /**
     * The host activity must implement this interface, because shareHomePage casts getActivity()
     * to it; a host without it throws ClassCastException when the share entry is tapped.
     */
    public interface shareInterface {
        void share(String content, String title, String url, String img, int type);
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_personal;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mSwipe = $(R.id.swipe_personal);
        mAvatar = $(R.id.img_avatar);
        mNickname = $(R.id.tv_nickname);
        mSignature = $(R.id.tv_signature);
        mAttentionNum = $(R.id.tv_attention_num);
        mFansNum = $(R.id.tv_fans_num);
        mPostNum = $(R.id.tv_post_num);
        mSignIn = $(R.id.bt_sign_in);
        mAvatar.setOnClickListener(this);
        mNickname.setOnClickListener(this);
        mSignIn.setOnClickListener(this);
        RefreshUtil.initRefreshLayout(getContext(), mSwipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PersonalDelegate.this.onRefresh();
            }
        });

        RecyclerView rv = $(R.id.rv_personal);
        // Four columns, so the ten menu entries fill rows of 4, 4 and 2.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        final PersonalListAdapter adapter = new PersonalListAdapter();
        adapter.setNewData(menu());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The position indexes the adapter's data, which is the list that menu() built.
                openEntry(adapter.getData().get(position));
            }
        });
        rv.setAdapter(adapter);
        // onRefresh returns at once while mSwipe is null, so this first load must come after the
        // views are found.
        onRefresh();
    }

    /**
     * An entry without an activity is the share of the own home page.
     */
    private List<PersonalListBean> menu() {
        List<PersonalListBean> items = new ArrayList<>();
        items.add(new PersonalListBean(R.mipmap.personal_icon_profile, "个人信息", ProfileActivity.class));
        items.add(new PersonalListBean(R.mipmap.personal_icon_posts, "我的帖子", PostListActivity.class));
        items.add(new PersonalListBean(R.mipmap.personal_icon_collections, "我的收藏", CollectionListActivity.class));
        items.add(new PersonalListBean(R.mipmap.personal_icon_groups, "我创建的玩法", GroupListActivity.class));
        items.add(new PersonalListBean(R.mipmap.personal_icon_follows, "我的关注", AttentionListActivity.class));
        items.add(new PersonalListBean(R.mipmap.personal_icon_fans, "我的粉丝", FansListActivity.class));
        items.add(new PersonalListBean(R.mipmap.personal_icon_photo_album, "我的图册", PhotoAlbumActivity.class));
        // openEntry gives this screen only a url extra, API.H5_TASK.
        items.add(new PersonalListBean(R.mipmap.personal_icon_task, "任务中心", H5Activity.class));
        // A null activity routes this entry to shareHomePage.
        items.add(new PersonalListBean(R.mipmap.personal_share, "分享主页", null));
        items.add(new PersonalListBean(R.mipmap.personal_icon_settings, "设置", SettingsActivity.class));
        return items;
    }

    /**
     * The user counts as signed in only when the isLogin flag is true and an authkey is stored;
     * the flag alone with an empty key counts as signed out.
     */
    private static boolean isSignedIn() {
        return SPUtils.getInstance().getBoolean("isLogin", false)
                && !TextUtils.isEmpty(SPUtils.getInstance().getString("authkey", ""));
    }

    @Override
    public void onClick(View v) {
        // While signed out, a tap on the avatar, the nickname or the sign-in button goes to
        // sign-in. While signed in, only the avatar and the nickname respond, and only once
        // mAccount is loaded.
        if (!isSignedIn()) {
            toSignIn();
        } else if (mAccount != null && (v == mAvatar || v == mNickname)) {
            Bundle bundle = new Bundle();
            // The home page reads the user id from a bundle nested under the "bundle" key.
            bundle.putInt("uid", mAccount.getId());
            Intent intent = new Intent(getContext(), PersonalHomePageActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, REQUEST_ENTRY);
        }
    }

    private void toSignIn() {
        startActivityForResult(new Intent(getContext(), SignInActivity.class), REQUEST_ENTRY);
    }

    /**
     * Puts the extras each screen's own launcher puts, with is_self and a title, and starts it for
     * a result so that coming back reloads the header.
     */
    private void openEntry(PersonalListBean item) {
        if (!isSignedIn()) {
            toSignIn();
            return;
        }
        // The user is signed in but the account is not loaded yet: the tap only starts a reload,
        // and the user has to tap again.
        if (mAccount == null) {
            onRefresh();
            return;
        }
        final Class target = item.getActivity();
        if (target == null) {
            shareHomePage();
            return;
        }
        final Intent intent = new Intent(getContext(), target);
        final Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", mAccount.getId());
        bundle.putBoolean("is_self", true);
        bundle.putString("title", item.getItemName());
        // Extras differ by target. PostListActivity gets the bundle's keys flat; the four list
        // screens get the bundle nested under "bundle"; the task page gets only a url; the
        // profile, album and settings screens get no extras.
        if (target == PostListActivity.class) {
            intent.putExtras(bundle);
        } else if (target == CollectionListActivity.class || target == GroupListActivity.class
                || target == AttentionListActivity.class || target == FansListActivity.class) {
            intent.putExtra("bundle", bundle);
        } else if (target == H5Activity.class) {
            intent.putExtra("url", API.H5_TASK);
        }
        startActivityForResult(intent, REQUEST_ENTRY);
    }

    private void shareHomePage() {
        // A blank signature or nickname falls back to fixed text, and a nickname N gives the title
        // N + "的个人主页". The link is API.H5_SHARE_HOMEPAGE formatted with the user id.
        final String nick = mAccount.getNickName();
        final String sign = mAccount.getPersonalSign();
        final String avatar = mAccount.getAvatarUrl();
        ((shareInterface) getActivity()).share(
                TextUtils.isEmpty(sign) ? "傲娇的我，等你来撩~" : sign,
                TextUtils.isEmpty(nick) ? "个人主页" : nick + "的个人主页",
                String.format(Locale.CHINA, API.H5_SHARE_HOMEPAGE, mAccount.getId()),
                TextUtils.isEmpty(avatar) ? "" : avatar,
                2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns under REQUEST_ENTRY reload the header, so changes made in any screen opened
        // from here show up after coming back.
        if (requestCode == REQUEST_ENTRY) {
            onRefresh();
        }
    }

    /**
     * Re-reads the cached account and reloads it from the server.
     */
    public void setUerInfo() {
        // Behaves exactly like onRefresh, including doing nothing before the views are bound.
        onRefresh();
    }

    /**
     * Shows the signed-out header.
     */
    public void refreshSignInData() {
        // The account is cleared even when the views are not bound, so no later tap uses the
        // previous user's account.
        mAccount = null;
        if (mSwipe == null || !isAdded()) {
            return;
        }
        mSwipe.setRefreshing(false);
        // The holder image and the zeroed counts below replace whatever the last signed-in user
        // left in the header.
        Glide.with(this).load(R.mipmap.icon_avatar_holder).into(mAvatar);
        mNickname.setVisibility(View.GONE);
        mSignature.setVisibility(View.GONE);
        mSignIn.setVisibility(View.VISIBLE);
        showCounts(0, 0, 0);
    }

    /**
     * Shows the cached account at once, then asks the server for the current one and the counts.
     * Does nothing until the views exist; onBindView calls it then.
     */
    public void onRefresh() {
        // isAdded also guards against calls that arrive after the fragment has left its activity.
        if (mSwipe == null || !isAdded()) {
            return;
        }
        if (!isSignedIn()) {
            refreshSignInData();
            return;
        }
        // The cached account, which the success branch below writes, lets the header show before
        // the network answers; it stays null when nothing is cached.
        mAccount = (UserAccountBean) SpUtil.getInstance(getContext()).getObject("user_account");
        if (mAccount != null) {
            showAccount();
        }
        // The spinner turns on even for a refresh started in code; each of the three callbacks
        // below turns it off.
        mSwipe.setRefreshing(true);
        RestClient.builder()
                .url(API.QUERY_USER_INFO)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The fragment may have been detached while the request ran; in that case
                        // views and getContext are not touched.
                        if (!isAdded()) {
                            return;
                        }
                        mSwipe.setRefreshing(false);
                        UserInfoModel model = new Gson().fromJson(response, UserInfoModel.class);
                        // A reply counts only when it has the success flag, code "0000" and an
                        // account. The account is then cached under user_account, so the next
                        // onRefresh starts from it.
                        if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())
                                && model.getUserAccount() != null) {
                            mAccount = model.getUserAccount();
                            SpUtil.getInstance(getContext()).putObject("user_account", mAccount);
                            showAccount();
                            showCounts(model.getAttentionNum(), model.getFansNum(), model.getPostsNum());
                        } else if (model.getResponseStatus() != null) {
                            ToastUtils.showShort(model.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        mSwipe.setRefreshing(false);
                        // 401 already raises the sign-in dialog
                        if (code != 401) {
                            ToastUtils.showShort(msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (!isAdded()) {
                            return;
                        }
                        mSwipe.setRefreshing(false);
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .build()
                .postJson();
    }

    private void showAccount() {
        mSignIn.setVisibility(View.GONE);
        mNickname.setVisibility(View.VISIBLE);
        mSignature.setVisibility(View.VISIBLE);
        // A blank nickname shows "用户 " plus the id, so id 42 shows "用户 42"; a blank signature
        // shows fixed text.
        mNickname.setText(TextUtils.isEmpty(mAccount.getNickName()) ? "用户 " + mAccount.getId() : mAccount.getNickName());
        mSignature.setText(TextUtils.isEmpty(mAccount.getPersonalSign()) ? "玩到青春烂漫时" : mAccount.getPersonalSign());
        // The placeholder and the error image are both the holder image, and every loaded avatar
        // is cut into a circle.
        Glide.with(this)
                .load(TextUtils.isEmpty(mAccount.getAvatarUrl()) ? "" : mAccount.getAvatarUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_avatar_holder)
                        .error(R.mipmap.icon_avatar_holder)
                        .transform(new GlideCircleTransform(getContext())))
                .into(mAvatar);
    }

    private void showCounts(int attention, int fans, int posts) {
        // The counts come from the server reply, or are 0 when signed out.
        mAttentionNum.setText(String.valueOf(attention));
        mFansNum.setText(String.valueOf(fans));
        mPostNum.setText(String.valueOf(posts));
    }
}
