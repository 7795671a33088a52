/*
 * Loads work-moment posts page by page into a pull-to-refresh list and mirrors them into a local
 * store through MomentResolver. A pull-down asks for posts newer than the first one shown, and a
 * pull-up asks for posts older than the last. getMoments picks a task depending on whether a token
 * is saved, and its parser merges the results into mMoments. The observer, the detail-screen
 * result and the delete callback all edit that same list and then call notifyDataSetChanged.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.WorkMomentRequestObserver;
import com.evrerel.chinamobile.discovery.workmoments.MomentAdapter;
import com.evrerel.chinamobile.discovery.workmoments.db.MomentResolver;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.PageInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.UnreadNotify;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestGetTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.MomentCallback;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.message.EmojiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈首页（主界面的一个标签）：本公司的动态，下拉刷新、上拉加载更多；标题栏可以发动态、看红包动态，
 * 有新的赞和评论时列表上方显示条数，点开是消息列表。
 */
public class WorkMomentMainActivity extends Activity {

    PullToRefreshListView mMomentList;
    ProgressBar mProgressbar;
    FrameLayout mContent;
    TextView mNotify;
    View emptyView;
    /**
     * This is the one list shared with the adapter; it is changed in place and never replaced, so
     * the adapter keeps seeing it.
     */
    List<MomentBean> mMoments = new ArrayList<MomentBean>();
    MomentAdapter mAdapter;
    MomentParser momentParser;
    /**
     * Stays true until a pull-down succeeds or a request finally fails. While it is true, requests
     * ask from the start with ids "0", and a successful pull-down clears the list before adding.
     */
    boolean isFirst = true;
    /**
     * Counts token refetches for the current request and is reset to 0 on success and on final
     * failure.
     */
    private int tryTimes = 0;

