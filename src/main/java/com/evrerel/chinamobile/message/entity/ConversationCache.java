/*
 * A process-wide map from conversation id to Conversation, created on the first getInstance call.
 * Callers put, delete and look up entries by id. init and release both just empty it, and
 * saveConversationIfNotExist never replaces an entry already stored.
 */
package com.evrerel.chinamobile.message.entity;

import android.content.Context;
import android.util.SparseArray;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;

public class ConversationCache {

    private static final MyLogger logger = MyLogger.getLogger("XXX");

    private static ConversationCache sCache;

    /**
     * Keyed by Conversation.getId(); 64 is only the starting capacity.
     */
    private SparseArray<Conversation> mArray = new SparseArray<Conversation>(64);

    private Context mContext = RCSApp.getInstance();

    private ConversationCache() {
    }

    public void init() {
        mArray.clear();
    }

    public void release() {
        mArray.clear();
    }

    public static ConversationCache getInstance() {
        if (sCache == null)
            sCache = new ConversationCache();
        return sCache;
    }

    public void putConversation(int id, Conversation conv) {
        mArray.put(id, conv);
    }

    public void deleteConversation(int id) {
        mArray.delete(id);
    }

    /**
     * Logs the id and the cache size on each call; returns null when the id is absent.
     */
    public Conversation getConversation(int id) {
        MyLogger.getLogger(getClass().getName()).i("id = " + id + " length = " + mArray.size());
        return mArray.get(id);
    }

    /**
     * Example: if id 5 is cached, a newer conversation with id 5 is ignored; putConversation
     * overwrites instead.
     */
    public void saveConversationIfNotExist(Conversation conv) {
        if (mArray.get(conv.getId()) == null)
            mArray.put(conv.getId(), conv);
    }
}
