/*
 * Only a nested comment type exists here; the outer class has no fields and does not extend
 * BaseModel.
 */
package com.zero.point.one.driver.model.model;

public class PostCommentsBean {
    public static class CommentsListBean {
        private String photoSrc;
        private String nickName;
        /**
         * A long left for callers to format; it reads 0 when unset.
         */
        private long createTime;
        private String commentText;

        public String getPhotoSrc() {
            return photoSrc;
        }

        public String getNickName() {
            return nickName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCommentText() {
            return commentText;
        }
    }
}
