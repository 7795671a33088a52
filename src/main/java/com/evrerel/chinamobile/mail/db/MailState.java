/*
 * Wraps an int of bit flags: new 1, reply 2, forward 4, important 8 and task 16. Each setter sets
 * or clears one bit and keeps the others. Callers read the combined value with getMailState and
 * store it on the mail.
 */
package com.evrerel.chinamobile.mail.db;

/**
 * 邮件状态，各标记按位存放在一个整数中
 */
public class MailState {
	private static final int NEW = 1;
	private static final int REPLY = 2;
	private static final int FORWARD = 4;
	private static final int IMPORTANT = 8;
	private static final int TASK = 16;

	private int mailState;

	public MailState(int mailState) {
		this.mailState = mailState;
	}

	public int getMailState() {
		return mailState;
	}

	private boolean is(int flag) {
		return (mailState & flag) != 0;
	}

	private void set(int flag, boolean on) {
		// Example: state 3 (new and reply) with set(NEW, false) gives 3 & ~1 = 2.
		mailState = on ? (mailState | flag) : (mailState & ~flag);
	}

	public boolean isNewFlag() {
		return is(NEW);
	}

	public void setNewFlag(boolean on) {
		set(NEW, on);
	}

	public boolean isReplyFlag() {
		return is(REPLY);
	}

	public void setReplyFlag(boolean on) {
		set(REPLY, on);
	}

	public boolean isForwardFlag() {
		return is(FORWARD);
	}

	public void setForwardFlag(boolean on) {
		set(FORWARD, on);
	}

	public boolean isImportantFlag() {
		return is(IMPORTANT);
	}

	public boolean isTaskFlag() {
		return is(TASK);
	}

	public void setTaskFlag(boolean on) {
		set(TASK, on);
	}
}
