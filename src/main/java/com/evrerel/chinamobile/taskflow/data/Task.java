/*
 * Holds one task's fields and fills them from four sources: a Cursor read by column name, a Cursor
 * read by fixed position through refresh, a JSON object that contributes only the keys it
 * contains, and a Parcel. addTaskMember parses the memberInfo JSON text, sending the creator's
 * name and logo into their own fields and every other member into memberList, so creatorUid must
 * be set before it runs. Only twelve fields travel through the Parcel, in an order that
 * writeToParcel and the private Parcel constructor share. compareTo orders tasks by modifyTime,
 * newest first.
 */
package com.evrerel.chinamobile.taskflow.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task implements Parcelable,Comparable {

    // column indexes into sRcsTaskColumns
    public static final int RCST_ID = 0;
    /**
     * refresh reads columns by these positions, so any cursor passed to it must use
     * sRcsTaskColumns as its projection. For example, RCST_CHAIRMAN = 4 selects "_chairman", the
     * column that fills creatorUid.
     */
    public static final int RCST_TASK_ID = 1;
    public static final int RCST_NAME = 2;
    public static final int RCST_MEMBERS = 3;
    public static final int RCST_CHAIRMAN = 4;
    public static final int RCST_COMPLETE = 5;
    public static final int RCST_PORTRAIT = 6;
    public static final int RCST_TOTAL_COUNT = 7;
    public static final int RCST_UNREAD_COUNT = 8;
    public static final int RCST_CREATE_TIME = 9;
    public static final int RCST_MODIFY_TIME = 10;
    public static final int RCST_NEWS_CONTENT = 11;
    public static final int RCST_NEWS_TYPE = 12;
    public static final int RCST_LATEST_NEWS_AUTHOR = 13;
    public static final int RCST_DEADLINE = 14;
    public static final int RCST_COMPLETE_TIME = 15;
    public static final int RCST_TYPE = 16;
    public static final int RCST_DESCRIPTION = 17;
    public static final int RCST_EXTRA = 18;
    public static final int RCST_EXTRA2 = 19;

    /**
     * Projection whose order the RCST_ constants mirror. The readers below store mailId in
     * "_extra" and the member JSON text in "_extra2".
     */
    public static final String sRcsTaskColumns[] = { "_id", "_task_id", "_name",
            "_members", "_chairman", "_complete", "_portrait", "_total_count",
            "_unread_count", "_create_time", "_modify_time", "_news_content",
            "_news_type", "_latest_news_author", "_deadline",
            "_complete_time", "_type", "_description", "_extra", "_extra2" };

    /**
     * Local row id. It stays 0 unless a cursor supplies it or a setter sets it, and it is not
     * carried through the Parcel.
     */
    private int _id = 0;
    private TaskResult result;
    private long taskID = 0;                  //task id
    private String creatorUid = null;
    
    /**
     * Set only by addTaskMember, from the member entry whose uid equals creatorUid. Until then it
     * is null.
     */
    private String creatorName = null;
    private String creatorUrl = null;

    /**
     * Filled only from JSON or a Parcel. Neither cursor reader touches it.
     */
    private String dispatchedUid = "";

    private String taskName = "";   //task name

    private String taskLogo = ""; //URL

    private long createTime = 0;    //task create time
    private long modifyTime = 0;
    private int complete;
    private int totalCount;
    private int unReadCount;
    private String newsContent = "";
    private int newsType;
    private String latestNewsAuthor = "";
    private long deadLine = 0;
    private long completeTime = 0;
    /**
     * Raw member string, kept as-is. memberInfo is the JSON array text that addTaskMember parses
     * into memberList.
     */
    private String members = "";
    private String memberInfo = "";
    /**
     * Members other than the creator. The creator's details go to creatorName and creatorUrl
     * instead.
     */
    private ArrayList<ContactInfo> memberList = new ArrayList<ContactInfo>();
    private int type = 0;
    private String description = "";
    /**
     * When it comes from JSON, this holds Base64-decoded ids, each preceded by a comma.
     */
    private String mailId = "";

    public String getMailId() {
    	return mailId;
    }
    
    public void setMailId(String mailId){
    	this.mailId = mailId;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Task(long taskID, String creatorUid, String mTaskName, String mTaskLogo, 
    		long mTaskTime, String member, long dead_line, int complete_State,
    		int task_type, String desc, String mail_Id, String member_info) {
        this.taskID = taskID;
		this.creatorUid = creatorUid;
		this.taskName = mTaskName;
		this.taskLogo = mTaskLogo;
		this.createTime = mTaskTime;
		this.members = member;
		this.deadLine = dead_line;
		this.complete = complete_State;
		this.type = task_type;
		this.description = desc;
		this.mailId = mail_Id;
		this.memberInfo = member_info;
		// member_info is parsed only after creatorUid is assigned above, because addTaskMember
		// compares each entry's uid against it.
		if(!TextUtils.isEmpty(member_info)){
			addTaskMember(member_info);
		}
    }
    
    /**
     * Reads by column name, so the cursor must already be on a row and its projection must contain
     * every column named here. A null or closed cursor leaves all defaults in place.
     */
    public Task(Cursor c) {
        if (c != null && !c.isClosed()) {
            _id = c.getInt(c.getColumnIndex("_id"));
            taskID = c.getLong(c.getColumnIndex("_task_id"));
            taskName = c.getString(c.getColumnIndex("_name"));
            creatorUid = c.getString(c.getColumnIndex("_chairman"));
            taskLogo = c.getString(c.getColumnIndex("_portrait"));
            totalCount = c.getInt(c.getColumnIndex("_total_count"));
            unReadCount = c.getInt(c.getColumnIndex("_unread_count"));
            createTime = c.getLong(c.getColumnIndex("_create_time"));
            modifyTime = c.getLong(c.getColumnIndex("_modify_time"));
            newsContent = c.getString(c.getColumnIndex("_news_content"));
            newsType = c.getInt(c.getColumnIndex("_news_type"));
            latestNewsAuthor = c.getString(c.getColumnIndex("_latest_news_author"));
            deadLine = c.getLong(c.getColumnIndex("_deadline"));
            completeTime = c.getLong(c.getColumnIndex("_complete_time"));
            complete = c.getInt(c.getColumnIndex("_complete"));
            members = c.getString(c.getColumnIndex("_members"));
            type = c.getInt(c.getColumnIndex("_type"));
            description = c.getString(c.getColumnIndex("_description"));
            mailId = c.getString(c.getColumnIndex("_extra"));
            memberInfo = c.getString(c.getColumnIndex("_extra2"));
            if(!TextUtils.isEmpty(memberInfo)){
    			addTaskMember(memberInfo);
    		}
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Fields not carried, such as
     * _id, modifyTime, the counts, memberInfo and memberList, keep their defaults.
     */
    private Task(Parcel in) {
        taskID = in.readLong();
        creatorUid = in.readString();
        dispatchedUid = in.readString();
        taskName = in.readString();
        taskLogo = in.readString();
        createTime = in.readLong();
        members = in.readString();
        complete = in.readInt();
        deadLine = in.readLong();
        mailId = in.readString();
        description = in.readString();
        type = in.readInt();
    }
    
    /**
     * Each key overwrites its default only when present. An exception stops parsing at that point:
     * earlier fields stay set and later ones keep their defaults.
     */
    public Task(JSONObject jobj) {
        try {
            if(jobj.has("task_id")){
            	taskID = jobj.getLong("task_id");
            }
            if(jobj.has("creator_uid")){
            	creatorUid = jobj.getString("creator_uid");
            }
            if(jobj.has("dispatched_uid")){
            	dispatchedUid = jobj.getString("dispatched_uid");
            }
            if(jobj.has("task_name")){
            	// The name is trimmed, so surrounding whitespace from the server is dropped.
            	taskName = jobj.getString("task_name").trim();
            }
            if(jobj.has("task_logo")){
            	taskLogo = jobj.getString("task_logo");
            }
            if(jobj.has("create_time")){
            	createTime = jobj.getLong("create_time");
            }
            if(jobj.has("update_time")){
            	modifyTime = jobj.getLong("update_time");
            }
            if(jobj.has("dead_line")){
            	deadLine = jobj.getLong("dead_line");
            }
            if(jobj.has("complete_state")){
            	complete = jobj.getInt("complete_state");
            }
            if(jobj.has("complete_time")){
            	completeTime = jobj.getLong("complete_time");
            }
            if(jobj.has("task_member")){
            	members = jobj.getString("task_member");
            }
            if(jobj.has("task_type")){
            	type = jobj.getInt("task_type");
            }
            if(jobj.has("description")){
            	description = jobj.getString("description");
            }
            // mailId is reset to empty first. It is rebuilt only when the value contains neither
            // '<' nor '@'; otherwise it stays empty.
            if(jobj.has("mail_id")){
            	mailId = "";
            	String mMailId = jobj.getString("mail_id");
            	if(!TextUtils.isEmpty(mMailId)){
            		if(!mMailId.contains("<") && !mMailId.contains("@")){
            			// The value is treated as comma-separated Base64 pieces. Each non-empty
            			// piece is decoded as UTF-8 and appended after a comma, so two pieces that
            			// decode to A and B give ",A,B".
            			String[] mailIdStrings = mMailId.split(",");
            			for (int i = 0; i < mailIdStrings.length; i++){
            				if(!TextUtils.isEmpty(mailIdStrings[i])){
            					// A piece that is not valid Base64 throws. The generic catch below
            					// logs it under "mailId", which keeps the pieces already appended
            					// and skips member_info.
            					String temp = new String(Base64.decode(mailIdStrings[i], Base64.DEFAULT), "UTF-8");
            					if(!TextUtils.isEmpty(temp)){
                					mailId = mailId + "," + temp;
                				}
                			}
            			}
            		}
            	}
            }
            if(jobj.has("member_info")){
            	memberInfo = jobj.getString("member_info");
            	// The list is cleared whenever the key is present, even when its value is empty
            	// and nothing is parsed.
            	memberList.clear();
            	if(!TextUtils.isEmpty(memberInfo)){
        			addTaskMember(memberInfo);
        		}
            }
        } catch (JSONException e) {
            // JSON type errors are logged rather than rethrown, so the constructor always returns
            // a Task, possibly only partly filled.
            MyLogger.getLogger("all").e("", e);
        } catch (Exception e){
        	MyLogger.getLogger("mailId").e("decode error",e);
        }
    }

    /**
     * Reads the same columns as the Cursor constructor, except _members, by fixed RCST_ position
     * rather than by name. A null or closed cursor leaves this object unchanged.
     */
    public void refresh(Cursor c) {

        if (c != null && !c.isClosed()) {
            _id = c.getInt(RCST_ID);
            taskID = c.getLong(RCST_TASK_ID);
            taskName = c.getString(RCST_NAME);
            creatorUid = c.getString(RCST_CHAIRMAN);
            taskLogo = c.getString(RCST_PORTRAIT);
            totalCount = c.getInt(RCST_TOTAL_COUNT);
            unReadCount = c.getInt(RCST_UNREAD_COUNT);
            createTime = c.getLong(RCST_CREATE_TIME);
            modifyTime = c.getLong(RCST_MODIFY_TIME);
            newsContent = c.getString(RCST_NEWS_CONTENT);
            newsType = c.getInt(RCST_NEWS_TYPE);
            latestNewsAuthor = c.getString(RCST_LATEST_NEWS_AUTHOR);
            deadLine = c.getLong(RCST_DEADLINE);
            completeTime = c.getLong(RCST_COMPLETE_TIME);
            complete = c.getInt(RCST_COMPLETE);
            type = c.getInt(RCST_TYPE);
            description = c.getString(RCST_DESCRIPTION);
            mailId = c.getString(RCST_EXTRA);
            memberInfo = c.getString(RCST_EXTRA2);
            if(!TextUtils.isEmpty(memberInfo)){
    			addTaskMember(memberInfo);
    		}
        }
    }
    
    /**
     * Parses memberInfo as a JSON array. memberList is cleared only after the parse succeeds, so
     * text that is not an array leaves the previous list and creator fields untouched. Entries
     * without "uid" are skipped. For example, with creatorUid "c", [{"uid":"c"},{"uid":"m"}] adds
     * one ContactInfo for "m".
     */
    public void addTaskMember(String memberInfo) {
        try {
			JSONArray array = new JSONArray(memberInfo);
			memberList.clear();
			for (int i = 0; i < array.length(); i++) {
				// The cast expects every element to be an object. Any other element throws, and
				// the catch below keeps only the entries added before it.
				JSONObject mJsonObject = (JSONObject) array.get(i);
				if (mJsonObject.has("uid")) {
					String uidString = mJsonObject.getString("uid");
					// When creatorUid is null this never matches, so every entry with a uid goes
					// into memberList.
					if (uidString.equals(creatorUid)) {
						if (mJsonObject.has("user_name")) {
							creatorName = mJsonObject.getString("user_name");
						}
						if (mJsonObject.has("user_logo")) {
							creatorUrl = mJsonObject.getString("user_logo");
						}
					} else {
						ContactInfo mContactInfo = new ContactInfo();
						// The uid is stored as the contact's tele value. name and imag stay unset
						// when the entry lacks those keys.
						mContactInfo.tele = uidString;
						if (mJsonObject.has("user_name")) {
							mContactInfo.name = mJsonObject.getString("user_name");
						}
						if (mJsonObject.has("user_logo")) {
							mContactInfo.imag = mJsonObject.getString("user_logo");
						}
						memberList.add(mContactInfo);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a JSON parse error or a bad element, is logged and swallowed.
			// Callers cannot tell that it happened.
			MyLogger.getLogger("Task").e("task member info not a valid jsonArray");
		}
    }
    
    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int total) {
        this.totalCount = total;
    }
    
    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unRead) {
        this.unReadCount = unRead;
    }
    
    public void setId(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    public String getDispatchedUid() {
        return dispatchedUid;
    }

    public void setDispatchedUid(String dispatchedUid) {
        this.dispatchedUid = dispatchedUid;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskLogo() {
        return taskLogo;
    }

    public void setTaskLogo(String taskLogo) {
        this.taskLogo = taskLogo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modified) {
        this.modifyTime = modified;
    }

    public TaskResult getResult() {
        return result;
    }

    public void setResult(TaskResult result) {
        this.result = result;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    public int getNewsType() {
        return newsType;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public String getLatestNewsAuthor() {
        return latestNewsAuthor;
    }

    public void setLatestNewsAuthor(String latestNewsAuthor) {
        this.latestNewsAuthor = latestNewsAuthor;
    }

    public long getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(long deadLine) {
        this.deadLine = deadLine;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreatorUrl() {
		return creatorUrl;
	}

	public void setCreatorUrl(String creatorUrl) {
		this.creatorUrl = creatorUrl;
	}

	public String getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(String memberInfo) {
		this.memberInfo = memberInfo;
	}

	public ArrayList<ContactInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<ContactInfo> memberList) {
		this.memberList = memberList;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskID);
        dest.writeString(creatorUid);
        dest.writeString(dispatchedUid);
        dest.writeString(taskName);
        dest.writeString(taskLogo);
        dest.writeLong(createTime);
        dest.writeString(members);
        dest.writeInt(complete);
        dest.writeLong(deadLine);
        dest.writeString(mailId);
        dest.writeString(description);
        dest.writeInt(type);
    }

    /**
     * Lets the platform rebuild Task objects and arrays of them from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel arg0) {

            return new Task(arg0);
        }

        @Override
        public Task[] newArray(int arg0) {

            return new Task[arg0];
        }
    };

    
    @Override
    public String toString() {
        return "Task [_id=" + _id + ", taskID=" + taskID + ", creatorUid="
                + creatorUid + ", dispatchedUid=" + dispatchedUid
                + ", taskName=" + taskName + ", taskLogo=" + taskLogo
                + ", createTime=" + createTime + ", modifyTime=" + modifyTime
                + ", newsContent=" + newsContent + ", newsType=" + newsType
                + ", latestNewsAuthor=" + latestNewsAuthor + ", complete="
                + complete + ", deadLine=" + deadLine + ", completeTime="
                + completeTime + ", result=" + result + ", totalCount="
                + totalCount + ", unReadCount=" + unReadCount
                + ", members=" + members + ", type=" + type
                + ", description=" + description + "mailid=" + mailId + "]";
    }

	@Override
	public int compareTo(Object o) {
        Task another = (Task)o;
        return this.modifyTime == another.modifyTime
                     ? 0 : (this.modifyTime > another.modifyTime ? -1 : 1);
	}
}
