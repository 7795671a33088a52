/*
 * Hook that RedPacketManager calls whenever a detail or grab request settles.
 */
package com.evrerel.chinamobile.redpacket.util;

public interface RedPacketCallback {
	public void callback();
}
