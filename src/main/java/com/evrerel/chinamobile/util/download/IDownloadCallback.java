/*
 * DownloadTask calls onPrepareDownload first, then onDownloadProgress repeatedly, then one of
 * finish, cancelled or error; all counts are bytes.
 */
package com.evrerel.chinamobile.util.download;

/**
 * 下载进度回调；actionName 为下载文件的本地路径。
 */
public interface IDownloadCallback {
	void onPrepareDownload(String actionName, int totalCount);

	void onDownloadProgress(String actionName, int completeCount, int totalCount);

	void onFinishDownload(String actionName, int totalCount);

	void onDownloadCancelled(String actionName, int totalCount);

	void onError(String actionName);
}
