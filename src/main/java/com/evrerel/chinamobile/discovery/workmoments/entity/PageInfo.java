/*
 * Holds the paging parameters of a list request: a new object asks for page 1 with 20 rows, and
 * rows has no setter, so every request built from it uses 20 rows.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

/**
 * 分页参数：第几页、每页几条，以及只取比 since_id 新或比 max_id 旧的条目。
 */
public class PageInfo {
	int page = 1;
	int rows = 20;
	String since_id;
	String max_id;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public String getSince_id() {
		return since_id;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	public String getMax_id() {
		return max_id;
	}

	public void setMax_id(String max_id) {
		this.max_id = max_id;
	}
}
