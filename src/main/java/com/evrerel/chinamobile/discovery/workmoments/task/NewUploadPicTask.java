/*
 * Uploads local image or video files to Qiniu storage after getting an upload token, then reports
 * the resulting links as a JSON string. The token comes from the reply to the request run by the
 * HttpGetTask base. onPostExecute extracts it and calls uploadFile, which submits one upload per
 * file to a nine-thread pool. Each file is tagged with its array index so image results can be put
 * back in the original order, and count drops once for each successful upload.
 */
package com.evrerel.chinamobile.discovery.workmoments.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.VideoBean;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.TextUtils;

public class NewUploadPicTask extends HttpGetTask {
	
	UploadPicListener mListener;
	File[] mUploadFile;
	ImageBean[] imageUrls;
	/**
	 * Starts at the number of files; images are reported only when it reaches 0.
	 */
	int count;
	ExecutorService mExecutorService ;
	/**
	 * The branches below test for "img" or "video"; any other value sends no type tag and is
	 * handled as images.
	 */
	String type;
	

	public NewUploadPicTask(UploadPicListener mListener, File[] mUploadFile,String type) {
		super();
		this.mListener = mListener;
		this.mUploadFile = mUploadFile;
		this.count = mUploadFile.length;
		// Nine worker threads, so at most nine uploads run at once.
		mExecutorService = Executors.newFixedThreadPool(9);
		this.type = type;
	}

	@Override
	protected void onPostExecute(String response) {
		MyLogger.getLogger("token").d("result:"+response);
		// mListener must be non-null here, because it is called without a check.
		if(TextUtils.isEmpty(response)){
			mListener.onFinish(null);
		}else{
			String token;
			try {
				JSONObject jObject = JSON.parseObject(response);
				// getString gives null when "token" is absent, and that null is still passed to
				// uploadFile.
				token = jObject.getString("token");
			} catch (Exception e) {
				MyLogger.getLogger("token").d("token parse error"+ e.toString());
				mListener.onFinish(null);
				return;
			}
			uploadFile(token);
		}
	}
	
	
	public void uploadFile(String token){	
		
		// the files go to the file server that gave the token (npafs_server); without one, to Qiniu's own hosts
		String npafs = RCSSharedPreferences.getString("npafs_server", "");
		final UploadManager uploadManager = TextUtils.isEmpty(npafs) ? new UploadManager()
				: new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[] { npafs.replaceFirst("^https?://", "") })).build());
		
		Map<String, String> params = new HashMap<String, String>();	
		
		
		// One slot per file, filled by the index read back as clientinfo and not in completion
		// order.
		imageUrls = new ImageBean[mUploadFile.length];
		for(int i=0;i<mUploadFile.length;i++){
			JSONObject jsonObject = new JSONObject();
			if("img".equals(type)){			
				jsonObject.put("type", "12");//图片的固定type
			}else if("video".equals(type)){
				jsonObject.put("type", "14");//视频的固定type
			}
			// The file index goes out in the x:myinfo custom variable and is read back from
			// payload.clientinfo.
			jsonObject.put("clientinfo", i);
			params.put("x:myinfo", jsonObject.toJSONString());
			
			final File data = mUploadFile[i];
			final UploadOptions uploadOptions = new UploadOptions(params, null, false, null, null);

			mExecutorService.execute(new Runnable() {
				
				@Override
				public void run() {
					uploadManager.put(data, null, token, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
							try {
								MyLogger.getLogger("upload").d("Info:"+info.statusCode+" res:"+res);
								// Success needs both an HTTP OK and a body code of 200; the
								// payload holds the links.
								if(info.isOK()&&res.has("code")&&res.getInt("code")==200){
									
									count--;
									org.json.JSONObject img = res.getJSONObject("payload");
									// Videos are reported for each file as soon as its upload
									// finishes, without waiting on count.
									if("video".equals(type)){
										VideoBean vb = new VideoBean();										
										vb.setVideo_link(img.optString("video_link"));
										vb.setVideo_snapshot(img.optString("video_snapshot"));
										mListener.onFinish(JSON.toJSONString(vb));
									}else{			
										ImageBean ib = new ImageBean();
										ib.setReal_link(img.optString("real_link"));
										ib.setSmall_link(img.optString("small_link"));
										int num = img.getInt("clientinfo");		
										imageUrls[num] = ib;
										// Images are reported once, when the last successful
										// upload brings count to 0; e.g. with 3 files count goes
										// 3, 2, 1, 0, and only the third completion sends the
										// array.
										if(count==0&&mListener!=null) mListener.onFinish(JSON.toJSONString(imageUrls));
									}
								}else{
									// The first failure reports null and clears mListener, so
									// later completions report nothing more.
									if(mListener!=null)mListener.onFinish(null);
									mListener = null;
								}
							} catch (Exception e) {
								MyLogger.getLogger("upload").d("upload File error"+ e.toString());
								if(mListener!=null){
									mListener.onFinish(null);
									mListener = null;
								}
							}
						}
					}, uploadOptions);
				}
			});
			

		}
		// Submitted uploads still run; the pool threads end once they are done.
		mExecutorService.shutdown();
		
	
	}
	
	/**
	 * Receives a JSON string of links, or null on any failure.
	 */
	public static interface UploadPicListener{		
		public void onFinish(String result);
	}
}
