/*
 * Gets an access token first, then sends the actual red packet request with it. The GET body this
 * task receives is parsed as JSON in onPostExecute. The chain continues only when status is 1 and
 * access_token is non-empty. The token is stored under https_token in RCSSharedPreferences, and
 * type then selects a RedPacketRequestGetTask or RedPacketRequestPostTask aimed at the url field.
 * Form values come from map for the grab and open cases, or from obj for the account and send
 * cases. The parser is passed on to the follow-up task, which delivers the real result; this class
 * reports only its own failures, as onFailed(null) or onFinish(null).
 */
package com.evrerel.chinamobile.redpacket.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestPostTask;
import com.evrerel.chinamobile.redpacket.data.RedPacketBean;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

public class RedPacketTask extends HttpGetTask {
    public static final String NO_DATA = "[]";
    /**
     * Chooses the follow-up request; seperate_redpacket has no case and reaches default, so
     * nothing is sent and the parser is never called.
     */
    RedPacketTaskType type;
    Context context;
    /**
     * Endpoint for the follow-up request, not the address this task itself fetches; null is
     * replaced by an empty string before it is passed to execute.
     */
    String url;
    /**
     * Form values for grab_redpacket and open_redpacket, set only by the map constructor; keys are
     * read through String.valueOf, so a missing key is sent as the text null.
     */
    HashMap map;
    RedPacketParser parser;
    /**
     * Payload for the account cases (cast to String, the pay account) and the send cases (cast to
     * RedPacketBean); any other type makes the cast throw, which the catch turns into
     * onFinish(null).
     */
    Object obj;

    public RedPacketTask(RedPacketTaskType type, Context context, RedPacketParser parser, String url, HashMap map) {
        this.type = type;
        this.context = context;
        this.parser = parser;
        this.url = url;
        this.map = map;
    }

    /**
     * Leaves map and obj null, which suits the GET types that carry all parameters in url.
     */
    public RedPacketTask(RedPacketTaskType type, Context context, RedPacketParser parser, String url) {
        this.type = type;
        this.context = context;
        this.parser = parser;
        this.url = url;
    }

    public RedPacketTask(RedPacketTaskType type, Context context, RedPacketParser parser, String url, Object obj) {
        this.type = type;
        this.context = context;
        this.parser = parser;
        this.url = url;
        this.obj = obj;
    }

