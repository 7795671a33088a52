/*
 * Shows the user's wallet balance and routes to recharge, withdraw, help, red-packet records and
 * payment-password management. The balance and a payment token are fetched from the server with
 * the same pattern: if the stored https_token is empty, a RedPacketTask with UrlUtil.OAUTH_TOKEN
 * is run; otherwise a RedPacketRequestGetTask sends a GET request with that token. A 401 result
 * retries through the token task up to twice. The balance is fetched in both onCreate and
 * onResume, so the first launch requests it twice. Results from the pay SDK or the recharge screen
 * arrive through onNewIntent and are turned into a dialog or a toast by their action string.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.talterex.pay.sdk.OPPPwManager;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.message.BubbleWindow;
import com.evrerel.chinamobile.redpacket.activity.MyRedpacketActivity;
import com.evrerel.chinamobile.redpacket.activity.NormalQuestionsActivity;
import com.evrerel.chinamobile.redpacket.data.MyWalletBean;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.PayTokenBean;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends Activity{
    private Button btnRecharge;
    private Button btnWithdraw;
    TextView tvMoney;

    /**
     * The parsers are kept in fields so the retry branch inside onFailed can hand the same parser
     * to a new RedPacketTask, which sends later results to the same callbacks.
     */
    RedPacketParser tokenParser;
    RedPacketParser parser;
    /**
     * Phone number taken from the stored account and sent as the uid query parameter for the
     * balance request; the pay-token request uses ProfileDO's uid instead.
     */
    private String uid;

    //钱包金额
    private String withdrawMsg="";//提现提示信息
    /**
     * Stays false until a balance response arrives, so tapping withdraw before then shows the tip
     * dialog rather than opening WithdrawActivity.
     */
    private boolean canWithdraw=false;//是否可以提现
    double mMoney = 0.0;//钱包中的钱（元）

    /**
     * Pay token from the server, set in getToken's onFinish and read by payManager; it is a
     * different value from the https_token read from preferences.
     */
    String token;

    //token 失效时的重试次数
    private int tryTimes = 0;
    /**
     * Separate from tryTimes so the balance and pay-token requests each keep their own count of
     * 401 retries.
     */
    private int tokenTryTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // initView runs first so tvMoney, the popup and the anchor view exist before any callback
        // or click touches them.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        MyLogger.getLogger().i("MyWalletResult action: " + action);
        payResultHandle(intent,action);
    }

    private void payResultHandle(Intent intent,String action) {

        // Both the JSON extra and a non-empty action are needed; without either, nothing happens.
        String result_response = intent.getStringExtra("result_response");
        if (result_response != null && !TextUtils.isEmpty(action)) {

            try {
                JSONObject json = new JSONObject(result_response);
                // A missing returnCode defaults to "200", so a result with no code is treated as a
                // success.
                String returnCode = CommonUtil.getJsonStringValue("returnCode", "200", json);
                CommonUtil.getJsonStringValue("returnMsg", "", json);
                if (returnCode.equals("200")) {
                    if (action.equals("com.talterex.pay.sdk.activity.drawcash")) {
                        //提现成功
                        showSuccessDialog();
                        return;
                    } else if(action.equals("com.evrerel.chinamobile.recharge")){
                        //充值成功
                        Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
                        return;
                    }


                } else {
                    // A non-200 code returns without any message to the user.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only when the JSON fails to parse, or when the code is 200 but the action
            // matches neither known action.
            MyLogger.getLogger().e("private String result_response=" + result_response);

        }

    }

    Dialog mDialog;

    /**
     * Builds a new tip dialog on each call and stores it in mDialog so that both the button and
     * onDestroy can dismiss it.
     */
    private void showSuccessDialog() {
        mDialog = DialogFactory.getPayTipDialog(this,
                null,
                "提现申请已成功提交至支付宝平台。请耐心等待审核，成功后提现金额会进入支付宝账户",
                "好吧",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing the field after dismissing lets onDestroy skip a dialog the
                        // user already closed.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    Dialog mWithDrawDialog;
    private void showWithdrawDialog() {
        // Falls back to a built-in message about the withdrawal fee when the server sent no
        // withdraw_msg, or none has arrived yet.
        if(TextUtils.isEmpty(withdrawMsg)){
            withdrawMsg = "启禀大人，支付宝这厮会收取您1元提现手续费，然当前大人金库不满1元，小的建议您继续去抢点金子…";
        }
        mWithDrawDialog = DialogFactory.getPayTipDialog(this,
                null,
                withdrawMsg,
                "好吧",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mWithDrawDialog != null && mWithDrawDialog.isShowing()) {
                            mWithDrawDialog.dismiss();
                            mWithDrawDialog = null;
                        }
                    }
                });

        if (!mWithDrawDialog.isShowing()) {
            mWithDrawDialog.show();
        }
    }

    Dialog mLessMoneyDialog;
    private void showLessMoneyDialog() {
        // Same kind of tip dialog, always showing the fixed fee message, kept in its own field so
        // onDestroy can dismiss it.
        mLessMoneyDialog = DialogFactory.getPayTipDialog(this,
                null,
                "启禀大人，支付宝这厮会收取您1元提现手续费，然当前大人金库不满1元，小的建议您继续去抢点金子…",
                "好吧",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mLessMoneyDialog != null && mLessMoneyDialog.isShowing()) {
                            mLessMoneyDialog.dismiss();
                            mLessMoneyDialog = null;
                        }
                    }
                });

        if (!mLessMoneyDialog.isShowing()) {
            mLessMoneyDialog.show();
        }
    }

    /***
     * 初始化数据
     */
    private void initData() {
        // Runs once, from onCreate; uid is not refreshed later, but the balance is requested again
        // on every onResume.
        uid = CommonUtil.getPhoneNum(RCSSharedPreferences.getString("account",""));
        getWalltetMoney();
    }

    /**
     * 获取钱包余额
     */
    private void getWalltetMoney(){
        // For example, a uid of 13800000000 gives the wallet-money URL followed by
        // ?uid=13800000000.
        String url = RedPacketUrlUtil.getWalletMoney() + "?uid=" + uid;

        parser = new RedPacketParser(){

            @Override
            public void onFinish(Object obj) {
                //获取钱包金额
                tryTimes = 0;
                // A finished response resets the retry count, so a later 401 again gets two
                // retries.
                if(obj!=null&&obj instanceof MyWalletBean){
                    MyWalletBean res=(MyWalletBean) obj;
                    canWithdraw=res.isAccount_withdraw();
                    withdrawMsg=res.getWithdraw_msg();
                    // The balance arrives in fen and is divided by 100 to get yuan: 1234 becomes
                    // 12.34 and shows as ¥12.34, while 100 shows as ¥1.0, because a double is
                    // concatenated directly.
                    mMoney = res.getAccount_balance() / 100.0;
                    tvMoney.setText("¥"+mMoney);
                }else{
                    MyLogger.getLogger().e("redpacket detail is null!");
                    Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(Object obj) {

                if(obj!=null&&obj instanceof ErrorResult){

                    int code = ((ErrorResult) obj).getState_code();

                    // The count goes 0→1 on the first 401 and 1→2 on the second; a third 401 fails
                    // the check, resets the count to 0 and falls through to the network toast.
                    if (code == 401 && tryTimes < 2) {
                        tryTimes++;
                        RedPacketTask task = new RedPacketTask(
                                RedPacketTaskType.get_wallet_money, MyWalletActivity.this,
                                parser, url);
                        // The retry goes through the token task rather than reusing the stored
                        // https_token, which the 401 rejected.
                        task.execute(UrlUtil.OAUTH_TOKEN);
                        return;

                    } else {
                        tryTimes = 0;
                    }

                }
                MyLogger.getLogger().e("redpacket detail internet error!");
                // Any failure that is not a retried 401, including a null or non-ErrorResult
                // object, ends here.
                Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();

            }
        };


        String token  = RCSSharedPreferences.getString("https_token", "");

        // With no stored token, the task first obtains one from the OAuth endpoint; otherwise the
        // stored token goes straight into the GET request.
        if (TextUtils.isEmpty(token)){
            RedPacketTask task = new RedPacketTask(
                    RedPacketTaskType.get_wallet_money, MyWalletActivity.this,
                    parser, url);
            task.execute(UrlUtil.OAUTH_TOKEN);
        } else {
            RedPacketRequestGetTask getWalletTask = new RedPacketRequestGetTask(token,
                    RedPacketTaskType.get_wallet_money,
                    MyWalletActivity.this, parser);
            getWalletTask.execute(url);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
        // The bubble tip is only scheduled when BubbleWindow.checkLogin passes; showBubble then
        // makes an existing bubble visible again.
        if (BubbleWindow.checkLogin()) {
            checkBubble();
        }

        showBubble();
        // Reloading on every resume makes the balance current after returning from the recharge or
        // withdraw screens.
        getWalltetMoney();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);

        if(mBubbleWindow!=null&&mBubbleWindow.isShowing()){
            mBubbleWindow.dismiss();
        }
        mBubbleWindow = null;//该处放在dismiss方法之前会导致该方法调用无效
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each open dialog and the popup is dismissed here so none of them outlives the activity's
        // window.
        if (mLessMoneyDialog != null && mLessMoneyDialog.isShowing()) {
            mLessMoneyDialog.dismiss();
            mLessMoneyDialog = null;
        }

        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mWithDrawDialog != null && mWithDrawDialog.isShowing()) {
            mWithDrawDialog.dismiss();
            mWithDrawDialog = null;
        }
    }

    View addConversationView;
    private BubbleWindow mBubbleWindow;

    private void initView() {

        //点击常见问题
        TextView tvNormalQuestions = (TextView)findViewById(R.id.normal_questions);
        tvNormalQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, NormalQuestionsActivity.class);
                startActivity(intent);
            }
        });

        //充值，提现按钮、钱包金额文本
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
        tvMoney = (TextView) findViewById(R.id.tv_wallet_money);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canWithdraw){
                    showWithdrawDialog();
                }else{
                    Intent intent = new Intent(MyWalletActivity.this, WithdrawActivity.class);
                    intent.putExtra("myMoney", mMoney);
                    startActivity(intent);
                }
            }
        });

        // The rl_operate view opens the popup menu and also serves as the anchor for the bubble
        // tip in checkBubble.
        addConversationView = findViewById(R.id.rl_operate);
        addConversationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any showing bubble tip is cancelled first so it does not overlap the popup menu.
                if (BubbleWindow.checkShowing(mBubbleWindow)) {
                    mBubbleWindow.cancel();
                }

                if(!popupWindow.isShowing()){
                    // Drops the popup below the tapped view, shifted 100dp to the left and with no
                    // vertical offset.
                    popupWindow.showAsDropDown(v,
                            -Utility.dip2px(MyWalletActivity.this, 100),
                            Utility.dip2px(MyWalletActivity.this,0));
                }

            }
        });

        //初始化pop window
        View contentView = getLayoutInflater().inflate(R.layout.my_wallet_popup_window,null,true);
        // The final true makes the popup focusable, so it takes key events such as back while it
        // is open.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // Together with setOutsideTouchable, the background lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_bg_light_nm));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        contentView.findViewById(R.id.btn_packet_records).setOnClickListener(new View.OnClickListener() {//点击红包记录
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                startActivity(new Intent(MyWalletActivity.this, MyRedpacketActivity.class));

            }
        });
        contentView.findViewById(R.id.btn_pay_manager).setOnClickListener(new View.OnClickListener() {//点击支付管理
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // Opening payment management takes two steps: getToken fetches a pay token, and
                // its onFinish then calls payManager.
                getToken();
            }
        });

    }

    private void payManager(){
        // These request fields go to the pay SDK's password manager; the token field comes from
        // the last successful getToken call.
        HashMap<String, String> map05 = new HashMap<String, String>();
        map05.put("platform_id", "0003");// 平台号码
        map05.put("token", token);// token
        map05.put("account_phone", ProfileDO.getInstance().getUid());// 账号
        // Current time in milliseconds since the epoch, as a decimal string.
        map05.put("verify_time",String.valueOf(System.currentTimeMillis()));
        new OPPPwManager(this, map05).managePW();
    }

    private void getToken(){
        // Unlike the balance URL, this one takes its uid from ProfileDO rather than from the
        // stored account.
        String url = RedPacketUrlUtil.getPayToken() + "?uid=" + ProfileDO.getInstance().getUid();
        tokenParser = new RedPacketParser(){

            @Override
            public void onFinish(Object obj) {
                // Resetting here means the next tap on payment management starts again with two
                // 401 retries.
                tokenTryTimes = 0;
                if(obj!=null&&obj instanceof PayTokenBean){
                    PayTokenBean res = (PayTokenBean) obj;

                    // This assigns the field, not the local https_token declared below, because
                    // that local is not yet in scope inside this anonymous class.
                    token = res.getToken();
                    payManager();
                }else{
                    MyLogger.getLogger().e("get token return null!");
                    Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(Object obj) {

                if(obj!=null&&obj instanceof ErrorResult){

                    int code = ((ErrorResult) obj).getState_code();

                    // Same retry limit as the balance request: two 401 retries, then a reset and
                    // the network toast.
                    if (code == 401 && tokenTryTimes < 2) {
                        tokenTryTimes ++ ;
                        RedPacketTask task = new RedPacketTask(
                                RedPacketTaskType.get_pay_token, MyWalletActivity.this,
                                tokenParser, url);
                        task.execute(UrlUtil.OAUTH_TOKEN);
                        return;

                    } else {
                        tokenTryTimes = 0;
                    }
                }

                MyLogger.getLogger().e("get token error!");
                Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
            }
        };

        // The local shadows the token field only from here on; it decides how the request is sent,
        // while payManager reads the field.
        String token  = RCSSharedPreferences.getString("https_token", "");

        if (TextUtils.isEmpty(token)){
            RedPacketTask task = new RedPacketTask(
                    RedPacketTaskType.get_pay_token, MyWalletActivity.this,
                    tokenParser, url);
            task.execute(UrlUtil.OAUTH_TOKEN);
        } else {
            RedPacketRequestGetTask getPayToken = new RedPacketRequestGetTask(token,
                    RedPacketTaskType.get_pay_token,
                    MyWalletActivity.this, tokenParser);
            getPayToken.execute(url);
        }
    }

    private PopupWindow popupWindow;

    /**
     * Closes the wallet screen; it takes a View so it can serve as a click handler.
     */
    public void onBack(View view) {
        finish();
    }

    private void showBubble() {

        // If a bubble exists and its content view was hidden, it is made visible again; nothing is
        // created here.
        if (BubbleWindow.checkShowing(mBubbleWindow)){
            View view = mBubbleWindow.getContentView();
            if(view != null && view.getVisibility() != View.VISIBLE){
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void checkBubble() {
        // The bubble is created only when the bubble_tip_adm preference is still false and no
        // bubble exists; it is posted to the anchor view and built 200 ms later, passing that
        // preference key to BubbleWindow.
        if (!RCSSharedPreferences.getBoolean("bubble_tip_adm", false)
                && mBubbleWindow == null) {
            addConversationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBubbleWindow = new BubbleWindow(MyWalletActivity.this,
                            addConversationView, 5, R.string.adm_tip,
                            "bubble_tip_adm");
                }
            }, 200);
        }
    }
}
