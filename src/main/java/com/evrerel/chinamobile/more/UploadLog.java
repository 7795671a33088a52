/*
 * Collects the files in the debug log folder, packs them into debug.zip in that same folder, and
 * uploads the archive as multipart form data while reporting progress. start() lists and zips on a
 * new thread, then hands the zip to FileUploadAsyncTask. When that upload gets HTTP 200, its JSON
 * reply supplies original_link, which UploadLogTask posts together with device and app details.
 * resultJson is shared state: uploadFile fills it in doInBackground and onPostExecute reads it
 * afterwards.
 */
package com.evrerel.chinamobile.more;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.message.ProgressListener;
import com.evrerel.chinamobile.message.ProgressOutHttpEntity;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLog {

	/**
	 * Handles the reply to the second request, the one that reports the uploaded log link. It logs
	 * any body and, on HTTP 200, parses its status field; a parse error is logged rather than
	 * thrown.
	 */
	private class UploadLogTask extends HttpPostTask {

		@Override
		protected void onPostExecute(String result) {
			int responseCode = getResponseCode();
			if(result != null){
				MyLogger.getLogger("").d(result);
			}
			if (responseCode == 200) {
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					"1".equalsIgnoreCase(status);
				} catch (Exception e) {
					MyLogger.getLogger("all").e("", e);
				}
			}
		}

	}

	/**
	 * Listing and zipping run on a new thread. getFileDir returns null only when listing throws,
	 * so an empty or missing folder still reaches the zip step with an empty list.
	 */
	public void start() {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String logPath = RCSApp.MTC_LOG_PATH + File.separator
							+ "debug";
					List<String> fileDir = UploadLog.this.getFileDir(logPath);
					if (fileDir != null) {
						try {
							// The archive is written into the same folder that was listed.
							// getFileDir skips names ending in "zip", so a debug.zip left by an
							// earlier run is not packed into the new one.
							UploadLog.this.CreateZip(fileDir, logPath,
									"debug.zip");
							FileUploadAsyncTask task = new FileUploadAsyncTask();
							task.execute(new File(logPath + File.separator
									+ "debug.zip"));
						} catch (IOException e) {
							MyLogger.getLogger("all").e("", e);
						}

					}

				}
			}).start();
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}

	}
	
	/**
	 * Returns a fixed version string; the empty check only matters if the literal is changed to
	 * "".
	 */
	public String getVersionName() {
        String versionName = "1.3.0";
        if (TextUtils.isEmpty(versionName)) {
            return "";
        }
        return versionName;
    }

	/**
	 * url is read from XmppConfig when the task object is constructed, not when it executes.
	 */
	private class FileUploadAsyncTask extends AsyncTask<File, Integer, Boolean>{
		String url = XmppConfig.getInstance().getOpenfireFileAddress();
		/**
		 * Length of the whole multipart body, set before sending starts and used as the divisor
		 * for the percentage.
		 */
		private long totalSize;
		private String resultJson;

		@Override
		protected Boolean doInBackground(File... params) {
			MyLogger.getLogger("").d("url: "+url);
			
			MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
			entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entitys.setCharset(Charset.forName("UTF-8"));
			File file = params[0];
			entitys.addTextBody("fileName", file.getName());
			// The file part uses the file's name as its form field name, alongside a separate
			// fileName text field carrying the same name.
			entitys.addPart(file.getName(), new FileBody(file));
			
			final HttpEntity httpEntity1 = entitys.build();
			totalSize = httpEntity1.getContentLength();
			ProgressOutHttpEntity httpEntity = new ProgressOutHttpEntity(httpEntity1,
					new ProgressListener() {
						@Override
						public void transferred(long transferedBytes) {
							// Publishes percent, bytes sent and total; e.g. 512 of 2048 bytes
							// gives 100*512/2048 = 25. The multiplication is done in long before
							// the cast, while the two byte counts are cast to int.
							publishProgress((int) (100* transferedBytes
									/ totalSize),
									(int) transferedBytes,
									(int) totalSize);
						}
					});
			
			MyLogger.getLogger("all").d("begin upload");
			return uploadFile(url,httpEntity);
		}
		
		

		@Override
		protected void onPostExecute(Boolean result) {
			// result is true only when uploadFile saw status 200, and resultJson is read only in
			// that case.
			if(result){
				try {
					JSONObject jsonObj = new JSONObject(resultJson);
					MyLogger.getLogger("").d(resultJson);
					String original_link = jsonObj.getString("original_link");
					// The second request reports the uploaded archive's link together with
					// platform, SDK level, model, app version and the user's uid, to the URL
					// registered under "logurl". It runs on the thread pool executor, so it is not
					// queued behind other serial AsyncTasks.
					UploadLogTask uploadLogTask = new UploadLogTask();
					uploadLogTask.addNameValuePair("platform", "Android");
					uploadLogTask.addNameValuePair("osversion", String.valueOf(Build.VERSION.SDK_INT));
					uploadLogTask.addNameValuePair("device", Build.MODEL);
					uploadLogTask.addNameValuePair("appversion", getVersionName());
					uploadLogTask.addNameValuePair("address", "");
					uploadLogTask.addNameValuePair("logurl", original_link);
					uploadLogTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
					String url = URLHandler.getReqeust("logurl");
					uploadLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] {url});
				} catch (JSONException e) {
					MyLogger.getLogger("all").e("", e);
				}
			}
			
		}
		
		/**
		 * Uses a fresh client on each call, with HTTP/1.1 and a 5000 ms connect timeout. It
		 * returns true only on status 200, storing the body text in resultJson when an entity is
		 * present. Every exception is logged and ends in false, and the finally block shuts down
		 * the connection manager on all paths.
		 */
		public Boolean uploadFile(String requestURL, ProgressOutHttpEntity httpEntity) {

			HttpClient httpClient = new DefaultHttpClient();

			// 设置通信协议版本
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			// 连接时间超时
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					5000);

			HttpPost httpPost = new HttpPost(requestURL);
			httpPost.setEntity(httpEntity);

			try {
				HttpResponse respone = httpClient.execute(httpPost);
				MyLogger.getLogger("all").d(
						"repose ---->" + respone.getStatusLine().getStatusCode());
				if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = respone.getEntity();
					if (resEntity != null) {
						resultJson = EntityUtils.toString(resEntity, "utf-8");
					}
					return true;
				} else {
					return false;
				}
			} catch (ClientProtocolException e) {
				MyLogger.getLogger("Exception").e("", e);
			} catch (ConnectTimeoutException e) {
				MyLogger.getLogger("Exception").e("", e);
			} catch (Exception e) {
				MyLogger.getLogger("Exception").e("", e);
			} finally {
				if (httpClient != null && httpClient.getConnectionManager() != null)
					httpClient.getConnectionManager().shutdown();
			}
			return false;
		}
		


		
	}

	/**
	 * Lists the direct children of path as full path strings and skips any path ending in "zip";
	 * subfolders are not filtered out. A missing or unlistable folder makes listFiles return null,
	 * which gives an empty list.
	 */
	public List<String> getFileDir(String path) {
		try {
			List<String> fileNames = new ArrayList<String>();
			File file = new File(path);
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if(f.getPath().endsWith("zip")){
						continue;
					}
					fileNames.add(f.getPath());
				}
			}
			return fileNames;
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
		return null;
	}

	/**
	 * Each listed file becomes a flat entry named only by its base name, with its content copied
	 * in 1024-byte chunks.
	 */
	public void CreateZip(List<String> fileNames, String zipRoot, String zipName)
			throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(
				new File(zipRoot + "/" + zipName)));
		int ch = 0;
		for (String fName : fileNames) {
			File file = new File(fName);
			FileInputStream fis = new FileInputStream(file);
			String entryName = file.getName();

			ZipEntry zipEntry = new ZipEntry(entryName);
			// Setting the size up front lets the stream compare it with the bytes actually written
			// when the entry is closed.
			zipEntry.setSize(file.length());

			zipOut.putNextEntry(zipEntry);
			byte[] buf = new byte[1024];
			while ((ch = fis.read(buf)) != -1) {
				zipOut.write(buf, 0, ch);
			}
			fis.close();
		}
		zipOut.close();
	}
}
