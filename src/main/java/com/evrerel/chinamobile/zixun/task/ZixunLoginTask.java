/*
 * Sends a GET through HttpGetTask and, once it finishes, copies the response's Set-Cookie headers
 * into the WebView CookieManager under the requested URL. doInBackground records that URL before
 * it delegates, so onPostExecute can use it; when there is no response, the failure is only
 * logged.
 */
package com.evrerel.chinamobile.zixun.task;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.Header;

/**
 * 
 * 咨询登陆
 * 
 */
public class ZixunLoginTask extends HttpGetTask {
	private Context mContext;
	private String url;

	public ZixunLoginTask(Context context) {
		this.mContext = context;
	}

	/**
	 * 初始化cookie
	 */
	@Override
	protected String doInBackground(String... params) {
		url = params[0];
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mHttpResponse == null) {
			MyLogger.getLogger("ZixunLoginTask").d("咨询登陆失败");
		} else {
			Header[] headers = mHttpResponse.getHeaders("Set-Cookie");
			// Cookies are stored only when more than two Set-Cookie headers arrive; with two or
			// fewer, nothing is written.
			if (headers.length > 2) {
				CookieSyncManager.createInstance(mContext);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				for (Header header : headers) {
					cookieManager.setCookie(url, header.getValue());
				}
				// Flushes the cookies just set, through the sync manager created above.
				CookieSyncManager.getInstance().sync();
			}
		}
	}
}
