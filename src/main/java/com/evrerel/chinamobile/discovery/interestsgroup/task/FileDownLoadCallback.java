/*
 * Receives whether a download finished and the local path it was written to.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

public interface FileDownLoadCallback {
	public void downloadFile(boolean result, String filePath);
}
