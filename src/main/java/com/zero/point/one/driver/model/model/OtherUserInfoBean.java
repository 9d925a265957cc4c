/*
 * Holds a user's profile fields, four counts and one boolean flag, flat on the bean rather than
 * nested under data.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class OtherUserInfoBean extends BaseModel {
    private int uid;
    private String nickName;
    private String avatarUrl;
    private String personalSign;
    private String hobbies;
    /**
     * A String here, while other beans store sex as an int, so values cannot be compared directly
     * across them.
     */
    private String sex;
    private int attentionNum;
    private int fansNum;
    private int postsNum;
    private int activityNum;
    /**
     * The only field with a setter, so callers can flip it in place without rebuilding the
     * profile; it defaults to false.
     */
    private boolean attentioned;

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getSex() {
        return sex;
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

    public int getActivityNum() {
        return activityNum;
    }

    public boolean isAttentioned() {
        return attentioned;
    }

    public void setAttentioned(boolean attentioned) {
        this.attentioned = attentioned;
    }
}
