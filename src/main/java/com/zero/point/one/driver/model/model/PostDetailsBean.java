/*
 * Gathers one post's full detail with its author's photo and nick name, collection and praise ids,
 * a label list and a list of user accounts. DetailBean is Serializable, so it can be passed on its
 * own wherever java.io.Serializable is required, while the outer class and UserAccountPOsListBean
 * are not. collectionId, praiseId and detail.praises have setters so their state can be changed in
 * place; everything else is read-only.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PostDetailsBean extends BaseModel {
    private DetailBean detail;
    private List<UserAccountPOsListBean> userAccountPOsList;
    private String photoSrc;
    private String nickName;
    /**
     * collectionId and praiseId are Integer, so null means no value; check before unboxing.
     */
    private Integer collectionId;
    private Integer praiseId;
    private List<String> detailsLabelsList;

    public DetailBean getDetail() {
        return detail;
    }

    public List<UserAccountPOsListBean> getUserAccountPOsList() {
        return userAccountPOsList;
    }

    public String getPhotoSrc() {
        return photoSrc;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Integer collectionId) {
        this.collectionId = collectionId;
    }

    public Integer getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(Integer praiseId) {
        this.praiseId = praiseId;
    }

    public List<String> getDetailsLabelsList() {
        return detailsLabelsList;
    }

    /**
     * Serializable with no declared serialVersionUID, so the JVM derives one from the class
     * structure, and adding or removing fields changes it.
     */
    public static class DetailBean implements Serializable {
        private int id;
        private int detailsUserId;
        private int detailsType;
        private String detailsName;
        private String detailsText;
        /**
         * A single String, while other beans here carry images as a List, so any splitting is left
         * to callers.
         */
        private String imagesAddress;
        private int pageviews;
        private int collections;
        private int comments;
        private int praises;
        private long createTime;

        public int getId() {
            return id;
        }

        public int getDetailsUserId() {
            return detailsUserId;
        }

        public int getDetailsType() {
            return detailsType;
        }

        public String getDetailsName() {
            return detailsName;
        }

        public String getDetailsText() {
            return detailsText;
        }

        public String getImagesAddress() {
            return imagesAddress;
        }

        public int getPageviews() {
            return pageviews;
        }

        public int getCollections() {
            return collections;
        }

        public int getComments() {
            return comments;
        }

        public int getPraises() {
            return praises;
        }

        /**
         * Only praises has a setter in this class; the other counts stay as filled.
         */
        public void setPraises(int praises) {
            this.praises = praises;
        }

        public long getCreateTime() {
            return createTime;
        }
    }

    public static class UserAccountPOsListBean {
        private int id;
        private String nickName;
        private String photoSrc;
        private List<String> labelsList;

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhotoSrc() {
            return photoSrc;
        }

        public List<String> getLabelsList() {
            return labelsList;
        }
    }
}
