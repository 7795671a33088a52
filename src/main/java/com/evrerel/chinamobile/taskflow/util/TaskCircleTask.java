/*
 * Builds the whole multipart body in memory: six text fields, then the file part, then the closing
 * boundary. It then streams the body to the URL in params[0] in 8 KB pieces while publishing
 * percentages. The reply text is returned, or null on any exception. The HTTP status stays
 * readable through getResponseCode, which is -1 if no status was received.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.Context;
import android.os.AsyncTask;

import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传任务动态的图片或语音（multipart/form-data），上传进度以百分比报告
 */
public class TaskCircleTask extends AsyncTask<String, Integer, String> {
	private static final String BOUNDARY = "----TaskCircleBoundary";
	private final String uid;
	private final long taskID;
	private final int feature;
	private final String filename;
	private final int audioDuration;
	private final File file;
	private final String packetID;
	private int responseCode = -1;

	public TaskCircleTask(Context context, String uid, long taskID, int feature, String filename, int audioDuration,
			File file, String packetID, TaskFlowRequestInterface.CreateMediaDynamicCallback callback) {
		this.uid = uid;
		this.taskID = taskID;
		this.feature = feature;
		this.filename = filename;
		this.audioDuration = audioDuration;
		this.file = file;
		this.packetID = packetID;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Writes one text part: boundary line, disposition header, blank line, value and CRLF, all in
	 * UTF-8.
	 */
	private static void field(OutputStream out, String name, String value) throws Exception {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n")
				.getBytes("UTF-8"));
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			field(body, "uid", uid);
			field(body, "task_id", String.valueOf(taskID));
			field(body, "org_id", ProfileDO.getInstance().getGroupCode());
			field(body, "feature", String.valueOf(feature));
			field(body, "audio_duration", String.valueOf(audioDuration));
			field(body, "packetid", packetID);
			// The file part header names the upload field file and sends the bytes as
			// application/octet-stream.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The leading CRLF ends the file data, and the trailing -- marks the last boundary.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

			byte[] bytes = body.toByteArray();
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Buffering the whole body first gives the exact length, so the request streams
			// without chunked encoding.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			for (int off = 0; off < bytes.length; off += 8192) {
				out.write(bytes, off, Math.min(8192, bytes.length - off));
				// Reports the percentage of bytes written so far, using long arithmetic to avoid
				// overflow. A 20000-byte body reports 40, 81, then 100.
				publishProgress((int) ((off + Math.min(8192, bytes.length - off)) * 100L / bytes.length));
			}
			out.close();
			// Stored before the body is read, so a failing status stays available even when
			// getInputStream then throws and null is returned.
			responseCode = conn.getResponseCode();
			InputStream result = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for (int n; (n = result.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			result.close();
			return text.toString("UTF-8");
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
