/*
 * Holds one company entry for the switch window: name and groupCode are fixed at construction,
 * while select starts false and is the only field changed afterwards.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

/**
 * 可切换查看的公司：名称、集团编码，以及在选择窗口里是否选中。
 */
public class CompanyBean {
	String name;
	String groupCode;
	boolean select;

	public CompanyBean(String name, String groupCode) {
		this.name = name;
		this.groupCode = groupCode;
	}

	public String getName() {
		return name;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
