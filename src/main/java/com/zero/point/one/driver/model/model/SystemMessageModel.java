/*
 * Carries a paged list of system messages: getData returns a DataBean whose list holds one
 * ListBean per message, and total is reported separately from the list size. ListBean is marked
 * Serializable while DataBean is not, so a single message can be serialized on its own but the
 * page wrapper declares no such marker.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class SystemMessageModel extends BaseModel {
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

        /**
         * Every field is an int or a String, so no nested type needs the Serializable marker for
         * one message to be written out.
         */
        public static class ListBean implements Serializable {
            private int id;
            private int messageType;
            private String h5Link;
            private String messageTitle;
            private String messageContent;
            private String createTime;
            private String imagesAddress;

            public int getId() {
                return id;
            }

            public int getMessageType() {
                return messageType;
            }

            public String getH5Link() {
                return h5Link;
            }

            public String getMessageTitle() {
                return messageTitle;
            }

            public String getMessageContent() {
                return messageContent;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getImagesAddress() {
                return imagesAddress;
            }
        }
    }
}