    /**
     * Every branch either starts exactly one follow-up task or reports to the parser, except the
     * account cases with a null obj and the default case, which do neither.
     */
    @Override
    protected void onPostExecute(String result) {
        try {
            // An empty or null body is the only path that reports onFailed(null); RedPacketManager
            // treats a failure that is not an ErrorResult as a network problem and does not retry
            // it.
            if (TextUtils.isEmpty(result)) {
                MyLogger.getLogger("RedPacketTask").e("Result is empty !");
                if (parser != null) {
                    parser.onFailed(null);
                }
            } else {
                MyLogger.getLogger("RedPacketTask").e("result length:" + result.length());
                // Malformed JSON throws here and ends in the catch, which reports onFinish(null).
                JSONObject resultObject = JSON.parseObject(result);
                // fastjson's getIntValue returns 0 when the key is absent, so a reply without
                // status counts as a failure.
                int status = resultObject.getIntValue("status");
                MyLogger.getLogger("RedPacketTask").e("request url:" + url);
                if(url==null){
                	url = "";
                }
                if (status != 1) {
                    returnNull();
                    return;
                }

                // 取出token
                String token = resultObject.getString("access_token");
                // The token is written before the emptiness check, so an empty token is stored as
                // well; RedPacketManager treats an empty stored token as absent and fetches a new
                // one.
                RCSSharedPreferences.putString("https_token", token);
                if (TextUtils.isEmpty(token)) {
                    returnNull();
                    return;
                }
                RedPacketRequestGetTask getTask; // 根据状态，执行不同的操作
                // Each case hands the same token, type and parser to the follow-up task; GET cases
                // send only url, while POST cases add form pairs first.
                switch (type) {

                    case get_account:    // 查看是否有绑定的账号
                        RedPacketRequestGetTask bindInfoTask = new RedPacketRequestGetTask(token, type, context, parser);
                        bindInfoTask.execute(url);
                        break;
                    case grab_redpacket:
                        // 抢红包接口
                        RedPacketRequestPostTask grabTask = new RedPacketRequestPostTask(token, type, context, parser);
                        // With an empty map the grab request is still sent, just without rp_id and
                        // uid.
                        if (!map.isEmpty()) {
                            grabTask.addNameValuePair("rp_id", String.valueOf(map.get("rp_id")));
                            grabTask.addNameValuePair("uid", String.valueOf(map.get("uid")));
                        }
                        grabTask.execute(url);
                        break;
                    case send_to_me:
                    case send_by_me:// 分别是自己收到/领取到的红包和自己发出/发送的红包
                        getTask = new RedPacketRequestGetTask(token, type, context, parser);
                        getTask.execute(url);
                        break;
                    case bind_account:    // 绑定
                        RedPacketRequestPostTask bindTask = new RedPacketRequestPostTask(token, type, context, parser);
                        // When obj is null nothing is executed and the parser never hears back;
                        // delete_account and change_account behave the same way.
                        if (obj != null) {
                            String mAccount = (String) obj;
                            bindTask.addNameValuePair("pay_account", mAccount);
                            bindTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
                            bindTask.addNameValuePair("action", "create");
                            bindTask.execute(url);
                        }
                        break;
                    case delete_account: // 删除
                        RedPacketRequestPostTask deleteTask = new RedPacketRequestPostTask(token, type, context, parser);
                        if (obj != null) {
                            String mAccount = (String) obj;
                            deleteTask.addNameValuePair("pay_account", mAccount);
                            deleteTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
                            deleteTask.addNameValuePair("action", "delete");
                            deleteTask.execute(url);
                        }
                        break;
                    case change_account:    // 更新
                        RedPacketRequestPostTask changeTask = new RedPacketRequestPostTask(token, type, context, parser);
                        if (obj != null) {
                            String mAccount = (String) obj;
                            changeTask.addNameValuePair("pay_account", mAccount);
                            changeTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
                            changeTask.addNameValuePair("action", "update");
                            changeTask.execute(url);
                        }
                        break;

                    case get_detail:
                        RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(token, type, context, parser);
                        getDetailTask.execute(url);
                        break;
                    case send_ecircle_redpacket:
                        RedPacketRequestPostTask sendEcircleTask = new RedPacketRequestPostTask(token, type, context, parser);
                        // Unlike the account cases, a null obj still sends the request, with no
                        // form pairs.
                        if (obj != null) {
                            RedPacketBean mRed = (RedPacketBean) obj;
                            sendEcircleTask.addNameValuePair("pay_id", mRed.getmPayId());
                            sendEcircleTask.addNameValuePair("pay_type", String.valueOf(mRed.getmPayType()));
                            sendEcircleTask.addNameValuePair("rp_type", mRed.getRpType());
                            sendEcircleTask.addNameValuePair("total_num", String.valueOf(mRed.getRpNum()));
                            // Scales by 100 and rounds to the nearest integer by adding 0.5 before
                            // truncating: 1.15 * 100 is 114.99999999999999 as a double and would
                            // truncate to 114, while adding 0.5 gives 115.49999999999999 and then
                            // 115.
                            sendEcircleTask.addNameValuePair("total_amount", String.valueOf((int)(mRed.getRpMount() * 100 + 0.5)));
                            sendEcircleTask.addNameValuePair("uid", mRed.getRpSenderID());
                            sendEcircleTask.addNameValuePair("content", mRed.getRpWish());
                        }
                        sendEcircleTask.execute(url);
                        break;
                    case get_timestamp:
                        RedPacketRequestGetTask getTimestampTask = new RedPacketRequestGetTask(token, type, context, parser);
                        getTimestampTask.execute(url);
                        break;
                    case send_redpacket:
                        RedPacketRequestPostTask sendTask = new RedPacketRequestPostTask(token, type, context, parser);
                        if (obj != null) {
                            RedPacketBean mRed = (RedPacketBean) obj;
                            sendTask.addNameValuePair("pay_id", mRed.getmPayId());
                            sendTask.addNameValuePair("pay_type", String.valueOf(mRed.getmPayType()));
                            sendTask.addNameValuePair("wishing", mRed.getRpWish());
                            sendTask.addNameValuePair("total_amount", String.valueOf((int)(mRed.getRpMount() * 100 + 0.5)));
                            sendTask.addNameValuePair("uid", mRed.getRpSenderID());
                            sendTask.addNameValuePair("receiver", mRed.getRpReceiverID());
                            sendTask.addNameValuePair("receiver_type", mRed.getRpSrcType());
                            // total_num and rp_type go out only when receiver_type equals group;
                            // every other receiver type gets neither.
                            if("group".equals(mRed.getRpSrcType())){
                            	sendTask.addNameValuePair("total_num", String.valueOf(mRed.getRpNum()));
                            	sendTask.addNameValuePair("rp_type", mRed.getRpType());
                            }
                            sendTask.addNameValuePair("sign", mRed.getSign());
                        }
                        sendTask.execute(url);
                        break;
                    case get_wallet_money:
                        RedPacketRequestGetTask getWalletTask = new RedPacketRequestGetTask(token, type, context, parser);
                        getWalletTask.execute(url);
                        break;
                    case open_redpacket:
                        RedPacketRequestPostTask openTask = new RedPacketRequestPostTask(token, type, context, parser);
                        // Open needs password and sign in addition to rp_id and uid, all read from
                        // map.
                        if (!map.isEmpty()) {
                            openTask.addNameValuePair("rp_id", String.valueOf(map.get("rp_id")));
                            openTask.addNameValuePair("uid", String.valueOf(map.get("uid")));
                            openTask.addNameValuePair("password", String.valueOf(map.get("password")));
                            openTask.addNameValuePair("sign", String.valueOf(map.get("sign")));
                        }
                        openTask.execute(url);
                        break;
                    case get_pay_token:
                        RedPacketRequestGetTask getPayToken = new RedPacketRequestGetTask(token, type, context, parser);
                        getPayToken.execute(url);
                        break;
                    case check_new_pack:
                        RedPacketRequestGetTask checkNewPackTask = new RedPacketRequestGetTask(token, type, context, parser);
                        checkNewPackTask.execute(url);
                        break;
                    case get_group_num:
                        RedPacketRequestGetTask getGroupTask = new RedPacketRequestGetTask(token, type, context, parser);
                        getGroupTask.execute(url);
                        break;
                    // Reached only by seperate_redpacket in the enum; no request is made and no
                    // parser method is called.
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            MyLogger.getLogger(RedPacketTask.class.getName()).e("", e);
            if (parser != null) {
                parser.onFinish(null);
            }
        }
    }

    private void initParams(MomentRequestPostTask task) {
        task.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
        task.addNameValuePair("uid", ProfileDO.getInstance().getUid());
    }

    /**
     * Token-stage failures reach the parser as a null result through onFinish, the same signal the
     * catch sends.
     */
    private void returnNull() {
        if (parser != null) {
            parser.onFinish(null);
        }
    }
}
