/*
 * Fetches the read and unread recipients of one letter: the first parameter is the packet id put
 * into the letterInfo request, and the raw response string goes to the callback.
 */
package com.evrerel.chinamobile.featherLetter.asynctask;

import com.evrerel.chinamobile.featherLetter.callback.LetterCallback;
import com.evrerel.chinamobile.util.http.HttpGetTask;
import com.evrerel.chinamobile.util.http.URLHandler;

/**
 * 按羽信的 packet id 取已读和未读的人
 */
public class GetLetterInfoTask extends HttpGetTask {
	private LetterCallback cb;

	public GetLetterInfoTask(LetterCallback cb) {
		this.cb = cb;
	}

	@Override
	protected String doInBackground(String... params) {
		return super.doInBackground(URLHandler.getReqeust("letterInfo", "packetId", params[0]));
	}

	@Override
	protected void onPostExecute(String result) {
		cb.onGet(result);
	}
}
