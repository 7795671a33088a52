/*
 * Shows one work-moment post passed in the launching Intent: the author header, the text, one
 * media block (shared-link card, video, picture grid or red packet), and a pager with a comment
 * list and a like list under a sliding cursor. The activity also owns the comment bar, with its
 * emoji panel and soft keyboard, and posts new comments or replies to a comment. A popup lets the
 * user share the post or delete it. onCreate runs initView, whose initPager call loads mMoment
 * from the Intent before any other step reads it. The comment and like counts go back to the
 * caller through setResult on back press or after deletion. Creating a comment and deleting the
 * post both send a POST with a stored token and fall back to a token-fetching task when that token
 * is missing or rejected.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.BaseNewActivity;
import com.evrerel.chinamobile.discovery.workmoments.MomentShowAdapter;
import com.evrerel.chinamobile.discovery.workmoments.db.MomentResolver;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.fragment.BaseFragment;
import com.evrerel.chinamobile.discovery.workmoments.fragment.CommentFragment;
import com.evrerel.chinamobile.discovery.workmoments.fragment.LikeFragment;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestPostTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.ErrorCode;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.TxtUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.MeasureHackViewpager;
import com.evrerel.chinamobile.discovery.workmoments.view.ResizeLayout;
import com.evrerel.chinamobile.discovery.workmoments.view.ShareMomentWindow;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshScrollView;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.more.MiguActivity;
import com.evrerel.chinamobile.redpacket.util.RedPacketCallback;
import com.evrerel.chinamobile.redpacket.util.RedPacketManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.LinearLayoutForListView;
import com.evrerel.chinamobile.view.MyGridView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds on BaseNewActivity and uses its title-bar views (rlMore, ivMore, tvRight, tvLeftText,
 * tvTitle); onClick calls super first, so the base class still handles its own clicks.
 */
public class MomentDetailActivity extends BaseNewActivity {

	/**
	 * 表情面板
	 */
	View emojiView;
	/**
	 * Holds the activity itself, set in onCreate, so anonymous listeners can start activities
	 * without qualifying this.
	 */
	private Context mContext;
	/**
	 * Result extra key that setDeleteResult sets to true, so the caller can tell a removed post
	 * from a plain count update.
	 */
	public static final String DELETE_MOMENT = "delete_moment";
	public static final String MOMENT_ID = "moment_id";
	/** 动态详情 */
	public static final String MOMENT = "moment";
	/** 用户信息 */
	public static final String USER_INFO = "user_info";
	/** 位置信息 */
	public static final String POSITION = "position";
	/** 返回软键盘样式 */
	public static final String IME_TYPE = "ime_type";
	public static final String TAG = "detailactivity";
	/**
	 * The values 1, 2, 4 and 8 are distinct powers of two, so they can be OR-ed into one flag
	 * value and tested with a mask.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_COMMENT_FIRST = 2;
	public static final int TYPE_COMMENT = 4;
	public static final int TYPE_LIKE = 8;
	/** 动画持续时间 */
	public static final int DURATION = 250;
	/** 评论最大字数 */
	public static final int MAX_NUM = 2000;
	/** 布局的整个界面 */
	private RelativeLayout mParent;
	/** 头像 */
	ImageView mIvAvatar;
	/** 名字 */
	TextView tvName;
	/** 公司　*/
	TextView tvCompany;
	/** 评论的容器 */
	LinearLayout mLlComment;
	/** 点赞的容器 */
	LinearLayout mLlLike;
	/** 评论/点赞切换游标 */
	View mCursor;
	/** 动态的评论接口 */
	TextView tvComment;
	/** 动态的评论个数 */
	TextView tvCommentNum;
	/** 动态的点赞接口 */
	TextView tvLike;
	/** 动态的点赞个数 */
	TextView tvLikeNum;
	/** 动态内容 */
	TextView tvContent;
	/** 动态发送时间 */
	TextView tvTime;
	/** 动态标记置顶提示 */
	TextView tvTop;
	/** 动态标记置顶 */
	ImageView ivTop;
	TextView tvWhole;
	/** 评论列表中间的输入接口 */
	TextView tvInputComment;
	/** 对动态进行评论的编辑框 */
	MyEditText mEtComment;
	/** 软键盘是否显示 */
	boolean isSoftShow;
	/** 解决软键盘长度和表情栏长度相冲突的问题 */
	ResizeLayout llInput;
	/** 连接页面的ViewPager */
	MeasureHackViewpager mPager;
	/** 滑动页面的容器 */
	PullToRefreshScrollView mScrollView;
	/** 评论/点赞的容器 */
	List<BaseFragment> mFragments;
	/** 评论的fragment */
	CommentFragment mCommentFragment;
	/** 点赞的fragment */
	LikeFragment mLikeFragment;
	/** 评论列表头部导航条目 */
	public static final int PAGE_COMMENT = 1;
	/** 点赞列表头部导航条目 */
	public static final int PAGE_LIKE = 2;

	/**
	 * Loading dialog for comment sending, built on the first send and reused after that. Its
	 * cancel listener re-enables the send view captured on that first build.
	 */
	Dialog mDialog;
	/** 表情 */
	ImageView mIvEmoji;
	/** 游标移动到右边(赞) */
	Animation toRightAimation;
	/** 游标移动到左边(评论) */
	Animation toLeftAnimation;
	/** 游标当前在左边 */
	boolean isCursorLeft = true;
	/** 是否需要刷新评论界面 */
	boolean isCommentRefresh = false;
	/** 是否需要刷新点赞界面 */
	boolean isLikeRefresh = false;
	/** 来自个人主页 */
	private boolean isFromPersonalPage = false;
	/** 是否已经强制过滑动 */
	boolean isForceScrolled = false;
	/** 是否是回复某人 */
	boolean isReply = false;
	/** 是否来自评论入口 */
	boolean isComment = false;
	/** 动态详情 */
	MomentBean mMoment;
	/** 当前评论用户信息 */
	UserInfo userInfo;
	/** 待设置到输入框的内容 */
	CharSequence mChars = "";
	/** 分享服务 */
	private UMSocialService mController;
	/**
	 * Copy-menu dialog opened by a long press on the post text; onDestroy dismisses it if it is
	 * still showing.
	 */
	private Dialog mListDialog;
	/** 是发表者自己还是别人的动态 */
	boolean isMyself = true;
	/**
	 * 获取token的重试次数
	 */
	private int tryTimes = 0;
	/**
	 * Like tryTimes, but for deletion. It counts consecutive token-expired (1002) retries and goes
	 * back to 0 after any result or final failure.
	 */
	private int deleteTryTimes = 0;

