/*
 * Sends a JSON request off the main thread and hands the parsed JSONObject back on the main
 * thread, either to a DataCallBack or as a Handler message. Both methods build a JsonObjectRequest
 * and send it through ResponsePoster with a new HurlStack inside an AsyncTask. Any failure
 * produces a null result, which shows a toast instead of delivering data.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talterex.pay.sdk.http.HurlStack;
import com.talterex.pay.sdk.http.JsonObjectRequest;
import com.talterex.pay.sdk.http.ResponsePoster;

import org.json.JSONObject;

public class LoadDataFromServer {
	private Context context;

	public interface DataCallBack {
		void onDataCallBack(JSONObject data);
	}

	public LoadDataFromServer(Context context) {
		this.context = context;
	}

	/**
	 * Must be called on the main thread, as AsyncTask requires. dataCallBack runs only on success,
	 * so on failure the caller sees only the toast.
	 */
	public void getData(final int method, final JSONObject json, final String url,
			final DataCallBack dataCallBack) {
		 AsyncTask<JSONObject, Void, JSONObject> asyncTask = new AsyncTask<JSONObject, Void, JSONObject>() {
			 
			 @Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
			protected JSONObject doInBackground(JSONObject... json) {
				ResponsePoster<JSONObject> response = new ResponsePoster<JSONObject>();
				JSONObject result = null;
				try {
					// json[0] is the same object passed to execute below; a null json sends a
					// request with no body.
					JsonObjectRequest jsonReq = new JsonObjectRequest(method, url, json[0]);
					result = response.postResponse(jsonReq, new HurlStack());
				} catch (Exception e) {
					result = null;
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					dataCallBack.onDataCallBack(result);
				} else {
					Toast.makeText(context, "网络连接不可用", Toast.LENGTH_LONG).show();
				}
			}
		 };
		asyncTask.execute(new JSONObject[] { json });
	}

	/**
	 * On success the handler gets a message whose what is type and whose obj is the JSONObject. On
	 * failure it gets an empty message with what 9999 plus a toast, so a type of 9999 could not be
	 * told apart from failure.
	 */
	public void getDataWithHandler(final int method, final JSONObject json, final String url,
			final Handler handler, final int type) {
		 AsyncTask<JSONObject, Void, JSONObject> asyncTask = new AsyncTask<JSONObject, Void, JSONObject>() {
			 @Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(JSONObject... json) {
				ResponsePoster<JSONObject> response = new ResponsePoster<JSONObject>();
				JSONObject result = null;
				try {
					JsonObjectRequest jsonReq = new JsonObjectRequest(method, url, json[0]);
					// Logs the request URL at error level before each request.
					Log.e("server", url);
					result = response.postResponse(jsonReq, new HurlStack());
				} catch (Exception e) {
					result = null;
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// obtainMessage reuses a pooled Message already bound to this handler.
					Message m = handler.obtainMessage(type);
			    	m.obj = result;
			        handler.sendMessage(m);
				} else {
					handler.sendEmptyMessage(9999);
					Toast.makeText(context, "网络连接不可用", Toast.LENGTH_LONG).show();
				}
			}
		 };
		asyncTask.execute(new JSONObject[] { json });
	}
	
}
