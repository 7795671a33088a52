/*
 * Runs the app's login sequence as a started, unbound Android service and reports each stage
 * through broadcasts. A start calls doLogin, which saves the credentials and asks the server for
 * an update check. checkForUpdate then either stops at an update notice or calls doEasLogin. The
 * EASLoginTask result feeds onAuthVerifySuccess, which picks a company and calls doGetProfile, and
 * GetProfileTask fills ProfileDO and finishes with loginOK, or with a success broadcast on the
 * splash path. UI code drives later steps by broadcasting BROADCAST_SERVICE_RESPONSE_ACTION to
 * responseReceiver. State is shared through ProfileDO, RCSSharedPreferences keys such as account,
 * company_id and group_id, and the static flags isLoinging and RCSApp.isReceiveServiceRunning.
 */
package com.evrerel.chinamobile.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSConfig;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.AuthRequestHandler;
import com.evrerel.chinamobile.desktop.CompanyInfo;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.LoginManager;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.Mdm;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.SdkUtils;
import com.evrerel.chinamobile.util.http.HotPotHttpClient;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import com.evrerel.chinamobile.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the AuthRequestHandler, so the EAS login task reports its outcome through
 * onAuthVerifySuccess and onAuthVerifyFailed on this same instance.
 */
public class MessageReceiveService extends Service implements
                                                   AuthRequestHandler {

    public final static MyLogger sLogger = MyLogger.getLogger("Login");

    /**
     * Set only for a start_type 2 start; GetProfileTask reads it to send the splash success
     * broadcast instead of running loginOK, then clears it.
     */
    private boolean isSplashLogin = false;
    /**
     * Filled by GetProfileTask from the optional "secretar" JSON and inserted into the collect
     * table when an online response arrives; it stays null if the profile had no such entry.
     */
    private ContactInfo secretarContactInfo;

    // 登录状态
    public final static String LOGIN_STATE = "login_state";
    // 0表示准备登录，1表示正在登录，2表示登录完成
    public final static int STATE_STANDBY = 0;
    /**
     * The login state values 0 to 2 and the LOGIN_OK / LOGIN_FAILED codes below travel under the
     * same LOGIN_STATE extra key, so receivers must check the broadcast action to tell which set a
     * value belongs to.
     */
    public final static int STATE_LOGINING = 1;
    public final static int STATE_LOGINED = 2;
    // 登录返回结果
    public final static String LOGIN_RESPONSE = "login_response";
    /**
     * Bundle key for the integer error code on a LOGIN_FAILED broadcast; it holds an HTTP status,
     * a server-derived code or a fixed local code, depending on which step failed.
     */
    public final static String LOGIN_FAILED_ERROR_CODE = "login_failed_error_code";
    /**
     * Set to false by dealException; the easLoginFailed path does not put this key at all.
     */
    public final static String LOGIN_FAILED_IS_CP = "login_failed_is_cp";

    /**
     * Sent after an update check finds a newer build; the accompanying "updateType" extra is 0 for
     * a forced update and 1 for an optional one.
     */
    public final static int LOGIN_CHECK_UPDATE_OK = 100;

    public final static int LOGIN_OK = 101;
    public final static int LOGIN_FAILED = 102;
    /**
     * Carries the parcelable "companyInfos" list so the UI can show a company picker when the
     * account belongs to more than one company and none is stored.
     */
    public static final int LOGIN_POST_COMPANY_INFO_OK = 103;
    /**
     * Request codes read from the LOGIN_RESPONSE extra by responseReceiver;
     * RESPONSE_TO_CONTACTLOAD has no case there and falls to the default branch.
     */
    public final static int RESPONSE_TO_LOGIN = 0;
    public final static int RESPONSE_TO_LOGOUT = 1;
    public final static int RESPONSE_TO_GETPROFILE = 2;
    public final static int RESPONSE_TO_CONTACTLOAD = 3;
    public final static int RESPONSE_TO_ONLINE = 4;
    public final static int RESPONSE_TO_CHANGE_QIYE = 5;

    // 服务的广播事件
    public static final String BROADCAST_SERVICE_SENT_ACTION = "broadcast_sent_chinamobile";
    /**
     * Action that responseReceiver listens for; senders must hold
     * BROADCAST_SERVICE_RESPONSE_PERMISSION, because the receiver is registered with it.
     */
    public static final String BROADCAST_SERVICE_RESPONSE_ACTION = "broadcast_response_chinamobile";
    // 只有本应用（同签名）能发给服务的广播
    public static final String BROADCAST_SERVICE_RESPONSE_PERMISSION = "com.evrerel.chinamobile.permission.SERVICE_RESPONSE";

    /**
     * Last successful update-check result, kept statically so other components can read it after
     * doLogin's listener stores it.
     */
    public static UpdateCheckTask.UpdateInfo updateInfo;
    /**
     * Static login-in-progress flag; doXMPPLogin returns early while it is true, and loginOK,
     * dealException and afterLogouted reset it to false.
     */
    public static boolean isLoinging = false;

    /**
     * Set by doLogin; doXMPPLogin reads userPassword for the XMPP login, so doLogin must have run
     * first on this instance.
     */
    private String userAccount;
    private String userPassword;

    public static boolean mtcBroadcastFlag = false;
    /**
     * Sent as the "isUserLogined" parameter of the profile request; onStartCommand sets it to
     * "false" for a restart with stored credentials and "true" for the splash and
     * explicit-credential starts.
     */
    public String isUserLogined = "false";

    /**
     * Handles commands sent by the UI; it runs on the main thread, so the tasks it starts deliver
     * their results there too.
     */
    private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int response = intent.getIntExtra(LOGIN_RESPONSE, 0);
            switch (response) {
                case RESPONSE_TO_LOGIN:
                { /** 账号登录 **/
                    // Restarts the account login directly, skipping doLogin's credential save,
                    // network check and update check.
                    doEasLogin();
                    break;
                }
                case RESPONSE_TO_LOGOUT:
                { /** 账号退出 **/
                    // Cleanup is posted to the main looper, while goToLoginActivity runs right
                    // away, so the login screen can open before the queued cleanup has finished.
                    MessageReceiveService.afterLogouted();
                    MessageReceiveService.goToLoginActivity();

                    break;
                }
                case RESPONSE_TO_GETPROFILE:
                { /** 获取用户信息profile **/
                    // The company chosen in the picker arrives as "companyId" and "groupCode"
                    // extras and goes straight to the profile request.
                    doGetProfile(intent.getStringExtra("companyId"), intent.getStringExtra("groupCode"));
                    break;
                }
                case RESPONSE_TO_ONLINE:
                {
                    MyLogger.getLogger().e("send online packet");
                    String account = RCSSharedPreferences.getString("account","");
                    String group_id = RCSSharedPreferences.getString("group_id","");
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(group_id)) {
                        // The message database key is "<phone number from account>-<group_id>", so
                        // it is switched only when both parts are stored.
                        RcsProvider.updateMessageDatebase(CommonUtil.getPhoneNum(account) + "-" + group_id);
                    }
                    // 插入小秘书
                    if (secretarContactInfo != null) {
                        ContactsUtil.getInstance(RCSApp.getInstance())
                                .insertCollectTable(secretarContactInfo);
                    }
                    // Sent whether or not the secretary contact was inserted, so listeners waiting
                    // on "finish_login_chinamobile" are always released.
                    Intent it = new Intent("finish_login_chinamobile");
                    RCSApp.getInstance().sendBroadcast(it);

                    break;
                }
                case RESPONSE_TO_CHANGE_QIYE:
                {
                    // Clears the current session the same way as a logout, then reopens
                    // LoginActivity with the change-company action instead of the logout action.
                    MessageReceiveService.afterLogouted();
                    Intent intent2 = new Intent(RCSApp.getInstance(), LoginActivity.class);
                    intent2.setAction("action_user_change_qiye_chinamobile");

                    // NEW_TASK is needed to start an activity from the application context;
                    // CLEAR_TASK removes the existing task so the user cannot navigate back into
                    // the old session.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    RCSApp.getInstance().startActivity(intent2);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        // Registration happens once per service instance; onDestroy unregisters the same receiver,
        // and leaving it registered would leak the receiver.
        super.onCreate();
        SdkLogger.Log("MessageReciverService start");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_SERVICE_RESPONSE_ACTION);
        registerReceiver(responseReceiver, intentFilter, BROADCAST_SERVICE_RESPONSE_PERMISSION, null);
        // LoginManager is set up here and torn down in onDestroy, so its lifetime matches this
        // service.
        LoginManager.init(getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkLogger.Log("MessageReciverService destroy");
        // Clearing the flag lets the next onStartCommand run a fresh login instead of returning
        // early.
        RCSApp.isReceiveServiceRunning = false;
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
        }

        // Drops the XMPP connection together with the service, so a later start has to rebuild it.
        XmppConnectionManager.getInstance().destroyConnection();
        LoginManager.destory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLogger.Log("start Message recevive service");
        // Guards against a second login when the service is started again while it is already
        // running; the flag is static on RCSApp and is cleared by onDestroy and afterLogouted.
        if (RCSApp.isReceiveServiceRunning) {
            MyLogger.getLogger("MessageReciverService").i("service alreeady ruuning return");
            return START_STICKY;
        } else {
            RCSApp.isReceiveServiceRunning = true;
        }

        // START_STICKY restarts deliver a null intent, so a restart logs in with the stored uid
        // and password, using loginType 0 (background start, update notices shown as
        // notifications). A missing start_type reads as 0 and goes to the last branch.
        if (intent == null || intent.getIntExtra("start_type", 0) == 1) {
            String account=ProfileDO.getInstance().getUid();
            String password =RCSSharedPreferences.getPassword();

            isUserLogined = "false" ;
            // doLogin returns silently if either the uid or the stored password is empty, so a
            // sticky restart after logout does nothing further.
            doLogin(account, password, 0);
        }
        else if(intent.getIntExtra("start_type", 0) == 2) {
            MyLogger.getLogger().d("this is splash login");
            isUserLogined = "true" ;
            isSplashLogin = true ;
            // The splash start goes straight to the EAS login, skipping the update check and the
            // credential save in doLogin.
            doEasLogin();
        }
        else {
            isUserLogined = "true" ;
            MyLogger.getLogger("MessageReciverService").i(
                    "service start do login with intent para "
                            + intent.getStringExtra("account"));
            // Explicit credentials from the intent use loginType 1, so an available update is
            // reported by broadcast instead of a notification and login stops there.
            doLogin(intent.getStringExtra("account"),
                    intent.getStringExtra("password"), 1);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Logs the XMPP connection in and runs loginOK on success. The connect and login calls block,
     * so they run on a new thread, while this synchronized method only checks state and prepares
     * the connection.
     */
    private synchronized void doXMPPLogin() {
        XMPPConnection connection = XmppConnectionManager.getInstance()
                .getConnection();
        // An already connected connection is treated as logged in: the OK broadcast and loginOK
        // run again, which re-runs all of loginOK's setup.
        if (connection != null && connection.isConnected()) {
            MyLogger.getLogger("doXMPPLogin").d(
                    "doXmppLogin ,but xmpp already login ok");
            Intent intent = new Intent(MessageReceiveService.BROADCAST_SERVICE_SENT_ACTION);
            intent.putExtra(MessageReceiveService.LOGIN_STATE, MessageReceiveService.LOGIN_OK);
            sendBroadcast(intent);
            loginOK();
            return;
        } else if (isLoinging) {
            MyLogger.getLogger("doXMPPLogin").d("isLogining");
            return;
        }

        // The IM account comes from ProfileDO, which GetProfileTask fills from the "imacct" field,
        // so the profile must be loaded before this runs.
        final String xmppAccount = ProfileDO.getInstance().getImacct();
        // Reaching this point means the connection is null or not connected, so init builds a new
        // connection from the configured address and port.
        if (connection == null || !connection.isAuthenticated()) {
            XmppConfig xmppLoginConfig = XmppConfig.getInstance();
            sLogger.e("doXMPPLogin，connection == null ，init it");
            XmppConnectionManager.getInstance().init(xmppLoginConfig.getXmppAddress(), xmppLoginConfig.getXmppPort());
            connection = XmppConnectionManager.getInstance().getConnection();
        }

        // A final copy is needed so the anonymous thread can capture the connection.
        final XMPPConnection connectionTmp = connection;

        new Thread() {
            @Override
            public void run() {
                try {
                    // The flag is set only once the thread runs, so it marks the blocking connect
                    // and login, not the setup above.
                    isLoinging = true;
                    sLogger.e("=xmpp start to connect");
                    if (null == connectionTmp) {
                        sLogger.e("connect is null");
                        // A null connection is routed through the same catch as a dropped
                        // connection, so it is reported with the NotConnectedException code.
                        throw new SmackException.NotConnectedException();
                    }

                    if (!connectionTmp.isConnected()) {
                        connectionTmp.connect();
                    }
                    sLogger.e(xmppAccount + "==xmpp start to login======," + "connId:" + connectionTmp.getConnectionID());
                    sLogger.d("serviceName: " + connectionTmp.getServiceName());
                    XmppConfig xmppLoginConfig = XmppConfig.getInstance();

                    // The service name is only known after connect; the conference service name is
                    // derived from it as "conference.<serviceName>".
                    xmppLoginConfig.setXmppServiceName(connectionTmp.getServiceName());
                    xmppLoginConfig.setXmppConferenceServiceName("conference." + connectionTmp.getServiceName());

                    // Message listeners are attached before authentication, so stanzas that arrive
                    // right after login are not missed.
                    MessageService.getService().initMessageListener();

                    if (!connectionTmp.isAuthenticated()) {
                        // The account is passed through StringUtils.getStringWithAppKey, and the
                        // password is the one doLogin stored in userPassword.
                        connectionTmp.login(StringUtils.getStringWithAppKey(xmppAccount), userPassword);
                    }
                    sLogger.d("xmpp login ok");
                    // 单点登录成功
                    Intent intent = new Intent(BROADCAST_SERVICE_SENT_ACTION);
                    intent.putExtra(LOGIN_STATE, LOGIN_OK);
                    sendBroadcast(intent);
                    // Reached only when connect and login did not throw; loginOK resets isLoinging
                    // and loads the per-user data.
                    loginOK();
                    sLogger.d("====xmpp login ok---done");

                } catch (SaslException e) {
                    sLogger.e("xmpp connect failue ，SaslException, wrong username or password", e);
                    dealException(e, 57617);
                } catch (IOException e) {
                    sLogger.e("xmpp connect failue ，IOException", e);
                    dealException(e, 57607);

                } catch (XMPPException e) {
                    sLogger.e("xmpp connect failue ，XMPPException", e);
                    dealException(e, 57607);

                } catch (SmackException.NotConnectedException e) {
                    sLogger.e("xmpp connect failue ，NotConnectedException", e);
                    dealException(e, 57611);

                } catch (SmackException e) {
                    sLogger.e("xmpp connect failue ，SmackException:" + e.toString(), e);
                    dealException(e, 57605);
                }
            }
        }.start();
    }

    /**
     * Shared failure path of the XMPP login thread: it releases isLoinging so a later doXMPPLogin
     * can retry, and it clears the stored company and group so the next login does not reuse them.
     */
    private void dealException(Exception e, int errorMsg) {
        if (e != null) MyLogger.getLogger("all").e("",e);
        isLoinging = false;
        Log.e("xmpp", "xmpp login error");
        RCSSharedPreferences.putString("company_id", "");
        RCSSharedPreferences.putString("group_id", "");

        // 单点登录失败
        Intent intent = new Intent(BROADCAST_SERVICE_SENT_ACTION);
        Bundle bundle = new Bundle();
        bundle.putBoolean(LOGIN_FAILED_IS_CP, false);
        bundle.putInt(LOGIN_FAILED_ERROR_CODE,errorMsg);
        intent.putExtras(bundle);
        intent.putExtra(LOGIN_STATE, LOGIN_FAILED);
        // sendBroadcast may be called from this worker thread, unlike easLoginFailed, which needs
        // a looper.
        sendBroadcast(intent);
    }

    /**
     * 检查是否需要更新
     * @param listener
     */
    public void doCheckUpdate(UpdateCheckTask.CheckUpdateListener listener) {
        // Sends the update-check request on the thread pool, so it does not queue behind tasks run
        // with plain execute; the listener receives the parsed result or the failure code.
        SdkLogger.Log("check update begin");
        UpdateCheckTask updateCheckTask = new UpdateCheckTask(listener);
        TelephonyManager telephonyManager = (TelephonyManager) RCSApp
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The "imei" parameter is filled from the stored account, and it is sent as an empty
        // string when no account is stored.
        String imei = RCSSharedPreferences.getString("account", "");
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        Integer isDev = 0;
        String version = "1.3.0";
        if (version.contains("DEV")) {
            isDev = 1;
        }

        // URLHandler.getReqeust takes the request name followed by alternating key and value
        // strings; here the keys are build, imei, isgray and version_type.
        String args = URLHandler.getReqeust("appcheck", "build",
				String.valueOf(241643), "imei", imei, "isgray",
				isDev.toString(), "version_type", "cmcc");
        SdkLogger.Log("update args is " + args);
        updateCheckTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                args);
    }

    /**
     * 登录接口
     * @param account
     * @param password
     * @param loginType
     */
    public void doLogin(String account, String password, final int loginType) {
        // Empty credentials end the call without any broadcast, so a caller waiting for LOGIN_OK
        // or LOGIN_FAILED will not hear back.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        SdkLogger.Log("======================Login dologin start");
        Intent it = new Intent("beging_check_update_chinamobile");
        RCSApp.getInstance().sendBroadcast(it);
        // Credentials are saved before the network check, so they survive a failed attempt and are
        // reused by the null-intent restart in onStartCommand.
        RCSSharedPreferences.putString("account", account);
        RCSSharedPreferences.putPassword(password);
        userAccount = account;
        userPassword = password;

        if (!NetworkUtil.isNetworkAvailable(RCSApp.getInstance())) {
            SdkLogger.Log("Login dologin failed with network error");
            // No network gives error code 7 without contacting the server; the update check and
            // the EAS login are both skipped.
            easLoginFailed(7);
        } else {
            doCheckUpdate(new UpdateCheckTask.CheckUpdateListener() {
                public void onSuc(UpdateCheckTask.UpdateInfo info) {
                    updateInfo = info;
                    SdkLogger.Log("check update finished ok result");
                    // loginType is captured by the listener, so the update decision uses the mode
                    // of this particular doLogin call.
                    checkForUpdate(info,loginType);
                }

                public void onFailed(int responseCode, String errormsg) {
                    SdkLogger.Log("check update finished failed result");
                    // An update-check failure ends the login with the check's response code; no
                    // EAS login is attempted.
                    easLoginFailed(responseCode);
                }
            });
        }
    }

    /**
     * Decides from the update info whether login goes on. A build of -1 means no update and
     * continues to doEasLogin. A forced update stops login for both types. An optional update
     * continues only for loginType 0; other loginType values fall to a default branch that does
     * nothing more.
     */
    private void checkForUpdate(UpdateCheckTask.UpdateInfo info, int loginType) {
        MyLogger.getLogger("MessageReciverService").i(
                "get update info " + info.toString());
        if (info.getBuild() != -1) {
            // 需要更新
            RCSApp.newVersion = info.getVersion() + "-" + info.getBuild();

            if (info.isForce()) {
                SdkLogger.Log("client need update and is force");
                switch (loginType) {
                    // loginType 0 is the background start, so the user is told by a notification
                    // whose tap opens MainTabActivity as a launcher entry.
                    case 0: {
                        Notification.Builder mBuilder = new Notification.Builder(
                                RCSApp.getInstance())
                                .setSmallIcon(R.drawable.app_icon)
                                .setContentTitle("小移人家更新通知")
                                .setContentText("小移人家需要更新")
                                .setTicker(
                                        RCSApp.getInstance().getString(
                                                R.string.a_new_msg_notify))
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_LIGHTS)
                                .setVibrate(new long[]{0, 150, 100, 150})
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

                        NotificationManager mNotificationManager = (NotificationManager) RCSApp
                                .getInstance().getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                        TaskStackBuilder stackBuilder = TaskStackBuilder
                                .create(RCSApp.getInstance());
                        Intent mIntent = new Intent(RCSApp.getInstance(),
                                MainTabActivity.class);

                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        stackBuilder.addNextIntent(mIntent);

                        PendingIntent resultPendingIntent = stackBuilder
                                .getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                        mBuilder.setContentIntent(resultPendingIntent);
                        // Notification id 0 is shared by both update notices, so cancelling it
                        // first replaces any older update notice.
                        mNotificationManager.cancel(0);
                        mNotificationManager.notify(0, mBuilder.build());

                        Intent broadcast = new Intent(
                                BROADCAST_SERVICE_SENT_ACTION);
                        broadcast.putExtra("updateType", 0);
                        broadcast.putExtra(LOGIN_STATE,
                                LOGIN_CHECK_UPDATE_OK);
                        sendBroadcast(broadcast);
                        // A forced update returns without logging in; the UI must react to
                        // LOGIN_CHECK_UPDATE_OK with updateType 0.
                        return;
                    }
                    case 1: {
                        Intent broadcast = new Intent(
                                BROADCAST_SERVICE_SENT_ACTION);
                        broadcast.putExtra("updateType", 0);
                        broadcast.putExtra(LOGIN_STATE,
                                LOGIN_CHECK_UPDATE_OK);
                        sendBroadcast(broadcast);
                        // Login started with explicit credentials also stops at the update
                        // broadcast; the UI decides what to do next.
                        return;
                    }
                    default:
                        break;
                }
            } else {
                SdkLogger.Log("client need update and is not force");

                switch (loginType) {
                    case 0: {
                        // 和上次提示时间相差超过3天才再次提示
                        long serverTime = info.getServerTime();
                        long localTx = System.currentTimeMillis();
                        try {
                            // The stored time is parsed as milliseconds; if parsing fails, localTx
                            // keeps the current device time, so the three-day check then compares
                            // against now.
                            localTx = Long.parseLong(RCSSharedPreferences
                                    .getString("check_update_time",
                                            "915120000000"));
                        } catch (Exception e) {
                            MyLogger.getLogger("all").e("", e);
                        }
                        // 259200000 ms is 3 days. Example: serverTime 1,000,300,000,000 and stored
                        // 1,000,000,000,000 differ by 300,000,000, which is more than 259,200,000,
                        // so the notice is shown and serverTime is stored. abs() also lets a
                        // stored time ahead of the server trigger the notice.
                        if (Math.abs(serverTime - localTx) > 259200000) {
                            // The server time, not the device time, is saved, so the next
                            // comparison is against the server's clock.
                            RCSSharedPreferences.putString("check_update_time",
                                    String.valueOf(serverTime));
                            Notification.Builder mBuilder = new Notification.Builder(
                                    RCSApp.getInstance())
                                    .setSmallIcon(R.drawable.app_icon)
                                    .setContentTitle("小移人家更新通知")
                                    .setContentText("小移人家需要更新")
                                    .setTicker(
                                            RCSApp.getInstance().getString(
                                                    R.string.a_new_msg_notify))
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_LIGHTS)
                                    .setVibrate(new long[]{0, 150, 100, 150})
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

                            NotificationManager mNotificationManager = (NotificationManager) RCSApp
                                    .getInstance().getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                            TaskStackBuilder stackBuilder = TaskStackBuilder
                                    .create(RCSApp.getInstance());
                            Intent mIntent = new Intent(RCSApp.getInstance(),
                                    MainTabActivity.class);

                            stackBuilder.addNextIntent(mIntent);

                            mIntent.setAction(Intent.ACTION_MAIN);
                            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            PendingIntent resultPendingIntent = stackBuilder
                                    .getPendingIntent(0,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                            mBuilder.setContentIntent(resultPendingIntent);
                            mNotificationManager.cancel(0);
                            mNotificationManager.notify(0, mBuilder.build());

                            Intent broadcast = new Intent(
                                    BROADCAST_SERVICE_SENT_ACTION);
                            broadcast.putExtra("updateType", 1);
                            broadcast.putExtra(LOGIN_STATE,
                                    LOGIN_CHECK_UPDATE_OK);
                            sendBroadcast(broadcast);
                        }
                        // An optional update never blocks a background login: the EAS login runs
                        // whether or not the notice was shown this time.
                        doEasLogin();
                        return;
                    }
                    case 1: {
                        Intent broadcast = new Intent(
                                BROADCAST_SERVICE_SENT_ACTION);
                        broadcast.putExtra("updateType", 1);
                        broadcast.putExtra(LOGIN_STATE,
                                LOGIN_CHECK_UPDATE_OK);
                        sendBroadcast(broadcast);
                        // With explicit credentials, an optional update still returns here without
                        // logging in, leaving the choice to the UI.
                        return;
                    }
                    default:
                        break;
                }
            }

        }
        else {
            // 不需要更新
            Intent intent = new Intent("check_update_ok_begin_login_chinamobile");
            RCSApp.getInstance().sendBroadcast(intent);
            doEasLogin();
        }
    }

    /**
     * Each call creates a new EASLoginTask, because an AsyncTask can be executed only once; plain
     * execute queues it on the shared serial executor.
     */
    public void doEasLogin() {
        SdkLogger.Log("start login eas");
        EASLoginTask task = new EASLoginTask();
        String url = URLHandler.getReqeust("login");
        task.execute(url);
    }

    /**
     *  Login success handle
     */
    public void loginOK() {
        // Two broadcasts go out on the same action and key: STATE_LOGINED (2) first, then LOGIN_OK
        // (101) after setup, so receivers can tell whether setup has finished.
        sendLoginStateBroadcast(STATE_LOGINED);
        UEProbAgent.onUserID(RCSApp.getInstance(), ProfileDO.getInstance().getUid());
        // Cleared here as well as in dealException, so the XMPP path can run again after a
        // successful login.
        isLoinging = false;

        SdkLogger.Log("LoginCliCallback mtcCliCbServLoginOk");
        // Paths are per user, for example uid u1 gives
        // "<MTC_DATA_PATH>/download/u1/Thumbnail_Small"; mkdirs also creates the download and uid
        // folders.
        RCSApp.MTC_DOWNLOAD_PATH = RCSApp.MTC_DATA_PATH + "/download/"
                + ProfileDO.getInstance().getUid();
        RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH = RCSApp.MTC_DOWNLOAD_PATH
                + "/Thumbnail_Small";
        File folder = new File(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        RCSApp.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH = RCSApp.MTC_DOWNLOAD_PATH
                + "/Thumbnail_Middle";
        File folder2 = new File(RCSApp.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH);
        if (!folder2.exists()) {
            folder2.mkdirs();
        }

        // The provider is keyed by "<uid>-<groupCode>", so the same user in another company gets
        // separate data; ProfileDO must already hold both values.
        RcsProvider.setupUser(ProfileDO.getInstance().getUid() +"-"+ProfileDO.getInstance().getGroupCode());
        MailGlobal.InitMail();
        RecipientCache.getInstance().startLoad();
        ConversationCache.getInstance().init();
        // Caches and the message service start after the provider is set up, since they depend on
        // the user's database.
        MessageService.getService().init();

        Intent it = new Intent("login_ok_begin_loading_contact_chinamobile");
        RCSApp.getInstance().sendBroadcast(it);

        sendLoginStateBroadcast(LOGIN_OK);

        // remove all cached contacts / data
        getContentResolver().delete(RcsContract.Contact2.ORGANIZATION_URI,null,null);
        getContentResolver().delete(RcsContract.Contact2.CONTACT_URI,null,null);
        getContentResolver().delete(RcsContract.Contact2.LOOKUP_URI,null,null);
        getContentResolver().delete(RcsContract.MessageContact.CONTENT_URI, null, null);
        ContactsUtil.getInstance(this).notifySuccess();
        // The refresh timer starts after the tables are cleared, so the reload fills empty tables.
        ContactsUtil.getInstance(this).startUpdateTimer();

        SdkLogger.Log("======================Login login ok");
    }

    /**
     * new Handler() uses the looper of the calling thread, so this must be called from a thread
     * that has one, such as the main thread where onPostExecute and the listener callbacks run.
     */
    void easLoginFailed(final int responseCode) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The failure broadcast carries the code in LOGIN_FAILED_ERROR_CODE; for example
                // no network gives 7 and a failed profile step gives 100003.
                Intent intent = new Intent(MessageReceiveService.BROADCAST_SERVICE_SENT_ACTION);
                Bundle bundle = new Bundle();
                bundle.putInt(LOGIN_FAILED_ERROR_CODE,responseCode);
                intent.putExtras(bundle);
                intent.putExtra(MessageReceiveService.LOGIN_STATE, MessageReceiveService.LOGIN_FAILED);
                sendBroadcast(intent);

                // A second, code-free broadcast tells EAS-specific listeners that login failed.
                Intent eas = new Intent("eas_login_fail_chinamobile");
                sendBroadcast(eas);
            }
        });
    }

    /**
     * Posts the account login and turns the HTTP response into an auth callback; onPostExecute
     * runs on the main thread.
     */
    private class EASLoginTask extends HttpPostTask {

        @Override
        protected void onPostExecute(String result) {

            int responseCode = getResponseCode();
            SdkLogger.Log("eas Login Code:" + responseCode
                    + " Response:" + result);
            if (responseCode == 200) {

                // The session cookie from the base task is stored for later requests; a missing
                // cookie is stored as an empty string.
                RCSSharedPreferences.putString("eas_session_cookie",
                        mSessionCookie == null ? "" : mSessionCookie);

                try {
                    JSONObject json = new JSONObject(result);
                    // status, time and msg are all required; if any is missing, getString throws
                    // and the failure is reported as code 6.
                    String status = json.getString("status");
                    String time = json.getString("time");
                    String msg = json.getString("msg");
                    if ("1".equalsIgnoreCase(status)) {
                        // Only status "1" counts as success; the "uinfo" object carries the
                        // per-company arrays read by onAuthVerifySuccess.
                        onAuthVerifySuccess(json.getJSONObject("uinfo"), time, msg);
                    } else {
                        // A message containing "次数" (number of times) is reported as 57618, and
                        // every other rejection as 57603, so the UI can treat the two differently.
                        if (msg.contains("次数")) {
                            onAuthVerifyFailed(57618,
                                    msg);
                        } else {
                            onAuthVerifyFailed(57603, msg);
                        }
                    }
                } catch (Exception e) {
                    MyLogger.getLogger("all").e("", e);
                    onAuthVerifyFailed(6, "数据解析出错");
                }

            } else {
                // For a non-200 response, the HTTP status code itself becomes the error code.
                onAuthVerifyFailed(responseCode, result);
            }
        }

    }

    /**
     * Ends the session. The flag reset, cache release, notification removal and HTTP close run
     * right away; the rest is posted to the calling thread's looper, so this must be called from a
     * thread that has one.
     */
    public static void afterLogouted() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                SdkLogger.Log("MessagereceiveserviceChinamobile", "ProfileSetting Mtc_CliStop");

                // Clears the token and update flag; sys_update is set back to true only by a later
                // successful profile load.
                RCSSharedPreferences.putString("https_token", "");
                RCSSharedPreferences.putBoolean("sys_update", false);
                RCSSharedPreferences.putInt("circle_notify_type", 0);
                RCSApp.getInstance().getContentResolver()
                        .delete(RcsContract.Moment.CONTENT_URI, null, null);

                SdkUtils.stopSDK();

                MailGlobal.cleanSomeFlag();

                Mdm.Release();
                RcsProvider.close();
                ProfileDO.clean();
                MessageService.getService().releaseListener();
                // CookieSyncManager.createInstance must be called before getInstance, which
                // otherwise throws; the sync pushes the cookie removal to storage.
                CookieSyncManager.createInstance(RCSApp.getInstance());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();

                ContactsUtil.getInstance(RCSApp.getInstance()).clean();
                Intent intent = new Intent();
                intent.setClass(RCSApp.getInstance(), MessageReceiveService.class);
                // Stopping the service triggers onDestroy, which unregisters the receiver and
                // tears down LoginManager and the XMPP connection.
                RCSApp.getInstance().stopService(intent);
                // Cleared directly too, so a start that comes before onDestroy runs is not turned
                // away as already running.
                RCSApp.isReceiveServiceRunning = false;
                MailGlobal.stopService();

                ContactsUtil.getInstance(RCSApp.getInstance());

                XmppConnectionManager.getInstance().destroyConnection();
            }
        });

        // Runs before the posted cleanup, so a new login attempt is not blocked by a stale flag.
        isLoinging = false;
        ConversationCache.getInstance().release();

        NotificationManager manager = (NotificationManager) RCSApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        // The HTTP client is closed on its own thread rather than on the thread that called this
        // method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HotPotHttpClient.closeHttpConnection();
            }
        }).start();
    }

    /**
     * Clears the "password" preference, then opens LoginActivity with the logout action in a fresh
     * task so the previous screens are gone.
     */
    public static void goToLoginActivity() {
        RCSSharedPreferences.putString("password", "");
        Intent intent = new Intent(RCSApp.getInstance(), LoginActivity.class);
        intent.setAction("action_user_login_out_chinamobile");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        RCSApp.getInstance().startActivity(intent);
    }

    @Override
    public void onUserCanceled() {
    }

    /**
     * Builds a CompanyInfo for each index of the parallel cid, gid, clogo, cname, province and
     * city arrays, then either loads a profile directly or asks the UI to choose a company.
     */
    @Override
    public void onAuthVerifySuccess(JSONObject result, String time, String msg) {

        SdkLogger.Log("onAuthVerifySuccess - result:"
                + result.toString());
        ProfileDO profileDO = ProfileDO.getInstance();
        profileDO.loginTime = time;
        // Falls back to the stored account when "uid" is absent from the response.
        profileDO.setUid(CommonUtil.getJsonStringValue("uid",RCSSharedPreferences.getString("account",""), result));
        profileDO.setName(CommonUtil.getJsonStringValue("uname", "", result));
        JSONArray cIds = null;
        JSONArray clogos = null;
        JSONArray cnames = null;
        JSONArray provinces = null;
        JSONArray citys = null;
        JSONArray gids = null;
        ArrayList<CompanyInfo> companyInfos = new ArrayList<CompanyInfo>();
        // 企业信息 多个cid
        try {
            cIds = result.getJSONArray("cid");
            gids = result.getJSONArray("gid");
            clogos = result.getJSONArray("clogo");
            cnames = result.getJSONArray("cname");
            provinces = result.getJSONArray("province");
            citys = result.getJSONArray("city");
            // The loop count comes from the cid array; if any other array is missing or shorter,
            // the exception is caught and the companies added before it are kept.
            int len = cIds.length();
            RCSSharedPreferences.getStringHashMap("company_logos", null);

            for (int i = 0; i < len; i++) {
                CompanyInfo companyInfo = new CompanyInfo();
                companyInfo.companyId = cIds.getString(i);
                companyInfo.groupCode = gids.getString(i);
                companyInfo.companyLogoUrl = clogos.getString(i);
                companyInfo.companyName = cnames.getString(i);
                companyInfo.province = provinces.getString(i);
                companyInfo.city = citys.getString(i);

                companyInfos.add(companyInfo);
            }

        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }

        // More than one company: reuse the stored company_id and group_id when both are set,
        // otherwise broadcast the list for the picker.
        if (companyInfos != null && companyInfos.size() > 1) {
            ProfileDO.getInstance().isOneCompany = false;

            String cid = RCSSharedPreferences.getString("company_id", "");
            String gid = RCSSharedPreferences.getString("group_id", "");
            if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(gid)) {
                // doGetProfile only starts an asynchronous task whose result arrives on the main
                // thread, so the profile fields set right after are already in place when it is
                // handled.
                doGetProfile(cid, gid);
                ProfileDO.getInstance().setGroupCode(gid);
                ProfileDO.getInstance().setCompanyId(cid);
                for (int i = 0; i < companyInfos.size(); i++) {
                    // Both groupCode and companyId must match the stored pair; without a match the
                    // company name stays unchanged.
                    if (companyInfos.get(i).groupCode.equals(gid) && companyInfos.get(i).companyId.equals(cid)) {
                        ProfileDO.getInstance().setCompanyName(companyInfos.get(i).companyName);
                        break;
                    }
                }

            }
            else {
                // 显示选择企业界面
                Intent intent = new Intent(MessageReceiveService.BROADCAST_SERVICE_SENT_ACTION);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("companyInfos",companyInfos);
                intent.putExtras(bundle);
                intent.putExtra(MessageReceiveService.LOGIN_STATE, LOGIN_POST_COMPANY_INFO_OK);
                sendBroadcast(intent);
            }
        } else {
            // The single-company branch takes the first entry and copies its name, group, id and
            // logo URL into ProfileDO.
            CompanyInfo cInfo = companyInfos.get(0);

            // get profile
            doGetProfile(cInfo.companyId, cInfo.groupCode);
            ProfileDO.getInstance().isOneCompany = true;
            ProfileDO.getInstance().setCompanyName(cInfo.companyName);
            ProfileDO.getInstance().setGroupCode(cInfo.groupCode);
            ProfileDO.getInstance().setCompanyId(cInfo.companyId);
            ProfileDO.getInstance().setCompanyLogoUrl(cInfo.companyLogoUrl);
        }
    }

    /**
     * Parses the profile response into ProfileDO and the secretary contact, then finishes login
     * with loginOK or the splash broadcast; any failure becomes code 100003.
     */
    private class GetProfileTask extends HttpPostTask {
        @Override
        protected void onPostExecute(String result) {
            int responseCode = getResponseCode();
            MyLogger.getLogger("MessageReciverService").i(
                    "profile get:" + result + " response code:" + responseCode);
            if (responseCode == 200) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    // The value is discarded, but getString throws if "msg" is absent, so a
                    // response without it is treated as a failure.
                    json.getString("msg");
                    if ("1".equalsIgnoreCase(status)) {

                        if (json.has("secretar")) {
                            // "secretar" holds a JSON object encoded as a string, so it is parsed
                            // a second time; each missing field defaults to an empty string.
                            String secretarContactInfoString = json.getString("secretar");
                            if (!TextUtils.isEmpty(secretarContactInfoString)) {
                                JSONObject secretartObject = new JSONObject(secretarContactInfoString);
                                String phone = "";
                                if (secretartObject.has("phone")) {
                                    phone = secretartObject.getString("phone");
                                }
                                String email = "";
                                if (secretartObject.has("email")) {
                                    email = secretartObject.getString("email");
                                }
                                String avatarimgurl = "";
                                if (secretartObject.has("avatarimgurl")) {
                                    avatarimgurl = secretartObject.getString("avatarimgurl");
                                }
                                String imacct = "";
                                if (secretartObject.has("imacct")) {
                                    imacct = secretartObject.getString("imacct");
                                }
                                String name = "";
                                if (secretartObject.has("name")) {
                                    name = secretartObject.getString("name");
                                }
                                secretarContactInfo = new ContactInfo();
                                secretarContactInfo.name = name;
                                secretarContactInfo.imacct = imacct;
                                secretarContactInfo.imag = avatarimgurl;
                                secretarContactInfo.tele = phone;
                                secretarContactInfo.email = email;
                            }
                        }

                        if (json.has("myCompany")) {
                            JSONArray companyArray = json.getJSONArray("myCompany");

                            // Only the first entry of "myCompany" is used for the staff company id
                            // and name.
                            JSONObject companyObject = companyArray.getJSONObject(0);
                            ProfileDO.getInstance().setStaffCompayID(companyObject.getString("id"));
                            ProfileDO.getInstance().setStarffComanyName(companyObject.getString("name"));
                        }

                        JSONObject uinfo = json.getJSONObject("data");

                        ProfileDO profileDO = ProfileDO.getInstance();
                        // uid again falls back to the stored account, so it is filled even when
                        // the profile omits it.
                        profileDO.setUid(CommonUtil.getJsonStringValue("uid",RCSSharedPreferences.getString("account",""), uinfo));
                        profileDO.setName(CommonUtil.getJsonStringValue("name", "", uinfo));
                        profileDO.setRootOrgId(CommonUtil.getJsonStringValue("rootOrgId","", uinfo));
                        JSONArray jsonArray = null;
                        // title, orgid and department are each parsed in their own try block, so
                        // one missing array leaves the others unaffected and keeps its previous
                        // ProfileDO value.
                        try {
                            jsonArray = uinfo.getJSONArray("title");
                            String[] duty = new String[jsonArray.length()];
                            for (int i = 0; i < duty.length; i++) {
                                duty[i] = jsonArray.getString(i);
                            }
                            profileDO.setDuty(duty);
                        } catch (Exception e) {
                            MyLogger.getLogger("all").e("", e);
                        }

                        jsonArray = null;
                        try {
                            jsonArray = uinfo.getJSONArray("orgid");
                            String[] departmentIds = new String[jsonArray.length()];
                            for (int i = 0; i < departmentIds.length; i++) {
                                departmentIds[i] = jsonArray.getString(i);
                            }
                            profileDO.setDepartmentIds(departmentIds);
                        } catch (Exception e) {
                            MyLogger.getLogger("all").e("", e);
                        }

                        jsonArray = null;
                        try {
                            jsonArray = uinfo.getJSONArray("department");
                            String[] departmentName = new String[jsonArray.length()];
                            for (int i = 0; i < departmentName.length; i++) {
                                departmentName[i] = jsonArray.getString(i);
                            }
                            profileDO.setDepartmentName(departmentName);
                        } catch (Exception e) {
                            MyLogger.getLogger("all").e("", e);
                        }
                        profileDO.setReadAuth(CommonUtil.getJsonIntValue(
                                "read_auth", 0, uinfo));
                        profileDO.setAvatarUrl(CommonUtil.getJsonStringValue(
                                "avatar", "", uinfo));
                        profileDO.setEmail(CommonUtil.getJsonStringValue("email",
                                "", uinfo));
                        profileDO.setShortNum(CommonUtil.getJsonStringValue("shortnum",
                                "", uinfo));

                        // The mobile phone defaults to the uid just set when "phone" is absent.
                        profileDO.setMobilePhone(CommonUtil.getJsonStringValue("phone",
                                profileDO.getUid(), uinfo));

                        profileDO.setQrCardImgUrl(CommonUtil
                                .getJsonStringValue("qrcard", "", uinfo));
                        // The IM account set here is what doXMPPLogin uses as the XMPP login name.
                        profileDO.setImacct(CommonUtil.getJsonStringValue("imacct",
                                "", uinfo));

                        String version = "main";
                        RCSConfig.targetTversion = version;

                        // customization defaults to -1; only the value 1 turns the invite
                        // preference on, and no value turns it back off.
                        int customization = CommonUtil.getJsonIntValue("customization", -1, uinfo);
                        profileDO.setCustomization(customization);

                        if (customization == 1) {
                            RCSSharedPreferences.putBoolean("INVITE_DISPALY", true);
                        }

                        MyLogger.getLogger("profile").d("get Profile success");
                        // Marks the profile as loaded; afterLogouted resets it to false.
                        RCSSharedPreferences.putBoolean("sys_update", true);

                        // On the splash path the login is only confirmed by broadcast, and
                        // loginOK's setup is not run here.
                        if(isSplashLogin) {
                            Intent eas = new Intent(
                                    "eas_login_suc_chinamobile");
                            sendBroadcast(eas);
                            isSplashLogin = false;
                        }
                        else {
                            loginOK();
                        }
                    } else {
                        // 登录失败，清除cid和gid
                        RCSSharedPreferences.putString("company_id", "");
                        RCSSharedPreferences.putString("group_id", "");
                        easLoginFailed(100003);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger("all").e("", e);
                    easLoginFailed(100003);
                }
            } else {
                MyLogger.getLogger("messageReciverService").i("get profile failed error 100003");
                easLoginFailed(100003);
            }
        }
    }

    /**
     * 获取用户信息
     *
     * @param cid
     * @param groupCode
     */
    public void doGetProfile(String cid, String groupCode) {
        MyLogger.getLogger("MessageReciverService").i("start get profile");
        RCSSharedPreferences.putString("company_id", cid);
        RCSSharedPreferences.putString("group_id", groupCode);

        String version = "1.3.0";

        GetProfileTask task = new GetProfileTask();
        task.setTaskName("GET MY PROFILE");
        // Runs on the thread pool rather than the serial executor, so it does not wait behind
        // other serial tasks; the request carries cid, gid, the fixed version string and
        // isUserLogined.
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                URLHandler.getReqeust("userinfo", "cid", cid, "gid", groupCode,
                        "version", version,"isUserLogined",isUserLogined));
    }

    @Override
    public void onAuthRequestStart(String uid) {
        Log.e("onAuthRequestStart", "uid:" + uid);
    }

    /**
     * Logs the readable message for the error code and turns the auth failure into the standard
     * LOGIN_FAILED broadcast.
     */
    @Override
    public void onAuthVerifyFailed(int errorType, String errorMsg) {
        SdkLogger.Log("onAuthVerifyFailed"
                + CommonUtil.getErrorMessage(errorType));
        easLoginFailed(errorType);
    }

    /**
     * Uses its own action, "Login_state_chinamobile", rather than BROADCAST_SERVICE_SENT_ACTION,
     * so only listeners registered for that action receive these state updates.
     */
    public void sendLoginStateBroadcast(int state) {
        Intent statebroadcastIntent = new Intent();
        statebroadcastIntent.setAction("Login_state_chinamobile");
        statebroadcastIntent.putExtra(LOGIN_STATE, state);
        sendBroadcast(statebroadcastIntent);
    }
}
