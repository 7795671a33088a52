/*
 * Exposes a per-user SQLite database of conversations, messages, contacts, tasks, mail,
 * notifications and related tables through a ContentProvider, routing each content URI through one
 * static UriMatcher to a table, a view or hand-written SQL. The RcsDbHelper is static and shared:
 * onCreate only stores the Context, and setupUser creates the helper lazily, either from
 * getmDbHelper on the first query/insert/update/delete or from the static updateDatebase* methods,
 * so setupUser must run after onCreate and close() resets the state for the next user. The
 * updateDatebase2→3→4 chain patches older databases in place by probing sqlite_master with
 * tabIsExist and isExistField, while RcsDbHelper.onUpgrade steps numbered versions forward. Writes
 * notify ContentResolver observers of the conversation, message, notification or task URIs, and
 * SQL triggers keep conversation and task summary columns and the full-text words index in step
 * with message rows.
 */
package com.evrerel.chinamobile.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;

import java.util.ArrayList;

public class RcsProvider extends ContentProvider {

    // ContentProvider
    private static final MyLogger logger = MyLogger.getLogger("RcsProvider");
    /**
     * Matches URIs under the single authority to the integer codes below; a URI outside the
     * registered paths gives NO_MATCH (-1), which query, insert, update and delete reject with
     * IllegalArgumentException and getType answers with null.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Codes ending in _ITEM are registered for "table/#" paths; their handlers read the row id
     * from the second path segment and add it as an _id filter, while the plain codes pass the
     * caller's selection straight to the table.
     */
    private static final int URI_RECIPIENT = 1;
    private static final int URI_RECIPIENT_ITEM = 2;
    private static final int URI_CONVERSATION = 3;
    private static final int URI_CONVERSATION_ITEM = 4;
    private static final int URI_MESSAGE = 5;
    private static final int URI_MESSAGE_ITEM = 6;
    private static final int URI_GROUP = 7;
    private static final int URI_GROUP_ITEM = 8;

    /**
     * The contact codes 9 to 16 have no item form, so callers select rows only through selection
     * and selectionArgs.
     */
    private static final int URI_CONTACT = 9;
    /**
     * Shared by every provider instance and by the static maintenance methods; it is null until
     * setupUser succeeds and null again after close(), which is why most entry points either open
     * it through getmDbHelper or check it before use.
     */
    private static RcsDbHelper mDbHelper;
    private static final int URI_CONTACT_LOCAL_LOOKUP = 10;
    private static final int URI_PROFILE = 11;
    private static final int URI_CALL = 12;
    private static final int URI_MAIL = 13;
    private static final int URI_CONTACT_LOOKUP = 14;
    private static final int URI_CONTACT_SETTING = 15;
    private static final int URI_CONTACT_ORGANIZATION = 16;

    //PAdb
    private static final int URI_PMESSAGE = 17;
    private static final int URI_MEDIAARTICLE = 18;
    private static final int URI_MEDIABASIC = 19;
    private static final int URI_PCONVERSATION = 20;
    private static final int URI_PCONTACT = 21;
    private static final int URI_PCONVERSATION_PCONTACT = 22;
    private static final int URI_PMENU = 23;
    private static final int URI_PMENU_LIST = 24;
    private static final int URI_CONTACT_COLLECT = 25;
    private static final int URI_CONVERSATIONCONTACT = 26;

    /**
     * URI_SEARCH and URI_SEARCH_CONTACT run hand-written SQL in query and have no branch in
     * insert, update or delete, so writes to them throw.
     */
    private static final int URI_SEARCH = 27;

    private static final int URI_REMINDER = 28;

    private static final int URI_CONTACT_VISIBILITY = 29;
    private static final int URI_SEARCH_CONTACT = 30;

    //APPROVALdb
    private static final int URI_APPROVALMESSAGE = 31;
    private static final int URI_APPROVALCONVERSATION = 32;
    private static final int URI_APPROVALCONVERSATION_PCONTACT = 33;

    // mail
    private static final int URI_MAIL_ACCOUNT = 34;
    private static final int URI_MAIL_ATTACH = 35;
    private static final int URI_MAIL_CONTACT = 36;
    /**
     * Codes jump from 36 to 45; the values only need to be distinct within this matcher and are
     * never stored.
     */
    private static final int URI_TASK = 45;
    private static final int URI_TASK_ITEM = 46;
    private static final int URI_TASKMESSAGE = 47;
    private static final int URI_TASKMESSAGE_ITEM = 48;
    private static final int URI_TASKPUSHMESSAGE = 49;
    private static final int URI_TASKPUSHMESSAGE_ITEM = 50;
    private static final int URI_NOTIFICATION = 51;
    private static final int URI_MOMENT = 52;
    private static final int URI_MESSAGE_CONTACT = 53;
    private static final int URI_ZIXUN = 54;
    private static final int URI_SEARCH_HISTORY = 55;


