/*
 * Shows a paged list of point records, fetching ten entries per request from a server address
 * built from XMPPLoginConfig. onCreate reads the "Point" extra, builds the adapter over a shared
 * list and starts the first request. Scrolling to the footer row asks for the next page.
 * requestData and its parser callbacks share the isRefreshing and has_more flags, which block a
 * new request while one is pending and stop paging once the server reports no more. When loading
 * fails, a reload panel replaces the list, and its button calls onReload.
 */
package com.evrerel.chinamobile.point;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.point.adapter.PointDetailAdapter;
import com.evrerel.chinamobile.point.bean.PointBean;
import com.evrerel.chinamobile.point.task.PointGetTask;
import com.evrerel.chinamobile.point.task.PointParser;
import com.evrerel.chinamobile.point.task.PointRequestType;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.smackx.XMPPLoginConfig;

import java.util.ArrayList;
import java.util.List;

public class PointDetailActivity extends Activity {

    private ListView pointListView;
    private PointDetailAdapter mAdapter;
    /**
     * Set before a request starts and cleared in every callback path and in the offline branch, so
     * requestData ignores calls while it is true.
     */
    private boolean isRefreshing;
    private List<PointBean> mList;
    private int point;
    private Dialog mWaitingDialog;
    private RelativeLayout rlLoadFailed;
    private Button btnReload;
    /**
     * Starts true so the first request is made, then mirrors the server's has_more flag after each
     * response.
     */
    private boolean has_more;
    private String integral_readme;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        isRefreshing = false;
        has_more = true;
        mList = new ArrayList<PointBean>();
        // Defaults to 0 when the extra is absent; the value is only handed to the adapter.
        point = getIntent().getIntExtra("Point",0);
        initView();
        requestData();
    }

    public void onBack(View v) {
        finish();
    }

    private void initView() {
        rlLoadFailed = (RelativeLayout) findViewById(R.id.rl_load_failed);
        rlLoadFailed.setVisibility(View.GONE);
        btnReload = (Button) findViewById(R.id.btn_loading_failed);
        pointListView = (ListView) findViewById(R.id.lv_point);
        // The adapter gets the same mList instance, so appending to mList and calling
        // notifyDataSetChanged is enough to show new rows.
        mAdapter = new PointDetailAdapter(mList,this,point,has_more);
        pointListView.setAdapter(mAdapter);
        pointListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the last row (the footer) becomes visible
                if (pointListView.getLastVisiblePosition() == mList.size()) {
                    // Data rows occupy positions 0 to size-1, so the footer sits at position size;
                    // with 10 items it is position 10. onScroll fires repeatedly, and
                    // requestData's guard keeps this from starting duplicate requests.
                    requestData();
                    MyLogger.getLogger(getLocalClassName()).d("point" + " startLoadMore");
                }
            }
        });
    }

    /**
     * Requests the page that follows the items already loaded, only when more exist and no request
     * is pending.
     */
    private void requestData(){
        if (has_more && !isRefreshing) {
            isRefreshing = true;
            PointParser parser = new PointParser() {
                @Override
                public void onFinish(JSONObject response) {
                    hideWaitingDialog();
                    isRefreshing = false;
                    JSONObject dataJson = response.getJSONObject("data");
                    // Any positive value keeps paging on; 0 or a missing field ends it, and the
                    // adapter is told through setHasMore.
                    has_more = dataJson.getIntValue("has_more") > 0;
                    integral_readme = dataJson.getString("integral_readme");
                    String listString = dataJson.getString("list");
                    List<PointBean> getList = JSON.parseArray(listString,PointBean.class);
                    // Pages are appended, never replaced, so the list grows with each response.
                    mList.addAll(getList);
                    mAdapter.setHasMore(has_more);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(String errorMsg) {
                    hideWaitingDialog();
                    isRefreshing = false;
                    // Only an empty message swaps in the reload panel, using a default text. A
                    // non-empty message just shows a toast and leaves the list visible.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "服务器获取数据失败";
                        showloadFailed();
                        Toast.makeText(PointDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PointDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            PointGetTask getListTask = new PointGetTask(this, PointRequestType.list, parser);
            String api = null;
            if (NetworkUtil.isNetworkAvailable(this)) {
                showWaitingDialog();
                pointListView.setVisibility(View.VISIBLE);
                rlLoadFailed.setVisibility(View.GONE);
                // The offset is the count already loaded. For example, after two full pages start
                // is 20, while count stays fixed at 10.
                int start = mList.size();
                api = XMPPLoginConfig.getInstance().getEasAddress()
                        + "integral/list" + "?start=" + start + "&count=" + 10;
                getListTask.execute(api);
            } else {
                // No callback runs on this path, so the flag must be reset here or later requests
                // would be blocked.
                isRefreshing = false;
                showloadFailed();
                hideWaitingDialog();
                ToastUtil.showMessage(this, "请检查网络连接");
            }
        }
    }


    private void showWaitingDialog() {
        if (mWaitingDialog == null)
            mWaitingDialog = DialogFactory.getLoadingDialog(this,
                    getString(R.string.mail_list_refreshing), true, null);

        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    private void hideWaitingDialog() {
        if (mWaitingDialog != null) {
            if (mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
                // Nulling the field makes showWaitingDialog build a fresh dialog next time. A
                // dialog that is not showing is left as it is.
                mWaitingDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity is torn down.
        hideWaitingDialog();
        super.onDestroy();
    }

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
     * has_more is not reset, so if the last response set it false, this only restores the list
     * view and requests nothing.
     */
    public void onReload(View v) {
        rlLoadFailed.setVisibility(View.GONE);
        pointListView.setVisibility(View.VISIBLE);
        requestData();
    }

    private void showloadFailed() {
        pointListView.setVisibility(View.GONE);
        rlLoadFailed.setVisibility(View.VISIBLE);
    }


}
