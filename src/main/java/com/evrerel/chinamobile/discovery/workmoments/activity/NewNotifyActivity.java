/*
 * Shows a paged list of notifications, where types 1 to 3 carry a comment and type 4 carries a
 * like, in a pull-to-refresh list whose rows open the moment detail or the acting user's personal
 * page. getNotify builds a PageInfo cursor from the ids held at the head or tail of mNotifyList
 * and sends the notify URL, either with the cached https_token or after fetching a token first.
 * The MomentParser callback merges the returned page into mNotifyList, which NotifyAdapter reads
 * directly. Every result path ends in completeFresh, which stops the refresh animation and
 * redraws. isAll, isRefresh and tryTimes carry state between requests.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.NotifyBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.PageInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.NotifyListResult;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestGetTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.EmojiTextView;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewNotifyActivity extends Activity {
	public static final String UNREAD = "unread";
	/**
	 * Notify type codes: types 1 to 3 carry a comment, read through getComment, and type 4 carries
	 * a like. The type decides which id becomes the page cursor and which user a row shows.
	 */
	public static final int COMMENT_FOR_MY_MOMENT = 1;
	public static final int COMMENT_FOR_COMMENT_IN_MY_MOMENT = 2;
	public static final int COMMENT_FOR_MY_COMMENT = 3;
	public static final int LIKE_FOR_MY_MOMENT = 4;
	PullToRefreshListView mListView;
	List<NotifyBean> mNotifyList;
	/**
	 * Set once a load-more page comes back empty or with fewer than 10 items. While it is true,
	 * pull-up sends no request and only shows the last-item toast.
	 */
	boolean isAll;
	MomentParser notifyParser;
	NotifyAdapter mAdapter;
	public static final int MOMENT_MAX_LINE = 2;
	/**
	 * True only during refreshData's initial load. Both pull handlers clear it, so the "first
	 * item" toast appears only on a user pull.
	 */
	boolean isRefresh;
	TextView title;
    FrameLayout mContent;
    ProgressBar mProgressBar;
    /**
     * Counts token re-fetches after a 1002 failure, allowing at most two per request chain. It is
     * reset on any parsed result and on a final failure.
     */
    private int tryTimes = 0;	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notify);
		initView();
	}

	private void initView() {
        mContent = (FrameLayout) findViewById(R.id.fl_notify);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);		
		mAdapter = new NotifyAdapter();
		mNotifyList = new ArrayList<NotifyBean>();
		mListView = (PullToRefreshListView) findViewById(R.id.listNotify);
		mListView.setAdapter(mAdapter);
		title = (TextView) findViewById(R.id.title_name);
		title.setText(R.string.my_notify);
		// Pull down asks for newer items (page 1 with the head's since_id). Pull up asks for older
		// ones (page -1 with the tail's max_id).
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				getNotify(true);
				
			}

			@Override
			public void onPullUp() {
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				getNotify(false);
				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 跳转
				if (position>0) {
					NotifyBean notify = mNotifyList.get(position - 1);
					Intent intent = new Intent(NewNotifyActivity.this,
							MomentDetailActivity.class);
					intent.putExtra("moment", notify.getMoment());
					intent.putExtra("position", position);
					intent.putExtra("src", "comment");
					// Only types 1 to 3 have a comment, so the comment and its author are passed
					// only for those. A like opens the detail with just the moment.
					if (notify.getNotify_type()<LIKE_FOR_MY_MOMENT&&notify.getNotify_type()>0) {
						intent.putExtra("user_info", notify.getComment()
								.getUserinfo());
						intent.putExtra("comment", notify.getComment());
					}
					// The detail's result comes back through onActivityResult under request code
					// 1005.
					startActivityForResult(intent, 1005);
				}
				
			}
		});
        mNotifyList = new ArrayList<NotifyBean>();
        // The first load starts only after the adapter, listeners and list exist, because the
        // callback touches all of them.
        refreshData();
	}
	
    /**
     * Clears the list and hides it behind the progress bar until completeFresh runs. isRefresh
     * keeps the empty-pull toast from appearing for this load.
     */
    public void refreshData() {
        mNotifyList.clear();
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        isRefresh = true;
        getNotify(true);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen's result is passed on to this activity's caller. When delete_moment is
		// set, this screen also closes.
		if (resultCode == Activity.RESULT_OK && data != null) {
			boolean isDelete = data.getBooleanExtra("delete_moment", false);
			if (isDelete) {
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				setResult(Activity.RESULT_OK, data);
			}
		}
	}
	
	public void getNotify(final boolean isPull) {
		MomentRequestGetTask getTask;
		String listStr = "";
		PageInfo info = new PageInfo();
		// The page number tells the server the direction: 1 means newer than since_id, -1 means
		// older than max_id.
		if (isPull) {
			info.setPage(1);
		} else {
			info.setPage(-1);
		}
		// With nothing loaded, both cursors are "0", so either direction fetches the latest page.
		if (mNotifyList.isEmpty()) {
			info.setSince_id("0");
			info.setMax_id("0");
		} else {
			if (isPull) {
				setSinceId(info);
			} else {
				// No request is sent once isAll is set. completeFresh runs 500 ms later, through
				// the list's handler, to release the pull-up indicator.
				if (isAll) {
					ToastUtil.showToast(NewNotifyActivity.this, EmojiManager. addSmileySpans("这是最后一条啦😊"));
					mListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							completeFresh();
							
						}
					}, 500);
					return;
				} else {
					setMaxId(info);
				}
			}
		}
		listStr = UrlUtil
				.getPageUrl(UrlUtil.getGetNotifyAll(), info);
		// The final copy lets the failure callback resend the same URL after fetching a token.
		final String finalListStr = listStr;
        // A new parser is created on every call. getTokenAndRequest reads this field, so a retry
        // uses the parser of the most recent getNotify call.
        notifyParser = new MomentParser() {

			@Override
			public void onFinish(Object obj) {
				// A null result counts as a network failure: a toast is shown and the refresh
				// ends.
				if ( obj == null) {
					if (NewNotifyActivity.this != null) {
						ToastUtil.showToast(NewNotifyActivity.this,
								EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
					}
					completeFresh();
					return;
				}
				if (obj instanceof NotifyListResult) {
                    tryTimes = 0;
					NotifyListResult result = (NotifyListResult) obj;
					List<NotifyBean> notifyList = result.getNotifyList();
					if (notifyList != null) {
						if (isPull) {
							if (!notifyList.isEmpty()) {
								// Newer items go to the front, keeping index 0 as the since_id
								// source and the last index as the max_id source. For example,
								// [C,B] plus a pulled page [E,D] becomes [E,D,C,B].
								mNotifyList.addAll(0, notifyList);
							} else {
								// An empty pull only toasts when a real cursor was sent and the
								// user pulled; the initial refresh stays silent.
								if (NewNotifyActivity.this != null
										&& !info.getSince_id().equals("0")
										&&!isRefresh) {
									ToastUtil.showToastPull(NewNotifyActivity.this,
											EmojiManager.addSmileySpans("这是第一条哦😊"));
								}
							}

						} else {
							if (!notifyList.isEmpty()) {
								
								mNotifyList.addAll(notifyList);
								// A short page is taken as the end. For example, 7 appended items
								// set isAll, so the next pull-up stops locally.
								if (notifyList.size() < 10) {
									isAll = true;
								}
							} else {
								if (NewNotifyActivity.this != null) {
									ToastUtil.showToast(NewNotifyActivity.this,
											EmojiManager.addSmileySpans("这是最后一条啦😊"));
									
								}
								isAll = true;
							}
						
						}
						completeFresh();
						return;
					} 
				} 
				// Reached when the result is another type or its list is null; both are reported
				// as a network failure.
				if (NewNotifyActivity.this != null) {
					ToastUtil.showToast(NewNotifyActivity.this,
							EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
				}
				completeFresh();
				
			}

			@Override
			public void onFailed(Object obj) {
				// Error code 1002 triggers a token re-fetch and a resend of the same URL. tryTimes
				// goes 0 to 1 to 2, and a third 1002 falls through to the else branch.
				if (obj != null && obj instanceof Integer
						&& (Integer) obj == 1002 && tryTimes < 2) {
					tryTimes++;
					getTokenAndRequest(finalListStr);

				} else {
					tryTimes = 0;
					completeFresh();
					if (NewNotifyActivity.this != null) {								
						// A Boolean failure means there is no data in that direction. On
						// load-more, its value becomes isAll.
						if (obj instanceof Boolean) {
							if (isPull) {
								if (!info.getSince_id().equals("0")&&!isRefresh) {
									ToastUtil.showToastPull(NewNotifyActivity.this,
											EmojiManager.addSmileySpans("这是第一条哦😊"));
								}
							} else {
								
								isAll = (Boolean) obj;
								ToastUtil.showToast(NewNotifyActivity.this,
										EmojiManager.addSmileySpans("这是最后一条啦😊"));
							}
						} else {
							ToastUtil.showToast(NewNotifyActivity.this,
									EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
						}
					}
				}
			}
		};
		// With a cached token, the request goes out directly. An empty token routes through
		// MomentTask, which executes against OAUTH_TOKEN and is given the list URL and the parser.
		String token = RCSSharedPreferences.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			getTokenAndRequest(listStr);

		} else {
			getTask = new MomentRequestGetTask(token,
					MomentRequestType.notify, NewNotifyActivity.this,
					notifyParser);
			getTask.execute(listStr);
		}
	}
	
	private void getTokenAndRequest(String listStr) {
		MomentTask task = new MomentTask(MomentRequestType.notify,
				NewNotifyActivity.this, notifyParser, listStr);
		task.execute(UrlUtil.OAUTH_TOKEN);
	}
	/**
	 * Takes the cursor from the head item: like_id for type 4, comment_id otherwise. The list must
	 * be non-empty, which getNotify checks first.
	 */
	private void setSinceId(PageInfo info) {
		NotifyBean notify = mNotifyList.get(0);
		if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT) {
			info.setSince_id(notify.getLike().getLike_id());
		} else {
			info.setSince_id(notify.getComment().getComment_id());	
		}
	}
	
	/**
	 * Same rule as setSinceId, but it takes the tail item to page toward older notifications.
	 */
	private void setMaxId(PageInfo info) {
		NotifyBean notify = mNotifyList.get(mNotifyList.size() - 1);
		if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT) {
			info.setMax_id(notify.getLike().getLike_id());
		} else {
			info.setMax_id(notify.getComment().getComment_id());	
		}
	}

    /**
     * Every request outcome ends here, so the list is shown and the progress bar hidden even after
     * failures.
     */
    protected void completeFresh() {
        mListView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }
    
    public void onBack(View v) {
    	finish();
    }
    
    /**
     * Reads mNotifyList directly, so list changes appear only after completeFresh calls
     * notifyDataSetChanged.
     */
    class NotifyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mNotifyList.size();
		}

		@Override
		public Object getItem(int index) {
			return mNotifyList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag. setData rewrites
			// every shown field because recycled rows keep old content.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewNotifyActivity.this)
						.inflate(R.layout.item_moment_notify, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.ivPic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.ivVideo = (ImageView) convertView
						.findViewById(R.id.iv_video_snapshot);
				holder.frameVideo = (FrameLayout) convertView
						.findViewById(R.id.frame_video_view);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvCompany = (TextView) convertView
						.findViewById(R.id.tv_company);
				holder.tvComment = (EmojiTextView) convertView
						.findViewById(R.id.tv_comment);
				holder.tvContentShare = (EmojiTextView) convertView
						.findViewById(R.id.tv_origin_content_share);
				holder.tvContentCommon = (EmojiTextView) convertView
						.findViewById(R.id.tv_check_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);			

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setData(holder, position);
			return convertView;
		}
	}
	/**
	 * Picks the user, text and time by notify type. Types 2 and 3 format comment_content with the
	 * replied-to user's name and the comment text. An unknown type leaves userinfo null, so the
	 * row shows the default avatar and blank name and company.
	 */
	public void setData(ViewHolder holder,int position) {
		NotifyBean notify = mNotifyList.get(position);
		MomentBean moment = notify.getMoment();
		UserInfo userinfo = null;
		String time = "";
		String comment = "";
		switch (notify.getNotify_type()) {
		case COMMENT_FOR_MY_MOMENT:
			userinfo = notify.getComment().getUserinfo();
			comment = notify.getComment().getContent();
			time = notify.getComment().getCreate_time();
			break;
		case COMMENT_FOR_COMMENT_IN_MY_MOMENT:
			userinfo = notify.getComment().getUserinfo();
			comment= getResources()
					.getString(R.string.comment_content,
							notify.getReply_comment().getUserinfo().getName(),
							notify.getComment().getContent());
			time = notify.getComment().getCreate_time();
			break;
		case COMMENT_FOR_MY_COMMENT:
			userinfo = notify.getComment().getUserinfo();
			String replay = notify.getComment().getContent();
			comment = getResources()
					.getString(R.string.comment_content,
							notify.getReply_comment().getUserinfo().getName(),
							notify.getComment().getContent());
			time = notify.getComment().getCreate_time();
			break;
		case LIKE_FOR_MY_MOMENT:
			userinfo = notify.getLike().getUserinfo();
			comment = getResources().getString(R.string.like_somebody);
			time =notify.getLike().getCreate_time();
			break;
		default:
			break;
		}
		if (userinfo != null) {
			setUserInfo(userinfo, holder);
		} else {
			holder.ivAvatar.setImageResource(R.drawable.public_avatar_s);
			holder.tvName.setText("");
			holder.tvCompany.setText("");
		}
		String phoneNumber = userinfo != null ? userinfo.getPhone() : "";
		DateUtil.setTime(holder.tvTime, time);
		holder.tvComment.setMText(EmojiManager.addSmileySpans(comment));
		setMoment(moment, holder);
		// The listener works out the user again at click time from the row's notify. When none is
		// found, it toasts instead of opening the personal page.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo ui = null;
				if (notify.getNotify_type()==COMMENT_FOR_MY_MOMENT||notify.getNotify_type()==COMMENT_FOR_COMMENT_IN_MY_MOMENT||notify.getNotify_type()==COMMENT_FOR_MY_COMMENT) {
					ui = notify.getComment().getUserinfo();
				} else if (notify.getNotify_type()==LIKE_FOR_MY_MOMENT) {
					ui= notify.getLike().getUserinfo();
				}
				if (ui != null) {
					Intent intent = new Intent(NewNotifyActivity.this,
							MomentPersonalPageActivity.class);
					intent.putExtra("ui_avatar", ui.getAvatar());
					intent.putExtra("ui_name", ui.getName());
					intent.putStringArrayListExtra("ui_orgname", (ArrayList) ui.getOrgname());
					intent.putExtra("ui_phone", ui.getPhone());
					startActivity(intent);
				} else {
					Toast.makeText(NewNotifyActivity.this, "当前用户信息无法获取", Toast.LENGTH_SHORT).show();
				}
			}
		};
		holder.tvName.setOnClickListener(listener);
		// Only the name and avatar open the personal page; the company line takes no clicks.
		holder.tvCompany.setOnClickListener(null);
		holder.ivAvatar.setOnClickListener(listener);			

	}
	
	/**
	 * Type 4 shows the share image. Other types show a video snapshot or the first image's small
	 * link only when rp_id is null or "0". Any other rp_id shows the unopened placeholder instead.
	 */
	private void setMoment(MomentBean moment,ViewHolder holder) {
		String momentContent;
		if (moment.getType() == 4) {
			holder.ivPic.setVisibility(View.VISIBLE);
			holder.frameVideo.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(moment.getShareImg(),
					holder.ivPic);
		} else {
			if (moment.getImageUrls() != null
					&& !moment.getImageUrls().isEmpty()
					&& (moment.getRp_id() == null || moment.getRp_id().equals("0"))) {
				holder.ivPic.setVisibility(View.VISIBLE);
				
				boolean isVideo;
				// A non-empty video string selects the video frame with its snapshot over the
				// first image.
				if (TextUtils.isEmpty(moment.getVideo())) {
					isVideo = false;
				} else {
					isVideo = true;
				}

				if (isVideo) {
					holder.ivPic.setVisibility(View.GONE);
					holder.frameVideo.setVisibility(View.VISIBLE);
					ImageLoader
							.getInstance()
							.displayImage(
									moment.getVideoInfo().getVideo_snapshot(),
									holder.ivVideo);

				} else {
					holder.ivPic.setVisibility(View.VISIBLE);
					holder.frameVideo.setVisibility(View.GONE);
					ImageLoader
							.getInstance()
							.displayImage(moment.getImageUrls().get(0).getSmall_link(),
									holder.ivPic);
				}
			} else {
				if (moment.getRp_id() != null && !moment.getRp_id().equals("0")) {
					holder.ivPic.setVisibility(View.VISIBLE);
					holder.frameVideo.setVisibility(View.GONE);
					holder.ivPic.setImageResource(R.drawable.pic_rp_unopened);
				} else {
					if (moment.getType() == 4) {
						ImageLoader.getInstance().displayImage(
								moment.getShareImg(), holder.ivPic);
					} else {
						holder.ivPic.setVisibility(View.GONE);
					}
				}
			}
		}	
		momentContent = moment.getContent();
		// Share text gets one line fewer than plain content: 1 against 2.
		holder.tvContentCommon.setMaxLines(MOMENT_MAX_LINE);
		holder.tvContentShare.setMaxLines(MOMENT_MAX_LINE - 1);
		
		if (moment.getType() == 4) {
			holder.tvContentShare.setVisibility(View.VISIBLE);
			holder.tvContentCommon.setVisibility(View.GONE);
			CharSequence content = EmojiManager.addSmileySpans(getResources().getString(
					R.string.moment_content, moment.getUserinfo().getName(),
					moment.getShareContent()));
			holder.tvContentShare.getMLineCount(content.toString());
			holder.tvContentShare.setMText(content);
		} else {
			if (!org.apache.http.util.TextUtils.isEmpty(momentContent)) {
				holder.tvContentShare.setVisibility(View.GONE);
				holder.tvContentCommon.setVisibility(View.VISIBLE);
				CharSequence content = EmojiManager.addSmileySpans(getResources().getString(
						R.string.moment_content, moment.getUserinfo().getName(),
						momentContent));
				holder.tvContentCommon.getMLineCount(content.toString());
				holder.tvContentCommon.setMText(content);
			} else {
				holder.tvContentShare.setVisibility(View.GONE);
				holder.tvContentCommon.setVisibility(View.VISIBLE);
				// With no text, the content line shows only the author's name.
				holder.tvContentCommon.setMText(moment.getUserinfo().getName());
			}
		}
	}
	

	private void setUserInfo(UserInfo userinfo, ViewHolder holder) {
		ViewUtil.showAvatar(holder.ivAvatar, R.drawable.public_avatar_s,
				NewNotifyActivity.this, userinfo);
		holder.tvName.setText(userinfo.getName());
		// The company line shows the first org name from the user's list.
		holder.tvCompany.setText((CharSequence) userinfo.getOrgname().get(0));	
	}
	
	/**
	 * Caches the row views looked up in getView so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView ivAvatar;
		ImageView ivPic;

		ImageView ivVideo;
		FrameLayout frameVideo;

		TextView tvName;
		TextView tvCompany;
		EmojiTextView tvComment;
		// contentView包括分享内容和普通文本
		EmojiTextView tvContentShare;
		EmojiTextView tvContentCommon;
		TextView tvTime;
	}
}
