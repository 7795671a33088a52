/*
 * Receives task outcomes; RedPacketTask reports empty bodies through onFailed(null) and other
 * failures through onFinish(null).
 */
package com.evrerel.chinamobile.redpacket.util;

public interface RedPacketParser {
    public void onFinish(Object obj);
    public void onFailed(Object obj);
}
