/*
 * Lets the user pick up to ten recipients, either from a list or through a contact-tree picker,
 * and then does one of two things. It forwards one stored message to every pick, or it hands the
 * picks back to the activity that opened it. The selection lives in three structures kept in step
 * by the select callback and the chip helpers: resultMap keyed by address, uidList in order of
 * selection, and imageViewMap holding one avatar chip per address inside picLayout. The confirm
 * button either returns ContactInfo objects with result code 110, or asks for confirmation and
 * then sends once per recipient before finishing.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.RecipientInfo;
import com.evrerel.chinamobile.message.adapter.ForwardMessageAdapter;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.util.FileUploadInfo;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.ChatManager;
import com.evrerel.chinamobile.util.StringUtils;

/**
 * 消息转发
 */
public class ForwordMessageActivity extends Activity implements AdapterView.OnItemClickListener{

	public static final String MESSAGE_ID = "msg_id";
	/**
	 * Request code for the picker in forward mode; its result replaces the whole current
	 * selection.
	 */
	public static final int SEND_MULTI_FORWARD_MESSAGE = 100;

	private ListView listView;
	private LinearLayout picLayout;
	private FrameLayout picView;
	private TextView tvSelectMore, titleBackView;
	private TextView yesBtn;
	private RelativeLayout yesBtnLayout;
	private Context mContext;

	private List<RecipientInfo> mList;
	private RcsMessage rcsMessage;
	private ForwardMessageAdapter mAdapter;

	/**
	 * Uids passed in by the caller in return mode; rows whose formatted phone appears here get a
	 * disabled checkbox, and the list is passed on to the picker.
	 */
	private ArrayList<String> mSelectedPhoneList;
	
	/**
	 * Chosen recipients keyed by address; handed to the adapter so it can mark checked rows, and
	 * capped at ten entries by onSelected.
	 */
	private HashMap<String, RecipientInfo> resultMap;
	private ForwardMessageAdapter.SelectCallBack mSelectCallBack;
	private ArrayList<ContactInfo> contactInfos;
	private HashMap<String, SimpleDraweeView> imageViewMap;
	/**
	 * Addresses in the order they were added; getSelectList walks this list, so the returned
	 * ContactInfo order follows selection order.
	 */
	private ArrayList<String> uidList;
	/**
	 * Once the chip row grows past 280dp, the scroll view's width is fixed at that row width and
	 * recorded in scrollViewMinWidth; both are reset when the row shrinks back.
	 */
	private boolean isFirstGetWidth = true;
	private int scrollViewMinWidth = 0;


