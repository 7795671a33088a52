/*
 * Shows the device's images in a grid so the user can pick some and hand their file paths back to
 * the caller, with the layout and behaviour chosen by the "from" extra. onCreate first runs
 * manageLayout, which sets isNeedPreView, the button labels and the selection limit num, and only
 * then runs initImageChooser, which reads isNeedPreView. GetPathThread queries MediaStore off the
 * UI thread and posts the path list to GetPathHandler. The handler builds the grid adapter and
 * wires okButton, and the adapter is given the same handler to report selection changes. In
 * preview mode, picked paths go to ImageBrowserActivity, and its RESULT_OK is passed straight back
 * to the caller.
 */
package com.evrerel.chinamobile.mail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.PhotoDirectoryManager;
import com.evrerel.chinamobile.mail.adapter.AttachmentPhotoAdapter;
import com.evrerel.chinamobile.mail.adapter.DirectoryFilterAdapter;
import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailAttachmentChoosePhotoActivity extends Activity {
	public static final int IMAGE_WIDTH = 310;
	/**
	 * 标识跳转到这个页面的来源，此为从消息页跳转
	 */
	public static final int FROM_MESSAGE_CODE = 0;
	/**
	 * 标识跳转到这个页面的来源，此为从邮件附件跳转
	 */
	public static final int FROM_MAIL_ATTACHMENT_CODE = 1;
	public static final int FROM_MORE_CONFIG = 2;

	public static final String FROM = "from";

	public static final int FROM_WORK_MOMENT = 4;
	public static final String NUMBER = "number";
	String send = "发送";
	int num = 9;

	private LinearLayout mFilterLayout;
	private PopupWindow mDirectoryPopup;
	private TextView backView;
	private TextView messageokButton;
	private Button okButton;
	private String[] Colums;
	private Cursor cursor;
	private GridView gridView;
	private ListView filterListView;
	private ArrayList<String> list;
	private AttachmentPhotoAdapter photoAdapter;
	private DirectoryFilterAdapter filterAdapter;
	private GetPathHandler handler;
	private HashMap<String, ArrayList<String>> directorys;
	private TextView mDirectoryNameTextView;
	private View menu;

	private TextView textview;
	private int from;
	private boolean isNeedPreView = false;
	public enum PhotoResource {
		ALL,
		ONLY_CAMERA
	}

	/**
	 * Created in onCreate on the UI thread, so it handles messages there. It receives two kinds:
	 * the path list (arg1 not -1) and selection-count updates (arg1 == -1).
	 */
	public class GetPathHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// GetPathThread builds its Message with new Message(), so arg1 is 0 and this branch
			// receives the path list.
			if (msg.arg1 != -1) {
				Bundle b = msg.getData();
				list = b.getStringArrayList("pathlist");
				boolean bShowCheck = true;
				if (from == FROM_MORE_CONFIG) {
					bShowCheck = false;
				}
				gridView = (GridView) findViewById(R.id.image_list_gridview);
				textview = (TextView) findViewById(R.id.image_null_textview);
				// An empty result shows the empty-state text and hides messageokButton, so no grid
				// or OK listener is set up.
				if (list.size() == 0) {
					gridView.setVisibility(View.GONE);
					textview.setVisibility(View.VISIBLE);
					messageokButton.setVisibility(View.GONE);
				} else {
					gridView.setVisibility(View.VISIBLE);
					textview.setVisibility(View.GONE);

					photoAdapter = new AttachmentPhotoAdapter(
							MailAttachmentChoosePhotoActivity.this, list,
							isNeedPreView, handler, bShowCheck);
					photoAdapter.setMax_num(num);
					gridView.setAdapter(photoAdapter);

					// The directory list is filled only in preview mode, because only the ALL
					// query fills directorys.
					if (isNeedPreView) {
						filterAdapter = new DirectoryFilterAdapter(
								MailAttachmentChoosePhotoActivity.this,
								initAdapterList(), new String[] {
										"firstpath", "directoryname", "count" },
								new int[] { R.id.album_image,
										R.id.album_title_textView,
										R.id.album_child_count_textView });

						filterListView.setAdapter(filterAdapter);
					}

					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// In preview mode the checked paths open ImageBrowserActivity starting
							// at index 0. The image_from_type extra is 106 for work moments and
							// 103 otherwise, and the request code is 103.
							if (isNeedPreView) {
								if (photoAdapter.GetCheckedList().size() == 0) {
									Toast.makeText(
											MailAttachmentChoosePhotoActivity.this,
											"请至少选择一张图片进行预览",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent();
									intent.setClass(
											MailAttachmentChoosePhotoActivity.this,
											ImageBrowserActivity.class);
									intent.putStringArrayListExtra("path_list",
											photoAdapter.GetCheckedList());
									intent.putExtra("position", 0);
									if (getIntent()
											.getIntExtra(FROM, -1) == FROM_WORK_MOMENT) {
										intent.putExtra("image_from_type", 106);
									} else {
										intent.putExtra("image_from_type", 103);
									}
									startActivityForResult(intent, 103);
								}

							} else {

								// In non-preview mode the checked paths are returned under
								// "return_attach_path" with result code 605 on the launching
								// intent. With nothing checked, the tap does nothing.
								ArrayList<String> tempCheckedList = photoAdapter
										.GetCheckedList();
								if (tempCheckedList.size() > 0) {
									Intent intent = getIntent();
									intent.putStringArrayListExtra(
											"return_attach_path",
											tempCheckedList);
									setResult(605, intent);
									finish();
								}

							}

						}
					});

				}
			} else {
				// Selection updates carry the count in what. 0 restores the "预览" and "选择" labels,
				// and 1 to 9 shows send plus the count; for example 3 gives "发送(3)", or the
				// platform OK string followed by "(3)" for work moments. Counts of 10 and above
				// leave the label unchanged.
				if (isNeedPreView) {
					if (msg.what == 0) {
						okButton.setText("预览");
						messageokButton.setText("选择");
					} else if (msg.what < 10)
						messageokButton.setText(send + "(" + msg.what + ")");
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_write_photo_attachment);

		// Must run before initImageChooser, which hides or enables the directory filter based on
		// isNeedPreView.
		manageLayout();

		initImageChooser();

		backView = (TextView) findViewById(R.id.attachment_photo_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The handler is assigned before the thread starts, because the thread posts to this
		// field.
		handler = new GetPathHandler();
		GetPathThread thread = new GetPathThread();
		thread.start();
	}

	/**
	 * 初始化目录popup
	 */
	public void initImageChooser() {
		mDirectoryNameTextView = (TextView) findViewById(R.id.filter_title);
		menu = getLayoutInflater().inflate(
				R.layout.image_chooser_menu_popup, null, true);
		filterListView = (ListView) menu
				.findViewById(R.id.image_chooser_listView);
		// 目录popup
		mDirectoryPopup = new PopupWindow(menu, LayoutParams.MATCH_PARENT, 1000,
				true);
		mDirectoryPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.public_bg_light_nm));
		// 之后弹出这个全屏对象的pop
		mFilterLayout = (LinearLayout) findViewById(R.id.directory_filter);
		mFilterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDirectoryPopup.isShowing()) {
					mDirectoryPopup.showAsDropDown(v);
				}
			}
		});
		// isNeedPreView has already been set by manageLayout at this point; an unknown or missing
		// "from" leaves it false.
		if (!isNeedPreView) {
			mFilterLayout.setVisibility(View.GONE);
		} else {
			filterListView
					.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long arg3) {
							// The clicked position indexes the key order of directorys.keySet().
							// The grid is then rebuilt with that directory's paths, using the same
							// check and limit rules as the handler.
							list = directorys.get(directorys.keySet()
									.toArray()[position]);
							boolean bShowCheck = true;
							if (from == FROM_MORE_CONFIG) {
								bShowCheck = false;
							}
							photoAdapter = new AttachmentPhotoAdapter(
									MailAttachmentChoosePhotoActivity.this,
									list, isNeedPreView, handler, bShowCheck);
							photoAdapter.setMax_num(num);
							gridView.setAdapter(photoAdapter);
							String tempTile = directorys.keySet().toArray()[position].toString();
							// The title is the text after the last '/'; for example
							// "/sdcard/DCIM/Camera" gives "Camera", and a key with no '/' is used
							// whole.
							mDirectoryNameTextView
									.setText(tempTile.substring((tempTile.contains("/")) ? tempTile
											.lastIndexOf('/') + 1 : 0));
							if (mDirectoryPopup != null
									&& mDirectoryPopup.isShowing()) {
								mDirectoryPopup.dismiss();
							}

						}
					});
		}

	}

	public void manageLayout() {
		messageokButton = (TextView) findViewById(R.id.choose_ok_btn);
		okButton = (Button) findViewById(R.id.okButton);
		// A missing extra gives -1, which matches no case, so preview stays off and the limit
		// stays at 9.
		from = getIntent().getIntExtra(FROM, -1);
		switch (from) {
		case FROM_MESSAGE_CODE:
			messageokButton.setVisibility(View.VISIBLE);
			okButton.setText("预览");
			// The message flow returns the checked paths under "path_list" with RESULT_OK, and
			// shows a toast when the adapter is not built yet or nothing is checked.
			messageokButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoAdapter == null
							|| photoAdapter.GetCheckedList() == null
							|| photoAdapter.GetCheckedList().size() == 0) {
						Toast.makeText(
								MailAttachmentChoosePhotoActivity.this,
								"请至少选择一张图片",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("path_list", photoAdapter.GetCheckedList());
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});
			isNeedPreView = true;
			break;
		case FROM_MAIL_ATTACHMENT_CODE:
			okButton.setText("确定");
			messageokButton.setVisibility(View.GONE);
			isNeedPreView = false;
			break;
		case FROM_MORE_CONFIG:
			isNeedPreView = true;
			// The more-config flow hides the bottom bar. The handler also turns off the check
			// marks for this source.
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
			messageokButton.setVisibility(View.GONE);
			break;
		case FROM_WORK_MOMENT:
			messageokButton.setVisibility(View.VISIBLE);
			send = getString(android.R.string.ok);
			okButton.setText("预览");
			messageokButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoAdapter == null
							|| photoAdapter.GetCheckedList() == null
							|| photoAdapter.GetCheckedList().size() == 0) {
						Toast.makeText(
								MailAttachmentChoosePhotoActivity.this,
								"请至少选择一张图片",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("path_list", photoAdapter.GetCheckedList());
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});
			// Work moments may lower or raise the selection limit through the NUMBER extra,
			// defaulting to 9.
			num = getIntent().getIntExtra(NUMBER, 9);
			isNeedPreView = true;
			break;


		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is forwarded; any other result leaves this screen open.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 获取图片路径列表（全部图片或仅相机目录图片）
	 */
	@SuppressLint("InlinedApi")
	public ArrayList<String> GetPathList(PhotoResource enumPhotoResource) {
		ArrayList<String> list = new ArrayList<String>();
		String tempString;
		switch (enumPhotoResource) {
		case ALL:
			Colums = new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATE_ADDED };

			// DATE_ADDED DESC puts the newest images first.
			String MediaData = MediaStore.Images.Media.DATE_ADDED + " DESC";

			cursor = MailAttachmentChoosePhotoActivity.this
					.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							Colums, null, null, MediaData);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						tempString = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						if (tempString != null && !"".equals(tempString)) {
							// A path is kept if it contains "save", or else if it does not contain
							// "/eRcs". For example ".../eRcs/a.jpg" is dropped, while
							// ".../eRcs/save/a.jpg" is kept.
							if (tempString.contains("save")) {
								list.add(tempString);
							} else if (!tempString.contains("/eRcs")) {
								list.add(tempString);
							}
						}

					}
				} catch (Exception e) {
					MyLogger.getLogger(
							MailAttachmentChoosePhotoActivity.class.getName()).e(
							"", e);
				}
				cursor.close();
			}
			// Groups the paths by directory for the filter popup; the ALL query is the only one
			// that fills directorys.
			directorys = PhotoDirectoryManager.getInstance(this).getDirectorys(
					list);
			break;
		case ONLY_CAMERA:
			Colums = new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATE_ADDED };

			cursor = MailAttachmentChoosePhotoActivity.this
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							Colums,
							"_data like '%DCIM%' OR _data like '%Camera%' ",
							null, MediaStore.Images.Media.DATE_ADDED);

			if (cursor != null) {
				cursor.moveToLast();
				do {
					// Each row's read is guarded on its own, so a failing row is logged and
					// skipped. On an empty cursor the single read throws and is logged, leaving
					// the list empty.
					try {
						tempString = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						list.add(tempString);
					} catch (Exception e) {
						MyLogger.getLogger(
								MailAttachmentChoosePhotoActivity.class.getName()).e(
								"", e);
					}
				} while (cursor.moveToPrevious());
			}
			if (cursor != null) {
				cursor.close();
			}

			break;
		}
		return list;
	}

	/**
	 * Runs the blocking MediaStore query off the UI thread. Camera-only results are used when
	 * preview is off.
	 */
	public class GetPathThread extends Thread {
		@Override
		public void run() {
			Bundle b = new Bundle();
			if (isNeedPreView) {
				b.putStringArrayList("pathlist",
						GetPathList(PhotoResource.ALL));
			} else {
				b.putStringArrayList("pathlist",
						GetPathList(PhotoResource.ONLY_CAMERA));
			}
			Message message = new Message();
			message.setData(b);
			handler.sendMessage(message);
		}
	}

	/**
	 * 初始化目录适配器的数据集合
	 */
	public List<Map<String, String>> initAdapterList() {
		// Builds one row per non-empty directory. Its keys match the from-array given to
		// DirectoryFilterAdapter, with the first path as the cover and a count label; for example
		// 12 images gives "共12张".
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		for (String key : directorys.keySet()) {
			if (directorys.get(key).size() > 0) {
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("directoryname", key.substring((key.contains("/")) ? key
						.lastIndexOf('/') + 1 : 0));
				tempMap.put("firstpath", directorys.get(key).get(0));
				tempMap.put("count", "共"
						+ String.valueOf(directorys.get(key).size()) + "张");
				dataList.add(tempMap);
			}
		}
		return dataList;
	}

}
