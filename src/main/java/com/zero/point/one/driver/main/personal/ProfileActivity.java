/*
 * Shows and edits the signed-in user's profile, seeded from the account object cached by SpUtil
 * under "user_account". initViews fills the nickname, signature, sex buttons, avatar and hobby
 * tags from that cache, and clicks are routed through onClick to avatar preview, photo picking,
 * hobby editing or saving. Saving posts nickname, signature, sex and the cached hobbies, then
 * writes the same values back into the cache and finishes with RESULT_OK. A picked avatar is shown
 * at once, uploaded as a file, and the url the server returns is posted in a second request and
 * cached. Results from the photo picker and the hobby screen both come back through
 * onActivityResult.
 */
package com.zero.point.one.driver.main.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar image, avatar rows, hobby row and save button; the
 * back icon and the sex group use their own listeners.
 */
public class ProfileActivity extends TRActivity implements View.OnClickListener {

    private static final String TAG = "ProfileActivity";

    /**
     * Passed to startActivityForResult for the hobby screen and matched in onActivityResult; it
     * has to differ from PhotoPicker.REQUEST_CODE, or the photo branch would take the hobby
     * result.
     */
    private static final int REQUEST_HOBBIES = 310;
    private TagFlowLayout mTagFlowLayout;

    private AppCompatEditText nickname;
    private AppCompatEditText signature;
    private RadioGroup rg;
    private AppCompatImageView avatar;
    private FrameLayout flAvatar;

    private ArrayList<String> mHobbies = new ArrayList<>();

    private LayoutInflater mInflater;

    @Override
    public Object setLayout() {
        return R.layout.delegate_profile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mInflater = LayoutInflater.from(this);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        // The cached account may be null when nothing is stored, so every use of it below is
        // guarded.
        UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        setToolbarTitle("个人信息");

        avatar = findViewById(R.id.img_avatar);
        avatar.setOnClickListener(this);
        flAvatar = findViewById(R.id.fl_avatar);

        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_md_hobby).setOnClickListener(this);


