/*
 * Shows the details of one device contact handed in by the launching screen: its name, its photo,
 * all of its phone numbers and one email address, read from the Android contacts provider.
 * onCreate inflates the layout, binds the views and calls init. init fills the screen through
 * getPersonInfo only when the "type" extra is "phone" and an "info" contact is present. The
 * numbers collected in listNum are shared state: tapping one in the inline list places a call, and
 * the SMS row opens a bottom popup over the same numbers whose choice goes to doSendSMS. The mail
 * row hands the shown address and name to the mail composer.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.commom.BaseBean;
import com.evrerel.chinamobile.contact.adapter.PhoneNumberAdapter;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.discovery.interestsgroup.view.NoScrollListView;
import com.evrerel.chinamobile.mail.activity.WriteMailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.view.AlwaysMarqueeTextView;
import com.evrerel.chinamobile.view.window.PopupWindowUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 小移好友详情
 */
public class FriendsDetailActivity extends Activity {

	@Bind(R.id.iv_back)
	ImageView ivBack;
	/**
	 * showPopupWindow also stores the inflated popup layout in this field, so after the SMS popup
	 * has opened once it no longer refers to the R.id.view widget.
	 */
	@Bind(R.id.view)
	View view;
	@Bind(R.id.tv_left_title)
	TextView tvLeftTitle;
	@Bind(R.id.tv_right)
	TextView tvRight;
	@Bind(R.id.iv_avatar)
	SimpleDraweeView ivAvatar;
	@Bind(R.id.iv_collect)
	ImageView ivCollect;
	@Bind(R.id.tv_name)
	TextView tvName;
	@Bind(R.id.iv_edit)
	ImageView ivEdit;
	@Bind(R.id.layout_name_edit)
	LinearLayout layoutNameEdit;
	@Bind(R.id.tv_duty)
	AlwaysMarqueeTextView tvDuty;
	@Bind(R.id.tv_department)
	AlwaysMarqueeTextView tvDepartment;
	@Bind(R.id.ll_profile_info)
	LinearLayout llProfileInfo;
	@Bind(R.id.profile_layout)
	RelativeLayout profileLayout;
	@Bind(R.id.lv_phone)
	NoScrollListView lvPhone;
	@Bind(R.id.tv_phone_two)
	TextView tvPhoneTwo;
	@Bind(R.id.shortphone_divider_line)
	View shortphoneDividerLine;
	@Bind(R.id.rl_phone_two)
	RelativeLayout rlPhoneTwo;
	@Bind(R.id.tv_phone_three)
	TextView tvPhoneThree;
	@Bind(R.id.fixedtele_divider_line)
	View fixedteleDividerLine;
	@Bind(R.id.rl_phone_three)
	RelativeLayout rlPhoneThree;
	@Bind(R.id.contactdetail_email_select)
	ImageView contactdetailEmailSelect;
	@Bind(R.id.tv_mail)
	TextView tvMail;
	@Bind(R.id.rl_mail)
	RelativeLayout rlMail;
	@Bind(R.id.rl_send_sms)
	RelativeLayout rlSendSms;
	@Bind(R.id.rl_send_task)
	RelativeLayout rlSendTask;
	@Bind(R.id.tv_home)
	TextView tvHome;
	@Bind(R.id.ll_pic)
	LinearLayout llPic;
	@Bind(R.id.rl_homepage)
	RelativeLayout rlHomepage;
	@Bind(R.id.tv_self_share)
	TextView tvSelfShare;
	@Bind(R.id.rl_send_card)
	RelativeLayout rlSendCard;
	@Bind(R.id.ll_other)
	LinearLayout llOther;
	@Bind(R.id.contact_scrollview_layout)
	ScrollView contactScrollviewLayout;
	/**
	 * act is this activity, kept as the Context for the adapters, the content resolver and the
	 * inflater.
	 */
	private Activity act;
	private String type;
	/**
	 * listNum holds one BaseBean per phone number, with the number as its name. Only getPersonInfo
	 * fills it. The inline list and the popup list both read it, and the position of a clicked row
	 * indexes it directly.
	 */
	private List<BaseBean> listNum;
	private PhoneNumberAdapter adapter;
	/**
	 * Holds the most recent SMS popup so its cancel and item handlers can dismiss it; each opening
	 * replaces it.
	 */
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife.bind, and binding must come before init, which
		// uses the bound views right away.
		setContentView(R.layout.activity_phone_contact_detail);
		ButterKnife.bind(this);
		init();
		
	}
	
	private void init(){
		act = this;
		// listNum starts empty and is handed to the adapter before any numbers exist;
		// getPersonInfo fills this same list and only then attaches the adapter to lvPhone.
		listNum = new ArrayList<>();
		adapter = new PhoneNumberAdapter(act, listNum);
		tvLeftTitle.setText("小移好友");
		tvRight.setVisibility(View.GONE);
		// Any other type, or a missing extra, leaves the name, avatar, list and mail fields as the
		// layout defines them, and listNum stays empty.
		type = getIntent().getStringExtra("type");
		if("phone".equals(type)){
			FriendContactInfoBean contactInfo = (FriendContactInfoBean) getIntent().getSerializableExtra("info");
			if(contactInfo != null)
			getPersonInfo(contactInfo);
		}
		lvPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Spaces are stripped before dialing, so "123 456" becomes "123456". An empty or
				// null number skips the replace and still reaches doCall, whose numeric check
				// decides the outcome.
				String phone = listNum.get(position).getName();
				if(!TextUtils.isEmpty(phone))
				phone = phone.replace(" ", "");
				doCall(phone);
			}
		});
		
	}
	
	/**
	 * Reads the numbers and the email for the bean's contact id, then sets the visibility of the
	 * list and the mail row to match what was found. Both provider queries run on the calling
	 * thread, inside onCreate.
	 */
	private void getPersonInfo(FriendContactInfoBean contactInfo) {
		String contactId = contactInfo.getContactId();
		String name = contactInfo.getName();
		tvName.setText(name);
		ivAvatar.setVisibility(View.VISIBLE);
		ivAvatar.setImageBitmap(contactInfo.getContactPic(act));
		// Only the number column is projected, which is why the loop reads column 0. A null
		// contact id becomes the string "null" through String.valueOf and is passed as the
		// selection argument.
		String[] projection = { Phone.NUMBER };
		Cursor telCursor = act.getContentResolver().query(Phone.CONTENT_URI, projection,
				Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
		// The null check sits in the loop condition, so a null cursor just yields no numbers;
		// otherwise each row adds one entry, so a contact with three numbers gives three list
		// rows.
		while (telCursor != null && telCursor.moveToNext()) {
			String tel = telCursor.getString(0);
			listNum.add(new BaseBean(tel, PhoneNumberAdapter.TYPE_PHONE));
		}
		if (telCursor != null) {
			telCursor.close();
		}
		// With no numbers the list is hidden and never gets an adapter.
		if(listNum.size()>0){
			lvPhone.setVisibility(View.VISIBLE);
			lvPhone.setAdapter(adapter);
		}else{
			lvPhone.setVisibility(View.GONE);
		}
		
		String mail = "";
		Cursor emails = act.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		// Every email row overwrites mail, so when a contact has several addresses only the last
		// row returned is shown.
		while (emails != null && emails.moveToNext()) {
			mail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		}
		if (emails != null) {
			emails.close();
		}
		
		// An empty result hides the whole mail row, which also removes the only way to reach
		// doSendMail.
		if (!TextUtils.isEmpty(mail)) {
			tvMail.setText(mail);
		}else{
			rlMail.setVisibility(View.GONE);
		}
	}
	
	// 呼叫
		private void doCall(String tel) {
			// Calls directly with ACTION_CALL instead of opening the dialer. Without the call
			// permission startActivity throws SecurityException, which is caught and shown as a
			// toast; input that CommonUtil.isNumeric rejects only shows a not-a-number message.
			if (CommonUtil.isNumeric(tel)) {
				try {
					Intent phoneIntent = new Intent();
					phoneIntent.setAction(Intent.ACTION_CALL);
					phoneIntent.setData(Uri.parse("tel:" + tel));
					this.startActivity(phoneIntent);
				} catch (SecurityException e) {
					MyLogger.getLogger(this.getLocalClassName()).e("call failed");
					ToastUtil.showMessage(this, R.string.permission_denial);
				}
			} else {
				ToastUtil.showMessage(this, R.string.data_is_not_number);
			}
		}

	// 发即时邮件
	private void doSendMail(String name) {
		// At least one configured mail account is required, otherwise a tip is shown. When
		// accounts exist but the address or the name is empty, the method returns without any
		// feedback.
		MailConfigDO[] mailConfigs = MailConfigDO.getAllInstance();
		if (mailConfigs != null && mailConfigs.length != 0) {
			// The address is read back from tvMail rather than from the contact, so it is whatever
			// getPersonInfo displayed.
			String address = tvMail.getText().toString().trim();
			if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
				Intent emailIntent = new Intent(this.act, WriteMailActivity.class);
				emailIntent.putExtra("type", 4);
				emailIntent.putExtra("MAIL_NAME", name);
				emailIntent.putExtra("MAIL_ADDRESS", address);
				this.startActivity(emailIntent);
			}
		} else {
			ToastUtil.showMessage(this, R.string.mail_dialog_tip);
		}
	}

	// 发送短信
	private void doSendSMS(String tel) {
		// Opens an SMS compose screen through an smsto: URI with an empty body, and uses the same
		// numeric check and SecurityException handling as doCall.
		if (CommonUtil.isNumeric(tel)) {
			try {
				Uri uri = Uri.parse("smsto:" + tel);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			} catch (SecurityException e) {
				MyLogger.getLogger(this.getLocalClassName()).e("send sms failed");
				ToastUtil.showMessage(this, R.string.permission_denial);
			}
		} else {
			ToastUtil.showMessage(this, R.string.data_is_not_number);
		}
	}
	
	@OnClick({ R.id.rl_mail, R.id.rl_send_sms, R.id.iv_back, R.id.rl_send_card,
		R.id.rl_send_task, R.id.layout_name_edit, R.id.iv_avatar, R.id.ll_profile_info, R.id.rl_homepage,
		R.id.iv_collect })
