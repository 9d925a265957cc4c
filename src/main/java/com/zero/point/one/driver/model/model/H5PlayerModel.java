/*
 * Pairs a user's id and nick name with a share URL. Unlike most beans here it does not extend
 * BaseModel, and every field is read-only.
 */
package com.zero.point.one.driver.model.model;

public class H5PlayerModel {
    private UserInfoBean userInfo;
    private String shareUrl;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public static class UserInfoBean {
        private int id;
        private String nickName;

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
