/*
 * Shows the comment list of one moment inside MomentDetailActivity, which the callbacks reach by
 * casting getActivity(), so the fragment only works when hosted there. getComment builds paging
 * parameters from the comments already held. It sends the request through MomentRequestGetTask, or
 * through MomentTask against the token URL when no https_token is stored, and the parser merges
 * results into mComments before the adapter is rebuilt and counts go to the activity. Taps and
 * long presses store the chosen comment in mRemoveComment, which the copy/delete dialogs,
 * deleteComment and removeComment then act on. Both the list and the delete request retry at most
 * twice when they fail with code 1002.
 */
package com.evrerel.chinamobile.discovery.workmoments.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.PageInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.CommentListResult;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestGetTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestPostTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.ErrorCode;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.EmojiTextView;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.MyLinkMovementMethod;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.LinearLayoutBaseAdapter;
import com.evrerel.chinamobile.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

	LinearLayoutForListView mListView;
	ProgressBar mProgress;

	CommentAdapter mAdapter;

	/**
	 * Comments in display order, newest at index 0 and oldest at the end; getComment reads its
	 * paging ids from the two ends, and the adapter renders this same list.
	 */
	List<CommentBean> mComments;

	String moment_id;
	/**
	 * Set true when a load-more page returns fewer than 10 comments, or from a Boolean passed to
	 * onFailed after a load-more.
	 */
	boolean isAll = false;
	boolean isFromPersonalPage = false;
	/**
	 * Retry counter for the list request on code 1002; reset to 0 when a CommentListResult reaches
	 * onFinish and on a final failure.
	 */
	private int tryTimes = 0;
	/**
	 * Separate retry counter for the delete request, so list and delete retries don't share a
	 * budget.
	 */
	private int deleteTryTimes = 0;
	/**
	 * Stores the moment id in the arguments, where initView and getComment read it back; without
	 * it moment_id stays empty and getComment sends nothing.
	 */
	public static CommentFragment newInstance(String moment_id) {
		CommentFragment fragment = new CommentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("moment_id", moment_id);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * When true, the first fetch on an empty list starts from initialCommentId as max_id, and the
	 * first successful pull clears the list and resets this flag.
	 */
	boolean isFromCommentThree = false;
	
	public void setCommentThree(boolean flag) {
		isFromCommentThree = flag;
	}
	
	public void setIsFromPersonalPage(boolean flag) {
		this.isFromPersonalPage = flag;
	}
	
	/**
	 * Starting comment id for a jump into the list; while non-empty with isFromCommentThree false,
	 * a pull reloads from ids 0 and the next successful pull clears the list and empties this
	 * field.
	 */
	String initialCommentId = "";
	
	/**
	 * 从评论列表页3跳转时调用
	 * @param id
	 */
	public void setCommentId(String id) {
		initialCommentId = id;
	}
	
	/**
	 * The root view is inflated once and reused, but initView runs on every call, so each view
	 * creation resets mComments and starts a fresh fetch.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
		}
		initView();
		return mRootView;
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (LinearLayoutForListView) mRootView
				.findViewById(R.id.lv_data);
		mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);
		mComments = new ArrayList<CommentBean>();

		Bundle data = getArguments();
		if (null != data) {
			moment_id = data.getString("moment_id");
		}

		// The spinner stays visible until refreshComplete hides it after a response.
		mProgress.setVisibility(View.VISIBLE);
		getComment(true);
	}

	/**
	 * Called again after each adapter rebuild in the list callback; both listeners look up the
	 * comment by position and ignore positions past the end of mComments.
	 */
	private void initList() {
		LinearLayoutForListView.OnItemClickListener listener = new LinearLayoutForListView.OnItemClickListener() {

			@Override
			public void onItemClick(View v, Object obj, int position) {
				if (mComments.size() > position) {
					mRemoveComment = mComments.get(position);
					((MomentDetailActivity) getActivity()).onCommentClick(mRemoveComment);
				}
			}
		};
		LinearLayoutForListView.OnItemLongClickListener longClickListener = new LinearLayoutForListView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(View v, Object obj, int position) {
				if (mComments.size() > position) {
					mRemoveComment = mComments.get(position);
					// Only comments whose author phone equals the current uid offer delete; others
					// get copy only.
					if (!mRemoveComment.getUserinfo().getPhone()
							.equals(ProfileDO.getInstance().getUid())) {
						showListDialog(new String[] { "复制" }, mRemoveComment);
						return true;
					} else {
						showListDialog(new String[] { "复制", "删除" }, mRemoveComment);
					}
				}
				return true;
			}
		};
		mListView.setOnItemClickListener(listener);
		mListView.setOnItemLongClickListener(longClickListener);
	}

	/**
	 * Guards against overlapping list requests; set true just before a request is sent and cleared
	 * when a callback ends it.
	 */
	boolean mIsGetingData = false;

	/**
	 * isPull true asks for comments newer than the list head, false for older ones after its tail;
	 * the PageInfo fields chosen here go into the URL through UrlUtil.getPageUrl.
	 */
	public void getComment(boolean isPull) {

		if (mIsGetingData) {
			return;
		}
		mIsGetingData = false;

		PageInfo mInfo = new PageInfo();
		// Empty list: a jump starts below initialCommentId via max_id; otherwise both ids are 0
		// for the first page.
		if (mComments.isEmpty()) {
			if (isFromCommentThree) {
				mInfo.setMax_id(initialCommentId);
			} else {
				mInfo.setSince_id("0");
				mInfo.setMax_id("0");
			}
		} else {
			// Normal paging. Example: with mComments holding ids 9, 8, 7, a pull sends since_id 9
			// and a load-more sends page -1 with max_id 7.
			if (isFromCommentThree || TextUtils.isEmpty(initialCommentId)) {
				if (isPull) {
					mInfo.setSince_id(mComments.get(0).getComment_id());// 得到比当前最新评论更新的所有评论
				} else {
					mInfo.setPage(-1);
					mInfo.setMax_id(mComments.get(mComments.size() - 1)
							.getComment_id());// 最后一条的评论id
				}
			} else {
				// A jump list no longer flagged as one: a pull reloads from 0/0 and the success
				// path then clears the list, while load-more continues from the tail without page
				// -1.
				if (isPull) {
					mInfo.setSince_id("0");
					mInfo.setMax_id("0");
				} else {
					mInfo.setMax_id(mComments.get(mComments.size() - 1)
							.getComment_id());// 最后一条的评论id
				}
			}

		}

		// The URL is fixed here, before the callbacks exist, so token retries resend exactly these
		// paging values.
		final String listStr = UrlUtil.getPageUrl(UrlUtil.getGetComment(moment_id),
				mInfo);
		// Nothing is sent when the arguments lack a moment id; mIsGetingData then stays false and
		// no callback runs.
		Bundle bundle = getArguments();
		if (null != bundle) {
			moment_id = bundle.getString("moment_id");
			if (!TextUtils.isEmpty(moment_id)) {
				getCommentParser = new MomentParser() {

					@Override
					public void onFinish(Object obj) {
						mIsGetingData = false;
						if (null != obj && obj instanceof CommentListResult) {
							tryTimes = 0;
							CommentListResult result = (CommentListResult) obj;
							if (result != null) {
								//result值为1
								if (result.getResult() == 1) {
									List<CommentBean> newComments = result.getComments();
									if (newComments != null) {
										MyLogger.getLogger(getClass().getName()).i(
												"comment size = "
														+ newComments.size());
										// On a pull either jump state is dropped, so the list is
										// replaced by the fresh page instead of mixing ranges.
										if (isPull) {
											// 下拉刷新时清空从指定评论开始加载的列表
											if(isFromCommentThree){
												mComments.clear();
												isFromCommentThree = false;
											}
											else if(!isFromCommentThree && !TextUtils.isEmpty(initialCommentId)){
												mComments.clear();
												initialCommentId = "";
											}
											
											if (!newComments.isEmpty()) {
												addHeads(newComments);
											} else if(null != getActivity() && !mInfo.getSince_id().equals("0")){
											}
										} else {
											if (!newComments.isEmpty()) {
												addTail(newComments);
											}
											// A page smaller than 10 is treated as the last one.
											if (newComments.size() < 10) {
												isAll = true;
											}
										}
																			
										// The adapter is recreated on every response rather than
										// notified, so initList rebinds the row listeners each
										// time.
										mAdapter = new CommentAdapter(getActivity(),
												mComments);
										mListView.setAdapter(mAdapter);
										initList();

										refreshNum(result.getComment_num(), result.getLike_num());
									}
									// Counts are pushed again here so they update even when the
									// result carries no comment list.
									refreshComplete();
									refreshNum(result.getComment_num(),result.getLike_num());
								} else if ((result.getResult() == ErrorCode.CODE_MOMENT_DELETE)) {
									if(null != getActivity()){
										MomentDetailActivity activity = (MomentDetailActivity) getActivity();
										activity.backToMainList();
									}
									
								}
								// This return skips the trailing refreshComplete. The success path
								// calls it itself.
								return;
							} //result 为空
							else {
								if(null != getActivity())
									ToastUtil.showToast(getActivity(), EmojiManager
											.addSmileySpans("啊哦！网络不给力😭"));
							}
						} //obj 为空或类型不符
						else {
							if(null != getActivity())
								ToastUtil.showToast(getActivity(), EmojiManager
									.addSmileySpans("啊哦！网络不给力😭"));
						}
						refreshComplete();

					}

					@Override
					public void onFailed(Object obj) {
						// Code 1002 fetches a new token and resends the same URL, at most twice:
						// tryTimes goes 0 to 1 to 2, and a third 1002 falls through to the error
						// branch. mIsGetingData stays true during a retry.
						if(null != obj && (obj instanceof Integer) && ((Integer)obj == 1002) && tryTimes < 2){
							tryTimes++;
							getTokenAndRequest(listStr);
						}else{
							tryTimes = 0;
							mIsGetingData = false;
							refreshComplete(); 
							if(null != getActivity()){
								// A Boolean failure shows no toast; on load-more it becomes the
								// new isAll.
								if(obj instanceof Boolean){
									if (!isPull) {
										isAll = (Boolean) obj;
									}
								}else{
									ToastUtil.showToast(getActivity(), EmojiManager
											.addSmileySpans("啊哦！网络不给力😭"));
								}
							}
						}
					}
				};
				// Set before sending so repeated pulls or load-more calls return early until a
				// callback clears it.
				mIsGetingData = true;
				String https_token = RCSSharedPreferences.getString("https_token", "");
				// With no stored token the request goes through the token path first.
				if(TextUtils.isEmpty(https_token)){
					getTokenAndRequest(listStr);
				}else{
					MomentRequestGetTask getTask = new MomentRequestGetTask(https_token,
							MomentRequestType.comment,getActivity(),getCommentParser);
					getTask.execute(listStr);
				}
			}
		}
	}
	/**
	 * 先请求token,在用token请求评论列表页
	 * @param listStr
	 */
	private void getTokenAndRequest(String listStr) {
		// Reuses getCommentParser, so getComment must have assigned it; the MomentTask runs
		// against the token URL and is also given the list URL.
		MomentTask task = new MomentTask(
				MomentRequestType.comment,getActivity(),getCommentParser,listStr);
		task.execute(new String[] { UrlUtil.OAUTH_TOKEN });
	}
	/**
	 * Callbacks of the current list request, replaced on every getComment call that sends.
	 */
	MomentParser getCommentParser;

	/**
	 * 添加前面的评论time大的在前面
	 * 
	 * @param newComments
	 */
	protected void addHeads(List<CommentBean> newComments) {
		// Walks newComments backwards and inserts each at index 0, keeping their order at the
		// front. Example: list [C] and new [A, B] give [B, C], then [A, B, C]. Items already
		// present per contains are skipped.
		for (int i = newComments.size() - 1; i > -1; i--) {
			CommentBean comment = newComments.get(i);
			if (mComments.contains(comment)) {
				continue;
			}
			mComments.add(0, comment);
		}
	}

	/**
	 * 添加后面的评论 time小的在前面
	 * 
	 * @param newComments
	 */
	protected void addTail(List<CommentBean> newComments) {
		// Appends in the given order and skips items mComments already contains, so a load-more
		// overlapping the tail adds no duplicates.
		for (int i = 0; i < newComments.size(); i++) {
			CommentBean comment = newComments.get(i);
			if (mComments.contains(comment)) {
				continue;
			}
			mComments.add(comment);
		}

	}

	/**
	 * Hides the spinner and tells the activity that the comment page finished refreshing.
	 */
	protected void refreshComplete() {
		if (mProgress.getVisibility() == View.VISIBLE) {
			mProgress.setVisibility(View.INVISIBLE);
		}
		if(null != getActivity()){
			((MomentDetailActivity) getActivity()).refreshComplete(MomentDetailActivity.PAGE_COMMENT);
		}
	}
	
	/**
	 * Sends both counts and the current list to the activity.
	 */
	protected void refreshNum(int commentNum, int likeNum) {
		if(null != getActivity()){
			MomentDetailActivity activity = (MomentDetailActivity) getActivity();
			activity.refreshNum(commentNum, likeNum);
			activity.refreshComment(mComments);
		}
	}

	/**
	 * The cast requires the list to sit in a FrameLayout; only the bottom margin changes.
	 */
	public void initHeight(int marginBottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListView
				.getLayoutParams();
		params.bottomMargin = marginBottom;
		mListView.setLayoutParams(params);
	}

	Dialog mConfirmDialog;

	/**
	 * The dialog is built once and reused; its OK button deletes whatever mRemoveComment holds
	 * when it is pressed.
	 */
	public void showConfirmDialog() {
		if (null == mConfirmDialog) {
			mConfirmDialog = DialogFactory.getConfirmDialog(getActivity(), 0,
					R.string.deleteCommentTip, android.R.string.cancel,
					android.R.string.ok, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteComment();
						}
					});
		}
		mConfirmDialog.show();
	}

	Dialog mListDialog;
	Dialog mLoadingDialog;
	CommentBean mRemoveComment;

	/**
	 * A new dialog is built per call. Option 0 copies the raw comment content to the clipboard and
	 * option 1 opens the delete confirmation, so a one-option list never reaches delete.
	 */
	public void showListDialog(String[] options, CommentBean mListComment) {
		final String copyContent = mListComment.getContent();
		mListDialog = DialogFactory.getListDialog(getActivity(), null,
				options, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:
							ClipData clipData = ClipData.newPlainText(
									"clip_text", copyContent);
							ClipboardManager cm = (ClipboardManager) getActivity()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setPrimaryClip(clipData);
							break;
						case 1:
							showConfirmDialog();
							break;
						}
						mListDialog.dismiss();
					}
				});
		mListDialog.show();
	}

	/**
	 * Sends a delete for mRemoveComment behind a reused loading dialog, which every onFinish and
	 * the final onFailed dismiss.
	 */
	protected void deleteComment() {
		if (null == mLoadingDialog) {
			mLoadingDialog = DialogFactory.getLoadingDialog(getActivity(),
					getResources().getString(R.string.is_deleting_comment),
					false, null);
		}
		mLoadingDialog.show();
		// 删除时评论的moment_id统一使用当前微博的id
		mRemoveComment.setMoment_id(moment_id);
		// Result 1 removes the comment locally; CODE_COMMENT_DELETE also removes it after a toast,
		// and CODE_MOMENT_DELETE sends the user back to the main list.
		deleteCommentParser = new MomentParser() {

			@Override
			public void onFinish(Object obj) {
				if (null != obj && obj instanceof BaseResult) {
					deleteTryTimes = 0;
					BaseResult result = (BaseResult) obj;
					if (result.getResult() == 1) {
						removeComment();
					} else if(result.getResult() == ErrorCode.CODE_MOMENT_DELETE){
						if(null != getActivity()){
							MomentDetailActivity activity = (MomentDetailActivity) getActivity();
							activity.backToMainList();
						}
					} else if(result.getResult() == ErrorCode.CODE_COMMENT_DELETE){
						if(null != getActivity())
							ToastUtil.showToast(getActivity(), getString(R.string.comment_deleted));
						removeComment();
					}
				} 
				mLoadingDialog.dismiss();
			}
			@Override
			public void onFailed(Object obj) {
				// Same 1002 rule as the list request: at most two token refreshes before the error
				// toast.
				if(null != obj && (obj instanceof Integer) && ((Integer)obj == 1002) && deleteTryTimes < 2){
					deleteTryTimes++;
					RequestTokenAndDeleteComment();
				}else{
					deleteTryTimes = 0;
					ToastUtil.showToast(getActivity(), EmojiManager
							.addSmileySpans("啊哦！网络不给力😭"));
					mLoadingDialog.dismiss();
				}
			}
		};
		String https_token = RCSSharedPreferences.getString("https_token", "");
		if(TextUtils.isEmpty(https_token)){
			RequestTokenAndDeleteComment();
		}else{
			MomentRequestPostTask deleteCommentTask = new MomentRequestPostTask(https_token,
					MomentRequestType.delete_comment,getActivity(),deleteCommentParser);
			// The post body carries the group code, user id, comment id and the moment id set
			// above.
			deleteCommentTask.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
			deleteCommentTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
			deleteCommentTask.addNameValuePair("comment_id", mRemoveComment.getComment_id());
			deleteCommentTask.addNameValuePair("moment_id", mRemoveComment.getMoment_id());
			deleteCommentTask.execute(UrlUtil.delete_commente());
		}
		
	}
	MomentParser deleteCommentParser ;
	
	/**
	 * Runs a MomentTask against the token URL with the delete URL, deleteCommentParser and the
	 * selected comment, so deleteComment must have assigned the parser first.
	 */
	private void RequestTokenAndDeleteComment(){
		MomentTask task = new MomentTask(
				MomentRequestType.delete_comment,getActivity(),deleteCommentParser,UrlUtil.delete_commente(),mRemoveComment);
		task.execute(new String[] { UrlUtil.OAUTH_TOKEN });
	}

	/**
	 * Drops mRemoveComment from the list, binds a new adapter and lets the activity adjust its
	 * count through deleteCommentNum.
	 */
	public void removeComment() {
		mComments.remove(mRemoveComment);
		mAdapter = new CommentAdapter(getActivity(), mComments);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		if(null != getActivity()){
			MomentDetailActivity activity = (MomentDetailActivity) getActivity();
			activity.deleteCommentNum();
		}
	}

	/**
	 * Load-more entry point; fetches older comments after the tail.
	 */
	public void loadMore() {
		getComment(false);
	}

	/**
	 * Reads rows from mComments directly, the same list it is constructed with.
	 */
	class CommentAdapter extends LinearLayoutBaseAdapter {
		public CommentAdapter(Context context,
				List<? extends Object> list) {
			super(context, list);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Without an activity the incoming convertView is returned as it is, possibly null.
			if(null != getActivity()){
				ViewHolder holder = null;
				if (null == convertView) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_comment, null);
					holder = new ViewHolder();
					holder.llCommentInfo = (LinearLayout) convertView
							.findViewById(R.id.ll_comment_info);
					holder.ivAvatar = (ImageView) convertView
							.findViewById(R.id.iv_avatar);
					holder.tvName = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tvCompany = (TextView) convertView
							.findViewById(R.id.tv_company);
					holder.tvComment = (EmojiTextView) convertView
							.findViewById(R.id.tv_comment);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				setData(holder, position);
			}
			return convertView;
		}

		private void setData(ViewHolder holder, final int position) {
			final CommentBean comment = mComments.get(position);
			holder.tvName.setText(comment.getUserinfo().getName());
			// Shows only the first organisation name of the author.
			holder.tvCompany.setText((CharSequence) comment.getUserinfo().getOrgname().get(0));
			DateUtil.setTime(holder.tvTime, comment.getCreate_time()); 

			String content;
			// A reply is formatted through R.string.comment_content with the replied user's name
			// and the content.
			if (comment.getReplyUserinfo() != null) {
				content = getResources().getString(
						R.string.comment_content,
						comment.getReplyUserinfo().getName(),
						comment.getContent());
			} else {
				content = comment.getContent();
			}
			holder.tvComment.getMLineCount(content);
			// Emoji spans are added first, then web links, and the link movement method makes
			// those links tappable.
			CharSequence chars = EmojiManager.addSmileySpans(content);
			chars = StringUtils.addWebUrlLink(chars, getActivity());
			holder.tvComment.setMovementMethod(MyLinkMovementMethod.getInstance());
			holder.tvComment.setMText(chars);
			
			// These text listeners repeat the row click and long-click behaviour, so taps on the
			// comment text act the same as taps on the row.
			holder.tvComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mComments.size() > position) {
						mRemoveComment = mComments.get(position);
						((MomentDetailActivity) getActivity()).onCommentClick(mRemoveComment);
					}
				}
			});
			
			holder.tvComment.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (mComments.size() > position) {
						mRemoveComment = mComments.get(position);

						if (!mRemoveComment.getUserinfo().getPhone()
								.equals(ProfileDO.getInstance().getUid())) {
							showListDialog(new String[] { "复制" }, mRemoveComment);
							return true;
						} else {
							showListDialog(new String[] { "复制", "删除" }, mRemoveComment);
						}
					}
					return true;
				}
			});
			holder.tvComment.setUseDefault(true);
			ViewUtil.showAvatar(holder.ivAvatar, R.drawable.public_avatar_s, getActivity(),
					comment.getUserinfo());

			if (comment.getUserinfo() != null) {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening a profile is skipped when this list already sits on a personal
						// page; otherwise the author's avatar, name, organisation list and phone
						// go to MomentPersonalPageActivity.
						if (!isFromPersonalPage) {
							Intent intent = new Intent(getActivity(),
									MomentPersonalPageActivity.class);
							UserInfo ui = comment.getUserinfo();
							intent.putExtra("ui_avatar", ui.getAvatar());
							intent.putExtra("ui_name", ui.getName());
							intent.putStringArrayListExtra("ui_orgname",
									(ArrayList<String>) ui.getOrgname());
							intent.putExtra("ui_phone", ui.getPhone());
							startActivity(intent);
						}
					}
				};
				holder.ivAvatar.setOnClickListener(listener);
				holder.tvName.setOnClickListener(listener);
			}

		}

		class ViewHolder {
			LinearLayout llCommentInfo;
			ImageView ivAvatar;
			TextView tvName, tvTime, tvCompany;
			EmojiTextView tvComment;
		}
	}
}