	/**
	 * Value of the "key_request_from" extra, -1 when the extra is absent; -1 means forward mode,
	 * any value of 0 or more means the selection is returned to the caller.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forword_message);
		// initView must run first because initData uses listView, titleBackView and tvSelectMore.
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.conv_list);
		picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		picView = (FrameLayout) findViewById(R.id.pic_view);
		tvSelectMore = (TextView) findViewById(R.id.tv_select_more);
		titleBackView = (TextView) findViewById(R.id.titlebar_title_name);
		yesBtnLayout = (RelativeLayout) findViewById(R.id.contacts_ok_btn_layout);
		yesBtn = (TextView) findViewById(R.id.contacts_ok_btn);

		yesBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In return mode nothing is sent: the selection is converted to ContactInfo and
				// returned with result code 110.
				if (type > -1){
					Intent intent = new Intent();
					getSelectList();
					intent.putParcelableArrayListExtra("key_result_to_taskflow", contactInfos);
					setResult(110, intent);
					finish();

				}else {
					showForwardDialog();
				}
			}
		});
	}
	/**
	 * Held in a field so onDestroy can dismiss it if it is still showing when the activity goes
	 * away.
	 */
	private Dialog confirmDialog;
	@Override
	protected void onDestroy() {
		if (confirmDialog != null && confirmDialog.isShowing())
			confirmDialog.dismiss();
		super.onDestroy();
	}
	private void showForwardDialog() {
		// Only the "发送" button gets a listener, and it starts the per-recipient sends.
		confirmDialog = DialogFactory.getConfirmDialog(this, "",
				"确定转发给多人", "取消", "发送", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doForWardMessage();
					}
				});
		if (confirmDialog != null && !confirmDialog.isShowing())
			confirmDialog.show();
	}

	private void initData() {
		mContext = this;
		imageViewMap = new HashMap<String, SimpleDraweeView>();
		uidList = new ArrayList<String>();
		resultMap = new HashMap<String, RecipientInfo>();
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("key_request_from", -1);
			// Return mode loads recipients with argument 1; forward mode uses 0 and also loads the
			// message to forward by its id.
			if (type > -1){
				mList = MsgUtil.getListRecipient(1);
				mSelectedPhoneList =intent.getStringArrayListExtra("key_selected_uid_list");
				
			}else {
				int msgId = intent.getIntExtra(MESSAGE_ID, -1);
				rcsMessage = MsgUtil.getMsgById(msgId);
				mList = MsgUtil.getListRecipient(0);
			}
		}
		mSelectCallBack = new ForwardMessageAdapter.SelectCallBack() {
            
			@Override
			public SelectResultType onSelected(String uid,RecipientInfo r) {
				SelectResultType type;
				if (resultMap.containsKey(uid)) {
					type = SelectResultType.CONTAIN;
				} else if (resultMap.size() >= 10) {
					Toast.makeText(mContext, "转发人数上限为10人", Toast.LENGTH_SHORT)
					.show();
					type = SelectResultType.MAX_NUM;
				} else {
					resultMap.put(uid, r);
					addPicItem(r);
					mAdapter.notifyDataSetChanged();
					type = SelectResultType.SUCCESS;
				}
				return type;
			}

			@Override
			public SelectResultType onUndoSelected(String uid) {
				SelectResultType type;
				if (resultMap.containsKey(uid)) {
					resultMap.remove(uid);
					delPicItem(uid);
					mAdapter.notifyDataSetChanged();
					type = SelectResultType.SUCCESS;
				} else {
					type = SelectResultType.NOT_CONTAIN;
				}
				return type;
			}

			@Override
			public void refreshView() {
				// Button text carries the count, so three picks show "发送(3)"; with no picks the
				// button is hidden.
				if (resultMap.size() > 0) {
					yesBtnLayout.setVisibility(View.VISIBLE);
					yesBtn.setText("发送(" + resultMap.size() + ")");
					yesBtn.setAlpha(1);
					yesBtnLayout.setEnabled(true);
					yesBtn.setTextColor(getResources().getColor(R.color.cor1));
				} else {
					yesBtnLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void hideSearchLayout() {

			}

			@Override
			public boolean isCheckBoxEnable(String phone) {
				// A row is disabled for the user's own uid, or when its formatted phone is in
				// mSelectedPhoneList; with a null list only the user's own uid is excluded.
				return !(TextUtils.equals(phone,ProfileDO.getInstance().getUid())||(mSelectedPhoneList!=null&&mSelectedPhoneList.contains(MsgUtil.formatPhoneNum(phone))));

			}
		};
		// The adapter receives resultMap together with the callback that changes the selection.
		mAdapter = new ForwardMessageAdapter(mContext, resultMap,
				mSelectCallBack);
		mAdapter.bindSearchData(mList, "");
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		titleBackView.setText("选择联系人");
		tvSelectMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "more" button opens the contact-tree picker, using request code 107 in
				// return mode or SEND_MULTI_FORWARD_MESSAGE in forward mode.
				if (type > -1){
					doDailySelect();
				}else {
					doForwardSelect();
				}
			}

		});
	}


	/**
	 * Sends the current selection as preselected contacts with origin 113; the reply is handled by
	 * the first branch of onActivityResult.
	 */
	private void doForwardSelect() {
		getSelectList();
		Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 113);
		intent.putExtra("key_selected_contact_list", contactInfos);
		intent.putExtra("is_show_xiaoyi", true);
		startActivityForResult(intent, SEND_MULTI_FORWARD_MESSAGE);
	}
	/**
	 * Uses request code 107; the picker's result is passed straight back to this activity's own
	 * caller.
	 */
	private void doDailySelect() {
		getSelectList();
		Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 107);
		intent.putExtra("key_selected_contact_list", contactInfos);
		intent.putStringArrayListExtra("key_selected_uid_list", mSelectedPhoneList);
		startActivityForResult(intent, 107);
	}

	/**
	 * Rebuilds contactInfos from uidList; recipients of type 0 get their tele formatted as a phone
	 * number, others keep the raw address. Each uid must have a resultMap entry, which addPicItem
	 * and delPicItem keep true.
	 */
	private void getSelectList() {
		if (contactInfos == null) {
			contactInfos = new ArrayList<ContactInfo>();
		} else {
			contactInfos.clear();
		}
		for (String uid:uidList) {
			ContactInfo contactInfo = new ContactInfo();
			RecipientInfo recipientInfo = resultMap.get(uid);
			contactInfo.tele=uid;
			if (recipientInfo.getType()==0)
				contactInfo.tele=MsgUtil.formatPhoneNum(uid);
			contactInfo.groupType=recipientInfo.getType();
			contactInfo.imag=recipientInfo.getAvatarImg();
			contactInfo.name=recipientInfo.getAvatarName();
			contactInfos.add(contactInfo);
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// The picker result replaces the selection: all three structures and the chips are
		// cleared. Each contact is then re-added through onSelected, so the ten-item cap and the
		// duplicate check still apply.
		if (requestCode == SEND_MULTI_FORWARD_MESSAGE && data != null) {
			resultMap.clear();
			uidList.clear();
			imageViewMap.clear();
			picLayout.removeAllViews();
			ArrayList<ContactInfo> infos = data.getParcelableArrayListExtra("key_result_to_forward");
			for (ContactInfo contactInfo : infos) {
				String address = contactInfo.tele;
				// Personal contacts get an address of the form "+86" + tele + "_" + group code, so
				// tele "138" with code "g" becomes "+86138_g".
				if (contactInfo.groupType == 0) {
					address = "+86" + address + "_" + ProfileDO.getInstance().getGroupCode();
				}
				RecipientInfo recipientInfo = new RecipientInfo(contactInfo.groupType, address, 11);
				recipientInfo.setAvatarName(contactInfo.name);
				recipientInfo.setAvatarImg(contactInfo.imag);
				mSelectCallBack.onSelected(address,recipientInfo);
			}
			// onSelected does not update the button, so refreshView runs once after the loop.
			mAdapter.notifyDataSetChanged();
			mSelectCallBack.refreshView();
		}
		// The picker's data is returned unchanged with RESULT_OK, and this activity closes.
		if (requestCode == 107 && data != null){
			setResult(Activity.RESULT_OK,data);
			finish();
		}
	}
	public void onClickEmptyView(View v) {
	}

	/**
	 * Measures the row with unspecified specs to get its full content width, then scrolls the
	 * parent there 100 ms later so the newest chip is in view.
	 */
	private void setScrollerPosition(final LinearLayout layout) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);
		// picLayout's parent must be a HorizontalScrollView, or this cast throws.
		final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
		final int hswidth = hsView.getChildAt(0).getMeasuredWidth();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsView.scrollTo(hswidth, 0);
			}
		}, 100);
	}


	/**
	 * Builds a circular 41dp avatar chip with an 8dp left margin. Its tag holds the address, so
	 * tapping it undoes that selection and refreshes the button.
	 */
	private void addPicItem(RecipientInfo recipientInfo) {
		SimpleDraweeView imageView = new SimpleDraweeView(
				mContext);
		RoundingParams roundingParams = new RoundingParams();
		roundingParams.setRoundAsCircle(true);

		imageView.getHierarchy().
				setPlaceholderImage(R.drawable.public_avatar_s);

		imageView.getHierarchy().setRoundingParams(roundingParams);

		int oneDp2Px = Utility.dip2px(mContext,1f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(oneDp2Px*41, oneDp2Px*41);
		lp.leftMargin = oneDp2Px*8;
		imageView.setLayoutParams(lp);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = (String) v.getTag();
				if (mSelectCallBack.onUndoSelected(uid) == SelectResultType.SUCCESS) {
					mSelectCallBack.refreshView();
				}
			}
		});
		// A null uri for an empty avatar URL leaves the placeholder image showing.
		Uri uri = null;
		if (!TextUtils.isEmpty(recipientInfo.getAvatarImg()))
			uri = Uri.parse(recipientInfo.getAvatarImg());
		imageView.setImageURI(uri);
		imageViewMap.put(recipientInfo.getAddress(), imageView);
		uidList.add(recipientInfo.getAddress());
		picLayout.addView(imageView);
		imageView.setTag(recipientInfo.getAddress());
		// getWidth reports the last laid-out width, which does not yet include this chip. Past
		// 280dp (840px at density 3) the scroll view's width is frozen, so the row scrolls instead
		// of growing.
		if (isFirstGetWidth){
			int i = picLayout.getWidth();
			if (i > (oneDp2Px*280)){
				scrollViewMinWidth = i;
				((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = i;
				isFirstGetWidth = false;
			}
		}
		setScrollerPosition(picLayout);
	}

	/**
	 * Removes the chip and the matching entries; if the row's width is back at or below the
	 * recorded width, the scroll view returns to wrap_content and width locking is re-armed.
	 */
	private void delPicItem(String uid) {
		ImageView temp = imageViewMap.get(uid);
		picLayout.removeView(temp);
		imageViewMap.remove(uid);
		uidList.remove(uid);
		int i = picLayout.getWidth();
		if (i <= scrollViewMinWidth)
		{
			isFirstGetWidth = true;
			((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View clickView,
			int position, long id) {
		// Row clicks are passed on to the adapter's own handler.
		mAdapter.onItemClick(parentView, clickView, position);
	}

	private void doForWardMessage() {
		// Without a network the activity stays open with its selection intact, and only a toast is
		// shown.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_ill, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String serviceName = XmppConfig.getInstance().getXmppServiceName();
		final ArrayList<RecipientInfo> recipientInfos = new ArrayList<RecipientInfo>();
		// Copied from a HashMap, so recipients are sent in hash order, not in selection order.
		recipientInfos.addAll(resultMap.values());

		for (RecipientInfo recipientInfo : recipientInfos) {

			// Opens a chat for each recipient at its app-key-prefixed address plus "@" and the
			// service name, before sending anything.
			ChatManager
					.getInstanceFor(XmppConnectionManager.getInstance().getConnection())
					.createChat(
							StringUtils.getStringWithAppKey(recipientInfo
									.getAddress()) + "@" + serviceName,
							null, null);
			if (recipientInfo.getType() == 0) {
				MsgUtil.getConversationId(0, recipientInfo.getAddress(), 0, recipientInfo.getAvatarName(),recipientInfo.getAvatarImg());
			}
			// Content types 0, 11 and 12 are sent as text. Types 2, 6, 1 and 15 forward the
			// already uploaded file when its URLs exist, or else resend the local file. Type 14
			// has its own text path, and any other type sends nothing.
			switch (rcsMessage.getContentType()) {
				case 0:
				case 11:
				case 12:
					if (recipientInfo.getType () == 0) {
						MessageService.getService().sendTextChatMessage(recipientInfo.getAddress(), rcsMessage.content, 0, 0, null, true);
					} else {
						MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
						qInfo.mContributionId = recipientInfo.getAddress();
						MessageService.getService().sendTextMultlUserChatMessage(qInfo, rcsMessage.content, rcsMessage.getContentType(), null,true);
					}
				break;
				case 6:
				case 2:
					// Types 2 and 6 need only the transfer URL, while types 1 and 15 below need
					// both the thumbnail and the transfer URL.
					if (!TextUtils.isEmpty(rcsMessage.getTrsf())) {
						FileUploadInfo fileUploadInfo = getFileUploadInfo(rcsMessage.content, rcsMessage.contentType, rcsMessage.getThumb_url(), rcsMessage.getTrsf());
						MessageService.getService().onForwardFile(fileUploadInfo, recipientInfo.getAddress(), rcsMessage.contentType, recipientInfo.getType());
					} else {
						MessageService.getService().sendFileMessage(recipientInfo.getAddress(), rcsMessage.content, rcsMessage.getContentType(), recipientInfo.getType(), null, true, null);
					}
				break;
				case 15:
				case 1:
					String middleUrl = rcsMessage.getThumb_url();
					String orgUrl = rcsMessage.getTrsf();
					if (!TextUtils.isEmpty(middleUrl) && !TextUtils.isEmpty(orgUrl)) {
						FileUploadInfo fileUploadInfo = getFileUploadInfo(rcsMessage.content, rcsMessage.contentType, rcsMessage.getThumb_url(), rcsMessage.getTrsf());
						MessageService.getService().onForwardFile(fileUploadInfo, recipientInfo.getAddress(), rcsMessage.contentType, recipientInfo.getType());
					} else {
						MessageService.getService().sendFileMessage(recipientInfo.getAddress(), rcsMessage.content, rcsMessage.getContentType(), recipientInfo.getType(), null, true, null);
					}
				break;
				case 14:
					// For type 14, a personal recipient gets content with type 14, but a group
					// gets backup1 with type 0.
					if (recipientInfo.getType () == 0) {
						MessageService.getService().sendTextChatMessage(recipientInfo.getAddress(), rcsMessage.content,14, 0,null, true);
					} else {
						MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
						qInfo.mContributionId = recipientInfo.getAddress();
						MessageService.getService().sendTextMultlUserChatMessage(qInfo, rcsMessage.backup1, 0, null, true);
					}
					break;
				default:
					break;
			}


		}
		// The result is set right after the send calls are issued; this method does not wait for
		// any of them to finish.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Built from the local path; File.length gives 0 when the file does not exist, so a missing
	 * local copy yields a length of zero.
	 */
	private FileUploadInfo getFileUploadInfo(String filePath, int msgType, String middleUrl, String orgUrl) {
		FileUploadInfo fileUploadInfo = new FileUploadInfo();
		File file = new File(filePath);

		fileUploadInfo.setFile(file);
		fileUploadInfo.setFileLength(file.length());
		fileUploadInfo.setName(file.getName());
		fileUploadInfo.setFlieType(MsgUtil.getType(msgType));
		fileUploadInfo.setFilePath(filePath);
		fileUploadInfo.setMiddleUrl(middleUrl);
		fileUploadInfo.setOrgUrl(orgUrl);
		return fileUploadInfo;
	}
}
