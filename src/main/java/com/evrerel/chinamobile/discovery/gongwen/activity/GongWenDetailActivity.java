/*
 * Shows one document for review and lets the user agree, send it back, or open its attachment.
 * onCreate reads the GongWen and token from the intent and fills the header. loadData then fetches
 * the detail fields and the handling history, building one row per filled review stage. Agreeing
 * or sending back posts a request, and the reply either finishes the screen with a result or fills
 * llRejectList with step choices in an overlay. checkBack records which request built that list,
 * and rejectGongWen(String) submits the tapped step's tag from currentPathId. Every reply arrives
 * through a callback that parses status, then data, and reports failures as toasts.
 */
package com.evrerel.chinamobile.discovery.gongwen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.AgreeGongWenTask;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.CancleGongwenTask;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.LoadGWDataTask;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.StepCheckGongWenTask;
import com.evrerel.chinamobile.discovery.gongwen.bean.GongWen;
import com.evrerel.chinamobile.discovery.gongwen.callback.AgreeGongwenCallBack;
import com.evrerel.chinamobile.discovery.gongwen.callback.CancelGongwenCallBack;
import com.evrerel.chinamobile.discovery.gongwen.callback.LoadGWDataCallBack;
import com.evrerel.chinamobile.discovery.gongwen.callback.StepCheckGongWenCallBack;
import com.evrerel.chinamobile.discovery.gongwen.util.ThemeUtil;
import com.evrerel.chinamobile.discovery.gongwen.widget.DashLineView;
import com.evrerel.chinamobile.discovery.interestsgroup.task.FileDownLoadCallback;
import com.evrerel.chinamobile.discovery.interestsgroup.task.FileDownLoadTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongWenDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys for the Serializable GongWen and for the token string passed to every
     * request.
     */
    private final static String INTENT_GONGWEN="gongwen";

    private final static String OA_TOKEN="OA_TOKEN";

    private final static int GET_GONGWEN_DETAIL_REQUEST = 101;
    /**
     * Result code set after a chosen step is submitted. An agree reply that finishes directly
     * returns GONGWEN_OK instead.
     */
    public final static int GET_GONGWEN_DETAIL_RESULT = 102;

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.btn_ok)
    Button btnOk;
    @Bind(R.id.btn_reject)
    Button btnReject;
    @Bind(R.id.ll_handle)
    LinearLayout llHandle;
    @Bind(R.id.tv_gongwen_title)
    TextView tvGongwenTitle;
    @Bind(R.id.tv_create_person)
    TextView tvCreatePerson;
    @Bind(R.id.tv_create_time)
    TextView tvCreateTime;
    @Bind(R.id.tv_important_level)
    TextView tvImportantLevel;
    @Bind(R.id.ll_gongwen_info)
    LinearLayout llGongwenInfo;
    @Bind(R.id.tv_handle_msg)
    TextView tvHandleMsg;
    @Bind(R.id.ll_handle_list)
    LinearLayout llHandleList;
    @Bind(R.id.et_handle_info)
    EditText etHandleInfo;
    @Bind(R.id.ll_reject_list)
    LinearLayout llRejectList;
    @Bind(R.id.btn_reject_ok)
    Button btnRejectOk;
    @Bind(R.id.btn_reject_cancel)
    Button btnRejectCancel;
    @Bind(R.id.ll_reject_layout)
    LinearLayout llRejectLayout;

    /**
     * Document passed in by the caller. A null extra finishes the screen and skips both initView
     * and loadData.
     */
    private GongWen gongWen;

    /**
     * getStringExtra returns null when the extra is missing, so this empty default is replaced
     * either way.
     */
    private String token = "";
    private Activity act;

    /**
     * One dialog is shared by all requests and created lazily with the text of whichever method
     * first needs it. loadData sets it back to null after dismissing, so the first submit builds a
     * new dialog with the submit text, and later submits reuse that one.
     */
    private Dialog mLoadingDialog;

    /**
     * Filled by loadData from info.contentFile.downloadPath. Until a detail reply succeeds it
     * stays null, and a title tap only shows the failure toast.
     */
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongwen_detail_layout);
        ButterKnife.bind(this);
        act = this;
        gongWen = (GongWen) getIntent().getSerializableExtra(INTENT_GONGWEN);
        token = getIntent().getStringExtra(OA_TOKEN);
        if(gongWen == null){
            finishActivity();
        }else {
            initView();
            // post queues loadData on the UI thread to run after onCreate has returned and the
            // view is attached.
            llRejectLayout.post(new Runnable() {

                @Override
                public void run() {
                    loadData();
                }
            });
        }
    }

    private void initView(){
        tvLeftTitle.setText("公文详情");
        tvRight.setVisibility(View.GONE);
        // For trace states 1, 2 and -3, the opinion box and the agree/reject bar are hidden, which
        // leaves no way to agree or send back from this screen.
        if(gongWen.traceState == 1 || gongWen.traceState == 2 || gongWen.traceState == -3){
            etHandleInfo.setVisibility(View.GONE);
            llHandle.setVisibility(View.GONE);
        }
        // Header values from the passed GongWen appear at once. loadData overwrites them when the
        // detail reply carries the matching keys.
        tvGongwenTitle.setText(gongWen.traceTitle);
        tvCreatePerson.setText(gongWen.createUserName);
        tvCreateTime.setText(gongWen.traceStartTime);
    }

    /**
     * Posts token and traceInstanceIndexId to getSignData, then fills the header, the attachment
     * URL and the handling history from the reply.
     */
    private void loadData() {
        MyLogger.getLogger().d("GongWen::loadData");
        if (mLoadingDialog == null){
            mLoadingDialog = DialogFactory.getLoadingDialog(act, "获取中…", false, null);
        }
        mLoadingDialog.show();
        LoadGWDataTask loadGWDataTask = new LoadGWDataTask(new LoadGWDataCallBack() {
            @Override
            public void getData(String result) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                // Setting the field to null makes the next request create its own dialog with its
                // own text.
                mLoadingDialog = null;
                // An empty result means the task got no body, and only a toast follows.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(act, "公文获取失败", Toast.LENGTH_SHORT).show();
                } else {
                    MyLogger.getLogger().d("GongWen::loadData ,sure" + result);
                    // status stays -1 when the key is missing, which falls to the default branch
                    // and toasts msg.
                    int status = -1;
                    String msg = null;
                    try {
                        JSONObject jsobj =new JSONObject(result);
                        if (jsobj.has("status"))
                            status = jsobj.getInt("status");
                        if (jsobj.has("msg"))
                            msg = jsobj.getString("msg");
                        switch (status) {
                            case 1:
                                try {
                                    // The body is parsed again with fastjson to reach data. A
                                    // data.type of 0 marks failure, and break leaves the switch
                                    // without filling anything.
                                    com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(result).getJSONObject("data");
                                    if (responseJSON.getIntValue("type") == 0) {
                                        Toast.makeText(act, "公文获取失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    com.alibaba.fastjson.JSONObject infoItem = responseJSON.getJSONObject("info");
                                    // If any level of info.contentFile.downloadPath is missing,
                                    // this throws. The inner catch then leaves downloadUrl
                                    // unchanged and the rest of the screen unfilled.
                                    downloadUrl = infoItem.getJSONObject("contentFile").getString("downloadPath");
                                    com.alibaba.fastjson.JSONObject gongWenItem = infoItem.getJSONObject("MAIN");
                                    // Each detail key is optional, and the header text stays as
                                    // set in initView when a key is absent.
                                    if (gongWenItem.containsKey("标题")) {
                                        tvGongwenTitle.setText(gongWenItem.getString("标题"));
                                    }
                                    if (gongWenItem.containsKey("拟稿人")) {
                                        tvCreatePerson.setText(gongWenItem.getString("拟稿人"));
                                    }
                                    if (gongWenItem.containsKey("拟稿时间")) {
                                        tvCreateTime.setText(gongWenItem.getString("拟稿时间"));
                                    }
                                    if (gongWenItem.containsKey("紧急程度")) {
                                        tvImportantLevel.setText(gongWenItem.getString("紧急程度"));
                                    }

                                    //公文经办信息
                                    String[] gwOptionTitleList = new String[]{
                                            "部门分管领导审核",
                                            "部门负责人审核",
                                            "各部门总经理会签",
                                            "会签部门总经理审核",
                                            "会签部门分管领导审核",
                                            "文书核稿",
                                            "公司分管领导批示",
                                            "公司领导批示",
                                            "文书分发"
                                    };
                                    int j;
                                    int i = 0;
                                    // The first pass counts in i the stages with a non-empty
                                    // value, so the second pass knows which row comes last.
                                    for (String gwOptionTitle : gwOptionTitleList) {
                                        String content = gongWenItem.getString(gwOptionTitle);
                                        if (gongWenItem.containsKey(gwOptionTitle) && !TextUtils.isEmpty(content)) {
                                            i++;
                                        }
                                    }
                                    // With no filled stage, the history section is hidden and
                                    // break skips building rows.
                                    if (i == 0) {
                                        llHandleList.setVisibility(View.GONE);
                                        tvHandleMsg.setVisibility(View.GONE);
                                        break;
                                    } else {
                                        llHandleList.setVisibility(View.VISIBLE);
                                        tvHandleMsg.setVisibility(View.VISIBLE);
                                    }
                                    j = 0;
                                    // The second pass builds rows in the fixed stage order, with j
                                    // as the 1-based index among filled stages. For example, with
                                    // three filled stages i is 3: row 1 hides its top dash, row 3
                                    // hides its bottom dash, and row 2 shows both, so the dashes
                                    // join the rows into one line.
                                    for (String gwOptionTitle : gwOptionTitleList) {
                                        String content = gongWenItem.getString(gwOptionTitle);
                                        if (gongWenItem.containsKey(gwOptionTitle) && !TextUtils.isEmpty(content)) {
                                            j++;
                                            View view = View.inflate(act, R.layout.gongwen_option_item_time, null);
                                            TextView titileTv = (TextView) view.findViewById(R.id.tv_check_dept);
                                            titileTv.setText(gwOptionTitle);
                                            TextView tvCheckContent = (TextView) view.findViewById(R.id.tv_check_content);
                                            // Stage values are JSON array strings that
                                            // parseToString reduces to the name followed by the
                                            // opinion.
                                            tvCheckContent.setText(parseToString(content) == null ? "" : parseToString(content));
                                            DashLineView viewDashBottom = (DashLineView) view.findViewById(R.id.view_dash_bottom);
                                            DashLineView viewDashTop = (DashLineView) view.findViewById(R.id.view_dash_top);
                                            if (j == 1) {
                                                viewDashTop.setVisibility(View.INVISIBLE);
                                            } else {
                                                viewDashTop.setVisibility(View.VISIBLE);
                                            }
                                            if (i == j) {
                                                viewDashBottom.setVisibility(View.INVISIBLE);
                                            } else {
                                                viewDashBottom.setVisibility(View.VISIBLE);
                                                // A connecting bottom line turns red when the row's
                                                // text contains 不同意. The last row has no bottom
                                                // line, so its text never colors one.
                                                if (tvCheckContent.getText().toString().contains("不同意")) {
                                                    viewDashBottom.setBackgroundColor(getResources().getColor(R.color.tip_red));
                                                }
                                            }
                                            // Rows are appended to whatever llHandleList already
                                            // holds.
                                            llHandleList.addView(view);
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        // The outer catch covers org.json parse errors of the body and logs
                        // whatever msg was read before the failure.
                        MyLogger.getLogger("all").e("",e);
                        MyLogger.getLogger("all").e("error msg:"+msg);
                    }
                }
            }
        });
        Log.e("traceInstanceIndexId","traceInstanceIndexId:"+gongWen.traceInstanceIndexId);
        loadGWDataTask.setData(token,gongWen.traceInstanceIndexId);
        loadGWDataTask.execute(URLHandler.getReqeust("getSignData"));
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
     * Turns a JSON array string into the first entry's user_name followed directly by user_mind.
     * For example, [{"user_name":"A","user_mind":"ok"}] gives "Aok". Text that is not a JSON
     * array, or an empty array, raises JSONException and is returned unchanged.
     */
    private String parseToString(String info){
        try {
            JSONArray json = new JSONArray(info);
            String name = json.getJSONObject(0).optString("user_name");
            String mind = json.getJSONObject(0).optString("user_mind");
            info = name + mind;
        } catch (JSONException e) {
            MyLogger.getLogger("GongwenDetailActivity, htmlToJSON failed " + e.getMessage());
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Posts the typed opinion with token and document id to agreeSign. The reply's info.KEY
     * decides the outcome: OK finishes with GONGWEN_OK, and STEP lists next steps in the overlay
     * for rejectGongWen(String) to submit.
     */
    private void agreeGongWen() {
        MyLogger.getLogger().d("GongWen::agreeGongWen");
        UEProbAgent.onEvent(act, "agree GongWen");
        if (mLoadingDialog == null){
            mLoadingDialog = DialogFactory.getLoadingDialog(act, "提交中…", false, null);
        }
        mLoadingDialog.show();
        AgreeGongWenTask agreenGongWenTask = new AgreeGongWenTask(new AgreeGongwenCallBack() {
            @Override
            public void getData(String result) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                // An empty result dismisses the dialog and shows nothing else.
                if (!TextUtils.isEmpty(result)) {
                    MyLogger.getLogger().d("GongWenDetailActivity::agreeGongWen ,sure" + result);
                    int status = -1;
                    String msg = null;
                    try {
                        JSONObject jsobj =new JSONObject(result);
                        if (jsobj.has("status"))
                            status = jsobj.getInt("status");
                        if (jsobj.has("msg"))
                            msg = jsobj.getString("msg");
                        switch (status) {
                            case 1:
                                // Set before type is checked, so a later confirm posts the opinion
                                // and stepJson to selectStepAfterAgree.
                                checkBack = false;
                                try {
                                    com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(result).getJSONObject("data");
                                    if (responseJSON.getIntValue("type") == 0) {
                                        Toast.makeText(act, "公文提交失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    com.alibaba.fastjson.JSONObject infoItem = responseJSON.getJSONObject("info");
                                    String KEY = infoItem.getString("KEY");
                                    // A missing KEY throws here and is caught by the inner catch,
                                    // which leaves the screen unchanged.
                                    if(KEY.equals("OK")){
                                        String alertMsg = infoItem.getString("alertMsg");
                                        Toast.makeText(act, alertMsg, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.putExtra(GO_TO_GET_DATA, true);
                                        // setResult comes before finishing so the caller receives
                                        // the code and the GO_TO_GET_DATA flag.
                                        setResult(GONGWEN_OK, intent);
                                        finishActivity();
                                    }else if(KEY.equals("STEP")){
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lp.setMargins(0, ThemeUtil.dpToPx(act, 20), 0, 0);
                                        com.alibaba.fastjson.JSONArray stepArray = infoItem.getJSONArray("nextStepList");
                                        int len = stepArray.size();
                                        // Old step rows and the previous selection are cleared, so
                                        // only a row from this list can be submitted.
                                        llRejectList.removeAllViews();
                                        currentPathId = null;
                                        for (int i= 0; i<len; i++){
                                            com.alibaba.fastjson.JSONObject stepItem = stepArray.getJSONObject(i);
                                            TextView titleview = (TextView) View.inflate(act, R.layout.gongwen_step_item, null);
                                            titleview.setText(stepItem.getString("pathTitle"));
                                            // The tag holds tracePathDetailId. The rows' clicks go
                                            // to onClick, whose default branch matches rows by
                                            // tag.
                                            titleview.setTag(stepItem.getString("tracePathDetailId"));
                                            titleview.setOnClickListener(GongWenDetailActivity.this);
                                            // One LayoutParams with a 20dp top margin is shared by
                                            // every row.
                                            titleview.setLayoutParams(lp);
                                            llRejectList.addView(titleview);
                                        }
                                        llRejectLayout.setVisibility(View.VISIBLE);
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("",e);
                        MyLogger.getLogger("all").e("error msg:"+msg);
                    }
                }
            }
        });
        agreenGongWenTask.setData(token,gongWen.traceInstanceIndexId, etHandleInfo.getText().toString());
        agreenGongWenTask.execute(URLHandler.getReqeust("agreeSign"));
    }

    /**
     * Asks findBackSteps, with the opinion, for the steps the document can be sent back to. A
     * successful reply lists them in the overlay, tagged with orderId.
     */
    private void rejectGongWen() {
        MyLogger.getLogger().d("GongWen::rejectGongWen");
        UEProbAgent.onEvent(act, "reject GongWen");
        if (mLoadingDialog == null){
            mLoadingDialog = DialogFactory.getLoadingDialog(act, "提交中…", false, null);
        }
        mLoadingDialog.show();
        CancleGongwenTask cancleGongwenTask = new CancleGongwenTask(new CancelGongwenCallBack() {
            @Override
            public void getData(String result) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }

                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(act, "公文提交失败", Toast.LENGTH_SHORT).show();
                } else {
                    MyLogger.getLogger().d("GongWenDetailActivity::rejectGongWen ,sure" + result);
                    int status = -1;
                    String msg = null;
                    try {
                        JSONObject jsobj =new JSONObject(result);
                        if (jsobj.has("status"))
                            status = jsobj.getInt("status");
                        if (jsobj.has("msg"))
                            msg = jsobj.getString("msg");
                        switch (status) {
                            case 1:
                                // Marks the list as back steps, so the confirm posts orderId to
                                // selectBackStep.
                                checkBack = true;
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                                    mLoadingDialog.dismiss();
                                }
                                try {
                                    com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(result).getJSONObject("data");
                                    if (responseJSON.getIntValue("type") == 0) {
                                        Toast.makeText(act, "公文提交失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    // Here info is an array of steps, unlike the object that
                                    // agreeSign returns.
                                    com.alibaba.fastjson.JSONArray stepArray = responseJSON.getJSONArray("info");
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp.setMargins(0, ThemeUtil.dpToPx(act, 20), 0, 0);
                                    int len = stepArray.size();
                                    llRejectList.removeAllViews();
                                    currentPathId = null;
                                    for (int i= 0; i<len; i++){
                                        com.alibaba.fastjson.JSONObject stepItem = stepArray.getJSONObject(i);
                                        TextView titleview = (TextView) View.inflate(act, R.layout.gongwen_step_item, null);
                                        titleview.setText(stepItem.getString("pathTitle"));
                                        titleview.setTag(stepItem.getString("orderId"));
                                        titleview.setOnClickListener(GongWenDetailActivity.this);
                                        titleview.setLayoutParams(lp);
                                        llRejectList.addView(titleview);
                                    }
                                    llRejectLayout.setVisibility(View.VISIBLE);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("",e);
                        MyLogger.getLogger("all").e("error msg:"+msg);
                    }
                }
            }
        });
        cancleGongwenTask.setData(token,gongWen.traceInstanceIndexId,etHandleInfo.getText().toString());
        cancleGongwenTask.execute(URLHandler.getReqeust("findBackSteps"));
    }

    /**
     * Tag of the step row last tapped. It resets to null with each new list, and onClick refuses
     * to submit until a row is picked.
     */
    String currentPathId ;
    /**
     * Submits the chosen step, with checkBack deciding the request form. After a back-step list,
     * orderId goes to selectBackStep. After an agree STEP list, the opinion and a one-element
     * stepJson array go to selectStepAfterAgree; for example, id 42 gives
     * [{"tracePathDetailId":"42"}].
     */
    private void rejectGongWen(String tracePathDetailId) {
        MyLogger.getLogger().d("GongWen::rejectGongWen, sure");
        UEProbAgent.onEvent(act, "reject GongWen to next person");
        if (mLoadingDialog == null){
            mLoadingDialog = DialogFactory.getLoadingDialog(act, "提交中…", false, null);
        }
        mLoadingDialog.show();
        StepCheckGongWenTask stepCheckGongWenTask = new StepCheckGongWenTask(new StepCheckGongWenCallBack() {
            @Override
            public void getData(String result) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(act, "公文提交失败", Toast.LENGTH_SHORT).show();
                } else {
                    MyLogger.getLogger().d("GongWenDetailActivity::rejectGongWen ,sure" + result);
                    int status = -1;
                    String msg = null;
                    try {
                        JSONObject jsobj =new JSONObject(result);
                        if (jsobj.has("status"))
                            status = jsobj.getInt("status");
                        if (jsobj.has("msg"))
                            msg = jsobj.getString("msg");
                        switch (status) {
                            case 1:
                                try {
                                    com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(result).getJSONObject("data");
                                    if (responseJSON.getIntValue("type") == 0) {
                                        Toast.makeText(act, "公文提交失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    // On success, info is a message string, shown as a toast
                                    // before the screen closes with GET_GONGWEN_DETAIL_RESULT.
                                    Toast.makeText(act, responseJSON.getString("info"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.putExtra(GO_TO_GET_DATA, true);
                                    setResult(GET_GONGWEN_DETAIL_RESULT, intent);
                                    finishActivity();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("",e);
                        MyLogger.getLogger("all").e("error msg:"+msg);
                    }
                }
            }
        });
        stepCheckGongWenTask.setData(token,gongWen.traceInstanceIndexId);
        // checkBack is read at call time, so it must still match the list currently in the
        // overlay.
        if(checkBack){
            stepCheckGongWenTask.addNameValuePair("orderId",tracePathDetailId);
        }else{
            stepCheckGongWenTask.addNameValuePair("opinion",etHandleInfo.getText().toString());
            stepCheckGongWenTask.addNameValuePair("stepJson","[{\"tracePathDetailId\":\"" + tracePathDetailId+"\"}]");
        }
        stepCheckGongWenTask.execute(URLHandler.getReqeust(checkBack?"selectBackStep":"selectStepAfterAgree"));
    }

    /**
     * Set to false by an agree reply and true by a back-step reply, whenever status is 1.
     */
    boolean checkBack = false;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true while the step overlay is shown skips the Activity's own back handling.
        // The overlay must then be closed by a tap or a button.
        if(keyCode == KeyEvent.KEYCODE_BACK && llRejectLayout.isShown()){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles both the bound ids and the step rows created at runtime, which are routed here by
     * their listeners.
     */
    @OnClick({R.id.iv_back,R.id.btn_ok, R.id.btn_reject, R.id.tv_gongwen_title,R.id.ll_reject_layout, R.id.btn_reject_ok, R.id.btn_reject_cancel
    })
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                agreeGongWen();
                break;
            case R.id.btn_reject:
                rejectGongWen();
                break;
            case R.id.tv_gongwen_title:
                // Uses the URL that loadData stored.
                downLoadFile(downloadUrl);
                break;
            case R.id.ll_reject_layout:
                llRejectLayout.setVisibility(View.GONE);
                break;
            // This button only hides the overlay, and the current selection stays in
            // currentPathId.
            case R.id.btn_reject_ok:
                llRejectLayout.setVisibility(View.GONE);
                break;
            // This button submits the selected step, or asks for a choice when none is picked.
            case R.id.btn_reject_cancel:
                if(TextUtils.isEmpty(currentPathId)){
                    Toast.makeText(act, "请选择要执行的步骤", Toast.LENGTH_SHORT).show();
                }else{
                    rejectGongWen(currentPathId);
                }
                break;
            case R.id.iv_back:
                finishActivity();
                break;
            // Any other view is a step row. The tapped row's tag becomes currentPathId and gets
            // the selected style, and every other row gets the plain one; rows sharing a tag are
            // all highlighted.
            default:
                int len = llRejectList.getChildCount();
                for(int i=0; i<len; i++){
                    TextView stepView = (TextView) llRejectList.getChildAt(i);
                    if(stepView.getTag().equals(view.getTag())){
                        currentPathId = (String) view.getTag();
                        stepView.setBackgroundResource(R.drawable.public_btn_border_unable2);
                        stepView.setTextColor(getResources().getColor(R.color.cor1));
                    }else {
                        stepView.setBackgroundResource(R.drawable.task_white_corner_bg);
                        stepView.setTextColor(getResources().getColor(R.color.cor3));
                    }
                }
                break;
        }
    }

    /**
     * Opens the file with an app that accepts Word documents. When none can take the intent,
     * startActivity throws and a toast says no app can open it.
     */
    public void OpenFileIntent(File currentPath, Context context) {
        String fileStr = "";
        if (currentPath != null && currentPath.isFile()) {
            fileStr = currentPath.toString();
        }
        Intent intent = getWordFileIntent(currentPath);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "没有程序可以打开这个文件！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a VIEW intent for a file URI with MIME type application/msword. NEW_TASK lets it
     * start from any context.
     */
    public static Intent getWordFileIntent(File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }

    /**
     * Saves the attachment as docNum.doc under RCSApp.MTC_DOWNLOAD_PATH/gongwen and opens it once
     * the download succeeds.
     */
    private void downLoadFile(String downloadUrl) {
        UEProbAgent.onEvent(act,"GongWen download file");
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.e("downloadUrl", "地址为空");
            Toast.makeText(act, "获取文件失败", Toast.LENGTH_SHORT).show();
        } else {
            final File file;
            File filedir = new File(RCSApp.MTC_DOWNLOAD_PATH + "/gongwen/");
            // mkdir creates only the last directory, so MTC_DOWNLOAD_PATH itself must already
            // exist.
            if (!filedir.exists()) {
                filedir.mkdir();
            }
            // The file name is keyed by docNum, so documents with the same docNum share one file.
            String filePath = RCSApp.MTC_DOWNLOAD_PATH + "/gongwen/" + gongWen.docNum + ".doc";
            file = new File(filePath);
            // An existing copy opens at once, and the download still runs to the same path and
            // opens the file again on success.
            if (file.exists()) {
                OpenFileIntent(file, act);
            }
            FileDownLoadTask mTask = new FileDownLoadTask(downloadUrl, filePath,
                    new FileDownLoadCallback() {
                        @Override
                        public void downloadFile(boolean success, String path) {
                            // Only dismisses a dialog left showing by another request, since this
                            // method shows none itself.
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                                mLoadingDialog.dismiss();
                            }
                            if (success) {
                                OpenFileIntent(file, act);
                            } else {
                                Toast.makeText(act, "公文下载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            mTask.execute();
        }
    }

    private void finishActivity(){
        act.finish();
    }

    /**
     * Extra key set to true in both result intents this screen returns.
     */
    public static final String GO_TO_GET_DATA = "GotoGetData";
    /**
     * Result code returned after an agree reply whose KEY is OK.
     */
    public static final int GONGWEN_OK = 101;
}
