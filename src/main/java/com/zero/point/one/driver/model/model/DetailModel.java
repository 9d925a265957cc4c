/*
 * Wraps one item's name, text and labels under detail. All three are Strings with getters only, so
 * they read null unless filled from outside.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class DetailModel extends BaseModel {
    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {
        private String detailsName;
        private String detailsText;
        /**
         * A single String, not a list, so any splitting into separate labels is left to callers.
         */
        private String detailsLabels;

        public String getDetailsName() {
            return detailsName;
        }

        public String getDetailsText() {
            return detailsText;
        }

        public String getDetailsLabels() {
            return detailsLabels;
        }
    }
}
