package com.evrerel.chinamobile.featherLetter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smckx.extension.LetterExtension;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import com.evrerel.chinamobile.util.StringUtils;

/**
 * 处理羽信有关业务
 */
public class FeatherLetterManager {

    private static Context mContext;
    private static ContentResolver contentResolver;
    private static FeatherLetterManager instance = null;
    private static HashMap<String, Integer> memberCountHash = new HashMap<String, Integer>();
    public final String ISLETTER = "isLetter";
    public final String SEND_RECEIPT = "send_receipt";
    public final String PERSON_UNREAD = "-2";
    public final String PERSON_READ = "-1";
    public final String ALL_SENT = "-1";
    public final String PERSON_SEND = "-2";

    public FeatherLetterManager() {

    }

    public static FeatherLetterManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeatherLetterManager();
            mContext = context;
            contentResolver = mContext.getContentResolver();
            memberCountHash = new HashMap<String, Integer>();
        }
        return instance;
    }

    /**
     * 查询本地数据库群人数
     */
    public int getGroupMembersCount(String recipient) {
        String[] tempArray;
        int Count = -1;
        String where = "_contribution_id=?";
        Cursor qCursor = contentResolver.query(RcsContract.Group.CONTENT_URI, null, where, new String[]{recipient}, null);

        if (qCursor != null && qCursor.moveToNext()) {
            // 群成员
            String members = qCursor.getString(qCursor.getColumnIndex("_members"));
            tempArray = members.split(";");
            List<String> list = new ArrayList<String>();
            for (String phoneNum : tempArray) {
                list.add(phoneNum);
            }
            Count = list.size();
            qCursor.close();
        }
        return Count;
    }

    public int getMembersCount(String address) {
        Integer cached = memberCountHash.get(address);
        int count = cached != null ? cached : 0;
        if (count <= 0) {
            count = getGroupMembersCount(address);
        }
        return count;
    }

    public void setMembersCount(String address, int membersCount) {
        memberCountHash.put(address, membersCount);
    }

    /**
     * 查询本地数据库判断羽信标志
     */
    public boolean isLetterMsg(Message msg) {
        boolean isLetter = false;
        String where = "_packet_id=?";
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, new String[]{msg.getPacketID()}, null);

        if (qCursor != null && qCursor.moveToNext()) {
            String result = qCursor.getString(qCursor.getColumnIndex("_backup3"));
            if (result != null && result.equals(ISLETTER))
                isLetter = true;
            qCursor.close();
        }

        return isLetter;
    }

    public boolean isLetterMsg(String id) {
        boolean isLetter = false;
        String temp = id.substring(id.lastIndexOf("/") + 1, id.length());
        if (TextUtils.isEmpty(temp))
            return isLetter;
        String where = "_id=?";
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, new String[]{temp}, null);

        if (qCursor != null && qCursor.moveToNext()) {
            String result = qCursor.getString(qCursor.getColumnIndex("_backup3"));
            if (result != null && result.equals(ISLETTER))
                isLetter = true;
            qCursor.close();
        }
        return isLetter;
    }

    /**
     * 更新语音PacketId和已发送列
     */
    public void updateVoiceId(String id, Message msg, String address) {
        String temp = id.substring(id.lastIndexOf("/") + 1, id.length());
        if (TextUtils.isEmpty(temp))
            return;
        String where = "_id=?";
        ContentValues values = new ContentValues();
        values.put("_packet_id", msg.getPacketID());
        int count = getInstance(RCSApp.getInstance()).getGroupMembersCount(address);
        if (count == -1) {
            values.put("_backup2", PERSON_UNREAD);
        } else {
            values.put("_backup2", count - 1);
        }
        contentResolver.update(RcsContract.Message.CONTENT_URI, values, where, new String[]{temp});
    }

    /**
     * 羽信更新未读数
     *
     * @return 是否插入本地数据库
     */
    public boolean insertLetterMsg(Message message, ContentValues values, int converId, int type) {
        PacketExtension letterMsg = message.getExtension("letter", "urn:xmpp:letter");
        DefaultPacketExtension lm = (DefaultPacketExtension) letterMsg;
        if (letterMsg != null) {
            String id = lm.getValue("id");
            if (id != null) {

                int unreadNum = Integer.parseInt(lm.getValue("unReadNum"));
                int readNum = Integer.parseInt(lm.getValue("ReadNum"));
                MyLogger.getLogger().i("id: " + id + " unreadNum: " + unreadNum + " readNum： " + readNum);
                if (unreadNum + readNum == 1)
                    updateRcsUnreadNum(id, unreadNum);
                else
                    updateGroupUnreadNum(id, unreadNum);
                return false;

            } else {
                updateConversationType(converId, 11);//羽信类型设置为：11
                values.put("_backup3", ISLETTER);
                values.put("_content_type", type);
            }
            if (!message.getFrom().contains(ProfileDO.getInstance().getUid())) {
                return true;
            }
            if (message.getType() == Message.Type.chat) {
                values.put("_backup2", Integer.valueOf(-2));
            } else {
                String roomId = StringUtils.getIdFromAddress(message.getFrom().split("/")[0], true);
                values.put("_backup2", getGroupMembersCount(roomId));
            }
        }

        return true;
    }

    /**
     * 更新群未读数
     */
    public void updateGroupUnreadNum(String id, int unreadNum) {
        String where = "_packet_id=?";
        String[] whereArgs = new String[]{id};
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, whereArgs, null);
        String result;
        if (qCursor != null && qCursor.moveToNext()) {
            result = qCursor.getString(qCursor.getColumnIndex("_backup2"));
            if (unreadNum < Integer.parseInt(result)) {
                ContentValues values = new ContentValues();
                values.put("_backup2", unreadNum);
                contentResolver.update(RcsContract.Message.CONTENT_URI, values, where, whereArgs);
            }
            qCursor.close();
        }
    }

    /**
     * 羽信更新聊天会话列表类型
     */
    public void updateConversationType(int id, int type) {

        if (id != -1) {
            String where = "_id='" + id + "'";
            Cursor qCursor = contentResolver.query(RcsContract.Conversation.CONTENT_URI, null, where, null, null);
            if (qCursor != null && qCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("_msg_content_type", type);
                contentResolver.update(RcsContract.Conversation.CONTENT_URI, values, where, null);
                qCursor.close();
            }
        }
    }

    /**
     * 更新点对点未读数
     */
    public void updateRcsUnreadNum(String id, int unreadNum) {
        String where = "_packet_id=?";
        String[] whereArgs = new String[]{id};
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, whereArgs, null);
        String result;
        int temp = -3;
        if (qCursor != null && qCursor.moveToNext()) {
            result = qCursor.getString(qCursor.getColumnIndex("_backup2"));
            try {
                temp = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (unreadNum == 0) {
                ContentValues values = new ContentValues();
                values.put("_backup2", PERSON_READ);
                contentResolver.update(RcsContract.Message.CONTENT_URI, values, where, whereArgs);
            } else if (unreadNum == 1 && temp != 0) {
                ContentValues values = new ContentValues();
                values.put("_backup2", PERSON_UNREAD);
                contentResolver.update(RcsContract.Message.CONTENT_URI, values, where, whereArgs);
            }
            qCursor.close();
        }
    }

    /**
     * 设置羽信已发送状态
     */
    public void updateSmsStatu(String id) {
        String where = "_packet_id=?";
        String[] whereArgs = new String[]{id};
        String result = "";
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, whereArgs, null);
        ContentValues values = new ContentValues();
        if (qCursor != null && qCursor.moveToNext()) {
            result = qCursor.getString(qCursor.getColumnIndex("_backup2"));
        }
        if (qCursor != null) {
            qCursor.close();
        }
        if (result.equals(PERSON_UNREAD) || result.equals(PERSON_READ))
            values.put("_backup4", PERSON_SEND);
        else
            values.put("_backup4", PERSON_READ);
        contentResolver.update(RcsContract.Message.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * 设置羽信已读状态
     */
    public void setLetterIsRead(int id) {
        String where = "_id='" + id + "'";
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, null, null);
        String result, receipt, packetID, to;
        if (qCursor != null && qCursor.moveToNext()) {
            result = qCursor.getString(qCursor.getColumnIndex("_backup3"));
            receipt = qCursor.getString(qCursor.getColumnIndex("_backup2"));
            to = qCursor.getString(qCursor.getColumnIndex("_address"));
            to = "+86" + MsgUtil.formatPhoneNum(to);
            packetID = qCursor.getString(qCursor.getColumnIndex("_packet_id"));
            //发送羽信已读回执
            if (ISLETTER.equals(result) && !SEND_RECEIPT.equals(receipt)) {
                sendReceipt(packetID, to);
                ContentValues values = new ContentValues();
                values.put("_backup2", SEND_RECEIPT);
                contentResolver.update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id), values, null, null);
            }
            qCursor.close();
        }
    }

    /**
     * 发送羽信已读回执
     */
    private void sendReceipt(String packetID, String to) {
        if (packetID != null && to != null) {
            Message ack = new Message();
            ack.setTo(StringUtils.getStringWithAppKey(to + "_" + ProfileDO.getInstance().getGroupCode()) + "@" + XmppConfig.getInstance().getXmppServiceName());
            ack.setType(Message.Type.chat);
            LetterExtension letterMsg = new LetterExtension();
            letterMsg.setId(packetID);
            ack.addExtension(letterMsg);
            try {
                XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
                conn.sendPacket(ack);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取PacketId
     */
    public String queryPacketID(int id) {

        String result = "";
        String where = "_id='" + id + "'";
        Cursor qCursor = contentResolver.query(RcsContract.Message.CONTENT_URI, null, where, null, null);

        if (qCursor != null && qCursor.moveToNext()) {
            result = qCursor.getString(qCursor.getColumnIndex("_packet_id"));
            qCursor.close();
        }
        return result;
    }


}
