/*
 * Message list response nested as data, which holds the list and an int total; each message names
 * its sender by sendUserId, nickName and photoSrc and carries the message text and createTime.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class UserMessageModel extends BaseModel {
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
            /**
             * Integer, not int, so an absent relevanceId reads as null and must be checked before
             * unboxing; the other ids default to 0.
             */
            private Integer relevanceId;
            private int sendUserId;
            private String photoSrc;
            private String nickName;
            private String message;
            /**
             * Kept as the raw string from the reply; any parsing or formatting of the time is left
             * to the caller.
             */
            private String createTime;

            public int getId() {
                return id;
            }

            public Integer getRelevanceId() {
                return relevanceId;
            }

            public int getSendUserId() {
                return sendUserId;
            }

            public String getPhotoSrc() {
                return photoSrc;
            }

            public String getNickName() {
                return nickName;
            }

            public String getMessage() {
                return message;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
