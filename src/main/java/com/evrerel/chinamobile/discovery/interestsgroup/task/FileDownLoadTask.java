/*
 * Downloads one URL to a local file on a background thread and reports the outcome through
 * FileDownLoadCallback on the main thread. doInBackground streams the response in 1 KB chunks and
 * publishes the bytes read so far together with the reported length. isRunning lets another thread
 * stop the copy between chunks. The ImageView arguments are not read.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownLoadTask extends AsyncTask<ImageView, Integer, Boolean> {

	private String urlSite;
	private String localFilePath;
	private FileDownLoadCallback callback;
	/**
	 * Volatile so that a write from another thread is seen by the copy loop; false before
	 * execution skips the download, and false during it ends the loop and makes the result false.
	 */
	public volatile boolean isRunning = true;

	public FileDownLoadTask(String urlSite, String localFilePath, FileDownLoadCallback callback) {
		super();
		this.urlSite = urlSite;
		this.localFilePath = localFilePath;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(ImageView... arg0) {
		boolean result = false;
		if (isRunning) {
			try {
				URL url = new URL(urlSite);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					is = urlConn.getInputStream();
					// getContentLength gives -1 when the server sends no length, so the total
					// passed to publishProgress can be -1.
					int size = urlConn.getContentLength();
					if (is != null) {
						File file = new File(localFilePath);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int readNum = 0;
						while ((ch = is.read(buf)) != -1 && isRunning) {
							fileOutputStream.write(buf, 0, ch);
							readNum = readNum + ch;
							publishProgress(readNum, size);
						}
						// True only when the stream reached its end without isRunning being
						// cleared.
						result = isRunning;
					}
					fileOutputStream.flush();
				} finally {
					// Streams and the connection are released on every path, including exceptions,
					// which the outer catch logs before false is returned.
					FileUtil.closeQuietly(fileOutputStream);
					FileUtil.closeQuietly(is);
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
			}
		}
		return result;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		// The local path is reported whatever the result.
		callback.downloadFile(result, localFilePath);
	}
}
