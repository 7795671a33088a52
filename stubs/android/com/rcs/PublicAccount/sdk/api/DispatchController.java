/*
 * Stand-in for the public-account SDK (com.rcs.PublicAccount.sdk.api), which no registry serves: only
 * the members the app calls. Complaints are kept in memory and answered through DispatchController.
 */
package com.rcs.PublicAccount.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands each result, on the main thread, to the callbacks registered for its request type. */
public class DispatchController {
    private static final DispatchController instance = new DispatchController();
    private final Map<Integer, List<PublicAccountCallback>> callbacks = new HashMap<Integer, List<PublicAccountCallback>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DispatchController getInstance() {
        return instance;
    }

    public synchronized void register(int type, PublicAccountCallback callback) {
        List<PublicAccountCallback> list = callbacks.get(type);
        if (list == null) {
            list = new ArrayList<PublicAccountCallback>();
            callbacks.put(type, list);
        }
        list.add(callback);
    }

    public synchronized void unregister(int type, PublicAccountCallback callback) {
        List<PublicAccountCallback> list = callbacks.get(type);
        if (list != null) {
            list.remove(callback);
        }
    }

    void dispatch(final int type, final int resCode, final HashMap<Integer, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<PublicAccountCallback> list;
                synchronized (DispatchController.this) {
                    list = callbacks.get(type) == null ? new ArrayList<PublicAccountCallback>()
                            : new ArrayList<PublicAccountCallback>(callbacks.get(type));
                }
                for (PublicAccountCallback callback : list) {
                    callback.loadDataCompleted(resCode, map);
                }
            }
        });
    }
}
