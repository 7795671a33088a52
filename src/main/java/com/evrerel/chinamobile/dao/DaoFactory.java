/*
 * Hands out the TaskDao by delegating to TaskDaoImpl.getInstance with the given Context.
 */
package com.evrerel.chinamobile.dao;

import android.content.Context;

public class DaoFactory {

	public static TaskDao getTaskDaoInstance(Context context) {
		return TaskDaoImpl.getInstance(context);
	}
	
}
