package com.evrerel.chinamobile.message;

/**
 * Constants of message.
 */
public class MessageConstants {
	/**
	 * the domain for the broadcast message
	 */
	public static final String broadcastCenter="sip:msg.psi.ims-provider.example";
	/**
	 * Compile-time constant. Code branching on it always takes the non-CPM path.
	 */
	public static final boolean useCPM=false;

	public  static final int maxVuser = 65535;
}
