/*
 * Declares the init and release pair that ModMgr calls on each module.
 */
package com.evrerel.chinamobile.core.modulemgr;

public interface IModuleBase {

	/**
	 * 模块初始化
	 */
	public void init();
	
	/**
	 * 模块销毁
	 */
	public void release();
}
