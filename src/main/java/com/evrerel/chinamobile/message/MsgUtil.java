/*
 * Static helpers that connect the XMPP layer to the app's content provider. They normalise phone
 * numbers and addresses, find or create recipient and conversation rows, and copy multi-user-chat
 * rooms into the local group table. They also import history fetched over HTTP and read per-row
 * flags such as silent, quit, top and remind. Most methods reach the provider through the
 * application singleton's ContentResolver. The getConversationId family shares the sLock monitor,
 * so its read-then-insert of a recipient row and then a conversation row runs one caller at a
 * time.
 */
package com.evrerel.chinamobile.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Patterns;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.GetTeleInfoTask;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.GroupBean;
import com.evrerel.chinamobile.message.entity.MsgContactBean;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.message.task.GetAppKeysTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.smackx.XMPPLoginConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import com.evrerel.chinamobile.util.StringUtils;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息工具类
 */
public class MsgUtil {
    /**
     * Shared logger; the room lookups below also report failures to the "all" logger.
     */
    public static final MyLogger logger = MyLogger.getLogger("MsgUtil");

    // 手机号前缀
    public static final String COUNTRY_CODE = "+86";
    /**
     * Labels for the ClipData built in copyMessage. The label depends on the stored content type,
     * while the clip itself always holds plain text.
     */
    public static final String CLIP_TEXT = "clip_text";
    public static final String CLIP_PICTURE = "clip_picture";
    public static final String CLIP_AUDIO = "clip_audio";

    /**
     * Matches a display name, quoted or bare, followed by an address in angle brackets with
     * optional surrounding spaces. Group 1 is the name and group 2 is the address that
     * extractAddrSpec returns.
     */
    public static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern
            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    
    /**
     * Fixed millisecond offset that restore adds back after shifting an id right by
     * timestampLeftShift.
     */
    private static final long twepoch = 1361753741828L;

    private static int timestampLeftShift = 18;
	/**
	 * Adds +86 unless the number already starts with "+", replacing a leading 0086 instead of
	 * keeping it. For example, "00861234" gives "+861234", "1234" gives "+861234", and "+441234"
	 * is returned unchanged. Null or empty input comes back as is.
	 */
	public static String getFormatedPhoneNumber(String number) {
        if (number != null && number.length() != 0) {
            if (!number.startsWith("+")) {
                if (number.startsWith("0086")) {
                    number = "+86" + number.substring(4);
                } else {
                    number = "+86" + number;
                }
            }
        }

        return number;
    }

	/**
	 * 更新消息的logo信息
	 * @param msgUri
	 * @param msgLogo
	 */
	public static void updateMessageLogo(Uri msgUri, String msgLogo) {
		// A null URI is ignored; otherwise only the _message_logo column of that one message row
		// is overwritten.
		if (msgUri != null) {
			ContentValues values = new ContentValues();
			values.put("_message_logo", msgLogo);
			RCSApp.getInstance().getContentResolver().update(msgUri, values, null, null);
		}
	}

    /**
     * 展示短信引导
     * @param appName
     */
	public static void showMessageGuide(String appName) {
		// 如果flag_message_short = true,不展示引导
		if (!RCSSharedPreferences.getBoolean("flag_message_short", false)) {
			// Only the exact app name "短信" fires the guide broadcast. appName must be non-null
			// here, or equals throws.
			if (appName.equals("短信")) {
				Intent intent = new Intent();
				intent.setAction("show_guide_chinamobile");
				RCSApp.getInstance().sendBroadcast(intent);
			}
		}
	}

	/**
	 * 根据手机号获取imacct
	 * @param phone
	 * @return
	 */
	public static String getImacctByPhone(String phone) {
		String imacct = "";
		// Builds +86<phone>_<groupCode> from the phone exactly as given, with no normalising, so
		// pass the bare number; for example, phone 1234 and group code G give "+861234_G".
		imacct = COUNTRY_CODE + phone + "_" + ProfileDO.getInstance().getGroupCode();
		return imacct;
	}

	/**
	 * 更新手机号联系人的应用key值
	 */
	public static void updateReceipetAppkey(){
		// Collects every recipient address of type 0 and reduces each with formatPhoneNum. It
		// joins them with commas and, if any were found, starts GetAppKeysTask on the appkey
		// endpoint with them as the uids parameter.
		Cursor cursor = null;
		StringBuilder sb = new StringBuilder();
		try {
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
			// 获取所有的手机号
			cursor = contentResolver.query(RcsContract.Recipient.CONTENT_URI, new String[] {
                    "_address"}, "_address_type=0", null, null);
			while (cursor != null && cursor.moveToNext()){
				String phoneNum = cursor.getString(0);
				phoneNum = MsgUtil.formatPhoneNum(phoneNum);
				// Every number is followed by a comma, so the list always ends with one; for
				// example, two numbers give "a,b,".
				sb.append(phoneNum).append(",");
			}
		} catch (Exception e) {
			// A failure mid-scan keeps the numbers read so far, and they are still sent below; the
			// cursor is closed in finally either way.
			e.printStackTrace();
		}finally{
			if (cursor != null)
				cursor.close();
		}
		// An empty builder means there are no phone recipients, so no request is made.
		if (!TextUtils.isEmpty(sb.toString())) {
			GetAppKeysTask queryTask = new GetAppKeysTask();
			String phone = sb.toString();
			// No slash is inserted before "v1/appkey", so the configured EAS base address is
			// expected to end with one.
			String url = XMPPLoginConfig.getInstance().getEasAddress() + "v1/appkey" + "?uids=" + phone;
			// Runs asynchronously; this method returns before any keys arrive and does not store
			// them itself.
			queryTask.execute(url);
		}
	}

	/**
	 * 是否是邮件地址
	 * @param address
	 * @return
	 */
	public static boolean isEmailAddress(String address) {
		// Null or empty input is never an email.
		if (TextUtils.isEmpty(address)) {
			return false;
		}

		// Strips an optional display name first, so "Name <...>" is tested on the bracketed part
		// only.
		String s = extractAddrSpec(address);
		Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
		return match.matches();
	}

	/**
	 * matches() needs the whole string to fit the name-plus-brackets form; otherwise the input
	 * comes back unchanged. A null address throws from the matcher.
	 */
	public static String extractAddrSpec(String address) {
		Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);

