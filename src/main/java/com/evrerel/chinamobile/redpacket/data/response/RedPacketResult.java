/*
 * Plain data holder for a red packet reply. It carries the note, password, pay and receiver
 * details, packet type, signature, state code, timestamp, total amount and count, uid and wishing
 * text. Unlike GrabResult and PacketDetailResult it does not implement Parcelable, so it cannot go
 * into a Bundle through putParcelable. Its fields are read and written only through getters and
 * setters.
 */
package com.evrerel.chinamobile.redpacket.data.response;

public class RedPacketResult {

	private String content;// "备注"
	private String password;// "口令"
	private String pay_id;
	private String receiver;// 接收对象名称
	private String receiver_type;// "one / group", 接收对象类型
	/**
	 * Held as a String here, while GrabResult keeps rp_id as a long, so a value passed between the
	 * two needs converting.
	 */
	private String rp_id;// "红包id"
	private String rp_type;// "normal / lucky", 红包类型
	private String sign; // "签名"
	private int state_code; // "状态码"
	/**
	 * A String here, whereas TimestampResult stores its timestamp as a long.
	 */
	private String timestamp; // "时间戳"
	/**
	 * An int, with no fractional part; ReceiveFragment divides its own total amount by 100.0
	 * before display.
	 */
	private int total_amount;// 红包金额
	private int total_num;// 红包数目
	private String uid;
	private String wishing;// 祝福语

	/**
	 * Leaves every String null and both ints at zero until setters run.
	 */
	public RedPacketResult() {

	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState_code() {
		return state_code;
	}

	public void setState_code(int state_code) {
		this.state_code = state_code;
	}

	public String getRp_id() {
		return rp_id;
	}

	public void setRp_id(String rp_id) {
		this.rp_id = rp_id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_type() {
		return receiver_type;
	}

	public void setReceiver_type(String receiver_type) {
		this.receiver_type = receiver_type;
	}

	public String getRp_type() {
		return rp_type;
	}

	public void setRp_type(String rp_type) {
		this.rp_type = rp_type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(int total_amount) {
		this.total_amount = total_amount;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getWishing() {
		return wishing;
	}

	public void setWishing(String wishing) {
		this.wishing = wishing;
	}

}
