/*
 * Wraps one private SharedPreferences file, opened once when the class loads, behind static
 * getters and putters and a catalogue of key names. String values are passed through DESEncrypt on
 * write and read, while ints, longs, booleans and string sets are stored as given. Token and
 * password build on the string path: the device IMEI is appended before storing and removed after
 * reading, and it is fetched lazily and cached in a static field. Maps and arrays are flattened
 * into a string set or one '#'-joined string and rebuilt on read. Every put uses commit(), so it
 * writes synchronously and returns whether the write succeeded.
 */
package com.evrerel.chinamobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 字符串值经DES加密后存储；token和密码在加密前附加设备IMEI，读取时再去掉。
 */
public class RCSSharedPreferences {
	/**
	 * Name of the preferences file behind every accessor here.
	 */
	private final static String RCS_PREFERENCES = "rcs_preferences";
	/**
	 * Cache for getImei(); an empty value means the ID has not been read yet or came back null, so
	 * the lookup is retried on the next call.
	 */
	private static String imei = "";//设备IMEI
	/**
	 * Runs during static initialisation, so RCSApp.getInstance() must already return the
	 * application the first time any member of this class is touched.
	 */
	private static final SharedPreferences sp = RCSApp.getInstance().getSharedPreferences(
			RCS_PREFERENCES, Context.MODE_PRIVATE);

	/**
	 * Gives the raw preferences; strings read through it are not decrypted and token or password
	 * values still carry the IMEI.
	 */
	public static SharedPreferences getInstance() {
		return sp;
	}

	//用户信息相关的Key
	public final static String TOKEN = "token";
	public final static String PASSWORD = "password";
	public final static String ACCOUNT = "account";
	public final static String COMPANYID = "company_id";
	public final static String GROUPID = "group_id";
	public final static String IP = "ip";
	public final static String VERSION = "version";
	public final static String TPT = "tpt";
	public final static String HTTPS_TOKEN = "https_token";
	public final static String EAS_SESSION_COOKIE = "eas_session_cookie";
	public final static String LUNTAN_NUM = "luntan_num";            //论坛上次已阅读的数目
	public final static String INFO_PUSH_NUM = "info_push_num";      //资讯接口上次已阅读数目
	public final static String POINT_SIGN = "point_sign";            //云统计积分标识
	public final static String IS_SIGN = "is_sign";                  //云统计是否签到
	public final static String FILE_TOKEN = "file_token";            //文件系统访问标识


	/**
	 * Reads the token through getString, which decrypts it, then strips the IMEI that putToken
	 * appended.
	 */
	public static String getToken() {
		String value = getString(TOKEN, "");
		if (!TextUtils.isEmpty(value)) {
			// replace removes every occurrence of the IMEI, not only the trailing one.
			value = value.replace(getImei(), "");
		}
		return value;
	}

	/**
	 * A null or empty token is stored as an encrypted empty string rather than removing the key.
	 */
	public static void putToken(String value) {
		if (!TextUtils.isEmpty(value)) {
			value += getImei();
		} else {
			value = "";
		}
		putString(TOKEN, value);
	}

	private static String getImei() {
		if (TextUtils.isEmpty(imei)) {//当为空时，才需要获取
			TelephonyManager tm = (TelephonyManager) RCSApp.getInstance().getSystemService(Context
					.TELEPHONY_SERVICE);
			// getDeviceId can return null; that case is mapped to "" below, so callers never
			// receive null.
			imei = tm.getDeviceId();
			if (imei == null) {
				imei = "";
				MyLogger.getLogger().d("imei 获取失败");
			}
		}
		return imei;
	}

