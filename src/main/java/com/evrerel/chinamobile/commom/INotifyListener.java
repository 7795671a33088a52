/*
 * Callback told of success for a given sequence id.
 */
package com.evrerel.chinamobile.commom;

public interface INotifyListener {

    void onSuccess(int seqId);
}
