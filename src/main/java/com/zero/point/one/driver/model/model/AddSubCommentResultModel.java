/*
 * Reply envelope with no fields beyond BaseModel's success and status.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class AddSubCommentResultModel extends BaseModel {
}
