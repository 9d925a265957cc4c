/*
 * Reply envelope that carries a list of users, each with an id, a nickname and a photo URL. The
 * list is null when the reply omits it.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class AllMember extends BaseModel {
    private List<UserAccountPOsListBean> userAccountPOsList;

    public List<UserAccountPOsListBean> getUserAccountPOsList() {
        return userAccountPOsList;
    }

    /**
     * One entry of that list; a nickname or photo missing from the JSON reads as null.
     */
    public static class UserAccountPOsListBean {
        private int id;
        private String nickName;
        private String photoSrc;

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhotoSrc() {
            return photoSrc;
        }
    }
}
