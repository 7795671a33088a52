package com.evrerel.chinamobile.message;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smackx.profile.MessageRemindInfo;
import com.evrerel.chinamobile.smackx.profile.MessageSystemInfo;
import com.evrerel.chinamobile.smckx.extension.RedPacketExtension;
import com.evrerel.chinamobile.smckx.extension.UnPackRedPakcetExtension;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.util.MailToTaskUtil;
import com.evrerel.chinamobile.taskflow.util.TaskNotification;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ThirdMessageUtil;
import com.evrerel.smackx.packet.GroupChatSetName;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageService implements ConnectionListener {

    private MyLogger logger = MyLogger.getLogger("MessageService");

    private long mCurrentTaskId;

    private final byte[] mLock = new byte[0];

    private Context mContext = RCSApp.getInstance();

    private String mCurrentRecipient;

    private String myJid;

    private WorkHandler mWorkHandler;

    private void doTaskFlowMessage(Message message) {
        logger.d("messageservice 中收到任务的消息在doTaskFlowMessage方法中处理--> " + message.getBody());
        String from = message.getFrom().split("@")[0];
        String content = message.getBody();

        TaskPushMessage pushMessage = new TaskPushMessage(content);
        if (pushMessage.getTaskType() == 1) {
            MailToTaskUtil.refreshMail();
        }

        if (mCurrentTaskId == pushMessage.getTaskID()) {
            if (MailSetting.isVibrate && !checkDisturbing()) {
                doVibrate();
            }
            if (pushMessage.getContentType() == 5) {
                DaoFactory.getTaskDaoInstance(mContext).deleteTask(mCurrentTaskId);
                Intent intent = new Intent();
                intent.setAction("refresh_task_chinamobile");
                Bundle b = new Bundle();
                b.putParcelable("pushmessage", pushMessage);
                intent.putExtras(b);
                mContext.sendBroadcast(intent);
            } else {
                DaoFactory.getTaskDaoInstance(mContext).updateTaskTable(pushMessage);
                DaoFactory.getTaskDaoInstance(mContext).insertTaskMessageTable(pushMessage);
                Intent intent = new Intent();
                intent.setAction("refresh_task_chinamobile");
                Bundle b = new Bundle();
                b.putParcelable("pushmessage", pushMessage);
                intent.putExtras(b);
                mContext.sendBroadcast(intent);
            }
        } else {
            TaskNotification.getInstance(mContext).onTaskReceiveMessage(
                    message.getBody());
            logger.d("notify MainTab Counter");
            Intent intent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
            intent.putExtra("type", 4);
            intent.putExtra("count",
                    DaoFactory.getTaskDaoInstance(mContext).getHasUnreadMsgTaskNum());
            mContext.sendBroadcast(intent);

            mWorkHandler.removeMessages(207);
            if (RCSApp.NOTIFY_TASK_RECEIVE) {
                Bundle bundle = new Bundle();
                bundle.putString("address", from);
                bundle.putString("message", message.getBody());
                bundle.putParcelable("pushmessage", pushMessage);
                android.os.Message msg = mWorkHandler.obtainMessage();
                msg.what = 207;
                msg.arg1 = 10;
                msg.obj = bundle;
                mWorkHandler.sendMessageDelayed(msg, 500L);
            }

        }

    }

    private boolean isPublicAccountMessage(Message msg) {

        final String pa_uuid_tag = "pa_uuid";

        boolean is_public_account = true;
        do {
            try {
                String body = msg.getBody().toString();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                ByteArrayInputStream bais = new ByteArrayInputStream(body.getBytes("UTF-8"));
                parser.setInput(bais, "UTF-8");
                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String nodeName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // 获取到pa_uuid这个说明是公众账号的信息
                            if (pa_uuid_tag.equals(nodeName)) {
                                String pa_uuid_node_value = parser.nextText();
                                if (!TextUtils.isEmpty(pa_uuid_node_value)
                                        && ThirdMessageUtil.isOfficeMsgByPa_uuid(pa_uuid_node_value)) {
                                    is_public_account = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }

            } catch (Exception e) {
                MyLogger.getLogger("all").e("", e);
            }

        } while (false);

        return is_public_account;
    }

    private String insertRemindInfo(Message xmppMsg, int conversationId, ContentValues values) {
        MessageRemindInfo remindInfo = (MessageRemindInfo) xmppMsg.getExtension("remind",
                "urn:xmpp:remind");
        if (remindInfo != null) {
            List<String> usernames = remindInfo.getUsernames();
            if (usernames != null && usernames.size() > 0) {
                for (int i = 0; i < usernames.size(); i++) {
                    if (usernames.get(i).contains(ProfileDO.getInstance().getUid())) {
                        values.put("_content", xmppMsg.getBody());
                        values.put("_content_type", 12);
                        values.put("_read", 1);
                        MsgUtil.setConversationRemind(conversationId, true);
                        return xmppMsg.getBody();
                    }
                }
            }
        }
        return null;
    }

    private String insertRedPacketInfo(Message xmppMsg, ContentValues values) {
        RedPacketExtension redPacketExtension = (RedPacketExtension) xmppMsg
                .getExtension("x", "jabber:x:redpacketMessageExtention");
        if (redPacketExtension != null) {
            String content = "[小移红包]" + redPacketExtension.getRedpacketMsg();
            values.put("_backup1", redPacketExtension.getRedpacketMsg());
            values.put("_backup3", redPacketExtension.getRedpacketID());
            values.put("_content", content);
            values.put("_content_type", 13);
            return content;
        }
        return null;
    }

    private String insertExpressionInfo(Message xmppMsg, ContentValues values) {
        PacketExtension packetExtension = xmppMsg.getExtension("x", "jabber:x:expressionExtention");
        if (packetExtension != null) {
            DefaultPacketExtension ee = (DefaultPacketExtension) packetExtension;
            String code = ee.getValue("code");
            String expression = MiguEmojiParser.getInstance(RCSApp.getInstance()).mSmileyTipRes.get(code);
            values.put("_content_type", 14);
            values.put("_content", expression);
            values.put("_backup1", ee.getValue("code"));
            return expression;
        }

        return null;
    }

    private String insertUpRedPacketInfo(Message xmppMsg, ContentValues values) {
        UnPackRedPakcetExtension unRedPakcetExtension = (UnPackRedPakcetExtension) xmppMsg
                .getExtension("redpacket", "jabber:x:redpacketMessageExtention");
        if (unRedPakcetExtension != null) {
            values.put("_content", unRedPakcetExtension.getRedpacketMsg());
            values.put("_read", 0);
            values.put("_content_type", 5);
            return unRedPakcetExtension.getRedpacketMsg();
        }
        return null;
    }

    /**
     * @param contributionid
     * @param xmppMsg
     * @param fromName
     * @param conversationId
     * @param values
     * @return 1 設為已讀; 0 為不設為已讀 -1 非系統行為而是用戶行為
     */
    private int insertGroupConfig(String contributionid, Message xmppMsg, String fromName, int conversationId, ContentValues values) {
        PacketExtension extension = xmppMsg.getExtension("x", "jabber:x:MemberUpdatedMessageExtention");
        if (extension != null) {
            DefaultPacketExtension ex = (DefaultPacketExtension) extension;
            ex.getValue("groupId");
            String groupName = ex.getValue("groupName");
            String[] memberLists = ex.getValue("members").split(";");
            ArrayList<String> memberList = new ArrayList<String>();
            Collections.addAll(memberList, memberLists);
            String content = xmppMsg.getBody();
            values.put("_content", content);
            try {
                MsgUtil.saveGroupsIfNotExist(contributionid, groupName,
                        memberList);
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            return 1;
        } else {
            try {
                MsgUtil.saveGroupsIfNotExist(contributionid, null, null);
            } catch (XMPPException e1) {
                e1.printStackTrace();
            }
        }
        extension = xmppMsg.getExtension("x", "http://jabber.org/protocol/muc#joinroom");
        if (extension != null) {
            String content = fromName + "加入群聊";
            values.put("_content", content);
            return 1;
        }
        MessageSystemInfo messageSystemInfo = (MessageSystemInfo) xmppMsg.getExtension("x",
                "jabber:x:systemMessageExtention");
        if (messageSystemInfo != null) {
            String content = messageSystemInfo.getContent();
            if (messageSystemInfo.getType().equals("RoomOwnerTransfer")) {
                MsgUtil.updateChairMan(contributionid, messageSystemInfo.getNewOwner());
                values.put("_content", content);
                return 1;
            } else if (messageSystemInfo.getType().equals("RoomPictureModify")) {
                MsgUtil.updateGroupPic(contributionid, messageSystemInfo.getPicture());
                values.put("_content", content);
                return 1;
            }
        }
        MUCUser mucUser = (MUCUser) xmppMsg.getExtension("x", "http://jabber.org/protocol/muc#user");
        if (mucUser != null && mucUser.getItem() != null) {
            String content = null;
            MUCUser.Item item = mucUser.getItem();
            if (item.getAffiliation().equals("none")) {
                if (item.getJid().contains(item.getActor())) {
                    String[] temp = item.getActorNick().split(" ");
                    if (temp.length > 1) {
                        logger.e("退群者：" + temp[1]);
                        content = temp[1] + "退出群聊";
                    } else {
                        content = temp[0] + "退出群聊";
                    }

                    if (!TextUtils.isEmpty(item.getNewOwner())) {
                        MsgUtil.updateChairMan(contributionid,
                                StringUtils.removeAppKey(item.getNewOwner().split("@")[0]));
                    }
                    onUpdateMemberInGroup(null, conversationId, contributionid);
                    values.put("_content", content);
                    return 0;
                } else {
                    if (item.getJid().contains(ProfileDO.getInstance().getUid())) {
                        content = "你被移出群聊";
                        Intent intent = new Intent();
                        intent.setAction("kick_member_chinamobile");
                        intent.putExtra("conversationId", conversationId);
                        mContext.sendBroadcast(intent);
                        onQuitInGroup(contributionid);
                    } else {
                        content = nickOf(item.getNick()) + "被" + nickOf(item.getActorNick()) + "移出群聊";
                        onUpdateMemberInGroup(null, conversationId, contributionid);
                    }
                    values.put("_content", content);
                    return 1;
                }
            } else if (mucUser.getItem().getAffiliation().equals("member")) {
                String[] temp = mucUser.getItem().getJid().split("/", -1);
                String member = temp.length > 1 ? temp[1] : temp[0];
                if (myJid.contains(member.split(" ", -1)[0])) {
                    member = "你";
                    Intent intent = new Intent();
                    intent.setAction("invite_member_chinamobile");
                    intent.putExtra("conversationId", conversationId);
                    mContext.sendBroadcast(intent);
                    onAddInGroup(contributionid);
                } else if (member.contains(" ")) {
                    member = member.split(" ")[1];
                }
                content = fromName + "邀请" + member + "加入群聊";
                onUpdateMemberInGroup(null, conversationId, contributionid);
                values.put("_content", content);
                return 1;
            }
        }
        GroupChatSetName groupNameExtention = (GroupChatSetName) xmppMsg.getExtension("x", "set-natural-name");
        if (groupNameExtention != null) {
            renameGroup(xmppMsg, contributionid, null, conversationId, groupNameExtention);
            String groupName = groupNameExtention.getGroupName();
            String content = fromName + "修改群名称为:" + groupName;
            values.put("_content", content);
            return 1;
        }
        return -1;
    }

    private void sendMessageToNotification(String content, String address, String name,
            int contentType, int chatType, boolean isRead) {

        //在未读消息的情况下才处理
        if (!RCSApp.NOTIFY_RECEVICE || isRead) {
            return;
        }

        int conversationNum = MsgUtil.getConversationNum();
        if (conversationNum == 0) {
            return;
        }

        int unread;
        unread = MsgUtil.getConversationUnreadNum();
        mWorkHandler.removeMessages(207);
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = 207;

        Bundle bundle = new Bundle();
        bundle.putInt("conversationNum", conversationNum);
        bundle.putInt("unread", unread);
        bundle.putString("message", content);
        bundle.putString("address", address);
        bundle.putInt("content_type", contentType);
        bundle.putString("name", name);
        msg.arg1 = chatType;
        msg.obj = bundle;
        mWorkHandler.sendMessageDelayed(msg, 500L);
    }

    private void onMucRecvMsg(Message xmppMsg) {
        logger.d("接收群聊信息 onMucRecvMsg:From:" + xmppMsg.getFrom());
        String[] froms = xmppMsg.getFrom().split("/");
        if (froms.length < 2) {
            return;
        }

        String fromName = null;
        String fromUrl = null;
        String contributionid = StringUtils.getIdFromAddress(froms[0], true);
        String from = froms[1];
        String fromUsername = nickOf(froms[1]);
        int send_recv = 1;
        int status = 5;

        MessageProfileInfo profileInfo = (MessageProfileInfo) xmppMsg.getExtension("x",
                "jabber:x:profile");

        if (profileInfo != null) {
            fromName = profileInfo.getUsername();
            fromUrl = profileInfo.getImageurl();
            if (!TextUtils.isEmpty(fromUsername)) {
                fromName = fromUsername;
            }

            logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", "
                    + profileInfo.getImageurl());
        } else {
            logger.d("群聊中获取个人信息profileInfo为空");
        }

        MessageSystemInfo info = (MessageSystemInfo) xmppMsg.getExtension("x",
                "jabber:x:systemMessageExtention");
        if (froms[1].contains(ProfileDO.getInstance().getUid())) {
            String fromFullJid = xmppMsg.getFromFullJID();
            if (!TextUtils.isEmpty(fromFullJid) && fromFullJid.contains("PC")) {
                send_recv = 0;
                status = 2;
            } else {
                if (info == null)
                    return;
            }
        }

        // 获取会话类型，是否存在，并获取 id
        int conversationId = MsgUtil.getConversationId(1, contributionid, 1);
        if (conversationId == -1) {
            return;
        }

        //节省资源，提前判断是否存在，再插入数据库
        if (MsgUtil.isMessageAlreadyExist(xmppMsg.getPacketID())) {
            return;
        }

        boolean isRead = false;
        synchronized (mLock) {
            if (contributionid.equals(mCurrentRecipient)
                    || froms[1].contains(ProfileDO.getInstance().getUid())) {
                isRead = true;
            }
        }

        ContentValues values = new ContentValues();
        values.put("_content", "");
        values.put("_packet_id", xmppMsg.getPacketID());
        values.put("_address", from);
        values.put("_read", isRead ? 0 : 1);
        values.put("_send_recv", send_recv);
        values.put("_status", status);
        values.put("_time", xmppMsg.getTimeStamp());
        values.put("_conversation_id", conversationId);
        values.put("_message_from_name", fromName);
        values.put("_message_from_url", fromUrl);

        String content = null;

        // 文件
        PacketExtension exFileMessage = xmppMsg.getExtension("x", "jabber:x:fileMessageExtention");

        /*
         * 这个地方分别显示多种类型的消息 1.文本 直接存储在数据库中 2。视频 图片和语音
         */
        if (exFileMessage != null) {

            DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
            int content_type = Integer.parseInt(ex.getValue("fileType"));
            insertFileMessage(ex, content_type, values);
            if (content_type == 2) {
                FeatherLetterManager.getInstance(RCSApp.getInstance())
                        .insertLetterMsg(xmppMsg, values, conversationId, 10);
            }
            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
        } else {
            int insertGroupConfigResult = insertGroupConfig(contributionid, xmppMsg, fromUsername,
                    conversationId, values);
            if (insertGroupConfigResult >= 0) {
                if (insertGroupConfigResult == 1) {
                    values.put("_read", 0);
                    values.put("_content_type", 5);
                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                }
            } else {
                // 插入remind类型
                content = insertRemindInfo(xmppMsg, conversationId, values);
                if (content != null) {
                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                    sendMessageToNotification(content, from, fromUsername,
                            12, 1, isRead);
                } else {
                    // 插入redpacket类型
                    content = insertRedPacketInfo(xmppMsg, values);
                    if (content != null) {
                        mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                        sendMessageToNotification(content, from, fromUsername,
                                13, 1, isRead);
                    } else {
                        // 插入expression类型
                        content = insertExpressionInfo(xmppMsg, values);
                        if (content != null) {
                            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                            sendMessageToNotification(content, from, fromUsername,
                                    14, 1, isRead);
                        } else {

                            // 上行抢红包
                            content = insertUpRedPacketInfo(xmppMsg, values);
                            if (content != null) {
                                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                            } else {
                                values.put("_content_type", 0);
                                // 存储telephony的扩展报文及写信数据于message表单
                                boolean isMessageModify = FeatherLetterManager
                                        .getInstance(RCSApp.getInstance()).insertLetterMsg(xmppMsg,
                                                values, conversationId,
                                                11);
                                if (isMessageModify) {
                                    values.put("_content",
                                            xmppMsg.getBody());
                                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                                    sendMessageToNotification(xmppMsg.getBody(), contributionid,
                                            fromName, 0, 1, isRead);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static String nickOf(String resource) {
        String[] parts = resource.split(" ", -1);
        return parts.length > 1 ? parts[1] : parts[0];
    }

    private synchronized void renameGroup(Message xmppMsg, String contributionid, String from,
            int conversationId, GroupChatSetName groupNameExtention) {
        String groupName = groupNameExtention.getGroupName();
        onUpdateSubjectInGroup(groupName, conversationId, contributionid);
        Intent intent = new Intent();
        intent.setAction("rename_subject_chinamobile");
        intent.putExtra("contributionid", contributionid);
        intent.putExtra("GroupName", groupName);
        intent.putExtra("conversationId", conversationId);
        mContext.sendBroadcast(intent);
        if (ConversationListActivity.mGroupMap == null) {
            ConversationListActivity.mGroupMap = new HashMap<String, String>();
        }
        ConversationListActivity.mGroupMap.put(contributionid, groupName);
    }

    public void doImageDownload(Activity activity, String address, String url, String filePath,
            ImageBrowserActivity.MyFetchFileListener fileTransferListener) {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = 208;
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putString("url", url);
        bundle.putString("filePath", filePath);
        bundle.putSerializable("file_listener", fileTransferListener);
        msg.setData(bundle);
        msg.obj = activity;
        msg.sendToTarget();
    }

}
