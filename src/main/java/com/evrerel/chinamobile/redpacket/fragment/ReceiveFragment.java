/*
 * Lists the user's received red packets in pages and opens the detail screen for a tapped entry.
 * startLoadMore fetches ten records after the last loaded rp_id, appends them to lists and sets
 * summary figures from the first page. onScroll calls it again when the bottom is reached, and
 * has_more and isRefreshing stop needless or overlapping requests. A tap calls
 * requestRedpacketData, which fetches the detail and passes it in a Bundle to
 * PacketDetailActivity. Both requests use a saved token when present, or else RedPacketTask, and
 * retry a 401 reply up to twice through RedPacketTask.
 */
package com.evrerel.chinamobile.redpacket.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.fragment.BaseFragment;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.redpacket.activity.PacketDetailActivity;
import com.evrerel.chinamobile.redpacket.adapter.MyRedpacketAdapter;
import com.evrerel.chinamobile.redpacket.data.ReceivePacketBean;
import com.evrerel.chinamobile.redpacket.data.RedpacketRecordBean;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.ArrayList;

public class ReceiveFragment extends BaseFragment {

    /**
     * Page size sent with every list request; the detail URL writes its own size of 10.
     */
    public static final int MAX_NUM = 10;
    private ListView mListView;
    private ImageView mLogo;
    private MyRedpacketAdapter mAdapter;
    private ArrayList<RedpacketRecordBean> lists;
    /**
     * Paging cursor: the rp_id of the last loaded record, where 0 marks the first page and is also
     * when summary figures are set.
     */
    private long mRequestId = 0L;
    private ReceivePacketBean myRedpacket = null;
    private Dialog mWaitingDialog;
    /**
     * True while a list request is in flight, so further scroll events return early.
     */
    private boolean isRefreshing = false;
    /**
     * Blocks further taps from opening another detail until the current request fails or the
     * fragment resumes.
     */
    private boolean isJumping = false;
    /**
     * Starts true so the first load runs, then is taken from each page's has_more.
     */
    private boolean has_more = true;
    RedPacketParser loadParser;
    RedPacketParser detailParser;
    Long rpId;
    String uid = "";
    /**
     * Counts 401 retries for the list request; cleared after success or the final error.
     */
    private int tryTimes = 0;//请求次数
    /**
     * The same retry counter for the detail request.
     */
    private int detailTryTimes = 0;

    public static ReceiveFragment newInstance() {
        ReceiveFragment fragment = new ReceiveFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the tap guard on returning from the detail screen, which success never clears
        // itself.
        isJumping = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reuses the view already inflated if the fragment's view is created again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_redpacket, null);
        }

