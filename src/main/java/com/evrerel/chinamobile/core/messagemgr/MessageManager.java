/*
 * Keeps observer lists keyed by a MessageID number and calls them back on the main thread.
 * attachMessage and detachMessage change the lists under the manager's lock. syncNotify re-posts
 * itself to the main looper when it is called off that looper. It then copies the list for the id
 * and hands each observer to the Caller through its ob field before running call.
 */
package com.evrerel.chinamobile.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 观察者管理：按 MessageID 登记观察者，syncNotify 在主线程上逐个回调
 */
public class MessageManager {

    /**
     * A single Caller is reused for every observer of one notification, so call must read ob
     * afresh on each run.
     */
    public static abstract class Caller<T extends IObserverBase> {
        public T ob;

        public abstract void call();
    }

    private static MessageManager sInstance;

    private final HashMap<Integer, List<IObserverBase>> mObservers = new HashMap<Integer, List<IObserverBase>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public synchronized void attachMessage(int id, IObserverBase observer) {
        List<IObserverBase> list = mObservers.get(id);
        if (list == null) {
            list = new ArrayList<IObserverBase>();
            mObservers.put(id, list);
        }
        // The same observer attached twice under one id is kept once, so it is called once per
        // notification.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void detachMessage(int id, IObserverBase observer) {
        List<IObserverBase> list = mObservers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public <T extends IObserverBase> void syncNotify(final int id, final Caller<T> caller) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    syncNotify(id, caller);
                }
            });
            return;
        }
        List<IObserverBase> list;
        synchronized (this) {
            List<IObserverBase> registered = mObservers.get(id);
            if (registered == null) {
                return;
            }
            // The copy lets callbacks attach or detach observers without disturbing this loop.
            list = new ArrayList<IObserverBase>(registered);
        }
        for (IObserverBase observer : list) {
            caller.ob = (T) observer;
            caller.call();
        }
    }
}
