/*
 * Shared constant values with no behavior: string keys, integer type codes, result codes, an
 * action string and an ordered array of drawable resource IDs.
 */
package com.evrerel.chinamobile.util;

import com.evrerel.chinamobile.R;

public class Constants {
    public final static String KEY_ID = "id";
    public final static String KEY_RESULT = "result";
    public final static String KEY_DATA = "data";
    public final static String KEY_URL = "url";
    public final static String KEY_TYPE = "type";
    public final static String KEY_SAVE2EXT = "save2External";

    /**
     * TYPE_PICS to TYPE_SHARE take the values 2 to 5, and TYPE_NOPIC and TYPE_ONEPIC further down
     * take 0 and 1, so none of these six type codes repeat.
     */
    public final static int TYPE_PICS = 2;
    public static final int TYPE_RP = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_SHARE = 5;

    public static final int FILE_CHOOSER_RESULT_CODE = 100;

    public static final String SERVICE_ACTION_NAME = "com.evrerel.chinamobile.plugincenterplat.download.PluginDownloadService";
    public static final String SIGNATURE_DIGEST = "";
    public static final String RCS_COMPONENT_KEY = "android.intent.category.RCS_PLUGIN";
    /**
     * RESULT_OK and RESULT_FAIL hold the same numbers as the HTTP OK and Bad Request statuses, but
     * they are plain ints.
     */
    public static final int RESULT_OK = 200;
    public static final int RESULT_FAIL = 400;
    public static final String DOWNLOAD_OR_UPGRADE = "download_or_upgrade";
    public final static String UPGRADE = "upgrade";
    public final static String DOWNLOAD = "download";
    public final static String VIEW = "view";

    public final static String BROADCAST_SEND_DIY_EXPRESSION = "send_diy_expression";
    public final static String BUNDLE_STRING_EXPRESSION = "expression_code";

    /**
     * Eight drawable IDs, microphone0 to microphone7, in index order. The array is not final, so
     * any caller can replace it or change its elements.
     */
    public static int[] micImages = new int[]{
            R.drawable.msg_icon_microphone0,
            R.drawable.msg_icon_microphone1,
            R.drawable.msg_icon_microphone2,
            R.drawable.msg_icon_microphone3,
            R.drawable.msg_icon_microphone4, R.drawable.msg_icon_microphone5,
            R.drawable.msg_icon_microphone6, R.drawable.msg_icon_microphone7};

    public static final int TYPE_NOPIC = 0;
    public static final int TYPE_ONEPIC = 1;
    public static final int MAX_TRY_COUNT = 2;
}
