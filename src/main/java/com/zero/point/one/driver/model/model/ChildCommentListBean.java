/*
 * Holds a parent comment and a page of its replies, and both levels use the same SuperCommentBean
 * shape. The outer class exposes the top comment directly and the replies through DataBean's list.
 * No field has an initializer, so data, superComment and the list may each be null until filled
 * from outside. Several reply fields have setters, so other code can change an entry after it is
 * built.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class ChildCommentListBean extends BaseModel {
    private DataBean data;
    private SuperCommentBean superComment;

    public DataBean getData() {
        return data;
    }

    public SuperCommentBean getSuperComment() {
        return superComment;
    }

    public static class DataBean {
        private List<SuperCommentBean> list;

        public List<SuperCommentBean> getList() {
            return list;
        }
    }

    /**
     * One comment. id, detailId and sex have getters only, so nothing shown here assigns them, and
     * they read 0 when unset.
     */
    public static class SuperCommentBean {
        private int id;
        private int userId;
        private int detailId;
        private String content;
        private String nickName;
        private String photoSrc;
        private String replyNickName;
        private int sex;
        /**
         * Stored as a long, unlike the String createTime in some other comment beans here, so
         * callers must format it themselves.
         */
        private long createTime;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getDetailId() {
            return detailId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPhotoSrc() {
            return photoSrc;
        }

        public void setPhotoSrc(String photoSrc) {
            this.photoSrc = photoSrc;
        }

        public String getReplyNickName() {
            return replyNickName;
        }

        public void setReplyNickName(String replyNickName) {
            this.replyNickName = replyNickName;
        }

        public int getSex() {
            return sex;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
