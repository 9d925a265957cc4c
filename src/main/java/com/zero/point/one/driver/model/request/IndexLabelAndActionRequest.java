/*
 * Sends two counts, labelCount and labelActsCount, as ints with no paging fields; each reads 0
 * until set.
 */
package com.zero.point.one.driver.model.request;

public class IndexLabelAndActionRequest {
    private int labelActsCount;
    private int labelCount;

    public void setLabelActsCount(int labelActsCount) {
        this.labelActsCount = labelActsCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }
}
