/*
 * Carries a pushed conference id and its participants; getParticipantByUid scans linearly by phone
 * number and returns null when nothing matches or the list is null.
 */
package com.evrerel.chinamobile.teleconference.bean;

import java.util.List;

public class ConferencePushMessage {
	public String conferenceId="";
	public List<ParticipantInfo> participantList = null;
	public ParticipantInfo getParticipantByUid(String uid){
		if(participantList != null){
			for(ParticipantInfo info: participantList){
				if(info.getPhoneNum().equals(uid)){
					return info;
				}
			}
		}
		return null;
	}
}
