/*
 * Runs the login screen: it checks the account and password, starts MessageReceiveService with
 * them, and then drives the UI only from broadcasts the service sends back. loginStateReceiver
 * handles the "login_state" results (failure, the company list, an update offer). reciver maps the
 * stage actions onto setLoadingState stages 1 to 5 and handles a user conflict. Both receivers are
 * registered in onStart and unregistered in onStop. Stage 3 starts a looping pulse over 24 logo
 * views and polls contact-load progress through handler. Stage 5 replaces the pulse with a
 * spin-out animation and ends in gotoMainTab. Every answer to the service goes out as a
 * "broadcast_response_chinamobile" broadcast carrying a "login_response" extra.
 */
package com.evrerel.chinamobile.desktop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.message.MessageReceiveService;
import com.evrerel.chinamobile.more.upgrade.RCSAppUpdateUtil;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.register.activity.GetVerifyCodeActivity;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.util.download.DownloadTask;
import com.evrerel.chinamobile.util.imageloader.ImageManager;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.DownloadProgressDialog;
import com.evrerel.chinamobile.view.EditTextWithDel;
import com.evrerel.chinamobile.view.UpdateActivity;
import com.evrerel.smackx.XMPPLoginConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Activity for user login.
 */
public class LoginActivity extends Activity {

    /**
     * Shared logger used for the failure error code and the server-settings menu.
     */
    public static final MyLogger sLogger = MyLogger.getLogger("LoginActivity");

    private RelativeLayout activityRootView;

    /**
     * Delay in milliseconds between starting one wave ring and the next: wave2 starts at 600 ms
     * and wave3 at 1200 ms.
     */
    private static final int ANIMATIONEACHOFFSET = 600;// 波纹动画间隔

    /**
     * There is one set per ring so each ImageView runs its own animation instance; all three are
     * built by getNewAnimationSet in onCreate.
     */
    private AnimationSet aniSet;
    private AnimationSet aniSet2;
    private AnimationSet aniSet3;

    private TextView btn;// 首页开始

    private ImageView wave1, wave2, wave3;// 波纹
    private EditTextWithDel mETAccount;
    private EditTextWithDel mETPassword;
    private Button mLoginBtn;
    private InputMethodManager inputMethodManager;
    private View input_temp;
    private Dialog mLoadingDialog;
    private Dialog mUpdateTipDialog = null;
    private DownloadProgressDialog mProgressDialog = null;
    private DownloadProgressDialog newUpdateDialog = null;
    private Dialog choseCompanyDialog = null;
    private float width;
    private ImageView mIVCompanyLogo;
    private HashMap<String, String> mComanyLogoHashMap;
    private boolean isonclick = false;

    /**
     * Set to true by doDownload; onResume reads it to decide whether to tell the service to keep
     * the login.
     */
    private boolean waitForDownNewVersion = false;

    /**
     * Set when a company switch auto-submits the stored password.
     */
    private boolean isSwithingCompany = false;

    CharSequence mChars;
    long time = 0L;
    boolean isfirst = true;

    /**
     * Progress view shown from stage 3 onward and after a company is chosen, in place of
     * login_input_layout.
     */
    private LoadingProgress loadingView;
    /**
     * True after the back key has moved the task to the background; checkAppOnSafe skips its
     * warning toast while it is set, and onResume clears it.
     */
    private boolean isBack = false;

    /**
     * Exactly 24 view ids, indices 0 to 23. startRotateAnimation loops to 24 and
     * MyAnimatorListener wraps after 23, so this array must keep that length.
     */
    private int[] logo = new int[]{R.id.iv_logo_white1, R.id.iv_logo_white2, R.id.iv_logo_white3, R.id.iv_logo_white4, R.id.iv_logo_white5, R.id.iv_logo_white6, R.id.iv_logo_white7, R.id.iv_logo_white8, R.id.iv_logo_white9, R.id.iv_logo_white10, R.id.iv_logo_white11, R.id.iv_logo_white12, R.id.iv_logo_white13
            ,R.id.iv_logo_white14,R.id.iv_logo_white15,R.id.iv_logo_white16,
            R.id.iv_logo_white17,R.id.iv_logo_white18,R.id.iv_logo_white19,
            R.id.iv_logo_white20,R.id.iv_logo_white21,R.id.iv_logo_white22,
            R.id.iv_logo_white23,R.id.iv_logo_white24
    };
    /**
     * Maps the service's progress actions onto stages 1 to 5. Stages 1 and 2 restart the 10-minute
     * loading timeout. Stage 3 removes it, because contact loading then has its own progress.
     * Stage 4 leaves the timer alone.
     */
    private BroadcastReceiver reciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SdkLogger.Log("LoginActivity", "get login status " + intent.getAction());
            if (intent.getAction().equals("beging_check_update_chinamobile")) {
                resetTimer();
                setLoadingState(1);
            } else if (intent.getAction().equals("check_update_ok_begin_login_chinamobile")) {
                resetTimer();
                setLoadingState(2);
            } else if (intent.getAction().equals("login_ok_begin_loading_contact_chinamobile")) {
                destroyTimer();
                setLoadingState(3);
            } else if (intent.getAction().equals("beging_write_contact_db_chinamobile")) {
                setLoadingState(4);
            } else if (intent.getAction().equals("finish_login_chinamobile")) {
                // Must be set before the spin-out starts, so that the pulse chain in
                // MyAnimatorListener stops instead of starting the next logo.
                stop = true;
                setLoadingState(5);

                // Hides the bar first, then runs the spin-out; that animation's last set pushes
                // progress to 100 and leads to the begin screen.
                findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
                startRotateAnimation();
            }

