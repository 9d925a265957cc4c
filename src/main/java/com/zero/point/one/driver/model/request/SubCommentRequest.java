/*
 * Wraps one CommentBean under comment for posting a sub-comment: text, an int commentType, the
 * parent commentId, the replied-to user, an image address string and the detailsId it belongs to.
 * Every field is write-only, and ids left unset stay 0.
 */
package com.zero.point.one.driver.model.request;

public class SubCommentRequest {
    private CommentBean comment;

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public static class CommentBean {
        private String commentText;
        private int commentType;
        private int commentId;
        /**
         * relpyUserId keeps this spelling, which a name-based mapper uses as the key.
         */
        private int relpyUserId;
        private String imagesAddress;
        private int detailsId;

        public void setCommentText(String commentText) {
            this.commentText = commentText;
        }

        public void setCommentType(int commentType) {
            this.commentType = commentType;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setRelpyUserId(int relpyUserId) {
            this.relpyUserId = relpyUserId;
        }

        public void setImagesAddress(String imagesAddress) {
            this.imagesAddress = imagesAddress;
        }

        public void setDetailsId(int detailsId) {
            this.detailsId = detailsId;
        }
    }
}
