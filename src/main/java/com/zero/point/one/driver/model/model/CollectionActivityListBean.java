/*
 * Wraps a list of posts under detailsPO, and each post can be given to the library's multi-type
 * list adapter through MultiItemEntity. getItemType is worked out from imagesAddressList on every
 * call rather than stored, so replacing or emptying that list changes the type it reports. The
 * praise fields have setters, so a post's praise state and count can be changed in place.
 */
package com.zero.point.one.driver.model.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class CollectionActivityListBean extends BaseModel {
    private DetailsPOBean detailsPO;

    public DetailsPOBean getDetailsPO() {
        return detailsPO;
    }

    public static class DetailsPOBean {
        private List<PostsListBean> postsList;

        public List<PostsListBean> getPostsList() {
            return postsList;
        }

        public static class PostsListBean implements MultiItemEntity {
            private int id;
            /**
             * Integer rather than int, so null marks a missing value; unbox only after a null
             * check.
             */
            private Integer collectionId;
            private Integer praisesId;
            private int praises;
            private List<String> imagesAddressList;
            private String detailsName;
            private String describtion;
            private String photoSrc;
            private String nickName;

            public int getId() {
                return id;
            }

            public Integer getCollectionId() {
                return collectionId;
            }

            public Integer getPraisesId() {
                return praisesId;
            }

            public void setPraisesId(Integer praisesId) {
                this.praisesId = praisesId;
            }

            public int getPraises() {
                return praises;
            }

            /**
             * Nothing here ties this count to praisesId, so a caller that sets one must set the
             * other itself.
             */
            public void setPraises(int praises) {
                this.praises = praises;
            }

            public List<String> getImagesAddressList() {
                return imagesAddressList;
            }

            public String getDetailsName() {
                return detailsName;
            }

            public String getDescribtion() {
                return describtion;
            }

            public String getPhotoSrc() {
                return photoSrc;
            }

            public String getNickName() {
                return nickName;
            }

            // Not in the JSON: 1 when the post has an image, 0 for text only.
            @Override
            public int getItemType() {
                // A null list and an empty list both give 0; a list holding one or more addresses
                // gives 1.
                return imagesAddressList != null && !imagesAddressList.isEmpty() ? 1 : 0;
            }
        }
    }
}
