/*
 * Lazily creates and returns a single shared HttpFileManager, which holds only a logger and
 * defines no operations.
 */
package com.evrerel.chinamobile.manager;

import com.evrerel.chinamobile.util.MyLogger;

public class HttpFileManager{
	private MyLogger logger = MyLogger.getLogger(HttpFileManager.class.getSimpleName());
	
	private static HttpFileManager sService = null;

	public static HttpFileManager getService(){
		if(sService == null){
			sService = new HttpFileManager();
		}
		return sService;
	}


}
