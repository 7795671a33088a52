/*
 * Downloads one URL to a local file on a background thread. It streams the body into a sibling
 * ".tmp" file and renames that over the target only after the whole body has been read. A .tmp
 * left by an earlier cancel or failure is resumed with an HTTP Range request. Progress and the
 * outcome reach IDownloadCallback through the AsyncTask UI-thread hooks, which read mTotal after
 * the background code has set it.
 */
package com.evrerel.chinamobile.util.download;

import android.content.Context;
import android.os.AsyncTask;

import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到本地；先写入 ".tmp" 文件，完成后改名。取消后再建任务时从已下载处续传。
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
	private final Context mContext;
	private final String mUrl;
	private final File mFile;
	private final IDownloadCallback mCallback;
	/**
	 * Full size in bytes: the bytes already on disk plus the response's Content-Length. It stays
	 * zero until a response arrives.
	 */
	private int mTotal;

	public DownloadTask(Context context, String url, File file, IDownloadCallback callback) {
		mContext = context;
		mUrl = url;
		mFile = file;
		mCallback = callback;
	}

	public String getFilePath() {
		return mFile.getAbsolutePath();
	}

	@Override
	protected String doInBackground(String... params) {
		File temp = new File(mFile.getAbsolutePath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			mFile.getParentFile().mkdirs();
			// Resume point: for example, 1000 bytes left in the .tmp give the header
			// "bytes=1000-".
			long done = temp.exists() ? temp.length() : 0;
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return null;
			}
			// 200 means the server sent the whole file instead of a range, so counting restarts
			// and the .tmp is overwritten rather than appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			// Example: 1000 bytes on disk and a 206 with Content-Length 500 give mTotal 1500 and a
			// first progress of 1000.
			mTotal = (int) (done + conn.getContentLength());
			publishProgress((int) done);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp, done > 0);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					// Returning here keeps the partial .tmp, so a new task for the same file
					// resumes from it.
					if (isCancelled()) {
						return null;
					}
					out.write(buf, 0, n);
					done += n;
					publishProgress((int) done);
				}
			} finally {
				out.close();
				in.close();
			}
			if (mFile.exists()) {
				mFile.delete();
			}
			// A failed rename returns null, which onPostExecute reports as an error.
			return temp.renameTo(mFile) ? mFile.getAbsolutePath() : null;
		} catch (IOException e) {
			MyLogger.getLogger("DownloadTask").e("", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (mCallback != null) {
			// The total is not known before connecting, so zero is passed.
			mCallback.onPrepareDownload(getFilePath(), 0);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Progress is dropped while mTotal is not positive.
		if (mCallback != null && mTotal > 0) {
			mCallback.onDownloadProgress(getFilePath(), values[0], mTotal);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCallback == null) {
			return;
		}
		if (result != null) {
			mCallback.onFinishDownload(result, mTotal);
		} else {
			mCallback.onError(getFilePath());
		}
	}

	@Override
	protected void onCancelled(String result) {
		// AsyncTask calls this instead of onPostExecute once the task has been cancelled.
		if (mCallback != null) {
			mCallback.onDownloadCancelled(getFilePath(), mTotal);
		}
	}
}
