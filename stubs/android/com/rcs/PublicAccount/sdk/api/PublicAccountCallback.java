/*
 * Stand-in for the public-account SDK (com.rcs.PublicAccount.sdk.api), which no registry serves: only
 * the members the app calls. Complaints are kept in memory and answered through DispatchController.
 */
package com.rcs.PublicAccount.sdk.api;

import java.util.HashMap;

public interface PublicAccountCallback {
    void loadDataCompleted(int resCode, HashMap<Integer, Object> map);
}
