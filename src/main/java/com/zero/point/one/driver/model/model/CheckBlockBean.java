/*
 * Extends the base response with one blacked flag, which reads false until set.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class CheckBlockBean extends BaseModel {

	private boolean blacked;

	public boolean isBlacked() {
		return blacked;
	}

	public void setBlacked(boolean blacked) {
		this.blacked = blacked;
	}
}
