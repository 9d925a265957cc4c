/*
 * Nests the timeline entry id to delete inside a TimeAxisBean under timeAxis; until setTimeAxis is
 * called the wrapper is null and carries no id.
 */
package com.zero.point.one.driver.model.request;

public class DeleteTimeAxisRequestBean {
    private TimeAxisBean timeAxis;

    public TimeAxisBean getTimeAxis() {
        return timeAxis;
    }

    public void setTimeAxis(TimeAxisBean timeAxis) {
        this.timeAxis = timeAxis;
    }

    public static class TimeAxisBean {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
