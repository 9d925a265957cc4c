/*
 * Holds one full record under routeVO: author id and nick name, title, content, counts, creation
 * time, picture URLs and a user list. All fields are getter-only, so the object is only read after
 * being filled from outside. routeVO and the lists may be null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class RouteDetailModel extends BaseModel {
    private RouteVOBean routeVO;

    public RouteVOBean getRouteVO() {
        return routeVO;
    }

    public static class RouteVOBean {
        private int id;
        private int userId;
        private String nickName;
        private String title;
        private String content;
        private int collection;
        private int pageviews;
        /**
         * A long, unlike the String times in the comment beans, so callers format it.
         */
        private long createTime;
        /**
         * Integer, so null stands for no value; unlike the int counts, check it before unboxing.
         */
        private Integer collectionId;
        /**
         * May be null or empty, and callers should handle both.
         */
        private List<String> pictureUrl;
        private List<CollectionUserListBean> collectionUserList;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getCollection() {
            return collection;
        }

        public int getPageviews() {
            return pageviews;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Integer getCollectionId() {
            return collectionId;
        }

        public List<String> getPictureUrl() {
            return pictureUrl;
        }

        public List<CollectionUserListBean> getCollectionUserList() {
            return collectionUserList;
        }

        /**
         * Has the same fields as MyCollectionRouteModel's user type, plus nickName.
         */
        public static class CollectionUserListBean {
            private int id;
            private String nickName;
            private String photoSrc;
            private int sex;

            public int getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPhotoSrc() {
                return photoSrc;
            }

            public int getSex() {
                return sex;
            }
        }
    }
}
