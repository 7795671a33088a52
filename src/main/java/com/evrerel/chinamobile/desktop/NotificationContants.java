/*
 * Holds two groups of int constants, notification request codes and notification kind codes, plus
 * a string key.
 */
package com.evrerel.chinamobile.desktop;

public class NotificationContants {

    public static final String NOTIFICATION_TYPE = "notification_type";

    /**
     * The request codes are distinct, running from 100 to 105.
     */
    public static final int REQUEST_CODE_DEFAULT = 100;
    public static final int REQUEST_CODE_CONFERENCE = 101;
    public static final int REQUEST_CODE_TASKFLOW = 102;
    public static final int REQUEST_CODE_CHAT = 103;
    public static final int REQUEST_CODE_MAIL = 104;
    public static final int REQUEST_CODE_INFOPUSH = 105;

    /**
     * The kind codes run from 0 to 9 in sequence, and DEFAULT_CODE is -1, just outside that range.
     */
    public static final int DEFAULT_CODE = -1;
    public static final int CONFERENCE = 0;
    public static final int TASKFLOW = 1;
    public static final int VIEWCHATLIST = 2;
    public static final int STARTCHAT = 3;
    public static final int STARTGROUPCHAT = 4;
    public static final int MAILSINGLE = 5;
    public static final int MAILMULTI = 6;
    public static final int VOIP = 7;
    public static final int INFODETAIL = 8;
    public static final int INFOLIST = 9;
}
