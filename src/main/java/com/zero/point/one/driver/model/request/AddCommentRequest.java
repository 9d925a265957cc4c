/*
 * Write-only body for a comment: content text plus detailId, which stays 0 unless set.
 */
package com.zero.point.one.driver.model.request;

public class AddCommentRequest {
    private String content;
    private int detailId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }
}
