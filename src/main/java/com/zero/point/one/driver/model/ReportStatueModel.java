/*
 * Extends the base response with whether a report exists and a list of report type codes; the list
 * is stored and returned as the same reference, possibly null.
 */
package com.zero.point.one.driver.model;

import java.util.List;

public class ReportStatueModel extends BaseModel {
    private boolean reported;
    private List<Integer> reprotTypes;

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public List<Integer> getReprotTypes() {
        return reprotTypes;
    }

    public void setReprotTypes(List<Integer> reprotTypes) {
        this.reprotTypes = reprotTypes;
    }
}
