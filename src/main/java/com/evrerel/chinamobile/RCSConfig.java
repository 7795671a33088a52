package com.evrerel.chinamobile;

/**
 * 服务器地址的缺省值（可在登录界面菜单中修改）和版本配置。
 */
public class RCSConfig {
	/** 缺省的 EAS 服务器和 XMPP 服务器 */
	public static final String EAS_HOST = "localhost:8080";
	public static final String XMPP_HOST = "localhost";
	/** 目标版本，取得个人信息后设置 */
	public static String targetTversion = "main";
}
