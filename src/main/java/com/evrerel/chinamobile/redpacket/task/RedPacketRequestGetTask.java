/*
 * Runs an authorized HTTP GET against the red packet API and turns the response body into a typed
 * result for a RedPacketParser. doInBackground sets the token as the authorization header.
 * onPostExecute then checks, in order, for an empty body, a literal "[]", and an ErrorResult whose
 * state_code is above 300, before parsing by task type into one bean class. Successful parses go
 * to onFinish, failed parses reach onFinish as null, and error bodies go to onFailed.
 */
package com.evrerel.chinamobile.redpacket.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.evrerel.chinamobile.redpacket.data.BindInfo;
import com.evrerel.chinamobile.redpacket.data.CheckNewPackBean;
import com.evrerel.chinamobile.redpacket.data.MyWalletBean;
import com.evrerel.chinamobile.redpacket.data.NumData;
import com.evrerel.chinamobile.redpacket.data.ReceivePacketBean;
import com.evrerel.chinamobile.redpacket.data.SendPacketBean;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.data.response.PayTokenBean;
import com.evrerel.chinamobile.redpacket.data.response.TimestampResult;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.TextUtils;

/**
 * 解析get请求结果
 */
public class RedPacketRequestGetTask extends HttpGetTask{

	/**
	 * Receives every outcome; when it is null, results are dropped without any callback.
	 */
	private RedPacketParser parser;
	private Context context;
	private RedPacketTaskType type;
	private String token;
	
	public RedPacketRequestGetTask(String token,RedPacketTaskType type,Context context,RedPacketParser parser){
		this.token=token;
		this.type=type;
		this.context=context;
		this.parser=parser;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		// Only the first url passed to execute is used.
		mHttpRequest = new HttpGet(urls[0]);
		mHttpRequest.setHeader("authorization",token);
		return execute(true);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// An empty or null body calls onFinish(null), which the shown callers report as a
			// network or server problem.
			if (TextUtils.isEmpty(result)) {
				MyLogger.getLogger("redpacketRequestTask").e("Result is empty !");
				if(null!=parser){
					parser.onFinish(null);
				}
			}else if(result.equals("[]")){
				if(null!=parser){
					// A literal "[]" body goes to onFailed with Boolean true, not an ErrorResult.
					parser.onFailed(true);
				}
			} else {
				MyLogger.getLogger("redpacketRequestTask").d("response = " + result);
				// Every body is first tried as an ErrorResult. For example, {"state_code":401}
				// stops here in onFailed, while a body with state_code 200 falls through to the
				// type switch.
				if(defaultParse(result)){
					return;
				}
				switch (type) {
				// Task types whose case holds only a break give the parser no callback at all.
				case send_redpacket:
					break;
				case get_detail:
					doParseDetail(result);
					break;
				case get_timestamp:
					doParseTimestamp(result);
					break;
				case get_account:
					doParseBindInfo(result);
					break;
				case get_wallet_money:
					doParseWallet(result);
					break;
				case send_by_me:
					doParseSentByMe(result);
					break;
				case send_to_me:
					doParseSentToMe(result);
					break;
				case grab_redpacket:

					break;
				case open_redpacket:

					break;
				case bind_account:

					break;
				case delete_account:

					break;
				case change_account:

					break;
				case get_group_num:
					doParseNum(result);
					break;
				case get_pay_token:
					doParseToken(result);
					break;
				case check_new_pack:
					doParseCheck(result);
					break;
				// Unlisted task types get onFinish(null).
				default:
					if(null!=parser){
						parser.onFinish(null);
					}
					break;
				}
			}
		} catch (JSONException e) {
			MyLogger.getLogger(RedPacketRequestGetTask.class.getName()).e("", e);
			if(null!=parser){
				parser.onFinish(null);
			}
		} catch (Exception e) {
			MyLogger.getLogger(RedPacketRequestGetTask.class.getName()).e("", e);
			if(null!=parser){
				parser.onFinish(null);
			}
		}
	}

	/**
	 * Same shape as the parsers below: a non-null bean goes to onFinish, while a null bean or a
	 * thrown parse error falls through to returnNull.
	 */
	private void doParseCheck(String result) {
		try {
			CheckNewPackBean nlr=JSON.parseObject(result, CheckNewPackBean.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void doParseToken(String result) {
		try {
			PayTokenBean nlr=JSON.parseObject(result, PayTokenBean.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void doParseWallet(String result) {
		try {
			MyWalletBean nlr=JSON.parseObject(result, MyWalletBean.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void doParseNum(String result) {
		try {
			NumData nlr=JSON.parseObject(result, NumData.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void doParseBindInfo(String result) {
		try {
			BindInfo nlr=JSON.parseObject(result, BindInfo.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void doParseTimestamp(String result) {
		try {
			TimestampResult nlr=JSON.parseObject(result, TimestampResult.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}

	private void doParseDetail(String result) {
		try {
			PacketDetailResult nlr=JSON.parseObject(result, PacketDetailResult.class);
			if(null!=nlr&&null!=parser){
				parser.onFinish(nlr);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnNull();
	}
	
	/**
	 * Unlike the parsers above, this passes the bean to onFinish even when it is null; only an
	 * exception leads to returnNull.
	 */
	private void doParseSentToMe(String result){
		try {
			ReceivePacketBean br=JSON.parseObject(result, ReceivePacketBean.class);
			if(null!=parser)parser.onFinish(br);
		} catch (Exception e) {
			MyLogger.getLogger("doParseSentToMe").e(e.toString());
			returnNull();
		}
	}
	
	/**
	 * Feeds SendFragment's list pages. A null bean reaches onFinish as null, which the fragment
	 * shows as a network error toast.
	 */
	private void doParseSentByMe(String result){
		try {
			SendPacketBean br=JSON.parseObject(result, SendPacketBean.class);
			if(null!=parser)parser.onFinish(br);
		} catch (Exception e) {
			MyLogger.getLogger("doParseSentToMe").e(e.toString());
			returnNull();
		}
	}
	
	private void returnNull(){
		if(null!=parser){
			parser.onFinish(null);
		}
	}
	
	/**
	 * Returns true only when the body parses as an ErrorResult with state_code over 300 and a
	 * parser exists. A parse exception is logged and treated as "no error", so normal parsing
	 * continues.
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
			MyLogger.getLogger("defaultParse").e(e.toString());
		}
		return false;
	}

}
