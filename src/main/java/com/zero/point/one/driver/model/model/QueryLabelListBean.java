/*
 * Wraps a list of entries nested as data.list, where each entry holds only a remark string; both
 * levels may be null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class QueryLabelListBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * The only field per entry, and it reads null when unset.
             */
            private String remark;

            public String getRemark() {
                return remark;
            }
        }
    }
}
