/*
 * Stores and reads task records, task messages and raw push messages through the app's content
 * provider. Writes use ContentValues keyed by provider column names, and selections match on
 * _task_id, _packet_id, _message_id or _id. An incoming push updates the task row through
 * insertTaskTable or updateTaskTable, the message row through insertTaskMessageTable, and the
 * unread bookkeeping row through insertTaskPushMessageTable. A message the user sends is first
 * inserted under its packet id with a status, then patched by packet id with the server message
 * id, URLs and time once the send finishes. Author names come from the shared UidAndNameCache,
 * with the push's JSON member list as a fallback.
 */
package com.evrerel.chinamobile.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.data.TaskUser;
import com.evrerel.chinamobile.taskflow.util.UidAndNameCache;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance; every method calls the ContentResolver synchronously on the calling thread
 * and holds no state besides the context.
 */
public class TaskDaoImpl implements TaskDao
{
	private static final int FIRSTQUERY = 0;
	private static final int OTHERQUERY = 1;
	private Context mContext;
	/**
	 * Content type codes used both for message rows (_content_type) and for the task row's
	 * _news_type. The codes 8 and 32 are written and tested only as task news types here,
	 * alongside the 16/32/64 bit test in updateTaskTable(TaskPushMessage).
	 */
	private static final int STATUS_TEXT = 1;
	private static final int STATUS_PIC = 2;
	private static final int STATUS_AUDIO = 3;
	private static final int STATUS_COMPLETE = 7;
	private static final int STATUS_EDIT_DEADLINE = 8;
	private static final int STATUS_EDIT_NAME = 32;
	
	/**
	 * Created lazily under the synchronized getInstance.
	 */
	private static TaskDaoImpl instance = null;
	
	private TaskDaoImpl(Context context)
	{
		this.mContext = context; 
	}
	
