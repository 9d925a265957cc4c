/*
 * Holds one detail record as plain mutable state: a decimal average, integer counters, type and
 * status codes, text, label and keyword strings, device fields, and times kept as strings. There
 * is no logic; every getter returns its field and every setter stores its argument without checks,
 * so any validation or conversion has to happen where the values are produced or read.
 */
package com.zero.point.one.driver.model;

import java.math.BigDecimal;

    public class DetailBean {
    /**
     * BigDecimal keeps the average as an exact decimal rather than a binary double; unlike the int
     * fields it starts as null, so callers must handle a missing value.
     */
    private BigDecimal average;
    /**
     * Counter fields such as this one are primitives, so an unset count reads as 0 and cannot be
     * told apart from a real zero.
     */
    private int collections;
    private int comments;
    /**
     * All time fields in this class are plain strings; nothing here parses them or checks their
     * format, so ordering or arithmetic needs conversion by the caller.
     */
    private String createTime;
    private String describtion;
    /**
     * The label, info and keyword fields are stored as single strings; any list structure inside
     * them is not split or parsed by this class.
     */
    private String detailsBasicInfo;
    private String detailsLabels;
    private String detailsLabelsTypes;
    private String detailsMainLabel;
    private String detailsName;
    private String detailsText;
    /**
     * Type and status codes are raw ints whose meanings are not defined in this class; 0 is what a
     * fresh instance holds.
     */
    private int detailsType;
    private int detailsUserId;
    /**
     * Device identifier kept as a string, unlike the int deviceType next to it.
     */
    private String deviceId;
    private String deviceName;
    private int deviceType;
    private String endTime;
    private String finalCommentTime;
    private String finalWord;
    /**
     * Record id; a primitive, so it reads 0 until set.
     */
    private int id;
    private String imagesAddress;
    /**
     * Accessors for this flag are named isIsDeleted and setIsDeleted, so JavaBeans introspection
     * reports the property as isDeleted, matching the field name.
     */
    private boolean isDeleted;
    private String lastUpdateTime;
    private int openStatus;
    private int pageviews;
    private int praises;
    private String remark;
    private int runStatus;
    private String startTime;
    private String textKeywords;
    private String titleKeywords;
    private int weight;

    /**
     * May return null when no average was ever set.
     */
    public BigDecimal getAverage() {
        return average;
    }

    public void setAverage(BigDecimal average) {
        this.average = average;
    }

    public int getCollections() {
        return collections;
    }

    public void setCollections(int collections) {
        this.collections = collections;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescribtion() {
        return describtion;
    }

    public void setDescribtion(String describtion) {
        this.describtion = describtion;
    }

    public String getDetailsBasicInfo() {
        return detailsBasicInfo;
    }

    public void setDetailsBasicInfo(String detailsBasicInfo) {
        this.detailsBasicInfo = detailsBasicInfo;
    }

    public String getDetailsLabels() {
        return detailsLabels;
    }

    public void setDetailsLabels(String detailsLabels) {
        this.detailsLabels = detailsLabels;
    }

    public String getDetailsLabelsTypes() {
        return detailsLabelsTypes;
    }

    public void setDetailsLabelsTypes(String detailsLabelsTypes) {
        this.detailsLabelsTypes = detailsLabelsTypes;
    }

    public String getDetailsMainLabel() {
        return detailsMainLabel;
    }

    public void setDetailsMainLabel(String detailsMainLabel) {
        this.detailsMainLabel = detailsMainLabel;
    }

    public String getDetailsName() {
        return detailsName;
    }

    public void setDetailsName(String detailsName) {
        this.detailsName = detailsName;
    }

    public String getDetailsText() {
        return detailsText;
    }

    public void setDetailsText(String detailsText) {
        this.detailsText = detailsText;
    }

    public int getDetailsType() {
        return detailsType;
    }

    public void setDetailsType(int detailsType) {
        this.detailsType = detailsType;
    }

    public int getDetailsUserId() {
        return detailsUserId;
    }

    public void setDetailsUserId(int detailsUserId) {
        this.detailsUserId = detailsUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFinalCommentTime() {
        return finalCommentTime;
    }

    public void setFinalCommentTime(String finalCommentTime) {
        this.finalCommentTime = finalCommentTime;
    }

    public String getFinalWord() {
        return finalWord;
    }

    public void setFinalWord(String finalWord) {
        this.finalWord = finalWord;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImagesAddress() {
        return imagesAddress;
    }

    public void setImagesAddress(String imagesAddress) {
        this.imagesAddress = imagesAddress;
    }

    /**
     * Returns false until setIsDeleted(true) is called.
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    /**
     * Returns the stored count only; nothing in this class increments it, so it changes only
     * through setPageviews.
     */
    public int getPageviews() {
        return pageviews;
    }

    public void setPageviews(int pageviews) {
        this.pageviews = pageviews;
    }

    public int getPraises() {
        return praises;
    }

    public void setPraises(int praises) {
        this.praises = praises;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(int runStatus) {
        this.runStatus = runStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTextKeywords() {
        return textKeywords;
    }

    public void setTextKeywords(String textKeywords) {
        this.textKeywords = textKeywords;
    }

    public String getTitleKeywords() {
        return titleKeywords;
    }

    public void setTitleKeywords(String titleKeywords) {
        this.titleKeywords = titleKeywords;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Stores the weight as given; no range is enforced, so negative values are accepted.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }
}
