/*
 * A Serializable user account record that can be edited after parsing: the profile strings,
 * isIdentityVerified and whetherToBindWeiXin have setters, while id and isPhoneVerified can only
 * come from parsing. WxLoginModel embeds one as its userAccount. Unlike most types in this package
 * it does not extend BaseModel, so it inherits no shared response fields.
 */
package com.zero.point.one.driver.model.model;

import java.io.Serializable;

public class UserAccountBean implements Serializable {
    private int id;
    private String nickName;
    private String avatarUrl;
    private String personalSign;
    private String sex;
    private String hobbies;
    private String mobilePhone;
    private boolean isPhoneVerified;
    private boolean isIdentityVerified;
    private boolean whetherToBindWeiXin;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Under JavaBeans naming, isIsPhoneVerified maps to the property isPhoneVerified, matching the
     * field; a plain isPhoneVerified() getter would map to phoneVerified instead.
     */
    public boolean isIsPhoneVerified() {
        return isPhoneVerified;
    }

    public boolean isIsIdentityVerified() {
        return isIdentityVerified;
    }

    public void setIsIdentityVerified(boolean isIdentityVerified) {
        this.isIdentityVerified = isIdentityVerified;
    }

    /**
     * Uses a get prefix for a boolean, unlike the is-style getters above.
     */
    public boolean getWhetherToBindWeiXin() {
        return whetherToBindWeiXin;
    }

    public void setWhetherToBindWeiXin(boolean whetherToBindWeiXin) {
        this.whetherToBindWeiXin = whetherToBindWeiXin;
    }
}
