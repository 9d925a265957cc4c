/*
 * Search response shared by Api's search (an Observable) and searchForResult (a Call), which both
 * post to the same path. detailsPO holds two lists of one entry type, posts and activities, so
 * both can be read alike. Each entry carries detailsName, detailsLabels as one string, the
 * author's nickName and photoSrc, image addresses, and counts of comments, collections and
 * pageviews.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.math.BigDecimal;
import java.util.List;

public class SearchResultModel extends BaseModel {
    private DetailsPOBean detailsPO;

    public DetailsPOBean getDetailsPO() {
        return detailsPO;
    }

    public static class DetailsPOBean {
        private List<ResultBean> postsList;
        private List<ResultBean> activitysList;

        public List<ResultBean> getPostsList() {
            return postsList;
        }

        public List<ResultBean> getActivitysList() {
            return activitysList;
        }

        public static class ResultBean {
            private int id;
            private String detailsName;
            private String detailsLabels;
            private String nickName;
            private String photoSrc;
            private String[] imagesAddressList;
            private int comments;
            private int collections;
            private int pageviews;
            /**
             * BigDecimal rather than double, so the average keeps the exact decimal digits of the
             * JSON number; it is null when absent, unlike the int counts, which default to 0.
             */
            private BigDecimal average;

            public int getId() {
                return id;
            }

            public String getDetailsName() {
                return detailsName;
            }

            public String getDetailsLabels() {
                return detailsLabels;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPhotoSrc() {
                return photoSrc;
            }

            public String[] getImagesAddressList() {
                return imagesAddressList;
            }

            public int getComments() {
                return comments;
            }

            public int getCollections() {
                return collections;
            }

            public int getPageviews() {
                return pageviews;
            }

            public BigDecimal getAverage() {
                return average;
            }
        }
    }
}
