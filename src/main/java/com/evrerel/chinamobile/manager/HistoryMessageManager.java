/*
 * Fetches one page of chat or group-chat history from the HMS server by HTTP POST and reports the
 * result through HistoryMessageCallback. The public getters add the local account and a fixed
 * direction, then getHistoryMessage builds the JSON body and endpoint from the host cached by
 * getInstance and starts a RequestHistoryMsg task. When the task finishes, onPostExecute turns the
 * returned JSON array of XML strings into Message objects and picks Error, RequestedAll or
 * Success. getInstance must run before a request so the host is set.
 */
package com.evrerel.chinamobile.manager;

import android.text.TextUtils;

import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import com.evrerel.chinamobile.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从Hms获取历史消息，等不同情况下 同意使用此类来处理
 * 调用时通过传入HistoryMessageCallback来实现回调
 * 
 *
 */
public class HistoryMessageManager{
	/**
	 * Endpoint paths are concatenated directly onto this value, so it must already carry whatever
	 * separator the path needs.
	 */
	private static String fullHmshost ;
	public static final int ERROR_RESPONSE = 0;//请求出错
	public static final int ERROR_DATA_RESOLVE = 1;//结果解析出错
	
	private static MyLogger sLogger = MyLogger.getLogger("HistoryMessageManager");
	
	private HistoryMessageManager(){}
	
	private static HistoryMessageManager hisMsgManger;
	
	public static HistoryMessageManager getInstance(){
		synchronized(HistoryMessageManager.class){
			if (null == hisMsgManger){
				hisMsgManger = new HistoryMessageManager();
			}
			// Re-read on every call, so an address change in XmppConfig applies to the next
			// request.
			fullHmshost = XmppConfig.getInstance().getHmsFullAddress();
		}
		return hisMsgManger;
	}

	private class RequestHistoryMsg extends HttpPostTask{
		private HistoryMessageCallback callback;
		/**
		 * Replaced by getHistoryMessage with the requested count; a page shorter than this is
		 * taken as the last one.
		 */
		private int limit = 10;

		public RequestHistoryMsg(HistoryMessageCallback historyCallback){
			this.callback = historyCallback;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result is reported as ERROR_DATA_RESOLVE with code -1.
			if (result != null){
				super.onPostExecute(result);
				sLogger.e("getResponseCode:"+getResponseCode());
				sLogger.d("返回结果:"+result);
				// Any status other than 200 reports ERROR_RESPONSE together with the HTTP status
				// code.
				if (getResponseCode() != HttpStatus.SC_OK){
					callback.Error(ERROR_RESPONSE,getResponseCode());
				}else{
					// Only the exact text "[]" takes this branch; an empty array written
					// differently is parsed, has length 0, is below limit, and so also ends with
					// RequestedAll and no Success.
					if (getResponseCode() == HttpStatus.SC_OK && result.equals("[]")){
						callback.RequestedAll();
					}else{
						try {
							JSONArray json = new JSONArray(result);
							// Fewer entries than the requested count is treated as the last page.
							// With count 20 and 15 returned, RequestedAll fires before Success.
							// With count 5 and 5 returned, it does not fire.
							if(json.length() < limit)
								callback.RequestedAll();
							List<Message> msgList = new ArrayList<Message>();
							Message msg ;
							// Walks the array from its last element to its first, so the list is
							// in reverse server order; entries equal to one already collected are
							// dropped.
							for (int i = json.length()-1; i >=0; i--){
								msg = resolveMessage(json.get(i).toString());
								if (msg != null){
									// The app key added to addresses in the request is stripped
									// from the sender before the duplicate check.
									msg.setFrom(StringUtils.removeAppKey(msg.getFrom()));
									if (!msgList.contains(msg)){
										msgList.add(msg);
									}
								}
							}
							// Success fires only for a non-empty list, so a page whose entries are
							// all null yields only RequestedAll if it was short, or no callback at
							// all.
							if(callback != null && msgList.size() > 0) {
								callback.Success(msgList);
							}
						}catch(Exception e){
							// Any exception in the try block, including one thrown by
							// resolveMessage for a single bad entry or by the callback's own
							// Success, reports ERROR_DATA_RESOLVE for the whole page.
							callback.Error(ERROR_DATA_RESOLVE, -1);
						}
					}
				}
			}else{
				callback.Error(ERROR_DATA_RESOLVE, -1);
			}
		}

