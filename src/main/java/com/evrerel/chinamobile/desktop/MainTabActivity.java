/*
 * Runs the app's main screen as an ActivityGroup whose TabHost embeds five child activities,
 * switched through a custom row of header views whose position tags index both the tab host and
 * the icon arrays. onCreate builds the tabs and registers a broadcast receiver that sets or clears
 * per-tab badges and reacts to user-conflict and connectivity broadcasts. When the launch intent
 * carries a notification type, it is routed to the matching tab or detail screen. XMPP connect,
 * login and keep-alive pings run on one background thread, queued from onCreate and again on each
 * onResume; onResume also starts update checks spaced at least fifteen minutes apart.
 * mCurrentTabIndex is the state that every tab switch must change together with the header icons,
 * label colours and the tab host.
 */
package com.evrerel.chinamobile.desktop;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.cmccWeekly.activity.CmccWeeklyActivity;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.ContactsIndexActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.WorkMomentMainActivity;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.activity.MailBaseGroup;
import com.evrerel.chinamobile.mail.activity.MailReceiveDetailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.MessageReceiveService;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.more.NewDiscoveryActivity;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.notification.activity.NotificationActivity;
import com.evrerel.chinamobile.plugincenterplat.activity.PluginCenterMainPageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.TaskListActivity;
import com.evrerel.chinamobile.teleconference.activity.TeleConferenceActivity;
import com.evrerel.chinamobile.util.CirclePageIndicator;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.DownloadProgressDialog;
import com.evrerel.chinamobile.view.UpdateActivity;
import com.evrerel.chinamobile.view.photoview.HackyViewPager;
import com.evrerel.chinamobile.zixun.activity.ZiXunActivity;
import com.evrerel.chinamobile.zixun.activity.ZixunDetialActivity;
import com.evrerel.smackx.XMPPLoginConfig;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import com.evrerel.chinamobile.util.StringUtils;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Child activities are created through getLocalActivityManager in initTabs, and getCurrentActivity
 * gives the visible one, which dispatchKeyEvent asks to handle the back key first.
 */
public class MainTabActivity extends ActivityGroup {
    private static final String EXTRA_NOTIFY_CALL = "com.juphoon.justalk.CallActivity.notify_call";
    public static final MyLogger sLogger = MyLogger.getLogger("MainTabActivity");

    private FrameLayout mMainLayout = null;
    private TabHost mTabHost = null;
    private Context mContext;
    private ViewGroup mTabHeaderContainer;
    private TabClickListener mTabClickListener;
    private LayoutInflater mInflater;
    private View mSplashView = null;
    private HackyViewPager mViewPager = null;
    private Dialog mUpdateTipDialog = null;
    private Dialog mLoadingDialog = null;
    private DownloadProgressDialog mProgressDialog = null;
    private DownloadProgressDialog newUpdateDialog = null;
    private ImageView newTabView;
    private TextView newTextView;
    /**
     * Position, from 0, of the selected tab in both the header row and the tab host; every switch
     * path restores the old position's icon and colour before writing the new one, so it must
     * always hold the tab currently shown.
     */
    private int mCurrentTabIndex = 0;
    private boolean isUpdate = false;
    /**
     * These values only build tab ids such as "tab1001" in addTab; the tab's position comes from
     * the order of the addTab calls, not from these numbers.
     */
    private final static int TAB_MSG = 1001;
    private final static int TAB_CONTACT = 1002;
    private final static int TAB_EMAIL = 1003;
    private final static int TAB_MORE = 1004;
    private final static int TAB_APPLYCENTER = 1005;
    private final static int TAB_TASK = 1006;
    private CirclePageIndicator indicator;

    /**
     * Set and cleared on the executor thread while connect and login run, so a ping is not sent on
     * a connection that is still logging in.
     */
    private boolean isXmppLogining = false;
    /**
     * A single-thread executor runs queued XMPP checks one after another, so the onCreate check
     * finishes before the one queued by the first onResume starts.
     */
    private ExecutorService mExecutorService;

    public final static int WELCOME_PAGE_NUM = 5;
    public final static int REQUEST_QUESTIONAIRE = 1000;
    private static final int DIALOG_ID_UPGRADE = 100;
    private static final int DIALOG_ID_PROGRESS = 102;

    public static final String NOTIFY_TYPE = "type";
    public static final String NOTIFY_AMOUNT_COUNT = "count";

    /**
     * The notify types are header positions used as badge indexes; NOTIFY_INFO_PUSH,
     * NOTIFY_TYPE_CIRCLE and NOTIFY_TYPE_TASK all equal 3, so each one shows or clears the same
     * badge on the fourth tab.
     */
    public static final int NOTIFY_TYPE_MSG = 0;
    public static final int NOTIFY_TYPE_MAIL = 2;
    public static final int NOTIFY_INFO_PUSH = 3;

