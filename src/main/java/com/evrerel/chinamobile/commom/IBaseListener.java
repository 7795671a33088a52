/*
 * Callback pair reporting success or failure, each with an untyped payload.
 */
package com.evrerel.chinamobile.commom;

public interface IBaseListener {
    void onSuccess(Object ob);
    void onFail(Object ob);
}
