package com.zero.point.one.driver.model.model;

/**
 * One selectable report reason. Built with only a title, it has reportType 0 and is unselected.
 */
public class ComplainBean {
	private int reportType;
	private boolean isSelected = false;
	private String title;

	/**
	 * Sets all three fields at once, with no validation.
	 */
	public ComplainBean(int type, boolean isSelect, String title) {

		this.reportType = type;
		this.isSelected = isSelect;
		this.title = title;
	}

	public ComplainBean(String title) {
		this.title = title;
	}

	/**
	 * 获取 标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置 标题
	 * @param title
	 * @return
	 */
	public ComplainBean setTitle(String title) {
		// Setters return this so calls can be chained.
		this.title = title;
		return this;
	}

	/**
	 *  获取 类型
	 * @return
	 */
	public int getReportType() {
		return reportType;
	}

	/**
	 * 设置 类型
	 * @param Type
	 * @return
	 */
	public ComplainBean setReportType(int Type) {
		this.reportType = Type;
		return this;
	}

	/**
	 * 是否 选中
	 * @return
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * 设置 选中
	 * @param selected
	 * @return
	 */
	public ComplainBean setSelected(boolean selected) {
		isSelected = selected;
		return this;
	}
}
