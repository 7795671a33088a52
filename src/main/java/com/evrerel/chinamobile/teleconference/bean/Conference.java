/*
 * Holds the state of one teleconference: host phone, ids, the host contact, a participant list
 * without the host, a phone-keyed contact map and a phone-keyed map of the latest pushed status.
 * State is filled either from a local selection (initConferenceBySelf) or from a pushed list
 * (initConferenceByPush). After that, updateParticipantInfo, addParticipantInfo and
 * setContactDataModel keep it current. The map holds the same ContactInfo objects as the list, so
 * a name written through the map also shows in the list.
 */
package com.evrerel.chinamobile.teleconference.bean;

import android.text.TextUtils;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.teleconference.ConfConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Conference {
	public String hostPhone="";
	public String conferenceId="";
	public String conferencePhone="";
	public ProfileDO profile = ProfileDO.getInstance();
	private ContactInfo hostContact = null;
	/**
	 * Participants other than the host; getParticipantList returns this object itself, so caller
	 * edits change conference state.
	 */
	private List<ContactInfo> list = new ArrayList<ContactInfo>();
	/**
	 * Phone number to contact, used to skip duplicates and to find the entry to update or remove;
	 * it may also hold the host.
	 */
	private HashMap<String, ContactInfo> map = new HashMap<String, ContactInfo>();
	/**
	 * Latest ParticipantInfo per phone number, written only by updateParticipantInfo.
	 */
	private HashMap<String, ParticipantInfo> status = new HashMap<String, ParticipantInfo>();
	public void clear(){
		hostPhone="";
		conferenceId="";
		conferencePhone="";
		hostContact = null;
		list.clear();
		map.clear();
		status.clear();
	}
	public ContactInfo getHost(){
		return this.hostContact;
	}
	public List<ContactInfo> getParticipantList(){
		return this.list;
	}
	/**
	 * A null list leaves everything unchanged. The map is not cleared first, and the caller's list
	 * is modified and then kept as this.list.
	 */
	public void initConferenceBySelf(List<ContactInfo> list,String hostPhone,String conferencePhone,String conferenceId){
		if(list != null){
			this.hostPhone = hostPhone;
			ContactInfo mContact = new ContactInfo();
			mContact.name = ProfileDO.getInstance().getName();
			mContact.imag = ProfileDO.getInstance().getAvatarUrl();
			hostContact = mContact;
			this.conferencePhone = conferencePhone;
			this.conferenceId = conferenceId;
			// iterator removal avoids ConcurrentModificationException when dropping the host
			for(Iterator<ContactInfo> iterator = list.iterator(); iterator.hasNext();){
				ContactInfo contact = iterator.next();
				// The first contact with a given number wins in the map; later duplicates stay in
				// the list.
				if(!map.containsKey(contact.tele)){
					map.put(contact.tele, contact);
				}
				// A list entry matching the profile uid replaces the profile-built host and leaves
				// the list.
				if(contact.tele.equals(profile.getUid())){
					hostContact = contact;
					iterator.remove();
				}
			}
			this.list = list;
		}
	}
	/**
	 * Clears all state, hostPhone included, so isHost is false afterwards; if several entries are
	 * callers, the last becomes host.
	 */
	public void initConferenceByPush(List<ParticipantInfo> plist){
		if(plist != null){
			clear();
			for(ParticipantInfo info:plist){
				ContactInfo contact = new ContactInfo();
				contact.tele = info.getPhoneNum();
				if(contact != null){
					if(info.isIscaller()){
						hostContact = contact;
					}else{
					list.add(contact);
					}
					map.put(info.getPhoneNum(), contact);
				}
			}
		}
	}

	/**
	 * The map is updated inside the loop, so a number repeated in contactList is added once.
	 */
	public void addParticipantInfo(List<ContactInfo> contactList){
		for(ContactInfo contact:contactList){
			if(!map.containsKey(contact.tele)){
				map.put(contact.tele, contact);
				list.add(contact);
			}
		}
	}

	/**
	 * Status is stored for every entry, deleted ones too; for example an unknown non-caller number
	 * is added, and a known number reported DELETED leaves both list and map.
	 */
	public void updateParticipantInfo(List<ParticipantInfo> plist){
		for(ParticipantInfo info:plist){
			status.put(info.getPhoneNum(),info);
			if(!map.containsKey(info.getPhoneNum())){
				if(!info.isIscaller()&&!info.getStatus().equals(ConfConstant.DELETED)){
						ContactInfo contact = new ContactInfo();
						contact.tele = info.getPhoneNum();
						list.add(contact);
					map.put(info.getPhoneNum(), contact);
				}
			}else{
				if(info.getStatus().equals(ConfConstant.DELETED)){
					ContactInfo contact = map.get(info.getPhoneNum());
					list.remove(contact);
					map.remove(info.getPhoneNum());
				}
			}
		}
	}

	/**
	 * 获取所有没有名字的号码
	 */
	public String[] getNullDataTeles(List<ParticipantInfo> plist)
	{

		// Numbers not yet in the map, or whose contact has an empty name, in plist order.
		ArrayList<String> teles=new ArrayList<String>();
		for(ParticipantInfo info:plist){
			if(!map.containsKey(info.getPhoneNum())){
				teles.add(info.getPhoneNum());
			}else{
				if(TextUtils.isEmpty(map.get(info.getPhoneNum()).name)){
					teles.add(info.getPhoneNum());
				}
			}
		}

		String[] temp=new String[teles.size()];

		return teles.toArray(temp);
	}

	/**
	 * Numbers not already in the map are ignored; existing contacts keep their identity, so the
	 * list sees the new name and avatar.
	 */
	public void setContactDataModel(List<ContactInfo> list){

		for(ContactInfo info:list){
			if(map.containsKey(info.tele)){
				ContactInfo oldInfo = map.get(info.tele);
				oldInfo.name=info.name;
				oldInfo.imag=info.imag;
			}
		}
	}
	public ParticipantInfo getParticipantInfoByUid(String uid){
		return status.get(uid);
	}

	public boolean isHost(){
		// An empty hostPhone never counts as host, even if the profile uid is empty.
		if(hostPhone.equals(profile.getUid())&&!hostPhone.equals("")){
			return true;
		}else{
			return false;
		}
	}
}
