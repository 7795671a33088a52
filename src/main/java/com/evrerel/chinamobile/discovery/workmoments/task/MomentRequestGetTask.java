/*
 * Runs an authorized GET against the URL passed to execute and turns the JSON reply into the
 * entity that fits the request type, then hands it to the parser callback. doInBackground puts the
 * token in the authorization header and starts the request. onHandleResponse reads the body as
 * UTF-8 text. onPostExecute then screens empty and "[]" bodies, requires "result" to be 1, and
 * switches on the type to one private parse method. Each parse method delivers its entity through
 * onFinish, or falls back to onFinish(null) through returnNull.
 */
package com.evrerel.chinamobile.discovery.workmoments.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UnreadNotify;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.CommentListResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.LikerListResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.NotifyListResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.ThumbListResult;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.util.ErrorCode;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpBaseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;

public class MomentRequestGetTask extends HttpBaseTask {
	
	/**
	 * Sent unchanged as the authorization header; MomentTask supplies it from its token step.
	 */
	private String token;
	private Context context;
	private MomentParser parser;
	private MomentRequestType type;

	public MomentRequestGetTask(String token, MomentRequestType type, Context context,
			MomentParser parser) {
		this.token = token;
		this.type = type;
		this.context = context;
		this.parser = parser;
	}
	
	@Override
	protected String doInBackground(String... params) {
		MyLogger.getLogger("MomentRequestGetTask").d("RequestGetUrl:"+params[0]);
		// Only params[0] is used as the URL; any further params are ignored.
		mHttpRequest = new HttpGet(params[0]);
		mHttpRequest.setHeader("authorization", token);
		return execute(true);
	}
	@Override
	protected void onPostExecute(String response) {
		try {
			// Apache TextUtils.isEmpty also treats null as empty, so a body that onHandleResponse
			// failed to read ends here as onFinish(null).
			if (TextUtils.isEmpty(response)) {
				MyLogger.getLogger("MomentRequestTask")
						.e("Result is empty !");
				if(parser!=null)parser.onFinish(null);
			}else{
				
				// Caught before JSON.parseObject, so the caller receives onFailed(true) instead of
				// a parsed result.
				if(response.equals("[]")){//无数据情况
					if(parser!=null){
						parser.onFailed(true);
					}
					return;
				}			
				
				MyLogger.getLogger("MomentRequestTask").e("response = " + response);
				JSONObject resultObject = JSON.parseObject(response);
				// fastjson's getIntValue gives 0 when "result" is missing, so such replies take
				// the else branch.
				int _status = resultObject.getIntValue("result");
				if (_status == 1){									
					// timeline, single_timeline and thumb_pic read a part of the parsed object,
					// while the other kinds bind the whole raw text to a response entity; POST
					// kinds such as moment_publish hit default and get onFinish(null).
					switch (this.type) {
					case timeline:
						doPraseMoments(resultObject);
						break;
					case single_timeline:
						doPraseSingleMoments(resultObject);
						break;
					case notify_red_dot:
						doparseNotifyNum(response);
						break;
					case comment:
						doParseComments(response);
						break;
					case like:
						doParseLikers(response);
						break;
					
					case notify:
						doParseNotify(response);
						break;
					case thumb_pic:
						doParseThumb(resultObject);
						break;
					default:
						if(parser!=null)parser.onFinish(null);
						break;
					}
				} else {
					// A result of 1002 is forwarded as onFailed(1002); any other result as onFinish(null).
					if (defaultParse(response)) {
						return;
					}
					returnNull();
				}	
			}
		} catch (Exception e) {
			// Exceptions reach this block when the body is not a JSON object or when the parser's
			// own callbacks throw; they blank the stored https_token before reporting
			// onFinish(null).
			RCSSharedPreferences.putString("https_token", "");
			MyLogger.getLogger(MomentRequestGetTask.class.getName()).e("", e);
			if(parser!=null)parser.onFinish(null);
		}
	}
	
