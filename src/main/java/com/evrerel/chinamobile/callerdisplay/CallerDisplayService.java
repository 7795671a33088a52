/*
 * Shows a draggable floating window over other apps and the lock screen, with the caller's photo,
 * name, unit, post and number. Each start intent carries a number and a call state. Ringing or a
 * new outgoing call shows the window, idle and unknown states remove it and stop the service, and
 * off-hook removes it only for conference numbers. Conference numbers get a fixed label at once,
 * while other numbers are looked up by a background task whose callback fills the views and
 * attaches the window. mViewCounts tracks whether the view is attached, and the dragged position
 * is saved to shared preferences and restored on the next create.
 */
package com.evrerel.chinamobile.callerdisplay;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.GetTeleInfoTask;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.imageloader.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电显示悬浮窗服务
 */
public class CallerDisplayService extends Service implements
		View.OnTouchListener {
	/**
	 * Intent extra keys read in onStart: the number as a String and the call state as an int.
	 */
	public static final String EXTAR_CALLER_PHONENUMBER = "phonenum";
	public static final String EXTAR_CALLER_PHONESTATE = "phonestate";

	private View mCallerDisplayView = null; // 此处将xml布局置为包含式，多个view移动的时候，全部跟着移动
	private ImageView mAvatarImageView = null; // 头像
	private TextView mNameTextView = null; // 名称
	private TextView mPostTextView = null; // 职位
	private TextView mDepartmentTextView = null; // 单位
	private TextView mTeleTextView = null;

	private float mTouchStartX; // 按下时的X坐标
	private float mTouchStartY; // 按下时的Y坐标
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mLayoutParams = null;

	/**
	 * addView adds only when this is 0, and dismissCallerDisplayView removes only when it is not
	 * 0. It therefore stays at 0 or 1 and prevents adding or removing the same view twice.
	 */
	private int mViewCounts = 0; // 已添加到窗口的view数量
	/**
	 * Last raw touch position, with y already shifted up by 25, read by updateViewPosition.
	 */
	private float x;
	private float y;
	/**
	 * Number from the latest start intent, also used in the log messages written by the callbacks.
	 */
	private String phonenum = "";
	/**
	 * Set in onDestroy so that a lookup result arriving afterwards is dropped instead of attaching
	 * the window.
	 */
	private boolean mDestroyed = false;

	/**
	 * On success, fills and shows the window from the first entry of the returned list. Failures,
	 * empty lists and a null first entry are only logged.
	 */
	private ContactRequestObserver observer = new ContactRequestObserver() {

		@Override
		public void IContactRequstObserver_LoadContactFinish(
				IContactTaskModel model, RequestResult result) {
			MyLogger.getLogger().e("observer");
			if (result == RequestResult.FAILED) {
				SdkLogger.Log("Search contact failed");
			} else {
				ContactInfoModel resultModel = (ContactInfoModel) model;
				if (resultModel.contactList != null
						&& resultModel.contactList.size() > 0) {
					ContactInfo mContactInfo = resultModel.contactList.get(0);
					if (mContactInfo == null) {
						MyLogger.getLogger().e(
								"网络请求num = " + phonenum + ",联系人信息为空");
					} else {
						MyLogger.getLogger().e(
								"网络请求num = " + phonenum + ",联系人信息name="
										+ mContactInfo.name);
						displayCallerView(mContactInfo);
					}

				} else {
					SdkLogger.Log("result is empty");
				}
			}

		}

	};

	/**
	 * 用联系人信息填充来电显示的View并显示
	 * 
	 * @param mContactInfo
	 */
	private void displayCallerView(ContactInfo mContactInfo) {
		// The views already exist from onCreate, so this only sets their content. addView then
		// attaches the window only if it is not shown yet, so a second result just refreshes the
		// text.
		MyLogger.getLogger().e(
				"displayCallerView num = " + phonenum + ",联系人信息name="
						+ mContactInfo.name);
		ImageManager.from(this).displayImage(mAvatarImageView,
				mContactInfo.imag, R.drawable.public_avatar_m);
		mNameTextView.setText(mContactInfo.name);
		mDepartmentTextView.setText(mContactInfo.organizationName);
		mPostTextView.setText(mContactInfo.position_name);
		mTeleTextView.setText(mContactInfo.tele);
		addView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		MyLogger.getLogger("CallerDisplayService").e("onCreate");
		// init inflates the view and prepares the layout params before any onStart, which relies
		// on both.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		MyLogger.getLogger("CallerDisplayService").e("onDestroy");

	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			phonenum = intent.getStringExtra(EXTAR_CALLER_PHONENUMBER);
			MyLogger.getLogger(CallerDisplayService.class.getName()).d(
					"phonenum: " + phonenum);
			// The default is CALL_STATE_IDLE, so an intent without a state clears the overlay.
			int state = intent.getIntExtra(EXTAR_CALLER_PHONESTATE, TelephonyManager.CALL_STATE_IDLE);
			MyLogger.getLogger(CallerDisplayService.class.getName()).d(
					"state: " + state);
			// 只要是空闲狀態，就清除View
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				// 无论是什么包都清除掉之前的弹窗
				MyLogger.getLogger().d("state: CALL_STATE_IDLE");
				// The counter is at most 1, so this dismiss always leaves it at 0, and every idle
				// intent stops the service here.
				dismissCallerDisplayView();
				if (mViewCounts == 0) {
					stopSelf();
					return;
				}
			}
			// 防止NPE,需要检测是否有电话号码
			if (phonenum != null && !phonenum.equals("")) {
				switch (state) {
				// A new outgoing call is handled the same way as an incoming ring.
				case CallerStatusReceiver.CALL_STATE_NEW_OUTGOING:
				case TelephonyManager.CALL_STATE_RINGING:
					MyLogger.getLogger().e("ring show");
					showOrUpdateCaller(phonenum); // 响铃时显示contactView
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					MyLogger.getLogger().e("idle dismiss");
					dismissCallerDisplayView(); // 空闲时清除contactView
					stopSelf();
					break;
				// When a call is picked up, ordinary numbers keep the window. Only conference
				// numbers have it removed and the service stopped.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					MyLogger.getLogger().e("hook");
					// 电话会议号码摘机时清除弹窗
					if (TeleConferenceManager.getInstance().isGroupCallTele(
							phonenum)) {
						MyLogger.getLogger().e("hook dismiss");
						dismissCallerDisplayView();
						stopSelf();// 然后停止Service
						MyLogger.getLogger().e("hook111");
					}
					break;
				// Any other state value removes the window and stops the service.
				default:
					MyLogger.getLogger().e("default dismiss");
					dismissCallerDisplayView();
					stopSelf();
					break;
				}
			} else {
				MyLogger.getLogger().e("phonenum为空");
			}

		}
	}

	/**
	 * 初始化各种配置
	 */
	private void init() {
		initWindow(); // 初始化窗体配置
		initCallerDisplayView(); // 初始化自定义的来电显示界面

	}

	/**
	 * 初始化自定义的来电显示界面
	 */
	private void initCallerDisplayView() {
		mCallerDisplayView = View
				.inflate(this, R.layout.view_caller_display, null);
		findCallerDisplayViews(); // 获取自定义View中每个控件

	}

	/**
	 * 获取自定义View中每个控件
	 */
	private void findCallerDisplayViews() {
		mAvatarImageView = (ImageView) mCallerDisplayView
				.findViewById(R.id.iv_avatar);
		mNameTextView = (TextView) mCallerDisplayView
				.findViewById(R.id.tv_name);
		mDepartmentTextView = (TextView) mCallerDisplayView
				.findViewById(R.id.tv_department);
		mPostTextView = (TextView) mCallerDisplayView
				.findViewById(R.id.tv_post);
		mTeleTextView = (TextView) mCallerDisplayView
				.findViewById(R.id.tv_tele);

		mCallerDisplayView.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissCallerDisplayView();
					}
				});
		mCallerDisplayView.setOnTouchListener(this);
	}

	/**
	 * 初始化窗体配置
	 */
	private void initWindow() {
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT makes the view a system-level overlay above other apps. The flags pass
		// touches outside the window to what lies behind it, show it over the keyguard and turn
		// the screen on.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		// Top-left gravity makes x and y absolute offsets from the screen's top-left corner,
		// matching the raw coordinates used while dragging.
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 恢复上次拖动后保存的位置
		mLayoutParams.x = RCSSharedPreferences.getInt("call_show_position_x", 0);
		mLayoutParams.y = RCSSharedPreferences.getInt("call_show_position_y", 0);
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every event, so the view keeps receiving the whole gesture and the
		// window follows the finger.
		x = event.getRawX();
		y = event.getRawY() - 25; // 25是系统状态栏的高度
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Offset of the finger inside the view at press time, kept so that the window does not
			// jump under the finger.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();
			// Reset after release; the next ACTION_DOWN sets them again.
			mTouchStartX = mTouchStartY = 0;
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 跟新View的位置
	 */
	private void updateViewPosition() {
		// Example: a finger at raw x 300 that pressed 40 px from the view's left edge puts the
		// window at x 260. Raw y 525 pressed 50 px down gives 525 − 25 − 50 = 450.
		mLayoutParams.x = (int) (x - mTouchStartX);
		mLayoutParams.y = (int) (y - mTouchStartY);

		// updateViewLayout此方法参数必须为mCallerDisplayView
		if (mViewCounts > 0) { // view未添加到窗口时不能更新布局
			mWindowManager.updateViewLayout(mCallerDisplayView, mLayoutParams);
			// Saving on every move means the last drag position is what initWindow restores the
			// next time the service is created.
			RCSSharedPreferences.putInt(
					"call_show_position_x", mLayoutParams.x);
			RCSSharedPreferences.putInt("call_show_position_y",
					mLayoutParams.y);
		}
	}

	/**
	 * 删除来电显示的控制UI
	 */
	private void dismissCallerDisplayView() {
		MyLogger.getLogger().e("启动清除弹窗");
		if (mViewCounts != 0) {
			mWindowManager.removeView(mCallerDisplayView);
			MyLogger.getLogger().e("清除弹窗");
			--mViewCounts;
		}
	}

	/**
	 * 显示contactView
	 * 
	 * @param num
	 *            来电显示号码
	 */
	private void showOrUpdateCaller(String num) {
		// 电话会议号码直接显示会议名称
		if (TeleConferenceManager.getInstance().isGroupCallTele(num)) {
			MyLogger.getLogger().e("电话会议num = " + num);
			// Conference numbers skip the lookup and show a fixed conference name with the number.
			// Unit and post are cleared so that nothing from a previous caller remains.
			mNameTextView.setText("小移人家电话会议");
			mTeleTextView.setText(num);
			mDepartmentTextView.setText("");
			mPostTextView.setText("");
			addView();
		} else {
			MyLogger.getLogger().e("loadData  num = " + num);
			loadTeleInfoFromServer(num);
		}

	}

	/**
	 * Attaches the window only when it is not already attached, after waiting 500 ms. A
	 * RuntimeException from addView is logged and leaves the counter at 0, so a later call can try
	 * again.
	 */
	private void addView() {
		if (mViewCounts == 0) {
			try {
				Thread.sleep(500);
				MyLogger.getLogger().e("增加弹窗");
				mWindowManager.addView(mCallerDisplayView, mLayoutParams);
				++mViewCounts;
			} catch (RuntimeException e) {
				MyLogger.getLogger(CallerDisplayService.class.getName()).e("",
						e);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从服务器端获取电话的信息
	 * 
	 * @param contactTele
	 *            : 电话号码
	 */
	private void loadTeleInfoFromServer(String contactTele) {
		// Nothing is requested for an empty number. The number is normalized by
		// MsgUtil.formatPhoneNum and is used both as the task's key and, appended to the contact
		// server base, as the request address.
		if (!TextUtils.isEmpty(contactTele)) {
			String formatNum = MsgUtil.formatPhoneNum(contactTele);
			GetTeleInfoTask mGetContactInfoTask = new GetTeleInfoTask(formatNum,
					new GetTeleInfoTask.TeleInfoCallBack() {

						@Override
						public void getTeleInfo(ArrayList<ContactInfo> result) {
							// The result is dropped after onDestroy or when it is empty, and only
							// the first contact is shown.
							if (mDestroyed || result == null || result.size() < 1) {
								return;
							}
							ContactInfo mContactInfo = result.get(0);
							if (mContactInfo != null) {
								displayCallerView(mContactInfo);
							}
						}

						@Override
						public void getIdList(List<Long> idList) {

						}

					});
			// SERIAL_EXECUTOR runs queued tasks one at a time in submission order, so lookups for
			// successive calls do not run concurrently.
			mGetContactInfoTask.executeOnExecutor(
					AsyncTask.SERIAL_EXECUTOR,
					new String[] { ContactsUtil.CONTACT_CONTACT_SERVER + formatNum });
		}
	}

}
