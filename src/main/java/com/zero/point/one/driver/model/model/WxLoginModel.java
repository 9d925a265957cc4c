/*
 * Holds a login response: two boolean flags, an authkey string, the embedded UserAccountBean and a
 * UserAuthBean carrying only an id. Nothing is settable, so absent flags read false and absent
 * objects read null, which callers must check before using getUserAccount or getUserAuth.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class WxLoginModel extends BaseModel {
    private boolean authorization;
    private boolean canYouLogin;
    private String authkey;
    private UserAccountBean userAccount;
    private UserAuthBean userAuth;

    public boolean isAuthorization() {
        return authorization;
    }

    public boolean isCanYouLogin() {
        return canYouLogin;
    }

    public String getAuthkey() {
        return authkey;
    }

    public UserAccountBean getUserAccount() {
        return userAccount;
    }

    public UserAuthBean getUserAuth() {
        return userAuth;
    }

    public static class UserAuthBean {
        private int id;

        public int getId() {
            return id;
        }
    }
}
