/*
 * Shows and edits mail settings: the configured mail addresses, an auto-refresh switch and the
 * refresh interval. onCreate loads stored settings through MailSetting into the switch and
 * interval label before the switch listener is installed. onResume rebuilds the address list from
 * MailConfigDO each time the screen returns. Changes go into MailSetting's static fields and are
 * saved with writeMailConfigToSharedPreferences. An inner adapter shows a delete icon per address
 * in edit mode and removes accounts through MailGlobal after confirmation.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.activity.AddMailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.mail.view.ListViewForScrollView;
import com.evrerel.chinamobile.mail.view.MailSetTmeDialog;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MailMoreConfigActivity extends Activity {


	@Bind(R.id.iv_back)
	ImageView ivBack;
	@Bind(R.id.tv_left_title)
	TextView tvLeftTitle;
	@Bind(R.id.lv_mail_list)
	ListViewForScrollView lvMailList;
	@Bind(R.id.rl_add_mail)
	RelativeLayout rlAddMail;
	@Bind(R.id.switch_mail_auto_refresh)
	Switch switchMailAutoRefresh;
	@Bind(R.id.tv_mail_refresh_time)
	TextView tvMailRefreshTime;
	@Bind(R.id.rl_mail_refresh_frequency)
	RelativeLayout rlMailRefreshFrequency;

	/**
	 * Kept as a field so the confirm callback created in onClick can read the chosen hour and
	 * minute from this dialog.
	 */
	private MailSetTmeDialog dialog;
	/**
	 * Null until onResume first finds at least one stored address; the edit toggle does nothing
	 * while it is null.
	 */
	private MailAddressAdapter mailAddrAdapter;
	@Bind(R.id.tv_right)
	TextView tvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_more_config);
		// Binding must come before initView, which reads the bound fields. The switch listener is
		// installed after initView so the initial setChecked does not trigger a save.
		ButterKnife.bind(this);
		initView();
		setOnClick();
	}

	private void initView() {
		tvLeftTitle.setText(getResources().getString(R.string.mail_config));
		tvRight.setText(getResources().getString(R.string.mail_edit));

		MailSetting.getInstance().Init();
		switchMailAutoRefresh.setChecked(MailSetting.isRefresh);
		tvMailRefreshTime.setText(getRefreshString(MailSetting.refreshRate));
		rlMailRefreshFrequency.setVisibility(switchMailAutoRefresh.isChecked() ? View.VISIBLE
				: View.GONE);
	}

	private void setOnClick() {
		switchMailAutoRefresh
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						rlMailRefreshFrequency.setVisibility(isChecked ? View.VISIBLE
								: View.GONE);
						MailSetting.isRefresh = isChecked;
						MailSetting.getInstance()
								.writeMailConfigToSharedPreferences();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh list is built on every resume, so accounts added in AddMailActivity appear on
		// return. When MailConfigDO returns null or no addresses, the adapter is left as it was.
		ArrayList<String> all = new ArrayList<String>();
		String[] address = MailConfigDO.getAllAddress();
		if (address != null && address.length > 0) {
			all.addAll(Arrays.asList(address));
			// Edit mode carries across a resume only if the right-hand button's text equals this
			// literal.
			initMailAddress(all,tvRight.getText().toString().equals("完成"));
		}
	}
	
	/**
	 * Formats minutes as whole hours followed by leftover minutes, omitting a zero part. For
	 * example, 90 gives "1个小时30分钟", 60 gives "1个小时" and 0 gives "实时刷新". A negative value gives an
	 * empty string.
	 */
	private String getRefreshString(int minutes) {
		String result = "";
		if (minutes == 0) {
			result = "实时刷新";
		} else {
			if (minutes / 60 > 0) {
				result = result + (minutes / 60) + "个小时";
			}

			if (minutes % 60 > 0) {
				result = result + (minutes % 60) + "分钟";
			}
		}

		return result;
	}

	@OnClick({ R.id.rl_mail_refresh_frequency, R.id.rl_add_mail,
			R.id.iv_back, R.id.tv_right })
	public void onClick(View view) {

		// One handler serves all four clickable views wired by the view binder; the view id
		// selects the action.
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rl_add_mail:
			Intent intent = new Intent(this,AddMailActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_mail_refresh_frequency:
			// Splits the stored minutes into the dialog's two fields, so 90 opens as 1 hour and 30
			// minutes. The confirm callback recombines them as hour * 60 + minute.
			dialog = new MailSetTmeDialog(this,
					MailSetting.refreshRate / 60,
					MailSetting.refreshRate % 60, "设置频率", "小时", "分钟");
			dialog.show();
			dialog.setOnDateDialogListener(new MailSetTmeDialog.DateDialogListener() {
				@Override
				public void getDate() {
					MailSetting.refreshRate = dialog
							.getSettingHour() * 60
							+ dialog.getSettingMinute();
					MailSetting.getInstance()
							.writeMailConfigToSharedPreferences();

					tvMailRefreshTime
							.setText(getRefreshString(MailSetting.refreshRate));
				}
			});
			break;
		case R.id.tv_right:
			// Flips edit mode, swaps the button label to match, and redraws the list so every row
			// shows or hides its delete icon.
			if(mailAddrAdapter != null){
				if(!mailAddrAdapter.getIsEditing()){
					mailAddrAdapter.setIsEditing(true);
					tvRight.setText(R.string.mail_edit_done);
				}
				else{
					mailAddrAdapter.setIsEditing(false);
					tvRight.setText(R.string.mail_edit);
				}
				
				mailAddrAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * Creates the adapter on the first call; later calls only swap its list and edit flag, so the
	 * list view keeps the same adapter.
	 */
	public void	initMailAddress(ArrayList<String> allMailAddress,Boolean isEditing){
		if(mailAddrAdapter == null){
			mailAddrAdapter = new MailAddressAdapter(this,allMailAddress,isEditing);
			lvMailList.setAdapter(mailAddrAdapter);
		}
		else{
			mailAddrAdapter.setAllMailAddrss(allMailAddress);
			mailAddrAdapter.setIsEditing(isEditing);
			mailAddrAdapter.notifyDataSetChanged();
		}
	}

	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private View view;

		MyOnCheckedChangeListener(View view) {
			this.view = view;
		}

		@Override
		public void onCheckedChanged(CompoundButton v, boolean hasChecked) {

		}
	}
	
	private class MailAddressAdapter extends BaseAdapter {
		
		private Context mContext;
		private LayoutInflater layoutInflater;
		/**
		 * Holds the caller's list itself rather than a copy, so deletions change the list that was
		 * passed in.
		 */
		private List<String> allMailAddrss = new ArrayList<String>();
		private Boolean isEditing = false;
		
		public MailAddressAdapter(Context context,ArrayList<String> allMailAddress,Boolean isEditing){
			allMailAddrss = allMailAddress;
			this.isEditing = isEditing;
			mContext = context;
			layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public List<String> getAllMailAddrss() {
			return allMailAddrss;
		}

		public void setAllMailAddrss(List<String> allMailAddrss) {
			this.allMailAddrss = allMailAddrss;
		}
		
		public Boolean getIsEditing() {
			return isEditing;
		}

		public void setIsEditing(Boolean isEditing) {
			this.isEditing = isEditing;
		}

		@Override
		public int getCount() {
			return allMailAddrss.size();
		}

		@Override
		public Object getItem(int position) {
			return allMailAddrss.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are never enabled, so tapping a row does nothing; only the delete icon
			// responds.
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			MailAddrListItem configItem;

			// Recycled rows carry their holder in the tag, so child views are looked up only when
			// a row is first inflated.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.mail_address_config_item,
						null, false);
				
				configItem = new MailAddrListItem();
				configItem.ivDel = (ImageView) view.findViewById(R.id.mail_addr_del);
				configItem.tvText = (TextView) view.findViewById(R.id.mail_addr);
				
				view.setTag(configItem);
				view.setEnabled(false);
			} else {
				view = convertView;
				configItem = (MailAddrListItem) view.getTag();
			}
			
			if(!isEditing){
				configItem.ivDel.setVisibility(View.GONE);
			}
			else{
				configItem.ivDel.setVisibility(View.VISIBLE);
			}
			
			// Replaced on every call because a recycled row may now show another position, and the
			// click must delete the address at that position.
			configItem.ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = DialogFactory.getConfirmDialog(MailMoreConfigActivity.this,
							"删除邮箱", "是否删除当前邮箱?", "取消", "删除", null,
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The account is deleted and removed only if MailConfigDO
									// returns a UUID for the address; the list is redrawn in
									// either case.
									String mailAddress = allMailAddrss.get(position);
									String uuid = MailConfigDO.getUUid(mailAddress);
									if (uuid != null) {
										MailGlobal.deleteMailAccount(uuid);
										MailGlobal.bNeedQuit = true;
										allMailAddrss.remove(position);
										MailGlobal.notifyMainTabCounter(false);
									}
									MailAddressAdapter.this.notifyDataSetChanged();
								}
							});

					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});
			
			configItem.tvText.setText(allMailAddrss.get(position));
			
			return view;
		}
	}
	
	private class MailAddrListItem {
		ImageView ivDel;
		TextView tvText;
	}
}
