/*
 * Copies a status's text to the system clipboard as an unlabelled plain-text clip, replacing the
 * current clip.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 任务动态的长按操作
 */
public class TaskStatusOperation {

	/** 把文字动态复制到剪贴板 */
	public static void copyMessage(Context context, int contentType, String content) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, content));
	}
}
