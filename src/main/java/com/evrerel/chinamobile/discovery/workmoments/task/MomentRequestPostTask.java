/*
 * Sends an authorized form POST for the write requests (publish, comment, like, delete) and passes
 * the server's BaseResult to the parser. doInBackground logs the caller's name/value pairs as a
 * decoded query string before the base class sends the request, and setHead adds the token as the
 * authorization header. onPostExecute screens empty and "[]" bodies and lets firstParser turn
 * result 1002 into onFailed(1002). Otherwise it binds BaseResult for the five write types.
 */
package com.evrerel.chinamobile.discovery.workmoments.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class MomentRequestPostTask extends HttpPostTask {
	private String token;
	private Context context;
	private MomentParser parser;
	private MomentRequestType type;

	public MomentRequestPostTask(String token, MomentRequestType type, Context context,
			MomentParser parser) {
		this.token = token;
		this.type = type;
		this.context = context;
		this.parser = parser;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		RequestParams ps = new RequestParams();
		// mNameValueArray holds the pairs added through addNameValuePair; they are copied into
		// RequestParams only to build the logged URL, and super.doInBackground makes the real
		// request.
		for(NameValuePair nvp : mNameValueArray){
			ps.put(nvp.getName(), nvp.getValue());
		}
		
		MyLogger.getLogger(getClass().getName()).i("post url = "+URLDecoder.decode(AsyncHttpClient.getUrlWithQueryString(false, params[0], ps)));
		return super.doInBackground(params);
	}
	
	/**
	 * super.setHead() runs first, so the authorization header is added on top of whatever the base
	 * sets.
	 */
	protected void setHead(){
		super.setHead();
		mHttpRequest.setHeader("authorization", token);
	}
	
	@Override
	protected void onPostExecute(String response) {
		if (TextUtils.isEmpty(response)) {
			MyLogger.getLogger("MomentTask")
					.e("Result is empty !");
			if(parser!=null)parser.onFinish(null);
		} else if(response.equals("[]")){//无数据情况
			if(parser!=null){
				parser.onFailed(true);
			}
		}else{
			// A true result means the 1002 case has already been reported, so nothing else runs.
			if(!firstParser(response)){
				MyLogger.getLogger(getClass().getName()).e("response = " + response);
				switch (this.type) {
				case moment_publish:
				case create_comment:
				case like_it:
				case delete_moment:
				case delete_comment:
					// Unlike the GET task, the result code is not checked here: any reply that
					// parses reaches onFinish as a BaseResult, and the caller reads its code.
					defaultParse(response);
					break;

				default:
					if(parser!=null)parser.onFinish(null);
					break;
				}
			}
		}
	}


	/**
	 * 使用返回码解析字符串
	 * @param response
	 */
	private void defaultParse(String response) {
		try {
			BaseResult br = JSON.parseObject(response, BaseResult.class);
			if(br!=null&&parser!=null){
				parser.onFinish(br);
				return;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();		
	}

	@Override
	protected String onHandleResponse(HttpEntity entity) {
		String result = null;
		try {
			result = EntityUtils.toString(entity, "UTF-8");
		} catch (ParseException e) {
			MyLogger.getLogger("all").e("",e);
		} catch (IOException e) {
			MyLogger.getLogger("all").e("",e);
		}
		return result;
	}

	private void returnNull(){
		if(parser!=null)parser.onFinish(null);
	}

	/**
	 * A parse failure is only logged and returns false, so the reply still goes to the type
	 * switch, and the stored token is kept.
	 */
	private boolean firstParser(String response) {
		try {
			BaseResult br = JSON.parseObject(response, BaseResult.class);
			if (br != null && parser != null) {
				if (br.getResult() == 1002) {
					parser.onFailed(1002);
					return true;
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("defaultParse").e(e.toString());
		}
		return false;
	}
}