    public static final int NOTIFY_TYPE_CIRCLE = 3;
    public static final int NOTIFY_TYPE_DISCOVERY = 4;
    public static final int NOTIFY_TYPE_TASK = 3;

    public static final long SHORT_DELAY_IN_MILLIS = 500;

    public static final long DEFAULT_DELAY_IN_MILLIS = 1500;
    public static boolean isDone = true;
    /**
     * Both arrays have five entries, one for each tab added in initTabs, indexed by header
     * position; index 3 in mTabSelected is the selected icon of the fourth tab.
     */
    private int[] mTabUnselected = {R.drawable.public_icon_tabbar_msg_nm, R.drawable.public_icon_tabbar_ads_nm,
            R.drawable.icon_gongzuoquan_nm, R.drawable.icon_ziuxn_nm, R.drawable.tabicon_discover_nm};
    private int[] mTabSelected = {R.drawable.public_icon_tabbar_msg_pre, R.drawable.public_icon_tabbar_ads_pre,
            R.drawable.icon_gongzuoquan_pre, R.drawable.icon_ziuxn_pre, R.drawable.tabicon_discover_pre};

    private Boolean isFirstLoad = false;
    private Dialog mLogoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = true;
        mInflater = LayoutInflater.from(this);
        // Created before the first doCheckXmppLogin call below, which submits work to it.
        mExecutorService = Executors.newSingleThreadExecutor();
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RCSApp.ALLOW_SHOW_DEACTED_LOGOUT_DIALOG = false;
        // Counts live instances of this screen; onDestroy lowers it again, so the pair must stay
        // balanced.
        RCSApp.getInstance().mainActivityCount++;
        mContext = this;
        setContentView(R.layout.activity_maintab);
        mMainLayout = (FrameLayout) findViewById(R.id.mainlayout);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHeaderContainer = (ViewGroup) findViewById(R.id.ll_tab_header_2);
        mViewPager = (HackyViewPager) findViewById(R.id.vp_welcome);
        mDis = (ImageView) findViewById(R.id.more_image);
        mSplashView = getLayoutInflater().inflate(R.layout.view_splash, null);
        // Tabs and their header listeners are set up before the receiver is registered, because
        // the receiver reads mTabHeaderContainer as soon as a broadcast arrives.
        initTabs();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.evrerel.chinamobile.notify.action_chinamobile");
        iFilter.addAction("beging_check_update_chinamobile");
        iFilter.addAction("check_update_ok_begin_login_chinamobile");
        iFilter.addAction("login_ok_begin_loading_contact_chinamobile");
        iFilter.addAction("beging_write_contact_db_chinamobile");
        iFilter.addAction("finish_login_chinamobile");
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        iFilter.addAction("Login_state_chinamobile");
        iFilter.addAction("user_conflict_chinamobile");
        iFilter.addAction("notification_info");
        // The receiver is unregistered in onDestroy; a second registration without that call would
        // leak it.
        registerReceiver(broadcastReceiver, iFilter);