public void onClick(View view) {
	// Dispatch is by view id. Only back, mail and SMS have cases; every other id registered above
	// ends in default.
	switch (view.getId()) {
	case R.id.iv_back:
		finish();
		break;
	case R.id.rl_mail:
		if(!TextUtils.isEmpty(tvMail.getText().toString()))
		doSendMail(tvName.getText().toString());
		break;
	case R.id.rl_send_sms:
		showPopupWindow();
		break;
	default:
		break;
	}
}

	/**
	 * Builds a new popup on every call: a focusable window at the bottom of the screen that closes
	 * on an outside touch. It lists listNum under a title and has a cancel row.
	 */
	private void showPopupWindow() {
	// 加载popupWindow的布局文件
	view = LayoutInflater.from(act).inflate(R.layout.pop_base_list, null);
	popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
	popupWindow.setBackgroundDrawable(getResources()
			.getDrawable(R.drawable.public_bg_light_nm));
	popupWindow.setFocusable(true);
	popupWindow.setOutsideTouchable(true);
	popupWindow.setAnimationStyle(R.style.basePopupWindow);
	// The window is dimmed to half opacity while the popup shows; poponDismissListener restores it
	// on any dismissal, whether by cancel, an item tap or an outside touch.
	backgroundAlpha(0.5f);
	popupWindow.setOnDismissListener(new poponDismissListener());
	// 显示popupWindow
	popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	backgroundAlpha(0.5f);
	ListView listview = (ListView) view.findViewById(R.id.lv_base);
	TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
	tvTitle.setText("请选择号码");
	
	LinearLayout llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
	llCancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PopupWindowUtils.dismissPopupWindow(popupWindow);
		}
	});
	// A new adapter over the same listNum backs the popup, so its row positions match listNum
	// indexes.
	listview.setAdapter(new PhoneNumberAdapter(act,listNum));
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view,
				int position, long id) {
			// The popup is dismissed before sending, so the window alpha comes back even if
			// doSendSMS then shows an error toast.
			PopupWindowUtils.dismissPopupWindow(popupWindow);
			if (!TextUtils.isEmpty(listNum.get(position).getName())) {
				doSendSMS(listNum.get(position).getName().replace(" ", ""));
			}
		}
	});
	// With eight or more numbers the list is capped at the full screen width and half the screen
	// height, so a 1920-pixel-tall screen gives it 960 pixels. With fewer numbers it keeps the
	// layout's own size.
	if(listNum.size() >= 8){
		ViewGroup.LayoutParams lp = listview.getLayoutParams();
		lp.width = RCSApp.screen_width;
		lp.height = RCSApp.screen_height/2;
		listview.setLayoutParams(lp);
	}
}

	/**
	 * Registered as the popup's dismiss listener in showPopupWindow; it is the only path back to
	 * full window opacity.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of this activity's whole window. 1 is fully opaque, and the popup uses
		// 0.5.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
