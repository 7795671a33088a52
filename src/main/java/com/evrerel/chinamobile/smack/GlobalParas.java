/*
 * Shared string constants: one XML namespace URI and two name strings.
 */
package com.evrerel.chinamobile.smack;

public class GlobalParas {
	public static final String PUBLIC_ACCOUNT_XMLNS = "http://jabber.org/protocol/pubacct";
	
	public static final String PUBLIC_ACCOUNT_SERVICE = "Public_Account_Service";
	
	public static final String CMCC_ENTIRY_CONFIGURATION = "CMCC Entity Configuration";
}
