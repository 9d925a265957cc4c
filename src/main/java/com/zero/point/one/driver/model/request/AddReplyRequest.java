/*
 * Write-only reply body: the text, detailId, the replied-to user and the parent comment id. Each
 * id is a primitive int, so any id not set stays 0 rather than null.
 */
package com.zero.point.one.driver.model.request;

public class AddReplyRequest {
    private String content;
    private int detailId;
    private int replyUserId;
    private int superCommentId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public void setReplyUserId(int replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setSuperCommentId(int superCommentId) {
        this.superCommentId = superCommentId;
    }
}
