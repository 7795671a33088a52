/*
 * Models a message between the open platform and the client for business groups: a server ID, a
 * semicolon-separated receivers string and an XmlBody that serializes to a msg_content XML
 * document. The MSG_ constants number the group actions from 1 to 6, and the string constants name
 * the protocol's fields. Static helpers turn stored account strings into display text:
 * buildInviteOrQuitViewText chooses a sentence by action, resolving each account through
 * removeServiceName and then getNameByImacct, which falls back to the account text when no local
 * contact matches.
 */
package com.evrerel.chinamobile.message;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONObject;

/**
 * 开放平台与客户端协议相关类
 */
public class ByPaPlatformMsg{
    //业务群拆分发送，每个群成员单独发送

    public final static int MSG_MULTI_SEND = 1;
    //业务群邀请成员
    public static final int MSG_INVITE = 1 + MSG_MULTI_SEND ;
    //业务群退出群成员
    public static final int MSG_QUIT_GROUP = 1 + MSG_INVITE;
    //业务群创建群成员
    public static final int MSG_CREATE_GROUP = 1 + MSG_QUIT_GROUP;
    //业务群删除群成员
    public static final int MSG_REMOVE_MEMBER = 1 + MSG_CREATE_GROUP;
    //业务群修改群名称
    public static final int MSG_RENAME_GROUP = 1 + MSG_REMOVE_MEMBER;

    private String serverId = null; //ID信息
    private String receivers = null; // 执行人

    public void setServerId(String serverid){
        this.serverId = serverid;
    }

    public String getServerId(){
        return serverId;
    }

    public void setReceivers(String receivers){
        this.receivers = receivers;
    }

    /**
     * A null or empty array sets receivers to null.
     */
    public void setReceivers(String[] recerversAddresses, boolean needServiceName){
        this.receivers = buildReceiversAddresses(recerversAddresses,needServiceName);
    }

    /**
     * Joins addresses with ";" and optionally appends "@" plus the XMPP service name. Earlier
     * elements that are null or empty are skipped, but the last one is appended without that
     * check. For {"a", "", "b"} with service name "s" and needServiceName true the loop gives
     * "a@s;" and the tail gives "a@s;b@s".
     */
    public static String buildReceiversAddresses(String[] addresses, boolean needServiceName) {
        if (addresses == null || addresses.length == 0) {
            return null;
        } else {
            int index = 0;
            String str = "";
            String serviceName = XmppConfig.getInstance().getXmppServiceName();
            // Stops before the last element so that it can be appended without a trailing ";".
            for(index = 0;index < addresses.length - 1;++index) {
                if (addresses[index] != null && !addresses[index].isEmpty()) {
                    str = str + addresses[index] + (needServiceName?"@"+serviceName+";":";");
                }
            }
            str = str + addresses[index] + (needServiceName?"@"+serviceName:"");
            return str;
        }
    }

    public static String getPaSendMsgUrl(){
        return "";
    }

    public String getReceivers(){
        return receivers;
    }

    public static final String SERVER_ID = "serverid";
    public static final String MSG_TYPE = "msg_type";
    public static final String EXTPARAM = "extparam";
    public static final String MSG_CONTENT = "msg_content";
    public static final String MSG_CONTENT_XMLNS = "msg_content_xmlns";
    public static final String RECEIVERS = "receivers";
    public static final String SENDER_ID = "sender_id";
    public static final String SHOW_MASSAGE = "show_message";
    public static final String CONTENT_XML = "contentxml";
    public static final String ROOM_INFO = "room_info";
    public static final String ROOM_NAME = "room_name";
    public static final String KICK_ID = "kick_id";

    private String contentXml;

    private XmlBody body;

    public void setXmlBody(XmlBody body) {
        this.body = body;
    }
    public XmlBody getXmlBody() {
        return body;
    }

    /**
     * Builds the XML from body each time, so a body must have been set by the constructor or
     * setXmlBody first.
     */
    public String getContentXml(){
        return body.getXmlBody();
    }

    public ByPaPlatformMsg(){
    }

    public ByPaPlatformMsg(XmlBody body) {
        this.body = body;
    }

    public static class XmlBody{

        public XmlBody(String mediaType, String createTime, String text,String smsdigest, String extparams){
            this.mediaType = mediaType;
            this.createTime = createTime;
            this.text = text;
            smsDigest = smsdigest;
            this.extparams = extparams;
        }

        public XmlBody(String mediaType, String createTime, String text,String smsdigest, JSONObject extparams){
            this.mediaType = mediaType;
            this.createTime = createTime;
            this.text = text;
            smsDigest = smsdigest;
            // extparams must be non-null here, since its toString is called at once.
            this.extparams = extparams.toString();
        }

        public XmlBody(String mediaType, String createTime, String text,String kickId,String smsdigest, JSONObject extparams){
            this.mediaType = mediaType;
            this.createTime = createTime;
            this.text = text;
            this.kickId = kickId;
            smsDigest = smsdigest;
            this.extparams = extparams.toString();
        }

        public String getKickId() {
            return kickId;
        }

        public void setKickId(String kickId) {
            this.kickId = kickId;
        }

        private String kickId;
        private String mediaType;

        public void setMediaType(String mediaType){
            this.mediaType = mediaType;
        }

        public String getMediaType(){
            return mediaType;
        }

        private String createTime;

        public void setCreateTime(String createTime){
            this.createTime = createTime;
        }

        public String getCreateTime(){
            return createTime;
        }

        private String text;

        public void setText(String text){
            this.text = text;
        }

        public String getText(){
            return text;
        }

        private String smsDigest = null;

