/*
 * Holds a flat list of top-level comments, and each can carry a score, images, a reply count and
 * one embedded reply. No field has a setter or initializer. The list, each entry's
 * imagesAddressList and childComment may therefore all be null and should be checked before use.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class CommentModel extends BaseModel {
    private List<CommentsListBean> commentsList;

    public List<CommentsListBean> getCommentsList() {
        return commentsList;
    }

    public static class CommentsListBean {
        private int id;
        private String nickName;
        private int commentUserId;
        private String photoSrc;
        /**
         * A double, so it can hold fractional values; it reads 0.0 when never set.
         */
        private double score;
        private String commentText;
        private String createTime;
        private int praises;
        private List<String> imagesAddressList;
        /**
         * A count kept apart from childComment, which holds at most one reply, so this number can
         * be larger than what is embedded.
         */
        private int sonComments;
        private ChildCommentBean childComment;

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public int getCommentUserId() {
            return commentUserId;
        }

        public String getPhotoSrc() {
            return photoSrc;
        }

        public double getScore() {
            return score;
        }

        public String getCommentText() {
            return commentText;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getPraises() {
            return praises;
        }

        public List<String> getImagesAddressList() {
            return imagesAddressList;
        }

        public int getSonComments() {
            return sonComments;
        }

        public ChildCommentBean getChildComment() {
            return childComment;
        }

        /**
         * One embedded reply, a reduced comment with no id, photo or time of its own.
         */
        public static class ChildCommentBean {
            private int commentUserId;
            private String nickName;
            /**
             * An int code with no constants here; it reads 0 if never set.
             */
            private int commentType;
            private String replyNickName;
            private String commentText;
            private List<String> imagesAddressList;

            public int getCommentUserId() {
                return commentUserId;
            }

            public String getNickName() {
                return nickName;
            }

            public int getCommentType() {
                return commentType;
            }

            public String getReplyNickName() {
                return replyNickName;
            }

            public String getCommentText() {
                return commentText;
            }

            public List<String> getImagesAddressList() {
                return imagesAddressList;
            }
        }
    }
}
