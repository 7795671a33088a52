package com.evrerel.chinamobile.core.messagemgr;

/**
 * MessageManager 的消息编号，每个编号对应一类观察者
 */
public class MessageID {
    /** 联系人加载，IContactObserver */
    public static final int OBSERVER_CONTACT = 1;
    /** 联系人请求，IContactRequstObserver */
    public static final int OBSERVER_CONTACT_REQUEST = 2;
    /** 工作圈，IWorkMomentRequstObserver */
    public static final int OBSERVER_WORKMOMENT = 3;
}
