/*
 * A three-step wizard for creating an interest group. Step 1 takes a name and asks the server
 * whether a group with it exists; step 2 lets the user pick or shoot an avatar, which is cropped,
 * shrunk, blurred into a backdrop and uploaded; step 3 takes a description and hands the filled
 * bean to the contact picker. currentStep decides which panel showCurrentUI shows: the Next
 * buttons move it forward, and doBack(View) and the back key move it back. Image request codes 1
 * (gallery) and 2 (camera) both lead to cropping with code 3, whose result saves, blurs and
 * uploads the image. A CREATE_ACTION broadcast received while the screen is alive finishes it.
 */
package com.evrerel.chinamobile.discovery.interestsgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.discovery.interestsgroup.task.FileUploadTask;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestParser;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestRequestType;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestTask;
import com.evrerel.chinamobile.discovery.interestsgroup.task.UploadFileCallBack;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.more.ProfileCaptureActivity;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class InterestsGroupNewActivity extends Activity implements View.OnClickListener {
	
	private TextView tvTitle;
	private ImageView ivBack;
	private View view;
	
	private RelativeLayout rlStep1;
	private EditText etGroupName;
	private Button btnNext1;
	private RelativeLayout rlStep2;
	private RoundImageView rivGroupAvatar;
	private Button btnUploadAvatar;
	private Button btnNext2;
	private RelativeLayout rlStep3;
	private EditText etGroupDetail;
	private TextView tvTextSize;
	private Button btnNext3;
	private RelativeLayout rl_title;
	private ImageView group_background_image;
	/**
	 * Holds 1, 2 or 3. showCurrentUI ignores any other value, and onClick, doBack(View) and
	 * onKeyDown all read and change it.
	 */
	private int currentStep = 1;
	/**
	 * Kept in a field so the item click handler can dismiss the dialog it belongs to.
	 */
	private Dialog choseImageDialog = null;
	private Dialog mPhotoPermissionDialog;
	private String groupAvatarPath = ""; // 群自定义头像本地路径
	/**
	 * Set by the upload callback. It is copied into bean only when btnNext2 is pressed while
	 * labelled "下一步".
	 */
	private String groupAvatarUrl = ""; // 群自定义头像服务器上路径
	/**
	 * Built up across the steps: the name after the exist check, the url at step 2 and the
	 * description at step 3. It is then passed whole to the contact picker.
	 */
	private InterestsGroupBean bean = new InterestsGroupBean();
	
	/**
	 * Compared against Bitmap.getByteCount, the decoded pixel bytes, not the file size. For
	 * example, 1000x1000 at 4 bytes per pixel is 4,000,000 bytes, which exceeds this 2,097,152
	 * limit.
	 */
	private static final int MAX_AVATAR_SIZE = 2 * 1024 * 1024;
	private Dialog uploadDialog;
	/**
	 * The action registered for mReceiver in onCreate.
	 */
	public static String CREATE_ACTION = "createSuccess";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interests_group_new);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CREATE_ACTION);
		// mReceiver is assigned by its field initializer, which runs before onCreate, so it is
		// registered here and unregistered in onDestroy.
		if(mReceiver != null){
			registerReceiver(mReceiver, filter);
		}
		// Only finds views and attaches listeners. The visible panel is chosen later, in onResume
		// through initData.
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		view     = findViewById(R.id.view11);
		ivBack   = (ImageView) findViewById(R.id.tvLeft);
		rlStep1  = (RelativeLayout) findViewById(R.id.rl_step1);
		etGroupName = (EditText) findViewById(R.id.et_groupname);
		btnNext1 = (Button) findViewById(R.id.btn_next1);
		rlStep2 = (RelativeLayout) findViewById(R.id.rl_step2);
		rivGroupAvatar = (RoundImageView) findViewById(R.id.riv_group_avatar);
		btnUploadAvatar = (Button) findViewById(R.id.btn_upload_avatar);
		btnNext2 = (Button) findViewById(R.id.btn_next2);
		rlStep3 = (RelativeLayout) findViewById(R.id.rl_step3);
		etGroupDetail = (EditText) findViewById(R.id.et_groupdetail);
		tvTextSize = (TextView) findViewById(R.id.tv_size_of_text);
		btnNext3 = (Button) findViewById(R.id.btn_next3);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		group_background_image = (ImageView) findViewById(R.id.group_background_image);
		
		// The name watcher enables btnNext1 only while the name is non-empty; the detail watcher
		// refreshes the character counter.
		etGroupName.addTextChangedListener(buttonchangewatcher);
		etGroupDetail.addTextChangedListener(textchangewatcher);
		
		btnNext1.setOnClickListener(this);
		btnUploadAvatar.setOnClickListener(this);
		btnNext2.setOnClickListener(this);
		btnNext3.setOnClickListener(this);
	}

	private void initData() {
		// Runs on every resume, so the panel matches currentStep again after returning from the
		// gallery, camera, cropping or exist screens.
		showCurrentUI(currentStep);
	}

	/**
	 * Each step sets the title, the title-bar styling and which single panel is visible. Step 2
	 * clears the title-bar background and shows the blurred backdrop behind it.
	 */
	private void showCurrentUI(int step) {
		switch (step) {
		case 1:
			tvTitle.setText("群名称");
			rl_title.setBackground(getResources().getDrawable(R.drawable.public_title_bg));
			ivBack.setBackground(getResources().getDrawable(R.drawable.btn_back_background));
			view.setBackgroundColor(getResources().getColor(R.color.public_vertical_line));
			group_background_image.setVisibility(View.GONE);
			rlStep1.setVisibility(View.VISIBLE);
			rlStep2.setVisibility(View.GONE);
			rlStep3.setVisibility(View.GONE);
			break;
		case 2:
			tvTitle.setText("群头像");
			view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			ivBack.setBackground(getResources().getDrawable(R.drawable.save_btn_background));
			rl_title.setBackground(null);
			group_background_image.setVisibility(View.VISIBLE);
			rlStep2.setVisibility(View.VISIBLE);
			rlStep1.setVisibility(View.GONE);
			rlStep3.setVisibility(View.GONE);
			break;
		case 3:
			tvTitle.setText("群介绍");
			view.setBackgroundColor(getResources().getColor(R.color.public_vertical_line));
			ivBack.setBackground(getResources().getDrawable(R.drawable.btn_back_background));
			rl_title.setBackground(getResources().getDrawable(R.drawable.public_title_bg));
			group_background_image.setVisibility(View.GONE);
			rlStep3.setVisibility(View.VISIBLE);
			rlStep2.setVisibility(View.GONE);
			rlStep1.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next1:	//点击下一步，检测群名称是否存在
			String groupname = etGroupName.getText().toString().trim();
			if(TextUtils.isEmpty(groupname)){
				Toast.makeText(this, "群名称不能为空哦", Toast.LENGTH_SHORT).show();
			}else{
				// The step advances only when the server reports that the name is free; see the
				// callback in doSearchInterestsGroup.
				doSearchInterestsGroup(groupname);
			}
			break;
		case R.id.btn_upload_avatar://点击修改头像
			showChoseImagedialog();
			break;
		case R.id.btn_next2:
			// The branch depends on the button label. onActivityResult changes it to "下一步" once an
			// avatar has been processed, and only then is the uploaded URL copied into bean. Any
			// other label leaves the step unchanged.
			String info = btnNext2.getText().toString();
			if(info.equals("下一步")){
				currentStep = 3;
				bean.setUrl(groupAvatarUrl);
				showCurrentUI(currentStep);
			}else if(info.equals("默认头像挺好的")){
				currentStep = 3;
				showCurrentUI(currentStep);
			}
			
			break;
		case R.id.btn_next3:
			// Trimmed before it is stored, while the counter shows the untrimmed length.
			bean.setDesc(etGroupDetail.getText().toString().trim());
			selectGroupMember();
			break;
		}
	}
	
	/**
	 * Behaves the same as the back key in onKeyDown. At step 1 it finishes at once if the name is
	 * empty and otherwise asks for confirmation; at steps 2 and 3 it goes back one panel and keeps
	 * the data already entered.
	 */
	public void doBack(View v){
		if(currentStep == 1){
			String name = etGroupName.getText().toString();
			if(TextUtils.isEmpty(name)){
				finish();
			}else{
				doBack();
			}
		}else if(currentStep == 2){
			currentStep = 1;
			showCurrentUI(currentStep);
		}else if(currentStep == 3){
			currentStep = 2;
			showCurrentUI(currentStep);
		}
		
	}
	
	/**
	 * 群介绍界面点击下一步跳转至群成员选择界面
	 */
	private void selectGroupMember(){
		// Hides the keyboard and drops focus before leaving for the picker.
		InputMethodManager imm = (InputMethodManager)  this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(etGroupDetail.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		etGroupDetail.clearFocus();
		// With no network this only shows a toast; the contact picker is started either way.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_ill, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent(this,SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 112);
		intent.putExtra("InterestsGroupBean", bean);//传入群性质信息
		startActivity(intent);
	}
	
	/**
	 * 搜索群是否存在
	 */
	private void doSearchInterestsGroup(final String groupname) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_ill, Toast.LENGTH_SHORT).show();
		}
		// The parser's result decides the branch. null shows a network toast; Integer 0 means the
		// name is free, so it is stored and step 2 shown; any other Integer does nothing. An
		// InterestsGroupBean means the name is taken, so that group opens in the exist screen.
		// onFailed shows a server error toast.
		InterestTask task = new InterestTask(InterestRequestType.exist, this,
				new InterestParser() {
					@Override
					public void onFinish(Object obj) {
						if (obj == null) {
							Toast.makeText(InterestsGroupNewActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
						} else if (obj instanceof Integer) {
							Integer isExist = (Integer) obj;
							if(isExist == 0){	//群名称不存在
								InputMethodManager imm = (InputMethodManager)  InterestsGroupNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(etGroupName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								bean.setName(groupname);
								etGroupName.clearFocus();
								currentStep = 2;
								showCurrentUI(currentStep);
							}
						} else if (obj instanceof InterestsGroupBean) {//群名称存在
							// The existing group's data is passed to the exist screen; the bean
							// being built is kept as it is.
							InterestsGroupBean existBean = (InterestsGroupBean) obj;
							Intent intent = new Intent(InterestsGroupNewActivity.this, InterestsGroupExistActivity.class);
							intent.putExtra("group", existBean);
							startActivity(intent);
						}
					}

					@Override
					public void onFailed(Object obj) {
						ToastUtil.showMessage(InterestsGroupNewActivity.this, "服务器响应错误");
					}
				});

		// Uri.encode keeps spaces and non-ASCII names valid in the query string; for example "a b"
		// becomes "a%20b".
		String url = "http://" + XmppConfig.getInstance().getXmppAddress()
				+ ":9090/plugins/interestgroup/exist?name=" + Uri.encode(groupname);
		task.execute(new String[] { url });
	}
	
	private void showChoseImagedialog() {
		choseImageDialog = DialogFactory.getListDialog(this, getResources()
				.getString(R.string.getphoto), new String[] { "从相册选取", "拍照" },
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the gallery and position 1 the camera. The camera is
						// opened only if PermissionUtil reports it available; otherwise the notice
						// dialog is shown.
						switch (position) {
						case 0:
							getImage();
							hideDialog(choseImageDialog);
							break;
						case 1: {
							hideDialog(choseImageDialog);
							if (PermissionUtil.isCameraAvailable()) {
								getImageFromCamera();
							} else {
								showPermissionDialog(R.string.photo_permission_tip);
							}
							break;
						}
						default:
							break;
						}
					}
				});
		choseImageDialog.show();
	}
	/**
	 * 调用多图选择器
	 */
	private void getImage() {
		Intent it = new Intent(this, MailAttachmentChoosePhotoActivity.class);
		it.putExtra("from", 2);
		// Request code 1. onActivityResult reads the first entry of "path_list" from the result.
		startActivityForResult(it, 1);
	}
	
	/**
	 * 摄像头拍照获得图片
	 * 
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// A fixed file that each capture overwrites. Case 2 of onActivityResult reads the same
			// path back, so the two strings must match.
			File file = new File(RCSApp.MTC_DATA_PATH + "/avstar000.jpg");
			Uri originalUri = Uri.fromFile(file);
			intentFromCapture.putExtra("orientation", 0);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
			startActivityForResult(intentFromCapture, 2);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	private void showPermissionDialog(final int res) {
		MyLogger.getLogger(getLocalClassName()).e(
				"showPhotoPermissionDialog");
		// A stored dialog that is not showing is shown again. When the field is null or the dialog
		// is showing, a new one is built and stored.
		if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
			mPhotoPermissionDialog.show(); // 防止建多个实例
		} else {
			mPhotoPermissionDialog = DialogFactory.getNoticeDialog(this, res,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPhotoPermissionDialog.dismiss();
						}
					});
			mPhotoPermissionDialog.setCancelable(false);
			mPhotoPermissionDialog.show();
		}
	}

	private void hideDialog(Dialog dialog) {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		// A cancelled gallery, camera or crop step returns here and leaves the current avatar
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			Intent intent1 = new Intent(this, ProfileCaptureActivity.class);
			// Only the first selected path is used.
			List<String> path = paramIntent.getStringArrayListExtra("path_list");
			intent1.putExtra("file", path.get(0));
			// Both image sources are chained into the crop screen with request code 3.
			startActivityForResult(intent1, 3);
			break;
		case 2:
			Intent intent2 = new Intent(this, ProfileCaptureActivity.class);
			String avatarPath = RCSApp.MTC_DATA_PATH + "/avstar000.jpg";
			intent2.putExtra("file", avatarPath);
			startActivityForResult(intent2, 3);
			break;
		case 3:
				MyLogger.getLogger().i("save interest pic!");
				// The crop result carries a file path under "bitmap", which is decoded here.
				String bitmapPath = paramIntent.getStringExtra("bitmap");
				Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);

				// 图片过大时按 480 像素为单位缩小
				if (bitmap.getByteCount() > MAX_AVATAR_SIZE) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Integer division picks the larger of width/480 and height/480. For 1920x1440
					// this gives 4 against 3, so rate is 4 and the result is 480x360. For
					// 2000x1200 it gives 4 against 2, so the result is 500x300. If both sides are
					// under 480, rate is 0 and the bitmap stays as it is.
					int bitmapSize = 480;
					int rate = width / bitmapSize;
					if (width > bitmapSize || height > bitmapSize) {
						rate = width / bitmapSize;
						if (rate <= height / bitmapSize)
							rate = height / bitmapSize;
					}
					if (rate > 0)
						bitmap = ImageUtil.zoomBitmap(bitmap, width / rate,
								height / rate);
				}
				// A fixed path overwritten on each new avatar. blurImage and uploadGroupAvatar
				// both read this file, so it must be saved before they run.
				groupAvatarPath = RCSApp.MTC_DATA_PATH + "/avatarlogo.jpg";
				rivGroupAvatar.setImageBitmap(bitmap);
				ImageUtil.saveMyBitmap(groupAvatarPath, bitmap, false);
				blurImage(groupAvatarPath);
				// Changing the label switches btnNext2 to the branch that copies groupAvatarUrl
				// into bean.
				btnUploadAvatar.setText("修改群头像");
				btnNext2.setText("下一步");
				uploadGroupAvatar();
				break;
		}
	}
	private void blurImage(String path) {
		// When blurring returns null, the backdrop keeps its previous image.
		Bitmap mBitmap = BitmapUtil.blurBitmap(path);//高斯模糊成功返回Bitmap对象
		if (mBitmap!= null) {
			Log.e("rcsapp_download_path", RCSApp.MTC_DOWNLOAD_PATH);
			// The timestamp gives every blurred copy its own file name in the download directory.
			String time = ""+ System.currentTimeMillis();
			String name = "/blurimage_" + time + ".jpg";
			ImageUtil.saveBitmapToFile(RCSApp.MTC_DOWNLOAD_PATH, name,
					mBitmap);
			group_background_image.setImageBitmap(mBitmap);
		}
	}
	/**
	 * 上传群头像，即在服务器上创建url
	 */
	private void uploadGroupAvatar() {
		MyLogger.getLogger().i("upload group avatar!");
		// The dialog cannot be cancelled, so the user is blocked until the upload callback
		// dismisses it.
		uploadDialog = DialogFactory.getLoadingDialog(
				this,getString(R.string.hint_uploading_avst), false, null);
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
		FileUploadTask fileuploadtask = new FileUploadTask(
				new UploadFileCallBack() {
					@Override
					public void uploadFile(String result) {
						// The dialog is dismissed first, whatever the response turns out to be.
						if (uploadDialog != null && uploadDialog.isShowing()) {
							uploadDialog.dismiss();
						}
						MyLogger.getLogger().e("上传头像网络请求返回：" + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject resobj = new JSONObject(result);
								// This toast appears as soon as the response parses as JSON,
								// before any link is read.
								Toast.makeText(InterestsGroupNewActivity.this, R.string.hint_uploading_succeed,	Toast.LENGTH_SHORT).show();
								String small_link = "";
								String middle_link = "";
								String original_link = "";

								if (resobj.has("small_link")) {
									small_link = resobj.getString("small_link");
								}
								if (resobj.has("middle_link")) {
									middle_link = resobj.getString("middle_link");
								}
								if (resobj.has("original_link")) {
									original_link = resobj.getString("original_link");
								}
								// 优先使用原图链接，其次中图链接、小图链接
								if (!TextUtils.isEmpty(original_link)) {
									groupAvatarUrl = original_link;
								} else if (!TextUtils.isEmpty(middle_link)) {
									groupAvatarUrl = middle_link;
								} else if (!TextUtils.isEmpty(small_link)) {
									groupAvatarUrl = small_link;
								} else {
									groupAvatarUrl = "";
								}
							} catch (Exception e) {
								MyLogger.getLogger("all").e("", e);
								Toast.makeText(getApplicationContext(), "上传群头像失败，请稍后重试",Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "上传群头像失败，请稍后重试",Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Uploads the file saved at groupAvatarPath in onActivityResult.
		fileuploadtask.execute(new File[] { new File(groupAvatarPath) });
	}
	/**
	 * 返回时询问是否关闭界面
	 */
	private void doBack() {
		// The negative button has no listener; only the positive button finishes the activity.
		Dialog dialog = DialogFactory.getConfirmDialog(this, -1, R.string.create_interest_group_cancel,
				R.string.task_no, R.string.task_yes, null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true for the back key stops the system from finishing the activity, so the
		// step logic alone decides what happens. Other keys fall through to super.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentStep == 1){
				String name = etGroupName.getText().toString();
				if(TextUtils.isEmpty(name)){
					finish();
				}else{
					doBack();
				}
			}else if(currentStep == 2){
				currentStep = 1;
				showCurrentUI(currentStep);
			}else if(currentStep == 3){
				currentStep = 2;
				showCurrentUI(currentStep);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/**
	 * 检测输入群名称是否为空   
	 * 为空 则按钮为不可点击状态，颜色变浅
	 * 不为空 则按钮可点击状态，颜色变深
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field rather than s, which holds the same text. The lighter colour marks
			// the disabled state.
			if(!TextUtils.isEmpty(etGroupName.getText().toString())){
				btnNext1.setEnabled(true);
				btnNext1.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				btnNext1.setEnabled(false);
				btnNext1.setTextColor(Color.parseColor("#53a8e5"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
	
	/**
	 * A field initializer, so it exists before onCreate calls initView.
	 */
	private MyTextWatcher buttonchangewatcher = new MyTextWatcher();
	
	/**
	 * 显示群介绍已输入的字数
	 */
	private class MyTextWatcher1 implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The "/100" is only displayed; no length is checked here.
			tvTextSize.setText(""+etGroupDetail.getText().toString().length()+"/100");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
	private MyTextWatcher1 textchangewatcher = new MyTextWatcher1();
	
	
	/**
	 * Finishes the wizard whenever a CREATE_ACTION broadcast arrives while it is registered.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
    };
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in onCreate.
    	if(mReceiver != null)
    		unregisterReceiver(mReceiver);
	}
}