		if (match.matches()) {
			return match.group(2);
		}
		return address;
	}

    /**
     * Looks up the first recipient row with this exact address and reads _notify. An unknown
     * address is inserted with _notify 11 and reported as notifying, unless the insert returns
     * null, which gives false. An existing row notifies when _notify is 10 or more.
     */
    public static boolean isRecipientNotifyReceive(String address, int type){
        boolean notify = true;
        // 根据地址查询对应在rcs数据中的记录
        int id = -1;
        int bl = 11;
        ContentResolver contentResolver = RCSApp.getInstance()
                .getContentResolver();
        Cursor cursor = contentResolver.query(RcsContract.Recipient.CONTENT_URI,
                new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?",
                new String[] { address }, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
                bl = cursor.getInt(3);
                cursor.close();
            } else {
                cursor.close();
            }
        }

        if (id == -1) {
            // 插入用户
            ContentValues values = new ContentValues();
            values.put("_address_type", type);
            values.put("_address", address);
            values.put("_notify", 11);
            Uri result = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, values);
            if (result != null && result.getPathSegments() != null) {
                // The new id is the second path segment of the returned URI; for example, a path
                // a/42 gives 42. A non-numeric segment makes parseInt throw.
                String idstr = result.getPathSegments().get(1);
                id = Integer.parseInt(idstr);

                if(id != -1){
                    notify = true;
                }
            } else {
                notify = false;
            }
        } else {
            // Only the threshold matters here: 11 and 10 notify, while 1 and 0 do not.
            if(bl>=10){
                notify = true;
            } else {
                notify = false;
            }
        }

        return notify;
    }

    /**
     * Uses the same lookup and insert as isRecipientNotifyReceive, but an existing row is judged
     * by _notify minus 10. Only a stored 11 gives true; new rows are inserted with 11 and reported
     * true.
     */
    public static boolean isRecipientNotifyDetailReceive(String address, int type){
        boolean notify = true;
        // 根据地址查询对应在rcs数据中的记录
        int id = -1;
        int bl = 11;
        ContentResolver contentResolver = RCSApp.getInstance()
                .getContentResolver();
        Cursor cursor = contentResolver.query(RcsContract.Recipient.CONTENT_URI,
                new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?",
                new String[] { address }, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
                bl = cursor.getInt(3);
                cursor.close();
            } else {
                cursor.close();
            }
        }

        if (id == -1) {
            // 插入用户
            ContentValues values = new ContentValues();
            values.put("_address_type", type);
            values.put("_address", address);
            values.put("_notify", 11);
            Uri result = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, values);
            if (result != null && result.getPathSegments() != null) {
                String idstr = result.getPathSegments().get(1);
                id = Integer.parseInt(idstr);

                if(id != -1){
                    notify = true;
                }
            } else {
                notify = false;
            }
        } else {
            // For example, 11 - 10 = 1 gives true; 10 - 10 = 0, 12 - 10 = 2 and 1 - 10 = -9 all
            // give false.
            int isCloudMsg = bl - 10;
            if(isCloudMsg==1){
                notify = true;
            } else {
                notify = false;
            }
        }

        return notify;
    }

	/** 消息在数据库中是否已存在
	 *
	 * @param packet_id
	 * @return
	 */
	public static boolean isMessageAlreadyExist(String packet_id) {
		// A message without a packet id is reported as already stored, so it is treated like a
		// duplicate.
		if (packet_id == null) {
			return true;
		}
		boolean isExist = false;
		final String[] projection = { "_id" };
		final String selection = "_packet_id = ? ";
		// Any row with that _packet_id counts; a null cursor leaves the answer false.
		Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Message.CONTENT_URI, projection, selection, new String[] { packet_id }, null);
		if (c != null) {
			if (c.getCount() > 0) {
				isExist = true;
			}
			c.close();
		}

		return isExist;
	}

	/**
	 * 增加或者更新消息联系人
	 * @param contact
	 */
	public static void addOrUpdateMessageContact(MsgContactBean contact){
		// Upserts by message_address: an existing row gets its image and name replaced, otherwise
		// a new row is inserted. An empty or null address does nothing, and contact itself must be
		// non-null.
		String address =contact.getAddress();
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(address)) {
			if (getMsgContactBean(address)!= null){
				// Values are written as given, so a null name or image in the bean clears the
				// stored value.
				values.put("message_img", contact.getImg());
				values.put("message_name", contact.getName());
				// 这里是按address来更新
				contentResolver.update(RcsContract.MessageContact.CONTENT_URI, values, "message_address = ? ", new String[]{address});
			} else {
				values.put("message_address", address);
				values.put("message_name", contact.getName());
				values.put("message_img", contact.getImg());
				contentResolver.insert(RcsContract.MessageContact.CONTENT_URI, values);
			}
		}
	}

	/**
	 * 获取消息联系人
	 * @return
	 */
	public static MsgContactBean getMsgContactBean(String address) {
		// Builds the bean from the first row matching the address, taking the address from the
		// argument rather than the cursor. Returns null when nothing matches or the query throws.
		MsgContactBean mMsgContactBean = null;
		Cursor cursor = null;
		try {
			final String[] projection = { "message_address", "message_img", "message_name" };
			final String selection = "message_address = ? ";
			cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.MessageContact.CONTENT_URI, projection, selection, new String[] { address }, null);
			if (cursor != null && cursor.moveToNext())
			{
				mMsgContactBean = new MsgContactBean();
				mMsgContactBean.setAddress(address);
				mMsgContactBean.setImg(cursor.getString(1));
				mMsgContactBean.setName(cursor.getString(2));
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mMsgContactBean;
	}

	/**
	 * 检查群组是否已存在
	 *
	 * @param id
	 * @return
	 */
	public static boolean isGroupExist(String id) {
		// True when at least one group row has this _contribution_id; _quit is not checked, so a
		// group that was left still counts.
		boolean flag = false;
		final String[] projection = { "_id" };
		final String selection = "_contribution_id = ? ";
		Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI, projection, selection, new String[] { id }, null);
		if (c != null) {
			if (c.getCount() > 0) {
				flag = true;
			}
			c.close();
		}

		return flag;
	}

	/**
	 * Asks the server for the room's info and returns its subject, or the description when the
	 * subject is null or empty. Any failure, including having no connection, is logged and gives
	 * null.
	 */
	public static String getRoomSubject(String groupId) {
		String subject = null;
		try {
			// The room JID is groupId with the app key added, then "@" and the conference service
			// name. This is a network round trip, so the call blocks.
			RoomInfo info = MultiUserChat.getRoomInfo(XmppConnectionManager.getInstance().getConnection(), StringUtils.getStringWithAppKey(groupId) + "@"
					+ XmppConfig.getInstance().getXmppConferenceServiceName());
			// 获取房间名
			subject = info.getSubject();
			if (subject == null || subject.equals("")) {
				// 获取房间名失败，获取主题
				subject = info.getSubject();
				if (subject == null || subject.equals("")) {
					// 获取主题失败，获取群描述
					subject = info.getDescription();
				}
			}
		} catch (Exception e) {
			logger.e("获取房间名失败");
			MyLogger.getLogger("all").e("", e);
		}
		return subject;
	}

	/**
	 * Uses the same room JID as getRoomSubject but returns the whole RoomInfo, or null on any
	 * error.
	 */
	public static RoomInfo getRoomInfo(String groupId) {
		RoomInfo roomInfo = null;
		try {
			roomInfo = MultiUserChat.getRoomInfo(XmppConnectionManager.getInstance().getConnection(), StringUtils.getStringWithAppKey(groupId) + "@"
					+ XmppConfig.getInstance().getXmppConferenceServiceName());
		} catch (Exception e) {
			logger.e("获取房间信息失败");
			MyLogger.getLogger("all").e("", e);
		}
		return roomInfo;
	}

	/**
	 * 群组不存在时新增群组
	 * 
	 * @param groupId
	 * @param subject
	 * @param tempMembers
	 */
	public static boolean saveGroupsIfNotExist(String groupId, String subject, List<String> tempMembers) throws XMPPException {
		// Writes a group row only when none exists for the room id derived from groupId. An
		// existing row is left untouched and still reported as success. Returns false only when
		// members had to be fetched and the fetch returned null.
		boolean flag = false;

		// Normalises the incoming address to the stored room id; the existence check and every
		// write use this value, not groupId.
		String contribution_id = StringUtils.getIdFromAddress(groupId, true);// 固定群ID
		List<String> membersList = tempMembers;
		if (!isGroupExist(contribution_id)) {
			MultiUserChat muc = null;
			muc = MessageService.getService().getMuc(contribution_id);
			if (membersList == null) {
				// 初始化get成员列表
				membersList = MsgUtil.getMemberListWithOwnerfromServer(muc);
				if (null == membersList) {
					logger.e(subject + ",获取的成员列表为 null");
					return flag;
				}
			}
			RoomInfo roomInfo = MsgUtil.getRoomInfo(contribution_id);
			// 初始化获取room name
			if (subject == null && roomInfo != null) {
				subject = roomInfo.getSubject();
			}
			// roomInfo is passed so that description and label are stored; there is no HostedRoom
			// on this path.
			doInsertGroups(contribution_id, subject, membersList, membersList.get(0), null, roomInfo);
		}
		// Reached both after inserting and when the group already existed.
		flag = true;

		return flag;
	}

	/**
	 * 新增或则更新群组
	 * 
	 * @param groupId
	 * @param subject
	 * @param tempMembers
	 * @param hostedRoom
	 */
	public static boolean saveGroupsAndUpdate(String groupId, String subject, List<String> tempMembers, HostedRoom hostedRoom) throws XMPPException {
		// Works like saveGroupsIfNotExist but also refreshes an existing group: its row is marked
		// not quit and, when hostedRoom is given, renamed. For a new group, a null or empty member
		// list or a subject that cannot be found aborts with false.
		boolean flag = false;

		String contribution_id = StringUtils.getIdFromAddress(groupId, true);// 固定群ID
		List<String> membersList = tempMembers;

		boolean isExist = isGroupExist(contribution_id);
		if (!isExist) {
			MultiUserChat muc = null;
			muc = MessageService.getService().getMuc(contribution_id);
			if (membersList == null) {
				// 初始化get成员列表
				membersList = MsgUtil.getMemberListWithOwnerfromServer(muc);
				// Empty lists are rejected here as well, which keeps membersList.get(0) below in
				// range.
				if (null == membersList || membersList.size() == 0) {
					logger.e(subject + ",获取的成员列表为 null");
					return flag;
				}
			}
			// 初始化获取room name
			if (subject == null) {
				// The subject is fetched over the network only when the caller gave none; a null
				// result aborts without writing.
				subject = MsgUtil.getRoomSubject(contribution_id);
			}
			if (subject == null) {
				return flag;
			}
			// 新群，再加进来
			doInsertGroups(contribution_id, subject, membersList, membersList.get(0), hostedRoom, null);
		} else {

			ContentValues val = new ContentValues();
			// Rejoining clears the quit flag. Members, chairman and other columns are not
			// refreshed on this path.
			val.put("_quit", 0);

			if (hostedRoom != null) {
				// The hosted room's name replaces the stored subject.
				val.put("_subject", hostedRoom.getName());
			}
			RCSApp.getInstance().getContentResolver().update(RcsContract.Group.CONTENT_URI, val, "_contribution_id = ? ", new String[] { contribution_id });
		}
		flag = true;
		return flag;
	}

	/**
	 * Writes one group row and makes sure a recipient row of address type 1 exists for the room
	 * id; a null subject skips everything. An existing group row is updated with _quit reset to 0,
	 * otherwise a row is inserted with its _contribution_id. hostedRoom's name overrides subject,
	 * and roomInfo supplies description and label.
	 */
	private static void doInsertGroups(String contribution_id, String subject, List<String> membersList, String chairMan, HostedRoom hostedRoom, RoomInfo roomInfo) {
		if (subject != null) {
			boolean isExist = false;
			final String[] projection = { "_id" };
			final String selection = "_contribution_id = ? ";
			Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI, projection, selection, new String[] { contribution_id }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					isExist = true;
				}
				c.close();
			}

			ContentValues values = new ContentValues();
			StringBuilder builder = new StringBuilder();
			// For example, [a, b] builds "a;b;" and the trailing semicolon is cut below, giving
			// "a;b". The list must be non-empty, or substring gets an end of -1 and throws.
			for (String str : membersList) {
				builder.append(str);
				builder.append(";");
			}
			// _uri is set to an empty string on both the insert and the update path.
			values.put("_uri", "");
			values.put("_subject", subject);
			// The room id is also stored as the portrait key.
			values.put("_portrait", contribution_id);
			values.put("_members", builder.substring(0, builder.length() - 1));
			values.put("_chairman", chairMan);
			if (hostedRoom != null) {
				// Runs after _subject was set, so the hosted room name wins over the subject
				// argument.
				values.put("_subject", hostedRoom.getName());

			}
			if (roomInfo != null) {
				values.put("_description", roomInfo.getDescription());
				values.put("_label", roomInfo.getSubject());

			}
			// The update matches on _contribution_id, so that column is added only when inserting.
			if (isExist) {
				// 已存在的群，置为未退群并更新
				values.put("_quit", 0);
				RCSApp.getInstance().getContentResolver().update(RcsContract.Group.CONTENT_URI, values, selection, new String[] { contribution_id });
			} else {
				// 新群，插入
				values.put("_contribution_id", contribution_id);
				RCSApp.getInstance().getContentResolver().insert(RcsContract.Group.CONTENT_URI, values);
			}

			// 确保该群的recipient记录存在
			int recipient_id = -1;
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
			Cursor cursor = contentResolver.query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?", new String[] { contribution_id }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					recipient_id = cursor.getInt(0);
					cursor.close();
				} else {
					cursor.close();
				}
			}

			if (recipient_id == -1) {
				// 插入用户
				values = new ContentValues();
				values.put("_address_type", 1);
				values.put("_address", contribution_id);
				values.put("_notify", 11);
				Uri result = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, values);
				if (result != null) {
					// Path segment 1 of the returned URI holds the new recipient id, as in the
					// conversation methods.
					String idstr = result.getPathSegments().get(1);
					recipient_id = Integer.parseInt(idstr);
				}
			}
		}

	}

	/**
	 * 获取群成员列表（需要连接服务器）
	 *
	 * @param muc
	 * @return
	 */
	public static ArrayList<String> getMemberListfromServer(MultiUserChat muc) {
		// Returns the nicknames of the room's member affiliates, or an empty list when there are
		// none; owners are not included. Returns null when muc is null or the server call throws.
		ArrayList<String> memberList = new ArrayList<String>();

		if (muc == null) {
			return null;
		}
		try {
			Collection<Affiliate> ownerCollec = muc.getMembers();
			Iterator<Affiliate> ite = ownerCollec.iterator();
			Affiliate aff = null;
			while (ite.hasNext()) {
				aff = ite.next();
				memberList.add(aff.getNick());
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			memberList = null;
		}
		return memberList;
	}

	/**
	 * 获取群主
	 *
	 * @param muc
	 * @return
	 */
	public static ContactInfo getOwnerInfoFromServer(MultiUserChat muc) {
		// Builds a ContactInfo for the first owner only, from the JSON made by getUserInfo.
		// Returns null when muc is null, there are no owners, the owner has no JID, or any step
		// throws.
		if (muc == null) {
			return null;
		}
		ContactInfo owner = null;
		try {
			Collection<Affiliate> ownerCollec = muc.getOwners();
			Iterator<Affiliate> ite = ownerCollec.iterator();
			Affiliate aff = null;
			if (ite.hasNext()) {
				aff = ite.next();
				String jsonStr = getUserInfo(aff);

				owner = jsonToContactInfo(jsonStr);

				if (owner != null) {
					// A nickname containing a space replaces the name with its second word; for
					// example, "A B" gives "B", and "A  B" gives "" because of the empty middle
					// part. getUserInfo writes no name key, so without such a nick the name stays
					// empty.
					String new_name = aff.getNick();
					if (!TextUtils.isEmpty(new_name) && new_name.contains(" ")) {
						String[] tmp = new_name.split(" ");
						if (tmp.length > 1 && owner != null) {
							owner.name = tmp[1];
						}
					}
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			owner = null;
		}
		return owner;
	}

	/**
	 * 获取普通群成员
	 * 
	 * @param muc
	 * @return
	 */
	public static ArrayList<ContactInfo> getMembersInfoFromServer(MultiUserChat muc) {
		// Applies the owner conversion to every member affiliate; members whose JID is null are
		// skipped. A null muc throws inside the try, so it returns null just like any other
		// failure, and one failure discards the whole list.
		ArrayList<ContactInfo> memberList = new ArrayList<ContactInfo>();

		try {
			Collection<Affiliate> ownerCollec = muc.getMembers();
			Iterator<Affiliate> ite = ownerCollec.iterator();
			Affiliate aff = null;
			ContactInfo member = null;
			while (ite.hasNext()) {
				aff = ite.next();
				String jsonStr = getUserInfo(aff);
				member = jsonToContactInfo(jsonStr);

				if (member != null) {
					String new_name = aff.getNick();
					if (!TextUtils.isEmpty(new_name) && new_name.contains(" ")) {
						String[] tmp = new_name.split(" ");
						if (tmp.length > 1 && member != null) {
							member.name = tmp[1];
						}
					}
					memberList.add(member);
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			memberList = null;
		}
		return memberList;
	}

	/**
	 * 解析json串转联系人
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	private static ContactInfo jsonToContactInfo(String jsonStr) throws JSONException {
		// Copies known keys from the fastjson object with defaults: empty for strings, 1 for
		// actionType and 0 for priority. visibility and backup are set only when their keys exist,
		// so otherwise they keep ContactInfo's own values. The imacct has its app key removed, and
		// malformed JSON makes the parser throw to the calling helper.
		ContactInfo resultInfo = null;
		if (jsonStr == null) {
			return null;
		}
		resultInfo = new ContactInfo();
		JSONObject jsonInfo = JSON.parseObject(jsonStr);

		// 手机号
		resultInfo.tele = CommonUtil.getJsonStringValue("phone", "", jsonInfo);
		// 职务
		resultInfo.position = CommonUtil.getJsonStringValue("position", "", jsonInfo);
		// 照片
		resultInfo.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", jsonInfo);
		resultInfo.actionType = CommonUtil.getJsonIntValue("actionType", 1, jsonInfo);
		// 单位全名
		resultInfo.organizationName = CommonUtil.getJsonStringValue("orgNameFull", "", jsonInfo);
		// 单位简称
		resultInfo.fullOrgName = CommonUtil.getJsonStringValue("orgName", "", jsonInfo);
		resultInfo.shortnum = CommonUtil.getJsonStringValue("shotNum", "", jsonInfo);
		// IMcacct
		resultInfo.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", jsonInfo));
		resultInfo.uid = CommonUtil.getJsonStringValue("id", "", jsonInfo);
		// 单位ID
		resultInfo.organization_path = CommonUtil.getJsonStringValue("orgId", "", jsonInfo);
		// 固定电话
		resultInfo.fixed_tele = CommonUtil.getJsonStringValue("tele", "", jsonInfo);
		// 职务
		resultInfo.position_name = CommonUtil.getJsonStringValue("title", "", jsonInfo);
		// 邮箱
		resultInfo.email = CommonUtil.getJsonStringValue("email", "", jsonInfo);
		// 排序
		resultInfo.sort_num = CommonUtil.getJsonIntValue("priority", 0, jsonInfo);
		// 显示名
		resultInfo.name = CommonUtil.getJsonStringValue("name", "", jsonInfo);
		// 姓名拼音
		resultInfo.pinyin = CommonUtil.getJsonStringValue("pinyin", "", jsonInfo);
		// 姓名拼音首字母
		resultInfo.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", jsonInfo);
		// 可见
		if (jsonInfo.containsKey("leaderPhoneVisibility")) {
			resultInfo.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, jsonInfo);
		}

		if (jsonInfo.containsKey("note"))
		{
			resultInfo.backup = CommonUtil.getJsonStringValue("note", "", jsonInfo);
		}
		return resultInfo;
	}

	/**
	 * 标记会话是否提醒
	 *
	 * @param conversationId
	 * @param isRemind
	 */
	public static void setConversationRemind(int conversationId, boolean isRemind) {
		// Writes _remind 1 or 0 on the conversation with that id; an unknown id changes nothing.
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		// true表示提醒，false表示关闭
		// 1 = 提醒，0 = 不提醒
		if (isRemind) {
			values.put("_remind", 1);
		} else {
			values.put("_remind", 0);
		}
		final String selection = "_id =? ";
		contentResolver.update(RcsContract.Conversation.CONTENT_URI, values, selection, new String[] { String.valueOf(conversationId) });
	}

	/**
	 * 获取群成员信息
	 * 
	 * @param groupId
	 * @return
	 */
	public static ArrayList<ContactInfo> getMemberListWithOwner(String groupId) throws XMPPException {
		// Returns the owner's ContactInfo followed by each member's. Returns null when the room
		// cannot be obtained, the owner cannot be resolved, or a step throws. A null or empty
		// member result still returns the owner alone.
		MultiUserChat muc = null;
		muc = MessageService.getService().getMuc(groupId);

		if (muc == null) {
			return null;
		}
		ArrayList<ContactInfo> mList = new ArrayList<ContactInfo>();
		try {
			ContactInfo jsonObj = MsgUtil.getOwnerInfoFromServer(muc);

			if (jsonObj != null) {
				mList.add(jsonObj);
			} else {
				return null;
			}

			ArrayList<ContactInfo> jsonList = MsgUtil.getMembersInfoFromServer(muc);
			if (jsonList != null && jsonList.size() != 0) {
				mList.addAll(jsonList);
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			mList = null;
		}

		return mList;
	}

	/**
	 * 获取群成员信息
	 * 
	 * @param muc
	 * @return
	 */
	public static ArrayList<String> getMemberListWithOwnerfromServer(MultiUserChat muc) throws XMPPException {

		// Returns owner nicknames followed by member nicknames; for example, owners [o] and
		// members [m1, m2] give [o, m1, m2], and callers take index 0 as chairman. A failed member
		// fetch still returns the owners, while a failed owner fetch returns null.
		if (muc == null) {
			return null;
		}
		ArrayList<String> mList = null;
		try {
			Collection<Affiliate> ownerCollec = muc.getOwners();
			Iterator<Affiliate> ite = ownerCollec.iterator();
			Affiliate aff = null;
			mList = new ArrayList<String>();
			while (ite.hasNext()) {
				aff = ite.next();
				String jid = aff.getNick();
				mList.add(jid);
			}
			ArrayList<String> memList = getMemberListfromServer(muc);
			if (memList != null) {
				mList.addAll(memList);
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			mList = null;
		}
		return mList;
	}

	/**
	 * 返回群的成员列表，以分号分开
	 * 
	 * @return 成员列表
	 */
	public static String getMemberStringByMuc(MultiUserChat muc) {
		// Reads only owner affiliates: each owner JID is cut at "@" and the parts are joined with
		// ";", so owners a@h and b@h give "a;b". A null muc or a failure mid-way returns whatever
		// was built so far, possibly empty.
		StringBuilder sb = new StringBuilder();
		try {
			Collection<Affiliate> ownerCollec = muc.getOwners();
			Iterator<Affiliate> ite = ownerCollec.iterator();
			Affiliate aff = null;
			while (ite.hasNext()) {
				aff = ite.next();
				String jid = aff.getJid().split("@")[0];
				sb.append(jid).append(";");
			}
			// Trims the trailing separator; for example, "a;" becomes "a". A single empty local
			// part leaves ";" because its length is only 1.
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}

		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
		return sb.toString();
	}

	/**
	 * 获取未读消息会话数量
	 *
	 * @return
	 */
	public static int getConversationNum() {
		// Counts conversations that have unread messages by summing the boolean _unread_count > 0;
		// for example, counts 5, 0 and 2 give 2. Silent groups and type 103 conversations are left
		// out. The join casts the recipient id to text because _recipient_id can hold text such as
		// the comma lists written by getConversationIdByMulti.
		int num = 0;
		final String sql = "SELECT sum(t1._unread_count > 0) FROM conversation t1 LEFT OUTER JOIN recipient t2 on(t1._recipient_id = CAST(t2._id AS text)) LEFT OUTER JOIN groups t3 on(t2._address = t3._contribution_id) WHERE (t3._silent = 0 or t3._silent ISNULL) and t1._type != 103";
		try {
			Cursor cursor = RcsProvider.rawQuery(sql);
			if (cursor != null && cursor.moveToNext()) {
				num = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 获取未读消息数量（过滤免打扰且不列入红点计算的消息）
	 * 
	 * @return
	 */
	public static int getConversationUnreadNum() {
		// Uses the same joins and filters as getConversationNum but sums the counts themselves, so
		// 5, 0 and 2 give 7.
		int num = 0;
		// 消息的黑名单（免打扰）、rcs移除红点的消息
		final String sql = "SELECT sum(t1._unread_count) FROM conversation t1 " + "LEFT OUTER JOIN recipient t2 on(t1._recipient_id = CAST(t2._id AS text)) " + "LEFT OUTER JOIN groups t3 on(t2._address = t3._contribution_id) " + "WHERE (t3._silent = 0 or t3._silent ISNULL) and t1._type != 103";
		try {
			Cursor cursor = RcsProvider.rawQuery(sql);
			if (cursor != null && cursor.moveToNext()) {
				num = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Monitor shared by the getConversationId family, so the read-then-insert of recipient and
	 * conversation rows runs one caller at a time. A zero-length array is just a cheap object to
	 * lock on.
	 */
	private static final byte[] sLock = new byte[0];

    /**
     * 返回会话Id，用于消息同步接口调用
     * @param addressType
     * 地址类型 0 手机号，1群组，2 发起的imcacct，3 收到的imcacct（会把需要建立多边会话的传入，所以我们不必关心是否存在会话，
     * 若存在则返回会话ID,不存在即建立）
     * @param address 地址标识
     * @param conversationType 会话类型
     * @return >=0 表示返回该会话id，=-1 表示创建会话失败
     */
    public static int getConversationId(int addressType, String address, int conversationType) {
		synchronized (sLock) {
			try {

				int recipientId = -1;
				int id = -1;
				String[] projection;
				String selection;
				ContentValues values;
				Cursor c;
				ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
				// Type 9, or any address containing "msggw1", maps to the existing type 9
				// conversation. Nothing is created on this path, so -1 comes back when none
				// exists.
				if (conversationType == 9 || address.contains("msggw1")) {
					Cursor cr = contentResolver.query(RcsContract.Conversation.CONTENT_URI, new String[] { "_id" }, "_type=?", new String[] { "9" }, null);
					if (cr != null) {
						if (cr.moveToNext()) {
							id = cr.getInt(0);
							cr.close();
						} else {
							cr.close();
						}
					}
					// 找不到RCS会话返回-1
					return id;
				}
				// 根据地址查询对应在rcs数据中的记录
				Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?", new String[] { address }, null);
				// Only the first recipient row for the address is used.
				if (cursor != null) {
					if (cursor.moveToNext()) {
						recipientId = cursor.getInt(0);
						cursor.close();
					} else {
						cursor.close();
					}
				}

				// For an unknown address, the recipient is created with the caller's address type
				// and _notify 11. A null insert result throws here and the catch turns it into -1.
				if (recipientId == -1) {
					// 插入用户
					values = new ContentValues();
					values.put("_address_type", addressType);
					values.put("_address", address);
					values.put("_notify", 11);
					Uri result = contentResolver.insert(RcsContract.Recipient.CONTENT_URI, values);
					String idstr = result.getPathSegments().get(1);
					recipientId = Integer.parseInt(idstr);
				}

				id = -1;
				projection = new String[] { "_id" };
				selection = "_recipient_id = ? ";

				// Conversations are matched to recipients by the recipient id as text; only the
				// first match is used.
				c = contentResolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[] { String.valueOf(recipientId) }, null);
				if (c != null) {
					if (c.moveToNext()) {
						id = c.getInt(c.getColumnIndexOrThrow("_id"));
					} else {
						// 首次创建会话，插入数据
						values = new ContentValues();
						values.put("_recipient_id", recipientId);
						values.put("_type", conversationType);
						// getCurrentTime rounds the start time down to a whole second.
						long newTime = MsgUtil.getCurrentTime();
						values.put("_date", newTime);
						// An empty conversation starts with empty content and -1 for both status
						// and direction.
						values.put("_msg_content_type", 0);
						values.put("_msg_content", "");
						values.put("_msg_status", -1);
						values.put("_msg_send_recv", -1);
						Uri result = contentResolver.insert(RcsContract.Conversation.CONTENT_URI, values);
						String idstr = result.getPathSegments().get(1);
						id = Integer.parseInt(idstr);
					}
					c.close();
				}
				return id;
			} catch (Exception e) {
				// Any failure gives -1, and earlier writes such as a newly inserted recipient are
				// not undone.
				return -1;
			}
		}
    }

	/**
	 * Does the same find-or-create as the three-argument getConversationId, without the type 9 and
	 * "msggw1" shortcut. A new conversation also stores name and url. An existing one keeps its
	 * stored name and url, because only the insert writes them.
	 */
	public static int getConversationId(int addressType, String address, int conversationType, String name, String url) {
		synchronized (sLock) {
			try {

				int recipientId = -1;
				int id = -1;
				String[] projection;
				String selection;
				ContentValues values;
				Cursor c;
				ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
				// 根据地址查询对应在rcs数据中的记录
				Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?", new String[] { address }, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						recipientId = cursor.getInt(0);
						cursor.close();
					} else {
						cursor.close();
					}
				}
				if (recipientId == -1) {
					// 插入用户
					values = new ContentValues();
					values.put("_address_type", addressType);
					values.put("_address", address);
					values.put("_notify", 11);
					Uri result = contentResolver.insert(RcsContract.Recipient.CONTENT_URI, values);
					String idstr = result.getPathSegments().get(1);
					recipientId = Integer.parseInt(idstr);
				}

				id = -1;
				projection = new String[] { "_id" };
				selection = "_recipient_id = ? ";

				c = contentResolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[] { String.valueOf(recipientId) }, null);
				if (c != null) {
					if (c.moveToNext()) {
						id = c.getInt(c.getColumnIndexOrThrow("_id"));
					} else {
						// 首次创建会话，插入数据
						values = new ContentValues();
						values.put("_recipient_id", recipientId);
						values.put("_type", conversationType);
						long newTime = MsgUtil.getCurrentTime();
						values.put("_date", newTime);
						values.put("_msg_content_type", 0);
						values.put("_msg_content", "");
						values.put("_msg_status", -1);
						values.put("_msg_send_recv", -1);
						values.put("_name", name);
						values.put("_url", url);
						Uri result = contentResolver.insert(RcsContract.Conversation.CONTENT_URI, values);
						String idstr = result.getPathSegments().get(1);
						id = Integer.parseInt(idstr);
					}
					c.close();

				}
				return id;
			} catch (Exception e) {
				return -1;
			}
		}
	}

    /**
     * 返回会话Id，用于消息同步接口调用 带有对方真实号码的会话id和名字<br>
     * 会先把信息插入，之后在去异步请求回来更新名字和头像
     * @param addressType
     * 地址类型 0 手机号，1群组，2 发起的imcacct，3 收到的imcacct（会把需要建立多边会话的传入，所以我们不必关心是否存在会话，
     * 若存在则返回会话ID,不存在即建立）
     * @param address 地址标识
     * @param conversationType 会话类型
     * @return >=0 表示返回该会话id，=-1 表示创建会话失败
     */
    public static int getSynConversationId(int addressType, String address, int conversationType) {
		// Works like getConversationId, but a newly created conversation also starts a
		// GetTeleInfoTask lookup that later fills in its name and avatar url. The id is returned
		// at once; the lookup's update lands whenever the task finishes.
		synchronized (sLock) {
			try {

				int recipientId = -1;
				int id = -1;
				String[] projection;
				String selection;
				ContentValues values;
				Cursor c;
				final ContentResolver resolver = RCSApp.getInstance().getContentResolver();
				if (conversationType == 9 || address.contains("msggw1")) {
					Cursor cr = resolver.query(RcsContract.Conversation.CONTENT_URI, new String[] { "_id" }, "_type=?", new String[] { "9" }, null);
					if (cr != null) {
						if (cr.moveToNext()) {
							id = cr.getInt(0);
							cr.close();
						} else {
							cr.close();
						}
					}
					// 找不到RCS会话返回-1
					return id;
				}
				// 根据地址查询对应在rcs数据中的记录
				Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?", new String[] { address }, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						recipientId = cursor.getInt(0);
						cursor.close();
					} else {
						cursor.close();
					}
				}

				if (recipientId == -1) {
					// 插入用户
					values = new ContentValues();
					values.put("_address_type", addressType);
					values.put("_address", address);
					values.put("_notify", 11);
					Uri result = resolver.insert(RcsContract.Recipient.CONTENT_URI, values);
					String idstr = result.getPathSegments().get(1);
					recipientId = Integer.parseInt(idstr);
				}

				id = -1;
				projection = new String[] { "_id" };
				selection = "_recipient_id = ? ";

				c = resolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[] { String.valueOf(recipientId) }, null);
				if (c != null) {
					if (c.moveToNext()) {
						id = c.getInt(c.getColumnIndexOrThrow("_id"));
					} else {
						// 首次创建会话，插入数据
						values = new ContentValues();
						values.put("_recipient_id", recipientId);
						values.put("_type", conversationType);
						long newTime = MsgUtil.getCurrentTime();
						values.put("_date", newTime);
						values.put("_msg_content_type", 0);
						values.put("_msg_content", "");
						values.put("_msg_status", -1);
						values.put("_msg_send_recv", -1);
						Uri result = resolver.insert(RcsContract.Conversation.CONTENT_URI, values);
						String idstr = result.getPathSegments().get(1);
						id = Integer.parseInt(idstr);
						// Copied into a final local so the anonymous callback can use it.
						final int idInt = id;
						// The address is reduced to a bare number (text before "_" or a space,
						// with +86 removed) for both the lookup and its URL.
						String tele = formatPhoneNum(address);
						GetTeleInfoTask mGetContactInfoTask = new GetTeleInfoTask(tele, new GetTeleInfoTask.TeleInfoCallBack() {
							@Override
							public void getIdList(List<Long> idLong) {

							}
							@Override
							public void getTeleInfo(ArrayList<ContactInfo> result) {

								// Only the first result is used; an empty or null result leaves
								// the conversation's name and url unset.
								if (result != null && result.size() >= 1) {

									ContactInfo mContactInfo = result.get(0);
									
									if (mContactInfo == null) {
										return;
									}
									
									ContentValues newValues = new ContentValues();
									newValues.put("_name", mContactInfo.name);
									newValues.put("_url", mContactInfo.imag);

									// The row is matched by concatenating the int id into the
									// selection, for example "_id=7".
									resolver.update(RcsContract.Conversation.CONTENT_URI, newValues, "_id=" + idInt, null);
								}
							}

						});
						// SERIAL_EXECUTOR runs these lookups one at a time in the order they were
						// submitted. The request URL is the contact server base followed by the
						// number.
						mGetContactInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, ContactsUtil.CONTACT_CONTACT_SERVER + tele);
					}
					c.close();

				}
				return id;
			} catch (Exception e) {
				return -1;
			}
		}
    }

    /**
     * 返回多边会话Id，会话的recipient_id为各地址的recipient id以逗号连接
     *
     */
    static int getConversationIdByMulti(int addressType, String[] address, int conversationType) {
		// Resolves or creates a recipient for each address and joins their ids with commas, in
		// array order, as the conversation's _recipient_id. For example, recipients 4, 9 and 2
		// give "4,9,2". The same addresses in another order give a different key and so a
		// different conversation. There is no catch here, so failures propagate to the caller.
		synchronized (sLock) {
			int recipientId = -1;
			int id = -1;
			String[] projection;
			String selection;
			ContentValues values;
			Cursor c;
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();

			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < address.length; i++) {
				recipientId = -1;
				// 根据地址查询对应在rcs数据中的记录
				Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?", new String[] { address[i] }, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						recipientId = cursor.getInt(0);
						cursor.close();
					} else {
						cursor.close();
					}
				}

				if (recipientId == -1) {
					// 插入用户
					values = new ContentValues();
					values.put("_address_type", addressType);
					values.put("_address", address[i]);
					values.put("_notify", 11);
					Uri result = contentResolver.insert(RcsContract.Recipient.CONTENT_URI, values);
					String idstr = result.getPathSegments().get(1);
					recipientId = Integer.parseInt(idstr);
				}

				if (i != address.length - 1) {
					temp.append(recipientId + ",");
				} else {
					temp.append(recipientId);
				}

			}

			id = -1;
			projection = new String[] { "_id" };
			selection = "_recipient_id = ? ";

			c = contentResolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[] { temp.toString() }, null);
			if (c != null) {
				if (c.moveToNext()) {
					id = c.getInt(c.getColumnIndexOrThrow("_id"));
				} else {
					values = new ContentValues();
					values.put("_recipient_id", temp.toString());
					values.put("_type", conversationType);
					long newTime = MsgUtil.getCurrentTime();
					values.put("_date", newTime);
					values.put("_msg_content_type", 0);
					values.put("_msg_content", "");
					values.put("_msg_status", -1);
					Uri result = contentResolver.insert(RcsContract.Conversation.CONTENT_URI, values);
					String idstr = result.getPathSegments().get(1);
					id = Integer.parseInt(idstr);
				}
				c.close();
			}
			return id;
		}
    }

	/**
	 * 标记会话未读
	 * @param conversationId
	 */
	public static void doMarkConversationUnRead(int conversationId) {
		// Sets _unread_count to exactly 1 whatever it was before, so getConversationNum counts
		// this conversation.
		ContentValues values = new ContentValues();
		values.put("_unread_count", 1);
    	final String selection = "_id = ? ";
    	RCSApp.getInstance().getContentResolver().update(RcsContract.Conversation.CONTENT_URI, values, selection, new String[] { String.valueOf(conversationId) });
    }

    /**
     * 历史消息会话专有方法<br>
     * 返回会话Id，群聊时群组不存在则返回-1
     *
     * @param addressType
     * 地址类型 0 手机号，1群组，2 发起的imcacct，3 收到的imcacct（会把需要建立多边会话的传入，所以我们不必关心是否存在会话，
     * 若存在则返回会话ID,不存在即建立）
     * @param address 地址标识
     * @return >=0 表示返回该会话id，=-1 表示创建会话失败
     */
    public static int getHistoryConversationId(int addressType, String address) {

		// Works like getConversationId but for imported history. For address type 1, an unknown
		// group returns -1 without creating anything. A new conversation takes its _type from
		// addressType and gets _date 0.
		synchronized (sLock) {
			try {
				int recipientId = -1;
				int id = -1;
				String[] projection;
				String selection;
				ContentValues values;
				Cursor c;
				ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();

				// 根据地址查询对应在rcs数据中的记录
				Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, "_address=?", new String[] { address }, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						recipientId = cursor.getInt(0);
						cursor.close();
					} else {
						cursor.close();
					}
				}

				if (recipientId == -1) {// address实际为group_id(即contribution_id)
					// The group check runs only when no recipient exists yet; a group whose
					// recipient row already exists gets its conversation regardless.
					if (addressType == 1) {
						// 群组不存在，直接返回
						if (!isGroupExist(address)) {
							return -1;
						}

					}
					// 插入用户
					values = new ContentValues();
					values.put("_address_type", addressType);
					values.put("_address", address);
					values.put("_notify", 11);
					Uri result = contentResolver.insert(RcsContract.Recipient.CONTENT_URI, values);
					String idstr = result.getPathSegments().get(1);
					recipientId = Integer.parseInt(idstr);
				}

				id = -1;
				projection = new String[] { "_id" };
				selection = "_recipient_id = ? ";

				c = contentResolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[] { String.valueOf(recipientId) }, null);
				if (c != null) {
					if (c.moveToNext()) {
						id = c.getInt(c.getColumnIndexOrThrow("_id"));
					} else {
						// 首次创建会话，插入数据
						values = new ContentValues();
						values.put("_recipient_id", recipientId);
						values.put("_type", addressType);
						// _date 0 instead of the current time means getHistoryMessage's lastdate >
						// date test is false for a new conversation whenever the server date is
						// positive.
						values.put("_date", 0);
						values.put("_msg_content_type", 0);
						values.put("_msg_content", "");
						values.put("_msg_status", -1);
						values.put("_msg_send_recv", -1);
						Uri result = contentResolver.insert(RcsContract.Conversation.CONTENT_URI, values);
						String idstr = result.getPathSegments().get(1);
						id = Integer.parseInt(idstr);
					}
					c.close();
				}
				return id;
			} catch (Exception e) {
				MyLogger.getLogger("getHistoryConversationId").d("历史会话创建：" + e.toString());
				return -1;
			}
		}
    }


    /**
     * get time string from milliseconds
     *
     * @param l_time
     * time in milliseconds
     * @return
     */
    public static String getFormattedTime(Context context, long l_time) {
        // Formats a timestamp for display. A time on the same calendar day as now gives "HH:mm".
        // The day before by Julian day gives the localized yesterday text plus "HH:mm". Anything
        // else gives "yyyy-MM-dd HH:mm".
        Time msgTime = new Time();
        msgTime.set(l_time);
        Time nowTime = new Time();
        nowTime.setToNow();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(l_time);
        int ampm = c.get(Calendar.AM_PM);
        SimpleDateFormat sdf;
        Locale locale = Locale.getDefault();
        if ((nowTime.year == msgTime.year) && (nowTime.month == msgTime.month) && (nowTime.monthDay == msgTime.monthDay)) {
            if (ampm == Calendar.PM) {
                sdf = new SimpleDateFormat("HH:mm", locale);
            } else {
                sdf = new SimpleDateFormat("HH:mm", locale);
            }
        } else if (Time.getJulianDay(nowTime.toMillis(false), nowTime.gmtoff) - 1 == Time.getJulianDay(l_time, msgTime.gmtoff)) {
            if (ampm == Calendar.PM) {
                sdf = new SimpleDateFormat(context.getString(R.string.msg_time_yestoday) + " HH:mm", locale);
            } else {
                sdf = new SimpleDateFormat(context.getString(R.string.msg_time_yestoday) + " HH:mm", locale);
            }
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        }
        return sdf.format(new Date(l_time));
    }

    //只显示月日时间
	public static String getFormattedTime(long l_time) {
		SimpleDateFormat sdf;
		Locale locale = Locale.getDefault();
		sdf = new SimpleDateFormat("MM月dd日 HH:mm", locale);
		return sdf.format(new Date(l_time));
	}

	/**
	 * Reads the message's content and type by id and puts the content on the clipboard as plain
	 * text. Types 0, 11 and 12 use the text label, 1 the picture label and 2 the audio label; any
	 * other type copies nothing. For pictures and audio, the stored _content string is what gets
	 * copied.
	 */
	public static void copyMessage(Context context, int id) {
		String[] sRcsMessageColumns = { "_content", "_content_type" };
		ContentResolver mContentResolver = context.getContentResolver();

		Cursor cursor = mContentResolver.query(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id), sRcsMessageColumns, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				int type = cursor.getInt(1);
				String content = cursor.getString(0);
				ClipData cData = null;
				switch (type) {
				case 0:
					cData = ClipData.newPlainText(CLIP_TEXT, content);
					break;
				case 1:
					cData = ClipData.newPlainText(CLIP_PICTURE, content);
					break;
				case 2:
					cData = ClipData.newPlainText(CLIP_AUDIO, content);
					break;
				case 11:
					cData = ClipData.newPlainText(CLIP_TEXT, content);
					break;
				case 12:
					cData = ClipData.newPlainText(CLIP_TEXT, content);
					break;
				default:
					break;
				}

				if (cData != null) {
					ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					mClipboardManager.setPrimaryClip(cData);
				}
			}
			cursor.close();
		}
	}

    /**
     * 获取当前时间，精确到秒
     *
     * @return
     */
    public static long getCurrentTime() {
        // Integer division drops the milliseconds; for example, 12345 becomes 12000.
        return (System.currentTimeMillis() / 1000) * 1000;
    }

    /**
     * Shifts away the low 18 bits and adds twepoch; for example, id 786432 (3 << 18) gives twepoch
     * + 3, and id 786433 gives the same.
     */
    public static long restore(long id) {
        return (id >> timestampLeftShift) + twepoch;
    }

	/**
	 * Returns null for empty input. Otherwise it keeps the text before the first "_", then the
	 * text before the first space, then removes every "+86". For example, "+861234_G" gives
	 * "1234", and "+86 1234" becomes "+86" and then "".
	 */
	public static String formatPhoneNum(String phoneNum) {
		String tempPhoneNum = null;
		if (TextUtils.isEmpty(phoneNum)) {
			return tempPhoneNum;
		}
		tempPhoneNum = phoneNum;
		if (tempPhoneNum.contains("_")) {
			tempPhoneNum = tempPhoneNum.split("_")[0];
		}
		if (tempPhoneNum.contains(" ")) {
			tempPhoneNum = tempPhoneNum.split(" ")[0];
		}
		if (tempPhoneNum.contains("+86")) {
			tempPhoneNum = tempPhoneNum.replace("+86", "");
		}
		return tempPhoneNum;
	}
    /**
     * 获取群组名字
     * @param contribution_id
     * @return
     */
	public static String getGroupSubject(String contribution_id) {
		// Falls back to the id itself when no group row matches.
		String groupSubject = contribution_id;
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		Cursor cr = contentResolver.query(RcsContract.Group.CONTENT_URI, new String[] { "_subject" }, "_contribution_id = ?",
				new String[] { contribution_id }, null);
		if (cr != null) {
			if (cr.moveToNext()) {
				groupSubject = cr.getString(0);
			}
			cr.close();
		}
		return groupSubject;
	}
	
	/**
	 * 是否已退群
	 * @param contribution_id
	 * @return
	 */
	public static Boolean isGroupQuit(String contribution_id) {
		// Defaults to true, so an unknown group or a failed query reads as quit. A stored _quit of
		// 1 means quit; any other stored value means still a member.
		Boolean isGroupQuit = true;
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		Cursor cr = null;
		try {
			cr = contentResolver.query(RcsContract.Group.CONTENT_URI, new String[] { "_quit" }, "_contribution_id = ?", new String[] { contribution_id }, null);
			if (cr != null) {
				if (cr.moveToNext()) {
					int isQut = cr.getInt(0);
					if(isQut == 1){//退群
					    isGroupQuit =  true;
					}else{//未退群
					    isGroupQuit =  false;
					}
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("isGroupQuit").d(e.toString());
		}finally{
			if (cr != null) {
				cr.close();
			}
		}
		return isGroupQuit;
	}

	/**
	 * 获取是否提醒
	 * @param conversationId
	 * @return
	 */
	public static Boolean isConversationRemind(String conversationId) {
		// True only when a row is found and its _remind is 1; no row or an error gives false.
		Boolean isRemind = false;
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		Cursor cr = null;
		try {
			cr = contentResolver.query(RcsContract.Conversation.CONTENT_URI, new String[] { "_remind" }, "_remind = ?", new String[] { conversationId }, null);
			if (cr != null) {
				if (cr.moveToNext()) {
					int remind = cr.getInt(0);
                    isRemind =  remind == 1;
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("isConversationRemind").d(e.toString());
		}finally{
			if (cr != null) {
				cr.close();
			}
		}
		return isRemind;
	}

	/**
	 * 是否为兴趣群
	 * @param contribution_id
	 * @return
	 */
	public static Boolean isGroupInterest(String contribution_id) {
		// _type 1 marks an interest group; any other value, a missing row or an error gives false.
		Boolean isGroupInterest = false;
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		Cursor cr = null;
		try {
			cr = contentResolver.query(RcsContract.Group.CONTENT_URI, new String[] { "_type" }, "_contribution_id = ?", new String[] { contribution_id }, null);
			if (cr != null) {
				if (cr.moveToNext()) {
					int isQut = cr.getInt(0);
					if(isQut == 1){//兴趣群
					    isGroupInterest =  true;
					}else{//普通群
					    isGroupInterest =  false;
					}
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("isGroupInterest").d(e.toString());
		}finally{
			if (cr != null) {
				cr.close();
			}
		}
		return isGroupInterest;
	}
	
	/**
	 * 群是否屏蔽提醒
	 * @param contribution_id
	 * @return
	 */
	public static Boolean isGroupSilent(String contribution_id) {
		// _silent 1 means muted. A missing row or an error reads as not muted, the opposite
		// default to isGroupQuit.
		Boolean isGroupSilent = false;
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		Cursor cr = null;
		try {
			cr = contentResolver.query(RcsContract.Group.CONTENT_URI, new String[] { "_silent" }, "_contribution_id = ?", new String[] { contribution_id }, null);
			if (cr != null) {
				if (cr.moveToNext()) {
					int silent = cr.getInt(0);
					if(silent == 1){//已屏蔽
					    isGroupSilent =  true;
					}else{//未屏蔽
					    isGroupSilent =  false;
					}
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("isGroupSilent").d(e.toString());
		}finally{
			if (cr != null) {
				cr.close();
			}
		}
		return isGroupSilent;
	}
	
	/**
	 * 获取会话置顶
	 * @param conversationId
	 * @return
	 */
	public static Boolean isConversationTop(int conversationId) {
		// Any positive _top counts as pinned, so 1 and 5 both give true. getListRecipient sorts on
		// the same column, highest first.
		Boolean isConversationTop = false;
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		Cursor cr = null;
		try {
			cr = contentResolver.query(RcsContract.Conversation.CONTENT_URI, new String[] { "_top" }, "_id = ?", new String[] { String.valueOf(conversationId) }, null);
			if (cr != null) {
				if (cr.moveToNext()) {
					int uTop = cr.getInt(0);
					if(uTop > 0){
					    isConversationTop =  true;
					}else{
					    isConversationTop =  false;
					}
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("isConversationTop").d(e.toString());
		}finally{
			if (cr != null) {
				cr.close();
			}
		}
		return isConversationTop;
	}
	
	/**
	 * 标记群是否屏蔽提醒
	 * 
	 * @param isSilent
	 * @param contribution_id
	 */
	public static void setGroupSilent(boolean isSilent, String contribution_id) {
		// Uses the same column and encoding as slientGroup: 1 for muted and 0 for not. Only an
		// existing row is updated.
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		int rtState=0;// 0表示未屏蔽,1表示屏蔽
		if(isSilent)
		{
			rtState=1;
		}
            values.put("_silent", rtState);

		final String selection = "_contribution_id = ? ";
		contentResolver.update(RcsContract.Group.CONTENT_URI, values, selection, new String[] { contribution_id });
	}

	/**
	 * 有url时通过ImageLoader加载头像，否则展示姓名头像
	 *
	 * @param mImageView
	 * @param url
	 * @param name
	 */
	public static void getAvatarBitmap(ImageView mImageView, String url, String name) {
		// Without a url, an empty name shows the default avatar and otherwise a bitmap drawn from
		// the name. The pending ImageLoader task for the view is cancelled first, so an earlier
		// load cannot overwrite the name bitmap when it finishes.
		if (url == null || url.isEmpty()) {
			if (TextUtils.isEmpty(name)) {
				mImageView.setImageResource(R.drawable.public_avatar_s);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(mImageView);
				mImageView.setImageBitmap(saveAndGetNameBitmap(name));
			}
			return;
		} else {
			// Surrounding whitespace is trimmed so the loader's cache key and request use the bare
			// url.
			url = url.trim();
		}

		// The default avatar is shown while loading, on failure and for an empty uri. Images are
		// cached in memory and on disk, downsampled by an integer factor and decoded as RGB_565,
		// which uses two bytes per pixel.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.public_avatar_s).showImageOnLoading(R.drawable.public_avatar_s).showImageOnFail(R.drawable.public_avatar_s).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, mImageView, mImageOptions);
	}

	/**
	 * Looks up a bitmap cached on disk under the name, and on a miss draws one and caches it. If
	 * drawing fails it falls back to the default avatar resource, which is not cached, so drawing
	 * is tried again next time.
	 */
	private static Bitmap saveAndGetNameBitmap(String name) {
		Bitmap bitmap = null;
		bitmap = PanoDiskCache.getInstance().getBitmapFromDisk(name);
		if (bitmap == null) {
			bitmap = BitmapUtil.getNameBitmap(name);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(RCSApp.getInstance().getResources(), R.drawable.public_avatar_s);
			} else {
				PanoDiskCache.getInstance().addBitmapToCache(bitmap, name);
			}
		}
		return bitmap;
	}

	/**
	 * 根据会话id，更新会话名称和url
	 * @param converId
	 * @param name
	 * @param url
	 */
	public static void updateConversationNameAndUrl(int converId, String name, String url) {
		// Overwrites both columns, so a null argument clears the stored value.
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		String converIdStr = String.valueOf(converId);
		values.put("_name", name);
		values.put("_url", url);
		contentResolver.update(RcsContract.Conversation.CONTENT_URI, values, "_id=?", new String[] { converIdStr });

	}
	/**
	 * 获取历史消息实现方法
	 * @param historyUrl
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static void getHistoryMessage(String historyUrl) throws ClientProtocolException, IOException {

		// Fetches history JSON with a blocking GET. For each conversationTable entry it finds or
		// creates the conversation, inserts its messages and refreshes the conversation row. A
		// non-200 response is ignored silently, and an error stops the remaining entries while
		// rows already written stay. The client's connection manager is shut down in every case.
		HttpClient client = new DefaultHttpClient();
		try {
		HttpGet get = new HttpGet(historyUrl);
		HttpResponse httpResponse = client.execute(get);

		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				InputStream inputStream = httpResponse.getEntity().getContent();
				// Lines are concatenated without separators, which leaves valid JSON intact
				// because newlines there are only whitespace.
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = in.readLine()) != null) {
					builder.append(line);
				}
				inputStream.close();
				org.json.JSONObject stringJson = new org.json.JSONObject(builder.toString());

				JSONArray conaver = stringJson.getJSONArray("conversationTable");

				for (int i = 0; i < conaver.length(); i++) {
					org.json.JSONObject jsonObject = conaver.getJSONObject(i);
					String recipientAddress = jsonObject.getString("recipientAddress");
					int recipientType = jsonObject.getInt("recipientType");
					MyLogger.getLogger("getHistoryMessage").d("recipientAddress：" + recipientAddress + "recipientType" + recipientType);
					long date = jsonObject.getLong("date");
					Long lastdate = (long) 0;
					String lastcontent = "";
					String contentType = "";
					// Resolved before messages are inserted so they can point at a conversation;
					// -1, for an unknown group, skips the entry below.
					int conversationId = getHistoryConversationId(recipientType, recipientAddress);
					ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
					String[] projection = { "_date", "_msg_content", "_msg_content_type" };
					String selection = "_id = ? ";
					// Snapshot of the conversation's last date and content from before the import,
					// written back below when it is newer than the server's date.
					Cursor c = contentResolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[] { String.valueOf(conversationId) }, null);

					if (c != null) {
						if (c.moveToNext()) {
							lastdate = c.getLong(c.getColumnIndexOrThrow("_date"));
							lastcontent = c.getString(c.getColumnIndexOrThrow("_msg_content"));
							contentType = c.getString(c.getColumnIndexOrThrow("_msg_content_type"));
						}
						c.close();
					}
					JSONArray jsonArray = jsonObject.optJSONArray("message");
					if (conversationId != -1 && jsonArray != null) {

						insertMessageList(conversationId, jsonArray);
						ContentValues values = new ContentValues();

						// The local summary is rewritten only when it is newer; for example, a
						// local 200 against a server 150 keeps the local date and content. The
						// server's date is never written here.
						if (lastdate > date) {
							values.put("_date", lastdate);
							values.put("_msg_content", lastcontent);
							values.put("_msg_content_type", contentType);
						}

						// Only group conversations (type 1) take their name and image from the
						// payload.
						if (recipientType == 1) {
							if (jsonObject.optString("conversationName") != null) {
								values.put("_name", jsonObject.optString("conversationName"));
							}
							if (jsonObject.optString("conversationImg") != null) {
								values.put("_url", jsonObject.optString("conversationImg"));
							}
						}
						contentResolver.update(RcsContract.Conversation.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(conversationId) });
					}
				}
			} catch (Exception e) {
				MyLogger.getLogger("getHistoryMessage").d("历史消息插入错误：" + e.toString());
			}
		}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	/**
	 * 消息list插入
	 * @param conversationId
	 * @param jsonArray
	 */

	private static void insertMessageList(int conversationId, JSONArray jsonArray) {
		// Inserts each message into the given conversation as unread. A missing content,
		// contentType, sendOrRecv, address, status or time key makes getString throw, which skips
		// that one message while the rest continue.
		ContentResolver contentResolver;
		contentResolver = RCSApp.getInstance().getContentResolver();
		for (int j = 0; j < jsonArray.length(); j++) {
			try {
				org.json.JSONObject messageObject = jsonArray.getJSONObject(j);
				ContentValues values = new ContentValues();
				values.put("_content", messageObject.getString("content"));
				values.put("_content_type", messageObject.getString("contentType"));
				values.put("_conversation_id", conversationId);
				values.put("_read", 0);
				values.put("_send_recv", messageObject.getString("sendOrRecv"));
				values.put("_address", messageObject.getString("address"));
				values.put("_status", messageObject.getString("status"));
				values.put("_time", messageObject.getString("time"));
				if (messageObject.optString("fromName") != null) {
					values.put("_message_from_name", messageObject.optString("fromName"));
				}
				if (messageObject.optString("fromUrl") != null) {
					values.put("_message_from_url", messageObject.optString("fromUrl"));
				}
				if (messageObject.optString("thumb_url") != null) {
					values.put("_thumb_url", messageObject.optString("thumb_url"));
				}
				if (messageObject.optString("trsf") != null) {
					values.put("_trsfId", messageObject.optString("trsf"));
				}
				if (messageObject.optString("scale") != null) {
					values.put("_scale", messageObject.optString("scale"));
				}
				 contentResolver.insert(RcsContract.Message.CONTENT_URI, values);

			} catch (Exception e) {
				MyLogger.getLogger("insertMessageList").d("消息插入错误：" + e.toString());
			}
		}

	}
	/**
	 * 根据id查询会话
	 * @param id
	 * @return
	 */
	public static Conversation getConversationById(int id){
		 // Returns a Conversation built from the row with that id, or null when none matches or
		 // the query throws. The cursor is closed in finally, after the Conversation is built.
		 Cursor mCursor = null;
		 try {
			ContentResolver resolver = RCSApp.getInstance().getContentResolver();
			String selection = "_id =?";
			mCursor = resolver.query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns, selection, new String[]{String.valueOf(id)}, null);
			if (mCursor != null && mCursor.moveToNext()) {
				return new Conversation(mCursor);
			} 
		} catch (Exception e) {
			MyLogger.getLogger("getConversationById").d("获取会话失败：" + e.toString());
			return null;
		} finally {
			if (mCursor != null)
			{
				mCursor.close();
			}
		}
		return null;
	}
	/**
	 * 获取群组成员
	 * @param mContributionId
	 * @return
	 */
	public static String getGroupMembersById(String mContributionId){
		 // Returns the semicolon-joined _members string written by doInsertGroups, such as "a;b",
		 // or null.
		 Cursor mCursor = null;
		 try {
			ContentResolver resolver = RCSApp.getInstance().getContentResolver();
			mCursor = resolver.query(RcsContract.Group.CONTENT_URI, new String[] { "_members" }, "_contribution_id = ?", new String[] { mContributionId }, null);
			if (mCursor != null && mCursor.moveToNext()) {
				return mCursor.getString(0);
			}
		} catch (Exception e) {
			MyLogger.getLogger("getGroupMembersById").d("获取群成员：" + e.toString());
			return null;
		}finally{
			if (mCursor != null)
			{
				mCursor.close();
			}
		}
		return null;
	}
	/**
	 * 获取群组
	 * @param mContributionId
	 * @return
	 */
	public static GroupBean getGroupBeanById(String mContributionId){
		 // Positions 0 to 8 in this projection must stay in step with the getters below. _img is
		 // not written by doInsertGroups; updateGroupPic sets it.
		 Cursor mCursor = null;
		 GroupBean bean;
		 try {	
			ContentResolver resolver = RCSApp.getInstance().getContentResolver();
			mCursor = resolver.query(RcsContract.Group.CONTENT_URI, 
					new String[] { "_subject", 
					"_members" ,
					"_chairman",
					"_quit",
					"_silent",
					"_type",
					"_description",
					"_label",
					"_img"
					
					}, "_contribution_id = ?", new String[] { mContributionId }, null);
			if (mCursor != null && mCursor.moveToNext()) {
				bean = new GroupBean();
				bean.setSubject(mCursor.getString(0));
				bean.setMembers(mCursor.getString(1));
				bean.setChairman(mCursor.getString(2));
				bean.setIsQuit(mCursor.getInt(3));
				bean.setIsSilent(mCursor.getInt(4));
				bean.setType(mCursor.getInt(5));
				bean.setDesc(mCursor.getString(6));
				bean.setLabel(mCursor.getString(7));
				bean.setImgUrl(mCursor.getString(8));
				bean.setJid(mContributionId);
				return bean;
				
			}
		} catch (Exception e) {
			MyLogger.getLogger("getGroupMembersById").d("获取群成员：" + e.toString());
			return null;
		}finally{
			if (mCursor != null)
			{
				mCursor.close();
			}
		}
		return null;
	}
	/**
	 * 根据消息id获取消息
	 * @param msgId
	 * @return
	 */
	public static RcsMessage getMsgById(int msgId){
		 // The selection is built by concatenating the int id, for example "_id=7". Returns null
		 // when no row matches or the query throws.
		 Cursor mCursor = null;
		 try {
			ContentResolver resolver = RCSApp.getInstance().getContentResolver();
			String selection = "_id"
					+ "=" + msgId;
			mCursor = resolver.query(RcsContract.Message.CONTENT_URI, RcsMessage.sRcsMessageColumns, selection, null, null);
			if (mCursor != null && mCursor.moveToNext()) {
				return new RcsMessage(mCursor);
			}
		} catch (Exception e) {
			MyLogger.getLogger("getGroupMembersById").d("获取群成员：" + e.toString());
			return null;
		}finally{
			if (mCursor != null)
			{
				mCursor.close();
			}
		}
		return null;
	}

	/**
	 * Builds a RecipientInfo from type, address, notify and _address_extra, which holds the app
	 * key stored by updateRecipientInfoAppkey. Returns null when nothing matches.
	 */
	public static RecipientInfo getRecipient(String address){
		Cursor cursor = null;
		RecipientInfo mRecipientInfo = null;
		try {
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
			cursor = contentResolver.query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify", "_address_extra" }, "_address=?",new String[]{address}, null);
			if (cursor != null && cursor.moveToNext()) {
				mRecipientInfo = new RecipientInfo(cursor.getInt(1),
						cursor.getString(2),
						cursor.getInt(3),
						cursor.getString(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRecipientInfo;
	}

	/**
	 * 获取会话列表
	 * @param type 为1时不包含群聊
	 * @return
	 */
	public static List<RecipientInfo> getListRecipient(int type){
		// Walks conversations that have messages, pinned first and then newest, and builds one
		// RecipientInfo per one-to-one or group row. One-to-one rows take the conversation's name
		// and url, with a fixed fallback uri when the url is empty. Group rows are skipped when
		// type is 1 and dropped when no group row exists. An error ends the walk and returns what
		// was collected.
		String contentImageRcs = "res:///2130838684";
		String groupImageNormal = "res:///2130838163";
		String groupImageInterest = "res:///2130838633";
		List<RecipientInfo> mRecipientInfos = new ArrayList<RecipientInfo>();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
			// _total_count > 0 hides empty conversations, and _type < 2 keeps only types 0 and 1,
			// so type 9 and 103 conversations never appear.
			String selection = "_total_count >0  and _type < 2";
			cursor = contentResolver.query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns, selection, null,
					"_top DESC , _date DESC ");
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Conversation mConversation = new Conversation(cursor);
					RecipientInfo mRecipientInfo = mConversation.getmRecipientInfo();
                    if(mConversation.getType() == 0){//单聊
                        mRecipientInfo.setAvatarName(mConversation.getName());
                        if(TextUtils.isEmpty(mConversation.getUrl())){
                            mRecipientInfo.setAvatarImg(contentImageRcs);
                        }else{
                            mRecipientInfo.setAvatarImg(mConversation.getUrl());
                        }
                        mRecipientInfos.add(mRecipientInfo);

                    }
					
					// A group with its own _img uses it; otherwise interest groups (type 1) and
					// other groups get different fallback uris.
					if(mConversation.getType() == 1 && type !=1){
						GroupBean mbean = getGroupBeanById(mRecipientInfo.getAddress());
						if(mbean!=null){//entity转换可能为null
							mRecipientInfo.setAvatarName(mbean.getSubject());
							if(TextUtils.isEmpty(mbean.getImgUrl())){
								if(mbean.getType() == 1){
									mRecipientInfo.setAvatarImg(groupImageInterest);
								}else{
									mRecipientInfo.setAvatarImg(groupImageNormal);
								}
							}else{
								mRecipientInfo.setAvatarImg(mbean.getImgUrl());
							}
							mRecipientInfos.add(mRecipientInfo);
						}
					} 
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("getAllConversations").d("获取会话列表失败"+e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRecipientInfos;
	}

	/**
	 * 获取所有群聊
	 * @return
	 */
	public static List<ContactInfo> getListGroupContact(){
		// Lists groups that have not been quit, lower _type first, as ContactInfo entries with
		// groupType 1. Image fallbacks follow the same rules as getListRecipient.
		String groupImageNormal = "res:///2130838163";
		String groupImageInterest = "res:///2130838633";
		List<ContactInfo> mContactInfoList = new ArrayList<ContactInfo>();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
			String selection = "_quit=0";
			cursor = contentResolver.query(RcsContract.Group.CONTENT_URI, GroupBean.sGroupProjection, selection, null, "_type ASC ");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					GroupBean mGroupBean = new GroupBean(cursor);
					ContactInfo mContactInfo = new ContactInfo();
					if(TextUtils.isEmpty(mGroupBean.getImgUrl())){
						if(mGroupBean.getType() == 1){
							mContactInfo.imag = groupImageInterest;
						}else{
							mContactInfo.imag = groupImageNormal;
						}
					}else{
						mContactInfo.imag = mGroupBean.getImgUrl();
					}
					mContactInfo.name = mGroupBean.getSubject();
					mContactInfo.groupType = 1;
					// tele carries the group's room id here rather than a phone number.
					mContactInfo.tele = mGroupBean.getJid();
					mContactInfoList.add(mContactInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return mContactInfoList;
	}
	/**
	 * 分页获取会话的消息列表
	 * @param conversationId
	 * @param startIndex
	 * @param totleCount
	 * @return
	 */
	public static List<RcsMessage> getMessageList(int conversationId, int startIndex, int totleCount){
		// Pages a conversation's messages in ascending _id. totleCount is an end index, not a page
		// size: the LIMIT count is totleCount - startIndex, so start 20 and totleCount 40 give
		// LIMIT 20,20, rows 21 to 40. A negative count, when totleCount is below startIndex, means
		// no limit in SQLite.
		List<RcsMessage> messageList = new ArrayList<RcsMessage>();
		 Cursor cursor = null;
		 try {
			ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
			// A message is excluded only when both its content type and its status are 0.
			String selection = "_conversation_id = ? AND (_content_type != 0 OR _status != 0 ) ";
			// 按_id，从小到大排列，属于从旧到新的排列
			cursor = contentResolver.query(RcsContract.Message.CONTENT_URI, RcsMessage.sRcsMessageColumns, selection, new String[] { String.valueOf(conversationId)}, "_id limit " + startIndex + "," + (totleCount - startIndex));
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RcsMessage mRcsMessage = new RcsMessage(cursor);
					messageList.add(mRcsMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}
	/**
	 * 更新群主
	 * @param groupId
	 * @param chairMan
	 */
	public static void updateChairMan(String groupId,String chairMan){
		// Overwrites only _chairman; an unknown group id changes nothing.
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_chairman", chairMan);
		contentResolver.update(RcsContract.Group.CONTENT_URI, values, "_contribution_id=?", new String[] { groupId });
	}
	
	/**
	 * 更新群头像
	 * @param groupId
	 * @param groupImg
	 */
	public static void updateGroupPic(String groupId, String groupImg){
		// The image set here takes precedence over the type-based fallback uris in
		// getListRecipient and getListGroupContact.
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
        values.put("_img", groupImg);
		contentResolver.update(RcsContract.Group.CONTENT_URI, values, "_contribution_id=?", new String[] { groupId });
	}
	/**更新联系人的app key
	 * @param address
	 * @param appkey
	 */
	public static void updateRecipientInfoAppkey(String address,String appkey){
		// Stores the key in _address_extra, the column getRecipient reads back.
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
        values.put("_address_extra", appkey);
		contentResolver.update(RcsContract.Recipient.CONTENT_URI, values, "_address=?", new String[] { address });
	}

	/**
	 * Maps message types to subtypes: 1 gives 1, 2 and 10 give 2, 6 gives 3, 15 gives 4, and every
	 * other type gives 0.
	 */
	public static int getType(int message_type) {
		int message_subtype = 0;
		switch (message_type) {
			case 1:
				message_subtype = 1;
				break;
			case 2:
			case 10:
				message_subtype = 2;
				break;
			case 6:
				message_subtype = 3;
				break;
			case 15:
				message_subtype = 4;
				break;

		}
		return message_subtype;

	}

	/**
	 * 是否为小忆好友
	 * @param appkey
	 * @return
	 */
	public static boolean isXiaoyiFriend(String appkey) {

		// An empty key or one that holds "993300va" is an ordinary user, as MessageActivity tells them apart.
		if (appkey == null || appkey.length() == 0 || appkey.contains("993300va")) {
			return false;
		}
		// Any other non-empty key counts as a friend.
		return true;
	}

	/**
	 * 消息时间：离线消息带 urn:xmpp:delay 时取其时间，否则为收到的时间
	 */
	public static long getTimeStamp(Message message) {
		DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
		// getStamp returns a Date, and its getTime is epoch milliseconds, the same unit as
		// currentTimeMillis, so both branches agree.
		return delay != null ? delay.getStamp().getTime() : System.currentTimeMillis();
	}

	/**
	 * 本人其他终端发出的消息：返回聊天对象的地址，其他消息为 null
	 */
	public static String getForward(Message message) {
		// Tests by substring whether the sender contains the own uid and the recipient does not; a
		// null from or to gives null.
		String uid = ProfileDO.getInstance().getUid();
		String from = message.getFrom();
		String to = message.getTo();
		if (from != null && from.contains(uid) && to != null && !to.contains(uid)) {
			return to;
		}
		return null;
	}

	/**
	 * 群消息发送者的完整 JID（资源名表明终端），取自 muc#user 的 item
	 */
	public static String getFromFullJID(Message message) {
		MUCUser user = (MUCUser) message.getExtension("x", "http://jabber.org/protocol/muc#user");
		// Null when the message has no muc#user extension or the extension has no item.
		return user != null && user.getItem() != null ? user.getItem().getJid() : null;
	}

	/**
	 * 群成员资料，格式同 jsonToContactInfo 所读：取本地联系人，没有时只有账号
	 */
	private static String getUserInfo(Affiliate aff) {
		// Produces JSON for jsonToContactInfo. imacct is the JID's local part without the app key.
		// phone comes from the local contact, or else from the imacct. avatar, position and id are
		// added only when a local contact exists. A null JID returns null, which makes callers
		// skip that member or return no owner.
		if (aff.getJid() == null) {
			return null;
		}
		String imacct = StringUtils.removeAppKey(aff.getJid().split("@")[0]);
		ContactInfo contact = ContactsUtil.getInstance(RCSApp.getInstance()).getContactByImacct(imacct);
		JSONObject json = new JSONObject();
		json.put("imacct", imacct);
		json.put("phone", contact != null ? contact.tele : imacct);
		if (contact != null) {
			json.put("avatarimgurl", contact.imag);
			json.put("position", contact.position);
			json.put("id", contact.uid);
		}
		return json.toJSONString();
	}

	/**
	 * 群消息免打扰，记在本地群组表
	 */
	public static void slientGroup(String roomid, boolean setSlient) throws SmackException.NoResponseException,
			XMPPException.XMPPErrorException, SmackException.NotConnectedException {
		// true stores 1 and false 0; getConversationNum and getConversationUnreadNum leave groups
		// marked 1 out of their counts.
		ContentValues values = new ContentValues();
		values.put("_silent", setSlient ? 1 : 0);
		RCSApp.getInstance().getContentResolver().update(RcsContract.Group.CONTENT_URI, values,
				"_contribution_id = ? ", new String[] { roomid });
	}
}
