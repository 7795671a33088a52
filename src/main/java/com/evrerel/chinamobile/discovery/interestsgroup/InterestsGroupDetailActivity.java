/*
 * Shows an interest group's details and adapts the screen to how it was opened: the "src" extra
 * selects a joined group, a group not yet joined, or a group reached from a conversation. initData
 * reads the intent, and initView then branches on src, conversation and mBean, so the two must run
 * in that order. Members arrive either from the intent or from a background thread that reports
 * back through mHandler, and doshowGrid renders contactList into a grid adapter. Quit, kick and
 * rename results come in through the MessageService.GroupListener methods, each of which posts its
 * work onto mHandler before touching views or the content provider. Joining, entering, renaming
 * the nickname and adding or removing members are handed to MessageService, an HTTP task or other
 * activities.
 */
package com.evrerel.chinamobile.discovery.interestsgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.contact.activity.GroupChatContactListActivity;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.discovery.interestsgroup.task.FileDownLoadCallback;
import com.evrerel.chinamobile.discovery.interestsgroup.task.FileDownLoadTask;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.RecipientCache;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.task.NickNameMotifyTask;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.GroupKickContactListActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.view.MyGridView;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.evrerel.smackx.XMPPLoginConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.evrerel.chinamobile.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣圈群详情
 * 
 */
public class InterestsGroupDetailActivity extends Activity implements View.OnClickListener, RecipientCache.ContactChangeListener, MessageService.GroupListener {

	private ScrollView svScroll; // scrollview
	private LinearLayout llTotal;
	private RoundImageView rivGroupAvatar; // 群头像
	private ImageView backgroundLogo; // 模糊背景
	private ImageView ivGroupImage; // 群logo
	private ImageView mForward; // 群成员向前
	private TextView atvMemberCount; // 成员数量
	private TextView tvGroupDes; // 群简介
	private TextView tvGroupName; // 群名称
	private TextView tvNickName; // 我在群里的昵称
	private RelativeLayout rlGroupMemberInfo; // 群成员信息
	private RelativeLayout rlGroupMemberView; // 群成员grid view
	private RelativeLayout rlGroupImage; // 群头像
	private RelativeLayout rlModifyPower; // 修改权限
	private MyGridView gvMembers; // 群成员
	private FrameLayout flLoading; // 加载阴影
	private Button btnDeleteandQuit; // 删除群
	private View mgridShadow; // Grid上的阴影
	private Button btnJoin; // 加入群聊
	private Button enterGroup;
	private SimpleContactGridViewAdapter mContactGridViewAdapter;
	/**
	 * Shared by the loader thread, the intent branch, the adapter's getCount and every member
	 * action; several of them reassign it rather than mutate it, while the adapter is built once
	 * from whichever list object it holds at that moment.
	 */
	private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
	/**
	 * Matched with contains() against the user's uid and members' tele, so a substring match
	 * counts as equal. It is set from the intent list, the background loader, showGridView or a
	 * transfer result.
	 */
	private String groupChairManNumber = null;// 群主号码
	private InterestsGroupBean mBean = null;
	/**
	 * initData defaults a missing "src" extra to 0, so the -1 here survives only when getIntent()
	 * returns null.
	 */
	private int src = -1; // 跳转位置(1:已加入的兴趣圈,0:未加入的兴趣圈,2:会话跳转进来)

	private static final String INTENT_KEY_ADDRESSES = "address";

	private Intent mIntent;
	
	/**
	 * IN_GROUP and NOT_IN_GROUP are the "src" values initView branches on, alongside CONVERSATION.
	 */
	public static final int IN_GROUP = 1;
	public static final int NOT_IN_GROUP = 0;

	/**
	 * 从会话跳转进来
	 */
	public static final int CONVERSATION = 2;
	/**
	 * Non-null only when the intent carried a "conversation" extra other than -1; several handlers
	 * dereference it without a null check.
	 */
	private Conversation conversation = null;
	private int conversationId = -1;
	private Switch mDetailSwitch; // 消息详情显示开关
	private Switch mReceiveSwitch;// 消息免打扰开关
	private Switch setTopSwitch; // 置顶开关
	/**
	 * Group address used by the silence switch, quit, rename, kick and add actions. initView fills
	 * it from the conversation and then overwrites it with mBean.getJid() when mBean exists.
	 */
	private String contributionId;
	private String tele;
	private String name;
	private String title;
	/**
	 * isTop and isSilent hold the state last pushed to the service, so the switch listeners act
	 * only when a switch differs from it.
	 */
	private boolean isTop;
	private boolean isSilent;

	private static final String INTENT_KEY_TITLE = "title";

