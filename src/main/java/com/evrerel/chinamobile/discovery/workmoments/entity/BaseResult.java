package com.evrerel.chinamobile.discovery.workmoments.entity;

/**
 * 工作圈接口回复的公共部分：result 为 1 表示成功，1002 表示 token 失效，1006 表示动态已删除。
 */
public class BaseResult {
	int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
