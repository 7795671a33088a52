/*
 * Downloads the resource at a URL into a local file on a background thread, then reports the
 * outcome to an optional listener. The stream is copied in 1 KB chunks, and the running byte count
 * and the total size are published after each chunk. doInBackground returns whether the copy
 * finished. onPostExecute passes that flag and the target path to the listener. The URL and path
 * come from the constructor, not from execute's arguments.
 */
package com.evrerel.chinamobile.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrerel.chinamobile.commom.FileDownloadListener;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;
	private String urlSite;
	private String localFilePath;
	private MyLogger logger = MyLogger.getLogger(getClass().getSimpleName());

	/**
	 * Only the four-argument constructor sets this; with the three-argument one it stays null and
	 * onPostExecute gives no callback.
	 */
	private FileDownloadListener fileTransferListener;

	public FileDownloadAsyncTask(Context context, String urlSite,
			String filePath) {
		this.urlSite = urlSite;
		this.localFilePath = filePath;
		this.mContext = context;
	}

	public FileDownloadAsyncTask(Context context, String urlSite,
			String filePath, FileDownloadListener fileTransferListener) {
		this.urlSite = urlSite;
		this.localFilePath = filePath;
		this.fileTransferListener = fileTransferListener;
		this.mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean downloadResult = false;
		// 下载函数
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection urlConn = null;
		int size = 0;// 记录总字节数
		int readNum = 0;// 记录已经下载的字节数
		try {
			// 构造URL
			URL url = new URL(urlSite);
			// 打开连接
			urlConn = (HttpURLConnection) url.openConnection();
			// 输入流
			is = urlConn.getInputStream();

			// HttpURLConnection reports -1 here when the server sends no length, so the logged and
			// published total can be -1.
			size = urlConn.getContentLength();
			if (is != null) {

				File file = new File(localFilePath);
				// 输出的文件流
				fileOutputStream = new FileOutputStream(file);
				// 开始读取
				byte[] buf = new byte[1024];
				int ch = -1;
				// If each read fills the buffer, a 2500-byte body gives 1024, 1024 and 452 bytes,
				// so readNum goes 1024, 2048, 2500.
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					readNum = readNum + ch;
					logger.i("ImageDownLoadAsyncTask总字节数：" + size + " 已下载字节数："
							+ readNum);
					publishProgress(readNum, size);
				}
				// This is reached only after the whole stream has been copied; an exception before
				// it leaves the result false.
				downloadResult = true;
			}

			// 完毕，关闭所有链接
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			if (is != null) {
				is.close();
			}
			urlConn.disconnect();
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);

		} finally {
			// Runs on both the success and the exception path, so the stream and connection are
			// released even when a read or write throws.
			FileUtil.closeQuietly(fileOutputStream);
			FileUtil.closeQuietly(is);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return downloadResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// AsyncTask calls this on the UI thread, so the listener can touch views directly.
		if (fileTransferListener != null) {
			fileTransferListener.onFileTransferCompleted(result, localFilePath);
		}
	}

}