        public void setSmsDigest(String smsDigest){
            this.smsDigest = smsDigest;
        }

        public String getSmsDigest(){
            return smsDigest;
        }

        private String extparams = null;

        public void setExtParas(JSONObject parseObject) {
            extparams = parseObject.toString();
        }

        public String getExtParams(){
            return extparams;
        }

        /**
         * Writes the XML declaration, opens msg_content, adds kick_id only when kickId is
         * non-null, then always writes media_type, create_time, text, sms_digest and extparam in
         * that order before closing msg_content.
         */
        public String getXmlBody(){
            XmlStringBuilder xmlStringBuilder = new XmlStringBuilder();
            xmlStringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            xmlStringBuilder.append("<" + MSG_CONTENT + ">");
            if (kickId!=null){
                xmlStringBuilder.element(KICK_ID,kickId);
            }
            xmlStringBuilder.element("media_type",mediaType);
            xmlStringBuilder.element("create_time",createTime);
            xmlStringBuilder.element("text",text);
            xmlStringBuilder.element("sms_digest",smsDigest);
            xmlStringBuilder.element(EXTPARAM,extparams);
            xmlStringBuilder.closeElement(MSG_CONTENT);

            return xmlStringBuilder.toString();
        }
    }

    /**
     * Builds the notice shown for a group action. bizGroupMemberArrays must be non-null for
     * MSG_INVITE and MSG_CREATE_GROUP, because their loops iterate the split array.
     * MSG_REMOVE_MEMBER names qInfo.mTele rather than affectedMember, MSG_RENAME_GROUP adds
     * qInfo.mGroupName, and MSG_MULTI_SEND or any unknown status returns an empty string.
     */
    public static String buildInviteOrQuitViewText(String affectedMember, MessageService.GroupInfo qInfo,
                                                   String bizGroupMemberArrays, int solveStatus, boolean isAddInMyView){
        String bizGroupViewText = "";
        String bizGroupMember[] = null;
        if (bizGroupMemberArrays != null){
            bizGroupMember = membersToMemberArray(bizGroupMemberArrays);
        }
        switch (solveStatus){
            case MSG_INVITE:
                // With affectedMember "u1@s", members "u2;u3", none in contacts and isAddInMyView
                // false, the result is "u1邀请u2、u3加入群聊"; with isAddInMyView true the inviter
                // becomes "你".
                bizGroupViewText += isAddInMyView ? "你":getNameByImacct(removeServiceName(affectedMember));

                bizGroupViewText += "邀请";
                int bizGroupMemberIndex = 0;
                for(String tobeAddMember : bizGroupMember){
                    if (bizGroupMemberIndex == 0){
                        bizGroupViewText += getNameByImacct(removeServiceName(tobeAddMember));
                    }else{
                        bizGroupViewText += "、" + getNameByImacct(removeServiceName(tobeAddMember));
                    }
                    bizGroupMemberIndex ++;
                }
                bizGroupViewText += "加入群聊";
                break;
            case MSG_QUIT_GROUP:
                bizGroupViewText += getNameByImacct(removeServiceName(affectedMember))+"退出了群聊";
                break;
            case MSG_CREATE_GROUP:
                bizGroupViewText += isAddInMyView ? "你" : getNameByImacct(removeServiceName(affectedMember));
                // The local profile name is listed first and every member after it gets a leading
                // "、", so members "u2;u3" add "、u2、u3".
                bizGroupViewText += "创建群，成员包括"+ProfileDO.getInstance().getName();

                int createMemberIndex = 0;
                for(String createGroupMember : bizGroupMember){
                    if (createMemberIndex == 0){
                        bizGroupViewText += "、"+getNameByImacct(removeServiceName(createGroupMember));
                    }else{
                        bizGroupViewText += "、"+getNameByImacct(removeServiceName(createGroupMember));
                    }
                    createMemberIndex++;
                }
                break;
            case MSG_REMOVE_MEMBER:
                bizGroupViewText += getNameByImacct(removeServiceName(qInfo.mTele))+"被管理员踢出了群聊";
                break;
            case MSG_RENAME_GROUP:
                bizGroupViewText += "管理员"+getNameByImacct(removeServiceName(affectedMember))+"修改了群名称："+qInfo.mGroupName;
                break;

            default:
                break;
        }
        return bizGroupViewText;
    }

    /**
     * Null input gives null; String.split drops trailing empty pieces, so "a;b;" gives two
     * elements.
     */
    public static String[] membersToMemberArray(String members){
        String memberArray[] = null;
        if (members != null){
            memberArray = members.split(";");
        }
        return memberArray;
    }

    /**
     * Falls back to the phone text itself when no contact matches.
     */
    public static String getNameByPhone(String phone ){
        ContactInfo info = ContactsUtil.getInstance(RCSApp.getInstance()).getContactByPhone(phone);
        if (null == info){
            return phone;
        }
        return info.name;
    }

    /**
     * Without a matching contact, returns the text before the first "_", so "u1_x" gives "u1";
     * imacct must be non-null.
     */
    public static String getNameByImacct(String imacct){
        ContactInfo info  = ContactsUtil.getInstance(RCSApp.getInstance()).getContactByImacct(imacct);
        if (null == info){
            if (imacct.contains("_")) {
                return imacct.split("_")[0];
            } else {
                return imacct;
            }
        }else{

            return info.name;
        }
    }

    /**
     * Cuts at the first "@", so "u1@s/r" becomes "u1"; imacct must be non-null.
     */
    public static String removeServiceName(String imacct){
        if (imacct.contains("@")){
           return imacct.substring(0,imacct.indexOf('@'));
        }
        return imacct;
    }

}
