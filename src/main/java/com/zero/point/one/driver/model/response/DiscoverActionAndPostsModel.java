/*
 * Holds posts for a label screen: getDetailsPO returns a DetailsPOBean whose postsList has one
 * ResultBean per post. ResultBean mixes parsed fields with local ones: praises and praisesId have
 * setters so praise state can change in place, and imageWidth, imageHigh and hasImage can be set
 * after the data arrives. isHasImage combines the flag with the image array, so hasImage need not
 * be set for posts that already carry images.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class DiscoverActionAndPostsModel extends BaseModel {
    private DetailsPOBean detailsPO;

    public DetailsPOBean getDetailsPO() {
        return detailsPO;
    }

    public static class DetailsPOBean {
        private List<ResultBean> postsList;

        public List<ResultBean> getPostsList() {
            return postsList;
        }

        public static class ResultBean {
            private int id;
            private String detailsName;
            private String describtion;
            private String nickName;
            private String photoSrc;
            private String[] imagesAddressList;
            private int praises;
            /**
             * praisesId is an Integer, so null is a state distinct from 0, and setPraisesId(null)
             * restores it.
             */
            private Integer praisesId;
            private boolean hasImage;
            /**
             * imageWidth and imageHigh read 0 until parsed or set through their setters.
             */
            private int imageWidth;
            private int imageHigh;

            public int getId() {
                return id;
            }

            public String getDetailsName() {
                return detailsName;
            }

            public String getDescribtion() {
                return describtion;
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

            public int getPraises() {
                return praises;
            }

            public void setPraises(int praises) {
                this.praises = praises;
            }

            public Integer getPraisesId() {
                return praisesId;
            }

            public void setPraisesId(Integer praisesId) {
                this.praisesId = praisesId;
            }

            public void setHasImage(boolean hasImage) {
                this.hasImage = hasImage;
            }

            public int getImageWidth() {
                return imageWidth;
            }

            public void setImageWidth(int imageWidth) {
                this.imageWidth = imageWidth;
            }

            public int getImageHigh() {
                return imageHigh;
            }

            public void setImageHigh(int imageHigh) {
                this.imageHigh = imageHigh;
            }

            /**
             * True when the server flags it or the post carries at least one image.
             */
            public boolean isHasImage() {
                // && binds tighter than ||, so this reads hasImage || (array non-null && length >
                // 0); hasImage false with two addresses gives true, and hasImage false with an
                // empty or null array gives false.
                return hasImage || imagesAddressList != null && imagesAddressList.length > 0;
            }
        }
    }
}
