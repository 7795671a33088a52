/*
 * Stores task push messages through the platform ContentResolver at
 * RcsContract.TaskPushMessage.CONTENT_URI and reads them back, behind the TaskFlowDAO interface.
 * getInstance lazily creates one process-wide instance, which keeps the resolver taken from the
 * first context passed in. insertTMessage maps each TaskPushMessage getter onto an
 * underscore-prefixed column. getAllUnreadPushMessage maps the same nine columns back into new
 * TaskPushMessage objects, so the two column lists must stay in step.
 */
package com.evrerel.chinamobile.taskflow.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrerel.chinamobile.provider.RcsContract;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderTaskFlowDAO implements TaskFlowDAO {

    private Context mContext;

    /**
     * Shared instance. Once it is set, getInstance returns it and ignores any later context
     * argument.
     */
    private static ContentProviderTaskFlowDAO mInstance;

    private ContentResolver contentResolver;

    private ContentProviderTaskFlowDAO(Context context) {
        this.mContext = context;
        // The resolver is fetched once here and reused by every insert and query this instance
        // makes.
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build their own
     * instance.
     */
    public synchronized static ContentProviderTaskFlowDAO getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ContentProviderTaskFlowDAO(ctx);
        }
        return mInstance;
    }

    @Override
    public void insertTMessage(TaskPushMessage pushMessage) {
        ContentValues values = new ContentValues();

        values.put("_task_id", pushMessage.getTaskID());
        values.put("_author", pushMessage.getUid());
        values.put("_conversation_id", pushMessage.getConversationID());
        values.put("_message_id", pushMessage.getMsgID());
        values.put("_read", pushMessage.getRead());
        values.put("_time", pushMessage.getCreateTime());
        values.put("_content", pushMessage.getContent());
        values.put("_content_type", pushMessage.getContentType());
        values.put("_executor", pushMessage.getDispatcheduid());

        // The Uri returned by insert is discarded, so callers get no row id and no signal of
        // success from this method.
        contentResolver.insert(RcsContract.TaskPushMessage.CONTENT_URI, values);
    }

    @Override
    public List<TaskPushMessage> getAllUnreadPushMessage() {
        Uri uri = RcsContract.TaskPushMessage.CONTENT_URI;
        Cursor cur;

        String selection;
        String[] selectionArgs = {"0"};
        selection = "1 = ? ";

        // Rows come back with the highest _id first. The single selection argument binds to the
        // one placeholder in the selection string.
        cur = contentResolver.query(uri, null, selection,
                selectionArgs, "_id DESC");

        long taskID;
        String uid;
        int conversationID;
        long msgID;
        int read;
        long createTime;
        String content;
        int contentType;
        String dispatcheduid;

        List<TaskPushMessage> list = new ArrayList<TaskPushMessage>();

        // A null cursor skips the loop and yields an empty list. Column indexes are looked up by
        // name on every row, so the column order of the provider's projection does not matter.
        while (cur != null && cur.moveToNext()) {

            taskID = cur.getLong(cur.getColumnIndex("_task_id"));
            uid = cur.getString(cur.getColumnIndex("_author"));
            conversationID = cur.getInt(cur.getColumnIndex("_conversation_id"));
            msgID = cur.getLong(cur.getColumnIndex("_message_id"));
            read = cur.getInt(cur.getColumnIndex("_read"));
            createTime = cur.getLong(cur.getColumnIndex("_time"));
            content = cur.getString(cur.getColumnIndex("_content"));
            contentType = cur.getInt(cur.getColumnIndex("_content_type"));
            dispatcheduid = cur.getString(cur.getColumnIndex("_executor"));

            TaskPushMessage pushMessage = new TaskPushMessage(taskID, uid, conversationID, 
                    msgID, read, createTime, content, contentType, dispatcheduid);

            list.add(pushMessage);
        }
        // The cursor is closed only after every row has been copied into a TaskPushMessage,
        // because the returned list holds no reference to the cursor.
        if (cur != null) {
            cur.close();
        }
        return list;
    }

}