	/**
	 * IDs handed to the Activity's managed-dialog calls showDialog and removeDialog.
	 */
	private static final int DIALOG_ID_QUIT_PROGRESS = 1000;
	private static final int DIALOG_ID_RENAME_SUBJECT = 1001;
	private static final int DIALOG_GROUP_RENAME_PROGRESS = 1002;
	private static final int DIALOG_KICK_MEMBER = 1003;
	/**
	 * Created as a field of an activity built on the main thread, so it runs on the main looper.
	 * what 1 means members were loaded and what 0 means none or a failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// An empty or null list leaves the loading shadow in place even when message 1
			// arrives.
			if (msg.what == 1 && contactList != null && contactList.size() > 0) {
				doshowGrid(false);
			}
			if (msg.what == 0) {
				// Hides the member row and grid when the loader found no members or threw.
				rlGroupMemberInfo.setVisibility(View.GONE);
				rlGroupMemberView.setVisibility(View.GONE);
			}
		}

	};
	
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interests_group_detail);
		// initView reads src, conversation and mBean, so initData has to fill them first.
		initData();
		initView();
	}

	private void initData() {
		mIntent = getIntent();
		if (null != mIntent) {
			mBean = mIntent.getParcelableExtra("group");
			src = mIntent.getIntExtra("src", 0);
			// -1 marks an absent conversation id. isTop is read only on this path and otherwise
			// stays false.
			if (mIntent.getIntExtra("conversation", -1) != -1) {
				conversationId = mIntent.getIntExtra("conversation", -1);
				conversation = MsgUtil.getConversationById(conversationId);
				isTop = MsgUtil.isConversationTop(conversationId);
			} else {
				conversation = null;
			}
		}
	}

	private void initView() {
		svScroll = (ScrollView) findViewById(R.id.sv_scroll);
		llTotal = (LinearLayout) findViewById(R.id.ll_total);
		rivGroupAvatar = (RoundImageView) findViewById(R.id.riv_group_avatar);
		rlGroupMemberInfo = (RelativeLayout) findViewById(R.id.rl_group_member);
		rlGroupMemberView = (RelativeLayout) findViewById(R.id.rl_group_member_view);
		rlGroupImage = (RelativeLayout) findViewById(R.id.rl_group_chat_img);
		rlModifyPower = (RelativeLayout) findViewById(R.id.rl_group_roomowner_transfer);
		tvGroupDes = (TextView) findViewById(R.id.tv_groupdetail);
		tvGroupName = (TextView) findViewById(R.id.group_name);
		backgroundLogo = (ImageView) findViewById(R.id.group_background_image);
		ivGroupImage = (ImageView) findViewById(R.id.iv_group_chat_img);
		atvMemberCount = (TextView) findViewById(R.id.tv_group_member_num);
		gvMembers = (MyGridView) findViewById(R.id.im_person_grid);
		mForward = (ImageView) findViewById(R.id.tv_group_member_back);
		flLoading = (FrameLayout) findViewById(R.id.im_person_grid_shadow);
		btnDeleteandQuit = (Button) findViewById(R.id.btn_deletequit);
		btnJoin = (Button) findViewById(R.id.btn_joingroup);
		enterGroup = (Button) findViewById(R.id.btn_enter_group);
		tvNickName = (TextView) findViewById(R.id.tv_group_nick_name);
		setTopSwitch = (Switch) findViewById(R.id.switch_group_chat_detail_mark_top_group);
		mReceiveSwitch = (Switch) findViewById(R.id.switch_new_msg_notify_receive);
		mDetailSwitch = (Switch) findViewById(R.id.switch_show_msg_detail);

		setTopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// initView calls setChecked(isTop) after isTop is already set, so that call finds
				// isChecked equal to isTop and sends nothing. Only a user toggle, such as false to
				// true, reaches markConversationAsTop.
				if (null != conversation && isChecked != isTop) {
					isTop = isChecked;
					MessageService.getService().markConversationAsTop(conversation.getId(), isChecked);
					conversation.setTopConversation(isChecked);
				}
			}
		});

		mReceiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					findViewById(R.id.rl_show_msg_detail).setVisibility(View.GONE);

				} else {
					findViewById(R.id.rl_show_msg_detail).setVisibility(View.GONE);
				}
				// Silence is pushed only for a type 1 conversation with a known contributionId,
				// and only when the new state differs from isSilent. The notify-receive update
				// below runs on every change.
				if (null != conversation && conversation.getType() == 1 && contributionId != null && isChecked != isSilent) {
					isSilent = isChecked;
					MsgUtil.setGroupSilent(isChecked, contributionId);
					MessageService.getService().slientGroup(contributionId, isChecked, new MessageService.OnGroupListener() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(String errorReason) {
						}
					});
				}
				// The address comes from the conversation's recipient when a conversation id was
				// passed, otherwise from the "address" extra.
				if (mIntent.getIntExtra("conversation", -1) != -1) {
					MessageService.getService().updateRecipientNotifyReceive(conversation.getmRecipientInfo().getAddress(), isChecked);
				} else {
					MessageService.getService().updateRecipientNotifyReceive(mIntent.getStringExtra("address"), isChecked);
				}
			}
		});
		mDetailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mIntent.getIntExtra("conversation", -1) != -1) {
					MessageService.getService().updateRecipientNotifyDetailReceive(contributionId, isChecked);
				} else {
					MessageService.getService().updateRecipientNotifyDetailReceive(mIntent.getStringExtra("address"), isChecked);
				}
			}
		});
		// Joined groups show the member area and the enter button and start the background member
		// load. Unjoined groups hide members and show only the join button.
		if (src == IN_GROUP) {
			rlGroupMemberInfo.setVisibility(View.VISIBLE);
			rlGroupMemberView.setVisibility(View.VISIBLE);
			findViewById(R.id.view22).setVisibility(View.VISIBLE);
			enterGroup.setVisibility(View.VISIBLE);
			getContactAndShow();
		} else if (src == NOT_IN_GROUP) {
			rlGroupMemberInfo.setVisibility(View.GONE);
			rlGroupMemberView.setVisibility(View.GONE);
			findViewById(R.id.view22).setVisibility(View.GONE);
			btnJoin.setVisibility(View.VISIBLE);
		} else if (src == CONVERSATION) {
			rlGroupMemberInfo.setVisibility(View.VISIBLE);
			rlGroupMemberView.setVisibility(View.VISIBLE);
			findViewById(R.id.view22).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_group_chat_detail_mark_top_group).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_recipient_msg_notify).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_show_msg_detail).setVisibility(View.GONE);
			findViewById(R.id.rl_group_chat_detail_clear_chat_records).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_group_modify_name).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_group_modify_name).setOnClickListener(this);
			btnDeleteandQuit.setVisibility(View.VISIBLE);

			// A type 1 conversation supplies the group address. A group already quit loses its
			// member grid and quit button; otherwise both switches are set to the stored states.
			if (null != conversation && conversation.getType() == 1) {
				contributionId = conversation.getmRecipientInfo().getAddress();
				boolean mGroupIsQuit = conversation.getmRecipientInfo().isQuitedGroup();
				if (mGroupIsQuit) {
					updateViewWhenGroupIsQuit();
				} else {
					isSilent = MsgUtil.isGroupSilent(contributionId);
					mReceiveSwitch.setChecked(isSilent);
					setTopSwitch.setChecked(isTop);
				}
			}
			
			// Falls back to the profile name when the intent carries no nickname.
			nickname=mIntent.getStringExtra("nickname");
			if (TextUtils.isEmpty(nickname)) {
				tvNickName.setText(ProfileDO.getInstance().getName());
			}else {
				tvNickName.setText(nickname);
			}
			ArrayList<ContactInfo> contactInfos = mIntent.getParcelableArrayListExtra("contactlist");
			// The first contact passed in is treated as the owner, and its tele becomes
			// groupChairManNumber. With no list, members are fetched in the background instead.
			if (contactInfos != null && contactInfos.size() > 0) {
				contactInfos.get(0).setGroupChairMan(true);
				contactList = contactInfos;
				groupChairManNumber = contactInfos.get(0).tele;
				doshowGrid(false);
			} else {
				getContactAndShow();
			}
		}

		// Fields from the group bean fill the avatar, description and name, and its jid replaces
		// any contributionId taken from the conversation.
		if (null != mBean) {
			if (!TextUtils.isEmpty(mBean.getUrl())) {
				showImageView();
			}
			if (!TextUtils.isEmpty(mBean.getDesc())) {
				tvGroupDes.setText(mBean.getDesc());
			}
			if (!TextUtils.isEmpty(mBean.getName())) {
				tvGroupName.setText(mBean.getName());
			}
			contributionId = mBean.getJid();
		}

		btnDeleteandQuit.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		enterGroup.setOnClickListener(this);
		svScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the ScrollView's own scrolling untouched.
				return false;
			}
		});

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onContactChanged() {
		// showGridView dereferences conversation, so the refresh runs only when one exists.
		if (conversation != null) {
			showGridView(false);
		}
	}

	private void updateViewWhenGroupIsQuit() {
		findViewById(R.id.rl_group_member_view).setVisibility(View.GONE);
		btnDeleteandQuit.setVisibility(View.GONE);
	}

	private void getContactAndShow() {
		// The service and database calls run off the main thread. The fields written here are read
		// on the UI side only after a handler message arrives. With a null mBean nothing is sent
		// and the loading shadow stays.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mBean != null) {
					try {
						groupChairManNumber = MessageService.getService().getGroupChairManNumber(mBean.getJid());
						contactList = MsgUtil.getMemberListWithOwner(mBean.getJid());
						if (contactList != null && contactList.size() > 0) {
							// The first entry returned with the owner is flagged as chairman so
							// the grid draws the admin badge on it.
							contactList.get(0).setGroupChairMan(true);
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						MyLogger.getLogger("getContactAndShow").d(e.toString());
						mHandler.sendEmptyMessage(0);
					}
				}
			}

		}).start();

	}

	/**
	 * Started with request code 1000, which onActivityResult handles by reading the new owner's
	 * "tele".
	 */
	public void onTransfer(View view) {

		Intent intent = new Intent(this, GroupChatContactListActivity.class);
		if (groupChairManNumber != null) {
			// The first contact is sent as the host whenever an owner number is known, so
			// contactList must not be empty then.
			intent.putExtra("key_groupchat_host", contactList.get(0));
		}
		intent.putExtra("key_groupchat_contact_list", contactList);
		intent.putExtra("type", 1);
		intent.putExtra("roomId", contributionId);
		startActivityForResult(intent, 1000);
	}

