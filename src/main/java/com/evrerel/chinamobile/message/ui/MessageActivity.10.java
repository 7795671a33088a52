package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.redpacket.activity.PacketDetailActivity;
import com.evrerel.chinamobile.redpacket.activity.RedPacketActivity;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.GrabResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestPostTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.view.photoview.RoundImageView;

import java.io.File;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * chatting message activity
 */
public class MessageActivity extends Activity implements XListView.IXListViewListener {
    private Conversation mConversation;

    /**
     * Binds chat messages from a cursor. Each bubble type gets its own click listener holding the
     * data it needs.
     */
    private class MessageAdapter extends CursorAdapter {
        /**
         * red packet click listener
         */
        private class MyRedPacketClickListener implements OnClickListener {

            private ViewHolder holder;
            private String rpId = "";
            private String uid = "";
            /**
             * These counters live on the listener, so they persist across clicks on the same
             * message until a reset.
             */
            private int tryTimes = 0;
            private int grabTryTimes = 0;
            private RedPacketParser parser;
            private RedPacketParser grabParser;
            private boolean isGroupPacket = false;

            public MyRedPacketClickListener(ViewHolder holder) {
                this.holder = holder;
                // The packet id is read from backup3 once, when the listener is created for this
                // holder's message.
                this.rpId = holder.rcsMessage.backup3;
                String userId = RCSSharedPreferences.getString("account", "");
                // uid is the phone number derived from the stored "account" value, or from "" when
                // none is saved.
                this.uid = CommonUtil.getPhoneNum(userId);
            }

