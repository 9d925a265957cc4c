/*
 * The three counts are plain ints, so a reply without one shows 0, while userAccount, a
 * UserAccountBean from the model.model package, is null when absent.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.UserAccountBean;

/**
 * The signed-in user's account with the counts shown on the personal tab.
 */
public class UserInfoModel extends BaseModel {
    private UserAccountBean userAccount;
    private int attentionNum;
    private int fansNum;
    private int postsNum;

    public UserAccountBean getUserAccount() {
        return userAccount;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getPostsNum() {
        return postsNum;
    }
}
