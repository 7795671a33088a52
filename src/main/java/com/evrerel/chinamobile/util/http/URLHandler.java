/*
 * Holds the interface names of the EAS server and builds request URLs from them. getReqeust
 * appends a name directly to the address from XMPPLoginConfig and adds the key/value pairs as a
 * URL-encoded query string. The names are not encoded, so any slash or suffix in a value becomes
 * part of the request path exactly as written.
 */
package com.evrerel.chinamobile.util.http;

import android.text.TextUtils;

import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.smackx.XMPPLoginConfig;

import java.net.URLEncoder;

/**
 * URL 地址配置文件
 *
 */
public class URLHandler {

	/**
	 * These two are plain action strings, and getReqeust does not read them.
	 */
	public static final String ACTION_EXIT_APP = "action_exit_app";
	public static final String ACTION_LOGIN_OUT = "action_login_out";

	/** 用户名密码登录验证 */
	public static final String URL_LOGIN = "login";
	
	/** 注册 */
	public static final String URL_RSGIST = "regist";
	
	/** 忘记密码 */
	public static final String URL_FIND_PWD = "findpsd";
	
	/** 修改密码 */
	public static final String URL_MODIFY_PWD = "updatepsd";
	
	/** 退出登录*/
	public static final String URL_AUTHOR_LOGOUT= "logout";
	
	/**获取群发列表*/
	public static final String URL_GROUP_CALL  = "conference";
	
	/**获取用户登陆后的应用*/
	public static final String URL_GET_APP_LIST  = "userapps";
	
	/**获取会议列表*/
	public static final String URL_MEETING_SERVICE  = "stele";
	
	/**获取会议列表分组*/
	public static final String URL_GET_MEETING_GROUP_LIST  = "grouplist";
	
	/** 获取闪讯列表、专家列表、IT目录 列表*/
	public static final String URL_GET_FLLOW_RSS_LIST = "GetUserPublicAccount";
	/**
	 * Values are case-sensitive and sent as written, so mixed-case names such as
	 * "GetUserPublicAccount" keep their capitals in the URL.
	 */
	public static final String URL_GET_SUIT_LIST = "pollsuitlist";
	
	/** 获取月历数据*/
	public static final String URL_GET_DATE_LIST = "calendar";
	
	/** 获取微博列表及我的微博列表*/
	public static final String URL_GET_WEIBO = "circlelist";
	public static final String URL_GET_MY_WEIBO = "myweibo";
	
	/** 发布微博列表*/
	public static final String URL_PUBLISH_WEIBO = "weibopublish";
	
	/** 获取典型或精彩评论列表*/
	public static final String URL_GET_COMMENT = "weiboevalist";
	
	/** 获取我的评论列表*/
	public static final String URL_GET_MY_COMMENT = "myweiboeva";
	
	/** 上传日志*/
	public static final String URL_COMMIT_LOG = "errorlog";
	

	/** 版本更新*/
	public static final String URL_CHECK_UPDATE = "appcheck";
	
	/** 获取验证码 */
	public static final String URL_GET_VERIFICATION_CODE = "getVerify";
	
	/** 好友邀请 */
	public static final String URL_INVITE = "invite";
	
	/** 展会地图*/
	public static final String URL_GET_MAP_LOCATION = "meetingmap";
	
	/** 展会模块*/
	public static final String URL_EXHIBITION_GET_LIST = "product";
	
	/** 展会类型*/
	public static final String URL_EXHIBITION_GET_TYPE_LIST = "producttype";

	/**
	 * These share the "product" stem with the list name above, but each is matched whole;
	 * getReqeust does no prefix handling.
	 */
	public static final String URL_EXHIBITION_GET_PRODUCT_DETAIL = "productdetail";
	public static final String URL_EXHIBITION_PRODUCT_LIKE = "productup";
	
	/** 公告*/
	public static final String URL_GET_NOTICES = "notices";
	
	public static final String URL_GET_CONTENT = "noticeinfo_multi";
	
	/** 议题*/
	public static final String URL_GET_TOPIC_LIST = "sublist";
	
	/** 直播论坛*/
	public static final String URL_GET_LIVE_FORUM = "topicsituationlist";
	
	/** 视频*/
	public static final String URL_GET_LIVE_VIDEO = "topicvideolist";
	
	/** 直播文字--评论列表*/
	public static final String URL_GET_TOPIC_COMMENTS_LIST = "subevalist";
	
