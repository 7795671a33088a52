/*
 * Keeps a static, ordered list of modules. addModule initialises a module before appending it.
 * releaseAll releases modules in registration order and catches each failure so the rest still
 * run. It then empties the list and drops it.
 */
package com.evrerel.chinamobile.core.modulemgr;

import com.evrerel.chinamobile.util.RcsDebug;

import java.util.Iterator;
import java.util.LinkedList;

public final class ModMgr {

	/**
	 * 已经注册的所有模块
	 */
	private static LinkedList<IModuleBase> allModules = new LinkedList<IModuleBase>();
	
	private ModMgr() {
	}
	
	public static void releaseAll() {
		
		int moduleNum = allModules.size();
		
		// 模块销毁
		Iterator<IModuleBase> itemIter = allModules.iterator();
		while (itemIter.hasNext()) {
			IModuleBase item = itemIter.next();
			
			try {
				item.release();
			} catch (Throwable e) {
				RcsDebug.classicAssert(false, e);
			}
        
			// 不允许销毁的时候访问和释放别的模块占用的资源
			RcsDebug.classicAssert(allModules.size() == moduleNum, "模块release函数里只能释放自己占用的资源，不允许访问其它模块" + item.toString());
		}
		
		// 释放所有已注册的模块对象
		allModules.clear();
		allModules = null;
	}
	
	private static void addModule(IModuleBase m) {
		
		m.init();
		allModules.add(m);
	}
}
