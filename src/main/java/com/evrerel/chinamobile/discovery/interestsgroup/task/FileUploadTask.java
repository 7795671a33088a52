/*
 * Uploads one file as a multipart POST to the file address from XmppConfig and hands the response
 * body, or null, to UploadFileCallBack on the main thread. doInBackground builds a
 * browser-compatible UTF-8 body with a fileName text part and a file part named after the file,
 * then uploadFile sends it. onPreExecute must run before uploadFile, because it creates the timing
 * buffer and start time that uploadFile updates.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

import android.os.AsyncTask;

import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.nio.charset.Charset;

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

public class FileUploadTask extends AsyncTask<File, Integer, Boolean> {

	/**
	 * Read once, when the task object is created.
	 */
	String url = XmppConfig.getInstance().getOpenfireFileAddress();
	private String resultJson;
	/**
	 * Collects timings as query-style pairs after a leading '?'; a 1.2 second upload leaves
	 * '?&process=1200'.
	 */
	private StringBuilder sb;
	private long tempTime;
	private UploadFileCallBack callBack;
	/**
	 * Checked once before the request is built; false makes the task report null without sending
	 * anything.
	 */
	public boolean isRunning = true;
	/**
	 * Byte length of the built multipart body.
	 */
	private long totalSize;

	public FileUploadTask(UploadFileCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// resultJson can still be null on success when the 200 response had no body.
		if (result) {
			callBack.uploadFile(resultJson);
		} else {
			callBack.uploadFile(null);
		}

	}

	private long getSpendTime(long startTime) {
		return System.currentTimeMillis() - startTime;
	}

	@Override
	protected void onPreExecute() {
		sb = new StringBuilder("?");
		tempTime = System.currentTimeMillis();
	}

	@Override
	protected Boolean doInBackground(File... params) {
		if (isRunning) {
			MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
			entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entitys.setCharset(Charset.forName("UTF-8"));
			// Only the first file argument is sent, and at least one must be given.
			File file = params[0];
			String fileName = file.getName();
			entitys.addTextBody("fileName", fileName);
			entitys.addPart(fileName, new FileBody(file));
			HttpEntity httpEntity = entitys.build();
			totalSize = httpEntity.getContentLength();
			return uploadFile(url, httpEntity);
		} else {
			return false;
		}

	}

	public Boolean uploadFile(String url, HttpEntity entity) {
		HttpClient httpClient = new DefaultHttpClient();
		// 设置通信协议版本
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Gives up connecting after 5000 ms.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		HttpPost httpPost = new HttpPost(url);
		// 设置请求参数
		httpPost.setEntity(entity);

		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only status 200 counts as success; any other status falls through to return false.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = httpResponse.getEntity();
				if (resEntity != null) {
					// Appends the time since onPreExecute, then restarts the clock for any later
					// step.
					sb.append("&process=" + getSpendTime(tempTime));
					tempTime = System.currentTimeMillis();
					resultJson = EntityUtils.toString(resEntity, "utf-8");
				}
				return true;
			}
		} catch (ClientProtocolException e) {
			MyLogger.getLogger("Exception").e("", e);
		} catch (ConnectTimeoutException e) {
			MyLogger.getLogger("Exception").e("", e);
		} catch (Exception e) {
			MyLogger.getLogger("Exception").e("", e);
		} finally {
			// 结束连接
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}
}