        // The flag is read by reflection, so on a platform without the field the window just keeps
        // its default flags and only a log line is written.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.class.getField(
                    "FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            sLogger.e("NoSuchFieldException");
        } catch (IllegalAccessException e) {
            sLogger.e("Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
        }
        // Starting the timer now means the onResume that follows onCreate does not check for
        // updates; the first check waits fifteen minutes.
        lastTime = System.currentTimeMillis();
        final Intent intent = getIntent();
        if (intent != null) {
            // Only an intent with "type" equal to 1 is treated as coming from a notification and
            // routed by setUpTabByIntent.
            if (intent.getIntExtra("type", -1) == 1) {
                setUpTabByIntent(intent);
            }
            // Passing true allows a full connect and login; the later calls from onResume pass
            // false and only ping an existing session.
            doCheckXmppLogin(true);
        }
        // Clears the stored count of info pushes each time this screen is created.
        RCSSharedPreferences.putInt("info_push_num", 0);

        //启动 ContactsUtil 的 getCollectData() 方法,获取收藏信息
        ContactsUtil.getInstance(this).getCollectData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume runs the throttled update check, then the one-time invite screen, then
        // queues a connection check on the background thread.
        checkForUpdate();
        showInviteCode();
        doCheckXmppLogin(false);
    }

    /**
     * 邀请码显示
     */
    private void showInviteCode() {
        // 判断是否显示邀请码
        if (ProfileDO.getInstance().getCustomization() == 1 && RCSSharedPreferences.getInstance().getBoolean("INVITE_DISPALY", false)) {
            // The flag is cleared right after the invite screen starts, so it appears once until
            // something sets the preference again.
            Intent it = new Intent(this, FirstInviteActivity.class);
            startActivity(it);
            RCSSharedPreferences.putBoolean("INVITE_DISPALY", false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
        // shutdown lets a queued XMPP check finish but refuses new ones, so a late
        // doCheckXmppLogin after this point would throw RejectedExecutionException.
        mExecutorService.shutdown();
        SdkLogger.Log("MainTabActivity", "----- Main Destory -----");
        // Dialogs are dismissed here so none stays attached to a window that is going away.
        gotoLoginTask = null;
        hideLogoutDialog();
        hideDialog(mUpdateTipDialog);
        hideDialog(mProgressDialog);
        hideDialog(mLoadingDialog);
        RCSApp.getInstance().mainActivityCount--;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void hideLogoutDialog() {
        // The field is nulled only after a dismiss, so showLogoutDialog builds a new dialog next
        // time.
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
            mLogoutDialog = null;
        }
    }

    public void checkForUpdate() {
        long now = System.currentTimeMillis();
        // 1000 * 60 * 15 = 900,000 ms, i.e. fifteen minutes since onCreate or since the last check
        // started; the product fits in an int.
        if ((now - lastTime) > 1000 * 60 * 15) {
            sLogger.d("begin check update");
            lastTime = now;
            // lastTime moves forward before the request, so a failed check also waits another
            // fifteen minutes before the next try.
            Utility.doCheckUpdate(new UpdateCheckTask.CheckUpdateListener() {

                @Override
                public void onSuc(UpdateCheckTask.UpdateInfo info) {
                    // A build number above -1 is taken as an available update; otherwise the
                    // result is dropped.
                    if (info.getBuild() > -1) {
                        sLogger.d("check update succeed, build: " + info.getBuild());
                        RCSApp.newVersion = info.getVersion() + "-" + info.getBuild();
                        // Fallback list of one entry shown when the description has no separator;
                        // an ASCII ';' is tried before the full-width '；', so a text with both is
                        // split only on ';'.
                        String[] data = {"无更新日志"};
                        if (info.getDescription().contains(";")) {
                            data = info.getDescription().split(";");
                        } else if (info.getDescription().contains("；")) {
                            data = info.getDescription().split("；");
                        }
                        // A forced update opens the update screen on every check and records the
                        // server time, with no three-day wait.
                        if (info.isForce()) {
                            sLogger.d("is force");
                            Intent intent = new Intent(MainTabActivity.this, UpdateActivity.class);
                            intent.putExtra("data", data);
                            intent.putExtra("fileUrl", info.getFileUrl());
                            startActivity(intent);
                            RCSSharedPreferences.putString("check_update_time", String.valueOf(info.getServerTime()));
                            isUpdate = true;
                        } else {
                            sLogger.d("is not force");
                            long serverTime = info.getServerTime();
                            // Device time is the fallback when the stored value can't be parsed as
                            // a long, which makes the difference below near zero, so no dialog is
                            // shown on that check.
                            long lastShowDialogTime = System.currentTimeMillis();
                            try {
                                // The stored preference holds the server time of the last shown
                                // update screen; the default string is parsed when nothing has
                                // been stored yet.
                                lastShowDialogTime = Long.parseLong(RCSSharedPreferences.getString("check_update_time", "915120000000"));
                            } catch (Exception e) {
                                MyLogger.getLogger("all").e("", e);
                            }
                            // 3 * 24 * 3600 * 1000 = 259,200,000 ms, three days, which fits in an
                            // int. Example: stored 1,000,000,000 and server 1,300,000,000 give
                            // 300,000,000, so the screen opens; Math.abs also triggers when the
                            // stored time is later than the server time.
                            if (Math.abs(serverTime - lastShowDialogTime) > 3 * 24 * 3600 * 1000) {
                                RCSSharedPreferences.putString("check_update_time", String.valueOf(serverTime));
                                Intent intent = new Intent(MainTabActivity.this, UpdateActivity.class);
                                intent.putExtra("data", data);
                                intent.putExtra("fileUrl", info.getFileUrl());
                                startActivity(intent);
                                RCSSharedPreferences.putString("check_update_time", String.valueOf(info.getServerTime()));
                                isUpdate = true;
                            }
                        }
                    }
                }

                // A failed check does nothing; the next one waits for the fifteen-minute gap
                // measured from lastTime.
                @Override
                public void onFailed(int responseCode, String error) {
                }
            });
        }
    }

    /**
     * Time of the last update check start, set first in onCreate and read by checkForUpdate.
     */
    private long lastTime = 0;
    private TimerTask gotoLoginTask = null;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            MyLogger.getLogger().e("app get intent action " + intent.getAction());

            if ("com.evrerel.chinamobile.notify.action_chinamobile".equals(action)) {
                // Missing extras default to type 0 and count -1, and a count of -1 makes the
                // broadcast be dropped below.
                int type = intent.getIntExtra(NOTIFY_TYPE, NOTIFY_TYPE_MSG);
                int count = intent.getIntExtra(NOTIFY_AMOUNT_COUNT, -1);
                if (count < 0) {
                    return;
                }
                // type picks a header child by position, so an index outside the header row is
                // rejected before getChildAt could return null.
                if (type < 0 || type >= mTabHeaderContainer.getChildCount()) {
                    return;
                }
                // Zero hides the badge; any positive count goes to showNotifyIcon, which therefore
                // receives only counts of 1 or more from here.
                if (count == 0) {
                    closeNotifyIcon(type);
                } else {
                    showNotifyIcon(type, count);
                }
            }
            // getAction is called again here without a null check, unlike the constant-first
            // equals used for the notify action above.
            if (intent.getAction().equals("user_conflict_chinamobile")) {
                showConfilctActivity();
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
                if (connection != null) {
                    // On any connectivity change with an existing connection, the reconnection
                    // attempt counter is reset so retries start again from the first delay.
                    ReconnectionManager.resetAttempts();
                }
            }
        }
    };

    private void initTabs() {
        // setup with the local activity manager is required before adding tabs whose content is an
        // Intent.
        mTabHost.setup(getLocalActivityManager());
        // The order of these calls fixes the positions 0 to 4 that the header tags, icon arrays
        // and setCurrentTab indexes rely on.
        addTab(TAB_MSG, ConversationListActivity.class);
        addTab(TAB_CONTACT, ContactsIndexActivity.class);
        addTab(TAB_EMAIL, WorkMomentMainActivity.class);
        addTab(TAB_TASK, ZiXunActivity.class);
        addTab(TAB_MORE, NewDiscoveryActivity.class);

        mTabClickListener = new TabClickListener();
        // Each header child is tagged with its position, which TabClickListener reads back as the
        // tab to select.
        int childCount = mTabHeaderContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View tab = mTabHeaderContainer.getChildAt(i);
            tab.setOnClickListener(mTabClickListener);
            tab.setTag(i);
        }
        // Each header child is a RelativeLayout whose child 0 is the icon, child 1 the label and
        // child 2 the badge container; position 0 starts selected.
        ImageView intialTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(0)).getChildAt(0);
        intialTabView.setImageResource(mTabSelected[0]);
        mTabHost.setCurrentTab(0);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

            }
        });
    }

    private class TabClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A view without a tag leaves select at -1, which skips the switch below.
            int select = -1;
            if (v.getTag() != null) {
                select = (Integer) v.getTag();
            }
            // Tapping position 2 again while it is shown sends a refresh broadcast instead of
            // switching.
            if (mCurrentTabIndex == select && mCurrentTabIndex == 2) {
                Intent intentRefresh = new Intent("broadcast_refresh_chinamobile");
                sendBroadcast(intentRefresh);
            }
            // Entering or leaving position 3 clears its badge and, through closeNotifyIcon, resets
            // the stored info push count to 0.
            if (select == NOTIFY_TYPE_TASK || mCurrentTabIndex == NOTIFY_TYPE_TASK) {
                closeNotifyIcon(NOTIFY_TYPE_TASK);
            }
            // Re-tapping the current tab changes nothing here; only a different, tagged tab is
            // switched.
            if (select != -1 && select != mCurrentTabIndex) {
                // 恢复原来tab的背景图片和颜色
                ImageView preTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                preTabView.setImageResource(mTabUnselected[mCurrentTabIndex]);
                TextView preTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                preTextView.setTextColor(getResources().getColor(R.color.cor2));

                // 设置新的tab背景图片和颜色
                mCurrentTabIndex = select;
                newTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(select)).getChildAt(0);
                newTabView.setImageResource(mTabSelected[mCurrentTabIndex]);
                newTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                newTextView.setTextColor(getResources().getColor(R.color.cor4));

                mTabHost.setCurrentTab(mCurrentTabIndex);
            }
        }
    }

    private void addTab(int labelId, Class<?> c) {
        Intent intent = new Intent(this, c);
        // The label doubles as the tab id and the indicator text, e.g. TAB_MSG gives "tab1001".
        String tabLabel = "tab" + labelId;
        TabHost.TabSpec spec = mTabHost.newTabSpec(tabLabel);
        spec.setIndicator(tabLabel);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }

    private void setUpTabByIntent(Intent intent) {
        MyLogger.getLogger("all").d("MainTabset up tab by intent action " + intent.getAction());

        // 既然 MainTab 已经启动了，就不应该再有邮箱的 new mail 提醒了
        MailGlobal.notifyMainTabCounter(false);
        // Called only from onCreate, after initTabs, so the header and tab host already exist when
        // a case switches tabs.
        Utility.notifyDisTabCounter(this);
        // A missing extra yields NotificationContants.DEFAULT_CODE, which falls to the default
        // branch and does nothing.
        int reqeustCode = intent.getIntExtra(NotificationContants.NOTIFICATION_TYPE, NotificationContants.DEFAULT_CODE);
        switch (reqeustCode) {
            case NotificationContants.CONFERENCE:
                Intent intentt = new Intent(MainTabActivity.this, TeleConferenceActivity.class);
                startActivity(intentt);
                break;
            case NotificationContants.TASKFLOW:
                // 打开任务列表并切换到发现tab
                Intent taskIntent = new Intent(MainTabActivity.this, TaskListActivity.class);
                startActivity(taskIntent);
                // Opens the task list on top and switches to position 4 unless it is already
                // shown, restoring the old header entry first.
                if (mTabHeaderContainer != null && mCurrentTabIndex != 4) {
                    ImageView preTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                    preTabView.setImageResource(mTabUnselected[mCurrentTabIndex]);
                    TextView preTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                    preTextView.setTextColor(getResources().getColor(R.color.cor2));
                    mCurrentTabIndex = 4;
                    newTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                    newTabView.setImageResource(mTabSelected[mCurrentTabIndex]);
                    newTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                    newTextView.setTextColor(getResources().getColor(R.color.cor4));
                    mTabHost.setCurrentTab(mCurrentTabIndex);
                }
                break;
            case NotificationContants.VIEWCHATLIST:
                // 切换到消息tab
                if (mCurrentTabIndex != 0) {
                    mTabHost.setCurrentTab(0);
                    mCurrentTabIndex = 0;
                }
                break;
            case NotificationContants.STARTCHAT:
                // Both the address and the title must be present; the address picks a fixed screen
                // for "1" to "5" and a one-to-one chat for anything else.
                String fromId = intent.getStringExtra("contact_address");
                String fromName = intent.getStringExtra("title");
                if (fromId != null && fromName != null) {
                    if (fromId.equals("1")) {
                        // Takes the first stored conversation whose _type is 9 and opens it with a
                        // fixed title; when no row matches, the cursor is just closed.
                        Cursor cursor = RCSApp.getInstance().getContentResolver().query(
                                RcsContract.Conversation.CONTENT_URI,
                                Conversation.sRcsConversationColumns, "_type= 9",
                                null, null);
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                Conversation conversation = new Conversation(cursor);
                                cursor.close();
                                MessageActivity.startFromConversationList(this, conversation,
                                        getResources().getString(R.string.yiqisecretar));
                            } else {
                                cursor.close();
                            }
                        }
                    } else if (fromId.equals("2")) {
                        // 通知系统消息
                        startActivity(new Intent(this, NotificationActivity.class));

                    } else if (fromId.equals("3") || fromId.equals("4") || fromId.equals("5")) {
                        // 一企周报
                        int type = Integer.parseInt(fromId) - 2;
                        // Addresses "3", "4" and "5" map to types 1, 2 and 3, e.g. "4" - 2 = 2 is
                        // passed as the "type" extra.
                        Intent intent2 = new Intent(this, CmccWeeklyActivity.class);
                        intent2.putExtra("type", type);
                        startActivity(intent2);
                    } else {
                        // Any other address opens a one-to-one chat, with the title as the contact
                        // name.
                        MessageActivity.startFromContact1V1(this, fromId, fromName, null, false, "");
                    }
                }

                break;
            case NotificationContants.STARTGROUPCHAT:
                // -1 marks a missing conversation id; only a present id with a title leads to the
                // query.
                int conversationId = intent.getIntExtra("conversation", -1);
                String groupName = intent.getStringExtra("title");
                if (conversationId != -1 && groupName != null) {
                    // The id is placed straight into the selection, matching at most the row with
                    // that _id.
                    Cursor cursor = getContentResolver().query(RcsContract.Conversation.CONTENT_URI,
                            Conversation.sRcsConversationColumns, "_id = " + conversationId, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            Conversation conversation = new Conversation(cursor);
                            MessageActivity.startFromContactGroupIm(this, conversation, "",
                                    groupName, false);
                        }
                        // The cursor is closed whether or not a row matched.
                        cursor.close();
                    }
                }
                break;
            case NotificationContants.MAILSINGLE:
                // 切换到消息tab后打开邮件详情
                handleIntentFromNotification(intent);
                String uuid = intent.getStringExtra("uuid");
                String mailId = intent.getStringExtra("mailId");
                // The detail screen opens only when both ids are non-empty and mail configuration
                // exists; otherwise the user stays on position 0.
                if (uuid != null && !uuid.equals("") && mailId != null && !mailId.equals("") && MailConfigDO.getAllInstance() != null) {
                    Intent mailIntent = new Intent(MainTabActivity.this, MailReceiveDetailActivity.class);
                    mailIntent.putExtra("uuid", uuid);
                    mailIntent.putExtra("id", mailId);
                    startActivity(mailIntent);
                }
                break;
            case NotificationContants.MAILMULTI:
                handleIntentFromNotification(intent);
                break;
            case NotificationContants.INFODETAIL: {
                // 切换到资讯tab并打开资讯详情
                closeNotifyIcon(NOTIFY_INFO_PUSH);
                // Unlike the other branches, this one does not check mTabHeaderContainer for null
                // before using it.
                ImageView preTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                preTabView.setImageResource(mTabUnselected[mCurrentTabIndex]);
                TextView preTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                preTextView.setTextColor(getResources().getColor(R.color.cor2));

                mCurrentTabIndex = 3;
                newTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                newTabView.setImageResource(mTabSelected[mCurrentTabIndex]);
                newTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                newTextView.setTextColor(getResources().getColor(R.color.cor4));
                mTabHost.setCurrentTab(mCurrentTabIndex);

                // Detail opens only when the id is present and url, title and content are all
                // non-empty; otherwise the user is left on the list at position 3.
                int infoId = intent.getIntExtra("id", -1);
                String infoUrl = intent.getStringExtra("url");
                String infoTitle = intent.getStringExtra("title");
                String infoContent = intent.getStringExtra("content");
                if (infoId != -1 && infoUrl != null && !infoUrl.equals("") && infoTitle != null
                        && !infoTitle.equals("") && infoContent != null && !infoContent.equals("")) {
                    Intent infoIntent = new Intent(this, ZixunDetialActivity.class);
                    infoIntent.putExtra("url", infoUrl);
                    infoIntent.putExtra("title", infoTitle);
                    infoIntent.putExtra("content", infoContent);
                    infoIntent.putExtra("id", infoId);
                    startActivity(infoIntent);
                }
                break;
            }
            case NotificationContants.INFOLIST:
                // 切换到资讯tab
                if (mTabHeaderContainer != null) {
                    // 隐藏资讯tab的提醒图标
                    closeNotifyIcon(NOTIFY_TYPE_TASK);
                    // Switches the header and tab host to position 3 after the badge there has
                    // been cleared.
                    ImageView preTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                    preTabView.setImageResource(mTabUnselected[mCurrentTabIndex]);
                    TextView preTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                    preTextView.setTextColor(getResources().getColor(R.color.cor2));

                    mCurrentTabIndex = 3;
                    newTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
                    newTabView.setImageResource(mTabSelected[mCurrentTabIndex]);
                    newTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
                    newTextView.setTextColor(getResources().getColor(R.color.cor4));
                    mTabHost.setCurrentTab(mCurrentTabIndex);
                }
                break;
            default:
                break;
        }
    }

    // 必须异步处理登录后的服务登录
    private void doCheckXmppLogin(final boolean isFirstLoad) {
        // The work runs on the single executor thread, so network calls stay off the UI thread and
        // never overlap each other.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
                    // An existing, authenticated session that is not in the middle of a login only
                    // gets a ping to keep it alive; the result is only logged.
                    if (connection != null && connection.isConnected() && connection.isAuthenticated() && !isXmppLogining) {
                        MyLogger.getLogger("doCheckXmppLogin").d("xmpp ping");
                        boolean isSuc = PingManager.getInstanceFor(connection).pingMyServer();
                        MyLogger.getLogger("doCheckXmppLogin").d("xmpp ping result:" + isSuc);
                    } else if (isFirstLoad) {
                        XmppConfig config = XmppConfig.getInstance();
                        // The manager is re-created from the stored address and port before the
                        // connection is read again.
                        XmppConnectionManager.getInstance().init(config.getXmppAddress(), config.getXmppPort());
                        connection = XmppConnectionManager.getInstance().getConnection();
                        if (connection != null) {
                            // Marked before connect and login so a check queued meanwhile does not
                            // ping a half-ready connection.
                            isXmppLogining = true;
                            if (!connection.isConnected()) {
                                MyLogger.getLogger("doCheckXmppLogin").d("xmpp begin connect");
                                connection.connect();
                            }
                            // Service names come from the live connection, so they can only be set
                            // after connect; the conference name is "conference." followed by it.
                            config.setXmppServiceName(connection.getServiceName());
                            config.setXmppConferenceServiceName("conference." + connection.getServiceName());
                            MessageService.getService().initMessageListener();
                            // Login uses the profile account passed through
                            // StringUtils.getStringWithAppKey and the stored password, and runs
                            // only if the connection is not yet authenticated.
                            if (!connection.isAuthenticated()) {
                                ProfileDO profile = ProfileDO.getInstance();
                                String xmppAccount = profile.getImacct();
                                String userPassword = RCSSharedPreferences.getPassword();
                                MyLogger.getLogger("doCheckXmppLogin").d("xmpp begin login");
                                connection.login(StringUtils.getStringWithAppKey(xmppAccount), userPassword);
                            }
                            // The flag is cleared before the message service set-up calls, so
                            // those run after login has finished.
                            isXmppLogining = false;
                            MessageService.getService().initEnableSys();
                            MessageService.getService().initConferenceData();
                            MsgUtil.updateReceipetAppkey();
                        } else {
                            MyLogger.getLogger("doCheckXmppLogin").d("connection is null");
                            // Returning here also skips copying service names into
                            // XMPPLoginConfig.
                            return;
                        }
                    }
                    // 同步服务名到 XMPPLoginConfig
                    XMPPLoginConfig.getInstance().setXmppServiceName(XmppConfig.getInstance().getXmppServiceName());
                    XMPPLoginConfig.getInstance().setXmppConferenceServiceName(
                            XmppConfig.getInstance().getXmppConferenceServiceName());
                } catch (Exception e) {
                    // Any failure in connect, login or ping clears the login flag, so the next
                    // onCreate-style call can try again; the error is only logged.
                    isXmppLogining = false;
                    MyLogger.getLogger("doCheckXmppLogin").d("connection error:" + e.toString());
                }
            }
        });
    }

    private void handleIntentFromNotification(Intent intent) {
        // 切换到消息tab
        if (mTabHeaderContainer != null) {
            // Tells mail code to open its receive page, then switches the header and tab host to
            // position 0.
            MailGlobal.GO_TO_RECEIVE_PAGE = true;
            ImageView preTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
            preTabView.setImageResource(mTabUnselected[mCurrentTabIndex]);
            TextView preTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
            preTextView.setTextColor(getResources().getColor(R.color.cor2));

            mCurrentTabIndex = 0;
            newTabView = (ImageView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(0);
            newTabView.setImageResource(mTabSelected[mCurrentTabIndex]);
            newTextView = (TextView) ((RelativeLayout) mTabHeaderContainer.getChildAt(mCurrentTabIndex)).getChildAt(1);
            newTextView.setTextColor(getResources().getColor(R.color.cor4));
            mTabHost.setCurrentTab(mCurrentTabIndex);
            // Cleared after the switch so the unread mail list is built again later.
            MailGlobal.listNoRead = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean f;
        // Only the back key's down event is handled here; its up event and all other keys go to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // On position 0 the embedded activity always gets the back key first; on other
                // positions only the listed activity classes do, and a true result from them stops
                // here.
                if (mCurrentTabIndex == 0) {
                    f = getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    if (f) {
                        return f;
                    }
                } else if (getCurrentActivity().getClass() == PluginCenterMainPageActivity.class) {
                    f = getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    if (f) {
                        return f;
                    }
                }
                if (getCurrentActivity().getClass() == ContactsIndexActivity.class) {
                    f = getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    if (f) {
                        return f;
                    }
                }
                if (getCurrentActivity().getClass() == MailBaseGroup.class) {
                    f = getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    if (f) {
                        return f;
                    }
                }
                // When no child handles back, the task is sent to the background instead of
                // finishing this screen, so the tabs and connection stay alive.
                moveTaskToBack(true);
                return true;
            } catch (Exception e) {
                sLogger.d("dispatchKeyEvent .... maintabactivity find a exception！！");
                MyLogger.getLogger(getLocalClassName()).e("", e);
                // Errors from the child activities are logged and the key is still reported
                // handled, so the screen does not close.
                return true;
            }
        }
        // Non-back keys, and the back key's up event, follow normal dispatch.
        f = super.dispatchKeyEvent(event);
        return f;
    }

    private void showNotifyIcon(int type, int count) {
        // child 2 of the header entry is the badge container, and its child 0 is the count text.
        RelativeLayout rootView = (RelativeLayout) ((RelativeLayout) mTabHeaderContainer.getChildAt(type))
                .getChildAt(2);
        rootView.setVisibility(View.VISIBLE);
        TextView countView = (TextView) rootView.getChildAt(0);
        // Positions 2, 3 and 4 show a dot with no number; for them a count of 0 or less hides the
        // badge again.
        if (type == 3) {
            if (count <= 0) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                countView.setText("");
            }
        } else if (type == 4) {
            if (count <= 0) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                countView.setText("");
            }
        } else if (type == 2) {
            if (count <= 0) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                countView.setText("");
            }
        } else {
            // Other positions show the number: 1 to 9 on the round background, e.g. 7 shows "7";
            // 10 to 99 on the long one, e.g. 42; 100 or more shows "99+", e.g. 150.
            if (count < 10) {
                countView.setBackgroundResource(R.drawable.message_unread_count_bg);
                countView.setText(Integer.toString(count));
            } else if (count >= 100) {
                countView.setBackgroundResource(R.drawable.public_red_long);
                countView.setText("99+");
            } else {
                countView.setBackgroundResource(R.drawable.public_red_long);
                countView.setText(Integer.toString(count));
            }
        }
    }

    private void closeNotifyIcon(int type) {
        RelativeLayout rootView = (RelativeLayout) ((RelativeLayout) mTabHeaderContainer
                .getChildAt(type)).getChildAt(2);
        // GONE removes the badge from layout, while the dot cases in showNotifyIcon use INVISIBLE,
        // which keeps its space.
        rootView.setVisibility(View.GONE);
        // Clearing position 3 through any of the constants equal to 3 also resets the stored info
        // push count.
        if (type == NOTIFY_INFO_PUSH) {
            RCSSharedPreferences.putInt("info_push_num", 0);
        }
    }

    private ImageView mDis;
    private static final int DIALOG_ID_QUIT = 103;
    private static final int MENU_ITEM_QUIT = Menu.FIRST;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown; no items are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_QUIT:
                showDialog(DIALOG_ID_QUIT);
                break;
            default:
                break;
        }
        // Returns false for every item, including the quit item after its dialog is requested.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Built once through the managed dialog API from showDialog; the confirm button's
            // listener calls quitApp and cancel passes no listener.
            case DIALOG_ID_QUIT:
                dialog = DialogFactory.getConfirmDialog(
                        this, -1,
                        R.string.hint_quit_confirm, R.string.cancel, R.string.ok,
                        null,
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Quitting puts the app in the background rather than ending it.
                                quitApp();
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    private void quitApp() {
        // The loading dialog is shown, all notifications of this app are cancelled, and after 1500
        // ms the dialog is hidden and the task moved to the back.
        showLogoutDialog();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // The Handler is created on the UI thread here, so the delayed work runs on that thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hideDialog(mLogoutDialog);
                moveTaskToBack(true);
            }
        }, 1500);
    }

    // 被强制登出
    private void showLogoutTip() {
        // Clears the stored company and group ids before the logout broadcast and the conflict
        // dialog.
        RCSSharedPreferences.putString("company_id", "");
        RCSSharedPreferences.putString("group_id", "");

        // Sends a logout response with MessageReceiveService.RESPONSE_TO_LOGOUT for receivers of
        // "broadcast_response_chinamobile".
        Intent intentResponse = new Intent("broadcast_response_chinamobile");
        intentResponse.putExtra("login_response", MessageReceiveService.RESPONSE_TO_LOGOUT);
        sendBroadcast(intentResponse);

        // The dialog's button finishes this screen; the dialog itself is not kept in a field.
        Dialog dialog = DialogFactory.getConfilctDialog(MainTabActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        dialog.show();
    }

    private void showLogoutDialog() {
        // Created lazily once and reused; hideLogoutDialog nulls it after dismissing, so a later
        // call builds a new one.
        if (mLogoutDialog == null) {
            mLogoutDialog = DialogFactory.getLoadingDialog(this,
                    getString(R.string.hint_quit), false, null);
        }
        if (!mLogoutDialog.isShowing()) {
            mLogoutDialog.show();
        }
    }

    private void showConfilctActivity() {
        // Started from the application context, with no new-task flag added here.
        Intent conflict = new Intent(RCSApp.getInstance(), ConfictActivity.class);
        startActivity(conflict);
    }

    /**
     * Safe to call with null or an already dismissed dialog; the caller's field keeps its
     * reference.
     */
    private void hideDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
