/*
 * Shows a swipeable list of images full screen and sets up its toolbars from an entry mode read
 * from the launching intent; the images are either file paths or RcsMessage objects from a
 * conversation. initView reads the mode and picks the data list, then builds SamplePagerAdapter
 * and wires listeners that keep the "current/total" counter, the full-size checkbox and the sender
 * and time labels in step with the current page. A message image still at thumbnail stage is
 * marked in MessageService.mFetchMap and its page is rebuilt. instantiateItem then starts or
 * reattaches a download whose MyFetchFileListener reports progress, writes the saved path back to
 * the message row and swaps in the downloaded image. Results go back through setResult: the
 * selected paths with their full-size flags, the camera full-size flag, or the edited moment list.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.photoview.HackyViewPager;
import com.evrerel.chinamobile.view.photoview.PhotoView;
import com.evrerel.chinamobile.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 多张图片预览界面
 */
public class ImageBrowserActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key for the entry mode, and the constants below are its values. A missing extra
	 * reads as 0, which matches no case, so every switch on it does nothing and the image list
	 * comes from the path_list string extra.
	 */
	public static final String _IMAGE_FROM_TYPE = "image_from_type";
	public static final int _TYPE_FROM_MSG = 100;
	public static final int _TYPE_FROM_CAMERA = 102;
	public static final int _TYPE_FROM_PIC_SELECT = 103;
	public static final int _TYPE_FROM_FILE_SELECT = 104;
	public static final int _TYPE_FROM_MOMENT = 105;
	public static final int _TYPE_FROM_MOMENT_PIC_CHOOSE = 106;
	private ViewPager mViewPager;
	private SamplePagerAdapter samplePagerAdapter;
	private Intent intent;
	/**
	 * Index of the page on screen. onPageSelected updates it, and it is the key into mCheckedMap
	 * and the MessageService maps.
	 */
	private int position;
	/**
	 * Entry mode cached from the intent. Other methods re-read the same extra, which gives the
	 * same value.
	 */
	private int type;
	private Button mBtnMore;
	private Button mBtnPriview;
	private TextView mBtnSend;
	private TextView textView;
	private TextView mTvTime;
	private TextView mTvName;
	private RelativeLayout gallery_tool_bar_preview, gallery_tool_bar_select;
	/**
	 * Paths of image files for every mode except the message mode. initView reassigns it to the
	 * intent's path_list, so the adapter, getFileLength and the delete action all index this list.
	 */
	private ArrayList<String> img_sources = new ArrayList<String>();
	private LayoutInflater mInflater;
	private String mCurrentRecipient = null; // 消息收发者
	/**
	 * Maps a page index to true when the full-size box is ticked in picture-select mode. Unticking
	 * removes the key, so a missing key means the picture is not sent at full size. The map goes
	 * back to the caller as map_isFull.
	 */
	private HashMap<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();// 保存选中的原图
	private CheckBox cbPicFullSize; // 原图复选框
	private TextView mTvPicFull; // 显示原图大小
	private CheckBox cbPicSelect;

	/**
	 * 消息中的图片集合
	 */
	public ArrayList<RcsMessage> array_pic = new ArrayList<RcsMessage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		initView();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Views must be found before the mode branch restyles them. The adapter must be set before
	 * setCurrentItem so that the starting index falls inside the pager's count.
	 */
	private void initView() {

		mInflater = LayoutInflater.from(this);
		mViewPager = (HackyViewPager) findViewById(R.id.vp_browser);

		textView = (TextView) findViewById(R.id.browser_tv_back);
		mTvName = (TextView) findViewById(R.id.name);
		mTvTime = (TextView) findViewById(R.id.time);
		mBtnPriview = (Button) findViewById(R.id.preview_btn);
		mBtnSend = (TextView) findViewById(R.id.ok_btn);
		mBtnMore = (Button) findViewById(R.id.more_btn);
		mTvPicFull = (TextView) findViewById(R.id.pic_tv);
		cbPicFullSize = (CheckBox) findViewById(R.id.pic_full_size_btn);
		cbPicSelect = (CheckBox) findViewById(R.id.pic_select_check);
		gallery_tool_bar_preview = (RelativeLayout) findViewById(R.id.gallery_tool_bar_preview);
		gallery_tool_bar_select = (RelativeLayout) findViewById(R.id.gallery_tool_bar_select);

		textView.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mBtnPriview.setOnClickListener(this);

		intent = getIntent();
		type = intent.getIntExtra(_IMAGE_FROM_TYPE, 0);

		// Moment mode turns the send button into a delete button, hides the full-size box and both
		// toolbars, and paints the screen black. It also clears the pager margins so the image
		// fills the screen. Moment-choose mode only hides the full-size controls and relabels the
		// button.
		if (type != _TYPE_FROM_MSG) {
			img_sources = intent.getStringArrayListExtra("path_list");
			if (type == _TYPE_FROM_MOMENT) {
				cbPicFullSize.setVisibility(View.GONE);
				gallery_tool_bar_preview.setVisibility(View.GONE);
				mBtnSend.setText(R.string.delete);
				textView.setBackgroundResource(R.drawable.save_btn_background);
				mBtnSend.setBackgroundResource(R.drawable.save_btn_background);
				mViewPager.setBackgroundColor(getResources().getColor(R.color.black));
				findViewById(R.id.gallery_action_bar).setBackgroundColor(getResources().getColor(R.color.black1));
				findViewById(R.id.gallery_tool_bar).setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				mViewPager.setLayoutParams(lp);
				findViewById(R.id.rl_browser).setBackgroundColor(getResources().getColor(R.color.black));
			} else if (type == _TYPE_FROM_MOMENT_PIC_CHOOSE) {
				cbPicFullSize.setVisibility(View.GONE);
				gallery_tool_bar_preview.setVisibility(View.GONE);
				mBtnSend.setText(android.R.string.ok);
			}
		} else {
			// Message mode fills array_pic and leaves img_sources empty, so the counter below
			// falls through to array_pic's size.
			array_pic = intent.getParcelableArrayListExtra("path_list");
		}

		position = intent.getIntExtra("position", 0);
		mCurrentRecipient = intent.getStringExtra("address"); // 初始化接收者地址

		// The counter is 1-based. Starting at index 2 of 5 paths shows "3/5". When neither list
		// holds more than one item, it shows "1/1".
		if (img_sources.size() > 1) {
			textView.setText((position + 1) + "/" + img_sources.size());
		} else if (array_pic.size() > 1) {
			textView.setText((position + 1) + "/" + array_pic.size());
		} else {
			textView.setText("1" + "/" + "1");
		}

		samplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(samplePagerAdapter);
		mViewPager.setCurrentItem(position);
		// This listener is attached after setCurrentItem, so it does not fire for the starting
		// page. The mode switch at the end of initView sets that page's labels instead.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int fragment) {

				position = fragment;
				textView.setText((position + 1) + "/" + samplePagerAdapter.getCount());
				switch (intent.getIntExtra(_IMAGE_FROM_TYPE, 0)) {
				// Restores the full-size box for the new page from mCheckedMap, where a missing
				// key and false both mean unchecked. If setChecked changes the box, the listener
				// below fires and writes the same state back to the map.
				case _TYPE_FROM_PIC_SELECT:
					if (mCheckedMap.get(position) != null) {
						if (mCheckedMap.get(position)) {
							cbPicFullSize.setChecked(true);
							mTvPicFull.setText(getString(R.string.pic_full_size) + getFileLength());
						} else {
							cbPicFullSize.setChecked(false);
							mTvPicFull.setText(R.string.pic_full_size);
						}
					} else {
						cbPicFullSize.setChecked(false);
						mTvPicFull.setText(R.string.pic_full_size);
					}
					break;
				case _TYPE_FROM_FILE_SELECT:

					position = fragment;
					textView.setText((position + 1) + "/" + samplePagerAdapter.getCount());

					break;
				// Outgoing messages (sendOrRecv 0) are labelled as the user's own and never offer
				// the preview button. For incoming ones, this block decides whether to fetch the
				// full image, using the same logic as the starting-page block further down.
				case _TYPE_FROM_MSG:
					if (array_pic.get(position).getSendOrRecv() == 0) {
						mBtnPriview.setVisibility(View.GONE);
						mTvName.setText(R.string.myself);
					} else {
						// Content containing "/Thumbnail" is a local thumbnail. mFetchMap is a
						// static map on MessageService keyed by page index, and an entry means a
						// fetch is under way. A small thumbnail with no fetch under way starts one
						// when the network is up: the page is marked, and notifyDataSetChanged
						// rebuilds it so instantiateItem takes the download branch. Any other
						// thumbnail only shows the preview button for a manual fetch.
						if (array_pic.get(position).getContent().contains("/Thumbnail")) {
							if (!MessageService.mFetchMap.containsKey(position)) {
								if (array_pic.get(position).getContent()
										.contains(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH)) {
									if (NetworkUtil.isNetworkAvailable(ImageBrowserActivity.this)) {
										MessageService.mFetchMap.put(position, true);
										mBtnPriview.setVisibility(View.GONE);
										samplePagerAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(ImageBrowserActivity.this, "下载图片失败，请稍后再试!",
												Toast.LENGTH_SHORT).show();
										mBtnPriview.setVisibility(View.VISIBLE);
									}
								} else {
									mBtnPriview.setVisibility(View.VISIBLE);
								}
							} else {
								mBtnPriview.setVisibility(View.GONE);
							}
						} else if (array_pic.get(position).getContent().equals("")) {
							if (NetworkUtil.isNetworkAvailable(ImageBrowserActivity.this)) {
								MessageService.mFetchMap.put(position, true);
								mBtnPriview.setVisibility(View.GONE);
								samplePagerAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ImageBrowserActivity.this, "下载图片失败，请稍后再试!", Toast.LENGTH_SHORT)
										.show();
								mBtnPriview.setVisibility(View.VISIBLE);
							}
						} else {
							mBtnPriview.setVisibility(View.GONE);
						}
						// The name comes from a contact lookup by address, then the message's own
						// name, then the unknown-name string. The address "1" always overrides
						// these with R.string.yiqisecretar.
						ContactInfo contact = ContactsUtil.getInstance(ImageBrowserActivity.this)
								.getContactByImacct(array_pic.get(position).getAddress());
						if (contact != null) {
							mTvName.setText(contact.name);
						} else {
							mTvName.setText(array_pic.get(position).getName() == null ? getString(R.string.name_unknow) : array_pic.get(position).getName());
						}
						if (array_pic.get(position).getAddress().equals("1")) {
							mTvName.setText(getResources().getString(R.string.yiqisecretar));
						}
					}
					// The time is held as a string. Long.valueOf throws NumberFormatException if
					// it is not a plain number.
					mTvTime.setText(MsgUtil.getFormattedTime(Long.valueOf(array_pic.get(position).getTime())));
					break;
				case _TYPE_FROM_MOMENT:
					position = fragment;
					textView.setText((position + 1) + "/" + samplePagerAdapter.getCount());
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// In picture-select mode the box records each page's choice in mCheckedMap. In camera mode
		// it only updates the size label, and the send action reads the box's state directly.
		cbPicFullSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (intent.getIntExtra(_IMAGE_FROM_TYPE, 0)) {
				case _TYPE_FROM_PIC_SELECT:
					if (isChecked) {
						mTvPicFull.setText(getString(R.string.pic_full_size) + getFileLength());
						mCheckedMap.put(position, true);
					} else {
						mTvPicFull.setText(R.string.pic_full_size);
						mCheckedMap.remove(position);
					}
					break;
				case _TYPE_FROM_CAMERA:
					if (isChecked) {
						mTvPicFull.setText(getString(R.string.pic_full_size) + getFileLength());
					} else {
						mTvPicFull.setText(R.string.pic_full_size);
					}
					break;

				default:
					break;
				}

			}
		});

		// Sets the toolbars and, in message mode, the labels for the starting page. This repeats
		// the page-listener logic because that listener does not fire for the first page.
		switch (intent.getIntExtra(_IMAGE_FROM_TYPE, 0)) { // 从什么位置进入图片预览界面
		case _TYPE_FROM_MSG:
			gallery_tool_bar_preview.setVisibility(View.VISIBLE);
			gallery_tool_bar_select.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.GONE);
			mTvTime.setText(MsgUtil.getFormattedTime(Long.valueOf(array_pic.get(position).getTime())));
			if (array_pic.get(position).getSendOrRecv() == 0) {
				mBtnPriview.setVisibility(View.GONE);
				mTvName.setText(R.string.myself);
			} else {
				ContactInfo contact = ContactsUtil.getInstance(ImageBrowserActivity.this)
						.getContactByImacct(array_pic.get(position).getAddress());
				if (contact != null) {
					mTvName.setText(contact.name);
				} else {
					mTvName.setText(array_pic.get(position).getName() == null ? getString(R.string.name_unknow) : array_pic.get(position).getName());
				}
				if (array_pic.get(position).getAddress().equals("1")) {
					mTvName.setText(getResources().getString(R.string.yiqisecretar));
				}
				if (array_pic.get(position).getContent().contains("/Thumbnail")) {
					if (!MessageService.mFetchMap.containsKey(position)) {
						if (array_pic.get(position).getContent().contains(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH)) {
							if (NetworkUtil.isNetworkAvailable(ImageBrowserActivity.this)) {
								MessageService.mFetchMap.put(position, true);
								mBtnPriview.setVisibility(View.GONE);
								samplePagerAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ImageBrowserActivity.this, "下载图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
								mBtnPriview.setVisibility(View.VISIBLE);
							}
						} else {
							mBtnPriview.setVisibility(View.VISIBLE);
						}
					} else {
						mBtnPriview.setVisibility(View.GONE);
					}
				} else if (array_pic.get(position).getContent().equals("")) {
					if (NetworkUtil.isNetworkAvailable(ImageBrowserActivity.this)) {
						MessageService.mFetchMap.put(position, true);
						mBtnPriview.setVisibility(View.GONE);
						samplePagerAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ImageBrowserActivity.this, "下载图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
						mBtnPriview.setVisibility(View.VISIBLE);
					}
				} else {
					mBtnPriview.setVisibility(View.GONE);
				}
			}
			break;
		case _TYPE_FROM_CAMERA:
			gallery_tool_bar_preview.setVisibility(View.GONE);
			gallery_tool_bar_select.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.VISIBLE);
			break;

		case _TYPE_FROM_PIC_SELECT:
			gallery_tool_bar_preview.setVisibility(View.GONE);
			gallery_tool_bar_select.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.VISIBLE);
			break;
		case _TYPE_FROM_FILE_SELECT:
			gallery_tool_bar_preview.setVisibility(View.GONE);
			gallery_tool_bar_select.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a size suffix for the current path. Files over 1 MiB show in MB, others in KB, with
	 * two decimals. For example, 1,572,864 bytes gives "(1.50MB)" and 512,000 bytes gives
	 * "(500.00KB)". Because the test is strict, exactly 1,048,576 bytes gives "(1024.00KB)". A
	 * missing file gives an empty suffix. The decimal separator follows the default locale.
	 */
	private String getFileLength() {
		DecimalFormat df = new DecimalFormat("0.00");
		File file = new File(img_sources.get(position));
		if (!file.exists()) {
			return "";
		} else {
			long b = file.length();
			if (b > (1024 * 1024)) {
				return "(" + df.format((float) b / 1024 / 1024) + "MB)";
			} else {
				return "(" + df.format((float) b / 1024) + "KB)";
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browser_tv_back:
			checkData();
			finish();
			break;
		// Manual fetch for the current page. It marks the page in mFetchMap and rebuilds the
		// pages, just as the automatic path does.
		case R.id.preview_btn:
			if (NetworkUtil.isNetworkAvailable(ImageBrowserActivity.this)) {
				MessageService.mFetchMap.put(position, true);
				mBtnPriview.setVisibility(View.GONE);
				samplePagerAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ImageBrowserActivity.this, "当前网络不可用，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ok_btn:
			switch (intent.getIntExtra(_IMAGE_FROM_TYPE, 0)) {
			// Camera mode returns only when the select box is ticked, and the result carries the
			// full-size box's state as isFullPic.
			case _TYPE_FROM_CAMERA:
				if (cbPicSelect.isChecked()) {
					Intent data = new Intent();
					data.putExtra("isFullPic", cbPicFullSize.isChecked());
					setResult(RESULT_OK, data);
					finish();
				} else {
					Toast.makeText(ImageBrowserActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
				}
				break;
			// Both picture modes return the whole path list together with the full-size map keyed
			// by page index.
			case _TYPE_FROM_MOMENT_PIC_CHOOSE:
			case _TYPE_FROM_PIC_SELECT:
				gallery_tool_bar_preview.setVisibility(View.GONE);
				gallery_tool_bar_select.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.VISIBLE);
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("path_list", img_sources);
				bundle.putSerializable("map_isFull", mCheckedMap);
				i.putExtras(bundle);
				setResult(RESULT_OK, i);
				finish();
				break;
			// Deletes the image on screen from img_sources. Once the list is empty, the empty list
			// is returned to the caller and the screen closes. Otherwise the adapter redraws the
			// pages and the counter.
			case _TYPE_FROM_MOMENT:
				int currentPosition = mViewPager.getCurrentItem();
				img_sources.remove(currentPosition);
				if (img_sources.isEmpty()) {
					checkData();
					finish();
				}
				samplePagerAdapter.delete(currentPosition);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// checkData must run before super.onBackPressed so the result is set before the activity
		// finishes.
		checkData();
		super.onBackPressed();
	}

	/**
	 * Only moment mode sets a result here: the edited path list, so the caller sees any deletions
	 * made with the delete button.
	 */
	private void checkData() {
		if (intent.getIntExtra(_IMAGE_FROM_TYPE, 0) == _TYPE_FROM_MOMENT) {
			Intent data = new Intent();
			data.putExtra("path_list", img_sources);
			setResult(RESULT_OK, data);
		}
	}

	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live pages.
		 * That is how a new download state or a deletion reaches the screen.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// The page count comes from whichever list the mode filled.
			return intent.getIntExtra(_IMAGE_FROM_TYPE, 0) == _TYPE_FROM_MSG ? array_pic.size() : img_sources.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View view;
			view = mInflater.inflate(R.layout.activity_image_browser_item, null);
			if (type == _TYPE_FROM_MOMENT) {
				view.findViewById(R.id.rl_item).setBackgroundColor(getResources().getColor(R.color.black));
			}
			// An mFetchMap entry keyed by page index marks that page as downloading. This branch
			// reads array_pic, so only the message browser takes it.
			if (type == _TYPE_FROM_MSG && MessageService.mFetchMap.containsKey(position)) {
				// The loading layout and its thumbnail are shown in place of the zoomable view
				// until the download completes.
				final RcsMessage rcsMsg = array_pic.get(position);
				final RelativeLayout rl_loading = (RelativeLayout) view.findViewById(R.id.rl_thumb_loading);
				rl_loading.setVisibility(View.VISIBLE);
				final PhotoView iv_browser = (PhotoView) view.findViewById(R.id.iv_browser);
				iv_browser.setVisibility(View.GONE);
				final ImageView iv_thumb_browser = (ImageView) view.findViewById(R.id.iv_thumb_browser);
				ProgressBar pb_loading = (ProgressBar) view.findViewById(R.id.pb_thumb_loading);

				if (intent.getIntExtra(_IMAGE_FROM_TYPE, 0) == _TYPE_FROM_MSG) {

					// Under the progress bar, the thumbnail comes from the local file when content
					// is set, and from thumb_url otherwise.
					if (!rcsMsg.getContent().equals("")) {
						ImageLoader.getInstance().displayImage("file://" + rcsMsg.getContent(), iv_thumb_browser);
					} else {
						ImageLoader.getInstance().displayImage(rcsMsg.getThumb_url(), iv_thumb_browser);
					}
				} else {
					ImageLoader.getInstance().displayImage("file://" + img_sources.get(position), iv_thumb_browser);
				}

				// A rebuilt page picks up the last stored percentage, so the progress bar does not
				// restart at zero.
				if (MessageService.mFetchPercentMap.containsKey(position)) {
					pb_loading.setProgress(Integer.parseInt(MessageService.mFetchPercentMap.get(position)));
				}

				// When MessageService holds no listener under this message's trsf, a new download
				// starts. Otherwise the running listener is pointed at this page's new views,
				// because the views of the page it was drawing into were discarded in the rebuild.
				if (!MessageService.mFileTransferListenerMap.containsKey(rcsMsg.getTrsf())) {

					String msgId = "";
					String filepath = "";

					// A message at thumbnail stage that has a thumb_url downloads into
					// MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH using trsf unchanged. Every other message
					// rewrites "original" to "original/real" and saves under MTC_DOWNLOAD_PATH.
					// The file name is the current time in milliseconds, then trsf's text from its
					// last '.', then ".eq". For example, a time of 1000 and a trsf ending in
					// "a.jpg" give "1000.jpg.eq". A trsf with no '.' makes substring(-1) throw
					// StringIndexOutOfBoundsException.
					if (rcsMsg.getThumb_url() != null
							&& (rcsMsg.getContent().contains(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH) || rcsMsg
									.getContent().equals(""))) {
						msgId = rcsMsg.getTrsf();
						filepath = RCSApp.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH + "/" + System.currentTimeMillis()
								+ msgId.substring(msgId.lastIndexOf(".")) + ".eq";
					} else {
						msgId = rcsMsg.getTrsf().replace("original", "original/real");
						filepath = RCSApp.MTC_DOWNLOAD_PATH + "/" + System.currentTimeMillis()
								+ msgId.substring(msgId.lastIndexOf(".")) + ".eq";
					}
					MyFetchFileListener listener = new MyFetchFileListener(rl_loading, iv_browser, pb_loading,
							filepath, position);
					MessageService.getService().doImageDownload(ImageBrowserActivity.this, mCurrentRecipient, msgId,
							filepath, listener);
				} else {
					MyFetchFileListener listener = (MyFetchFileListener) MessageService.mFileTransferListenerMap
							.get(rcsMsg.getTrsf());
					listener.setView(rl_loading, iv_browser, pb_loading);
				}
				container.addView(view);
			} else {
				// This is a static page: the zoomable view is shown, and a tap on the photo closes
				// the screen.
				view.findViewById(R.id.rl_thumb_loading).setVisibility(View.GONE);
				view.findViewById(R.id.iv_browser).setVisibility(View.VISIBLE);
				PhotoView iv_browser = (PhotoView) view.findViewById(R.id.iv_browser);
				iv_browser.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						ImageBrowserActivity.this.finish();
					}
				});
				// A message with empty content loads from thumb_url. Every other image loads as a
				// local file URI.
				if (intent.getIntExtra(_IMAGE_FROM_TYPE, 0) == _TYPE_FROM_MSG) {
					if (array_pic.get(position).getContent().equals("")) {
						ImageLoader.getInstance().displayImage(array_pic.get(position).getThumb_url(), iv_browser);
					} else {
						ImageLoader.getInstance().displayImage("file://" + array_pic.get(position).getContent(),
								iv_browser);
					}
				} else {
					ImageLoader.getInstance().displayImage("file://" + img_sources.get(position), iv_browser);
				}
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void delete(int position) {
			notifyDataSetChanged();
			// 删除的是最后一张时，当前页退到前一张
			position = position == img_sources.size() ? position : position + 1;
			// Since the item is already removed, the size is the new count. Deleting index 2 of 3
			// leaves size 2 and shows "2/2". Deleting index 0 of 3 shows "1/2".
			textView.setText(position + "/" + img_sources.size());
		}
	}

	/**
	 * Receives progress and completion for one message download. It remembers the page index and
	 * target file path. Its views are replaceable through setView because pages are rebuilt while
	 * the transfer runs.
	 */
	public class MyFetchFileListener implements MessageService.FileTransferListener {
		private ProgressBar thumbProgressBar;
		/**
		 * Locale.US fixes '.' as the separator, so Float.valueOf can parse the formatted text
		 * back.
		 */
		private DecimalFormat fnum = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		private float size;
		private int position;
		private String filepath;
		private RelativeLayout rl_loading;
		private PhotoView iv_browser;

		public MyFetchFileListener(RelativeLayout rl_loading, PhotoView iv_browser, ProgressBar thumbProgressBar,
				String filepath, int position) {
			this.thumbProgressBar = thumbProgressBar;
			this.position = position;
			this.filepath = filepath;
			this.rl_loading = rl_loading;
			this.iv_browser = iv_browser;
		}

		public void setView(RelativeLayout rl_loading, PhotoView iv_browser, ProgressBar thumbProgressBar) {
			this.thumbProgressBar = thumbProgressBar;
			this.rl_loading = rl_loading;
			this.iv_browser = iv_browser;
		}

		@Override
		public void onFileTransferProgress(int progress, int currentSize, int totalSize) {
			if (currentSize == totalSize) {
				progress = 100;
			}
			size = Float.valueOf(fnum.format((float) totalSize / 1024 / 1024));
			MessageService.mFetchPercentMap.put(position, "" + progress);
			thumbProgressBar.setProgress(progress);
		}

		@Override
		public void onFileTransferCompleted(boolean isSuccess, String filename) {

			// The message and its thumb_url are looked up by the index captured at construction,
			// so this assumes array_pic still holds the same order.
			RcsMessage rcsMsg = array_pic.get(position);
			iv_browser.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					ImageBrowserActivity.this.finish();
				}
			});
			if (isSuccess) {
				MessageService.mFetchMap.remove(position);
				MessageService.mFetchPercentMap.remove(position);
				MessageService.mFileTransferListenerMap.remove(rcsMsg.getTrsf());
				ContentValues values = new ContentValues();
				values.put("_content", filepath);
				rcsMsg.setContent(filepath);
				// The shared preview button is changed only when this download belongs to the page
				// on screen. It stays available when the saved path contains "Thumbnail", so the
				// original image can be fetched next.
				if (position == mViewPager.getCurrentItem()) {
					if (rcsMsg.getContent().contains("Thumbnail")) {
						mBtnPriview.setVisibility(View.VISIBLE);
					} else {
						mBtnPriview.setVisibility(View.GONE);
					}
				}
				getContentResolver().update(
						ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, array_pic.get(position).getId()),
						values, null, null);
				rl_loading.setVisibility(View.GONE);
				if (iv_browser != null) {
					iv_browser.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://" + array_pic.get(position).getContent(),
							iv_browser, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									ImageLoader.getInstance()
											.displayImage(array_pic.get(position).getThumb_url(), iv_browser);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				}

			} else {
				Toast.makeText(ImageBrowserActivity.this, "下载图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
				mBtnPriview.setVisibility(View.VISIBLE);
				MessageService.mFetchMap.remove(position);
				MessageService.mFetchPercentMap.remove(position);
				MessageService.mFileTransferListenerMap.remove(rcsMsg.getTrsf());
				rl_loading.setVisibility(View.GONE);
				iv_browser.setVisibility(View.VISIBLE);
				// With the mFetchMap entry gone, the rebuild renders this page through the static
				// branch of instantiateItem.
				samplePagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
