/*
 * Drives a login attempt for the phone number and password carried by the launch intent, showing a
 * loading dialog while RegistLoginManager works and reacting to its callbacks. initData registers
 * this activity as the manager's callback, arms a timer with cancleLoading and calls login. The
 * same Runnable is later passed to destroyTimer, both on success and in finish. loginComplete
 * opens MainTabActivity, loginFailed clears the stored company and group ids, stops the receive
 * service and returns to LoginActivity, and onUpdate opens UpdateActivity. A company chooser
 * dialog can broadcast the picked company back and re-arm the timer.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.CompanyInfo;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.MessageReceiveService;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.register.RegistLoginManager;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.DownloadProgressDialog;
import com.evrerel.chinamobile.view.UpdateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterLoginActivity extends Activity implements RegistLoginManager.RegistCallback {
	private Dialog mLoadingDialog = null;
	private Dialog choseCompanyDialog = null;
	private DownloadProgressDialog newUpdateDialog = null;
	private boolean waitForDownNewVersion = false;
	/**
	 * Intent extra keys, read here from the launch intent and reused when forwarding the same
	 * credentials to RegisterEnterpriseActivity.
	 */
	private static final String PASSWORD = "password";
	private static final String PHONENUM = "phonenum";
	private String mPassword;
	private String mPhonenum;
	private Context mContext;
	/**
	 * Launch intent, kept so the cancleLoading timeout can hand it to loginFailed.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_login);	
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		RegistLoginManager.getInstance().destroyTimer(cancleLoading);
		RegistLoginManager.getInstance().unregistBroadcast(this);
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
		if(choseCompanyDialog != null && choseCompanyDialog.isShowing()){
			choseCompanyDialog.dismiss();
		}
	}
	@Override
	public void loginComplete(){
		// Stops the timer armed with cancleLoading before leaving, so the timeout path is not
		// taken after a successful login.
		RegistLoginManager.getInstance().destroyTimer(cancleLoading);
		hideDialog(mLoadingDialog);
		Intent mIntent = new Intent(RegisterLoginActivity.this, MainTabActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(mIntent);
    	finish();
	}

	/**
	 * Feeds the company chooser from the maps built in showCompanyDialog; only the "name" entry is
	 * displayed, and getItem and getItemId both return the position, which the click listener uses
	 * to index companyInfos.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private List<Map<String, String>> data;
		private MyAdapter(Context context, List<Map<String, String>> data){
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
			// A recycled row keeps its ViewHolder in its tag, so company_item is inflated only
			// when no row can be reused.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.company_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.company_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Setting empty text for a missing name also clears text left over on a recycled row.
			if(data.get(position).get("name") != null){
				holder.name.setText(data.get(position).get("name"));
			}else{
				holder.name.setText("");
			}
			
			return convertView;
		}
	}
	@Override
	public void loginFailed(Intent intent) {
		hideDialog(mLoadingDialog);
		// Blanks the stored company and group ids so the failed attempt's selection is not kept.
		RCSSharedPreferences.putString("company_id", "");
		RCSSharedPreferences.putString("group_id", "");
		SdkLogger.Log("RegisterLoginActivity", "======================RegisterLoginActivity login fail");
		Toast.makeText(this, "登录服务器失败，请重试", Toast.LENGTH_SHORT).show();
		if (RCSApp.isReceiveServiceRunning) {
		    RCSApp.isReceiveServiceRunning = false;
		    Intent it = new Intent();
		    it.setClass(this, MessageReceiveService.class);
		    stopService(it);
		}
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
		
		stopService();
		finish();
	}

	@Override
	public void onUpdate(Intent intent) {
		hideDialog(mLoadingDialog);
        String[] data = {"无更新日志"};
        UpdateCheckTask.UpdateInfo updateInfo = MessageReceiveService.updateInfo;
        if(updateInfo.getDescription().contains(";")){
        	data = updateInfo.getDescription().split(";");
        }else if(updateInfo.getDescription().contains("；")){
        	data = updateInfo.getDescription().split("；");
        }
		// Type 0 opens UpdateActivity plainly, type 1 also passes needLogin; both store the server
		// time as check_update_time. Any other type only dismisses the loading dialog.
		switch (intent.getIntExtra("updateType", 0)) {
		case 0:
			Intent updateIntent = new Intent(RegisterLoginActivity.this, UpdateActivity.class);
        	updateIntent.putExtra("data", data);
        	updateIntent.putExtra("fileUrl", updateInfo.getFileUrl());
        	startActivity(updateIntent);
            RCSSharedPreferences.putString("check_update_time", String.valueOf(updateInfo.getServerTime()));
			break;
		case 1:
			Intent loginUpdateIntent = new Intent(RegisterLoginActivity.this, UpdateActivity.class);
        	loginUpdateIntent.putExtra("data", data);
        	loginUpdateIntent.putExtra("needLogin", true);
        	loginUpdateIntent.putExtra("fileUrl", updateInfo.getFileUrl());
        	startActivity(loginUpdateIntent);
            RCSSharedPreferences.putString("check_update_time", String.valueOf(updateInfo.getServerTime()));
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The callback and timer are set before login is called so a result or a timeout arriving at
	 * any point reaches this activity.
	 */
	private void initData() {
		mContext = this;
		RegistLoginManager.setCallback(this);
		showDialog(mLoadingDialog);
		intent = getIntent();
		RegistLoginManager.getInstance().resetTimer(cancleLoading);
		mPassword = intent.getStringExtra(PASSWORD);
		mPhonenum = intent.getStringExtra(PHONENUM);
		RegistLoginManager.getInstance().login(mContext, mPhonenum, mPassword);
	}
	
	private void showCompanyDialog(Bundle bundle) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		final ArrayList<CompanyInfo> companyInfos = bundle.getParcelableArrayList("companyInfos");
		for(int i = 0; i < companyInfos.size(); i++){
		    CompanyInfo companyInfo = companyInfos.get(i);
		    Map<String, String> map = new HashMap<String, String>();
		    map.put("logo", companyInfo.companyLogoUrl);
		    map.put("name", companyInfo.companyName);
		    String info = "";
		    info = companyInfo.province==null?"":companyInfo.province;
		    // Province and city are joined with "-" only when both are non-empty: province "A" and
		    // city "B" give "A-B", a null province with city "B" gives "B".
		    info += (TextUtils.isEmpty(companyInfo.province)||TextUtils.isEmpty(companyInfo.city))?"":"-";
		    info += companyInfo.city==null?"":companyInfo.city;
		    map.put("info", info);
		    data.add(map);
		}
		
		final MyAdapter mAdapter = new MyAdapter(this, data);
		choseCompanyDialog = DialogFactory.getRegisterLonginDialog(RegisterLoginActivity.this, getResources().getString(R.string.select_company), 
				mAdapter, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					    // The choice goes out as login_response 2 with the company id and group
					    // code, is stored in ProfileDO, and the logo URL is saved per uid in
					    // company_logos; the loading dialog and timer are then restarted while
					    // login continues.
					    Intent intent = new Intent("broadcast_response_chinamobile");
						intent.putExtra("login_response", 2);
			            intent.putExtra("companyId", companyInfos.get(position).companyId);
						intent.putExtra("groupCode", companyInfos.get(position).groupCode);
						sendBroadcast(intent);
						ProfileDO.getInstance().setCompanyLogoUrl(companyInfos.get(position).companyLogoUrl);
						ProfileDO.getInstance().setGroupCode(companyInfos.get(position).groupCode);
						ProfileDO.getInstance().setCompanyId(companyInfos.get(position).companyId);
						HashMap<String, String> companyLogoMap = RCSSharedPreferences.getStringHashMap("company_logos", null);
						if (companyLogoMap.containsKey(ProfileDO.getInstance().getUid())) {
							companyLogoMap.remove(ProfileDO.getInstance().getUid());
						}
						companyLogoMap.put(ProfileDO.getInstance().getUid(), ProfileDO.getInstance().getCompanyLogoUrl());
						RCSSharedPreferences.putStringHashMap("company_logos", companyLogoMap);
						choseCompanyDialog.dismiss();
						showDialog(mLoadingDialog);
						RegistLoginManager.getInstance().resetTimer(cancleLoading);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Registering a new company forwards the same credentials to
						// RegisterEnterpriseActivity and stops the receive service before leaving.
						Intent intent = new Intent(mContext,RegisterEnterpriseActivity.class);
						intent.putExtra(PASSWORD, mPassword);
						intent.putExtra(PHONENUM, mPhonenum);
						mContext.startActivity(intent);
						stopService();
						finish();
					}
				},
				new DialogInterface.OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				        stopService();
				    }
				});
		choseCompanyDialog.show();
		// Made non-cancelable so the user has to pick a company or go to registration.
		choseCompanyDialog.setCancelable(false);
	}

	private void hideDialog(Dialog dialog) {
		if(dialog != null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * Creates a new loading dialog on each call and stores it in mLoadingDialog, which is what
	 * hideDialog is later given.
	 */
	private void showDialog(Dialog dialog) {
		mLoadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.hint_loading_data), false, null);
		mLoadingDialog.show();
	}
	/**
	 * Timeout action: an expired login takes the same path as a failure reported by the manager.
	 */
	private Runnable cancleLoading = new Runnable() {

		@Override
		public void run() {
			loginFailed(intent);
		}
	};
	/**
	 * Holds the name view of one company_item row, stored as that row's tag.
	 */
	static class ViewHolder {
		/** 公司名称 **/
		public TextView name;
	}
	
	private void stopService(){
	    // The global flag is cleared before stopping, so a second call in the same flow sends no
	    // further stop request.
	    if (RCSApp.isReceiveServiceRunning) {
	        RCSApp.isReceiveServiceRunning = false;
	        Intent it = new Intent();
	        it.setClass(this, MessageReceiveService.class);
	        stopService(it);
	    }
	}
}
