/*
 * Bundles the parts of a search result: an image-label model, two SearchResultModel values kept
 * apart as action and post results, and a user model.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.response.LabelImageModel;
import com.zero.point.one.driver.model.response.SearchResultModel;

public class SearchModel {

	public LabelImageModel imageModel;
	public SearchResultModel actionModel;
	public SearchResultModel postModel;
	public SearchUserModel userModel;

	/**
	 * Arguments are positional; swapping the two SearchResultModel parameters still compiles but
	 * swaps action and post results. Fields are public, so the accessors are not the only way to
	 * change them.
	 */
	public SearchModel(LabelImageModel imageModel, SearchResultModel actionModel, SearchResultModel postModel, SearchUserModel userModel) {

		this.imageModel = imageModel;
		this.actionModel = actionModel;
		this.postModel = postModel;
		this.userModel = userModel;
	}

	public SearchUserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(SearchUserModel userModel) {
		this.userModel = userModel;
	}

	public LabelImageModel getImageModel() {
		return imageModel;
	}

	public void setImageModel(LabelImageModel imageModel) {
		this.imageModel = imageModel;
	}

	public SearchResultModel getActionModel() {
		return actionModel;
	}

	public void setActionModel(SearchResultModel actionModel) {
		this.actionModel = actionModel;
	}

	public SearchResultModel getPostModel() {
		return postModel;
	}

	public void setPostModel(SearchResultModel postModel) {
		this.postModel = postModel;
	}


}
