/*
 * Checks whether the camera, microphone and contacts can really be used by opening each one and
 * releasing it at once; any exception counts as unavailable. The camera and microphone checks are
 * static. The contacts check needs the Context held by an instance, and getInstance creates a new
 * instance on every call.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.ContactsContract;

/**
 * 检查相机、录音和通讯录是否可用（权限被拒时打开会失败）。
 */
public class PermissionUtil {
	private final Context mContext;

	private PermissionUtil(Context context) {
		mContext = context;
	}

	public static PermissionUtil getInstance(Context context) {
		return new PermissionUtil(context);
	}

	public static boolean isCameraAvailable() {
		Camera camera = null;
		try {
			// A null camera, or one that fails to open because it is busy or refused, gives false.
			camera = Camera.open();
			return camera != null;
		} catch (Exception e) {
			return false;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	public static boolean isVoicePermission() {
		AudioRecord record = null;
		try {
			// Probes 8 kHz mono 16-bit PCM. getMinBufferSize returns a negative code on error, so
			// Math.max ensures a buffer of at least 1024 bytes.
			int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
			record.startRecording();
			// Covers the case where startRecording returns without throwing but recording never
			// started.
			return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		} catch (Exception e) {
			return false;
		} finally {
			if (record != null) {
				record.release();
			}
		}
	}

	public boolean isPhoneContactAvailable() {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[]{ContactsContract.Contacts._ID}, null, null, null);
			// A non-null cursor counts as available even when there are no contacts.
			return cursor != null;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
