/*
 * Reads a timeline response whose list sits directly on the model rather than under a data
 * wrapper: each TimeAxisPOListBean is one entry with its ids, an int type code, text and a list of
 * picture strings. No setters exist, so an absent picturesList stays null rather than empty.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class TimeAxisListBean extends BaseModel {
    private List<TimeAxisPOListBean> timeAxisPOList;

    public List<TimeAxisPOListBean> getTimeAxisPOList() {
        return timeAxisPOList;
    }

    public static class TimeAxisPOListBean {
        private int id;
        private int detailsId;
        private int axisType;
        private int axisUserId;
        /**
         * Renaming this field, spelling included, would change the key a name-based parser looks
         * for.
         */
        private String describtion;
        private String text;
        private List<String> picturesList;
        private String createTime;

        public int getId() {
            return id;
        }

        public int getDetailsId() {
            return detailsId;
        }

        public int getAxisType() {
            return axisType;
        }

        public int getAxisUserId() {
            return axisUserId;
        }

        public String getDescribtion() {
            return describtion;
        }

        public String getText() {
            return text;
        }

        public List<String> getPicturesList() {
            return picturesList;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