        nickname = findViewById(R.id.et_nickname);
        if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getNickName())) {
            nickname.setText(userAccountBean.getNickName());
            // Puts the cursor after the loaded text; the ternary falls back to 0 for empty text.
            nickname.setSelection(TextUtils.isEmpty(nickname.getText()) ? 0 : nickname.length());
        }

        signature = findViewById(R.id.et_signature);
        if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getPersonalSign())) {
            signature.setText(userAccountBean.getPersonalSign());
            signature.setSelection(TextUtils.isEmpty(signature.getText()) ? 0 : signature.length());

        }

        rg = findViewById(R.id.rg_sex);
        // Keeps the avatar frame background in step with the chosen sex: rt_man gives the men
        // shape, and any other checked id gives the women shape.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rt_man) {
                    flAvatar.setBackgroundResource(R.drawable.shape_bg_avatar_men);
                } else {
                    flAvatar.setBackgroundResource(R.drawable.shape_bg_avatar_women);
                }
            }
        });

        findViewById(R.id.cl_modify_avatar).setOnClickListener(this);

        findViewById(R.id.tv_save).setOnClickListener(this);

        mTagFlowLayout = findViewById(R.id.tag_flow_layout_hobbies);
        // The avatar is loaded only when an account is cached, and a null url is turned into an
        // empty string before loading.
        if (userAccountBean != null) {
            RequestOptions options = new RequestOptions()
                    .transform(new GlideCircleTransform(ProfileActivity.this))
                    .placeholder(R.mipmap.icon_avatar_holder);
            String url = userAccountBean.getAvatarUrl() == null ? "" : userAccountBean.getAvatarUrl();
            Glide.with(ProfileActivity.this)
                    .load(url)
                    .apply(options)
                    .into(avatar);
        }
        // Tags come from the cached comma-separated hobbies. Each one is inflated without
        // attaching, because the flow layout adds the returned view itself.
        mTagFlowLayout.setAdapter(new TagAdapter<String>(getListData()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                AppCompatTextView textView = (AppCompatTextView) mInflater.inflate(R.layout.layout_tag, mTagFlowLayout, false);
                textView.setText(s);
                return textView;
            }
        });

        RadioButton rtMan = findViewById(R.id.rt_man);
        RadioButton rtWoman = findViewById(R.id.rt_woman);
        // Sex "0" checks the woman button; any other value, null, or no cached account checks the
        // man button.
        if (userAccountBean != null && "0".equals(userAccountBean.getSex())) {
            rtWoman.setChecked(true);
        } else {
            rtMan.setChecked(true);
        }

        // Checking a button above already fires the listener, and this line sets the same
        // background directly from the cached sex.
        flAvatar.setBackgroundResource(userAccountBean != null && "0".equals(userAccountBean.getSex()) ? R.drawable.shape_bg_avatar_women : R.drawable.shape_bg_avatar_men);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar:
                toShowAvatar();
                break;
            // Both the avatar row and the modify-avatar area open the picker; only a tap on the
            // image itself opens the preview.
            case R.id.rl_avatar:
            case R.id.cl_modify_avatar:
                toChooseAvatar();
                break;
            case R.id.rl_md_hobby:
                // The hobby screen gets the current list under "user_hobbies" and returns the
                // edited list under the same key to onActivityResult.
                Intent intent = new Intent(this, MdPersonalHobbiesActivity.class);
                intent.putExtra("user_hobbies", mHobbies);
                startActivityForResult(intent, REQUEST_HOBBIES);
                break;
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Previews only the cached remote url, never a just-picked local file. Without an account or
     * with an empty url, nothing opens. The delete button is hidden, so the preview cannot alter
     * the list.
     */
    private void toShowAvatar() {
        UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        ArrayList<String> data = new ArrayList<>();
        if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getAvatarUrl())) {
            data.add(userAccountBean.getAvatarUrl());

            PhotoPreview
                    .builder()
                    .setPhotos(data)
                    .setShowDeleteButton(false)
                    .start(ProfileActivity.this);
        }

    }

    /**
     * Limits the picker to one photo with a camera tile in a four-column grid; the choice arrives
     * in onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void toChooseAvatar() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setGridColumnCount(4)
                .start(ProfileActivity.this);
    }

    /**
     * The trimmed nickname must be non-empty, while the signature may be empty. Hobbies are read
     * from the cached account rather than from the tags on screen, and sex is sent as "1" for
     * rt_man and "0" otherwise.
     */
    private void save() {
        if (TextUtils.isEmpty(nickname.getText().toString().trim())) {
            ToastUtils.showShort("昵称不能为空");
            return;
        }
        UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        String hobby = userAccountBean == null ? null : userAccountBean.getHobbies();
        RestClient
                .builder()
                .url("v1/userAccount/updateUserInfoById")
                .params("hobbies", hobby)
                .params("nickName", nickname.getText().toString().trim())
                .params("personalSign", signature.getText().toString().trim())
                .params("sex", rg.getCheckedRadioButtonId() == R.id.rt_man ? "1" : "0")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean resultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (resultBean == null) {
                            return;
                        }
                        // Success needs both isSuccess() and the status code "0000"; anything else
                        // toasts the server's message and leaves the screen open.
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode().equals("0000")) {
                            // The cache is read again and only the three edited fields are
                            // overwritten, so other cached fields such as avatarUrl are kept. If
                            // no account is cached, nothing is stored, but the screen still toasts
                            // and finishes.
                            UserAccountBean modifyUserAccountBean = (UserAccountBean) SpUtil.getInstance(ProfileActivity.this).getObject("user_account");
                            if (modifyUserAccountBean != null) {
                                modifyUserAccountBean.setNickName(nickname.getText().toString().trim());
                                modifyUserAccountBean.setPersonalSign(signature.getText().toString().trim());
                                modifyUserAccountBean.setSex(rg.getCheckedRadioButtonId() == R.id.rt_man ? "1" : "0");
                                SpUtil.getInstance(ProfileActivity.this).putObject("user_account", modifyUserAccountBean);
                            }
                            ToastUtils.showShort("修改成功");
                            // RESULT_OK tells the caller the profile may have changed.
                            setResult(Activity.RESULT_OK);
                            finish();

                        } else {
                            ToastUtils.showShort(resultBean.getResponseStatus().getMessage());
                        }
                    }
                }).loader(ProfileActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results from either screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE && data != null) {
                final ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

                // The picker allows one photo, so index 0 is the chosen local path. It is shown
                // right away, before the upload has finished.
                String avatarUrl = photos.get(0);
                RequestOptions options = new RequestOptions()
                        .transform(new GlideCircleTransform(ProfileActivity.this))
                        .placeholder(R.mipmap.icon_avatar_holder);
                String url = avatarUrl == null ? "" : avatarUrl;
                Glide.with(ProfileActivity.this)
                        .load(url)
                        .apply(options)
                        .into(avatar);
                // Only a non-empty path is uploaded; an empty one only updates the image view.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    upLoadAvatar(avatarUrl);
                }
            } else if (requestCode == REQUEST_HOBBIES && data != null) {
                ArrayList<String> giveHobbies = data.getStringArrayListExtra("user_hobbies");
                // Only the displayed tags are replaced here; the cached account and mHobbies are
                // left unchanged.
                mTagFlowLayout.setAdapter(new TagAdapter<String>(giveHobbies) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        AppCompatTextView textView = (AppCompatTextView) mInflater.inflate(R.layout.layout_tag, mTagFlowLayout, false);
                        textView.setText(s);
                        return textView;
                    }
                });
            }
        }
    }

    /**
     * First step of the avatar change: uploads the local file and expects JSON with a "url" field.
     * getString throws JSONException when that field is absent, and the exception is caught and
     * printed. A non-empty url goes on to upLoadAvatarUrl.
     */
    private void upLoadAvatar(final String avatarUrl) {
        RestClient.builder()
                .url("v1/fileupload/imageFileUpload")
                .file(new File(avatarUrl))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!TextUtils.isEmpty(jsonObject.getString("url"))) {
                                upLoadAvatarUrl(jsonObject.getString("url"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .upload();

    }

    /**
     * Second step of the avatar change: posts just the uploaded url. On success it stores that url
     * in the cached account, so toShowAvatar previews the new image. Unlike save, it stays on the
     * screen.
     */
    private void upLoadAvatarUrl(final String avatarUrl) {
        RestClient
                .builder()
                .url("v1/userAccount/updateUserInfoById")
                .params("avatarUrl", avatarUrl)
                .loader(ProfileActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean resultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (resultBean == null) {
                            return;
                        }
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode().equals("0000")) {
                            UserAccountBean modifyUserAccountBean = (UserAccountBean) SpUtil.getInstance(ProfileActivity.this).getObject("user_account");
                            if (modifyUserAccountBean != null) {
                                modifyUserAccountBean.setAvatarUrl(avatarUrl);
                                SpUtil.getInstance(ProfileActivity.this).putObject("user_account", modifyUserAccountBean);
                            }
                            ToastUtils.showShort("头像修改成功");

                        } else {
                            ToastUtils.showShort(resultBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(ProfileActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();

    }

    /**
     * Splits the cached hobbies on commas. For example, "a,b" gives [a, b] and "a" gives [a]. No
     * account, null or an empty string gives an empty list.
     */
    private List<String> getListData() {
        UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        if (userAccountBean == null || TextUtils.isEmpty(userAccountBean.getHobbies())) {
            return new ArrayList<>();
        }
        // String.split drops trailing empty pieces: "a,b," gives [a, b], while "a,,b" gives [a,
        // "", b]. The result is copied into an ArrayList so the list is resizable.
        if (userAccountBean.getHobbies().contains(",")) {
            String hobby[] = userAccountBean.getHobbies().split(",");
            return new ArrayList<>(Arrays.asList(hobby));
        } else {
            List<String> hobbyOne = new ArrayList<>();
            hobbyOne.add(userAccountBean.getHobbies());
            return hobbyOne;
        }
    }

    /**
     * Back returns RESULT_OK even when nothing was saved, so the caller treats every exit as a
     * possible change.
     */
    @Override
    public void onBackPressedSupport() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
