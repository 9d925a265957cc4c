/*
 * Carries a mobilePhone, an int smsCodeType and two strings, token and code, each set
 * independently; any string left unset stays null and smsCodeType stays 0.
 */
package com.zero.point.one.driver.model.request;

public class SmsRequest {
    private String mobilePhone;
    private int smsCodeType;
    private String token;
    private String code;

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setSmsCodeType(int smsCodeType) {
        this.smsCodeType = smsCodeType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
