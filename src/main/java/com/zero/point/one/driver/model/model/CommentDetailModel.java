/*
 * Describes one comment together with its replies: entity is the comment itself and childList
 * holds the replies, typed as the nested ChildCommentBean. The reply type mirrors the parent's
 * fields and adds commentType and replyNickName. Unlike the parent, it has setters for most
 * fields, which lets other code build or edit a reply object directly. No field is initialized, so
 * entity, childList and every list inside them may be null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class CommentDetailModel extends BaseModel {
    private EntityBean entity;
    /**
     * Typed by EntityBean's nested class. The list has no setter, so adding replies means changing
     * the returned list, and that list is null when absent.
     */
    private List<EntityBean.ChildCommentBean> childList;

    public EntityBean getEntity() {
        return entity;
    }

    public List<EntityBean.ChildCommentBean> getChildList() {
        return childList;
    }

    /**
     * The parent comment. All of its fields are read-only here, so they keep Java defaults (0 or
     * null) unless filled from outside.
     */
    public static class EntityBean {
        private int id;
        private String nickName;
        private String photoSrc;
        private String commentText;
        /**
         * Kept as text, not a number, so any parsing or formatting is left to the caller.
         */
        private String createTime;
        private int praises;
        private int commentUserId;
        private int commentId;
        private int relpyUserId;
        private List<String> imagesAddressList;

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhotoSrc() {
            return photoSrc;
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

        public int getCommentUserId() {
            return commentUserId;
        }

        public int getCommentId() {
            return commentId;
        }

        public int getRelpyUserId() {
            return relpyUserId;
        }

        public List<String> getImagesAddressList() {
            return imagesAddressList;
        }

        /**
         * A reply. commentId and relpyUserId have setters but no getters, so those two values can
         * be written but not read through this class.
         */
        public static class ChildCommentBean {
            private int id;
            private String nickName;
            private String photoSrc;
            private String commentText;
            private String createTime;
            private int praises;
            private int commentUserId;
            private int commentId;
            private int relpyUserId;
            /**
             * commentType and replyNickName have getters only, so a reply built with the setters
             * keeps 0 and null for them.
             */
            private int commentType;
            private String replyNickName;
            private List<String> imagesAddressList;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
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

            public String getCommentText() {
                return commentText;
            }

            public void setCommentText(String commentText) {
                this.commentText = commentText;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public int getPraises() {
                return praises;
            }

            public void setPraises(int praises) {
                this.praises = praises;
            }

            public int getCommentUserId() {
                return commentUserId;
            }

            public void setCommentUserId(int commentUserId) {
                this.commentUserId = commentUserId;
            }

            public void setCommentId(int commentId) {
                this.commentId = commentId;
            }

            public void setRelpyUserId(int relpyUserId) {
                this.relpyUserId = relpyUserId;
            }

            public int getCommentType() {
                return commentType;
            }

            public String getReplyNickName() {
                return replyNickName;
            }

            public List<String> getImagesAddressList() {
                return imagesAddressList;
            }

            /**
             * Stores the given list reference as is, so later changes to that list show through
             * this object.
             */
            public void setImagesAddressList(List<String> imagesAddressList) {
                this.imagesAddressList = imagesAddressList;
            }
        }
    }
}
