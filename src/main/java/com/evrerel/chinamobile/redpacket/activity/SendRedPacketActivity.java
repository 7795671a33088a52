/*
 * Collects a red packet's count, amount and wish, and then runs the chain of network calls that
 * pays for it and sends it. onPay checks the minimum per-packet amount and calls getToken. On
 * success, callAlipay hands a signed request map to OPPChoosePayType, and payResultHandle reads
 * the outcome from an intent delivered to onNewIntent. A paid packet then goes either straight to
 * sendWorkMomentRp, or through getTimestamp into onSend, which signs and posts it. The shared
 * isRefreshing flag keeps one request at a time, and the text watchers keep total, isNum and
 * isMount current, which decide whether the send button is enabled.
 */
package com.evrerel.chinamobile.redpacket.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.talterex.pay.sdk.OPPChoosePayType;
import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.Utf8Util;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.redpacket.data.RedPacketBean;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.PayTokenBean;
import com.evrerel.chinamobile.redpacket.data.response.RedPacketResult;
import com.evrerel.chinamobile.redpacket.data.response.TimestampResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestPostTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketManager;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.redpacket.util.RedPacketUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketActivity extends Activity{

	/**
	 * Intent extra key whose value, SINGLE_CHAT or GROUP_CHAT, picks the layout in initView and
	 * the receiver fields posted in onSend.
	 */
	public static final String TYPE = "type";
	public static final String SINGLE_CHAT = "single";
	public static final String GROUP_CHAT = "group";
	public static int SINGLE_TYPE = 0;
	public static int GROUP_TYPE = 1;
	/**
	 * With NORMAL, the amount entered is per packet, so total is count times amount. With RANDOM,
	 * total is the amount entered.
	 */
	public static final String NORMAL = "normal";
	public static final String RANDOM = "random";
	/**
	 * Overwritten by initData from the intent. If it matches neither chat value, initView shows
	 * neither layout and attaches only the amount watcher.
	 */
	private String type = "";
	
	/**
	 * Starts as RANDOM and is flipped by the mUnselected click handler before changePacketType
	 * relabels the form.
	 */
	private String mPacketType = RANDOM;
	
	private TextView mNumDes;
	private TextView mGe;
	private TextView mMountDes;
	private TextView mYuan;
	private EditText mNum;
	private EditText mMount;
	private EditText mPacketDes;
	private Button mSend;
	private View mSingleChatView;
	private RelativeLayout mGroupLayout;
	private TextView mSelected;
	private TextView mUnselected;
	
	/**
	 * isNum is true only for a count from 1 to 200, and isMount only for an amount above 0 and at
	 * most 200. Group send needs both; single chat needs only isMount.
	 */
	private boolean isNum = false;
	private boolean isMount = false;
	
	private RelativeLayout mNumLayout;
	private RelativeLayout mMountLayout;
	
	/**
	 * Starts as the intent's payid; payResultHandle replaces it with the doneCode of a successful
	 * payment before the send request uses it.
	 */
	private String mPayId = "";
	private int mPayType;
	private String mReceiverdId = "";
	private String mCurrentName = "";
	private String mCurrentImg = "";
	/**
	 * Total in yuan, set only by the watchers through RedPacketUtil.changeDouble. It becomes the
	 * pay amount, the signed amount and total_amount in cents.
	 */
	private double total;
	/**
	 * Guards getTimestamp, onSend, sendWorkMomentRp and getToken so a second call is ignored while
	 * one is in flight. Each callback clears it on its end paths.
	 */
	private boolean isRefreshing = false;
	private Dialog mWaitingDialog;
	RedPacketParser sendRedPacketParser;
	RedPacketParser parser;
	private TextView mTotal;
	private int mGroupNum = 0;
	private TextView mmNum;
	private int onlineNum = 0;
	private String uid = "";
	/**
	 * Pay token returned by getToken and passed to callAlipay. It is not the https_token that the
	 * request methods read into a local of the same name.
	 */
	private String token = "";
	/**
	 * Server time from getTimestamp. It is the last part of the MD5 signature built in onSend.
	 */
	private long timestamp;
	private String result_response;
	OPPPayRequestParams params;
	private String mConversationID;
	/**
	 * These values match the payTypes strings "2" and "7" that payResultHandle maps from the
	 * payment result.
	 */
	private static final int ALIPAY = 2;
	private static final int WALLET = 7;
	RedPacketParser tokenParser;
	
	private boolean isWorkMomentRp = false;
	/**
	 * Retry counters, one per request kind. Each allows two retries after a 401, so at most three
	 * attempts, and is reset on success or on final failure.
	 */
	private int tryTimes = 0;
	RedPacketParser ecircleRedPacketParser;
	private int ecircleTryTimes = 0;
	private int sendTryTimes = 0;
	private int tokenTryTimes = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_redpacket);
		initData();
		initView();
	}
	
	/**
	 * With no intent, the field defaults stay as they are; uid is read from the profile either
	 * way.
	 */
	private void initData(){
		Intent intent = this.getIntent();
		if(intent != null){
			isWorkMomentRp = intent.getBooleanExtra("isWorkMomentRp", false);
			type = intent.getStringExtra(TYPE);
			mReceiverdId = intent.getStringExtra("receiver");
			mPayId = intent.getStringExtra("payid");
			mCurrentName = intent.getStringExtra("name");
			mCurrentImg = intent.getStringExtra("image");
			mGroupNum = intent.getIntExtra("num", 0);
		}
		uid = ProfileDO.getInstance().getUid();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isRefreshing = false;
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}
	
	/**
	 * Handles the intent that carries the payment result, and starts the send step only when the
	 * payment succeeded.
	 */
	private void payResultHandle(Intent intent){
		result_response = intent.getStringExtra("result_response");
		if(result_response != null){
			try {
				JSONObject json = new JSONObject(result_response);
				// A missing returnCode falls back to "401" and a missing payTypes to "7", so an
				// incomplete result never counts as success and is treated as wallet.
				String returnCode = CommonUtil.getJsonStringValue("returnCode", "401", json);
				String payTypes = CommonUtil.getJsonStringValue("payTypes", "7", json);
				String doneCode = CommonUtil.getJsonStringValue("doneCode", "", json);
				CommonUtil.getJsonStringValue("returnMsg", "", json);
				// Any code other than "200" only reaches the log line below, so the screen stays
				// open for another attempt.
				if(returnCode.equals("200")){
					mPayId = doneCode;
					// "2" maps to ALIPAY. Every other payTypes value, including the default, maps
					// to WALLET.
					if(payTypes.equals("2")){
						mPayType = ALIPAY;
					}else{
						mPayType = WALLET;
					}
					if(isWorkMomentRp){
						sendWorkMomentRp();
					}else{
						getTimestamp();
					}
				}
			} catch (JSONException e) {					
				e.printStackTrace();
			}
			MyLogger.getLogger().e("private String result_response="+result_response);
		}
	}
	
	/**
	 * Sends a work-moments packet right after payment, with no timestamp and no signature. It
	 * finishes the screen only when the state code is 200.
	 */
	private void sendWorkMomentRp(){
		if(!isRefreshing){
			isRefreshing = true;
			showWaitingDialog();
			final RedPacketBean mRed = new RedPacketBean();
			String mWish = "";
			// An empty wish is replaced by packet_des_default, the same text initView sets as the
			// hint in work-moment mode.
			if(TextUtils.isEmpty(mPacketDes.getText())){
				mWish = getResources().getString(R.string.packet_des_default);
			}else{
				mWish = mPacketDes.getText().toString();
			}
			mRed.setmPayId(mPayId);
			mRed.setmPayType(mPayType);
			mRed.setRpType(mPacketType);
			// Reads the count field without a check. The send button is enabled only when the
			// count watcher has accepted it.
			mRed.setRpNum(Integer.parseInt(mNum.getText().toString()));
			mRed.setRpMount(total);
			mRed.setRpSenderID(uid);
			mRed.setRpWish(mWish);
			ecircleRedPacketParser = new RedPacketParser(){
				@Override
				public void onFinish(Object obj) {
					ecircleTryTimes = 0;
					hideWaitingDialog();
					isRefreshing = false;
					if (obj == null) {
						Toast.makeText(SendRedPacketActivity.this, getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
					}else if(obj instanceof RedPacketResult){
						RedPacketResult mRes = (RedPacketResult)obj;
						// Only 200 closes the screen. Other codes only clear the dialog and the
						// flag, leaving the form for another try.
						switch (mRes.getState_code()) {
						case 200:
							SendRedPacketActivity.this.finish();
							break;
						default:
							break;
						}
					}
				}
				@Override
				public void onFailed(Object obj) {
					if(obj != null && obj instanceof ErrorResult){
						ErrorResult err = (ErrorResult) obj;
						// on 401 retry up to twice through the OAuth token task
						if (err.getState_code() == 401 && ecircleTryTimes < 2) {
							ecircleTryTimes++;
							RedPacketTask task = new RedPacketTask(RedPacketTaskType.send_ecircle_redpacket, SendRedPacketActivity.this, 
									ecircleRedPacketParser,RedPacketUrlUtil.getSendEcircleRedpacket(),mRed);
							task.execute(UrlUtil.OAUTH_TOKEN);
						}else{
							ecircleTryTimes = 0;
							hideWaitingDialog();
							isRefreshing = false;
							Toast.makeText(SendRedPacketActivity.this, err.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						// Failures that are not an ErrorResult are neither counted nor retried.
						hideWaitingDialog();
						isRefreshing = false;
						Toast.makeText(SendRedPacketActivity.this, "发送红包失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// With no stored https_token, the whole bean goes through RedPacketTask run with
			// UrlUtil.OAUTH_TOKEN. Otherwise the fields below are posted directly with the token.
			String token = RCSSharedPreferences.getString("https_token", "");
			if(TextUtils.isEmpty(token)){
				RedPacketTask task = new RedPacketTask(RedPacketTaskType.send_ecircle_redpacket, SendRedPacketActivity.this, 
				ecircleRedPacketParser,RedPacketUrlUtil.getSendEcircleRedpacket(),mRed);
				task.execute(UrlUtil.OAUTH_TOKEN);
			}else{
				RedPacketRequestPostTask sendEcircleTask = new RedPacketRequestPostTask(token, RedPacketTaskType.send_ecircle_redpacket, SendRedPacketActivity.this, 
						ecircleRedPacketParser);
				sendEcircleTask.addNameValuePair("pay_id", mRed.getmPayId());
				sendEcircleTask.addNameValuePair("pay_type", String.valueOf(mRed.getmPayType()));
				sendEcircleTask.addNameValuePair("rp_type", mRed.getRpType());
				sendEcircleTask.addNameValuePair("total_num", String.valueOf(mRed.getRpNum()));
				// amount is sent in cents, rounded
				sendEcircleTask.addNameValuePair("total_amount", String.valueOf((int)(mRed.getRpMount()*100+0.5)));
				sendEcircleTask.addNameValuePair("uid", mRed.getRpSenderID());
				sendEcircleTask.addNameValuePair("content", mRed.getRpWish());
				sendEcircleTask.execute(RedPacketUrlUtil.getSendEcircleRedpacket());
			}
			MyLogger.getLogger().i("load more red packet info");
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isRefreshing = false;
		payResultHandle(intent);
	}

	/**
	 * Binds the views, shows the single or group form, and attaches the watchers that validate
	 * input and compute total.
	 */
	private void initView(){
		mGroupLayout = (RelativeLayout) findViewById(R.id.rl_group_packet);
		mSingleChatView = findViewById(R.id.view);
		
		mNumDes = (TextView)findViewById(R.id.tv_num);
		mNum = (EditText)findViewById(R.id.et_num);
		mGe = (TextView)findViewById(R.id.tv_ge);
		mMount = (EditText)findViewById(R.id.et_mount);
		mMountDes = (TextView)findViewById(R.id.tv_amount);
		mYuan = (TextView)findViewById(R.id.tv_yuan);
		mTotal = (TextView)findViewById(R.id.tv_actual_mount);
		mPacketDes = (EditText)findViewById(R.id.et_packet_des);
		mSend = (Button) findViewById(R.id.btn_send);
		mSelected = (TextView) findViewById(R.id.tv_selected_packet);
		mUnselected = (TextView) findViewById(R.id.tv_unselected_packet);
		
		mNumLayout = (RelativeLayout) findViewById(R.id.rl_redpacket_num);
		mMountLayout = (RelativeLayout) findViewById(R.id.rl_redpacket_mount);
		mmNum = (TextView) findViewById(R.id.group_num);
		if(isWorkMomentRp){
			// Work-moment wishes may be up to 500 characters and show the default wish as their
			// hint.
			mPacketDes.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
			mPacketDes.setHint(getResources().getString(R.string.packet_des_default));
		}
		// Touching anywhere on the count row moves focus to its field. Returning true consumes the
		// touch.
		mNumLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mNum.requestFocus();
				return true;
			}
		});
		
		mMountLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMount.requestFocus();
				return true;
			}
		});
		
		// Single chat shows only the amount row; group chat adds the count row, the type toggle
		// and the count watcher.
		if(SINGLE_CHAT.equals(type)){
			mSingleChatView.setVisibility(View.VISIBLE);
			mGroupLayout.setVisibility(View.GONE);
		}else if(GROUP_CHAT.equals(type)){
			if(!isWorkMomentRp){
				mmNum.setVisibility(View.VISIBLE);
				// Shows the member count from the intent's num extra; this is hidden for
				// work-moment packets.
				mmNum.setText("本群共"+mGroupNum+"人");
			}
			mSingleChatView.setVisibility(View.GONE);
			mGroupLayout.setVisibility(View.VISIBLE);
			// Sets the labels for the starting RANDOM type and clears both fields.
			changePacketType(mPacketType);
			mUnselected.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(mPacketType == NORMAL){
						mPacketType = RANDOM;
						changePacketType(RANDOM);
					}else{
						mPacketType = NORMAL;
						changePacketType(NORMAL);
					}
				}
			});
			// Count watcher, attached for group chat only. A single chat therefore never sets
			// isNum.
			mNum.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence charSequence,
						int start, int before, int count) {
					
				}

				@Override
				public void onTextChanged(CharSequence charSequence,
						int start, int before, int count) {
					// An empty or zero count makes the form invalid and resets the shown total to
					// zero.
					if(TextUtils.isEmpty(mNum.getText())){
						mNum.setHint(getResources().getString(R.string.packet_condition));
						isNum = false;
						mSend.setEnabled(false);
						mTotal.setText("¥0.0");
					}else{
						if(Integer.parseInt(mNum.getText().toString()) == 0){
							isNum = false;
							mSend.setEnabled(false);
							mTotal.setText("¥0.0");
						}else{
							mNum.setHint("");
							// Above 200 the count row turns cor25 and send is disabled, but the
							// total is still computed so the user sees it.
							if(Integer.parseInt(mNum.getText().toString()) > 200){
								mNumDes.setTextColor(getResources().getColor(R.color.cor25));
								mNum.setTextColor(getResources().getColor(R.color.cor25));
								mGe.setTextColor(getResources().getColor(R.color.cor25));
								isNum = false;
								mSend.setEnabled(false);
								if(GROUP_CHAT.equals(type) && !TextUtils.isEmpty(mMount.getText().toString())){
									if(RANDOM.equals(mPacketType)){
										total = RedPacketUtil.changeDouble(Double.parseDouble(mMount.getText().toString()));
										mTotal.setText("¥"+total);
									}else if(NORMAL.equals(mPacketType)){
										// For NORMAL, 5 packets at 2.5 give 12.5 passed to
										// changeDouble; RANDOM uses the amount alone.
										total = RedPacketUtil.changeDouble(Integer.parseInt(mNum.getText().toString())*Double.parseDouble(mMount.getText().toString()));
										mTotal.setText("¥"+total);
									}
								}
							}else{
								mNumDes.setTextColor(getResources().getColor(R.color.public_c_text_send_btn));
								mNum.setTextColor(getResources().getColor(R.color.cor8));
								mGe.setTextColor(getResources().getColor(R.color.cor8));
								isNum = true;
								if(RANDOM.equals(mPacketType) && !TextUtils.isEmpty(mMount.getText().toString())){
									total = RedPacketUtil.changeDouble(Double.parseDouble(mMount.getText().toString()));
									mTotal.setText("¥"+total);
								}else if(NORMAL.equals(mPacketType) && !TextUtils.isEmpty(mMount.getText().toString())){
									total = RedPacketUtil.changeDouble(Integer.parseInt(mNum.getText().toString())*Double.parseDouble(mMount.getText().toString()));
									mTotal.setText("¥"+total);
								}
								// The count watcher enables send only when the amount watcher has
								// already set isMount.
								if(isMount && isNum && GROUP_CHAT.equals(type)){
									mSend.setEnabled(true);
								}else{
									mSend.setEnabled(false);
								}
							}
						}
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
					
				}});
		}
		// Amount watcher for every chat type. It trims the text to digits with at most one dot and
		// two decimals, then validates it.
		mMount.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				
				String temp = charSequence.toString();

		        int posDot = temp.indexOf(".");
		        // A second dot is removed by deleting the character typed at start. For example,
		        // "1.5" plus "." at index 3 goes back to "1.5". setText re-enters this watcher
		        // with the trimmed text.
		        if (temp.indexOf(".", posDot + 1) > 0)//不能在输入一个点
		        {
		            StringBuffer strb = new StringBuffer( temp );
		            strb.deleteCharAt(start);
		            temp = strb.toString();
		            mMount.setText(temp);
		            mMount.setSelection(start);
		        }

		        if (temp.indexOf(".") >= 0)//有点
		        {
		            // "1.234" has its dot at 1 and 5 − 1 − 1 = 3 decimals, which is more than 2,
		            // so it is cut to "1.23" with the cursor at the end.
		            if (temp.length() - 1 - temp.indexOf(".") > 2)
		            {

		                CharSequence sequence = temp.subSequence(0, temp.indexOf(".") + 3);
		                mMount.setText(sequence);
		                mMount.setSelection(sequence.length());
		            }
		        }
		        else//没有点
		        {
		            // Without a dot the text is capped at 8 characters, so "123456789" becomes
		            // "12345678".
		            if (temp.length() > 8)
		            {
		                CharSequence sequence = temp.subSequence(0, 8);
		                mMount.setText(sequence);
		                mMount.setSelection(sequence.length());
		            }
		        }
		        
		        // The checks below read mMount's current text, which may already have been trimmed
		        // by the setText calls above.
		        if(TextUtils.isEmpty(mMount.getText())){
			        mMount.setHint(getResources().getString(R.string.packet_condition));
			        isMount = false;
			        mSend.setEnabled(false);
					mTotal.setText("¥0.0");
		        }else if(mMount.getText().toString().startsWith(".")){
		        	mMount.setText("0.");
					mMount.setSelection(2);
		        }else{
		        	if(Double.parseDouble(mMount.getText().toString()) == 0){
						isMount = false;
						mSend.setEnabled(false);
						mTotal.setText("¥0.0");
					}else{
				        mMount.setHint("");
				        // Above 200 the amount row turns cor25 and send is disabled. The total is
				        // still shown, as in the count watcher.
				        if(Double.parseDouble(mMount.getText().toString()) > 200){
				        	mMountDes.setTextColor(getResources().getColor(R.color.cor25));
				    		mMount.setTextColor(getResources().getColor(R.color.cor25));
							mYuan.setTextColor(getResources().getColor(R.color.cor25));
							isMount = false;
							mSend.setEnabled(false);
							if(GROUP_CHAT.equals(type) && !TextUtils.isEmpty(mNum.getText().toString())){
								if(RANDOM.equals(mPacketType)){
									total = RedPacketUtil.changeDouble(Double.parseDouble(mMount.getText().toString()));
									mTotal.setText("¥"+total);
								}else if(NORMAL.equals(mPacketType)){
									total = RedPacketUtil.changeDouble(Integer.parseInt(mNum.getText().toString())*Double.parseDouble(mMount.getText().toString()));
									mTotal.setText("¥"+total);
								}
							}else if(SINGLE_CHAT.equals(type)){
								total = RedPacketUtil.changeDouble(Double.parseDouble(mMount.getText().toString()));
								mTotal.setText("¥" + total);
							}
				        }else{
				        	mMountDes.setTextColor(getResources().getColor(R.color.public_c_text_send_btn));
				    		mMount.setTextColor(getResources().getColor(R.color.cor8));
							mYuan.setTextColor(getResources().getColor(R.color.cor8));
							isMount = true;
							if(GROUP_CHAT.equals(type) && !TextUtils.isEmpty(mNum.getText().toString())){
								if(RANDOM.equals(mPacketType)){
									total = RedPacketUtil.changeDouble(Double.parseDouble(mMount.getText().toString()));
									mTotal.setText("¥"+total);
								}else if(NORMAL.equals(mPacketType)){
									total = RedPacketUtil.changeDouble(Integer.parseInt(mNum.getText().toString())*Double.parseDouble(mMount.getText().toString()));
									mTotal.setText("¥"+total);
								}
							}else if(SINGLE_CHAT.equals(type)){
								total = RedPacketUtil.changeDouble(Double.parseDouble(mMount.getText().toString()));
								mTotal.setText("¥" + total);
							}
							// Group send needs both flags; single chat needs only a valid amount.
							if(isMount && isNum && GROUP_CHAT.equals(type)){
								mSend.setEnabled(true);
							}else if(SINGLE_CHAT.equals(type) && isMount){
								mSend.setEnabled(true);
							}else{
								mSend.setEnabled(false);
							}
				        }
					}
		        }
			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}});
	}
	
	/**
	 * Resets both rows to the normal colors and relabels the toggle. The branch reads the field
	 * mPacketType, which callers set first. Clearing both fields fires the watchers, which clear
	 * isNum and isMount and disable send.
	 */
	private void changePacketType(String type){
		mNumDes.setTextColor(getResources().getColor(R.color.public_c_text_send_btn));
		mNum.setTextColor(getResources().getColor(R.color.cor8));
		mGe.setTextColor(getResources().getColor(R.color.cor8));
		mMountDes.setTextColor(getResources().getColor(R.color.public_c_text_send_btn));
		mMount.setTextColor(getResources().getColor(R.color.cor8));
		mYuan.setTextColor(getResources().getColor(R.color.cor8));
		if(NORMAL.equals(mPacketType)){
			mMountDes.setText(getResources().getString(R.string.packet_single));
			mSelected.setText("当前为"+getResources().getString(R.string.normal_packet) + ",");
			mUnselected.setText("改为"+getResources().getString(R.string.random_packet));
			mNum.setText("");
			mMount.setText("");
		}else{
			mMountDes.setText(getResources().getString(R.string.packet_mount));
			mSelected.setText("当前为"+getResources().getString(R.string.random_packet)+",");
			mUnselected.setText("改为"+getResources().getString(R.string.normal_packet));
			mNum.setText("");
			mMount.setText("");
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen without a result.
	 */
	public void onBack(View view){
		finish();
	}
	
	/**
	 * The check runs only for group RANDOM packets, where count × 0.01 must not exceed the amount.
	 * For example, 5 packets and 0.04 give 0.05 > 0.04, which is rejected; 0.05 passes.
	 */
	public void onPay(View v){
		if(GROUP_CHAT.equals(type) && RANDOM.equals(mPacketType) && Double.parseDouble(mNum.getText().toString())*0.01>Double.parseDouble(mMount.getText().toString())){
			Toast.makeText(SendRedPacketActivity.this, "单个红包金额不可低于0.01元，请重新填写金额", Toast.LENGTH_SHORT).show();
		}else{
			getToken();
		}
	}
	
	/**
	 * Fetches the server timestamp for this uid, then calls onSend. onFinish clears isRefreshing
	 * before onSend, which is needed because onSend returns early while it is set.
	 */
	private void getTimestamp(){
		final String url = RedPacketUrlUtil.getTimestamp()+"?uid="+uid;
		if(!isRefreshing){
			isRefreshing = true;
			parser = new RedPacketParser(){
				@Override
				public void onFinish(Object obj) {
					tryTimes = 0;
					isRefreshing = false;
					// Any other result type is treated as a server problem and stops the chain.
					if (obj != null && obj instanceof TimestampResult) {
						TimestampResult res = (TimestampResult) obj;
						timestamp = res.getTimestamp();
						onSend();
					}else {
						MyLogger.getLogger().e("get timestamp return null!");
						Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailed(Object obj) {
					isRefreshing = false;
					MyLogger.getLogger().e("get timestamp error!");
					if(obj != null && obj instanceof ErrorResult){
						ErrorResult err = (ErrorResult) obj;
						// A 401 replays the same URL through RedPacketTask with
						// UrlUtil.OAUTH_TOKEN; the third 401 shows the server message.
						if (err.getState_code() == 401 && tryTimes < 2) {
							tryTimes++;
							RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_timestamp, SendRedPacketActivity.this,
									parser, url);
							task.execute(UrlUtil.OAUTH_TOKEN);
						}else{
							tryTimes = 0;
							Toast.makeText(RCSApp.getInstance(), err.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			};
			String token = RCSSharedPreferences.getString("https_token", "");
			if(TextUtils.isEmpty(token)){
				RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_timestamp, this, 
				parser,url);
				task.execute(UrlUtil.OAUTH_TOKEN);
			}else{
				RedPacketRequestGetTask getTimestampTask = new RedPacketRequestGetTask(token, 
						RedPacketTaskType.get_timestamp, this, parser);
				getTimestampTask.execute(url);
			}
			
		}
	}
	
	/**
	 * Builds the signed packet request for a chat and posts it. On state 200 it stores the sent
	 * message, returns RESULT_OK and closes.
	 */
	private void onSend(){
		if(!isRefreshing){
			isRefreshing = true;
			showWaitingDialog();
			final RedPacketBean mRed = new RedPacketBean();
			// The key from RedPacketManager is part of the signature and is never posted itself.
			String key = RedPacketManager.getInstance(this).getKey();
			String mWish = "";
			if(TextUtils.isEmpty(mPacketDes.getText())){
				mWish = getResources().getString(R.string.packet_des);
			}else{
				mWish = mPacketDes.getText().toString();
			}
			mRed.setRpWish(mWish);
			mRed.setRpMount(total);
			// Group packets send the raw receiver id with the count and type. Single packets send
			// the id formatted by MsgUtil.formatPhoneNum, and that formatted value is also what
			// gets signed.
			if(GROUP_CHAT.equals(type)){
				mRed.setRpNum(Integer.parseInt(mNum.getText().toString()));
				mRed.setRpType(mPacketType);
				mRed.setRpSrcType("group");
				mRed.setRpReceiverID(mReceiverdId);
			}else{
				mRed.setRpSrcType("single");
				mRed.setRpReceiverID(MsgUtil.formatPhoneNum(mReceiverdId));
			}
			mRed.setmPayType(mPayType);
			mRed.setRpSenderID(uid);
			mRed.setmPayId(mPayId);
			// request signature: MD5 over pay id, amount in cents, sender, receiver, source type, key and server timestamp
			String sign = MD5.Md5(mPayId + (int) (total*100+0.5) + uid + mRed.getRpReceiverID() + mRed.getRpSrcType() + key + timestamp);
			mRed.setSign(sign);
			sendRedPacketParser = new RedPacketParser(){
				@Override
				public void onFinish(Object obj) {
					sendTryTimes = 0;
					hideWaitingDialog();
					isRefreshing = false;
					if (obj == null) {
						Toast.makeText(SendRedPacketActivity.this, getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
					}else if(obj instanceof RedPacketResult){
						RedPacketResult mRes = (RedPacketResult)obj;
						switch (mRes.getState_code()) {
						case 200:
							// mType is 0 for single and 1 for group; it is passed twice to
							// MsgUtil.getConversationId.
							int mType = 0;
							if(GROUP_CHAT.equals(type)){
								mType = 1;
							}
							int mconverstion_id = MsgUtil.getConversationId(mType, mReceiverdId, mType);
							RedPacketManager.getInstance(SendRedPacketActivity.this);
							// RedPacketManager.getInstance runs with this activity before the
							// static insertSendMessage, which records the password, id and wishing
							// returned by the server.
							RedPacketManager.insertSendMessage(mType, mconverstion_id, ((RedPacketResult)obj).getPassword(), ((RedPacketResult)obj).getRp_id(), 
									((RedPacketResult)obj).getWishing(), mCurrentName, mCurrentImg);
							setResult(RESULT_OK);
							SendRedPacketActivity.this.finish();
							break;
						default:
							break;
						}
					}
				}
				
				@Override
				public void onFailed(Object obj) {
					if(obj != null && obj instanceof ErrorResult){
						ErrorResult err = (ErrorResult) obj;
						// A retry reuses the same bean, and so the same sign, with its original
						// timestamp.
						if (err.getState_code() == 401 && sendTryTimes < 2) {
							sendTryTimes++;
							RedPacketTask task = new RedPacketTask(RedPacketTaskType.send_redpacket, SendRedPacketActivity.this, 
									sendRedPacketParser,RedPacketUrlUtil.getSendRedPacket(), mRed);
							task.execute(UrlUtil.OAUTH_TOKEN);
						}else{
							sendTryTimes = 0;
							hideWaitingDialog();
							isRefreshing = false;
							Toast.makeText(SendRedPacketActivity.this, err.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						hideWaitingDialog();
						isRefreshing = false;
						Toast.makeText(SendRedPacketActivity.this, "发送红包失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			};
			String token = RCSSharedPreferences.getString("https_token", "");
			if(TextUtils.isEmpty(token)){
				RedPacketTask task = new RedPacketTask(RedPacketTaskType.send_redpacket, SendRedPacketActivity.this, 
				sendRedPacketParser,RedPacketUrlUtil.getSendRedPacket(), mRed);
				task.execute(UrlUtil.OAUTH_TOKEN);
			}else{
				RedPacketRequestPostTask sendTask = new RedPacketRequestPostTask(token, RedPacketTaskType.send_redpacket, SendRedPacketActivity.this, 
						sendRedPacketParser);
				sendTask.addNameValuePair("pay_id", mRed.getmPayId());
				sendTask.addNameValuePair("pay_type", String.valueOf(mRed.getmPayType()));
				sendTask.addNameValuePair("wishing", mRed.getRpWish());
				sendTask.addNameValuePair("total_amount", String.valueOf((int)(mRed.getRpMount()*100+0.5)));
				sendTask.addNameValuePair("uid", mRed.getRpSenderID());
				sendTask.addNameValuePair("receiver", mRed.getRpReceiverID());
				sendTask.addNameValuePair("receiver_type", mRed.getRpSrcType());
				// total_num and rp_type are posted only for group packets; every other field is
				// posted for both.
				if("group".equals(mRed.getRpSrcType())){
					sendTask.addNameValuePair("total_num", String.valueOf(mRed.getRpNum()));
					sendTask.addNameValuePair("rp_type", mRed.getRpType());
				}
				sendTask.addNameValuePair("sign", mRed.getSign());
				sendTask.execute(RedPacketUrlUtil.getSendRedPacket());
			}
		}
	}
	
	/**
	 * Creates the loading dialog only when there is none, and shows it only if it is hidden, so
	 * repeated calls show one dialog.
	 */
	private void showWaitingDialog() {
		if (mWaitingDialog == null) {
			String waitingTip = getString(R.string.mail_list_refreshing);
			mWaitingDialog = DialogFactory.getLoadingDialog(SendRedPacketActivity.this, waitingTip, true, null);
		}
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}
	
	/**
	 * Dropping the reference after dismissing means the next showWaitingDialog builds a fresh
	 * dialog.
	 */
	private void hideWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}
	
	/**
	 * Fills the pay request from the uid, total and pay token, signs it and opens the pay-type
	 * chooser.
	 */
	private void callAlipay(){
		long time = System.currentTimeMillis();
		params = new OPPPayRequestParams();
		params.setPlatformId("0003");
		params.setTransactionId("YOUR_TRANSACTION_ID");
	    params.setAccountCode(ProfileDO.getInstance().getUid());
		params.setAccountType("1");
		// The order id and the transaction date both come from the same millisecond time, so they
		// match.
		params.setOrderId("up"+time);
		params.setPhoneNo(ProfileDO.getInstance().getUid());
		params.setOriginId("0003");
		params.setPayInfo(Utf8Util.getUTF8String("小移红包"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeString = sdf.format(new Date(time));
		params.setTransacitonDate(timeString);
		params.setPayAmount(""+total);
		params.setToken(token);
		// The verify code is computed after every other field is set. A field changed after this
		// line would not be covered by it.
		String sign = RedPacketUtil.getSign(params);
		params.setVerifyCode(sign);
		@SuppressWarnings("unchecked")
		HashMap<String, String> map =  (HashMap<String, String>) BeanConvert.beanToMap(params);
		OPPChoosePayType opp = new OPPChoosePayType(this, map, null);
		opp.requestChoosePayType();
		// Send is re-enabled here, but isRefreshing stays set until onResume or onNewIntent clears
		// it.
		mSend.setEnabled(true);
	}
	
	/**
	 * Fetches a pay token for this uid and hands it to callAlipay. Send stays disabled while the
	 * request runs.
	 */
	private void getToken(){
		final String url = RedPacketUrlUtil.getPayToken()+"?uid="+ProfileDO.getInstance().getUid();
		if(!isRefreshing){
			isRefreshing = true;
			mSend.setEnabled(false);
			tokenParser = new RedPacketParser(){
				@Override
				public void onFinish(Object obj) {
					tokenTryTimes = 0;
					if (obj != null && obj instanceof PayTokenBean) {
						PayTokenBean res = (PayTokenBean) obj;
						token = res.getToken();
						callAlipay();
					}else {
						isRefreshing = false;
						mSend.setEnabled(true);
						MyLogger.getLogger(SendRedPacketActivity.this.getLocalClassName()).e("get token return null!");
						Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailed(Object obj) {
					MyLogger.getLogger().e("get token error!");
					if(obj != null && obj instanceof ErrorResult){
						ErrorResult err = (ErrorResult) obj;
						if (err.getState_code() == 401 && tokenTryTimes < 2) {
							tokenTryTimes++;
							RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_pay_token, SendRedPacketActivity.this,
									tokenParser, url);
							task.execute(UrlUtil.OAUTH_TOKEN);
							// Returning here skips the reset below, so send stays disabled and
							// isRefreshing stays set while the retry runs.
							return;
						}else{
							tokenTryTimes = 0;
							Toast.makeText(RCSApp.getInstance(), err.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
					}
					// Every final failure path ends here, freeing the flag and the button for
					// another tap.
					isRefreshing = false;
					mSend.setEnabled(true);
				}
			};
			// This local holds the stored https_token and shadows the field token, which holds the
			// pay token.
			String token = RCSSharedPreferences.getString("https_token", "");
			if(TextUtils.isEmpty(token)){
				RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_pay_token, this, 
						tokenParser,url);
				task.execute(UrlUtil.OAUTH_TOKEN);
			}else{
				RedPacketRequestGetTask getPayToken = new RedPacketRequestGetTask(token, 
						RedPacketTaskType.get_pay_token, this, tokenParser);
				getPayToken.execute(url);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only for a focused EditText touched outside its bounds. The comparisons are
	 * strict, so a touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null window token skips the call, so a view with no window does nothing.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
