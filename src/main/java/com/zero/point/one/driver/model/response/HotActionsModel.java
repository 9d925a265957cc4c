/*
 * Holds a paged list under data: each ListBean has an id, a title, two int counters, a list of
 * picture URL strings and a nested list of CollectionUserListBean entries with id, photoSrc and
 * int sex. Nothing has setters, so lists absent from the response read null and must be
 * null-checked before iteration.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class HotActionsModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private int total;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public static class ListBean {
            private int id;
            private String title;
            /**
             * collection and pageviews are separate ints from collectionUserList, and nothing here
             * ties that list's size to collection.
             */
            private int collection;
            private int pageviews;
            private List<String> pictureUrl;
            private List<CollectionUserListBean> collectionUserList;

            public int getId() {
                return id;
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
                /**
                 * sex is an int here as in RouteInterestedModel, unlike the String used by
                 * SearchUserModel.
                 */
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
