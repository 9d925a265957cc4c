/*
 * Combines a poster id with a nested ScorePOBean that holds the scoring record: details id,
 * evaluation text, remark, creation time, a float score, the scoring user's id and a list of image
 * addresses. Callers fill a ScorePOBean, pass it to setScorePO and set posterId on the outer
 * object. Nothing here checks or derives any value.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

import java.util.List;

public class ScoreRequest extends BaseRequestModel {
    private int posterId;
    private ScorePOBean scorePO;

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public ScorePOBean getScorePO() {
        return scorePO;
    }

    public void setScorePO(ScorePOBean scorePO) {
        this.scorePO = scorePO;
    }

    public static class ScorePOBean {
        private String createTime;
        private int detailsId;
        private String evaluate;
        private int id;
        private String remark;
        /**
         * The score is a float, unlike the int score of AddSubCommentRequest, so a fractional
         * value such as 4.5 is kept exactly as given.
         */
        private  float score;
        private int scoreUserId;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDetailsId() {
            return detailsId;
        }

        public void setDetailsId(int detailsId) {
            this.detailsId = detailsId;
        }

        public String getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(String evaluate) {
            this.evaluate = evaluate;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public int getScoreUserId() {
            return scoreUserId;
        }

        public void setScoreUserId(int scoreUserId) {
            this.scoreUserId = scoreUserId;
        }

        /**
         * The list is stored and returned by reference, not copied, so a caller who changes the
         * list after setImagesAddressList changes what this record holds; if never set it is null,
         * not empty.
         */
        private List<String> imagesAddressList;

        public List<String> getImagesAddressList() {
            return imagesAddressList;
        }

        public void setImagesAddressList(List<String> imagesAddressList) {
            this.imagesAddressList = imagesAddressList;
        }
    }
}
