/*
 * Mirrors a paged user search response: getData yields a DataBean whose list holds one ListBean
 * per matched user, with total counted apart from the list size. No class here has setters, so a
 * missing numeric key reads back as 0 and a missing list or string as null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class SearchUserModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private int total;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public static class ListBean {
            private int id;
            private String nickName;
            private String avatarUrl;
            /**
             * The three counters are ints, so an absent key cannot be told apart from a real count
             * of 0.
             */
            private int attentionNumber;
            private int fansNumber;
            private int activityNum;
            private String sex;

            public int getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public int getAttentionNumber() {
                return attentionNumber;
            }

            public int getFansNumber() {
                return fansNumber;
            }

            public int getActivityNum() {
                return activityNum;
            }

            public String getSex() {
                return sex;
            }
        }
    }
}
