/*
 * Holds two lists under detailsPO, one of activities and one of posts, each with its own item
 * type. Nothing links the two lists, so either may be null or empty on its own. Every field is
 * getter-only, so the object is filled from outside and only read here.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.math.BigDecimal;
import java.util.List;

public class PostOrActivityListBean extends BaseModel {
    private DetailsPOBean detailsPO;

    public DetailsPOBean getDetailsPO() {
        return detailsPO;
    }

    public static class DetailsPOBean {
        private List<ActivitysListBean> activitysList;
        private List<PostsListBean> postsList;

        public List<ActivitysListBean> getActivitysList() {
            return activitysList;
        }

        public List<PostsListBean> getPostsList() {
            return postsList;
        }

        /**
         * An activity entry; unlike a post it carries an average and a describtion but no counts.
         */
        public static class ActivitysListBean {
            private int id;
            private List<String> imagesAddressList;
            /**
             * A BigDecimal keeps an exact decimal value, unlike a double. It is null when absent,
             * so check it before calling its methods.
             */
            private BigDecimal average;
            private String detailsName;
            private String describtion;

            public int getId() {
                return id;
            }

            public List<String> getImagesAddressList() {
                return imagesAddressList;
            }

            public BigDecimal getAverage() {
                return average;
            }

            public String getDetailsName() {
                return detailsName;
            }

            public String getDescribtion() {
                return describtion;
            }
        }

        public static class PostsListBean {
            private int id;
            /**
             * An int code with no constants defined here; it reads 0 when unset.
             */
            private int runStatus;
            private List<String> imagesAddressList;
            private String detailsName;
            /**
             * One String of labels, not a list, unlike PostDetailsBean's detailsLabelsList.
             */
            private String detailsLabels;
            /**
             * Text, not a number, so callers parse it or show it as is.
             */
            private String createTime;
            private int pageviews;
            private int collections;

            public int getId() {
                return id;
            }

            public int getRunStatus() {
                return runStatus;
            }

            public List<String> getImagesAddressList() {
                return imagesAddressList;
            }

            public String getDetailsName() {
                return detailsName;
            }

            public String getDetailsLabels() {
                return detailsLabels;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getPageviews() {
                return pageviews;
            }

            public int getCollections() {
                return collections;
            }
        }
    }
}
