/*
 * Plain holder filled through setters.
 */
package com.evrerel.chinamobile.point.bean;

/**
 * 积分任务：名称、可得积分、地址，param_type 为 0 时是本地功能，否则按类型打开网页
 */
public class PointTaskBean {
	private String name;
	/**
	 * Kept as a string, so it can be null; PointTaskAdapter shows an empty label then and
	 * otherwise prefixes "+".
	 */
	private String integral;
	private String url;
	private int param_type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getParam_type() {
		return param_type;
	}

	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}
}
