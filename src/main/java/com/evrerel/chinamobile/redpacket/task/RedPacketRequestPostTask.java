/*
 * Runs an authorized, form-encoded POST against the red packet API and turns the response into a
 * typed result for a RedPacketParser. The base HttpPostTask sends the request, and this class adds
 * headers in setHead, logs the full url with its form fields, and reads the body as UTF-8. The
 * result is checked in the same order as the GET task: an empty body, a literal "[]", then an
 * ErrorResult with state_code above 300, which goes to onFailed. Other bodies are parsed by task
 * type into RedPacketResult, PacketDetailResult or GrabResult.
 */
package com.evrerel.chinamobile.redpacket.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.GrabResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.data.response.RedPacketResult;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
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
import org.json.JSONObject;

public class RedPacketRequestPostTask extends HttpPostTask {

	private RedPacketParser parser;
	private Context context;
	private RedPacketTaskType type;
	private String token;

	public RedPacketRequestPostTask(String token,RedPacketTaskType type,Context context,RedPacketParser parser){
		this.token=token;
		this.type=type;
		this.context=context;
		this.parser=parser;
	}

	@Override
	protected String doInBackground(String... urls) {
		// These params are built only for the log line, from the form fields in mNameValueArray;
		// super.doInBackground does the actual send.
		RequestParams params = new RequestParams();
		for (NameValuePair nvp : mNameValueArray) {
			params.put(nvp.getName(), nvp.getValue());
		}
		MyLogger logger = MyLogger.getLogger(getClass().getName());
		logger.i("post url = " + URLDecoder.decode(AsyncHttpClient.getUrlWithQueryString(false, urls[0], params)));
		return super.doInBackground(urls);
	}

	@Override
	protected void setHead(){
		// Calling super first lets these setHeader calls replace any same-named header the base
		// class set.
		super.setHead();
		mHttpRequest.setHeader("Authorization",token);
		mHttpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	}
	
	@Override
	protected void onPostExecute(String result) {
		// An empty body gives onFinish(null), and a "[]" body gives onFailed(true), just as in the
		// GET task.
		if (TextUtils.isEmpty(result)) {
			MyLogger.getLogger("RedPacketRequestPostTask").e("Result is empty !");
			if(null!=parser){
				parser.onFinish(null);
			}
		} else if(result.equals("[]")){
			if(null!=parser){
				parser.onFailed(true);
			}
		} else {
			MyLogger.getLogger("RedPacketRequestPostTask").e("response = " + result);
			// An ErrorResult with state_code above 300 has already been sent to onFailed, so no
			// type-specific parse runs.
			if(defaultParse(result)){
				return;
			}
			switch (type) {
			// Both send variants share sendParse; open, bind, delete and change account all parse
			// as PacketDetailResult.
			case send_redpacket:
				sendParse(result);
				break;
			case send_ecircle_redpacket:
				sendParse(result);
				break;
			case grab_redpacket:
				grabParse(result);
				break;
			case open_redpacket:
				openParse(result);
				break;
			case bind_account:
				openParse(result);
				break;
			case delete_account:
				openParse(result);
				break;
			case change_account:
				openParse(result);
				break;
			// get_account gets no callback from the POST task.
			case get_account:

				break;
			default:
				if(null!=parser){
					parser.onFinish(null);
				}
				break;
			}
		}
	}

	private void operateParse(String result){
		try {
			ErrorResult br = JSON.parseObject(result, ErrorResult.class);
			if(null!=br&&null!=parser){
				if(br.getState_code()==200){
					parser.onFinish(br);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void sendParse(String result){
		try {
			MyLogger.getLogger().i("sendResult: "+result);
			RedPacketResult br = JSON.parseObject(result, RedPacketResult.class);
			if(null!=br&&null!=parser){
				parser.onFinish(br);
                return;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		returnNull();
	}
	
	private void openParse(String result){
		try {
			MyLogger.getLogger().i("openResult: "+result);
			PacketDetailResult br=JSON.parseObject(result, PacketDetailResult.class);
			if(null!=br&&null!=parser){
				parser.onFinish(br);
                return;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		returnNull();
	}
	
	private void grabParse(String result){
		try {
			MyLogger.getLogger().i("grabResult: "+result);
			// state_code is read with org.json's getString, so both 206 and "206" match; a missing
			// key throws and ends in returnNull.
			JSONObject obj=new JSONObject(result);
			String type=obj.getString("state_code");
			if(TextUtils.isEmpty(type)){
				returnNull();
				return;
			}else if(type.equals("206")){
				PacketDetailResult nlr=JSON.parseObject(result, PacketDetailResult.class);
				if(null!=nlr&&null!=parser){
					parser.onFinish(nlr);
                    return;
				}
			}else if(type.equals("400")
					||type.equals("401")
					||type.equals("402")
					||type.equals("403")
					||type.equals("500")){
				returnNull();
				return;
			}else if(type.equals("208")){
				GrabResult br=JSON.parseObject(result, GrabResult.class);
				if(null!=br){
					parser.onFinish(br);
                    return;
				}
			}else {
				GrabResult br=JSON.parseObject(result, GrabResult.class);
				if(null!=br&&null!=parser){
					parser.onFinish(br);
                    return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}
	
	/**
	 * Returns true only when the body is an ErrorResult with state_code above 300 and a parser
	 * exists; a parse exception counts as "no error".
	 */
	private boolean defaultParse(String result){
		try {
			ErrorResult br = JSON.parseObject(result, ErrorResult.class);
			if (null != br && null != parser) {
				if(br.getState_code()>300){
					parser.onFailed(br);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected String onHandleResponse(HttpEntity entity) {
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (ParseException e) {
			MyLogger.getLogger("RedPacketRequestPostTask").e("", e);
		} catch (IOException e) {
			MyLogger.getLogger("RedPacketRequestPostTask").e("", e);
		}
		return null;
	}
	
	private void returnNull(){
		if(null!=parser){
			parser.onFinish(null);
		}
	}

	@Override
	protected String handle401Unauthorized() throws IOException {
		return super.handle401Unauthorized();
    }
}
