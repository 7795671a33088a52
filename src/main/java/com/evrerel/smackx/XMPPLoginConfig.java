/*
 * Holds server hosts and the service URLs built from them in one shared instance, created on the
 * first getInstance call. Values come either from SharedPreferences through loadConfig, which uses
 * a defaults map for missing keys, or directly from a map through setRCSConfigPara.
 * setRCSConfigPara splits host and port and joins URLs as plain strings. Several setters build a
 * full address from a host, so each host and its address are set together. saveConfig writes back
 * only the EAS host.
 */
package com.evrerel.smackx;

import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * XMPP配置信息
 * 
 */
public class XMPPLoginConfig {

	/** 登录xmpp host地址 */
	public static final String XMPP_HOST = "XMPP_HOST";
	/** Eas host地址 */
	public static final String EAS_HOST = "EAS_HOST";
	/** 集群-app-center服务器地址 **/
	public static final String APPCENTER_HOST = "APPCENTER_HOST";
	/** 集群-openfire文件服务器地址 **/
	public static final String OPENFIRE_FILE_HOST = "OPENFIRE_FILE_HOST";
	/** 流程系统 */
	public static final String TASK_FLOW_HOST = "TASK_FLOW_HOST";
	/** VOIP地址 **/
	public static final String VOIP_HOST = "VOIP_HOST";
	
	/**
	 * Like ECIRCLE_HOST and HMS_HOST below, this key is read only by setRCSConfigPara, not by
	 * loadConfig.
	 */
	public static final String REDPACK_HOST = "REDPACK_HOST";

	private String xmppHost = "";
	private String easHost = "";
	private String appCenterHost = "";
	private String openfireFileHost = "";
	private String taskFlowHost = "";
	/**
	 * Kept as text; getXmppPort turns it into a number.
	 */
	private String xmppPort = "";
	private String redPack = "";
	public static final String ECIRCLE_HOST = "ECIRCLE_HOST";
	public static final String HMS_HOST = "HMS_HOST";
	/** VOIP地址 **/
	private String voIPAddress;
	private String xmppAddress;
	private String easAddress;
	private String openfireFileAddress;
	private String appCenterAddress;
	/** HMS地址 */
	private String hmsAddress = "203.0.113.10";
	
	private String xmppServiceName = "";
	private String xmppConferenceServiceName = "";
	private String ecicleAddress = "";
	private String hmsFullAddress = "";

	@Override
	public String toString() {
		// Leaves out hmsAddress, redPack, ecicleAddress and hmsFullAddress.
		return "XMPPLoginConfig [xmppHost=" + xmppHost + ", easHost=" + easHost + ", appCenterHost=" + appCenterHost
				+ ", openfireFileHost=" + openfireFileHost + ", taskFlowHost=" + taskFlowHost + ", xmppPort=" + xmppPort
				+ ", voIPAddress=" + voIPAddress + ", xmppAddress=" + xmppAddress + ", easAddress=" + easAddress
				+ ", openfireFileAddress=" + openfireFileAddress + ", appCenterAddress=" + appCenterAddress
				+ ", xmppServiceName=" + xmppServiceName + ", xmppConferenceServiceName=" + xmppConferenceServiceName
				+ "]";
	}

	/**
	 * Set on the first getInstance call and returned by every later one.
	 */
	private static XMPPLoginConfig loginConfig ;

	private XMPPLoginConfig(){
	};
	/**
	 * 取得XMPP配置参数
	 */
	public static XMPPLoginConfig getInstance() {
		if (loginConfig == null) {
			loginConfig = new XMPPLoginConfig();
		}
		return loginConfig;
	}
	/**
	 * Falls back to 5222 when xmppPort doesn't parse as an integer; for example, "5223" yields
	 * 5223, and "" yields 5222.
	 */
	public int getXmppPort(){
		int p = 5222;
		try {
			p = Integer.parseInt(xmppPort);
		}catch(Exception e){			
		}
		return p;
	}
	
	/**
	 * 获取HMS地址
	 */
	public String getHmsAddress() {
		return hmsAddress;
	}
	public void setHmsAddress(String hmsAddress) {
		this.hmsAddress = hmsAddress;
	}

	/**
	 * Stores the same value as both host and address; no URL is built for XMPP.
	 */
	public void setXmppHost(String xmpp) {
		this.xmppHost = xmpp;
		this.xmppAddress = xmpp;
	}

	public String getXmppHost() {
		return xmppHost;
	}

	public void setEasHost(String eas) {
		this.easHost = eas;
		this.easAddress = "http://" + eas + "/eas/";
	}
	
	public void setEasHost(String eas, String host) {
		this.easHost = eas;
		// Same as the one-argument form, except the path is /eas_cmcc/.
		this.easAddress = "http://" + eas + "/eas_cmcc/";
	}
	
