/*
 * Receives the unparsed response string from LoadNotificationTask once its request completes.
 */
package com.evrerel.chinamobile.notification.callback;

public interface LoadNotificationCallback {
	public void onGetNotification(String result);
}
