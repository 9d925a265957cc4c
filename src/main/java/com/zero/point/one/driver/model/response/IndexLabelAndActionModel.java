/*
 * Recommended labels response from Api's getLabelAndAction: a list of entries, each pairing a
 * label (labelPO, only its name) with details (detailsPO) that hold that label's activities. Each
 * activity has an int id, detailsName, the poster's nickName and photoSrc, and an array of image
 * addresses. The data path is list, entry, detailsPO, activitysList, activity, and any level may
 * be null when the JSON leaves it out.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class IndexLabelAndActionModel extends BaseModel {
    private List<RecommendDetailsPOListBean> recommendDetailsPOList;

    public List<RecommendDetailsPOListBean> getRecommendDetailsPOList() {
        return recommendDetailsPOList;
    }

    public static class RecommendDetailsPOListBean {
        private LabelPOBean labelPO;
        private DetailsPOBean detailsPO;

        public LabelPOBean getLabelPO() {
            return labelPO;
        }

        public DetailsPOBean getDetailsPO() {
            return detailsPO;
        }

        public static class LabelPOBean {
            private String labelName;

            public String getLabelName() {
                return labelName;
            }
        }

        public static class DetailsPOBean {
            private List<ActivitysListBean> activitysList;

            public List<ActivitysListBean> getActivitysList() {
                return activitysList;
            }

            public static class ActivitysListBean {
                private int id;
                private String detailsName;
                private String nickName;
                private String photoSrc;
                /**
                 * A plain array, not a List, filled from a JSON array of strings;
                 * getImagesAddressList hands out this same array, so a caller that changes it
                 * changes the model.
                 */
                private String[] imagesAddressList;

                public int getId() {
                    return id;
                }

                public String getDetailsName() {
                    return detailsName;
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
            }
        }
    }
}