	public void setEas(String easHost , String easAddress) {
		this.easHost = easHost;
		this.easAddress = easAddress;
	}

	public String getEasHost() {
		return easHost;
	}

	/**
	 * 获取任务流转服务器地址
	 */
	public String getTaskFlowHost() {
		return taskFlowHost;
	}

	public void setTaskFlowHost(String taskFlowHost) {
		this.taskFlowHost = taskFlowHost;
	}

	public void setAppCenterHost(String appCenter) {
		this.appCenterHost = appCenter;
		this.appCenterAddress = "http://" + appCenter + "/adc/check";
	}

	public String getAppCenterHost() {
		return appCenterHost;
	}

	public void setOpenfireFileHost(String openfireFile) {
		this.openfireFileHost = openfireFile;
		this.openfireFileAddress = "http://" + openfireFile + "/pafs/rest/uploadservices/uploadbynewimagetype?newimagetype=8";
	}

	public String getOpenfireFileHost() {
		return openfireFileHost;
	}

	public String getEasAddress() {
		return easAddress;
	}

	public String getXmppAddress() {
		return xmppAddress;
	}

	public String getOpenfireFileAddress() {
		return openfireFileAddress;
	}

	public String getAppCenterAddress() {
		return appCenterAddress;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getXmppConferenceServiceName() {
		return xmppConferenceServiceName;
	}

	public void setXmppConferenceServiceName(String xmppConferenceServiceName) {
		this.xmppConferenceServiceName = xmppConferenceServiceName;
	}

	public void saveConfig(SharedPreferences sp) {
		// commit writes synchronously; only easHost is persisted.
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(EAS_HOST, this.easHost);
		edit.commit();
	}
	/**
	 * For each key, the map entry is used when preferences lack it. The EAS value goes through the
	 * one-argument setEasHost, so easAddress ends in /eas/. A null map throws
	 * NullPointerException.
	 */
	public void loadConfig(SharedPreferences sp, HashMap<String, String> defaultValue) {
		this.setXmppHost(sp.getString(XMPP_HOST, defaultValue.get(XMPP_HOST)));
		this.setEasHost(sp.getString(EAS_HOST, defaultValue.get(EAS_HOST)));
		this.setTaskFlowHost(sp.getString(TASK_FLOW_HOST, defaultValue.get(TASK_FLOW_HOST)));
		this.setAppCenterHost(sp.getString(APPCENTER_HOST, defaultValue.get(APPCENTER_HOST)));
		this.setOpenfireFileHost(sp.getString(OPENFIRE_FILE_HOST, defaultValue.get(OPENFIRE_FILE_HOST)));
		this.setVoIPAddress(sp.getString(VOIP_HOST, defaultValue.get(VOIP_HOST)));
	}
	public void setRCSConfigPara(HashMap<String, String> defaultValue){
		String xmpp = defaultValue.get(XMPP_HOST);
		// XMPP_HOST must be host:port. For example, "xmpp.example.com:5222" gives host
		// "xmpp.example.com" and port "5222". Without a colon, ss[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] ss = xmpp.split("\\:");
		xmppPort = ss[1].substring(0, ss[1].length());
		this.setXmppHost(ss[0]);
		this.setTaskFlowHost(defaultValue.get(TASK_FLOW_HOST));
		String appCenter = defaultValue.get(APPCENTER_HOST);
		this.appCenterHost = appCenter;
		this.appCenterAddress = appCenter + "check";
		this.setVoIPAddress(defaultValue.get(VOIP_HOST));
		String openfireFile = defaultValue.get(OPENFIRE_FILE_HOST);
		this.openfireFileHost = openfireFile;
		// Same concatenation rule: the value needs its own scheme, path and trailing slash.
		this.openfireFileAddress = openfireFile + "rest/uploadservices/uploadbynewimagetype?newimagetype=8";
		this.setEcicleAddress(defaultValue.get(ECIRCLE_HOST));
		this.setHmsFullAddress(defaultValue.get(HMS_HOST));
		this.setRedPack(defaultValue.get(REDPACK_HOST));
	}

	public String getVoIPAddress() {
		return voIPAddress;
	}

	public void setVoIPAddress(String voIPAddress) {
		this.voIPAddress = voIPAddress;
	}

	public String getEcicleAddress() {
		return ecicleAddress;
	}

	public void setEcicleAddress(String ecicleAddress) {
		this.ecicleAddress = ecicleAddress;
	}

	public String getHmsFullAddress() {
		return hmsFullAddress;
	}
	
	public void setHmsFullAddress(String hmsFullAddress) {
		this.hmsFullAddress = hmsFullAddress;
	}
	
	public String getRedPack(){
		// Both getRedPack and setRedPack also print the value to standard output.
		System.out.println("getRedPack"+redPack);
		return redPack;
	}
	
	public void setRedPack(String str){
		redPack = str;
		System.out.println("setRedPack:"+redPack);
	}
}