	/**
	 * 解析单条工作圈动态返回结果
	 * @param resultObject
	 */
	private void doPraseSingleMoments(JSONObject resultObject) {
		JSONObject jobj = resultObject.getJSONObject("moment");
		try {
			if(jobj!=null){
				// The "moment" sub-object is serialized again and bound to MomentBean.
				MomentBean nlr = JSON.parseObject(jobj.toJSONString(), MomentBean.class);
				if(nlr!=null&&parser!=null){
					parser.onFinish(nlr);
					return;
				}
			}else if("1006".equals(resultObject.getString("result"))){
				parser.onFailed(ErrorCode.CODE_MOMENT_DELETE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	/**
	 * 解析用户动态缩略图返回结果
	 * @param resultObject
	 */
	private void doParseThumb(JSONObject resultObject) {
		try {
			// getJSONArray returns null when "user_momentline" is absent; jArray.toString() then
			// throws, and the catch falls through to returnNull.
			JSONArray jArray = resultObject.getJSONArray("user_momentline");
			List<ThumbListResult> list =  JSON.parseArray(jArray.toString(), ThumbListResult.class);
			if(list!=null&&parser!=null){
				parser.onFinish(list);
				return;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	/**
	 * 解析未读消息返回结果
	 * @param result
	 */
	private void doParseNotify(String result) {
		try {
			// Binds the whole response text, not a sub-object, to NotifyListResult.
			NotifyListResult nlr = JSON.parseObject(result, NotifyListResult.class);
			if(nlr!=null&&parser!=null){
				parser.onFinish(nlr);
				return;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();		
	}
	
	/**
	 * 解析未读消息个数返回结果
	 * @param result
	 */
	private void doparseNotifyNum(String result) {
		try {
			UnreadNotify br = JSON.parseObject(result, UnreadNotify.class);
			if(br!=null&&parser!=null){
				parser.onFinish(br);
				return;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();	
	}

	/**
	 * 解析点赞者列表返回结果
	 * @param jsonString
	 */
	private void doParseLikers(String jsonString) {
		try {
			LikerListResult result = JSON.parseObject(jsonString, LikerListResult.class);
			if(result!=null&&parser!=null){
				parser.onFinish(result);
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
			// Decodes the body as UTF-8; if reading or parsing fails, null is returned and
			// onPostExecute treats it as an empty result.
			result = EntityUtils.toString(entity, "UTF-8");
		} catch (ParseException e) {
			MyLogger.getLogger("all").e("",e);
		} catch (IOException e) {
			MyLogger.getLogger("all").e("",e);
		}
		return result;
	}
	/**
	 * A missing or empty "moments" array yields an empty list, not null. An entry that fails to
	 * bind is logged and skipped, so the list can be shorter than the array; e.g. 5 entries with
	 * one bad entry deliver 4 beans.
	 */
	private void doPraseMoments(JSONObject resultObject) {
		List<MomentBean> moments = new ArrayList<MomentBean>();
		try {
			JSONArray momentsJson = resultObject.getJSONArray("moments");
			if(momentsJson==null||momentsJson.size()==0){
				if(parser!=null)parser.onFinish(moments);
				return;
			}				
			for(int i=0;i<momentsJson.size();i++){
				try {
					JSONObject moment = momentsJson.getJSONObject(i);					
					MomentBean momentBean = JSON.parseObject(moment.toJSONString(), MomentBean.class);
					moments.add(momentBean);
				} catch (Exception e) {
					MyLogger.getLogger("doPraseMoments").d("e:"+e.toString());
				}
			}
			if(parser!=null)parser.onFinish(moments);
		} catch (Exception e) {
			MyLogger.getLogger("doPraseMoments").d("e:"+e.toString());
			// Only a failure outside the per-entry loop reports null instead of a list.
			if(parser!=null)parser.onFinish(null);
		}
	}
	
	private void doParseComments(String jsonString) {
		try {
			CommentListResult result = JSON.parseObject(jsonString, CommentListResult.class);
			if(result!=null&&parser!=null){
				parser.onFinish(result);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}
		
	private void returnNull(){
		if(parser!=null)parser.onFinish(null);
	}

	/**
	 * Returns true only after it has reported onFailed(1002). With no parser it returns false. A
	 * parse error also blanks the stored https_token and returns false, which leads the caller to
	 * onFinish(null).
	 */
	private boolean defaultParse(String response) {
		try {
			MyLogger.getLogger("defaultParse").d("result:"+response);
			BaseResult br = JSON.parseObject(response, BaseResult.class);
			if (br != null && parser != null) {
				if (br.getResult() == 1002) {
					parser.onFailed(1002);
					return true;
				}
			} 
		} catch (Exception e) {
			RCSSharedPreferences.putString("https_token", "");
			MyLogger.getLogger("defaultParse").e(e.toString());
		}
		return false;
	}

}
