/*
 * Holds an integer state code and a long timestamp from a reply; field order after the accessors
 * has no effect.
 */
package com.evrerel.chinamobile.redpacket.data.response;

public class TimestampResult {

    public int getState_code() {
		return state_code;
	}

	public void setState_code(int state_code) {
		this.state_code = state_code;
	}

	private int state_code;
    private long timestamp;

    public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
