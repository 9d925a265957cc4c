/*
 * Holds a set of action values (type, name, status, picture, share URL, collection id and id) and
 * does not extend BaseModel.
 */
package com.zero.point.one.driver.model.model;

public class NavActionBean {
    private String type;
    private String name;
    private int status;
    private String pictureAddress;
    private String shareUrl;
    /**
     * A String here, unlike the Integer collectionId in other beans, and it is the only field with
     * a setter.
     */
    private String collectionId;
    private int id;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getPictureAddress() {
        return pictureAddress;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public int getId() {
        return id;
    }
}
