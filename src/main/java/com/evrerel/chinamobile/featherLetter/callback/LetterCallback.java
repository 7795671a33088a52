/*
 * Single-method callback through which an asynchronous fetch hands its result back as one string.
 */
package com.evrerel.chinamobile.featherLetter.callback;

/**
 * 羽信已读/未读名单取回后的回调
 */
public interface LetterCallback {
	void onGet(String result);
}
