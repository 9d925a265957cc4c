/*
 * Holds a login account string and an SMS verification code string on top of BaseRequestModel;
 * both stay null until set, and neither is checked or trimmed here.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class LoginRequest extends BaseRequestModel {
    private String loginAccount;
    private String smsVerificationCode;

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getSmsVerificationCode() {
        return smsVerificationCode;
    }

    public void setSmsVerificationCode(String smsVerificationCode) {
        this.smsVerificationCode = smsVerificationCode;
    }
}