	/** 提交评论*/
	public static final String URL_POST_TOPIC_COMMENTS = "subeva";
	
	/** 问题列表*/
	public static final String URL_GET_QUESTION_LIST = "topicquestionlist";
	
	/** 问答评论列表*/
	public static final String URL_GET_QUESTION_COMMENTS_LIST = "questevalist";
	
	/** 提交评论*/
	public static final String URL_POST_QUESTION_COMMENTS = "questeva";
	
	/** 大会服务-流水*/
	public static final String URL_GET_JOURNEY = "mytrip";
	
	/** 大会服务-生活信息-出行*/
	public static final String URL_GET_LODGEMENT = "mylodgement";

	/**
	 * Names without a doc comment are used the same way as the documented ones.
	 */
	public static final String URL_GET_MEAL_LIST = "meals";

    /** 开幕-文字*/
    public static final String URL_GET_LIVE_TEXT = "speechdetail";

    /**发送反馈意见*/
    public static final String URL_POST_FEED_BACK = "advise";

    public static final String URL_FEEDBACK = "feedback";

	/**获取问卷列表*/
	public static final String URL_GET_QUESTIONAIRE = "polllist";

	/**提交问卷*/
	public static final String URL_POST_QUESTIONAIRE = "pollanswer";

	public static final String URL_GET_ACTION_LIST = "actionlist";

	/**获取小代表活动动态*/
	public static final String URL_GET_DOC_LIST = "docs";
	/**获取小代表活动列表评论数*/
	public static final String URL_GET_DOC_COMMENT_LIST = "doccommentlist";

	/**发送小代表活动评论*/
	public static final String URL_DOC_COMMENTS_SUBMIT = "doccommentsub";
	/**删除我的小代表活动评论*/
	public static final String URL_DOC_COMMENTS_DELETE = "doccommentdel";

	public static final String URL_GET_TOPIC_DETAIL = "topicdetail";

	public static final String URL_DEL_TOPIC_COMMENTS = "subevadel";
	public static final String URL_DEL_QUESTION_COMMENTS = "questionevadel";

	/** 验证邮箱或移动邮箱的登录*/
	public static final String URL_USER_MAIL_INFO = "mailinfo";

	public static final String URL_GET_MAIL_CONFIG = "queryemailconf";
	
	/**获取我的发票列表*/
	public static final String URL_GET_RECEIPT = "myjourney2";
	
	/**提交发票信息*/
	public static final String URL_POST_RECEIPT = "journeysubmit2";

	/**
	 * These two look alike but are separate interface names.
	 */
	public static final String URL_UPDATE_LOG = "logurl";
	/**动作日志*/
	public static final String URL_UPDATE_ACTION = "actionlogsubmit";
	public static final String URL_UPDATE_AVATAR = "updateavatar";

	/**
	 * 获取短信列表 
	 */
	public static final String URL_GET_MESSAGES = "notifypull";


	/**获取个人相册*/
	public static final String URL_GET_PERSONAL_WEIBO = "myalbum";

	public static final String URL_GET_PROFILE = "userinfo";
	
	/**获取联系人*/
	public static final String URL_DETAIL_CONTACT = "guestdetail";
	/**上传或修改联系人*/
	public static final String URL_UPDATE_CONTACT = "guests2";
    /**二维码签到*/
	public static final String URL_TWOD_SIGN_INFO = "twodcheckin2";
	/**位置签到*/
	public static final String URL_ADDRESS_SIGN_INFO = "locationcheckin2";
	/**签到列表*/
	public static final String URL_GET_SIGN_INFO = "checklist";

	public static final String URL_INVALIDE_INTERFACE = "nosuchinterface";
	
	/**
	 * 视频直播中选择议题
	 */
	public static final String URL_GET_SINGLE_DAY_SCHEDULE="calendarforum";

	/**
	 * These camel-cased names are appended unchanged.
	 */
	public static final String URL_CREAT_CONFERENCE="createConf";
	public static final String URL_JOIN_CONFERENCE="joinConf";
	public static final String URL_KICK_CONFERENCE="delPartners";
	
	/** 设置邀请码 */
	public static final String URL_INVITE_SET = "inviteCode/set";
	/**
     * 选择公司*/
    public static final String URL_SELECT_COMPANY = "selectEnterprise";
    
    /**
     * 微博上报*/
    public static final String URL_SEND_UPLOG = "weiboup";
    /**
     * 取消微博上报*/
    public static final String URL_CANCEL_UPLOG = "weiboupcancel";
    
