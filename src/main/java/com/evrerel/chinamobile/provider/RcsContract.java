package com.evrerel.chinamobile.provider;

import android.net.Uri;

/**
 * Holds only static members. AUTHORITY_URI is built by a method call, so it is not a compile-time
 * constant. The first read of any nested CONTENT_URI therefore initializes this outer class first,
 * then the nested one.
 */
public class RcsContract {
	/**
	 * Compile-time constant, so it is copied into every class that uses it; changing it means
	 * rebuilding all users. It has to equal the authority the provider declares, or resolver calls
	 * find no provider.
	 */
	public static final String AUTHORITY = "com.evrerel.chinamobile.provider";

	/**
	 * Base of every table URI: each nested CONTENT_URI calls Uri.withAppendedPath on it with one
	 * segment. Recipient's URI is this base followed by /recipient, and Message's is the base
	 * followed by /message.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Reminder notice codes: 0 means a notice was given and 1 means not, the reverse of
	 * Recipient.NOTIFY (1) and NOT_NOTIFY (0). Reading these as booleans where 1 is true gives the
	 * wrong answer.
	 */
	public static final int REMINDER_HAS_NOTICE = 0;

	public static final int REMINDER_NOT_NOTICE = 1;

	/**
	 * Reminder read codes follow the same order: 0 read, 1 unread, matching Message.READ and
	 * Message.UNREAD and the 0/1 read note on ApprovalMessage._READ.
	 */
	public static final int REMINDER_HAS_READ = 0;

	public static final int REMINDER_NOT_READ = 1;

	public static final String DB_PREFIX = "rcs_";

	public static void initUser(String strUserId) {

	}

	/**
	 * Each row stores an address, a type code from TYPE_RCS to TYPE_PUBLIC_ACCOUNT in
	 * _address_type, an extra address field and a notify flag.
	 */
	public static class Recipient {
		/**
		 * Codes 0 to 2 have the same numbers as Conversation.TYPE_RCS, TYPE_GROUP and
		 * TYPE_MULTI_RCS. Code 3 here is TYPE_PUBLIC_ACCOUNT, while Conversation code 3 is
		 * TYPE_MERGED_PUBLIC_ACCOUNT, so mapping one set to the other by number holds only up to
		 * 2.
		 */
		public final static int TYPE_RCS = 0;

		public final static int TYPE_GROUP = 1;

		public final static int TYPE_MULTI_RCS = 2;

		public final static int TYPE_PUBLIC_ACCOUNT = 3;

		/**
		 * Notify flag: 1 on, 0 off. The Reminder codes on the outer class use the opposite order,
		 * with 0 for the affirmative case.
		 */
		public final static int NOTIFY = 1;
		public final static int NOT_NOTIFY = 0;

		public static final String TABLE_NAME = "recipient";

		/**
		 * Made once when the class loads, from AUTHORITY_URI and TABLE_NAME, so the URI path
		 * segment and the table name are the same string. Classes that build their URI from a
		 * literal instead must keep the two in step by hand.
		 */
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

		public static final String _ID = "_id";
		// address_type: 0 rcs chat; 1 group chat; 2 rcs multi chat; 3 public account.
		public static final String _ADDRESS_TYPE = "_address_type";

		public static final String _ADDRESS = "_address";

		public static final String _ADDRESS_EXTRA = "_address_extra";

		public static final String _NOTIFY = "_notify";
	}

	/**
	 * Conversation list table: a row holds a _recipient_id, a type code, summary columns prefixed
	 * _msg_ for content, content type, status and direction, a date, hide and top flags, a logo,
	 * and unread and total counts.
	 */
	public static class Conversation {
		/**
		 * Hide and top flags are 0 for off and 1 for on, the same order as Message.HIDE/NOT_HIDE
		 * and the hide codes of the other conversation tables.
		 */
		public final static int NOT_HIDE = 0;
		public final static int HIDE = 1;

		public final static int NOT_TOP = 0;
		public final static int TOP = 1;

		/**
		 * Type codes run 0 to 10, then 12 to 15, then 100 to 103; 11 and everything from 16 to 99
		 * are unassigned. A switch over these must list each range, and a new code must avoid
		 * every number already taken, including those in the 100 range.
		 */
		public static final int TYPE_RCS = 0;
		public static final int TYPE_GROUP = 1;
		public static final int TYPE_MULTI_RCS = 2;
		public static final int TYPE_MERGED_PUBLIC_ACCOUNT = 3;
		public static final int TYPE_MERGED_NOTIFICATION = 4;
		public static final int TYPE_MERGED_REMIND = 5;
		public static final int TYPE_MERGED_CUSTOM_PUBLIC_ACCOUNT = 6;
		/**
		 * 会议助手
		 */
		public static final int TYPE_METTING_ASSISTANT = 7;

		public static final int TYPE_NOTIFICATION = 8;
		public static final int TYPE_GROUPTEAM = 9;

		public static final int TYPE_TASK_FLOW = 10;
		public static final int TYPE_LETTER = 12; // 信件

		public static final int TYPE_CMCC_WEEKLY = 13; // cmcc 周报消息
		public static final int TYPE_CMCC_STUDY = 14; // cmcc 学习通消息
		public static final int TYPE_CMCC_WAISHI = 15; // cmcc 外示消息

		// 单统一
		public static final int TYPE_SINGLE_PUBLIC_ACCOUNT = 100;
		public static final int TYPE_SINGLE_NOTIFICATION = 101;
		public static final int TYPE_SINGLE_REMIND = 102;
		// 邮件
		public static final int TYPE_MAIL = 103;

		public final static String TABLE_NAME = "conversation";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

		public final static String _ID = "_id";

		public final static String _RECIPIENT_ID = "_recipient_id";

		public final static String _TYPE = "_type";

		public final static String _MSG_CONTENT = "_msg_content";

		public final static String _MSG_CONTENT_TYPE = "_msg_content_type";

		public final static String _MSG_STATUS = "_msg_status";

		public final static String _MSG_SEND_RECV = "_msg_send_recv";

		public final static String _DATE = "_date";

		public final static String _HIDE = "_hide";

		public final static String _TOP = "_top";

		public final static String _MSG_LOGO = "_msg_logo";

		/**
		 * unread count of multi-rcs
		 */
		public final static String _UNREAD_COUNT = "_unread_count";

		/**
		 * total count of multi-rcs
		 */
		public final static String _TOTAL_COUNT = "_total_count";

		/**
		 * group name
		 */
		public final static String _NAME = "_name";

		/**
		 * 周报类型，是否强提醒
		 */
		public final static String _REMIND = "_remind";

		/**是否是url链接 0 是 1 不是**/
		public final static String _URL = "_url";

	}

	public static class Message {