	/**
	 * initView must run after setContentView because every view lookup in it uses findViewById.
	 * Only the exact "src" value "comment" sets isComment. isFromPersonalPage defaults to false
	 * when the extra is absent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment_detail);
		mContext = this;
		Intent intent = getIntent();
		if (intent != null) {
			String src = intent.getStringExtra("src");
			isFromPersonalPage = intent.getBooleanExtra("isFromPersonalPage", false);
			if (src != null && "comment".equals(src)) {
				isComment = true;
			}
		}
		initView();
	}

	/**
	 * Dismisses any copy dialog or share popup still on screen so it does not outlive the activity
	 * window, which Android would report as a leaked window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput();
		if(mListDialog != null && mListDialog.isShowing()){
			mListDialog.dismiss();
		}
		if(mShareWindow != null && mShareWindow.isShowing()){
			mShareWindow.dismiss();
		}

	}
	
	/**
	 * UEProbAgent.onResume here and UEProbAgent.onPause in onPause are kept as a pair across the
	 * visible lifetime.
	 */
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

	/**
	 * Order matters here: initPager loads mMoment and creates the fragments, and the author check,
	 * the isComment branch and initShare all read mMoment afterwards. initShare comes last because
	 * the share text depends on isMyself.
	 */
	@Override
	protected void initView() {
		super.initView();
		// Starts as true and is cleared only when the author's phone is non-empty and differs from
		// the current profile uid. An author without a phone is therefore treated as the current
		// user.
		isMyself = true;
		rlMore.setVisibility(View.VISIBLE);
		tvRight.setVisibility(View.GONE);
		tvLeftText.setText(R.string.moment_detail);
		tvRight.setEnabled(false);
		tvTitle.setText("");
		mParent = (RelativeLayout) findViewById(R.id.moment_detail);
		mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
		mLlLike = (LinearLayout) findViewById(R.id.ll_like);
		mCursor = findViewById(R.id.view_cursor);
		llInput = (ResizeLayout) findViewById(R.id.ll_input);
		mIvEmoji = (ImageView) findViewById(R.id.iv_emoji);
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mEtComment = (MyEditText) findViewById(R.id.et_comment);
		emojiView = findViewById(R.id.ll_face_container);
		tvLike = (TextView) findViewById(R.id.tv_like);
		tvLikeNum = (TextView) findViewById(R.id.tv_like_num);
		tvComment = (TextView) findViewById(R.id.tv_left);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		tvInputComment = (TextView) findViewById(R.id.tv_comment);
		tvWhole = (TextView) findViewById(R.id.tv_whole);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvCompany = (TextView) findViewById(R.id.tv_company);
		tvContent = (TextView) findViewById(R.id.tv_check_content);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTop = (TextView) findViewById(R.id.tv_top);
		ivTop = (ImageView) findViewById(R.id.iv_top);
		mPager = (MeasureHackViewpager) findViewById(R.id.pager_detail);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll);
		findViewById(R.id.tv_praise).setVisibility(View.GONE);
		tvWhole.setVisibility(View.GONE);
		tvTop.setVisibility(View.GONE);
		ivTop.setVisibility(View.GONE);
		initCursorSize();
		initPager();
		initHeight();
		if (mMoment != null && mMoment.getUserinfo() != null && !TextUtils.isEmpty(mMoment.getUserinfo().getPhone()) && !mMoment.getUserinfo().getPhone().equals(ProfileDO.getInstance().getUid())) {
			isMyself = false;
			// For someone else's post, the more button shows a share icon. isMyself is also passed
			// to ShareMomentWindow and chooses the share sentence in initShare.
			ivMore.setBackgroundResource(R.drawable.button_share);
		}
		// 如果是没有评论的情况则直接弹出软键盘
		if (isComment && mMoment != null && mMoment.getComment_num() ==0) {
			mEtComment.requestFocus();
			showSoftInput();
		}else if(isComment && mMoment != null && mMoment.getComment_num() >0){
			findViewById(R.id.item_moment).setVisibility(View.GONE);
			hideSoftInput();
		}
		mLlLike.setOnClickListener(this);
		mLlComment.setOnClickListener(this);
		mIvEmoji.setOnClickListener(this);
		mEtComment.setOnClickListener(this);
		tvInputComment.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		tvName.setOnClickListener(this);
		findViewById(R.id.message_emoji_new).setOnClickListener(this);
		findViewById(R.id.message_emoji).setOnClickListener(this);
		// Page index 0 is comments and 1 is likes, following the order of mFragments. A pull down
		// reloads the current list from the start (argument true); a pull up asks that list for
		// more.
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (mPager.getCurrentItem() == 0) {
					mCommentFragment.getComment(true);
				} else {
					mLikeFragment.getLikers(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (mPager.getCurrentItem() == 0) {
					mCommentFragment.loadMore();
				} else {
					mLikeFragment.loadMore();
				}
			}

			@Override
			public void onPullUp() {
				View v = findViewById(R.id.item_moment);
				v.setVisibility(View.VISIBLE);
			}
		});
		mEtComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Gaining focus hides the emoji panel so the keyboard and the panel are never both open.
		mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (emojiView.getVisibility() == View.VISIBLE) {
						emojiView.setVisibility(View.GONE);
					}
				}
			}
		});
		initShare();
	}

	/**
	 * The share popup is built once, on the first click, from sUrl, sContent and circleContent
	 * prepared by initShare. Later clicks reuse it. The null check on mMoment matters because
	 * initShare leaves those builders unset when there is no post.
	 */
	@Override
	protected void clickMore() {

		if (mMoment == null) {
			Toast.makeText(this, "动态为空", Toast.LENGTH_SHORT).show();
		}else{

			UEProbAgent.onEvent(this, "shareClick");
			if(mShareWindow == null){
				mShareWindow = new ShareMomentWindow(this, isMyself, "" , sUrl.toString(), sContent.toString(), circleContent.toString(), getResources().getString(R.string.work_moment),0);
				mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Brings the window back to full opacity, undoing the
						// backgroundAlpha(0.5f) applied when the popup opens.
						backgroundAlpha(1);
					}
				});
				mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {

					@Override
					public void onDelete() {
						// Delete from the popup goes through a confirmation dialog before
						// deleteMoment runs.
						showConfirmDialog();
					}

					@Override
					public void success() {

						if(mShareWindow != null && mShareWindow.isShowing()){
							mShareWindow.dismiss();
						}
					}

					@Override
					public void failed() {
					}
				});
			}
			// The keyboard is closed before the popup appears at the bottom so it does not cover
			// the popup.
			hideSoftInput();
			mShareWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.5f);
		}
	}

	StringBuilder sContent;
	StringBuilder sUrl;
	String circleContent;
	/**
	 * Builds the share sentence and link. The link is SHARE_OFFLINE followed by
	 * "&moment_id=<id>&sign=<hash>". For example, id 123 gives
	 * "...share.html?&moment_id=123&sign=" plus a lowercase MD5 hex string. circleContent is a
	 * copy of the same sentence.
	 */
	private void initShare(){
		if(mMoment != null){
			sContent = new StringBuilder();
			if(isMyself){
				sContent.append("我在小移人家更新了一条动态，快来围观吧~");
			}else{
				sContent.append(mMoment.getUserinfo().getName()+"在小移人家更新了一条动态，快来围观吧~");
			}
			sUrl = new StringBuilder();
			sUrl.append(SHARE_OFFLINE);
			sUrl.append("&moment_id=" + mMoment.getMoment_id());
			// The signature is the MD5 of the moment id joined with a fixed suffix, lowercased
			// before it is appended.
			String sign = MD5.Md5(mMoment.getMoment_id()+"YOUR_SIGN_SALT").toLowerCase();
			sUrl.append("&sign=" + sign);
			MyLogger.getLogger(getClass().getName()).d("sUrl = "+sUrl.toString());
			circleContent = sContent.toString();
		}else{
			Toast.makeText(this, "动态为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in order: network first, then whether the client app for the two chat platforms
	 * is installed, and only then the post. Only result code 200 shows the success toast; other
	 * codes are just logged.
	 */
	@SuppressWarnings("unused")
	private void share(SHARE_MEDIA platform) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.hint_network_error), Toast.LENGTH_LONG).show();
		} else if (platform == SHARE_MEDIA.WEIXIN && !mController.getConfig().getSsoHandler(10086).isClientInstalled()) {// 判断微信客户端是否安装
			Toast.makeText(this, getString(R.string.share_no_install_wx), Toast.LENGTH_SHORT).show();
		} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && !mController.getConfig().getSsoHandler(10085).isClientInstalled()) {// 判断微信客户端是否安装
			Toast.makeText(this, getString(R.string.share_no_install_wx), Toast.LENGTH_SHORT).show();
		} else {
			mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					MyLogger.getLogger().e("开始分享");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
					MyLogger.getLogger().e("ecode=" + eCode);
					if (eCode == 200) {
						Toast.makeText(MomentDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Dims the whole activity window through its alpha attribute. 1 is fully opaque and 0.5 is
	 * half dimmed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Replaces the input text with mChars, then places the caret. With isOver it goes to the end.
	 * Otherwise it goes back to the old selection end, capped at editable.length(): if the caret
	 * was at 10 and the length is 6, it lands at 6.
	 */
	protected void setChars(boolean isOver) {
		Editable editable = mEtComment.getText();
		int selEndIndex = Selection.getSelectionEnd(editable);
		mEtComment.setText(mChars);
		int newLen = editable.length();
		if (selEndIndex > newLen) {
			selEndIndex = editable.length();
		}
		if (isOver) {
			mEtComment.setSelection(mEtComment.length());
		} else {
			mEtComment.setSelection(selEndIndex);
		}
	}


	/**
	 * Waits for the first pre-draw in which the input bar has a height, then puts the scroll view
	 * just below the header. The pager's minimum height becomes the screen height minus both
	 * margins, the pager top and the status bar. Example: 1920 - 150 - 144 - 600 - 72 = 954. The
	 * listener then removes itself, so this runs once, and hands the bar height to the comment
	 * fragment.
	 */
	private void initHeight() {
		ViewTreeObserver vto = llInput.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (llInput.getHeight() > 0) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
					params.topMargin = findViewById(R.id.ll_head).getHeight();
					mScrollView.setLayoutParams(params);
					int statusHeight = getStatusBarHeight();
					mPager.setMinimumHeight(RCSApp.screen_height - params.bottomMargin - params.topMargin - mPager.getTop() - statusHeight);
					llInput.getViewTreeObserver().removeOnPreDrawListener(this);
					mCommentFragment.initHeight(llInput.getHeight());
					return true;
				}
				// Returning false cancels this drawing pass, so nothing is drawn until the input
				// bar has been measured.
				return false;
			}
		});

		// isSoftShow is true only when the keyboard appears while the emoji panel is hidden. A
		// keyboard shown alongside the panel counts as not shown.
		llInput.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {
			public void onKeyboardStateChanged(int state) {
				if (state == ResizeLayout.KEYBOARD_STATE_HIDE) {
					isSoftShow = false;
				} else if (state == ResizeLayout.KEYBOARD_STATE_SHOW) {
					if (emojiView.getVisibility() == View.VISIBLE) {
						isSoftShow = false;
					} else {
						isSoftShow = true;
					}
				}
			}
		});
	}
	
	/**
	 * 获取状态栏高度
	 * @return
	 */
	public int getStatusBarHeight(){
		int result = 0;
		// Looks the system status-bar dimension up by name. getIdentifier returns 0 when it is not
		// found, and the method then returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * The left tab spans 0 to width/2, and a quarter-width cursor starting at width/8 is centred
	 * under it; 10 px is added to the margin. With a width of 1080 the cursor is 270 px wide with
	 * a left margin of 145. The half-width translate then puts it under the right tab.
	 */
	private void initCursorSize() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		params.width = RCSApp.screen_width / 4;
		params.leftMargin = RCSApp.screen_width / 8 + 10;
		mCursor.setLayoutParams(params);
	}

	/**
	 * Everything here depends on the MOMENT extra. When it is missing, no fragments, adapter or
	 * counts are set up.
	 */
	private void initPager() {
		mMoment = (MomentBean) getIntent().getSerializableExtra(MOMENT);
		if (mMoment != null) {
			initDetail();
			
			// A USER_INFO extra means the screen was opened to reply to a comment. In that case
			// the "comment" extra must also be present, because its id is read at once and stored
			// as the input tag. Without USER_INFO the reply target is the post's author.
			userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
			if (userInfo == null) {
				userInfo = mMoment.getUserinfo();
				mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
			}else{
				mEtComment.setHint(getResources().getString(R.string.comment_hint,userInfo.getName()));
				CommentBean mycomment = (CommentBean) getIntent().getSerializableExtra("comment");
				mEtComment.setTag(mycomment.getComment_id());
				isReply = true;
			}
			// 设置moment评论和点赞的个数
			refreshNum(mMoment.getComment_num(), mMoment.getLike_num());
			
			// An empty id replaces a missing one so both fragments always get a non-null id.
			String moment_id = mMoment.getMoment_id();
			if (TextUtils.isEmpty(moment_id)) {
				moment_id = "";
			}
			
			mLikeFragment = LikeFragment.newInstance(moment_id);
			mCommentFragment = CommentFragment.newInstance(moment_id);

			// The "comment_three" flag both opens the keyboard right away and is passed on to the
			// comment fragment.
			boolean isFromCommentThree = getIntent().getBooleanExtra("comment_three", false);
			if (isFromCommentThree) {
				mEtComment.requestFocus();
				showSoftInput();
			}
			mCommentFragment.setCommentThree(isFromCommentThree);
			if (isFromPersonalPage) {
				mCommentFragment.setIsFromPersonalPage(true);
				mLikeFragment.setIsFromPersonalPage(true);
			}
			// Hands the fragment the id of the comment this screen was opened for, or "" when
			// there is none.
			CommentBean currentComment = (CommentBean) getIntent().getSerializableExtra("comment");
			if (currentComment != null) {

				mCommentFragment.setCommentId(currentComment.getComment_id());
			} else {

				mCommentFragment.setCommentId("");
			}

			// This order fixes the pager indices that the refresh listener, onClick and
			// onPageSelected rely on: 0 is comments and 1 is likes.
			mFragments = new ArrayList<BaseFragment>();
			mFragments.add(mCommentFragment);
			mFragments.add(mLikeFragment);

			mPager.setAdapter(new DetailAdapter(getSupportFragmentManager()));

			mPager.setCurrentItem(0);
			
			// Selecting comments slides the cursor left and shows the input bar. Selecting likes
			// hides the keyboard and the bar. Both then give focus to the bar and re-measure the
			// pager for the newly shown list.
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
					if (position == 0) {
						cursorMoveToLeft();
						llInput.setVisibility(View.VISIBLE);
						llInput.setEnabled(true);
					} else {
						hideSoftInput();
						cursorMoveToRight();
						llInput.setVisibility(View.GONE);
						llInput.setEnabled(false);
					}
					llInput.requestFocus();
					mPager.measureHeight();
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
	}

	/**
	 * 初始化顶部动态内容
	 */
	private void initDetail() {
		// Shows only the first organisation name, so the author's orgname list must not be empty.
		// The text gets smiley spans and then web links, and LinkMovementMethod makes those links
		// tappable. Media choice: type 4 shows the share card, otherwise a non-empty video field
		// shows the video, otherwise pictures or a red packet.
		if (mMoment != null) {

			tvName.setText(mMoment.getUserinfo().getName());
			tvCompany.setText(mMoment.getUserinfo().getOrgname().get(0));
			CharSequence chars = EmojiManager.addSmileySpans(mMoment.getContent());
			chars = StringUtils.addWebUrlLink(chars, this);
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			tvContent.setText(chars);
			tvContent.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					// A long press opens a one-item list; position 0 copies the text. The listener
					// returns false, so the long click is reported as not consumed.
					mListDialog = DialogFactory.getListDialog(MomentDetailActivity.this, null, new String[] { "复制" }, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							switch (position) {
							case 0:
								{

									// The displayed text is passed through addSmileySpans again
									// before it goes on the clipboard as plain text.
									ClipData clipData = ClipData.newPlainText("clip_text", EmojiManager.addSmileySpans(tvContent.getText()));
									ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									cm.setPrimaryClip(clipData);
									break;
								}
							}
							mListDialog.dismiss();
						}
					});
					return false;
				}
			});

			if (TextUtils.isEmpty(mMoment.getContent())) {
				tvContent.setVisibility(View.GONE);
			}
			DateUtil.setTime(tvTime, mMoment.getCreate_time());
			ViewUtil.showAvatar(mIvAvatar, R.drawable.public_avatar_s, this, mMoment.getUserinfo());
			
			if (mMoment.getType() == 4) {
				setShareInfo();
			} else if (!TextUtils.isEmpty(mMoment.getVideo())) {
				setVideo();
			} else {
				setPics();
			}
		}
	}

	/**
	 * Makes the card visible; tapping it opens MiguActivity with the post's share URL. The icon
	 * falls back to a default drawable while loading or on failure.
	 */
	private void setShareInfo() {
		findViewById(R.id.ll_share_info).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_share_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MiguActivity.class);
				intent.putExtra("url", mMoment.getShareUrl());
				mContext.startActivity(intent);
			}
		});
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_share_icon);
		TextView tvTitle = (TextView) findViewById(R.id.tv_share_title);
		ImageLoaderHelper.displayImage(mMoment.getShareImg(), ivIcon, R.drawable.icon_share_default);
		tvTitle.setText(mMoment.getShareContent());
	}

	/**
	 * 设置视频
	 */
	private void setVideo() {
		
		// The branch was chosen by getVideo(), but the link and snapshot come from getVideoInfo(),
		// which must therefore be non-null. The play button is wired only when the link is
		// non-empty, and the link is sent under the "thumbUrl" key. The old contents of llPics are
		// cleared first.
		LinearLayout llPics = (LinearLayout) findViewById(R.id.llPics);
		FrameLayout videoView = (FrameLayout) getLayoutInflater().inflate(R.layout.view_video, null);
		RelativeLayout playVideo = (RelativeLayout) videoView.findViewById(R.id.rl_video_play);
		ImageView ivSnapshot = (ImageView) videoView.findViewById(R.id.iv_video_snapshot);
		String videoUrl = mMoment.getVideoInfo().getVideo_link();
		String snapshot = mMoment.getVideoInfo().getVideo_snapshot();
		if (!TextUtils.isEmpty(videoUrl)) {
			playVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, PlayVideoActivity.class);
					intent.putExtra("thumbUrl", mMoment.getVideoInfo().getVideo_link());
					mContext.startActivity(intent);
				}
			});
		}
		ImageLoaderHelper.showGroupImage(R.drawable.pic_load_failed, ivSnapshot, snapshot);

		llPics.removeAllViews();
		llPics.addView(videoView);
	}

	/**
	 * A red packet takes priority whenever rp_id is non-null and not "0". Otherwise a null or
	 * empty image list adds nothing. Exactly 4 images give a 2-column grid and any other count
	 * gives 3 columns. The right padding is the screen width minus that many 100 dp cells: with
	 * 1080 px at density 3, that is 180 px for 3 columns and 480 px for 2.
	 */
	private void setPics() {
		LinearLayout llPics = (LinearLayout) findViewById(R.id.llPics);
		final List<ImageBean> list = mMoment.getImageUrls();
		boolean isRedPack = mMoment.getRp_id() != null && !mMoment.getRp_id().equals("0");
		if (isRedPack) {
			setRpView(llPics);
		} else if (list != null && !list.isEmpty()) {
			MyGridView gridView = (MyGridView) getLayoutInflater().inflate(R.layout.view_pick_photo, null);
			if(list.size() == 4)
			{
			    gridView.setNumColumns(2);
				int right = RCSApp.screen_width - Utility.dip2px(mContext, 100)*2;
				llPics.setPadding(0, 0, right, 0);
			}else{
				int right = RCSApp.screen_width - Utility.dip2px(mContext, 100)*3;
				llPics.setPadding(0, 0, right, 0);
				gridView.setNumColumns(3);
			}
			gridView.setAdapter(new MomentShowAdapter(this,list,9,1));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(MomentDetailActivity.this, CheckBigPicActivity.class);
					// The cast requires getImageUrls() to return an ArrayList whose items are
					// Parcelable; any other list type throws ClassCastException when an image is
					// tapped.
					intent.putParcelableArrayListExtra("pic_path", (ArrayList<? extends Parcelable>) list);
					intent.putExtra("current_position", position);
					MomentDetailActivity.this.startActivity(intent);
				}
			});
			
			llPics.removeAllViews();
			llPics.addView(gridView);
			llPics.setTag(list);
		}
	}
	/**
	 * The amount is in hundredths: 1250 becomes 1250 / 100.0, shown as "12.5". Status values other
	 * than 1, 2 and 3 keep the layout's default image and tips.
	 */
	private void setRpView(LinearLayout llPics) {
		FrameLayout ivRpPic = (FrameLayout) getLayoutInflater().inflate(R.layout.view_redpacket_img, null);
		final String rpId = mMoment.getRp_id();
		final int rpStatus = mMoment.getRp_status();
		int rpAmount = mMoment.getRp_amount();
		final String momentId = mMoment.getMoment_id();
		ImageView ivPic  = (ImageView) ivRpPic.findViewById(R.id.one_pic);
		TextView tvRpTip1 = (TextView) ivRpPic.findViewById(R.id.tv_rp_tip1);
		TextView tvRpTip2 = (TextView) ivRpPic.findViewById(R.id.tv_rp_tip2);
		
		// 1: 未拆开, 2: 已领取, 3: 已过期
		switch (rpStatus) {
		case 1:
			ivPic.setImageResource(R.drawable.pic_rp_unopened);
			tvRpTip1.setVisibility(View.GONE);
			tvRpTip2.setVisibility(View.GONE);
			break;
		case 2:
			ivPic.setImageResource(R.drawable.pic_rp_opened);
			tvRpTip1.setVisibility(View.VISIBLE);
			tvRpTip2.setVisibility(View.GONE);
			tvRpTip1.setText("你已领取" + (double) rpAmount / 100 + "元");
			break;
		case 3:
			ivPic.setImageResource(R.drawable.pic_rp_time_out);
			tvRpTip1.setVisibility(View.GONE);
			tvRpTip2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		ivPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback is set on the shared manager before the request so the waiting
				// dialog closes when the manager reports back. Status 1 (unopened) grabs the
				// packet; any other status only requests its data.
				showWaitingDialog();
				RedPacketManager.getInstance(MomentDetailActivity.this).setCallback(new RedPacketCallback() {
					public void callback() {
						hideWaitingDialog();
					}
				});
				if (rpStatus == 1) {

					RedPacketManager.getInstance(MomentDetailActivity.this).grabRedPacket(rpId,momentId);
				} else {

					RedPacketManager.getInstance(MomentDetailActivity.this).requestRedpacketData(rpId);
				}
			}
		});
		llPics.removeAllViews();
		llPics.addView(ivRpPic);
	}
	Dialog mLoadingDialog;
	private Dialog mWaitingDialog;

	/**
	 * Builds a new dialog on every call and replaces the field. hideWaitingDialog dismisses that
	 * one and clears the field.
	 */
	public void showWaitingDialog() {
		mWaitingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.mail_list_refreshing),true,  null);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	public void hideWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}
	
	/**
	 * These parsers and the comment are kept in fields so the token-fetch retries can send the
	 * same request again with the same callbacks.
	 */
	private MomentParser createParser;
	private CommentBean comment;
	private MomentParser deleteParser;

	/**
	 * 发送评论
	 * 
	 * @param v
	 */
	public void sendComment(final View v) {
		// A new parser is made for each send and captures v so it can be re-enabled. Result 1
		// clears the input, reloads comments and resets the reply target to the post.
		// CODE_MOMENT_DELETE shows the "post deleted" dialog. CODE_COMMENT_DELETE drops the
		// replied-to comment from the list and also resets the reply target.
		createParser = new MomentParser() {
			
			@Override
			public void onFinish(Object obj) {
				if(obj!=null && obj instanceof BaseResult){
					tryTimes = 0;
					BaseResult br = (BaseResult) obj;
					if (br.getResult() == 1) {
						UserInfo user = new UserInfo();
						user.setName(ProfileDO.getInstance().getName());
						user.setAvatar(ProfileDO.getInstance().getAvatarUrl());
						user.setPhone(ProfileDO.getInstance().getUid());
						mEtComment.setText("");
						hideSoftInput();
						mCommentFragment.getComment(true);
						sendCommentComplete(v);
						emojiView.setVisibility(View.GONE);
						mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
						isReply = false;
					}else if(br.getResult() == ErrorCode.CODE_MOMENT_DELETE){
						// 动态已被删除
						backToMainList();
					}else if(br.getResult() == ErrorCode.CODE_COMMENT_DELETE){
						// 评论已被删除
						sendCommentComplete(v);
						ToastUtil.showToast(MomentDetailActivity.this, getString(R.string.comment_deleted));
						mCommentFragment.removeComment();
						userInfo = mMoment.getUserinfo();
						mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
						isReply = false;
					}
				}else {
					Toast.makeText(MomentDetailActivity.this,
							EmojiManager.addSmileySpans("网络太烂了\ud83d\ude2d 他等你再回复"), Toast.LENGTH_LONG).show();
					sendCommentComplete(v);
				}
				
			}
			
			@Override
			public void onFailed(Object obj) {
				// Error 1002 triggers a token fetch and resend, at most twice in a row. tryTimes
				// resets on any BaseResult or failure that is not retried.
				if(obj!=null && obj instanceof Integer){
					int errorCode = ((Integer)obj).intValue();
					// token失效时重新获取token，最多重试两次
					if (errorCode == 1002 && tryTimes < 2) {
						tryTimes ++;
						getTokenAndRequest();
					} else {
						tryTimes = 0;
						sendCommentComplete(v);
						Toast.makeText(MomentDetailActivity.this,
								EmojiManager.addSmileySpans("网络太烂了\ud83d\ude2d 他等你再回复"), Toast.LENGTH_LONG).show();
					}
				}else{
					tryTimes = 0;
					sendCommentComplete(v);
					Toast.makeText(MomentDetailActivity.this,
							EmojiManager.addSmileySpans("网络太烂了\ud83d\ude2d 他等你再回复"), Toast.LENGTH_LONG).show();
				}
			}
		};
		// Checks run in order: network, empty text, text that matches the spaces-and-newlines
		// pattern, then length. An over-long text shows its toast only when no earlier over-long
		// attempt exists or the last one was over 3 s ago. time is updated on every such attempt:
		// taps at 0 s, 2 s and 4 s show the toast only at 0 s.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_ill, Toast.LENGTH_LONG).show();
		} else if (mEtComment.getText() == null || mEtComment.getText().toString().equals("") ) {
			Toast.makeText(this, R.string.no_comment_content, Toast.LENGTH_LONG).show();
		} else if(TxtUtil.match("[ \n]*", mEtComment.getText().toString())){
			Toast.makeText(this, R.string.publish_illegal, Toast.LENGTH_LONG).show();
		} 
		else if (mEtComment.getText().length() > MAX_NUM) {
			if (time == 0 || System.currentTimeMillis() - time > 3000) {
				Toast.makeText(this, getResources().getString(R.string.comment_too_long, MAX_NUM), Toast.LENGTH_LONG).show();
			}
			time = System.currentTimeMillis();
		} else {
			// The send view stays disabled until sendCommentComplete runs or the dialog is
			// cancelled, which blocks duplicate sends.
			v.setEnabled(false);
			if (mDialog == null) {
				mDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_sending_comment), false, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						v.setEnabled(true);
					}
				});
			}
			mDialog.show();
			// With no stored token, the request goes through getTokenAndRequest, which carries the
			// prepared comment instead of these form fields.
			String token = RCSSharedPreferences.getString("https_token", "");
			comment = new CommentBean();
			// The content is trimmed here, but the length limit above was checked on the untrimmed
			// text.
			comment.setContent(mEtComment.getText().toString().trim());
			comment.setMoment_id(mMoment.getMoment_id());
			comment.setOwner_id(mMoment.getUserinfo().getId());
			// A reply's parent is the tapped comment, whose id is held in the input's tag, and
			// that comment's author. A top-level comment's parent is the post itself and its
			// author.
			if (isReply) {
				comment.setFather_id((String)mEtComment.getTag());
				comment.setFather_owner_id(userInfo.getId());
			}else{
				comment.setFather_id(mMoment.getMoment_id());
				comment.setFather_owner_id(mMoment.getUserinfo().getId());
			}

			if(TextUtils.isEmpty(token)){
				getTokenAndRequest();
			}else{
				MomentRequestPostTask commentTask = new MomentRequestPostTask(token, MomentRequestType.create_comment, this, createParser);
				commentTask.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
				commentTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());

				commentTask.addNameValuePair("content", comment.getContent());
				commentTask.addNameValuePair("moment_id", comment.getMoment_id());
				commentTask.addNameValuePair("owner_id", comment.getOwner_id());
				commentTask.addNameValuePair("father_id", comment.getFather_id());
				commentTask.addNameValuePair("father_owner_id", comment.getFather_owner_id());

				commentTask.execute(new String[]{UrlUtil.createComment()});
			}
			}
	}
	/**
	 * Fetches a token from OAUTH_TOKEN, then posts the comment to the comment URL. Results go
	 * through createParser, so retries and final outcomes reach the same onFinish and onFailed
	 * code.
	 */
	private void getTokenAndRequest() {
		new MomentTask(MomentRequestType.create_comment, this, createParser, UrlUtil.createComment(), comment).execute(new String[]{UrlUtil.OAUTH_TOKEN});
	}

	/**
	 * Pressing the dialog button returns the deletion result to the caller and closes this screen.
	 */
	public void backToMainList() {
		Dialog dialog = DialogFactory.getBasicMessageDialog(this, "", getString(R.string.moment_deleted), getString(R.string.get_it), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDeleteResult();
			}
		});
		dialog.show();
	}

	/**
	 * Returns RESULT_OK with the post and DELETE_MOMENT set to true, then finishes the activity.
	 */
	protected void setDeleteResult() {
		Intent data = new Intent();
		data.putExtra(MOMENT, mMoment);
		data.putExtra(DELETE_MOMENT, true);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Undoes the send state: re-enables the send view and hides the sending dialog.
	 */
	private void sendCommentComplete(View v) {
		v.setEnabled(true);
		hideDialog();
	}

	public void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Avatar and name open the author's personal page, except when this screen was opened from
	 * that page. The orgname list must be an ArrayList for the cast to succeed.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_avatar:
		case R.id.tv_name:
			if (!isFromPersonalPage) {
				Intent intent = new Intent(this, MomentPersonalPageActivity.class);
				UserInfo ui = mMoment.getUserinfo();
				intent.putExtra("ui_avatar", ui.getAvatar());
				intent.putExtra("ui_name", ui.getName());
				intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
				intent.putExtra("ui_phone", ui.getPhone());
				startActivity(intent);
			}
			break;
		// The two emoji tabs swap highlight colours and reload the panel grid, passing -1 for this
		// tab and 1 for the other.
		case R.id.message_emoji:
			findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
			findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
			EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), mEtComment, -1);
			break;
		case R.id.message_emoji_new:
			findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));
			findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
			EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), mEtComment, 1);
			break;
		
		case R.id.iv_emoji:

			changeEmoji();

			break;
		case R.id.et_comment:
			if (emojiView.getVisibility() == View.VISIBLE) {
				emojiView.setVisibility(View.GONE);
			}
			break;
		// The comment entry always resets the reply target to the post's author, switches to the
		// comments page and opens the keyboard.
		case R.id.tv_comment:
			if (mPager.getCurrentItem() != 0) {
				mPager.setCurrentItem(0);
			}
			mEtComment.requestFocus();
			mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
			userInfo = mMoment.getUserinfo();
			isReply = false;
			showSoftInput();
			break;
		case R.id.ll_comment: // 评论
			if (mPager.getCurrentItem() != 0) {
				mPager.setCurrentItem(0);
			}
			break;
		case R.id.ll_like: // 点赞
			if (mPager.getCurrentItem() != 1) {
				mPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The animation is created on first use and shifts the cursor half the screen width. fillAfter
	 * keeps it drawn at the end point, because the view's layout position never changes. The
	 * isCursorLeft guard stops the animation from replaying. The active tab's texts turn cor3 and
	 * the other tab's texts turn cor2.
	 */
	private void cursorMoveToRight() {

		if (toRightAimation == null) {
			toRightAimation = new TranslateAnimation(0, RCSApp.screen_width / 2, 0, 0);
			toRightAimation.setDuration(DURATION);
			toRightAimation.setFillAfter(true);
		}

		if (isCursorLeft) {
			mCursor.startAnimation(toRightAimation);
			isCursorLeft = false;
			tvLike.setTextColor(getResources().getColor(R.color.cor3));
			tvLikeNum.setTextColor(getResources().getColor(R.color.cor3));
			tvComment.setTextColor(getResources().getColor(R.color.cor2));
			tvCommentNum.setTextColor(getResources().getColor(R.color.cor2));

		}
	}
	
	/**
	 * Mirrors cursorMoveToRight, animating from width/2 back to 0, and runs only when the cursor
	 * is currently on the right.
	 */
	private void cursorMoveToLeft() {
		if (toLeftAnimation == null) {
			toLeftAnimation = new TranslateAnimation(RCSApp.screen_width / 2, 0, 0, 0);
			toLeftAnimation.setDuration(DURATION);
			toLeftAnimation.setFillAfter(true);
		}

		if (!isCursorLeft) {
			mCursor.startAnimation(toLeftAnimation);
			isCursorLeft = true;
			tvLike.setTextColor(getResources().getColor(R.color.cor2));
			tvLikeNum.setTextColor(getResources().getColor(R.color.cor2));
			tvComment.setTextColor(getResources().getColor(R.color.cor3));
			tvCommentNum.setTextColor(getResources().getColor(R.color.cor3));
		}
	}
	/**
	 * Closes the keyboard first, then toggles the emoji panel. Opening the panel always resets it
	 * to the first tab.
	 */
	private void changeEmoji() {

		hideSoftInput();

		if (emojiView.getVisibility() == View.VISIBLE) {
			emojiView.setVisibility(View.GONE);
		} else {
			emojiView.setVisibility(View.VISIBLE);
			findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
			findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
			EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), mEtComment, -1);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Uses the input field's window token, so it hides the keyboard whichever view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
	}

	/**
	 * Time of the last over-long send attempt in milliseconds; 0 means there has been none yet.
	 */
	long time;

	/**
	 * Back first closes the emoji panel, then the share popup. Only when neither is open does it
	 * hide the keyboard, set the result and leave.
	 */
	@Override
	public void onBackPressed() {
		if (emojiView.getVisibility() == View.VISIBLE) {
			emojiView.setVisibility(View.GONE);
		} else {
			if(mShareWindow != null && mShareWindow.isShowing()){
				mShareWindow.dismiss();
			}else{
				hideSoftInput();
				setResultData();
				super.onBackPressed();
			}
		}

	}

	/**
	 * Writes the latest counts into mMoment and returns it with RESULT_OK so the caller's list can
	 * update. mMoment must be non-null.
	 */
	private void setResultData() {
		int comment_num = mCommentNum;
		int like_num = mLikeNum;
		Intent data = new Intent();
		mMoment.setComment_num(comment_num);
		mMoment.setLike_num(like_num);
		data.putExtra(MOMENT, mMoment);
		setResult(RESULT_OK, data);
	}
	
	/**
	 * The emoji panel is hidden first so it and the keyboard never show together.
	 */
	private void showSoftInput() {
		if (emojiView.getVisibility() == View.VISIBLE) {
			emojiView.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEtComment, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Latest counts from refreshNum and refreshCommentNum; setResultData reports them to the
	 * caller.
	 */
	int mCommentNum;
	int mLikeNum;

	/**
	 * A count of zero or less shows empty text with tag "0"; a like count of 3 shows "3" and
	 * stores the tag "3".
	 */
	public void refreshNum(int comment_num, int like_num) {
		mCommentNum = comment_num;
		mLikeNum = like_num;
		refreshCommentNum(comment_num);

		if (like_num > 0) {
			tvLikeNum.setText(like_num + "");
			tvLikeNum.setTag(like_num + "");
		} else {
			tvLikeNum.setText("");
			tvLikeNum.setTag(0 + "");
		}
	}

	/**
	 * A null or empty list leaves the post's previous comment list in place.
	 */
	public void refreshComment(List<CommentBean> mComments) {
		if (mComments != null && mComments.size() > 0) {
			mMoment.setCommentsList(mComments);
		}
	}

	/**
	 * Also mirrors the count on the comment entry in the middle of the screen.
	 */
	private void refreshCommentNum(int comment_num) {
		mCommentNum = comment_num;
		if (comment_num > 0) {
			tvCommentNum.setText(comment_num + "");
			tvCommentNum.setTag(comment_num + "");
			tvInputComment.setText(comment_num + "");
		} else {
			tvCommentNum.setText("");
			tvCommentNum.setTag(0 + "");
			tvInputComment.setText("");
		}
	}

	/**
	 * When the comment has no user info, the previous userInfo stays and supplies the name in the
	 * hint. The comment id goes into the input tag, and sendComment reads it as the reply parent.
	 */
	public void onCommentClick(CommentBean comment) {
		if (comment.getUserinfo() != null) {
			userInfo = comment.getUserinfo();
		}
		mEtComment.setHint(getResources().getString(R.string.comment_hint, userInfo.getName()));
		mEtComment.setTag(comment.getComment_id());
		mEtComment.requestFocus();
		showSoftInput();
		isReply = true;
	}


	/**
	 * 刷新结束
	 */
	public void refreshComplete(int pageType) {
		// Clears the flag for the finished page, and stops the pull-to-refresh indicator only if
		// the other page is not still refreshing.
		if (pageType == PAGE_COMMENT) {
			isCommentRefresh = false;
			if (!isLikeRefresh)
				mScrollView.onRefreshComplete();
		} else {
			isLikeRefresh = false;
			if (!isCommentRefresh)
				mScrollView.onRefreshComplete();
		}

	}

	/**
	 * Runs once per activity. The row height is the list height divided by its item count, or 0
	 * when the list is empty. Example: header 600, cursor 100 and a 4-item list 800 px tall give a
	 * total of 900. In a 700 px scroll view the content then scrolls to 200, bringing the first
	 * comment into view, and the keyboard opens.
	 */
	public void setScroll(LinearLayoutForListView mListView) {

		if (!isForceScrolled) {
			isForceScrolled = true;
			final View detail = findViewById(R.id.item_moment);
			final View cursor = findViewById(R.id.ll_cursor);
			int itemHeight = 0;
			if (mListView.getAdapter().getCount() > 0) {
				itemHeight = mListView.getLayoutParams().height / mListView.getAdapter().getCount();
			}
			final int total = detail.getHeight() + cursor.getHeight() + itemHeight;
			// The total is computed now, but the scroll view's height is read 500 ms later, when
			// the Runnable runs.
			mScrollView.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (total > mScrollView.getHeight()) {
						mScrollView.getRefreshableView().scrollTo(0, total - mScrollView.getHeight());
					}
					showSoftInput();
				}
			}, 500);
		}
	}

	/**
	 * Reads the count from the displayed text. Empty text means zero and nothing changes; "5"
	 * becomes 4.
	 */
	public void deleteCommentNum() {
		String text = tvCommentNum.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			int num = Integer.parseInt(text);
			if (num > 0) {
				refreshCommentNum(num-1);
			}
		}
	}

	/**
	 * Serves the fixed mFragments list, so getItem returns the same existing fragment instances
	 * each time.
	 */
	class DetailAdapter extends FragmentPagerAdapter {

		public DetailAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

	}

	public MomentBean getMoment() {
		return mMoment;
	}

	/**
	 * The confirm dialog is built once and reused. Its positive button starts deleteMoment.
	 */
	protected void showConfirmDialog() {

		if (mConfirmDialog == null) {
			mConfirmDialog = DialogFactory.getConfirmDialog(this, 0, R.string.deleteMomentTip, android.R.string.cancel, android.R.string.ok, null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteMoment();
				}
			});
		}
		mConfirmDialog.show();
	}

	Dialog mConfirmDialog;
	ShareMomentWindow mShareWindow;
    public static final String SHARE_OFFLINE = "http://api.moments.example/ecircle/share.html?";
    /**
     * Success removes the post from local storage, sets the deletion result and finishes.
     * CODE_MOMENT_DELETE removes it locally too but keeps the screen open. After any onFinish the
     * loading dialog is dismissed. Token errors retry the same way as comment sending, counted by
     * deleteTryTimes.
     */
    protected void deleteMoment() {

        deleteParser = new MomentParser() {

            @Override
            public void onFinish(Object obj) {
                if (obj != null && obj instanceof BaseResult) {
                    deleteTryTimes = 0;

                    BaseResult result = (BaseResult) obj;
                    if (result.getResult() == 1) {
                        removeMoment();
                        setDeleteResult();
                    } else if (result.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
                        // 动态已被删除
                        ToastUtil.showToast(MomentDetailActivity.this, getString(R.string.moment_deleted));
                        removeMoment();
                    }
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailed(Object obj) {
                if (obj != null && obj instanceof Integer) {
                    int errorCode = ((Integer) obj).intValue();
                    // token失效时重新获取token，最多重试两次
                    if (errorCode == 1002 && deleteTryTimes < 2) {
                        deleteTryTimes++;
                        deleteMomentGetTokenAndRequest();
                    } else {
                        deleteTryTimes = 0;
                        ToastUtil.showToast(MomentDetailActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力\ud83d\ude2d"));
                        mLoadingDialog.dismiss();
                    }
                } else {
                    deleteTryTimes = 0;
                    ToastUtil.showToast(MomentDetailActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力\ud83d\ude2d"));
                    mLoadingDialog.dismiss();
                }
            }
        };

        // Built on first use and reused. onFinish and the final onFailed branches dismiss it
        // through this field.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_deleting_moment), false, null);
        }
        mLoadingDialog.show();

        // Shares the stored token with comment sending. When it is empty, deletion goes through
        // the token-fetch task instead.
        String token = RCSSharedPreferences.getString("https_token", "");
        if (TextUtils.isEmpty(token)) {
            deleteMomentGetTokenAndRequest();
        } else {
            MomentRequestPostTask deleteMomentTask = new MomentRequestPostTask(token, MomentRequestType.delete_moment, this, deleteParser);
            deleteMomentTask.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
            deleteMomentTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
            deleteMomentTask.addNameValuePair("moment_id", mMoment.getMoment_id());
            deleteMomentTask.execute(new String[]{UrlUtil.delete_moment()});
        }
    }

    /**
     * Fetches a token, then sends the delete for mMoment; outcomes come back to deleteParser.
     */
    private void deleteMomentGetTokenAndRequest() {
        new MomentTask(MomentRequestType.delete_moment, this, deleteParser, UrlUtil.delete_moment(), mMoment).execute(new String[]{UrlUtil.OAUTH_TOKEN});
    }

    /**
     * Deletes the post from the local store through MomentResolver.
     */
    protected void removeMoment() {

        new MomentResolver(this).deleteMoment(mMoment);

    }

}
