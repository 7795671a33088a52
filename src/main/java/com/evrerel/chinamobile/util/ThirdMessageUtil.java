/*
 * Turns third-party message text into the part to show on screen. A leading "sender:" marker is
 * dropped, and any text after the first "|||" separator is cut off. splitToOnlyMsg chooses its
 * handling from where "sender:" appears, and for the prefixed case and the "|||"-only case it
 * defers to convertToOnlyMsg.
 */
package com.evrerel.chinamobile.util;

/**
 * 第三方消息格式转换util
 *         <p/>
 *         3630<discribe>sender:032-sss|||测试连接 http://portal.example/pages/demo.html|||cstp_demo_pushList.html</discribe>
 */
public class ThirdMessageUtil {

	/**
	 * 判断是否是政务信息（以sender:开头）
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isOfficeMsgByPa_uuid(String content) {
		// Null gives false. The match is case-sensitive and must start at index 0, so a leading
		// space makes it fail.
		if (content != null && content.startsWith("sender:")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取真实应该展示的（需求：仅截取|||之前部分，没有|||就不截取）
	 * 
	 */
	public static String convertToOnlyMsg(String content) {
		String realMsg = "";
		// Null or whitespace-only input returns "".
		if (content != null && content.trim().length() > 0) {
			realMsg = content;
			if (realMsg != null && realMsg.startsWith("sender:")) {
				// Example: cutting "sender:032-sss|||text" after the first ':' gives
				// "032-sss|||text", and the split below then keeps "032-sss".
				int indexOfPa_uuid = realMsg.indexOf(":"); 
				realMsg = realMsg.substring(indexOfPa_uuid + 1);
			}
			if (realMsg.contains("|||")) {
				String[] realMsgArray = realMsg.split("\\|\\|\\|");
				if (realMsgArray != null && realMsgArray.length > 0) {
					String onlyMsg = realMsgArray[0];
					// When the text starts with "|||" the first piece is empty, so for example
					// "|||abc" is kept whole.
					if (onlyMsg != null && onlyMsg.length() > 0) {
						realMsg = onlyMsg;
					}
				}
			}
		}

		return realMsg;
	}

	/**
	 * 获取去掉sender:标记后的消息
	 * 
	 * @param content
	 * @return
	 */
	public static StringBuffer splitToOnlyMsg(StringBuffer content) {
		StringBuffer strBuffer;
		// 判断是否只有内容

		if (content == null || content.toString().trim().length() <= 0) {
			strBuffer = new StringBuffer("");
			return strBuffer;
		}

		String tempString = content.toString();
		String convertmsg = "";
		if (tempString.startsWith("sender:")) {
			convertmsg = convertToOnlyMsg(tempString);
		} else {
			if (tempString.contains("sender:")) {
				// When the marker sits inside the text, only the pieces before and after the first
				// marker are joined, and "|||" is not cut here. For example, "hi sender:x|||y"
				// gives "hi x|||y". Anything after a second "sender:" is dropped.
				String[] msgArray = tempString.split("sender:");
				if (msgArray != null) {

					String pre_str = "";
					if (msgArray.length > 0) {
						pre_str = msgArray[0];
						if (pre_str == null) {
							pre_str = "";
						}
					}

					String _msg_str = "";
					if (msgArray.length > 1) {
						_msg_str = msgArray[1];
					}

					convertmsg = pre_str + _msg_str;
				}
			} else {
				if (tempString.contains("|||")) {
					convertmsg = convertToOnlyMsg(tempString);
				} else {
					convertmsg = tempString;
				}
			}
		}

		strBuffer = new StringBuffer(convertmsg);

		return strBuffer;
	}

}
