/*
 * Models a page of comments on a post. Each entry has author details, a creation time, a child
 * comment count and an optional nested commentVO. Unlike most beans in this package, ListBean has
 * setters for nearly every field, so entries can be built or changed in code as well as read.
 * userId has only a getter and CommentVOBean's replyNickName has no setter, so objects built with
 * setters keep 0 and null for those.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class CommentsOnPostModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null if absent. The outer model has no setter for data, so a page cannot be swapped in
         * through this class.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private int userId;
            private int detailId;
            private String content;
            private String nickName;
            private String photoSrc;
            /**
             * Stored as a long, so callers format it themselves; it reads 0 when unset.
             */
            private long createTime;
            /**
             * Counted apart from commentVO, which holds a single nested comment; nothing here
             * keeps the two consistent.
             */
            private int childCommentNum;
            /**
             * May be null; read it only after a check.
             */
            private CommentVOBean commentVO;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUserId() {
                return userId;
            }

            public int getDetailId() {
                return detailId;
            }

            public void setDetailId(int detailId) {
                this.detailId = detailId;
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

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public int getChildCommentNum() {
                return childCommentNum;
            }

            public void setChildCommentNum(int childCommentNum) {
                this.childCommentNum = childCommentNum;
            }

            public CommentVOBean getCommentVO() {
                return commentVO;
            }

            /**
             * Replaces the reference outright, so passing null clears the nested comment.
             */
            public void setCommentVO(CommentVOBean commentVO) {
                this.commentVO = commentVO;
            }

            /**
             * A compact nested comment holding only names and text, with no ids or times.
             */
            public static class CommentVOBean {
                private String nickName;
                private String content;
                private String replyNickName;

                public String getNickName() {
                    return nickName;
                }

                public void setNickName(String nickName) {
                    this.nickName = nickName;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getReplyNickName() {
                    return replyNickName;
                }
            }
        }
    }
}
