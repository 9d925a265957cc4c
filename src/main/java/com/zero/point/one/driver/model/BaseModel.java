/*
 * Common envelope that Gson fills from server replies: a success flag, an exception flag and a
 * status holding a code and a message. Callers here accept a reply when it is marked successful
 * and its code is "0000".
 */
package com.zero.point.one.driver.model;

public class BaseModel {
    private boolean success;
    private boolean exception;
    private ResponseStatusBean responseStatus;

    public boolean isSuccess() {
        return success;
    }

    public boolean isException() {
        return exception;
    }

    public ResponseStatusBean getResponseStatus() {
        return responseStatus;
    }

    /**
     * The status is null when the reply has no responseStatus, so callers that read its code must
     * cope with that.
     */
    public static class ResponseStatusBean {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
