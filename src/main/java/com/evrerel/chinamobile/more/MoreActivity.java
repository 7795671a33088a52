/*
 * Settings screen that lists profile, notification, mail, password, cache, update, about and
 * logout entries. Taps on all of them arrive through one onClick switch keyed by view id. Dialogs
 * live in fields so onDestroy can dismiss any that are still showing. The update check runs
 * UpdateCheckTask on a one-thread executor, and its listener hides the loading dialog, then either
 * opens UpdateActivity or shows a toast. Logout stops XMPP reconnection and sends a broadcast
 * carrying login_response 1.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.more.upgrade.RCSAppUpdateUtil;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.plugincenterplat.activity.PluginCenterHei;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.download.DownloadTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.util.imageloader.ImageManager;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.DownloadProgressDialog;
import com.evrerel.chinamobile.view.UpdateActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ReconnectionManager;

public class MoreActivity extends Activity {

	/**
	 * Same object as this. It is used where a Context is needed inside anonymous listeners.
	 */
	private Activity act;

	/**
	 * Each dialog is kept in a field so it can be reused or dismissed in onDestroy. A destroyed
	 * activity with a dialog still showing leaks its window.
	 */
	private Dialog logoutDialog;
	private Dialog logoutConfirmDialog;
	private Dialog mcleanCacheDialog;
	private Dialog mCheckUpdateDialog;
	private DownloadProgressDialog mProgressDialog;
	private MyLogger logger = MyLogger.getLogger("MoreActivity");


    /**
     * Filled by MoreActivity$$ViewBinder during ButterKnife.bind. The fields are not private
     * because the binder writes them directly.
     */
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.rl_mine_center)
    LinearLayout rlMineCenter;
    @Bind(R.id.ll_new_msg_notify)
    LinearLayout llNewMsgNotify;
    @Bind(R.id.ll_mail_config)
    LinearLayout llMailConfig;
    @Bind(R.id.ll_modify_psd)
    LinearLayout llModifyPsd;
    @Bind(R.id.ll_clean_cache)
    LinearLayout llCleanCache;
    @Bind(R.id.ll_check_update)
    LinearLayout llCheckUpdate;
    @Bind(R.id.ll_about)
    LinearLayout llAbout;
    @Bind(R.id.rl_logout)
    RelativeLayout rlLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before binding; otherwise the required-view lookups find
		// nothing and bind fails.
		setContentView(R.layout.activity_more_new);
        ButterKnife.bind(this);
		act = this;
        tvLeftTitle.setText(getResources().getString(R.string.setting));
        // INVISIBLE still keeps the view's space in the title bar, unlike GONE.
        tvRight.setVisibility(View.INVISIBLE);
	}


	/**
	 * Shows a non-cancelable progress dialog and runs a DownloadTask whose callback reports into
	 * that same dialog. The dialog is created once and reused, while each call creates a new task
	 * and attaches new button listeners that capture it.
	 */
	private void doDownload(final UpdateCheckTask.UpdateInfo info) {

		final String fileUrl = info.getFileUrl();
		if (mProgressDialog == null) {
			mProgressDialog = RCSAppUpdateUtil.createProgressDialog(this, info);
		}
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		final DownloadTask downloadTask = RCSAppUpdateUtil.createDownloadTask(fileUrl,
				RCSAppUpdateUtil.createIDownloadCallback(mProgressDialog));
		// The ok button is hidden but still wired up as a pause/resume toggle.
		mProgressDialog.getOkBtn().setVisibility(View.GONE);
		mProgressDialog.getOkBtn().setText(R.string.pause);
		mProgressDialog.getOkBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PENDING: the task has not started, so the tap is ignored. RUNNING: the download
				// is cancelled and the label changes to resume. FINISHED, whether completed or
				// cancelled: the method is called again. An AsyncTask runs only once, so resuming
				// needs a fresh task.
				AsyncTask.Status status = downloadTask.getStatus();

				if(status==AsyncTask.Status.PENDING){
					//准备中，点击不处理
				}else if(status==AsyncTask.Status.RUNNING){
					//执行中，取消下载
					downloadTask.cancel(true);
					mProgressDialog.getOkBtn().setText(R.string.resume_download);
				}else if(status==AsyncTask.Status.FINISHED){
					doDownload(info);
					//下载完成/或者取消，重新点击下载
					mProgressDialog.getOkBtn().setText(R.string.pause);
				}
			}
		});
		mProgressDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the download and closes the dialog. Dismissal also triggers the dismiss
				// listener below, so cancel runs twice; the second call has no further effect.
				downloadTask.cancel(true);
				mProgressDialog.dismiss();
			}
		});
		// Any dismissal, including the one in onDestroy, stops the download.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});
		// A one-thread pool per download. Calling shutdown after submitting lets the queued task
		// run to completion but accepts no new work, so the thread ends when the download does.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		try {
			/**
			 * 线程池大小设定为1
			 */
			downloadTask.executeOnExecutor(pool, new String[0]);
		} catch (Exception e) {
			MyLogger.getLogger(MoreActivity.class.getName()).e("", e);
		}
		pool.shutdown();
	}


	@Override
	protected void onResume() {
		super.onResume();
        // Paired with UEProbAgent.onPause so the agent sees each visible period of this screen.
        UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
        UEProbAgent.onPause(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each helper dismisses only a dialog that exists and is showing. The update dialog's
		// field is also reset to null.
		hideDialog(mcleanCacheDialog);
		hideDialog(logoutDialog);
		hideDialog(logoutConfirmDialog);
		hideDialog(mProgressDialog);
		hideCheckUpdateDialog();
	}

	/**
	 * Builds the appcheck request from key/value pairs: build, imei (the stored account), isgray
	 * and version_type. It then runs UpdateCheckTask off the main thread, and the result comes
	 * back through listener.
	 */
	public void doCheckUpdate(final UpdateCheckTask.CheckUpdateListener listener) {
		UpdateCheckTask task = new UpdateCheckTask(listener);
		String imei = RCSSharedPreferences.getString("account", "");
		// TextUtils.isEmpty is also true for null, so a missing account is always sent as an empty
		// string.
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		int appid = 241643;
		String build = String.valueOf(appid);
		Integer isGray = 0;
		// isgray is 1 only if the version string contains "DEV". For "1.3.0" it stays 0.
		if("1.3.0".contains("DEV")) isGray = 1;

		String args = URLHandler.getReqeust("appcheck", "build", build, "imei", imei, "isgray", isGray.toString(),"version_type","cmcc");
		SdkLogger.Log("update args is "+args);
		// Same single-thread, shutdown-after-submit pattern as doDownload.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		task.executeOnExecutor(pool, args);
		pool.shutdown();
	}
	

	/**
	 * Created on first use and reused until hideCheckUpdateDialog clears it.
	 */
	private void showCheckUpdateDialog() {
		if (null == mCheckUpdateDialog) {
			mCheckUpdateDialog = DialogFactory.getLoadingDialog(this,
					getString(R.string.check_update), false, null);
		}

		// Repeated taps while the check is running do not stack a second show.
		if (!mCheckUpdateDialog.isShowing()) {
			mCheckUpdateDialog.show();
		}
	}
	


	/**
	 * The field is reset only when the dialog was showing, so the next check builds a new dialog.
	 */
	private void hideCheckUpdateDialog() {
		if (null != mCheckUpdateDialog && mCheckUpdateDialog.isShowing()) {
			mCheckUpdateDialog.dismiss();
			mCheckUpdateDialog = null;
		}
	}
	

	/**
	 * Relies on onClick assigning mcleanCacheDialog just before this call. If the field is null,
	 * nothing is shown.
	 */
	private void showCleanCacheDialog() {
		if(mcleanCacheDialog != null && !mcleanCacheDialog.isShowing()) {
			mcleanCacheDialog.show();
		}
	}
	

	private void hideDialog(Dialog dialog) {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	

	/**
	 * Clears, in order, the ImageManager cache, the Universal Image Loader disk cache, the mail
	 * cache and the cache files. A toast then confirms the cleanup.
	 */
	private void cleanImageCache() {
		ImageManager.from(getApplicationContext()).cleanCache();
		ImageLoader.getInstance().clearDiskCache();
		MailGlobal.deleteMailCache();
		Utility.cleanCacheFile();
		ToastUtil.showMessage(getApplicationContext(), R.string.hint_clean_cache);
	}
	

	/**
	 * Built once and then reused. Confirming shows the logging-out dialog and stops Smack's
	 * reconnection, so the connection is not re-established. It also marks contacts as not yet
	 * updated from the server, then broadcasts login_response 1.
	 */
	private void showLogoutConfirmDialog(){
		if(logoutConfirmDialog == null){
			logoutConfirmDialog = DialogFactory.getConfirmDialog(this, -1, R.string.logout_tip, R.string.cancel, R.string.logout, null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logger.d("SettingActivity MtcCli.Mtc_CliLogout OK");
					showLogoutDialog();
					ReconnectionManager.stopReconnection();
					ContactsUtil.getInstance(act).setHasUpdateFromServer(false);
					Intent i = new Intent("broadcast_response_chinamobile");
					i.putExtra("login_response", 1);
					sendBroadcast(i);
				}
			});	
		}
		if(!logoutConfirmDialog.isShowing()){
			logoutConfirmDialog.show();
		}
	}
	

	/**
	 * A new loading dialog replaces the field on every call, so onDestroy dismisses only the most
	 * recent one.
	 */
	private void showLogoutDialog(){
		logoutDialog = DialogFactory.getLoadingDialog(act, getString(R.string.hint_logouting),false,null);
		if(!logoutDialog.isShowing()){
			logoutDialog.show();
		}
	}
	

	/**
	 * Attaches click handlers to views by id. The qiehuanqiye handler repeats the logout steps
	 * with login_response 5, but only when ProfileDO reports that isOneCompany is false.
	 */
	@SuppressWarnings("unused")
	private void disuse(){

		findViewById(R.id.new_msg_redpacket).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(MoreActivity.this, MyWalletActivity.class);
				startActivity(intent);
			}
		});


		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		findViewById(R.id.profile_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, ProfileActivity.class));
			}
		});
		
		findViewById(R.id.plugincenter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, PluginCenterHei.class));
			}
		});
		
		findViewById(R.id.app_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,ShareActivity.class);
				startActivity(intent);	
			}
		});

		findViewById(R.id.qiehuanqiye).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!ProfileDO.getInstance().isOneCompany) {
					ReconnectionManager.stopReconnection();
					ContactsUtil.getInstance(MoreActivity.this).setHasUpdateFromServer(false);
					Intent i = new Intent("broadcast_response_chinamobile");
					i.putExtra("login_response", 5);
					sendBroadcast(i);
				}
			}
		});

		findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});
	}

	private void updateVersionHint(){
		String curVersion = "1.3.0";
		// String.compareTo works character by character. newVersion is "version-build", so
		// "1.3.0-12" compared with "1.3.0" shares the prefix, is longer and counts as greater.
		if(RCSApp.newVersion.compareTo(curVersion)>0){
		}
	}

    /**
     * Shared handler for every clickable view bound by the ViewBinder.
     */
    @OnClick({R.id.iv_back, R.id.rl_mine_center, R.id.ll_new_msg_notify, R.id.ll_mail_config, R.id.ll_modify_psd, R.id.ll_clean_cache, R.id.ll_check_update, R.id.ll_about, R.id.rl_logout})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_mine_center:
                startActivity(new Intent(act, ProfileActivity.class));
                break;
            case R.id.ll_new_msg_notify:
                startActivity(new Intent(MoreActivity.this, MsgNotifyActivity.class));
                break;
            case R.id.ll_mail_config:
                startActivity(new Intent(MoreActivity.this, MailMoreConfigActivity.class));
                break;
            case R.id.ll_modify_psd:
                startActivity(new Intent(MoreActivity.this, ModifyPsdActivity.class));
                break;
            case R.id.ll_clean_cache:
                // start is called on a new UploadLog on every tap, before the confirmation dialog
                // appears and regardless of what the user then chooses.
                UploadLog upload = new UploadLog();
                upload.start();
                // The confirmation dialog is rebuilt on each tap. Its positive button runs
                // cleanImageCache.
                mcleanCacheDialog = DialogFactory.getConfirmDialog(this, getResources().getString(R.string.clean_cache),
                        String.format(getResources().getString(R.string.confirm_clean_cache)), getResources().getString(R.string.cancel), getResources().getString(R.string.ok),
                        null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                cleanImageCache();
                            }
                        });
                showCleanCacheDialog();
                break;
            case R.id.ll_check_update:
                showCheckUpdateDialog();
                doCheckUpdate(new UpdateCheckTask.CheckUpdateListener() {

                    @Override
                    public void onSuc(UpdateCheckTask.UpdateInfo updateInfo) {

                        hideCheckUpdateDialog();
                        // A build of -1 means the server has no newer version.
                        if (updateInfo.getBuild() == -1) {
                            Toast.makeText(getApplicationContext(), R.string.no_new_version, Toast.LENGTH_LONG).show();
                        } else {
                            // For example, version "1.3.1" with build 42 is stored as "1.3.1-42".
                            RCSApp.newVersion=updateInfo.getVersion()+"-"+updateInfo.getBuild();
                            updateVersionHint();
                            // The description is split on ASCII ';' first, and otherwise on the
                            // full-width '；'. For example, "Fix A;Add B" gives ["Fix A", "Add B"].
                            // Without either separator, a single placeholder line is shown.
                            String[] data = {"无更新日志"};
                            if (updateInfo.getDescription().contains(";")) {
                                data = updateInfo.getDescription().split(";");
                            } else if (updateInfo.getDescription().contains("；")) {
                                data = updateInfo.getDescription().split("；");
                            }

                            // In both branches UpdateActivity receives the lines as data and the
                            // download URL as fileUrl, and the server time is saved under
                            // check_update_time.
                            if (updateInfo.isForce()) {
                                Intent intent = new Intent(MoreActivity.this, UpdateActivity.class);
                                intent.putExtra("data", data);
                                intent.putExtra("fileUrl", updateInfo.getFileUrl());
                                startActivity(intent);
                                RCSSharedPreferences.putString("check_update_time", String.valueOf(updateInfo.getServerTime()));
                            } else {
                                //自动跳转更新界面
                                Intent intent = new Intent(MoreActivity.this, UpdateActivity.class);
                                intent.putExtra("data", data);
                                intent.putExtra("fileUrl", updateInfo.getFileUrl());
                                startActivity(intent);
                                RCSSharedPreferences.putString("check_update_time", String.valueOf(updateInfo.getServerTime()));
                            }
                        }
                    }

                    @Override
                    public void onFailed(int responseCode, String msg) {

                        // Any failure, whatever its code or message, shows the same network-error
                        // toast.
                        hideCheckUpdateDialog();
                        Toast.makeText(MoreActivity.this,
                                R.string.hint_network_error,
                                Toast.LENGTH_LONG).show();
                    }

                });
                break;
            case R.id.ll_about:
                startActivity(new Intent(MoreActivity.this, AboutActivity.class));
                break;
            case R.id.rl_logout:
                // Logging out happens only after the user confirms in the dialog.
                showLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }

}
