/*
 * Shows a pull-to-refresh list of notifications about comments and likes on work moments, loaded
 * from a server one page at a time. refreshData clears the list and asks for the newest page.
 * Pulling down asks for items newer than the first item's id (since_id) and puts them at the
 * front; pulling up asks for items older than the last item's id (max_id) and adds them at the
 * end. Each request builds a MomentParser whose callbacks update mNotifyList, isAll and tryTimes,
 * then call completeFresh to redraw. NotifyAdapter draws each NotifyBean through setData, and taps
 * open a detail page or a personal page.
 */
package com.evrerel.chinamobile.discovery.workmoments.fragment;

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
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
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
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the notification list, its paging state and the request callbacks;
 * getArguments must carry the UNREAD flag, which newInstance sets.
 */
public class MomentNotifyFragment extends BaseFragment {

    PullToRefreshListView mListView;// listview

    NotifyAdapter mAdapter;// notify

    /**
     * Kept newest first: index 0 supplies since_id and the last index supplies max_id, and adapter
     * positions map straight onto this list.
     */
    List<NotifyBean> mNotifyList; //list page data

    /**
     * True only during the load started by refreshData; while it is true, an empty pull-down
     * result shows no "first item" toast. Both pull handlers clear it.
     */
    boolean isRefresh;

    /**
     * Replaced on every getNotify call; getTokenAndRequest reads this field, so a retry uses the
     * parser of the latest request.
     */
    MomentParser notifyParser;

    /**
     * Read from the arguments in initView; passed to UrlUtil.getGetNotify to choose the request
     * URL.
     */
    boolean isUnread;

    /**
     * 显示内容页、进度条页
     */
    FrameLayout mContent;

    /**
     * 进度条
     */
    ProgressBar mProgressBar;
    /**
     * 最后一条朋友圈
     */
    boolean isAll;

    /**
     * 朋友圈几行
     */
    public static final int MOMENT_MAX_LINE = 2;

    /**
     * Notification type codes: types 1 to 3 carry a comment and type 4 carries a like, which
     * decides which ids, authors and texts are read in setMaxId, setSinceId, setData and the click
     * handlers.
     */
    public static final int COMMENT_FOR_MY_MOMENT = 1;
    public static final int COMMENT_FOR_COMMENT_IN_MY_MOMENT = 2;
    public static final int COMMENT_FOR_MY_COMMENT = 3;
    public static final int LIKE_FOR_MY_MOMENT = 4;
    /**
     * Counts token-refresh retries after a 1002 failure; reset to 0 on success or on a final
     * failure.
     */
    private int tryTimes = 0;
    public static final String UNREAD = "unread";

    /**
     * Stores the flag in the arguments bundle so initView can read it again whenever the view is
     * rebuilt.
     */
    public static MomentNotifyFragment newInstance(boolean isUnread) {
        MomentNotifyFragment f = new MomentNotifyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(UNREAD, isUnread);
        f.setArguments(bundle);
        return f;
    }

    UserInfo ui = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept across onCreateView calls, but initView still runs every time,
        // so the adapter is rebuilt and data reloaded.
        if (mRootView == null) {
            mRootView = (FrameLayout)inflater.inflate(R.layout.fragment_moment_notify, null);
        }