            // 用户被顶
            if (intent.getAction().equals("user_conflict_chinamobile")) {
                // Tested separately from the stage chain above, so a conflict is handled whatever
                // stage the login is in.
                showConfilctActivity();
            }

        }

    };

    /**
     * Shows the conflict dialog. Confirming it clears the selected company and group, tells the
     * service to log out, and closes the activity.
     */
    private void showConfilctActivity() {
        Dialog dialog = DialogFactory.getConfilctDialog(LoginActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RCSSharedPreferences.putString("company_id", "");
                RCSSharedPreferences.putString("group_id", "");

                Intent intent = new Intent("broadcast_response_chinamobile");
                intent.putExtra("login_response", MessageReceiveService.RESPONSE_TO_LOGOUT);  // Cancel login
                sendBroadcast(intent);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Called from every onStart; onStop unregisters the same receiver, so registrations stay
     * paired and never stack up.
     */
    private void initReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("beging_check_update_chinamobile");
        intentFilter.addAction("check_update_ok_begin_login_chinamobile");
        intentFilter.addAction("login_ok_begin_loading_contact_chinamobile");
        intentFilter.addAction("beging_write_contact_db_chinamobile");
        intentFilter.addAction("finish_login_chinamobile");
        intentFilter.addAction("user_conflict_chinamobile");
        registerReceiver(reciver, intentFilter);

    }


    /**
     * Binds the views and listeners, prefills the account, then branches on the intent action:
     * logout, company switch, or a normal start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SdkLogger.Log("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the screen on while this window is visible, so a long login or contact load is not
        // cut off by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView versionTV = (TextView) findViewById(R.id.tv_app_version);
        // The version shown is the literal "1.3.0", formatted into the app_version string resource
        // rather than read from the package.
        versionTV.setText(String.format(getResources().getString(R.string.app_version), "1.3.0"));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        width = dm.widthPixels;
        mIVCompanyLogo = (ImageView) findViewById(R.id.user_header);
        mComanyLogoHashMap = RCSSharedPreferences.getStringHashMap("company_logos", null);
        activityRootView = (RelativeLayout) findViewById(R.id.login_container);

        mETAccount = (EditTextWithDel) findViewById(R.id.et_username);
        mETPassword = (EditTextWithDel) findViewById(R.id.et_password);
        mLoginBtn = (Button) findViewById(R.id.bt_login);
        // Saves the logo's starting margins into initMarginBottom and initMarginTop.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIVCompanyLogo.getLayoutParams();
        initMarginBottom = lp.bottomMargin;
        initMarginTop = lp.topMargin;

        // Treats a gap of more than 100 px between the root view's height and the container's
        // height as an open keyboard. For example, 1920 minus 1100 is 820, so login_bottom_img is
        // hidden; when the gap drops back to 100 or less it is shown again.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably
                    // a keyboard...
                    findViewById(R.id.login_bottom_img).setVisibility(View.INVISIBLE);

                } else if (heightDiff <= 100) {
                    findViewById(R.id.login_bottom_img).setVisibility(View.VISIBLE);
                }
            }
        });

        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // On a tap it resets the container's top margin and hides the keyboard after 100 ms. Only
        // when checkForm passes does it restart MessageReceiveService with the typed credentials.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-shot Timer; the task cancels the timer after it runs, so its thread does
                // not linger.
                final Timer timer = new Timer();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activityRootView.getLayoutParams();
                lp.topMargin = 0;
                activityRootView.setLayoutParams(lp);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        inputMethodManager.hideSoftInputFromWindow(mLoginBtn.getWindowToken(), 0);
                        timer.cancel();
                    }
                }, 100);
                String account = mETAccount.getText().toString();
                String password = mETPassword.getText().toString();

                if (checkForm()) {
                    // RCSApp.isReceiveServiceRunning is a shared flag. A running service is
                    // stopped first so that the new start carries the current account and
                    // password, and the flag is cleared to match.
                    if (RCSApp.isReceiveServiceRunning) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MessageReceiveService.class);

                        stopService(intent);
                        RCSApp.isReceiveServiceRunning = false;
                    }
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MessageReceiveService.class);
                    intent.putExtra("account", account);
                    intent.putExtra("password", password);
                    intent.putExtra("start_type", 0);
                    startService(intent);
                }
            }
        });

        // Opens the verification-code screen for password recovery, passing whatever is in the
        // account field (possibly empty) as "phone".
        findViewById(R.id.btn_find_psd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, GetVerifyCodeActivity.class);
                String account = mETAccount.getText().toString();
                intent.putExtra("type", "login");
                intent.putExtra("phone", account);
                intent.putExtra("oa", false);
                startActivity(intent);

            }
        });

        // Prefills the account from the stored "account" value passed through
        // CommonUtil.getPhoneNum; if the result is empty, the account field gets focus instead.
        String account = CommonUtil.getPhoneNum(RCSSharedPreferences.getString("account", ""));
        if (TextUtils.isEmpty(account)) {
            mETAccount.requestFocus();
        } else {
            mETAccount.setText(account);

        }

        // 根据Intent判断是从不同地方进来的
        Intent intent = getIntent();
        if (intent != null && "action_user_login_out_chinamobile".equals(intent.getAction())) { // 账号登出
            // 清除password和autoLogin
            RCSSharedPreferences.putBoolean("auto_login", false);
            // Logout wipes the stored password and the company and group selection, so the user
            // has to type the password again.
            RCSSharedPreferences.putString("password", "");
            RCSSharedPreferences.putString("group_id", "");
            RCSSharedPreferences.putString("company_id", "");
            if (mETPassword != null) {
                mETPassword.setFocusable(true);
                mETPassword.setFocusableInTouchMode(true);
                mETPassword.requestFocus();
            }
        } else if (intent != null && "action_user_change_qiye_chinamobile".equals(intent.getAction())) { // 切换企业
            // 清除autoLogin
            RCSSharedPreferences.putBoolean("auto_login", false);
            RCSSharedPreferences.putString("group_id", "");
            RCSSharedPreferences.putString("company_id", "");
            // Company switch: if a password is stored, it is filled in, the input panel is hidden,
            // and performClick runs the login listener at once with no user action. With no stored
            // password, only the password field is focused.
            String pass = RCSSharedPreferences.getPassword();
            if (TextUtils.isEmpty(pass)) {
                mETPassword.requestFocus();
            } else {
                isSwithingCompany = true;
                mETPassword.setText(pass);
                findViewById(R.id.login_input_layout).setVisibility(View.INVISIBLE);
                // performClick runs the listener synchronously, including checkForm, so an empty
                // account still stops here with a toast.
                mLoginBtn.performClick();
            }

        } else {
            // A normal launch turns auto_login on and prefills the stored password, but it does
            // not start the login itself.
            RCSSharedPreferences.putBoolean("auto_login", true);
            ViewUtil.setCursorToEnd(mETAccount);
            mETPassword.setText(RCSSharedPreferences.getPassword());
        }

        // The flag is looked up by reflection. If the field is absent, NoSuchFieldException is
        // logged and the window keeps its current flags.
        try {
            int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            getWindow().addFlags(flag);
        } catch (NoSuchFieldException e) {
            SdkLogger.Log("LoginActivity", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SdkLogger.Log("LoginActivity", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
        }

        // Three separate sets, so each wave ring can be started and cleared on its own.
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();

        btn = (TextView) findViewById(R.id.btn_begin);

        wave1 = (ImageView) findViewById(R.id.wave1);
        wave2 = (ImageView) findViewById(R.id.wave2);
        wave3 = (ImageView) findViewById(R.id.wave3);

        // Pressing the begin button removes any pending navigation message and opens the main tab
        // at once; release or cancel only stops the waves. Returning true consumes every touch
        // event.
        btn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(1365);
                        gotoMainTab();
                        break;
                    case MotionEvent.ACTION_UP:
                        cancalWaveAnimation();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancalWaveAnimation();
                        break;
                }
                return true;
            }
        });
        loadingView = (LoadingProgress) findViewById(R.id.loading_view);
    }

    /**
     * Registration happens here, and unregistration in onStop, so broadcasts arrive only while the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_sent_chinamobile");
        registerReceiver(loginStateReceiver, intentFilter);
        initReciver();


    }

    /**
     * Progress and result broadcasts sent while the activity is stopped are not received and are
     * not replayed later.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (loginStateReceiver != null) {
            unregisterReceiver(loginStateReceiver);
        }

        if (reciver != null) {
            unregisterReceiver(reciver);
        }
    }

    /**
     * Returns true only when both fields are non-empty. The account is checked first, and the
     * toast names the first empty field. TextUtils.isEmpty tests length only, so input made only
     * of spaces passes.
     */
    private boolean checkForm() {
        boolean valid = false;

        String account = mETAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.hint_check_input_error), getString(R.string.username)),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mETPassword.getText())) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.hint_check_input_error), getString(R.string.password)),
                    Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Puts the input panel back over the progress view and dismisses the loading dialog. It does
     * nothing while loadingView is still unbound.
     */
    public void showLoginPanel() {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            findViewById(R.id.login_input_layout).setVisibility(View.VISIBLE);
            hideDialog(mLoadingDialog);
        }
    }

    /**
     * Creates a new non-cancelable loading dialog on every call and overwrites mLoadingDialog, so
     * any earlier dialog must be dismissed first; stage 2 does exactly that.
     */
    public void showContactDBTips(String message) {
        mLoadingDialog = DialogFactory.getLoadingDialog(LoginActivity.this, message, false, null);

        mLoadingDialog.show();

    }

    private void showUpdateTipDialog() {
        if (mUpdateTipDialog != null && !mUpdateTipDialog.isShowing()) {
            mUpdateTipDialog.show();
        }
    }

    int initMarginBottom;

    int initMarginTop;

    /**
     * Marks an update as in progress and reuses a single progress dialog across calls. Each call
     * creates a fresh DownloadTask that reports into that dialog. The type argument decides what
     * the cancel button tells the service: 0 keeps the login, and any other value logs out, clears
     * the password and finishes.
     */
    private void doDownload(final UpdateCheckTask.UpdateInfo updateInfo, final int type) {
        waitForDownNewVersion = true;

        String fileUrl = updateInfo.getFileUrl();

        if (mProgressDialog == null) {
            mProgressDialog = RCSAppUpdateUtil.createProgressDialog(LoginActivity.this, updateInfo);
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        final DownloadTask downloadTask = RCSAppUpdateUtil.createDownloadTask(fileUrl,
                RCSAppUpdateUtil.createIDownloadCallback(mProgressDialog));
        mProgressDialog.setCancelable(false);
        mProgressDialog.getOkBtn().setVisibility(View.GONE);
        mProgressDialog.getOkBtn().setText(R.string.pause);
        // An AsyncTask cannot be run twice. Pause therefore cancels the running task, and resume,
        // which sees it as FINISHED, calls doDownload again to get a new task. A PENDING task
        // ignores the button.
        mProgressDialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resume or pause download
                AsyncTask.Status status = downloadTask.getStatus();
                if (status != AsyncTask.Status.PENDING) {
                    if (status == AsyncTask.Status.RUNNING) {
                        downloadTask.cancel(true);
                        mProgressDialog.getOkBtn().setText(R.string.resume_download);
                    } else if (status == AsyncTask.Status.FINISHED) {
                        doDownload(updateInfo, type);
                        mProgressDialog.getOkBtn().setText(R.string.pause);
                    }
                }
            }
        });

        // Cancelling stops the task only if it has not finished yet, then always dismisses the
        // dialog and sends the answer that matches type.
        mProgressDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop download
                AsyncTask.Status status = downloadTask.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {
                    downloadTask.cancel(true);
                }
                mProgressDialog.dismiss();
                if (type == 0) { // update
                    Intent intent = new Intent("broadcast_response_chinamobile");
                    intent.putExtra("login_response", MessageReceiveService.RESPONSE_TO_LOGIN);  // Keep login
                    sendBroadcast(intent);
                } else { // force update
                    Intent intent = new Intent("broadcast_response_chinamobile");
                    intent.putExtra("login_response", MessageReceiveService.RESPONSE_TO_LOGOUT);  // Cancel login
                    sendBroadcast(intent);

                    RCSSharedPreferences.putString("password", "");
                    finish();

                }
            }
        });

        // The thread-pool executor lets the download run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Finishes after starting MainTabActivity, so pressing back there does not return to the login
     * screen.
     */
    private void gotoMainTab() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Safe to call with null or an already hidden dialog; used for every dialog field.
     */
    private void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A missing "login_state" extra defaults to LOGIN_FAILED, so an intent without it is handled
     * as a failure.
     */
    private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("login_state", MessageReceiveService.LOGIN_FAILED);

            switch (intent.getIntExtra("login_state", MessageReceiveService.LOGIN_FAILED)) {
                case MessageReceiveService.LOGIN_OK:
                    // Success only initialises Mdm; the visible progress comes from the stage
                    // broadcasts handled by reciver.
                    Mdm.Init();
                    break;
                case MessageReceiveService.LOGIN_FAILED:
                    // On failure it restores the input panel, clears the company and group, shows
                    // the error, and stops the service if it is marked as running.
                    hideDialog(mLoadingDialog);
                    showLoginPanel();

                    RCSSharedPreferences.putString("company_id", "");
                    RCSSharedPreferences.putString("group_id", "");
                    SdkLogger.Log("LoginActivity", "======================LoginActivity login fail");
                    // isCp selects a fixed text; otherwise CommonUtil maps the code to a message.
                    // For example, code 7 shows that message followed by " (7) ".
                    boolean isCp = intent.getExtras().getBoolean("login_failed_is_cp");
                    int dwStatCode = intent.getExtras().getInt("login_failed_error_code");
                    sLogger.d("LOGIN_FAILED_ERROR_CODE: "
                            + dwStatCode);

                    Toast.makeText(
                            LoginActivity.this,
                            (isCp ? "Cp failed! " : CommonUtil
                                    .getErrorMessage(dwStatCode))
                                    + " (" + dwStatCode + ") ",
                            Toast.LENGTH_SHORT).show();
                    if (RCSApp.isReceiveServiceRunning) {
                        RCSApp.isReceiveServiceRunning = false;
                        Intent it = new Intent();
                        it.setClass(LoginActivity.this, MessageReceiveService.class);
                        stopService(it);
                    }
                    break;
                // The service has sent the list of companies for this account; the user must pick
                // one before the login goes on.
                case MessageReceiveService.LOGIN_POST_COMPANY_INFO_OK:
                    hideDialog(mLoadingDialog);
                    SdkLogger.Log("LoginActivity", "======================LoginActivity LOGIN_POST_COMPANY_INFO_OK");
                    showCompanyDialog(intent.getExtras());
                    break;
                // The update description is split into lines on an ASCII or full-width semicolon;
                // for example, "Fix A;Fix B" gives two lines. updateType 1 differs from 0 only by
                // needLogin=true, and any other value opens nothing. This relies on
                // MessageReceiveService.updateInfo having been set beforehand.
                case MessageReceiveService.LOGIN_CHECK_UPDATE_OK:
                    hideDialog(mLoadingDialog);
                    // A description with neither separator is replaced by this single placeholder
                    // line rather than shown as it is.
                    String[] data = {"无更新日志"};
                    UpdateCheckTask.UpdateInfo updateInfo = MessageReceiveService.updateInfo;
                    if (updateInfo.getDescription().contains(";")) {
                        data = updateInfo.getDescription().split(";");
                    } else if (updateInfo.getDescription().contains("；")) {
                        data = updateInfo.getDescription().split("；");
                    }
                    switch (intent.getIntExtra("updateType", 0)) {
                        case 0:
                            Intent intent1 = new Intent(LoginActivity.this, UpdateActivity.class);
                            intent1.putExtra("data", data);
                            intent1.putExtra("fileUrl", updateInfo.getFileUrl());
                            startActivity(intent1);
                            // Both branches record the server's time as check_update_time.
                            RCSSharedPreferences.putString("check_update_time",
                                    String.valueOf(updateInfo.getServerTime()));
                            break;
                        case 1:
                            Intent intent2 = new Intent(LoginActivity.this, UpdateActivity.class);
                            intent2.putExtra("data", data);
                            intent2.putExtra("needLogin", true);
                            intent2.putExtra("fileUrl", updateInfo.getFileUrl());
                            startActivity(intent2);
                            RCSSharedPreferences.putString("check_update_time",
                                    String.valueOf(updateInfo.getServerTime()));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Sends the task to the background instead of finishing, and marks isBack so the onPause check
     * shows no warning.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        isBack = true;
    }

    /**
     * Restarts the waves if the begin screen is visible. While a download is awaited and
     * newUpdateDialog exists but is not showing, it tells the service to keep the login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isBack = false;
        if (findViewById(R.id.rl_begin).getVisibility() == View.VISIBLE) {
            showWaveAnimation();
        }

        if (waitForDownNewVersion && newUpdateDialog != null && !newUpdateDialog.isShowing()) {
            Intent intent = new Intent("broadcast_response_chinamobile");
            intent.putExtra("login_response", MessageReceiveService.RESPONSE_TO_LOGIN);  // Keep login
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The boolean result is not used; only the toast inside matters here.
        checkAppOnSafe(this);
    }

    /**
     * Reads the top task. If it belongs to another package and the activity did not leave through
     * back, it shows a warning toast and returns false. It returns true when this package is on
     * top, and false when the list is empty or the call throws, for example when the permission is
     * missing; the exception is logged.
     */
    public boolean checkAppOnSafe(Context mContext) {
        boolean checkResult = false;
        try {

            ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> taskList = manager
                    .getRunningTasks(1);
            if (taskList.size() > 0) {
                String topClass = taskList.get(0).topActivity.getPackageName();
                String myClass = this.getPackageName();
                if (!myClass.equals(topClass) && !isBack) {
                    Toast.makeText(mContext, "您已经离开小移人家应用，请注意安全", Toast.LENGTH_SHORT).show();
                    return false;
                }

                return true;
            }

        } catch (Exception exp) {
            MyLogger.getLogger("checkAppOnSafe")
                    .d("no permission:" + exp);

        }

        return checkResult;
    }

    /**
     * Dismisses every dialog the activity may have created, so none outlives its window.
     */
    @Override
    protected void onDestroy() {
        SdkLogger.Log("LoginActivity", "----- LoginActivity Destory -----");

        super.onDestroy();
        hideDialog(mLoadingDialog);
        hideDialog(mUpdateTipDialog);
        hideDialog(mProgressDialog);
        hideDialog(choseCompanyDialog);
        hideDialog(newUpdateDialog);
    }

    /**
     * Stage 1 shows a tip dialog, and stage 2 replaces it. Stage 3 swaps in the progress view,
     * starts the pulse at logo 0 and begins polling every 500 ms. Stage 4 changes only the tip.
     * Stage 5 sets 99% and schedules navigation after 10 s. Any other value does nothing.
     */
    public void setLoadingState(int stage) {
        String strDes = "";
        if (stage == 1) {
            showContactDBTips(getResources().getString(R.string.loading_stage_1));
        } else if (stage == 2) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            showContactDBTips(getResources().getString(R.string.loading_stage_2));
        } else if (stage == 3) {
            hideDialog(mLoadingDialog);
            loadingView.setVisibility(View.VISIBLE);
            findViewById(R.id.login_input_layout).setVisibility(View.INVISIBLE);
            strDes = getResources().getString(R.string.loading_stage_3);
            loadingView.setTips(strDes);
            startAnimation(0);
            Message msg = handler.obtainMessage();
            msg.what = 1092;
            handler.sendMessageDelayed(msg, 500);

        } else if (stage == 4) {
            strDes = getResources().getString(R.string.loading_stage_4);
            loadingView.setTips(strDes);
        } else if (stage == 5) {
            hideDialog(mLoadingDialog);
            strDes = getResources().getString(R.string.loading_stage_5);
            loadingView.setTips(strDes);
            loadingView.setProgress(99);
            // A fallback in case the spin-out never ends; its last listener removes this message
            // and reposts it with 3000 ms.
            handler.sendEmptyMessageDelayed(1365, 10000);
        }

    }

    /**
     * Builds a ring effect: it scales from 1 to 1.3 around the centre while fading from 1 to 0.1,
     * repeating forever. The set's 1800 ms duration is pushed onto both children, so the alpha
     * part also takes 1800 ms.
     */
    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);

        ScaleAnimation sa = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1800);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
        aniAlp.setRepeatCount(Animation.INFINITE);
        as.setDuration(1800);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);

        return as;
    }

    /**
     * Created during construction, so it posts to the main thread. 546 and 819 start the second
     * and third rings, 1092 polls contact-load progress, and 1365 opens the main tab.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 546) {
                wave2.startAnimation(aniSet2);
            } else if (msg.what == 819) {
                wave3.startAnimation(aniSet3);
            } else if (msg.what == 1092) {
                loadingView.setProgress(ContactsUtil.getInstance(getApplicationContext()).getLoadContactProgress().getCurrentPersent());

                // Polling ends only when the value is exactly 100; for example, 40 sets 40% and
                // reposts in 500 ms.
                if (ContactsUtil.getInstance(getApplicationContext()).getLoadContactProgress().getCurrentPersent() != 100) {
                    handler.sendEmptyMessageDelayed(1092, 500);
                }
            } else if (msg.what == 1365) {
                gotoMainTab();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Offsets the rings by a third of the 1800 ms cycle: wave1 starts at 0 ms, wave2 at 600 ms and
     * wave3 at 1200 ms.
     */
    private void showWaveAnimation() {
        wave1.startAnimation(aniSet);
        handler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
        handler.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
    }

    private void cancalWaveAnimation() {
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();
    }

    /**
     * 登录成功,显示公司Logo动画
     */

    private void startRotateAnimation() {
        // Makes all 24 logos fully opaque, then spins each one 360° while it fades and shrinks to
        // nothing over 1 s, all starting together.
        for (int i = 0; i < 24; i++) {
            findViewById(logo[i]).setAlpha(1.0f);
        }


        for (int i = 0; i < 24; i++) {
            AnimatorSet set = new AnimatorSet();
            int[] location=new int[2];
            findViewById(logo[i]).getLocationInWindow(location);
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(findViewById(logo[i]), "rotation", 0.0f, 360.0f);
            ObjectAnimator oa2=ObjectAnimator.ofFloat(findViewById(logo[i]), "alpha", 1.0f, 0.0f);
            ObjectAnimator sa1 = ObjectAnimator.ofFloat(findViewById(logo[i]), "scaleX",
                    1.0f, 0.0f);
            ObjectAnimator sa2 = ObjectAnimator.ofFloat(findViewById(logo[i]), "scaleY",
                    1.0f, 0.0f);
            set.play(oa1).with(oa2).with(sa1).with(sa2);
            set.setDuration(1000);
            // All sets share the same start and duration, so only the last one carries the
            // listener. Its start sets 100%, and its end grows begin_logo from nothing over 1 s,
            // then shows the begin screen.
            if (i == 23)
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        loadingView.setProgress(100);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(findViewById(R.id.begin_logo), "alpha", 0, 1.0f);
                        ObjectAnimator sa1 = ObjectAnimator.ofFloat(findViewById(R.id.begin_logo), "scaleX",
                                0, 1.0f);
                        ObjectAnimator sa2 = ObjectAnimator.ofFloat(findViewById(R.id.begin_logo), "scaleY",
                                0, 1.0f);
                        AnimatorSet set = new AnimatorSet();
                        set.play(oa).with(sa1).with(sa2);
                        set.setDuration(1000);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clears the 10-second fallback so that only the new 3-second
                                // navigation stays pending.
                                handler.removeMessages(1365);
                                findViewById(R.id.rl_begin).setVisibility(View.VISIBLE);
                                showWaveAnimation();
                                handler.sendEmptyMessageDelayed(1365, 3000);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                        set.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
            set.start();

        }

    }

    /**
     * Pulses logo i, where i runs from 0 to 23. Each step takes 200 ms, so one logo takes 600 ms,
     * and MyAnimatorListener then moves on to the next.
     */
    private void startAnimation(int i) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator oa = ObjectAnimator.ofFloat(findViewById(logo[i]), "alpha", 0.1f, 1.0f);
        ObjectAnimator sa1 = ObjectAnimator.ofFloat(findViewById(logo[i]), "scaleX",
                1.0f, 1.4f);
        ObjectAnimator sa2 = ObjectAnimator.ofFloat(findViewById(logo[i]), "scaleY",
                1.0f, 1.4f);

        ObjectAnimator sa3 = ObjectAnimator.ofFloat(findViewById(logo[i]), "scaleX",
                1.4f, 1.0f);
        ObjectAnimator sa4 = ObjectAnimator.ofFloat(findViewById(logo[i]), "scaleY",
                1.4f, 1.0f);

        oa.setDuration(200);
        sa1.setDuration(200);
        sa2.setDuration(200);
        sa3.setDuration(200);
        sa4.setDuration(200);
        //先淡入，然后放大，再还原
        set.play(oa);
        // The after() calls chain the steps: the grow waits for the fade, and the shrink back
        // waits for the grow.
        set.play(sa1).with(sa2).after(oa);
        set.play(sa3).with(sa4).after(sa1);
        set.addListener(new MyAnimatorListener(i));
        set.start();
    }

    /**
     * Set only at the finish stage and never reset, so the pulse loop cannot restart in this
     * activity instance.
     */
    private boolean stop = false;

    /**
     * Chains the pulse across the logos. After index 23 it dims all 24 back to 0.1 and starts
     * again at 0, so one full cycle takes 24 × 600 ms = 14.4 s. The stop flag ends the chain.
     */
    class MyAnimatorListener implements Animator.AnimatorListener {
        private int logoIndex;

        public MyAnimatorListener(int logoIndex) {
            this.logoIndex = logoIndex;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (stop) return;
            if (logoIndex < 23) {
                // Each listener is attached to a single set, so incrementing its own field has no
                // effect elsewhere; the next set gets a new listener.
                startAnimation(++logoIndex);
            } else {
                for (int i = 0; i < 24; i++) {
                    findViewById(logo[i]).setAlpha(0.1f);
                }
                startAnimation(0);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    /**
     * Created lazily by resetTimer; a null value means no loading timeout is pending.
     */
    private Handler loadingTimeOut;
    /**
     * Removes the pending timeout and drops the handler; stage 3 calls it so contact loading has
     * no time limit.
     */
    private void destroyTimer(){
        if(loadingTimeOut!=null){
            loadingTimeOut.removeCallbacks(cancleLoading);
            loadingTimeOut=null;
        }
    }
    /**
     * Moves the deadline to 600 × 1000 = 600000 ms, which is 10 minutes from now. Each of stages 1
     * and 2 gets a fresh 10 minutes.
     */
    private void resetTimer() {
        if(loadingTimeOut!=null){
            loadingTimeOut.removeCallbacks(cancleLoading);
            loadingTimeOut.postDelayed(cancleLoading,600*1000);
        }else{
            loadingTimeOut = new Handler();
            loadingTimeOut.postDelayed(cancleLoading,600*1000);
        }

    }


    /**
     * When the timeout fires, it hides the progress view and brings back the input panel.
     */
    private Runnable cancleLoading = new Runnable() {

        @Override
        public void run() {
            loadingView.setVisibility(View.GONE);
            findViewById(R.id.login_input_layout).setVisibility(View.VISIBLE);
        }
    };


    /**
     * Adds one item with id 0, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 0, Menu.NONE, "服务器设置");
        return true;
    }

    /**
     * Builds an editor prefilled with the current eas host. OK stores the typed text and saves the
     * config into the shared preferences. The views are built for any item, but a dialog is shown
     * only for id 0, and true is returned either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        sLogger.d("show eas edit dialog");
        final XMPPLoginConfig loginConfig = XMPPLoginConfig.getInstance();
        TextView easLabel = new TextView(this);
        easLabel.setText("eas host:");
        final EditText EasText = new EditText(this);
        EasText.setText(loginConfig.getEasHost());

        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        scrollView.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(easLabel);
        layout.addView(EasText);

        //add host
        switch (item.getItemId()) {
            case 0:
                new AlertDialog.Builder(this).setTitle("服务器设置")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(
                                scrollView).setMessage("请配置相关参数").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loginConfig.setEasHost(EasText.getText().toString());
                                        sLogger.d("eas address change to " + loginConfig.getEasHost());
                                        XMPPLoginConfig.getInstance().saveConfig(RCSSharedPreferences.getInstance());
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
                break;
        }
        return true;
    }

    /**
     * Cached on each row view through setTag, so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView info;
    }

    int rootBottom = Integer.MIN_VALUE;
    boolean common = true;

    /**
     * Turns the parcelled CompanyInfo list into rows of logo, name and "province-city". For
     * example, "A" and "B" give "A-B", only a city "B" gives "B", and both null give "".
     */
    private void showCompanyDialog(Bundle bundle) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        final ArrayList<CompanyInfo> companyInfos = bundle.getParcelableArrayList("companyInfos");
        for (int i = 0; i < companyInfos.size(); i++) {
            CompanyInfo companyInfo = companyInfos.get(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("logo", companyInfo.companyLogoUrl);
            map.put("name", companyInfo.companyName);
            String info = companyInfo.province == null ? "" : companyInfo.province;
            if (!TextUtils.isEmpty(companyInfo.province) && !TextUtils.isEmpty(companyInfo.city)) {
                info += "-";
            }

            info = info + (companyInfo.city == null ? "" : companyInfo.city);

            map.put("info", info);
            data.add(map);
        }
        MyAdapter mAdapter = new MyAdapter(LoginActivity.this, data);
        // Sends the chosen companyId and groupCode to the service and copies the choice into
        // ProfileDO. It then records the logo and switches back to the progress view while the
        // profile loads.
        choseCompanyDialog = DialogFactory.getCompanyDialog(LoginActivity.this, getResources().getString(R.string.select_company), mAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent("broadcast_response_chinamobile");
                intent.putExtra("login_response", MessageReceiveService.RESPONSE_TO_GETPROFILE);  // chose company
                intent.putExtra("companyId", companyInfos.get(position).companyId);
                intent.putExtra("groupCode", companyInfos.get(position).groupCode);
                sendBroadcast(intent);
                ProfileDO.getInstance().setCompanyLogoUrl(companyInfos.get(position).companyLogoUrl);
                ProfileDO.getInstance().setGroupCode(companyInfos.get(position).groupCode);
                ProfileDO.getInstance().setCompanyId(companyInfos.get(position).companyId);
                ProfileDO.getInstance().setCompanyName(companyInfos.get(position).companyName);
                // Stores the chosen logo URL under the current uid, replacing any earlier entry,
                // and writes the whole map back.
                HashMap<String, String> companyLogoMap = RCSSharedPreferences.getStringHashMap("company_logos", null);
                if (companyLogoMap.containsKey(ProfileDO.getInstance().getUid())) {
                    companyLogoMap.remove(ProfileDO.getInstance().getUid());
                }
                companyLogoMap.put(ProfileDO.getInstance().getUid(), ProfileDO.getInstance().getCompanyLogoUrl());
                RCSSharedPreferences.putStringHashMap("company_logos", companyLogoMap);

                choseCompanyDialog.dismiss();

                loadingView.setVisibility(View.VISIBLE);
                findViewById(R.id.login_input_layout).setVisibility(View.INVISIBLE);
            }
        }, new DialogInterface.OnCancelListener() {
            // Cancelling the list brings back the input panel and stops the service if it is
            // marked as running; no logout broadcast is sent.
            @Override
            public void onCancel(DialogInterface dialog) {
                findViewById(R.id.login_input_layout).setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                if (RCSApp.isReceiveServiceRunning) {
                    RCSApp.isReceiveServiceRunning = false;
                    Intent it = new Intent();
                    it.setClass(LoginActivity.this, MessageReceiveService.class);
                    stopService(it);
                }
            }
        });
        choseCompanyDialog.show();
    }

    /**
     * Used only to post delayed runnables; it handles no messages.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }

    };


    /**
     * Scrolls the root container to y = height after 300 ms.
     */
    private void changeScrollView(final int height) {
        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityRootView.scrollTo(0, height);
            }
        }, 300);
    }

    /**
     * Feeds the company dialog from the list of maps; getItem returns the position, not the map.
     */
    public class MyAdapter extends BaseAdapter {
        private List<Map<String, String>> data;
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<Map<String, String>> data) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.company_list_item, null);
                holder.logo = (ImageView) convertView.findViewById(R.id.companyLogo);
                holder.name = (TextView) convertView.findViewById(R.id.companyName);
                holder.name.setSelected(true);
                holder.info = (TextView) convertView.findViewById(R.id.companyInfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String urlString = data.get(position).get("logo");
            ImageManager.from(LoginActivity.this).displayImage(holder.logo, urlString, R.drawable.app_icon);

            // A missing name or info is set to empty text, so a recycled row does not keep the
            // previous row's text.
            if (null != data.get(position).get("name")) {
                holder.name.setText(data.get(position).get("name"));
            } else {
                holder.name.setText("");
            }
            if (null != data.get(position).get("info")) {
                holder.info.setText(data.get(position).get("info"));
            } else {
                holder.info.setText("");
            }
            return convertView;
        }


    }

}
