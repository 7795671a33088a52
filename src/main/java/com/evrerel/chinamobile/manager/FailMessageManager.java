/*
 * Stores outgoing XMPP messages as XML strings in two private SharedPreferences stores, one for
 * one-to-one chat and one for group chat, keyed by packet ID. The put and delete methods write
 * synchronously with commit, so a second put with the same packet ID replaces the first. The
 * getters read back every stored string and rebuild Message objects through resolveMessage,
 * dropping any entry that does not parse. Both stores are shared by all callers through the
 * singleton.
 */
package com.evrerel.chinamobile.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerel.chinamobile.RCSApp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FailMessageManager {
	private static final String RCS_PREFERENCES_CHAT_MESSAGE = "rcs_preferences_chat_messages";
	private static final String RCS_PREFERENCES_GROUPCHAT_MESSAGE ="rcs_preferences_groupchat_messages";
	
	private static FailMessageManager instance;
	/**
	 * Both stores are opened in static initializers, so RCSApp.getInstance() must already return a
	 * usable context when this class is first loaded.
	 */
	private static final SharedPreferences spChat = RCSApp.getInstance().getSharedPreferences(RCS_PREFERENCES_CHAT_MESSAGE, Context.MODE_PRIVATE);
	
	private static final SharedPreferences spGroupChat = RCSApp.getInstance().getSharedPreferences(RCS_PREFERENCES_GROUPCHAT_MESSAGE,  Context.MODE_PRIVATE);
	
	/**
	 * Lazily creates the one instance; the class lock keeps two threads from each creating one.
	 */
	public static FailMessageManager getInstance() {
		synchronized (FailMessageManager.class) {
			if (instance == null) {
				instance = new FailMessageManager();
			}
		}
		return instance;
	}

	public  void putChatMessage(Message message) {
		// The packet ID is the key, so a message with a null or repeated ID collides with other
		// entries; commit blocks until the write is done.
		spChat.edit().putString(message.getPacketID(), message.toXML().toString()).commit();
	}
	
	public  void putGroupChatMessage(Message message) {
		spGroupChat.edit().putString(message.getPacketID(), message.toXML().toString()).commit();
	}

	public  void deleteChatMessage(Message message) {
		spChat.edit().remove(message.getPacketID()).commit();
	}
	
	public  void deleteGroupChatMessage(Message message) {
		spGroupChat.edit().remove(message.getPacketID()).commit();
	}

	public List<Message> getChatMessages(){
	    List<Message> mList = new ArrayList<Message>();
		@SuppressWarnings("unchecked")
		Map<String,String> map = (HashMap<String,String>)spChat.getAll();
		Set set = map.entrySet();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()){
			Map.Entry<String,String> entry = (Map.Entry<String,String>)iterator.next();
			// Result order follows the map's iteration, not the order messages were stored;
			// entries that fail to parse come back as null and are skipped.
			Message message = resolveMessage(entry.getValue());
			if(message != null){
				mList.add(message);
			}
		}
		return mList;
	}
	public List<Message> getGroupChatMessages(){
		List<Message> mList = new ArrayList<Message>();
		@SuppressWarnings("unchecked")
		Map<String,String> map = (HashMap<String,String>)spGroupChat.getAll();
		Set set = map.entrySet();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()){
			Map.Entry<String,String> entry = (Map.Entry<String,String>)iterator.next();
			Message message = resolveMessage(entry.getValue());
			if(message != null){
				mList.add(message);
			}
		}
		return mList;
	}
     /**
      * Walks parser events until the first start tag named message and hands the parser to Smack's
      * parseMessage at that point. It returns null when no message element exists or when any
      * exception is thrown, which is only printed.
      */
     private Message resolveMessage(String xml){
    	try {
 		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser(); 
		// With namespace processing on, getName returns the local name, so a prefixed message tag
		// still matches.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true); 
		parser.setInput(new StringReader(xml));  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("message")){
					return PacketParserUtils.parseMessage(parser);
				}
				break;
			default:
				break;
			}
			eventType = parser.next(); 
		}  
    	} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
     }
}