	/**
	 * 清空聊天记录
	 */
	public void onClearChatRecords(View v) {
		View.OnClickListener okEvent = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no conversation there is nothing to clear, and a "no records" toast is
				// shown instead.
				if (conversation != null) {
					MessageService.getService().deleteAllMessagesInConversation(conversation.getId());
					Toast.makeText(InterestsGroupDetailActivity.this, R.string.clear_chat_records_done, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(InterestsGroupDetailActivity.this, R.string.no_more_chat_records, Toast.LENGTH_SHORT).show();
				}
			}
		};
		DialogFactory.getConfirmDialog(this, R.string.dialog_title_default, //
				R.string.dialog_clear_message_prompt_content, //
				R.string.btn_subject_cancel, R.string.btn_subject_confirm, //
				null, okEvent).show();
	}

	private void showImageView() {
		// The local file name is the URL's last path segment. A URL ending "/img/a.png" maps to
		// MTC_DOWNLOAD_PATH + "/a.png", and its blurred copy to "/new_a.png".
		String path = RCSApp.MTC_DOWNLOAD_PATH + "/" + mBean.getUrl().substring(mBean.getUrl().lastIndexOf("/") + 1);
		File file = new File(path);
		if (file.exists()) {
			ImageLoader.getInstance().displayImage("file:///" + path, rivGroupAvatar);
			ImageLoader.getInstance().displayImage("file:///" + path, ivGroupImage);
			String path1 = RCSApp.MTC_DOWNLOAD_PATH + "/new_" + mBean.getUrl().substring(mBean.getUrl().lastIndexOf("/") + 1);
			File file1 = new File(path1);
			if (file1.exists()) {
				ImageLoader.getInstance().displayImage("file:///" + path1, backgroundLogo);
			} else {
				// The blurred background is generated only when no "new_" copy exists yet.
				blurImage(path);
			}
		} else {
			FileDownLoadTask mTask = new FileDownLoadTask(mBean.getUrl(), path, new FileDownLoadCallback() {
				@Override
				public void downloadFile(boolean success, String path) {
					if (success) {
						ImageLoader.getInstance().displayImage("file:///" + path, rivGroupAvatar);
						blurImage(path);
					}
				}
			});
			mTask.execute(new ImageView[] {});
		}
	}

	/**
	 * isChangeOwner is true only after an ownership transfer, when the list must be deduplicated
	 * and reordered. Other callers just redraw.
	 */
	private void doshowGrid(boolean isChangeOwner) {
		flLoading.setVisibility(View.GONE);
		gvMembers.setVisibility(View.VISIBLE);
		// The power-transfer row shows only when the owner number contains the user's uid.
		if (groupChairManNumber != null && groupChairManNumber.contains(ProfileDO.getInstance().getUid())) {
			rlModifyPower.setVisibility(View.VISIBLE);// 修改权限显示
		} else {
			rlModifyPower.setVisibility(View.GONE);// 修改权限显示
		}
		// 去重
		if (isChangeOwner) {
			// Trace for [A(old owner), B, A, C] with new owner C: A loses its flag; i=0 keeps A;
			// i=1 keeps B; i=2 drops the duplicate A and steps back to 1; i=2 reaches C, which
			// matches, is flagged and moved to the front, giving [C, A, B].
			contactList.get(0).setGroupChairMan(false);
			HashSet<String> hash = new HashSet<String>();
			boolean isCheck = true;
			for (int i = 0; i < contactList.size(); i++) {
				if (null != contactList.get(i)) {
					String tel = contactList.get(i).tele;
					if (hash.contains(tel)) {
						// Stepping i back after a removal makes the shifted next element get
						// checked.
						contactList.remove(i);
						i--;
					} else {
						hash.add(tel);
						if (isCheck) {
							if (groupChairManNumber != null && groupChairManNumber.contains(tel)) {
								// isCheck stops the owner search after the first match, so only
								// one member gets the badge.
								isCheck = false;// 更改群主的图标，只更改一次
								contactList.get(i).setGroupChairMan(true);
								ContactInfo cn = contactList.get(i);
								// Moving the match to index 0 shifts earlier elements right by
								// one, so index i now holds an entry already seen and the loop
								// skips nothing.
								contactList.remove(i);
								contactList.add(0, cn);
							}
						}
					}
				}
			}
		}
		// Created once with the list object held at that moment; later calls only reattach and
		// notify it.
		if (mContactGridViewAdapter == null) {
			mContactGridViewAdapter = new SimpleContactGridViewAdapter(this, R.layout.public_simple_contact_grid_item, contactList);
		}
		gvMembers.setAdapter(mContactGridViewAdapter);
		mContactGridViewAdapter.notifyDataSetChanged();
		atvMemberCount.setText(contactList.size() + "人");

		// The member row opens the full list only when there is at least one member.
		if (contactList.size() > 0) {
			rlGroupMemberInfo.setOnClickListener(this);
			mForward.setVisibility(View.VISIBLE);
		} else {
			rlGroupMemberInfo.setOnClickListener(null);
			mForward.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws member avatars plus trailing add or remove buttons, capped at eight cells.
	 */
	class SimpleContactGridViewAdapter extends ArrayAdapter<ContactInfo> {
		private ImageView imageMinus;
		private TextView text;
		private ImageView ivAdmin;
		private boolean isAdmin;

		public SimpleContactGridViewAdapter(Context context, int textViewResourceId, List<ContactInfo> objects) {

			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			// Admin means owning the group with more than one member. Counts: admin with 3 members
			// gives 5 (3 + add + remove); admin with 7 gives 8; non-admin with 3 gives 4 (3 +
			// add); any list of 8 or more gives 8.
			isAdmin=groupChairManNumber != null && groupChairManNumber.contains(ProfileDO.getInstance().getUid())&&contactList.size()>1;
			return 
					isAdmin&&contactList.size()<7 ? contactList.size() + 2 : contactList.size()<8 ? contactList.size()+1 : 8;			
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. The text, minus and admin views are stored in
			// adapter fields that showContact and addButton read, so they must be assigned before
			// either runs.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.public_simple_contact_grid_item, null);

			ImageView image = (ImageView) convertView.findViewById(R.id.img_photo);
			text = (TextView) convertView.findViewById(R.id.txt_name);
			imageMinus = (ImageView) convertView.findViewById(R.id.img_minus);
			ivAdmin = (ImageView) convertView.findViewById(R.id.iv_admin);

			// The last cell is remove for an admin and add otherwise. For an admin the
			// next-to-last cell is add. An admin with 7 members gets 8 cells, so positions 0 to 5
			// show members.
			if (position == getCount() - 1) {
				if (isAdmin	) {
					addButton(image, "删除", R.drawable.address_btn_subtract, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onClearToChat(v);
						}
					});
				} else {
					addButton(image, "添加", R.drawable.address_btn_plus, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onAppendToChat(v);
						}
					});
				}
			} else if(position==getCount()-2){
				if (isAdmin) {
					addButton(image, "添加", R.drawable.address_btn_plus, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onAppendToChat(v);
						}
					});
				}else{
					showContact(position, image);
				}
			}else{
				showContact(position, image);
			}
			return convertView;
		}

		private void showContact(int position, ImageView image) {
			// getItem reads the list given to the adapter's constructor, while getCount reads
			// contactList.
			final ContactInfo contact = getItem(position);
			if (contact != null) {
				text.setText(contact.name);
				contact.showAvatar(image, getContext());
				image.setTag(contact.name);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A contact showing the minus mark arms a kick. The group address, tele
						// and name are stored for the kick dialog and for the removal notice
						// written in onKickGroup.
						if (contact.getShowMinus()) {
							contributionId = conversation.getmRecipientInfo().getAddress();
							tele = contact.tele;
							name = contact.name;
							if (null != contributionId) {
								showDialog(DIALOG_KICK_MEMBER);
							}
						} else {
							showContactDetail(contact);
						}
					}
				});
				imageMinus.setVisibility(contact.getShowMinus() ? View.VISIBLE : View.GONE);
				ivAdmin.setVisibility(contact.isGroupChairMan() ? View.VISIBLE : View.GONE);

			}
		}

		/**
		 * Add a "PLUS" or "SUBTRACT" button.
		 */
		private void addButton(ImageView imageView, String name, int drawableId, View.OnClickListener clickListener) {
			// Makes a plain image cell act as the add or remove control by swapping in the button
			// drawable, label and click action.
			imageView.setClickable(true);
			imageView.setOnClickListener(clickListener); // add button
			text.setText(name);
			imageView.setBackgroundResource(drawableId);
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 comes from onTransfer. The returned tele becomes the owner, and
		// doshowGrid(true) moves that member to the front.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				groupChairManNumber = data.getStringExtra("tele");
				doshowGrid(true);
				Toast.makeText(this, "群主转让成功", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
		// The superclass still receives every result, including unhandled codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void blurImage(String path) {
		// The blurred bitmap is saved beside the source with a "new_" prefix and displayed only if
		// the file exists after saving.
		Bitmap mBitmap1 = BitmapUtil.blurBitmap(path);
		if (mBitmap1 != null) {
			String path2 = RCSApp.MTC_DOWNLOAD_PATH + "/new_" + path.substring(path.lastIndexOf("/") + 1);
			ImageUtil.saveBitmapToFile(RCSApp.MTC_DOWNLOAD_PATH, "/new_" + path.substring(path.lastIndexOf("/") + 1), mBitmap1);
			File file2 = new File(path2);
			if (file2.exists()) {
				ImageLoader.getInstance().displayImage("file:///" + path2, backgroundLogo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches the member row, nickname row, quit, join and enter clicks registered in
		// initView and doshowGrid.
		switch (v.getId()) {
		case R.id.rl_group_member:
			Intent intent = new Intent(this, GroupChatContactListActivity.class);
			if (groupChairManNumber != null) {
				intent.putExtra("key_groupchat_host", contactList.get(0));
			}
			intent.putExtra("key_groupchat_contact_list", contactList);
			startActivity(intent);
			break;
		case R.id.rl_group_modify_name:
			ModifyNickCilck();
			break;
		case R.id.btn_deletequit:
			// Quit needs a conversation. After confirmation the progress dialog opens before the
			// network check, and the result comes back through onGroupQuit because this activity
			// is passed as the listener.
			if (null != conversation) {
				View.OnClickListener okEvent = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_ID_QUIT_PROGRESS);
						if (NetworkUtil.isNetworkAvailable(InterestsGroupDetailActivity.this)) {
							MessageService.getService().quitGroup(contributionId, InterestsGroupDetailActivity.this);
						} else {
							Toast.makeText(InterestsGroupDetailActivity.this, R.string.network_ill, Toast.LENGTH_SHORT).show();
						}
					}
				};
				DialogFactory.getConfirmDialog(InterestsGroupDetailActivity.this, R.string.dialog_title_default, //
						R.string.dialog_quit_group_prompt_content, //
						R.string.btn_subject_cancel, R.string.btn_subject_confirm, //
						null, okEvent).show();
			}
			break;
		case R.id.btn_joingroup:
			if (NetworkUtil.isNetworkAvailable(InterestsGroupDetailActivity.this)) {				
				// The join nickname is the uid, a space and the profile name, the same shape
				// doRenameNick sends.
				String nickName = ProfileDO.getInstance().getUid() + " " + ProfileDO.getInstance().getName();
				EnterIntoGroup(mBean, nickName);
			} else {
				Toast.makeText(InterestsGroupDetailActivity.this, R.string.network_ill, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_enter_group:
			// Looks up or creates the type 1 conversation for the group's jid and opens its
			// message screen.
			int id = MessageService.getService().ensureConversationExists(1, mBean.getJid(), null, 1);
			MessageActivity.startFromConversationList(this, id, -1, mBean.getName());
			break;
		default:
			break;
		}
	}

	/**
	 * Kept so the callback can dismiss it after valid input and onDestroy can close it.
	 */
	private Dialog modifyDialog;

	private void ModifyNickCilck() {
		// Edit dialog limited to 20 characters and prefilled with the current nickname.
		modifyDialog = DialogFactory.getEditDialog(//
				this, // context
				null, // title
				"请输入新的昵称：", // hint
				20, // max length
				nickname, // content
				null, // left button
				null, // middle button
				null, // right button
				null, // close even
				new DialogFactory.DialogCallback() {

					@Override
					public void onCallback(String modifyName) {
						// Empty or all-whitespace names are refused. Names containing a space, CR,
						// LF or tab are refused too, so the uid-and-space prefix added in
						// doRenameNick is the only space the sent nickname carries.
						if (TextUtils.isEmpty(modifyName) || TextUtils.isEmpty(modifyName.trim())) {
							Toast.makeText(InterestsGroupDetailActivity.this, R.string.toast_can_use_empty_subject, Toast.LENGTH_SHORT).show();
						} else if (modifyName.contains(" ") || modifyName.contains("\r") || modifyName.contains("\n") || modifyName.contains("\t")) {
							Toast.makeText(InterestsGroupDetailActivity.this, "昵称中含有非法字符", Toast.LENGTH_SHORT).show();
						} else {
							modifyDialog.dismiss();
							doRenameNick(modifyName);
						}
					}
				});
		modifyDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog window does not outlive the activity.
		if (modifyDialog != null && modifyDialog.isShowing()) {
			modifyDialog.dismiss();
		}
		super.onDestroy();
	}

	private void doRenameNick(final String modifyName) {

		NickNameMotifyTask task = new NickNameMotifyTask(new NickNameMotifyTask.NickNameMotifyParser() {

			@Override
			public void onFinish() {
				// On success the label, the user's own grid entry and the stored nickname all take
				// the new value.
				tvNickName.setText(modifyName);
				doUpdateContact(modifyName);
				nickname=modifyName;
				Toast.makeText(InterestsGroupDetailActivity.this, "修改群昵称成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail() {
				Toast.makeText(InterestsGroupDetailActivity.this, "修改群昵称失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});

		// The endpoint comes from the configured EAS address plus the nickname-modify action.
		String url = XMPPLoginConfig.getInstance().getEasAddress() + "openfire/plugins?action=nicknamemodify";
		try {
			JSONObject jsonObject = new JSONObject();
			// Room and user ids both pass through getStringWithAppKey. The nickname is sent as
			// "uid name".
			jsonObject.put("roomname", StringUtils.getStringWithAppKey(contributionId));
			String imacct = StringUtils.getStringWithAppKey(ProfileDO.getInstance().getImacct());
			jsonObject.put("username", imacct);
			String name = ProfileDO.getInstance().getUid() + " " + modifyName;
			jsonObject.put("nickname", name);
			task.addJsonEntity(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(InterestsGroupDetailActivity.this, "修改群昵称失败，请重试", Toast.LENGTH_SHORT).show();
		}

		task.execute(new String[] { url });
	}
	
	private void doUpdateContact(String nickname) {
		// Renames only the first member whose tele exactly equals the user's uid, then redraws.
		for (ContactInfo contactInfo : contactList) {
			if (contactInfo.tele.equals(ProfileDO.getInstance().getUid())) {
				contactInfo.name = nickname;
				break;
			}
		}
		doshowGrid(false);
	}

	/**
	 * Shows the contact's detail.
	 */
	public void showContactDetail(ContactInfo contactInfo) {
		// A null contact only produces a toast.
		if (contactInfo == null) {
			Toast.makeText(getApplicationContext(), "该联系人不存在", Toast.LENGTH_LONG).show();
		} else {
			Bundle bundle = new Bundle();
			// Opens the contact screen with the member's tele as "contactId" and request_type 2.
			bundle.putInt("request_type", 2);
			bundle.putString("contactId", contactInfo.tele);
			Intent intent = new Intent(this, ContactsDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void onClearToChat(View v) {
		// Hands the owner (first entry), the member list and the group and conversation ids to the
		// kick screen, then closes this one.
		Intent intent = new Intent(this, GroupKickContactListActivity.class);
		intent.putExtra("key_groupchat_host", contactList.get(0));
		intent.putExtra("key_groupchat_contact_list", contactList);
		intent.putExtra("contribution_id", contributionId);
		intent.putExtra("conversationId", conversationId);
		startActivity(intent);
		finish();
	}

	@Override
	public void onGroupQuit(final boolean flag) {
		// The work is posted to mHandler so that views and toasts are touched on the main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (flag) {
					Toast.makeText(InterestsGroupDetailActivity.this, R.string.toast_quit_group_success, Toast.LENGTH_LONG).show();
					// On success the conversation row, the cached member entry, its messages and
					// the conversation itself are deleted before returning to the main tab. The
					// progress dialog is removed in either case.
					RCSApp.getInstance().getContentResolver().delete(RcsContract.Conversation.CONTENT_URI, "_id = '" + conversation.getId() + "'", null);
					MessageService.mMembersMap.remove(Integer.valueOf(conversation.getId()));
					MessageService.getService().deleteAllMessagesInConversation(conversation.getId());
					MessageService.getService().deleteConversation(conversation.getId(), conversation.getType());
					Intent intent = new Intent();
					intent.setClass(InterestsGroupDetailActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(InterestsGroupDetailActivity.this, R.string.toast_quit_group_failed, Toast.LENGTH_LONG).show();
				}
				removeDialog(DIALOG_ID_QUIT_PROGRESS);
			}
		});
	}

	@Override
	public void onKickGroup(final MessageService.GroupInfo qInfo, final boolean flag) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (flag) {
					// Drops the kicked member from the cached member array. mTele "123@host"
					// compares as "123".
					if (MessageService.mMembersMap.containsKey(conversation.getId())) {
						String[] members = MessageService.mMembersMap.get(conversation.getId());
						ArrayList<String> TempList = new ArrayList<String>();
						for (String member : members) {
							if (!member.equals((qInfo.mTele.split("@"))[0])) {
								TempList.add(member);
							}
						}
						String[] newMembers = new String[TempList.size()];
						TempList.toArray(newMembers);
						MessageService.mMembersMap.put(conversation.getId(), newMembers);
						StringBuilder sb = new StringBuilder();
						for (String addr : newMembers) {
							// Members are stored joined by ";", so ["a","b"] becomes "a;b" after
							// the trailing separator is cut.
							sb.append(addr + ";");
						}
						ContentValues values = new ContentValues();
						values.put("_members", sb.substring(0, sb.length() - 1));
						getContentResolver().update(RcsContract.Group.CONTENT_URI, values, "_contribution_id = ?", new String[] { qInfo.mContributionId });
						Toast.makeText(InterestsGroupDetailActivity.this, "移除成功", Toast.LENGTH_SHORT).show();

						// Adds a local notice naming the member, using the name stored when the
						// kick was armed.
						values = new ContentValues();
						values.put("_content_type", Integer.valueOf(5));
						values.put("_packet_id", "");
						values.put("_content", "你将" + name + "移出了群聊");
						values.put("_conversation_id", Integer.valueOf(conversation.getId()));
						values.put("_read", Integer.valueOf(0));
						values.put("_send_recv", Integer.valueOf(1));
						values.put("_address", "");
						values.put("_status", Integer.valueOf(5));
						values.put("_time", Long.valueOf(System.currentTimeMillis()));
						getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
					}
				} else {
					Toast.makeText(InterestsGroupDetailActivity.this, "移除不成功", Toast.LENGTH_SHORT).show();
				}
				// The grid is refreshed whether the kick succeeded or not.
				showGridView(true);
			}
		});
	}

	public void onAppendToChat(View v) {
		// Current members' tele values are passed so the selector knows who is already in the
		// group. This screen then closes.
		ArrayList<String> list = new ArrayList<String>();
		Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 101);
		intent.putExtra("contribution_id", contributionId);
		for (int i = 0; i < contactList.size(); i++) {
			list.add(contactList.get(i).tele);
		}
		intent.putExtra("key_selected_uid_list", list);
		startActivity(intent);
		finish();
	}

	private void showGridView(boolean isShowMinus) {
		// checkMembers runs before the cached member array is read.
		MessageService.getService().checkMembers(conversation.getId()); // check group state
		String[] phoneArray = MessageService.mMembersMap.get(conversation.getId());
		ArrayList<String> teles = new ArrayList<String>();

		// The owner goes first and any member containing the owner number is skipped. Members
		// ["111","222"] with owner "111" give [fmt("111"), fmt("222")].
		if (phoneArray != null) {
			if (null != conversation) {
				groupChairManNumber = MessageService.getService().getGroupChairManNumber(conversation.getmRecipientInfo().getAddress());
				if (groupChairManNumber != null) {
					teles.add(MsgUtil.formatPhoneNum(groupChairManNumber));// 将群主放在第一位
				}
			}
			for (String phoneNum : phoneArray) {
				if (groupChairManNumber != null) {
					if (!phoneNum.contains(groupChairManNumber)) {
						teles.add(MsgUtil.formatPhoneNum(phoneNum));
					}
				} else {
					teles.add(MsgUtil.formatPhoneNum(phoneNum));
				}
			}
		}

		// A server load is started only for an empty list; otherwise the adapter is just notified
		// and the built teles list goes unused.
		if (contactList.size() == 0) {
			ContactsUtil.getInstance(this).loadContactFromServer(teles.toArray(new String[teles.size()]));
		} else {
			mContactGridViewAdapter.notifyDataSetChanged();
		}
	}

	public void doBack(View v) {
		finish();
	}

	// 群主修改主题回调
	@Override
	public void onRenameSubject(final MessageService.GroupInfo qInfo, final boolean flag) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// On success the title label, the shared group-name map and a local notice message
				// are updated. Failure only shows a toast.
				if (flag) {
					tvGroupName.setText(qInfo.mGroupName);
					ConversationListActivity.mGroupMap.put(qInfo.mContributionId, qInfo.mGroupName);
					ContentValues values = new ContentValues();
					values.put("_content_type", Integer.valueOf(5));
					values.put("_content", ProfileDO.getInstance().getName() + "修改群名称为:" + qInfo.mGroupName);
					values.put("_conversation_id", Integer.valueOf(conversation.getId()));
					values.put("_read", Integer.valueOf(0));
					values.put("_send_recv", Integer.valueOf(0));
					values.put("_address", qInfo.mContributionId);
					values.put("_status", Integer.valueOf(2));
					values.put("_time", Long.valueOf(MsgUtil.getCurrentTime()));
					RCSApp.getInstance().getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
					title = qInfo.mGroupName;
				} else {
					Toast.makeText(InterestsGroupDetailActivity.this, "修改群主题失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 加入群聊
	private void EnterIntoGroup(InterestsGroupBean bean, String nickName) {
		// On success a local "joined" notice is inserted, the chat opens and this screen closes.
		// Failure code 40008 gets the group-full toast and any other code a generic one.
		MessageService.CreateGroupListener listener = new MessageService.CreateGroupListener() {

			@Override
			public void onGroupCreateSuccess(final int conversationId, final String address) {
				ContentValues values = new ContentValues();
				values.put("_content_type", Integer.valueOf(5));
				values.put("_content", "加入群聊成功");
				values.put("_conversation_id", Integer.valueOf(conversationId));
				values.put("_read", Integer.valueOf(0));
				values.put("_send_recv", Integer.valueOf(0));
				values.put("_address", address);
				values.put("_status", Integer.valueOf(2));
				values.put("_time", Long.valueOf(MsgUtil.getCurrentTime()));
				getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
				MessageActivity.startFromConversationList(InterestsGroupDetailActivity.this, conversationId, -1, mBean.getName());
				finish();
			}

			@Override
			public void onGroupCreateFailed(int failReason) {
				switch (failReason) {
				case 40008:// 群数目已满
					Toast.makeText(InterestsGroupDetailActivity.this, "你来晚了，群已满!", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(InterestsGroupDetailActivity.this, "加入群聊失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// The join request carries the group bean, the "uid name" nickname and this listener.
		MessageService.getService().enterIntoGroup(bean, nickName, listener);
	}
}