        initView();
        MyLogger.getLogger(getClass().getName()).i("MomentNotify onCreateView isUnread = " + isUnread);
        return mRootView;
    }


    /**
     * init view
     */
    @Override
    protected void initView() {
        super.initView();
        mContent = (FrameLayout)mRootView.findViewById(R.id.fl_notify);
        mProgressBar = (ProgressBar)mRootView.findViewById(R.id.progress);
        View header = getActivity().getLayoutInflater().inflate(R.layout.plugincenter_listview_header, null);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.plugincenter_listview_footer, null);

        //init adapter
        mAdapter = new NotifyAdapter();
        mNotifyList = new ArrayList<>();
        mListView = (PullToRefreshListView)mRootView.findViewById(R.id.listNotify);
        mListView.setAdapter(mAdapter);
        if(mContent.getChildCount() < 2) {
            mContent.addView(mListView);
        }


        // Pull-down requests newer items (isPull true) and pull-up requests older ones; both clear
        // isRefresh so empty-result toasts can show.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                getNotify(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                getNotify(false);
            }

            @Override
            public void onPullUp() {
            }


        });

        /**
         *  notify item event.
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and position n maps to list index n-1; for example,
                // tapping position 1 opens mNotifyList.get(0).
                if (position > 0) {
                    NotifyBean notify = mNotifyList.get(position - 1);
                    Intent in = new Intent(getActivity(), MomentDetailActivity.class);
                    in.putExtra("moment", notify.getMoment());
                    in.putExtra("position", position);
                    in.putExtra("src", "comment");
                    //是否是点赞了
                    if (notify.getNotify_type() < 4 && notify.getNotify_type() > 0) {
                        in.putExtra("user_info", notify.getComment().getUserinfo());
                        in.putExtra("comment", notify.getComment());
                    }
                    startActivityForResult(in, 1005);
                }
            }
        });

        mNotifyList = new ArrayList<>();
        //get args
        Bundle bundel = getArguments();
        // Without arguments isUnread keeps its default of false.
        if(bundel != null){
            isUnread = bundel.getBoolean(UNREAD);
        }

        refreshData();
    }

    /**
     * Clears the data and the end-of-list flag, shows the progress bar instead of the list until
     * completeFresh runs, and asks for the first page.
     */
    public void refreshData() {
        mNotifyList.clear();
        isAll = false;
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        isRefresh = true;
        getNotify(true);
    }

    /**
     * get notify
     *
     * @param isPull
     */
    public void getNotify(final boolean isPull) {
        //request url
        String listStr = "";
        //init page info.
        PageInfo info = new PageInfo();

        // An empty list sends since_id and max_id as "0" whatever the pull direction, so the first
        // load and a load after refreshData both ask for the newest page.
        if (mNotifyList.isEmpty()) {
            info.setSince_id("0");
            info.setMax_id("0");
        }
        else {
            // Pull-down: since_id comes from the newest item, so only later notifications come
            // back.
            if (isPull) {
                setSinceId(info);
            }
            else {
                // Once the end is known, pull-up sends no request: it shows the end-of-list toast
                // and ends the pull after 500 ms.
                if (isAll)
                {
                    ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans("这是最后一条啦\uD83D\uDE0A"));
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completeFresh();
                        }
                    },500);
                    return;
                }

                // Pull-up: page -1 plus max_id from the oldest item asks for the items after it.
                info.setPage(-1);
                setMaxId(info);
            }
        }

        //request url with info.
        listStr = UrlUtil.getPageUrl(UrlUtil.getGetNotify(isUnread), info);

        /**
         * define moment parser.
         */
        final String finalListStr = listStr;
        notifyParser = new MomentParser() {

            @Override
            public void onFinish(Object obj) {
                // Success needs a NotifyListResult with a non-null list; anything else falls
                // through to the network toast, and completeFresh still runs either way.
                if(obj != null && obj instanceof NotifyListResult){
                    tryTimes = 0;
                    NotifyListResult result = (NotifyListResult)obj;
                    List<NotifyBean> notifyList = result.getNotifyList();
                    if(notifyList != null) {
                        if (isPull) {
                            if (!notifyList.isEmpty()) {
                                // Newer items go in at index 0 so the list stays newest first.
                                mNotifyList.addAll(0, notifyList);
                            } else {  //fresh
                                // The "first item" toast shows only when the list already had
                                // items (since_id is not "0") and the request did not come from
                                // refreshData.
                                if (getActivity() != null && !info.getSince_id().equals("0") && !isRefresh) {
                                    ToastUtil.showToastPull(getActivity(), EmojiManager.addSmileySpans("这是第一条哦\uD83D\uDE0A"));
                                }
                            }
                        } else {
                            if (!notifyList.isEmpty()) {
                                mNotifyList.addAll(notifyList);
                                // A page with fewer than 10 items marks the end: for example, 7
                                // items sets isAll, and the next pull-up returns early without a
                                // request.
                                if (notifyList.size() < 10) {
                                    isAll = true;
                                }
                            } else {
                                if (getActivity() != null) {
                                    ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans("这是最后一条啦\uD83D\uDE0A"));
                                }
                                isAll = true;
                            }
                        }

                        completeFresh();
                        return;
                    }
                }
                if(getActivity() != null) {
                    ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans("啊哦！网络不给力\uD83D\uDE2D"));
                }
                completeFresh();

            }

            @Override
            public void onFailed(Object obj) {
                // Gives up unless obj is the Integer 1002 and fewer than 2 retries have been made.
                // Trace: a first 1002 with tryTimes 0 retries (now 1), a second retries again (now
                // 2), and a third one ends here, so at most two retries happen.
                if (!(obj instanceof Integer) || ((Integer)obj).intValue() != 1002 || tryTimes >= 2) {
                    tryTimes = 0;
                    completeFresh();
                    if (getActivity() != null) {
                        // A Boolean failure value means there is no more data; for pull-up its
                        // value becomes isAll, while any other failure type shows the network
                        // toast.
                        if(obj instanceof Boolean){
                            if (isPull) {
                                if (!info.getSince_id().equals("0") && !isRefresh) {
                                    //fresh
                                    ToastUtil.showToastPull(getActivity(), EmojiManager.addSmileySpans("这是第一条哦\uD83D\uDE0A"));
                                }
                            } else {
                                isAll = (Boolean) obj;
                                ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans("这是最后一条啦\uD83D\uDE0A"));
                            }
                        }
                        else {
                            ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans("啊哦！网络不给力\uD83D\uDE2D"));
                        }
                    }
                }
                else {
                    // Retries the same URL through the token request, which carries the current
                    // notifyParser.
                    tryTimes++;
                    getTokenAndRequest(finalListStr);
                }
            }
        };


        //task.
        String token = RCSSharedPreferences.getString("https_token", "");
        // With no stored https_token, a token is fetched first; otherwise the list URL is
        // requested directly with the stored token.
        if(TextUtils.isEmpty(token)){
            getTokenAndRequest(listStr);
        }
        else {
            MomentRequestGetTask getTask = new MomentRequestGetTask(token, MomentRequestType.notify, getActivity(), notifyParser);
            getTask.execute(listStr);
        }
    }

    /**
     * Runs a MomentTask against the OAuth token URL and hands it the list URL and the current
     * parser, so notifyParser must be assigned before this is called.
     */
    private void getTokenAndRequest(String listStr){
        MomentTask task = new MomentTask(MomentRequestType.notify, getActivity(), notifyParser, listStr);
        task.execute(UrlUtil.OAUTH_TOKEN);
    }

    /**
     * complete fresh
     */
    protected void completeFresh() {
        // Called on every way out of the parser callbacks and of the end-of-list early return: it
        // stops the pull animation, redraws the rows and swaps the progress bar for the list.
        mListView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * set moment max id
     *
     * @param info
     */
    private void setMaxId(PageInfo info) {
        // Needs a non-empty list, which getNotify checks first; a like (type 4) supplies its like
        // id and any other type supplies its comment id.
        NotifyBean notify = mNotifyList.get(mNotifyList.size() - 1);
        if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT) {
            info.setMax_id(notify.getLike().getLike_id());
        } else {
            info.setMax_id(notify.getComment().getComment_id());
        }
    }

    /**
     * set moment since id
     *
     * @param info
     */
    private void setSinceId(PageInfo info) {
        // Same rule as setMaxId, applied to the newest item at index 0.
        NotifyBean notify = mNotifyList.get(0);
        if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT) {
            info.setSince_id(notify.getLike().getLike_id());
        } else {
            info.setSince_id(notify.getComment().getComment_id());
        }
    }

    /**
     * set data
     *
     * @param holder
     * @param position
     */
    public void setData(ViewHolder holder, int position) {
        // Picks the author, text and time from the comment or the like according to the
        // notification type, then fills the row's views.
        UserInfo userinfo = null;
        String comment = "";
        String time = "";
        final NotifyBean notify = mNotifyList.get(position);
        MomentBean moment = notify.getMoment();

        switch (notify.getNotify_type()) {
            case COMMENT_FOR_MY_MOMENT:
                userinfo = notify.getComment().getUserinfo();
                comment = notify.getComment().getContent();
                time = notify.getComment().getCreate_time();
                break;
            case COMMENT_FOR_COMMENT_IN_MY_MOMENT:
                userinfo = notify.getComment().getUserinfo();
                // Types 2 and 3 format R.string.comment_content with the replied-to comment's
                // author name and the new comment's content.
                comment = getResources().getString(R.string.comment_content, notify.getReply_comment().getUserinfo().getName(), notify.getComment().getContent());
                time = notify.getComment().getCreate_time();
                break;
            case COMMENT_FOR_MY_COMMENT:
                userinfo = notify.getComment().getUserinfo();
                comment = notify.getComment().getContent();
                comment = getResources().getString(R.string.comment_content, notify.getReply_comment().getUserinfo().getName(), notify.getComment().getContent());
                time = notify.getComment().getCreate_time();
                break;
            case LIKE_FOR_MY_MOMENT:
                userinfo = notify.getLike().getUserinfo();
                comment = getResources().getString(R.string.like_somebody);
                time = notify.getLike().getCreate_time();
                break;
            default:
                break;
        }
        //set user info
        setUserInfo(userinfo, holder);
        String phone = userinfo.getPhone();

        //set time
        DateUtil.setTime(holder.tvTime, time);

        //set comment
        holder.tvComment.setMText(EmojiManager.addSmileySpans(comment));

        //set moment
        setMoment(moment, holder);

        /**
         * set listener
         */

        View.OnClickListener listener = new View.OnClickListener() {

            // Finds the author again by type at click time; if no author is found, a toast is
            // shown instead of opening the personal page.
            @Override
            public void onClick(View arg0) {
                UserInfo ui = null;
                if (notify.getNotify_type() == COMMENT_FOR_MY_MOMENT
                        || notify.getNotify_type() == COMMENT_FOR_COMMENT_IN_MY_MOMENT
                        || notify.getNotify_type() == COMMENT_FOR_MY_COMMENT) {
                    ui = notify.getComment().getUserinfo();
                }
                else if(notify.getNotify_type() == LIKE_FOR_MY_MOMENT)  {
                    ui = notify.getLike().getUserinfo();
                }

                if(ui != null) {
                    Intent intent = new Intent(getActivity(), MomentPersonalPageActivity.class);
                    intent.putExtra("ui_avatar", ui.getAvatar());
                    intent.putExtra("ui_name", ui.getName());
                    intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
                    intent.putExtra("ui_phone", ui.getPhone());
                    MomentNotifyFragment.this.startActivity(intent);
                }
                else {
                    Toast.makeText(MomentNotifyFragment.this.getActivity(), "当前用户信息无法获取", Toast.LENGTH_SHORT).show();
                }
            }

        };

        // Listeners are set again on every bind because recycled rows keep the listeners of
        // earlier positions; the company label is given none.
        holder.tvName.setOnClickListener(listener);
        holder.tvCompany.setOnClickListener(null);
        holder.ivAvatar.setOnClickListener(listener);
    }

    /**
     * set moemnt and setting
     *
     * @param moment
     * @param holder
     */
    private void setMoment(MomentBean moment, ViewHolder holder) {
        // An image shows only when there are image URLs and rp_id is "0"; any other rp_id shows
        // the fixed unopened drawable, and with neither the picture view is hidden.
        if (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty() && moment.getRp_id().equals("0")) {//有图片
            holder.ivPic.setVisibility(View.VISIBLE);
            // Only the small link of the first image is shown.
            String url = moment.getImageUrls().get(0).getSmall_link();
            ImageLoader.getInstance().displayImage(url, holder.ivPic);
        } else if (!moment.getRp_id().equals("0")) {//红包
            holder.ivPic.setVisibility(View.VISIBLE);
            holder.ivPic.setImageResource(R.drawable.pic_rp_unopened);
        } else {
            //隐藏图片
            holder.ivPic.setVisibility(View.GONE);
        }
        String momentContent = moment.getContent();
        // The moment text is capped at MOMENT_MAX_LINE (2) lines.
        holder.tvContent.setMaxLines(MOMENT_MAX_LINE);
        //其他内容
        if (!TextUtils.isEmpty(momentContent)) {
            // Non-empty content is formatted with R.string.moment_content, using the moment
            // author's name and the content, before emoji spans are added.
            CharSequence content = EmojiManager.addSmileySpans(getResources().getString(R.string.moment_content, moment.getUserinfo().getName(), momentContent));
            holder.tvContent.getMLineCount(content.toString());
            holder.tvContent.setMText(content);

        } else {
            // Empty content shows only the moment author's name.
            holder.tvContent.setMText(moment.getUserinfo().getName());
        }
    }

    /**
     * user information.
     *
     * @param userinfo
     * @param holder
     */
    private void setUserInfo(UserInfo userinfo, ViewHolder holder) {

        // Shows the avatar with public_avatar_s as its default image, then the name and the first
        // org name, so orgname must hold at least one entry.
        ViewUtil.showAvatar(holder.ivAvatar, R.drawable.public_avatar_s, getActivity(), userinfo);
        holder.tvName.setText(userinfo.getName());
        holder.tvCompany.setText((CharSequence) userinfo.getOrgname().get(0));
    }

    /**
     * view holder
     *
     */
    class ViewHolder {
        /**
         * Caches each row's views so findViewById runs only once per inflated row.
         */
        ImageView ivAvatar;
        ImageView ivPic;
        TextView tvName;
        TextView tvCompany;
        EmojiTextView tvComment;
        EmojiTextView tvContent;
        TextView tvTime;
    }

    /**
     * notify adapter
     *
     */
    class NotifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotifyList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotifyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its holder stored as the tag only when no recycled view is
            // given; otherwise the tag gives back the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_moment_notify, null);
                holder = new ViewHolder();
                holder.ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
                holder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
                holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tvCompany = (TextView)convertView.findViewById(R.id.tv_company);
                holder.tvComment = (EmojiTextView)convertView.findViewById(R.id.tv_comment);
                holder.tvContent = (EmojiTextView)convertView.findViewById(R.id.tv_check_content);
                holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            setData(holder, position);
            return convertView;
        }

    }

}
