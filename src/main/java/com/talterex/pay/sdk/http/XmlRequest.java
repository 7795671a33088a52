/*
 * Request typed to XmlPullParser whose constructor only forwards the method code and URL.
 */
package com.talterex.pay.sdk.http;

import org.xmlpull.v1.XmlPullParser;

/**
 * description：
 * 目前只是预留接口
 */

public class XmlRequest extends Request<XmlPullParser> {

	public XmlRequest(int method, String url) {
		super(method, url);
	}

	@Override
	Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
		return null;
	}

}
