/*
 * Shows the signed-in user's profile, read from the ProfileDO singleton on every onResume, and
 * lets the user log out or replace their avatar. Replacing an avatar takes these steps: a chooser
 * dialog, then the album picker or the camera, then ProfileCaptureActivity, then a decoded and
 * possibly shrunk bitmap saved to disk, then an HTTP upload by UploadPicTask. The request codes
 * tie the steps together in onActivityResult. UploadPicTask is an inner class that reaches the
 * static photo view, the static uploading dialog and originLink.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.PanoDiskCache;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.ReconnectionManager;
import com.evrerel.chinamobile.util.StringUtils;

public class ProfileActivity extends Activity {
	private MyLogger logger = MyLogger.getLogger("ProfileActivity");
	/**
	 * Static so UploadPicTask can redraw the avatar after the upload; each onCreate overwrites it
	 * with the newest instance's view.
	 */
	private static ImageView mProfilePhotoIV = null;
	private View mProfileQRCardView = null;
	private TextView mProfileNameTV = null;
	private TextView mProfileDutyTV = null;
	private TextView mProfileDepartmentTV = null;
	private TextView mProfileEmailTV = null;
	private TextView mProfileShortNumTV = null;
	private TextView mProfileMobilePhoneTV = null;

	/**
	 * Null until the first onResume runs updateView; goHomePage and UploadPicTask read it.
	 */
	private ProfileDO myProfile;

	private Dialog choseImageDialog = null;

	private Dialog logoutConfirmDialog = null;
	private Dialog logoutDialog = null;

	private static Dialog uploadingDialog = null;
	/**
	 * Null until head_zoomOut or a successful upload sets it; head_zoomOut turns it into the
	 * full-size image link.
	 */
	private String originLink;//为了获取原图的路径，为头像放大做准备
	/**
	 * Compared with Bitmap.getByteCount, which counts decoded pixel bytes, not file size: a
	 * 1000x1000 bitmap at 4 bytes per pixel is 4,000,000 bytes, above 2,097,152, so it gets
	 * shrunk.
	 */
	private final int MAX_AVSTA_SIZE = 2 * 1024 * 1024;
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	/**
	 * Result code of ProfileCaptureActivity, which both the album and camera results are forwarded
	 * to.
	 */
	public static final int REQUEST_CODE_CAPTURE_PIC = 3;

	private Dialog mPhotoPermissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		mProfilePhotoIV = findViewById(R.id.profile_photo);
		mProfileQRCardView = findViewById(R.id.profile_qr_code_card);
		mProfileQRCardView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "二维码生成方案待定", Toast.LENGTH_SHORT).show();
			}
		});
		mProfileNameTV = findViewById(R.id.profile_name);
		mProfileDutyTV = findViewById(R.id.profile_duty);
		mProfileDepartmentTV = findViewById(R.id.profile_department);
		mProfileEmailTV = findViewById(R.id.profile_email);
		mProfileShortNumTV = findViewById(R.id.profile_short_num);
		mProfileMobilePhoneTV = findViewById(R.id.profile_mobile_phone);

		findViewById(R.id.rl_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.profile_photo_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoseImagedialog();
			}
		});

		findViewById(R.id.profile_arrow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoseImagedialog();
			}
		});
	}

	public void logoout(View v) {
		showLogoutConfirmDialog();
	}

	private void showLogoutConfirmDialog() {
		// Built once and reused, so repeated taps do not stack dialogs.
		if (null == logoutConfirmDialog) {
			logoutConfirmDialog = DialogFactory.getConfirmDialog(this, -1, R.string.logout_tip,
					R.string.cancel, R.string.logout, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On confirm, shows a logout progress dialog, stops the XMPP reconnection,
					// marks contacts for a fresh server sync, and broadcasts login_response 1; in
					// this class the progress dialog is dismissed only by onDestroy.
					logger.d("SettingActivity MtcCli.Mtc_CliLogout OK");
					showLogoutDialog();
					ReconnectionManager.stopReconnection();
					ContactsUtil.getInstance(ProfileActivity.this).setHasUpdateFromServer(false);
					Intent intent = new Intent("broadcast_response_chinamobile");
					intent.putExtra("login_response", 1);
					sendBroadcast(intent);
				}
			});
		}
		if (!logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.show();
		}
	}

	private void showLogoutDialog() {

		// Builds a new dialog on each call, replacing the reference onDestroy later dismisses.
		logoutDialog = DialogFactory.getLoadingDialog(this, getString(R.string.hint_logouting), false, null);
		if (!logoutDialog.isShowing()) {
			logoutDialog.show();
		}
	}

	private void hideDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void goHomePage(View v) {
		// Needs myProfile, which onResume sets; the profile uid goes into the tele field.
		ContactInfo mContactInfo = new ContactInfo();
		mContactInfo.name = myProfile.getName();
		mContactInfo.tele = myProfile.getUid();
		// Only the first department is passed. An empty name is passed when there is no department.
		mContactInfo.organizationName = (myProfile.getDepartmentName() != null && myProfile.getDepartmentName().length > 0)
				? myProfile.getDepartmentName()[0] : "";
		mContactInfo.imag = myProfile.getAvatarUrl();
		Intent intentHomePage = new Intent();
		intentHomePage.setClass(getApplicationContext(), MomentPersonalPageActivity.class);
		intentHomePage.putExtra("bloggerinfo", mContactInfo);
		startActivity(intentHomePage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideDialog(logoutConfirmDialog);
		hideDialog(logoutDialog);
		hideDialog(choseImageDialog);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void updateView() {
		// Re-read on every resume so edits made in other screens appear when returning here.
		myProfile = ProfileDO.getInstance();

		ContactInfo.getAvatarBitmap(mProfilePhotoIV, myProfile.getAvatarUrl(), myProfile.getName());
		mProfileNameTV.setText(myProfile.getName());
		// Exactly one department: shown with the first duty, or an empty duty when there is none.
		if (myProfile.getDepartmentName() != null && myProfile.getDepartmentName().length == 1) {
			mProfileDepartmentTV.setText(myProfile.getDepartmentName()[0]);
			if (myProfile.getDuty() != null && myProfile.getDuty()[0] != null) {
				mProfileDutyTV.setText(myProfile.getDuty()[0]);
			} else {
				mProfileDutyTV.setText("");
			}
		} else if (myProfile.getDepartmentName() != null && myProfile.getDepartmentName().length > 1) {
			findViewById(R.id.rl_duty).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_department)).setText("部门及职位");
			findViewById(R.id.rl_department).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ProfileActivity.this, DutyAndDepartmentActivity.class));
				}
			});
		} else {
			mProfileDepartmentTV.setText("");
		}
		mProfileEmailTV.setText(myProfile.getEmail());
		mProfileShortNumTV.setText(myProfile.getShortNum());
		mProfileMobilePhoneTV.setText(myProfile.getMobilePhone());

	}

	/**
	 * 相册选取图片
	 */
	protected void getImage() {
		// The picker returns its choices as the "path_list" string list; onActivityResult uses
		// only the first entry.
		Intent intent = new Intent(this, MailAttachmentChoosePhotoActivity.class);
		intent.putExtra("from", 2);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(this, MailAttachmentChoosePhotoActivity.class);
		intent.putExtra("from", 2);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/***
	 * 拍照
	 */
	protected void getImageFromCamera() {
		// Without camera access a notice dialog is shown and no capture starts.
		if (!PermissionUtil.isCameraAvailable()) {
			showPhotoPermissionDialog();
		} else {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// Fixed capture path, overwritten on each shot; onActivityResult rebuilds the same
				// path for REQUEST_CODE_CAPTURE_CAMEIA because the camera returns no path.
				File f = new File(RCSApp.MTC_DATA_PATH + "/avstar000.jpg");
				Uri u = Uri.fromFile(f);
				getImageByCamera.putExtra("orientation", 0);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
			} else {
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				return;
			}
		}
	}

	private void showPhotoPermissionDialog() {
		MyLogger.getLogger(getLocalClassName()).e("showPhotoPermissionDialog");
		// Reuses the dialog when it exists and is hidden; otherwise, even while one is showing, a
		// new one is built and shown.
		if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
			mPhotoPermissionDialog.show();
		} else {
			mPhotoPermissionDialog = DialogFactory.getNoticeDialog(this, R.string.photo_permission_tip,
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mPhotoPermissionDialog.dismiss();
						}
					});
			mPhotoPermissionDialog.setCancelable(false);
			mPhotoPermissionDialog.show();
		}
	}

	public void head_zoomOut(View v) {

		Intent intent = new Intent();
		// With no upload yet in this activity, falls back to the stored avatar link.
		if (originLink == null) {
			originLink = ProfileDO.getInstance().getAvatarUrl();
		}
		if (originLink != null && !originLink.equals("")) {
			// Rewrites a medium-size link to the full-size one, e.g. ".../middle/abc_middle.jpg"
			// becomes ".../original/real/abc.jpg"; later calls leave it unchanged because neither
			// pattern remains.
			originLink = originLink.replace("middle/", "original/real/");
			originLink = originLink.replace("_middle", "");
		}
		intent.putExtra("photoUrl", originLink);
		intent.putExtra("name", mProfileNameTV.getText());
		intent.setClass(this, InfoHead.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; every accepted album or camera result is passed
		// to ProfileCaptureActivity, whose own result returns here as REQUEST_CODE_CAPTURE_PIC.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, ProfileCaptureActivity.class);
			String tmp;
			switch (requestCode) {
				case REQUEST_CODE_PICK_IMAGE:
					intent.putExtra("file", data.getStringArrayListExtra("path_list").get(0));
					startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
					break;
				case REQUEST_CODE_CAPTURE_CAMEIA:
					tmp = RCSApp.MTC_DATA_PATH + "/avstar000.jpg";
					intent.putExtra("file", tmp);
					startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
					break;
				case REQUEST_CODE_CAPTURE_PIC:
					// ProfileCaptureActivity returns the path of the processed image under the
					// "bitmap" key.
					String path = data.getStringExtra("bitmap");
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap.getByteCount() > MAX_AVSTA_SIZE) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						int Max = 480;
						// Scale is the larger of width/480 and height/480, in integer division:
						// 3000x2000 gives max(6, 4) = 6, so 500x333; 1000x2000 gives max(2, 4) =
						// 4, so 250x500.
						int scale = width / Max;
						if ((width > Max) || (height > Max)) {
							if (scale <= height / Max) {
								scale = height / Max;
							}
						}
						// A zero scale would divide by zero, e.g. width 400 with height 479 gives
						// 0, so the bitmap is kept as is.
						if (scale > 0) {
							bitmap = ImageUtil.zoomBitmap(bitmap, width / scale, height / scale);
						}
					}
					// Saved to a file separate from the camera's avstar000.jpg, and that saved
					// file is what gets uploaded.
					tmp = RCSApp.MTC_DATA_PATH + "/avstar.jpg";
					ImageUtil.saveMyBitmap(tmp, bitmap);
					// Not cancelable, so the user waits; only UploadPicTask.onPostExecute
					// dismisses it, in each of its branches.
					uploadingDialog = DialogFactory.getLoadingDialog(ProfileActivity.this,
							getString(R.string.hint_uploading_avst), false, null);
					uploadingDialog.setCanceledOnTouchOutside(false);
					uploadingDialog.setCancelable(false);
					uploadingDialog.show();

					UploadPicTask uploadPicTask = new UploadPicTask();
					uploadPicTask.addFileValuePair(tmp);
					// The "updateavatar" request URL is resolved by URLHandler, and the task runs
					// on the shared thread pool rather than the serial executor.
					uploadPicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLHandler.getReqeust("updateavatar"));
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showChoseImagedialog() {
		// A new list dialog is built on each tap; position 0 opens the album picker and position 1
		// the camera.
		choseImageDialog = DialogFactory.getListDialog(this, getResources().getString(R.string.getphoto), new String[]{
				"从相册选取", "拍照"}, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						getImage();//相册选取
						hideDialog(choseImageDialog);
						break;
					case 1:
						getImageFromCamera();
						hideDialog(choseImageDialog);
						break;
				}
			}
		});
		choseImageDialog.show();
	}

	/**
	 * 上传头像任务，成功时服务器返回 status 为 1，data 中包含 middle_link、original_link 等链接
	 */
	private class UploadPicTask extends HttpPostTask {

		@Override
		protected void onPostExecute(String result) {
			// A non-200 response, a non-"1" status and any exception while parsing or applying the
			// result all end the same way: the dialog is dismissed and a failure toast is shown.
			if (200 == getResponseCode()) {
				try {
					JSONObject responseJson = JSON.parseObject(result);
					String status = responseJson.getString("status");
					if (null != uploadingDialog && uploadingDialog.isShowing()) {
						uploadingDialog.dismiss();
					}
					if ("1".equalsIgnoreCase(status)) {
						// Deletes the cached portrait file for each key in
						// MessageService.mPortraitCountMap, so those portraits are fetched again
						// instead of being read from cache.
						Set<String> set = MessageService.mPortraitCountMap.keySet();
						Iterator<String> iter = set.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							PanoDiskCache.getInstance().removeFile(RCSApp.MTC_CACHE_PATH + "/" + key + ".cache");
						}
						Toast.makeText(RCSApp.getInstance().getApplicationContext(), R.string.hint_uploading_succeed,
								Toast.LENGTH_SHORT).show();
						JSONObject data = responseJson.getJSONObject("data");
						// middle_link defaults to "", so originLink falls back to the current
						// avatar link when the response has neither link.
						String middleLink = CommonUtil.getJsonStringValue("middle_link", "", data);
						originLink = CommonUtil.getJsonStringValue("original_link",
								TextUtils.isEmpty(middleLink) ? ProfileDO.getInstance().getAvatarUrl() : middleLink, data);
						// Only a non-empty middle link updates the profile singleton and the
						// stored contact record for the user's uid.
						if (!TextUtils.isEmpty(middleLink)) {
							ProfileDO.getInstance().setAvatarUrl(middleLink);
							ContactsUtil.getInstance(RCSApp.getInstance()).updateContactAvatarUrlByPhone(
									ProfileDO.getInstance().getUid(), ProfileDO.getInstance().getAvatarUrl());
						}
						ContactInfo.getAvatarBitmap(mProfilePhotoIV, myProfile.getAvatarUrl(), myProfile.getName());
						// Contacts already loaded in memory get the new link too, looked up by the
						// IM account with its app key removed and by the formatted mobile number,
						// skipping null entries.
						ContactInfo contactInfo = ContactsUtil.getInstance(RCSApp.getInstance())
								.getContactByImacct(StringUtils.removeAppKey(ProfileDO.getInstance().getImacct()));
						if (contactInfo != null && !TextUtils.isEmpty(middleLink)) {
							contactInfo.imag = middleLink;
						}
						List<ContactInfo> contactInfoList = ContactsUtil.getInstance(RCSApp.getInstance())
								.getContactExtraByPhone(CommonUtil.formatPhoneNum(ProfileDO.getInstance().getMobilePhone()));
						for (int i = 0; contactInfoList != null && i < contactInfoList.size(); i++) {
							ContactInfo contactInfo1 = contactInfoList.get(i);
							if (contactInfo1 != null && !TextUtils.isEmpty(middleLink)) {
								contactInfo1.imag = middleLink;
							}
						}
					} else {
						if (null != uploadingDialog && uploadingDialog.isShowing()) {
							uploadingDialog.dismiss();
						}
						Toast.makeText(RCSApp.getInstance().getApplicationContext(), R.string.hint_uploading_failed,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					MyLogger.getLogger("all").e("", e);
					if (null != uploadingDialog && uploadingDialog.isShowing()) {
						uploadingDialog.dismiss();
					}
					Toast.makeText(RCSApp.getInstance().getApplicationContext(), R.string.hint_uploading_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (null != uploadingDialog && uploadingDialog.isShowing()) {
					uploadingDialog.dismiss();
				}
				Toast.makeText(RCSApp.getInstance().getApplicationContext(), R.string.hint_uploading_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
