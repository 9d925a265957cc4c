/*
 * Reads a follow list: getData gives a DataBean whose list holds one ListBean per user, with no
 * total count unlike the other paged models. Only attentionType has a setter, so it alone can be
 * changed in place after parsing while every other entry field keeps its parsed value.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class UserAttentionListBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * uid rather than id identifies the user in this list, and the picture arrives as
             * imageAddress rather than photoSrc or avatarUrl.
             */
            private int uid;
            private String nickName;
            private String imageAddress;
            private String sex;
            private String personalSign;
            private int attentionType;

            public int getUid() {
                return uid;
            }

            public String getNickName() {
                return nickName;
            }

            public String getImageAddress() {
                return imageAddress;
            }

            public String getSex() {
                return sex;
            }

            public String getPersonalSign() {
                return personalSign;
            }

            public int getAttentionType() {
                return attentionType;
            }

            public void setAttentionType(int attentionType) {
                this.attentionType = attentionType;
            }
        }
    }
}
