package com.evrerel.chinamobile.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.smackx.packet.MemberUpdatedMessageExtention;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class MessageService implements ConnectionListener{

    private MyLogger logger = MyLogger.getLogger("MessageService");
    /**存放muc的map集合，用来操作muc*/
    private HashMap<String,MultiUserChat> mucMap = new HashMap<String, MultiUserChat>();
    private Context mContext = RCSApp.getInstance();

    /**
     * Carries the data for a single group operation. For a single kick, mTele is replaced with the
     * member's JID.
     */
    public static class GroupInfo{
        public String mContributionId;
        public String mTele;
        public ArrayList<String> mTeles;
        public String mGroupName;
        public GroupListener groupListener;
        private List<String>mReminds;

        public List<String> getmReminds() {
            return mReminds;
        }

        public void setmReminds(List<String> mReminds) {
            this.mReminds = mReminds;
        }
    }

    /*群组加人的监听者*/
    public interface AddUsersListener{
        /**
         * 加群成功
         */
        public void onAddUsersSuccess(String contribution_id);

        /**加群失败*/
        public void onAddUsersFailed(int reson);
    }

    /**
     * 创造群的监听者类
     * <p></p>
     */
    public interface CreateGroupListener{
        public static final int REASON_SESS_CANCEL = -2;
        public static final int REASON_SESS_ESATB_FAIL = -1;
        public static final int REASON_NON = 0;
        /**
         * 建群成功
         */
        public void onGroupCreateSuccess(int conversationId,String contributionId);
        /**建群失败*/
        public void onGroupCreateFailed(int reson);
    }

    /**
     * 创建群组需要传入的对象
     * <p></p>
     */
    private class CreateGroupInfo{
        public CreateGroupListener mCreateListener;
        public String mSubject;
        public String[] mAddressArray;
        public String roomid;
        public String nickname;
        public String describe; // 群描述
        public String picture; // 图片url
        public String label; //标签
        public int roomType; //群种类
    }

    /**
     * 退出群组：撤销自己的成员身份
     * @param qInfo
     */
    private void doQuitGroup(final GroupInfo qInfo) {
        logger.d("MS<doQuitGroup> Group contribution id:" + qInfo.mContributionId);
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc != null){
            try {
                // Membership is revoked for the user's own JID. Only on success is the muc dropped
                // from the cache, and the cached muc is kept on failure.
                muc.revokeMembership(StringUtils.getStringWithAppKey(ProfileDO.getInstance().getImacct())
                        +"@" + XmppConfig.getInstance().getXmppServiceName());
                mucMap.remove(qInfo.mContributionId);
                doQuitGroupInner(qInfo,true,3);
            } catch (SmackException.NotConnectedException e) {
                doQuitGroupInner(qInfo,false,3);
                MyLogger.getLogger("all").e("",e);
            } catch (SmackException.NoResponseException e) {
                doQuitGroupInner(qInfo,false,3);
                MyLogger.getLogger("all").e("",e);
            } catch (XMPPException e) {
                doQuitGroupInner(qInfo,false,3);
                MyLogger.getLogger("all").e("",e);
            }
        }else{
            // When getMuc yields null, the quit is still passed to doQuitGroupInner as successful.
            doQuitGroupInner(qInfo,true,3);
        }
    }

    /**
     * 群中一次踢出多个成员
     * @param qInfo
     */
    private void doKickMutiGroup(final GroupInfo qInfo) {
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc != null && qInfo.mTeles != null){
            ArrayList<String> kickJids = new ArrayList<String>();
            for (String kickJid : qInfo.mTeles) {
                // Only the text before the first space is used. For example, "13800000000 Li"
                // becomes "+8613800000000_" plus the group code, passed through
                // getStringWithAppKey, then "@" plus the service name.
                kickJid = StringUtils.getStringWithAppKey("+86"+kickJid.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())
                        +"@" + XmppConnectionManager.getInstance().getConnection().getServiceName();
                kickJids.add(kickJid);
            }
            // The list is empty only when mTeles is empty, and that case is reported to the
            // listener as a failed kick.
            if(kickJids.size() > 0){
                try {
                    muc.revokeMembership(kickJids);
                    doQuitGroupInner(qInfo,true,5);
                } catch (XMPPException.XMPPErrorException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NoResponseException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NotConnectedException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                }
            }else{
                qInfo.groupListener.onKickGroup(qInfo,false);
            }
        }else{
            qInfo.groupListener.onKickGroup(qInfo,false);
        }
    }

    /**
     * 群中踢人，先从群成员中找出被踢的人。
     * @param qInfo
     */
    private void doKickGroup(final GroupInfo qInfo) {
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc != null){

            String kickJid = null;
            Cursor gp_cur =  mContext.getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{
                            "_members"},
                    "_contribution_id = ?", new String[]{String.valueOf(qInfo.mContributionId)}, null);

            // The members column is used only when it contains the current user's uid. Members are
            // separated by ';', and the first member whose text contains mTele is chosen, so the
            // match is by substring.
            if (gp_cur != null && gp_cur.moveToNext() && gp_cur.getString(0).contains(ProfileDO.getInstance().getUid())) {
                String[] members = gp_cur.getString(0).split(";");
                for (String member : members) {
                    if (member.contains(qInfo.mTele)){
                        kickJid = member;
                        break;
                    }
                }
            }
            if(!TextUtils.isEmpty(kickJid)){
                try {
                    kickJid = StringUtils.getStringWithAppKey("+86"+kickJid.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())
                            +"@" + XmppConnectionManager.getInstance().getConnection().getServiceName();
                    // mTele is overwritten with the built JID before the revoke, so the listener
                    // receives the JID rather than the phone text on both success and failure.
                    qInfo.mTele = kickJid;
                    muc.revokeMembership(kickJid);
                    doQuitGroupInner(qInfo,true,5);
                } catch (XMPPException.XMPPErrorException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NoResponseException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NotConnectedException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                }
            }else{
                qInfo.groupListener.onKickGroup(qInfo,false);
            }

            // The cursor is closed after the network call, on both the found and the not-found
            // path.
            if(gp_cur != null){
                gp_cur.close();
            }
        }else{
            qInfo.groupListener.onKickGroup(qInfo,false);
        }
    }

    /**
     * 实际执行群聊修改名字的地方
     *
     * @param qInfo
     */
    private void doRenameGroup(final GroupInfo qInfo) {
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc == null){
            this.doRenameGroupInner(qInfo,false,6);
        }else{
            try {
                muc.changeGroupName(qInfo.mContributionId,qInfo.mGroupName);
                doRenameGroupInner(qInfo,true,6);
            } catch (Exception e) {
                MyLogger.getLogger("all").e("",e);
                doRenameGroupInner(qInfo,false,6);
            }
        }
    }


    /**
     * 将所有发送中的消息状态修改为发送失败
     */
    private void doMarkAllSendingMessageToFailed(){

        logger.d("MS<doMarkAllSendingMessageToFailed>");
        ContentValues values = new ContentValues();
        // Only rows with _send_recv 0 and _status 1 are moved to _status 3. All other rows are
        // left unchanged.
        values.put("_status", 3);

        String whereClause = "_send_recv = ? AND _status = ? ";
        String whereArgs[] = {String.valueOf(0),
            String.valueOf(1)};

        mContext.getContentResolver().update(RcsContract.Message.CONTENT_URI,values,whereClause,whereArgs);
    }


    /**
     * 添加多个用户到群中
     * @param contribution_id
     * @param addresses
     * @param mListener
     */
    private void doAddMultiUsersToGroup(String contribution_id, String[] addresses,
                                        final AddUsersListener mListener) {

        XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        // A null muc fails at grantMembership and ends in onAddUsersFailed(0).
        MultiUserChat muc = getMuc(contribution_id);
        try {
            ArrayList<String> mList = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            sb.append("你邀请");
            for (String address : addresses) {
                // Each address is expected as "<number> <name>". An address without a space makes
                // split(" ")[1] throw, and the whole add ends in onAddUsersFailed(0).
                if(address!=null && !address.isEmpty()){
                    String jid = StringUtils.getStringWithAppKey("+86"+address.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())+"@" + connection.getServiceName() ;
                    // The resource part of each JID is the raw address text.
                    mList.add(jid+"/"+address);
                    sb.append(address.split(" ")[1] + "、");
                }
            }
            //额外操作 发送本地化消息
            sb.deleteCharAt(sb.length()-1);
            sb.append("加入了群聊");
            muc.grantMembership(mList);
            // Success is reported before the local notice is written, so an exception from the
            // insert below still reaches the catch and also calls onAddUsersFailed(0).
            mListener.onAddUsersSuccess(contribution_id);
            int conId = MsgUtil.getConversationId(1, contribution_id, 1);
            ContentValues values = new ContentValues();
            values.put("_content", sb.toString());
            values.put("_content_type", 5);
            values.put("_conversation_id", conId);
            values.put("_read", 0);
            values.put("_send_recv", 0);
            values.put("_address", contribution_id);
            values.put("_status", 2);
            values.put("_time" , MsgUtil.getCurrentTime() );
            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
            mListener.onAddUsersFailed(0);
        }
    }

    /**
     * 创建mutil user chat，并插入群组和会话记录。
     * @param info
     */
    private void doCreateMutilUserChat(CreateGroupInfo info) {

        CreateGroupListener listener 	= info.mCreateListener;
        String roomName 				=  info.mSubject;
        String[]addresses				= info.mAddressArray;
        XMPPConnection connection 		= XmppConnectionManager.getInstance().getConnection();
        // With no connection the method returns without calling the listener at all.
        if(connection!=null){

            String roomId =   "fffff"+System.currentTimeMillis();
            MultiUserChat muc = null;
            try {
                muc = getMuc(roomId);
                // The nickname used in the room is "uid name".
                muc.create(ProfileDO.getInstance().getUid()+ " " + ProfileDO.getInstance().getName());
                // setForm returns null or a partly filled form when fetching the configuration
                // form fails. That failure only shows up when this send throws.
                muc.sendConfigurationForm(setForm(connection, muc, roomName, addresses,info));//需要发送form才能生效

                // The database insert runs only after the server accepted the configuration.
                // onCreateMUCDBInsert returns -1 on its own errors, and that id is still passed to
                // onGroupCreateSuccess.
                int id = onCreateMUCDBInsert(roomId,info.mSubject,
                        addresses,StringUtils.removeAppKey(ProfileDO.getInstance().getImacct()),
                        RCSApp.getInstance(), false,info,true);
                listener.onGroupCreateSuccess(id,roomId);

                //向群内发送成员更新消息
                ArrayList<String> list = new ArrayList<String>();
                // The creator is left out by uid substring match, and each remaining entry is cut
                // at its first "_".
                for (String str : addresses){
                    if (!str.contains(ProfileDO.getInstance().getUid()) && !TextUtils.isEmpty(str)){
                        list.add(str.split("_")[0]);
                    }
                }
                // The creator's "uid name" entry is always placed first in the update.
                list.add(0, ProfileDO.getInstance().getUid() + " " + ProfileDO.getInstance().getName());
                sendMemberUpdateMessage(muc, roomId, roomName, list, MemberUpdatedMessageExtention.Type.TYPE_CREATEGROUP);
            } catch (Exception e) {
                MyLogger.getLogger("all").e("",e);
                String message = null;
                if (e != null) {
                    message = e.getMessage();
                }
                // All three branches report REASON_NON. Only an error other than "join too much"
                // or "room existence" cancels the configuration form, destroys the room and drops
                // it from mucMap.
                if (message != null && message.equals("join too much")) {
                    listener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
                }else if(message != null && message.contains("room existence")){
                    listener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
                }
                else {
                    listener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
                    // The room is removed from the cache before the cleanup calls, so the cache no
                    // longer holds it even if cancel or destroy throws. If getMuc itself threw,
                    // muc is still null here, and both cleanup calls fail inside their own catch
                    // blocks.
                    mucMap.remove(roomId);
                    try{
                        muc.sendConfigurationForm(new Form("cancel"));
                    }catch (Exception e1) {
                        MyLogger.getLogger("Exception").e("",e1);
                    }
                    try {
                        muc.destroy("create error", null);
                    } catch (Exception e1) {
                        MyLogger.getLogger("all").e("",e1);
                    }
                }
                return;

            }
        }
    }


    /**
     * 发送成员更新消息
     */
    private void sendMemberUpdateMessage(MultiUserChat muc, String groupId, String groupName, ArrayList<String> memberList, MemberUpdatedMessageExtention.Type type){
        try{
            // The update is sent to the room JID as a groupchat message.
            Message msg = new Message(muc.getRoom(), Message.Type.groupchat);

            MemberUpdatedMessageExtention msgExtension = new MemberUpdatedMessageExtention(type);
            msgExtension.setGroupId(groupId);
            msgExtension.setGroupName(groupName);
            msgExtension.setMembers(memberList);

            StringBuilder sb = new StringBuilder();
            for (String member : memberList) {
                // Only members that contain a space add their name part to the body.
                if (member.contains(" ")){
                    sb.append(member.split(" ")[1]);
                    sb.append("、");
                }
            }
            // With no member containing a space, the builder is empty and this throws. The
            // exception is only logged and no message is sent.
            sb.deleteCharAt(sb.length()-1);
            msg.setBody(ProfileDO.getInstance().getName() + "创建群(" + groupName + ")," + "成员包括: "+ sb.toString());

            msg.addExtension(msgExtension);

            muc.sendMessage(msg);
        }catch (Exception e){
            MyLogger.getLogger("all").e("",e);
        }
    }

    /**
     * 将新建的群组写入group表和recipient表，返回会话id
     */
    public static int onCreateMUCDBInsert(String contributionId,String subject,
                                          String[] memberList,String ChairMan,Context context,
                                          boolean needInsertNotifyMsg,CreateGroupInfo info,boolean isCreate){
        int id = -1;
        try {
            // Group and recipient rows are written only for a group not yet stored. The
            // conversation id is looked up either way.
            if (!MsgUtil.isGroupExist(contributionId)) {
                ContentValues values = new ContentValues();
                values.put("_contribution_id", contributionId);
                values.put("_uri", "");
                values.put("_subject", subject);
                values.put("_portrait", contributionId);
                // info is read only inside this branch. A null info throws here, is caught, and
                // the method returns -1.
                if(info.roomType  == 1){
                    values.put("_description", info.describe);
                    values.put("_img", info.picture);
                    values.put("_type", info.roomType);
                    values.put("_label", info.label);
                }
                // The stored member list puts the chairman first, followed by the non-empty
                // addresses, separated by ';'. For example, chairman "A" with ["B", "", "C"] gives
                // "A;B;C".
                if(isCreate){
                    StringBuilder sb = new StringBuilder();
                    sb.append(ChairMan);
                    sb.append(";");
                    for (String address : memberList) {
                        if (!TextUtils.isEmpty(address)){
                            sb.append(address);
                            sb.append(";");
                        }
                    }
                    values.put("_members", sb.substring(0, sb.length() - 1));
                    values.put("_chairman", ChairMan);
                }else{
                    values.put("_members", "");
                    values.put("_chairman", "");
                }
                context.getContentResolver().insert(RcsContract.Group.CONTENT_URI, values);

                int recipientId = -1;
                // A recipient row is inserted only when none exists yet for this contribution id.
                Cursor cur = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[]{"_id", "_address_type", "_address", "_notify"}, "_address = ?", new String[]{String.valueOf(contributionId)}, null);
                if (cur != null) {
                    if (cur.moveToNext()) {
                        recipientId = cur.getInt(0);
                        cur.close();
                    }else{
                        cur.close();
                    }
                }

                if(recipientId == -1){
                    ContentValues values1 = new ContentValues();
                    values1.put("_address_type", 1);
                    values1.put("_address", contributionId);
                    values1.put("_notify", 11);
                    Uri uri = context.getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, values1);
                    String idString = uri.getPathSegments().get(1);
                    Integer.parseInt(idString);

                }
            }
            // Stays -1 if any earlier step threw.
            id = MsgUtil.getConversationId(1, contributionId, 1);
            if(needInsertNotifyMsg){
                doInsertNotifyMessage(id,contributionId,memberList,ChairMan,context);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
        return id;
    }

    public static void doInsertNotifyMessage(int convId,String address,String[] memberList,
                                             String chairMan,Context context){

        // Nothing is inserted when the conversation id is -1.
        if(convId != -1){
            StringBuilder sb = new StringBuilder();
            sb.append("你邀请");
            for (String member : memberList) {
                // The chairman is skipped by exact match. Other members show their contact name
                // when one is found, otherwise the raw member text.
                if(!chairMan.equals(member)){
                    if(!TextUtils.isEmpty(member)){
                        ContactInfo contactInfo = ContactsUtil.getInstance(context).getContactByImacct(member);
                        sb.append(	contactInfo ==null ? 	member : contactInfo.name);
                        sb.append("、");
                    }
                }
            }
            //额外操作 发送本地化消息
            sb.deleteCharAt(sb.length()-1);
            sb.append("加入了群聊");
            ContentValues values = new ContentValues();
            values.put("_content", sb.toString());
            values.put("_content_type", 5);
            values.put("_conversation_id", convId);
            values.put("_read", 0);
            values.put("_send_recv", 0);
            values.put("_address", address);
            values.put("_status", 2);
            values.put("_time" , MsgUtil.getCurrentTime() );
            context.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
        }


    }

    /**
     *  创建群组时的form
     * @param connection 当前用户建立的连接
     * @param muc
     * @param roomName group name
     * @param addresses add members
     * @param info
     * @return  最后返回的group form
     */
    private Form setForm(XMPPConnection connection, MultiUserChat muc, String roomName, String[] addresses, CreateGroupInfo info){
        Form submitForm = null;
        try {
            //Get the reservation form
            Form form = muc.getConfigurationForm();

            //Create a new form to submit based on the original form
            submitForm = form.createAnswerForm();

            List<FormField> fields = form.getFields();
            for (FormField field : fields) {
                // Every non-hidden field that has a variable is answered with its default first,
                // so the answers set below override only the listed fields.
                if (!"hidden".equals(field.getType()) &&
                        field.getVariable()!= null) {
                    // Sets the default value as the answer
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            List<String> memberList = new ArrayList<String>();
            for (String address : addresses) {
                // The creator is excluded by uid substring match. Each JID's resource is the raw
                // address.
                if (!address.contains(ProfileDO.getInstance().getUid()) && !TextUtils.isEmpty(address)) {
                    memberList.add(StringUtils.getStringWithAppKey("+86"+address.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())+"@" + connection.getServiceName()+"/"+address);
                }
            }
            submitForm.setAnswer("muc#roomconfig_roommembers", memberList);
            submitForm.setAnswer("muc#roomconfig_roomname", roomName);
            // roomType 1 sends description, subject, picture and a public room. Any other type
            // uses the room name as the description and a non-public room.
            if(info.roomType == 1){
                submitForm.setAnswer("muc#roomconfig_roomdesc", info.describe);
                submitForm.setAnswer("muc#roomconfig_subject", info.label);
                submitForm.setAnswer("muc#roomconfig_picture", info.picture);
                submitForm.setAnswer("muc#roomconfig_publicroom", true);
            }else{
                submitForm.setAnswer("muc#roomconfig_roomdesc", roomName);
                submitForm.setAnswer("muc#roomconfig_publicroom", false);
            }
            submitForm.setAnswer("muc#roomconfig_moderatedroom", false);
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);   //永久存在
            submitForm.setAnswer("muc#roomconfig_membersonly", true);
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            submitForm.setAnswer("muc#roomconfig_isdiscussionroom", true);
            submitForm.setAnswer("muc#roomconfig_changesubject", true);
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
            submitForm.setAnswer("x-muc#roomconfig_registration", false);
            List<String> list = new ArrayList<String>();
            list.add("anyone");
            submitForm.setAnswer("muc#roomconfig_whois", list);
            List<String> list1 = new ArrayList<String>();
            list1.add("0");
            submitForm.setAnswer("muc#roomconfig_maxusers", list1);
        } catch (Exception e) {
            // On failure the form built so far is returned, or null if the configuration form
            // could not be fetched.
            MyLogger.getLogger("all").e("",e);
        }
        return submitForm;
    }

    private void doDeleteAllMessageInConv( int conversationId, boolean updateConversation){
        logger.d("MS<doDeleteAllMessageInConv> conversation id: " + conversationId + ", update conversation: " + updateConversation);
        ContentResolver resolver = mContext.getContentResolver();
        String[] projection = {"_content_type", "_content"};
        String selection = "_conversation_id = ? ";
        String[] selecitonArgs = {String.valueOf(conversationId)};
        Cursor cursor = resolver.query(RcsContract.Message.CONTENT_URI, projection, selection, selecitonArgs, null );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                // 只有类型为2和1的消息内容是本地文件路径
                if( type == 2
                        || type == 1){
                    String path = cursor.getString(1);
                    // Only files whose path contains the download directory are deleted from disk.
                    if (!TextUtils.isEmpty(path) && path.contains(RCSApp.MTC_DOWNLOAD_PATH)){
                        File file = new File (path);
                        if (file.exists()) {
                            logger.d("MS<doDeleteAllMessageInConv> delete file: " + path);
                            file.delete();
                        }
                    }
                }
            }
            cursor.close();
        }
        // Rows are deleted only after the scan, because the file paths are read from these rows.
        int rowAffect = resolver.delete(RcsContract.Message.CONTENT_URI, selection, selecitonArgs);
        // The conversation summary is reset only when at least one row was deleted.
        if (rowAffect > 0 && updateConversation){
            ContentValues values = new ContentValues();
            values.put("_total_count", 0);
            values.put("_unread_count", 0);
            values.put("_msg_content", "");
            values.put("_msg_content_type", 0);
            values.put("_msg_status", 5);
            resolver.update(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), values, null, null);
        }

    }
}