        // Keeps the loaded records and adapter across view recreation; only the first creation
        // builds them.
        if (lists == null) {
            initData();
        }
        initView();
        // The first time this loads page one; later calls fetch from the current cursor, if
        // has_more and isRefreshing allow.
        startLoadMore();
        return mRootView;
    }

    @Override
    protected void initData() {
        lists = new ArrayList<RedpacketRecordBean>();
        mAdapter = new MyRedpacketAdapter(lists, MyRedpacketAdapter.RECEIVE, getActivity());
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (ListView)mRootView.findViewById(R.id.lv_redpacket);
        // Shows the loading dialog only while a load can still happen; startLoadMore's callbacks
        // hide it.
        if (has_more) {
            showWaitingDialog();
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never opens a detail, and isJumping drops taps while one detail
                // request is pending.
                if(position > 0 && !isJumping) {
                    isJumping = true;
                    RedpacketRecordBean recordBean = (RedpacketRecordBean)mAdapter.getItem(position);
                    rpId = recordBean.getRp_id();
                    uid = recordBean.getUid();
                    requestRedpacketData();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the adapter's last item is among the visible rows.
                if(mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1)) {
                    //滚动到底部
                    if(mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight()) {
                        // Reached only when that last row's bottom edge lies within the list
                        // height, so the row is fully shown.
                        startLoadMore();
                        MyLogger.getLogger().e("receive startLoadMore");
                    }
                }
            }
        });
    }

    public void startLoadMore() {
    	
        if(!has_more || isRefreshing) {
            //when no more loading stop;
            return;
        }
        // Set before the request so overlapping scroll events are ignored until onFinish or
        // onFailed clears it.
        isRefreshing = true;
        // A new parser per load, stored in the field so the 401 retry inside onFailed can pass it
        // to the retry task.
        loadParser = new RedPacketParser() {
            @Override
            public void onFinish(Object obj) {
                // Any finish resets retries and the busy flag; a null result gets only the
                // network-error toast, and the list is unchanged.
                tryTimes = 0;
                hideWaitingDialog();
                isRefreshing = false;
                if (obj == null) {
                    Toast.makeText(RCSApp.getInstance(), RCSApp.getInstance().getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
                } else if (obj instanceof ReceivePacketBean) {
                    myRedpacket = (ReceivePacketBean)obj;
                    has_more = myRedpacket.isHas_more();
                    // summary figures only come with the first page
                    if (mRequestId == 0) {
                        // Amounts arrive as integers and are divided by 100.0, so 1250 shows as
                        // 12.5.
                        mAdapter.setReceiveNum(myRedpacket.getTotal_num());
                        mAdapter.setMount(myRedpacket.getTotal_amount() / 100.0);
                        mAdapter.setLuckyNum(myRedpacket.getBestluck_num());
                    }
                    if (myRedpacket.getPackList() != null && myRedpacket.getPackList().size() > 0) {
                        lists.addAll(myRedpacket.getPackList());
                        // Moves the cursor to the last record's rp_id so the next page starts
                        // after it; an empty page leaves the cursor as it was.
                        mRequestId = lists.get(lists.size() - 1).getRp_id();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (obj != null && obj instanceof ErrorResult) {
                    // A 401 is retried while tryTimes is 0 or 1, two retries in all, keeping
                    // isRefreshing and the dialog; a third 401 falls to the error toast.
                    if (((ErrorResult) obj).getState_code() == 401 && tryTimes < 2) {
                        tryTimes++;
                        RedPacketTask getListTask = new RedPacketTask(RedPacketTaskType.send_to_me, getActivity(), loadParser, RedPacketUrlUtil.getReceiverTaskUrl(MAX_NUM, mRequestId));
                        getListTask.execute(UrlUtil.OAUTH_TOKEN);
                    } else {
                        tryTimes = 0;
                        hideWaitingDialog();
                        isRefreshing = false;
                        Toast.makeText(getActivity(), ((ErrorResult) obj).getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Anything other than an ErrorResult, null included, gets a fixed
                    // network-error message.
                    hideWaitingDialog();
                    isRefreshing = false;
                    Toast.makeText(getActivity(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // An empty saved token sends the request through RedPacketTask executed with
        // UrlUtil.OAUTH_TOKEN; otherwise RedPacketRequestGetTask gets the token and the same URL.
        String token = RCSSharedPreferences.getString("https_token","");
        if(TextUtils.isEmpty(token)) {
            RedPacketTask getListTask = new RedPacketTask(RedPacketTaskType.send_to_me, getActivity(), loadParser, RedPacketUrlUtil.getReceiverTaskUrl(MAX_NUM,mRequestId));
            getListTask.execute(UrlUtil.OAUTH_TOKEN);
        } else {
            RedPacketRequestGetTask getTask = new RedPacketRequestGetTask(token, RedPacketTaskType.send_to_me, getActivity(), loadParser);
            getTask.execute(RedPacketUrlUtil.getReceiverTaskUrl(MAX_NUM,mRequestId));
        }
    }

    private void showWaitingDialog() {
        // Built lazily and rebuilt after each hide, since hideWaitingDialog drops the reference.
        if (mWaitingDialog == null) {
            mWaitingDialog = DialogFactory.getLoadingDialog(getActivity(),
                    getString(R.string.mail_list_refreshing), true, null);
        }
        if (!mWaitingDialog.isShowing())
            mWaitingDialog.show();
    }

    private void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            // Dropping the reference makes the next show build a new dialog from the activity
            // current at that time.
            mWaitingDialog = null;
        }
    }

    private void requestRedpacketData(){
        // Combines the tapped rpId, the logged-in profile's uid from ProfileDO and a fixed size;
        // rp_id 42 gives a query of rp_id=42, that uid and size=10.
        final String url =  RedPacketUrlUtil.getDetailRedPacket() + "?rp_id=" + rpId +"&uid="+
                ProfileDO.getInstance().getUid()+"&size="+10;
        detailParser = new RedPacketParser() {
            @Override
            public void onFinish(Object obj) {
            	// Resets retries; any result other than a PacketDetailResult is treated as a
            	// server fault, releasing the tap guard.
            	detailTryTimes = 0;
                if(obj == null || !(obj instanceof PacketDetailResult)) {
                    isJumping = false;
                    hideWaitingDialog();
                    MyLogger.getLogger().e("redpacket detail is null!");
                    Toast.makeText(RCSApp.getInstance(),"服务器问题，请重试！",Toast.LENGTH_SHORT).show();
                    return;
                }
                PacketDetailResult res = (PacketDetailResult)obj;
                // On success isJumping stays true, so no second tap gets through before onResume
                // clears it.
                hideWaitingDialog();
                Intent intent = new Intent(getActivity(), PacketDetailActivity.class);
                Bundle bundle = new Bundle();
                // The result travels as a Parcelable under the key PacketDetailResult, with the
                // FromMyRedPacket extra set to true.
                bundle.putParcelable("PacketDetailResult",res);
                intent.putExtras(bundle);
                intent.putExtra("FromMyRedPacket",true);
                startActivity(intent);
            }

            @Override
            public void onFailed(Object obj) {
            	// A failure that is not an ErrorResult, null included, maps to code 0 and so goes
            	// to the error branch.
            	int code = obj instanceof ErrorResult ? ((ErrorResult)obj).getState_code() : 0;
            	// Same limit as the list: detailTryTimes 0 and 1 retry, and 2 gives up.
            	if (code == 401 && detailTryTimes < 2) {
                    detailTryTimes ++;
                    // The retry reuses the final url captured above, so it asks again for the same
                    // packet even if rpId changes later.
                    RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail, getActivity(), detailParser, url);
                    task.execute(UrlUtil.OAUTH_TOKEN);
                }else {
                	detailTryTimes = 0;
                	hideWaitingDialog();
                	MyLogger.getLogger().e("set false");
                	isJumping = false;
                	MyLogger.getLogger().e("redpacket detail internet error!");
                	Toast.makeText(RCSApp.getInstance(),"网络不好，请重试！",Toast.LENGTH_SHORT).show();
                	return;
                }
            }
        };
        
        // Picks the task by the saved token in the same way as startLoadMore.
        String token = RCSSharedPreferences.getString("https_token","");
        if(TextUtils.isEmpty(token)) {
            RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail, getActivity(), detailParser, url);
            task.execute(UrlUtil.OAUTH_TOKEN);
        } else {
            RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(token,RedPacketTaskType.get_detail,getActivity(),detailParser);
            getDetailTask.execute(url);
        }
    }

}
