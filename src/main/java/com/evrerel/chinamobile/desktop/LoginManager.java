/*
 * Keeps a process-wide login state and broadcasts it on a fixed action each time it changes. init
 * must run once with the Application before anything else, because the constructor stores it and
 * registers a connectivity receiver. On each connectivity change, the receiver marks the state as
 * logged in when both the network and the XMPP connection are up. On network loss it stops the
 * SDK, drops to standby and arms a 15-second alarm. The alarm broadcasts a private action whose
 * receiver calls login(). If the network is up and a relogin is pending, login() moves to the
 * logging-in state; otherwise it cancels the alarm. destory unregisters both receivers.
 */
package com.evrerel.chinamobile.desktop;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.SdkUtils;
import com.evrerel.chinamobile.util.http.NetworkUtil;

import org.jivesoftware.smack.XMPPConnection;

public class LoginManager {

    public static final String AUTO_LOGIN_ACCOUNT = "auto_login";
    public static final String LOGIN_STATE = "loginState";

    //no login
    public static final int STATE_NONE = 0;
    //No Network
    public static final int STATE_STANDBY = 1;
    //login ing
    public static final int STATE_LOGINING = 2;
    //logined
    public static final int STATE_LOGINED = 3;
    //login out ing
    public static final int STATE_LOGOUTING = 4;

    /**
     * Static and shared by every path below; the constructor sets it to STATE_STANDBY.
     */
    public static int loginState = STATE_NONE;
    /**
     * Delay of 15000 ms between a failure and the relogin alarm.
     */
    private static final long RELOGIN_TRIGGER = 15 * 1000L;
    private static final String RELOGIN_ACTION = "com.juphoon.justalk.relogin_action_chinamobile";
    public static LoginManager instance = null;
    /**
     * Set only when the network drops while logged in; login() advances the state only while this
     * is true.
     */
    public boolean needRelogin = false;

