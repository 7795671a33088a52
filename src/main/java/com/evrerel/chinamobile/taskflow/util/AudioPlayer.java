/*
 * Plays queued clips one at a time. Each clip gets a new MediaPlayer, and when it completes that
 * player is released and the next clip starts, so the queue drains itself. current is the clip now
 * playing, or null when idle.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.media.MediaPlayer;
import android.net.Uri;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.LinkedList;

/**
 * 依次播放语音动态的播放队列。每段开始、结束时通知它的 PlayListener。
 */
public class AudioPlayer {

	public interface PlayListener {
		void onStart();

		void onStop();
	}

	public class PlayTask {
		final Uri uri;
		final PlayListener listener;

		PlayTask(Uri uri, PlayListener listener) {
			this.uri = uri;
			this.listener = listener;
		}
	}

	private final LinkedList<PlayTask> tasks = new LinkedList<PlayTask>();
	private MediaPlayer player;
	private PlayTask current;

	public PlayTask createPlayTask(Uri uri, PlayListener listener) {
		return new PlayTask(uri, listener);
	}

	/** 队列中（含正在播放的）是否有同一地址的一段 */
	public boolean hasTask(PlayTask task) {
		if (current != null && current.uri.equals(task.uri)) {
			return true;
		}
		for (PlayTask t : tasks) {
			if (t.uri.equals(task.uri)) {
				return true;
			}
		}
		return false;
	}

	public void addTask(PlayTask task) {
		tasks.add(task);
	}

	public void start() {
		// Only starts when idle. While a clip plays, queued tasks are picked up by the completion
		// chain, so two players never overlap.
		if (current == null) {
			playNext();
		}
	}

	private void playNext() {
		current = tasks.poll();
		if (current == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(RCSApp.getInstance(), current.uri);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopCurrent();
					playNext();
				}
			});
			// prepare is synchronous, so the clip is ready before start; onStart fires only after
			// playback has begun.
			player.prepare();
			player.start();
			current.listener.onStart();
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			// A clip that fails is released and reported with onStop, then the next one is tried,
			// so one bad file does not stall the queue.
			stopCurrent();
			playNext();
		}
	}

	private void stopCurrent() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (current != null) {
			current.listener.onStop();
			current = null;
		}
	}

	/** 停止播放并清空队列 */
	public void removeAllTask() {
		tasks.clear();
		stopCurrent();
	}
}
