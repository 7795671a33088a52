/*
 * Downloads a voice file over HTTP on a background thread and saves it under
 * RCSApp.MTC_DOWNLOAD_PATH with the given file name. onPreExecute fixes the local path on the UI
 * thread, doInBackground writes the file, and onPostExecute uses the same path. After a successful
 * download, onPostExecute replaces the message row's content column with the local path and then
 * calls the callback. On failure, neither the database update nor the callback happens.
 */
package com.evrerel.chinamobile.message.task;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * 语音下载任务，下载后更新数据库中的content并回调VoiceDownCallBack
 *
 */
public class VoiceDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean> {

	private String url;
	private String fileName;
	private RcsMessage rcsMessage;
	private String localFilePath;
	private VoiceDownCallBack voiceDownCallBack;
	/**
	 * rcsMessage must be non-null if the download can succeed, because onPostExecute uses its id
	 * to pick the row to update.
	 */
	public VoiceDownLoadAsyncTask(String url, String fileName, RcsMessage rcsMessage,VoiceDownCallBack voiceDownCallBack){
		this.url = url;
		this.fileName = fileName;
		this.rcsMessage = rcsMessage;
		this.voiceDownCallBack = voiceDownCallBack;
	}

	@Override
	protected void onPreExecute() {
		// This is set before doInBackground starts, so both the background write and the later
		// database update see the same path.
		localFilePath = RCSApp.MTC_DOWNLOAD_PATH + "/" + fileName;
	}

	@Override
	protected Boolean doInBackground(ImageView... params) {
		// A new client is created for each run and its connection manager is shut down in the
		// finally block.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,  
				HttpVersion.HTTP_1_1); 
		// A null url returns false without making a request.
		if(url==null){
			return false;
		}
		HttpGet getRequest = new HttpGet(url);
		boolean b = false;
		try {
			HttpResponse getResponse = client.execute(getRequest);
			int statusCode = getResponse.getStatusLine().getStatusCode();
			// Any status other than 200 counts as a failure and no file is written.
			if(statusCode != HttpStatus.SC_OK){
				return false;
			}
			HttpEntity getResponseEntity = getResponse.getEntity();
			InputStream inputStream = getResponseEntity.getContent();
			// A null content stream leaves b false, so the task reports failure.
			if (inputStream != null) {
				FileOutputStream outputstream = null;
				try{
					File file1 = new File(localFilePath);
					outputstream = new FileOutputStream(file1);
					byte[] buffer = new byte[1024];
					// Copies the stream in chunks of up to 1024 bytes until read returns -1; for
					// example, a 2500-byte body is written as 1024, 1024 and 452 bytes.
					while(true){
						int count = inputStream.read(buffer);
						if(count==-1){
							break;
						}
						outputstream.write(buffer, 0, count);
					}
					// b becomes true only after the whole stream is copied, so an exception during
					// the copy leaves it false.
					b = true;
				}finally{
					// Both streams are closed even when the copy throws.
					if(null != outputstream){
						outputstream.flush();
						outputstream.close();
					}
					if (null != inputStream) {
						inputStream.close();
					}
				}
			}
			return b;
		} catch (ClientProtocolException e) {
			MyLogger.getLogger("all").e("", e);
		} catch (ConnectTimeoutException e) {
			MyLogger.getLogger("all").e("", e);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}finally{
			// Shuts down the connection manager on every path that enters the try block.
			if(client!=null){
				if(client.getConnectionManager()!=null) {
					client.getConnectionManager().shutdown();
				}
			}
		}
		return b;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// A false result skips both the update and the callback, so the caller is never told about
		// a failed download.
		if(result){
			//update content
			ContentValues values = new ContentValues();
			values.put(RcsMessage.sRcsMessageColumns[RcsMessage.COLUMN_CONTENT], localFilePath);
			// Targets only the row whose id is appended to the message content URI, with no extra
			// selection.
			RCSApp.getInstance().getContentResolver().update(ContentUris.withAppendedId(
					RcsContract.Message.CONTENT_URI, rcsMessage.getId()),
					values, null, null);
			
			// The callback is optional; the database update happens whether or not one was given.
			if(voiceDownCallBack != null){
				voiceDownCallBack.onFinish(localFilePath);
			}
		}
	}
	public static interface VoiceDownCallBack{
		public void onFinish(String voicePath);
	}
}