            @Override
            public void onClick(View v) {
                // Stops before the waiting dialog so nothing is left showing when offline.
                if (!NetworkUtil.isNetworkAvailable(MessageActivity.this)) {
                    Toast.makeText(MessageActivity.this, getString(R.string.hint_network_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Shown before the request branches. Every final outcome of both parsers hides it;
                // only the retry paths leave it up.
                showWaitingDialog();
                // Recomputed on each click because the conversation may be null or change. Only
                // type 1 counts as group, and a null conversation counts as single.
                if (mConversation != null) {
                    int convType = mConversation.getType();
                    if (convType == 1) {
                        isGroupPacket = true;
                    } else {
                        isGroupPacket = false;
                    }
                } else {
                    isGroupPacket = false;
                }

                // Only a packet this user sent in a single chat opens the detail view directly.
                // Received packets and every group packet, including the user's own, go through
                // grab.
                if (holder.rcsMessage.sendOrRecv == 0 && !isGroupPacket) {
                    // self send to single talk
                    requestRedpacketDetails();
                } else {
                    grabRedPacket();
                }
            }

            /**
             * query red packet detail
             */
            private void requestRedpacketDetails() {
                // Built once per click and captured as final, so retries hit the same query.
                // size=10 is fixed.
                final String url = RedPacketUrlUtil.getDetailRedPacket() + "?rp_id=" + rpId
                        + "&uid=" + uid + "&size=10";
                // Kept in a field so the 401 retry inside onFailed can hand the same parser to the
                // new task.
                parser = new RedPacketParser() {
                    @Override
                    public void onFinish(Object rs) {
                        MyRedPacketClickListener.this.tryTimes = 0;
                        if (rs != null && rs instanceof PacketDetailResult) {
                            PacketDetailResult res = (PacketDetailResult) rs;
                            hideWaitingDialog();
                            Intent intent = new Intent(MessageActivity.this,
                                    PacketDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("PacketDetailResult", res);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            hideWaitingDialog();
                            MyLogger.getLogger().e("redpacket detail is null!");
                            Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(Object res) {
                        MyLogger.getLogger().e("redpacket detail internet error!");
                        if (res != null && res instanceof ErrorResult) {
                            // get token error
                            if (((ErrorResult) res).getState_code() == 401
                                    && MyRedPacketClickListener.this.tryTimes < 2) {
                                MyRedPacketClickListener.this.tryTimes++;
                                // The retry reuses the same url and the same parser. Its result
                                // therefore comes back to these callbacks and keeps counting on
                                // this listener's tryTimes.
                                RedPacketTask task = new RedPacketTask(
                                        RedPacketTaskType.get_detail, MessageActivity.this,
                                        MyRedPacketClickListener.this.parser, url);
                                task.execute(UrlUtil.OAUTH_TOKEN);
                                // Returning here skips hideWaitingDialog, so the dialog stays up
                                // until the retried request reports back.
                                return;
                            }

                            // Resetting here and in onFinish lets the next click start with a full
                            // retry budget.
                            MyRedPacketClickListener.this.tryTimes = 0;
                            Toast.makeText(RCSApp.getInstance(), ((ErrorResult) res).getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        hideWaitingDialog();
                    }
                };
                String token = RCSSharedPreferences.getString("https_token", "");
                // Without a stored token, the request goes through RedPacketTask with
                // UrlUtil.OAUTH_TOKEN, the same path the 401 retry uses. Otherwise the stored
                // token is sent directly.
                if (TextUtils.isEmpty(token)) {
                    RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail,
                            MessageActivity.this, parser, url);
                    task.execute(UrlUtil.OAUTH_TOKEN);
                } else {
                    RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(token,
                            RedPacketTaskType.get_detail, MessageActivity.this, parser);
                    getDetailTask.execute(url);
                }
            }

            /**
             * grab red packet
             */
            private void grabRedPacket() {
                grabParser = new RedPacketParser() {
                    @Override
                    public void onFinish(Object obj) {
                        MyRedPacketClickListener.this.grabTryTimes = 0;
                        // A grab can answer with detail data (opens PacketDetailActivity) or with
                        // a GrabResult (opens RedPacketActivity). Any other result is treated as a
                        // server error.
                        if (obj != null && obj instanceof PacketDetailResult) {
                            jumpToDetail((PacketDetailResult) obj);
                            hideWaitingDialog();
                        } else if (obj != null && obj instanceof GrabResult) {
                            hideWaitingDialog();
                            jumpToPacket((GrabResult) obj);
                        } else {
                            hideWaitingDialog();
                            Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    private void jumpToPacket(GrabResult obj) {
                        GrabResult grabResult = obj;
                        Intent intent = new Intent(MessageActivity.this, RedPacketActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("GrabResult", grabResult);
                        // The conversation id is added only when a conversation exists.
                        if (mConversation != null)
                            intent.putExtra("conversation", mConversation.getId());
                        // Type 1 maps to "group" and type 0 to "single". Any other type leaves
                        // "type" unset in the bundle, while a null conversation defaults to
                        // "single".
                        if (mConversation != null) {
                            int convType = mConversation.getType();
                            if (convType == 1) {
                                bundle.putString("type", "group");
                            } else if (convType == 0) {
                                bundle.putString("type", "single");
                            }
                        } else {
                            bundle.putString("type", "single");
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    private void jumpToDetail(PacketDetailResult obj) {
                        PacketDetailResult rs = obj;
                        Intent intent = new Intent(MessageActivity.this,
                                PacketDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("PacketDetailResult", rs);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailed(Object res) {
                        MyLogger.getLogger().e("redpacket detail internet error!");
                        if (res != null && res instanceof ErrorResult) {
                            // get token error
                            if (((ErrorResult) res).getState_code() == 401
                                    && MyRedPacketClickListener.this.grabTryTimes < 2) {
                                MyRedPacketClickListener.this.grabTryTimes++;

                                // The parameter map is rebuilt for every retry. It carries the
                                // same rp_id and uid as the first grab.
                                HashMap<String, String> nvp = new HashMap<String, String>();
                                nvp.put("rp_id", MyRedPacketClickListener.this.rpId);
                                nvp.put("uid", MyRedPacketClickListener.this.uid);
                                RedPacketTask task = new RedPacketTask(
                                        RedPacketTaskType.grab_redpacket, MessageActivity.this,
                                        MyRedPacketClickListener.this.grabParser,
                                        RedPacketUrlUtil.getGrabRedPacket(), nvp);
                                task.execute(UrlUtil.OAUTH_TOKEN);
                                return;
                            }
                            MyRedPacketClickListener.this.grabTryTimes = 0;
                            Toast.makeText(RCSApp.getInstance(), ((ErrorResult) res).getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        hideWaitingDialog();
                    }
                };
                String token = RCSSharedPreferences.getString("https_token", "");
                // Same token rule as the detail request. Grab is a POST with rp_id and uid as form
                // pairs.
                if (TextUtils.isEmpty(token)) {
                    HashMap<String, String> nvp = new HashMap<String, String>();
                    nvp.put("rp_id", rpId);
                    nvp.put("uid", uid);
                    RedPacketTask task = new RedPacketTask(RedPacketTaskType.grab_redpacket,
                            MessageActivity.this, grabParser,
                            RedPacketUrlUtil.getGrabRedPacket(), nvp);
                    task.execute(UrlUtil.OAUTH_TOKEN);
                } else {
                    RedPacketRequestPostTask grabTask = new RedPacketRequestPostTask(token,
                            RedPacketTaskType.grab_redpacket, MessageActivity.this, grabParser);
                    grabTask.addNameValuePair("rp_id", rpId);
                    grabTask.addNameValuePair("uid", uid);
                    grabTask.execute(RedPacketUrlUtil.getGrabRedPacket());
                }
            }

        }

        /**
         * video click listener. start video player
         */
        private class MyVideoClickListener implements OnClickListener {
            private RcsMessage rcsMessage = null;

            public MyVideoClickListener(RcsMessage Message) {
                this.rcsMessage = Message;
            }

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MessageActivity.this, PlayVideoActivity.class);
                // A non-empty content path that exists on disk is played as a local file.
                // Otherwise the transfer value from getTrsf() is passed with no "type" extra.
                if (!TextUtils.isEmpty(rcsMessage.content) && new File(rcsMessage.content).exists()) {
                    intent.putExtra("type", "local");
                    intent.putExtra("thumbUrl", rcsMessage.content);
                } else {
                    intent.putExtra("thumbUrl", rcsMessage.getTrsf());
                }
                startActivity(intent);
            }

        }

        /**
         * expression click listener
         */
        private class MyExpressionClickListener implements OnClickListener {
            private String expressionCode;

            public MyExpressionClickListener(String expressionCode) {
                this.expressionCode = expressionCode;
            }

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MessageActivity.this, ExpressionActivity.class);
                intent.putExtra("expression_code", expressionCode);
                startActivity(intent);
            }
        }

        /**
         * Caches a row's views together with the message bound to it; the listeners read
         * rcsMessage from here.
         */
        private class ViewHolder {

            TextView tvTime, tvMessage, tvCreateTime, tvVoiceTime, tvTitle, tvWishing1, tvWishing2,
                    tvOther, tvOutgoing;
            ImageView ivImg, ivError, ivTip, ivPlay, ivMsgLogo;
            RelativeLayout rlVoice;
            RoundImageView ivRound;
            GifImageView ivExrpession;
            CheckBox cbSelect_me, cbSelect_other;
            RcsMessage rcsMessage;
            ProgressBar pbOutgoing;
            TextView ivLetterRead;
        }

    }

}
