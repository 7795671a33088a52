package com.evrerel.chinamobile.redpacket.data;

public class NumData {

    private int num;

    /**
     * Unlike CheckNewPackBean, state_code here is a String, so compare it as text rather than as a
     * number.
     */
    private String state_code;

    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the state_code
     */
    public String getState_code() {
        return state_code;
    }

    /**
     * @param state_code the state_code to set
     */
    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

}