		/**
		 * 解析message消息
		 * @param xml xml字符串
		 * @return message对象
		 * @throws Exception
		 */
		private Message resolveMessage(String xml)throws Exception{
			// Unlike the version in FailMessageManager, this one throws parse errors to the caller
			// instead of returning null.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if(parser.getName().equals("message")){
							return PacketParserUtils.parseMessage(parser);
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
			return null;
		}
	}
	/**
	 * 用于获取历史消息的回调接口。
	 * 成功从hms获取到历史消息就会回调Success方法；
	 * 所有历史消息被请求完毕，就会回调RequestedAll方法；
	 * 失败时回调Error方法；
	 */
	public static interface HistoryMessageCallback{
		/**
		 * 获取历史消息成功，但是可能并没有全部获取完。list不为null 且size > 0
		 * @param historyMsgs 获取得到的历史消息列表
		 */
		public void Success(List<Message> historyMsgs);
		/**
		 * 历史消息已经获取完毕，没有更多的历史消息能够继续获取了。
		 */
		public void RequestedAll();
		/**
		 * 历史消息获取失败
		 * @param errorType 错误类型，请参阅HistoryMessageManager.ERROR_RESPONSE和HistoryMessageManager.ERROR_DATA_RESOLVE
		 * @param errorCode http请求结果是错误类型是返回的错误码
		 */
		public void Error(int errorType, int errorCode);
	}
	/**
	 * 通过hms获取历史消息
	 * @param to 聊天对象地址
	 * @param from 客户端本人id地址
	 * @param begin 起始位置
	 * @param end 终点
	 * @param limit 获取limit条
	 * @param direction 获取方向
	 * @param type 0为单聊，1为群聊
	 */

	private void getHistoryMessage(String to, String from, String begin, String end, String limit, String direction, int type, HistoryMessageCallback historyCallback){
		// type 0 posts to selectchat with a "to" field and type 1 posts to selectgroup with a
		// "group" field; any other type leaves url null, so no request is sent and the callback is
		// never called.
		RequestHistoryMsg requestHistoryMsg = new RequestHistoryMsg(historyCallback);
		// The limit string always comes from an int in the public getters, so parseInt succeeds.
		requestHistoryMsg.limit = Integer.parseInt(limit);
		String url = null;
		JSONObject jsonObject = new JSONObject();
		try{
			if (type == 0){
				url = fullHmshost + "manage/selectchat";
				// Addresses are sent with the app key attached; onPostExecute removes it again
				// from the senders it returns.
				jsonObject.put("to", StringUtils.getStringWithAppKey(to));
			}else if (type ==1){
				url = fullHmshost + "manage/selectgroup";
				jsonObject.put("group", StringUtils.getStringWithAppKey(to));
			}
			jsonObject.put("from",StringUtils.getStringWithAppKey(from));
			jsonObject.put("begin",begin);
			jsonObject.put("end",end);
			jsonObject.put("limit",limit);
			jsonObject.put("direction",direction);
			requestHistoryMsg.addJsonEntity(jsonObject.toString());
			requestHistoryMsg.addHeadValuePair("Content-Type","application/json");
			sLogger.e(url);
			sLogger.e(jsonObject.toString());
			if (TextUtils.isEmpty(url)){}else{requestHistoryMsg.execute(url);}
		}catch (JSONException e){
			// A JSON error is only logged; the callback is not called.
			MyLogger.getLogger("all").e("",e);
		}
	}

	/**
	 * 从Hms获取与联系人的历史消息
	 * @param to 联系人id地址
	 * @param beginGuid 起始消息id号
	 * @param count 请求的消息数量
	 */
	public void getChatMessages(String to, String beginGuid, int count, HistoryMessageCallback historyCallback){
		// Sends an empty end, direction "1" and the count as text, for example count 20 becomes
		// limit "20".
		getHistoryMessage(to,ProfileDO.getInstance().getImacct(),beginGuid,"",""+count,"1",0, historyCallback);
	}

	public void getGroupChatMessages(String to, String beginGuid, int count, HistoryMessageCallback historyCallback){
		getHistoryMessage(to,ProfileDO.getInstance().getImacct(),beginGuid,"",""+count,"1",1, historyCallback);
	}
}
