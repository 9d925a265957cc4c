/*
 * Holds the fields of a reply comment: text content, the target detail id, an image address
 * string, a score and the id of the comment being replied to, all stored as set with no checks.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class AddSubCommentRequest extends BaseRequestModel {
    private String content;
    private int detailId;
    private String imagesAddress;
    private int score;
    /**
     * An unset superCommentId stays 0, as do detailId and score, so the object cannot tell a
     * missing parent from an explicit 0.
     */
    private int superCommentId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public String getImagesAddress() {
        return imagesAddress;
    }

    public void setImagesAddress(String imagesAddress) {
        this.imagesAddress = imagesAddress;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSuperCommentId() {
        return superCommentId;
    }

    public void setSuperCommentId(int superCommentId) {
        this.superCommentId = superCommentId;
    }
}