    /**
     * Registered under OBSERVER_WORKMOMENT. Notifications sent through MessageManager.syncNotify
     * arrive on the main thread, where the list and adapter are also changed.
     */
    private WorkMomentRequestObserver observer = new WorkMomentRequestObserver() {
        @Override
        public void IWorkMomentRequstObserver_LoadWorkMomentFinish(Object mb, RequestResult result) {
            // 单条动态更新后替换列表里的那一条；已删除的动态从列表里去掉
            if (result == RequestResult.SUCCESS && mb instanceof MomentBean) {
                // indexOf compares with equals; an updated post that is not in the list is
                // ignored.
                int index = mMoments.indexOf(mb);
                if (index != -1) {
                    mMoments.set(index, (MomentBean) mb);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (result == RequestResult.FAILED && mb instanceof String) {
                // Walking backwards lets remove(i) run without skipping the element that shifts
                // into slot i, and every entry with that id is removed.
                for (int i = mMoments.size() - 1; i >= 0; i--) {
                    if (mMoments.get(i).getMoment_id().equals(mb)) {
                        mMoments.remove(i);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IWorkMomentRequstObserver_PublishWorkMomentFinish(RequestResult result) {
            if (result == RequestResult.SUCCESS) {
                // A successful publish triggers a pull-down, which fetches posts newer than the
                // first one shown, or from the start if none are loaded yet.
                pullDataFromServer(true);
            }
        }
    };

    /** 在工作圈标签上再点一次（MainTabActivity 发出）时刷新列表 */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMomentList.setRefreshing(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_moment_main);
        mMomentList = (PullToRefreshListView) findViewById(R.id.listMoments);
        mProgressbar = (ProgressBar) findViewById(R.id.progress);
        mContent = (FrameLayout) findViewById(R.id.fl_content);
        mNotify = (TextView) findViewById(R.id.tv_new_notify);
        // Inflated without a parent, so showEmpty can add it to mContent and remove it again as
        // the list empties and fills.
        emptyView = getLayoutInflater().inflate(R.layout.view_no_moment, null);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_WORKMOMENT, observer);

        // The callback removes the post from both the list and the local store at once, keeping
        // the two in step.
        mAdapter = new MomentAdapter(mMoments, this, mMomentList, new MomentCallback() {
            @Override
            public void callback(MomentBean moment) {
                mMoments.remove(moment);
                mAdapter.notifyDataSetChanged();
                new MomentResolver(WorkMomentMainActivity.this).deleteMoment(moment);
            }
        });
        mMomentList.setAdapter(mAdapter);
        mMomentList.setMode(PullToRefreshBase.Mode.BOTH);
        mMomentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDataFromServer(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before the first successful load, a pull-up is treated as a pull-down, so it
                // fetches from the start instead of asking for posts older than nothing.
                pullDataFromServer(isFirst);
            }

            @Override
            public void onPullUp() {
            }
        });
        mMomentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第 0 行是列表头
                if (position > 0 && position <= mMoments.size()) {
                    Intent intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                    intent.putExtra("moment", mMoments.get(position - 1));
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1004);
                }
            }
        });
        mMomentList.setRefreshing(true);
        registerReceiver(refreshReceiver, new IntentFilter("broadcast_refresh_chinamobile"));
    }

    /** 详情页（请求码 1004）带回的动态：已删除的去掉这一行，否则换上新的赞和评论 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            MomentBean moment = (MomentBean) data.getSerializableExtra(MomentDetailActivity.MOMENT);
            // The returned post is found through indexOf, which compares with equals; a post no
            // longer in the list changes nothing.
            int index = mMoments.indexOf(moment);
            if (index != -1) {
                if (data.getBooleanExtra(MomentDetailActivity.DELETE_MOMENT, false)) {
                    mMoments.remove(index);
                    new MomentResolver(this).deleteMoment(moment);
                } else {
                    mMoments.set(index, moment);
                    new MomentResolver(this).updateMoment(moment);
                }
                mAdapter.notifyDataSetChanged();
                showEmpty(mMoments.isEmpty());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back into view, so the unread badge is refreshed every
        // time.
        getUnreadNum();
    }

    private void pullDataFromServer(boolean pullDown) {
        PageInfo info = new PageInfo();
        if (!pullDown) {
            // Pull-ups set the page to -1, and pull-downs leave the page at whatever PageInfo
            // starts with.
            info.setPage(-1);
        }
        // 已有数据时下拉只取比第一条新的，上拉只取比最后一条旧的
        if (!mMoments.isEmpty() && !isFirst) {
            // Example: if the list holds ids A to Z and this is not the first load, a pull-down
            // sends since_id A and a pull-up sends max_id Z.
            if (pullDown) {
                info.setSince_id(mMoments.get(0).getMoment_id());
            } else {
                info.setMax_id(mMoments.get(mMoments.size() - 1).getMoment_id());
            }
        } else {
            info.setSince_id("0");
            info.setMax_id("0");
        }
        // getPublicTimeline(null) gives the base address and getPageUrl adds the paging fields;
        // pullDown is carried along so the parser knows where to merge.
        getMoments(UrlUtil.getPageUrl(UrlUtil.getPublicTimeline(null), info), pullDown);
    }

    private void getMoments(final String listStr, final boolean pullDown) {
        // The parser is kept in a field so onFailed can hand the same parser to a retry task,
        // whose result then lands in this same onFinish or onFailed.
        momentParser = new MomentParser() {
            @Override
            public void onFinish(Object obj) {
                mMomentList.onRefreshComplete();
                mProgressbar.setVisibility(View.INVISIBLE);
                if (obj instanceof List) {
                    tryTimes = 0;
                    List<MomentBean> moments = (List<MomentBean>) obj;
                    if (pullDown) {
                        if (isFirst) {
                            mMoments.clear();
                        }
                        // Inserting at index 0 from last to first keeps the server order on top:
                        // [n1, n2] over [o1] becomes [n1, n2, o1]. Posts already present (by
                        // equals) are skipped.
                        for (int i = moments.size() - 1; i > -1; i--) {
                            if (!mMoments.contains(moments.get(i))) {
                                mMoments.add(0, moments.get(i));
                            }
                        }
                        // An empty answer to a later pull-down means nothing newer exists, so a
                        // toast says so, while the first load stays silent.
                        if (moments.isEmpty() && !isFirst) {
                            ToastUtil.showToastPull(WorkMomentMainActivity.this, EmojiManager.addSmileySpans("这是第一条哦😊"));
                        }
                        isFirst = false;
                    } else {
                        for (MomentBean moment : moments) {
                            if (!mMoments.contains(moment)) {
                                mMoments.add(moment);
                            }
                        }
                        if (moments.isEmpty()) {
                            ToastUtil.showToastPull(WorkMomentMainActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
                        }
                    }
                    // The whole list, not just the new page, is passed to the local store.
                    new MomentResolver(WorkMomentMainActivity.this).addAllMomments(mMoments);
                    mAdapter.notifyDataSetChanged();
                    showEmpty(mMoments.isEmpty());
                } else {
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
                    showEmpty(mMoments.isEmpty());
                }
            }

            @Override
            public void onFailed(Object obj) {
                // token 失效时重新取 token 再请求，最多两次
                if (obj instanceof Integer && (Integer) obj == 1002 && tryTimes < 2) {
                    tryTimes++;
                    // The retry goes through MomentTask with the token address and the same
                    // listStr. Two retries are allowed: tryTimes goes 0→1 and then 1→2, and a
                    // third 1002 falls through.
                    new MomentTask(MomentRequestType.timeline, WorkMomentMainActivity.this, momentParser, listStr).execute(UrlUtil.OAUTH_TOKEN);
                    return;
                }
                // The retry count is reset for the next request. isFirst is cleared too, so once
                // posts exist, later loads ask by id even if the first load failed.
                tryTimes = 0;
                isFirst = false;
                mMomentList.onRefreshComplete();
                mProgressbar.setVisibility(View.INVISIBLE);
                // A Boolean failure gets the first-post or last-post toast that matches the pull
                // direction; any other value gets the network toast.
                if (obj instanceof Boolean) {
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(pullDown ? "这是第一条哦😊" : "这是最后一条啦😊"));
                } else {
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
                }
            }
        };
        // With no saved https_token, MomentTask is given the token address along with the timeline
        // URL; otherwise MomentRequestGetTask uses the saved token directly.
        String token = RCSSharedPreferences.getString("https_token", "");
        if (TextUtils.isEmpty(token)) {
            new MomentTask(MomentRequestType.timeline, this, momentParser, listStr).execute(UrlUtil.OAUTH_TOKEN);
        } else {
            new MomentRequestGetTask(token, MomentRequestType.timeline, this, momentParser).execute(listStr);
        }
    }

    private void showEmpty(boolean empty) {
        // The parent check stops the empty view from being added twice, and removing a view that
        // is not in mContent does nothing.
        if (empty && emptyView.getParent() == null) {
            mContent.addView(emptyView);
        } else if (!empty) {
            mContent.removeView(emptyView);
        }
    }

    /** 新的赞和评论的条数 */
    private void getUnreadNum() {
        String token = RCSSharedPreferences.getString("https_token", "");
        MomentParser parser = new MomentParser() {
            @Override
            public void onFinish(Object obj) {
                if (obj instanceof UnreadNotify) {
                    UnreadNotify unread = (UnreadNotify) obj;
                    // The badge shows comments plus likes: 2 comments and 3 likes show 5, and a
                    // total of 0 hides the badge.
                    int count = unread.getComment_unread() + unread.getLike_unread();
                    mNotify.setText(getString(R.string.moment_new_notify, count));
                    mNotify.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailed(Object obj) {
            }
        };
        // Makes the same token choice as getMoments, but without any retry.
        if (TextUtils.isEmpty(token)) {
            new MomentTask(MomentRequestType.notify_red_dot, this, parser, UrlUtil.getNotifyRedDot()).execute(UrlUtil.OAUTH_TOKEN);
        } else {
            new MomentRequestGetTask(token, MomentRequestType.notify_red_dot, this, parser).execute(UrlUtil.getNotifyRedDot());
        }
    }

    public void onNotify(View view) {
        mNotify.setVisibility(View.GONE);
        startActivity(new Intent(this, NewNotifyActivity.class));
    }

    public void onRedPacketCircle(View view) {
        startActivity(new Intent(this, RedPacketCircleActivity.class));
    }

    /** 发动态：文字和图片，或拍一段小视频 */
    public void publishMoment(View view) {
        // getParent is non-null when this activity is hosted inside another one, as a tab is, and
        // the dialog then uses the parent as its context.
        new AlertDialog.Builder(getParent() != null ? getParent() : this)
                .setItems(R.array.moment_publish_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens MomentPublishActivity with from=img, and any other index
                        // opens TakeVideoForMomentActivity with from=menu.
                        if (which == 0) {
                            startActivity(new Intent(WorkMomentMainActivity.this, MomentPublishActivity.class).putExtra("from", "img"));
                        } else {
                            startActivity(new Intent(WorkMomentMainActivity.this, TakeVideoForMomentActivity.class).putExtra("from", "menu"));
                        }
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate, since the MessageManager singleton would
        // otherwise keep holding the observer, which refers to this activity.
        unregisterReceiver(refreshReceiver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_WORKMOMENT, observer);
    }
}
