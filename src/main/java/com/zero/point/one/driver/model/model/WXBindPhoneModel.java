/*
 * Extends the base response with an authkey string and a UserAccountBean, each stored and returned
 * exactly as set.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class WXBindPhoneModel extends BaseModel {

	private String authkey;
	private UserAccountBean userAccount;

	public String getAuthkey() {
		return authkey;
	}

	public void setAuthkey(String authkey) {
		this.authkey = authkey;
	}

	public UserAccountBean getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccountBean userAccount) {
		this.userAccount = userAccount;
	}
}