		/**
		 * Direction codes are 0 for send and 1 for receive. ApprovalMessage, PMessage and
		 * TaskPushMessage declare the same pair with the same numbers.
		 */
		public final static int MSG_SEND = 0;

		public final static int MSG_RECV = 1;

		/**
		 * Read and hide codes are declared interleaved: READ and NOT_HIDE are 0, UNREAD and HIDE
		 * are 1. A 1 therefore means unread in a read column and hidden in a hide column.
		 */
		public final static int READ = 0;

		public final static int NOT_HIDE = 0;

		public final static int UNREAD = 1;

		public final static int HIDE = 1;

		/**
		 * Status codes 0 to 6 run in order from draft through sending, sent and send failure to
		 * the receive states. Words.MESSAGE_QUERY drops rows whose _status equals STATUS_DRAFT, so
		 * a draft never shows up in message search.
		 */
		public final static int STATUS_DRAFT = 0;

		public final static int STATUS_SENDING = 1;

		public final static int STATUS_SENT = 2;

		public final static int STATUS_SEND_FAIL = 3;

		public final static int STATUS_RECVING = 4;

		public final static int STATUS_RECVED = 5;

		/**
		 * 接收下来文件，在保存文件的时失败了，失败的也算是接收成功了
		 */
		public final static int STATUS_RECV_FAIL = 6;

		/**
		 * Content type codes run 0 to 15 with no gaps. They are a separate set from the
		 * Conversation type codes even though the numbers overlap: 12 is TYPE_REMIND here and
		 * TYPE_LETTER in Conversation, while 8 is a notification in both.
		 */
		public final static int TYPE_TEXT = 0;

		public final static int TYPE_PIC = 1;

		public final static int TYPE_VOICE = 2;

		public final static int TYPE_EMOTION = 3;

		public final static int TYPE_VIDEO = 4;

		public final static int TYPE_NOTIFY = 5;

		public final static int TYPE_FILE = 6;
		/**
		 * 云样式语音消息
		 */
		public final static int TYPE_AUDIO = 7;

		public final static int TYPE_NOTIFICATION = 8;

		/**
		 * 图文消息
		 */
		public final static int TYPE_IMAGETEXT = 9;

		/**
		 * 信件 语音
		 */
		public final static int TYPE_LETTER_VOICE = 10;

		/**
		 * 信件 消息
		 */
		public final static int TYPE_LETTER_MESSAGE = 11;

		/**
		 * 信件 提醒
		 */
		public final static int TYPE_REMIND = 12;

		/**
		 * 发红包消息
		 */
		public final static int TYPE_REDPACKET = 13;

		public final static int TYPE_EXPRESSION = 14;

		/**
		 * 小视频
		 */
		public final static int TYPE_LITTLE_VIDEO = 15;

		public final static String TABLE_NAME = "message";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

		public final static String _ID = "_id";

		public final static String _CONVERSATION_ID = "_conversation_id";

		public final static String _ADDRESS = "_address";

		public final static String _CONTENT = "_content";

		public final static String _TIME = "_time";

		public final static String _CONTENT_TYPE = "_content_type";

		public final static String _READ = "_read";

		public final static String _STATUS = "_status";

		public final static String _SEND_RECV = "_send_recv";

		public final static String _HIDE = "_hide";

		public final static String _EMOTION = "_emotion";

		public final static String _PACKET_ID = "_packet_id";

		public final static String _SCALE = "_scale";

		public final static String _THUMB_URL = "_thumb_url";

		public final static String _MESSAGE_FROM_NAME = "_message_from_name";

		public final static String _MESSAGE_FROM_URL = "_message_from_url";

		public final static String _MESSAGE_LOGO = "_message_logo";

		/**
		 * Five spare columns whose meaning this contract does not fix. Check what existing readers
		 * expect before putting new data in one.
		 */
		public final static String _BACKUP1 = "_backup1";
		public final static String _BACKUP2 = "_backup2";
		public final static String _BACKUP3 = "_backup3";
		public final static String _BACKUP4 = "_backup4";
		public final static String _BACKUP5 = "_backup5";

		public final static String _GUID = "_guid";

		public final static String _SYNC = "_sync";

		/**
		 * The column name keeps a capital I, while TaskMessage._TRSFID is all lower case; copy the
		 * constant rather than retyping the name.
		 */
		public final static String _TRSFID = "_trsfId";

	}

	/**
	 * The table name is groups; as a bare identifier, group would clash with the SQL keyword
	 * GROUP. Rows hold uri, label, subject, chairman, description, type, portrait, image, members
	 * and contribution id columns, plus silent and quit flags.
	 */
	public static class Group {

		/**
		 * Silent and quit flags are 0 for off and 1 for on.
		 */
		public final static int NOT_SILENT = 0;
		public final static int SILENT = 1;

		public final static int NOT_QUIT = 0;
		public final static int QUIT = 1;

		public final static String TABLE_NAME = "groups";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

		public final static String _ID = "_id";

		public final static String _URI = "_uri";

		public final static String _LABEL = "_label";

		public final static String _SUBJECT = "_subject";

		public final static String _CHAIRMAN = "_chairman";

		public final static String _DESCRIPTION = "_description";

		public final static String _TYPE = "_type";

		public final static String _PORTRAIT = "_portrait";

		public final static String _IMG = "_img";

		public final static String _MEMBERS = "_members";

		public final static String _SILENT = "_silent";

		public final static String _QUIT = "_quit";

		public final static String _CONTRIBUTION_ID = "_contribution_id";

	}

	/**
	 * Search index table: each row holds indexed text, the _id of its source row in SOURCE_ROW_ID
	 * and a source table code in TABLE_ID. MESSAGE_QUERY treats code 1 as the message table.
	 */
	public static class Words {

		/**
		 * Built from the literal words instead of TABLE_NAME. The two strings are equal now and
		 * must stay equal so that the URI path and the table name agree.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "words");

		public static final String TABLE_NAME = "words";

		public static final String SOURCE_ROW_ID = "source_id";

		public static final String ID = "_id";

		public static final String INDEXED_TEXT = "index_text";

		public static final String TABLE_ID = "table_to_use";

		/**
		 * Joins message with words on message._id = words.source_id, keeps index rows with
		 * table_to_use 1, skips drafts and tests index_text with LIKE against the one bind
		 * argument. Wildcards come from the caller: binding %hello% matches any text containing
		 * hello, while binding hello matches only exact text. message._id is renamed _id, which
		 * cursor adapters need. The other message columns stay unqualified because words has none
		 * of those names.
		 */
		public static final String MESSAGE_QUERY = "SELECT " + Message.TABLE_NAME + "." + Message._ID + " AS _id," + Message._CONVERSATION_ID + "," + Message._ADDRESS + "," + Message._CONTENT + "," + Message._TIME + "," + Message._CONTENT_TYPE + "," + TABLE_NAME + "." + INDEXED_TEXT
				+ " AS " + INDEXED_TEXT + " FROM " + Message.TABLE_NAME + "," + TABLE_NAME + " WHERE ( " + INDEXED_TEXT + " like ? AND " + Message.TABLE_NAME + "." + Message._ID + "=" + TABLE_NAME + "." + SOURCE_ROW_ID + " AND " + TABLE_NAME + "."
				+ TABLE_ID + "=" + 1 + " AND " + Message._STATUS + " != " + Message.STATUS_DRAFT + ")";

	}

