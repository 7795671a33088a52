package com.evrerel.chinamobile.more.upgrade;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;
import com.evrerel.smackx.XMPPLoginConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCheckTask extends HttpGetTask {
	
	private CheckUpdateListener listener;

	public UpdateCheckTask(CheckUpdateListener listener) {
		this.listener = listener;
	}

	
private static final String SETVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	
	private void setUpServerConfig(JSONObject jsonObject){
		SdkLogger.Log("check update finished server get " + jsonObject.toString());
		String pafs = CommonUtil.getJsonStringValue("pafs", "", jsonObject);
		String adc = CommonUtil.getJsonStringValue("adc", "", jsonObject);
		String openfire = CommonUtil.getJsonStringValue("openfire", "", jsonObject);
		String padata = CommonUtil.getJsonStringValue("padata", "", jsonObject);
		String impafs = CommonUtil.getJsonStringValue("impafs", "", jsonObject);
		String voip = CommonUtil.getJsonStringValue("voip", "", jsonObject);
		String task = CommonUtil.getJsonStringValue("task", "", jsonObject);
		String ecircle = CommonUtil.getJsonStringValue("ecircle", "", jsonObject);
		String hms = CommonUtil.getJsonStringValue("hms", "", jsonObject);
		String redpack = CommonUtil.getJsonStringValue("redpack", "", jsonObject);

		String npafs = CommonUtil.getJsonStringValue("npafs", "", jsonObject);
		RCSSharedPreferences.putString("npafs_server", npafs);
		RCSSharedPreferences.putString("ecicle_server", ecircle);
		RCSSharedPreferences.putString("red_packet_url", redpack);
		SdkLogger.Log("server result : is  "+ "pafs " + pafs +" adc "+ adc+" openfire "+ openfire
				+ " padata " + padata+ " impafs "+ impafs + " task "+ task+" voip "+voip+"redpack"+redpack);
		
		UrlUtil.setWorkMomentServer(ecircle);
		RedPacketUrlUtil.setRedPacketUrl(redpack);
		HashMap<String, String> serverConfig = new HashMap<String, String>();
		serverConfig.put("XMPP_HOST", openfire);
		serverConfig.put("OPENFIRE_FILE_HOST", impafs);
		serverConfig.put("TASK_FLOW_HOST", task);
		serverConfig.put("APPCENTER_HOST", adc);
		serverConfig.put("VOIP_HOST", voip);
		serverConfig.put("HMS_HOST", hms);
		serverConfig.put("ECIRCLE_HOST", ecircle);
		serverConfig.put("REDPACK_HOST", redpack);
		
		XMPPLoginConfig.getInstance().setRCSConfigPara(serverConfig);
		XmppConfig.getInstance().setRCSConfigPara(serverConfig);
	}
	
	private void setUpExtra(JSONObject jsonObject){
		String picUrl = CommonUtil.getJsonStringValue("picUrl", "", jsonObject);
		String pageUrl = CommonUtil.getJsonStringValue("pageUrl", "", jsonObject);
		String wecenterUrl = CommonUtil.getJsonStringValue("wecenterUrl", "", jsonObject);
		
		String overtimeUrl = CommonUtil.getJsonStringValue("overtimeUrl", "", jsonObject);
        String wecenterAppUrl=CommonUtil.getJsonStringValue("wecenterAppUrl", "", jsonObject);
        String wecenterNewsUrl=CommonUtil.getJsonStringValue("wecenterNewsUrl", "", jsonObject);
		String loginNews=CommonUtil.getJsonStringValue("login_for_news", "", jsonObject);
		String smsInviteMessage = CommonUtil.getJsonStringValue("sms_invite_message", "", jsonObject);
		int is_sign = CommonUtil.getJsonIntValue("is_sign", 0, jsonObject);
		String npafsKey = CommonUtil.getJsonStringValue("npafs_key", "", jsonObject);
		
		//启动页图片URL
		String screenImg = CommonUtil.getJsonStringValue("screen_img", "", jsonObject);
		//启动页广告页跳转地址
		String jumpUrl = CommonUtil.getJsonStringValue("link_url", "", jsonObject);
		
		//获取论坛URL
		String numGetUrl = CommonUtil.getJsonStringValue("forum_dot_url", "", jsonObject);
		
		RCSSharedPreferences.putString("npafs_key", npafsKey);
		RCSSharedPreferences.putString("page_url", pageUrl);
		RCSSharedPreferences.putString("pic_url", picUrl);
		RCSSharedPreferences.putString("wecenter_Url", wecenterUrl);
				
		RCSSharedPreferences.putString("overtime_Url", overtimeUrl);
		RCSSharedPreferences.putString("wecenterApp_Url", wecenterAppUrl);
		RCSSharedPreferences.putString("wecenterNewsUrl", wecenterNewsUrl);
		RCSSharedPreferences.putInt("is_sign", is_sign);
		RCSSharedPreferences.putString("login_news",loginNews);
		RCSSharedPreferences.putString("sms_invite_message", smsInviteMessage);
		
		String npafsAddress = RCSSharedPreferences.getString("npafs_server", "")+ "v1/uptoken?" + npafsKey ;
		String newNpafsAddress = RCSSharedPreferences.getString("npafs_server", "")+ "v1/nocallback_token?" + npafsKey ;
		RCSSharedPreferences.putString("npafs_address", npafsAddress);
		RCSSharedPreferences.putString("new_npafs_address", newNpafsAddress);

		//启动页
		RCSSharedPreferences.putString("screen_img", screenImg);

		RCSSharedPreferences.putString("forum_dot_url", numGetUrl);
		//获取启动页跳转url
		RCSSharedPreferences.putString("screen_jump_url", jumpUrl);
		
		
	}
	
	public static interface CheckUpdateListener{
		public void onSuc(UpdateInfo info);
		public void onFailed(int code,String msg);
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		UpdateInfo mUpdateInfo = new UpdateInfo();
		if (result != null) {
			SdkLogger.Log("check update finished status is " + mResponseCode + " /result is " + result);
		}
		if (mResponseCode == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				SdkLogger.Log("check update finished " + jsonObject.toString());
				int status = CommonUtil.getJsonIntValue("status", 0 , jsonObject);
				String msg = CommonUtil.getJsonStringValue("msg", "", jsonObject);
				mUpdateInfo.setMessage(msg);
				if (status == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject servers = jsonObject.getJSONObject("servers");
					JSONObject extra = jsonObject.getJSONObject("extra");
					if(jsonObject.has("wecenterNews")){
						JSONArray jsonArray = jsonObject.getJSONArray("wecenterNews");
						RCSSharedPreferences.putString("zixun_url",jsonArray.toString());
					}
					if(jsonObject.has("application")){							
						JSONArray jsonArrayapp= jsonObject.getJSONArray("application");
						RCSSharedPreferences.putString("dis_url",jsonArrayapp.toString());
					}
					if(jsonObject.has("messageBanner")){
						JSONArray banner= jsonObject.getJSONArray("messageBanner");
						MyLogger.getLogger().e("banner="+banner.toString());
						RCSSharedPreferences.putString("new_message_banner",banner.toString());
					}
					if(jsonObject.has("app_cmcc_url")){
						String url = CommonUtil.getJsonStringValue("app_cmcc_url", "", jsonObject);
						RCSSharedPreferences.putString("app_cmcc_url",url);

					}

					setUpServerConfig(servers);
					setUpExtra(extra);

					mUpdateInfo.setBuild(CommonUtil.getJsonIntValue("build",-1, data));
					mUpdateInfo.setServerTime(CommonUtil.parseTime(CommonUtil.getJsonStringValue("time",
							CommonUtil.getCurrentTime(SETVER_TIME_FORMAT), data), SETVER_TIME_FORMAT));
					mUpdateInfo.setVersion(CommonUtil.getJsonStringValue("version", "1.0.0", data));
					mUpdateInfo.setDescription(CommonUtil.getJsonStringValue("desc", "", data));
					mUpdateInfo.setForce(CommonUtil.getJsonBooleanValue("force", false, data));
					mUpdateInfo.setFileUrl(CommonUtil.getJsonStringValue("fileurl", "", data));
					mUpdateInfo.setSize(CommonUtil.getJsonIntValue("size", 0, data));
					if(listener!=null){
						listener.onSuc(mUpdateInfo);
					}

					return ;
				}

			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
				mResponseCode = 6;
			}

		} 
		if(listener!=null){
			listener.onFailed(mResponseCode, "检测应用更新失败");
		}
	}
	public class UpdateInfo {
		

		private static final long serialVersionUID = 1L;
		private int size;

		public UpdateInfo() {

		}

		public long getServerTime() {
			return serverTime;
		}

		public void setServerTime(long serverTime) {
			this.serverTime = serverTime;
		}

		public static final int BUILD_NO_NEW_VERSION = -1;
		private int build = BUILD_NO_NEW_VERSION;
		private long serverTime = 0;
		private boolean force = false;
		private String version = "1.0.0";
		private String description = "";
		private String fileUrl = "";
		private String message = "";

		public int getBuild() {
			return build;
		}

		public void setBuild(int build) {
			this.build = build;
		}

		public boolean isForce() {
			return force;
		}

		public void setForce(boolean force) {
			this.force = force;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return "UpdateInfo [build=" + build + ", serverTime="
					+ serverTime + ", force=" + force + ", version=" + version
					+ ", description=" + description + ", fileUrl=" + fileUrl
					+ ", message=" + message + ", size=" + size + "]";
		}

	}

	
}
