package com.evrerel.chinamobile.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.MessageReceiveService;

/**
 * Logs in after registering or setting a new password, as the login screen does: it starts the
 * message receive service with the account and password and hands its answers to the screen's
 * callback (done, failed, or an update to take first). A choice of company, which only the login
 * screen offers, goes to the callback as failed, and so to the login screen.
 */
public class RegistLoginManager {

    public interface RegistCallback {
        void loginComplete();

        void loginFailed(Intent intent);

        void onUpdate(Intent intent);
    }

    /** As long as the login screen waits for an answer. */
    private static final long LOGIN_TIMEOUT = 600 * 1000;

    private static RegistLoginManager instance;
    private static RegistCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback == null) {
                return;
            }
            if ("finish_login_chinamobile".equals(intent.getAction())) {
                callback.loginComplete();
                return;
            }
            switch (intent.getIntExtra(MessageReceiveService.LOGIN_STATE, MessageReceiveService.LOGIN_FAILED)) {
                case MessageReceiveService.LOGIN_FAILED:
                case MessageReceiveService.LOGIN_POST_COMPANY_INFO_OK:
                    handler.removeCallbacksAndMessages(null); // the answer came: no timeout after it
                    callback.loginFailed(intent);
                    break;
                case MessageReceiveService.LOGIN_CHECK_UPDATE_OK:
                    callback.onUpdate(intent);
                    break;
                default:
                    break;
            }
        }
    };

    public static synchronized RegistLoginManager getInstance() {
        if (instance == null) {
            instance = new RegistLoginManager();
        }
        return instance;
    }

    public static void setCallback(RegistCallback cb) {
        callback = cb;
    }

    public void login(Context context, String account, String password) {
        unregistBroadcast(context);
        registered = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(MessageReceiveService.BROADCAST_SERVICE_SENT_ACTION);
        filter.addAction("finish_login_chinamobile");
        registered.registerReceiver(receiver, filter);

        Intent intent = new Intent(context, MessageReceiveService.class);
        if (RCSApp.isReceiveServiceRunning) {
            context.stopService(intent);
            RCSApp.isReceiveServiceRunning = false;
        }
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        intent.putExtra("start_type", 0);
        context.startService(intent);
    }

    public void unregistBroadcast(Context context) {
        if (registered != null) {
            registered.unregisterReceiver(receiver);
            registered = null;
        }
    }

    public void resetTimer(Runnable timeout) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, LOGIN_TIMEOUT);
    }

    public void destroyTimer(Runnable timeout) {
        handler.removeCallbacks(timeout);
    }
}
