/*
 * Carries one nested DetailBean record as the payload of a request built on BaseRequestModel.
 * Callers fill a DetailBean through its setters, pass it to setDetail, and the outer object then
 * holds the whole payload. The nested record stores counters, string timestamps, label and keyword
 * strings, int status codes and device fields as given, with no validation or derived values.
 * Three device fields carry Gson SerializedName annotations, so their JSON keys differ from their
 * Java names.
 */
package com.zero.point.one.driver.model.request;

import com.google.gson.annotations.SerializedName;
import com.zero.point.one.driver.model.BaseRequestModel;

/**
 * The detail field starts null, so a request that never receives setDetail carries no detail
 * record; the outer class adds only this one field to what BaseRequestModel declares.
 */
public class AddPostOrActionRequest extends BaseRequestModel {

    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    /**
     * As a static nested class this DetailBean can be created without an outer instance. Inside
     * this file the simple name DetailBean means this class, not the top-level DetailBean of the
     * same package, so code elsewhere must write AddPostOrActionRequest.DetailBean to reach it.
     * Every int field starts at 0, every String at null and isDeleted at false, so values a caller
     * never sets stay at those defaults.
     */
    public static class DetailBean {
        private int average;
        private int collections;
        private int comments;
        /**
         * Times are kept as String rather than a date type, so no format is parsed or checked;
         * whatever text a caller sets is what the record holds.
         */
        private String createTime;
        /**
         * The field and its accessors keep the spelling describtion, and under Gson's default
         * naming the field name itself is the JSON key, so renaming this field would change the
         * key.
         */
        private String describtion;
        private String detailsBasicInfo;
        private String detailsLabels;
        private String detailsLabelsTypes;
        private String detailsMainLabel;
        private String detailsName;
        private String detailsText;
        private int detailsType;
        private int detailsUserId;
        /**
         * Gson reads and writes this field under the key deviceId, not deviceIdX, and the
         * annotations below do the same for deviceNameX and deviceTypeX. The Java names can change
         * freely, but removing an annotation would switch that key to the X-suffixed name.
         */
        @SerializedName("deviceId")
        private String deviceIdX;
        @SerializedName("deviceName")
        private String deviceNameX;
        @SerializedName("deviceType")
        private int deviceTypeX;
        private String endTime;
        private int id;
        /**
         * imagesAddress is one string; no list or splitting of addresses is handled here.
         */
        private String imagesAddress;
        /**
         * Because the field name already starts with is, its getter is isIsDeleted; Gson reads the
         * field, so the key stays isDeleted whatever the accessor is called.
         */
        private boolean isDeleted;
        private String lastUpdateTime;
        /**
         * openStatus and runStatus are bare int codes with no range check, so any int is accepted.
         */
        private int openStatus;
        /**
         * Counters such as pageviews, praises, comments and collections are only stored; nothing
         * here increments or recomputes them.
         */
        private int pageviews;
        private int praises;
        private String remark;
        private int runStatus;
        private String startTime;
        private String textKeywords;
        private String titleKeywords;

        public int getAverage() {
            return average;
        }

        public void setAverage(int average) {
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

        /**
         * The accessors keep the X suffix, so bean-style code sees a property named deviceIdX even
         * though Gson uses the key deviceId.
         */
        public String getDeviceIdX() {
            return deviceIdX;
        }

        public void setDeviceIdX(String deviceIdX) {
            this.deviceIdX = deviceIdX;
        }

        public String getDeviceNameX() {
            return deviceNameX;
        }

        public void setDeviceNameX(String deviceNameX) {
            this.deviceNameX = deviceNameX;
        }

        public int getDeviceTypeX() {
            return deviceTypeX;
        }

        public void setDeviceTypeX(int deviceTypeX) {
            this.deviceTypeX = deviceTypeX;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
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

        /**
         * Both keyword fields are single strings, and no splitting into separate keywords is done
         * in this class.
         */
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
    }
}
