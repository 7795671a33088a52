/*
 * Each countDown cancels the pending Timer and schedules the task on a new Timer after delay ms,
 * so the task runs once only after calls stop for that long; doTask runs on the timer's thread,
 * not the UI thread.
 */
package com.evrerel.chinamobile.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 防抖计时器：每次 countDown 重新计时，停顿满 delay 毫秒后执行一次任务。
 */
public class RCSCountDownTimer {
	private final long delay;
	private final TodoTask task;
	private Timer timer;

	public interface TodoTask {
		/** 返回值未使用 */
		boolean doTask();
	}

	public RCSCountDownTimer(long delay, TodoTask task) {
		this.delay = delay;
		this.task = task;
	}

	/**
	 * Synchronized so that two concurrent calls cannot leave two timers pending.
	 */
	public synchronized void countDown() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.doTask();
			}
		}, delay);
	}
}
