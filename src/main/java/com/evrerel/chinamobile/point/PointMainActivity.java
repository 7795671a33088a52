/*
 * Shows the points home screen: a seven-slot sign-in streak strip, current points, grade and rank,
 * a banner carousel and a task list. onCreate binds the views and restores the cached sign flag to
 * style the sign button. It then fetches the home data, whose callback fills the texts, the rank
 * row, the strip, the banner and the tasks, then swaps the waiting dialog for the content. Signing
 * posts a request, updates the counters locally and redraws the strip without touching its date
 * labels. Task items and links open either a url-taking page, with query pieces appended by goWeb,
 * or a native share or update flow.
 */
package com.evrerel.chinamobile.point;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.entity.ADInfo;
import com.evrerel.chinamobile.message.ui.BannerDetailActivty;
import com.evrerel.chinamobile.more.MiguActivity;
import com.evrerel.chinamobile.more.ShareXiaoyiActivity;
import com.evrerel.chinamobile.more.callback.GetShareCallback;
import com.evrerel.chinamobile.more.data.ShareBean;
import com.evrerel.chinamobile.more.task.GetShareDataTask;
import com.evrerel.chinamobile.point.adapter.PointTaskAdapter;
import com.evrerel.chinamobile.point.bean.PointTaskBean;
import com.evrerel.chinamobile.point.task.PointGetTask;
import com.evrerel.chinamobile.point.task.PointParser;
import com.evrerel.chinamobile.point.task.PointRequestType;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.DownloadProgressDialog;
import com.evrerel.chinamobile.view.UpdateActivity;
import com.evrerel.chinamobile.view.cycleviewpager.CycleViewPager;
import com.evrerel.chinamobile.view.cycleviewpager.ViewFactory;
import com.evrerel.smackx.XMPPLoginConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PointMainActivity extends Activity {

    /**
     * Alias of this, used where a plain Activity is needed for toasts.
     */
    private Activity act;
    /**
     * Sign state for today: 0 means not signed and anything above 0 means signed; seeded from
     * preferences in init and overwritten by the home and sign responses.
     */
    private int isSign;
    private int integral;
    private String grade;
    private int getPoint;
    private String gradeUrl;
    private TextView mSign;
    private TextView mGrade;
    private TextView doSign;
    private ListView taskList;
    private TextView mTor;
    private TextView mCon;
    private RelativeLayout rl_load;
    private LinearLayout ly_main;
    private LinearLayout ly_laoding;
    private Button reBtn;
    private PointTaskAdapter mAdapter;
    private SimpleDateFormat sdf;
    private Dialog mWaitingDialog;
    private DownloadProgressDialog newUpdateDialog;
    private String integral_rule_readme;
    /**
     * Points total sent as integralSum by goWeb; set from sumIntegral only when the home data
     * carries a rank, and raised by each successful sign.
     */
    private int totalPoint;

    @Bind(R.id.ll_sign_status) LinearLayout llSignStatus;
    @Bind(R.id.iv_sign_01) ImageView ivSign01;
    @Bind(R.id.tv_sign_01) TextView tvSign01;
    @Bind(R.id.iv_sign_02) ImageView ivSign02;
    @Bind(R.id.tv_sign_02) TextView tvSign02;
    @Bind(R.id.iv_sign_04) ImageView ivSign04;
    @Bind(R.id.tv_sign_04) TextView tvSign04;
    @Bind(R.id.iv_sign_05) ImageView ivSign05;
    @Bind(R.id.tv_sign_05) TextView tvSign05;
    @Bind(R.id.iv_sign_07) ImageView ivSign07;
    @Bind(R.id.tv_sign_07) TextView tvSign07;
    @Bind(R.id.iv_sign_09) ImageView ivSign09;
    @Bind(R.id.tv_sign_09) TextView tvSign09;
    @Bind(R.id.iv_sign_12) ImageView ivSign12;
    @Bind(R.id.tv_sign_12) TextView tvSign12;
    @Bind(R.id.tv_rank_all) TextView tvRankAll;
    @Bind(R.id.iv_rank_status) ImageView ivRankStatus;
    @Bind(R.id.rl_rank) RelativeLayout rlRank;
    /**
     * The seven streak slots in display order; slot k stands for day k of the current seven-day
     * cycle, matched against signDays % 7 in showSignHistory.
     */
    private ImageView[] imageArray;
    private TextView[] textArray;
    boolean status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_main);
        ButterKnife.bind(this);
        init();
        requestData();
    }

    private void init() {
        act = this;

        imageArray = new ImageView[]{ivSign01,ivSign02,ivSign04,ivSign05,ivSign07,ivSign09,ivSign12};
        textArray = new TextView[]{tvSign01,tvSign02,tvSign04,tvSign05,tvSign07,tvSign09,tvSign12};

        // Labels for the strip use two-digit month and day separated by a dash, with single digits
        // padded by a leading zero.
        sdf = new SimpleDateFormat("MM-dd");
        mSign = (TextView) findViewById(R.id.point_sign_main);
        mGrade = (TextView) findViewById(R.id.point_grade_main);
        doSign = (TextView) findViewById(R.id.tv_sign);
        taskList = (ListView) findViewById(R.id.lv_point_task);
        mCon = (TextView) findViewById(R.id.tv_sign_con);
        mTor = (TextView) findViewById(R.id.tv_sign_tor);
        rl_load = (RelativeLayout) findViewById(R.id.rl_point_loading_failed);
        ly_main = (LinearLayout) findViewById(R.id.ly_point_main);
        ly_laoding = (LinearLayout) findViewById(R.id.ly_point_loading);
        reBtn = (Button) findViewById(R.id.tv_point_loading_failed);
        // The retry button on the offline layout reruns the whole home request.
        reBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                requestData();
            }
        });

        // Uses the flag stored by the last successful sign, so the button shows its state before
        // the network answers.
        isSign = RCSSharedPreferences.getInt("is_sign", 0);
        if (isSign > 0) {
            setSignBtn(false);
        } else {
            setSignBtn(true);
        }
    }

    /**
     * Show waiting dialog
     */
    private void showWaitingDialog() {
        // The dialog is built lazily and rebuilt after each hide, because hideWaitingDialog drops
        // the reference.
        if (mWaitingDialog == null) {
            mWaitingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.mail_list_refreshing), true, null);
        }

        if(!mWaitingDialog.isShowing()){
            mWaitingDialog.show();
        }
    }

    /**
     * Hide waiting dialog
     */
    private void hideWaitingDialog() {
        // Dismissing also nulls the field so the next show creates a fresh dialog; a dialog that
        // exists but is not showing is kept.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }

        if (newUpdateDialog != null && newUpdateDialog.isShowing()){
            newUpdateDialog.dismiss();
            newUpdateDialog = null;
        }
    }

   @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so none stays attached to the finishing activity's window.
        hideWaitingDialog();
    }

    /**
     * 请求首页数据
     */
    private void requestData() {
        // The task and its callbacks are built first but run only when the network is available;
        // otherwise the failure layout with the retry button replaces the main content.
        PointGetTask task = new PointGetTask(this, PointRequestType.home, new PointParser() {
            @Override public void onFinish(JSONObject obj) {
                JSONObject dataJson = obj.getJSONObject("data");
                MyLogger.getLogger(getClass().getName()).d(dataJson.toJSONString());
                grade = dataJson.getString("grade");
                integral = dataJson.getIntValue("integral");
                isSign = dataJson.getIntValue("is_sign");
                gradeUrl = dataJson.getString("integral_readme");
                integral_rule_readme = dataJson.getString("integral_rule_readme");
                String add = dataJson.getString("integral_add");
                int dayNum = dataJson.getIntValue("continuous_day");
                mGrade.setText(grade);
                mSign.setText(String.valueOf(integral));
                mTor.setText("+" + add + "移动币");
                mCon.setText("已连续签到" + dayNum + "天");

                // totalPoint is refreshed only in this branch; without integral_rank it keeps its
                // earlier value, 0 on the first load, and the rank row is hidden.
                if(dataJson.containsKey("integral_rank")){
                    totalPoint = dataJson.getInteger("sumIntegral");
                    String rank = dataJson.getString("integral_rank"); //名次
                    int rankStatus = dataJson.getInteger("integral_status"); //升降
                    updateRankStatus(rank,rankStatus);
                }else{
                    rlRank.setVisibility(View.GONE);
                }

                //显示签到状态
                showSignPointStauts(dayNum,true);
                // The strip becomes visible only after its states and labels are set; updateDate
                // is true here so the labels follow today's date.
                llSignStatus.setVisibility(View.VISIBLE);

                String activityString = dataJson.getString("activitys");
                // An empty or literal [] activity list hides the banner fragment instead of being
                // parsed.
                if (TextUtils.isEmpty(activityString) || activityString.equals("[]")) {
                    initializeBannerView(null);
                } else {
                    List<ADInfo> infos = JSON.parseArray(activityString, ADInfo.class);
                    initializeBannerView(infos);
                }

                String taskString = dataJson.getString("tasks");
                // Same empty handling for tasks; with none, the list gets no adapter and no click
                // listener.
                if(TextUtils.isEmpty(taskString) || taskString.equals("[]")){
                    initializeTaskView(null);
                }else{
                    List<PointTaskBean> taskBeans = JSON.parseArray(taskString, PointTaskBean.class);
                    initializeTaskView(taskBeans);
                }

                // Content and streak texts appear and the waiting dialog closes only after every
                // view above has been filled.
                setLoadOver();
            }
            @Override public void onFailed(String obj) {
                // On failure the dialog closes but the loading section and streak texts stay
                // hidden; an empty message falls back to a generic server-error toast.
                hideWaitingDialog();
                ly_laoding.setVisibility(View.GONE);
                mTor.setVisibility(View.GONE);
                mCon.setVisibility(View.GONE);
                if (TextUtils.isEmpty(obj)) {
                    Toast.makeText(PointMainActivity.this, "服务器获取数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PointMainActivity.this, obj, Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (NetworkUtil.isNetworkAvailable(this)) {
            rl_load.setVisibility(View.GONE);
            ly_main.setVisibility(View.VISIBLE);
            // setLoading hides the content parts and opens the dialog that setLoadOver or onFailed
            // later closes.
            setLoading();
            // The endpoint is the configured base address with integral/home appended directly, so
            // the base is expected to end with a path separator.
            String url = XMPPLoginConfig.getInstance().getEasAddress() + "integral/home";
            task.execute(url);
        } else {
            rl_load.setVisibility(View.VISIBLE);
            ly_main.setVisibility(View.GONE);
            hideWaitingDialog();
        }
    }

    /**
     * 根据连续签到天数, 展示已签到天数状态
     *
     * @param signDays
     */
    private void showSignPointStauts(int signDays,boolean updateDate) {
        // Rewrites the streak text the callers already set, then adjusts the last slot's image
        // before drawing the strip.
        mCon.setText("已连续签到" + signDays + "天");
        // The last slot switches image once the streak passes seven days, or is exactly seven with
        // today unsigned; signDays 8, or 7 with isSign 0, triggers it, while 7 after signing does
        // not.
        if(signDays > 7 || (signDays == 7 && isSign == 0)){
            ivSign12.setImageResource(R.drawable.iv_sign_day42);
        }
        // The int flag is passed as a boolean, so any positive value counts as signed.
        showSignHistory(isSign > 0, signDays,updateDate);
    }


    /**
     * 有变动的签到显示逻辑
     */
    private void showSignHistory(boolean isSign, int signDays,boolean updateDate) {

        // Position in the current seven-day cycle: 10 days give 3, while 7 or 14 give 0, which
        // stands for a full cycle.
        int caseDay = signDays % 7;

        Calendar calendar = Calendar.getInstance();
        int i;

        // Disabled slots stand for completed days. On a full cycle all seven are completed only if
        // today is signed; unsigned, the strip starts over with all seven open.
        if (caseDay == 0) {
            if (isSign) {
                for (int j = 0; j < 7; j++) {
                    imageArray[j].setEnabled(false);
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    imageArray[j].setEnabled(true);
                }
            }
        } else {
            // Otherwise the first caseDay slots are completed and the rest open, e.g. caseDay 3
            // disables slots 0 to 2.
            for (i = 0; i < caseDay; i++) {
                imageArray[i].setEnabled(false);
            }
            for (i = caseDay; i < 7; i++) {
                imageArray[i].setEnabled(true);
            }
        }


        // Labels change only when updateDate is true; after signing, the existing labels are kept.
        if(updateDate) {
            if (caseDay == 0) {//连续签到天数为7的倍数
                // Full cycle, not signed: slot 0 is today and the labels run forward to today plus
                // six.
                if (!isSign || isSign && signDays == 1) {
                    for (i = 0; i < 7; i++) {
                        Date date = calendar.getTime();
                        textArray[i].setText(sdf.format(date));
                        calendar.add(Calendar.DATE, 1);
                    }
                } else {
                    // Full cycle, signed: labels run from six days ago in slot 0 to today in slot
                    // 6.
                    calendar.add(Calendar.DATE, -6);
                    for (i = -7; i < 0; i++) {
                        Date date = calendar.getTime();
                        textArray[i + 7].setText(sdf.format(date));
                        calendar.add(Calendar.DATE, 1);
                    }
                }

            } else if (!isSign) {//还未签到，只显示到昨天为止
                // Not signed: today lands in slot caseDay, the first open one; caseDay 3 puts
                // today minus 3 in slot 0 and today plus 3 in slot 6.
                calendar.add(Calendar.DATE, -caseDay);
                for (i = -caseDay; i < 7 - caseDay; i++) {
                    Date date = calendar.getTime();
                    textArray[i + caseDay].setText(sdf.format(date));
                    calendar.add(Calendar.DATE, 1);
                }
            } else if (isSign) {//已经签到，则显示到今天为止
                // Signed: today lands in slot caseDay - 1, the last completed one; caseDay 3
                // labels slot 0 with today minus 2 and slot 6 with today plus 4.
                calendar.add(Calendar.DATE, -caseDay + 1);
                for (i = -caseDay + 1; i < 8 - caseDay; i++) {
                    Date date = calendar.getTime();
                    textArray[i + caseDay - 1].setText(sdf.format(date));
                    calendar.add(Calendar.DATE, 1);
                }
            }
        }

    }

    /**
     * Hides the loading section and both streak texts while the request runs and opens the waiting
     * dialog; setLoadOver reverses each step.
     */
    private void setLoading() {
        ly_laoding.setVisibility(View.GONE);
        mTor.setVisibility(View.GONE);
        mCon.setVisibility(View.GONE);
        showWaitingDialog();
    }

    private void setLoadOver() {
        ly_laoding.setVisibility(View.VISIBLE);
        mTor.setVisibility(View.VISIBLE);
        mCon.setVisibility(View.VISIBLE);
        hideWaitingDialog();
    }

    public void onBack(View v) {
        finish();
    }

    public void onSign(View v) {
        // Offline taps only show a toast; no request is sent.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showMessage(act, "断网啦，请检查网络");
        } else {
            PointGetTask task = new PointGetTask(this, PointRequestType.sign, new PointParser() {
                @Override public void onFinish(JSONObject obj) {
                    // Success disables the button and stores the flag, so init shows the signed
                    // state on the next launch.
                    setSignBtn(false);
                    RCSSharedPreferences.putInt("is_sign", 1);
                    Utility.notifyDisTabCounter(PointMainActivity.this);

                    JSONObject dataJson = obj.getJSONObject("data");
                    getPoint = dataJson.getIntValue("integral_add_tod");
                    grade = dataJson.getString("grade");
                    String add = dataJson.getString("integral_add_tom");
                    int dayNum = dataJson.getIntValue("continuous_day");
                    // Totals are updated locally instead of refetched, e.g. integral 120 with
                    // integral_add_tod 5 shows 125.
                    totalPoint += getPoint;
                    integral += getPoint;
                    mGrade.setText(grade);
                    mSign.setText(String.valueOf(integral));
                    mTor.setText("+" + add + "移动币");
                    mCon.setText("已连续签到" + dayNum + "天");

                    // Set before redrawing so the strip treats today as signed; updateDate false
                    // leaves the date labels as they were.
                    isSign = 1;

                    showSignPointStauts(dayNum,false);
                    Toast.makeText(PointMainActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                }

                @Override public void onFailed(String obj) {
                    // Failure re-enables the button so the user can try again.
                    setSignBtn(true);
                    if (TextUtils.isEmpty(obj)) {
                        Toast.makeText(PointMainActivity.this, "服务器获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PointMainActivity.this, obj, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            String url = XMPPLoginConfig.getInstance().getEasAddress() + "integral/sign";
            task.execute(url);
        }
    }

    /**
     * The enabled look also recolours the reward text, keeping both in step with doSign's enabled
     * state.
     */
    private void setSignBtn(boolean isEnable) {
        doSign.setEnabled(isEnable);
        if (isEnable) {
            doSign.setBackgroundResource(R.drawable.btn_sign_background);
            mTor.setTextColor(getResources().getColor(R.color.point_tor_normal));
        } else {
            doSign.setBackgroundResource(R.drawable.sign_over);
            mTor.setTextColor(getResources().getColor(R.color.point_tor_over));
        }
    }

    public void goLevelDetail(View v) {
        // Type 0 makes goWeb append the current points, grade and totalPoint to the grade page
        // url.
        goWeb(gradeUrl, "",0);
    }

    public void updateRankStatus(String rank,int status){
        //1 等级变高  2等级变低  其他 持平
        tvRankAll.setText(""+rank);
        if(status == 2){
            ivRankStatus.setVisibility(View.VISIBLE);
            ivRankStatus.setImageResource(R.drawable.iv_rank_down);
        }else if(status == 1){
            ivRankStatus.setVisibility(View.VISIBLE);
            ivRankStatus.setImageResource(R.drawable.iv_rank_up);
        }else{
            ivRankStatus.setVisibility(View.GONE);
        }
    }

    public void goShow(View v) {
        // Does nothing until the home data has supplied a rules url.
        if(!TextUtils.isEmpty(integral_rule_readme)) {
            Intent intent = new Intent(this, MiguActivity.class);
            intent.putExtra("url", integral_rule_readme);
            intent.putExtra("name", "");
            startActivity(intent);
        }
    }

    /**
     * 去积分明细页面
     *
     * @param v
     */
    public void goSignDetail(View v) {
        Intent intent = new Intent(PointMainActivity.this, PointDetailActivity.class);
        // Passes the points value shown on screen, including any local sign additions.
        intent.putExtra("Point", integral);
        startActivity(intent);
    }

    /**
     * 在头部生成滚动广告轮播
     */
    private void initializeBannerView(List<ADInfo> infos) {
        // With no items the banner fragment is hidden and the pager is never touched.
        if (infos == null || infos.size() == 0) {
            findViewById(R.id.fragment_cycle_viewpager_point).setVisibility(View.GONE);
            return;
        }

        List<ImageView> views = new ArrayList<ImageView>();
        CycleViewPager cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_point);
        try {

            // A single item gets one page, with cycling and wheeling turned off.
            if (infos.size() == 1) {
                views.add(ViewFactory.getImageView(this, infos.get(0).getPicUrl()));
                cycleViewPager.setCycle(false);
            } else {
                // Several items are padded with a copy of the last in front and the first at the
                // end, so items A, B, C become five pages C, A, B, C, A, with cycling and wheeling
                // on.
                views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getPicUrl()));
                for (int i = 0; i < infos.size(); i++) {
                    views.add(ViewFactory.getImageView(this, infos.get(i).getPicUrl()));
                }
                views.add(ViewFactory.getImageView(this, infos.get(0).getPicUrl()));
                cycleViewPager.setCycle(true);
            }

            // The pager receives the original items alongside the padded views; a click opens the
            // banner detail screen only when the item has a page url.
            cycleViewPager.setData(views, infos, new CycleViewPager.ImageCycleViewListener() {
                @Override public void onImageClick(ADInfo info, int postion, View imageView) {
                    String url = info.getPageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(PointMainActivity.this, BannerDetailActivty.class);
                        intent.putExtra("info", info);
                        startActivity(intent);
                    }
                }
            });

            if (infos.size() == 1) {
                cycleViewPager.setWheel(false);
            } else {
                cycleViewPager.setWheel(true);
            }
        } catch (Exception e) {
            MyLogger.getLogger().e(e.toString());
        }

        // These two settings run after the try block, so they apply even when building the pages
        // failed and the exception was only logged.
        cycleViewPager.setTime(2000);
        // 设置圆点指示图标组居中显示，默认靠右
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * 初始化列表任务栏
     * @param taskBeans
     */
    private void initializeTaskView(final List<PointTaskBean> taskBeans) {

        // A null or empty list leaves the ListView without adapter or click handling.
        if(taskBeans == null || taskBeans.size() == 0){
            return;
        }

        mAdapter = new PointTaskAdapter(taskBeans, this);
        taskList.setAdapter(mAdapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click reads the same list the adapter was built from, so positions map to
                // items.
                PointTaskBean item = taskBeans.get(position);

                final String url = item.getUrl();

                if (!TextUtils.isEmpty(url)) {
                    // param_type 0 means a native target; any other value opens a page whose type
                    // selects the query pieces goWeb appends.
                    if(item.getParam_type() == 0){
                        goNative(url);
                    }else{
                        goWeb(url, "", item.getParam_type());
                    }
                }
            }
        });
    }

    private void goNative(String url) {
        // Only urls containing inviteCode_share lead to sharing; every other native url leads to
        // the update prompt.
        if(url.contains("inviteCode_share")){//分享
            goShare();
        }else{
            doCheck();
        }
    }

    /**
     * Query pieces are concatenated straight onto url, so the base is expected to end in ? or &;
     * an unknown type passes the url unchanged.
     */
    private void goWeb(String url, String name,int type) {
        Intent intent = new Intent(this, MiguActivity.class);

        switch (type) {
            case 0://积分等级
                // With integral 125 and grade G this appends integral=125&grade=G&integralSum=
                // followed by totalPoint.
                url = url + "integral=" + integral + "&grade=" + grade + "&integralSum=" + totalPoint;
                MyLogger.getLogger().d("url from pointMain ," + url);
                break;
            case 1://用户介绍
                // Sends the user id, the DES-encrypted stored password, a platform tag and an MD5
                // over those three joined with a fixed suffix.
                String password = RCSSharedPreferences.getPassword();
                url += "user_name=" + ProfileDO.getInstance().getUid() +
                    "&pd=" + DESEncrypt.encrypt(password) +
                    "&type=android" +
                    "&sign=" + MD5.Md5(ProfileDO.getInstance().getUid() + DESEncrypt.encrypt(password) + "android" + "SIGN_SECRET_PLACEHOLDER");
                break;
            case 2://邀请码
                // Sends the user id and an MD5 over the id joined with the same fixed suffix.
                url += "phone=" + ProfileDO.getInstance().getUid() +"&sign=" + MD5.Md5(ProfileDO.getInstance().getUid() + "SIGN_SECRET_PLACEHOLDER");

                break;
            default:
                break;
        }
        intent.putExtra("url", url);
        intent.putExtra("name",name);
        startActivity(intent);
    }

    private void goShare(){
        // The callback receives the raw response text and parses it into a ShareBean.
        GetShareDataTask task = new GetShareDataTask(new GetShareCallback(){
            @Override public void onGetShareData(String result) {
                MyLogger.getLogger().i("invite data: "+result);
                ShareBean shareBean = JSON.parseObject(result, ShareBean.class);
                if(shareBean != null){
                    // Status 1 records a share-click event and opens the share screen with the
                    // bean as a parcelable; other statuses toast the server's message, and no bean
                    // gives a network toast.
                    if(shareBean.getStatus() == 1){
                        UEProbAgent.onEvent(PointMainActivity.this, "ShareClick");
                        Intent intent = new Intent(PointMainActivity.this, ShareXiaoyiActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ShareBean", shareBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        Toast.makeText(PointMainActivity.this, shareBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(PointMainActivity.this, "网络连接不上，请检查网络",Toast.LENGTH_SHORT).show();
                }
            }
        });
        String url = XMPPLoginConfig.getInstance().getEasAddress() + "inviteCode/share";
        task.execute(url);
    }

    private void doCheck() {
        // One-element prompt array passed under data, telling the user the feature needs the
        // newest version.
        String[] data = new String[]{"Hey！最新版本才能打开这个功能，记得先升级版本~"};

        // The download url comes from preferences; without one the user gets a network-error toast
        // and no update screen.
        String fileUrl = RCSSharedPreferences.getString("app_cmcc_url", "");

        if (TextUtils.isEmpty(fileUrl)) {
            Toast.makeText(this, R.string.hint_network_error, Toast.LENGTH_SHORT).show();
            if (newUpdateDialog != null) {
                newUpdateDialog.dismiss();
            }
            return;
        }

        Intent intent = new Intent(this, UpdateActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("fileUrl", fileUrl);

        startActivity(intent);
    }

    @Override protected void onResume() {
        // Each resume and pause is reported to the probe agent alongside the normal lifecycle
        // call.
        super.onResume();
        //移动探针SDK
        UEProbAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        //移动探针SDK
        UEProbAgent.onPause(this);
    }
}
