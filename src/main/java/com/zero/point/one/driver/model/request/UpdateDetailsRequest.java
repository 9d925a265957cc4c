/*
 * Carries an app version and device fields at the top level plus a nested DetailBean record, and
 * it extends no base class, so it declares those device fields itself. Callers fill a DetailBean,
 * pass it to setDetail and set the outer fields; nothing is validated or computed. The nested
 * record has the same fields as AddPostOrActionRequest.DetailBean but names its device fields
 * deviceId, deviceName and deviceType directly instead of mapping X-suffixed fields through
 * SerializedName.
 */
package com.zero.point.one.driver.model.request;

public class UpdateDetailsRequest {
    /**
     * appVersion is a free-form string and stays null until set.
     */
    private String appVersion;
    /**
     * This field's type is the nested UpdateDetailsRequest.DetailBean, because the member class
     * shadows the top-level DetailBean of the same package; neither that top-level class nor
     * AddPostOrActionRequest.DetailBean can be assigned here.
     */
    private DetailBean detail;
    /**
     * Device id, name and type appear both here and inside DetailBean, and no code copies one set
     * into the other, so each must be set on its own object.
     */
    private String deviceId;
    private String deviceName;
    private int deviceType;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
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

    /**
     * Every int field starts at 0, every String at null and isDeleted at false, so a record built
     * with only a few setters still holds zeros for counters such as pageviews and praises.
     */
    public static class DetailBean {
        private int average;
        private int collections;
        private int comments;
        /**
         * Timestamps such as createTime, startTime, endTime and lastUpdateTime are plain strings;
         * no format is parsed or enforced.
         */
        private String createTime;
        /**
         * The field keeps the spelling describtion, and its accessors match it, so any code or
         * mapping by name must use that spelling.
         */
        private String describtion;
        private String detailsBasicInfo;
        private String detailsLabels;
        private String detailsLabelsTypes;
        private String detailsMainLabel;
        private String detailsName;
        private String detailsText;
        /**
         * detailsType, openStatus and runStatus are bare int codes with no range check, so any int
         * is accepted.
         */
        private int detailsType;
        private int detailsUserId;
        /**
         * These device fields carry no SerializedName annotation, so their Java names are used as
         * they stand, and they hold values separate from the outer fields of the same names.
         */
        private String deviceId;
        private String deviceName;
        private int deviceType;
        private String endTime;
        private int id;
        /**
         * imagesAddress is a single string here, whereas ScoreRequest keeps image addresses as a
         * list.
         */
        private String imagesAddress;
        /**
         * Because this field already starts with is, its getter is isIsDeleted. Standard bean
         * introspection strips the is prefix from isIsDeleted and lowercases the first letter,
         * giving isDeleted, so the property name matches the field name.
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

        /**
         * id starts at 0, which the record cannot tell apart from an id explicitly set to 0.
         */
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
         * textKeywords and titleKeywords are single strings, and no splitting into separate
         * keywords is done here.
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
