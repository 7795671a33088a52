/*
 * Uploads files to the file host's batch upload endpoint on a background thread and hands the
 * resulting image list to a listener. doInBackground builds a multipart body with one part per
 * non-null file. It wraps that body so each written chunk publishes progress, then calls
 * uploadFile, which stores the response text in resultJson. onPostExecute runs after
 * doInBackground, reads that shared field and turns its "list" value into a JSON array of
 * ImageBean for onFinish, or passes null on any failure.
 */
package com.evrerel.chinamobile.discovery.workmoments.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.PicUploadResult;
import com.evrerel.chinamobile.message.ProgressListener;
import com.evrerel.chinamobile.message.ProgressOutHttpEntity;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.util.TextUtils;

public class UploadPicTask extends AsyncTask<File, Integer, Boolean> {
	private HashMap<Uri, HttpClient> mUploadMap = new HashMap<Uri, HttpClient>();
	/**
	 * Written by uploadFile on the worker thread and read in onPostExecute; stays null when the
	 * upload fails or the response has no body.
	 */
	String resultJson = null;
	/**
	 * Fixed when the task is constructed, from whatever file host the config returns at that
	 * moment.
	 */
	String url = XmppConfig.getInstance().getOpenfireFileHost()
			+ "rest/uploadservices/batchUpload?";
	
	public interface UploadPicListener {
		public void onFinish(String result);

	}

	UploadPicListener mListener;

	public UploadPicTask(UploadPicListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(File... params) {
		MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
		entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entitys.setCharset(Charset.forName("UTF-8"));
		for (File file : params) {
			if (file != null) {
				String name = file.getName();
				// Every ".eq" anywhere in the name is removed, so "a.eq.jpg" becomes part name
				// "a.jpg"; the file content is sent unchanged.
				if(name.contains(".eq")){
					name = name.replace(".eq", "");
				}
				entitys.addPart(name, new FileBody(file));
			}
		}
		final HttpEntity httpEntity = entitys.build();
		// Taken before sending so each progress callback can turn a byte count into a percentage.
		final long totalSize = httpEntity.getContentLength();
		ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(
				httpEntity, new ProgressListener() {
					@Override
					public void transferred(long num) {
						// Example: 512000 of 1024000 bytes gives 50; the raw byte counts are
						// published too, cast to int.
						int progress = (int) (num * 100 / totalSize);
						publishProgress(progress, (int) num, (int) totalSize);
					}
				});
		return uploadFile(url, progressHttpEntity);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 70; if compress throws, the error is logged and
	 * whatever bytes were written, possibly none, are returned.
	 */
	private byte[] compressImageToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
		return baos.toByteArray();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		MyLogger.getLogger(getClass().getName()).i(
				"file response = " + resultJson);

		// The boolean from doInBackground is not consulted; the outcome depends only on
		// resultJson. A null or malformed response throws here or below, is caught, and ends in
		// onFinish(null).
		try {
			JSONObject json = JSONObject.parseObject(resultJson);
			String result = json.getString("list");
			if (!TextUtils.isEmpty(result)) {
				
				// A "list" holding a single object, e.g. {"list":{...}}, is wrapped into a
				// one-element array, so the listener receives an array string in both branches.
				if(!result.startsWith("[")){
					List<ImageBean> lst = new ArrayList<ImageBean>();
					ImageBean bean = JSON.parseObject(result, ImageBean.class);
					lst.add(bean);
					if (mListener != null) {
						mListener.onFinish(JSON.toJSONString(lst));
					}
					return;
				}else{
					// The array case re-parses the whole response as PicUploadResult and
					// re-serialises just its list.
					PicUploadResult res = JSON.parseObject(resultJson,
							PicUploadResult.class);
					if (res != null) {
						List<ImageBean> lst = res.getList();
						if (mListener != null) {
							mListener.onFinish(JSON.toJSONString(lst));
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.onFinish(null);
		}
	}

	public Boolean uploadFile(String url, ProgressOutHttpEntity progressHttpEntity) {
		// A fresh client per call; its connection manager is shut down in finally, so the client
		// is never reused. Only the connect timeout of 5000 ms is set.
		HttpClient client = new DefaultHttpClient();
		client.getParams()
				.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(progressHttpEntity);
		try {
			HttpResponse response = null;
			response = client.execute(httppost);
			// Only HTTP 200 counts as success, and it returns true even without a body, leaving
			// resultJson null.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					resultJson = EntityUtils.toString(resEntity, "utf-8");
				}
				return true;
			}
			return false;
		} catch (ClientProtocolException e) {
			MyLogger.getLogger("Exception").e("", e);
		} catch (ConnectTimeoutException e) {
			MyLogger.getLogger("Exception").e("", e);
		} catch (Exception e) {
			// Any exception is logged, and the method falls through to return false after the
			// finally block.
			MyLogger.getLogger("Exception").e("", e);
		} finally {
			if (client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return false;
	}

}