    /**
     * Assigned in the constructor, so it is null until init runs, and sendBroadcast drops every
     * intent sent before then.
     */
    private static Application app;
    private BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        //check network change
        @Override
        public void onReceive(final Context context, Intent intent) {
            // If the network is up but the XMPP connection is down, neither branch runs and the
            // state stays as it is; login() is still called on every change.
            if (instance != null) {
                XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
                boolean mXmppIsOnline = false;
                if (connection != null && connection.isConnected()) {
                    mXmppIsOnline = true;
                }
                if (NetworkUtil.isNetworkAvailable(app) && mXmppIsOnline) {
                    loginState = STATE_LOGINED;
                    sendLoginStateBroadcast(loginState);
                } else if (!NetworkUtil.isNetworkAvailable(app)) {
                    if (loginState == STATE_LOGINED) {
                        instance.needRelogin = true;
                    }
                    instance.loginFailed(10001);
                }
            }
            login();
        }
    };
    private BroadcastReceiver mReloginReceiver;

    private LoginManager(Application app) {
        this.app = app;
        loginState = STATE_STANDBY;

        // Set here as well, so init's assignment stores the same object, and the receiver
        // registered next finds a non-null instance.
        instance = this;

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        app.registerReceiver(mConnectivityChangeReceiver, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Intent.ACTION_NEW_OUTGOING_CALL);// phone
        intentFilter1.addAction(Intent.ACTION_BATTERY_LOW); // battery low
        intentFilter1.addAction(Intent.ACTION_SHUTDOWN); // power off
        intentFilter1.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); // phone state change
        intentFilter1.setPriority(Integer.MAX_VALUE);
        intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
        SdkLogger.Log("rcs-e service created");
        SdkLogger.Log("RcsService", "service startCommand");

    }

    /**
     * Creates the singleton only once; later calls with another Application are ignored.
     */
    public static void init(Application app) {
        if (instance == null) {
            instance = new LoginManager(app);
        }
    }

    public static void sendBroadcast(Intent broadIntent) {
        if (app != null && broadIntent != null) {
            app.sendBroadcast(broadIntent);
        }
    }

    private void login() {
        // new Handler() binds to the calling thread's Looper, so login() must run on a thread that
        // has one; the body runs after the current message has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SdkLogger.Log("LoginManager", "RcsService mLoginRunnable run");
                if (NetworkUtil.isNetworkAvailable(app)) {
                    if (needRelogin) {
                        if (loginState < STATE_LOGINING) {
                            loginState = STATE_LOGINING;
                            sendLoginStateBroadcast(loginState);
                            SdkLogger.Log("RcsService", "Rcs-e: Connecting");
                            SdkLogger.Log("xxx", "Rcs-e: Connecting");
                            UEProbAgent.onEvent(app, "USER RELOGIN", "user:"+RCSSharedPreferences.getString("account",""), -1);
                            UEProbAgent.onUserID(app, ProfileDO.getInstance().getUid());
                            MyLogger.getLogger("all").d("USER RELOGIN" + ProfileDO.getInstance().getUid());
                        }
                    } else {
                        // With no relogin pending, any scheduled relogin alarm is cancelled.
                        cleanTimer();
                    }
                } else {
                    loginState = STATE_STANDBY;
                    sendLoginStateBroadcast(loginState);
                    SdkLogger.Log("LoginManager", "Rcs-e: Network unavailable");
                    cleanTimer();
                }
            }
        });
    }

    /**
     * Only stopSDK is deferred. The standby state and its broadcast go out at once, before the SDK
     * has stopped.
     */
    public void loginFailed(final int iStatCode) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SdkLogger.Log("RcsService", "RcsService loginFailed Mtc_CliStop");
                SdkLogger.Log("ZZZ", "RcsService loginFailed Mtc_CliStop");
                SdkUtils.stopSDK();
            }
        });
        loginState = STATE_STANDBY;
        sendLoginStateBroadcast(loginState);
        startRelogin();
    }

    private void startRelogin() {
        // The relogin receiver is created and registered once, then reused by later failures.
        if (mReloginReceiver == null) {
            mReloginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SdkLogger.Log("RcsService", "RcsService mReloginReceiver onReceive");
                    login();
                }
            };
            app.registerReceiver(mReloginReceiver, new IntentFilter(RELOGIN_ACTION));
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with an equal PendingIntent replaces the earlier one, so repeated
        // failures keep a single alarm. For example, a failure at elapsed time 100000 ms fires at
        // 115000 ms, waking the device if needed.
        am.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + RELOGIN_TRIGGER, reloginOperation(app));
    }

    private void cleanTimer() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // cancel matches an equal PendingIntent, which reloginOperation rebuilds from the same
        // request code and action.
        am.cancel(reloginOperation(app));
    }

    private static PendingIntent reloginOperation(Context context) {
        // Request code 0 and the bare action make every call produce an equal PendingIntent;
        // FLAG_UPDATE_CURRENT keeps the existing one.
        return PendingIntent.getBroadcast(context, 0, new Intent(RELOGIN_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Unregisters both receivers and clears instance so init can build a new one; loginState keeps
     * its last value.
     */
    public static void destory() {
        if (instance != null) {
            SdkLogger.Log("service onDestroy " + loginState);
            if (instance.mConnectivityChangeReceiver != null) {
                app.unregisterReceiver(instance.mConnectivityChangeReceiver);
            }
            if (instance.mReloginReceiver != null) {
                app.unregisterReceiver(instance.mReloginReceiver);
            }
            instance = null;
        }
    }

    /**
     * Receivers read the state from the LOGIN_STATE int extra.
     */
    public static void sendLoginStateBroadcast(int state) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("Login_state_chinamobile");
        broadcastIntent.putExtra(LoginManager.LOGIN_STATE, state);
        sendBroadcast(broadcastIntent);
    }
}
