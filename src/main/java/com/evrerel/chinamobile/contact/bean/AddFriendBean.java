/*
 * Carries one friend's data from an add-friend result. Phones and mails arrive two ways: the
 * two-argument setters build comma-joined StringBuffers that getPhones and getMails read back, and
 * the JSON setters parse array strings with fastjson into listPhones and listMails.
 * setPhones(String) and setKeyList both write listPhones, so whichever is called last decides its
 * contents.
 */
package com.evrerel.chinamobile.contact.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 描述：添加好友返回的数据类型
 */
public class AddFriendBean implements Serializable{

    private long id;
    private String avatar;
    private String friendName;
    private String company;
    private String emailList;
    private String keyList;
    private String phones;
    private String mails;
    private StringBuffer phoneSb = new StringBuffer();// 用来保存多号码
    private StringBuffer mailSb = new StringBuffer();// 用来保存多邮箱
    private int source;
    private List<String> listMails = new ArrayList<String>();
    private List<PhoneKeyPairBean> listPhones = new ArrayList<PhoneKeyPairBean>();


    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getPhones(){
        String tmp = "";
        // Strips one trailing comma from the buffer itself, not from a copy: after
        // setPhones("a",false) and setPhones("b",false) the buffer holds "a,b,", this returns
        // "a,b" and "a,b" stays stored; an empty buffer gives "".
        if(phoneSb.length() > 0){
            if (phoneSb.toString().endsWith(","))
                phoneSb = phoneSb.deleteCharAt(phoneSb.length() - 1);
            tmp = phoneSb.toString();
        }
        return tmp;
    }

    /**
     * With clean true the data argument is ignored and the buffer is emptied; otherwise data plus
     * a comma is appended, so duplicates are kept.
     */
    public void setPhones(String data,boolean clean){
        if(clean)
            phoneSb = new StringBuffer();
        else
           phoneSb.append(data).append(",");
    }

    public String getMails(){
        String tmp = "";
        // Same in-place trimming as getPhones, applied to the mail buffer.
        if(mailSb.length() > 0){
            if (mailSb.toString().endsWith(","))
                mailSb = mailSb.deleteCharAt(mailSb.length() - 1);
            tmp = mailSb.toString();
        }
        return tmp;
    }

    public void setMails(String data,boolean clean){
        if(clean)
            mailSb = new StringBuffer();
        else
            mailSb.append(data).append(",");
    }
    public void setPhones(String phones) {
        // Null, empty or "[]" returns early and keeps the current listPhones; a parse error is
        // printed and also leaves it unchanged.
        if(TextUtils.isEmpty(phones) || phones.equals("[]"))
            return;
        try {
            listPhones = JSON.parseArray(phones, PhoneKeyPairBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public String getKeyList() {
        return keyList;
    }

    public void setKeyList(String keyList) {
        this.keyList = keyList;
        // The raw string is stored first, then parsed into listPhones, overwriting whatever
        // setPhones(String) put there.
        if(TextUtils.isEmpty(keyList) || keyList.equals("[]"))
            return;
        try {
            listPhones = JSON.parseArray(keyList, PhoneKeyPairBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setEmailList(String emailList) {
      // Appends to listMails instead of replacing it; parse errors and non-string elements are not
      // caught here and reach the caller.
      if(TextUtils.isEmpty(emailList) || emailList.equals("[]")) {
            return;
        }
        JSONArray jArray = JSON.parseArray(emailList);
        for(int i=0;i<jArray.size();i++){
            listMails.add((String) jArray.get(i));
        }
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setMails(String mails) {
        this.mails = mails;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setListMails(String list){
        // Replaces listMails wholesale, unlike setEmailList; on null, empty, "[]" or a failed
        // parse the old list stays.
        if(TextUtils.isEmpty(list) || list.equals("[]"))
            return;
        try {
            listMails = JSON.parseArray(list, String.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, so changes made by a caller change this bean.
     */
    public List<String> getListMails(){
        return listMails;
    }

    public List<PhoneKeyPairBean> getListPhones(){
        return listPhones;
    }
}
