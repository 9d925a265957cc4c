/*
 * Write-only complaint body pairing a comment id cid with a user id uid and a free-text remark.
 */
package com.zero.point.one.driver.model.request;

public class ComplainCommentRequest {
    private int cid;
    private int uid;
    private String remark;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