    static {

        // recipient
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "recipient", URI_RECIPIENT);
        // UriMatcher's # matches only a run of digits, so "recipient/abc" gives NO_MATCH rather
        // than the item code.
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "recipient/#", URI_RECIPIENT_ITEM);
        // conversation
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "conversation",
                URI_CONVERSATION);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "conversation/#",
                URI_CONVERSATION_ITEM);
        // message
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "message", URI_MESSAGE);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "message/#", URI_MESSAGE_ITEM);
        // group
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
         "groups", URI_GROUP);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
         "groups/#", URI_GROUP_ITEM);

        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "message_contact", URI_MESSAGE_CONTACT);
        // The bare path and the "/#" path map to one code here, so the numeric segment is accepted
        // but no handler uses it as a filter; the same holds for call, mail, mail_account,
        // mail_attach and mail_contact.
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "message_contact/#", URI_MESSAGE_CONTACT);
        // local lookup
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "local_lookup",
                URI_CONTACT_LOCAL_LOOKUP);
        // lookup
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "lookup", URI_CONTACT_LOOKUP);
        // contact
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "contact", URI_CONTACT);

        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "contact_collect", URI_CONTACT_COLLECT);
        // setting
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "setting", URI_CONTACT_SETTING);
        // organization
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "organiztions",
                URI_CONTACT_ORGANIZATION);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "visibility",
                URI_CONTACT_VISIBILITY);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "search_visibility",
                URI_SEARCH_CONTACT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "call", URI_CALL);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "call/#", URI_CALL);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail", URI_MAIL);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail/#", URI_MAIL);

        // PADB
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "pmessage", URI_PMESSAGE);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mediaarticle", URI_MEDIAARTICLE);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mediabasic", URI_MEDIABASIC);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "pconversation", URI_PCONVERSATION);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "pcontact", URI_PCONTACT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "pconversationpcontact", URI_PCONVERSATION_PCONTACT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "approvalconversationpcontact", URI_APPROVALCONVERSATION_PCONTACT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "pmenu", URI_PMENU);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "psubmenulist", URI_PMENU_LIST);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "words", URI_SEARCH);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "reminder", URI_REMINDER);

        // APPROVALDB
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "approvalmessage", URI_APPROVALMESSAGE);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                " approvalconversation", URI_APPROVALCONVERSATION);

        // taskpushmessage
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "taskpushmessage", URI_TASKPUSHMESSAGE);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "taskpushmessage/#", URI_TASKPUSHMESSAGE_ITEM);
        // task
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "task", URI_TASK);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "task/#", URI_TASK_ITEM);
        // task message
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "taskmessage", URI_TASKMESSAGE);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "taskmessage/#", URI_TASKMESSAGE_ITEM);
        // notification
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "notification", URI_NOTIFICATION);
        //moment

        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "moment", URI_MOMENT);
        //zixun
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "zixun", URI_ZIXUN);
        //searchhistory
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "search_history", URI_SEARCH_HISTORY);

        // mail
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail_account", URI_MAIL_ACCOUNT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail_account" + "/#", URI_MAIL_ACCOUNT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail_attach", URI_MAIL_ATTACH);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail_attach" + "/#", URI_MAIL_ATTACH);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail_contact", URI_MAIL_CONTACT);
        sUriMatcher.addURI("com.evrerel.chinamobile.provider",
                "mail_contact" + "/#", URI_MAIL_CONTACT);
    }

    /**
     * Opens the shared helper on first use, naming the user as ProfileDO's uid and group code
     * joined by "-": uid "u1" and group code "g1" give "u1-g1" and the file "rcs_u1-g1". Returns
     * null when setupUser returned early because onCreate has not stored a Context yet; query,
     * insert, update and delete then return null or 0.
     */
    private RcsDbHelper getmDbHelper() {
        if (mDbHelper == null)
            setupUser(ProfileDO.getInstance().getUid()+ "-"+ProfileDO.getInstance().getGroupCode());
        return mDbHelper;
    }

    /**
     * Maps each matched code to a MIME-style string; most collection URIs get the
     * vnd.android.cursor.dir prefix, and several contact URIs get a bare table name. Codes without
     * a case here, such as zixun and search_history, and unmatched URIs return null.
     */
    @Override
    public String getType(Uri uri) {
        String vnd = null;
        switch (sUriMatcher.match(uri)) {
            case URI_RECIPIENT:
                vnd = "vnd.android.cursor.dir/recipient";
                break;
            case URI_RECIPIENT_ITEM:
                vnd = "vnd.android.cursor.item/recipient";
                break;
            case URI_CONVERSATION:
                vnd = "vnd.android.cursor.dir/conversation";
                break;
            case URI_CONVERSATION_ITEM:
                vnd = "vnd.android.cursor.item/conversation";
                break;

            case URI_MESSAGE:
                vnd = "vnd.android.cursor.dir/message";
                break;
            case URI_MESSAGE_ITEM:
                vnd = "vnd.android.cursor.item/message";
                break;

            case URI_GROUP:
                vnd = "vnd.android.cursor.dir/group";
                break;
            case URI_GROUP_ITEM:
                vnd = "vnd.android.cursor.item/group";
                break;
            case URI_CONTACT_LOCAL_LOOKUP:
                vnd = "local_lookup";
                break;
            case URI_CONTACT_LOOKUP:
                vnd = "lookup";
                break;
            case URI_CONTACT:
                vnd = "contact";
                break;
            case URI_CONTACT_COLLECT:
                vnd = "contact_collect";
                break;
            case URI_CONTACT_SETTING:
                vnd = "setting";
                break;
            case URI_CONTACT_ORGANIZATION:
                vnd = "organiztions";
                break;
            case URI_PMESSAGE:
                vnd = "vnd.android.cursor.dir/pmessage";
                break;
            case URI_MEDIAARTICLE:
                vnd = "vnd.android.cursor.dir/mediaarticle";
                break;
            case URI_MEDIABASIC:
                vnd = "vnd.android.cursor.dir/mediabasic";
                break;
            case URI_PCONVERSATION:
                vnd = "vnd.android.cursor.dir/pconversation";
                break;
            case URI_PCONTACT:
                vnd = "vnd.android.cursor.dir/pcontact";
                break;
            case URI_PCONVERSATION_PCONTACT:
                vnd = "vnd.android.cursor.dir/pconversationpcontact";
                break;
            case URI_APPROVALCONVERSATION:
                vnd = "vnd.android.cursor.dir/approvalconversation";
                break;
            case URI_APPROVALMESSAGE:
                vnd = "vnd.android.cursor.dir/approvalmessage";
                break;
            case URI_APPROVALCONVERSATION_PCONTACT:
                vnd = "vnd.android.cursor.dir/approvalconversationpcontact";
                break;
            case URI_PMENU:
                vnd = "vnd.android.cursor.dir/pmenu";
                break;
            case URI_PMENU_LIST:
                vnd = "vnd.android.cursor.dir/pmenulist";
                break;
            case URI_CALL:
                vnd = "vnd.android.cursor.item/call";
                break;
            case URI_MAIL:
                vnd = "vnd.android.cursor.item/mail";
                break;
            case URI_SEARCH:
                vnd = "vnd.android.cursor.dir/words";
                break;
            case URI_REMINDER:
                vnd = "reminder";
                break;
            case URI_CONTACT_VISIBILITY:
                vnd = "visibility";
                break;
            case URI_SEARCH_CONTACT:
                vnd = "search_visibility";
                break;
            case URI_MESSAGE_CONTACT:
                vnd = "vnd.android.cursor.item/message_contact";
                break;
            case URI_MAIL_ACCOUNT:
                vnd = "vnd.android.cursor.item/mail_account";
                break;
            case URI_MAIL_ATTACH:
                vnd = "vnd.android.cursor.item/mail_attach";
                break;
            case URI_MAIL_CONTACT:
                vnd = "vnd.android.cursor.item/mail_contact";
                break;
            case URI_TASKPUSHMESSAGE:
                vnd = "vnd.android.cursor.dir/taskpushmessage";
                break;
            case URI_TASKPUSHMESSAGE_ITEM:
                vnd = "vnd.android.cursor.item/taskpushmessage";
                break;
            case URI_TASK:
                vnd = "vnd.android.cursor.dir/task";
                break;
            case URI_TASK_ITEM:
                vnd = "vnd.android.cursor.item/task";
                break;
            case URI_TASKMESSAGE:
                vnd = "vnd.android.cursor.dir/taskmessage";
                break;
            case URI_TASKMESSAGE_ITEM:
                vnd = "vnd.android.cursor.item/taskmessage";
                break;
            case URI_NOTIFICATION:
                vnd = "vnd.android.cursor.dir/notification";
                break;
            case URI_MOMENT:
                vnd = "vnd.android.cursor.dir/moment";
                break;
        }

        return vnd;
    }

    /**
     * Synchronized so concurrent first calls create at most one helper. Constructing RcsDbHelper
     * does not open the file; the database is created, or upgraded to version 14, on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public static synchronized void setupUser(String userName) {
        logger.d("Rcs Provider Try To Setup User ----------------------------> " + userName);
        if (null == userName || null == sContext) {
            return;
        }

        // The name is stored on every call but an existing helper is kept, so switching to another
        // user requires close() first; otherwise the earlier user's database file stays in use.
        sCurrentUserName = new String(userName);

        logger.d("Rcs Provider Setup User ----------------------------> " + userName);
        if (null == mDbHelper) {
            // Version 14 matches the last step in RcsDbHelper.onUpgrade: an existing file at
            // versions 8 to 13 is stepped forward, a lower one is rebuilt, and a new file runs
            // onCreate.
            mDbHelper = new RcsDbHelper(sContext, "rcs_" + userName, null, 14);
        }
    }

    /**
     * Start of the in-place patch chain: it continues into updateDatebase3, which calls
     * updateDatebase4, which runs updateWorkMomentDatebase and insertMailToConversation, so one
     * call applies every step. Each structural step probes sqlite_master first, so repeating the
     * chain leaves an already patched schema as it is.
     */
    public static void updateDatebase2(String userName){
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase2");
        if(mDbHelper == null)
        {
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");
            setupUser(userName);
        }
        // Requires that the provider's onCreate has already stored a Context, because setupUser
        // leaves mDbHelper null otherwise and this call dereferences it.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // The three task tables and both unread-count triggers are created together only when
        // taskpushmessage is missing; a database that already has taskpushmessage is skipped
        // entirely by this block.
        if(!tabIsExist(db, "taskpushmessage")){
            db.execSQL("CREATE TABLE taskpushmessage(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _author TEXT, _conversation_id INTEGER, _packet_id TEXT, _message_id LONG, _read INTEGER DEFAULT 0, _status INTEGER, _hide INTEGER, _time LONG DEFAULT 0, _sync INTEGER DEFAULT 0, _content TEXT, _content_type INTEGER DEFAULT 0, _executor TEXT, _emotion BLOB);");
            db.execSQL("CREATE TABLE task(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _name TEXT, _members TEXT, _chairman TEXT NOT NULL, _news_content TEXT, _news_type INTEGER, _latest_news_author TEXT, _deadline LONG, _complete_time LONG DEFAULT 0, _complete INTEGER DEFAULT 0, _total_count INTEGER DEFAULT 0, _unread_count INTEGER DEFAULT 0, _create_time LONG DEFAULT 0, _modify_time LONG DEFAULT 0, _portrait BLOB\uff0cORDER BY _modify_time DESC  );");
            db.execSQL("CREATE TABLE taskmessage(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _message_id LONG DEFAULT 0, _author TEXT, _packet_id TEXT, _content_type INTEGER NOT NULL, _content TEXT, _read INTEGER NOT NULL, _status INTEGER NOT NULL, _hide INTEGER DEFAULT 0, _send_recv INTEGER, _address TEXT, _time LONG NOT NULL, _sync INTEGER DEFAULT 0, _emotion BLOB,_original_pic TEXT, _thumbnail_pic TEXT, _audio_url TEXT, _audio_duration INTEGER, _pic_width INTEGER, _pic_height INTEGER, _trsfid TEXT);");
            // Both triggers recount the taskpushmessage rows with _read = 1 for the affected
            // _task_id and store the count in that task's _unread_count, one after a change of
            // _read and one after an insert.
            db.execSQL("CREATE TRIGGER update_task_unreadcount_after_update_taskpushmessage_read AFTER UPDATE OF _read ON taskpushmessage BEGIN    UPDATE task SET _unread_count = (SELECT COUNT(taskpushmessage._id) FROM taskpushmessage WHERE taskpushmessage._task_id = new._task_id AND taskpushmessage._read = 1)  WHERE _task_id = new._task_id ;  END;");
            db.execSQL("CREATE TRIGGER update_task_unreadcount_after_insert_taskpushmessage AFTER INSERT ON taskpushmessage BEGIN  UPDATE task SET _unread_count = (SELECT COUNT(taskpushmessage._id) FROM taskpushmessage WHERE taskpushmessage._task_id = new._task_id AND taskpushmessage._read = 1)  WHERE _task_id = new._task_id ;  END;");
        }

        updateDatebase3(userName);
    }

    public static void updateDatebase3(String userName) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase3");
        if (mDbHelper == null) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");
            setupUser(userName);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Runs on every call, removing any conversation whose _recipient_id is "10086", including
        // a row added by updateDatabase5; the conversation delete trigger then also removes that
        // conversation's messages.
        db.delete("conversation", "_recipient_id = ?",  new String[]{"10086"});

        // The trigger drops are wrapped so a failure is only logged and the column patches below
        // still run.
        try {
            db.execSQL("DROP TRIGGER IF EXISTS update_conversation_first_rou_after_insert_taskpushmessage");
            db.execSQL("DROP TRIGGER IF EXISTS update_conversation_first_rou_after_update_taskpushmessage");
        } catch (Exception e) {
            logger.e("delete trigger failed");
        }
        //task
        if (!isExistField(db, "task", "_description")) {
            // All eleven task columns are added behind the single probe for _description, so a
            // table that already contains that text is not checked for the later columns.
            db.execSQL("ALTER TABLE task ADD _description TEXT");
            db.execSQL("ALTER TABLE task ADD _type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE task ADD _top INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE task ADD _hide INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE task ADD _news_status INTEGER");
            db.execSQL("ALTER TABLE task ADD _extra TEXT");
            db.execSQL("ALTER TABLE task ADD _extra1 TEXT");
            db.execSQL("ALTER TABLE task ADD _extra2 TEXT");
            db.execSQL("ALTER TABLE task ADD _extra3 TEXT");
            db.execSQL("ALTER TABLE task ADD _extra4 TEXT");
            db.execSQL("ALTER TABLE task ADD _extra5 TEXT");
        }
        //message
        if (!isExistField(db, "message", "_backup1")) {
            // The probe on _backup1 gates all five backup columns at once.
            db.execSQL("ALTER TABLE message ADD _backup1 TEXT");
            db.execSQL("ALTER TABLE message ADD _backup2 TEXT");
            db.execSQL("ALTER TABLE message ADD _backup3 TEXT");
            db.execSQL("ALTER TABLE message ADD _backup4 TEXT");
            db.execSQL("ALTER TABLE message ADD _backup5 TEXT");
        }
        if (!isExistField(db, "message", "_guid")) {
            // _guid has its own probe, so it is added even to message tables that already had the
            // backup columns.
            db.execSQL("ALTER TABLE message ADD _guid TEXT");
        }

        //groups
        if(!isExistField(db, "groups", "_silent")) {
            db.execSQL("ALTER TABLE groups ADD _silent INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE groups ADD _type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE groups ADD _description TEXT");
            db.execSQL("ALTER TABLE groups ADD _label TEXT");
            db.execSQL("ALTER TABLE groups ADD _img TEXT");
        }
        //contact_collect
        if(!isExistField(db, "contact_collect", "visibility")) {
            // Existing contact_collect rows read visibility as 1 through the column default.
            db.execSQL("ALTER TABLE contact_collect ADD visibility INTEGER DEFAULT 1");
        }
        //remind
        if (!isExistField(db, "conversation", "_remind")){
            // Existing conversations read _remind as 0 through the default.
            db.execSQL("ALTER TABLE conversation ADD _remind INTEGER DEFAULT 0");
        }
        updateDatebase4(userName);
    }
    /**
     * Creates reminder and message_contact when missing, rebuilds notification when it lacks
     * _receive or _msg_id, adds the later notification columns, and then runs the moment patch and
     * the mail conversation seed.
     */
    public static void updateDatebase4(String userName) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase4");
        if (mDbHelper == null) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");
            setupUser(userName);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(!tabIsExist(db, "reminder")) {
            SdkLogger.Log("drop table reminder");
            db.execSQL("CREATE TABLE reminder(_id INTEGER PRIMARY KEY, _pa_uuid TEXT, _text TEXT, _type TEXT, alarm_uuid TEXT, _alarm_date TEXT, _alarm_time TEXT, _ahead_time INTEGER, _read INTEGER, _hasnotice INTEGER NOT NULL );");
        }

        if(!tabIsExist(db, "message_contact")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS message_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,message_address TEXT,message_name TEXT,message_img TEXT);");
        }

        // The rebuild discards every notification row; the CREATE below lacks _time_millisecond
        // and _is_url, which the two following checks add back, so these blocks must stay in this
        // order.
        if(!isExistField(db, "notification", "_receive")
                ||!isExistField(db, "notification", "_msg_id"))
        {
            SdkLogger.Log("drop table notification");
            if(tabIsExist(db, "notification")) {
                db.execSQL("DROP TABLE IF EXISTS notification;");
            }
            db.execSQL("CREATE TABLE notification(_id INTEGER PRIMARY KEY, _creat_time TEXT, _title TEXT, _pic_url TEXT, _msg_id TEXT, _read INTEGER DEFAULT 0, _receive INTEGER DEFAULT 0, _type INTEGER DEFAULT 0, _content TEXT);");
         }

        //添加 notification _time_millisecond 列
        if(!isExistField(db, "notification", "_time_millisecond")){
            MyLogger.getLogger(RcsProvider.class.getName()).d("add notification _TIME_MILLISECOND");
            // Rows that existed before this column read the default 0.
            db.execSQL("ALTER TABLE notification ADD _time_millisecond TEXT DEFAULT 0");
        }

        //添加 notification _is_url 列
        if(!isExistField(db, "notification", "_is_url")){
            MyLogger.getLogger(RcsProvider.class.getName()).d("add notification _IS_URL");
            db.execSQL("ALTER TABLE notification ADD _is_url INTEGER DEFAULT 0");
        }
        // Both calls rely on mDbHelper having been set at the top of this method.
        updateWorkMomentDatebase(userName);
        insertMailToConversation();
    }

    /**
     * Seeds one pinned conversation with _type 103 and _recipient_id "10000" unless a row of that
     * type already exists, so repeated calls leave at most one such row from here. Uses mDbHelper
     * directly, so it must run after the helper is set up, as updateDatebase4 ensures.
     */
    public static void insertMailToConversation()
    {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = db.query("conversation", null,
                "_type = ?", new String[]{String.valueOf(103)}, null, null, null, null);

        // On a fresh cursor moveToNext succeeds only if at least one row matched; each branch
        // closes the cursor.
        if(c!=null && c.moveToNext())
        {
            c.close();
        }
        else
        {
            // Flags and status are put as strings; the INTEGER affinity of those columns stores
            // "0" and "2" as numbers.
            ContentValues cv = new ContentValues();
            cv.put("_recipient_id", "10000");
            cv.put("_type", 103);
            cv.put("_top", 1);
            cv.put("_hide", "0");
            cv.put("_msg_content_type", "0");
            cv.put("_msg_content", "");
            cv.put("_msg_status", "2");
            cv.put("_date", MsgUtil.getCurrentTime());
            db.insert("conversation", null, cv);
            if( c != null )
                c.close();
        }
    }

    /**
     * Inserts a conversation with _recipient_id "10086", _type 7 and _top 12121 without checking
     * for an existing row, so each call adds one; the next updateDatebase3 run deletes all such
     * rows. mDbHelper must already be set, since it is used without a check.
     */
    public static void updateDatabase5(String userName)
    {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_recipient_id", "10086");
        cv.put("_type", 7);
        cv.put("_top", "12121");
        cv.put("_hide", "0");
        cv.put("_msg_content_type", "0");
        cv.put("_msg_content", "会议助理");
        cv.put("_msg_status", "2");
        cv.put("_msg_send_recv", "0");
        cv.put("_date", MsgUtil.getCurrentTime());
        db.insert("conversation", null, cv);
    }
    /**
     * Creates moment with its full current column set when the table is missing; an existing
     * moment table is extended by onUpgrade steps 10 to 13 instead.
     */
    public static void updateWorkMomentDatebase(String userName)
    {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase");
        if(mDbHelper == null)
        {
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");
            setupUser(userName);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if(!tabIsExist(db, "moment")){
            MyLogger.getLogger(RcsProvider.class.getName()).d("update RcsContract.Moment.TABLE_NAME");
            db.execSQL("CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY AUTOINCREMENT, _org_id TEXT, _uid TEXT, _content TEXT, _IMG TEXT, _father_id TEXT, _moment_id TEXT, _avatar TEXT, _name TEXT, _group_name TEXT, _owner_id TEXT, _COMMENT_NUM INTEGER, _like_num INTEGER, _rp_amount INTEGER DEFAULT 0, _rp_status INTEGER DEFAULT 0, time LONG DEFAULT 0, _liked TEXT, _rp_id TEXT DEFAULT 0, _video_info TEXT, _share_title TEXT, _share_url TEXT, _share_img TEXT, _phone TEXT, _email TEXT, _shortnum TEXT, _sm TEXT, _leaderphonevisivility INTEGER );");
        }
    }

    /**
     * Not called from the updateDatebase2 chain. A missing mail_attach table makes it drop and
     * recreate mail and delete every mail_account row before creating mail_attach, so all stored
     * mail and accounts are lost on that path.
     */
    public static void updateMailDatebase(String userName){
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase");
        if(mDbHelper == null)
        {
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");
            setupUser(userName);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(!tabIsExist(db, "mail_attach")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("update RcsContract.MailAttach.TABLE_NAME");
            db.execSQL("DROP TABLE IF EXISTS mail;");
            // DELETE FROM mail_account requires that table to exist; onCreate creates it.
            db.execSQL("DELETE FROM mail_account;");

            db.execSQL("CREATE TABLE mail (mailLocalId INTEGER PRIMARY KEY AUTOINCREMENT,mailRemoteId TEXT,mailUid TEXT,mailMessageID TEXT,mailType INTEGER,isRead INTEGER,isStar INTEGER,isReplied INTEGER,isForwarded INTEGER,isDelete INTEGER,isLocal INTEGER,isReceived INTEGER,mailFrom TEXT,mailTo TEXT,cc TEXT,subject TEXT,textbody TEXT,htmlbody TEXT,attachPath TEXT,attachSize TEXT,attachflag INTEGER,time TEXT, bodySummary TEXT, mailState INTEGER);");
            db.execSQL("CREATE TABLE mail_attach (id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,mail_id TEXT,name TEXT,path TEXT,size INTEGER);");

        }
        if(!tabIsExist(db, "mail_contact")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("update RcsContract.mailcontact");

            // The mail_contact created here has four columns; onUpgrade step 13 adds mail_time and
            // mail_pinyin when they are absent.
            db.execSQL("CREATE TABLE IF NOT EXISTS mail_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,mail_name TEXT,mail_address TEXT);");
        }

        if(!isExistField(db, "mail_account", "back_up")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("modify mail");

            // Rebuilds mail_account when it lacks back_up: rename to temp, create the new layout,
            // copy, drop temp. INSERT ... SELECT * copies by position, so it succeeds only when
            // temp has exactly the new table's 20 columns in the same order; otherwise execSQL
            // throws and temp remains.
            final String rename_sql = "ALTER TABLE mail_account RENAME TO temp";
            final String insert_sql = "INSERT INTO mail_account SELECT * FROM temp";
            final String drop_sql = "DROP TABLE temp";
            db.execSQL(rename_sql);

            db.execSQL("CREATE TABLE IF NOT EXISTS mail_account (uuid TEXT PRIMARY KEY,user TEXT,back_up TEXT,by_name TEXT,receive_and_delete INTEGER,syn_delete INTEGER,signature TEXT,mail_name TEXT,mail_address TEXT,receive_host TEXT,receive_port INTEGER,receive_use_ssl INTEGER,receive_type TEXT,smtp_host TEXT,smtp_port INTEGER,smtp_use_ssl INTEGER,smtp_use_starttls INTEGER,socket_factory_port INTEGER, folder_name TEXT, folder_index TEXT);");

            db.execSQL(insert_sql);
            db.execSQL(drop_sql);
        }
    }

    /**
     * Adds position to local_lookup when missing; the isExistField probe makes repeated calls
     * change nothing.
     */
    public static void updateDatebase(String userName){
        MyLogger.getLogger(RcsProvider.class.getName()).i("====updateDatebase====");
        if(mDbHelper == null)
        {
            setupUser(userName);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(!isExistField(db, "local_lookup", "position")) {
            db.execSQL("ALTER TABLE local_lookup ADD position TEXT");
        }
    }

    /**
     * Adds _scale and _thumb_url behind one probe on _scale; onCreate already declares both, so a
     * fresh database skips this.
     */
    public static void updateMessageDatebase(String userName){
        if(mDbHelper == null)
        {
            setupUser(userName);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(!isExistField(db, "message", "_scale")) {
            db.execSQL("ALTER TABLE message ADD _scale TEXT");
            db.execSQL("ALTER TABLE message ADD _thumb_url TEXT");
        }
    }

    /**
     * Counts sqlite_master entries of type 'table' whose name equals the trimmed argument; views,
     * indexes and triggers do not count, while the FTS3 words table does because virtual tables
     * are listed with type 'table'. A null name or any query error yields false, the error being
     * logged.
     */
    public static boolean tabIsExist(SQLiteDatabase db, String tabName){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+tabName.trim()+"' ";
            cursor = db.rawQuery(sql, null);
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } catch (Exception e) {
            SdkLogger.Log(e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Rebuilds contact when it lacks pinyin or visibility, deleting every contact row, and resets
     * the updatetime setting to "0" through the ContentResolver. Returns true whenever a rebuild
     * was attempted, even if a statement inside failed and was only logged; false means both
     * columns were found.
     */
    public static boolean isNeedUpdateContactTable(String userName) {
        if (mDbHelper == null) {
            setupUser(userName);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        boolean update_table = false;
        if (!isExistField(db, "contact", "pinyin") ||
                !isExistField(db, "contact", "visibility")) {
            try {
                db.execSQL("DROP TABLE IF EXISTS contact;");
                db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY,name TEXT,emailaddress TEXT,telephonenum TEXT,imacct TEXT,fixedtelephone TEXT,position_name TEXT,short_num TEXT,uid TEXT,sort_key TEXT,position TEXT,imag_path TEXT,weight INTEGER NOT NULL DEFAULT 0 ,organization TEXT,organiztion_name TEXT,visibility INTEGER DEFAULT 1 ,pinyin TEXT,pinyin_head TEXT,sort_num INTEGER NOT NULL DEFAULT 0);");

                ContentValues insertValues = new ContentValues();
                insertValues.put("param_value", "0");
                String selection = "(param_key='updatetime')";
                // The reset goes through the ContentResolver rather than db, matching the setting
                // row by its literal param_key with no arguments.
                RCSApp.getInstance().getContentResolver().update(RcsContract.Contact2.SETTING_URI, insertValues, selection, null);
            } catch (Exception e) {
                MyLogger.getLogger("all").e("",e);
            }
            update_table = true;
        }
        return update_table;
    }

    /**
     * Searches the table's CREATE text in sqlite_master for the field name as a substring; ALTER
     * TABLE ADD rewrites that stored text, so added columns are found on later runs. Because any
     * occurrence counts, probing task for "_type" is true once "_news_type" exists, even before
     * _type itself. A missing table or an error gives false.
     */
    private static boolean isExistField(SQLiteDatabase db, String strTableName, String strFileName) {
        Cursor cursor = null;
        String sql = "name = '" + strTableName + "' AND sql LIKE '%" + strFileName + "%'";
        boolean bExist = false;
        try {
            cursor = db.query("sqlite_master", null, sql,null, null, null, null);
            SdkLogger.Log("tableName " + strTableName + " strFileName " + strFileName
                    + " curusr cnt " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                bExist = true;
            } else {
                bExist = false;
            }
        }catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }finally {
            if (cursor != null)
                cursor.close();
        }

        return bExist;
    }

    /**
     * Closes and forgets the shared helper and user name, so the next setupUser or provider call
     * opens the database of whichever user it is given or reads from ProfileDO.
     */
    public static void close() {
        logger.e("RCSProvider execute db.close!!");
        sCurrentUserName = null;
        if (null != mDbHelper) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * Only stores the Context that setupUser requires; no database is opened here, so returning
     * true does not mean a user database exists yet.
     */
    @Override
    public boolean onCreate() {
        sContext = getContext();
        return true;
    }

    /**
     * Resolves the URI either to a table on SQLiteQueryBuilder or to hand-written SQL, then runs
     * it on the writable database. For raw SQL the caller's projection, selection and sortOrder
     * are ignored and selectionArgs are replaced by values from the URI's query parameters.
     * Returns null when no helper could be set up.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        RcsDbHelper helper = getmDbHelper();
        if (helper == null)
            return null;
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        Cursor c_ret = null;
        boolean need_notify = false;

        // Raw sql query
        boolean raw_sql = false;
        // Used only when raw_sql is set; the table-based branches leave it empty.
        String sql = "";

        switch (sUriMatcher.match(uri)) {
            case URI_RECIPIENT:
                qBuilder.setTables("recipient");
                break;

            case URI_RECIPIENT_ITEM:
                qBuilder.setTables("recipient");
                // For "recipient/12" getPathSegments() is ["recipient", "12"], so index 1 is the
                // id; the matcher's # has already required digits, and SQLiteQueryBuilder ANDs
                // this filter with the caller's selection.
                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                break;
            case URI_CONVERSATION:
                qBuilder.setTables("conversation");
                // need_notify makes the returned cursor watch this URI, so the notifyChange calls
                // in insert, update and delete can mark it stale.
                need_notify = true;
                break;
            case URI_CONVERSATION_ITEM:
                qBuilder.setTables("conversation");
                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                need_notify = true;
                break;
            case URI_MESSAGE:
                qBuilder.setTables("message");
                need_notify = true;
                break;
            case URI_MESSAGE_ITEM:

                qBuilder.setTables("message");

                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                need_notify = true;
                break;

            case URI_GROUP:
                qBuilder.setTables("groups");
                break;
            case URI_GROUP_ITEM:
                qBuilder.setTables("groups");
                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                break;
            case URI_CONTACT_LOCAL_LOOKUP:
                qBuilder.setTables("local_lookup");
                break;
            case URI_CONTACT_LOOKUP:
                qBuilder.setTables("lookup");
                break;
            case URI_CONTACT:
                qBuilder.setTables("contact");
                break;
            case URI_CONTACT_COLLECT:
                qBuilder.setTables("contact_collect");
                break;
            case URI_CONTACT_SETTING:
                qBuilder.setTables("setting");
                break;
            case URI_CONTACT_ORGANIZATION:
                qBuilder.setTables("organiztions");
                break;
            case URI_CALL:
                qBuilder.setTables("call");
                break;
            case URI_MAIL:
                qBuilder.setTables("mail");
                break;
            case URI_PMESSAGE:
                qBuilder.setTables("pmessage");
                break;
            case URI_MEDIAARTICLE:
                qBuilder.setTables("mediaarticle");
                break;
            case URI_MEDIABASIC:
                qBuilder.setTables("mediabasic");
                break;
            case URI_PCONVERSATION:
                qBuilder.setTables("pconversation");
                break;
            case URI_PCONTACT:
                qBuilder.setTables("pcontact");
                break;
            case URI_PCONVERSATION_PCONTACT:
                qBuilder.setTables("pconversationpcontact");
                break;
            case URI_APPROVALCONVERSATION_PCONTACT:
                qBuilder.setTables("approvalconversationpcontact");
                break;
            case URI_PMENU:
                qBuilder.setTables("pmenu");
                break;
            case URI_PMENU_LIST:
                qBuilder.setTables("psubmenulist");
                break;
            // SEARCH
            case URI_SEARCH:
                raw_sql = true;
                // Joins message with words on source_id for rows indexed from message
                // (table_to_use 1) and skips messages whose _status is 0; the single ? is the LIKE
                // pattern built below.
                sql = "SELECT message._id AS _id,_conversation_id,_address,_content,_time,_content_type,words.index_text AS index_text FROM message,words WHERE ( index_text like ? AND message._id=words.source_id AND words.table_to_use=1 AND _status != 0)";
                String pattern = uri.getQueryParameter("pattern");
                // The pattern is spaced with the same rule used when indexing, so it lines up with
                // the stored index_text: with C1 and C2 standing for two ideographs, "C1C2"
                // becomes "C1 C2" and the argument "%C1 C2%".
                pattern = insertSegmentation(pattern, " ");

                selectionArgs = new String[1];
                selectionArgs[0] = "%" + pattern + "%";
                break;
            case URI_REMINDER:
                qBuilder.setTables("reminder");
                break;

            case URI_CONTACT_VISIBILITY:
                qBuilder.setTables("visibility");
                break;
            case URI_SEARCH_CONTACT:
                raw_sql = true;
                // Returns the contacts of one organization joined to its visibility row; a contact
                // is kept when its position equals one of three fixed values and the matching flag
                // is 1, taken from leader_visibility or staff_visibility for the first two and
                // from the second argument for the third.
                sql = "SELECT * FROM contact,visibility WHERE contact.organization=visibility.organization_id AND contact.organization=? AND ((contact.position='\u9886\u5bfc' AND visibility.leader_visibility=1) OR (contact.position='\u5458\u5de5' AND visibility.staff_visibility=1) OR (contact.position='\u516c\u53f8\u9886\u5bfc' AND ?=1))";
                String orgId = uri.getQueryParameter("orgId");
                String leaderVisibility = uri.getQueryParameter("leaderVisibility");
                // Argument order follows the two ? marks, orgId then leaderVisibility; a missing
                // query parameter gives null there.
                selectionArgs = new String[2];
                selectionArgs[0] = orgId;
                selectionArgs[1] = leaderVisibility;
                break;
            // APPROVAL
            case URI_APPROVALMESSAGE:
                qBuilder.setTables("approvalmessage");
                break;
            case URI_APPROVALCONVERSATION:
                qBuilder.setTables(" approvalconversation");
                break;

            case URI_TASKPUSHMESSAGE:
                qBuilder.setTables("taskpushmessage");
                need_notify = true;
                break;
            case URI_TASKPUSHMESSAGE_ITEM:
                qBuilder.setTables("taskpushmessage");
                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                need_notify = true;
                break;
            case URI_TASK:
                qBuilder.setTables("task");
                need_notify = true;
                break;
            case URI_TASK_ITEM:
                qBuilder.setTables("task");
                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                need_notify = true;
                break;
            case URI_TASKMESSAGE:
                qBuilder.setTables("taskmessage");
                need_notify = true;
                break;
            case URI_TASKMESSAGE_ITEM:
                qBuilder.setTables("taskmessage");
                qBuilder.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                need_notify = true;
                break;
            case URI_NOTIFICATION:
                qBuilder.setTables("notification");
                need_notify = true;
                break;
            case URI_MOMENT:
                qBuilder.setTables("moment");
                break;
            case URI_ZIXUN:
                qBuilder.setTables("zixun");
                break;
            case URI_SEARCH_HISTORY:
                qBuilder.setTables("search_history");
                break;
            case URI_MESSAGE_CONTACT:
                qBuilder.setTables("message_contact");
                break;
            case URI_MAIL_ACCOUNT:
                qBuilder.setTables("mail_account");
                break;
            case URI_MAIL_ATTACH:
                qBuilder.setTables("mail_attach");
                break;
            case URI_MAIL_CONTACT:
                qBuilder.setTables("mail_contact");
                break;

            default:
                // An unregistered URI throws here rather than returning an empty cursor.
                throw new IllegalArgumentException("Query unknown uri: " + uri);
        }

        // rawQuery receives the replaced selectionArgs; the builder path combines any appendWhere
        // id filter with the caller's selection and sort order.
        if (raw_sql) {
            c_ret = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
        } else {
            c_ret = qBuilder.query(helper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        }

        // Only conversation, message, task, taskpushmessage, taskmessage and notification cursors,
        // collection and item forms, watch for changes; cursors on the other tables are not
        // refreshed by notifications.
        if( need_notify )
            c_ret.setNotificationUri(sContext.getContentResolver(), uri);

        return c_ret;
    }

    /**
     * Runs arbitrary SQL on the readable database without setting up a user, so it returns null
     * until an earlier call has created the helper; the caller owns and must close the cursor.
     */
    public static Cursor rawQuery(String sql) {
        if (null == mDbHelper)
            return null;
        return mDbHelper.getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Inserts into the table of a collection URI and returns that URI with the new row id
     * appended. SQLiteDatabase.insert returns -1 on a constraint or other error instead of
     * throwing, so most branches then return a URI ending in /-1, while the notification branch
     * returns null. Item URIs, views and the search URIs reach the default branch and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        RcsDbHelper helper = getmDbHelper();
        if (helper == null)
            return null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri newuri = null;
        long rowID = -1;
        boolean need_notify = false;
        switch (sUriMatcher.match(uri)) {
            case URI_RECIPIENT:
                rowID = db.insert("recipient", null,
                        values);
                newuri = ContentUris.withAppendedId(
                        RcsContract.Recipient.CONTENT_URI, rowID);
                break;
            //conversation
            case URI_CONVERSATION:
                rowID = db.insert("conversation", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, rowID);
                // Only this branch notifies for conversation inserts; need_notify stays false, so
                // Message and Notification observers are not told.
                sContext.getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
                break;
            case URI_GROUP:
                rowID = db.insert("groups", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Group.CONTENT_URI, rowID);
                break;
            case URI_MESSAGE:
                if(values!=null) {
                    // The AFTER INSERT trigger on message updates the parent conversation's
                    // summary and counts during this call, before the words row below is added.
                    rowID = db.insert("message", null, values);
                    // _content_type must be present in values: getAsInteger returns null for a
                    // missing key and unboxing that to int throws.
                    int content_type = values.getAsInteger("_content_type");

                    // text messages are indexed in the words table for search
                    if (content_type == 0) {
                        ContentValues v = new ContentValues();
                        // The words row reuses the message id as its _id and as source_id, so
                        // sms_words_delete, which matches source_id and table_to_use 1, removes it
                        // when the message is deleted.
                        v.put("_id", rowID);
                        String text = values.getAsString("_content");
                        v.put("index_text", insertSegmentation(text, " "));
                        v.put("source_id", rowID);
                        v.put("table_to_use", 1);
                        // "index_text" as nullColumnHack matters only for an empty ContentValues;
                        // v always holds four entries here.
                        db.insert("words", "index_text", v);
                    }
                    newuri = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI,
                            rowID);
                    // need_notify is set only inside the non-null check, so a null values skips
                    // the insert, returns null and notifies nobody.
                    need_notify = true;
                }
                break;

            case URI_PMESSAGE:
                rowID = db.insert("pmessage", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.PMessage.CONTENT_URI,
                        rowID);
                break;
            case URI_MEDIAARTICLE:
                rowID = db.insert("mediaarticle", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.MediaArticle.CONTENT_URI,
                        rowID);
                break;
            case URI_MEDIABASIC:
                rowID = db.insert("mediabasic", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.MediaBasic.CONTENT_URI,
                        rowID);
                break;
            case URI_PCONVERSATION:
                rowID = db.insert("pconversation", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.PConversation.CONTENT_URI,
                        rowID);
                break;
            case URI_PCONTACT:
                rowID = db.insert("pcontact", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.PContact.CONTENT_URI,
                        rowID);
                break;
            case URI_PMENU:
                rowID = db.insert("pmenu", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.PMenu.CONTENT_URI,
                        rowID);
                break;
            case URI_PMENU_LIST:
                rowID = db.insert("psubmenulist", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.PSubMenuList.CONTENT_URI,
                        rowID);
                break;
            case URI_CONTACT_LOCAL_LOOKUP:
                rowID = db.insert("local_lookup", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.LOCAL_LOOKUP_URI, rowID);
                break;
            case URI_CONTACT_LOOKUP:
                rowID = db.insert("lookup", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.LOOKUP_URI, rowID);
                break;
            case URI_CONTACT:
                rowID = db.insert("contact", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.CONTACT_URI, rowID);
                break;
            case URI_CONTACT_COLLECT:
                rowID = db.insert("contact_collect", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.CONTACT_URI_COLLECT, rowID);
                break;
            case URI_CONTACT_SETTING:
                rowID = db.insert("setting", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.SETTING_URI, rowID);
                break;
            case URI_CONTACT_ORGANIZATION:
                rowID = db.insert("organiztions", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.ORGANIZATION_URI, rowID);
                break;
            case URI_CALL:
                rowID = db.insert("call", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Call.CONTENT_URI,
                        rowID);
                break;
            case URI_MAIL:
                rowID = db.insert("mail", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Mail.CONTENT_URI,
                        rowID);
                break;
            // reminder
            case URI_REMINDER:
                rowID = db.insert("reminder", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Reminder.CONTENT_URI,
                        rowID);
                break;
            case URI_CONTACT_VISIBILITY:
                rowID = db.insert("visibility", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Contact2.VISIBILITY_URI,
                        rowID);
                break;
            // approval
            case URI_APPROVALMESSAGE:
                rowID = db.insert("approvalmessage", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.ApprovalMessage.CONTENT_URI,
                        rowID);
                break;
            case URI_APPROVALCONVERSATION:
                rowID = db.insert(" approvalconversation", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.ApprovalConversation.CONTENT_URI,
                        rowID);
                break;
            case URI_TASKPUSHMESSAGE:
                // The taskpushmessage insert is wrapped so an exception is logged instead of
                // thrown; newuri then stays null, yet Task observers are still notified, because
                // the insert trigger recomputes task._unread_count.
                try{
                    rowID = db.insert("taskpushmessage", null, values);
                    newuri = ContentUris.withAppendedId(RcsContract.TaskPushMessage.CONTENT_URI,
                            rowID);
                }catch (Exception e) {
                    MyLogger.getLogger("all").e("", e);
                }
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASK:
                rowID = db.insert("task", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Task.CONTENT_URI,
                        rowID);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKMESSAGE:
                rowID = db.insert("taskmessage", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.TaskMessage.CONTENT_URI,
                        rowID);
                // Task message inserts also notify Task.CONTENT_URI, so one observer there hears
                // about inserts into task, taskpushmessage and taskmessage.
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_NOTIFICATION:
                rowID = db.insert("notification", null, values);
                // A failed notification insert, for example a second row with the same _msg_id
                // under the unique notification_index, returns null instead of a /-1 URI.
                if(rowID!=-1)
                newuri = ContentUris.withAppendedId(RcsContract.Notification.CONTENT_URI,
                        rowID);
                need_notify = true;
                break;
            case URI_MOMENT:
                rowID = db.insert("moment", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.Moment.CONTENT_URI,
                        rowID);
                break;
            case URI_MESSAGE_CONTACT:
                rowID = db.insert("message_contact", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.MessageContact.CONTENT_URI,
                        rowID);
                break;
            case URI_ZIXUN:
                rowID = db.insert("zixun", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.ZiXun.CONTENT_URI,
                        rowID);
                break;
            case URI_SEARCH_HISTORY:
                rowID = db.insert("search_history", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.SearchHistory.CONTENT_URI,
                        rowID);
                break;
            case URI_MAIL_ACCOUNT:
                rowID = db.insert("mail_account", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.MailAccount.CONTENT_URI,
                        rowID);
                break;
            case URI_MAIL_ATTACH:
                rowID = db.insert("mail_attach", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.MailAttach.CONTENT_URI,
                        rowID);
                break;
            case URI_MAIL_CONTACT:
                rowID = db.insert("mail_contact", null, values);
                newuri = ContentUris.withAppendedId(RcsContract.MailContact.CONTENT_URI,
                        rowID);
                break;
            default:
                throw new IllegalArgumentException("Insert unknown uri: " + uri);
        }
        // Message and notification inserts reach this block; the conversation URI is included
        // because the message trigger rewrites the conversation row.
        if (need_notify){
            sContext.getContentResolver().notifyChange(
                    RcsContract.Conversation.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(
                    RcsContract.Message.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(
                    RcsContract.Notification.CONTENT_URI, null);

        }
        return newuri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        RcsDbHelper helper = getmDbHelper();
        if (helper == null)
            return 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        int num = 0;

        // Filled only by the item branches; the collection branches ignore it.
        StringBuilder whereClause = new StringBuilder();
        boolean need_notify = false;
        switch (sUriMatcher.match(uri)) {
            case URI_RECIPIENT:
                num = db.delete("recipient", selection,
                        selectionArgs);
                break;

            case URI_RECIPIENT_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    // Wrapping the caller's selection in parentheses keeps an OR inside it under
                    // the id filter: "recipient/3" with selection "a=1 OR b=2" becomes "_id=3 AND
                    // (a=1 OR b=2)", and selectionArgs still bind to the ? marks of the selection.
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("recipient", whereClause.toString(), selectionArgs);
                break;
            case URI_CONVERSATION:
                // Deleting conversations fires delete_messages_after_delete_conversation, which
                // removes their messages, and that in turn fires sms_words_delete for the matching
                // search rows.
                num = db.delete("conversation", selection,
                        selectionArgs);
                need_notify = true;
                break;

            case URI_CONVERSATION_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("conversation", whereClause.toString(), selectionArgs);
                need_notify = true;
                break;

            case URI_MESSAGE:
                // Message deletes fire sms_words_delete, so matching words rows go in the same
                // statement; no trigger on message delete recomputes the conversation counts.
                num = db
                        .delete("message", selection, selectionArgs);
                need_notify = true;
                break;

            case URI_MESSAGE_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("message", whereClause.toString(), selectionArgs);
                need_notify = true;
                break;

            case URI_GROUP:
                num = db.delete("groups", selection,
                        selectionArgs);
                break;

            case URI_GROUP_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("groups", whereClause.toString(), selectionArgs);
                break;

            case URI_PMESSAGE:
                // Fires delete_media_after_delete_pmessage, which removes mediaarticle and
                // mediabasic rows with the same _msg_uuid.
                db.delete("pmessage", selection,
                        selectionArgs);
                break;
            case URI_MEDIAARTICLE:
                num = db.delete("mediaarticle", selection,
                        selectionArgs);
                break;
            case URI_MEDIABASIC:
                num = db.delete("mediabasic", selection,
                        selectionArgs);
                break;
            case URI_PCONVERSATION:
                // Fires delete_pmessages_after_delete_pconversation, removing pmessage rows with
                // the same _pa_uuid and, through their trigger, their media rows.
                db.delete("pconversation", selection,
                        selectionArgs);
                break;
            case URI_PCONTACT:
                // Fires delete_pmessages_after_delete_pcontact, which removes pconversation, pmenu
                // and approvalconversation rows sharing the _pa_uuid; those deletes cascade
                // further through their own triggers.
                num = db.delete("pcontact", selection,
                        selectionArgs);
                break;
            case URI_PMENU:
                // Fires delete_psubmenulist_after_delete_pmenu, removing submenu rows whose
                // _menu_id equals a deleted _id.
                num = db.delete("pmenu", selection,
                        selectionArgs);
                break;
            case URI_PMENU_LIST:
                num = db.delete("psubmenulist", selection,
                        selectionArgs);
                break;
            case URI_CONTACT_LOCAL_LOOKUP:
                num = db.delete("local_lookup", selection, selectionArgs);
                break;
            case URI_CONTACT_LOOKUP:
                num = db.delete("lookup", selection, selectionArgs);
                break;
            case URI_CONTACT:
                num = db.delete("contact", selection, selectionArgs);
                break;
            case URI_CONTACT_COLLECT:
                num = db.delete("contact_collect", selection, selectionArgs);
                break;
            case URI_CONTACT_SETTING:
                num = db.delete("setting", selection, selectionArgs);
                break;
            case URI_CONTACT_ORGANIZATION:
                num = db.delete("organiztions", selection, selectionArgs);
                break;
            case URI_CALL:
                db.delete("call", selection,
                        selectionArgs);
                break;
            case URI_MAIL:
                db.delete("mail", selection,
                        selectionArgs);
                break;
            // reminder
            case URI_REMINDER:
                num = db.delete("reminder", selection,
                        selectionArgs);
                break;
            case URI_CONTACT_VISIBILITY:
                num = db.delete("visibility", selection,
                        selectionArgs);
                break;
            // approval
            case URI_APPROVALMESSAGE:
                db.delete("approvalmessage", selection,
                        selectionArgs);
                break;
            case URI_APPROVALCONVERSATION:
                // Fires delete_approvalmessage_after_delete_approvalconversation for approval
                // messages with the same _pa_uuid.
                db.delete(" approvalconversation", selection,
                        selectionArgs);
                break;
            case URI_TASKPUSHMESSAGE:
                db.delete("taskpushmessage", selection,
                        selectionArgs);
                // Task observers are notified because taskpushmessage rows feed
                // task._unread_count, although no trigger recounts on delete.
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKPUSHMESSAGE_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("taskpushmessage", whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASK:
                db.delete("task", selection,
                        selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASK_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("task", whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKMESSAGE:
                db.delete("taskmessage", selection,
                        selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKMESSAGE_ITEM:
                //将删除的筛选条件__id添加到sql语句
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                //此处的selection是一些筛选条件
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.delete("taskmessage", whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_NOTIFICATION:
                db.delete("notification", selection,
                        selectionArgs);
                need_notify = true;
                break;
            case URI_MOMENT:
                db.delete("moment", selection,
                        selectionArgs);
                break;
            case URI_MESSAGE_CONTACT:
                num = db.delete("message_contact", selection,
                        selectionArgs);
                break;
            case URI_ZIXUN:
                db.delete("zixun", selection,
                        selectionArgs);
                break;
            case URI_SEARCH_HISTORY:
                db.delete("search_history", selection,
                        selectionArgs);
                break;
            case URI_MAIL_ACCOUNT:
                db.delete("mail_account", selection,
                        selectionArgs);
                break;
            case URI_MAIL_ATTACH:
                db.delete("mail_attach", selection,
                        selectionArgs);
                break;
            case URI_MAIL_CONTACT:
                db.delete("mail_contact", selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Delete unknown uri: " + uri);
        }
        // Only conversation, message and notification deletes set need_notify, so only they reach
        // these three notifications.
        if (need_notify) {
            sContext.getContentResolver().notifyChange(
                    RcsContract.Conversation.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(
                    RcsContract.Message.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(
                    RcsContract.Notification.CONTENT_URI, null);

        }
        return num;
    }

    /**
     * Updates the rows for the URI, with item URIs adding the id filter as delete does. There are
     * no branches for mediaarticle, mediabasic, the two views or the search URIs, so those throw.
     * Conversation, message and notification updates end in the throttled conversation notice
     * below.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        RcsDbHelper helper = getmDbHelper();
        if (helper == null)
            return 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        int num = 0;

        StringBuilder whereClause = new StringBuilder();
        boolean needNotifyChange = false;
        switch (sUriMatcher.match(uri)) {
            case URI_RECIPIENT:
                num = db.update("recipient", values,
                        selection, selectionArgs);
                break;

            case URI_RECIPIENT_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.update("recipient", values, whereClause.toString(), selectionArgs);
                break;
            case URI_CONVERSATION:
                num = db.update("conversation", values,
                        selection, selectionArgs);
                needNotifyChange = true;
                break;

            case URI_CONVERSATION_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                // Setting _unread_count here can fire
                // update_message_after_update_conversation_unread_zero, so an update to 0 also
                // rewrites that conversation's message rows.
                num = db.update("conversation", values, whereClause.toString(), selectionArgs);
                needNotifyChange = true;
                break;

            case URI_MESSAGE:
                // Changing _status or _message_logo fires triggers that copy the value of the
                // conversation's latest message by _time into its conversation row.
                num = db.update("message", values,
                        selection, selectionArgs);
                // Message observers are told directly, without the one-second limit that applies
                // to the conversation notice.
                sContext.getContentResolver().notifyChange(RcsContract.Message.CONTENT_URI, null);
                needNotifyChange = true;
                break;

            case URI_MESSAGE_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.update("message", values, whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Message.CONTENT_URI, null);
                needNotifyChange = true;
                break;

            case URI_GROUP:
                num = db.update("groups", values,
                        selection, selectionArgs);
                break;

            case URI_GROUP_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.update("groups", values, whereClause.toString(), selectionArgs);
                break;
            case URI_PMESSAGE:
                db.update("pmessage", values,
                        selection, selectionArgs);
                break;
            case URI_PCONVERSATION:
                db.update("pconversation", values,
                        selection, selectionArgs);
                break;
            case URI_PCONTACT:
                db.update("pcontact", values,
                        selection, selectionArgs);
                break;
            case URI_PMENU:
                db.update("pmenu", values,
                        selection, selectionArgs);
                break;
            case URI_PMENU_LIST:
                db.update("psubmenulist", values,
                        selection, selectionArgs);
                break;
            case URI_CONTACT_LOCAL_LOOKUP:
                num = db.update("local_lookup", values, selection, selectionArgs);
                break;
            case URI_CONTACT_LOOKUP:
                num = db.update("lookup", values, selection, selectionArgs);
                break;
            case URI_CONTACT:
                num = db.update("contact", values, selection, selectionArgs);
                break;
            case URI_CONTACT_COLLECT:
                num = db.update("contact_collect", values, selection, selectionArgs);
                break;
            case URI_CONTACT_SETTING:
                num = db.update("setting", values, selection, selectionArgs);
                break;
            case URI_CONTACT_ORGANIZATION:
                num = db.update("organiztions", values, selection, selectionArgs);
                break;
            case URI_CALL:
                db.update("call", values, selection,
                        selectionArgs);
                break;
            case URI_MAIL:
                db.update("mail", values, selection,
                        selectionArgs);
                break;
            // reminder
            case URI_REMINDER:
                db.update("reminder", values, selection,
                        selectionArgs);
                break;
            case URI_CONTACT_VISIBILITY:
                num = db.update("visibility", values, selection,
                        selectionArgs);
                break;
            // aproval
            case URI_APPROVALMESSAGE:
                db.update("approvalmessage", values, selection,
                        selectionArgs);
                break;
            case URI_APPROVALCONVERSATION:
                db.update(" approvalconversation", values, selection,
                        selectionArgs);
                break;
            // mail
            case URI_MAIL_ACCOUNT:
                db.update("mail_account", values, selection,
                        selectionArgs);
                break;
            case URI_MAIL_ATTACH:
                db.update("mail_attach", values, selection,
                        selectionArgs);
                break;
            case URI_MAIL_CONTACT:
                db.update("mail_contact", values, selection,
                        selectionArgs);
                break;
            case URI_TASKPUSHMESSAGE:
                db.update("taskpushmessage", values,
                         selection, selectionArgs);
                // Changing _read on taskpushmessage rows fires the trigger that recounts
                // task._unread_count, hence the Task notification.
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKPUSHMESSAGE_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.update("taskpushmessage", values, whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASK:
                db.update("task", values,
                        selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASK_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.update("task", values, whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKMESSAGE:
                db.update("taskmessage", values,
                        selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_TASKMESSAGE_ITEM:
                whereClause.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (").append(selection).append(")");
                }
                num = db.update("taskmessage", values, whereClause.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            case URI_NOTIFICATION:
                // Notification updates also set needNotifyChange, so they pass through the
                // throttled conversation notice as well.
                num = db.update("notification", values,
                        selection, selectionArgs);
                needNotifyChange = true;
                break;
            case URI_MOMENT:
                num = db.update("moment", values,
                        selection, selectionArgs);
                break;
            case URI_MESSAGE_CONTACT:
                num = db.update("message_contact", values,
                        selection, selectionArgs);
                break;
            case URI_ZIXUN:
                num = db.update("zixun", values,
                        selection, selectionArgs);
                break;
            case URI_SEARCH_HISTORY:
                num = db.update("search_history", values,
                        selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Update unknown uri: " + uri);
        }

        if (needNotifyChange) {
            // conversation notifications are throttled to at most one per second
            long cur_time = System.currentTimeMillis();
            // preUpdateTime belongs to this instance and starts at 0, so the first update
            // notifies; after a notice at 10000 ms, an update at 10400 is skipped (400 ≤ 1000) and
            // one at 11200 fires. A skipped change is not notified later, and abs() also lets a
            // clock moved back by over a second through.
            if (Math.abs(cur_time - preUpdateTime) > 1000) {
                preUpdateTime = cur_time;
                sContext.getContentResolver().notifyChange(
                        RcsContract.Conversation.CONTENT_URI, null);
            }
            // The Notification URI is told on every update that sets needNotifyChange, with no
            // time limit.
            sContext.getContentResolver().notifyChange(
                    RcsContract.Notification.CONTENT_URI, null);
        }

        return num;
    }

    /**
     * Rebuilds the words index from scratch: every message row, whatever its content type, gets a
     * words row with the same id, source_id and table_to_use 1, holding _content as stored rather
     * than the spaced form that insert writes.
     */
    private static void populateWordsTable(SQLiteDatabase db) {

        // Clearing first means an exception during the loop leaves the index partly rebuilt unless
        // the caller wraps this in a transaction.
        db.delete("words", null, null);

        Cursor msg_cursor = null;
        try {
            msg_cursor = db.query("message",
                    new String[] {
                            "_id", "_content"
                    }, null, null, null, null, null);
            if (null == msg_cursor) {
                return;
            }
            // Positions the cursor before the first row so the loop's first moveToNext reads row
            // 0.
            msg_cursor.moveToPosition(-1);
            ContentValues v = new ContentValues();

            while (msg_cursor.moveToNext()) {
                // The one ContentValues is reused, so clear() keeps nothing from the previous row.
                v.clear();
                long id = msg_cursor.getLong(0);
                String text = msg_cursor.getString(1);
                v.put("_id", id);
                v.put("index_text", text);
                v.put("source_id", id);
                v.put("table_to_use", 1);
                db.insert("words",
                        "index_text", v);

            }
        } finally {
            if (null != msg_cursor) {
                msg_cursor.close();
            }
        }
    }

    private String insertSegmentation(String sourText, String segmentation) {
        if (!TextUtils.isEmpty(sourText)) {
            StringBuilder text = new StringBuilder();
            int length = sourText.length();
            if (length == 1) {
                return sourText;
            }
            text.append(sourText.charAt(0));
            for (int i = 1; i < length; i++) {
                String word = "" + sourText.charAt(i);
                // Each char is tested alone, so half of a surrogate pair never matches and
                // characters outside the basic plane are treated as non-ideographs.
                boolean isChinese = word
                        .matches("[\u4e00-\u9fa5]");
                if (isChinese) {
                    text.append(segmentation);
                    text.append(word);
                } else {
                    // A non-ideograph gets a separator only when it follows an ideograph, which
                    // closes the preceding single-character token.
                    String lastWord = "" + sourText.charAt(i - 1);
                    boolean isLastChinese = lastWord
                            .matches("[\u4e00-\u9fa5]");
                    if (isLastChinese) {
                        text.append(segmentation);
                    }
                    text.append(word);
                }
            }
            logger.d("before:[" + sourText + "]");
            sourText = text.toString();
            logger.d("after:[" + sourText + "]");

        }
        return sourText;
    }

    /**
     * Set by setupUser and cleared by close, alongside mDbHelper.
     */
    private static String sCurrentUserName = null;
    /**
     * Set by the provider's onCreate; while it is null setupUser creates no helper, so static
     * callers that run before the provider exists get no database.
     */
    private static Context sContext = null;

    /**
     * Opens one per-user database file: onCreate builds the full current schema, and onUpgrade
     * steps versions 8 to 13 forward or rebuilds anything older.
     */
    public static class RcsDbHelper extends SQLiteOpenHelper {

        public RcsDbHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MyLogger.getLogger(RcsProvider.class.getName()).i("====SQLiteDatabase onCreate====");
            db.execSQL("CREATE TABLE IF NOT EXISTS recipient(_id INTEGER PRIMARY KEY, _address TEXT, _address_type INTEGER DEFAULT 0, _address_extra TEXT ,_notify INTEGER1);");

            // The summary columns _date, _msg_content, _msg_status, _msg_logo and the two counts
            // are maintained by the message triggers below rather than by callers.
            db.execSQL("CREATE TABLE IF NOT EXISTS conversation(_id INTEGER PRIMARY KEY, _recipient_id TEXT NOT NULL, _type INTEGER, _top INTEGER DEFAULT 0, _hide INTEGER DEFAULT 0, _msg_content_type INTEGER, _msg_content TEXT, _msg_status INTEGER, _msg_send_recv INTEGER, _total_count INTEGER DEFAULT 0, _remind INTEGER DEFAULT 0, _unread_count INTEGER DEFAULT 0, _date INTEGER DEFAULT 0, _name TEXT, _url TEXT, _msg_logo TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY, _conversation_id INTEGER NOT NULL, _packet_id TEXT, _content_type INTEGER NOT NULL, _content TEXT, _status INTEGER NOT NULL, _read INTEGER NOT NULL, _hide INTEGER DEFAULT 0, _send_recv INTEGER NOT NULL, _address TEXT, _time INTEGER DEFAULT 0, _sync INTEGER DEFAULT 0, _scale TEXT, _thumb_url TEXT, _emotion BLOB,_trsfId TEXT, _backup1 TEXT, _backup2 TEXT, _backup3 TEXT, _backup4 TEXT, _backup5 TEXT, _message_from_name TEXT, _message_from_url TEXT, _guid TEXT, _message_logo TEXT);");

            db.execSQL("CREATE TABLE IF NOT EXISTS groups(_id INTEGER PRIMARY KEY, _contribution_id TEXT NOT NULL, _uri TEXT NOT NULL, _subject TEXT NOT NULL, _members TEXT NOT NULL, _chairman TEXT, _quit INTEGER DEFAULT 0, _portrait BLOB, _silent INTEGER DEFAULT 0, _type INTEGER DEFAULT 0, _description TEXT, _label TEXT, _img TEXT,  UNIQUE ( _contribution_id ) );");
            db.execSQL("CREATE TABLE IF NOT EXISTS message_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,message_address TEXT,message_name TEXT,message_img TEXT);");

            // The FTS3 words table is created only when absent because CREATE VIRTUAL TABLE here
            // has no IF NOT EXISTS, and a repeated onCreate would otherwise fail on it.
            if (!RcsProvider.tabIsExist(db, "words")) {
                db.execSQL("CREATE VIRTUAL TABLE words USING FTS3 (_id INTEGER PRIMARY KEY, index_text TEXT, source_id INTEGER, table_to_use INTEGER);");
            }

            // 删除单条消息时触发删除words表中该数据行
            db.execSQL("CREATE TRIGGER IF NOT EXISTS sms_words_delete AFTER DELETE ON message BEGIN DELETE FROM words WHERE source_id = OLD._id AND table_to_use = 1; END;");

            db.execSQL("CREATE TABLE IF NOT EXISTS lookup (_id INTEGER PRIMARY KEY,name TEXT,telephonenum TEXT,imacct TEXT,position TEXT,uid TEXT,organization TEXT,imag_path TEXT,pinyin_name_key TEXT,pinyin_t9_key TEXT,str_index INTEGER NOT NULL DEFAULT -1 ,str_size INTEGER NOT NULL DEFAULT -1 ,weight INTEGER NOT NULL DEFAULT 0 ,key TEXT,name_key TEXT,index_type INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS local_lookup (_id INTEGER PRIMARY KEY,name TEXT,telephonenum TEXT,imacct TEXT,local_contact_id INTEGER,local_contact_version INTEGER,str_index INTEGER NOT NULL DEFAULT -1 ,str_size INTEGER NOT NULL DEFAULT -1 ,pinyin_name_key TEXT,pinyin_t9_key TEXT,key TEXT,name_key TEXT,index_type INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS contact (_id INTEGER PRIMARY KEY,name TEXT,emailaddress TEXT,telephonenum TEXT,imacct TEXT,fixedtelephone TEXT,position_name TEXT,short_num TEXT,uid TEXT,sort_key TEXT,position TEXT,imag_path TEXT,weight INTEGER NOT NULL DEFAULT 0 ,organization TEXT,organiztion_name TEXT,pinyin TEXT,pinyin_head TEXT,visibility INTEGER DEFAULT 1 ,sort_num INTEGER NOT NULL DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS contact_collect (_id INTEGER PRIMARY KEY,name TEXT,emailaddress TEXT,telephonenum TEXT,imacct TEXT,fixedtelephone TEXT,position_name TEXT,short_num TEXT,uid TEXT,sort_key TEXT,position TEXT,imag_path TEXT,weight INTEGER NOT NULL DEFAULT 0 ,organization TEXT,visibility INTEGER DEFAULT 1 ,organiztion_name TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS setting (_id INTEGER PRIMARY KEY,param_key  TEXT,param_value TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS organiztions (_id INTEGER PRIMARY KEY,organiztion_tag TEXT,organiztion_name TEXT,organiztion_parent_tag TEXT,weight INTEGER NOT NULL DEFAULT 0 ,organiztion_have_child INTEGER,sort_num INTEGER NOT NULL DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS visibility (organization_id INTEGER PRIMARY KEY,leader_visibility INTEGER NOT NULL DEFAULT 0,staff_visibility INTEGER NOT NULL DEFAULT 0 );");
            // Five setting keys are seeded with "0"; isNeedUpdateContactTable later resets
            // updatetime by matching param_key through the provider.
            db.execSQL("INSERT INTO setting (param_key, param_value) VALUES(\"version\", \"0\");");
            db.execSQL("INSERT INTO setting (param_key, param_value) VALUES(\"updatetime\", \"0\");");
            db.execSQL("INSERT INTO setting (param_key, param_value) VALUES(\"local_lookup_updatetime\", \"0\");");
            db.execSQL("INSERT INTO setting (param_key, param_value) VALUES(\"all_leader_visibility\", \"0\");");
            db.execSQL("INSERT INTO setting (param_key, param_value) VALUES(\"all_leader_phone_visibility\", \"0\");");

            // These CREATE INDEX statements have no IF NOT EXISTS, so they succeed only because
            // the lookup tables are new here or were dropped by onUpgrade just before, which
            // removes their indexes.
            db.execSQL("CREATE INDEX lookup_index_name_key on lookup (name_key , index_type )");
            db.execSQL("CREATE INDEX local_lookup_index_id_key on local_lookup (name_key , index_type )");

            // On each message insert it copies the new row into the conversation summary, takes
            // _name and _url from it only when _send_recv is 1, and recomputes _total_count and
            // _unread_count, counting rows with _read = 1 and _hide = 0. A conversation with 4
            // messages, 2 counted, that receives a counted fifth gets 5 and 3.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_conversation_after_insert_message AFTER INSERT ON message BEGIN    UPDATE conversation SET _date = new._time, _msg_content = new._content, _msg_logo = new._message_logo, _msg_content_type = new._content_type, _msg_status = new._status, _msg_send_recv = new._send_recv   WHERE _id = new._conversation_id ;    UPDATE conversation SET _name = new._message_from_name, _url = new._message_from_url   WHERE _id = new._conversation_id AND new._send_recv = 1 ;    UPDATE conversation SET _total_count = (SELECT COUNT(message._id) FROM message WHERE message._conversation_id = new._conversation_id), _unread_count = (SELECT COUNT(message._id) FROM message WHERE message._conversation_id = new._conversation_id AND message._read = 1 AND message._hide = 0)   WHERE _id = new._conversation_id ;  END;");

            // 更新 conversation 消息  当message表的status更新时
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_conversation_after_update_message_status AFTER UPDATE OF _status ON message BEGIN    UPDATE conversation SET _msg_status = (SELECT _status FROM message WHERE _conversation_id = new._conversation_id ORDER BY _time DESC LIMIT 1 )   WHERE conversation._id = new._conversation_id;  END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_conversation_after_update_message_logo AFTER UPDATE OF _message_logo ON message BEGIN    UPDATE conversation SET _msg_logo = (SELECT _message_logo FROM message WHERE _conversation_id = new._conversation_id ORDER BY _time DESC LIMIT 1 )   WHERE conversation._id = new._conversation_id;  END;");
            // 删除session时删除该session下信息
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_messages_after_delete_conversation AFTER DELETE ON conversation BEGIN    DELETE FROM message WHERE message._conversation_id = old._id;  END;");
            // Resetting a conversation's _unread_count to 0 sets _read = 0 on all its messages;
            // any other new value leaves messages untouched.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_message_after_update_conversation_unread_zero AFTER UPDATE OF _unread_count ON conversation BEGIN    UPDATE message SET _read = 0 WHERE new._unread_count = 0 AND message._conversation_id = new._id;  END;");
            // call has no primary key column, which is why call/# shares the collection code and
            // no id filter is applied.
            db.execSQL("CREATE TABLE IF NOT EXISTS call (contactID INTEGER,number TEXT,type INTEGER,state INTEGER,mediaType INTEGER,beginTime INTEGER,endTime INTEGER,duration INTEGER);");

            db.execSQL("CREATE TABLE IF NOT EXISTS mail (mailLocalId INTEGER PRIMARY KEY AUTOINCREMENT,mailRemoteId TEXT,mailUid TEXT,mailMessageID TEXT,mailType INTEGER,isRead INTEGER,isStar INTEGER,isReplied INTEGER,isForwarded INTEGER,isDelete INTEGER,isLocal INTEGER,isReceived INTEGER,mailFrom TEXT,mailTo TEXT,cc TEXT,subject TEXT,textbody TEXT,htmlbody TEXT,attachPath TEXT,attachSize TEXT,attachflag INTEGER,time TEXT, bodySummary TEXT, mailState INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS mail_account (uuid TEXT PRIMARY KEY,user TEXT,back_up TEXT,by_name TEXT,receive_and_delete INTEGER,syn_delete INTEGER,signature TEXT,mail_name TEXT,mail_address TEXT,receive_host TEXT,receive_port INTEGER,receive_use_ssl INTEGER,receive_type TEXT,smtp_host TEXT,smtp_port INTEGER,smtp_use_ssl INTEGER,smtp_use_starttls INTEGER,socket_factory_port INTEGER, folder_name TEXT, folder_index TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS mail_attach (id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,mail_id TEXT,name TEXT,path TEXT,size INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS mail_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,mail_name TEXT,mail_time INTEGER,mail_pinyin TEXT,mail_address TEXT);");

            //PAdb
            db.execSQL("CREATE TABLE IF NOT EXISTS pmessage(_id INTEGER PRIMARY KEY, _conversation_id INTEGER NOT NULL, _create_time TEXT, _media_type TEXT, _msg_uuid TEXT, _pa_uuid TEXT, _read INTEGER NOT NULL, _send_recv INTEGER NOT NULL, _sms_digest TEXT, _status INTEGER NOT NULL, _text TEXT, _audio_path TEXT, _pic_uri TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS mediaarticle(_id INTEGER PRIMARY KEY, _author TEXT, _main_text TEXT, _media_uuid TEXT, _msg_uuid TEXT, _original_link TEXT, _source_link TEXT, _thumb_link TEXT, _title TEXT, _digest TEXT, _article_source_link TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS mediabasic(_id INTEGER PRIMARY KEY, _duration TEXT, _file_size TEXT, _file_type TEXT, _media_uuid TEXT, _msg_uuid TEXT, _original_link TEXT, _thumb_link TEXT, _title TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS pconversation(_id INTEGER PRIMARY KEY, _date TEXT, _hide INTEGER NOT NULL, _msg_content TEXT, _pa_uuid TEXT, _unread_count INTEGER NOT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS pcontact(_id INTEGER PRIMARY KEY, _company TEXT, _intro TEXT, _logo TEXT, _menu_timestamp TEXT, _menu_type TEXT, _name TEXT, _pa_uuid TEXT, _qrcode TEXT, _recommend_level TEXT, _sip_uri TEXT, _subscribe_status TEXT, _notify TEXT, _type TEXT, _update_time TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS pmenu(_id INTEGER PRIMARY KEY, _command_id TEXT, _pa_uuid TEXT, _order TEXT, _time_stamp TEXT, _title TEXT, _type TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS psubmenulist(_id INTEGER PRIMARY KEY, _command_id TEXT, _menu_id TEXT, _order TEXT, _title TEXT, _type TEXT);");

            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_pmessages_after_delete_pconversation AFTER DELETE ON pconversation BEGIN    DELETE FROM pmessage WHERE pmessage._pa_uuid = old._pa_uuid;  END;");

            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_psubmenulist_after_delete_pmenu AFTER DELETE ON pmenu BEGIN    DELETE FROM psubmenulist WHERE psubmenulist._menu_id = old._id;  END;");

            // The body names approvalconversation, which is created later in onCreate; SQLite
            // resolves the tables in a trigger body only when the trigger fires.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_pmessages_after_delete_pcontact AFTER DELETE ON pcontact BEGIN    DELETE FROM pconversation WHERE pconversation._pa_uuid = old._pa_uuid;    DELETE FROM pmenu WHERE pmenu._pa_uuid = old._pa_uuid;    DELETE FROM  approvalconversation WHERE  approvalconversation._pa_uuid = old._pa_uuid;  END;");

            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_media_after_delete_pmessage AFTER DELETE ON pmessage BEGIN  DELETE FROM mediaarticle WHERE mediaarticle._msg_uuid = old._msg_uuid;  DELETE FROM mediabasic WHERE mediabasic._msg_uuid =old._msg_uuid;  END;");

            // Adds each public contact's _logo and _name to its conversations; LEFT OUTER JOIN
            // keeps conversations without a matching pcontact, with those two columns null. Views
            // are read-only, and the provider only queries it.
            db.execSQL("CREATE VIEW IF NOT EXISTS pconversationpcontact AS SELECT pconversation.*, pcontact._logo,pcontact._name FROM pconversation LEFT OUTER JOIN pcontact ON pconversation._pa_uuid=pcontact._pa_uuid");

            //日程提醒
            db.execSQL("CREATE TABLE IF NOT EXISTS reminder(_id INTEGER PRIMARY KEY, _pa_uuid TEXT, _text TEXT, _type TEXT, alarm_uuid TEXT, _alarm_date TEXT, _alarm_time TEXT, _ahead_time INTEGER, _read INTEGER, _hasnotice INTEGER NOT NULL );");

            //APPROVALdb
            db.execSQL("CREATE TABLE IF NOT EXISTS  approvalconversation(_id INTEGER PRIMARY KEY, _date TEXT, _hide INTEGER NOT NULL, _msg_content TEXT, _pa_uuid TEXT, _unread_count INTEGER NOT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS approvalmessage(_id INTEGER PRIMARY KEY, _conversation_id INTEGER NOT NULL, _create_time TEXT, _media_type TEXT, _msg_uuid TEXT, _pa_uuid TEXT, _read INTEGER NOT NULL, _send_recv INTEGER NOT NULL, _sms_digest TEXT, _status INTEGER NOT NULL, _text TEXT, _audio_path TEXT, _pic_uri TEXT);");
            db.execSQL("CREATE VIEW IF NOT EXISTS approvalconversationpcontact AS SELECT  approvalconversation.*, pcontact._logo,pcontact._name FROM  approvalconversation LEFT OUTER JOIN pcontact ON  approvalconversation._pa_uuid=pcontact._pa_uuid");

            //删除审批消息
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_approvalmessage_after_delete_approvalconversation AFTER DELETE ON  approvalconversation BEGIN    DELETE FROM approvalmessage WHERE approvalmessage._pa_uuid = old._pa_uuid;  END;");


            // taskpushmessage
            db.execSQL("CREATE TABLE IF NOT EXISTS taskpushmessage(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _author TEXT, _conversation_id INTEGER, _packet_id TEXT, _message_id LONG, _read INTEGER DEFAULT 0, _status INTEGER, _hide INTEGER, _time LONG DEFAULT 0, _sync INTEGER DEFAULT 0, _content TEXT, _content_type INTEGER DEFAULT 0, _executor TEXT, _emotion BLOB);");
            // task
            db.execSQL("CREATE TABLE IF NOT EXISTS task(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _name TEXT, _members TEXT, _chairman TEXT NOT NULL, _news_content TEXT, _news_type INTEGER, _latest_news_author TEXT, _deadline LONG, _complete_time LONG DEFAULT 0, _complete INTEGER DEFAULT 0, _total_count INTEGER DEFAULT 0, _unread_count INTEGER DEFAULT 0, _create_time LONG DEFAULT 0, _modify_time LONG DEFAULT 0, _description TEXT, _type INTEGER DEFAULT 0, _top INTEGER DEFAULT 0, _hide INTEGER DEFAULT 0, _news_status INTEGER, _extra TEXT, _extra1 TEXT, _extra2 TEXT, _extra3 TEXT, _extra4 TEXT, _extra5 TEXT, _portrait BLOB,  UNIQUE ( _task_id ) );");
            // task message
            db.execSQL("CREATE TABLE IF NOT EXISTS taskmessage(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _message_id LONG DEFAULT 0, _author TEXT, _author_name TEXT, _author_logo TEXT, _packet_id TEXT, _content_type INTEGER NOT NULL, _content TEXT, _read INTEGER NOT NULL, _status INTEGER NOT NULL, _hide INTEGER DEFAULT 0, _send_recv INTEGER, _address TEXT, _time LONG NOT NULL, _sync INTEGER DEFAULT 0, _emotion BLOB,_original_pic TEXT, _thumbnail_pic TEXT, _audio_url TEXT, _audio_duration INTEGER, _pic_width INTEGER, _pic_height INTEGER, _extra TEXT, _extra1 TEXT, _extra2 TEXT, _extra3 TEXT, _extra4 TEXT, _extra5 TEXT, _trsfid TEXT);");
            // UNIQUE(_task_id) on task means each run of these triggers updates at most one task
            // row.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_task_unreadcount_after_update_taskpushmessage_read AFTER UPDATE OF _read ON taskpushmessage BEGIN    UPDATE task SET _unread_count = (SELECT COUNT(taskpushmessage._id) FROM taskpushmessage WHERE taskpushmessage._task_id = new._task_id AND taskpushmessage._read = 1)  WHERE _task_id = new._task_id ;  END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_task_unreadcount_after_insert_taskpushmessage AFTER INSERT ON taskpushmessage BEGIN  UPDATE task SET _unread_count = (SELECT COUNT(taskpushmessage._id) FROM taskpushmessage WHERE taskpushmessage._task_id = new._task_id AND taskpushmessage._read = 1)  WHERE _task_id = new._task_id ;  END;");
            // notification
            db.execSQL("CREATE TABLE IF NOT EXISTS notification(_id INTEGER PRIMARY KEY, _creat_time TEXT, _title TEXT, _pic_url TEXT, _msg_id TEXT, _read INTEGER DEFAULT 0, _receive INTEGER DEFAULT 0, _is_url INTEGER DEFAULT 0, _type INTEGER DEFAULT 0, _time_millisecond TEXT DEFAULT 0, _content TEXT);");

            // moment
            db.execSQL("CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY AUTOINCREMENT, _org_id TEXT, _uid TEXT, _content TEXT, _IMG TEXT, _father_id TEXT, _moment_id TEXT, _avatar TEXT, _name TEXT, _group_name TEXT, _owner_id TEXT, _COMMENT_NUM INTEGER, _like_num INTEGER, _rp_amount INTEGER DEFAULT 0, _rp_status INTEGER DEFAULT 0, time LONG DEFAULT 0, _liked TEXT, _rp_id TEXT DEFAULT 0, _video_info TEXT, _share_title TEXT, _share_url TEXT, _share_img TEXT, _phone TEXT, _email TEXT, _shortnum TEXT, _sm TEXT, _leaderphonevisivility INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS zixun(_id INTEGER, _is_read INTEGER DEFAULT 0);");
            // Indexes _conversation_id, the column filtered by the per-conversation COUNT
            // subqueries in the message triggers.
            db.execSQL("CREATE INDEX message_index on message(_conversation_id);");
            // The unique index on _msg_id makes a second notification with the same _msg_id fail
            // to insert, which insert reports as a null URI.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS notification_index on notification(_msg_id);");
            db.execSQL("CREATE TABLE IF NOT EXISTS search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, _keywords TEXT, _search_times INTEGER, _record_time TEXT DEFAULT 0, _extra_text1 TEXT, _extra_text2 TEXT);");
        }

        /**
         * From version 10 the steps for 10, 11, 12 and 13 run and upgradeVersion ends at 14, equal
         * to the version setupUser passes, so rows are kept; from 5 no step matches, 5 differs
         * from 14, and every listed table is dropped and rebuilt by onCreate, losing its rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.e("how", "oldVersion:"+oldVersion+" newVersion:"+newVersion);
            // each step upgrades by one version; anything not reaching newVersion is rebuilt
            int upgradeVersion = oldVersion;
            if (8 == upgradeVersion)
            {
                // Version 8 gains the message and notification indexes that onCreate now creates
                // directly.
                String sql12 = "CREATE INDEX message_index on message(_conversation_id); ";
                db.execSQL(sql12);
                String sql13 = "CREATE UNIQUE INDEX IF NOT EXISTS notification_index on notification(_msg_id)";
                db.execSQL(sql13);
                upgradeVersion = 9;
            }
            if (9 == upgradeVersion)
            {
                //添加type列
                String sql = "ALTER TABLE notification ADD COLUMN _type INT DEFAULT 0;";
                db.execSQL(sql);
                upgradeVersion = 10;
            }
            if (10 == upgradeVersion) {
                Log.e("DTG", "DB Version   10");
                db.execSQL("ALTER TABLE moment ADD COLUMN _rp_id TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE moment ADD COLUMN _rp_amount INT DEFAULT 0");
                db.execSQL("ALTER TABLE moment ADD COLUMN _rp_status INT DEFAULT 0");
                upgradeVersion = 11;
            }
            if (11 == upgradeVersion)
            {
                Log.e("DTG", "DB Version   11");
                //增发资讯表
                String sql = "CREATE TABLE IF NOT EXISTS zixun(_id INTEGER, _is_read INTEGER DEFAULT 0);";
                db.execSQL(sql);
                upgradeVersion = 12;
            }
            if (12 == upgradeVersion)
            {
                Log.e("DTG", "DB Version   12");
                // Steps from here on probe before altering, so they tolerate a moment table
                // already created by updateWorkMomentDatebase, whose CREATE includes _video_info
                // and the share columns.
                if(!isExistField(db, "moment", "_video_info")){
                    db.execSQL("ALTER TABLE moment ADD _video_info TEXT");
                }
                upgradeVersion = 13;
            }
            if (13 == upgradeVersion)
            {
                Log.e("DTG", "DB Version   13");
                // The probe on _message_logo also gates the conversation column, the logo trigger
                // and the search_history table, so all four appear together.
                if(!isExistField(db, "message", "_message_logo"))
                {
                    db.execSQL("ALTER TABLE message ADD _message_logo TEXT");
                    db.execSQL("ALTER TABLE conversation ADD _msg_logo TEXT");

                    db.execSQL("CREATE TRIGGER IF NOT EXISTS update_conversation_after_update_message_logo AFTER UPDATE OF _message_logo ON message BEGIN    UPDATE conversation SET _msg_logo = (SELECT _message_logo FROM message WHERE _conversation_id = new._conversation_id ORDER BY _time DESC LIMIT 1 )   WHERE conversation._id = new._conversation_id;  END;");
                    db.execSQL("CREATE TABLE IF NOT EXISTS search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, _keywords TEXT, _search_times INTEGER, _record_time TEXT DEFAULT 0, _extra_text1 TEXT, _extra_text2 TEXT);");
                }
                // mail_contact表增加字段
                if(!isExistField(db, "mail_contact", "mail_time")){
                    db.execSQL("ALTER TABLE mail_contact ADD mail_time INTEGER");
                    db.execSQL("ALTER TABLE mail_contact ADD mail_pinyin TEXT");
                }

                if(!isExistField(db, "moment", "_share_title")){
                    Log.e("DTG", "DB Version   13  ALTER TABLE _SHARE_TITLE");
                    db.execSQL("ALTER TABLE moment ADD _share_title TEXT");
                    db.execSQL("ALTER TABLE moment ADD _share_url TEXT");
                    db.execSQL("ALTER TABLE moment ADD _share_img TEXT");
                }
                upgradeVersion = 14;
            }

            // With newVersion 14 this happens only when oldVersion is below 8, since every value
            // from 8 to 13 is stepped to 14.
            if(upgradeVersion!=newVersion){
                db.execSQL("DROP TABLE IF EXISTS recipient");
                db.execSQL("DROP TABLE IF EXISTS conversation");
                db.execSQL("DROP TABLE IF EXISTS message");
                db.execSQL("DROP TABLE IF EXISTS groups");
                db.execSQL("DROP TABLE IF EXISTS message_contact");
                db.execSQL("DROP TABLE IF EXISTS call");
                db.execSQL("DROP TABLE IF EXISTS mail");
                db.execSQL("DROP TABLE IF EXISTS mail_account");
                db.execSQL("DROP TABLE IF EXISTS mail_attach");
                db.execSQL("DROP TABLE IF EXISTS mail_contact");
                db.execSQL("DROP TABLE IF EXISTS words;");
                db.execSQL("DROP TABLE IF EXISTS lookup;");
                db.execSQL("DROP TABLE IF EXISTS local_lookup;");
                db.execSQL("DROP TABLE IF EXISTS setting;");
                db.execSQL("DROP TABLE IF EXISTS contact;");
                db.execSQL("DROP TABLE IF EXISTS contact_collect;");
                db.execSQL("DROP TABLE IF EXISTS organiztions;");
                db.execSQL("DROP TABLE IF EXISTS visibility;");
                db.execSQL("DROP TABLE IF EXISTS pmessage;");
                db.execSQL("DROP TABLE IF EXISTS mediaarticle;");
                db.execSQL("DROP TABLE IF EXISTS mediabasic;");
                db.execSQL("DROP TABLE IF EXISTS pconversation;");
                db.execSQL("DROP TABLE IF EXISTS pcontact;");
                db.execSQL("DROP TABLE IF EXISTS pmenu;");
                db.execSQL("DROP TABLE IF EXISTS psubmenulist;");
                db.execSQL("DROP TABLE IF EXISTS reminder;");

                // Dropping a table removes its own triggers; the public-account view and triggers
                // are dropped explicitly as well before onCreate recreates them.
                db.execSQL("DROP VIEW IF EXISTS pconversationpcontact;");
                db.execSQL("DROP TRIGGER IF EXISTS delete_pmessages_after_delete_pconversation");
                db.execSQL("DROP TRIGGER IF EXISTS delete_pmessages_after_delete_pcontact");
                db.execSQL("DROP TRIGGER IF EXISTS delete_media_after_delete_pmessage");
                db.execSQL("DROP TRIGGER IF EXISTS delete_psubmenulist_after_delete_pmenu");

                //APPROVALdb
                db.execSQL("DROP TABLE IF EXISTS  approvalconversation;");
                db.execSQL("DROP TABLE IF EXISTS approvalmessage;");
                db.execSQL("DROP TRIGGER IF EXISTS delete_approvalmessage_after_delete_approvalconversation");
                // delete taskpushmessage
                db.execSQL("DROP TABLE IF EXISTS taskpushmessage;");
                // delete task
                db.execSQL("DROP TABLE IF EXISTS task;");
                // delete taskmessage
                db.execSQL("DROP TABLE IF EXISTS taskmessage;");
                // delete notification
                db.execSQL("DROP TABLE IF EXISTS notification;");
                //删除moment
                db.execSQL("DROP TABLE IF EXISTS moment;");
                //删除资讯
                db.execSQL("DROP TABLE IF EXISTS zixun;");
                //删除查询历史
                db.execSQL("DROP TABLE IF EXISTS search_history;");
                // onCreate uses IF NOT EXISTS for its tables and views, so objects not in the drop
                // list above keep their rows.
                onCreate(db);
            }

        }
    }

    private long preTime = 0;
    /**
     * Last time in milliseconds that update notified Conversation.CONTENT_URI; kept per provider
     * instance and starting at 0.
     */
    private long preUpdateTime = 0;

    private static String databasePassword = "";

    /**
     * Doubles single quotes and prefixes "/" and the characters [ ] % & _ ( ) with "/", which
     * gives them literal meaning only in a LIKE that declares ESCAPE '/'. "/" is doubled first so
     * the slashes added later are not doubled again: "it's 50%_a" becomes "it''s 50/%/_a". Null
     * yields an empty string.
     */
    public static String escapeSqliteContent(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("/", "//")
                .replace("'", "''")
                .replace("[", "/[")
                .replace("]", "/]")
                .replace("%", "/%")
                .replace("&", "/&")
                .replace("_", "/_")
                .replace("(", "/(")
                .replace(")", "/)");
    }

    /**
     * Runs every operation inside one transaction on the shared database; super.applyBatch calls
     * this provider's insert, update and delete, which get the same SQLiteDatabase on the same
     * thread and so join it. If any operation throws, setTransactionSuccessful is skipped and
     * endTransaction rolls everything back. With no helper yet it returns null rather than opening
     * one.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        if (mDbHelper == null) {
            return null;
        } else {
            ContentProviderResult[] contentProviderResults = null;
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                contentProviderResults = super.applyBatch(operations);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return contentProviderResults;
        }
    }

    /**
     * Inserts each ContentValues through insert inside one transaction and returns values.length,
     * the number of values given; an insert that returns -1 does not stop the loop, while an
     * exception rolls back every row. Returns -1 when no helper exists yet, and insert's
     * notifications fire per row while the transaction is still open.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = -1;
        if (mDbHelper == null) {
            return count;
        } else {
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                count = values.length;
                for( int i=0; i<count; i++ )
                    insert(uri, values[i]);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return count;
    }
}