	/**
	 * Only the first caller's context is stored. Later calls return the same object and ignore
	 * their argument, so whatever context is passed first stays referenced for the life of the
	 * process.
	 */
	public static synchronized TaskDaoImpl getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new TaskDaoImpl(context);
		}
		
		return instance;
	}
	
	@Override
	public void insertTaskTable(TaskPushMessage pushMessage)
	{
		Uri uri = RcsContract.Task.CONTENT_URI;
		ContentValues cv = new ContentValues();
		cv.put("_task_id", pushMessage.getTaskID());
		cv.put("_name", pushMessage.getTaskName().trim());
		// The modify time prefers the task's own modify time and falls back to the push's creation
		// time when that is zero or negative. For example, modify 0 and create 1500 store 1500.
		if (pushMessage.getTaskModifyTime() > 0)
		{
			cv.put("_modify_time", pushMessage.getTaskModifyTime());
		}
		else
		{
			cv.put("_modify_time", pushMessage.getCreateTime());
		}
		cv.put("_news_content", pushMessage.getContent());
		cv.put("_news_type", pushMessage.getContentType());
		cv.put("_description", pushMessage.getTaskDescription());
		// only tasks whose creator id is a non-empty digit string are stored
		if (pushMessage.getTaskCreatorId().length() < 1 || !TextUtils.isDigitsOnly(pushMessage.getTaskCreatorId()))
		{
			return;
		}
		cv.put("_chairman", pushMessage.getTaskCreatorId());
		cv.put("_members", pushMessage.getTaskMembers());
		cv.put("_type", pushMessage.getTaskType());
		cv.put("_extra", pushMessage.getMailId());
		if (!TextUtils.isEmpty(pushMessage.getMemberInfo()))
		{
			cv.put("_extra2", pushMessage.getMemberInfo());
		}
		// The latest-news author is the push sender's uid, or the task creator when the push
		// carries no uid.
		String authorUid;
		if (!TextUtils.isEmpty(pushMessage.getUid()))
		{
			authorUid = pushMessage.getUid();
		}
		else
		{
			authorUid = pushMessage.getTaskCreatorId();
		}
		// The name is looked up in the cache first. On a miss it searches the push's member JSON
		// for that uid and stores the result back in the cache, so later pushes from the same
		// author skip the parse. A parse error is logged, and authorname keeps whatever it last
		// held.
		String authorname = UidAndNameCache.getInstance().getName(authorUid);
		if (TextUtils.isEmpty(authorname))
		{
			try
			{
				authorname = UidAndNameCache.getInstance().getNameFromJsonArray(pushMessage.getMemberInfo(), authorUid);
				UidAndNameCache.getInstance().putData(authorUid, authorname);
			}
			catch (Exception e)
			{
				MyLogger.getLogger("all").e("", e);
			}
		}
		cv.put("_latest_news_author", authorname);
		// The insert result is discarded here, while the overload taking a Task returns it.
		mContext.getContentResolver().insert(uri, cv);
	}

	/**
	 * Creates the task row for a task the current user builds locally, and returns the Uri from
	 * the provider insert.
	 */
	@Override
	public Uri insertTaskTable(Task taskCircle, String taskNameText, List<ContactInfo> members, Long deadline, int type, String des, String mail_id)
	{
		ContentValues values = new ContentValues();

		values.put("_task_id", taskCircle.getTaskID());
		// Each selected contact becomes an object with uid, user_name and user_logo, taken from
		// tele, name and imag. A null or empty list leaves _extra2 unset rather than storing an
		// empty array.
		JSONArray newSelectArray = new JSONArray();
		if (members != null && members.size() > 0)
		{
			
			for (int i = 0; i < members.size(); i++)
			{
				
				JSONObject jObject = new JSONObject();
				try
				{
					jObject.put("uid", members.get(i).tele);
					jObject.put("user_name",members.get(i).name);
					jObject.put("user_logo", members.get(i).imag);
				}
				catch (JSONException e)
				{
					MyLogger.getLogger().e(e);
				}
				newSelectArray.put(jObject);
			}
			
			
			values.put("_extra2", newSelectArray.toString());
		}
		values.put("_name", taskNameText.trim());
		values.put("_portrait", "");
		// The current profile becomes both chairman and latest-news author. Counters start at 0,
		// and modify time equals create time, so getNewTask orders the new task by its creation
		// moment.
		String name = ProfileDO.getInstance().getName();
		values.put("_chairman", ProfileDO.getInstance().getUid());
		values.put("_total_count", 0);
		values.put("_unread_count", 0);
		values.put("_create_time", taskCircle.getCreateTime());
		values.put("_modify_time", taskCircle.getCreateTime());
		values.put("_deadline", deadline);
		values.put("_news_content", "");
		// News type 6 with empty content is what a locally created task starts with; 6 is none of
		// the class's content type constants.
		values.put("_news_type", 6);
		values.put("_latest_news_author", name);
		values.put("_type", type);
		values.put("_description", des);
		values.put("_extra", mail_id);
		return mContext.getContentResolver().insert(RcsContract.Task.CONTENT_URI, values);
	}

	/**
	 * Upserts a batch of server messages for one task, keyed by packet id.
	 */
	@Override
	public ArrayList<TaskMessage> insertTaskMessage(List<TaskMessage> statusList, long task_id)
	{
		// Only newly inserted rows are collected, not updated ones. An empty result therefore
		// means every packet id was already stored or no insert returned a Uri.
		ArrayList<TaskMessage> newList = new ArrayList<TaskMessage>();
		for (int i = 0; i < statusList.size(); i++)
		{
			ContentValues values = new ContentValues();
			String packetId = statusList.get(i).getPacketId();
			values.put("_task_id", task_id);
			values.put("_message_id", statusList.get(i).getMessageId());
			values.put("_author", statusList.get(i).getUser().getUserID());
			values.put("_author_name", statusList.get(i).getUser().getUserName());
			values.put("_author_logo", statusList.get(i).getUser().getUserLogo());
			values.put("_packet_id", statusList.get(i).getPacketId());
			values.put("_content_type", statusList.get(i).getContentType());
			values.put("_pic_width", statusList.get(i).getPicWidth());
			values.put("_pic_height", statusList.get(i).getPicHeight());	
			values.put("_read", statusList.get(i).getRead());
			// Server messages are stored with status 0, not hidden, send_recv 0, empty address and
			// sync 0, while _read comes from the message itself.
			values.put("_status", 0);
			values.put("_hide", 0);
			values.put("_send_recv", 0);
			values.put("_address", "");
			values.put("_time", statusList.get(i).getCreateTime());
			values.put("_sync", 0);
			values.put("_author_name", statusList.get(i).getUser().getUserName());
			values.put("_author_logo", statusList.get(i).getUser().getUserLogo());
			// Only text, audio, picture and completion types fill type-specific columns. Any other
			// type is stored with the common columns alone.
			if (statusList.get(i).getContentType() == STATUS_TEXT)
			{
				values.put("_content", statusList.get(i).getContent());
			}
			else if (statusList.get(i).getContentType() == STATUS_AUDIO)
			{
				values.put("_audio_url", statusList.get(i).getAudioUrl());
				values.put("_audio_duration", statusList.get(i).getAudioDuration());
			}
			else if (statusList.get(i).getContentType() == STATUS_PIC)
			{
				values.put("_thumbnail_pic", statusList.get(i).getThumbnailPic());
				values.put("_original_pic", statusList.get(i).getOriginalPic());
			}
			else if (statusList.get(i).getContentType() == STATUS_COMPLETE)
			{
				values.put("_content", "");
			}
			// An empty packet id counts as absent, so such messages are always inserted. A failed
			// lookup counts as present and takes the update path.
			boolean flag = isMessageExist(packetId);
			if (flag)
			{
				// An existing row is overwritten with every column built above, including _read
				// and _status.
				mContext.getContentResolver().update(RcsContract.TaskMessage.CONTENT_URI, values, "_packet_id = ?", new String[] { packetId });
			}
			else
			{
				Uri mUri = mContext.getContentResolver().insert(RcsContract.TaskMessage.CONTENT_URI, values);
				if (mUri != null)
				{
					// The new row id is parsed from the returned Uri and written back into the
					// caller's TaskMessage. The input list is therefore modified in place as well
					// as partly returned.
					statusList.get(i).set_id((int) ContentUris.parseId(mUri));
					newList.add(statusList.get(i));
				}
			}
		}
		return newList;
	}

	/**
	 * Stores one pushed message as a message row, filling author details from the push's member
	 * list and type-specific columns from its JSON content.
	 */
	@Override
	public void insertTaskMessageTable(TaskPushMessage pushMessage)
	{
		// Only content types 1, 2, 3 and 7 produce a message row; any other push returns without
		// writing anything.
		if (pushMessage.getContentType() == STATUS_TEXT || pushMessage.getContentType() == STATUS_AUDIO || pushMessage.getContentType() == STATUS_PIC || pushMessage.getContentType() == STATUS_COMPLETE)
		{
			int contentType = pushMessage.getContentType();
			ContentValues values = new ContentValues();
			String packetId = pushMessage.getPacketId();
			values.put("_task_id", pushMessage.getTaskID());
			values.put("_message_id", pushMessage.getMsgID());
			values.put("_author", pushMessage.getUid());
			// Author name and logo come from the first member entry whose uid equals the sender's
			// uid, and the loop stops at that match. If no entry matches, neither column is set. A
			// malformed member list is logged, and the message is still stored.
			if (!TextUtils.isEmpty(pushMessage.getMemberInfo()))
			{
				try
				{
					JSONArray array = new JSONArray(pushMessage.getMemberInfo());
					JSONObject object = null;
					String tempUid = "";
					String tempAuthorName = "";
					String tempAuthorUrl = "";
					for (int i = 0; i < array.length(); i++)
					{
						object = (JSONObject) array.get(i);
						if (object.has("uid"))
						{
							tempUid = object.getString("uid");
							if (tempUid.equals(pushMessage.getUid()))
							{
								if (object.has("user_name"))
								{
									tempAuthorName = object.getString("user_name");
									values.put("_author_name", tempAuthorName);
								}
								if (object.has("user_logo"))
								{
									tempAuthorUrl = object.getString("user_logo");
									values.put("_author_logo", tempAuthorUrl);
								}
								break;
							}
						}
					}
				}
				catch (Exception e)
				{
					MyLogger.getLogger("Task").e("task member info not a valid jsonArray");
				}
			}
			values.put("_packet_id", pushMessage.getPacketId());
			values.put("_content_type", pushMessage.getContentType());
			// Audio messages start with _read 1 and all other types with 0; updateAudioRead later
			// resets an audio row to 0 by its message id.
			if (pushMessage.getContentType() == STATUS_AUDIO)
			{
				values.put("_read", 1);
			}
			else
			{
				values.put("_read", 0);
			}
			values.put("_status", 0);
			values.put("_hide", 0);
			values.put("_send_recv", 0);
			values.put("_address", "");
			values.put("_time", pushMessage.getCreateTime());
			values.put("_sync", 0);
			JSONObject object = null;
			try
			{
				// For non-text types the content is a JSON object whose keys are read in the
				// switch, while text is stored as-is. Empty content gives an empty object, so
				// every has() check fails and only the common columns are kept.
				if (!TextUtils.isEmpty(pushMessage.getContent()) && (contentType != STATUS_TEXT && contentType != 4))
				{
					object = new JSONObject(pushMessage.getContent());
				}
				else
				{
					object = new JSONObject();
				}
				switch (contentType)
				{

				case STATUS_TEXT:
					values.put("_content", pushMessage.getContent());
					break;
				case STATUS_PIC:
					if (object.has("thumbnail_pic"))
					{
						// Each picture field is a JSON array, and only its first element is
						// stored.
						values.put("_thumbnail_pic", (String) object.getJSONArray("thumbnail_pic").get(0));
					}

					if (object.has("original_pic"))
					{
						values.put("_original_pic", (String) object.getJSONArray("original_pic").get(0));
					}
					if (object.has("pic_width_height"))
					{
						// The size string has the form width/height. For example, "640/480.7"
						// stores width 640 and height 480, because the int cast truncates the
						// parsed double.
						String original_pic_width_height = (String) object.getJSONArray("pic_width_height").get(0);
						if (!TextUtils.isEmpty(original_pic_width_height))
						{
							String[] split = original_pic_width_height.split("/");
							int picWidth = (int) Double.parseDouble(split[0]);
							int picHeight = (int) Double.parseDouble(split[1]);
							values.put("_pic_width", picWidth);
							values.put("_pic_height", picHeight);
						}
					}
					break;
				case STATUS_AUDIO:
					if (object.has("audio_url"))
					{
						values.put("_audio_url", object.getString("audio_url"));
					}
					// older messages carry the misspelled "audio_dutation" key
					if (object.has("audio_duration"))
					{
						values.put("_audio_duration", object.getString("audio_duration"));
					}
					else if (object.has("audio_dutation"))
					{
						values.put("_audio_duration", object.getString("audio_dutation"));
					}
					break;
				case STATUS_COMPLETE:
					values.put("_content", "");
					break;
				case STATUS_EDIT_NAME:
					if (object.has("new_task_name"))
					{
						object.getString("new_task_name");
					}
					break;
				}
			}
			catch (JSONException e)
			{
				// A JSON error stops the type-specific columns from being filled, but the row
				// built so far is still inserted below.
				MyLogger.getLogger("all").e("", e);
			}
			// The row is inserted only when no row has this packet id, so a redelivered push is
			// dropped. Unlike insertTaskMessage, an existing row is never updated here.
			boolean flag = isMessageExist(packetId);
			if (!flag)
			{
				try
				{
					mContext.getContentResolver().insert(RcsContract.TaskMessage.CONTENT_URI, values);
				}
				catch (Exception e)
				{
					MyLogger.getLogger("all").e("", e);
				}
			}
		}
	}

	/**
	 * Looks up a row by server message id. It returns true on a match and also when the query
	 * throws.
	 */
	private boolean isMessageExist(long messageId)
	{
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(RcsContract.TaskMessage.CONTENT_URI, null, "_message_id = ?", new String[] { String.valueOf(messageId) }, null);
			if (null != cursor && cursor.moveToFirst())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
			return true;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}

	/**
	 * Looks up a row by packet id. An empty id returns false without querying, and a thrown query
	 * returns true, so the callers above skip the insert or take the update path on errors.
	 */
	private boolean isMessageExist(String packetId)
	{
		if (TextUtils.isEmpty(packetId))
		{
			return false;
		}
		
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(RcsContract.TaskMessage.CONTENT_URI, null, "_packet_id = ?", new String[] { packetId }, null);
			if (null != cursor && cursor.moveToFirst())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
			return true;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}
	
	private int getMessageNum(long messageId)
	{
		int num = 0;
		return num;
	}

	/**
	 * Inserts a message the current user sends when its server id is already known. _time is the
	 * device clock, and a later status update can replace it with a positive time.
	 */
	@Override
	public Uri insertMessage2db(TaskUser user, long taskID, int contentType, String content, String packetId, long messageId, int status)
	{

		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		ContentValues cv = new ContentValues();

		cv.put("_task_id", taskID);
		cv.put("_content_type", contentType);
		cv.put("_read", 0);

		cv.put("_author", user.getUserID());
		cv.put("_author_name", user.getUserName());
		cv.put("_author_logo", user.getUserLogo());
		cv.put("_packet_id", packetId);
		cv.put("_time", System.currentTimeMillis());
		cv.put("_status", status);
		cv.put("_content", content);
		cv.put("_message_id", messageId);

		return mContext.getContentResolver().insert(uri, cv);
	}

	/**
	 * Same as the overload above but without _message_id. The row is found later by packetId, and
	 * updateMessageStatus or updateMessageTableStatus fill in the server id.
	 */
	@Override
	public Uri insertMessage2db(TaskUser user, long taskID, int contentType, String content, String packetId, int status)
	{
		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		ContentValues cv = new ContentValues();

		cv.put("_task_id", taskID);
		cv.put("_content_type", contentType);
		cv.put("_read", 0);

		cv.put("_author", user.getUserID());
		cv.put("_author_name", user.getUserName());
		cv.put("_author_logo", user.getUserLogo());
		cv.put("_packet_id", packetId);
		cv.put("_time", System.currentTimeMillis());
		cv.put("_status", status);
		cv.put("_content", content);

		return mContext.getContentResolver().insert(uri, cv);
	}

	/**
	 * Inserts an outgoing audio message with status 1 and its duration. updateAudioMessage later
	 * matches the packetId and sets status 0 with the URL on success, or -1 on failure.
	 */
	@Override
	public Uri insertAudio2db(TaskUser user, long taskID, int contentType, String content, String packetId, int length)
	{

		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		ContentValues cv = new ContentValues();

		cv.put("_task_id", taskID);
		cv.put("_content_type", contentType);
		cv.put("_content", content);
		cv.put("_read", 0);

		cv.put("_author", user.getUserID());
		cv.put("_author_name", user.getUserName());
		cv.put("_author_logo", user.getUserLogo());
		cv.put("_packet_id", packetId);
		cv.put("_time", System.currentTimeMillis());
		cv.put("_status", 1);
		cv.put("_audio_duration", length);

		return mContext.getContentResolver().insert(uri, cv);
	}

	/**
	 * Records a push in the push-message table used for unread counts. getUnreadMessageCount
	 * counts rows whose _read is 1, and updatePushMessageReadState clears them. Insert failures
	 * are only logged.
	 */
	@Override
	public void insertTaskPushMessageTable(TaskPushMessage pushMessage)
	{
		ContentValues values = new ContentValues();
		values.put("_task_id", pushMessage.getTaskID());
		values.put("_author", pushMessage.getUid());
		values.put("_conversation_id", pushMessage.getConversationID());
		values.put("_message_id", pushMessage.getMsgID());
		values.put("_read", pushMessage.getRead());
		values.put("_time", pushMessage.getCreateTime());
		values.put("_content", pushMessage.getContent());
		values.put("_content_type", pushMessage.getContentType());
		values.put("_packet_id", pushMessage.getPacketId());
		try
		{
			mContext.getContentResolver().insert(RcsContract.TaskPushMessage.CONTENT_URI, values);
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		

	}

	/**
	 * Deletes the task row alone; its message rows are removed separately through
	 * deleteTaskStatus.
	 */
	@Override
	public void deleteTask(long task_id)
	{
		String taskID = String.valueOf(task_id);
		Uri uri = RcsContract.Task.CONTENT_URI;
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.delete(uri, "_task_id = ?", new String[] { taskID });
	}

	@Override
	public void deleteTaskStatus(long task_id)
	{
		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		ContentResolver contentResolver = mContext.getContentResolver();
		// Reuses queryTaskMessage with bound 0 to list every row of the task, then deletes each by
		// _id. That query returns only content types 1, 2, 3 and 7, so rows of other types are not
		// deleted here.
		ArrayList<TaskMessage> messages = queryTaskMessage(task_id, 0);
		if (messages != null && messages.size() > 0)
		{
			for (int i = 0; i < messages.size(); i++)
			{
				String messageIdString = String.valueOf(messages.get(i).get_id());
				contentResolver.delete(uri, "_id = ?", new String[] { messageIdString });
			}
		}

	}

	/**
	 * Applies a push to an existing task row. News, description, type, mail id and modify time are
	 * written on every push, and deadline, name, members or completion are added depending on the
	 * content type.
	 */
	@Override
	public void updateTaskTable(TaskPushMessage pushMessage)
	{
        Uri uri = RcsContract.Task.CONTENT_URI;
		
		ContentValues cv2 = new ContentValues();
		cv2.put("_news_content", pushMessage.getContent());
		cv2.put("_news_type", pushMessage.getContentType());
		cv2.put("_description", pushMessage.getTaskDescription());
		// Member info replaces _extra2 only when present, so a push without it keeps the stored
		// list.
		if (!TextUtils.isEmpty(pushMessage.getMemberInfo()))
		{
			cv2.put("_extra2", pushMessage.getMemberInfo());
		}
		String authorUid;
		if (!TextUtils.isEmpty(pushMessage.getUid()))
		{
			authorUid = pushMessage.getUid();
		}
		else
		{
			authorUid = pushMessage.getTaskCreatorId();
		}
		String authorname = UidAndNameCache.getInstance().getName(authorUid);
		if (TextUtils.isEmpty(authorname))
		{
			authorname = UidAndNameCache.getInstance().getNameFromJsonArray(pushMessage.getMemberInfo(), authorUid);
			UidAndNameCache.getInstance().putData(authorUid, authorname);
		}
		cv2.put("_latest_news_author", authorname);
		// Uses the same modify-time fallback as the push insert: the task modify time if positive,
		// otherwise the push creation time.
		if (pushMessage.getTaskModifyTime() > 0)
		{
			cv2.put("_modify_time", pushMessage.getTaskModifyTime());
		}
		else
		{
			cv2.put("_modify_time", pushMessage.getCreateTime());
		}
		
		cv2.put("_type", pushMessage.getTaskType());
		cv2.put("_extra", pushMessage.getMailId());

		if (pushMessage.getContentType() == STATUS_EDIT_DEADLINE)
		{
			long newDeadLine = 0;
			try
			{
				// A deadline edit reads new_dead_line from the JSON content. A missing key stores
				// 0, while content that is not JSON leaves the deadline unchanged.
				JSONObject object = new JSONObject(pushMessage.getContent());
				if (object.has("new_dead_line"))
				{
					newDeadLine = object.getLong("new_dead_line");
				}
				cv2.put("_deadline", newDeadLine);
			}
			catch (JSONException e)
			{
				MyLogger.getLogger("all").e("", e);
			}
		}
		
		// content types with any of the 16/32/64 bits carry name or member changes
		if ((pushMessage.getContentType() & 0x70) > 0)
		{
			
			try
			{
				// For example, type 32 gives 32 & 0x70 = 32 and enters this block, while type 8
				// gives 0 and skips it. A local edit saved with both name and member bits has type
				// 48, which also enters.
				JSONObject object = new JSONObject(pushMessage.getContent());
				if (object.has("new_task_name"))
				{
					String newTaskName = object.getString("new_task_name");
					cv2.put("_name", newTaskName);
				}
				if (object.has("add_member"))
				{
					String members = object.getString("add_member");
					// The stored members are read before this update is written, so the merge sees
					// the list as it was before this push.
					String oldMembers = DaoFactory.getTaskDaoInstance(mContext).queryTaskMembers(pushMessage.getTaskID());
					// merge the two JSON arrays by joining their contents
					String totalMember;
					if (TextUtils.isEmpty(oldMembers) || new JSONArray(oldMembers).length() == 0)
					{
						totalMember = members;
					}
					else
					{
						// For example, stored [1,2] and added [3] become [1,2,3]: the stored
						// text's ']' becomes ',' and the added array loses its leading '['.
						totalMember = oldMembers.replace("]", ",") + members.substring(1);
					}
					cv2.put("_members", totalMember);
				}
			}
			catch (JSONException e)
			{
				MyLogger.getLogger("all").e("", e);
			}
		}
		// Completion sets _complete to 1, which getFinishedTaskNum counts and getUnfinishedTaskNum
		// excludes.
		if (pushMessage.getContentType() == STATUS_COMPLETE)
		{
			cv2.put("_complete", 1);
		}
		
		// Provider failures are logged and swallowed. A task id with no row updates nothing.
		try
		{
			mContext.getContentResolver().update(uri, cv2, "_task_id = ?", new String[] { Long.toString(pushMessage.getTaskID()) });
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
			
		}
	
	}

	/**
	 * Marks a task complete as the current user, with a fixed news text. _modify_time is left
	 * unchanged, unlike the overload that takes a creation time.
	 */
	@Override
	public void updateTaskTable(long task_id)
	{

		String taskId = String.valueOf(task_id);
		Uri uri = RcsContract.Task.CONTENT_URI;
		ContentValues cv = new ContentValues();
		cv.put("_news_type", STATUS_COMPLETE);
		cv.put("_complete", 1);

		String name = ProfileDO.getInstance().getName();
		cv.put("_latest_news_author", name);

		cv.put("_news_content", "将任务标记为已完成");
		mContext.getContentResolver().update(uri, cv, "_task_id = ?", new String[] { taskId });
	}

	/**
	 * Records the current user's latest news, using the device clock as the task's modify time.
	 */
	@Override
	public void updateTaskTable(String content, int type, long taskId)
	{
		Uri uri = RcsContract.Task.CONTENT_URI;
		ContentValues cv2 = new ContentValues();
		cv2.put("_modify_time", System.currentTimeMillis());
		cv2.put("_news_content", content);
		cv2.put("_news_type", type);

		String name = ProfileDO.getInstance().getName();
		cv2.put("_latest_news_author", name);

		mContext.getContentResolver().update(uri, cv2, "_task_id = ?", new String[] { Long.toString(taskId) });
	}

	@Override
	public void updateTaskTable(String content, int content_type, String new_author, long task_id)
	{
		// Sets the latest news for a given author. Only text stores the caller's content; audio,
		// picture and completion store fixed labels, and any other type leaves the previous news
		// text in place.
		try
		{
			String taskId = String.valueOf(task_id);
			Uri uri = RcsContract.Task.CONTENT_URI;
			ContentValues cv = new ContentValues();
			cv.put("_news_type", content_type);
			cv.put("_latest_news_author", new_author);
			if (content_type == STATUS_TEXT)
			{
				cv.put("_news_content", content);
			}
			else if (content_type == STATUS_AUDIO)
			{
				cv.put("_news_content", "[语音]");
			}
			else if (content_type == STATUS_PIC)
			{
				cv.put("_news_content", "[图片]");
			}
			else if (content_type == STATUS_COMPLETE)
			{
				cv.put("_news_content", "将任务标记为已完成");
			}
			mContext.getContentResolver().update(uri, cv, "_task_id = ?", new String[] { taskId });
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}

	}

	/**
	 * Stores a new deadline set by the local user, with a news text from a string resource.
	 * _modify_time is not touched.
	 */
	@Override
	public void updateTaskTable(Task task, long time)
	{
		Uri uri = RcsContract.Task.CONTENT_URI;
		ContentValues cv = new ContentValues();
		cv.put("_deadline", time);
		cv.put("_news_type", STATUS_EDIT_DEADLINE);
		String name = ProfileDO.getInstance().getName();
		cv.put("_latest_news_author", name);
		cv.put("_news_content", mContext.getResources().getString(R.string.task_modify_task_dead_line));
		mContext.getContentResolver().update(uri, cv, "_task_id = ?", new String[] { String.valueOf(task.getTaskID()) });

	}

	/**
	 * Like the three-argument overload, but the modify time and completion flag come from the
	 * caller. Errors are logged under the caller-supplied tag.
	 */
	@Override
	public void updateTaskTable(String content, int type, int complete, long createTime, long taskId, String mLocalClassName)
	{
		try
		{
			Uri uri = RcsContract.Task.CONTENT_URI;
			ContentValues cv2 = new ContentValues();
			cv2.put("_modify_time", createTime);
			cv2.put("_news_content", content);
			cv2.put("_news_type", type);
			String name = ProfileDO.getInstance().getName();
			cv2.put("_latest_news_author", name);
			cv2.put("_complete", complete);
			mContext.getContentResolver().update(uri, cv2, "_task_id = ?", new String[] { Long.toString(taskId) });
		}
		catch (Exception e)
		{
			MyLogger.getLogger(mLocalClassName).e("UpdateTaskTable", e);
		}

	}

	@Override
	public void updateTaskTable(Task task, String taskname, ArrayList<ContactInfo> newMembers, boolean editTaskName, boolean editTaskMember, boolean editTaskDes, String taskDes, long task_id)
	{
		String taskId = String.valueOf(task_id);
		// key sums the edit bits: 32 for a name change and 16 for a member change, so both give 48
		// and a description-only edit gives 0. It becomes _news_type, matching the 0x70 test
		// applied to incoming pushes.
		int key = 0;
		Uri uri = RcsContract.Task.CONTENT_URI;
		ContentValues cv = new ContentValues();
		if (editTaskName)
		{
			cv.put("_name", taskname);
			key = key + STATUS_EDIT_NAME;
		}
		else
		{
			// An unedited name or description is rewritten from the Task object, so the Task
			// passed in must hold the current values.
			cv.put("_name", task.getTaskName());
		}
		if (editTaskDes)
		{
			cv.put("_description", taskDes);
		}
		else
		{
			cv.put("_description", task.getDescription());
		}
		if (editTaskMember)
		{
			key = key + 16;
			JSONArray newSelectArray = new JSONArray();
			// A member edit with a null or empty list still adds bit 16 but leaves _extra2
			// unchanged.
			if (newMembers != null && newMembers.size() > 0)
			{
				
				for (int i = 0; i < newMembers.size(); i++)
				{
					
					JSONObject jObject = new JSONObject();
					try
					{
						jObject.put("uid", newMembers.get(i).tele);
						jObject.put("user_name",newMembers.get(i).name);
						jObject.put("user_logo", newMembers.get(i).imag);
					}
					catch (JSONException e)
					{
						MyLogger.getLogger().e(e);
					}
					newSelectArray.put(jObject);
				}
				
				cv.put("_extra2", newSelectArray.toString());
			}
		}

		cv.put("_news_type", key);

		String name = ProfileDO.getInstance().getName();
		cv.put("_latest_news_author", name);

		cv.put("_news_content", "修改了任务的基本信息");
		mContext.getContentResolver().update(uri, cv, "_task_id = ?", new String[] { taskId });
	}

	@Override
	public void updateMessageStatus(String packetId, long messageId)
	{
		// Marks the row with this packet id as sent: status 0 plus the server message id.
		ContentValues cv = new ContentValues();
		cv.put("_status", 0);
		cv.put("_message_id", messageId);

		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		mContext.getContentResolver().update(uri, cv, "_packet_id=?", new String[]{packetId});
	}

	@Override
	public void updateAudioRead(long messageId)
	{
		// Clears the read flag that insertTaskMessageTable sets on audio rows, matching by server
		// message id.
		ContentValues cv = new ContentValues();
		cv.put("_read", 0);

		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		mContext.getContentResolver().update(uri, cv, "_message_id=?", new String[]{String.valueOf(messageId)});
	}
	
	@Override
	public void updateAudioMessage(String packetId, long messageId, boolean success, String audioUrl, long time)
	{
		// Finishes an outgoing audio send by packet id. Failure stores status -1 and success
		// stores 0 with the URL; _message_id is written in both cases, and _time only when the
		// given time is positive.
		if (!success)
		{
			ContentValues cv = new ContentValues();
			cv.put("_status", -1);
			cv.put("_message_id", messageId);

			Uri uri = RcsContract.TaskMessage.CONTENT_URI;
			mContext.getContentResolver().update(uri, cv, "_packet_id=?", new String[]{packetId});
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("_status", 0);
			cv.put("_message_id", messageId);
			cv.put("_audio_url", audioUrl);
			if (time > 0)
			{
				cv.put("_time", time);
			}
			Uri uri = RcsContract.TaskMessage.CONTENT_URI;
			mContext.getContentResolver().update(uri, cv, "_packet_id=?", new String[]{packetId});
		}
	}

	@Override
	public void updatePicMessage(String packetId, long messageId, boolean success, String originUrl, String thumbnailUrl, long time)
	{
		// Same pattern as the audio update, storing both picture URLs on success.
		if (!success)
		{
			ContentValues cv = new ContentValues();
			cv.put("_status", -1);
			cv.put("_message_id", messageId);

			Uri uri = RcsContract.TaskMessage.CONTENT_URI;
			mContext.getContentResolver().update(uri, cv, "_packet_id=?", new String[]{packetId});
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("_status", 0);
			cv.put("_message_id", messageId);
			cv.put("_original_pic", originUrl);
			cv.put("_thumbnail_pic", thumbnailUrl);
			if (time > 0)
			{
				cv.put("_time", time);
			}
			Uri uri = RcsContract.TaskMessage.CONTENT_URI;
			mContext.getContentResolver().update(uri, cv, "_packet_id=?", new String[]{packetId});
		}

	}
	
	@Override
	public void updateMessageTableStatus(String packetId, long messageId, boolean success, long time)
	{
		// Same pattern for messages without media, so no URL columns are written.
		if (!success)
		{
			ContentValues cv = new ContentValues();
			cv.put("_status", -1);
			cv.put("_message_id", messageId);

			Uri uri = RcsContract.TaskMessage.CONTENT_URI;
			mContext.getContentResolver().update(uri, cv, "_packet_id = ?", new String[] { packetId });

		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("_status", 0);
			cv.put("_message_id", messageId);
			if (time > 0)
			{
				cv.put("_time", time);
			}
			Uri uri = RcsContract.TaskMessage.CONTENT_URI;
			mContext.getContentResolver().update(uri, cv, "_packet_id = ?", new String[] { packetId });
		}

	}

	@Override
	public void updatePushMessageReadState(long taskId)
	{
		// Marks every push row of the task as read, after which getUnreadMessageCount for that
		// task returns 0.
		ContentValues cv = new ContentValues();
		cv.put("_read", 0);

		Uri uri = RcsContract.TaskPushMessage.CONTENT_URI;

		mContext.getContentResolver().update(uri, cv, "_task_id=?", new String[]{taskId+""});

	}

	@Override
	public Task queryTaskInfo(long task_id)
	{
		// Builds a Task from one row. Column 0 is projected, but the id comes from the argument.
		// Returns null when the task is missing or the query fails.
		String taskID = String.valueOf(task_id);
		Uri uri = RcsContract.Task.CONTENT_URI;
		String[] columns =
		{ "_task_id", "_complete", "_name", "_deadline", 
				"_members", "_create_time", "_chairman", "_type", "_description", "_extra", "_extra2"};
		ContentResolver contentResolver = mContext.getContentResolver();
		Task newTask = null;
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, columns, "_task_id = ?", new String[] { taskID }, null);
			if (null != cursor && cursor.moveToFirst())
			{
				int complete = cursor.getInt(1);
				String taskName = cursor.getString(2);
				long deadline = cursor.getLong(3);
				String members = cursor.getString(4);
				long createTime = cursor.getLong(5);
				String chairman = cursor.getString(6);
				int type = cursor.getInt(7);
				String des = cursor.getString(8);
				String mailId = cursor.getString(9);
				String member_info = cursor.getString(10);
				newTask = new Task(task_id, chairman, taskName, "", createTime, members, deadline, complete, type, des, mailId, member_info);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return newTask;
	}
	
	@Override
	public String queryTaskMembers(Long taskId)
	{
		// Returns the raw _members text rather than the _extra2 member details. The result is null
		// on a query failure as well as on a missing task.
		String members = null;
		Uri uri = RcsContract.Task.CONTENT_URI;
		String[] columns =
		{ "_task_id", "_members" };

		ContentResolver contentResolver = mContext.getContentResolver();

		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, columns, "_task_id = ?", new String[] { String.valueOf(taskId) }, null);
			if (null != cursor && cursor.moveToFirst())
			{
				// The result is null when the task is not found. updateTaskTable's member merge
				// then keeps only the added members.
				members = cursor.getString(1);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return members;
	}

	@Override
	public long queryTaskFinalMessageID(long task_id)
	{
		String taskid = String.valueOf(task_id);
		// Sorting by _message_id descending makes the first row the largest id. The result is 0
		// when the task has no messages or the query fails.
		long result = 0;
		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		String[] columns =
		{ "_message_id" };
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, columns,
					"_task_id = ?",
					new String[] { taskid }, "_message_id DESC");
			if (null != cursor && cursor.moveToNext())
			{
				result = cursor.getLong(0);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return result;

	}

	@Override
	public long queryTaskFirstMessageID(long task_id)
	{
		String taskid = String.valueOf(task_id);
		// Returns the smallest non-zero message id. For example, ids 0, 0, 15, 20 give 15, while a
		// task whose ids are all 0, or that has none, gives 0.
		long result = 0;
		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		String[] columns =
		{ "_message_id" };
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, columns,
					"_task_id = ?",
					new String[] { taskid }, "_message_id ASC");
			// skip messages that have no server id yet
			while (null != cursor && cursor.moveToNext())
			{
				long message_id = cursor.getLong(0);
				result = message_id;
				if (message_id != 0)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}

		return result;
	}

	@Override
	public ArrayList<TaskMessage> queryTaskMessage(long task_id, long final_message_id)
	{
		// Returns message rows of the task whose local _id is greater than final_message_id, in
		// _id order; passing 0 returns them all. The bound compares _id, not _message_id.
		String taskid = String.valueOf(task_id);
		String task_final_idString = String.valueOf(final_message_id);
		ArrayList<TaskMessage> mStatusList = new ArrayList<TaskMessage>();
		Uri uri = RcsContract.TaskMessage.CONTENT_URI;
		String[] columns =
		{ "_message_id", "_author", "_packet_id", "_content_type", 
			"_content", "_read", "_status", 
			"_hide", "_send_recv", "_address", 
			"_time", "_sync", "_original_pic", "_thumbnail_pic", 
			"_audio_url", "_audio_duration", "_pic_height", "_pic_width", "_id", "_author_name", "_author_logo"};

		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		Cursor mCursor = null;
		try
		{
			cursor = contentResolver.query(uri, columns, "_task_id = ? AND _id > ?", new String[] { taskid, task_final_idString }, "_id ASC");
			while (null != cursor && cursor.moveToNext())
			{
				long message_id = cursor.getLong(0);
				String user_id = cursor.getString(1);
				String _PACKET_ID = cursor.getString(2);
				
				int content_type = cursor.getInt(3);
				String content = cursor.getString(4);
				int read = cursor.getInt(5);
				int status = cursor.getInt(6);
				int hide = cursor.getInt(7);
				int send_recv = cursor.getInt(8);
				String address = cursor.getString(9);
				long time = cursor.getLong(10);
				int sync = cursor.getInt(11);
				String orignal_pic = cursor.getString(12);
				String thumb_pic = cursor.getString(13);
				String audio_url = cursor.getString(14);
				int audio_duration = cursor.getInt(15);
				int pic_height = cursor.getInt(16);
				int pic_width = cursor.getInt(17);
				int _id = cursor.getInt(18);
				String user_name = cursor.getString(19);
				String user_logo = cursor.getString(20);
				
				// Only the four message content types become TaskMessage objects; rows of any
				// other type are skipped.
				if (content_type == STATUS_TEXT || content_type == STATUS_PIC || content_type == STATUS_AUDIO || content_type == STATUS_COMPLETE)
				{
					Uri mUri = RcsContract.Contact2.CONTACT_URI;
					String[] mColumns = { "name", "imag_path" };
					// fall back to the contact table when the message has no author logo
					if (TextUtils.isEmpty(user_logo))
					{
						mCursor = contentResolver.query(mUri, mColumns, "telephonenum = ?", new String[] { user_id }, null);
						// If several contacts share the number, the last one read supplies name
						// and logo. With no match, the stored name and empty logo remain.
						while (mCursor.moveToNext())
						{
							user_name = mCursor.getString(0);
							user_logo = mCursor.getString(1);
						}
					}
					TaskMessage message = new TaskMessage(_id, message_id, content_type, content, time, orignal_pic, thumb_pic, audio_url, audio_duration, new TaskUser(user_id, user_name, user_logo), read, pic_height, pic_width, status, _PACKET_ID);
					mStatusList.add(message);
					
					// The contact cursor is closed after each row so at most one is open at a
					// time; the finally block covers an exception in the middle of the loop.
					if (null != mCursor)
					{
						mCursor.close();
						mCursor = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != mCursor)
			{
				mCursor.close();
			}
			if (null != cursor)
			{
				cursor.close();
			}
		}

		return mStatusList;
	}

	@Override
	public int getTaskNum()
	{
		int allNum = 0;
		Uri uri = RcsContract.Task.CONTENT_URI;

		// The COUNT(*) column sits at index 1 after _task_id, hence getInt(1). The aggregate
		// yields a single row, and 0 is returned on error.
		String count = String.format("COUNT(*) as %s", "count");
		String[] projection = { "_task_id", count };
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
			if (null != cursor && cursor.moveToNext())
			{
				allNum = cursor.getInt(1);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return allNum;
	}

	@Override
	public int getUnfinishedTaskNum()
	{
		int unreadNum = 0;
		Uri uri = RcsContract.Task.CONTENT_URI;

		String count = String.format("COUNT(*) as %s", "unreadcount");
		String[] projection = { "_task_id", count };

		// Counts tasks with _complete 0. getFinishedTaskNum counts 1, so a task with any other
		// value falls in neither count.
		String selection = "_complete = ?";
		String[] selectionArgs =
		{ "0" };
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (null != cursor && cursor.moveToNext())
			{
				unreadNum = cursor.getInt(1);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return unreadNum;
	}

	@Override
	public int getFinishedTaskNum()
	{
		int finishedNum = 0;
		Uri uri = RcsContract.Task.CONTENT_URI;
		String count = String.format("COUNT(*) as %s", "completecount");
		String[] projection = { "_task_id", count };

		String selection = "_complete = ?";
		String[] selectionArgs =
		{ "1" };
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (null != cursor && cursor.moveToNext())
			{
				finishedNum = cursor.getInt(1);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return finishedNum;
	}

	@Override
	public int getHasUnreadMsgTaskNum()
	{
		int num = 0;
		Uri uri = RcsContract.Task.CONTENT_URI;
		String count = String.format("COUNT(*) as %s", "unread");
		String[] projection = { "_task_id", count };
		// Counts tasks whose _unread_count is above 0; locally created tasks start at 0.
		String selection = "_unread_count > ? ";
		String[] selectionArgs =
		{ "0" };
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (null != cursor && cursor.moveToNext())
			{
				num = cursor.getInt(1);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return num;
	}

	@Override
	public boolean isContainTask(long taskId)
	{
		Uri uri = RcsContract.Task.CONTENT_URI;
		Cursor cursor = null;
		try
		{
			// Returns true on a found row and also when the query throws, so an error reads as the
			// task being present.
			cursor = mContext.getContentResolver().query(uri, null, "_task_id = ?", new String[] { String.valueOf(taskId) }, null);
			if (null != cursor && cursor.moveToFirst())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
			return true;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}

	@Override
	public boolean isContainTaskPushmessage(String packetId)
	{
		// Checks the push table by packet id. An empty id gives false, and a query failure gives
		// true.
		if (TextUtils.isEmpty(packetId))
		{
			return false;
		}

		Uri uri = RcsContract.TaskPushMessage.CONTENT_URI;
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(uri, null, "_packet_id = ? ", new String[] { packetId }, null);
			if (null != cursor && cursor.moveToFirst())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
			return true;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}

	@Override
	public int getUnreadMessageCount(long taskId)
	{
		int sum = 0;
		Uri uri = RcsContract.TaskPushMessage.CONTENT_URI;
		String[] ss = { "_task_id", "_read", "_time" };

		ContentResolver contentResolver = mContext.getContentResolver();
		String count = String.format("COUNT(*) as %s", "unreadcount");
		String[] projection = { "_task_id", count };
		String[] selectionArgs =
		{ taskId + "", "1" };

		Cursor cursor = null;
		try
		{
			// Counts push rows of the task with _read 1; the sort order does not change the count.
			cursor = contentResolver.query(uri, projection, "_task_id = ? AND _read = ?", selectionArgs, "_time desc");

			if (null != cursor && cursor.moveToNext())
			{
				sum = cursor.getInt(1);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return sum;
	}

	@Override
	public Task getNewTask()
	{
		Task mTask = null;
		Uri tasksUri = RcsContract.Task.CONTENT_URI;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;

		try
		{
			// Returns the task with the latest _modify_time, built by Task's cursor constructor
			// from all columns. Returns null when the table is empty or the query fails.
			cursor = contentResolver.query(tasksUri, null, null, null,
					"_modify_time DESC");
			if (null != cursor && cursor.moveToNext()) {
				mTask = new Task(cursor);
			}
		}
		catch (Exception e)
		{
			MyLogger.getLogger("all").e("", e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return mTask;
	}
}
