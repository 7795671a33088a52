/*
 * Shows a red packet screen built from a GrabResult passed in the launching intent, and runs the
 * network calls that open the packet or fetch its details. onCreate inflates the views and starts
 * the star animations; initData then reads the extras, and getState maps receiver type, state code
 * and packet type to one PacketStates value that setLayout draws. Tapping the coin runs
 * getTimestamp, whose success computes an MD5 sign and chains into openPacket; tapping the link
 * tip runs requestRedpacketData. Each request uses a token-based task when the stored https_token
 * is non-empty and an OAuth-token task otherwise, retrying at most twice on error code 401. The
 * waiting dialog and the isOpening flag are shared by all these callbacks.
 */
package com.evrerel.chinamobile.redpacket.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.WorkMomentUtil;
import com.evrerel.chinamobile.redpacket.data.PacketStates;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.GrabResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.data.response.TimestampResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestPostTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketManager;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.HashMap;

public class RedPacketActivity extends Activity implements View.OnClickListener {
	ImageView btnCoin;
	ImageView btnClose;
	ImageView imgPacket;
	ImageView imgStar1;
	ImageView imgStar2;
	ImageView imgStar3;
	TextView linkTip;
	TextView rpTypeTip;
	TextView tvName;
	TextView tvBlessing;
	/**
	 * Each parser is kept in a field so that the retry task built inside its own onFailed can pass
	 * the same callback object again.
	 */
	RedPacketParser parser;
	RedPacketParser detailParser;
	RedPacketParser openParser;
	/**
	 * Set only by the three grabbing cases of setLayout; close reads it to decide whether a tap
	 * may finish the screen.
	 */
	PacketStates packetState;
	private String type = "";
	private Dialog mWaitingDialog;
	/**
	 * Guards the coin so one tap chain (timestamp, then open) runs at a time; every path that ends
	 * the chain resets it to false.
	 */
	private boolean isOpening = false;
	private boolean isWorkMomentRp = false;
	private String momentId;
	/**
	 * Per-request retry counters for code 401: with the check "< 2", values 0 and 1 trigger a
	 * retry, so each request is sent at most three times.
	 */
	private int tryTimes = 0;
	private int detailTryTimes = 0;
	private int openTryTimes = 0;
	long rpId = 0;
	/**
	 * Read once when the activity object is constructed, so a profile change after that is not
	 * seen by this screen.
	 */
	String uid = ProfileDO.getInstance().getUid();
	String password = "";
	String packetOwner = "";
	String wishing = "";
	String sign = "";
	String msg = ""; 
	int conversation_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_red_packet);
		btnCoin = (ImageView) findViewById(R.id.btn_coin);
		btnClose = (ImageView) findViewById(R.id.btn_close);
		imgPacket = (ImageView) findViewById(R.id.img_red_packet);
		imgStar1 = (ImageView) findViewById(R.id.iv_star_1);
		imgStar2 = (ImageView) findViewById(R.id.iv_star_2);
		imgStar3 = (ImageView) findViewById(R.id.iv_star_3);
		linkTip = (TextView) findViewById(R.id.link_tip);
		rpTypeTip = (TextView) findViewById(R.id.tip1);
		tvName = (TextView) findViewById(R.id.name);
		tvBlessing = (TextView) findViewById(R.id.blessing);

		btnCoin.setOnClickListener(this);
		linkTip.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		startAnim();

	}

	private void startAnim() {
		// The three animations differ only in start offset (100, 200 and 300 ms): each shrinks its
		// star to half size about its centre over 400 ms and reverses forever, so the stars pulse
		// one after another.
		ScaleAnimation anim1 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(400);
		anim1.setStartOffset(100);
		anim1.setRepeatCount(ScaleAnimation.INFINITE);
		anim1.setRepeatMode(ScaleAnimation.REVERSE);
		ScaleAnimation anim2 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim2.setDuration(400);
		anim2.setStartOffset(200);
		anim2.setRepeatCount(ScaleAnimation.INFINITE);
		anim2.setRepeatMode(ScaleAnimation.REVERSE);
		ScaleAnimation anim3 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim3.setDuration(400);
		anim3.setStartOffset(300);
		anim3.setRepeatCount(ScaleAnimation.INFINITE);
		anim3.setRepeatMode(ScaleAnimation.REVERSE);
		imgStar1.startAnimation(anim1);
		imgStar2.startAnimation(anim2);
		imgStar3.startAnimation(anim3);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the activity goes away, since network callbacks
		// may not have hidden it yet.
		hideWaitingDialog();
	}
	
	/**
	 * Only the views each case changes are touched, and nothing is made visible again; after
	 * openPacket calls this a second time, views hidden by the first call stay hidden.
	 */
	private void setLayout(PacketStates state) {
		tvName.setText(packetOwner);
		switch (state) {
		case SINGLE_GRABING:
			packetState = PacketStates.SINGLE_GRABING;
			tvBlessing.setText(wishing);
			rpTypeTip.setText(R.string.tip_normal);
			linkTip.setVisibility(View.INVISIBLE);
			break;
		// Unlike the group time-out case, the single time-out case also hides the link tip, so no
		// detail view can be opened from it.
		case SINGLE_TIME_OUT:
			tvBlessing.setText(R.string.packet_time_out);
			rpTypeTip.setVisibility(View.INVISIBLE);
			btnCoin.setVisibility(View.INVISIBLE);
			linkTip.setVisibility(View.INVISIBLE);
			break;
		case GROUP_TIME_OUT:
			tvBlessing.setText(R.string.packet_time_out);
			rpTypeTip.setVisibility(View.INVISIBLE);
			btnCoin.setVisibility(View.INVISIBLE);
			break;
		case GROUP_RANDOM_GRABING:
			packetState = PacketStates.GROUP_RANDOM_GRABING;
			tvBlessing.setText(wishing);
			rpTypeTip.setText(R.string.tip_random);
			break;
		case GROUP_NORMAL_GRABING:
			packetState = PacketStates.GROUP_NORMAL_GRABING;
			tvBlessing.setText(wishing);
			rpTypeTip.setText(R.string.tip_normal);
			break;
		case GROUP_FINISH:
			tvBlessing.setText(R.string.grab_packet_finish);
			rpTypeTip.setVisibility(View.INVISIBLE);
			btnCoin.setVisibility(View.INVISIBLE);
			break;
		// Leader cases show the server message instead of the wishing text and hide the coin so
		// the packet cannot be opened from this screen.
		case IS_LEADER_SINGLE:
			tvBlessing.setText(msg);
			rpTypeTip.setText(R.string.tip_normal);
			btnCoin.setVisibility(View.INVISIBLE);
			linkTip.setVisibility(View.INVISIBLE);
			break;
		case IS_LEADER_NORMAL:
			tvBlessing.setText(msg);
			rpTypeTip.setText(R.string.tip_normal);
			btnCoin.setVisibility(View.INVISIBLE);
			break;
		case IS_LEADER_RANDOM:
			tvBlessing.setText(msg);
			rpTypeTip.setText(R.string.tip_random);
			btnCoin.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects a GrabResult parcelable under "GrabResult"; a missing "conversation" int reads as 0
	 * and a missing "type" as null, which openPacket checks with isEmpty before comparing.
	 */
	private void initData() {
		Intent intent = getIntent();
		momentId = intent.getStringExtra("momentId");
		isWorkMomentRp = intent.getBooleanExtra("isWorkMomentRp", false);
		Bundle bundle = intent.getExtras();
		GrabResult result = bundle.getParcelable("GrabResult");
		conversation_id = bundle.getInt("conversation");
		String receiverType = result.getReceiver_type();
		String stateCode = result.getState_code();
		String rpType = result.getRp_type();
		type = bundle.getString("type");
		rpId = result.getRp_id();
		wishing = result.getWishing();
		packetOwner = result.getUsername();
		password = result.getPassword();
		msg = result.getMsg();
		getState(receiverType, stateCode, rpType);
	}

	/**
	 * If any of the three strings is empty it returns before setLayout, leaving the layout as
	 * inflated from XML.
	 */
	private void getState(String reveiverType, String stateCode, String rpType) {
		if (TextUtils.isEmpty(reveiverType) || TextUtils.isEmpty(stateCode)
				|| TextUtils.isEmpty(rpType)) {
			return;
		}
		
		// For work-moment packets, refreshes the moment's timeline unless the code is "205" or
		// "208"; openPacket also refreshes it after a successful open.
		if ((!stateCode.equals("205") && !stateCode.equals("208")) && isWorkMomentRp) {
			WorkMomentUtil workMomentUtil = new WorkMomentUtil(this);
			workMomentUtil.getSingleTimeline(momentId);
		}
		
		// Branch order matters: "208" with "single" is tested before the rpType branches, so a
		// single packet goes to IS_LEADER_SINGLE whatever its rpType. Example: "208", "group",
		// "random" skips every earlier test and reaches IS_LEADER_RANDOM. A combination that
		// matches nothing, such as "205", "group", "other", leaves the layout unchanged.
		if (stateCode.equals("205") && reveiverType.equals("single")) {
			setLayout(PacketStates.SINGLE_GRABING);
		} else if (stateCode.equals("203") && reveiverType.equals("single")) {
			setLayout(PacketStates.SINGLE_TIME_OUT);
		} else if (stateCode.equals("203") && reveiverType.equals("group")) {
			setLayout(PacketStates.GROUP_TIME_OUT);
		} else if (stateCode.equals("205") && reveiverType.equals("group")
				&& rpType.equals("normal")) {
			setLayout(PacketStates.GROUP_NORMAL_GRABING);
		} else if (stateCode.equals("205") && reveiverType.equals("group")
				&& rpType.equals("random")) {
			setLayout(PacketStates.GROUP_RANDOM_GRABING);
		} else if (stateCode.equals("207") && reveiverType.equals("group")) {
			setLayout(PacketStates.GROUP_FINISH);
		} else if (stateCode.equals("208") && reveiverType.equals("single")) {
			setLayout(PacketStates.IS_LEADER_SINGLE);
		} else if (stateCode.equals("208") && rpType.equals("normal")) {
			setLayout(PacketStates.IS_LEADER_NORMAL);
		} else if (stateCode.equals("208") && rpType.equals("random")) {
			setLayout(PacketStates.IS_LEADER_RANDOM);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_coin:
			// Without this flag a second tap while the dialog is up would start a parallel
			// timestamp and open chain with a new sign.
			if (!isOpening) {
				isOpening = true;
				showWaitingDialog();
				getTimestamp();
			}
			break;
		case R.id.link_tip:
			// Not guarded by a flag: each tap creates a fresh dialog and another detail request.
			showWaitingDialog();
			jumpToPacketDetail();
			break;
		default:
			break;
		}
	}
	
	public void close(View v){
		MyLogger.getLogger().i(v.toString());
		// Taps on a FrameLayout and taps while a packet can still be grabbed are ignored; in any
		// other state the screen finishes.
		if((v instanceof FrameLayout)||packetState == PacketStates.GROUP_RANDOM_GRABING
				||packetState == PacketStates.GROUP_NORMAL_GRABING
				||packetState == PacketStates.SINGLE_GRABING){
			return;
		}else{
			finish();
		}
	}
	
	public void noClose(View v){
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MyLogger.getLogger().i("event here");
		return super.onTouchEvent(event);
	}

	private void getTimestamp() {
		final String url = RedPacketUrlUtil.getTimestamp() + "?uid=" + uid;
		parser = new RedPacketParser() {
			@Override
			public void onFinish(Object result) {
				// Resetting the counter on any completion gives a later tap its full two retries.
				tryTimes = 0;
				if (result != null && result instanceof TimestampResult) {
					TimestampResult res = (TimestampResult) result;
					long temp = res.getTimestamp();
					String key = RedPacketManager.getInstance(
							RedPacketActivity.this).getKey();
					// The sign is the lowercase MD5 of rpId, uid, password, key and the server
					// timestamp joined as strings; for example, rpId 12, uid "u1", password "p",
					// key "k" and timestamp 1000 hash the text "12u1pk1000". openPacket sends this
					// field, so it must be set before the call that follows.
					sign = MD5.Md5(rpId + uid + password + key + temp).toLowerCase();
					openPacket();
				} else {
					hideWaitingDialog();
					isOpening = false;
					MyLogger.getLogger().e("get timestamp return null!");
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Object errorcode) {
				MyLogger.getLogger().e("get timestamp error!");
				if (errorcode != null && errorcode instanceof ErrorResult) {
					// A retry always goes through the OAuth-token task with the same parser;
					// returning early keeps isOpening and the dialog as they are while the retry
					// runs.
					if (((ErrorResult) errorcode).getState_code() == 401
							&& tryTimes < 2) {
						tryTimes++;
						RedPacketTask task = new RedPacketTask(
								RedPacketTaskType.get_timestamp,
								RedPacketActivity.this, parser, url);
						task.execute(UrlUtil.OAUTH_TOKEN);
						return;
					} else {
						// Resetting the counter lets the next tap start with fresh retries after
						// the error message is shown.
						tryTimes = 0;
						Toast.makeText(RCSApp.getInstance(),
								((ErrorResult) errorcode).getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！",
							Toast.LENGTH_SHORT).show();
				}
				isOpening = false;
				hideWaitingDialog();
			}
		};
		// An empty stored token sends the request through the OAuth-token task; otherwise the
		// stored token is used directly with a GET task.
		String token = RCSSharedPreferences
				.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			RedPacketTask task = new RedPacketTask(
					RedPacketTaskType.get_timestamp, RedPacketActivity.this,
					parser, url);
			task.execute(UrlUtil.OAUTH_TOKEN);
		} else {
			RedPacketRequestGetTask getTimestampTask = new RedPacketRequestGetTask(
					token, RedPacketTaskType.get_timestamp,
					RedPacketActivity.this, parser);
			getTimestampTask.execute(url);
		}
	}

	private void jumpToPacketDetail() {
		requestRedpacketData();
	}

	/**
	 * Requests the first 10 entries of the packet's detail; on success the detail screen opens and
	 * this one finishes, while on failure it stays open with only the dialog hidden.
	 */
	private void requestRedpacketData() {
		final String url = RedPacketUrlUtil.getDetailRedPacket() + "?rp_id="
				+ rpId + "&uid=" + uid + "&size=10";
		detailParser = new RedPacketParser() {

			@Override
			public void onFinish(Object result) {
				detailTryTimes = 0;
				if (result != null && result instanceof PacketDetailResult) {
					PacketDetailResult res = (PacketDetailResult) result;
					hideWaitingDialog();
					Intent intent = new Intent(RedPacketActivity.this,
							PacketDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("PacketDetailResult", res);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					hideWaitingDialog();
					MyLogger.getLogger().e("redpacket detail is null!");
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Object errorcode) {
				MyLogger.getLogger().e("redpacket detail internet error!");
				if (errorcode != null && errorcode instanceof ErrorResult) {
					if (((ErrorResult) errorcode).getState_code() == 401
							&& detailTryTimes < 2) {
						detailTryTimes++;
						RedPacketTask task = new RedPacketTask(
								RedPacketTaskType.get_detail,
								RedPacketActivity.this, detailParser, url);
						task.execute(UrlUtil.OAUTH_TOKEN);
						return;
					} else {
						detailTryTimes = 0;
						Toast.makeText(RCSApp.getInstance(),
								((ErrorResult) errorcode).getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！",
							Toast.LENGTH_SHORT).show();
				}
				// This path does not touch isOpening, since the detail request is separate from
				// the open chain.
				hideWaitingDialog();
			}
		};
		String token = RCSSharedPreferences
				.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			RedPacketTask task = new RedPacketTask(
					RedPacketTaskType.get_detail, RedPacketActivity.this,
					detailParser, url);
			task.execute(UrlUtil.OAUTH_TOKEN);
		} else {
			RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(
					token, RedPacketTaskType.get_detail, RedPacketActivity.this,
					detailParser);
			getDetailTask.execute(url);
		}
	}

	/**
	 * Relies on sign having been computed by getTimestamp just before; the token branch sends
	 * every value as a string, while the OAuth branch passes rpId in the map as a long.
	 */
	private void openPacket() {
		openParser = new RedPacketParser() {

			@Override
			public void onFinish(Object result) {
				// Counter, flag and dialog are cleared before the result is checked, so every
				// response, including an unexpected code, ends the open chain.
				openTryTimes = 0;
				isOpening = false;
				hideWaitingDialog();
				if (result != null && result instanceof PacketDetailResult) {
					PacketDetailResult res = (PacketDetailResult) result;
					WorkMomentUtil workMomentUtil = new WorkMomentUtil(RedPacketActivity.this);
					workMomentUtil.getSingleTimeline(momentId);
					// Codes 203 and 207 reuse the group layouts whatever the receiver type; 206
					// opens the detail screen; any other code leaves the screen unchanged without
					// a message.
					switch (res.getState_code()) {
					case 203:
						setLayout(PacketStates.GROUP_TIME_OUT);
						break;
					case 207:
						setLayout(PacketStates.GROUP_FINISH);
						break;
					case 206:
						hideWaitingDialog();
						Intent intent = new Intent(RedPacketActivity.this,
								PacketDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("PacketDetailResult", res);
						intent.putExtras(bundle);
						startActivity(intent);
						// Inserts a chat notice into the conversation: one for opening one's own
						// packet, or, in a group, one naming the sender; a non-own packet with a
						// type other than "group" inserts nothing.
						if (((PacketDetailResult) result).getPack() != null && ProfileDO.getInstance().getUid().equals(((PacketDetailResult) result).getPack().getUid())){
							RedPacketManager.insertUnpackMessage(conversation_id, "你领取了自己的红包");
						}else if(((PacketDetailResult) result).getPack() != null && !TextUtils.isEmpty(type)&&type.equals("group")){
							RedPacketManager.insertUnpackMessage(conversation_id, "你领取了"+((PacketDetailResult) result).getPack().getUsername()+"的红包");
						}
						finish();
						break;
					default:
						break;
					}
				} else {
					MyLogger.getLogger().e("open packet return null");
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Object errorcode) {
				if (errorcode != null && errorcode instanceof ErrorResult) {
					if (((ErrorResult) errorcode).getState_code() == 401
							&& openTryTimes < 2) {
						openTryTimes++;
						// The retry rebuilds the same four parameters from the fields and always
						// uses the OAuth-token task, even when the first attempt was the token
						// POST.
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("rp_id", rpId);
						hashMap.put("uid", uid);
						hashMap.put("password", password);
						hashMap.put("sign", sign);
						RedPacketTask task = new RedPacketTask(
								RedPacketTaskType.open_redpacket,
								RedPacketActivity.this, openParser,
								RedPacketUrlUtil.getOpenRedpacket(), hashMap);
						task.execute(UrlUtil.OAUTH_TOKEN);
						return;
					} else {
						openTryTimes = 0;
						Toast.makeText(RCSApp.getInstance(),
								((ErrorResult) errorcode).getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！",
							Toast.LENGTH_SHORT).show();
				}
				// Only reached when no retry was started, so the flag and dialog are cleared once
				// per failed chain.
				isOpening = false;
				hideWaitingDialog();
				MyLogger.getLogger().e("open packet internet error!");
			}
		};
		String token = RCSSharedPreferences
				.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("rp_id", rpId);
			hashMap.put("uid", uid);
			hashMap.put("password", password);
			hashMap.put("sign", sign);
			RedPacketTask task = new RedPacketTask(
					RedPacketTaskType.open_redpacket, RedPacketActivity.this,
					openParser, RedPacketUrlUtil.getOpenRedpacket(), hashMap);
			task.execute(UrlUtil.OAUTH_TOKEN);
		} else {
			RedPacketRequestPostTask openTask = new RedPacketRequestPostTask(
					token, RedPacketTaskType.open_redpacket,
					RedPacketActivity.this, openParser);
			openTask.addNameValuePair("rp_id", String.valueOf(rpId));
			openTask.addNameValuePair("uid", String.valueOf(uid));
			openTask.addNameValuePair("password", String.valueOf(password));
			openTask.addNameValuePair("sign", String.valueOf(sign));
			openTask.execute(RedPacketUrlUtil.getOpenRedpacket());
		}
	}

	private void showWaitingDialog() {
		// A new dialog is built on each call and replaces the field; the isShowing check then
		// shows it.
		mWaitingDialog = DialogFactory.getLoadingDialog(this,
				getString(R.string.mail_list_refreshing), true, null);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	private void hideWaitingDialog() {
		// Setting the field to null after dismissing makes repeated calls, such as the two in
		// openPacket's 206 case, do nothing.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

}