	/**
	 * Name, image and address per row. Its key column is id, not _id, so a cursor over it needs an
	 * _id alias before a cursor adapter can use it.
	 */
	public static class MessageContact {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "message_contact");

		public static final String TABLE_NAME = "message_contact";

		public static final String ID = "id";

		public static final String MESSAGE_NAME = "message_name";
		public static final String MESSAGE_IMG = "message_img";
		public static final String MESSAGE_ADDRESS = "message_address";

	}

	/**
	 * Covers several tables in one class: setting, organiztions, contact, lookup, local_lookup,
	 * contact_collect and visibility, plus the visibility query. Table, path and column strings
	 * must be used exactly as spelled, including organiztions.
	 */
	public static class Contact2 {

		public static final Uri SETTING_URI = Uri.withAppendedPath(AUTHORITY_URI, "setting");

		public static final String TABLE_SETTING = "setting";

		/**
		 * param_key and param_value form the key and the value of each setting row.
		 */
		public static final String PARAM_KEY = "param_key";

		public static final String PARAM_VALUE = "param_value";

		public static final String PARAM_LOCAL_LOOKUP_UPDATE_TIME = "local_lookup_updatetime";

		public static final String PARAM_UPDATE_TIME = "updatetime";

		// 本地通讯录版本号
		public static final String PARAM_VERSION = "version";

		public static final Uri ORGANIZATION_URI = Uri.withAppendedPath(AUTHORITY_URI, "organiztions");

		/**
		 * PARAM_STAFF_VISIBILITY, PARAM_LEADER_VISIBILITY and PARAM_ORGANIZATION_ID are also
		 * column names of the visibility table. CONTACT_VISIBILITY_QUERY reads
		 * visibility.organization_id, visibility.leader_visibility and
		 * visibility.staff_visibility, and tests the last two against 1.
		 */
		public static final String TABLE_ORGANIZATION = "organiztions";

		// 单颗星长呗
		public static final String PARAM_STAFF_VISIBILITY = "staff_visibility";

		// 两颗星长呗
		public static final String PARAM_LEADER_VISIBILITY = "leader_visibility";

		// 总公司两颗星以上长呗
		public static final String PARAM_ALL_LEADER_VISIBILITY = "all_leader_visibility";

		// 两颗星长呗号码
		public static final String PARAM_ALL_LEADER_PHONE_VISIBILITY = "all_leader_phone_visibility";
		// 组织机构ID
		public static final String PARAM_ORGANIZATION_ID = "organization_id";

		/**
		 * Contact table. ORGANIZATION is the column that CONTACT_VISIBILITY_QUERY joins to
		 * visibility.organization_id and matches to its first bind argument. POSITION is the
		 * column it compares with three fixed role strings, so stored values must match those
		 * strings exactly.
		 */
		public static final Uri CONTACT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contact");

		public static final String TABLE_CONTACT = "contact";

		public static final String ID = "_id";

		public static final String KEY = "key";

		public static final String NAME = "name";

		public static final String UID = "uid";

		public static final String TELEPHONE = "telephonenum";

		public static final String FIXEDTELE = "fixedtelephone";

		public static final String IMACCT = "imacct";

		public static final String SIZE = "str_size";

		public static final String SORT_NUM = "sort_num";

		public static final String SHORT_NUM = "short_num";

		public static final String ORGANIZATION = "organization";

		public static final String VISIBILITY = "visibility";

		public static final String POSITION = "position";

		public static final String EMAILADDRESS = "emailaddress";

		public static final String PINYIN = "pinyin";

		public static final String PINYIN_HEAD = "pinyin_head";

		public static final String KEY_TYPE = "index_type";

		public static final String WEIGHT = "weight";

		public static final String SORT_KEY = "sort_key";

		public static final Uri LOOKUP_URI = Uri.withAppendedPath(AUTHORITY_URI, "lookup");

		public static final String TABLE_LOOKUP = "lookup";

		public static final String NAME_KEY = "name_key";

		public static final String PINYIN_NAME_KEY = "pinyin_name_key";

		public static final String PINYIN_T9_KEY = "pinyin_t9_key";

		public static final String INDEX = "str_index";

		public static final String IMAG_PATH = "imag_path";

		/**
		 * The two paths differ only by the suffix _review. Only local_lookup equals
		 * TABLE_LOCAL_LOOKUP, so a request on the second URI is told apart by its path alone.
		 */
		public static final Uri LOCAL_LOOKUP_URI = Uri.withAppendedPath(AUTHORITY_URI, "local_lookup");

		public static final Uri LOCAL_LOOKUP_REVIEW_URI = Uri.withAppendedPath(AUTHORITY_URI, "local_lookup_review");

		public static final String TABLE_LOCAL_LOOKUP = "local_lookup";

		/**
		 * 本地通讯录 联系人版本号
		 */
		public static final String LOCAL_CONTACT_VERSION = "local_contact_version";

		/**
		 * 本地通讯录 联系人ID
		 */
		public static final String LOCAL_CONTACT_ID = "local_contact_id";

		/**
		 * 联系人权限信息是否可查看 0：无权限，1：有权限
		 */
		public static final String SEARCH_CONTACT = "search_visibility";

		/**
		 * The URI path and the SEARCH_CONTACT column share the string search_visibility.
		 */
		public static final Uri SEARCH_CONTACT_URI = Uri.withAppendedPath(AUTHORITY_URI, "search_visibility");


		public static final String ORGANIZATION_NAME = "organiztion_name";
		public static final String POSITION_NAME = "position_name";
		// 是否还有子节点, 有子组织：0， 无子组织：1
		public static final String ORGANIZATION_HAVE_CHILD = "organiztion_have_child";
		// 上级组织标识
		public static final String ORGANIZATION_PARENT_TAG = "organiztion_parent_tag";
		// 组织结构标识
		public static final String ORGANIZATION_TAG = "organiztion_tag";

		public static final Uri CONTACT_URI_COLLECT = Uri.withAppendedPath(AUTHORITY_URI, "contact_collect");
		public static final String TABLE_CONTACT_COLLECT = "contact_collect";

		public static final String TABLE_VISIBILITY = "visibility";
		/**
		 * The table and URI use visibility, the same string as the contact column VISIBILITY.
		 * CONTACT_VISIBILITY_QUERY always writes a table name before a column, so a reference such
		 * as visibility.leader_visibility is read as the table.
		 */
		public static final Uri VISIBILITY_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_VISIBILITY);

		/**
		 * Bind two arguments in order: the organization value, then a flag. Each result pairs a
		 * contact of that organization with the visibility row of the same organization. It is
		 * kept when position is 领导 with leader_visibility 1, 员工 with staff_visibility 1, or 公司领导
		 * when the flag equals 1. With flag 0, only the leaders and staff allowed by that row
		 * return; flag 1 adds the 公司领导 rows. Contacts whose organization has no visibility row
		 * never appear, since the join needs a match.
		 */
		public static final String CONTACT_VISIBILITY_QUERY = "SELECT * FROM " + TABLE_CONTACT + "," + TABLE_VISIBILITY + " WHERE " + TABLE_CONTACT + "." + ORGANIZATION + "=" + TABLE_VISIBILITY + "." + PARAM_ORGANIZATION_ID + " AND " + TABLE_CONTACT + "."
				+ ORGANIZATION + "=? AND (" + "(" + TABLE_CONTACT + "." + POSITION + "='领导' AND " + TABLE_VISIBILITY + "." + PARAM_LEADER_VISIBILITY + "=1)" + " OR " + "(" + TABLE_CONTACT + "." + POSITION + "='员工' AND " + TABLE_VISIBILITY + "."
				+ PARAM_STAFF_VISIBILITY + "=1)" + " OR " + "(" + TABLE_CONTACT + "." + POSITION + "=" + "'公司领导' AND ?=1)" + ")";

	}

	/**
	 * Call log table. Its codes run 1 to 7 and none is 0, so a call column left at 0 holds no
	 * named code.
	 */
	public static class Call {

		public final static int CALL_INCOMING = 1;

		public final static int CALL_OUTGOING = 2;

		public final static int CALL_MISSED = 3;

		public final static int CALL_AUDIO = 4;

		public final static int CALL_VIDIO = 5;

		public final static int CALL_APP_TYPE = 6;
		/**
		 * 本地原生为第三方生成的未接来电
		 */
		public final static int CALL_NATIVE_TYPE = 7;

		public final static String TABLE_NAME = "call";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

		/**
		 * Column names here are camelCase with no leading underscore, unlike most tables in this
		 * contract.
		 */
		public final static String CALL_CONTACT_ID = "contactID";

		public final static String CALL_NUMBER = "number";

		public final static String CALL_TYPE = "type";

		public final static String CALL_MEDIA_TYPE = "mediaType";

		public final static String CALL_STATE = "state";

		public final static String CALL_DURATION = "duration";

		public final static String CALL_BEGIN_TIME = "beginTime";

		public final static String CALL_END_TIME = "endTime";

	}

	/**
	 * Stored mail addresses with name, pinyin and time columns. MAIL_UUID is the column uuid, the
	 * same name as MailAccount.UUID and MailAttach.MAIL_UUID.
	 */
	public static class MailContact {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mail_contact");

		public final static String TABLE_NAME = "mail_contact";

		public final static String ID = "id";

		public final static String MAIL_NAME = "mail_name";

		public final static String MAIL_ADDRESS = "mail_address";

		public final static String MAIL_PINYIN = "mail_pinyin";

		public final static String MAIL_TIME = "mail_time";

		public final static String MAIL_UUID = "uuid";

	}

	/**
	 * Attachment rows keyed by id, with uuid and mail_id columns next to file name, local path and
	 * size.
	 */
	public static class MailAttach {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mail_attach");

		public final static String TABLE_NAME = "mail_attach";

		public final static String ID = "id";

		public final static String MAIL_UUID = "uuid";

		public final static String MAIL_REMOTE_ID = "mail_id";

		public final static String NAME = "name";

		public final static String LOCAL_PATH = "path";

		public final static String SIZE = "size";
	}

	/**
	 * 邮件数据库表
	 *
	 */
	public static class Mail {

		/**
		 * Mail table with local id, server id and uid, message id, sender, recipient and copy
		 * fields, subject, summary, text and HTML bodies, time, type, is* flags, a state column
		 * and attachment columns. Column names follow no single prefix: some start with mail,
		 * others do not.
		 */
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mail");

		public final static String TABLE_NAME = "mail";

		/**
		 * 邮件本地数据ID
		 */
		public final static String MAIL_LOCAL_ID = "mailLocalId";

		/**
		 * 邮件唯一ID，服务器返回
		 */
		public final static String MAIL_REMOTE_ID = "mailRemoteId";

		/**
		 * 邮件UID，服务器返回
		 */
		public final static String MAIL_UID = "mailUid";

		public final static String MAIL_MESSAGE_ID = "mailMessageID";

		public final static String MAIL_FROM = "mailFrom";

		public final static String MAIL_TO = "mailTo";

		public final static String MAIL_CC = "cc";

		public final static String MAIL_SUBJECT = "subject";

		/**
		 * 摘要
		 */
		public final static String MAIL_BODYSUMMARY = "bodySummary";

		public final static String MAIL_TEXT_BODY = "textbody";

		public final static String MAIL_HTML_BODY = "htmlbody";

		public final static String MAIL_TIME = "time";

		/**
		 * The TYPE_* codes declared below are 0, 1, 2 and 100, leaving 3 to 99 unassigned.
		 */
		public final static String MAIL_TYPE = "mailType";

		public final static String MAIL_ISREAD = "isRead";

		public final static String MAIL_ISSHOWIMAGE = "isShowImage";

		public final static String MAIL_ISRECEIVED = "isReceived";

		public final static String MAIL_ISSTAR = "isStar";

		public final static String MAIL_ISREPLIED = "isReplied";

		public final static String MAIL_ISLOCAL = "isLocal";

		public final static String MAIL_ISFORWARDED = "isForwarded";

		/**
		 * The column string is isDelete, which differs from the constant name; use the constant
		 * rather than retyping it.
		 */
		public final static String MAIL_ISDELETED = "isDelete";

		/**
		 * MAIL_STATE names a column. The STATE field just below is a static int that is not final,
		 * so it is one value shared by all code in the process, and any writer changes it for
		 * every reader.
		 */
		public final static String MAIL_STATE = "mailState";

		/**
		 * 邮件状态
		 */
		public static int STATE = 0;

		/**
		 * 0 邮件收件箱
		 */
		public final static int TYPE_RECEIVE = 0;

		/**
		 * 1 邮件已发送
		 */
		public final static int TYPE_SEND = 1;

		/**
		 * 2 邮件草稿箱
		 */
		public final static int TYPE_DRAFT = 2;

		/**
		 * 100 删除的邮件
		 */
		public final static int TYPE_DELETED = 100;

		/**
		 * 是否存在附件
		 */
		public static final String MAIL_ATTACHFLAG = "attachflag";

		/**
		 * 附件大小描述
		 */
		public static final String MAIL_ATTACHSIZE = "attachSize";

		/**
		 * 附件路径
		 */
		public static final String MAIL_ATTACHPATH = "attachPath";
	}

	/**
	 * Mail account table, one row per account keyed by uuid, holding login, display,
	 * receive-server and SMTP settings. create_mail_account lists the same constants, so adding a
	 * column means adding a constant and a clause there.
	 */
	public static class MailAccount {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mail_account");

		public final static String TABLE_NAME = "mail_account";

		// uuid为ＰＲＩＭＡＲＹ　ＫＥＹ
		public final static String UUID = "uuid";

		// 用户名
		public final static String USER = "user";

		// 密码
		public final static String BACKUP = "back_up";

		// 全名
		public final static String BY_NAME = "by_name";

		// 是否收取后删除
		public final static String RECEIVE_AND_DELETE = "receive_and_delete";

		// 是否下载即删除
		public final static String SYN_DELETE = "syn_delete";

		// 签名
		public final static String SIGNATURE = "signature";

		// 输入邮箱名称
		public final static String MAIL_NAME = "mail_name";

		// 输入邮箱地址
		public final static String MAIL_ADDRESS = "mail_address";

		// 收信服务器
		public final static String RECEIVE_HOST = "receive_host";

		// 端口号
		public final static String RECEIVE_PORT = "receive_port";

		// 是否使用ssl
		public final static String RECEIVE_USE_SSL = "receive_use_ssl";

		// 收信服务器类型（POP3、IMAP等）
		public final static String RECEIVE_TYPE = "receive_type";

		// ＳＭＴＰ服务器地点
		public final static String SMTP_HOST = "smtp_host";

		// ＳＭＴＰ端口号
		public final static String SMTP_PORT = "smtp_port";

		// 是否使用ｓｍｔｐ　ｓｓｌ
		public final static String SMTP_USE_SSL = "smtp_use_ssl";

		// ｓｔａｒｔＴＬＳ（是供控制 ＳＳＬ 加密法的使用，从普通连接协议提升至ＳＳＬ 加密）
		public final static String SMTP_USE_STARTTLS = "smtp_use_starttls";

		// 套接字工厂端口号
		public final static String SOCKET_FACTORY_PORT = "socket_factory_port";

		// 用户唯一文件夹
		public final static String FOLDER_NAME = "folder_name";

		// 记录文件夹的排序
		public final static String INDEX = "folder_index";

		/**
		 * IF NOT EXISTS makes this a no-op on a database that already has the table, and an
		 * existing table keeps its old columns; a new column needs its own ALTER TABLE. Flags and
		 * ports are INTEGER, but folder_index is TEXT, so ordering by it compares strings and '10'
		 * sorts before '9'.
		 */
		public final static String create_mail_account = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				// uuid为ＰＲＩＭＡＲＹ　ＫＥＹ
				+ UUID + " TEXT PRIMARY KEY,"

				// 用户名
				+ USER + " TEXT,"

				// 密码
				+ BACKUP + " TEXT,"

				// 全名
				+ BY_NAME + " TEXT,"

				// 是否收取后删除
				+ RECEIVE_AND_DELETE + " INTEGER,"

				// 是否下载即删除
				+ SYN_DELETE + " INTEGER,"

				// 签名
				+ SIGNATURE + " TEXT,"

				// 输入邮箱名称
				+ MAIL_NAME + " TEXT,"

				// 输入邮箱地址
				+ MAIL_ADDRESS + " TEXT," +

				// 收信服务器
				RECEIVE_HOST + " TEXT,"

				// 端口号
				+ RECEIVE_PORT + " INTEGER,"

				// 是否使用ssl
				+ RECEIVE_USE_SSL + " INTEGER,"

				// 收信服务器类型（POP3、IMAP等）
				+ RECEIVE_TYPE + " TEXT,"

				// ＳＭＴＰ服务器地点
				+ SMTP_HOST + " TEXT,"

				// ＳＭＴＰ端口号
				+ SMTP_PORT + " INTEGER,"

				// 是否使用ｓｍｔｐ　ｓｓｌ
				+ SMTP_USE_SSL + " INTEGER,"

				// ｓｔａｒｔＴＬＳ（是供控制 ＳＳＬ 加密法的使用，从普通连接协议提升至ＳＳＬ 加密）
				+ SMTP_USE_STARTTLS + " INTEGER,"

				// 套接字工厂端口号
				+ SOCKET_FACTORY_PORT + " INTEGER, "

				// 用户文件夹
				+ FOLDER_NAME + " TEXT, "

				// 记录文件夹的排序
				+ INDEX + " TEXT"

				+ ");";
	}

	/**
	 * Notification table with local codes. Codes share values across meanings: IS_RECEIVE,
	 * IS_WEEKLY, TYPE and UNREAD are all 1, while READ and RECEIVED are 0. A number therefore only
	 * means something next to the column it came from.
	 */
	public static class Notification {

		/**
		 * IS_NOTIFICATION, IS_WEEKLY, IS_STUDY and IS_WAISHI take 0 to 3 with no overlap among
		 * themselves, while IS_RECEIVE reuses 1.
		 */
		public final static int IS_NOTIFICATION = 0;

		public final static int IS_RECEIVE = 1;

		public final static int IS_WEEKLY = 1;

		public final static int IS_STUDY = 2;

		public final static int IS_WAISHI = 3;

		public final static int RECEIVED = 0;

		public final static int READ = 0;

		public final static int TYPE = 1;

		public final static int UNREAD = 1;

		public final static String TABLE_NAME = "notification";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

		public final static String _ID = "_id";

		public final static String _TITLE = "_title";

		public final static String _CREAT_TIME = "_creat_time";

		public final static String _CONTENT = "_content";

		public final static String _READ = "_read";

		public final static String _IS_URL = "_is_url";

		public final static String _TYPE = "_type";

		public final static String _PIC_URL = "_pic_url";

		public final static String _MSG_ID = "_msg_id";

		public final static String _TIME_MILLISECOND = "_time_millisecond";

		/** 本地通知是否已收到标志 */
		public final static String _RECEIVE = "_receive";
	}

	/**
	 * Columns for alarm date, time, text, lead time, _pa_uuid, alarm_uuid, _hasnotice and _read.
	 * The related REMINDER_HAS_NOTICE/NOT_NOTICE and REMINDER_HAS_READ/NOT_READ codes are declared
	 * on the outer class, not here.
	 */
	public static class Reminder {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "reminder");

		public final static String TABLE_NAME = "reminder";

		public final static String _ID = "_id";

		public final static String _TYPE = "_type";

		public final static String _ALARM_DATE = "_alarm_date";

		public final static String _ALARM_TIME = "_alarm_time";

		public final static String _TEXT = "_text";

		public final static String _AHEAD_TIME = "_ahead_time";

		public final static String _PA_UUID = "_pa_uuid";

		/**
		 * Column alarm_uuid has no leading underscore, unlike the rest of this table, though the
		 * constant name has one.
		 */
		public final static String _ALARM_UUID = "alarm_uuid";

		public final static String _HASNOTICE = "_hasnotice";

		public final static String _READ = "_read";
	}

	/**
	 * Menu rows with _pa_uuid, type, title, time stamp, order and command id columns.
	 */
	public static class PMenu {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "pmenu");

		public final static String TABLE_NAME = "pmenu";

		public final static String _ID = "_id";

		public final static String _PA_UUID = "_pa_uuid";

		public final static String _TYPE = "_type";

		public final static String _TITLE = "_title";

		public final static String _TIME_STAMP = "_time_stamp";

		public final static String _ORDER = "_order";

		public final static String _COMMAND_ID = "_command_id";
	}

	/**
	 * Same columns as PMenu, except that _menu_id takes the place of _pa_uuid and there is no time
	 * stamp column.
	 */
	public static class PSubMenuList {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "psubmenulist");

		public final static String TABLE_NAME = "psubmenulist";

		public final static String _ID = "_id";

		public final static String _MENU_ID = "_menu_id";

		public final static String _TYPE = "_type";

		public final static String _TITLE = "_title";

		public final static String _ORDER = "_order";

		public final static String _COMMAND_ID = "_command_id";
	}

	public static class PContact {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "pcontact");

		public final static String TABLE_NAME = "pcontact";

		public final static String _ID = "_id";

		public final static String _PA_UUID = "_pa_uuid";

		public final static String _TYPE = "_type";

		public final static String _SIP_URI = "_sip_uri";

		public final static String _NAME = "_name";

		public final static String _LOGO = "_logo";

		public final static String _QRCODE = "_qrcode";

		public final static String _SUBSCRIBE_STATUS = "_subscribe_status";

		public final static String _COMPANY = "_company";

		/**
		 * The column string is spelled _recommend_level, unlike the constant name; use the
		 * constant.
		 */
		public final static String _RECOMMAND_LEVEL = "_recommend_level";

		public final static String _INTRO = "_intro";

		public final static String _MENU_TYPE = "_menu_type";

		public final static String _MENU_TIMESTAMP = "_menu_timestamp";

		public final static String _UPDATE_TIME = "_update_time";

		public final static String _NOTIFY = "_notify";
	}

	/**
	 * Same column set and hide codes as PConversation: _id, _pa_uuid, _msg_content, _date, _hide
	 * and _unread_count, with 0 for not hidden and 1 for hidden.
	 */
	public static class ApprovalConversation {

		public static final int NOT_HIDE = 0;

		public static final int HIDE = 1;

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, " approvalconversation");

		public final static String TABLE_NAME = " approvalconversation";

		public final static String _ID = "_id";

		public final static String _PA_UUID = "_pa_uuid";

		public final static String _MSG_CONTENT = "_msg_content";

		public final static String _DATE = "_date";

		public final static String _HIDE = "_hide";

		public final static String _UNREAD_COUNT = "_unread_count";
	}

	/**
	 * 政企工作消息
	 */
	public static class ApprovalMessage {

		/**
		 * Column names and codes are the same as PMessage's. Status codes 0 to 6 and the direction
		 * and read codes have the same numbers as in Message.
		 */
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "approvalmessage");

		public final static String TABLE_NAME = "approvalmessage";

		public final static String _ID = "_id";

		public final static String _AUDIO_PATH = "_audio_path";

		public final static String _MSG_UUID = "_msg_uuid";

		public final static String _CONVERSATION_ID = "_conversation_id";

		/**
		 * 公共号PA表的uuid
		 */
		public final static String _PA_UUID = "_pa_uuid";

		public final static String _MEDIA_TYPE = "_media_type";

		/**
		 * 消息文本内容
		 */
		public final static String _TEXT = "_text";

		public final static String _CREATE_TIME = "_create_time";

		/**
		 * 用于会话的置顶显示 ，界面显示的内容
		 */
		public final static String _SMS_DIGEST = "_sms_digest";

		public final static String _PIC_URI = "_pic_uri";

		public final static String _SEND_RECV = "_send_recv";

		// 发送消息状态
		public final static String _STATUS = "_status";

		/**
		 * 0 已读 1 未读
		 */
		public final static String _READ = "_read";

		public final static int STATUS_DRAFT = 0;

		public final static int STATUS_SENDING = 1;

		public final static int STATUS_SENT = 2;

		public final static int STATUS_SEND_FAIL = 3;

		public final static int STATUS_RECVING = 4;

		public final static int STATUS_RECVED = 5;

		/**
		 * 接收下来文件，在保存文件的时失败了，失败的也算是接收成功了
		 */
		public final static int STATUS_RECV_FAIL = 6;

		public final static int MSG_SEND = 0;

		public final static int MSG_RECV = 1;

		public final static int READ = 0;

		public final static int UNREAD = 1;
	}

	public static class PConversation {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "pconversation");

		public final static String TABLE_NAME = "pconversation";

		public final static String _ID = "_id";

		public final static String _PA_UUID = "_pa_uuid";

		public final static String _MSG_CONTENT = "_msg_content";

		public final static String _DATE = "_date";

		public final static String _HIDE = "_hide";

		public final static String _UNREAD_COUNT = "_unread_count";

		public final static int NOT_HIDE = 0;

		public final static int HIDE = 1;
	}

	/**
	 * 公众号历史行为表
	 *
	 */
	public static class PConversationContact {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "pconversationpcontact");

		public final static String TABLE_NAME = "pconversationpcontact";
	}

	/**
	 * 政企会话与联系人映射表
	 *
	 */
	public static class ApprovalConversationContact {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "approvalconversationpcontact");

		public final static String TABLE_NAME = "approvalconversationpcontact";
	}

	public static class PMessage {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "pmessage");

		public final static String TABLE_NAME = "pmessage";

		public final static String _ID = "_id";

		public final static String _AUDIO_PATH = "_audio_path";

		public final static String _MSG_UUID = "_msg_uuid";

		public final static String _CONVERSATION_ID = "_conversation_id";

		/**
		 * 公共号PA表的uuid
		 */
		public final static String _PA_UUID = "_pa_uuid";

		public final static String _MEDIA_TYPE = "_media_type";

		/**
		 * 消息文本内容
		 */
		public final static String _TEXT = "_text";

		public final static String _CREATE_TIME = "_create_time";

		/** 用于会话的置顶显示 ，界面显示的内容 */
		public final static String _SMS_DIGEST = "_sms_digest";

		public final static String _PIC_URI = "_pic_uri";

		public final static String _SEND_RECV = "_send_recv";

		// 发送消息状态
		public final static String _STATUS = "_status";

		/**
		 * 0 已读 1 未读
		 */
		public final static String _READ = "_read";

		/**
		 * Same status numbers as Message.STATUS_* and ApprovalMessage.STATUS_*, so a status value
		 * reads the same across the three tables.
		 */
		public final static int STATUS_DRAFT = 0;

		public final static int STATUS_SENDING = 1;

		public final static int STATUS_SENT = 2;

		public final static int STATUS_SEND_FAIL = 3;

		public final static int STATUS_RECVING = 4;

		public final static int STATUS_RECVED = 5;

		/**
		 * 接收下来文件，在保存文件的时失败了，失败的也算是接收成功了
		 */
		public final static int STATUS_RECV_FAIL = 6;

		public final static int MSG_SEND = 0;

		public final static int MSG_RECV = 1;

		public final static int READ = 0;

		public final static int UNREAD = 1;

	}

	/**
	 * Article rows with title, links, digest, main text and author. _media_uuid and _msg_uuid also
	 * appear in MediaBasic, and _msg_uuid also appears in PMessage and ApprovalMessage.
	 */
	public static class MediaArticle {

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mediaarticle");

		public final static String TABLE_NAME = "mediaarticle";

		public final static String _ID = "_id";

		public final static String _TITLE = "_title";

		public final static String _SOURCE_LINK = "_source_link";

		public final static String _THUMB_LINK = "_thumb_link";

		/**
		 * 原图链接
		 */
		public final static String _ORIGINAL_LINK = "_original_link";

		public final static String _DIGEST = "_digest";

		public final static String _MAIN_TEXT = "_main_text";

		public final static String _MEDIA_UUID = "_media_uuid";

		public final static String _MSG_UUID = "_msg_uuid";

		public final static String _AUTHOR = "_author";
		/** 文章原文连接 */
		public final static String _ARTICLE_SOURCE_LINK = "_article_source_link";

	}

	/**
	 * Public Amount Media表（多媒体）
	 *
	 */
	public static class MediaBasic {

		/**
		 * Media rows with title, file size and type, duration, thumbnail and original links, plus
		 * the same _media_uuid and _msg_uuid columns as MediaArticle.
		 */
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mediabasic");

		public final static String TABLE_NAME = "mediabasic";

		public final static String _ID = "_id";

		public final static String _TITLE = "_title";

		public final static String _FILE_SIZE = "_file_size";

		public final static String _FILE_TYPE = "_file_type";

		public final static String _DURATION = "_duration";

		/**
		 * 媒体消息缩略图链接（后台返回）
		 */
		public final static String _THUMB_LINK = "_thumb_link";

		public final static String _ORIGINAL_LINK = "_original_link";

		public final static String _MEDIA_UUID = "_media_uuid";

		public final static String _MSG_UUID = "_msg_uuid";
	}

	/** 任务流信息数据库 */
	public static class Task {

		// 0-存在 1-不存在
		public final static String _HIDE = "_hide";

		// 完成时间
		public final static String _COMPLETE_TIME = "_complete_time";

		// 截止时间
		public final static String _DEADLINE = "_deadline";

		// 0-进行中 1-新创建 2-已完成
		public final static String _COMPLETE = "_complete";

		/**
		 * Built from the literal task, the same string as TABLE_NAME declared a few lines lower;
		 * keep the two equal.
		 */
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "task");

		// 名字
		public final static String _NAME = "_name";

		public final static String TABLE_NAME = "task";
		// 主键
		public final static String _ID = "_id";
		// 任务流唯一标识
		public final static String _TASK_ID = "_task_id";
		// 任务流类型
		public final static String _TYPE = "_type";
		// 最新消息类型
		public final static String _NEWS_TYPE = "_news_type";
		// 最新消息内容
		public final static String _NEWS_CONTENT = "_news_content";
		// 最新消息发送者
		public final static String _LATEST_NEWS_AUTHOR = "_latest_news_author";
		// 参与者
		public final static String _MEMBERS = "_members";
		// 创建时间
		public final static String _CREATE_TIME = "_create_time";
		// 更新时间
		public final static String _MODIFY_TIME = "_modify_time";
		// 消息状态
		public final static String _NEWS_STATUS = "_news_status";
		// 未读消息标识
		public final static String _UNREAD_COUNT = "_unread_count";
		// 总消息标识
		public final static String _TOTAL_COUNT = "_total_count";

		public final static String _TOP = "_top";
		// 任务流描述
		public final static String _DESCRIPTION = "_description";
		// 上报人（领导）
		public final static String _CHAIRMAN = "_chairman";
		// 头像
		public final static String _PORTRAIT = "_portrait";
		/**
		 * Six spare columns, _extra to _extra5, with the same names as in TaskMessage; their
		 * meaning is not fixed here.
		 */
		public final static String _EXTRA = "_extra";
		public final static String _EXTRA1 = "_extra1";
		public final static String _EXTRA2 = "_extra2";
		public final static String _EXTRA3 = "_extra3";
		public final static String _EXTRA4 = "_extra4";
		public final static String _EXTRA5 = "_extra5";

	}

	/** 任务流消息推送数据库 */
	public static class TaskPushMessage {

		/**
		 * Declared before CONTENT_URI, which is built from it. Per the column comments, _STATUS
		 * here holds send or receive and _SYNC holds the send state. TaskMessage keeps direction
		 * in _SEND_RECV and has a separate _STATUS.
		 */
		public final static String TABLE_NAME = "taskpushmessage";
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		// 消息唯一标识
		public final static String _ID = "_id";
		// 消息唯一标识
		public final static String _MESSAGE_ID = "_message_id";
		// 会话id
		public final static String _CONVERSATION_ID = "_conversation_id";

		public final static String _TASK_ID = "_task_id";
		// 消息内容
		public final static String _CONTENT = "_content";
		// 消息发送时间
		public final static String _TIME = "_time";
		// 消息类型
		public final static String _CONTENT_TYPE = "_content_type";
		// 消息发送者
		public final static String _AUTHOR = "_author";
		// 发送接受情况(0发送 1接受)
		public final static String _STATUS = "_status";
		// 发送成功标识：0-发送中、1-已发送、2-发送失败、3-草稿
		public final static String _SYNC = "_sync";
		// 消息表情唯一标识
		public final static String _EMOTION = "_emotion";
		// 已读标识
		public final static String _READ = "_read";
		// 消息群发唯一标识
		public final static String _PACKET_ID = "_packet_id";
		// 执行人
		public final static String _EXECUTOR = "_executor";
		// 0-存在 1-不存在
		public final static String _HIDE = "_hide";
		/**
		 * Read, direction and hide codes match Message: READ 0, UNREAD 1, MSG_SEND 0, MSG_RECV 1,
		 * HIDE 1, NOT_HIDE 0.
		 */
		public final static int READ = 0;
		public final static int UNREAD = 1;
		public final static int MSG_SEND = 0;
		public final static int MSG_RECV = 1;
		public final static int HIDE = 1;
		public final static int NOT_HIDE = 0;
	}

	/** 任务流消息数据库 */
	public static class TaskMessage {

		public final static String TABLE_NAME = "taskmessage";
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		// 消息唯一标识
		public final static String _ID = "_id";
		// 消息唯一标识
		public final static String _MESSAGE_ID = "_message_id";
		// 消息群发唯一标识
		public final static String _PACKET_ID = "_packet_id";
		// 任务流唯一标识
		public final static String _TASK_ID = "_task_id";
		// 消息内容
		public final static String _CONTENT = "_content";
		// 消息发送时间
		public final static String _TIME = "_time";
		// 消息类型
		public final static String _CONTENT_TYPE = "_content_type";
		// 消息发送者
		public final static String _AUTHOR = "_author";
		// 消息表情唯一标识
		public final static String _EMOTION = "_emotion";
		// 发送接受情况(0发送 1接受)
		public final static String _SEND_RECV = "_send_recv";
		// 0-存在 1-不存在
		public final static String _HIDE = "_hide";
		// 发送成功标识：0-发送中、1-已发送、2-发送失败、3-草稿
		public final static String _SYNC = "_sync";
		public final static String _AUTHOR_NAME = "_author_name";
		public final static String _AUTHOR_LOGO = "_author_logo";
		/**
		 * All lower case, while Message._TRSFID keeps a capital I.
		 */
		public final static String _TRSFID = "_trsfid";
		public final static String _STATUS = "_status";
		public final static String _READ = "_read";
		public final static String _THUMBNAIL_PIC = "_thumbnail_pic";
		public final static String _ORIGINAL_PIC = "_original_pic";
		public final static String _PIC_WIDTH = "_pic_width";
		public final static String _PIC_HEIGHT = "_pic_height";
		public final static String _AUDIO_URL = "_audio_url";
		public final static String _AUDIO_DURATION = "_audio_duration";
		public final static String _ADDRESS = "_address";
		public final static String _EXTRA = "_extra";
		public final static String _EXTRA1 = "_extra1";
		public final static String _EXTRA2 = "_extra2";
		public final static String _EXTRA3 = "_extra3";
		public final static String _EXTRA4 = "_extra4";
		public final static String _EXTRA5 = "_extra5";
		public final static int READ = 0;
		public final static int UNREAD = 1;

	}

	/**
	 * 搜索历史
	 */
	public static class SearchHistory {

		/**
		 * Search history rows with keywords, a search count, a record time and two spare text
		 * columns.
		 */
		public final static String _ID = "_id";

		public final static String _KEYWORDS = "_keywords";

		public final static String _SEARCH_TIMES = "_search_times";

		public final static String _RECORD_TIME = "_record_time";

		public final static String _EXTRA_TEXT1 = "_extra_text1";

		public final static String _EXTRA_TEXT2 = "_extra_text2";

		public final static String TABLE_NAME = "search_history";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
	}

	/**
	 * 资讯
	 */
	public static class ZiXun {

		public final static String _ID = "_id";

		public final static String _IS_READ = "_is_read";

		public final static String TABLE_NAME = "zixun";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
	}

	/**
	 * 评论表
	 */
	public static class Comment {

		public final static String TABLE_NAME = "comment";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
	}

	/**
	 * 朋友圈
	 */
	public static class Moment {
		/**
		 * Most column names start with an underscore and are lower case, but _CREATE_TIME is the
		 * plain string time, and _COMMENT_NUM and _IMG keep upper case. _LEADERPHONEVISIBILITY is
		 * spelled _leaderphonevisivility, so go through the constants rather than typed names.
		 */
		public final static String TABLE_NAME = "moment";
		public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		/**消息唯一id**/
		public final static String _ID = "_id";
		/**
		 * 消息父id
		 */
		public final static String _MOMENT_ID = "_moment_id";
		/**
		 * 消息父id
		 */
		public final static String _FATHER_ID = "_father_id";
		/**
		 * 消息发送人id
		 */
		public final static String _OWNER_ID = "_owner_id";
		/**
		 * 发信息人的名称
		 */
		public final static String _NAME = "_name";
		/**
		 * 消息创建时间
		 */
		public final static String _CREATE_TIME = "time";
		/**
		 * 赞数量
		 */
		public final static String _LIKE_NUM = "_like_num";
		/**
		 * 评论数量
		 */
		public final static String _COMMENT_NUM = "_COMMENT_NUM";
		/**
		 * 发信息人的邮箱
		 */
		public final static String _EMAIL = "_email";
		/**
		 * 发信息人所属分组
		 */
		public final static String _GROUP_NAME = "_group_name";
		/**
		 * 头像
		 */
		public final static String _AVATAR = "_avatar";
		/**
		 * 短号
		 */
		public final static String _SHORTNUM = "_shortnum";
		/**
		 * 分享url
		 */
		public final static String _SHARE_URL = "_share_url";
		/**
		 * 分享标题
		 */
		public final static String _SHARE_TITLE = "_share_title";
		/**
		 * 分享图片
		 */
		public final static String _SHARE_IMG = "_share_img";
		/**
		 * 发红包标示，用来匹配转发消息
		 */
		public final static String _RP_ID = "_rp_id";
		/**
		 * 红包状态
		 */
		public final static String _RP_STATUS = "_rp_status";
		/**
		 * 红包金额
		 */
		public final static String _RP_AMOUNT = "_rp_amount";
		/** 联系人信息 */
		public final static String _UID = "_uid";
		/** 短号 */
		public final static String _PHONE= "_phone";
		/** 所属机构id */
		public final static String _ORG_ID= "_org_id";

		/**
		 * 内容
		 */
		public final static String _CONTENT = "_content";
		/**
		 * 任务流
		 */
		public final static String _IMG = "_IMG";

		/**
		 * 视频管理类
		 */
		public final static String _VIDEOINFO = "_video_info";

		/**
		 * 扩展性信息
		 */
		public final static String _SM = "_sm";

		/**
		 * 是否领导人可见
		 */
		public final static String _LEADERPHONEVISIBILITY = "_leaderphonevisivility";

		/**
		 * LIKED and UNLIKED are the strings "1" and "0", not ints. Compare them with equals, and
		 * turn an int read from a cursor into a string before it can match.
		 */
		public final static String LIKED = "1";

		public final static String UNLIKED = "0";

		public final static String _LIKED = "_liked";

	}
}
