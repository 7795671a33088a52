/*
 * Launch screen that decides where the app goes next. On a first open it clears the first-open
 * flag and shows the welcome pages. With no stored login or no network it opens login. Otherwise
 * it sets up the per-user database, caches and download folders, then runs an update check; after
 * that it shows either the welcome pages or an optional splash image with a three-second skip
 * countdown before the main tab. A launch from a notification skips all of this and forwards the
 * notification extras straight to the main tab, while a receiver registered for the whole activity
 * routes to the main flow or to login when one of the two eas login actions arrives.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.AppendOrCancelContactTask;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.MessageReceiveService;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.RecipientCache;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.more.MiguActivity;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动闪屏界面
 */

public class SplashActivity extends Activity {
    /**
     * Preference key for the first-open flag; it defaults to true, so a fresh install takes the
     * welcome path once.
     */
    private final static String IS_FIRST = "isFirst";
    /**
     * Single background thread used only for initData, so the preference reads and database setup
     * of a normal launch run off the main thread.
     */
    private ExecutorService mExecutorService;
    private SimpleDraweeView splashImg;
    private TextView skipTxt;
    private CountDownTimer countDownTimer;
    /**
     * Launch timestamps: time1 is taken in onCreate and time2 when the main tab is opened, and
     * their difference is logged as the time the splash took.
     */
    private long time1;
    private long time2;
    /**
     * Registered in onCreate for both eas login actions and unregistered in onDestroy. The success
     * action continues to the welcome pages or the main tab through goShowActvity, and any other
     * action, which here can only be the failure one, sends the user to login.
     */
    private BroadcastReceiver loginStateReveiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("eas_login_suc_chinamobile")) {
                MyLogger.getLogger("splash").d("eas login suc");
                goShowActvity();
            } else {
                MyLogger.getLogger("splash").d("eas login failed");
                goLoginActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        time1 = System.currentTimeMillis();
        MyLogger.getLogger("splash").e("onCreate");
        mExecutorService = Executors.newSingleThreadExecutor();
        IntentFilter easFilter = new IntentFilter("eas_login_suc_chinamobile");
        easFilter.addAction("eas_login_fail_chinamobile");
        registerReceiver(loginStateReveiver, easFilter);
        splashImg = (SimpleDraweeView)findViewById(R.id.splash_view);
        skipTxt = (TextView)findViewById(R.id.skip_txt);
        // Starting label only; the view stays gone until showSplash makes it visible.
        skipTxt.setText("跳过 3");
        skipTxt.setVisibility(View.GONE);

        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the tap time makes showSplash skip the image for the rest of that day,
                // since it checks this value with DateUtil.isCurrentDay.
                RCSSharedPreferences.putLong("skip_time", System.currentTimeMillis());
                goMainTabActivity();
            }
        });

        // 3100 ms with a 1000 ms tick: onTick fires at about 3100, 2100 and 1100 ms remaining, and
        // integer division shows 3, 2 and 1; onFinish then shows 0 and opens the main tab. The
        // extra 100 ms means a tick that runs slightly late, say at 2090 ms, still shows 2.
        countDownTimer = new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipTxt.setText("跳过 " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                skipTxt.setText("跳过 0");
                goMainTabActivity();
            }
        };

        Intent intent = getIntent();
        // A notification type above DEFAULT_CODE means the app was opened from a notification. The
        // main tab is launched at once, and the database is still set up here on the main thread,
        // because finish() does not stop the rest of onCreate.
        if (null != intent && intent.getIntExtra(NotificationContants.NOTIFICATION_TYPE, NotificationContants.DEFAULT_CODE) > NotificationContants.DEFAULT_CODE) {
            setUpByNotify(intent);
            if (isUserLogin()) {
                initDatabase();
            }
        } else {
            // Normal launch: the routing work runs on the single background thread.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.getLogger("splash").d("onDestroy");
        // Stops the executor taking new work, removes the receiver added in onCreate, and cancels
        // the countdown so onFinish cannot open the main tab after the activity is gone.
        mExecutorService.shutdown();
        unregisterReceiver(loginStateReveiver);
        countDownTimer.cancel();
    }

    private void initData() {
        MyLogger.getLogger("splash").d("init data");
        boolean isFirstOpen = RCSSharedPreferences.getBoolean(IS_FIRST, true);
        if (isFirstOpen) { //第一次打开走向欢迎页面
            RCSSharedPreferences.putBoolean(IS_FIRST, false);
            // Storing the current version name here means isShowWelcome finds equal names on later
            // launches and shows no welcome pages until the stored name differs.
            RCSSharedPreferences.putString("lastVersionName", "1.3.0");
            goWelcomeActivity(0);
        } else {
            // Missing login data or no network sends the user to login. The user-specific setup
            // and the update check run only when both are present.
            if (!isUserLogin() || !NetworkUtil.isNetworkAvailable(this)) {
                goLoginActivity();
            } else {
                initDatabase();
                doAppCheck();
            }
        }
    }

    private void initDatabase() {
        // Selects the provider data for this user as uid-groupCode; for example, uid abc and group
        // g1 give abc-g1. ProfileDO reads both values from the same account and group_id
        // preferences that isUserLogin checked whenever its fields are empty.
        RcsProvider.setupUser(ProfileDO.getInstance().getUid() + "-" + ProfileDO.getInstance().getGroupCode());
        MailGlobal.InitMail();
        RecipientCache.getInstance().startLoad();
        ConversationCache.getInstance().init();
        MessageService.getService().init();
        // initFilePath also reads the uid, so each account gets its own download folders.
        initFilePath();
    }

    /**
     * 初始化文件下载路径
     */
    private void initFilePath() {
        // Example: data path D and uid abc give D/download/abc, with the two thumbnail folders
        // below it.
        RCSApp.MTC_DOWNLOAD_PATH = RCSApp.MTC_DATA_PATH + "/download/" + ProfileDO.getInstance().getUid();

        RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH = RCSApp.MTC_DOWNLOAD_PATH + "/Thumbnail_Small";
        File file = new File(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
        if(!file.exists()){
            // mkdirs also creates the parent download folder if it is missing.
            file.mkdirs();
        }

        RCSApp.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH = RCSApp.MTC_DOWNLOAD_PATH + "/Thumbnail_Middle";

        File f = new File(RCSApp.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH);
        if(!f.exists()){
            f.mkdirs();
        }
    }

    private void goWelcomeActivity(int type) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Type 0 is passed on a first open and 1 when the stored version name has changed.
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }

    private void goMainTabActivity() {
        time2 = System.currentTimeMillis();
        MyLogger.getLogger("splash").e("goMainTabActivity ### " + (time2 - time1));
        Intent intent = new Intent(this, MainTabActivity.class);
        // This path gives the main tab type 2, while a notification launch passes type 1 in its
        // extras. It is reached from the skip tap, the countdown's end, showSplash and the
        // login-success broadcast.
        intent.putExtra("type", 2);
        startActivity(intent);
        finish();
    }

    private void goLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean isUserLogin() {
        // Counts as logged in only when account, password, group id and company id are all stored
        // and non-empty; any one empty value sends a normal launch to login.
        String activateAccount = RCSSharedPreferences.getString("account", "");
        String pwd = RCSSharedPreferences.getPassword();
        String groupId = RCSSharedPreferences.getString("group_id", "");
        String companyId = RCSSharedPreferences.getString("company_id", "");
        return !TextUtils.isEmpty(activateAccount) && !TextUtils.isEmpty(pwd) && (!TextUtils.isEmpty(groupId)) && (!TextUtils.isEmpty(companyId));
    }

    private boolean isShowWelcome() {
        boolean isShow = false;
        String currentVersionName = "1.3.0";
        String lastVersionName = RCSSharedPreferences.getString("lastVersionName", "");
        // True only when a previous version name is stored and differs from this build's name. It
        // then stores the new name, so the welcome pages appear once per change; an empty stored
        // name returns false.
        if (!TextUtils.isEmpty(currentVersionName) && !TextUtils.isEmpty(lastVersionName) && !currentVersionName.equals(lastVersionName)) {
            isShow = true;
            RCSSharedPreferences.putString("lastVersionName", currentVersionName);
        }

        return isShow;
    }

    private void startReceiveService() {
        // A null connection and a disconnected one both count as not connected, and only then is
        // the receive service started.
        boolean xmppConnection = XmppConnectionManager.getInstance().getConnection() != null && XmppConnectionManager.getInstance().getConnection().isConnected();
        if (!xmppConnection) {
            MyLogger.getLogger("splash").d("check login status xmpp false");
            tryConnectXmpp();
            // The running flag is cleared before the service is started with the stored account,
            // password and start type 2.
            RCSApp.isReceiveServiceRunning = false;
            String activateAccount = RCSSharedPreferences.getString("account", "");
            String pwd = RCSSharedPreferences.getPassword();
            Intent intent = new Intent(this, MessageReceiveService.class);
            intent.putExtra("account", activateAccount);
            intent.putExtra("password", pwd);
            intent.putExtra("start_type", 2);
            startService(intent);
        }
    }

    private void tryConnectXmpp() {
        // Smack 4.0's ReconnectionManager counts its attempts per reconnection run, so there is no
        // count to reset here.
    }

    /**
     * @methods 检查app是否有新版本
     */
    private void doAppCheck() {
        Utility.doCheckUpdate(new UpdateCheckTask.CheckUpdateListener() {
            @Override
            public void onSuc(UpdateCheckTask.UpdateInfo updateInfo) {
                // After any successful check the app routes to the welcome pages or the splash,
                // then starts the receive service; a failed check goes to login instead.
                if (isShowWelcome()) {
                    goWelcomeActivity(1);
                } else {
                    showSplash();
                }
                startReceiveService();
            }

            @Override
            public void onFailed(int responseCode, String msg) {
                goLoginActivity();
            }
        });
    }

    private void showSplash() {
        String imgUrl = RCSSharedPreferences.getString("screen_img", "");
        final String jumpUrl = RCSSharedPreferences.getString("screen_jump_url", "");
        long skipTime = RCSSharedPreferences.getLong("skip_time", 0);
        // A skip tap stored earlier today suppresses the image. The stored value is 0 when the
        // user has never tapped skip, and 0 never suppresses it.
        boolean isSkip = skipTime > 0 && DateUtil.isCurrentDay(skipTime);
        if (TextUtils.isEmpty(imgUrl) || isSkip) {
            goMainTabActivity();
            return;
        }

        // Fresco loads the stored image and plays animated images automatically.
        Uri uri = Uri.parse(imgUrl);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                        .setUri(uri).build();
        splashImg.setController(draweeController);

        splashImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens the jump URL only when one is stored; otherwise the tap
                // does nothing and the countdown continues.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    goDetailActvity(jumpUrl);
                }
            }
        });

        skipTxt.setVisibility(View.VISIBLE);
        // From here the countdown, a skip tap or an image tap decides when the splash closes.
        countDownTimer.start();

    }

    /**
     * 同步数据
     */
    private void synCollectData() {
        if(!RCSSharedPreferences.getBoolean("collect_syn", false)){
            return;
        }
        StringBuilder list = new StringBuilder();
        try {

            int size = -1;
            Cursor cursor = getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null, null, null, null);
            if (cursor != null)
                size = cursor.getCount();
            if (cursor == null || size <= 0) {

            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tele = ContactsUtil.getInstance(SplashActivity.this).getCollectInfoFromCursor1(cursor);
                    String imacct = cursor.getString(cursor.getColumnIndex("imacct"));
                    if (!TextUtils.isEmpty(tele)) {
                        if (!"msggw1@pubacct.li726-26".equals(imacct)) {
                            list.append(tele);
                            if (size > 2) {
                                list.append(",");
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (IllegalStateException e) {
            MyLogger.getLogger("Maintabactivity").e(e.getMessage());
        }
        //同步到服务器端
        if (list != null && list.length() > 0) {
            AppendOrCancelContactTask task = new AppendOrCancelContactTask(new AppendOrCancelContactTask.SynResultTask() {
                @Override
                public void getSynResultTask(String reslut) {
                    if (!TextUtils.isEmpty(reslut)) {
                        //更新状态
                        JSONObject obj = JSON.parseObject(reslut);
                        if (obj != null && obj.getIntValue("status") == 1) {
                            RCSSharedPreferences.putBoolean("collect_syn", true);
                        }
                    }
                }
            });
            task.addNameValuePair("phone", list.toString());
            task.addNameValuePair("type","1");
            task.execute(new String[]{URLHandler.getReqeust("favorite")});
        } else {
            RCSSharedPreferences.putBoolean("collect_syn", true);
        }
    }

    private void goShowActvity(){
        // Reached from the login-success broadcast; the welcome check also updates the stored
        // version name.
        if(isShowWelcome()){
            goWelcomeActivity(1);
        }else {
            goMainTabActivity();
        }
    }

    private void goDetailActvity(String jumpUrl) {
        // Cancelling first stops onFinish from opening a second main tab.
        countDownTimer.cancel();
        Intent mainIntent = new Intent(this, MainTabActivity.class);
        Intent intent = new Intent(this, MiguActivity.class);
        intent.putExtra("url", jumpUrl);
        Intent[] intents = new Intent[]{mainIntent, intent};
        // Starting both intents together places the main tab beneath the detail activity, so
        // leaving the detail returns to the main tab.
        startActivities(intents);
        finish();
    }

    private void setUpByNotify(Intent intent) {
        MyLogger.getLogger("splash").d("splash setUpByNotify");
        Bundle bundle = intent.getExtras();
        // Adds type 1 to the notification extras before they go to the main tab. onCreate calls
        // this only after reading a notification type from the extras, so the bundle exists here.
        bundle.putInt("type", 1);

        Intent activityIntent = new Intent(this, MainTabActivity.class);
        activityIntent.putExtras(bundle);
        startActivity(activityIntent);
        finish();
    }
}
