/*
 * Plain holder of one detail record, filled through its setters; integral is a primitive int, so a
 * missing value reads as 0.
 */
package com.evrerel.chinamobile.point.bean;

/**
 * 积分明细的一条：说明、时间和增减的积分
 */
public class PointBean {
	private String integral_msg;
	private String time;
	private int integral;

	public String getIntegral_msg() {
		return integral_msg;
	}

	public void setIntegral_msg(String integral_msg) {
		this.integral_msg = integral_msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
}
