/*
 * Describes a page of entries under data, each with a title, counts, picture URLs and a list of
 * users given by avatar and sex. Every field is getter-only, so instances are only read after
 * being filled from outside. The lists and collectionId may be null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class MyCollectionRouteModel extends BaseModel {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            /**
             * Integer, so null is possible and must be checked before unboxing; collection next to
             * it is a plain int count.
             */
            private Integer collectionId;
            private String title;
            private int collection;
            private int pageviews;
            private List<String> pictureUrl;
            /**
             * Each user here carries only id, photoSrc and sex, with no nick name, unlike
             * RouteDetailModel's user type.
             */
            private List<CollectionUserListBean> collectionUserList;

            public int getId() {
                return id;
            }

            public Integer getCollectionId() {
                return collectionId;
            }

            public String getTitle() {
                return title;
            }

            public int getCollection() {
                return collection;
            }

            public int getPageviews() {
                return pageviews;
            }

            public List<String> getPictureUrl() {
                return pictureUrl;
            }

            public List<CollectionUserListBean> getCollectionUserList() {
                return collectionUserList;
            }

            public static class CollectionUserListBean {
                private int id;
                private String photoSrc;
                private int sex;

                public int getId() {
                    return id;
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
}
