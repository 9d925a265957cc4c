/*
 * Carries one page of message entries plus a total count. Each entry combines a post's author
 * fields with a second set of user fields, a message and optional links. Every field is read-only
 * here, so the object is filled from outside and then only read. Nothing keeps list.size() and
 * total in step.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class CommentMessageModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        /**
         * Read separately from list; the class never checks it against list.size(), and it reads 0
         * if never set.
         */
        private int total;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        /**
         * One entry. The author fields sit beside a second set of photoSrc, nickName and sex, so a
         * caller must pick the right set when displaying.
         */
        public static class ListBean {
            private int id;
            private String authorPhotoSrc;
            private String authorNickName;
            private int authorSex;
            private String detailsName;
            private int sendUserId;
            private String photoSrc;
            private String nickName;
            private String createTime;
            private int sex;
            /**
             * An int code with no constants defined here; its meaning lies with whatever code
             * switches on it.
             */
            private int messageType;
            private String message;
            private String subclassReplyNicKName;
            private String subclassReply;
            /**
             * postId and rootId are Integer, so either can be null when the entry has no such
             * link; unbox only after checking.
             */
            private Integer postId;
            private Integer rootId;

            public int getId() {
                return id;
            }

            public String getAuthorPhotoSrc() {
                return authorPhotoSrc;
            }

            public String getAuthorNickName() {
                return authorNickName;
            }

            public int getAuthorSex() {
                return authorSex;
            }

            public String getDetailsName() {
                return detailsName;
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

            public String getCreateTime() {
                return createTime;
            }

            public int getSex() {
                return sex;
            }

            public int getMessageType() {
                return messageType;
            }

            public String getMessage() {
                return message;
            }

            public String getSubclassReplyNicKName() {
                return subclassReplyNicKName;
            }

            public String getSubclassReply() {
                return subclassReply;
            }

            public Integer getPostId() {
                return postId;
            }

            public Integer getRootId() {
                return rootId;
            }
        }
    }
}
