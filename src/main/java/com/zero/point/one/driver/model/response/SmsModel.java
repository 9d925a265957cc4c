/*
 * SMS response that adds no fields to BaseModel.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

public class SmsModel extends BaseModel {
}
