/*
 * Shows one user's work-moment timeline as a pull-to-refresh list. The first row is a profile
 * header, and the other rows are moments, plus two placeholder ids: "-1" for an empty timeline and
 * "-2" for the end-of-history footer. Intent extras pick the user, either as a ContactInfo or as
 * loose fields folded into a UserInfo, and that user's phone number builds the timeline URL.
 * Pull-down pages by the first row's since_id and pull-up by the last row's max_id; the
 * MomentParser callback merges each page into mMoments, caches it through MomentResolver and
 * refreshes the adapter. Likes, detail-screen results and red-packet observer events update
 * mMoments and the cache in place, and moments returned from the detail screen are handed back to
 * the caller on finish.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.WorkMomentRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.MomentShowAdapter;
import com.evrerel.chinamobile.discovery.workmoments.db.MomentResolver;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.PageInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestGetTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.ErrorCode;
import com.evrerel.chinamobile.discovery.workmoments.util.MyURLSpan;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.EmojiTextView;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase.Mode;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase.OnRefreshListener2;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.more.InfoHead;
import com.evrerel.chinamobile.more.MiguActivity;
import com.evrerel.chinamobile.redpacket.util.RedPacketCallback;
import com.evrerel.chinamobile.redpacket.util.RedPacketManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.MyGridView;
import com.evrerel.chinamobile.view.MyGridView.OnTouchBlankPositionListener;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MomentPersonalPageActivity extends Activity implements OnClickListener {
	/**
	 * View-type codes chosen by MomentAdatper.getItemViewType; each selects a different row layout
	 * in getView, and TYPE_BG marks adapter position 0, the profile header row.
	 */
	private static final int TYPE_NOPIC = 100;
	private static final int TYPE_ONEPIC = 101;
	private static final int TYPE_PICS = 102;
	private static final int TYPE_BG = 103;
	private static final int TYPE_RP = 104;
	private static final int TYPE_VIDEO = 105;
	private static final int TYPE_SHARE = 106;

    /**
     * Collapsed height of a moment's text, in lines; longer texts get the expand/collapse toggle.
     * MOMENT_DETAIL is the request code for the detail screen, matched again in onActivityResult.
     */
    public static final int MAX_LINE = 6;
    public static final int MOMENT_DETAIL = 1004;
	private boolean IS_MOMENT_LIST = false;
	FrameLayout flContent;
	TextView tvTitle;
	PullToRefreshListView lvMomentList;
	List<MomentBean> mMoments;
	MomentBean mMoment;
	MomentAdatper mAdapter;
	List<Integer> mLoadedList;
	int mContentWidth;
	MomentParser momentParser;
	/**
	 * Set once a page comes back shorter than 10 moments or a failure reports the end; after that
	 * a pull-up only adds the "-2" footer and sends no request.
	 */
	boolean noMoreHistory;
	/**
	 * True from getMoments until the first page is handled; while set, both pull directions ask
	 * for the first page, and a non-empty answer replaces the whole list.
	 */
	boolean isFirst;
	PageInfo info;
	private LinearLayout mTitle;
	/**
	 * Counts token-renewal retries after error 1002; reset to 0 by any parsed list and by the
	 * final failure branch.
	 */
	private int tryTimes = 0;
	/**
	 * Screen Y of the third list child, sampled the first time the header row scrolls off the top;
	 * -1 means not yet sampled, and the title-bar fade is scaled against it.
	 */
	private int top = -1;
	/**
	 * Set true once a response has delivered moments; with an empty list it decides whether the
	 * content frame is cleared.
	 */
	boolean isEmpty;
	/**
	 * Target of removeMoment(), which reads this field, so it must be assigned before that call.
	 */
	MomentBean removeMoment;
	Dialog mConfirmDialog;
	Dialog mLoadingDialog;
	private Dialog mWaitingDialog;
	boolean isScroll;
	boolean fromContactDetail = false;
	boolean fromWorkMoment = false;
	ProgressBar pbLoading;
	ImageView ivBackgroundImage;
	RoundImageView rivAvatar;
	TextView tvName;
	TextView tvCompany;
	/**
	 * When an intent is present, initData leaves one of these set: contactInfo from the
	 * "bloggerinfo" extra, or userInfo built from the ui_* extras.
	 */
	private ContactInfo contactInfo;
	private UserInfo userInfo;
    private String phone;
	private String avatarUrl;
	private ArrayList<String> orgName;
	private String name;
	/**
	 * Moments returned by the detail screen, changed or deleted; finish() passes them back in the
	 * "moment" extra.
	 */
	private ArrayList<MomentBean> mDeleteBean = null;

	@Override
	public void finish() {
		// A result is set only when the detail screen returned something, so the caller sees
		// RESULT_OK only after changes.
		if (mDeleteBean != null && mDeleteBean.size() > 0) {
			setDeleteResult();
		}
		super.finish();
	}
	
	protected void setDeleteResult() {
        Intent data = new Intent();
        // The whole list of returned moments travels in a single extra.
        data.putExtra("moment", mDeleteBean);
        setResult(Activity.RESULT_OK, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finish(), so the changed-moment result is set before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
        return super.onKeyDown(keyCode, event);
 	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_page);
		// initView must run first: initData ends in getMoments, which uses pbLoading, mAdapter and
		// lvMomentList created there.
		initView();
		initData();
	}

	private void initData() {
        // Attached here and detached in onDestroy, so red-packet results reach the observer only
        // while this activity exists.
        MessageManager.getInstance().attachMessage(                                                                                                               
                MessageID.OBSERVER_WORKMOMENT, observer);     
        Intent intent = getIntent();
        if(intent!=null){
            // A ContactInfo in "bloggerinfo" takes precedence; only without it is a UserInfo
            // assembled from the avatar, phone, name and organization extras.
            contactInfo = intent.getParcelableExtra("bloggerinfo");

            if(contactInfo ==null){
                avatarUrl = intent.getStringExtra("ui_avatar");
                phone = intent.getStringExtra("ui_phone");
                name = intent.getStringExtra("ui_name");
                orgName = intent.getStringArrayListExtra("ui_orgname");
                userInfo = new UserInfo();
                userInfo.setAvatar(avatarUrl);
                userInfo.setName(name);
                userInfo.setOrgname(orgName);
                userInfo.setPhone(phone);
            }else{
                userInfo = null;
            }
        }        
		mLoadedList = new ArrayList<Integer>();
		// mDeleteBean must exist before onActivityResult adds to it or finish() reads it.
		mDeleteBean = new ArrayList<MomentBean>();
		
		getMoments();
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        MessageManager.getInstance().detachMessage(                                                                                                               
                MessageID.OBSERVER_WORKMOMENT, observer);

    }

    private void initView() {
		flContent = (FrameLayout) findViewById(R.id.fl_content);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mTitle = (LinearLayout) findViewById(R.id.rl_title);
		ivBackgroundImage = (ImageView) findViewById(R.id.iv_background_image);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		rivAvatar = (RoundImageView) findViewById(R.id.riv_avatar);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvCompany = (TextView) findViewById(R.id.tv_company);
		mMoments = new ArrayList<MomentBean>();
		mAdapter = new MomentAdatper();
		lvMomentList = (PullToRefreshListView) findViewById(R.id.ptrlv_moments);
		// Mode.BOTH enables both gestures: pull-down asks for moments newer than the first row,
		// pull-up for those after the last row.
		lvMomentList.setAdapter(mAdapter);
		lvMomentList.setMode(Mode.BOTH);
		
		initMomentList();
		
		// The activity's own header views show the signed-in profile from ProfileDO; the viewed
		// user's details appear in the list's header row built in getView.
		ImageLoader.getInstance().displayImage(ProfileDO.getInstance().getAvatarUrl(), rivAvatar);
		tvName.setText(ProfileDO.getInstance().getName());
		tvCompany.setText(ProfileDO.getInstance().getCompanyName());

		rivAvatar.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("dev-fnish","fnish");
				finish();
			}
		});

	}

	private void initMomentList() {
		lvMomentList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDataFromServer(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Until the first page has been handled, a pull-up also requests the first page
				// rather than paging by max_id.
				if (isFirst) { // 数据刚刚获取过
					pullDataFromServer(true);
				} else {
					pullDataFromServer(false);
				}
			}

			@Override
			public void onPullUp() {

			}
		});
		lvMomentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions run two ahead of mMoments indexes, so positions 2 to size+1 map
				// to indexes 0 to size-1, and positions 0 and 1 are header rows.
				if (position > 1 && position <= mMoments.size() + 1) {
					try {
						MomentBean currentMb = mMoments.get(position - 2);
						// Placeholder rows are not real moments and open nothing.
						if (currentMb.getMoment_id().equals("-1") || currentMb.getMoment_id().equals("-2")) {
							return;
						}

						Intent intent = new Intent(MomentPersonalPageActivity.this, MomentDetailActivity.class);
						intent.putExtra("moment", currentMb);
						// position - 2 is the mMoments index of the tapped moment, which the
						// detail screen receives.
						intent.putExtra("position", position - 2);
                        intent.putExtra("isFromPersonalPage", true);
						startActivityForResult(intent, MOMENT_DETAIL);
					} catch (Exception e) {
						MyLogger.getLogger(getClass().getName()).d(e.toString());
					}

				}
			}
		});
		final ListView lvReal = lvMomentList.getRefreshableView();
		if (lvReal != null) {
			lvReal.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
					// Fades the title bar while the profile header is partly visible: the bar's
					// white alpha grows as the third child rises toward the top of the screen.
					if (firstVisibleItem == 1) {
						View loadingChild = lvReal.getChildAt(0); // 滚动到第一个item
						loadingChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
						View secondChild = lvReal.getChildAt(2);
						if(secondChild==null){
							tvTitle.setTextColor(Color.parseColor("#ffffff"));
							mTitle.setBackgroundColor(
									getResources().getColor(R.color.transparent));
							return;
						}
						int[] locs = new int[2];
						secondChild.getLocationOnScreen(locs);
						// The first sample fixes the reference height; later samples change the
						// bar only when the row has moved above it.
						if (top == -1) {
							top = locs[1];
						} else if (locs[1] < top) {
							// Within 54dp of the screen top the bar switches to its opaque
							// background resource.
							if (locs[1] < Utility.dip2px(MomentPersonalPageActivity.this, 54)) {
								tvTitle.setTextColor(Color.parseColor("#ffffff"));
								mTitle.setBackgroundResource(R.drawable.public_title_bg);
							} else {
								// Example: top = 600 and the row now at 300 give ratio = 300 * 255
								// / 600 = 127, and alpha 255 - 127 = 128 gives 0x80ffffff,
								// half-transparent white. Subtraction binds before the shift, so
								// the alpha lands in the top byte.
								int ratio = locs[1] * 255 / top;
								tvTitle.setTextColor(Color.parseColor("#ffffff"));
								// 白色标题栏，透明度随滚动位置变化
								mTitle.setBackgroundColor((255 - ratio << 24) + 0x00ffffff);
							}
						}
					} else if (firstVisibleItem == 0) {
						// At the very top the bar is fully transparent over the header image; once
						// past the header row it uses the opaque background.
						tvTitle.setTextColor(Color.parseColor("#ffffff"));
						mTitle.setBackgroundColor(
								getResources().getColor(R.color.transparent));
					} else {
						tvTitle.setTextColor(Color.parseColor("#ffffff"));
						mTitle.setBackgroundResource(R.drawable.public_title_bg);
					}
				}
			});
		}
	}

	/**
	 * Primes the first load: it shows the progress bar, sets isFirst so the next refresh asks for
	 * the first page, and puts the list into its refreshing state.
	 */
	private void getMoments() {
		// Reads up to 10 cached moments older than now for the signed-in uid; the list is emptied
		// right after, so the page is filled only from the server response.
		List<MomentBean> moments = new MomentResolver(this).getNextPage(ProfileDO.getInstance().getUid(),
				System.currentTimeMillis(), 10);
		if (moments == null) {
			moments = new ArrayList<MomentBean>();
		}
		moments.clear();
		if (moments == null || moments.isEmpty()) {// 第一次进入，显示loading图标
			pbLoading.setVisibility(View.VISIBLE);
		} else {
			mAdapter.notifyDataSetInvalidated();
			isEmpty = true;
		}
		IS_MOMENT_LIST = true;
		isFirst = true;
		lvMomentList.setRefreshing(true);
	}

	/**
	 * isPull true asks for moments newer than the first row, false for those after the last row.
	 * It builds the timeline URL from the viewed user's phone number and paging ids in a fresh
	 * PageInfo, then sends it with the stored token or requests a token first.
	 */
	private void pullDataFromServer(boolean isPull) {
		info = new PageInfo();
		if (!isPull) {
			// With history exhausted, a pull-up is answered locally: the "-2" footer is appended
			// unless the last row is already a placeholder, the end toast shows, and the spinner
			// is stopped 500 ms later.
			if (noMoreHistory) {
				if (mMoments.size() >= 1) {
					MomentBean mblast = mMoments.get(mMoments.size() - 1);
					if (mblast.getMoment_id().equals("-2") || mblast.getMoment_id().equals("-1")) {

					} else {
						MomentBean mbEmpty = new MomentBean();
						mbEmpty.setMoment_id("-2");
						mMoments.add(mbEmpty);
						mAdapter.notifyDataSetChanged();
					}
				}
				ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
				lvMomentList.postDelayed(new Runnable() {
					@Override
					public void run() {
						lvMomentList.onRefreshComplete();
					}
				}, 500);
				return;
			} else {
				// Page -1 is sent on pull-ups while more history is left.
				info.setPage(-1);
			}
		}

		String listStr = "";
		// First-page case, with since_id and max_id both 0: used on first entry, while isFirst is
		// set, or when the list holds at most one row, such as a lone placeholder.
		if (mMoments == null || mMoments.size() <= 1 || isFirst) {// 如果刚进入
			info.setSince_id("0");
			info.setMax_id("0");
            // Without a viewed user no URL can be built, so the request is dropped with a toast.
            if(contactInfo==null&&userInfo==null){
                Toast.makeText(MomentPersonalPageActivity.this, "个人主页用户uid不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else if(contactInfo != null){
                listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, contactInfo.tele), info);
            }else if(userInfo!=null){
                listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, userInfo.getPhone()), info);
            }

		} else {
			if (!noMoreHistory) {
				// Newer moments are asked for after the first row's id, older ones before the last
				// row's id.
				if (isPull) {
					info.setSince_id(mMoments.get(0).getMoment_id());
				} else {
					info.setMax_id(mMoments.get(mMoments.size() - 1).getMoment_id());
				}
                if(contactInfo==null&&userInfo==null){
                    Toast.makeText(MomentPersonalPageActivity.this, "个人主页用户uid不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }else if(contactInfo != null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, contactInfo.tele), info);
                }else if(userInfo!=null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, userInfo.getPhone()), info);
                }
			} else {
				if (!isPull) {
					ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
				} else {

					// Newer moments are still fetched by since_id after history has ended.
					info.setSince_id(mMoments.get(0).getMoment_id());
				}
                if(contactInfo==null&&userInfo==null){
                    Toast.makeText(MomentPersonalPageActivity.this, "个人主页用户uid不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }else if(contactInfo != null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, contactInfo.tele), info);
                }else if(userInfo!=null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, userInfo.getPhone()), info);
                }
			}

		}
		// Captured for onFailed, which reissues this exact URL after renewing the token.
		final String finalListStr = listStr;
		
		// A new parser is built for each request, and getTokenAndRequest reads this field, so it
		// has to be assigned before either request path below runs.
		momentParser = new MomentParser() {
			@Override
			public void onFinish(Object obj) {
				{
					if (obj != null) {
						if (obj instanceof List<?>) {
							// A parsed list resets the token retry counter.
							tryTimes = 0;
							List<MomentBean> refreshMoments = (List<MomentBean>) obj;
							if (refreshMoments != null) {
								if (isPull) {

									if (!refreshMoments.isEmpty()) {// 有新的朋友圈消息

										isEmpty = true;
										// A first page replaces whatever the list held.
										if (isFirst) {
											mMoments.clear();
										}

										// addHead keeps server order and skips moments already
										// present; an "-1" empty placeholder left at the end is
										// then removed before caching.
										addHead(refreshMoments);
										if (mMoments.size() >= 1) {
											MomentBean mblast = mMoments.get(mMoments.size() - 1);
											if (mblast.getMoment_id().equals("-1")) {
												mMoments.remove(mMoments.size() - 1);
											}
										}
										MomentResolver momentResolver = new MomentResolver(MomentPersonalPageActivity.this);
										// The whole merged list is written to the local moment
										// cache.
										momentResolver.addAllMomments(mMoments);
										if (isFirst) {
											// A first page shorter than the page size of 10 means
											// the timeline ends there: for example, 7 moments set
											// noMoreHistory and add the "-2" footer.
											if (refreshMoments.size() < 10) {
												noMoreHistory = true;
												MomentBean mbEmpty = new MomentBean();
												mbEmpty.setMoment_id("-2");
												mMoments.add(mbEmpty);
											}
										}
										mAdapter.notifyDataSetChanged();
									} else {

										// An empty answer on an empty list shows the "-1"
										// placeholder instead of a blank page.
										if (mMoments.isEmpty()) {
											MomentBean mbEmpty = new MomentBean();
											mbEmpty.setMoment_id("-1");
											mMoments.add(mbEmpty);
										}
										// The "first one" toast is only for a later pull-down that
										// found nothing newer, not for a first-page request.
										if (!(info.getSince_id().equals("0")) && !isFirst) {
                                        ToastUtil.showToastPull(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("这是第一条哦😊"));
										}

										mAdapter.notifyDataSetChanged();
									}
									// From here on, pulls page by id, and the list takes the place
									// of the progress bar.
									isFirst = false;
									lvMomentList.setVisibility(View.VISIBLE);
									pbLoading.setVisibility(View.INVISIBLE);
								} else {

									if (!refreshMoments.isEmpty()) {// 向下拉有新的朋友圈消息

										isEmpty = true;
										// Older page: the "-1" placeholder is dropped before
										// appending, and addTail skips moments already shown.
										if (mMoments.size() >= 1) {
											MomentBean mblast = mMoments.get(mMoments.size() - 1);
											if (mblast.getMoment_id().equals("-1")) {
												mMoments.remove(mMoments.size() - 1);
											}
										}
										addTail(refreshMoments);

										mAdapter.notifyDataSetChanged();
									} else {
										ToastUtil.showToastPull(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
									}
									// A short older page ends history: the "-2" footer is added
									// unless the list ends with the "-1" placeholder. For example,
									// 4 results against a page size of 10 end it.
									if (refreshMoments.size() < 10) {
										noMoreHistory = true;
										if (mMoments.size() >= 1) {
											MomentBean mblast = mMoments.get(mMoments.size() - 1);
											if (mblast.getMoment_id().equals("-1")) {
											} else {
												MomentBean mbEmpty = new MomentBean();
												mbEmpty.setMoment_id("-2");
												mMoments.add(mbEmpty);
											}

										} else {
											MomentBean mbEmpty = new MomentBean();
											mbEmpty.setMoment_id("-2");
											mMoments.add(mbEmpty);
										}
										mAdapter.notifyDataSetChanged();
									}
								}
								// The list branch completes the refresh and returns here, so it
								// skips the failure handling below.
								lvMomentList.onRefreshComplete();
								if (!refreshMoments.isEmpty()) {
									for(int i=0;i<refreshMoments.size();i++){
										MyLogger.getLogger(this.getClass().getName()).i("momentId = " + refreshMoments.get(i).getMoment_id());
									}
								}
                                return;
							}
						}
					} else {
                        Log.e("dev obj==null","dev obj==null");
                        // No parsed object is treated as a network failure; the progress bar is
                        // hidden so the page does not stay in its loading state.
                        ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
						pbLoading.setVisibility(View.INVISIBLE);
					}
					lvMomentList.onRefreshComplete();

					// With nothing shown and no page ever having delivered moments, the content
					// frame is emptied and IS_MOMENT_LIST cleared.
					if (mMoments.isEmpty() && isEmpty == false) {
						flContent.removeAllViews();
						IS_MOMENT_LIST = false;
					}
				}
			}

			@Override
			public void onFailed(Object obj) {
				// 1002 时重新获取token再请求，最多重试两次
				if (obj != null && obj instanceof Integer && 1002==(Integer) obj && tryTimes < 2) {
					// Two retries at most: tryTimes values 0 and 1 retry, so a third 1002 falls to
					// the failure branch. Each retry reuses finalListStr and this parser.
					tryTimes++;
					getTokenAndRequest(finalListStr);
				} else {
					// Any other failure ends the first-load state and stops both loading
					// indicators.
					tryTimes = 0;
					isFirst = false;
					lvMomentList.onRefreshComplete();
					pbLoading.setVisibility(View.INVISIBLE);
					// A Boolean result signals the end of data rather than a network error; on
					// pull-ups its value becomes noMoreHistory.
					if (obj instanceof Boolean) {
						if (isPull) {
                            ToastUtil.showToastPull(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("这是第一条哦😊"));
						} else {
							noMoreHistory = (Boolean) obj;
							ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
						}
					} else {
						ToastUtil.showToast(MomentPersonalPageActivity.this,
                                EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
					}
				}

			}
		};

		// With no stored "https_token", MomentTask first calls the token URL and carries the
		// timeline URL along; otherwise MomentRequestGetTask fetches the timeline directly with
		// the token.
		String token = RCSSharedPreferences.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			getTokenAndRequest(listStr);
		} else {
			MomentRequestGetTask getTask = new MomentRequestGetTask(token, MomentRequestType.timeline, this,
					momentParser);
			getTask.execute(listStr);
		}

	}

	/**
	 * Uses the current momentParser field, so the response is handled by the most recently built
	 * parser.
	 */
	private void getTokenAndRequest(String listStr) {
		MomentTask task = new MomentTask(MomentRequestType.timeline, this, momentParser, listStr);
		task.execute(UrlUtil.OAUTH_TOKEN);
	}

	/**
	 * Walks the new page from its end and inserts each moment at index 0, so the page keeps its
	 * order ahead of the existing rows: [a, b] before [c] gives [a, b, c]. Duplicates are found by
	 * MomentBean equality through contains.
	 */
	private void addHead(List<MomentBean> refreshMoments) {
		for (int i = refreshMoments.size() - 1; i > -1; i--) {
			MomentBean moment = refreshMoments.get(i);
			if (!mMoments.contains(moment)) {
				mMoments.add(0, moment);
			}
		}
	}

	/**
	 * Appends in page order, skipping any moment already present.
	 */
	private void addTail(List<MomentBean> refreshMoments) {
		for (int i = 0, size = refreshMoments.size(); i < size; i++) {
			MomentBean moment = refreshMoments.get(i);
			if (!mMoments.contains(moment)) {
				mMoments.add(moment);
			}
		}
	}

	public void doBack(View view) {
		finish();
	}

	/**
	 * Deletes the moment held in the removeMoment field from both the list and the cache; callers
	 * set that field first.
	 */
	protected void removeMoment() {
		mMoments.remove(removeMoment);
		mAdapter.notifyDataSetChanged();
		new MomentResolver(this).deleteMoment(removeMoment);
	}

	/**
	 * Fills a header-row holder with the viewed user's avatar, name and first organization, and
	 * wires the avatar and name clicks; the TYPE_BG branch of getView binds the same way.
	 */
	private void initBgView(View convertView, ViewHolder holder) {
		holder.tvBgName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.rivBgAvatar = (RoundImageView) convertView.findViewById(R.id.riv_avatar);
		holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_background_image);
		holder.tvBgCompany = (TextView) convertView.findViewById(R.id.tv_company);

		if (contactInfo != null) {
			contactInfo.showAvatar(holder.rivBgAvatar, this);
			holder.tvBgCompany.setText(contactInfo.organizationName);
			holder.tvBgName.setText(contactInfo.name);
		} else if (userInfo != null) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(), holder.rivBgAvatar);
			// userInfo may carry no organizations; the first one is shown when present, otherwise
			// the text is cleared.
			if (userInfo.getOrgname() != null && userInfo.getOrgname().size() > 0) {
				holder.tvBgCompany.setText(userInfo.getOrgname().get(0));
			} else {
				holder.tvBgCompany.setText("");
			}
			holder.tvBgName.setText(userInfo.getName());
		}

		holder.rivBgAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contactInfo == null && userInfo == null) {
					Toast.makeText(MomentPersonalPageActivity.this, "用户信息不能为空", Toast.LENGTH_SHORT).show();
				} else if (contactInfo != null) {
					Intent intent = new Intent();
					// For a contact, an avatar tap opens the full-size photo: "middle/" in the URL
					// becomes "original/real/" and "_middle" is dropped, so
					// .../middle/x_middle.jpg becomes .../original/real/x.jpg.
					String url = contactInfo.imag;
					if (url == null) {
						Toast.makeText(MomentPersonalPageActivity.this, "用户头像无法获取", Toast.LENGTH_SHORT).show();
					} else {
						if (url != null && !url.equals("")) {
							url = url.replace("middle/", "original/real/").replace("_middle", "");
						}
						intent.putExtra("photoUrl", url);
						intent.putExtra("name", contactInfo.name);
						intent.setClass(MomentPersonalPageActivity.this, InfoHead.class);
						startActivity(intent);
					}
				} else if (userInfo != null) {
					// For a user given through extras, the tap opens contact details with
					// request_type 3, keyed by phone number.
					Intent intent = new Intent(MomentPersonalPageActivity.this, ContactsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("request_type", 3);
					bundle.putString("contactId", userInfo.getPhone());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// The name opens contact details only on a UserInfo-based page; for a contact it does
		// nothing.
		holder.tvBgName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contactInfo == null && userInfo == null) {
					Toast.makeText(MomentPersonalPageActivity.this, "用户信息不能为空", Toast.LENGTH_SHORT).show();
				} else if (contactInfo == null && userInfo != null) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, ContactsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("request_type", 3);
					bundle.putString("contactId", userInfo.getPhone());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Row 0 is the profile header and row n shows mMoments.get(n - 1), so the count is one more
	 * than the list size.
	 */
	class MomentAdatper extends BaseAdapter {
		@Override
		public int getCount() {
			return mMoments.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The header row has no item.
			return position == 0 ? null : mMoments.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type precedence: red packet first, then placeholders, video, share link, and finally
			// the picture count (0 is text only, 1 a single image, more a grid).
			int type = TYPE_NOPIC;
			if (position == 0) {
				type = TYPE_BG;
			} else {
				MomentBean moment = mMoments.get(position - 1);
				int picNums = 0;
				// A null rp_id or an rp_id of "0" means the moment has no red packet.
				if (moment.getRp_id() != null && !moment.getRp_id().equals("0")) {
					type = TYPE_RP;
				} else if (moment.getMoment_id().equals("-1") || moment.getMoment_id().equals("-2")) {
					type = TYPE_NOPIC;
				} else {
					if (!TextUtils.isEmpty(moment.getVideo())) {
						type = TYPE_VIDEO;
					} else if (!TextUtils.isEmpty(moment.getShareUrl())) {
						type = TYPE_SHARE;
					} else {
						if (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty()) {
							picNums = moment.getImageUrls().size();
						}
						if (picNums == 0) {
							type = TYPE_NOPIC;
						} else {
							type = (picNums == 1 ? TYPE_ONEPIC : TYPE_PICS);
						}
					}
				}
			}
			return type;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh layout for the row type, so the holder below is built
			// from that new view.
			int type = getItemViewType(position);
			ViewHolder holder;
			if (type == TYPE_NOPIC) {
				convertView = getLayoutInflater().inflate(R.layout.item_moment_personal, null);
			} else if (type == TYPE_ONEPIC) {
				convertView = getLayoutInflater().inflate(R.layout.item_moment_onepic_personal, null);
			} else if (type == TYPE_RP) {
				convertView = getLayoutInflater().inflate(R.layout.item_moment_redpacket_personal, null);
			} else if (type == TYPE_PICS) {
				convertView = getLayoutInflater().inflate(R.layout.item_moment_pic_personal, null);
			} else if (type == TYPE_VIDEO) {
				convertView = getLayoutInflater().inflate(R.layout.item_moment_video_personal, null);
			} else if (type == TYPE_SHARE) {
				convertView = getLayoutInflater().inflate(R.layout.item_moment_share_personal, parent, false);
			} else if (type == TYPE_BG) {
				// The header row is bound with the viewed user's details and returned directly,
				// never reaching the moment binding below.
				convertView = getLayoutInflater().inflate(R.layout.item_moment_background_personal, null);
				if (convertView.getTag() == null) {
					holder = new ViewHolder();
					holder.tvBgName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.rivBgAvatar = (RoundImageView) convertView.findViewById(R.id.riv_avatar);
					holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_background_image);
					holder.tvBgCompany = (TextView) convertView.findViewById(R.id.tv_company);

					if (contactInfo != null) {
						contactInfo.showAvatar(holder.rivBgAvatar,MomentPersonalPageActivity.this);
						holder.tvBgCompany.setText(contactInfo.organizationName);
						holder.tvBgName.setText(contactInfo.name);
					} else if (userInfo != null) {
						ImageLoader.getInstance().displayImage(userInfo.getAvatar(), holder.rivBgAvatar);
						if (userInfo.getOrgname() != null && userInfo.getOrgname().size() > 0) {
							holder.tvBgCompany.setText(userInfo.getOrgname().get(0));
						} else {
							holder.tvBgCompany.setText("");
						}
						holder.tvBgName.setText(userInfo.getName());
					}

					holder.rivBgAvatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (contactInfo == null && userInfo == null) {
								Toast.makeText(MomentPersonalPageActivity.this, "用户信息不能为空", Toast.LENGTH_SHORT).show();
								return;
							} else if (contactInfo != null) {
								Intent intent = new Intent();
								String url = contactInfo.imag;
								if (url == null) {
									Toast.makeText(MomentPersonalPageActivity.this, "用户头像无法获取", Toast.LENGTH_SHORT).show();
								} else {
									if (url != null && !url.equals("")) {
										url = url.replace("middle/", "original/real/").replace("_middle", "");
									}
									intent.putExtra("photoUrl", url);
									intent.putExtra("name", contactInfo.name);
									intent.setClass(MomentPersonalPageActivity.this, InfoHead.class);
									startActivity(intent);
								}
							} else if (userInfo != null) {
								Intent intent = new Intent(MomentPersonalPageActivity.this, ContactsDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("request_type", 3);
								bundle.putString("contactId", userInfo.getPhone());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
					holder.tvBgName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (contactInfo == null && userInfo == null) {
								Toast.makeText(MomentPersonalPageActivity.this, "用户信息不能为空", Toast.LENGTH_SHORT).show();
								return;
							} else if (contactInfo != null) {
							} else if (contactInfo == null && userInfo != null) {
								Intent intent = new Intent(MomentPersonalPageActivity.this, ContactsDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("request_type", 3);
								bundle.putString("contactId", userInfo.getPhone());
								intent.putExtras(bundle);
								startActivity(intent);
								return;
							}
						}
					});
				}
				return convertView;
			}

			// Common views are looked up for every row type; type-specific ones only for the types
			// that have them, leaving the rest null.
			if (convertView.getTag() == null) {
				holder = new ViewHolder();
				holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_check_content);
				holder.tvWhole = (TextView) convertView.findViewById(R.id.tv_whole);
				holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
				holder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);
				holder.vTimeline1 = convertView.findViewById(R.id.v_timeline1);
				holder.vTimeline2 = convertView.findViewById(R.id.v_timeline2);
				holder.ivGreydot = (ImageView) convertView.findViewById(R.id.iv_greydot);
				holder.vbottomline = convertView.findViewById(R.id.bottomline);
				holder.tvNewContent = (TextView) convertView.findViewById(R.id.tv_new_content);

				if (type == TYPE_ONEPIC) {
					holder.ivPic = (ImageView) convertView.findViewById(R.id.one_pic);
				} else if (type == TYPE_RP) {
					holder.ivPic = (ImageView) convertView.findViewById(R.id.one_pic);
					holder.tvRpTip1 = (TextView) convertView.findViewById(R.id.tv_rp_tip1);
					holder.tvRpTip2 = (TextView) convertView.findViewById(R.id.tv_rp_tip2);
				} else if (type == TYPE_PICS) {
					holder.llPics = (LinearLayout) convertView.findViewById(R.id.llPics);
					holder.gridView = (MyGridView) convertView.findViewById(R.id.myPics);
				} else if (type == TYPE_VIDEO) {
					holder.rlVideoPlay = (RelativeLayout) convertView.findViewById(R.id.rl_video_play);
					holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_video_snapshot);
					holder.ivVideoPlay = (ImageView) convertView.findViewById(R.id.iv_video_play);
				} else if (type == TYPE_SHARE) {
					holder.llShareInfo = (LinearLayout) convertView.findViewById(R.id.ll_share_info);
					// Share rows force the share box visible in the inflated layout.
					holder.llShareInfo.setVisibility(View.VISIBLE);
					holder.ivShareIcon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
					holder.tvShareTitle = (TextView) convertView.findViewById(R.id.tv_share_title);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position - 1 turns the adapter position back into an mMoments index.
			MomentBean currentMb = mMoments.get(position - 1);
			// Timeline connectors: the "-1" placeholder hides both, the "-2" footer keeps only
			// vTimeline2, the first moment hides vTimeline2, and every other row shows both.
			if (currentMb.getMoment_id().equals("-1")) {
				holder.vTimeline2.setVisibility(View.GONE);
				holder.vTimeline1.setVisibility(View.GONE);

			} else if (currentMb.getMoment_id().equals("-2")) {
				holder.vTimeline2.setVisibility(View.VISIBLE);
				holder.vTimeline1.setVisibility(View.GONE);
			} else if (position == 1) {
				holder.vTimeline2.setVisibility(View.GONE);
				holder.vTimeline1.setVisibility(View.VISIBLE);
			} else {
				holder.vTimeline2.setVisibility(View.VISIBLE);
				holder.vTimeline1.setVisibility(View.VISIBLE);
			}
			// Placeholder rows reuse the text view for a message and hide the counters, dates and
			// upper connector.
			if (currentMb.getMoment_id().equals("-1") || currentMb.getMoment_id().equals("-2")) {
				holder.tvWhole.setVisibility(View.GONE);
				holder.tvPraise.setVisibility(View.GONE);
				holder.tvComment.setVisibility(View.GONE);
				holder.tvTime1.setVisibility(View.GONE);
				holder.tvTime2.setVisibility(View.GONE);
				holder.vTimeline1.setVisibility(View.GONE);
				if (currentMb.getMoment_id().equals("-1")) {
					holder.vTimeline2.setVisibility(View.GONE);
					if (contactInfo != null) {
						// Your own timeline, where the viewed number equals the signed-in uid,
						// gets an invitation to post; other users get the nothing-left line.
						if (contactInfo.tele.equals(ProfileDO.getInstance().getUid())) {
							holder.tvNewContent.setText("   " + Utility.getMyHomepageText());
						} else {
							holder.tvNewContent.setText("   Ta在用心感受，什么都没留下...");
						}
					} else if (userInfo != null) {
						if (userInfo.getPhone().equals(ProfileDO.getInstance().getUid())) {
                            holder.tvNewContent.setText("   大家都在等你发动态哦～");
						} else {
							holder.tvNewContent.setText("   Ta在用心感受，什么都没留下...");
						}
					}
				} else if (currentMb.getMoment_id().equals("-2")) {
					holder.vTimeline2.setVisibility(View.VISIBLE);
					holder.tvNewContent.setText("没有更多的了");
				}
				// Grey text (0xffbbbbbb) and no bottom divider set placeholders apart from
				// moments.
				holder.tvNewContent.setTextColor(0xffbbbbbb);
				holder.vbottomline.setVisibility(View.INVISIBLE);
			} else {
				setData(holder, position);
			}
			return convertView;

		}

		/**
		 * Binds a real moment: date labels, text, media by kind, counters, like state, and the
		 * clicks that open detail, the image viewer, video or contact screens.
		 */
		private void setData(final ViewHolder holder, final int position) {
			final MomentBean moment = mMoments.get(position - 1);

			// The date is hidden when this moment's create_time falls on the same day as the row
			// above (index position - 2); the first moment keeps its layout's visibility.
			if (position > 1) {
				String time1 = mMoments.get(position - 1).getCreate_time();
				String time2 = mMoments.get(position - 2).getCreate_time();
				if (DateUtil.isSameDay(time1, time2)) {

					holder.tvTime1.setVisibility(View.INVISIBLE);
					holder.tvTime2.setVisibility(View.INVISIBLE);
				} else {

					holder.tvTime1.setVisibility(View.VISIBLE);

					holder.tvTime2.setVisibility(View.VISIBLE);
				}
			}

			DateUtil.setTime2(holder.tvTime1, holder.tvTime2, moment.getCreate_time());

			holder.tvNewContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyLogger.getLogger().e("position=" + (position));
					// MyURLSpan.isPress marks a tap on a link inside the text; that tap is left to
					// the link, and the flag is cleared afterwards for the next click.
					if (!MyURLSpan.isPress && position > 0 && position <= mMoments.size() + 1) {
						try {
							MomentBean currentMb = moment;
							if (currentMb.getMoment_id().equals("-1") || currentMb.getMoment_id().equals("-2")) {
								return;
							}
							Intent intent = new Intent(MomentPersonalPageActivity.this, MomentDetailActivity.class);
							intent.putExtra("moment", currentMb);
							intent.putExtra("position", position - 2);
							startActivityForResult(intent, MOMENT_DETAIL);
						} catch (Exception e) {
							MyLogger.getLogger(this.getClass().getName()).d(e.toString());
						}
					}
					MyURLSpan.isPress = false;
				}
			});

			// showAll, stored in the bean, keeps each moment's expanded state when rows are
			// rebuilt.
			setNewContent(holder, moment, moment.isShowAll(), position);

			// A video moment never counts as a picture moment, even when it has image URLs.
			boolean isVideo = !TextUtils.isEmpty(moment.getVideo());
			boolean isHasPic = moment.getImageUrls() != null && !moment.getImageUrls().isEmpty() && !isVideo;
			boolean isRp = moment.getRp_id() != null && !moment.getRp_id().equals("0");
			final boolean isShareItem = (moment.getType() == 4);// 类型4表示分享内容

			// Red packet wins over share, then pictures, then video.
			if (isRp) {
				setRpData(holder, moment);
			} else if (isShareItem) {
				setShareData(holder, moment);
			} else if (isHasPic) {
				if (moment.getImageUrls().size() == 1) {
					// One-image options: the failure drawable stands in while loading, for empty
					// URIs and on failure; RGB_565 uses 2 bytes per pixel instead of 4; memory and
					// disk caching are on.
					DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.pic_load_failed)
							.showImageOnFail(R.drawable.pic_load_failed)
							.showImageOnLoading(R.drawable.pic_load_failed)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheInMemory(true)
							.cacheOnDisk(true).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					// The small link is shown in the row; the viewer gets the whole image list,
					// starting at index 0.
					ImageLoader.getInstance().displayImage(moment.getImageUrls().get(0).getSmall_link(), holder.ivPic,
							avatarDefaultOptions);
					holder.ivPic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MomentPersonalPageActivity.this, CheckBigPicActivity.class);
							intent.putParcelableArrayListExtra("pic_path", (ArrayList<? extends Parcelable>) moment.getImageUrls());
							intent.putExtra("current_position", 0);
							startActivity(intent);
						}
					});
				} else {
					setPicture(holder.llPics, holder.gridView, moment.getImageUrls(), position);
				}
			} else if (isVideo) {
				DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.pic_load_failed).showImageOnFail(R.drawable.pic_load_failed)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheInMemory(true)
						.cacheOnDisk(true).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();

				// The snapshot image stands for the video; tapping the play area opens
				// PlayVideoActivity with the video link as an online source.
				ImageLoader.getInstance().displayImage(moment.getVideoInfo().getVideo_snapshot(), holder.ivPic,
						avatarDefaultOptions);

				holder.rlVideoPlay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(MomentPersonalPageActivity.this, PlayVideoActivity.class);
						intent.putExtra("thumbUrl", moment.getVideoInfo().getVideo_link());
						intent.putExtra("type", "online");
						startActivity(intent);
					}
				});
			}
			// Zero comments or likes show an empty label instead of 0.
			if (moment.getComment_num() > 0) {
				holder.tvComment.setText("" + moment.getComment_num());
			} else {
				holder.tvComment.setText("");
			}
			if (moment.getLike_num() > 0) {
				holder.tvPraise.setText("" + moment.getLike_num());
			} else {
				holder.tvPraise.setText("");
			}

			setLike(holder.tvPraise, moment);

			holder.tvComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, MomentDetailActivity.class);
					intent.putExtra("moment", mMoments.get(position - 1));
					intent.putExtra("position", position - 1);
					intent.putExtra("src", "comment");
					startActivityForResult(intent, MOMENT_DETAIL);
				}
			});

			holder.tvPraise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like view stays disabled until the request answers; every result path in
					// likeMoment re-enables it, so one tap sends one request.
					v.setEnabled(false);
					likeMoment(moment, position, v);
				}
			});

			holder.tvWhole.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle's current text sets the direction: the whole-word label expands
					// and the pack-up label collapses; the list then jumps to position + 1.
					if (holder.tvWhole != null && holder.tvWhole.getText() != null
							&& holder.tvWhole.getText().equals(MomentPersonalPageActivity.this.getResources().getString(R.string.whole_word))) {

						mMoments.get(position - 1).setShowAll(true);
						setNewContent(holder, moment, true, position);
					} else if (holder.tvWhole != null && holder.tvWhole.getText() != null
							&& holder.tvWhole.getText().equals(MomentPersonalPageActivity.this.getResources().getString(R.string.pack_up))) {

						mMoments.get(position - 1).setShowAll(false);
						setNewContent(holder, moment, false, position);
					}
					lvMomentList.setSelection((position + 1));
				}
			});
			OnClickListener userOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, ContactsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("request_type", 2);
					bundle.putString("contactId", moment.getUserinfo().getPhone());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			};
			// Tapping either date label opens the moment's detail for a result.
			holder.tvTime1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, MomentDetailActivity.class);
					intent.putExtra("moment", mMoments.get(position - 1));
					intent.putExtra("position", position - 1);
					startActivityForResult(intent, MOMENT_DETAIL);
				}
			});
			holder.tvTime2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, MomentDetailActivity.class);
					intent.putExtra("moment", mMoments.get(position - 1));
					intent.putExtra("position", position - 1);
					startActivityForResult(intent, MOMENT_DETAIL);
				}
			});
		}
		
		/**
		 * Share rows show the share image, falling back to a default icon, and the share text; a
		 * tap opens the share URL in MiguActivity.
		 */
		private void setShareData(final ViewHolder holder, final MomentBean moment) {
			ImageLoaderHelper.displayImage(moment.getShareImg(), holder.ivShareIcon, R.drawable.icon_share_default);
			holder.tvShareTitle.setText(moment.getShareContent());
			holder.llShareInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, MiguActivity.class);
					intent.putExtra("url", moment.getShareUrl());
					startActivity(intent);
				}
			});
		}

		/**
		 * Status 1 shows the unopened packet, 2 the opened one with the amount, and 3 the expired
		 * one; any other value leaves the inflated layout as it is.
		 */
		private void setRpData(ViewHolder holder, final MomentBean moment) {
			final int rpStatus = moment.getRp_status();
			final String rpId = moment.getRp_id();
			final int rpAmount = moment.getRp_amount();
			final String momentId = moment.getMoment_id(); 
			switch (rpStatus) {
			case 1: // 未领取
				holder.ivPic.setImageResource(R.drawable.pic_rp_unopened);
				holder.tvRpTip1.setVisibility(View.GONE);
				holder.tvRpTip2.setVisibility(View.GONE);
				break;
			case 2: // 已领取
				holder.ivPic.setImageResource(R.drawable.pic_rp_opened);
				holder.tvRpTip1.setVisibility(View.VISIBLE);
				holder.tvRpTip2.setVisibility(View.GONE);
				// rp_amount is divided by 100.0, so 250 displays as 2.5 and 100 as 1.0.
				holder.tvRpTip1.setText("你已领取" + rpAmount / 100.0 + "元");
				break;
			case 3: // 已过期
				holder.ivPic.setImageResource(R.drawable.pic_rp_time_out);
				holder.tvRpTip1.setVisibility(View.GONE);
				holder.tvRpTip2.setVisibility(View.VISIBLE);
				break;
			}

			holder.ivPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
			        // The waiting dialog stays up until RedPacketManager invokes the callback set
			        // here; an unopened packet (status 1) is grabbed, and any other status only
			        // loads its data.
			        showWaitingDialog();
					RedPacketManager.getInstance(MomentPersonalPageActivity.this).setCallback(new RedPacketCallback() {
						
						@Override
						public void callback() {
							hideWaitingDialog();
						}
					});
					if (rpStatus == 1) {
						RedPacketManager.getInstance(MomentPersonalPageActivity.this).grabRedPacket(rpId,momentId);
					} else {
						RedPacketManager.getInstance(MomentPersonalPageActivity.this).requestRedpacketData(rpId);
					}
				}
			});
		}
		
        /**
         * Builds a new loading dialog on each call and keeps it in mWaitingDialog for
         * hideWaitingDialog.
         */
        public void showWaitingDialog(){
            mWaitingDialog = DialogFactory.getLoadingDialog(MomentPersonalPageActivity.this, getString(R.string.mail_list_refreshing),  
                    true, null); 
            if(!mWaitingDialog.isShowing()){  
                mWaitingDialog.show();  
            }  
        }
        
        /**
         * Dismisses and drops the dialog only while it is showing; a second call does nothing.
         */
        public void hideWaitingDialog(){
            if(mWaitingDialog!=null&&mWaitingDialog.isShowing()){  
                mWaitingDialog.dismiss();  
                mWaitingDialog = null; 
            }  
        }

		/**
		 * A liked value of "1" gives the highlighted color and pressed icon; null or any other
		 * value gives the normal ones.
		 */
		private void setLike(final TextView tvPraise, final MomentBean moment) {
			int id = R.drawable.icon_like_nm;
			if (moment.getLiked() != null) {
				if (moment.getLiked().equals("1")) {
					tvPraise.setTextColor(getResources().getColor(R.color.cor4));
					id = R.drawable.icon_like_pre;
				} else {
					tvPraise.setTextColor(getResources().getColor(R.color.cor6));
				}
			} else {
				tvPraise.setTextColor(getResources().getColor(R.color.cor6));
			}
			Drawable drawable = getResources().getDrawable(id);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tvPraise.setCompoundDrawables(drawable, null, null, null);
		}

		/**
		 * Opens the full-size avatar. The signed-in user's URL is used when the contact's imacct
		 * matches the profile's, otherwise the given user's; it is rewritten from the middle size
		 * to the original path, as in the header click.
		 */
		public void head_zoomOut(View v, UserInfo userInfo) {

			Intent intent = new Intent();
			String originLink;
			if(ProfileDO.getInstance().getImacct().equals(contactInfo.imacct)){
				originLink = ProfileDO.getInstance().getAvatarUrl();
			}else{
				originLink = userInfo.getAvatar();

			}
			
			if (originLink == null) {

			} else {
				if (originLink != null && !originLink.equals("")) {
					originLink = originLink.replace("middle/", "original/real/").replace("_middle", "");
				}
				intent.putExtra("photoUrl", originLink);
				intent.putExtra("name", userInfo.getName());
				intent.setClass(MomentPersonalPageActivity.this, InfoHead.class);
				startActivity(intent);
			}

		}

		/**
		 * Text gets emoji spans, then web links, and LinkMovementMethod makes the links tappable.
		 * The line count is cached in the bean; while it is still 0, it is read in a posted
		 * Runnable after the TextView has been laid out, and doTextShow then applies it.
		 */
		private void setNewContent(final ViewHolder holder, final MomentBean moment, final boolean flag, final int position) {
			if (moment.getContent() != null && !moment.getContent().equals("")) {
				holder.tvNewContent.setVisibility(View.VISIBLE);
				CharSequence chars = EmojiManager.addSmileySpans(moment.getContent());
				chars = StringUtils.addWebUrlLink(chars, MomentPersonalPageActivity.this);
				holder.tvNewContent.setText(chars);
				holder.tvNewContent.setMovementMethod(LinkMovementMethod.getInstance());
				if(moment.getLineCount()>0){
					doTextShow(moment.getLineCount(), holder, flag);
				}else{
					// 行数需在布局完成后才能获取
					holder.tvNewContent.post(new Runnable() {  
						@Override  
						public void run() {  
							int lineCount =  holder.tvNewContent.getLineCount();
							moment.setLineCount(lineCount);
							doTextShow(lineCount, holder, flag);
						}  
					});      
				}
			} else {
				holder.tvNewContent.setVisibility(View.GONE);
				holder.tvWhole.setVisibility(View.GONE);
			}

		}
		
		/**
		 * Only texts over MAX_LINE lines get the toggle. Example: a 9-line text collapsed shows 6
		 * lines and the whole-word label, and expanded shows all 9 and the pack-up label; 6 lines
		 * or fewer hide the toggle.
		 */
		private void doTextShow(int lineCount, final ViewHolder holder, final boolean flag){
			if (lineCount > MAX_LINE) {
				holder.tvWhole.setVisibility(View.VISIBLE);
				if (!flag) {
					holder.tvNewContent.setMaxLines(MAX_LINE);
					holder.tvWhole.setText(MomentPersonalPageActivity.this.getResources().getString(R.string.whole_word));
				} else {
					holder.tvWhole.setText(MomentPersonalPageActivity.this.getResources().getString(R.string.pack_up));
					holder.tvNewContent.setMaxLines(lineCount);
				}
			} else {
				holder.tvWhole.setVisibility(View.GONE);
			}
			
		}

		/**
		 * Counts lines with EmojiTextView's own measurement at mContentWidth, which
		 * getContentWidth computes once, to decide on the toggle and max lines. The view stays
		 * invisible while it is measured.
		 */
		private void setContent(final ViewHolder holder, final MomentBean moment, final boolean flag, final int position) {
			List<ImageBean> images = moment.getImageUrls();
			holder.tvContent.setMaxLines(MAX_LINE);
			if (images == null || images.isEmpty() || images.size() <= 3) {
			} else {
			}
			EmojiManager.addSmileySpans(moment.getContent());
			CharSequence chars = StringUtils.addWebUrlLink(mMoment.getContent(), MomentPersonalPageActivity.this);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.tvContent.setMText(chars);
			holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tvContent.measure(0, 0);
			if (mContentWidth <= 0) {
				getContentWidth(holder.tvContent);
			}
			holder.tvContent.measureContentHeight(mContentWidth, false);
			int lineCount = holder.tvContent.getMLineCount(chars.toString());

			if (lineCount > MAX_LINE) {
				holder.tvWhole.setVisibility(View.VISIBLE);
			} else {
				holder.tvWhole.setVisibility(View.GONE);
			}
			if (!flag) {
				holder.tvContent.setMaxLines(MAX_LINE);
				holder.tvWhole.setText(MomentPersonalPageActivity.this.getResources().getString(R.string.whole_word));
				lvMomentList.setSelection((position + 1));

			} else {
				holder.tvWhole.setText(MomentPersonalPageActivity.this.getResources().getString(R.string.pack_up));

				holder.tvContent.setMaxLines(lineCount);
				lvMomentList.setSelection((position + 1));

			}

			if (moment.getContent() != null && !moment.getContent().equals("")) {
				holder.tvContent.setVisibility(View.VISIBLE);
			} else {
				holder.tvContent.setVisibility(View.GONE);
			}
		}

		/**
		 * Lays out several images in a grid: four images use 2 columns, other counts 3. The right
		 * padding takes what the columns leave: screen width minus 57dp minus (90dp + 15px) per
		 * column. At 1080px and density 3, 2 columns leave 1080 - 171 - 570 = 339px, and 3 columns
		 * leave 1080 - 171 - 855 = 54px.
		 */
		private void setPicture(LinearLayout llPics, MyGridView gridView, final List<ImageBean> list, final int position) {
			if (list == null || list.isEmpty()) {
				return;
			}
			if (list.size() == 4) {
				gridView.setNumColumns(2);
				int right = RCSApp.screen_width - Utility.dip2px(MomentPersonalPageActivity.this, 57) - (Utility.dip2px(MomentPersonalPageActivity.this, 90) + 15) * 2;
				llPics.setPadding(0, 0, right, 0);
			} else {
				int right = RCSApp.screen_width - Utility.dip2px(MomentPersonalPageActivity.this, 57) - (Utility.dip2px(MomentPersonalPageActivity.this, 90) + 15) * 3;
				llPics.setPadding(0, 0, right, 0);
				gridView.setNumColumns(3);
			}
			gridView.setSelector(android.R.color.transparent);
			gridView.setAdapter(new MomentShowAdapter(MomentPersonalPageActivity.this, list, 9, 0));
			// A touch on an empty grid cell opens the moment's detail instead of an image.
			gridView.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener() {
				@Override
				public boolean onTouchBlankPosition() {
					if (position >= 0) {
						Intent intent = new Intent(MomentPersonalPageActivity.this, MomentDetailActivity.class);
						intent.putExtra("moment", mMoments.get(position - 1));
						intent.putExtra("position", position - 1);
						startActivityForResult(intent, MOMENT_DETAIL);
					}
					return true;
				}
			});
			// Here the position is the tapped image's index, passed as the viewer's starting
			// image.
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(MomentPersonalPageActivity.this, CheckBigPicActivity.class);
					intent.putParcelableArrayListExtra("pic_path", (ArrayList<? extends Parcelable>) list);
					intent.putExtra("current_position", position);
					startActivity(intent);
				}
			});
			// The image list is kept as the container's tag.
			llPics.setTag(list);
		}

		/**
		 * Sends a like toggle for the moment through MomentTask, which first requests the token
		 * URL. Result 1 flips liked locally and moves like_num by one, never below 0;
		 * CODE_MOMENT_DELETE removes the moment from the list and the cache.
		 */
		private void likeMoment(final MomentBean moment, final int position, final View v) {
			MomentTask task = new MomentTask(MomentRequestType.like_it, MomentPersonalPageActivity.this, new MomentParser() {
				@Override
				public void onFinish(Object obj) {
					if (obj != null && obj instanceof BaseResult) {
						BaseResult result = (BaseResult) obj;
						if (result.getResult() == 1) {
							int likeNum = moment.getLike_num();
							// Unliking at 5 gives 4, unliking at 0 stays 0, and liking at 5 gives
							// 6.
							if ("1".equals(moment.getLiked())) {
								moment.setLiked("0");
								if (likeNum > 0)
									moment.setLike_num(likeNum - 1);
							} else {
								moment.setLiked("1");
								moment.setLike_num(likeNum + 1);
							}
							new MomentResolver(MomentPersonalPageActivity.this).updateMoment(moment);
							mAdapter.notifyDataSetChanged();
							v.setEnabled(true);
						} else if (result.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
							ToastUtil.showToast(MomentPersonalPageActivity.this,
									getString(R.string.moment_deleted));
							removeMoment = moment;
							removeMoment();
							v.setEnabled(true);
						} else {
							ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
							v.setEnabled(true);
						}
					} else {
						ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
						v.setEnabled(true);
					}
				}

				@Override
				public void onFailed(Object obj) {
					v.setEnabled(true);
					ToastUtil.showToast(MomentPersonalPageActivity.this,
							EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
				}
			}, UrlUtil.getLike(), moment);
			task.execute(UrlUtil.OAUTH_TOKEN);
		}

		/**
		 * Scans the visible rows, offset by one for the header, for a moment with the same id, and
		 * rebinds that child through getView at adapter position i.
		 */
		protected void updateMoment(MomentBean moment, int i) {
			if (lvMomentList != null) {
				int start = lvMomentList.getRefreshableView().getFirstVisiblePosition();
				int end = lvMomentList.getRefreshableView().getLastVisiblePosition();
				for (int j = start + 1; j <= end + 1; j++) {
					MomentBean currentMoment = (MomentBean) lvMomentList.getRefreshableView().getItemAtPosition(j);
					if (currentMoment.getMoment_id().equals(moment.getMoment_id())) {
						View view = lvMomentList.getRefreshableView().getChildAt(j - start);
						TextView tv = (TextView) view.findViewById(R.id.tv_check_content);
						String valuee = tv.getText().toString();
						View cv = mAdapter.getView(i, view, lvMomentList.getRefreshableView());
						return;
					}
				}
			}
		}
	}

	/**
	 * Holds the views of one row: header rows fill only the Bg fields, and moment rows fill the
	 * common fields plus those of their type.
	 */
	class ViewHolder {
		ImageView ivBg;
		RoundImageView rivBgAvatar;
		TextView tvBgName;
		TextView tvBgCompany;
		ImageView ivPic;
		EmojiTextView tvContent;
		TextView tvWhole;
		LinearLayout llPics;
		MyGridView gridView;
		TextView tvComment;
		TextView tvPraise;
		TextView tvTime1;
		TextView tvTime2;
		View vTimeline1;
		View vTimeline2;
		ImageView ivGreydot;
		View vbottomline;
		ImageView ivVideoPlay;
		TextView tvNewContent;
		TextView tvRpTip1;
		TextView tvRpTip2;
		RelativeLayout rlVideoPlay;
		LinearLayout llShareInfo;
		ImageView ivShareIcon;
		TextView tvShareTitle;
	}

	/**
	 * Text width = screen width - 2 x public_padding_12 - public_padding_40 - the view's left and
	 * right margins; with 36px padding, a 120px image and no margins, 1080 - 72 - 120 = 888px. The
	 * view must have LinearLayout params.
	 */
	public void getContentWidth(EmojiTextView tvContent) {
		int margin = getResources().getDimensionPixelSize(R.dimen.public_padding_12);
		int imageWidth = getResources().getDimensionPixelSize(R.dimen.public_padding_40);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
		mContentWidth = RCSApp.screen_width - margin * 2 - imageWidth - params.leftMargin - params.rightMargin;
	}

	public boolean getScrollState() {
		return isScroll;
	}
	@Override  
	protected void onResume() {  
		super.onResume();
		// Each resume and pause is reported to UEProbAgent as a pair.
		UEProbAgent.onResume(this);
	}
	@Override  
	protected void onPause() {  
		super.onPause();
		UEProbAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.tv_title:
			 finish();
			 break;
		 case R.id.riv_avatar: // 个人头像，进入联系人详情
			 // Opens the contact details of the signed-in uid, with request_type 2.
			 Intent intent = new Intent(MomentPersonalPageActivity.this, ContactsDetailActivity.class);
			 Bundle bundle = new Bundle();
			 bundle.putInt("request_type", 2);
			 bundle.putString("contactId", ProfileDO.getInstance().getUid());
			 intent.putExtras(bundle);
			 startActivity(intent);

			 break;
		 default:
			 break;
		}
	}
	
	 public void onLeftClick() {
		 finish();
	 }
	 
	/**
	 * Applies the detail screen's outcome: the returned moment is recorded for finish(), then the
	 * matching row is either deleted or updated with the new comment and like counts, and the
	 * change is cached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MOMENT_DETAIL:
				if (data != null) {
                    MomentBean moment = (MomentBean) data.getSerializableExtra("moment");
					if (moment != null) {
                        // Every returned moment is recorded, whether it was deleted or not.
                        mDeleteBean.add(moment);
                        boolean isDelete = data.getBooleanExtra("delete_moment", false);
                        
						for (int i = 0; i < mMoments.size(); i++) {
                            MomentBean m = mMoments.get(i);
							// Matching is by moment_id, and the loop stops at the first match.
							if (m.getMoment_id().equals(moment.getMoment_id())) {
                                if (isDelete) {
                                    removeMoment = m;
                                    removeMoment();
								} else {
									m.setComment_num(moment.getComment_num());
									m.setLike_num(moment.getLike_num());
									new MomentResolver(this).updateMoment(moment);
									mAdapter.notifyDataSetChanged();
								}
                                break;	
							}
						}
						// If deleting left only the "-2" footer, it turns into the "-1" empty
						// placeholder, so the page reads as empty rather than ended.
						if (mMoments.size() >= 1) {
							MomentBean mb = mMoments.get(mMoments.size() - 1);
							if (mb.getMoment_id().equals("-2") && mMoments.size() == 1) {
								mb.setMoment_id("-1");
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}

	}

    /**
     * Red-packet updates: a FAILED result carrying a moment id marks each matching moment expired
     * (status 3) and caches it; a SUCCESS carrying a MomentBean replaces the equal row found by
     * indexOf and caches it.
     */
    private WorkMomentRequestObserver observer = new WorkMomentRequestObserver() {

        @Override
        public void IWorkMomentRequstObserver_LoadWorkMomentFinish(
                Object mb, RequestResult result) {
            if (result == RequestResult.FAILED
                    && mb instanceof String) {
                String momentId = mb.toString();
                for (int i = 0; i < mMoments.size(); i++) {
                    MomentBean m = mMoments.get(i);
                    if (m.getMoment_id().equals(momentId)) {
                        m.setRp_status(3); // 红包已过期
                        mMoments.set(i, m);
                        new MomentResolver(MomentPersonalPageActivity.this).updateMoment(m);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (result == RequestResult.SUCCESS
                    && mb instanceof MomentBean) {
                MomentBean model = (MomentBean) mb;
                // indexOf relies on MomentBean equality, and a bean not in the list is ignored.
                int index = mMoments.indexOf(model);
                if (index != -1) {
                    mMoments.set(index, model);
                    new MomentResolver(MomentPersonalPageActivity.this).updateMoment(model);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    };
}
