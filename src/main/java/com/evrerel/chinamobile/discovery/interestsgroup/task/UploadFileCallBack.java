/*
 * Receives the upload response body, or null when the upload did not succeed.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

public interface UploadFileCallBack {
	public void uploadFile(String result);
}
