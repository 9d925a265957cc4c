/*
 * Login response holding the authkey string and the account; RetrofitManager and UpdateAppHttpUtil
 * read an "authkey" entry back from SPUtils for their request header.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.UserAccountBean;

public class UserLoginModel extends BaseModel {
    private String authkey;
    private UserAccountBean userAccount;

    public String getAuthkey() {
        return authkey;
    }

    public UserAccountBean getUserAccount() {
        return userAccount;
    }
}
