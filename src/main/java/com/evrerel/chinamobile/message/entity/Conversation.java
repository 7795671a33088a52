/*
 * Holds one row of the RCS conversation list, read by fixed column index from a cursor built with
 * sRcsConversationColumns, plus the recipient that row points to. The cursor constructor and
 * refresh both copy the row's columns. They then use the row's recipient id in a second
 * content-provider query on RcsContract.Recipient to build a RecipientInfo. refresh reuses an
 * existing object for an updated row, skips the recipient lookup for types 8, 13, 14 and 15, and
 * leaves mRemind as it was. compareTo orders conversations newest first by date.
 */
package com.evrerel.chinamobile.message.entity;

import android.database.Cursor;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.RecipientInfo;
import com.evrerel.chinamobile.provider.RcsContract;

import java.io.Serializable;

public class Conversation implements Comparable, Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 6043006730165711258L;
	/** The index of the unique ID column */
    public static final int RCS_ID = 0;
    /**
     * Column indexes into a cursor queried with sRcsConversationColumns; each constant must equal
     * its column's position in that array.
     */
    public static final int RCS_RECIPIENT_ID = 1;
    public static final int RCS_TYPE = 2;
    public static final int RCS_MSG_CONTENT = 3;
    public static final int RCS_TOTAL_COUNT = 4;
    public static final int RCS_UNREAD_COUNT = 5;
    public static final int RCS_DATE = 6;
    public static final int RCS_MSG_STATUS = 7;
    public static final int RCS_MSG_CONTENT_TYPE = 8;
    public static final int RCS_TOP = 9;
    public static final int RCS_NAME = 10;
    public static final int RCS_URL = 11;
    public static final int RCS_REMIND = 12;
    public static final int RCS_MSG_LOGO = 13;
    /**
     * The projection whose order the RCS_ constants index; adding or reordering a column means
     * shifting those constants too.
     */
    public static final String[] sRcsConversationColumns = {
            "_id",//0
            "_recipient_id",//1
            "_type",//2
            "_msg_content",//3
            "_total_count",//4
            "_unread_count",//5
            "_date",//6
            "_msg_status",//7
            "_msg_content_type",//8
            "_top",//9
            "_name",//10
            "_url",//11
            "_remind",//12
            "_msg_logo",//13

    };
    private int mId;
    /**
     * The defaults of -1 for type and status and 0 for date remain when the cursor constructor
     * gets a null or closed cursor.
     */
    private int mType = -1;
    private long mDate = 0;
    private int mTotalCount;
    private int mUnreadCount;
    private int mMsgSendRecv;
    private int mMsgStatus = -1;
    private String mMsgContent;
    private int mMsgContentType;
    private int mRemind = 0;
    private boolean mTop;
    private boolean mHide;
    /**
     * Null until a recipient row is found. It stays null for an empty or "notification" recipient
     * id, when no row matches, or when the query fails.
     */
    private RecipientInfo mRecipientInfo;
    private String name;
    private String url;
    private String[] members;
    
    private String msgLogo;

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	
	public String[] getMembers() {
		return members;
	}

	public void setMembers(String[] members) {
		this.members = members;
	}

	public String getMsgLogo() {
        return msgLogo;
    }


    public RecipientInfo getmRecipientInfo() {
        return mRecipientInfo;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public long getDate() {
        return mDate;
    }

    /**
     * Needs mRecipientInfo to be loaded; on a conversation without one this throws
     * NullPointerException.
     */
    public String getDisplayName() {
        return mRecipientInfo.getName();
    }

    public String getMessageContent() {
        return mMsgContent;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public int getMessageType() {
        return mMsgContentType;
    }

    public int getMessageStatus() {
        return mMsgStatus;
    }

    public boolean isTopConversation() {
        return mTop;
    }

    /**
     * Example: 0 unread counts as read and 3 as unread; any value below 1 counts as read.
     */
    public boolean isReadConversation() {
        return mUnreadCount < 1;
    }

    public void setTopConversation(Boolean top) {
        this.mTop = top;
    }

    public int getmRemind() {
        return mRemind;
    }

    public void setmRemind(int mRemind) {
        this.mRemind = mRemind;
    }

    public Conversation() {
    }

    @Override
    public int compareTo(Object another) {
        // Casts without a check, so comparing to a non-Conversation throws ClassCastException.
        // Example: with dates 200 and 100, the 200 one gets -1, so sorting puts later dates first;
        // equal dates compare as 0.
        Conversation that = (Conversation) another;
        return this.mDate == that.mDate ? 0 : (this.mDate > that.mDate ? -1
                : 1);
    }

    /**
     * The cursor must already sit on a row; a null or closed cursor leaves every field at its
     * default.
     */
    public Conversation(Cursor cursor) {

        if (cursor == null || cursor.isClosed())
            return;

        mId = cursor.getInt(RCS_ID);
        mType = cursor.getInt(RCS_TYPE);
        mDate = cursor.getLong(RCS_DATE);
        mTotalCount = cursor.getInt(RCS_TOTAL_COUNT);
        mMsgContent = cursor.getString(RCS_MSG_CONTENT);
        mMsgStatus = cursor.getInt(RCS_MSG_STATUS);
        mUnreadCount = cursor.getInt(RCS_UNREAD_COUNT);
        mMsgContentType = cursor.getInt(RCS_MSG_CONTENT_TYPE);

        name = cursor.getString(RCS_NAME);
        url = cursor.getString(RCS_URL);
        mRemind = cursor.getInt(RCS_REMIND);
        msgLogo = cursor.getString(RCS_MSG_LOGO);

        // Any positive _top counts as pinned; 0 or a negative value does not.
        mTop = cursor.getInt(RCS_TOP) > 0;
        String idString = cursor.getString(RCS_RECIPIENT_ID);
        // An empty id or the literal "notification" leaves no recipient row to look up, so
        // mRecipientInfo stays null.
        if (TextUtils.isEmpty(idString) || idString.equals("notification"))
            return;

        Cursor cur = null;
        try {
            // Filters by joining the id into the selection string. The result's column indexes 1
            // to 4 follow the projection listed here, skipping _id.
            cur = RCSApp
                    .getInstance()
                    .getContentResolver()
                    .query(RcsContract.Recipient.CONTENT_URI,
                            new String[]{"_id", "_address_type",
                                    "_address", "_notify", "_address_extra"},
                            "_id=" + idString, null,
                            null);

            if (cur != null && cur.moveToNext()) {

                mRecipientInfo = new RecipientInfo(cur.getInt(1), cur.getString(2), cur.getInt(3), cur.getString(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Overwrites the same fields as the cursor constructor except mRemind, which keeps its earlier
     * value.
     */
    public void refresh(Cursor cursor) {

        if (cursor == null || cursor.isClosed())
            return;

        mId = cursor.getInt(RCS_ID);
        mType = cursor.getInt(RCS_TYPE);
        mDate = cursor.getLong(RCS_DATE);
        mTotalCount = cursor.getInt(RCS_TOTAL_COUNT);
        mMsgContent = cursor.getString(RCS_MSG_CONTENT);
        mMsgStatus = cursor.getInt(RCS_MSG_STATUS);
        mUnreadCount = cursor.getInt(RCS_UNREAD_COUNT);
        mMsgContentType = cursor.getInt(RCS_MSG_CONTENT_TYPE);
        mTop = cursor.getInt(RCS_TOP) > 0;

        name = cursor.getString(RCS_NAME);
        url = cursor.getString(RCS_URL);
        msgLogo = cursor.getString(RCS_MSG_LOGO);

        // For types 8, 13, 14 and 15, and for empty or "notification" ids, the previous
        // mRecipientInfo is kept rather than cleared.
        if (mType != 8 && mType != 13 && mType != 14 && mType != 15) {
            String idString = cursor.getString(RCS_RECIPIENT_ID);
            if (TextUtils.isEmpty(idString) || idString.equals("notification"))
                return;

            Cursor cur = null;
            try {
                cur = RCSApp
                        .getInstance()
                        .getContentResolver()
                        .query(RcsContract.Recipient.CONTENT_URI,
                                new String[]{"_id", "_address_type",
                                        "_address", "_notify", "_address_extra"},
                                "_id=" + idString, null,
                                null);

                if (cur != null && cur.moveToNext()) {

                    mRecipientInfo = new RecipientInfo(cur.getInt(1), cur.getString(2), cur.getInt(3), cur.getString(4));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
    }
}