	public static String getPassword() {
		String value = getString(PASSWORD, "");
		// Stripping is skipped when no IMEI is available, so the decrypted value is returned as
		// stored.
		if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(getImei())) {
			value = value.replace(getImei(), "");
		}
		return value;
	}

	/**
	 * Same scheme as putToken: non-empty passwords get the IMEI appended, and null becomes "".
	 */
	public static void putPassword(String value) {
		if (!TextUtils.isEmpty(value)) {
			value += getImei();
		} else {
			value = "";
		}
		putString(PASSWORD, value);
	}

	// 新老NPAFS域名切换配置
	public final static String NPAFS_DOMAIN = "npafs_domain";
	public final static String NPAFS_ADDRESS = "npafs_address";
	public final static String NEW_NPAFS_ADDRESS = "new_npafs_address";

	//通用配置
	public final static String AUTO_LOGIN = "auto_login";
	public final static String REMEMBER_ME = "remember_me";
	public final static String RED_PACKET_URL = "red_packet_url";    // 红包Url
	public final static String COMPANY_LOGOS = "company_logos";      // 存放公司ID和对应公司logo地址
	public final static String OVERTIMEURL = "overtime_Url";         // 考勤链接
	public final static String ZIXUNURL = "zixun_url";               // 资讯链接
	public final static String WECENTERURL = "wecenter_Url";         // 论坛域名
	public final static String WECENTERAPPURL = "wecenterApp_Url";   // 论坛ApiUrl
	public final static String WECENTERNEWSURL = "wecenterNewsUrl";  // 论坛新闻ApiUrl
	public final static String IMACCT = "imacct";                    // 分配的IMAcct
	public final static String NPAFS_SERVER = "npafs_server";        //文件传输服务器地址
	public final static String ECICLE_SERVER = "ecicle_server";
	public final static String LCLPORT = "lclPort";                  //并行连接
	public final static String SERVPORT = "servPort";                //TCP/TLS端口
	public final static String FORUM_DOT_URL = "forum_dot_url";
	public final static String REALM = "realm";                      //域名
	public final static String XMPPSERVICENAME = "xmpp_ServiceName"; //企业域名
	public final static String XMPPCONFERENCESERVICENAME = "xmpp_ConferenceServiceName";//群组服务
	public final static String PAGEURL = "page_url";                 //企业页面地址
	public final static String MDM = "MDM";
	public final static String MAIL_CONFIG_PRE = "mail_config_pre";
	public final static String CHECK_UPDATE_TIME = "check_update_time";     // 检查更新时间
	public final static String SYS_UPDATE = "sys_update";            // 版本检测是否需要提示
	public final static String SCREEN_IMG = "screen_img";            // 闪屏路径
	public final static String SCREEN_JUMP_URL = "screen_jump_url";  // 闪屏跳转链接
	public final static String DISCOVERYURL = "dis_url";             //发现界面跳转链接
	public final static String PICURL = "pic_url";                   //通用界面图片链接
	public final static String SKIP_TIME = "skip_time";              // 启动页停留时间
	public final static String CONFFCTY = "confFcty";                // 统一会议ip
	public final static String SHORT_URL = "short_url";              // 短连接
	public final static String APP_CMCC_URL = "app_cmcc_url";

	public final static String FLAG_MESSAGE_SHORT = "flag_message_short";
	public final static String RUN_COUNT = "RUN_COUNT";

	public final static String FEATHER_TIP_BAR = "feather_tip_bar";
	public final static String MIGU_TIP = "migu_tip";                 //天音客户端下载提示
	public final static String SMS_INVITE_MSG = "sms_invite_message";  // 邀请的微信短信或者短信

	public final static String NPAFS_KEY = "npafs_key";

	//新消息通知设置
	public final static String SETTING_NEW_MSG_NOTIFY_RECEIVE = "new_msg_receive";
	public final static String SETTING_NEW_TASK_NOTIFY_RECEIVE = "new_task_receive";
	public final static String SETTING_NEW_MSG_NOTIFY_SHOW_DETAIL = "new_msg_show_detail";
	public final static String INVITE_DISPALY = "invite_display";//是否显示通讯录邀请好友界面

	//版本提示
	public final static String MESSAGEBANNER = "message_banner";//消息版本提示
	public final static String NEWMESSAGEBANNER = "new_message_banner";//更新的内容
	public final static String LOGIN_NEWS = "login_news";//登录消息弹出
	public final static String LOGOUT = "logout";//登出状态
	public final static String DISCOVERY_NEW = "discovery_new";//发现消息
	public final static String COLLECT_SYN = "collect_syn";//收藏夹是否同步

	public final static String BUBBLE_TIP_TASK = "bubble_tip_task";
	public final static String BUBBLE_TIP_DIS = "bubble_tip_dis";
	public final static String BUBBLE_TIP_WALLET = "bubble_tip_wallet";
	public final static String BUBBLE_TIP_ADD = "bubble_tip_add";
	public final static String BUBBLE_TIP_ADM = "bubble_tip_adm";

	public final static String CALL_SHOW_POSITION_X = "call_show_position_x";
	public final static String CALL_SHOW_POSITION_Y = "call_show_position_y";
	public final static String CIRCLE_NOTIFY_TYPE = "circle_notify_type";

	public final static String VOIP_SERVER_ADDRESS = "key_server_address";  // VOIP服务器地址

	public final static String FAMILY_TYPE = "family_type";
	public final static String HISTORY_MAIL_ACCOUNT = "history_mail_account";//历史邮箱账号

	/*++++++++++++++SDK配置功能分割线+++++++++++++*/
	public final static String SDK_LOG_SWITCH = "sdk_log_switch"; //SDK日志开关

	//Profile相关的Key
	public static final class ProfileDOKeys {
		public final static String NAME = "name";
		public final static String SHORT_NUM = "short_num";
		public final static String MOBILE_PHONE = "mobile_phone";
		public final static String EMAIL = "email";
		public final static String COMPANY_NAME = "company_name";
		public final static String DEPARTMENT = "department";
		public final static String DUTY = "duty";
		public final static String AVATAR_URL = "avatar_url";
		public final static String COMPANY_LOGO_URL = "company_logo_url";
		public final static String ROOT_ORG_ID = "root_org_id";  //企业标识
		public final static String READ_AUTH = "read_auth";
		public final static String STAFF_COMPANY_NAME = "staff_compay_name";
		public final static String STAFF_COMPANY_ID = "staff_compayId";
		public final static String DEPARTMENTID = "departmentId";
	}

	//MailConfigDO相关的Key
	public static final class MailConfigDOKeys {
		public final static String MAIL_ADDRESS = "mail_address";
		public final static String MAIL_NAME = "mail_name";
		public final static String RECEIVE_TYPE = "receive_type";
		public final static String RECEIVE_HOST = "receive_host";
		public final static String RECEIVE_PORT = "receive_port";
		public final static String SMTP_HOST = "smtp_host";
		public final static String SMTP_PORT = "smtp_port";
		public final static String USER = "user";
		public final static String PWD = "pwd";
		public final static String BY_NAME = "by_name";
		public final static String SIGNATURE = "signature";
		public final static String SMTP_USE_SSL = "smtp_use_ssl";
		public final static String RECEIVE_USE_SSL = "receive_use_ssl";
		public final static String SYN_DELETE = "syn_delete";
		public final static String SOCKET_FACTORY_PORT = "socket_factory_port";
		public final static String RECEIVE_AND_DELETE = "receive_and_delete";
	}

	//Mail setting相关的Key
	public static final class MailSettingKeys {
		public final static String IS_REFRESH = "is_refresh";
		public final static String REFRESH_RATE = "refresh_rate";
		public final static String IS_NOTIFY = "is_notify";
		public final static String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
		public final static String IS_NOTIFY_RING = "is_notify_ring";
		public final static String IS_NO_DISTURBING = "is_no_disturbing";
		public final static String NO_DISTURBING_START = "no_disturbing_start";
		public final static String NO_DISTURBING_END = "no_disturbing_end";
	}

	/**
	 * **********************文件功能设置的key******************************
	 */
	public static final int SP_GONGSIXINXI = 2;//公司信息
	public static final int SP_YIZHOUKAN = 4;//一周看
	public static final int SP_YUQINGZHAIYAO = 3;//舆情摘要
	public static final int SP_XINWENFABU = 5;//新闻发布
	public static final int SP_JINGCAISHIPIN = 6;//精彩视频
	public static final int SP_NEIKANYUANDI = 7;//内刊园地
	public static final int SP_YIJIAZAOBAO =8;//一家早报
	public static final int SP_DANGJIANCHUANGKOU = 9;//党建窗口

	// 存放long类型，不做加密
	public static boolean putLong(String key, Long value) {
		// Stored unencrypted; value is unboxed, so it must not be null.
		return sp.edit().putLong(key, value).commit();
	}

	/* ++++++++++++++++++ 在这里添加常用类型的 put/get方法 ++++++++++++++++++++ */
	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue){ return sp.getLong(key, defValue);};

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * Decrypts only values that differ from defValue. A missing key returns defValue unchanged,
	 * and a stored value equal to defValue is also returned as is. If decryption throws, the error
	 * is logged and the raw stored string is returned. With a null defValue and no entry, value is
	 * null and the else branch returns null.
	 */
	public static String getString(String key, String defValue) {
		String value = sp.getString(key, defValue);
		//拿出来时如果存在说明值为加密的，解密后使用，如果key不存在返回默认值
		if (value != null && !value.equals(defValue)) {
			try {
				value = DESEncrypt.decrypt(value);
			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
			}
		} else {
			value = defValue;
		}
		return value;
	}

	/**
	 * Set entries are stored and returned without encryption.
	 */
	public static Set<String> getStringSet(String key, Set<String> defValues) {
		return sp.getStringSet(key, defValues);
	}

	/**
	 * 读取集合类型数据
	 *
	 * @param key     存储数据唯一ID
	 * @param defMaps 未使用
	 * @return 集合目标对象，未存储时为空集合
	 */
	public static HashMap<String, String> getStringHashMap(String key, HashMap<String, String> defMaps) {
		HashMap<String, String> maps;
		// A null default lets a missing key be told apart from a stored empty set.
		Set<String> sets = getStringSet(key, null);
		if (sets == null) {
			maps = new HashMap<>(0);
		} else {
			maps = new HashMap<>(sets.size());
			for (String str : sets) {
				if (!TextUtils.isEmpty(str)) {
					// The first "@#@" is taken as the separator. Because putStringHashMap writes
					// the key as a hex string, a value that itself contains "@#@" stays whole.
					// Every non-empty entry must contain the separator.
					int index = str.indexOf("@#@");
					String mapKey = str.substring(0, index);//将十六进制字符串转化为字符串
					try {
						// If decoding fails, the error is logged and the hex form is kept as the
						// map key.
						mapKey = new String(DESEncrypt.hexStr2ByteArr(mapKey), "UTF-8");
					} catch (Exception e) {
						MyLogger.getLogger("all").e("", e);
					}
					// Skips the three separator characters; for "6162@#@x" the key part is "6162"
					// and the value is "x".
					String mapValue = str.substring(index + 3);
					maps.put(mapKey, mapValue);
				}
			}
		}
		return maps;
	}

	public static boolean putInt(String key, int value) {
		return sp.edit().putInt(key, value).commit();
	}

	public static boolean putBoolean(String key, boolean value) {
		return sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Encrypts before storing; if encryption throws, the plain value is stored, and getString will
	 * later attempt to decrypt it and fall back to the stored text.
	 */
	public static boolean putString(String key, String value) {
		String str = value;
		try {
			str = DESEncrypt.encrypt(value);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
		return sp.edit().putString(key, str).commit();
	}

	/**
	 * Removes the key whatever type it holds, not only strings.
	 */
	public static boolean deleteString(String key) {
		return sp.edit().remove(key).commit();
	}

	/**
	 * Stored without encryption, unlike putString.
	 */
	public static boolean putStringSet(String key, Set<String> values) {
		return sp.edit().putStringSet(key, values).commit();
	}

	/**
	 * 保存集合对象
	 *
	 * @param key  存储数据唯一标示
	 * @param maps 需要存储的集合对象
	 * @return 是否保存成功
	 */
	public static boolean putStringHashMap(String key, HashMap<String, String> maps) {
		// Any exception inside the loop, such as a null map key or an unsupported encoding, makes
		// the method log it and return false without writing anything.
		boolean flag;
		try {
			// Only keys are transformed (hex-encoded UTF-8 bytes); values are stored in clear text
			// inside the set.
			Set<String> sets = new HashSet<>(maps.size());
			Iterator iter = maps.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String mapKey = (String) entry.getKey();
				//将字符串转化为十六进制
				mapKey = DESEncrypt.byteArr2HexStr(mapKey.getBytes("UTF-8"));
				String mapValue = (String) entry.getValue();
				// For the entry "ab"→"1", the key bytes 0x61 0x62 become hex digits and the stored
				// element is that hex text, then "@#@", then "1".
				sets.add(mapKey + "@#@" + mapValue);//用"@#@"区分key和value
			}
			flag = putStringSet(key, sets);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			flag = false;
		}
		return flag;
	}

	/**
	 * Reverses putStringArray. split drops trailing empty strings: {"a","","b"} round-trips as
	 * "a##b", but {"a",""} is stored as "a#" and reads back as {"a"}. Elements that contain '#'
	 * split into extra elements. An empty stored string returns defValue.
	 */
	public static String[] getStringArray(String key, String[] defValue) {
		String value = getString(key, "");
		if (!TextUtils.isEmpty(value)) {
			return value.split("#");
		} else {
			return defValue;
		}
	}

	/**
	 * An empty array stores "", which getStringArray reports as defValue; value must not be null.
	 */
	public static boolean putStringArray(String key, String[] value) {
		StringBuilder sb = new StringBuilder();
		for (String str : value) {
			sb.append(str).append("#");
		}
		if (sb.length() > 0) {
			// Removes the separator appended after the last element, so {"a","b"} becomes "a#b".
			sb.deleteCharAt(sb.length() - 1);
		}
		return putString(key, sb.toString());
	}
}
