/*
 * Holds a paged list of user summaries read from a response: getData returns a DataBean whose list
 * carries one ListBean per user, with total given separately from the list size. Nothing here sets
 * a field, so values come only from reflective parsing, and a response without a data object
 * leaves getData returning null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class RouteInterestedModel extends BaseModel {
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
            private String photoSrc;
            /**
             * sex is an int here, while SearchUserModel and UserAttentionListBean carry it as a
             * String.
             */
            private int sex;
            private String personalSign;

            public int getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPhotoSrc() {
                return photoSrc;
            }

            public int getSex() {
                return sex;
            }

            public String getPersonalSign() {
                return personalSign;
            }
        }
    }
}