    /**注册用户*/
    public static final String URL_CMCC_REGIST_GET_VERIFY = "cmccRegist/getVerify";
    /**
     * A value with a slash, like this one or "inviteCode/set", adds a nested path under the EAS
     * address, because only query keys and values are encoded.
     */
    public static final String URL_CMCC_REGIST = "cmccRegist/regist";
    
    /** 更改密码 */
    public static final String URL_CHANGE_PWD = "changepsd";
    
    /**
     * The vote names form a group and are passed to getReqeust like the rest.
     */
    public static final String URL_GET_VOTE_LIST = "votelist";
    public static final String URL_GET_HAS_VOTE = "hasvote";
    public static final String URL_POST_VOTE_SUBMIT = "votesubmit";
    
    /**试用账号注册**/
    public static final String URL_TRY_ACCOUNT_REGISTER = "experience.html";
    
    /**
     * 获取公众账号订阅消息*/
    public static final String URL_GET_HISTORY_MESSAGE  = "PublicAccountMsg";
    /**
     *获取公众账号订阅消息详情*/
    public static final String URL_GET_HISTORY_SUB_MESSAGE = "GetPubMsgById";
    /**
     * 获取公众账号列表*/
    public static final String URL_GET_SQUARE_LIST = "publicaccountlist";
    
    /**
     * 关注公众账号*/
    public static final String URL_FOLLOW_PUB_ACCOUNT = "FollowPublicAccount";
    /**
     * 取消关注公众账号*/
    public static final String URL_UN_FOLLOW_PUB_ACCOUNT = "UnFollowPublicAccount";
    
    /**新闻评论**/
    public static final String URL_NEWS_COMMENT = "news/comment";

   /**
    * 新闻点赞
    * ***/
    public static final String URL_NEWS_LIKE = "news/like";
    /**专家微访谈资讯评论/点赞数*/
    public static final String URL_GET_ZIXUN_COMMENT_AND_LIKE_NUM = "news/num";

    /** 验证码 */
    public static final String URL_VERIFY = "verify";

    /** 收藏 */
    public static final String URL_FAVORITE = "favorite";
    /**
     * Differs from "favorite" only by its suffix, and both are full interface names.
     */
    public static final String URL_FAVORITE_LIST = "favoriteList";

    /** OA 签报 */
    public static final String OALOGIN = "oaLogin";
    /**
     * The OA names drop the URL_ prefix but are passed to getReqeust in the same way.
     */
    public static final String GETWAITSIGNLIST = "getWaitSignList";
    public static final String GETFINISHSIGNLIST = "getFinishSignList";
    public static final String GETSIGNDATA = "getSignData";
    public static final String AGREESIGN = "agreeSign";
    public static final String SELECTSTEPAFTERAGREE = "selectStepAfterAgree";
    public static final String FINDBACKSTEPS = "findBackSteps";
    public static final String SELECTBACKSTEP = "selectBackStep";

    /**
     * 拼接请求地址，args 按 key、value 成对传入
     */
    public static String getReqeust(String interfaceName, String... args) {
        // Stays null, and is returned as null, when the interface name is empty or the argument
        // count is odd. For example, getReqeust("login", "account") returns null.
        String s = null;
        // args is null only when a caller passes a null array explicitly. With no varargs it is an
        // empty array, so getReqeust("login") gives the address followed by "login", with no '?'.
        if (!TextUtils.isEmpty(interfaceName) && (args == null || args.length % 2 == 0)) {
            StringBuilder sb = new StringBuilder();
            // No separator is added, so the address must already end with one for the interface
            // name to form its own path segment.
            sb.append(XMPPLoginConfig.getInstance().getEasAddress());
            sb.append(interfaceName);
            // Steps two at a time, so args[i] is a key and args[i + 1] is its value.
            for (int i = 0; args != null && i < args.length; i += 2) {
                String key = args[i];
                String value = args[i + 1];
                // The first pair opens the query with '?', and each later pair is joined with '&'.
                if (i == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                // Keys and values are encoded with the platform default charset. For ("login",
                // "account", "a b", "pwd", "x&y"), the query is "?account=a+b&pwd=x%26y".
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));
            }
            // The full URL, query included, goes to the default logger.
            MyLogger.getLogger().d("request:" + sb.toString());
            s = sb.toString();
        }
        // Returns the built URL, or null in the cases described above.
        return s;
    }
}
