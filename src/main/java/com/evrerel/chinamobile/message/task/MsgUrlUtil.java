/*
 * Builds plugin request URLs by appending an action name to the EAS address from XMPPLoginConfig
 * plus "openfire/plugins?action=".
 */
package com.evrerel.chinamobile.message.task;

import com.evrerel.smackx.XMPPLoginConfig;

public class MsgUrlUtil {
	
	/**
	 * The prefix is computed once, when the class is first initialised, so a later change to the
	 * EAS address in XMPPLoginConfig is not reflected here.
	 */
	private static final String MESSAGE_SERVER = XMPPLoginConfig.getInstance().getEasAddress()+"openfire/plugins?action=";
	
	/**
	 * For example, getMessageServer("x") returns the stored prefix followed by "x".
	 */
	public static String getMessageServer(String str){
		StringBuilder sb = new StringBuilder(MESSAGE_SERVER);
		sb.append(str);
		return sb.toString();
	}

}
