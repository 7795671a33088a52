/*
 * Shows a pull-to-refresh list of moments loaded from the rp timeline URL and stores them through
 * MomentResolver; mMoments is the list behind MomentAdapter. A pull down asks for moments newer
 * than the first loaded item and adds them at the head. A pull up asks for moments older than the
 * last item and adds them at the tail. Both go through pullDataFromServer, which builds the paging
 * URL, and getRpMoments, which sends the request with a stored token or fetches a token first. The
 * MomentParser callbacks merge the results, show toasts and switch between the list, progress and
 * empty views. A message observer, attached in initData and detached in onDestroy, updates single
 * moments as results arrive.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.evrerel.chinamobile.util.MyLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RedPacketCircleActivity extends Activity {

    TextView title;
    PullToRefreshListView mMomentList;
    ProgressBar mProgressbar;
    FrameLayout mContent;
    /**
     * Holds the paging parameters of the most recent request; onFinish reads its since_id, so each
     * new pull replaces what that check sees.
     */
    PageInfo info;
    View emptyView;
    List<MomentBean> mMoments;
    MomentParser rpParser;
    MomentAdapter mAdapter;
    /**
     * True until the first pull-down result or failure is handled; while it is set, every pull
     * makes a fresh load with since_id and max_id set to "0", and the first successful non-empty
     * result replaces the list.
     */
    boolean isFirst;
    /**
     * Stays true until some request returns a non-empty list; it decides, together with an empty
     * mMoments, whether the empty view is shown after a bad result.
     */
    boolean isEmpty;
    /**
     * Counts token-refresh retries after a 1002 failure; it is capped at two and reset to zero
     * after any result list or final failure.
     */
    private int tryTimes = 0;

    private WorkMomentRequestObserver observer = new WorkMomentRequestObserver(){
        @Override
        public void IWorkMomentRequstObserver_LoadWorkMomentFinish(Object mb, RequestResult result) {
            // A failed load reports the moment id as a String; each matching moment is set to
            // status 3, saved and redrawn.
            if(result == RequestResult.FAILED && mb instanceof String){
                String momentId = mb.toString();
                for(int i = 0; i < mMoments.size(); i ++){
                    MomentBean m = mMoments.get(i);
                    if(m.getMoment_id().equals(momentId)){
                        m.setRp_status(3);
                        mMoments.set(i, m);
                        new MomentResolver(RedPacketCircleActivity.this).updateMoment(m);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }else if(result == RequestResult.SUCCESS && mb instanceof MomentBean){
                MomentBean model = (MomentBean) mb;
                // indexOf relies on MomentBean's equals, so the returned bean replaces whichever
                // stored entry compares equal, and nothing changes if no entry matches.
                int index = mMoments.indexOf(model);
                if(index != -1) {
                    mMoments.set(index,model);
                    new MomentResolver(RedPacketCircleActivity.this).updateMoment(model);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_circle);
        initView();
        initData();
    }

    private void initView(){
        mMomentList = (PullToRefreshListView)this.findViewById(R.id.listMoments);
        mProgressbar = (ProgressBar)this.findViewById(R.id.progress);
        mContent = (FrameLayout)this.findViewById(R.id.fl_content);
        title = (TextView)this.findViewById(R.id.title_name);
        emptyView = getLayoutInflater().inflate(R.layout.view_no_moment, null);
        title.setText(getResources().getString(R.string.title_activity_redpacket_circle));
    }

    private void initData(){
        // Attached here and detached in onDestroy, so the observer receives updates only while
        // this screen exists.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_WORKMOMENT, observer);

        isFirst = true;
        isEmpty = true;
        // Runs before mMoments is created, so pullDataFromServer sees a null list and takes its
        // first-load branch with both ids set to "0".
        pullDataFromServer(true);
        mMoments = new ArrayList<MomentBean>();
        // The callback removes the moment from the shown list and from the local store.
        mAdapter = new MomentAdapter(mMoments, this, mMomentList, new MomentCallback() {
            @Override
            public void callback(MomentBean moment) {
                mMoments.remove(moment);
                mAdapter.notifyDataSetChanged();
                new MomentResolver(RedPacketCircleActivity.this).deleteMoment(moment);
            }
        });

        mMomentList.setAdapter(mAdapter);
        mMomentList.setMode(PullToRefreshBase.Mode.BOTH);
        initMomentList();

        mMomentList.setRefreshing(true);
    }

    private void initMomentList(){
        mMomentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDataFromServer(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If nothing has loaded yet, a pull up does a full first load instead of asking
                // for older items.
                if(isFirst){
                    pullDataFromServer(true);
                }else{
                    pullDataFromServer(false);
                }
            }

            @Override
            public void onPullUp() {
            }

        });

        mMomentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row 0 is the list header, so only positions 1 to size map to a moment; position
                // 1 opens mMoments.get(0).
                if(position > 0 && position <= mMoments.size())
                    try{
                        Intent intent = new Intent(RedPacketCircleActivity.this, MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position - 1));//do the -1 because of header
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }catch(Exception e){
                        MyLogger.getLogger(getClass().getName()).d(e.toString());
                    }
            }
        });


        // Pauses image loading while the list scrolls or is flung.
        mMomentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void pullDataFromServer(boolean PullDown){
        info =  new PageInfo();
        // A page of -1 marks a request for older items.
        if(!PullDown)//PullUp
            info.setPage(-1);

        String listStr;

        // With loaded moments after the first load, a pull down sends since_id as the first
        // (newest) item's id, and a pull up sends max_id as the last item's id. Otherwise both are
        // "0", which requests a fresh page.
        if(mMoments != null && (!mMoments.isEmpty() && !isFirst)){
            if(PullDown)
                info.setSince_id(mMoments.get(0).getMoment_id());
            else
                info.setMax_id(mMoments.get(mMoments.size() - 1).getMoment_id());
            listStr = UrlUtil.getPageUrl(UrlUtil.getRpTimeline(), info);
        }else{
            info.setSince_id("0");
            info.setMax_id("0");
            listStr = UrlUtil.getPageUrl(UrlUtil.getRpTimeline(), info);
        }

        getRpMoments(listStr, PullDown);
    }

    public void publishMoment(View view){
        Intent intent = new Intent(this, MomentPublishActivity.class);
        startActivity(intent);
        finish();
    }

    private void getRpMoments(final String listStr, final boolean PullDown){
        if(listStr != null){
            rpParser = new MomentParser(){
                @Override
                public void onFinish(Object obj){
                    // Only a List counts as data. Any other result, including null, takes the
                    // network-error branch below.
                    if(obj != null && obj instanceof List){
                        tryTimes = 0;
                        List<MomentBean> refreshMoments = (List<MomentBean>) obj;
                        // On a pull down, a non-empty result is merged at the head. Only the very
                        // first load clears the list, so later refreshes keep older items, and the
                        // whole merged list is saved.
                        if(PullDown){
                            if(!refreshMoments.isEmpty()){
                                isEmpty = false;
                                if(isFirst)
                                    mMoments.clear();
                                addHead(refreshMoments);
                                MomentResolver momentResolver = new MomentResolver(RedPacketCircleActivity.this);
                                momentResolver.addAllMomments(mMoments);
                                mAdapter.notifyDataSetChanged();
                            }else if(!info.getSince_id().equals("0") && !isFirst)
                                ToastUtil.showToastPull(RedPacketCircleActivity.this, EmojiManager.addSmileySpans("这是第一条哦😊"));
                            // Any pull-down result ends the first-load state and replaces the
                            // progress bar with the list.
                            isFirst = false;
                            mMomentList.setVisibility(View.VISIBLE);
                            mProgressbar.setVisibility(View.INVISIBLE);
                        }else{
                            if(!refreshMoments.isEmpty()){
                                isEmpty = false;
                                addTail(refreshMoments);
                                mAdapter.notifyDataSetChanged();
                            }else
                                ToastUtil.showToastPull(RedPacketCircleActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
                        }
                        // Must run on every data path, or the pull-to-refresh header would keep
                        // spinning.
                        mMomentList.onRefreshComplete();
                    }else{
                        ToastUtil.showToast(RedPacketCircleActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
                        mProgressbar.setVisibility(View.INVISIBLE);
                        mMomentList.onRefreshComplete();
                        // nothing has been loaded so far: show the empty view
                        if(mMoments.isEmpty() && isEmpty){
                            mContent.removeAllViews();
                            mContent.addView(emptyView);
                        }
                    }
                }

                @Override
                public void onFailed(Object obj) {
                    // For the Integer 1002, the request is retried through a fresh token up to
                    // twice; tryTimes going 0 to 1 to 2 allows two retries before falling through.
                    if (obj != null && obj instanceof Integer && (Integer) obj == 1002) {
                        if (tryTimes < 2) {
                            tryTimes++;
                            getTokenAndRequest(listStr);
                            return;
                        }
                    }
                    tryTimes = 0;
                    isFirst = false;
                    mMomentList.onRefreshComplete();
                    mProgressbar.setVisibility(View.INVISIBLE);
                    // A Boolean failure is treated as having no more items, and the first or last
                    // toast is picked by pull direction; any other failure shows the network
                    // toast.
                    if(obj instanceof Boolean){
                        if(PullDown)
                            ToastUtil.showToastPull(RedPacketCircleActivity.this, EmojiManager.addSmileySpans("这是第一条哦😊"));
                        else
                            ToastUtil.showToast(RedPacketCircleActivity.this, EmojiManager.addSmileySpans("这是最后一条啦😊"));
                    }else
                        ToastUtil.showToast(RedPacketCircleActivity.this, EmojiManager.addSmileySpans("啊哦！网络不给力😭"));
                }
            };

            // Without a stored https_token the request first goes through getTokenAndRequest;
            // otherwise the stored token is used directly.
            String token = RCSSharedPreferences.getString("https_token", "");
            if(TextUtils.isEmpty(token)) {
                getTokenAndRequest(listStr);
            }else{
                MomentRequestGetTask getTask = new MomentRequestGetTask(token, MomentRequestType.timeline, this, rpParser);
                getTask.execute(new String[]{listStr});
            }
        }
    }

    /**
     * 没有token时需要先去获取新的token
     */
    private void getTokenAndRequest(String listStr) {
        // Reuses the rpParser field, so it must run after getRpMoments has built the parser for
        // this request; listStr is handed on for the follow-up timeline request.
        MomentTask task = new MomentTask(MomentRequestType.timeline, this, rpParser, listStr);
        task.execute(new String[]{UrlUtil.OAUTH_TOKEN});
    }

    private void addHead(List<MomentBean> refreshMoments){
        // First removes every moment whose getTop is true; the index only advances when nothing is
        // removed, so adjacent top items are not skipped.
        if(mMoments != null && mMoments.size() >= 0){
            int i = 0;
            while(i < mMoments.size())
                if(mMoments.get(i).getTop())
                    mMoments.remove(i);
                else
                    ++i;
        }
        // Inserting at index 0 from last to first keeps the server order: with [C, D] and new [A,
        // B], B gives [B, C, D], then A gives [A, B, C, D]. Items that equal an existing entry are
        // skipped.
        for(int i = refreshMoments.size() - 1; i > -1; i--){
            MomentBean moment = refreshMoments.get(i);
            if(!mMoments.contains(moment))
                mMoments.add(0, moment);
        }
    }

    private void addTail(List<MomentBean> refreshMoments){
        // Appends in server order, skipping any moment already in the list by equals.
        for(int i = 0, count = refreshMoments.size(); i < count; ++i){
            MomentBean moment = refreshMoments.get(i);
            if(!mMoments.contains(moment))
                mMoments.add(moment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_WORKMOMENT, observer);
    }

    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void onBack(View v){
        finish();
    }
}
