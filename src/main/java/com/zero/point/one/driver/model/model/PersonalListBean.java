package com.zero.point.one.driver.model.model;

/**
 * One entry of a personal menu list. Setters return this so calls can be chained.
 */
public class PersonalListBean {
	private int imgRes;
	private String itemName;
	/**
	 * activity is a raw Class, so nothing at compile time checks which class it holds.
	 */
	private Class activity;

	public PersonalListBean(int imgRes, String itemName, Class activity) {

		this.imgRes = imgRes;
		this.itemName = itemName;
		this.activity = activity;
	}

	/**
	 * 获取 图片
	 * @return
	 */
	public int getImgRes() {
		return imgRes;
	}

	/**
	 * 设置 图片
	 * @param imgRes
	 * @return
	 */
	public PersonalListBean setImgRes(int imgRes) {
		this.imgRes = imgRes;
		return this;
	}

	/**
	 * 获取 标题
	 * @return
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * 设置 标题
	 * @param itemName
	 * @return
	 */
	public PersonalListBean setItemName(String itemName) {
		this.itemName = itemName;
		return this;
	}

	/**
	 * 获取 跳转Activity
	 * @return
	 */
	public Class getActivity() {
		return activity;
	}

	/**
	 * 设置 跳转Activity
	 * @param activity
	 * @return
	 */
	public PersonalListBean setActivity(Class activity) {
		this.activity = activity;
		return this;
	}
}
