/*
 * Callback pair: one reports how a contacts load ended as a LoadResult, the other signals that
 * contacts changed.
 */
package com.evrerel.chinamobile.contact;

public interface ContactsListener {

    void loadFinished(LoadResult result);

    void contactsChange();

    public enum LoadResult {
        LOADSUCCESS, LOADEMPTY, LOADFAILED, REFRESH
    }
}
