/*
 * Shows the current user's sent red packets as a paged list, and opens a packet's detail screen
 * when a row is tapped. onCreateView resets the list state and loads the first page. Scrolling to
 * the bottom loads the next page, using the last loaded rp_id as the cursor and MAX_NUM as the
 * page size. The list load and the detail load both use RedPacketRequestGetTask with the stored
 * https_token when one exists, and otherwise RedPacketTask with UrlUtil.OAUTH_TOKEN; each load
 * keeps its parser in a field so a 401 retry can reuse it. The isRefreshing and isJumping flags
 * stop a second list load or detail request from starting while one is pending.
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
import com.evrerel.chinamobile.redpacket.data.RedpacketRecordBean;
import com.evrerel.chinamobile.redpacket.data.SendPacketBean;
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

public class SendFragment extends BaseFragment {

    /**
     * Page size passed to getSendTaskUrl for every list request, both the first load and each
     * retry.
     */
    public static final int MAX_NUM = 10;

    /**
     * 红包详情请求时的返回参数
     * */
    RedPacketParser detailParser;//红包详情
    /**
     * Parser for list pages, kept in a field so the 401 retry in onFailed can hand the same
     * callback to the new task.
     */
    RedPacketParser loadParser;

    /**
     * 红包Id
     * */
    Long rpId;

    /**
     * Accumulated records of every loaded page; this same list backs mAdapter, so addAll followed
     * by notifyDataSetChanged updates what is shown.
     */
    private ArrayList<RedpacketRecordBean> lists;

    /**
     * Paging cursor: 0 asks for the first page, and after that it holds the rp_id of the last
     * loaded record.
     */
    private long mRequestId = 0;

    private SendPacketBean myRedpacket = null;

    private ImageView mLogo;
    private MyRedpacketAdapter mAdapter;
    private ListView mListView;
    private Dialog mWaitingDialog;

    /**
     * True while a list request is in flight; it blocks startLoadMore, so repeated onScroll calls
     * at the bottom send only one request.
     */
    private boolean isRefreshing = false;

    /**
     * Set on a row tap and cleared on a detail failure or in onResume, so only one detail request
     * runs until the user comes back.
     */
    private boolean isJumping = false;

    /**
     * Copied from each page's has_more flag; once it is false, startLoadMore does nothing.
     */
    private boolean has_more = true;

    String uid = "";

    /**
     * Number of 401 retries for the list request, capped at 2 and reset when a response finishes
     * or finally fails.
     */
    private int tryTimes = 0;
    /**
     * Same cap and reset rule as tryTimes, but for the detail request.
     */
    private int detailTryTimes = 0;

    public static SendFragment newInstance() {
        SendFragment fragment = new SendFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from PacketDetailActivity lands here, which allows row taps again after a
        // detail screen opened successfully.
        isJumping = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, but initData below still replaces the list and resets the
        // cursor, so each call reloads from the first page.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_redpacket, null);
        }
        initData();
        initView();
        startLoadMore();
        return mRootView;
    }

    @Override
    protected void initData() {
        lists = new ArrayList<>();
        mRequestId = 0;
        has_more = true;
        mAdapter = new MyRedpacketAdapter(lists, MyRedpacketAdapter.SEND, getActivity());
    }

    @Override
    protected void initView() {
        super.initView();
        // Created here and shown at once for the first page load; hideWaitingDialog drops the
        // reference, so showWaitingDialog builds a new dialog when it is needed again.
        mWaitingDialog = DialogFactory.getLoadingDialog(getActivity(),
                getString(R.string.mail_list_refreshing), true, null);
        mListView = (ListView) mRootView.findViewById(R.id.lv_redpacket);
        showWaitingDialog();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never opens a detail, and taps made while a detail request is pending
                // are ignored.
                if (position > 0 && !isJumping) {
                    isJumping = true;
                    RedpacketRecordBean recordBean = (RedpacketRecordBean) mAdapter.getItem(position);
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

            // Treats the list as at its end when the last adapter row is visible and its bottom
            // edge is inside the list height; with 25 rows, that means last visible position 24.
            @Override
            public void onScroll(
                    AbsListView absListView,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
                // 判断是否滚到最底部
                if (mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1 &&
                        (mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight())) {
                    // This fires on every scroll event while the list is at the bottom; the
                    // has_more and isRefreshing checks in startLoadMore stop duplicate requests.
                    startLoadMore();
                    MyLogger.getLogger().e("receive startLoadMore");
                }
            }
        });
    }

    public void startLoadMore() {
        if (has_more && !isRefreshing) {
            isRefreshing = true;

            loadParser = new RedPacketParser() {

                @Override
                public void onFinish(Object obj) {
                    // A finished response clears the retry count even when obj is null.
                    tryTimes = 0;
                    hideWaitingDialog();
                    isRefreshing = false;
                    // From RedPacketRequestGetTask, null means an empty body, an unparsable body,
                    // or a thrown error.
                    if (obj == null) {
                        Toast.makeText(RCSApp.getInstance(), RCSApp.getInstance().getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
                    } else {
                        if (obj instanceof SendPacketBean) {
                            myRedpacket = (SendPacketBean) obj;
                            has_more = myRedpacket.isHas_more();
                            // Summary totals are taken only from the first page; ac_amount is
                            // divided by 100, so 12345 is shown as 123.45.
                            if (mRequestId == 0) {
                                mAdapter.setMount(myRedpacket.getAc_amount() / 100.0);
                                mAdapter.setSendNum(myRedpacket.getAc_num());
                            }
                            if (myRedpacket.getPackList() != null && myRedpacket.getPackList().size() > 0) {
                                lists.addAll(myRedpacket.getPackList());
                                // Move the cursor to the last record's rp_id. An empty page leaves
                                // the cursor unchanged, and has_more decides whether more loads
                                // follow.
                                mRequestId = lists.get(lists.size() - 1).getRp_id();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailed(Object obj) {
                    hideWaitingDialog();
                    isRefreshing = false;
                    // A 401 ErrorResult is retried up to twice (when tryTimes is 0 and then 1)
                    // through RedPacketTask with UrlUtil.OAUTH_TOKEN, using the same cursor.
                    // isRefreshing is set again so scrolling cannot start a parallel load.
                    if (obj != null && obj instanceof ErrorResult) {
                        //当token过期时，重新请求
                    	if (((ErrorResult) obj).getState_code() == 401 && tryTimes < 2) {
                    		tryTimes++;
                    		isRefreshing = true;
                    		RedPacketTask task = new RedPacketTask(
                    				RedPacketTaskType.send_by_me,
                    				getActivity(), loadParser,
                    				RedPacketUrlUtil.getSendTaskUrl(MAX_NUM, mRequestId));
                    		task.execute(UrlUtil.OAUTH_TOKEN);
						} else {
							tryTimes = 0;
                            Toast.makeText(getActivity(), ((ErrorResult) obj).getMsg(), Toast.LENGTH_SHORT).show();
						}
                    } else {
                        // Any other failure, such as the Boolean true sent for a "[]" body, shows
                        // a fixed retry message.
                        Toast.makeText(getActivity(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // An empty https_token selects RedPacketTask with UrlUtil.OAUTH_TOKEN; otherwise the
            // token is sent as the authorization header of a GET.
            String token= RCSSharedPreferences.getString("https_token","");
            if(TextUtils.isEmpty(token)){
                RedPacketTask task = new RedPacketTask(RedPacketTaskType.send_by_me,
                        getActivity(), loadParser,
                        RedPacketUrlUtil.getSendTaskUrl(MAX_NUM, mRequestId));
                task.execute(UrlUtil.OAUTH_TOKEN);
            }else{
                RedPacketRequestGetTask getTask=new RedPacketRequestGetTask(token,RedPacketTaskType.send_by_me,
                        getActivity(),loadParser);
                getTask.execute(RedPacketUrlUtil.getSendTaskUrl(MAX_NUM, mRequestId));
            }

        }
    }


    private void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = DialogFactory.getLoadingDialog(getActivity(),
                    getString(R.string.mail_list_refreshing), true, null);
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    private void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            // Dropping the reference means the next showWaitingDialog call creates a fresh dialog.
            mWaitingDialog = null;
        }
    }

    /**
     * 查询红包详情
     */
    private void requestRedpacketData() {
        // The url is final so the 401 retry reuses it exactly. rp_id comes from the tapped row,
        // uid from the current profile, and size=10 is sent as a query value.
        final String url = RedPacketUrlUtil.getDetailRedPacket() + "?rp_id=" + rpId
                + "&uid=" + ProfileDO.getInstance().getUid() + "&size=10";
        detailParser = new RedPacketParser() {

            @Override
            public void onFinish(Object obj) {
                detailTryTimes = 0;
                // Anything other than a PacketDetailResult is handled like a null result, and
                // isJumping is cleared so the row can be tapped again.
                if (obj == null || !(obj instanceof PacketDetailResult)) {
                    hideWaitingDialog();
                    isJumping = false;
                    MyLogger.getLogger().e("redpacket detail is null!");
                    Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                final PacketDetailResult res = (PacketDetailResult) obj;

                hideWaitingDialog();
                // isJumping stays true on this path and is cleared in onResume when the user
                // returns.
                Intent intent = new Intent(getActivity(), PacketDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("PacketDetailResult", res);
                intent.putExtras(bundle);
                intent.putExtra("FromMyRedPacket", true);
                startActivity(intent);
            }

            @Override
            public void onFailed(Object obj) {
            	// A 401 is retried up to twice with RedPacketTask, the same url and the same
            	// parser. Any other failure resets the counter, closes the dialog and allows taps
            	// again.
            	if (obj instanceof ErrorResult && ((ErrorResult) obj).getState_code() == 401 && detailTryTimes < 2) {
            		detailTryTimes++;
            		RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail, getActivity(), detailParser, url);
            		task.execute(UrlUtil.OAUTH_TOKEN);
				} else {
					detailTryTimes = 0;
					hideWaitingDialog();
	                isJumping = false;
	                MyLogger.getLogger().e("redpacket detail internet error!");
	                Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
				}
            }
        };

        String token= RCSSharedPreferences.getString("https_token","");
        if(TextUtils.isEmpty(token)){
            RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail, getActivity(), detailParser, url);
            task.execute(UrlUtil.OAUTH_TOKEN);
        }else{
            RedPacketRequestGetTask getDetailTask=new RedPacketRequestGetTask(token,RedPacketTaskType.get_detail,
                    getActivity(),detailParser);
            getDetailTask.execute(url);
        }

    }
}
