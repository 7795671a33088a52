/*
 * Carries an error reply as an integer state code plus a message string, set and read only through
 * plain getters and setters.
 */
package com.evrerel.chinamobile.redpacket.data.response;

public class ErrorResult {
    private int state_code;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getState_code() {
        return state_code;
    }

    public void setState_code(int state_code) {
        this.state_code = state_code;
    }

}
