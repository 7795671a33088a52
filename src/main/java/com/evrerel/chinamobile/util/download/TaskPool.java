/*
 * Builds an unstarted DownloadTask that saves to dir/name.ext; for example, dir "/a", name "b" and
 * ext "apk" give /a/b.apk. The caller must execute it.
 */
package com.evrerel.chinamobile.util.download;

import android.content.Context;

import java.io.File;

/**
 * 创建下载任务：文件保存为 dir/name.ext。
 */
public class TaskPool {
	public static DownloadTask getDownloadTask(Context context, String url, String dir, String name, String ext,
											   IDownloadCallback callback) {
		return new DownloadTask(context, url, new File(dir, name + "." + ext), callback);
	}
}
